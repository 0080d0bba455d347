/*
 * Sends one Volley ping-status request for each camera with a non-zero HTTP port, across the sites
 * held by RuntimeStatusManager, and broadcasts a sites-list status when replies arrive.
 * onHandleIntent first sizes per-site arrays from that list. It then walks each site's cameras,
 * numbers them, sets a priority by position and adds each request to the shared queue. The first
 * reply for a site cancels that site's other queued requests before the broadcast; errors are only
 * logged.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.volley.CameraRequestPingStatus;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class ServicePingStatusSitesListFinal extends IntentService implements Response.ErrorListener, Response.Listener<CameraRequestPingStatus.GetPingStatusResponse> {

    int numberOfCamerasTotal;
    private boolean[] cameraDataReceived;
    private volatile boolean[] sitesCountFinished;
    private volatile int[] threadsCountStarted;
    /**
     * The list is taken from RuntimeStatusManager on each intent. When it is null it becomes an
     * empty list, so the loops below do nothing.
     */
    ArrayList<SitesFromDbModel> ArrayListOfSiteDataSentToPingStatus;
    /**
     * Read when the service is created, and fetched again once created if it was null then.
     */
    RequestQueue queue = RuntimeStatusManager.getInstance().getQueue();

    private static ExecutorService pool;

    public ServicePingStatusSitesListFinal() {
        super("ServicePingStatusSitesListFinal");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        initLocalVar();
        initThreadPool();
    }

    private void initLocalVar() {
        this.ArrayListOfSiteDataSentToPingStatus = RuntimeStatusManager.getInstance().getValuesSentToPingStatus();
        //fall back to an empty list when no sites were handed over
        if (this.ArrayListOfSiteDataSentToPingStatus == null) {
            this.ArrayListOfSiteDataSentToPingStatus = new ArrayList<>();
        }
        // Each of the three arrays has one slot per site, indexed by the site's position in the
        // list.
        this.cameraDataReceived = new boolean[ArrayListOfSiteDataSentToPingStatus.size()];
        this.sitesCountFinished = new boolean[ArrayListOfSiteDataSentToPingStatus.size()];
        this.threadsCountStarted = new int[ArrayListOfSiteDataSentToPingStatus.size()];
        for (int indexSite = 0; indexSite < this.ArrayListOfSiteDataSentToPingStatus.size(); indexSite++) {
            if (this.ArrayListOfSiteDataSentToPingStatus.get(indexSite).getCameraFromPMHModelArrayList().size() > 0) {
            }
        }
    }

    private void initThreadPool() {
        for (int indexSite = 0; indexSite < this.ArrayListOfSiteDataSentToPingStatus.size(); indexSite++) {
            for (int indexCam = 0; indexCam < ArrayListOfSiteDataSentToPingStatus.get(indexSite).getCameraFromPMHModelArrayList().size(); indexCam++) {

                ((CameraFromPMHModel) this.ArrayListOfSiteDataSentToPingStatus.get(indexSite).getCameraFromPMHModelArrayList().get(indexCam)).setIndexInArray(indexCam);

                // A port of "0" means no request is sent for that camera. The check calls equals
                // on the port, so the port must not be null.
                if(!((CameraFromPMHModel) this.ArrayListOfSiteDataSentToPingStatus.get(indexSite).getCameraFromPMHModelArrayList().get(indexCam)).getHttpPort().equals("0")) {
                    CameraRequestPingStatus cameraRequestPingStatus = new CameraRequestPingStatus(((CameraFromPMHModel) this.ArrayListOfSiteDataSentToPingStatus.get(indexSite).getCameraFromPMHModelArrayList().get(indexCam)).getIpAddress(), ((CameraFromPMHModel) this.ArrayListOfSiteDataSentToPingStatus.get(indexSite).getCameraFromPMHModelArrayList().get(indexCam)).getHttpPort(), indexSite, indexCam, this.ArrayListOfSiteDataSentToPingStatus.get(indexSite).getSiteServerPassword(), this, this);
                    // Priority follows the camera's position in the list, not the number of
                    // requests sent. Example: with ports "80", "0" and "554", camera 0 is
                    // IMMEDIATE, camera 1 sends nothing and camera 2 is NORMAL.
                    switch (indexCam){
                        case 0 :
                            cameraRequestPingStatus.setPriority(Request.Priority.IMMEDIATE);
                            break;
                        case 1 :
                            cameraRequestPingStatus.setPriority(Request.Priority.HIGH);
                            break;
                        default :
                            cameraRequestPingStatus.setPriority(Request.Priority.NORMAL);
                            break;
                    }
                    // With no queue, the shared queue is created and the field takes it before
                    // this camera's request is added.
                    if(queue == null) {
                        RuntimeStatusManager.getInstance().setQueue(this.getApplicationContext());
                        queue = RuntimeStatusManager.getInstance().getQueue();
                    }
                    // If the queue still cannot be obtained, the request is dropped without any
                    // error.
                    if(queue != null)
                        queue.add(cameraRequestPingStatus);

                }

                if (this.ArrayListOfSiteDataSentToPingStatus.get(indexSite).getCameraFromPMHModelArrayList().size() == 0 && this.ArrayListOfSiteDataSentToPingStatus.get(indexSite).getIp150() != null && !this.ArrayListOfSiteDataSentToPingStatus.get(indexSite).getIp150().getSwPort().equals("0")) {
                }
            }
            /*Sites without cameras get no area data*/
            if (this.ArrayListOfSiteDataSentToPingStatus.get(indexSite).getCameraFromPMHModelArrayList().size() == 0)
                RuntimeStatusManager.getInstance().getAreaFromPingStatus().put(indexSite, null);
        }
    }

    private void sendLocalBroadCast() {
        Intent intent = new Intent("pingStatusSitesListStatus");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("volley error", "pingStatus string: " + error.toString());

    }

    @Override
    public void onResponse(CameraRequestPingStatus.GetPingStatusResponse response) {
        // Cancels every ping-status request for the replying site, so once one camera answers, the
        // site's remaining cameras are not waited on. Requests for other sites are left alone. A
        // request whose site number cannot be read is kept, because the exception falls through to
        // false.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                try {

                    if (request instanceof CameraRequestPingStatus && response.siteNumber == ((CameraRequestPingStatus) request).getSiteNumber())
                        return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // The broadcast carries no extras, so it signals only that a reply came in.
        sendLocalBroadCast();

    }
}
