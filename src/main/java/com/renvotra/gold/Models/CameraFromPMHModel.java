/*
 * Models one camera known to the app: its address, serial numbers, session and login state, cached
 * parameter JSON, feature flags, connections and on-disk thumbnails. The static factories choose a
 * concrete subclass from a type name, a serial prefix or the class itself, and fall back to
 * GenericCameraModel. fromV5SiteModule builds a camera from a site module JSON object and, when
 * the module has an "sdp" entry, fills the control, video and LocalDiscovery connections from it.
 * updateControlConnectionFromSDP then picks one control candidate, pinging it when needed, and
 * copyControlCandidate writes that choice back into ipAddress and httpPort. Thumbnails are stored
 * as timestamp-named JPEGs in a folder named after getSerialNumber, so a camera with no serial has
 * no thumbnail folder.
 */
package com.renvotra.gold.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.CameraRequestAppPingStatus;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import javax.annotation.Nonnull;

import org.json.JSONObject;

/**
 * Subclasses must supply getType, which drives supportsRtpStreaming and supportsTuning, and
 * initPirSettingsModel, which getPirSettingsModel calls lazily.
 */
public abstract class CameraFromPMHModel extends BasicConvertibleObject {


    /**
     * loginStatus holds one of these four values, and isLoggedIn is true only for
     * LOGIN_STATUS_SUCCESS.
     */
    public static final int LOGIN_STATUS_NONE     = 0x0;
    public static final int LOGIN_STATUS_PENDING  = 0x1;
    public static final int LOGIN_STATUS_SUCCESS  = 0x2;
    public static final int LOGIN_STATUS_FAILED   = 0x3;
    public String panelSerial;
    private String ipAddress;
    private String httpPort;

    //timestamps
    private long Systemtimestamp = -1;
    /**
     * Like Systemtimestamp, each timestamp starts at -1 and changes only through its setter.
     */
    private long Smtptimestamp = -1;
    private long Cmstimestamp = -1;
    private long Installertimestamp = -1;
    private long UsersTimestamp = -1;

    private String connectionInterface;
    /**
     * These parameter blocks are kept as raw JSON text; this class only stores and returns them
     * and never parses them.
     */
    private String SystemParamsJsonObject;
    private String CmsParamsJsonObject;
    private String SmtpParamsJsonObject;
    private String InstallerParamsJsonObject;
    private String usersParamsJsonObject;
    private String serverParamsJsonArray;
    private String zoneName = "";
    /**
     * The three serial fields start empty and come from different sources; getSerialNumber chooses
     * among them, and that result names the thumbnail folder.
     */
    private String serialCameraNumberFromLocalPing = "";
    private String serialCameraNumber = "";
    private String serialCameraNumberFromPmh = "";
    private String cameraVersion = "";
    private int smartPushTime = -1;

    private int progressBar;
    private int areaID;
    private int SubType;
    private int indexInArray;

    /**
     * Starts at -1 and keeps that value until setRevisionNumber is called.
     */
    private int revisionNumber = -1;

    private boolean ledExist;

    private String webSocketMessege;
    private String moduleName;
    private String cameraMacAddress;
    private boolean selfROT;
    private boolean RotEnabled;
    private boolean RomEnabled;
    private boolean loadingEnabled;
    private boolean localPingSuccess;
    private boolean googleDriveEnabled;

    private int zoneNumber;

    String RotSettingsJsonObject;
    String RotZonesJsonObject;

    private String wifiHttpPort;
    private String wifiIpAddress;
    private String wifiMacAddress;
    NetworkConfigModel networkConfigModel;
    /**
     * Both session values start as the string "-1" rather than null until their setters replace
     * them.
     */
    String sessionKey = "-1";
    String sessionID = "-1";

    /**
     * Starts at -1 until setPmhRegistrationStatus is called.
     */
    private int pmhRegistrationStatus = -1;
    private boolean disarmEnabled;
    private boolean smartPushEnabled;
    private boolean smartPushInProgress;
    private boolean VideoNotificationEnabled;

    private boolean isPingable;
    private boolean privacyModeStatus;

