/*
 * Holds one recording as Gson parses it, plus fields the app fills in itself (zone, area, camera,
 * list position) and transient UI state. The quality methods build on one another.
 * getAvailableQualities decides whether 360 alone or 360 and 720 exist, and getPlayableFileName
 * picks the file for a quality. getDownloadDestinationFile turns that into a path, and the
 * downloaded-file methods check and prune those paths, always over the offered qualities only.
 */
package com.renvotra.gold.Models;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvotra.ApplicationController;
import com.renvotra.gold.Managers.TranslationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One recording on a camera, under the names of the camera's recording list (GUID, Name, Time in
 * seconds, ...). A recording comes in 360p (Name) and, when 720pFilename is given, in 720p; a
 * downloaded copy lives in the app's "recordings" folder under the site and the quality.
 */
public class MediaFileModel extends BasicConvertibleObject {
    /**
     * Quality values double as folder names under a site's recordings folder, and the comparisons
     * below rely on 720 being greater than 360.
     */
    public static final int QUALITY_360 = 360;
    public static final int QUALITY_720 = 720;

    @SerializedName("GUID")
    private String itemId;
    @SerializedName("Name")
    private String itemName;
    @SerializedName("720pFilename")
    private String item720pFileName;
    /**
     * Seconds since the epoch. getItemDate and setItemDate convert to and from milliseconds.
     */
    @SerializedName("Time")
    private long time;
    @SerializedName("Duration")
    private int duration;
    @SerializedName("Type")
    private int itemType;
    @SerializedName("Owner")
    private int itemOwner;
    @SerializedName("Index")
    private int itemIndex;
    @SerializedName("Notes")
    private String notes;
    @SerializedName("DeleteForbidden")
    private boolean readOnly;
    @SerializedName("Size")
    private long size;
    @SerializedName("Downloadable")
    private boolean downloadable;
    @SerializedName("Corrupted")
    private boolean corrupted;

    /**
     * These have no SerializedName, so Gson reads and writes them under their field names.
     */
    private String zoneLabel;
    private int zoneNumber;
    private int areaId;
    private int cameraNumber;
    private int itemNumberInTheList;

    /**
     * transient keeps selection and playback text out of Gson output and Java serialization.
     */
    private transient boolean multipleSelected;
    private transient String totalTimeOfPlayback;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItem720pFileName() {
        return item720pFileName;
    }

    public void setItem720pFileName(String item720pFileName) {
        this.item720pFileName = item720pFileName;
    }

    public Date getItemDate() {
        // For example, Time 1700000000 gives a Date of 1700000000000 ms.
        return new Date(time * 1000L);
    }

    public void setItemDate(Date date) {
        // A null date stores 0. Sub-second parts are dropped: 1500 ms becomes 1.
        this.time = date != null ? date.getTime() / 1000L : 0;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setItemOwner(int itemOwner) {
        this.itemOwner = itemOwner;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isCorrupted() {
        return corrupted;
    }

    public String getZoneLabel() {
        return zoneLabel;
    }

    public void setZoneLabel(String zoneLabel) {
        this.zoneLabel = zoneLabel;
    }

    public int getZoneNumber() {
        return zoneNumber;
    }

    public void setZoneNumber(int zoneNumber) {
        this.zoneNumber = zoneNumber;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getCameraNumber() {
        return cameraNumber;
    }

    public void setCameraNumber(int cameraNumber) {
        this.cameraNumber = cameraNumber;
    }

    public void setItemNumberInTheList(int itemNumberInTheList) {
        this.itemNumberInTheList = itemNumberInTheList;
    }

    public boolean isMultipleSelected() {
        return multipleSelected;
    }

    public void setTotalTimeOfPlayback(String totalTimeOfPlayback) {
        this.totalTimeOfPlayback = totalTimeOfPlayback;
    }

    /**
     * 0 alarm, 1 motion, 2 recording, 4 trigger; other types have no name.
     */
    public String getTypeName(Context context) {
        // Only types 0, 1, 2 and 4 have a translated name. Type 3 and any other value fall to the
        // empty string.
        switch (itemType) {
            case 0:
                return TranslationManager.getString("media_files_activity_alarm");
            case 1:
                return TranslationManager.getString("media_files_activity_motion");
            case 2:
                return TranslationManager.getString("media_files_activity_recording");
            case 4:
                return TranslationManager.getString("media_files_activity_trigger");
            default:
                return "";
        }
    }

    /**
     * 360 always; 720 too when the camera names a 720p file.
     */
    public ArrayList<Integer> getAvailableQualities() {
        ArrayList<Integer> qualities = new ArrayList<>();
        qualities.add(QUALITY_360);
        // TextUtils.isEmpty treats null and "" alike, so a reply without 720pFilename offers [360]
        // only.
        if (!TextUtils.isEmpty(item720pFileName)) {
            qualities.add(QUALITY_720);
        }
        return qualities;
    }

    public String getPlayableFileName(int quality) {
        // Asking for 720 when no 720p name exists falls back to the 360p Name. Any other quality
        // value also gets Name.
        return quality == QUALITY_720 && !TextUtils.isEmpty(item720pFileName) ? item720pFileName : itemName;
    }

    public File getDownloadDestinationFile(String siteUserId, int quality) {
        // DownloadManager writes only outside the app's private files; the share provider serves external-files-path
        File folder = new File(new File(new File(ApplicationController.getInstance().getExternalFilesDir(null), "recordings"), String.valueOf(siteUserId)), String.valueOf(quality));
        // Runs on every lookup, so even getDownloadedFile creates the folder. The result is not
        // checked, since it is false when the folder already exists.
        folder.mkdirs();
        String name = getPlayableFileName(quality);
        // getName strips any directory part of the camera's name, so "a/b.mp4" becomes "b.mp4" and
        // the file stays in folder. An empty name falls back to the GUID.
        return new File(folder, new File(TextUtils.isEmpty(name) ? String.valueOf(itemId) : name).getName());
    }

    /**
     * The downloaded copy in this quality, or null when there is none.
     */
    public File getDownloadedFile(String siteUserId, int quality) {
        File file = getDownloadDestinationFile(siteUserId, quality);
        // Only existence is checked, not size or completeness.
        return file.exists() ? file : null;
    }

    public List<File> getAllDownloadedFiles(String siteUserId) {
        List<File> files = new ArrayList<>();
        // Only offered qualities are probed, so a 720 file is not listed once 720pFilename is
        // empty.
        for (int quality : getAvailableQualities()) {
            File file = getDownloadedFile(siteUserId, quality);
            if (file != null) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * The best quality downloaded, or 0 when nothing is.
     */
    public int getDefaultExistingLocalFileQuality(String siteUserId) {
        int best = 0;
        for (int quality : getAvailableQualities()) {
            if (getDownloadedFile(siteUserId, quality) != null) {
                // With both 360 and 720 on disk the result is 720. With only 360 it is 360, and
                // with none it stays 0.
                best = Math.max(best, quality);
            }
        }
        return best;
    }

    /**
     * Deletes the downloaded copies below the best quality downloaded.
     */
    public void clearLowerQualityFiles(String siteUserId) {
        // Nothing is deleted when only one quality, or none, is on disk, because nothing lies
        // below it.
        int best = getDefaultExistingLocalFileQuality(siteUserId);
        for (int quality : getAvailableQualities()) {
            File file = getDownloadedFile(siteUserId, quality);
            // For example, with both copies present, best is 720 and only the 360 file is deleted.
            // The result of delete is ignored.
            if (quality < best && file != null) {
                file.delete();
            }
        }
    }
}
