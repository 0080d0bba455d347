/*
 * Edits the video notification settings of one camera, picked by the "cameraNumber" extra from the
 * site camera list in RuntimeStatusManager, and sends them to the server. onCreate has to run its
 * steps in this order: getExtras reads the master switch that findViews binds, and initViews and
 * initQualitySpinner both read the chosenCamera that getExtras sets. The master switch sets the
 * disarm and smart push boxes through onCheckedChanged. Toggling smart push rebuilds the timer
 * spinner. Save packs the chosen values into a SingleCamera, writes the ROM flag onto chosenCamera
 * and sends a CameraRequestSetConfig. A Result-Code of 0 closes the screen with RESULT_OK.
 */
package com.renvotra.gold.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvotra.gold.CustomViews.LoadingScreenDialog;
import com.renvotra.gold.CustomViews.OnOffSwitch;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.SingleCamera;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.CameraRequestSetConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartPushConfiguration extends InsightBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private OnOffSwitch smart_push_configuration_cb;
    private CheckBox disarm_enable_cb, smart_push_cb;
    private Spinner time_spinner;
    private Button smart_push_save_btn, smart_push_cancel_btn;
    List<String> listOfTimers;
    /**
     * Whether the ROM (disarm) setting is sent. It is recomputed from the master switch and disarm
     * box in saveNewSettings before it is used.
     */
    private boolean needToSendRom;
    private CameraFromSwanModel chosenCamera;
    int cameraPosition;
    LoadingScreenDialog loadingScreenDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getSupportActionBar().hide();
        } catch (NullPointerException e) {
        }
        setContentView(R.layout.smart_push_configuration);

        findViews();
        getExtras();
        initListeners();
        initViews();
        initQualitySpinner();
    }

    /**
     * Every later step of onCreate dereferences chosenCamera, so the position read here must be a
     * valid index into the site camera list.
     */
    private void getExtras() {
        if (getIntent().hasExtra("cameraNumber")) {
            cameraPosition = getIntent().getIntExtra("cameraNumber", 0);
            chosenCamera = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().get(cameraPosition);
            // initViews has not yet set the master switch from the camera, so this reads the
            // switch's state as it comes from the layout.
            needToSendRom = chosenCamera.isRomEnabled() && smart_push_configuration_cb.isChecked();
        }
    }

    private void initViews() {
        smart_push_configuration_cb.setChecked(chosenCamera.isVideoNotificationEnabled());
        disarm_enable_cb.setChecked(checkIfDisarmEnabled());
        // Listeners are already attached, so a change here can run onCheckedChanged and rebuild
        // the spinner before initQualitySpinner runs again at the end of onCreate.
        smart_push_cb.setChecked(chosenCamera.isSmartPushEnabled() && (smart_push_configuration_cb.isChecked()));
        smart_push_cb.setEnabled(smart_push_configuration_cb.isChecked());
        ((TextView) findViewById(R.id.smart_push_camera_title)).setText(chosenCamera.getModuleName() != null ? chosenCamera.getModuleName() : chosenCamera.getZoneName());
        // Kept in a field so saveNewSettings can show it and onStop can dismiss it. A dialog that
        // is already showing is closed here.
        loadingScreenDialog = LoadingScreenDialog.get(this, null);
        if (loadingScreenDialog.isShowing()) {
            loadingScreenDialog.dismiss();
        }

        ((TextView) findViewById(R.id.smart_push_title)).setText(TranslationManager.getString(R.string.video_notification));
        ((TextView) findViewById(R.id.push_cb_text)).setText(TranslationManager.getString(R.string.video_notification));
        ((TextView) findViewById(R.id.arm_label)).setText(TranslationManager.getString(R.string.Arm));
        ((TextView) findViewById(R.id.disarm_label)).setText(TranslationManager.getString(R.string.Disarm));
        ((TextView) findViewById(R.id.smart_push_label)).setText(TranslationManager.getString(R.string.smart_push));
        ((TextView) findViewById(R.id.smart_push_first_label)).setText(TranslationManager.getString(R.string.first_push_max_2_5min));
        ((TextView) findViewById(R.id.resend_push_label)).setText(TranslationManager.getString(R.string.resend_push_after_of_no_movement));

        ((Button) findViewById(R.id.smart_push_cancel_btn)).setText(TranslationManager.getString(R.string.Cancel_upper));
        ((Button) findViewById(R.id.smart_push_save_btn)).setText(TranslationManager.getString(R.string.save_upper));
    }


    private void findViews() {
        smart_push_configuration_cb = findViewById(R.id.smart_push_configuration_cb);
        // Starts with only labelOff visible. onCheckedChanged swaps the two labels whenever the
        // switch changes.
        smart_push_configuration_cb.labelOn.setVisibility(View.INVISIBLE);
        disarm_enable_cb = findViewById(R.id.disarm_enable_cb);
        smart_push_cb = findViewById(R.id.smart_push_cb);
        time_spinner = findViewById(R.id.time_spinner);
        smart_push_save_btn = findViewById(R.id.smart_push_save_btn);
        smart_push_cancel_btn = findViewById(R.id.smart_push_cancel_btn);
    }

    private void initListeners() {
        smart_push_configuration_cb.setOnCheckChangeListener(this);
        disarm_enable_cb.setOnCheckedChangeListener(this);
        smart_push_cb.setOnCheckedChangeListener(this);
        smart_push_save_btn.setOnClickListener(this);
        smart_push_cancel_btn.setOnClickListener(this);

        // Both handlers are empty because the selected position is read only at save time, through
        // getSelectedItemPosition.
        time_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * With smart push on, the list has five entries whose order must match the SmartPushTimer
     * ordinals, because save maps the position back through getValueByOrdinal. With smart push
     * off, the list has one blank entry and the spinner is disabled. Example: a stored time of 60
     * gives ordinal 2. With smart push off there is only one item, so 2 is not below the count of
     * 1 and the selection falls back to 0. An unknown time such as 45 selects position 0.
     */
    private void initQualitySpinner() {
        listOfTimers = new ArrayList<>();
        if (smart_push_cb.isChecked()) {
            listOfTimers.add("15 Min.");
            listOfTimers.add("30 Min.");
            listOfTimers.add("60 Min.");
            listOfTimers.add("90 Min.");
            listOfTimers.add("120 Min.");
            time_spinner.setEnabled(true);
        } else {
            listOfTimers.add("");
            time_spinner.setEnabled(false);
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_smart_push_timer, listOfTimers);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_smart_push_timer);
        time_spinner.setBottom(0);
        time_spinner.setAdapter(spinnerArrayAdapter);

        int itemPos = SmartPushTimer.getOrdinal(chosenCamera.getSmartPushTime());
        itemPos = itemPos < spinnerArrayAdapter.getCount() ? itemPos : 0;
        time_spinner.setSelection(itemPos);
    }


    @Override
    protected void onStop() {
        // The null check covers a stop before initViews has created the dialog.
        if (loadingScreenDialog != null && loadingScreenDialog.isShowing()) {
            loadingScreenDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Turning the master switch on or off forces the disarm and smart push boxes to the same
        // state. Because smart_push_cb is a CheckBox, a real change to it reenters this method
        // through the branch below and rebuilds the spinner.
        if (smart_push_configuration_cb.checkbox.getId() == compoundButton.getId()) {
            if (b) {
                smart_push_configuration_cb.labelOff.setVisibility(View.INVISIBLE);
                smart_push_configuration_cb.labelOn.setVisibility(View.VISIBLE);
            } else {
                smart_push_configuration_cb.labelOff.setVisibility(View.VISIBLE);
                smart_push_configuration_cb.labelOn.setVisibility(View.INVISIBLE);
            }
            needToSendRom = b && chosenCamera.isRomEnabled();
            disarm_enable_cb.setChecked(b);
            smart_push_cb.setEnabled(b);
            smart_push_cb.setChecked(b);
        } else if (compoundButton.getId() == R.id.smart_push_cb) {
            if (!smart_push_configuration_cb.isChecked()) {
                smart_push_cb.setEnabled(false);
                smart_push_cb.setChecked(false);
            }
            initQualitySpinner();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive after finish() has begun are ignored, so a save cannot start on a
        // closing screen.
        if (!isFinishing()) {
            switch (view.getId()) {
                case R.id.smart_push_save_btn:
                    saveNewSettings();
                    break;
                case R.id.smart_push_cancel_btn:
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    }

    private void saveNewSettings() {

        SingleCamera singleCamera = new SingleCamera();
        // Save takes the ROM flag from the two boxes and not from the camera, and stores it on
        // chosenCamera before the request is built.
        needToSendRom = smart_push_configuration_cb.isChecked() && disarm_enable_cb.isChecked();
        chosenCamera.setRomEnabled(needToSendRom);
        // The timer comes from the spinner position. Position 2 sends 60. With smart push off,
        // only the blank entry at position 0 exists, so 15 is sent.
        singleCamera.setSmartPushSettings(smart_push_configuration_cb.isChecked(),
                needToSendRom,
                smart_push_cb.isChecked(),
                SmartPushTimer.getValueByOrdinal(time_spinner.getSelectedItemPosition()),
                chosenCamera.getModuleName() != null ? chosenCamera.getModuleName() : chosenCamera.getZoneName());

        singleCamera.updateCameraFromPMHModel(chosenCamera);
        // The dialog stays up until the response arrives, or until onStop closes it.
        loadingScreenDialog.show();
        new CameraRequestSetConfig(chosenCamera, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                // A response that arrives after the activity has started finishing is dropped,
                // along with its dialog and result handling.
                if (!SmartPushConfiguration.this.isFinishing()) {
                    SmartPushConfiguration.this.loadingScreenDialog.dismiss();
                    // Only a Result-Code of 0 counts as success. Any other value, including the -1
                    // passed as the fallback, shows a connection problem toast and keeps the
                    // screen open for another try.
                    if (UtilsKt.getInt(response.getHeader("Result-Code"), -1) == 0) {
                        SmartPushConfiguration.this.setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        SmartPushConfiguration.this.setInsiteToastMessage(R.string.settings_activity_connection_problem);
                    }
                }
            }
        }).requestSetRot(singleCamera, SingleCamera.rotZonesToSend(cameraPosition))
                .execute(this);
    }

    /**
     * Returns true at once if the camera's ROM flag is set. Otherwise it parses the stored rot
     * settings and returns true if any entry in params.Rot.Zones has Disarm.Enabled set to true. A
     * JSONException, for example a zone without a "Disarm" object, is printed and the result is
     * false. A missing camera or missing settings also give false.
     */
    private boolean checkIfDisarmEnabled() {
        try {
            if (chosenCamera != null && chosenCamera.getRotSettingsJsonObject() != null) {
                JSONObject rotJsonObject = new JSONObject(chosenCamera.getRotSettingsJsonObject());

                if (chosenCamera.isRomEnabled()) {
                    return true;
                } else if (rotJsonObject.has("params") && rotJsonObject.getJSONObject("params").has("Rot") &&
                        rotJsonObject.getJSONObject("params").getJSONObject("Rot").has("Zones")) {
                    // Takes a separate copy of the Rot object by re-parsing its text before
                    // reading the Zones array from it.
                    JSONObject rotParamsObject = new JSONObject(rotJsonObject.getJSONObject("params").getJSONObject("Rot").toString());
                    JSONArray zonesArray = rotParamsObject.getJSONArray("Zones");
                    for (int i = 0; i < zonesArray.length(); i++) {
                        if (zonesArray.getJSONObject(i).getJSONObject("Disarm").getBoolean("Enabled")) {
                            return true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Five timer lengths in minutes. The ordinals 0 to 4 line up with the five spinner entries
     * built in initQualitySpinner.
     */
    private enum SmartPushTimer {
        MIN15(15), MIN30(30), MIN60(60), MIN90(90), MIN120(120);
        private final int value;

        SmartPushTimer(int value) {
            this.value = value;
        }

        /**
         * Maps a minute value to a spinner position, for example 90 to 3. Any value not in the
         * list maps to 0.
         */
        public static int getOrdinal(int value) {
            switch (value) {
                case 15:
                    return MIN15.ordinal();
                case 30:
                    return MIN30.ordinal();
                case 60:
                    return MIN60.ordinal();
                case 90:
                    return MIN90.ordinal();
                case 120:
                    return MIN120.ordinal();
                default:
                    return 0;
            }
        }

        /**
         * The reverse of getOrdinal, for example position 4 gives 120. A position outside 0 to 4
         * gives 0.
         */
        public static int getValueByOrdinal(int value) {
            switch (value) {
                case 0:
                    return MIN15.value;
                case 1:
                    return MIN30.value;
                case 2:
                    return MIN60.value;
                case 3:
                    return MIN90.value;
                case 4:
                    return MIN120.value;
                default:
                    return 0;
            }
        }
    }
}
