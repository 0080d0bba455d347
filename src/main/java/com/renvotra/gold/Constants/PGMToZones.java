package com.renvotra.gold.Constants;

/**
 * Keys of the per-site PGM zone-assignment settings kept as JSON: site id, PGM index, field name
 * (as TabMainPanel and the widget read them, e.g. site + "3 Zone_Index").
 */
public class PGMToZones {

    public static String getJsonKeyForPgmConfig(String siteId, int pgmIndex, String field) {
        return siteId + pgmIndex + field;
    }

    /** The index key: its field name ends with "_", and the PGM index follows it once more. */
    public static String getJsonKeyForPgmConfig(String siteId, int pgmIndex, String field, boolean indexKey) {
        return indexKey ? getJsonKeyForPgmConfig(siteId, pgmIndex, field) + pgmIndex : getJsonKeyForPgmConfig(siteId, pgmIndex, field);
    }
}
