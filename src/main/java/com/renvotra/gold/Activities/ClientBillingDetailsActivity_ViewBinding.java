/*
 * Connects ClientBillingDetailsActivity to its layout. The constructor looks up each view by id,
 * assigns it to the activity's matching field, and attaches click handlers that call
 * onCountryClick, onSubmitBtnClick and onOptionClick. Every clickable view is also kept in a field
 * of its own, so unbind can detach the listeners and then drop all references to the views and the
 * activity. unbind may be called only once.
 */
package com.renvotra.gold.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvotra.gold.CustomViews.TextInputSpinner;
import com.renvotra.gold.R;
import com.renvotra.gold.customs.TextInputEditText;

public class ClientBillingDetailsActivity_ViewBinding implements Unbinder {
    /**
     * This is null after unbind, which is how a second unbind call is detected.
     */
    private ClientBillingDetailsActivity target;

    /**
     * These references are kept only so that unbind can remove the click listeners it installed.
     */
    private View countryClickView;
    private View submitClickView;
    private View option1ClickView;
    private View option2ClickView;
    private View country2ClickView;

    public ClientBillingDetailsActivity_ViewBinding(ClientBillingDetailsActivity target) {
        // The one-argument form searches the whole window's decor view, so it must run after
        // setContentView, as onCreate does before calling ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    public ClientBillingDetailsActivity_ViewBinding(final ClientBillingDetailsActivity target, View source) {
        this.target = target;

        // Each lookup throws, naming the field in the message, when the id is missing from the
        // layout or the view has a different type.
        target.firstName = Utils.findRequiredViewAsType(source, R.id.firstName, "field 'firstName'", TextInputEditText.class);
        target.lastName = Utils.findRequiredViewAsType(source, R.id.lastName, "field 'lastName'", TextInputEditText.class);
        target.address1 = Utils.findRequiredViewAsType(source, R.id.address1, "field 'address1'", TextInputEditText.class);
        target.address2 = Utils.findRequiredViewAsType(source, R.id.address2, "field 'address2'", TextInputEditText.class);
        target.city = Utils.findRequiredViewAsType(source, R.id.city, "field 'city'", TextInputEditText.class);
        target.zipCode = Utils.findRequiredViewAsType(source, R.id.zipCode, "field 'zipCode'", TextInputEditText.class);
        // A single lookup serves both the country field and its click handler.
        View view = Utils.findRequiredView(source, R.id.country, "field 'country' and method 'onCountryClick'");
        target.country = Utils.castView(view, R.id.country, "field 'country'", TextInputSpinner.class);
        countryClickView = view;
        // DebouncingOnClickListener ignores further clicks until the first one has been handled,
        // so a quick double tap does not open the picker twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCountryClick(clickedView);
            }
        });
        target.companyName = Utils.findRequiredViewAsType(source, R.id.companyName, "field 'companyName'", TextInputEditText.class);
        target.vatNumber = Utils.findRequiredViewAsType(source, R.id.vatNumber, "field 'vatNumber'", TextInputEditText.class);
        view = Utils.findRequiredView(source, R.id.submitBtn, "field 'submitBtn' and method 'onSubmitBtnClick'");
        target.submitBtn = Utils.castView(view, R.id.submitBtn, "field 'submitBtn'", Button.class);
        submitClickView = view;
        // The submit button runs the same validation and request path on each accepted click;
        // debouncing keeps a double tap from starting two submissions at once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSubmitBtnClick();
            }
        });
        target.companyDetailsContainer = Utils.findRequiredViewAsType(source, R.id.companyDetailsContainer, "field 'companyDetailsContainer'", LinearLayout.class);
        // Both option views call the same onOptionClick, which tells them apart by the clicked
        // view's id.
        view = Utils.findRequiredView(source, R.id.option1, "field 'option1'");
        target.option1 = Utils.castView(view, R.id.option1, "field 'option1'", RelativeLayout.class);
        option1ClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onOptionClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.option2, "field 'option2'");
        target.option2 = Utils.castView(view, R.id.option2, "field 'option2'", RelativeLayout.class);
        option2ClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onOptionClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.country2, "field 'country2' and method 'onCountryClick'");
        target.country2 = Utils.castView(view, R.id.country2, "field 'country2'", TextInputSpinner.class);
        country2ClickView = view;
        // country2, the company-mode country input, opens the same picker as country.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCountryClick(clickedView);
            }
        });
        target.euFlag = Utils.findRequiredViewAsType(source, R.id.euFlag, "field 'euFlag'", ImageView.class);
    }

    @Override
    public void unbind() {
        ClientBillingDetailsActivity target = this.target;
        // A second unbind call throws here instead of failing later on the already cleared
        // listener views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields are cleared so the activity no longer holds its views after unbinding.
        target.firstName = null;
        target.lastName = null;
        target.address1 = null;
        target.address2 = null;
        target.city = null;
        target.zipCode = null;
        target.country = null;
        target.companyName = null;
        target.vatNumber = null;
        target.submitBtn = null;
        target.companyDetailsContainer = null;
        target.option1 = null;
        target.option2 = null;
        target.country2 = null;
        target.euFlag = null;

        // Each listener captures the activity, so removing them breaks the link from the views
        // back to it.
        countryClickView.setOnClickListener(null);
        countryClickView = null;
        submitClickView.setOnClickListener(null);
        submitClickView = null;
        option1ClickView.setOnClickListener(null);
        option1ClickView = null;
        option2ClickView.setOnClickListener(null);
        option2ClickView = null;
        country2ClickView.setOnClickListener(null);
        country2ClickView = null;
    }
}
