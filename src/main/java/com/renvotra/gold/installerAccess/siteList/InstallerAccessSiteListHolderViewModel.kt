/*
 * Keeps the site list's current sort, search text and page index as LiveData, and seeds the sort
 * from the saved installer preference at creation. A sort change is written to
 * InstallerPreferencesManager and saved before it is posted, so the next getFilterList call marks
 * the new choice.
 */
package com.renvotra.gold.installerAccess.siteList

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvotra.gold.Managers.InstallerPreferencesManager
import com.renvotra.gold.Models.SortItemModel
import com.renvotra.gold.Models.SortItemModelFactory
import com.renvotra.gold.Models.SortModels

class InstallerAccessSiteListHolderViewModel(
        private val context: Context,
        private val installerPreferencesManager: InstallerPreferencesManager,
                                            ) : ViewModel() {

    val sortItemModelLiveData = MutableLiveData<SortItemModel>()
    val searchTextLiveData = MutableLiveData<String>()
    val currentPageLiveData = MutableLiveData<Int>()

    init {
        // postValue hands the value to the main thread later, so observers see the seeded sort
        // only after that dispatch, not during construction.
        sortItemModelLiveData.postValue(SortItemModelFactory.get(installerPreferencesManager.installerSiteListSortType))
    }

    fun getFilterList(): SortModels {
        val filterTypeList = InstallerFilterType.values().map { getSortItemModel(it) }

        return SortModels(filterTypeList)
    }

    private fun getSortItemModel(installerFilterType: InstallerFilterType): SortItemModel {
        val currentSortItemModel = installerPreferencesManager.installerSiteListSortType
        // An entry is selected when its enum ordinal equals the stored sort type; with 2 stored,
        // only FILTER_ALPHABET_ID is marked.
        return SortItemModelFactory.get(installerFilterType).copy(
                isSelected = installerFilterType.ordinal == currentSortItemModel)
    }

    fun setCurrentSort(sortItemModel: SortItemModel) {

        installerPreferencesManager.installerSiteListSortType = sortItemModel.id
        installerPreferencesManager.save(context)

        sortItemModelLiveData.postValue(sortItemModel)
    }

    fun setSearchText(searchText: String) {
        searchTextLiveData.postValue(searchText)
    }

    fun setCurrentPage(position: Int) {
        currentPageLiveData.postValue(position)
    }

}
