/*
 * Reports a failed user label change: when executed, it dismisses the loading dialog held in the
 * shared reference and shows a short translated toast on the UI thread. It does nothing once the
 * activity is finishing.
 */
package com.renvotra.gold.Activities

import android.widget.Toast
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Interfaces.TAction
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.PNPanel
import com.renvotra.gold.R
import kotlin.jvm.internal.Ref

class ChangeUserLabelFailureAction<T>(
    private val loadingScreenDialog: Ref.ObjectRef<*>,
    private val index: Int,
    private val panel: PNPanel,
    private val activity: EditPanelUserActivity,
    private val newLabel: String
) : TAction<String> {
    override fun execute(result: String) {
        if (!activity.isFinishing) {
            activity.runOnUiThread {
                (loadingScreenDialog.element as LoadingScreenDialog?)?.dismiss()
                Toast.makeText(activity, TranslationManager.getString(R.string.user_label_not_saved), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
