/*
 * Shows installer site options from a nullable list with one data-bound layout per row. Each
 * holder binds its item, shows a separator that depends on whether it is the last row, and reports
 * taps to the BasicRecyclerViewCallback along with this adapter and the holder.
 */
package com.renvotra.gold.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.renvotra.gold.BR
import com.renvotra.gold.InstallerListItem
import com.renvotra.gold.R

import java.util.ArrayList

class InstallerAccessSiteOptionListAdapter(dataList: ArrayList<InstallerListItem>?, callbackListener: BasicRecyclerViewCallback?) : RecyclerView.Adapter<InstallerAccessSiteOptionListAdapter.ViewHolder>() {
    val dataList: ArrayList<InstallerListItem>?
    var callbackListener: BasicRecyclerViewCallback?
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.view_installer_access_site_option_list_item, parent, false)
        return ViewHolder(binding, callbackListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull binds null when the index is out of range, and a null list gives zero rows.
        holder.bind(dataList?.getOrNull(position), position)
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    inner class ViewHolder(var dataBinding: ViewDataBinding, var callbackListener: BasicRecyclerViewCallback?) : RecyclerView.ViewHolder(dataBinding.root), View.OnClickListener {
        var item: InstallerListItem? = null
        fun bind(item: InstallerListItem?, position: Int) {
            this.item = item
            dataBinding.setVariable(BR.item, item)

            // With 3 items, position 2 is last: separator2 is shown and separator1 hidden;
            // positions 0 and 1 show separator1.
            val last = position == itemCount - 1
            itemView?.findViewById<RelativeLayout>(R.id.separator1)?.visibility = if (!last) View.VISIBLE else View.GONE
            itemView?.findViewById<RelativeLayout>(R.id.separator2)?.visibility = if (last) View.VISIBLE else View.GONE

            itemView?.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // The tag is always null here.
            callbackListener?.onClick(this@InstallerAccessSiteOptionListAdapter, this, view, null)
        }
    }

    /**
     * Assigns the constructor arguments to the properties declared above.
     */
    init {
        this.dataList = dataList
        this.callbackListener = callbackListener
    }
}
