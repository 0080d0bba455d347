package com.renvotra.gold;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.renvotra.ApplicationController;
import com.renvotra.gold.Activities.TransparentActivity;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Databases.PushRepository;
import com.renvotra.gold.Dialogs.SimpleDialog;
import com.renvotra.gold.Fragments.EventListFragment;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.PushModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraConfigSyncProcess;
import com.renvotra.gold.volley.CameraSessionKeepAliveProcess;
import com.renvotra.gold.volley.CleanUpProcess;
import java.util.Arrays;
import java.util.Calendar;

import timber.log.Timber;

public class TabMainPanel extends InsightBaseActivity implements View.OnClickListener {
    int mCameraLoginFailCounter;
    int mCameraLoginResultCode;
    String mCameraLoginResultMessage;
    int mCameraLoginStatus;
    private SharedPreferences layoutSave;
    private boolean connectToModuleDone = false;
    private PNNeware module = null;
    private ToggleButton toggleAreaZonesArrowImage;
    private LinearLayout edgetop;
    private ReclickableTabHost tabHost;
    private ImageView splitter;
    private SitesFromDbModel chosenSiteGlobal;

    private RelativeLayout back_dim_layout;
    private boolean dualMode;
    private boolean siteWithCamerasOnly;

    CountDownTimer mLoginCDT;

