/*
 * Holds one purchase request: payment fields, customer, installer email and panels.
 */
package com.renvotra.gold.Models

data class UnlockPanelPurchaseModel (
	val nonce: String,
	val deviceData: String,
	val customerId: String,
	val panels: List<UnlockPanelPurchaseSNModel>,
	val installerEmail: String
)
