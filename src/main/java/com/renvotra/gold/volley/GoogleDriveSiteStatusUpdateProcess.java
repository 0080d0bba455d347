/*
 * A BasicRequestSet that, when run, asks each camera of the site that has a valid session for its
 * Google Drive configuration, and records on that camera whether Google Drive is enabled. The
 * requests are built in run, just before the superclass starts them, so they come from the camera
 * list at that moment. Each request's own response listener writes its result directly to its
 * camera.
 */
package com.renvotra.gold.volley;

import android.content.Context;
import android.text.TextUtils;

import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.SitesFromDbModel;

import org.json.JSONObject;

public class GoogleDriveSiteStatusUpdateProcess extends BasicRequestSet {

    public SitesFromDbModel site;

    public GoogleDriveSiteStatusUpdateProcess(SitesFromDbModel site) {
        this.site = site;
    }

    /**
     * A camera without a valid session key and id gets no request; each request is tagged with its
     * camera's list position.
     */
    void setupRequests() {
        if (site != null && site.getCameraFromSwanModelArrayList() != null) {
            for (int index = 0; index < site.getCameraFromSwanModelArrayList().size(); index++) {
                final CameraFromSwanModel camera = site.getCameraFromSwanModelArrayList().get(index);

                if (InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(camera)) {
                    String address = camera.getIpAddress();
                    String port = camera.getHttpPort();
                    String sessionKey = camera.getSessionKey();
                    String sessionId = camera.getSessionID();

                    CameraRequestGetConfig cameraRequestGetConfig = new CameraRequestGetConfig(address, port, sessionId, sessionKey, new BasicRequest.ResponseListener() {
                        @Override
                        public void onResponse(BasicRequest.Response response) {
                            camera.setGoogleDriveEnabled(getGoogleDriveStatus(response));
                        }
                    });

                    BasicRequest command = cameraRequestGetConfig.requestGetGoogleDrive();
                    command.setTag(new Integer(index));
                    addRequest(command);
                }
            }
        }
    }

    public void onGoogleDriveStatusReceived(int cameraIndex, BasicRequest.Response response) {
    }

    @Override
    public void run(Context context, OnCompletionListener listener) {
        setupRequests();
        super.run(context, listener);
    }

    /**
     * Returns true only when the response parses as JSON with a non-empty "GoogleDrive" value. A
     * missing key, an empty value or data that is not JSON gives false.
     */
    public static boolean getGoogleDriveStatus(BasicRequest.Response response) {
        boolean googleDriveEnabled;
        try {
            JSONObject object = new JSONObject(response.data);
            String gStatusAfter = object.getString("GoogleDrive");
            googleDriveEnabled = !TextUtils.isEmpty(gStatusAfter);
        } catch (Exception e) {
            googleDriveEnabled = false;
        }

        return googleDriveEnabled;
    }
}
