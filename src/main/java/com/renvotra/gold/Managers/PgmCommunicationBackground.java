/*
 * Keeps one connection record per site index so home-screen widgets can connect to a panel, poll
 * its status and show PGM and area states. HandleConnectViaWidget creates or reuses a record and
 * asks the connection service to open a socket. hookupPanel or hookupConnectTaskForWidget then run
 * a ConnectTask, whose onPostExecute starts a RefresherThread and a nine-minute update timer. The
 * static supportedPanelWidget flag picks one of two paths: service-driven refreshes whose reply
 * packets are parsed here, or direct polling through a PNNeware module. Records are shared between
 * the UI, the timers and the refresher thread through allConnections and widgetIds, and
 * setWidgetContext must run before any other call.
 */
package com.renvotra.gold.Managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.primitives.Bytes;
import com.renvotra.gold.Activities.SiteLogin;
import com.renvotra.gold.ArraysEx;
import com.renvotra.gold.Constants.PGMToZones;
import com.renvotra.gold.Cryptor;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Models.ConnectionResult;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.PgmFromCameraModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.PNNeware;
import com.renvotra.gold.PNNewarePacketReply;
import com.renvotra.gold.Pgm;
import com.renvotra.gold.R;
import com.renvotra.gold.Serials.Config_PGM;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;
import com.renvotra.gold.Widget.SimpleWidgetParadox;
import com.renvotra.gold.Widget.WidgetArea;
import com.renvotra.gold.Zone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;


public class PgmCommunicationBackground {
    private static PgmCommunicationBackground instance;
    private final static int GO_TO_SLEEP_AFTER = 1;
    /**
     * Maps a site user id to its app widget id. As a Guava BiMap it must stay one-to-one, so
     * inverse() can turn a widget id back into a site, and putting a widget id that another site
     * already holds throws IllegalArgumentException.
     */
    public BiMap<String, Integer> widgetIds = HashBiMap.create();

    /**
     * Opened once by the first setWidgetContext call. A site index used anywhere in this class is
     * a position in its getAllSites() list.
     */
    private SitesRepository dataSource;

    /**
     * Used for every broadcast, shared-preferences read and service start, so it is null and
     * unusable until setWidgetContext has run.
     */
    private Context widgetContext;

    /**
     * Connection records keyed by site index. It is a BiMap so the timers can find the index of
     * their own record through inverse(). killComSocket removes a record unless it is asked to
     * reconnect.
     */
    private BiMap<Integer, ManagedConnection> allConnections = HashBiMap.create();

