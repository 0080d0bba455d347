/*
 * Swaps two sites' stored indexes by launching two coroutines in the receiver scope: the from-id
 * gets toPosition and the to-id gets fromPosition. Neither write is awaited.
 */
package com.renvotra.gold.Adapters

import com.renvotra.gold.InsightBaseActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

fun CoroutineScope.moveSiteIndexes(
    fromPosition: Int,
    tempToId: Long,
    toPosition: Int,
    tempFromId: Long
) {
    async { InsightBaseActivity.dataSource.updateSiteIndex(toPosition, tempFromId) }
    async { InsightBaseActivity.dataSource.updateSiteIndex(fromPosition, tempToId) }
}
