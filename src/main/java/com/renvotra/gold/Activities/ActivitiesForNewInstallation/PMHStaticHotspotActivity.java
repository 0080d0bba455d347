/*
 * Waits for a registration-result broadcast and, on success, sends the user back to the site list.
 * When the screen was opened in edit mode, it first updates the stored site status. generalInit
 * registers PMHregistrationReceived with the local broadcast manager under the
 * "registrationReceived" action, and both onBackPressed and onDestroy unregister it. onGPRSClick
 * shows a serial-number dialog whose save button marks a search as running on the static flags of
 * LocateControl and triggers a click on the main layout. The "connectionType" and "siteId" intent
 * extras decide whether the edit-mode update runs.
 */
package com.renvotra.gold.Activities.ActivitiesForNewInstallation;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Dialogs.LocateControl;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity is responsible searching for the alarm
 * using the given serial number in the Hot spot
 */
public class PMHStaticHotspotActivity extends InsightBaseActivity {
    /**
     * Created in generalInit, where its onCreate is called directly with an empty Bundle.
     */
    LocateControl locatecontrol;
    /**
     * Last serial dialog shown. It is kept after dismissal, so only its isShowing state blocks
     * opening a second dialog.
     */
    Dialog prevDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmh_static_hotspot);
        generalInit();
        // Resets the shared static search flags, which outlive any single screen, so a search
        // started earlier is not seen as running or finished here.
        LocateControl.lookingForIp150 = false;
        LocateControl.ip150found = false;
    }

    private void generalInit() {
        // This receiver is unregistered in onBackPressed and onDestroy.
        LocalBroadcastManager.getInstance(PMHStaticHotspotActivity.this).registerReceiver(
                PMHregistrationReceived, new IntentFilter("registrationReceived"));
        locatecontrol = new LocateControl();
        locatecontrol.onCreate(Bundle.EMPTY);
        ListView locatedList = (ListView) findViewById(R.id.lvLocatedDevices);
        // Sizes the located-devices list to match its parent in both directions, overriding the
        // size from the layout file.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        locatedList.setLayoutParams(param);

    }

    BroadcastReceiver PMHregistrationReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("PMHregistrationReceived", "PMHregistrationReceived");
            // Only broadcasts carrying "finishedWithSuccess" or "finishedWithFail" have any
            // effect; a broadcast carrying both runs both branches.
            if (intent.hasExtra("finishedWithSuccess")) {
                // A substring test on the raw "param" text comes first. Text without the word
                // "success" is shown as a toast, as is, instead of being parsed.
                if (intent.getStringExtra("param").contains("success")) {
                    try {
                        // The parsed "success" boolean decides the outcome: {"success":true} goes
                        // to the site list, while {"success":false} or a JSON parse error shows
                        // the connection-problem toast.
                        if (new JSONObject(intent.getStringExtra("param")).getBoolean("success")) {
                            Intent siteListIntent = new Intent(PMHStaticHotspotActivity.this, SitesListActivity.class);
                            // CLEAR_TOP with NEW_TASK closes the activities above an existing
                            // SitesListActivity in the task when one is there.
                            siteListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            PMHStaticHotspotActivity.this.overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
                            startActivity(siteListIntent);
                            try {
                                // Edit mode means the "connectionType" extra equals "PMH_Edit". A
                                // missing extra throws here, the catch below swallows it, and the
                                // update is skipped.
                                if (getIntent().getExtras().getString("connectionType")
                                        .equals("PMH_Edit")) {
                                    dataSource = new SitesRepository(PMHStaticHotspotActivity.this);
                                    dataSource.open();
                                    // Keeps the stored daysLeft and writes a new JSON holding only
                                    // sitePanelStatus 1 and that value. For example, stored data
                                    // with daysLeft 30 is written as
                                    // {"sitePanelStatus":1,"daysLeft":30}.
                                    int daysLeft = new JSONObject
                                            (dataSource.getLoggedInSite(getIntent().getExtras().getString("siteId"))
                                                    .getSitePmhData()).getInt("daysLeft");
                                    dataSource.updateSitePmhDataOnly(new JSONObject()
                                            .put("sitePanelStatus", 1).put("daysLeft", daysLeft).toString(),
                                            dataSource.getLongIdFor(getIntent().getExtras().getString("siteId")));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after every success, whether or not the edit-mode update
                            // worked, since its errors are only printed.
                            PMHStaticHotspotActivity.this.finish();
                        } else {
                            setInsiteToastMessage(R.string.settings_activity_connection_problem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setInsiteToastMessage(R.string.settings_activity_connection_problem);
                    }

                } else {
                    Toast.makeText(PMHStaticHotspotActivity.this, intent.getStringExtra("param"), Toast.LENGTH_LONG).show();
                }
            }
            // A failure broadcast shows "param" directly, with no parsing.
            if (intent.hasExtra("finishedWithFail")) {
                Toast.makeText(PMHStaticHotspotActivity.this, intent.getStringExtra("param"), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The hasExtra check keeps a missing connectionType from reaching equals. Edit mode
        // unregisters before going back and keeps the default transition; otherwise the back slide
        // is applied after super.
        if (getIntent().hasExtra("connectionType") && getIntent().getStringExtra("connectionType").equals("PMH_Edit")) {
            LocalBroadcastManager.getInstance(PMHStaticHotspotActivity.this).unregisterReceiver(
                    PMHregistrationReceived);
            super.onBackPressed();
        } else {
            super.onBackPressed();
            LocalBroadcastManager.getInstance(PMHStaticHotspotActivity.this).unregisterReceiver(
                    PMHregistrationReceived);
            this.overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(PMHStaticHotspotActivity.this).unregisterReceiver(
                PMHregistrationReceived);
        super.onDestroy();
    }

    /**
     * Listener implementation for when the serail number user want to connect to the PMH machine
     * and we wish to find if it is available
     *
     * @param v: the view that we got the request from
     */

    public void onGPRSClick(View v) {
        // Returns early while the previous dialog is still on screen, so repeated taps do not
        // stack dialogs.
        if (prevDialog != null) {
            if (prevDialog.isShowing()) {
                return;
            }
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_serial_control_panel);
        dialog.findViewById(R.id.gprs_CancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.gprs_SaveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty serial field is rejected; any non-empty text, even spaces, passes.
                if (((EditText) dialog.findViewById(R.id.cp_serial)).getText().toString().equals("")) {
                    setInsiteToastMessage(R.string.settings_activity_fill_all_the_filleds);
                } else {
                    // Marks a search as started with nothing found yet, then fires the main
                    // layout's click listener. The dialog closes only on this path.
                    LocateControl.lookingForIp150 = true;
                    LocateControl.ip150found = false;
                    findViewById(R.id.mainLayout).callOnClick();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        prevDialog = dialog;
    }
}
