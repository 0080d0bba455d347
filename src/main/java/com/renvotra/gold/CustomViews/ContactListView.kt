/*
 * Shows contacts as a single-column list with fast scrolling. The nested adapter holds the contact
 * list and an item delegate. It binds each row through ContactListViewHolder and gives the
 * fast-scroll popup a section label. Every constructor runs init, which creates the adapter and
 * layout manager. The outer view's chained setters then forward to that adapter.
 */
package com.renvotra.gold.CustomViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvotra.gold.Models.Contact
import com.renvotra.gold.Models.ContactListViewHolder
import com.renvotra.gold.R
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import java.util.ArrayList

class ContactListView : FastScrollRecyclerView {

    class ContactListAdapter(context: Context, data: ArrayList<Contact>?) :
        RecyclerView.Adapter<ContactListViewHolder>(), SectionedAdapter {
        var mItemDelegate: ContactListViewHolder.Delegate? = null
        var mDataList: ArrayList<Contact> = ArrayList<Contact>()
        var mContext: Context = context

        init {
            setDataList(data)
        }

        fun setDataList(data: ArrayList<Contact>?) {
            // A null list becomes an empty one. A non-null list is held by reference, so later
            // outside edits need another call or a notify to show.
            mDataList = data ?: ArrayList()
            this.notifyDataSetChanged()
        }

        fun setItemDelegate(delegate: ContactListViewHolder.Delegate?) {
            mItemDelegate = delegate
            // Rebinds all rows so that rows already on screen pick up the new delegate.
            this.notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): ContactListViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_contact_list_item, parent, false)
            return (ContactListViewHolder(view))
        }

        override fun getItemCount(): Int {
            return mDataList.size
        }

        override fun onBindViewHolder(holder: ContactListViewHolder,
                                      position: Int) {
            // The delegate is attached before the contact is loaded, and the delegate's onBind
            // hook runs only after the row is filled.
            holder.setDelegate(mItemDelegate).loadContact(mDataList[position])
            mItemDelegate?.onBind(holder)
        }

        /**
         * Returns the first letter of the contact's name for the fast scrolling popup, or "#".
         */
        override fun getSectionName(position: Int): String =
            mDataList.getOrNull(position)?.name?.takeIf { it.isNotEmpty() }?.substring(0, 1) ?: "#"
    }

    /**
     * Assigned in init, which every constructor calls, so the setters can use it right after
     * construction.
     */
    lateinit var mAdapter: ContactListAdapter

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor (context: Context,
                 attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor (context: Context,
                 attrs: AttributeSet,
                 defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }


    private fun init(attrs: AttributeSet?, defStyle: Int? = 0) {
        mAdapter = ContactListAdapter(context,null)
        adapter = mAdapter
        // A grid with one span in vertical order lays rows out as a plain list.
        layoutManager = GridLayoutManager(context,1,GridLayoutManager.VERTICAL, false)

    }

    /**
     * Returns the view so that calls can be chained, for example
     * setItemDelegate(d).setDataList(list).
     */
    fun setItemDelegate(delegate: ContactListViewHolder.Delegate?): ContactListView {
        mAdapter.setItemDelegate(delegate)
        return this
    }

    fun setDataList(dataList: ArrayList<Contact>?): ContactListView {
        mAdapter.setDataList(dataList)
        return this
    }

    /**
     * Exposes the adapter's own list. Editing it directly does not refresh the rows until
     * setDataList is called again.
     */
    val dataList: ArrayList<Contact>
        get() = mAdapter.mDataList
}
