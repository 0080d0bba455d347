/*
 * Observable list of account delegates that reveals accounts one at a time. visibleItems starts at
 * 1. Each add click raises it, marks the newly revealed account as checked and calls the
 * registered callback. hasAdd turns false once four items are visible.
 */
package com.renvotra.gold.dataBinding.delegates

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.renvotra.gold.BR

class InstallerAccessModuleConfigurationAccountListDelegate : BaseObservable() {

    private var mOnAddClick: (() -> Unit)? = null
    private var mAccountList: ArrayList<InstallerAccessModuleConfigurationAccountDelegate> = ArrayList()
    private var mHasAdd: Boolean = true
    private var mVisibleItems: Int = 1

    @Bindable
    fun getAccountList() = mAccountList

    fun setAccountList(value: ArrayList<InstallerAccessModuleConfigurationAccountDelegate>) {
        if (mAccountList != value) {
            mAccountList = value
            notifyPropertyChanged(BR.accountList)
        }
    }

    @Bindable
    fun getHasAdd() = mHasAdd
    private fun setHasAdd(value: Boolean) {
        if (mHasAdd != value) {
            mHasAdd = value
            notifyPropertyChanged(BR.hasAdd)
        }
    }

    fun setOnAddClicked(callback: () -> Unit) {
        mOnAddClick = callback
    }

    fun onAddClick() {
        setVisibleItems(mVisibleItems + 1)
        // The newly visible item sits at index visibleItems - 1. getOrNull skips marking when the
        // list is shorter, for example visibleItems 3 with two accounts.
        mAccountList.getOrNull(mVisibleItems - 1)?.checked = true
        mOnAddClick?.invoke()
    }

    fun addItem(item: InstallerAccessModuleConfigurationAccountDelegate) {
        mAccountList.add(item)
        // Appends in place, so the list reference is unchanged and only this notification tells
        // observers.
        notifyPropertyChanged(BR.accountList)
    }

    @Bindable
    fun getVisibleItems(): Int = mVisibleItems

    fun setVisibleItems(value: Int) {
        if (mVisibleItems != value) {
            mVisibleItems = value
            notifyPropertyChanged(BR.visibleItems)
            setHasAdd(getVisibleItems() < 4)
        }
    }

}
