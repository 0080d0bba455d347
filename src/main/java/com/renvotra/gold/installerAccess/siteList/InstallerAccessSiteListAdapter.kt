/*
 * Shows a list of V5Site rows that follow two LiveData sources, shades selected rows and counts
 * down pending module resets on each row. Each emission is copied into the adapter's own lists and
 * every row is redrawn; selection is matched against site ids. Reset state comes from
 * ModuleResetStatusManager through refreshResetStatus into updateResetStatuses, which stores it in
 * mResetStatusResponse and rebinds all rows. Each view holder then runs its own countdown timer,
 * tagged with the serial of the module it tracks. Clicks go to the open onItemClick and
 * onItemLongClick hooks for subclasses.
 */
package com.renvotra.gold.installerAccess.siteList

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.renvotra.gold.DraggableListAdapter.DraggableListAdapter
import com.renvotra.gold.Managers.ModuleResetStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.ModuleResetStatusResponse
import com.renvotra.gold.Models.ModuleResetStatusResponse.Companion.ResetStatus
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.R
import com.renvotra.gold.TaggableCountDownTimer
import com.renvotra.gold.stringFormat

import java.util.Calendar

open class InstallerAccessSiteListAdapter(dataListLiveData: LiveData<ArrayList<V5Site>>, selectionListLiveData: LiveData<List<Long>>, lifecycleOwner: LifecycleOwner, listType: Int)
    : DraggableListAdapter<InstallerAccessSiteListAdapter.InstallerAccessSiteListViewHolder>() {
    private var dataList: ArrayList<V5Site> = ArrayList()
    private var selectionList: ArrayList<Long> = ArrayList()
    private var listType: Int = 0
    /**
     * Latest reset status keyed by module serial, read by every view holder in updateResetTimer;
     * while null, no row shows a countdown.
     */
    var mResetStatusResponse: ModuleResetStatusResponse? = null

    init {
        // The emitted list is copied rather than kept, so getItems always returns this adapter's
        // own list object.
        dataListLiveData.observe(
            lifecycleOwner,
            Observer<ArrayList<V5Site>> { data ->
                dataList.clear(); dataList.addAll(data); notifyDataSetChanged() })
        // Chooses whether swan rows are styled; compared against LIST_TYPE_SWAN_SITES in bind.
        this.listType = listType

        selectionListLiveData.observe(
            lifecycleOwner,
            Observer<List<Long>> { data -> selectionList.clear(); selectionList.addAll(data); notifyDataSetChanged() })
        // Runs after both observers are registered, so it registers only the module serials that
        // dataList holds at that moment.
        refreshResetStatus()
    }

    //--------------------
    // ADAPTER implementation
    //--------------------

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstallerAccessSiteListViewHolder {
        return InstallerAccessSiteListViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.installer_access_site_item, parent, false)
        )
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

    //--------------------
    // VIEW HOLDER class
    //--------------------

    inner class InstallerAccessSiteListViewHolder(var v: View) : DraggableListAdapter.ItemViewHolder(v) {
        /**
         * Fields that survive recycling; mResetModule and mResetCdt decide whether a running
         * countdown still belongs to this row.
         */
        var mSite: V5Site? = null
        var mResetModule: V5Site.Module? = null
        var mResetCdt: TaggableCountDownTimer? = null
        @SuppressLint("SetTextI18n")
        fun bind(site: V5Site?) {
            mSite = site
            val label: TextView = v.findViewById(R.id.installer_access_site_label)
            label.text = site?.displayLabel
            val sn: TextView = v.findViewById(R.id.installer_access_site_sn)
            sn.text = stringFormat(
                    true,
                    "%s %s",
                    TranslationManager.getString(R.string.installer_access_panel_sn) + ":",
                    (if (site?.panelSerial.isNullOrEmpty()) TranslationManager.getString(R.string.none)
                    else site?.panelSerial))
            val counter: TextView = v.findViewById(R.id.installer_access_site_counter)
            counter.visibility = View.VISIBLE

            v.tag = mSite?.panelSerial
            // Both the list type and the site type must match; a swan site in a panel-accounts
            // list keeps the default look.
            val swanMode = listType == LIST_TYPE_SWAN_SITES && mSite != null && mSite!!.type == V5Site.SITE_TYPE_SWAN_SITE
            val swanIcon: ImageView = v.findViewById(R.id.swanIcon)
            swanIcon.visibility = if (swanMode) View.VISIBLE else View.GONE
            val color = if (swanMode) R.color.swan_site else R.color.installer_access_site_label
            val label2: TextView = v.findViewById(R.id.installer_access_site_label)
            label2.setTextColor(ContextCompat.getColor(getView().context, color))

            v.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // adapterPosition is read when the click happens, not at bind time, so the
                    // position stays correct after rows are moved.
                    onItemClick(adapterPosition)
                }
            })
            v.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(p0: View?): Boolean {
                    return onItemLongClick(adapterPosition)
                }
            })
            // A selected row is found by its site id, not by its position, so it stays shaded
            // after reordering.
            if (isSelected(adapterPosition)) {
                v.setBackgroundColor(ContextCompat.getColor(v.context, R.color.purple_btn_update_finished))
            } else {
                v.setBackgroundColor(Color.WHITE)
            }
            // Called on every bind so a recycled holder either keeps, replaces or cancels the
            // countdown of the site it showed before.
            updateResetTimer()
        }

        fun updateResetTimer() {
            var timer: Long = 0
            var st: ResetStatus? = null
            // When several modules match, the last one checked wins. If nothing matches,
            // mResetModule keeps the module from an earlier bind.
            mSite?.moduleList?.forEach { module ->
                mResetStatusResponse?.moduleList?.forEach {
                    if (it.key.equals(module?.serial, true)) {
                        st = it.value
                        mResetModule = module
                    }
                }
            }
            if (st?.pending == true) {
                val currTime = Calendar.getInstance().timeInMillis
                // Treats time as seconds and timestamp as epoch milliseconds: time 60 with a
                // timestamp 10,000 ms ago leaves 60,000 − 10,000 = 50,000 ms.
                timer = (st?.time ?: 0) * 1000L - (currTime - (st?.timestamp
                        ?: 0L))
            }
            if (timer > 0) {
                // A timer already tagged with the same serial keeps running, so a rebind does not
                // restart it.
                if (mResetModule?.serial != mResetCdt?.getTag()) {
                    if (mResetCdt != null) {
                        mResetCdt?.cancel()
                    }
                    // Ticks once per second for the remaining milliseconds.
                    mResetCdt = object : TaggableCountDownTimer(timer, 1000) {
                        override fun onFinish() {
                            mResetCdt = null
                            // Runs the check again; the remaining time is now at or below zero, so
                            // the counter text is cleared.
                            updateResetTimer()
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            // If the holder was rebound to another module, this timer stops and
                            // the check runs again for the new module.
                            if (mResetModule?.serial == mResetCdt?.getTag()) {
                                updateResetTimerView(getDisplayTime(millisUntilFinished))
                            } else {
                                cancel()
                                mResetCdt = null
                                updateResetTimer()
                            }
                        }
                    }.setTag(mResetModule?.serial)
                    mResetCdt?.start()
                }
            } else {
                // Not pending or already expired: stop any timer and blank the counter.
                mResetCdt?.cancel()
                mResetCdt = null
                updateResetTimerView(null)
            }
        }

        fun getDisplayTime(millis: Long): String {
            // 65,000 ms gives 65 s, shown as "01:05"; at 21,000 ms or less the processing text is
            // shown instead of a time.
            if (millis > 21000L) {
                var sec: Long = (millis/1000)
                return String.format("%02d:%02d", sec/60, sec%60)
            } else {
                return TranslationManager.getString(R.string.processing)
            }
        }

        fun updateResetTimerView(text: CharSequence?) {
            // Passing null empties the counter view.
            v.findViewById<TextView>(R.id.installer_access_site_counter)?.setText(text)
        }

        override fun getView(): View {
            return v
        }

    }

    private fun isSelected(position: Int): Boolean {
        return selectionList.contains(dataList[position].id)
    }

    companion object {
        const val LIST_TYPE_PANEL_ACCOUNTS = 0
        const val LIST_TYPE_SWAN_SITES = 1
    }

    /**
     * Do-nothing hooks for subclasses; the long-click result is returned from the view's
     * long-click listener.
     */
    open fun onItemClick(position: Int) {}
    open fun onItemLongClick(position: Int): Boolean {
        return false
    }

    fun updateResetStatuses(resetStatusResponse: ModuleResetStatusResponse?) {
        // A null response or module list skips this loop, and the assignment below then replaces
        // the stored status with it.
        resetStatusResponse?.moduleList?.forEach {
            //if a module is already pending and is reported pending again,
            //keep the current status instead of the newly reported one
            val currentStatus = mResetStatusResponse?.getStatus(it.key)
            // Keeping the old status keeps its timestamp, so a countdown that is already running
            // does not jump back with each poll.
            if (currentStatus?.pending == true && it.value?.pending == true) {
                resetStatusResponse?.moduleList?.put(it.key, currentStatus)
            }
        }
        mResetStatusResponse = resetStatusResponse
        notifyDataSetChanged()
    }

    /**
     * Registers every non-null module serial with the shared manager, then asks for a one-time
     * refresh whose result goes to updateResetStatuses, then starts the manager's own refresh.
     */
    fun refreshResetStatus() {
        dataList.forEach { site ->
            site.moduleList?.forEach { module ->
                module?.serial?.let {
                    ModuleResetStatusManager.getInstance().addSerial(it)
                }
            }
        }

        ModuleResetStatusManager.getInstance().refreshOnce(ModuleResetStatusManager.getInstance().moduleList) {
            updateResetStatuses(it)
        }

        ModuleResetStatusManager.getInstance().refresh()
    }
}
