/*
 * Checks the app's top-level contact reader and SMS helper against a fake contacts provider.
 * PhoneBook answers every query with the same three phone rows for two people. getContactList has
 * to group those rows into two Contacts. sendSMS then has to build one SENDTO intent that carries
 * one number for each contact.
 */
package com.renvotra.gold.extras

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.renvotra.gold.ContactFetchListener
import com.renvotra.gold.Models.Contact
import com.renvotra.gold.getContactList
import com.renvotra.gold.sendSMS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The phone-book side of panic contacts: reading the contacts and handing their numbers to the SMS app. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PanicContactsTest {

    /**
     * Serves fixed rows whatever the URI, selection or sort order asked; only query carries data,
     * and the write methods report that nothing changed.
     */
    class PhoneBook : ContentProvider() {
        override fun onCreate() = true
        /**
         * MatrixCursor needs each row to hold as many values as the projection has columns, so
         * these six-value rows suit a six-column query, and a null projection throws.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor =
            MatrixCursor(projection!!).apply {
                // Ann's two rows share contact id 1, home then mobile, so the reader has to merge
                // them into one contact with two numbers.
                addRow(arrayOf("1", "Ann", "+100", Phone.TYPE_HOME, null, null))
                addRow(arrayOf("1", "Ann", "+101", Phone.TYPE_MOBILE, null, null))
                addRow(arrayOf("2", "Bob", "+200", Phone.TYPE_WORK, null, null))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun contactsAreReadOncePerPersonAndTheirPanicNumbersGoToTheSmsApp() {
        // Registering under the contacts authority makes the ContactsContract URIs the reader
        // queries resolve to PhoneBook.
        Robolectric.buildContentProvider(PhoneBook::class.java).create("com.android.contacts")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val contacts = ArrayList<Contact>()
        var finished = false
        getContactList(activity, object : ContactFetchListener {
            override fun onContactFetched(contact: Contact) { contacts += contact }
            override fun onFinish() { finished = true }
        })
        // Checked with no looper turn, so the reader must hand over its contacts and finish before
        // it returns.
        assertTrue(finished)
        assertEquals(listOf("Ann", "Bob"), contacts.map { it.name })
        assertEquals(2, contacts[0].numberList.size)

        // Ann's mobile +101 is picked over her home +100, and Bob's only number +200 is taken; the
        // numbers are joined with ';' after smsto:.
        assertTrue(sendSMS(activity, contacts, "help", null))
        val sms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        // the mobile number where a contact has one, else the first
        assertEquals("smsto:+101;+200", sms.dataString)
        assertEquals("help", sms.getStringExtra("sms_body"))

        // A contact made with no data makes sendSMS report false.
        assertFalse(sendSMS(activity, listOf(Contact()), "help", null))
    }
}
