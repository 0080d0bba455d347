/*
 * Declares the events a fragment reports to its host, each with an empty default so implementers
 * override only what they need; the recycler view callback defaults to null.
 */
package com.renvotra.gold.Fragments

import android.view.View
import androidx.fragment.app.Fragment
import com.renvotra.gold.Adapters.BasicRecyclerViewCallback

interface BasicFragmentCallback {
    fun onCompletion(fragment: Fragment, requestCode: Int, resultCode: Int, data: Any?) { }
    fun onClick(fragment: Fragment, position: Int, view: View) { }
    fun getRecyclerViewCallbackListener(fragment: Fragment): BasicRecyclerViewCallback? {
        return null
    }
}
