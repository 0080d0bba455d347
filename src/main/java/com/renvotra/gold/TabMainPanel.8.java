package com.renvotra.gold;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.renvotra.gold.Activities.SiteLogin;
import com.renvotra.gold.Activities.SmartPushConfiguration;
import com.renvotra.gold.Adapters.DoorListUnlockAdapter;
import com.renvotra.gold.CustomViews.CameraThumbnailListView;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.CameraSessionResponse;
import com.renvotra.gold.Models.CameraThumbnailViewHolder;
import com.renvotra.gold.Models.SingleCamera;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraRequestGetInfo;
import com.renvotra.gold.volley.CameraRequestLogin;
import com.renvotra.gold.volley.CameraRequestSession;
import com.renvotra.gold.volley.CameraRequestSetConfig;
import com.renvotra.gold.volley.GetThumbnailsProcess;
import java.util.ArrayList;
import java.util.Calendar;
import org.json.JSONObject;

import timber.log.Timber;

public class TabMainPanel extends InsightBaseActivity implements  View.OnClickListener {


    CameraThumbnailListView cameraThumbnailList;
    private DoorListUnlockAdapter doorListUnlockAdapter;
    private DoorUnlockAdapterDataSetObserver doorUnlockAdapterDataSetObserver;
    private ListView doorsUnlockListView;
    private Button doorSortButton;
    private PNNeware module = null;
    /**
     * The chained assignment gives both masks FILT_ALL.
     */
    private int doorViewTypeUnlock_mask = zoneViewTypeBypass_mask = FILT_ALL;
    private ViewFlipperCleanupOnHome doorFlipper;
    private SitesFromDbModel chosenSiteGlobal;
    boolean mGetThumbnailsRunning;
    /**
     * Any change in the door adapter refreshes the badges.
     */
    private class DoorUnlockAdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            refreshBadges();
        }
        @Override
        public void onInvalidated() {
        }
    }
    private void initCameraThumbnailList() {
        if (isFinishing()) {
            return;
        }

        // Setup runs once. Later calls only refresh the existing adapter.
        if (null != cameraThumbnailList) {
            cameraThumbnailList.getAdapter().notifyDataSetChanged();
            return;
        }
        cameraThumbnailList = findViewById(R.id.cameraThumbnailList);
        cameraThumbnailList.setFlingEnabled(false);
        cameraThumbnailList.setData(chosenSiteGlobal != null ? chosenSiteGlobal.getCameraFromSwanModelArrayList() : null);
        // Grid setup is posted so it runs on the UI thread after the current pass. Each of the 2
        // columns gets half the screen width: a 1080 px wide screen gives 540 px per cell.
        cameraThumbnailList.post(() -> {
            cameraThumbnailList.setGrid(true, 2, UtilsKt.getScreenSize(this).widthPixels/ 2);
        });
        cameraThumbnailList.setCameraThumbnailViewHolderDelegate(new CameraThumbnailViewHolder.CameraThumbnailViewHolderDelegate() {
            @Override
            public void onPreviewClick(CameraThumbnailViewHolder thumbnailViewHolder) {
                if (thumbnailViewHolder == null || thumbnailViewHolder.camera == null) {
                    return;
                }
                // A camera in status 3 takes the session and login path again. Its error count and
                // status are reset so the adapter reloads it from scratch.
                if (thumbnailViewHolder.camera.status == 3) {
                    launchLoginIntentForSpecificCamera(thumbnailViewHolder.camera.cameraIndex);
                    thumbnailViewHolder.camera.errorResponsesCount = 0;
                    thumbnailViewHolder.camera.status = 0;
                    cameraThumbnailList.getAdapter().loadCamera(thumbnailViewHolder.camera);
                } else if (checkIfSessionKeyAndSessionIdAreValid(thumbnailViewHolder.camera.cameraFromSwanModel)) {
                    // Video opens only with a valid session id and key. Otherwise the tap does
                    // nothing.
                    startVODActivity(thumbnailViewHolder.camera.cameraIndex, 2);
                }
            }

            @Override
            public void onSwitchChanged(CameraThumbnailViewHolder thumbnailViewHolder, boolean isChecked, boolean isTouched) {
                // Only user-driven toggles send a request. Changes made while binding rows arrive
                // with isTouched false and are ignored, so rebinding never pushes config to the
                // camera.
                if (isTouched) {
                    int cameraIndex = thumbnailViewHolder.camera.cameraIndex;
                    // cameraIndex is used as a position in the site's camera list, so the
                    // thumbnail order must match that list.
                    CameraFromSwanModel cameraFromSwanModel = chosenSiteGlobal.getCameraFromSwanModelArrayList().get(cameraIndex);
                    // Order matters. The model is marked in progress and updated first, then
                    // copied into a SingleCamera, changed, and written back. The request is built
                    // from the updated model.
                    cameraFromSwanModel.setSmartPushInProgress(true);
                    cameraFromSwanModel.setRomEnabled(isChecked);
                    final SingleCamera singleCamera = SingleCamera.copyFromCameraFromPMHModel(cameraFromSwanModel);
                    singleCamera.setSmartPushSettings(isChecked, isChecked, isChecked, singleCamera.smartPush.interval, singleCamera.name.cameraName);
                    singleCamera.updateCameraFromPMHModel(cameraFromSwanModel);
                    CameraRequestSetConfig requestSetConfig = new CameraRequestSetConfig(cameraFromSwanModel, new BasicRequest.ResponseListener() {
                        @Override
                        public void onResponse(BasicRequest.Response response) {
                            // Only a Result-Code of 0 counts as success. A missing or non-numeric
                            // header reads as -1 and shows the connection toast. No toast is shown
                            // once the activity is finishing.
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
     * Resets every camera's login status to 0. It does nothing when there is no site or camera
     * list.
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

    private void getThumbnails() {
        // Guards against a second repetitive thumbnail loop. The flag is set before the process
        // starts, so a re-entrant call returns here.
        if (isFinishing() || mGetThumbnailsRunning) {
            return;
        }

        mGetThumbnailsRunning = true;
        Timber.e("CAMERA X THUMBNAIL STARTED " + Calendar.getInstance().getTimeInMillis());
        GetThumbnailsProcess getThumbs = new GetThumbnailsProcess();
        // While the activity is paused the process is given a null site instead of the chosen one.
        getThumbs
                .fromSite(!activityPaused() ? chosenSiteGlobal : null)
                .repetitiveRun(this, new GetThumbnailsProcess.OnCompletionListener() {
                    @Override
                    public void onRequestSetCompleted(GetThumbnailsProcess fromCam) {
                        isFinishing();
                    }

                    @Override
                    public boolean shouldStopRunning(GetThumbnailsProcess process) {
                        // The repetitive run stops as soon as the activity is finishing.
                        return isFinishing();
                    }

                    @Override
                    public void onRequestCompleted(GetThumbnailsProcess getThumbs, BasicRequestSet requestSet, int requestIndex, int modelIndex, Bitmap bitmap) {
                        // The camera list can be null or shorter than when the request set was
                        // built. An out-of-range or negative modelIndex drops the result instead
                        // of throwing.
                        if (isFinishing() ||  modelIndex < 0 ||
                                chosenSiteGlobal.getCameraFromSwanModelArrayList() == null ||
                                chosenSiteGlobal.getCameraFromSwanModelArrayList().size() <= modelIndex) {
                            return;
                        }

                        CameraFromSwanModel camera = chosenSiteGlobal.getCameraFromSwanModelArrayList().get(modelIndex);
                        camera.setBitmap(bitmap);

                        int errorCode;
                        // A missing response for this slot is treated like an unreadable header
                        // and gives -1.
                        BasicRequest.Response resp = requestSet.getResponseList().get(requestIndex);
                        if (resp != null) {
                            errorCode = UtilsKt.getInt(resp.getHeader("Result-Code"), -1);
                        } else {
                            errorCode = -1;
                        }
                        cameraThumbnailList.getAdapter().updateCamera(camera, bitmap, errorCode == 4);
                        Timber.e("CAMERA X " + camera.getSerialNumber() + " THUMBNAIL RECEIVED " + Calendar.getInstance().getTimeInMillis());
                    }

                    @Override
                    public void onCameraDiscarded(GetThumbnailsProcess getThumbsProcess, int indexInRequestSet, CameraFromSwanModel discardedCamera) {
                        // A discarded camera loses its bitmap, and its cell is redrawn without
                        // one.
                        discardedCamera.setBitmap(null);
                        if (cameraThumbnailList.getAdapter() != null) {
                            cameraThumbnailList.getAdapter().updateCamera(discardedCamera, null, false);
                        }
                    }
                });
    }

    /**
     * The session request comes first. Login follows from its callback.
     */
    private void launchLoginIntentForSpecificCamera(int cameraNum) {
        launchSessionRequestForSpecificCamera(cameraNum);
    }

    private void launchSessionRequestForSpecificCamera(final int cameraNum) {
        final SitesFromDbModel siteLoginOneSiteSwanData = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();

        // Reads the site from RuntimeStatusManager, not chosenSiteGlobal. An unknown site, a
        // missing list or an out-of-range cameraNum sends no request.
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

                        // Everything is checked again because the list may have changed while the
                        // request was in flight.
                        if (sessionResponse != null && sessionResponse.session != null && RuntimeStatusManager.getInstance() != null &&
                                siteLoginOneSiteSwanData != null && siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList() != null &&
                                siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().size() > cameraNum) {

                            siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setSessionID(sessionResponse.session.id);
                            siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setSessionKey(sessionResponse.session.key);

                            // Login must come after the session id and key are stored, because
                            // loginToCamera reads them back from the model.
                            loginToCamera(cameraNum);
                        }
                    }
                }
        ).execute(this);
    }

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

    private void parseCameraData(String response, int cameraNum) {

        try {
            JSONObject obj = new JSONObject(response);
            // The wrapper always holds "params", so this check always passes. Any missing key
            // throws JSONException and is caught below, leaving the fields set before the failure
            // in place.
            JSONObject wrapper = new JSONObject();
            wrapper.put("params", obj);
            if (wrapper.has("params")) {
                final SitesFromDbModel siteLoginOneSiteSwanData = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();

                // Account.Type is required. SubType is optional and left unchanged when absent.
                siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setCpUserType(wrapper.getJSONObject("params").getJSONObject("Account").getInt("Type"));
                if (wrapper.getJSONObject("params").getJSONObject("Account").has("SubType")) {
                    siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setSubType(wrapper.getJSONObject("params").getJSONObject("Account").getInt("SubType"));
                }

                siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setZoneName(wrapper.getJSONObject("params").getJSONObject("Module").getJSONObject("Assignment").getJSONObject("Zone").getString("Label").trim());
                // Login status 2 and pingable are set only after the zone label has parsed.
                siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setLoginStatus(2);
                siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setPingable(true);
                // With Areas, the first area's Id goes to both the site and the camera. Without
                // Areas, the zone Id becomes the site's area and the camera's area stays as it
                // was.
                if (wrapper.getJSONObject("params").getJSONObject("Module").getJSONObject("Assignment").has("Areas")) {
                    siteLoginOneSiteSwanData.setAreaId(wrapper.getJSONObject("params").getJSONObject("Module").getJSONObject("Assignment").getJSONArray("Areas").getJSONObject(0).getInt("Id"));
                    siteLoginOneSiteSwanData.getCameraFromSwanModelArrayList().get(cameraNum).setAreaID(wrapper.getJSONObject("params").getJSONObject("Module").getJSONObject("Assignment").getJSONArray("Areas").getJSONObject(0).getInt("Id"));
                } else {
                    siteLoginOneSiteSwanData.setAreaId(wrapper.getJSONObject("params").getJSONObject("Module").getJSONObject("Assignment").getJSONObject("Zone").getInt("Id"));
                }
                // Only user type 4 fetches the system data. Camera info is requested for every
                // successful parse.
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
     * Listeners and the empty view are detached before the observer is unregistered and the
     * adapter released. An exception at any step skips the remaining steps.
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

    private boolean panelSupportsDoor() {
        if (module != null && module._panel != null) {
            PNPanel p = module._panel;
            // True only for a PNEVO panel with _swVer of 3 or higher. It is false when there is no
            // module or panel.
            return (p instanceof PNEVO) && p._swVer > 2;
        }
        return false;
    }

    /**
     * Requires module and module._panel to be non-null, since the panel's doors are read directly.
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
        // With no doors, the flipper is hidden and the no-door stub is inflated. A ViewStub can be
        // inflated only once, so a second run here with no doors throws.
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

        // Each tap moves to the next order: A - Z, Z - A, 1 - 32, 32 - 1, then back to A - Z. An
        // unknown value resets to A - Z. sortType is static on DoorModel, so the choice is shared
        // by every adapter and survives this activity.
        doorSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Syncs the label with the sort order already in effect when the panel is built.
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
        // The empty view is cleared before the adapter is attached, so the ListView does not
        // toggle a stale empty view.
        doorsUnlockListView.setEmptyView(null);
        doorsUnlockListView.setAdapter(doorListUnlockAdapter);
    }
}
