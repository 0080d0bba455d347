/*
 * Gson maps a camera configuration JSON reply onto public fields, one per top-level section, most
 * typed by a nested class keyed with @SerializedName. Sections missing from the reply stay null,
 * so readers check each one before use. Only Account carries logic. Its getters merge pairs of
 * fields that two payload shapes can fill: they prefer the linked EnabledCPUser or the first
 * non-empty string, and never return a null string. fromEnabledCpUser builds an Account from a
 * user record alone.
 */
package com.renvotra.gold.Models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class CameraGetConfigResponse extends BasicConvertibleObject {

    /**
     * Unlike its siblings, this class does not extend BasicConvertibleObject. It holds the push
     * switch and the email tied to it.
     */
    public static class PushNotifications {

        @SerializedName("Enabled")
        @Nullable
        public boolean enabled;

        @SerializedName("Email")
        @Nullable
        public String email;

    }

    /**
     * The System section: the password, privacy and on-demand LED switches as StatusObject flags,
     * and the nested push settings.
     */
    public static class SystemResponse extends BasicConvertibleObject {

        @SerializedName("Timestamp")
        @Nullable
        public long timestamp;

        @SerializedName("Privacy")
        @Nullable
        public StatusObject privacy;

        @SerializedName("Password")
        @Nullable
        public String password;

        @SerializedName("PushNotifications")
        @Nullable
        public PushNotifications pushNotifications;

        @SerializedName("VideoOnDemandLed")
        @Nullable
        public StatusObject videoOnDemandLed;

    }

    public static class SmtpUser extends BasicConvertibleObject {

        @SerializedName("Name")
        @Nullable
        public String name;

        @SerializedName("Password")
        @Nullable
        public String password;

    }

    public static class Server extends BasicConvertibleObject {

        @SerializedName("Address")
        @Nullable
        public String address;

        @SerializedName("Port")
        @Nullable
        public int port;
    }

    /**
     * SMTP settings: TLS as a StatusObject flag, plus the login pair and the server address and
     * port held in their own nested objects.
     */
    public static class SmtpResponse extends BasicConvertibleObject {

        @SerializedName("Timestamp")
        @Nullable
        public long timestamp;

        @SerializedName("UseTLS")
        @Nullable
        public StatusObject useTLS;

        @SerializedName("User")
        @Nullable
        public SmtpUser user;

        @SerializedName("Server")
        @Nullable
        public Server server;
    }

    /**
     * The Interval number is read as sent; nothing here gives it a unit.
     */
    public static class SmartPushResponse extends BasicConvertibleObject {

        @SerializedName("Interval")
        @Nullable
        public int interval;

    }

    public static class RotResponse extends BasicConvertibleObject {

        @SerializedName("Enabled")
        @Nullable
        public boolean enabled;

        @SerializedName("ReceiveEmailOnTrigger")
        @Nullable
        public StatusObject receiveEmailOnTrigger;

    }

    public static class ModuleResponse extends BasicConvertibleObject {

        @SerializedName("Name")
        @Nullable
        public String name;

        @SerializedName("RecordOnMotion")
        @Nullable
        public StatusObject recordOnMotion;

    }

    public static class InstallerResponse extends BasicConvertibleObject {

        @SerializedName("Email")
        @Nullable
        public String email;

        @SerializedName("Name")
        @Nullable
        public String name;

        @SerializedName("Phone")
        @Nullable
        public String phone;

        @SerializedName("Timestamp")
        @Nullable
        public long timestamp;

    }

    public static class CmsResponse extends BasicConvertibleObject {

        @SerializedName("Email")
        @Nullable
        public String email;

        @SerializedName("Name")
        @Nullable
        public String name;

        @SerializedName("Phone")
        @Nullable
        public String phone;

        @SerializedName("Timestamp")
        @Nullable
        public long timestamp;

        @SerializedName("VideoOnDemandAfterAlarm")
        @Nullable
        public boolean videoOnDemandAfterAlarm;

        @SerializedName("ReceiveEmailOnAlarm")
        @Nullable
        public boolean receiveEmailOnAlarm;

    }

    public static class User extends BasicConvertibleObject {

        @SerializedName("Id")
        @Nullable
        public int id;

    }

    /**
     * One camera account, filled either from flat fields or from a nested User record. The get
     * methods pick whichever source is set, so callers should read through them rather than the
     * raw fields.
     */
    public static class Account extends BasicConvertibleObject {

        @SerializedName("AlarmEnabled")
        @Nullable
        public boolean alarmEnabled;

        @SerializedName("Blocked")
        @Nullable
        public boolean blocked;

        @SerializedName("CodeEnabled")
        @Nullable
        public boolean codeEnabled;

        @SerializedName("CPUserID")
        @Nullable
        public int cpUserId;

        @SerializedName("UserID")
        @Nullable
        public int userId;

        @SerializedName("SubType")
        @Nullable
        public int subtype;

        @SerializedName("Type")
        @Nullable
        public int type;

        @SerializedName("ServerUserProfileID")
        @Nullable
        public int serverUserProfileId;

        @SerializedName("NotifyMasterOnLogin")
        @Nullable
        public boolean notifyMasterOnLogin;

        @SerializedName("UserBlocked")
        @Nullable
        public boolean userBlocked;

        @SerializedName("User")
        @Nullable
        public EnabledCPUser user;

        /**
         * Both StatusObject fields start non-null, so a reply without the key still yields an
         * object. The getters still check for null, because the reply can set them to null.
         */
        @SerializedName("NotifyMasterOnVod")
        @Nullable
        public StatusObject notifyMasterOnVod = new StatusObject();

        @SerializedName("EmailNotification")
        @Nullable
        public StatusObject emailNotification = new StatusObject();

        @SerializedName("pushUser")
        @Nullable
        public PushUsersResponse.User pushUser;

        /**
         * String fields default to empty, and the getters map null back to "", so callers always
         * get a string.
         */
        @SerializedName("Name")
        @Nullable
        public String name = "";

        @SerializedName("Email")
        @Nullable
        public String email = "";

        @SerializedName("Phone")
        @Nullable
        public String phone = "";

        @SerializedName("CPUserLabel")
        @Nullable
        public String cpUserLabel = "";

        @SerializedName("PhoneNo")
        @Nullable
        public String phoneNo = "";

        @SerializedName("UserName")
        @Nullable
        public String userName = "";

        /**
         * A linked user record wins. With user.id 5 and cpUserId 9 the result is 5; with no user
         * it is 9.
         */
        public int getCpUserId(){
            return user != null ? user.id : cpUserId;
        }

        /**
         * This returns the same user.id as getCpUserId when a user is linked; the two differ only
         * through the flat fields.
         */
        public int getUserId() {
            return user != null ? user.id : userId;
        }

        /**
         * Name wins unless empty. With name "" and userName "bob" the result is "bob"; if both are
         * null the result is "".
         */
        public String getUserName()
        {
            String userName = !TextUtils.isEmpty(this.name) ? this.name : this.userName;
            return userName == null ? "" : userName;
        }

        /**
         * The label comes from the linked user when that label is non-empty, otherwise from the
         * flat cpUserLabel.
         */
        public String getCpUserLabel()
        {
            String cpUserLabel = (user != null && !TextUtils.isEmpty(user.label)) ? user.label : this.cpUserLabel;
            return cpUserLabel == null ? "" : cpUserLabel;
        }

        public String getEmail()
        {
            return email == null ? "" : email;
        }

        /**
         * The result is true if either the EmailNotification flag or the flat AlarmEnabled flag is
         * set.
         */
        public boolean getAlarmEnabled()
        {
            return (emailNotification != null && emailNotification.enabled) || alarmEnabled;
        }

        /**
         * Likewise, this combines the NotifyMasterOnVod flag with the flat NotifyMasterOnLogin
         * flag by OR.
         */
        public boolean getNotifyMasterOnLogin()
        {
            return (notifyMasterOnVod != null && notifyMasterOnVod.enabled) || notifyMasterOnLogin;
        }

        /**
         * Phone is preferred, and PhoneNo is the fallback when Phone is null or empty.
         */
        public String getPhone()
        {
            String phone = !TextUtils.isEmpty(this.phone) ? this.phone : this.phoneNo;
            return phone == null ? "" : phone;
        }

        /**
         * A Type of 0 counts as unset and falls back to the profile id. With type 0 and
         * serverUserProfileId 3 the result is 3; with type 2 it is 2.
         */
        public int getType() {
            return type == 0 ? serverUserProfileId : type;
        }

        /**
         * The account counts as blocked if either blocked flag is set.
         */
        public boolean getUserBlocked()
        {
            return userBlocked || blocked;
        }

        /**
         * A null cpUser gives a plain Account with only its defaults. Otherwise the user is
         * linked, so getCpUserId and getUserId return its id, and its label becomes the name.
         */
        public static Account fromEnabledCpUser(@Nullable EnabledCPUser cpUser)
        {
            Account account = new Account();

            if (cpUser != null) {
                account.user = cpUser;
                account.type = cpUser.type;
                account.subtype = cpUser.subtype;
                account.name = cpUser.label;
            }

            return account;
        }

    }

    /**
     * Timestamp and Blocked are primitives, so they read as 0 and false when absent; accounts
     * stays null if the array is missing.
     */
    public static class AccountsResponse extends BasicConvertibleObject {

        @SerializedName("Timestamp")
        public long timestamp;

        @SerializedName("Blocked")
        public boolean blocked;

        @SerializedName("Accounts")
        @Nullable
        public ArrayList<Account> accounts;
    }

    /**
     * This is the only mode holder and, unlike most siblings, it does not extend
     * BasicConvertibleObject.
     */
    public static class VodPermissionResponse {

        @SerializedName("Mode")
        @Nullable
        public int mode;
    }

    @SerializedName("System")
    @Nullable
    public SystemResponse system;

    @SerializedName("Smtp")
    @Nullable
    public SmtpResponse smtp;

    @SerializedName("SmartPush")
    @Nullable
    public SmartPushResponse smartPush;

    @SerializedName("Rot")
    @Nullable
    public RotResponse rot;

    @SerializedName("Module")
    @Nullable
    public ModuleResponse module;

    @SerializedName("Installer")
    @Nullable
    public InstallerResponse installer;

    @SerializedName("Cms")
    @Nullable
    public CmsResponse cms;

    @SerializedName("Accounts")
    @Nullable
    public AccountsResponse accounts;

    /**
     * GoogleDrive is kept as a raw string with no parsing.
     */
    @SerializedName("GoogleDrive")
    @Nullable
    public String googleDrive;

    @SerializedName("VodPermission")
    @Nullable
    public VodPermissionResponse vodPermission;
}
