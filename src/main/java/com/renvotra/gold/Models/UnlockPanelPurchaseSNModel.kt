/*
 * Pairs panel_sn with unlock_code for one entry of the purchase's panels.
 */
package com.renvotra.gold.Models

data class UnlockPanelPurchaseSNModel(
	val panel_sn: String,
	val unlock_code: String
)
