package com.renvotra.gold.Constants;

/**
 * Keys of the per-site PGM zone-assignment settings kept as JSON: site id, field name, PGM index.
 */
public class PGMToZones {

    public static String getJsonKeyForPgmConfig(String siteId, int pgmIndex, String field) {
        return siteId + field + "_" + pgmIndex;
    }

    /** The index key: its field name already ends with "_", so the PGM index follows directly. */
    public static String getJsonKeyForPgmConfig(String siteId, int pgmIndex, String field, boolean indexKey) {
        return indexKey ? siteId + field + pgmIndex : getJsonKeyForPgmConfig(siteId, pgmIndex, field);
    }
}
