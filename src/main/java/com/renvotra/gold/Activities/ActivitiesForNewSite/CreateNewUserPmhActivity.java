/*
 * Collects personal and contact details to create a new PMH account. It checks them when the
 * register button is pressed, then hands a JSON payload to CamerasRegistrationPMHService. The
 * outcome comes back later as the local broadcast "CreateNewAccountPMHReceived", which the
 * receiver registered in onCreate turns into a dialog. While the request runs, a dim overlay with
 * an animated GIF covers the form and the register button is disabled. The dialog hides the
 * overlay and then either closes the screen on success or re-enables the button so the user can
 * retry.
 */
package com.renvotra.gold.Activities.ActivitiesForNewSite;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.CamerasRegistrationPMHService;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

public class CreateNewUserPmhActivity extends InsightBaseActivity
{

    /**
     * Reads the optional createStatus extra, which stays "" when absent. The email is read from
     * the field when the broadcast arrives, not when the form was sent.
     */
    private BroadcastReceiver createAccountStatus = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String createStatus = "";
            if (intent.hasExtra("createStatus")) {
                createStatus = intent.getStringExtra("createStatus");
            }
            showDialogForEmailVerification(email_address_input.getEditableText().toString(), createStatus);
        }
    };
    EditText    email_address_input;
    EditText    first_name_input;
    EditText    last_name_input;
    EditText    res_address_input;
    EditText    city_input;
    EditText    state_input;
    Spinner     country_input;
    EditText    postal_input;
    EditText    phone_input;
    Button      pmh_account_register_Btn;
    RelativeLayout  bac_dim;
    GifTextView pg;
    /**
     * Non-null while a result dialog exists; its OK button resets it to null, which lets the next
     * result build a new dialog.
     */
    AlertDialog.Builder alertDialogBuilder;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pmh_account);
        generalInit();
        // The receiver is registered in onCreate, not onResume, so results that arrive while the
        // screen is paused are still handled.
        registerBroadcasts();
    }

    private void generalInit() {

        email_address_input = (EditText)findViewById(R.id.email_address_input);
        first_name_input = (EditText)findViewById(R.id.first_name_input);
        last_name_input = (EditText)findViewById(R.id.last_name_input);
        res_address_input = (EditText)findViewById(R.id.res_address_input);
        city_input = (EditText)findViewById(R.id.city_input);
        state_input = (EditText)findViewById(R.id.state3_input);
        country_input = (Spinner)findViewById(R.id.country_input);
        postal_input = (EditText)findViewById(R.id.postal_input);
        phone_input = (EditText)findViewById(R.id.phone_input);
        bac_dim = (RelativeLayout)findViewById(R.id.new_account_bac_dim_layout);
        pg = (GifTextView)findViewById(R.id.new_account_loading_pb);
        pmh_account_register_Btn = (Button)findViewById(R.id.pmh_account_register_Btn);
        pmh_account_register_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Phone is required and must be longer than four characters: "1234" is rejected
                // and "12345" passes. Email, first name, last name and the selected country must
                // also be non-empty. Address, city, state and postal code may be blank.
                if((!phone_input.getEditableText().toString().equals("") && phone_input.getEditableText().toString().length() <= 4) 
                        || phone_input.getEditableText().toString().equals("") ||
                        email_address_input.getEditableText().toString().equals("") || first_name_input.getEditableText().toString().equals("") || 
                        last_name_input.getEditableText().toString().equals("") || country_input.getSelectedItem().toString().equals("") ) {
                    setInsightToast(R.string.settings_activity_fill_all_the_filleds, Toast.LENGTH_LONG);
                }else if(!email_address_input.getEditableText().toString().equals("") && !email_address_input.getEditableText().toString().matches(emailPattern)) {
                    setInsightToast(R.string.vod_activity_email_confirmation, Toast.LENGTH_SHORT);
                }else {

                    JSONObject paramsToSend = new JSONObject();

                    try {
                        paramsToSend.put("email", email_address_input.getEditableText().toString());
                        paramsToSend.put("firstName", first_name_input.getEditableText().toString());
                        paramsToSend.put("lastName", last_name_input.getEditableText().toString());
                        paramsToSend.put("address", res_address_input.getEditableText().toString()); 
                        paramsToSend.put("city", city_input.getEditableText().toString());
                        paramsToSend.put("state", state_input.getEditableText().toString());
                        // Country is sent as the text of the spinner's selected item.
                        paramsToSend.put("country", country_input.getSelectedItem().toString());
                        paramsToSend.put("postalCode", postal_input.getEditableText().toString());
                        paramsToSend.put("phone", phone_input.getEditableText().toString());
                        paramsToSend.put("verify", false);
                        // The payload goes to the service as a JSON string; the reply arrives
                        // later through createAccountStatus.
                        CamerasRegistrationPMHService.startActionCreateNewAccount(CreateNewUserPmhActivity.this, paramsToSend.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The overlay and the disabled button prevent a second submission until the
                    // result dialog handles the reply.
                    enableDim(true);//show gifplay view
                    pmh_account_register_Btn.setEnabled(false);


                }
            }
        });

    }

    private void registerBroadcasts() {
        // Receiving account creation status
        LocalBroadcastManager.getInstance(this).registerReceiver(createAccountStatus, new IntentFilter("CreateNewAccountPMHReceived"));
    }

    private void unregisterBroadcasts() {
        // Called from both onBackPressed and onDestroy; LocalBroadcastManager returns quietly for
        // a receiver it no longer holds.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(createAccountStatus);
    }

    public void onBackPressed() {
        super.onBackPressed();

        // Unregistering here stops results from being delivered after the user backs out.
        unregisterBroadcasts();
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);

    }

    protected void onPause() {
        super.onPause();
    };

    @Override
    protected void onDestroy() {
        unregisterBroadcasts();
        super.onDestroy();
    }

    /**
     * Shows or hides the overlay and the GIF together; hiding uses GONE, so they take no layout
     * space.
     */
    private void enableDim(boolean bool) {
        if(bool) {
            bac_dim.setVisibility(View.VISIBLE);
            pg.setVisibility(View.VISIBLE);
        }else {
            bac_dim.setVisibility(View.GONE);
            pg.setVisibility(View.GONE);
        }
    }
    private void showDialogForEmailVerification(String email, String errorCode) {
        enableDim(false);
        // If a builder already exists, a dialog is pending and this result gets no dialog,
        // although the overlay above is still hidden.
        if(alertDialogBuilder == null) {
            alertDialogBuilder = new AlertDialog.Builder(CreateNewUserPmhActivity.this);
            View view = getLayoutInflater().inflate(R.layout.alert_error_codes, null);

            // Any status containing "success" counts as success. Otherwise it is parsed as JSON
            // and its "error" field is shown; for example {"error":"Email taken"} shows "Email
            // taken". A status that is not JSON, or has no "error" key, throws and is shown
            // unchanged.
            if(errorCode.contains("success"))
                ((TextView)view.findViewById(R.id.textforalert)).setText(getString(R.string.create_new_user_pmh_activity_an_email_has_been_sent_to) + " " + email + ". " + getString(R.string.email_verification_msg));
            else
                try{
                    ((TextView)view.findViewById(R.id.textforalert)).setText(new JSONObject(errorCode).getString("error"));
                }catch(Exception e){
                    ((TextView)view.findViewById(R.id.textforalert)).setText(errorCode);
                }

            // The inflated layout, OK button included, becomes the custom title, so the dialog has
            // no buttons of its own.
            alertDialogBuilder.setCustomTitle(view);
            final AlertDialog dialog = alertDialogBuilder.create();
            View ok_btn_alert = view.findViewById(R.id.ok_btn_alert);
            ok_btn_alert.setOnClickListener(new View.OnClickListener()   {
                @Override
                public void onClick(View v) {
                    // On success the dialog closes, the guard resets, and onBackPressed
                    // unregisters the receiver before the screen finishes.
                    if(errorCode.contains("success")) {
                        dialog.dismiss();
                        alertDialogBuilder = null;
                        onBackPressed();
                        finish();
                    }else {
                        dialog.dismiss();
                        // On failure the form stays open and the button is re-enabled for another
                        // attempt.
                        pmh_account_register_Btn.setEnabled(true);
                        alertDialogBuilder = null;
                    }
                }
            });
            // isBackPressed is not declared in this class. When it is set, the dialog is never
            // shown and the builder stays non-null, so later results also get no dialog.
            if(!isBackPressed)
                dialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
