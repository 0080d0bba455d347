/*
 * Shows a list of InstallerListItem rows through data binding, with a layout chosen by each item's
 * itemType. getItemViewType returns that type, onCreateViewHolder inflates the matching layout,
 * and the holder binds the item and forwards taps to the onItemClick lambda, which callers can
 * replace.
 */
package com.renvotra.gold.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.renvotra.gold.BR
import com.renvotra.gold.InstallerListItem
import com.renvotra.gold.R

import java.util.ArrayList

class GenericRecyclerViewAdapter(val data: ArrayList<InstallerListItem>) : RecyclerView.Adapter<GenericRecyclerViewAdapter.GenericViewHolder>() {

    /**
     * Defaults to a no-op, so taps are ignored until a caller assigns a handler.
     */
    var onItemClick: (data: InstallerListItem, position: Int) -> Unit =
            { _, _ -> }

    override fun getItemViewType(position: Int): Int {
        return data[position].itemType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        var binding: ViewDataBinding? = null
        // Only types 0 to 3 have a layout; any other type leaves binding null and the !! below
        // throws.
        when (viewType) {
            0 -> binding = DataBindingUtil.inflate(inflater, R.layout.list_item_header, parent, false)
            1 -> binding = DataBindingUtil.inflate(inflater, R.layout.list_item_with_text_and_icon_layout, parent, false)
            2 -> binding = DataBindingUtil.inflate(inflater, R.layout.list_item_with_text_layout, parent, false)
            3 -> binding = DataBindingUtil.inflate(inflater, R.layout.list_item_with_text_and_secondary_text_layout, parent, false)
        }
        return GenericViewHolder(binding!!)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val item = data[position]
        holder.bind(item)
    }

    inner class GenericViewHolder(var binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        override fun onClick(p0: View?) {}

        fun bind(data: InstallerListItem) {
            val rootView = binding.root

            // Exposes the item to the layout's "item" variable.
            binding.setVariable(BR.item, data)
            // The ?. chain does nothing when the inflated layout has no arrow_type3 view.
            rootView?.findViewById<ImageView>(R.id.arrow_type3)?.visibility = if (data.showArrow()) View.VISIBLE else View.GONE
            // Each bind replaces the previous listener; position is read when the tap happens, not
            // when the row is bound.
            rootView?.setOnClickListener {
                onItemClick(data, position)
            }
        }
    }
}
