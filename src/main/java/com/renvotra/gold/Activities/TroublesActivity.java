/*
 * Shows the trouble list for the current site in a vertical RecyclerView fed by
 * TroubleRecyclerViewAdapter, and hides the area and clear controls that the shared layout also
 * contains. While the screen is in the foreground, it listens for the local
 * "ip150CommunicationFinished" broadcast. When that broadcast carries "success" as true, it asks
 * the adapter to refresh. The receiver is added in onResume and removed in onPause, so broadcasts
 * sent while the screen is paused do not reach it.
 */
package com.renvotra.gold.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.Adapters.TroubleRecyclerViewAdapter;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;

import pl.droidsonroids.gif.GifTextView;

public class TroublesActivity extends InsightBaseActivity {
    ImageView image_for_troubles, areas_background_view, areas_indicators_view, clear_alarm_btn;
    TextView area_name, clear_text;
    RecyclerView alarm_list;
    GifTextView progress_bar;
    Button back_btn2;
    TroubleRecyclerViewAdapter troubleRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.troubles_activity_layout);
        // The view fields must be bound here, before the adapter, the back button and initViews
        // use them.
        findViews();
        allowKickOut();
        initActionBar();

        troubleRecyclerViewAdapter = new TroubleRecyclerViewAdapter(this);
        LinearLayoutManager linearLayoutManager_jobs = new LinearLayoutManager(this);
        linearLayoutManager_jobs.setOrientation(LinearLayoutManager.VERTICAL);
        alarm_list.setLayoutManager(linearLayoutManager_jobs);
        alarm_list.setAdapter(troubleRecyclerViewAdapter);

        back_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The level is set even though initViews hides this view straight afterwards.
        areas_indicators_view.setImageLevel(1);
        initViews();
    }

    private void initViews() {
        clear_alarm_btn.setVisibility(View.GONE);
        progress_bar.setVisibility(View.GONE);
        clear_text.setVisibility(View.GONE);
        // The layout has two back buttons. This one is hidden, and back_btn2 is the one wired to
        // onBackPressed.
        findViewById(R.id.back_btn).setVisibility(View.GONE);
        areas_indicators_view.setVisibility(View.GONE);
        areas_background_view.setVisibility(View.GONE);
        image_for_troubles.setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.back_btn2)).setText(TranslationManager.getString(R.string.back));
        ((Button) findViewById(R.id.back_btn)).setText(TranslationManager.getString(R.string.back));
        ((TextView) findViewById(R.id.clear_text)).setText(TranslationManager.getString(R.string.clear_memory));

    }


    void findViews() {
        image_for_troubles = (ImageView) findViewById(R.id.image_for_troubles);
        areas_background_view = (ImageView) findViewById(R.id.areas_background_view);
        areas_indicators_view = (ImageView) findViewById(R.id.areas_indicators_view);
        area_name = (TextView) findViewById(R.id.area_name);
        clear_text = (TextView) findViewById(R.id.clear_text);
        clear_alarm_btn = (ImageView) findViewById(R.id.clear_alarm_btn);
        back_btn2 = (Button) findViewById(R.id.back_btn2);
        alarm_list = (RecyclerView) findViewById(R.id.alarm_list);
        progress_bar = (GifTextView) findViewById(R.id.progress_bar);
    }

    /**
     * Uses the system screen action bar with the arm, disarm and menu controls hidden. The title
     * becomes the trimmed site label only when the title view, the site data and its label are all
     * present. Otherwise the title keeps the layout's text.
     */
    void initActionBar() {
        setActionBar(R.layout.ab_system_screen);
        getSupportActionBar().getCustomView().findViewById(R.id.btnArmAll).setVisibility(View.GONE);
        getSupportActionBar().getCustomView().findViewById(R.id.btnDisarmAll).setVisibility(View.GONE);
        getSupportActionBar().getCustomView().findViewById(R.id.menu_lay).setVisibility(View.GONE);
        if (findViewById(R.id.tv_title_of_page) != null && RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() != null && RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteLabel() != null) {
            ((TextView) findViewById(R.id.tv_title_of_page)).setText(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteLabel().trim());
            ((TextView) findViewById(R.id.tv_title_of_page)).setTextColor(Color.WHITE);
        }

    }


    private void registerRecievers() {
        // LocalBroadcastManager delivers only broadcasts sent through it within this app process,
        // under the exact action name "ip150CommunicationFinished".
        LocalBroadcastManager.getInstance(this).registerReceiver(ip150CommunicationFinished, new IntentFilter("ip150CommunicationFinished"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and removed in onPause.
        registerRecievers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the receiver here pairs with the registration in onResume, so it is never left
        // registered twice.
        unregigsterRecievers();
    }

    private void unregigsterRecievers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ip150CommunicationFinished);
    }

    /**
     * If the "success" extra is missing, it reads as false, and the list is not refreshed.
     */
    private BroadcastReceiver ip150CommunicationFinished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("success", false)) {
                troubleRecyclerViewAdapter.customNotifyDataSetChanged();
            }
        }
    };
}
