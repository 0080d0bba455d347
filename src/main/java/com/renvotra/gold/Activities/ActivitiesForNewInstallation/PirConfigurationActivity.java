/*
 * Shows a camera's motion-sensor settings (sensitivity, pulse count, edge mode, LED, pet
 * immunity), its label, zone number, video-on-demand mode and Wi-Fi network, lets the user edit
 * them, and writes back only what changed. onCreate builds the camera model and located device
 * from intent extras, wires the views, then fires read requests whose responses fill the views.
 * saveForm compares each edited value with what was loaded, batches one request per changed item
 * into a BasicRequestSet tagged with a FORM_STEP constant, and judges the results in its
 * completion handler. The camera's settings model, mLocatedDevice (address and session) and
 * wifiNetworkListData (the spinner's backing list) are shared by the readers, the views and
 * saveForm. Reset to default needs an installer code, which is cached in installerUserCode until a
 * reset fails.
 */
package com.renvotra.gold.Activities.ActivitiesForNewInstallation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renvotra.gold.Activities.UpdateCameraActivity;
import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.CustomViews.LoadingScreenDialog;
import com.renvotra.gold.CustomViews.PasswordChangeDialog;
import com.renvotra.gold.CustomViews.PetImmunityDialog;
import com.renvotra.gold.CustomViews.SensitivitySeekBarView;
import com.renvotra.gold.Dialogs.LocateControl;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.Network;
import com.renvotra.gold.Models.PirSettingsModel;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraRequestGetPirSettings;
import com.renvotra.gold.volley.CameraRequestGetVODPermission;
import com.renvotra.gold.volley.CameraRequestGetWifiList;
import com.renvotra.gold.volley.CameraRequestGetZone;
import com.renvotra.gold.volley.CameraRequestResetToDefault;
import com.renvotra.gold.volley.CameraRequestSetModuleName;
import com.renvotra.gold.volley.CameraRequestSetPirSettings;
import com.renvotra.gold.volley.CameraRequestSetVODPermission;
import com.renvotra.gold.volley.CameraRequestSetWifi;
import com.renvotra.gold.volley.CameraRequestSetZone;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

/**
 * Subclasses can change the layout and where the camera data comes from by overriding the
 * protected getters and hooks. The activity is also the listener for the sensitivity bar's
 * progress callbacks.
 */
public class PirConfigurationActivity extends InsightBaseActivity implements View.OnClickListener, SensitivitySeekBarView.OnProgressChangeListener {
    EditText pir_camera_label_textbox;
    TextView pir_zone_num_text_box;
    SensitivitySeekBarView sensitivity;
    String cameraIP;
    String cameraLabel;
    int cameraZoneNum;
    LoadingScreenDialog loadingScreenDialog;
    /**
     * Video-on-demand mode picked in the UI, 0 to 2, derived by onVodOptionSelected from the box's
     * tag (the box tagged vod2 gives 1). saveForm sends it only when it differs from
     * cameraVodMode.
     */
    int vodModeNumber;

    String cameraPort;
    protected String mac;
    protected String serial;
    String sessionKey;
    String sessionId;
    int cameraPosition;
    CameraFromSwanModel camera;
    private String siteName;


    protected String connectionInterface;
    /**
     * Mode last read from the camera. generalInit starts it at 0, and getVodPermission replaces it
     * only with a response value in the range 0 to 2.
     */
    int cameraVodMode;
    /**
     * Decided once in generalInit. When false the VOD row is hidden and saveForm never sends a VOD
     * request.
     */
    boolean vodPermissionAvailable = false;
    public static final String EXTRA_LOCATED_DEVICE ="located_device";

    Spinner mWifiSpinner;
    ArrayAdapter<Network> wifiNetworkListAdapter;
    /**
     * Backing list for wifiNetworkListAdapter. getWifiList refills it in place, so the adapter
     * keeps pointing at the same list; saveForm reads the spinner's selected entry from it.
     */
    ArrayList<Network> wifiNetworkListData = new ArrayList<>();
    CheckBox pirLed;
    CheckBox edgeMode;
    CheckBox edgeMode2;
    CheckBox petImmunity;
    /**
     * Parsed in initModel from the EXTRA_LOCATED_DEVICE extra, and null when that extra is
     * missing. It supplies the address, port and session used by every camera request here; the
     * Wi-Fi, zone and VOD reads use its wired address directly.
     */
    LocateControl.LocatedDevice mLocatedDevice;

    /**
     * "-1" means no installer code is cached. The login dialog stores a typed code here, and
     * resetToDefault sets it back to "-1" after any rejected reset so the next attempt asks again.
     */
    String installerUserCode = "-1";

    Dialog loginDialog;
    RelativeLayout back_dim;
    GifTextView pb;

    /**
     * keys for the BasicRequestSet TAGS
     */

    final static int FORM_STEP_VOD = 0;
    final static int FORM_STEP_LABEL_ZONE = 1;
    final static int FORM_STEP_GENERAL_DATA = 2;
    final static int FORM_STEP_WIFI = 3;
    /**
     * FORM_STEP_CAMERA_LABEL is the one step whose non-zero Result-Code does not fail the save in
     * saveForm's completion handler.
     */
    final static int FORM_STEP_CAMERA_LABEL = 4;
    /**
     * Hook for subclasses. Here it ignores its argument and returns the bar's raw progress, which
     * getPirSettingsModel writes as the sensitivity level.
     */
    protected int getSensitivityFromUI(PirSettingsModel pirSettings) {
        return sensitivity.getProgress();
    }

