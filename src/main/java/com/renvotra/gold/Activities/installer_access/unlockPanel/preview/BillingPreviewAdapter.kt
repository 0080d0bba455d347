/*
 * RecyclerView adapter that shows a list of PreviewUiModel rows, each a name and value pair
 * inflated from view_installer_preview_list_item.
 */
package com.renvotra.gold.Activities.installer_access.unlockPanel.preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvotra.gold.Models.PreviewUiModel
import com.renvotra.gold.R

class BillingPreviewAdapter : RecyclerView.Adapter<BillingPreviewAdapter.BillingPreviewViewHolder>() {

    private var data: List<PreviewUiModel> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillingPreviewViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_installer_preview_list_item, parent, false)
        return BillingPreviewViewHolder(view)
    }

    override fun onBindViewHolder(holder: BillingPreviewViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Replaces the whole list by reference and redraws every row without per-item diffing. Any
     * list size works, including an empty one, which shows no rows.
     */
    fun updateItems(items: List<PreviewUiModel>) {
        data = items
        notifyDataSetChanged()
    }

    inner class BillingPreviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The views are looked up on every bind. The title gets model.name and the value text gets
         * model.value.
         */
        fun bind(model: PreviewUiModel) {
            itemView.findViewById<TextView>(R.id.title).text = model.name
            itemView.findViewById<TextView>(R.id.value).text = model.value
        }
    }
}
