/*
 * Collects what is needed to register a new site and hands it to the next screen, in one of two
 * layouts chosen by the "newInstallationFlow" intent extra. In the new-installation flow, a
 * scanned or typed panel serial starts a module-list request that repeats every ten seconds and
 * fills PendingDevicesFragment, until the panel is reported as already in a site. The site email
 * is checked with the server and its token is cached in the inherited tokenForSwanByEmail map, and
 * the installer email is checked separately. Visibility and drawable level of the check icons act
 * as the shared validation state that isNextEnabled reads. When Next is accepted, site ID and
 * label are checked against the local database, then the site and its modules go to
 * TokenActivationActivity or PaymentRenewalActivity.
 */
package com.renvotra.gold.Activities.ActivitiesForNewInstallation;

import com.renvotra.gold.utils.extensions.ExtensionsKtKt;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.android.volley.Request;
import com.renvotra.gold.Activities.PaymentRenewalActivity;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Activities.TokenActivationActivity;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Dialogs.LocateControl;
import com.renvotra.gold.Dialogs.PendingDevicesFragment;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.IPModuleModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.contracts.ScanCodeContract;
import com.renvotra.gold.volley.BasicIterativeRequestSet;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.SwanV1User;
import com.renvotra.gold.volley.SwanV5Module;
import com.renvotra.gold.volley.SwanVerifyInstallerEmail;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class NeedToCreateNewSiteActivity extends InsightBaseActivity {
    /**
     * These values serve both as switch keys in toggleCheckIcon and as drawable image levels.
     * HIDDEN is never passed to setImageLevel; hiding resets the level to POSITIVE, so a hidden
     * icon reads back as level 0.
     */
    public static final int INDICATOR_LEVEL_HIDDEN = -1;
    public static final int INDICATOR_LEVEL_POSITIVE = 0;
    public static final int INDICATOR_LEVEL_NEGATIVE = 1;

    /**
     * Bound in generalInit. Which fields are non-null depends on the flow:
     * new_site_name_place_holder is set only outside the new flow, and panel_serial_place_holder
     * and confirm_email_place_holder only inside it.
     */
    private EditText new_site_id_place_holder,
            email_place_holder,
            confirm_email_place_holder,
            new_site_name_place_holder,
            panel_serial_place_holder;

    private EditText installer_email_place_holder;
    private Button add_wifi_camera_Btn;
    private TextView pmh_next_Btn,
            email_doesnt_exit_info;
    /**
     * Visibility and image level of these icons are the validation state that isNextEnabled,
     * configurationAllowed and validateEmail read back, so changing how an icon is toggled changes
     * when Next is enabled.
     */
    private ImageView success_fail_icon,
            success_fail_icon_confirm,
            installerEmailCheckIcon,
            panel_sn_success_icon;
    /**
     * Shown when Next is accepted; checkIfSiteExistInDB hides it again when the site ID is empty
     * or already used.
     */
    private View loadingDim;
    private boolean newInstallationFlow;
    /**
     * A panel serial is matched against this set using its first two characters lowercased, so the
     * "2a" entry also accepts serials starting with "2A".
     */
    private static final Set<String> validPanelPrefices = new HashSet<>();

    static {
        validPanelPrefices.add("03");
        validPanelPrefices.add("04");
        validPanelPrefices.add("05");
        validPanelPrefices.add("07");
        validPanelPrefices.add("31");
        validPanelPrefices.add("20");
        validPanelPrefices.add("21");
        validPanelPrefices.add("28");
        validPanelPrefices.add("29");
        validPanelPrefices.add("45");
        validPanelPrefices.add("2a");
        validPanelPrefices.add("06");
    }

    /**
     * Receives the scanner result in either flow, but only the new flow binds
     * panel_serial_place_holder, so elsewhere the scan is ignored. Setting the field text fires
     * its watcher, which starts the module polling.
     */
    ActivityResultLauncher<Unit> mScanPanelSerialLauncher = registerForActivityResult(new ScanCodeContract(), new ActivityResultCallback<String>() {
        @Override
        public void onActivityResult(String result) {
            if (!isFinishing() && !TextUtils.isEmpty(result) && panel_serial_place_holder != null) {
                // The serial is the last eight characters of the scanned text. For example,
                // "QR:0412ABCD" yields "0412ABCD", which passes if UtilsKt.isHex accepts it and
                // "04" is a listed prefix. The length check guards substring against texts shorter
                // than eight characters.
                if (result.length() > 7 && isValidPanelSN(result.substring(result.length() - 8))) {
                    String panel_serial_qr_code = result.substring(result.length() - 8);//[-8:]
                    panel_serial_place_holder.setText(panel_serial_qr_code);
                } else {
                    Toast.makeText(NeedToCreateNewSiteActivity.this, TranslationManager.getString(R.string.error_parsing_panel_sn), Toast.LENGTH_LONG).show();
                }
            }
            // Runs even when the scan was cancelled or rejected, so the user can type the serial
            // straight away with the keyboard shown.
            if (panel_serial_place_holder != null) {
                panel_serial_place_holder.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(panel_serial_place_holder, InputMethodManager.SHOW_FORCED);
            }
        }
    });

    /**
     * In the new flow this is recomputed from the fragment's device count on every
     * checkModulesCountForNewReg call. It is a double only so the other flow can hold 0.5.
     */
    private double connectedModulesCount = 0.0;
    /**
     * Bound only in the new flow; code that reaches it checks for null.
     */
    PendingDevicesFragment pendingDevicesFragment;
    /**
     * True while an installer-email request is in flight; keystrokes made meanwhile are not sent,
     * and the response handler rechecks the latest text instead.
     */
    boolean isCheckingInstallerEmail = false;

    /**
     * Called with true when the panel serial is invalid and with false when a module-list response
     * arrives. In the new flow the site ID and email rows are hidden through hideOrDisplayFields
     * as GONE containers, while the remaining views here use INVISIBLE and keep their space.
     */
    protected void showOrHideEntireScreen(boolean shouldHide) {
        hideOrDisplayFields(findViewById(R.id.site_ID_text), new_site_id_place_holder, shouldHide);
        hideOrDisplayFields(findViewById(R.id.site_pmh_email_text), email_place_holder, shouldHide);
        getFragmentManager().findFragmentById(R.id.pending_devices_fragment).getView().setVisibility(shouldHide ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.swan_icon_site_id).setVisibility(shouldHide ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.swan_icon_email).setVisibility(shouldHide ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.refresh_module_list).setVisibility(shouldHide ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.buttons_layout).setVisibility(!shouldHide ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Builds the registration data from the fragment's located devices. Cameras become
     * CameraFromSwanModel entries stored as one list; every other device becomes an IPModuleModel
     * stored as the temporary PCS or IP150 module. getModulesToRegister reads all of these back
     * from RuntimeStatusManager, so this must run before it.
     */
    private void addModulesForRegistration() {
        if (checkModulesCountForNewReg() > 0) {
            ArrayList<CameraFromSwanModel> cameraFromSwanModelArrayList = new ArrayList<>();
            for (LocateControl.LocatedDevice device : pendingDevicesFragment.devices) {
                CameraFromSwanModel camForSwan;
                if (device != null && LocateControl.isCamera(device)) {
                    camForSwan = CameraFromSwanModel.getNewCameraBySerial(device.mWiredIpAddress, Integer.toString(device.mWiredIpPort), "", device.mWiredMacAddress, device.mSerialNumber, device.mConnectionInterface);
                    camForSwan.setWifiMacAddress(device.mWifiMacAddress != null ? device.mWifiMacAddress : "");
                    camForSwan.setWifiIpAddress(device.mWifiIpAddress);
                    camForSwan.setWifiHttpPort(Integer.toString(device.mWifiIpPort));
                    camForSwan.setCameraVersion(device.mCameraVersion);
                    camForSwan.setSerialCameraNumber(device.mSerialNumber);

                    cameraFromSwanModelArrayList.add(camForSwan);
                } else if (device != null) {
                    // Non-camera devices are also marked selected on the fragment's own device
                    // object, not on a copy.
                    device.setSelected(true);
                    IPModuleModel ipModuleModel = new IPModuleModel("", device.mWiredIpAddress, Integer.toString(device.mWiredIpPort), Integer.toString(device.getSoftwarePort()), device.mWiredMacAddress, device.mDeviceType);
                    ipModuleModel.setSerial(device.mSerialNumber);

                    // The literal text "null" is treated the same as a missing xoraddr. setPcs is
                    // only called inside this block, so a device without an xoraddr keeps whatever
                    // PCS flag the constructor gave and is filed accordingly below.
                    if (device.getXoraddr() != null && !device.getXoraddr().equals("null")) {
                        ipModuleModel.setPcs(device.mDeviceType.contains("PCS"));
                        ipModuleModel.setNeedToWorkWithTurn(true);
                        ipModuleModel.setXoradrr(device.getXoraddr());
                    }
                    // Starts one asynchronous WAN IP lookup per non-camera device.
                    // getModulesToRegister uses whatever value ConstantsData holds when it runs.
                    getWanIp();
                    if (ipModuleModel.isPcs()) {
                        RuntimeStatusManager.getInstance().setTempPCS(ipModuleModel);
                    } else {
                        RuntimeStatusManager.getInstance().setTempIp150(ipModuleModel);
                    }
                }
            }

            // With no cameras found, the setter is not called and any list stored earlier stays in
            // RuntimeStatusManager.
            if (cameraFromSwanModelArrayList.size() > 0)
                RuntimeStatusManager.getInstance().setCameraFromSwanModelArrayListForWifi(cameraFromSwanModelArrayList);
        }
    }

    void getWanIp() {
        BasicRequest request = new BasicRequest(Request.Method.GET, "http://echoip.example/echoip.aspx", null, new BasicRequest.ResponseListener() {
            @Override public void onResponse(BasicRequest.Response response) {
                if (response.isSuccess() && !TextUtils.isEmpty(response.data)) {
                    try {
                        String data = response.data.split("=")[1];
                        data = data.split("<br>")[0];
                        ConstantsData.getInstance().setWanIP(data);
                    } catch (Exception e) {
                    }
                }
            }
        });
        request.execute(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtras must run before setContentView because the flag it sets picks the layout.
        // generalInit must run before the hiding below because it binds the fields being hidden.
        super.onCreate(savedInstanceState);
        getExtras();
        setContentView(newInstallationFlow ? R.layout.activity_create_new_site_new_reg : R.layout.activity_need_to_create_account);
        generalInit();
        // Every input row and check icon starts hidden. Site ID and email rows reappear when a
        // module list arrives, the confirm-email row when checkEmail rejects the address, and the
        // installer row when the main email icon turns positive.
        if (newInstallationFlow) {
            hideOrDisplayFields(findViewById(R.id.site_ID_text), new_site_id_place_holder, true);
            hideOrDisplayFields(findViewById(R.id.site_pmh_email_text), email_place_holder, true);
            hideOrDisplayFields(findViewById(R.id.confirm_site_pmh_email_text), confirm_email_place_holder, true);
            hideOrDisplayFields(findViewById(R.id.installer_email_text), installer_email_place_holder, true);
            findViewById(R.id.panel_sn_success_fail_icon).setVisibility(View.INVISIBLE);
            findViewById(R.id.site_id_check).setVisibility(View.INVISIBLE);
            findViewById(R.id.success_fail_icon).setVisibility(View.INVISIBLE);
            findViewById(R.id.success_fail_icon_confirm).setVisibility(View.INVISIBLE);
            installerEmailCheckIcon.setVisibility(View.INVISIBLE);
        }

        // The scanner opens as soon as the screen is created, in both flows.
        mScanPanelSerialLauncher.launch(Unit.INSTANCE);
    }

    /**
     * The flag becomes true only when the extra is present and true. Otherwise it keeps its
     * default of false, which selects the other layout.
     */
    private void getExtras() {
        if (getIntent() != null && getIntent().hasExtra("newInstallationFlow") && getIntent().getBooleanExtra("newInstallationFlow", false)) {
            newInstallationFlow = true;
        }
    }

    /**
     * Binds views and attaches listeners. The confirm-email listeners registered in the new-flow
     * branch read email_place_holder only when they fire, by which time the field has been bound
     * below the branch.
     */
    private void generalInit() {
        if (newInstallationFlow) {
            panel_serial_place_holder = (EditText) findViewById(R.id.panel_serial_place_holder);

            panel_serial_place_holder.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Every edit of the serial, including the text set by the scanner, tries to
                    // start polling. The mIsGettingModules guard turns repeated edits during a
                    // running cycle into no-ops.
                    startGetAllModulesQueue();
                }
            });
            // A tap on the compound drawable passed in the third slot reopens the scanner. The
            // lambda returns null to satisfy the Kotlin function type it is passed as.
            ExtensionsKtKt.setOnCompoundDrawableClick(panel_serial_place_holder, null, null, () -> {
                mScanPanelSerialLauncher.launch(Unit.INSTANCE);
                return null;
            }, null);

            add_wifi_camera_Btn = ((Button) findViewById(R.id.add_wifi_camera));
            add_wifi_camera_Btn.setOnClickListener((View v) -> {
                startQrCodeActivity();
            });
            // Stays disabled until changeAddWifiButtonState finds configurationAllowed true.
            add_wifi_camera_Btn.setEnabled(false);

            confirm_email_place_holder = ((EditText) findViewById(R.id.confirm_email_place_holder));
            success_fail_icon_confirm = ((ImageView) findViewById(R.id.success_fail_icon_confirm));
            panel_sn_success_icon = ((ImageView) findViewById(R.id.panel_sn_success_fail_icon));
            setTextWatcherToConfirmEmail();

            // The device list stays invisible until showOrHideEntireScreen(false) runs after a
            // module-list response.
            getFragmentManager().findFragmentById(R.id.pending_devices_fragment).getView().setVisibility(View.INVISIBLE);
            installer_email_place_holder = (EditText) findViewById(R.id.installer_email_place_holder);
            pendingDevicesFragment = (PendingDevicesFragment) getFragmentManager().findFragmentById(R.id.pending_devices_fragment);
            setDynamicTexts();
        } else {
            new_site_name_place_holder = ((EditText) findViewById(R.id.new_site_name_place_holder));
            connectedModulesCount = 0.5; // non-zero so the module count check passes in this flow
        }
        email_place_holder = (EditText) findViewById(R.id.email_place_holder);
        new_site_id_place_holder = ((EditText) findViewById(R.id.new_site_id_place_holder));
        installer_email_place_holder = (EditText) findViewById(R.id.installer_email_place_holder);

        email_doesnt_exit_info = ((TextView) findViewById(R.id.email_doesnt_exit_info));
        success_fail_icon = ((ImageView) findViewById(R.id.success_fail_icon));
        installerEmailCheckIcon = ((ImageView) findViewById(R.id.installer_email_check));

        loadingDim = findViewById(R.id.loadng_fragment);
        loadingDim.setVisibility(View.GONE);
        pmh_next_Btn = (TextView) findViewById(R.id.pmh_next_Btn);
        // Clicks are gated by the text colour, not by the enabled state. changeNextButtonState
        // paints the button white only when isNextEnabled held. The confirm-email watcher can
        // enable the view without repainting it, in which case a click shows the unable-to-create
        // dialog.
        pmh_next_Btn.setOnClickListener((View v) -> {
            if (pmh_next_Btn.getCurrentTextColor() == Color.WHITE) {
                loadingDim.setVisibility(View.VISIBLE);
                checkIfSiteExistInDB();
            } else {
                showGenericDialog(NeedToCreateNewSiteActivity.this, null, TranslationManager.getString(R.string.unable_to_create_site), null, "OK", null);
            }
        });

        // The button may be absent from the inflated layout, so it is wired only when found.
        if (findViewById(R.id.create_new_user_btn) != null) {
            findViewById(R.id.create_new_user_btn).setOnClickListener((View v) -> {
                Intent intent = new Intent(NeedToCreateNewSiteActivity.this, CreateNewUserPmhActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);
            });
        }

        setTextWatcherToEmail();
        // Any change to the site ID hides the "email not registered" message and recomputes every
        // button, since Next and the Wi-Fi button both need a non-empty site ID.
        new_site_id_place_holder.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                email_doesnt_exit_info.setVisibility(View.INVISIBLE);
                changeButtonsState();
            }

            @Override public void afterTextChanged(Editable editable) {
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // Strips each character of the listed punctuation and currency set from typed or pasted
        // text, keeping letters, digits and spaces. For example, pasting "My.Site#1" inserts
        // "MySite1". Pattern.quote makes the set literal inside the character class, so characters
        // such as "]" or "\\" need no escaping.
        new_site_id_place_holder.setFilters(UtilsKt.addInputFilter(new_site_id_place_holder.getFilters(), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source != null) {
                    StringBuilder sb = new StringBuilder(end - start);
                    String text = source.subSequence(start, end).toString();
                    String quotedSetString = Pattern.quote("_{}[]#%" + "^*+=" + "\\" + "|~<>?" + "!@" + "$&'/," + "()-;\"" + "•" + "¥" + "€" + "£" + ":" + "”" + "." + "₪" + "״");
                    text = text.replaceAll("[" + quotedSetString + "]", "");
                    sb.append(text);
                    // Spanned input is rebuilt as a SpannableString with its spans copied, so
                    // styled pasted text keeps its spans after filtering.
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(sb);
                        TextUtils.copySpansFrom((Spanned) source, start, text.length(), null, sp, 0);
                        return sp;
                    } else {
                        return sb;
                    }
                }
                // Returning null tells the InputFilter framework to accept the source unchanged.
                return null;
            }
        }));
    }

    /**
     * Called only from the new-flow branch of generalInit, because some of these view IDs are
     * looked up only there. Each label is taken from TranslationManager.
     */
    void setDynamicTexts() {
        ((TextView) findViewById(R.id.title)).setText(TranslationManager.getString(R.string.create_new_site));
        ((TextView) findViewById(R.id.panel_serial_text)).setText(TranslationManager.getString(R.string.panel_sn));
        ((TextView) findViewById(R.id.site_ID_text)).setText(TranslationManager.getString(R.string.layout_hint_site_id));
        ((TextView) findViewById(R.id.site_pmh_email_text)).setText(TranslationManager.getString(R.string.email_no_space));
        ((TextView) findViewById(R.id.confirm_site_pmh_email_text)).setText(TranslationManager.getString(R.string.confirm_email));
        ((TextView) findViewById(R.id.installer_email_text)).setText(TranslationManager.getString(R.string.installer_email));
        ((EditText) findViewById(R.id.installer_email_place_holder)).setHint(TranslationManager.getString(R.string.hint_optional));
        ((Button) findViewById(R.id.refresh_module_list)).setText(TranslationManager.getString(R.string.module_list));
        ((Button) findViewById(R.id.add_wifi_camera)).setText(TranslationManager.getString(R.string.add_wifi_camera));
        ((Button) findViewById(R.id.pmh_next_Btn)).setText(TranslationManager.getString(R.string.create_new_site_txt));
    }

    /***
     * Shows/hides the email check icon according to validation
     */
    private void setTextWatcherToEmail() {
        // Gaining focus scrolls the form to a fixed offset: 50 in the new flow, 10000 otherwise.
        // It also hides the "email not registered" message until the next check.
        email_place_holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (newInstallationFlow) {
                        findViewById(R.id.create_site_sv).setScrollY(50);
                    } else {
                        findViewById(R.id.create_site_sv).setScrollY(10000);
                    }
                    email_doesnt_exit_info.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Done clears focus and toggles the keyboard; returning true consumes the action so the
        // default Done handling does not also run.
        email_place_holder.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    email_place_holder.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    return true;
                }
                return false;
            }
        });

        email_place_holder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An address with no cached token hides the main icon and, in the new flow, the
                // confirm row. Hiding the main icon also hides the installer row through
                // toggleCheckIcon. An address cached with a non-empty token is accepted without a
                // new request, provided at least one module is counted.
                if (!tokenForSwanByEmail.containsKey(email_place_holder.getEditableText().toString().trim())) {
                    toggleCheckIcon(success_fail_icon, INDICATOR_LEVEL_HIDDEN);
                    if (newInstallationFlow) {
                        hideOrDisplayFields(findViewById(R.id.confirm_site_pmh_email_text), confirm_email_place_holder, true);
                    }
                } else if (tokenForSwanByEmail.containsKey(email_place_holder.getEditableText().toString().trim())
                        && tokenForSwanByEmail.get(email_place_holder.getEditableText().toString().trim()) != null
                        && !tokenForSwanByEmail.get(email_place_holder.getEditableText().toString().trim()).equals("")) {
                    if (checkModulesCountForNewReg() > 0) {
                        toggleCheckIcon(success_fail_icon, INDICATOR_LEVEL_POSITIVE);
                        email_doesnt_exit_info.setVisibility(View.INVISIBLE);
                        changeButtonsState();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A server check starts only for an address that matches the inherited
                // emailPattern, has no visible main icon and is not cached yet. validateEmail then
                // runs at once, before any reply, so a well-formed address shows the positive icon
                // until checkEmail's response replaces it.
                if (email_place_holder.getEditableText().toString().trim().matches(emailPattern) && success_fail_icon.getVisibility() != View.VISIBLE
                        && !tokenForSwanByEmail.containsKey(email_place_holder.getEditableText().toString().trim()) //check if this email was already validated
                ) {
                    checkEmail(email_place_holder.getEditableText().toString().trim());
                    Log.d("email to send", "email: " + email_place_holder.getEditableText().toString().trim());
                }

                validateEmail();
            }
        });
        // Installer email is verified on every edit, but only one request is in flight at a time;
        // checkInstallerEmail follows up with the latest text when its reply arrives.
        installer_email_place_holder.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable editable) {
                String trimmedText = installer_email_place_holder.getText().toString().trim();
                if (!isCheckingInstallerEmail)
                    checkInstallerEmail(trimmedText);
            }
        });
    }

    /**
     * Asks the server whether the address is a registered account. The reply is handled in four
     * ways: active with success caches the token and sets positive; inactive sets negative and
     * asks the user to validate the account; a reply with "error" sets negative; any other JSON
     * shows an "unknown error" toast. An empty reply, or one without the word "success", is
     * treated as not registered.
     */
    void checkEmail(String email) {
        if (!isFinishing()) {
            new SwanV1User(new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(BasicRequest.Response response) {
                    // The reply can arrive after the screen started closing, so views are touched
                    // only while it is not finishing.
                    if (!isFinishing()) {
                        if (!TextUtils.isEmpty(response.data) && response.data.contains("success")) {
                            try {
                                JSONObject ret = new JSONObject(response.data);
                                if (ret.getBoolean("success") && ret.has("active") && ret.getBoolean("active")) {
                                    // The token is cached only when present. An active account
                                    // without a token shows positive but stays uncached, so
                                    // editing back to this address sends a new request.
                                    if (ret.has("token")) {
                                        tokenForSwanByEmail.put(email, ret.getString("token"));
                                    }
                                    toggleCheckIcon(success_fail_icon, INDICATOR_LEVEL_POSITIVE);
                                    email_doesnt_exit_info.setText(TranslationManager.getString(R.string.the_email_is_not_registered_to_pmh_please_create_new_account));
                                    email_doesnt_exit_info.setVisibility(View.INVISIBLE);
                                    if (newInstallationFlow) {
                                        hideOrDisplayFields(findViewById(R.id.confirm_site_pmh_email_text), confirm_email_place_holder, true);
                                    }
                                } else if (ret.getBoolean("success") && ret.has("active") && !ret.getBoolean("active")) {
                                    toggleCheckIcon(success_fail_icon, INDICATOR_LEVEL_NEGATIVE);
                                    email_doesnt_exit_info.setText(TranslationManager.getString(R.string.please_validate_the_swan_user_email_account_that_you_created));
                                    email_doesnt_exit_info.setVisibility((View.VISIBLE));
                                    if (newInstallationFlow) {
                                        hideOrDisplayFields(findViewById(R.id.confirm_site_pmh_email_text), confirm_email_place_holder, false);
                                    }
                                } else if (ret.has("error")) {
                                    toggleCheckIcon(success_fail_icon, INDICATOR_LEVEL_NEGATIVE);
                                    if (newInstallationFlow) {
                                        hideOrDisplayFields(findViewById(R.id.confirm_site_pmh_email_text), confirm_email_place_holder, false);
                                    } else {
                                        email_doesnt_exit_info.setText(TranslationManager.getString(R.string.the_email_is_not_registered_to_pmh_please_create_new_account));
                                        email_doesnt_exit_info.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    Toast.makeText(NeedToCreateNewSiteActivity.this, "unknown error", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            toggleCheckIcon(success_fail_icon, INDICATOR_LEVEL_NEGATIVE);
                            email_doesnt_exit_info.setText(TranslationManager.getString(R.string.the_email_is_not_registered_to_pmh_please_create_new_account));
                            email_doesnt_exit_info.setVisibility(View.VISIBLE);
                        }
                        // validateEmail runs last. It keeps a NEGATIVE main icon set above and
                        // otherwise decides the final main icon.
                        changeButtonsState();
                        validateEmail();
                    }
                }
            }).checkEmail(email).execute(this);
        }
    }

    /**
     * An empty address hides the icon, which resets its level to 0, so isNextEnabled is not
     * blocked. Any failed or unparsable reply counts as not existing and sets the negative icon.
     */
    void checkInstallerEmail(final String installerEmail) {
        if (installerEmail.length() > 0) {
            isCheckingInstallerEmail = true;
            new SwanVerifyInstallerEmail(installerEmail, new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(BasicRequest.Response response) {
                    boolean exists = false;
                    if (response.isSuccess()) {
                        try {
                            // The JSON is parsed from response.toString(), not from response.data.
                            JSONObject retJson = new JSONObject(response.toString());
                            exists = retJson.has("exists") && retJson.getBoolean("exists");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    toggleCheckIcon(installerEmailCheckIcon, exists ? INDICATOR_LEVEL_POSITIVE : INDICATOR_LEVEL_NEGATIVE);
                    String currentEmail = installer_email_place_holder.getText().toString().trim();
                    isCheckingInstallerEmail = false;

                    if (!installerEmail.equalsIgnoreCase(currentEmail)) {
                        checkInstallerEmail(currentEmail);
                    }
                }
            }).execute(this);
        } else {
            toggleCheckIcon(installerEmailCheckIcon, INDICATOR_LEVEL_HIDDEN);
        }
    }

    /**
     * Wires the confirm-email field. Focus hides its icon, Done clears focus, and every edit
     * re-evaluates both email icons and the Next button.
     */
    private void setTextWatcherToConfirmEmail() {
        confirm_email_place_holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    toggleCheckIcon(success_fail_icon_confirm, INDICATOR_LEVEL_HIDDEN);
                }
            }
        });

        confirm_email_place_holder.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirm_email_place_holder.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    return true;
                }
                return false;
            }
        });

        confirm_email_place_holder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p01, int p1, int p2, int p3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The comparison here is trimmed and case-sensitive. Two empty fields compare
                // equal and take this branch as well.
                if (confirm_email_place_holder.getEditableText().toString().trim().equals(email_place_holder.getEditableText().toString().trim())) {
                    toggleCheckIcon(success_fail_icon, INDICATOR_LEVEL_POSITIVE);
                    toggleCheckIcon(success_fail_icon_confirm, INDICATOR_LEVEL_POSITIVE);
                    changeButtonsState();
                    pmh_next_Btn.setEnabled(true);
                } else if (charSequence.length() > 0 && confirm_email_place_holder.getEditableText().toString().trim().matches(emailPattern)) {
                    toggleCheckIcon(success_fail_icon, INDICATOR_LEVEL_NEGATIVE);
                    toggleCheckIcon(success_fail_icon_confirm, INDICATOR_LEVEL_NEGATIVE);
                    pmh_next_Btn.setTextColor(Color.GRAY);
                    pmh_next_Btn.setEnabled(false);
                } else {
                    toggleCheckIcon(success_fail_icon, INDICATOR_LEVEL_NEGATIVE);
                    toggleCheckIcon(success_fail_icon_confirm, INDICATOR_LEVEL_HIDDEN);
                    pmh_next_Btn.setTextColor(Color.GRAY);
                    pmh_next_Btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (confirm_email_place_holder.getEditableText().toString().trim().matches(emailPattern) && success_fail_icon_confirm.getVisibility() == View.GONE
                        && !tokenForSwanByEmail.containsKey(confirm_email_place_holder.getEditableText().toString().trim()) //check if this email was already validated
                        && confirm_email_place_holder.getEditableText().toString().trim().equals(email_place_holder.getEditableText().toString().trim())
                ) {
                    toggleCheckIcon(success_fail_icon, INDICATOR_LEVEL_POSITIVE);
                    toggleCheckIcon(success_fail_icon_confirm, INDICATOR_LEVEL_POSITIVE);
                }
                // validateEmail runs after every edit and decides the final state of both icons,
                // overriding what onTextChanged set.
                validateEmail();
            }
        });
    }

    /***
     * Shows/hides the email and confirm email check icons according to validation
     */
    void validateEmail() {
        String email = email_place_holder.getText().toString().trim();
        String confirmEmail = confirm_email_place_holder.getText().toString().trim();
        // The confirm icon starts hidden on every call and is shown again only in the last branch.
        // A cached address therefore always leaves it hidden.
        toggleCheckIcon(success_fail_icon_confirm, INDICATOR_LEVEL_HIDDEN);
        if (email.length() == 0) {
            toggleCheckIcon(success_fail_icon, INDICATOR_LEVEL_HIDDEN);
        } else if (tokenForSwanByEmail.containsKey(email)) {
            toggleCheckIcon(success_fail_icon, INDICATOR_LEVEL_POSITIVE);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            toggleCheckIcon(success_fail_icon, INDICATOR_LEVEL_NEGATIVE);
        } else {
            // The verdict is read back from the icon itself, since checkEmail and the confirm
            // watcher record rejections only as a visible NEGATIVE level.
            boolean rejected = success_fail_icon.getVisibility() == View.VISIBLE && success_fail_icon.getDrawable().getLevel() == INDICATOR_LEVEL_NEGATIVE;
            toggleCheckIcon(success_fail_icon, rejected ? INDICATOR_LEVEL_NEGATIVE : INDICATOR_LEVEL_POSITIVE);
            // Unlike the confirm watcher, this comparison ignores case.
            if (email.equalsIgnoreCase(confirmEmail)) {
                toggleCheckIcon(success_fail_icon_confirm, INDICATOR_LEVEL_POSITIVE);
            } else if (confirmEmail.length() > 0) {
                toggleCheckIcon(success_fail_icon_confirm, INDICATOR_LEVEL_NEGATIVE);
            }
        }
    }

    /**
     * Returns true if either storage permission is already granted. Otherwise it requests the
     * missing ones with request code 101 and returns false, so the caller has to try again after
     * the user answers. Before Android M, permissions are granted at install and it always returns
     * true.
     */
    @Override
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows an alert that the panel is already assigned to a site, then opens the site list.
     */
    private void showPanelSiteExistDialog(final Context context, final String panelSN, String dialog_btn_text) {
        if (!isFinishing() && !activityPaused()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.panel_exist_dialog, null, false);
            ((TextView) dialogView.findViewById(R.id.content_panel_sn)).setText(TranslationManager.getString(R.string.panel_sn) + " " + panelSN);
            ((TextView) dialogView.findViewById(R.id.got_it_btn_alert)).setText(dialog_btn_text);
            ((TextView) dialogView.findViewById(R.id.content_text)).setText(TranslationManager.getString(R.string.this_panel_is_already_assigned_to_a_swan_site));
            ((Button) dialogView.findViewById(R.id.got_it_btn_alert)).setText(TranslationManager.getString(R.string.got_it));

            builder.setCustomTitle(dialogView);
            final AlertDialog alertDialog = builder.create();

            dialogView.findViewById(R.id.got_it_btn_alert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    //directing the app to open the current sitelist
                    Intent intent = new Intent(NeedToCreateNewSiteActivity.this, SitesListActivity.class);
                    // NEW_TASK with CLEAR_TOP brings the site list forward and clears activities
                    // above it, and finish() removes this screen too.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                    finish();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Opens the QR code screen with the forward slide animation.
     */
    private void startQrCodeActivity() {
        Intent intent = new Intent();
        intent.setClass(this, QrCodeGeneratorActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);
    }

    /**
     * In the new flow, the whole container of the given field is set GONE or VISIBLE. The title
     * argument is not used there, and a field that matches none of the four is ignored. In the
     * other flow, the title and field are set INVISIBLE or VISIBLE, and hiding an email field also
     * hides its check icon.
     */
    private void hideOrDisplayFields(View item_title, View editText_field, boolean shouldHide) {
        if (newInstallationFlow) {
            if (editText_field.equals(new_site_id_place_holder)) {
                findViewById(R.id.siteContainer).setVisibility(shouldHide ? View.GONE : View.VISIBLE);
            } else if (editText_field.equals(email_place_holder)) {
                findViewById(R.id.emailContainer).setVisibility(shouldHide ? View.GONE : View.VISIBLE);
            } else if (editText_field.equals(confirm_email_place_holder)) {
                findViewById(R.id.emailConfirmContainer).setVisibility(shouldHide ? View.GONE : View.VISIBLE);
            } else if (editText_field.equals(installer_email_place_holder)) {
                findViewById(R.id.installerContainer).setVisibility(shouldHide ? View.GONE : View.VISIBLE);
            }
            return;
        }
        if (shouldHide) {
            item_title.setVisibility(View.INVISIBLE);
            editText_field.setVisibility(View.INVISIBLE);
            if (editText_field.equals(email_place_holder)) {
                toggleCheckIcon(success_fail_icon, INDICATOR_LEVEL_HIDDEN);
            }
            if (editText_field.equals(confirm_email_place_holder)) {
                toggleCheckIcon(success_fail_icon_confirm, INDICATOR_LEVEL_HIDDEN);
            }
        } else {
            item_title.setVisibility(View.VISIBLE);
            editText_field.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Next, the Wi-Fi camera button and the module list are all recomputed from the same field and
     * icon state, so callers update all three together.
     */
    private void changeButtonsState() {
        changeNextButtonState();
        changeAddWifiButtonState();
        changeModulesListState();
    }

    /**
     * Text colour and enabled state are both set from isNextEnabled. The click handler later reads
     * the colour back.
     */
    private void changeNextButtonState() {
        isNextEnabled();
        pmh_next_Btn.setTextColor(isNextEnabled() ? Color.WHITE : Color.LTGRAY);
        pmh_next_Btn.setEnabled(isNextEnabled());
    }

    private void changeAddWifiButtonState() {
        boolean enabled = configurationAllowed();
        add_wifi_camera_Btn.setTextColor(enabled ? Color.WHITE : Color.LTGRAY);
        add_wifi_camera_Btn.setEnabled(enabled);
    }

    /**
     * Sizing is posted to the list view so it runs after the change notification has been
     * processed.
     */
    private void changeModulesListState() {
        if (pendingDevicesFragment != null) {
            pendingDevicesFragment.notifyEnableConfigureChanged();
            pendingDevicesFragment.modulesFromPanel.post(new Runnable() {
                @Override
                public void run() {
                    adjustPendingDeviceList();
                }
            });
        }
    }

    /**
     * Sets the list height to the sum of its rows so the whole list shows without scrolling inside
     * it. Each row is built and measured with UNSPECIFIED specs, then dividers between rows are
     * added. For example, three 120 px rows with a 2 px divider give 360 + 2 × 2 = 364 px. An
     * empty adapter gives 0.
     */
    void adjustPendingDeviceList() {
        if (pendingDevicesFragment == null) return;
        ArrayAdapter adapter = (ArrayAdapter) pendingDevicesFragment.modulesFromPanel.getAdapter();
        if (adapter == null) return;

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, pendingDevicesFragment.modulesFromPanel);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = pendingDevicesFragment.modulesFromPanel.getLayoutParams();
        params.height = totalHeight + (pendingDevicesFragment.modulesFromPanel.getDividerHeight() * Math.max(adapter.getCount() - 1, 0));

        pendingDevicesFragment.modulesFromPanel.setLayoutParams(params);
        pendingDevicesFragment.modulesFromPanel.requestLayout();
    }


    /**
     * Next needs a site ID, an email, a visible positive main icon, an installer icon not at
     * NEGATIVE, and a positive module count. A hidden installer icon has level 0 and does not
     * block.
     */
    private boolean isNextEnabled() {
        return !new_site_id_place_holder.getEditableText().toString().trim().equals("")
                && !email_place_holder.getEditableText().toString().trim().equals("")
                && success_fail_icon.getVisibility() == View.VISIBLE && success_fail_icon.getDrawable().getLevel() == INDICATOR_LEVEL_POSITIVE
                && installerEmailCheckIcon.getDrawable().getLevel() != INDICATOR_LEVEL_NEGATIVE
                && checkModulesCountForNewReg() > 0; //installer email must not be marked incorrect
    }

    /**
     * Same field and main-icon conditions as isNextEnabled, without the installer-email and
     * module-count checks, so the Wi-Fi camera button can be enabled before Next.
     */
    public boolean configurationAllowed() {
        return !new_site_id_place_holder.getEditableText().toString().trim().equals("")
                && !email_place_holder.getEditableText().toString().trim().equals("")
                && success_fail_icon.getVisibility() == View.VISIBLE && success_fail_icon.getDrawable().getLevel() == INDICATOR_LEVEL_POSITIVE;
    }

    /**
     * Returns 0 when the device fragment cannot be found. Otherwise, in the new flow, it returns
     * the fragment's device count, or 0 for a null list. In the other flow it returns the fixed
     * 0.5 set in generalInit.
     */
    private double checkModulesCountForNewReg() {
        if (newInstallationFlow) {
            if (getFragmentManager() == null || getFragmentManager().findFragmentById(R.id.pending_devices_fragment) == null)
                return 0;

            connectedModulesCount = pendingDevicesFragment.devices != null ? pendingDevicesFragment.devices.size() : 0;
        }
        return connectedModulesCount;
    }

    private void checkIfSiteExistInDB() {
        // The label is the site name when one was entered, which can happen only outside the new
        // flow; otherwise it falls back to the site ID.
        String siteLabel = (new_site_name_place_holder != null && !new_site_name_place_holder.getText().toString().trim().equals(""))
                ? new_site_name_place_holder.getText().toString().trim() : new_site_id_place_holder.getText().toString().trim();
        // With an empty site ID nothing is checked or saved, and the loading dim is simply hidden
        // again.
        if (!new_site_id_place_holder.getText().toString().trim().equals("")) {
            RuntimeStatusManager.getInstance().setTempServerPasswordSiteRegistration("SERVER_PASSWORD_PLACEHOLDER");
            // Proceeds only when neither the label nor the site ID already exists in the local
            // database. A clash shows a toast and hides the dim.
            if (!dataSource.checkIfSpecificSiteLabelExists(siteLabel) &&
                    !dataSource.checkIfSpecificSiteIdExists(new_site_id_place_holder.getText().toString().trim())) {
                if (newInstallationFlow) {
                    // Must run before getModulesToRegister, which serialises the modules this call
                    // stores in RuntimeStatusManager.
                    addModulesForRegistration();
                    SitesFromDbModel site = new SitesFromDbModel();
                    site.setSiteUserId(new_site_id_place_holder.getEditableText().toString().trim());
                    // In this flow the label is the site ID itself.
                    site.setSiteLabel(site.getSiteUserId());
                    site.setSiteEmailId(email_place_holder.getEditableText().toString().trim());
                    site.setPanelSerialNo(panel_serial_place_holder.getEditableText().toString().trim());
                    site.setSiteServerPassword("SERVER_PASSWORD_PLACEHOLDER");
                    site.setInstallerEmail(installer_email_place_holder.getText().toString().trim());
                    site.setModulesToRegister(getModulesToRegister());
                    site.setPushEnabled(1);

                    RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(site);
                    startActivity(new Intent(this, TokenActivationActivity.class));
                } else {
                    // The other flow passes the entries as intent extras and always sets
                    // new_installation_flow to true; a missing site name is sent as an empty
                    // string.
                    Intent intent = new Intent(this, PaymentRenewalActivity.class);
                    intent.putExtra("siteID", new_site_id_place_holder.getEditableText().toString().trim());
                    intent.putExtra("emailID", email_place_holder.getEditableText().toString().trim());
                    intent.putExtra("serverPassword", "SERVER_PASSWORD_PLACEHOLDER");
                    intent.putExtra("siteLabel", new_site_name_place_holder != null ? new_site_name_place_holder.getEditableText().toString().trim() : "");
                    intent.putExtra("installer_email", installer_email_place_holder.getText().toString().trim());
                    intent.putExtra("new_installation_flow", true);
                    startActivity(intent);
                }
                // Returning here leaves the loading dim visible while the next screen opens.
                return;
            } else {
                setInsightToast(R.string.system_settings_activity_label_or_id_exists, Toast.LENGTH_SHORT);
            }
        }
        loadingDim.setVisibility(View.GONE);
    }

    /**
     * Serialises everything stored in RuntimeStatusManager as {"name": siteId, "module": [...]}.
     * Each camera adds one entry for its wired MAC and a second for its Wi-Fi MAC when that is
     * non-empty. Each IP150 and PCS module adds one entry with an extra "swport". Every entry
     * carries the current WAN IP.
     */
    String getModulesToRegister() {
        org.json.JSONObject modulesList = new org.json.JSONObject();
        try {
            JSONObject userEmailsJson = new JSONObject();
            JSONArray userEmailsJsonArray = new org.json.JSONArray();
            ArrayList<CameraFromSwanModel> allArrayList = RuntimeStatusManager.getInstance().getCameraFromSwanModelArrayListForWifi();
            if (allArrayList != null && allArrayList.size() > 0) {
                for (int i = 0; i < allArrayList.size(); i++) {
                    org.json.JSONObject module = new org.json.JSONObject();

                    module.put("name", allArrayList.get(i).getModuleName());
                    String mac = allArrayList.get(i).getCameraMacAddress();
                    // Colons are removed from MAC addresses, for example "00:11:22:33:44:55"
                    // becomes "001122334455".
                    if (mac != null) mac = mac.replace(":", "");
                    module.put("mac", mac);
                    module.put("serial", allArrayList.get(i).getSerialCameraNumber());
                    module.put("ip", ConstantsData.getWanIP().trim());
                    module.put("port", allArrayList.get(i).getHttpPort());
                    module.put("type", allArrayList.get(i).getType().getText());

                    userEmailsJsonArray.put(module);
                    // addModulesForRegistration stores an empty string rather than null for a
                    // missing Wi-Fi MAC, so cameras built there can be compared with equals here.
                    if (!allArrayList.get(i).getWifiMacAddress().equals("")) {
                        org.json.JSONObject wifiModule = new org.json.JSONObject();
                        wifiModule.put("name", allArrayList.get(i).getModuleName());
                        String mac_wifi = allArrayList.get(i).getWifiMacAddress();
                        if (mac_wifi != null) mac_wifi = mac_wifi.replace(":", "");
                        wifiModule.put("mac", mac_wifi);
                        wifiModule.put("serial", allArrayList.get(i).getSerialCameraNumber());
                        wifiModule.put("ip", ConstantsData.getWanIP().trim());
                        wifiModule.put("port", allArrayList.get(i).getWifiHttpPort());
                        wifiModule.put("type", allArrayList.get(i).getType().getText());

                        userEmailsJsonArray.put(wifiModule);
                    }
                }
            }
            if (RuntimeStatusManager.getInstance().getTempIp150() != null) {
                org.json.JSONObject ip = new org.json.JSONObject();
                IPModuleModel ipMod = RuntimeStatusManager.getInstance().getTempIp150();
                ip.put("name", ipMod.getModuleLabel());
                String mac = ipMod.getModuleMac();
                if (mac != null) mac = mac.replace(":", "");
                ip.put("mac", mac);
                ip.put("serial", ipMod.getSerial());
                ip.put("ip", ConstantsData.getWanIP().trim());
                ip.put("port", ipMod.getWebPortPort());
                ip.put("swport", ipMod.getSwPort());
                ip.put("type", ipMod.getModuleType());

                userEmailsJsonArray.put(ip);
            }

            if (RuntimeStatusManager.getInstance().getTempPCS() != null) {
                org.json.JSONObject ip = new org.json.JSONObject();
                IPModuleModel ipMod = RuntimeStatusManager.getInstance().getTempPCS();
                ip.put("name", ipMod.getModuleLabel());
                String mac = ipMod.getModuleMac();
                if (mac != null) mac = mac.replace(":", "");
                ip.put("mac", mac);
                ip.put("serial", ipMod.getSerial());
                ip.put("ip", ConstantsData.getWanIP().trim());
                ip.put("port", ipMod.getWebPortPort());
                ip.put("swport", ipMod.getSwPort());
                ip.put("type", ipMod.getModuleType());

                userEmailsJsonArray.put(ip);
            }

            // Any exception above is swallowed. If it occurs before these puts, the result is
            // "{}"; if it occurs here, the name may be set without the module list.
            modulesList.put("name", new_site_id_place_holder.getEditableText().toString().trim());
            modulesList.put("module", userEmailsJsonArray);
        } catch (Exception e) {
        }

        return modulesList.toString();
    }

    /**
     * True while a polling cycle is running; cleared in onRequestSetCompleted.
     */
    boolean mIsGettingModules = false;

    /**
     * Checks the serial in the field and, if valid, requests its module list. Otherwise it hides
     * the form. The request set is still run when no request was added because the activity is
     * paused or the serial is invalid. The guard also drops a delayed restart that lands during a
     * cycle started by an edit.
     */
    private void startGetAllModulesQueue() {
        if (isFinishing() || mIsGettingModules) return;

        mIsGettingModules = true;

        BasicIterativeRequestSet modulesRequestSet = new BasicIterativeRequestSet();

        // The serial is captured once here, so loadData below receives the serial this request was
        // made for, even if the field has changed since.
        String panelSN = panel_serial_place_holder.getEditableText().toString().trim();
        if (!activityPaused()) {
            if (isValidPanelSN(panelSN)) {
                panel_sn_success_icon.setVisibility(View.VISIBLE);
                modulesRequestSet.addRequest(new SwanV5Module(null).getModuleList(panelSN));
                Timber.log(Log.VERBOSE, "v5Module called");
            } else {
                showOrHideEntireScreen(true);
                panel_sn_success_icon.setVisibility(View.INVISIBLE);
            }
        }

        modulesRequestSet.run(this, new BasicIterativeRequestSet.OnCompletionListener() {
            // Set when the panel is already part of a site, which ends the ten-second repetition.
            boolean needToStop = false;

            @Override
            public void onRequestCompleted(BasicIterativeRequestSet requestSet, int responseId, BasicRequest.Response response) {
                if (!isFinishing()) {

                    try {
                        JSONObject responseObject = new JSONObject(response.data);
                        // A panel already in a site shows the dialog that leads to the site list.
                        // Otherwise the form is revealed, the buttons are recomputed and the
                        // device list is loaded. The buttons are recomputed before loadData, so
                        // they use the device list from the previous response.
                        if (responseObject.has("inSite") && responseObject.getBoolean("inSite")) {
                            needToStop = true;
                            showPanelSiteExistDialog(NeedToCreateNewSiteActivity.this, panel_serial_place_holder.getEditableText().toString().trim(), TranslationManager.getString(R.string.got_it));
                        } else {
                            showOrHideEntireScreen(false);
                            changeButtonsState();
                            if (pendingDevicesFragment != null) {
                                pendingDevicesFragment.loadData(response.data, new_site_id_place_holder.getEditableText().toString().trim(), panelSN);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                // When a cycle ends the guard is cleared and, unless stopped, the next cycle is
                // scheduled for 10000 ms later. The delayed task checks isFinishing again, since
                // the screen may close during the wait.
                if (!isFinishing()) {
                    mIsGettingModules = false;
                    if (!needToStop) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing())
                                    startGetAllModulesQueue();
                            }
                        }, 10000);
                    }
                }
            }
        });
    }

    /**
     * Needs at least eight characters, a pass from UtilsKt.isHex and a listed prefix. The length
     * check comes first so the prefix lookup never takes a substring of a shorter string. For
     * example, "05A1B2C3" passes on length and prefix, while "1234ABCD" fails because "12" is not
     * listed.
     */
    private boolean isValidPanelSN(String panelSN) {
        return panelSN.length() > 7 && UtilsKt.isHex(panelSN) && isValidPanelSNPrefix(panelSN);
    }

    private boolean isValidPanelSNPrefix(String panelSN) {
        return validPanelPrefices.contains(panelSN.toLowerCase().substring(0, 2));
    }

    /**
     * Any value other than the three levels leaves the icon untouched, but the side effects below
     * still run. Setting the main email icon positive reveals the installer row and any other
     * level hides it; changing the installer icon recomputes Next.
     */
    public void toggleCheckIcon(ImageView icon, int indicatorLevel) {
        switch (indicatorLevel) {
            case INDICATOR_LEVEL_HIDDEN:
                icon.setVisibility(View.INVISIBLE);
                icon.setImageLevel(INDICATOR_LEVEL_POSITIVE);
                break;
            case INDICATOR_LEVEL_POSITIVE:
            case INDICATOR_LEVEL_NEGATIVE:
                icon.setVisibility(View.VISIBLE);
                icon.setImageLevel(indicatorLevel);
                break;
        }
        if (icon.equals(success_fail_icon)) {
            hideOrDisplayFields(findViewById(R.id.installer_email_text), installer_email_place_holder, indicatorLevel == INDICATOR_LEVEL_POSITIVE ? false : true);
        }
        if (icon.equals(installerEmailCheckIcon)) {
            changeNextButtonState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen restarts polling when a serial was entered. The guard prevents a
        // second cycle, and the null check covers the other flow, where the field is not bound.
        if (panel_serial_place_holder != null && !panel_serial_place_holder.getEditableText().toString().trim().isEmpty()) {
            startGetAllModulesQueue();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restarts polling when a result comes back with request code 101 and RESULT_OK.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            startGetAllModulesQueue();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the backward slide animation to the transition started by the default back
        // handling.
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
    }
}
