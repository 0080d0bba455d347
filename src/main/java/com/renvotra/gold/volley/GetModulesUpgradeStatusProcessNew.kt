/*
 * Polls the upgrade status of a mixed list of modules and maps the responses to status codes. run
 * builds one tagged request per recognised module, runs them as a BasicRequestSet and forwards
 * each result to the caller. Under startMonitoring, each finished set schedules the next pass on
 * the main thread until stopMonitoring clears the flag. The companion helpers read serials and
 * types and track progress in a field that every instance shares.
 */
package com.renvotra.gold.volley

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.renvotra.gold.Models.CameraFromSwanModel
import com.renvotra.gold.Models.IPModuleModel
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.Models.ModuleUpdateStatusResponse
import com.renvotra.gold.PNPanel

class GetModulesUpgradeStatusProcessNew {
    /**
     * Nulls are excluded and duplicates kept; run reads the list at the start of each pass, so
     * changes take effect on the next pass.
     */
    private val mModuleList: ArrayList<Any> = ArrayList()
    private var mRunContinuously = false
    /**
     * Set when a pass starts and cleared when its request set completes, so passes never overlap.
     */
    private var mIsRunning = false

    private var mRunDelay: Long = 1000

    fun add(module: Any?): GetModulesUpgradeStatusProcessNew {
        module?.let { mModuleList.add(it) }
        return this
    }

    fun add(list: List<Any?>?): GetModulesUpgradeStatusProcessNew {
        list?.let {
            for (item in list) {
                add(item)
            }
        }
        return this
    }

    fun clear(): GetModulesUpgradeStatusProcessNew {
        mModuleList.clear()
        return this
    }

    fun startMonitoring(context: Context, listener: BasicRequestSet.OnCompletionListener?) {
        mRunContinuously = true
        // If a pass is already in flight, run returns at once and the pending loop picks up the
        // flag.
        run(context, listener)
    }

    fun stopMonitoring() {
        // This only stops the next pass from being scheduled; a request set that is already
        // running still completes and reports.
        mRunContinuously = false
    }

    fun isRunning(): Boolean {
        return mIsRunning
    }

    fun setDelay(delay: Number): GetModulesUpgradeStatusProcessNew {
        // Fractions are truncated, so 1500.9 becomes 1500 milliseconds.
        mRunDelay = delay.toLong()
        return this
    }

    fun run(context: Context, listener: BasicRequestSet.OnCompletionListener?) {
        if (mIsRunning) return

        val requestSet = BasicRequestSet()
        var request: BasicRequest?
        var serialNo: String?
        var moduleType: Int?

        mIsRunning = true

        for (`object` in mModuleList) {
            serialNo = getSerial(`object`)
            request = null
            moduleType = getModuleType(`object`)
            // getModuleType returns 0 rather than null for unknown types, so those items,
            // V5Site.Module among them, match no branch and get no request.
            if (moduleType != null && moduleType == MODULE_TYPE_COMMUNICATION_MODULE || moduleType != null && moduleType == MODULE_TYPE_PANEL) {
                request = SwanGetModuleUpdateStatus(serialNo, null)
            } else if (moduleType != null && moduleType == MODULE_TYPE_CAMERA) {
                request = CameraRequestGetUpgradeStatus(`object` as? CameraFromSwanModel, null)
            }

            request?.apply {
                // The tag lets listeners map each response back to its module.
                setTag(`object`)
                requestSet.addRequest(this)
            }
        }

        requestSet.run(context, object : BasicRequestSet.OnCompletionListener {
            override fun onRequestCompleted(requestSet: BasicRequestSet?, key: Int, response: BasicRequest.Response?) {
                listener?.onRequestCompleted(requestSet, key, response)
            }

            override fun onRequestSetCompleted(requestSet: BasicRequestSet?) {
                // Cleared before the caller's listener runs, so that listener can start another
                // run itself.
                mIsRunning = false

                listener?.onRequestSetCompleted(requestSet)

                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    // The flag is read only when the delay expires, so a stopMonitoring call
                    // during the wait cancels the next pass.
                    if (mRunContinuously) {
                        run(context, listener)
                    }
                }, mRunDelay)
            }


        });
    }

    companion object {
        const val MODULE_TYPE_COMMUNICATION_MODULE = 0x1
        const val MODULE_TYPE_PANEL = 0x2
        const val MODULE_TYPE_CAMERA = 0x3
        const val STATUS_UPGRADING = 0x1
        const val STATUS_FINISH_SUCCESS = 0x2
        const val STATUS_FINISH_FAIL = 0x3
        const val STATUS_VALIDATION = 0x4
        const val STATUS_NONE = 0x0

        /**
         * A single value shared by every instance and module, so status checks for several modules
         * at once mix their progress.
         */
        private var lastUpdateProgress: Int = 0;

        /**
         * Casts are tried in order, and a matching type whose serial is null falls through to
         * null. Panel serials lose their spaces, so "12 34" becomes "1234".
         */
        fun getSerial(module: Any?): String? {
            module?.let {
                (module as? String)?.let { return it }

                (module as? IPModuleModel)?.serial?.let { return it }
                (module as? V5Site.Module)?.serial?.let { return it }

                (module as? PNPanel)?._serialNo?.let { return it.replace(" ", "") }

                (module as? CameraFromSwanModel)?.serialNumber?.let { return it }
            }

            return null
        }

        fun getModuleType(module: Any?): Int? {
            var moduleType = 0

            when (module) {
                is IPModuleModel -> moduleType = MODULE_TYPE_COMMUNICATION_MODULE
                is String -> moduleType = MODULE_TYPE_PANEL
                is PNPanel -> moduleType = MODULE_TYPE_PANEL
                is CameraFromSwanModel -> moduleType = MODULE_TYPE_CAMERA
            }

            return moduleType
        }

        fun getUpgradeStatus(module: Any?, statusResponse: ModuleUpdateStatusResponse?): Int {
            var status = STATUS_NONE
            val serialNo: String? = getSerial(module)

            serialNo?.let {
                statusResponse?.apply {
                    // A response counts as failed when it is for another serial without the "No
                    // such module" error (a null error included), when it reports completion below
                    // 100 percent, or when it reports success while neither upgrading nor
                    // complete.
                    if ((!"No such module".equals(this.error, true) && !serialNo.equals(this.serial, true)) ||
                            (this.upgradeComplete && this.progress < 100) ||
                            (!this.upgradeFlag && !this.upgradeComplete && this.success)) {
                        status = STATUS_FINISH_FAIL	// Fail
                        lastUpdateProgress = 0;
                    } else if (this.upgradeComplete) {
                        status = STATUS_FINISH_SUCCESS	// Success
                        lastUpdateProgress = 0;
                    }
                    else if (this.upgradeFlag && lastUpdateProgress < 100) {
                        status = STATUS_UPGRADING	//Upgrading
                        lastUpdateProgress = this.progress;
                    }
                    else if (!this.upgradeComplete && lastUpdateProgress >= 100) {
                        if (lastUpdateProgress <= 105) {
                            status = STATUS_UPGRADING
                            lastUpdateProgress += 1;
                        }
                        else {
                            status = STATUS_VALIDATION //Validating
                        }
                    }
                }
            }

            // A null serial or response, or any combination not matched above, yields STATUS_NONE.
            return status
        }
    }


}
