/*
 * Turns a camera upgrade status message into a progress percentage; the instance method passes its
 * own message field to the static helper.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class GetCameraUpgradeStatusResponse extends BasicConvertibleObject {
    @Nullable
    @SerializedName("Version")
    public String version;

    @Nullable
    @SerializedName("Level")
    public String level;

    @Nullable
    @SerializedName("Message")
    public String message;

    public int getProgress() {
        return GetCameraUpgradeStatusResponse.getProgress(message);
    }

    /**
     * Checks substrings in the order written and returns the value of the first match, so a
     * message holding several phrases takes the earliest one listed; e.g. a message containing
     * "Mounting" gives 50. Null or unmatched messages give 0, and the last two phrases both give
     * 100.
     */
    static int getProgress(String message) {
        if (message != null) {
            if (message.contains("Upgrade status")) {
                return 1;
            } else if (message.contains("Starting firwmare upgrade")) {
                return 2;
            } else if (message.contains("Checking the puf file")) {
                return 10;
            } else if (message.contains("Decrypting the puf file")) {
                return 20;
            } else if (message.contains("Decompressing the file")) {
                return 30;
            } else if (message.contains("Wiping out")) {
                return 40;
            } else if (message.contains("Mounting")) {
                return 50;
            } else if (message.contains("Upgrading the root file")) {
                return 60;
            } else if (message.contains("Unmounting")) {
                return 70;
            } else if (message.contains("Upgrading the kernel")) {
                return 80;
            } else if (message.contains("Setting the bootbank") ||
                    message.contains("Upgrade successful")) {
                return 100;
            }
        }
        return 0;
    }
}
