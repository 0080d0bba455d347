/*
 * Reads a reply whose "Status" object holds a TimeLeft integer. getTimeLeft returns that value, or
 * zero when Status is missing.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

public class RODTimeLeftResponse extends BasicConvertibleObject{

    @SerializedName("Status")
    public Status status;

    public int getTimeLeft()
    {
        return status != null ? status.timeLeft : 0;
    }

    public static class Status extends BasicConvertibleObject
    {
        @SerializedName("TimeLeft")
        public int timeLeft;
    }
}
