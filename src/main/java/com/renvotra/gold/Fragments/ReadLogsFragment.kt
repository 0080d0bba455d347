/*
 * Lets the user read diagnostic logs from a site's IP or PCS module and share them by email as a
 * zip file. The buttons call readLogs, which starts a ReadLogsHelper. Status updates arrive from
 * the helper's callback or from a local broadcast, and both go through updateWithStatus. That
 * method updates the progress dialog on the main thread and restarts a 10-second watchdog timer. A
 * finished, successful status leads to shareLogs two seconds later, which zips the module's log
 * directory in the background and opens an email chooser. Sharing waits for storage permission,
 * and the pending serial is resumed from onRequestPermissionResult.
 */
package com.renvotra.gold.Fragments

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.renvotra.gold.Constants.ModuleType
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Managers.GenericFileProvider
import com.renvotra.gold.Managers.ReadLogsHelper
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

class ReadLogsFragment : BasicFragment() {

    /**
     * Parsed from the site's siteSwanData JSON on the first successful getV5Site call and then
     * cached; the buttons take module serials, types and versions from here.
     */
    var mV5Site: V5Site? = null
    /**
     * Cached by getSite; shareLogs reads this field directly rather than through getSite, so it
     * relies on an earlier getSite call having filled it.
     */
    var mSite: SitesFromDbModel? = null
    var mProgressDialog: ProgressDialog? = null
    /**
     * Serial kept when sharing had to stop for a permission request; onRequestPermissionResult
     * shares it once the permission is granted.
     */
    var mModuleSerialForSharing: String? = null
    /**
     * Latest status applied by updateWithStatus; it is null right after a reading starts, and the
     * timer's onFinish checks it.
     */
    var mLastStatus: LogsReadingStatus? = null

    // Reports a failed reading when the module sends no status before the timer runs out
    var mStatusCDT: CountDownTimer = object : CountDownTimer(10000, 1000) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            // Reports a failure when nothing has arrived since the reading began, or when the
            // latest status was not a finished one.
            if (mLastStatus?.finished != true) {
                // The made-up status goes through the same path as a real one: finished true
                // closes the dialog after 2 s, and status false keeps shareLogs from running.
                updateWithStatus(LogsReadingStatus().apply {
                    finished = true
                    status = false
                    message =
                        TranslationManager.getString("No response from the module. Reading failed.")
                })
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_read_logs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Created once per view; readLogs shows it and updateWithStatus changes its title and
        // message.
        mProgressDialog = ProgressDialog(context).apply {
            setTitle("...")
        }

        // One format string serves both modules, filled with "IP" or "PCS".
        requireView().findViewById<Button>(R.id.ipLogsBtn).text =
            stringFormat(true, TranslationManager.getString(R.string.get_module_logs), "IP")
        requireView().findViewById<Button>(R.id.pcsLogsBtn).text =
            stringFormat(true, TranslationManager.getString(R.string.get_module_logs), "PCS")

        requireView().findViewById<Button>(R.id.ipShareBtn).text =
            stringFormat(true, TranslationManager.getString(R.string.share_existing_module_logs), "IP")
        requireView().findViewById<Button>(R.id.pcsShareBtn).text =
            stringFormat(true, TranslationManager.getString(R.string.share_existing_module_logs), "PCS")

        // The serial is looked up at click time, and a null serial is passed on to ReadLogsHelper
        // unchanged.
        requireView().findViewById<Button>(R.id.ipLogsBtn).setOnClickListener {
            readLogs(getV5Site()?.ipModule?.serial)
        }
        requireView().findViewById<Button>(R.id.pcsLogsBtn).setOnClickListener {
            readLogs(getV5Site()?.pcsModule?.serial)
        }

        requireView().findViewById<Button>(R.id.ipShareBtn).setOnClickListener {
            shareLogs(getV5Site()?.ipModule?.serial)
        }
        requireView().findViewById<Button>(R.id.pcsShareBtn).setOnClickListener {
            shareLogs(getV5Site()?.pcsModule?.serial)
        }

    }

