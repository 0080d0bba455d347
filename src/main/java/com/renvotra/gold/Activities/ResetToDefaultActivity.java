/*
 * Lists the cameras picked for update and lets the user reset one to its defaults, asking for
 * confirmation and, until a reset has once succeeded, an installer code. The chosen row index is
 * kept in camPosition and read by both result paths: the request's own response listener and a
 * local broadcast receiver for "ResetToDefaultService". Both clear that camera's thumbnail and
 * session. While the activity is resumed, a scheduler posts to the main thread, which submits one
 * thumbnail fetch per camera with a live session to a worker pool. Results return to the main
 * thread and update the shared camera list shown by the adapter.
 */
package com.renvotra.gold.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvotra.gold.Adapters.UpgradeCamerasLVAdapter;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.CustomViews.LoadingScreenDialog;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.HttpCustomClient.HttpClient;
import com.renvotra.gold.HttpCustomClient.HttpResponse;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.BackgroundBatteryDrainManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.InstallerCode;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.CameraRequestInstallerResetToDefault;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetToDefaultActivity extends InsightBaseActivity {


    /**
     * Captured once, when the activity is constructed, and handed to the adapter, so changes made
     * to its items show up after notifyDataSetChanged. Its indices are used as camPosition and as
     * ServiceCallable.cameraNumber.
     */
    public ArrayList<CameraFromSwanModel> chosenSiteCameras =
            RuntimeStatusManager.getInstance().getCameraFromSwanModelArrayListForUpdate();
    public ListView update_cameras_activity_lv;
    public UpgradeCamerasLVAdapter upgradeCamerasLVAdapter;
    protected ExecutorService executorService;
    protected ScheduledExecutorService scheduler;
    protected Handler handler = new Handler();
    public View.OnClickListener singleResetPerformed;
    int numberOfCameras;
    SitesFromDbModel sitesFromDbModel;
    /**
     * valid turns true only after a successful reset; from then on, later resets reuse the stored
     * code without asking again.
     */
    InstallerCode installerCode = new InstallerCode();
    /**
     * Row index of the most recently confirmed reset. Both the response listener and the broadcast
     * receiver update the camera at this index, not one captured with the request.
     */
    int camPosition;

    /**
     * Must run before initVar, which passes singleResetPerformed into the adapter's ArmChecker;
     * onCreate keeps that order.
     */
    public void setListenerForButton() {
        singleResetPerformed = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openResetAlertDialog(v);
            }
        };
    }

    /**
     * Core and maximum size are both numberOfThreads, with zero keep-alive and an unbounded queue,
     * so extra tasks wait instead of adding threads; for 3 cameras this gives exactly 3 workers.
     */
    public static ExecutorService newScheduledThreadPool(int numberOfThreads) {

        ExecutorService executorService = new ThreadPoolExecutor(numberOfThreads, numberOfThreads, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());
        return executorService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any UI exists so no reset broadcast is missed; it is unregistered in
        // onBackPressed and onDestroy.
        registerReceiver();
        setListenerForButton();
        setContent();
        generalInit();
    }


    protected void setContent() {
        setContentView(R.layout.camera_upgrade_lv_screen);
    }

    protected void generalInit() {
        actionBarInit();
        initVar();
    }

    private void actionBarInit() {
        setActionBar(R.layout.ab_general_layout);
        // With no site data the title starts with an empty label, giving " - " followed by the
        // translated page title.
        sitesFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        ((TextView) findViewById(R.id.tv_title_of_page)).setText((sitesFromDbModel != null ? sitesFromDbModel.getSiteLabel() : "") + " - " + TranslationManager.getString(R.string.reset_to_default_activity_reset_to_default));
    }

    protected void initVar() {
        numberOfCameras = chosenSiteCameras.size();
        // The layout is shared with camera upgrading, so its upgrade-only header and summary views
        // are hidden here.
        findViewById(R.id.relativeLayout_update_title).setVisibility(View.GONE);
        findViewById(R.id.recently_updated_cameras_sum).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_details)).setText(TranslationManager.getString(R.string.reset_to_default_activity_reset_to_default));
        update_cameras_activity_lv = (ListView) findViewById(R.id.cameras_to_update_activity_lv);
        // The adapter shows chosenSiteCameras itself; the reset click listener reaches each row
        // wrapped in UpdateCameraActivity.ArmChecker together with a translated disarm message.
        upgradeCamerasLVAdapter = new UpgradeCamerasLVAdapter(this, R.layout.upgrade_camera_layout, chosenSiteCameras, false, null,
                new UpdateCameraActivity.ArmChecker(singleResetPerformed, this, TranslationManager.getString(R.string.cannot_reset_to_default_please_disarm_the_system)));
        update_cameras_activity_lv.setAdapter(upgradeCamerasLVAdapter);
    }


    protected void registerReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(resetToDefaultResponse, new IntentFilter("ResetToDefaultService"));
    }

    protected void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resetToDefaultResponse);
    }

    BroadcastReceiver resetToDefaultResponse = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as failure.
            boolean success = intent.getBooleanExtra("success", false);

            if (success) {
                Toast.makeText(ResetToDefaultActivity.this, TranslationManager.getString(R.string.reset_to_default_activity_successfully_reset), Toast.LENGTH_LONG).show();
                // Setting session key and ID to "-1" stops the refresh loop from fetching this
                // camera again, since it skips "-1" keys.
                chosenSiteCameras.get(camPosition).setBitmap(null);
                chosenSiteCameras.get(camPosition).setSessionKey("-1");
                chosenSiteCameras.get(camPosition).setSessionID("-1");
                upgradeCamerasLVAdapter.notifyDataSetChanged();
            } else {
                try {
                    // The "param" extra must hold JSON; text that fails to parse only reaches the
                    // log, and no toast is shown.
                    JSONObject jsonObj = new JSONObject(intent.getStringExtra("param"));
                    // result code 17 is not reported to the user
                    if (!jsonObj.has("Result-Code") || jsonObj.getInt("Result-Code") != 17) {
                        // A message is shown unless Result-Code is exactly 17; for example
                        // {"Result-Code":5,"Result-Message":""} falls back to showing the raw
                        // param text.
                        if (jsonObj.has("Result-Message") && !(TextUtils.isEmpty(jsonObj.getString("Result-Message")))) {
                            Toast.makeText(ResetToDefaultActivity.this, jsonObj.getString("Result-Message"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ResetToDefaultActivity.this, intent.getStringExtra("param"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    };

    /*open alert dialog to confirm resetting the camera*/
    private void openResetAlertDialog(final View v) {

        // The confirm action sits on the negative button and the "No" action on the positive one,
        // so BUTTON_NEGATIVE means reset.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(TranslationManager.getString(R.string.system_settings_activity_alert));

        // set dialog message
        alertDialog
                .setMessage(TranslationManager.getString(R.string.reset_to_default_activity_are_you_sure_you_want))
                .setCancelable(true)
                .setPositiveButton(TranslationManager.getString(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the alertDialog box and do nothing
                        dialog.cancel();
                    }
                });

        alertDialog.setNegativeButton(TranslationManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Finds the row by walking three parents up from the clicked view to the ListView,
                // so it needs the reset button to sit exactly that deep in the row layout.
                camPosition = ((ListView) (v.getParent().getParent().getParent())).getPositionForView(v);
                CameraFromSwanModel cam = chosenSiteCameras.get(camPosition);
                // Skips the code prompt only after a code has already produced a successful reset.
                if (installerCode.valid && !TextUtils.isEmpty(installerCode.code)) {
                    resetCamera(cam);
                } else {
                    showInstallerCodeDialog(cam);
                }
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();

        alert.getWindow().getAttributes();

        // setTextSize(float) uses scaled pixels, so both buttons get 18sp text.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);

    }

    /**
     * Custom dialog that asks for the installer code and starts the reset for the given camera
     * once OK is pressed with a non-empty code.
     */
    void showInstallerCodeDialog(final CameraFromSwanModel cameraFromSwanModel) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_login_installer);
        Button dialogButton = (Button) dialog.findViewById(R.id.wifi_CancelBtn);
        Button okButton = (Button) dialog.findViewById(R.id.wifi_SaveBtn);
        final EditText dialogUserCode = (EditText) dialog.findViewById(R.id.user_code);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // An empty field keeps the dialog open and asks the user to fill it in.
                if (!TextUtils.isEmpty(dialogUserCode.getText())) {
                    // The code is stored before the request; valid stays false until the camera
                    // accepts it, so a rejected code means the prompt appears again next time.
                    installerCode.code = dialogUserCode.getEditableText().toString();
                    resetCamera(cameraFromSwanModel);
                    dialog.dismiss();


                } else {
                    Toast.makeText(ResetToDefaultActivity.this, TranslationManager.getString(R.string.settings_activity_fill_all_the_filleds), Toast.LENGTH_LONG).show();
                }


            }

        });
        dialog.show();


    }

    /**
     * A null camera does nothing. Otherwise a loading dialog stays up until the response arrives.
     * The request carries the camera's address, port, session ID and key, and the installer code.
     */
    void resetCamera(CameraFromSwanModel cameraFromSwanModel) {
        if (cameraFromSwanModel != null) {
            final LoadingScreenDialog dialog = LoadingScreenDialog.show(this, null);
            new CameraRequestInstallerResetToDefault(cameraFromSwanModel.getIpAddress(), cameraFromSwanModel.getHttpPort(),
                    cameraFromSwanModel.getSessionID(), cameraFromSwanModel.getSessionKey(), installerCode.code, new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(BasicRequest.Response response) {
                    if (CameraRequestInstallerResetToDefault.isSuccess(response)) {
                        // Proves the code works, so later resets in this activity skip the prompt.
                        installerCode.valid = true;
                        chosenSiteCameras.get(camPosition).setBitmap(null);
                        chosenSiteCameras.get(camPosition).setSessionKey("-1");
                        chosenSiteCameras.get(camPosition).setSessionID("-1");
                        upgradeCamerasLVAdapter.notifyDataSetChanged();

                        Toast.makeText(ResetToDefaultActivity.this, R.string.reset_to_default_activity_successfully_reset, Toast.LENGTH_SHORT).show();

                    } else {

                        // The error text is taken from the response message, then from the
                        // Result-Message header, and last from the translated connection-problem
                        // string.
                        String msg = response.message;
                        if (TextUtils.isEmpty(msg)) {
                            msg = response.getHeader("Result-Message");
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = TranslationManager.getString(R.string.connection_problem);
                        }
                        Toast.makeText(ResetToDefaultActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    // Runs on both branches, so the loading dialog always closes once a response
                    // arrives.
                    dialog.dismiss();
                }
            }).execute(ResetToDefaultActivity.this);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops thumbnail refreshing while the activity is in the background; the null checks
        // cover the case where executorInit created nothing because the list was empty.
        if (executorService != null)
            BackgroundBatteryDrainManager.getInstance().shutdownNowExecutorService(executorService);
        if (scheduler != null)
            BackgroundBatteryDrainManager.getInstance().shutdownNowScheduledExecutorService(scheduler);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // A fresh worker pool and scheduler are built on every resume, because onPause shut the
        // previous ones down.
        executorInit();
        upgradeCamerasLVAdapter.notifyDataSetChanged();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Unregistering after super lets the receiver stop as the activity leaves; the custom
        // animation then replaces the default back transition.
        unRegisterReceiver();
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches a destroyed activity.
        unRegisterReceiver();
        super.onDestroy();
    }


    /**
     * Runs on the scheduler thread but posts its work to the main thread, where it reads the
     * site's camera list and submits fetches to executorService.
     */
    protected Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SitesFromDbModel siteFromDb = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
                    if (siteFromDb == null) {
                        return;
                    }

                    // refresh thumbnails of cameras that have an active session
                    for (int i = 0; i < siteFromDb.getCameraFromSwanModelArrayList().size(); i++) {
                        // Only cameras whose session key is non-null and not "-1" are fetched. The
                        // IP comes from chosenSiteCameras, and port, key and ID from the site
                        // list, at the same index i, so both lists must share order and
                        // chosenSiteCameras must be at least as long.
                        if (siteFromDb.getCameraFromSwanModelArrayList().get(i).getSessionKey() != null && !(siteFromDb.getCameraFromSwanModelArrayList().get(i).getSessionKey().equals("-1"))) {
                            executorService.submit(new ServiceCallable(
                                    chosenSiteCameras.get(i).getIpAddress(),
                                    siteFromDb.getCameraFromSwanModelArrayList().get(i).getHttpPort(),
                                    siteFromDb.getCameraFromSwanModelArrayList().get(i).getSessionKey(),
                                    siteFromDb.getCameraFromSwanModelArrayList().get(i).getSessionID(),
                                    i));
                        }
                    }
                }
            });
        }
    };

    private void executorInit() {

        // With zero cameras no executors are created and no thumbnails are ever requested.
        int numberOfWorkers = chosenSiteCameras.size();
        if (numberOfWorkers > 0) {
            executorService = newScheduledThreadPool(numberOfWorkers);
            executorService = BackgroundBatteryDrainManager.getInstance().getExecutorService(numberOfWorkers);
            scheduler = BackgroundBatteryDrainManager.getInstance().getNewScheduler(16);
            // First run is immediate, then repeats every ConstantsData.thumbnailRefreshTime
            // seconds until onPause shuts the scheduler down.
            scheduler.scheduleAtFixedRate(runnable, 0, ConstantsData.thumbnailRefreshTime, TimeUnit.SECONDS);

        }
    }

    /**
     * One thumbnail fetch for one camera; cameraNumber is the index into chosenSiteCameras that
     * receives the bitmap.
     */
    public class ServiceCallable implements Callable {

        String ipAddress, httpPort, sessionKey, sessionId;
        int cameraNumber;

        public ServiceCallable(String ipAddress, String httpPort, String sessionKey, String sessionId, int cameraNumber) {
            this.ipAddress = ipAddress;
            this.httpPort = httpPort;
            this.sessionKey = sessionKey;
            this.sessionId = sessionId;
            this.cameraNumber = cameraNumber;
        }


        @Override
        public String call() {
            // Nothing is ever stored in result, so call returns null; the bitmap is delivered only
            // through the callback.
            String result[] = new String[1];

            String url = "http://" + ipAddress + ":" + httpPort + "/vod/thumbnail/get";
            getThumbnailFromCamera(url, sessionKey, sessionId, cameraNumber, new TAction<Bitmap>() {
                        @Override
                        public void execute(final Bitmap bitmap) {

                            // The callback runs on a worker thread, so list and adapter changes
                            // are posted to the main thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // Checks again at delivery time because the list may have
                                    // shrunk, or a reset may have invalidated the session, while
                                    // the request was in flight.
                                    if (bitmap != null && chosenSiteCameras != null && chosenSiteCameras.size() > cameraNumber
                                            && chosenSiteCameras.get(cameraNumber) != null && checkIfSessionKeyAndSessionIdAreValid(chosenSiteCameras.get(cameraNumber))) {
                                        chosenSiteCameras.get(cameraNumber).setBitmap(bitmap);
                                    }
                                    // The list is refreshed even when the bitmap was rejected.
                                    upgradeCamerasLVAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                    , new TAction<String>() {
                        // Fetch errors are ignored; the next scheduled run simply tries again.
                        @Override
                        public void execute(String error) {

                        }
                    });

            return result[0];
        }
    }

    /**
     * Runs synchronously on the calling worker thread. It posts an empty JSON body encrypted with
     * the session ID and key, decrypts the reply into image bytes with the same key, and passes
     * the decoded bitmap to action. If the response or its content is null, neither callback runs.
     */
    public void getThumbnailFromCamera(String serverUrl, String SessionKey, String sessionID, final int cameraNumber, TAction<Bitmap> action, TAction<String> errorAction) {


        HttpClient client = new HttpClient();
        // The read timeout is ConstantsData.thumbnailRefreshTimeMilli.
        client.setReadTimeout(ConstantsData.thumbnailRefreshTimeMilli);
        try {
            JSONObject json = new JSONObject();
            HttpResponse res = client.execute(AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(json, serverUrl, sessionID, SessionKey));

            if (res != null && res.getContent() != null) {
                byte[] data = AESNewCrypt.getStringResponseForBitmap(res, SessionKey);
                // BitmapFactory returns null for bytes it cannot decode; that null is still passed
                // on and then rejected by the check in ServiceCallable.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                action.execute(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including decryption or decoding, is reported to errorAction with the
            // exception message.
            errorAction.execute(e.getMessage());

        } finally {
            // Runs on success and failure alike, so each fetch releases its own client.
            client.shutdown();
        }
    }
}
