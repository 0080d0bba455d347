/*
 * Shows the outcome of a payment on a billing screen, built once from the launching intent's
 * extras: a success flag, a new-installation flag, billing details and plan as JSON, and the
 * number of days left. loadContent turns those into the image, the title, up to three HTML
 * messages and the button label. The button and the system back key both end in onBackPressed,
 * which either returns normally or, after a successful payment in the new-installation flow,
 * restarts at the sites list. Views must be bound in onCreate before loadContent runs, since it
 * writes to every bound view.
 */
package com.renvotra.gold.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.Billing;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Extra keys callers use to fill this screen; the new-installation flag is read under its own
 * literal key instead.
 */
public class PaymentResultActivity extends BlueActionbarBaseActivity {

    public static final String EXTRA_RESULT_SUCCESSFUL  = "result_successful";
    public static final String EXTRA_BILLING_DETAILS    = "billing_details";
    public static final String EXTRA_PLAN               = "plan";
    public static final String EXTRA_DAYS_LEFT          = "days_left";

    /**
     * Both flags start false and are set only from extras, so a launch without extras shows the
     * failure state and takes the normal back path.
     */
    boolean resultSuccessful = false;
    boolean newInstallationFlow = false;

    @BindView(R.id.message1) TextView mMessage1;
    @BindView(R.id.message2) TextView mMessage2;
    @BindView(R.id.message3) TextView mMessage3;
    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.mainImage) ImageView mMainImage;
    @BindView(R.id.submitBtn) Button mSubmitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_result);

        ButterKnife.bind(this);

        setTitle(TranslationManager.getString(R.string.menu_billing));

        loadContent();
    }

    void loadContent() {
        GeneralSettings.ClientBillingDetails billingDetails = null;
        String planJson = "";
        int daysLeft = 0;

        Intent intent = getIntent();
        if(intent != null && getIntent().getExtras() != null) {
            resultSuccessful = getIntent().getExtras().getBoolean(PaymentResultActivity.EXTRA_RESULT_SUCCESSFUL, false);
            newInstallationFlow = getIntent().getExtras().getBoolean("new_installation_flow", false);
            // Missing billing details fall back to an empty string before parsing; a null result
            // is handled where the name is read.
            billingDetails = BasicConvertibleObject.fromJSON(getIntent().getExtras().getString(PaymentResultActivity.EXTRA_BILLING_DETAILS, ""), GeneralSettings.ClientBillingDetails.class);
            planJson = getIntent().getExtras().getString(PaymentResultActivity.EXTRA_PLAN, "");
            daysLeft = getIntent().getExtras().getInt(PaymentResultActivity.EXTRA_DAYS_LEFT, 0);
        }
        // Parsed even when no extras arrived, so planJson may be empty; a null plan leaves
        // messages 2 and 3 as the layout provides them.
        Billing.Plan plan = Billing.Plan.fromJSON(planJson, Billing.Plan.class);

        String name = billingDetails != null ? billingDetails.getFullName() : "";
        // An empty or missing full name is replaced by the translated generic customer word before
        // being placed into message 1.
        if(TextUtils.isEmpty(name))
            name = TranslationManager.getString(R.string.customer);

        mMainImage.setImageResource(
                resultSuccessful ? R.drawable.payment_successful
                        : R.drawable.payment_failed
        );

        mTitle.setText(
                TranslationManager.getString(
                        resultSuccessful ? R.string.payment_result_success_title
                                : R.string.payment_result_fail_title
                )
        );

        String message1 = TranslationManager.getString(
                resultSuccessful ? R.string.payment_result_success_message1
                        : R.string.payment_result_fail_message1
        );
        // Fills the name into the first placeholder of the translated template, which is then
        // rendered as HTML.
        message1 = UtilsKt.stringFormat(message1, new Object[]{name});
        mMessage1.setText(Html.fromHtml(message1));

        if(plan != null) {
            if(resultSuccessful) {
                Calendar calendar = Calendar.getInstance();
                // The expiry date is today plus daysLeft days; Calendar.add rolls month and year,
                // so 30 days from late in a month lands in the next month.
                calendar.add(Calendar.DAY_OF_MONTH, daysLeft);
                // Prints the day without a leading zero, the abbreviated month name in the device
                // locale and a four-digit year.
                SimpleDateFormat format = new SimpleDateFormat("d/MMM/yyyy");
                // Placeholders in order: amount, plan name, expiry date; a plan total of 9.99
                // becomes "$9.99 USD".
                String message2 = UtilsKt.stringFormat(TranslationManager.getString(R.string.payment_result_success_message2), new Object[]{"$" + plan.total + " USD", plan.name, format.format(calendar.getTime())});
                mMessage2.setText(Html.fromHtml(message2));
            }else{
                mMessage2.setText(Html.fromHtml(TranslationManager.getString(R.string.payment_result_fail_message2)));
            }
            mMessage3.setText(Html.fromHtml(TranslationManager.getString(resultSuccessful ? R.string.payment_result_success_message3 : R.string.payment_result_fail_message3)));
        }

        // The same button reads "go back" on success and "try again" on failure, but both routes
        // go through onBackPressed.
        mSubmitBtn.setText(TranslationManager.getString(resultSuccessful ? R.string.go_back_to_app : R.string.try_again));
    }

    @OnClick(R.id.submitBtn)
    void onSubmitBtnPressed() {
        // Sends the button through the back logic so it and the system back key always behave the
        // same.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Only a successful payment during new installation leaves this flow; any other case
        // simply pops back to the previous screen.
        if(newInstallationFlow && resultSuccessful) {
            Intent intent = new Intent(this, SitesListActivity.class);
            // CLEAR_TOP with NEW_TASK drops the screens above an existing sites list so back does
            // not return to this payment flow.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);
            finish();
        }else
            super.onBackPressed();
    }
}
