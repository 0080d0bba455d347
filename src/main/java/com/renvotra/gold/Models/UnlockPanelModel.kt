/*
 * Gson splits the response's JSON object into its data and meta parts.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

data class UnlockPanelModel(

	@SerializedName("data")
	val data: UnlockPanelDataModel,

	@SerializedName("meta")
	val meta: UnlockPanelMetaModel
)
