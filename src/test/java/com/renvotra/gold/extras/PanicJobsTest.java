/*
 * Drives the panic contacts flow through three activities that the test links by hand. The panic
 * contacts screen opens the chooser, which lists the people served by PanicContactsTest.PhoneBook.
 * The chooser's result is fed back into the first screen with receiveResult. The test then reads
 * the saved panic contacts for the site and the SMS intent that followed.
 */
package com.renvotra.gold.extras;

import static com.renvotra.gold.extras.StartJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.Activities.ChooseContactsActivity;
import com.renvotra.gold.Activities.PanicContactsActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.CustomViews.ContactListView;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Panic contacts chosen from the phone's contacts on the panic contacts screen, and told so by SMS. */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPjnathManager.class)
public class PanicJobsTest {

    @Test
    public void contactsChosenFromThePhoneBookAreKeptForTheSiteAndToldBySms() throws Exception {
        // Same fixed phone book as the contact-reading test: Ann with two numbers and Bob with
        // one.
        Robolectric.buildContentProvider(PanicContactsTest.PhoneBook.class).create("com.android.contacts");
        // Robolectric reports permissions as denied until granted, so contacts access is granted
        // before any screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        SitesFromDbModel site = new SitesFromDbModel();
        site.setSiteUserId("home");
        site.setSiteEmailId("owner@example.com");
        // Panic contacts are kept per site, so a site with a user and e-mail is made current
        // first; the same object keys the read-back at the end.
        RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(site);

        Activity panicContacts = Robolectric.buildActivity(PanicContactsActivity.class).setup().get();
        panicContacts.findViewById(R.id.addContactBtn).performClick();
        Intent choose = shadowOf(panicContacts).getNextStartedActivity();
        assertEquals(ChooseContactsActivity.class.getName(), choose.getComponent().getClassName());

        Activity chooser = Robolectric.buildActivity(ChooseContactsActivity.class, choose).setup().get();
        ContactListView list = chooser.findViewById(R.id.mainList);
        // The list fills asynchronously: up to 300 rounds of idling the main looper and sleeping
        // 20 ms, about 6 s, until both people are in the adapter.
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(2, list.getAdapter().getItemCount());
        // A RecyclerView makes no view holders until it is measured and laid out, so without this
        // findViewHolderForAdapterPosition would find nothing.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        // Position 1 is Bob, the second of the two people, in the provider's order.
        RecyclerView.ViewHolder bob = list.findViewHolderForAdapterPosition(1);
        bob.itemView.performClick();
        chooser.findViewById(R.id.saveBtn).performClick();
        assertTrue(chooser.isFinishing());

        // The chooser's result code and intent go back to the waiting screen under the request
        // intent it started.
        shadowOf(panicContacts).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Bob", GeneralSettingsManager.getPanicContacts(panicContacts, site).getList().get(0).getName());
        // Saving the chosen contact also opens the SMS app for Bob's only number.
        Intent sms = shadowOf(panicContacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+200", sms.getDataString());
    }
}
