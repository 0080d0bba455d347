/*
 * Collects an account email, a new site ID and an optional site name, checks the email remotely
 * and then starts payment for the new site. Each edit that leaves the email matching emailPattern
 * with no cached token asks CamerasRegistrationPMHService to validate it. The JSON reply arrives
 * as a "PMHVerificationReceived" local broadcast; it caches any token in the inherited
 * tokenForPMH_ByEmail map and sets the status icon to level 0 (verified) or level 1 (rejected).
 * The Next button's text colour doubles as its enabled state and is recomputed from both fields
 * and the icon. Next stores the entries in RuntimeStatusManager, checks the local dataSource for a
 * clashing label or ID, and then asks BillingProcessService for a client token; a
 * "clientTokenReceived" broadcast carrying that token opens PaymentActivity.
 */
package com.renvotra.gold.Activities.ActivitiesForNewSite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.BillingProcessService;
import com.renvotra.gold.Services.CamerasRegistrationPMHService;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedToCreateNewSiteActivity extends InsightBaseActivity {
    private EditText email_place_holder;
    private EditText new_site_id_place_holder;
    private EditText new_site_name_place_holder;
    private ImageView success_fail_icon;
    private TextView email_doesnt_exit_info;
    private View loadingDim;
    private TextView pmh_next_Btn;

    //------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_to_create_account);
        generalInit();
    }

    //------------------------------------------------------------------------------------------------------------

    private void generalInit() {
        email_place_holder = (EditText) findViewById(R.id.email_place_holder);
        new_site_id_place_holder = (EditText) findViewById(R.id.new_site_id_place_holder);
        new_site_name_place_holder = (EditText) findViewById(R.id.new_site_name_place_holder);
        success_fail_icon = (ImageView) findViewById(R.id.success_fail_icon);
        email_doesnt_exit_info = (TextView) findViewById(R.id.email_doesnt_exit_info);
        loadingDim = findViewById(R.id.loadng_fragment);
        // The loading overlay starts hidden. It is shown on a valid Next tap and hidden again on a
        // local clash, on an empty site ID, or on the next onResume.
        loadingDim.setVisibility(View.GONE);

        pmh_next_Btn = (TextView) findViewById(R.id.pmh_next_Btn);
        pmh_next_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Next button's white text colour acts as its enabled flag.
                if(pmh_next_Btn.getCurrentTextColor() == Color.WHITE) {
                    loadingDim.setVisibility(View.VISIBLE);
                    // Stores the trimmed email as the registration email before the site check.
                    // The overlay stays up until checkIfSiteExistInDB hides it or the activity
                    // resumes again.
                    RuntimeStatusManager.getInstance().setTempSiteIdEmailRegistration(email_place_holder.getEditableText().toString().trim());
                    checkIfSiteExistInDB();
                }
                else{
                    setInsightToast(R.string.settings_activity_fill_all_the_filleds, Toast.LENGTH_SHORT);
                }
            }
        });

        findViewById(R.id.create_new_user_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NeedToCreateNewSiteActivity.this, CreateNewUserPmhActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);
            }
        });

        email_place_holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ScrollView sc = ((ScrollView) findViewById(R.id.create_site_sv));
                    // 10000 exceeds any expected content height, and ScrollView clamps the offset,
                    // so this scrolls as far down as the content allows. Focusing the field also
                    // hides any earlier verification result.
                    sc.setScrollY(10000);
                    success_fail_icon.setVisibility(View.GONE);
                    email_doesnt_exit_info.setVisibility(View.INVISIBLE);
                } else { //on lost Focus
                    if (email_place_holder.getEditableText().toString().trim().matches(emailPattern)) {
                    }
                }
            }
        });

        email_place_holder.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done clears focus and hides the keyboard, and returning true consumes the
                // action. Other actions return false and fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    email_place_holder.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                    handled = true;
                }
                return handled;
            }
        });

        email_place_holder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. An email with no cache entry hides the icon and greys Next.
                // An email cached with a non-empty token shows the verified icon and enables Next
                // without sending a new request. An entry cached with an empty token matches
                // neither branch and leaves the current state as it was.
                if(tokenForPMH_ByEmail.containsKey(email_place_holder.getEditableText().toString().trim()) == false){
                    success_fail_icon.setVisibility(View.GONE);
                    pmh_next_Btn.setTextColor(Color.LTGRAY);
                }
                else if(tokenForPMH_ByEmail.containsKey(email_place_holder.getEditableText().toString().trim()) == true &&
                        !tokenForPMH_ByEmail.get(email_place_holder.getEditableText().toString().trim()).equals("")){
                    success_fail_icon.setImageLevel(0);
                    success_fail_icon.setVisibility(View.VISIBLE);
                    email_doesnt_exit_info.setVisibility(View.INVISIBLE);
                    pmh_next_Btn.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //on finish typing check validation
                if(email_place_holder.getEditableText().toString().trim().matches(emailPattern) && success_fail_icon.getVisibility() == View.GONE){
                    if(tokenForPMH_ByEmail.containsKey(email_place_holder.getEditableText().toString().trim()) == false){
                        CamerasRegistrationPMHService.startActionAskForEmailValidation(NeedToCreateNewSiteActivity.this, email_place_holder.getEditableText().toString().trim());
                        Log.d("email to send","email: " +email_place_holder.getEditableText().toString().trim());
                    }
                }
            }
        });

        new_site_id_place_holder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the site ID hides the "does not exist" notice and re-applies the Next
                // rule: site ID and email are both non-empty, and the icon is visible at level 0.
                // The verification receiver applies the same test.
                email_doesnt_exit_info.setVisibility(View.INVISIBLE);
                if(!new_site_id_place_holder.getEditableText().toString().trim().equals("") && !email_place_holder.getEditableText().toString().trim().equals("") &&
                        success_fail_icon.getVisibility() == View.VISIBLE && success_fail_icon.getDrawable().getLevel() == 0){
                    pmh_next_Btn.setTextColor(Color.WHITE);
                }
                else{
                    pmh_next_Btn.setTextColor(Color.LTGRAY);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------

    private void checkIfSiteExistInDB() {
        // The label falls back to the site ID when the name is blank: ID "1234" with an empty name
        // stores and checks the label "1234".
        String siteNameString = "";
        if (new_site_name_place_holder.getText().toString().trim().equals("")) {
            siteNameString = new_site_id_place_holder.getText().toString().trim();
        } else siteNameString = new_site_name_place_holder.getText().toString().trim();

        // With an empty site ID nothing is stored or requested, and the overlay is only hidden.
        if (!new_site_id_place_holder.getText().toString().trim().equals("")) {
            RuntimeStatusManager.getInstance().setTempSiteLabelSiteRegistration(siteNameString);
            RuntimeStatusManager.getInstance().setTempSiteIdSiteRegistration(new_site_id_place_holder.getText().toString().trim());
            // The three registration values are stored before the local clash check, so they stay
            // set even when the check then rejects the site.
            RuntimeStatusManager.getInstance().setTempServerPasswordSiteRegistration("paradox");
            // A clash on either the label or the ID blocks the token request. Only when both are
            // new is BillingProcessService asked for a client token, and the overlay then stays up
            // until onResume hides it.
            if (!dataSource.checkIfSpecificSiteLabelExists(siteNameString) &&
                    !dataSource.checkIfSpecificSiteIdExists(new_site_id_place_holder.getText().toString().trim())) {
                BillingProcessService.startActionGetClientToken(this,-1);
            } else {
                loadingDim.setVisibility(View.GONE);
                setInsightToast(R.string.system_settings_activity_label_or_id_exists, Toast.LENGTH_SHORT);
            }
        } else {
            loadingDim.setVisibility(View.GONE);
        }
    }


    //------------------------------------------------------------------------------------------------------------

    BroadcastReceiver PMHVerificationReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The icon is made visible first, so each reply shows either the verified level (0) or
            // the rejected level (1). After a JSONException the icon keeps whatever level it had.
            success_fail_icon.setVisibility(View.VISIBLE);
            if (intent.hasExtra("tokenUserCreated")) {
                Log.d("resule", "param" + intent.getStringExtra("tokenUserCreated"));
                // The raw string is checked for "success" before parsing, so a reply without that
                // text is treated as rejected and is never parsed.
                if (intent.getStringExtra("tokenUserCreated").contains("success")) {
                    try {
                        JSONObject jsonToken = new JSONObject(intent.getStringExtra("tokenUserCreated"));
                        if (jsonToken.getBoolean("success")) {
                            if (jsonToken.has("token")) {
                                jsonToken.getString("token");
                                // The token is cached under the email as it reads when the reply
                                // arrives. Later edits back to that address are then resolved from
                                // the cache by onTextChanged.
                                tokenForPMH_ByEmail.put(email_place_holder.getEditableText().toString().trim(), jsonToken.getString("token"));
                            }
                            success_fail_icon.setImageLevel(0);
                            email_doesnt_exit_info.setVisibility(View.INVISIBLE);
                        } else {
                            // A false "success" with an "error" key counts as a rejection. Without
                            // an "error" key only a toast is shown, and the icon keeps its earlier
                            // level.
                            if (jsonToken.has("error")) {
                                success_fail_icon.setImageLevel(1);
                                email_doesnt_exit_info.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(NeedToCreateNewSiteActivity.this, "unknown error", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    success_fail_icon.setImageLevel(1);
                    email_doesnt_exit_info.setVisibility(View.VISIBLE);
                }

                // Re-evaluates Next with the same rule as the site ID watcher, now that the icon
                // level reflects this reply.
                if (!new_site_id_place_holder.getEditableText().toString().trim().equals("") && !email_place_holder.getEditableText().toString().trim().equals("") &&
                        success_fail_icon.getVisibility() == View.VISIBLE && success_fail_icon.getDrawable().getLevel() == 0) {
                    pmh_next_Btn.setTextColor(Color.WHITE);
                } else {
                    pmh_next_Btn.setTextColor(Color.LTGRAY);
                }
            } else {
                // A broadcast without "tokenUserCreated" is treated as a rejection, and Next's
                // colour is left as it was.
                success_fail_icon.setImageLevel(1);
                email_doesnt_exit_info.setVisibility(View.VISIBLE);
            }
        }
    };

    //----------------------------------------------------------------------------------

    BroadcastReceiver clientTokenReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast carrying "token" opens payment. siteLabel here is the raw name
            // field, which may be empty, unlike the label stored by checkIfSiteExistInDB, which
            // falls back to the site ID.
            if(intent != null && intent.hasExtra("token")) {
                Intent paymentIntent = new Intent(NeedToCreateNewSiteActivity.this, PaymentActivity.class);
                paymentIntent.putExtra("siteID", new_site_id_place_holder.getEditableText().toString().trim());
                paymentIntent.putExtra("emailID",email_place_holder.getEditableText().toString().trim());
                paymentIntent.putExtra("serverPassword", "paradox");
                paymentIntent.putExtra("siteLabel", new_site_name_place_holder.getEditableText().toString().trim());
                paymentIntent.putExtra("token", intent.getStringExtra("token"));
                startActivity(paymentIntent);
            }
        }
    };

    //----------------------------------------------------------------------------------

    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(PMHVerificationReceived, new IntentFilter("PMHVerificationReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(clientTokenReceived, new IntentFilter("clientTokenReceived"));
    }
    //----------------------------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // When the flag reads 1, finish is posted to the main looper with a 1 ms delay instead of
        // being called inside onResume, so the rest of onResume still runs first.
        if(RuntimeStatusManager.getInstance().isPmhOrstaticSiteChosen() == 1){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },1);
        }
        // Hiding the overlay here clears it when the user returns from PaymentActivity or from
        // user creation.
        loadingDim.setVisibility(View.GONE);
        registerReceivers();
    }

    //------------------------------------------------------------------------------------------------------------

    @Override
    public void onPause() {
        super.onPause();
        // Both receivers are removed while the activity is paused, so replies broadcast during
        // that time are not delivered to them.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(PMHVerificationReceived);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clientTokenReceived);
    }

    //------------------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the closing transition uses the back-direction animations.
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
    }

}
