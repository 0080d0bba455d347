/*
 * Builds requests that fetch a camera's configuration sections and turns the returned JSON into
 * updates on the camera model and the shared general settings. A caller constructs the request,
 * calls one requestGet method to fill mPostBody with the section keys to ask for, then executes
 * it; getJSONBody passes that body to the base class. When the reply arrives, isValidResponse
 * checks it, and parseTheCameraData or parseTheCameraDataForSmartPush copy its fields into a
 * CameraFromSwanModel. parseTheInitialDataforHDCamera also writes into the SettingsModel held by
 * RuntimeStatusManager, and it can send a follow-up set-config request back to the camera.
 */
package com.renvotra.gold.volley;

import android.content.Intent;
import android.text.TextUtils;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.NetworkConfigModel;
import com.renvotra.gold.Models.SettingsModel;
import com.renvotra.gold.UtilsKt;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraRequestGetConfig extends BasicCameraRequest {

    /**
     * The path depends on whether isEncrypted accepts the session pair: encrypted sessions use
     * /app/config/get and all others use /app/config-unencrypted/get.
     */
    public CameraRequestGetConfig(String address, String port, String uId, String sessionKey, ResponseListener responseListener) {
        super(address, port
                , "/app/config" + (isEncrypted(uId, sessionKey) ? "" : "-unencrypted") + "/get"
                , uId, sessionKey, responseListener);
    }

    /**
     * A null model skips the encryption check and selects the unencrypted path, so the model's
     * getters are never called on null here.
     */
    public CameraRequestGetConfig(CameraFromSwanModel cameraFromSwanModel, ResponseListener responseListener) {
        super(cameraFromSwanModel, "/app/config" + (cameraFromSwanModel != null && isEncrypted(cameraFromSwanModel.getSessionID(), cameraFromSwanModel.getSessionKey()) ? "" : "-unencrypted") + "/get"
                , responseListener);
    }

    /**
     * A reply is valid only when the base response reports success, has headers, and the
     * Result-Code header reads as 0. Because -1 is the fallback passed to UtilsKt.getInt, the
     * reply must carry an explicit 0.
     */
    public static boolean isValidResponse(Response response) {
        return response != null && response.isSuccess() && response.headers != null && UtilsKt.getInt(response.getHeader("Result-Code"), -1) == 0;
    }

    /**
     * Each section key maps to an empty string, so this asks for the Installer, Rot, SmartPush,
     * GoogleDrive and System sections in one call. Every requestGet method replaces mPostBody
     * rather than adding to it, so only the last one called before execute takes effect. Returning
     * this lets the call chain straight into execute.
     */
    public CameraRequestGetConfig requestGetSystem() {
        try {
            JSONObject JSONObject = new JSONObject();
            JSONObject.put("Installer", "");
            JSONObject.put("Rot", "");
            JSONObject.put("SmartPush", "");
            JSONObject.put("GoogleDrive", "");
            JSONObject.put("System", "");
            mPostBody = JSONObject.toString();
        } catch (Exception e) {
        }
        return this;
    }

    public CameraRequestGetConfig requestGetGoogleDrive() {
        try {
            JSONObject JSONObject = new JSONObject();
            JSONObject.put("GoogleDrive", "");
            mPostBody = JSONObject.toString();
        } catch (Exception e) {
        }
        return this;
    }

    public CameraRequestGetConfig requestGetRot() {
        try {
            JSONObject JSONObject = new JSONObject();
            JSONObject.put("Rot", "");
            mPostBody = JSONObject.toString();
        } catch (Exception e) {
        }
        return this;
    }

    public CameraRequestGetConfig requestGetCms() {
        try {
            JSONObject JSONObject = new JSONObject();
            JSONObject.put("Cms", "");
            mPostBody = JSONObject.toString();
        } catch (Exception e) {
        }
        return this;
    }

    public CameraRequestGetConfig requestGetSmartPush() {
        try {
            JSONObject JSONObject = new JSONObject();
            JSONObject.put("SmartPush", "");
            mPostBody = JSONObject.toString();
        } catch (Exception e) {
        }
        return this;
    }

    public CameraRequestGetConfig requestGetAccounts() {
        try {
            JSONObject JSONObject = new JSONObject();
            JSONObject.put("Accounts", "");
            mPostBody = JSONObject.toString();
        } catch (Exception e) {
        }
        return this;
    }

    /**
     * Asks only for the VodPermission section, using the same replace-the-body rule as the other
     * builders.
     */
    public CameraRequestGetConfig requestVodPermissions() {
        try {
            JSONObject JSONObject = new JSONObject();
            JSONObject.put("VodPermission", "");
            mPostBody = JSONObject.toString();
        } catch (Exception e) {
        }
        return this;
    }

    /**
     * Fetches the Cms, Installer, System and Accounts sections together in a single request.
     */
    public CameraRequestGetConfig requestGetSyncData() {
        try {
            JSONObject JSONObject = new JSONObject();
            JSONObject.put("Cms", "");
            JSONObject.put("Installer", "");
            JSONObject.put("System", "");
            JSONObject.put("Accounts", "");
            mPostBody = JSONObject.toString();
        } catch (Exception e) {
        }
        return this;
    }

    @Override
    public JSONObject getJSONBody() {
        // Re-parses the string built by a requestGet method. An empty body, or one that does not
        // parse, falls through to the base class body.
        if (!TextUtils.isEmpty(mPostBody)) {
            try {
                return new JSONObject(mPostBody);
            } catch (Exception e) {
            }
        }
        return super.getJSONBody();
    }

    /**
     * settingsType chooses which section's Timestamp is stored; for example "Cms" reads
     * Cms.Timestamp into setCmstimestamp, and any other value stores no timestamp. The whole reply
     * then goes through parseTheInitialDataforHDCamera. If the text is not JSON, or the chosen
     * section has no Timestamp, the JSONException is swallowed and the model is returned without
     * that full parse.
     */
    public static CameraFromSwanModel parseTheCameraData(String cmsSettingsRecieved, CameraFromSwanModel cameraFromSwanModel, String settingsType) {
        try {
            JSONObject jsonArrayEvents = new JSONObject(cmsSettingsRecieved);

            switch (settingsType) {
                case "System":
                    cameraFromSwanModel.setSystemtimestamp(jsonArrayEvents.getJSONObject("System").getInt("Timestamp"));
                    break;
                case "Cms":
                    cameraFromSwanModel.setCmstimestamp(jsonArrayEvents.getJSONObject("Cms").getInt("Timestamp"));
                    break;
                case "Smtp":
                    cameraFromSwanModel.setSmtptimestamp(jsonArrayEvents.getJSONObject("Smtp").getInt("Timestamp"));
                    break;
                case "Installer":
                    cameraFromSwanModel.setInstallertimestamp(jsonArrayEvents.getJSONObject("Installer").getInt("Timestamp"));
                    break;
            }

            cameraFromSwanModel = parseTheInitialDataforHDCamera(jsonArrayEvents, cameraFromSwanModel);
        } catch (JSONException e) {
        }
        return cameraFromSwanModel;
    }

    /**
     * Copies each recognised section of a config reply into the camera model or a SettingsModel.
     * It starts from the settings RuntimeStatusManager holds, or a fresh object if none exist. The
     * settings are stored back at the end even when a JSONException stops the parse midway.
     * Sections read before the failure are kept, and later ones keep their old values.
     */
    public static CameraFromSwanModel parseTheInitialDataforHDCamera(JSONObject jsonArrayEvents, CameraFromSwanModel cameraFromSwanModel) {
        SettingsModel settingsModel = RuntimeStatusManager.getInstance().getGeneralSettings();
        if (settingsModel == null) {
            settingsModel = new SettingsModel();
        }
        try {
            // Module, Privacy, push notifications, Rot and SmartPush are read only inside this
            // block. A reply without System leaves them untouched even when those keys are
            // present.
            if (jsonArrayEvents.has("System")) {
                if (jsonArrayEvents.has("Module")) {
                    cameraFromSwanModel.setRomEnabled(jsonArrayEvents.getJSONObject("Module").getJSONObject("RecordOnMotion").getBoolean("Enabled"));
                    cameraFromSwanModel.setModuleName(jsonArrayEvents.getJSONObject("Module").getString("Name"));
                }
                if (jsonArrayEvents.getJSONObject("System").has("VideoOnDemandLed")) {
                    settingsModel.setVODLEDStatus(jsonArrayEvents.getJSONObject("System").getJSONObject("VideoOnDemandLed").getBoolean("Enabled"));
                }
                if (jsonArrayEvents.getJSONObject("System").has("Privacy")) {
                    cameraFromSwanModel.setPrivacyModeStatus(jsonArrayEvents.getJSONObject("System").getJSONObject("Privacy").getBoolean("Enabled"));
                }
                if (jsonArrayEvents.getJSONObject("System").has("ParadoxMyHome")) {
                    // The presence of the key alone turns polling on; its content is not read, and
                    // its absence never turns polling off.
                    settingsModel.setPMHpolling(true);
                }
                if (jsonArrayEvents.getJSONObject("System").has("Password")) {
                    RuntimeStatusManager.getInstance().setTempServerPasswordSiteRegistration(jsonArrayEvents.getJSONObject("System").getString("Password"));
                }
                // When the camera's push email differs from the fixed service address and the site
                // is not static-IP-only, the System section is written back with push
                // notifications pointed at that address and enabled.
                if (jsonArrayEvents.getJSONObject("System").has("PushNotifications") && (!jsonArrayEvents.getJSONObject("System").getJSONObject("PushNotifications").getString("Email").equals("push.service@example.com")) && !RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().isStaticIpOnlySite()) {
                    JSONObject json = new JSONObject();
                    JSONObject systemJson = new JSONObject();
                    // The rebuilt System copies Password, Privacy, Timestamp and the
                    // VideoOnDemandLed flag from the reply. If any of them is missing, the
                    // JSONException is caught here, no request is sent, and the remaining sections
                    // are still parsed.
                    try {
                        systemJson.put("PushNotifications", new JSONObject().put("Email", "push.service@example.com").put("Enabled", true))
                                .put("Password", jsonArrayEvents.getJSONObject("System").getString("Password"))
                                .put("Privacy", jsonArrayEvents.getJSONObject("System").getJSONObject("Privacy"))
                                .put("Timestamp", jsonArrayEvents.getJSONObject("System").getInt("Timestamp"))
                                .put("VideoOnDemandLed", new JSONObject().put("Enabled", jsonArrayEvents.getJSONObject("System").getJSONObject("VideoOnDemandLed").getBoolean("Enabled")));
                        json.put("System", systemJson);
                        // The request is sent with a null listener, so its outcome is not reported
                        // back to this parser.
                        new CameraRequestSetConfig(cameraFromSwanModel, null).requestSetNewData(json.toString()).execute(ApplicationController.getInstance());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonArrayEvents.has("Rot")) {
                    settingsModel.RotEnabled = jsonArrayEvents.getJSONObject("Rot").getBoolean("Enabled");
                    cameraFromSwanModel.setVideoNotificationEnabled(settingsModel.RotEnabled);
                    // The whole reply, not just the Rot section, is stored as the Rot settings
                    // string.
                    cameraFromSwanModel.setRotSettingsJsonObject(jsonArrayEvents.toString());
                }
                if (jsonArrayEvents.has("SmartPush")) {
                    settingsModel.SmartPushInterval = jsonArrayEvents.getJSONObject("SmartPush").getInt("Interval");
                    cameraFromSwanModel.setSmartPushTime(settingsModel.SmartPushInterval);
                    // An interval of 0 or less means disabled. For example, 0 disables SmartPush,
                    // while 30 enables it with a time of 30.
                    cameraFromSwanModel.setSmartPushEnabled(settingsModel.SmartPushInterval <= 0 ? false : true);
                }
                new Intent("generalSettingsRecievedBroadCast");
            }

            if (jsonArrayEvents.has("Installer")) {
                // Email, Name and Phone are all required here; a missing one throws and ends the
                // parse of every later section.
                settingsModel.setInstallerEmailAddress(jsonArrayEvents.getJSONObject("Installer").getString("Email"));
                settingsModel.setInstallerName(jsonArrayEvents.getJSONObject("Installer").getString("Name"));
                settingsModel.setInstallerPhoneNumber(jsonArrayEvents.getJSONObject("Installer").getString("Phone"));
                // save the settingsModel now
                RuntimeStatusManager.getInstance().setGeneralSettings(settingsModel);
            }

            if (jsonArrayEvents.has("Network")) {
                NetworkConfigModel networkConfigModel = new NetworkConfigModel();
                if (jsonArrayEvents.getJSONObject("Network").has("Wifi")) {
                    // Only the first Wifi entry is read. WebService.Port, DHCP.Enabled and
                    // UPnP.Enabled must exist in it, while DNS and IPv4 are optional.
                    networkConfigModel.setWifiPort(jsonArrayEvents.getJSONObject("Network").getJSONArray("Wifi").getJSONObject(0).getJSONObject("WebService").getInt("Port"));
                    networkConfigModel.setWifiDHCP(jsonArrayEvents.getJSONObject("Network").getJSONArray("Wifi").getJSONObject(0).getJSONObject("DHCP").getBoolean("Enabled"));
                    networkConfigModel.setWifiUPnp(jsonArrayEvents.getJSONObject("Network").getJSONArray("Wifi").getJSONObject(0).getJSONObject("UPnP").getBoolean("Enabled"));
                    if (jsonArrayEvents.getJSONObject("Network").getJSONArray("Wifi").getJSONObject(0).has("DNS")) {
                        networkConfigModel.setDns(jsonArrayEvents.getJSONObject("Network").getJSONArray("Wifi").getJSONObject(0).getJSONObject("DNS"));
                    }
                    if (jsonArrayEvents.getJSONObject("Network").getJSONArray("Wifi").getJSONObject(0).has("IPv4")) {
                        networkConfigModel.setIpv4(jsonArrayEvents.getJSONObject("Network").getJSONArray("Wifi").getJSONObject(0).getJSONObject("IPv4"));
                    }
                }

                if (jsonArrayEvents.getJSONObject("Network").has("Wired")) {
                    networkConfigModel.setWiredData(jsonArrayEvents.getJSONObject("Network").getJSONObject("Wired"));
                }

                // A new NetworkConfigModel replaces the camera's previous one, so the Wifi values
                // are empty when the reply carries only Wired.
                cameraFromSwanModel.setNetworkConfigModel(networkConfigModel);
                new Intent("networkSettingsRecievedBroadCast");
            }
            if (jsonArrayEvents.has("Cms")) {
                // Email is read before any has check, so a Cms section without Email throws before
                // Phone, Name or the alarm flags are read.
                settingsModel.setCMSEmailAddress(jsonArrayEvents.getJSONObject("Cms").getString("Email"));
                if (jsonArrayEvents.getJSONObject("Cms").has("Phone")) {
                    settingsModel.setCMSPhoneNumber(jsonArrayEvents.getJSONObject("Cms").getString("Phone"));

                }
                if (jsonArrayEvents.getJSONObject("Cms").has("Email")) {
                    settingsModel.setCMSEmailAddress(jsonArrayEvents.getJSONObject("Cms").getString("Email"));

                }

                if (jsonArrayEvents.getJSONObject("Cms").has("Name")) {
                    settingsModel.setCMSName(jsonArrayEvents.getJSONObject("Cms").getString("Name"));

                }
                if (jsonArrayEvents.getJSONObject("Cms").has("ReceiveEmailOnAlarm")) {
                    settingsModel.setEmailAlarmsToCMS(jsonArrayEvents.getJSONObject("Cms").getBoolean("ReceiveEmailOnAlarm"));
                }
                if (jsonArrayEvents.getJSONObject("Cms").has("VideoOnDemandAfterAlarm")) {
                    settingsModel.setCMSCanVODAfterAlarm(jsonArrayEvents.getJSONObject("Cms").getBoolean("VideoOnDemandAfterAlarm"));
                }
                new Intent("cmsSettingsRecievedBroadCast");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after the catch, so any partial results from the parse are still written back
        // to the shared settings.
        RuntimeStatusManager.getInstance().setGeneralSettings(settingsModel);
        return cameraFromSwanModel;
    }

    /**
     * Accepts two reply shapes: a nested VideoNotification object, and top-level Rot and SmartPush
     * sections. It does nothing when the camera, the response or its data is missing.
     */
    public static void parseTheCameraDataForSmartPush(CameraFromSwanModel cameraObj, Response response) {
        if (cameraObj != null && response != null && !TextUtils.isEmpty(response.data)) {
            try {
                JSONObject json = new JSONObject(response.data);
                if (json.has("VideoNotification")) {
                    // This block has its own catch, so a missing Disarm or SmartPush key inside
                    // VideoNotification still lets the Rot and SmartPush checks below run. Fields
                    // set before the failing key keep their new values.
                    try {
                        cameraObj.setVideoNotificationEnabled(json.getJSONObject("VideoNotification").getBoolean("Enabled"));
                        cameraObj.setDisarmEnabled(json.getJSONObject("VideoNotification").getJSONObject("Disarm").getBoolean("Enabled"));
                        cameraObj.setSmartPushEnabled(json.getJSONObject("VideoNotification").getJSONObject("SmartPush").getBoolean("Enabled"));
                        cameraObj.setSmartPushTime(json.getJSONObject("VideoNotification").getJSONObject("SmartPush").getInt("Interval"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Rot and SmartPush are checked after VideoNotification, so when both shapes are
                // present their values overwrite the earlier ones.
                if (json.has("Rot")) {
                    cameraObj.setVideoNotificationEnabled(json.getJSONObject("Rot").getBoolean("Enabled"));
                }

                if (json.has("SmartPush")) {
                    cameraObj.setSmartPushTime(json.getJSONObject("SmartPush").getInt("Interval"));
                    // SmartPush is enabled only when the interval is above zero, the same rule the
                    // config parse applies to the SmartPush section.
                    cameraObj.setSmartPushEnabled(json.getJSONObject("SmartPush").getInt("Interval") > 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
