/*
 * Marks the given PanicAlertFragment's share button as failed, with translated text, when a dialog
 * closes; the fragment's view must still exist then, because requireView is used.
 */
package com.renvotra.gold.Fragments

import android.content.DialogInterface

import com.renvotra.gold.CustomViews.PanicOptionButton
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R

internal class PanicShareFailDismissListener(private val fragment: PanicAlertFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        fragment.requireView().findViewById<PanicOptionButton>(R.id.shareBtn)
            .showFail(TranslationManager.getString(R.string.fail_to_send))
    }
}
