/*
 * Lists the cameras of the logged-in site with periodically refreshed thumbnails and lets the user
 * toggle or open each camera's ROT setting. onCreate takes the site from RuntimeStatusManager and
 * binds its camera list to the adapter. onResume either sends an expired session back to the sites
 * list or starts the thumbnail loop. Each pass writes bitmaps into the camera models by index,
 * then schedules the next pass. Toggling sends a camera configuration request and marks the
 * camera's ROT state only after the device answers with result code 0.
 */
package com.renvotra.gold.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotra.gold.Adapters.CamerasLVAdapter;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.CustomViews.LoadingScreenDialog;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.Foreground;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.SingleCamera;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraRequestSetConfig;
import com.renvotra.gold.volley.GetThumbnailsProcess;

public class RotChooseCameraActivity extends InsightBaseActivity implements AdapterView.OnItemClickListener {

    CamerasLVAdapter camerasLVAdapter;

    SitesFromDbModel chosenSite;
    ListView rot_list_activity_lv;
    /**
     * Set while a thumbnail pass is in flight, so calls from onResume and the timer cannot start a
     * second pass; it is cleared only when a pass completes while the activity is not finishing.
     */
    boolean mGetThumbnailsRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allowKickOut();
        setContentView(R.layout.listview_layout_activity);
        generalInit();
    }

    private void generalInit() {
        // actionBarInit must run first because it sets chosenSite, and initVar hands that site's
        // camera list to the adapter.
        actionBarInit();
        initVar();
    }

    void getThumbnails() {
        // At most one thumbnail pass runs at a time, and only while the app is in the foreground.
        // A timer firing in the background ends the loop until onResume starts it again; one firing
        // after this screen was destroyed (a configuration change recreates it) ends it for good.
        if (!isFinishing() && !isDestroyed() && Foreground.get(RotChooseCameraActivity.this).isForeground() && !mGetThumbnailsRunning) {
            mGetThumbnailsRunning = true;
            new GetThumbnailsProcess().fromSite(chosenSite)
                    .singleRun(RotChooseCameraActivity.this, new GetThumbnailsProcess.OnCompletionListener() {
                        @Override
                        public void onRequestCompleted(GetThumbnailsProcess process, BasicRequestSet requestSet,
                                                       int statusCode, int index, Bitmap bitmap) {
                            if (!isFinishing()) {
                                // Bitmaps are matched to cameras by index, so a null camera list
                                // or an index outside it drops the bitmap.
                                if (index >= 0 && chosenSite.getCameraFromSwanModelArrayList() != null && chosenSite.getCameraFromSwanModelArrayList().size() > index) {
                                    if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getWidth() > 0) {
                                        chosenSite.getCameraFromSwanModelArrayList().get(index).setBitmap(bitmap);
                                        camerasLVAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onRequestSetCompleted(GetThumbnailsProcess process) {
                            if (!isFinishing()) {
                                // The flag is cleared before rescheduling so the delayed
                                // getThumbnails can start the next pass; the delay is
                                // thumbnailRefreshTime seconds, so for example 10 gives 10000 ms.
                                mGetThumbnailsRunning = false;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getThumbnails();
                                    }
                                }, ConstantsData.thumbnailRefreshTime * 1000);
                            }
                        }
                    });

        }
    }

    private void actionBarInit() {
        setActionBar(R.layout.ab_general_layout);
        chosenSite = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        ((TextView) findViewById(R.id.tv_title_of_page)).setText(chosenSite.getSiteLabel() + " - " + TranslationManager.getString(R.string.rot_activity_camera_selection));
    }

    private void initVar() {
        rot_list_activity_lv = findViewById(R.id.site_list_activity_lv);
        camerasLVAdapter = new CamerasLVAdapter(this, R.layout.general_users_lv_item, chosenSite.getCameraFromSwanModelArrayList(),
                this::fireSetROT, this);
        rot_list_activity_lv.setAdapter(camerasLVAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null session key or the value "-1" means the camera is not logged in, which shows a
        // toast instead of opening ROTSettings; ROTSettings receives the list position as
        // "cameraNumber".
        if (chosenSite.getCameraFromSwanModelArrayList().get(position).getSessionKey() == null ||
                chosenSite.getCameraFromSwanModelArrayList().get(position).getSessionKey().equals("-1"))
            setInsiteToastMessage(R.string.rot_activity_camera_not_logged_in);
        else {
            Intent i = new Intent(this, ROTSettings.class);
            i.putExtra("cameraNumber", position);
            startActivity(i);
            overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);
        }
    }

    /**
     * Takes the row position from the view's Integer tag; a missing or non-Integer tag leaves -1,
     * and like any out-of-range position the click is ignored. The request asks for the opposite
     * of the camera's current ROT state.
     */
    public void fireSetROT(View v) {
        int pos = -1;

        if (v != null && v.getTag() instanceof Integer)
            pos = (Integer) v.getTag();

        if (pos < 0 || pos >= chosenSite.getCameraFromSwanModelArrayList().size()) {
            return;
        }

        sendParametersToServer(pos, !chosenSite.getCameraFromSwanModelArrayList().get(pos).isRotEnabled());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (RuntimeStatusManager.getInstance().isSessionOver()) {
            // An expired session returns to the sites list, clearing the activities above it, and
            // no thumbnail pass is started.
            Intent i = new Intent(RotChooseCameraActivity.this, SitesListActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
        } else {
            getThumbnails();
        }
    }

    /**
     * Sends a ROT on/off configuration for one camera; without a valid session key and id and a
     * ROT settings model, only a toast is shown. The three smart-push flags all follow setEnable.
     * The shared ROT model and setRomEnabled are updated before the request, while setRotEnabled,
     * which the list shows, changes only on success.
     */
    private void sendParametersToServer(final int cameraIndex, final boolean setEnable) {
        CameraFromSwanModel cameraFromSwanModel = chosenSite.getCameraFromSwanModelArrayList().get(cameraIndex);
        if (checkIfSessionKeyAndSessionIdAreValid(cameraFromSwanModel)
                && RuntimeStatusManager.getInstance().getRotSetSettingModel() != null) {
            SingleCamera cameraSettings = new SingleCamera();
            cameraSettings.setSmartPushSettings(setEnable, setEnable, setEnable,
                    cameraFromSwanModel.getSmartPushTime(), cameraFromSwanModel.getDisplayZoneName());
            cameraSettings.updateCameraFromPMHModel(cameraFromSwanModel);
            RuntimeStatusManager.getInstance().getRotSetSettingModel().setROT_Enabled(setEnable ? 1 : 0);
            cameraFromSwanModel.setRomEnabled(setEnable);
            LoadingScreenDialog loadingScreenDialog = LoadingScreenDialog.show(this, null);
            new CameraRequestSetConfig(cameraFromSwanModel, new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(BasicRequest.Response response) {
                    if (!isFinishing()) {
                        loadingScreenDialog.dismiss();
                        // The fallback passed to getInt is -1, so anything other than an explicit
                        // 0 shows the connection-problem toast.
                        int resultCode = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                        if (resultCode == 0) {
                            cameraFromSwanModel.setRotEnabled(setEnable);
                            camerasLVAdapter.notifyDataSetChanged();
                        } else {
                            setInsiteToastMessage(R.string.settings_activity_connection_problem);
                        }
                    }
                }
            }).requestSetRot(cameraSettings,
                    SingleCamera.rotZonesToSend(cameraIndex)).execute(this);
        } else {
            setInsiteToastMessage(R.string.thumbnail_activity_cannot_connect);
        }
    }

    public void NothingHappand(View v) {
    }
}
