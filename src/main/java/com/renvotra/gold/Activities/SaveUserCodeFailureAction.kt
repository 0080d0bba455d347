/*
 * Handles a failed user code save. On the UI thread it dismisses the loading dialog and shows a
 * short translated "not saved" toast, leaving the user's stored code unchanged. Nothing runs once
 * the activity is finishing.
 */
package com.renvotra.gold.Activities

import android.widget.Toast
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Interfaces.TAction
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.PNPanel
import com.renvotra.gold.R
import kotlin.jvm.internal.Ref

class SaveUserCodeFailureAction<T>(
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
                Toast.makeText(activity, TranslationManager.getString(R.string.user_code_not_saved), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
