/*
 * Collects a new account's contact details from a form, checks the required fields, sends them as
 * a JSON body through SwanV1User, and shows the server's reply in a dialog. The register button's
 * click handler validates the form and calls createNewAccount. That method dims the screen and
 * disables the button until the response arrives, and the response handler then restores both and
 * calls showDialogForEmailVerification. A reply containing "success" closes the screen once the
 * user confirms, while any other reply shows its error text so the user can correct the form and
 * retry.
 */
package com.renvotra.gold.Activities.ActivitiesForNewInstallation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.SwanV1User;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

public class CreateNewUserPmhActivity extends InsightBaseActivity {

    /**
     * Form inputs bound in generalInit; createNewAccount reads each one's current text at request
     * time.
     */
    EditText email_address_input, first_name_input, last_name_input,res_address_input,city_input,state_input,postal_input,phone_input;
    Spinner country_input;
    /**
     * Non-null only while a result dialog has been built and not yet dismissed;
     * showDialogForEmailVerification uses this to avoid stacking a second dialog.
     */
    AlertDialog.Builder alertDialogBuilder;
    Button pmh_account_register_Btn;
    /**
     * Overlay and loading animation, shown and hidden together by enableDim.
     */
    RelativeLayout bac_dim;
    GifTextView pg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pmh_account);
        // generalInit must run after setContentView, since every findViewById looks up views in
        // that layout.
        generalInit();
    }

    private void generalInit() {
        email_address_input = (EditText) findViewById(R.id.email_address_input);
        first_name_input = (EditText) findViewById(R.id.first_name_input);
        last_name_input = (EditText) findViewById(R.id.last_name_input);
        res_address_input = (EditText) findViewById(R.id.res_address_input);
        city_input = (EditText) findViewById(R.id.city_input);
        state_input = (EditText) findViewById(R.id.state3_input);
        country_input = (Spinner) findViewById(R.id.country_input);
        postal_input = (EditText) findViewById(R.id.postal_input);
        phone_input = (EditText) findViewById(R.id.phone_input);
        bac_dim = (RelativeLayout) findViewById(R.id.new_account_bac_dim_layout);
        pg = (GifTextView) findViewById(R.id.new_account_loading_pb);

        pmh_account_register_Btn = (Button) findViewById(R.id.pmh_account_register_Btn);
        pmh_account_register_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because && binds tighter than ||, the phone rule reads: reject if empty, or if
                // non-empty but at most 4 characters, so "1234" is refused and "12345" passes.
                // Email, first name, last name and the selected country must also be non-empty;
                // address, city, state and postal code may be left blank.
                if (!phone_input.getEditableText().toString().equals("") && phone_input.getEditableText().toString().length() <= 4 ||
                                    phone_input.getEditableText().toString().equals("") ||
                                    email_address_input.getEditableText().toString().equals("") ||
                                    first_name_input.getEditableText().toString().equals("") ||
                                    last_name_input.getEditableText().toString().equals("") ||
                                   country_input.getSelectedItem().toString().equals("")) {
                    setInsightToast(R.string.settings_activity_fill_all_the_filleds, Toast.LENGTH_LONG);
                } else {
                    // Reached only with a non-empty email, so the format check against
                    // emailPattern decides; a mismatch shows a short toast and nothing is sent.
                    if(!email_address_input.getEditableText().toString().equals("") && !email_address_input.getEditableText().toString().matches(emailPattern)) {
                        setInsightToast(R.string.vod_activity_email_confirmation, Toast.LENGTH_SHORT);
                    }else {
                        createNewAccount();;
                    }
                }
            }
        });
    }

    void createNewAccount(){
        // Optional fields are sent as empty strings when left blank, and "verify" is always false
        // in this request body.
        JSONObject json = new JSONObject();
        try {
            json.put("email", email_address_input.getEditableText().toString());
            json.put("firstName", first_name_input.getEditableText().toString());
            json.put("lastName", last_name_input.getEditableText().toString());
            json.put("address", res_address_input.getEditableText().toString());
            json.put("city", city_input.getEditableText().toString());
            json.put("state", state_input.getEditableText().toString());
            json.put("country", country_input.getSelectedItem().toString());
            json.put("postalCode", postal_input.getEditableText().toString());
            json.put("phone", phone_input.getEditableText().toString());
            json.put("verify", false);
        } catch (JSONException e) {
        }

        // Dimming the screen and disabling the button block repeat submissions while the request
        // is in flight.
        enableDim(true);
        pmh_account_register_Btn.setEnabled(false);

        SwanV1User swanV1User = new SwanV1User(new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                // Skips all view work if the activity is already finishing, for example when the
                // user backed out before the reply came.
                if (!isFinishing()) {
                    enableDim(false);
                    pmh_account_register_Btn.setEnabled(true);
                    // The email is re-read from the field here, so the dialog names whatever the
                    // field holds when the reply arrives.
                    showDialogForEmailVerification(email_address_input.getEditableText().toString(), response.data);
                }
            }
        });
        swanV1User.requestCreateNewAccount(json.toString()).execute(this);
    }
    @Override
    public void onBackPressed() {
        // The custom transition is set right after the back navigation so it replaces the default
        // animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
    }

    private void enableDim(boolean enable) {
        if(enable){
            bac_dim.setVisibility(View.VISIBLE);
            pg.setVisibility(View.VISIBLE);
        }else{
            bac_dim.setVisibility(View.GONE);
            pg.setVisibility(View.GONE);
        }
    }

    private void showDialogForEmailVerification(String emailAddress, final String data){
        enableDim(false);
        // When a dialog is already pending the call does nothing, so a second reply cannot open
        // another one.
        if(alertDialogBuilder == null){
            // Instance builder
            alertDialogBuilder = new AlertDialog.Builder(this);
            // inflate alert_error_codes.xml for the dialog's custom title
            View customView = getLayoutInflater().inflate(R.layout.alert_error_codes, null);
            // Success is detected by a substring match on the raw reply body, not by parsing it.
            if(data.contains("success")){
                ((TextView)customView.findViewById(R.id.error_code_desc)).setText(TranslationManager.getString(R.string.create_new_user_pmh_activity_an_email_has_been_sent_to)+
                        " "+emailAddress + ". "+ TranslationManager.getString(R.string.email_verification_msg));

            }else {
                try {
                    // Failure replies are expected as JSON with an "error" field; if parsing fails
                    // or the field is missing, the raw reply text is shown instead.
                    JSONObject jo = new JSONObject(data);
                    ((TextView) customView.findViewById(R.id.error_code_desc)).setText(jo.getString("error"));
                }catch (Exception ex){
                    ((TextView) customView.findViewById(R.id.error_code_desc)).setText(data);
                }
            }
            alertDialogBuilder.setCustomTitle(customView);

            // create alert dialog
            final AlertDialog dialog = alertDialogBuilder.create();
            // Clearing the builder on any dismissal, including back or an outside touch, lets a
            // later reply build a new dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    alertDialogBuilder = null;
                }
            });
            // click handling from alert_error_codes.xml
            customView.findViewById(R.id.continue_btn_alert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On success the button closes the screen; on failure it re-enables the
                    // register button so the user can edit and resubmit.
                    if(data.contains("success")) {
                        dialog.dismiss();
                        alertDialogBuilder = null;
                        onBackPressed();
                        finish();
                    }else{
                        dialog.dismiss();
                        pmh_account_register_Btn.setEnabled(true);
                        alertDialogBuilder = null;
                    }
                }
            });
            // The dialog is only shown while isBackPressed is false.
            if(!isBackPressed) {
                dialog.show();
            }
        }
    }
}
