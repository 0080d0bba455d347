/*
 * Pairs a list of preview rows with a separate row holding the total amount.
 */
package com.renvotra.gold.Models

data class PreviewBillingUiModel(
    val previewList: List<PreviewUiModel>,
    val totalAmount: PreviewUiModel
)
