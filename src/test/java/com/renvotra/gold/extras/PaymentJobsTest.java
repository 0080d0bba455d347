/*
 * Walks one subscription renewal through every screen it opens, building each activity from the
 * intent the previous one started. Results go back to the waiting screen with receiveResult. The
 * renewal loads two plans, the billing form takes a country from a list of three and refuses a VAT
 * number until one is accepted, and the order preview submits. The payment activity then finishes
 * without success, so the renewal must show an error toast, open nothing further and keep its pay
 * button.
 */
package com.renvotra.gold.extras;

import static com.renvotra.gold.AppRunner.idleUntil;
import static com.renvotra.gold.extras.StartJobsTest.idle;
import static com.renvotra.gold.extras.StartJobsTest.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.braintreepayments.api.dropin.DropInActivity;
import com.renvotra.gold.Activities.BillingCountrySelectionActivity;
import com.renvotra.gold.Activities.BillingPreviewActivity;
import com.renvotra.gold.Activities.ClientBillingDetailsActivity;
import com.renvotra.gold.Activities.PaymentRenewalActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.CustomViews.SubscriptionOptionsListView;
import com.renvotra.gold.CustomViews.TextInputSpinner;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.Country;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.customs.TextInputEditText;
import com.renvotra.gold.volley.CloudTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Subscription renewal: its plans, the billing details (the cloud's countries; a bad VAT number is refused) and a payment that stays unpaid. */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPjnathManager.class)
public class PaymentJobsTest extends CloudTestSupport {
    @Test
    public void renewalShowsThePlansRefusesABadVatNumberAndThePaymentStaysUnpaid() {
        SitesFromDbModel site = new SitesFromDbModel();
        site.setSiteUserId("home");
        site.setSiteEmailId("owner@example.com");
        site.setPanelSerialNo("0511AABB");
        site.setDaysLeft(10);
        // Made the current site before the renewal starts, as a site login would leave it.
        RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(site);

        // the site list's payment action opens the renewal with no extras
        PaymentRenewalActivity renewal = Robolectric.buildActivity(PaymentRenewalActivity.class,
                new Intent().setClassName("com.renvotra.gold", PaymentRenewalActivity.class.getName())).setup().get();
        // The plans come from the cloud, so the looper runs until exactly two are listed.
        SubscriptionOptionsListView plans = renewal.findViewById(R.id.plans_lv);
        idleUntil(() -> plans.getData() != null && plans.getData().size() == 2);
        assertFalse(renewal.findViewById(R.id.payBtn).isEnabled());
        // Picks the second plan, position 1, through the adapter's listener, as selecting its row
        // would, which enables paying.
        plans.getAdapter().planSelectionListener.onItemSelected(null, null, 1, 1);
        assertTrue(renewal.findViewById(R.id.payBtn).isEnabled());

        renewal.findViewById(R.id.payBtn).performClick();
        // Paying first asks for billing details.
        Intent detailsIntent = nextStartedActivity(renewal);
        assertEquals(ClientBillingDetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());

        // billing details of an EU company: a VAT number that is not the country's gets the error
        ActivityController<ClientBillingDetailsActivity> controller = Robolectric.buildActivity(ClientBillingDetailsActivity.class, detailsIntent).setup();
        ClientBillingDetailsActivity details = controller.get();
        // option2 sets the form up for the company whose name and VAT number are typed below.
        details.findViewById(R.id.option2).performClick();
        ((TextInputSpinner) details.findViewById(R.id.country2)).editText.editText.performClick();
        // Tapping the country field's inner edit text opens the country picker.
        Intent countryPicker = shadowOf(details).getNextStartedActivity();
        // the picker lists the cloud's billing countries; Germany is picked
        Activity picker = Robolectric.buildActivity(BillingCountrySelectionActivity.class, countryPicker).setup().get();
        ListView countries = picker.findViewById(R.id.mainList);
        // Three countries arrive from the cloud, and Germany is the third, at index 2.
        idleUntil(() -> countries.getCount() == 3);
        assertEquals("Germany", ((Country) countries.getItemAtPosition(2)).getName());
        // A null view still runs the item-click listener for position 2, which ends the picker
        // with that country as its result.
        countries.performItemClick(null, 2, 2);
        shadowOf(details).receiveResult(countryPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        type(details, R.id.companyName, "Acme");
        type(details, R.id.firstName, "Ann");
        type(details, R.id.lastName, "Lee");
        type(details, R.id.address1, "Main 1");
        type(details, R.id.city, "Berlin");
        type(details, R.id.zipCode, "10115");
        // This VAT number does not fit Germany, the country chosen above, so it has to be refused.
        type(details, R.id.vatNumber, "FR123");
        idle(); // the form's buttons take one click per looper turn
        details.findViewById(R.id.submitBtn).performClick();
        TextInputEditText vat = details.findViewById(R.id.vatNumber);
        // The check may answer later, so the looper runs until the field shows its error; the
        // toast carries the same message, and the form stays open.
        idleUntil(vat::hasError);
        assertEquals(TranslationManager.getString(R.string.invalid_vat_number), ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());

        // Only the VAT number is replaced, and that is enough for the submit to go through and end
        // the form with RESULT_OK.
        type(details, R.id.vatNumber, "DE123456789");
        details.findViewById(R.id.submitBtn).performClick();
        idleUntil(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // Only RESULT_OK is passed back, with no data; the renewal then opens the order preview.
        shadowOf(renewal).receiveResult(detailsIntent, Activity.RESULT_OK, null);

        Intent preview = nextStartedActivity(renewal);
        assertEquals(BillingPreviewActivity.class.getName(), preview.getComponent().getClassName());
        Activity order = Robolectric.buildActivity(BillingPreviewActivity.class, preview).setup().get();
        order.findViewById(R.id.submitBtn).performClick();
        // The preview's own result code is passed on, and with it the renewal moves on to payment.
        shadowOf(renewal).receiveResult(preview, shadowOf(order).getResultCode(), null);

        // the payment screen takes no payment: the renewal reports the failure and buys nothing
        Intent payment = nextStartedActivity(renewal);
        assertEquals(DropInActivity.class.getName(), payment.getComponent().getClassName());
        Activity dropIn = Robolectric.buildActivity(DropInActivity.class, payment).setup().get();
        // DropInActivity finishes as soon as it is set up, and its result code is anything but OK.
        assertTrue(dropIn.isFinishing());
        assertTrue(shadowOf(dropIn).getResultCode() != Activity.RESULT_OK);
        shadowOf(renewal).receiveResult(payment, shadowOf(dropIn).getResultCode(), shadowOf(dropIn).getResultIntent());
        // The renewal handles that result through the main looper, so the looper is idled before
        // the toast is read.
        idle();
        assertEquals(TranslationManager.getString(R.string.braintree_internet_error), ShadowToast.getTextOfLatestToast());
        // A failed payment opens no further screen, and the pay button stays visible for another
        // try.
        assertNull(shadowOf(renewal).getNextStartedActivity());
        assertEquals(View.VISIBLE, renewal.findViewById(R.id.payBtn).getVisibility());
    }

    /**
     * Sets a form field's text directly, with no key events; each id passed must be a
     * TextInputEditText or the cast throws.
     */
    static void type(Activity activity, int id, String text) {
        ((TextInputEditText) activity.findViewById(id)).setText(text);
    }
}
