/*
 * Checks a site at login by pinging every camera of the site. When the site has an IP module or
 * PCS, it also starts a module connect and waits for the local ConnectionProcessFinished
 * broadcast. mCameraPingedCount counts pings still pending and mModuleConnectResult marks the
 * module result; both are read and written under the instance lock, and onProcessCompleted fires
 * when both show nothing left to wait for. Each camera is resolved through
 * updateControlConnectionFromSDP, pinged remotely with a fallback URI, then pinged over the LAN
 * when possible, and each ping ends in onCameraPingCompleted. run stores the listener before
 * setup, since completion can be reported during setupRequests itself.
 */
package com.renvotra.gold.volley;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.GetPingStatusResponse;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;

import java.util.ArrayList;

/**
 * Role
 * - Process Site entry form DB
 * - ping all cameras
 * - try to connect to site module
 */
public class SiteLoginPingAndConnectProcess {

    /**
     * A null site makes run report completion at once without any requests.
     */
    public SitesFromDbModel site;

    /**
     * Pings started but not yet finished; raised in the setup loop and lowered in
     * onCameraPingCompleted.
     */
    int mCameraPingedCount = 0;

    OnCompletionListener mOnCompletionListener;

    /**
     * Position of this site in the stored site list, set during setup.
     */
    int mSiteIndex = 0;

    String mSiteId;

    /**
     * Set when the module connect broadcast arrives, or at setup when the site has no IP module or
     * PCS. onProcessCompleted needs this and a zero ping count.
     */
    boolean mModuleConnectResult = false;

    /**
     * Parsed ping replies keyed by camera index. A LAN reply replaces the remote one for the same
     * index, and cameras with no parsed reply have no entry.
     */
    SparseArray<GetPingStatusResponse> mStatusResponseList
            = new SparseArray<GetPingStatusResponse>();

    SitesRepository mDataSource;

    public SiteLoginPingAndConnectProcess(SitesFromDbModel site) {
        this.site = site;
    }

    public interface OnCompletionListener {
        void onCameraPingCompleted(
                SiteLoginPingAndConnectProcess process,
                SitesFromDbModel site,
                CameraFromSwanModel latest,
                boolean connected,
                GetPingStatusResponse pingStatus
        );

        void onModuleConnectResult(SiteLoginPingAndConnectProcess process, final Intent result);

        void onProcessCompleted(SiteLoginPingAndConnectProcess process);
    }

    /**
     * Created on first use, and reopened before returning whenever it was closed.
     */
    SitesRepository getDataSource() {
        if (mDataSource == null)
            mDataSource = new SitesRepository(ApplicationController.getInstance());

        if (!mDataSource.isOpen())
            mDataSource.open();

        return mDataSource;
    }

    /**
     * Matches on user ID and email, both ignoring case, and skips null entries. No site or no
     * match gives 0, the same as the first site.
     */
    int getSiteIndex() {
        if (site != null) {
            ArrayList<SitesFromDbModel> sites = getDataSource().getAllSites();
            int count = sites.size();
            for (int i = 0; i < count; i++) {
                SitesFromDbModel sd = sites.get(i);
                if(sd == null) continue;
                if (sd.getSiteUserId()
                        .equalsIgnoreCase(site.getSiteUserId()) &&
                        sd.getSiteEmailId().equalsIgnoreCase(site.getSiteEmailId())
                )
                    return i;
            }
        }

        return 0;
    }

    void setupRequests() {
        boolean noPending = false;
        if (site != null) {
            final ApplicationController appController = ApplicationController.getInstance();
            mSiteIndex = getSiteIndex();
            // The counter and the module flag are reset so a repeated run starts from zero.
            mCameraPingedCount = 0;
            mModuleConnectResult = false;
            mSiteId = site.getSiteUserId();

            //try to connect to module only if site has an IP module or PCS
            if (site.getIpModule() != null || site.getPcs() != null) {
                // The connect result comes back only as a broadcast, which the receiver registered
                // next handles.
                ConnectOrDisconnectToIp150OrPcs.startActionConnect(appController, site, false);
                LocalBroadcastManager
                        .getInstance(appController)
                        .registerReceiver(new BroadcastReceiver() {

                            @Override
                            public void onReceive(final Context context, final Intent intent) {
                                // Unregistered first, so only the first broadcast is counted.
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                                final boolean done;
                                // The flag and the count are taken under the same lock the ping
                                // callbacks use. So exactly one of this receiver and the last
                                // finishing ping sees both conditions met and reports completion.
                                synchronized (SiteLoginPingAndConnectProcess.this) {
                                    mModuleConnectResult = true;
                                    done = mCameraPingedCount == 0;
                                }
                                if (mOnCompletionListener != null)
                                    mOnCompletionListener.onModuleConnectResult(
                                            SiteLoginPingAndConnectProcess.this, intent
                                    );

                                if(done)
                                    mOnCompletionListener.onProcessCompleted(SiteLoginPingAndConnectProcess.this);
                            }
                        }, new IntentFilter("ConnectionProcessFinished"));
            }

            // Each camera is counted under the lock before its connection lookup starts, so a fast
            // reply cannot drive the count below the number still pending.
            for (int i = 0; i < site.getCameraFromSwanModelArrayList().size(); i++) {

                final int cameraIndex = i;
                final CameraFromSwanModel camera = site.getCameraFromSwanModelArrayList().get(i);

                synchronized (this) {
                    mCameraPingedCount++;
                }

                camera.updateControlConnectionFromSDP(
                        appController,
                        "paradox",
                        new Runnable() {
                            @Override
                            public void run() {
                                // The address check and ping run on a new thread rather than
                                // inside the connection callback.
                                new Thread(() -> {
                                    // A loopback address or HTTP port 0 counts as unreachable, and
                                    // the camera finishes as not connected without any request.
                                    if((camera.getIpAddress() != null && camera.getIpAddress().equals("127.0.0.1")) ||
                                            (camera.getHttpPort() != null && camera.getHttpPort().equals("0"))) {
                                        onCameraPingCompleted(camera, cameraIndex, false);
                                        return;
                                    }
                                    pingStatus(camera, cameraIndex, "/app/ping");
                                }).start();
                            }
                        });
            }

            // With no IP module or PCS there is no module result to wait for.
            if (site.getIpModule() == null && site.getPcs() == null) {
                // The flag is set only after every camera is counted, so a ping that finishes mid
                // loop cannot complete early. If the last ping ended before this block, noPending
                // is true and completion fires below; otherwise that ping fires it.
                synchronized (this) {
                    mModuleConnectResult = true;
                    noPending = mCameraPingedCount == 0;
                }
            }
        }

        // Completes at once only when there is nothing to wait for: no site, or no module or PCS
        // and no camera ping still pending.
        if (site == null || (site.getIpModule() == null && site.getPcs() == null && noPending))
            if (mOnCompletionListener != null)
                mOnCompletionListener.onProcessCompleted(this);
    }

