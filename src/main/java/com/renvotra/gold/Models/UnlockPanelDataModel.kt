/*
 * Gson fills this from a JSON object holding an announcement and a plans list.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

data class UnlockPanelDataModel(

	@SerializedName("announcement")
	val announcement: String,

	@SerializedName("plans")
	val plans: List<UnlockPanelPlansModel>
)
