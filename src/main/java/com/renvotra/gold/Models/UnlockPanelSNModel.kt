/*
 * Mutable, nullable serial entry that starts as an empty string with UNKNOWN status.
 */
package com.renvotra.gold.Models

data class UnlockPanelSNModel(

	var serialNumber: String? = "",
	var inputStatus: PanelSNInputStatus? = PanelSNInputStatus.UNKNOWN
)
