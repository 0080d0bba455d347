/*
 * Gson-mapped reset reply: status comes from key c and time from key t. The non-null accessors
 * default to 0 when a key is missing.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

class ResetModuleResponse : BasicConvertibleObject() {

    @SerializedName("c")
    var status: Int? = null

    @SerializedName("t")
    var time: Int? = null

    /**
     * A missing c yields 0, which equals STATUS_FAILURE.
     */
    val status_2: Int
        get() = status?.toInt() ?: 0

    val time_2: Int
        get() = time?.toInt() ?: 0

    companion object {
        const val STATUS_FAILURE = 0
        const val STATUS_SUCCESS = 1
        const val AUTHENTICATION_FAILED = 2
        const val AUTHENTICATION_BLOCKED = 3
        const val RESET_ALREADY_SCHEDULED = 4
    }
}
