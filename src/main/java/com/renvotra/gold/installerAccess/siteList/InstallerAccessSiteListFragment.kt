/*
 * Shows one page of sites in a RecyclerView and turns list gestures, menu choices and view model
 * events into activity launches. The holder's shared view model pushes search text and sort into
 * this page's own view model. That view model feeds the filtered list and the selected id to the
 * adapter and sends back open and edit events. onCreate must set the list type before
 * onViewCreated builds the adapter, because the adapter takes it as a constructor argument. Add
 * and edit screens are started through the parent fragment when there is one, so the holder
 * receives results under REQUEST_CODE_EDIT_SITE.
 */
package com.renvotra.gold.installerAccess.siteList

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.renvotra.gold.Activities.EditSiteActivity
import com.renvotra.gold.Activities.installer_access.InstallerAccessSiteLoginActivity
import com.renvotra.gold.Activities.installer_access.InstallerAccessSiteOptionListActivity
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.databinding.FragmentInstallerAccessSiteListBinding
import com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteActivity
import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListAdapter.Companion.LIST_TYPE_PANEL_ACCOUNTS
import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListHolderFragment.Companion.MENU_ID_ADD
import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListHolderFragment.Companion.MENU_ID_DELETE
import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListHolderFragment.Companion.MENU_ID_EDIT
import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListHolderFragment.Companion.REQUEST_CODE_EDIT_SITE

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * One page of the installer's site list: 0 is the installer's own panel accounts, 1 the SWAN sites
 * of this device. Search text and sort come from the holder's shared view model.
 */
class InstallerAccessSiteListFragment : Fragment() {

    /**
     * Koin scopes this view model to this fragment, so each page keeps its own list, selection and
     * type.
     */
    private val viewModel: InstallerAccessSiteListViewModel by viewModel()
    /**
     * Koin scopes this to the activity, so the holder and every page share one instance, which
     * carries the search text and sort.
     */
    private val holderViewModel: InstallerAccessSiteListHolderViewModel by sharedViewModel()

