/*
 * Gson wrapper that reads a BillingTokenModel from the reply's "data" field.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

data class InstallerBillingTokenModel(
         @SerializedName("data")val data: BillingTokenModel
)
