/*
 * Applies a successful user deletion on the UI thread, unless the activity is finishing. It
 * disables the user's config, clears the active flag and the user code, and dismisses the loading
 * dialog. It then shows a translated success toast and notifies the activity through
 * onUserUpdated.
 */
package com.renvotra.gold.Activities

import android.widget.Toast
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Interfaces.TAction
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.PNPanel
import com.renvotra.gold.R
import kotlin.jvm.internal.Ref

class DeleteUserSuccessAction<T>(
    private val loadingScreenDialog: Ref.ObjectRef<*>,
    private val index: Int,
    private val panel: PNPanel,
    private val activity: EditPanelUserActivity
) : TAction<String> {
    override fun execute(result: String) {
        if (!activity.isFinishing) {
            activity.runOnUiThread {
                activity.mPanelUser?.get_cfgUser()?.setEnabled(false)
                activity.mPanelUser?.activeUser = false
                activity.mPanelUser?.userCode = ""
                (loadingScreenDialog.element as LoadingScreenDialog?)?.dismiss()
                Toast.makeText(activity, TranslationManager.getString(R.string.user_delete_success), Toast.LENGTH_SHORT).show()
                // This is called last, so the activity sees the user already disabled with an
                // empty code.
                activity.onUserUpdated()
            }
        }
    }
}
