/*
 * Closes leftover connections on a background coroutine and reports each item and the whole run to
 * a listener. Callers chain add and setOnCompletionListener, then call start, which walks the
 * collected items recursively. startDefault applies this to the shared active socket and thread
 * list, and resets both afterwards.
 */
package com.renvotra.gold.volley

import com.renvotra.gold.Models.ConnectionResult
import com.renvotra.gold.Models.ConnectionThread
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CleanUpProcess {
    var mDataList: ArrayList<Any> = ArrayList()
    private var mOnCompletionListener: OnCompletionListener? = null

    fun add(obj: Any?): CleanUpProcess {
        obj?.let {
            // Null is skipped, and an item already present by equals is not added again at the top
            // level.
            if (!mDataList.contains(it)) mDataList.add(it)
        }
        return this
    }

    fun setOnCompletionListener(listener: OnCompletionListener?): CleanUpProcess {
        mOnCompletionListener = listener
        return this
    }

    fun start(): CleanUpProcess {
        GlobalScope.launch {
            // The launched job completes only after this child async has finished, so the
            // completion callback runs after every item has been handled, while start itself
            // returns at once.
            async(Dispatchers.IO) { doCleanUp(mDataList) }
        }.invokeOnCompletion {
            mOnCompletionListener?.onProcessCompleted(this@CleanUpProcess)
        }
        return this
    }

    fun doCleanUp(obj: Any?) {
        when (obj) {
            is ConnectionResult -> {
                // join blocks this IO worker until the connection thread has ended and its own
                // result is closed, and only then is this result closed.
                obj.connectionThread?.let { CleanUp(it).join() }
               CleanUp(obj).join()
                mOnCompletionListener?.onItemCompleted(this@CleanUpProcess, obj)
            }
            is List<*> -> for (`object` in obj) {
                doCleanUp(`object`)
            }
            else -> mOnCompletionListener?.onItemCompleted(this@CleanUpProcess, obj)
        }
    }

    /**
     * Each constructor starts the thread itself, so callers only need to join it.
     */
    class CleanUp : Thread {
        constructor(notRelevant: ConnectionThread) : super(Runnable {
            try {
                notRelevant.join()
                if (notRelevant.connectionResult != null) {
                    notRelevant.connectionResult!!.close("clean up (combo) socket not Relevant anymore")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }) {
            start()
        }

        constructor(notRelevant: ConnectionResult?) : super(Runnable {
            notRelevant?.close("clean up socket not Relevant anymore")
        }) {
            start()
        }
    }

    /**
     * Both methods default to doing nothing, so an implementer overrides only the one it needs.
     */
    interface OnCompletionListener {
        fun onProcessCompleted(process: CleanUpProcess) {}
        fun onItemCompleted(process: CleanUpProcess, obj: Any?) {}
    }

    companion object {
        @JvmStatic
        fun startDefault(listener: OnCompletionListener?) {
            CleanUpProcess()
                    .add(ConnectOrDisconnectToIp150OrPcs.activeSocket)
                    .add(ConnectOrDisconnectToIp150OrPcs.activeThreadList)
                    .setOnCompletionListener(object : OnCompletionListener {
                        override fun onItemCompleted(process: CleanUpProcess, obj: Any?) {
                            listener?.onItemCompleted(process, obj)
                        }

                        override fun onProcessCompleted(process: CleanUpProcess) {
                            // The shared fields are reset only after every item has been handled,
                            // and before the caller's listener is told.
                            ConnectOrDisconnectToIp150OrPcs.activeSocket = null
                            ConnectOrDisconnectToIp150OrPcs.activeThreadList = ArrayList()
                            listener?.onProcessCompleted(process)
                        }
                    })
                    .start()
        }
    }
}
