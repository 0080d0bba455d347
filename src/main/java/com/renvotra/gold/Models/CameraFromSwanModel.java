/*
 * Holds the connection, login, configuration and thumbnail state of one camera module. It also
 * builds the matching subclass from a serial prefix or a type string. The static factories turn a
 * serial or type text into a subclass, and getNewCamera constructs it.
 * updateControlConnectionFromSDP chooses a control candidate from sdp, sometimes only after an app
 * ping, and copyControlCandidate then overwrites the stored address and port and sets
 * controlCandidateSet, so later SDP updates return at once. Thumbnails live in a per-serial folder
 * under the app files directory, so the result of getSerialNumber decides every thumbnail path.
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
 * Abstract base for the camera models; each subclass supplies getType and initPirSettingsModel,
 * and the shared fields below are read and written only through the accessors and the SDP and
 * thumbnail helpers.
 */
public abstract class CameraFromSwanModel extends BasicConvertibleObject {

    /**
     * Values held by loginStatus; it starts at NONE, and isLoggedIn is true only for SUCCESS, so
     * PENDING and FAILED both count as not logged in.
     */
    public static final int LOGIN_STATUS_NONE = 0;
    public static final int LOGIN_STATUS_PENDING = 1;
    public static final int LOGIN_STATUS_SUCCESS = 2;
    public static final int LOGIN_STATUS_FAILED = 3;
    /**
     * setIpAddress trims on write and getIpAddress trims on read, but copyControlCandidate assigns
     * the candidate address directly.
     */
    private String ipAddress;
    private String httpPort;
    private String wifiHttpPort;
    private String zoneName;
    /**
     * The three serial sources start as empty strings rather than null, so getSerialNumber can
     * fall through them with TextUtils.isEmpty checks.
     */
    private String serialCameraNumberFromLocalPing = "";
    private String serialCameraNumber = "";
    private String serialCameraNumberFromPmh = "";
    /**
     * Settings blocks are kept as raw JSON text; the setters store the string exactly as given,
     * with no parsing or validation.
     */
    private String usersParamsJsonObject;
    private String serverParamsJsonArray;
    private String SystemParamsJsonObject;
    private String CmsParamsJsonObject;
    private String SmtpParamsJsonObject;
    private String InstallerParamsJsonObject;
    private boolean loadingEnabled;
    private PirSettingsModel pirSettings;
    private boolean VideoNotificationEnabled;
    private boolean smartPushEnabled;
    /**
     * -1 marks a smart push time that has not been set yet.
     */
    private int smartPushTime = -1;
    private boolean smartPushInProgress;

    /**
     * Disarm & Arm per module
     */
    private boolean disarmEnabled;

    private boolean googleDriveEnabled;
    private int areaID;
    private String moduleName;
    private int indexInArray;
    private boolean localPingSuccess;
    /**
     * Public and written directly by other code as well as through setLoginStatus; holds one of
     * the LOGIN_STATUS_ values.
     */
    public int loginStatus = LOGIN_STATUS_NONE;
    /**
     * "-1" is the default until a session is stored with setSessionID.
     */
    String sessionID = "-1";
    private boolean isPingable;
    private boolean ledExist;
    private int SubType;
    private int cpUserType;
    private String cameraVersion = "";
    private CameraConnection cameraControlConnection;
    private CameraConnection cameraVideoConnection;
    private CameraConnection cameraHostLanConnection;

    /**
     * -1 marks a registration status not yet received.
     */
    private int pmhRegistrationStatus = -1;
    private int progressBar;
    private boolean privacyModeStatus;
    private String webSocketMessege;
    private String cameraMacAddress;
    NetworkConfigModel networkConfigModel;
    /**
     * Each settings block has its own timestamp, and -1 means that block has no timestamp stored
     * yet.
     */
    private long Systemtimestamp = -1;
    private long Smtptimestamp = -1;
    private long Cmstimestamp = -1;
    private long Installertimestamp = -1;
    private long UsersTimestamp = -1;
    private int revisionNumber = -1;

    String RotSettingsJsonObject;
    String RotZonesJsonObject;

    private boolean RotEnabled;
    private boolean RomEnabled;

    private boolean selfROT;

    private int zoneNumber;

