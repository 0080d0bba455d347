/*
 * Shows the PIR settings of one camera and lets the user edit them. The camera is reached by the
 * IP address and port passed in the intent. onCreate asks PirSettingsService for the current
 * values and dims the screen until the "pirParamsChange" broadcast brings them back. setViews then
 * loads them into two seek bars and two check boxes. Save turns the controls back into JSON and
 * posts it, and a successful reply closes the screen. Reset to defaults needs an installer code,
 * which is asked for in a login dialog and then kept. Every reply arrives through the local
 * broadcast receivers, which are registered in onResume and removed in onPause.
 */
package com.renvotra.gold.Activities.ActivitiesForNewSite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotra.gold.Dialogs.LocateControl;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.PirSettingsService;
import com.renvotra.gold.Services.ResetToDefaultService;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

/**
 * Of the three listener interfaces, only onClick and onStopTrackingTouch have bodies;
 * onProgressChanged, onStartTrackingTouch and onCheckedChanged are empty.
 */
public class PirConfigurationActivity extends InsightBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    //=============================================
    //          Class members
    //=============================================

    android.app.Dialog loginDialog;
    String cameraIP, cameraPort;
    /**
     * "-1" means no installer code has been entered yet. The reset Yes handler checks for it, and
     * the login dialog's save button replaces it with the typed code.
     */
    String installerUserCode = "-1";
    SeekBar sensitivity, security;
    CheckBox pirLed, edgeMode;
    /**
     * Holds the last text delivered by updateTextReceiver. cameraLabelChange copies it into the
     * chosen text view on success, so the label shows whatever arrived last, or null if nothing
     * did.
     */
    String modifiedText;
    /**
     * back_dim and pb belong to the login dialog's layout and are set only in
     * openInstallerLoginDialog. enableDisableDim works on them, so it depends on that dialog
     * having been opened.
     */
    RelativeLayout back_dim;
    GifTextView pb;
    /**
     * Kept in a field so that a reset failing with Result-Code 17 can reopen the login dialog for
     * the same URL.
     */
    String resetUrl;
    TextView pir_camera_label_textbox, pir_zone_num_text_box;

    //=============================================
    //          Overrides
    //=============================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pir_configuration_layout);

        // generalInit wires the views first. The overlay then stays up until the pirParamsChange
        // reply, and geteExtras must fill cameraIP and cameraPort before the read request below
        // uses them.
        generalInit();
        enableDim(true);
        geteExtras();
        // The read runs asynchronously. Its result comes back as a "pirParamsChange" broadcast
        // with a "get" extra, caught by the receiver registered in onResume.
        PirSettingsService.startActionGetPirData(this, cameraIP, cameraPort);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The confirmation dialog's positive button is labelled No and only cancels; the negative
        // button is labelled Yes and performs the reset.
        if (id == R.id.reset_to_default_Btn) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // set title
            alertDialogBuilder.setTitle(getString(R.string.system_settings_activity_alert));
            // set dialog message
            alertDialogBuilder
                    .setMessage(R.string.are_you_sure_reset_default)
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // close the dialog
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Without a stored code, the login dialog asks for one and starts the
                            // reset itself. With a code, the reset service is started straight
                            // away.
                            if (installerUserCode.equals("-1")) {  // Installer code not entered yet
                                resetUrl = "http://" + cameraIP + ":" + cameraPort;
                                openInstallerLoginDialog(resetUrl);
                                dialog.cancel();
                            } else {
                                Intent resetToDefault = new Intent(PirConfigurationActivity.this, ResetToDefaultService.class);
                                resetUrl = "http://" + cameraIP + ":" + cameraPort;
                                resetToDefault.setAction("installer");
                                resetToDefault.putExtra("httpUrl", resetUrl);
                                resetToDefault.putExtra("installerCode", installerUserCode);
                                ResetToDefaultService.startActionResetToDefaultForInstaller(PirConfigurationActivity.this, resetToDefault);
                                dialog.cancel();
                            }

                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
            alertDialog.getWindow().getAttributes();
            // The dialog's buttons exist only after show(), so their text size is set afterwards.
            alertDialog.getButton(android.app.Dialog.BUTTON_NEGATIVE).setTextSize(18.0f);
            alertDialog.getButton(android.app.Dialog.BUTTON_POSITIVE).setTextSize(18.0f);
        } else if (id == R.id.pir_SaveBtn) {
            enableDim(true);
            JSONObject PirSettings = new JSONObject();
            JSONObject jsonParamsToPost = new JSONObject();

            try {
                // Sensitivity maps progress below 50 to 0, exactly 50 to 2 and above 50 to 4.
                // Example: a bar snapped to 5 sends 0, and one at 100 sends 4.
                int sensitivityToSend = 0;
                if (sensitivity.getProgress() < 50) {
                    sensitivityToSend = 0;
                } else if (sensitivity.getProgress() == 50) {
                    sensitivityToSend = 2;
                } else {
                    sensitivityToSend = 4;
                }
                PirSettings.put("SensitivityLevel", sensitivityToSend);

                // Security maps progress below 50 to 0, exactly 50 to 1 and above 50 to 2.
                int securityToSend = 0;
                if (security.getProgress() < 50) {
                    securityToSend = 0;
                } else if (security.getProgress() == 50) {
                    securityToSend = 1;
                } else {
                    securityToSend = 2;
                }

                PirSettings.put("LedIndication", pirLed.isChecked() ? 1 : 0);
                PirSettings.put("SecurityLevel", securityToSend);
                // Edge is inverted: a checked box sends 0 and an unchecked one sends 1, matching
                // how setViews reads it back.
                PirSettings.put("Edge", edgeMode.isChecked() ? 0 : 1);
                jsonParamsToPost.put("PirSettings", PirSettings);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The reply arrives on pirParamsChange without a "get" extra. Success hides the
            // overlay and leaves the screen; failure hides it and shows a toast.
            PirSettingsService.startActionSetPirDataSingleCamera(this, jsonParamsToPost.toString(), cameraIP, cameraPort);

        } else if (id == R.id.pir_CancelBtn) {
            onBackPressed();
        } else if (id == R.id.pir_camera_label) {
            LocateControl.LocatedDevice dev = new LocateControl.LocatedDevice();
            dev.mWiredIpAddress = cameraIP;
            // Integer.parseInt throws NumberFormatException if the port extra was missing or not
            // numeric.
            dev.mWiredIpPort = Integer.parseInt(cameraPort);

            // If the label still shows the tap-to-edit placeholder text, the edit dialog opens
            // empty instead of showing that placeholder.
            openModifyDialog(this,
                    getString(R.string.camera_label),
                    pir_camera_label_textbox.getText().toString().equals(getString(R.string.locate_control_tap_to_edit_label)) ? "" : pir_camera_label_textbox.getText().toString(),
                    R.id.pir_camera_label_textbox,
                    dev,
                    -5);

        } else if (id == R.id.pir_zone_num_text_box) {
            LocateControl.LocatedDevice dev = new LocateControl.LocatedDevice();
            dev.mWiredIpAddress = cameraIP;
            dev.mWiredIpPort = Integer.parseInt(cameraPort);

            // The zone number is edited through the same dialog, and its current text is passed
            // unchanged.
            openModifyDialog(this,
                    getString(R.string.zone_number),
                    pir_zone_num_text_box.getText().toString(),
                    R.id.pir_zone_num_text_box,
                    dev,
                    -5);
        }
    }

    //=============================================
    //          Class Methods
    //=============================================

    private void setViews(String pirValues) {
        try {
            // Expects {"PirSettings":{...}}. Without that key no control changes. A missing inner
            // key throws JSONException, which is caught, so the controls after it keep their old
            // state.
            JSONObject pirParams = new JSONObject(pirValues);
            if (pirParams.has("PirSettings")) {
                pirLed.setChecked(pirParams.getJSONObject("PirSettings").getInt("LedIndication") > 0 ? true : false);
                // The box is checked when Edge is 0 or below, the reverse of LedIndication.
                edgeMode.setChecked(pirParams.getJSONObject("PirSettings").getInt("Edge") > 0 ? false : true);
                // The device levels 0–4 collapse onto the three snap positions. A device value of
                // 1 shows at 50 and is saved back as 2, and 3 is saved back as 4. Level 0 uses 5,
                // the same low position that onStopTrackingTouch snaps to. Any other value leaves
                // the bar where it was.
                switch (pirParams.getJSONObject("PirSettings").getInt("SensitivityLevel")) {
                    case 0:
                        sensitivity.setProgress(5);
                        break;
                    case 1:
                    case 2:
                        sensitivity.setProgress(50);
                        break;
                    case 3:
                    case 4:
                        sensitivity.setProgress(100);
                        break;
                    default:
                        break;
                }

                switch (pirParams.getJSONObject("PirSettings").getInt("SecurityLevel")) {
                    case 0:
                        security.setProgress(5);
                        break;
                    case 1:
                        security.setProgress(50);
                        break;
                    case 2:
                        security.setProgress(100);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver resetToDefaultResponse = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies are handled only once loginDialog exists, that is, after the login dialog
            // has been opened at least once. A reset done with a stored code reuses the dialog and
            // its overlay views from that earlier opening.
            if (loginDialog != null) {
                enableDisableDim(false);
                loginDialog.dismiss();
                if (intent.getBooleanExtra("success", false)) { //The request was done with success
                    try {
                        // On success the param is parsed as JSON and its "Result-Message" is
                        // shown. If parsing fails or the key is absent, the raw param text is
                        // shown instead.
                        JSONObject result = new JSONObject(intent.getStringExtra("param"));
                        Toast.makeText(PirConfigurationActivity.this, result.getString("Result-Message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(PirConfigurationActivity.this, intent.getStringExtra("param"), Toast.LENGTH_LONG).show();
                    }
                } else { //The request failed
                    try {
                        JSONObject errorMsg = new JSONObject(intent.getStringExtra("param"));
                        // Result-Code 17 reopens the login dialog so a code can be entered again.
                        // installerUserCode keeps its old value until the next save. A failure
                        // whose param is not JSON is shown as plain text.
                        if (errorMsg.has("Result-Code") && errorMsg.getInt("Result-Code") == 17) {
                            openInstallerLoginDialog(resetUrl);
                        } else {
                            Toast.makeText(PirConfigurationActivity.this, intent.getStringExtra("param"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PirConfigurationActivity.this, intent.getStringExtra("param"), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * Each call builds a new dialog and replaces loginDialog, back_dim and pb with that dialog's
     * views. The reset URL is passed in rather than read from resetUrl.
     */
    private void openInstallerLoginDialog(final String url) {
        loginDialog = new android.app.Dialog(this);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginDialog.setContentView(R.layout.dialog_login_installer);
        final Button loginDialogCancelBtn = (Button) loginDialog.findViewById(R.id.wifi_CancelBtn);
        Button loginDialogSaveBtn = (Button) loginDialog.findViewById(R.id.wifi_SaveBtn);
        final EditText loginDialogUserCode = (EditText) loginDialog.findViewById(R.id.user_code);
        back_dim = (RelativeLayout) loginDialog.findViewById(R.id.SSID_bac_dim_layout);
        pb = (GifTextView) loginDialog.findViewById(R.id.SSID_loading_pb);
        loginDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        loginDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });

        loginDialogSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code gets a toast and starts nothing. A non-empty code is stored first,
                // so later resets skip this dialog, and the dialog's overlay stays up until
                // ResetToDefaultService broadcasts its reply.
                if (!loginDialogUserCode.getEditableText().toString().equals("")) {
                    installerUserCode = loginDialogUserCode.getEditableText().toString();
                    Intent resetToDefault = new Intent(PirConfigurationActivity.this, ResetToDefaultService.class);
                    resetToDefault.putExtra("httpUrl", url);
                    resetToDefault.putExtra("installerCode", installerUserCode);
                    ResetToDefaultService.startActionResetToDefaultForInstaller(PirConfigurationActivity.this, resetToDefault);
                    loginDialogCancelBtn.setEnabled(true);
                    enableDisableDim(true);
                } else {
                    Toast.makeText(PirConfigurationActivity.this, PirConfigurationActivity.this.getString(R.string.settings_activity_fill_all_the_filleds), Toast.LENGTH_LONG).show();
                }
            }
        });

        loginDialog.show();
    }

    BroadcastReceiver cameraLabelChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("success", false)) {
                // "textById" names the text view to update. The default of -1 matches neither id,
                // so the broadcast is then ignored.
                int i = intent.getIntExtra("textById", -1);

                if (i == R.id.pir_camera_label_textbox) {
                    pir_camera_label_textbox.setText(modifiedText);
                } else if (i == R.id.pir_zone_num_text_box) {
                    pir_zone_num_text_box.setText(modifiedText);
                }
            } else if (!intent.getBooleanExtra("success", false) && intent.hasExtra("param")) {
                Toast.makeText(PirConfigurationActivity.this, intent.getStringExtra("param"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(PirConfigurationActivity.this, getString(R.string.settings_activity_connection_problem), Toast.LENGTH_LONG).show();
            }
        }
    };

    BroadcastReceiver pirParamsChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "get" extra marks the reply to the initial read. Without it the broadcast is the
            // save reply, and its "success" flag decides between closing and showing an error.
            if (intent.hasExtra("get")) {
                setViews(intent.getStringExtra("get"));
                enableDim(false);
            } else if (intent.getBooleanExtra("success", false)) {
                enableDim(false);
                onBackPressed();
            } else {
                // On a failed read or save, the overlay is hidden and a toast is shown.
                enableDim(false);
                Toast.makeText(PirConfigurationActivity.this, getString(R.string.settings_activity_connection_problem), Toast.LENGTH_LONG).show();
            }
        }
    };

    BroadcastReceiver updateTextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("updateTextString")) {
                // Only stores the text. It appears on screen when the cameraLabelChange broadcast
                // confirms the change.
                modifiedText = intent.getStringExtra("updateTextString");
            }

        }
    };

    /**
     * The four receivers are registered on resume and removed on pause, so broadcasts sent while
     * the activity is paused do not reach it.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(updateTextReceiver,
                new IntentFilter("updateTextLabel"));

        LocalBroadcastManager.getInstance(this).registerReceiver(cameraLabelChange,
                new IntentFilter("cameraLabelChange"));

        LocalBroadcastManager.getInstance(this).registerReceiver(resetToDefaultResponse,
                new IntentFilter("ResetToDefaultService"));

        LocalBroadcastManager.getInstance(this).registerReceiver(pirParamsChange,
                new IntentFilter("pirParamsChange"));

    }

    private void generalInit() {
        findViewById(R.id.reset_to_default_Btn).setOnClickListener(this);
        findViewById(R.id.pir_CancelBtn).setOnClickListener(this);
        findViewById(R.id.pir_SaveBtn).setOnClickListener(this);
        findViewById(R.id.pir_camera_label).setOnClickListener(this);
        findViewById(R.id.pir_zone_num_text_box).setOnClickListener(this);
        ((TextView) findViewById(R.id.zone_text)).setText(getString(R.string.locate_control_zone) + " " + getString(R.string.hash_tag_sign));
        sensitivity = (SeekBar) findViewById(R.id.sensitivity_seekbar);
        sensitivity.setOnSeekBarChangeListener(this);
        security = (SeekBar) findViewById(R.id.security_seekbar);
        security.setOnSeekBarChangeListener(this);
        pirLed = (CheckBox) findViewById(R.id.settings_pir_led_cb);
        edgeMode = (CheckBox) findViewById(R.id.settings_edge_cb);
    }

    /**
     * The label extra is shown as given. The zone number is written only when the "zoneNumber"
     * extra is present and not -1; otherwise the view keeps its layout text.
     */
    private void geteExtras() {
        pir_camera_label_textbox = (TextView) findViewById(R.id.pir_camera_label_textbox);
        pir_camera_label_textbox.setText(getIntent().getStringExtra("cameraLabel"));

        pir_zone_num_text_box = (TextView) findViewById(R.id.pir_zone_num_text_box);
        if (getIntent().getIntExtra("zoneNumber", -1) != -1) {
            pir_zone_num_text_box.setText("" + getIntent().getIntExtra("zoneNumber", -1));
        }

        cameraIP = getIntent().getStringExtra("cameraIP");
        cameraPort = getIntent().getStringExtra("cameraPort");
    }

    /**
     * Toggles the overlay inside the most recently opened login dialog, not the activity's own
     * overlay.
     */
    private void enableDisableDim(boolean isEnable) {
        if (isEnable) {
            back_dim.setVisibility(View.VISIBLE);
            pb.setVisibility(View.VISIBLE);
        } else {
            back_dim.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
        }
    }

    //=============================================
    //         Life cycle overrides
    //=============================================

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens here rather than in onCreate, so receivers are active again after
        // every resume.
        registerReceivers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each receiver registered in registerReceivers is removed here, which keeps the
        // registrations balanced across pause and resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateTextReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cameraLabelChange);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resetToDefaultResponse);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pirParamsChange);
    }

    //=============================================
    //          Seekbar Overrides
    //=============================================

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps the bar to one of three positions: below 33 goes to 5, 34–65 to 50, above 66 to
        // 100. Example: releasing at 40 gives 50, which Save sends as the middle level. A release
        // at exactly 33 or 66 is left unchanged, and Save then reads 33 as low and 66 as high.
        int progress = seekBar.getProgress();
        if (progress < 33) {
            seekBar.setProgress(5);
        } else if (progress > 33 && progress < 66) {
            seekBar.setProgress(50);
        } else if (progress > 66) {
            seekBar.setProgress(100);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Toggles the activity's own overlay. It is shown during the initial read and during a save,
     * and hidden by each pirParamsChange reply.
     */
    private void enableDim(boolean needToEnableDim) {
        if (needToEnableDim) {
            View bac_dim_layout = findViewById(R.id.PIR_bac_dim_layout);
            View loading_pb = findViewById(R.id.PIR_loading_pb);

            bac_dim_layout.setVisibility(View.VISIBLE);
            loading_pb.setVisibility(View.VISIBLE);
        } else {
            View bac_dim_layout = findViewById(R.id.PIR_bac_dim_layout);
            View loading_pb = findViewById(R.id.PIR_loading_pb);

            bac_dim_layout.setVisibility(View.GONE);
            loading_pb.setVisibility(View.GONE);
        }
    }

}
