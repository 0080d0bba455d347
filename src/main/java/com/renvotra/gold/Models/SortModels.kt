package com.renvotra.gold.Models

import java.io.Serializable

/**
 * Wraps the sort entries and keeps them in the order given. Serializable, so the sort dialog keeps
 * them in its arguments.
 */
data class SortModels(
    val sortList: List<SortItemModel>
) : Serializable
