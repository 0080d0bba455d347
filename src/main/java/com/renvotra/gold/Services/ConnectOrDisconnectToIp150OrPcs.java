/*
 * Runs connection and command requests to a site's IP150 and PCS modules one at a time on a
 * background thread, then reports results through local broadcasts. Static start* methods pack an
 * action and extras into an Intent, and startRequest hands it to the lazily created singleton;
 * handleIntent takes a fair single-permit semaphore and dispatches on the action. Connections are
 * opened directly to a static IP or through a TURN relay addressed by the module's xor address,
 * and a ConnectionThread is joined to finish the handshake. Each command is encrypted and framed
 * by prepareCommandArray, written and answered once by sendData, then validated, decrypted and
 * dispatched by processCommand. The static fields activeSocket, activeSocketWidget, the two
 * tracking lists and the temp* callback slots hold the state shared between requests.
 */
package com.renvotra.gold.Services;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Activities.SiteLogin;
import com.renvotra.gold.ArraysEx;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.HexDump;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.PgmCommunicationBackground;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.ConnectionResult;
import com.renvotra.gold.Models.ConnectionThread;
import com.renvotra.gold.Models.IPModuleModel;
import com.renvotra.gold.Models.PgmFromCameraModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.PNEVO;
import com.renvotra.gold.PNMGSP;
import com.renvotra.gold.PNNeware;
import com.renvotra.gold.PNNewareCommand;
import com.renvotra.gold.PNNewarePacket;
import com.renvotra.gold.PNNewarePacketReply;
import com.renvotra.gold.PNNeware_BASE;
import com.renvotra.gold.PNPanel;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.Widget.WidgetArea;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.SwanV5Site;
import com.renvotra.jitsi.turnserver.turnClient.TurnTcpAllocationClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Connects to and disconnects from the IP150 / PCS modules; requests are handled
 * one at a time on a background thread.
 */
public class ConnectOrDisconnectToIp150OrPcs {

    /**
     * Intent extra keys and action strings. An action needs both a start* method that sets it and
     * a matching branch in handleIntent, or the request is queued and then ignored.
     */
    public static final String MODULE_PASSWORD = "module_password";
    public static final String PANEL_SERIAL = "panel_serial";
    public static final String EXTRA_SITE_USER_ID = "site_user_id";
    public static final String EXTRA_SITE_EMAIL_ID = "site_email_id";
    public static final String ACTION_CONNECT = "actionConnect";
    public static final String ACTION_CONNECT_VIA_WIDGET = "actionConnectWidget";
    public static final String ACTION_RECONNECT = "actionReconnect";
    public static final String ACTION_CLEANUP = "actionCleanup";
    public static final String ACTION_CLEANUP_WIDGET = "actionCleanupWidget";
    public static final String ACTION_CLEANUP_WIDGET_ALL = "actionCleanupWidgetAll";
    public static final String ACTION_SET_PGM = "ACTION_SET_PGM";
    public static final String ACTION_SET_AREA_CONTROL = "ACTION_SET_AREA_CONTROL";
    public static final String ACTION_RERESH_PGMS = "actionRefreshEvoPgms";
    public static final String ACTION_RERESH_AREAS = "actionRefreshEvoAreas";
    public static final String ACTION_DISCONNECT = "Disconnect Task";
    public static final String ACTION_UPGRADE = "actionUpgrade";
    /**
     * Compared with the header command and subcommand fields in processCommand and
     * prepareCommandArray. NEIP_cmdPassThru and NEIP_scConnectToModule are both zero, so they are
     * told apart only by the header field they are compared with.
     */
    public static final int NEIP_scConnectToModule = 0x0;
    public static final int NEIP_cmdConnect = 0xf0;
    public static final int NEIP_cmdPassThru = 0x0;
    public static final String EXTRA_MARK_AS_USED = "markAsUsed";
    public static final int NEIP_cmdWithoutLogin = 0xfc;
    public static final String ACTION_RESET_MODULE = "actionResetModule";
    public static final String ACTION_RESET_MODULE_RESPONSE = "actionResetModuleResponse";
    public static final String MODULE_LOGS_FOLDER_NAME = "module_logs";
    public static final String RESET_LEVEL = "reset_level";
    /**
     * Passed as the reset-level extra and then as the second argument of the 249 command built in
     * resetModule; handleIntent falls back to RESET_LEVEL_DEVICE_REBOOT when the extra is missing.
     */
    public static final int RESET_LEVEL_DEVICE_REBOOT = 0;
    public static final int RESET_LEVEL_SWAN_RESTART = 1;
    /**
     * Every non-widget ConnectionResult whose socket was opened through TURN is added here by
     * getActiveSocket, so handleCleanup can close it; activeThreadWidget plays the same role for
     * widget requests.
     */
    public static List<ConnectionResult> activeThreadList = new ArrayList<>();
    public static List<ConnectionResult> activeThreadWidget = new ArrayList<>();
    /**
     * Set true only after the semaphore is acquired and cleared in handleIntent's finally, so
     * isRunning reports whether a request is being processed, not whether requests are waiting.
     */
    static boolean running;
    /**
     * The shared non-widget connection. connectToModule reuses it while its socket is connected,
     * success is set and allreadyUsed is false; handleCleanup closes it and sets it to null.
     */
    public static ConnectionResult activeSocket;
    public static ConnectionResult activeSocketWidget;
    public static PNNeware tempModule;
    /**
     * connectViaWidget reads this to choose between polling the panel itself over a fresh
     * connection and handing off to connectToModuleWidget.
     */
    public static boolean supportedPanelWidget;
    private static int SERVICE_ID = 1;
    /**
     * Single slots that hand callbacks from the static starters to the background request, because
     * the request runs later on another thread. reconnect moves them into instance fields and
     * nulls them; disconnect runs and clears tempDisconnectRunnable.
     */
    static TAction<ConnectionResult> tempConnectAction;
    static TAction<String> tempFinalBlock;
    static Runnable tempDisconnectRunnable;
    /**
     * One permit, fair ordering: queued requests run strictly one after another in the order their
     * threads reached acquire.
     */
    static Semaphore sem = new Semaphore(1, true);
    static ConnectOrDisconnectToIp150OrPcs _instance;
    private static final String INVALID_XOR_PREFIX = "FFFFFFFFFFFFFF";
    /**
     * Filled by initStateBoleans from which modules the site has. At most one of the three
     * connection flags is true, and when the site has no module all are false and connectToModule
     * opens nothing. isWidget picks which tracking list getActiveSocket adds to.
     */
    boolean ip150Only, pcsOnly, dualMode, isWidget;
    private TAction<ConnectionResult> connectAction;
    private TAction<String> finalBlock;
    /**
     * cleanup is true when the intent carries the "cleanup" extra; initStateBoleans then returns
     * early and leaves the mode flags as they were.
     */
    boolean lastTwoAreas, cleanup;
    SitesRepository dataSource;
    /**
     * Copied from the upgrade intent by handleUpgrade before the connection is made.
     */
    private String upgradeFileName;
    private String upgradeUrl;
    private String upgradeModuleType;
    private String upgradeSerial;
    /**
     * Reset at the start of each request in handleIntent and raised on each failed read in
     * sendData, so the retry limits apply per request.
     */
    private int retriesCounter;
    private Runnable disconnectRunnable;

    /**
     * Overwritten by every startRequest call, so a queued request uses whichever context was
     * passed last; getContext falls back to the application object when it is null.
     */
    Context mContext;

    /**
     * The runnable is stored in the shared static slot before the request is queued; disconnect
     * runs it and clears the slot when the request is processed.
     */
    public static void disconnectTask(Context context, Runnable disconnectRunnable) {
        tempDisconnectRunnable = disconnectRunnable;
        Intent intent = new Intent();
        intent.setAction(ACTION_DISCONNECT);
        startRequest(context, intent);
    }

    /**
     * Stores the three callbacks in the static slots, where reconnect picks them up once the
     * queued request runs; a second call before that replaces them.
     */
    public static void startActionReconnect(Context context,
                                            TAction<ConnectionResult> connectAction,
                                            TAction<String> finalBlock,
                                            Runnable disconnectRunnable
    ) {
        tempConnectAction = connectAction;
        tempFinalBlock = finalBlock;
        tempDisconnectRunnable = disconnectRunnable;
        Intent intent = new Intent();
        intent.setAction(ACTION_RECONNECT);
        startRequest(context, intent);
    }

