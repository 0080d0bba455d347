/*
 * Lets the user pick how a camera connects during a new installation and passes that choice on to
 * PMHStaticHotspotActivity. onCreate inflates the layout, and generalInit wires the four buttons
 * to onClick. onClick either cancels or calls startNextActvity with a mode string.
 * startNextActvity puts a LocatedDevice under IPDEV_KEY and the mode under "connectionType" into
 * the intent extras, then opens the next screen with a forward slide.
 */
package com.renvotra.gold.Activities.ActivitiesForNewInstallation;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.renvotra.gold.Dialogs.LocateControl;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.R;

public class CameraConnectionTypeActivity extends InsightBaseActivity implements View.OnClickListener {

    /**
     * Extra key for the LocatedDevice parcel; the receiving screen must read it with this same
     * key.
     */
    public static final String IPDEV_KEY = "com.Paradox.IP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_connection_type);
        generalInit();
    }

    private void generalInit() {
        TextView wifiMsg = (TextView) findViewById(R.id.wifi_msg_info);
        TextView ethernetMsg = (TextView) findViewById(R.id.ethernet_msg_info);
        TextView siteWithCamera = (TextView) findViewById(R.id.site_with_camera);
        // Underlines both site labels; setPaintFlags replaces any paint flags the TextView already
        // had.
        siteWithCamera.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView siteWithourCamera = (TextView) findViewById(R.id.site_without_camera);
        siteWithourCamera.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        findViewById(R.id.c_c_cancel_btn).setOnClickListener(this);
        findViewById(R.id.c_c_wifi_Btn).setOnClickListener(this);
        findViewById(R.id.c_c_eth_Btn).setOnClickListener(this);
        findViewById(R.id.no_cam_Btn).setOnClickListener(this);
        // Clears the PMH data held in RuntimeStatusManager for the current site login before the
        // flow continues.
        RuntimeStatusManager.getInstance().setSiteLoginOneSitePmhData(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
    }

    private void startNextActvity(String mode) {
        // The device is built from fixed literal ports and addresses, empty strings and false, not
        // from a search result.
        LocateControl.LocatedDevice ld = new LocateControl.LocatedDevice(10000,"123.123.123.123",10000,"123.123.123.123","","","","","","","",false);
        Bundle extraBundle = new Bundle();
        extraBundle.putParcelable(IPDEV_KEY, ld);
        extraBundle.putString("connectionType", mode);
        Intent pmhAndStventer = new Intent(CameraConnectionTypeActivity.this,
                PMHStaticHotspotActivity.class);
        pmhAndStventer.putExtras(extraBundle);
        startActivity(pmhAndStventer);
        this.overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.c_c_cancel_btn) {
            // Returns result code 9 to the caller. The screen leaves through onBackPressed, and a
            // second finish is posted to run 1000 ms later on a Handler tied to the main thread's
            // looper.
            setResult(9);
            onBackPressed();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        } else if (viewId == R.id.c_c_wifi_Btn) {
            // Each button maps to one mode string: Wi-Fi to "hotspot", Ethernet to "ethernet", and
            // the no-camera button to its own mode.
            startNextActvity("hotspot");
        } else if (viewId == R.id.c_c_eth_Btn) {
            startNextActvity("ethernet");
        } else if (viewId == R.id.no_cam_Btn) {
           startNextActvity("iParadox");
        }
    }


}
