/*
 * Turns an upgrade-queue response's data into an UpgradeQueueResponse, logs the raw data at error
 * level, and reads its success flag. A null parse result counts as failure, and the method returns
 * without doing anything more in either case.
 */
package com.renvotra.gold.Fragments

import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.UpgradeQueueResponse
import com.renvotra.gold.volley.BasicRequest

import timber.log.Timber

class UpgradeQueueResponseListener : BasicRequest.ResponseListener
{
    override fun onResponse(response: BasicRequest.Response?)
    {
        val res = BasicConvertibleObject.fromJSON(response?.data, UpgradeQueueResponse::class.java)
        Timber.e("UPGRADE QUEUE = ${response?.data}")

        var success : Boolean = false
        res?. let {      // if (it != null)
            success = it.isSuccess
        }
        if (!success) return
    }
}
