/*
 * Shows an editable billing form for either an individual or a company, prefilled from the billing
 * details held by RuntimeStatusManager, and sends the result to a server. onCreate binds the
 * views, sets up error clearing and country-picker taps, fills the fields, and starts a request
 * that loads the country list into BillingCountrySelectionActivity for its picker. All screen
 * state lives in mBillingDetails. The option buttons flip its isCompany flag and the picker result
 * replaces its country, and each of these is followed by toggleTypeSelector to restyle the form.
 * Submitting validates the fields, copies them into mBillingDetails, optionally checks an EU VAT
 * number with a server request, then sends the customer record. Only a response carrying a
 * customer id stores the details and finishes with RESULT_OK.
 */
package com.renvotra.gold.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.renvotra.gold.CustomViews.LoadingScreenDialog;
import com.renvotra.gold.CustomViews.TextInputSpinner;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CountriesV5ApiResponse;
import com.renvotra.gold.Models.Country;
import com.renvotra.gold.Models.CustomerV5ApiResponse;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.customs.TextInputEditText;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.SwanGetBillingCountries;
import com.renvotra.gold.volley.SwanSetBillingCustomer;
import com.renvotra.gold.volley.VatValidationRequest;

import java.util.Arrays;

public class ClientBillingDetailsActivity extends BlueActionbarBaseActivity {

    /**
     * Request code that onActivityResult uses to recognise a result coming back from the country
     * picker.
     */
    public static final int REQUEST_CODE_SELECT_COUNTRY = 110;
    /**
     * Intent extra keys read in onCreate; their values identify the site that saveAndClose sends
     * along with the billing record.
     */
    public static final String EXTRA_SITE_NAME = "siteName";
    public static final String EXTRA_SITE_EMAIL = "siteEmail";

    /**
     * These stay null unless the launching intent supplies the matching extras, and they are
     * passed unchanged into the site model in saveAndClose.
     */
    String mSiteName;
    String mSiteEmail;

    @BindView(R.id.firstName)
    TextInputEditText firstName;
    @BindView(R.id.lastName)
    TextInputEditText lastName;
    @BindView(R.id.address1)
    TextInputEditText address1;
    @BindView(R.id.address2)
    TextInputEditText address2;
    @BindView(R.id.city)
    TextInputEditText city;
    @BindView(R.id.zipCode)
    TextInputEditText zipCode;
    @BindView(R.id.country)
    TextInputSpinner country;
    @BindView(R.id.companyName)
    TextInputEditText companyName;
    @BindView(R.id.vatNumber)
    TextInputEditText vatNumber;
    @BindView(R.id.submitBtn)
    Button submitBtn;
    @BindView(R.id.companyDetailsContainer)
    LinearLayout companyDetailsContainer;
    @BindView(R.id.option1)
    RelativeLayout option1;
    @BindView(R.id.option2)
    RelativeLayout option2;

