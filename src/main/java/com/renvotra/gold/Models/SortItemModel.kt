/*
 * Serializable sort option holding an id, display text and a mutable selection flag.
 */
package com.renvotra.gold.Models

import java.io.Serializable

data class SortItemModel(
    val id: Int,
    val text: String,
    var isSelected: Boolean
) : Serializable
