/*
 * Allows only vertical drags and passes each move to adapter.onItemMove, which swaps the rows and
 * stores the order. The adapter's dragging flag is set when a row is lifted and cleared in
 * clearView.
 */
package com.renvotra.gold.Adapters

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Reorders the site list by long-press drag; the dragged row is dimmed until it is dropped.
 */
class ListItemTouchHelperCallback(private val adapter: SiteListMainAdapter) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled() = true

    override fun isItemViewSwipeEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    /**
     * The Boolean from onItemMove tells ItemTouchHelper the move was done.
     */
    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
        adapter.onItemMove(source.adapterPosition, target.adapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // Dimming happens only at drag start; for the idle state viewHolder is null.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            adapter.setDragging(true)
            viewHolder?.itemView?.alpha = 0.6f
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        adapter.setDragging(false)
        // resetItemAlpha runs in a GlobalScope coroutine, which is not tied to the view's
        // lifecycle.
        GlobalScope.launch { resetItemAlpha(viewHolder) }
    }
}
