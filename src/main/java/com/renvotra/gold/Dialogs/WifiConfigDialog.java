/*
 * Shows the Wi-Fi networks that a located device reports, lets the user tick one and enter a
 * password, and starts ChangeWifiSettingsService with that network for the device's HTTP address.
 * onCreate builds the whole UI through openSSIDDialog, so disableChangeLabel and disableConfigBtn
 * only find their views once onCreate has run. The list's click listener and the Save button share
 * the selection through chosenWifiView and a one-element position array. The SSID/password map in
 * RuntimeStatusManager is read to prefill the password and written on Save, along with a
 * one-camera list for the Wi-Fi change.
 */
package com.renvotra.gold.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotra.gold.Activities.ActivitiesForNewSite.PirConfigurationActivity;
import com.renvotra.gold.Adapters.NetworksLVAdpater;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.NetworkConfigModel;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.ChangeWifiSettingsService;

import java.util.ArrayList;

public class WifiConfigDialog extends Dialog {
    /**
     * Row view whose checkbox is currently ticked, so the next click can untick it; null until the
     * first pick.
     */
    public View chosenWifiView = null;
    private Context context;
    /**
     * Replaced by a new list or cleared on Save, then filled with just this device and handed to
     * RuntimeStatusManager.
     */
    ArrayList<CameraFromPMHModel> cameraFromPMHModelsForWifi;
    private LocateControl.LocatedDevice dev;

    public WifiConfigDialog(Context context, ArrayList<CameraFromPMHModel> cameraFromPMHModelArrayList, LocateControl.LocatedDevice locatedDevice) {
        super(context);
        this.context = context;
        this.cameraFromPMHModelsForWifi = cameraFromPMHModelArrayList ;
        dev = locatedDevice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All layout and listener setup happens here, after the Dialog's own onCreate.
        openSSIDDialog(dev);


    }

    public void disableChangeLabel(){
        findViewById(R.id.camera_label).setVisibility(View.GONE);
    }

    public void disableConfigBtn(){
        findViewById(R.id.modify_configBtn).setVisibility(View.INVISIBLE);
    }


    private void openSSIDDialog(final LocateControl.LocatedDevice dev) {
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wifi_ssid_settings);
        final TextView camLabel = (TextView) findViewById(R.id.camera_label_textbox);
        camLabel.setText(dev.mSiteName);

        final EditText passwordLabel = (EditText) findViewById(R.id.password_textbox2);
        final Button modifyDialogCancelBtn = (Button) findViewById(R.id.modify_CancelBtn);
        final Button modifyDialogSaveBtn = (Button) findViewById(R.id.modify_SaveBtn);
        final Button modifyConfigBtn = (Button) findViewById(R.id.modify_configBtn);
        final ListView networksLv = (ListView) findViewById(R.id.lvWifiList);
        // A one-element array lets the anonymous listeners update the chosen position; -1 means no
        // network is picked, and Save refuses to continue in that case.
        final int [] savedPostion ={-1};

