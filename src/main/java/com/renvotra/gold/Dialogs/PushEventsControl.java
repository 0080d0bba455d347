/*
 * Shows the push events of the logged-in site in a ListView. It opens camera events as video in
 * MediaFilesActivity and lets the user select several events in a contextual action mode and
 * delete them. onStart loads the site's pushes from PushRepository on a background thread, sorts
 * and trims them, and refills the static pushList that backs the adapter. Local broadcasts
 * registered in onStart and removed in onStop trigger reloads, enable or disable the list, and
 * clear selections. The static pushList and viewPositionGlobal let the static pushClicked and
 * goForwardOrBack step through events from another activity, as long as this fragment is attached
 * under R.id.push_fragment.
 */
package com.renvotra.gold.Dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvotra.gold.Activities.MediaFilesActivity;
import com.renvotra.gold.Activities.TransparentActivity;
import com.renvotra.gold.Adapters.PushListAdapter;
import com.renvotra.gold.CompoundViews.BackgroundContainer;
import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.Databases.PushRepository;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.PushModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.UtilsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import pl.droidsonroids.gif.GifTextView;

import timber.log.Timber;

/**
 * Acts as its own MultiChoiceModeListener, so the list's modal selection callbacks below drive the
 * action mode, the selection menu and actionModeRunning.
 */
public class PushEventsControl extends Fragment implements AbsListView.MultiChoiceModeListener {
    static String sessionId;
    static String sessionkey;
    static Boolean dimStatus;
    static String itemID;
    /**
     * Static, so it lasts for the whole process: once set, later fragment instances skip the
     * auto-play of the push named in the launching intent.
     */
    public static boolean pushPlayed;
    static String linkForVideo;
    static String ipAddress;
    static String httpPort;
    /**
     * Static and shared. The adapter is built on this exact list object, so reloads clear and
     * refill it in place rather than replacing it, and the static navigation methods index into
     * it.
     */
    public static ArrayList<PushModel> pushList = new ArrayList<>();
    /**
     * True between onCreateActionMode and onDestroyActionMode. While set, a row click toggles
     * selection instead of opening the push, and newPushAdded broadcasts do not reload the list.
     */
    public static boolean actionModeRunning = false;
    static boolean isRegistered;
    /**
     * Kept static so onRequestPermissionsResult can relaunch the last video intent built by
     * startPlayback after a storage permission grant.
     */
    private static Intent startVideoPush;
    /**
     * Index in pushList of the push last opened, read and advanced by goForwardOrBack and written
     * by pushClicked.
     */
    public static int viewPositionGlobal;
    public PushListAdapter mAdapter;
    static int positionForArray;
    public ListView activity_push_lv;
    SitesFromDbModel chosenSite;
    RelativeLayout loading_dim_lay;
    GifTextView loading_pb;
    static boolean perforemedClick;
    View viewAutoClick;
    TextView no_push_to_display;
    BackgroundContainer mBackgroundContainer;
    int currentViewPositionToUpdatePushAdapter;
    RelativeLayout primary_push_fragment;
    /**
     * This flag and shouldReloadNotificationEvents merge overlapping load requests into one
     * running load plus at most one follow-up load.
     */
    boolean isLoadingNotificationEvents = false;
    boolean shouldReloadNotificationEvents = false;
    private ActionMode actionMode, mMode;
    private PushRepository pushData;


    /**
     * Returns true as soon as a push in the given direction (-1 or 1) starts playback. Example: at
     * index 2 of 5 with direction 1, it tries 3 and then 4; if neither plays, viewPositionGlobal
     * goes back to 2 and false is returned.
     */
    public static boolean goForwardOrBack(int direction, Activity act) {
        // pushClicked overwrites viewPositionGlobal on each try, so the start index is saved for
        // restoring when nothing plays.
        int viewPositionGlobalOld = viewPositionGlobal;
        // step in the given direction until a push can be played or the end of the list is reached
        while (viewPositionGlobal > 0 && direction == -1 || viewPositionGlobal < pushList.size() - 1 && direction == 1) {
            viewPositionGlobal += direction;
            if (pushClicked(viewPositionGlobal, act)) {
                return true;
            }
        }
        viewPositionGlobal = viewPositionGlobalOld;
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.push_events_fragment, container, false);
        no_push_to_display = (TextView) rootView.findViewById(R.id.no_push_to_display_fragment);
        activity_push_lv = (ListView) rootView.findViewById(R.id.activity_push_lv);
        mBackgroundContainer = (BackgroundContainer) rootView.findViewById(R.id.listViewBackground);
        primary_push_fragment = (RelativeLayout) rootView.findViewById(R.id.primary_push_fragment);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The repository and chosenSite must be set before launchNotficationEvents, which reads
        // both and returns early when chosenSite is null.
        pushData = new PushRepository(getActivity());

