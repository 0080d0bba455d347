/*
 * Fetches the country list for this screen with a SwanPanicGetCountries request and hands it to
 * the inherited country-selection screen. getCountryList_2 shows a loading dialog, sets
 * countryListType, then sends the request. On the response it parses the data into countryList and
 * then calls loadData.
 */
package com.renvotra.gold.Activities

import android.os.Bundle

import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.GetPanicCountriesResponse
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanPanicGetCountries

class PanicCountrySelectionActivity: CountrySelectionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = TranslationManager.getString(com.renvotra.gold.R.string.your_country)
    }

    override fun getCountryList_2() {
        val loadingScreenDialog = LoadingScreenDialog.show(this, null)
        countryListType = getRequiredCountryListType()
        SwanPanicGetCountries(object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {
                // If the activity is finishing, the response is dropped before anything else
                // happens, so the loading dialog is not dismissed and loadData is not called.
                if (isFinishing)
                    return
                loadingScreenDialog.dismiss()
                val countries = BasicConvertibleObject.fromJSON(
                    response.data,
                    GetPanicCountriesResponse::class.java
                )
                // If parsing fails or the data field is null, countryList keeps its earlier value,
                // but loadData still runs.
                if (countries != null && countries.data != null)
                    countryList = countries.data!!
                loadData()
            }
        }).execute(this)
    }

    override fun getRequiredCountryListType() = 3
}
