/*
 * Gson maps one plan entry. The JSON keys terminyears and termindays differ from the Kotlin names,
 * so @SerializedName links them. Discount stays a String.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

data class UnlockPanelPlansModel(

	@SerializedName("code")
	val code: String,

	@SerializedName("name")
	val name: String,

	@SerializedName("price")
	val price: Double,

	@SerializedName("terminyears")
	val termInYears: Int,

	@SerializedName("termindays")
	val termInDays: Int,

	@SerializedName("discount")
	val discount: String,

	@SerializedName("description")
	val description: String
)
