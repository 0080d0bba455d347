/*
 * Shows an installer's connected modules as a RecyclerView list. Each row has a last-polling
 * label, an update button and a reset button. The reset status of every module is held in one
 * shared mResetStatusResponse. refreshResetStatus fills it when the adapter is built and again
 * after a successful server reset. Each row's countdown timer reads it to hide the buttons and
 * count down. Reset runs either as a direct command over a panel connection on a background
 * coroutine, or as a two-step server request set. The adapter's lifecycle callbacks cancel timers
 * when views are recycled or detached and restart them on attach. The update button stores a built
 * site in RuntimeStatusManager before starting InstallerMainActivity.
 */
package com.renvotra.gold.Activities.installer_access

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvotra.gold.Activities.InstallerMainActivity
import com.renvotra.gold.Adapters.BasicRecyclerViewCallback
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Dialogs.InfoDialog
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.Dialogs.SimpleInstallerDialog
import com.renvotra.gold.Dialogs.YesNoInstallerDialog
import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.PanelAccountConnectionHelper
import com.renvotra.gold.Managers.InstallerPreferencesManager
import com.renvotra.gold.Managers.ModuleResetStatusManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.IPModuleModel
import com.renvotra.gold.Models.ModuleResetStatusResponse
import com.renvotra.gold.Models.ResetModuleResponse
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.R
import com.renvotra.gold.TaggableCountDownTimer
import com.renvotra.gold.getNotNull
import com.renvotra.gold.stringFormat
import com.renvotra.gold.volley.BasicIterativeRequestSet
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.SwanInstallerCheck
import com.renvotra.gold.volley.SwanResetModule

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * dataList is read for binding and for the serials sent to the status refresh. callbackListener is
 * handed to every ViewHolder and receives "logout" after a successful command reset.
 */
