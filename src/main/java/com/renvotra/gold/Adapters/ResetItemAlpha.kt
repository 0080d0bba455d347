/*
 * Switches to the main thread and restores a row's view to full opacity; a null holder or view is
 * skipped.
 */
package com.renvotra.gold.Adapters

import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun resetItemAlpha(itemViewHolder: RecyclerView.ViewHolder?) {
    withContext(Dispatchers.Main) {
        itemViewHolder?.itemView?.alpha = 1.0f
    }
}
