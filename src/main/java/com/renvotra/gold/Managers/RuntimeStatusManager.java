/*
 * Holds app-wide runtime state in memory, reached through one lazily created shared instance, so
 * every screen and manager that calls getInstance reads and writes the same fields. Most members
 * are plain getter/setter pairs over the current site, users, areas, zones, PGMs, settings, camera
 * lists and network addresses. A few carry behaviour: the native PjnathManager is created and torn
 * down on demand, IP-module upgrade details are stored per normalised module type, and the
 * panel-user list has listeners that are told of changes on the main thread. siteIsDisarmed reads
 * the stored AreaControlSummary, so it only gives a meaningful answer after that summary has been
 * set.
 */
package com.renvotra.gold.Managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.Dialogs.AreaControlSystemFragment;
import com.renvotra.gold.Models.AreaControlModel;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.CameraGetAccountsResponse;
import com.renvotra.gold.Models.EnabledCPUser;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.IPModuleModel;
import com.renvotra.gold.Models.ManagedConnection;
import com.renvotra.gold.Models.RotSetSettingModel;
import com.renvotra.gold.Models.SettingsModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.SoftwareUpdateInfo;
import com.renvotra.gold.Models.UsersModel;
import com.renvotra.gold.Models.V5Site;
import com.renvotra.gold.Models.ZoneModelFromServer;
import com.renvotra.gold.PNNeware;
import com.renvotra.gold.PanelUsersModel;
import com.renvotra.gold.Serials.Config_PGM;
import com.renvotra.gold.UtilsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

/**
 * manager for the android  (not saved)
 * this is basic context to the system .
 */