class InstallerAccessConnectedModulesAdapter(private val dataList: ArrayList<V5Site.Module>,private var callbackListener: BasicRecyclerViewCallback?) :
    RecyclerView.Adapter<InstallerAccessConnectedModulesAdapter.ViewHolder>() {

    companion object{
        /**
         * Milliseconds per second, used both as the timer tick interval and to turn server times
         * given in seconds into milliseconds.
         */
        const val SECOND = 1000L
        /**
         * 20 seconds in milliseconds. getDisplayTime shows the processing text once 21 seconds or
         * less remain.
         */
        const val PROCESSING_TIME = 20*SECOND
    }

    /**
     * Maps module serials to reset statuses and is shared by all rows. It is null until the first
     * refresh answers, and while null no row shows a countdown. updateResetStatuses replaces it as
     * a whole.
     */
    var mResetStatusResponse: ModuleResetStatusResponse? = null

    /**
     * Read only when a row is bound and when its countdown ends, so a change affects rows only as
     * they are next bound.
     */
    var mHideUpdateBtn : Boolean = false

    init {
        // Starts the status refresh when the adapter is built, so the dataList serials are
        // registered before any row binds.
        refreshResetStatus()
    }

    /**
     * Holders are reused for different modules. The countdown timer is therefore tagged with the
     * serial it counts for, which lets the holder see when the timer belongs to a module it no
     * longer shows.
     */
    inner class ViewHolder(var v: View, var callbackListener : BasicRecyclerViewCallback?) : RecyclerView.ViewHolder(v) {
        var mModule: V5Site.Module? = null
        var mResetCdt: TaggableCountDownTimer? = null
        /**
         * Holds the time the server gave for the last successful server reset from this holder.
         * showResetSentDialog prefers it over the stored status.
         */
        private var mSentResetTime: Int? = null

        fun bind(module: V5Site.Module?) {
            mModule = module

            v.tag = module?.serial
            v.findViewById<TextView>(R.id.installer_access_connected_module_label).text = module?.displayType
            // Shown only when secondsFromPolling is above 0; null or 0 gives empty text. The time
            // is now minus those seconds: 90 at 12:00:00 gives 11:58:30, which is formatted and
            // inserted into the translated template.
            v.findViewById<TextView>(R.id.installer_access_connected_module_sn).text = if ((mModule?.secondsFromPolling ?: 0) > 0) stringFormat(
                true,TranslationManager.getString(R.string.last_polling_time),
                SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(
                    Calendar.getInstance().also { c ->
                        c.add(Calendar.SECOND,0 - (mModule?.secondsFromPolling ?: 0))
                    }.time
                )
            )
            else ""
            v.findViewById<Button>(R.id.installer_access_connected_module_update_button).text = TranslationManager.getString(R.string.module_update)
            // The safe call skips the counter if the layout has no such view. Its text comes only
            // from updateResetTimerView.
            v.findViewById<TextView>(R.id.installer_access_connected_module_counter)?.visibility = View.VISIBLE
            v.findViewById<Button>(R.id.installer_access_connected_module_update_button).visibility = if(mHideUpdateBtn) View.GONE else View.VISIBLE
            // The reset button appears only when the module supports at least one of the two reset
            // kinds.
            v.findViewById<Button>(R.id.installer_access_connected_module_reset_button).visibility = if(!resetAllowed()) View.GONE else View.VISIBLE

            v.findViewById<Button>(R.id.installer_access_connected_module_reset_button).setOnClickListener {
                // Command reset wins when supported. The server flow is used only for modules that
                // support only the server reset.
                if (mModule?.supportsCommandReset() == true) { // show command flow
                    showResetCommandConfirmationDialog()
                } else { // show swan flow
                    showResetSwanConfirmationDialog()
                }
            }

            v.findViewById<Button>(R.id.installer_access_connected_module_update_button).setOnClickListener {
                goToUpdateModule()
            }

            // Runs last so that a pending reset can hide the buttons that were just made visible
            // above.
            updateResetTimer()

        }

        private fun resetAllowed(): Boolean {
            return mModule?.supportsCommandReset() == true || mModule?.supportsSwanReset() == true
        }

        /**
         * Remaining time is the status time converted to milliseconds minus the time elapsed since
         * the status timestamp. Example: time 120 and a timestamp 30 s old give 120000 − 30000 =
         * 90000 ms. A missing status, or one that is not pending, gives 0.
         */
        fun updateResetTimer() {
            val status = mResetStatusResponse?.getStatus(mModule?.serial)
            val pending: Boolean = status?.pending == true
            var left: Long = if (status != null && pending) {
                val currentTime = Calendar.getInstance().timeInMillis
                val timerTimeMillis = (status.time ?: 0) * SECOND
                timerTimeMillis - (currentTime - (status.timestamp ?: 0L))
            } else {
                0L
            }

            if (left > 0) {
                v.findViewById<Button>(R.id.installer_access_connected_module_reset_button).visibility = View.GONE
                v.findViewById<Button>(R.id.installer_access_connected_module_update_button).visibility = View.GONE
                // A new timer starts only when the running one is tagged with a different serial.
                // Rebinding the same module keeps the running countdown instead of restarting it.
                if (mModule?.serial != mResetCdt?.getTag()) {
                    mResetCdt?.cancel()
                    mResetCdt =
                        object :
                            TaggableCountDownTimer(left, SECOND) {
                            override fun onFinish() {
                                // The field is cleared before the re-run, so a fresh timer is
                                // created if time still remains; otherwise the else branch
                                // restores the buttons.
                                mResetCdt = null
                                updateResetTimer()
                            }

                            override fun onTick(millisUntilFinished: Long) {
                                // If the holder was rebound to another module during the
                                // countdown, the timer cancels itself and the row is re-evaluated
                                // for the new module.
                                if (mModule?.serial == mResetCdt?.getTag()) {
                                    updateResetTimerView(getDisplayTime(millisUntilFinished))
                                } else {
                                    cancel()
                                    mResetCdt = null
                                    updateResetTimer()
                                }
                            }
                        }.setTag(
                            mModule?.serial
                        )
                    mResetCdt?.start()
                }
            } else {
                // No time remains: any timer is stopped, the buttons return to their normal rules
                // and the counter text is cleared.
                mResetCdt?.cancel()
                mResetCdt = null
                // Both action buttons are restored here, with the update button following
                // mHideUpdateBtn as in bind.
                v.findViewById<Button>(R.id.installer_access_connected_module_reset_button).visibility = if(!resetAllowed()) View.GONE else View.VISIBLE
                v.findViewById<Button>(R.id.installer_access_connected_module_update_button).visibility = if(mHideUpdateBtn) View.GONE else View.VISIBLE
                updateResetTimerView(null)
            }
        }

        /**
         * Example: 90000 ms gives 90 s and "01:30", and 25000 ms gives "00:25". Any value of 21000
         * ms or less gives the processing text.
         */
        fun getDisplayTime(millisUntilFinished: Long): String {
            if (millisUntilFinished <= PROCESSING_TIME + 1*SECOND) {
                return TranslationManager.getString(R.string.processing)
            }
            val time = millisUntilFinished / SECOND
            return String.format("%02d:%02d", time / 60, time % 60)
        }

        fun updateResetTimerView(text: CharSequence?) {
            // A null text clears the counter.
            v.findViewById<TextView>(R.id.installer_access_connected_module_counter)?.text = text
        }

        /**
         * The two requests are added in order and are answered under tags 0 and 1 in that order.
         * Both stored credentials are asserted non-null, so a missing email or password throws
         * before any request is sent. The loading dialog is closed only when the whole set
         * completes.
         */
        internal fun resetModuleSwan() {
            val loadingDialog = LoadingScreenDialog.show(v.context, null)
            val installerEmail = InstallerPreferencesManager.getInstance(v.context).installerEmail!!
            val installerPassword = InstallerPreferencesManager.getInstance(v.context).installerPassword!!
            val panelSerial = mModule?.panelSerial

            val set = BasicIterativeRequestSet()
            set.addRequest(SwanInstallerCheck(installerEmail, panelSerial, null)) // 0
            set.addRequest(                                                       // 1
                SwanResetModule(
                    installerEmail,
                    installerPassword,
                    mModule?.serial,
                    panelSerial,
                    null
                )
            )



            set.run(itemView.context, object : BasicIterativeRequestSet.OnCompletionListener {
                override fun onRequestCompleted(
                    requestSet: BasicIterativeRequestSet?,
                    tag: Int,
                    response: BasicRequest.Response?
                ) {
                    when (tag) {
                        0 -> {
                            val resp = BasicConvertibleObject.fromJSON(
                                response?.data,
                                ResetModuleResponse::class.java
                            )
                            // Any status other than 1, including a response that does not parse,
                            // stops the set so the reset request is never sent, and shows the
                            // blocked message.
                            if (resp?.status != 1) { // fail
                                requestSet?.stopRunning()
                                showFailDialog(
                                    TranslationManager.getString(R.string.failed_to_reset),
                                    TranslationManager.getString(R.string.installer_access_fail_message_blocked)
                                )
                            }
                        }
                        1 -> {
                            val resp = BasicConvertibleObject.fromJSON(
                                response?.data,
                                ResetModuleResponse::class.java
                            )
                            // Codes other than 0 to 4, or a null response, show no dialog; only
                            // the loading dialog is closed when the set ends.
                            when (resp?.status_2) {
                                0 -> { // device not found
                                    showFailDialog(
                                        message = TranslationManager.getString(R.string.installer_access_fail_message_device_not_found)
                                    )
                                }

                                1 -> { // reset was pushed to module
                                    // A missing time becomes −1 and is treated as a failure. Any
                                    // time of 0 or more counts as success.
                                    val timeFromServer = resp?.time ?: -1
                                    if (timeFromServer >= 0) {
                                        // Refreshing the statuses lets the new pending reset start
                                        // the countdown on rebind. The server time is saved before
                                        // the dialog so the dialog shows it instead of the stored
                                        // status.
                                        refreshResetStatus()
                                        notifyDataSetChanged()
                                        mSentResetTime = timeFromServer.toInt()
                                        showResetSentDialog()
                                    } else {
                                        showFailDialog(
                                            TranslationManager.getString(R.string.failed_to_reset),
                                            TranslationManager.getString(R.string.failed_to_reset_message)
                                        )
                                    }
                                }

                                2 -> { // fail
                                    showFailDialog(
                                        message = TranslationManager.getString(R.string.installer_access_fail_message_failure)
                                    )
                                }

                                3 -> { // blocked device
                                    showFailDialog(
                                        message = TranslationManager.getString(R.string.installer_access_fail_message_blocked)
                                    )
                                }

                                4 -> { // reset was already pushed to module
                                    // The module already has a reset pending. The refresh brings
                                    // up its countdown, and the message uses time_2 as the
                                    // remaining wait.
                                    refreshResetStatus()
                                    notifyDataSetChanged()
                                    showFailDialog(
                                        message = createRetryMessageWithTiming(resp?.time_2)
                                    )
                                }
                            }
                        }
                    }
                }

                override fun onRequestSetCompleted(requestSet: BasicRequestSet?) {
                    loadingDialog?.dismiss()
                }
            })
        }

        /**
         * The module must be bound, since mModule is asserted non-null. The password lookup and
         * the connection both read RuntimeStatusManager's siteLoginOneSiteSwanData, which
         * goToUpdateModule replaces.
         */
        internal fun resetModuleCommand()
        {
            val loadingDialog = LoadingScreenDialog.show(v.context, null)
            GlobalScope.launch(Dispatchers.IO) {
                val lock = PanelAccountConnectionHelper.getModulePassword(mModule!!,false, RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData)

                val data = RuntimeStatusManager.getInstance()
                    .siteLoginOneSiteSwanData

                val connection =
                    PanelAccountConnectionHelper.getConnection(v.context, data, mModule!!, data.staticIpData,
                        true,
                        true
                    )

                val result = PanelAccountConnectionHelper.sendCommandResetModule(connection, lock, 0, true, true)

                withContext(Dispatchers.Main)
                {
                    // Dialogs are touched only on the main thread, so the loading dialog is closed
                    // through a switch to Main.
                    loadingDialog.dismiss()
                }
                // Called from the background coroutine, this works because
                // showResetModuleResultDialog launches its own Main coroutine.
                showResetModuleResultDialog(result)
            }
        }

        /**
         * Only the OK button is shown. After a success, pressing it sends "logout" to
         * callbackListener along with the adapter, the holder and the clicked view. After a
         * failure, pressing it does nothing further.
         */
        private fun showResetModuleResultDialog(isSuccess: Boolean) {
            GlobalScope.launch(Dispatchers.Main) {
                SimpleInstallerDialog(v.context)
                    .setDialogTitle(TranslationManager.getString(if(isSuccess) R.string.success else R.string.fail))
                    .setDialogMessage(
                        TranslationManager.getString(
                            if (isSuccess) R.string.reset_module_success_result_message2 else R.string.reset_module_failed_result_message
                        )
                    )
                    .setOnActionListener(object : SimpleDialog.OnActionListener{
                        override fun onShow(dialog: SimpleDialog) {
                            dialog.positiveButton.text = TranslationManager.getString(R.string.OK)
                            dialog.negativeButton.visibility = View.GONE
                            dialog.neutralButton.visibility = View.GONE
                        }

                        override fun onViewClick(dialog: SimpleDialog, view: View) {
                            if (view == dialog.positiveButton)
                            {
                                if(isSuccess)
                                {
                                    callbackListener?.onClick(this@InstallerAccessConnectedModulesAdapter,this@ViewHolder,view, "logout")
                                }
                            }
                        }
                    })
                    .show()
            }
        }

        /**
         * Example: 45 gives the already-sent text, " 45 " and the seconds word. 150 gives
         * toMinutes(150) = 2, so the text ends with " 2 " followed by " " and the minutes word.
         * Null or 0 gives the message without a time.
         */
        fun createRetryMessageWithTiming(timingInSeconds: Int?) : String
        {
            return StringBuilder().apply {
                if((timingInSeconds?:0) > 0) {
                    append(StringBuilder(TranslationManager.getString(R.string.installer_access_fail_message_already_sent)))
                    if((timingInSeconds?:0) < 60) {
                        append(" ${timingInSeconds} ")
                        append(TranslationManager.getString(R.string.seconds))
                    } else {
                        append(" " + TimeUnit.SECONDS.toMinutes(timingInSeconds!!.toLong()) + " ")
                        append(" " + TranslationManager.getString(R.string.minutes))
                    }
                } else {
                    append(StringBuilder(TranslationManager.getString(R.string.installer_access_fail_message_already_sent_no_time)))
                }
            }.toString()
        }

        /**
         * Confirmation for the server reset. Choosing reset starts resetModuleSwan and then
         * dismisses the dialog.
         */
        internal fun showResetSwanConfirmationDialog() {
            val dialog = YesNoInstallerDialog(
                v.context,
                TranslationManager.getString(R.string.installer_access_disarm_system_title),
                TranslationManager.getString(R.string.installer_access_disarm_system_message)
            )
            dialog.setPositiveButton(TranslationManager.getString(R.string.reset)).setOnClickListener{
                resetModuleSwan()
                dialog.dismiss()
            }
            dialog.setNegativeButton(TranslationManager.getString(R.string.cancel)).setOnClickListener{
                dialog.dismiss()
            }
            dialog.show()

        }

        /**
         * Confirmation for the command reset, with uppercased yes and no labels. Yes starts
         * resetModuleCommand.
         */
        internal fun showResetCommandConfirmationDialog() {
            val dialog = YesNoInstallerDialog(
                v.context,
                TranslationManager.getString(R.string.module_reset_dialog_title),
                TranslationManager.getString(R.string.module_reset_confirmation)
            )
            dialog.setPositiveButton(TranslationManager.getString(R.string.yes).uppercase()).setOnClickListener{
                resetModuleCommand()
                dialog.dismiss()
            }
            dialog.setNegativeButton(TranslationManager.getString(R.string.No).uppercase()).setOnClickListener{
                dialog.dismiss()
            }
            dialog.show()
        }

        /**
         * Builds a site with siteUserId "noSite" whose IP module is this module. It stores the
         * site in RuntimeStatusManager before starting InstallerMainActivity with
         * module_update_no_site set to 1, so the stored site is in place when the activity starts.
         */
        internal fun goToUpdateModule() {
            val siteFromDB = SitesFromDbModel()
            val iPModuleModel = IPModuleModel()
            val intent = Intent(v.context,InstallerMainActivity::class.java)
            intent.putExtra("module_update_no_site", 1)
            siteFromDB.siteUserId = "noSite"
            siteFromDB.siteLabel = mModule?.name
            siteFromDB.cameraFromSwanModelArrayList = ArrayList()

            iPModuleModel.xoradrr = mModule?.xoraddr
            iPModuleModel.serial = mModule?.serial
            iPModuleModel.moduleMac = mModule?.mac
            iPModuleModel.moduleType = mModule?.type
            iPModuleModel.version = mModule?.version
            // Throws if the module or its type is null. A type containing "PCS" marks the module
            // as PCS, which picks the fixed default password and also sets the site's pcs field.
            iPModuleModel.isPcs = mModule!!.type!!.contains("PCS")
            iPModuleModel.modulePassword = if(iPModuleModel.isPcs) "admin" else "paradox"

            siteFromDB.ipModule = iPModuleModel

            if(iPModuleModel.isPcs)
            {
                siteFromDB.pcs = iPModuleModel
            }

            siteFromDB.panelSerialNo = mModule?.panelSerial

            RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData = siteFromDB

            v.context.startActivity(intent)
        }

        internal fun showResetSentDialog() {
            val title = TranslationManager.getString(R.string.installer_access_reset_success_title)
            // This uses the time returned by the server for the reset just sent. Without it, the
            // stored status is read, falling back to 0 when there is none.
            val time = mSentResetTime ?: mResetStatusResponse?.getStatus(mModule?.serial)?.time ?: 0
            var message = TranslationManager.getString(R.string.installer_access_reset_success_message) + " "
            // Times above 60 are shown in whole minutes, rounded down, so 150 gives "2". Exactly
            // 60 is shown as "60" seconds.
            message += if (time > 60) "${TimeUnit.SECONDS.toMinutes(time.toLong())} ${TranslationManager.getString(R.string.minutes)}"
            else "$time ${TranslationManager.getString(R.string.seconds)}"

            val dialog = InfoDialog(
                v.context,
                title,
                message,
                R.color.installer_access_dialog_title_color,
                R.drawable.ic_installer_access_dialog_checkmark_icon
            )
            dialog.setButton(TranslationManager.getString(R.string.OK)).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }

        internal fun showFailDialog(title : String? = null,message : String? = null) {
            // With no title given, the general failure title is used. The message goes through
            // getNotNull, so a null message can be passed.
            val fail = title ?: TranslationManager.getString(R.string.installer_access_fail_message_title)
            val dialog = InfoDialog(
                v.context,
                fail,
                getNotNull(message)
            )
            dialog.setButton(TranslationManager.getString(R.string.OK)).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated without being attached to the parent, as RecyclerView requires, and
        // each holder shares the adapter's callbackListener.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.installer_access_connected_module_item, parent, false)
        return ViewHolder(view, callbackListener)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Stops the countdown so it cannot write into a view that is about to show another module.
        holder.mResetCdt?.cancel()
        holder.mResetCdt = null
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Clearing the field as well as cancelling makes the tag check in updateResetTimer start a
        // new timer when the view is attached again.
        holder.mResetCdt?.cancel()
        holder.mResetCdt = null
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Restarts the countdown from the shared statuses, since detaching cancelled it. The
        // remaining time is recomputed from the timestamp, so time spent detached is counted.
        holder.updateResetTimer()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Only holders attached at this moment are reached, and their timers are cancelled and
        // cleared.
        for (i in 0 until recyclerView.childCount) {
            (recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as? ViewHolder)?.let { holder ->
                holder.mResetCdt?.cancel()
                holder.mResetCdt = null
            }
        }
    }


    /**
     * A module that was pending and is still pending keeps its old entry, so its time and
     * timestamp, and with them the countdown, do not restart. Example: an old entry of 120 s
     * stamped earlier is kept even if the new one says 120 s from now. The incoming response's map
     * is changed in place. A null response clears all statuses and every countdown on rebind.
     */
    fun updateResetStatuses(resetStatusResponse: ModuleResetStatusResponse?) {
        // if we have should reset we want to keep it until we got some response that say should not
        for (module in resetStatusResponse?.moduleList ?: HashMap()) {
            val moduleStatus = mResetStatusResponse?.getStatus(module.key)
            if (moduleStatus?.pending == true && module.value?.pending == true) {
                resetStatusResponse?.moduleList?.put(module.key,moduleStatus)
            }
        }

        mResetStatusResponse = resetStatusResponse
        notifyDataSetChanged()
    }

    /**
     * Refresh reset statuses of all modules once
     */
    fun refreshResetStatus() {
        // prepare module list
        dataList?.forEach {
            // Each non-null serial is registered with the shared ModuleResetStatusManager. Null
            // modules and null serials are skipped.
            it?.serial?.let { serial ->
                ModuleResetStatusManager.getInstance().addSerial(serial)
            }
        }

        // refresh status using the prepared module list
        ModuleResetStatusManager.getInstance().refreshOnce(
            ModuleResetStatusManager.getInstance().moduleList,
            object : ModuleResetStatusManager.ModuleResetStatusUpdateListener {
                // The manager's own moduleList is passed rather than this adapter's list, and each
                // answer goes through updateResetStatuses to merge and rebind.
                override fun onResetStatusUpdate(resetStatusResponse: ModuleResetStatusResponse?) {
                    updateResetStatuses(resetStatusResponse)
                }
            }
        )
    }

    /**
     * Returns the adapter so the call can be chained when the adapter is created. Rows already
     * bound keep their button until they are bound again or their countdown ends.
     */
    fun setHideUpdateBtn(hide: Boolean): InstallerAccessConnectedModulesAdapter {
        mHideUpdateBtn = hide
        return this
    }
}
