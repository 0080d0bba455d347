package com.renvotra.gold.Models

/**
 * Wraps the sort entries and keeps them in the order given.
 */
data class SortModels(
    val sortList: List<SortItemModel>
)
