package com.renvotra.gold.Models

data class SortItemModel(
    val id: Int,
    val text: String,
    var isSelected: Boolean
)
