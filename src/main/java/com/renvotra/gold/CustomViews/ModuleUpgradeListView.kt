/*
 * Shows a list of module upgrade items, with one row view for each item, and passes row button
 * clicks and row binds to a single listener. The adapter is built over the same list object as
 * `mDataList`, so `setDataList` replaces that list's contents and then notifies the adapter. Each
 * time a row is bound, its holder loads the item, its three buttons are given new click handlers
 * and its bottom separator is set. `onItemDisplay` is then called.
 */
package com.renvotra.gold.CustomViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView

import com.renvotra.gold.Models.ModuleUpgradeListItem
import com.renvotra.gold.Models.ModuleUpgradeListItemHolder
import com.renvotra.gold.R

class ModuleUpgradeListView : ListView {
    /**
     * Created once in `init` and attached as the ListView's adapter; every data change reaches the
     * screen through its `notifyDataSetChanged`.
     */
    private var mAdapter:ArrayAdapter<ModuleUpgradeListItem>? = null
    private var mOnActionListener:OnActionListener? = null
    /**
     * The adapter holds this list object, so it is never reassigned; only its contents are
     * replaced.
     */
    private var mDataList: ArrayList<ModuleUpgradeListItem> = ArrayList()

    constructor(context: Context?) : super(context) {
        init(null, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr)
    }

    /**
     * Every constructor calls this, so each instance gets its own adapter; `dividerHeight` is set
     * to 0 so the ListView draws no dividers of its own.
     */
    fun init(attrs: AttributeSet?, defStyleAttr: Int) {
        mAdapter = object : ArrayAdapter<ModuleUpgradeListItem>(context, R.layout.view_module_upgrade_list_item, mDataList) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var view = convertView
                var holder: ModuleUpgradeListItemHolder? = null
                var item = mDataList.getOrNull(position)

                // A recycled row reuses the holder stored in its tag, so only new rows are
                // inflated.
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.view_module_upgrade_list_item, null)
                    holder = ModuleUpgradeListItemHolder(view)
                    view.tag = holder
                } else {
                    // If the tag is not a holder, `holder` is null and every later step is
                    // skipped, but the view is still returned.
                    holder = (view.tag as? ModuleUpgradeListItemHolder)
                }

                holder?.loadItem(item, mOnActionListener)
                // Handlers are set again on every bind because a recycled row may now show a
                // different position; all three buttons send the same callback, and the listener
                // tells them apart by the `view` argument.
                holder?.itemView?.findViewById<Button>(R.id.uiBtn)?.setOnClickListener {
                    mOnActionListener?.onViewClick(this@ModuleUpgradeListView, position, holder, it)
                }
                holder?.itemView?.findViewById<Button>(R.id.uaBtn)?.setOnClickListener {
                    mOnActionListener?.onViewClick(this@ModuleUpgradeListView, position, holder, it)
                }
                holder?.itemView?.findViewById<Button>(R.id.mdBtn)?.setOnClickListener {
                    mOnActionListener?.onViewClick(this@ModuleUpgradeListView, position, holder, it)
                }

                // Only the last row can hide its separator, e.g. with 5 items only position 4, and
                // only when its `itemType` is 1.
                if (position == mDataList.size-1) {
                    // Hide the trailing separator when the last item is of type 1
                    holder?.itemView?.findViewById<View>(R.id.separator2)?.visibility = if (item?.itemType == 1) View.GONE else View.VISIBLE
                } else {
                    // The separator is reset to visible because a recycled row may have been
                    // hidden when it was last.
                    holder?.itemView?.findViewById<View>(R.id.separator2)?.visibility = View.VISIBLE
                }

                mOnActionListener?.onItemDisplay(this@ModuleUpgradeListView, position, holder)

                return view!!
            }
        }
        adapter = mAdapter
        dividerHeight=0
    }

    fun setOnActionListener(listener: OnActionListener?) {
        mOnActionListener = listener
    }

    /**
     * Returns the live backing list; changes made to it show only after `refresh()`.
     */
    fun getDataList(): ArrayList<ModuleUpgradeListItem> {
        return mDataList
    }

    fun setDataList(list: ArrayList<ModuleUpgradeListItem>?) {
        // A copy is taken before `clear()`, so passing the list returned by `getDataList()` does
        // not empty itself; a null list leaves the view empty.
        val items = list?.toList()
        mDataList.clear()
        if (items != null) {
            mDataList.addAll(items)
        }
        mAdapter?.notifyDataSetChanged()
    }

    fun refresh() {
        mAdapter?.notifyDataSetChanged()
    }

    interface OnActionListener {
        fun onViewClick(list: ModuleUpgradeListView, position: Int, holder: ModuleUpgradeListItemHolder?, view: View)
        fun onItemDisplay(
            list: ModuleUpgradeListView,
            position: Int,
            holder: ModuleUpgradeListItemHolder?
        )
    }
}
