/*
 * Gson model mapping the JSON field "token" to a billing token string.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

data class BillingTokenModel(
        @SerializedName("token")
        val token: String
)