    /**
     * Working billing record, changed in place by option clicks, picker results and submit, and
     * read by every layout and validation step.
     */
    GeneralSettings.ClientBillingDetails mBillingDetails;
    @BindView(R.id.country2)
    TextInputSpinner country2;
    @BindView(R.id.euFlag)
    ImageView euFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_billing_details);
        ButterKnife.bind(this);
        // Cancelled is set first so that leaving by back reports RESULT_CANCELED; only a
        // successful saveAndClose switches the result to RESULT_OK.
        setResult(RESULT_CANCELED);

        if (getIntent().getExtras() != null) {
            mSiteName = getIntent().getStringExtra(EXTRA_SITE_NAME);
            mSiteEmail = getIntent().getStringExtra(EXTRA_SITE_EMAIL);
        }

        initViews();
        updateContents();

        setTitle(TranslationManager.getString(R.string.billing_information));
        // Loads the picker's country list each time the screen opens; a failed or unparsable
        // response leaves the list untouched and shows no message.
        getCountryList();
    }

    void initViews() {
        // Each watcher clears only its own field's error as soon as the user edits it, so the
        // marks placed by isValidForm disappear field by field. The list covers all ten inputs,
        // including the text parts of both country spinners.
        for (final TextInputEditText view : Arrays.asList(country2.editText, companyName, vatNumber, firstName, lastName, address1, address2, city, zipCode, country.editText)) {
            view.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    view.clearError();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Both country inputs show only their text part; a country is chosen through the picker
        // activity, not an inline spinner.
        country.spinner.setVisibility(View.GONE);
        country2.spinner.setVisibility(View.GONE);
        // Taps on the inner text field also open the picker, in the same way as taps on the whole
        // spinner, which are bound via @OnClick.
        country.editText.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCountryClick(v);
            }
        });
        country2.editText.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCountryClick(v);
            }
        });
    }

    void updateContents() {
        // Falls back to an empty record, so the rest of the activity never has to handle a null
        // mBillingDetails.
        mBillingDetails = RuntimeStatusManager.getInstance().getClientBillingDetails();
        if (mBillingDetails == null)
            mBillingDetails = new GeneralSettings.ClientBillingDetails();

        firstName.setText(mBillingDetails.firstName);
        lastName.setText(mBillingDetails.lastName);
        address1.setText(mBillingDetails.address1);
        address2.setText(mBillingDetails.address2);
        city.setText(mBillingDetails.city);
        zipCode.setText(mBillingDetails.zipCode);
        // Both country inputs always show the same country, or an empty string when none has been
        // chosen yet.
        country.setText(mBillingDetails.country != null ? mBillingDetails.country.getName() : "");
        country2.setText(mBillingDetails.country != null ? mBillingDetails.country.getName() : "");
        companyName.setText(mBillingDetails.companyName);
        vatNumber.setText(mBillingDetails.vatNumber);

        // Applies the stored isCompany mode to the layout before the user sees the form.
        toggleTypeSelector();
    }

    void getCountryList() {
        final LoadingScreenDialog progress = LoadingScreenDialog.show(this, null);
        new SwanGetBillingCountries(new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                // If the activity is already finishing, the response is ignored entirely,
                // including the dialog dismissal.
                if (!isFinishing()) {
                    progress.dismiss();
                    if (response.isSuccess()) {
                        CountriesV5ApiResponse responseObject = CountriesV5ApiResponse.fromJSON(response.data, CountriesV5ApiResponse.class);
                        if (responseObject != null && responseObject.data != null) {
                            // The list is stored statically on the picker class, so onCountryClick
                            // does not need to pass it in the intent.
                            BillingCountrySelectionActivity.setCountryList(responseObject.data);
                        }
                    }
                }
            }
        }).execute(this);
    }

    @SuppressWarnings("deprecation")
    void toggleTypeSelector() {
        // Keeps the soft keyboard hidden each time the form is restyled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ImageView bullet = option1.findViewById(R.id.bullet);
        // The bullet and title colours of the two options are swapped by isCompany, so only the
        // chosen option shows the highlighted pair: option1 for an individual, option2 for a
        // company.
        bullet.setColorFilter(getResources().getColor(mBillingDetails.isCompany ? R.color.media_files_group_action_btn_disabled : R.color.media_files_download_progress_color));
        TextView option1Title = option1.findViewById(R.id.title);
        option1Title.setTextColor(getResources().getColor(mBillingDetails.isCompany ? R.color.media_files_group_action_btn_enabled : R.color.media_files_list_item_label_color));

        bullet = option2.findViewById(R.id.bullet);
        bullet.setColorFilter(getResources().getColor(mBillingDetails.isCompany ? R.color.media_files_download_progress_color : R.color.media_files_group_action_btn_disabled));
        TextView option2Title = option2.findViewById(R.id.title);
        option2Title.setTextColor(getResources().getColor(mBillingDetails.isCompany ? R.color.media_files_list_item_label_color : R.color.media_files_group_action_btn_enabled));

        // For example, a company with an EU country shows the company container, the VAT field and
        // the flag, and hides the individual country input. An individual sees only the country
        // input, and the VAT field and flag stay hidden whatever the country.
        companyDetailsContainer.setVisibility(mBillingDetails.isCompany ? View.VISIBLE : View.GONE);
        country.setVisibility(mBillingDetails.isCompany ? View.GONE : View.VISIBLE);
        vatNumber.setVisibility(mBillingDetails.isCompany && isEUCountry() ? View.VISIBLE : View.GONE);
        euFlag.setVisibility(mBillingDetails.isCompany && isEUCountry() ? View.VISIBLE : View.GONE);

        // Keep the VAT text clear of the EU flag shown over the field's right edge
        vatNumber.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the next layout pass, so euFlag.getWidth() returns the measured
                // width. It reserves that width plus a 10 px gap on the right, and resets the
                // right padding to 0 whenever the flag is hidden.
                vatNumber.editText.setPadding(
                        vatNumber.editText.getPaddingLeft(),
                        vatNumber.editText.getPaddingTop(),
                        euFlag.getVisibility() == View.VISIBLE ? euFlag.getWidth() + 10 : 0,
                        vatNumber.editText.getPaddingBottom());
            }
        });

        // After a mode change, this refreshes the hints, drops error marks left from the previous
        // mode, and leaves no field focused.
        updateRequiredMarkers();
        clearErrors();
        clearFocus();
    }

    /**
     * An asterisk marks a required field. address2 and vatNumber never get one, which matches
     * isValidForm, since it never requires them.
     */
    void updateRequiredMarkers() {
        country2.setHint(TranslationManager.getString(R.string.country) + "*");
        companyName.setHint(TranslationManager.getString(R.string.company_name) + "*");

        firstName.setHint(TranslationManager.getString(R.string.first_name) + "*");
        lastName.setHint(TranslationManager.getString(R.string.last_name) + "*");
        address1.setHint(TranslationManager.getString(R.string.address1) + "*");
        city.setHint(TranslationManager.getString(R.string.city) + "*");
        zipCode.setHint(TranslationManager.getString(R.string.zip_code) + "*");
        country.setHint(TranslationManager.getString(R.string.country) + "*");
    }

    void clearFocus() {
        for (TextInputEditText view : Arrays.asList(country2.editText, companyName, vatNumber, firstName, lastName, address1, address2, city, zipCode, country.editText)) {
            view.clearFocus();
        }
    }

    void clearErrors() {
        for (TextInputEditText view : Arrays.asList(country2.editText, companyName, vatNumber, firstName, lastName, address1, address2, city, zipCode, country.editText)) {
            view.clearError();
        }

    }

    /**
     * Returns false when no country has been picked, which hides the VAT field and skips VAT
     * verification.
     */
    boolean isEUCountry() {
        return mBillingDetails.country != null && mBillingDetails.country.isEuCountry();
    }

    /**
     * Checks every rule without stopping at the first failure, so all invalid fields are marked at
     * once, but only one toast is shown.
     */
    boolean isValidForm() {
        String first = firstName.getText().toString().trim();
        String last = lastName.getText().toString().trim();
        String address1 = this.address1.getText().toString().trim();
        String city = this.city.getText().toString().trim();
        String zipCode = this.zipCode.getText().toString().trim();
        String companyName = this.companyName.getText().toString().trim();

        boolean isValid = true;

        // Values are trimmed first, so "  J  " becomes "J", has length 1 and is marked, while "Jo"
        // passes. First name, last name and city need at least 2 characters.
        if (TextUtils.isEmpty(first) || first.length() < 2) {
            this.firstName.markError();
            isValid = false;
        }

        if (TextUtils.isEmpty(last) || last.length() < 2) {
            this.lastName.markError();
            isValid = false;
        }

        if (TextUtils.isEmpty(address1) || address1.length() < 3) {
            this.address1.markError();
            isValid = false;
        }

        if (TextUtils.isEmpty(city) || city.length() < 2) {
            this.city.markError();
            isValid = false;
        }

        if (TextUtils.isEmpty(zipCode) || zipCode.length() < 3) {
            this.zipCode.markError();
            isValid = false;
        }

        // Only the country input visible in the current mode is checked, although both always hold
        // the same text.
        if (!mBillingDetails.isCompany && TextUtils.isEmpty(country.getText())) {
            this.country.markError();
            isValid = false;
        }

        if (mBillingDetails.isCompany && TextUtils.isEmpty(country2.getText())) {
            this.country2.markError();
            isValid = false;
        }

        // The company name only has to be non-empty. The VAT number is not checked here; it is
        // verified by the server in verifyVatNumber.
        if (mBillingDetails.isCompany && TextUtils.isEmpty(companyName)) {
            this.companyName.markError();
            isValid = false;
        }

        if (!isValid)
            setInsightToast(TranslationManager.getString(R.string.settings_activity_fill_all_the_filleds), Toast.LENGTH_SHORT);
        return isValid;
    }

    @OnClick({R.id.option1, R.id.option2})
    @Optional
    void onOptionClick(View view) {
        // option2 selects company mode, and any other clicked view, which means option1, selects
        // individual mode.
        mBillingDetails.isCompany = view.getId() == R.id.option2;
        toggleTypeSelector();
    }

    @OnClick(R.id.submitBtn)
    void onSubmitBtnClick() {
        if (!isValidForm())
            return;

        mBillingDetails.firstName = firstName.getText().toString().trim();
        mBillingDetails.lastName = lastName.getText().toString().trim();
        mBillingDetails.address1 = address1.getText().toString().trim();
        mBillingDetails.address2 = address2.getText().toString().trim();
        mBillingDetails.city = city.getText().toString().trim();
        mBillingDetails.zipCode = zipCode.getText().toString().trim();
        // For individuals, the hidden company name and VAT text are stored as empty strings so
        // they are not sent with the record.
        mBillingDetails.companyName = mBillingDetails.isCompany ? companyName.getText().toString().trim() : "";
        mBillingDetails.vatNumber = mBillingDetails.isCompany ? vatNumber.getText().toString().trim() : "";

        // VAT is verified only for a company with an EU country and a non-empty number. An empty
        // VAT number goes straight to saving without any check.
        if (mBillingDetails.isCompany && isEUCountry() && !TextUtils.isEmpty(mBillingDetails.vatNumber)) {
            verifyVatNumber();
        } else {
            saveAndClose();
        }
    }

    void saveAndClose() {
        // The site is identified by the name and email from the intent. Its database id is added
        // only when the base class's dataSource is open.
        SitesFromDbModel site = new SitesFromDbModel();
        site.setSiteUserId(mSiteName);
        site.setSiteEmailId(mSiteEmail);
        if (dataSource != null && dataSource.isOpen())
            site.setId(dataSource.getLongIdFor(mSiteName));

        final LoadingScreenDialog progress = LoadingScreenDialog.show(this, null);
        new SwanSetBillingCustomer(site, mBillingDetails, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                if (!isFinishing()) {
                    progress.dismiss();
                    String error = "";
                    // Success needs a parsable response with a non-empty customerId. The id is
                    // written into mBillingDetails before the record is handed to
                    // RuntimeStatusManager, and the early return skips the error toast.
                    if (response.isSuccess()) {
                        CustomerV5ApiResponse responseObject = CustomerV5ApiResponse.fromJSON(response.data, CustomerV5ApiResponse.class);
                        if (responseObject != null) {
                            if (responseObject.data != null && !TextUtils.isEmpty(responseObject.data.customerId)) {
                                mBillingDetails.customerId = responseObject.data.customerId;
                                RuntimeStatusManager.getInstance().setClientBillingDetails(mBillingDetails);
                                setResult(RESULT_OK);
                                finish();
                                return;
                            } else {
                                error = responseObject.getError();
                            }
                        }
                    }
                    // The generic message covers a failed request, an unparsable body, and a
                    // server reply without error text.
                    if (TextUtils.isEmpty(error)) {
                        error = TranslationManager.getString(R.string.there_was_a_general_error_with_the_request);
                    }
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute(this);
    }

    @OnClick({R.id.country, R.id.country2})
    public void onCountryClick(View view) {
        Intent intent = new Intent(this, BillingCountrySelectionActivity.class);
        // The current country is sent as JSON under the key "country", or as an empty string when
        // none is set.
        intent.putExtra("country", mBillingDetails.country != null ? mBillingDetails.country.toJSON().toString() : "");
        startActivityForResult(intent, REQUEST_CODE_SELECT_COUNTRY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_COUNTRY) {
            // When no data comes back from the picker, the current country is kept, but the fields
            // and layout are still refreshed below.
            if (data != null) {
                String result = data.getStringExtra("country");
                // The result is read from the same "country" key that onCountryClick uses for its
                // request.
                mBillingDetails.country = Country.fromJSON(result, Country.class);
            }

            country.setText(mBillingDetails.country != null ? mBillingDetails.country.getName() : "");
            country2.setText(mBillingDetails.country != null ? mBillingDetails.country.getName() : "");

            // The VAT number is cleared when a country comes back from the picker, because it is
            // validated against the country code.
            if (data != null) {
                vatNumber.setText("");
            }
            // Re-evaluates the EU check, so picking a non-EU country hides the VAT field and flag
            // for a company.
            toggleTypeSelector();
        }
    }

    void verifyVatNumber() {
        final LoadingScreenDialog progress = LoadingScreenDialog.show(this, null);
        // This method is reached from onSubmitBtnClick only when isEUCountry is true, which
        // requires a country, so on that path the empty-code branch never applies.
        new VatValidationRequest(
                mBillingDetails.country != null ? mBillingDetails.country.getCode() : "",
                mBillingDetails.vatNumber, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                if (!isFinishing()) {
                    progress.dismiss();
                    if (response.isSuccess()) {
                        VatValidationRequest.VatValidationResponse vatValidationResponse = VatValidationRequest.VatValidationResponse.fromData(response.data);
                        // A valid number leads to saveAndClose, which starts a second request with
                        // its own dialog. An invalid number marks the VAT field and keeps the user
                        // on the form.
                        if (vatValidationResponse.valid) {
                            saveAndClose();
                        } else {
                            vatNumber.markError();
                            Toast.makeText(getApplicationContext(), TranslationManager.getString(R.string.invalid_vat_number), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // On a failed request nothing is saved, and the user can submit again.
                        Toast.makeText(getApplicationContext(), TranslationManager.getString(R.string.there_was_a_general_error_with_the_request), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }).execute(this);
    }
}
