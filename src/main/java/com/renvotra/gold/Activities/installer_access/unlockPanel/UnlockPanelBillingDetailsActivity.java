/*
 * Collects an installer's billing details, as a person or as a company, and sends them to the
 * server. It pre-fills the form from the details held by RuntimeStatusManager and preloads the
 * billing country list for BillingCountrySelectionActivity. The shared mBillingDetails object
 * holds the person/company flag and the chosen country, and toggleTypeSelector redraws the form
 * from it whenever either one changes. On submit the form is validated and its trimmed text is
 * copied into mBillingDetails. An EU company's VAT number may first be checked remotely.
 * saveAndClose then posts the details and finishes with RESULT_OK only when the server returns a
 * customer id.
 */
package com.renvotra.gold.Activities.installer_access.unlockPanel;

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

import com.renvotra.gold.Activities.BillingCountrySelectionActivity;
import com.renvotra.gold.Activities.InstallerBaseActivity;
import com.renvotra.gold.CustomViews.LoadingScreenDialog;
import com.renvotra.gold.CustomViews.TextInputSpinner;
import com.renvotra.gold.Managers.InstallerPreferencesManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CountriesV5ApiResponse;
import com.renvotra.gold.Models.Country;
import com.renvotra.gold.Models.CustomerV5ApiResponse;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.R;
import com.renvotra.gold.customs.TextInputEditText;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.SwanGetBillingCountries;
import com.renvotra.gold.volley.SwanSetInstallerBilling;
import com.renvotra.gold.volley.VatValidationRequest;

import java.util.Arrays;

public class UnlockPanelBillingDetailsActivity extends InstallerBaseActivity {

    /**
     * Matched in onActivityResult to recognise the country picker's result.
     */
    public static final int REQUEST_CODE_SELECT_COUNTRY = 110;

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
    @BindView(R.id.country2)
    TextInputSpinner country2;
    @BindView(R.id.euFlag)
    ImageView euFlag;

