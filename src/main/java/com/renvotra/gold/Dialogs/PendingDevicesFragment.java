/*
 * Lists the modules reported by a panel and opens their PIR configuration. onCreateView must run
 * first because it binds modulesFromPanel. loadData then parses a V5ModuleResponse, turns each
 * module into a LocatedDevice, merges entries that share a serial, sorts the list and installs
 * ModulesFromPanelAdapter. The adapter gives HD rows a Configure button wired to
 * PirSettingsListener, which starts the PIR screen with the device's address, port and identity
 * extras. getPirData instead fetches the camera's PIR settings first and passes them along. The
 * host activity must be a NeedToCreateNewSiteActivity, because the adapter casts to it.
 */
package com.renvotra.gold.Dialogs;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotra.gold.Activities.ActivitiesForNewInstallation.NeedToCreateNewSiteActivity;
import com.renvotra.gold.Activities.ActivitiesForNewInstallation.PirConfigurationActivity;
import com.renvotra.gold.Activities.ActivitiesForNewInstallation.PirConfigurationActivityNew;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.V5ModuleResponse;
import com.renvotra.gold.Models.V5Site;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.CameraRequestGetPirSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PendingDevicesFragment extends Fragment {
    public ListView modulesFromPanel;
    /**
     * Set from the siteId given to loadData and sent as the "site" extra.
     */
    public String siteName;
    /**
     * Rebuilt on each loadData and handed to the adapter, so clearList empties the rows on screen.
     */
    public ArrayList<LocateControl.LocatedDevice> devices;
    AlertDialog alertDialog;
    /**
     * startActivityForResult is called on the activity, so the result for this code arrives in the
     * activity's onActivityResult, not in this fragment.
     */
    public static final int REQUEST_CODE_EDIT_PIR_SETTINGS = 101;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pending_devices_lv, container);
        modulesFromPanel = (ListView) view.findViewById(R.id.pending_devices);
        return view;
    }

    private View.OnClickListener PirSettingsListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The row is found from the position of the clicked button inside the list.
            final int position = modulesFromPanel.getPositionForView(v);
            LocateControl.LocatedDevice item = (LocateControl.LocatedDevice) modulesFromPanel.getAdapter().getItem(position);
            Intent intent = new Intent();
            intent.setClass(getActivity(),
                    !item.isCameraHD88() && !item.isCameraHD89()? PirConfigurationActivity.class : PirConfigurationActivityNew.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("cameraLabel", item.mSiteName);
            // The wired address wins unless it is empty, and the wired port wins unless it is 0.
            // For example, wired port 0 with Wi-Fi port 8080 sends "8080".
            intent.putExtra("cameraIP", UtilsKt.getNotNull(!TextUtils.isEmpty(item.mWiredIpAddress) ? item.mWiredIpAddress : item.mWifiIpAddress));
            intent.putExtra("cameraPort", Integer.toString(item.mWiredIpPort != 0 ? item.mWiredIpPort : item.mWifiIpPort));
            intent.putExtra("zoneNumber", item.zoneNum);
            intent.putExtra("serial", item.mSerialNumber);
            intent.putExtra("version", item.mCameraVersion);
            // An empty wired MAC falls back to the Wi-Fi MAC; the wired MAC must be non-null for
            // this test.
            intent.putExtra("mac", !item.mWiredMacAddress.equals("") ? item.mWiredMacAddress : item.mWifiMacAddress);
            intent.putExtra("site", siteName);
            intent.putExtra("cameraPosition", position);
            intent.putExtra("connectionInterface", item.mConnectionInterface);
            // The whole device also travels as JSON, which covers fields that have no extra of
            // their own.
            intent.putExtra("located_device", item.toJSON().toString());
            getActivity().startActivityForResult(intent,REQUEST_CODE_EDIT_PIR_SETTINGS);
        }
    };
    public void loadData(String data, String siteId, String panelSerial){
       // Calls made before the fragment is attached are dropped, not queued.
       if (isAdded()) {
            // A reply that does not parse to a response leaves the current list and adapter
            // untouched.
            V5ModuleResponse response = BasicConvertibleObject.fromJSON(data, V5ModuleResponse.class);
            if (response != null) {
                siteName = siteId;
                devices = new ArrayList<>();
                if (response.getModuleList() != null) {
                    for (V5Site.Module module : response.getModuleList()) {
                        // Runs before fromModule, so the copy takes the module's fields as they
                        // are after this update.
                        module.updateControlAddress();
                        LocateControl.LocatedDevice device = LocateControl.LocatedDevice.fromModule(module);
                        // The caller's panel serial overrides whatever the module reported.
                        device.panelSerialNumber = panelSerial;
                        addDeviceToList(device);
                    }
                }

                Collections.sort(devices, new Comparator<LocateControl.LocatedDevice>() {
                    @Override
                    public int compare(LocateControl.LocatedDevice o1, LocateControl.LocatedDevice o2) {
                        // Same type compares by serial, e.g. "A1" before "B2". Two different types
                        // that both start with "HD" give -1 when o1 is HD88 and 1 otherwise. An HD
                        // o1 against a non-HD o2 gives -1. Every other pair gives 0.
                        if (o1.mDeviceType.equals(o2.mDeviceType))
                            return o1.mSerialNumber.compareTo(o2.mSerialNumber);
                        else if (o1.mDeviceType.startsWith("HD") && o2.mDeviceType.startsWith("HD"))
                            return o1.mDeviceType.equals("HD88") ? -1 : 1;
                        else if (o1.mDeviceType.startsWith("HD"))
                            return -1;
                        else
                            return 0;
                    }
                });

                ModulesFromPanelAdapter adapter;
                // PirSettingsListener becomes the Configure handler for every HD row; inflation
                // uses the application context.
                adapter = new ModulesFromPanelAdapter(getActivity().getApplicationContext(), R.layout.items_for_vmodule, devices, PirSettingsListener);
                modulesFromPanel.setAdapter(adapter);
            }
       }
    }
    private void addDeviceToList(LocateControl.LocatedDevice newDev){
        // A later module whose serial is already listed is merged into that entry's wired and
        // Wi-Fi slots instead of being added. Only the first match is changed.
        boolean found = false;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).mSerialNumber.equals(newDev.mSerialNumber)) {
                found=true;
                // a wired MAC starting with "00" keeps its wired address and takes the new one as Wi-Fi,
                // otherwise the current address moves to Wi-Fi and the new one becomes the wired address
                if ( devices.get(i).mWiredMacAddress.length() > 0 && devices.get(i).mWiredMacAddress.substring(0, 2).equals("00")) {
                    devices.get(i).mWifiMacAddress = newDev.mWifiMacAddress;
                    devices.get(i).mWifiIpAddress = newDev.mWifiIpAddress;
                    devices.get(i).mWifiIpPort = newDev.mWifiIpPort;
                } else {
                    devices.get(i).mWifiMacAddress = devices.get(i).mWiredMacAddress;
                    devices.get(i).mWifiIpAddress = devices.get(i).mWiredIpAddress;
                    devices.get(i).mWifiIpPort = devices.get(i).mWiredIpPort;
                    devices.get(i).mWiredMacAddress = newDev.mWiredMacAddress;
                    devices.get(i).mWiredIpAddress = newDev.mWiredIpAddress;
                    devices.get(i).mWiredIpPort = newDev.mWiredIpPort;
                }
                break;
            }
        }
        if (!found)
            devices.add(newDev);
    }

    void getPirData(final LocateControl.LocatedDevice dev, final int position, final View v) {
        if (dev != null) {

            // The button stays disabled while the request runs. It is enabled again after a
            // failure, but not after a launch, which returns first.
            if (v != null) v.setEnabled(false);

            // Uses the same wired-first choice as PirSettingsListener.
            String ip = !dev.mWiredIpAddress.equals("") ? dev.mWiredIpAddress : dev.mWifiIpAddress;
            String port = Integer.toString(dev.mWiredIpPort != 0 ? dev.mWiredIpPort : dev.mWifiIpPort);

            new CameraRequestGetPirSettings(ip, port, null, null, new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(final BasicRequest.Response response) {
                    // Replies that arrive after the activity is gone or finishing are ignored, and
                    // the button then stays disabled.
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                        // Any non-empty reply without "Tamper not opened" is treated as the
                        // settings and forwarded as the "get" extra.
                        if (!TextUtils.isEmpty(response.data) && !response.data.contains("Tamper not opened")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(),
                                    !dev.isCameraHD88() && !dev.isCameraHD89()? PirConfigurationActivity.class : PirConfigurationActivityNew.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("get", response.data);
                            intent.putExtra("cameraLabel", dev.mSiteName);
                            intent.putExtra("cameraIP", dev.mWiredIpAddress.equals("") ? dev.mWifiIpAddress : dev.mWiredIpAddress);
                            intent.putExtra("cameraPort", Integer.toString(dev.mWiredIpPort != 0 ? dev.mWiredIpPort : dev.mWifiIpPort));
                            intent.putExtra("zoneNumber", dev.zoneNum);
                            intent.putExtra("serial", dev.mSerialNumber);
                            intent.putExtra("version", dev.mCameraVersion);
                            intent.putExtra("mac", !dev.mWiredMacAddress.equals("") ? dev.mWiredMacAddress : dev.mWifiMacAddress);
                            intent.putExtra("site", siteName);
                            intent.putExtra("cameraPosition", position);
                            intent.putExtra("connectionInterface", dev.mConnectionInterface);
                            intent.putExtra("located_device", dev.toJSON().toString());

                            // This uses startActivity, so no REQUEST_CODE_EDIT_PIR_SETTINGS result
                            // comes back from this path.
                            getActivity().startActivity(intent);
                            return;
                        } else if (response.data != null && response.data.contains("Tamper not open")) {
                            // While a dialog is still showing, no second one is created, so
                            // repeated replies don't stack dialogs.
                            if (alertDialog == null || !alertDialog.isShowing()) {
                                alertDialog = new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.failed_to_get_pir_settings)
                                        .setMessage(R.string.check_open_tamper)
                                        .setNeutralButton("OK", null)
                                        .create();
                                alertDialog.show();
                            }
                        } else {
                            // Empty or null data ends here and is reported as a connection
                            // problem.
                            Toast.makeText(getActivity(), TranslationManager.getString(R.string.settings_activity_connection_problem), Toast.LENGTH_LONG).show();
                        }

                        if (v != null) {
                            v.setEnabled(true);
                        }

                    }
                }
            }).execute(getActivity());
        }
    }

    public class ModulesFromPanelAdapter extends ArrayAdapter<LocateControl.LocatedDevice> {
        private LocateControl.LocatedDevice mCurrDev=null;
        private int mResource;
        View.OnClickListener wifi_settings_change_l;
        private LayoutInflater mInflater;

        /**
         * textViewResourceId is used as the row layout, and the listener goes on each HD row's
         * Configure button.
         */
        ModulesFromPanelAdapter(Context context, int textViewResourceId, ArrayList<LocateControl.LocatedDevice> items, View.OnClickListener wifi_settings_change_l) {
            super(context, textViewResourceId, items);
            mResource = textViewResourceId;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.wifi_settings_change_l = wifi_settings_change_l;

        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {

            LocateControl.LocatedDevice dev = getItem(position);
            // A row is filled only when it is inflated, and a recycled view is returned unchanged.
            // Because every position has its own view type, a recycled view always comes from that
            // same position.
            if (v == null) {
                v = mInflater.inflate(mResource, null);

                TextView tv1 = ((TextView) v.findViewById(R.id.devType2));
                tv1.setText(dev.mDeviceType + ",");

                tv1 = ((TextView) v.findViewById(R.id.devserial5));
                tv1.setText("S/N " + dev.mSerialNumber);

                tv1 = ((TextView) v.findViewById(R.id.wifi_settings_change));
                tv1.setText(TranslationManager.getString(R.string.configure));

                // Types containing "HD" get the Configure button, plus the signal icon when
                // hasWifi is true; all other types hide both.
                if(dev.mDeviceType.contains("HD")) {
                    v.findViewById(R.id.wifi_settings_change).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.wifi_settings_change).setOnClickListener(wifi_settings_change_l);
                    v.findViewById(R.id.dev_signal).setVisibility(dev.hasWifi() ? View.VISIBLE : View.GONE);
                    // This later call decides the button's visibility from the host's
                    // configurationAllowed. The cast throws if the host is not a
                    // NeedToCreateNewSiteActivity.
                    v.findViewById(R.id.wifi_settings_change).setVisibility(((NeedToCreateNewSiteActivity) getActivity()).configurationAllowed() ? View.VISIBLE : View.GONE);
                } else {
                    v.findViewById(R.id.wifi_settings_change).setVisibility(View.GONE);
                    v.findViewById(R.id.dev_signal).setVisibility(View.GONE);
                }
            }
            return v;
        }


        @Override
        public int getItemViewType(int position) {
            // Every position is its own view type.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 500;
        }
    }

    public void notifyEnableConfigureChanged() {
        // Before loadData there is no adapter, and then nothing happens.
        if (modulesFromPanel.getAdapter() != null)
            ((ModulesFromPanelAdapter)modulesFromPanel.getAdapter()).notifyDataSetChanged();
    }

    public void clearList() {
        // devices is null before the first loadData. The cleared list is the one the adapter
        // holds, so the refresh leaves the list view empty.
        if (devices != null) {
            devices.clear();
            notifyEnableConfigureChanged();
        }
    }
}
