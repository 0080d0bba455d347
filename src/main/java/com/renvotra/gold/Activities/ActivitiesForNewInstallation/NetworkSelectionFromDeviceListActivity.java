/*
 * Lists nearby Wi-Fi networks and returns the one the user picks, with a typed password, to the
 * calling activity as "ssid" and "password" extras. onCreate turns Wi-Fi on if needed, then either
 * starts a scan or first asks, through Play services, for location to be enabled. Scanning also
 * needs the fine location runtime permission, and both the permission and the settings callbacks
 * lead back to startWifiScan. Scan results reach WifiScanReceiver, which appends new SSIDs to the
 * list shared with the adapter, moves the currently connected network to the top and refreshes the
 * view.
 */
package com.renvotra.gold.Activities.ActivitiesForNewInstallation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.renvotra.gold.Adapters.NetworksLVAdapater;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.NetworkConfigModel;
import com.renvotra.gold.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NetworkSelectionFromDeviceListActivity extends InsightBaseActivity {

    ListView devicesNetworks;
    // All variables for Wi-Fi:
    WifiManager wifi;
    /**
     * Scan-result broadcast receiver; registered in onResume and unregistered in onPause, so
     * results are only handled while the activity is resumed.
     */
    WifiScanReceiver wifiReciever;
    List<ScanResult> wifiScanList;
    /**
     * Backing list of mNetworksLVAdapater; the receiver appends to it and reorders it in place,
     * and the view updates on notifyDataSetChanged. Entries are never cleared, so each scan only
     * adds SSIDs not yet listed.
     */
    ArrayList<NetworkConfigModel> wifis = null;
    /**
     * Request code for the location permission request and also for the app-details settings
     * screen opened from the rationale dialog; both routes end in onRequestPermissionResult, which
     * retries the scan.
     */
    static final int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 1001;
    /**
     * Request code for the location-settings resolution dialog; onActivityResult starts the scan
     * when that dialog returns RESULT_OK.
     */
    public static int REQUEST_CHECK_SETTINGS = 1;
    NetworksLVAdapater mNetworksLVAdapater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_networks_lv);
        devicesNetworks = (ListView) findViewById(R.id.device_networks);
        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Check if the wifi and location are enabled when the app is open and start wifi scan
        checkIfWifiAndLocationEnabled();

        wifiReciever = new WifiScanReceiver();
        wifis = new ArrayList<>();
        // The adapter holds the same wifis list, so the receiver's later additions appear without
        // a new adapter.
        mNetworksLVAdapater = new NetworksLVAdapater(this, R.layout.device_network_lv_item, wifis);
        devicesNetworks.setAdapter(mNetworksLVAdapater);
        devicesNetworks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterParentView, View view, final int position, long l) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NetworkSelectionFromDeviceListActivity.this);
                View customView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wifi_enter_password_dialog, null);
                alertDialogBuilder.setCustomTitle(customView);
                final AlertDialog dialog = alertDialogBuilder.create();
                final EditText passwordText = (EditText) customView.findViewById(R.id.password_et);
                ((TextView) customView.findViewById(R.id.wifi_ssid_title)).setText(wifis.get(position).getSSID());
                passwordText.setHint(TranslationManager.getString(R.string.enter_password));
                ((Button) customView.findViewById(R.id.continue_btn_alert)).setText(TranslationManager.getString(R.string.continue_txt));
                ((Button) customView.findViewById(R.id.cancel_btn_alert)).setText(TranslationManager.getString(R.string.cancel));
                customView.findViewById(R.id.continue_btn_alert).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Any non-empty password is accepted whatever the network's security; an
                        // empty one only shows a toast and keeps the dialog open.
                        if (!passwordText.getEditableText().toString().equals("")) {
                            sendActivityResult(wifis.get(position).getSSID(), passwordText.getEditableText().toString());
                        } else {
                            setInsightToast(R.string.settings_activity_fill_all_the_filleds, Toast.LENGTH_SHORT);
                        }
                    }
                });
                customView.findViewById(R.id.cancel_btn_alert).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                dialog.show();
                // Clearing these flags lets the password field take focus and receive input-method
                // text; with SOFT_INPUT_STATE_ALWAYS_VISIBLE the keyboard opens as soon as the
                // dialog appears.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
    }

    /**
     * Ends this screen: the caller gets RESULT_OK with the chosen SSID and the typed password.
     */
    private void sendActivityResult(String SSID, String password) {
        // The activity is about to be destroyed.
        Intent intent = new Intent();
        intent.putExtra("ssid", SSID);
        intent.putExtra("password", password);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is
            // ignored so onPause never fails on that.
            unregisterReceiver(wifiReciever);
        } catch (Exception ex) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    private void checkIfWifiAndLocationEnabled() {
        // for Wi-fi:
        if (wifi != null && !wifi.isWifiEnabled()) {
            Toast.makeText(getApplicationContext(), R.string.enable_wifi, Toast.LENGTH_LONG).show();
            wifi.setWifiEnabled(true);
        } // the location:

        // With location off, the scan waits for the settings dialog: its SUCCESS result, or a
        // RESULT_OK in onActivityResult, calls startWifiScan.
        if (!isLocationEnabled(getApplicationContext())) {
            displayLocationSettingsRequest(getApplicationContext());
        } else {
            startWifiScan();
        }

    }

    private void checkIfCurrentSSIDMatchAndSortTheList() {
        String SSID = getCurrentSsid(getApplicationContext());
        // Moves the entry whose SSID equals the connected network's SSID to index 0. Example:
        // wifis [A, B, C] while connected to B: at i = 1, add(0, B) gives [B, A, B, C], and
        // remove(2) drops the old copy, leaving [B, A, C].
        if (SSID != null && wifis.size() > 0) {
            for (int i = 0; i < wifis.size(); i++) {
                if (SSID.equals(wifis.get(i).getSSID())) {
                    wifis.add(0, wifis.get(i));// move it to the first of the list...
                    wifis.remove(i + 1);

                }
            }
        }

    }

    private class WifiScanReceiver extends BroadcastReceiver {
        public void onReceive(Context c, Intent intent) {
            wifiScanList = wifi.getScanResults();
            if (wifiScanList != null) {
                Set<String> uniqueSSIDs = new HashSet<>();

                int maxFrequency = getResources().getInteger(R.integer.camera_wifi_network_max_frequency);

                //first collect all existing SSIDs so we won't
                //include the multiple results for the 2 bands of the same ap:
                if (wifis != null){
                    for(NetworkConfigModel nm : wifis){
                        uniqueSSIDs.add(nm.getSSID());
                    }
                }

                for (int i = 0; i < wifiScanList.size(); i++) {
                    String SSID = wifiScanList.get(i).SSID;
                    // Entries with an empty SSID are skipped, so networks that do not broadcast a
                    // name never appear.
                    if (!SSID.equals("")) {
                        if(!uniqueSSIDs.contains(SSID)){

                            // A maxFrequency of 0 turns the filter off. Otherwise, with 2500 for
                            // example, a 5180 MHz result is skipped and a 2437 MHz one is kept. A
                            // skipped result does not add its SSID to the set, so a lower-band
                            // entry with the same name can still be listed.
                            if(maxFrequency != 0 && wifiScanList.get(i).frequency > maxFrequency){
                                continue;
                            }

                            NetworkConfigModel newNetwork = new NetworkConfigModel();
                            newNetwork.setSSID(SSID);
                            // Security holds the full capabilities text only when it contains
                            // "PSK"; every other network gets an empty string.
                            newNetwork.setSecurity(wifiScanList.get(i).capabilities.contains("PSK")? wifiScanList.get(i).capabilities:"");// In case the wifi is without security!
                            wifis.add(newNetwork);
                            uniqueSSIDs.add(SSID);
                        }
                    }
                }
            }
            // Runs even when getScanResults returned null, so the connected network is still moved
            // to the top of the existing list.
            checkIfCurrentSSIDMatchAndSortTheList();
            if (wifiScanList != null && wifiScanList.size() > 0) {
                // The progress bar is hidden only once a scan returns at least one result; it
                // stays visible through empty scans.
                findViewById(R.id.network_list_pb).setVisibility(View.GONE);
            }
            mNetworksLVAdapater.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when the permission is held or the OS is below Android 6.0, where runtime
     * permissions do not apply. Otherwise it shows a non-cancellable rationale dialog or requests
     * the permission directly, and returns false so the caller stops and waits for a callback. In
     * that dialog, OK opens this app's settings screen and cancel finishes the activity.
     */
    boolean checkPermission(String permission, final int requestCode, String msg_shouldShowRequestPermission) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check = checkSelfPermission(permission);

            if (check != PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale(permission)) {
                    new AlertDialog.Builder(this)
                            .setTitle(TranslationManager.getString(R.string.permission_required))
                            .setMessage(msg_shouldShowRequestPermission)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.parse("package:" + getPackageName());
                                    intent.setData(uri);
                                    startActivityForResult(intent, requestCode);
                                }
                            })
                            .setNegativeButton(TranslationManager.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    requestPermissions(new String[]{permission}, requestCode);
                }
                return false;
            }
        }
        return true;
    }


    /**
     * Grant results are ignored: the request code alone triggers a retry, and startWifiScan checks
     * the permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        onRequestPermissionResult(requestCode);
    }

    void onRequestPermissionResult(int requestCode) {
        switch (requestCode) {
            // Only the permission request code restarts the scan here. REQUEST_CHECK_SETTINGS
            // results from the location dialog are handled in onActivityResult.
            case PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION: {
                startWifiScan();
                break;
            }
        }
    }

    /**
     * Scans only when checkPermission returns true; otherwise the scan is retried from the
     * permission or activity-result callbacks.
     */
    void startWifiScan() {
        if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION
                , PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION
                , TranslationManager.getString(R.string.get_wifi_list_rationale))) {
            wifi.startScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == Activity.RESULT_OK) {
            startWifiScan();
        }
        // Also passes the request code on, so returning from the app settings screen opened by the
        // rationale dialog retries the scan with a fresh permission check.
        onRequestPermissionResult(requestCode);
    }

    /**
     * Returns null when there is no active network, it is not connected, or the Wi-Fi connection
     * info has no SSID. WifiInfo reports UTF-8 names in double quotes, so "\"Home\"" becomes Home,
     * matching the unquoted SSIDs of scan results.
     */
    public static String getCurrentSsid(Context context) {
        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connManager != null) {
            networkInfo = connManager.getActiveNetworkInfo();
        }
        if (networkInfo == null) {
            return null;
        }
        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
        }
        if (ssid != null)
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        return ssid;
    }

    public static boolean isLocationEnabled(Context context) {
        // From KitKat on, a LOCATION_MODE of 0 means location is off, and a missing setting also
        // counts as off. Earlier versions count location as on when any provider is listed as
        // allowed.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) != 0);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }
    }

    /**
     * Asks Play services whether high-accuracy location settings are met and, if not, offers the
     * system dialog to turn location on; the interval values only describe the request being
     * checked, and setAlwaysShow(true) marks location as required for it.
     */
    private void displayLocationSettingsRequest(Context context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // SUCCESS scans at once. RESOLUTION_REQUIRED opens the dialog, whose outcome
                // returns through onActivityResult with REQUEST_CHECK_SETTINGS.
                // SETTINGS_CHANGE_UNAVAILABLE only logs, so no scan starts.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("", "All location settings are satisfied.");
                        startWifiScan();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {
                            status.startResolutionForResult(NetworkSelectionFromDeviceListActivity.this, REQUEST_CHECK_SETTINGS);

                        } catch (IntentSender.SendIntentException e) {
                            Log.i("", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
                // The client is disconnected after every result, since it was built only for this
                // one check.
                googleApiClient.disconnect();
            }
        });
    }
}
