/*
 * Toggles the row's options drawer, opening it unless it is already visible, then redraws every
 * row.
 */
package com.renvotra.gold.Adapters

import android.view.View

class OptionsButtonClickListener(private val holder: SiteListMainAdapter.SiteViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.toggleOptionsDrawer(holder.optionsView.visibility != View.VISIBLE)
        holder.adapter.notifyDataSetChanged()
    }
}
