/*
 * Collects the modules to upgrade into one POST to the upgrade_queue endpoint. Callers chain add
 * once per device. Each call stores a QueuedModule in a map keyed by lower-cased device type and
 * re-serializes the whole map with Gson into mPostBody, so the body reflects every add so far. A
 * later add for the same key replaces the earlier entry.
 */
package com.renvotra.gold.volley;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.ModuleVersion;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.lang.reflect.Type;
import java.util.HashMap;

import javax.annotation.Nullable;

public class SwanUpgradeQueue extends BasicRequest
{


    /**
     * Gson writes each field under its annotated key; the one password is stored twice, so
     * "password" and "module_password" carry the same value.
     */
    public static class QueuedModule extends BasicConvertibleObject
    {
        @SerializedName("serial")
        @Nullable
        public String cmSerial;

        @SerializedName("password")
        @Nullable
        public String cmPassword;

        @SerializedName("module_password")
        @Nullable
        public String cmPassword2;

        @SerializedName("mac")
        @Nullable
        public String cmMac;

        @SerializedName("upgraded_sn")
        @Nullable
        public String upgradedSerial;

        @SerializedName("ip")
        @Nullable
        public String ip;

        /**
         * Boxed so it can be null, but the constructor always sets it from an int.
         */
        @SerializedName("port")
        @Nullable
        public Integer port;

        @SerializedName("version")
        @Nullable
        public ModuleVersion version;

        public QueuedModule(String serial, String password, String mac, String upgraded_serial, String ip, int port, ModuleVersion version)
        {
            this.cmSerial = serial;
            this.cmPassword = password;
            this.cmPassword2 = password;
            this.cmMac = mac;
            this.upgradedSerial = upgraded_serial;
            this.ip = ip;
            this.port = port;
            this.version = version;
        }
    }


    HashMap<String, QueuedModule> mModuleList = new HashMap<>();



    /**
     * replaceFirst removes "/versions" only when the IP150 URL ends with it; any other URL keeps
     * its full path before "/v1/upgrade_queue" is appended.
     */
    public SwanUpgradeQueue(ResponseListener responseListener)
    {
        // The upgrade host is the one SwanInfo names for the module versions.
        super(Method.POST, SwanInfo.getJsonStringUrlIp150().replaceFirst("/versions$", "") + "/v1/upgrade_queue", null, responseListener);
    }

    public SwanUpgradeQueue add(SitesFromDbModel sitesFromDbModel, String deviceType, String serial, String password, String mac, String contactIdPanelSerial, String ipAddress, int port, ModuleVersion version)
    {
        // An empty or null device type queues nothing and leaves the body unchanged.
        if (!TextUtils.isEmpty(deviceType)) {
            QueuedModule queuedModule = new QueuedModule(serial, password, mac, contactIdPanelSerial, ipAddress, port, version);
            // Every device type containing "pcs" is queued under the single key "pcs".
            String realDeviceType = (deviceType.toLowerCase().contains("pcs")) ? "pcs" : deviceType;
            // Because of lower-casing, adding "Ip150" and then "IP150" keeps only the second
            // module under "ip150".
            mModuleList.put(realDeviceType.toLowerCase(), queuedModule);
            // Create the JSON.
            Type moduleListType = new TypeToken<HashMap<String, QueuedModule>>(){}.getType();
            mPostBody = new Gson().toJson(mModuleList, moduleListType);
        }
        return this;
    }
}
