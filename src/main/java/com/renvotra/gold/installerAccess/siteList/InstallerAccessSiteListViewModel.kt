/*
 * ViewModel for a site list screen that shows either panel accounts kept in installer preferences
 * or sites stored in SitesRepository, chosen by listType. reloadData rebuilds dataList from the
 * chosen source, and refreshDataList sorts and filters it into filteredDataListLiveData. Adapter
 * positions are resolved through that shown list, and for panel accounts each site's id is its
 * index in the preferences siteList, which moving, dismissing, editing and deleting all depend on.
 * Selection state in selectedIdList switches clicks between selecting and opening and decides
 * which menu options apply. Results reach the UI only through the LiveData fields.
 */
package com.renvotra.gold.installerAccess.siteList

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvotra.gold.Databases.SitesRepository
import com.renvotra.gold.Managers.InstallerPreferencesManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.SortItemModel
import com.renvotra.gold.Models.SortItemModelFactory
import com.renvotra.gold.Models.V5ModuleResponse
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.R
import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListAdapter.Companion.LIST_TYPE_PANEL_ACCOUNTS
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.SwanV5Module
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

class InstallerAccessSiteListViewModel(private val context: Context, private val installerPreferencesManager: InstallerPreferencesManager) : ViewModel() {
    // 0 = installer site list, any other value = swan site list
    var listType: Int = LIST_TYPE_PANEL_ACCOUNTS
    /**
     * The saved sort preference is resolved once here; a null model makes getSortedList leave the
     * list unsorted.
     */
    internal var currentSortType: SortItemModel? = SortItemModelFactory.get(installerPreferencesManager.installerSiteListSortType)
    /**
     * Null or empty text turns filtering off in getFilteredList.
     */
    internal var currentFilterText: String? = ""

    /**
     * Unsorted, unfiltered source for the shown list; for panel accounts it holds the same
     * objects, in the same order, as the preferences siteList.
     */
    var dataList = ArrayList<V5Site>()
    private var dataSource: SitesRepository
    /**
     * With no known sort id and no search text, the posted list is this very dataList instance and
     * not a copy, which onItemMoved checks for.
     */
    var filteredDataListLiveData = MutableLiveData<ArrayList<V5Site>>()
    val refreshResetStatusLiveData =  MutableLiveData<Boolean>()
    /**
     * The same mutable instance is posted to selectedIdLiveData on every change.
     */
    val selectedIdList = arrayListOf<Long>()
    val selectedIdLiveData  =  MutableLiveData<List<Long>>()
    val openPanelAccountLiveData = MutableLiveData<Boolean>()
    val openSwanSiteLiveData = MutableLiveData<Boolean>()
    val editPanelAccountLiveData  =  MutableLiveData<Int>()
    val editSwanSiteLiveData  =  MutableLiveData<Long>()
    val siteListEmptyLiveData =  MutableLiveData<Boolean>()

    private var  iconDelete : Bitmap? = null

    /**
     * The repository is opened here because reloadData and onMenuEdit query it directly.
     */
    init {
        dataSource = SitesRepository(context)
        if(!dataSource.isOpen) {
            dataSource.open()
        }
    }

    fun reloadData() {
        dataList.clear()
        when(listType) {
            LIST_TYPE_PANEL_ACCOUNTS -> {
                // Ids are rewritten to list indexes, so three accounts get ids 0, 1 and 2 and an
                // id can be used directly as a siteList index.
                var list = installerPreferencesManager.siteList;
                list.forEachIndexed { index, site ->
                    // 2 = installer access site
                    site.type = V5Site.SITE_TYPE_PANEL_ACCOUNT
                    site.id = index.toLong();
                }
                dataList.addAll(list)
            }
            else -> {
                // Each database row's siteSwanData JSON is parsed into a V5Site; rows that parse
                // to null are dropped by the forEach below, and the row's database id is kept as
                // the site id.
                dataSource.allSites?.map { swanSite->
                    BasicConvertibleObject.fromJSON(swanSite.siteSwanData , V5Site::class.java)?.apply {
                        id = swanSite.id
                        moduleList?.firstOrNull { !it.panelSerial.isNullOrEmpty() }?.let {
                            panelSerial = it.panelSerial
                        }
                        // 3 = swan static IP site, 1 = swan site
                        type = if( swanSite.isStaticIpOnlySite ) V5Site.SITE_TYPE_STATIC else V5Site.SITE_TYPE_SWAN_SITE
                        label = swanSite.siteLabel
                        // This assignment comes last, so the row's panelSerialNo is the serial the
                        // site keeps.
                        panelSerial = swanSite.panelSerialNo
                    }
                }?.forEach{ if(it!=null)  dataList.add(it)}
            }
        }
        // Emptiness is judged on the unfiltered list, so a search with no matches does not post
        // true.
        siteListEmptyLiveData.postValue(dataList.size == 0)
        refreshDataList()
    }

