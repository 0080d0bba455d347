/*
 * Screen for locating a panel module, either by the device list in its layout or by a panel serial
 * typed into a dialog. For a serial search it sets the shared static LocateControl flags to
 * "searching, not found", then starts FindModuleByPanelSerialService. It listens for the local
 * "registrationReceived" broadcast. A parsed success result returns to SitesListActivity with the
 * back stack cleared. The receiver is unregistered on back press or after that success.
 */
package com.renvotra.gold.Activities.ActivitiesForNewSite;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Dialogs.LocateControl;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.FindModuleByPanelSerialService;

import org.json.JSONException;
import org.json.JSONObject;

public class PMHStaticHotspotActivity extends InsightBaseActivity {

    LocateControl locatecontrol;
    Dialog prevDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmh_static_hotspot);
        generalInit();
        // Clears search state left in LocateControl's static flags by an earlier screen, so each
        // visit starts with no search running; the Save handler in onGPRSClick sets them again.
        LocateControl.lookingForIp150 = false;
        LocateControl.ip150fond = false;
    }

    private void generalInit() {
        // Nothing in onPause, onStop or onDestroy removes this registration. It is undone only in
        // onBackPressed or after a successful registration broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(PMHregistrationReceived,
                new IntentFilter("registrationReceived"));
        locatecontrol = new LocateControl();
        // LocateControl's onCreate is called here by hand with an empty Bundle, not through a
        // lifecycle callback.
        locatecontrol.onCreate(Bundle.EMPTY);
        ListView camerasList = (ListView) findViewById(R.id.lvLocatedDevices);
        // Replaces the list's layout params so it fills its RelativeLayout parent in both
        // directions, whatever sizes the layout file sets.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        camerasList.setLayoutParams(layoutParams);
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with connectionType "PMH_Edit", Back does not return to the
        // previous screen. It opens SitesListActivity with CLEAR_TOP, which removes the activities
        // above it, and finishes this one.
        if (getIntent().hasExtra("connectionType") && getIntent().getStringExtra("connectionType").equals("PMH_Edit")) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(PMHregistrationReceived);
            Intent intentToSiteList;
            intentToSiteList = new Intent(PMHStaticHotspotActivity.this, SitesListActivity.class);
            intentToSiteList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
            startActivity(intentToSiteList);
            finish();
        } else {
            super.onBackPressed();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(PMHregistrationReceived);
            overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
        }
    }

    BroadcastReceiver PMHregistrationReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("PMHregistrationReceived", "PMHregistrationReceived");
            // The two extras are checked on their own, so an intent carrying both runs both
            // blocks. A "param" without the text "success" is shown raw as a toast. One that
            // contains it is parsed as JSON, and its boolean decides the outcome. For example,
            // {"success":false} shows the connection-problem toast. A non-JSON string that
            // contains "success" throws, is logged, and shows nothing.
            if (intent.hasExtra("finishedWithSuccess")) {
                if (intent.getStringExtra("param").contains("success")) {
                    try {
                        if (new JSONObject(intent.getStringExtra("param")).getBoolean("success")) {
                            // Unregisters first, so further broadcasts cannot reach an activity
                            // that is finishing.
                            LocalBroadcastManager.getInstance(PMHStaticHotspotActivity.this).unregisterReceiver(this);
                            Intent intentToSiteList = new Intent(PMHStaticHotspotActivity.this, SitesListActivity.class);
                            intentToSiteList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
                            startActivity(intentToSiteList);
                            finish();
                        } else {
                            setInsightToast(R.string.settings_activity_connection_problem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(PMHStaticHotspotActivity.this, intent.getStringExtra("param"), Toast.LENGTH_LONG).show();
                }
            }
            if (intent.hasExtra("finishedWithFail")) {
                Toast.makeText(PMHStaticHotspotActivity.this, intent.getStringExtra("param"), Toast.LENGTH_LONG).show();
            }
        }
    };

    public void onGPRSClick(View v) {
        // prevDialog lets only one serial dialog be on screen at a time. A new one is built only
        // once the last one is gone or was never made.
        if (prevDialog == null || !prevDialog.isShowing()) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_serial_gprs);
            dialog.findViewById(R.id.gprs_CancelBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.gprs_SaveBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an exactly empty field is rejected. A serial made only of spaces passes
                    // and is sent as typed.
                    if (((EditText) dialog.findViewById(R.id.cp_serial)).getText().toString().equals("")) {
                        setInsightToast(R.string.settings_activity_fill_all_the_filleds);
                    } else {
                        // The search flags are set before the service starts. They mark a search
                        // in progress with no match yet.
                        LocateControl.lookingForIp150 = true;
                        LocateControl.ip150fond = false;
                        // Runs mainLayout's click listener in code, as if the user had tapped the
                        // background.
                        findViewById(R.id.mainLayout).callOnClick();
                        FindModuleByPanelSerialService.startActionGetModuleByPanel(PMHStaticHotspotActivity.this, ((EditText) dialog.findViewById(R.id.cp_serial)).getText().toString());
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
            prevDialog = dialog;
        }
    }

}
