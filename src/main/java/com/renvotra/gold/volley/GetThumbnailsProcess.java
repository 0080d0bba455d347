/*
 * Fetches camera thumbnails for the cameras of one site. singleRun sends one request per camera in
 * a single set, once. repetitiveRun starts a separate polling loop for each camera through
 * runForCamera, which schedules itself again on a Handler after each set. manageResponse decodes
 * each base64 response into a bitmap and reports it with the camera index taken from the request
 * tag. Cameras without a valid session or login are reported through onCameraDiscarded instead of
 * being requested.
 */
package com.renvotra.gold.volley;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.Foreground;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.UtilsKt;

import timber.log.Timber;

public class GetThumbnailsProcess {
    OnCompletionListener mOnCompletionListener;
    SitesFromDbModel mSite;

    public GetThumbnailsProcess fromSite(SitesFromDbModel site) {
        mSite = site;
        return this;
    }

    /**
     * Each camera's list position is used both as its request key and as its tag, so
     * manageResponse can recover it.
     */
    public void singleRun(Context context, OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
        BasicRequestSet requestSet = new BasicRequestSet();

        if (mSite != null && mSite.getCameraFromSwanModelArrayList() != null) {
            int size = mSite.getCameraFromSwanModelArrayList().size();
            for (int index = 0; index < size; index++)
                addRequest(requestSet, index, mSite.getCameraFromSwanModelArrayList().get(index));
        }

        requestSet.run(context, new BasicRequestSet.OnCompletionListener() {
            @Override
            public void onRequestCompleted(BasicRequestSet process, int indexInProcess, BasicRequest.Response response) {
                manageResponse(process, indexInProcess, response);
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet process) {
                if (mOnCompletionListener != null)
                    mOnCompletionListener.onRequestSetCompleted(GetThumbnailsProcess.this);
            }
        });
    }

    public void repetitiveRun(final Context context, OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;

        if (mSite != null && mSite.getCameraFromSwanModelArrayList() != null) {
            int size = mSite.getCameraFromSwanModelArrayList().size();
            for (int index = 0; index < size; index++) {
                runForCamera(context, mSite.getCameraFromSwanModelArrayList().get(index), index, true);
            }
        }
    }

    public void runForCamera(final Context context, final CameraFromSwanModel camera, final int index, final boolean repetitive) {
        // The base OnCompletionListener's shouldStopRunning returns true, so a listener that does
        // not override it ends the loop before any request is made; with a null listener this
        // check never stops it.
        if ((mOnCompletionListener != null && mOnCompletionListener.shouldStopRunning(this)) || context == null || (context instanceof Activity && ((Activity) context).isFinishing()))
            return;

        BasicRequestSet requestSet = new BasicRequestSet();
        // A null camera counts as status 0; only status 2 leads to a request.
        int cameraLoginStatus = camera != null ? camera.getLoginStatus() : 0;
        // The app counts as in the background when Foreground reports it, or when the context is
        // an InsightBaseActivity that reports itself paused.
        boolean isInBackground = Foreground.get(context).isBackground() ? true : context instanceof InsightBaseActivity ? ((InsightBaseActivity) context).activityPaused() : false;

        // Request a thumbnail only while in the foreground and the camera is logged in
        if (!isInBackground && cameraLoginStatus == 2) {
            addRequest(requestSet, index, camera);
        } else if (!isInBackground) {
            Timber.e("Camera " + camera.getSerialNumber() + " not yet logged in");
        }

        // create a delay based on ui status
        final int delay = isInBackground || cameraLoginStatus == 1 ?
                100 :
                ConstantsData.thumbnailRefreshTime * 1000;


        // The set is run even when it has no request, and the loop continues only through
        // onRequestSetCompleted. The next cycle is scheduled 100 ms later when in the background
        // or at login status 1, otherwise after thumbnailRefreshTime seconds, so a value of 5
        // gives 5000 ms.
        requestSet.run(context, new BasicRequestSet.OnCompletionListener() {
            @Override
            public void onRequestCompleted(BasicRequestSet process, int indexInProcess, BasicRequest.Response response) {
                manageResponse(process, indexInProcess, response);
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet process) {
                // Keep running for the same camera index
                if (repetitive)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Calls runForCamera again with the same camera object and index, so
                            // the stop conditions, login status and background state are checked
                            // again on every cycle.
                            runForCamera(context, camera, index, repetitive);
                        }
                    }, delay);
                else if (mOnCompletionListener != null)
                    mOnCompletionListener.onRequestSetCompleted(GetThumbnailsProcess.this);
            }
        });
    }

    /**
     * The tag is the camera index as an Integer, which manageResponse casts back.
     */
    void addRequest(BasicRequestSet requestSet, int index, CameraFromSwanModel camera) {
        if (requestSet != null && camera != null) {
            // Request only with a valid session on a logged in camera, otherwise discard the camera
            if (InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(camera) && camera.isLoggedIn()) {
                CameraRequestGetThumbnail command = new CameraRequestGetThumbnail(camera, null);
                command.setTag(index);

                requestSet.addRequest(index, command);
            } else {
                if (mOnCompletionListener != null)
                    mOnCompletionListener.onCameraDiscarded(this, index, camera);
            }
        }
    }

    /**
     * The listener is called for every response. On failure, missing data or any exception during
     * decoding, it receives a camera index of -1 and a null bitmap. Decoded bytes are scaled to
     * the maximum thumbnail size that UtilsKt returns for both dimensions.
     */
    void manageResponse(BasicRequestSet process, int indexInProcess, BasicRequest.Response response) {
        int cameraIndex = -1;
        Bitmap thumb = null;

        try {
            if (response.isSuccess()) {
                BasicRequest command = process.getRequestList().get(indexInProcess);
                cameraIndex = (Integer) command.getTag();

                if (response.data != null) {
                    int thumbnailTargetSize = UtilsKt.getCameraThumbnailDecodeMaxSize(ApplicationController.getInstance());
                    byte[] decodedByte = Base64.decode(response.data, Base64.DEFAULT);
                    thumb = UtilsKt.getBitmapFromByteArray(decodedByte, thumbnailTargetSize, thumbnailTargetSize);
                }
            }
        } catch (Exception e) {
        }

        if (mOnCompletionListener != null)
            mOnCompletionListener.onRequestCompleted(this, process, indexInProcess, cameraIndex, thumb);
    }

    /**
     * A class with no-op defaults, so callers override only the callbacks they need;
     * shouldStopRunning has to be overridden to return false for repetitive polling to run.
     */
    public static class OnCompletionListener {
        public void onRequestCompleted(GetThumbnailsProcess process, BasicRequestSet requestSet, int process2RequestsIndex, int cameraIndexInProcess1, Bitmap thumbnail) {
        }

        public void onRequestSetCompleted(GetThumbnailsProcess process) {
        }

        public void onCameraDiscarded(GetThumbnailsProcess process, int index, CameraFromSwanModel camera) {
        }

        public boolean shouldStopRunning(GetThumbnailsProcess process) {
            return true;
        }
    }
}
