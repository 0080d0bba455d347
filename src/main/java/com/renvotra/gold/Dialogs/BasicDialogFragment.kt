/*
 * Serves as an open DialogFragment base that reports dismissal to an optional completion listener.
 * It sends both activity results and permission results into one overridable hook keyed by request
 * code. It also has helpers to show or hide the soft keyboard.
 */
package com.renvotra.gold.Dialogs

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.DialogFragment

open class BasicDialogFragment : DialogFragment() {

    private var mOnCompletionListener: OnCompletionListener? = null

    /**
     * Both methods have empty defaults, so implementers override only what they need.
     */
    interface OnCompletionListener {
        fun onClick(dialog: BasicDialogFragment, view: View?) {}
        fun onDismiss(dialog: BasicDialogFragment) {}
    }

    fun setOnCompletionListener(listener: OnCompletionListener?) : BasicDialogFragment {
        mOnCompletionListener = listener
        return this
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        mOnCompletionListener?.onDismiss(this)
    }

    /**
     * Only the request code reaches onRequestPermissionResult; the result code, the data and the
     * grant arrays are dropped, so a subclass must check the outcome itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onRequestPermissionResult(requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionResult(requestCode)
    }

    open fun onRequestPermissionResult(requestCode: Int) {}

    fun showKeyboard(view: View?) {
        if (view != null) {
            view.requestFocus()
            // context is null once the fragment is detached, and then no keyboard is requested.
            val imm: InputMethodManager? = context
                    ?.getSystemService(Context.INPUT_METHOD_SERVICE)
                    as? InputMethodManager
            if (imm != null)
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun hideKeyboard() {
        // Acts on whatever view has focus in the hosting activity; if nothing is focused, the
        // keyboard is left as it is.
        val view: View? = activity?.currentFocus
        val imm: InputMethodManager? = context
                ?.getSystemService(Context.INPUT_METHOD_SERVICE)
                as? InputMethodManager

        if (view != null) {
            view.clearFocus()
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }
}
