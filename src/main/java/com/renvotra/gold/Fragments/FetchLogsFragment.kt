/*
 * Lets the user read logs from the site's IP or PCS module and email the stored logs of either
 * module. Buttons appear only for qualifying modules, rechecked on each resume. readLogs starts
 * FetchLogsHelper, whose updates go to updateWithStatus; that method drives the progress dialog on
 * the main thread and restarts a 10-second watchdog, and a successful finished read leads to
 * shareLogs after 2 seconds. shareLogs needs storage permission first, keeping the serial so the
 * permission callback can retry, then zips the module's log folder in the background and opens an
 * email chooser with the zip attached. Site models are cached lazily in mSite and mV5Site.
 */
package com.renvotra.gold.Fragments

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.renvotra.gold.Constants.ModuleType
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Managers.FetchLogsHelper
import com.renvotra.gold.Managers.GenericFileProvider
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.IPModuleModel
import com.renvotra.gold.Models.LogsReadingStatus
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.Models.VersionNumber
import com.renvotra.gold.R
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs
import com.renvotra.gold.stringFormat

import ir.mahdi.mzip.zip.ZipArchive

import java.io.File
import java.util.Locale

class FetchLogsFragment : BasicFragment() {


    /**
     * Filled lazily by getSite and getV5Site and never cleared here, so once set they no longer
     * follow RuntimeStatusManager.
     */
    var mV5Site: V5Site? = null
    var mSite: SitesFromDbModel? = null

    var mProgressDialog: ProgressDialog? = null
    /**
     * Last status applied by updateWithStatus; the watchdog treats null as "no update arrived
     * yet".
     */
    var mLastStatus: LogsReadingStatus? = null
    /**
     * Serial kept while the storage permission request is pending, so onRequestPermissionResult
     * can share the same module after a grant.
     */
    var mModuleSerialForSharing: String? = null