    /**
     * Continues a widget connection once a broadcast carries the site index. A missing extra gives
     * -1, which finds no record, and hookupPanel then catches and prints the resulting exception.
     */
    private BroadcastReceiver connectToPanelFinished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hookupPanel(intent.getIntExtra("siteIndex", -1));
        }
    };

    /**
     * Holds the zone linked to one PGM. createStoredPgmsList fills in the zone index from shared
     * preferences, and updatePgmRuntime keeps the zone object and its open or closed state up to
     * date.
     */
    public final class PgmZoneInfo {
        private int zoneIndex;
        /**
         * True when the linked zone was last found among the panel's opened zones and false when
         * it was found among the closed ones. It keeps its old value when the zone is in neither
         * list.
         */
        private boolean assignedZoneState;
        private Zone panelRefAssignedZone;
        private int zoneTimer;

        public PgmZoneInfo(int initialZoneIndex) {
            zoneIndex = initialZoneIndex;
        }

        public Zone getPanelRefAssignedZone() {
            return panelRefAssignedZone;
        }

        public void setPanelRefAssignedZone(Zone panelRefAssignedZone) {
            this.panelRefAssignedZone = panelRefAssignedZone;
        }

        public boolean isAssignedZoneState() {
            return assignedZoneState;
        }

        public void setAssignedZoneState(boolean assignedZoneState) {
            this.assignedZoneState = assignedZoneState;
        }

        public int getZoneTimer() {
            return zoneTimer;
        }

        public void setZoneTimer(int zoneTimer) {
            this.zoneTimer = zoneTimer;
        }
    }

    /**
     * Per-site connection state read and written by the UI, the timers, the ConnectTask and the
     * refresher thread, all without locking.
     */
    public final class ManagedConnection {
        /**
         * Null until createStoredPgmsList runs, and then a copy-on-write list of the PGMs added to
         * the widget, so it can be iterated without ConcurrentModificationException while another
         * thread adds to it.
         */
        private List<PgmFromCameraModel> storedPgmsList;
        public SitesFromDbModel chosenSite;
        /**
         * Set when a connect starts and cleared by ConnectTask.doInBackground or by the first
         * successful refresh. While it is set, getConnectivityStatus reports 1 and another
         * HandleConnectViaWidget call cancels the attempt.
         */
        public boolean inConnectionProgress;
        /**
         * Set when a connect is started and cleared by killComSocket. HandleConnectViaWidget does
         * nothing for an existing record that is still active.
         */
        public boolean isActive;
        /**
         * The lower-cased panel serial number. Its first two characters choose the packet layout
         * in updatePgmStatusFromCommand.
         */
        public String panelType;
        /**
         * Returned by getArmingStatus for the widget of this site, and 0 until set.
         */
        public int armingStatus;
        /**
         * The nine-minute timer from startUpdateTimer, cancelled by killComSocket and killAll.
         */
        private CountDownTimer timerForUpdate;
        /**
         * The five-minute retry timer from startTimerForReconnect. killComSocket cancels it only
         * before starting a new one.
         */
        private CountDownTimer timerForReconnect;

        /**
         * The socket result that the connection service hands over on the supportedPanelWidget
         * path. It carries the cryptor, the PGM/area toggle and the tcpTurn that killComSocket
         * shuts down.
         */
        private ConnectionResult widgetConnectionResult;

        public ConnectionResult getWidgetConnectionResult() {
            return widgetConnectionResult;
        }

        public void setWidgetConnectionResult(ConnectionResult widgetConnectionResult) {
            this.widgetConnectionResult = widgetConnectionResult;
        }

        private ConnectTask connectTask = null;
        /**
         * Built only by hookupPanel. Its _panel and _commHandler serve the direct polling path
         * when supportedPanelWidget is false.
         */
        public PNNeware module = null;
        public int seqNumber = 1;

        /**
         * Built by hookupPanel but started only by ConnectTask.onPostExecute, which on the
         * supportedPanelWidget path replaces it with a fresh thread.
         */
        private RefresherThread refreshThread = null;
        /**
         * Zone links keyed by PGM index, added by createStoredPgmsList and read by
         * updatePgmRuntime.
         */
        private Map<Integer, PgmZoneInfo> assignedZones = new HashMap<>();
    }

    /**
     * Private so that getInstance is the only way to get the shared maps.
     */
    private PgmCommunicationBackground() {

    }

    /**
     * Creates the instance on first use. The timers, receivers and refresher thread all reach the
     * same records through it.
     */
    public static PgmCommunicationBackground getInstance() {
        if (instance == null) {
            instance = new PgmCommunicationBackground();
        }
        return instance;
    }

    /**
     * Starts from an empty map before rebuilding from preferences, so widgets no longer present in
     * the stored configuration lose their mapping.
     */
    public void initSiteMap(Context context) {
        widgetIds = HashBiMap.create();
        setWidgetContext(context);
    }

    /**
     * Tears the record down without reconnecting, then tells the widget. siteIndex must be a valid
     * position in getAllSites(), or the lookup throws before any broadcast is sent.
     */
    public void handleConnectToModuleFailed(int siteIndex) {
        killComSocket(siteIndex, false);
        // The explicit component makes only the widget provider receive the failure action.
        Intent intentUpdate = new Intent(widgetContext, SimpleWidgetParadox.class);
        intentUpdate.setAction("WIDGET_CONNECT_TO_MODULE_FAILED");
        intentUpdate.putExtra("appWidgetId", widgetIds.get(dataSource.getAllSites().get(siteIndex).getSiteUserId()));
        widgetContext.sendBroadcast(intentUpdate);
    }

    /**
     * killComSocket catches its own exceptions, so the broadcast still goes out when the site has
     * no record or resolves to -1.
     */
    public void handleConnectToPanelFailed(String siteUserId) {
        int siteIndex = getSiteIndexBySiteUserId(siteUserId);
        killComSocket(siteIndex, false);
        Intent intentUpdate = new Intent(widgetContext, SimpleWidgetParadox.class);
        intentUpdate.setAction("WIDGET_CONNECT_TO_PANEL_FAILED");
        intentUpdate.putExtra("appWidgetId", widgetIds.get(siteUserId));
        widgetContext.sendBroadcast(intentUpdate);
    }

    /**
     * Called by the refresher thread each time Update fails. It stops that thread through
     * killComSocket and reports the failed refresh to the widget.
     */
    public void handleRefreshStatusPanelFailed(String siteUserId) {
        int siteIndex = getSiteIndexBySiteUserId(siteUserId);
        killComSocket(siteIndex, false);
        Intent intentUpdate = new Intent(widgetContext, SimpleWidgetParadox.class);
        intentUpdate.setAction("WIDGET_REFRESH_STATUS_FAILED");
        intentUpdate.putExtra("appWidgetId", widgetIds.get(siteUserId));
        widgetContext.sendBroadcast(intentUpdate);
    }

    /**
     * Any exception from the lookup counts as not connected.
     */
    private boolean checkIfSocketConnected(int index) {
        try {
            return checkIfSocketConnected(getManagedConnection(index));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any null link in the chain from record to socket gives false. Socket.isConnected stays true
     * after a socket is closed, so this reports whether the current socket ever connected.
     */
    private boolean checkIfSocketConnected(ManagedConnection managedConnection) {
        return !(managedConnection == null || managedConnection.module == null || managedConnection.module._commHandler == null || managedConnection.module._commHandler.getConnectionResult() == null || managedConnection.module._commHandler.getConnectionResult().socket == null || !managedConnection.module._commHandler.getConnectionResult().socket.isConnected());

    }

    /**
     * Unboxes the stored Integer, so a site with no widget throws NullPointerException instead of
     * returning a value.
     */
    public int getWidgetIdForSite(String siteUserId) {
        return widgetIds.get(siteUserId);
    }

    /**
     * Returns null for a widget id that has no site.
     */
    public String getSiteUserIdForWidgetId(int widgetId) {
        return widgetIds.inverse().get(widgetId);
    }

    /**
     * Gives one entry per mapped widget, with -1 for a site user id that no longer matches any
     * stored site.
     */
    public ArrayList<Integer> getAllSitesIndex() {
        ArrayList<Integer> indices = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : widgetIds.entrySet()) {
            indices.add(getSiteIndexBySiteUserId(entry.getKey()));
        }
        return indices;
    }

    /**
     * Returns the empty string when the widget has no site, the site has no index, or no
     * connection record exists yet.
     */
    public String getSiteUserEmailForWidgetId(int widgetId) {
        String siteUserId = getSiteUserIdForWidgetId(widgetId);
        int siteIndex = getSiteIndexBySiteUserId(siteUserId);
        if (siteIndex != -1 && allConnections.get(siteIndex) != null) {
            return allConnections.get(siteIndex).chosenSite.getSiteEmailId();
        }
        return "";
    }

    /**
     * Reads the stored row for a logged-in site, which supplies the serial number, version data
     * and swan data that the record needs.
     */
    private SitesFromDbModel extractInitialDataFromDB(String siteUserId) {
        return dataSource.getLoggedInSite(siteUserId);
    }

    /**
     * Decides whether the module can serve the widget path. Both a module new enough and the
     * site's supportPanelWidget setting are required. A module version with fewer than three
     * dotted numeric parts throws, and the method returns false, as it does for any other
     * exception.
     */
    private boolean checkIfSupportedWithoutLogin(ManagedConnection managedConnection) {
        try {
            Context context = widgetContext;
            boolean bSupportWidget = false;
            GeneralSettings.SiteSettings siteSettings = GeneralSettingsManager.getSiteSettings(context, managedConnection.chosenSite);
            String panelSwan = managedConnection.chosenSite.getPanelVersion();
            String ipModuleVersion = managedConnection.chosenSite.getIPModuleModel().getVersion();
            String moduleTypeStr = managedConnection.chosenSite.getIPModuleModel().getModuleType();
            // Without a panel version the site is never treated as supported.
            if (panelSwan == null || panelSwan.equals(""))
                return false;
            String tmpVersion[] = null;
            if (ipModuleVersion != null)
                tmpVersion = ipModuleVersion.split("\\.");
            if (tmpVersion != null) {
                // For example, "4.10.9" gives major 4, minor 10 and subMinor 9.
                int major = Integer.parseInt(tmpVersion[0]);
                int minor = Integer.parseInt(tmpVersion[1]);
                int subMinor = Integer.parseInt(tmpVersion[2]);
                // For modules that report isPcs the minimum is 4.10.9. So 4.10.9 and 4.11.0 pass,
                // while 4.10.8 does not.
                if (managedConnection.chosenSite.getIPModuleModel().isPcs()) {
                    // The three named module types below skip the version check. Any other module
                    // needs at least 4.21, so 4.21.0 passes and 4.20.9 fails.
                    if (major > 4 || (major == 4 && minor > 10) || (major == 4 && minor == 10 && subMinor >= 9))
                        bSupportWidget = siteSettings.supportPanelWidget;
                } else if ("IP150+".equals(moduleTypeStr) || "IP160".equals(moduleTypeStr) || "IP170".equals(moduleTypeStr))
                    bSupportWidget = siteSettings.supportPanelWidget;
                else if (major > 4 || (major == 4 && minor >= 21))
                    bSupportWidget = siteSettings.supportPanelWidget;
            }
            // Stays false when the module version is null or no branch matched.
            return bSupportWidget;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Toggles a widget's connection. A second tap while connecting cancels the attempt, a tap
     * while disconnected starts one, and a tap while already connected does nothing. A record for
     * panelIndex must already exist, for example from getStoredPgmsList or pgmListChanged.
     * Otherwise the widget's stored configuration is removed.
     */
    public void HandleConnectViaWidget(int panelIndex, int widgetId) {
        ManagedConnection managedConnection = getManagedConnection(panelIndex);
        if (managedConnection == null) {
            try {
                // No record means the widget is dropped from the stored widget configuration
                // rather than connected.
                SimpleWidgetParadox.removeFromSharedPreferences(widgetContext, widgetId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        } else {
            if (dataSource != null && dataSource.isOpen()) {
                ArrayList<SitesFromDbModel> mSitesList = dataSource.getAllSites();
                // Guards the positional lookup below against out-of-range and negative indices.
                if (mSitesList != null && mSitesList.size() > panelIndex && panelIndex >= 0) {
                    SitesFromDbModel chosenSite = mSitesList.get(panelIndex);
                    ManagedConnection temp = getManagedConnection(panelIndex);
                    // Cancelling tears the record down (it is removed, since toReconnect is false)
                    // and shows the widget as disconnected.
                    if (temp != null && temp.inConnectionProgress) {
                        killComSocket(panelIndex, false);
                        sendUpdateButtonBroadcast(chosenSite.getSiteUserId(), false);
                        sendUpdateBroadcast(chosenSite.getSiteUserId(), false);
                    } else if (!checkIfSocketConnected(panelIndex) && (temp == null || !temp.inConnectionProgress)) {
                        ManagedConnection connection;
                        if (allConnections.containsKey(panelIndex)) {
                            connection = allConnections.get(panelIndex);
                            // An active record is left alone so a second connect is not started on
                            // top of the first.
                            if (connection.isActive) {
                                return;
                            }
                        } else {
                            connection = new ManagedConnection();
                            allConnections.put(panelIndex, connection);
                        }
                        // Reloads site data from the database only when the record has none, so a
                        // later DB change does not reach an existing record.
                        if (connection.chosenSite == null || connection.chosenSite.getSiteUserId() == null) {
                            connection.chosenSite = extractInitialDataFromDB(chosenSite.getSiteUserId());
                        }

                        // Fills in the IP module and PCS data from the stored swan data before
                        // checkIfSupportedWithoutLogin reads them on the next lines, so this order
                        // must be kept.
                        String Msite = connection.chosenSite.getSiteSwanData();
                        connection.chosenSite.setIpModule(SiteLogin.Companion.extractIPModule(Msite));
                        connection.chosenSite.setPcs(SiteLogin.Companion.extractPcs(Msite));

                        connection.panelType = getPanelTypeForMangegedConnection(connection.chosenSite);

                        // The flag is static and shared by every site, so the last site to start
                        // connecting decides the refresh path used by all records.
                        ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget = checkIfSupportedWithoutLogin(connection);
                        // The service opens the socket. The flags below mark the record busy and
                        // active so further taps cancel instead of reconnecting.
                        ConnectOrDisconnectToIp150OrPcs.startActionConnectViaWidget(widgetContext, panelIndex, true);
                        connection.isActive = true;
                        connection.inConnectionProgress = true;
                        sendUpdateButtonBroadcast(connection.chosenSite.getSiteUserId(), false);
                        try {
                            // Pauses the calling thread for 200 ms after the connect request has
                            // been sent.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
    }

    /**
     * Builds the module on the socket the service just opened and runs a ConnectTask. The
     * refresher thread is only created here and is started by onPostExecute when the connect
     * succeeds. Any failure, including a missing record, is caught and printed.
     */
    public void hookupPanel(int siteIndex) {
        try {
            ManagedConnection connection = allConnections.get(siteIndex);
            connection.refreshThread = new RefresherThread(connection);
            connection.setWidgetConnectionResult(ConnectOrDisconnectToIp150OrPcs.activeSocketWidget);
            connection.module = new PNNeware(widgetContext, connection.chosenSite, ConnectOrDisconnectToIp150OrPcs.activeSocketWidget);
            connection.connectTask = new ConnectTask(connection);
            connection.connectTask.execute(connection.chosenSite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as hookupPanel but without building a module or refresher thread. On the
     * supportedPanelWidget path doInBackground never touches the module and onPostExecute creates
     * its own thread.
     */
    public void hookupConnectTaskForWidget(int siteIndex) {
        try {
            ManagedConnection connection = allConnections.get(siteIndex);
            connection.setWidgetConnectionResult(ConnectOrDisconnectToIp150OrPcs.activeSocketWidget);
            connection.connectTask = new ConnectTask(connection);
            connection.connectTask.execute(connection.chosenSite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no record exists for the index.
     */
    public ManagedConnection getManagedConnection(int index) {
        return allConnections.get(index);
    }

    /**
     * Runs for 540000 ms (nine minutes), ticking once a second. Each tick sends a connected
     * refresh while the widget class's checkIfPhoneInSleepMode returns true. Once it returns
     * false, the tick tears the connection down and shows it as disconnected.
     */
    private void startUpdateTimer(final ManagedConnection managedConnection) {
        // A one-element array, because the anonymous timer cannot assign to a captured local
        // variable.
        final int[] timeLeft = {0};

        managedConnection.timerForUpdate = new CountDownTimer(540000, 1000) {

            @Override
            public void onTick(long milliSeconds) {
                if (SimpleWidgetParadox.checkIfPhoneInSleepMode(widgetContext)) {
                    sendUpdateBroadcast(managedConnection.chosenSite.getSiteUserId(), true);
                } else if (allConnections != null && allConnections.inverse() != null && allConnections.inverse().get(managedConnection) != null) {
                    PgmCommunicationBackground.getInstance().killComSocket(allConnections.inverse().get(managedConnection), false);
                    sendUpdateButtonBroadcast(managedConnection.chosenSite.getSiteUserId(), false);
                    sendUpdateBroadcast(managedConnection.chosenSite.getSiteUserId(), false);
                }

                // For example, a tick at 999 ms remaining stores 0 and a tick at 1500 ms stores 1.
                timeLeft[0] = (int) (milliSeconds / 1000);
            }

            @Override
            public void onFinish() {
                // Sends the final disconnected refresh only when the last tick recorded less than
                // one second remaining.
                if (timeLeft[0] == 0) {
                    sendUpdateBroadcast(managedConnection.chosenSite.getSiteUserId(), false);
                }
            }
        };
        managedConnection.timerForUpdate.start();
    }

    /**
     * Runs for five minutes, ticking every two seconds. While the sleep-mode check holds and no
     * connect is running, each tick retries HandleConnectViaWidget. The timer cancels itself as
     * soon as a connect is in progress, or tears the connection down and stops once the check
     * fails.
     */
    public void startTimerForReconnect(final ManagedConnection managedConnection) {
        final int[] timeLeft = {0};
        managedConnection.timerForReconnect = new CountDownTimer(5 * 60 * 1000, 2 * 1000) {

            @Override
            public void onTick(long milliSeconds) {
                if (SimpleWidgetParadox.checkIfPhoneInSleepMode(widgetContext)) {
                    if (!managedConnection.inConnectionProgress) {
                        Log.d("timerForReconnect", "started");
                        // getWidgetIdForSite throws if the site has lost its widget. The retry
                        // depends on the record kept by killComSocket(index, true).
                        PgmCommunicationBackground.getInstance().HandleConnectViaWidget(getSiteIndexBySiteUserId(managedConnection.chosenSite.getSiteUserId()), getWidgetIdForSite(managedConnection.chosenSite.getSiteUserId()));
                    } else {
                        this.cancel();
                        Log.d("timerForReconnect", "finished");
                    }
                } else if (allConnections != null && allConnections.inverse() != null && allConnections.inverse().get(managedConnection) != null) {
                    PgmCommunicationBackground.getInstance().killComSocket(allConnections.inverse().get(managedConnection), false);
                    sendUpdateButtonBroadcast(managedConnection.chosenSite.getSiteUserId(), false);
                    sendUpdateBroadcast(managedConnection.chosenSite.getSiteUserId(), false);
                    this.cancel();
                }

                timeLeft[0] = (int) (milliSeconds / 1000);
            }

            @Override
            public void onFinish() {
            }
        };
        managedConnection.timerForReconnect.start();
    }

    /**
     * Rebuilds the widget PGM list from the database, keeping only rows marked as added to the
     * widget. It also loads the zone linked to each of those PGMs from shared preferences.
     */
    private void createStoredPgmsList(ManagedConnection managedConnection) {
        List<PgmFromCameraModel> storedPgmsList = dataSource.getPgmDataSource().getPgmForSite(managedConnection.chosenSite.getSiteUserId(), managedConnection.chosenSite.getSiteEmailId());

        JSONObject pgmZonesSharedPrefInfo = getPgmZonesFromSharedPref();

        // A new list object replaces the old one, so a caller still holding the previous list from
        // getStoredPgmsList does not see the rebuild.
        managedConnection.storedPgmsList = new CopyOnWriteArrayList<>();
        for (int i = 0; i < storedPgmsList.size(); i++) {
            if (storedPgmsList.get(i).isAddedToWidget()) {
                // The id is the zero-based PGM index plus one, so index 0 gets id 1 and index 32
                // gets id 33.
                storedPgmsList.get(i).setId(storedPgmsList.get(i).getIndex() + 1);
                managedConnection.storedPgmsList.add(storedPgmsList.get(i));

                if (pgmZonesSharedPrefInfo != null) {
                    int zoneIndex = getAssignedZoneIndex(pgmZonesSharedPrefInfo, storedPgmsList.get(i).getIndex(), managedConnection.chosenSite.getSiteUserId());
                    // A negative result means no zone is configured for this PGM, so no
                    // PgmZoneInfo is stored.
                    if (zoneIndex >= 0) {
                        PgmZoneInfo pzi = new PgmZoneInfo(zoneIndex);
                        managedConnection.assignedZones.put(storedPgmsList.get(i).getIndex(), pzi);
                    }
                }
            }
        }
    }

    /**
     * When the key is absent it parses an empty object, so the result is null only if the stored
     * string is not valid JSON.
     */
    private JSONObject getPgmZonesFromSharedPref() {
        JSONObject zoneSharedPrefPgmConfig = null;
        SharedPreferences prefs = widgetContext.getSharedPreferences("APP_PGM_ZONE_CONFIGURATION", Context.MODE_PRIVATE);
        try {
            zoneSharedPrefPgmConfig = new JSONObject(prefs.getString("PGM_To_Site", (new JSONObject()).toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zoneSharedPrefPgmConfig;
    }

    /**
     * Builds this site's key for the PGM through PGMToZones.getJsonKeyForPgmConfig and returns its
     * stored zone index. It returns -1 when the key is absent or its value is not an integer.
     */
    private int getAssignedZoneIndex(JSONObject pgmZonesSharedPrefInfo, int pgmIndex, String siteUserId) {
        try {
            String zoneiidx = PGMToZones.getJsonKeyForPgmConfig(siteUserId, pgmIndex, " Zone_Index");
            if (pgmZonesSharedPrefInfo.has(zoneiidx)) {
                return pgmZonesSharedPrefInfo.getInt(zoneiidx);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Called when the site's PGM selection changes. It makes sure a record exists, rebuilds the
     * list and, when a module with panel PGMs is present, copies live states into the list. The
     * final broadcast also tears the record down when it is not active and not connecting.
     */
    public void pgmListChanged(int siteIndex) {
        if (allConnections.get(siteIndex) == null) {
            ManagedConnection newManagedConnect = new ManagedConnection();
            newManagedConnect.chosenSite = extractInitialDataFromDB(dataSource.getAllSites().get(siteIndex).getSiteUserId());
            newManagedConnect.panelType = getPanelTypeForMangegedConnection(newManagedConnect.chosenSite);
            allConnections.put(siteIndex, newManagedConnect);
        }
        createStoredPgmsList(allConnections.get(siteIndex));
        ManagedConnection managedConnection = allConnections.get(siteIndex);
        if (managedConnection.module != null && managedConnection.module._panel != null && managedConnection.module._panel.getPGMs() != null) {
            updatePgmRuntime(managedConnection);
        }
        sendUpdateBroadcast(siteIndex);
    }

    /**
     * Lower-cases the serial so hex letters match cases such as "2a". A null serial throws
     * NullPointerException.
     */
    private String getPanelTypeForMangegedConnection(SitesFromDbModel site) {
        String siteSerialNum = site.getPanelSerialNo();
        return siteSerialNum.toLowerCase();
    }

    /**
     * Parses the I/O block that follows the PGM records in a status reply: a marker byte at
     * offset, a signed size at offset+1 and data from offset+4. The data holds two 6-byte records,
     * for PGM index 32 and for index 33.
     */
    private void parseI_OsFromRefresh(PNNewarePacketReply reply, int offset, ManagedConnection managedConnection) {
        if (managedConnection.storedPgmsList.size() == 0)
            return;
        byte[] packet = reply.GetPacket();
        // Both the marker and the size byte must lie inside the packet.
        if (offset < 0 || offset + 1 >= packet.length)
            return;
        if ((packet[offset] & 0xFF) == (0x86)) {
            // The size is a signed byte, so a value above 127 reads as negative and the block is
            // skipped.
            int sizeOfInfo = packet[offset + 1];
            if (sizeOfInfo < 0 || offset + 4 > packet.length)
                return;
            // Arrays.copyOfRange pads with zero bytes when the range runs past the packet, so
            // pgmData always has sizeOfInfo bytes.
            byte[] pgmData = Arrays.copyOfRange(packet, offset + 4, offset + 4 + sizeOfInfo);
            // getStoredIndexByPgmIndex returns 0 when no entry matches, so the getIndex() check
            // below keeps another PGM's entry from being overwritten.
            PgmFromCameraModel pgmFromCameraModel = managedConnection.storedPgmsList.get(getStoredIndexByPgmIndex(managedConnection, 32));
            if (pgmFromCameraModel.getIndex() == 32 && pgmData.length >= 6) {
                Pgm pgm = new Pgm(pgmFromCameraModel.getIndex(), true);
                pgm.config(new Config_PGM("", pgmFromCameraModel.getIndex(), true, true));
                pgm.setEnabled(pgmData[0] == 1);
                // state 1 = on, 2 = off
                pgm.state(pgmData[1] == 1 ? Pgm.PGM_STATE_ON : Pgm.PGM_STATE_OFF);
                // A ref state of 0 means none recorded yet, so only the first state seen after the
                // list was built is kept.
                if (pgmFromCameraModel.getRefState() == 0) {
                    pgmFromCameraModel.setRefState(pgm.state());
                }
                pgmFromCameraModel.setStatus(pgm.state() == Pgm.PGM_STATE_ON);

                // Hours, minutes and seconds in bytes 3 to 5. For example, 1, 2, 3 gives 3600 +
                // 120 + 3 = 3723 seconds.
                int timeLeft = pgmData[3] * 3600 + pgmData[4] * 60 + pgmData[5];

                // A zero countdown is not passed on, so the Pgm keeps its default time.
                if (timeLeft > 0) {
                    pgm.setTimeLeft(timeLeft, ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget, widgetContext);
                }
                // The 8-byte record saved for this PGM by updatePgmStatusFromCommand. Byte 5 is
                // the zone link (0 none, 2 gives Zone(true), any other non-zero value gives
                // Zone(false)), and bytes 6 and 7 are minutes and seconds, so 2, 30 gives 150.
                if (pgmFromCameraModel.getDataForZoneAssignment() != null) {
                    byte[] pgmAssignData = pgmFromCameraModel.getDataForZoneAssignment();
                    if (pgmAssignData[5] != 0) {
                        pgm.setAssignedZone(new Zone(pgmAssignData[5] == 2));
                        pgm.setZoneTimer(pgmAssignData[6] * 60 + pgmAssignData[7]);
                        pgm.setPgmZoneStatus(true);
                    }
                    pgmFromCameraModel.setAssignedToZoneForWidget(pgmAssignData[5] != 0);
                    // Stores the link flag in the database on every refresh, including when it is
                    // unchanged.
                    dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgmFromCameraModel);
                }

                // A new Pgm object replaces the previous one on each refresh, so references to the
                // old one stop updating.
                pgmFromCameraModel.setPanelRefPgm(pgm);
            }

            // The second record uses bytes 6 to 11 with the same layout, offset by six.
            pgmFromCameraModel = managedConnection.storedPgmsList.get(getStoredIndexByPgmIndex(managedConnection, 33));
            if (pgmFromCameraModel.getIndex() == 33 && pgmData.length >= 12) {
                Pgm pgm = new Pgm(pgmFromCameraModel.getIndex(), true);
                pgm.config(new Config_PGM("", pgmFromCameraModel.getIndex(), true, true));

                pgm.setEnabled(pgmData[6] == 1);
                pgm.state(pgmData[7] == 1 ? Pgm.PGM_STATE_ON : Pgm.PGM_STATE_OFF);
                if (pgmFromCameraModel.getRefState() == 0) {
                    pgmFromCameraModel.setRefState(pgm.state());
                }
                pgmFromCameraModel.setStatus(pgm.state() == Pgm.PGM_STATE_ON);

                int timeLeft = pgmData[9] * 3600 + pgmData[10] * 60 + pgmData[11];

                if (timeLeft > 0) {
                    pgm.setTimeLeft(timeLeft, ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget, widgetContext);
                }
                if (pgmFromCameraModel.getDataForZoneAssignment() != null) {
                    byte[] pgmAssignData = pgmFromCameraModel.getDataForZoneAssignment();
                    if (pgmAssignData[5] != 0) {

                        pgm.setAssignedZone(new Zone(pgmAssignData[5] == 2));
                        pgm.setZoneTimer(pgmAssignData[6] * 60 + pgmAssignData[7]);
                        pgm.setPgmZoneStatus(true);
                    }
                    pgmFromCameraModel.setAssignedToZoneForWidget(pgmAssignData[5] != 0);
                    dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgmFromCameraModel);
                }
                pgmFromCameraModel.setPanelRefPgm(pgm);
            }
        }
    }

    /**
     * Same parsing as parseI_OsFromRefresh for a reply to an I/O command, whose size is at byte 3
     * and data runs from byte 6 to byte sizeOfInfo+1. The site needs a record with a built PGM
     * list. Unlike the refresh parser, the time left is passed on even when it is zero.
     */
    public void updateI_OsStatusFromCommand(PNNewarePacketReply replyPacket, short type, ConnectionResult connection) {

        ManagedConnection managedConnection = getInstance().getManagedConnection(getSiteIndexBySiteUserId(connection.site.getSiteUserId()));

        byte[] packet = replyPacket.GetPacket();
        if (packet.length < 6)
            return;
        // Signed, so a size byte above 127 reads as negative and the next check rejects it.
        int sizeOfInfo = packet[3];
        if (sizeOfInfo + 2 < 6)
            return;
        // For example, a size of 14 copies bytes 6 to 15, which is ten bytes. That is enough for
        // the index-32 record but not for the index-33 record, which needs twelve.
        byte[] pgmData = Arrays.copyOfRange(packet, 6, sizeOfInfo + 2);
        PgmFromCameraModel pgmFromCameraModel = managedConnection.storedPgmsList.get(getStoredIndexByPgmIndex(managedConnection, 32));
        if (pgmFromCameraModel.getIndex() == 32 && pgmData.length >= 6) {
            Pgm pgm = new Pgm(pgmFromCameraModel.getIndex(), true);
            pgm.config(new Config_PGM("", pgmFromCameraModel.getIndex(), true, true));
            pgm.setEnabled(pgmData[0] == 1);
            pgm.state(pgmData[1] == 1 ? Pgm.PGM_STATE_ON : Pgm.PGM_STATE_OFF);
            if (pgmFromCameraModel.getRefState() == 0) {
                pgmFromCameraModel.setRefState(pgm.state());
            }
            pgmFromCameraModel.setStatus(pgm.state() == Pgm.PGM_STATE_ON);
            // Hours, minutes and seconds, as in the refresh parser, so 0, 5, 0 gives 300 seconds.
            pgm.setTimeLeft(pgmData[3] * 3600 + pgmData[4] * 60 + pgmData[5], ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget, widgetContext);

            if (pgmFromCameraModel.getDataForZoneAssignment() != null) {
                byte[] pgmAssignData = pgmFromCameraModel.getDataForZoneAssignment();
                if (pgmAssignData[5] != 0) {
                    pgm.setAssignedZone(new Zone(pgmAssignData[5] == 2));
                    pgm.setZoneTimer(pgmAssignData[6] * 60 + pgmAssignData[7]);
                    pgm.setPgmZoneStatus(true);
                }
                pgmFromCameraModel.setAssignedToZoneForWidget(pgmAssignData[5] != 0);
                dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgmFromCameraModel);
            }
            pgmFromCameraModel.setPanelRefPgm(pgm);
        }

        pgmFromCameraModel = managedConnection.storedPgmsList.get(getStoredIndexByPgmIndex(managedConnection, 33));
        // The second record starts at byte 6 of pgmData and needs all twelve bytes.
        if (pgmFromCameraModel.getIndex() == 33 && pgmData.length >= 12) {
            Pgm pgm = new Pgm(pgmFromCameraModel.getIndex(), true);
            pgm.config(new Config_PGM("", pgmFromCameraModel.getIndex(), true, true));

            pgm.setEnabled(pgmData[6] == 1);
            pgm.state(pgmData[7] == 1 ? Pgm.PGM_STATE_ON : Pgm.PGM_STATE_OFF);

            pgmFromCameraModel.setStatus(pgm.state() == Pgm.PGM_STATE_ON);
            if (pgmFromCameraModel.getRefState() == 0) {
                pgmFromCameraModel.setRefState(pgm.state());
            }
            pgm.setTimeLeft(pgmData[9] * 3600 + pgmData[10] * 60 + pgmData[11], ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget, widgetContext);

            if (pgmFromCameraModel.getDataForZoneAssignment() != null) {
                byte[] pgmAssignData = pgmFromCameraModel.getDataForZoneAssignment();
                if (pgmAssignData[5] != 0) {
                    pgm.setAssignedZone(new Zone(pgmAssignData[5] == 2));
                    pgm.setZoneTimer(pgmAssignData[6] * 60 + pgmAssignData[7]);
                    pgm.setPgmZoneStatus(true);
                }
                pgmFromCameraModel.setAssignedToZoneForWidget(pgmAssignData[5] != 0);
                dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgmFromCameraModel);
            }
            pgmFromCameraModel.setPanelRefPgm(pgm);
        }
    }

    /**
     * Decodes a PGM status reply using a layout chosen by the first two characters of panelType.
     * PGM records update the stored widget entries, records above the regular PGM range are kept
     * as zone-assignment data, and the I/O block after the records is parsed last. panelType must
     * have at least two characters.
     */
    public void updatePgmStatusFromCommand(PNNewarePacketReply replyPacket, short type, ConnectionResult connection) {
        ManagedConnection managedConnection = getInstance().getManagedConnection(getSiteIndexBySiteUserId(connection.site.getSiteUserId()));
        String panelType = managedConnection.panelType;
        switch (panelType.substring(0, 2)) {
            case "07":
            case "05":
            case "04":
            case "03": {

                // Group A layout: byte 1 is the packet length, byte 3 is a loading flag, the low
                // nibble of byte 4 is the record count, and 8-byte records start at byte 5.
                if (replyPacket.GetPacket().length < 5)
                    return;
                // The length is a signed byte, so lengths above 127 read as negative and the
                // packet is dropped.
                int packetLen = replyPacket.GetPacket()[1];
                if (packetLen < 5)
                    return;
                int i = replyPacket.GetPacket()[4] & 0xFF;
                // Only the low four bits count, so 0x23 gives three records and the count never
                // exceeds 15.
                int pgmCount = (i & 0xF);
                byte[] pgmData = Arrays.copyOfRange(replyPacket.GetPacket(), 5, packetLen);
                Log.d("pgms_widget", "packet size: " + packetLen);
                int index = 0;
                if (managedConnection.storedPgmsList == null) {
                    createStoredPgmsList(managedConnection);
                }
                // A packet with more records than stored widget PGMs is ignored as a whole.
                if (pgmCount > managedConnection.storedPgmsList.size())
                    return;

                for (index = 0; index < pgmCount; index++) {
                    if (pgmData.length < 8)
                        break;
                    // The first record byte is a one-based PGM number and stored indices are
                    // zero-based, so number 3 looks up index 2. When nothing matches, entry 0
                    // receives the record and its index.
                    PgmFromCameraModel pgmFromCameraModel = managedConnection.storedPgmsList.get(getStoredIndexByPgmIndex(managedConnection, pgmData[0] - 1));
                    // Numbers 33 and above (indices 32 and up) are the I/O records. Their raw 8
                    // bytes are kept so parseI_OsFromRefresh can read the zone link from bytes 5
                    // to 7.
                    if (pgmData[0] > 32) {
                        pgmFromCameraModel.setDataForZoneAssignment(Arrays.copyOfRange(pgmData, 0, 8));
                        pgmFromCameraModel.setIndex(pgmData[0] - 1);
                        // Drops the consumed 8-byte record. copyOfRange pads with zeros up to
                        // packetLen.
                        pgmData = Arrays.copyOfRange(pgmData, 8, packetLen);
                        continue;
                    }
                    pgmFromCameraModel.setIndex(pgmData[0] - 1);
                    Pgm pgm = new Pgm(pgmFromCameraModel.getIndex(), false);
                    pgm.config(new Config_PGM("", pgmFromCameraModel.getIndex(), true, false));

                    // Bit 0 of the flag byte is the on state and bit 4, tested below, is the
                    // enabled flag.
                    if ((pgmData[1] & 1) != 0) {
                        pgm.state(Pgm.PGM_STATE_ON);
                    } else {
                        pgm.state(Pgm.PGM_STATE_OFF);
                    }
                    if (pgmFromCameraModel.getRefState() == 0) {
                        pgmFromCameraModel.setRefState(pgm.state());
                    }
                    pgmFromCameraModel.setStatus(pgm.state() == Pgm.PGM_STATE_ON);
                    pgm.setEnabled((pgmData[1] & 0x10) != 0);
                    // A non-zero byte 3 marks the panel as still loading, which also triggers
                    // another PGM refresh after the loop.
                    pgm.setLoadingForWidget((replyPacket.GetPacket()[3]) != 0);

                    // A 24-bit little-endian seconds count in bytes 2 to 4. For example, 0x2C,
                    // 0x01, 0x00 gives 300.
                    i = pgmData[2] & 0xFF;
                    i |= (pgmData[3] & 0xFF) << 8;
                    i |= (pgmData[4] & 0xFF) << 16;
                    if (i != 0)
                        pgm.setTimeLeft(i, ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget, widgetContext);
                    // Byte 5 is the zone link (0 none, 2 gives Zone(true)), and bytes 6 and 7 give
                    // a zone timer of minutes*60 + seconds.
                    if (pgmData[5] != 0) {
                        pgm.setAssignedZone(new Zone(pgmData[5] == 2));
                        pgm.setZoneTimer(pgmData[6] * 60 + pgmData[7]);
                        pgm.setPgmZoneStatus(true);
                    }
                    pgmFromCameraModel.setAssignedToZoneForWidget(pgmData[5] != 0);
                    dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgmFromCameraModel);
                    pgmFromCameraModel.setPanelRefPgm(pgm);
                    pgmData = Arrays.copyOfRange(pgmData, 8, packetLen);
                }
                // The I/O block starts right after the packet length, at offset packetLen.
                parseI_OsFromRefresh(replyPacket, packetLen, managedConnection);
                if (replyPacket.GetPacket()[3] != 0) {
                    ConnectOrDisconnectToIp150OrPcs.startActionRefreshEvoStatus(widgetContext, getSiteIndexBySiteUserId(managedConnection.chosenSite.getSiteUserId()), "actionRefreshEvoPgms");
                }
                break;
            }
            case "2a":
            case "20":
            case "21":
            case "31":
            case "45":
            case "29":
            case "28":
                // Group B layout: the low nibble of byte 3 is the record count and up to four
                // 8-byte records follow in bytes 4 to 35.
                if (replyPacket.GetPacket().length < 4)
                    return;
                int i = replyPacket.GetPacket()[3] & 0xFF;
                int pgmCount = (i & 0xF);
                // Always 32 bytes. copyOfRange pads a shorter packet with zeros, so short replies
                // decode as empty records.
                byte[] pgmData = Arrays.copyOfRange(replyPacket.GetPacket(), 4, 36);
                Log.d("pgms_widget", "packet size: " + pgmData.length);
                if (managedConnection.storedPgmsList == null) {
                    createStoredPgmsList(managedConnection);
                }
                if (managedConnection.storedPgmsList.size() == 0)
                    return;
                for (int index = 0; index < pgmCount && index < 4; index++) {
                    PgmFromCameraModel pgmFromCameraModel;
                    // Numbers above 15 are I/O records stored under number + 16, so 16 maps to
                    // index 32 and 17 to 33. A zero byte is put in front so that the zone-link
                    // byte lands at offset 5, as in group A, for parseI_OsFromRefresh.
                    if (pgmData[0] > 15) {
                        pgmFromCameraModel = managedConnection.storedPgmsList.get(getStoredIndexByPgmIndex(managedConnection, pgmData[0] + 16));
                        byte[] newData = new byte[1];
                        newData = Bytes.concat(newData, Arrays.copyOfRange(pgmData, 0, 8));
                        pgmFromCameraModel.setIndex(pgmData[0] + 16);
                        pgmFromCameraModel.setDataForZoneAssignment(newData);
                        pgmData = Arrays.copyOfRange(pgmData, 8, pgmData.length);
                        continue;
                    }
                    // In this layout the record's first byte is already the zero-based index.
                    pgmFromCameraModel = managedConnection.storedPgmsList.get(getStoredIndexByPgmIndex(managedConnection, pgmData[0]));
                    pgmFromCameraModel.setIndex(pgmData[0]);
                    Pgm pgm = new Pgm(pgmFromCameraModel.getIndex(), false);
                    pgm.config(new Config_PGM("", pgmFromCameraModel.getIndex(), true, false));

                    // Here bit 5 of the flag byte is the on state. The enabled flag is not sent,
                    // so every PGM is shown enabled.
                    if ((pgmData[1] & 0x20) != 0) {
                        pgm.state(Pgm.PGM_STATE_ON);
                    } else {
                        pgm.state(Pgm.PGM_STATE_OFF);
                    }
                    if (pgmFromCameraModel.getRefState() == 0) {
                        pgmFromCameraModel.setRefState(pgm.state());
                    }

                    pgmFromCameraModel.setStatus(pgm.state() == Pgm.PGM_STATE_ON);
                    pgm.setEnabled(true);
                    // Bit 0 of byte 7 sets the time base to minutes, otherwise seconds.
                    pgm.timeBase((pgmData[7] & 1) != 0 ? Pgm.PGMTimeBase.pgmInMin : Pgm.PGMTimeBase.pgmInSec);
                    // A 16-bit big-endian count in bytes 2 and 3, scaled by 1.0 for minutes or 0.1
                    // otherwise and truncated to int. For example, 0x01, 0x2C gives 300, then 30
                    // in the seconds base.
                    i = (pgmData[2] & 0xFF) * 256 + (pgmData[3] & 0xFF);
                    i *= (pgm.timeBase() == Pgm.PGMTimeBase.pgmInMin) ? 1.0 : 0.1;
                    pgm.setTimeLeft(i, ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget, widgetContext);
                    // The zone link sits at byte 4 here, with minutes and seconds in bytes 5 and
                    // 6.
                    if (pgmData[4] != 0) {
                        pgm.setAssignedZone(new Zone(pgmData[4] == 2));
                        pgm.setZoneTimer(pgmData[5] * 60 + pgmData[6]);
                        pgm.setPgmZoneStatus(true);
                    }
                    pgmFromCameraModel.setAssignedToZoneForWidget(pgmData[4] != 0);
                    dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgmFromCameraModel);
                    pgmFromCameraModel.setPanelRefPgm(pgm);
                    pgmData = Arrays.copyOfRange(pgmData, 8, pgmData.length);
                }
                // The I/O block sits at the fixed offset 37, after the four records.
                parseI_OsFromRefresh(replyPacket, 37, managedConnection);
                break;
            default:
                break;
        }

    }

    /**
     * Copies area states from a status reply into the widget's areas, which are shared with
     * GeneralSettingsManager. Serials starting with "05" or "07" use 6-byte area records that
     * start at a reply-dependent offset. Other panels use 4-byte records inside a 32-byte slice.
     * Status codes are 5, 4 or 3, then 1, and 2 when none of the tested bits are set.
     */
    public void _process_AreaStatus(PNNewarePacketReply reply, ConnectionResult mConnectionResult, int areaIndex, int areaCount) {

        List<WidgetArea> areas = GeneralSettingsManager.getSiteSettings(widgetContext, mConnectionResult.site).widgetAreas;

        byte[] areaPacket;
        if (Arrays.asList("05", "07").contains(mConnectionResult.site.getPanelSerialNo().substring(0, 2))) {
            // Replies for areas below index 6 carry their records from byte 38 and others from
            // byte 10, so areaIndex is the number of the first area in this reply.
            if (areaIndex < 6) {
                areaPacket = ArraysEx.copyOfRange(reply.GetPacket(), 38, (38 + (36)));
            } else {
                areaPacket = ArraysEx.copyOfRange(reply.GetPacket(), 10, 77);
            }
            // Stops at the first of: the area count, the end of the slice, or the end of the
            // widget area list.
            for (int i = 0; i < areaCount && ((6 * i) + 3) < areaPacket.length && (areaIndex + i) < areas.size(); i++) {
                int currentAreaIndex = areaIndex + i;
                int areaStatus = 2;
                // Bits are tested in priority order, so 0x05 (bits 0 and 2) gives 5 and 0x01 alone
                // gives 1.
                if ((areaPacket[(i * 6)] & (1 << 2)) != 0) {
                    areaStatus = 5;
                } else if ((areaPacket[6 * i] & (1 << 3)) != 0) {
                    areaStatus = 3;
                } else if ((areaPacket[6 * i] & (1)) != 0)
                {
                    areaStatus = 1;
                }
                // In alarm when bit 6 of the fourth byte or any of bits 4 to 7 of the first byte
                // is set.
                areas.get(currentAreaIndex).inAlarm = ((areaPacket[((6 * i) + 3)] & (1 << 6)) != 0) || ((areaPacket[(6 * i)] & (1 << 5)) != 0) ||
                        ((areaPacket[(6 * i)] & (1 << 6)) != 0) ||
                        ((areaPacket[(6 * i)] & (1 << 7)) != 0) || ((areaPacket[(6 * i)] & (1 << 4)) != 0);
                areas.get(currentAreaIndex).inExitDelay = (areaPacket[((6 * i) + 1)] & (1 << 1)) != 0;
                areas.get(currentAreaIndex).areaStatus = areaStatus;
            }

        } else {
            for (WidgetArea area : areas) {
                int areaStatus = 2;
                areaPacket = ArraysEx.copyOfRange(reply.GetPacket(), 4, 36);
                // Area n's bytes sit at slice offsets 4n+13 (status) and 4n+14 (exit delay in bit
                // 0), so area 1 uses 17 and 18.
                area.inExitDelay = (areaPacket[(area.areaIndex * 4) + 14] & (1)) != 0;
                // Bit 2 gives 5, then bit 1 gives 4, then bit 0 gives 1, and 2 otherwise, so 0x06
                // gives 5.
                if ((areaPacket[(area.areaIndex * 4) + 13] & (1 << 2)) != 0) {
                    areaStatus = 5;
                } else if ((areaPacket[(area.areaIndex * 4) + 13] & (1 << 1)) != 0) {
                    areaStatus = 4;
                } else if ((areaPacket[(area.areaIndex * 4) + 13] & (1)) != 0)
                {
                    areaStatus = 1;
                }
                area.inAlarm = ((areaPacket[(area.areaIndex * 4) + 13] & (1 << 4)) != 0);

                if (((areaPacket[(area.areaIndex * 4) + 13] & (1 << 7)) != 0) ||
                        ((areaPacket[(area.areaIndex * 4) + 13] & (1 << 6)) != 0) ||
                        ((areaPacket[(area.areaIndex * 4) + 13] & (1 << 5)) != 0)) {
                    area.inAlarm = ((areaPacket[(area.areaIndex * 4) + 13] & (1 << 4)) != 0);
                }
                area.areaStatus = areaStatus;
            }
        }
    }

    /**
     * Linear search for the list position holding the PGM index. It returns 0 both for a match at
     * position 0 and for no match, so callers must check the entry's getIndex(). storedPgmsList
     * must already be built when the record is non-null.
     */
    public static int getStoredIndexByPgmIndex(ManagedConnection managedConnection, int pgmIndex) {
        if (managedConnection == null || managedConnection.storedPgmsList.size() == 0)
            return 0;
        for (int i = 0; i < managedConnection.storedPgmsList.size(); i++) {
            if (managedConnection.storedPgmsList.get(i).getIndex() == pgmIndex)
                return i;
        }
        return 0;
    }

    public void updatePgmRuntime(int index) {
        updatePgmRuntime(allConnections.get(index));
    }

    /**
     * The direct-path refresh. It copies live on/off states and Pgm references from the module
     * into the widget PGM list, applies stored zone links to each Pgm, and updates the linked-zone
     * state of regular PGMs. The record must have a module.
     */
    public void updatePgmRuntime(ManagedConnection managedConnection) {
        if (managedConnection.storedPgmsList == null) {
            createStoredPgmsList(managedConnection);
        }

        PgmZoneInfo pzi = null;
        boolean isPgmOn = false;

        for (PgmFromCameraModel pgm : managedConnection.storedPgmsList) {
            // Indices 32 and up come from the IP module's PGM array at index - 32, so index 33
            // reads element 1, while lower indices read the panel's PGM list.
            if (pgm.getIndex() > 31) {
                boolean isOn = managedConnection.module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgm.getIndex() - 32).state() == Pgm.PGM_STATE_ON;
                assignedZonesToPGMS(managedConnection, managedConnection.module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgm.getIndex() - 32));
                pgm.setStatus(isOn);
                pgm.setPanelRefPgm(managedConnection.module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgm.getIndex() - 32));
            } else {


                isPgmOn = managedConnection.module._panel.getPGMs().get(pgm.getIndex()).state() == Pgm.PGM_STATE_ON;
                assignedZonesToPGMS(managedConnection, managedConnection.module._panel.getPGMs().get(pgm.getIndex()));

                pgm.setStatus(isPgmOn);
                pgm.setPanelRefPgm(managedConnection.module._panel.getPGMs().get(pgm.getIndex()));

                pzi = managedConnection.assignedZones.get(pgm.getIndex());

                if (pzi != null) {
                    // Opened zones are searched first, so a zone present in both lists counts as
                    // open.
                    Zone foundZone = findZoneInListAndUpdateAssignedZoneStatus(managedConnection.module._panel.openedZones(), pzi.zoneIndex);
                    if (foundZone == null) {
                        foundZone = findZoneInListAndUpdateAssignedZoneStatus(managedConnection.module._panel.closedZones(), pzi.zoneIndex);
                        if (foundZone != null) {
                            pzi.assignedZoneState = false;
                        }
                    } else {
                        pzi.assignedZoneState = true;
                    }
                    if (foundZone != null) {
                        pzi.panelRefAssignedZone = foundZone;
                    }
                }
            }
        }
    }

    /**
     * Returns the first zone with the given index, or null when none has it.
     */
    private Zone findZoneInListAndUpdateAssignedZoneStatus(CopyOnWriteArrayList<Zone> list, int zoneIndex) {
        for (Zone z : list) {
            if (z.index() == zoneIndex) {
                return z;
            }
        }
        return null;
    }

    /**
     * Tears down every record the way killComSocket does, without reconnecting, and tells each
     * site's widget it is disconnected. It then asks the service to clean up all widget sockets.
     */
    private void killAll() {
        for (int index : allConnections.keySet()) {
            try {
                if (getManagedConnection(index) != null) {
                    if (getManagedConnection(index).refreshThread != null) {
                        getManagedConnection(index).refreshThread.setRunning(false);
                        getManagedConnection(index).refreshThread.interrupt();
                    }
                    if (getManagedConnection(index).connectTask != null) {
                        getManagedConnection(index).connectTask.cancel(true);
                    }
                    if (getManagedConnection(index).timerForUpdate != null) {
                        getManagedConnection(index).timerForUpdate.cancel();
                    }
                }

                allConnections.remove(index);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dataSource != null && dataSource.isOpen()) {
                ArrayList<SitesFromDbModel> mSitesList = dataSource.getAllSites();
                if (mSitesList != null && mSitesList.size() > index) {
                    SitesFromDbModel chosenSite = mSitesList.get(index);
                    sendUpdateBroadcast(chosenSite.getSiteUserId(), false);
                    sendUpdateButtonBroadcast(chosenSite.getSiteUserId(), false);
                }
            }
        }
        ConnectOrDisconnectToIp150OrPcs.startActionCleanupWidgetSocketAll(widgetContext);
    }

    /**
     * Applies the zone link stored in preferences to one Pgm. Keys are the site user id, the PGM
     * index and a suffix, so site "abc" with PGM 3 checks "abc3 Pgm_Index_3". When the link
     * exists, the zone, delay (0 when the delay is disabled), reverse flag and status flag are
     * set, and otherwise the zone is cleared.
     */
    private void assignedZonesToPGMS(ManagedConnection managedConnection, Pgm pgm) {
        try {
            SharedPreferences prefs = widgetContext.getSharedPreferences("APP_PGM_ZONE_CONFIGURATION", Context.MODE_PRIVATE);
            JSONObject zoneSharedPrefPgmConfig = new JSONObject(prefs.getString("PGM_To_Site", (new JSONObject()).toString()));
            String activeSiteForSharedPref = managedConnection.chosenSite.getSiteUserId();

            for (Iterator<String> iter = zoneSharedPrefPgmConfig.keys(); iter.hasNext(); ) {
                String key = iter.next();
                // With no stored keys the loop never runs and the Pgm keeps its current zone. Each
                // key that is not exactly the site id repeats the same assignment.
                if (!key.equals(activeSiteForSharedPref)) {

                    if (zoneSharedPrefPgmConfig.has(activeSiteForSharedPref + pgm.index() + " Pgm_Index_" + pgm.index())) {
                        // The casts throw ClassCastException when a stored value has another type,
                        // and the catch below does not take that exception.
                        final Zone zone = managedConnection.module._panel.zones().get(((int) zoneSharedPrefPgmConfig.get(activeSiteForSharedPref + pgm.index() + " Zone_Index")));
                        pgm.setZoneTimer(((boolean) zoneSharedPrefPgmConfig.get(activeSiteForSharedPref + pgm.index() + " Zone_Delay_Enabled")) ? ((int) zoneSharedPrefPgmConfig.get(activeSiteForSharedPref + pgm.index() + " Zone_Delay_Time")) : 0);
                        pgm.setZoneReverseStatus(((boolean) zoneSharedPrefPgmConfig.get(activeSiteForSharedPref + pgm.index() + " Reversed_Zone")));
                        pgm.setPgmZoneStatus(((boolean) zoneSharedPrefPgmConfig.get(activeSiteForSharedPref + pgm.index() + " Pgm_Status_Zone")));
                        pgm.setAssignedZone(zone);
                    } else {
                        pgm.setAssignedZone(null);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the refresher thread, cancels the connect task and update timer, shuts the widget
     * socket's tcpTurn, marks the record inactive and asks the service to clean up the socket. The
     * record is kept with a fresh reconnect timer only on the supportedPanelWidget path with
     * toReconnect, and is removed otherwise. It returns false if any step throws, for example when
     * there is no record.
     */
    public boolean killComSocket(int index, boolean toReconnect) {
        try {
            if (getManagedConnection(index) != null) {
                if (getManagedConnection(index).refreshThread != null) {
                    // Both clearing the flag and interrupting are needed: the flag ends the
                    // polling loop, and the interrupt wakes the thread from its five-second sleep
                    // or the monitoring wait.
                    getManagedConnection(index).refreshThread.setRunning(false);
                    getManagedConnection(index).refreshThread.interrupt();
                }
                if (getManagedConnection(index).connectTask != null) {
                    getManagedConnection(index).connectTask.cancel(true);
                }
                if (getManagedConnection(index).timerForUpdate != null) {
                    getManagedConnection(index).timerForUpdate.cancel();
                }
                if (getManagedConnection(index).getWidgetConnectionResult() != null && getManagedConnection(index).getWidgetConnectionResult().tcpTurn != null) {
                    getManagedConnection(index).getWidgetConnectionResult().tcpTurn.shutDown();
                }
            }
            getInstance().getManagedConnection(index).isActive = false;

            if (ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget) {
                // The cleanup gets the socket result that matches the active path: the widget
                // result, or the module's own connection result (null when there is no module).
                ConnectOrDisconnectToIp150OrPcs.startActionCleanupWidgetSocket(widgetContext, getManagedConnection(index).widgetConnectionResult);
            } else {
                ConnectOrDisconnectToIp150OrPcs.startActionCleanupWidgetSocket(widgetContext, getManagedConnection(index).module != null ? getManagedConnection(index).module._commHandler.getConnectionResult() : null);
            }

            // A running reconnect timer is cancelled first so only one retries per record.
            if (ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget && toReconnect) {
                getInstance().getManagedConnection(index).isActive = false;
                if (getInstance().getManagedConnection(index).timerForReconnect != null) {
                    getInstance().getManagedConnection(index).timerForReconnect.cancel();
                }
                getInstance().startTimerForReconnect(getInstance().getManagedConnection(index));
            } else {
                allConnections.remove(index);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rebuilds widgetIds from preferences when the site is unmapped and returns quietly if it is
     * still unmapped. A disconnected refresh for a record that is not connecting also tears that
     * record down. Both the status and the button refresh are sent.
     */
    public void sendUpdateBroadcast(String siteUserId, boolean connectedToSite) {
        try {
            if (widgetIds.get(siteUserId) == null) {
                buildSiteMap(widgetContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (widgetIds.get(siteUserId) == null)
            return;

        Intent intentUpdate = new Intent(widgetContext, SimpleWidgetParadox.class);

        intentUpdate.setAction("ACTION_REFRESH_STATUS");
        intentUpdate.putExtra("connectedToSite", connectedToSite);
        intentUpdate.putExtra("appWidgetId", widgetIds.get(siteUserId));
        if (!connectedToSite && getManagedConnection(getSiteIndexBySiteUserId(siteUserId)) != null) {
            if (!getManagedConnection(getSiteIndexBySiteUserId(siteUserId)).inConnectionProgress) {
                killComSocket(getSiteIndexBySiteUserId(siteUserId), false);
            }
        }
        widgetContext.sendBroadcast(intentUpdate);

        sendUpdateButtonBroadcast(siteUserId, connectedToSite);
    }

    /**
     * Asks the widget provider to redraw only the connect button.
     */
    public void sendUpdateButtonBroadcast(String siteUserId, boolean connectedToSite) {
        Intent intentUpdate = new Intent(widgetContext, SimpleWidgetParadox.class);

        intentUpdate.setAction("ACTION_REFRESH_BUTTON");
        intentUpdate.putExtra("connectedToSite", connectedToSite);
        intentUpdate.putExtra("appWidgetId", widgetIds.get(siteUserId));
        widgetContext.sendBroadcast(intentUpdate);
    }

    /**
     * Sends the record's own isActive as the connected flag. A missing record throws
     * NullPointerException.
     */
    public void sendUpdateBroadcast(int siteIndex) {
        sendUpdateBroadcast(allConnections.get(siteIndex).chosenSite.getSiteUserId(), allConnections.get(siteIndex).isActive);
    }

    /**
     * Returns the live list held by the record, creating the record and building the list on first
     * use. It returns an empty, unattached list for index -1.
     */
    public List<PgmFromCameraModel> getStoredPgmsList(int siteIndex) {
        if (allConnections == null || siteIndex == -1) {
            return new ArrayList<>();
        }

        if (allConnections.get(siteIndex) == null) {
            ManagedConnection newManagedConnect = new ManagedConnection();
            newManagedConnect.chosenSite = extractInitialDataFromDB(dataSource.getAllSites().get(siteIndex).getSiteUserId());
            newManagedConnect.panelType = getPanelTypeForMangegedConnection(newManagedConnect.chosenSite);
            allConnections.put(siteIndex, newManagedConnect);
        }

        if (allConnections.get(siteIndex).storedPgmsList == null) {
            createStoredPgmsList(allConnections.get(siteIndex));
        }
        return allConnections.get(siteIndex).storedPgmsList;

    }

    /**
     * Polls one site every five seconds until its running flag is cleared or it is interrupted.
     */
    private class RefresherThread extends Thread {
        private int _msautoUpdateDelay = 5000;
        private boolean running = true;
        ManagedConnection managedConnection;

        RefresherThread(ManagedConnection connection) {
            managedConnection = connection;

        }

        /**
         * One refresh cycle. On the widget path it asks the service for PGM and area status in
         * turn, so each is refreshed every other cycle, about every ten seconds. On the direct
         * path it reads system status, copies PGM and area states, and returns false with an error
         * code when the read fails. The finally block sleeps even after a failure.
         */
        public boolean Update() {
            try {
                if (managedConnection == null)
                    return false;
                if (ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget) {
                    // The cryptor is created once per connection result, on the first cycle.
                    if (managedConnection.widgetConnectionResult.cryptor == null) {
                        managedConnection.widgetConnectionResult.cryptor = new Cryptor();
                        managedConnection.widgetConnectionResult.cryptor.setType(Cryptor.e_cryptor_type.CRYPTOR_PDX_256_ECB);
                        managedConnection.widgetConnectionResult.cryptor.setKey("paradox".getBytes("UTF-8"));
                    }
                    // toggleStatus true asks for PGMs and false for areas, and the next line flips
                    // it for the following cycle.
                    ConnectOrDisconnectToIp150OrPcs.startActionRefreshEvoStatus(widgetContext, getSiteIndexBySiteUserId(managedConnection.chosenSite.getSiteUserId()), managedConnection.widgetConnectionResult.toggleStatus ? "actionRefreshEvoPgms" : "actionRefreshEvoAreas");
                    managedConnection.widgetConnectionResult.toggleStatus = !managedConnection.widgetConnectionResult.toggleStatus;
                } else if (!managedConnection.module._panel.readSystemStatus()) {
                    Log.e("Main Thread ERROR", "readSystemStatus error");
                    if (managedConnection.module._error == 0) {
                        managedConnection.module._error = R.string.UnknownresultcodeCOLON;
                    }
                    return false;
                }
                if (!ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget) {
                    updatePgmRuntime(managedConnection);
                    // the widget's areas take the states that the status read gave the panel's areas (both 1 arm, 2 disarm, 4 sleep, 5 stay)
                    for (WidgetArea area : GeneralSettingsManager.getSiteSettings(widgetContext, managedConnection.chosenSite).widgetAreas)
                        area.areaStatus = managedConnection.module._panel._areas.get(area.areaIndex).status();
                }
                // The first successful cycle ends the connecting state and redraws the button.
                if (managedConnection.inConnectionProgress) {
                    managedConnection.inConnectionProgress = false;
                    sendUpdateButtonBroadcast(managedConnection.chosenSite.getSiteUserId(), false);
                }

            } catch (Exception e) {
                // On the direct path the error is recorded only when no earlier error code exists.
                if (ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget) {
                    e.printStackTrace();

                } else if (managedConnection.module._error == 0) {
                    managedConnection.module._error = R.string.UnknownresultcodeCOLON;
                }
                Log.e("Update", "exception:");
                e.printStackTrace();

                return false;
            } finally {
                try {
                    // Runs even after return false, so failures are also spaced five seconds
                    // apart.
                    Thread.sleep(_msautoUpdateDelay);
                } catch (InterruptedException e) {
                    if (ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget) {
                        e.printStackTrace();
                    } else {
                        // An interrupted sleep clears the module's error code on the direct path.
                        managedConnection.module._error = 0;
                        e.printStackTrace();
                    }
                }

            }
            return true;

        }

        /**
         * On the direct path it first waits for the panel's monitoring latch and stops if that
         * wait left an error. It then loops Update, and each failed cycle reports the failure,
         * which runs killComSocket and ends this loop.
         */
        private void PollStatus() {
            try {
                Log.d("Main Thread", "WATCHING>>>>>>>>>>>>>>>>>>>>>>>>");
                Thread.sleep(2);
                if (!ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget) {
                    // Blocks until the panel signals that system monitoring started, or until the
                    // thread is interrupted.
                    managedConnection.module._panel._systemMonitoringStatus.await();

                    if (managedConnection.module._error != 0) {
                        Log.e("Main Thread ERROR", "waiting for SYSTEM_MONITORING_STARTED failed");
                        return;
                    }
                }

                Log.d("Thread Status", " " + String.valueOf(Thread.interrupted()));
                // Stops on an interrupt or when setRunning(false) is called.
                while (!Thread.interrupted() && isRunning()) {
                    try {
                        if (!Update()) {
                            handleRefreshStatusPanelFailed(managedConnection.chosenSite.getSiteUserId());
                        }
                    } catch (Exception e) {
                        Log.wtf(getClass().getName(), "refresh thread thrown an exception please handle !!!!! shouldn't happen !!!!");
                        e.getMessage();
                    }
                }

            } catch (InterruptedException e) {
                Log.e("Error", "startMonitoring() INTERRUPTED");
                handleRefreshStatusPanelFailed(managedConnection.chosenSite.getSiteUserId());
            } catch (Exception e) {
                Log.e("Error", "startMonitoring() FAILED");
                handleRefreshStatusPanelFailed(managedConnection.chosenSite.getSiteUserId());
                e.printStackTrace();
            } finally {
                if (!ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget) {
                    if (managedConnection != null && managedConnection.module != null)
                        Log.d("Main Thread", "WATCHING<<<<<<<<<<<<<<<<<<<< exit  error=" + managedConnection.module._error);
                }
            }
        }

        @Override
        public void run() {
            PollStatus();
        }

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }

    /**
     * Finishes a connect off the main thread and, back on the main thread in onPostExecute, starts
     * polling or reports failure.
     */
    public class ConnectTask extends AsyncTask<SitesFromDbModel, Integer, Integer> {

        ManagedConnection managedConnection;

        ConnectTask(ManagedConnection connection) {
            managedConnection = connection;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(SitesFromDbModel... site) {
            try {

                site[0] = preProcessSite(site[0]);
                if (!ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget) {
                    if (site[0] != null) {
                        // Sets error 1 when connect fails without an error code, so onPostExecute
                        // takes the failure branch.
                        if (!managedConnection.module.connect() && managedConnection.module._error == 0) {
                            managedConnection.module._error = 1;
                        }
                    }
                }
                // Ends the connecting state and redraws the button as connected.
                if (managedConnection.inConnectionProgress) {
                    managedConnection.inConnectionProgress = false;
                    sendUpdateButtonBroadcast(managedConnection.chosenSite.getSiteUserId(), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            Log.d("CONN", " onCancelled()...");
        }

        /**
         * The widget path always gets a fresh refresher thread and update timer. The direct path
         * starts the thread built in hookupPanel only when the socket is connected and there is no
         * error, and otherwise reports the failure, which tears the record down.
         */
        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget) {
                    managedConnection.refreshThread = new RefresherThread(managedConnection);
                    managedConnection.refreshThread.start();
                    startUpdateTimer(managedConnection);
                } else if (managedConnection.module != null && managedConnection.module._commHandler.getConnectionResult().socket.isConnected() && managedConnection.module._error == 0) {
                    managedConnection.refreshThread.start();
                    startUpdateTimer(managedConnection);
                } else {
                    handleConnectToPanelFailed(managedConnection.chosenSite.getSiteUserId());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... x) {
        }

        /**
         * Returns the site unchanged.
         */
        private SitesFromDbModel preProcessSite(SitesFromDbModel site) {
            return site;
        }

    }

        /**
         * Must run before any other call. It sets the context, opens the repository only once
         * (later calls keep the first one) and adds the stored widget-to-site pairs.
         */
        public void setWidgetContext(Context context) {
            this.widgetContext = context;
            if (dataSource == null) {
                dataSource = new SitesRepository(context);
                dataSource.open();
            }
            try {
                buildSiteMap(widgetContext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds pairs from the stored widget configuration, whose keys are widget ids and whose
         * values are site user ids, so {"42":"abc"} maps "abc" to 42. The map is not cleared, and
         * a non-numeric key throws NumberFormatException, which is not caught.
         */
        private synchronized void buildSiteMap(Context context) throws JSONException {
            SharedPreferences prefsW = context.getSharedPreferences("APP_WIDGET_CONFIGURATION", Context.MODE_PRIVATE);
            JSONObject widgetToSiteConfig = new JSONObject(prefsW.getString("Widget_To_Site", (new JSONObject()).toString()));

            for (Iterator<String> iter = widgetToSiteConfig.keys(); iter.hasNext(); ) {
                String key = iter.next();

                int widgetId = Integer.parseInt(key);
                Log.d("widget", "buildSiteMap index: " + widgetId);
                String siteUserId = widgetToSiteConfig.getString(key);
                Log.d("widget", "buildSiteMap siteLabel: " + siteUserId);
                widgetIds.put(siteUserId, widgetId);
            }

        }

        /**
         * Returns 2 when the widget has no site, 1 while connecting, 3 when active and not
         * connecting, and 0 otherwise, including when there is no record. The == compares an
         * unboxed Integer with an int, so equal values match.
         */
        public int getConnectivityStatus(int widgetId) {
            String siteUserId = null;
            for (String label : widgetIds.keySet()) {
                if (widgetIds.get(label) == widgetId) {
                    siteUserId = label;
                }
            }

            if (siteUserId == null) {
                return 2;
            }
            try {
                if (allConnections.get(getSiteIndexBySiteUserId(siteUserId)) != null) {
                    if (allConnections.containsKey(getSiteIndexBySiteUserId(siteUserId)) && allConnections.get(getSiteIndexBySiteUserId(siteUserId)).inConnectionProgress) {
                        return 1;
                    } else if (allConnections.get(getSiteIndexBySiteUserId(siteUserId)) != null && allConnections.containsKey(getSiteIndexBySiteUserId(siteUserId)) && !allConnections.get(getSiteIndexBySiteUserId(siteUserId)).inConnectionProgress && allConnections.get(getSiteIndexBySiteUserId(siteUserId)).isActive) {
                        return 3;

                    } else {
                        return 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        /**
         * Returns 0 when the widget has no site or no record exists.
         */
        public int getArmingStatus(int widgetId) {
            String siteUserId = null;
            for (String s : widgetIds.keySet()) {
                if (widgetIds.get(s) == widgetId) {
                    siteUserId = s;
                }
            }
            if (siteUserId == null) {
                return 0;
            }
            try {
                if (allConnections.get(getSiteIndexBySiteUserId(siteUserId)) != null) {
                    return allConnections.get(getSiteIndexBySiteUserId(siteUserId)).armingStatus;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Maps the user id through getActualSiteId, then returns the position in getAllSites() of
         * the site whose user id equals the mapped value. It returns -1 when the id is null, the
         * repository is closed or no site matches.
         */
        public int getSiteIndexBySiteUserId(String siteUserId) {
            if (siteUserId == null)
                return -1;
            String siteSerialNo = dataSource.getActualSiteId(siteUserId);

            if (dataSource != null && dataSource.isOpen()) {
                ArrayList<SitesFromDbModel> mSitesList = dataSource.getAllSites();
                for (int i = 0, size = mSitesList.size(); i < size; i++)
                    if (mSitesList.get(i).getSiteUserId().equals(siteSerialNo))
                        return i;
            }
            return -1;
        }

    }