    /**
     * If RuntimeStatusManager has no site yet, the field stays null and the lookup is retried on
     * the next call.
     */
    fun getSite(): SitesFromDbModel? {
        if (mSite == null) {
            mSite = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
        }
        return mSite
    }

    /**
     * A null parse result is not cached, so parsing is tried again on the next call.
     */
    fun getV5Site(): V5Site? {
        if (mV5Site == null) {
            mV5Site = BasicConvertibleObject.fromJSON(getSite()?.siteSwanData, V5Site::class.java)
        }
        return mV5Site
    }

    fun readLogs(moduleSerial: String?) {
        mProgressDialog?.apply {
            show()
        }

        // A null status clears mLastStatus, sets the title to the wait text and starts the 10 s
        // watchdog before the helper runs.
        updateWithStatus(null)

        ReadLogsHelper(getSite()?.panelSerialNo).setOnCompletionListener(
            object : ReadLogsHelper.OnCompletionListener {
                override fun onUpdate(helper: ReadLogsHelper, logsReadingStatus: LogsReadingStatus) {
                    // Once the fragment is detached, the next update stops the helper instead of
                    // touching the dialog.
                    if (isAdded) {
                        updateWithStatus(logsReadingStatus)
                    } else {
                        helper.stop()
                    }
                }
            }
        ).run(moduleSerial)
    }

