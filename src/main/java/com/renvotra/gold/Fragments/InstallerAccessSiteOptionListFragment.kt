/*
 * Shows one level of an installer menu for the current site, chosen by an integer category passed
 * in the fragment arguments. onViewCreated reads the site, the V5 site and the panel language from
 * shared managers, builds the adapter over mDataList and switches between a section header and a
 * subsection header. onResume then calls loadData, which clears and refills mDataList for the
 * category and notifies the adapter. Several item ids equal category values that loadData itself
 * handles, such as 101, 103, 110 to 113 and 119. Area, zone and PGM rows register their labels for
 * translation and rebuild the whole list when a new translation arrives.
 */
package com.renvotra.gold.Fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvotra.gold.Adapters.BasicRecyclerViewCallback
import com.renvotra.gold.Adapters.InstallerAccessSiteOptionListAdapter
import com.renvotra.gold.Constants.ModuleType
import com.renvotra.gold.InstallerListItem
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.LabelTranslationManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.AreaControlSummary
import com.renvotra.gold.Models.PanelLanguage
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.Models.VersionNumber
import com.renvotra.gold.R
import com.renvotra.gold.getPanelType
import java.util.Locale

/**
 * Implements BasicRecyclerViewCallback so it can pass itself to getRecyclerViewCallbackListener
 * when the adapter is built.
 */
