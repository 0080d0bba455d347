package com.renvotra.gold.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.UtilsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class DataBaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 19;

    /**
     * Name of the database file that SQLiteOpenHelper opens, or creates if it is missing.
     */
    private static final String DATABASE_NAME = "eye_site_db.db";

    /**
     * Shared instance created by getInstance; the public constructor can still build separate
     * helpers.
     */
    private static DataBaseHelper sInstance;

    /**
     * Set to true whenever onUpgrade runs and never reset in this class, so it stays true for the
     * rest of the process.
     */
    public static boolean upgrade = false;

    /**
     * Returns the shared instance of the database helper, creating it on first use.
     */
    public static DataBaseHelper getInstance(Context context) {
        // Only the context from the first call is used; later calls return the existing helper and
        // ignore their argument.
        if (sInstance == null) {
            sInstance = new DataBaseHelper(context);
        }
        return sInstance;
    }

    public DataBaseHelper(Context context) {
        // A null cursor factory gives SQLite's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String siteTable = "create table if not exists "
                + "sites" + "(" + "_id"
                + " integer primary key autoincrement, " + "site_label" + " text not null, "
                + "site_user_id" + " text not null, "
                + "site_server_password" + " text not null, "
                + "site_pmh_data" + " text not null, "
                + "static_ip" + " text not null, "
                + "user_name" + " text not null, "
                + "push_enabled" + " INTEGER DEFAULT 0, "
                + "site_cameras_list" + " text not null, "
                + "site_email_address" + " text not null, "
                + "site_pgm_saved" + " text not null, "
                + "site_push_counter" + " INTEGER DEFAULT 0, "
                + "site_panel_version" + " text not null, "
                + "site_panel_serial" + " text not null, "
                + "site_modules_in_upgrade_serial" + " text not null, "
                + "user_code" + " text not null,"
                + "site_installer_email" + " text not null, "
                + "site_index" + " INTEGER DEFAULT 0 )";

        database.execSQL(siteTable);

        // Same definition as the one recreated in the upgrade step for versions up to 2.
        String pushTable = "create table if not exists " + "push_events" + "(" + "_id" + " integer primary key autoincrement, "
                + "site_id" + " text not null, "
                + "item_id" + " text not null, "
                + "serial_number" + " text not null, "
                + "title" + " text not null, "
                + "message" + " text not null, "
                + "type" + " text not null, "
                + "time" + " text not null, "
                + "module_type" + " text not null, "
                + "video_link" + " text not null, "
                + "internal_id" + " INTEGER DEFAULT 0, "
                + "utc_time" + " INTEGER NOT NULL DEFAULT 0, "
                + "raw_data" + " text not null, "
                + "area_zone_data" + " text not null, "
                + "panel_type" + " text not null," +
                "custom_data" + " text);";

        database.execSQL(pushTable);

        String createEvents = "create table if not exists pgm_labels (_id integer primary key autoincrement, site_id text not null, site_email text not null, pgm_index INTEGER DEFAULT 0, pgm_label text not null, added_to_widget INTEGER DEFAULT 0, assigned_to_pgm INTEGER DEFAULT 0 );";
        database.execSQL(createEvents);

        // The media table definition is kept in MediaFilesTable and reused by the version 14
        // upgrade step.
        database.execSQL(MediaFilesTable.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DataBaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion);
        upgrade = true;
        if (oldVersion <= 1) {
            try {
                db.execSQL("ALTER TABLE " + "sites" + " ADD "
                        + "site_pgm_saved" + " string");
            } catch (Exception e) {

            }
        }

        if (oldVersion <= 2) {
            try {
                db.execSQL("ALTER TABLE " + "push_events" + " ADD "
                        + "module_type" + " string");
                // push_events is dropped and rebuilt with the full current definition, which
                // discards its existing rows.
                db.execSQL("DROP TABLE IF EXISTS " + "push_events");

                String pushTable = "create table if not exists " + "push_events" + "(" + "_id" + " integer primary key autoincrement, "
                        + "site_id" + " text not null, "
                        + "item_id" + " text not null, "
                        + "serial_number" + " text not null, "
                        + "title" + " text not null, "
                        + "message" + " text not null, "
                        + "type" + " text not null, "
                        + "time" + " text not null, "
                        + "module_type" + " text not null, "
                        + "video_link" + " text not null, "
                        + "internal_id" + " INTEGER DEFAULT 0, "
                        + "utc_time" + " INTEGER NOT NULL DEFAULT 0, "
                        + "raw_data" + " text not null, "
                        + "area_zone_data" + " text not null, "
                        + "panel_type" + " text not null," +
                        "custom_data" + " text);";

                db.execSQL(pushTable);
            } catch (Exception e) {
            }
        }
        if (oldVersion <= 3) {
            try {
                db.execSQL("ALTER TABLE " + "sites" + " ADD "
                        + "site_push_counter" + " string");
            } catch (Exception e) {
            }
        }

        if (oldVersion <= 4) {
            try {
                db.execSQL("ALTER TABLE " + "push_events" + " ADD "
                        + "video_link" + " string");
            } catch (Exception e) {
            }
        }
        if (oldVersion <= 5) {
            try {
                db.execSQL("ALTER TABLE " + "sites" + " ADD "
                        + "site_panel_serial" + " string");
                db.execSQL("ALTER TABLE " + "sites" + " ADD "
                        + "site_panel_version" + " string");
                // Removes push events whose site_id matches no site_user_id in sites.
                db.delete("push_events", "site_id" + " not in ( select distinct "
                        + "site_user_id" + " from " + "sites" + " )", null);
                // Adds pgm_labels for databases older than version 6, already with every current
                // column.
                db.execSQL("create table if not exists " + "pgm_labels" + " (" + "_id" + " integer primary key autoincrement, "
                        + "site_id" + " text not null, "
                        + "site_email" + " text not null, "
                        + "pgm_index" + " INTEGER DEFAULT 0, "
                        + "pgm_label" + " text not null, "
                        + "added_to_widget" + " INTEGER DEFAULT 0, "
                        + "assigned_to_pgm" + " INTEGER DEFAULT 0 );");
            } catch (Exception e) {
            }
        }
        if (oldVersion <= 6) {
            try {
                db.execSQL("ALTER TABLE " + "sites" + " ADD "
                        + "site_modules_in_upgrade_serial" + " string");
            } catch (Exception e) {
            }
        }

        if (oldVersion <= 7) {
            try{
                // For databases that got pgm_labels from the version 5 step, this column already
                // exists; the ALTER fails and the catch absorbs the error.
                db.execSQL("ALTER TABLE "+"pgm_labels"+" ADD "+"added_to_widget"+" INTEGER DEFAULT 0 ");
            }catch(Exception e){}
        }


        if (oldVersion <= 8) {
            try {
                db.execSQL("ALTER TABLE "+"sites"+" ADD "+"user_code"+" string");
            } catch (Exception e) {
            }
        }
        if (oldVersion <= 9) {
            try {
                db.execSQL("ALTER TABLE "+"sites"+" ADD "+"site_installer_email"+" string");
            } catch (Exception e) {
            }
        }


        if (oldVersion <= 10) {
            try {
                db.execSQL("ALTER TABLE "+"push_events"+" ADD "+"internal_id"+" INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }


        if (oldVersion <= 11) {
            try {
                db.execSQL("ALTER TABLE "+"push_events"+" ADD "+"utc_time"+" INTEGER NOT NULL DEFAULT 0 ");
            } catch (Exception e) {
            }
        }


        // No block is keyed on 12, so versions 12 and 13 both start here.
        if (oldVersion <= 13) {
            try {
                db.execSQL("ALTER TABLE "+"pgm_labels"+" ADD "+"assigned_to_pgm"+" INTEGER DEFAULT 0 ");
            } catch (Exception e) {
            }
        }


        if (oldVersion <= 14) {
            try {
                db.execSQL(MediaFilesTable.CREATE_TABLE);
            } catch (Exception e) {
            }
        }

        if (oldVersion <= 15) {
            try {
                db.execSQL("ALTER TABLE "+"push_events"+" ADD "+"raw_data"+" text");
                db.execSQL("ALTER TABLE "+"push_events"+" ADD "+"area_zone_data"+" text");
                db.execSQL("ALTER TABLE "+"push_events"+" ADD "+"panel_type"+" string");
            } catch (Exception e) {
            }
        }

        // remove stale per-site config files
        if (oldVersion <= 16) {
            try {
                // Reads the sites through a SitesRepository built on the application context,
                // opening it first if needed.
                SitesRepository sitesRepository = new SitesRepository(ApplicationController.getInstance());
                if (!sitesRepository.isOpen()) {
                    sitesRepository.open();
                }
                ArrayList<SitesFromDbModel> sites = sitesRepository.getAllSites();

                if (sites != null) {
                    for (SitesFromDbModel siteFromDbModel : sites) {
                        // The file path is the panel serial and the site user id joined by a dot;
                        // serial ABC123 and id 7 give ABC123.7.
                        String fre_filepath = UtilsKt.stringFormat(Locale.US, "%s.%d",
                                new Object[]{siteFromDbModel.getPanelSerialNo(),siteFromDbModel.getSiteUserId()});

                        if(fre_filepath !=null){
                            File freFile = new File(fre_filepath);
                            // A file is deleted only if it exists and is writable.
                            if(freFile.exists() && freFile.canWrite()){
                                freFile.delete();
                                Timber.e("DELETING CONFIG FILE = "+fre_filepath);
                            }
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (oldVersion < 18) {
            db.execSQL("ALTER TABLE " + "sites" + " ADD " + "site_index" + " integer");
        }

        if (oldVersion < 19) {
            // Databases that passed through the version 2 rebuild already have custom_data, so the
            // column is checked first to avoid a duplicate-column error.
            if(!columnExists(db, "push_events","custom_data")) {
                db.execSQL("ALTER TABLE " + "push_events" + " ADD " + "custom_data" + " text");
            }
        }
    }



    public boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        if (db != null && db.isOpen() && tableName != null && columnName != null) {
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (columnName.equalsIgnoreCase(name)) {
                        cursor.close();
                        return true;
                    }
                }
                cursor.close();
            }
        }
        return false;
    }
}
