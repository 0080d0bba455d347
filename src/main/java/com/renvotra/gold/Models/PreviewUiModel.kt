/*
 * Fixed name and value string pair, compared by both fields.
 */
package com.renvotra.gold.Models

data class PreviewUiModel(
    val name: String,
    val value: String
)
