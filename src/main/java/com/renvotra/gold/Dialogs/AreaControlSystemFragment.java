/*
 * Drives the arming screen for alarm areas: a horizontal strip of areas, the zone list of the
 * selected area, per-area arm/stay/sleep/disarm buttons and an all-areas bar. Every action follows
 * one of two paths chosen by ip150OnSite. When it is true, areas come from the
 * RuntimeStatusManager summary's getAreasTheOriginal, commands go to each area's IPanel, and local
 * Area state is changed at once so the UI shows the pending change. When it is false, areas come
 * from the AreaControlModel list and commands go out as CameraRequestAreasControl requests through
 * each camera of the logged-in site. Refreshes arrive through onStatusDataReceived,
 * onIp150StatusDataReceived or a local broadcast, and each calls updateAreaList, updateZoneList
 * and setVisibilityOfArmingTypes in that order; arming first waits on the panel's monitoring latch
 * and may ask about open zones through a bypass dialog.
 */
package com.renvotra.gold.Dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Activities.ClearAlarmInMemoryActivity;
import com.renvotra.gold.Adapters.OpenZonesListAdapterForCamera;
import com.renvotra.gold.Adapters.ZoneListAdapterSorting;
import com.renvotra.gold.Adapters.ZonesFormIPModuleAdapter;
import com.renvotra.gold.Area;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.CustomViews.ArmingActionButton;
import com.renvotra.gold.CustomViews.MediaFilesDownloadConfirmationSheet;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.AreaControlModel;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.PanelLanguage;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.PNEVO;
import com.renvotra.gold.PNMGSP;
import com.renvotra.gold.PNPanel;
import com.renvotra.gold.R;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.Zone;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraRequestAreasControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import pl.droidsonroids.gif.GifImageView;

import timber.log.Timber;

/**
 * findViews fills most view fields during onCreateView, so they are null before the view exists.
 * Status callbacks and broadcasts may call refresh methods at any time, and
 * setVisibilityOfArmingTypes checks sleepBtn for null for that reason.
 */
public class AreaControlSystemFragment extends Fragment{

    /**
     * Area state given to the placeholder AreaControlModel entries that updateAreaList builds from
     * the saved site area names when no live area list is available.
     */
    public static int AREA_STATE_OFFLINE = 100;

    /** The activity this fragment is attached to. */
    FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
    /**
     * Passed to TabMainPanel.updateAreaDelayTimers by the single-area handlers and by
     * onBindViewHolder together with the row's timer label.
     */
    ImageView amringClickedView;
    /**
     * Per-area buttons act on the selected area only. Each bind of the selected row replaces their
     * click listeners through setAreaControlListenerForIp150 or setAreaControlListenerForCamera,
     * so a listener always captures the current selection.
     */
    public ArmingActionButton disarmBtn;
    public ArmingActionButton armBtn;
    public ArmingActionButton stayBtn;
    public ArmingActionButton sleepBtn;

