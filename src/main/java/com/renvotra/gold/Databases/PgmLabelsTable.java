/*
 * Schema for the per-site output labels: each row ties a site user id and email to an output index
 * and a label, plus two integer flags that the repository writes as 0 or 1 and that start at 0.
 */
package com.renvotra.gold.Databases;

public class PgmLabelsTable {
    public static final String TABLE_NAME = "pgm_labels";
    public static final String COLUMN_PGM_ID = "_id";
    public static final String COLUMN_SITE_ID = "site_id";
    public static final String COLUMN_SITE_EMAIL = "site_email";
    public static final String COLUMN_INDEX = "pgm_index";
    public static final String COLUMN_LABEL = "pgm_label";
    public static final String COLUMN_IS_ADDED_TO_WIDGET = "added_to_widget";
    public static final String COLUMN_IS_ASSIGNED_ZONE_PGM = "assigned_to_pgm";
    public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" +
            COLUMN_PGM_ID + " integer primary key autoincrement, " +
            COLUMN_SITE_ID + " text not null, " +
            COLUMN_SITE_EMAIL + " text not null, " +
            COLUMN_INDEX + " INTEGER DEFAULT 0, " +
            COLUMN_LABEL + " text not null, " +
            COLUMN_IS_ADDED_TO_WIDGET + " INTEGER DEFAULT 0, " +
            COLUMN_IS_ASSIGNED_ZONE_PGM + " INTEGER DEFAULT 0 " +
            ");";

    /**
     * Column list both repository queries request; their cursors are read by PgmFromCameraModel.
     */
    public static final String[] AllColumns = {COLUMN_PGM_ID, COLUMN_SITE_ID, COLUMN_SITE_EMAIL, COLUMN_INDEX, COLUMN_LABEL, COLUMN_IS_ADDED_TO_WIDGET, COLUMN_IS_ASSIGNED_ZONE_PGM};
}