    private String wifiMacAddress;
    private String wifiIpAddress;
    private String connectionInterface;
    /**
     * Session description read by updateControlConnectionFromSDP and getSdpConnection; public, so
     * it is assigned from outside this class.
     */
    public SDP sdp;
    public String panelSerial;
    /**
     * Set only by copyControlCandidate; once true, updateControlConnectionFromSDP skips all
     * candidate work and just runs its listener.
     */
    boolean controlCandidateSet = false;

    /**
     * Matches the requested class with equals, so only these exact four classes get their own
     * constructor, and any other class, including a further subclass, becomes GenericCameraModel.
     * cameraClass must be non-null because equals is called on it.
     */
    public static CameraFromSwanModel getNewCamera(@Nonnull String ipAddress, @Nonnull String httpPort, String zoneName,
                                                   String cameraMacAddress, Class<? extends CameraFromSwanModel> cameraClass, String connectionInterface) {
        if (cameraClass.equals(Hd78Model.class)) {
            return new Hd78Model(ipAddress, httpPort, zoneName, cameraMacAddress, connectionInterface);
        }
        if (cameraClass.equals(Hd88Model.class)) {
            return new Hd88Model(ipAddress, httpPort, zoneName, cameraMacAddress, connectionInterface);
        }
        if (cameraClass.equals(Hd89Model.class)) {
            return new Hd89Model(ipAddress, httpPort, zoneName, cameraMacAddress, connectionInterface);
        }
        if (cameraClass.equals(Hd98Model.class)) {
            return new Hd98Model(ipAddress, httpPort, zoneName, cameraMacAddress, connectionInterface);
        }
        return new GenericCameraModel(ipAddress, httpPort, zoneName, cameraMacAddress, connectionInterface);
    }

    /**
     * getTypeFromSerial throws IllegalArgumentException for a serial that is not a camera serial,
     * and that exception reaches the caller uncaught.
     */
    public static CameraFromSwanModel getNewCameraBySerial(String ip, String httpPort, String zoneName,
                                                           String cameraMacAddress, String serial, String connectionInterface) {
        return getNewCamera(ip, httpPort, zoneName, cameraMacAddress, getTypeFromSerial(serial), connectionInterface);
    }

    /**
     * Resolves the type text with the one-argument overload; unknown text yields a
     * GenericCameraModel, never an exception.
     */
    public static CameraFromSwanModel getNewCameraByStringType(String ipAddress, String httpPort, String zoneName,
                                                               String cameraMacAddress, String cameraType, String connectionInterface) {
        return getNewCamera(ipAddress, httpPort, zoneName, cameraMacAddress, getNewCameraByStringType(cameraType), connectionInterface);
    }

    /**
     * Takes the address and numeric port from the connection; the port is turned into text because
     * the constructors keep httpPort as a String.
     */
    public static CameraFromSwanModel getNewCameraByStringType(CameraConnection cameraConnection, String zoneName,
                                                               String cameraMacAddress, String cameraType, String connectionInterface) {
        return getNewCamera(cameraConnection.getAddress(), String.valueOf(cameraConnection.getPort()), zoneName,
                cameraMacAddress, getNewCameraByStringType(cameraType), connectionInterface);
    }

    /**
     * Get Model Type from first letters of serial number
     *
     * @param serial module serial
     * @return Model Type
     */
    public static Class<? extends CameraFromSwanModel> getTypeFromSerial(String serial) {
        // The prefix is checked after lowercasing, so "E2..." gives Hd88Model. A serial such as
        // "e5..." matches none of e1 to e3, passes isCameraBySerial and gives GenericCameraModel,
        // while "x9..." throws. A null serial fails at toLowerCase.
        if (serial.toLowerCase().startsWith("e1")) {
            return Hd78Model.class;
        }
        if (serial.toLowerCase().startsWith("e2")) {
            return Hd88Model.class;
        }
        if (serial.toLowerCase().startsWith("e3")) {
            return Hd89Model.class;
        }
        if (!isCameraBySerial(serial)) {
            throw new IllegalArgumentException("bad serial");
        }
        return GenericCameraModel.class;
    }

    /**
     * The text is trimmed and lowercased before each comparison, so " HD89 " maps to Hd89Model.
     * Text that matches none of the four names maps to GenericCameraModel, and null fails at trim.
     */
    public static Class<? extends CameraFromSwanModel> getNewCameraByStringType(String cameraType) {
        if ("hd78".equals(cameraType.trim().toLowerCase())) {
            return Hd78Model.class;
        }
        if ("hd88".equals(cameraType.trim().toLowerCase())) {
            return Hd88Model.class;
        }
        if ("hd89".equals(cameraType.trim().toLowerCase())) {
            return Hd89Model.class;
        }
        if ("hd98".equals(cameraType.trim().toLowerCase())) {
            return Hd98Model.class;
        }
        return GenericCameraModel.class;
    }

