package com.renvotra.gold;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Activities.TokenActivationActivity;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Models.ManagedConnection;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.ZoneModelFromServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base of the app's screens: the open sites database, the logged-in site's user rights, toasts and
 * dialogs in the app's translations, the action bar, the keyboard, network state, and the return
 * to the start when a screen of a logged-in site outlives the process that logged in.
 */
public class InsightBaseActivity extends AppCompatActivity {

    /** A CP user of this type on a camera is the site's master user. */
    public static final int CP_USER_TYPE_MASTER = 4;

    public static String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

    /** Site registration tokens of the cloud server and of the camera service, by site e-mail. */
    public static HashMap<String, String> tokenForSwanByEmail = new HashMap<>();
    public static HashMap<String, String> tokenForPMH_ByEmail = new HashMap<>();

    /** The sites database, opened by the first screen that needs it and shared by all. */
    public static SitesRepository dataSource;

    static boolean advancedModeSelected = false;

    protected boolean isBackPressed = false;

    private boolean mPaused = true;
    private Snackbar mExitSnackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    protected void onPause() {
        mPaused = true;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        isBackPressed = true;
        super.onBackPressed();
    }

    /** True from onPause until the next onResume. */
    public boolean activityPaused() {
        return mPaused;
    }

    /**
     * A screen of a logged-in site calls this first thing. When the process was restarted under it
     * (the site login and Splash never ran in this process) the app starts again from Splash.
     */
    public void allowKickOut() {
        if (!RuntimeStatusManager.getInstance().validApplicationSession) {
            Intent intent = new Intent(this, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    public void initializeDB() {
        if (dataSource == null) {
            dataSource = new SitesRepository(getApplicationContext());
        }
        if (!dataSource.isOpen()) {
            dataSource.open();
        }
    }

    /** The logged-in site as it is stored, or null when none is logged in. */
    public static SitesFromDbModel extractInitialDataFromDB() {
        SitesFromDbModel site = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        if (site == null || dataSource == null) {
            return site;
        }
        SitesFromDbModel stored = dataSource.getSiteBySiteId(site.getId());
        return stored != null ? stored : site;
    }

    /** Opens the token activation of the first site whose installation is still pending. */
    public void checkPendingInstallationSites() {
        ArrayList<SitesFromDbModel> pending = GeneralSettingsManager.getPendingInstallationSiteList(this);
        if (pending != null && !pending.isEmpty()) {
            RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(pending.get(0));
            startActivity(new Intent(this, TokenActivationActivity.class));
        }
    }

    /** Back to the site list, closing the screens above it. */
    public void goToHome() {
        Intent intent = new Intent(this, SitesListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // ----- user rights of the logged-in site -----

    public static boolean isMasterUserInCamera() {
        SitesFromDbModel site = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        if (site == null || site.getCameraFromSwanModelArrayList() == null) {
            return false;
        }
        for (CameraFromSwanModel camera : site.getCameraFromSwanModelArrayList()) {
            if (camera.isLoggedIn() && camera.getCpUserType() == CP_USER_TYPE_MASTER) {
                return true;
            }
        }
        return false;
    }

    /** The user that logged in to the panel of the site is its master user. */
    public static boolean isMasterUserInPanel() {
        PNPanel panel = connectedPanel();
        return panel != null && isMasterUserBasedOnUserId(panel._userId);
    }

    /** Door access is the master's in the panel, or the camera's master when no panel is reached. */
    public static boolean isMasterUserForAccess() {
        return connectedPanel() != null ? isMasterUserInPanel() : isMasterUserInCamera();
    }

    /** EVO panels number their master user 1, the other panels 2. */
    public static boolean isMasterUserBasedOnUserId(int userId) {
        return userId == (connectedPanel() instanceof PNEVO ? 1 : 2);
    }

    private static PNPanel connectedPanel() {
        ManagedConnection connection = RuntimeStatusManager.getInstance().getManagedConnection();
        if (connection == null || connection.getModule() == null) {
            // a site login hands its panel on through the area summary (TabMainPanel.updateAreas)
            AreaControlSummary summary = RuntimeStatusManager.getInstance().getAreaControlSummary();
            return summary == null || summary.getAreasTheOriginal() == null || summary.getAreasTheOriginal().isEmpty()
                    ? null : summary.getAreasTheOriginal().get(0).panel;
        }
        return connection.getModule()._panel;
    }

    public static boolean isAdvancedModeSelected() {
        return advancedModeSelected;
    }

    /**
     * A camera can be asked for data while it holds the session id and key of its login; "-1" is
     * the camera's value until its session is answered (and after it is dropped), no session.
     */
    public static boolean checkIfSessionKeyAndSessionIdAreValid(CameraFromSwanModel camera) {
        return camera != null && !TextUtils.isEmpty(camera.getSessionID()) && !TextUtils.isEmpty(camera.getSessionKey())
                && !"-1".equals(camera.getSessionID()) && !"-1".equals(camera.getSessionKey());
    }

    /** The label the cloud server gave a zone of the logged-in site, or "". */
    public static String locateZoneLabel(int zoneNumber) {
        ArrayList<ZoneModelFromServer> zones = RuntimeStatusManager.getInstance().getZoneModelFromServerArrayList();
        if (zones != null) {
            for (ZoneModelFromServer zone : zones) {
                if (zone.getZoneNumber() == zoneNumber) {
                    return zone.getZoneLabel() != null ? zone.getZoneLabel() : "";
                }
            }
        }
        return "";
    }

    /** A fixed pool of the given size whose queue holds any number of waiting tasks. */
    public static ExecutorService newScheduledThreadPool(int numberOfThreads) {
        return new ThreadPoolExecutor(numberOfThreads, numberOfThreads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    // ----- messages -----

    public void setInsightToast(int stringId) {
        setInsightToast(stringId, Toast.LENGTH_SHORT);
    }

    public void setInsightToast(int stringId, int duration) {
        setInsightToast(TranslationManager.getString(stringId), duration);
    }

    public void setInsightToast(String message, int duration) {
        if (!isFinishing()) {
            Toast.makeText(this, message, duration).show();
        }
    }

    public void setInsiteToastMessage(int stringId) {
        setInsightToast(stringId, Toast.LENGTH_LONG);
    }

    /** An alert with the given texts; a null title, button text or listener is left out. */
    public static void showGenericDialog(Context context, String title, String message, String negativeText,
                                         String positiveText, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (title != null) builder.setTitle(title);
        if (negativeText != null) builder.setNegativeButton(negativeText, null);
        if (positiveText != null) builder.setPositiveButton(positiveText, positiveListener);
        builder.show();
    }

    /**
     * The first press shows "press back again to exit" in [container] for two seconds; a second
     * press within them closes the screen.
     */
    public void tapTwiceToExit(View container) {
        if (mExitSnackbar != null && mExitSnackbar.isShownOrQueued()) {
            finish();
            return;
        }
        if (container == null) {
            finish();
            return;
        }
        mExitSnackbar = Snackbar.make(container, TranslationManager.getString(R.string.sites_list_activity_back_to_exit), Snackbar.LENGTH_LONG);
        TextView text = mExitSnackbar.getView().findViewById(R.id.snackbar_text);
        if (text != null) text.setGravity(Gravity.CENTER_HORIZONTAL);
        mExitSnackbar.show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isFinishing() && mExitSnackbar != null) mExitSnackbar.dismiss();
        }, 2000);
    }

    // ----- action bar and keyboard -----

    /** Shows [layoutId] as the whole action bar. */
    public void setActionBar(int layoutId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(layoutId);
            actionBar.setElevation(0);
        }
    }

    public void toggleBackButton(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void showKeyboard(View view) {
        if (view != null) {
            view.requestFocus();
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            focused.clearFocus();
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // ----- network -----

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** "wifi", "2g", "3g", "4g", "5g", or "" when there is no connection. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return "";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "3g";
        }
    }

    // ----- storage -----

    /** True when the app may write shared storage; otherwise asks for it and returns false. */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            return false;
        }
        return true;
    }

    /** Removes a file's entry from the media store, so galleries stop listing it. */
    public static void deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        String path = file.getAbsolutePath();
        contentResolver.delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }

    public static boolean deleteDir(File dir) {
        return UtilsKt.deleteFile(dir);
    }

    /** Length of the loading countdowns (30 s) that show a percentage while video starts. */
    static final long LOADING_COUNTDOWN_MS = 30 * 1000;

    /**
     * The percentage shown while video loads: one percent every msPerPercent ms since the 30 s
     * countdown began (spread over the whole countdown when not set), never 100 before it plays.
     */
    public int calculatePercentageForLoading(long millisUntilFinished, long msPerPercent) {
        long elapsed = Math.max(0, LOADING_COUNTDOWN_MS - millisUntilFinished);
        long step = msPerPercent > 0 ? msPerPercent : LOADING_COUNTDOWN_MS / 100;
        return (int) Math.min(99, elapsed / step);
    }

    /** This device's first IPv4 address that is not loopback (the address a camera streams to), else 127.0.0.1. */
    public String getLocalIpAddress() {
        try {
            for (java.net.NetworkInterface face : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                for (java.net.InetAddress address : java.util.Collections.list(face.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof java.net.Inet4Address)
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
        }
        return "127.0.0.1";
    }
}
