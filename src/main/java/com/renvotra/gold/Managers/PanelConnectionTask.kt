/*
 * Connects to a panel for one site off the main thread and tells every registered listener whether
 * it worked. execute starts an AsyncTask whose background step builds a PNNeware from site and
 * connectionResult and calls connect. onPostExecute then checks the module's socket and error code
 * and notifies the listeners in the order they were added. isRunning blocks a second execute on
 * the same instance until onPostExecute runs.
 */
package com.renvotra.gold.Managers

import android.os.AsyncTask

import com.renvotra.ApplicationController
import com.renvotra.gold.Models.ConnectionResult
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.PNNeware

class PanelConnectionTask(site: SitesFromDbModel? = null, connectionResult: ConnectionResult? = null) {

    interface CompletionListener {
        fun onTaskCompleted(task: PanelConnectionTask, success: Boolean, message: String)
    }

    var site = site
    var connectionResult = connectionResult
    private var isRunning = false
    var module: PNNeware? = null
    /**
     * Holds each listener at most once; adding one already present, removing one that is absent,
     * or passing null changes nothing.
     */
    var listenerList = ArrayList<CompletionListener>()

    fun addCompletionListener(completionListener: CompletionListener?): PanelConnectionTask {
        completionListener?.let {
            if (!listenerList.contains(it))
                listenerList.add(it)
        }
        return this
    }

    fun removeCompletionListener(completionListener: CompletionListener?): PanelConnectionTask {
        completionListener?.let {
            if (listenerList.contains(it))
                listenerList.remove(it)
        }
        return this
    }

    fun execute(): PanelConnectionTask {
        if (!isRunning) {
            isRunning = true
            object : AsyncTask<Unit, Unit, Unit>() {
                override fun doInBackground(vararg params: Unit?) {
                    try {
                        // If site or connectionResult is null, no module is built and module keeps
                        // whatever it held before.
                        site?.let { site ->
                            connectionResult?.let { connectionResult ->
                                module = PNNeware(ApplicationController.getInstance(), site, connectionResult)

                                // A failed connection without an error code is reported as error 1
                                if (module?.connect() != true && module?._error == 0) {
                                    module?._error = 1
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onPostExecute(result: Unit?) {
                    super.onPostExecute(result)
                    isRunning = false
                    // Success needs a connected socket and an error code of 0; a null module
                    // reports code 0 but fails. Error 0 names no string, so the message is "".
                    val completed = (module?._commHandler != null && module?._commHandler?.connectionResult != null && module?._commHandler?.connectionResult?.socket != null &&
                            module?._commHandler?.connectionResult?.socket?.isConnected == true && module?._error == 0)
                    listenerList?.forEach {
                        // A failed connect that the background step set to error 1 reports the
                        // translated string for code 1.
                        it.onTaskCompleted(this@PanelConnectionTask, completed, TranslationManager.getString(module?._error ?: 0) ?: "")
                    }
                }
            }.execute()
        }
        return this
    }
}
