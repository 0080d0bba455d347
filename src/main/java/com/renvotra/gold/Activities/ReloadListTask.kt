/*
 * Rebuilds the activity's displayed user list in three steps: onPreExecute copies
 * RuntimeStatusManager's panel user list and reads the sort choice on the main thread,
 * doInBackground keeps users that pass isValidPanelUser and sorts them, and onPostExecute applies
 * the notification filter and search text and refills mListData. It counts rejected users so the
 * add menu item is shown only when at least one exists. At the end it clears the activity's
 * running flag and either starts the queued reload or stops the refresh indicator.
 */
package com.renvotra.gold.Activities

import android.os.AsyncTask
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.PanelUsersModel
import com.renvotra.gold.isValidPanelUser
import com.renvotra.gold.matchSearch
import android.widget.EditText
import com.renvotra.gold.CustomViews.MediaFilesFilterSpinner
import com.renvotra.gold.R

class ReloadListTask constructor(var activity: PanelUserListActivity) : AsyncTask<Unit, Unit, Unit?>() {
    /**
     * Users rejected by isValidPanelUser; any value above zero makes the add item visible.
     */
    var notEnabledUsers: Int = 0
    var tmpList: ArrayList<PanelUsersModel> = arrayListOf()
    var mainList: ArrayList<PanelUsersModel> = arrayListOf();
    private var sortByLabel: Boolean = false

    override fun onPreExecute() {
        super.onPreExecute()
        mainList.addAll(RuntimeStatusManager.getInstance().panelUserList)
        sortByLabel = activity.findViewById<MediaFilesFilterSpinner>(R.id.sortSpinner).selectedItemPosition == PanelUserListActivity.SORT_BY_LABEL
        // Copy the user list on the main thread before background processing.
    }

    override fun doInBackground(vararg p0: Unit?): Unit? {
        // An exception stops the loop or sort, and onPostExecute still runs with whatever tmpList
        // holds.
        try {
            mainList.forEach {
                if (it != null) {
                    if (isValidPanelUser(activity!!.mModule, it)) {
                        tmpList.add(it)
                    } else {
                        notEnabledUsers++
                    }
                }
            }

            // Label sort is case-insensitive and ignores surrounding spaces. compareBy orders null
            // keys first. The spinner position is read once on the main thread in onPreExecute.
            tmpList.sortWith(compareBy { if (sortByLabel) it.userLabel?.toString()?.lowercase()?.trim()?.toString() else it.index })

        } catch (e: Exception) {
        }

        return null
    }

    override fun onPostExecute(result: Unit?) {
        super.onPostExecute(result)

        if (!activity.isFinishing) {
            activity?.mListData?.clear()

            tmpList.forEach {
                if (it is PanelUsersModel) {
                    val user: PanelUsersModel = it
                    val userConfig = activity.getPushUser(user.userId)
                    val searchText = activity.findViewById<EditText>(R.id.searchInput)?.text?.toString()

                    val filterOk = when (activity.findViewById<MediaFilesFilterSpinner>(R.id.filterSpinner).selectedItemPosition) {
                        // ON needs a push entry with alarmPanic true, OFF one with alarmPanic
                        // false; a missing entry or null alarmPanic fails both, so such users show
                        // only with no filter.
                        PanelUserListActivity.FILTER_BY_NOTIFICATIONS_ON -> userConfig != null && userConfig.masterSettings?.alarmPanic ?: false
                        PanelUserListActivity.FILTER_BY_NOTIFICATIONS_OFF -> userConfig != null && userConfig.masterSettings?.alarmPanic == false
                        else -> true
                    }

                    // Non-empty text must match the label, so a null label fails; empty text lets
                    // every user through, while a null text lets none through.
                    val searchOk = if (searchText != null && searchText.isNotEmpty()) {
                        user.userLabel?.let { return@let it.matchSearch(searchText, true) } ?: false
                    } else {
                        searchText != null
                    }

                    if (filterOk && searchOk) {
                        activity.mListData.add(user)
                    }
                }
            }

            activity.mListAdapter?.notifyDataSetChanged()
            activity?.addUserBtn?.setVisible(if (notEnabledUsers > 0) true else false)
            activity.mIsReloadListRunning = false

            if (activity.mShouldReloadList) {
                activity.mShouldReloadList = false
                activity.reloadList()
            } else {
                activity?.onRefreshCompleted()
            }
        }
    }
}
