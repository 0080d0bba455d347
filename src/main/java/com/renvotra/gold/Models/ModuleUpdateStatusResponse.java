/*
 * Gson model of a module update status. It can convert its start and finish strings to timestamps
 * and can be built from a camera upgrade status through the static factory.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;
import com.renvotra.gold.UtilsKt;

import javax.annotation.Nullable;

public class ModuleUpdateStatusResponse extends BasicConvertibleObject {

    /**
     * The pattern that both timestamp getters pass, together with the raw time string, to
     * UtilsKt.getTimestampFromDate.
     */
    public static final String DATE_FORMAT = "EEE, dd MMM yyyy H:m:s z";

    @Nullable
    @SerializedName("serial")
    public String serial;

    @Nullable
    @SerializedName("timeStarted")
    public String timeStarted;

    @Nullable
    @SerializedName("timeFinished")
    public String timeFinished;

    @Nullable
    @SerializedName("filename")
    public String filename;

    @Nullable
    @SerializedName("uuid")
    public String uuid;

    @Nullable
    @SerializedName("progress")
    public int progress;

    @Nullable
    @SerializedName("upgradeflag")
    public boolean upgradeFlag;

    @Nullable
    @SerializedName("upgradecomplete")
    public boolean upgradeComplete;

    @Nullable
    @SerializedName("success")
    public boolean success;

    @Nullable
    @SerializedName("retry")
    public String retry;

    @Nullable
    @SerializedName("error")
    public String error;

    /**
     * transient makes Gson skip this field, so it is only ever set in code and starts false.
     */
    public transient boolean upgradeFailed = false;

    public long getTimeStartedTimestamp() {

        return UtilsKt.getTimestampFromDate(timeStarted, DATE_FORMAT);
    }

    public long getTimeFinishedTimestamp() {

        return UtilsKt.getTimestampFromDate(timeFinished, DATE_FORMAT);
    }

    /**
     * Derives the flags from progress alone: 0 sets none, 50 sets only upgradeFlag, and 100 sets
     * upgradeFlag, upgradeComplete and success. The status message goes into error, while the
     * time, serial and file fields stay null. A null input returns null.
     */
    public static ModuleUpdateStatusResponse fromCameraUpgradeStatusResponse(GetCameraUpgradeStatusResponse statusResponse) {
        if (statusResponse != null) {
            ModuleUpdateStatusResponse moduleUpdateResponse = new ModuleUpdateStatusResponse();
            moduleUpdateResponse.progress = statusResponse.getProgress();
            moduleUpdateResponse.upgradeFlag = (moduleUpdateResponse.progress > 0);
            moduleUpdateResponse.upgradeComplete = (moduleUpdateResponse.progress == 100);
            moduleUpdateResponse.success = moduleUpdateResponse.upgradeComplete;
            moduleUpdateResponse.error = statusResponse.message;
            return moduleUpdateResponse;
        }
        return null;
    }
}
