/*
 * Backs a draggable list of V5Site rows, each showing the site's label and panel serial and, while
 * a module reset is pending, a countdown. When the adapter is built, it registers the module
 * serials of the listed sites with ModuleResetStatusManager and asks for a one-time update. That
 * update goes to updateResetStatuses, which stores the response in mResetStatusResponse and
 * rebinds the rows. Each bind then calls updateResetTimer, which matches the row's module serials
 * against that shared response and starts or cancels a TaggableCountDownTimer. Clicking a row
 * stores the site in RuntimeStatusManager and opens a screen chosen by site type.
 */
package com.renvotra.gold.Activities.installer_access

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renvotra.ApplicationController
import com.renvotra.gold.DraggableListAdapter.DraggableListAdapter
import com.renvotra.gold.Managers.ModuleResetStatusManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.ModuleResetStatusResponse
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.R
import com.renvotra.gold.TaggableCountDownTimer
import java.util.Calendar

class InstallerAccessSiteListAdapter(
    private var dataList:ArrayList<V5Site>,
    private var listType:Int
) : DraggableListAdapter<InstallerAccessSiteListAdapter.InstallerAccessSiteListViewHolder>() {
    /**
     * Reset statuses keyed by module serial, shared by all view holders; it stays null until the
     * first response arrives, and a null response clears it again.
     */
    var mResetStatusResponse: ModuleResetStatusResponse? = null

    init {
        // Runs in init, so serials are registered and the one-time listener is set before any row
        // is bound.
        refreshResetStatus()
    }

    companion object {
        const val LIST_TYPE_PANEL_ACCOUNTS = 0
        const val LIST_TYPE_SWAN_SITES = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstallerAccessSiteListViewHolder {
        val layout = R.layout.installer_access_site_item
        return InstallerAccessSiteListViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: InstallerAccessSiteListViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItems(): ArrayList<V5Site> {
        return dataList
    }

    fun updateResetStatuses(resetStatusResponse: ModuleResetStatusResponse?) {
        // When the response or its moduleList is null, no merging happens, but the null response
        // still replaces the stored one below.
        resetStatusResponse?.moduleList?.let { moduleList ->
            for ((key, newStatus) in moduleList) {
                val status = mResetStatusResponse?.getStatus(key)
                val newStatusPending = newStatus?.pending
                val pending = status?.pending
                // A reset that is still pending keeps its earlier status
                if (pending == true && newStatusPending == true)
                    // This writes into the incoming response's own map, so the stored object keeps
                    // its original time and timestamp and a running countdown does not restart.
                    resetStatusResponse.moduleList?.set(key, status)
            }
        }
        mResetStatusResponse = resetStatusResponse
        // Rebinding every row makes each holder recompute its timer from the new statuses.
        notifyDataSetChanged()
    }

    fun refreshResetStatus() {
        for (site in dataList) {
            site?.moduleList?.forEach { module ->
                module?.serial?.let { ModuleResetStatusManager.getInstance().addSerial(it) }
            }
        }
        // The manager's whole moduleList is passed, not only the serials gathered above.
        ModuleResetStatusManager.getInstance().refreshOnce(ModuleResetStatusManager.getInstance().moduleList, object  : ModuleResetStatusManager.ModuleResetStatusUpdateListener {
            override fun onResetStatusUpdate(resetStatusResponse: ModuleResetStatusResponse?) {
                updateResetStatuses(resetStatusResponse)
            }
        })
        ModuleResetStatusManager.getInstance().refresh()
    }

    inner class InstallerAccessSiteListViewHolder(var v: View) : DraggableListAdapter.ItemViewHolder(v) {
        var mSite: V5Site? = null;
        var mResetCdt: TaggableCountDownTimer? = null
        var mResetModule: V5Site.Module? = null

        fun bind(site: V5Site?) {
            mSite = site;
            val locationNameText: TextView = v.findViewById(R.id.installer_access_site_label)
            // Falls back to the site name when the label is null.
            locationNameText.text = mSite?.label ?: mSite?.name
            val titleText: TextView = v.findViewById(R.id.installer_access_site_sn)
            titleText.text = TranslationManager.getString(R.string.installer_access_panel_sn) + ": " +
                    if (mSite?.panelSerial?.isEmpty() == false) mSite?.panelSerial else TranslationManager.getString(R.string.none)
            val counter: TextView = v.findViewById(R.id.installer_access_site_counter)
            counter.visibility = TextView.VISIBLE
            // The row's tag is the panel serial, which may be null.
            v.tag = mSite?.panelSerial
            // Swan styling needs both the list type LIST_TYPE_SWAN_SITES and a site type of 1;
            // every other case hides the icon and uses the default label color.
            val isSwan = listType == LIST_TYPE_SWAN_SITES && mSite?.type == 1
            v.findViewById<ImageView>(R.id.swanIcon).visibility = if (isSwan) View.VISIBLE else View.GONE
            v.findViewById<TextView>(R.id.installer_access_site_label).setTextColor(
                ApplicationController.getInstance().resources.getColor(
                    if (isSwan) R.color.swan_site else R.color.installer_access_site_label
                )
            )
            v.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    RuntimeStatusManager.getInstance().v5Site = mSite;
                    RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData = null
                    // Types 1 and 3 both open InstallerAccessSiteLoginActivity; any other type,
                    // including a null site, opens the option list.
                    val targetIntent =
                        when (site?.type) {
                            1 -> Intent(v.context, InstallerAccessSiteLoginActivity::class.java)
                            3 -> Intent(
                                v.context,
                                InstallerAccessSiteLoginActivity::class.java
                            )
                            else -> Intent(v.context, InstallerAccessSiteOptionListActivity::class.java)
                        }
                    v.context.startActivity(targetIntent)
                }
            })
            updateResetTimer()
        }

        fun updateResetTimer() {
            var millis: Long = 0
            var status: ModuleResetStatusResponse.Companion.ResetStatus? = null
            if (mSite != null)
                // Every module is checked against every response entry without regard to case, and
                // the last match wins.
                for (module in mSite?.moduleList.orEmpty()) {
                    mResetStatusResponse?.moduleList?.forEach { (serial, resetStatus) ->
                        if (serial != null && serial.equals(module?.serial, true)) {
                            status = resetStatus
                            mResetModule = module
                        }
                    }
                }
            if (status?.pending == true) {
                // status.time is in seconds and timestamp in milliseconds; for example, time 300
                // with a timestamp 60,000 ms ago gives 300,000 - 60,000 = 240,000 ms left.
                millis = (status?.time ?: 0) * 1000L - (Calendar.getInstance().timeInMillis - (status?.timestamp
                        ?: 0L))
            }
            if (millis > 0) {
                // A timer is only replaced when the matched serial differs from the running
                // timer's tag, so rebinding the same module keeps its countdown going.
                if (mResetModule?.serial != mResetCdt?.getTag()) {
                    mResetCdt?.cancel()
                    mResetCdt =
                        object : TaggableCountDownTimer(millis, 1000) {
                            override fun onFinish() {
                                mResetCdt = null
                                // Recomputing after the end finds no time left while the status is
                                // still pending, so the counter text is cleared.
                                updateResetTimer()
                            }

                            override fun onTick(millisUntilFinished: Long) {
                                // If the holder was rebound to another module, this timer stops
                                // itself and a new one is computed.
                                if (mResetModule?.serial == mResetCdt?.getTag())
                                    updateResetTimerView(getDisplayTime(millisUntilFinished))
                                else {
                                    cancel()
                                    mResetCdt = null
                                    updateResetTimer()
                                }
                            }
                        }.setTag(mResetModule?.serial)
                    mResetCdt?.start()
                }
            }
            else {
                mResetCdt?.cancel()
                mResetCdt = null
                updateResetTimerView(null)
            }
        }

        /**
         * For example, 125,000 ms gives 125 s, shown as "02:05"; 21,000 ms or less shows the
         * processing text.
         */
        fun getDisplayTime(millis: Long): String {
            // The last 21 seconds are shown as processing instead of a countdown
            return if (millis > 21000L)
                String.format("%02d:%02d", (millis / 1000) / 60, (millis / 1000) % 60)
            else
                TranslationManager.getString(R.string.processing)
        }

        fun updateResetTimerView(text: CharSequence?) {
            v.findViewById<TextView>(R.id.installer_access_site_counter)?.text = text
        }

        /**
         * Gives the base adapter this row's root view.
         */
        override fun getView(): View {
            return v
        }
    }
}
