/*
 * Gson-mapped plan summary: code, name and description strings, a discount kept as text, and
 * price, VAT rate, VAT charge and total as doubles.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

data class PreviewPlanModel(
    @SerializedName("code") val code: String,
    @SerializedName("name") val name: String,
    @SerializedName("price") val price: Double,
    @SerializedName("discount") val discount: String,
    @SerializedName("description") val description: String,
    @SerializedName("vatrate") val vatRate: Double,
    @SerializedName("vatcharge") val vatCharge: Double,
    @SerializedName("total") val total: Double
)
