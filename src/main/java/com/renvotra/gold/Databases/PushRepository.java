/*
 * Persists push events in push_events and reads them back per site, newest first by a per-site
 * internal id. addPush numbers each event one above the highest internal id known for its site. It
 * takes that value from a static cache shared by every instance or, on a miss, from a MAX query,
 * and writes the new value back to the cache. Reads match the site id ignoring case. Deletes act
 * by row id, by exact site id, or on rows whose site is absent from the sites table.
 */
package com.renvotra.gold.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renvotra.gold.Models.PushModel;
import com.renvotra.gold.UtilsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PushRepository {
    private static final String TAG = "PushRepository";
    private SQLiteDatabase db;
    /**
     * Highest internal id assigned per site id; static, so all repositories in the process share
     * it. Only addPush fills it, and a miss falls back to the database.
     */
    private static Map<String, Long> maxIdPerSite = new HashMap<>();

    public PushRepository(Context context) {
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Each text value passes through UtilsKt.getNotNull before it is stored, matching the not-null
     * text columns. Time is stored as text formatted with PushModel.DEFAULT_LOCALE, and the UTC
     * flag as 1 or 0. The generated row id and internal id are also set on the passed model.
     */
    public long addPush(PushModel push) {
        ContentValues values = new ContentValues();
        values.put(PushTable.COLUMN_SITE_ID, UtilsKt.getNotNull(push.getSiteId()));
        values.put(PushTable.COLUMN_ITEM_ID, UtilsKt.getNotNull(push.getItemID()));
        values.put(PushTable.COLUMN_SERIAL_NUMBER, UtilsKt.getNotNull(push.getSerialNumber()));
        values.put(PushTable.COLUMN_TITLE, UtilsKt.getNotNull(push.getTitle()));
        values.put(PushTable.COLUMN_MESSAGE, UtilsKt.getNotNull(push.getMessage()));
        values.put(PushTable.COLUMN_TYPE, UtilsKt.getNotNull(push.getType()));
        values.put(PushTable.COLUMN_TIME, UtilsKt.getNotNull(push.getTimeString(PushModel.DEFAULT_LOCALE)));
        values.put(PushTable.COLUMN_MODULE_TYPE, UtilsKt.getNotNull(push.getModuleType()));
        values.put(PushTable.COLUMN_VIDEO_LINK, UtilsKt.getNotNull(push.getVideoLink()));
        // Example: when the highest internal id for the site is 7 this push gets 8, and the cache
        // then holds 8, so the next push for that site gets 9 without a query.
        long max = getMaxInternalIdPerSite(push.getSiteId()) + 1;
        values.put(PushTable.COLUMN_INTERNAL_ID, max);
        values.put(PushTable.COLUMN_UTC_TIME, push.getUtcTime() ? 1 : 0);
        values.put(PushTable.COLUMN_RAW_DATA, UtilsKt.getNotNull(push.getRawData()));
        values.put(PushTable.COLUMN_AREA_ZONE_RAW_LABEL, UtilsKt.getNotNull(push.getAreaZoneData()));
        values.put(PushTable.COLUMN_PANEL_TYPE, UtilsKt.getNotNull(push.getPanelType()));
        values.put(PushTable.COLUMN_CUSTOM_DATA, UtilsKt.getNotNull(push.getCustomDataRaw()));
        long insertId = db.insert(PushTable.TABLE_NAME, null, values);
        push.setId(insertId);
        push.setInternalId(max);
        // Records the internal id just assigned in the cache, keyed by the push's site.
        maxIdPerSite.put(push.getSiteId(), max);
        return insertId;
    }

    /**
     * A cache hit returns directly; otherwise this reads MAX(internal_id) over rows whose site id
     * equals siteId exactly, and that result is not cached here.
     */
    private long getMaxInternalIdPerSite(String siteId) {
        Long integer = maxIdPerSite.get(siteId);
        if (integer != null) return integer;

        Cursor cursor = null;
        try {
            cursor = db.query(PushTable.TABLE_NAME, new String[]{"MAX(" + PushTable.COLUMN_INTERNAL_ID + ")"}, PushTable.COLUMN_SITE_ID + "=?", new String[]{siteId}, null, null, null);
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Package-private. After re-keying rows from the old site id to the new one, it drops the
     * cached maximum for the new id, so the next addPush for it queries the table and sees the
     * moved rows' ids.
     */
    void moveTableToADifferentSiteId(String oldSiteUserId, String newSiteUserId) {
        ContentValues values = new ContentValues();
        values.put(PushTable.COLUMN_SITE_ID, newSiteUserId);
        db.update(PushTable.TABLE_NAME, values, PushTable.COLUMN_SITE_ID + " =?", new String[]{oldSiteUserId});
        maxIdPerSite.remove(newSiteUserId);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    /**
     * Depends on the sites table and its site_user_id column in the same database; push rows whose
     * site id is not among those values are removed.
     */
    public void deleteZombies() {
        // remove push events whose site no longer exists
        String whereClause = PushTable.COLUMN_SITE_ID + " not in ( select distinct site_user_id from sites )";
        Log.d("dbCall", whereClause);
        long deleteCount = db.delete(PushTable.TABLE_NAME, whereClause, null);
        Log.d(TAG, UtilsKt.stringFormat("Deleted %d zombie rows", deleteCount));
    }

    public void deleteById(long pushId) {
        long affectedRows = db.delete(PushTable.TABLE_NAME, PushTable.COLUMN_PUSH_ID + " = ?", new String[]{Long.toString(pushId)});
        Log.d(TAG, UtilsKt.stringFormat("Deleted %d rows for push id %d", affectedRows, pushId));
    }


    public void deletePushBySiteId(String siteUserId) {
        long affectedRows = db.delete(PushTable.TABLE_NAME, PushTable.COLUMN_SITE_ID + " =?", new String[]{siteUserId});
        Log.d(TAG, UtilsKt.stringFormat("Deleted %d rows for push site %s", affectedRows, siteUserId));
    }


    public ArrayList<PushModel> getPushForSite(String siteUserId) {
        return getPushForSite(siteUserId, 0, 0);
    }

    /**
     * The limit string is appended to the ORDER BY argument, giving SQLite's LIMIT offset,count
     * form: start 20 and amount 10 yield "LIMIT 20,10", which skips the 20 newest and returns the
     * next 10. With both at zero no limit applies and every row for the site comes back.
     */
    public ArrayList<PushModel> getPushForSite(String siteUserId, int start, int amount) {
        ArrayList<PushModel> list = new ArrayList<PushModel>();

        String limit = "";
        if (start > 0 || amount > 0) {
            limit = " LIMIT " + start + (amount > 0 ? "," + amount : "");
        }


        try (Cursor cursor = db.query(PushTable.TABLE_NAME, PushTable.AllColumns, "lower(" + PushTable.COLUMN_SITE_ID + ")=lower(?)", new String[]{siteUserId},
                null, null, PushTable.COLUMN_INTERNAL_ID + " DESC " + limit)) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(new PushModel(cursor));
                cursor.moveToNext();
            }
            cursor.close();

        }
        return list;
    }

    /**
     * Counts rows for the site ignoring case; any exception is printed and the count is reported
     * as 0.
     */
    public long getPushCountForSite(String siteUserId) {
        long result = 0;
        try {
            result = DatabaseUtils.queryNumEntries(db, PushTable.TABLE_NAME, "lower(" + PushTable.COLUMN_SITE_ID + ")=lower(?)", new String[]{siteUserId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Returns the row with this _id, or null when none exists.
     */
    public PushModel getPushById(long pushId) {
        PushModel pushModel = null;
        Cursor cursor = null;
        try {
            cursor = db.query(PushTable.TABLE_NAME, PushTable.AllColumns, PushTable.COLUMN_PUSH_ID + "=" + pushId,
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                pushModel = new PushModel(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pushModel;
    }

    /**
     * Looks up one event by site (ignoring case) and its per-site internal id; null when absent.
     */
    public PushModel getPushByInternalId(String siteUserId, long internalId) {
        PushModel pushModel = null;
        Cursor cursor = null;
        try {
            cursor = db.query(PushTable.TABLE_NAME, PushTable.AllColumns, "lower(" + PushTable.COLUMN_SITE_ID + ") = lower(?) AND " + PushTable.COLUMN_INTERNAL_ID + " = ?", new String[]{siteUserId, String.valueOf(internalId)},
                    null, null, null);
            if (cursor.moveToFirst()) {
                pushModel = new PushModel(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return pushModel;
    }


}