    /**
     * Runs only while the fragment is resumed, because onResume registers it for the local
     * "getZonesServiceSuccess" action and onPause unregisters it. It repeats the refresh of
     * onStatusDataReceived and, like that method, does nothing on the IP path.
     */
    private BroadcastReceiver getZonesDataReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ip150OnSite) {
                updateAreaList();
                updateZoneList();
                setVisibilityOfArmingTypes();
            }
        }
    };

    /**
     * Horizontal area strip. Its adapter shows only enabled areas on the IP path and maps strip
     * positions to full-list indexes through getRealPosition.
     */
    public RecyclerView areaControlLv;
    /**
     * Built lazily inside the runnable that updateAreaList posts, so it stays null until the first
     * refresh has run on the UI thread. Later refreshes reuse it through notifyDataSetChangedOver.
     */
    public AreaControlSystemFragment.AreaControlLVAdapter areaControlLVAdapter;
    /**
     * Header for the selected area, showing its name, open-zone count and offline dim layer.
     */
    RelativeLayout topLayoutAreaControlSummary;
    ListView lvAreaZones;
    /**
     * Chooses the data path for the whole fragment. true reads Area objects and sends commands
     * through IPanel; false reads AreaControlModel entries and sends camera requests. Only
     * onIp150CommunicationFinished sets it.
     */
    public boolean ip150OnSite;
    /**
     * Holds the selected area's state captured when an arming button is pressed.
     * updateArmStatusControl sets it to -1 once it shows a settled or delayed state.
     */
    int lastChosen;
    public Button sortZonesBtn;
    public ViewGroup areaArmingActionsContainer;
    public ViewGroup allAreasActionContainer;
    public ViewGroup allAreasConnectingContainer;
    public ViewGroup allAreasActionContent;
    public TextView areaCounterLabel;
    public ArmingActionButton disarmAllBtn;
    public ArmingActionButton armAllBtn;
    public ArmingActionButton stayAllBtn;
    public ArmingActionButton sleepAllBtn;
    public ViewGroup mainAreaView;
    public ViewGroup areInfoFixedContainer;
    public View areaListMore;
    public ProgressBar loading_zones;

    /**
     * Zone sort key. updateSortBtnText labels 1 as number, 2 as state, 3 as bypass and any other
     * value, including the default 0, as name. Each new zone adapter is sorted by it, so a chosen
     * order survives a change of area.
     */
    public int mCurrentSortType = 0;
    /**
     * Listeners called by triggerEventSelectedAreaChanged. addEventListener keeps nulls and
     * duplicates out of this list.
     */
    public ArrayList<OnEventListener> mEventListenerList = new ArrayList<>();

    /**
     * Base type with an empty callback. A subclass overrides OnSelectedAreaChanged to receive the
     * area index that the adapter reports as selected.
     */
    public static class OnEventListener {
        public OnEventListener() {}

        public void OnSelectedAreaChanged(AreaControlSystemFragment obj, int areaIndex) {}
    }
    /**
     * Decides whether the sleep buttons show. On the IP path the result is true only when the
     * summary has at least one area and the first area's panel is not a PNEVO. On the other path
     * it is false when the session site's panel serial starts with "05" or "07", and true when the
     * serial exists but is shorter than two characters or has another prefix. When there is no
     * session site or serial, the site is read from the local database: a missing site gives true,
     * and otherwise the same prefix test decides.
     */
    public static boolean hasSleep(Context context,boolean ip150OnSite) {
        if (ip150OnSite) {
            if ((RuntimeStatusManager.getInstance().getAreaControlSummary() != null) &&
                    (RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null) &&
                    (RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() > 0) &&
                    !(RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel instanceof PNEVO)) {
                return true;
            }
        } else if ((RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() == null) ||
                (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPanelSerialNo() == null) ||
                (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPanelSerialNo().length() < 2) ||
                !(Arrays.asList(new String[]{"05", "07"})
                        .contains(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPanelSerialNo().substring(0, 2)))) {

            // At this point the outer test has passed. A non-null serial therefore means it is
            // shorter than two characters or has another prefix, and sleep is allowed without
            // reading the database.
            if (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() != null && RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPanelSerialNo() != null)
                return true;

            // Reached only when the session site or its serial is null. It replaces the shared
            // InsightBaseActivity.dataSource with a newly opened repository, which
            // extractInitialDataFromDB then reads.
            InsightBaseActivity.dataSource = new SitesRepository(context);
            InsightBaseActivity.dataSource.open();
            SitesFromDbModel siteFromDB = InsightBaseActivity.extractInitialDataFromDB();
            if (siteFromDB == null)
                return true;


            // Any exception in the stored-serial test is printed and the method falls through to
            // false.
            try{
                if ((siteFromDB.getPanelSerialNo() == null) ||
                        (siteFromDB.getPanelSerialNo().length() < 2) ||
                        !(Arrays.asList(new String[]{ "05", "07"})
                                .contains(siteFromDB.getPanelSerialNo().substring(0, 2)))) {

                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Decides from panel firmware whether a panel counts as supported. A panel that is neither
     * PNMGSP nor PNEVO returns false. For PNMGSP it returns false only when all three tests hold:
     * swVer is at most 6; swVer is not 6 or swRev is below 131; swRev is not 130 or swBuild is
     * below 2. Traced: 6.130 build 1 meets all three and is rejected; 6.130 build 2 fails the
     * third and is accepted; 6.131 fails the second; any swVer of 7 or more fails the first. PNEVO
     * uses the same shape with 134, 133 and 9. The result controls exit-delay skipping and the
     * arm-all flag.
     */
    public static boolean checkIfPanelVersionSupported(Area area) {
        if (area.panel._module._panel instanceof PNMGSP) {
            if (area.panel._module._panel._swVer <= 6 &&
                    (area.panel._module._panel._swVer != 6 || area.panel._module._panel._swRev < 131) &&
                    (area.panel._module._panel._swRev != 130 || area.panel._module._panel._swBuild < 2))
                return false;
        } else if (area.panel._module._panel instanceof PNEVO) {
            if (area.panel._module._panel._swVer <= 6 && (
                    (area.panel._module._panel._swVer != 6 || area.panel._module._panel._swRev < 134) &&
                            (area.panel._module._panel._swRev != 133 || area.panel._module._panel._swBuild < 9)))
                return false;
        }
        else
            return false;

        return true;
    }

    /**
     * Records whether IP module communication succeeded. On success, an existing adapter only
     * re-seeds lastStatus from the IP module models, and without an adapter updateAreaList builds
     * one. On failure only the flag changes, back to false.
     */
    public void onIp150CommunicationFinished(boolean result) {

        ip150OnSite = result;
        if (ip150OnSite) {
            if (areaControlLVAdapter != null)
                areaControlLVAdapter.initLastStatus();
            else
                updateAreaList();
        }
    }

    /**
     * Refresh entry for the camera path. It is ignored while ip150OnSite is true, so the two data
     * sources never refresh over each other.
     */
    public void onStatusDataReceived() {
        if (!ip150OnSite) {

            updateAreaList();
            updateZoneList();
            setVisibilityOfArmingTypes();
        }
    }

    /**
     * Refresh entry for the IP path, the mirror of onStatusDataReceived. It runs the same three
     * steps only when ip150OnSite is true.
     */
    public void onIp150StatusDataReceived() {
        if (ip150OnSite) {

                updateAreaList();
                updateZoneList();
                setVisibilityOfArmingTypes();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view fields must be bound before setDynamicTexts, which labels the per-area buttons.
        // The layout manager set here is replaced when updateAreaList first creates the adapter.
        View view = inflater.inflate(R.layout.area_panel, container, false);
        findViews(view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        areaControlLv.setLayoutManager(linearLayoutManager);

        setDynamicTexts(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each press moves to the next entry of the adapter's sort type list and wraps to the
        // first. Example with list [0,1,2,3]: current type 3 is at index 3, the increment gives 4,
        // which is not below size 4, so sorting returns to type 0. A current type missing from the
        // list gives indexOf -1, the increment gives 0, and the first entry is chosen. It only
        // acts when the zone list uses a ZoneListAdapterSorting.
        sortZonesBtn.setOnClickListener(sortBtnView -> {
            if (lvAreaZones.getAdapter() != null && lvAreaZones.getAdapter() instanceof ZoneListAdapterSorting) {
                ZoneListAdapterSorting zoneListAdapterSorting = (ZoneListAdapterSorting) lvAreaZones.getAdapter();
                List<Integer> sortTypeList = zoneListAdapterSorting.getSortTypeList();
                int sortType = zoneListAdapterSorting.getSortType();
                int chosenSortItemPos = sortTypeList.indexOf(sortType);
                if (sortTypeList != null && sortTypeList.size() > 0) {
                    if (sortTypeList.size() > ++chosenSortItemPos) {
                        sortType = sortTypeList.get(chosenSortItemPos);
                    } else
                        sortType = sortTypeList.get(0);
                }

                zoneListAdapterSorting.sortBy(sortType);
                // Stored so that later zone adapters, created when another area is selected, start
                // with the same order.
                mCurrentSortType = sortType;
                updateSortBtnText();
            }
        });

        // Sets the first label from mCurrentSortType, which is still 0 (name) for a new fragment.
        updateSortBtnText();
    }

    /**
     * Formats the translated sort_by_type pattern with the translated key name and renders it as
     * HTML, so markup inside the translation shows styled.
     */
    void updateSortBtnText() {
        int textId = R.string.Name;
        switch (mCurrentSortType) {
            case 1 :
                textId = R.string.number;
                break;
            case 2 :
                textId = R.string.state;
                break;
            case 3 :
                textId = R.string.bypass;
                break;
        }

        sortZonesBtn.setText(Html.fromHtml(UtilsKt.stringFormat(TranslationManager.getString(R.string.sort_by_type), TranslationManager.getString(textId))));
    }

    /**
     * Shows the sort control only when the zone adapter has two or more rows, because sorting one
     * row changes nothing.
     */
    void toggleSortZonesBtn() {
        getView().findViewById(R.id.sortZonesBtnContainer).setVisibility((lvAreaZones.getAdapter() != null && lvAreaZones.getAdapter().getCount() > 1) ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the four per-area buttons get translated labels here; the all-areas buttons keep their
     * layout labels.
     */
    void setDynamicTexts(View view) {
        disarmBtn.setLabelUnderText(TranslationManager.getString(R.string.Disarm));
        stayBtn.setLabelUnderText(TranslationManager.getString(R.string.Stay));
        sleepBtn.setLabelUnderText(TranslationManager.getString(R.string.Sleep));
        armBtn.setLabelUnderText(TranslationManager.getString(R.string.Arm));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending latch wait. A cancelled AsyncTask skips onPostExecute, so the overlay
        // handling and arming callback never run against a destroyed fragment.
        if (waitFotMonitorTask != null)
            waitFotMonitorTask.cancel(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes on every start so the screen picks up runtime status that changed while the
        // fragment was stopped.
        updateAreaList();
        updateZoneList();
        setVisibilityOfArmingTypes();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void findViews(View view){
        areaControlLv = view.findViewById(R.id.lv_area_control);
        topLayoutAreaControlSummary = view.findViewById(R.id.tblLayoutPanelArea);
        lvAreaZones = view.findViewById(R.id.lvAreaZones);
        disarmBtn = view.findViewById(R.id.ibArea_Disarm);
        armBtn = view.findViewById(R.id.ibArea_Arm);
        stayBtn = view.findViewById(R.id.ibArea_Stay);
        sleepBtn = view.findViewById(R.id.ibArea_Sleep);

        areaArmingActionsContainer = view.findViewById(R.id.areaArmingActionsContainer);
        sortZonesBtn = view.findViewById(R.id.sortZonesBtn);
        allAreasActionContainer = view.findViewById(R.id.allAreasActionContainer);
        allAreasConnectingContainer = view.findViewById(R.id.allAreasConnectingContainer);
        allAreasActionContent = view.findViewById(R.id.allAreasActionContent);
        areaCounterLabel = view.findViewById(R.id.areaCounterLabel);
        disarmAllBtn = view.findViewById(R.id.disarmAllBtn);
        armAllBtn = view.findViewById(R.id.armAllBtn);
        stayAllBtn = view.findViewById(R.id.stayAllBtn);
        sleepAllBtn = view.findViewById(R.id.sleepAllBtn);
        mainAreaView = view.findViewById(R.id.main_area_view);
        areInfoFixedContainer = view.findViewById(R.id.areInfoFixedContainer);
        areaListMore = view.findViewById(R.id.areaListMore);
        loading_zones = view.findViewById(R.id.loading_zones);

        ((TextView) view.findViewById(R.id.allAreasConnectingLabel)).setText(TranslationManager.getString(R.string.connecting_to_site));

        // No adapter exists yet, so this shows the connecting state and disables every arming
        // button until area data arrives.
        updateAllAreasContent();


        // Each all-areas button sends its command first, then stops blinking on all four and
        // starts it on the pressed one, so exactly one all-areas button blinks as pending
        // feedback.
        disarmAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disarmAll();
                stopBlinkingAllBtns();
                disarmAllBtn.startBlinking();
            }
        });

        armAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                armAll();
                stopBlinkingAllBtns();
                armAllBtn.startBlinking();
            }
        });

        stayAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stayAll();
                stopBlinkingAllBtns();
                stayAllBtn.startBlinking();
            }
        });

        sleepAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sleepAll();
                stopBlinkingAllBtns();
                sleepAllBtn.startBlinking();
            }
        });

        // The main area view, the area strip and the all-areas bar all sit above the splitter.
        // updateSplitterSize recomputes its limits whenever the bottom edge of any of them moves;
        // width-only changes are ignored.
        mainAreaView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                if (bottom != oldBottom) {
                    updateSplitterSize();
                }
            }
        });

        areaControlLv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                if (bottom != oldBottom) {
                    updateSplitterSize();
                }
            }
        });

        allAreasActionContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                if (bottom != oldBottom) {
                    updateSplitterSize();

                }
            }
        });

    }

    /**
     * Stops blinking on the four all-areas buttons without changing their label colours, unlike
     * resetArmingButton.
     */
    void stopBlinkingAllBtns() {
        disarmAllBtn.stopBlinking();
        armAllBtn.stopBlinking();
        sleepAllBtn.stopBlinking();
        stayAllBtn.stopBlinking();
    }

    /**
     * sleepAllBtn copies sleepBtn's visibility, so both sleep controls show or hide together based
     * on hasSleep.
     */
    private void setVisibilityOfArmingTypes() {
        if (sleepBtn != null) {
            sleepBtn.setVisibility(hasSleep(getContext(), ip150OnSite) ? View.VISIBLE : View.GONE);
            sleepAllBtn.setVisibility(sleepBtn.getVisibility());
        }
    }

    /**
     * Only the IP module zone adapter reacts; see updateZoneListAdapter.
     */
    private void updateZoneList() {
        if (areaControlLv != null && areaControlLv.getAdapter() != null)
            ((AreaControlLVAdapter) areaControlLv.getAdapter()).updateZoneListAdapter();
    }

    /**
     * Set when the first non-empty IP zone list appears, so loadZonesListForIP150 sizes the
     * splitter only once. Later sizing comes from the layout listeners.
     */
    boolean mSecuritySplitterInitialPositionSet = false;
    /**
     * The synchronized lock covers only the posting. The runnable runs later on the UI thread,
     * where it either builds the adapter on the first call or asks the existing one to refresh.
     */
    private synchronized void updateAreaList() {
        try {


            allAreasActionContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (areaControlLVAdapter == null) {
                        ArrayList<AreaControlModel> areaControlModelArrayList = new ArrayList<>();

                        // The IP path prefers the IP module model list and falls back to the plain
                        // model list when that is null.
                        if (ip150OnSite) {
                            if (RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule() != null) {
                                areaControlModelArrayList = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule();
                            } else {
                                areaControlModelArrayList = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList();
                            }
                        } else {
                            if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null) {
                                areaControlModelArrayList = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList();

                            }
                        }

                        // With no live areas, placeholder entries are made from the site's saved
                        // area names, numbered from 1 and marked AREA_STATE_OFFLINE. Example:
                        // saved names {"Home","Shop"} become ids 1 and 2, both offline. The
                        // summary is then replaced so the adapter's reads go to these entries.
                        if (areaControlModelArrayList == null || areaControlModelArrayList.size() == 0) {
                            if (areaControlModelArrayList == null)
                                areaControlModelArrayList = new ArrayList<>();
                            SitesFromDbModel siteFromDB = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
                            String[] areas = GeneralSettingsManager.getSiteSettings(getContext(), siteFromDB).getSiteAreas();
                            if (areas != null)
                                for (String s : areas) {
                                    areaControlModelArrayList.add(new AreaControlModel(s, areaControlModelArrayList.size() + 1, 0, AREA_STATE_OFFLINE));
                                }
                            RuntimeStatusManager.getInstance().setAreaControlSummary(new AreaControlSummary());
                            RuntimeStatusManager.getInstance().getAreaControlSummary().setAreaControlModelArrayList(areaControlModelArrayList);
                        }
                        // The adapter reads RuntimeStatusManager itself on each bind; the list
                        // passed here is only its starting data.
                        areaControlLVAdapter = new AreaControlLVAdapter(getLifecycleActivity(), topLayoutAreaControlSummary, areaControlModelArrayList);
                        areaControlLv.setAdapter(areaControlLVAdapter);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getLifecycleActivity());
                        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                        areaControlLv.setLayoutManager(linearLayoutManager);

                        // Shows areaListMore while the strip can still scroll right. Example: with
                        // 5 areas and position 2 as the last fully visible item, 2 < 4 and the
                        // hint shows; once position 4 is fully visible it hides.
                        areaControlLv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                            }

                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);

                                if (recyclerView.getLayoutManager() == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
                                    return;

                                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                                int lastVisibleView = layoutManager.findLastCompletelyVisibleItemPosition();
                                int itemCount =  layoutManager.getItemCount();

                                areaListMore.setVisibility((itemCount > 0 && lastVisibleView < itemCount - 1) ? View.VISIBLE : View.GONE);

                            }
                        });

                    } else
                        areaControlLVAdapter.notifyDataSetChangedOver();

                    // Runs after both creation and refresh, so listeners hear the current
                    // selection after every area update even when it did not change.
                    triggerEventSelectedAreaChanged(areaControlLVAdapter.getSelected());
                }
            });

            // Runs right away, before the posted runnable. On the first call the adapter is still
            // null, so this shows the connecting state until a later refresh.
            updateAllAreasContent();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Area count comes from the adapter's live count, with 0 when there is no adapter. When logged
     * out or with no areas, it shows the connecting placeholder and clears the open-zone text.
     * Otherwise it shows the real controls and hides the offline dim.
     */
    void updateAllAreasContent() {
        int areaCount = areaControlLVAdapter != null ? (areaControlLVAdapter.getItemCountInternal()) : 0;
        if (!TabMainPanel.getInstance().isLoggedIn() || areaCount == 0) {
            allAreasActionContent.setVisibility(View.GONE);
            allAreasActionContainer.setVisibility(View.VISIBLE);
            allAreasConnectingContainer.setVisibility(View.VISIBLE);
            ((TextView) topLayoutAreaControlSummary.findViewById(R.id.tvAreaOpenZones)).setText("");
        }
        else {
            // The all-areas bar only appears with more than one visible area. Example: one area
            // hides it, three areas show it with a counter filled with 3.
            allAreasActionContainer.setVisibility(areaCount > 1 ? View.VISIBLE : View.GONE);
            allAreasActionContent.setVisibility(View.VISIBLE);
            allAreasConnectingContainer.setVisibility(View.GONE);
            ((RelativeLayout)topLayoutAreaControlSummary.findViewById(R.id.dim_areas_offline)).setVisibility(View.GONE);
            areaCounterLabel.setText(UtilsKt.stringFormat(TranslationManager.getString(R.string.areas_counter), areaCount));
        }

        // Enables the arming buttons only when at least one area is shown, so actions cannot
        // target an empty list.
        setEnabledArmingButtons(areaCount > 0);
    }

    void setEnabledArmingButtons(boolean enabled) {
        disarmAllBtn.setEnabled(enabled);
        stayAllBtn.setEnabled(enabled);
        sleepAllBtn.setEnabled(enabled);
        armAllBtn.setEnabled(enabled);

        disarmBtn.setEnabled(enabled);
        stayBtn.setEnabled(enabled);
        sleepBtn.setEnabled(enabled);
        armBtn.setEnabled(enabled);
    }

    /**
     * Sends one area command through every camera of the logged-in site whose session key and
     * session id are valid. It returns before any request when the activity is gone or finishing.
     */
    private void changeArmState(int areaId, int changeToState) {
        if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing())
            return;

        SitesFromDbModel siteFromDB = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        BasicRequestSet requestSet = new BasicRequestSet();

        int size = siteFromDB.getCameraFromSwanModelArrayList().size();
        for (int i = 0; i < size; i++) {
            CameraFromSwanModel camera = siteFromDB.getCameraFromSwanModelArrayList().get(i);

            if (InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(camera)) {
                // Model area ids are 1-based, and the request takes a 0-based area number, so id 1
                // is sent as 0.
                CameraRequestAreasControl request = new CameraRequestAreasControl(camera, areaId - 1, changeToState, null);
                // Tags each request with the camera's index in the site's camera list, so
                // responses can be matched to cameras.
                request.setTag(new Integer(i));
                requestSet.addRequest(request);
            }
        }

        // The completion callbacks only look at the activity; the screen shows no per-request
        // result. New status comes through the normal refresh path.
        requestSet.run(getContext(), new BasicRequestSet.OnCompletionListener() {
            boolean isSuccess = false;
            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int id, BasicRequest.Response response) {
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().isFinishing();
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().isFinishing();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts are only handled while the
        // fragment is in the foreground.
        registerRecievers();
    }

    private void registerRecievers() {
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(getZonesDataReciever, new IntentFilter("getZonesServiceSuccess"));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregigsterRecievers();
    }

    private void unregigsterRecievers() {
        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(getZonesDataReciever);
    }

    /**
     * Full arm for all areas; stayAll and sleepAll pass the other two actions.
     */
    public void armAll() {
        armAll(PNPanel.AreaAction.acFullArm, R.id.armAllBtn);
    }

    /**
     * Static, so it is shared by all instances. It is set after an arm-all on a supported panel,
     * and cleared by disarmAll and by any single-area button. onBindViewHolder reads it to replace
     * running countdowns with a spinner, and armAll reads it to show the skip-exit-delay sheet
     * only once per run of arm-all presses.
     */
    public static boolean armingForAllClicked = false;
    /**
     * On the IP path it waits on the panel, may ask about open zones, then sends a single arm-all
     * command through the first area's panel and updates each area locally. On the camera path it
     * sends one request per area model with code 2 for full arm, 7 for sleep or 3 for stay. The
     * actionView argument is not read.
     */
    public void armAll(PNPanel.AreaAction areaAction, final int actionView) {

        if (ip150OnSite) {

            if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null &&
                    RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() > 0) {

                checkZonesBeforeArmAllAreas(RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel, areaAction, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The command goes through the first area's panel with
                        // _bypassArmingAction, which the bypass dialog sets just before it calls
                        // this callback.
                        Area area = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0);

                        ((IPanel) area.panel).setAreaArmingLevelAll(areaAction, _bypassArmingAction, null, null);
                        // Local Area status values for the requested action: 4 for sleep, 5 for
                        // stay, 1 otherwise. Areas already at that value and not counting down are
                        // left alone.
                        int armingStatus = -1;
                        // Captured before the flag is overwritten. The skip-exit-delay sheet shows
                        // only when the previous arm-all did not set the flag.
                        boolean showSkipDialog = !armingForAllClicked;
                        armingForAllClicked = checkIfPanelVersionSupported(area);

                        switch (areaAction) {
                            case acSleepArm:
                                armingStatus = 4;
                                break;
                            case acStayArm:
                                armingStatus = 5;
                                break;
                            default:
                                armingStatus = 1;
                        }

                        // Each area not yet at the target status, or still in an exit delay, is
                        // updated at once. A running disarm delay is cancelled, the area enters
                        // exit delay with the new status, and the action is recorded so
                        // checkZonesBeforeArmAllAreas can compare against it next time.
                        for (int i = 0; i < RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size(); i++) {
                            Area area1 = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(i);
                            // Starts the delay timer for every panel except a PNEVO whose special
                            // exit delay is 0.
                            if (area1.status() != armingStatus || area1.inExitDelay() || area1.inSpecialExitDelay()){
                                if (!(area1.panel instanceof PNEVO) || area1.specialExitDelay() != 0)
                                    area1.setTimerStart((System.currentTimeMillis() / 1000));

                                if (area1.inDisarmDelay()){
                                    area1.disarmDelayTimer(0);
                                    area1.inDisarmDelay(false);
                                }

                                area1.inExitDelay(true, false);
                                area1.status(armingStatus, false);
                                area1.setLastAreaAction(areaAction);
                            }
                        }
                        // On supported panels the per-model delay flags are cleared, so rows stop
                        // showing delay countdowns after an arm-all.
                        if (armingForAllClicked) {
                            for (int i = 0; i < RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule().size(); i++)
                                RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule().get(i).setDelay(false);

                            areaControlLVAdapter.notifyDataSetChangedOver();

                        }

                        if(showSkipDialog){
                            areaControlLVAdapter.showSkipExitDelayDialog(areaAction);
                        }
                    }
                });
            }
        } else {
            // Camera-path codes differ from the local status values above: 2 full arm, 7 sleep, 3
            // stay, and disarmAll uses 6.
            if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList() != null) {
                int changeTo = 2;
                switch (areaAction) {
                    case acSleepArm:
                        changeTo = 7;
                        break;
                    case acStayArm:
                        changeTo = 3;
                        break;
                }
                for (int i = 0; i < RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList().size(); i++) {
                    changeArmState(RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList().get(i).getAreaId(), changeTo);

                }
            }
        }
    }

    public void stayAll() {
        armAll(PNPanel.AreaAction.acStayArm, R.id.stayAllBtn);
    }

    public void sleepAll() {
        armAll(PNPanel.AreaAction.acSleepArm, R.id.sleepAllBtn);

    }

    /**
     * On the IP path it sends one disarm-all command through the first area's panel and updates
     * each area locally. Otherwise it sends code 6 for every area model through changeArmState.
     */
    public void disarmAll() {
        if (ip150OnSite && RuntimeStatusManager.getInstance().getAreaControlSummary() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() > 0) {
            Area area = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0);
            ((IPanel) area.panel).setAreaArmingLevelAll(PNPanel.AreaAction.acDisarm, false, null, null);
            armingForAllClicked = false;
            for (int i = 0; i < RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size(); i++) {
                area = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(i);
                area.setLastAreaAction(PNPanel.AreaAction.acDisarm);

                // An area already counting down a disarm delay keeps its running timer; only its
                // last action is updated.
                if(area.inDisarmDelay())
                    continue;

                // The stored disarm delay value is multiplied by 60 to give the timer length.
                // Example: a value of 2 gives 120. A value of 0 gives no disarm delay, so the area
                // shows status 2 at once, its alarm flag is cleared and wasInExitDelay is set.
                area.disarmDelayTimer(area.disarmDelayValue() * 60L);
                area.inDisarmDelay(area.disarmDelayTimer() > 0);
                area.inExitDelay(false, false);
                if (!area.inDisarmDelay()) {
                    area.wasInExitDelay(true);
                    area.inAlarm(false, false);
                    area.status(2, false);
                }
                // Same timer-start rule as arming: skipped only for a PNEVO whose special exit
                // delay is 0.
                if (!(area.panel instanceof PNEVO) || area.specialExitDelay() != 0)
                    area.setTimerStart((System.currentTimeMillis() / 1000));

            }
        } else if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList() != null) {
            for (int i = 0; i < RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList().size(); i++) {
                changeArmState(RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList().get(i).getAreaId(), 6);
            }
        }
    }

    /**
     * Shared by both zone-check methods. Each call replaces the reference, and onDestroy cancels
     * whichever task is current.
     */
    private AsyncTask<CountDownLatch, Integer, Integer> waitFotMonitorTask;
    /**
     * Waits until the first area's panel has finished its system monitoring, then decides whether
     * arm-all needs a bypass question, can go straight to func, or needs nothing. While the latch
     * is still open, a grey dim layer blocks input and the action bar is hidden.
     */
    private void checkZonesBeforeArmAllAreas(final PNPanel panel, final PNPanel.AreaAction areaAction, final View.OnClickListener func) {

        if (RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel._systemMonitoringStatus.getCount() != 0) {
            getLifecycleActivity().findViewById(R.id.bac_dim_layout_gray).setVisibility(View.VISIBLE);
            getLifecycleActivity().findViewById(R.id.bac_dim_layout_gray).setClickable(true);

            try {
                ((InsightBaseActivity) getLifecycleActivity()).getSupportActionBar().hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs the latch wait in the background so the UI thread never blocks. onPostExecute then
        // runs back on the UI thread to finish the check.
        waitFotMonitorTask = new AsyncTask<CountDownLatch, Integer, Integer>() {

            boolean doneWaiting = false;

            @Override
            protected Integer doInBackground(CountDownLatch... latches) {
                try {
                    // await returns at once when the latch count is already 0. An interrupt leaves
                    // doneWaiting false, so onPostExecute skips the arming logic.
                    latches[0].await();
                    doneWaiting = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                if (doneWaiting) {

                    getLifecycleActivity().findViewById(R.id.bac_dim_layout_gray).setVisibility(View.GONE);

                    try {
                        ((InsightBaseActivity) getLifecycleActivity()).getSupportActionBar().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ArrayList<Zone> zones = new ArrayList<>();

                    // Same status mapping as armAll (4 sleep, 5 stay, 1 otherwise). Areas already
                    // at it and not counting down are skipped.
                    int chosenAreaVal = 1;

                    switch (areaAction) {
                        case acSleepArm:
                            chosenAreaVal = 4;
                            break;
                        case acStayArm:
                            chosenAreaVal = 5;
                            break;
                        default:
                            chosenAreaVal = 1;
                    }

                    // Stays true only if every area still to be armed last got this same action.
                    // isDelay becomes true if any such area is in an exit or special exit delay.
                    // Only open zones that are not already bypassed are collected.
                    boolean bypassAction = true;
                    boolean isDelay = false;
                    for (Area area: panel.getAreas()) {
                        if (area.status() != chosenAreaVal || area.inExitDelay() || area.inSpecialExitDelay()) {
                            for (Zone zone : area.openedZones())
                                if (!zone.bypassed())
                                    zones.add(zone);

                            if (isDelay || area.inExitDelay() || area.inSpecialExitDelay())
                                isDelay = true;

                            if (areaAction != null && areaAction != area.getLastAreaAction())
                                bypassAction = false;
                        }
                    }
                    // Nothing happens when every pending area already has this action and none is
                    // delaying. With no pending areas at all, the flags stay true and false, so
                    // pressing arm-all again on already-armed areas sends nothing. When open zones
                    // exist and the action is new, or no delay runs, the user is asked; otherwise
                    // func runs directly.
                    if ((!bypassAction || isDelay)) {
                        if (zones.size() > 0 && (!isDelay || !bypassAction))
                            showBypassDialog(zones, func);
                        else
                            func.onClick(null);
                    }
                }
                // Cleared once the task finishes, so onDestroy has nothing to cancel.
                waitFotMonitorTask = null;
            }
        };

        // The latch always comes from the first area's panel, whichever panel was passed in.
        waitFotMonitorTask.execute(RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel._systemMonitoringStatus);
    }

    /**
     * Single-area version of checkZonesBeforeArmAllAreas. It uses the same latch wait and overlay
     * and the same bypass rules, applied to one area.
     */
    private void checkZonesBeforeArm(final Area area, final PNPanel.AreaAction areaAction, final View.OnClickListener func) {
        if (RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel._systemMonitoringStatus.getCount() != 0) {
            getLifecycleActivity().findViewById(R.id.bac_dim_layout_gray).setVisibility(View.VISIBLE);
            getLifecycleActivity().findViewById(R.id.bac_dim_layout_gray).setClickable(true);

            try {
                ((InsightBaseActivity) getLifecycleActivity()).getSupportActionBar().hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        waitFotMonitorTask = new AsyncTask<CountDownLatch, Integer, Integer>() {

            boolean doneWaiting = false;

            @Override
            protected Integer doInBackground(CountDownLatch... latches) {
                try {
                    latches[0].await();
                    doneWaiting = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                if (doneWaiting) {

                    // When the fragment was detached during the wait, it stops here and leaves the
                    // activity views untouched.
                    if(!isAdded()){
                        waitFotMonitorTask = null;
                        return;
                    }
                    getLifecycleActivity().findViewById(R.id.bac_dim_layout_gray).setVisibility(View.GONE);

                    try {
                        ((InsightBaseActivity) getLifecycleActivity()).getSupportActionBar().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ArrayList<Zone> zones = new ArrayList<>();
                    for (Zone zone: area.openedZones())
                        if (!zone.bypassed())
                            zones.add(zone);

                    // Open zones already bypassed are left out, so the question lists only zones
                    // that would block arming.
                    boolean isDelay = area.inExitDelay() || area.inSpecialExitDelay();

                    // Both halves of the test are the same, so it reduces to: the action differs
                    // from the area's last action, or the area is delaying. Example: pressing stay
                    // again during a stay exit delay gives isDelay true with the same action, so
                    // func runs without a question. That is the path that asks the panel to skip
                    // the delay.
                    if ((areaAction != area.getLastAreaAction() || isDelay) && (areaAction != area.getLastAreaAction() || isDelay))
                        if (zones.size() > 0 && (!isDelay || areaAction != area.getLastAreaAction()))
                            showBypassDialog(zones, func);
                        else
                            func.onClick(null);

                }
                waitFotMonitorTask = null;
            }
        };

        waitFotMonitorTask.execute(RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel._systemMonitoringStatus);
    }

    /**
     * Static flag read by the arming calls as the bypass argument. The dialog's bypass button sets
     * it to true and its force button to false; an empty zone list sets false.
     */
    static boolean _bypassArmingAction = true;
    /**
     * Builds the confirmation question for the open zones and runs bypassAction when the user
     * picks bypass or force. With no open zones it runs the action at once without a dialog.
     */
    void showBypassDialog(final List<Zone> openZoneList, final View.OnClickListener bypassAction) {

        if(openZoneList != null && openZoneList.size() > 0) {

            String message;
            String leftZones;
            // One to three zones are quoted by label; more are shown only as a count. Example:
            // five zones give "5 ", and the full list goes into the dialog's details.
            switch (openZoneList.size()) {
                case 1 :
                    leftZones = "\"" + openZoneList.get(0).label() + "\" ";
                    break;
                case 2 :
                    leftZones = "\"" + openZoneList.get(0).label() + "\" , \"" + openZoneList.get(1).label() + "\" ";
                    break;
                case 3 :
                    leftZones = "\"" + openZoneList.get(0).label() + "\", \"" + openZoneList.get(1).label() + "\" , \"" + openZoneList.get(2).label() + "\" ";

                    break;
                default:
                    leftZones = String.valueOf(openZoneList.size()) + " ";
                    break;
            }

            // Exactly one zone uses the single-zone string; more use the force-arming title.
            message = UtilsKt.stringFormat(true, openZoneList.size() == 1  ? TranslationManager.getString(R.string.area_arming_confirmation_single_zone) : TranslationManager.getString(R.string.force_arming_dialog_title), leftZones);

            final AreaArmingConfirmationDialog dialog = new AreaArmingConfirmationDialog(getContext());
            dialog.setOnOptionClickListener(new AreaArmingConfirmationDialog.OnActionListener() {
                @Override
                public void onShow(AreaArmingConfirmationDialog dialog) {

                    // The title is filled in onShow, after the dialog exists, and is skipped when
                    // the activity is finishing.
                    if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing() || message == null)
                        return;

                    dialog.getTitleView().setText(message);
                    // Lists are numbered from zone index + 1, so index 4 labelled "Door" shows as
                    // "#5 Door". The short list holds the first three; the full list stays hidden
                    // behind the show-more button.
                    if (openZoneList.size() > 3) {
                        String longList = "";
                        String shortList = "";

                        for (int i = 0, count = openZoneList.size(); i < count; i++) {
                            Zone zone = openZoneList.get(i);
                            longList += "#" + (zone.index() + 1) + " " + zone.label() + "\n";
                            shortList += i < 3 ? "#" + (zone.index() + 1) + " " + zone.label() + "\n" : "";
                        }
                        dialog.getLongDetailsList().setText(longList.trim());
                        dialog.getShortDetailsList().setText(shortList.trim());
                        dialog.getShortDetailsList().setVisibility(View.VISIBLE);
                        dialog.getLongDetailsList().setVisibility(View.GONE);
                        dialog.getShowMoreBtn().setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onViewClick(AreaArmingConfirmationDialog dlg, View view) {
                    // Only the bypass and force buttons act. Each sets the shared flag before
                    // running the action, so the arming command sees the choice.
                    if (getLifecycleActivity().isFinishing() || view == null)
                        return;

                    switch (view.getId()) {
                        case R.id.bypassBtn:
                            _bypassArmingAction = true;
                            bypassAction.onClick(null);
                            break;
                        case R.id.forceBtn:
                            _bypassArmingAction = false;
                            bypassAction.onClick(null);
                            break;
                    }
                }
            });
            dialog.show();
        } else if (bypassAction != null){
            // No zones to question, so the action runs as a forced arm.
            _bypassArmingAction = false;
            bypassAction.onClick(null);
        }
    }

    /**
     * Points the zone list at the area with this full-list index, reusing the IP module adapter
     * when one is present. A new adapter is sorted by mCurrentSortType. It does nothing on the
     * camera path or when the index is beyond the area list.
     */
    void loadZonesListForIP150(int position) {
        if (!ip150OnSite)
            return;
        if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null &&
                RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null &&
                RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() > position) {
            Area area = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(position);
            if (lvAreaZones.getAdapter() != null && lvAreaZones.getAdapter() instanceof ZonesFormIPModuleAdapter) {
                ((ZonesFormIPModuleAdapter) lvAreaZones.getAdapter()).setDataList(area);
            } else {
                ZonesFormIPModuleAdapter adapter = new ZonesFormIPModuleAdapter(getLifecycleActivity(), R.layout.area_zones, area);

                lvAreaZones.setAdapter(adapter);
                adapter.sortBy(mCurrentSortType);
            }

            // Sizes the splitter the first time an IP zone list has rows; after that the layout
            // listeners keep it current.
            if (lvAreaZones.getAdapter() != null && lvAreaZones.getAdapter().getCount() > 0 && !mSecuritySplitterInitialPositionSet) {
                mSecuritySplitterInitialPositionSet = true;
                updateSplitterSize();
            }
            toggleSortZonesBtn();
        }
    }


    /**
     * Posted so measurements are taken after layout. It returns early when the fragment is
     * detached or the host is not a TabMainPanel. Both limits are screen-y distances from the top
     * of layout_tab_one.
     */
    public void updateSplitterSize() {

        mainAreaView.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getLifecycleActivity();

                if (activity == null || !isAdded() || activity.isFinishing() || !(getLifecycleActivity() instanceof TabMainPanel))
                    return;

                TabMainPanel tabMainPanel = (TabMainPanel) getLifecycleActivity();

                View LinearLayout01 =  tabMainPanel.findViewById(R.id.LinearLayout01);
                View splitterContainer =  tabMainPanel.findViewById(R.id.splitterContainer);
                View layout_tab_one =  tabMainPanel.findViewById(R.id.layout_tab_one);
                TabMainPanel.SplitterViewListener splitterViewListener = tabMainPanel.getSplitterViewListenerForSecurity();

                int[] rLinearLayoutLoc = new int[2];
                int[] rLayout_tab_oneLoc = new int[2];
                int[] securityLoc = new int[2];

                LinearLayout01.getLocationOnScreen(rLinearLayoutLoc);
                layout_tab_one.getLocationOnScreen(rLayout_tab_oneLoc);
                mainAreaView.getLocationOnScreen(securityLoc);

                if (splitterViewListener != null) {
                    // Min is the bottom of mainAreaView and max is the top of LinearLayout01 minus
                    // the splitter height. Example: tab top 200, main view top 300 and height 400
                    // give a minimum of 500; LinearLayout01 at 1800 with a 40-pixel splitter gives
                    // a maximum of 1560.
                    splitterViewListener.setMinHeightForRef(securityLoc[1] + mainAreaView.getHeight() - rLayout_tab_oneLoc[1]);
                    splitterViewListener.setMaxHeightForRef(rLinearLayoutLoc[1] - splitterContainer.getHeight() - rLayout_tab_oneLoc[1]);

                    Timber.e("SYSTEM SPLITTER REF min = " + splitterViewListener.getMinHeightForRef() + " max = " + splitterViewListener.getMaxHeightForRef() );
                }

            }
        });
    }

    public void addEventListener(OnEventListener listener) {
        if (listener != null)
            if (!mEventListenerList.contains(listener))
                mEventListenerList.add(listener);
    }

    public void removeEventListener(OnEventListener listener) {
        if (listener != null)
            mEventListenerList.remove(listener);
    }

    /**
     * Skipped while the fragment is not added, so listeners are never told of selections made on a
     * detached screen.
     */
    public void triggerEventSelectedAreaChanged(int areIndex) {
        if (!isAdded())
            return;

        for (OnEventListener listener : mEventListenerList)
            if (listener != null)
                listener.OnSelectedAreaChanged(this, areIndex);
    }

    /**
     * Adapter for the area strip. On the IP path, positions are mapped to area indexes, disabled
     * areas are left out, and items is re-read from RuntimeStatusManager on each bind; on the
     * camera path the model list is used directly. It also drives the fragment's per-area buttons
     * and header for the selected area.
     */
    public class AreaControlLVAdapter extends RecyclerView.Adapter<AreaControlLVAdapter.ViewHolder> {

        private ArrayList<AreaControlModel> items;
        private Context context;
        private RelativeLayout areaControlLayout;
        int selected;// selected area adapter view position
        int[] lastStatus;// array to keep the latest area arming status

        /**
         * selected starts at the first enabled area, found through getRealPosition(0). itemCount
         * is taken once here, and only notifyDataSetChangedOver refreshes it.
         */
        public AreaControlLVAdapter (Context context, RelativeLayout areaControlLayout, ArrayList<AreaControlModel> items) {
            this.items = items;
            this.context = context;
            this.areaControlLayout = areaControlLayout;
            selected = 0;

            // Sixteen slots indexed by area position, each -1 until a status is recorded.
            lastStatus = new int[16];
            Arrays.fill(lastStatus,-1);
            itemCount = getItemCountInternal();

            selected = getRealPosition(selected);

            // Cached panel language of the logged-in site.
            mPanelLanguage = GeneralSettingsManager.getPanelLanguage(context, RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData());
        }

        public int getSelected(){
            return selected;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new ViewHolder(li.inflate(R.layout.new_areas_lv_item, null));
        }

        /**
         * Makes initLastStatus run only once for the adapter's lifetime.
         */
        boolean lastStatusReady;
        /**
         * Switches items to the IP module models, or to an empty list when there are none, and
         * copies each model's state into lastStatus by list position.
         */
        public void initLastStatus() {
            if (!lastStatusReady) {
                lastStatusReady = true;
                if(RuntimeStatusManager.getInstance().getAreaControlSummary() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule() != null)
                    this.items = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule();
                else
                    this.items = new ArrayList<>();

                for (int i = 0; i < items.size(); i++) {
                    this.lastStatus[i] = items.get(i).getAreaState();
                }
            }
        }


        /**
         * Value returned by getItemCount. It is recomputed only in the constructor and in
         * notifyDataSetChangedOver, so RecyclerView always sees a count that matches the last
         * notify.
         */
        int itemCount;
        PanelLanguage mPanelLanguage;

        /**
         * Long names shrink the header text from 16 to 10. Example: "Warehouse 2" has 11
         * characters and gets size 10.
         */
        void setCurrentAreaName(String areaName) {
            TextView tvAreaName = areaControlLayout.findViewById(R.id.tvAreaName);
            tvAreaName.setText(areaName);
            float textSize = 16;
            String str = tvAreaName.getText() != null ? tvAreaName.getText().toString() : "";
            if (str.length() > 10)
                textSize = 10;
            tvAreaName.setTextSize(textSize);
        }

        /**
         * Updates the header and per-area buttons from the selected area, not from position1. On
         * the IP path the open-zone count is the selected Area's opened zones, and an exception
         * returns before any button change. On the camera path it counts zones whose status is 1.
         * position1 and holder only decide whether listeners are wired.
         */
        private void updateArmStatusControl(int position1, AreaControlModel item, ViewHolder holder) {
            int openZoneCount = 0;

            if (ip150OnSite) {
                try {
                     openZoneCount = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(selected).openedZones().size();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            else if (RuntimeStatusManager.getInstance().getAreaControlSummary().getZones().get(selected) != null)
            {

                // The zone list is cast to ZoneForListView entries, and only entries with status 1
                // are counted as open.
                ArrayList<AreaControlSummary.ZoneForListView> zones = (ArrayList<AreaControlSummary.ZoneForListView>) (ArrayList) RuntimeStatusManager.getInstance().getAreaControlSummary().getZones().get(selected);
                for (AreaControlSummary.ZoneForListView zone : zones)
                    openZoneCount += zone.status == 1 ? 1 : 0;
            }

            try {
                ((TextView) topLayoutAreaControlSummary.findViewById(R.id.tvAreaOpenZones)).setText(
                        TabMainPanel.getInstance().isLoggedIn() ? openZoneCount + " " + TranslationManager.getString(R.string.area_control_dialog_zones_open) : ""
                );
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The header name always follows the selected area, whichever row is being bound.
            setCurrentAreaName(items.get(selected).getAreaName());
            // function buttons logic
            if (!items.get(selected).isDelay()) {
                // Settled model states map to highlighted buttons: 0 and 1 disarm, 2, 4 and 6 arm,
                // 3 stay, 5 sleep. State 7 leaves the buttons as they are.
                switch (items.get(selected).getAreaState()) {
                    case 0:
                    case 1:
                        highlightArmingButton(disarmBtn);
                        lastChosen = -1;
                        break;
                    case 2:
                    case 4:
                    case  6:
                        highlightArmingButton(armBtn);
                        lastChosen = -1;
                        break;
                    case 3:
                        highlightArmingButton(stayBtn);
                        lastChosen = -1;
                        break;
                    case 5:
                        highlightArmingButton(sleepBtn);
                        lastChosen = -1;
                        break;
                    case 7:
                        break;
                }
            } else {
                // While a delay runs, all buttons are reset and the target one blinks instead: 0
                // and 1 disarm, 2 arm, 3 stay, 4 and 5 sleep.
                resetArmingButtonsToDefault();

                switch (items.get(selected).getAreaState()){
                    case 0:
                    case 1:
                        disarmBtn.startBlinking();
                        lastChosen = -1;
                        break;
                    case 2:
                        armBtn.startBlinking();
                        lastChosen = -1;
                        break;
                    case 3:
                        stayBtn.startBlinking();
                        lastChosen = -1;
                        break;
                    case 4:
                    case 5:
                        sleepBtn.startBlinking();
                        lastChosen = -1;
                        break;
                }
            }
            // function buttons listeners
            if (selected == position1) {
                // A null holder, as passed by notifyDataSetChangedOver, refreshes the buttons
                // without rewiring them.
                if (ip150OnSite) {
                    if (holder != null)
                        setAreaControlListenerForIp150(position1, item, holder);
                }
                else {
                    if (holder != null)
                        setAreaControlListenerForCamera(position1, item);
                }
            }
        }

        /**
         * Wires the per-area buttons for the area at this full-list index. Stay, sleep and arm
         * first go through checkZonesBeforeArm and then run their handler; disarm runs directly.
         * Each handler sends the command to the area's IPanel and then sets the Area and model to
         * the pending state, so the UI changes before the panel reports back.
         */
        private void setAreaControlListenerForIp150(final int position, final AreaControlModel item, final ViewHolder holder) {
            final View.OnClickListener SystemFunctionButtonClick_Stay = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Captures the previous state and clears the arm-all flag, because this is a
                    // single-area action.
                    lastChosen = items.get(selected).getAreaState();
                    armingForAllClicked = false;
                    AreaControlLVAdapter.this.resetArmingButtonsToDefault();

                    if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null &&
                            RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null &&
                            RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() > position) {
                        Area area = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(position);
                        stayBtn.startBlinking();

                        // The stay button blinks, but nothing is sent while the area counts down a
                        // disarm delay.
                        if(area.inDisarmDelay())
                            return;

                        boolean showDelay = false;
                        if (area.panel instanceof IPanel) {
                            IPanel panel = (IPanel) area.panel;

                            PNPanel.AreaAction action = PNPanel.AreaAction.acStayArm;
                            // true only when the panel version is supported and this same action
                            // is already in an exit delay. That is, a second press of the same
                            // button asks the panel to skip the delay and shows the row spinner. A
                            // first press sends a normal arm and may show the one-time
                            // skip-exit-delay sheet.
                            showDelay =  checkIfPanelVersionSupported(area) && area.getLastAreaAction() == action && (area.inExitDelay() || area.inSpecialExitDelay());

                            holder.loading.setVisibility(showDelay ? View.VISIBLE : View.GONE);

                            panel.setAreaArmingLevel(
                                    area.index(),
                                    action,
                                    _bypassArmingAction,
                                    showDelay,
                                    null,
                                    null);
                            if(!showDelay)
                                AreaControlLVAdapter.this.showSkipExitDelayDialog(action);

                        }

                        // lastStatus keeps the state before the command, so the row indicator
                        // shows the old level until the delay ends; onBindViewHolder does not
                        // overwrite it while the timer runs.
                        lastStatus[position] = item.getAreaState();
                        area.inExitDelay(true, false);
                        area.status(5, false);

                        // Same timer-start rule as arm-all: every panel except a PNEVO with a
                        // special exit delay of 0 gets a timer, and the row's countdown label is
                        // started.
                        if (!(area.panel instanceof PNEVO) || area.specialExitDelay() != 0) {
                            area.setTimerStart((System.currentTimeMillis() / 1000));
                            TabMainPanel.updateAreaDelayTimers(area, showDelay, amringClickedView, holder.textNumber,  AreaControlLVAdapter.this);
                        }

                        // Marks the model as delaying with the new target, so
                        // updateArmStatusControl blinks the stay button.
                        items.get(position).setDelay(true);
                        items.get(position).setAreaState(ConstantsData.areaArmingStatus.STAY.getValue());
                    }
                }
            };

            View.OnClickListener  disarmClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Returns before any change when the activity is gone or the position is
                    // outside the area list.
                    if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing() || RuntimeStatusManager.getInstance().getAreaControlSummary() == null || RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() == null || position < 0 || position >= RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size())
                        return;

                    AreaControlLVAdapter.this.resetArmingButtonsToDefault();


                    armingForAllClicked = false;
                    Area area = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(position);
                    area.setLastAreaAction(PNPanel.AreaAction.acDisarm);
                    lastChosen = items != null && items.size() > selected ? items.get(selected).getAreaState() : 0;
                    disarmBtn.startBlinking();

                    // A disarm delay already running is left alone; only the last action and the
                    // blinking change.
                    if(area.inDisarmDelay())
                        return;

                    if (area.panel instanceof IPanel) {
                        IPanel panel = (IPanel) area.panel;
                        panel.setAreaArmingLevel(area.index(), PNPanel.AreaAction.acDisarm, false, false, null, null);
                    }

                    lastStatus[position] = item.getAreaState();
                    // The stored value is multiplied by 60 to give the delay length. Example: a
                    // value of 1 gives 60, so inDisarmDelay turns true and the status stays as it
                    // is until the delay ends. A value of 0 sets status 2 at once and clears the
                    // alarm flag.
                    area.disarmDelayTimer(area.disarmDelayValue() * 60L);
                    area.inDisarmDelay(area.disarmDelayTimer() > 0);

                    area.inExitDelay(false, false);

                    if (!area.inDisarmDelay()) {
                        area.wasInExitDelay(true);
                        area.inAlarm(false, false);
                        area.status(2, false);
                    }

                    if (!(area.panel instanceof PNEVO) || area.specialExitDelay() != 0) {
                        area.setTimerStart((System.currentTimeMillis() / 1000));
                        TabMainPanel.updateAreaDelayTimers(area, false, amringClickedView, holder.textNumber,  AreaControlLVAdapter.this);
                    }

                    TabMainPanel.updateAreaDelayTimers(area, false, amringClickedView, holder.textNumber,  AreaControlLVAdapter.this);

                    items.get(position).setDelay(true);
                    items.get(position).setAreaState(ConstantsData.areaArmingStatus.DISARM.getValue());
                }
            };

            // Same flow as the stay handler, with acSleepArm, local status 4 and model state
            // SLEEP.
            final View.OnClickListener SystemFunctionButtonClick_Sleep = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    lastChosen = items.get(selected).getAreaState();
                    armingForAllClicked = false;
                    AreaControlLVAdapter.this.resetArmingButtonsToDefault();

                    Area area = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(position);
                    sleepBtn.startBlinking();

                    if(area.inDisarmDelay())
                        return;

                    boolean showDelay = false;
                    if (area.panel instanceof IPanel) {
                        IPanel panel = (IPanel) area.panel;

                        PNPanel.AreaAction action = PNPanel.AreaAction.acSleepArm;
                        showDelay = checkIfPanelVersionSupported(area) && area.getLastAreaAction() == action && (area.inExitDelay() || area.inSpecialExitDelay());

                        holder.loading.setVisibility(showDelay ? View.VISIBLE : View.GONE);

                        panel.setAreaArmingLevel(
                                area.index(),
                                action,
                                _bypassArmingAction,
                                showDelay,
                                null,
                                null);
                        if(!showDelay)
                            AreaControlLVAdapter.this.showSkipExitDelayDialog(action);

                    }

                    lastStatus[position] = item.getAreaState();
                    area.inExitDelay(true, false);
                    area.status(4, false);

                    if (!(area.panel instanceof PNEVO) || area.specialExitDelay() != 0) {
                        area.setTimerStart((System.currentTimeMillis() / 1000));
                        TabMainPanel.updateAreaDelayTimers(area, showDelay, amringClickedView, holder.textNumber, AreaControlLVAdapter.this);
                    }

                    items.get(position).setDelay(true);
                    items.get(position).setAreaState(ConstantsData.areaArmingStatus.SLEEP.getValue());
                }
            };



            // Unlike stay and sleep, arming during a disarm delay is not refused. It cancels the
            // disarm delay instead of starting an exit delay, then sets local status 1 and model
            // state ARM.
            final View.OnClickListener  SystemFunctionButtonClick_Arm = new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    lastChosen = items != null && items.size() > selected ? items.get(selected).getAreaState() : 0;
                    AreaControlLVAdapter.this.resetArmingButtonsToDefault();
                    armingForAllClicked = false;
                    Area area = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(position);
                    armBtn.startBlinking();

                    boolean showDelay = false;
                    if (area.panel instanceof IPanel) {
                        IPanel panel = (IPanel) area.panel;
                        PNPanel.AreaAction action = PNPanel.AreaAction.acFullArm;
                        showDelay = checkIfPanelVersionSupported(area) && area.getLastAreaAction() == action && (area.inExitDelay() || area.inSpecialExitDelay());

                        holder.loading.setVisibility(showDelay ? View.VISIBLE : View.GONE);

                        panel.setAreaArmingLevel(
                                area.index(),
                                action,
                                _bypassArmingAction,
                                showDelay,
                                null,
                                null);
                        if(!showDelay)
                            AreaControlLVAdapter.this.showSkipExitDelayDialog(action);

                    }

                    lastStatus[position] = item.getAreaState();
                    if (area.inDisarmDelay()) {
                        area.disarmDelayTimer(0);
                        area.inDisarmDelay(false);
                    } else
                        area.inExitDelay(true, false);

                    if (!(area.panel instanceof PNEVO) || area.specialExitDelay() != 0) {
                        area.setTimerStart((System.currentTimeMillis() / 1000));
                        TabMainPanel.updateAreaDelayTimers(area, showDelay, amringClickedView, holder.textNumber,  AreaControlLVAdapter.this);
                    }

                    area.status(1, false);

                    items.get(position).setDelay(true);
                    items.get(position).setAreaState(ConstantsData.areaArmingStatus.ARM.getValue());
                }
            };

            // Listeners are reassigned on each bind of the selected row, so they always capture
            // the current position, item and holder.
            disarmBtn.setOnClickListener(disarmClick);
            stayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null &&
                            RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() > position) {
                        checkZonesBeforeArm(RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(position),
                                PNPanel.AreaAction.acStayArm, SystemFunctionButtonClick_Stay);
                    }
                }
            });
            sleepBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null &&
                            RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() > position) {
                        checkZonesBeforeArm(RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(position),
                                PNPanel.AreaAction.acSleepArm, SystemFunctionButtonClick_Sleep);
                    }
                }
            });
            armBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null &&
                            RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() > position) {
                        checkZonesBeforeArm(RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(position),
                                PNPanel.AreaAction.acFullArm, SystemFunctionButtonClick_Arm);
                    }
                }
            });
            // Shows the zones of the area just wired.
            loadZonesListForIP150(position);
        }

        /**
         * Camera path: sorts the selected area's zones, shows them, and wires each button to send
         * a camera command. The codes are 6 disarm, 2 arm, 3 stay, 7 sleep.
         */
        private void setAreaControlListenerForCamera(final int position, final AreaControlModel item) {
            if (!ip150OnSite) {

                ArrayList zones = (ArrayList) RuntimeStatusManager.getInstance().getAreaControlSummary().getZones().get(position);
                if (zones != null) {

                    // Named zones come before default labels, named zones are ordered
                    // case-insensitively, two default labels compare equal and null names go last.
                    // Example: "kitchen", null and "Door" become "Door", "kitchen", null. The
                    // adapter's own sortBy may then reorder them again.
                    Collections.sort(zones, new Comparator<AreaControlSummary.ZoneForListView>() {
                        @Override
                        public int compare(AreaControlSummary.ZoneForListView s1, AreaControlSummary.ZoneForListView s2) {
                            if ((s1.name != null) && (s2.name != null)) {
                                if (!ZonesFormIPModuleAdapter.checkIfZoneIsDefaultLabel(s1.name) && !ZonesFormIPModuleAdapter.checkIfZoneIsDefaultLabel(s2.name))
                                    return s1.name.compareToIgnoreCase(s2.name);
                                else if (!ZonesFormIPModuleAdapter.checkIfZoneIsDefaultLabel(s1.name) && ZonesFormIPModuleAdapter.checkIfZoneIsDefaultLabel(s2.name))
                                    return -1;
                                else if (ZonesFormIPModuleAdapter.checkIfZoneIsDefaultLabel(s1.name) && !ZonesFormIPModuleAdapter.checkIfZoneIsDefaultLabel(s2.name))
                                    return 1;
                            } else if ((s1.name == null) && (s2.name == null)) {
                                return 0;
                            } else
                                return (s1.name == null) ? 1 : -1;

                            return 0;
                        }
                    });

                    if (lvAreaZones.getAdapter() != null && lvAreaZones.getAdapter() instanceof OpenZonesListAdapterForCamera) {
                        ((OpenZonesListAdapterForCamera) lvAreaZones.getAdapter()).setDataList(zones);
                    } else {
                        OpenZonesListAdapterForCamera adapter = new OpenZonesListAdapterForCamera(getLifecycleActivity(), R.layout.area_zones, zones);

                        lvAreaZones.setAdapter(adapter);
                        adapter.sortBy(mCurrentSortType);
                    }
                    toggleSortZonesBtn();
                }
            }


            // On this path lastStatus is indexed by the model's area id, not by strip position.
            disarmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AreaControlLVAdapter.this.resetArmingButtonsToDefault();
                    lastStatus[item.getAreaId()] = item.getAreaState();
                    disarmBtn.startBlinking();
                    changeArmState(item.getAreaId(), 6);
                }
            });
            armBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AreaControlLVAdapter.this.resetArmingButtonsToDefault();
                    lastStatus[item.getAreaId()] = item.getAreaState();
                    armBtn.startBlinking();
                    changeArmState(item.getAreaId(), 2);
                }
            });
            stayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AreaControlLVAdapter.this.resetArmingButtonsToDefault();
                    lastStatus[item.getAreaId()] = item.getAreaState();
                    stayBtn.startBlinking();
                    changeArmState(item.getAreaId(), 3);
                }
            });
            sleepBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AreaControlLVAdapter.this.resetArmingButtonsToDefault();
                    lastStatus[item.getAreaId()] = item.getAreaState();
                    sleepBtn.startBlinking();
                    changeArmState(item.getAreaId(), 7);
                }
            });
        }


        /**
         * Shows the one-time sheet offering to skip the exit delay. It is suppressed by the saved
         * setting and by an application-wide flag, which is set before showing so the sheet
         * appears at most once per process.
         */
        void showSkipExitDelayDialog(PNPanel.AreaAction armingAction) {

            if (!GeneralSettingsManager.getShowSkipExitDelayDialog(getLifecycleActivity()))
                return;

            if (!ApplicationController.getInstance().skipExitDelayDialogDisplayed) {
                ApplicationController.getInstance().skipExitDelayDialogDisplayed = true;
                final MediaFilesDownloadConfirmationSheet sheet = MediaFilesDownloadConfirmationSheet.newInstance();
                sheet.setOnDisplayListener(new MediaFilesDownloadConfirmationSheet.OnDisplayListener() {
                    @Override
                    public void onDisplay() {
                        sheet.message1.setVisibility(View.GONE);
                        sheet.message2.setText(TranslationManager.getString(R.string.skip_exit_delay));
                        sheet.checkboxContainer.setVisibility(View.VISIBLE);
                        sheet.checkboxLabel.setText(TranslationManager.getString(R.string.do_not_show_this_again));
                        sheet.positiveBtn.setText(TranslationManager.getString(R.string.OK));
                        sheet.negativeBtn.setText(TranslationManager.getString(R.string.Cancel));
                        sheet.negativeBtn.setVisibility(View.GONE);
                        // The checkbox starts checked when the setting already says not to show
                        // the sheet.
                        sheet.checkbox.setChecked(!GeneralSettingsManager.getShowSkipExitDelayDialog(getLifecycleActivity()));
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onPositiveBtnClick() {
                        // Only OK with the checkbox ticked saves the setting, so dismissing the
                        // sheet keeps future prompts.
                        if (!getLifecycleActivity().isFinishing() && sheet.checkbox.isChecked())
                            GeneralSettingsManager.setShowSkipExitDelayDialog(getLifecycleActivity(), false);

                    }

                    @Override
                    public void onNegativeBtnClick() {
                    }
                });
                sheet.show(getLifecycleActivity().getSupportFragmentManager(), "sheet");
            }
        }

        /**
         * Only IP module zone lists are refreshed here; camera zone lists get new data when the
         * selected row is bound.
         */
        void updateZoneListAdapter() {
            if (lvAreaZones.getAdapter() != null && lvAreaZones.getAdapter() instanceof ZonesFormIPModuleAdapter) {
                ((ZonesFormIPModuleAdapter)lvAreaZones.getAdapter()).notifyDataSetChanged();
                handleZonesPB();
            }
        }

        /**
         * Hides the zone progress bar once zones exist. That means adapter rows, the first area's
         * or its panel's zones on the IP path, or a non-empty zone list on the camera path. Any
         * exception, such as a missing adapter, also hides it.
         */
        void handleZonesPB() {
            if (lvAreaZones != null && loading_zones.getVisibility() == View.VISIBLE) {

                try {
                    int zonesListSize = 0;
                    AreaControlSummary areaControlSummary = RuntimeStatusManager.getInstance().getAreaControlSummary();
                    if (lvAreaZones.getAdapter().getCount() > 0 ||
                           (areaControlSummary != null && (ip150OnSite ?
                        ((areaControlSummary.getAreasTheOriginal().get(0).zones().size() > 0 || areaControlSummary.getAreasTheOriginal().get(0).panel.zones().size() > 0)) :
                                RuntimeStatusManager.getInstance().getAreaControlSummary().getZones().size() > 0)))
                        zonesListSize = 1;
                    loading_zones.setVisibility(zonesListSize == 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    loading_zones.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Row views come from the row layout; areaName is instead the shared header label.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            GifImageView indicatorView;
            TextView areaName, areaNameOnTop, textNumber;
            ViewGroup textNumberContainer;
            ImageView alarmInMemoryIndicator;
            public View view;
            View loading;

            public ViewHolder(View v) {
                super(v);
                this.view = v;
                indicatorView = (GifImageView) v.findViewById(R.id.areas_indicators_view);
                textNumber = (TextView) v.findViewById(R.id.area_number);
                textNumberContainer = (ViewGroup) v.findViewById(R.id.area_number_container);
                areaNameOnTop = (TextView) v.findViewById(R.id.area_name_);
                areaName = (TextView) areaControlLayout.findViewById(R.id.tvAreaName);
                loading = v.findViewById(R.id.loading);
                alarmInMemoryIndicator = (ImageView) v.findViewById(R.id.alarmInMemoryIndicator);
                // Starts invisible; onBindViewHolder shows it when the indicator drawable's level
                // is 1.
                alarmInMemoryIndicator.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Binds one strip row and, for the selected row, refreshes the header and buttons. On the
         * IP path the adapter position is mapped to the full-list index first, and that index is
         * used for every later lookup, including lastStatus and the comparison with selected.
         */
        @Override
        public void onBindViewHolder(final AreaControlLVAdapter.ViewHolder holder, int position) {

            // Positions beyond the current live count, or a missing summary, leave the row as it
            // was.
            if (position < 0 || ((position >= getItemCountInternal() || RuntimeStatusManager.getInstance().getAreaControlSummary() == null)))
                return;

            IPanel panel = null;
            try {
                // The countdown is hidden by default, and only an active delay timer on the IP
                // path shows it.
                holder.textNumberContainer.setVisibility(View.GONE);

                if (ip150OnSite) {

                    position = getRealPosition(position);

                    CopyOnWriteArrayList<Area> areas = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal();

                    if (areas != null && areas.size() > 0 && areas.size() > position) {

                        // The header's open-zone count follows the selected area, whichever row is
                        // being bound.
                        int openZoneCount = areas.get(selected).openedZones().size();

                        ((TextView) topLayoutAreaControlSummary.findViewById(R.id.tvAreaOpenZones)).setText(openZoneCount + " " + TranslationManager.getString(R.string.area_control_dialog_zones_open));

                        items = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule();
                        Area area = areas.get(position);

                        panel = (IPanel) area.panel;
                        if (area != null) {
                            // A delaying model whose Area timer has started shows the countdown.
                            // Otherwise it falls back to the arm-all spinner case, then to a plain
                            // spinner for any delay, and then to neither.
                            if (items.get(position).isDelay() && area.getTimerStart() != 0 && area.getTimerStart() > 0) {
                                holder.textNumberContainer.setVisibility(View.VISIBLE);
                                holder.loading.setVisibility(View.GONE);
                                TabMainPanel.updateAreaDelayTimers(area, false, amringClickedView, holder.textNumber,  this);
                            } else if(armingForAllClicked && area.exitDelayCountDownTimer != null && area.exitDelayCountDownTimer._timerLabel.getText() != null && !area.exitDelayCountDownTimer._timerLabel.getText().equals("")) {
                                // After an arm-all, a countdown still shown on the area's timer is
                                // cancelled and cleared, and the row shows a spinner instead.
                                holder.loading.setVisibility(View.VISIBLE);
                                holder.textNumberContainer.setVisibility(View.GONE);
                                area.exitDelayCountDownTimer.cancel();
                                area.exitDelayCountDownTimer._timerLabel.setText("");
                            }
                            else if(items.get(position).isDelay()){
                                holder.loading.setVisibility(View.VISIBLE);
                                holder.textNumberContainer.setVisibility(View.GONE);
                            } else {
                                holder.loading.setVisibility(View.GONE);
                                holder.textNumberContainer.setVisibility(View.GONE);
                            }
                        }
                    }

                } else {
                    // The camera path has no delay tracking, so the row spinner is always hidden.
                    items = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList();

                    holder.loading.setVisibility(View.GONE);
                }

                setCurrentAreaName(items.get(selected).getAreaName());

                holder.areaNameOnTop.setText(items.get(position).getAreaName());

                final AreaControlModel item = items.get(position);

                // The selected row gets a white background and dark name; other rows are
                // transparent with the default label colour.
                holder.view.setBackgroundColor(position == selected ? Color.WHITE : Color.TRANSPARENT);
                holder.areaNameOnTop.setTextColor(getResources().getColor(position == selected ? R.color.my_bt_black : R.color.arming_btn_under_label_default_color));

                // keep the previous status while a delay timer is running
                if (!items.get(position).isDelay() || (RuntimeStatusManager.getInstance().getAreaControlSummary() == null || RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() == null || RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() <= position || RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(position).getTimerStart() == 0))
                    lastStatus[position] = item.getAreaState();

                // Captured as finals for the click listener, because position may have been
                // remapped above.
                final int finalPosition = position;
                final IPanel finalPanel = panel;
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The first tap on another row selects it, resets the buttons, rebinds
                        // every row and notifies listeners. A tap on the row already selected may
                        // open the alarm-memory screen.
                        if (selected != finalPosition) {
                            selected = finalPosition;
                            resetArmingButtonsToDefault();
                            notifyDataSetChanged();
                            triggerEventSelectedAreaChanged(selected);

                        } else {
                            // Opened only for dual or cameras-only launches, or when the panel
                            // supports clearing alarm memory.
                            if ((getLifecycleActivity().getIntent().hasExtra("Dual") || getLifecycleActivity().getIntent().hasExtra("camerasOnly")) ||
                                    (finalPanel != null) && finalPanel.supportsClearAlarmInMemory()){
                                Intent intent = new Intent(context, ClearAlarmInMemoryActivity.class);
                                intent.putExtra("area_name", items.get(finalPosition).getAreaName());
                                // On the IP path the area id is passed as is; on the camera path
                                // it is reduced by 1.
                                intent.putExtra("area_num_for_get", ip150OnSite ? items.get(finalPosition).getAreaId() : items.get(finalPosition).getAreaId() - 1);
                                intent.putExtra("area_position",  finalPosition);
                                // area_num 0 is used when this area's state is 0 or 1 and the
                                // first item's state is 1, with either a PNMGSP first panel or a
                                // serial prefix other than "05"/"07". Otherwise only an area in
                                // state 1 opens the screen, with its own number. In any other case
                                // no screen opens.
                                if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null &&
                                        RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null &&
                                        RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() > 0 &&
                                        RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel instanceof PNMGSP && (item.getAreaState() == 0 || item.getAreaState() == 1) && (items.get(0).getAreaState() == 1)) {
                                    intent.putExtra("area_num", 0);
                                    if (finalPanel != null)
                                        intent.putExtra("ip150OnSite", ip150OnSite && finalPanel.supportsClearAlarmInMemory());

                                    startActivity(intent);
                                } else if (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() != null &&
                                        RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPanelSerialNo() != null &&
                                        (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPanelSerialNo().length() >= 2) &&
                                        !(Arrays.asList(new String[]{"05", "07"})
                                                .contains(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPanelSerialNo().substring(0, 2))) && (item.getAreaState() == 0 || item.getAreaState() == 1) && (items.get(0).getAreaState() == 1)) {
                                    intent.putExtra("area_num", 0);
                                    if (finalPanel != null)
                                        intent.putExtra("ip150OnSite", ip150OnSite && finalPanel.supportsClearAlarmInMemory());
                                    startActivity(intent);

                                }
                                else if (item.getAreaState() == 1) {
                                    intent.putExtra("area_num", items.get(finalPosition).getAreaId() - (!ip150OnSite ? 1 : 0));
                                    if (finalPanel != null)
                                        intent.putExtra("ip150OnSite", ip150OnSite && finalPanel.supportsClearAlarmInMemory());
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                });
                // An area in alarm shows the alarm animation. Otherwise the level selector shows
                // lastStatus, and level 1 is forced under the same panel and serial conditions
                // that give area_num 0 on click.
                if (item.isInAlarm()) {
                    holder.indicatorView.setImageResource(R.drawable.animation_area_status_in_alarm);
                } else {
                    holder.indicatorView.setImageResource(R.drawable.area_control_level_selector);
                    holder.indicatorView.setImageLevel(lastStatus[position]);
                    if ((RuntimeStatusManager.getInstance().getAreaControlSummary() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null &&
                            RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() > 0 &&
                            RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel instanceof PNMGSP && (lastStatus[position] == 0 || lastStatus[position] == 1) && (items.get(0).getAreaState() == 1))) {
                        holder.indicatorView.setImageLevel(1);
                    } else {
                        if (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() != null &&
                                RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPanelSerialNo() != null &&
                                (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPanelSerialNo().length() >= 2) &&
                                !(Arrays.asList(new String[]{"05", "07"})
                                        .contains(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPanelSerialNo().substring(0, 2))) && (lastStatus[position] == 0 || lastStatus[position] == 1) && (items.get(0).getAreaState() == 1))
                            holder.indicatorView.setImageLevel(1);
                    }
                }
                // Only the selected row refreshes the header and buttons and rewires the button
                // listeners.
                if (selected == position) {
                    updateArmStatusControl(position, item, holder);
                }

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // The alarm-in-memory marker follows the indicator's level: visible only at level 1.
            if(holder.indicatorView.getDrawable() != null)
                holder.alarmInMemoryIndicator.setVisibility(holder.indicatorView.getDrawable().getLevel() == 1 ? View.VISIBLE : View.INVISIBLE);

        }

        void resetArmingButtonsToDefault() {
            resetArmingButton(disarmBtn);
            resetArmingButton(armBtn);
            resetArmingButton(stayBtn);
            resetArmingButton(sleepBtn);
        }

        /**
         * Restores the default label colour and stops blinking; the button's image level is left
         * as it is.
         */
        void resetArmingButton(ArmingActionButton actionButton) {
            if (actionButton != null) {
                actionButton.labelUnder.setTextColor(getResources().getColor(R.color.arming_btn_under_label_default_color));
                actionButton.stopBlinking();
            }
        }

        /**
         * Highlights one button with a black label and image level 1 and resets every other
         * ArmingActionButton in the container, so at most one button there is highlighted.
         */
        void highlightArmingButton(ArmingActionButton actionButton) {
            if (actionButton != null) {
                actionButton.labelUnder.setTextColor(Color.BLACK);
                actionButton.stopBlinking();
                actionButton.setImageLevel(1);

                for (int i = 0, cnt = areaArmingActionsContainer.getChildCount(); i < cnt; i++) {
                    if (areaArmingActionsContainer.getChildAt(i) instanceof ArmingActionButton) {
                        ArmingActionButton button = (ArmingActionButton) areaArmingActionsContainer.getChildAt(i);
                        if (!button.equals(actionButton))
                            resetArmingButton(button);
                    }
                }
            }
        }


        /**
         * Counts non-null areas that are not enabled; null entries are not counted as hidden.
         */
        private int getHiddenCount(){
            int hiddenCount = 0;
            if(RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() > 0) {
                for (int i = 0; i < RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size(); i++) {
                    if (RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(i) != null &&
                            !RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(i).enabled())
                        hiddenCount++;
                }
            }
            return hiddenCount;
        }

        /**
         * Maps a strip position, counting enabled areas only, to the index in the full area list.
         * Example: for enabled flags [true, false, true] and pos 1, the second enabled area is at
         * index 2. When the list is too short or no match is found, pos is returned unchanged.
         */
        int getRealPosition(int pos) {

            int position = pos;

            if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null &&
                    RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null &&
                    RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() > pos) {

                int enabledIndex = 0;
                CopyOnWriteArrayList<Area> areas = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal();
                for (int i = 0, size = areas.size(); i < size; i++) {
                    if (areas.get(i) != null && areas.get(i).enabled()) {
                        enabledIndex++;
                    }
                    if (enabledIndex == pos + 1) {
                        position = i;
                        break;
                    }
                }

            }
            return position;
        }


        /**
         * Posted so it runs on the UI thread after pending work. It saves the scroll state,
         * refreshes the buttons for the selected area, clears recycled rows so every row is
         * re-inflated, and recomputes itemCount before notifying. It then restores the scroll so
         * the strip does not jump.
         */
        public void notifyDataSetChangedOver() {

            areaControlLv.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Parcelable recyclerViewState = areaControlLv.getLayoutManager().onSaveInstanceState();

                        if (items != null && items.size() > 0)
                            updateArmStatusControl(selected, items.get(selected), null);

                        areaControlLv.getRecycledViewPool().clear();

                        itemCount = getItemCountInternal();

                        // A selection still at 0 is remapped to the first enabled area, since area
                        // 0 may now be hidden.
                        if (selected == 0)
                            selected = getRealPosition(selected);

                        AreaControlLVAdapter.this.notifyDataSetChanged();

                        areaControlLv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
        }



        /**
         * Returns the cached count, not a live one, so the count RecyclerView sees only changes
         * together with a notify.
         */
        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * On the IP path it is all areas minus disabled ones, or 0 when the summary cannot be
         * read. Example: 8 areas with 3 disabled give 5. On the camera path it is the model list
         * size, or 0 without a summary.
         */
        int getItemCountInternal() {
            if (ip150OnSite) {
                int areaListSize;
                int hiddenCount;
                try {
                    areaListSize = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size();
                    hiddenCount = getHiddenCount();
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }

                return areaListSize - hiddenCount;
            }

            if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null)
                return RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList().size();

            return 0;
        }
    }

}
