/*
 * Gson-mapped reply carrying only a nullable integer status read from key c.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

class PanicSendSMSResponse: BasicConvertibleObject() {
    @field:SerializedName("c")
    var status: Int? = null
}
