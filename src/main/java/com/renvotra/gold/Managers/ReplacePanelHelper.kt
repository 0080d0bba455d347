/*
 * Changes, assigns or unassigns the panel serial of one site through a network request, then
 * reports the outcome to an optional completion listener. The user path sends a change-panel
 * request and reads a "success" flag from the JSON reply. The installer paths send the stored
 * installer credentials with the site's user id and email, then branch on a numeric status. On
 * status 1 the new serial is written to the site object and to the local data source, and the site
 * is reloaded from the server; the listener is called only after that reload ends.
 */
package com.renvotra.gold.Managers

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.VerifyInstallerResponse
import com.renvotra.gold.R
import com.renvotra.gold.isValidPanelSerial
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.GetSitesInfoProcess
import com.renvotra.gold.volley.SwanInstallerAssignPanel
import com.renvotra.gold.volley.SwanInstallerUnassignPanel
import com.renvotra.gold.volley.SwanV5Site
import org.json.JSONObject

/**
 * site may be null; then the requests get null user id, email and serial, and data-source writes
 * use id 0.
 */
class ReplacePanelHelper(var context: Context,var site: SitesFromDbModel?, var onCompletionListener: OnCompletionListener? = null) {

    /**
     * The helper itself is passed so a caller can read the site field, which updateSiteData may
     * have replaced with a reloaded copy.
     */
    interface OnCompletionListener {
        fun onResult(helper: ReplacePanelHelper, success: Boolean, message: String?)
    }

    companion object {

        /**
         * Static entry points, callable from Java code.
         */
        @JvmStatic
        fun changePanelForUser(context: Context, site: SitesFromDbModel?, panelSerial: String?, listener: OnCompletionListener? = null) {
            ReplacePanelHelper(context, site, listener).changePanelForUser(panelSerial)
        }
        @JvmStatic
        fun changePanelForInstaller(context: Context, site: SitesFromDbModel?, panelSerial: String?, listener: OnCompletionListener? = null) {
            ReplacePanelHelper(context, site, listener).changePanelForInstaller(panelSerial)
        }
        @JvmStatic
        fun unassignPanel(context: Context, site: SitesFromDbModel?, listener: OnCompletionListener? = null) {
            ReplacePanelHelper(context, site, listener).unassignPanel()
        }
    }