    /**
     * Public, so callers may write it directly as well as through setLoginStatus; both paths
     * change the same field.
     */
    public int loginStatus = LOGIN_STATUS_NONE;

    /**
     * Filled by fromV5SiteModule from the module's "sdp" object; updateControlConnectionFromSDP
     * and getSdpConnection read it.
     */
    public SDP sdp;
    /**
     * fromV5SiteModule sets these three from the SDP connection list, and copyControlCandidate
     * replaces the control one with a new object.
     */
    private CameraConnection cameraControlConnection;
    private CameraConnection cameraVideoConnection;
    private CameraConnection cameraHostLanConnection;
    private PirSettingsModel pirSettings;
    private int cpUserType;

    //flag when first connection candidate copied from sdp for control connection
    boolean controlCandidateSet = false;

    /**
     * moduleName and zoneName both start as the given zone name, so getDisplayZoneName returns it
     * until setModuleName changes moduleName; no serial is set here.
     */
    public CameraFromPMHModel(String ipAddress, String httpPort, String zoneName, String mac,
                              String connectionInterface) {
        this.ipAddress = ipAddress;
        this.httpPort = httpPort;
        this.zoneName = zoneName;
        moduleName = zoneName;
        this.cameraMacAddress = mac;
        this.connectionInterface = connectionInterface;
    }


    /**
     * Matches on exact class equality, so only the four listed classes get their own type; any
     * other class, GenericCameraModel included, yields a GenericCameraModel.
     */
    public static CameraFromPMHModel getNewCamera(@Nonnull String ipAddress, @Nonnull String httpPort,
                                                  String zoneName, String mac, Class<? extends CameraFromPMHModel> classType, String connectionInterface) {
        if (classType.equals(Hd78Model.class)) {
            return new Hd78Model(ipAddress, httpPort, zoneName, mac, connectionInterface);
        } else if (classType.equals(Hd88Model.class)) {
            return new Hd88Model(ipAddress, httpPort, zoneName, mac, connectionInterface);
        } else if (classType.equals(Hd89Model.class)) {
            return new Hd89Model(ipAddress, httpPort, zoneName, mac, connectionInterface);
        } else if (classType.equals(Hd98Model.class)) {
            return new Hd98Model(ipAddress, httpPort, zoneName, mac, connectionInterface);
        }

        return new GenericCameraModel(ipAddress, httpPort, zoneName, mac, connectionInterface);
    }

    /**
     * The serial only chooses the subclass through getTypeFromSerial and is not stored on the new
     * camera; a serial that getTypeFromSerial rejects makes this throw IllegalArgumentException.
     */
    public static CameraFromPMHModel getNewCameraBySerial(String ipAddressOfCamera, String portOfCamera
            , String zoneNameOfCamera, String macOfCamera, String serialNumberOfCamera, String connectionInterface) {
        Class<? extends CameraFromPMHModel> aClass = getTypeFromSerial(serialNumberOfCamera);
        return getNewCamera(ipAddressOfCamera, portOfCamera, zoneNameOfCamera, macOfCamera, aClass, connectionInterface);
    }

    /**
     * Maps typeName to a class with the single-argument overload, so an unknown name produces a
     * GenericCameraModel rather than an error.
     */
    public static CameraFromPMHModel getNewCameraByStringType(String ipAddressOfCamera, String portOfCamera
            , String zoneNameOfCamera, String macOfCamera, String typeName, String connectionInterface) {
        Class<? extends CameraFromPMHModel> aClass = getNewCameraByStringType(typeName);
        return getNewCamera(ipAddressOfCamera, portOfCamera, zoneNameOfCamera, macOfCamera, aClass, connectionInterface);
    }

    /**
     * Takes the address and port from the connection, with the port turned into a string, and maps
     * moduleType by name as in the overload above.
     */
    public static CameraFromPMHModel getNewCameraByStringType(CameraConnection connection, String name,
                                                              String macAddress, String moduleType,
                                                              String connectionInterface) {
        return getNewCamera(connection.getAddress(),
                String.valueOf(connection.getPort()),
                name,
                macAddress,
                getNewCameraByStringType(moduleType),
                connectionInterface
        );
    }

