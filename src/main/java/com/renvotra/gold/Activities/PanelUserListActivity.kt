/*
 * Shows the users of the panel for the site read from RuntimeStatusManager in a list that can be
 * sorted, filtered by push-notification state and searched, and opens EditPanelUserActivity for a
 * tapped row or for the first free slot chosen by the add menu item. A refresh runs
 * GetUsersProcess for chosenSite and keeps the finished process, so getPushUser and getAccount can
 * look up per-user push and account data. While the screen is visible, it then registers for
 * RuntimeStatusManager panel-user updates and asks TabMainPanel to fetch the panel users. Each
 * update, spinner choice or keystroke calls reloadList, which hands the work to ReloadListTask,
 * keeps one task in flight and queues at most one follow-up. mListData is shared with that task,
 * which rebuilds it on the main thread, while the adapter reads it directly. The refresh indicator
 * turns on in onRefresh and is switched off by onRefreshCompleted once a reload finishes with no
 * follow-up pending.
 */
package com.renvotra.gold.Activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.renvotra.gold.CustomViews.MediaFilesFilterPickerDialog
import com.renvotra.gold.CustomViews.MediaFilesFilterSpinner
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.CameraGetConfigResponse
import com.renvotra.gold.Models.PushUsersResponse
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.PNNeware
import com.renvotra.gold.PanelUsersModel
import com.renvotra.gold.R
import com.renvotra.gold.TabMainPanel
import com.renvotra.gold.volley.GetUsersProcess
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Implements OnRefreshListener so the swipe gesture calls onRefresh, and
 * OnPanelUserListUpdatedListener so every panel-user update calls reloadList.
 */
class PanelUserListActivity : BlueActionbarBaseActivity(), SwipeRefreshLayout.OnRefreshListener, RuntimeStatusManager.OnPanelUserListUpdatedListener {

    companion object {
        /**
         * Used for both the row tap and the add item; onActivityResult acts only on this request
         * code.
         */
        const val REQUEST_CODE_EDIT_USER = 111

        /**
         * Positions in sortSpinner, in the order of itemsArr1 in initFilters; ReloadListTask sorts
         * by label only for SORT_BY_LABEL and by index for any other position.
         */
        const val SORT_BY_ID = 0
        const val SORT_BY_LABEL = 1

        /**
         * Positions in filterSpinner, in the order of itemsArr2 in initFilters.
         */
        const val FILTER_BY_NONE = 0
        const val FILTER_BY_NOTIFICATIONS_ON = 1
        const val FILTER_BY_NOTIFICATIONS_OFF = 2
    }

    var mListAdapter: ArrayAdapter<Any>? = null
    /**
     * mIsReloadListRunning is true while a ReloadListTask is in flight; mShouldReloadList records
     * that more reloads were asked for meanwhile, so the task reruns once when it finishes,
     * however many requests came in.
     */
    var mIsReloadListRunning: Boolean = false
    var mShouldReloadList: Boolean = false
    /**
     * Last non-null module found by getModule; ReloadListTask reads this field directly when
     * calling isValidPanelUser.
     */
    var mModule: PNNeware? = null
    /**
     * Non-null only once a GetUsersProcess has completed; while null, getPushUser and getAccount
     * return null and onResume does not start the panel-user fetch.
     */
    var mUsersProcess: GetUsersProcess? = null;
    /**
     * True between onResume and onStop; decides whether a completed GetUsersProcess starts the
     * panel-user fetch at once or leaves it to onResume.
     */
    private var mIsVisible: Boolean = false

    /**
     * Backing list of the adapter; holds only PanelUsersModel items and is cleared and refilled by
     * ReloadListTask.
     */
    var mListData: ArrayList<Any> = arrayListOf()
    var chosenSite: SitesFromDbModel? = null
    var addUserBtn: MenuItem? = null