    /**
     * Watchdog with a 10-second span; ticks do nothing. updateWithStatus cancels it on every
     * update and restarts it after each unfinished or null status, so it fires only after 10
     * seconds of silence.
     */
    var mStatusCDT: CountDownTimer = object : CountDownTimer(10000, 1000) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            // readLogs posts a null status to start this timer, so the failure is reported only if
            // the helper never answers; once any status has arrived, a later timeout does nothing.
            if (mLastStatus == null) {
                LogsReadingStatus().apply {
                    status = false
                    finished = true
                    message = TranslationManager.getString("No response from the module. Reading failed.")
                }.also {
                    // The synthesized status takes the normal path: its message becomes the title,
                    // and being finished with status false, the dialog closes after 2 seconds
                    // without sharing.
                    updateWithStatus(it)
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_read_logs, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mProgressDialog = ProgressDialog(context)
        mProgressDialog?.setCancelable(false)
        mProgressDialog?.setTitle("...")

        // Each label fills one translated template with the module name, "IP" or "PCS".
        requireView().findViewById<Button>(R.id.ipLogsBtn).text = stringFormat(true, TranslationManager.getString(R.string.get_module_logs), "IP")
        requireView().findViewById<Button>(R.id.pcsLogsBtn).text = stringFormat(true, TranslationManager.getString(R.string.get_module_logs), "PCS")
        requireView().findViewById<Button>(R.id.ipShareBtn).text = stringFormat(true, TranslationManager.getString(R.string.share_existing_module_logs), "IP")
        requireView().findViewById<Button>(R.id.pcsShareBtn).text = stringFormat(true, TranslationManager.getString(R.string.share_existing_module_logs), "PCS")

        // The module is null when the site data lacks it, and readLogs then returns without doing
        // anything.
        requireView().findViewById<Button>(R.id.ipLogsBtn).setOnClickListener {
            readLogs(getV5Site()?.staticIpOrIpModule)
        }

        requireView().findViewById<Button>(R.id.pcsLogsBtn).setOnClickListener {
            readLogs(getV5Site()?.pcsModule)
        }

        requireView().findViewById<Button>(R.id.ipShareBtn).setOnClickListener {
            shareLogs(getV5Site()?.staticIpOrIpModule?.serial)
        }

        requireView().findViewById<Button>(R.id.pcsShareBtn).setOnClickListener {
            shareLogs(getV5Site()?.pcsModule?.serial)
        }
    }

    /**
     * Code 101 is used both by requestPermissions and by the app-settings screen launched in
     * checkStoragePermission; on a grant, the pending serial is shared.
     */
    override fun onRequestPermissionResult(requestCode: Int) {
        super.onRequestPermissionResult(requestCode)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 101) {//write storage
            activity?.let { activity ->
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    shareLogs(mModuleSerialForSharing)
                }
            }
        }
    }

    /**
     * Takes the site from RuntimeStatusManager on first use and keeps returning the cached object
     * afterwards.
     */
    fun getSite(): SitesFromDbModel? {
        if (mSite == null) {
            mSite = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
        }
        return mSite
    }

    /**
     * Tries the runtime V5Site first, then parses the site's siteSwanData JSON. If both give null,
     * it returns null and tries again on the next call.
     */
    fun getV5Site(): V5Site? {
        if (mV5Site == null) {
            mV5Site = RuntimeStatusManager.getInstance().v5Site
        }

        if (mV5Site == null) {
            mV5Site = BasicConvertibleObject.fromJSON<V5Site?>(getSite()?.siteSwanData, V5Site::class.java)
        }

        return mV5Site
    }

    private fun readLogs(module: V5Site.Module?) {
        if (module == null) return

        // The null status sets the "wait" title and starts the watchdog before the helper reports
        // anything.
        mProgressDialog?.show()
        updateWithStatus(null)

        // An empty SitesFromDbModel stands in when no site is available; updates are ignored once
        // the fragment is detached.
        FetchLogsHelper().run(requireContext(), getSite()
                ?: SitesFromDbModel(), module, object : FetchLogsHelper.OnCompletionListener {
            override fun onUpdate(fetchLogsHelper: FetchLogsHelper, status: LogsReadingStatus) {
                if (isAdded) {
                    updateWithStatus(status)
                }
            }
        })
    }


    fun shareLogs(moduleSerial: String?) {

        // checkStoragePermission has already requested the permission when it returns false, so
        // only the serial is stored for the retry.
        if (!checkStoragePermission()) {
            mModuleSerialForSharing = moduleSerial
            return
        }

        // Application context is taken on the main thread because the fragment may detach while
        // the background work runs.
        val appContext = requireContext().applicationContext
        val dialog = LoadingScreenDialog.show(context, TranslationManager.getString(R.string.loading))
        object : AsyncTask<Unit, Unit, Unit>() {
            override fun doInBackground(vararg params: Unit?) {

                val site = getSite()
                var module: IPModuleModel? = null
                // Serials are matched case-insensitively, IP module first, then PCS; if neither
                // matches, the body leaves out the version part.
                if (site?.ipModule?.serial?.equals(moduleSerial, true) == true) {
                    module = site.ipModule
                } else if (site?.pcs?.serial?.equals(moduleSerial, true) == true) {
                    module = site.pcs
                }

                val email = Intent(android.content.Intent.ACTION_SEND)
                email.type = "text/email"
                email.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                email.putExtra(android.content.Intent.EXTRA_SUBJECT, "")
                // The body lists the panel serial and, when a module matched, its type and
                // version, e.g. "<type> v5.1.0" for version 5.1.0.
                email.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n" + TranslationManager.getString(R.string.panel_serial) + ": " + "\n\n" + getSite()?.panelSerialNo + (if (module != null) "\n\n" + TranslationManager.getString(R.string.module_version) + "\n\n" + module.moduleType + " v" + module.version else ""))
                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                // The zip goes in the app-specific external "module_logs" directory, named by
                // ReadLogsFragment.ZIP_FILE_NAME.
                val fileStr = (appContext.getExternalFilesDir("module_logs")!!.absolutePath + File.separator + ReadLogsFragment.ZIP_FILE_NAME)
                val f = File(fileStr)
                try {
                    // The previous archive is removed so the zip holds only the current log files.
                    if (f.exists()) {
                        f.delete()
                    }

                    if (!f.parentFile.exists()) {
                        f.mkdirs()
                    }
                    val files = ConnectOrDisconnectToIp150OrPcs.getModuleLogsDirectory(appContext, getSite()?.panelSerialNo, moduleSerial).listFiles()
                    files?.let {
                        // Every file in the module's log directory is zipped into the same archive
                        // path. A null listing leaves no archive, and any exception is printed,
                        // with execution continuing to the existence check.
                        for (file in files) {
                            ZipArchive.zip(file.absolutePath, fileStr, "")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The chooser opens only when a readable zip exists; otherwise the loading dialog
                // simply closes. The URI comes from the file provider, and the intent carries the
                // read-grant flag.
                if (f.exists() && f.canRead()) {
                    val uri = GenericFileProvider.getUriForFile(appContext, "com.renvotra.gold.provider", f)
                    email.putExtra(android.content.Intent.EXTRA_STREAM, uri)
                    activity?.startActivity(Intent.createChooser(email, TranslationManager.getString(R.string.send_email_chooser)))
                }
            }

            // Runs on the main thread after the background work, whether or not a chooser was
            // started.
            override fun onPostExecute(result: Unit?) {
                super.onPostExecute(result)
                dialog.dismiss()
            }
        }.execute()
    }

    /**
     * Module data may have changed while away, so button visibility is recomputed on each resume.
     */
    override fun onResume() {
        super.onResume()
        checkAvailableModules()
    }

    fun checkAvailableModules() {
        // IP buttons need type IP150plus or IP160, compared lowercase, plus a version of at least
        // 5.0.0; PCS buttons depend only on the version.
        val ALLOWED_IP_TYPES = arrayOf(ModuleType.IP150plus.text.lowercase(Locale.ROOT), ModuleType.IP160.text.lowercase(Locale.ROOT))
        if (ALLOWED_IP_TYPES.contains(getV5Site()?.staticIpOrIpModule?.type?.lowercase(Locale.ROOT))
                && VersionNumber.compare(getV5Site()?.staticIpOrIpModule?.version, "5.0.0") >= 0) {
            requireView().findViewById<Button?>(R.id.ipLogsBtn)?.visibility = View.VISIBLE
            requireView().findViewById<Button?>(R.id.ipShareBtn)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button?>(R.id.ipLogsBtn)?.visibility = View.GONE
            requireView().findViewById<Button?>(R.id.ipShareBtn)?.visibility = View.GONE
        }

        if (VersionNumber.compare(getV5Site()?.pcsModule?.version, "5.0.0") >= 0) {
            requireView().findViewById<Button?>(R.id.pcsLogsBtn)?.visibility = View.VISIBLE
            requireView().findViewById<Button?>(R.id.pcsShareBtn)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button?>(R.id.pcsLogsBtn)?.visibility = View.GONE
            requireView().findViewById<Button?>(R.id.pcsShareBtn)?.visibility = View.GONE
        }
    }

    /**
     * Returns true below Android M or when permission is already granted. Otherwise it asks and
     * returns false: with a rationale due, an OK dialog opens the app settings under code 101; if
     * not, a runtime request with code 101 is made.
     */
    fun checkStoragePermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity?.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder(context)
                    .setTitle(TranslationManager.getString(R.string.permission_required))
                    .setMessage(R.string.send_logs_permission_rationale)
                    .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, i: Int) {
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                data = Uri.parse("package:" + activity?.packageName)
                            }.also {
                                startActivityForResult(it, 101)
                            }
                        }
                    })
                    .setNegativeButton(TranslationManager.getString(R.string.cancel), null)
                    .show()
            } else {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 101)
            }
            false
        } else {
            true
        }
    }

    fun updateWithStatus(status: LogsReadingStatus?) {
        if (isAdded) {
            // Posted to the main looper because the helper may report from another thread; the
            // isAdded check happens before posting.
            Handler(Looper.getMainLooper()).post {
                mLastStatus = status
                mStatusCDT?.cancel()

                if (status?.finished == false && mProgressDialog?.isShowing == false) {
                    mProgressDialog?.show()
                }

                // An explicit message wins. An unfinished read shows block progress counted from
                // 1, e.g. startBlock 10, currentBlock 12, endBlock 19 gives 3 of 10. A finished
                // read shows success or failure, and a null status shows the wait text.
                mProgressDialog?.setTitle(status?.message
                        ?: if (status?.finished == false) {
                            stringFormat(true, TranslationManager.getString(R.string.reading_logs_block), (status.currentBlock - status.startBlock + 1).toString(), (status.endBlock - status.startBlock + 1).toString())
                        } else if (status?.finished == true) {
                            if (status.status) {
                                TranslationManager.getString(R.string.finished_successfully)
                            } else {
                                TranslationManager.getString(R.string.block_data_reading_failed)
                            }
                        } else {
                            TranslationManager.getString(R.string.wait)
                        })

                // The offset line appears only for an unfinished status without a message.
                mProgressDialog?.setMessage(if (status?.message != null) {
                    null
                } else if (status?.finished != false) {
                    null
                } else {
                    TranslationManager.getString("Offset ${status?.blockOffset}")
                })

                // A finished dialog stays up 2 seconds so the final title can be read, then is
                // dismissed, and a successful read shares that module's logs. Unfinished and null
                // statuses restart the watchdog instead.
                if (status?.finished == true) {
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            if (isAdded) {
                                mProgressDialog?.dismiss()
                                if (status.status) {
                                    shareLogs(status.moduleSerial)
                                }
                            }
                        }
                    }, 2000)
                } else {
                    mStatusCDT?.start()
                }
            }
        }
    }
}
