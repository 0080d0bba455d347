/*
 * Reads a list of users from JSON, each with an id and optional master push settings. Those
 * settings hold three flags whose keys contain slashes, such as "Alarm/Panic". User.hasPushEnabled
 * reports whether any of the three flags is on, and PushSettings can also be built directly from
 * the three flags.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class PushUsersResponse extends BasicConvertibleObject
{
    @SerializedName("users")
    @Nullable
    public ArrayList<User> users;

    public static class User extends BasicConvertibleObject
    {
        @SerializedName("user_id")
        @Nullable
        public int userId;

        @SerializedName("master_settings")
        @Nullable
        public PushSettings masterSettings;

        public boolean hasPushEnabled()
        {
            // A user without master settings counts as disabled. With settings present, any single
            // true flag is enough.
            return this.masterSettings != null && (masterSettings.alarmPanic || masterSettings.armDisarm || masterSettings.troubles);
        }
    }

    public static class PushSettings extends BasicConvertibleObject
    {
        @SerializedName("Alarm/Panic")
        @Nullable
        public boolean alarmPanic;

        @SerializedName("Arm/Disarm")
        @Nullable
        public boolean armDisarm;

        @SerializedName("Troubles")
        @Nullable
        public boolean troubles;

        public PushSettings()
        {

        }

        public PushSettings(boolean alarmPanic, boolean armDisarm, boolean troubles)
        {
            this.alarmPanic = alarmPanic;
            this.armDisarm = armDisarm;
            this.troubles = troubles;
        }
    }
}
