/*
 * Replace-panel completion callback that starts the swan server only on success and only when the
 * context is a SitesListActivity; otherwise it does nothing.
 */
package com.renvotra.gold.Adapters

import android.content.Context

import com.renvotra.gold.Activities.SitesListActivity
import com.renvotra.gold.Dialogs.ReplacePanelDialog

class ReplacePanelResultListener(private val context: Context): ReplacePanelDialog.OnCompletionListener {
    override fun onResult(dialog: ReplacePanelDialog, success: Boolean) {
        if (success) {
            (context as? SitesListActivity)?.launchSwanServer()
        }
    }
}