    /**
     * Example: with reverse sorting, shown positions 0 and 1 hold A (id 4) and B (id 3). siteList
     * indexes 4 and 3 are swapped, the shown list becomes [B, A], and renumbering gives A id 3 and
     * B id 4, so position 0 again maps to B's index.
     */
    fun onItemMoved(fromPosition:Int , toPosition : Int) {
        if( listType == LIST_TYPE_PANEL_ACCOUNTS) {
            val shownList = filteredDataListLiveData.value ?: return
            val fromIndex = shownList.getOrNull(fromPosition)?.id?.toInt() ?: return
            val toIndex = shownList.getOrNull(toPosition)?.id?.toInt() ?: return
            Collections.swap(installerPreferencesManager.siteList,fromIndex,toIndex);
            installerPreferencesManager.save(context);
            // The lists and ids follow the drag as reloadData leaves them, without posting a new
            // list, which would redraw the rows and end the drag.
            if (shownList !== dataList) Collections.swap(shownList, fromPosition, toPosition)
            dataList.clear(); dataList.addAll(installerPreferencesManager.siteList)
            installerPreferencesManager.siteList.forEachIndexed { index, site -> site.id = index.toLong() }
        }
    }

    fun onItemDismiss(position:Int) {
        if( listType == LIST_TYPE_PANEL_ACCOUNTS ) {
            // The shown position is turned into a siteList index through the id; the removal runs
            // on the main dispatcher, and reloadData renumbers the remaining ids.
            val index = filteredDataListLiveData.value?.getOrNull(position)?.id?.toInt() ?: return
            viewModelScope.launch {
                installerPreferencesManager.siteList.removeAt(index)
                installerPreferencesManager.save(context)
                reloadData()
            }
        }
    }

