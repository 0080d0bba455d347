/*
 * Lets the user pick DHCP or manual IP settings for a camera during new-site setup, and records
 * the choice in the RuntimeStatusManager singleton. DHCP status is set to true on creation.
 * Toggling the checkbox disables or re-enables the manual-entry button. Ticking it also clears the
 * stored global network settings model. The manual button opens IP_ReportingParametersActivity in
 * "IP" mode, and activity results are passed on to a LocateControl created here.
 */
package com.renvotra.gold.Activities.ActivitiesForNewSite;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renvotra.gold.Dialogs.LocateControl;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.R;

public class CameraConfigurationActivity extends InsightBaseActivity{
	private CheckBox dhcp_cb;
	LocateControl locatecontrol;
	private Button ip_enter_manually;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_configuration);
		generalInit();
	}

	private void generalInit() {
		dhcp_cb = (CheckBox) findViewById(R.id.dhcp_cb);
		locatecontrol = new LocateControl(); 
		// LocateControl is built directly, not shown as a dialog, so its onCreate is called by
		// hand with an empty bundle before it receives forwarded results.
		locatecontrol.onCreate(Bundle.EMPTY);
		ip_enter_manually = (Button) findViewById(R.id.enter_manually_Btn);
		ip_enter_manually.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(CameraConfigurationActivity.this,IP_ReportingParametersActivity.class);
				i.putExtra("screenType", "IP");
				startActivity(i);
			}

		});
		// The checkbox listener below fires only on changes, so this value stands until the user
		// toggles the box.
		RuntimeStatusManager.getInstance().setDhcpStatus(true);
		dhcp_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					ip_enter_manually.setEnabled(false);
					ip_enter_manually.setTextColor(Color.GRAY);
					// Choosing DHCP drops any manually entered network settings.
					RuntimeStatusManager.getInstance().setGlobalNetworkSettingsModel(null);								
				}else {
					ip_enter_manually.setEnabled(true);
					ip_enter_manually.setTextColor(Color.WHITE);
				}
				RuntimeStatusManager.getInstance().setDhcpStatus(isChecked);
			}
		});

	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);

	}


	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results come back to this activity, so they are passed on for LocateControl to handle.
		locatecontrol.onActivityResult(requestCode, resultCode, data);
	}
}
