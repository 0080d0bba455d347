/*
 * Runs RateUsDialog on a bare Activity against RateUsPreferences: after 21 counted visits the
 * prompt is due, a click on later leaves it due, and a click on never closes the dialog and stops
 * the prompt.
 */
package com.renvotra.gold.sites

import android.os.Looper
import android.app.Activity
import com.renvotra.gold.Dialogs.RateUsDialog
import com.renvotra.gold.Managers.RateUsPreferences
import com.renvotra.gold.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The site list's rate prompt: due after 20 counted visits, and "never" stops it for good while "later" does not. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RateUsDialogTest {
    @Test
    fun neverStopsThePromptLaterDoesNot() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // One count past the 20 the class comment names, so the prompt is due at this point.
        repeat(21) { RateUsPreferences.updateRatingCounter(activity, false) }
        assertTrue(RateUsPreferences.checkIfShouldRate(activity))

        RateUsDialog(activity).apply { show(); findViewById<android.view.View>(R.id.laterBtn)!!.performClick() }
        // Runs the work the click posted before the preference is read again.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(RateUsPreferences.checkIfShouldRate(activity))

        val dialog = RateUsDialog(activity).apply { show(); findViewById<android.view.View>(R.id.neverBtn)!!.performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertFalse(RateUsPreferences.checkIfShouldRate(activity))
    }
}
