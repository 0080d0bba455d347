/*
 * Holds the media_files_events table name, its column names and its create statement, which
 * DataBaseHelper uses both on create and when upgrading from version 14 or earlier. The table
 * declares no primary key.
 */
package com.renvotra.gold.Databases;

public class MediaFilesTable {

    public static final String TABLE_NAME = "media_files_events";
    public static final String COLUMN_SITE_ID = "site_id";
    public static final String COLUMN_GUID = "media_guid";
    public static final String COLUMN_RECORDING_JSON = "recording_json";
    public static final String COLUMN_AREA = "media_area";
    public static final String COLUMN_ZONE_LABEL = "zone_label";
    public static final String COLUMN_MODULE_NAME = "module_name";
    public static final String COLUMN_PUSH_ID = "push_id";



    // Database creation sql statement
    public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME
            + "(" + COLUMN_SITE_ID + " text not null, "
            + COLUMN_GUID + " text not null, " +
            COLUMN_RECORDING_JSON + " text not null, " +
            COLUMN_AREA + " INTEGER DEFAULT 0, " +
            COLUMN_ZONE_LABEL + " text not null, " +
            COLUMN_MODULE_NAME + " text not null, " +
            COLUMN_PUSH_ID + " INTEGER DEFAULT 0 " +
            ");";

    /**
     * Projection order used by queries; readers use cursor indexes that depend on this order, so
     * reordering the array shifts those reads.
     */
    public static final String[] AllColumns = {
            COLUMN_SITE_ID,
            COLUMN_GUID,
            COLUMN_RECORDING_JSON,
            COLUMN_AREA,
            COLUMN_ZONE_LABEL,
            COLUMN_MODULE_NAME,
            COLUMN_PUSH_ID
            };

}
