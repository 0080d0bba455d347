/*
 * Stores app-wide settings in one private SharedPreferences file through static getters and
 * setters, each pair tied to one key. A single instance is created on first use with whichever
 * Context is passed then, and every accessor goes through it. Structured values are kept as JSON
 * strings, through Gson for the map and list types or through the models' own toJSON and fromJSON.
 * Most readers substitute an empty or default object when nothing usable is stored. Writes use
 * apply(), which updates the in-memory values at once and writes to disk later.
 */
package com.renvotra.gold;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.Installer;
import com.renvotra.gold.Models.Ringtone;
import com.renvotra.gold.Models.RingtonesVersion;
import com.renvotra.gold.Models.UpdateReference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class Preferences {

    public static final String GROUP_NAME = "pdx_general_prefs";

    public static final String KEY_DEVICE_UUID = "device_uuid";
    public static final String KEY_GENERAL_SETTINGS = "general_settings";
    public static final String KEY_INSTALLER_INFO_LIST = "installer_info_list";
    public static final String KEY_LOGCAT_SENT_COUNTER = "logcat_sent_counter";
    public static final String KEY_MANDATORY_UPDATE_DIALOG_DISPLAY_DATE = "mandatory_update_dialog_display_date";
    public static final String KEY_FOREGROUND_SERVICE_NOTIFICATION_CHANNELS_CLEANUP = "foreground_service_notification_channels_cleanup";
    public static final String KEY_TRANSLATION_LIST_LAST_UPDATE = "translation_list_last_update";
    public static final String KEY_RINGTONES_VERSION = "ringtones_version";
    public static final String KEY_RINGTONES_HISTORY = "ringtones_history";



    /**
     * Created lazily by getInstance; once it exists, later Context arguments are ignored.
     */
    private static Preferences instance;
    private SharedPreferences mSharedPreferences;

    public Preferences(Context context){
        this.mSharedPreferences = context.getSharedPreferences(GROUP_NAME, Context.MODE_PRIVATE);
    }
    public static Preferences getInstance(Context context){
        if (instance == null){
            instance = new Preferences(context);
        }
        return instance;
    }
    public static SharedPreferences getSharedPrefences(Context context){
        return getInstance(context).mSharedPreferences;
    }

    public static void setInstallerInfoList(Context context, HashMap<String,Installer> list) {
        String result = "";
        // A null map is stored as the empty string, which getInstallerInfoList reads back as an
        // empty map.
        if (list != null){
            Type listType = new TypeToken<HashMap<String,Installer>>() {}.getType();
            result = new Gson().toJson(list, listType);
        }
        getSharedPrefences(context).edit().putString(KEY_INSTALLER_INFO_LIST,result).apply();
    }
    public static HashMap<String,Installer> getInstallerInfoList(Context context) {
        String list = getSharedPrefences(context).getString(KEY_INSTALLER_INFO_LIST,"");

        Type listType = new TypeToken<HashMap<String,Installer>>() {}.getType();
        HashMap<String,Installer> resultList = new Gson().fromJson(list, listType);
        // Gson gives null for an empty stored string, so a missing entry yields a new empty map
        // instead of null.
        if (resultList == null){
            resultList = new HashMap<String,Installer>();
        }

        return resultList;
    }
    public static void setLogcatSentCounter(Context context, int value) {
        getSharedPrefences(context).edit().putInt(KEY_LOGCAT_SENT_COUNTER, value).apply();
    }
    /**
     * Only computes the next value; the caller must store it with setLogcatSentCounter. Results
     * run from 1 to 250: a stored 249 gives 250, and a stored 250 or a negative value restarts at
     * 1.
     */
    public static int getNextLogcatSentCounter(Context context) {
        int counter = getSharedPrefences(context).getInt(KEY_LOGCAT_SENT_COUNTER, 0);
        // Logs will be send up to 250 times
        if (counter < 0 || counter >= 250){
            counter = 0;
        }
        counter++;
        return counter;
    }
    public static void setMandatoryUpdateDialogDisplayDate(Context context, long date) {
        getSharedPrefences(context).edit().putLong(KEY_MANDATORY_UPDATE_DIALOG_DISPLAY_DATE, date).apply();
    }
    public static long getMandatoryUpdateDialogDisplayDate(Context context) {
        return getSharedPrefences(context).getLong(KEY_MANDATORY_UPDATE_DIALOG_DISPLAY_DATE, 0);
    }
    public static void setForegroundServiceNotificationChannelsCleanup(Context context, boolean cleanup) {
        getSharedPrefences(context).edit().putBoolean(KEY_FOREGROUND_SERVICE_NOTIFICATION_CHANNELS_CLEANUP, cleanup).apply();
    }
    public static boolean getForegroundServiceNotificationChannelsCleanup(Context context) {
        return getSharedPrefences(context).getBoolean(KEY_FOREGROUND_SERVICE_NOTIFICATION_CHANNELS_CLEANUP, false);
    }
    public static void setTranslationListLastUpdate(Context context, UpdateReference reference) {
        // A null reference leaves the stored value unchanged rather than clearing it.
        if (reference == null){
            return;
        }
        JSONObject json = reference.toJSON();
        // If toJSON returns null, an empty string is stored.
        getSharedPrefences(context).edit().putString(KEY_TRANSLATION_LIST_LAST_UPDATE, json != null ? json.toString(): "").apply();
    }
    public static UpdateReference getTranslationListLastUpdate(Context context) {
        UpdateReference res;
        try {
            String json = getSharedPrefences(context).getString(KEY_TRANSLATION_LIST_LAST_UPDATE, "");
            res = UpdateReference.fromJSON(json, UpdateReference.class);
        }
        catch (Exception e){
            // Any failure while reading or parsing gives null, so callers must handle null here.
            res = null;
        }
        return res;
    }

    /**
     * Returns the saved uuid string or a newly generated one if not found
     */
    public static synchronized String getDeviceUuid(Context context){
        // The method is synchronized on the class, so concurrent first calls cannot each save a
        // different id. Because apply() updates the in-memory copy at once, later calls read the
        // id saved here.
        String uuid = getSharedPrefences(context).getString(KEY_DEVICE_UUID, null);
        if( TextUtils.isEmpty(uuid)){
            uuid = UUID.randomUUID().toString();
            getSharedPrefences(context).edit().putString(KEY_DEVICE_UUID, uuid).apply();
        }
        return uuid;
    }


    // General settings
    public static GeneralSettings getGeneralSettings(Context context) {
        // Falls back to a fresh GeneralSettings when nothing is stored or parsing gives null.
        GeneralSettings res = GeneralSettings.fromJSON(getSharedPrefences(context).getString(Preferences.KEY_GENERAL_SETTINGS, ""), GeneralSettings.class);
        if (res == null){
            res = new GeneralSettings();
        }
        return res;
    }
    public static void setGeneralSettings(Context context, GeneralSettings generalSetting){
        if (generalSetting != null) {
            // Stamps the save time in milliseconds before serializing, so the stored JSON records
            // when it was written; a null argument writes nothing.
            generalSetting.lastUpdate = Calendar.getInstance().getTimeInMillis();
            JSONObject json = generalSetting.toJSON();
            getSharedPrefences(context).edit().putString(Preferences.KEY_GENERAL_SETTINGS, json != null ? json.toString(): "").apply();
        }
    }

    // Ringtone history
    public static ArrayList<Ringtone> getRingtonesHistory(Context context) {
        String list = getSharedPrefences(context).getString(KEY_RINGTONES_HISTORY,"");

        Type listType = new TypeToken<ArrayList<Ringtone>>() {}.getType();
        // Uses the same empty fallback as the installer map, but for a list.
        ArrayList<Ringtone> resultList = new Gson().fromJson(list, listType);
        if (resultList == null){
            resultList = new ArrayList<Ringtone>();
        }
        return resultList;
    }
    public static void setRingtonesHistory(Context context, ArrayList<Ringtone> list) {
        Type listType = new TypeToken<ArrayList<Ringtone>>() {}.getType();
        String json = "";
        if (list != null){
            try{
                json = new Gson().toJson(list, listType).toString();
            }
            catch (Exception e){
                // If serialization fails, an empty string is stored, which reads back as an empty
                // list.
                json = "";
            }
        }
        getSharedPrefences(context).edit().putString(KEY_RINGTONES_HISTORY, json).apply();
    }

    public static RingtonesVersion getRingtonesCurrentVersion(Context context){
        String currentVersionString = getSharedPrefences(context).getString(Preferences.KEY_RINGTONES_VERSION, "");
        // Unlike most readers here, this returns fromJSON's result as it is, with no default
        // substituted.
        RingtonesVersion version = BasicConvertibleObject.fromJSON(currentVersionString, RingtonesVersion.class);
        return version;
    }
    public static void setRingtonesCurrentVersion(Context context, RingtonesVersion currentVersion){
        // A null version is stored as an empty string.
        String versionJson =  currentVersion != null ? currentVersion.toJSON().toString() : "";
        getSharedPrefences(context).edit().putString(Preferences.KEY_RINGTONES_VERSION , versionJson).apply();
    }
}
