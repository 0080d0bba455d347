/*
 * Main screen for one logged-in site, which shows alarm areas, camera thumbnails, PGM outputs and
 * doors in four tabs. It starts two logins at the same time: a camera login through HTTP request
 * sets (startCameraLoginProcess) and a socket connection to the IP module or PCS
 * (startConnectToModule, then HookupPanel and ConnectTask). Each login sets its own status field,
 * and onLoginResult combines them to either unlock the UI or show an error. After login, several
 * loops re-post themselves through Handlers until the activity finishes or a camera reports that
 * all sessions are over: areas, zones, smart push, keep-alive and thumbnails. A RefresherThread
 * reads panel status in a loop and reports each read through sendIp150CommunicationFinished. State
 * is shared through the RuntimeStatusManager singleton, the static _instance and static value
 * fields, and the selected PGM index list stored in the site database.
 */
package com.renvotra.gold;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieTask;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.renvotra.ApplicationController;
import com.renvotra.gold.Activities.About_Activity;
import com.renvotra.gold.Activities.EditSiteActivity;
import com.renvotra.gold.Activities.MediaFilesActivity;
import com.renvotra.gold.Activities.PGM_Edit_Activity;
import com.renvotra.gold.Activities.PanelUserListActivity;
import com.renvotra.gold.Activities.PaymentRenewalActivity;
import com.renvotra.gold.Activities.PushConfigurationActivity;
import com.renvotra.gold.Activities.RingtonesSettingsActivity;
import com.renvotra.gold.Activities.Setting_Activity;
import com.renvotra.gold.Activities.SiteLogin;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Activities.SmartPushConfiguration;
import com.renvotra.gold.Activities.TransparentActivity;
import com.renvotra.gold.Activities.TroublesActivity;
import com.renvotra.gold.Activities.UpdateCameraActivity;
import com.renvotra.gold.Activities.VODActivity;
import com.renvotra.gold.Adapters.DoorListUnlockAdapter;
import com.renvotra.gold.Adapters.PgmAdapterSwitchHorizontal;
import com.renvotra.gold.Adapters.PgmAdapterSwitchVertical;
import com.renvotra.gold.Adapters.TroubleRecyclerViewAdapter;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.Constants.ResultCodes;
import com.renvotra.gold.CustomViews.CameraThumbnailListView;
import com.renvotra.gold.CustomViews.InstallerInfoView;
import com.renvotra.gold.CustomViews.PgmWidgetAvailableDialog;
import com.renvotra.gold.Databases.PushRepository;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Dialogs.AreaControlSystemFragment;
import com.renvotra.gold.Dialogs.PushEventsControl;
import com.renvotra.gold.Dialogs.SimpleDialog;
import com.renvotra.gold.Fragments.EventListFragment;
import com.renvotra.gold.Fragments.PanicV2Fragment;
import com.renvotra.gold.Interfaces.IInfo;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.BackgroundBatteryDrainManager;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.AreaControlModel;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.CameraSessionResponse;
import com.renvotra.gold.Models.CameraThumbnailViewHolder;
import com.renvotra.gold.Models.ConnectionResult;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.GetAreasResponse;
import com.renvotra.gold.Models.GetPushConfigResponse;
import com.renvotra.gold.Models.IPModuleModel;
import com.renvotra.gold.Models.PgmFromCameraModel;
import com.renvotra.gold.Models.PushModel;
import com.renvotra.gold.Models.SingleCamera;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.SoftwareUpdateInfo;
import com.renvotra.gold.Models.V5Site;
import com.renvotra.gold.Models.ZoneModelFromServer;
import com.renvotra.gold.Serials.Config_PGM;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;
import com.renvotra.gold.Widget.WidgetArea;
import com.renvotra.gold.volley.BasicIterativeRequestSet;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraConfigSyncProcess;
import com.renvotra.gold.volley.CameraLoginProcess;
import com.renvotra.gold.volley.CameraRequestAppPingStatus;
import com.renvotra.gold.volley.CameraRequestGetAreas;
import com.renvotra.gold.volley.CameraRequestGetConfig;
import com.renvotra.gold.volley.CameraRequestGetInfo;
import com.renvotra.gold.volley.CameraRequestGetZones;
import com.renvotra.gold.volley.CameraRequestLogin;
import com.renvotra.gold.volley.CameraRequestSession;
import com.renvotra.gold.volley.CameraRequestSetConfig;
import com.renvotra.gold.volley.CameraSessionKeepAliveProcess;
import com.renvotra.gold.volley.CleanUpProcess;
import com.renvotra.gold.volley.GetCameraUpdateInfoProcess;
import com.renvotra.gold.volley.GetThumbnailsProcess;
import com.renvotra.gold.volley.SwanV1PushConfig;
import com.renvotra.gold.volley.SwanV1PushLogin;
import com.renvotra.gold.volley.SwanV1PushRegister;
import com.renvotra.gold.volley.SwanV1PushRole;
import com.renvotra.gold.volley.SwanV1PushUnregister;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import me.leolin.shortcutbadger.ShortcutBadger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class TabMainPanel extends InsightBaseActivity implements View.OnClickListener {
	private static final String TAG = "TabMainPanel";

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
	 * after destruction; a newer instance overwrites an older one.
	 */
	private static TabMainPanel _instance;

	/**
	 * Computed in updatePushState as the AND of the user and master alarmPanic push flags; a null
	 * settings object leaves it unchanged.
	 */
	private boolean pushNotificationState;

    /**
     * Runs on every tab switch and is also called directly by pgmAddition, pgmSave, pgmCancel and
     * onBackPressed. The id argument is only logged; behaviour depends on tabHost.getCurrentTab().
     * It is installed as the tab listener only in releaseBadges, after login.
     */
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        public void onTabChanged(String id) {
            //hide the loading overlay when switching tabs
            toggleLoadingOverlay(false, null);
            // Sends a local "disableAllMenus" broadcast on every switch, whichever tab is chosen.
            Intent intent0 = new Intent("disableAllMenus");
            LocalBroadcastManager.getInstance(TabMainPanel.this).sendBroadcast(intent0);
            Log.d("onTabChanged", "id=" + id);

            // Case values match TAB_SYSTEM, TAB_CAMERAS, TAB_PGM and TAB_DOOR, which follow the
            // order of addTab in setupTabHost.
            switch (tabHost.getCurrentTab()) {
                case 0:
                    // Clearing the tag leaves PGM choose mode whenever the system tab is shown.
                    tabHost.setTag(null);
                    if (findViewById(R.id.pgm_save_cancel_layout) != null)
                        findViewById(R.id.pgm_save_cancel_layout).setVisibility(View.GONE);

                    // lastTab equal to the current tab means the same tab was tapped again, which
                    // ReclickableTabHost reports. The zone view then drops back to the area list
                    // at child 0.
                    if (lastTab == tabHost.getCurrentTab())
                        if (flipperAreaZones.getDisplayedChild() > 0)
                            flipperAreaZones.setDisplayedChild(0);

                    // Posted 100 ms later on the main looper instead of run inline, so updateAreas
                    // runs after this callback and the tab switch have returned.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            updateAreas();
                        }
                    }, 100);

                    // Does anything only in dual or camera-only mode, where it reattaches the
                    // horizontal PGM shortcut adapter.
                    displayPGMsLvOnScreen();
                    refresh();
                    updateToolbar();
                    break;
                case 1:
                    displayPGMsLvOnScreen();
                    updateToolbar();
                    break;
                case 2:
                    // In choose mode the save/cancel bar must stay visible, because the tab bar is
                    // hidden and the bar is the way out.
                    if (tabHost.getTag() != null)
                        if (tabHost.getTag().equals("TAB_PGM_CHOOSE"))
                            findViewById(R.id.pgm_save_cancel_layout).setVisibility(View.VISIBLE);

                    // pgmFlipper stays null until the first visit to the PGM tab, when initPGM
                    // inflates its ViewStub.
                    if (pgmFlipper == null) {
                        initPGM();

                        if (tabHost.getTag() != null && tabHost.getTag().equals("TAB_PGM_CHOOSE")) {
                            // pgmPlus is a static flag read by PgmAdapterSwitchVertical. Setting
                            // it together with hiding the tab bar keeps the user in choose mode
                            // until save, cancel or back.
                            PgmAdapterSwitchVertical.pgmPlus = true;
                            ((Button) findViewById(R.id.btnSavePGM)).setOnClickListener(TabMainPanel.this);
                            ((Button) findViewById(R.id.btnCancelPGM)).setOnClickListener(TabMainPanel.this);
                            tabHost.getTabWidget().setVisibility(View.GONE);
                        } else {
                            // Shows PgmWidgetAvailableDialog at most once per process, because the
                            // flag is on the ApplicationController singleton, and never when the
                            // stored display status is 2.
                            if (!isFinishing() && !ApplicationController.getInstance().pgmWidgetAvailableDialogDisplayed && GeneralSettingsManager.getPgmTabDialogDisplayStatus(TabMainPanel.this) != 2) {
                                ApplicationController.getInstance().pgmWidgetAvailableDialogDisplayed = true;
                                PgmWidgetAvailableDialog pgmWidgetAvailableDialog = new PgmWidgetAvailableDialog(TabMainPanel.this);
                                pgmWidgetAvailableDialog.show();
                            }
                        }
                    } else {
                        if (lastTab == tabHost.getCurrentTab())
                            if (pgmFlipper.getDisplayedChild() > 0)
                                pgmFlipper.setDisplayedChild(0);
                        // Sites that have a module rebuild the vertical adapter so it uses the
                        // current connection. Camera-only sites go straight into choose mode
                        // whenever they land here.
                        if (!siteWithCamerasOnly) {
                            initPgmAdapterSwitchVertical();
                            refresh();
                        } else {
                            PgmAdapterSwitchVertical.pgmPlus = true;
                            ((Button) findViewById(R.id.btnSavePGM)).setOnClickListener(TabMainPanel.this);
                            ((Button) findViewById(R.id.btnCancelPGM)).setOnClickListener(TabMainPanel.this);
                            tabHost.getTabWidget().setVisibility(View.GONE);
                        }
                    }
                    updateToolbar();
                    break;
                case 3:
                    tabHost.setTag(null);
                    // The door view is inflated only for panels that pass panelSupportsDoor.
                    // Otherwise a message is shown and doorFlipper stays null, so every later
                    // visit repeats the check, and a panel that connects later still gets the door
                    // view.
                    if (doorFlipper == null) {
                        if (panelSupportsDoor()) {
                            ViewStub stub = (ViewStub) findViewById(R.id.stub_door);
                            doorFlipper = (ViewFlipperCleanupOnHome) stub.inflate().findViewById(R.id.door_flipper);
                            initDoor();
                        } else {
                            findViewById(R.id.noDoorSupported).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Tapping the door tab again returns its flipper to the door list at child
                        // 0, then refreshes the adapter.
                        if (lastTab == tabHost.getCurrentTab())
                            if (doorFlipper.getDisplayedChild() > 0)
                                doorFlipper.setDisplayedChild(0);

                        refresh();
                    }
                    updateToolbar();
                    break;
            }

            // lastTab is recorded only while the tab host carries a tag other than the choose
            // marker. Cases 0 and 3 clear the tag above, so switching to them leaves lastTab
            // unchanged here.
            if (tabHost.getTag() != null && !tabHost.getTag().equals("TAB_PGM_CHOOSE"))
                lastTab = tabHost.getCurrentTab();
        }
    };
    /**
     * Receives the local "ConnectionProcessFinished" broadcast that startConnectToModule registers
     * it for. It decides whether the module connection can be used, then either hooks up the panel
     * or retries.
     */
    private BroadcastReceiver connectToModule = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ConnectOrDisconnect", "from site: " + intent.getStringExtra("site Id"));

            // Acts only while no connection has been accepted yet, and only for this site. With a
            // site present, the "site Id" extra must equal the site user id joined to itself with
            // "#!#".
            if (!connectToModuleDone && (chosenSiteGlobal == null || (chosenSiteGlobal.getSiteUserId() + "#!#" + chosenSiteGlobal.getSiteUserId()).equals(intent.getStringExtra("site Id")))) {
                if (isFinishing())
                    return;


                // Unregisters itself after the first matching broadcast; startConnectToModule
                // registers it again before each new attempt.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);


                if (intent.getBooleanExtra("success", false)) {

                    if (!siteWithCamerasOnly) {
                        Log.d("connectBReceiver", " Success = " + intent.getBooleanExtra("success", false));


                        try {
                            // Rejects the socket when SiteLogin reports crossfire, or when the
                            // site data does not contain the module's getXoradrr value. The active
                            // module becomes a placeholder whose fields are all "0", the socket is
                            // closed, and the throw skips the connectToModuleDone assignment.
                            if (SiteLogin.Companion.thereIsCrossFireOnIpModule() || !RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteSwanData().contains(ConnectOrDisconnectToIp150OrPcs.activeSocket.ipModuleModel.getXoradrr())) {
                                IPModuleModel ip150NoCommunication = new IPModuleModel("0", "0", "0", "0", "0", "IP150");
                                RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setActiveIPModule(ip150NoCommunication);
                                ConnectOrDisconnectToIp150OrPcs.activeSocket.socket.close();
                                Log.d("connectBReceiver", " Success = " + intent.getBooleanExtra("success", false));


                                // Thrown only to jump to the catch below; connectToModuleDone
                                // stays false, so a retry is scheduled 2 s later.
                                throw new Exception("crossfire !!!");

                            } else {
                                RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setActiveIPModule(ConnectOrDisconnectToIp150OrPcs.activeSocket.ipModuleModel);

                                // Set to true only when activeSocket exists; this is what lets
                                // HookupPanel run below.
                                connectToModuleDone = ConnectOrDisconnectToIp150OrPcs.activeSocket != null;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();


                        }
                        // This sits inside the !siteWithCamerasOnly branch, so in practice it
                        // applies to dual mode only. It needs an active IP module and portrait
                        // orientation before showing the PGM plus buttons and the shortcut list.
                        if (dualMode || siteWithCamerasOnly)
                            if (chosenSiteGlobal.getActiveIPModule() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                findViewById(R.id.pgm_plus_btn).setVisibility(View.VISIBLE);
                                findViewById(R.id.pgm_plus_btn_system).setVisibility(View.VISIBLE);
                                findViewById(R.id.pgm_plus_btn_rel).setVisibility(View.VISIBLE);
                                findViewById(R.id.systemPgmShortcutListContainer).setVisibility(View.VISIBLE);
                            }
                    }

                } else {
                    try {
                        // A failed connection still records the module of the active socket. If
                        // reading it throws, for example with no socket, the catch installs a
                        // placeholder IP module. connectToModuleDone stays false either way.
                        RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setActiveIPModule(ConnectOrDisconnectToIp150OrPcs.activeSocket.ipModuleModel);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        //no usable active socket: fall back to an IP module without communication
                        RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setActiveIPModule(new IPModuleModel("0.0.0.0", "0.0.0.0", "0", "0", "0", "IP150"));
                    }

                    Log.d("connectBReceiver", " Success = " + intent.getBooleanExtra("success", false));


                }


                Timber.e("LOGIN * CONNECT TO MODULE = " + connectToModuleDone + " * " + Calendar.getInstance().getTimeInMillis());

                // Success hooks up the panel. Any other outcome calls startConnectToModule again
                // after 2000 ms, so attempts repeat every 2 s until one is accepted.
                if (connectToModuleDone)
                    HookupPanel();
                else
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startConnectToModule();
                        }
                    }, 2000);
            }

        }
    };
	/**
	 * Login timeout timer, created on first use in getLoginCDT and cancelled once onLoginResult
	 * reaches a final state.
	 */
	CountDownTimer mLoginCDT;
	/**
	 * mCameraLoginRequestCounter starts at the number of cameras and goes down by one as each
	 * camera's login process completes. mCameraLoginResultCode holds either a string resource id
	 * or a server Result-Code.
	 */
	int mCameraLoginRequestCounter, mCameraLoginResultCode;
	/**
	 * Counts cameras that answered a valid-session login with one of the result codes listed in
	 * startCameraLoginProcess. Any non-zero count makes onLoginResult treat the user code as
	 * invalid.
	 */
	int mCameraLoginFailCounter;
	/**
	 * mCameraLoginSession is the timestamp tag of the running camera login batch, or null when
	 * none runs. A non-null value blocks a second start, and completions carrying a different tag
	 * are ignored.
	 */
	String mCameraLoginResultMessage, mCameraLoginSession;

    /**
     * Created once in initCameraThumbnailList; later calls only notify its adapter.
     */
    CameraThumbnailListView cameraThumbnailList;

	/**
	 * Animated icon for the settings menu item, shown until camera sync completes.
	 */
	private LottieDrawable lottieDrawable;

	public static final int TAB_SYSTEM = 0;
	public static final int TAB_CAMERAS = 1;
	public static final int TAB_PGM = 2;
	public static final int TAB_DOOR = 3;
	/**
	 * Tag placed on tabHost while the user picks PGM shortcuts; several methods compare the tag
	 * with this literal text.
	 */
	public static final String TAB_PGM_CHOOSE = "TAB_PGM_CHOOSE";

	/**
	 * Labels of the door sort button; initDoor writes the same text as literals.
	 */
	public static final String TEXT_1_32 = "1 - 32";
	public static final String TEXT_32_1 = "32 - 1";
	public static final String TEXT_A_Z = "A - Z";
	public static final String TEXT_Z_A = "Z - A";

	/**
	 * Bit flags combined into view masks. FILT_UNLOCKED and FILT_BYPASSED share the value 4, so
	 * FILT_ALL is 1 | 2 | 4 = 7.
	 */
	public static int FILT_OPEN = 1;
	public static int FILT_CLOSED = 2;
	public static int FILT_UNLOCKED = 4;
	public static int FILT_BYPASSED = 4;
	public static int FILT_ALL = FILT_OPEN | FILT_CLOSED | FILT_UNLOCKED
			| FILT_BYPASSED;

	/**
	 * Site row read from the database in onCreate. Its stored PGM list string feeds
	 * checkIFPGMsStoredInDB and displayDisabledSelectedPgms, and saveIndexInDB writes it back.
	 */
	private static SitesFromDbModel value;

	/**
	 * Guards connectToModule so that only one connection result is accepted; startConnectToModule
	 * resets it before each attempt.
	 */
	private boolean connectToModuleDone = false;
	/**
	 * The two status fields use the LOGIN_STATUS_* values as plain literals: 0 none, 1 pending, 2
	 * success, 3 failed. mModuleLoginResultCode copies module._error.
	 */
	int mModuleLoginStatus, mModuleLoginResultCode, mCameraLoginStatus;
	GetAreasResponse mGetAreasResponse;
	/**
	 * Number of enabled panel areas, recounted in each updateAreas call.
	 */
	int numberOfAreas = 0;
	public AreaControlSystemFragment areaControlSystemFragment;
	PushEventsControl pushEventsControl;
    private boolean ip150VersionRecived = true; //check if IP150 is loaded and init and used to show update badge
    private boolean cameraSyncComplete = false; //check if camera loaded and init and used to show update badge
    private boolean needToGoStraitToUpdate = false; //define if going straith to update or wifi setting regarding pop up msg
	/**
	 * Set by the privacy menu item; the block-users completion consumes it so the local privacy
	 * flags flip once per click.
	 */
	private boolean blockAllUsersClicked = false;
	/**
	 * One-shot flag, so the PGM plus buttons are wired and loaded only on the first successful
	 * module read.
	 */
	private boolean needToEnablePgms = true;

	private Toast toast = null;
	/**
	 * True when the starting intent has the "camerasOnly" extra, whatever its value.
	 */
	private boolean siteWithCamerasOnly;
	private ConnectTask connectTask = null;
	/**
	 * Built in HookupPanel around the active socket; null before that, which is why most callers
	 * check it first.
	 */
	private PNNeware module = null;
	private RefresherThread refreshThread = null;

	/**
	 * The same file name appears as a literal in onStop and getZoneView.
	 */
	public static final String PREFS_NAME = "ParadoxPrefsFile";

	private ReclickableTabHost tabHost;
	/**
	 * The bypass mask is saved in onStop and restored in onCreate. The door mask lives only in
	 * memory and is handed to each new door adapter.
	 */
	private int zoneViewTypeBypass_mask = FILT_ALL;
	private int doorViewTypeUnlock_mask = FILT_ALL;

	int numberOfCamerasFromPmh;

	/**
	 * Tab to return to when PGM choose mode ends through save or cancel.
	 */
	private int lastTab = TAB_SYSTEM;

	/**
	 * Child 0 is the area list and child 1 the zone list; back and a second tap on the tab return
	 * to child 0.
	 */
	private ViewFlipperCleanupOnHome flipperAreaZones = null;
	private ViewFlipperCleanupOnHome doorFlipper;
	private ViewFlipperCleanupOnHome pgmFlipper;
	RequestQueue queue;

	/**
	 * Set to the panel in ConnectTask.onPostExecute after a successful connect.
	 */
	private IInfo currAlarmStatusObject = null;

	//region Menu Items IDs
    private final int MENU_ID_EDIT_SITE = 101;
    private final int MENU_ID_PRIVACY_MODE = 102;
    private final int MENU_ID_PANEL_USERS = 103;
    private final int MENU_ID_PUSH_NOTIFICATION = 104;
    private final int MENU_ID_MEDIA_FILES = 105;
    private final int MENU_ID_SOUNDS = 106;
    private final int MENU_ID_SETTINGS = 108;
    private final int MENU_ID_BILLING = 109;
    private final int MENU_ID_FEEDBACK = 110;
    /** When set, back leaves straight to the site list and the status thread stops; cleared on leaving. */
    boolean doubleBackToExitPressedOnce = false;
    private final int MENU_ID_UPDATES = 111;
    private final int MENU_ID_ENABLE_ALL_FEATURES = 112;
    private final int MENU_ID_SWITCH_USER = 113;
    private final int MENU_ID_SERVICE = 115;
    //endregion
	private LinearLayout edgetop;

	/**
	 * Cleared in enableSyncSettingsMenu together with marking camera sync complete.
	 */
	private boolean menuSettingsSyncing = false;
    private int menuUpdatesCounter;//represent how many update items available
	/**
	 * Set when loadCameraUpgradeInfoList finishes; handleAboutUpdateMenuOptionInit needs it before
	 * counting camera updates.
	 */
	private boolean cameraVersionReceived = false;

	/**
	 * Re-entry guards for the repeating loops. reloadAreas, reloadZones and reloadSmartPush clear
	 * their flag only when they reschedule, so after all sessions end the flag stays set and later
	 * calls return at once. mShouldReloadPanelUserList records a reload asked for while one is
	 * running.
	 */
	boolean mReloadPanelUserListRunning, mShouldReloadPanelUserList,
			mGetThumbnailsRunning, mSendPushLoginRunning, mReloadZonesRunning;
	boolean mReloadSmartPushRunning;
	boolean mReloadAreasRunning;

	/**
	 * Set when refresh finds an alarmed zone and cleared once the panel leaves alarm, so the alarm
	 * text is collected once per alarm.
	 */
	private boolean showingAlarm = false;

    /**
     * Created while the activity is constructed, so it runs on the main looper. RefresherThread
     * posts refresh and alert messages to it.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == PNNeware.MSG_REFRESH_AREA) {
                refresh();
            } else if (msg.what == PNNeware.MSG_REFRESH_PANEL) {
                refresh();
            } else if (msg.what == PNNeware.MSG_ADD_NEW_AREA) {
                Log.d("Area(RX msg)******", "Using area " + ((Area) msg.obj).getLabel());
            } else if ((msg.what & PNNeware.MSG_SHOW_ALERT_DIALOG) == PNNeware.MSG_SHOW_ALERT_DIALOG) {
                Log.d("hook the panel", "retry login");
            } else {
                Log.e("UNHANDLED MESSAGE!!", "what=" + msg.what);
            }
        }
    };

	boolean mPanelUserParsingStarted;
    /**
     * Opens PGM_Edit_Activity with request code 0. The edit comes back through onActivityResult
     * with result code 1.
     */
    private TAction<Pgm> pgm_edit_listener = new TAction<Pgm>() {
        @Override
        public void execute(Pgm pgm) {

            Intent intent = new Intent(TabMainPanel.this, PGM_Edit_Activity.class);
            intent.putExtra("pgmPosition", pgm.index());
            intent.putExtra("pgmLabel", pgm.config().getLabel());
            // Timer and zone options are added only when a panel is connected; without one, the
            // edit screen gets just the position and the label.
            if (module._panel != null) {
                intent.putExtra("pgmFromModule", pgm.isPgmOnIpModule());
                intent.putExtra("pgm_time_avalable", ((IPanel) module._panel).supportsPgmTimers());
                intent.putExtra("zone_Assignment_avalable", ((IPanel) module._panel).supportZoneAssignment());
                intent.putExtra("pgm_time_enabled", pgm.isTimerEnabled());
                intent.putExtra("is_pgm", pgm.config().isPGM());
                // Converts the delay to seconds: minutes × 60, hours × 3600, otherwise the raw
                // delay when positive, else 0. For example a delay of 5 with pgmInMin gives 300.
                intent.putExtra("pgm_time", pgm.timeBase() == Pgm.PGMTimeBase.pgmInMin ? pgm.delay() * 60 :
                        pgm.timeBase() == Pgm.PGMTimeBase.pgmInHour ? pgm.delay() * 3600 :
                                pgm.delay()>0 ? pgm.delay() : 0);

                intent.putExtra("supports_pgm_timer_hours", ((IPanel) module._panel).supportsPgmTimerHours());
            }


            startActivityForResult(intent, 0);


        }
    };
    /**
     * Handles checkbox clicks in choose mode. The row position comes from getPositionForView.
     * Panel PGMs are used when the IP module is on site and its socket is connected; camera PGMs
     * are used when no module is on site.
     */
    private View.OnClickListener pgm_choose_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (((CheckBox) v).isChecked()) {
                if (PgmAdapterSwitchVertical.isIpModuleOnSite() && module != null && module._panel != null && module._socket.socket.isConnected()) {
                    // With module I/O support, the row position is mapped through savePgmWithI_Os
                    // instead of indexing the panel list directly.
                    if (module.supportedIOs) {
                        savePgmWithI_Os(tempSelectedPGMs, true, pgmListView.getPositionForView(v));
                    } else {
                        tempSelectedPGMs.add(module._panel.getPGMs().get(pgmListView.getPositionForView(v)));
                    }
                } else if (!PgmAdapterSwitchVertical.isIpModuleOnSite() && chosenSiteGlobal.getArrayOfPgmFromCameraModel() != null) {
                    if (module.supportedIOs) {
                        savePgmWithI_Os(tempSelectedPGMsFromCamera, true, pgmListView.getPositionForView(v));
                    } else {
                        tempSelectedPGMsFromCamera.add(chosenSiteGlobal.getArrayOfPgmFromCameraModel().get(pgmListView.getPositionForView(v)));
                    }
                    // The camera selection is published to RuntimeStatusManager at once, so other
                    // screens see the edit before save.
                    RuntimeStatusManager.getInstance().setTempSelectedPGMs(tempSelectedPGMsFromCamera);

                }

            } else {
                // Unchecking removes the PGM from both the edit list and the committed
                // selectedPGMs. Errors from the committed list are caught and ignored.
                if (PgmAdapterSwitchVertical.isIpModuleOnSite() && module != null && module._panel != null && module._socket.socket.isConnected()) {
                    if (module.supportedIOs) {
                        savePgmWithI_Os(tempSelectedPGMs, false, pgmListView.getPositionForView(v));
                    } else {
                        tempSelectedPGMs.remove(module._panel.getPGMs().get(pgmListView.getPositionForView(v)));
                    }
                    try {
                        if (module.supportedIOs) {
                            savePgmWithI_Os(selectedPGMs, false, pgmListView.getPositionForView(v));
                        } else {
                            selectedPGMs.remove(module._panel.getPGMs().get(pgmListView.getPositionForView(v)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!PgmAdapterSwitchVertical.isIpModuleOnSite() && chosenSiteGlobal.getArrayOfPgmFromCameraModel() != null) {
                    if (module.supportedIOs) {
                        savePgmWithI_Os(tempSelectedPGMsFromCamera, false, pgmListView.getPositionForView(v));
                    } else {


                        // The camera list is searched by id, and the element at the matching
                        // position in the edit list is removed.
                        tempSelectedPGMsFromCamera.remove(filterSelectedPGMFromCamera(chosenSiteGlobal.getArrayOfPgmFromCameraModel().get(pgmListView.getPositionForView(v)).getId()));
                    }
                    RuntimeStatusManager.getInstance().setTempSelectedPGMs(tempSelectedPGMsFromCamera);
                }
            }
        }
    };
	/**
	 * Prevents a second keep-alive loop; cleared when the loop reschedules itself.
	 */
	private boolean mKeepAliveRunning;

	/**
	 * Set by showOfflineMode. It suppresses the timeout dialog and makes back go straight to the
	 * site list.
	 */
	boolean mIsOfflineMode = false;
	/**
	 * Ensures the push panic dialog from the launch intent is handled only once.
	 */
	boolean mLoginFromPushPanicNotificationChecked = false;

	SimpleDialog mResultDialog;
	/**
	 * The same numbers appear as literals on module._error. 2305 is set before a reconnect and
	 * when a failed connect left the error at 0; 2306 is set after a successful reconnect and
	 * counts as logged in.
	 */
	private final static int INIT_REFRESH_THREAD_FLAG = 2305;
	private final static int RECONNECT_SUCCESS_FLAG = 2306;
	/**
	 * Written as plain literals in the status fields; see mModuleLoginStatus.
	 */
	public static final int LOGIN_STATUS_NONE = 0;
	public static final int LOGIN_STATUS_PENDING = 1;
	public static final int LOGIN_STATUS_SUCCESS = 2;
	public static final int LOGIN_STATUS_FAILED = 3;


	private ListView pgmListView;
	private ListView doorsUnlockListView;
	private DraggableListView pgmListViewEdit;
	private TextView toolbarTitle;

	private RecyclerView selectedPgmListViewCams;
	private RecyclerView selectedPgmListViewSys;
	private Button doorSortButton;

	private PgmAdapterSwitchHorizontal pgmAdapterSwitchHorizontal;
	private PgmAdapterSwitchVertical pgmAdapterSwitchVertical;
	private DoorListUnlockAdapter doorListUnlockAdapter;
	private DoorUnlockAdapterDataSetObserver doorUnlockAdapterDataSetObserver;
	/**
	 * selected* lists hold the committed shortcut PGMs and tempSelected* the edits made in choose
	 * mode; panel Pgm and camera PgmFromCameraModel are kept apart. CopyOnWriteArrayList iterators
	 * never throw ConcurrentModificationException, so the lists can be read while they change.
	 */
	private CopyOnWriteArrayList<Pgm> selectedPGMs = null;
	private CopyOnWriteArrayList<Pgm> tempSelectedPGMs = null;
	private CopyOnWriteArrayList<PgmFromCameraModel> selectedPGMsFromCamera = null;
	private CopyOnWriteArrayList<PgmFromCameraModel> tempSelectedPGMsFromCamera = null;

	/**
	 * True when the starting intent has the "Dual" extra; such sites have both cameras and a
	 * module.
	 */
	private boolean dualMode;
	private ImageView splitter;
	private ImageView system_splitter;
	private ViewGroup splitterContentsSystem;
	private SplitterViewListener splitterViewListenerForCameras;
	private SplitterViewListener splitterViewListenerForSecurity;

	View loadingOverlay;

	private RelativeLayout back_dim_layout;
	private PanicV2Fragment panicV2Fragment;

	private Toolbar toolbar;
	private ToggleButton toggleAreaZonesArrow;
	private ToggleButton toggleAreaZonesArrowImage;
	/**
	 * Result of the most recent sendIp150CommunicationFinished, inverted; it hides troubles and
	 * disables PGM controls after a failed read.
	 */
	private boolean ipModleCommunicatuionFailed;
	/**
	 * Preferences file "savedLayout", which holds the splitter heights under each listener's key.
	 */
	private SharedPreferences layoutSave;
	private String pushNotificationsStatusString;

	private String chosenSiteLabel;
	private SitesFromDbModel chosenSiteGlobal;
	/**
	 * updateBillingIcon compares against literals with the same values, 30 and 10.
	 */
	private static final int BILLING_GREEN_THRESHOLD = 30;
	private static final int BILLING_ORANGE_THRESHOLD = 10;

	/**
	 * Refreshes the tab badges whenever the door adapter's data changes, so the door tab shows the
	 * current unlocked count.
	 */
	private class DoorUnlockAdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {

			refreshBadges();
		}

		@Override
		public void onInvalidated() {
		}
	} // end of class DoorUnlockAdapterDataSetObserver


    public static TabMainPanel getInstance() {
        return _instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;

        // Prevent landscape view
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Log.d("tabMainPanel", "create!!");

        setContentView(R.layout.top_panel_with_cameras);
        this.queue = Volley.newRequestQueue(this);
        this.chosenSiteGlobal =RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        // Both mode flags depend only on whether the intent has the extra.
        this.dualMode = (getIntent().hasExtra("Dual"));
        this.siteWithCamerasOnly = (getIntent().hasExtra("camerasOnly"));

        // Restores the bypass filter saved in onStop, or 7 (FILT_ALL) on first use.
        this.zoneViewTypeBypass_mask = getZoneView("zoneViewTypeBypass_mask",
                TabMainPanel.FILT_ALL);

        // These static flags are shared with other classes and reset here, so state from an
        // earlier instance does not carry over.
        PgmAdapterSwitchVertical.pgmPlus = false;
        PushEventsControl.pushPlayed = false;

        panicV2Fragment = (PanicV2Fragment) getSupportFragmentManager().findFragmentById(R.id.panicV2Fragment);
        lottieDrawable = createLottieDrawableForMenu();
        this.toolbar = (Toolbar) findViewById(R.id.site_toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle("");
        toolbarTitle = (TextView) this.toolbar.findViewById(R.id.site_toolbar_title);
        allowKickOut();

        // Clears the camera update list before a new one is loaded for this site.
        RuntimeStatusManager.getInstance().setCameraFromSwanModelArrayListForUpdate(new ArrayList<>());

        // Without a logged-in site the activity finishes before anything else; later code assumes
        // chosenSiteGlobal is not null.
        boolean isNoSiteFound = (this.chosenSiteGlobal == null);
        if (isNoSiteFound) {
            finish();
            return;
        }

        // Created here before any callback can use them; many methods call methods on these lists
        // without a null check.
        this.tempSelectedPGMs = new CopyOnWriteArrayList<>();
        this.tempSelectedPGMsFromCamera = new CopyOnWriteArrayList<>();
        this.selectedPGMs = new CopyOnWriteArrayList<>();
        this.selectedPGMsFromCamera = new CopyOnWriteArrayList<>();

        // Module-only sites hide the loading fragment and sync progress at once in portrait.
        boolean popNotCloud = (!this.dualMode && !this.siteWithCamerasOnly);
        if (popNotCloud) {
            dimConfigPortraitForSiteWithoutCameras(true);
        }
        // Management of Area and Zones
        this.flipperAreaZones = (ViewFlipperCleanupOnHome) this.findViewById(R.id.Area_zones);

        this.flipperAreaZones.setOnSetDisplayedChildListener(child -> {
        });

        // Caches the site row in the static value field for the PGM index parsing below.
        TabMainPanel.value = InsightBaseActivity.extractInitialDataFromDB();

        this.back_dim_layout = findViewById(R.id.back_dim_layout);

        this.splitter = findViewById(R.id.splitter_btn);
        this.system_splitter = findViewById(R.id.splitter_btn_system);
        this.toggleAreaZonesArrow = findViewById(R.id.toggle_area_zones);
        this.toggleAreaZonesArrowImage = findViewById(R.id.toggle_area_zones_image);

        this.areaControlSystemFragment = (AreaControlSystemFragment) getSupportFragmentManager().findFragmentById(R.id.stub_area_control);
        this.splitterContentsSystem = findViewById(R.id.splitterContentsSystem);
        this.loadingOverlay = findViewById(R.id.loadingOverlay);

        // Saved again in onLoginResult, after the login has filled in the user types.
        saveLastLoggedInUserType();

        // Sites with cameras load update info once per parse, dim the screen for a push login,
        // open the shared dataSource and start zone polling.
        boolean notSiteUseForCloud = (this.dualMode || this.siteWithCamerasOnly);
        if ((notSiteUseForCloud)) {
            boolean hasChosenSite = (this.chosenSiteGlobal != null);
            if ((hasChosenSite && !this.chosenSiteGlobal.isJsonParsed())) {
                loadCameraUpgradeInfoList();
            }

            // Compares the configuration orientation with
            // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT. Both that constant and
            // Configuration.ORIENTATION_PORTRAIT equal 1, so this is a portrait check.
            boolean isOrientationPortrait = (getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            boolean isLoginFromPush = (getIntent().getBooleanExtra("loginFromPush", false) == true);
            if ((isOrientationPortrait && isLoginFromPush)) {
                dimConfigPortrait(true);
            }

            // Assigns the static dataSource field and opens it before reloadZones starts.
            TabMainPanel.dataSource = new SitesRepository(this);
            TabMainPanel.dataSource.open();
            startActionGetZones();
        }

        updateToolbar();

        // Builds a PushEventsControl and calls its onCreate directly, without adding it to a
        // fragment manager.
        showPushEvents();

        initiateSplitter();

        // The tab host must exist before startLogin, which disables it, and before releaseBadges
        // installs the tab listener.
        setupTabHost();

        // Sends the push role only when the first master camera reports a sub type; see
        // getSubType.
        updateServerWhenMasterLoggedIn();

        boolean mustHideNoCameraRelatedMessages = (this.siteWithCamerasOnly || this.dualMode);
        if ((mustHideNoCameraRelatedMessages)) {
            try {
                this.findViewById(R.id.layout_tab_two_no_cameras).setVisibility(View.GONE);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        setupCopyright();

        ((Button) findViewById(R.id.btnSavePGM)).setText(TranslationManager.getString(R.string.layout_save));
        ((Button) findViewById(R.id.btnCancelPGM)).setText(TranslationManager.getString(R.string.Cancel));
        ((TextView) findViewById(R.id.layout_tab_two_no_cameras_message))
                .setText(TranslationManager.getString(R.string.cameras_are_not_available_for_your_system_please_contact_your_dealer));
        ((TextView) findViewById(R.id.noDoorSupportedMessage1))
                .setText(TranslationManager.getString(R.string.access_available_on_evo_systems1));
        ((TextView) findViewById(R.id.noDoorSupportedMessage2))
                .setText(TranslationManager.getString(R.string.access_available_on_evo_systems2));
        ((TextView) findViewById(R.id.noDoorSupportedMessage3))
                .setText(TranslationManager.getString(R.string.access_available_on_evo_systems3));

        // A change of the selected area re-evaluates the panic button, as long as the activity is
        // not finishing.
        this.areaControlSystemFragment.addEventListener(new AreaControlSystemFragment.OnEventListener() {
            @Override
            public void OnSelectedAreaChanged(AreaControlSystemFragment f, int row) {
                super.OnSelectedAreaChanged(f, row);
                if (!isFinishing())
                    updatePanicFabView();
            }
        });
        // Starts the camera and module logins; their results arrive later through
        // onCameraLoginFinished and onModuleLoginFinish.
        startLogin();

    }

    /**
     * Called per area row to show its delay countdown. Disarm and entry timers are reused and
     * moved to the new label. The exit timer is rebuilt on each call but continues from the area's
     * stored start time.
     */
    public static void updateAreaDelayTimers(Area area, boolean skipDelayArming, ImageView listRowPadlock, TextView listRowDelay,
                                             AreaControlSystemFragment.AreaControlLVAdapter adapter) {
        // The old exit timer is cancelled first; otherwise it would keep ticking on the previous
        // label next to the rebuilt one.
        if (area.exitDelayCountDownTimer != null && area.exitDelayCountDownTimer._cdt != null) {
            area.exitDelayCountDownTimer.cancel();
        }

        // skipDelayArming cancels and drops all three timers, so no countdown is shown.
        if ((skipDelayArming)) {
            if (area.entryDelayCountDownTimer != null) {
                area.entryDelayCountDownTimer.cancel();
                area.entryDelayCountDownTimer = null;
            }

            if ((area.exitDelayCountDownTimer != null)) {
                area.exitDelayCountDownTimer.cancel();
                area.exitDelayCountDownTimer = null;
            }

            if ((area.disarmDelayCountDownTimer != null)) {
                area.disarmDelayCountDownTimer.cancel();
                area.disarmDelayCountDownTimer = null;
            }
            return;
        }
        // Checks exit, disarm, then entry; only the first matching delay gets a timer.
        if (area.inExitDelay()) {
            area.exitDelayCountDownTimer = new ExitDelayCountDownTimer(listRowDelay, area, listRowPadlock, adapter);
        } else if (area.inDisarmDelay()) {
            if ((area.disarmDelayCountDownTimer == null)) {
                area.disarmDelayCountDownTimer = new DisarmDelayCountDownTimer(listRowDelay, area, listRowPadlock, adapter);
            } else {
                area.disarmDelayCountDownTimer.Update(listRowDelay);
            }
        } else if (area.inEntryDelay()) {
            if ((area.entryDelayCountDownTimer == null)) {
                area.entryDelayCountDownTimer = new EntryDelayCountDownTimer(listRowDelay, area, adapter);
            } else {
                area.entryDelayCountDownTimer.Update(listRowDelay);
            }
        } else {
            // With no delay active, every remaining timer is cancelled and set to null.
            if ((area.entryDelayCountDownTimer != null)) {
                area.entryDelayCountDownTimer.cancel();
                area.entryDelayCountDownTimer = null;
            }

            if ((area.exitDelayCountDownTimer != null)) {
                area.exitDelayCountDownTimer.cancel();
                area.exitDelayCountDownTimer = null;
            }

            if ((area.disarmDelayCountDownTimer != null)) {
                area.disarmDelayCountDownTimer.cancel();
                area.disarmDelayCountDownTimer = null;
            }
        }
    }

    /**
     * Stops the blinking of the four all-area buttons; used after a failed read or disconnect, and
     * after each successful read.
     */
    private void stopArmAllDisarmAllButtons() {
        this.areaControlSystemFragment.disarmAllBtn.stopBlinking();
        this.areaControlSystemFragment.armAllBtn.stopBlinking();
        this.areaControlSystemFragment.stayAllBtn.stopBlinking();
        this.areaControlSystemFragment.sleepAllBtn.stopBlinking();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Before setupTabHost has run, the key is left unhandled by returning false.
            if (this.tabHost == null) return false;
            boolean processed = true;
            switch (this.tabHost.getCurrentTab()) {
                case 0:
                    processed = showAreaList();
                    break;
                case 2:
                    if (this.pgmFlipper != null && this.pgmFlipper.getDisplayedChild() > 0) {
                        this.pgmFlipper.setDisplayedChild(0);
                    } else processed = false;
                    break;
                case 3:
                    if (this.doorFlipper != null && this.doorFlipper.getDisplayedChild() > 0) {
                        this.doorFlipper.setDisplayedChild(0);
                    } else processed = false;
                    break;
                default:
                    processed = false;
                    break;
            }
            if ((processed)) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when it moved from the zone list at child 1 back to the area list.
     */
    private boolean showAreaList() {
        if (this.flipperAreaZones.getDisplayedChild() == 1) {
            this.flipperAreaZones.setDisplayedChild(0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == R.id.idMenuDoorTypes) {
            if (this.doorListUnlockAdapter == null) return super.onContextItemSelected(item);
            int choice = this.doorListUnlockAdapter.getViewType();
            // The check state is flipped first, so the switch below reads the new state when it
            // sets or clears the bit.
            item.setChecked(!item.isChecked());

            switch (item.getItemId()) {

                case R.id.itemOpen:
                    if (!item.isChecked()) choice = (choice & (~DoorListUnlockAdapter.FILT_OPEN));
                    else choice = (choice | DoorListUnlockAdapter.FILT_OPEN);
                    break;

                case R.id.itemClosed:
                    if (!item.isChecked()) choice = (choice & (~DoorListUnlockAdapter.FILT_CLOSED));
                    else choice = (choice | DoorListUnlockAdapter.FILT_CLOSED);
                    break;

                case R.id.itemUnlocked:
                    if (!item.isChecked()) choice = (choice & (~DoorListUnlockAdapter.FILT_UNLOCKED));
                    else choice = (choice | DoorListUnlockAdapter.FILT_UNLOCKED);
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            this.doorViewTypeUnlock_mask = this.doorListUnlockAdapter.setViewType(choice);
            return true;
        }

        return true;
    }

    /**
     * Tab 0 gets -1 while the panel is in alarm and 0 otherwise; tab 3 gets the number of unlocked
     * doors.
     */
    private void refreshBadges() {

        if ((this.module == null || this.module._panel == null)) return;

        PNPanel _panel = this.module._panel;
        BadgeTabManager.getInstance().setBadgeAtIndex((_panel.inAlarm() ? -1 : 0), 0);
        BadgeTabManager.getInstance().setBadgeAtIndex(_panel.doorUnlockedCount(), 3);

    }

    /**
     * Updates the toolbar or adapters for the current tab, then collects alarm text once per
     * alarm.
     */
    private void refresh() {
        Log.d("REFRESH", "REFRESH begin!!!!!!!!!!!!!!!!!!!!");

        refreshBadges();

        // Badges are updated even when the tab host is not ready.
        if ((this.tabHost == null)) return;

        switch (this.tabHost.getCurrentTab()) {
            case 0:

                updateToolbar();
                break;
            case 2:

                // In choose mode it keeps the tab bar hidden and wires save/cancel; otherwise it
                // clears pgmPlus and shows the tab bar again.
                if (pgmAdapterSwitchVertical != null) {

                    if (this.dualMode) {
                        findViewById(R.id.pgm_save_cancel_layout).setVisibility(View.VISIBLE);
                    }
                    if (this.tabHost != null && this.tabHost.getTag() != null && this.tabHost.getTag()
                            .equals("TAB_PGM_CHOOSE")) {
                        PgmAdapterSwitchVertical.pgmPlus = true;

                        ((Button) findViewById(R.id.btnSavePGM)).setOnClickListener(this);
                        ((Button) findViewById(R.id.btnCancelPGM)).setOnClickListener(this);

                        this.tabHost.getTabWidget()
                                .setVisibility(View.GONE);
                    } else {
                        PgmAdapterSwitchVertical.pgmPlus = false;

                        if (this.dualMode) {
                            findViewById(R.id.pgm_save_cancel_layout).setVisibility(View.GONE);
                        }

                        ((TextView) findViewById(R.id.select_vod_title)).setVisibility(View.GONE);

                        this.tabHost.getTabWidget()
                                .setVisibility(View.VISIBLE);
                    }

                    pgmAdapterSwitchVertical.notifyDataSetChanged();

                }
                break;
            case 3:

                if (this.doorListUnlockAdapter != null) this.doorListUnlockAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }


        if (this.module == null || this.module._panel == null) {

        } else {
            // Builds a string such as "Hall(Front, Back) " from the alarmed areas and the enabled
            // alarmed zones. The area list is reached through the first zone, so a panel without
            // zones throws, and the exception is caught here.
            if ((!this.showingAlarm) && this.module._panel.inAlarm()) {
                String title = TranslationManager.getString(R.string.inalarm);
                String data = "";
                try {
                    List<Area> areas = this.module._panel.zones()
                            .get(0)
                            .getArea().panel.getAreas();
                    for (Area a : areas) {
                        if (a.inAlarm()) {
                            data = data + a.getLabel();
                            List<Zone> zones = a.zones();
                            String zoneData = "";
                            for (Zone zone : zones) {
                                if (zone.enabled()) if (zone.inAlarm()) {
                                    if (!zoneData.equals("")) zoneData = zoneData + ", ";
                                    zoneData = zoneData + zone.label();
                                    this.showingAlarm = true;
                                }
                            }

                            if (!zoneData.equals("")) data = data + "(" + zoneData + ") ";
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (!this.module._panel.inAlarm()) this.showingAlarm = false;
        }
        Log.d("REFRESH", "!!!!!!!!!!!!!!REFRESH end");
    }

    /**
     * Shows a one-button error dialog with the given text. If the resource text is missing or
     * empty, it uses ConnectionWithSystemLost. When fFinishActivity is true the activity finishes
     * on dismiss.
     */
    public void AlertDialog(int msgResourceID, final boolean fFinishActivity) {
        try {
            final Dialog dlg = new Dialog(this);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.setContentView(R.layout.alert_error_codes);

            CharSequence txt = null;
            try {
                txt = getText(msgResourceID);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if ((txt == null || txt.length() <= 0)) msgResourceID = R.string.ConnectionWithSystemLost;

            TextView tv = (TextView) dlg.findViewById(R.id.text_info);
            tv.setText(getText(msgResourceID));

            Button okBtn = (Button) dlg.findViewById(R.id.btnCancel);
            // if button is clicked, close the custom dialog
            okBtn.setOnClickListener(v -> dlg.dismiss());

            dlg.setOnDismissListener(arg0 -> {
                if ((fFinishActivity)) finish();
            });

            dlg.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Polls camera areas. It sends one CameraRequestGetAreas per camera with a valid session,
     * keyed by camera position; while paused it runs an empty set that still reschedules.
     */
    void reloadAreas() {

        if ((isFinishing())) return;
        if ((this.mReloadAreasRunning)) return;
        BasicRequestSet set;

        this.mReloadAreasRunning = true;
        set = new BasicRequestSet();
        if (!activityPaused()) {
            if ((this.chosenSiteGlobal != null && this.chosenSiteGlobal.getCameraFromSwanModelArrayList() != null)) {
                int t = this.chosenSiteGlobal.getCameraFromSwanModelArrayList()
                        .size();
                for (int i = 0; i < t; ++i) {
                    CameraFromSwanModel camera = this.chosenSiteGlobal.getCameraFromSwanModelArrayList()
                            .get(i);
                    if (checkIfSessionKeyAndSessionIdAreValid(camera)) set.addRequest(i, new CameraRequestGetAreas(camera, null));
                }
            }

        }

        set.run(this, new BasicRequestSet.OnCompletionListener() {
            boolean isSuccess = false;
            boolean allSessionOver = false;

            @Override
            public void onRequestCompleted(BasicRequestSet set, int index, BasicRequest.Response response) {
                if ((isFinishing())) return;

                // A missing Result-Code header reads as -1.
                int rsult = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                // Result-Code 3 from any camera marks all sessions as over.
                this.allSessionOver = this.allSessionOver || (rsult == 3);
                // Only the first response with Result-Code 0 is parsed into the area summary;
                // later answers in the same round are ignored.
                if ((!this.isSuccess)) {
                    this.isSuccess = this.isSuccess || (rsult == 0);
                    if ((this.isSuccess)) {
                        mGetAreasResponse = GetAreasResponse.fromJSON(response.data, GetAreasResponse.class);

                        AreaControlSummary areaControl = CameraRequestGetAreas.parseTheAreas(
                                TabMainPanel.this.chosenSiteGlobal, response, RuntimeStatusManager.getInstance().getAreaControlSummary());

                        RuntimeStatusManager.getInstance().setAreaControlSummary(areaControl);

                    }
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet set) {
                if ((isFinishing())) return;

                // A disconnected socket counts only for sites with a module whose socket exists
                // but is not connected.
                boolean disconnected = (!siteWithCamerasOnly && module != null && module._socket != null && module._socket.socket != null
                        && !module._socket.socket.isConnected());
                if ((disconnected || ipModleCommunicatuionFailed)) {
                    stopArmAllDisarmAllButtons();
                }
                areaControlSystemFragment.onStatusDataReceived();

                // Equivalent to allSessionOver || isStopKeepAlive(). Either ends the loop:
                // mReloadAreasRunning stays true and a session-over broadcast goes out.
                if ((this.allSessionOver) || (!this.allSessionOver && RuntimeStatusManager.getInstance()
                        .isStopKeepAlive())) {
                    Intent intent = new Intent("AllSessionsAreOver");
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(intent);
                    RuntimeStatusManager.getInstance().setSessionOver(true);
                } else {
                    // The flag is cleared just before rescheduling, so the next call after
                    // getGetStatusRefreshTime seconds can run.
                    mReloadAreasRunning = false;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            reloadAreas();
                        }
                    }, ConstantsData.getInstance().getGetStatusRefreshTime() * 1000);
                }
            }
        });
    }

    /**
     * Reloads the smart push update of each camera
     */
    void reloadSmartPush() {
        // Polls smart-push settings from each camera with a valid session, keyed by camera
        // position. It repeats every ConstantsData.thumbnailRefreshTime seconds until the sessions
        // end.
        if (isFinishing() || mReloadSmartPushRunning) { return; }
        mReloadSmartPushRunning = true;

        final BasicRequestSet mRequestSet = new BasicRequestSet();
        if (!activityPaused() &&
                chosenSiteGlobal != null &&
                chosenSiteGlobal.getCameraFromSwanModelArrayList() != null) {

            int num = chosenSiteGlobal.getCameraFromSwanModelArrayList().size();
            for (int i = 0; i < num; ++i) {
                CameraFromSwanModel camera = chosenSiteGlobal.getCameraFromSwanModelArrayList().get(i);
                if (checkIfSessionKeyAndSessionIdAreValid(camera)) {
                    CameraRequestGetConfig req = new CameraRequestGetConfig(camera, null);
                    BasicRequest r = req.requestGetSmartPush();
                    mRequestSet.addRequest(i, r);
                }
            }
        }

        mRequestSet.run(this, new BasicRequestSet.OnCompletionListener() {
            boolean allSessionOver = false;
            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int index, BasicRequest.Response response) {
                if (!isFinishing()) {
                    int resultCode = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                    allSessionOver = allSessionOver || (resultCode == 3);
                    // index is the key passed to addRequest, which is the camera's position in the
                    // site's list.
                    CameraFromSwanModel camera = chosenSiteGlobal.getCameraFromSwanModelArrayList().get(index);
                    CameraRequestGetConfig.parseTheCameraDataForSmartPush(camera, response);
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                if (!isFinishing()) {
                    if (!allSessionOver && !RuntimeStatusManager.getInstance().isStopKeepAlive()) {
                        mReloadSmartPushRunning = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    reloadSmartPush();
                                }
                            }
                        }, (ConstantsData.thumbnailRefreshTime) * 1000);
                    }
                    else {
                        Intent intent = new Intent("AllSessionsAreOver");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        RuntimeStatusManager.getInstance().setSessionOver(true);
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.LinearLayout01).setVisibility(View.GONE);
            if (dualMode || siteWithCamerasOnly) {
                findViewById(R.id.back_dim_layout).setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            findViewById(android.R.id.tabcontent).setLayoutParams(params);
        } else {
            findViewById(R.id.LinearLayout01).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            int dpMeasure = (int) convertDpToPixel(60, getApplicationContext());
            params.setMargins(0, 0, 0, dpMeasure);
            findViewById(android.R.id.tabcontent).setLayoutParams(params);
        }

        // Sites with cameras get the title and dim layout back in portrait.
        if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && dualMode) ||
                (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && siteWithCamerasOnly)) {
            if (findViewById(R.id.tv_title_of_page) != null)
                ((TextView) findViewById(R.id.tv_title_of_page)).setText(chosenSiteGlobal.getSiteLabel());
            if (dualMode || siteWithCamerasOnly) {
                findViewById(R.id.back_dim_layout).setVisibility(View.VISIBLE);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (panicV2Fragment != null) {
            panicV2Fragment.onRequestPermissionResult(requestCode);
        }
        switch (resultCode) {
            case 1:
                // Edits missing the label or the position are ignored.
                if (!data.hasExtra("pgmLabel") || !data.hasExtra("pgmPosition")) return;
                final boolean pgmFromIpModule = data.getBooleanExtra("pgmFromIpModule", false);
                final String pgmLabelRaw = data.getStringExtra("pgmLabel");
                final int finalPgmPosition1 = data.getIntExtra("pgmPosition", -1);
                final boolean enablePgmTime = data.getBooleanExtra("pgmDelayEnable", false);
                final int finalPgmDelayTime1 = data.getIntExtra("pgmDelayTime", 0);

                // Module PGMs are numbered from 32 after the panel's. Position 34 gives module
                // list index 2, and prepareSetIoConfiguration receives 34 − 31 = 3.
                if (pgmFromIpModule) {
                    final int finalPgmPosition2 = finalPgmPosition1 - 32;
                    // Updates the local module PGM copy only when the module accepts the new
                    // configuration.
                    TAction r = new TAction<String>() {
                        @Override
                        public void execute(String data) {
                            Pgm p = module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(finalPgmPosition2);
                            p.timeBase(Pgm.PGMTimeBase.pgmInSec);
                            p.setLabel(PNLanguageUtil.GetBytes(pgmLabelRaw));
                            p.delay(finalPgmDelayTime1);
                            p.setTimerEnabled(enablePgmTime);
                        }
                    };

                    TAction badCB = new TAction<String>() {
                        @Override
                        public void execute(String data) {
                            Log.d("PGM from ip module", "BAD ACTION");
                        }
                    };
                    module.pgmFromIpModuleHandler.prepareSetIoConfiguration(finalPgmPosition1 - 31,
                            pgmLabelRaw,
                            finalPgmDelayTime1,
                            enablePgmTime,
                            new TAction[]{r},
                            new TAction[]{badCB});
                    // A negative zone id is stored as 0, and reversal counts only when a zone
                    // above 0 is assigned.
                    if (((IPanel) module._panel).supportZoneAssignment()) {
                        int assignedZoneId = data.getIntExtra("assignedZoneId", 0);
                        int zoneTimer = data.getIntExtra("zoneTimer", 0);
                        boolean reversedZone = (data.getBooleanExtra("reversedZone", false) && assignedZoneId > 0);
                        if (assignedZoneId < 0) assignedZoneId = 0;
                        ((IPanel) module._panel).setZoneAssignmentAndTimer(finalPgmPosition1, assignedZoneId, reversedZone, zoneTimer, false, null, null);


                        try {
                            ((IPanel) module._panel).setPgmTimer(finalPgmPosition1, enablePgmTime, finalPgmDelayTime1, reversedZone, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Writes the module PGM to the local database right away, before the module
                    // has confirmed.
                    dataSource.getPgmDataSource().updatePgm(module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(finalPgmPosition2), RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData());
                } else {
                    // For panel PGMs the timer is sent first. Success and failure both reset
                    // setLabelBC on the even-numbered PGM of the pair: position 5 gives (5 / 2) ×
                    // 2 = 4. The failure path sends the timer once more.
                    if (((IPanel) module._panel).supportsPgmTimers()) {
                        try {

                            final int assignedZoneId = data.getIntExtra("assignedZoneId", 0);
                            final boolean reversedZone = (data.getBooleanExtra("reversedZone", false) && assignedZoneId > 0);
                            ((IPanel) module._panel).setPgmTimer(finalPgmPosition1, enablePgmTime, finalPgmDelayTime1, reversedZone, new TAction<String>() {
                                @Override
                                public void execute(String data) {
                                    module._panel.getPGMs().get((finalPgmPosition1 / 2) * 2).config().setLabelBC(-1);
                                }
                            }, new TAction<String>() {
                                @Override
                                public void execute(String data) {
                                    // On failure, send the timer once more
                                    try {
                                        ((IPanel) module._panel).setPgmTimer(finalPgmPosition1, enablePgmTime, finalPgmDelayTime1, reversedZone, new TAction<String>() {
                                            @Override
                                            public void execute(String data) {
                                                module._panel.getPGMs().get((finalPgmPosition1 / 2) * 2).config().setLabelBC(-1);
                                            }
                                        }, new TAction<String>() {
                                            @Override
                                            public void execute(String data) {
                                                module._panel.getPGMs().get((finalPgmPosition1 / 2) * 2).config().setLabelBC(-1);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    final byte[] label;
                    // Right-to-left labels are reversed before they are encoded to bytes. The same
                    // bytes go to the panel and to the local PGM.
                    label = PNLanguageUtil.GetBytes(PNLanguageUtil.checkRtl(pgmLabelRaw) ? ApplicationController.reverseWord(pgmLabelRaw) : pgmLabelRaw);
                    ((IPanel) module._panel).setPgm(finalPgmPosition1,label, null, null);
                    module._panel.getPGMs().get(finalPgmPosition1).setLabel(label);


                    if (((IPanel) module._panel).supportZoneAssignment()) {
                        int assignedZoneId = data.getIntExtra("assignedZoneId", 0);
                        int zoneTimer = data.getIntExtra("zoneTimer", 0);
                        boolean reversedZone = (data.getBooleanExtra("reversedZone", false) && assignedZoneId > 0);
                        if (assignedZoneId < 0) assignedZoneId = 0;
                        ((IPanel) module._panel).setZoneAssignmentAndTimer(finalPgmPosition1, assignedZoneId, reversedZone, zoneTimer, false, null, null);
                    }
                    dataSource.getPgmDataSource().updatePgm(module._panel.getPGMs().get(finalPgmPosition1), RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData());
                    // Leaves choose mode and redraws both lists with the new label.
                    PgmAdapterSwitchVertical.pgmPlus = false;
                    pgmAdapterSwitchVertical.notifyDataSetChanged();
                    if (pgmAdapterSwitchHorizontal != null)
                        pgmAdapterSwitchHorizontal.notifyDataSetChanged();
                }
                // Panels without built-in zone assignment re-apply the assignments stored in
                // preferences.
                if (!((IPanel) module._panel).supportZoneAssignment()){
                    assignedZonesToPGMS();}

                break;

            case 2:
                // Runs 100 ms later. getPGMEnabledCamera returns true for any argument, so both
                // adapters are told the IP module is on site.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pgmAdapterSwitchVertical != null) {
                            PgmAdapterSwitchVertical.setIpModuleOnSite(getPGMEnabledCamera(data.getBooleanExtra("ipModoleOn", false)));
                            pgmAdapterSwitchVertical.notifyDataSetChanged();
                        }
                        if (pgmAdapterSwitchHorizontal != null) {
                            PgmAdapterSwitchHorizontal.setIpModuleOnSite(getPGMEnabledCamera(data.getBooleanExtra("ipModoleOn", false)));
                            pgmAdapterSwitchHorizontal.notifyDataSetChanged();
                        }
                    }
                }, 100);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (panicV2Fragment != null) {
            panicV2Fragment.onRequestPermissionResult(requestCode);
        }
    }

    /**
     * Registers for push, logs in to the push service and reads the push filter configuration.
     * Retries until the push login succeeds.
     */
    private void sendPushLogin() {
        // Static IP sites never log in to push. The running flag keeps one attempt in flight.
        if (isFinishing() || mSendPushLoginRunning || chosenSiteGlobal.isStaticIpOnlySite()) { return; }
        Timber.e("SEND PUSH LOGIN *************************");
        mSendPushLoginRunning = true;

        // The iterative set sends register, login and config requests; each result is identified
        // by its tag, not by index.
        final BasicIterativeRequestSet mRequestSet = new BasicIterativeRequestSet();

        SwanV1PushRegister register = new SwanV1PushRegister(chosenSiteGlobal.getSiteUserId(), chosenSiteGlobal.getSiteEmailId(), null);
        register.setTag("push_register");
        mRequestSet.addRequest(register);

        SwanV1PushLogin login = new SwanV1PushLogin(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData(),
                RuntimeStatusManager.getInstance().getAreaControlSummary(), null);
        login.setTag("push_login");
        mRequestSet.addRequest(login);

        SwanV1PushConfig config = new SwanV1PushConfig(chosenSiteGlobal, chosenSiteGlobal.getUserPushSettings(), null)
                .requestFilterConfigGet(chosenSiteGlobal);
        config.setTag("push_config");
        mRequestSet.addRequest(config);

        mRequestSet.run(this, new BasicIterativeRequestSet.OnCompletionListener() {
            boolean pushLoginSuccess = false;
            boolean shouldRegister = false;

            @Override
            public void onRequestCompleted(BasicIterativeRequestSet requestSet, int index, BasicRequest.Response response) {
                if (!isFinishing()) {
                    BasicRequest request = requestSet.getRequestList().get(index);
                    String tag = request.getTag() != null ? request.getTag().toString() : "";

                    if ("push_register".equalsIgnoreCase(tag)) {
                        // A successful register marks push as enabled both in the site model and
                        // in the database.
                        if (SwanV1PushRegister.isSuccess(response)) {
                            chosenSiteGlobal.setPushEnabled(1);
                            dataSource.updatePushState(1, chosenSiteGlobal.getId());
                        }
                    } else if ("push_login".equalsIgnoreCase(tag)) {
                        if (!TextUtils.isEmpty(response.data)) {
                            try {
                                JSONObject object = new JSONObject(response.data);
                                if (object.has("success") && object.getBoolean("success")) {
                                    pushLoginSuccess = true;
                                } else if (object.has("message") && object.get("message").equals("No such registration.")) {
                                    pushLoginSuccess = true;
                                    // A master user with push enabled registers again
                                    if ((isMasterUserInPanel() || isMasterUserInCamera())
                                            && chosenSiteGlobal.getPushEnabled() == 1) {
                                        pushLoginSuccess = false;
                                        shouldRegister = true;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else if ("push_config".equalsIgnoreCase(tag)) {
                        // A config answer with a user filter replaces both the user and master
                        // filters; updatePushState then rewrites the menu text.
                        GetPushConfigResponse configResponse = GetPushConfigResponse.fromJSON(response.data, GetPushConfigResponse.class);
                        if (configResponse != null && configResponse.userFilter != null) {
                            chosenSiteGlobal.setUserPushSettings(configResponse.userFilter);
                            chosenSiteGlobal.setMasterPushSettings(configResponse.masterFilter);
                        }
                        updatePushState();
                    }
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                if (!isFinishing()) {
                    mSendPushLoginRunning = false;
                    // Retries after 5 s until login succeeds, or after 1 ms when re-registration
                    // is needed.
                    if (!pushLoginSuccess) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendPushLogin();
                            }
                        }, shouldRegister ? 1L : 5000L);
                    }
                }
            }
        });
    }

    public void pushUnregister() {
        new SwanV1PushUnregister(chosenSiteGlobal.getSiteUserId(), chosenSiteGlobal.getSiteEmailId(), null).execute(this);
    }

    /**
     * Stores whether the current login is a master in camera or panel; called in onCreate and
     * again after a successful login.
     */
    private void saveLastLoggedInUserType() {
        GeneralSettings.SiteSettings siteSettings = GeneralSettingsManager.getSiteSettings(this,
                RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData());
        siteSettings.lastLoginIsMaster = isMasterUserInCamera() || isMasterUserInPanel();
        GeneralSettingsManager.setSiteSettings(this, siteSettings);
    }

    private void setupCopyright() {
        TextView view = (TextView) findViewById(R.id.copyright_text);
        if (view != null) {
            view.setText(ApplicationController.getCopyrightText());
        }
    }

    /**
     * Returns the sub type of the first camera logged in with user type 4, or -1.
     */
    private int getSubType() {
        // The camera type check is global, the same for every camera; only a camera with user type
        // 4 supplies the sub type.
        ModuleType cameraType = ConstantsData.getInstance().getCameraType();
        if (chosenSiteGlobal != null && chosenSiteGlobal.getCameraFromSwanModelArrayList() != null) {
            for (CameraFromSwanModel camera : chosenSiteGlobal.getCameraFromSwanModelArrayList()) {
                if (cameraType.isCamera() && camera.getCpUserType() == 4) {
                    return camera.getSubType();
                }
            }
        }
        return -1;
    }

    /**
     * Sends the sub type as the push role for a master camera user on a site that is not static IP
     * only; the listener does nothing with the answer.
     */
    private void updateServerWhenMasterLoggedIn() {
        int subType = getSubType();
        SitesFromDbModel site = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        if (isMasterUserInCamera() && subType != -1 && site != null && !site.isStaticIpOnlySite()) {
            new SwanV1PushRole(site, subType, new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(BasicRequest.Response response) {
                    TabMainPanel.this.isFinishing();
                }
            }).execute(this);
        }
    }

    /**
     * Builds the refresh thread and the PNNeware module around the active socket, stores the panel
     * serial and version, then starts ConnectTask. Any exception restarts the connect flow.
     */
    private void HookupPanel() {
        try {
            // The thread is only created here; ConnectTask.onPostExecute starts it.
            refreshThread = new RefresherThread(messageHandler, true, 5000);
            BackgroundBatteryDrainManager.getInstance().setRefreshThread(refreshThread);
            module = new PNNeware(getApplicationContext(), chosenSiteGlobal, ConnectOrDisconnectToIp150OrPcs.activeSocket);


            if (chosenSiteGlobal != null && module != null && module._panel != null) {
                //set serial number
                String serial =
                        (module._panel._serialNo != null ? module._panel._serialNo : "").replace(" ", "");
                String version = module._panel.getPanelVersion();

                // Only static IP sites write the serial and version to the database and the
                // runtime site.
                if (chosenSiteGlobal.isStaticIpOnlySite()) {
                    dataSource.updateSitePanelSerial(chosenSiteGlobal.getId(), serial);
                    dataSource.updateSitePanelVersion(chosenSiteGlobal.getId(), version);
                    chosenSiteGlobal.setPanelSerialNo(serial);
                    chosenSiteGlobal.setPanelVersion(version);
                    RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setPanelSerialNo(serial);
                    RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setPanelVersion(version);
                }

                // Save panel info
                GeneralSettingsManager.setPanelInfo(this, chosenSiteGlobal, version, serial);
            }

            connectTask = new ConnectTask();
            connectTask.execute(chosenSiteGlobal);
        } catch (Exception e) {
            e.printStackTrace();
            startConnectToModule();
        }
    }



    private void showPushEvents() {
        pushEventsControl = new PushEventsControl();
        pushEventsControl.onCreate(Bundle.EMPTY);
    }

    /**
     * Re-reads the site, refreshes views, and starts the thumbnail loop; that loop starts only on
     * the first call because its running flag is never cleared.
     */
    private void initiateVarAndScheduler() {

        chosenSiteGlobal = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        generalInit();

            getThumbnails();

    }

    /**
     * Sets up thumbnails and PGM shortcuts. Because getPGMEnabledCamera returns true, the PGM
     * condition comes down to sites with a module, no failed module read, and portrait
     * (orientation 1).
     */
    private void generalInit() {
        try {

                initCameraThumbnailList();
                // The shortcut list is shown only after either login has succeeded.
                findViewById(R.id.systemPgmShortcutListContainer).setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);

            if ((!siteWithCamerasOnly || !getPGMEnabledCamera(false)) && !ipModleCommunicatuionFailed && getResources().
                    getConfiguration().orientation == 1) {

                findViewById(R.id.pgm_plus_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.pgm_plus_btn_system).setVisibility(View.VISIBLE);
                findViewById(R.id.pgm_plus_btn_rel).setVisibility(View.VISIBLE);
                checkIFPGMsStoredInDB();
                displaySelectedPGMSOnThumbnails();
            }

            chosenSiteLabel = chosenSiteGlobal.getSiteLabel();

            if (findViewById(R.id.tv_title_of_page) != null)
                ((TextView) findViewById(R.id.tv_title_of_page)).setText(chosenSiteLabel);

            // Throws when the camera list is null; the catch below absorbs it after the title is
            // set.
            numberOfCamerasFromPmh = chosenSiteGlobal.getCameraFromSwanModelArrayList().size();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("need to check the click", "ONCLICK!!!");
        }
    }

    /**
     * In portrait, hides the loading fragment and sync progress and shows the dim layout and the
     * splitter handle.
     */
    private void dimConfigPortrait(final boolean syncConfigState) {

        if (!isFinishing()) {
            if (getResources().getConfiguration().orientation == 1) {

                findViewById(R.id.loading_fragment).setVisibility(View.INVISIBLE);
                findViewById(R.id.back_dim_layout).setVisibility(View.VISIBLE);
                splitter.setVisibility(View.VISIBLE);
                findViewById(R.id.sync_pb).setVisibility(View.GONE);
                findViewById(R.id.loading_status).setVisibility(View.GONE);

            }
        }
    }

    /**
     * Portrait only; hides the loading fragment and sync progress without touching the dim layout.
     */
    private void dimConfigPortraitForSiteWithoutCameras(final boolean syncConfigState) {
            if (getResources().getConfiguration().orientation == 1) {

                findViewById(R.id.loading_fragment).setVisibility(View.INVISIBLE);

                findViewById(R.id.sync_pb).setVisibility(View.GONE);
                findViewById(R.id.loading_status).setVisibility(View.GONE);

            }
    }

    /**
     * Passing null text clears the overlay message; nothing happens before loadingOverlay is found
     * in onCreate.
     */
    void toggleLoadingOverlay(boolean enable, String text) {
        if (loadingOverlay == null) return;
        loadingOverlay.setVisibility(enable ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.loMessage)).setText(text);
    }

    /**
     * Republishes panel areas as AreaControlModels in the shared summary and tells the area
     * fragment. It then stores area names, widget areas, the last user id and panel capabilities
     * in the site settings.
     */
    private void updateAreas() {
        if (module != null && module._panel != null && module._panel._areas != null) {
            ArrayList<AreaControlModel> modelsAreaControlArrayList = new ArrayList<>();
            this.numberOfAreas = 0;

            for (Area a : module._panel._areas) {
                modelsAreaControlArrayList.add(new AreaControlModel(a));

                if (a.enabled())
                    this.numberOfAreas++;
            }
            // Creates the summary when reloadAreas has not produced one yet.
            if (RuntimeStatusManager.getInstance().getAreaControlSummary() == null)
                RuntimeStatusManager.getInstance().setAreaControlSummary(new AreaControlSummary());

            RuntimeStatusManager.getInstance().getAreaControlSummary().
                    setAreaControlModelArrayListFromIPModule(modelsAreaControlArrayList);
            RuntimeStatusManager.getInstance().getAreaControlSummary().setAreasTheOriginal(module._panel._areas);

            areaControlSystemFragment.onIp150StatusDataReceived();

            GeneralSettings.SiteSettings settings = GeneralSettingsManager.getSiteSettings(this, chosenSiteGlobal);
            settings.setSiteAreas(extractAreas(module._panel._areas));
            settings.widgetAreas = extractWidgetAreas(module._panel._areas);
            settings.lastLoginUserId = module._panel._userId;
            settings.supportActionCommands = ((IPanel) module._panel).supportsActionCommands();

            settings.supportPanelWidget = ((IPanel) module._panel).supportZoneAssignment();

            GeneralSettingsManager.setSiteSettings(this, settings);
        }
    }

    /**
     * Rebuilds widget entries from the panel areas. It keeps the all-selected flag of the first
     * stored entry and the area index that was added to the widget. The areas list must not be
     * empty, because allSelected is written on entry 0.
     */
    private ArrayList<WidgetArea> extractWidgetAreas(CopyOnWriteArrayList<Area> areas) {
        ArrayList<WidgetArea> widgetAreas = GeneralSettingsManager.getSiteSettings(this, chosenSiteGlobal).widgetAreas;
        if (widgetAreas == null) widgetAreas = new ArrayList<>();

        boolean isAllAreasSelected = false;
        if (widgetAreas.size() > 0 && widgetAreas.get(0).allSelected) isAllAreasSelected = true;

        int addToWidgetAreaIndex = -1;
        for (int i = 0; i < widgetAreas.size(); i++)
            if (widgetAreas.get(i).isAddedToWidget) addToWidgetAreaIndex = widgetAreas.get(i).areaIndex;

        widgetAreas.clear();

        for (int i = 0; i < areas.size(); i++) {
            widgetAreas.add(new WidgetArea());
            widgetAreas.get(i).enabled = areas.get(i).enabled();
            widgetAreas.get(i).areaLabel = areas.get(i).getLabel();
            widgetAreas.get(i).areaIndex = areas.get(i).get_index();
            widgetAreas.get(i).exitDelayTimer = areas.get(i).exitDelay();

            if (widgetAreas.get(i).areaIndex == addToWidgetAreaIndex)
                widgetAreas.get(i).isAddedToWidget = true;
        }

        widgetAreas.get(0).allSelected = isAllAreasSelected;
        return widgetAreas;
    }

    /**
     * Returns the labels of enabled areas in panel order, for example [Hall on, Garage off, Yard
     * on] gives ["Hall", "Yard"]. When there are no areas or the first label is empty, it falls
     * back to the area names in the summary.
     */
    private String[] extractAreas(CopyOnWriteArrayList<Area> areas) {
        String[] siteAreas = new String[0];

        if (areas != null && areas.size() != 0 && !areas.get(0).getLabel().equals("")) {
            int enabledAreas = 0;
            for (Area a : areas)
                if (a.enabled())
                    enabledAreas += 1;

            siteAreas = new String[enabledAreas];

            int availableSiteAreaIndex = 0;
            for (int i = 0; i < areas.size(); i++)
                if (areas.get(i).enabled()) {
                    siteAreas[availableSiteAreaIndex] = areas.get(i).getLabel();
                    availableSiteAreaIndex += 1;
                }

        } else if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null &&
                RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList() != null) {
            ArrayList<AreaControlModel> areasNew = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList();
            siteAreas = new String[areasNew.size()];
            for (int i = 0; i < areasNew.size(); i++)
                siteAreas[i] = areasNew.get(i).getAreaName();
        }

        return siteAreas;
    }

    private void setupTabHost() {
        // The layout must use ReclickableTabHost and BadgeTabWidget, because both casts below
        // depend on it.
        TabHost tabHostWidget = (TabHost) findViewById(android.R.id.tabhost);
        tabHostWidget.setup();
        tabHost = (ReclickableTabHost) tabHostWidget;
        // Input is blocked while the four tabs are added; setTabHostEnabled below turns it back
        // on.
        tabHost.setEnabled(false);

        View view = LayoutInflater.from(this).inflate(R.layout.custom_tab, tabHost.getTabWidget(), false);

        ((TextView)view.findViewById(R.id.tab_text)).setText(TranslationManager.getString(R.string.security_tab));

        ((ImageView)view.findViewById(R.id.tab_icon)).setImageResource(R.drawable.tab_system_icon_bar);
        ((ImageView)view.findViewById(R.id.tab_icon)).setScaleType(ImageView.ScaleType.FIT_XY);

        // Tabs are added in the order that the TAB_* constants and the listener's switch cases
        // assume.
        tabHost.addTab(tabHost.newTabSpec("tbSys").setContent(R.id.layout_tab_one)
                .setIndicator(view));

        view = LayoutInflater.from(this).inflate(R.layout.custom_tab, tabHost.getTabWidget(), false);

        ((TextView)view.findViewById(R.id.tab_text)).setText(TranslationManager.getString(R.string.video_tab));
        ((ImageView)view.findViewById(R.id.tab_icon)).setImageResource(R.drawable.tab_cameras_icon_bar);
        tabHost.addTab(tabHost.newTabSpec("tbCam").setContent(R.id.layout_tab_two)
                .setIndicator(view));

        view = LayoutInflater.from(this).inflate(R.layout.custom_tab, tabHost.getTabWidget(), false);

        ((TextView)view.findViewById(R.id.tab_text)).setText(TranslationManager.getString(R.string.pgm_tab));
        ((ImageView)view.findViewById(R.id.tab_icon)).setImageResource(R.drawable.tab_pgm_icon_bar);

        tabHost.addTab(tabHost.newTabSpec("tbPGM").setContent(R.id.layout_tab_four)
                .setIndicator(view));

        view = LayoutInflater.from(this).inflate(R.layout.custom_tab, tabHost.getTabWidget(), false);

        ((TextView)view.findViewById(R.id.tab_text)).setText(TranslationManager.getString(R.string.access));
        ((ImageView)view.findViewById(R.id.tab_icon)).setImageResource(R.drawable.tab_door_icon_bar);

        tabHost.addTab(tabHost.newTabSpec("tbDoor").setContent(R.id.layout_tab_six)
                .setIndicator(view));

        for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++)
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_v4);

        // Camera-only sites wire the plus buttons here; other sites wire them after the first
        // successful module read.
        if (siteWithCamerasOnly) {
            findViewById(R.id.pgm_plus_btn).setOnClickListener(this);
            findViewById(R.id.pgm_plus_btn_system).setOnClickListener(this);
        }

        setTabHostEnabled(true);
        final BadgeTabWidget tabWidget = (BadgeTabWidget) tabHost.getTabWidget();
        BadgeTabManager.getInstance().init(tabWidget);
        updateToolbar();
    }

    /**
     * Stores module version and serial in hex. For example _swVer 6 and _swRev 67 give "6.43".
     */
    private void setModuleDataForStaticSite() {
        if (chosenSiteGlobal != null && chosenSiteGlobal.isStaticIpOnlySite()) {
            chosenSiteGlobal.getIpModule().setVersion(Integer.toHexString(module._swVer) + "." +
                    Integer.toHexString(module._swRev));
            chosenSiteGlobal.getIpModule().setSerial(Integer.toHexString(module._serNo));
        }
    }

    /**
     * Static IP sites keep the camera and door tabs disabled; this runs again after each module
     * read.
     */
    private void checkStaticIpOnlySite() {
        if (chosenSiteGlobal != null && chosenSiteGlobal.isStaticIpOnlySite()) {
            setTabEnabled(1, false);
            setTabEnabled(3, false);
        }
    }

    /**
     * Marks camera sync finished, which drops the settings menu animation, then starts smart-push
     * polling for masters.
     */
    private void enableSyncSettingsMenu() {
        menuSettingsSyncing = false;
        cameraSyncComplete = true;
        RuntimeStatusManager.getInstance().setSyncIsFinnished(true);
        validateSmartPushSettings();
    }

    private void validateSmartPushSettings() {
        if (isMasterUserInCamera()) {
            reloadSmartPush();
        }
    }

    /**
     * requests the system config from every camera with a valid session and parses the answers
     */
    private void getSystemData() {
        // Sends one system config request per camera with a valid session, keyed by camera
        // position. Each answer is parsed into that camera.
        BasicRequestSet set = new BasicRequestSet();

        if (chosenSiteGlobal != null && chosenSiteGlobal.getCameraFromSwanModelArrayList() != null) {
            int size = chosenSiteGlobal.getCameraFromSwanModelArrayList().size();
            for (int i = 0; i < size; i++) {
                CameraFromSwanModel cam = chosenSiteGlobal.getCameraFromSwanModelArrayList().get(i);
                if (checkIfSessionKeyAndSessionIdAreValid(cam)) {
                    CameraRequestGetConfig requestGetConfig = new CameraRequestGetConfig(cam,
                            null).requestGetSystem();

                    requestGetConfig.setTag("UTF8");
                    set.addRequest(i, requestGetConfig);
                }
            }
        }

            set.run(this, new BasicRequestSet.OnCompletionListener() {
                @Override
                public void onRequestCompleted(BasicRequestSet requestSet, int key, BasicRequest.Response response) {
                    // Answers that arrive after the activity starts finishing are dropped, and so are
                    // answers that failed or carry no data.
                    if (!TabMainPanel.this.isFinishing() && response.isSuccess() && response.data != null)
                        CameraRequestGetConfig.parseTheCameraData(response.data,
                                chosenSiteGlobal.getCameraFromSwanModelArrayList().get(key), "System");
                }

                @Override
                public void onRequestSetCompleted(BasicRequestSet requestSet) {

                }
            });
    }


    /**
     * Toggles privacy mode on every camera with a valid session. The target value is the opposite
     * of the first camera's current status.
     */
    private void startBlockUsersService() {
        if (chosenSiteGlobal != null) {
            BasicRequestSet requestSet = new BasicRequestSet();
            if (chosenSiteGlobal.getCameraFromSwanModelArrayList() != null &&
                    chosenSiteGlobal.getCameraFromSwanModelArrayList().size() > 0) {
                boolean privMode = !chosenSiteGlobal.getCameraFromSwanModelArrayList().get(0).getPrivacyModeStatus();
                int size = chosenSiteGlobal.getCameraFromSwanModelArrayList().size();
                for (int i = 0; i < size; i++) {

                    CameraFromSwanModel camera = chosenSiteGlobal.getCameraFromSwanModelArrayList().get(i);

                    if (checkIfSessionKeyAndSessionIdAreValid(camera)) {

                        CameraRequestSetConfig set = new CameraRequestSetConfig(camera, null).
                                requestBlockUsers(chosenSiteGlobal, camera, RuntimeStatusManager.getInstance().
                                        getGeneralSettings(), privMode);
                        requestSet.addRequest(i, set);
                    }
                }
            }
                requestSet.run(TabMainPanel.this,
                        new BasicRequestSet.OnCompletionListener() {
                            boolean isSuccess = false;
                            @Override
                            public void onRequestCompleted(BasicRequestSet requestSet, int key, BasicRequest.Response response) {
                                // One response with Result-Code 0 is enough for the whole set to
                                // count as success.
                                if (!TabMainPanel.this.isFinishing() && !isSuccess) {
                                    int newResCode = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                                    if (newResCode == 0) {
                                        isSuccess = true;
                                    }
                                }

                            }

                            @Override
                            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                                // Local flags flip only after a success that the privacy menu
                                // started, and blockAllUsersClicked is consumed at the same time.
                                if (!TabMainPanel.this.isFinishing() && isSuccess && blockAllUsersClicked) {
                                    blockAllUsersClicked = false;
                                    if (chosenSiteGlobal.getCameraFromSwanModelArrayList() != null &&
                                            chosenSiteGlobal.getCameraFromSwanModelArrayList().size() > 0) {
                                        boolean privMode = !chosenSiteGlobal.getCameraFromSwanModelArrayList().get(0).getPrivacyModeStatus();
                                        for (CameraFromSwanModel camera : chosenSiteGlobal.getCameraFromSwanModelArrayList())
                                            camera.setPrivacyModeStatus(privMode);
                                    }
                                }
                            }
                        });

        }
    }

    private void handleAboutUpdateMenuOptionInit() {        // this code handle about/update options when swan site has Swan+PMH/PMH only and static Ip site
        // Static IP sites and non-master users get no update count. In the first case
        // menuUpdatesCounter holds only the camera updates, while module updates only set
        // needToGoStraitToUpdate.
        if (chosenSiteGlobal == null || (!chosenSiteGlobal.isStaticIpOnlySite() && (isMasterUserInCamera() || isMasterUserInPanel()))) {

            // Cameras and module both ready; totalUpdates adds one each for IP150 and PCS. For
            // example 2 cameras and 1 module update give 3.
            if (cameraSyncComplete && ip150VersionRecived && cameraVersionReceived) {

                boolean ip150NeedUpdate = About_Activity.Companion.isIp150NeedsUpdate();
                boolean pcsNeedUpdate = About_Activity.Companion.isPcsNeedsUpdate();

                int totalUpdates = About_Activity.Companion.
                        getNumberOfCamerasForUpdate(chosenSiteGlobal,
                                RuntimeStatusManager.getInstance().getCameraUpgradeInfoList());
                this.menuUpdatesCounter = totalUpdates;

                if (ip150NeedUpdate)
                    totalUpdates++;

                if (pcsNeedUpdate)
                    totalUpdates++;

                if (totalUpdates != 0)
                    needToGoStraitToUpdate = true;


            } else if (cameraSyncComplete && siteWithCamerasOnly && cameraVersionReceived) {

                this.menuUpdatesCounter = About_Activity.Companion.
                        getNumberOfCamerasForUpdate(chosenSiteGlobal,
                                RuntimeStatusManager.getInstance().getCameraUpgradeInfoList());

                if (this.menuUpdatesCounter != 0)
                    needToGoStraitToUpdate = true;

            } else if (!siteWithCamerasOnly &&
                    !dualMode && ip150VersionRecived) {

                boolean ip150NeedUpdate = About_Activity.Companion.isIp150NeedsUpdate();
                boolean pcsNeedUpdate = About_Activity.Companion.isPcsNeedsUpdate();

                int totalnewVersions = 0;
                if (ip150NeedUpdate)
                    totalnewVersions++;

                if (pcsNeedUpdate)
                    totalnewVersions++;

                if (totalnewVersions != 0) {
                    needToGoStraitToUpdate = true;
                    menuUpdatesCounter = totalnewVersions;
                } else {
                    needToGoStraitToUpdate = false;
                    menuUpdatesCounter = 0;
                }
            }
        }
    }

    /**
     * Adds extras that say which kinds of device the site has, then starts the screen with a slide
     * animation.
     */
    private void startNextActivity(Class nameOfClass, Intent aboutIntent) {

        aboutIntent.putExtra("about_type", 2);

        aboutIntent.putExtra("ipModuleOnly",
                !dualMode && !siteWithCamerasOnly);

        aboutIntent.putExtra("camerasOnly", siteWithCamerasOnly);

        aboutIntent.setClass(this, nameOfClass);
        startActivity(aboutIntent);
        overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);

    }

    /**
     * Called after each module read, from ConnectTask and RefresherThread. UI changes run on the
     * main thread. The reconnect part runs on the calling thread, and the second acquire blocks it
     * until the failure callback releases the permit.
     */
    private void sendIp150CommunicationFinished(final boolean success, boolean reconnect) {
        if (areaControlSystemFragment != null) {
            areaControlSystemFragment.onIp150CommunicationFinished(success);
        }

        ipModleCommunicatuionFailed = !success;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed read while the refresh thread runs sets module status 3, disables the
                // PGM and door tabs, and hides the PGM shortcuts.
                if (!success && refreshThread.isRunning()) {
                    mModuleLoginStatus = 3;
                    if (getPGMEnabledCamera(false)) {
                        setTabEnabled(2, false);
                        if (findViewById(R.id.pgm_plus_btn) != null) {
                            findViewById(R.id.pgm_plus_btn).setVisibility(View.GONE);
                        }
                        if (findViewById(R.id.pgm_plus_btn_rel) != null) {
                            findViewById(R.id.pgm_plus_btn_rel).setVisibility(View.GONE);
                        }
                        if (findViewById(R.id.pgm_plus_btn_system) != null) {
                            findViewById(R.id.pgm_plus_btn_system).setVisibility(View.GONE);
                        }
                        if (findViewById(R.id.systemPgmShortcutListContainer) != null) {
                            findViewById(R.id.systemPgmShortcutListContainer).setVisibility(View.GONE);
                        }
                        disappearAppearPGMlv(false);
                    }
                    setTabEnabled(3, false);
                    if (pgmAdapterSwitchVertical != null) {
                        PgmAdapterSwitchVertical.setIpModuleOnSite(getPGMEnabledCamera(false));
                        pgmAdapterSwitchVertical.notifyDataSetChanged();
                    }
                    if (pgmAdapterSwitchHorizontal != null) {
                        PgmAdapterSwitchHorizontal.setIpModuleOnSite(getPGMEnabledCamera(false));
                        pgmAdapterSwitchHorizontal.notifyDataSetChanged();
                    }
                } else if (success && module._socket.socket.isConnected()) {
                    setTabHostEnabled(true);
                    mModuleLoginStatus = (module._error == 0) ? 2 : ((module._error == 2306) ? 2 : 3);
                    if (findViewById(R.id.pgm_plus_btn) != null) {
                        findViewById(R.id.pgm_plus_btn).setVisibility(View.VISIBLE);
                    }
                    if (findViewById(R.id.pgm_plus_btn_rel) != null) {
                        findViewById(R.id.pgm_plus_btn_rel).setVisibility(View.VISIBLE);
                    }
                    if (findViewById(R.id.pgm_plus_btn_system) != null) {
                        findViewById(R.id.pgm_plus_btn_system).setVisibility(View.VISIBLE);
                    }
                    if (findViewById(R.id.systemPgmShortcutListContainer) != null) {
                        findViewById(R.id.systemPgmShortcutListContainer).setVisibility(View.VISIBLE);
                    }
                    disappearAppearPGMlv(true);
                    if (pgmAdapterSwitchVertical != null) {
                        PgmAdapterSwitchVertical.setIpModuleOnSite(getPGMEnabledCamera(true));
                        pgmAdapterSwitchVertical.notifyDataSetChanged();
                    }
                    if (pgmAdapterSwitchHorizontal != null) {
                        PgmAdapterSwitchHorizontal.setIpModuleOnSite(getPGMEnabledCamera(true));
                        pgmAdapterSwitchHorizontal.notifyDataSetChanged();
                    }

                    // Runs once, on the first successful read in portrait, because
                    // needToEnablePgms is cleared here.
                    if (((!siteWithCamerasOnly) || getPGMEnabledCamera(false) == false) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && needToEnablePgms)) {
                        needToEnablePgms = false;
                        findViewById(R.id.pgm_plus_btn).setVisibility(View.VISIBLE);
                        findViewById(R.id.pgm_plus_btn_system).setVisibility(View.VISIBLE);
                        findViewById(R.id.pgm_plus_btn_rel).setVisibility(View.VISIBLE);
                        findViewById(R.id.pgm_plus_btn).setOnClickListener(TabMainPanel.this);
                        findViewById(R.id.pgm_plus_btn_system).setOnClickListener(TabMainPanel.this);

                        checkIFPGMsStoredInDB();
                        displaySelectedPGMSOnThumbnails();
                    }

                    // Recomputes the troubles list for the toolbar counter before updateTroubles
                    // reads it.
                    RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setTroublesToDisplay(TroubleRecyclerViewAdapter.troubleToDisplay(module, TabMainPanel.this));

                    updateTroubles();
                    updateAreas();
                    stopArmAllDisarmAllButtons();
                    refresh();
                    refreshBadges();
                    if (doorListUnlockAdapter != null) {
                        doorListUnlockAdapter.notifyDataSetChanged();
                    }
                }

                setModuleDataForStaticSite();
                checkStaticIpOnlySite();
                // the screens on top (troubles, video) follow the read now handed over
                LocalBroadcastManager.getInstance(TabMainPanel.this).sendBroadcast(new Intent("ip150CommunicationFinished").putExtra("success", success));
            }
        });
        // Runs on the calling thread; panels without built-in zone assignment get the stored
        // assignments after each successful read.
        if (success) {
            if (module != null && !((IPanel) module._panel).supportZoneAssignment()) {
                assignedZonesToPGMS();
            }
        }
        // Reconnects only after a failed read that asked for it, with a module, no connect service
        // running, the refresh thread running, a network, and the activity alive.
        boolean shouldDoReconnect = module != null && !success && !ConnectOrDisconnectToIp150OrPcs.isRunning() && reconnect && refreshThread.isRunning() && isNetworkConnected(this) && !isFinishing() && shouldRefreshByRefreshConfiguration();
        if (shouldDoReconnect) {
            try {
                refreshThread.setFailsInARow(refreshThread.getFailsInARow() + 1);
                final Semaphore s = new Semaphore(1);
                s.acquire();
                final TabMainPanel panel = this;
                if (ConnectOrDisconnectToIp150OrPcs.activeSocket != null && ConnectOrDisconnectToIp150OrPcs.activeSocket.success) {
                    ConnectOrDisconnectToIp150OrPcs.activeSocket.close("from reconnect");
                }
                // Marks a reconnect as in progress; PollStatus and the login status treat 2305
                // specially.
                module._error = 2305;
                ConnectOrDisconnectToIp150OrPcs.startActionReconnect(this.getApplicationContext(), result -> panel.handleSuccessReconnection(result), failConnection -> s.release(), () -> {
                    try {
                        this.module._prepareDisconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                s.acquire();
                s.release();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (success) {
            Log.d(this.getClass().getName(), "read success");
            mModuleLoginStatus = 2;
        } else {
            if (isNetworkConnected(this)) {
                refreshThread.setFailsInARow(refreshThread.getFailsInARow() + 1);
            }
            Log.d(this.getClass().getName(), "read fail atemt: " + refreshThread.getFailsInARow());
        }
        if (ConnectOrDisconnectToIp150OrPcs.activeSocket != null) {
            // Marks the active socket as used once its result has been handled.
            ConnectOrDisconnectToIp150OrPcs.activeSocket.allreadyUsed = true;
        }
    }

    /**
     * Points the module at the new socket, output stream and cryptor, and resets sequenceId to 2.
     * It reconnects the panel and re-reads the I/O configuration when the module supports I/Os.
     */
    private void handleSuccessReconnection(ConnectionResult reConnectResult) {
        this.module._socket = reConnectResult;
        this.module._commHandler.connectionResult = reConnectResult;
        try {
            if (reConnectResult.socket != null) {
                this.module._commHandler.mStrmOut = reConnectResult.socket.getOutputStream();
            }
            this.module.sequenceId = 2;
            this.module._cryptor = reConnectResult.cryptor;
            this.module.supportedIOs = ConnectOrDisconnectToIp150OrPcs.isCommModuleSupportsIOs(this.module._socket);

            if ((this.module).supportedIOs && this.module.pgmFromIpModuleHandler == null) {
                this.module.pgmFromIpModuleHandler = new PgmFromIpModuleHandler(getApplicationContext(), this.module);
            }
            try {
                this.module.connectToPanel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.module.supportedIOs && this.module.pgmFromIpModuleHandler != null) {
                this.module.pgmFromIpModuleHandler.prepareGetConfigurationRequest(null, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Unless the panel rejected the user code or blocked the user, error 2306 is set and
        // onPostExecute runs on the main looper as if connect had just finished. An existing
        // ConnectTask is reused.
        if ((this.module._error != R.string.InvalidusercodeCOLON)
                && (this.module._error != R.string.error_this_user_has_been_blocked_due_to_too_many_incorrect_login_attempts)) {
            this.module._error = 2306;
            Log.d(TabMainPanel.this.getClass().getName(), "re connect success");
            if (connectTask == null) {
                connectTask = new ConnectTask();
            }
            connectTask.successful = true;
            Handler handler = new Handler(getMainLooper());
            handler.post(() -> connectTask.onPostExecute(module._error));
        }

        onModuleLoginFinish();
    }

    /**
     * Enables all tab views, then disables the PGM tab when the socket is disconnected or the last
     * read failed, and disables the door tab when disconnected. It also installs the tab listener;
     * this is the only place that does.
     */
    private void releaseBadges() {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setEnabled(true);
            if (i == 2) {
                if (((module != null && module._socket != null && module._socket.socket != null && !module._socket.socket.isConnected()) || ipModleCommunicatuionFailed) && getPGMEnabledCamera(false)) {
                    setTabEnabled(i, false);
                    if (findViewById(R.id.pgm_plus_btn) != null) {
                        findViewById(R.id.pgm_plus_btn).setVisibility(View.GONE);
                    }
                    if (findViewById(R.id.pgm_plus_btn_system) != null) {
                        findViewById(R.id.pgm_plus_btn_system).setVisibility(View.GONE);
                    }
                    if (findViewById(R.id.pgm_plus_btn_rel) != null) {
                        findViewById(R.id.pgm_plus_btn_rel).setVisibility(View.GONE);
                    }
                    if (findViewById(R.id.systemPgmShortcutListContainer) != null) {
                        findViewById(R.id.systemPgmShortcutListContainer).setVisibility(View.GONE);
                    }
                }
            }
            if (i == 3) {
                if (module != null && module._socket != null && module._socket.socket != null && !module._socket.socket.isConnected()) {
                    setTabEnabled(i, false);
                    if (findViewById(R.id.pgm_plus_btn) != null) {
                        findViewById(R.id.pgm_plus_btn).setVisibility(View.GONE);
                    }
                    if (findViewById(R.id.pgm_plus_btn_system) != null) {
                        findViewById(R.id.pgm_plus_btn_system).setVisibility(View.GONE);
                    }
                    if (findViewById(R.id.pgm_plus_btn_rel) != null) {
                        findViewById(R.id.pgm_plus_btn_rel).setVisibility(View.GONE);
                    }
                    if (findViewById(R.id.systemPgmShortcutListContainer) != null) {
                        findViewById(R.id.systemPgmShortcutListContainer).setVisibility(View.GONE);
                    }
                }
            }
        }


        this.tabHost.setOnTabChangedListener(tabChangeListener);

        if ((siteWithCamerasOnly || dualMode)) {
            findViewById(R.id.pgm_plus_btn).setOnClickListener(this);
            findViewById(R.id.pgm_plus_btn_system).setOnClickListener(this);
        }
        tabHost.setEnabled(true);
        // After a successful module login, connectTask is dropped 800 ms later.
        if (mModuleLoginStatus == 2) {
            messageHandler.postDelayed(() -> connectTask = null, 800);
        }
    }

    /**
     * Copies the panel version into the site model and the database; called after a successful
     * connect.
     */
    private void saveSiteDetailsToDB() {
        if (module != null) {
            chosenSiteGlobal.setPanelVersion(module._panel.getPanelVersion());
            dataSource.updateSitePanelVersion(chosenSiteGlobal.getId(), module._panel.getPanelVersion());
        }
    }

    /**
     * When the camera has a LAN connection and an earlier local ping succeeded, pings it locally
     * first, then opens VODActivity with result code 2.
     */
    private void startVODActivity(int cameraNumber, int resultCode) {
        final CameraFromSwanModel cam = chosenSiteGlobal.getCameraFromSwanModelArrayList().get(cameraNumber);
        BasicRequestSet requests = new BasicRequestSet();
        if (cam.getCameraHostLanConnection() != null && cam.isLocalPingSuccess()) {
            String address = cam.getCameraHostLanConnection().getAddress();
            String port = String.valueOf(cam.getCameraHostLanConnection().getPort());
            requests.addRequest(new CameraRequestAppPingStatus(address, port, chosenSiteGlobal.getSiteServerPassword(), null));
        }
        requests.run(this, new BasicRequestSet.OnCompletionListener() {

            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int tag, BasicRequest.Response response) {
                if (!isFinishing()) {
                    CameraRequestAppPingStatus.parseTheCameraDataFromLocal(cam, response);
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {

                if (!isFinishing()) {
                    Intent vodA = new Intent(TabMainPanel.this, VODActivity.class);
                    vodA.putExtra("cameraNumber", cameraNumber).putExtra("ipModoleOn", pgmAdapterSwitchHorizontal != null && PgmAdapterSwitchHorizontal.isIpModuleOnSite());
                    vodA.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(vodA, resultCode);
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnSavePGM:
                pgmSave();
                break;
            case R.id.btnCancelPGM:
                pgmCancel();
                break;

            case R.id.pgm_plus_btn:
            case R.id.pgm_plus_btn_system:
                pgmAddition();
                updatePanicFabView();
                break;

            case R.id.site_toolbar_billing_icon:
                startNextActivity(PaymentRenewalActivity.class, new Intent());
                break;
            case R.id.site_toolbar_troubles_layout:
                Intent intent = new Intent(getApplicationContext(), TroublesActivity.class);
                startActivity(intent);
                break;
        }

        // re-enable the clicked view after a short delay
        new Handler().postDelayed(() -> v.setEnabled(true), 500);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isFinishing()) {
            initPGMsLV();
            displayDisabledSelectedPgms();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initPGMsLV();
        if (dualMode || siteWithCamerasOnly) {
            final SitesFromDbModel site = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
            initiateVarAndScheduler();
            // A master whose sync has not finished gets the settings menu after 10 s anyway.
            // Others get it at once when they are master, sync is done, or the site has one
            // camera.
            if (RuntimeStatusManager.getInstance().isSyncIsFinnished() == false && isMasterUserInCamera()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableSyncSettingsMenu();
                    }
                }, 10 * 1000);
            } else if (isMasterUserInCamera() || RuntimeStatusManager.getInstance().isSyncIsFinnished() || (site != null && site.getCameraFromSwanModelArrayList() != null && site.getCameraFromSwanModelArrayList().size() == 1)) {
                enableSyncSettingsMenu();
            }
            if (ConstantsData.getInstance().getCameraType().isCamera()) {
                reloadAreas();
                reloadZones();
                validateSmartPushSettings();
            }
            // After a push login the dim overlay is removed 6 s later.
            if (getIntent().hasExtra("loginFromPush")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dimConfigPortrait(false);
                    }
                }, (long) (6 * 1000));
            }
        }
    }

    @Override
    public void onPause() {
        // Clears this site's push counter and sets the launcher badge to the counter that remains
        // in dataSource.
        super.onPause();
        SitesFromDbModel site = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        if (site != null && site.getSiteUserId() != null) {
            dataSource.setPushCounter(site.getSiteUserId(), 0);
        }
        ShortcutBadger.applyCount(this.getApplicationContext(), dataSource.getPushCounter());
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences sharedPreferences = getSharedPreferences("ParadoxPrefsFile", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("zoneViewTypeBypass_mask", zoneViewTypeBypass_mask);
            editor.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _instance = null;
        if (queue != null) {
            queue.stop();
        }
        try {
            if (refreshThread != null) {
                refreshThread.setRunning(false);
                refreshThread.interrupt();
            }
            BackgroundBatteryDrainManager.getInstance().setRefreshThread(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (connectTask != null) {
                connectTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (module != null) {
            Thread disconnectThread = new Thread(() -> {
                try {
                    module.disconnect(chosenSiteGlobal, getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            if (module != null) {
                disconnectThread.start();
            } else {
                disconnectThread.interrupt();
            }
        }
        setLoggedOutFromCameras();

        try {
            if (module != null) {
                if (module._panel != null) {
                    if (module._panel._areas != null) {
                        for (Area area : module._panel._areas) {
                            if (area.entryDelayCountDownTimer != null) {
                                area.entryDelayCountDownTimer.cancel();
                            }
                            if (area.exitDelayCountDownTimer != null) {
                                area.exitDelayCountDownTimer.cancel();
                            }
                            if (area.disarmDelayCountDownTimer != null) {
                                area.disarmDelayCountDownTimer.cancel();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectToModule);
        if (tabHost != null) {
            new AsyncTask<Void, Void, Void>() {
                SitesFromDbModel site = chosenSiteGlobal;
                int currentTab = tabHost.getCurrentTab();
                Context context = TabMainPanel.this;

                @Override
                protected Void doInBackground(final Void... params) {
                    try {
                        // Only the system and camera tabs, 0 and 1, are remembered as the last
                        // selected tab.
                        if (Arrays.asList(new Integer[]{0, 1}).contains(currentTab)) {
                            GeneralSettingsManager.setLastSelectedTab(context, site, currentTab);
                        }
                    } catch (Exception e) {

                    }
                    return null;
                }
            }.execute();
        }
    }

    @Override
    public void onBackPressed() {
        if (!doubleBackToExitPressedOnce && !mIsOfflineMode) {
            if (RuntimeStatusManager.getInstance().isPrivacyReceived()) {
                super.onBackPressed();
                overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
                this.finish();
            } else if (tabHost.getTag() != null && tabHost.getTag().equals("TAB_PGM_CHOOSE")){
                tabHost.setTag(0);
                lastTab = tabHost.getCurrentTab();
                tabHost.setCurrentTab(1);
                tabChangeListener.onTabChanged("tbCam");
                tabHost.getTabWidget().setVisibility(View.VISIBLE);
                findViewById(R.id.pgm_save_cancel_layout).setVisibility(View.GONE);

                PgmAdapterSwitchVertical.pgmPlus = false;

            } else {
                tapTwiceToExit(findViewById(R.id.site_snackBar_coordinator));
            }
        } else {
            exitToSiteList();
        }
    }

    /**
     * Clears the back stack down to SitesListActivity and finishes, so the site's screens are not
     * kept.
     */
    void exitToSiteList() {
        Intent intent = new Intent();
        intent.setClass(this, SitesListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
        TabMainPanel.this.finish();
        doubleBackToExitPressedOnce = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!isLoggedIn()) {
            return super.onPrepareOptionsMenu(menu);
        }

        menu.clear();
        MenuCompat.setGroupDividerEnabled(menu, true);

        String cameraSettings = TranslationManager.getString(R.string.menu_settings);
        // The settings label gets a sync suffix until camera sync completes, and the animated icon
        // is added below.
        if (!cameraSyncComplete) {
            cameraSettings +=  " " + TranslationManager.getString(R.string.menu_sync);
        }

        Boolean biometricLoginEnabled = ApplicationController.getInstance().getBiometricLoginEnabled();
        boolean isMasterUser = isMasterUserInCamera() || isMasterUserInPanel();
        boolean gsmOrCameraOnlySite = dualMode || siteWithCamerasOnly;
        boolean communicatingViaCamera = !gsmOrCameraOnlySite;
        boolean staticIpOnlySite = chosenSiteGlobal == null ? false : chosenSiteGlobal.isStaticIpOnlySite();

        updatePushState();

        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        if (!staticIpOnlySite) {
            if (gsmOrCameraOnlySite) {
                menu.add(105, 105, 0, TranslationManager.getString(R.string.menu_media_files));
            }
            if(gsmOrCameraOnlySite && isMasterUser) {
                // Reads the first camera, so this item needs at least one camera in the list.
                boolean privacyModeStatus = RuntimeStatusManager.getInstance()
                        .getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().get(0).getPrivacyModeStatus();
                int stringID = privacyModeStatus ?  R.string.menu_privacy_disable :  R.string.menu_privacy_enable ;
                menu.add(102, 102, 0, TranslationManager.getString(stringID));
            }

            if (isMasterUser) {
                menu.add(101, 101, 0, TranslationManager.getString(R.string.menu_edit_site));
            }
            if (communicatingViaCamera && isMasterUser) {
                menu.add(103, 103, 0, TranslationManager.getString(R.string.menu_panel_users));
            }

            // The push entry shows for sites without cameras or for non-master users, with the
            // on/off text from updatePushState.
            if (communicatingViaCamera || !isMasterUser) {
                menu.add(104, 104, 0, TranslationManager.getString(R.string.menu_push_notifications) + " - " + pushNotificationsStatusString);
            }

            menu.add(106, 106, 0, TranslationManager.getString(R.string.menu_sounds));

            if (gsmOrCameraOnlySite && isMasterUser) {
                MenuItem item = menu.add(108, 108, 0, cameraSettings);
                if (!cameraSyncComplete) {
                    item.setIcon(lottieDrawable);
                }
                else {
                    item.setIcon(null);
                }
            }

            if (isMasterUser) {
                menu.add(109, 109, 0, TranslationManager.getString(R.string.menu_billing));
            }
            menu.add(110, 110, 0, TranslationManager.getString(R.string.menu_feedback));

            // The service item appears only when the site's JSON carries installer data.
            if (chosenSiteGlobal != null) {
                V5Site v5Site = BasicConvertibleObject.fromJSON(chosenSiteGlobal.getSiteSwanData(), V5Site.class);
                if (v5Site != null && v5Site.installerData != null) {
                    menu.add(115, 115, 0, TranslationManager.getString(R.string.menu_service));
                }
            }
            // The about item shows the update count in brackets and a dot icon when the count is
            // above 0.
            if (gsmOrCameraOnlySite && isMasterUser) {
                String noUpdatesSubtitle = " (" +  menuUpdatesCounter + ")";
                if (menuUpdatesCounter > 0) {
                    menu.add(111, 111, 0, TranslationManager.getString(R.string.menu_about_site) + noUpdatesSubtitle).setIcon(getResources().getDrawable(R.drawable.ic_menu_updates_dot));
                } else {
                    menu.add(111, 111, 0, TranslationManager.getString(R.string.menu_about_site)).setIcon(null);
                }
            }
        }
        else {
            menu.add(112, 112, 0, TranslationManager.getString(R.string.menu_enable_all_features));
            menu.add(110, 110, 0, TranslationManager.getString(R.string.menu_feedback));
        }
        if (biometricLoginEnabled != null && biometricLoginEnabled) {
            menu.add(113, 113, 0, TranslationManager.getString(R.string.switch_user));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 101:
                Intent intent = new Intent();
                startNextActivity(EditSiteActivity.class, intent);
                break;
            case 102:
                blockAllUsersClicked = true;
                startBlockUsersService();
                break;
            case 103:
                startNextActivity(PanelUserListActivity.class, new Intent());
                break;
            case 104:
                intent = new Intent();
                intent.putExtra("isMaster", false);
                startNextActivity(PushConfigurationActivity.class, intent);
                break;
            case 105:
                startNextActivity(MediaFilesActivity.class, new Intent());
                break;
            case 106:
                startActivity(new Intent(this, RingtonesSettingsActivity.class));
                break;
            case 108:
                // The settings screen is told whether the panel socket is connected at the time of
                // the click.
                boolean moduleConnected = module != null && module._panel != null && module._socket != null &&  module._socket.socket != null && module._socket.socket.isConnected();
                if (isMasterUserInCamera()) {
                    intent = new Intent();
                    intent.putExtra("isMaster", true).putExtra("moduleConnected", moduleConnected);
                    startNextActivity(Setting_Activity.class, intent);
                } else {
                    intent = new Intent();
                    intent.putExtra("isMaster", false);
                    startNextActivity(PushConfigurationActivity.class, intent);
                }
                break;
            case 109:
                startNextActivity(PaymentRenewalActivity.class, new Intent());
                break;
            case 110:
                openFeedbackDialog(this, chosenSiteGlobal);
                break;
            case 111:
                startActivity(new Intent(getApplicationContext(), UpdateCameraActivity.class));
                overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);
                break;
            case 112:
                new AlertDialog.Builder(this).setTitle(TranslationManager.getString(R.string.pay_text)).setMessage(TranslationManager.getString(R.string.buy_subscription_message)).setNeutralButton("OK", null).show();
                break;
            case 113:
                // Clears the stored code before finishing, so the next entry into the site asks
                // for it again.
                clearUserCode();
                overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
                this.finish();
                break;
            case 115:
                openServiceDialog(this, chosenSiteGlobal);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses installer data from the site JSON. When the email is present it loads it with its hash;
     * otherwise it asks InstallerInfoView to load from the server.
     */
    void openServiceDialog(Context context, SitesFromDbModel chosenSiteGlobal) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customTitleView = inflater.inflate(R.layout.dialog_installer_service, null);

        InstallerInfoView installerInfoView = customTitleView.findViewById(R.id.installerInfoView);

        V5Site v5Site = BasicConvertibleObject.fromJSON(chosenSiteGlobal.getSiteSwanData(), V5Site.class);
        if (v5Site != null && v5Site.installerData != null) {
            if (!TextUtils.isEmpty(v5Site.installerData.email)) {
                installerInfoView.loadData(v5Site.installerData.email, v5Site.installerData.hash);
            }
            else  {
                installerInfoView.loadInstallerFromServer(v5Site.installerData.email);
            }
        }

        builder.setCustomTitle(customTitleView);
        builder.show();

    }

    /** Opens the mail app with a feedback message that names this site. */
    void openFeedbackDialog(Context context, SitesFromDbModel site) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, TranslationManager.getString(R.string.menu_feedback));
        intent.putExtra(Intent.EXTRA_TEXT, site != null ? site.getSiteLabel() + " " + site.getPanelSerialNo() : "");
        // Starts the mail intent only when some app can handle mailto.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Removes the user code from the database, the site model, the runtime site and the login call
     * value.
     */
    void clearUserCode() {
        if (chosenSiteGlobal != null) {
            dataSource.updateUserCode("", chosenSiteGlobal.getId());
            chosenSiteGlobal.setUserCode("");
        }
        if (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() != null) {
            RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setUserCode("");
        }
        RuntimeStatusManager.getInstance().setUserCodeForLoginCall("");
    }


    /**
     * Returns the drawable at once; the animation is loaded in the background and attached when
     * ready. Bounds are 23% of the composition, so 200 × 200 becomes 46 × 46.
     */
    private LottieDrawable createLottieDrawableForMenu() {
        final LottieDrawable drawable = new LottieDrawable();
        LottieTask<LottieComposition> task = LottieCompositionFactory.fromRawRes(this, R.raw.loading);
        task.addListener(composition -> {
            drawable.setComposition(composition);
            drawable.setRepeatCount(LottieDrawable.INFINITE);
            drawable.setBounds(0, 0, (int) (composition.getBounds().width() * 0.23f), (int) (composition.getBounds().height() * 0.23f));
            drawable.playAnimation();
            drawable.setSpeed(0.7f);
        });
        task.addFailureListener(throwable -> Timber.e("Error loading camera animation: " + throwable));
        return drawable;
    }

    /**
     * Refreshes the title, troubles, billing icon and the update counters used by the menu.
     */
    private void updateToolbar() {
        SitesFromDbModel siteData = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        toolbarTitle.setText(siteData != null ? siteData.getSiteLabel(): "");
        updateTroubles();
        updateBillingIcon();
        handleAboutUpdateMenuOptionInit();
    }

    private void updateTroubles() {
        if (toolbar == null) {
            return;
        }
        SitesFromDbModel siteData = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();

        TextView troublesCounterTextView = toolbar.findViewById(R.id.site_toolbar_troubles_counter);
        ConstraintLayout troublesLayout = toolbar.findViewById(R.id.site_toolbar_troubles_layout);
        troublesLayout.setOnClickListener(this);
        // Troubles are hidden for camera-only sites, after a failed read, without a panel, or when
        // the list is empty; otherwise the counter shows the list size.
        if ((this.siteWithCamerasOnly ||  this.ipModleCommunicatuionFailed || module == null || module._panel == null || siteData.getTroublesToDisplay().size() <= 0)) {
            troublesLayout.setVisibility(View.GONE);
        } else {
            troublesLayout.setVisibility(View.VISIBLE);
            troublesCounterTextView.setText(String.valueOf(siteData.getTroublesToDisplay().size()));
        }
    }


    private void updateBillingIcon() {
        ConstraintLayout daysLayout = toolbar.findViewById(R.id.site_toolbar_billing_layout);
        // Only masters on sites that are not static IP only see the billing indicator.
        if ((chosenSiteGlobal == null) || (chosenSiteGlobal.isStaticIpOnlySite() || (!isMasterUserInCamera() && !isMasterUserInPanel())))
            return;

        if (toolbar != null) {
            int daysLeft = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getDaysLeft();
            // Shown when 30 days or fewer are left. It is green above 10 days and orange
            // otherwise: 25 shows green, 10 shows orange.
            if (daysLeft > 30) {
                daysLayout.setVisibility(View.GONE);
            } else {
                daysLayout.setVisibility(View.VISIBLE);
                TextView daysTextView = daysLayout.findViewById(R.id.site_toolbar_billing_text);
                ImageButton billingIcon = daysLayout.findViewById(R.id.site_toolbar_billing_icon);
                billingIcon.setOnClickListener(this);
                daysTextView.setText(daysLeft + " " + TranslationManager.getString(R.string.days_item));

                if (daysLeft > 10) {
                    billingIcon.setImageResource(R.drawable.ic_billing_green_icon);
                } else {
                    billingIcon.setImageResource(R.drawable.ic_billing_orange_icon);
                }
            }
        }
    }


    /**
     * Before the push config has arrived, the settings objects throw and the status text reads
     * "loading".
     */
    private void updatePushState() {
        try {
            pushNotificationState = this.chosenSiteGlobal.getUserPushSettings().alarmPanic && this.chosenSiteGlobal.getMasterPushSettings().alarmPanic;
            pushNotificationsStatusString = TranslationManager.getString(pushNotificationState ? R.string.check_box_on : R.string.check_box_off);
        } catch (Exception ignore) {
            pushNotificationsStatusString = TranslationManager.getString(R.string.loading);
        }
    }

    private void updatePanicFabView() {
        if (panicV2Fragment != null && panicV2Fragment.getView() != null) {
            // The panic button shows only after a login and outside PGM choose mode.
            boolean show = isLoggedIn() && tabHost != null && !"TAB_PGM_CHOOSE".equals(tabHost.getTag());

            if (show) {
                if (panicV2Fragment.getView().getVisibility() != View.VISIBLE) {
                    Log.e("PANIC","PANIC VISIBLE");
                    panicV2Fragment.getView().setVisibility(View.VISIBLE);
                }
            } else {
                Log.e("PANIC","PANIC GONE");
                panicV2Fragment.getView().setVisibility(View.GONE);
            }
            updatePanicArea();
        }
    }

    /**
     * Loads the current site and module into the panic fragment.
     */
    void updatePanicArea() {
        // isStateSaved prevents the fragment from being loaded after the activity has saved its
        // state.
        if (!isFinishing() && isLoggedIn() && !panicV2Fragment.isStateSaved()) {
            panicV2Fragment.loadData(chosenSiteGlobal, module);
        }
    }


    /**
     * Forces a panel user reload when none of the known users passes UtilsKt.isValidPanelUser. It
     * needs a master panel user and a module logged in with status 2.
     */
    public void checkOrGetPanelUsers() {
        if (isFinishing() || !isMasterUserInPanel()  || mModuleLoginStatus != 2 || module == null || module._panel == null || module._panel._users == null) {
            return;
        }
        boolean super_or_master = false;
        for (PanelUsersModel u : module._panel._users) {
            if (UtilsKt.isValidPanelUser(module, u)) {
                super_or_master = true;
                break;
            }
        }
        if (!super_or_master) {
            startGetPanelUsers(true);
        }
    }

    public void startGetPanelUsers() {
        startGetPanelUsers(false);
    }

    public void startGetPanelUsers(boolean force) {
        if (isFinishing() || !isMasterUserInPanel() || mModuleLoginStatus != 2  || module == null || module._panel == null) {
            return;
        }
        if (module._panel instanceof IPanel) {
            // Keeps one user read in flight unless force is set; a failure clears the flag so a
            // later call can try again.
            if (!mPanelUserParsingStarted || force) {
                mPanelUserParsingStarted = true;
                ((IPanel) module._panel).getUsersFromPanel(new TAction[]{(reUseObject) -> onPanelUsersResponse(true, reUseObject)}, new TAction[]{(reUseObject) -> {mPanelUserParsingStarted = false; onPanelUsersResponse(false, reUseObject);}});
            }
        }
    }

    /**
     * Callbacks can arrive off the main thread, so the reload is posted to it.
     */
    private void onPanelUsersResponse(boolean success, Object reUseObject) {
        Timber.e("PANEL USER RESPONSE " + success + " * " + reUseObject);
        runOnUiThread(() -> {
            if (!isFinishing() && success) reloadPanelUserList();
        });
    }

    /**
     * Copies the panel users in the background and publishes them on the main thread. A call made
     * while a copy runs is queued as one more reload.
     */
    private void reloadPanelUserList() {
        if (isFinishing()) {
            return;
        }
        if (mReloadPanelUserListRunning) {
            mShouldReloadPanelUserList = true;
            return;
        }

        mReloadPanelUserListRunning = true;
        (new AsyncTask<Void, Void, Void>() {
            ArrayList<PanelUsersModel> list = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                if (module != null && module._panel != null && module._panel._users != null) {
                    for (PanelUsersModel item : module._panel._users) {
                        Timber.e("PANEL USER * " + item.getUserLabel() +  " = " + UtilsKt.getDisplayCode(module, item));
                        list.add(item);
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (!isFinishing()) {
                    RuntimeStatusManager.getInstance().getPanelUserList().clear();
                    RuntimeStatusManager.getInstance().getPanelUserList().addAll(list);
                    RuntimeStatusManager.getInstance().notifyPanelUserListUpdated();
                    mReloadPanelUserListRunning = false;
                    if (mShouldReloadPanelUserList) {
                        mShouldReloadPanelUserList = false;
                        reloadPanelUserList();
                    }
                }
            }
        }).execute();
    }



    /**
     * Loads update info for the site's cameras and marks the site JSON as parsed, so onCreate does
     * not load it again.
     */
    private void loadCameraUpgradeInfoList() {
        RuntimeStatusManager.getInstance().setCameraFromSwanModelArrayListForUpdate(chosenSiteGlobal.getCameraFromSwanModelArrayList());
        GetCameraUpdateInfoProcess proc = new GetCameraUpdateInfoProcess();
        proc.run(this, new GetCameraUpdateInfoProcess.OnCompletionListener() {
            @Override
            public void onRequestCompleted(GetCameraUpdateInfoProcess p, String key, SoftwareUpdateInfo info) {
            }

            @Override
            public void onProcessCompleted(GetCameraUpdateInfoProcess p, HashMap<String, SoftwareUpdateInfo> result) {
                if (!isFinishing()) {
                    RuntimeStatusManager.getInstance().setCameraUpgradeInfoList(result);
                    chosenSiteGlobal.setJsonParsed(true);
                    cameraVersionReceived = true;
                }
            }
        });
    }
    /**
     * Creates the thumbnail grid once. It has 2 columns, each half the screen width, set in post
     * after layout. Later calls only notify the adapter.
     */
    private void initCameraThumbnailList() {
        if (isFinishing()) {
            return;
        }

        if (null != cameraThumbnailList) {
            cameraThumbnailList.getAdapter().notifyDataSetChanged();
            return;
        }
        cameraThumbnailList = findViewById(R.id.cameraThumbnailList);
        cameraThumbnailList.setFlingEnabled(false);
        cameraThumbnailList.setData(chosenSiteGlobal != null ? chosenSiteGlobal.getCameraFromSwanModelArrayList() : null);
        cameraThumbnailList.post(() -> {
            cameraThumbnailList.setGrid(true, 2, UtilsKt.getScreenSize(this).widthPixels/ 2);
        });
        cameraThumbnailList.setCameraThumbnailViewHolderDelegate(new CameraThumbnailViewHolder.CameraThumbnailViewHolderDelegate() {
            @Override
            public void onPreviewClick(CameraThumbnailViewHolder thumbnailViewHolder) {
                if (thumbnailViewHolder == null || thumbnailViewHolder.camera == null) {
                    return;
                }
                // A camera with status 3 logs in again and restarts loading with its error count
                // reset. Other cameras open video when their session is valid.
                if (thumbnailViewHolder.camera.status == 3) {
                    launchLoginIntentForSpecificCamera(thumbnailViewHolder.camera.cameraIndex);
                    thumbnailViewHolder.camera.errorResponsesCount = 0;
                    thumbnailViewHolder.camera.status = 0;
                    cameraThumbnailList.getAdapter().loadCamera(thumbnailViewHolder.camera);
                } else if (checkIfSessionKeyAndSessionIdAreValid(thumbnailViewHolder.camera.cameraFromSwanModel)) {
                    startVODActivity(thumbnailViewHolder.camera.cameraIndex, 2);
                }
            }

            @Override
            public void onSwitchChanged(CameraThumbnailViewHolder thumbnailViewHolder, boolean isChecked, boolean isTouched) {
                // Only user touches send settings. One switch sets all three smart-push flags and
                // keeps the interval and the name.
                if (isTouched) {
                    int cameraIndex = thumbnailViewHolder.camera.cameraIndex;
                    CameraFromSwanModel cameraFromSwanModel = chosenSiteGlobal.getCameraFromSwanModelArrayList().get(cameraIndex);
                    cameraFromSwanModel.setSmartPushInProgress(true);
                    cameraFromSwanModel.setRomEnabled(isChecked);
                    final SingleCamera singleCamera = SingleCamera.copyFromCameraFromPMHModel(cameraFromSwanModel);
                    singleCamera.setSmartPushSettings(isChecked, isChecked, isChecked, singleCamera.smartPush.interval, singleCamera.name.cameraName);
                    singleCamera.updateCameraFromPMHModel(cameraFromSwanModel);
                    CameraRequestSetConfig requestSetConfig = new CameraRequestSetConfig(cameraFromSwanModel, new BasicRequest.ResponseListener() {
                        @Override
                        public void onResponse(BasicRequest.Response response) {
                            if (!isFinishing() && UtilsKt.getInt(response.getHeader("Result-Code"), -1) != 0) {
                                setInsiteToastMessage(R.string.settings_activity_connection_problem);
                            }
                        }
                    });

                    requestSetConfig.requestSetRot(singleCamera, SingleCamera.rotZonesToSend(cameraIndex))
                            .execute(getApplicationContext());
                }
            }

            @Override
            public void onSwitchLongPress(CameraThumbnailViewHolder thumbnailViewHolder) {
                Intent smartPushSettings = new Intent(getApplicationContext(), SmartPushConfiguration.class);
                smartPushSettings.putExtra("cameraNumber", thumbnailViewHolder.camera.cameraIndex);
                startActivityForResult(smartPushSettings, 0);
                overridePendingTransition(R.anim.down_to_top_animation, R.anim.top_to_down_animation);
            }
        });
    }

    /**
     * Sets every camera's login status to 0 when the screen is destroyed.
     */
    private void setLoggedOutFromCameras() {
        ArrayList<CameraFromSwanModel> camerasList = (chosenSiteGlobal != null && chosenSiteGlobal.getCameraFromSwanModelArrayList() != null) ? chosenSiteGlobal.getCameraFromSwanModelArrayList() : null;
        if (camerasList != null) {
            for (int i = 0; i < camerasList.size(); i++) {
                CameraFromSwanModel camera = camerasList.get(i);
                camera.setLoginStatus(0);
            }
        }
    }

    /**
     * Starts a repeating thumbnail fetch that stops once the activity finishes. The site is chosen
     * once, at start, and is null if the screen is paused then.
     */
    private void getThumbnails() {
        if (isFinishing() || mGetThumbnailsRunning) {
            return;
        }

        mGetThumbnailsRunning = true;
        Timber.e("CAMERA X THUMBNAIL STARTED " + Calendar.getInstance().getTimeInMillis());
        GetThumbnailsProcess getThumbs = new GetThumbnailsProcess();
        getThumbs
                .fromSite(!activityPaused() ? chosenSiteGlobal : null)
                .repetitiveRun(this, new GetThumbnailsProcess.OnCompletionListener() {
                    @Override
                    public void onRequestSetCompleted(GetThumbnailsProcess fromCam) {
                        isFinishing();
                    }

                    @Override
                    public boolean shouldStopRunning(GetThumbnailsProcess process) {
                        return isFinishing();
                    }

                    @Override
                    public void onRequestCompleted(GetThumbnailsProcess getThumbs, BasicRequestSet requestSet, int requestIndex, int modelIndex, Bitmap bitmap) {
                        // Drops results after finishing and results whose index is outside the
                        // current camera list.
                        if (isFinishing() ||  modelIndex < 0 ||
                                chosenSiteGlobal.getCameraFromSwanModelArrayList() == null ||
                                chosenSiteGlobal.getCameraFromSwanModelArrayList().size() <= modelIndex) {
                            return;
                        }

                        CameraFromSwanModel camera = chosenSiteGlobal.getCameraFromSwanModelArrayList().get(modelIndex);
                        camera.setBitmap(bitmap);

                        int errorCode;
                        BasicRequest.Response resp = requestSet.getResponseList().get(requestIndex);
                        if (resp != null) {
                            errorCode = UtilsKt.getInt(resp.getHeader("Result-Code"), -1);
                        } else {
                            errorCode = -1;
                        }
                        // The adapter receives whether the Result-Code was 4; a missing response
                        // gives -1.
                        cameraThumbnailList.getAdapter().updateCamera(camera, bitmap, errorCode == 4);
                        Timber.e("CAMERA X " + camera.getSerialNumber() + " THUMBNAIL RECEIVED " + Calendar.getInstance().getTimeInMillis());
                    }

                    // A discarded camera has its bitmap cleared and is shown without a picture.
                    @Override
                    public void onCameraDiscarded(GetThumbnailsProcess getThumbsProcess, int indexInRequestSet, CameraFromSwanModel discardedCamera) {
                        discardedCamera.setBitmap(null);
                        if (cameraThumbnailList.getAdapter() != null) {
                            cameraThumbnailList.getAdapter().updateCamera(discardedCamera, null, false);
                        }
                    }
                });
    }

    private void launchLoginIntentForSpecificCamera(int cameraNum) {
        launchSessionRequestForSpecificCamera(cameraNum);
    }

    /**
     * Asks the camera for a new session id and key, stores them, then logs in through
     * loginToCamera. Indexes outside the list are ignored.
     */
    private void launchSessionRequestForSpecificCamera(final int cameraNum) {
        final SitesFromDbModel siteLoginOneSiteSwanData = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();

        if (siteLoginOneSiteSwanData == null || siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList() == null || siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().size() <= cameraNum) {
            return;
        }

        String ipAddress = siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).getIpAddress();
        String httpPort = siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).getHttpPort();

        new CameraRequestSession(
                ipAddress,
                httpPort,
                siteLoginOneSiteSwanData.getSiteServerPassword(),
                response -> {
                    if (response.isSuccess() && response.data != null) {
                        CameraSessionResponse sessionResponse = BasicConvertibleObject.fromJSON(response.data, CameraSessionResponse.class);

                        if (sessionResponse != null && sessionResponse.session != null && RuntimeStatusManager.getInstance() != null &&
                                siteLoginOneSiteSwanData != null && siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList() != null &&
                                siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().size() > cameraNum) {

                            siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setSessionID(sessionResponse.session.id);
                            siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setSessionKey(sessionResponse.session.key);

                            loginToCamera(cameraNum);
                        }
                    }
                }
        ).execute(this);
    }

    /**
     * Logs in only with a valid session and a serial number that matches the expected one, then
     * parses the account and refreshes views.
     */
    private void loginToCamera(int cameraNum) {

        final SitesFromDbModel siteLoginOneSiteSwanData = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        if (siteLoginOneSiteSwanData == null || siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList() == null || siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().size() <= cameraNum) {
            return;
        }

        String ipAddress = siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).getIpAddress();
        String httpPort = siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).getHttpPort();
        String sessionId = siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).getSessionID();
        String sessionKey = siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).getSessionKey();
        String receivedCameraSerial = siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).getSerialCameraNumber();
        String expectedCameraSerial = siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).getSerialCameraNumberFromPmh();

        //check if session id and session key are valid.
        if (!checkIfSessionKeyAndSessionIdAreValid(siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum))
                || !SiteLogin.Companion.checkIfSerialMatch(expectedCameraSerial, receivedCameraSerial)) {
            return;
        }


        String userCodeGlobal = RuntimeStatusManager.getInstance().getUserCodeForLoginCall();

        new CameraRequestLogin(ipAddress, httpPort, sessionId, sessionKey, userCodeGlobal, false, response -> {
            if(CameraRequestLogin.isSuccess(response)) {
                parseCameraData(response.data, cameraNum);
                initiateVarAndScheduler();
            }
        }).execute(this);
    }

    /**
     * Wraps the login JSON under "params", so the has check is always true. It reads account type
     * and sub type, zone label, and an area id from the first Areas entry or else the zone id. A
     * missing key throws and leaves the remaining fields unset.
     */
    private void parseCameraData(String response, int cameraNum) {

        try {
            JSONObject obj = new JSONObject(response);
            JSONObject wrapper = new JSONObject();
            wrapper.put("params", obj);
            if (wrapper.has("params")) {
                final SitesFromDbModel siteLoginOneSiteSwanData = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();

                siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setCpUserType(wrapper.getJSONObject("params").getJSONObject("Account").getInt("Type"));
                if (wrapper.getJSONObject("params").getJSONObject("Account").has("SubType")) {
                    siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setSubType(wrapper.getJSONObject("params").getJSONObject("Account").getInt("SubType"));
                }

                siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setZoneName(wrapper.getJSONObject("params").getJSONObject("Module").getJSONObject("Assignment").getJSONObject("Zone").getString("Label").trim());
                siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setLoginStatus(2);
                siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setPingable(true);
                if (wrapper.getJSONObject("params").getJSONObject("Module").getJSONObject("Assignment").has("Areas")) {
                    siteLoginOneSiteSwanData.setAreaId(wrapper.getJSONObject("params").getJSONObject("Module").getJSONObject("Assignment").getJSONArray("Areas").getJSONObject(0).getInt("Id"));
                    siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setAreaID(wrapper.getJSONObject("params").getJSONObject("Module").getJSONObject("Assignment").getJSONArray("Areas").getJSONObject(0).getInt("Id"));
                } else {
                    siteLoginOneSiteSwanData.setAreaId(wrapper.getJSONObject("params").getJSONObject("Module").getJSONObject("Assignment").getJSONObject("Zone").getInt("Id"));
                }
                // User type 4 also fetches the system config; getSubType uses the same type to
                // pick master cameras.
                if (siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).getCpUserType() == 4) {
                    getSystemData();
                }
                getCameraInfo(siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getCameraInfo(final CameraFromSwanModel camera ) {
        if (camera == null) {
            return;
        }
        CameraRequestGetInfo requestGetInfo = new CameraRequestGetInfo(camera, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                if (isFinishing()) {
                    return;
                }
                SitesFromDbModel siteLoginOneSiteSwanData = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
                CameraRequestGetInfo.parseTheInfoData(siteLoginOneSiteSwanData, camera, response );
            }
        });
        requestGetInfo.execute(this);
    }

    /**
     * Called when the door flipper goes home. It detaches listeners from the door list and its
     * empty view, unregisters the observer and drops the adapter.
     */
    private void cleanUpDoorUnlock(View v) {
        try {
            doorsUnlockListView.setOnCreateContextMenuListener(null);
            doorsUnlockListView.getEmptyView().setOnCreateContextMenuListener(null);
            doorsUnlockListView.getEmptyView().setOnClickListener(null);
            doorsUnlockListView.getEmptyView().setVisibility(View.GONE);
            doorsUnlockListView.setEmptyView(null);
            doorListUnlockAdapter.unregisterDataSetObserver(doorUnlockAdapterDataSetObserver);
            doorUnlockAdapterDataSetObserver = null;
            doorListUnlockAdapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Doors are supported only by PNEVO panels whose _swVer is above 2.
     */
    private boolean panelSupportsDoor() {
        if (module != null && module._panel != null) {
            PNPanel p = module._panel;
            return (p instanceof PNEVO) && p._swVer > 2;
        }
        return false;
    }

    /**
     * Builds the door list with the current filter mask and observer. With no doors it hides the
     * list and shows the no-door stub. The sort button cycles A-Z, Z-A, 1-32, 32-1.
     */
    private void initDoor() {
        doorFlipper.setOnHomeListener(false, new OnHomeListener() {
            @Override
            public void onHome(View v) {
                cleanUpDoorUnlock(v);
            }
        });

        doorsUnlockListView = findViewById(R.id.lvUnlock_Doors_select);

        doorListUnlockAdapter = new DoorListUnlockAdapter(this, R.layout.door_unlock_row_select, module._panel.doors(), doorFlipper, module);
        doorListUnlockAdapter.setViewType(doorViewTypeUnlock_mask);
        doorUnlockAdapterDataSetObserver = new DoorUnlockAdapterDataSetObserver();
        doorListUnlockAdapter.registerDataSetObserver(doorUnlockAdapterDataSetObserver);

        doorSortButton = (Button) doorFlipper.findViewById(R.id.doorSortButton);
        if (doorListUnlockAdapter.getCount() < 1) {
            doorFlipper.setVisibility(View.GONE);
            doorSortButton.setVisibility(View.INVISIBLE);
            ViewStub stub = findViewById(R.id.stub_no_door);
            View inflated = stub.inflate();
            inflated.findViewById(R.id.nd);
            if (findViewById(R.id.nd) != null) {
                TextView noDoorsText = (TextView) findViewById(R.id.nd).findViewById(R.id.textView4);
                if (noDoorsText != null) {
                    noDoorsText.setText(TranslationManager.getString(R.string.no_doors_to_present_text));
                }
            }
        }

        doorSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DoorModel.sortType is static, so the order is shared with the adapter and
                // survives a rebuild of this screen.
                switch (DoorModel.sortType) {
                    case doorSortAlphaAsc:
                        DoorModel.sortType = DoorModel.DoorSortType.doorSortAlphaDesc;
                        doorSortButton.setText("Z - A");
                        break;
                    case doorSortAlphaDesc:
                        DoorModel.sortType = DoorModel.DoorSortType.doorSortNoAsc;
                        doorSortButton.setText("1 - 32");
                        break;
                    case doorSortNoAsc:
                        DoorModel.sortType = DoorModel.DoorSortType.doorSortNoDesc;
                        doorSortButton.setText("32 - 1");
                        break;
                    case doorSortNoDesc:
                        DoorModel.sortType = DoorModel.DoorSortType.doorSortAlphaAsc;
                        doorSortButton.setText("A - Z");
                        break;
                    default:
                        DoorModel.sortType = DoorModel.DoorSortType.doorSortAlphaAsc;
                        doorSortButton.setText("A - Z");
                        break;
                }
                doorListUnlockAdapter.notifyDataSetChanged();
            }
        });
        // Sets the button text from the shared sort order left by an earlier screen.
        switch (DoorModel.sortType) {
            case doorSortAlphaAsc:
                doorSortButton.setText("A - Z");
                break;
            case doorSortAlphaDesc:
                doorSortButton.setText("Z - A");
                break;
            case doorSortNoAsc:
                doorSortButton.setText("1 - 32");
                break;
            case doorSortNoDesc:
                doorSortButton.setText("32 - 1");
                break;
            default:
                doorSortButton.setText("A - Z");
                break;
        }
        doorsUnlockListView.setEmptyView(null);
        doorsUnlockListView.setAdapter(doorListUnlockAdapter);
    }
	
	/**
	 * Same loop as reloadAreas, for zones. The first Result-Code 0 answer updates the open zones
	 * per area and the zone list; the loop repeats every getGetStatusRefreshTime seconds until
	 * sessions end.
	 */
	private void reloadZones()
	{
		if (!isFinishing()) {
			if (!mReloadZonesRunning)
			{
				mReloadZonesRunning = true;

				BasicRequestSet pgrs = new BasicRequestSet();
				if (!activityPaused()) {
					if (chosenSiteGlobal != null && chosenSiteGlobal.getCameraFromSwanModelArrayList() != null) {
						int sLenCams = chosenSiteGlobal.getCameraFromSwanModelArrayList().size();

						for (int j = 0; j < sLenCams; j++) {
							CameraFromSwanModel camera = chosenSiteGlobal.getCameraFromSwanModelArrayList().get(j);
							if (checkIfSessionKeyAndSessionIdAreValid(camera)) {
								BasicRequest request = new CameraRequestGetZones(camera, null);
								pgrs.addRequest(j, request);
							}
						}
					}
				}

				pgrs.run(this, new BasicRequestSet.OnCompletionListener()
				{
					boolean isSuccess = false;
					boolean allSessionOver = false;
					@Override
					public void onRequestCompleted(BasicRequestSet pgrs, int id, BasicRequest.Response resp)
					{
						if (!isFinishing()) {
							int rc = UtilsKt.getInt(resp.getHeader("Result-Code"), -1);
							allSessionOver = allSessionOver || rc == 3;
							// only the first successful response is parsed
							if (!isSuccess) {
								isSuccess = isSuccess || rc == 0;
								if (isSuccess) {
									{
										AreaControlSummary summary =
												CameraRequestGetZones.parseTheOpenZonesPerArea(resp, RuntimeStatusManager.getInstance()
														.getAreaControlSummary());
										RuntimeStatusManager.getInstance().setAreaControlSummary(summary);
									}

									parseZonesParams(resp);
									// 2.5 s later, each camera's zone name is matched to a zone
									// number from the list just parsed.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											for (int i = 0; i < chosenSiteGlobal.getCameraFromSwanModelArrayList().size(); i++) {
												locateZoneNumber(chosenSiteGlobal.getCameraFromSwanModelArrayList().get(i), i);
											}
										}
									}, 2500);
								}
							}
						}
					}

					@Override
					public void onRequestSetCompleted(BasicRequestSet pgrs) {
						if (!isFinishing()) {
							areaControlSystemFragment.onStatusDataReceived();
						}
						if (!allSessionOver && !RuntimeStatusManager.getInstance().isStopKeepAlive()) {
							mReloadZonesRunning = false;

							// start a timer that will make another reload after X sec
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									reloadZones();
								}
							}, ConstantsData.getInstance().getGetStatusRefreshTime() * 1000); // scan every X seconds
						} else {
							Intent intent = new Intent("AllSessionsAreOver");
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
							RuntimeStatusManager.getInstance().setSessionOver(true);
						}
					}
				});
			}
		}
	}

	/**
	 * Reads an int filter from the shared preferences file, with defVal when it is missing.
	 */
	private int getZoneView(String keyforInt, int defVal)
	{
		SharedPreferences sp = getSharedPreferences("ParadoxPrefsFile", Context.MODE_PRIVATE);
		int x = sp.getInt(keyforInt, defVal);
		return x;
	}
	
	private void startActionGetZones()
	{
		reloadZones();
	}




	/**
	 * Camera-type answers use "Label" and "Id", others use "ZoneLabel" and "ZoneNumber". The list
	 * is always published, and it is empty after a parse error or an empty answer.
	 */
	private ArrayList<ZoneModelFromServer> parseZonesParams(BasicRequest.Response mResponse)
	{
		ArrayList<ZoneModelFromServer> zoneModelFromServerList = new ArrayList<>();
		if (mResponse != null && !TextUtils.isEmpty(mResponse.data)) {
			try {
				JSONObject data = new JSONObject(mResponse.data);
				if (ConstantsData.getInstance().getCameraType().isCamera()) {
					JSONArray zones_arr = data.getJSONArray("Zones");
					for (int i = 0; i < zones_arr.length(); i++) {
						zoneModelFromServerList.add(new ZoneModelFromServer(zones_arr.getJSONObject(i).getString("Label"),
								zones_arr.getJSONObject(i).getInt("Id")));
					}
				} else {
					JSONArray zones_arr = data.getJSONArray("Zones");
					for (int i = 0; i < zones_arr.length(); i++) {
						zoneModelFromServerList.add(new ZoneModelFromServer(zones_arr.getJSONObject(i).getString("ZoneLabel"),
								zones_arr.getJSONObject(i).getInt("ZoneNumber")));
					}
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		RuntimeStatusManager.getInstance().setZoneModelFromServerArrayList(zoneModelFromServerList);
		return zoneModelFromServerList;
	}

	/**
	 * Trimmed labels must match exactly; the first match sets the number, and no match leaves it
	 * unchanged.
	 */
	private void locateZoneNumber(CameraFromSwanModel camera, int position){
		ArrayList<ZoneModelFromServer> zoneModelFromServerList = RuntimeStatusManager.getInstance().getZoneModelFromServerArrayList();
		if(zoneModelFromServerList!= null){
			for (int i = 0; i < zoneModelFromServerList.size(); i++) {
				if(zoneModelFromServerList.get(i).getZoneLabel().trim().equals(camera.getZoneName().trim())){
					chosenSiteGlobal.getCameraFromSwanModelArrayList().get(position).setZoneNumber(zoneModelFromServerList.get(i).getZoneNumber());
					break;
				}
			}
		}
	}

	/**
	 * In dual or camera-only mode it leaves choose mode and reattaches the horizontal shortcut
	 * adapter to both lists with horizontal layouts.
	 */
	private void displayPGMsLvOnScreen() {
		if(dualMode || siteWithCamerasOnly) {
			tabHost.setTag(null);
			findViewById(R.id.pgm_save_cancel_layout).setVisibility(View.GONE);
			if (selectedPgmListViewCams != null ) {
				if(pgmAdapterSwitchHorizontal != null) {
					pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewCams);
					pgmAdapterSwitchHorizontal.notifyDataSetChanged();
					LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
					mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
					selectedPgmListViewCams.setLayoutManager(mLayoutManager);
				}
			}
			if (selectedPgmListViewSys != null) {
				if(pgmAdapterSwitchHorizontal != null) {
					pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewSys);
					pgmAdapterSwitchHorizontal.notifyDataSetChanged();
					LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
					mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
					selectedPgmListViewSys.setLayoutManager(mLayoutManager);
				}
			}
		}
	}

	/**
	 * Called from the refresh thread, so the adapter updates are posted to the main thread; empty
	 * adapters are skipped.
	 */
	private void refreshPGMsStatus() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(pgmAdapterSwitchVertical != null && pgmAdapterSwitchVertical.getCount() > 0){
					pgmAdapterSwitchVertical.notifyDataSetChanged();
				}
				if(pgmAdapterSwitchHorizontal != null && pgmAdapterSwitchHorizontal.getItemCount() > 0){
					pgmAdapterSwitchHorizontal.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Inflates the PGM stub once. Going home drops the edit list's adapter.
	 */
	void initPgmFlipper() {
		if (pgmFlipper == null)
		{
			ViewStub vs = (ViewStub) findViewById(R.id.stub_pgm);
			View v = vs.inflate();
			pgmFlipper = (ViewFlipperCleanupOnHome) v.findViewById(R.id.pgm_flipper);
			pgmListView = (ListView) pgmFlipper.findViewById(R.id.lvPGMs);
			pgmFlipper.setOnHomeListener(new OnHomeListener() {
				@Override
				public void onHome(View arg0)
				{
	
					if (pgmListViewEdit != null) {
						pgmListViewEdit.setAdapter(null);
						pgmListViewEdit = null;
					}
				}
			});

		}
	}
	
	private void initPGM()
	{
		initPgmFlipper();
		initPgmAdapterSwitchVertical();
		refresh();
	}

	/**
	 * With a connected socket the list shows the panel PGMs and their config; otherwise it gets an
	 * empty adapter. The loading overlay stays on while there are no rows.
	 */
	void initPgmAdapterSwitchVertical() {
		if (pgmListView != null) {
			// panel PGMs are only listed while the module socket is connected
			if (module != null && module._socket != null && module._socket.socket.isConnected()) {
				pgmAdapterSwitchVertical = new PgmAdapterSwitchVertical(this, R.layout.pgm_row,
						module._panel.getPGMs(), module._panel._config.pgms, pgm_edit_listener,
						pgm_choose_listener, false);
				PgmAdapterSwitchVertical.setIpModuleOnSite(getPGMEnabledCamera(true));
			} else {
				pgmAdapterSwitchVertical = new PgmAdapterSwitchVertical(this, R.layout.pgm_row, null, null,
						pgm_edit_listener, pgm_choose_listener, false);
				PgmAdapterSwitchVertical.setIpModuleOnSite(getPGMEnabledCamera(false));
			}
			pgmListView.setAdapter(pgmAdapterSwitchVertical);
			toggleLoadingOverlay(pgmAdapterSwitchVertical.getCount() == 0, null);
		}
	}

	/**
	 * Saves the committed PGM indexes: panel Pgm.index() while the module is on site and
	 * connected, camera ids otherwise. The parsers in this class read the stored text in a
	 * bracketed form such as "[1, 5, 34]".
	 */
	private void saveIndexInDB() {
		ArrayList<Integer> pgmNumsToBeSaved = new ArrayList<>();
		if(PgmAdapterSwitchVertical.isIpModuleOnSite() && module != null && module._panel != null && module._socket.socket.isConnected() && selectedPGMs != null)
		{
			for (int i = 0; i < selectedPGMs.size(); i++) {
				Integer index = new Integer(selectedPGMs.get(i).index());
				pgmNumsToBeSaved.add(index);
			}
		} else {
			if (selectedPGMsFromCamera != null) {
				for (int i = 0; i < selectedPGMsFromCamera.size(); i++) {
					Integer index = new Integer(selectedPGMsFromCamera.get(i).getId());
					pgmNumsToBeSaved.add(index);
				}
			}
		}
		value.setStoredPgmList(pgmNumsToBeSaved);
		dataSource.updateChosenPGMs(value.getStoredPGMs(), chosenSiteGlobal.getId());

	}

	/**
	 * Parses the stored list, for example "[1, 5, 34]": splitting on commas and stripping the
	 * brackets gives 1, 5, 34. Values above 31 become module PGMs, so 34 becomes Pgm(2, true). The
	 * placeholder Pgms feed a horizontal adapter before any connection exists.
	 */
	private void displayDisabledSelectedPgms() {
		CopyOnWriteArrayList<Pgm> selectedPgmList = new CopyOnWriteArrayList<>();

		String pgmNumbers = "";
		String a[];
		if(value != null && value.getStoredPGMs() != null) {
			pgmNumbers = value.getStoredPGMs();
			a = pgmNumbers.split(",");
		}else {
			a = pgmNumbers.split(",");
		}

		try {
			// A single entry can carry both brackets, so both are stripped from it; with more
			// entries the first loses "[" and the last loses "]".
			if (a.length == 1 ) {
				if(!a[0].equals("")) {
					a[0] = a[0].replace("[", "").trim();
					a[0] = a[0].replace("]", "").trim();
				}
			}else if (a.length > 1){
				if(!a[0].equals("")){
					a[0] = a[0].replace("[", "").trim();
					a[a.length - 1] = a[a.length - 1].replace("]", "").trim();
				}
			}
			// An empty stored string splits to one empty element, which this check skips.
			if(!a[0].equals("")) {
				int[] intArray = new int[a.length];
				for (int i = 0; i < a.length; i++) {
					intArray[i] = Integer.parseInt(a[i].trim());
				}


				int length = intArray.length;
				for (int i = 0; i < length; i++) {
					if (intArray[i] > 31) {
						intArray[i] = intArray[i] - 32;
						selectedPgmList.add(new Pgm(intArray[i], true));
					} else {
						selectedPgmList.add(new Pgm(intArray[i], false));
					}
				}
			}
			if(selectedPgmList.size() > 0) {
				pgmAdapterSwitchHorizontal = new PgmAdapterSwitchHorizontal(TabMainPanel.this, R.layout.pgm_row_for_thumbnails,
						selectedPgmList, null, null, null,true);
				PgmAdapterSwitchHorizontal.setIpModuleOnSite(true);
				pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewSys);
				pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewCams);
				pgmAdapterSwitchHorizontal.notifyDataSetChanged();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the config objects of the committed panel PGMs in the same order.
	 */
	private Config_PGM[] getAmountOfConfigPGM(){
		Config_PGM[] configPgms = new Config_PGM[selectedPGMs.size()];
		for(int i = 0; i < selectedPGMs.size(); i++){
			configPgms[i] = selectedPGMs.get(i).config();
		}
		return configPgms;
	}

	/**
	 * Resets the runtime selections, then maps each stored index to a live object. Values above 31
	 * use the module list when I/Os are supported. A connected panel with no error uses the panel
	 * list. Otherwise the camera PGM at that index is used.
	 */
	private void checkIFPGMsStoredInDB() {
		try {
			RuntimeStatusManager.getInstance().setSelectedPGMs(null);
			RuntimeStatusManager.getInstance().setTempSelectedPGMs(new CopyOnWriteArrayList<>());
			RuntimeStatusManager.getInstance().setConfigSelectedPGMs(null);
			tempSelectedPGMsFromCamera = new CopyOnWriteArrayList<>();
			selectedPGMsFromCamera = new CopyOnWriteArrayList<>();
			selectedPGMs = new CopyOnWriteArrayList<>();
			selectedPGMs.clear();
			String[] a;
			if(value.getStoredPGMs() != null) {
				a = value.getStoredPGMs().split(",");
			}else {
				String pgmNumbers = "";
				a = pgmNumbers.split(",");
			}
			int b;
			if (a.length == 1 ) {
				if(!a[0].equals("")) {
					a[0] = a[0].replace("[", "").trim();
					a[0] = a[0].replace("]", "").trim();
				}
			}else if (a.length > 1){
				if(!a[0].equals("")){
					a[0] = a[0].replace("[", "").trim();
					a[a.length - 1] = a[a.length - 1].replace("]", "").trim();
				}
			}
			if(!a[0].equals("")) {
				int[] intArray = new int[a.length];
				for (int i = 0; i < a.length; i++) {
					intArray[i] = Integer.parseInt(a[i].trim());
				}
				b = a.length;
				for (int i = 0; i < b; i++) {
					int value = intArray[i];
					// value − 32 is the module list index, so a stored 33 selects module PGM 1.
					if (value > 31 && this.module != null && this.module.pgmFromIpModuleHandler != null && module.supportedIOs) {
						CopyOnWriteArrayList<Pgm> pgmFromModule = module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule();
						Pgm bufferPgm = pgmFromModule.get(value - 32);
						PgmFromCameraModel cameraModel = dataSource.getPgmDataSource().getPgmForSiteAndIndex(chosenSiteGlobal.getSiteUserId(), chosenSiteGlobal.getSiteEmailId(), bufferPgm.index());
						if (cameraModel != null && cameraModel.isAssignedToZoneForWidget()) {
							bufferPgm.setPgmZoneStatus(true);
						}
						selectedPGMs.add(bufferPgm);
					} else if(PgmAdapterSwitchVertical.isIpModuleOnSite() && module != null && module._panel != null && module._socket.socket.isConnected() && this.module._error == 0) {
						Pgm bufferPgm = module._panel._pgms.get(value);
						PgmFromCameraModel cameraModel = dataSource.getPgmDataSource().getPgmForSiteAndIndex(chosenSiteGlobal.getSiteUserId(), chosenSiteGlobal.getSiteEmailId(), bufferPgm.index());
						if (cameraModel != null && cameraModel.isAssignedToZoneForWidget()) {
							bufferPgm.setPgmZoneStatus(true);
						}
						selectedPGMs.add(bufferPgm);
					} else {
						if (!PgmAdapterSwitchVertical.isIpModuleOnSite()) {
							if(chosenSiteGlobal.getArrayOfPgmFromCameraModel() != null) {
								selectedPGMsFromCamera.add(chosenSiteGlobal.getArrayOfPgmFromCameraModel().get(value));
							}
						} else if (this.module == null){
							if(chosenSiteGlobal.getArrayOfPgmFromCameraModel() != null) {
								selectedPGMsFromCamera.add(chosenSiteGlobal.getArrayOfPgmFromCameraModel().get(value));
							}
						}
					}
				}

				// Panel objects are published when connected with no error; otherwise the camera
				// objects, if the site has any.
				if(this.module != null && this.module._panel != null && module._socket.socket.isConnected() && this.module._error == 0) {
					RuntimeStatusManager.getInstance().setSelectedPGMs(selectedPGMs);
				}else {
					if(this.module != null && this.module._panel != null && this.module._error != 0) {
						if(chosenSiteGlobal.getArrayOfPgmFromCameraModel() != null) {
							RuntimeStatusManager.getInstance().setSelectedPGMs(selectedPGMsFromCamera);
						}
					} else if (this.module == null){
						if(chosenSiteGlobal.getArrayOfPgmFromCameraModel() != null) {
							RuntimeStatusManager.getInstance().setSelectedPGMs(selectedPGMsFromCamera);
						}
					}
				}

				// The edit list is filled only when empty, so edits already made in choose mode
				// are kept.
				if (tempSelectedPGMs.size() == 0) {
					tempSelectedPGMs.addAll(selectedPGMs);
				}

				tempSelectedPGMsFromCamera.addAll(selectedPGMsFromCamera);


				RuntimeStatusManager.getInstance().setTempSelectedPGMs(tempSelectedPGMsFromCamera);
				RuntimeStatusManager.getInstance().setConfigSelectedPGMs(getAmountOfConfigPGM());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	// returns the list size when no PGM with this id is found
	private int filterSelectedPGMFromCamera(int i){
		int x;
		for(x = 0; x < tempSelectedPGMsFromCamera.size(); x++){
			if(tempSelectedPGMsFromCamera.get(x).getId() == i){
				break;
			}
		}
		return x;
	}

	/**
	 * Shows the published selection as horizontal shortcuts with their configs; the adapter is
	 * rebuilt only when the selection is not empty.
	 */
	private void displaySelectedPGMSOnThumbnails() {
		CopyOnWriteArrayList<Pgm> selectedPgmList = RuntimeStatusManager.getInstance().getSelectedPGMs();
		Config_PGM[] configSelectedPGMs = RuntimeStatusManager.getInstance().getConfigSelectedPGMs();


		if(selectedPgmList != null && selectedPgmList.size() > 0) {
			pgmAdapterSwitchHorizontal = new PgmAdapterSwitchHorizontal(TabMainPanel.this, R.layout.pgm_row_for_thumbnails,
					selectedPgmList, configSelectedPGMs, null, null, true);
			pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewSys);
			pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewCams);
			pgmAdapterSwitchHorizontal.notifyDataSetChanged();
			PgmAdapterSwitchHorizontal.setIpModuleOnSite(getPGMEnabledCamera(false));
		}
		if(pgmAdapterSwitchHorizontal != null) {
			pgmAdapterSwitchHorizontal.notifyDataSetChanged();
		}
	}

	/**
	 * Enters choose mode. It remembers the current tab, switches to the PGM tab, and calls the
	 * listener directly so the choose setup runs even if the tab was already showing. It then
	 * reloads the stored panel PGMs into the edit list.
	 */
	private void pgmAddition() {
		lastTab = tabHost.getCurrentTab();
		tabHost.setTag("TAB_PGM_CHOOSE");
		tabHost.setCurrentTab(2);
		tempSelectedPGMsFromCamera.clear();
		tempSelectedPGMsFromCamera.addAll(selectedPGMsFromCamera);
		tabChangeListener.onTabChanged("tbPGM");
		selectedPGMs.clear();
		tempSelectedPGMs.clear();
		getStoredPgms(tempSelectedPGMs);
		if(pgmListView != null && pgmAdapterSwitchVertical != null){
			pgmListView.setAdapter(pgmAdapterSwitchVertical);
		}
	}

    /**
     * Commits the edits. It returns to the remembered tab, copies the edit lists into the
     * committed ones, publishes and persists them, creates the shortcut adapter if there is none
     * yet, and clears the checkboxes and edit lists.
     */
    private void pgmSave() {

        tabHost.setTag(lastTab);
        tabHost.setCurrentTab(lastTab);
        tabChangeListener.onTabChanged(lastTab == 0 ? "tbSys" : "tbCam");
        lastTab = tabHost.getCurrentTab();
        tabHost.getTabWidget().setVisibility(View.VISIBLE);
        findViewById(R.id.pgm_save_cancel_layout).setVisibility(View.GONE);

        selectedPGMs.clear();
        selectedPGMsFromCamera.clear();

        selectedPGMs.addAll(tempSelectedPGMs);
        selectedPGMsFromCamera.addAll(tempSelectedPGMsFromCamera);
        PgmAdapterSwitchVertical.pgmPlus = false;

        // A connected panel publishes panel PGMs; otherwise the camera PGMs become both the
        // selection and the edit list.
        if (module != null && module._panel != null && module._socket.socket.isConnected()) {
            RuntimeStatusManager.getInstance().setSelectedPGMs(selectedPGMs);
        } else {
            RuntimeStatusManager.getInstance().setSelectedPGMs(selectedPGMsFromCamera);
            RuntimeStatusManager.getInstance().setTempSelectedPGMs(selectedPGMsFromCamera);
        }

        Config_PGM[] configPGMSelected = getAmountOfConfigPGM();
        RuntimeStatusManager.getInstance().setConfigSelectedPGMs(configPGMSelected);

        saveIndexInDB();

        if (pgmAdapterSwitchHorizontal == null) {
            CopyOnWriteArrayList selectedPGMs = RuntimeStatusManager.getInstance().getSelectedPGMs();
            Config_PGM[] configSelectedPGMs = RuntimeStatusManager.getInstance().getConfigSelectedPGMs();
            pgmAdapterSwitchHorizontal = new PgmAdapterSwitchHorizontal(this, R.layout.pgm_row_for_thumbnails, selectedPGMs, configSelectedPGMs, null, null,
                    true);

            pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewSys);
            pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewCams);
            pgmAdapterSwitchHorizontal.notifyDataSetChanged();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            LinearLayoutManager layoutManager1 = new LinearLayoutManager(getApplicationContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            selectedPgmListViewSys.setLayoutManager(layoutManager);
            selectedPgmListViewCams.setLayoutManager(layoutManager1);
        }

        if (pgmAdapterSwitchVertical != null) {
            pgmAdapterSwitchVertical.resetChecked();
        }
        if (pgmListView != null) {
            pgmListView.invalidateViews();
        }

        tempSelectedPGMsFromCamera.clear();
        tempSelectedPGMs.clear();

        initPGMsLV();
    }

    /**
     * Returns to the remembered tab and discards the edits without touching the committed
     * selection.
     */
    private void pgmCancel() {
        tabHost.setTag(lastTab);
        tabHost.setCurrentTab(lastTab);
        tabChangeListener.onTabChanged(lastTab == 0 ? "tbSys" : "tbCam");
        lastTab = tabHost.getCurrentTab();
        PgmAdapterSwitchVertical.pgmPlus = false;
        tabHost.getTabWidget().setVisibility(View.VISIBLE);
        findViewById(R.id.pgm_save_cancel_layout).setVisibility(View.GONE);
        tempSelectedPGMsFromCamera.clear();
        tempSelectedPGMs.clear();
        if (pgmAdapterSwitchVertical != null) {
            pgmAdapterSwitchVertical.resetChecked();
        }
        if (pgmListView != null) {
            pgmListView.invalidateViews();
        }
    }

    /**
     * Shows the empty-shortcut message when the adapter has no items, and gives both shortcut
     * lists horizontal layouts.
     */
    private void initPGMsLV() {
        if (pgmAdapterSwitchHorizontal != null)
            findViewById(R.id.systemPgmShortcutListMessage).setVisibility(pgmAdapterSwitchHorizontal.getItemCount() > 0 ? View.GONE : View.VISIBLE);

        selectedPgmListViewCams = (RecyclerView) findViewById(R.id.lvPGMs_from_thumbnails);
        selectedPgmListViewSys = (RecyclerView) findViewById(R.id.lvPGMs_from_system);
        if (selectedPgmListViewSys != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedPgmListViewSys.setLayoutManager(layoutManager);
        }
        if (selectedPgmListViewCams != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedPgmListViewCams.setLayoutManager(layoutManager);
        }

    }

    /**
     * Reads the stored list straight from the database instead of the cached value. Values above
     * 31 use the module list at value − 32 when a handler exists; others use the panel list.
     */
    private void getStoredPgms(CopyOnWriteArrayList<Pgm> SelectedPGMs) {
        try {
            SitesFromDbModel sitesFromDbModel = extractInitialDataFromDB();
            String[] temp;
            if (sitesFromDbModel.getStoredPGMs() != null) {
                temp = sitesFromDbModel.getStoredPGMs().split(",");
            } else {
                temp = "".split(",");
            }

            if (temp.length == 1 && !temp[0].equals("")) {
                temp[0] = temp[0].replace("[", "").trim();
                temp[0] = temp[0].replace("]", "").trim();
            } else {
                if (temp.length > 1 && !temp[0].equals("")) {
                    temp[0] = temp[0].replace("[", "").trim();
                    temp[temp.length - 1] = temp[temp.length - 1].replace("]", "").trim();
                }
            }
            if (!temp[0].equals("")) {
                for (int i = 0; i < temp.length; i++) {
                    if (Integer.parseInt(temp[i].trim()) > 31 && module.pgmFromIpModuleHandler != null)
                        SelectedPGMs.add(module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(Integer.parseInt(temp[i].trim()) - 32));
                    else SelectedPGMs.add(module._panel._pgms.get(Integer.parseInt(temp[i].trim())));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a choose-list row to a PGM. Rows 0 and 1 are module PGMs at the same index; rows from 2
     * up are panel PGMs at row − 2, so row 5 is panel PGM 3.
     */
    private void savePgmWithI_Os(CopyOnWriteArrayList SelectedPGMs, boolean save, int pgm) {
        if (pgm > 1) {
            if (save) {
                SelectedPGMs.add(module._panel.getPGMs().get(pgm - 2));
            } else {
                SelectedPGMs.remove(module._panel.getPGMs().get(pgm - 2));
            }
        } else {
            if (save) {
                SelectedPGMs.add(module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgm));
            } else {
                SelectedPGMs.remove(module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgm));
            }
        }

    }

    // applies the zone configuration saved in the preferences to the module and panel PGMs
    private void assignedZonesToPGMS() {
        try {
            SharedPreferences conf = getSharedPreferences("APP_PGM_ZONE_CONFIGURATION", Context.MODE_PRIVATE);
            // Reads the JSON object stored under "PGM_To_Site", or an empty object. Entry keys
            // join user id, position and a field name; for user "u1" at position 33 the index key
            // is "u133 Pgm_Index_33".
            JSONObject jsonObject = new JSONObject(conf.getString("PGM_To_Site", new JSONObject().toString()));
            String userId = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId();
            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                // The assignment pass runs once for each top-level key that differs from the
                // current site user id.
                if (!key.equals(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId())) {
                    if (module.pgmFromIpModuleHandler != null)
                        for (int i = 0; i < module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().size(); i++) {
                            int position = i + 32; // for all modules pgms
                            // positions are not real positions 0,1,2 as they
                            // are assigned index from the panel
                            if (jsonObject.has(userId + position + " Pgm_Index_" + position)) {
                                Zone zone = module._panel._zones.get((Integer) jsonObject.get(userId + position + " Zone_Index"));
                                boolean PGM_DELAY_ENABLED = (Boolean) jsonObject.get(userId + position + " Zone_Delay_Enabled");
                                module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(i).setZoneTimer(PGM_DELAY_ENABLED ? ((Integer) jsonObject.get(userId + position + " Zone_Delay_Time")).intValue() : 0);
                                module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(i).setZoneReverseStatus((Boolean) jsonObject.get(userId + position + " Reversed_Zone"));
                                module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(i).setPgmZoneStatus((Boolean) jsonObject.get(userId + position + " Pgm_Status_Zone"));
                                module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(i).setAssignedZone(zone);
                            } else {
                                module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(i).setAssignedZone(null);
                            }
                        }
                    for (int i = 0; i < module._panel._pgms.size(); i++) {
                        if (jsonObject.has(userId + i + " Pgm_Index_" + i)) {
                            Zone zone = module._panel._zones.get((Integer) jsonObject.get(userId + i + " Zone_Index"));
                            boolean PGM_DELAY_ENABLED = (Boolean) jsonObject.get(userId + i + " Zone_Delay_Enabled");
                            module._panel._pgms.get(i).setZoneTimer(PGM_DELAY_ENABLED ? ((Integer) jsonObject.get(userId + i + " Zone_Delay_Time")).intValue() : 0);
                            module._panel._pgms.get(i).setZoneReverseStatus((Boolean) jsonObject.get(userId + i + " Reversed_Zone"));
                            module._panel._pgms.get(i).setPgmZoneStatus((Boolean) jsonObject.get(userId + i + " Pgm_Status_Zone"));
                            module._panel._pgms.get(i).setAssignedZone(zone);
                        } else {
                            module._panel._pgms.get(i).setAssignedZone(null);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides both shortcut lists, and updates the empty message for the system list.
     */
    private void disappearAppearPGMlv(boolean appear) {
        if (selectedPgmListViewSys != null) {
            selectedPgmListViewSys.setVisibility(appear ? View.VISIBLE : View.GONE);
            if (pgmAdapterSwitchHorizontal != null)
                findViewById(R.id.systemPgmShortcutListMessage).setVisibility(pgmAdapterSwitchHorizontal.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
        if (selectedPgmListViewCams != null) {
            selectedPgmListViewCams.setVisibility(appear ? View.VISIBLE : View.GONE);

        }

    }

    /**
     * The camera area can be resized between convertDpToPixel(120) and twice that value. Fewer
     * than 3 cameras fixes it at the minimum with dragging off. Otherwise a saved height outside
     * the range resets to the maximum.
     */
    private void initiateSplitter() {
        layoutSave = getSharedPreferences("savedLayout", MODE_PRIVATE);

        int min = (int) convertDpToPixel(120, this);
        int max = (int) convertDpToPixel(120, this) * 2;

        splitterViewListenerForCameras = new SplitterViewListener(splitter, min, max, "savedLayout", R.id.titles_fragment);
        // not enough cameras, no need to show splitter
        if (chosenSiteGlobal != null && chosenSiteGlobal.getCameraFromSwanModelArrayList() != null && chosenSiteGlobal.getCameraFromSwanModelArrayList().size() < 3) {
            splitterViewListenerForCameras.setEnabled(false);
            splitterViewListenerForCameras.setMaxHeightForRef(min);
            splitterViewListenerForCameras.setHeight(min);
        } else {// need to show the splitter
            // saved layout is larger than max, so reset it to max
            if (layoutSave.getInt("savedLayout", 0) > max) {
                splitterViewListenerForCameras.setHeight(max);
            } else {// saved layout is smaller than min, also reset it to max
                if (layoutSave.getInt("savedLayout", 0) < min) {
                    splitterViewListenerForCameras.setHeight(max);
                }
            }
        }
        splitter.setOnTouchListener(splitterViewListenerForCameras);

        // setup system splitter view to move up and down
        setupSystemSplitter();
    }

    /**
     * Until the area fragment has been measured, both limits are convertDpToPixel(240). After
     * that, the minimum is the sum of the three fragment parts and the maximum is the content
     * height plus that minimum minus the footer.
     */
    public void setupSystemSplitter() {
        View containerFooterList = findViewById(R.id.systemPgmShortcutListContainer);

        int minHeightForRef = (int) convertDpToPixel(240, this);
        int maxHeightForRef;

        if (areaControlSystemFragment != null && areaControlSystemFragment.areInfoFixedContainer != null && areaControlSystemFragment.areInfoFixedContainer.getHeight() > 0) {
            minHeightForRef = areaControlSystemFragment.allAreasActionContainer.getHeight() + areaControlSystemFragment.areaArmingActionsContainer.getHeight() + areaControlSystemFragment.areaControlLv.getHeight();
            maxHeightForRef = splitterContentsSystem.getHeight() + minHeightForRef - containerFooterList.getHeight();
        } else {
            maxHeightForRef = minHeightForRef;
        }

        splitterViewListenerForSecurity = new SplitterViewListener(system_splitter, minHeightForRef, maxHeightForRef, "savedLayoutSecurely", R.id.stub_area_control);

        system_splitter.setOnTouchListener(splitterViewListenerForSecurity);
        // The arrow snaps the area to its maximum when checked and its minimum when unchecked, and
        // keeps the image toggle in step.
        toggleAreaZonesArrow.setOnCheckedChangeListener((v, isChecked) -> runOnUiThread(() -> {
            if (isChecked == true) {
                toggleAreaZonesArrowImage.setChecked(isChecked);
                splitterViewListenerForSecurity.setHeight(splitterViewListenerForSecurity.maxHeightForRef);
            } else {
                toggleAreaZonesArrowImage.setChecked(isChecked);
                splitterViewListenerForSecurity.setHeight(splitterViewListenerForSecurity.minHeightForRef);
            }
        }));

        Timber.e("SYSTEM SPLITTER REF min = " + splitterViewListenerForSecurity.getMinHeightForRef() + " max = " + splitterViewListenerForSecurity.getMaxHeightForRef());
    }

    public SplitterViewListener getSplitterViewListenerForSecurity() {
        return splitterViewListenerForSecurity;
    }

    /**
     * For each different external camera connected, get a session and send the login requests
     * to get session keys for each camera
     */
    void startCameraLoginProcess() {

        if (!isFinishing()) {
            // A non-null session means a batch is already running, so a second call does nothing.
            if (mCameraLoginSession == null) {
                String userCodeForLoginCall = RuntimeStatusManager.getInstance().getUserCodeForLoginCall();

                //1. Check if user code is available
                if (TextUtils.isEmpty(userCodeForLoginCall)) {
                    /// couldn't get login credentials, abort and set error status (3)
                    mCameraLoginResultCode = R.string.InvalidusercodeCOLON;
                    mCameraLoginResultMessage = TranslationManager.getString(R.string.InvalidusercodeCOLON);
                    mCameraLoginStatus = 3;
                } else {

                    //1. Initialize Camera Login process.
                    mCameraLoginSession = String.valueOf(Calendar.getInstance().getTimeInMillis());
                    mCameraLoginResultCode = 0;
                    mCameraLoginResultMessage = null;
                    mCameraLoginFailCounter = 0;
                    mCameraLoginRequestCounter = (chosenSiteGlobal.getCameraFromSwanModelArrayList() != null) ? chosenSiteGlobal.getCameraFromSwanModelArrayList().size() : 0;
                    // status 1: login in process
                    mCameraLoginStatus = 1;

                    //2. If no cameras found, finish right away
                    if (mCameraLoginRequestCounter > 0) {

                        //3. Loop through all cameras and request sessionKey
                        for (int i = 0, length = chosenSiteGlobal.getCameraFromSwanModelArrayList().size(); i < length; i++) {

                            //Reset login status for current camera
                            chosenSiteGlobal.getCameraFromSwanModelArrayList().get(i).setLoginStatus(0);

                            //Request camera login session token (sessionKey)
                            CameraLoginProcess cameraLoginProcess = new CameraLoginProcess(chosenSiteGlobal, i, userCodeForLoginCall, false);
                            cameraLoginProcess.setTag(mCameraLoginSession);
                            cameraLoginProcess.run(TabMainPanel.this, new BasicIterativeRequestSet.OnCompletionListener() {
                                /**
                                 * Called whenever a request within the current request set
                                 * is completed and a result is received from the server (result could be error/success).
                                 *
                                 * @param requestSet Request set this request belongs to.
                                 * @param key        A key identifying this request in the current request set.
                                 * @param response   Server response to this request.
                                 */
                                @Override
                                public void onRequestCompleted(BasicIterativeRequestSet requestSet, int key, BasicRequest.Response response) {
                                }

                                /**
                                 * Called whenever all requests in the request set are completed.
                                 *
                                 * @param requestSet Request set that finished all its requests.
                                 */
                                @Override
                                public void onRequestSetCompleted(BasicRequestSet requestSet) {
                                    if (!isFinishing()) {

                                        //Check if this is the expected login process
                                        if ((requestSet instanceof CameraLoginProcess) && (((CameraLoginProcess) requestSet).getTag() == mCameraLoginSession)) {

                                            //Update login requests counter
                                            --mCameraLoginRequestCounter;

                                            //Login successful ?
                                            if (((CameraLoginProcess) requestSet).isLoginSuccessful()) {

                                                //Response list is valid ?
                                                if ((requestSet.getResponseList() != null) && (requestSet.getResponseList().size() > 1)) {
                                                    // The second response of the process is the login
                                                    // answer that parseCameraData reads.
                                                    parseCameraData(requestSet.getResponseList().get(1).data, ((CameraLoginProcess) requestSet).getCameraPosition());
                                                }

                                                // Set status to "success" (2) only if it is not set yet, since this method runs for every camera
                                                // and a later failing camera must not overwrite it.
                                                if (mCameraLoginStatus != 2) {
                                                    mCameraLoginStatus = 2;
                                                }

                                                //Login not successful
                                            } else {

                                                //Parse response to identify the error
                                                for (int i = 0, length = requestSet.getRequestList().size(); i < length; i++) {
                                                    int requestKey = requestSet.getRequestList().keyAt(i);
                                                    if (requestSet.getRequestList().get(requestKey) instanceof CameraRequestLogin) {
                                                        boolean encryptionSessionsOfCamIsValid = checkIfSessionKeyAndSessionIdAreValid(((CameraLoginProcess) requestSet).getCamera());
                                                        int resultCode = UtilsKt.getInt(requestSet.getResponseList().get(requestKey).getHeader("Result-Code"), -1);
                                                        // Counts a failure only when the camera's session
                                                        // was valid and the login Result-Code is one of
                                                        // those listed.
                                                        if ((encryptionSessionsOfCamIsValid) && (Arrays.asList(17, 18, 16).contains(resultCode))) {
                                                            ++mCameraLoginFailCounter;
                                                        }
                                                    }
                                                }
                                            }

                                            //If all camera login requests fail, prepare an error message to show to the user
                                            if (mCameraLoginRequestCounter == 0) {

                                                Timber.e("LOGIN REQUEST ALL ");
                                                //Reset Camera Login ID
                                                mCameraLoginSession = null;

                                                //Check if at least one camera succeeded
                                                if (mCameraLoginStatus != 2) { //Not Successful

                                                    //Set Status to "Error"
                                                    mCameraLoginStatus = 3;

                                                    //Set default result code and result message
                                                    mCameraLoginResultCode = R.string.there_was_a_general_error_with_the_request;
                                                    mCameraLoginResultMessage = TranslationManager.getString(R.string.there_was_a_general_error_with_the_request);

                                                    // If there is more than one response, use the result code of the response at index 1
                                                    if (requestSet.getResponseList().size() > 1) {

                                                        BasicRequest.Response response = requestSet.getResponseList().get(1);
                                                        mCameraLoginResultCode = (response != null) ? UtilsKt.getInt(response.getHeader("Result-Code"), 0) : 0;

                                                        //get result message corresponding to result code
                                                        mCameraLoginResultMessage = ResultCodes.returnDisplayResult(mCameraLoginResultCode, TabMainPanel.this);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Once status leaves 1, every further completion calls
                                    // onCameraLoginFinished again. A failed batch retries after 2
                                    // s unless cameraLoginRetryAllowed rejects its code.
                                    if (!isFinishing() && mCameraLoginStatus != 1) { //All requests completed
                                        onCameraLoginFinished();

                                        // check if we need to retry login
                                        if ((mCameraLoginStatus == 3) && (cameraLoginRetryAllowed(mCameraLoginResultCode))) {
                                            new Handler().postDelayed(
                                                    new Runnable() {
                                                        public void run() {
                                                            startCameraLoginProcess();
                                                        }
                                                    },
                                                    2000L);
                                        }
                                    }
                                }
                            });
                        }
                    } else {  //No cameras, therefore no connections/requests
                        //No error code, no error message, login status reset to 0
                        mCameraLoginResultCode = 0;
                        mCameraLoginResultMessage = null;
                        mCameraLoginStatus = 0;
                        onCameraLoginFinished();
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread. Success starts keep-alive and push events, and restores the last
     * tab when the module is not logged in. It then starts system data, sync, the polling loops
     * and the combined result; camera-only sites also log in to push.
     */
    void onCameraLoginFinished() {
        runOnUiThread(() -> {
            Timber.e("CAMERA LOGIN RESULT = " + mCameraLoginStatus + " * " + mCameraLoginResultCode + " * " + mCameraLoginResultMessage);
            initiateVarAndScheduler();

            if (mCameraLoginStatus == 2) {
                startCameraKeepAlive();
                ((PushEventsControl) getFragmentManager().findFragmentById(R.id.push_fragment)).launchNotficationEvents();
                if (mModuleLoginStatus != 2) {
                    int lastSelectedTab = GeneralSettingsManager.getLastSelectedTab(TabMainPanel.this, chosenSiteGlobal);
                    tabHost.setCurrentTab(lastSelectedTab);
                }
            }

            getSystemData();
            syncCameras();

            reloadAreas();
            reloadZones();
            validateSmartPushSettings();
            onLoginResult();
            if (siteWithCamerasOnly) {
                sendPushLogin();
            }
        });
    }

    /**
     * Turns module._error into a module status on the main thread: 0 or 2306 give 2, other values
     * give 3, and no module gives 3 with code -1. It also rebuilds the PGM list when that tab is
     * open.
     */
    void onModuleLoginFinish() {
        runOnUiThread(() -> {
            Timber.e("MODULE LOGIN * RESULT * " + Calendar.getInstance().getTimeInMillis());
            if (module != null) {
                mModuleLoginStatus = module._error == 0 || module._error == 2306 ? 2 : 3;
                mModuleLoginResultCode = module._error;
            } else {
                mModuleLoginStatus = 3;
                mModuleLoginResultCode = -1;
            }

            if (mModuleLoginStatus == 2 && tabHost != null && tabHost.getCurrentTab() == 2) {
                initPgmAdapterSwitchVertical();
            }
            onLoginResult();
            sendPushLogin();
        });
    }

    /**
     * Repeats the camera keep-alive every getKeepAliveRefreshTime seconds on the main looper while
     * the activity lives.
     */
    void startCameraKeepAlive() {
        if (!isFinishing() && !mKeepAliveRunning) {
            mKeepAliveRunning = true;
            CameraSessionKeepAliveProcess process = new CameraSessionKeepAliveProcess(chosenSiteGlobal);
            process.run(TabMainPanel.this, new BasicRequestSet.OnCompletionListener() {
                @Override
                public void onRequestSetCompleted(BasicRequestSet requestSet) {
                    if (!isFinishing()) {
                        mKeepAliveRunning = false;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startCameraKeepAlive();
                            }
                        }, ConstantsData.getInstance().getKeepAliveRefreshTime() * 1000L);
                    }
                }

                @Override
                public void onRequestCompleted(BasicRequestSet requestSet, int requestIndex, BasicRequest.Response result) {

                }
            });
        }

    }

    /**
     * Only a master user on a site with more than one camera runs the config sync; everyone else
     * marks sync finished at once.
     */
    void syncCameras() {

        if (chosenSiteGlobal.getCameraFromSwanModelArrayList() != null && chosenSiteGlobal.getCameraFromSwanModelArrayList().size() > 1) {
            if (isMasterUserInCamera()) {
                new CameraConfigSyncProcess(chosenSiteGlobal).run(TabMainPanel.this, new CameraConfigSyncProcess.OnCompletionListener() {
                    @Override
                    public void onProcessCompleted(final CameraConfigSyncProcess process) {
                        cameraSyncFinish();
                    }

                    @Override
                    public void onCameraSyncCompleted(CameraConfigSyncProcess process, CameraFromSwanModel camera, int index, BasicRequest.Response response, boolean isPasswordEnterance) {

                    }
                });
            } else {
                cameraSyncFinish();
            }
        } else {
            cameraSyncFinish();
        }

    }

    void cameraSyncFinish() {
        if (!isFinishing()) {
            RuntimeStatusManager.getInstance().setSyncIsFinnished(true);
            enableSyncSettingsMenu();
        }
    }

    /**
     * synchronized because both logins report here. If neither succeeded and one is still pending,
     * it waits. If both failed, it handles the error. If either succeeded, it unlocks the UI.
     */
    synchronized void onLoginResult() {
        if (!isFinishing()) {
            Timber.e("LOGIN * RESULT * " + Calendar.getInstance().getTimeInMillis());
            Timber.e("CAMERA LOGIN STATUS " + mCameraLoginStatus + " * " + mCameraLoginResultMessage);
            Timber.e("MODULE LOGIN STATUS " + mModuleLoginStatus + " * " + TranslationManager.getString(mModuleLoginResultCode));
            if (mModuleLoginStatus != 2 && mCameraLoginStatus != 2) {
                if (mCameraLoginStatus == 1 || mModuleLoginStatus == 1) {
                    return;
                }
                boolean isFingerPrintLogin = ApplicationController.getInstance().getBiometricLoginEnabled();
                getLoginCDT().cancel();
                String message = TranslationManager.getString(mModuleLoginResultCode);
                // Module codes for a bad or blocked user count as an invalid code. Biometric
                // logins show a fingerprint message instead, except when the user is blocked.
                boolean invalidUserCode = Arrays.asList(
                        R.string.InvalidusercodeCOLON,
                        R.string.error_this_user_has_been_blocked_due_to_too_many_incorrect_login_attempts,
                        R.string.wrong_user_name_or_password).contains(mModuleLoginResultCode);
                if (invalidUserCode) {
                    if (isFingerPrintLogin && mModuleLoginResultCode != R.string.error_this_user_has_been_blocked_due_to_too_many_incorrect_login_attempts) {
                        message = TranslationManager.getString(R.string.fingerprint_code_probably_changed);
                    }
                }
                // A camera that rejected a valid-session login also makes the code invalid.
                if (mCameraLoginFailCounter > 0) {
                    invalidUserCode = true;
                }
                // An invalid code is cleared everywhere and push is unregistered, so the next
                // attempt starts clean.
                if (invalidUserCode) {
                    clearUserCode();
                    pushUnregister();
                }
                if (TextUtils.isEmpty(message)) {
                    message = mCameraLoginResultMessage;
                }
                if (invalidUserCode) {
                    GeneralSettingsManager.setSiteSuccessfulLoggedIn(TabMainPanel.this, chosenSiteGlobal, false);
                }
                if (invalidUserCode) {
                    GeneralSettingsManager.setSiteSuccessfulLoggedIn(TabMainPanel.this, chosenSiteGlobal, false);
                }
                if ((!mIsOfflineMode && !TextUtils.isEmpty(message)) || invalidUserCode) {
                    // The blocking dialog appears only for those module codes; a camera-only
                    // failure produces no dialog here.
                    if (Arrays.asList(
                            R.string.InvalidusercodeCOLON,
                            R.string.error_this_user_has_been_blocked_due_to_too_many_incorrect_login_attempts,
                            R.string.wrong_user_name_or_password).contains(mModuleLoginResultCode)) {

                        String fMessage = message;
                        boolean fInvalid = invalidUserCode;
                        new Handler(Looper.getMainLooper()).post(() -> showResultDialog(fMessage, null, fInvalid));
                    }
                }
            } else {
                // The success path leaves offline mode, stops the timeout, unlocks the tabs and
                // reloads the PGM, area and user views. It then saves the code and marks the site
                // as logged in.
                mIsOfflineMode = false;
                getLoginCDT().cancel();
                if (mResultDialog != null && mResultDialog.isShowing()) {
                    mResultDialog.dismiss();
                }
                setTabHostEnabled(true);
                dimConfigPortraitForSiteWithoutCameras(false);

                if (dualMode && mCameraLoginStatus != 1) {
                    checkIFPGMsStoredInDB();
                    initPGMsLV();
                }
                updateAreas();
                refreshPGMsStatus();

                saveLastLoggedInUserType();
                releaseBadges();
                initPgmAdapterSwitchVertical();

                GeneralSettingsManager.setSiteSuccessfulLoggedIn(TabMainPanel.this, chosenSiteGlobal, true);
                dataSource.updateUserCode(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getUserCode(),
                        RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getId());
                hideOfflineMode();
                updatePanicFabView();
                checkLoginFromPushPanicNotification();
                invalidateOptionsMenu();
            }

        }
    }

    /**
     * Logged in means either login reached status 2.
     */
    public boolean isLoggedIn() {
        return mModuleLoginStatus == 2 || mCameraLoginStatus == 2;
    }

    /**
     * Runs once. Only the first push id in the launch intent is checked for a panic dialog.
     */
    void checkLoginFromPushPanicNotification() {
        if (!mLoginFromPushPanicNotificationChecked
                && getIntent() != null
                && getIntent().hasExtra("pushNotificationToPlay")) {

            mLoginFromPushPanicNotificationChecked = true;
            long pushNotificationTo[] = getIntent().getLongArrayExtra("pushNotificationToPlay");
            if (pushNotificationTo != null && pushNotificationTo.length > 0) {
                PushModel pushModel = new PushRepository(this).getPushById(pushNotificationTo[0]);
                if (pushModel != null && pushModel.shouldDisplayPanicNotificationDialog()) {
                    TransparentActivity.showPanicNotificationDialog(this, pushModel);
                }
            }
        }
    }

    /**
     * Keeps one dialog on screen and replaces it only when the invalid-login tag differs. Every
     * button finishes the activity.
     */
    void showResultDialog(final String message, String description, boolean invalidLogin) {
        if (!isFinishing()) {
            new PushRepository(this).getPushCountForSite(chosenSiteGlobal.getSiteUserId());
            if (mResultDialog == null || !mResultDialog.isShowing() ||
                    invalidLogin != (boolean) mResultDialog.getTag()) {
                mResultDialog = new SimpleDialog(this)
                        .setDialogTitle(invalidLogin ? message : TranslationManager.getString(R.string.connection_to_swan_failed))
                        .setDialogMessage(description)
                        .setDialogCancelable(false)
                        .setTag(invalidLogin)
                        .setOnActionListener(new SimpleDialog.OnActionListener() {
                            @Override
                            public void onShow(SimpleDialog dialog) {
                                dialog.getTitleView().setTextColor(Color.BLACK);
                                dialog.getPositiveButton().setText(TranslationManager.getString(false ? R.string.view_events : R.string.OK));
                                dialog.getNeutralButton().setText(TranslationManager.getString(R.string.cancel));
                                dialog.getNegativeButton().setVisibility(View.GONE);
                                dialog.getNeutralButton().setVisibility(false ? View.VISIBLE : View.GONE);
                            }

                            @Override
                            public void onViewClick(SimpleDialog dialog, View v) {
                                if (v == dialog.getPositiveButton() && false) {
                                    TabMainPanel.this.finish();
                                } else {
                                    TabMainPanel.this.finish();
                                }
                            }
                        });
                mResultDialog.show();
            }
        }

    }

    /**
     * Created once. The timeout is 15 s, or 25 s for a site with a PCS but no IP module and no
     * cameras. When it finishes outside offline mode, it shows a timeout dialog.
     */
    CountDownTimer getLoginCDT() {
        if (mLoginCDT == null) {
            int time = 15;
            if ((chosenSiteGlobal != null
                    && (chosenSiteGlobal.getCameraFromSwanModelArrayList() == null || chosenSiteGlobal.getCameraFromSwanModelArrayList().size() == 0))
                    && chosenSiteGlobal.getIpModule() == null && chosenSiteGlobal.getPcs() != null) {
                time = 25;
            }

            mLoginCDT = new CountDownTimer(time * 1000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (!isFinishing() && !mIsOfflineMode) {
                        showResultDialog(TranslationManager.getString(R.string.Connectiontimeout), null, false);
                    }
                }

            };
        }
        return mLoginCDT;
    }

    /**
     * Locks the tabs, then starts the camera and module logins, which run at the same time.
     */
    void startLogin() {
        Timber.e("LOGIN * STARTING FLOW * " + Calendar.getInstance().getTimeInMillis());
        setTabHostEnabled(false);
        dimConfigPortraitForSiteWithoutCameras(true);
        startCameraLoginProcess();
        startConnectToModule();
    }

    /**
     * Applies site rules on top of enabled. Static IP sites keep tabs 1 and 3 off; camera-only
     * sites keep tabs 2 and 3 off.
     */
    void setTabHostEnabled(boolean enabled) {
        if (tabHost != null) {
            boolean staticIpOnly = chosenSiteGlobal != null && chosenSiteGlobal.isStaticIpOnlySite();
            tabHost.setEnabled(enabled);
            setTabEnabled(0, enabled);
            setTabEnabled(1, staticIpOnly ? false : enabled);
            setTabEnabled(2, siteWithCamerasOnly ? false : enabled);
            setTabEnabled(3, staticIpOnly || siteWithCamerasOnly ? false : enabled);
        }
    }

    /**
     * Disables the tab view with its icon and text, and greys the text.
     */
    void setTabEnabled(int index, boolean enabled) {
        if (tabHost != null) {
            ViewGroup tab = (ViewGroup) tabHost.getTab(index);
            ImageView tabIcon = (ImageView) tab.findViewById(R.id.tab_icon);
            TextView tabText = (TextView) tab.findViewById(R.id.tab_text);
            tab.setEnabled(enabled);
            tabIcon.setEnabled(enabled);
            tabText.setEnabled(enabled);
            tabText.setTextColor(enabled ? Color.WHITE : Color.GRAY);

        }
    }

    /**
     * Only sites with an IP module or a PCS connect. An already connected active socket is reused;
     * otherwise cleanup runs, the receiver is registered once more and the connect service starts.
     */
    void startConnectToModule() {
        if (chosenSiteGlobal != null
                && (chosenSiteGlobal.getIpModule() != null
                || chosenSiteGlobal.getPcs() != null)) {
            connectToModuleDone = false;
            mModuleLoginStatus = 1;
            if (ConnectOrDisconnectToIp150OrPcs.activeSocket != null && ConnectOrDisconnectToIp150OrPcs.activeSocket.isConnected()) {
                HookupPanel();
            } else {
                CleanUpProcess.startDefault(new CleanUpProcess.OnCompletionListener() {

                    @Override
                    public void onItemCompleted(CleanUpProcess process, Object item) {
                        Timber.e("CLEAN UP NEW ITEM");
                    }

                    @Override
                    public void onProcessCompleted(CleanUpProcess process) {
                        // Unregistering first prevents a second registration of the same receiver.
                        LocalBroadcastManager.getInstance(TabMainPanel.this).unregisterReceiver(connectToModule);
                        LocalBroadcastManager.getInstance(TabMainPanel.this).registerReceiver(connectToModule,
                                new IntentFilter("ConnectionProcessFinished"));
                        ConnectOrDisconnectToIp150OrPcs.startActionConnect(TabMainPanel.this, chosenSiteGlobal, true);
                    }
                });
            }
        }
    }

    /**
     * Shows the offline container with the event list fragment, added once by tag, and a toolbar
     * that returns to the site list.
     */
    void showOfflineMode() {
        mIsOfflineMode = true;
        dimConfigPortraitForSiteWithoutCameras(false);
        findViewById(R.id.offlineModeContainer).setVisibility(View.VISIBLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.offlineModeToolbar);
        TextView title = (TextView) findViewById(R.id.offlineModeToolbarTitle);
        title.setText(chosenSiteGlobal.getSiteLabel());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToSiteList();
            }
        });

        String tag = EventListFragment.class.toString();
        Fragment eventListFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (eventListFragment == null) {
            eventListFragment = new EventListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.offlineModeFrame, eventListFragment, tag).commit();
        }
    }

    /**
     * Hides the offline view and removes the event list; errors are ignored.
     */
    void hideOfflineMode() {
        try {
            findViewById(R.id.offlineModeContainer).setVisibility(View.GONE);
            mIsOfflineMode = false;
            String tag = EventListFragment.class.toString();
            Fragment eventListFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (eventListFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(eventListFragment).commit();
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Returns false for the listed codes and true for any other value, including -1 and string
     * resource ids.
     */
    public static boolean cameraLoginRetryAllowed(int errorCode) {
        return !Arrays.asList(-2147483631, -2147483644, 15, 17, -2147483640, 18, -2147483639, -2147483632, 16).contains(errorCode);
    }

    /**
     * Returns true whatever the argument.
     */
    public static boolean getPGMEnabledCamera(boolean success) {
        return true;
    }

    private boolean shouldRefreshByRefreshConfiguration() {
        return true;
    }

    /**
     * Drag handle that resizes a RelativeLayout by setting its height, and saves the height under
     * its key when the finger lifts.
     */
    public final class SplitterViewListener implements View.OnTouchListener {
        boolean downKey;
        boolean upKey;
        int scrollDirection = 0;
        float downYValue;
        float downXValue;
        RelativeLayout titles_fragment;
        int orgY;
        int orgYForStop;
        int maxHeightForRef;
        int minHeightForRef;
        boolean enabled = true;
        RelativeLayout.LayoutParams lp;
        int offsetY;
        int orgHeight;
        int savedHeight;
        String stringNameToSave;
        ImageView splitter;

        /**
         * Without a saved height, the area gets half plus a fifth of the screen height; 2000 px
         * gives 1000 + 400 = 1400.
         */
        public SplitterViewListener(ImageView splitter, int minHeightForRef, int maxHeightForRef, String stringNameToSave, int fragment) {
            titles_fragment = (RelativeLayout) findViewById(fragment);
            savedHeight = layoutSave.getInt(stringNameToSave, -1);
            this.stringNameToSave = stringNameToSave;
            this.splitter = splitter;
            this.maxHeightForRef = maxHeightForRef;
            this.minHeightForRef = minHeightForRef;

            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    savedHeight);
            if (savedHeight != -1) {
                titles_fragment.setLayoutParams(lp);
            } else {
                int screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
                lp.height = screenHeight / 2 + screenHeight / 5;
                titles_fragment.setLayoutParams(lp);
            }

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (enabled) {
                switch (event.getAction()) {
                    // Records the starting raw Y and the measured height that each move offsets.
                    case MotionEvent.ACTION_DOWN:
                        downXValue = event.getX();
                        downYValue = event.getY();

                        orgY = (int) event.getRawY();
                        orgHeight = titles_fragment.getMeasuredHeight();

                        break;
                    case MotionEvent.ACTION_UP:

                        // scrollDirection 0 means no move crossed the 10 px threshold; the height
                        // is set from the last offset, then saved.
                        if (scrollDirection == 0) {
                            lp.height = orgHeight + offsetY;
                        }
                        SharedPreferences.Editor editor = layoutSave.edit();
                        editor.putInt(stringNameToSave, lp.height);
                        editor.apply();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currentY = event.getY();
                        // More than 10 px of movement sets the direction: 2 for down, 1 for up.
                        if (currentY - downYValue > 10) {
                            scrollDirection = 2;
                        }
                        if (downYValue - currentY > 10) {
                            scrollDirection = 1;
                        }
                        orgYForStop = (int) event.getRawY();
                        offsetY = (int) event.getRawY() - orgY;

                        if (scrollDirection != 3 || !downKey || !upKey) {
                            lp.height = orgHeight + offsetY;

                            // Heights are clamped just outside the limits. With limits 480 and
                            // 960, a drag to 1000 gives 961. Reaching the minimum clears the arrow
                            // toggle, and heights below max − 1 check it.
                            if (lp.height >= maxHeightForRef) {
                                lp.height = maxHeightForRef + 1;
                            } else if (lp.height <= minHeightForRef) {
                                lp.height = minHeightForRef - 1;
                            }

                            if (lp.height == minHeightForRef - 1) {
                                toggleAreaZonesArrowImage.setChecked(false);
                            } else if (lp.height < maxHeightForRef - 1) {
                                toggleAreaZonesArrowImage.setChecked(true);
                            }

                        }
                        // All three branches apply the new height; the first two also record which
                        // direction was used.
                        if ((back_dim_layout.getHeight() > (edgetop != null ? edgetop.getHeight() : maxHeightForRef)) && scrollDirection == 2) {
                            titles_fragment.setLayoutParams(lp);
                            downKey = true;
                        } else if ((back_dim_layout.getHeight() < (edgetop != null ? edgetop.getHeight() : maxHeightForRef) * 3.6) && scrollDirection == 1) {
                            titles_fragment.setLayoutParams(lp);
                            upKey = true;
                        } else
                            try {
                                titles_fragment.setLayoutParams(lp);

                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        break;
                    default:
                        break;
                }
            }

            // Consumes every touch, even while disabled.
            return true;
        }

        /**
         * -1 keeps the new params but does not apply them.
         */
        public void setHeight(int height) {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    height);
            if (height != -1) {
                titles_fragment.setLayoutParams(lp);
            }
        }

        public int getMinHeightForRef() {
            return minHeightForRef;
        }

        public void setMinHeightForRef(int minHeightForRef) {
            this.minHeightForRef = minHeightForRef;
        }

        public int getMaxHeightForRef() {
            return maxHeightForRef;
        }

        public void setMaxHeightForRef(int maxHeightForRef) {
            this.maxHeightForRef = maxHeightForRef;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            splitter.setEnabled(enabled);
        }
    }


    /* Connect to the security system */
    public class ConnectTask extends AsyncTask<SitesFromDbModel, Integer, Integer> {


        /**
         * successful is set when connect succeeds with error 0, or by handleSuccessReconnection
         * before it calls onPostExecute directly.
         */
        private boolean cancelled = false;
        private boolean successful = false;

        protected void onPreExecute() {
            super.onPreExecute();
            Timber.e("LOGIN * CONNECT TASK START * " + Calendar.getInstance().getTimeInMillis());
            if (module != null) {
                Log.d("it's onPreExecute", "executed");
                Timber.e("MODULE LOGIN * connect task started");

                // AsyncTask.Status.RUNNING.ordinal() is 1, the pending login status.
                mModuleLoginStatus = AsyncTask.Status.RUNNING.ordinal();


            }
        }

        /**
         * Runs the blocking module connect off the main thread and returns module._error. A
         * failure reports through sendIp150CommunicationFinished, which may reconnect on this
         * thread.
         */
        protected Integer doInBackground(SitesFromDbModel... chosenSite) {

            final SitesFromDbModel preparedSite = preProcessSite(chosenSite[0]);


            if (preparedSite == null) {
                return 0;
            }


            if (module == null) return 0;



            try {
                if (module.connect()) {

                    Log.d(TabMainPanel.class.getSimpleName(), "CONNECTED !!!! error=" + (module._error == 0 ? "Ok" : getString(module._error)));

                    successful = module._error == 0;
                } else {
                    Log.e(TabMainPanel.class.getSimpleName(), "CONNECT -   error=" + module._error + " msg=" + (module._error == 0 ? "wtf !!! error = 0" : getString(module._error)));

                    sendIp150CommunicationFinished(false, true);
                    module._socket.moduleConnected = false;

                    // some how it happened that module._error was 0, so just for safety
                    if (module._error == 0) {
                        module._error = 2305;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendIp150CommunicationFinished(false, true);
            }
            return module._error;
        }

        @Override
        protected void onCancelled() {
            Log.d("CONN"," onCancelled()...");
            if (module == null) return;
            module._error = 0;
            cancelled=true;
            onModuleLoginFinish();
        }

        protected void onPostExecute(Integer result) {

            // Reports the module result first, then sets up the views and refresh thread.
            onModuleLoginFinish();

            if (result == 2306 || result == 0 || dualMode) {
                if (!dualMode ) {
                    if (successful) {
                        dimConfigPortraitForSiteWithoutCameras(false);
                    }

                } else {
                    if(successful) {
                        checkIFPGMsStoredInDB();
                        initPGMsLV();
                    }
                }

                if (module == null) return;

                // A cancelled task only clears the error and skips the panel setup.
                if (cancelled || isCancelled()) {
                    module._error = 0;
                } else {
                    currAlarmStatusObject = module._panel;
                    module._panel.setLabel(TranslationManager.getString(R.string.AllAreas));

                    try {
                        //  Start refreshing the alarm status - the all zones/partitions indicator
                        if (result != 2306 && refreshThread.isRunning()) {
                            refreshThread = new RefresherThread(messageHandler, true, 5000);
                            BackgroundBatteryDrainManager.getInstance().setRefreshThread(refreshThread);
                        }
                        if (result != 2306)
                            refreshThread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (successful) {
                        sendIp150CommunicationFinished(true, false);
                        dataSource.updateUserCode(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getUserCode(), RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getId());
                        saveSiteDetailsToDB();


                        // Panels that support zone assignment remove the zone config stored for
                        // this site.
                        if (((IPanel) module._panel).supportZoneAssignment()) {
                            try {
                                PGM_Edit_Activity.removeZoneConfigurationFromSite(TabMainPanel.this, chosenSiteGlobal.getSiteUserId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            } else {
                try {
                    // A failed connect still starts the refresh thread; starting one that already
                    // runs throws, and the exception is ignored.
                    refreshThread.start();
                } catch (Exception e) { /* catch exception of a already started thread */ }
            }


        }



        /**
         * Returns the site unchanged; doInBackground stops with 0 when it is null.
         */
        private SitesFromDbModel preProcessSite(SitesFromDbModel chosenSite)
        {
            final SitesFromDbModel preparedSite = chosenSite;


            return preparedSite;


        }


    }

    /**
     * Background loop that reads panel status, reports each read, and sleeps the delay between
     * reads. onDestroy stops it through the running flag and an interrupt.
     */
    public class RefresherThread extends Thread {
        private int _msautoUpdateDelay = 5000;
        private WeakReference<Handler> _messageHandler;

        /**
         * Count of failed reads in a row; sendIp150CommunicationFinished raises it and a
         * successful Update resets it to 0.
         */
        private int failsInARow=0;

        int getFailsInARow() {
            return failsInARow;
        }

        void setFailsInARow(int failsInARow) {
            this.failsInARow = failsInARow;
        }

        RefresherThread(Handler messageHandler, boolean autoUpdate, int msAutoUpdateDelay) {
            Log.d(TabMainPanel.this.getClass().getName(), "new refresh thread created");
            this._messageHandler = new WeakReference<>(messageHandler);
            this._msautoUpdateDelay = msAutoUpdateDelay;
        }

        private int holdBackGrowRate = 5;

        public int getHoldBackGrowRate() {
            return holdBackGrowRate;
        }

        public void setHoldBackGrowRate(int holdBackGrowRate) {
            this.holdBackGrowRate = holdBackGrowRate;
        }

        private int holdBackCoefficient = 1;

        public int getHoldBackCoefficient() {
            return holdBackCoefficient;
        }

        public void setHoldBackCoefficient(int holdBackCoefficient) {
            this.holdBackCoefficient = holdBackCoefficient;
        }

        /**
         * Reads panel status once. Failure sets UnknownresultcodeCOLON when no error is set and
         * reports with reconnect. The finally block sleeps the delay after every read, successful
         * or not.
         */
        public boolean Update() {

            Timber.e("UPDATING REFRESH THREAD..");
            try {
                if (module == null) {
                    sendIp150CommunicationFinished(false, false);
                    return false;
                }

                if (!module._panel.readSystemStatus()) {
                    Log.e("Main Thread ERROR", "readSystemStatus error");
                    if (module._error == 0) module._error = R.string.UnknownresultcodeCOLON;
                    sendIp150CommunicationFinished(false, true);
                    return false;
                }

                refreshPGMsStatus();

                failsInARow = 0;
                sendIp150CommunicationFinished(true, false);
            } catch (Exception e) {
                if (module != null) {
                    if (module._error == 0) module._error = R.string.UnknownresultcodeCOLON;
                }
                Log.e("Update", "exception:");
                e.printStackTrace();
                sendIp150CommunicationFinished(false, true);
                return false;
            } finally {
                try {
                    Thread.sleep(_msautoUpdateDelay);
                } catch (InterruptedException e) {
                    module._error = 0;
                    e.printStackTrace();
                    sendIp150CommunicationFinished(false, true);
                }
            }

            return true;
        }

        /**
         * Waits until system monitoring has started, then runs Update until interrupted, exited by
         * back, or stopped.
         */
        private void PollStatus() {
            try {
                Log.d("Main Thread", "WATCHING>>>>>>>>>>>>>>>>>>>>>>>>");
                Thread.sleep(2);

                // Wait for reading the system information
                Log.e("TabMainPanel", "hookup="+module._error+ " msg="+ module._socket.moduleConnected);
                // A reconnect in progress with the module not connected releases the latch, so the
                // await below does not block.
                if (module._error == 2305 && !module._socket.moduleConnected)
                {
                    module._panel._systemMonitoringStatus.countDown();
                    Log.e("TabMainPanel", "hookup= _systemMonitoringStatus.countDown()");
                }

                module._panel._systemMonitoringStatus.await();

                // Any error other than 0 or 2305 after the wait ends polling and reports the
                // module login result.
                if (module._error != 0 && module._error != 2305) {
                    Log.e("Main Thread ERROR", "waiting for SYSTEM_MONITORING_STARTED failed");
                    sendIp150CommunicationFinished(false, false);
                    onModuleLoginFinish();
                    return;
                }

                Log.d("Thread Status", " " + Thread.interrupted());

                while (!Thread.interrupted()&& !doubleBackToExitPressedOnce && isRunning()) {


                    try {
                        Update();

                        // A read that leaves the socket disconnected also reports failure with
                        // reconnect.
                        if (module._socket.socket != null) {
                            boolean isModuleConnected = module._socket.socket.isConnected();
                            if (!isModuleConnected) {
                                sendIp150CommunicationFinished(false, true);
                            }
                        }

                    } catch (Exception ex) {
                        Log.wtf(TabMainPanel.this.getClass().getName(), "refresh thread thrown an exception please handle !!!!! shouldn't happen !!!!");
                        ex.getMessage();

                    }
                }
            } catch (InterruptedException e) {
                Log.e("Error", "startMonitoring() INTERRUPTED");
            } catch (Exception e) {
                Log.e("Error", "startMonitoring() FAILED");
                e.printStackTrace();
            } finally {
                Log.d("Main Thread", "WATCHING<<<<<<<<<<<<<<<<<<<< exit  error=" + module._error);
                // On exit with an error, the alert message goes to the front of the handler queue;
                // messageHandler only logs it.
                if(module._error!=0){
                 Message myMessage = _messageHandler.get().obtainMessage(PNNeware.MSG_SHOW_ALERT_DIALOG | PNNeware.MSG_WANT_DISMISS, Integer.valueOf(module._error));
                _messageHandler.get().sendMessageAtFrontOfQueue(myMessage);
                }
            }
        }

        public void run() {
            PollStatus();
        }

        /**
         * Starts true; setRunning(false) ends the loop after the current Update.
         */
        private boolean running = true;

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }


    /**
     * Countdown for an area's exit delay. The area keeps the start time, so a rebuilt timer
     * continues rather than restarting.
     */
    public static class ExitDelayCountDownTimer
    {
        public TextView     _timerLabel;
        private CountDownTimer _cdt;
        /**
         * Holds the starting duration in milliseconds.
         */
        long timerSeconds;
        private Area _area;

        public long getTimerSeconds() {
            return timerSeconds;
        }



        /**
         * Moves the countdown to a new label when the row view changes, hiding the old one.
         */
        public void Update(TextView label)
        {
            synchronized (_timerLabel) {
                Log.d("ExitDC  Update", " using  " + _timerLabel + "   visible " + label);

                if (_timerLabel != label) {
                    _timerLabel.setVisibility(View.INVISIBLE);
                    _timerLabel = label;
                }

                _timerLabel.setVisibility(View.VISIBLE);
            }
        }

        public ExitDelayCountDownTimer(TextView timerLabel, final Area area, ImageView armButton, final AreaControlSystemFragment.AreaControlLVAdapter adapterContext)
        {
            long numOfSeconds = 0;

            _area  = area;
            _timerLabel  = timerLabel;

            // The first timer stores the start time in seconds. Later timers subtract the elapsed
            // time: exit delay 30 started 12 s ago gives an 18 s countdown.
            if(area.getTimerStart() != 0){
                numOfSeconds = ((System.currentTimeMillis() / 1000) - area.getTimerStart());
            }else{
                numOfSeconds = 0;
                area.setTimerStart(System.currentTimeMillis() / 1000);

            }
            // The special exit delay is used instead when the area is in one; negative results
            // become 0.
            if(area.inSpecialExitDelay()){
                numOfSeconds = area.specialExitDelay() - numOfSeconds;
            }else {
                numOfSeconds = area.exitDelay() - numOfSeconds;
            }
            if (numOfSeconds < 0) numOfSeconds = 0;
            timerSeconds = (numOfSeconds * 1000);

            _cdt = new CountDownTimer((numOfSeconds * 1000), 1000) {

                public void onTick(long millisUntilFinished) {

                    synchronized (_timerLabel) {
                        _area.index();

                        _timerLabel.setVisibility(View.VISIBLE);
                        _timerLabel.setText("" + millisUntilFinished / 1000);
                    }
                    // Cancels once the area leaves exit delay or its status is 0x2.
                    if((!_area.inExitDelay()) || ( _area.status() == 0x2)){
                        ExitDelayCountDownTimer.this.cancel();
                    }

                }

                public void onFinish() {
                    try {
                        // Clears the row's delay flag in the shared summary by area index; errors
                        // are ignored.
                        AreaControlModel areaControlModel = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule().get(area.index());
                        areaControlModel.setDelay(false);
                    }catch (Exception e){e.getMessage();}

                    adapterContext.notifyDataSetChangedOver();
                    synchronized (_timerLabel) {
                        _timerLabel.setVisibility(View.INVISIBLE);
                        notify();
                    }
                }
            }.start();
        }

        public void cancel()
        {
            Log.d("ExitDC.Canceling...","");
            _cdt.cancel();
            synchronized (_timerLabel) {
                _timerLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Countdown for an area's entry delay; it starts from the full entryDelay each time it is
     * created.
     */
    public static class EntryDelayCountDownTimer
    {
        private TextView     _timerLabel;
        private CountDownTimer _cdt;
        private Area _area;

        public EntryDelayCountDownTimer(TextView timerLabel, final Area area, final AreaControlSystemFragment.AreaControlLVAdapter adapterContext)
        {
            _area  = area;
            _timerLabel  = timerLabel;
            long numOfSeconds = 0;
            numOfSeconds = area.entryDelay() - numOfSeconds;
            if (numOfSeconds < 0) numOfSeconds = 0;

            _cdt = new CountDownTimer((numOfSeconds * 1000), 1000) {

                public void onTick(long millisUntilFinished) {

                    synchronized (_timerLabel) {
                        _area.index();

                        _timerLabel.setVisibility(View.VISIBLE);
                        _timerLabel.setText("" + millisUntilFinished / 1000);
                    }
                    // Cancels once the area leaves entry delay.
                    if(!_area.inEntryDelay()){
                        EntryDelayCountDownTimer.this.cancel();
                    }

                }

                // Clears the row's delay flag, refreshes the adapter and hides the label.
                public void onFinish() {
                    AreaControlModel areaControlModel = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule().get(area.index());
                    areaControlModel.setDelay(false);

                    adapterContext.notifyDataSetChanged();
                    synchronized (_timerLabel) {
                        _timerLabel.setVisibility(View.INVISIBLE);
                        notify();
                    }
                }
            }.start();


        }
        public void Update(TextView label)
        {
            synchronized (_timerLabel) {
                Log.d("EntryDC  Update", " using  " + _timerLabel + "   visible " + label);

                if (_timerLabel != label) {
                    _timerLabel.setVisibility(View.INVISIBLE);
                    _timerLabel = label;
                }
                _area.index();

                _timerLabel.setVisibility(View.VISIBLE);
            }
        }

        public void cancel()
        {
            _cdt.cancel();
            synchronized (_timerLabel) {
                _timerLabel.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Countdown for an area's disarm delay. It uses the full disarmDelayTimer while in disarm
     * delay and 0 otherwise; the label is hidden at 0.
     */
    public static class DisarmDelayCountDownTimer {
        private TextView     _timerLabel;
        private CountDownTimer _cdt;
        private Area _area;

        public DisarmDelayCountDownTimer(TextView timerLabel, final Area area, ImageView armButton, final AreaControlSystemFragment.AreaControlLVAdapter adapterContext)
        {
            long numOfSeconds = 0;
            _area  = area;
            _timerLabel  = timerLabel;

            if(area.inDisarmDelay()){
                numOfSeconds = area.disarmDelayTimer();
            }else{
                numOfSeconds = 0;

            }
            if (numOfSeconds < 0) numOfSeconds = 0;

            if(numOfSeconds <= 0){
                _timerLabel.setVisibility(View.INVISIBLE);
            }else {
                _timerLabel.setVisibility(View.VISIBLE);
            }

            Log.d("ExitDC.Start", "");

            _cdt = new CountDownTimer((numOfSeconds * 1000), 1000) {

                public void onTick(long millisUntilFinished) {

                    synchronized (_timerLabel) {
                        _area.index();

                        Log.d("ExitDC.onTick", "" + millisUntilFinished);
                        // Shows whole seconds left while time remains; otherwise the label is
                        // hidden.
                        if(millisUntilFinished>0) {
                            _timerLabel.setVisibility(View.VISIBLE);
                            _timerLabel.setText("" + millisUntilFinished / 1000);
                        }else{
                            _timerLabel.setVisibility(View.INVISIBLE);
                        }

                        if(millisUntilFinished <= 0){
                            _timerLabel.setVisibility(View.INVISIBLE);
                        }else{
                            _timerLabel.setVisibility(View.VISIBLE);
                        }
                    }

                }

                public void onFinish() {
                    Log.d("ExitDC.onFinish", "");


                    // Clears the row's delay flag and refreshes the adapter when the countdown
                    // ends.
                    AreaControlModel areaControlModel = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule().get(area.index());
                    areaControlModel.setDelay(false);

                    adapterContext.notifyDataSetChanged();

                    synchronized (_timerLabel) {
                        _timerLabel.setVisibility(View.INVISIBLE);
                        notify();
                    }
                }
            }.start();
        }
        /**
         * Moves the countdown to a new row label and makes it visible.
         */
        public void Update(TextView label)
        {
            synchronized (_timerLabel) {
                Log.d("ExitDC  Update", " using  " + _timerLabel + "   visible " + label);

                if (_timerLabel != label) {
                    _timerLabel.setVisibility(View.INVISIBLE);
                    _timerLabel = label;
                    label.setVisibility(View.VISIBLE);
                }

                _timerLabel.setVisibility(View.VISIBLE);
            }
        }

        public void cancel()
        {
            Log.d("ExitDC.Canceling...", "");
            _cdt.cancel();
            synchronized (_timerLabel) {
                _timerLabel.setVisibility(View.INVISIBLE);
            }
        }
    }}
