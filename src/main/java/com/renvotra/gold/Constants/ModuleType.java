/*
 * Enum of site module kinds. Each constant carries its display text, whether it is a camera, and
 * whether it always supports I/Os. fromString maps stored text back to a constant.
 */
package com.renvotra.gold.Constants;

/**
 * The kinds of module a site can hold: IP modules (IP150, IP150+, IP160, PCS) and cameras (HD*).
 */
public enum ModuleType {
    IP150("IP150", false, false),
    IP150plus("IP150+", false, true),
    IP160("IP160", false, true),
    IP170("IP170", false, true),
    PCS("PCS", false, false),
    HD77("HD77", true, false),
    HD78("HD78", true, false),
    HD88("HD88", true, false),
    HD89("HD89", true, false),
    HD98("HD98", true, false),
    /**
     * Also the fallback for null or unmatched text in fromString.
     */
    UNKNOWN_TYPE("unknown", false, false);

    private final String text;
    private final boolean camera;
    private final boolean alwaysSupportsIOs;
    /**
     * Public copy of the same text that getText returns.
     */
    public final String value;

    ModuleType(String text, boolean camera, boolean alwaysSupportsIOs) {
        this.text = text;
        this.value = text;
        this.camera = camera;
        this.alwaysSupportsIOs = alwaysSupportsIOs;
    }

    public String getText() {
        return text;
    }

    public boolean isCamera() {
        return camera;
    }

    public boolean isAlwaysSupportsIOs() {
        return alwaysSupportsIOs;
    }

    /** Case-insensitive lookup by text; anything unknown gives UNKNOWN_TYPE. */
    public static ModuleType fromString(String text) {
        if (text != null) {
            for (ModuleType type : values()) {
                // Only the input is trimmed, so " ip150+ " matches IP150plus, and the constants'
                // texts contain no spaces.
                if (type.text.equalsIgnoreCase(text.trim())) return type;
            }
        }
        // Reached for null and for any text matching no constant.
        return UNKNOWN_TYPE;
    }

    public static boolean isCamera(String text) {
        return fromString(text).isCamera();
    }
}
