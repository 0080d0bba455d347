package com.renvotra.gold;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuCompat;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieTask;
import com.renvotra.ApplicationController;
import com.renvotra.gold.Activities.EditSiteActivity;
import com.renvotra.gold.Activities.MediaFilesActivity;
import com.renvotra.gold.Activities.PanelUserListActivity;
import com.renvotra.gold.Activities.PaymentRenewalActivity;
import com.renvotra.gold.Activities.PushConfigurationActivity;
import com.renvotra.gold.Activities.RingtonesSettingsActivity;
import com.renvotra.gold.Activities.Setting_Activity;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Activities.UpdateCameraActivity;
import com.renvotra.gold.Adapters.PgmAdapterSwitchVertical;
import com.renvotra.gold.CustomViews.InstallerInfoView;
import com.renvotra.gold.Fragments.PanicV2Fragment;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.SoftwareUpdateInfo;
import com.renvotra.gold.Models.V5Site;
import com.renvotra.gold.volley.GetCameraUpdateInfoProcess;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class TabMainPanel extends InsightBaseActivity  implements  View.OnClickListener{

    private ReclickableTabHost tabHost;
    private PanicV2Fragment panicV2Fragment;
    private SitesFromDbModel chosenSiteGlobal;
    private String pushNotificationsStatusString;

    private boolean siteWithCamerasOnly;
    private boolean dualMode;

    private PNNeware module = null;

    private int menuUpdatesCounter;
    private LottieDrawable lottieDrawable;
    private boolean cameraVersionReceived;

    private boolean ipModleCommunicatuionFailed;

    private boolean pushNotificationState;

    private Toolbar toolbar;
    private TextView toolbarTitle;

    private boolean cameraSyncComplete = false;
    private boolean blockAllUsersClicked = false;

    int mModuleLoginStatus;
    private int lastTab = 0;
    private TabHost.OnTabChangeListener tabChangeListener;
    boolean mPanelUserParsingStarted;
    boolean mIsOfflineMode;

    @Override
    public void onBackPressed() {
        // Back handling has four outcomes. If the back-tap flag is already set or the app is
        // offline, go straight to the site list. Otherwise, with privacy received, do a normal
        // back. In PGM choose mode, leave that mode. Otherwise show the tap-twice prompt.
        if (!doubleBackToExitPressedOnce && !mIsOfflineMode) {
            if (RuntimeStatusManager.getInstance().isPrivacyReceived()) {
                super.onBackPressed();
                overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
                this.finish();
            } else if (tabHost.getTag() != null && tabHost.getTag().equals("TAB_PGM_CHOOSE")){
                // Resetting the tag ends PGM choose mode. updatePanicFabView checks this same
                // "TAB_PGM_CHOOSE" tag to decide whether the panic button shows.
                tabHost.setTag(0);
                // Remembers the tab that was showing before switching back to tab 1.
                lastTab = tabHost.getCurrentTab();
                tabHost.setCurrentTab(1);
                // The camera-tab listener is called directly rather than relying on setCurrentTab
                // to fire it.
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

    void exitToSiteList() {
        Intent intent = new Intent();
        intent.setClass(this, SitesListActivity.class);
        // With CLEAR_TOP, an existing SitesListActivity in the task is reused and the activities
        // above it are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
        TabMainPanel.this.finish();
        // Cleared so the next visit does not start with the first back tap already counted.
        doubleBackToExitPressedOnce = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Logged-out users keep whatever menu the base class builds; none of the site items are
        // added.
        if (!isLoggedIn()) {
            return super.onPrepareOptionsMenu(menu);
        }

        // The menu is rebuilt on every prepare. Clearing it first stops items from piling up.
        menu.clear();
        // Each item uses its id as its group id, so every item is its own group and dividers
        // appear between all of them.
        MenuCompat.setGroupDividerEnabled(menu, true);

        String cameraSettings = TranslationManager.getString(R.string.menu_settings);
        if (!cameraSyncComplete) {
            cameraSettings +=  " " + TranslationManager.getString(R.string.menu_sync);
        }

        Boolean biometricLoginEnabled = ApplicationController.getInstance().getBiometricLoginEnabled();
        boolean isMasterUser = isMasterUserInCamera() || isMasterUserInPanel();
        boolean gsmOrCameraOnlySite = dualMode || siteWithCamerasOnly;
        // This is simply the negation of gsmOrCameraOnlySite: true for sites that are neither dual
        // mode nor camera-only.
        boolean communicatingViaCamera = !gsmOrCameraOnlySite;
        boolean staticIpOnlySite = chosenSiteGlobal == null ? false : chosenSiteGlobal.isStaticIpOnlySite();

        updatePushState();

        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        // Static-IP-only sites get a reduced menu with just "enable all features" and feedback,
        // plus switch user when biometrics are on.
        if (!staticIpOnlySite) {
            if (gsmOrCameraOnlySite) {
                menu.add(105, 105, 0, TranslationManager.getString(R.string.menu_media_files));
            }
            if(gsmOrCameraOnlySite && isMasterUser) {
                // The label follows only the first camera's privacy state. This needs the site's
                // camera list to have at least one entry.
                boolean privacyModeStatus = ((CameraFromSwanModel) RuntimeStatusManager.getInstance()
                        .getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().get(0)).getPrivacyModeStatus();
                int stringID = privacyModeStatus ?  R.string.menu_privacy_disable :  R.string.menu_privacy_enable ;
                menu.add(102, 102, 0, TranslationManager.getString(stringID));
            }

            if (isMasterUser) {
                menu.add(101, 101, 0, TranslationManager.getString(R.string.menu_edit_site));
            }
            if (communicatingViaCamera && isMasterUser) {
                menu.add(103, 103, 0, TranslationManager.getString(R.string.menu_panel_users));
            }

            // Push settings are shown for every non-master user and, for master users, only on
            // sites that are not camera-only or dual mode.
            if (communicatingViaCamera || !isMasterUser) {
                menu.add(104, 104, 0, TranslationManager.getString(R.string.menu_push_notifications) + " - " + pushNotificationsStatusString);
            }

            menu.add(106, 106, 0, TranslationManager.getString(R.string.menu_sounds));

            if (gsmOrCameraOnlySite && isMasterUser) {
                MenuItem item = menu.add(108, 108, 0, cameraSettings);
                // While camera sync is incomplete, the item shows the animated loading icon and
                // its label gets the sync suffix added above.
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

            if (chosenSiteGlobal != null) {
                V5Site v5Site = BasicConvertibleObject.fromJSON(chosenSiteGlobal.getSiteSwanData(), V5Site.class);
                if (v5Site != null && v5Site.installerData != null) {
                    menu.add(115, 115, 0, TranslationManager.getString(R.string.menu_service));
                }
            }
            if (gsmOrCameraOnlySite && isMasterUser) {
                // For example, 3 pending updates gives "<about site> (3)" with a dot icon. At 0
                // the plain label is used with no icon.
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
        // The preference is a nullable Boolean, and null counts as disabled.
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
                // Each link of the chain is null-checked, so a missing module or socket just
                // reports the module as not connected.
                boolean moduleConnected = module != null && module._panel != null && module._socket != null &&  module._socket.socket != null && module._socket.socket.isConnected();
                // Non-master camera users are sent to push configuration instead of camera
                // settings.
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
                // The user code is cleared in the database, the site model and the runtime state
                // before the screen closes.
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
        // The base class is called for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    void openServiceDialog(Context context, SitesFromDbModel chosenSiteGlobal) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customTitleView = inflater.inflate(R.layout.dialog_installer_service, null);

        InstallerInfoView installerInfoView = customTitleView.findViewById(R.id.installerInfoView);

        // chosenSiteGlobal must be non-null here. The menu item that opens this dialog is only
        // added when it is.
        V5Site v5Site = BasicConvertibleObject.fromJSON(chosenSiteGlobal.getSiteSwanData(), V5Site.class);
        if (v5Site != null && v5Site.installerData != null) {
            // With an email, the installer is shown from that email and its hash. Otherwise
            // loadInstallerFromServer is called instead.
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


    private LottieDrawable createLottieDrawableForMenu() {
        final LottieDrawable drawable = new LottieDrawable();
        // The drawable is returned at once and the composition is attached when loading finishes,
        // so the icon stays blank until then. If loading fails it stays blank and the error is
        // logged.
        LottieTask<LottieComposition> task = LottieCompositionFactory.fromRawRes(this, R.raw.loading);
        task.addListener(composition -> {
            drawable.setComposition(composition);
            drawable.setRepeatCount(LottieDrawable.INFINITE);
            // Fixed scale and speed for the small menu icon. The animation loops forever once the
            // composition is loaded.
            drawable.setScale(0.23f);
            drawable.playAnimation();
            drawable.setSpeed(0.7f);
        });
        task.addFailureListener(throwable -> Timber.e("Error loading camera animation: " + throwable));
        return drawable;
    }

    private void updateToolbar() {
        SitesFromDbModel siteData = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        // With no site data, the title is blank.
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
        // The troubles badge is hidden for camera-only sites, after module communication failed,
        // with no panel yet, or with zero troubles. Otherwise it shows the count.
        if ((this.siteWithCamerasOnly ||  this.ipModleCommunicatuionFailed || module == null || module._panel == null || siteData.getTroublesToDisplay().size() <= 0)) {
            troublesLayout.setVisibility(View.GONE);
        } else {
            troublesLayout.setVisibility(View.VISIBLE);
            troublesCounterTextView.setText(String.valueOf(siteData.getTroublesToDisplay().size()));
        }
    }


    private void updateBillingIcon() {
        ConstraintLayout daysLayout = toolbar.findViewById(R.id.site_toolbar_billing_layout);
        if ((chosenSiteGlobal == null) || (chosenSiteGlobal.isStaticIpOnlySite() || (!isMasterUserInCamera() && !isMasterUserInPanel())))
            return;

        if (toolbar != null) {
            int daysLeft = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getDaysLeft();
            // Over 30 days, the billing badge is hidden. From 11 to 30 days the icon is green, and
            // at 10 or fewer (including 0 or negative) it is orange.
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


    private void updatePushState() {
        try {
            // Shown as on only when both the user and the master panic settings are on. Any
            // exception, such as no site or settings yet, shows the loading text instead.
            pushNotificationState = this.chosenSiteGlobal.getUserPushSettings().alarmPanic && this.chosenSiteGlobal.getMasterPushSettings().alarmPanic;
            pushNotificationsStatusString = TranslationManager.getString(pushNotificationState ? R.string.check_box_on : R.string.check_box_off);
        } catch (Exception ignore) {
            pushNotificationsStatusString = TranslationManager.getString(R.string.loading);
        }
    }

    private void updatePanicFabView() {
        if (panicV2Fragment != null && panicV2Fragment.getView() != null) {
            // Hidden when logged out or while choosing PGMs. It is only set visible when not
            // already visible, so it is not re-set on every call.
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
        // Skipped while finishing, when logged out, or once the fragment's state is saved.
        if (!isFinishing() && isLoggedIn() && !panicV2Fragment.isStateSaved()) {
            panicV2Fragment.loadData(chosenSiteGlobal, module);
        }
    }


    public void checkOrGetPanelUsers() {
        // Runs only for master panel users with mModuleLoginStatus 2 and a loaded user list. A
        // forced fetch happens only when no user in the list passes isValidPanelUser.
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
            // The flag stops repeat fetches. Only the failure callback clears it, so after a
            // success only a forced call fetches again.
            if (!mPanelUserParsingStarted || force) {
                mPanelUserParsingStarted = true;
                ((IPanel) module._panel).getUsersFromPanel(new TAction[]{(reUseObject) -> onPanelUsersResponse(true, reUseObject)}, new TAction[]{(reUseObject) -> {mPanelUserParsingStarted = false; onPanelUsersResponse(false, reUseObject);}});
            }
        }
    }

    private void onPanelUsersResponse(boolean success, Object reUseObject) {
        Timber.e("PANEL USER RESPONSE " + success + " * " + reUseObject);
        runOnUiThread(() -> {
            // Failed responses never reload the list. They only allow a new fetch through the
            // cleared flag.
            if (!isFinishing() && success) reloadPanelUserList();
        });
    }

    boolean mReloadPanelUserListRunning;
    boolean mShouldReloadPanelUserList;

    private void reloadPanelUserList() {
        if (isFinishing()) {
            return;
        }
        // Requests made during a reload are merged into a single follow-up reload that runs after
        // the current one finishes.
        if (mReloadPanelUserListRunning) {
            mShouldReloadPanelUserList = true;
            return;
        }

        mReloadPanelUserListRunning = true;
        (new AsyncTask<Void, Void, Void>() {
            // The list is filled on the background thread. The shared panel user list is only
            // replaced in onPostExecute, on the UI thread.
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
                    // The running flag is cleared before the pending check so that the follow-up
                    // call is not merged again.
                    mReloadPanelUserListRunning = false;
                    if (mShouldReloadPanelUserList) {
                        mShouldReloadPanelUserList = false;
                        reloadPanelUserList();
                    }
                }
            }
        }).execute();
    }



    private void loadCameraUpgradeInfoList() {
        // The site's cameras are handed to the runtime manager before the process runs.
        RuntimeStatusManager.getInstance().setCameraFromSwanModelArrayListForUpdate(chosenSiteGlobal.getCameraFromSwanModelArrayList());
        GetCameraUpdateInfoProcess proc = new GetCameraUpdateInfoProcess();
        proc.run(this, new GetCameraUpdateInfoProcess.OnCompletionListener() {
            @Override
            public void onRequestCompleted(GetCameraUpdateInfoProcess p, String key, SoftwareUpdateInfo info) {
            }

            @Override
            public void onProcessCompleted(GetCameraUpdateInfoProcess p, HashMap<String, SoftwareUpdateInfo> result) {
                // Results arriving after the activity starts finishing are dropped, leaving
                // cameraVersionReceived unchanged.
                if (!isFinishing()) {
                    RuntimeStatusManager.getInstance().setCameraUpgradeInfoList(result);
                    chosenSiteGlobal.setJsonParsed(true);
                    cameraVersionReceived = true;
                }
            }
        });
    }

}