    /**
     * The delete drawable is drawn once at its intrinsic size, then scaled to 22dp high with its
     * aspect ratio kept and cached. Example: a 48x48 drawable at density 3 gives 66 pixels high
     * and 48*66/48 = 66 wide.
     */
    fun getSwipeIcon(): Bitmap {
        if( iconDelete ==null) {
            val drawable = ContextCompat.getDrawable( context , R.drawable.ic_delete_button)
            var bitmap = Bitmap.createBitmap(drawable!!.intrinsicWidth, drawable!!.intrinsicHeight, Bitmap.Config.ARGB_8888)
            drawable!!.setBounds(0, 0, bitmap!!.width, bitmap!!.height);
            drawable!!.draw(Canvas(bitmap));
            val height = 22f

            val desiredHeightInPixels = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, height, context.resources.displayMetrics)
            val desiredWidthInPixels = bitmap!!.width * desiredHeightInPixels / bitmap!!.height

            iconDelete =  Bitmap.createScaledBitmap(bitmap, desiredWidthInPixels.toInt(), desiredHeightInPixels.toInt() , false)
        }
        return iconDelete!!
    }

    /**
     * Swiping to delete applies only to panel accounts, and only while nothing is selected.
     */
    fun isItemDismissEnabled() = listType == LIST_TYPE_PANEL_ACCOUNTS && !selectionEnabled();

    /**
     * One module request set is started for each site currently shown, not for the whole dataList.
     */
    fun loadModuleList(){
        filteredDataListLiveData.value?.forEach {
            loadModuleList(it)
        }
    }

    private fun loadModuleList(site:V5Site?){
        // A site with no panelSerial gets an empty request set, which is still run and reports
        // completion.
        BasicRequestSet().apply{
            site?.panelSerial?.let {
                addRequest( SwanV5Module(null).getModuleList(it))
            }
        }?.run(context, object : BasicRequestSet.OnCompletionListener{
            override fun onRequestSetCompleted(requestSet: BasicRequestSet?) {
                // Each finished set posts a refresh flag, so loading N sites can post it N times.
                refreshResetStatusLiveData.postValue(true)
            }

            override fun onRequestCompleted(requestSet: BasicRequestSet, reqId: Int, response: BasicRequest.Response) {
                val moduleResponse = BasicConvertibleObject.fromJSON(response.data, V5ModuleResponse::class.java)
                moduleResponse?.apply {
                    // The site's modules are replaced with the response's modules, each stamped
                    // with the site's serial; if the site's moduleList is null, nothing is stored.
                    site?.moduleList?.clear()
                    moduleList?.forEach {
                        it.panelSerial = site?.panelSerial
                        site?.moduleList?.add(it)
                    }
                    if( listType==LIST_TYPE_PANEL_ACCOUNTS ) {
                        // Panel accounts are written back to preferences so the loaded modules
                        // persist.
                        installerPreferencesManager.addSite(context, site)
                    }
                }
            }
        })
    }

    /**
     * In selection mode a click toggles the item; database sites allow only one selected item,
     * while panel accounts allow several. Outside selection mode the site becomes the runtime
     * current site and an open event is posted.
     */
    fun onItemClick(position:Int) {
        filteredDataListLiveData.value?.getOrNull(position)?.also {
            if( selectionEnabled()) {
                if( selectedIdList.contains(it.id)) {
                    selectedIdList.remove(it.id)
                } else {
                    if( listType != LIST_TYPE_PANEL_ACCOUNTS) {
                        selectedIdList.clear()
                    }
                    selectedIdList.add(it.id)
                }
                selectedIdLiveData.postValue(selectedIdList)
            } else {
                RuntimeStatusManager.getInstance().setV5Site(it)
                RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(null);
                if( listType != LIST_TYPE_PANEL_ACCOUNTS) {
                    openSwanSiteLiveData.postValue(true)
                } else {
                    openPanelAccountLiveData.postValue(true)
                }
            }
        }
    }

    fun onItemLongClick(position:Int) {
        filteredDataListLiveData.value?.getOrNull(position)?.also {
            // A long click only starts selection; once any item is selected, long clicks are
            // ignored.
            if( !selectionEnabled()) {
                selectedIdList.add(it.id)
                selectedIdLiveData.postValue(selectedIdList)
            }
        }
    }

    fun selectionEnabled() : Boolean {
        return selectedIdList.size > 0
    }

    fun clearSelection() {
        selectedIdList.clear()
        selectedIdLiveData.postValue(selectedIdList)
    }

    fun hasEditMenuOption() = selectedIdList.size == 1
    fun hasDeleteMenuOption() = ( listType == LIST_TYPE_PANEL_ACCOUNTS ) && selectedIdList.size > 0
    fun hasAddMenuOption() = ( listType == LIST_TYPE_PANEL_ACCOUNTS ) && !selectionEnabled()

    /**
     * For panel accounts the posted id is the siteList index; for database sites the shown site is
     * looked up again by panel serial and that row's id is posted. Selection is cleared in every
     * case.
     */
    fun onMenuEdit() {
        selectedIdList.getOrNull(0)?.also { id->
            if( listType == LIST_TYPE_PANEL_ACCOUNTS) {
                editPanelAccountLiveData.postValue(id.toInt())
            } else {
                filteredDataListLiveData.value?.firstOrNull { it.id == id }?.also { site ->
                    dataSource.getSiteByPanelSerial(site.panelSerial)?.also { siteFromDb->
                        editSwanSiteLiveData.postValue(siteFromDb.id)
                    }
                }
            }
        }
        clearSelection()
    }

    fun onMenuDelete() {
        if( listType == LIST_TYPE_PANEL_ACCOUNTS ) {
            // Indexes are walked from highest to lowest so a removal never shifts an index that is
            // still to be checked. Example: with ids {1, 3} selected among five, index 3 is
            // removed before index 1.
            installerPreferencesManager.siteList.indices.reversed().forEach {
                 if( selectedIdList.contains( it.toLong())) {
                     installerPreferencesManager.siteList.removeAt(it)
                 }
            }
            installerPreferencesManager.save(context)
            reloadData()
        }
        clearSelection()
    }

    /**
     * Known sort ids return a new list: the last-added sort reverses the source order, and the
     * alphabetical sorts compare lowercased display labels in the default locale. Any other id, or
     * null, returns the input instance unchanged.
     */
    internal fun getSortedList(list: ArrayList<V5Site>, sortItem: SortItemModel?) : ArrayList<V5Site> {
        when (sortItem?.id) {
            InstallerFilterType.FILTER_LAST_ADD_ID.ordinal -> {
                return ArrayList<V5Site>( list.reversed())
            }
            InstallerFilterType.FILTER_ALPHABET_ID.ordinal -> {
                 return  ArrayList<V5Site>( list.sortedBy { it.displayLabel.lowercase(Locale.getDefault())})
            }
            InstallerFilterType.FILTER_REVERSE_ALPHABET_ID.ordinal -> {
                 return  ArrayList<V5Site>(list.sortedBy { it.displayLabel.lowercase(Locale.getDefault())}.reversed())
            }
        }
        return list
    }

    fun setSortType(sortModel: SortItemModel) {
        currentSortType = sortModel
        refreshDataList()
    }

    fun setSearchText(name: String) {
        currentFilterText = name
        refreshDataList()
    }

    private var filteringJob : Job ?=null
    /**
     * The previous filtering job is cancelled and awaited before a new one starts, so an older
     * result cannot be posted after a newer one.
     */
    private fun refreshDataList() {
        viewModelScope.launch {
            filteringJob?.cancelAndJoin()
            filteringJob = launch {
                var list = getSortedList(dataList,currentSortType)
                list = getFilteredList(list,currentFilterText)
                filteredDataListLiveData.postValue(list)
            }
        }
    }

    /**
     * Matching is delegated to isDisplayLabelContains; empty or null text returns the input
     * instance rather than a copy.
     */
    internal fun getFilteredList( list: ArrayList<V5Site>, searchText: String?) : ArrayList<V5Site>{
        if (!searchText.isNullOrEmpty())
            return ArrayList<V5Site>( list.filter {
                it.isDisplayLabelContains(searchText)
            })
        else
            return list
    }
}