    /**
     * The result is true only if the response succeeded, its data is non-empty and parses as JSON,
     * and that JSON holds "success" as true. A parse exception leaves it false. Unlike the
     * installer paths, this path does not update or reload the site.
     */
    fun changePanelForUser(panelSerial: String?) {
        SwanV5Site(BasicRequest.ResponseListener {
            var isUserChangePanel = false
            if (it != null && it.isSuccess && !TextUtils.isEmpty(it.data)) {
                try {
                    val json = JSONObject(it.data)
                    if (json.has("success")) {
                        isUserChangePanel = json.getBoolean("success")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            onCompletionListener?.onResult(
                this,
                isUserChangePanel,
                TranslationManager.getString(if (isUserChangePanel)R.string.an_activation_email_has_been_send_to else R.string.fail_massege_in_change_panel)
            )
        }).requestChangePanel(site, panelSerial).execute(context)
    }

    fun changePanelForInstaller(panelSerial: String?) {
        // An invalid serial is reported as a failure at once, and no request is sent.
        if (isValidPanelSerial(panelSerial)) {
            val installerManager = InstallerPreferencesManager.getInstance(context)
            SwanInstallerAssignPanel(
                installerManager.installerEmail, installerManager.installerPassword,
                site?.siteUserId, site?.siteEmailId, panelSerial,
                BasicRequest.ResponseListener {
                    // A null response, missing data or unparsable reply gives a null status, which
                    // falls into the else branch.
                    when (BasicConvertibleObject.fromJSON(it?.data, VerifyInstallerResponse::class.java)?.status) {
                        1 -> {    //panel was assigned successfully
                            val message: String = TranslationManager.getString(R.string.panel_assign_success)
                            // The reported success and message are deferred until the site has
                            // been stored and reloaded.
                            updateSitePanelSerial(true, message, panelSerial)
                        }
                        2 -> {    //panel already used in another site
                            onCompletionListener?.onResult(this, false, TranslationManager.getString(R.string.panel_already_in_use))
                        }
                        else -> {    //panel assign failed
                            onCompletionListener?.onResult(this, false, TranslationManager.getString(R.string.panel_assign_failed))
                        }
                    }
                }).execute(context)
        } else
            onCompletionListener?.onResult(this, false, TranslationManager.getString(R.string.invalid_panel_serial))
    }

    fun unassignPanel() {
        val installerManager = InstallerPreferencesManager.getInstance(context)
        // The site's current serial is sent as the panel to remove.
        SwanInstallerUnassignPanel(
            installerManager.installerEmail,
            installerManager.installerPassword,
            site?.siteUserId,
            site?.siteEmailId,
            site?.panelSerialNo,
            BasicRequest.ResponseListener {
                when (BasicConvertibleObject.fromJSON(it?.data, VerifyInstallerResponse::class.java)?.status) {
                    1 -> {    //panel was unassigned successfully
                        val message: String = TranslationManager.getString(R.string.panel_unassign_success)
                        // An empty string, not null, is stored as the serial after a successful
                        // unassign.
                        updateSitePanelSerial(true, message, "")
                    }
                    2 -> {    //panel already used in another site
                        onCompletionListener?.onResult(this, false, TranslationManager.getString(R.string.panel_already_in_use))
                    }
                    else -> {    //panel unassign failed
                        onCompletionListener?.onResult(this, false, TranslationManager.getString(R.string.panel_unassign_failed))
                    }
                }
            }).execute(context)
    }

    /**
     * The in-memory site is updated before the database write. If dataSource is null, the write is
     * skipped but the reload still runs.
     */
    fun updateSitePanelSerial(success: Boolean, message: String?, newPanelSerial: String?) {
        site?.panelSerialNo = newPanelSerial
        with(InsightBaseActivity.dataSource) {
            this?.updateSitePanelSerial(site?.id?: 0, newPanelSerial)
        }
        updateSiteData(success, message)
    }

    fun updateSiteData(success: Boolean, message: String?) {
        // Only the first site returned is kept. tmpSite carries it from onRequestCompleted to
        // onProcessCompleted, so the database is touched only once the whole process finishes.
        GetSitesInfoProcess().loadSites(arrayListOf(site)).run(context, object : GetSitesInfoProcess.OnCompletionListener {
            //site data reloaded from the server
            var tmpSite: SitesFromDbModel? = null
            override fun onRequestCompleted(process: GetSitesInfoProcess?, newSitesFromServer: ArrayList<SitesFromDbModel>?) {
                tmpSite = newSitesFromServer?.getOrNull(0)
            }
            override fun onProcessCompleted(process: GetSitesInfoProcess?) {
                // If the reload returned no site, the site field keeps its in-memory serial and
                // the listener still gets the success and message passed in.
                if (tmpSite != null) {
                    with(InsightBaseActivity.dataSource) {
                        if (this != null) {
                            // Only the site-data fields from the server copy are written, keyed by
                            // the local id. The serial update from updateSitePanelSerial is left
                            // in place.
                            updateSitePmhDataOnly(tmpSite?.siteSwanData, site?.id ?: 0)
                            // The site field is replaced by the database copy looked up by the
                            // server site's id. It becomes null if no row matches.
                            site = getSiteBySiteId(tmpSite?.id ?: 0)
                        }
                    }
                }
                onCompletionListener?.onResult(this@ReplacePanelHelper, success, message)
            }
        })
    }

    /**
     * Shows a dialog with only the positive button visible. Its label defaults to the translated
     * OK when buttonText is null.
     */
    fun showResult(success: Boolean, message: String?, buttonText: String? = null) {
        SimpleDialog(context)
            .setDialogTitle(TranslationManager.getString(if (success) R.string.success else R.string.fail))
            .setDialogMessage(message)
            .setOnActionListener(object : SimpleDialog.OnActionListener {
                override fun onShow(dialog: SimpleDialog) {
                    dialog.positiveButton.text = buttonText ?: TranslationManager.getString(R.string.OK)
                    dialog.negativeButton.visibility = View.GONE
                    dialog.neutralButton.visibility = View.GONE
                }

                override fun onViewClick(dialog: SimpleDialog, view: View) {}
            }).show()
    }

}
