/*
 * Lets the user pick contacts from the device address book, filtered by a search box, and returns
 * the picked set as JSON in the result intent. onCreate reads a starting selection and min/max
 * limits from the extras, then wires the search field, row clicks and the save button. Next it
 * either loads contacts through onRefresh and loadData, or only re-filters the cached list through
 * refreshData. Loaded contacts live in a companion-object list shared by every instance of this
 * activity; it is filled on a background task and pushed to the list view through setListData. The
 * selection set decides which rows show as selected, because setListData copies its membership
 * onto each contact before display.
 */
package com.renvotra.gold.Activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.renvotra.gold.ContactFetchListener
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.Contact
import com.renvotra.gold.Models.ContactListViewHolder
import com.renvotra.gold.Models.ContactSelection
import com.renvotra.gold.R
import com.renvotra.gold.getContactList
import com.renvotra.gold.matchSearch
import com.renvotra.gold.stringFormat

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.renvotra.gold.CustomViews.ContactListView

class ChooseContactsActivity: BlueActionbarBaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        const val REQUEST_CODE_READ_CONTACTS_PERMISSION = 1011
        const val EXTRA_SELECTED_ITEMS = "selected_items"
        const val EXTRA_MIN_SELECTED_ITEMS = "min_selected_items"
        const val EXTRA_MAX_SELECTED_ITEMS = "max_selected_items"
        /**
         * Kept in the companion object, so it outlives one activity instance and a later launch
         * can skip reloading. Only loadData clears it.
         */
        private var _contactList:ArrayList<Contact>  = ArrayList()
    }

    /**
     * Replaced by the selection parsed from EXTRA_SELECTED_ITEMS if there is one, and sent back as
     * JSON on save.
     */
    var mContactSelection: ContactSelection = ContactSelection()
    var mMinSelectedItems: Int = 0
    /**
     * Zero means there is no maximum, since every check tests mMaxSelectedItems > 0. A minimum of
     * 0 likewise requires nothing.
     */
    var mMaxSelectedItems: Int = 0
    /**
     * Stops a second load from starting while one is running. onFinish resets it.
     */
    var mLoadDataRunning: Boolean = false
    var mRefreshDataRunning: Boolean = false
    /**
     * Set when a refresh is asked for while one is running, so exactly one more refresh follows.
     * Many quick keystrokes therefore collapse into one pending pass.
     */
    var mShouldRefreshData: Boolean = false

    /**
     * Each getter calls findViewById on every access instead of caching the view.
     */
    private val searchInput get() = findViewById<EditText>(R.id.searchInput)
    private val mainList get() = findViewById<ContactListView>(R.id.mainList)
    private val saveBtn get() = findViewById<Button>(R.id.saveBtn)
    private val swipeRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
    private val selectionList get() = findViewById<TextView>(R.id.selectionList)
    private val selectionListContainer get() = findViewById<View>(R.id.selectionListContainer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_contacts)

        this.title = TranslationManager.getString(R.string.choose_contacts)

        intent?.extras?.let {
            // If parsing gives null, the empty default selection stays.
            BasicConvertibleObject.fromJSON(it.getString(EXTRA_SELECTED_ITEMS, ""), ContactSelection::class.java)?.let{
                mContactSelection = it
            }
            mMinSelectedItems = it.getInt(EXTRA_MIN_SELECTED_ITEMS, mMinSelectedItems)
            mMaxSelectedItems = it.getInt(EXTRA_MAX_SELECTED_ITEMS, mMaxSelectedItems)
        }

        searchInput.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Every keystroke asks for a re-filter, and refreshData merges overlapping
                // requests.
                refreshData()
            }
        })

        mainList.setItemDelegate(object: ContactListViewHolder.Delegate {
            override fun onClick(view: View?, position: Int) {
                val member = mainList.dataList.getOrNull(position)
                member?.let { m ->
                    if (!m.selected) {
                        // The limit is checked only when selecting, so deselecting is always
                        // allowed. Example: with a max of 3 and 3 already chosen, a fourth tap
                        // shows the toast and changes nothing.
                        if (mMaxSelectedItems > 0 && mContactSelection.size >= mMaxSelectedItems) {
                            Toast.makeText(this@ChooseContactsActivity, TranslationManager.getString(R.string.maximum_selection_reached), Toast.LENGTH_SHORT).show()

                            return

                        }
                    }
                    saveBtn.isEnabled = true
                    m.selected = !m.selected
                    // The row's flag flips even without an id, but the selection set only changes
                    // for contacts that have one.
                    m.id?.let {
                        if (m.selected) {
                            mContactSelection.add(m)

                        } else {
                            mContactSelection.remove(m)

                        }
                    }
                    mainList.adapter?.notifyDataSetChanged()
                    updateSelectionList()
                }
            }

            override fun onBind(holder: ContactListViewHolder) {
                // Rows in this picker never show their delete button.
                holder.itemView.findViewById<ImageView>(R.id.deleteBtn).visibility = View.GONE
            }
        })

        saveBtn.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                val count = mContactSelection.size
                // Example: with a minimum of 2 and one contact chosen, the toast appears and the
                // activity stays open. The max branch catches a starting selection from the extras
                // that already exceeds the limit.
                if (count < mMinSelectedItems) {
                    Toast.makeText(this@ChooseContactsActivity, stringFormat(TranslationManager.getString(R.string.alert_min_selection_items), mMinSelectedItems.toString()), Toast.LENGTH_SHORT).show()
                } else if (mMaxSelectedItems > 0 && mMaxSelectedItems < count){
                    Toast.makeText(this@ChooseContactsActivity, stringFormat(TranslationManager.getString(R.string.alert_max_selection_items), mMaxSelectedItems.toString()), Toast.LENGTH_SHORT).show()
                } else {
                    val data = Intent()
                    data.putExtra(EXTRA_SELECTED_ITEMS, mContactSelection.toJSON().toString())
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        })

        swipeRefreshLayout.setOnRefreshListener(this)

        updateSelectionList()

        // Save stays disabled until the first accepted tap. A tap refused by the max limit returns
        // before it would enable the button.
        saveBtn.isEnabled = false

        // An empty cache triggers a full load from contacts; otherwise the cached list is only
        // filtered.
        if (_contactList.size == 0) {
            onRefresh()
        } else {
            refreshData()
        }
    }

    override fun onRefresh() {

        // Without the permission this returns at once. onRequestPermissionResult calls onRefresh
        // again for this request code.
        if (!checkPermission(Manifest.permission.READ_CONTACTS, REQUEST_CODE_READ_CONTACTS_PERMISSION,
                        TranslationManager.getString(R.string.contacts_permission_required))) {
            return
        }

        swipeRefreshLayout.isRefreshing = true
        loadData()
    }

    fun loadData() {
        if (isFinishing) {
            return
        }

        if (mLoadDataRunning) {
            return
        }

        mLoadDataRunning = true

        // The shared list is emptied before the background fetch refills it.
        _contactList.clear()

        object: AsyncTask<Unit, Unit, Unit>() {
            override fun doInBackground(vararg params: Unit?) {
                getContactList(this@ChooseContactsActivity, object: ContactFetchListener {
                    // The list is refreshed each time this many contacts have been fetched
                    var chunckSize = 10

                    override fun onContactFetched(contact: Contact) {
                        contact?.let {
                            _contactList.add(it)

                            // Example with a chunk size of 10: the list is pushed after 10, 20 and
                            // 30 contacts. With 23 contacts, onFinish pushes the remaining 3
                            // because 23 % 10 = 3. With 30, onFinish skips the push because the
                            // last chunk was already shown.
                            if (_contactList.size % chunckSize == 0) {
                                setListData(_contactList)
                            }
                        }
                    }

                    override fun onFinish() {
                        mLoadDataRunning = false
                        // The spinner belongs to a view, so it is stopped on the UI thread.
                        runOnUiThread { swipeRefreshLayout.isRefreshing = false }

                        if (_contactList.size % chunckSize != 0) {
                            setListData(_contactList)
                        }
                    }
                })
            }

        }.execute()

    }

    fun refreshData() {
        if (isFinishing) {
            return
        }

        // Only records that another pass is needed; onPostExecute starts it.
        if (mRefreshDataRunning == true) {
            mShouldRefreshData = true
            return
        }

        mRefreshDataRunning = true
        mShouldRefreshData = false

        object: AsyncTask<Unit, Unit, Unit>() {
            override fun doInBackground(vararg params: Unit?) {
                // Filtering runs off the UI thread, and setListData posts the result back to it.
                setListData(_contactList)
            }

            override fun onPostExecute(result: Unit?) {
                super.onPostExecute(result)

                // When the activity is finishing, the flags are left as they are and no further
                // pass starts.
                if (isFinishing) {
                    return
                }

                mRefreshDataRunning = false

                if (mShouldRefreshData == true) {
                    refreshData()
                }
            }

        }.execute()

    }

    fun setListData(list: ArrayList<Contact>?) {
        val query = searchInput.text.toString()
        val resultList = ArrayList<Contact>()
        list?.let {membersList ->
            for (i in membersList) {

                // A contact whose name is null never matches, so it is left out of the result.
                if (i.name?.matchSearch(query, true)?:false) {
                    // Selection state is copied from the selection set, so rows stay correct after
                    // a reload or a new filter.
                    i.selected = mContactSelection.contains(i)

                    resultList.add(i)
                }
            }
        }

        runOnUiThread(object: Runnable {
            override fun run() {
                mainList.setDataList(resultList)
            }
        })
    }

    fun updateSelectionList() {
        var selectionText = ""
        // Joins the names with ", " and then drops the trailing separator. Example: A and B give
        // "A, B".
        mContactSelection.list?.let {
            it.map {
                selectionText += it.name + ", "
            }
        }

        selectionText = selectionText.removeSuffix(", ")

        // There are three states: the chosen names (the format string is passed through
        // Html.fromHtml), a prompt naming the maximum, or a hidden line. Only the first branch
        // sets the container visible.
        if (selectionText.length > 0) {
            selectionListContainer.visibility = View.VISIBLE
            selectionList.visibility = View.VISIBLE
            selectionList.text = Html.fromHtml(stringFormat(TranslationManager.getString(R.string.contacts_selected), selectionText))
        } else if (mMaxSelectedItems > 0){
            selectionList.visibility = View.VISIBLE
            selectionList.text = stringFormat(TranslationManager.getString(R.string.select_contacts), mMaxSelectedItems.toString())
        } else {
            selectionList.visibility = View.GONE
        }
        selectionList.isSelected = true
    }

    override fun onRequestPermissionResult(requestCode: Int) {
        super.onRequestPermissionResult(requestCode)

        // The load is retried once the contacts permission request returns.
        if (requestCode == REQUEST_CODE_READ_CONTACTS_PERMISSION) {
            onRefresh()
        }
    }

}