    /**
     * Working billing details for this screen. After updateContents it is never null. isCompany
     * decides which fields are shown and required, and country changes only through the picker
     * result.
     */
    GeneralSettings.ClientBillingDetails mBillingDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_panel_billing_details);
        ButterKnife.bind(this);

        // Defaults to cancelled so that backing out or any failed save reports cancel; only the
        // success branch of saveAndClose overrides it with RESULT_OK.
        setResult(RESULT_CANCELED);

        initViews();
        updateContents();

        setTitle(TranslationManager.getString(R.string.billing_information));

        // preloads the billing countries for the country selection screen
        getCountryList();
    }

    /**
     * Adds a watcher to each of the ten inputs that clears its error mark as soon as the user
     * types. It hides the spinner part of both country fields, so a country can only be picked
     * through the selection screen that onCountryClick opens.
     */
    void initViews() {
        for (TextInputEditText view : Arrays.asList(country2.editText, companyName, vatNumber, firstName, lastName, address1, address2, city, zipCode, country.editText)) {

            // view.editText is the inner text widget wrapped by the custom TextInputEditText;
            // listening there catches every keystroke.
            view.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    view.clearError();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        country.spinner.setVisibility(View.GONE);
        country2.spinner.setVisibility(View.GONE);
        // The inner text widgets get their own click listeners in addition to the ones bound on
        // the outer country views, so a tap on either layer opens the picker.
        country.editText.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCountryClick(view);
            }
        });
        country2.editText.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCountryClick(view);
            }
        });
    }

    /**
     * Loads the stored details, or a fresh empty object when none exist, then writes every value
     * into the form and redraws the mode-dependent parts.
     */
    void updateContents() {
        mBillingDetails = RuntimeStatusManager.getInstance().getClientBillingDetails();
        // creates a new instance if it's null to avoid checking every time
        if (mBillingDetails == null) {
            mBillingDetails = new GeneralSettings.ClientBillingDetails();
        }

        firstName.setText(mBillingDetails.firstName);
        lastName.setText(mBillingDetails.lastName);
        address1.setText(mBillingDetails.address1);
        address2.setText(mBillingDetails.address2);
        city.setText(mBillingDetails.city);
        zipCode.setText(mBillingDetails.zipCode);
        // The same country name goes into both country fields because which one is visible depends
        // on isCompany; a missing country shows as empty text, which isValidForm reports as an
        // error.
        country.setText(mBillingDetails.country != null ? mBillingDetails.country.getName() : "");
        country2.setText(mBillingDetails.country != null ? mBillingDetails.country.getName() : "");
        companyName.setText(mBillingDetails.companyName);
        vatNumber.setText(mBillingDetails.vatNumber);

        toggleTypeSelector();
    }

    /**
     * Shows a loading dialog while fetching. On success it passes the parsed list to
     * BillingCountrySelectionActivity through a static setter. A failed request or an unparsable
     * body only dismisses the dialog, with no message.
     */
    void getCountryList() {

        final LoadingScreenDialog loadingScreenDialog = LoadingScreenDialog.show(this, null);
        SwanGetBillingCountries getBillingCountries = new SwanGetBillingCountries(new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                // When the activity is already finishing, the callback returns before dismissing
                // the dialog or touching any view.
                if (isFinishing()) {
                    return;
                }
                loadingScreenDialog.dismiss();
                if (response.isSuccess()) {
                    CountriesV5ApiResponse apiResponse = CountriesV5ApiResponse.fromJSON(response.data, CountriesV5ApiResponse.class);
                    if (apiResponse == null || apiResponse.data == null) {
                        return;
                    }
                    BillingCountrySelectionActivity.setCountryList(apiResponse.data);
                }
            }
        });

        getBillingCountries.execute(this);

    }

    /**
     * Redraws the form from isCompany and the country. The bullet tint and label colours swap so
     * that option1 looks selected for a person and option2 for a company. The company section
     * appears only in company mode. VAT and the EU flag show only for a company whose country is
     * in the EU; for example, a company with a non-EU country hides both. It also keeps the soft
     * keyboard hidden.
     */
    void toggleTypeSelector() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ((ImageView) option1.findViewById(R.id.bullet)).setColorFilter(getResources().getColor(mBillingDetails.isCompany ? R.color.media_files_group_action_btn_disabled : R.color.media_files_download_progress_color));
        ((TextView) option1.findViewById(R.id.label)).setTextColor(getResources().getColor(mBillingDetails.isCompany ? R.color.media_files_group_action_btn_enabled : R.color.media_files_list_item_label_color));
        ((ImageView) option2.findViewById(R.id.bullet)).setColorFilter(getResources().getColor(mBillingDetails.isCompany ? R.color.media_files_download_progress_color : R.color.media_files_group_action_btn_disabled));
        ((TextView) option2.findViewById(R.id.label)).setTextColor(getResources().getColor(mBillingDetails.isCompany ? R.color.media_files_list_item_label_color : R.color.media_files_group_action_btn_enabled));
        companyDetailsContainer.setVisibility(mBillingDetails.isCompany ? View.VISIBLE : View.GONE);
        // In company mode the first country field is hidden, so isValidForm checks country2
        // instead.
        country.setVisibility(mBillingDetails.isCompany ? View.GONE : View.VISIBLE);
        vatNumber.setVisibility(mBillingDetails.isCompany && isEUCountry() ? View.VISIBLE : View.GONE);
        euFlag.setVisibility(mBillingDetails.isCompany && isEUCountry() ? View.VISIBLE : View.GONE);
        // Posted so it runs after layout, when euFlag.getWidth() holds its measured width. Right
        // padding becomes the flag width plus 10 pixels while the flag is visible, otherwise 0.
        vatNumber.post(new Runnable() {
            @Override
            public void run() {
                vatNumber.editText.setPadding(
                        vatNumber.editText.getPaddingLeft(),
                        vatNumber.editText.getPaddingTop(),
                        euFlag.getVisibility() == View.VISIBLE ? (euFlag.getWidth() + 10) : 0,
                        vatNumber.editText.getPaddingBottom()
                );
            }
        });

        // After a mode switch, stale error marks and focus from the previous layout are removed.
        updateRequiredMarkers();
        clearErrors();
        clearFocus();
    }

    /**
     * Every required field gets an asterisk whatever the mode; address2 and vatNumber get none and
     * are never checked by isValidForm.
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
        for (TextInputEditText text : Arrays.asList(country2.editText, companyName, vatNumber, firstName, lastName, address1, address2, city, zipCode, country.editText)) {
            text.clearFocus();
        }
    }

    void clearErrors() {
        for (TextInputEditText text : Arrays.asList(country2.editText, companyName, vatNumber, firstName, lastName, address1, address2, city, zipCode, country.editText)) {
            text.clearError();
        }
    }

    /**
     * False when no country has been chosen yet.
     */
    boolean isEUCountry() {
        return mBillingDetails.country != null && mBillingDetails.country.isEuCountry();
    }

    /**
     * Checks every rule without stopping early, so all bad fields are marked at once and one toast
     * is shown. Minimum trimmed lengths are 2 for the first name, last name and city, and 3 for
     * address1 and the zip code. For example, a zip of " 12 " trims to "12", has length 2, and
     * fails.
     */
    boolean isValidForm() {

        boolean valid = true;

        String firstNameVal = firstName.getText().toString().trim();
        String lastNameVal = lastName.getText().toString().trim();
        String address1Val = address1.getText().toString().trim();
        String cityVal = city.getText().toString().trim();
        String zipCodeVal = zipCode.getText().toString().trim();
        String companyNameVal = companyName.getText().toString().trim();

        if (TextUtils.isEmpty(firstNameVal) || firstNameVal.length() < 2) {
            firstName.markError();
            valid = false;
        }

        if (TextUtils.isEmpty(lastNameVal) || lastNameVal.length() < 2) {
            lastName.markError();
            valid = false;
        }

        if (TextUtils.isEmpty(address1Val) || address1Val.length() < 3) {
            address1.markError();
            valid = false;
        }

        if (TextUtils.isEmpty(cityVal) || cityVal.length() < 2) {
            city.markError();
            valid = false;
        }

        if (TextUtils.isEmpty(zipCodeVal) || zipCodeVal.length() < 3) {
            zipCode.markError();
            valid = false;
        }

        // Country is judged by the displayed name only. Person mode checks the first country
        // field, and company mode checks country2 and also requires a company name.
        if (!mBillingDetails.isCompany && TextUtils.isEmpty(country.getText())) {
            country.markError();
            valid = false;
        }

        if (mBillingDetails.isCompany && TextUtils.isEmpty(country2.getText())) {
            country2.markError();
            valid = false;
        }

        if (mBillingDetails.isCompany && TextUtils.isEmpty(companyNameVal)) {
            companyName.markError();
            valid = false;
        }

        if (!valid) {
            Toast.makeText(this, TranslationManager.getString(R.string.settings_activity_fill_all_the_filleds), Toast.LENGTH_SHORT).show();
        }

        return valid;
    }

    @Optional
    @OnClick({R.id.option1, R.id.option2})
    void onOptionClick(View view) {
        // Any id other than option2 selects person mode. Text already typed in the company fields
        // is kept here and only blanked on submit.
        mBillingDetails.isCompany = view.getId() == R.id.option2;
        toggleTypeSelector();
    }

    @OnClick(R.id.submitBtn)
    void onSubmitBtnClick() {
        if (!isValidForm()) {
            return;
        }

        mBillingDetails.firstName = firstName.getText().toString().trim();
        mBillingDetails.lastName = lastName.getText().toString().trim();
        mBillingDetails.address1 = address1.getText().toString().trim();
        mBillingDetails.address2 = address2.getText().toString().trim();
        mBillingDetails.city = city.getText().toString().trim();
        mBillingDetails.zipCode = zipCode.getText().toString().trim();
        // Person submissions send empty company name and VAT, so values typed before switching to
        // person mode are not saved.
        mBillingDetails.companyName = mBillingDetails.isCompany ? companyName.getText().toString().trim() : "";
        mBillingDetails.vatNumber = mBillingDetails.isCompany ? vatNumber.getText().toString().trim() : "";

        // The VAT check runs only for an EU company with a non-empty VAT number; an empty VAT
        // number skips it and saves directly.
        if (mBillingDetails.isCompany && isEUCountry() && !TextUtils.isEmpty(mBillingDetails.vatNumber)) {
            verifyVatNumber();
        } else {
            saveAndClose();
        }
    }

    /**
     * Posts the details under the installer email from InstallerPreferencesManager. Success needs
     * a parsed response with a non-empty customerId, which is then stored, written back to
     * RuntimeStatusManager and followed by RESULT_OK and finish. Any other outcome shows a toast
     * and keeps the screen open for another try.
     */
    void saveAndClose() {

        final LoadingScreenDialog loadingScreenDialog = LoadingScreenDialog.show(this, null);
        String installerEmail = InstallerPreferencesManager.Companion.getInstance(this).getInstallerEmail();
        SwanSetInstallerBilling installerBilling = new SwanSetInstallerBilling(installerEmail, mBillingDetails, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {

                if (isFinishing()) {
                    return;
                }

                loadingScreenDialog.dismiss();

                // Stays empty when the request fails, the body does not parse, or getError returns
                // nothing, so the generic message is used below.
                String errorMessage = "";
                if (response.isSuccess()) {
                    CustomerV5ApiResponse customerResponse = CustomerV5ApiResponse.fromJSON(response.data, CustomerV5ApiResponse.class);

                    if (customerResponse != null) {
                        if (customerResponse.data != null && !TextUtils.isEmpty(customerResponse.data.customerId)) {
                            mBillingDetails.customerId = customerResponse.data.customerId;
                            RuntimeStatusManager.getInstance().setClientBillingDetails(mBillingDetails);
                            setResult(RESULT_OK);
                            UnlockPanelBillingDetailsActivity.this.finish();
                            return;
                        } else {
                            errorMessage = customerResponse.getError();
                        }
                    }
                }

                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = TranslationManager.getString(R.string.there_was_a_general_error_with_the_request);
                }

                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

            }
        });

        installerBilling.execute(this);

    }

    /**
     * Passes the current country as a JSON string, or an empty string when none is set, together
     * with the installer flag; the answer arrives in onActivityResult under
     * REQUEST_CODE_SELECT_COUNTRY.
     */
    @OnClick({R.id.country, R.id.country2})
    public void onCountryClick(View view) {
        // start the intent for selecting the country
        Intent countrySelectIntent = new Intent(this, BillingCountrySelectionActivity.class);
        String countryName = "";
        if (mBillingDetails.country != null) {
            countryName = mBillingDetails.country.toJSON().toString();
        }
        countrySelectIntent.putExtra("country", countryName);
        countrySelectIntent.putExtra("isInstaller", true);
        startActivityForResult(countrySelectIntent, REQUEST_CODE_SELECT_COUNTRY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SELECT_COUNTRY:
                // The country is replaced whenever an intent comes back, whatever resultCode is.
                if (data != null) {
                    mBillingDetails.country = Country.fromJSON(data.getStringExtra("country"), Country.class);
                }

                country.setText(mBillingDetails.country != null ? mBillingDetails.country.getName() : "");
                country2.setText(mBillingDetails.country != null ? mBillingDetails.country.getName() : "");
                // VAT is cleared only when a new country was returned, because a number entered
                // for the old country would not match. toggleTypeSelector then re-evaluates
                // whether VAT and the flag are shown.
                if (data != null) {
                    vatNumber.setText("");
                }
                toggleTypeSelector();
                break;
        }
    }

    /**
     * Sends the country code, or an empty string without a country, together with the VAT number.
     * A valid answer continues to saveAndClose, which opens its own loading dialog. An invalid one
     * marks the VAT field and toasts, and a failed request shows the generic error.
     */
    void verifyVatNumber() {
        final LoadingScreenDialog loadingScreenDialog = LoadingScreenDialog.show(this, null);
        VatValidationRequest request = new VatValidationRequest(mBillingDetails.country != null ? mBillingDetails.country.getCode() : "", mBillingDetails.vatNumber, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                if (isFinishing()) {
                    return;
                }

                loadingScreenDialog.dismiss();
                if (response.isSuccess()) {
                    VatValidationRequest.VatValidationResponse vatValidationResponse = VatValidationRequest.VatValidationResponse.fromData(response.data);
                    if (vatValidationResponse.valid) {
                        saveAndClose();
                    } else {
                        vatNumber.markError();
                        Toast.makeText(getApplicationContext(), TranslationManager.getString(R.string.invalid_vat_number), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), TranslationManager.getString(R.string.there_was_a_general_error_with_the_request), Toast.LENGTH_SHORT).show();
                }
            }
        });

        request.execute(this);
    }
}
