/*
 * Stores and reads records of locally saved media files in media_files_events through the shared
 * helper's writable database. addLocalFileData turns a list item into one row.
 * getLocalFilesForSite rebuilds items from the stored JSON, deletes rows whose file is no longer
 * on disk, and returns the remaining items sorted by date.
 */
package com.renvotra.gold.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvotra.gold.Models.MediaFileModel;
import com.renvotra.gold.Models.MediaFilesListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MediaFilesRepository {

    private SQLiteDatabase db;

    /**
     * The writable database is obtained once here and used by every method of this repository.
     */
    public MediaFilesRepository(Context context) {
        DataBaseHelper dh = DataBaseHelper.getInstance(context);
        db = dh.getWritableDatabase();
    }


    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
     */
    public long addLocalFileData(String siteId, MediaFilesListItem item) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaFilesTable.COLUMN_SITE_ID, siteId);
        contentValues.put(MediaFilesTable.COLUMN_GUID, item.mediaFileModel.getItemId());
        contentValues.put(MediaFilesTable.COLUMN_RECORDING_JSON, item.getPushMediaFileJson());
        contentValues.put(MediaFilesTable.COLUMN_AREA, item.mediaFileModel.getAreaId());
        contentValues.put(MediaFilesTable.COLUMN_ZONE_LABEL, item.mediaFileModel.getZoneNumber());
        contentValues.put(MediaFilesTable.COLUMN_MODULE_NAME, item.mediaFileModel.getZoneNumber());
        contentValues.put(MediaFilesTable.COLUMN_PUSH_ID, item.videoPushID);
        return db.insert(MediaFilesTable.TABLE_NAME, null, contentValues);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    /**
     * The argument is matched against the GUID column.
     */
    public void deleteFileByGUID(String path) {
        db.delete(MediaFilesTable.TABLE_NAME, MediaFilesTable.COLUMN_GUID + " = ?", new String[]{path});
    }


    public void deleteFilesBySiteId(String siteId) {
        db.delete(MediaFilesTable.TABLE_NAME, MediaFilesTable.COLUMN_SITE_ID + " =?", new String[]{siteId});
    }


    public ArrayList<MediaFilesListItem> getLocalFilesForSite(String siteId) {

        ArrayList<MediaFilesListItem> mediaList = new ArrayList<>();
        // Both sides are lowercased, so the site id matches regardless of case.
        Cursor cursor = db.query(MediaFilesTable.TABLE_NAME, MediaFilesTable.AllColumns,
                "lower(" + MediaFilesTable.COLUMN_SITE_ID + ")=lower(?)",
                new String[]{siteId}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            // Indexes follow MediaFilesTable.AllColumns: 2 is recording_json and, below, 6 is
            // push_id.
            MediaFileModel mediaFileModel = MediaFileModel.fromJSON(cursor.getString(2), MediaFileModel.class);
            // The 360 download is preferred and 720 is the fallback; when neither file exists, the
            // row is deleted and the item is left out.
            File filepath = mediaFileModel.getDownloadedFile(siteId, MediaFileModel.QUALITY_360);
            if(filepath==null){
                filepath = mediaFileModel.getDownloadedFile(siteId, MediaFileModel.QUALITY_720);
            }

            if(filepath == null) {
                deleteFileByGUID(mediaFileModel.getItemId());
            }else{
                if (mediaFileModel != null) {
                    mediaFileModel.setReadOnly(false);
                    mediaFileModel.setNotes("");
                }

                MediaFilesListItem mediaItem = new MediaFilesListItem(mediaFileModel);
                // Marks the rebuilt item as coming from local storage rather than from a push.
                mediaItem.setPushMediaFileJson(MediaFilesListItem.LOCAL_FILE);
                int videoPush = cursor.getInt(6);
                mediaItem.videoPushID = videoPush;
                mediaItem.isLocalFile = true;

                mediaList.add(mediaItem);
            }
            cursor.moveToNext();
        }

        if (mediaList.size() > 1) {
            //sort list of items by item date
            Collections.sort(mediaList, (lineItem1, lineItem2) -> {

                if (lineItem1.mediaFileModel != null && lineItem2.mediaFileModel != null
                        && lineItem1.mediaFileModel.getItemDate().equals(lineItem2.mediaFileModel.getItemDate())) {
                    return 0;
                } else if (lineItem1.mediaFileModel != null) {
                    if (lineItem2.mediaFileModel != null
                            && lineItem1.mediaFileModel.getItemDate().before(lineItem2.mediaFileModel.getItemDate()))
                        return -1;
                    else return 1;
                }

                return 0;
            });
        }


        cursor.close();
        return mediaList;
    }

}
