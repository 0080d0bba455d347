/*
 * Gson reads the meta object's integer code key into code.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

data class UnlockPanelMetaModel(
    @SerializedName("code")
	val code: Int
)
