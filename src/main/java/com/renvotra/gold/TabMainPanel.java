package com.renvotra.gold;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.airbnb.lottie.LottieDrawable;
import com.android.volley.RequestQueue;
import com.renvotra.gold.Adapters.DoorListUnlockAdapter;
import com.renvotra.gold.Adapters.PgmAdapterSwitchHorizontal;
import com.renvotra.gold.Adapters.PgmAdapterSwitchVertical;
import com.renvotra.gold.CustomViews.CameraThumbnailListView;
import com.renvotra.gold.Dialogs.AreaControlSystemFragment;
import com.renvotra.gold.Dialogs.PushEventsControl;
import com.renvotra.gold.Dialogs.SimpleDialog;
import com.renvotra.gold.Fragments.PanicV2Fragment;
import com.renvotra.gold.Interfaces.IInfo;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Models.GetAreasResponse;
import com.renvotra.gold.Models.PgmFromCameraModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import java.util.concurrent.CopyOnWriteArrayList;

public class TabMainPanel extends InsightBaseActivity implements View.OnClickListener {
	private static final String TAG = "TabMainPanel";

	private static TabMainPanel _instance;

	private boolean pushNotificationState;

	private TabHost.OnTabChangeListener tabChangeListener;
	private BroadcastReceiver connectToModule;
	CountDownTimer mLoginCDT;
	int mCameraLoginRequestCounter, mCameraLoginResultCode;
	int mCameraLoginFailCounter;
	String mCameraLoginResultMessage, mCameraLoginSession;

    CameraThumbnailListView cameraThumbnailList;

	private LottieDrawable lottieDrawable;

	/**
	 * These values are tab indices. lastTab starts at TAB_SYSTEM.
	 */
	public static final int TAB_SYSTEM = 0;
	public static final int TAB_CAMERAS = 1;
	public static final int TAB_PGM = 2;
	public static final int TAB_DOOR = 3;
	public static final String TAB_PGM_CHOOSE = "TAB_PGM_CHOOSE";

	/**
	 * These are labels for the numeric and alphabetical sort orders, in both directions.
	 */
	public static final String TEXT_1_32 = "1 - 32";
	public static final String TEXT_32_1 = "32 - 1";
	public static final String TEXT_A_Z = "A - Z";
	public static final String TEXT_Z_A = "Z - A";

	/**
	 * These are bit flags that combine with bitwise OR. They are plain statics, not final, so
	 * other code can reassign them.
	 */
	public static int FILT_OPEN = 1;
	public static int FILT_CLOSED = 2;
	public static int FILT_UNLOCKED = 4;
	public static int FILT_BYPASSED = 4;
	/**
	 * This is computed once, when the class loads: 1 | 2 | 4 | 4 gives 7. Later changes to the
	 * flags do not update it.
	 */
	public static int FILT_ALL = FILT_OPEN | FILT_CLOSED | FILT_UNLOCKED
			| FILT_BYPASSED;

	private static SitesFromDbModel value;

	private boolean connectToModuleDone = false;
	int mModuleLoginStatus, mModuleLoginResultCode, mCameraLoginStatus;
	GetAreasResponse mGetAreasResponse;
	int numberOfAreas = 0;
	public AreaControlSystemFragment areaControlSystemFragment;
	PushEventsControl pushEventsControl;
	private boolean ip150VersionRecived = true;
	private boolean cameraSyncComplete = false;
	private boolean needToGoStraitToUpdate = false;
	private boolean blockAllUsersClicked = false;
	private boolean needToEnablePgms = true;

	private Toast toast = null;
	private boolean siteWithCamerasOnly;
	private ConnectTask connectTask = null;
	private PNNeware module = null;
	private RefresherThread refreshThread = null;

	public static final String PREFS_NAME = "ParadoxPrefsFile";

