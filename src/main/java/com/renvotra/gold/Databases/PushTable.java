/*
 * Schema for stored push events: one row per push with its site id, descriptive text fields, raw
 * payloads, a UTC flag and a per-site sequence number. Every text column except custom_data is
 * declared not null, so inserts must supply non-null strings for them.
 */
package com.renvotra.gold.Databases;

public class PushTable {
    public static final String TABLE_NAME = "push_events";
    public static final String COLUMN_PUSH_ID = "_id";
    public static final String COLUMN_SITE_ID = "site_id";
    public static final String COLUMN_ITEM_ID = "item_id";
    public static final String COLUMN_SERIAL_NUMBER = "serial_number";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_MODULE_TYPE = "module_type";
    public static final String COLUMN_VIDEO_LINK = "video_link";
    /**
     * Per-site sequence number that PushRepository.addPush assigns as one above the site's current
     * highest; push lists are ordered by it descending.
     */
    public static final String COLUMN_INTERNAL_ID = "internal_id";
    /**
     * Stored as 1 or 0 from the model's UTC flag.
     */
    public static final String COLUMN_UTC_TIME = "utc_time";
    public static final String COLUMN_RAW_DATA = "raw_data";
    public static final String COLUMN_AREA_ZONE_RAW_LABEL = "area_zone_data";
    public static final String COLUMN_PANEL_TYPE = "panel_type";
    public static final String COLUMN_CUSTOM_DATA = "custom_data";
    public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "(" +
            COLUMN_PUSH_ID + " integer primary key autoincrement, " +
            COLUMN_SITE_ID + " text not null, " +
            COLUMN_ITEM_ID + " text not null, " +
            COLUMN_SERIAL_NUMBER + " text not null, " +
            COLUMN_TITLE + " text not null, " +
            COLUMN_MESSAGE + " text not null, " +
            COLUMN_TYPE + " text not null, " +
            COLUMN_TIME + " text not null, " +
            COLUMN_MODULE_TYPE + " text not null, " +
            COLUMN_VIDEO_LINK + " text not null, " +
            COLUMN_INTERNAL_ID + " INTEGER DEFAULT 0, " +
            COLUMN_UTC_TIME + " INTEGER NOT NULL DEFAULT 0, " +
            COLUMN_RAW_DATA + " text not null, " +
            COLUMN_AREA_ZONE_RAW_LABEL + " text not null, " +
            COLUMN_PANEL_TYPE + " text not null," +
            COLUMN_CUSTOM_DATA + " text);";

    /**
     * Column list used by the repository's row queries, whose cursors PushModel reads; its order
     * matches the table definition above.
     */
    public static final String[] AllColumns = {COLUMN_PUSH_ID, COLUMN_SITE_ID, COLUMN_ITEM_ID, COLUMN_SERIAL_NUMBER, COLUMN_TITLE, COLUMN_MESSAGE, COLUMN_TYPE, COLUMN_TIME, COLUMN_MODULE_TYPE, COLUMN_VIDEO_LINK, COLUMN_INTERNAL_ID, COLUMN_UTC_TIME, COLUMN_RAW_DATA, COLUMN_AREA_ZONE_RAW_LABEL, COLUMN_PANEL_TYPE, COLUMN_CUSTOM_DATA};
}
