/*
 * Provides a base fragment that shows a placeholder text view, holds an optional callback
 * listener, can hide the soft keyboard, and routes both activity results and permission results
 * into one overridable hook. Subclasses override onRequestPermissionResult to react to either
 * path; only the request code reaches that hook.
 */
package com.renvotra.gold.Fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvotra.gold.R

open class BasicFragment: Fragment() {

    var fragmentCallbackListener: BasicFragmentCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast throws if the fragment has no activity, so this view can only be built while
        // attached.
        val fragmentView = TextView(activity as Context)
        fragmentView.setText(R.string.hello_blank_fragment)
        return fragmentView
    }

    /**
     * Returns this fragment so setup calls can chain. Callers use it as a statement, where a
     * type parameter for the result could not be inferred.
     */
    fun setFragmentCallbackListener(listener: BasicFragmentCallback?): BasicFragment {
        fragmentCallbackListener = listener
        return this
    }

    fun hideKeyboard() {
        val view: View? = activity?.currentFocus
        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // With no focused view nothing happens. Focus is cleared even if the input method service
        // is unavailable.
        if (view != null) {
            view.clearFocus()
            inputManager?.hideSoftInputFromWindow(view.windowToken, 0) // hide
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code and data are dropped here, so subclasses can tell the two sources apart only
        // by request code.
        onRequestPermissionResult(requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionResult(requestCode)
    }

    open fun onRequestPermissionResult(requestCode: Int) {

    }
}
