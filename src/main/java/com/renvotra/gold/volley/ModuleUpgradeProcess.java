/*
 * Drives one module firmware upgrade through the server. It fetches the version list when no
 * target version was given, checks the module against that version, queues the upgrade, and then
 * reports progress each time the caller polls getProgress. Every step reports through
 * deliverStatus, which records the last phase and data and forwards them to the listener, firing
 * onProcessFinish after a success or failure status. The listener and any beta key should be set
 * before startUpdate, because the first status is delivered synchronously and the key is read when
 * the version request is built. The usual order is GET_VERSION_LIST, SENDING_UPGRADE_REQUEST and
 * UPGRADE_STARTED, then repeated PROGRESS_UPDATE until a finish status.
 */
package com.renvotra.gold.volley;

import android.content.Context;

import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.IPModuleModel;
import com.renvotra.gold.Models.ManagedConnection;
import com.renvotra.gold.Models.ModuleUpdateStatusResponse;
import com.renvotra.gold.Models.ModuleVersion;
import com.renvotra.gold.Models.ModuleVersionResponse;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.UpgradeQueueResponse;
import com.renvotra.gold.R;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Role
 * - Process fail/error messages and fire OnCompletionListener
 * - Check progress and fire onStatusChange to update UI
 * - Create connection to swan for action
 */
public class ModuleUpgradeProcess {

    /**
     * The queue accepted the upgrade. Unlike the two finish statuses, this does not fire
     * onProcessFinish, so the caller has to start polling getProgress.
     */
    public final static  int STATUS_UPGRADE_STARTED = 1;

    public final static int STATUS_GET_VERSION_LIST = 2;

    public final static int STATUS_SENDING_UPGRADE_REQUEST = 3;

    /**
     * Progress updates are forwarded but never stored in mLastStatus, so getLastStatus keeps
     * reporting the last phase.
     */
    public final static int STATUS_PROGRESS_UPDATE = 4;

    public final static int STATUS_PROCESS_FINISH_SUCCESS = 5;

    public final static int STATUS_PROCESS_FINISH_FAIL = 6;

    SitesFromDbModel mSite;

    IPModuleModel mModule;

    ModuleVersion mModuleVersion;

    OnCompletionListener mOnCompletionListener;

    /**
     * Lets getProgress keep only one status request outstanding; it is cleared when that request's
     * response arrives.
     */
    boolean mGetProgressRunning = false;

    /**
     * Sent with the version list request; a null or empty key makes that request ask for the prod
     * list.
     */
    String mBetaKey;
    /**
     * Zero until the first delivery, since no status constant uses it.
     */
    int mLastStatus = 0;

    /**
     * Latest parsed progress reply; on a failed finish its upgradeFailed flag is set before it is
     * delivered.
     */
    ModuleUpdateStatusResponse mLastProgressStatus;
    /**
     * Data from the most recent delivery of any status, including progress updates, and null for
     * statuses sent without data.
     */
    Object mLastData = null;


    public interface OnCompletionListener {

        /**
         * report status change
         * @param process current process
         * @param status status that changed to
         * @param data related data
         * @param error message related to the status
         */
        void onStatusChange(ModuleUpgradeProcess process, int status, Object data, String error);

        /**
         * called when the process finishes, either successfully or with a failure
         * @param process current process
         */
        void onProcessFinish(ModuleUpgradeProcess process);
    }

    public ModuleUpgradeProcess(SitesFromDbModel site, IPModuleModel module, ModuleVersion moduleVersion){
        mSite = site;
        mModule = module;
        mModuleVersion = moduleVersion;
    }

    public ModuleUpgradeProcess setOnCompletionListener(OnCompletionListener cl){
        mOnCompletionListener = cl;
        return this;
    }

    /**
     * start the upgrade, using the given {@link Context} to run the queue
     * @param activity context used to run the queue
     * @param force  force the upgrade even if has same version number
     * @return the process for fluent usage
     */
    public ModuleUpgradeProcess startUpdate(final Context activity, boolean force){
        // A preset version skips the lookup. Otherwise the version is first resolved by module
        // type, and sendUpdateRequest runs from that response.
        if(mModuleVersion == null){
            getModuleVersionList(activity,force);
        }else{
            sendUpdateRequest(activity,force);
        }

        return this;
    }

    public ModuleUpgradeProcess setBetaKey(String key){
        mBetaKey = key;
        return this;
    }

