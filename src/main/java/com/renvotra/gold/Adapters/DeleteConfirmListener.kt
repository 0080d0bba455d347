/*
 * Click handler for a YesNoDialog confirm button. It starts a coroutine that hops from IO to the
 * main thread to delete the holder's current row.
 */
package com.renvotra.gold.Adapters

import android.view.View

import com.renvotra.gold.Adapters.SiteListMainAdapter.DeleteButtonListener
import com.renvotra.gold.Dialogs.YesNoDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeleteConfirmListener(private val outer: DeleteButtonListener, private val dialog: YesNoDialog) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {

                // The position is read when this block runs on the main thread, not at click time.
                outer.holder.delete(outer.holder.position)
            }
        }
        // This runs right after launch returns, so the dialog closes before the queued delete
        // executes.
        dialog.dismiss()
    }
}
