/*
 * Hosts a two-tab pager of site lists, SWAN sites and panel accounts, above a search box and a
 * sort control, and routes the user's choices into InstallerAccessSiteListHolderViewModel. On a
 * page change it clears the search text, then on a later pass of the main thread rebuilds the
 * options menu and publishes the new page index. Search input and sort picks also go into the view
 * model's LiveData fields rather than straight into the pages. The options menu offers unlocking a
 * panel and logging out through the activity-wide InstallerAccessMainViewModel, and a successful
 * edit-site result reloads the pager.
 */
package com.renvotra.gold.installerAccess.siteList

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.renvotra.gold.Activities.installer_access.unlockPanel.UnlockPanelsActivity
import com.renvotra.gold.Adapters.InstallerAccessSiteListPagerAdapter
import com.renvotra.gold.Fragments.sortFilter.SortDialogFragment
import com.renvotra.gold.Fragments.sortFilter.SortListListener
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.SortItemModel
import com.renvotra.gold.Models.SortModels
import com.renvotra.gold.R
import com.renvotra.gold.customs.SearchView
import com.renvotra.gold.databinding.FragmentInstallerAccessSiteListHolderBinding
import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListAdapter.Companion.LIST_TYPE_PANEL_ACCOUNTS
import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListAdapter.Companion.LIST_TYPE_SWAN_SITES
import com.renvotra.gold.installerAccess.main.InstallerAccessMainViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class InstallerAccessSiteListHolderFragment : Fragment(), SortListListener {
    /**
     * sharedViewModel resolves the instance scoped to the host activity, so fragments of the same
     * activity that ask for this type receive the same object and its LiveData.
     */
    private val viewModel: InstallerAccessSiteListHolderViewModel by sharedViewModel()

    private val activityViewModel: InstallerAccessMainViewModel by sharedViewModel()

    private lateinit var binding: FragmentInstallerAccessSiteListHolderBinding
    private lateinit var mPagerAdapter: InstallerAccessSiteListPagerAdapter

    companion object {
        const val MENU_ID_ADD = 0
        const val MENU_ID_EDIT = 1
        const val MENU_ID_DELETE = 2
        const val MENU_ID_UNLOCK_PANEL = 3
        const val MENU_ID_LOG_OUT = 4
        const val REQUEST_CODE_EDIT_SITE = 10
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
               ): View {
        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_installer_access_site_list_holder,
                container,
                false)

        binding.viewModel = viewModel
        binding.lifecycleOwner = this@InstallerAccessSiteListHolderFragment

        // Built once per view: the selected mark comes from the preference read at this point, and
        // the sort dialog reuses this same list each time it opens.
        val filterList: SortModels = viewModel.getFilterList()

        val siteListFragment =
                InstallerAccessSiteListFragment.newInstance(LIST_TYPE_SWAN_SITES)
        val panelAccountFragment =
                InstallerAccessSiteListFragment.newInstance(LIST_TYPE_PANEL_ACCOUNTS)

        // Page order fixes the positions reported to setCurrentPage: 0 is SWAN sites and 1 is
        // panel accounts.
        mPagerAdapter = InstallerAccessSiteListPagerAdapter(childFragmentManager)
        mPagerAdapter.addFragment(siteListFragment, TranslationManager.getString("SWAN Sites"))
        mPagerAdapter.addFragment(panelAccountFragment, TranslationManager.getString("Panel Accounts"))
        binding.viewPager.adapter = mPagerAdapter
        // Tab labels come from the titles passed to addFragment.
        binding.tabs.setupWithViewPager(binding.viewPager)

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                                        ) {
            }

            override fun onPageSelected(position: Int) {

                // Search text is cleared on every page switch, so a query typed on one tab is not
                // left in the box on the next.
                binding.searchView.clearText()
                // Posted so the menu rebuild and the page publication run after this callback
                // returns, on a later pass of the main thread.
                binding.viewPager.post {
                    requireActivity().invalidateOptionsMenu()
                    viewModel.setCurrentPage(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        binding.searchView.apply {
            onSearch = {
                viewModel.setSearchText(it)
            }
        }

        binding.sortText.setOnClickListener {

            // Shown from this fragment, so a dialog the system makes again reports its pick here.
            SortDialogFragment(filterList, this)
                    .show(childFragmentManager,
                          SortDialogFragment::class.java.simpleName)
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        activity?.title =
                TranslationManager.getString(R.string.installer_access_site_list_activity_title)

        // view is set once onCreateView has returned, which happens before onResume.
        view!!.findViewById<SearchView>(R.id.search_view).removeFocus()

    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The menu is cleared and rebuilt on every prepare, so only these two items show, whatever
        // was added before.
        menu.clear()

        menu.add(MENU_ID_UNLOCK_PANEL, MENU_ID_UNLOCK_PANEL, 0,
                 TranslationManager.getString(R.string.unlock_panel))

        menu.add(MENU_ID_LOG_OUT, MENU_ID_LOG_OUT, 0,
                 TranslationManager.getString(R.string.installer_access_menu_log_out))

        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_ID_UNLOCK_PANEL -> {
                startActivity(Intent(requireContext(), UnlockPanelsActivity::class.java))
            }
            MENU_ID_LOG_OUT -> {
                activityViewModel.logout()
            }


        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes, or an edit that did not return RESULT_OK, leave the pages as they
        // are.
        if (requestCode == REQUEST_CODE_EDIT_SITE && resultCode == Activity.RESULT_OK) {
            mPagerAdapter.reload()
        }
    }

    /**
     * Listener callback for the sort dialog opened above; the view model saves the picked entry
     * and then publishes it.
     */
    override fun onSortList(sortModel: SortItemModel) {
        viewModel.setCurrentSort(sortModel)
    }

}
