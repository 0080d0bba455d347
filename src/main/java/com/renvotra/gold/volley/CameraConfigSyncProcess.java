/*
 * Syncs configuration across every camera of a site in two request sets. First it sends getConfig
 * to each camera with a valid session, keyed by the camera's index in the site list. When those
 * finish, it merges the answers section by section, keeping for accounts, installer, cms and
 * system whichever copy has the highest timestamp. It then sends that single merged config with
 * setConfig to each camera that gave a parsable answer. Per-camera outcomes go to
 * onCameraSyncCompleted, and onProcessCompleted follows once the second set completes.
 */
package com.renvotra.gold.volley;

import android.content.Context;
import android.util.SparseArray;

import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.CameraGetConfigResponse;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.UtilsKt;

public class CameraConfigSyncProcess {
    SitesFromDbModel mSite;
    OnCompletionListener mOnCompletionListener;

    public CameraConfigSyncProcess(SitesFromDbModel site){
        mSite = site;
    }

    public CameraConfigSyncProcess run(final Context context, final OnCompletionListener listener) {
        mOnCompletionListener = listener;
        getCameraConfig(context);

        return this;
    }

    void getCameraConfig(final Context context) {
        // send a the getConfig to all cameras ONLINE
        // to know which configs need to be send
        BasicRequestSet requestSet = new BasicRequestSet();

        // With no site or no camera list, the set is run with no requests added.
        if (mSite != null && mSite.getCameraFromSwanModelArrayList() != null)
            for (int i = 0, size = mSite.getCameraFromSwanModelArrayList().size(); i < size; i++) {
                CameraFromSwanModel camera = mSite.getCameraFromSwanModelArrayList().get(i);

                if (InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(camera))
                    requestSet.addRequest(i, new CameraRequestGetConfig(camera, null).requestGetSyncData());
            }

        requestSet.run(context, new BasicRequestSet.OnCompletionListener() {
            @Override
            public void onRequestSetCompleted(BasicRequestSet set) {
                syncCameraConfig(context, set);
            }

            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int requestIndex, BasicRequest.Response response) {
            }
        });
    }

    void syncCameraConfig(final Context context, BasicRequestSet getConfigRequestSet){
        BasicRequestSet setConfigRequestSet = new BasicRequestSet();

        if (getConfigRequestSet != null) {
            // All sections start as null, so the first response that carries a section fills it.
            CameraGetConfigResponse newConfig = new CameraGetConfigResponse();
            SparseArray<CameraFromSwanModel> cameras = new SparseArray<>();

            // collect all the data points into the newConfig
            for (int i = 0, size = getConfigRequestSet.getResponseList().size(); i < size; i++) {
                // keyAt returns the camera index that was used when the request was added, not the
                // loop position.
                int index = getConfigRequestSet.getResponseList().keyAt(i);
                BasicRequest.Response response = getConfigRequestSet.getResponseList().get(index);
                CameraGetConfigResponse getConfigResponse = CameraGetConfigResponse.fromJSON(response.data, CameraGetConfigResponse.class);

                if (getConfigResponse != null) {

                    // Example: camera 0 reports accounts with timestamp 100 and camera 2 reports
                    // 150, so camera 2's accounts are kept; on equal timestamps the first one seen
                    // stays.
                    if (getConfigResponse.accounts != null
                            && (newConfig.accounts == null || newConfig.accounts.timestamp < getConfigResponse.accounts.timestamp))
                        newConfig.accounts = getConfigResponse.accounts;

                    if (getConfigResponse.installer != null
                            && (newConfig.installer == null || newConfig.installer.timestamp < getConfigResponse.installer.timestamp))
                        newConfig.installer = getConfigResponse.installer;

                    if (getConfigResponse.cms != null
                            && (newConfig.cms == null || newConfig.cms.timestamp < getConfigResponse.cms.timestamp))
                        newConfig.cms = getConfigResponse.cms;

                    if (getConfigResponse.system != null
                            && (newConfig.system == null || newConfig.system.timestamp < getConfigResponse.system.timestamp))
                        newConfig.system = getConfigResponse.system;

                    // Only cameras that returned a parsable config and whose index still lies
                    // inside the list become targets for the set step.
                    if (mSite != null && mSite.getCameraFromSwanModelArrayList() != null && mSite.getCameraFromSwanModelArrayList().size() > index)
                        cameras.put(index, mSite.getCameraFromSwanModelArrayList().get(index));
                }
            }

            // send the merged config to every camera that answered
            for (int i = 0, size = cameras.size(); i < size; i++) {
                int index = cameras.keyAt(i);
                CameraFromSwanModel camera = cameras.get(index);

                // The session is checked again before the set request is built.
                if (camera != null && InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(camera)) {
                    CameraRequestSetConfig requestSetConfig = new CameraRequestSetConfig(camera, null);
                    // Every target receives the same merged JSON, including the camera whose
                    // sections were already the newest.
                    setConfigRequestSet.addRequest(index, requestSetConfig.requestSetNewData(newConfig.toJSON().toString()));
                }
            }
        }

        setConfigRequestSet.run(context, new BasicRequestSet.OnCompletionListener() {
            @Override
            public void onRequestSetCompleted(BasicRequestSet set) {
                if (mOnCompletionListener != null)
                    mOnCompletionListener.onProcessCompleted(CameraConfigSyncProcess.this);
            }

            @Override
            public void onRequestCompleted(BasicRequestSet set, int position, BasicRequest.Response response) {
                // The Result-Code header is read with -1 as the fallback, so only an explicit 0
                // counts as success.
                int resultCode = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                boolean success = resultCode == 0;
                CameraFromSwanModel camera = null;

                // position is the camera index key, so camera stays null when that index is beyond
                // the current list.
                if (mSite != null && mSite.getCameraFromSwanModelArrayList() != null && mSite.getCameraFromSwanModelArrayList().size() > position)
                    camera = mSite.getCameraFromSwanModelArrayList().get(position);

                if (mOnCompletionListener != null)
                    mOnCompletionListener.onCameraSyncCompleted(CameraConfigSyncProcess.this, camera, position, response, success);
            }
        });
    }

    public interface OnCompletionListener {
        void onCameraSyncCompleted(CameraConfigSyncProcess process, CameraFromSwanModel camera, int cameraPosition, BasicRequest.Response response, boolean success);
        void onProcessCompleted(CameraConfigSyncProcess process);
    }
}
