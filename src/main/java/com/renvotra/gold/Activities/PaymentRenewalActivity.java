/*
 * Lets the user renew or start a subscription for a site. It loads the site's remaining days,
 * fetches billing plans when renewal is allowed, and walks a purchase through a chain of screens
 * and server calls. The pay button requests a client token, which opens the billing-details
 * screen; its result triggers a server preview, which opens the preview screen; that result either
 * launches the Braintree Drop-in with 3-D Secure or, for free plans, posts the purchase at once
 * with an empty nonce and device data. The fields selectedPlan, mClientToken, mPreviewData and
 * site carry state between these steps. A successful purchase adds the plan's days to the site and
 * saves it.
 */
package com.renvotra.gold.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.ThreeDSecureAdditionalInformation;
import com.braintreepayments.api.models.ThreeDSecurePostalAddress;
import com.braintreepayments.api.models.ThreeDSecureRequest;
import com.google.common.base.CharMatcher;
import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.CustomViews.LoadingScreenDialog;
import com.renvotra.gold.CustomViews.MediaFilesDownloadConfirmationSheet;
import com.renvotra.gold.CustomViews.SubscriptionOptionsListView;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.NetworkReceiver;
import com.renvotra.gold.Managers.NewInstallationResetHelper;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.Billing;
import com.renvotra.gold.Models.BillingPreviewV5ApiResponse;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.V5Site;
import com.renvotra.gold.Models.VersionNumber;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.SwanGetBillingClientToken;
import com.renvotra.gold.volley.SwanGetBillingPlans;
import com.renvotra.gold.volley.SwanGetBillingPreview;
import com.renvotra.gold.volley.SwanSetPurchaseData;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

import timber.log.Timber;

public class PaymentRenewalActivity extends BlueActionbarBaseActivity implements NetworkReceiver.OnConnectivityChangeListener {
    /**
     * Renewal is offered only when the site has at most this many days left; the value is also
     * formatted into the note shown when renewal is not allowed.
     */
    public static final int MAXIMUM_DAYS_LEFT_FOR_RENEW = 120;
    /**
     * Intent extra read in getSiteInfo. When true, exit reopens SitesListActivity, a successful
     * purchase calls sendResetCommand, and the flag is passed on to PaymentResultActivity.
     */
    public static final String KEY_NEW_INSTALLATION_FLOW = "new_installation_flow";
    /**
     * SimpleDateFormat pattern for the renewal date: two-digit day, abbreviated month name and
     * four-digit year, formatted with the default locale.
     */
    public static final String PAYMENT_DATE_REPRESENTATION = "dd/MMM/yyyy";

    @BindView(R.id.days_left_tv)
    TextView daysLeft;
    @BindView(R.id.renewal_date)
    TextView renewalDate;
    @BindView(R.id.date_tv)
    TextView date;
    @BindView(R.id.plans_lv)
    SubscriptionOptionsListView subscriptionOptionsListView;
    @BindView(R.id.payBtn)
    Button payBtn;
    @BindView(R.id.note_tv)
    TextView note_tv;
    @BindView(R.id.choose_tv)
    TextView choose_tv;
    @BindView(R.id.site_details_title)
    TextView siteDetailsTitle;
    @BindView(R.id.billing_details_relative)
    LinearLayout billingDetailsRelative;
    @BindView(R.id.migrationOffer)
    ViewGroup migrationOffer;
    @BindView(R.id.moTitle)
    TextView moTitle;
    @BindView(R.id.moDuration)
    TextView moDuration;
    @BindView(R.id.moCost)
    TextView moCost;
    @BindView(R.id.moDetails)
    TextView moDetails;
    @BindView(R.id.remaining)
    TextView remainingText;

    /**
     * Set either by tapping a row in the plan list or, when a migration offer is shown, to the
     * first plan in the response. It drives the pay button label, the preview request, the Drop-in
     * amount and the purchase call.
     */
    public Billing.Plan selectedPlan;

