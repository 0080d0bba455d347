/*
 * Lets the user set up panic recipients for the current site: up to four panel users for push
 * notifications, and the SMS contacts stored for the site. Contacts are read from
 * GeneralSettingsManager and changed in two ways: through the ChooseContactsActivity result or
 * through a delete dialog. After each change they are reloaded into the ContactListView. Panel
 * users arrive through the RuntimeStatusManager listener, which is registered only between
 * onResume and onPause, while GetUsersProcess fetches their push status separately. The adapter
 * reads both sources, so each arrival calls notifyDataSetChanged, and the list height is then
 * recomputed by measuring every row.
 */
package com.renvotra.gold.Activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DividerItemDecoration

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renvotra.gold.CustomViews.ContactListView
import com.renvotra.gold.Dialogs.YesNoDialog
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.Contact
import com.renvotra.gold.Models.ContactListViewHolder
import com.renvotra.gold.Models.ContactSelection
import com.renvotra.gold.Models.PushUsersResponse
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.PNNeware
import com.renvotra.gold.PanelUsersModel
import com.renvotra.gold.R
import com.renvotra.gold.getDisplayCode
import com.renvotra.gold.sendSMS
import com.renvotra.gold.volley.GetUsersProcess

class PanicContactsActivity : BlueActionbarBaseActivity(), RuntimeStatusManager.OnPanelUserListUpdatedListener {

    companion object {
        /**
         * Matched in onActivityResult to recognise the contact chooser's result.
         */
        const val REQUEST_CODE_CHOOSE_CONTACTS = 123
        /**
         * Enforced in onPanelUserListUpdated, which stops adding users once this many are kept.
         */
        const val MAX_PANIC_PANEL_USERS = 4
        /**
         * Only passed to the chooser as max_selected_items; this activity does not check the size
         * of the returned selection.
         */
        const val MAX_PANIC_CONTACTS = 4
    }
    
    /**
     * Built in onCreate over mPanelUserListData, so it reads whatever that list holds when
     * notified.
     */
    var mPanelUserListAdapter: ArrayAdapter<PanelUsersModel>? = null
    /**
     * Mutated in place with clear and add, never reassigned, because the adapter holds this same
     * instance.
     */
    var mPanelUserListData: ArrayList<PanelUsersModel> = arrayListOf()
    /**
     * Key for stored panic contacts and source site for GetUsersProcess; it may be null if the
     * manager has none.
     */
    var mSite: SitesFromDbModel? = null
    /**
     * Filled by getModule and used to pick valid panel users and compute their display codes.
     */
    var mModule: PNNeware? = null
    /**
     * Stays null until the users request completes, so until then getPushUser returns null and
     * every row shows the app-not-installed state.
     */
    var mUsersProcess: GetUsersProcess? = null

    // region activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_panic_contacts)

        allowKickOut()

        setTitle(TranslationManager.getString(R.string.panic_settings_title))
        // Opening this screen marks the panic tutorial as already shown.
        GeneralSettingsManager.setShowPanicFeatureTutorial(this, false)

        mSite = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData()

        //// region contact list

        val contactList = findViewById<ContactListView>(R.id.contactList)
        contactList.setItemDelegate(object : ContactListViewHolder.Delegate {
            override fun onClick(view: View?, position: Int) {
                // Only the delete button acts; taps elsewhere on a row are ignored.
                if (view?.id == R.id.deleteBtn) {
                    deleteContact(position)
                }
            }
            override fun onBind(holder: ContactListViewHolder) {
                val checkbox: ImageView? = holder.itemView.findViewById(R.id.checkbox)
                // The shared row layout has a checkbox, which is hidden here because rows can only
                // be deleted.
                checkbox?.visibility = View.GONE
            }
        })

        ///// endregion

        ///// region fabs

        findViewById<FloatingActionButton>(R.id.panicFab).visibility = View.INVISIBLE

        ///// endregion

