/*
 * Shows the communication modules of one site, passed in as JSON under the "site" extra. On each
 * onStart, and on each tap of the retry button, it requests the module list for the site's panel
 * serial. The response replaces the site's modules, each module is stamped with the panel serial,
 * and the site is saved through InstallerPreferencesManager. reloadList then keeps only IP and PCS
 * modules for the adapter. updateListPlaceholder switches between the list, with its title and
 * divider, and an empty-state message.
 */
package com.renvotra.gold.Activities.installer_access

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvotra.gold.Activities.InstallerBaseActivity
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Managers.InstallerPreferencesManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.V5ModuleResponse
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.R
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.SwanV5Module

class InstallerAccessSiteActivity : InstallerBaseActivity() {

    companion object {
        /**
         * Key for the site serialized as JSON, parsed in onCreate into mV5Site.
         */
        const val EXTRA_SITE = "site"
        const val IP_PREFIX = "IP"
        const val PCS_PREFIX = "PC"
    }

    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and
     * followed by notifyDataSetChanged, never replaced.
     */
    private val connectedModulesList: ArrayList<V5Site.Module>
    private var connectedModulesListAdapter: InstallerAccessConnectedModulesAdapter?
    var mV5Site: V5Site? = null

    init {
        connectedModulesList = arrayListOf()
        connectedModulesListAdapter = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_installer_access_site)

        // A missing extra, or JSON that parses to null, leaves mV5Site null; the title is then
        // null and loadModuleList adds no request.
        intent?.extras?.getString(EXTRA_SITE)?.let { siteJson ->
            mV5Site = BasicConvertibleObject.fromJSON(siteJson, V5Site::class.java)
        }

        title = mV5Site?.name
        (findViewById(R.id.installer_access_modules_title_textView) as TextView).text =
            TranslationManager.getString(R.string.module_list)
        (findViewById(R.id.installer_access_empty_module_message) as TextView).text =
            TranslationManager.getString(R.string.no_communication_modules_found_for_your_panel)
        (findViewById(R.id.installer_access_empty_module_button) as Button).setOnClickListener {
            loadModuleList()
        }
        (findViewById(R.id.installer_access_empty_module_button) as Button).text =
            TranslationManager.getString(R.string.try_again)
        (findViewById<ConstraintLayout>(R.id.installer_access_empty_module_list_container)).visibility = View.GONE
        (findViewById<TextView>(R.id.installer_access_modules_title_textView)).visibility = View.GONE
        (findViewById<View>(R.id.divider)).visibility = View.GONE

        (findViewById(R.id.installer_access_connected_modules_recyclerView) as RecyclerView).layoutManager =
            LinearLayoutManager(this)

        connectedModulesListAdapter = InstallerAccessConnectedModulesAdapter(connectedModulesList, null)

        (findViewById(R.id.installer_access_connected_modules_recyclerView) as RecyclerView).adapter =
            connectedModulesListAdapter

        (findViewById(R.id.installer_access_connected_modules_recyclerView) as RecyclerView).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
    }

    /**
     * Loading in onStart rather than onCreate refetches the modules each time the screen comes
     * back to the foreground.
     */
    override fun onStart() {
        super.onStart()
        loadModuleList()
    }

    private fun loadModuleList() {
        val loadingDialog = LoadingScreenDialog.show(this, null)

        val requests = BasicRequestSet()

        // With no site or no panel serial, no request is added to the set.
        mV5Site?.panelSerial?.let { panelSerial ->
            requests.addRequest(
                SwanV5Module(
                    null
                ).getModuleList(panelSerial)
            )
        }

        requests.run(
            this,
            object : BasicRequestSet.OnCompletionListener {
                override fun onRequestCompleted(
                    requestSet: BasicRequestSet,
                    key: Int,
                    response: BasicRequest.Response
                ) {
                    // Once finishing, the response changes neither the saved site nor the views.
                    if (isFinishing)
                        return

                    // If the response does not parse, the site's modules stay as they were, but
                    // reloadList still runs on them.
                    BasicConvertibleObject.fromJSON(
                        response.data,
                        V5ModuleResponse::class.java
                    )?.let { v5ModuleResponse ->

                        mV5Site?.moduleList?.clear()
                        // The site's old modules were cleared just above, so the response replaces
                        // them rather than adding to them; each module gets the site's panel
                        // serial before it is added.
                        v5ModuleResponse.moduleList?.forEach { module ->
                            module.panelSerial = mV5Site?.panelSerial
                            mV5Site?.moduleList?.add(module)
                        }

                        // The site and its refreshed modules are saved each time the response
                        // parses.
                        InstallerPreferencesManager.addSite(this@InstallerAccessSiteActivity, mV5Site)
                    }

                    reloadList()
                }

                // The loading dialog is dismissed here, after the set completes, rather than in
                // the per-request callback.
                override fun onRequestSetCompleted(requestSet: BasicRequestSet) {
                    if (isFinishing)
                        return

                    loadingDialog?.dismiss()
                }
            }
        )
    }

    /**
     * For example, site modules [IP, other, PCS] give a two-row list, while a site with no IP or
     * PCS module shows the empty-state container.
     */
    fun reloadList() {
        connectedModulesList.clear()
        mV5Site?.moduleList?.forEach { module ->
            if (module.isIpModule() || module.isPcs()) {
                connectedModulesList.add(module)
            }
        }
        connectedModulesListAdapter?.notifyDataSetChanged()
        updateListPlaceholder()
    }

    fun updateListPlaceholder() {
        // The title and divider appear only with at least one row; otherwise the retry container
        // shows instead.
        if (connectedModulesList.size > 0) {
            (findViewById<ConstraintLayout>(R.id.installer_access_empty_module_list_container)).visibility = View.GONE
            (findViewById<TextView>(R.id.installer_access_modules_title_textView)).visibility = View.VISIBLE
            (findViewById<View>(R.id.divider)).visibility = View.VISIBLE

        } else {
            (findViewById<ConstraintLayout>(R.id.installer_access_empty_module_list_container)).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.installer_access_modules_title_textView)).visibility = View.GONE
            (findViewById<View>(R.id.divider)).visibility = View.GONE

        }
    }
}
