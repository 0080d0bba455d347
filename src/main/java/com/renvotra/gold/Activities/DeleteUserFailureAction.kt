/*
 * Handles a failed user deletion. On the UI thread it dismisses the loading dialog and shows a
 * short translated failure toast, leaving the panel user unchanged. If the activity is already
 * finishing, it does nothing.
 */
package com.renvotra.gold.Activities

import android.widget.Toast
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Interfaces.TAction
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.PNPanel
import com.renvotra.gold.R
import kotlin.jvm.internal.Ref

class DeleteUserFailureAction<T>(
    private val loadingScreenDialog: Ref.ObjectRef<*>,
    private val index: Int,
    private val panel: PNPanel,
    private val activity: EditPanelUserActivity
) : TAction<String> {
    override fun execute(result: String) {
        if (!activity.isFinishing) {
            activity.runOnUiThread {
                (loadingScreenDialog.element as LoadingScreenDialog?)?.dismiss()
                Toast.makeText(activity, TranslationManager.getString(R.string.user_delete_failed), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
