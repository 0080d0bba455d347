/*
 * Offers the first choice in new-site setup: Wi-Fi hotspot, Ethernet, or a site with no camera.
 * Each choice leads to PMHStaticHotspotActivity. Every choice sends the same fixed LocatedDevice
 * under IPDEV_KEY along with a connectionType string, so the next screen tells them apart only by
 * that string. Opening the screen clears any stored single-site PMH login data in
 * RuntimeStatusManager. Cancel sets result code 9, backs out with the reverse animation, and
 * schedules finish() one second later.
 */
package com.renvotra.gold.Activities.ActivitiesForNewSite;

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

public class CameraConnectionTypeActivity extends InsightBaseActivity implements View.OnClickListener{

	/**
	 * Bundle key for the located device; the receiving screen must read the parcelable under
	 * exactly this string.
	 */
	public static final String IPDEV_KEY = "com.Paradox.IP";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_connection_type);
		generalInit();
	}
	private void generalInit() {
		TextView wifi_msg_info = (TextView)findViewById(R.id.wifi_msg_info);
		TextView ethernet_msg_info = (TextView)findViewById(R.id.ethernet_msg_info);
		TextView site_with_camera = (TextView)findViewById(R.id.site_with_camera);
		// setPaintFlags replaces the whole flag mask, so the underline flag is the only paint flag
		// left on these labels.
		site_with_camera.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		TextView site_without_camera = (TextView)findViewById(R.id.site_without_camera);
		site_without_camera.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		findViewById(R.id.c_c_cancel_btn).setOnClickListener(this);
		findViewById(R.id.c_c_wifi_Btn).setOnClickListener(this);
		findViewById(R.id.c_c_eth_Btn).setOnClickListener(this);
		findViewById(R.id.no_cam_Btn).setOnClickListener(this);
		RuntimeStatusManager.getInstance().setSiteLoginOneSitePmhData(null);

	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);

	}
	private void startNextActvity(String s) {
		// The device is built from constant ports and addresses with empty strings and false
		// elsewhere, not from a discovered device.
		LocateControl.LocatedDevice lo_dev = new LocateControl.LocatedDevice(10000, "203.0.113.123", 10000, "203.0.113.123", "", "", "", "", "", "", "", false);
        Bundle b = new Bundle();
        b.putParcelable(IPDEV_KEY, lo_dev);
        b.putString("connectionType", s);
        Intent i = new Intent(this,PMHStaticHotspotActivity.class);
        i.putExtras(b);
        startActivity(i);
        // Forward animations mirror the back animations used in onBackPressed.
        overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.c_c_cancel_btn) {
			// The result has to be set before the activity finishes, or the caller would not
			// receive code 9.
			setResult(9);
			onBackPressed();
			// A Handler created on the UI thread posts finish() to that thread one second later,
			// after the back transition has started.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1000);

		}
		// The branches are separate ifs, but the view ids differ, so at most one runs per click.
		if (v.getId() == R.id.c_c_wifi_Btn) {
			startNextActvity("hotspot");

		}
		if (v.getId() == R.id.c_c_eth_Btn) {
			startNextActvity("ethernet");
		}
		if (v.getId() == R.id.no_cam_Btn) {
			startNextActvity("iParadox");
		}

	}

}