    void getModuleVersionList(final Context activity, final boolean force){
        // Reported before the request is sent.
        deliverStatus(STATUS_GET_VERSION_LIST,null,null);
        new SwanGetModuleVersions(new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(final BasicRequest.Response response) {
                final ModuleVersionResponse mvr = BasicConvertibleObject.fromJSON(
                        response.data, ModuleVersionResponse.class
                );

                // A reply that does not parse ends the process as a failure with the empty list
                // message.
                if(mvr == null){
                    deliverStatus(STATUS_PROCESS_FINISH_FAIL, null, TranslationManager.getString(R.string.version_list_empty));
                    return;
                }

                // With no module the version stays null, and the not found failure below is
                // reported.
                if(mModule !=null)
                    mModuleVersion = mvr.getVersion(mModule.getModuleType());

                if(mModuleVersion == null){
                    deliverStatus(
                            STATUS_PROCESS_FINISH_FAIL, null,
                            TranslationManager.getString(R.string.module_version_not_found)
                    );
                    return;
                }

                // Continues on the same path that startUpdate takes when a version was preset.
                sendUpdateRequest(activity,force);
            }
        }, mBetaKey).execute(activity);
    }

    void sendUpdateRequest(final Context activity, final boolean force){


        // If either value is missing, the process ends as failed before anything is sent.
        if(mModule == null || mModuleVersion == null){
            deliverStatus(
                    STATUS_PROCESS_FINISH_FAIL, null,
                    TranslationManager.getString(R.string.module_info_not_available)
            );
            return;
        }

        // Without force, matching version strings, compared ignoring case, end as success without
        // queuing. For example, module version 1.2 against target 1.2 finishes at once, and
        // onProcessFinish fires.
        if(force == false && mModule.getVersion().equalsIgnoreCase(mModuleVersion.version)){
            deliverStatus(
                    STATUS_PROCESS_FINISH_SUCCESS, null,
                    TranslationManager.getString(R.string.module_has_latest_version)
            );
            return;
        }

        deliverStatus(STATUS_SENDING_UPGRADE_REQUEST, null,null);

        SwanUpgradeQueue swanUpgradeQueue = new SwanUpgradeQueue(new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(final BasicRequest.Response response) {
                UpgradeQueueResponse uqr = BasicConvertibleObject.fromJSON(
                        response.data, UpgradeQueueResponse.class
                );

              Timber.e("MODULE UPGRADE RESPONSE = "+response.data);

                // A connected reply interrupts the refresh thread of the current managed
                // connection.
                if(uqr != null && uqr.response != null && uqr.response.connected){
                    ManagedConnection managedConnection = RuntimeStatusManager.getInstance().getManagedConnection();

                    if(managedConnection != null && managedConnection.getRefreshThread() != null){
                        managedConnection.getRefreshThread().interrupt();
                    }
                }

                // Success only moves to UPGRADE_STARTED, passing the server result as the error
                // text. Any other reply, including one that does not parse, fails with the server
                // error or an empty string.
                if(uqr != null && uqr.isSuccess())
                    deliverStatus(STATUS_UPGRADE_STARTED, null, uqr.response.serverResult);
                else deliverStatus(STATUS_PROCESS_FINISH_FAIL, null, uqr != null ? uqr.error : "");
            }
        });

        // PCS modules take one fixed password, static IP only sites another fixed one, and other
        // modules their stored module password.
        final String password = mModule.isPcs() ? "admin" : mSite.isStaticIpOnlySite() ?
                "paradox" : mModule.getModulePassword();

        // The serial is passed twice. Static IP only sites send their public IP and port; other
        // sites send an empty string and port 0.
        swanUpgradeQueue.add(
                mSite, mModule.getModuleType(), mModule.getSerial(), password,
                mModule.getModuleMac(), mModule.getSerial(),
                mSite.isStaticIpOnlySite() ? mSite.getStaticIpData().getPublicIp() : "",
                mSite.isStaticIpOnlySite() ? mSite.getStaticIpData().getPublicPort() : 0,
                mModuleVersion
        );

        swanUpgradeQueue.execute(activity);
    }

    public ModuleUpgradeProcess getProgress(final Context activity){
        // Returns at once while a previous poll is pending or when there is no module, so repeated
        // calls do not stack requests.
        if(mGetProgressRunning || mModule == null) return this;

        mGetProgressRunning = true;
        new SwanGetModuleUpdateStatus(mModule.getSerial(), new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                Timber.e("GET PROGRESS = "+response.data);
                // Cleared before parsing so the next poll can go out even when this reply does not
                // parse; a reply that does not parse delivers nothing.
                mGetProgressRunning = false;
                final ModuleUpdateStatusResponse mus = BasicConvertibleObject.fromJSON(
                        response.data, ModuleUpdateStatusResponse.class
                );

                if(mus != null){
                    mLastProgressStatus = mus;
                    // The progress update is delivered first, so a finishing reply produces two
                    // statuses in a row.
                    deliverStatus(STATUS_PROGRESS_UPDATE,mLastProgressStatus,null);
                    // Fails when the module has a serial and the reply names a different one,
                    // unless the reply's error is No such module. It also fails when the reply
                    // says complete below 100 percent. For example, complete at 80 fails and
                    // complete at 100 succeeds.
                    if((!"No such module".equalsIgnoreCase(mus.error) &&
                            mModule.getSerial() != null && !mModule.getSerial().equalsIgnoreCase(mus.serial)) ||
                            (mus.upgradeComplete && mus.progress < 100)
                    ){
                        mLastProgressStatus.upgradeFailed = true;
                        deliverStatus(STATUS_PROCESS_FINISH_FAIL,mLastProgressStatus,null);
                    }else if(mus.upgradeComplete)
                        deliverStatus(STATUS_PROCESS_FINISH_SUCCESS,mLastProgressStatus,null);
                }
            }
        }).execute(activity);

        return this;
    }

    void deliverStatus(final int status, final Object data, final String error){
        // Progress updates leave the recorded phase unchanged, while the data is always replaced.
        mLastStatus = status == STATUS_PROGRESS_UPDATE ? mLastStatus : status;
        mLastData = data;
        // Without a listener, statuses are only recorded, and the finish callback does not fire
        // either.
        if(mOnCompletionListener != null){
            mOnCompletionListener.onStatusChange(this,status,data,error);

            // Only the two finish statuses close the process, and onStatusChange always runs
            // before onProcessFinish.
            if(Arrays.asList(STATUS_PROCESS_FINISH_SUCCESS, STATUS_PROCESS_FINISH_FAIL)
                    .contains(status)){

                //inform that process is finish
                mOnCompletionListener.onProcessFinish(this);


            }
        }
    }

    public int getLastStatus(){
        return mLastStatus;
    }

    public Object getLastData(){
        return mLastData;
    }
}
