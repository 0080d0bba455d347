/*
 * Shows one of two settings screens, chosen by the launching intent's "screenType" extra: "IP"
 * loads the subnet mask, gateway and DNS rows, and any other value loads the receiver IP address,
 * port, password and account rows. Tapping a row passes its title, its current text and the view
 * ID of its holder to the inherited openModifyDialog. Label changes arrive as a local
 * "updateTextLabel" broadcast that names a view ID and a string, and updateTextReceiver writes
 * that string into that view. The receiver is registered only between onResume and onPause, so
 * labels change only while the screen is in the foreground.
 */
package com.renvotra.gold.Activities.ActivitiesForNewSite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.R;

public class IP_ReportingParametersActivity extends InsightBaseActivity implements View.OnClickListener {
    private TextView subnet_mask_text_holder;
    private TextView default_gateway_text_holder;
    private TextView dns_primary_holder;
    private TextView dns_secondary_holder;

    //------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry a "screenType" extra. generalInit repeats this test, so
        // the two tests must stay in step for the listeners to be wired against the layout loaded
        // here.
        if(getIntent().getStringExtra("screenType").equals("IP")){
            setContentView(R.layout.activity_ip_parameters);
        }
        else{
            setContentView(R.layout.activity_reporting_parameters);
        }
        generalInit();
    }

    //------------------------------------------------------------------------------------------------------------

    private void updateTextLabel(int textID, String editTextFromUser) {
        // Looks the view up by ID at call time instead of using the cached fields, so it works
        // with either layout. textID must name a TextView in the layout that is currently loaded.
        TextView textToUpdate = (TextView) findViewById(textID);
        textToUpdate.setText(editTextFromUser);
    }

    //------------------------------------------------------------------------------------------------------------

    private void generalInit() {
        // In IP mode the four row containers share this activity's onClick, and the value
        // TextViews are cached in fields.
        if(getIntent().getStringExtra("screenType").equals("IP")) {
            findViewById(R.id.subnet_lay).setOnClickListener(this);
            findViewById(R.id.default_gateway_lay).setOnClickListener(this);
            findViewById(R.id.dns_primary_lay).setOnClickListener(this);
            findViewById(R.id.dns_secondary_lay).setOnClickListener(this);

            subnet_mask_text_holder = (TextView) findViewById(R.id.subnet_mask_text_holder);
            default_gateway_text_holder = (TextView) findViewById(R.id.default_gateway_text_holder);
            dns_primary_holder = (TextView) findViewById(R.id.dns_primary_holder);
            dns_secondary_holder = (TextView) findViewById(R.id.dns_secondary_holder);
        }
        else{
            findViewById(R.id.lay1).setOnClickListener(this);
            findViewById(R.id.lay2).setOnClickListener(this);
            findViewById(R.id.lay3).setOnClickListener(this);
            findViewById(R.id.lay4).setOnClickListener(this);

            // Save stores nothing itself. It closes the screen through onBackPressed, so the back
            // transition animation is applied.
            findViewById(R.id.reporting_save_Btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    //------------------------------------------------------------------------------------------------------------

    BroadcastReceiver updateTextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String updateText = "";
            int textByID = -1;
            if (intent.hasExtra("updateTextString")) {
                updateText = intent.getStringExtra("updateTextString");
            }
            if (intent.hasExtra("textById")) {
                textByID = intent.getIntExtra("textById", -1);
            }
            if (textByID != -1) {
                updateTextLabel(textByID, updateText);
            }
        }
    };

    //------------------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing transition uses the back-direction animations instead
        // of the default ones.
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
    }

    //------------------------------------------------------------------------------------------------------------

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration in onResume, so each resume/pause pair adds and removes one
        // registration, and no label updates are applied while the activity is paused.
        unRegisterReceivers();
    }

    //------------------------------------------------------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        registerReceivers();
    }

    //------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Each case passes the row title, the holder's current text and the holder's own ID, so
        // the ID that later comes back in "textById" picks the label to update. The first four
        // cases serve the IP layout and the last four serve the reporting layout. The reporting
        // rows reuse default_gateway_text_holder, dns_primary_holder and dns_secondary_holder
        // under different titles.
        switch (v.getId()){
            case R.id.subnet_lay:
                openModifyDialog(this, "Subnet mask", ((TextView) findViewById(R.id.subnet_mask_text_holder)).getText().toString(), R.id.subnet_mask_text_holder,null,0);
                break;
            case R.id.default_gateway_lay:
                openModifyDialog(this, "Default Gateway", ((TextView) findViewById(R.id.default_gateway_text_holder)).getText().toString(),R.id.default_gateway_text_holder,null,0);
                break;
            case R.id.dns_primary_lay:
                openModifyDialog(this, "DNS Primary", ((TextView) findViewById(R.id.dns_primary_holder)).getText().toString(), R.id.dns_primary_holder,null,0);
                break;
            case R.id.dns_secondary_lay:
                openModifyDialog(this, "DNS Secondary", ((TextView) findViewById(R.id.dns_secondary_holder)).getText().toString(),R.id.dns_secondary_holder,null,0);
                break;


            //reporting----------------------------------------------------------------------------------
            case R.id.lay1:
                openModifyDialog(this, "Receiver IP address", ((TextView) findViewById(R.id.sabnet_mask_text_holder)).getText().toString(), R.id.sabnet_mask_text_holder,null,0);
                break;
            case R.id.lay2:
                openModifyDialog(this, "Receiver Port", ((TextView) findViewById(R.id.default_gateway_text_holder)).getText().toString(),R.id.default_gateway_text_holder,null,0);
                break;
            case R.id.lay3:
                openModifyDialog(this, "Receiver Password", ((TextView) findViewById(R.id.dns_primary_holder)).getText().toString(), R.id.dns_primary_holder,null,0);
                break;
            case R.id.lay4:
                openModifyDialog(this, "Receiver Account", ((TextView) findViewById(R.id.dns_secondary_holder)).getText().toString(),R.id.dns_secondary_holder,null,0);
                break;

        }
    }

    //------------------------------------------------------------------------------------------------------------

    private void registerReceivers() {
        // Listens only for local broadcasts with the action "updateTextLabel".
        LocalBroadcastManager.getInstance(this).registerReceiver(updateTextReceiver,
                new IntentFilter("updateTextLabel"));
    }

    //------------------------------------------------------------------------------------------------------------

    private void unRegisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateTextReceiver);
    }

    //------------------------------------------------------------------------------------------------------------

}
