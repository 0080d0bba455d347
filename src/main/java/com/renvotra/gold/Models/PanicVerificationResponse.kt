package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

class PanicVerificationResponse : BasicConvertibleObject() {
    /**
     * The status is read from key "c" (1 is success) and is null when absent.
     */
    @field:SerializedName("c")
    var status: Int? = null
}
