/*
 * Fetches the billing countries from the server behind a loading dialog and stores them in the
 * inherited countryList. It then hands display to the inherited loadData, overriding the inherited
 * fetch step.
 */
package com.renvotra.gold.Activities

import android.os.Bundle

import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.CountriesV5ApiResponse
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanGetBillingCountries

class BillingCountrySelectionActivity : CountrySelectionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Returns the list type value 1, which getCountryList_2 also copies into countryListType
     * before requesting.
     */
    override fun getRequiredCountryListType(): Int {
        return 1
    }

    override fun getCountryList_2() {
        val loadingScreenDialog = LoadingScreenDialog.show(this, null)
        countryListType = getRequiredCountryListType()
        val request = SwanGetBillingCountries(object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {
                // Returns before dismissing the dialog or touching views once the activity is
                // finishing.
                if (isFinishing) return
                loadingScreenDialog.dismiss()
                if (response.isSuccess) {
                    val response1 = BasicConvertibleObject.fromJSON(response.data, CountriesV5ApiResponse::class.java)
                    // countryList is replaced only when the parsed response carries data;
                    // otherwise the earlier list stays.
                    if (response1?.data != null) countryList = response1.data!!
                }
                // Runs on success and on failure alike, so the screen is refreshed either way.
                loadData()
            }
        })
        request.execute(this)
    }
}