        // The adapter is created even for a null or empty list, but it is only attached to the
        // ListView when the list has entries.
        final NetworksLVAdpater mNetworksLVAdpater = new NetworksLVAdpater(context, R.layout.wifi_network_lv_item, dev.getNetworkConfigModelArrayList());
        if (dev.getNetworkConfigModelArrayList()!=null && dev.getNetworkConfigModelArrayList().size()>0) {
            findViewById(R.id.no_available_networks).setVisibility(View.GONE);
            networksLv.setAdapter(mNetworksLVAdpater);
            networksLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Unticks the previous row first, so only the latest pick shows as checked.
                    if (chosenWifiView != null) {
                        CheckBox slectedCb = (CheckBox)chosenWifiView.findViewById(R.id.selected_network_cb);
                        slectedCb.setChecked(false);
                    }
                    if (view != null) {
                        CheckBox selectedCbTmp = (CheckBox) view.findViewById(R.id.selected_network_cb);
                        selectedCbTmp.setChecked(true);
                        chosenWifiView = view;
                        savedPostion[0]=position;
                    }
                }
            });
        }
        else {
              findViewById(R.id.no_available_networks).setVisibility(View.VISIBLE);
        }




        // Prefills the password only when the shared map holds more than one entry, as it does
        // after a Save has stored both "ssid" and "password"; with an empty map the field starts
        // blank.
        passwordLabel.setText(RuntimeStatusManager.getInstance().getWifissidPass().size() > 1 ? (String) RuntimeStatusManager.getInstance().getWifissidPass().get("password") : "");

        modifyDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Tapping the label hands editing to the hosting activity, so context must be an
        // InsightBaseActivity or the cast fails; the placeholder "Tap to edit label" is passed as
        // an empty string.
        camLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InsightBaseActivity) context).openModifyDialog(context, "Camera label", dev.mSiteName.equals("Tap to edit label")?"":dev.mSiteName, R.id.siteName1, dev, dev.mIndexInArray);

            }
        });

    // The wired address is used when it is non-empty and the wired port when it is non-zero,
    // otherwise the Wi-Fi ones, the same rule that Save uses.
    modifyConfigBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();

            Intent pirConfig = new Intent(context, PirConfigurationActivity.class);
            pirConfig.putExtra("cameraLabel", dev.mSiteName);
            pirConfig.putExtra("cameraIP", !dev.mWiredIpAddress.equals("") ? dev.mWiredIpAddress : dev.mWifiIpAddress);
            pirConfig.putExtra("cameraPort", dev.mWiredIpPort != 0 ? Integer.toString(dev.mWiredIpPort) : Integer.toString(dev.mWifiIpPort));
            pirConfig.putExtra("zoneNumber", dev.getZoneNum());
            context.startActivity(pirConfig);

        }
    });

        modifyDialogSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen network, the dialog shows a toast and stays open.
                if (savedPostion[0] != -1) {
                    if (cameraFromPMHModelsForWifi == null) {
                        cameraFromPMHModelsForWifi = new ArrayList<>();
                    }
                    else {
                        cameraFromPMHModelsForWifi.clear();
                    }


                    cameraFromPMHModelsForWifi.add (new CameraFromPMHModel(!dev.mWiredIpAddress.equals("") ? dev.mWiredIpAddress : dev.mWifiIpAddress
                            , (dev.mWiredIpPort != 0) ?  Integer.toString(dev.mWiredIpPort) : Integer.toString(dev.mWifiIpPort)
                        ,"", dev.mWiredMacAddress));

                    // Writing both keys here is what makes the prefill check above see more than
                    // one entry the next time the dialog opens.
                    RuntimeStatusManager.getInstance().getWifissidPass().put("ssid",((NetworkConfigModel)mNetworksLVAdpater.getItem(savedPostion[0])).getSSID());
                    RuntimeStatusManager.getInstance().getWifissidPass().put("password", passwordLabel.getEditableText().toString());

                    Intent wifiSettings = new Intent();
                    wifiSettings.putExtra("httpUrl", "http://"+(!dev.mWiredIpAddress.equals("") ? dev.mWiredIpAddress : dev.mWifiIpAddress)+":"+(dev.mWiredIpPort != 0 ? dev.mWiredIpPort : dev.mWifiIpPort ));
                    wifiSettings.putExtra("ssid", ((NetworkConfigModel)mNetworksLVAdpater.getItem(savedPostion[0])).getSSID());
                    wifiSettings.putExtra("wifiPassword",   passwordLabel.getEditableText().toString());
                    RuntimeStatusManager.getInstance().setCameraFromPMHModelArrayListForWifi(cameraFromPMHModelsForWifi);
                    // The saved camera list is stored before the service starts; the dialog closes
                    // only after the request has been handed off.
                    ChangeWifiSettingsService.startActionChangeWifiSetting(context, wifiSettings);



                    dismiss();
                }
                else {
                    Toast.makeText(context, context.getString(R.string.settings_activity_fill_all_the_filleds), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
