/*
 * Keeps push-notification state in its own SharedPreferences file, named after SitesListActivity,
 * through static accessors on a lazily created single instance. It holds the push token, an
 * instance id, the app version last recorded, whether the token was sent, and per-push-type sound
 * permissions. The permissions form one Gson-serialized map keyed by the push type as a decimal
 * string. Each single-entry change reads, edits and rewrites the whole map.
 */
package com.renvotra.gold;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Models.PushSoundPermission;

import java.lang.reflect.Type;
import java.util.HashMap;

public class PushPreferences {

    /**
     * The file name is the activity's simple class name, so renaming that class would point these
     * settings at a new, empty file.
     */
    public static final String GROUP_NAME = SitesListActivity.class.getSimpleName();
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_PUSH_TOKEN = "push_token";
    public static final String PROPERTY_INSTANCE_ID = "instance_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_TOKEN_SENT = "token_sent";
    public static final String PROPERTY_SOUND_PERMISSIONS = "sound_permissions";

    private static PushPreferences instance;
    private SharedPreferences mSharedPreferences;

    public PushPreferences(Context context){
        this.mSharedPreferences = context.getSharedPreferences(GROUP_NAME, Context.MODE_PRIVATE);
    }
    public static PushPreferences getInstance(Context context){
        if (instance == null){
            instance = new PushPreferences(context);
        }
        return instance;
    }
    public static SharedPreferences getSharedPreferences(Context context){
        return getInstance(context).mSharedPreferences;
    }

    public static String getPushToken(Context context) {
        // Prefers a token under the registration_id key and falls back to push_token only when
        // that value is empty.
        String pushToken = getSharedPreferences(context).getString(PROPERTY_REG_ID, "");
        if (TextUtils.isEmpty(pushToken)){
            pushToken = getSharedPreferences(context).getString(PROPERTY_PUSH_TOKEN, "");
        }
        return pushToken;
    }
    public static void setPushToken(Context context, String pushToken) {
        // Blanks registration_id first so that getPushToken returns the token written on the next
        // line.
        getSharedPreferences(context).edit().putString(PROPERTY_REG_ID, "").apply();
        getSharedPreferences(context).edit().putString(PROPERTY_PUSH_TOKEN, pushToken).apply();
    }
    public static String getInstanceId(Context context) {
        return getSharedPreferences(context).getString(PROPERTY_INSTANCE_ID, "");
    }
    public static void setInstanceId(Context context, String instanceId) {
        getSharedPreferences(context).edit().putString(PROPERTY_INSTANCE_ID, instanceId).apply();
    }
    public static String getAppVersion(Context context) {
        return getSharedPreferences(context).getString(PROPERTY_APP_VERSION, "");
    }
    public static void setAppVersion(Context context, String appVersion) {
        getSharedPreferences(context).edit().putString(PROPERTY_APP_VERSION, appVersion).apply();
    }
    public static void setCurrentAppVersion(Context context) {
        // Stores the current version code as a string; for example, 42 becomes "42".
        setAppVersion(context, String.valueOf(getAppVersionCode(context)));
    }
    public static boolean getTokenSent(Context context) {
        return getSharedPreferences(context).getBoolean(PROPERTY_TOKEN_SENT, false);
    }
    public static void setTokenSent(Context context,  boolean isSent) {
        getSharedPreferences(context).edit().putBoolean(PROPERTY_TOKEN_SENT, isSent).apply();
    }
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrows the checked exception as an unchecked one, so a missing package ends the
            // caller's call with an exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    // Push sound permissions
    public static HashMap<String,PushSoundPermission> getSoundPermissionList(Context context) {
        String list = getSharedPreferences(context).getString(PROPERTY_SOUND_PERMISSIONS,"");

        Type listType = new TypeToken<HashMap<String,PushSoundPermission>>() {}.getType();
        // Empty stored text gives null from Gson, which is replaced by an empty map.
        HashMap<String,PushSoundPermission> resultList = new Gson().fromJson(list, listType);
        if (resultList == null){
            resultList = new HashMap<String,PushSoundPermission>();
        }

        return resultList;
    }
    public static void setSoundPermissionList(Context context, HashMap<String,PushSoundPermission> list) {
        String result = "";
        if (list != null){
            Type listType = new TypeToken<HashMap<String,PushSoundPermission>>() {}.getType();
            result = new Gson().toJson(list, listType);
        }
        getSharedPreferences(context).edit().putString(PROPERTY_SOUND_PERMISSIONS,result).apply();
    }

    public static PushSoundPermission getPushSoundPermission(Context context, int pushType){
        HashMap<String,PushSoundPermission> list = getSoundPermissionList(context);
        // Keys are the push type as a decimal string, so 3 becomes "3"; returns null when that
        // type has no entry.
        PushSoundPermission pushSoundPermission = list.get(String.valueOf(pushType));
        return pushSoundPermission;
    }
    public static void setPushSoundPermission(Context context, PushSoundPermission soundPermission){
        if (soundPermission != null){
            HashMap<String,PushSoundPermission> list = getSoundPermissionList(context);
            // Replaces any earlier entry for the same type, then rewrites the whole map; a null
            // argument writes nothing.
            list.put(String.valueOf(soundPermission.pushType), soundPermission);
            setSoundPermissionList(context, list);
        }
    }
    public static void deletePushSoundPermission(Context context, int pushType){
        HashMap<String,PushSoundPermission> list = getSoundPermissionList(context);
        // The map is rewritten even if that type had no entry.
        list.remove(String.valueOf(pushType));
        setSoundPermissionList(context, list);
    }
}
