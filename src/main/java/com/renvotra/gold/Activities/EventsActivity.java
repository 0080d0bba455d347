/*
 * Shows the events of the site chosen at login as a pull-to-refresh list, built from one events
 * request per camera of that site. onCreate sets the title and the list first, then starts a load,
 * and pulling the list starts the same load again. Each load empties the list and fires all camera
 * requests as one request set. It appends parsed events until some response yields at least one
 * event, and stops the refresh indicator when the whole set completes. The list's refreshing state
 * doubles as a busy flag that blocks a second load while one is running.
 */
package com.renvotra.gold.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.renvotra.gold.Adapters.EventsLVAdapter;
import com.renvotra.gold.CompoundViews.PullToRefreshListView;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.EventDetailsModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraRequestGetEvents;

import java.util.ArrayList;

public class EventsActivity extends InsightBaseActivity {

    /**
     * Its refreshing state also gates launchEventsServer.
     */
    PullToRefreshListView activity_events_lv;
    EventsLVAdapter eventsLVAdapter;
    /**
     * Handed to the adapter at construction; every change to it is followed by
     * notifyDataSetChanged.
     */
    ArrayList<EventDetailsModel> eventDetailsModelList;
    /**
     * Read by every load and passed to the event parser.
     */
    SitesFromDbModel chosenSite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allowKickOut();
        setContentView(R.layout.activity_events_layout);

        // Must run before launchEventsServer, which dereferences activity_events_lv and reads
        // chosenSite.
        generalInit();

        launchEventsServer();
    }

    private void generalInit() {
        actionBarInit();



        initVar();
    }

    private void actionBarInit() {
        setActionBar(R.layout.ab_without_settings_layout);

        // Set here so it is ready before the title text and before the first load.
        chosenSite = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();

        TextView tv_title_of_page = (TextView) findViewById(R.id.tv_title_of_page);
        tv_title_of_page.setText(chosenSite.getSiteLabel() + " - " + TranslationManager.getString(R.string.menu_events));
    }

    private void initVar() {
        activity_events_lv = (PullToRefreshListView) findViewById(R.id.activity_events_lv);

        eventDetailsModelList = new ArrayList<>();
        eventsLVAdapter = new EventsLVAdapter(this, R.layout.layout_events_lv_item, eventDetailsModelList);

        activity_events_lv.setAdapter(eventsLVAdapter);
        activity_events_lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                launchEventsServer();
            }
        });
    }

    private void launchEventsServer() {

        // isRefreshing stays true from setRefreshing until onRefreshComplete, so a pull or call
        // during a load returns here instead of clearing the list under running requests.
        if (isFinishing() || activity_events_lv.isRefreshing())
            return;

        activity_events_lv.setRefreshing();

        BasicRequestSet brs = new BasicRequestSet();

        // Old events are dropped before the new set runs, so the list shows only this load's
        // results.
        eventDetailsModelList.clear();
        eventsLVAdapter.notifyDataSetChanged();

        if (chosenSite != null && chosenSite.getCameraFromSwanModelArrayList() != null) {
            //Prepare the list of requests needed to be fired in this request set
            int camerasCount = chosenSite.getCameraFromSwanModelArrayList().size();
            for (int i = 0; i < camerasCount; i++) {

                CameraFromSwanModel cameraFromSwanModel = chosenSite.getCameraFromSwanModelArrayList().get(i);
                CameraRequestGetEvents cameraRequest = new CameraRequestGetEvents(cameraFromSwanModel, null);
                // The tag is the camera's index in the site's list, e.g. 0 for the first camera.
                cameraRequest.setTag(new Integer(i));

                brs.addRequest(cameraRequest);
            }
        }

        brs.run(this, new BasicRequestSet.OnCompletionListener() {
                    // Each load creates a new listener, so this flag starts false for every load.
                    boolean isSuccess = false;

                    @Override
                    public void onRequestCompleted(BasicRequestSet brs, int tag, BasicRequest.Response response) {
                        // Responses arriving after the activity starts finishing are dropped
                        // without touching the list or adapter.
                        if (isFinishing()) return;

                        // Responses are appended only while the list is still empty; for example,
                        // with three cameras, if the first response has empty data it is skipped,
                        // if the next yields 4 events isSuccess becomes true, and the last
                        // response is not parsed.
                        if (!isSuccess) {
                            if (!TextUtils.isEmpty(response.data)) {
                                eventDetailsModelList.addAll(CameraRequestGetEvents.parseTheCameraData(response.data, chosenSite));
                                eventsLVAdapter.notifyDataSetChanged();

                                isSuccess = eventDetailsModelList.size() > 0;
                            }

                        }
                    }

                    @Override
                    public void onRequestSetCompleted(BasicRequestSet brs) {
                        if (isFinishing()) return;

                        // Clears the refreshing state, so the guard in launchEventsServer lets the
                        // next pull through.
                        activity_events_lv.onRefreshComplete();
                    }

                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If SitesListActivity is already in this task, FLAG_ACTIVITY_CLEAR_TOP finishes the
        // activities above it, this one included.
        if (RuntimeStatusManager.getInstance().isSessionOver()) {
            Intent intent = new Intent(this, SitesListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            this.startActivity(intent);
            overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same back-transition animation as the session-end exit in onResume.
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
    }
}
