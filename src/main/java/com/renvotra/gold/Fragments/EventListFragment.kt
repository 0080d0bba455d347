/*
 * Shows the push notifications stored for the current site as a list, newest first. onResume
 * registers a "newPushAdded" local broadcast receiver and calls onRefresh, and both paths run
 * loadListData. It reads the repository off the main thread, sorts and trims the list, publishes
 * it into mDataList and saves the top id as lastSeenPushId. The adapter's ViewHolder binds each
 * row, choosing icons by push type, and starts an ItemQualityTask that fills mQualityList and
 * refreshes the adapter. The flags mLoadListDataRunning and mShouldLoadListData merge overlapping
 * load requests into at most one follow-up load.
 */
package com.renvotra.gold.Fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.renvotra.gold.Activities.TransparentActivity
import com.renvotra.gold.Constants.ModuleType
import com.renvotra.gold.Databases.PushRepository
import com.renvotra.gold.HexDump
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Models.PushModel
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.PNLanguageUtilNew
import com.renvotra.gold.R
import com.renvotra.gold.Services.FcmService
import com.renvotra.gold.stringFormat

class EventListFragment() : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list shared by the adapter, the click handler and ItemQualityTask; it is replaced
     * only on the main thread in onPostExecute, while the background step works on its own
     * tempList.
     */
    var mDataList: ArrayList<PushModel> = ArrayList()
    var mAdapter: ArrayAdapter<PushModel>? = null;
    var mPushRepository: PushRepository? = null
    /**
     * Set when a load is requested while one is running; any number of such requests during one
     * run collapse into a single follow-up load.
     */
    var mShouldLoadListData: Boolean = false
    /**
     * True from the start of loadListData until its onPostExecute, so only one background load
     * runs at a time.
     */
    var mLoadListDataRunning: Boolean = false;
    /**
     * Built in onViewCreated from the site's panel language id; it turns area/zone bytes into text
     * for the second row line.
     */
    var mDecoder: PNLanguageUtilNew? = null
    var mSite: SitesFromDbModel? = null;
    /**
     * Maps row position to the local media quality found by ItemQualityTask; only positive values
     * are stored, so a missing key reads as 0 and hides the download icon.
     */
    var mQualityList = SparseArray<Int>()

    /**
     * Caches the login site from RuntimeStatusManager on first access; while it is still null,
     * each access asks again.
     */
    val site: SitesFromDbModel?
        get() {
            if (mSite == null) {
                mSite = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
            }
            return mSite
        }

    /**
     * Registered only between onResume and onPause, so broadcasts while paused trigger nothing;
     * onResume reloads anyway.
     */
    var newPushReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadListData()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_event_list, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both objects need a context and the site settings, so they are created here rather than
        // when the fragment is constructed.
        mPushRepository = PushRepository(context)
        mDecoder = PNLanguageUtilNew(GeneralSettingsManager.getSiteSettings(context, site).panelLanguage.panelLanguageId)

        // The adapter wraps mDataList itself, so changing that list and calling
        // notifyDataSetChanged is enough to update the rows.
        mAdapter = object : ArrayAdapter<PushModel>(requireContext(), R.layout.push_lv_item, mDataList) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val resultConvertView: View
                var viewHolder: ViewHolder? = null;
                // A recycled view reuses the ViewHolder stored in its tag; if the tag holds no
                // ViewHolder, the row is returned without binding.
                if (convertView != null) {
                    resultConvertView = convertView;
                    val tag = convertView.tag;
                    if (tag is ViewHolder) {
                        viewHolder = tag
                    }
                } else {
                    resultConvertView = LayoutInflater.from(context).inflate(R.layout.push_lv_item, null)
                    viewHolder = ViewHolder(resultConvertView)
                    resultConvertView.tag = viewHolder
                }
                // getOrNull keeps an out-of-range position from throwing here.
                viewHolder?.loadEvent(mDataList.getOrNull(position), position)
                return resultConvertView
            }
        }
        requireView().findViewById<ListView>(R.id.mainList).adapter = mAdapter
        requireView().findViewById<ListView>(R.id.mainList).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, selectedItemPosition: Int, p3: Long) {
                mDataList.also {
                    val item = it.getOrNull(selectedItemPosition)
                    // Only items whose model asks for the panic dialog react to a tap; taps on
                    // other rows do nothing.
                    if(item?.shouldDisplayPanicNotificationDialog() == true) {
                        TransparentActivity.showPanicNotificationDialog(context!!,item)
                    }
                }
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Registering before onRefresh means a push arriving during this load sets
        // mShouldLoadListData, so the follow-up load picks it up.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(newPushReceiver, IntentFilter("newPushAdded"));
        onRefresh();
    }
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(newPushReceiver);
    }

    override fun onRefresh() {
        // The spinner is cleared in onPostExecute once the load finishes.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true;
        loadListData()
    }

    fun loadListData() {
        // Skips loads while the fragment is detached, for example when a broadcast arrives late;
        // onPostExecute also reads context and activity.
        if(!isAdded) return
        if (mLoadListDataRunning) {
            mShouldLoadListData = true;
            return;
        }
        mLoadListDataRunning = true;
        // doInBackground runs on the thread pool, while onPostExecute runs on the main thread.
        object : AsyncTask<Unit, Unit, Unit>() {
            var tempList: ArrayList<PushModel> = ArrayList()
            override fun doInBackground(vararg p0: Unit?) {
                // A null repository or null result leaves tempList empty, so the list clears and
                // lastSeenPushId becomes 0.
                mPushRepository?.getPushForSite(site?.siteUserId)?.also { pushForSite ->
                    tempList.addAll(pushForSite)
                }
                // After sorting, index 0 holds the highest internalId, or the newest time on ties.
                sortPushList(tempList)
                // Trim the list and delete the surplus entries from the database
                if(tempList.size>1000){
                    // Walks from the end down to index 1001, deleting each entry from the database
                    // and the list, so indices 0 to 1000 remain: a list of 1500 becomes 1001 and
                    // 499 rows are deleted. Going backwards keeps the lower indices valid while
                    // removing.
                    for(i in tempList.size-1 downTo 1001){
                        mPushRepository?.deleteById(tempList.getOrNull(i)?.getId() ?: 0);
                        tempList.removeAt(i);
                    }
                }
            }

            override fun onPostExecute(result: Unit?) {
                super.onPostExecute(result)
                // Runs on the main thread, so the adapter's list changes only on the thread where
                // the ListView reads it.
                mDataList.clear()
                mDataList.addAll(tempList)
                mAdapter?.notifyDataSetChanged()
                val siteSettings = GeneralSettingsManager.getSiteSettings(context, site);
                // Stores the id of the first entry in sort order; an empty list stores 0.
                siteSettings.lastSeenPushId = tempList.getOrNull(0)?.getId() ?: 0;
                GeneralSettingsManager.setSiteSettings(activity, siteSettings);
                // Cleared before the follow-up check so the loadListData call below is not treated
                // as a concurrent run.
                mLoadListDataRunning = false;
                // The view may already be gone when the task completes, so each step uses a safe
                // call.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false;
                if (mShouldLoadListData) {
                    mShouldLoadListData = false;
                    // The pending flag is already cleared, so if the fragment has detached, this
                    // call returns at the isAdded check and nothing more is queued.
                    loadListData();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private fun sortPushList(pushList: ArrayList<PushModel>) {
        sortByInternalIdAndDate(pushList)
    }

    /**
     * Sorts in place and returns the same list; a null list returns null.
     */
    fun sortByInternalIdAndDate(pushList: ArrayList<PushModel>?): ArrayList<PushModel>? {
        return pushList?.apply {
            sortWith(InternalIdDateComparator)
        }
    }

    /**
     * Each call starts a new ItemQualityTask for the position, which updates mQualityList and
     * refreshes the adapter when it finishes.
     */
    fun updateItemQuality(position: Int, convertView: View?) {
        ItemQualityTask(this, position).execute()
    }


    /**
     * Holds the row view; loadEvent looks up the child views on each bind.
     */
    inner class ViewHolder(var view: View?) {

        fun loadEvent(pushModel: PushModel?, position: Int) {
            val line1 = view?.findViewById<TextView>(R.id.item_first_line)
            val line2 = view?.findViewById<TextView>(R.id.item_second_line)
            val tvId = view?.findViewById<TextView>(R.id.item_id)
            val ivAlert = view?.findViewById<ImageView>(R.id.push_alarm_btn)
            val ivCamera = view?.findViewById<ImageView>(R.id.push_camera_image)
            val ivDownloadIcon = view?.findViewById<ImageView>(R.id.download_blue_icon)

            // The quality comes from an earlier ItemQualityTask for this position; until that
            // finishes the icon stays hidden.
            val quality = mQualityList[position] ?: 0
            ivDownloadIcon?.visibility = if (quality > 0) View.VISIBLE else View.GONE;

            // Shown by default; the branches below hide it wherever a single icon goes in the
            // camera slot.
            ivAlert?.visibility = View.VISIBLE;
            // The type string is the enum ordinal, so "3" selects values()[3]; a null, non-numeric
            // or out-of-range type falls back to the first constant.
            val pushType: FcmService.PushTypeEnum =
                    FcmService.PushTypeEnum.values().getOrNull(pushModel?.type?.toIntOrNull() ?: 0) ?: FcmService.PushTypeEnum.values()[0];
            when (pushType) {
                FcmService.PushTypeEnum.EMERGENCY_PANIC,
                FcmService.PushTypeEnum.PANIC_NON_MEDICAL_EMERGENCY,
                FcmService.PushTypeEnum.PANIC_MEDICAL,
                FcmService.PushTypeEnum.PANIC_FIRE,
                FcmService.PushTypeEnum.ZONE_IN_ALARM,
                FcmService.PushTypeEnum.FIRE_ALARM -> {
                    ivAlert?.setImageResource(pushModel?.getPanicIconResId() ?: 0)
                    // The camera icon appears only for camera modules whose video link is not the
                    // empty string.
                    if (ModuleType.isCamera(pushModel?.moduleType) && pushModel?.videoLink != "") {
                        ivCamera?.visibility = View.VISIBLE
                        ivCamera?.setImageResource(R.drawable.camera_red)
                        // Types "4" and "6" keep both the panic icon and the red camera; the other
                        // alarm types hide the alert and show the video-on-demand icon.
                        if (pushModel?.type == "4" || pushModel?.type == "6") {
                        } else {
                            ivAlert?.visibility = View.GONE
                            ivCamera?.visibility = View.VISIBLE
                            ivCamera?.setImageResource(R.drawable.ic_vod_push_icon)
                        }
                    } else {
                        ivCamera?.visibility = View.GONE
                    }
                }
                FcmService.PushTypeEnum.VOD_NOTIFICATION -> {
                    ivAlert?.visibility = View.GONE
                    ivCamera?.visibility = View.VISIBLE
                    ivCamera?.setImageResource(R.drawable.ic_vod_push_icon)
                }
                FcmService.PushTypeEnum.RECORD_ON_TRIGGER,
                FcmService.PushTypeEnum.RECORD_ON_MOTION -> {
                    ivAlert?.setImageResource(R.drawable.ic_record_on_trigger_push_icon)
                    ivAlert?.visibility = View.VISIBLE;
                    ivCamera?.visibility = View.GONE;
                }

                FcmService.PushTypeEnum.RECORD_ON_ALARM -> {
                    ivAlert?.visibility = View.GONE;
                    ivCamera?.visibility = View.VISIBLE;
                    ivCamera?.setImageResource(R.drawable.ic_record_on_alarm_push_icon)
                }
                FcmService.PushTypeEnum.ARM -> {
                    ivAlert?.visibility = View.GONE;
                    ivCamera?.visibility = View.VISIBLE;
                    ivCamera?.setImageResource(R.drawable.ic_arm_icon_push_icon)
                }
                FcmService.PushTypeEnum.DISARM_AFTER_ARM -> {
                    ivAlert?.visibility = View.GONE;
                    ivCamera?.visibility = View.VISIBLE;
                    ivCamera?.setImageResource(R.drawable.ic_disarm_after_alarm_push_icon)
                }
                FcmService.PushTypeEnum.DISARM -> {
                    ivAlert?.visibility = View.GONE;
                    ivCamera?.visibility = View.VISIBLE;
                    ivCamera?.setImageResource(R.drawable.ic_disarm_push_icon)
                }
                FcmService.PushTypeEnum.INVALID_USER_LOGIN -> {
                    ivAlert?.visibility = View.GONE;
                    ivCamera?.visibility = View.VISIBLE;
                    ivCamera?.setImageResource(R.drawable.ic_user_blocked_push_icon)
                }
                FcmService.PushTypeEnum.MISSING_MODULE -> {
                    ivAlert?.visibility = View.GONE;
                    ivCamera?.visibility = View.VISIBLE;
                    ivCamera?.setImageResource(R.drawable.ic_missing_moudle_push_icon)
                }
                FcmService.PushTypeEnum.MISSING_MODULE_RESTORE -> {
                    ivAlert?.visibility = View.GONE;
                    ivCamera?.visibility = View.VISIBLE;
                    ivCamera?.setImageResource(R.drawable.ic_module_restore_push_icon)
                }
                else -> {
                    ivAlert?.visibility = View.VISIBLE;
                    ivCamera?.visibility = View.GONE;
                    ivAlert?.setImageResource(R.drawable.ic_trouble_push_icon)
                }
            }
            // The first line is the title followed by the time; a missing value becomes an empty
            // string.
            line1?.text = stringFormat(true, "%s %s", pushModel?.displayTitle ?: "", pushModel?.timeString ?: "")

            // These bytes are decoded by mDecoder below, and that text is used only when
            // areaZoneData is not empty.
            val areaZoneBytes = HexDump.hexStringToByteArray(pushModel?.areaZoneData)

            var userLabel = PushModel.getUserLabelFromRaw(
                    pushModel?.rawData,
                    pushModel?.areaZoneData,
                    pushModel?.panelType);

            // Requires pushModel and customData.userIdPanic to be non-null and userIdPanic to
            // parse as an Int; the value is used only for panic notifications.
            val userId = pushModel!!.customData.userIdPanic!!.toInt();
            if (pushModel.isPanicNotification) {
                userLabel = PushModel.addPanicSourceToUserLabel(userLabel, userId, pushModel);
            }

            // With area/zone data, the text is built from type, site, decoded zone text, user
            // label and serial; otherwise the stored message is shown as is.
            line2?.text = if (!TextUtils.isEmpty(pushModel.areaZoneData)) PushModel.buildPushMessageFromData(
                    pushModel.type?.toIntOrNull() ?: 0,
                    pushModel.siteId,
                    mDecoder?.GetString(areaZoneBytes),
                    userLabel,
                    PushModel.getSerialFromRaw(pushModel, context)
            ) else pushModel.message

            // An id of 0 or less shows no "#" label.
            tvId?.text = if (pushModel.internalId>0) stringFormat("#%d", pushModel.internalId) else ""

            // Starts a quality lookup for this row on every bind; the result arrives later through
            // mQualityList.
            updateItemQuality(position, view)
            // Selected rows get a fixed highlight; other rows alternate by position parity, so row
            // 0 is white and row 1 is gray.
            if (pushModel.isMultipleSelected) {
                view?.setBackgroundColor(Color.parseColor("#c8ecfd"))
            } else {
                view?.setBackgroundResource(if (position % 2 == 0) R.drawable.ripple_white else R.drawable.ripple_gray)
            }
        }
    }
}
