/*
 * Gson model of an area: its id, label, options and status, each nested object mapped from the
 * JSON keys given in the annotations.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class Area extends BasicConvertibleObject{
    @SerializedName("Id")
    public int id;

    @SerializedName("Label")
    public String label;

    @SerializedName("Options")
    public Options options;

    @SerializedName("Status")
    public Status status;

    /**
     * True only when options and its panic alarm are both present and at least one of emergency,
     * fire or medical is set. The steady and silent flags are not checked.
     */
    public boolean hasPanicEnabled(){
        return options != null && options.panic != null && (options.panic.emergency || options.panic.fire || options.panic.medical);
    }

    public static class Status extends BasicConvertibleObject{
        @SerializedName("Alarm")
        @Nullable
        public Alarm alarm;

        @SerializedName("AlarmInMemory")
        @Nullable
        public boolean alarmInMemory;

        @SerializedName("InExitDelay")
        @Nullable
        public boolean inExitDelay;

        @SerializedName("InAlarm")
        @Nullable
        public boolean inAlarm;

        @SerializedName("ArmingLevel")
        @Nullable
        public String armingLevel;
    }

    public static class Options extends BasicConvertibleObject {
        @SerializedName("Panic")
        @Nullable
        public Alarm panic;
    }
}
