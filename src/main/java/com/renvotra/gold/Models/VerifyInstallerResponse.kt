/*
 * Reads a status code from the JSON key c and compares it with the companion's constants. A
 * missing code reads as 0, the value of STATUS_UNKNOWN.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

class VerifyInstallerResponse : BasicConvertibleObject() {

    companion object {
        const val STATUS_UNKNOWN = 0
        const val STATUS_SUCCESS = 1
        const val STATUS_INVALID_CREDENTIALS = 2
        const val STATUS_CREDENTIALS_BLOCKED = 3
        const val STATUS_RESET_ONGOING = 4
    }

    @SerializedName("c")
    var status: Int? = null

    // Status code, or STATUS_UNKNOWN when none was received
    fun getStatus(): Int = status ?: 0

    /**
     * Only status 1 counts as success. A null status or any other code gives false.
     */
    fun isSuccess(): Boolean = (status == STATUS_SUCCESS)
}