    /**
     * Order matters. initModel must come first because generalInit reads camera and
     * mLocatedDevice, and getExtras needs the label box that generalInit finds. setViews runs from
     * the settings response and uses the sensitivity view that setSeekBar assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initModel();
        setContentView(getActivityLayout());
        // Stays RESULT_CANCELED unless a saved request succeeds; saveForm's completion handler
        // then switches it to RESULT_OK.
        setResult(RESULT_CANCELED);
        generalInit();
        getExtras();
        getPirSettings();
        setSeekBar();
        TextView siteNameTextView = (TextView) findViewById(R.id.site_label);
        // Appends the site name from the intent and the camera type's text to the label's existing
        // text, separated by a dash.
        siteNameTextView.setText(siteNameTextView.getText() + " " + siteName + " - " + camera.getType().getText());
    }

    /**
     * Reset shows a confirmation first. Save runs saveForm, which may return early for an
     * over-long label or a missing Wi-Fi password. Cancel behaves like the back button.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.reset_to_default_Btn:
                AlertDialog alert = getResetToDefaultAlertDialog();
                alert.show();
                Window window = alert.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // The dialog's buttons exist only after show(), so their text size can be changed
                // only at this point.
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(18f);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18f);
                break;
            case R.id.pir_SaveBtn:
                saveForm();
                break;
            case R.id.pir_CancelBtn:
                onBackPressed();
                break;
        }
    }
    /**
     * create a reset to default alert dialog
     */
    private AlertDialog getResetToDefaultAlertDialog() {
        // Confirming the reset runs through the negative button below. The positive button just
        // cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(TranslationManager.getString(R.string.system_settings_activity_alert));
        builder.setMessage(R.string.are_you_sure_reset_default)
                .setCancelable(true)
                .setPositiveButton(TranslationManager.getString(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton(TranslationManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    // If no installer code is cached, the login dialog collects one and starts the
                    // reset itself; otherwise the cached code is reused without asking.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (installerUserCode.equals("-1")) {
                            openInstallerLoginDialog();
                        } else {
                            resetToDefault(installerUserCode);
                        }
                    }
                });

