/*
 * Runs the panic country picker and the phone verification dialog directly, checking results
 * through the inherited cloud field. The country test waits for the service's list, finds France
 * by its code and reads the Country back from the JSON result extra. The verification test first
 * asks the service to text a code and keeps the key it returns. It then types a wrong code and the
 * right one into the dialog, checking the error first and the saved phone after.
 */
package com.renvotra.gold.extras;

import static com.renvotra.gold.AppRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonParser;
import com.renvotra.gold.Activities.CountrySelectionActivity;
import com.renvotra.gold.Activities.PanicCountrySelectionActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Dialogs.PanicPhoneVerificationDialog;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.Country;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.volley.CloudTestSupport;
import com.renvotra.gold.volley.SwanPanicVerificationSms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The panic phone's country chosen from the panic service's list, and the phone verified with the
 * code texted to it, against the cloud stand-in. No screen of the source starts these two (see the
 * report): they run from the country screen as declared and from the dialog with the data its setData takes.
 */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPjnathManager.class)
public class PanicVerificationJobsTest extends CloudTestSupport {
    @Test
    public void panicCountryChosenFromTheServicesListWithItsCallingCode() {
        Activity screen = Robolectric.buildActivity(PanicCountrySelectionActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.mainList);
        // The list fills from a network reply, so the looper runs until its three countries are
        // in.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        // France's row is found by code rather than assumed; with no FR row getItem goes out of
        // range and the test fails.
        int france = 0;
        while (!"FR".equals(((Country) list.getAdapter().getItem(france)).getCode())) france++;
        // A real row view is passed so the click reaches the list's item-click listener as a tap
        // would.
        list.performItemClick(list.getAdapter().getView(france, null, list), france, france);

        assertTrue(screen.isFinishing());
        // The result carries the country as a JSON string under EXTRA_COUNTRY, turned back into a
        // Country here.
        Country chosen = BasicConvertibleObject.fromJSON(
                shadowOf(screen).getResultIntent().getStringExtra(CountrySelectionActivity.EXTRA_COUNTRY), Country.class);
        assertEquals("France", chosen.getName());
        assertEquals("33", chosen.getCallingCode());
    }

    @Test
    public void phoneVerifiedWithTheCodeTextedToItAfterAWrongOne() {
        // the key the service gives when it texts the number its code
        String[] key = new String[1];
        // Sent with the application context and no screen; the reply's data is JSON whose key
        // field names this verification in the dialog below.
        new SwanPanicVerificationSms("fr", "612345678",
                response -> key[0] = JsonParser.parseString(response.data).getAsJsonObject().get("key").getAsString())
                .execute(RuntimeEnvironment.getApplication());
        // key is a one-slot array so the lambda can write to it, and the looper runs until the
        // reply has set it.
        idleUntil(() -> key[0] != null);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The dialog gets the key together with FR, +33 and the local number; the saved phone
        // expected at the end is +33 followed by 612345678.
        PanicPhoneVerificationDialog dialog = new PanicPhoneVerificationDialog().setData(null, key[0], "FR", "+33", "612345678");
        dialog.show(host.getSupportFragmentManager(), "verify");
        idleUntil(() -> dialog.getView() != null);
        View view = dialog.requireView();

        ((EditText) view.findViewById(R.id.ppvInput)).setText("0000".equals(cloud.phoneVerifications.get(key[0]).get(0)) ? "1111" : "0000");
        view.findViewById(R.id.ppvPositiveBtn).performClick();
        // A wrong code keeps the dialog open and shows its error line.
        idleUntil(() -> view.findViewById(R.id.ppvErrorMessage).getVisibility() == View.VISIBLE);

        ((EditText) view.findViewById(R.id.ppvInput)).setText(cloud.phoneVerifications.get(key[0]).get(0));
        view.findViewById(R.id.ppvPositiveBtn).performClick();
        // Success dismisses the dialog, stores the joined number and adds verified to the cloud's
        // record for the key.
        idleUntil(() -> !dialog.isAdded());
        assertEquals("+33612345678", GeneralSettingsManager.getGeneralPanicInfo(host).getDisplayPhone());
        assertTrue(cloud.phoneVerifications.get(key[0]).contains("verified"));
    }
}