class InstallerAccessSiteOptionListFragment : BasicFragment(), BasicRecyclerViewCallback {
    var mAdapter: InstallerAccessSiteOptionListAdapter? = null
    var mSite: SitesFromDbModel? = null
    /**
     * The adapter is constructed with this list object, so loadData clears and refills it in place
     * instead of assigning a new list.
     */
    var mDataList = ArrayList<InstallerListItem>()
    /**
     * 0 is the top level; 101, 103, 110, 111, 112, 113 and 119 pick their own branches in
     * loadData, and any other value, including 102 and 106, falls into the top-level branch.
     */
    var mCategory = 0
    var mV5Site: V5Site? = null
    var mPanelLanguage: PanelLanguage? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_installer_access_site_option_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These reads happen in onViewCreated, which runs before onResume calls loadData, because
        // the supports checks and the label translations depend on mSite, mV5Site and
        // mPanelLanguage.
        mSite = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
        mV5Site = RuntimeStatusManager.getInstance().v5Site
        // With no arguments or no stored value, the category is 0, the top-level menu.
        mCategory = arguments?.getInt(PARAM_CATEGORY) ?: 0
        mPanelLanguage = GeneralSettingsManager.getPanelLanguage(context, mSite)
        // The click callback comes from the host's listener and is null when
        // fragmentCallbackListener is null.
        mAdapter = InstallerAccessSiteOptionListAdapter(
            mDataList,
            fragmentCallbackListener?.getRecyclerViewCallbackListener(this)
        )
        requireView().findViewById<RecyclerView>(R.id.mainList)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        val sectionContainer = requireView().findViewById<LinearLayout>(R.id.sectionContainer)
        // Category 0 shows the fixed installer services header, and any other category shows the
        // subsection header instead.
        sectionContainer.visibility =
            if (mCategory == 0) View.VISIBLE else View.GONE
        val sectionLabel = requireView().findViewById<TextView>(R.id.sectionLabel)
        sectionLabel.text = TranslationManager.getString(R.string.installer_services)
        val subsectionContainer = requireView().findViewById<LinearLayout>(R.id.subsectionContainer)
        subsectionContainer.visibility =
            if (mCategory == 0) View.GONE else View.VISIBLE
        val subsectionLabel = requireView().findViewById<TextView>(R.id.subsectionLabel)
        // The local TextView is also named subsectionLabel, so "this." is needed to read the
        // property rather than the view.
        subsectionLabel.text = this.subsectionLabel
    }

    /**
     * Returns a label only for 101, 102, 103 and 106; for 110 to 113, 119 and 0 it is null, which
     * leaves the subsection label empty.
     */
    val subsectionLabel: String?
        get() = when (mCategory) {
            106 -> TranslationManager.getString(R.string.installer_setup)
            101 -> TranslationManager.getString(R.string.panel_programming)
            102 -> TranslationManager.getString(R.string.camera_programming)
            103 -> TranslationManager.getString(R.string.module_programming)
            else -> null
        }

    /**
     * The list is rebuilt on every resume, so it follows changes in the connection and the panel
     * data after the user comes back to this screen.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    fun loadData() {
        // Clearing first keeps repeated calls, from resume and from the translation callbacks,
        // from adding duplicate rows.
        mDataList.clear()
        when (mCategory) {
            // Panel programming
            101 -> {
                mDataList.add(
                    InstallerListItem(
                        110,
                        TranslationManager.getString(R.string.areas),
                        null, null, true
                    )
                )
                mDataList.add(
                    InstallerListItem(
                        111,
                        TranslationManager.getString(R.string.zones),
                        null, null, true
                    )
                )
                mDataList.add(
                    InstallerListItem(
                        112,
                        TranslationManager.getString(R.string.pgm),
                        null, null, true
                    )
                )
                // Areas, zones and PGMs are always listed; the access row depends on the panel
                // type.
                if (supportsAccess()) {
                    mDataList.add(
                        InstallerListItem(
                            113,
                            TranslationManager.getString(R.string.access_item),
                            null, null, true
                        )
                    )
                }
            }
            // Module programming
            103 -> {
                if (supportsReset()) {
                    mDataList.add(
                        InstallerListItem(
                            107,
                            TranslationManager.getString(R.string.module_reset),
                            null,
                            R.drawable.ic_reload, true
                        )
                    )
                }
                // In this branch the update row is added unconditionally, while in the top-level
                // branch it depends on supportsModuleConfig.
                mDataList.add(
                    InstallerListItem(
                        108,
                        TranslationManager.getString(R.string.module_update),
                        null,
                        R.drawable.ic_module_update_icon, true
                    )
                )
                if (supportsLogs()) {
                    mDataList.add(
                        InstallerListItem(
                            109,
                            TranslationManager.getString(R.string.module_logs),
                            null,
                            R.drawable.ic_logs, true
                        )
                    )
                }
                if (supportsModuleConfig()) {
                    mDataList.add(
                        InstallerListItem(
                            119,
                            TranslationManager.getString(R.string.modules_configuration),
                            null,
                            R.drawable.ic_module_programming, true
                        )
                    )
                }
            }
            // Modules configuration
            119 -> {
                // Adds at most one row, and only when the V5 site has a static IP or IP module;
                // its title is that module's display type.
                mV5Site?.staticIpOrIpModule?.let { module ->
                    mDataList.add(
                        InstallerListItem(
                            120,
                            module.getDisplayType(),
                            null,
                            R.drawable.ic_module_programming, true
                        )
                    )
                }
            }
            // Areas
            110 -> {
                // With no area summary or no area list, nothing is added and the list stays empty.
                val areaControlSummary: AreaControlSummary? =
                    RuntimeStatusManager.getInstance().areaControlSummary
                // Rows are numbered by position from 1, so the third area gets the title "Area 3".
                areaControlSummary?.areasTheOriginal?.forEachIndexed { index, area ->
                    val areaListItem = InstallerListItem(
                        114,
                        TranslationManager.getString("Area " + (index + 1)),
                        null,
                        null,
                        true
                    )
                    // The area model is kept as the tag so the click handler can reach the item
                    // behind the row.
                    areaListItem.tag = area
                    // The details text is whatever translation or original label exists right now;
                    // a later translation reaches the screen only through the listener below.
                    areaListItem.detailsText = LabelTranslationManager.getInstance().addTranslatable(
                        area,
                        mPanelLanguage,
                        object : LabelTranslationManager.OnTranslateFinishListener {
                            override fun onTranslationFinish(
                                manager: LabelTranslationManager?,
                                translatable: LabelTranslationManager.Translatable?,
                                newTranslation: Boolean
                            ) {
                                // Only a new translation triggers a rebuild. Posting to the
                                // RecyclerView runs loadData after the current work on the view's
                                // thread, and if the view is gone, nothing is posted.
                                if (newTranslation) {
                                    view?.findViewById<RecyclerView?>(R.id.mainList)?.post {
                                        loadData()
                                    }
                                }
                            }
                        }).translatedOrOriginal
                    mDataList.add(areaListItem)
                }
            }
            // Zones
            111 -> {
                val panel = RuntimeStatusManager.getInstance().managedConnection?.module?._panel
                // With no connection, module or panel, no zone rows are added.
                panel?.zones()?.forEachIndexed { index, zone ->
                    val zoneListItem = InstallerListItem(
                        115,
                        TranslationManager.getString("Zone " + (index + 1)),
                        null,
                        null,
                        true
                    )
                    zoneListItem.tag = zone
                    zoneListItem.detailsText = LabelTranslationManager.getInstance().addTranslatable(
                        zone,
                        mPanelLanguage,
                        object : LabelTranslationManager.OnTranslateFinishListener {
                            override fun onTranslationFinish(
                                manager: LabelTranslationManager?,
                                translatable: LabelTranslationManager.Translatable?,
                                newTranslation: Boolean
                            ) {
                                if (newTranslation) {
                                    view?.findViewById<RecyclerView?>(R.id.mainList)?.post {
                                        loadData()
                                    }
                                }
                            }
                        }).translatedOrOriginal
                    mDataList.add(zoneListItem)
                }
            }
            // PGMs: first those on the IP module, then those on the panel
            112 -> {
                // Counts only the PGMs that pass the IP-module check, so numbering has no gaps: if
                // the first and third of three PGMs are on the module, they are titled "IP150 I/O
                // 1" and "IP150 I/O 2".
                var index = 0
                val pm = RuntimeStatusManager.getInstance().managedConnection?.module
                // The element index is ignored because the numbering has to skip PGMs that are not
                // on the IP module.
                pm?.pgmFromIpModuleHandler?.arrayOfPgmsFromModule?.forEachIndexed { _, pgm ->
                    if (pgm.isPgmOnIpModule) {
                        index++
                        val pgmListItem = InstallerListItem(
                            116,
                            TranslationManager.getString("IP150 I/O " + (index)),
                            null,
                            null,
                            true
                        )
                        pgmListItem.tag = pgm
                        pgmListItem.detailsText =
                            LabelTranslationManager.getInstance().addTranslatable(
                                pgm,
                                mPanelLanguage,
                                object : LabelTranslationManager.OnTranslateFinishListener {
                                    override fun onTranslationFinish(
                                        manager: LabelTranslationManager?,
                                        translatable: LabelTranslationManager.Translatable?,
                                        newTranslation: Boolean
                                    ) {
                                        // Same rebuild rule as for areas: only a new translation
                                        // posts loadData to the list view.
                                        if (newTranslation) {
                                            view?.findViewById<RecyclerView?>(R.id.mainList)?.post {
                                                loadData()
                                            }
                                        }
                                    }
                                }).translatedOrOriginal
                        mDataList.add(pgmListItem)
                    }
                }
                // The counter is reset so panel PGMs start again at "PGM 1" after the IP-module
                // rows.
                index = 0
                val panel = RuntimeStatusManager.getInstance().managedConnection?.module?._panel
                // Every panel PGM is listed and counted, with no filter.
                panel?.pgMs?.forEachIndexed { _, pgm ->
                    index++
                    val pgmListItem = InstallerListItem(
                        117,
                        TranslationManager.getString("PGM " + index),
                        null,
                        null,
                        true
                    )
                    pgmListItem.tag = pgm
                    pgmListItem.detailsText = LabelTranslationManager.getInstance().addTranslatable(
                        pgm,
                        mPanelLanguage,
                        object : LabelTranslationManager.OnTranslateFinishListener {
                            override fun onTranslationFinish(
                                manager: LabelTranslationManager?,
                                translatable: LabelTranslationManager.Translatable?,
                                newTranslation: Boolean
                            ) {
                                if (newTranslation) {
                                    view?.findViewById<RecyclerView?>(R.id.mainList)?.post {
                                        loadData()
                                    }
                                }
                            }
                        }).translatedOrOriginal
                    mDataList.add(pgmListItem)
                }
            }
            // Access (doors)
            113 -> {
                // Door rows are numbered from 1 by position, like areas and zones.
                val module = RuntimeStatusManager.getInstance().managedConnection?.module
                val panel = module?._panel
                panel?.doors()?.forEachIndexed { index, doorModel ->
                    val doorListItem = InstallerListItem(
                        118,
                        TranslationManager.getString("DOOR " + (index + 1)),
                        null,
                        null,
                        true
                    )
                    // Doors take their label directly from the model, without translation, and the
                    // model may be null, which leaves the details text null.
                    doorListItem.detailsText = doorModel?.getLabel()
                    doorListItem.tag = doorModel
                    mDataList.add(doorListItem)
                }
            }
            else -> {
                // With an active connection the top level offers panel programming, module
                // programming and site details; without one it offers direct module actions plus
                // site details.
                if (isLoggedIntoSite) {
                    mDataList.add(
                        InstallerListItem(
                            101,
                            TranslationManager.getString(R.string.panel_programming),
                            null,
                            R.drawable.ic_panel_programming_icon, true
                        )
                    )
                    mDataList.add(
                        InstallerListItem(
                            103,
                            TranslationManager.getString(R.string.module_programming),
                            null,
                            R.drawable.ic_module_programming, true
                        )
                    )
                    mDataList.add(
                        InstallerListItem(
                            105,
                            TranslationManager.getString(R.string.site_details),
                            null,
                            R.drawable.ic_site_details_icon, true
                        )
                    )
                } else {
                    if (supportsReset()) {
                        mDataList.add(
                            InstallerListItem(
                                107,
                                TranslationManager.getString(R.string.module_reset),
                                null,
                                R.drawable.ic_reload, true
                            )
                        )
                    }
                    // This check also gates the module configuration row further down, so both
                    // rows appear or are hidden together.
                    if (supportsModuleConfig()) {
                        mDataList.add(
                            InstallerListItem(
                                108,
                                TranslationManager.getString(R.string.module_update),
                                null,
                                R.drawable.ic_module_update_icon, true
                            )
                        )
                    }
                    if (supportsLogs()) {
                        mDataList.add(
                            InstallerListItem(
                                109,
                                TranslationManager.getString(R.string.module_logs),
                                null,
                                R.drawable.ic_logs, true
                            )
                        )
                    }
                    if (supportsModuleConfig()) {
                        mDataList.add(
                            InstallerListItem(
                                119,
                                TranslationManager.getString(R.string.modules_configuration),
                                null,
                                R.drawable.ic_module_programming, true
                            )
                        )
                    }
                    // Site details is always offered, here with the settings icon instead of the
                    // icon used when logged in.
                    mDataList.add(
                        InstallerListItem(
                            105,
                            TranslationManager.getString(R.string.site_details),
                            null,
                            R.drawable.ic_settings, true
                        )
                    )
                }
            }
        }
        // The whole data set is signalled because the list was rebuilt from scratch.
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * True only when the runtime manager exists, it holds a connection and that connection reports
     * itself active.
     */
    val isLoggedIntoSite: Boolean
        get() {
            return (RuntimeStatusManager.getInstance() != null
                    && RuntimeStatusManager.getInstance().managedConnection != null
                    && RuntimeStatusManager.getInstance().managedConnection.isActive)
        }

    /**
     * True when the static IP or IP module, or the PCS module, supports either a command reset or
     * a SWAN reset; with no V5 site it is false.
     */
    fun supportsReset(): Boolean {
        return (mV5Site != null
                && ((mV5Site!!.staticIpOrIpModule != null
                && (mV5Site!!.staticIpOrIpModule.supportsCommandReset()
                || mV5Site!!.staticIpOrIpModule.supportsSwanReset())) || (mV5Site!!.pcsModule != null
                && (mV5Site!!.pcsModule.supportsCommandReset()
                || mV5Site!!.pcsModule.supportsSwanReset()))))
    }

    /**
     * True when the V5 site has any of its IP module, PCS module or static IP module; with no V5
     * site it is false.
     */
    private fun supportsModuleConfig(): Boolean {
        return (mV5Site != null
                && ((mV5Site!!.ipModule != null
                || mV5Site!!.pcsModule != null
                || mV5Site!!.staticIpModule != null)))
    }

    /**
     * True when either the site model's IP module type or the V5 site's module type equals the
     * IP150plus or IP160 text, ignoring case, so "ip160" matches. It is also true when the PCS
     * version on either model compares at or above "5.0".
     */
    fun supportsLogs(): Boolean {
        return ModuleType.IP150plus.getText()
            .equals(mSite?.ipModule?.moduleType, true)
                || ModuleType.IP150plus.getText()
            .equals(mV5Site?.staticIpOrIpModule?.type, true)
                || ModuleType.IP160.getText()
            .equals(mSite?.ipModule?.moduleType, true)
                || ModuleType.IP160.getText()
            .equals(mV5Site?.staticIpOrIpModule?.type, true)
                || VersionNumber.compare(mSite?.pcs?.version, "5.0") >= 0
                || VersionNumber.compare(mV5Site?.pcsModule?.version, "5.0") >= 0
    }

    /**
     * The panel type is derived from the serial number and lowercased, so a type starting with
     * "SP" or "MG" in any case is rejected. An empty or null type is rejected as well.
     */
    fun supportsAccess(): Boolean {
        val panelType = getPanelType(mSite?.panelSerialNo)?.lowercase(Locale.getDefault())
        return !TextUtils.isEmpty(panelType) && panelType != null
                && !panelType.startsWith("sp")
                && !panelType.startsWith("mg")
    }

    companion object {
        const val PARAM_CATEGORY = "category"
        /**
         * Stores the category under PARAM_CATEGORY, the key onViewCreated reads. Because it is
         * kept in the fragment arguments, the value survives when the system recreates the
         * fragment.
         */
        fun newInstance(category: Int): InstallerAccessSiteOptionListFragment {
            val fragment = InstallerAccessSiteOptionListFragment()
            val args = Bundle()
            args.putInt(PARAM_CATEGORY, category)
            fragment.arguments = args
            return fragment
        }
    }
}