        chosenSite = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();

        launchNotficationEvents();

        if (!isRegistered) {
            isRegistered = true;
        }
        // Each registration here is matched by an unregister in onStop, so receivers exist only
        // while the fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updatePushLish,
                new IntentFilter("newPushAdded"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(disableAllMenus,
                new IntentFilter("disableAllMenus"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(enableAllViews,
                new IntentFilter("enableAllViews"));

        initOnMultipleSelectionForPushLV();
        enableDisableView(activity_push_lv, true);

        // Scrolls to the push currently being played when one is recorded (non-zero id).
        // findPushById yields -1 when that id is not in pushList.
        activity_push_lv.setSelection(RuntimeStatusManager.getInstance().getCurrentIdOfPlayedPush() != 0
                ? findPushById(RuntimeStatusManager.getInstance().getCurrentIdOfPlayedPush()) : 0);

        // These views belong to the activity, not this fragment's layout. They must be looked up
        // before enableDisableViewAndLoadingDim, which dereferences them, and before any load
        // result can reach it on the main thread.
        loading_dim_lay = (RelativeLayout) getActivity().findViewById(R.id.bac_dim_layout);
        loading_pb = (GifTextView) getActivity().findViewById(R.id.progress_dim);
        enableDisableViewAndLoadingDim(false);

        getActivity().findViewById(R.id.systemPushListMenuContainer).setVisibility(View.GONE);
        getActivity().findViewById(R.id.videoPushListMenuContainer).setVisibility(View.GONE);
    }

    /**
     * Linear scan that returns the index of the first push with the id, or -1 when none matches.
     */
    private int findPushById(long pushId) {
        for (int index = 0; index < pushList.size(); index++) {
            if (pushList.get(index).getId() == pushId) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Reloads the site's pushes off the main thread and then refreshes the list. A call that
     * arrives while a load runs only sets shouldReloadNotificationEvents, and onPostExecute then
     * starts one more load, so several broadcasts in a burst cost at most two loads.
     */
    public synchronized void launchNotficationEvents() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (chosenSite == null) {
            return;
        }
        if (isLoadingNotificationEvents) {
            shouldReloadNotificationEvents = true;
            return;
        }

        isLoadingNotificationEvents = true;
        shouldReloadNotificationEvents = false;

        new AsyncTask<Void, Void, Void>() {
            ArrayList<PushModel> tempList;

            @Override
            protected Void doInBackground(Void... voids) {
                tempList = pushData.getPushForSite(chosenSite.getSiteUserId());
                // Collections.sort is stable, so reversing first changes the final order of pushes
                // whose internal id and time are equal.
                Collections.reverse(tempList);

                sortPushList(tempList);

                // trim the list, deleting the pushes past the limit from the database
                if (tempList.size() > 1000) {
                    // Deletes from the tail down to index 1001, both in the database and in
                    // memory; a list of 1005 keeps indices 0 to 1000.
                    for (int position = tempList.size() - 1; position > 1000; position--) {
                        pushData.deleteById(tempList.get(position).getId());
                        tempList.remove(position);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // The adapter is created only on the first completed load and keeps pointing at
                // pushList, which is then refilled in place below.
                if (mAdapter == null) {
                    mAdapter = new PushListAdapter(getActivity(), R.layout.push_lv_item, pushList, longClickListener, pushAlarmBtn, activity_push_lv);
                    activity_push_lv.setAdapter(mAdapter);
                }

                pushList.clear();
                pushList.addAll(tempList);

                mAdapter.notifyDataSetChanged();

                GeneralSettings.SiteSettings siteSettings = GeneralSettingsManager.getSiteSettings(getActivity(), chosenSite);
                // After the sort the first entry has the highest internal id, so its id is saved
                // as the last seen push; an empty list stores 0.
                siteSettings.lastSeenPushId = tempList.isEmpty() ? 0 : tempList.get(0).getId();
                GeneralSettingsManager.setSiteSettings(getActivity(), siteSettings);

                no_push_to_display.setVisibility(mAdapter.isEmpty() ? TextView.VISIBLE : TextView.INVISIBLE);

                isLoadingNotificationEvents = false;
                if (shouldReloadNotificationEvents) {
                    launchNotficationEvents();
                } else {
                    // pushPlayed is static, so the push named in the launching intent is
                    // auto-played at most once per process unless the flag is cleared from
                    // outside. A video push waits for its camera's session: the list load that
                    // the camera login's end starts plays it.
                    if (!pushPlayed) {
                        Timber.e("*** Checking PUSH TO PLAY *** ");
                        pushPlayed = true;
                        try {
                            if (getActivity().getIntent().hasExtra("loginFromPush")) {
                                long[] pushesToPlay = getActivity().getIntent().getLongArrayExtra("pushNotificationToPlay");
                                // The result follows pushList order rather than the order in the
                                // intent, so it is sorted again before the first playable camera
                                // push is picked.
                                ArrayList<PushModel> pushesToReallyPlay = filterPushListByID(pushesToPlay);
                                sortPushList(pushesToReallyPlay);
                                for (int index = 0; index < pushesToReallyPlay.size(); index++) {
                                    PushModel pushModel = pushesToReallyPlay.get(index);
                                    if (pushModel.getType().equals("4") || pushModel.getType().equals("6")) {
                                        if (ModuleType.isCamera(pushModel.getModuleType())) {
                                            // With no valid camera session and no downloaded file,
                                            // the flag is reset so a later load can try again, and
                                            // the loop stops without playing anything.
                                            if (!checkCameraConnection(pushModel) && pushModel.getMediaFileModel().getDefaultExistingLocalFileQuality(chosenSite.getSiteUserId()) == 0) {
                                                pushPlayed = false;
                                                break;
                                            }
                                            // Start pushes that are in fact video ones
                                            if (!startPlayback(pushModel, getActivity())) {
                                                // On a failed start, the dim is lifted and the list
                                                // re-enabled so the user is not left with a blocked
                                                // screen.
                                                enableDisableViewAndLoadingDim(false);
                                                enableDisableView(activity_push_lv, true);
                                            }
                                            // Records where the played push sits so
                                            // goForwardOrBack can step from it.
                                            viewPositionGlobal = pushList.indexOf(pushModel);
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the pushes of pushList whose ids appear in pushesToPlay, in pushList order; a null
     * array yields an empty list.
     */
    private ArrayList<PushModel> filterPushListByID(long[] pushesToPlay) {
        ArrayList<PushModel> filteredList = new ArrayList<>();
        if (pushesToPlay != null) {
            for (PushModel pushModel : pushList) {
                for (long pushToFilter : pushesToPlay) {
                    if (pushModel.getId() == pushToFilter) {
                        filteredList.add(pushModel);
                        break;
                    }
                }
            }
        }
        return filteredList;

    }

    /**
     * Map-based form of the same filter. Output follows the order of pushesToPlay, and an id
     * repeated in the array appears that many times in the result.
     */
    private ArrayList<PushModel> filterPushListByID2(long[] pushesToPlay) {
        ArrayList<PushModel> filteredList = new ArrayList<>();
        HashMap<Long, PushModel> pushHashMap = new HashMap<>();
        if (pushesToPlay != null) {
            for (PushModel pushModel : pushList) {
                pushHashMap.put(pushModel.getId(), pushModel);
            }

            for (long pushID : pushesToPlay) {
                if (pushHashMap.containsKey(pushID)) {
                    filteredList.add(pushHashMap.get(pushID));
                }
            }

        }

        return filteredList;
    }

    /**
     * Opens the push at the given index. A push that asks for it gets the panic dialog. A camera
     * event of type "4" or "6" starts video and returns whether playback started, also storing
     * that outcome in dimStatus. Any other push returns false and leaves dimStatus untouched.
     */
    public static boolean pushClicked(int currentPosition, Activity currentActivity) {
        viewPositionGlobal = currentPosition;
        PushModel pushClicked = pushList.get(currentPosition);
        if (pushClicked.shouldDisplayPanicNotificationDialog()) {
            TransparentActivity.showPanicNotificationDialog(currentActivity, pushClicked);
        } else {
            if (pushClicked.getType().equals("4")
                    || pushClicked.getType().equals("6")) {
                // Camera events open the video
                if (ModuleType.isCamera(pushClicked.getModuleType())) {
                    dimStatus = startPlayback(pushList.get(currentPosition), currentActivity);
                    // Looks this fragment up through the activity's fragment manager because the
                    // method is static; it highlights the playing row in the adapter.
                    PushEventsControl eventsControl = (PushEventsControl) currentActivity.getFragmentManager().findFragmentById(R.id.push_fragment);
                    eventsControl.mAdapter.updateCurrentPlaying(viewPositionGlobal);
                    return dimStatus;
                }
            }
        }
        return false;

    }

    /**
     * Recurses through the whole view tree so every nested child gets the same enabled state, not
     * only the top view.
     */
    private static void enableDisableView(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int idx = 0; idx < vg.getChildCount(); idx++) {
                enableDisableView(vg.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE blocks touches on the whole window while the dim overlay and progress gif
     * are shown; clearing it restores input.
     */
    private void enableDisableViewAndLoadingDim(boolean shouldDisableAll) {
        if (shouldDisableAll) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        loading_dim_lay.setVisibility(shouldDisableAll ? View.VISIBLE : View.GONE);
        loading_pb.setVisibility(shouldDisableAll ? View.VISIBLE : View.GONE);
    }

    /**
     * Plays from a downloaded file when one exists (quality > 0); otherwise it needs a valid
     * camera session. When there is no local file, file_path is passed as an empty string, and
     * MediaFilesActivity gets only the item id to work from. Returns true once the activity is
     * launched, and false after showing a cannot-connect toast.
     */
    private static boolean startPlayback(PushModel push, Activity currentActivity) {
        SitesFromDbModel currentSite = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        int localFileQuality = push.getMediaFileModel().getDefaultExistingLocalFileQuality(currentSite.getSiteUserId());
        if (localFileQuality > 0 || checkCameraConnection(push)) {
            File localFile = push.getMediaFileModel().getDownloadedFile(currentSite.getSiteUserId(), localFileQuality);
            linkForVideo = localFile != null ? localFile.getAbsolutePath() : "";
            itemID = push.getItemID();
            startVideoPush = new Intent(currentActivity, MediaFilesActivity.class);
            startVideoPush.putExtra("item_id", itemID).putExtra("file_path", linkForVideo);
            currentActivity.startActivity(startVideoPush);
            return true;
        } else {
            Toast.makeText(currentActivity, R.string.thumbnail_activity_cannot_connect, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Matches the push serial against the site's camera serials without regard to case and returns
     * the session check of the first match. A null push or no match gives false, and cameras with
     * a null serial are skipped.
     */
    static boolean checkCameraConnection(PushModel push) {
        if (push != null) {
            String pushSerial = push.getSerialNumber().toLowerCase();
            SitesFromDbModel siteModel = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
            for (int i = 0; i < siteModel.getCameraFromSwanModelArrayList().size(); i++) {
                if (siteModel.getCameraFromSwanModelArrayList().get(i).getSerialCameraNumber() != null) {
                    String siteCameraSerial = siteModel.getCameraFromSwanModelArrayList().get(i).getSerialCameraNumber().toLowerCase();
                    if (pushSerial.equals(siteCameraSerial)) {
                        return InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(siteModel.getCameraFromSwanModelArrayList().get(i));
                    }
                }
            }
        }
        return false;
    }

    // implement on long click listener and the mutlitple selection listener
    private View.OnClickListener pushAlarmBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int positionOfClickedButton;

            if (!perforemedClick) {
                positionOfClickedButton = activity_push_lv.getPositionForView(v);
            } else {
                positionOfClickedButton = viewAutoClick.getVerticalScrollbarPosition();
                perforemedClick = false;
            }
            // A negative position, when the view is no longer in the list, falls back to the first
            // push for the model lookup.
            PushModel pushModel = positionOfClickedButton >= 0 ? pushList.get(positionOfClickedButton) : pushList.get(0);
            // in selection mode a click toggles the selection, otherwise the push is opened
            if (actionModeRunning) {
                activity_push_lv.setItemChecked(positionOfClickedButton, !(pushModel.isMultipleSelected()));
            } else {
                // Reset to null so that, after pushClicked, a null value means no video start was
                // attempted: either a panic dialog or a non-camera push.
                dimStatus = null;
                pushClicked(positionOfClickedButton, getActivity());
                if (dimStatus != null) {
                    // true dims the screen and blocks touches while the video activity opens;
                    // false means the start failed, so the dim is cleared and the list re-enabled.
                    enableDisableViewAndLoadingDim(dimStatus);
                    if (!dimStatus) {
                        enableDisableView(activity_push_lv, true);
                        return;
                    }
                }

                if (pushModel.getType().equals("4") || pushModel.getType().equals("6")) {
                    if (!ModuleType.isCamera(pushModel.getModuleType())) {
                    } else {
                        // playback was already started by pushClicked
                    }
                }
            }
        }
    };

    // when long click then open the top bar and enable the multiple selction on the pushes

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Starting the action mode with this fragment as callback, then checking the pressed
            // row, fires onItemCheckedStateChanged for that row, which sets the title and
            // selection flags.
            mMode = getActivity().startActionMode(PushEventsControl.this);
            int positionOfChecked = activity_push_lv.getPositionForView(view);
            activity_push_lv.setItemChecked(positionOfChecked, true);
            return true;
        }
    };

    /**
     * Enables or disables the whole list tree from the "success" extra; a broadcast without it
     * enables.
     */
    BroadcastReceiver enableAllViews = new BroadcastReceiver() {


        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            boolean shouldEnable = intent.getBooleanExtra("success", true);
            enableDisableView(activity_push_lv, shouldEnable);
        }
    };

    /**
     * Only acts while an action mode has been started. Each uncheck goes through
     * onItemCheckedStateChanged, so adapter selection and model flags are cleared too.
     */
    BroadcastReceiver disableAllMenus = new BroadcastReceiver() {


        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (PushEventsControl.this.mMode != null) {
                for (int position = 0; position < mAdapter.getCount(); position++) {
                    PushModel currentPush = mAdapter.getItem(position);
                    if (currentPush.isMultipleSelected()) {
                        activity_push_lv.setItemChecked(position, false);
                    }
                }
            }
        }
    };


    /**
     * Reloading is skipped during selection because a reload refills pushList and would move items
     * away from the checked positions.
     */
    BroadcastReceiver updatePushLish = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (!actionModeRunning) launchNotficationEvents();
        }
    };


    /**
     * Shows the empty text or refreshes the rows, then broadcasts newPushAdded, which reaches
     * updatePushLish and reloads from the database when selection mode is not running.
     */
    private void updateEventsmessages() {
        if (mAdapter.isEmpty() && mAdapter != null) {
            no_push_to_display.setVisibility(View.VISIBLE);
        } else {
            no_push_to_display.setVisibility(View.INVISIBLE);
            mAdapter.notifyDataSetChanged();
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("newPushAdded"));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Clears the flag and removes the three receivers added in onStart so no broadcast reaches
        // a stopped fragment.
        isRegistered = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(disableAllMenus);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(enableAllViews);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updatePushLish);
        super.onStop();
    }

    private void initOnMultipleSelectionForPushLV() {
        // Modal multiple choice makes the list start an action mode on the first checked item and
        // route check changes to this fragment's callbacks.
        activity_push_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        activity_push_lv.setItemsCanFocus(false);
        activity_push_lv.setMultiChoiceModeListener(this);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int position,
                                          long id, boolean checked) {
        // The title shows the list's checked count, e.g. "3 " plus the translated selected text.
        actionMode.setTitle(activity_push_lv.getCheckedItemCount() + " "
                + TranslationManager.getString(R.string.push_notification_selected));
        // Mirrors the check into both the adapter's selection map (used for deletion and counts)
        // and the model flag (read by select-all and disableAllMenus).
        mAdapter.toggleSelection(position, checked);
        mAdapter.getItem(position).setMultipleSelected(checked);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        this.actionMode = actionMode;
        actionMode.getMenuInflater().inflate(R.menu.multi_selection_menu_for_push, menu);
        hideOrDisplayMenu(true);

        // From here row clicks toggle selection and list reloads are held back until
        // onDestroyActionMode.
        actionModeRunning = true;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Keeps select-all visible in the bar and resets it to unchecked each time the mode is
        // prepared, which the toggle in onActionItemClicked relies on.
        menu.findItem(R.id.action_select_all).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_select_all).setChecked(false);
        // Here you can perform updates to the CAB due to
        // an invalidate() request
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The item's checked state makes select-all a toggle: unchecked selects every row, checked
        // clears every row.
        if (item.getItemId() == R.id.action_select_all && !item.isChecked()) {
            item.setChecked(true);
            item.setIcon(android.R.drawable.checkbox_on_background);
            for (int i = 0; i < mAdapter.getCount(); i++) {
                PushModel currentPush = mAdapter.getItem(i);
                // Only rows not yet selected are checked, so setItemChecked does not fire
                // callbacks for rows already in the wanted state.
                if (!currentPush.isMultipleSelected()) {
                    activity_push_lv.setItemChecked(i, true);
                }
            }
            // Uses the adapter's count after the loop, which has been updated by each
            // onItemCheckedStateChanged call.
            int numSelected = mAdapter.getSelectedCount();
            actionMode.setTitle(numSelected + " " + TranslationManager.getString(R.string.push_notification_selected));
        } else if (item.getItemId() == R.id.action_select_all && item.isChecked()) {
            item.setChecked(false);
            item.setIcon(android.R.drawable.checkbox_off_background);
            // clear multiple selction from array  and clean the multiple adapter method also.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                PushModel currentPush = mAdapter.getItem(i);
                if (currentPush.isMultipleSelected()) {
                    activity_push_lv.setItemChecked(i, false);
                }
            }
            int numSelected = mAdapter.getSelectedCount();
            actionMode.setTitle(numSelected + " " + TranslationManager.getString(R.string.push_notification_selected));
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // clear the selection and hide the selection menu
        mAdapter.removeSelection();
        // Clears the adapter map and every model flag, so a later action mode starts with nothing
        // selected.
        clearAllSelected();
        actionModeRunning = false;
        hideOrDisplayMenu(false);
    }


    /**
     * Deletes every selected push from the database and the adapter, then ends the action mode.
     */
    private void removeSelectedPushes() {
        SparseBooleanArray selected = mAdapter.getSelectedIds();
        // Walks the positions from highest to lowest so removals do not shift the ones still to
        // come. With 2 and 5 selected, 5 goes first; removing 2 first would move the item at 5 to
        // 4.
        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                PushModel selectedItem = mAdapter.getItem(selected.keyAt(i));
                // Remove the selected item from the list
                pushData.deleteById(selectedItem.getId());
                mAdapter.remove(selectedItem);
            }
        }
        mAdapter.removeSelection();
        actionMode.finish();
        return;
    }

    /**
     * Works on the static list directly, so the adapter's own selection map is left to
     * removeSelection.
     */
    public static void clearAllSelected() {
        for (int i = 0; i < pushList.size(); i++) {
            pushList.get(i).setMultipleSelected(false);

        }
    }

    // index of the push with the given id, or 0 when it is not in the list

    private static int findInPushList(long itemInternalId) {
        for (int i = 0; i < pushList.size(); i++) {
            if (pushList.get(i).getId() == itemInternalId) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Asks to confirm deleting the selected pushes, with the selected count filled into the
     * translated message. Cancel only ends the action mode; confirm deletes, refreshes and ends
     * it.
     */
    private void openAreYouSureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_error_codes_multiple_buttons, null);
        ((TextView) dialogView.findViewById(R.id.alert_error_codes_tv)).setText(UtilsKt.stringFormat(TranslationManager.getString(R.string.push_messages_delete_confirmation), mAdapter.getSelectedCount()));
        ((TextView) dialogView.findViewById(R.id.alert_error_codes_tv)).setTypeface(Typeface.DEFAULT_BOLD);
        ((TextView) dialogView.findViewById(R.id.alert_error_codes_tv)).setTextColor(Color.parseColor("#1c5fbd"));
        builder.setCustomTitle(dialogView);
        final AlertDialog alertDialog = builder.create();
        ((Button) dialogView.findViewById(R.id.cancel_btn_alert)).setText(TranslationManager.getString(R.string.Cancel));
        dialogView.findViewById(R.id.cancel_btn_alert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionMode.finish(); // Action picked, so close the CAB
                alertDialog.dismiss();
            }
        });
        ((Button) dialogView.findViewById(R.id.ok_btn_alert)).setText(TranslationManager.getString(R.string.Users_activity_delete));
        dialogView.findViewById(R.id.ok_btn_alert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // removeSelectedPushes must run while the action mode is still open, because it
                // reads the adapter's selection before ending the mode.
                removeSelectedPushes();
                updateEventsmessages();
                alertDialog.dismiss();
                actionMode.finish(); // Action picked, so close the CAB
            }
        });
        alertDialog.show();
    }

    /**
     * Returns true when write access is already granted or the device predates runtime
     * permissions. Otherwise it asks for it with request code 101, which
     * onRequestPermissionsResult handles.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101:
                // On grant, the last video intent stored by startPlayback is launched; on denial,
                // the dim is lifted and a toast explains why playback cannot go on.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(startVideoPush);
                } else {
                    enableDisableViewAndLoadingDim(false);
                    Toast.makeText(getActivity(), R.string.until_you_grant_the_permission_we_cannot_use_the_selected, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void sortPushList(ArrayList<PushModel> listSorted) {
        sortByInternalIdAndDate(listSorted);
    }

    /**
     * Orders by internal id from high to low, and equal ids by time from newest to oldest by
     * getTime's natural order. Ids 3, 7, 5 end up as 7, 5, 3. Any exception from the comparison is
     * caught and printed, and the same list object is returned.
     */
    public static ArrayList<PushModel> sortByInternalIdAndDate(ArrayList<PushModel> listSorted) {
        try {
            Collections.sort(listSorted, new Comparator<PushModel>() {
                @Override
                public int compare(PushModel lhs, PushModel rhs) {

                    if (rhs.getInternalId() < lhs.getInternalId()) {
                        return -1;
                    } else if (rhs.getInternalId() == lhs.getInternalId()) {
                        return rhs.getTime().compareTo(lhs.getTime());
                    } else {
                        return 1;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listSorted;
    }


    /**
     * Orders by time alone, newest first, using getTime's natural order reversed; comparison
     * errors are caught and printed.
     */
    private void sortByDate(ArrayList<PushModel> listSorted) {
        try {
            Collections.sort(listSorted, new Comparator<PushModel>() {
                @Override
                public int compare(PushModel lhs, PushModel rhs) {
                    return rhs.getTime().compareTo(lhs.getTime());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Collapses the two shortcut containers to height 0 instead of hiding them, and WRAP_CONTENT
     * restores their natural height.
     */
    void togglePgmShortcutListContainer(boolean show) {
        View pgmShortcutListContainer = getActivity().findViewById(R.id.systemPgmShortcutListContainer);
        ViewGroup.LayoutParams params = pgmShortcutListContainer.getLayoutParams();
        params.height = show ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        pgmShortcutListContainer.setLayoutParams(params);

        View pgmShortcutVideoListContainer = getActivity().findViewById(R.id.videoPgmShortcutListContainer);
        ViewGroup.LayoutParams params2 = pgmShortcutVideoListContainer.getLayoutParams();
        params2.height = show ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        pgmShortcutVideoListContainer.setLayoutParams(params2);

    }

    /**
     * Swaps the shortcut lists for the selection menus while selecting, and back again afterwards.
     * The camera trash button is wired only when the site has cameras, and on hide only that
     * button's listener is removed.
     */
    private void hideOrDisplayMenu(boolean shouldDisplay) {
        if (shouldDisplay) {
            getActivity().findViewById(R.id.systemPushListMenuContainer).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.videoPushListMenuContainer).setVisibility(View.VISIBLE);
            togglePgmShortcutListContainer(false);

            if(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().size() > 0) {
                getActivity().findViewById(R.id.trash_btn_cams).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAreYouSureDialog();
                    }
                });
            }

            getActivity().findViewById(R.id.trash_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAreYouSureDialog();
                }
            });
        } else {
            getActivity().findViewById(R.id.systemPushListMenuContainer).setVisibility(View.GONE);
            getActivity().findViewById(R.id.videoPushListMenuContainer).setVisibility(View.GONE);
            togglePgmShortcutListContainer(true);
            getActivity().findViewById(R.id.trash_btn_cams).setOnClickListener(null);
        }
        // Container heights change above, so the splitter in the area control fragment is resized
        // to match.
        TabMainPanel.getInstance().areaControlSystemFragment.updateSplitterSize();
    }
}
