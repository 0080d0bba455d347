package com.renvotra.gold;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.ToggleButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.renvotra.gold.Adapters.PgmAdapterSwitchHorizontal;
import com.renvotra.gold.Adapters.PgmAdapterSwitchVertical;
import com.renvotra.gold.Constants.ResultCodes;
import com.renvotra.gold.Dialogs.AreaControlSystemFragment;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.PgmFromCameraModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Serials.Config_PGM;
import com.renvotra.gold.volley.BasicIterativeRequestSet;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraLoginProcess;
import com.renvotra.gold.volley.CameraRequestLogin;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class TabMainPanel extends InsightBaseActivity implements View.OnClickListener {

    public AreaControlSystemFragment areaControlSystemFragment;
    int mCameraLoginFailCounter;
    int mCameraLoginRequestCounter;
    int mCameraLoginResultCode;
    String mCameraLoginResultMessage;
    String mCameraLoginSession;
    int mCameraLoginStatus = 0;
    private ReclickableTabHost tabHost;
    private ToggleButton toggleAreaZonesArrow;
    private ToggleButton toggleAreaZonesArrowImage;
    private CopyOnWriteArrayList<Pgm> selectedPGMs;
    private CopyOnWriteArrayList<PgmFromCameraModel> selectedPGMsFromCamera;
    private CopyOnWriteArrayList<Pgm> tempSelectedPGMs;
    private CopyOnWriteArrayList<PgmFromCameraModel> tempSelectedPGMsFromCamera;
    private ViewGroup splitterContentsSystem;
    private TabHost.OnTabChangeListener tabChangeListener;
    private ImageView splitter;
    private ImageView system_splitter;
    private SplitterViewListener splitterViewListenerForCameras;
    private SplitterViewListener splitterViewListenerForSecurity;
    private ListView pgmListView;
    private PgmAdapterSwitchVertical pgmAdapterSwitchVertical;
    private RecyclerView selectedPgmListViewCams;
    private RecyclerView selectedPgmListViewSys;

    private PgmAdapterSwitchHorizontal pgmAdapterSwitchHorizontal;

    private SharedPreferences layoutSave;
    private int lastTab = 0;
    private SitesFromDbModel chosenSiteGlobal;
    private PNNeware module = null;

    private void pgmSave() {

        // TabHost.setCurrentTab returns without notifying when the index is already current. The
        // listener is therefore called directly so the tab content is refreshed either way. Tab 0
        // maps to "tbSys", any other index to "tbCam".
        tabHost.setTag(lastTab);
        tabHost.setCurrentTab(lastTab);
        tabChangeListener.onTabChanged(lastTab == 0 ? "tbSys" : "tbCam");
        lastTab = tabHost.getCurrentTab();
        tabHost.getTabWidget().setVisibility(View.VISIBLE);
        findViewById(R.id.pgm_save_cancel_layout).setVisibility(View.GONE);

        // The edited temp lists replace the committed selection. They are copied before being
        // cleared at the end, because clearing them first would save an empty selection.
        selectedPGMs.clear();
        selectedPGMsFromCamera.clear();

        selectedPGMs.addAll(tempSelectedPGMs);
        selectedPGMsFromCamera.addAll(tempSelectedPGMsFromCamera);
        PgmAdapterSwitchVertical.pgmPlus = false;

        // While the panel socket is connected, panel PGMs are published. Otherwise the camera PGM
        // selection becomes both the selected and the temp selection.
        if (module != null && module._panel != null && module._socket.socket.isConnected()) {
            RuntimeStatusManager.getInstance().setSelectedPGMs(selectedPGMs);
        } else {
            RuntimeStatusManager.getInstance().setSelectedPGMs(selectedPGMsFromCamera);
            RuntimeStatusManager.getInstance().setTempSelectedPGMs(selectedPGMsFromCamera);
        }

        // The config array is derived after the new selection has been handed to
        // RuntimeStatusManager.
        Config_PGM[] configPGMSelected = getAmountOfConfigPGM();
        RuntimeStatusManager.getInstance().setConfigSelectedPGMs(configPGMSelected);

        saveIndexInDB();

        // The horizontal adapter is created once, on the first save, from the lists just stored in
        // RuntimeStatusManager. Later saves reuse it.
        if (pgmAdapterSwitchHorizontal == null) {
            CopyOnWriteArrayList selectedPGMs = RuntimeStatusManager.getInstance().getSelectedPGMs();
            Config_PGM[] configSelectedPGMs = RuntimeStatusManager.getInstance().getConfigSelectedPGMs();
            pgmAdapterSwitchHorizontal = new PgmAdapterSwitchHorizontal(this, R.layout.pgm_row_for_thumbnails, selectedPGMs, configSelectedPGMs, null, null,
                    true);

            // The same adapter instance backs both the system and the camera shortcut lists.
            pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewSys);
            pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewCams);
            pgmAdapterSwitchHorizontal.notifyDataSetChanged();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            LinearLayoutManager layoutManager1 = new LinearLayoutManager(getApplicationContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            selectedPgmListViewSys.setLayoutManager(layoutManager);
            selectedPgmListViewCams.setLayoutManager(layoutManager1);
        }

        if (pgmAdapterSwitchVertical != null) {
            pgmAdapterSwitchVertical.resetChecked();
        }
        if (pgmListView != null) {
            pgmListView.invalidateViews();
        }

        tempSelectedPGMsFromCamera.clear();
        tempSelectedPGMs.clear();

        // The recycler views are looked up again and given fresh horizontal layout managers.
        initPGMsLV();
    }

    /**
     * Discards the edits. The committed lists and RuntimeStatusManager keep their previous
     * selection.
     */
    private void pgmCancel() {
        tabHost.setTag(lastTab);
        tabHost.setCurrentTab(lastTab);
        tabChangeListener.onTabChanged(lastTab == 0 ? "tbSys" : "tbCam");
        lastTab = tabHost.getCurrentTab();
        PgmAdapterSwitchVertical.pgmPlus = false;
        tabHost.getTabWidget().setVisibility(View.VISIBLE);
        findViewById(R.id.pgm_save_cancel_layout).setVisibility(View.GONE);
        tempSelectedPGMsFromCamera.clear();
        tempSelectedPGMs.clear();
        if (pgmAdapterSwitchVertical != null) {
            pgmAdapterSwitchVertical.resetChecked();
        }
        if (pgmListView != null) {
            pgmListView.invalidateViews();
        }
    }

    private void initPGMsLV() {
        // The empty message is shown only when the adapter has zero items. It is left unchanged
        // before the adapter exists.
        if (pgmAdapterSwitchHorizontal != null)
            findViewById(R.id.systemPgmShortcutListMessage).setVisibility(pgmAdapterSwitchHorizontal.getItemCount() > 0 ? View.GONE : View.VISIBLE);

        // Views are looked up on every call and may be null if the current layout lacks them.
        selectedPgmListViewCams = (RecyclerView) findViewById(R.id.lvPGMs_from_thumbnails);
        selectedPgmListViewSys = (RecyclerView) findViewById(R.id.lvPGMs_from_system);
        if (selectedPgmListViewSys != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedPgmListViewSys.setLayoutManager(layoutManager);
        }
        if (selectedPgmListViewCams != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedPgmListViewCams.setLayoutManager(layoutManager);
        }

    }

    /**
     * Parses a stored list such as "[3, 5, 34]". It splits into "[3", " 5" and " 34]", then the
     * brackets are stripped from the first and last parts. Values above 31 index the module list
     * at value - 32 (34 gives 2). If there is no module handler, they index the panel list
     * directly.
     */
    private void getStoredPgms(CopyOnWriteArrayList<Pgm> SelectedPGMs) {
        try {
            SitesFromDbModel sitesFromDbModel = extractInitialDataFromDB();
            String[] temp;
            if (sitesFromDbModel.getStoredPGMs() != null) {
                temp = sitesFromDbModel.getStoredPGMs().split(",");
            } else {
                // A null stored string becomes a single empty entry, so nothing is added.
                temp = "".split(",");
            }

            if (temp.length == 1 && !temp[0].equals("")) {
                temp[0] = temp[0].replace("[", "").trim();
                temp[0] = temp[0].replace("]", "").trim();
            } else {
                if (temp.length > 1 && !temp[0].equals("")) {
                    temp[0] = temp[0].replace("[", "").trim();
                    temp[temp.length - 1] = temp[temp.length - 1].replace("]", "").trim();
                }
            }
            if (!temp[0].equals("")) {
                for (int i = 0; i < temp.length; i++) {
                    if (Integer.parseInt(temp[i].trim()) > 31 && module.pgmFromIpModuleHandler != null)
                        SelectedPGMs.add((Pgm) module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(Integer.parseInt(temp[i].trim()) - 32));
                    else SelectedPGMs.add(module._panel._pgms.get(Integer.parseInt(temp[i].trim())));
                }
            }
        } catch (Exception e) {
            // Any parse or index error stops the loop. PGMs added before the bad entry stay in the
            // list.
            e.printStackTrace();
        }
    }

    /**
     * A pgm above 1 maps to panel PGM pgm - 2 (2 gives panel 0). Values 0 and 1 pick the module
     * PGM at that index. Removal matches by equals.
     */
    private void savePgmWithI_Os(CopyOnWriteArrayList SelectedPGMs, boolean save, int pgm) {
        if (pgm > 1) {
            if (save) {
                SelectedPGMs.add(module._panel.getPGMs().get(pgm - 2));
            } else {
                SelectedPGMs.remove(module._panel.getPGMs().get(pgm - 2));
            }
        } else {
            if (save) {
                SelectedPGMs.add(module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgm));
            } else {
                SelectedPGMs.remove(module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgm));
            }
        }

    }

    // applies the zone configuration saved in the preferences to the module and panel PGMs
    private void assignedZonesToPGMS() {
        try {
            SharedPreferences conf = getSharedPreferences("APP_PGM_ZONE_CONFIGURATION", 0);
            JSONObject jsonObject = new JSONObject(conf.getString("PGM_To_Site", new JSONObject().toString()));
            String userId = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId();
            // The whole apply runs once for each key that differs from the current user id. Each
            // pass reads the same userId-prefixed entries.
            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                if (!key.equals(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId())) {
                    if (module.pgmFromIpModuleHandler != null)
                        for (int i = 0; i < module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().size(); i++) {
                            // Module PGM i is stored under i + 32. For example, i = 0 is looked up
                            // as userId + "32 Pgm_Index_32".
                            int position = i + 32; // for all modules pgms
                            // positions are not real positions 0,1,2 as they
                            // are assigned index from the panel
                            if (jsonObject.has(userId + position + " Pgm_Index_" + position)) {
                                Zone zone = module._panel._zones.get((Integer) jsonObject.get(userId + position + " Zone_Index"));
                                // The delay time is applied only when the delay is enabled.
                                // Otherwise the timer is set to 0.
                                boolean PGM_DELAY_ENABLED = (Boolean) jsonObject.get(userId + position + " Zone_Delay_Enabled");
                                ((Pgm) module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(i)).setZoneTimer(PGM_DELAY_ENABLED ? ((Integer) jsonObject.get(userId + position + " Zone_Delay_Time")).intValue() : 0);
                                ((Pgm) module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(i)).setZoneReverseStatus((Boolean) jsonObject.get(userId + position + " Reversed_Zone"));
                                ((Pgm) module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(i)).setPgmZoneStatus((Boolean) jsonObject.get(userId + position + " Pgm_Status_Zone"));
                                ((Pgm) module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(i)).setAssignedZone(zone);
                            } else {
                                ((Pgm) module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(i)).setAssignedZone(null);
                            }
                        }
                    for (int i = 0; i < module._panel._pgms.size(); i++) {
                        // Panel PGMs are keyed by their own list index, starting at 0.
                        if (jsonObject.has(userId + i + " Pgm_Index_" + i)) {
                            Zone zone = module._panel._zones.get((Integer) jsonObject.get(userId + i + " Zone_Index"));
                            boolean PGM_DELAY_ENABLED = (Boolean) jsonObject.get(userId + i + " Zone_Delay_Enabled");
                            module._panel._pgms.get(i).setZoneTimer(PGM_DELAY_ENABLED ? ((Integer) jsonObject.get(userId + i + " Zone_Delay_Time")).intValue() : 0);
                            module._panel._pgms.get(i).setZoneReverseStatus((Boolean) jsonObject.get(userId + i + " Reversed_Zone"));
                            module._panel._pgms.get(i).setPgmZoneStatus((Boolean) jsonObject.get(userId + i + " Pgm_Status_Zone"));
                            module._panel._pgms.get(i).setAssignedZone(zone);
                        } else {
                            module._panel._pgms.get(i).setAssignedZone(null);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void disappearAppearPGMlv(boolean appear) {
        if (selectedPgmListViewSys != null) {
            selectedPgmListViewSys.setVisibility(appear ? View.VISIBLE : View.GONE);
            if (pgmAdapterSwitchHorizontal != null)
                findViewById(R.id.systemPgmShortcutListMessage).setVisibility(pgmAdapterSwitchHorizontal.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
        if (selectedPgmListViewCams != null) {
            selectedPgmListViewCams.setVisibility(appear ? View.VISIBLE : View.GONE);

        }

    }

    private void initiateSplitter() {
        layoutSave = getSharedPreferences("savedLayout", MODE_PRIVATE);

        // min is 120dp and max is twice that, both converted to pixels.
        int min = (int) convertDpToPixel(120, this);
        int max = (int) convertDpToPixel(120, this) * 2;

        splitterViewListenerForCameras = new SplitterViewListener(splitter, min, max, "savedLayout", R.id.titles_fragment);
        // not enough cameras, no need to show splitter
        if (chosenSiteGlobal != null && chosenSiteGlobal.getCameraFromSwanModelArrayList() != null && chosenSiteGlobal.getCameraFromSwanModelArrayList().size() < 3) {
            splitterViewListenerForCameras.setEnabled(false);
            splitterViewListenerForCameras.setMaxHeightForRef(min);
            splitterViewListenerForCameras.setHeight(min);
        } else {// need to show the splitter
            // saved layout is larger than max, so reset it to max
            if (layoutSave.getInt("savedLayout", 0) > max) {
                splitterViewListenerForCameras.setHeight(max);
            } else {// saved layout is smaller than min, also reset it to max
                if (layoutSave.getInt("savedLayout", 0) < min) {
                    splitterViewListenerForCameras.setHeight(max);
                }
            }
        }
        splitter.setOnTouchListener(splitterViewListenerForCameras);

        // setup system splitter view to move up and down
        setupSystemSplitter();
    }

    public void setupSystemSplitter() {
        View containerFooterList = findViewById(R.id.systemPgmShortcutListContainer);

        // The 240dp default is used until the fragment's info container has a measured height.
        // Until then min equals max, so the splitter cannot move.
        int minHeightForRef = (int) convertDpToPixel(240, this);
        int maxHeightForRef;

        if (areaControlSystemFragment != null && areaControlSystemFragment.areInfoFixedContainer != null && areaControlSystemFragment.areInfoFixedContainer.getHeight() > 0) {
            // min is the combined height of the fragment's three areas. max adds the splitter
            // content height and subtracts the footer list height.
            minHeightForRef = areaControlSystemFragment.allAreasActionContainer.getHeight() + areaControlSystemFragment.areaArmingActionsContainer.getHeight() + areaControlSystemFragment.areaControlLv.getHeight();
            maxHeightForRef = splitterContentsSystem.getHeight() + minHeightForRef - containerFooterList.getHeight();
        } else {
            maxHeightForRef = minHeightForRef;
        }

        splitterViewListenerForSecurity = new SplitterViewListener(system_splitter, minHeightForRef, maxHeightForRef, "savedLayoutSecurely", R.id.stub_area_control);

        system_splitter.setOnTouchListener(splitterViewListenerForSecurity);
        // Checking the arrow snaps the area view to max, unchecking snaps it to min. The image
        // toggle is kept in step with the arrow.
        toggleAreaZonesArrow.setOnCheckedChangeListener((v, isChecked) -> runOnUiThread(() -> {
            if (isChecked == true) {
                toggleAreaZonesArrowImage.setChecked(isChecked);
                splitterViewListenerForSecurity.setHeight(splitterViewListenerForSecurity.maxHeightForRef);
            } else {
                toggleAreaZonesArrowImage.setChecked(isChecked);
                splitterViewListenerForSecurity.setHeight(splitterViewListenerForSecurity.minHeightForRef);
            }
        }));

        Timber.e("SYSTEM SPLITTER REF min = " + splitterViewListenerForSecurity.getMinHeightForRef() + " max = " + splitterViewListenerForSecurity.getMaxHeightForRef());
    }

    public SplitterViewListener getSplitterViewListenerForSecurity() {
        return splitterViewListenerForSecurity;
    }

    /**
     * For each different external camera connected, get a session and send the login requests
     * to get session keys for each camera
     */
    void startCameraLoginProcess() {

        if (!isFinishing()) {
            // A non-null session means a login run is still in progress. Calling again does
            // nothing until the last completion clears the session.
            if (mCameraLoginSession == null) {
                String userCodeForLoginCall = RuntimeStatusManager.getInstance().getUserCodeForLoginCall();

                //1. Check if user code is available
                if (TextUtils.isEmpty(userCodeForLoginCall)) {
                    /// couldn't get login credentials, abort and set error status (3)
                    mCameraLoginResultCode = R.string.InvalidusercodeCOLON;
                    mCameraLoginResultMessage = TranslationManager.getString(R.string.InvalidusercodeCOLON);
                    mCameraLoginStatus = 3;
                } else {

                    //1. Initialize Camera Login process.
                    mCameraLoginSession = String.valueOf(Calendar.getInstance().getTimeInMillis());
                    mCameraLoginResultCode = 0;
                    mCameraLoginResultMessage = null;
                    mCameraLoginFailCounter = 0;
                    // One pending completion per camera. With no camera list the count is 0 and
                    // the run finishes at once below.
                    mCameraLoginRequestCounter = (chosenSiteGlobal.getCameraFromSwanModelArrayList() != null) ? chosenSiteGlobal.getCameraFromSwanModelArrayList().size() : 0;
                    // status 1: login in process
                    mCameraLoginStatus = 1;

                    //2. If no cameras found, finish right away
                    if (mCameraLoginRequestCounter > 0) {

                        //3. Loop through all cameras and request sessionKey
                        for (int i = 0, length = chosenSiteGlobal.getCameraFromSwanModelArrayList().size(); i < length; i++) {

                            //Reset login status for current camera
                            ((CameraFromSwanModel) chosenSiteGlobal.getCameraFromSwanModelArrayList().get(i)).setLoginStatus(0);

                            //Request camera login session token (sessionKey)
                            CameraLoginProcess cameraLoginProcess = new CameraLoginProcess(chosenSiteGlobal, i, userCodeForLoginCall, false);
                            cameraLoginProcess.setTag(mCameraLoginSession);
                            cameraLoginProcess.run(TabMainPanel.this, new BasicIterativeRequestSet.OnCompletionListener() {
                                /**
                                 * Called whenever a request within the current request set
                                 * is completed and a result is received from the server (result could be error/success).
                                 *
                                 * @param requestSet Request set this request belongs to.
                                 * @param key        A key identifying this request in the current request set.
                                 * @param response   Server response to this request.
                                 */
                                @Override
                                public void onRequestCompleted(BasicIterativeRequestSet requestSet, int key, BasicRequest.Response response) {
                                }

                                /**
                                 * Called whenever all requests in the request set are completed.
                                 *
                                 * @param requestSet Request set that finished all its requests.
                                 */
                                @Override
                                public void onRequestSetCompleted(BasicRequestSet requestSet) {
                                    if (!isFinishing()) {

                                        //Check if this is the expected login process
                                        if ((requestSet instanceof CameraLoginProcess) && (((CameraLoginProcess) requestSet).getTag() == mCameraLoginSession)) {

                                            //Update login requests counter
                                            --mCameraLoginRequestCounter;

                                            //Login successful ?
                                            if (((CameraLoginProcess) requestSet).isLoginSuccessful()) {

                                                //Response list is valid ?
                                                if ((requestSet.getResponseList() != null) && (requestSet.getResponseList().size() > 1)) {
                                                    // The camera data is read from the second response,
                                                    // so it is only parsed when at least two responses
                                                    // came back.
                                                    parseCameraData(((BasicRequest.Response) requestSet.getResponseList().get(1)).data, ((CameraLoginProcess) requestSet).getCameraPosition());
                                                }

                                                // Set status to "success" (2) only if it is not set yet, since this method runs for every camera
                                                // and a later failing camera must not overwrite it.
                                                if (mCameraLoginStatus != 2) {
                                                    mCameraLoginStatus = 2;
                                                }

                                                //Login not successful
                                            } else {

                                                //Parse response to identify the error
                                                for (int i = 0, length = requestSet.getRequestList().size(); i < length; i++) {
                                                    int requestKey = requestSet.getRequestList().keyAt(i);
                                                    if (requestSet.getRequestList().get(requestKey) instanceof CameraRequestLogin) {
                                                        boolean encryptionSessionsOfCamIsValid = checkIfSessionKeyAndSessionIdAreValid(((CameraLoginProcess) requestSet).getCamera());
                                                        // A missing Result-Code header gives -1, which never
                                                        // matches the listed codes.
                                                        int resultCode = UtilsKt.getInt(((BasicRequest.Response) requestSet.getResponseList().get(requestKey)).getHeader("Result-Code"), -1);
                                                        // A failure is counted only when the camera's
                                                        // session key and id check passes and the
                                                        // Result-Code is 16, 17 or 18.
                                                        if ((encryptionSessionsOfCamIsValid) && (Arrays.asList(17, 18, 16).contains(resultCode))) {
                                                            ++mCameraLoginFailCounter;
                                                        }
                                                    }
                                                }
                                            }

                                            //If all camera login requests fail, prepare an error message to show to the user
                                            if (mCameraLoginRequestCounter == 0) {

                                                Timber.e("LOGIN REQUEST ALL ");
                                                //Reset Camera Login ID
                                                mCameraLoginSession = null;

                                                //Check if at least one camera succeeded
                                                if (mCameraLoginStatus != 2) { //Not Successful

                                                    //Set Status to "Error"
                                                    mCameraLoginStatus = 3;

                                                    //Set default result code and result message
                                                    mCameraLoginResultCode = R.string.there_was_a_general_error_with_the_request;
                                                    mCameraLoginResultMessage = TranslationManager.getString(R.string.there_was_a_general_error_with_the_request);

                                                    // If there is more than one response, use the result code of the response at index 1
                                                    if (requestSet.getResponseList().size() > 1) {

                                                        BasicRequest.Response response = (BasicRequest.Response) requestSet.getResponseList().get(1);
                                                        // A null response gives result code 0.
                                                        mCameraLoginResultCode = (response != null) ? UtilsKt.getInt(response.getHeader("Result-Code"), 0) : 0;

                                                        //get result message corresponding to result code
                                                        mCameraLoginResultMessage = ResultCodes.returnDisplayResult(mCameraLoginResultCode, TabMainPanel.this);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Status stays 1 until a camera succeeds or all cameras fail.
                                    // After the first success, this block runs again for every
                                    // later completion, not only the last one.
                                    if (!isFinishing() && mCameraLoginStatus != 1) { //All requests completed
                                        onCameraLoginFinished();

                                        // check if we need to retry login
                                        if ((mCameraLoginStatus == 3) && (cameraLoginRetryAllowed(mCameraLoginResultCode))) {
                                            // A retry only happens after every camera answered
                                            // without a success (status 3). mCameraLoginSession is
                                            // already null at that point, so the delayed call
                                            // starts a fresh session 2000 ms later instead of
                                            // returning early.
                                            new Handler().postDelayed(
                                                    new Runnable() {
                                                        public void run() {
                                                            startCameraLoginProcess();
                                                        }
                                                    },
                                                    2000L);
                                        }
                                    }
                                }
                            });
                        }
                    } else {  //No cameras, therefore no connections/requests
                        //No error code, no error message, login status reset to 0
                        mCameraLoginResultCode = 0;
                        mCameraLoginResultMessage = null;
                        mCameraLoginStatus = 0;
                        onCameraLoginFinished();
                    }
                }
            }
        }
    }
}
