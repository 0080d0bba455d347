/*
 * Builds the bodies of configuration writes to a camera on top of BasicCameraRequest. The
 * constructors pick the encrypted or unencrypted config path. A caller then calls one request...
 * method, which serializes the sections to write into mPostBody and returns this for chaining, and
 * sends the request; isValidResponse then judges the reply. Each method replaces the whole body,
 * so only the last one called before sending is written. A method whose JSON building throws
 * leaves the previous body in place.
 */
package com.renvotra.gold.volley;

import android.text.TextUtils;

import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.RotSetSettingModel;
import com.renvotra.gold.Models.RotZoneModel;
import com.renvotra.gold.Models.SettingsModel;
import com.renvotra.gold.Models.SingleCamera;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.UtilsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes sections of a camera's configuration. Each request... method replaces mPostBody with the
 * sections to write, the twin of CameraRequestGetConfig.
 */
public class CameraRequestSetConfig extends BasicCameraRequest {

    /**
     * The path is /app/config/set when isEncrypted holds for the session id and key, and
     * /app/config-unencrypted/set otherwise.
     */
    public CameraRequestSetConfig(String address, String port, String uId, String sessionKey, ResponseListener responseListener) {
        super(address, port
                , "/app/config" + (isEncrypted(uId, sessionKey) ? "" : "-unencrypted") + "/set"
                , uId, sessionKey, responseListener);
    }

    public CameraRequestSetConfig(CameraFromSwanModel cameraFromSwanModel, ResponseListener responseListener) {
        // A null camera gets the unencrypted path.
        super(cameraFromSwanModel, "/app/config" + (cameraFromSwanModel != null && isEncrypted(cameraFromSwanModel.getSessionID(), cameraFromSwanModel.getSessionKey()) ? "" : "-unencrypted") + "/set"
                , responseListener);
    }

    public static boolean isValidResponse(Response response) {
        // Needs both a success status and a Result-Code header equal to 0. A missing header
        // reaches getInt as null, with -1 passed as the default.
        return response != null && response.isSuccess() && response.headers != null && UtilsKt.getInt(response.getHeader("Result-Code"), -1) == 0;
    }

    /**
     * Whether the camera's account list holds an account with this user id.
     */
    public static boolean userExist(JSONArray userList, String userID) {
        // A null list or a null id returns false. Entries that are not objects are skipped through
        // optJSONObject.
        if (userList != null && userID != null) {
            for (int i = 0; i < userList.length(); i++) {
                JSONObject user = userList.optJSONObject(i);
                if (user != null && userID.equals(user.optString("UserId", null))) {
                    return true;
                }
            }
        }
        return false;
    }

    public CameraRequestSetConfig requestSetNewData(String jsonString) {
        // A null argument leaves the current body unchanged rather than clearing it.
        if (jsonString != null) {
            mPostBody = jsonString;
        }
        return this;
    }

    public CameraRequestSetConfig requestSetCms(JSONObject cms) {
        return requestSetNewData(cms != null ? cms.toString() : null);
    }

    public CameraRequestSetConfig requestSetUser78(JSONObject accounts) {
        return requestSetNewData(accounts != null ? accounts.toString() : null);
    }

    /**
     * Privacy mode: while enabled the camera blocks its users' video.
     */
    public CameraRequestSetConfig requestBlockUsers(SitesFromDbModel site, CameraFromSwanModel camera, SettingsModel generalSettings, boolean privacyMode) {
        try {
            JSONObject system = new JSONObject();
            // The body looks like {"System":{"Privacy":{"Enabled":true},"Timestamp":...}}, and the
            // timestamp is added only when a camera is given.
            system.put("Privacy", new JSONObject().put("Enabled", privacyMode));
            if (camera != null) {
                system.put("Timestamp", camera.getSystemtimestamp());
            }
            mPostBody = new JSONObject().put("System", system).toString();
        } catch (Exception e) {
        }
        return this;
    }

    /**
     * Video notifications, module name and smart push of the camera, with the zones that trigger
     * recording when given.
     */
    public CameraRequestSetConfig requestSetRot(SingleCamera camera, JSONArray rotZones) {
        try {
            // The camera's own JSON is sent whole. Given zones go into its Rot object; if that
            // object is missing, getJSONObject throws and the body stays as it was.
            JSONObject json = camera.toJSON();
            if (rotZones != null) {
                json.getJSONObject("Rot").put("Zones", rotZones);
            }
            mPostBody = json.toString();
        } catch (Exception e) {
        }
        return this;
    }

    public CameraRequestSetConfig requestSetRot(RotSetSettingModel rotSettings) {
        try {
            JSONArray zones = new JSONArray();
            if (rotSettings.getRotZoneModelArrayList() != null) {
                for (RotZoneModel zone : rotSettings.getRotZoneModelArrayList()) {
                    // The flags are ints and only 1 means enabled. A zone with number 3, ARM 1 and
                    // DISARM 0 becomes {"Id":3,"Arm":{"Enabled":true},"Disarm":{"Enabled":false}}.
                    zones.put(new JSONObject()
                            .put("Id", zone.getZoneNumber())
                            .put("Arm", new JSONObject().put("Enabled", zone.getARM() == 1))
                            .put("Disarm", new JSONObject().put("Enabled", zone.getDISARM() == 1)));
                }
            }
            // A null zone list still sends an empty Zones array.
            JSONObject rot = new JSONObject()
                    .put("Enabled", rotSettings.getROT_Enabled() == 1)
                    .put("ReceiveEmailOnTrigger", new JSONObject().put("Enabled", rotSettings.getROT_Email() == 1))
                    .put("Zones", zones);
            mPostBody = new JSONObject().put("Rot", rot).toString();
        } catch (Exception e) {
        }
        return this;
    }

    /**
     * Record on motion, kept in the camera's Module section with its name.
     */
    public CameraRequestSetConfig requestSetRom(CameraFromSwanModel camera) {
        try {
            // Falls back to the zone name when the module has no name.
            JSONObject module = new JSONObject()
                    .put("Name", camera.getModuleName() != null ? camera.getModuleName() : camera.getZoneName())
                    .put("RecordOnMotion", new JSONObject().put("Enabled", camera.isRomEnabled()));
            mPostBody = new JSONObject().put("Module", module).toString();
        } catch (Exception e) {
        }
        return this;
    }

    public CameraRequestSetConfig requestEnableGoogleDrive(String authCode) {
        try {
            JSONObject drive = new JSONObject().put("Enabled", true);
            // AuthCode is sent only when it is non-empty.
            if (!TextUtils.isEmpty(authCode)) {
                drive.put("AuthCode", authCode);
            }
            mPostBody = new JSONObject().put("GoogleDrive", drive).toString();
        } catch (Exception e) {
        }
        return this;
    }

    public CameraRequestSetConfig requestDisableGoogleDrive() {
        try {
            // Disabling sends only the flag, with no AuthCode.
            mPostBody = new JSONObject().put("GoogleDrive", new JSONObject().put("Enabled", false)).toString();
        } catch (Exception e) {
        }
        return this;
    }
}
