/*
 * Applies a successful user code save on the UI thread, unless the activity is finishing. It
 * dismisses the loading dialog, stores the new code on the panel user and marks the user enabled
 * and active.
 */
package com.renvotra.gold.Activities

import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Interfaces.TAction
import com.renvotra.gold.PNPanel
import kotlin.jvm.internal.Ref

class SaveUserCodeSuccessAction<T>(
    private val loadingScreenDialog: Ref.ObjectRef<*>,
    private val index: Int,
    private val panel: PNPanel,
    private val activity: EditPanelUserActivity,
    private val code: String
) : TAction<String> {
    override fun execute(result: String) {
        if (!activity.isFinishing) {
            activity.runOnUiThread {
                (loadingScreenDialog.element as LoadingScreenDialog?)?.dismiss()
                activity.mPanelUser?.userCode = code
                activity.mPanelUser?.get_cfgUser()?.setEnabled(true)
                activity.mPanelUser?.activeUser = true
                // Saving last lets the form see the new code and both flags. If mPanelUser is
                // null, the field updates are skipped but the form is still saved.
                activity.doSaveForm(3)
            }
        }
    }
}