    /**
     * The widget socket is assigned here, on the caller's thread, so handleCleanupWidgetSocket
     * closes whatever activeSocketWidget holds when the request finally runs.
     */
    public static void startActionCleanupWidgetSocket(Context context, ConnectionResult activeSocketWidgetToHandle) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CLEANUP_WIDGET);
        activeSocketWidget = activeSocketWidgetToHandle;
        startRequest(context, intent);
    }

    public static void startActionCleanupWidgetSocketAll(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CLEANUP_WIDGET_ALL);
        startRequest(context, intent);
    }

    /**
     * Only pgm_index, pgm_state, panelSerial and siteIndex reach setPGM; the sequence id used on
     * the wire comes from the managed connection's seqNumber.
     */
    public static void startActionSetPgm(Context context, int pgmIndex, int state, String panelSerial, int seqId, int siteIndex) {
        Intent intent = new Intent();
        intent.putExtra("pgm_index", pgmIndex);
        intent.putExtra("pgm_state", state);
        intent.putExtra("panelSerial", panelSerial);
        intent.putExtra("siteIndex", siteIndex);
        intent.setAction(ACTION_SET_PGM);
        startRequest(context, intent);
    }

    /**
     * setAreaControl reads these extras back; a missing or non-positive area_index is treated as
     * area 0 there.
     */
    public static void startActionAreaControl(Context context, int areaIndex, int state, boolean skipDelay, String panelSerial, int userId, String userCode, int siteIndex) {
        Intent intent = new Intent();
        intent.putExtra("area_index", areaIndex);
        intent.putExtra("arming_state", state);
        intent.putExtra("panelSerial", panelSerial);
        intent.putExtra("userCode", userCode);
        intent.putExtra("userId", userId);
        intent.putExtra("siteIndex", siteIndex);
        intent.putExtra("skipDelay", skipDelay);
        intent.setAction(ACTION_SET_AREA_CONTROL);
        startRequest(context, intent);
    }

    /**
     * handleIntent refreshes only when action is ACTION_RERESH_PGMS or ACTION_RERESH_AREAS; any
     * other string falls into the logged-in-site branch and matches nothing there.
     */
    public static void startActionRefreshEvoStatus(Context context, int siteIndex, String action) {
        Intent intent = new Intent();
        intent.putExtra("siteIndex", siteIndex);
        intent.setAction(action);
        startRequest(context, intent);
    }

    /**
     * The "cleanup" extra lets this request pass handleIntent's logged-in-site check even with no
     * site, and makes initStateBoleans return before reading the site.
     */
    public static void startActionCleanUp(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CLEANUP);
        intent.putExtra("cleanup", true);
        startRequest(context, intent);
    }

    /**
     * The background flag is stored in the intent, but connectViaWidget reads only siteIndex.
     */
    public static void startActionConnectViaWidget(Context context, int siteIndex, boolean background) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CONNECT_VIA_WIDGET);
        intent.putExtra("siteIndex", siteIndex);
        intent.putExtra("background", background);
        startRequest(context, intent);
    }

    /**
     * The "site Id" extra is used for logging and is echoed back on the ConnectionProcessFinished
     * broadcast. markAsUsed is copied onto activeSocket.allreadyUsed after connecting, which makes
     * the next connect request open a fresh connection.
     */
    public static void startActionConnect(Context context, SitesFromDbModel site, boolean markAsUsed) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CONNECT);
        if (site != null) {
            intent.putExtra("site Id", site.getSiteUserId() + "#!#" + site.getSiteUserId());
            intent.putExtra(EXTRA_SITE_USER_ID, site.getSiteUserId() != null ? site.getSiteUserId() : "");
            intent.putExtra(EXTRA_SITE_EMAIL_ID, site.getSiteEmailId() != null ? site.getSiteEmailId() : "");
        }
        intent.putExtra(EXTRA_MARK_AS_USED, markAsUsed);
        startRequest(context, intent);
    }

    /**
     * The reply code reaches listeners as ACTION_RESET_MODULE_RESPONSE, posted on the main thread
     * by resetModule.
     */
    public static void startActionResetModule(Context context, String modulePassword, int resetLevel) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_RESET_MODULE);
        intent.putExtra(MODULE_PASSWORD, modulePassword);
        intent.putExtra(RESET_LEVEL, resetLevel);
        startRequest(context, intent);
    }

    /**
     * Each call starts its own AsyncTask on the shared thread pool, so several requests can wait
     * on the semaphore at once. The order in which they run is fixed by the fair semaphore, not by
     * the order of the calls.
     */
    public static void startRequest(Context context, final Intent intent) {
        getInstance().mContext = context;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                getInstance().handleIntent(intent);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * handleUpgrade reads these four extras back; the module type decides whether the site's PCS
     * or IP module is used, by looking for "pcs" case-insensitively.
     */
    public static void startActionUpgrade(Context context,
                                          String url,
                                          String fileName,
                                          String moduleType,
                                          String serial
    ) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPGRADE);
        intent.putExtra("extraFileName", fileName);
        intent.putExtra("extraUrl", url);
        intent.putExtra("extraType", moduleType);
        intent.putExtra("extraSerial", serial);
        startRequest(context, intent);
    }

    /**
     * Called with whether the connection succeeded, the site it was for, and the ConnectionResult,
     * which may be a failed result or, from handleCombo after an interrupt, null.
     */
    public interface OnFinishListener<T> {
        void onFinish(boolean success, SitesFromDbModel site, T extra);
    }


    /**
     * Lazily creates the one instance that every request and every start* method shares.
     */
    public static ConnectOrDisconnectToIp150OrPcs getInstance() {
        if (_instance == null) {
            _instance = new ConnectOrDisconnectToIp150OrPcs();
        }
        return _instance;
    }

    Context getContext() {
        if (mContext != null) {
            return mContext;
        }
        return ApplicationController.getInstance();
    }

    /**
     * Opens a new repository whenever the cached one is missing or has been closed, so callers can
     * use the result directly.
     */
    public SitesRepository getDataSource() {
        if ((dataSource == null) || !dataSource.isOpen()) {
            dataSource = new SitesRepository(getContext());
            dataSource.open();
        }
        return dataSource;
    }

    /**
     * Used for widget requests. With supportedPanelWidget it connects and at once sends a status
     * read for the site's stored PGMs; otherwise it delegates to connectToModuleWidget. Results go
     * to PgmCommunicationBackground through finishListener.
     */
    public void connectViaWidget(final Intent intent, OnFinishListener<ConnectionResult> listener) {
        Log.d(getClass().getName(), "ACTION_CONNECT WIDGET(to module)");

        // Set after handleIntent has reset it, so TURN connections opened by this request are
        // tracked in activeThreadWidget.
        isWidget = true;
        final int siteIndex = intent.getIntExtra("siteIndex", -1);
        // activeSocketWidget is published only while the hookup call runs and is cleared again
        // afterwards; the connection itself is then reached through the managed connection for
        // siteIndex.
        ConnectOrDisconnectToIp150OrPcs.OnFinishListener<ConnectionResult> finishListener =
                new ConnectOrDisconnectToIp150OrPcs.OnFinishListener<ConnectionResult>() {
                    @Override
                    public void onFinish(boolean success, SitesFromDbModel site, ConnectionResult connectionResult) {
                        if (success) {
                            Log.d("new flow success", "");
                            activeSocketWidget = connectionResult;
                            if (supportedPanelWidget) {
                                PgmCommunicationBackground.getInstance().hookupConnectTaskForWidget(siteIndex);
                            } else
                                PgmCommunicationBackground.getInstance().hookupPanel(siteIndex);
                            activeSocketWidget = null;
                        } else {
                            Log.d("new flow failed", "");
                            PgmCommunicationBackground.getInstance().handleConnectToModuleFailed(siteIndex);
                            activeSocketWidget = null;
                        }
                        if (listener != null) {
                            listener.onFinish(success, site, connectionResult);
                        }
                    }
                };

        // Without a managed connection for siteIndex there is no site to connect, and the request
        // ends with no callback.
        SitesFromDbModel tempSite = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex) != null ? PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).chosenSite : null;
        if (tempSite == null) return;

        // Sends a site-info request whose response updates the module xor addresses on tempSite;
        // initStateBoleans then sets the mode flags from the same site.
        startGetInfo(tempSite);
        initStateBoleans(tempSite, intent);
        if (supportedPanelWidget) {
            // An IP150 connection is chosen when the site has an IP module that is not a PCS. The
            // flag also becomes the subcommand (1 or 0) of the PGM status command below.
            boolean IP150Connection = (tempSite.getIPModuleModel() != null && !tempSite.getIPModuleModel().isPcs());
            if (IP150Connection) {
                activeSocketWidget = handleSingle(tempSite, tempSite.getIpModule(), supportedPanelWidget, finishListener);
            } else
                activeSocketWidget = handleSingle(tempSite, tempSite.getPcs(), supportedPanelWidget, finishListener);

            String panelType = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex) != null ? PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).panelType : "";
            if (PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex) != null) {
                // The sequence counter is advanced before the read is sent, while the read itself
                // always uses sequence id 1.
                PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).seqNumber++;
            }
            // An empty panelType skips the initial status read. The prefixes matched by
            // handleSpPanelCommand take the batched read in readMGSP_PgmStatus; every other type
            // gets one read built by prepareReadPgmStatusFromWidget.
            if (panelType.length() > 0) {
                if (handleSpPanelCommand(panelType)) {
                    readMGSP_PgmStatus(siteIndex, panelType, 1, IP150Connection);
                } else
                    setPgmAreaCmd(prepareReadPgmStatusFromWidget(PgmCommunicationBackground.getInstance().getStoredPgmsList(siteIndex), 0, panelType), activeSocketWidget, 1, NEIP_cmdWithoutLogin, IP150Connection ? 1 : 0);
            }
        } else
            connectToModuleWidget(tempSite, finishListener);
    }

    /**
     * Re-reads PGM or area status over the widget connection already held by the managed
     * connection; if that connection or its result is missing, the site's com socket is killed and
     * nothing is sent.
     */
    public void refreshStatus(Intent intent, String command) {
        try {
            int siteIndex = intent.getIntExtra("siteIndex", -1);
            PgmCommunicationBackground.ManagedConnection
                    managedConnection = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex);
            if (managedConnection == null) {
                PgmCommunicationBackground.getInstance().killComSocket(siteIndex, false);
                return;
            }

            ConnectionResult connectionResult = managedConnection.getWidgetConnectionResult();
            if (connectionResult == null) {
                PgmCommunicationBackground.getInstance().killComSocket(siteIndex, false);
                return;
            }
            String panelType = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).panelType;
            boolean IP150Connection = (connectionResult.ipModuleModel != null) && !connectionResult.ipModuleModel.isPcs();
            // Post-increment: with a stored seqNumber of 5 this command uses 5 and the stored
            // value becomes 6.
            int seqId = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex) != null ? PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).seqNumber++ : 1;
            if (panelType.length() > 0) {
                if (handleSpPanelCommand(panelType)) {
                    // For the prefixes matched by handleSpPanelCommand, areas are read with the
                    // PNMGSP command and PGMs through readMGSP_PgmStatus's batches of four.
                    if ("actionRefreshEvoAreas".equals(command)) {
                        setPgmAreaCmd(PNMGSP.prepare_MGSP_5_((short) -32767), connectionResult, seqId, NEIP_cmdWithoutLogin, 0);
                    } else
                        readMGSP_PgmStatus(siteIndex, panelType, seqId, IP150Connection);
                } else {
                    if ("actionRefreshEvoAreas".equals(command)) {
                        // The first widget area picked in settings decides the read: an areaIndex
                        // above 5 uses the areas-6-to-8 command, otherwise the areas-1-to-6
                        // command.
                        if (getSelectedAreasFromDB(connectionResult.site).areaIndex > 5) {
                            setPgmAreaCmd(PNEVO._prepare_EVO_Read_Area6To8Status(true).toByteArray(), connectionResult, seqId, NEIP_cmdWithoutLogin, 0);
                        } else
                            setPgmAreaCmd(PNEVO._prepare_EVO_Read_Area1To6Status(true).toByteArray(), connectionResult, seqId, NEIP_cmdWithoutLogin, 0);

                    } else
                        setPgmAreaCmd(prepareReadPgmStatusFromWidget(PgmCommunicationBackground.getInstance().getStoredPgmsList(siteIndex), 0, panelType), connectionResult, seqId, NEIP_cmdWithoutLogin, IP150Connection ? 1 : 0);
                }

            }
        } catch (Exception e) {
            // Any failure in a refresh is only logged; the request still ends normally and
            // releases the semaphore.
            e.printStackTrace();
        }
    }


    /**
     * Returns the first area flagged for the widget; when area 0 has allSelected set, area 0 is
     * returned at the first step. With no such area, or an empty list, a new default WidgetArea is
     * returned.
     */
    private WidgetArea getSelectedAreasFromDB(SitesFromDbModel site) {
        ArrayList<WidgetArea> areas = GeneralSettingsManager.getSiteSettings(getContext(), site).widgetAreas;
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).isAddedToWidget || areas.get(0).allSelected)
                return areas.get(i);
        }
        return new WidgetArea();
    }

    /**
     * Sends the stored PGM list in batches of four. With six PGMs, one batch of four goes out with
     * seqId, then the remaining two with seqId + 1 after seqNumber is bumped. Full batches all use
     * seqId, and a list of four or fewer goes out as a single read.
     */
    private void readMGSP_PgmStatus(int siteIndex, String panelType, int seqId, boolean IP150Connection) {
        ArrayList<PgmFromCameraModel> pgmList = new ArrayList<>();
        ConnectionResult connectionResult = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).getWidgetConnectionResult();
        if (PgmCommunicationBackground.getInstance().getStoredPgmsList(siteIndex).size() > 4) {
            int elementsCounter = 0;
            for (int j = 0; j < PgmCommunicationBackground.getInstance().getStoredPgmsList(siteIndex).size(); j++) {
                pgmList.add(PgmCommunicationBackground.getInstance().getStoredPgmsList(siteIndex).get(j));
                elementsCounter++;
                if (elementsCounter == 4) {
                    setPgmAreaCmd(prepareReadPgmStatusFromWidget(pgmList, 0, panelType), connectionResult, seqId, NEIP_cmdWithoutLogin, IP150Connection ? 1 : 0);
                    pgmList.clear();
                    elementsCounter = 0;
                }
            }
            if (pgmList.size() > 0) {
                PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).seqNumber++;
                setPgmAreaCmd(prepareReadPgmStatusFromWidget(pgmList, 0, panelType), connectionResult, seqId + 1, NEIP_cmdWithoutLogin, IP150Connection ? 1 : 0);
            }
        } else {
            setPgmAreaCmd(prepareReadPgmStatusFromWidget(PgmCommunicationBackground.getInstance().getStoredPgmsList(siteIndex), 0, panelType), connectionResult, seqId, NEIP_cmdWithoutLogin, IP150Connection ? 1 : 0);
        }

    }


    /**
     * Prefixes data with its length in one byte, so only the low 8 bits survive: 300 bytes are
     * announced as 44.
     */
    protected byte[] wrapForMultiCMD(byte[] data) throws IOException {
        ByteArrayOutputStream wrapedCommand = new ByteArrayOutputStream();
        final byte lengthByte = (byte) (data.length);
        wrapedCommand.write(lengthByte);
        wrapedCommand.write(data);
        return wrapedCommand.toByteArray();
    }

    /**
     * The callbacks are moved out of the static slots first, so later starters cannot change them
     * during this attempt. The finally block runs finalBlock whether or not connectToPanel threw.
     */
    public void reconnect() {
        Log.d(getClass().getName(), "ACTION_RECONNECT (to panel)");
        try {
            finalBlock = tempFinalBlock;
            tempFinalBlock = null;
            connectAction = tempConnectAction;
            tempConnectAction = null;
            disconnectRunnable = tempDisconnectRunnable;
            tempDisconnectRunnable = null;
            connectToPanel();
        } finally {
            try {
                finalBlock.execute("");
            } catch (Exception e) {
                Log.wtf("ConnectOrDisconnectToIp150OrPcs", "WARNING DEAD LOCK");
                e.printStackTrace();
            }
        }
    }

    /**
     * Listeners get ACTION_CLEANUP_STARTED before the sockets are closed.
     */
    public void cleanUp() {
        Log.d(getClass().getName(), "ACTION_CLEANUP");
        Intent broadcastIntent = new Intent("ACTION_CLEANUP_STARTED");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcastIntent);
        handleCleanup();
    }

    /**
     * A missing or non-positive pgm_index is treated as 0. Indexes above 31 are sent as I/O
     * commands numbered from 1, so 33 becomes I/O 2; every send takes and then bumps the managed
     * connection's seqNumber.
     */
    public void setPGM(Intent intent) {
        Log.d(getClass().getName(), "ACTION_SET_PGM (to panel)");
        int seqID;
        int pgmIndex = 0;
        if (intent.getIntExtra("pgm_index", -1) <= 0)
            pgmIndex = 0;
        else
            pgmIndex = intent.getIntExtra("pgm_index", -1);
        int siteIndex = intent.getIntExtra("siteIndex", -1);
        ConnectionResult connectionResult = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex) != null ? PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).getWidgetConnectionResult() : null;
        if (connectionResult != null && connectionResult.success) {
            String panelSerial = intent.getStringExtra("panelSerial");
            if (PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex) == null) {
                PgmCommunicationBackground.getInstance().handleConnectToModuleFailed(siteIndex);
                PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).setWidgetConnectionResult(null);
                return;
            }
            // indexes above 31 address I/Os instead of PGMs
            if (pgmIndex > 31) {
                seqID = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).seqNumber++;
                setPgmAreaCmd(prepareSetI_OFromWidget(pgmIndex - 31, intent.getIntExtra("pgm_state", 0), panelSerial), connectionResult, seqID, NEIP_cmdWithoutLogin, 0);
            } else {
                seqID = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).seqNumber++;
                setPgmAreaCmd(prepareSetPgmFromWidget(pgmIndex, intent.getIntExtra("pgm_state", 0), panelSerial), connectionResult, seqID, NEIP_cmdWithoutLogin, 0);
            }
        }
    }


    /**
     * Works only when the managed connection holds a successful widget connection. EvoPanel is
     * true for serial prefixes 05 and 07. For other serials an area index above 20 is sent as two
     * commands, first for area 0 and then for area 1, each with its own sequence id.
     */
    public void setAreaControl(Intent intent) {
        Log.d(getClass().getName(), "ACTION_SET_AREA_CONTROL (to panel)");
        int seqID;
        int areaIndex = 0;
        if (intent.getIntExtra("area_index", -1) <= 0)
            areaIndex = 0;
        else
            areaIndex = intent.getIntExtra("area_index", -1);
        int siteIndex = intent.getIntExtra("siteIndex", -1);
        ConnectionResult connectionResult = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex) != null ? PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).getWidgetConnectionResult() : null;
        if (connectionResult != null && connectionResult.success) {
            String panelSerial = intent.getStringExtra("panelSerial");
            String userCode = intent.getStringExtra("userCode");
            int userID = intent.getIntExtra("userId", 0);
            if (PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex) == null) {
                PgmCommunicationBackground.getInstance().handleConnectToModuleFailed(siteIndex);
                PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).setWidgetConnectionResult(null);
                return;
            }
            // substring(0, 2) needs a serial of at least two characters; a null or shorter serial
            // throws here, and the exception escapes to handleIntent.
            boolean EvoPanel = Arrays.asList("05", "07").contains(panelSerial.substring(0, 2));
            boolean isLastTwoAreas = false;
            if (!EvoPanel && areaIndex > 20) {
                areaIndex = 0;
                isLastTwoAreas = true;
            }
            // areaIndex is never negative at this point, so this branch always sends the first
            // command.
            if (areaIndex >= 0) {
                seqID = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).seqNumber++;
                setPgmAreaCmd(prepareSetAreaControlFromWidget(areaIndex, intent.getIntExtra("arming_state", 0), intent.getBooleanExtra("skipDelay", false), userID, userCode, panelSerial), connectionResult, seqID, NEIP_cmdWithoutLogin, 0);

            }
            if (!EvoPanel && isLastTwoAreas) {
                seqID = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).seqNumber++;
                setPgmAreaCmd(prepareSetAreaControlFromWidget(areaIndex + 1, intent.getIntExtra("arming_state", 0), intent.getBooleanExtra("skipDelay", false), userID, userCode, panelSerial), connectionResult, seqID, NEIP_cmdWithoutLogin, 0);
            }
        }
    }

    /**
     * The caller's runnable runs between the start broadcast and the socket cleanup, and its
     * exceptions are only logged so cleanup still happens. The slot is cleared in finally even if
     * cleanup throws.
     */
    public void disconnect() {
        Log.d(getClass().getName(), "ACTION_DISCONNECT");
        try {
            Intent broadcastIntent = new Intent("ACTION_CLEANUP_STARTED");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcastIntent);
            try {
                tempDisconnectRunnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            handleCleanup();
        } finally {
            tempDisconnectRunnable = null;
        }
    }


    /**
     * The fair single-permit semaphore runs queued requests one at a time, in the order they
     * reached acquire. Once acquired, it is released in finally, so every exit path returns it.
     */
    public void handleIntent(final Intent intent) {
        // A null intent returns before acquire, so there is no permit to release.
        if (intent == null) return;
        boolean acquired = false;
        try {
            Log.d(getClass().getName(), "received action = " + intent.getAction() + " site " + intent.getStringExtra("site Id"));
            sem.acquire();
            acquired = true;
            // These are reset per request: the retry count used by sendData, and isWidget, so a
            // previous widget request does not route new TURN connections into activeThreadWidget.
            retriesCounter = 0;
            running = true;
            isWidget = false;
            Log.d(getClass().getName(), "started");

            // Widget and status actions are dispatched without the logged-in site check; they work
            // from the managed connections in PgmCommunicationBackground.
            if (ACTION_CONNECT_VIA_WIDGET.equals(intent.getAction())) {
                connectViaWidget(intent, null);
            } else if (ACTION_RERESH_PGMS.equals(intent.getAction())) {
                refreshStatus(intent, ACTION_RERESH_PGMS);
            } else if (ACTION_RERESH_AREAS.equals(intent.getAction())) {
                refreshStatus(intent, ACTION_RERESH_AREAS);
            } else if (ACTION_SET_PGM.equals(intent.getAction())) {
                setPGM(intent);
            } else if (ACTION_SET_AREA_CONTROL.equals(intent.getAction())) {
                setAreaControl(intent);
            } else if (ACTION_CLEANUP_WIDGET.equals(intent.getAction())) {
                handleCleanupWidgetSocket();
            } else if (ACTION_CLEANUP_WIDGET_ALL.equals(intent.getAction())) {
                handleCleanupWidgetSocketAll();
            } else if (ACTION_RESET_MODULE.equals(intent.getAction())) {
                final String modulePassword = intent.getStringExtra(MODULE_PASSWORD);
                final int resetLevel = intent.getIntExtra(RESET_LEVEL, RESET_LEVEL_DEVICE_REBOOT);
                resetModule(modulePassword, resetLevel);
            } else {
                // All other actions need a logged-in site, except cleanup, which must be able to
                // run without one.
                if (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() != null || ACTION_CLEANUP.equals(intent.getAction())) {
                    if (ACTION_DISCONNECT.equals(intent.getAction())) {
                        disconnect();
                    } else {
                        // The mode flags must be set from the logged-in site before
                        // connectToModule or handleUpgrade uses them.
                        initStateBoleans(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData(), intent);
                        if (ACTION_UPGRADE.equals(intent.getAction())) {
                            handleUpgrade(intent);
                        } else if (ACTION_CLEANUP.equals(intent.getAction())) {
                            cleanUp();
                        } else if (ACTION_CONNECT.equals(intent.getAction())) {
                            Log.d(getClass().getName(), "ACTION_CONNECT (to module)");


                            // The listener runs inside handleSingle or handleCombo before their
                            // return value is assigned to activeSocket. Here activeSocket
                            // therefore still holds the previous connection: success fills it only
                            // when it was null, and failure closes that previous connection.
                            connectToModule(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData(), intent, (success, site, connectionResult) -> {
                                if (success) {
                                    if (activeSocket == null) {
                                        activeSocket = connectionResult;
                                    }

                                    Log.d("", "ConnectionProcessFinished_result: " + (connectionResult.socket == null));
                                    Intent brd = new Intent("ConnectionProcessFinished");
                                    brd.putExtra("success", true);
                                    brd.putExtra("site Id", intent.getStringExtra("site Id"));
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(brd);
                                } else {
                                    try {
                                        if (activeSocket != null) {
                                            activeSocket.close("bad connection turn failed");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Intent broadcastIntent = new Intent("ConnectionProcessFinished");
                                    broadcastIntent.putExtra("success", false);
                                    broadcastIntent.putExtra("site Id", intent.getStringExtra("site Id"));
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcastIntent);
                                    Intent offlineIntent = new Intent("FAIL_TO_CONNECT");
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(offlineIntent);
                                }
                            });
                        } else if (ACTION_RECONNECT.equals(intent.getAction())) {
                            reconnect();
                        }
                    }
                    // Cleared here and again in finally; the finally block is the one that also
                    // covers the widget branches and exceptions.
                    running = false;
                    Log.d(getClass().getName(), "done");

                } else {
                    Log.d(getClass().getName(), "getSiteLoginOneSiteSwanData() = null");
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            running = false;
            if (acquired) sem.release();
        }
    }

    /**
     * Returns true only for the serial or panel-type prefixes 20, 21, 2a, 45, 31, 28 and 29;
     * substring(0, 2) needs at least two characters.
     */
    private boolean handleSpPanelCommand(String panelType) {
        boolean isEVO = false;
        switch (panelType.substring(0, 2)) {
            case "20":
            case "21":
            case "2a":
            case "45":
            case "31":
            case "28":
            case "29":
                isEVO = true;
                break;
            default:
                isEVO = false;
                break;

        }

        return isEVO;
    }

    /**
     * Reuses activeSocket only when it is connected, successful and belongs to a module with the
     * same serial; otherwise it opens a new connection with handleSingle. The array lets the
     * anonymous listener record success, since a captured local must be effectively final.
     */
    private void handleUpgrade(Intent intent) {
        upgradeFileName = intent.getStringExtra("extraFileName");
        upgradeUrl = intent.getStringExtra("extraUrl");
        upgradeModuleType = intent.getStringExtra("extraType");
        upgradeSerial = intent.getStringExtra("extraSerial");
        SitesFromDbModel tempSite = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        startGetInfo(tempSite);
        final boolean[] success = {false};

        IPModuleModel ipModuleModel;
        if (upgradeModuleType.toLowerCase().contains("pcs")) {
            ipModuleModel = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPcs();
        } else {
            ipModuleModel = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIpModule();
        }

        ConnectionResult currentNoEncrConnectionResult;
        if (activeSocket != null && activeSocket.socket != null && activeSocket.socket.isConnected() && activeSocket.success &&
                ipModuleModel != null && activeSocket.ipModuleModel.getSerial().equals(ipModuleModel.getSerial())) {
            currentNoEncrConnectionResult = activeSocket;
            success[0] = true;
        } else {
            currentNoEncrConnectionResult = handleSingle(tempSite, ipModuleModel, false, new OnFinishListener<ConnectionResult>() {
                @Override
                public void onFinish(boolean bool, SitesFromDbModel site, ConnectionResult connectionResult) {
                    success[0] = bool;
                }
            });
        }

        // Locks on the socket, or on this object when there is none, so the upgrade exchange does
        // not interleave with other code that locks the same socket.
        synchronized (currentNoEncrConnectionResult.socket != null ? currentNoEncrConnectionResult.socket : this) {
            if (success[0]) {
                upgrade(upgradeFileName, upgradeUrl, currentNoEncrConnectionResult);
                try {
                    // Reads the code of the reply left in readByteBuffer by upgrade's bootloader
                    // exchange. 0 means the upgrade was accepted, the generic connect error is
                    // reported as an unsupported command, and any other code is sent as its
                    // translated string.
                    final int result = processCommand(currentNoEncrConnectionResult.readByteBuffer, currentNoEncrConnectionResult);
                    if (result == 0) {
                        sendUpgradeCompleteBroadcast(true, upgradeModuleType, null, upgradeSerial);
                    } else if (result == R.string.cannot_connect_to_ip_module) {
                        sendUpgradeCompleteBroadcast(false, upgradeModuleType, TranslationManager.getString(R.string.upgrade_command_is_not_supported), upgradeSerial);
                    } else {
                        sendUpgradeCompleteBroadcast(false, upgradeModuleType, TranslationManager.getString(result), upgradeSerial);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendUpgradeCompleteBroadcast(false, upgradeModuleType, TranslationManager.getString(R.string.cannot_read_response), upgradeSerial);
                }
            } else {
                sendUpgradeCompleteBroadcast(false, upgradeModuleType, TranslationManager.getString(R.string.connection_problem), upgradeSerial);
            }
        }
    }

    /**
     * The error text goes under the key "error massage" and only on failure; receivers must use
     * that exact key.
     */
    private void sendUpgradeCompleteBroadcast(boolean success, String type, String errorMassage,
                                              String serial) {
        Intent brd = new Intent("UpgradeProcessStart");
        brd.putExtra("success", success);
        brd.putExtra("extraType", type);
        brd.putExtra("extraSerial", serial);
        if (!success) {
            brd.putExtra("error massage", errorMassage);
        }
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(brd);
    }

    /**
     * Waits only for activeSocket to close. Tracked connections are closed on background threads
     * that are not awaited; ConnectionThread entries first wait for their thread to finish. The
     * list is replaced rather than cleared.
     */
    private void handleCleanup() {
        try {
            new CleanUp(activeSocket).join();
            for (ConnectionResult connectionResult : activeThreadList) {
                if (connectionResult.connectionThread != null) {
                    new CleanUp(connectionResult.connectionThread);
                } else {
                    new CleanUp(connectionResult);
                }
            }
            activeThreadList = new ArrayList<>();
            Log.d("handleCleanup", "active socket is null");
            activeSocket = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same order as handleCleanup, applied to the widget socket and activeThreadWidget.
     */
    private void handleCleanupWidgetSocketAll() {
        try {
            new CleanUp(activeSocketWidget).join();
            for (ConnectionResult connectionResult : activeThreadWidget) {
                if (connectionResult.connectionThread != null) {
                    new CleanUp(connectionResult.connectionThread);
                } else {
                    new CleanUp(connectionResult);
                }
            }
            activeThreadWidget = new ArrayList<>();
            activeSocketWidget = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits for the widget socket to close, then pauses 300 ms before the semaphore is released to
     * the next request.
     */
    private void handleCleanupWidgetSocket() {
        try {
            CleanUp cleanUp = new CleanUp(activeSocketWidget);
            cleanUp.join();
            activeSocketWidget = null;
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each constructor starts its thread at once, so creating a CleanUp is enough to close the
     * target; callers join only when they must wait.
     */
    private static class CleanUp extends Thread {
        CleanUp(final ConnectionResult notRelevant) {
            super(new Runnable() {
                @Override
                public void run() {
                    if (notRelevant != null) {
                        notRelevant.close("clean up socket not Relevant anymore");
                    }
                }
            });
            start();
        }

        /**
         * Waits for the connection thread to finish before closing its result, so a handshake
         * still in progress is not closed mid-way.
         */
        CleanUp(final ConnectionThread notRelevant) {
            super(() -> {
                try {
                    notRelevant.join();
                    if (notRelevant.getConnectionResult() != null) {
                        notRelevant.getConnectionResult().close("clean up (combo) socket not Relevant anymore");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            start();
        }
    }

    /**
     * Broadcasts greenIntent only when a socket was actually connected; it is sent before the
     * handshake is known to succeed.
     */
    private void handleGreenIntent(ConnectionResult connectionResult) {
        if (connectionResult.socket != null && connectionResult.socket.isConnected()) {
            Intent greenIntent = new Intent("greenIntent");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(greenIntent);
        }
    }

    /**
     * Connects one module and blocks until its ConnectionThread finishes. The module parameter is
     * only checked for null: the module is taken from the site's stored data, with the site's
     * server password set on it, and written back to the site before the socket is opened.
     */
    private ConnectionResult handleSingle(SitesFromDbModel site, IPModuleModel ipModuleModel, boolean fromWidget,
                                          OnFinishListener<ConnectionResult> listener) {
        if (ipModuleModel == null) return new ConnectionResult(); //not expected;
        ConnectionResult connectionResult = new ConnectionResult();
        connectionResult.site = site;

        IPModuleModel ip150 = SiteLogin.Companion.extractIPModule(site.getSiteSwanData());
        if (ip150 != null) {
            ip150.setModulePassword(site.getSiteServerPassword());
        }

        connectionResult.site.setIpModule(ip150);

        // Opens the socket directly or through TURN; a null socket reports failure to the listener
        // without starting a thread.
        connectionResult.socket = createConnectionResultSocket(connectionResult, connectionResult.site);
        if (connectionResult.socket != null) {
            Log.d("Connection module%s ", "" + connectionResult.socket.getInetAddress());
            handleGreenIntent(connectionResult);
            // New connectionThread
            Thread thread = new ConnectionThread(fromWidget, connectionResult, this);

            thread.start();
            try {
                thread.join();
                connectionResult.ipModuleModel = ip150;
                // success is set by the ConnectionThread during the handshake. Static-IP-only
                // sites also get a product-id request. On failure handleCleanup closes every
                // tracked connection, activeSocket included.
                if (connectionResult.success) {
                    if (site.isStaticIpOnlySite()) {
                        sendCommandForProductId(connectionResult);
                    }
                    if (listener != null) {
                        listener.onFinish(true, site, connectionResult);
                    }
                } else {
                    handleCleanup();
                    if (listener != null) {
                        listener.onFinish(false, site, connectionResult);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFinish(false, site, connectionResult);
                }
            }
        } else {
            if (listener != null) {
                listener.onFinish(false, site, connectionResult);
            }
        }
        return connectionResult;
    }

    /**
     * Builds command 255 with sequence id 1, encrypted with activeSocket's cryptor; returns null
     * if building fails.
     */
    public byte[] _prepareDisconnect() {
        Log.e(PNNeware_BASE.class.getName(), "Warning disconnect");
        PNNewareCommand disconnectCommand = new PNNewareCommand(255);
        try {
            return prepareCommandArray(disconnectCommand, activeSocket, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Tries in order: the static local address, only on Wi-Fi, with a 3-second timeout; then the
     * static public address; then TURN with the xor address. The result is also stored in
     * connectionResult.socket.
     */
    private Socket createConnectionResultSocket(ConnectionResult connectionResult, SitesFromDbModel site) {
        String xoradrr = site.getIPModuleModel().getXoradrr();

        Timber.d("XOR XOR XOR: " + xoradrr);

        if (site.getStaticIpData() != null && site.getStaticIpData().isValid()) {

            if (!TextUtils.isEmpty(site.getStaticIpData().getLocalIp())) {
                if (InsightBaseActivity.isConnectedWifi(getContext())) {
                    connectionResult.socket = getActiveSocket(site.getStaticIpData().getLocalIp(), site.getStaticIpData().getLocalPort(), 3);
                }
            }

            if (connectionResult.socket == null && !TextUtils.isEmpty(site.getStaticIpData().getPublicIp())) {
                connectionResult.socket = getActiveSocket(site.getStaticIpData().getPublicIp(), site.getStaticIpData().getPublicPort(), 3);
            }

        }

        if (connectionResult.socket == null && isValidXor(xoradrr)) {
            connectionResult.socket = getActiveSocket(connectionResult, xoradrr);
        }

        return connectionResult.socket;
    }

    /**
     * The IP150 and PCS connections run in parallel. The IP150 thread starts even when its socket
     * is null. IP150 is returned when it succeeds with a socket, and the PCS attempt is then
     * closed in the background. Otherwise the PCS result is awaited; if PCS also fails, the failed
     * IP150 result is returned.
     */
    private ConnectionResult handleCombo(final SitesFromDbModel site, OnFinishListener<ConnectionResult> listener) {
        ConnectionResult connectionResultIP150 = new ConnectionResult();
        connectionResultIP150.site = site;

        ConnectionResult connectionResultPCS = new ConnectionResult();
        connectionResultPCS.site = site;

        // IP150
        connectionResultIP150.socket = createConnectionResultSocket(connectionResultIP150, connectionResultIP150.site);

        Thread threadIP150 = new ConnectionThread(false, connectionResultIP150, this);

        ConnectionThread threadPCS = null;

        threadIP150.start();

        handleGreenIntent(connectionResultIP150);

        String xoradrr = site.getPcs().getXoradrr();
        // The PCS is reached only through TURN; an invalid xor address leaves threadPCS null and
        // connectionResultPCS unsuccessful.
        if (isValidXor(xoradrr)) {

            // PCS
            connectionResultPCS.socket = getActiveSocket(connectionResultPCS, xoradrr);
            threadPCS = new ConnectionThread(false, connectionResultPCS, this);
            threadPCS.start();
            handleGreenIntent(connectionResultPCS);
        }
        try {
            threadIP150.join();
            if (!connectionResultIP150.success || connectionResultIP150.socket == null) {
                if (threadPCS != null) {
                    threadPCS.join();
                }
                if (connectionResultPCS.success) {
                    connectionResultPCS.ipModuleModel = site.getPcs();
                    if (listener != null) {
                        listener.onFinish(true, site, connectionResultPCS);
                    }
                    return connectionResultPCS;
                } else {
                    connectionResultIP150.ipModuleModel = site.getIpModule();
                    if (listener != null) {
                        listener.onFinish(false, site, connectionResultIP150);
                    }
                    return connectionResultIP150;
                }
            } else {
                connectionResultIP150.ipModuleModel = site.getIpModule();
                if (listener != null) {
                    listener.onFinish(true, site, connectionResultIP150);
                }
                if (threadPCS != null) {
                    new CleanUp(threadPCS);
                }
                return connectionResultIP150;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFinish(false, site, null);
            }
        }
        return null;

    }

    /**
     * Rejects null, any value starting with INVALID_XOR_PREFIX, and one fixed sentinel compared
     * case-insensitively.
     */
    private boolean isValidXor(String xoradrr) {
        return xoradrr != null &&
                !xoradrr.startsWith(INVALID_XOR_PREFIX) &&
                !"0000000000000000".equalsIgnoreCase(xoradrr);
    }


    /**
     * Cleans up first, so connectToModule always opens a fresh connection instead of reusing
     * activeSocket. The connect callback runs at most once and is then cleared. A handshake that
     * fails at panel level runs the disconnect runnable, and any exception, including one on a
     * null activeSocket, is only logged.
     */
    private void connectToPanel() {
        try {
            handleCleanup();
            startGetInfo(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData());
            connectToModule(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData());
            if (!activeSocket.success) {
                Log.d(getClass().getName(), "connect to module failed");
                return;
            }
            if (SiteLogin.Companion.thereIsCrossFireOnIpModule()) {
                Log.d(getClass().getName(), "cross_fire_on_reconnection");
                activeSocket.close("cross_fire_on_reconnection");
                return;
            }
            if (activeSocket.moduleConnected) {
                Log.d(getClass().getName(), "reconnect success");
                if (connectAction != null) {
                    connectAction.execute(activeSocket);
                    connectAction = null;
                } else {
                    Log.wtf(getClass().getName(), "cannot happen!!!");
                }

            } else {
                Log.d(getClass().getName(), "connect to panel failed");
                disconnectRunnable.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a site request to the URL stored in the site data, or the default server URL. For each
     * entry in the "d" or "site" array of the reply, it saves the panel version and serial taken
     * from the site's own data and copies the IP module and PCS xor addresses onto item. Models
     * missing from item are added.
     */
    private void startGetInfo(SitesFromDbModel item) {
        try {
            List<String> userIdList = new ArrayList<>();
            List<String> siteUserEmailIdList = new ArrayList<>();
            userIdList.add(item.getSiteUserId());
            siteUserEmailIdList.add(item.getSiteEmailId());

            JSONObject json = new JSONObject(item.getSiteSwanData());
            String uriToUse = SwanInfo.getNewServerURL();
            if (json.has("uriToUseInActiveSite")) {
                uriToUse = json.getString("uriToUseInActiveSite");
            }
            SwanV5Site request = new SwanV5Site(uriToUse + "/v5/site", new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(BasicRequest.Response response) {

                    boolean isSaveData = false;
                    if (response != null && response.isSuccess()) {
                        Log.d(ConnectOrDisconnectToIp150OrPcs.class.getName(), "get status success");
                        try {
                            JSONObject jsonObj = new JSONObject(response.data);

                            if (jsonObj.has("d") || jsonObj.has("site")) {
                                JSONArray jsonArray;
                                if (jsonObj.has("d")) {
                                    jsonArray = jsonObj.getJSONArray("d");
                                } else {
                                    jsonArray = jsonObj.getJSONArray("site");
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String panelVersion = UtilsKt.extractPanelVersion(item.getSiteSwanData());
                                    String panelSerial = UtilsKt.extractPanelSerial(item.getSiteSwanData());

                                    if (panelVersion != null && !panelVersion.equals(""))
                                        getDataSource().updateSitePanelVersion(item.getId(), panelVersion);
                                    if (panelSerial != null && !panelSerial.equals(""))
                                        getDataSource().updateSitePanelSerial(item.getId(), panelSerial);

                                    IPModuleModel ip150 = SiteLogin.Companion.extractIPModule(jsonArray.get(i).toString());
                                    IPModuleModel pcs = SiteLogin.Companion.extractPcs(jsonArray.get(i).toString());

                                    if (ip150 != null) {
                                        if (item.getIpModule() == null) {
                                            item.setIpModule(ip150);
                                            item.getIpModule().setXoradrr(ip150.getXoradrr());
                                        } else {
                                            item.getIpModule().setXoradrr(ip150.getXoradrr());
                                        }
                                    }

                                    if (pcs != null) {
                                        if (item.getPcs() == null) {
                                            item.setPcs(pcs);
                                            item.getPcs().setXoradrr(pcs.getXoradrr());
                                        } else {
                                            item.getPcs().setXoradrr(pcs.getXoradrr());
                                        }
                                    }
                                }
                                isSaveData = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!isSaveData) {
                        Log.d(ConnectOrDisconnectToIp150OrPcs.class.getName(), "get status bad, really bad");
                    }

                }
            });

            // Failures while building or sending the request are only logged; the connect flow
            // goes on with whatever xor addresses item already holds.
            request.requestForSites(Arrays.asList(item)).execute(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the panel reply by the high nibble of byte 0: 0x10 means OK (0x12 gives 0). 0x70 means
     * an error whose code is in byte 2. Any other nibble, or fewer than 3 bytes, gives the
     * unknown-result string id.
     */
    public int _processConnectToPanel(byte[] connectToPanelData) {
        if (3 > connectToPanelData.length) {
            Log.d("", "_processConnectToPanel " + R.string.UnknownresultcodeCOLON);
            return R.string.UnknownresultcodeCOLON;
        }

        ByteBuffer replyBytes = ByteBuffer.wrap(connectToPanelData);
        replyBytes.order(ByteOrder.LITTLE_ENDIAN);
        switch (replyBytes.get(0) & 0xf0) {
            case 0x10:
                return 0; // Ok
            case 0x70:
                switch (replyBytes.get(2)) {
                    case 0x01:
                        return R.string.InvalidusercodeCOLON;
                    case 0x11:
                        return R.string.PanelalreadyconnectedCOLON;
                    case 0x13:
                        return R.string.ConnectiohasbennabortedCOLON;
                    case 0x02:
                        return R.string.error_this_user_has_been_blocked_due_to_too_many_incorrect_login_attempts;
                    default:
                        Log.d("", "replyBytes " + HexDump.dumpHexString(replyBytes.array()));
                        return R.string.UnknownresultcodeCOLON;
                }
            default:
                Log.d("", "replyBytes " + HexDump.dumpHexString(replyBytes.array()));
                return R.string.UnknownresultcodeCOLON;
        }
    }

    /**
     * For a site with both modules only dualMode is true, and for a site with neither all three
     * flags are false. The cleanup extra skips the whole update and never touches site, which may
     * be null.
     */
    private void initStateBoleans(SitesFromDbModel site, Intent intent) {
        cleanup = intent.hasExtra("cleanup");
        if (cleanup) return;
        dualMode = site.getIpModule() != null &&
                site.getPcs() != null;
        ip150Only = site.getIpModule() != null &&
                site.getPcs() == null;
        pcsOnly = site.getIpModule() == null &&
                site.getPcs() != null;
    }

    private void connectToModule(final SitesFromDbModel site) {
        connectToModule(site, null, (success, site1, extra) -> Log.d("connectToModuleFinished", "bool:" + success));
    }

    /**
     * Opens a new connection only when activeSocket is missing, disconnected, unsuccessful or
     * marked as used; otherwise the listener at once gets the existing one. Afterwards
     * allreadyUsed is set from the intent, defaulting to false, so markAsUsed makes the next
     * request reconnect.
     */
    public void connectToModule(SitesFromDbModel site, Intent intent, OnFinishListener<ConnectionResult> listener) {
        if (activeSocket == null || activeSocket.socket == null ||
                !activeSocket.socket.isConnected() ||
                !activeSocket.success || activeSocket.allreadyUsed) {

            if (dualMode) {
                activeSocket = handleCombo(site, listener);
                Log.d("handleCombo", "bool:" + (activeSocket == null));
            } else if (ip150Only) {
                activeSocket = handleSingle(site, site.getIpModule(), false, listener);
            } else if (pcsOnly) {
                activeSocket = handleSingle(site, site.getPcs(), false, listener);
            }
        } else if (listener != null) {
            listener.onFinish(true, site, activeSocket);
        }
        if (activeSocket != null && intent != null) {
            activeSocket.allreadyUsed = intent.getBooleanExtra(EXTRA_MARK_AS_USED, false);
            Log.d(getClass().getName(), EXTRA_MARK_AS_USED + intent.getBooleanExtra(EXTRA_MARK_AS_USED, false));
        }
    }

    /**
     * When the widget socket is alive it only broadcasts success and never calls the listener.
     * Otherwise the listener receives the new connection, whose return value is not stored here.
     */
    public void connectToModuleWidget(SitesFromDbModel site, OnFinishListener<ConnectionResult> listener) {
        if (activeSocketWidget != null && activeSocketWidget.socket != null && activeSocketWidget.socket.isConnected() && activeSocketWidget.success) {
            Intent brd = new Intent("ConnectionProcessFinished");
            brd.putExtra("success", true);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(brd);
        } else {
            if (dualMode) {
                handleCombo(site, listener);
            } else if (ip150Only) {
                handleSingle(site, site.getIpModule(), false, listener);
            } else if (pcsOnly) {
                handleSingle(site, site.getPcs(), false, listener);
            }
        }
    }


    /**
     * The result is registered for cleanup before any connection attempt, so a failed attempt is
     * still closed by handleCleanup. On failure it retries once with a fresh TURN client and
     * returns the socket from that second client, even if the retry also failed.
     */
    private Socket getActiveSocket(ConnectionResult connectionResult, String xoraddr) {
        if (!isWidget) {
            activeThreadList.add(connectionResult);
        } else activeThreadWidget.add(connectionResult);
        if (connectionResult.tcpTurn == null)
            connectionResult.tcpTurn = new TurnTcpAllocationClient();
        Socket socket = connectionResult.tcpTurn.initSocket();
        try {
            connectionResult.tcpTurn.createSocketData(connectionResult.site.getTurnUri(), xoraddr);
        } catch (Exception e) {
            // retry once with a fresh TURN client
            connectionResult.tcpTurn.shutDown();
            connectionResult.tcpTurn = new TurnTcpAllocationClient();

            try {
                socket = connectionResult.tcpTurn.initSocket();
                connectionResult.tcpTurn.createSocketData(connectionResult.site.getTurnUri(), xoraddr);

            } catch (Exception e3) {
                e3.printStackTrace();
            }

            e.printStackTrace();
        }
        return socket;
    }

    /**
     * The timeout is given in seconds: 3 becomes 3000 ms. Any connect failure returns null, which
     * sends the caller on to the next address.
     */
    private Socket getActiveSocket(String ipAddress, int port, double secondsTimeOut) {
        try {
            InetSocketAddress inetSocketAddress;
            inetSocketAddress = new InetSocketAddress(ipAddress, port);
            Socket socket = new Socket();
            socket.setReuseAddress(true);
            socket.connect(inetSocketAddress, (int) (secondsTimeOut * 1_000));
            return socket;
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * A reply shorter than 25 bytes fails. On code 0 an IP100 needs software version 5.3 or higher
     * (5.2 is rejected), and flag bit 0x10 must be set. Bytes 25 to 61 are kept in p, the reply
     * key becomes the cryptor key, and the version fields are stored. liveEvents follows flag bit
     * 0x20.
     */
    private int _processConnectToModule(PNNewarePacketReply replyPacket, short dwFlags, ConnectionResult connectionResult) {
        Log.d("PC2M", "_processConnectToModule(ENTER)--->");
        int err;
        if (25 > replyPacket.GetPacketLength()) {
            err = R.string.cannot_connect_to_ip_module;
            return err;
        }
        Log.d("PC2M", "_processConnectToModule:Got lock   reply.GET_REP_RR()" + replyPacket.GET_REP_RR());
        switch (replyPacket.GET_REP_RR()) {
            case 0x00:
                if (replyPacket.isDeviceIP100()) {
                    if (5 > replyPacket.GET_REP_SV() ||
                            (5 == replyPacket.GET_REP_SV() &&
                                    3 > replyPacket.GET_REP_SR())) {
                        return R.string.AlarmSystemDetectedCOLON;
                    }
                } else if (replyPacket.isDeviceIP150()) {
                    // no minimum version check for IP150
                }
                if (0 == (0x10 & dwFlags)) {
                    return R.string.UnsupportedmoduleCOLON;
                }
                connectionResult.p = ArraysEx.copyOfRange(replyPacket.GetPacket(), 25, 62);
                connectionResult.cryptor.setKey(replyPacket.Key());
                connectionResult._hwVer = replyPacket.GET_REP_HV();
                connectionResult._hwRev = replyPacket.GET_REP_HR();
                connectionResult._swVer = replyPacket.GET_REP_SV();
                connectionResult._swRev = replyPacket.GET_REP_SR();
                connectionResult._serNo = replyPacket.GET_REP_SN();
                connectionResult.moduleConnected = true;
                connectionResult.liveEvents = ((0x20 & dwFlags) != 0x20) ? false : true;
                err = 0;
                break;
            // Codes 0x02 and 0x04 both map to "user already connected"; any code without its own
            // case is reported as connection refused.
            case 0x02: //user already connected
                err = R.string.UseralreadyconnectedCOLON;
                break;
            case 0x01: //invalid ip password
                err = R.string.InvalidIPpasswordCOLON;
                break;
            case 0x04:
                err = R.string.UseralreadyconnectedCOLON;
                break;
            default:
                err = R.string.ConnectionrefusedCOLON;
                break;
        }
        return err;
    }

    /**
     * Works only on activeSocket. The password is padded to 16 bytes with 0xee; a UTF-8 encoding
     * longer than 16 bytes makes the copy throw, which is caught. The broadcast is always posted
     * on the main thread and carries -1 when there was no socket or the exchange failed.
     */
    public void resetModule(String modulePassword, int resetLevel) {
        int response = -1;
        if (activeSocket != null) {
            try {
                final byte[] passwordBytes;
                if (modulePassword != null) {
                    passwordBytes = modulePassword.getBytes("UTF-8");
                } else passwordBytes = new byte[0];
                byte[] password = new byte[16];
                // unused password bytes are padded with 0xee
                Arrays.fill(password, 0, 16, (byte) 0xee);
                System.arraycopy(passwordBytes, 0, password, 0, passwordBytes.length);

                PNNewareCommand command = new PNNewareCommand(249, resetLevel, password);
                byte[] processedCommand = prepareCommandArray(command, activeSocket, 1);
                sendData(processedCommand, activeSocket, false);
                response = processCommand(activeSocket.readByteBuffer, activeSocket);
                Timber.e("RESET MODULE RESPONSE = " + response);
                Timber.e("RESET MODULE message = " + TranslationManager.getString(response));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final int finalResponse = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                        new Intent(ACTION_RESET_MODULE_RESPONSE)
                                .putExtra(RESET_LEVEL, resetLevel)
                                .putExtra("android.intent.extra.RETURN_RESULT", finalResponse)
                );
            }
        });
    }

    /**
     * Builds <external files>/module_logs/module_logs/<panel serial>/<module serial>, using
     * "default" for a null serial. The directory is not created here.
     */
    public static File getModuleLogsDirectory(Context context, String panelSerial, String moduleSerial) {
        return new File(
                context.getExternalFilesDir(MODULE_LOGS_FOLDER_NAME),
                MODULE_LOGS_FOLDER_NAME + File.separator
                        + UtilsKt.getNotNull(panelSerial, "default")
                        + File.separator
                        + UtilsKt.getNotNull(moduleSerial, "default")
        );
    }

    /**
     * Writes one command and reads once into a fresh 8192-byte buffer. readByteBuffer wraps the
     * whole array, so its limit is 8192 however many bytes arrived, and processCommand relies on
     * the header length field instead. A write failure kills the site's com socket, but the read
     * is still attempted.
     */
    public void sendData(byte[] data, ConnectionResult result, boolean fromWidget) throws IOException {

        if (result == null) {
            if (fromWidget) {
                PgmCommunicationBackground.getInstance().sendUpdateBroadcast(result.site.getSiteUserId(), false);
            } else {
                Intent broadcastIntent = new Intent("FAIL_TO_CONNECT");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcastIntent);
            }
            return;
        }  //in case of disconnection
        try {
            Timber.d(HexDump.dumpHexString(data));
            result.socket.getOutputStream().write(data);

        } catch (Exception e) {
            Timber.d("write failed");
            int siteIndex = getSiteIndexBySiteUserId(result.site.getSiteUserId());
            PgmCommunicationBackground.getInstance().killComSocket(siteIndex, true);

            e.printStackTrace();
        }
        InputStream socketInputStream = result.socket.getInputStream();
        result.buf = new byte[8192];
        result.readByteBuffer = ByteBuffer.wrap(result.buf);
        // These options are applied after the write and before the read, so the 30-second timeout
        // bounds this read.
        result.socket.setSoTimeout(30 * 1000);
        result.socket.setReceiveBufferSize(result.buf.length);
        result.socket.setTcpNoDelay(true);
        result.socket.setKeepAlive(true);

        try {
            int countReadBytes = socketInputStream.read(result.buf);
            Log.d(ConnectOrDisconnectToIp150OrPcs.class.getName(), "read on socket = " + countReadBytes);
        } catch (Exception e) {
            e.printStackTrace();
            if (fromWidget) {
                PgmCommunicationBackground.getInstance().sendUpdateBroadcast(result.site.getSiteUserId(), false);
            }
            // Within one request, a widget read failure reconnects through connectToModule on the
            // first failure only. A non-widget request broadcasts FAIL_TO_CONNECT only on its
            // second failure.
            retriesCounter++;
            Log.d(ConnectOrDisconnectToIp150OrPcs.class.getName(), "read failed");
            try {
                if (retriesCounter < 2 && fromWidget) {
                    connectToModule(result.site);
                } else if (retriesCounter == 2 && !fromWidget) {
                    Log.d(getClass().getName(), "ACTION_FAIL_TO_CONNECT");
                    Intent broadcastIntent = new Intent("FAIL_TO_CONNECT");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcastIntent);
                }
            } catch (Exception e2) {
            }
        }
    }

    // returns 0 on success, otherwise a string resource id or the raw reply code
    public int processCommand(ByteBuffer data, ConnectionResult result) throws Exception {
        // out is empty, so the offset out.size() is 0 and the whole buffer up to its limit is
        // copied.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        out.write(data.array(), out.size(), data.limit());

        ByteBuffer byteBuffer = ByteBuffer.wrap(out.toByteArray());
        PNNewarePacket recievedPacket = new PNNewarePacket(byteBuffer);

        // Header checks in order: at least 16 bytes, start byte 170, a declared data length that
        // fits after the header, then a destination allowed for the command. Pass-through needs 2,
        // without-login accepts 2 or 1, and every other command needs 1.
        if (byteBuffer.limit() < 16) {
            Log.d("Commands", "<---processCommand : invalid header length");
            return R.string.cannot_connect_to_ip_module;
        } else if (170 != recievedPacket.GET_HDR_ID()) {
            Log.d("Commands", "<---processCommand : invalid start byte");
            return R.string.cannot_connect_to_ip_module;
        } else if (recievedPacket.GET_HDR_LL() > (byteBuffer.limit() - 16)) {
            Log.d("Commands", "<---processCommand : invalid data length");
            return R.string.cannot_connect_to_ip_module;
        } else if (NEIP_cmdPassThru == recievedPacket.GET_HDR_CM()) {
            if (2 != recievedPacket.GET_HDR_CD()) {
                Log.d("Commands", "<---processCommand : invalid command destination");
                return R.string.cannot_connect_to_ip_module;
            }
        } else if (NEIP_cmdWithoutLogin == recievedPacket.GET_HDR_CM()) {
            if (2 != recievedPacket.GET_HDR_CD() &&
                    1 != recievedPacket.GET_HDR_CD()) {
                Log.d("Commands", "<---processCommand : invalid command destination");
                return R.string.cannot_connect_to_ip_module;
            }
        } else {
            if (1 != recievedPacket.GET_HDR_CD()) {
                Log.d("Commands", "<---processCommand : invalid command destination");
                return R.string.cannot_connect_to_ip_module;
            }
        }
        byte[] replyBytes;
        Log.d("Commands", "Start decryption");
        // Data is decrypted only when the length is positive and flag bit 1 is set; the decrypted
        // block is cut back to the declared length.
        if (recievedPacket.GET_HDR_LL() > 0) {
            if ((recievedPacket.GET_HDR_FL() & 1) != 0) {
                byte[] decrypted = result.cryptor.decrypt(recievedPacket.GetPacketData());
                replyBytes = ArraysEx.copyOfRange(decrypted, 0, recievedPacket.GET_HDR_LL());
            } else {
                replyBytes = recievedPacket.GetPacketData();
            }
        } else {
            replyBytes = recievedPacket.GetPacketData();
        }
        PNNewarePacketReply replyPacket = new PNNewarePacketReply(replyBytes);
        Log.d("COMMAND ", recievedPacket.GET_HDR_CM() + " RESPONSE *** " + HexDump.dumpHexString(replyPacket.GetPacket()));
        switch (recievedPacket.GET_HDR_CM()) {
            case NEIP_cmdConnect:
                switch (recievedPacket.GET_HDR_SC()) {
                    case NEIP_scConnectToModule:
                        return _processConnectToModule(replyPacket, recievedPacket.GET_HDR_FL(), result);
                    case 0x03:
                        return _processConnectToPanel(replyBytes);
                    default:
                        throw new Exception("wrong subcommand reply:" + recievedPacket.GET_HDR_CM());
                }
            // Bootloader replies are read by byte 4 of the reply. 1 also stores the module type
            // from the reply, which is how sendCommandForProductId's answer reaches ipModuleModel.
            // Unlisted codes are returned raw and sign-extended, so 0x90 returns -112.
            case 0xf5:
                Log.d("boot_loader_byte_4", replyPacket.GetPacket()[4] + "");
                switch (replyPacket.GetPacket()[4]) {
                    case 0:
                        return 0;
                    case 1:
                        result.ipModuleModel.setModuleType(replyPacket.GET_REP_MD());
                        return 0;
                    case (byte) 0x8d:
                        return R.string.login_required;
                    case (byte) 0x8c:
                        return R.string.partition_in_exit_delay;
                    case (byte) 0x8a:
                        return R.string.partition_arm;
                    case (byte) 0x88:
                        return R.string.partition_in_alarm;
                    case (byte) 0x89:
                        return R.string.partition_in_entry_delay;
                    case (byte) 0xff:
                        return R.string.bus_trouble_digiplex;
                    case (byte) 0x05:
                        return R.string.incomplete_serial_number;
                    case (byte) 0x85:
                        return R.string.system_in_programming;
                    //region File name error codes
                    case (byte) 0x10:
                        return R.string.encryption_id_mismatch;
                    case (byte) 0x11:
                        return R.string.file_name_unknown;
                    case (byte) 0x12:
                        return R.string.file_validation_error;
                    //endregion
                    default:
                        return replyPacket.GetPacket()[4];
                }
            case NEIP_cmdWithoutLogin:
                // The first reply byte chooses the handler: PGM status, area status, or I/O
                // status. Area status is read from offset 6 for 2 areas or from 0 for 6 areas, the
                // same split as the area read command in refreshStatus.
                switch (replyPacket.GetPacket()[0] & 0xFF) {
                    case 0x40:
                    case 0x41:
                        PgmCommunicationBackground
                                .getInstance()
                                .updatePgmStatusFromCommand(replyPacket, recievedPacket.GET_HDR_FL(), result);
                        break;
                    case 0x50:
                    case 0x51:
                        if (getSelectedAreasFromDB(result.site).areaIndex > 5) {
                            PgmCommunicationBackground
                                    .getInstance()
                                    ._process_AreaStatus(replyPacket, result, 6, 2);
                        } else {
                            PgmCommunicationBackground
                                    .getInstance()
                                    ._process_AreaStatus(replyPacket, result, 0, 6);
                        }
                        break;
                    case 0xDD:
                        PgmCommunicationBackground
                                .getInstance()
                                .updateI_OsStatusFromCommand(replyPacket, recievedPacket.GET_HDR_FL(), result);
                        break;
                    default:
                        Log.d("processCommand error", "error parse");
                }
                out.flush();
                // Returns the first reply byte as a signed value, so an 0x40 reply gives 64 and an
                // 0xDD reply gives -35; callers must not read this as a string id.
                return replyPacket.GetPacket() != null && replyPacket.GetPacket().length > 0 ? replyPacket.GetPacket()[0] : 0;
            case 0xf9:
            case 0xfd:
                return replyPacket.GetPacket() != null && replyPacket.GetPacket().length > 0 ? replyPacket.GetPacket()[0] : 0;
            default:
                return R.string.cannot_connect_to_ip_module;
        }
    }


    /**
     * Encrypts the command data with the connection's cryptor and returns only the encrypted
     * packet. Its length field holds the plaintext length, and flag bit 1 is always set, which is
     * the bit processCommand checks before decrypting. Installer mode adds bit 8. If encryption
     * throws, the packet is built from null data.
     */
    public byte[] prepareCommandArray(PNNewareCommand command, ConnectionResult result, int sequenceID) throws Exception {
        Timber.d("prepareCommand 2 --->");

        byte[] cryptedData = null;
        try {
            cryptedData = result.cryptor.encrypt(command.data());

            Log.d("Commands encrypted", "prepareCommand(1.3)");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Commands Exception", "this is e --->" + e.toString());
        }

        PNNewarePacket packet = new PNNewarePacket(command.data(), true);
        packet.SET_HDR_ID(170);

        packet.SET_HDR_LL(command.data().length);

        // command destination: 3 for encrypted commands, 4 for pass-through / without-login commands
        if (NEIP_cmdPassThru != command.cmd() &&
                NEIP_cmdWithoutLogin != command.cmd())
            packet.SET_HDR_CD(3);
        else packet.SET_HDR_CD(4);

        packet.SET_HDR_FL((result.site.isInstallerMode() ? 8 : 0) | 1 | 0x10 | 0x40 | command.flags());
        packet.SET_HDR_CM(command.cmd());
        packet.SET_HDR_SC(command.subcmd());

        packet.SET_HDR_WT(14);

        packet.SET_HDR_SB(0x00);
        packet.SET_HDR_ET(result.cryptor.getType().getCode());

        // A payload whose fifth byte is 0xDD, as built by prepareSetI_OFromWidget, gets
        // destination 3 even when sent as a without-login command.
        boolean pcsCommand = false;
        if (command.data().length > 4) {
            pcsCommand = (command.data()[4] & 0xFF) == 0xDD;
        }

        PNNewarePacket ePacket = new PNNewarePacket(cryptedData, true);

        ePacket.SET_HDR_ID(170);

        ePacket.SET_HDR_LL(command.data().length);
        if (pcsCommand || (NEIP_cmdPassThru != command.cmd() &&
                NEIP_cmdWithoutLogin != command.cmd()))
            ePacket.SET_HDR_CD(3);
        else ePacket.SET_HDR_CD(4);

        ePacket.SET_HDR_FL((!result.site.isInstallerMode() ? 0 : 8) | 1 | 0x10 | 0x40 | command.flags());
        ePacket.SET_HDR_CM(command.cmd());
        ePacket.SET_HDR_SC(command.subcmd());

        ePacket.SET_HDR_WT(14);

        ePacket.SET_HDR_SB(0x00);
        ePacket.SET_HDR_ET(result.cryptor.getType().getCode());

        ePacket.SET_Sequence_Id(sequenceID);

        Log.d("Module (enc) size:0x", Integer.toHexString(ePacket.GetPacketLength()) + ")" + HexDump.dumpHexString(ePacket.GetPacket()));
        return ePacket.GetPacket();
    }

    /**
     * Builds the bootloader upgrade request: the four serial bytes are written most significant
     * first (0x12345678 gives 12 34 56 78), then module-type bytes, fixed bytes, and the file name
     * and URL, each with a one-byte length. The two length bytes are patched once the size is
     * known. With an 8-character name and a 40-character URL the size is 17+1+8+1+40+1 = 68, so
     * byte 1 is 68 and byte 2 is 0.
     */
    public void upgrade(String fileName,
                        String url,
                        ConnectionResult result
    ) {
        try {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            byte[] bytesForUpdate = ConstantsData.ipModuleBytesForUpdate(result.ipModuleModel.getModuleType());
            payload.write(new byte[]{
                    (byte) 0xA5,
                    (byte) 0x00,                                    // Length LSB
                    (byte) 0x00,                                    // Length MSB
                    (byte) 0x30,
                    (byte) ((result._serNo & (~((1 << 24) - 1))) >> 24),
                    (byte) ((result._serNo & (((1 << 16) - 1) << 16)) >> 16),
                    (byte) ((result._serNo & (((1 << 8) - 1) << 8)) >> 8),
                    (byte) (result._serNo & ((1 << 8) - 1)),
                    bytesForUpdate[0],
                    bytesForUpdate[1],
                    bytesForUpdate[2],
                    (byte) 0x9f,
                    (byte) 0xb9,
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 'W',                                     // W
                    (byte) 0x02
            });
            payload.write((byte) (fileName.length() & 0xff));
            payload.write(fileName.getBytes());
            payload.write((byte) (url.length() & 0xff));
            payload.write(url.getBytes());
            payload.write(0);

            final byte[] cmd = payload.toByteArray();
            cmd[1] = (byte) (cmd.length & 0xff);
            cmd[2] = (byte) ((cmd.length & 0xff00) >> 8);
            // The trailing placeholder byte is replaced by the low 8 bits of the sum of every byte
            // before it.
            cmd[cmd.length - 1] = getCheckSum(cmd, cmd.length - 1);

            _prepareSendBootLoaderConnectionRequest(cmd, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a 37-byte request with 0x72 at both ends and zeros in between through the bootloader
     * command. A reply code of 1 makes processCommand store the module type on the result.
     */
    private void sendCommandForProductId(ConnectionResult connectionResult) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] command = new byte[37];
            command[0] = 0x72;
            command[command.length - 1] = 0x72;
            byteArrayOutputStream.write(command);
            _prepareSendBootLoaderConnectionRequest(byteArrayOutputStream.toByteArray(), connectionResult);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds the first len bytes as unsigned values and keeps the low 8 bits: 0xA5 + 0x30 = 0xD5,
     * and 0xFF + 0x02 wraps to 0x01.
     */
    private byte getCheckSum(byte[] data, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += (int) data[i] & 0xff;
        }
        return (byte) (sum & 0xff);
    }

    /**
     * True for any module that is not a PCS, and for a PCS whose ModuleType always supports I/Os;
     * false when no module model is set.
     */
    public static boolean isCommModuleSupportsIOs(ConnectionResult connectionResult) {
        // if IP150
        IPModuleModel ipModuleModel = connectionResult.ipModuleModel;
        return ipModuleModel != null && (!ipModuleModel.isPcs() ||
                ModuleType.fromString(ipModuleModel.getModuleType()).isAlwaysSupportsIOs());
    }

    /**
     * Sends the payload as command 0xf5, subcommand 0, with sequence id 1. The reply code is
     * discarded here, but the reply stays in readByteBuffer, which handleUpgrade reads again with
     * processCommand.
     */
    public void _prepareSendBootLoaderConnectionRequest(byte[] upgrade, ConnectionResult result) {
        try {
            PNNewareCommand pnCommand;

            pnCommand = new PNNewareCommand(0xf5, 0, upgrade);
            Log.d("Upgrade", "About to send bootloader command");
            byte[] commandArray = prepareCommandArray(pnCommand, result, 1);
            sendData(commandArray, result, false);
            processCommand(result.readByteBuffer, result);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Sends one widget command and lets processCommand pass the reply to
     * PgmCommunicationBackground, then broadcasts ACTION_PGM_AREA_CHANGED. An IOException is only
     * logged; any other failure kills the site's com socket, found by its site user id.
     */
    private void setPgmAreaCmd(byte[] toPanel, ConnectionResult result, int SequenceID, int Command, int subCommand) {

        try {
            byte[] prepareCommand = prepareCommandArray(new PNNewareCommand(Command, subCommand, toPanel), result, SequenceID);
            sendData(prepareCommand, result, true);
            processCommand(result.readByteBuffer, result);
            Intent brd = new Intent("ACTION_PGM_AREA_CHANGED");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(brd);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            try {
                e.printStackTrace();
                int siteIndex = getSiteIndexBySiteUserId(result.site.getSiteUserId());
                PgmCommunicationBackground.getInstance().killComSocket(siteIndex, false);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Maps the id through getActualSiteId and returns the position of the matching site in
     * getAllSites; a null id, no match or a null list gives -1.
     */
    public int getSiteIndexBySiteUserId(String siteUserId) {
        if (siteUserId == null) return -1;
        String active = getDataSource().getActualSiteId(siteUserId);
        ArrayList<SitesFromDbModel> sites = getDataSource().getAllSites();
        if (sites != null) {
            int sz = sites.size();

            for (int i = 0; i < sz; i++)
                if (sites.get(i).getSiteUserId().equals(active)) {
                    return i;
                }
        }
        return -1;
    }

    /**
     * Builds a status read in one of two formats chosen by the first two serial characters; any
     * other prefix returns an empty array. The serial bytes come from hex pairs, so the serial
     * needs at least 8 characters.
     */
    private synchronized byte[]
    prepareReadPgmStatusFromWidget(List<PgmFromCameraModel> pgm, int action, String panelSerial) {
        byte[] toPanel = new byte[0];
        switch (panelSerial.substring(0, 2)) {
            case "03":
            case "04":
            case "05":
            case "07": {
                // 21-byte format: up to 8 PGM numbers, 1-based, in bytes 7 to 14, with their count
                // in byte 6. PGMs with indexes 0 and 2 give byte 7 = 1, byte 8 = 3 and byte 6 = 2.
                // The action goes in byte 15, the serial in bytes 16 to 19 and the checksum in
                // byte 20.
                toPanel = new byte[21];
                toPanel[0] = (byte) 0x40;
                toPanel[1] = (byte) 0x15;
                toPanel[2] = (byte) 0x07;
                int j = 0;
                for (int i = 0; i < pgm.size(); i++) {
                    if (j < 8) {
                        toPanel[7 + j] = (byte) (pgm.get(i).index + 1);
                        j++;
                    }
                }
                toPanel[6] = (byte) j;
                toPanel[15] = (byte) action;
                toPanel[16] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(0, 2));
                toPanel[17] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(2, 4));
                toPanel[18] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(4, 6));
                toPanel[19] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(6, 8));

                toPanel[20] = PNPanel.checksum(ArraysEx.copyOfRange(toPanel, 0, 20), 20);

                break;
            }
            case "20":
            case "21":
            case "2a":
            case "45":
            case "31":
            case "28":
            case "29": {
                // 37-byte format: PGM indexes are written from byte 4 with their count in byte 3,
                // and indexes above 31 are reduced by 16, so 33 becomes 17. The serial goes in
                // bytes 9 to 12 (length minus 28 to 25) and the checksum of the first 36 bytes in
                // byte 36.
                toPanel = new byte[37];
                toPanel[0] = (byte) 0x40;
                toPanel[1] = (byte) 0x00;
                toPanel[2] = (byte) 0x34;
                toPanel[3] = (byte) 0x00;
                toPanel[4] = (byte) 0x00;
                toPanel[5] = (byte) 0x00;
                toPanel[6] = (byte) 0x00;
                toPanel[7] = (byte) 0x00;
                int j = 0;
                for (int i = 0; i < pgm.size(); i++) {
                    if (j <= 4) {
                        toPanel[4 + j] = (byte) ((pgm.get(i).index) > 31 ? pgm.get(i).index - 16 : pgm.get(i).index);
                        j++;
                    }
                }
                toPanel[3] = (byte) j;
                toPanel[8] = (byte) action;
                toPanel[toPanel.length - 28] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(0, 2));
                toPanel[toPanel.length - 27] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(2, 4));
                toPanel[toPanel.length - 26] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(4, 6));
                toPanel[toPanel.length - 25] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(6, 8));
                toPanel[33] = (byte) 0;
                toPanel[34] = (byte) 0;
                toPanel[15] = (byte) 0;
                int checkSum = PNPanel.checksum(ArraysEx.copyOfRange(toPanel, 0, 36), 36);
                toPanel[36] = (byte) checkSum;
                break;
            }

        }
        return toPanel;
    }

    /**
     * Builds an I/O command: serial bytes 0 to 3, the 0xDD marker in byte 4 that
     * prepareCommandArray checks when choosing the destination, fixed bytes, and the 1-based I/O
     * number in byte 10.
     */
    private byte[] prepareSetI_OFromWidget(int pgmIndex_N1, int action, String panelSerial) {
        byte[] toPanel;
        toPanel = new byte[11];
        toPanel[0] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(0, 2));
        toPanel[1] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(2, 4));
        toPanel[2] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(4, 6));
        toPanel[3] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(6, 8));
        toPanel[4] = (byte) 0xDD;
        toPanel[5] = (byte) 0x00;
        toPanel[6] = (byte) 6;
        toPanel[7] = (byte) 5;
        toPanel[8] = (byte) 0x00;
        toPanel[9] = (byte) 2;
        toPanel[10] = (byte) ((pgmIndex_N1));
        return toPanel;
    }

    /**
     * Sets one PGM, using the same two formats as the status read. In the 21-byte form, byte 7
     * holds the 1-based number (index 3 gives 4) and byte 15 the state. In the 37-byte form, byte
     * 4 holds the 0-based index and byte 8 the state, with the serial in bytes 9 to 12. A new
     * array is all zeros, so the reset loops only restate that.
     */
    private byte[] prepareSetPgmFromWidget(int pgmIndex, int state, String panelSerial) {
        byte[] toPanel = new byte[0];
        switch (panelSerial.substring(0, 2)) {
            case "03":
            case "04":
            case "05":
            case "07":
                toPanel = new byte[21];
                toPanel[0] = (byte) 0x40;
                toPanel[1] = (byte) 0x15;
                toPanel[2] = (byte) 0x07;
                toPanel[6] = (byte) 1;
                toPanel[7] = (byte) (pgmIndex + 1);
                // Reset bytes of pgms after the latest one
                for (int i = 8; i < toPanel.length - 6; i++) {
                    toPanel[i] = 0;
                }
                toPanel[15] = (byte) state;
                toPanel[16] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(0, 2));
                toPanel[17] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(2, 4));
                toPanel[18] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(4, 6));
                toPanel[19] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(6, 8));

                toPanel[20] = PNPanel.checksum(ArraysEx.copyOfRange(toPanel, 0, 20), 20);
                break;
            case "20":
            case "21":
            case "2a":
            case "45":
            case "31":
            case "28":
            case "29":
                toPanel = new byte[37];
                toPanel[0] = (byte) 0x40;
                toPanel[1] = (byte) 0x00;
                toPanel[2] = (byte) 0x34;
                toPanel[3] = (byte) 0x01;
                toPanel[4] = (byte) (pgmIndex);
                toPanel[5] = (byte) 0x00;
                toPanel[6] = (byte) 0x00;
                toPanel[7] = (byte) 0x00;
                // Reset bytes of pgms after the latest one
                for (int i = 8; i < toPanel.length - 4; i++) {
                    toPanel[i] = 0;
                }
                toPanel[8] = (byte) state;
                toPanel[9] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(0, 2));
                toPanel[10] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(2, 4));
                toPanel[11] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(4, 6));
                toPanel[12] = TurnTcpAllocationClient.hexStringToByte(panelSerial.substring(6, 8));
                toPanel[33] = (byte) 0x00;
                toPanel[34] = (byte) 0x00;

                toPanel[15] = (byte) 0;
                int checkSum = PNPanel.checksum(ArraysEx.copyOfRange(toPanel, 0, 36), 36);
                toPanel[36] = (byte) checkSum;
                break;

        }
        return toPanel;
    }


    /**
     * 15-byte format: the header is followed by four bytes holding two areas each. Area 2 with
     * state 2 adds 0x20 to byte 7, and area 3 with state 2 adds 0x02 to the same byte. Area ids 34
     * and 102 fill all four bytes with 0x22 or 0x66. skipDelay sets byte 10, the user code starts
     * at byte 11, and the checksum is in byte 14.
     */
    private byte[] prepareSetAreaControlFromWidget(int areaId, int state, boolean skipDelay, int userId, String userCode, String serial) {
        byte[] toPanel = new byte[0];
        switch (serial.substring(0, 2)) {
            case "03":
            case "04":
            case "05":
            case "07":
                toPanel = new byte[15];
                toPanel[0] = (byte) 0x40;
                toPanel[1] = (byte) 0x0f;
                toPanel[2] = (byte) 0x80;

                if (34 == areaId) {
                    for (int j = 6; j < 10; j++) {
                        toPanel[j] = (byte) 0x22;
                    }
                } else if (102 == areaId) {
                    for (int i = 6, j = 0; j < 4; j++, i++) {
                        toPanel[i] = (byte) 0x66;
                    }
                } else {
                    // two areas per byte: even areas in the high nibble, odd areas in the low nibble
                    switch (areaId % 2) {
                        case 0:
                            // The (byte) cast applies to areaId before the division, so an id
                            // above 127 wraps to a negative value before it is halved.
                            toPanel[6 + ((byte) areaId / 2)] += (byte) (state * 16);
                            break;
                        case 1:
                            toPanel[6 + ((byte) areaId / 2)] += (byte) (state & 0xf);

                            break;
                        default:
                            break;
                    }
                }
                if (skipDelay) {
                    toPanel[10] = (byte) 1;
                }
                for (int k = 0; k < UtilsKt.userCodeToByteArrayForActionCommand(userCode).length; k++) {
                    toPanel[11 + k] = UtilsKt.userCodeToByteArrayForActionCommand(userCode)[k];
                }
                int checkSum = PNPanel.checksum(ArraysEx.copyOfRange(toPanel, 0, 14), 14);
                toPanel[14] = (byte) checkSum;
                break;
            case "20":
            case "21":
            case "2a":
            case "45":
            case "31":
            case "28":
            case "29":
                // 37-byte format: state in byte 2, area id in byte 3, skipDelay in byte 4, fixed
                // markers in bytes 5, 6 and 33, the user code from byte 7 and the user id in byte
                // 35. The checksum covers the first 36 bytes and goes in byte 36.
                toPanel = new byte[37];
                toPanel[0] = (byte) 0x40;
                toPanel[2] = (byte) state;
                toPanel[3] = (byte) (areaId);

                if (skipDelay)
                    toPanel[4] = (byte) 0x01;
                toPanel[5] = (byte) 0x01;
                toPanel[33] = (byte) 0x06;

                toPanel[6] = (byte) 0xaa;

                for (int k = 0; k < UtilsKt.userCodeToByteArrayForActionCommand(userCode).length; k++) {
                    toPanel[7 + k] = UtilsKt.userCodeToByteArrayForActionCommand(userCode)[k];
                }

                toPanel[35] = (byte) userId;

                int checkSum2 = PNPanel.checksum(ArraysEx.copyOfRange(toPanel, 0, 37), 36);
                toPanel[36] = (byte) checkSum2;
                break;
        }
        return toPanel;
    }

    /**
     * Returns an unbuilt notification builder with fixed text and an indeterminate progress bar;
     * the caller must still build and post it.
     */
    private Notification.Builder createNotificationChannel() {

        return new Notification.Builder(getContext())
                .setTicker("Your Ticker")
                .setContentTitle("Your content title")
                .setContentText("Your content text")
                .setProgress(0, 0, true);
    }
}
