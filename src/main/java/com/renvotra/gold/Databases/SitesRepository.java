/*
 * Stores, reads and changes rows of the sites table through one SQLiteDatabase handle, which
 * open() must fill before any other method runs; until then every query hits a null field. Rows
 * are mapped to SitesFromDbModel by column position in cursorToSite, so reads depend on the order
 * of SitesTable.AllColumns. Changing a site's user id or deleting a site also touches the PGM
 * label and push repositories, which key their records by that id. Site lookups by user id are
 * case-insensitive in some methods and exact in others, so two ids differing only in case behave
 * differently per method.
 */
package com.renvotra.gold.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.UtilsKt;

import java.util.ArrayList;
import java.util.Collections;

public class SitesRepository {

    /**
     * Writable handle set by open(); stays null until then and is shared by every query below.
     */
    private SQLiteDatabase database;
    /**
     * Shared helper from DataBaseHelper.getInstance, so close() closes it for every holder of that
     * helper.
     */
    private DataBaseHelper dbHelper;
    /**
     * Repositories of records keyed by site user id, kept in step when a site is renamed or
     * deleted.
     */
    private PgmLabelsRepository pgmDataSource;
    private PushRepository pushDataSource;


    public SitesRepository(Context context) {
        dbHelper = DataBaseHelper.getInstance(context);
        pgmDataSource = new PgmLabelsRepository(context);
        pushDataSource = new PushRepository(context);
    }

    /**
     * Must be called before any other method here, since they all use the database field directly.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Same as the full overload with an empty installer email.
     */
    public SitesFromDbModel createSite(String siteLabel, String siteUserName, String siteEmailAddress, String siteServerPassword, String sitePMHData, String staticIp, int pushState, String camerasList) {
        return createSite(siteLabel, siteUserName, siteEmailAddress, siteServerPassword, sitePMHData,
                staticIp, pushState, camerasList, "");
    }

    public SitesFromDbModel createSite(String siteLabel, String siteUserName, String siteEmailAddress,
                                       String siteServerPassword, String sitePMHData, String staticIp,
                                       int pushState, String camerasList, String installerEmail) {
        // Every text column is NOT NULL in SitesTable.CREATE_TABLE, so columns with no value yet
        // get empty strings instead of being left out.
        ContentValues values = new ContentValues();

        values.put(SitesTable.COLUMN_SITE_LABEL, siteLabel);
        values.put(SitesTable.COLUMN_SITE_USER_ID, siteUserName);
        values.put(SitesTable.COLUMN_SITE_EMAIL_ADDRESS, siteEmailAddress);
        values.put(SitesTable.COLUMN_SITE_SERVER_PASSWORD, siteServerPassword);
        values.put(SitesTable.COLUMN_SITE_PMH_DATA, sitePMHData);
        values.put(SitesTable.COLUMN_STATIC_IP, staticIp);
        values.put(SitesTable.COLUMN_USER_NAME, "");
        values.put(SitesTable.COLUMN_PUSH_ENABLED, pushState);
        values.put(SitesTable.COLUMN_SITE_CAMERAS_LIST, camerasList);
        values.put(SitesTable.COLUMN_SITE_SAVED_PGMS, "");
        values.put(SitesTable.COLUMN_SITE_PUSHES_COUNTER, 0);
        values.put(SitesTable.COLUMN_PANEL_VERSION, "");
        values.put(SitesTable.COLUMN_PANEL_SERIAL, "");
        values.put(SitesTable.COLUMN_MODULES_IN_UPGRADE_SERIALS, "");
        values.put(SitesTable.COLUMN_USER_CODE, "");
        // A null installer email is stored as "" to satisfy the NOT NULL column.
        values.put(SitesTable.COLUMN_INSTALLER_EMAIL, installerEmail == null ? "" : installerEmail);

        // The new site is placed last: with three existing sites it gets index 3, so getAllSites
        // sorts it after the others. This loads the whole table just to count rows.
        ArrayList<SitesFromDbModel> allSites = getAllSites();
        values.put(SitesTable.COLUMN_SITE_INDEX, allSites.size());

        long insertId = database.insert(SitesTable.TABLE_NAME, null,
                values);

        // Reads the row back by the id insert returned, so the model carries the database id and
        // stored defaults.
        Cursor cursor = database.query(SitesTable.TABLE_NAME,
                SitesTable.AllColumns, SitesTable.COLUMN_ID + " = ?",
                new String[]{Long.toString(insertId)}, null, null, null);

        cursor.moveToFirst();
        SitesFromDbModel newSite = cursorToSite(cursor);
        cursor.close();
        return newSite;
    }

