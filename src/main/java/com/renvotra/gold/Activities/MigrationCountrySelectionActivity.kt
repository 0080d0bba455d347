/*
 * Shows the country selection screen for the migration flow. Its country list comes from the
 * SwanMigrationGetCountries request instead of the base activity's own source. The result is
 * stored in CountrySelectionActivity's shared static fields, and loadData is called afterwards to
 * show it.
 */
package com.renvotra.gold.Activities

import android.os.Bundle
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Models.CountriesV5ApiResponse
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanMigrationGetCountries

class MigrationCountrySelectionActivity : CountrySelectionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The list type is set before the request is sent. The shared country list is replaced only
     * when parsed data is present. loadData runs on success and failure alike, so a failed request
     * leaves the previous list in place. If the activity is finishing, the response is ignored and
     * the dialog is not dismissed.
     */
    override fun getCountryList_2() {
        val dialogSelf = LoadingScreenDialog.show(this, null)
        CountrySelectionActivity.countryListType = getRequiredCountryListType()
        SwanMigrationGetCountries(object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {
                if (this@MigrationCountrySelectionActivity.isFinishing) return
                dialogSelf.dismiss()
                if (response.isSuccess) {
                    val apiResponse = CountriesV5ApiResponse.fromJSON(response.data, CountriesV5ApiResponse::class.java)
                    if (apiResponse != null && apiResponse.data != null) {
                        CountrySelectionActivity.countryList = apiResponse.data!!
                    }
                }
                this@MigrationCountrySelectionActivity.loadData()
            }
        }).execute(this)
    }

    /**
     * This value is copied into CountrySelectionActivity.countryListType when the request starts.
     */
    override fun getRequiredCountryListType() : Int  {
        return 2
    }
}
