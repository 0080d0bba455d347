/*
 * Shows the sort dialog in a Robolectric activity with two sort items and a listener that records
 * the item it is given. The test clicks the second row, runs the main looper, and then checks
 * three things: the callback received that item, the items' own selection flags changed, and the
 * dialog was removed.
 */
package com.renvotra.gold.sites

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.renvotra.gold.Fragments.sortFilter.SortDialogFragment
import com.renvotra.gold.Fragments.sortFilter.SortListListener
import com.renvotra.gold.Models.SortItemModel
import com.renvotra.gold.Models.SortModels
import com.renvotra.gold.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Sort job: picking an entry reports it alone as selected and closes the dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SortDialogTest {
    @Test
    fun pickingAnEntrySelectsOnlyItAndCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The AppCompat theme is applied before showNow, so the dialog inflates its views against
        // an AppCompat theme.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        val items = listOf(SortItemModel(0, "A to Z", true), SortItemModel(1, "Z to A", false))
        var picked: SortItemModel? = null
        val dialog = SortDialogFragment(SortModels(items), object : SortListListener {
            override fun onSortList(sortModel: SortItemModel) { picked = sortModel }
        })
        dialog.showNow(activity.supportFragmentManager, "sort")
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.sort_recyclerview)
        // RecyclerView binds rows only after it is measured and laid out. Without the 1000 by 1000
        // layout, findViewHolderForAdapterPosition(1) would return null and the dereference would
        // throw.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)

        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.sort_item_view).performClick()
        // Runs the work queued on the main looper by the click, such as the dialog's removal,
        // before the assertions read the results.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, picked!!.id)
        // The item objects in the list are changed in place. The picked one becomes selected, and
        // the one that started selected is cleared.
        assertTrue(items[1].isSelected)
        assertFalse(items[0].isSelected)
        assertFalse(dialog.isAdded)
    }
}