    /**
     * Called from the helper callback, the broadcast receiver and the watchdog; posting to the
     * main looper runs these one at a time on the UI thread.
     */
    fun updateWithStatus(readStatus: LogsReadingStatus?) {
        if (!isAdded) {
            return
        }

        // isAdded is checked only when posting, not when the posted block runs.
        Handler(Looper.getMainLooper()).post {

            mLastStatus = readStatus

            // Cancelling first keeps a single countdown running, because the else branch below
            // starts it again.
            mStatusCDT?.cancel()

            // Shows the dialog again if it was closed while a reading still reports progress.
            if (readStatus != null && !readStatus.finished) {
                if (mProgressDialog?.isShowing == false) {
                    mProgressDialog?.show()
                }
            }
            mProgressDialog?.apply {
                // The module's own message wins. Otherwise the title is block progress while
                // unfinished, success or failure text when finished, and the wait text for a null
                // status.
                setTitle(
                    readStatus?.message ?: when (readStatus?.finished) {
                        // Counts are 1-based within the range. For example, startBlock 10,
                        // currentBlock 12 and endBlock 19 give "3" of "10". The !! cannot throw
                        // here, because finished == false needs a non-null status.
                        false -> stringFormat(
                            true,
                            TranslationManager.getString(R.string.reading_logs_block),
                            (readStatus!!.currentBlock - readStatus.startBlock + 1).toString(),
                            (readStatus.endBlock - readStatus.startBlock + 1).toString()
                        )
                        true -> when (readStatus?.status) {
                            true -> TranslationManager.getString(R.string.finished_successfully)
                            else -> TranslationManager.getString(R.string.block_data_reading_failed)
                        }
                        else -> {
                            TranslationManager.getString(R.string.wait)
                        }
                    }
                )
            }
            mProgressDialog?.apply {
                setMessage(
                    if (readStatus?.message == null && readStatus?.finished == false) {
                        TranslationManager.getString("Offset ${readStatus?.blockOffset.toString()}")
                    } else {
                        null
                    }
                )
            }

            // A finished status schedules the dialog's dismissal; an unfinished or null status
            // restarts the watchdog.
            when (readStatus?.finished) {
                true -> {
                    // The 2000 ms delay keeps the final title visible. isAdded is checked again
                    // because the fragment may be detached by then.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            if (!isAdded) {
                                return
                            }
                            mProgressDialog?.dismiss()
                            if (readStatus?.status == true) {
                                // Uses the serial carried in the status, not the one the user
                                // clicked.
                                shareLogs(readStatus?.moduleSerial)
                            }
                        }

                    }, 2000)
                }

                else -> {
                    mStatusCDT?.start()
                }
            }


        }

    }

    /**
     * If permission is missing, the serial is stored and the method returns without showing the
     * loading dialog.
     */
    fun shareLogs(moduleSerial: String?) {

        if (!checkStoragePermission()) {
            mModuleSerialForSharing = moduleSerial
            return
        }

        val appContext = requireContext().applicationContext
        val loadingScreenDialog =
            LoadingScreenDialog.show(context, TranslationManager.getString(R.string.loading))
        object : AsyncTask<Unit, Unit, Unit>() {
            override fun doInBackground(vararg p0: Unit) {

                // Matches the serial case-insensitively against the IP module, then the PCS. If
                // neither matches, the email body leaves out the version.
                val ipModule: IPModuleModel? = when {
                    mSite?.ipModule?.serial?.equals(moduleSerial, true) == true -> {
                        mSite?.ipModule
                    }
                    mSite?.pcs?.serial?.equals(moduleSerial, true) == true -> {
                        mSite?.pcs
                    }
                    else -> null
                }

                val emailIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/email"
                    putExtra(
                        Intent.EXTRA_EMAIL,
                        arrayOf("support@company.example")
                    )
                    putExtra(Intent.EXTRA_SUBJECT, "")
                    // The body holds the panel serial and, when a module matched, its type and
                    // version.
                    putExtra(
                        Intent.EXTRA_TEXT,
                        "\n\n" + TranslationManager.getString(R.string.panel_serial) + ": " +
                                "\n\n" + getSite()?.panelSerialNo + if (ipModule != null) {
                            "\n\n" + TranslationManager.getString(R.string.module_version) +
                                    "\n\n" + ipModule.getModuleType() + " " +
                                    "v" + ipModule.getVersion()
                        } else {
                            ""
                        }
                    )
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_FROM_BACKGROUND)
                }

                // copy module files to zip file
                val logsZipFile = appContext.getExternalFilesDir("module_logs")!!.absolutePath +
                        File.separator + ZIP_FILE_NAME

                val logsZipFileObj = File(logsZipFile)

                try {
                    // Removing the old zip keeps files from an earlier share out of the new
                    // archive, because every log file below is added to this same path.
                    if (logsZipFileObj.exists()) {
                        logsZipFileObj.delete()
                    }
                    if (!logsZipFileObj.parentFile.exists()) {
                        logsZipFileObj.mkdirs()
                    }

                    // If the directory is missing, listFiles gives null, nothing is zipped, and no
                    // chooser opens.
                    ConnectOrDisconnectToIp150OrPcs.getModuleLogsDirectory(
                        appContext,
                        getSite()?.panelSerialNo,
                        moduleSerial
                    ).listFiles()?.forEach {
                        ZipArchive.zip(it.absolutePath, logsZipFile, "")
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Without a readable zip, no chooser appears, and the only feedback is the loading
                // dialog closing.
                if (logsZipFileObj.exists() && logsZipFileObj.canRead()) {
                    // FileProvider needs this authority to match the provider's declared
                    // authority, otherwise getUriForFile throws.
                    val uri =
                        GenericFileProvider.getUriForFile(
                            appContext,
                            "com.renvotra.gold.provider",
                            logsZipFileObj
                        )
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri)

                    // The chooser is started from the background thread; activity may be null by
                    // then, in which case nothing opens.
                    activity?.startActivity(
                        Intent.createChooser(
                            emailIntent,
                            TranslationManager.getString(R.string.send_email_chooser)
                        )
                    )
                }

            }

            // Runs on the main thread and closes the loading dialog whether or not a zip was
            // shared.
            override fun onPostExecute(result: Unit) {
                super.onPostExecute(result)
                loadingScreenDialog.dismiss()
            }
        }.execute()
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered only while the fragment is resumed, so broadcasts sent during
        // a pause are missed and the watchdog may then report a failure.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(
                mReadLogsResultReceiver,
                IntentFilter(
                    ACTION_GET_LOGS_RESPONSE
                )
            )

        // Button visibility is worked out again on each resume from the cached V5Site.
        checkAvailableModules()
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(mReadLogsResultReceiver)

    }

    /**
     * Expects LogsReadingStatus JSON in EXTRA_RETURN_RESULT; a missing or unparseable extra gives
     * null and is ignored.
     */
    var mReadLogsResultReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (!isAdded) {
                return
            }
            BasicConvertibleObject.fromJSON(
                intent?.getStringExtra(Intent.EXTRA_RETURN_RESULT),
                LogsReadingStatus::class.java
            )?.apply {
                updateWithStatus(this)
            }

        }
    }

    /**
     * Returns true below API 23 or when already granted. Otherwise it starts a request and returns
     * false, so the caller must wait for onRequestPermissionResult.
     */
    private fun checkStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            activity?.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            // When a rationale is due, the dialog sends the user to the app's settings page;
            // otherwise the system prompt is shown. Both use request code 101.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder(context)
                    .setTitle(TranslationManager.getString(R.string.permission_required))
                    .setMessage(R.string.send_logs_permission_rationale)
                    .setPositiveButton("OK",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                intent.data =
                                    Uri.parse("package:" + activity?.packageName)
                                startActivityForResult(intent, 101)
                            }
                        })
                    .setNegativeButton(TranslationManager.getString(R.string.cancel), null).show()
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    101
                )
            }
            return false
        } else {
            return true
        }
    }

    /**
     * Checks the grant again instead of relying on the request result, so returning from the
     * settings page with code 101 also resumes the share.
     */
    override fun onRequestPermissionResult(requestCode: Int) {
        super.onRequestPermissionResult(requestCode)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 101 &&
                activity?.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                shareLogs(mModuleSerialForSharing)
            }
        }
    }

    /**
     * IP buttons need type IP150plus, compared case-insensitively, and a version of at least
     * 5.0.0; PCS buttons need only the version. For example, a PCS at 4.9.2 hides both PCS
     * buttons.
     */
    fun checkAvailableModules() {
        if (getV5Site()?.ipModule?.type?.equals(
                ModuleType.IP150plus?.text, true
            ) == true && VersionNumber.compare(getV5Site()?.ipModule?.version, "5.0.0") >= 0
        ) {
            requireView()?.findViewById<Button>(R.id.ipLogsBtn)?.visibility = View.VISIBLE
            requireView()?.findViewById<Button>(R.id.ipShareBtn)?.visibility = View.VISIBLE
        } else {
            requireView()?.findViewById<Button>(R.id.ipLogsBtn)?.visibility = View.GONE
            requireView()?.findViewById<Button>(R.id.ipShareBtn)?.visibility = View.GONE
        }

        if (VersionNumber.compare(getV5Site()?.pcsModule?.version, "5.0.0") >= 0) {
            requireView()?.findViewById<Button>(R.id.pcsLogsBtn)?.visibility = View.VISIBLE
            requireView()?.findViewById<Button>(R.id.pcsShareBtn)?.visibility = View.VISIBLE
        } else {
            requireView()?.findViewById<Button>(R.id.pcsLogsBtn)?.visibility = View.GONE
            requireView()?.findViewById<Button>(R.id.pcsShareBtn)?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * The same name is used for every module, so each share replaces the previous zip.
         */
        val ZIP_FILE_NAME = "pdx_module_logs.zip"
        @JvmField
        var ACTION_GET_LOGS_RESPONSE = "actionGetLogs"

    }
}
