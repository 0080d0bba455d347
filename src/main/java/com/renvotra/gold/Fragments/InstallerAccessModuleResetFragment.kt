/*
 * Lists the communication modules of the current site's panel, with a retry button when none are
 * found. After the view is set up, loadModuleList shows a loading dialog and requests the panel's
 * modules by serial. It replaces the cached V5Site's module list with the response, then calls
 * reloadList. reloadList rebuilds the displayed list from that data and switches between the list
 * section and the empty-state placeholder. Site data is read lazily from RuntimeStatusManager and
 * kept once non-null. Tapping an item tagged "logout" finishes the host activity.
 */
package com.renvotra.gold.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvotra.gold.Activities.installer_access.InstallerAccessConnectedModulesAdapter
import com.renvotra.gold.Adapters.BasicRecyclerViewCallback
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5ModuleResponse
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.R
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.SwanV5Module

class InstallerAccessModuleResetFragment: BasicFragment() {

    private var connectedModulesListAdapter: InstallerAccessConnectedModulesAdapter? = null
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and never
     * reassigned.
     */
    private val connectedModulesList: ArrayList<V5Site.Module> = ArrayList()
    private var mSite: SitesFromDbModel? = null
    private var mV5Site: V5Site? = null
    /**
     * Tracks only the latest dialog opened by loadModuleList, so onDestroyView can close it.
     */
    private var activeLoadingDialog: LoadingScreenDialog? = null

    override fun onDestroyView() {
        // onRequestSetCompleted skips its own dismiss once the fragment is detached, so this
        // covers a request still running when the view goes away.
        activeLoadingDialog?.dismiss()
        activeLoadingDialog = null
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_installer_access_module_reset, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup static ui
        var emptyListMessageView = requireView().findViewById<TextView>(R.id.installer_access_empty_module_message)
        emptyListMessageView.text = TranslationManager.getString(R.string.no_communication_modules_found_for_your_panel)
        requireView().findViewById<Button>(R.id.installer_access_empty_module_button).setOnClickListener {
            loadModuleList()
        }
        requireView().findViewById<Button>(R.id.installer_access_empty_module_button).text = TranslationManager.getString(R.string.try_again)
        // Both sections stay hidden until reloadList decides which one applies.
        requireView().findViewById<ConstraintLayout>(R.id.installer_access_empty_module_list_container).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.installer_access_section_container).visibility = View.GONE

        // list configuration - connected modules list
        val mainList = requireView().findViewById<RecyclerView>(R.id.mainList)
        mainList.layoutManager = LinearLayoutManager(mainList.context)
        connectedModulesListAdapter = InstallerAccessConnectedModulesAdapter(
                this.connectedModulesList,
                object : BasicRecyclerViewCallback {
                    override fun onClick(
                        adapter: RecyclerView.Adapter<*>?,
                        viewHolder: RecyclerView.ViewHolder?,
                        view: View?,
                        tag: Any?
                    ) {
                        // The comparison ignores case; a null tag compares as null and never
                        // matches.
                        if (("logout").equals(tag?.toString(), true)) {
                            activity?.finish()
                        }
                    }
                }).setHideUpdateBtn(true)

        mainList.adapter = connectedModulesListAdapter
        mainList.addItemDecoration(
            DividerItemDecoration(
                mainList.context,
                DividerItemDecoration.VERTICAL
            )
        )

        // data load
        loadModuleList()
    }

    fun getSite(): SitesFromDbModel? {
        // A null result is not cached, so the manager is asked again on the next call.
        if (mSite == null) {
            mSite = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
        }
        return mSite
    }

    fun getV5Site(): V5Site? {
        if (mV5Site == null) {
            // Prefers the manager's live V5Site and falls back to parsing the stored site JSON.
            // Later module updates go to whichever object is cached here.
            mV5Site = if (RuntimeStatusManager.getInstance().v5Site != null) RuntimeStatusManager.getInstance().v5Site
                    else BasicConvertibleObject.fromJSON(getSite()?.siteSwanData, V5Site::class.java)
        }
        return mV5Site
    }

    private fun updateListPlaceholder() {
        if (this.connectedModulesList.size > 0) {
            requireView().findViewById<ConstraintLayout>(R.id.installer_access_empty_module_list_container).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.installer_access_section_container).visibility = View.VISIBLE
        }
        else {
            requireView().findViewById<ConstraintLayout>(R.id.installer_access_empty_module_list_container).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.installer_access_section_container).visibility = View.GONE
        }
    }

    /**
     * Each call opens a new loading dialog, and each callback dismisses the dialog opened by that
     * same call.
     */
    private fun loadModuleList() {
        var loadingDialog: LoadingScreenDialog? = null
        loadingDialog = LoadingScreenDialog.show(context, null)
        activeLoadingDialog = loadingDialog

        val swanRequests = BasicRequestSet()
        // add requests

        if (getV5Site()?.panelSerial != null)
            // Without a panel serial no request is added, and the list is rebuilt at once from
            // whatever modules are already cached.
            swanRequests.addRequest(SwanV5Module(null).getModuleList(getV5Site()?.panelSerial!!))
        else
            reloadList()

        // run requests
        swanRequests.run(context, object : BasicRequestSet.OnCompletionListener {
            override fun onRequestCompleted(requestSet: BasicRequestSet, key: Int, response: BasicRequest.Response) {
                // Callbacks arriving after the fragment was removed are ignored.
                if (isAdded) {
                    // If the response does not parse, the cached module list is left untouched and
                    // reloadList still runs.
                    val v5Response = BasicConvertibleObject.fromJSON(response.data, V5ModuleResponse::class.java)
                    if (v5Response != null) {
                        getV5Site()?.moduleList?.clear()
                        v5Response.moduleList?.forEach {
                            // Each module is stamped with the panel serial. If the cached site has
                            // no module list, the safe calls add nothing, so all received modules
                            // are dropped.
                            it.panelSerial = getV5Site()?.panelSerial
                            getV5Site()?.moduleList?.add(it)
                        }
                    }

                    reloadList()
                }
            }

            override fun onRequestSetCompleted(requestSet: BasicRequestSet?) {
                if (isAdded) {
                    // Dismisses the dialog opened by this call.
                    loadingDialog?.dismiss()
                }
            }
        })
    }

    /**
     * Rebuilds the displayed list from the cached V5Site. Each IP module is listed as the site's
     * staticIpOrIpModule, which must then be non-null. PCS modules are listed as received, and any
     * other kind is left out.
     */
    fun reloadList() {
        //// reload connected modules
        this.connectedModulesList.clear()

        // from list model
        if (getV5Site()?.moduleList != null) {
            getV5Site()!!.moduleList!!.forEach { module ->
                if (module.isIpModule) {
                    this.connectedModulesList.add(getV5Site()?.staticIpOrIpModule!!)
                }
                else if (module.isPcs) {
                    this.connectedModulesList.add(module)
                }
            }
        }

        // from site model
        if (this.connectedModulesList.size == 0 && getV5Site()?.staticIpOrIpModule != null) {
            this.connectedModulesList.add(getV5Site()!!.staticIpOrIpModule!!)
        }

        // update UI
        connectedModulesListAdapter?.notifyDataSetChanged()
        // Runs after the adapter refresh, so the placeholder reflects the rebuilt list size.
        updateListPlaceholder()
    }
}