    int REQUEST_CODE_BRAINTREE = 1009;
    int REQUEST_CODE_CLIENT_BILLING_DETAILS = 1008;
    /**
     * Not a real Activity result: onActivityResult passes it to itself to reuse the Braintree
     * branch for free plans without launching Drop-in, so its Intent is null.
     */
    static final int SELECTED_FREE = 256;
    int REQUEST_CODE_BILLING_PREVIEW = 1007;
    /**
     * Stops overlapping plan requests; set before the request is sent and cleared in its callback.
     */
    boolean mIsRequestingPlans = false;
    boolean mNewInstallationFlow = false;
    SitesFromDbModel site;
    /**
     * Fetched anew on every pay tap. While it reports a pending payment, togglePayBtn keeps the
     * button disabled whatever is passed to it.
     */
    Billing.ClientTokenResponse mClientToken;
    Billing.PlansResponse plansResult;
    BillingPreviewV5ApiResponse mPreviewData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_renewal_layout);

        ButterKnife.bind(this);
        setTitle(TranslationManager.getString(R.string.menu_billing));

        // Clears any stored billing details, so getPreviewData returns early until details are
        // stored again.
        RuntimeStatusManager.getInstance().setClientBillingDetails(null);

        // The site must be resolved before initViews, which reads its days left.
        getSiteInfo();

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Within this class, getSitePlans is reached only from onConnectivityChange and from its
        // own retry, so plans load through this listener.
        NetworkReceiver.addOnConnectivityChangeListener(this, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NetworkReceiver.removeConnectivityChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, since a purchase can raise days left above the renewal
        // limit.
        subscriptionOptionsListView.setVisibility(canRenew() ? View.VISIBLE : View.GONE);
        // The "choose" label appears only when renewal is allowed and at least one plan has
        // loaded.
        choose_tv.setVisibility(canRenew() && plansResult != null && plansResult.getPlans() != null && plansResult.getPlans().size() > 0 ? View.VISIBLE : View.GONE);

        payBtn.setVisibility(canRenew() ? View.VISIBLE : View.GONE);
        note_tv.setVisibility(canRenew() ? View.GONE : View.VISIBLE);
        note_tv.setText(UtilsKt.stringFormat(TranslationManager.getString(R.string.subscrption_renew_note), String.valueOf(MAXIMUM_DAYS_LEFT_FOR_RENEW)));
        // Re-applied after resume so the offer view, list footer and pay button stay in step with
        // plansResult.
        updateMigrationOffer();
    }

    @Override
    public void onBackPressed() {
        // While renewal is possible, back opens a confirmation sheet instead of leaving: "yes"
        // calls exit, while "no" and dismissal keep the screen.
        if (canRenew()) {
            MediaFilesDownloadConfirmationSheet sheet = MediaFilesDownloadConfirmationSheet.newInstance();
            sheet.setOnDisplayListener(new MediaFilesDownloadConfirmationSheet.OnDisplayListener() {
                @Override
                public void onDisplay() {
                    sheet.message1.setText(TranslationManager.getString(R.string.exit_screen_confirmation));
                    sheet.message2.setText(TranslationManager.getString(R.string.resume_payment_message));
                    sheet.checkboxContainer.setVisibility(View.GONE);
                    sheet.positiveBtn.setText(TranslationManager.getString(R.string.yes));
                    sheet.negativeBtn.setText(TranslationManager.getString(R.string.No));
                }

                @Override
                public void onPositiveBtnClick() {
                    exit();
                }

                @Override
                public void onNegativeBtnClick() {
                }

                @Override
                public void onDismiss() {
                }
            });
            sheet.show(getSupportFragmentManager(), "sheet");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * In the new-installation flow, leaving starts SitesListActivity with CLEAR_TOP and NEW_TASK
     * before finishing; otherwise it only finishes.
     */
    void exit() {
        if (mNewInstallationFlow) {
            Intent intent = new Intent(PaymentRenewalActivity.this, SitesListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Resolves the site in order: the database record for the siteID extra if the data source is
     * open, then a model built from the Intent extras, then RuntimeStatusManager's site, then an
     * empty model. The site is therefore never null afterwards. A missing daysLeft extra gives 0,
     * which makes isNewSite true.
     */
    private void getSiteInfo() {

        Intent intent = getIntent();
        if (intent != null) {

            mNewInstallationFlow = intent.getBooleanExtra(KEY_NEW_INSTALLATION_FLOW, false);

            if (intent.hasExtra("siteID")) {
                if (dataSource != null) {
                    if (dataSource.isOpen()) {
                        site = dataSource.getLoggedInSite(dataSource.getActualSiteId(intent.getStringExtra("siteID")));
                    }
                }
                // Reached when the database is closed, absent or has no record, so the screen can
                // still work from the extras alone.
                if (site == null) {
                    site = new SitesFromDbModel();
                    site.setDaysLeft(intent.getIntExtra("daysLeft", 0));
                    site.setSiteUserId(intent.getStringExtra("siteID"));
                    site.setSiteEmailId(intent.getStringExtra("emailID"));
                    site.setInstallerEmail(intent.getStringExtra("installerEmail"));
                    site.setPanelSerialNo(intent.getStringExtra("panelSerial"));

                }
            }
        }

        if (site == null) {
            site = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        }

        if (site == null) {
            site = new SitesFromDbModel();
        }
    }

    /**
     * True for zero or negative days left; for example, 0 hides the site-details block and
     * switches the plan label to "select subscription plan" in checkNewSite.
     */
    boolean isNewSite() {
        return site != null && site.getDaysLeft() <= 0;
    }

    /**
     * Inclusive upper bound: 120 days left allows renewal and 121 does not. Expired sites with
     * negative days also qualify.
     */
    boolean canRenew() {
        return site != null && site.getDaysLeft() <= MAXIMUM_DAYS_LEFT_FOR_RENEW;
    }

    /**
     * Does nothing when offline, finishing, already requesting or not renewable. A resultCode of
     * -1 marks an ignored response and triggers an immediate new request.
     */
    private void getSitePlans() {
        if (!isNetworkConnected(this)) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        if (mIsRequestingPlans) {
            return;
        }

        if (!canRenew()) {
            return;
        }

        mIsRequestingPlans = true;
        new SwanGetBillingPlans(site.getSiteUserId(), site.getSiteEmailId(), site.getPanelSerialNo(), response -> {
            if (isFinishing()) {
                return;
            }

            // Cleared before the retry below so the in-flight guard lets the recursive call
            // through.
            mIsRequestingPlans = false;

            if (response.resultCode != -1) {
                // actual response from server

                plansResult = Billing.PlansResponse.fromJSON(response.data, Billing.PlansResponse.class);
                // The list is filled first; updateMigrationOffer may then empty it again and show
                // a single offered plan instead.
                if (plansResult != null && plansResult.getPlans() != null) {
                    subscriptionOptionsListView.setData(plansResult.getPlans());
                    choose_tv.setVisibility(canRenew() && plansResult.getPlans().size() > 0 ? View.VISIBLE : View.GONE);

                    updateMigrationOffer();
                }
            } else {
                // ignored response: request the plans again
                getSitePlans();
            }
        }).execute(this);
    }

    /**
     * Starts by hiding the offer and the list footer, and shows the offer only when additionalYear
     * is at least 1. If plans exist, the first becomes selectedPlan, the list is emptied, its
     * footer shown and the pay button enabled. Any exception is swallowed, leaving the views as
     * far as they got.
     */
    void updateMigrationOffer() {
        migrationOffer.setVisibility(View.GONE);
        subscriptionOptionsListView.getAdapter().setShowFooter(false);

        if (plansResult == null || plansResult.data == null || plansResult.data.migration == null || plansResult.data.migration.additionalYear <= 0) {
            return;
        }

        try {
            Billing.Migration migration = plansResult.data.migration;
            // Chooses the singular string for exactly one year and the plural for more; for
            // example, additionalYear 3 formats "3" into the plural text, which then goes into the
            // offer title.
            String yearText = TranslationManager.getString(migration.additionalYear == 1 ? R.string.billing_description_Year : R.string.billing_description_Years);
            yearText = UtilsKt.stringFormat(yearText, String.valueOf(migration.additionalYear));
            moTitle.setText(UtilsKt.stringFormat(TranslationManager.getString(R.string.migration_offer_text21), yearText));

            migrationOffer.setVisibility(View.VISIBLE);
            moDuration.setVisibility(View.GONE);
            moCost.setVisibility(View.GONE);
            moDetails.setVisibility(View.GONE);

            if (plansResult.data.plans == null || plansResult.data.plans.size() <= 0) {
                return;
            }

            Billing.Plan plan = plansResult.data.plans.get(0);
            selectedPlan = plan;

            moDuration.setVisibility(View.VISIBLE);
            moDuration.setText(plan.name);

            moCost.setVisibility(View.VISIBLE);
            // Paid plans show price with markers, for example price 49.99 gives "$49.99 USD*";
            // free plans show the free-of-charge resource text.
            moCost.setText(plan.isFree() ? getResources().getText(R.string.free_of_charge) : "$" + plan.price + " USD*");

            moDetails.setVisibility(View.VISIBLE);
            // The "**" marker follows the description only when there is one; an empty description
            // gives an empty line.
            moDetails.setText(!TextUtils.isEmpty(plan.description) ? plan.description + "**" : "");

            // Emptying the list leaves the offered plan as the only choice, so the plan label is
            // hidden too.
            subscriptionOptionsListView.setData(null);
            subscriptionOptionsListView.getAdapter().setShowFooter(true);
            choose_tv.setVisibility(View.GONE);
            togglePayBtn(true);
        } catch (Exception e) {
        }
    }

    /**
     * Shows a loading dialog and requests a client token. If the activity is finishing, the
     * callback returns before dismissing the dialog.
     */
    private void getClientToken() {
        LoadingScreenDialog loadingScreenDialog = LoadingScreenDialog.show(this, null);
        new SwanGetBillingClientToken(site.getSiteUserId(), site.getSiteEmailId(), new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                if (isFinishing()) {
                    return;
                }

                loadingScreenDialog.dismiss();
                mClientToken = Billing.ClientTokenResponse.fromJSON(response.data, Billing.ClientTokenResponse.class);

                // A missing response, an empty token or a pending payment disables the pay button.
                // The toast appears only when no pending payment is reported, since in that case
                // togglePayBtn already shows the pending text.
                if (mClientToken == null || TextUtils.isEmpty(mClientToken.getToken()) || mClientToken.isPaymentPending()) {
                    togglePayBtn(false);

                    if (mClientToken == null || !mClientToken.isPaymentPending()) {
                        Toast toast = Toast.makeText(PaymentRenewalActivity.this, TranslationManager.getString(R.string.braintree_internet_error), Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    // A usable token moves on to collecting billing details; Drop-in uses the
                    // stored token later.
                    goToClientDetails();
                }

            }
        }).execute(this);
    }

    /**
     * Shows today plus the site's days left; for example, 30 days left shows the date 30 days from
     * now, and negative days move the date back.
     */
    private void setRenewalDate() {
        SimpleDateFormat df = new SimpleDateFormat(PAYMENT_DATE_REPRESENTATION);
        Calendar c = Calendar.getInstance();
        c.setTime(c.getTime());
        c.add(Calendar.DAY_OF_YEAR, site.getDaysLeft());
        String output = df.format(c.getTime());
        date.setText(output);
    }

    private void initViews() {

        // Fills the day count into the translated "days" format string.
        daysLeft.setText(UtilsKt.stringFormat(TranslationManager.getString(R.string.days), site.getDaysLeft()));
        setRenewalDate();

        siteDetailsTitle.setText(TranslationManager.getString(R.string.site_details));
        remainingText.setText(TranslationManager.getString(R.string.remaining_days_expire) + ":");
        renewalDate.setText(TranslationManager.getString(R.string.renewal_date) + ":");
        choose_tv.setText(TranslationManager.getString(R.string.choose_your_plan));

        // On selection, clears every row's flag, marks the chosen plan, stores it and enables the
        // pay button. notifyDataSetChanged redraws the rows so only that one appears selected.
        subscriptionOptionsListView.getAdapter().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                subscriptionOptionsListView.clearSelections();
                if (subscriptionOptionsListView.getData() != null && subscriptionOptionsListView.getData().get(position) instanceof Billing.Plan) {
                    ((Billing.Plan) subscriptionOptionsListView.getData().get(position)).selected = true;
                    selectedPlan = (Billing.Plan) subscriptionOptionsListView.getData().get(position);
                    togglePayBtn(true);
                }
                subscriptionOptionsListView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Everything optional starts hidden and the pay button disabled until a plan is chosen.
        // checkNewSite then shows the site details again for sites that are not new.
        siteDetailsTitle.setVisibility(View.GONE);
        billingDetailsRelative.setVisibility(View.GONE);
        choose_tv.setVisibility(View.GONE);
        migrationOffer.setVisibility(View.GONE);

        togglePayBtn(false);

        checkNewSite();
    }

    void checkNewSite() {
        boolean newSite = isNewSite();
        siteDetailsTitle.setVisibility(newSite ? View.GONE : View.VISIBLE);
        billingDetailsRelative.setVisibility(newSite ? View.GONE : View.VISIBLE);
        choose_tv.setText(TranslationManager.getString(newSite ? R.string.select_subscription_plan : R.string.choose_your_plan));
    }

    /**
     * A pending payment always forces the disabled state and the pending label. Otherwise, an
     * enabled button with a free plan reads "start free trial" with terminDays filled in, for
     * example 14, and every other case reads "continue".
     */
    void togglePayBtn(boolean enabled) {
        boolean isPending = (mClientToken != null && mClientToken.isPaymentPending());
        if (isPending) {
            enabled = false;
        }

        payBtn.setEnabled(enabled);
        payBtn.setTextColor(enabled ? 0xFFFFFFFF : 0xFF888888);
        payBtn.setBackgroundResource(enabled ? R.drawable.bg_media_files_sheet_positive_btn : R.drawable.pay_btn_border);
        payBtn.setText(enabled && selectedPlan != null && selectedPlan.isFree() ? UtilsKt.stringFormat(TranslationManager.getString(R.string.start_free_trial), String.valueOf(selectedPlan.terminDays)) : TranslationManager.getString(R.string.continue_txt));
        // Runs after the label above so the pending text overrides both the trial and continue
        // labels.
        payBtn.setText(isPending ? TranslationManager.getString(R.string.another_payment_pending) : payBtn.getText());
    }

    /**
     * Ignored until a plan is selected; otherwise starts the purchase chain by fetching a fresh
     * client token.
     */
    public void onBraintreeSubmit(View v) {
        if (selectedPlan != null) {
            getClientToken();
        }
    }


    /**
     * Its RESULT_OK is handled in onActivityResult, which then requests the billing preview.
     */
    void goToClientDetails() {
        Intent intent = new Intent(this, ClientBillingDetailsActivity.class);
        intent.putExtra("siteName", site.getSiteUserId());
        intent.putExtra("siteEmail", site.getSiteEmailId());
        startActivityForResult(intent, REQUEST_CODE_CLIENT_BILLING_DETAILS);
    }

    /**
     * Builds the 3-D Secure address from stored billing details. A first or last name with any
     * non-ASCII character is sent as empty, and any exception, such as missing details or a
     * missing country, falls back to a blank address. The amount is selectedPlan.total, which
     * getPreviewData sets from the preview, and mClientToken must already be set by
     * getClientToken.
     */
    void goToBraintree() {
        ThreeDSecurePostalAddress address;
        try {
            GeneralSettings.ClientBillingDetails data = RuntimeStatusManager.getInstance().getClientBillingDetails();

            address = new ThreeDSecurePostalAddress()
                    .givenName(CharMatcher.ascii().matchesAllOf(data.firstName) ? data.firstName : "")
                    .surname(CharMatcher.ascii().matchesAllOf(data.lastName) ? data.lastName : "")
                    .streetAddress(data.address1)
                    .extendedAddress(data.address2)
                    .locality(data.city)
                    .postalCode(data.zipCode)
                    .countryCodeAlpha2(data.country.getCode());
        } catch (Exception e) {
            address = new ThreeDSecurePostalAddress();
        }
        ThreeDSecureAdditionalInformation additionalInformation = new ThreeDSecureAdditionalInformation()
                .shippingAddress(address)
                .deliveryEmail(site.getSiteEmailId())
                .orderDescription(getString(R.string.paradox_swan_description));


        ThreeDSecureRequest threeDSecureRequest = new ThreeDSecureRequest()
                .amount(String.valueOf(selectedPlan.total))
                .email(site.getSiteEmailId())
                .versionRequested("2");

        threeDSecureRequest.additionalInformation(additionalInformation);

        DropInRequest dropInRequest = new DropInRequest()
                .requestThreeDSecureVerification(true)
                .threeDSecureRequest(threeDSecureRequest)
                .clientToken(mClientToken.getToken())
                .collectDeviceData(true);

        startActivityForResult(dropInRequest.getIntent(this), REQUEST_CODE_BRAINTREE);
    }

    /**
     * Passes the site, billing details, plan and preview to the preview screen as JSON strings,
     * using an empty string for any that is absent.
     */
    void goToBillingPreview() {
        GeneralSettings.ClientBillingDetails details = RuntimeStatusManager.getInstance().getClientBillingDetails();

        Intent intent = new Intent(this, BillingPreviewActivity.class);
        intent.putExtra(BillingPreviewActivity.getEXTRA_SITE_NAME(), site.getSiteUserId());
        intent.putExtra(BillingPreviewActivity.getEXTRA_SITE_EMAIL(), site.getSiteEmailId());
        intent.putExtra(BillingPreviewActivity.getEXTRA_DETAILS(), details != null ? details.toJSON().toString() : "");
        intent.putExtra(BillingPreviewActivity.getEXTRA_PLAN(), selectedPlan != null ? selectedPlan.toJSON().toString() : "");
        intent.putExtra(BillingPreviewActivity.getEXTRA_PREVIEW_DATA(), mPreviewData != null ? mPreviewData.toJSON().toString() : "");
        startActivityForResult(intent, REQUEST_CODE_BILLING_PREVIEW);
    }

    /**
     * Routes each step of the chain. In the Braintree branch, RESULT_OK reads the nonce and device
     * data from the Drop-in result, while SELECTED_FREE keeps both empty and never touches the
     * null Intent. Cancel does nothing, and any other code shows an error toast. Billing-details
     * OK requests the preview; preview OK either re-enters here for free plans or launches
     * Drop-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_BRAINTREE) {

            if (resultCode == Activity.RESULT_OK || resultCode == SELECTED_FREE) {
                String nonce = "";
                String deviceData = "";
                if (resultCode == Activity.RESULT_OK) {
                    DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                    nonce = result.getPaymentMethodNonce().getNonce();
                    deviceData = result.getDeviceData();
                }

                // send the payment method nonce to the server
                setPurchaseData(nonce, deviceData);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // the user canceled
            } else {
                setInsightToast(TranslationManager.getString(R.string.braintree_internet_error), Toast.LENGTH_LONG);
            }

        } else if (requestCode == REQUEST_CODE_CLIENT_BILLING_DETAILS && resultCode == Activity.RESULT_OK) {

            getPreviewData();

        } else if (requestCode == REQUEST_CODE_BILLING_PREVIEW && resultCode == Activity.RESULT_OK) {
            // Free plans skip payment entry by re-entering the Braintree branch with the synthetic
            // SELECTED_FREE code.
            if (selectedPlan != null && selectedPlan.isFree()) {
                onActivityResult(REQUEST_CODE_BRAINTREE, SELECTED_FREE, null);
            } else {
                goToBraintree();
            }
        }
    }

    /**
     * Posts the purchase, sending an empty customer id or plan code when either is missing. An
     * unparseable response shows a retry toast. On success, the plan's days are added, for example
     * 10 left plus terminDays 365 gives 375, and are written both to the site and to its stored
     * JSON. The site is then saved, and in the new-installation flow a reset command is sent.
     */
    void setPurchaseData(final String nonce, final String deviceData) {
        String siteName = site.getSiteUserId();
        String emailId = site.getSiteEmailId();
        String installerEmailId = (site.getInstallerEmail() == null) ? "" : site.getInstallerEmail();
        LoadingScreenDialog loadingScreenDialog = LoadingScreenDialog.show(this, null);
        new SwanSetPurchaseData(nonce, deviceData, RuntimeStatusManager.getInstance().getClientBillingDetails() != null ? RuntimeStatusManager.getInstance().getClientBillingDetails().customerId : "", emailId, installerEmailId, siteName, selectedPlan != null && selectedPlan.code != null ? selectedPlan.code : "", new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {

                if (isFinishing()) {
                    return;
                }

                loadingScreenDialog.dismiss();
                Billing.PurchaseResponse purchaseResponse = Billing.PurchaseResponse.fromJSON(response.data, Billing.PurchaseResponse.class);
                if (selectedPlan == null || purchaseResponse == null) {
                    if (purchaseResponse == null) {
                        PaymentRenewalActivity.this.setInsightToast(TranslationManager.getString(R.string.error_please_try_again), Toast.LENGTH_SHORT);
                    }
                } else {

                    boolean isSuccess = purchaseResponse.isSuccess();
                    if (isSuccess) {

                        // Days left is incremented rather than replaced, so unused days carry over
                        // into the new period.
                        int daysLeft = site.getDaysLeft();
                        daysLeft += selectedPlan.terminDays;
                        site.setDaysLeft(daysLeft);
                        PaymentRenewalActivity.this.daysLeft.setText(UtilsKt.stringFormat(TranslationManager.getString(R.string.days), site.getDaysLeft()));

                        // Keeps the stored site JSON consistent with the new day count, creating a
                        // fresh V5Site when the stored data does not parse.
                        V5Site v5Site = V5Site.fromJSON(site.getSiteSwanData(), V5Site.class);
                        if (v5Site == null) {
                            v5Site = new V5Site();
                        }
                        v5Site.daysLeft = site.getDaysLeft();
                        site.setSiteSwanData(v5Site.toJSON().toString());

                        // A completed purchase ends any migration state on the site before it is
                        // saved.
                        if (site.isInMigration()) {
                            site.clearMigrationTags();
                        }

                        initializeDB();
                        InsightBaseActivity.dataSource.saveSite(site);

                        if (mNewInstallationFlow) {
                            sendResetCommand();
                        }


                    }

                    // Paid plans always open the result screen with the outcome; the activity
                    // finishes only on success, so a failed payment can be retried here.
                    if (!selectedPlan.isFree()) {
                        JSONObject planJson = selectedPlan.toJSON();
                        GeneralSettings.ClientBillingDetails clientBillingDetails = RuntimeStatusManager.getInstance().getClientBillingDetails();

                        Intent intent = new Intent(PaymentRenewalActivity.this, PaymentResultActivity.class);
                        intent.putExtra("result_successful", isSuccess);
                        intent.putExtra("billing_details", clientBillingDetails != null ? clientBillingDetails.toJSON().toString() : "");
                        intent.putExtra("plan", planJson != null ? planJson.toString() : "");
                        intent.putExtra("days_left", site.getDaysLeft());
                        intent.putExtra(KEY_NEW_INSTALLATION_FLOW, mNewInstallationFlow);
                        startActivity(intent);

                        if (isSuccess) {
                            finish();
                        }
                    }

                    // 917: the site already has an active plan
                    if ((isSuccess && selectedPlan.isFree()) || (selectedPlan.isFree() && purchaseResponse.getCode() == 917)) {
                        exit();
                    } else if (selectedPlan.isFree()) {
                        PaymentRenewalActivity.this.setInsightToast(TranslationManager.getString(R.string.error_please_try_again), Toast.LENGTH_SHORT);
                    }
                }
            }
        }).execute(this);

    }

    /**
     * Returns silently without a site, plan or stored billing details. A failed or empty preview
     * shows the server message, or a general error when that is empty, and stops the chain.
     * Otherwise the plan total is taken from the preview, for example 59.0, or 0 when the preview
     * has no plan, and that total becomes the Drop-in amount.
     */
    void getPreviewData() {
        GeneralSettings.ClientBillingDetails clientDetails = RuntimeStatusManager.getInstance().getClientBillingDetails();
        if (site == null || selectedPlan == null || clientDetails == null) {
            return;
        }

        LoadingScreenDialog loadingScreenDialog = LoadingScreenDialog.show(this, null);
        new SwanGetBillingPreview(site.getSiteUserId(), site.getSiteEmailId(), selectedPlan.code, clientDetails.customerId, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                if (isFinishing()) {
                    return;
                }

                loadingScreenDialog.dismiss();
                if (response.isSuccess()) {
                    mPreviewData = BasicConvertibleObject.fromJSON(response.data, BillingPreviewV5ApiResponse.class);
                }

                if (mPreviewData == null || mPreviewData.data == null) {
                    String error = response != null ? response.message : "";
                    if (TextUtils.isEmpty(error)) {
                        error = TranslationManager.getString(R.string.there_was_a_general_error_with_the_request);
                    }
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    return;
                }

                selectedPlan.total = mPreviewData.data.plan != null ? mPreviewData.data.plan.total : 0f;
                goToBillingPreview();
            }
        }).execute(this);
    }

    @Override
    public void onConnectivityChange(int type) {
        // Fetches plans only while none have loaded and the new network state is connected, so a
        // later reconnect can still fill the list.
        if (plansResult == null && NetworkReceiver.isConnected(type)) {
            getSitePlans();
        }
    }

    /**
     * Fills the IP module and PCS from the site's stored JSON when they are missing, then runs a
     * reset only for a module of type IP150plus or version 5.0.0 and above. For example, version
     * 5.1.0 qualifies while 4.2.0 does not unless the type matches. The reset uses type 0 and a
     * delay of 5000, and its outcome is only logged.
     */
    void sendResetCommand() {
        if (site == null) {
            return;
        }
        if (site.getIpModule() == null) {
            site.setIpModule(SiteLogin.Companion.extractIPModule(site.getSiteSwanData()));
        }
        if (site.getPcs() == null) {
            site.setPcs(SiteLogin.Companion.extractPcs(site.getSiteSwanData()));
        }

        if (site.getIpModule() != null && (ModuleType.IP150plus.getText().equalsIgnoreCase(site.getIpModule().getModuleType()) || VersionNumber.compare(site.getIpModule().getVersion(), "5.0.0") >= 0)) {
            new NewInstallationResetHelper()
                    .setSite(site)
                    .setResetType(0)
                    .setDelay(5000)
                    .setOnCompletionListener(new NewInstallationResetHelper.OnCompletionListener() {
                        @Override
                        public void onResult(NewInstallationResetHelper helper, boolean success, String reason) {
                            Timber.e("NEW INSTALLATION RESET * " + success + " * " + reason);
                        }
                    })
                    .run();
        }
    }
}