    /**
     * moduleName starts equal to zoneName, so getDisplayZoneName shows the zone name until a
     * separate module name is set.
     */
    public CameraFromSwanModel(String ipAddress, String httpPort, String zoneName, String cameraMacAddress, String connectionInterface) {
        this.ipAddress = ipAddress;
        this.httpPort = httpPort;
        this.zoneName = zoneName;
        this.moduleName = zoneName;
        this.cameraMacAddress = cameraMacAddress;
        this.connectionInterface= connectionInterface;
    }

    public String getIpAddress() {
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

    /**
     * Session key defaults to "-1" like sessionID and is kept separately from it.
     */
    String sessionKey = "-1";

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
     * Picks the first non-empty source in the order direct serial, PMH serial, local ping serial.
     * For example, with an empty direct serial, PMH "E1A" and ping "E1B", the result is "E1A". The
     * ping value is returned even when it is empty.
     */
    public String getSerialNumber() {
        if (!TextUtils.isEmpty(this.serialCameraNumber)) {
            return this.serialCameraNumber;
        }
        if (!TextUtils.isEmpty(this.serialCameraNumberFromPmh)) {
            return this.serialCameraNumberFromPmh;
        }
        return this.serialCameraNumberFromLocalPing;
    }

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

    public void setSubType(int SubType) {
        this.SubType = SubType;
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

    public abstract ModuleType getType();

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
        return this.privacyModeStatus;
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

    public void setSystemParamsJsonObject(String serverParamsJsonArray) {
        this.SystemParamsJsonObject = serverParamsJsonArray;
    }

    public String getCmsParamsJsonObject() {
        return CmsParamsJsonObject;
    }

    public void setCmsParamsJsonObject(String serverParamsJsonArray) {
        this.CmsParamsJsonObject = serverParamsJsonArray;
    }

    public String getSmtpParamsJsonObject() {
        return SmtpParamsJsonObject;
    }

    public void setSmtpParamsJsonObject(String serverParamsJsonArray) {
        this.SmtpParamsJsonObject = serverParamsJsonArray;
    }

    public String getInstallerParamsJsonObject() {
        return InstallerParamsJsonObject;
    }

    public void setInstallerParamsJsonObject(String serverParamsJsonArray) {
        this.InstallerParamsJsonObject = serverParamsJsonArray;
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

    abstract PirSettingsModel initPirSettingsModel();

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
     * Reads the high or low resolution static thumbnail for this serial. A missing file or any
     * exception while locating or decoding it gives null.
     */
    public Bitmap getBitmap(boolean isBigByre){
        try {
            File file = getStaticThumbnailFile(ApplicationController.getInstance(), isBigByre);
            if( file!=null && file.exists() ){
                return BitmapFactory.decodeFile( file.getAbsolutePath() );
            }
        }catch (Exception e){

        }
        return null;
    }

    /**
     * Writes two static thumbnails. The small one is scaled to fit a square whose side is a
     * quarter of the maximum decode size and saved at quality 60. The full bitmap is saved at
     * quality 80. A later getBitmap reads back one of these two files.
     */
    public void setBitmap(Bitmap bitmap){
        ApplicationController context = ApplicationController.getInstance();

        int size = UtilsKt.getCameraThumbnailDecodeMaxSize(context) / 4;

        Bitmap smallThumbnail = UtilsKt.getBitmapFitInRect(bitmap, size, size, false);

        UtilsKt.bitmapToFile(smallThumbnail, getStaticThumbnailFile(context, false), null, 60);

        UtilsKt.bitmapToFile(bitmap, getStaticThumbnailFile(context, true), null, 80);

    }

    /**
     * Arrays.sort on File orders by path name, not modification time. Names produced by
     * getNewThumbnailFile are millisecond counts of equal digit length, so for those, name order
     * equals time order. The serial-named static thumbnails share this folder and are skipped.
     */
    public File getLatestThumbnailFile(Context context){
        // The folder is null when the serial is empty, and then no file is returned.
        File thumbnailFolder = getThumbnailFolder(context, this);
        if (thumbnailFolder != null && thumbnailFolder.exists() && thumbnailFolder.isDirectory()) {
            File[] listFiles = thumbnailFolder.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                // Sort the list (date)
                Arrays.sort(listFiles);
                // the newest file is the last one in the sorted list
                for (int i = listFiles.length - 1; i >= 0; i--) {
                    File file = listFiles[i];
                    // For example, with serial S and files 1000.jpg, 2000.jpg, S_h.jpg and
                    // S_l.jpg, the name sort puts the digits first. The loop from the end skips
                    // S_l.jpg and S_h.jpg and returns 2000.jpg.
                    if (file != null && !file.isDirectory()
                            && !file.getName().equals(getStaticThumbnailFile(context, true).getName())
                            && !file.getName().equals(getStaticThumbnailFile(context, false).getName())) {
                        return file;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keeps the entry that sorts last by name, the newest timestamped thumbnail and the two static
     * thumbnails, and deletes every other plain file. Nothing is done when the folder holds zero
     * or one entry. Delete failures are ignored.
     */
    public void clearThumbnailsFolder(Context context){

        // The folder comes from the current serial, so only thumbnails stored under that serial
        // are cleaned.
        File thumbnailFolder = getThumbnailFolder(context, this);

        if (thumbnailFolder != null && thumbnailFolder.exists() && thumbnailFolder.isDirectory()) {
            // clean up older files
            File[] listFiles = thumbnailFolder.listFiles();
            // A folder with one entry has nothing older to remove.
            if (listFiles != null && listFiles.length > 1) {
                // The newest timestamped file is found before the loop, so it is kept even though
                // the static thumbnails sort after it and it is not the last entry.
                File latestThumbnailFile = getLatestThumbnailFile(context);
                // Sort the list (date)
                Arrays.sort(listFiles);
                // delete everything except the last (newest) entry and the static thumbnails
                for (int i = listFiles.length - 2; i >= 0; i--) {
                    File file = listFiles[i];
                    if (file != null && !file.isDirectory() && !file.equals(latestThumbnailFile)
                            && !file.getName().equals(getStaticThumbnailFile(context, true).getName())
                            && !file.getName().equals(getStaticThumbnailFile(context, false).getName())) {
                        // The boolean result is dropped, so a file that cannot be deleted just
                        // stays in place.
                        file.delete();
                    }
                }
            }
        }
    }

    public String getRotSettingsJsonObject() {
        return RotSettingsJsonObject;
    }

    public void setRotSettingsJsonObject(String rotSettingsJsonObject) {
        this.RotSettingsJsonObject = rotSettingsJsonObject;
    }

    public String getRotZonesJsonObject() {
        return RotZonesJsonObject;
    }

    public void setRotZonesJsonObject(String rotZonesJsonObject) {
        this.RotZonesJsonObject = rotZonesJsonObject;
    }

    public boolean isPingable() {
        return isPingable;
    }

    public void setPingable(boolean isPingable) {
        this.isPingable = isPingable;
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
        return wifiHttpPort.trim();
    }

    public void setWifiHttpPort(String wifiHttpPort) {
        this.wifiHttpPort = wifiHttpPort;
    }

    public String getWifiIpAddress() {
        return wifiIpAddress;
    }

    /**
     * The Wi-Fi address is trimmed on write, while the Wi-Fi port is trimmed on read by
     * getWifiHttpPort instead.
     */
    public void setWifiIpAddress(String wifiIpAddress) {
        this.wifiIpAddress = wifiIpAddress.trim();
    }

    public String getWifiMacAddress() {
        return wifiMacAddress;
    }

    public String getConnectionInterface() { return connectionInterface; }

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

    public void setCameraConnection(CameraConnection cameraControlConnection) {
        this.cameraControlConnection = cameraControlConnection;
    }

    public CameraConnection getCameraVideoConnection() {
        return cameraVideoConnection;
    }

    public void setCameraVideoConnection(CameraConnection cameraConnection) {
        this.cameraVideoConnection = cameraConnection;
    }

    public CameraConnection getCameraHostLanConnection() {
        return cameraHostLanConnection;
    }

    public void setCameraHostLanConnection(CameraConnection cameraHostLanConnection) {
        this.cameraHostLanConnection = cameraHostLanConnection;
    }

    /**
     * Built lazily by the subclass hook on first request. If the hook returns null, it is called
     * again on the next request.
     */
    public PirSettingsModel getPirSettingsModel() {
        if ( pirSettings  == null ){
            pirSettings = initPirSettingsModel();
        }
        return pirSettings;
    }

    public boolean isVideoNotificationEnabled() {
        return VideoNotificationEnabled;
    }

    public void setVideoNotificationEnabled(boolean videoNotificationEnabled) {
        this.VideoNotificationEnabled = videoNotificationEnabled;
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

    /**
     * Chooses the control endpoint from the first SDP connection whose media is "control". The
     * listener is run once on each path that ends here, including after the asynchronous ping
     * response, so callers should continue their work inside it rather than after the call
     * returns.
     */
    public void updateControlConnectionFromSDP(final Context context,
                                               String sitePassword,
                                               final Runnable onFinishListener) {
        // Nothing to do when a candidate was already copied or the SDP has no connections.
        if (controlCandidateSet || sdp == null || sdp.connections.size() <= 0) {
            if (onFinishListener != null) {
                onFinishListener.run();
            }
            return;
        }
        for (final SDP.Connection connection : sdp.connections) {
            if (connection.media.equalsIgnoreCase("control")) {
                if (connection.candidates != null && connection.candidates.size() > 0) {
                    // After sorting, the first candidate is taken as the preferred one.
                    connection.sortCandidates();
                    final SDP.Candidate c = connection.candidates.get(0);
                    // The preferred candidate is used without a ping when it is the only one, when
                    // its type is relay or tcpturn (any case), or when it is localhost, because
                    // there is no better alternative to check against.
                    if ((connection.candidates.size() == 1)
                            || (c.type != null && Arrays.asList("relay", "tcpturn").contains(c.type.toLowerCase()))
                            || c.isLocalhost()) {
                        copyControlCandidate(c);
                        if (onFinishListener != null) {
                            onFinishListener.run();
                        }
                        return;
                    }
                    // verify the best candidate is reachable, otherwise fall back to a relay candidate
                    new CameraRequestAppPingStatus(c.address, String.valueOf(c.port), sitePassword,
                            new BasicRequest.ResponseListener() {
                                @Override
                                public void onResponse(BasicRequest.Response response) {
                                    // Success needs both a successful response and a
                                    // Result-Message header equal to "success", ignoring case.
                                    boolean isAppPingSuccess = response.isSuccess() && "success".equalsIgnoreCase(response.getHeader("Result-Message"));
                                    if (!isAppPingSuccess) {
                                        // Falls back to the first relay candidate in sorted order;
                                        // tcpturn is not considered here. If there is no relay
                                        // candidate, nothing is copied and controlCandidateSet
                                        // stays false, so a later call tries again.
                                        for (SDP.Candidate candidate : connection.candidates) {
                                            if ("relay".equalsIgnoreCase(candidate.type)) {
                                                copyControlCandidate(candidate);
                                                break;
                                            }
                                        }
                                    } else {
                                        copyControlCandidate(c);
                                    }
                                    if (onFinishListener != null) {
                                        onFinishListener.run();
                                    }
                                }
                            })
                            .execute(context);
                } else if (onFinishListener != null) {
                    onFinishListener.run();
                }
                // Only the first control connection is handled, even when it has no candidates.
                return;
            }
        }
        // Reached when no connection has control media; the listener still runs so the caller can
        // proceed.
        if (onFinishListener != null) {
            onFinishListener.run();
        }
    }

    /**
     * Logs the choice, then replaces the control connection with a new one built from the
     * candidate and overwrites ipAddress and httpPort. After that, getIpAddress and getHttpPort
     * return the candidate endpoint. A null candidate is only logged and changes nothing.
     */
    public void copyControlCandidate(SDP.Candidate candidate) {
        Log.d("ControlSDPCheck", UtilsKt.stringFormat("Found candidate for %s type: %s",
                new Object[]{getModuleName(), candidate != null ? candidate.type : null}));
        if (candidate != null) {
            CameraConnection controlConnection = new CameraConnection();
            controlConnection.setAddress(candidate.address);
            controlConnection.setPort(candidate.port);
            controlConnection.setPriority(candidate.priority);
            controlConnection.setTransport(candidate.transport);
            controlConnection.setType(candidate.type);
            setCameraConnection(controlConnection);
            ipAddress = candidate.address;
            httpPort = String.valueOf(candidate.port);
            controlCandidateSet = true;
        }
    }

    /**
     * Prefers the module name and uses the zone name only when the module name is null or empty.
     */
    public String getDisplayZoneName() {
        return !TextUtils.isEmpty(this.getModuleName()) ? this.getModuleName() : this.getZoneName();
    }

    /**
     * Compares types by their text, so only HD89 and HD98 report RTP support; supportsTuning uses
     * the same rule.
     */
    public boolean supportsRtpStreaming() {
        return getType() != null && Arrays.asList(ModuleType.HD89.getText(), ModuleType.HD98.getText()).contains(getType().getText());
    }

    public boolean supportsTuning() {
        return getType() != null && Arrays.asList(ModuleType.HD89.getText(), ModuleType.HD98.getText()).contains(getType().getText());
    }

    /**
     * Returns the first connection whose media equals mediaType ignoring case, or null when any
     * input is missing or nothing matches.
     */
    public SDP.Connection getSdpConnection(String mediaType) {
        if (mediaType == null || sdp == null || sdp.connections == null) {
            return null;
        }
        for (SDP.Connection connection : sdp.connections) {
            if (connection != null && mediaType.equalsIgnoreCase(connection.media)) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Creates a file named after the current time inside this camera's thumbnail folder.
     * @param context Application Context
     * @return a new file with a new name
     */
    public File getNewThumbnailFile(Context context){
        // The name is the current time in milliseconds plus ".jpg", so two calls within the same
        // millisecond produce the same name. getLatestThumbnailFile relies on these names sorting
        // in time order.
        String name =  "" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        return new File(getThumbnailFolder(context, this), name);
    }

    public File getStaticThumbnailFile(Context context, boolean highres){
        File thumbnailFolder = getThumbnailFolder(context, this);
        // For example, serial "E1X" with highres true gives "E1X_h.jpg", and with false gives
        // "E1X_l.jpg". The two cleanup methods skip these names.
        return new File(thumbnailFolder, "" + getSerialNumber() + (highres?"_h":"_l") + ".jpg");
    }

    /**
     * Walks the areas assigned in the login response and returns true when one has the given id.
     * It returns false when any link in the chain is null, for instance before login.
     */
    public boolean hasEnabledArea(int areaId){
        if ( loginResponse != null &&
                loginResponse.module != null &&
                loginResponse.module.assignment != null &&
                loginResponse.module.assignment.areas != null  ){
            for (CameraLoginResponse.Module.Zone zone : loginResponse.module.assignment.areas){
                if ( zone !=  null && zone.id == areaId){
                    return true;
                }
            }
        }
        return false;
    }

    public static File getThumbnailFolder(Context context, CameraFromSwanModel model) {
        // One subfolder per serial; returns null for a null model or an empty serial. When the
        // serial fields change, the folder changes with them.
        if (model != null && !TextUtils.isEmpty(model.getSerialNumber())) {
            return new File(getThumbnailFolder(context), model.getSerialNumber() + File.separator);
        }
        return null;
    }

    public static File getThumbnailFolder(Context context) {
        // Root of all camera thumbnail folders inside the app's private files directory.
        return new File(context.getFilesDir(), "thumbnails" + File.separator);
    }

    /**
     * Check if the serial is starting with e1...e7
     *
     * @param serial module serial
     * @return true if the serial belongs to a camera
     */
    public static boolean isCameraBySerial(String serial) {
        // The serial is trimmed and lowercased, and the loop tests prefixes "e1" to "e7". For
        // example, " E7ab" gives true and "e8x" gives false, while "e10" also gives true because
        // it starts with "e1". A null or empty serial gives false.
        if (!TextUtils.isEmpty(serial)) {
            serial = serial.toLowerCase().trim();
            for (int i = 1; i < 8; i++) {
                if (serial.startsWith("e" + i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if the module is camera by checking is it have a serial belongs to the cameras.
     */
    public static boolean isCameraModule(JSONObject module) {
        // Needs a "serial" key; any exception while reading it, such as a non-string value, is
        // swallowed and the module counts as not a camera.
        if (module != null && module.has("serial")) {
            try {
                return isCameraBySerial(module.getString("serial"));
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Public login result, set from outside this class and read by hasEnabledArea; it stays null
     * until assigned.
     */
    public CameraLoginResponse loginResponse;

}
