/*
 * Click callback for list adapters; its default onClick does nothing unless overridden.
 */
package com.renvotra.gold.Adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

interface BasicRecyclerViewCallback {
    fun onClick(adapter: RecyclerView.Adapter<*>?, holder: RecyclerView.ViewHolder?, view: View?, tag: Any?) {

    }
}
