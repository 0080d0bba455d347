/*
 * Gson wrapper that reads a PreviewModel from the reply's "data" field.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

data class InstallerPreviewBillingModel(
         @SerializedName("data")val data: PreviewModel
)
