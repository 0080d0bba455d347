/*
 * Fetches the panel unlock price in the background and exposes it as read-only LiveData.
 */
package com.renvotra.gold.Activities.installer_access.unlockPanel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.renvotra.gold.Models.UnlockPanelModel
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanGetUnlockPanelPrice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UnlockPanelViewModel : ViewModel() {
    private val priceMutableLiveData = MutableLiveData<Double>()
    val priceLiveData: LiveData<Double>
        get() = priceMutableLiveData

    fun getPanelPrice(context: Context) {
        // The request is built and executed in an IO coroutine, and its result arrives only
        // through the response listener.
        CoroutineScope(Dispatchers.IO).launch {
            SwanGetUnlockPanelPrice(BasicRequest.ResponseListener {
                val unlockPanelModel = Gson().fromJson(it.data, UnlockPanelModel::class.java)

                // Picks the first plan whose code is "panel_unlock". If no plan matches, null is
                // posted and observers receive it.
                val price = unlockPanelModel.data.plans.firstOrNull {
                    it.code == "panel_unlock"
                }

                postPrice(price?.price)

            }).execute(context)
        }
    }

    fun postPrice(price: Double?) {
        // postValue may be called from any thread and delivers the value to observers on the main
        // thread.
        priceMutableLiveData.postValue(price)
    }

}
