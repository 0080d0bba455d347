/*
 * Polls the reset status of a set of module serials with SwanModuleResetStatus and hands each
 * parsed response to every registered listener. Polling starts when a new listener is added while
 * serials exist. Only one request runs at a time, guarded by mRefreshRunning, and each response
 * schedules the next refresh after mRefreshRate milliseconds through a Handler. The last parsed
 * response is cached so new listeners get it immediately. refreshOnce sends a single request to
 * one listener without touching the cache or the loop.
 */
package com.renvotra.gold.Managers

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import com.renvotra.ApplicationController
import com.renvotra.gold.Models.ModuleResetStatusResponse
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanModuleResetStatus

class ModuleResetStatusManager {

    companion object {

        /**
         * Created on the first getInstance call and then reused.
         */
        private var instance: ModuleResetStatusManager? = null

        fun getInstance(): ModuleResetStatusManager {

            if (instance == null) {
                instance = ModuleResetStatusManager()
            }

            return instance!!

        }

    }

    fun interface ModuleResetStatusUpdateListener {

        fun onResetStatusUpdate(resetStatusResponse: ModuleResetStatusResponse?)

    }

    /**
     * Null until the first successful parse; new listeners receive whatever is stored, including
     * null.
     */
    var mLastResetStatusResponse: ModuleResetStatusResponse? = null

    var mRefreshRunning = false

    private val mModuleList = ArrayList<String>()

    var mListenerList = ArrayList<ModuleResetStatusUpdateListener>()

    val moduleList: ArrayList<String>
        get() = mModuleList

    /**
     * Delay in milliseconds between one response and the next request; the default is 2000.
     */
    var mRefreshRate: Int = 2 * 1000

    /**
     * Duplicates are ignored; a new listener gets the cached response right away and then a
     * refresh is tried, which returns if one is already running or no serials exist.
     */
    fun addListener(listener: ModuleResetStatusUpdateListener?): ModuleResetStatusManager {

        listener?.let {

            if (!mListenerList.contains(listener)) {

                mListenerList.add(listener)

                listener.onResetStatusUpdate(mLastResetStatusResponse)

                refresh()

            }

        }

        return this

    }

    fun removeListener(listener: ModuleResetStatusUpdateListener?): ModuleResetStatusManager {

        listener?.let {

            if (mListenerList.contains(it)) {

                mListenerList.remove(it)

            }

        }

        return this

    }

    /**
     * Only String modules are used; anything else is ignored.
     */
    fun addModule(module: Any?): ModuleResetStatusManager {

        if (module is String) {

            addSerial(module)

        }

        return this

    }

    fun removeModule(module: Any?): ModuleResetStatusManager {

        if (module is String) {

            removeSerial(module)

        }

        return this

    }

    /**
     * Skips null, empty and duplicate serials, so the polled list holds unique non-empty serials.
     */
    fun addSerial(serial: String?): ModuleResetStatusManager {

        if (serial != null && !TextUtils.isEmpty(serial) && !mModuleList.contains(serial)) {

            mModuleList.add(serial)

        }

        return this

    }

    fun removeSerial(serial: String?): ModuleResetStatusManager {

        if (serial != null && !TextUtils.isEmpty(serial) && mModuleList.contains(serial)) {

            mModuleList.remove(serial)

        }

        return this

    }

    fun setRefreshRate(refreshRate: Int): ModuleResetStatusManager {

        mRefreshRate = refreshRate

        return this

    }

    /**
     * Requires no request in flight, at least one serial and at least one listener; otherwise
     * polling stops until refresh is called again.
     */
    fun refresh() {

        if (mRefreshRunning || mModuleList.size == 0 || mListenerList.size == 0) {

            return

        }

        mRefreshRunning = true

        SwanModuleResetStatus(mModuleList, object : BasicRequest.ResponseListener {

            override fun onResponse(response: BasicRequest.Response) {

                // A null parse result leaves the cache and listeners untouched, but the next
                // refresh is still scheduled.
                ModuleResetStatusResponse.parseData(response.data)?.let {

                    mLastResetStatusResponse = it

                    // Iterates a copy so a listener can remove itself during its callback.
                    var listenerList = ArrayList<ModuleResetStatusUpdateListener>()
                    listenerList.addAll(mListenerList)

                    for ((index, listener) in listenerList.withIndex()) {

                        listener?.let {

                            it.onResetStatusUpdate(mLastResetStatusResponse)

                        } ?: run {

                            mListenerList.removeAt(index)

                        }

                    }

                }

                // Clears the flag before scheduling so that the delayed refresh is not turned
                // away.
                mRefreshRunning = false

                // The delayed call re-checks the preconditions, so removing all serials or
                // listeners ends the loop.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        refresh()
                    }
                }, mRefreshRate.toLong())

            }

        }).execute(ApplicationController.getInstance() as Context)

    }

    /**
     * Ignores mRefreshRunning, the listener list and the cache; if parsing returns null the
     * listener is not called.
     */
    fun refreshOnce(moduleList: ArrayList<String>?, listener: ModuleResetStatusUpdateListener?) {

        SwanModuleResetStatus(moduleList, object : BasicRequest.ResponseListener {

            override fun onResponse(response: BasicRequest.Response) {

                ModuleResetStatusResponse.parseData(response.data)?.let { resetStatusResponse ->

                    listener?.let {

                        it.onResetStatusUpdate(resetStatusResponse)

                    }

                }

            }

        }).execute(ApplicationController.getInstance() as Context)

    }

    /**
     * Clears only the serials; listeners and the cached response remain, and the pending delayed
     * refresh finds no serials and ends the loop.
     */
    fun stop() {

        mModuleList.clear()

    }

}