    /**
     * The first three checks lowercase but do not trim, while isCameraBySerial trims. So "E2abc"
     * gives Hd88Model, " e1abc" skips the first check and yields GenericCameraModel, "e5abc"
     * yields GenericCameraModel, and "x1" throws IllegalArgumentException.
     */
    public static Class<? extends CameraFromPMHModel> getTypeFromSerial(String s) {
        if (s.toLowerCase().startsWith("e1")) {
            return Hd78Model.class;
        }
        if (s.toLowerCase().startsWith("e2")) {
            return Hd88Model.class;
        }
        if (s.toLowerCase().startsWith("e3")) {
            return Hd89Model.class;
        }
        if (isCameraBySerial(s)) {
            return GenericCameraModel.class;
        }
        throw new IllegalArgumentException("bad serial");
    }

    /**
     * Trims and lowercases before comparing, so " HD89 " gives Hd89Model; any other name,
     * including an empty one, gives GenericCameraModel.
     */
    public static Class<? extends CameraFromPMHModel> getNewCameraByStringType(String typeName) {
        if ("hd78".equals(typeName.trim().toLowerCase())) {
            return Hd78Model.class;
        } else if ("hd88".equals(typeName.trim().toLowerCase())) {
            return Hd88Model.class;
        } else if ("hd89".equals(typeName.trim().toLowerCase())) {
            return Hd89Model.class;
        } else if ("hd98".equals(typeName.trim().toLowerCase())) {
            return Hd98Model.class;
        }
        return GenericCameraModel.class;
    }

    public String getIpAddress() {
        // Trims on read as well as on write because copyControlCandidate assigns ipAddress
        // directly without going through setIpAddress.
        return ipAddress.trim();
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress.trim();
    }

    public String getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getSerialCameraNumberFromLocalPing() {
        return serialCameraNumberFromLocalPing;
    }

    public void setSerialCameraNumberFromLocalPing(String serialCameraNumberFromLocalPing) {
        this.serialCameraNumberFromLocalPing = serialCameraNumberFromLocalPing;
    }

    public String getSerialCameraNumber() {
        return serialCameraNumber;
    }

    public void setSerialCameraNumber(String serialCameraNumber) {
        this.serialCameraNumber = serialCameraNumber;
    }

    public String getSerialCameraNumberFromPmh() {
        return serialCameraNumberFromPmh;
    }

    public void setSerialCameraNumberFromPmh(String serialCameraNumberFromPmh) {
        this.serialCameraNumberFromPmh = serialCameraNumberFromPmh;
    }

    /**
     * The first non-empty source wins in a fixed order: serialCameraNumber, then
     * serialCameraNumberFromPmh, then serialCameraNumberFromLocalPing. With serialCameraNumber ""
     * and FromPmh "e2x", the result is "e2x" whatever the local-ping value is; when all three are
     * empty it returns the empty local-ping value.
     */
    public String getSerialNumber() {
        if (!TextUtils.isEmpty(serialCameraNumber)) {
            return serialCameraNumber;
        }
        if (!TextUtils.isEmpty(serialCameraNumberFromPmh)) {
            return serialCameraNumberFromPmh;
        }
        return serialCameraNumberFromLocalPing;
    }