        return builder.create();
    }


    /**
     * send set reset to default command to the camera
     */
    void resetToDefault(String userCode) {
        // Prefers the wired address when it is non-empty and the wired port when it is 0 or more;
        // otherwise it falls back to the Wi-Fi values. For example, an empty wired address with
        // wired port 80 gives the Wi-Fi address with port "80".
        String ip = TextUtils.isEmpty(mLocatedDevice.mWiredIpAddress) ? mLocatedDevice.mWifiIpAddress : mLocatedDevice.mWiredIpAddress;
        String port = mLocatedDevice.mWiredIpPort >= 0 ? String.valueOf(mLocatedDevice.mWiredIpPort) : String.valueOf(mLocatedDevice.mWifiIpPort);
        // The located device's session id and key win when they are non-empty; otherwise the
        // values from the intent extras are used.
        String sid = mLocatedDevice != null && !TextUtils.isEmpty(mLocatedDevice.sessionId) ? mLocatedDevice.sessionId : sessionId;
        String sessionKey = mLocatedDevice != null && !TextUtils.isEmpty(mLocatedDevice.sessionKey) ? mLocatedDevice.sessionKey : this.sessionKey;

        loadingScreenDialog.show();
        new CameraRequestResetToDefault(ip, port, sid, sessionKey, false, userCode, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                // Skips touching dialogs or showing toasts once the activity is finishing, because
                // the response may arrive after the user has left.
                if (isFinishing())
                    return;
                loadingScreenDialog.dismiss();
                if (response.isSuccess()){
                    // The camera reports the outcome in the Result-Code header, read with -1 as
                    // the fallback value. Only 0 means the reset succeeded, and the screen then
                    // closes.
                    int code = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                    if (code == 0) {
                        Toast.makeText(PirConfigurationActivity.this, TranslationManager.getString(R.string.reset_to_default_activity_successfully_reset), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    } else {
                        String resultMessage = response.getHeader("Result-Message");
                        // Any non-zero code drops the cached installer code, so the next reset
                        // asks for it again.
                        installerUserCode = "-1";
                        // Code 17 gets a dedicated invalid-installer-code dialog. Other codes show
                        // the camera's Result-Message if it has one, otherwise a generic
                        // connection error.
                        if (code == 17) {
                            InsightBaseActivity.showGenericDialog(PirConfigurationActivity.this, TranslationManager.getString(R.string.invalid_installer_code), TranslationManager.getString(R.string.reset_to_default_failed), null, "OK", null);
                        } else if (resultMessage != null) {
                            Toast.makeText(PirConfigurationActivity.this, resultMessage, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(PirConfigurationActivity.this, TranslationManager.getString(R.string.camera_connection_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

        }).execute(this);
    }


    /**
     * Writes the current UI values into the camera's own settings model object and returns that
     * same object. saveForm then compares its send JSON with the configuration that was loaded.
     */
    private PirSettingsModel getPirSettingsModel() {
        PirSettingsModel pirSetting = camera.getPirSettingsModel();
        pirSetting.setSensitivityLevel(getSensitivityFromUI(pirSetting));
        pirSetting.setSecurityLevel(getChosenPulseCount());
        pirSetting.setEdgeLavel(edgeMode.isChecked());
        pirSetting.setLedIndication( pirLed.isChecked());
        pirSetting.setPetImmunity(petImmunity.isChecked());
        return pirSetting;
    }

    protected int getActivityLayout() {
        return R.layout.pir_configuration_layout;
    }


    /**
     * Called with the raw body of the settings response. Each setting row is filled only if the
     * model reports the feature as available; otherwise the whole row is hidden.
     */
    protected void setViews(String data) {
        try {
            PirSettingsModel pirSetting = camera.getPirSettingsModel();
            // Loads the response into the camera's shared settings model, which
            // getPirSettingsModel later edits in place when saving.
            pirSetting.setFromJson(new JSONObject(data));


            sensitivity.setActualSensitivityLevel(pirSetting.getSensitivityLevel());
            if (pirSetting.isLedIndicationAvailable()) {
                pirLed.setChecked(pirSetting.isLedIndication());
            } else {
                findViewById(R.id.pir_led_lay).setVisibility(View.GONE);
            }
            if (pirSetting.isEdgeLevelsAvailable()) {
                // Both edge check boxes show the same stored value. Their listeners in generalInit
                // keep them in step when the user taps one.
                edgeMode.setChecked(pirSetting.getEdgeLevel());
                edgeMode2.setChecked(pirSetting.getEdgeLevel());
            } else {
                findViewById(R.id.pir_edge_lay).setVisibility(View.GONE);
            }
            if (pirSetting.isPetImmunityAvailable()) {
                petImmunity.setChecked(pirSetting.isPetImmunity());
            } else {
                findViewById(R.id.pir_pet_lay).setVisibility(View.GONE);
            }
            if (pirSetting.isSensitivityLevelAvailable()) {
                setSensitivityUI(pirSetting);
            } else {
                findViewById(R.id.pir_sensitivity_lay).setVisibility(View.GONE);
            }

            if (pirSetting.isSecurityLevelAvailable()) {
                setSecurityUI(pirSetting);
            } else {
                findViewById(R.id.pulseCountContainer).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Initialize all the views of the activity
     */
    protected void generalInit() {
        findViewById(R.id.reset_to_default_Btn).setOnClickListener(this);
        findViewById(R.id.pir_CancelBtn).setOnClickListener(this);
        findViewById(R.id.pir_SaveBtn).setOnClickListener(this);
        findViewById(R.id.pir_camera_label).setOnClickListener(this);
        ((TextView) findViewById(R.id.zone_text)).setText(TranslationManager.getString(R.string.locate_control_zone) +" " + TranslationManager.getString(R.string.hash_tag_sign));
        ((TextView) findViewById(R.id.sn_num_text_box)).setText(serial);

        pirLed = (CheckBox) findViewById(R.id.settings_pir_led_cb);
        edgeMode = (CheckBox) findViewById(R.id.settings_edge_cb);
        edgeMode2 = (CheckBox) findViewById(R.id.settings_edge_cb2);
        petImmunity = (CheckBox) findViewById(R.id.settings_pet_cb);
        mWifiSpinner = (Spinner) findViewById(R.id.wifi_spinner);
        pir_camera_label_textbox = (EditText) findViewById(R.id.pir_camera_label_textbox);
        pir_zone_num_text_box = (TextView) findViewById(R.id.pir_zone_num_text_box);
        // VOD mode is offered for the three listed module types, or for any camera that passes the
        // version check against "2.2.5".
        vodPermissionAvailable = Arrays.asList(ModuleType.HD88, ModuleType.HD89, ModuleType.HD98).contains(camera.getType()) || UpdateCameraActivity.cameraVersionChecker(camera.getCameraVersion(), "2.2.5", true);
        loadingScreenDialog = LoadingScreenDialog.get(this, null);
        cameraVodMode = 0;

        //the wifiContainer stays hidden until a wifi list is loaded
        findViewById(R.id.wifiContainer).setVisibility(View.GONE);
        // The VOD row is visible only when the camera supports it; the Wi-Fi container is instead
        // shown by the adapter once networks arrive.
        findViewById(R.id.vodContainer).setVisibility(vodPermissionAvailable ? View.VISIBLE : View.GONE);


        edgeMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isPressed is true only for a user tap, so the programmatic setChecked on the
                // other box does not bounce back into this listener.
                if (compoundButton.isPressed()) {
                    edgeMode2.setChecked(b);
                }
            }
        });
        edgeMode2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isPressed()) {
                    edgeMode.setChecked(b);

                }
            }
        });

        // Without a located device, no Wi-Fi list, zone or VOD mode is read, and the Wi-Fi and VOD
        // state stay at their initial values.
        if(mLocatedDevice != null){
            if(mLocatedDevice.hasWifi()){
                getWifiList();
            }
            int zoneNum = mLocatedDevice.getZoneNum();
            cameraZoneNum = zoneNum;
            // A zone number from discovery greater than 0 is shown directly; 0 or less triggers a
            // read of the zone from the camera.
            if (zoneNum > 0) {
                pir_zone_num_text_box.setText(String.valueOf(zoneNum));
            } else {
                updateZoneNumber();
            }
            getVodPermission();
        }

        // Spinner adapter over wifiNetworkListData. Both the closed spinner and the dropdown use
        // the same custom row showing name, lock and signal icon.
        wifiNetworkListAdapter = new ArrayAdapter<Network>(this, android.R.layout.simple_spinner_dropdown_item, wifiNetworkListData) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            public View getCustomView(int position, View convertView, ViewGroup parent) {
                View row = getLayoutInflater().inflate(R.layout.wifi_network_list_item, parent, false);
                Network item = wifiNetworkListData.get(position);

                ImageView icon = (ImageView) row.findViewById(R.id.icon);
                ImageView locked = (ImageView) row.findViewById(R.id.locked);

                ((TextView) row.findViewById(R.id.text)).setText(item.name);
                // The lock icon uses INVISIBLE rather than GONE, so rows keep the same width
                // whether or not the network is secured.
                locked.setVisibility(item.hasSecurity() ? View.VISIBLE : View.INVISIBLE);
                icon.setImageResource(item.getStrengthIcon(PirConfigurationActivity.this));

                return row;
            }
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                findViewById(R.id.wifiContainer).setVisibility(wifiNetworkListData.size() > 0 ? View.VISIBLE : View.GONE);
            }
        };
        mWifiSpinner.setAdapter(wifiNetworkListAdapter);
        mWifiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                final Network network = wifiNetworkListData.get(position);
                // Choosing a secured network the camera is not connected to asks for its password
                // right away.
                if (!network.connected && network.hasSecurity()) {
                    PasswordChangeDialog passwordChangeDialog = new PasswordChangeDialog(PirConfigurationActivity.this, UtilsKt.stringFormat(TranslationManager.getString(R.string.enter_password_for_network), network.name), new PasswordChangeDialog.OnFinishListener() {
                        @Override
                        public boolean onFinish(PasswordChangeDialog dialiog, CharSequence password) {
                            // The password is kept on the Network object itself; saveForm passes
                            // that object to CameraRequestSetWifi.
                            network.password = password.toString();
                            return true;
                        }
                    });
                    passwordChangeDialog.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        pir_camera_label_textbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Caps the length at the larger of the allowed maximum and the current length.
                // With a maximum of 20 and a 22-character label the cap is 22; deleting one
                // character lowers it to 21. Text can shrink but cannot grow past the maximum.
                int max = getResources().getInteger(R.integer.camera_label_max_length);
                int curMax = pir_camera_label_textbox.getText().toString().length();
                InputFilter[] filterArray = new InputFilter[1];

                filterArray[0] = new InputFilter.LengthFilter(Math.max(curMax, max));

                pir_camera_label_textbox.setFilters(filterArray);


            }
        });

        petImmunity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The pet-immunity dialog appears only for a user tap, not when setViews checks
                // the box from camera data.
                if(compoundButton.isPressed()) {
                    PetImmunityDialog petImmunityDialog = new PetImmunityDialog(PirConfigurationActivity.this);
                    petImmunityDialog.show(b);
                }

            }
        });

        ((TextView) findViewById(R.id.pir_camera_label_textbox_label)).setText(TranslationManager.getString(R.string.label));
        ((TextView) findViewById(R.id.access_text)).setText(TranslationManager.getString(R.string.access_permission));
        ((TextView) findViewById(R.id.access_block)).setText(TranslationManager.getString(R.string.access_block));
        ((TextView) findViewById(R.id.access_arm_only)).setText(TranslationManager.getString(R.string.access_arm_only));
        ((TextView) findViewById(R.id.access_always)).setText(TranslationManager.getString(R.string.access_always));
        ((TextView) findViewById(R.id.sensitivity_low_1)).setText(TranslationManager.getString(R.string.low_level));
        ((TextView) findViewById(R.id.sensitivity_high_1)).setText(TranslationManager.getString(R.string.high_level_upper));
        ((TextView) findViewById(R.id.sensitivity_text)).setText(TranslationManager.getString(R.string.sensitivity));
        ((TextView) findViewById(R.id.pulse_count_text)).setText(TranslationManager.getString(R.string.pulse_count));
        ((TextView) findViewById(R.id.count_low)).setText(TranslationManager.getString(R.string.low_level));
        ((TextView) findViewById(R.id.count_med)).setText(TranslationManager.getString(R.string.med_level));
        ((TextView) findViewById(R.id.count_high)).setText(TranslationManager.getString(R.string.high_level_upper));
        ((TextView) findViewById(R.id.textView3)).setText(TranslationManager.getString(R.string.pir_led_no_colon));
        ((TextView) findViewById(R.id.vod_off_tv)).setText(TranslationManager.getString(R.string.check_box_off));
        ((TextView) findViewById(R.id.vod_on_tv)).setText(TranslationManager.getString(R.string.check_box_on));
        ((TextView) findViewById(R.id.edgeLabel)).setText(TranslationManager.getString(R.string.edge));
        ((TextView) findViewById(R.id.edgeSingleLabel)).setText(TranslationManager.getString(R.string.single));
        ((TextView) findViewById(R.id.edgeDualLabel)).setText(TranslationManager.getString(R.string.dual));
        ((TextView) findViewById(R.id.peti_txt)).setText(TranslationManager.getString(R.string.pet_immunity));
        ((TextView) findViewById(R.id.edgeLabel2)).setText(TranslationManager.getString(R.string.edge));
        ((TextView) findViewById(R.id.edgeSingleLabel2)).setText(TranslationManager.getString(R.string.single));
        ((TextView) findViewById(R.id.edgeDualLabel2)).setText(TranslationManager.getString(R.string.dual));
        ((Button) findViewById(R.id.pir_CancelBtn)).setText(TranslationManager.getString(R.string.Cancel_upper));
        ((Button) findViewById(R.id.pir_SaveBtn)).setText(TranslationManager.getString(R.string.save_upper));
        ((Button) findViewById(R.id.reset_to_default_Btn)).setText(TranslationManager.getString(R.string.reset_upper));

    }
    /**
     * get the extras from the intent
     */
    protected void getExtras() {
        // Must run after generalInit, which finds the label box.
        cameraLabel = getCameraLabel();
        pir_camera_label_textbox.setText(cameraLabel);
        siteName = getIntent().getStringExtra("site");
        int max = getResources().getInteger(R.integer.camera_label_max_length);
        // An over-long label is shown cut to the maximum plus "..", with the cap raised by 2 so
        // that text fits. With a maximum of 20 and a 25-character label, the box holds 22
        // characters, so saveForm rejects it until the user shortens it.
        if (cameraLabel != null && cameraLabel.length() > max) {
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(max + 2);
            pir_camera_label_textbox.setFilters(fArray);

            pir_camera_label_textbox.setText(cameraLabel.substring(0, max) + "..");

            pir_camera_label_textbox.setSelection(pir_camera_label_textbox.getText().length());
        }

    }

    /**
     * get PIR Settings from the camera
     */
    void getPirSettings() {
        // Same address, port and session choice as resetToDefault. The response body goes to
        // setViews only on success; on failure the views keep their defaults.
        String ip = (TextUtils.isEmpty(mLocatedDevice.mWiredIpAddress))?mLocatedDevice.mWifiIpAddress:mLocatedDevice.mWiredIpAddress;
        String port = mLocatedDevice.mWiredIpPort>= 0 ? String.valueOf(mLocatedDevice.mWiredIpPort):String.valueOf(mLocatedDevice.mWifiIpPort);
        String sid = mLocatedDevice != null && !TextUtils.isEmpty(mLocatedDevice.sessionId) ?  mLocatedDevice.sessionId :sessionId;
        String sessionKey = mLocatedDevice != null && !TextUtils.isEmpty(mLocatedDevice.sessionKey) ? mLocatedDevice.sessionKey :this.sessionKey;

        loadingScreenDialog.show();
        new CameraRequestGetPirSettings(ip, port, sid, sessionKey, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                if (isFinishing())
                    return;
                loadingScreenDialog.dismiss();
                if (response.isSuccess()) {
                    setViews(response.data);
                }
            }
        }).execute(this);

    }

    /**
     * initialize the camera model
     */
    protected void initModel() {
        // Reads the connection and identity extras through overridable getters and builds the
        // camera model with them. The session values and list position are then copied onto the
        // model.
        cameraIP = getCameraIP();
        cameraPort = getCameraPort();
        mac = getModuleMac();
        serial = getCameraSerial();
        camera = getCameraModel();
        camera.setCameraVersion(getCameraVersion());
        sessionKey = getCameraSessionKey();
        sessionId = getCameraSessionId();
        cameraPosition = getCameraPosition();
        camera.setSessionID(sessionId);
        camera.setSessionKey(sessionKey);
        camera.setIndexInArray(cameraPosition);
        // The located device arrives as a JSON string extra. When the extra is absent,
        // mLocatedDevice stays null.
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_LOCATED_DEVICE)){
            mLocatedDevice = LocateControl.LocatedDevice.fromJSON(getIntent().getExtras().getString(EXTRA_LOCATED_DEVICE, ""), LocateControl.LocatedDevice.class);
        }
    }

    protected CameraFromSwanModel getCameraModel() {
        return CameraFromSwanModel.getNewCameraBySerial(cameraIP, cameraPort, "", mac, serial, connectionInterface );
    }

    protected String getCameraSessionKey() {
        return getIntent().getStringExtra("sessionKey");
    }

    protected String getCameraSessionId() {
        return getIntent().getStringExtra("sessionId");
    }

    protected int getCameraPosition() {
        // -1 when the extra is absent. The label update in saveForm's completion handler only
        // touches the site list when this position is within range.
        return getIntent().getIntExtra("cameraPosition", -1);
    }

    protected String getCameraSerial() {
        return getIntent().getStringExtra("serial");
    }

    protected String getCameraVersion() {
        return getIntent().getStringExtra("version");
    }


    protected String getModuleMac() {
        return getIntent().getStringExtra("mac");
    }

    protected String getCameraPort() {
        return getIntent().getStringExtra("cameraPort");
    }

    protected String getCameraIP() {
        return getIntent().getStringExtra("cameraIP");
    }

    protected int getZoneNumber() {
        return getIntent().getIntExtra("zoneNumber", -1);
    }

    protected String getCameraLabel() {
        return getIntent().getStringExtra("cameraLabel");
    }

    @Override
    public void onProgressChange(SensitivitySeekBarView bar, int progress) {
        if (bar.equals(sensitivity)) {
            Math.round((bar.getProgress() / 100f) * camera.getPirSettingsModel().getPossibleSensitivityLevelForUser());
            camera.getPirSettingsModel().getPossibleSensitivityLevelForUser();
        }
    }


    /**
     * Uses the level from the camera's settings model, or 0 when there is no model yet. Registers
     * this activity as the progress listener.
     */
    public void setSeekBar() {

        sensitivity = (SensitivitySeekBarView) findViewById(R.id.sensitivity_seekbar);
        sensitivity.setActualSensitivityLevel(camera.getPirSettingsModel() == null ? 0 : camera.getPirSettingsModel().getSensitivityLevel());

        sensitivity.setOnProgressChangeListener(this);
        sensitivity.setMax(3, 30);

    }

    /**
     * Checks the pulse-count box matching the camera's security level.
     */
    protected void setSecurityUI(PirSettingsModel pirSetting) {
        setPulseCount(pirSetting.getSecurityLevel());
    }

    protected void setSensitivityUI(PirSettingsModel pirSetting) {
        float sensitivityLevel = getSensitivityLevel(pirSetting);

    }
    /**
     * Maps the camera's level to a UI step: 4 gives 2, 3 and 2 give 1, 1 and 0 give 0. Any other
     * value is returned unchanged, so 5 stays 5.
     */
    protected float getSensitivityLevel(PirSettingsModel pirSetting) {
        int sensitivityLevel = pirSetting.getSensitivityLevel(); //get the actual level from the camera
        switch (sensitivityLevel) {
            case 4: //high
                sensitivityLevel = 2;
                break;
            case 3: //high
                sensitivityLevel = 1;
                break;
            case 2: //med
                sensitivityLevel = 1;
                break;
            case 1: //low
                sensitivityLevel = 0;
                break;
            case 0: { //user disabled
                sensitivityLevel = 0;
                break;
            }
        }
        return sensitivityLevel;
    }


    /**
     * Requests the networks the camera can see, using only the located device's wired address,
     * port and session.
     */
    void getWifiList() {
        loadingScreenDialog.setMessage(TranslationManager.getString(R.string.loading));
        loadingScreenDialog.show();


        new CameraRequestGetWifiList(mLocatedDevice.mWiredIpAddress, mLocatedDevice.mWiredIpPort, mLocatedDevice.sessionId, mLocatedDevice.sessionKey, camera.getType().toString(), mLocatedDevice.mCameraVersion, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {

                if (response.isSuccess()) {
                    String res = response.toString();
                    // A body containing "Tamper not opened" means the camera refused; the list is
                    // left untouched.
                    if(res.contains("Tamper not opened")) {
                        loadingScreenDialog.dismiss();
                        return;
                    }

                    // The body is a JSON object keyed by SSID. Gson needs the TypeToken to keep
                    // the generic HashMap type at runtime.
                    Type hashmapType = new TypeToken<HashMap<String, Network>>() {
                    }.getType();
                    HashMap<String, Network> wifiMap = null;
                    try {
                        wifiMap = new Gson().fromJson(res, hashmapType);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (wifiMap != null) {
                        wifiNetworkListData.clear();
                        // Each SSID key is copied into the entry's name, since the name exists
                        // only as the map key.
                        for (String ssid : wifiMap.keySet()) {
                            Network network = wifiMap.get(ssid);
                            network.name = ssid;
                            wifiNetworkListData.add(network);
                        }
                        // The list is sorted by name, so the order no longer follows the map's
                        // order.
                        Collections.sort(wifiNetworkListData, new Network.NetworkNameComparator());


                    }
                    // Runs even when parsing failed, so the container visibility still matches
                    // whatever the list holds.
                    wifiNetworkListAdapter.notifyDataSetChanged();
                    // Selection happens after the refresh, so the index refers to the sorted list.
                    mWifiSpinner.setSelection(getConnectedNetworkIdx(wifiNetworkListData));//when the adapter is ready select our network
                }
                loadingScreenDialog.dismiss();
            }

            // Counts the entries before the first connected one. For [A, B (connected), C] the
            // result is 1.
            private int getConnectedNetworkIdx(ArrayList<Network> wifiNetworkListData) {
                int retVal = 0;
                for (Network network : wifiNetworkListData) {
                    if (network.connected)
                        break;
                    retVal++;
                }
                return retVal;
            }
        }).execute(this);

    }

    /**
     * Reads the camera's VOD mode and checks the matching box. The box is checked even when the
     * request fails or the camera refuses, in which case the current cameraVodMode (0 at start) is
     * used.
     */
    public void getVodPermission() {
        new CameraRequestGetVODPermission(mLocatedDevice.mWiredIpAddress, mLocatedDevice.mWiredIpPort, mLocatedDevice.sessionId, mLocatedDevice.sessionKey, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                if(response.isSuccess() && (response.data != null && !response.data.contains("Tamper not opened"))){
                    try {
                        JSONObject js = new JSONObject(response.toString());
                        if (js.getJSONObject("VodPermission") != null) {
                            int value = js.getJSONObject("VodPermission").getInt("Mode");
                            // Values outside 0 to 2 are ignored, keeping the previous mode.
                            if (value >= 0 && value <= 2) {
                                cameraVodMode = value;
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Modes are 0-based and tags are 1-based: mode 2 selects the box tagged vod3. This
                // also sets vodModeNumber, so an unchanged mode is not sent again on save.
                onVodOptionSelected(findViewById(R.id.vodContainer).findViewWithTag("vod" + (cameraVodMode + 1)));
            }
        }).execute(this);
    }

    /**
     * Used when discovery gave no zone number greater than 0. The camera's answer also becomes the
     * baseline that saveForm compares against.
     */
    public void updateZoneNumber() {
        new CameraRequestGetZone(mLocatedDevice.mWiredIpAddress, mLocatedDevice.mWiredIpPort, mLocatedDevice.sessionId, mLocatedDevice.sessionKey, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                if (response.isSuccess()) {
                    try {
                        JSONObject js = new JSONObject(response.toString());
                        if (js.has("Zone")) {
                            cameraZoneNum = js.getJSONObject("Zone").getInt("Id");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Only a zone id above -1 is shown; otherwise the box keeps its text.
                    if (cameraZoneNum > -1) {
                        pir_zone_num_text_box.setText(String.valueOf(cameraZoneNum));
                    }
                }
            }
        }).execute(this);
    }


    /**
     * default falls through to case 0, so any level other than 1 or 2 selects the low box.
     */
    private void setPulseCount(int level) {
        switch (level) {
            default:
            case 0:
                onPulseCountOptionSelected(findViewById(R.id.count_low_cb));
                break;
            case 1:
                onPulseCountOptionSelected(findViewById(R.id.count_med_cb));
                break;
            case 2:
                onPulseCountOptionSelected(findViewById(R.id.count_hi_cb));
                break;
        }
    }
    /**
     * If more than one box is checked, high wins over medium, and medium wins over low.
     */
    private int getChosenPulseCount() {
        boolean hi = ((CheckBox) findViewById(R.id.count_hi_cb)).isChecked();
        if (hi)
            return 2;
        boolean mid = ((CheckBox) findViewById(R.id.count_med_cb)).isChecked();
        if (mid)
            return 1;

        return 0;
    }

    /**
     * Makes the three boxes tagged pulse1 to pulse3 act as one choice: every other tagged box is
     * unchecked and the given one is checked.
     */
    public void onPulseCountOptionSelected(View view) {
        LinearLayout container = (LinearLayout) findViewById(R.id.pulseCountContainer);
        for (int i = 1; i <= 3; i++) {
            CheckBox cb = (CheckBox) container.findViewWithTag("pulse" + i);
            if (cb != null && !cb.equals(view))
                cb.setChecked(false);
        }
        if (view instanceof CheckBox) {
            CheckBox selectedCb = (CheckBox) view;
            selectedCb.setChecked(true);
        }

    }

    /**
     * Same one-choice behavior for the boxes tagged vod1 to vod3. The loop also records the index
     * of the box equal to the view as vodModeNumber.
     */
    public void onVodOptionSelected(View view) {
        LinearLayout container = (LinearLayout) findViewById(R.id.vodContainer);
        for (int i = 1; i <= 3; i++) {
            CheckBox cb = (CheckBox) container.findViewWithTag("vod" + i);
            if (cb != null && !cb.equals(view)) {
                cb.setChecked(false);
            } else {
                vodModeNumber = i - 1;
            }
        }
        if (view instanceof CheckBox) {
            CheckBox selectedCb = (CheckBox) view;
            selectedCb.setChecked(true);
        }
    }

    // generate form and Send Requests
    void saveForm() {

        // Rejects a label longer than the allowed maximum before any request is built.
        int max = getResources().getInteger(R.integer.camera_label_max_length);
        if (pir_camera_label_textbox.getText().toString().length() > max) {

            showGenericDialog(this, TranslationManager.getString(R.string.camera_label_too_long), UtilsKt.stringFormat(TranslationManager.getString(R.string.maximum_allowed_length), max), null,"OK", null);
            return;

        }

        // May already be showing when saveForm is called again after the Wi-Fi password dialog.
        if (!loadingScreenDialog.isShowing())
            loadingScreenDialog.show();
        BasicRequestSet requestSet = new BasicRequestSet();


        // Same address, port and session rules as resetToDefault.
        String ip = (TextUtils.isEmpty(mLocatedDevice.mWiredIpAddress))?mLocatedDevice.mWifiIpAddress:mLocatedDevice.mWiredIpAddress;
        String port = mLocatedDevice.mWiredIpPort>= 0 ? String.valueOf(mLocatedDevice.mWiredIpPort):String.valueOf(mLocatedDevice.mWifiIpPort);
        String sid = mLocatedDevice != null && !TextUtils.isEmpty(mLocatedDevice.sessionId) ?  mLocatedDevice.sessionId :sessionId;
        String sessionKey = mLocatedDevice != null && !TextUtils.isEmpty(mLocatedDevice.sessionKey) ? mLocatedDevice.sessionKey :this.sessionKey;
        String type = camera.getType().getText();
        // Prefers the located device's firmware version for the Wi-Fi request, falling back to the
        // camera model's version.
        String version = mLocatedDevice != null ? mLocatedDevice.mCameraVersion: this.camera.getCameraVersion();

        // Copies the UI values into the shared model first, so the send JSON below reflects what
        // the user chose.
        final PirSettingsModel pirSetting = getPirSettingsModel();

        JsonParser parser = new JsonParser();


        // Both sides are parsed into Gson trees, so the comparison checks JSON structure and
        // values rather than string layout.
        JsonElement oldConfig = parser.parse((pirSetting.getCurrentConfig() != null ? pirSetting.getCurrentConfig().toString() : ""));
        JsonElement curConfig = parser.parse(pirSetting.getSendJson().toString());

        if (!oldConfig.equals(curConfig)) {
            // The anonymous subclass supplies the model's send JSON as the request body.
            CameraRequestSetPirSettings request = new CameraRequestSetPirSettings(ip, port, sid, sessionKey, null) {
                @Override
                public JSONObject getJSONBody() {
                    return pirSetting.getSendJson();
                }
            };
            // The tag is how the completion handler later tells which setting a response belongs
            // to.
            request.setTag(new Integer(FORM_STEP_GENERAL_DATA));
            requestSet.addRequest(request);
        }

        // The label is sent only when the box text differs from the label received in the intent.
        if (!pir_camera_label_textbox.getText().toString().equals(cameraLabel)) {
            CameraRequestSetModuleName request = new CameraRequestSetModuleName(ip, port, sid, sessionKey, pir_camera_label_textbox.getText().toString(), null);
            request.setTag(new Integer(FORM_STEP_CAMERA_LABEL));
            requestSet.addRequest(request);
        }

        // The zone is sent only when the box is non-empty and differs from the last known zone.
        // Text that does not parse is sent as 0.
        if (!pir_zone_num_text_box.getText().toString().equals(String.valueOf(cameraZoneNum)) && !pir_zone_num_text_box.getText().toString().equals("")) {

            CameraRequestSetZone request = new CameraRequestSetZone(ip, port, sid, sessionKey, UtilsKt.getInt(pir_zone_num_text_box.getText().toString(), 0), null);
            request.setTag(new Integer(FORM_STEP_LABEL_ZONE));
            requestSet.addRequest(request);
        }

        // The VOD mode is sent only when the camera supports it and the chosen mode differs from
        // the one read.
        if (vodPermissionAvailable && cameraVodMode != vodModeNumber) {
            CameraRequestSetVODPermission request = new CameraRequestSetVODPermission(ip, port, sid, sessionKey, vodModeNumber, null);
            request.setTag(new Integer(FORM_STEP_VOD));
            requestSet.addRequest(request);
        }

        // The Wi-Fi change needs a located device with Wi-Fi and a loaded list. Choosing the
        // network the camera is already on sends nothing.
        if (mLocatedDevice != null && mLocatedDevice.hasWifi() && wifiNetworkListData.size() > 0) {
            final Network network = wifiNetworkListData.get(mWifiSpinner.getSelectedItemPosition());
            if (!network.connected) {

                // A secured network with no password stops the save and opens a prompt. Once a
                // password is entered, saveForm runs again from the start and rebuilds every
                // request.
                if (network.hasSecurity() && TextUtils.isEmpty(network.password)) {
                    PasswordChangeDialog passwordChangeDialog = new PasswordChangeDialog(this, UtilsKt.stringFormat(TranslationManager.getString(R.string.enter_password_for_network), network.name), new PasswordChangeDialog.OnFinishListener() {
                        @Override
                        public boolean onFinish(PasswordChangeDialog dialiog, CharSequence password) {
                            network.password = password.toString();
                                            /*
                                                once Done, another try to save the form
                                             */
                            saveForm();
                            return true;
                        }
                    });
                    // The loading dialog is hidden so the password prompt can take input; the
                    // repeated saveForm shows it again.
                    loadingScreenDialog.dismiss();
                    passwordChangeDialog.show();
                    return;
                }

                CameraRequestSetWifi request = new CameraRequestSetWifi(ip, port, sid, sessionKey, type, version, network, null);
                request.setTag(new Integer(FORM_STEP_WIFI));
                requestSet.addRequest(request);

            }
        }

        // If nothing changed, the set is run with no requests.
        requestSet.run(this, new BasicRequestSet.OnCompletionListener() {

            @Override
            public void onRequestSetCompleted(BasicRequestSet set) {
                if (isFinishing())
                    return;
                boolean success = true;
                String message = "";
                // Responses are checked in key order, and the loop stops at the first failure, so
                // only that failure's message is shown.
                for (int i = 0, n = set.getResponseList().size(); i < n && success; i++) {
                    int key = set.getResponseList().keyAt(i);
                    BasicRequest req = set.getRequestList().get(key);
                    BasicRequest.Response res = set.getResponseList().get(key);
                    int formStep;
                    if (req.getTag() != null && req.getTag() instanceof Integer)
                        formStep = (Integer) req.getTag();
                    else
                        formStep = -1;
                    // A body mentioning "tamper not open" fails the save with a translated
                    // message. Any other non-zero Result-Code fails it with the camera's message,
                    // except for the label step.
                    int resultCode = UtilsKt.getInt(res.getHeader("Result-Code"), -1);
                    if (res.data != null && res.data.toLowerCase().contains("tamper not open")) {
                        success = false;
                        message = TranslationManager.getString(R.string.tamper_not_open);
                    }
                    else if (resultCode != 0 && formStep != FORM_STEP_CAMERA_LABEL) {
                        success = false;
                        message = res.getHeader("Result-Message");
                    } else {
                        // One accepted response is enough to report RESULT_OK to the caller, even
                        // if a later one fails.
                        setResult(RESULT_OK);

                        if (formStep == FORM_STEP_CAMERA_LABEL) {
                            /*
                            update in site camera list
                             */
                            if (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() != null && RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList() != null && RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().size() > cameraPosition && cameraPosition >= 0) {
                                CameraFromSwanModel camera = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().get(cameraPosition);
                                camera.setModuleName(pir_camera_label_textbox.getText().toString());
                            }
                        }

                    }
                }
                loadingScreenDialog.dismiss();
                if (success) {
                    onBackPressed();
                } else {
                    // If the failing response had no Result-Message, a generic connection-problem
                    // text is shown instead.
                    if (TextUtils.isEmpty(message)) {
                        message = TranslationManager.getString(R.string.settings_activity_connection_problem);
                    }
                    Toast.makeText(PirConfigurationActivity.this, message, Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onRequestCompleted(BasicRequestSet set, int key, BasicRequest.Response response) {

            }
        });


    }

    /**
     * Builds the installer-code dialog. A non-empty code is cached in installerUserCode and the
     * reset runs right away.
     */
    private void openInstallerLoginDialog() {
        loginDialog = new Dialog(this);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginDialog.setContentView(R.layout.dialog_login_installer);
        Button cancelBtn = (Button) loginDialog.findViewById(R.id.wifi_CancelBtn);
        Button saveBtn = (Button) loginDialog.findViewById(R.id.wifi_SaveBtn);

        final EditText loginDialogUserCode = (EditText) loginDialog.findViewById(R.id.user_code);

        back_dim = (RelativeLayout) loginDialog.findViewById(R.id.SSID_bac_dim_layout);
        pb = (GifTextView) loginDialog.findViewById(R.id.SSID_loading_pb);
        loginDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code is refused with a toast, and the dialog stays open.
                if (!loginDialogUserCode.getEditableText().toString().equals("")) {
                    installerUserCode = loginDialogUserCode.getEditableText().toString();
                    hideKeyboard();
                    loginDialog.dismiss();
                    resetToDefault(installerUserCode);
                } else {
                    Toast.makeText(PirConfigurationActivity.this, TranslationManager.getString(R.string.settings_activity_fill_all_the_filleds), Toast.LENGTH_LONG).show();
                }


            }
        });
        loginDialog.show();
    }

}
