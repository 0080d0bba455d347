/*
 * Gson-mapped pairing of one plan with a list of panel serials read from key panels_sn.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

data class PreviewModel(
    @SerializedName("plan") val plan: PreviewPlanModel,
    @SerializedName("panels_sn") val panelsSerialNumbers: ArrayList<String>
)