    /**
     * Pending, failed and none all count as not logged in.
     */
    public boolean isLoggedIn() {
        return loginStatus == LOGIN_STATUS_SUCCESS;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public int getAreaID() {
        return areaID;
    }

    public void setAreaID(int areaID) {
        this.areaID = areaID;
    }

    public void setCpUserType(int cpUserType) {
        this.cpUserType = cpUserType;
    }

    public int getCpUserType() {
        return cpUserType;
    }

    public void setSubType(int subType) {
        SubType = subType;
    }

    public int getSubType() {
        return SubType;
    }

    public void setCameraVersion(String cameraVersion) {
        this.cameraVersion = cameraVersion;
    }

    public String getCameraVersion() {
        return cameraVersion;
    }

    public void setPrivacyModeStatus(boolean privacyModeStatus) {
        this.privacyModeStatus = privacyModeStatus;
    }

    public int getPmhRegistrationStatus() {
        return pmhRegistrationStatus;
    }

    public void setPmhRegistrationStatus(int pmhRegistrationStatus) {
        this.pmhRegistrationStatus = pmhRegistrationStatus;
    }

    public boolean isLoadingEnabled() {
        return loadingEnabled;
    }

    public void setLoadingEnabled(boolean loadingEnabled) {
        this.loadingEnabled = loadingEnabled;
    }

    public String getWebSocketMessege() {
        return webSocketMessege;
    }

    public void setWebSocketMessege(String webSocketMessege) {
        this.webSocketMessege = webSocketMessege;
    }

    public String getCameraMacAddress() {
        return cameraMacAddress;
    }

    public void setCameraMacAddress(String cameraMacAddress) {
        this.cameraMacAddress = cameraMacAddress;
    }

    public NetworkConfigModel getNetworkConfigModel() {
        return networkConfigModel;
    }

    public void setNetworkConfigModel(NetworkConfigModel networkConfigModel) {
        this.networkConfigModel = networkConfigModel;
    }

    public int getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(int progressBar) {
        this.progressBar = progressBar;
    }

    public boolean getPrivacyModeStatus() {
        return privacyModeStatus;
    }

    public long getSystemtimestamp() {
        return Systemtimestamp;
    }

    public void setSystemtimestamp(long systemtimestamp) {
        Systemtimestamp = systemtimestamp;
    }

    public long getSmtptimestamp() {
        return Smtptimestamp;
    }

    public void setSmtptimestamp(long smtptimestamp) {
        Smtptimestamp = smtptimestamp;
    }

    public long getCmstimestamp() {
        return Cmstimestamp;
    }

    public void setCmstimestamp(long cmstimestamp) {
        Cmstimestamp = cmstimestamp;
    }

    public long getInstallertimestamp() {
        return Installertimestamp;
    }

    public void setInstallertimestamp(long installertimestamp) {
        Installertimestamp = installertimestamp;
    }

    public long getUsersTimestamp() {
        return UsersTimestamp;
    }

    public void setUsersTimestamp(long usersTimestamp) {
        UsersTimestamp = usersTimestamp;
    }


    public String getServerParamsJsonArray() {
        return serverParamsJsonArray;
    }

    public void setServerParamsJsonArray(String serverParamsJsonArray) {
        this.serverParamsJsonArray = serverParamsJsonArray;
    }

    public String getSystemParamsJsonObject() {
        return SystemParamsJsonObject;
    }

    public void setSystemParamsJsonObject(String systemParamsJsonObject) {
        SystemParamsJsonObject = systemParamsJsonObject;
    }

    public String getCmsParamsJsonObject() {
        return CmsParamsJsonObject;
    }

    public void setCmsParamsJsonObject(String cmsParamsJsonObject) {
        CmsParamsJsonObject = cmsParamsJsonObject;
    }

    public String getSmtpParamsJsonObject() {
        return SmtpParamsJsonObject;
    }

    public void setSmtpParamsJsonObject(String smtpParamsJsonObject) {
        SmtpParamsJsonObject = smtpParamsJsonObject;
    }

    public String getInstallerParamsJsonObject() {
        return InstallerParamsJsonObject;
    }

    public void setInstallerParamsJsonObject(String installerParamsJsonObject) {
        InstallerParamsJsonObject = installerParamsJsonObject;
    }

    public String getUsersParamsJsonObject() {
        return usersParamsJsonObject;
    }

    public void setUsersParamsJsonObject(String usersParamsJsonObject) {
        this.usersParamsJsonObject = usersParamsJsonObject;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getRevisionNumber() {
        return revisionNumber;
    }

    public void setRevisionNumber(int revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    public boolean isPrivacyModeStatus() {
        return privacyModeStatus;
    }

    public int getIndexInArray() {
        return indexInArray;
    }

    public void setIndexInArray(int indexInArray) {
        this.indexInArray = indexInArray;
    }

    public boolean isLedExist() {
        return ledExist;
    }

    public void setLedExist(boolean ledExist) {
        this.ledExist = ledExist;
    }

    /**
     * Returns null when there is no thumbnail folder or file, and also when reading fails, because
     * any exception is swallowed here and BitmapFactory.decodeFile returns null for an unreadable
     * image.
     */
    public Bitmap getBitmap() {
        try {
            File latestThumbnailFile = getLatestThumbnailFile(ApplicationController.getInstance());
            if (latestThumbnailFile != null) {
                return BitmapFactory.decodeFile(latestThumbnailFile.getAbsolutePath());
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The new path is computed before the serial folder is deleted, and the bitmap is written only
     * after that. The folder therefore holds no earlier thumbnails, and getLatestThumbnailFile
     * finds only the file written here.
     */
    public File setBitmap(Bitmap bitmap) {
        File newFile = getThumbnailFile(ApplicationController.getInstance());

        File oldFolder = getThumbnailFolder(ApplicationController.getInstance(), this);
        UtilsKt.deleteFile(oldFolder);

        UtilsKt.bitmapToFile(bitmap, newFile, null);
        return newFile;
    }

    /**
     * Returns null when the camera has no serial, the folder is missing or not a directory, or it
     * holds no regular file.
     */
    public File getLatestThumbnailFile(Context context) {
        File folder = getThumbnailFolder(context, this);
        if (folder == null || !folder.exists() || !folder.isDirectory()) {
            return null;
        }
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            // Walks the listing from its last entry back and returns the first entry that is not a
            // directory, so the pick depends on the order listFiles gives.
            for (int i = files.length - 1; i >= 0; i--) {
                File file = files[i];
                if (file == null || file.isDirectory()) {
                    continue;
                }
                return file;
            }
        }
        return null;
    }

    /**
     * Names the file after the current time in milliseconds, for example 1700000000000.jpg, inside
     * the camera's serial folder; the file itself is not created here.
     */
    public File getThumbnailFile(Context context) {
        final String name = Calendar.getInstance().getTimeInMillis() + ".jpg";
        File fileFolder = getThumbnailFolder(context, this);
        return new File(fileFolder, name);
    }

    /**
     * Gives thumbnails/<serial>/ under the app files directory, or null when the camera is null or
     * has an empty serial.
     */
    public static File getThumbnailFolder(Context context, CameraFromPMHModel camera) {
        if (camera == null || TextUtils.isEmpty(camera.getSerialNumber())) {
            return null;
        }
        return new File(getThumbnailFolder(context), camera.getSerialNumber() + File.separator);
    }

    /**
     * Shared root for every camera's thumbnail folder; setBitmap deletes only the per-camera
     * subfolder, never this root.
     */
    public static File getThumbnailFolder(Context context) {
        return new File(context.getFilesDir(), "thumbnails" + File.separator);
    }

    /**
     * Null or empty input is false. Otherwise the serial is trimmed and lowercased and checked for
     * prefixes e1 through e7, so " E4x" is true and "e8x" is false. "e10x" is true because it
     * starts with "e1".
     */
    public static boolean isCameraBySerial(String serialNumber) {
        if (!TextUtils.isEmpty(serialNumber)) {
            serialNumber = serialNumber.toLowerCase().trim();
            for (int i = 1; i < 8; i++) { //serial prefixes e1 to e7
                if (serialNumber.startsWith("e" + i)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Requires a "serial" key; a value that getString cannot read returns false instead of
     * throwing.
     */
    public static boolean isCameraModule(JSONObject module) {
        if (module != null && module.has("serial")) {
            try {
                return isCameraBySerial(module.getString("serial"));
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * name, mac, type and interface are required, and a missing one throws inside the try. Any
     * exception is swallowed, so the result is null if it happens before a camera exists, or a
     * partly filled camera if it happens after.
     */
    public static CameraFromPMHModel fromV5SiteModule(JSONObject module) {
        CameraFromPMHModel camera = null;
        if (module != null) {
            try {
                String name = module.getString("name");
                String macAddress = module.getString("mac");
                String moduleType = module.getString("type");
                String connectionInterface = module.getString("interface");
                // panelSerial is optional; an absent key leaves it null on the camera.
                String panelSerial = (module.has("panelSerial") ? module.getString("panelSerial") : null);
                // With an SDP, the address and port come from the "control" entry in its
                // Connections array, not from top-level ipAddress and port keys.
                if (module.has("sdp")) {
                    CameraConnection controlConnection = CameraConnection.fromV5SiteModuleConnection(
                            CameraConnection.findConnectionObject(
                                    module.getJSONObject("sdp").getJSONArray("Connections"), "control"));
                    camera = CameraFromPMHModel.getNewCameraByStringType(
                            controlConnection,
                            name,
                            macAddress,
                            moduleType,
                            connectionInterface
                    );
                    camera.setCameraConnection(controlConnection != null ? controlConnection : new CameraConnection());
                    camera.sdp = BasicConvertibleObject.fromJSON(module.get("sdp").toString(), SDP.class);
                    CameraConnection videoConnection = CameraConnection.fromV5SiteModuleConnection(
                            CameraConnection.findConnectionObject(
                                    module.getJSONObject("sdp").getJSONArray("Connections"), "video"));
                    // A video or LocalDiscovery entry that fromV5SiteModuleConnection returns as
                    // null is replaced by an empty CameraConnection, so the getters do not return
                    // null for a module built this way.
                    camera.setCameraVideoConnection(videoConnection != null ? videoConnection : new CameraConnection());

                    // The host LAN connection is found with findLocalHostObject using
                    // "LocalDiscovery", not with findConnectionObject like control and video.
                    CameraConnection hostLanConnection = CameraConnection.fromV5SiteModuleConnection(
                            CameraConnection.findLocalHostObject(
                                    module.getJSONObject("sdp").getJSONArray("Connections"), "LocalDiscovery"));
                    camera.setCameraHostLanConnection(hostLanConnection != null ? hostLanConnection : new CameraConnection());
                } else {
                    // Without an SDP, the camera is built from top-level "ipAddress" (trimmed) and
                    // "port", and its connection fields stay unset.
                    camera = CameraFromPMHModel.getNewCameraByStringType(
                            module.getString("ipAddress").trim(),
                            module.getString("port"),
                            name,
                            macAddress,
                            moduleType,
                            connectionInterface
                    );
                }
                // Reached only when nothing above threw, so panelSerial is set only on a fully
                // built camera.
                if (camera != null) {
                    camera.panelSerial = panelSerial;
                }
            } catch (Exception e) {
            }
        }
        return camera;
    }


    public String getRotSettingsJsonObject() {
        return RotSettingsJsonObject;
    }

    public void setRotSettingsJsonObject(String rotSettingsJsonObject) {
        RotSettingsJsonObject = rotSettingsJsonObject;
    }

    public String getRotZonesJsonObject() {
        return RotZonesJsonObject;
    }

    public void setRotZonesJsonObject(String rotZonesJsonObject) {
        RotZonesJsonObject = rotZonesJsonObject;
    }

    public boolean isPingable() {
        return isPingable;
    }

    public void setPingable(boolean pingable) {
        isPingable = pingable;
    }

    public boolean isLocalPingSuccess() {
        return localPingSuccess;
    }

    public void setLocalPingSuccess(boolean localPingSuccess) {
        this.localPingSuccess = localPingSuccess;
    }

    public boolean isSelfROT() {
        return selfROT;
    }

    public void setSelfROT(boolean selfROT) {
        this.selfROT = selfROT;
    }

    public boolean isRotEnabled() {
        return RotEnabled;
    }

    public void setRotEnabled(boolean rotEnabled) {
        RotEnabled = rotEnabled;
    }

    public boolean isRomEnabled() {
        return RomEnabled;
    }

    public void setRomEnabled(boolean romEnabled) {
        RomEnabled = romEnabled;
    }

    public int getZoneNumber() {
        return zoneNumber;
    }

    public void setZoneNumber(int zoneNumber) {
        this.zoneNumber = zoneNumber;
    }

    public String getWifiHttpPort() {
        // Trims on read, while setWifiIpAddress below trims on write and setWifiHttpPort does not.
        return wifiHttpPort.trim();
    }

    public void setWifiHttpPort(String wifiHttpPort) {
        this.wifiHttpPort = wifiHttpPort;
    }

    public String getWifiIpAddress() {
        return wifiIpAddress;
    }

    public void setWifiIpAddress(String wifiIpAddress) {
        this.wifiIpAddress = wifiIpAddress.trim();
    }

    public String getWifiMacAddress() {
        return wifiMacAddress;
    }

    public String getConnectionInterface() {
        return connectionInterface;
    }

    public void setWifiMacAddress(String wifiMacAddress) {
        this.wifiMacAddress = wifiMacAddress;
    }

    public boolean isGoogleDriveEnabled() {
        return googleDriveEnabled;
    }

    public void setGoogleDriveEnabled(boolean googleDriveEnabled) {
        this.googleDriveEnabled = googleDriveEnabled;
    }

    public CameraConnection getCameraConnection() {
        return cameraControlConnection;
    }

    public void setCameraConnection(CameraConnection cameraConnection) {
        this.cameraControlConnection = cameraConnection;
    }

    public CameraConnection getCameraVideoConnection() {
        return cameraVideoConnection;
    }

    public void setCameraVideoConnection(CameraConnection cameraVideoConnection) {
        this.cameraVideoConnection = cameraVideoConnection;
    }

    public CameraConnection getCameraHostLanConnection() {
        return cameraHostLanConnection;
    }

    public void setCameraHostLanConnection(CameraConnection cameraHostLanConnection) {
        this.cameraHostLanConnection = cameraHostLanConnection;
    }

    public abstract ModuleType getType();

    public PirSettingsModel getPirSettingsModel() {
        // initPirSettingsModel runs on the first call and its result is cached; if it returns
        // null, the next call runs it again.
        pirSettings = (pirSettings == null ? initPirSettingsModel() : pirSettings);
        return pirSettings;
    }

    /**
     * Package-private hook that each subclass implements to supply its default PIR settings.
     */
    abstract PirSettingsModel initPirSettingsModel();

    public boolean isVideoNotificationEnabled() {
        return VideoNotificationEnabled;
    }

    public void setVideoNotificationEnabled(boolean videoNotificationEnabled) {
        VideoNotificationEnabled = videoNotificationEnabled;
    }

    public boolean isDisarmEnabled() {
        return disarmEnabled;
    }

    public void setDisarmEnabled(boolean disarmEnabled) {
        this.disarmEnabled = disarmEnabled;
    }

    public boolean isSmartPushEnabled() {
        return smartPushEnabled;
    }

    public void setSmartPushEnabled(boolean smartPushEnabled) {
        this.smartPushEnabled = smartPushEnabled;
    }

    public int getSmartPushTime() {
        return smartPushTime;
    }

    public void setSmartPushTime(int smartPushTime) {
        this.smartPushTime = smartPushTime;
    }

    public boolean isSmartPushInProgress() {
        return smartPushInProgress;
    }

    public void setSmartPushInProgress(boolean smartPushInProgress) {
        this.smartPushInProgress = smartPushInProgress;
    }

    // Picks the control connection from the SDP: the best candidate if it answers a ping, otherwise a relay candidate
    public void updateControlConnectionFromSDP(Context context, String sessionID, Runnable callBack) {
        // Runs only until a control candidate has been copied; once controlCandidateSet is true,
        // later calls skip straight to the callback.
        if (!controlCandidateSet && sdp != null && sdp.connections.size() > 0) {
            for (final SDP.Connection connection : sdp.connections) {
                if (connection.media.equalsIgnoreCase("control")) {
                    // A control entry with no candidates ends the search; the callback still runs
                    // at the bottom.
                    if (connection.candidates == null || connection.candidates.size() <= 0) {
                        break;
                    }
                    // After sorting, the first candidate is tried; the order comes from
                    // SDP.Connection.sortCandidates.
                    connection.sortCandidates();
                    SDP.Candidate candidate = connection.candidates.get(0);
                    // The first candidate is copied without a ping when it is the only one, has
                    // type relay or tcpturn (any case), or is localhost. The callback then runs
                    // synchronously.
                    if (connection.candidates.size() == 1 || (candidate.type != null && Arrays.asList("relay", "tcpturn").contains(candidate.type.toLowerCase())) || candidate.isLocalhost()) {
                        copyControlCandidate(candidate);
                        if (callBack != null) {
                            callBack.run();
                        }
                        return;
                    }
                    // Otherwise the first candidate is pinged with the given session ID, and the
                    // method returns before the answer; the callback runs later from the response.
                    new CameraRequestAppPingStatus(candidate.address, String.valueOf(candidate.port), sessionID, new BasicRequest.ResponseListener() {
                        @Override
                        public void onResponse(BasicRequest.Response response) {
                            String resultMessage = response.getHeader("Result-Message");
                            // Success needs both a successful response and a Result-Message header
                            // equal to "success" ignoring case; either alone counts as failure.
                            boolean success = response.isSuccess() && "success".equalsIgnoreCase(resultMessage);
                            if (!success) {
                                // On failure the first candidate of type relay is used. If there
                                // is none, nothing is copied, controlCandidateSet stays false and
                                // a later call will try again.
                                for (SDP.Candidate candidateInList : connection.candidates) {
                                    if ("relay".equalsIgnoreCase(candidateInList.type)) {
                                        copyControlCandidate(candidateInList);
                                        break;
                                    }
                                }
                            } else {
                                copyControlCandidate(candidate);
                            }
                            if (callBack != null) {
                                callBack.run();
                            }
                        }
                    }).execute(context);
                    return;
                }
            }
        }
        // Reached when there is no SDP, no control entry or no candidates, or when a candidate was
        // already chosen, so callBack runs exactly once on every path.
        if (callBack != null) {
            callBack.run();
        }
    }

    /**
     * Logs the candidate type, then, only for a non-null candidate, replaces the control
     * connection with a fresh copy of its address, port, priority, transport and type.
     */
    public void copyControlCandidate(SDP.Candidate candidate) {
        Log.d("ControlSDPCheck", UtilsKt.stringFormat("Found candidate for %s type: %s", new Object[]{getModuleName(), candidate != null ? candidate.type : null}));
        if (candidate != null) {
            CameraConnection controlConnection = new CameraConnection();
            controlConnection.setAddress(candidate.address);
            controlConnection.setPort(candidate.port);
            controlConnection.setPriority(candidate.priority);
            controlConnection.setTransport(candidate.transport);
            controlConnection.setType(candidate.type);
            setCameraConnection(controlConnection);
            // Assigns the fields directly without the setter's trim, so getIpAddress and
            // getHttpPort return the candidate's address and port from now on.
            this.ipAddress = candidate.address;
            this.httpPort = String.valueOf(candidate.port);
            // Marks the choice as made, which stops updateControlConnectionFromSDP from choosing
            // again.
            this.controlCandidateSet = true;
        }
    }

    /**
     * Prefers moduleName; if it is null or empty, the zone name is shown instead.
     */
    public String getDisplayZoneName() {
        return !TextUtils.isEmpty(getModuleName()) ? getModuleName() : getZoneName();
    }

    /**
     * Compares the type's text with the HD89 and HD98 texts, so it is false for every other type
     * and for a null getType.
     */
    public boolean supportsRtpStreaming() {
        return (getType() != null && Arrays.asList(ModuleType.HD89.getText(), ModuleType.HD98.getText()).contains(getType().getText()));
    }

    public boolean supportsTuning() {
        return getType() != null && Arrays.asList(ModuleType.HD89.getText(), ModuleType.HD98.getText()).contains(getType().getText());
    }

    /**
     * Returns the first connection whose media matches ignoring case, or null for a null media, no
     * SDP or no match.
     */
    public SDP.Connection getSdpConnection(String media) {
        if (media != null && sdp != null && sdp.connections != null) {
            for (SDP.Connection connection : sdp.connections) {
                if (connection != null && media.equalsIgnoreCase(connection.media)) {
                    return connection;
                }
            }
        }
        return null;
    }
}