public class RuntimeStatusManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed object.
     */
    private static volatile RuntimeStatusManager instance;
    private boolean isinfrontvod;
    private SitesFromDbModel siteLoginOneSiteSwanData;

    private String tempServerPasswordSiteRegistration;

    private IPModuleModel tempPCS;
    private IPModuleModel tempIp150;

    private boolean syncIsFinnished;

    public boolean isPrivacyReceived() {
        return PrivacyReceived;
    }

    public void setPrivacyReceived(boolean privacyReceived) {
        PrivacyReceived = privacyReceived;
    }

    private boolean PrivacyReceived;


    private String xorRelayAddress;
    /**
     * A public field read and written directly rather than through an accessor; it starts false
     * for every new instance.
     */
    public  boolean validApplicationSession=false;//marks validity of the app session

    public PjnathManager getPjnathManager() {
        return pjnathManager;
    }

    /**
     * Creates the native manager lazily: the field is assigned only after initNativePjnathSetup
     * returns, so if setup throws, the field stays null and the next call tries again. Exceptions
     * are printed and swallowed, so callers must check getPjnathManager for null rather than rely
     * on this call succeeding.
     */
    public void CheckPjNath(){
        try {
        if (pjnathManager==null){
            PjnathManager manager=new PjnathManager();
            manager.initNativePjnathSetup();
            pjnathManager=manager;
        }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Stops the native manager and drops the reference so CheckPjNath can build a fresh one later.
     * If PjnathStop throws, the field is not cleared, and the exception is printed and swallowed;
     * calling it when nothing is running does nothing.
     */
    public void stopPjNath(){
        try {
            if (pjnathManager!=null){
                pjnathManager.PjnathStop();
                pjnathManager=null;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Package-private, so classes in this package can reach it without the getter; null until
     * CheckPjNath succeeds and again after stopPjNath.
     */
    PjnathManager pjnathManager;


    private ManagedConnection managedConnection;
    private ArrayList<CameraFromSwanModel> cameraFromSwanModelArrayListForUpdate;
    private ArrayList<CameraFromSwanModel> cameraFromSwanModelArrayListForWifi;

    /**
     * Keyed by lower-cased module type, because getCameraUpgradeInfo lower-cases its argument
     * before the lookup; entries stored under mixed-case keys would never be found there.
     */
    private HashMap<String,SoftwareUpdateInfo> cameraUpgradeInfoList = new HashMap<>();

    public String getXorRelayAddress() {
        return xorRelayAddress;
    }

    public void setXorRelayAddress(String xorRelayAddress) {
        this.xorRelayAddress = xorRelayAddress;
    }

    /**
     * Double-checked lazy creation: the unsynchronised first check keeps later calls lock-free,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * an instance.
     */
    public static RuntimeStatusManager getInstance() {
        if (instance == null) {
            // The lock is the ServerApi class object, not this class, so this block shares its
            // monitor with any other code that synchronises on ServerApi.class.
            synchronized (ServerApi.class) {
                if (instance == null) {
                    instance = new RuntimeStatusManager();
                }
            }
        }
        return instance;
    }

    public boolean isIsinfrontvod() {
        return isinfrontvod;
    }

    public void setIsinfrontvod(boolean isinfrontvod) {
        this.isinfrontvod = isinfrontvod;
    }

    public String getTempServerPasswordSiteRegistration() {
        return tempServerPasswordSiteRegistration;
    }

    public void setTempServerPasswordSiteRegistration(String tempServerPasswordSiteRegistration) {
        this.tempServerPasswordSiteRegistration = tempServerPasswordSiteRegistration;
    }



    public IPModuleModel getTempIp150() {
        return tempIp150;
    }

    public void setTempIp150(IPModuleModel tempIp150) {
        this.tempIp150 = tempIp150;
    }

    public IPModuleModel getTempPCS() {
        return tempPCS;
    }

    public void setTempPCS(IPModuleModel tempPCS) {
        this.tempPCS = tempPCS;
    }

    public ArrayList<CameraFromSwanModel> getCameraFromSwanModelArrayListForUpdate() {
        return cameraFromSwanModelArrayListForUpdate;
    }

    public void setCameraFromSwanModelArrayListForUpdate(ArrayList<CameraFromSwanModel> cameraFromSwanModelArrayListForUpdate) {
        this.cameraFromSwanModelArrayListForUpdate = cameraFromSwanModelArrayListForUpdate;
    }

    public ArrayList<CameraFromSwanModel> getCameraFromSwanModelArrayListForWifi() {
        return cameraFromSwanModelArrayListForWifi;
    }

    public void setCameraFromSwanModelArrayListForWifi(ArrayList<CameraFromSwanModel> cameraFromSwanModelArrayListForWifi) {
        this.cameraFromSwanModelArrayListForWifi = cameraFromSwanModelArrayListForWifi;
    }

    public boolean isSyncIsFinnished() {
        return syncIsFinnished;
    }

    public void setSyncIsFinnished(boolean syncIsFinnished) {
        this.syncIsFinnished = syncIsFinnished;
    }

    public SitesFromDbModel getSiteLoginOneSiteSwanData() {
        return siteLoginOneSiteSwanData;
    }

    /**
     * Logs the model through its toString before storing it; passing null is allowed and logs
     * "details:null".
     */
    public void setSiteLoginOneSiteSwanData(SitesFromDbModel siteLoginOneSiteSwan) {
        Log.d("SitesFromDbModel set:", "details:" + siteLoginOneSiteSwan);
        siteLoginOneSiteSwanData = siteLoginOneSiteSwan;
    }

    /**
     * Returns the stored map itself, so changes made through it are seen by getCameraUpgradeInfo;
     * it is null if setCameraUpgradeInfoList was given null.
     */
    public HashMap<String, SoftwareUpdateInfo> getCameraUpgradeInfoList() {
        return cameraUpgradeInfoList;
    }

    /**
     * Never returns null: a missing map, a null or empty type, or an unknown key all produce a new
     * default SoftwareUpdateInfo. For example "ABC" is looked up as "abc", and if there is no such
     * key, a fresh empty object comes back, one that is not stored in the map.
     */
    public SoftwareUpdateInfo getCameraUpgradeInfo(String moduleType)
    {
        SoftwareUpdateInfo softwareUpdateInfo = null;

        if(cameraUpgradeInfoList != null && !TextUtils.isEmpty(moduleType))
        {
            softwareUpdateInfo = cameraUpgradeInfoList.get(moduleType.toLowerCase());
        }

        if(softwareUpdateInfo == null)
        {
            softwareUpdateInfo =  new SoftwareUpdateInfo();
        }
        return softwareUpdateInfo;
    }

    /**
     * Routes through the String overload; a null enum becomes a null string and therefore a
     * default SoftwareUpdateInfo.
     */
    public SoftwareUpdateInfo getCameraUpgradeInfo(ModuleType moduleType)
    {
        return getCameraUpgradeInfo(moduleType != null ? moduleType.getText() : null);
    }

    /**
     * Accepts null; the String lookup guards against a null map, so reads still return default
     * objects.
     */
    public void setCameraUpgradeInfoList(HashMap<String, SoftwareUpdateInfo> cameraUpgradeInfoList) {
        this.cameraUpgradeInfoList = cameraUpgradeInfoList;
    }

    private String userCodeForLoginCall;

    public void setUserCodeForLoginCall(String userCodeForLoginCall) {
        this.userCodeForLoginCall = userCodeForLoginCall;
    }

    public String getUserCodeForLoginCall() {

        return userCodeForLoginCall;
    }

    private SettingsModel generalSettings;

    public void setGeneralSettings(SettingsModel generalSettings) {
        this.generalSettings = generalSettings;

    }

    public SettingsModel getGeneralSettings() {
        return generalSettings;
    }

    private ArrayList<UsersModel> usersDetailsModelArrayList;

    public void setUsersDetailsModelArrayList(ArrayList<UsersModel> usersDetailsModelArrayList) {
        this.usersDetailsModelArrayList = usersDetailsModelArrayList;

    }

    /**
     * Converts camera account records into UsersModel entries and stores them through the plain
     * setter, replacing the previous list. Null entries are skipped, and a null input list yields
     * an empty list rather than null.
     */
    public void setUsersDetailsModelArrayList2(ArrayList<CameraGetAccountsResponse.Account> cameraUserAccountsArrayList) {
        ArrayList<UsersModel> usersModelArrayList = new ArrayList<>();
        if (cameraUserAccountsArrayList != null) {
            for (CameraGetAccountsResponse.Account user : cameraUserAccountsArrayList) {
                if (user != null) {
                    // The tenth constructor argument is always the literal false here instead of a
                    // value taken from the account.
                    UsersModel model = new UsersModel(user.getAlarmEnabled(),
                            user.getCpUserId(),
                            user.getCpUserLabel(),
                            user.codeEnabled,
                            user.getEmail(),
                            user.getNotifyMasterOnLogin(),
                            user.getPhone(),
                            user.getType(),
                            user.getUserBlocked(),
                            false,
                            user.getUserId(),
                            user.getUserName()
                    );
                    usersModelArrayList.add(model);
                }
            }
        }

        setUsersDetailsModelArrayList(usersModelArrayList);
    }

    public ArrayList<UsersModel> getUsersDetailsModelArrayList() {
        return usersDetailsModelArrayList;
    }

    private ArrayList<EnabledCPUser> enabledCPUserArrayList;

    public void setEnabledCPUserArrayList(ArrayList<EnabledCPUser> enabledCPUserArrayList) {
        this.enabledCPUserArrayList = enabledCPUserArrayList;

    }

    public ArrayList<EnabledCPUser> getEnabledCPUserArrayList() {
        return enabledCPUserArrayList;
    }

    private AreaControlSummary areaControlSummary;

    public AreaControlSummary getAreaControlSummary() {
        return areaControlSummary;
    }

    public void setAreaControlSummary(AreaControlSummary areaControlSummary) {
        this.areaControlSummary = areaControlSummary;
    }
    private RotSetSettingModel rotSetSettingModel;

    public RotSetSettingModel getRotSetSettingModel() {
        return rotSetSettingModel;
    }

    public void setRotSetSettingModel(RotSetSettingModel rotSetSettingModel) {
        this.rotSetSettingModel = rotSetSettingModel;
    }

    private int currentRevisionNumberForCurrentSite;

    public int getCurrentRevisionNumberForCurrentSite() {
        return currentRevisionNumberForCurrentSite;
    }

    public void setCurrentRevisionNumberForCurrentSite(int currentRevisionNumberForCurrentSite) {
        this.currentRevisionNumberForCurrentSite = currentRevisionNumberForCurrentSite;
    }

    private boolean sessionOver=false;
    public void setSessionOver(boolean sessionOver){
        this.sessionOver = sessionOver;
    }

    public boolean isSessionOver() {
        return sessionOver;
    }

    private ArrayList<ZoneModelFromServer> zoneModelFromServerArrayList;

    public ArrayList<ZoneModelFromServer> getZoneModelFromServerArrayList() {
        return zoneModelFromServerArrayList;
    }

    public void setZoneModelFromServerArrayList(ArrayList<ZoneModelFromServer> zoneModelFromServerArrayList) {
        this.zoneModelFromServerArrayList = zoneModelFromServerArrayList;
    }

    private boolean stopKeepAlive = false;
    private JSONArray usersJsonArray;
    private Config_PGM[] configSelectedPGMs;
    private CopyOnWriteArrayList selectedPGMs;
    private CopyOnWriteArrayList tempSelectedPGMs;

    public boolean isStopKeepAlive() {
        return stopKeepAlive;
    }

    public void setStopKeepAlive(boolean stopKeepAlive) {
        this.stopKeepAlive = stopKeepAlive;
    }

    public JSONArray getUsersJsonArray() {
        return usersJsonArray;
    }

    public void setUsersJsonArray(JSONArray usersJsonArray) {
        this.usersJsonArray = usersJsonArray;
    }

    public Config_PGM[] getConfigSelectedPGMs() {
        return configSelectedPGMs;
    }

    public void setConfigSelectedPGMs(Config_PGM[] configSelectedPGMs) {
        this.configSelectedPGMs = configSelectedPGMs;
    }

    public CopyOnWriteArrayList getSelectedPGMs() {
        return selectedPGMs;
    }

    public void setSelectedPGMs(CopyOnWriteArrayList selectedPGMs) {
        this.selectedPGMs = selectedPGMs;
    }

    public CopyOnWriteArrayList getTempSelectedPGMs() {
        return tempSelectedPGMs;
    }

    public void setTempSelectedPGMs(CopyOnWriteArrayList tempSelectedPGMs) {
        this.tempSelectedPGMs = tempSelectedPGMs;
    }

    /**
     * A host:port string that stays the loopback default until setUdpAddress replaces it.
     */
    private String udpAddress = "127.0.0.1:5554";//default values
    /**
     * Starts as an empty map, but the setter can replace it with any map, null included.
     */
    private Map<String, ArrayList<AreaControlModel>> AreaFromPingStatus = new HashMap<>();

    public Map<String, ArrayList<AreaControlModel>> getAreaFromPingStatus() {
        return AreaFromPingStatus;
    }

    public void setAreaFromPingStatus(Map<String, ArrayList<AreaControlModel>> areaFromPingStatus) {
        AreaFromPingStatus = areaFromPingStatus;
    }

    private RequestQueue queue;

    public RequestQueue getQueue() {
        return queue;
    }

    /**
     * Builds a new Volley queue from the given Context on each call and replaces any earlier
     * reference; getQueue returns null until this has been called once.
     */
    public void setQueue(Context context) {
        queue = Volley.newRequestQueue(context);
    }

    //Runtime status for IPModule

    private HashMap<String,UpdateDetails> updateDetailsHashMap = new HashMap<String, UpdateDetails>();

    /**
     * One record per module type holding the upgrade URL, file name, server version and release
     * notes; it is created on demand by any of the four setters.
     */
    private class UpdateDetails{
        String ipModuleUpgradeURL;
        String ipModuleUpgradeFileName;
        /**
         * The only field with a default, so the version getter returns "" for an entry that exists
         * but was never given a version, while the other three fields return null in that case.
         */
        String ipModuleUpgradeServerVersion = "";
        String ipModuleWhatsNew;
    }

    /**
     * moduleType must not be null, since trim() is called on it. Keys are trimmed and lower-cased,
     * so " Ab " and "ab" hit the same entry. An unknown type returns "", but a known type whose
     * URL was never set returns null.
     */
    public String getIpModuleUpgradeURL(String moduleType)
    {
        if (updateDetailsHashMap.containsKey(moduleType.trim().toLowerCase())) {
            return updateDetailsHashMap.get(moduleType.trim().toLowerCase()).ipModuleUpgradeURL;
        }
        else{
            return "";
        }
    }
    /**
     * Creates the entry on first use and then sets one field, leaving the others untouched. For
     * example, setting only the URL for "x" makes getIpModuleUpgradeFileName("x") return null and
     * getIpModuleUpgradeServerVersion("x") return "".
     */
    public void setIpModuleUpgradeURL(String ipModuleUpgradeURL, String moduleType) {
        if (!updateDetailsHashMap.containsKey(moduleType.trim().toLowerCase())) {
            updateDetailsHashMap.put(moduleType.trim().toLowerCase(), new UpdateDetails());
        }
        updateDetailsHashMap.get(moduleType.trim().toLowerCase()).ipModuleUpgradeURL = ipModuleUpgradeURL;
    }

    public String getIpModuleUpgradeFileName(String moduleType) {
        if (updateDetailsHashMap.containsKey(moduleType.trim().toLowerCase())) {
            return updateDetailsHashMap.get(moduleType.trim().toLowerCase()).ipModuleUpgradeFileName;
        }
        else{
            return "";
        }
    }
    /**
     * Same create-then-assign pattern as the URL setter; the key is normalised by trim and
     * toLowerCase, so it must not be null.
     */
    public void setIpModuleUpgradeFileName(String ipModuleUpgradeFileName, String moduleType) {
        if (!updateDetailsHashMap.containsKey(moduleType.trim().toLowerCase())) {
            updateDetailsHashMap.put(moduleType.trim().toLowerCase(), new UpdateDetails());
        }
        updateDetailsHashMap.get(moduleType.trim().toLowerCase()).ipModuleUpgradeFileName=ipModuleUpgradeFileName;
    }

    /**
     * Returns "" both for an unknown type and for a known type whose version was never set,
     * because the record field defaults to "".
     */
    public String getIpModuleUpgradeServerVersion(String moduleType) {
        if (updateDetailsHashMap.containsKey(moduleType.trim().toLowerCase())) {
            return updateDetailsHashMap.get(moduleType.trim().toLowerCase()).ipModuleUpgradeServerVersion;
        }
        else{
            return "";
        }
    }
    public void setIpModuleUpgradeServerVersion(String ipModuleUpgradeServerVersion, String moduleType) {
        if (!updateDetailsHashMap.containsKey(moduleType.trim().toLowerCase())) {
            updateDetailsHashMap.put(moduleType.trim().toLowerCase(), new UpdateDetails());
        }
        updateDetailsHashMap.get(moduleType.trim().toLowerCase()).ipModuleUpgradeServerVersion=ipModuleUpgradeServerVersion;
    }

    public String getIpModuleWhatsNew(String moduleType) {
        if (updateDetailsHashMap.containsKey(moduleType.trim().toLowerCase())) {
            return updateDetailsHashMap.get(moduleType.trim().toLowerCase()).ipModuleWhatsNew;
        }
        else{
            return "";
        }
    }
    /**
     * Same create-then-assign pattern as the other setters; only the release-notes field of the
     * entry changes.
     */
    public void setIpModuleWhatsNew(String ipModuleWhatsNew, String moduleType) {
        if (!updateDetailsHashMap.containsKey(moduleType.trim().toLowerCase())) {
            updateDetailsHashMap.put(moduleType.trim().toLowerCase(), new UpdateDetails());
        }
        updateDetailsHashMap.get(moduleType.trim().toLowerCase()).ipModuleWhatsNew=ipModuleWhatsNew;
    }

    public String getUdpAddress() {
        return udpAddress;
    }

    public void setUdpAddress(String udpAddress) {
        this.udpAddress = udpAddress;
    }

    public long getCurrentIdOfPlayedPush() {
        return currentIdOfPlayedPush;
    }

    public void setCurrentIdOfPlayedPush(long currentPositionOfPlayedPush) {
        this.currentIdOfPlayedPush = currentPositionOfPlayedPush;

    }

    private long currentIdOfPlayedPush;

    private GeneralSettings.ClientBillingDetails clientBillingDetails;

    public void setClientBillingDetails(GeneralSettings.ClientBillingDetails clientDetails) {
        this.clientBillingDetails = clientDetails;
    }

    public GeneralSettings.ClientBillingDetails getClientBillingDetails() {
        return clientBillingDetails;
    }

    /**
     * Never replaced in this class, so listeners and callers holding this reference keep seeing
     * later changes made to the same list.
     */
    private CopyOnWriteArrayList<PanelUsersModel> mPanelUserList = new CopyOnWriteArrayList<>();
    /**
     * A plain ArrayList; entries are added and removed by the add/remove methods and by the
     * main-thread loop in notifyPanelUserListUpdated.
     */
    private ArrayList<OnPanelUserListUpdatedListener> mPanelUserListUpdatedListenerList = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so edits made by callers are what the listeners later
     * receive.
     */
    public synchronized CopyOnWriteArrayList<PanelUsersModel> getPanelUserList() {
        return mPanelUserList;
    }

    public ArrayList<OnPanelUserListUpdatedListener> getPanelUserListUpdatedListenerList() {
        return mPanelUserListUpdatedListenerList;
    }

    /**
     * Ignores null and listeners already registered. A newly added listener is called at once, on
     * the caller's thread, with the current list, so it does not have to wait for the next
     * notification.
     */
    public void addPanelUserListUpdatedListener(OnPanelUserListUpdatedListener onPanelUserListUpdatedListener) {
        if (onPanelUserListUpdatedListener != null && !mPanelUserListUpdatedListenerList.contains(onPanelUserListUpdatedListener)) {
            mPanelUserListUpdatedListenerList.add(onPanelUserListUpdatedListener);
            onPanelUserListUpdatedListener.onPanelUserListUpdated(mPanelUserList);
        }
    }

    /**
     * Removal is by equals match; a listener that was never added, or null, is ignored.
     */
    public void removePanelUserListUpdatedListener(OnPanelUserListUpdatedListener onPanelUserListUpdatedListener) {
        if (onPanelUserListUpdatedListener != null && mPanelUserListUpdatedListenerList.contains(onPanelUserListUpdatedListener)) {
            mPanelUserListUpdatedListenerList.remove(onPanelUserListUpdatedListener);
        }
    }

    /**
     * Posts delivery to the main looper, so listeners always run on the UI thread even when this
     * is called from a background thread; delivery happens later, not before this method returns.
     */
    public void notifyPanelUserListUpdated() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Walks from the last index down so that removing a null entry at i shifts only
                // indices already visited, and no listener is skipped.
                for (int i = (mPanelUserListUpdatedListenerList.size() - 1); i >= 0; i--) {
                    OnPanelUserListUpdatedListener onPanelUserListUpdatedListener = mPanelUserListUpdatedListenerList.get(i);
                    if (onPanelUserListUpdatedListener != null) {
                        onPanelUserListUpdatedListener.onPanelUserListUpdated(mPanelUserList);
                    } else {
                        mPanelUserListUpdatedListenerList.remove(i);
                    }
                }
            }
        });
    }

    /**
     * Builds a new list holding only the users that UtilsKt.isValidPanelUser accepts for the given
     * PNNeware; the stored list is unchanged, and an empty stored list gives an empty result.
     */
    public synchronized CopyOnWriteArrayList<PanelUsersModel> getValidPanelUsers(PNNeware pnNeware) {
        CopyOnWriteArrayList<PanelUsersModel> panelUsers = new CopyOnWriteArrayList<>();
        if (mPanelUserList != null) {
            //Filter
            for (PanelUsersModel panelUser : mPanelUserList) {
                if (UtilsKt.isValidPanelUser(pnNeware, panelUser)) {
                    panelUsers.add(panelUser);
                }
            }
        }
        return panelUsers;
    }

    /**
     * Receives the live panel-user list both on registration and on each notification.
     */
    public static interface OnPanelUserListUpdatedListener {
        public void onPanelUserListUpdated(CopyOnWriteArrayList<PanelUsersModel> usersList);
    }

    /**
     * Returns false as soon as any area in either list of the stored summary has a state other
     * than 0 or 1. It returns true when there is no summary, when both lists are null or empty, or
     * when every area passes.
     */
    public boolean siteIsDisarmed() {

        if (getAreaControlSummary() != null &&
                getAreaControlSummary().getAreaControlModelArrayListFromIPModule() != null) {
            // In the IP-module list, an area in the offline state does not get the exemption the
            // second loop gives, so it makes the result false.
            for (AreaControlModel areaControlModel : getAreaControlSummary().getAreaControlModelArrayListFromIPModule()) {
                int areaState = areaControlModel.getAreaState();
                if (areaState != 0 && areaState !=1){
                    return false;
                }
            }
        }

        if (getAreaControlSummary() != null &&
                getAreaControlSummary().getAreaControlModelArrayList() != null) {
            for (AreaControlModel areaControlModel : getAreaControlSummary().getAreaControlModelArrayList()) {
                int areaState = areaControlModel.getAreaState();
                // Here AREA_STATE_OFFLINE is also accepted, so an offline area does not stop the
                // site from counting as disarmed.
                if (areaState != AreaControlSystemFragment.AREA_STATE_OFFLINE && areaState != 0 && areaState != 1){
                    return false;
                }
            }
        }

        return true;
    }



    private V5Site v5Site;

    public V5Site getV5Site() {
        return v5Site;
    }

    public void setV5Site(V5Site V5Site) {
        this.v5Site = V5Site;
    }
    public void setTempInstallerEmail(String tempInstallerEmail) {

    }
    /**
     * Stored as given and returned unchanged; no null check or lifecycle handling is done here.
     */
    private SiteConnectionManager siteConnectionManager;
    public SiteConnectionManager getSiteConnectionManager() {
        return siteConnectionManager;
    }
    public void setSiteConnectionManager(SiteConnectionManager manager) {
        this.siteConnectionManager = manager;
    }
    /**
     * The field was declared near the top of the class; this setter and the getter below are its
     * only accessors.
     */
    public void setManagedConnection(ManagedConnection managedMacField) {
        this.managedConnection = managedMacField;
    }

    public ManagedConnection getManagedConnection(){
      return  this.managedConnection;
    }



}
