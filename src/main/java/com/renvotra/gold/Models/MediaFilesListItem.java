/*
 * Wraps one MediaFileModel as a row of a media file list, adding per-row UI flags such as open,
 * selected, playing and download progress, and turns model values into display strings. Each
 * getDisplay method reads the wrapped model and returns an empty string when the model or the
 * value it needs is missing, so a view can hide a field just by testing for emptiness.
 */
package com.renvotra.gold.Models;

import android.content.Context;

import com.renvotra.gold.UtilsKt;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MediaFilesListItem {

    public static String FAVORITE = "*";
    public static String LOCAL_FILE = "LOCAL_FILE";
    private String pushMediaFileJson;
    public boolean isLocalFile;
    public boolean open = false;
    public boolean selected = false;
    public boolean downloaded = false;
    public boolean pushNotificationExist = false;
    public boolean playing = false;
    public long downloadReference;
    public int previousProgress = 0;
    public int currentProgress = 0;
    public int availableQuality;
    public long videoPushID;
    /**
     * Starts as an empty model, so an item made with the no-argument constructor still has a model
     * for its getters to read.
     */
    public MediaFileModel mediaFileModel = new MediaFileModel();

    public MediaFilesListItem() {

    }

    public MediaFilesListItem(MediaFileModel mediaFileModel) {

        this.mediaFileModel = mediaFileModel;
    }

    /**
     * True only when the model resolves a file for this panel and type and that file is present on
     * disk; a null result counts as not downloaded.
     */
    public boolean isDownloaded(String panelId, int type) {
        File downloadedFile = mediaFileModel.getDownloadedFile(panelId, type);
        return downloadedFile != null && downloadedFile.exists();
    }

    public boolean isPushNotificationExist() {
        return pushNotificationExist;
    }

    public boolean isFavorite() {
        // Reports the model's read-only flag as the favorite state.
        return mediaFileModel.isReadOnly();
    }

    public long getVideoPushID() {
        return videoPushID;
    }

    public String getFileName() {
        return mediaFileModel.getZoneLabel();
    }

    /**
     * Keeps the prior value so a caller can compare the two: reporting 40 and then 55 leaves
     * previousProgress 40 and currentProgress 55.
     */
    public void setProgress(int progress) {
        this.previousProgress = currentProgress;
        this.currentProgress = progress;
    }

    public String getDisplayZone() {

        String result = "";

        if (mediaFileModel != null) {

            // A non-zero zone number is appended in brackets, so label Hall with number 3 gives
            // "Hall (3)", while number 0 gives just the label.
            if (mediaFileModel.getZoneNumber() != 0) {

                result = mediaFileModel.getZoneLabel() + " (" + mediaFileModel.getZoneNumber() + ")";
            } else {
                result = mediaFileModel.getZoneLabel();
            }
        }

        return result;
    }

    public String getDisplayType(Context context) {

        String result = "";

        if (mediaFileModel != null) {

            result = mediaFileModel.getTypeName(context);
        }

        return result;
    }

    public String getDisplayArea() {

        String result = "";

        if (mediaFileModel != null) {

            // Area id 0 yields an empty string rather than "0", which lets the view hide the area
            // field.
            if (mediaFileModel.getAreaId() != 0) {

                result = String.valueOf(mediaFileModel.getAreaId());
            }
        }

        return result;
    }

    public String getDisplayFileSize() {

        String result = "";

        if (mediaFileModel != null) {

            result = UtilsKt.getReadableFileSize(mediaFileModel.getSize());
        }

        return result;
    }

    public String getPushMediaFileJson() {
        return pushMediaFileJson;
    }

    public void setPushMediaFileJson(String pushMediaFileJson) {
        this.pushMediaFileJson = pushMediaFileJson;
    }

    public String getDisplayDate() {

        String result = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        // Formatting in GMT shows the stored instant in UTC, whatever the device time zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        if (mediaFileModel != null) {

            if (mediaFileModel.getItemDate() != null) {

                result = dateFormat.format(mediaFileModel.getItemDate());
            }
        }

        return result;
    }

    public String getDisplayDuration() {

        String result = "";

        if (mediaFileModel != null) {

            int minutes = mediaFileModel.getDuration() / 60;
            int seconds = mediaFileModel.getDuration() % 60;

            // The duration is split into minutes and a remainder: 125 gives "2min 5sec", 120 gives
            // "2min " (trimmed below to "2min"), 5 gives "5sec", and 0 gives an empty string.
            result = (minutes > 0 ? (minutes + "min ") : "") + (seconds > 0 ? (seconds + "sec") : "");
        }

        return result.trim();
    }

    public String getDisplayTime() {

        String result = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

        // Only the time of day, in GMT, matching the zone that getDisplayDate uses.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        if (mediaFileModel != null) {

            if (mediaFileModel.getItemDate() != null) {

                result = dateFormat.format(mediaFileModel.getItemDate());
            }
        }

        return result;
    }
}
