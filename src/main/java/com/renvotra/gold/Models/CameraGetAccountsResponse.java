/*
 * Gson model of a camera's account list response. Each Account has overlapping fields, a nested
 * user and status objects alongside flat fields, and its getters merge them. The nested or
 * preferred value wins when present, the flat one is the fallback, and strings come back empty
 * instead of null.
 */
package com.renvotra.gold.Models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class CameraGetAccountsResponse  extends BasicConvertibleObject{
    @SerializedName("Accounts")
    public Accounts accounts;

    /**
     * Timestamp and blocked describe the whole list. accountList is null when its key is missing
     * from this inner object.
     */
    public static class Accounts extends BasicConvertibleObject{
        @SerializedName("Timestamp")
        public long timestamp;

        @SerializedName("Blocked")
        public boolean blocked;

        @SerializedName("Accounts")
        @Nullable
        public ArrayList<Account> accountList;
    }

    public static class Account extends BasicConvertibleObject {
        @SerializedName("SubType")
        @Nullable
        public int subtype;

        @SerializedName("Type")
        @Nullable
        public int type;

        @SerializedName("Name")
        @Nullable
        public String name;

        @SerializedName("Email")
        @Nullable
        public String email;

        @SerializedName("EmailNotification")
        @Nullable
        public StatusObject emailNotification;

        @SerializedName("Phone")
        @Nullable
        public String phone;

        @SerializedName("NotifyMasterOnVod")
        @Nullable
        public StatusObject notifyMasterOnVod;

        @SerializedName("Blocked")
        @Nullable
        public boolean blocked;

        @SerializedName("User")
        @Nullable
        public EnabledCPUser user;

        @SerializedName("CodeEnabled")
        @Nullable
        public boolean codeEnabled;

        @SerializedName("UserBlocked")
        @Nullable
        public boolean userBlocked;

        @SerializedName("CPUserID")
        @Nullable
        public int cpUserId;

        @SerializedName("UserID")
        @Nullable
        public int userId;

        @SerializedName("UserName")
        @Nullable
        public String userName;

        @SerializedName("CPUserLabel")
        @Nullable
        public String cpUserLabel;

        @SerializedName("PhoneNo")
        @Nullable
        public String phoneNo;

        @SerializedName("AlarmEnabled")
        @Nullable
        public boolean alarmEnabled;

        @SerializedName("NotifyMasterOnLogin")
        @Nullable
        public boolean notifyMasterOnLogin;

        @SerializedName("ServerUserProfileID")
        @Nullable
        public int serverUserProfileId;

        /**
         * Both this and getUserId return user.id when the nested user is present, so the two
         * differ only in their fallback field.
         */
        public int getCpUserId() {
            return user != null ? user.id : cpUserId;
        }

        public int getUserId() {
            return user != null ? user.id : userId;
        }

        /**
         * Prefers name, and an empty or null name falls back to userName, e.g. name "" and
         * userName "cam1" give "cam1".
         */
        public String getUserName() {
            String un = !TextUtils.isEmpty(name) ? name : userName;
            return un != null ? un : ""; // Instead of null values, use empty string to avoid NPE
        }

        /**
         * Uses the nested user's label only when the user exists and the label is non-empty.
         * Otherwise it uses cpUserLabel.
         */
        public String getCpUserLabel() {
            String cpl = user != null && !TextUtils.isEmpty(user.label) ? user.label : cpUserLabel;
            return cpl != null ? cpl : ""; // Instead of null values, use empty string to avoid NPE
        }

        public String getEmail() {
            return email != null ? email : ""; // Instead of null values, use empty string to avoid NPE
        }

        /**
         * True if the nested email notification is enabled or the flat alarmEnabled flag is set.
         */
        public boolean getAlarmEnabled() {
            return (emailNotification != null && emailNotification.enabled) || alarmEnabled;
        }

        /**
         * Combines notifyMasterOnVod's enabled flag with notifyMasterOnLogin, and either being
         * true gives true.
         */
        public boolean getNotifyMasterOnLogin() {
            return (notifyMasterOnVod != null && notifyMasterOnVod.enabled) || notifyMasterOnLogin;
        }

        /**
         * Prefers phone, falling back to phoneNo when phone is null or empty.
         */
        public String getPhone() {
            String ph = !TextUtils.isEmpty(phone) ? phone : phoneNo;
            return ph != null ? ph : ""; // Instead of null values, use empty string to avoid NPE
        }

        /**
         * A type of 0 is treated as unset and replaced by serverUserProfileId, e.g. type 0 with
         * profile 3 returns 3, while type 2 returns 2.
         */
        public int getType() {
            return type == 0 ? serverUserProfileId : type;
        }

        /**
         * The account counts as blocked if either the userBlocked or the blocked flag is set.
         */
        public boolean getUserBlocked() {
            return userBlocked || blocked;
        }
    }
}