    void onCameraLoginFinished() {
        runOnUiThread(() -> {
            Timber.e("CAMERA LOGIN RESULT = " + mCameraLoginStatus + " * " + mCameraLoginResultCode + " * " + mCameraLoginResultMessage);
            initiateVarAndScheduler();

            if (mCameraLoginStatus == 2) {
                startCameraKeepAlive();
                // The last selected tab is restored here only when the module login has not
                // succeeded.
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
            // Only camera-only sites send the push login from this path. Sites with a module send
            // it from onModuleLoginFinish.
            if (siteWithCamerasOnly) {
                sendPushLogin();
            }
        });
    }

    int mModuleLoginResultCode;
    int mModuleLoginStatus;

    void onModuleLoginFinish() {
        runOnUiThread(() -> {
            Timber.e("MODULE LOGIN * RESULT * " + Calendar.getInstance().getTimeInMillis());
            if (module != null) {
                // Any _error other than 0 or 2306 counts as a failed module login (status 3). With
                // no module the status is also 3, with result code -1.
                mModuleLoginStatus = module._error == 0 || module._error == 2306 ? 2 : 3;
                mModuleLoginResultCode = module._error;
            } else {
                mModuleLoginStatus = 3;
                mModuleLoginResultCode = -1;
            }

            // The vertical PGM switch adapter is rebuilt now only if tab 2 is the one showing.
            if (mModuleLoginStatus == 2 && tabHost != null && tabHost.getCurrentTab() == 2) {
                initPgmAdapterSwitchVertical();
            }
            onLoginResult();
            sendPushLogin();
        });
    }

    private boolean mKeepAliveRunning;

    /**
     * mKeepAliveRunning allows only one keep-alive chain at a time. Each run schedules the next
     * one after it completes.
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
                        // The delay is getKeepAliveRefreshTime() seconds; multiplying by 1000L
                        // does the math in long. The chain stops once the activity is finishing.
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
     * A config sync runs only with more than one camera and a master user. Every path ends in
     * cameraSyncFinish.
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

    boolean mIsOfflineMode;
    SimpleDialog mResultDialog;

    /**
     * Both login callbacks call this, and each must have set its status first. Status 1 means in
     * progress, 2 means succeeded and 3 means failed.
     */
    synchronized void onLoginResult() {
        if (!isFinishing()) {
            Timber.e("LOGIN * RESULT * " + Calendar.getInstance().getTimeInMillis());
            Timber.e("CAMERA LOGIN STATUS " + mCameraLoginStatus + " * " + mCameraLoginResultMessage);
            Timber.e("MODULE LOGIN STATUS " + mModuleLoginStatus + " * " + TranslationManager.getString(mModuleLoginResultCode));
            // The failure branch runs only when neither login succeeded. It returns early while
            // either one is still at status 1, so a result is reached only after both have
            // finished.
            if (mModuleLoginStatus != 2 && mCameraLoginStatus != 2) {
                if (mCameraLoginStatus == 1 || mModuleLoginStatus == 1) {
                    return;
                }
                boolean isFingerPrintLogin = ApplicationController.getInstance().getBiometricLoginEnabled();
                // Cancelling the timer keeps its timeout dialog from appearing on top of this
                // result.
                getLoginCDT().cancel();
                String message = TranslationManager.getString(mModuleLoginResultCode);
                // The module result code is compared against string resource ids, so these three
                // ids mark a credential failure.
                boolean invalidUserCode = Arrays.asList(
                        R.string.InvalidusercodeCOLON,
                        R.string.error_this_user_has_been_blocked_due_to_too_many_incorrect_login_attempts,
                        R.string.wrong_user_name_or_password).contains(mModuleLoginResultCode);
                if (invalidUserCode) {
                    // For biometric logins, a rejected code shows the fingerprint message instead.
                    // The blocked-user message is kept as it is.
                    if (isFingerPrintLogin && mModuleLoginResultCode != R.string.error_this_user_has_been_blocked_due_to_too_many_incorrect_login_attempts) {
                        message = TranslationManager.getString(R.string.fingerprint_code_probably_changed);
                    }
                }
                // Any camera login failure also treats the stored user code as invalid, so it is
                // cleared and push is unregistered.
                if (mCameraLoginFailCounter > 0) {
                    invalidUserCode = true;
                }
                if (invalidUserCode) {
                    clearUserCode();
                    pushUnregister();
                }
                // When the module code gives no text, the camera login message is used instead.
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
                    // A dialog is posted only for the three credential codes. Other failure codes
                    // show no dialog from here.
                    if (Arrays.asList(
                            R.string.InvalidusercodeCOLON,
                            R.string.error_this_user_has_been_blocked_due_to_too_many_incorrect_login_attempts,
                            R.string.wrong_user_name_or_password).contains(mModuleLoginResultCode)) {

                        // These are effectively-final copies for the lambda to capture.
                        String fMessage = message;
                        boolean fInvalid = invalidUserCode;
                        new Handler(Looper.getMainLooper()).post(() -> showResultDialog(fMessage, null, fInvalid));
                    }
                }
            } else {
                // At least one login succeeded, so the offline view, the timer and any result
                // dialog are cleared.
                mIsOfflineMode = false;
                getLoginCDT().cancel();
                if (mResultDialog != null && mResultDialog.isShowing()) {
                    mResultDialog.dismiss();
                }
                setTabHostEnabled(true);
                dimConfigPortraitForSiteWithoutCameras(false);

                // The PGM list is loaded only in dual mode, and only once the camera login is no
                // longer in progress.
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
     * The site counts as logged in when either the module login or the camera login reached status
     * 2.
     */
    public boolean isLoggedIn() {
        return mModuleLoginStatus == 2 || mCameraLoginStatus == 2;
    }

    boolean mLoginFromPushPanicNotificationChecked;

    /**
     * This check runs at most once per activity instance. Only the first push id in the extra is
     * looked up.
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
     * A new dialog is built only when none is showing, or when the one showing has a different
     * invalidLogin tag. The tag cast expects a dialog created here. Every button finishes the
     * activity.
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
     * The timer is created once and then reused. It runs for 15 s, or 25 s for a site with no
     * cameras, no IP module and a PCS. For example, 25 * 1000 gives 25000 ms, ticking every 100
     * ms.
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
                    // No timeout dialog is shown while offline mode is displayed.
                    if (!isFinishing() && !mIsOfflineMode) {
                        showResultDialog(TranslationManager.getString(R.string.Connectiontimeout), null, false);
                    }
                }

            };
        }
        return mLoginCDT;
    }

    /**
     * Tabs are disabled before both logins start. Only the success branch of onLoginResult enables
     * them again.
     */
    void startLogin() {
        Timber.e("LOGIN * STARTING FLOW * " + Calendar.getInstance().getTimeInMillis());
        setTabHostEnabled(false);
        dimConfigPortraitForSiteWithoutCameras(true);
        startCameraLoginProcess();
        startConnectToModule();
    }

    /**
     * Tab 1 is disabled for static-IP-only sites, tab 2 for camera-only sites, and tab 3 for
     * either kind, whatever the enabled value.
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
     * Each tab view must contain tab_icon and tab_text, or the casts and calls here fail.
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
     * This only runs when the site has an IP module or a PCS. Otherwise mModuleLoginStatus is left
     * unchanged.
     */
    void startConnectToModule() {
        if (chosenSiteGlobal != null
                && (chosenSiteGlobal.getIpModule() != null
                || chosenSiteGlobal.getPcs() != null)) {
            connectToModuleDone = false;
            mModuleLoginStatus = 1;
            // An already connected socket is reused and no cleanup is done.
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
                        // Unregistering first keeps the receiver from being registered twice when
                        // the connection is attempted again.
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
     * The event list fragment is added only if none with this tag already exists.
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
        // The tag lookup finds a fragment left from an earlier call, so a second copy is not
        // added.
        if (eventListFragment == null) {
            eventListFragment = new EventListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.offlineModeFrame, eventListFragment, tag).commit();
        }
    }

    void hideOfflineMode() {
        // Any exception here is swallowed, so this can be called even when the offline views are
        // not set up.
        try {
            findViewById(R.id.offlineModeContainer).setVisibility(View.GONE);
            mIsOfflineMode = false;
            String tag = EventListFragment.class.toString();
            Fragment eventListFragment = (Fragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (eventListFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(eventListFragment).commit();
            }
        } catch (Exception ex) {

        }
    }


    /**
     * The listed error codes mean the camera login is not retried. Any other code allows a retry.
     */
    public static boolean cameraLoginRetryAllowed(int errorCode) {
        return !Arrays.asList(-2147483631, -2147483644, 15, 17, -2147483640, 18, -2147483639, -2147483632, 16).contains(errorCode);
    }

    public static boolean getPGMEnabledCamera(boolean success) {
        return true;
    }

    private boolean shouldRefreshByRefreshConfiguration() {
        return true;
    }

    private BroadcastReceiver connectToModule;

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
         * The saved height is read under stringNameToSave, where -1 means nothing was saved. The
         * height is persisted again on ACTION_UP.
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
                // The default height is half plus a fifth of the screen. For example, 2000 px
                // gives 1000 + 400 = 1400.
                lp.height = screenHeight / 2 + screenHeight / 5;
                titles_fragment.setLayoutParams(lp);
            }

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (enabled) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downXValue = event.getX();
                        downYValue = event.getY();

                        // The raw Y is used so the offset does not shift as the resized layout
                        // moves the view under the finger.
                        orgY = (int) event.getRawY();
                        orgHeight = titles_fragment.getMeasuredHeight();

                        break;
                    case MotionEvent.ACTION_UP:

                        // If the finger moved less than the 10 px threshold, no direction was set,
                        // so the final height is applied here before it is saved.
                        if (scrollDirection == 0) {
                            lp.height = orgHeight + offsetY;
                        }
                        SharedPreferences.Editor editor = layoutSave.edit();
                        editor.putInt(stringNameToSave, lp.height);
                        editor.apply();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currentY = event.getY();
                        // A move of more than 10 px sets the direction: 2 for downward and 1 for
                        // upward.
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

                            // The height is clamped to just outside the range. For example, with
                            // min 200, dragging to 150 gives 199, which then reads as collapsed.
                            if (lp.height >= maxHeightForRef) {
                                lp.height = maxHeightForRef + 1;
                            } else if (lp.height <= minHeightForRef) {
                                lp.height = minHeightForRef - 1;
                            }

                            // The arrow toggle is unchecked only at the collapsed value min - 1.
                            // It is checked anywhere below max - 1.
                            if (lp.height == minHeightForRef - 1) {
                                toggleAreaZonesArrowImage.setChecked(false);
                            } else if (lp.height < maxHeightForRef - 1) {
                                toggleAreaZonesArrowImage.setChecked(true);
                            }

                        }
                        // The thresholds use the edgetop height, or maxHeightForRef when edgetop
                        // is null. Upward drags compare against 3.6 times that value. All three
                        // branches apply lp; only the first two set downKey or upKey.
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

            // The event is consumed even when disabled, so a disabled splitter still swallows
            // touches.
            return true;
        }

        /**
         * A height of -1 replaces lp but does not apply it to the layout.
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

        /**
         * Disabling makes onTouch ignore every action and also disables the splitter view.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            splitter.setEnabled(enabled);
        }
    }


}