        findViewById<TextView>(R.id.addContactBtn).setOnClickListener {
            val intent = Intent(this, ChooseContactsActivity::class.java)
            // The current selection is sent as JSON so the chooser can preselect it; with no
            // stored contacts, the null safe-call chain turns into the text "null".
            intent.putExtra("selected_items", GeneralSettingsManager.getPanicContacts(this, mSite)?.toJSON().toString())
            intent.putExtra("max_selected_items", MAX_PANIC_CONTACTS)
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_CONTACTS)
        }

        //// region panel users

        mPanelUserListAdapter = object : ArrayAdapter<PanelUsersModel>(this, R.layout.view_panic_user_list_item, mPanelUserListData) {

            // Reuses convertView when given and keeps the holder in the view tag, so findViewById
            // runs only once per inflated row.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = mPanelUserListData[position]
                val view: View
                val viewHolder: PanelUserListViewHolder

                if (convertView == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.view_panic_user_list_item, null)
                    viewHolder = PanelUserListViewHolder(view)
                    view.tag = viewHolder
                } else {
                    view = convertView
                    viewHolder = view.tag as PanelUserListViewHolder
                }

                viewHolder.loadUser(item)

                return view
            }
        }

        val panelUserList = findViewById<ListView>(R.id.panelUserList)

        panelUserList.adapter = mPanelUserListAdapter
        findViewById<TextView>(R.id.section1Header).text = TranslationManager.getString(R.string.panel_users_for_panic_push_notifications)
        findViewById<TextView>(R.id.section2Header).text = Html.fromHtml(TranslationManager.getString(R.string.contacts_for_panic_sms))
        // The placeholder shows a loading text until adjustPanelUserListHeight either hides it or
        // switches it to "none".
        findViewById<TextView>(R.id.panelUsersPlaceholderLabel).text = TranslationManager.getString(R.string.loading) + " " + TranslationManager.getString(R.string.panel_users)


        ///// endregion

        val firstItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        findViewById<ContactListView>(R.id.contactList).addItemDecoration(firstItemDecoration)

        // Must run before any listener callback, because onPanelUserListUpdated reads mModule.
        getModule()
        reloadContactList()

        getPanelUsersData()

        // Fallback: after 5 s the list is measured even if no update arrived, so an empty list
        // still swaps the spinner for "none"; isFinishing keeps a closing activity untouched.
        Handler().postDelayed({
            val panelUserList = findViewById<ListView>(R.id.panelUserList)
            if (!isFinishing && panelUserList != null) {
                panelUserList.post { adjustPanelUserListHeight() }
            }
        }, 5000)
    }

    override fun onResume() {
        super.onResume()
        // Registered only while in the foreground, so updates sent during a pause are not seen
        // until the next callback.
        RuntimeStatusManager.getInstance().addPanelUserListUpdatedListener(this)
    }

    override fun onPause() {
        super.onPause()
        RuntimeStatusManager.getInstance().removePanelUserListUpdatedListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE_CONTACTS) {
            // When the chooser returns no data, the extra is null, and nothing is saved unless
            // parsing still yields an object.
            var selectedItems = BasicConvertibleObject.fromJSON(data?.getStringExtra("selected_items"), ContactSelection::class.java)
            if (selectedItems != null) {
                GeneralSettingsManager.setPanicContacts(this, mSite, selectedItems)
                reloadContactList()

                // Every contact in the new selection is texted, not only newly added ones.
                sendSMS(selectedItems.list)
            }
        }
    }

    // endregion

    fun sendSMS(contactList: ArrayList<Contact>?) {
        // A null or empty list sends nothing and shows no toast.
        if (contactList != null && contactList.size > 0) {
            // Calls the imported top-level sendSMS, not this method, since the argument lists
            // differ; a false result means the send failed.
            val didSend = sendSMS(this, contactList, TranslationManager.getString(R.string.panic_contacts_notification_message), null)

            if (!didSend) {
                Toast.makeText(this, TranslationManager.getString(R.string.there_was_an_error_performing_this_action), Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun getPanelUsersData() {
        // Clearing the old response first makes rows fall back to app-not-installed until the new
        // one lands.
        mUsersProcess = null
        GetUsersProcess()
            .fromSite(mSite)
            .run(this, object: GetUsersProcess.OnCompletionListener {
                override fun onRequestCompleted(process: GetUsersProcess) {
                    // Drops a response that arrives after the activity has started finishing.
                    if (!isFinishing) {
                        mUsersProcess = process
                        mPanelUserListAdapter?.notifyDataSetChanged()
                    }
                }
            })
    }

    override fun onPanelUserListUpdated(panelUserList: java.util.concurrent.CopyOnWriteArrayList<PanelUsersModel>) {
        // The callback's list argument is unused; valid users are re-read from
        // RuntimeStatusManager for the current module.
        val validPanelUsers = RuntimeStatusManager.getInstance().getValidPanelUsers(mModule)

        mPanelUserListData.clear()
        for (user in validPanelUsers) {
            // Excludes the user whose display code equals the login code; if there is no login
            // code, no user is kept at all.
            if (user != null && RuntimeStatusManager.getInstance().getUserCodeForLoginCall() != null &&
                RuntimeStatusManager.getInstance().getUserCodeForLoginCall() != getDisplayCode(mModule, user)) {
                mPanelUserListData.add(user)
            }
            // Checked after each user, so the list stops at exactly four; for example, six
            // eligible users keep the first four in order.
            if (mPanelUserListData.size >= MAX_PANIC_PANEL_USERS) {
                break
            }
        }

        mPanelUserListAdapter?.notifyDataSetChanged()
        findViewById<LinearLayout>(R.id.section1).visibility = View.VISIBLE

        // Posted so that measuring happens after the list has handled the data change.
        findViewById<ListView>(R.id.panelUserList).post { adjustPanelUserListHeight() }
    }

    internal fun adjustPanelUserListHeight() {
        var totalHeight = 0
        // A null adapter returns early and leaves the placeholder as it is.
        val size = mPanelUserListAdapter?.count ?: return
        repeat(size) {
            // Each row is inflated fresh and measured AT_MOST a huge size so it takes its natural
            // height; shifting by 2 keeps the size within the bits MeasureSpec reserves for size.
            val listItem = mPanelUserListAdapter?.getView(it, null, findViewById<ListView>(R.id.panelUserList))
            val measureSpec = View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)
            listItem?.measure(measureSpec, measureSpec)
            totalHeight += (listItem?.measuredHeight ?: 0)
        }
        val params = findViewById<ListView>(R.id.panelUserList).layoutParams
        // The list is as tall as its rows added up, for example three 72 px rows give 216 px;
        // divider height is not added.
        params.height = totalHeight
        findViewById<ListView>(R.id.panelUserList).layoutParams = params
        findViewById<ListView>(R.id.panelUserList).requestLayout()

        // A total of zero means no rows, so the placeholder stays but shows "none" without the
        // spinner.
        if (totalHeight > 0) {
            findViewById<RelativeLayout>(R.id.panelUsersPlaceholderContainer).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.panelUsersPlaceholderContainer).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.panelUsersPlaceholderProgressBar).visibility = View.GONE
            findViewById<TextView>(R.id.panelUsersPlaceholderLabel).text = TranslationManager.getString(R.string.none)
        }
    }

    /**
     * Caches a row's child views once so that rebinding in getView only sets values.
     */
    inner class PanelUserListViewHolder {
        var view: View
        var criteria: TextView? = null
        var userName: TextView? = null
        var userType: TextView? = null
        var divider: View? = null
        var pushIndicatorContainer: ViewGroup? = null
        var pushIndicatorLabel: TextView? = null
        var pushIndicatorImage: ImageView? = null

        constructor(view: View) {
            this.view = view
            this.criteria = view.findViewById<TextView>(R.id.criteria)
            this.userName = view.findViewById<TextView>(R.id.userName)
            this.userType = view.findViewById<TextView>(R.id.userType)
            this.divider = view.findViewById<View>(R.id.divider)
            this.pushIndicatorContainer = view.findViewById(R.id.pushIndicatorContainer)
            this.pushIndicatorLabel = view.findViewById<TextView>(R.id.pushIndicatorLabel)
            this.pushIndicatorImage = view.findViewById<ImageView>(R.id.pushIndicatorImage)
        }

        fun loadUser(user: PanelUsersModel?) {
            // Shows the adjusted user id, or an empty text when the user or id is null.
            this.criteria?.text = user?.getAdjustedUserId()?.toString() ?: ""
            this.userName?.text = user?.getUserLabel()
            // An adjusted id of 1 is labelled master user; any other value is labelled panel user.
            this.userType?.text = TranslationManager.getString(if (user?.getAdjustedUserId() == 1) R.string.master_user else R.string.panel_user)

            this.divider?.visibility = View.INVISIBLE

            // default - app not installed
            pushIndicatorLabel?.text = TranslationManager.getString(R.string.app_not_installed)?.uppercase()
            pushIndicatorImage?.setImageResource(R.drawable.ic_app_not_installed)

            // Push status is matched on the raw userId, not the adjusted id shown above.
            val pushUser = getPushUser(user?.userId)
            if (pushUser != null) {
                // With a matching push user, both label and icon follow hasPushEnabled; without
                // one, the defaults set above remain.
                pushIndicatorLabel?.text = TranslationManager.getString(if (pushUser.hasPushEnabled()) R.string.app_installed  else R.string.app_not_installed)?.uppercase()
                pushIndicatorImage?.setImageResource(if (pushUser.hasPushEnabled()) R.drawable.ic_app_installed else R.drawable.ic_app_not_installed)
            }
        }

    }

    /**
     * Linear scan returning the first user with an equal userId, or null when no response is
     * loaded or nothing matches.
     */
    fun getPushUser(userId: Int?): PushUsersResponse.User? {
        val response = mUsersProcess?.getPushUsersResponse
        val list = response?.users
        
        if (list != null) {
            for (user in list) {
                if (user?.userId == userId) {
                    return user
                }
            }
        }
        
        return null
    }

    /**
     * Walks the null checks down to the first area's panel module; if any link is missing, mModule
     * keeps its earlier value, which is null at first.
     */
    fun getModule(): PNNeware? {
        if (RuntimeStatusManager.getInstance() != null && 
            RuntimeStatusManager.getInstance().getAreaControlSummary() != null &&
            RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null &&
            RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().getOrNull(0) != null &&
            RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0)?.panel != null &&
            RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0)?.panel?._module != null ) {
            mModule = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0)?.panel?._module
        }
        return mModule
    }

    fun reloadContactList() {
        // With no stored contacts, the view keeps its current rows instead of being cleared.
        GeneralSettingsManager.getPanicContacts(this, mSite)?.list?.let { list ->
            findViewById<ContactListView>(R.id.contactList).setDataList(list)
        }
    }

    fun deleteContact(position: Int) {
        val deleteDialog = YesNoDialog(this, TranslationManager.getString(R.string.delete_contact), TranslationManager.getString(R.string.delete_contact_confirmation))
        deleteDialog.setPositiveButton(TranslationManager.getString(R.string.yes)).setOnClickListener {
            // Removes by adapter position from the list that getPanicContacts returns, which
            // matches the view's order because reloadContactList shows that list; save is then
            // called on the manager instance.
            GeneralSettingsManager.getPanicContacts(this, mSite)?.list?.let {
                it.removeAt(position)
            }
            GeneralSettingsManager.getInstance(this).save()
            reloadContactList()
            deleteDialog.dismiss()
        }
        deleteDialog.setNegativeButton(TranslationManager.getString(R.string.Cancel)).setOnClickListener {
            deleteDialog.dismiss()
        }
        deleteDialog.show()
    }
}