	private ReclickableTabHost tabHost;
	/**
	 * Both masks start at FILT_ALL, so every filter bit is set and no zone or door state is
	 * filtered out at first.
	 */
	private int zoneViewTypeBypass_mask = FILT_ALL;
	private int doorViewTypeUnlock_mask = FILT_ALL;

	int numberOfCamerasFromPmh;

	private int lastTab = TAB_SYSTEM;

	private ViewFlipperCleanupOnHome flipperAreaZones = null;
	private ViewFlipperCleanupOnHome doorFlipper;
	private ViewFlipperCleanupOnHome pgmFlipper;
	RequestQueue queue;

	private IInfo currAlarmStatusObject = null;

	// menu IDs
	private final int MENU_ID_EDIT_SITE;
	/**
	 * These menu IDs are blank finals, like MENU_ID_EDIT_SITE above. Each constructor must assign
	 * every one of them exactly once, or the class does not compile.
	 */
	private final int MENU_ID_PRIVACY_MODE;
	private final int MENU_ID_PANEL_USERS;
	private final int MENU_ID_PUSH_NOTIFICATION;
	private final int MENU_ID_MEDIA_FILES;
	private final int MENU_ID_SOUNDS;
	private final int MENU_ID_SETTINGS;
	private final int MENU_ID_BILLING;
	private final int MENU_ID_FEEDBACK;
	private final int MENU_ID_UPDATES;
	private final int MENU_ID_ENABLE_ALL_FEATURES;
	private final int MENU_ID_SWITCH_USER;
	private final int MENU_ID_SERVICE;
	private LinearLayout edgetop;

	private boolean menuSettingsSyncing = false;
	private int menuUpdatesCounter = 0;
	private boolean cameraVersionReceived = false;

	boolean mReloadPanelUserListRunning, mShouldReloadPanelUserList,
			mGetThumbnailsRunning, mSendPushLoginRunning, mReloadZonesRunning;
	boolean mReloadSmartPushRunning;
	boolean mReloadAreasRunning;

	private boolean showingAlarm = false;

	private Handler messageHandler;

	boolean mPanelUserParsingStarted;
	private TAction<Pgm> pgm_edit_listener;
	private View.OnClickListener pgm_choose_listener;
	private boolean mKeepAliveRunning;

	boolean mIsOfflineMode = false;
	boolean mLoginFromPushPanicNotificationChecked = false;

	SimpleDialog mResultDialog;
	private final static int INIT_REFRESH_THREAD_FLAG = 2305;
	private final static int RECONNECT_SUCCESS_FLAG = 2306;
	/**
	 * An int field that was never assigned reads 0, which is LOGIN_STATUS_NONE. The login status
	 * fields therefore start in the NONE state without an explicit assignment.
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
	 * Each write to these lists copies the backing array, and iterators work on a snapshot. A loop
	 * over a list does not throw ConcurrentModificationException if the list changes meanwhile,
	 * but it will not see the change.
	 */
	private CopyOnWriteArrayList<Pgm> selectedPGMs = null;
	private CopyOnWriteArrayList<Pgm> tempSelectedPGMs = null;
	private CopyOnWriteArrayList<PgmFromCameraModel> selectedPGMsFromCamera = null;
	private CopyOnWriteArrayList<PgmFromCameraModel> tempSelectedPGMsFromCamera = null;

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
	private boolean ipModleCommunicatuionFailed;
	private SharedPreferences layoutSave;
	private String pushNotificationsStatusString;

	private String chosenSiteLabel;
	private SitesFromDbModel chosenSiteGlobal;
	private static final int BILLING_GREEN_THRESHOLD = 30;
	private static final int BILLING_ORANGE_THRESHOLD = 10;

	/**
	 * This observer keeps the badges in step with the door unlock adapter: every data change calls
	 * refreshBadges().
	 */
	private class DoorUnlockAdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {

			refreshBadges();
		}

		/**
		 * Invalidation does nothing here, so the badges refresh only through onChanged.
		 */
		@Override
		public void onInvalidated() {
		}
	} // end of class DoorUnlockAdapterDataSetObserver
}