    /**
     * Tries /app/ping first. An unsuccessful or empty reply retries once with /app/pingstatus, and
     * a second miss finishes the camera as not connected.
     */
    void pingStatus(final CameraFromSwanModel camera, final int index, final String uri) {
        if (camera != null) {
            new CameraRequestAppPingStatus(
                    camera.getIpAddress(), camera.getHttpPort(), uri,
                    site.getSiteServerPassword(), new BasicRequest.ResponseListener() {

                @Override
                public void onResponse(final BasicRequest.Response response) {
                    if (response.isSuccess() && !TextUtils.isEmpty(response.data)) {

                        final GetPingStatusResponse status = CameraRequestAppPingStatus.parseResponse(
                                site, index, response
                        );

                        // Stored before the LAN ping, so the remote result stands if the LAN ping
                        // is skipped or fails.
                        mStatusResponseList.append(index, status);

                        pingToLocal(camera, index);

                    } else if (!"/app/pingstatus".equalsIgnoreCase(uri)) {
                        pingStatus(camera, index, "/app/pingstatus");
                    } else onCameraPingCompleted(camera, index, false);
                }
            }).execute(ApplicationController.getInstance());
        }
    }

    /**
     * The LAN request is added only for a non-loopback LAN address while the device is on Wi-Fi.
     * The set is run either way, and its completion callback finishes the camera as connected.
     */
    void pingToLocal(final CameraFromSwanModel camera, final int index) {
        //check if local connection is allowed and run ping to local IP
        final BasicRequestSet localSet = new BasicRequestSet();

        if (camera != null && camera.getCameraHostLanConnection() != null
                && camera.getCameraHostLanConnection().getAddress() != null
                && !camera.getCameraHostLanConnection().getAddress().equals("127.0.0.1")
                && InsightBaseActivity.isConnectedWifi(ApplicationController.getInstance())) {
            localSet.addRequest(new CameraRequestAppPingStatus(
                    camera.getCameraHostLanConnection().getAddress(),
                    String.valueOf(camera.getCameraHostLanConnection().getPort()),
                    "/app/ping",
                    site.getSiteServerPassword(), null
            ));
        }

        localSet.run(ApplicationController.getInstance(), new BasicRequestSet.OnCompletionListener() {
            @Override
            public void onRequestCompleted(
                    BasicRequestSet set, int key, BasicRequest.Response response) {

                // A successful LAN reply replaces the remote status stored for this index.
                if (response.isSuccess() && !TextUtils.isEmpty(response.data)) {
                    GetPingStatusResponse status = CameraRequestAppPingStatus.parseResponse(
                            site, index, response
                    );

                    mStatusResponseList.append(index, status);
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet set) {
                onCameraPingCompleted(camera, index, true);
            }
        });
    }

    /**
     * Decrements and checks under the lock; done needs both no pending pings and the module
     * result.
     */
    void onCameraPingCompleted(final CameraFromSwanModel camera, final int index, final boolean connected) {
        final boolean done;
        synchronized (this) {
            mCameraPingedCount--;
            done = mCameraPingedCount == 0 && mModuleConnectResult;
        }
        if (mOnCompletionListener != null) {
            // The status passed is the stored reply for this index, or null when none was parsed.
            mOnCompletionListener.onCameraPingCompleted(
                    SiteLoginPingAndConnectProcess.this,
                    site,
                    camera,
                    connected,
                    mStatusResponseList.get(index)
            );

            // Completion is reported only after this camera's callback.
            if(done)
                mOnCompletionListener.onProcessCompleted(SiteLoginPingAndConnectProcess.this);
        }
    }

    /**
     * The listener is stored before setup because setup may report completion synchronously.
     */
    public void run(Context context, OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
        setupRequests();
    }
}