    /**
     * True only after open() has run and the connection has not been closed since.
     */
    public boolean isOpen() {
        if (database != null && database.isOpen()) {
            return true;
        } else
            return false;
    }

    /**
     * Matches the label exactly, case included; the finally block closes the cursor on the early
     * return as well.
     */
    public boolean checkIfSpecificSiteLabelExists(String siteLabel) {
        Cursor cursor = database.query(SitesTable.TABLE_NAME,
                SitesTable.AllColumns, SitesTable.COLUMN_SITE_LABEL + "=?",
                new String[]{siteLabel}, null, null, null, null);
        try {
            if (cursor.moveToFirst()) //Returns false if cursor is empty (record doesn't exist in table)
            {
                Log.d("dataaccess", "checkIfSpecificSiteLabelExists - not null");
                return true;
            } else {
                Log.d("dataaccess", "checkIfSpecificSiteLabelExists - null");
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * Determines weather or not a site with the provided user name exists
     *
     * @param siteId user name of the site, used as its id
     * @return <code>true</code> if site exists; <code>false</code> otherwise.
     */
    public boolean checkIfSpecificSiteIdExists(String siteId) {
        // Exact, case-sensitive match on site_user_id, unlike checkIfSiteExists, which compares
        // lowercased values.
        Cursor cursor = database.query(SitesTable.TABLE_NAME,
                SitesTable.AllColumns, SitesTable.COLUMN_SITE_USER_ID + "=?",
                new String[]{siteId}, null, null, null, null);

        if (cursor.moveToFirst()) //Returns false if cursor is empty (record doesn't exist in table)
        {
            Log.d("dataaccess",
                    "checkIfSpecificSiteIdExists  - not null");
            cursor.close();
            return true;
        } else {
            Log.d("dataaccess", "checkIfSpecificSiteIdExists - null");
        }
        cursor.close();
        return false;
    }

    /**
     * Always returns null; callers must reread the site to see the new values. Push state,
     * counter, panel fields and index are left unchanged.
     */
    public SitesFromDbModel updateSite(String siteLabel, String siteUserName, String siteEmails, String siteServerPassword, String sitePMHData, long rowId, String staticIp) {
        // Has to run before the update below, because it reads the old user id from the row; once
        // the row is overwritten the old id is gone and related records could not be moved.
        updateOtherDBs(siteLabel, siteUserName, siteEmails, siteServerPassword, sitePMHData, rowId, staticIp);
        ContentValues newValues = new ContentValues();
        newValues.put(SitesTable.COLUMN_SITE_LABEL, siteLabel);
        newValues.put(SitesTable.COLUMN_SITE_USER_ID, siteUserName);
        newValues.put(SitesTable.COLUMN_SITE_EMAIL_ADDRESS, siteEmails);
        newValues.put(SitesTable.COLUMN_SITE_SERVER_PASSWORD, siteServerPassword);
        newValues.put(SitesTable.COLUMN_SITE_PMH_DATA, sitePMHData);
        newValues.put(SitesTable.COLUMN_STATIC_IP, staticIp);

        database.update(SitesTable.TABLE_NAME, newValues, SitesTable.COLUMN_ID + " = ?", new String[]{Long.toString(rowId)});
        return null;
    }

    /**
     * Each single-column update below matches by _id, does nothing when no row has that id, and
     * returns null.
     */
    public SitesFromDbModel updateSitePanelSerial(long rowId, String sitePanelSerial) {
        ContentValues newValues = new ContentValues();
        newValues.put(SitesTable.COLUMN_PANEL_SERIAL, sitePanelSerial);

        database.update(SitesTable.TABLE_NAME, newValues, SitesTable.COLUMN_ID + " = ?", new String[]{Long.toString(rowId)});
        return null;
    }

    public SitesFromDbModel updateSitePanelVersion(long rowId, String sitePanelVersion) {
        ContentValues newValues = new ContentValues();
        newValues.put(SitesTable.COLUMN_PANEL_VERSION, sitePanelVersion);

        database.update(SitesTable.TABLE_NAME, newValues, SitesTable.COLUMN_ID + " = ?", new String[]{Long.toString(rowId)});
        return null;
    }

    /**
     * Loads the current row for rowId and, if its user id differs from the new one, re-keys the
     * PGM and push records to the new id; other arguments are unused.
     */
    private void updateOtherDBs(String siteLabel, String siteUserName, String siteEmails, String siteServerPassword, String sitePMHData, long rowId, String staticIp) {
        SitesFromDbModel site = new SitesFromDbModel();
        Cursor cursor = database.query(SitesTable.TABLE_NAME,
                SitesTable.AllColumns, SitesTable.COLUMN_ID + " = ?",
                new String[]{Long.toString(rowId)}, null, null, null);

        cursor.moveToFirst();
        // _id is the primary key, so at most one row comes back; the loop just keeps it.
        while (!cursor.isAfterLast()) {
            site = cursorToSite(cursor);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        if (!site.getSiteUserId().equals(siteUserName)) {
            pgmDataSource.moveTableToADifferentSiteId(site.getSiteUserId(), siteUserName);
            pushDataSource.moveTableToADifferentSiteId(site.getSiteUserId(), siteUserName);
        }

    }

    /**
     * Exact match on user id; returns 0 when no site matches.
     */
    public int getPushCounter(String siteId) {
        Cursor cursor = null;
        try {
            cursor = database.query(SitesTable.TABLE_NAME,
                    SitesTable.AllColumns, SitesTable.COLUMN_SITE_USER_ID + " =?",
                    new String[]{siteId}, null, null, null);

            cursor.moveToFirst();
            if (cursor.moveToFirst()) //Returns false if cursor is empty (record doesn't exist in table)
                return cursor.getInt(11);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;

    }

    /**
     * Total push counter over every site, summed in SQL.
     */
    public int getPushCounter() {
        Cursor cursor = null;
        try {
            // Table and column names are written literally here and must match
            // SitesTable.TABLE_NAME and COLUMN_SITE_PUSHES_COUNTER.
            cursor = database.rawQuery("SELECT SUM(site_push_counter) FROM sites", null);
            if (cursor.moveToFirst()) //Returns false if cursor is empty (record doesn't exist in table)
                return cursor.getInt(0);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return 0;
    }


    /**
     * Case-insensitive: a stored id "HOME" matches "home".
     */
    public boolean checkIfSiteExists(String siteName) {
        Cursor cursor = database.query(SitesTable.TABLE_NAME,
                SitesTable.AllColumns, "lower(" + SitesTable.COLUMN_SITE_USER_ID + ")=lower(?)", new String[]{siteName}, null, null, null);

        cursor.moveToFirst();
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Returns the stored spelling of a case-insensitively matched user id, e.g. "home" gives
     * "Home" if that is what the row holds; "" for null input and null when no site matches.
     */
    public String getActualSiteId(String siteId) {
        if (siteId == null) {
            return "";
        }
        String siteUserId = null;
        Cursor cursor = database.query(SitesTable.TABLE_NAME,
                SitesTable.AllColumns, "lower(" + SitesTable.COLUMN_SITE_USER_ID + ")=lower(?)", new String[]{siteId}, null, null, null);

        cursor.moveToFirst();
        if (cursor.moveToFirst()) {
            // Position 2 is site_user_id.
            siteUserId = cursor.getString(2);
        }
        cursor.close();

        return siteUserId;
    }

    /**
     * Returns the row's _id, or 0 when nothing matches; autoincrement ids start at 1, so 0 never
     * names a real row.
     */
    public long getLongIdFor(String siteId) {
        long id = 0;
        Cursor cursor = database.query(SitesTable.TABLE_NAME,
                SitesTable.AllColumns, "lower(" + SitesTable.COLUMN_SITE_USER_ID + ")=lower(?)", new String[]{siteId}, null, null, null);
        cursor.moveToFirst();
        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
        }
        cursor.close();

        return id;
    }

    /**
     * Exact match on user id; every row with that id gets the new count.
     */
    public void setPushCounter(String siteId, int pushNum) {
        ContentValues newValues = new ContentValues();
        newValues.put(SitesTable.COLUMN_SITE_PUSHES_COUNTER, pushNum);

        database.update(SitesTable.TABLE_NAME, newValues, SitesTable.COLUMN_SITE_USER_ID + " = ?", new String[]{siteId});
    }

    public SitesFromDbModel updateSiteServerPassword(String siteServerPassword, long rowId) {
        ContentValues newValues = new ContentValues();
        newValues.put(SitesTable.COLUMN_SITE_SERVER_PASSWORD, siteServerPassword);

        database.update(SitesTable.TABLE_NAME, newValues, SitesTable.COLUMN_ID + " = ?", new String[]{Long.toString(rowId)});
        return null;
    }

    public SitesFromDbModel updateSitePmhDataOnly(String sitePMHData, long rowId) {
        ContentValues newValues = new ContentValues();
        newValues.put(SitesTable.COLUMN_SITE_PMH_DATA, sitePMHData);

        database.update(SitesTable.TABLE_NAME, newValues, SitesTable.COLUMN_ID + " = ?", new String[]{Long.toString(rowId)});
        return null;
    }

    public SitesFromDbModel updateUserName(String userName, long rowId) {
        ContentValues newValues = new ContentValues();
        newValues.put(SitesTable.COLUMN_USER_NAME, userName);

        database.update(SitesTable.TABLE_NAME, newValues, SitesTable.COLUMN_ID + " = ?", new String[]{Long.toString(rowId)});
        return null;
    }

    public SitesFromDbModel updateUserCode(String userCode, long rowId) {
        ContentValues newValues = new ContentValues();
        newValues.put(SitesTable.COLUMN_USER_CODE, userCode);

        // Matches by _id like the others, but puts the number straight into the clause instead of
        // passing it as an argument.
        database.update(SitesTable.TABLE_NAME, newValues, SitesTable.COLUMN_ID + " = " + rowId, null);
        return null;
    }

    public SitesFromDbModel updatePushState(int pushState, long rowId) {
        ContentValues newValues = new ContentValues();
        newValues.put(SitesTable.COLUMN_PUSH_ENABLED, pushState);

        database.update(SitesTable.TABLE_NAME, newValues, SitesTable.COLUMN_ID + " = ?", new String[]{Long.toString(rowId)});
        return null;
    }

    public SitesFromDbModel updateCamerasList(String camerasList, long rowId) {
        ContentValues newValues = new ContentValues();
        newValues.put(SitesTable.COLUMN_SITE_CAMERAS_LIST, camerasList);

        database.update(SitesTable.TABLE_NAME, newValues, SitesTable.COLUMN_ID + " = ?", new String[]{Long.toString(rowId)});
        return null;
    }

    public SitesFromDbModel updateModulesInUpgradeJsonArray(String modulesInUpgradeJsonArray, long rowId) {
        ContentValues newValues = new ContentValues();
        newValues.put(SitesTable.COLUMN_MODULES_IN_UPGRADE_SERIALS, modulesInUpgradeJsonArray);

        database.update(SitesTable.TABLE_NAME, newValues, SitesTable.COLUMN_ID + " = ?", new String[]{Long.toString(rowId)});
        return null;
    }

    /**
     * Resolves the name case-insensitively to the stored user id first, so the exact-match update
     * below hits the row; nothing is written when no site matches.
     */
    public SitesFromDbModel updateModulesInUpgradeJsonArray(String modulesInUpgradeJsonArray, String siteName) {
        ContentValues newValues = new ContentValues();
        String userId = getActualSiteId(siteName);
        if (userId != null) {
            newValues.put(SitesTable.COLUMN_MODULES_IN_UPGRADE_SERIALS, modulesInUpgradeJsonArray);
            database.update(SitesTable.TABLE_NAME, newValues, SitesTable.COLUMN_SITE_USER_ID + " =?", new String[]{userId});
        }
        return null;
    }

    /**
     * Returns the raw text at position 14 (site_modules_in_upgrade_serial), or null when no site
     * has exactly this user id.
     */
    public String getModulesInUpgradeJsonArray(String siteId) {
        String modulesInUpgradeJsonArray = null;
        Cursor cursor = database.query(SitesTable.TABLE_NAME,
                SitesTable.AllColumns, SitesTable.COLUMN_SITE_USER_ID + " =?",
                new String[]{UtilsKt.getNotNull(siteId)}, null, null, null);

        cursor.moveToFirst();
        if (cursor.moveToFirst()) {
            modulesInUpgradeJsonArray = cursor.getString(14);
        }
        cursor.close();

        return modulesInUpgradeJsonArray;
    }

    public SitesFromDbModel updateChosenPGMs(String pgmsJsonArray, long rowId) {
        ContentValues newValues = new ContentValues();
        newValues.put(SitesTable.COLUMN_SITE_SAVED_PGMS, pgmsJsonArray);

        database.update(SitesTable.TABLE_NAME, newValues, SitesTable.COLUMN_ID + " =  ?", new String[]{Long.toString(rowId)});
        return null;
    }

    /**
     * Removes only the sites row; deleteSiteById also clears PGM and push records and the site's
     * settings.
     */
    public void deleteSite(SitesFromDbModel site) {
        long id = site.getId();
        database.delete(SitesTable.TABLE_NAME, SitesTable.COLUMN_ID
                + " = ?", new String[]{Long.toString(id)});
    }

    /**
     * The row is read before deleting because the related records are found by its user id and
     * email, which are gone afterwards.
     */
    public void deleteSiteById(long rowId) {
        SitesFromDbModel site = new SitesFromDbModel();
        Cursor cursor = database.query(SitesTable.TABLE_NAME,
                SitesTable.AllColumns, SitesTable.COLUMN_ID + " = ?",
                new String[]{Long.toString(rowId)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            site = cursorToSite(cursor);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        deleteFromOtherDBs(site.getSiteUserId(), site.getSiteEmailId());
        database.delete(SitesTable.TABLE_NAME, SitesTable.COLUMN_ID
                + " = ?", new String[]{Long.toString(rowId)});

        // Per-site settings are removed last, using the model read before the delete.
        GeneralSettingsManager.deleteSiteSettings(ApplicationController.getInstance(), site);

    }

    /**
     * PGM records are matched by user id and email, push records by user id only.
     */
    private void deleteFromOtherDBs(String siteUserId, String siteEmailAddress) {
        pgmDataSource.deletePgmBySiteId(siteUserId, siteEmailAddress);
        pushDataSource.deletePushBySiteId(siteUserId);
    }

    /**
     * site_index sets display order in getAllSites; callers rewrite it to reorder sites.
     */
    public SitesFromDbModel updateSiteIndex(int index, long id) {
        ContentValues newValues = new ContentValues();
        newValues.put(SitesTable.COLUMN_SITE_INDEX, index);

        database.update(SitesTable.TABLE_NAME, newValues, SitesTable.COLUMN_ID + " = ?",
                new String[]{Long.toString(id)});
        return null;
    }

    /**
     * Returns every site sorted by site_index ascending; an empty table gives an empty list, never
     * null.
     */
    public ArrayList<SitesFromDbModel> getAllSites() {
        ArrayList<SitesFromDbModel> allSites = new ArrayList<SitesFromDbModel>();

        Cursor cursor = database.query(SitesTable.TABLE_NAME,
                SitesTable.AllColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SitesFromDbModel site = cursorToSite(cursor);
            allSites.add(site);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        // Sorted in memory because the query has no ORDER BY; indexes 2, 0, 1 come out as 0, 1, 2,
        // and Collections.sort keeps equal indexes in query order.
        Collections.sort(allSites, (a, b) -> {
            return Integer.compare(a.getSiteIndex(), b.getSiteIndex());
        });
        return allSites;
    }

    /**
     * Case-insensitive user id match; returns an empty model, not null, when nothing matches, and
     * the last row if several do.
     */
    public SitesFromDbModel getLoggedInSite(String siteUserName) {
        SitesFromDbModel site = new SitesFromDbModel();

        Cursor cursor = database.query(SitesTable.TABLE_NAME,
                SitesTable.AllColumns, "lower(" + SitesTable.COLUMN_SITE_USER_ID + ")=lower(?)",
                new String[]{siteUserName}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            site = cursorToSite(cursor);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return site;
    }

    /**
     * Returns an empty model when no row has this _id.
     */
    public SitesFromDbModel getSiteBySiteId(long siteId) {
        SitesFromDbModel loggedInSite = new SitesFromDbModel();
        Cursor cursor = database.query(SitesTable.TABLE_NAME,
                SitesTable.AllColumns, SitesTable.COLUMN_ID + " = ?", new String[]{Long.toString(siteId)}, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isAfterLast())
                loggedInSite = cursorToSite(cursor);
            cursor.close();
        }
        return loggedInSite;
    }

    /**
     * Both user id and email compared case-insensitively; the first matching row wins.
     */
    public SitesFromDbModel getSiteByNameAndEmail(String siteUserName, String siteEmail) {
        SitesFromDbModel loggedInSite = new SitesFromDbModel();

        Cursor cursor = database.query(SitesTable.TABLE_NAME,
                SitesTable.AllColumns, "lower(" + SitesTable.COLUMN_SITE_USER_ID + ")=lower(?) AND lower(" + SitesTable.COLUMN_SITE_EMAIL_ADDRESS + ")=lower(?)",
                new String[]{siteUserName, siteEmail}, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isAfterLast())
                loggedInSite = cursorToSite(cursor);
            cursor.close();
        }
        return loggedInSite;

    }


    /**
     * Unlike the lookups above, returns null when no panel serial matches; the last match wins if
     * several rows share a serial.
     */
    public SitesFromDbModel getSiteByPanelSerial(String panelSerial) {
        SitesFromDbModel loggedInSite = null;
        Cursor cursor = database.query(SitesTable.TABLE_NAME,
                SitesTable.AllColumns, "lower(" + SitesTable.COLUMN_PANEL_SERIAL + ")=lower(?)",
                new String[]{UtilsKt.getNotNull(panelSerial)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            loggedInSite = cursorToSite(cursor);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return loggedInSite;
    }


    /**
     * Copies the cursor's current row by position, so the caller must have moved it onto a row;
     * the indexes follow SitesTable.AllColumns and must change with it. Position 11, the push
     * counter, is skipped and read only through getPushCounter.
     */
    private SitesFromDbModel cursorToSite(Cursor cursor) {
        SitesFromDbModel site = new SitesFromDbModel();
        if (cursor != null && cursor.getColumnCount() > 0) {
            site.setId(cursor.getLong(0));
            site.setSiteLabel(cursor.getString(1));
            site.setSiteUserId(cursor.getString(2));
            site.setSiteServerPassword(cursor.getString(3));
            site.setSiteSwanData(cursor.getString(4));
            site.setStaticIp(cursor.getString(5));
            site.setUserName(cursor.getString(6));
            site.setPushEnabled(cursor.getInt(7));
            site.setJsonArrayOfCameras(cursor.getString(8));
            site.setSiteEmailId(cursor.getString(9));
            site.setStoredPGMs(cursor.getString(10));
            site.setPanelVersion(cursor.getString(12));
            site.setPanelSerialNo(cursor.getString(13));
            site.setModulesInUpgradeJsonArray(cursor.getString(14));
            site.setUserCode(cursor.getString(15));
            site.setInstallerEmail(cursor.getString(16));
            site.setSiteIndex(cursor.getInt(17));
        }

        return site;
    }

    /**
     * Exposes the same PGM repository this class re-keys and deletes through.
     */
    public PgmLabelsRepository getPgmDataSource() {
        return pgmDataSource;
    }


    /**
     * Returns false when some other site already uses siteName as label or siteId as user id,
     * ignoring case; the row whose _id equals siteDbId is skipped so a site being edited does not
     * clash with itself. For a new site, 0 matches no row. Stored empty labels or ids never count
     * as a clash.
     */
    public boolean validateSiteIdentifiers(String siteName, String siteId, long siteDbId) {
        ArrayList<SitesFromDbModel> allSites = getAllSites();

        if (allSites != null)
            for (SitesFromDbModel site : allSites) {
                if (site == null) {
                    continue;
                }
                if (site.getId() == siteDbId) {
                    continue;
                }
                if ((!TextUtils.isEmpty(site.getSiteLabel()) && site.getSiteLabel().equalsIgnoreCase(siteName)) ||
                        ((!TextUtils.isEmpty(site.getSiteUserId()) && site.getSiteUserId().equalsIgnoreCase(siteId)))
                ) {
                    return false;
                }
            }


        return true;

    }

    /**
     * Nulls become "" to satisfy the NOT NULL columns. Push counter and site index are not
     * written, so an insert takes their DEFAULT 0 and an update keeps the stored values.
     */
    public long saveSite(SitesFromDbModel site) {
        if (site != null) {
            ContentValues values = new ContentValues();
            values.put(SitesTable.COLUMN_SITE_LABEL, site.getSiteLabel() != null ? site.getSiteLabel() : "");
            values.put(SitesTable.COLUMN_SITE_USER_ID, site.getSiteUserId() != null ? site.getSiteUserId() : "");
            values.put(SitesTable.COLUMN_SITE_EMAIL_ADDRESS, site.getSiteEmailId() != null ? site.getSiteEmailId() : "");
            values.put(SitesTable.COLUMN_SITE_SERVER_PASSWORD, site.getSiteServerPassword() != null ? site.getSiteServerPassword() : "");
            values.put(SitesTable.COLUMN_SITE_PMH_DATA, site.getSiteSwanData() != null ? site.getSiteSwanData() : "");
            values.put(SitesTable.COLUMN_STATIC_IP, site.getStaticIp() != null ? String.valueOf(site.getStaticIp()) : "");
            values.put(SitesTable.COLUMN_USER_NAME, site.getUserName() != null ? site.getUserName() : "");
            values.put(SitesTable.COLUMN_PUSH_ENABLED, site.getPushEnabled());
            values.put(SitesTable.COLUMN_SITE_CAMERAS_LIST, site.getJsonArrayOfCameras() != null ? site.getJsonArrayOfCameras().toString() : "");
            values.put(SitesTable.COLUMN_SITE_SAVED_PGMS, site.getStoredPGMs() != null ? site.getStoredPGMs() : "");
            values.put(SitesTable.COLUMN_PANEL_VERSION, site.getPanelVersion() != null ? site.getPanelVersion() : "");
            values.put(SitesTable.COLUMN_PANEL_SERIAL, site.getPanelSerialNo() != null ? site.getPanelSerialNo() : "");
            values.put(SitesTable.COLUMN_MODULES_IN_UPGRADE_SERIALS, site.getModulesInUpgradeJsonArray() != null ? site.getModulesInUpgradeJsonArray() : "");
            values.put(SitesTable.COLUMN_USER_CODE, site.getUserCode() != null ? site.getUserCode() : "");
            values.put(SitesTable.COLUMN_INSTALLER_EMAIL, site.getInstallerEmail() != null ? site.getInstallerEmail() : "");
            // A positive id means an existing row: it is updated and the same id returned; no row
            // with that id means nothing changes.
            if (site.getId() > 0) {
                database.update(SitesTable.TABLE_NAME, values, SitesTable.COLUMN_ID + " = ?", new String[]{Long.toString(site.getId())});
                return site.getId();
            }
            // Otherwise inserts and returns the new _id, or -1 when SQLiteDatabase.insert fails; a
            // null site returns 0.
            return database.insert(SitesTable.TABLE_NAME, null, values);
        }
        return 0;
    }
}
