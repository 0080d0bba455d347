/*
 * Receives the sort option the user picked in the sort dialog.
 */
package com.renvotra.gold.Fragments.sortFilter

import com.renvotra.gold.Models.SortItemModel

interface SortListListener {
    fun onSortList(sortModel: SortItemModel)
}
