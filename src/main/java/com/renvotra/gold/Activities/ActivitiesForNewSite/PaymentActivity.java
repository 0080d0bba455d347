/*
 * Plan selection and checkout screen for a new or renewed site. onStart asks BillingProcessService
 * for plans, and the "plansDataReceived" broadcast fills up to three plan buttons, each tagged
 * with its plan code. Tapping a plan either sends a free order at once or opens the Braintree
 * drop-in, whose result comes back in onActivityResult. Both paths send the same JSON order
 * through startActionClientDataToPMH. The reply arrives as "clientPaymentDataReceived" and leads
 * to EmailSentActivity, or to SitesListActivity for a renewal. Both receivers exist only between
 * onResume and onPause, so broadcasts sent while the screen is paused are not delivered.
 */
package com.renvotra.gold.Activities.ActivitiesForNewSite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.PaymentRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.BillingProcessService;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends InsightBaseActivity {
    private Button plan1, plan2, plan3;
    private TextView payment_text;
    private String siteid, userEmail;
    /**
     * Never assigned, so it stays 0. Both startActivityForResult and the check in onActivityResult
     * use this same value.
     */
    int REQUEST_CODE;
    /**
     * Empty unless the launching intent has a "token" extra. It is passed to the drop-in as the
     * Braintree client token.
     */
    String clientToken = "";
    /**
     * The plan button last tapped. onActivityResult reads its tag as the plan code, so
     * onBraintreeSubmit must have run before a payment result comes back.
     */
    View chosenPlan;
    /**
     * Description labels, indexed the same way as the server's "plans" array.
     */
    private TextView[] plan_text = new TextView[3];
    private View loadingDim;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so the plan list is requested again
        // after returning from the drop-in or another activity.
        getEmailAndSiteID();
        BillingProcessService.startGetPlansForPayment(this, siteid, userEmail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_options_layout);
        generalInit();
        getClientTokenFromIntent();

    }

    private void generalInit() {
        plan1 = (Button) findViewById(R.id.btn_first_plan);
        plan2 = (Button) findViewById(R.id.btn_second_plan);
        plan3 = (Button) findViewById(R.id.btn_third_plan);
        plan_text[2] = (TextView) findViewById(R.id.third_plan_text);
        plan_text[1] = (TextView) findViewById(R.id.second_plan_text);
        plan_text[0] = (TextView) findViewById(R.id.first_plan_text);
        payment_text = (TextView) findViewById(R.id.payment_text);
        loadingDim = findViewById(R.id.loadng_fragment);
    }

    private void getClientTokenFromIntent() {
        if (getIntent().hasExtra("token"))
            clientToken = getIntent().getStringExtra("token");
    }



    private void getEmailAndSiteID() {
        // When a "siteID" extra exists, both values are read from the intent. Otherwise both
        // become empty strings, which are still sent with the plan request.
        if (getIntent().hasExtra("siteID") && getIntent().hasExtra("siteID")) {
            siteid = getIntent().getStringExtra("siteID");
            userEmail = getIntent().getStringExtra("emailID");
        } else {
            siteid = "";
            userEmail = "";
        }
    }

    private boolean isRenewSite() {
        // Only the presence of the "renew" extra matters; its value is ignored.
        return (getIntent().hasExtra("renew"));
    }

    BroadcastReceiver plansDataReceived = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject plans;
            // The payload is expected to be an object with a "plans" array of objects holding
            // name, price and code, plus an optional description, and an optional top-level
            // "announcement".
            if (intent != null && intent.hasExtra("plans")) {

                try {
                    plans = new JSONObject(intent.getStringExtra("plans"));
                    // A plan {"name":"Basic","price":"10"} shows as "Basic     $10". The tag holds
                    // the plan code that onBraintreeSubmit sends.
                    plan1.setText(plans.getJSONArray("plans").getJSONObject(0).getString("name") + "     $" + plans.getJSONArray("plans").getJSONObject(0).getString("price"));
                    plan1.setTag(plans.getJSONArray("plans").getJSONObject(0).getString("code"));

                    plan2.setText(plans.getJSONArray("plans").getJSONObject(1).getString("name") + "     $" + plans.getJSONArray("plans").getJSONObject(1).getString("price"));
                    plan2.setTag(plans.getJSONArray("plans").getJSONObject(1).getString("code"));

                    // isNull also returns true when index 2 is past the end. With a two-plan
                    // array, the third button is hidden, disabled and its description cleared.
                    if (plans.getJSONArray("plans").isNull(2)) {
                        plan3.setVisibility(View.INVISIBLE);
                        plan3.setEnabled(false);
                        plan_text[2].setText("");
                    } else {
                        // A price of "0" drops the dollar part, so {"name":"Trial","price":"0"}
                        // shows as "Trial    ". Only the third button gets this check.
                        plan3.setText(plans.getJSONArray("plans").getJSONObject(2).getString("name") + "    " + (!plans.getJSONArray("plans").getJSONObject(2).getString("price").equals("0") ? "$" + plans.getJSONArray("plans").getJSONObject(2).getString("price") : "") + "");
                        plan3.setTag(plans.getJSONArray("plans").getJSONObject(2).getString("code"));
                    }

                    for (int i = 0; i < plans.getJSONArray("plans").length(); i++) {
                        plan_text[i].setText(plans.getJSONArray("plans").getJSONObject(i).has("description") ? plans.getJSONArray("plans").getJSONObject(i).getString("description") : "");
                    }
                    payment_text.setText(plans.has("announcement") ? plans.getString("announcement") : "");
                    // The loading overlay is removed only after all fields parse. A JSONException
                    // leaves it in place.
                    loadingDim.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    BroadcastReceiver clientPaymentDataReceived = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject params;
            if (intent != null && intent.hasExtra("params")) {

                try {
                    params = new JSONObject(intent.getStringExtra("params"));
                    // Only the presence of the "success" key is tested, not its value. A new site
                    // goes to EmailSentActivity, carrying on the site id, email, serverPassword
                    // and siteLabel from this intent; this activity is not finished. A renewal
                    // clears the stack back to SitesListActivity.
                    if (params.has("success") && !isRenewSite()) {
                        Intent emailIntent = new Intent(PaymentActivity.this, EmailSentActivity.class);
                        emailIntent.putExtra("siteID", siteid);
                        emailIntent.putExtra("emailID", userEmail);
                        emailIntent.putExtra("serverPassword", getIntent().getStringExtra("serverPassword"));
                        emailIntent.putExtra("siteLabel", getIntent().getStringExtra("siteLabel"));
                        startActivity(emailIntent);
                    } else if (params.has("success") && isRenewSite()) {
                        Intent renewIntent = new Intent(PaymentActivity.this, SitesListActivity.class);
                        renewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(renewIntent);
                        overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);
                        finish();
                    } else if (params.has("error")) {
                        // The server's error text is shown, and the overlay is hidden so the user
                        // can choose a plan again.
                        setInsightToast(params.getString("error"), Toast.LENGTH_SHORT);
                        loadingDim.setVisibility(View.GONE);
                    } else {
                        setInsightToast(R.string.error_please_try_again, Toast.LENGTH_SHORT);
                        loadingDim.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void onBraintreeSubmit(View v) {
        chosenPlan = v;
        // The plan code "FREE" skips the drop-in completely.
        if (!chosenPlan.getTag().equals("FREE")) {

            PaymentRequest paymentRequest = new PaymentRequest()
                    .clientToken(clientToken).disablePayPal();
            startActivityForResult(paymentRequest.getIntent(this), REQUEST_CODE);
        } else {
            // Site id and email are read straight from the intent here, so the empty-string
            // fallback from getEmailAndSiteID does not apply.
            siteid = getIntent().getStringExtra("siteID");
            userEmail = getIntent().getStringExtra("emailID");
            JSONObject purchaseDataForPMH = new JSONObject();
            try {
                // For a free plan the nonce is the literal string "null". The order looks like
                // {"client_nonce":"null","email":…,"siteName":…,"plan":"FREE"}.
                purchaseDataForPMH.put("client_nonce", "null");
                purchaseDataForPMH.put("email", userEmail);
                purchaseDataForPMH.put("siteName", siteid);
                purchaseDataForPMH.put("plan", chosenPlan.getTag());
                BillingProcessService.startActionClientDataToPMH(this, purchaseDataForPMH.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // The overlay is shown for every result with this request code. The error cases below
            // hide it, or later the payment reply receiver does.
            loadingDim.setVisibility(View.VISIBLE);
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The nonce is read from the drop-in's result extra. It is then sent in the
                    // same JSON shape the free path uses, with the real nonce in "client_nonce".
                    PaymentMethodNonce paymentMethodNonce = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE");
                    try {
                        String nonce = paymentMethodNonce.getNonce();
                        siteid = getIntent().getStringExtra("siteID");
                        userEmail = getIntent().getStringExtra("emailID");
                        JSONObject purchaseDataForPMH = new JSONObject();
                        purchaseDataForPMH.put("client_nonce", nonce);
                        purchaseDataForPMH.put("email", userEmail);
                        purchaseDataForPMH.put("siteName", siteid);
                        purchaseDataForPMH.put("plan", chosenPlan.getTag());
                        BillingProcessService.startActionClientDataToPMH(this, purchaseDataForPMH.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    // A cancelled drop-in sends nothing.
                    break;
                // Drop-in error result codes
                case 2:
                // All three codes show the same internet-error message and hide the overlay.
                case 3:
                case 4:
                    setInsightToast(getString(R.string.braintree_internet_error), Toast.LENGTH_LONG);
                    loadingDim.setVisibility(View.GONE);
                    break;
            }
        }
    }


    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(plansDataReceived,
                new IntentFilter("plansDataReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(clientPaymentDataReceived,
                new IntentFilter("clientPaymentDataReceived"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered on every pause, so each registration has a
        // matching unregister.
        registerReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(plansDataReceived);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clientPaymentDataReceived);


    }

}
