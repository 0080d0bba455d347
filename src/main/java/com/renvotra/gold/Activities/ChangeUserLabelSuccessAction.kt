/*
 * Applies a successful user label change on the UI thread, unless the activity is finishing. It
 * dismisses the loading dialog, writes the raw label bytes into the user's config and marks the
 * user enabled and active.
 */
package com.renvotra.gold.Activities

import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Interfaces.TAction
import com.renvotra.gold.PNPanel
import kotlin.jvm.internal.Ref

class ChangeUserLabelSuccessAction<T>(
    private val loadingScreenDialog: Ref.ObjectRef<*>,
    private val labelRaw: ByteArray,
    private val index: Int,
    private val panel: PNPanel,
    private val activity: EditPanelUserActivity,
    private val newLabel: String
) : TAction<String> {
    override fun execute(result: String) {
        if (!activity.isFinishing) {
            activity.runOnUiThread {
                (loadingScreenDialog.element as LoadingScreenDialog?)?.dismiss()
                activity.mPanelUser?.get_cfgUser()?.setLabel(labelRaw)
                activity.mPanelUser?.get_cfgUser()?.setEnabled(true)
                activity.mPanelUser?.activeUser = true
                // The form is saved only after the label and both flags are set, so it sees the
                // updated user.
                activity.doSaveForm(2)
            }
        }
    }
}
