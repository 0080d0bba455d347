/*
 * Holds one alarm site's stored record, parsed from a JSON blob kept in SiteSwanData, and derives
 * from that blob the site's cameras, tags, paid flag and relay server URIs. extractCameras reads
 * the blob's module list and turns camera modules into CameraFromSwanModel objects. On the way it
 * merges entries that share a camera serial through joinWifiAndEthernetInterfaces.
 * getCameraFromSwanModelArrayList builds the camera list once, on first use, and getSiteType,
 * hasEnabledAreaInCamera and updatePanelSerialFromCameraList then read that cached list. Tags are
 * copied out of the blob into the tags field; clearMigrationTags edits both the field and the blob
 * so they stay in step.
 */
package com.renvotra.gold.Models;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Adapters.TroubleRecyclerViewAdapter;
import com.renvotra.gold.UtilsKt;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SitesFromDbModel extends BasicConvertibleObject {
    /**
     * Migration tag values. isInMigration counts the started, upgrading, success and failed tags,
     * but not MIGRATION_STATUS_FINISHED.
     */
    public static final String MIGRATION_STATUS_FINISHED = "migration_done";
    public static final String MIGRATION_STATUS_STARTED = "migration_started";
    public static final String MIGRATION_STATUS_UPGRADE_FAILED = "upgrade_fail";
    public static final String MIGRATION_STATUS_UPGRADE_SUCCESS = "upgrade_completed";
    public static final String MIGRATION_STATUS_UPGRADING_MODULE = "upgrade_in_progress";
    /**
     * Results of getSiteType, picked from whether the site has cameras, IP modules or static IP
     * data.
     */
    public static final String SITE_TYPE_CAMERA_ONLY = "camera_only";
    public static final String SITE_TYPE_DUAL = "dual_mode";
    public static final String SITE_TYPE_IP_ONLY = "ip_only";
    public static final String SITE_TYPE_STATIC = "static";
    public static final String SWAN_DEFAULT_SERVER_PASSWORD = "YOUR_SWAN_SERVER_PASSWORD";

    private int areaId;
    private String panelSerialNo;
    private String panelVersion;
    private ArrayList<CameraFromSwanModel> cameraFromSwanModelArrayList;
    private boolean jsonParsed;
    private int numberOfCamerasForSiteList;
    private String userName;
    public MigrationResponse.Details migrationDetails;
    private boolean installerMode;
    /**
     * Marked transient, so Java serialization and any serializer that honours the modifier leave
     * it out of the stored form.
     */
    public transient boolean isRefreshingAreas = false;
    private String modulesInUpgradeJsonArray;

    public String getModulesToRegister() {
        return modulesToRegister;
    }

    public void setModulesToRegister(String pModulesToRegister) {
        modulesToRegister = pModulesToRegister;
    }

    public String modulesToRegister;

    public String emailActivationToken;
    public long emailActivationTokenTimestamp;


    private long id;
    private String SiteLabel;
    private String SiteUserId;
    private String SiteServerPassword;
    private String SiteEmailId = "";
    private String SiteSwanData;
    private IPModuleModel activeIPModule;
    private IPModuleModel ipModule;
    private IPModuleModel pcs;
    private String storedPGMs = "";
    private ArrayList<PgmFromCameraModel> arrayOfPgmFromCameraModel;
    private ArrayList<TroubleRecyclerViewAdapter.TroubleToDisplay> troublesToDisplay = new ArrayList<>();
    /**
     * Both push settings objects start non-null, and their setters ignore null, so their getters
     * never return null.
     */
    private PushUsersResponse.PushSettings userPushSettings = new PushUsersResponse.PushSettings();
    private PushUsersResponse.PushSettings masterPushSettings = new PushUsersResponse.PushSettings();
    private String jsonArrayOfCameras;
    private String userCode = "";

    private boolean armOnlyPermission;
    private boolean stayPermission;
    private String installerName;
    private String installerPhone;
    private String installerEmail;
    private int daysLeft;

    private int pushEnabled;
    private String turnUri;

    public int siteIndex;


    public int getSiteIndex() {
        return siteIndex;
    }

    public void setSiteIndex(int pSiteIndex) {
        siteIndex = pSiteIndex;
    }

    /**
     * Returns the numeric id in decimal form, so id 42 gives "42".
     */
    public String getAreaListIdentifier() {
        return String.valueOf(id);
    }


    /**
     * Reads the camera field directly, not the lazy getter, so cameras that have not yet been
     * extracted count as none. A site with cameras is dual mode if it has either an ipModule or a
     * pcs module. A site with no cameras is static only when isStaticIpOnlySite holds, and IP only
     * otherwise.
     */
    public String getSiteType() {
        if (cameraFromSwanModelArrayList != null && cameraFromSwanModelArrayList.size() > 0) {
            if (ipModule == null && pcs == null)
                return SitesFromDbModel.SITE_TYPE_CAMERA_ONLY;
            else
                return SitesFromDbModel.SITE_TYPE_DUAL;
        }
        if (isStaticIpOnlySite())
            return SitesFromDbModel.SITE_TYPE_STATIC;

        return SitesFromDbModel.SITE_TYPE_IP_ONLY;
    }

    /**
     * True if at least one cached camera reports the area as enabled. Returns false when the
     * camera list has not been built yet.
     */
    public boolean hasEnabledAreaInCamera(int pAreaId) {
        if (cameraFromSwanModelArrayList != null) {
            for (CameraFromSwanModel cam : cameraFromSwanModelArrayList) {
                if (cam.hasEnabledArea(pAreaId))
                    return true;
            }
        }
        return false;
    }

    StaticIpData staticIpData;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSiteLabel() {
        return SiteLabel;
    }

    public void setSiteLabel(String siteLabel) {
        SiteLabel = siteLabel;
    }

    public String getSiteUserId() {
        return SiteUserId;
    }

    public void setSiteUserId(String siteUserId) {
        SiteUserId = siteUserId;
    }

    public String getSiteServerPassword() {
        return SiteServerPassword;
    }

    public void setSiteServerPassword(String siteServerPassword) {
        SiteServerPassword = siteServerPassword;
    }

    public String getSiteEmailId() {
        return SiteEmailId;
    }

    public void setSiteEmailId(String siteEmailId) {
        SiteEmailId = siteEmailId;
    }

    public boolean isJsonParsed() {
        return jsonParsed;
    }

    public void setJsonParsed(boolean jsonParsed) {
        this.jsonParsed = jsonParsed;
    }

    public int getPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(int pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public String getSiteSwanData() {
        return SiteSwanData;
    }

    public void setSiteSwanData(String siteSwanData) {
        SiteSwanData = siteSwanData;
    }

    @Override
    public String toString() {
        return SiteLabel;
    }

    /**
     * Builds the list from SiteSwanData the first time it is asked for. extractCameras never
     * returns null, so an empty result is cached as well, and later changes to SiteSwanData have
     * no effect until the setter replaces the list.
     */
    public ArrayList<CameraFromSwanModel> getCameraFromSwanModelArrayList() {
        if (cameraFromSwanModelArrayList == null) {
            cameraFromSwanModelArrayList = extractCameras(getSiteSwanData());
        }
        return cameraFromSwanModelArrayList;
    }

    public void setCameraFromSwanModelArrayList(ArrayList<CameraFromSwanModel> cameraFromSwanModelArrayList) {
        this.cameraFromSwanModelArrayList = cameraFromSwanModelArrayList;
    }

    public IPModuleModel getIpModule() {
        return ipModule;
    }

    public void setIpModule(IPModuleModel ipModule) {
        this.ipModule = ipModule;
    }

    public IPModuleModel getActiveIPModule() {
        return activeIPModule;
    }

    public void setActiveIPModule(IPModuleModel pActiveIPModule) {
        activeIPModule = pActiveIPModule;
    }

    public IPModuleModel getPcs() {
        return pcs;
    }

    public void setPcs(IPModuleModel pcs) {
        this.pcs = pcs;
    }

    public String getJsonArrayOfCameras() {
        return jsonArrayOfCameras;
    }

    public void setJsonArrayOfCameras(String jsonArrayOfCameras) {
        this.jsonArrayOfCameras = jsonArrayOfCameras;
    }

    public int getNumberOfCamerasForSiteList() {
        return numberOfCamerasForSiteList;
    }

    public void setNumberOfCamerasForSiteList(int numberOfCamerasForSiteList) {
        this.numberOfCamerasForSiteList = numberOfCamerasForSiteList;
    }

    public String getPanelVersion() {
        return panelVersion;
    }

    public void setPanelVersion(String panelVersion) {
        this.panelVersion = panelVersion;
    }

    public String getPanelSerialNo() {
        return panelSerialNo;
    }

    public void setPanelSerialNo(String panelSerialNo) {
        this.panelSerialNo = panelSerialNo;
    }

    private String staticIp;

    public String getStaticIp() {
        return staticIp;
    }

    /**
     * Does not store the argument as is. It parses it into StaticIpData, and setStaticIpData then
     * writes that object back out as JSON, so staticIp always holds the re-serialized form.
     */
    public void setStaticIp(String staticIp) {
        setStaticIpData(StaticIpData.fromJSON(staticIp, StaticIpData.class));
    }

    public void setStaticIpData(StaticIpData pStaticIpData) {
        staticIpData = pStaticIpData;
        // Keeps the string form in step with the object; a null object leaves an empty string
        // rather than null.
        staticIp = pStaticIpData != null ? pStaticIpData.toJSON().toString() : "";
    }

    public StaticIpData getStaticIpData() {
        return staticIpData;
    }


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public ArrayList<PgmFromCameraModel> getArrayOfPgmFromCameraModel() {
        return arrayOfPgmFromCameraModel;
    }

    public void setArrayOfPgmFromCameraModel(ArrayList<PgmFromCameraModel> arrayOfPgmFromCameraModel) {
        this.arrayOfPgmFromCameraModel = arrayOfPgmFromCameraModel;
    }

    public boolean isArmOnlyPermission() {
        return armOnlyPermission;
    }

    public void setArmOnlyPermission(boolean armOnlyPermission) {
        this.armOnlyPermission = armOnlyPermission;
    }

    public boolean isStayPermission() {
        return stayPermission;
    }

    public void setStayPermission(boolean stayPermission) {
        this.stayPermission = stayPermission;
    }

    public String getInstallerName() {
        return installerName;
    }

    public void setInstallerName(String installerName) {
        this.installerName = installerName;
    }

    public String getInstallerPhone() {
        return installerPhone;
    }

    public void setInstallerPhone(String installerPhone) {
        this.installerPhone = installerPhone;
    }

    public String getInstallerEmail() {
        return installerEmail;
    }

    public void setInstallerEmail(String installerEmail) {
        this.installerEmail = installerEmail;
    }

    public String getStoredPGMs() {
        return storedPGMs;
    }

    public void setStoredPGMs(String storedPGMs) {
        this.storedPGMs = storedPGMs;
    }

    public ArrayList<TroubleRecyclerViewAdapter.TroubleToDisplay> getTroublesToDisplay() {
        return troublesToDisplay;
    }

    public void setTroublesToDisplay(ArrayList<TroubleRecyclerViewAdapter.TroubleToDisplay> troublesToDisplay) {
        this.troublesToDisplay = troublesToDisplay;
    }

    /**
     * Decodes the JSON integer list in storedPGMs, so "[3,5]" gives [3, 5]. A null string, a Gson
     * result of null or any parse exception all give an empty list, so callers never receive null.
     */
    public ArrayList<Integer> getStoredPgmList() {
        ArrayList<Integer> result = new ArrayList<>();
        if (storedPGMs != null) {
            try {
                result = new Gson().fromJson(storedPGMs,
                        new TypeToken<ArrayList<Integer>>() {
                        }.getType());
                if (result == null)
                    result = new ArrayList<>();
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    /**
     * A null list stores an empty string, which getStoredPgmList reads back as an empty list; any
     * other list is stored as Gson JSON.
     */
    public void setStoredPgmList(List<Integer> storedPGMs) {
        this.storedPGMs = "";
        if (storedPGMs != null)
            this.storedPGMs = new Gson().toJson(storedPGMs);
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    private String pmhUri;

    /**
     * Parses SiteSwanData again on every call and puts the https scheme in front of the "pmhuri"
     * value. A null blob is replaced by an empty string, which fails to parse and yields null, as
     * does a missing key.
     */
    public String getPmhUri() {
        try {
            JSONObject pmhSwanJSON = new JSONObject(getSiteSwanData() != null ? getSiteSwanData() : "");
            if (pmhSwanJSON.has("pmhuri"))
                pmhUri = "https://" + pmhSwanJSON.getString("pmhuri");
            else
                pmhUri = null;
        } catch (JSONException ignore) {
            pmhUri = null;
        }
        return pmhUri;
    }

    /**
     * Same lookup as getPmhUri but for the "turnuri" key, except that a parse failure also prints
     * its stack trace before returning null.
     */
    public String getTurnUri() {
        try {
            JSONObject pmhSwanJSON = new JSONObject(getSiteSwanData() != null ? getSiteSwanData() : "");
            if (pmhSwanJSON.has("turnuri"))
                turnUri = "https://" + pmhSwanJSON.getString("turnuri");
            else
                turnUri = null;
        } catch (JSONException e) {
            e.printStackTrace();
            turnUri = null;
        }
        return turnUri;
    }

    public String getModulesInUpgradeJsonArray() {
        return modulesInUpgradeJsonArray;
    }

    public void setModulesInUpgradeJsonArray(String modulesInUpgradeJsonArray) {
        this.modulesInUpgradeJsonArray = modulesInUpgradeJsonArray;
    }

    public PushUsersResponse.PushSettings getUserPushSettings() {
        return userPushSettings;
    }

    public void setUserPushSettings(PushUsersResponse.PushSettings pUserPushSettings) {
        if (pUserPushSettings != null)
            userPushSettings = pUserPushSettings;
    }

    public PushUsersResponse.PushSettings getMasterPushSettings() {
        return masterPushSettings;
    }

    public void setMasterPushSettings(PushUsersResponse.PushSettings pMasterPushSettings) {
        if (pMasterPushSettings != null)
            masterPushSettings = pMasterPushSettings;
    }

    public boolean isInstallerMode() {
        return installerMode;
    }

    public void setInstallerMode(boolean installerMode) {
        this.installerMode = installerMode;
    }

    /**
     * Prefers ipModule and falls back to pcs, so the result is null only when neither is set.
     */
    public IPModuleModel getIPModuleModel() {
        IPModuleModel ipModuleModel = getIpModule();
        if (ipModuleModel == null)
            ipModuleModel = getPcs();

        return ipModuleModel;
    }

    /**
     * Matches the serial ignoring case and checks ipModule before pcs, so if both modules carry
     * the serial, ipModule wins. Returns null when neither matches.
     */
    public IPModuleModel getIPModuleModel(String pModuleSerialNo) {
        IPModuleModel result;
        result = getIpModule();
        if (result != null && result.serial.equalsIgnoreCase(pModuleSerialNo)) {
            return result;
        }
        result = getPcs();
        if (result != null && result.serial.equalsIgnoreCase(pModuleSerialNo))
            return result;

        return null;
    }

    /**
     * Paid only when the blob has a "paid" key whose integer value is not zero, so {"paid":1}
     * gives true and {"paid":0} gives false. An empty blob, a missing key, or a value that getInt
     * cannot read as an integer all give false.
     */
    public boolean isPaid() {
        boolean result;
        if (TextUtils.isEmpty(SiteSwanData))
            result = false;
        else {
            try {
                JSONObject siteSwanJSON = new JSONObject(SiteSwanData);
                result = siteSwanJSON.has("paid") && (0 != siteSwanJSON.getInt("paid"));

            } catch (Exception ex) {
                result = false;
            }
        }
        return result;
    }

    /**
     * A static-IP-only site has neither a user id nor an email, plus static IP data that reports
     * itself valid.
     */
    public boolean isStaticIpOnlySite() {
        return TextUtils.isEmpty(getSiteUserId()) &&
                TextUtils.isEmpty(getSiteEmailId()) &&
                staticIpData != null && staticIpData.isValid();
    }

    /**
     * Needs both the user id and the email. A site with only one of them is neither a Swan site
     * nor a static-IP-only site.
     */
    public boolean isSwanSite() {
        return !TextUtils.isEmpty(getSiteUserId()) && !TextUtils.isEmpty(getSiteEmailId());
    }

    public ArrayList<String> tags;

    /**
     * Returns true as soon as one of the four in-progress or result tags is present; a null tags
     * list means not in migration.
     */
    public boolean isInMigration() {
        List<String> migrationTags = Arrays.asList(new String[]{
                MIGRATION_STATUS_STARTED, MIGRATION_STATUS_UPGRADING_MODULE,
                MIGRATION_STATUS_UPGRADE_SUCCESS, MIGRATION_STATUS_UPGRADE_FAILED});
        if (tags != null) {
            for (String migrationTag : migrationTags) {
                if (hasTag(migrationTag))
                    return true;
            }
        }
        return false;
    }

    public boolean migrationUpdateSuccessful() {
        return hasTag(MIGRATION_STATUS_UPGRADE_SUCCESS);
    }

    /**
     * Clears the tags in the field first, then loads the blob as a V5Site, clears its tags and
     * writes it back, so that a later setTagsFromSwanData does not bring the removed tags back.
     */
    public void clearMigrationTags() {
        V5Site.clearMigrationTags(tags);

        V5Site siteData = BasicConvertibleObject.fromJSON(getSiteSwanData(), V5Site.class);
        siteData.clearMigrationTags();
        setSiteSwanData(siteData.toJSON().toString());
    }

    /**
     * Null-tolerant on both sides: a null tag or an unset list simply gives false.
     */
    public boolean hasTag(String pTag) {
        return pTag != null && tags != null && tags.contains(pTag);
    }

    /**
     * Creates the list on first use and skips nulls and duplicates, so adding the same tag twice
     * leaves one entry.
     */
    public void addTag(String item) {
        if (item != null) {
            if (tags == null)
                tags = new ArrayList<>();

            if (!tags.contains(item))
                tags.add(item);
        }
    }

    /**
     * Replaces the whole list instead of merging into it. getTagsFromSwanData never returns null,
     * so tags is non-null afterwards.
     */
    public void setTagsFromSwanData(String pSwanData) {
        tags = getTagsFromSwanData(pSwanData);
    }

    public void setTagsFromSwanData() {
        tags = getTagsFromSwanData(getSiteSwanData());
    }

    /**
     * Staging record for one camera module entry. It holds either a set of connections from the
     * entry's "sdp" object or a plain address and port, and keeps a second MAC once
     * joinWifiAndEthernetInterfaces has merged two entries with the same serial.
     */
    public static class TempCameraFromPMH {
        public String panelSerial;
        private String camIPAddress, camPort;
        private CameraConnection camVideoConnection;
        private CameraConnection camHostLanConnetion;
        private CameraConnection camControlConnection;
        private String zone;
        private String camMacAddress;
        private String camSerialNumber;
        private String camMacAddressSecondary;
        private Date camLastUpdate;
        private String camType;
        private String camInterface;
        public SDP sdp;

        public String getCamIPAddress() {
            return camIPAddress;
        }

        public void setCamIPAddress(String pCamIPAddress) {
            camIPAddress = pCamIPAddress;
        }

        public String getCamPort() {
            return camPort;
        }

        public void setCamPort(String pCamPort) {
            camPort = pCamPort;
        }

        public CameraConnection getCamVideoConnection() {
            return camVideoConnection;
        }

        public void setCamHostLanConnection(CameraConnection pCamHostLanConnection) {
            camHostLanConnetion = pCamHostLanConnection;
        }

        public CameraConnection getCamHostLanConnection() {
            return camHostLanConnetion;
        }

        public void setCamVideoConnection(CameraConnection pCamVideoConnection) {
            camVideoConnection = pCamVideoConnection;
        }

        public CameraConnection getCamControlConnection() {
            return camControlConnection;
        }

        public void setCamControlConnection(CameraConnection pCamControlConnection) {
            camControlConnection = pCamControlConnection;
        }

        public String getZone() {
            return zone;
        }

        public void setZone(String pZone) {
            zone = pZone;
        }

        public String getCamMacAddress() {
            return camMacAddress;
        }

        public void setCamMacAddress(String pCamMacAddress) {
            camMacAddress = pCamMacAddress;
        }

        public String getCamSerialNumber() {
            return camSerialNumber;
        }

        public void setCamSerialNumber(String pCamSerialNumber) {
            camSerialNumber = pCamSerialNumber;
        }

        /**
         * Despite its name, this returns the secondary MAC address, which extractCameras passes on
         * as the camera's Wi-Fi MAC.
         */
        public String getCamSerialNumberSecondary() {
            return camMacAddressSecondary;
        }

        public void setCamMacAddressSecondary(String pCamSerialNumberSecondary) {
            camMacAddressSecondary = pCamSerialNumberSecondary;
        }

        public Date getCamLastUpdate() {
            return camLastUpdate;
        }

        public void setCamLastUpdate(Date pCamLastUpdate) {
            camLastUpdate = pCamLastUpdate;
        }

        public String getCamType() {
            return camType;
        }

        public void setCamType(String pCamType) {
            camType = pCamType;
        }

        public void setCamInterface(String pCamInterface) {
            camInterface = pCamInterface;
        }

        public String getCamInterface() {
            return camInterface;
        }
    }

    /**
     * Accepts two layouts: a "Modules" array with a "ResultCode" that must be 0, or a "module"
     * array that has no result code. Null input is turned into a non-null string, and any JSON
     * failure outside the module loop leaves the list empty. The result is never null.
     */
    public static ArrayList<CameraFromSwanModel> extractCameras(String pSwanData) {
        String modulesKey = "Modules";
        String modulesKeySecondary = "module";

        ArrayList<CameraFromSwanModel> result = new ArrayList<>();
        try {
            JSONObject jsonModulesArray = new JSONObject(UtilsKt.getNotNull(pSwanData));

            if (jsonModulesArray.has(modulesKey) || jsonModulesArray.has(modulesKeySecondary)) {
                int camResultCode = 0;
                JSONArray moduleArray;

                if (jsonModulesArray.has(modulesKey)) {
                    // getInt throws when "ResultCode" is missing, which the outer catch turns into
                    // an empty result.
                    camResultCode = jsonModulesArray.getInt("ResultCode");
                    moduleArray = jsonModulesArray.getJSONArray(modulesKey);
                } else {
                    moduleArray = jsonModulesArray.getJSONArray(modulesKeySecondary);
                }

                // With the "module" layout camResultCode stays 0, so only the array's length
                // decides whether parsing goes ahead.
                if (camResultCode == 0 && moduleArray != null && moduleArray.length() > 0) {
                    List<TempCameraFromPMH> tempCameraList = new ArrayList<>(); //used to hold data before joining data into one object
                    for (int i = 0; i < moduleArray.length(); i++) {
                        JSONObject jsonModuleObject = moduleArray.getJSONObject(i);

                        // Modules that are not cameras are skipped without affecting the rest.
                        if (!CameraFromSwanModel.isCameraModule(jsonModuleObject))
                            continue;

                        TempCameraFromPMH tempCam = new TempCameraFromPMH();
                        try {
                            String htmlAddress, htmlPort;
                            // Entries with an "sdp" object get three connections from its
                            // "Connections" array: control, host LAN and video. Each one is filled
                            // only when the matched object has an "address", otherwise an empty
                            // CameraConnection is attached, so the control connection is never
                            // null on this path.
                            if (jsonModuleObject.has("sdp")) {
                                tempCam.sdp = SDP.fromJSON(jsonModuleObject.getJSONObject("sdp").toString(), SDP.class);

                                //control connection
                                CameraConnection controlConnection = new CameraConnection();
                                JSONObject controlConnectionObject = CameraConnection.findConnectionObject(jsonModuleObject.getJSONObject("sdp").getJSONArray("Connections"), "control");
                                if (controlConnectionObject.has("address")) {
                                    controlConnection.setAddress(controlConnectionObject.getString("address"));
                                    controlConnection.setPort(controlConnectionObject.getInt("port"));
                                    controlConnection.setPriority(controlConnectionObject.getInt("priority"));
                                    controlConnection.setTransport(controlConnectionObject.getString("transport"));
                                    controlConnection.setType(controlConnectionObject.getString("type"));
                                }
                                tempCam.setCamControlConnection(controlConnection);

                                //host lan connection
                                CameraConnection camHostLanConnection = new CameraConnection();
                                // The host LAN connection is looked up with the video type through
                                // findLocalHostObject, so it can differ from the video connection
                                // found just after it.
                                JSONObject hostLanObject = CameraConnection.findLocalHostObject(jsonModuleObject.getJSONObject("sdp").getJSONArray("Connections"), "video");
                                if (hostLanObject.has("address")) {
                                    camHostLanConnection.setAddress(hostLanObject.getString("address"));
                                    camHostLanConnection.setPort(hostLanObject.getInt("port"));
                                    camHostLanConnection.setPriority(hostLanObject.getInt("priority"));
                                    camHostLanConnection.setTransport(hostLanObject.getString("transport"));
                                    camHostLanConnection.setType(hostLanObject.getString("type"));
                                }


                                tempCam.setCamHostLanConnection(camHostLanConnection);

                                //video connection
                                JSONObject camStreamObject = CameraConnection.findConnectionObject(jsonModuleObject.getJSONObject("sdp").getJSONArray("Connections"), "video");
                                CameraConnection camStreamConnection = new CameraConnection();
                                if (camStreamObject.has("address") && camStreamObject.getString("address") != null) {
                                    camStreamConnection.setAddress(camStreamObject.getString("address"));
                                    camStreamConnection.setPort(camStreamObject.getInt("port"));
                                    camStreamConnection.setPriority(camStreamObject.getInt("priority"));
                                    camStreamConnection.setTransport(camStreamObject.getString("transport"));
                                    camStreamConnection.setType(camStreamObject.getString("type"));
                                }
                                // Entries without "sdp" carry a trimmed "ipAddress" and a string
                                // "port" instead, and leave the control connection null. That null
                                // is what later picks the address-based factory.
                                tempCam.setCamVideoConnection(camStreamConnection);
                            } else {
                                htmlAddress = jsonModuleObject.getString("ipAddress").trim();
                                htmlPort = jsonModuleObject.getString("port");

                                tempCam.setCamIPAddress(htmlAddress);
                                tempCam.setCamPort(htmlPort);
                            }
                            // "name", "serial", "type" and "mac" are required; getString throws
                            // when any of them is missing.
                            tempCam.setZone(jsonModuleObject.getString("name"));
                            tempCam.setCamLastUpdate(getCameraDate(jsonModuleObject));
                            tempCam.setCamSerialNumber(jsonModuleObject.getString("serial"));
                            tempCam.setCamType(jsonModuleObject.getString("type"));
                            // An entry without "interface" is treated as ethernet.
                            if (jsonModuleObject.has("interface"))
                                tempCam.setCamInterface(jsonModuleObject.getString("interface"));
                            else
                                tempCam.setCamInterface("eth");
                            tempCam.setCamMacAddress(jsonModuleObject.getString("mac"));
                            tempCameraList.add(tempCam);

                            if (jsonModuleObject.has("panelSerial")) {
                                tempCam.panelSerial = jsonModuleObject.getString("panelSerial");
                            }

                        } catch (JSONException ignore) {
                            // result is still empty at this point, because cameras are only added
                            // after the loop, so one malformed camera entry makes the whole call
                            // return no cameras.
                            return result;
                        }
                    }
                    if (tempCameraList != null && !tempCameraList.isEmpty()) {
                        // Merging happens before the camera objects are built, so each serial
                        // gives at most one camera, carrying a second MAC when the serial appeared
                        // twice.
                        joinWifiAndEthernetInterfaces(tempCameraList);
                        for (TempCameraFromPMH cam : tempCameraList) {
                            CameraFromSwanModel newCamera;
                            // A non-null control connection means the entry came from "sdp", so
                            // the camera is built from connections; otherwise it is built from the
                            // plain address and port.
                            if (cam.getCamControlConnection() != null) {
                                newCamera = CameraFromSwanModel.getNewCameraByStringType(cam.getCamControlConnection(), cam.getZone(), cam.getCamMacAddress(), cam.getCamType(), cam.getCamInterface());
                                newCamera.setCameraVideoConnection(cam.getCamVideoConnection());
                                newCamera.setCameraConnection(cam.getCamControlConnection());
                                newCamera.setCameraHostLanConnection(cam.getCamHostLanConnection());
                            } else {
                                newCamera = CameraFromSwanModel.getNewCameraByStringType(cam.getCamIPAddress(), cam.getCamPort(), cam.getZone(), cam.getCamMacAddress(), cam.getCamType(), cam.getCamInterface());
                            }
                            // The MAC taken from a merged duplicate entry becomes the Wi-Fi MAC;
                            // it stays null when the serial appeared only once.
                            newCamera.setWifiMacAddress(cam.getCamSerialNumberSecondary());
                            newCamera.sdp = cam.sdp;
                            newCamera.panelSerial = cam.panelSerial;
                            result.add(newCamera);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
        return result;
    }


    /**
     * Takes the first camera whose panel serial is non-empty and differs, ignoring case, from the
     * stored one, stores it and returns true. It reads the camera field directly, so it returns
     * false when the list has not been built.
     */
    public boolean updatePanelSerialFromCameraList() {
        if (cameraFromSwanModelArrayList != null) {
            for (CameraFromSwanModel cam : cameraFromSwanModelArrayList) {
                if (cam == null)
                    continue;
                if (!TextUtils.isEmpty(cam.panelSerial) && !cam.panelSerial.equalsIgnoreCase(getPanelSerialNo())) {
                    setPanelSerialNo(cam.panelSerial);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Never returns null. A literal "null" string, a missing key or an unparseable value all give
     * the same fixed fallback date. Only if the fallback itself fails to parse does the result
     * stay at the current time.
     */
    private static Date getCameraDate(JSONObject jsonModuleObject) {

        Date result = new Date();

        try {
            // org.json returns the text "null" for a JSON null here, which is why the value is
            // compared as a string.
            if (jsonModuleObject.getString("lastUpdate").equals("null"))
                return SitesListActivity.Companion.getSimpleDateFormatDate().parse("1970-01-01T12:11:00Z");
            else
                return SitesListActivity.Companion.getSimpleDateFormatDate().parse(jsonModuleObject.getString("lastUpdate"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the lookup or parse above threw; every catch falls through to here.
        try {
            result = SitesListActivity.Companion.getSimpleDateFormatDate().parse("1970-01-01T12:11:00Z");
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * A token is valid when it is non-empty and at most 7,200,000 ms (two hours) old. With a
     * timestamp of 1,000 and a current time of 7,201,000 the gap is exactly the limit and the
     * token is valid; one millisecond later it is not. A timestamp in the future gives a negative
     * gap and counts as valid.
     */
    public boolean isValidEmailActivationToken() {
        boolean result = !TextUtils.isEmpty(emailActivationToken) //has valid token
                && Calendar.getInstance().getTimeInMillis() - emailActivationTokenTimestamp <= 60 * 60 * 2 * 1000;
        return result;
    }

    /**
     * Sorts the list in place, newest last update first, then folds every later entry with the
     * same serial into the first one. It stores the later entry's MAC as the secondary MAC and
     * removes that entry from the caller's list. Example: sorted A(serial S), B(serial T),
     * C(serial S) ends as A, B with A's secondary MAC taken from C.
     */
    public static void joinWifiAndEthernetInterfaces(List<TempCameraFromPMH> pTempCameraFromPMHList) {
        Collections.sort(pTempCameraFromPMHList, new Comparator<TempCameraFromPMH>() {
            @Override
            public int compare(TempCameraFromPMH o1, TempCameraFromPMH o2) {
                // Reversed arguments give descending order, so the entry kept for a serial is
                // always its most recently updated one. getCameraDate never returns null, so the
                // comparison is always defined.
                return o2.getCamLastUpdate().compareTo(o1.getCamLastUpdate());
            }
        });

        for (int i = 0; i < pTempCameraFromPMHList.size(); i++) {

            if (i + 1 < pTempCameraFromPMHList.size()) {
                // If a serial occurs three or more times, each match overwrites the secondary MAC,
                // so the last merged entry's MAC is the one kept.
                for (int j = i + 1; j < pTempCameraFromPMHList.size(); j++) {
                    if (pTempCameraFromPMHList.get(i).getCamSerialNumber().equals(pTempCameraFromPMHList.get(j).getCamSerialNumber())) {
                        pTempCameraFromPMHList.get(i).setCamMacAddressSecondary(pTempCameraFromPMHList.get(j).getCamMacAddress());
                        pTempCameraFromPMHList.remove(j);
                        // Steps j back after the removal so the entry that moved into index j is
                        // also checked.
                        j--;
                    }
                }
            }
        }
    }

    /**
     * Returns a new list, empty for an empty blob, no "tags" key or a parse failure. If a failure
     * happens partway through the array, the tags read before it are kept.
     */
    public static ArrayList<String> getTagsFromSwanData(String pSwanData) {
        ArrayList<String> newTags = new ArrayList<>();
        if (!TextUtils.isEmpty(pSwanData)) {
            try {
                JSONObject siteSwanJSON = new JSONObject(pSwanData);
                if (siteSwanJSON.has("tags")) {
                    JSONArray upgradeTagsArray = siteSwanJSON.getJSONArray("tags");
                    int tagsCount = upgradeTagsArray.length();
                    for (int i = 0; i < tagsCount; i++) {
                        String tag = upgradeTagsArray.getString(i);
                        newTags.add(tag);
                    }
                }
            } catch (Exception ignore) {
            }
        }
        return newTags;
    }
}
