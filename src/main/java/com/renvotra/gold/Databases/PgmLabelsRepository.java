/*
 * Stores and reads per-site labels and flags for numbered outputs in the pgm_labels table of the
 * shared database from DataBaseHelper. Rows are keyed by a site user id and a site email together
 * with an output index. Reads match both ids ignoring case, while updates and deletes match by row
 * id or exact ids. The label update path first looks a row up by site and index, then either
 * rewrites it or inserts a new one. The widget flag and the zone flag are each written by their
 * own update, which leaves the other columns untouched.
 */
package com.renvotra.gold.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renvotra.gold.Models.PgmFromCameraModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Pgm;
import com.renvotra.gold.UtilsKt;

import java.util.ArrayList;

public class PgmLabelsRepository {

    private static final String TAG = "PgmLabelsRepository";
    /**
     * Writable handle obtained once in the constructor and shared by every method; nothing here
     * closes it, and isOpen reports its state.
     */
    private SQLiteDatabase db;

    public PgmLabelsRepository(Context context) {
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Re-keys every row whose site id equals the old id exactly (case matters here, unlike the
     * reads) to the new id, leaving emails, indexes and labels as they are.
     */
    public void moveTableToADifferentSiteId(String oldSiteUserID, String newSiteUserID) {
        ContentValues values = new ContentValues();
        values.put(PgmLabelsTable.COLUMN_SITE_ID, newSiteUserID);
        db.update(PgmLabelsTable.TABLE_NAME, values, PgmLabelsTable.COLUMN_SITE_ID + " = ?", new String[]{oldSiteUserID});
    }

    /**
     * Takes the label and index from the panel output and both ids from the site record.
     */
    public PgmFromCameraModel updatePgm(Pgm pgm, SitesFromDbModel siteFromDbModel) {
        return updatePgm(pgm.getLabel(), siteFromDbModel.getSiteUserId(), siteFromDbModel.getSiteEmailId(), pgm.index());
    }

    /**
     * Acts as an upsert by site and index: when a row exists only its label changes, through the
     * row-id update below; otherwise a row is inserted with default flags. The return value is
     * always null.
     */
    public PgmFromCameraModel updatePgm(String pgmLabel, String siteUserId, String siteEmailId, int pgmIndex) {
        getPgmForSite(siteUserId, siteEmailId);
        PgmFromCameraModel pgmFromCameraModel = getPgmForSiteAndIndex(siteUserId, siteEmailId, pgmIndex);
        if (pgmFromCameraModel != null) {
            pgmFromCameraModel.setLabel(pgmLabel);
            updatePgm(pgmFromCameraModel, siteUserId, siteEmailId);
        } else {
            addPGM(siteUserId, siteEmailId, pgmIndex, pgmLabel);
        }
        return null;
    }

    /**
     * Overwrites site id, email, index and label of the row whose _id is the model's db id, so a
     * model not read from the table matches no row; widget and zone flags stay as stored.
     */
    public PgmFromCameraModel updatePgm(PgmFromCameraModel pgmFromCameraModel, String siteUserId, String siteEmailId) {
        ContentValues values = new ContentValues();
        values.put(PgmLabelsTable.COLUMN_SITE_ID, siteUserId);
        values.put(PgmLabelsTable.COLUMN_SITE_EMAIL, siteEmailId);
        values.put(PgmLabelsTable.COLUMN_INDEX, pgmFromCameraModel.getIndex());
        values.put(PgmLabelsTable.COLUMN_LABEL, pgmFromCameraModel.getLabel());
        db.update(PgmLabelsTable.TABLE_NAME, values, PgmLabelsTable.COLUMN_PGM_ID + " = ?", new String[]{Long.toString(pgmFromCameraModel.getDbId())});
        return null;
    }

    /**
     * Writes only the widget flag, as 1 or 0, on the row with the model's db id.
     */
    public PgmFromCameraModel updatePgmWidgetStatusOnly(PgmFromCameraModel pgmFromCameraModel) {
        ContentValues values = new ContentValues();
        values.put(PgmLabelsTable.COLUMN_IS_ADDED_TO_WIDGET, pgmFromCameraModel.isAddedToWidget() ? 1 : 0);
        db.update(PgmLabelsTable.TABLE_NAME, values, PgmLabelsTable.COLUMN_PGM_ID + " = " + pgmFromCameraModel.getDbId(), null);
        return null;
    }

    /**
     * Marks the stored row for this output as assigned to a zone when the panel output has any
     * assigned zone, and clears the mark otherwise; with no stored row for the site and index
     * nothing is written.
     */
    public PgmFromCameraModel updateAssignedZoneToPgm(Pgm pgmFromPanel, String siteUserId, String siteEmailId) {
        PgmFromCameraModel pgmFromCameraModel = getPgmForSiteAndIndex(siteUserId, siteEmailId, pgmFromPanel.index());
        if (pgmFromCameraModel != null) {
            pgmFromCameraModel.setLabel(pgmFromCameraModel.getLabel());
            pgmFromCameraModel.setAssignedToZoneForWidget(pgmFromPanel.getAssignedZone() != null);
            updateAssignedZoneToPgm(pgmFromCameraModel);
        }
        return null;
    }

    public PgmFromCameraModel updateAssignedZoneToPgm(PgmFromCameraModel pgmFromCameraModel) {
        ContentValues values = new ContentValues();
        values.put(PgmLabelsTable.COLUMN_IS_ASSIGNED_ZONE_PGM, pgmFromCameraModel.isAssignedToZoneForWidget() ? 1 : 0);
        db.update(PgmLabelsTable.TABLE_NAME, values, PgmLabelsTable.COLUMN_PGM_ID + " = " + pgmFromCameraModel.getDbId(), null);
        return null;
    }


    public long addPGM(Pgm pgm, SitesFromDbModel siteFromDbModel) {
        return addPGM(siteFromDbModel.getSiteUserId(), siteFromDbModel.getSiteEmailId(), pgm.index(), pgm.getLabel());
    }

    /**
     * Inserts a row with the given ids, index and label; the widget and zone columns take their
     * default 0. Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long addPGM(String siteUserId, String siteEmailId, int pgmIndex, String pgmLabel) {
        ContentValues values = new ContentValues();
        values.put(PgmLabelsTable.COLUMN_SITE_ID, siteUserId);
        values.put(PgmLabelsTable.COLUMN_SITE_EMAIL, siteEmailId);
        values.put(PgmLabelsTable.COLUMN_INDEX, pgmIndex);
        values.put(PgmLabelsTable.COLUMN_LABEL, pgmLabel);
        long insertId = db.insert(PgmLabelsTable.TABLE_NAME, null, values);
        String message = UtilsKt.stringFormat("Inserted row %d for site %s", insertId, siteUserId);
        Log.d(TAG, message);
        return insertId;
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void deleteById(long pgmId) {
        int affectedRows = db.delete(PgmLabelsTable.TABLE_NAME, PgmLabelsTable.COLUMN_PGM_ID + " = ?", new String[]{Long.toString(pgmId)});
        Log.d(TAG, UtilsKt.stringFormat("Deleted %d rows for pgmId %s", affectedRows, pgmId));
    }


    /**
     * Deletes only rows where both ids match exactly.
     */
    public void deletePgmBySiteId(String siteUserId, String siteEmailId) {
        int affectedRows = db.delete(PgmLabelsTable.TABLE_NAME, PgmLabelsTable.COLUMN_SITE_ID + " =? AND " + PgmLabelsTable.COLUMN_SITE_EMAIL + " =?", new String[]{siteUserId, siteEmailId});
        Log.d(TAG, UtilsKt.stringFormat("Deleted %d rows for site %s", affectedRows, siteUserId));
    }


    public ArrayList<PgmFromCameraModel> getPgmForSite(String siteUserId, String siteEmailId) {
        ArrayList<PgmFromCameraModel> pgmFromCameraModels = new ArrayList<PgmFromCameraModel>();
        // If either id is null, both become empty strings, so the query still gets two bound
        // arguments instead of a null.
        if (siteUserId == null || siteEmailId == null) {
            siteUserId = "";
            siteEmailId = "";
        }
        // lower case makes the site_id case insensitive
        Cursor cursor = db.query(PgmLabelsTable.TABLE_NAME, PgmLabelsTable.AllColumns, "lower(" + PgmLabelsTable.COLUMN_SITE_ID + ")=lower(?) AND lower(" + PgmLabelsTable.COLUMN_SITE_EMAIL + ")=lower(?)", new String[]{siteUserId, siteEmailId},
                null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PgmFromCameraModel pgmFromCameraModel = new PgmFromCameraModel(cursor);
            // Rows with index 32 or more are placed at position index - 32, or at the end when the
            // list is shorter; for example index 33 goes to position 1 and shifts later entries.
            // ArrayList.add(int, E) needs that position to be no larger than the list's current size.
            if (pgmFromCameraModel.index > 31) {
                pgmFromCameraModels.add(Math.min(pgmFromCameraModel.index - 32, pgmFromCameraModels.size()), pgmFromCameraModel);
            } else {
                // Indexes below 32 are appended in cursor order, so rows 0, 1 and 33 read in that
                // order end up as 0, 33, 1.
                pgmFromCameraModels.add(pgmFromCameraModel);
            }
            cursor.moveToNext();
        }
        // close the cursor
        cursor.close();
        return pgmFromCameraModels;
    }

    /**
     * Returns the first row matching both ids case-insensitively and the index, or null when none
     * matches or either id is null; the loop exits after one row.
     */
    public PgmFromCameraModel getPgmForSiteAndIndex(String siteUserId, String siteEmailId, int index) {
        PgmFromCameraModel pgmFromCameraModel = null;
        if (siteUserId == null || siteEmailId == null) return pgmFromCameraModel;
        // lower case makes the site_id case insensitive
        Cursor cursor = db.query(PgmLabelsTable.TABLE_NAME, PgmLabelsTable.AllColumns, "lower(" + PgmLabelsTable.COLUMN_SITE_ID + ")=lower(?) AND lower(" + PgmLabelsTable.COLUMN_SITE_EMAIL + ")=lower(?) AND "
                + PgmLabelsTable.COLUMN_INDEX + " = ?", new String[]{siteUserId, siteEmailId, String.valueOf(index)},
                null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            pgmFromCameraModel = new PgmFromCameraModel(cursor);
            break;
        }
        // close the cursor
        cursor.close();
        return pgmFromCameraModel;
    }


}