    private lateinit var binding: FragmentInstallerAccessSiteListBinding
    /**
     * This stays null until onViewCreated, so every use goes through a safe call.
     */
    var mListAdapter: InstallerAccessSiteListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // When the argument is missing, the list type stays 0.
            viewModel.listType = it.getInt(PARAM_LIST_TYPE, viewModel.listType)
        }
        // Without this call the fragment's onPrepareOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_installer_access_site_list, container, false)
        binding.viewModel = viewModel
        // Bound LiveData follows the view's lifecycle rather than the fragment's, which outlives
        // the view across back-stack transitions.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the installer's own list supports drag and swipe-to-delete.
        mListAdapter = object : InstallerAccessSiteListAdapter(viewModel.filteredDataListLiveData,
                viewModel.selectedIdLiveData, viewLifecycleOwner, viewModel.listType) {

            override fun onItemClick(position: Int) {
                viewModel.onItemClick(position)
            }

            // The long press is always reported as handled, whatever the view model does with it.
            override fun onItemLongClick(position: Int): Boolean {
                viewModel.onItemLongClick(position)
                return true
            }

            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                super.onItemMoved(fromPosition, toPosition)
                viewModel.onItemMoved(fromPosition, toPosition)
            }

            override fun onItemDismissed(position: Int) {
                super.onItemDismissed(position)
                viewModel.onItemDismiss(position)
            }

            // Dragging needs both the panel-account page and no active selection, so a page with a
            // selection in progress returns false.
            override fun isItemMoveEnabled(position: Int): Boolean {
                return viewModel.listType == LIST_TYPE_PANEL_ACCOUNTS && !viewModel.selectionEnabled()
            }

            override fun isItemDismissEnabled(position: Int): Boolean {
                return viewModel.isItemDismissEnabled()
            }

            // dX is ignored, so both swipe directions show the same colour.
            override fun getSwipeBgColor(dX: Float): Int {
                return resources.getColor(R.color.swipe_to_delete_color)
            }

            override fun getSwipeIcon(dX: Float): Bitmap? {
                return viewModel.getSwipeIcon()
            }
        }
        with(binding.installerAccessSiteList) {
            layoutManager = LinearLayoutManager(context)
            // Add list divider
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = mListAdapter
            // The adapter receives the list only after it has been set as the list's adapter.
            mListAdapter?.attachToRecyclerView(this)
        }

        // LiveData hands a new observer the latest value, so a page created later starts with the
        // current search text and sort.
        holderViewModel.searchTextLiveData.observe(viewLifecycleOwner, Observer { viewModel.setSearchText(it) })
        holderViewModel.sortItemModelLiveData.observe(viewLifecycleOwner, Observer { viewModel.setSortType(it) })
        viewModel.refreshResetStatusLiveData.observe(viewLifecycleOwner, Observer { mListAdapter?.refreshResetStatus() })
        // A selection change rebuilds the options menu, so onPrepareOptionsMenu re-evaluates which
        // of add, edit and delete to offer.
        viewModel.selectedIdLiveData.observe(viewLifecycleOwner, Observer { activity?.invalidateOptionsMenu() })
        // The event's value is unused, and the screen is opened without extras.
        viewModel.openPanelAccountLiveData.observe(viewLifecycleOwner, Observer {
            startActivity(Intent(requireContext(), InstallerAccessSiteOptionListActivity::class.java))
        })
        viewModel.openSwanSiteLiveData.observe(viewLifecycleOwner, Observer {
            startActivity(Intent(requireContext(), InstallerAccessSiteLoginActivity::class.java))
        })
        // The list position travels as an extra. If this page is hosted inside a parent fragment,
        // that fragment receives the result.
        viewModel.editPanelAccountLiveData.observe(viewLifecycleOwner, Observer { position ->
            val intent = Intent(requireContext(), InstallerAccessAddSiteActivity::class.java)
                    .putExtra("isEditAccount", true)
                    .putExtra("position", position)
            (parentFragment ?: this).startActivityForResult(intent, REQUEST_CODE_EDIT_SITE)
        })
        // EditSiteActivity gets no extras; the site is left in RuntimeStatusManager instead. If
        // dataSource is null or no site has this id, null is stored.
        viewModel.editSwanSiteLiveData.observe(viewLifecycleOwner, Observer { id ->
            RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData =
                    InsightBaseActivity.dataSource?.allSites?.firstOrNull { it.id == id }
            (parentFragment ?: this).startActivityForResult(Intent(requireContext(), EditSiteActivity::class.java), REQUEST_CODE_EDIT_SITE)
        })
    }

    /**
     * This runs on every start, so the list reloads when returning from any screen launched here.
     */
    override fun onStart() {
        super.onStart()
        // Load list
        loadSiteList()
    }

    override fun onResume() {
        super.onResume()
        mListAdapter?.refreshResetStatus()
    }

    /**
     * Reloads the page's sites, then fetches each site's module list.
     */
    fun loadSiteList() {
        // The sites are reloaded first, then the module lists are requested.
        viewModel.reloadData()
        viewModel.loadModuleList()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        if (viewModel.hasAddMenuOption()) {
            // Each item uses its constant as both group and item id, so onOptionsItemSelected can
            // match on itemId alone.
            menu.add(MENU_ID_ADD, MENU_ID_ADD, 0, TranslationManager.getString(R.string.installer_access_add_site_title))
        }
        if (viewModel.hasEditMenuOption()) {
            menu.add(MENU_ID_EDIT, MENU_ID_EDIT, 0, TranslationManager.getString(R.string.installer_access_edit_site_title))
        }
        if (viewModel.hasDeleteMenuOption()) {
            menu.add(MENU_ID_DELETE, MENU_ID_DELETE, 0, TranslationManager.getString(R.string.delete))
        }
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Add is launched directly, while edit and delete go to the view model. Unrecognised ids fall
     * through to super, and every handled id returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_ID_ADD -> (parentFragment ?: this).startActivityForResult(
                    Intent(requireContext(), InstallerAccessAddSiteActivity::class.java), REQUEST_CODE_EDIT_SITE)
            MENU_ID_EDIT -> viewModel.onMenuEdit()
            MENU_ID_DELETE -> viewModel.onMenuDelete()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {

        /**
         * This is the argument key that newInstance writes and onCreate reads.
         */
        const val PARAM_LIST_TYPE = "list_type"

        /**
         * The list type goes through the arguments, so it is read again in onCreate when the
         * fragment is recreated.
         */
        fun newInstance(type: Int): InstallerAccessSiteListFragment {
            // Use this instead of the constructor, so the list type lives in the arguments.
            val f = InstallerAccessSiteListFragment()
            val args = Bundle()
            args.putInt(PARAM_LIST_TYPE, type)
            f.arguments = args
            return f
        }
    }
}
