package com.renvotra.gold.Fragments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvotra.ApplicationController
import com.renvotra.gold.Activities.installer_access.InstallerAccessSiteListAdapter
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.InstallerPreferencesManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.V5ModuleResponse
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.R
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.SwanV5Module

import java.util.Collections

class InstallerAccessSiteListFragment : Fragment() {

    private val mDataList = ArrayList<V5Site>()
    var mListAdapter: InstallerAccessSiteListAdapter? = null

    // 0 is the installer's own (cloud) site list
    var mListType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // When the argument is missing, the list type stays 0.
            mListType = it.getInt(PARAM_LIST_TYPE, mListType)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_installer_access_site_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvEmptyListText = requireView().findViewById<TextView>(R.id.installer_access_empty_list_container_text)
        tvEmptyListText.text = TranslationManager.getString(R.string.installer_access_empty_site_list)
    }

    override fun onStart() {
        super.onStart()
        // Load list
        loadSiteList()
    }

    override fun onResume() {
        super.onResume()
        // On the first start the adapter is built in onStart, which runs before this. Later
        // resumes only refresh the reset status of rows already loaded.
        mListAdapter?.refreshResetStatus()
    }

    fun loadSiteList() {
        // The adapter and divider are created once. Later calls only reload the data, so dividers
        // are not stacked on each onStart.
        mListAdapter ?:let {
            with(requireView().findViewById<RecyclerView>(R.id.installer_access_site_list)) {
                layoutManager = LinearLayoutManager(context)
                // Only the installer's own list supports drag, swipe-to-delete and saving changes.
                // Other list types get a plain adapter.
                mListAdapter = if (mListType == 0) object :
                        InstallerAccessSiteListAdapter(mDataList, mListType) {

                    private var iconDelete: Bitmap? = null

                    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                        super.onItemMoved(fromPosition, toPosition)

                        InstallerPreferencesManager.getInstance(context)?.let { manager ->
                            Collections.swap(manager.siteList, fromPosition, toPosition)
                            manager.save(context)
                        }
                    }

                    override fun onItemDismiss(position: Int) {
                        super.onItemDismiss(position)

                        val loading = LoadingScreenDialog.show(context, null)
                        object : AsyncTask<Unit, Void, Unit>() {
                            override fun doInBackground(vararg params: Unit?) {
                                val c = ApplicationController.getInstance()

                                InstallerPreferencesManager.getInstance(c)?.let { manager ->
                                    manager.siteList?.removeAt(position)
                                    manager.save(c)
                                }
                            }

                            override fun onPostExecute(result: Unit?) {
                                super.onPostExecute(result)
                                // The fragment's views are only touched while it is still
                                // attached.
                                if (!isAdded) {
                                    return
                                }
                                loading?.dismiss()
                                updateEmptyListPlaceholder()
                                notifyDataSetChanged()
                            }
                        }.execute()
                    }

                    override fun isItemMoveEnabled(position: Int): Boolean {
                        return true
                    }

                    override fun isItemDismissEnabled(position: Int): Boolean {
                        return true
                    }

                    override fun getSwipeBgColor(dX: Float): Int {
                        return resources.getColor(R.color.swipe_to_delete_color)
                    }

                    override fun getSwipeIcon(dX: Float): Bitmap? {
                        // The swipe icon is built once and reused for every swipe.
                        if (iconDelete == null) {
                            val exitToAppIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete_button)

                            @Suppress("DEPRECATION")
                            val iconBmp = (if (Build.VERSION.SDK_INT < 21) DrawableCompat.wrap(exitToAppIcon!!).mutate() else exitToAppIcon!!).run {
                                val bmp = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                                        Bitmap.Config.ARGB_8888)
                                val canvas = Canvas(bmp)
                                setBounds(0, 0, canvas.width, canvas.height)
                                draw(canvas)
                                return@run bmp
                            }

                            // Scale the icon to a height of 22dp
                            val targetHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f, resources.displayMetrics)
                            // Width keeps the aspect ratio. With a 48x96 px drawable and 22dp
                            // equal to 44 px, the bitmap is 22x44.
                            iconDelete = Bitmap.createScaledBitmap(iconBmp, (iconBmp.width * targetHeightPx / iconBmp.height).toInt(), targetHeightPx.toInt(), false)
                        }
                        return iconDelete
                    }
                } else InstallerAccessSiteListAdapter(mDataList, mListType)

                // Add list divider
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                mListAdapter?.attachToRecyclerView(requireView().findViewById(R.id.installer_access_site_list))
            }
        }

        // The list is cleared before refilling, so repeated onStart calls never duplicate sites.
        mDataList.clear()
        if (mListType != 0) {
            val dbSwanSites = InsightBaseActivity.dataSource?.allSites

            dbSwanSites?.forEach { dbSwanSite ->
                BasicConvertibleObject.fromJSON(dbSwanSite?.siteSwanData, V5Site::class.java)?.let {
                    // Add panel serial to site
                    for (item in it.moduleList.orEmpty()) {
                        if (!TextUtils.isEmpty(item.panelSerial)) {
                            it.panelSerial = item.panelSerial
                            break
                        }
                    }

                    // 3: static IP site, 1: regular site
                    it.type = if (dbSwanSite.isStaticIpOnlySite) 3 else 1
                    it.label = dbSwanSite.siteLabel
                    // The panel serial from the database entry is the final value.
                    it.panelSerial = dbSwanSite.panelSerialNo

                    mDataList.add(it)
                }
            }
        } else {
            // Sites of the installer's own list come from the stored preferences. An absent list
            // gives an empty list.
            mDataList.addAll(InstallerPreferencesManager.getInstance(context!!).siteList ?: ArrayList())
            // 2: cloud site
            mDataList.forEach { it.type = 2 }
        }

        // Rows are shown right away. Module lists are fetched afterwards, one request set per
        // site.
        mListAdapter?.notifyDataSetChanged()

        updateEmptyListPlaceholder()
        loadModuleList()
    }

    fun updateEmptyListPlaceholder() {
        requireView().findViewById<ConstraintLayout>(R.id.installer_access_empty_list_container)?.let {
            // The placeholder is shown only for the installer's own list when it is empty.
            it.visibility = if (mListType == 0 && mDataList.size == 0) View.VISIBLE else View.GONE
        }
    }

    private fun loadModuleList() {
        mDataList.forEach {
            loadModuleList(it)
        }
    }

    private fun loadModuleList(site: V5Site?) {
        // A site without a panel serial still runs an empty request set.
        BasicRequestSet().let { set ->
            site?.panelSerial?.let {
                SwanV5Module(null).getModuleList(it).let { req ->
                    set.addRequest(req)
                }
            }

            set.run(context, object : BasicRequestSet.OnCompletionListener {
                override fun onRequestCompleted(requestSet: BasicRequestSet, key: Int, response: BasicRequest.Response) {
                    activity?.let { a ->
                        if (a.isFinishing) return
                        val moduleResponse = BasicConvertibleObject.fromJSON(response.data, V5ModuleResponse::class.java)

                        if (null != moduleResponse) {
                            // The module list is replaced, not merged. Each new module is tagged
                            // with the site's panel serial.
                            site?.moduleList?.clear()
                            moduleResponse.moduleList?.forEach { module ->
                                module.panelSerial = site?.panelSerial
                                site?.moduleList?.add(module)
                            }

                            // Save site to installer preferences
                            if (mListType == 0) {
                                // Only the installer's own list writes the updated site back to
                                // preferences.
                                InstallerPreferencesManager.getInstance(context!!).addSite(context!!, site)
                            }
                        }
                    }
                }

                override fun onRequestSetCompleted(requestSet: BasicRequestSet) {
                    // This runs once for each site's request set, so the reset status is refreshed
                    // as each site completes.
                    mListAdapter?.refreshResetStatus()
                }
            })
        }
    }

    companion object {

        const val PARAM_LIST_TYPE = "list_type"

        /**
         * The list type goes through the arguments, so it is read again in onCreate when the
         * fragment is recreated.
         */
        fun newInstance(listType: Int): InstallerAccessSiteListFragment {
            val f = InstallerAccessSiteListFragment()
            val args = Bundle()
            args.putInt(PARAM_LIST_TYPE, listType)
            f.arguments = args
            return f
        }
    }
}