    /**
     * Each getter calls findViewById on every access, and !! throws if the layout lacks the view.
     */
    val mainList: ListView get() = findViewById(R.id.mainList)!!
    val swipeRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.swipeRefreshLayout)!!
    val searchInput: EditText get() = findViewById(R.id.searchInput)!!
    val sortSpinner: MediaFilesFilterSpinner get() = findViewById(R.id.sortSpinner)!!
    val filterSpinner: MediaFilesFilterSpinner get() = findViewById(R.id.filterSpinner)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panel_user_list)
        title = TranslationManager.getString(R.string.manage_users_title)
        allowKickOut()

        chosenSite = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData

        // getView ignores the row layout given to the constructor and inflates
        // view_user_list_item, reusing a recycled row through the ViewHolder stored in its tag.
        mListAdapter = object : ArrayAdapter<Any>(this, R.layout.view_user_setup, mListData) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val itemData = mListData[position]
                val view: View
                var viewHolder: ViewHolder?

                if (convertView == null) {
                    val inflater = LayoutInflater.from(context)
                    view = inflater.inflate(R.layout.view_user_list_item, null)
                    viewHolder = ViewHolder(view)
                    view.tag = viewHolder
                } else {
                    view = convertView
                    viewHolder = convertView.tag as ViewHolder
                }

                viewHolder?.let {
                    // Rows are numbered from 1, so position 0 is passed as 1.
                    it.loadUser(position + 1, itemData as PanelUsersModel)
                }
                return view
            }
        }

        mainList.adapter = mListAdapter
        mainList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapter: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // mListData is the filtered, sorted list, so the tapped position maps straight to
                // the shown user.
                val itemData = mListData[position] as PanelUsersModel
                val intent = Intent(this@PanelUserListActivity, EditPanelUserActivity::class.java)
                intent.putExtra("user_id", itemData.userId)
                startActivityForResult(intent, REQUEST_CODE_EDIT_USER)
            }
        }

        mainList.dividerHeight = 0

        swipeRefreshLayout.setOnRefreshListener(this)


        initFilters()

        // Starts the first load; startGetPanelUsers later runs either from the completion
        // callback, if the screen is visible by then, or from onResume.
        onRefresh()

        // Posted so it runs after layout: focus moves to the search field's grandparent and the
        // keyboard is hidden, so the screen does not open with the search field focused.
        searchInput.post {
            searchInput.parent?.parent?.let { (it as? ViewGroup)?.requestFocus() }
            hideKeyboard()
        }

        addUserBtn?.isVisible = false
    }

    override fun onResume() {
        super.onResume()
        mIsVisible = true
        // Before the first GetUsersProcess completes, the completion callback starts the fetch
        // instead.
        if (mUsersProcess != null) {
            startGetPanelUsers()
        }
    }

    override fun onStop() {
        super.onStop()
        mIsVisible = false
        // Registration is restored by startGetPanelUsers, on resume or after a completed
        // refresh.
        RuntimeStatusManager.getInstance().removePanelUserListUpdatedListener(this@PanelUserListActivity)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater?.inflate(R.menu.menu_panel_user_list, menu)
        // Kept so ReloadListTask can show the item once at least one user fails isValidPanelUser.
        addUserBtn = menu?.findItem(R.id.add)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add -> {
                hideKeyboard()

                val module = getModule()
                val panel = module?._panel
                val users = panel?.get_users()

                // When the module, panel or user list is missing, or no free slot is found,
                // control falls through to the maximum-users toast.
                if (users != null) {
                    // First user slot that is disabled or has no code
                    var found: PanelUsersModel? = null
                    for (it in users) {
                        if (it != null) {
                            val cfgUser = it.get_cfgUser()
                            val userCode = it.userCode

                            // A slot counts as free when it has no config user, its config user is
                            // disabled, or its code is null or empty.
                            if (cfgUser == null || !cfgUser.isEnabled() || (userCode?.length ?: 0) <= 0) {
                                found = it
                                break
                            }
                        }
                    }

                    if (found != null) {
                        val intent = Intent(this@PanelUserListActivity, EditPanelUserActivity::class.java)
                        intent.putExtra("user_id", found!!.userId)
                        startActivityForResult(intent, REQUEST_CODE_EDIT_USER)
                        return false
                    }
                }
                var st = TranslationManager.getString(R.string.Users_activity_maximum_allowed_number_of_users_reached);
                Toast.makeText(this@PanelUserListActivity, st, Toast.LENGTH_SHORT).show()
            }
        }

        return false
    }

    fun initFilters() {
        val itemsArr1 = listOf(
                TranslationManager.getString(R.string.sort_by_number),
                TranslationManager.getString(R.string.sort_by_label))

        val itemsTitles1 = listOf(
                TranslationManager.getString(R.string.number),
                TranslationManager.getString(R.string.label))

        sortSpinner.setContents(itemsArr1, itemsTitles1, SORT_BY_ID, object : MediaFilesFilterPickerDialog.OnSelectionChangedListener {
            override fun onSelectionChanged(index: Int, checked: Boolean) {

            }

            override fun onDialogFinish(selectedPositions: ArrayList<Int>?, selectedItems: java.util.ArrayList<*>) {
                // Reloads only when the dialog ends with at least one position selected; an empty
                // selection leaves the list as it was.
                if ((selectedPositions?.size ?: 0) > 0) {
                    reloadList()
                }
            }
        })

        val itemsArr2 = listOf(
                TranslationManager.getString(R.string.all_users),
                TranslationManager.getString(R.string.notifications_on),
                TranslationManager.getString(R.string.notifications_off))

        val itemsTitles2 = listOf(
                TranslationManager.getString(R.string.none),
                TranslationManager.getString(R.string.on),
                TranslationManager.getString(R.string.off))

        filterSpinner.setContents(itemsArr2, itemsTitles2, FILTER_BY_NONE, object : MediaFilesFilterPickerDialog.OnSelectionChangedListener {
            override fun onSelectionChanged(index: Int, checked: Boolean) {

            }

            override fun onDialogFinish(selectedPositions: ArrayList<Int>?, selectedItems: java.util.ArrayList<*>) {
                if ((selectedPositions?.size ?: 0) > 0) {
                    reloadList()
                }
            }
        })

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke calls reloadList; bursts collapse because a running task queues
                // at most one rerun.
                reloadList()
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

        })
    }

    override fun onRefresh() {
        swipeRefreshLayout.isRefreshing = true;
        getUsersData()
    }

    fun getUsersData() {
        // Cleared first so lookups and onResume ignore the previous process until the new one
        // completes.
        mUsersProcess = null

        GetUsersProcess()
                .fromSite(chosenSite)
                .run(this@PanelUserListActivity, object : GetUsersProcess.OnCompletionListener {
                    override fun onRequestCompleted(process: GetUsersProcess) {
                        // A finishing activity neither keeps the process nor starts the fetch.
                        if (!isFinishing) {
                            mUsersProcess = process
                            if (mIsVisible) {
                                startGetPanelUsers()
                            }
                        }
                    }
                })
    }

    fun startGetPanelUsers() {
        // Removed before being added, so calls from both onResume and the completion callback
        // re-register the activity rather than stacking it.
        RuntimeStatusManager.getInstance().removePanelUserListUpdatedListener(this@PanelUserListActivity)
        RuntimeStatusManager.getInstance().addPanelUserListUpdatedListener(this@PanelUserListActivity)

        // The user list arrives later through onPanelUserListUpdated.
        TabMainPanel.getInstance()?.checkOrGetPanelUsers()
    }

    fun getModule(): PNNeware? {
        // Takes the module of the first area's panel; any missing link in the chain gives null,
        // and the cached mModule is returned instead.
        val module = RuntimeStatusManager.getInstance()?.getAreaControlSummary()?.areasTheOriginal?.getOrNull(0)?.panel?._module
        if (module != null) {
            mModule = module
        }

        return mModule
    }

    fun reloadList() {
        // Example: three keystrokes while a task runs set the flag three times, yet only one extra
        // task runs afterwards.
        if (mIsReloadListRunning) {
            mShouldReloadList = true
        } else {
            mIsReloadListRunning = true;
            ReloadListTask(this@PanelUserListActivity).execute();
        }
    }

    override fun onPanelUserListUpdated(panelUsers: CopyOnWriteArrayList<PanelUsersModel>?) {
        reloadList()
    }

    /**
     * Linear search of the completed process's accounts; returns the first entry with this userId,
     * or null when the process, its response or a match is missing.
     */
    fun getAccount(userId: Int?): CameraGetConfigResponse.Account? {
        val cfgResponse = mUsersProcess?.getConfigResponse

        if (cfgResponse != null) {
            val accountList = cfgResponse.accounts?.accounts

            if (accountList != null) {
                accountList.forEach {
                    if (it?.userId == userId) {
                        return it
                    }
                }
            }
        }

        return null
    }

    /**
     * Same search over push users; feeds both the row indicator and ReloadListTask's notification
     * filter.
     */
    fun getPushUser(userId: Int?): PushUsersResponse.User? {
        val pushResponse = mUsersProcess?.getPushUsersResponse

        if (pushResponse != null) {
            val pushUsers = pushResponse.users

            if (pushUsers != null) {
                pushUsers.forEach {
                    if (it?.userId == userId) {
                        return it
                    }
                }
            }
        }

        return null
    }

    fun onRefreshCompleted() {
        swipeRefreshLayout.isRefreshing = false
    }

    inner class ViewHolder(_view: View) {
        var view: View? = _view;
        var criteria: TextView? = null
        var userName: TextView? = null
        var userType: TextView? = null
        var pushIndicatorContainer: ViewGroup? = null
        var pushIndicatorLabel: TextView? = null

        init {
            criteria = _view?.findViewById(R.id.criteria)
            userName = _view?.findViewById(R.id.userName)
            userType = _view?.findViewById(R.id.userType)
            pushIndicatorContainer = _view?.findViewById(R.id.pushIndicatorContainer)
            pushIndicatorLabel = _view?.findViewById(R.id.pushIndicatorLabel)
        }

        fun loadUser(position: Int, user: PanelUsersModel?) {
            // Shows adjustedUserId, not userId, and labels adjustedUserId 1 as master user.
            criteria?.text = (if (user == null) "" else user.adjustedUserId.toString())
            userName?.text = user?.userLabel
            userType?.text = TranslationManager.getString(if (user?.adjustedUserId == 1) R.string.master_user else R.string.panel_user)

            val pushUser = getPushUser(user?.userId)

            // Hidden first because rows are recycled; shown only for a non-master user that has a
            // push entry, so a null user stays hidden.
            pushIndicatorContainer?.visibility = View.GONE
            if (pushUser != null && user?.isMasterUser == false) {
                pushIndicatorContainer?.visibility = View.VISIBLE
                pushIndicatorLabel?.text = TranslationManager.getString(if (pushUser.hasPushEnabled()) R.string.check_box_on else R.string.check_box_off);
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 100 from the edit screen triggers a full refresh; any other result
        // leaves the list as it is.
        if (requestCode == REQUEST_CODE_EDIT_USER) {
            when (resultCode) {
                100 -> {
                    onRefresh()
                }
            }
        }
    }
}
