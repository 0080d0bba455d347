/*
 * Gson-mapped reply holding a top-level status under key c and a list of numbers, each with its
 * own c status plus national_format and phone_number strings.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

class PanicPhoneLookupResponse: BasicConvertibleObject() {
    class Number : BasicConvertibleObject(){
        @field:SerializedName("c")
        var status: Int? = null
        @field:SerializedName("national_format")
        var nationalFormat: String? = null
        @field:SerializedName("phone_number")
        var phoneNumber: String? = null
    }
    @field:SerializedName("c")
    var status: Int?  = null
    @field:SerializedName("numbers")
    var list: ArrayList<Number>? = null
}
