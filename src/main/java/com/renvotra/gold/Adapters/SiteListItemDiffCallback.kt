/*
 * Tells DiffUtil how two site lists differ, counting two rows as the same site only when both id
 * and siteLabel match.
 */
package com.renvotra.gold.Adapters

import androidx.recyclerview.widget.DiffUtil

import com.renvotra.gold.Models.SitesFromDbModel

import java.util.ArrayList

class SiteListItemDiffCallback(private val oldList: ArrayList<SitesFromDbModel>, private val newList: ArrayList<SitesFromDbModel>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A renamed site with an unchanged id therefore counts as a removal plus an insertion, not
        // an update.
        return oldList[oldItemPosition].id == newList[newItemPosition].id &&
                oldList[oldItemPosition].siteLabel == newList[newItemPosition].siteLabel
    }

    /**
     * Sites matched above are never reported as changed, so the diff does not rebind their rows.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = true
}
