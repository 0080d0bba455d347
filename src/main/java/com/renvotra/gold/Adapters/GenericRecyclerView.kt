/*
 * Adapter that lists InstallerListItem rows, choosing one of four data-bound layouts from each
 * item's itemType. Each bound row gets its item, shows or hides an arrow and sends taps to
 * onItemClick with the item and the holder's position.
 */
package com.renvotra.gold.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.renvotra.gold.InstallerListItem
import com.renvotra.gold.R

import java.util.ArrayList

class GenericRecyclerView(val data: ArrayList<InstallerListItem>) : RecyclerView.Adapter<GenericRecyclerView.GenericViewHolder>() {

    /**
     * Must be assigned before any row is tapped, or the click throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onItemClick: (InstallerListItem, Int) -> Unit
    lateinit var view: View

    inner class GenericViewHolder(var binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        override fun onClick(p0: View?) {

        }

        fun bind(item: InstallerListItem) {
            val rootView = binding.root
            binding.setVariable(1, item)
            if (rootView != null)
                // Only layouts that contain arrow_type3 are affected; for the others findViewById
                // returns null and the safe call skips it.
                rootView.findViewById<ImageView>(R.id.arrow_type3)?.visibility = if (item.showArrow()) View.VISIBLE else View.GONE
            when (item.itemType) {
                else -> {
                    // The listener is set again on every bind, so a recycled row reports its
                    // current item, and position is read when the tap happens.
                    rootView?.setOnClickListener {
                        onItemClick(item, position)
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].itemType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        var binding: ViewDataBinding? = null
        // Any viewType outside 0 to 3 leaves binding null, so the elvis below throws
        // NullPointerException.
        when (viewType) {
            0 -> binding = DataBindingUtil.inflate(inflater, R.layout.list_item_header, parent, false)
            1 -> binding = DataBindingUtil.inflate(inflater, R.layout.list_item_with_text_and_icon_layout, parent, false)
            2 -> binding = DataBindingUtil.inflate(inflater, R.layout.list_item_with_text_layout, parent, false)
            3 -> binding = DataBindingUtil.inflate(inflater, R.layout.list_item_with_text_and_secondary_text_layout, parent, false)
        }
        return binding?.let {
            GenericViewHolder(it)
        } ?: throw NullPointerException()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        holder.bind(data[position])
    }
}
