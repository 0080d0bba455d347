/*
 * Holds the fragments and titles of a FragmentPagerAdapter, added in pairs through addFragment.
 * reload() asks each attached fragment to load its site list again.
 */
package com.renvotra.gold.Adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListFragment

import java.util.ArrayList

class InstallerAccessSiteListPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
    /**
     * Kept index-aligned with mFragmentTitleList, because addFragment appends to both.
     */
    private val mFragmentList: MutableList<InstallerAccessSiteListFragment> = ArrayList()

    private val mFragmentTitleList: MutableList<String?> = ArrayList()

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    fun addFragment(fragment: InstallerAccessSiteListFragment, title: String?) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitleList[position]
    }

    fun reload() {
        for (item in mFragmentList) {
            // Fragments not yet added to a FragmentManager are skipped.
            if (item.isAdded) {
                item.loadSiteList()
            }
        }
    }
}
