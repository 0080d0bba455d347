/*
 * Checks the firmware upgrade status of a site's modules and applies each answer to the module it
 * belongs to. fromSite collects the site's IP module and PCS into mModuleList. run then builds one
 * SwanGetModuleUpdateStatus request per module that has a serial, keyed by that module's list
 * position. Each response is parsed, applied by updateModuleWithStatus, and passed to the listener
 * with the same position. A finished or unknown module is also removed from the site's stored list
 * of serials being upgraded. fromSite has to be called before run, because run only reads
 * mModuleList.
 */
package com.renvotra.gold.volley;

import android.content.Context;
import android.text.TextUtils;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.IPModuleModel;
import com.renvotra.gold.Models.ModuleUpdateStatusResponse;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.V5Site;
import com.renvotra.gold.UtilsKt;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetModulesUpgradeStatusProcess {
    OnCompletionListener mOnCompletionListener;
    BasicRequestSet mRequestSet;
    SitesFromDbModel mSite;
    /**
     * Holds modules of mixed types, and a module's position here is also the index of its request,
     * which lets the callback map a response back with mModuleList.get(index).
     */
    ArrayList<Object> mModuleList = new ArrayList<>();
    ArrayList<ModuleUpdateStatusResponse> mResponseList = new ArrayList<>();
    SitesRepository mDataSource;

    public ArrayList<Object> getModuleList() {
        return mModuleList;
    }

    SitesRepository getDataSource() {
        if (mDataSource == null)
            mDataSource = new SitesRepository(ApplicationController.getInstance());

        if (!mDataSource.isOpen())
            mDataSource.open();

        return mDataSource;
    }

    /**
     * Appends to the list without clearing it, so a second call adds the modules again; a null
     * site leaves the list unchanged. When both modules are present, the IP module is added first
     * and sits at position 0.
     */
    public GetModulesUpgradeStatusProcess fromSite(SitesFromDbModel site) {
        mSite = site;
        if (site != null) {
            if (site.getIpModule() != null)
                mModuleList.add(site.getIpModule());

            if (site.getPcs() != null)
                mModuleList.add(site.getPcs());
        }

        return this;
    }

    /**
     * Reads the serial from the three module types it recognizes; a null module or any other type
     * gives null.
     */
    public static String getSerialForModule(Object module) {
        String serial = null;
        if (module != null) {
            if (module instanceof IPModuleModel) {
                IPModuleModel ipModule = (IPModuleModel) module;
                serial = ipModule.getSerial();
            } else if (module instanceof V5Site.Module) {
                V5Site.Module ipModule = (V5Site.Module) module;
                serial = ipModule.serial;
            } else if (module instanceof CameraFromSwanModel) {
                CameraFromSwanModel ipModule = (CameraFromSwanModel) module;
                serial = ipModule.getSerialCameraNumber();
            }
        }
        return serial;
    }

    public void run(Context context, OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
        mRequestSet = new BasicRequestSet();

        if (mModuleList != null) {
            // A module with a null or empty serial gets no request, so request indexes can have
            // gaps; each request is added under the module's list position, not under a running
            // count.
            for (int size = mModuleList.size(), index = 0; index < size; index++) {
                String serial = getSerialForModule(mModuleList.get(index));
                if (!TextUtils.isEmpty(serial)) {
                    SwanGetModuleUpdateStatus command = new SwanGetModuleUpdateStatus(serial, null);
                    command.setTag(serial);
                    mRequestSet.addRequest(index, command);
                }
            }
        }

        mRequestSet.run(context, new BasicRequestSet.OnCompletionListener() {
            @Override
            public void onRequestCompleted(BasicRequestSet process, int index, BasicRequest.Response response) {
                // updateModuleWithStatus ignores a null result, but the listener still receives it
                // together with the module.
                ModuleUpdateStatusResponse result = ModuleUpdateStatusResponse.fromJSON(response.data, ModuleUpdateStatusResponse.class);
                updateModuleWithStatus(mModuleList.get(index), result);

                if (mOnCompletionListener != null)
                    mOnCompletionListener.onRequestCompleted(GetModulesUpgradeStatusProcess.this, mRequestSet, index, mModuleList.get(index), result);
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet process) {
                if (mOnCompletionListener != null)
                    mOnCompletionListener.onProcessCompleted(GetModulesUpgradeStatusProcess.this);
            }
        });
    }

    /**
     * A response counts as final when its error is "No such module" (any case) or upgradeComplete
     * is set. A final response is marked failed if the serial it reports differs from the
     * module's, or if it is complete below 100%. For example, complete at progress 87 with a
     * matching serial sets upgradeFailed. On a final response, an IP module's status is reset and
     * the serial is dropped from the stored upgrade list. Otherwise only an IP module is updated
     * with progress, retry and recovery state, and a camera module is left unchanged.
     */
    void updateModuleWithStatus(Object module, ModuleUpdateStatusResponse statusResponse) {
        if (module != null && statusResponse != null) {
            String serial = "";
            IPModuleModel ipModule = null;
            if (module instanceof IPModuleModel) {
                ipModule = (IPModuleModel) module;
                serial = ipModule.getSerial();
            } else if (module instanceof CameraFromSwanModel) {
                CameraFromSwanModel cameraModule = (CameraFromSwanModel) module;
                serial = cameraModule.getSerialCameraNumber();
            }

            if ("No such module".equalsIgnoreCase(statusResponse.error) || statusResponse.upgradeComplete) {
                // serial starts as "" for module types other than IP module and camera, so this
                // check marks such a response failed unless its own serial is also empty; a null
                // serial from an IP module skips the check.
                if (!"No such module".equalsIgnoreCase(statusResponse.error) && serial != null && !serial.equalsIgnoreCase(statusResponse.serial)) {
                    statusResponse.upgradeFailed = true;
                } else if (statusResponse.upgradeComplete && statusResponse.progress < 100)
                    statusResponse.upgradeFailed = true;

                // clean status object
                if (ipModule != null) {
                    if (ipModule.getUpgradeStatus() == null)
                        ipModule.setUpgradeStatus(new IPModuleModel.UpgradeStatus());

                    ipModule.getUpgradeStatus().progress = 0;
                    ipModule.getUpgradeStatus().retry = 0;
                    ipModule.getUpgradeStatus().inRecovery = false;
                    ipModule.getUpgradeStatus().inProgress = false;
                }

                // For those other module types the serial is still "", which
                // updateModulesInUpgradeList treats as nothing to remove.
                updateModulesInUpgradeList(ApplicationController.getInstance(), mSite, serial, false);
            } else if (ipModule != null) {
                if (ipModule.getUpgradeStatus() == null)
                    ipModule.setUpgradeStatus(new IPModuleModel.UpgradeStatus());

                if (statusResponse.progress >= 0)
                    ipModule.getUpgradeStatus().progress = statusResponse.progress;

                // getInt falls back to -1 here, so a missing or unparseable retry value leaves the
                // stored retry count as it was.
                if (UtilsKt.getInt(statusResponse.retry, -1) >= 0)
                    ipModule.getUpgradeStatus().retry = UtilsKt.getInt(statusResponse.retry, 0);

                ipModule.getUpgradeStatus().inRecovery = !statusResponse.upgradeFlag;
                ipModule.getUpgradeStatus().inProgress = true;
            }
        }
    }

    /**
     * Loads the site's stored JSON array of serials (keyed by its user id), copies every entry
     * that does not match serialToRemove ignoring case, and writes the result back. For example,
     * ["A1","b2"] with "B2" becomes ["A1"]. If no entries are left, "" is stored instead of "[]".
     * A later call then fails to parse "" as a JSON array, and the catch leaves storage as it is.
     */
    public static void updateModulesInUpgradeList(Context context, SitesFromDbModel site, String serialToRemove, boolean serialToRemoveFlag) {
        if (site != null && !TextUtils.isEmpty(serialToRemove)) {

            SitesRepository dataSource = new SitesRepository(context);
            if (!dataSource.isOpen())
                dataSource.open();

            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(dataSource.getModulesInUpgradeJsonArray(site.getSiteUserId()));
                JSONArray newJsonArray = new JSONArray();
                int size = jsonArray.length();

                for (int i = 0; i < size; i++) {
                    if (!serialToRemove.equalsIgnoreCase(jsonArray.getString(i)))
                        newJsonArray.put(jsonArray.getString(i));
                }

                dataSource.updateModulesInUpgradeJsonArray(newJsonArray.length() > 0 ? newJsonArray.toString() : "", site.getSiteUserId());
            } catch (Exception e) {

            }
        }
    }

    /**
     * onRequestCompleted reports one response with its module list position; onProcessCompleted
     * follows when the request set reports completion.
     */
    public interface OnCompletionListener {
        void onRequestCompleted(GetModulesUpgradeStatusProcess process, BasicRequestSet requestSet, int index, Object module, ModuleUpdateStatusResponse response);

        void onProcessCompleted(GetModulesUpgradeStatusProcess process);
    }

}
