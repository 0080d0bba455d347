/*
 * Shows sort options as rows with a check box and a name, and lets the user pick one.
 * updateAdapter swaps in the list from SortModels and redraws every row. A tap on a row clears
 * isSelected on every model, then marks the tapped one and passes it to onItemSelected.
 */
package com.renvotra.gold.Fragments.sortFilter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvotra.gold.Models.SortItemModel
import com.renvotra.gold.Models.SortModels
import com.renvotra.gold.R
import android.widget.CheckBox
import android.widget.TextView

class SortDialogAdapter : RecyclerView.Adapter<SortDialogAdapter.SortDialogViewHolder>() {

    /**
     * Holds the passed-in models themselves, so their isSelected flags are changed in place. Stays
     * empty until updateAdapter is called.
     */
    private var data: List<SortItemModel> = listOf()
    /**
     * Called after a tap, once the tapped model is the only one marked selected. Nothing is
     * reported while it is null.
     */
    var onItemSelected: ((SortItemModel) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SortDialogViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_sort_item_list, parent, false)
        return SortDialogViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: SortDialogViewHolder,
        position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun updateAdapter(sortModels: SortModels) {
        data = sortModels.sortList
        // The whole list is replaced, so every visible row is bound again.
        notifyDataSetChanged()
    }

    inner class SortDialogViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(itemModel: SortItemModel) {
            itemView.findViewById<CheckBox>(R.id.sort_checkbox).isChecked = itemModel.isSelected
            itemView.findViewById<TextView>(R.id.sort_name).text = itemModel.text
            itemView.findViewById<View>(R.id.sort_item_view).setOnClickListener {
                // Clears the flags in the models only. Other rows' check boxes keep their look
                // until they are bound again.
                unSelectAll()
                itemView.findViewById<CheckBox>(R.id.sort_checkbox).isChecked = true
                itemModel.isSelected = true
                onItemSelected?.invoke(itemModel)
            }
            // The last item has no divider below it
            if (data[itemCount - 1] == itemModel) {
                itemView.findViewById<View>(R.id.sort_divider).visibility = View.GONE
            } else itemView.findViewById<View>(R.id.sort_divider).visibility = View.VISIBLE
        }

        private fun unSelectAll() {
            for (i in data) {
                i.isSelected = false
            }
        }
    }

}
