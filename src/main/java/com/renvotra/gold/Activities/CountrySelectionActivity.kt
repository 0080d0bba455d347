/*
 * Lets the user pick a country from a searchable list and hands it back to the caller as JSON
 * through an activity result. onCreate reads the preselected country and an installer flag from
 * the intent, then builds an adapter over mListData. It then either filters the shared static
 * countryList at once or first fills that list from device locales via getCountryList_2. loadData
 * filters and sorts on a background task, then swaps mListData on the main thread, while
 * mLoadDataRunning and mShouldLoadData fold overlapping requests into a single rerun. countryList
 * and countryListType live in the companion, so they outlive one instance, and a subclass asking
 * for another list type causes a rebuild.
 */
package com.renvotra.gold.Activities

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.Country
import com.renvotra.gold.R
import java.util.Locale
import kotlin.comparisons.compareBy

open class CountrySelectionActivity : BlueActionbarBaseActivity() {

    /**
     * Backed by mListData, so rows change only after that list is edited and notifyDataSetChanged
     * is called.
     */
    lateinit var mListAdapter: ArrayAdapter<Country>
    var mSelectedCountry: Country? = null

    // load data
    var mLoadDataRunning = false
    /**
     * Set when loadData is called during a running filter; onPostExecute then calls loadData once
     * more, so the latest search text is applied.
     */
    var mShouldLoadData = false
    /**
     * Filtered, name-sorted rows shown by the list; replaced only in onPostExecute, on the main
     * thread.
     */
    var mListData = ArrayList<Country>()


    companion object {
        const val REQUEST_CODE_SELECT_COUNTRY = 5000

        const val EXTRA_COUNTRY = "country"
        const val IS_INSTALLER = "isInstaller"

        // country list type
        const val COUNTRY_LIST_TYPE_NONE = 0
        const val COUNTRY_LIST_TYPE_BILLING = 1
        const val COUNTRY_LIST_TYPE_MIGRATION = 2
        const val COUNTRY_LIST_TYPE_PANIC = 3

        // Type the static countryList was built for; onCreate compares it with
        // getRequiredCountryListType to decide whether the cached list can be reused.
        @JvmStatic
        var countryListType = 0

        // Full unfiltered list, shared by every instance; getLocalCountryList refills it on a
        // background thread.
        @JvmStatic
        var countryList = ArrayList<Country>()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // is installer?
        var isInstaller = false
        // The flag is read before setContentView, because a theme set with setTheme must be in
        // place before views are inflated.
        if (intent != null) {
            if (intent.extras != null) {
                isInstaller = intent.extras!!.getBoolean(IS_INSTALLER, false)
            }
        }

        // set theme
        if (isInstaller) {
            setTheme(R.style.AppTheme_PurpleActionBar)
        }

        setContentView(R.layout.activity_country_selection)
        title = TranslationManager.getString(R.string.country)
        findViewById<EditText>(R.id.searchInput).hint = TranslationManager.getString(R.string.search_country)

        // prepare selected country
        var countryJson: String? = null
        if (intent != null) {
            countryJson = intent.extras?.getString(EXTRA_COUNTRY)
        }
        // The resulting country decides which row gets the checkmark in isChecked.
        mSelectedCountry = BasicConvertibleObject.fromJSON(countryJson, Country::class.java)

        // prepare list adapter
        mListAdapter = object : ArrayAdapter<Country>(this, R.layout.view_country_list_item, mListData) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Reuses a recycled row when given; otherwise inflates a new one without attaching
                // it.
                var view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.view_country_list_item, null)

                // country
                val country = mListData[position]

                // find views
                val titleTV: TextView = view.findViewById(R.id.name)
                val checkBox: ImageView = view.findViewById(R.id.checkbox)
                val detailsTV: TextView = view.findViewById(R.id.details)

                // state
                val isChecked = isChecked(position)

                // fill
                titleTV.text = country.name
                checkBox.visibility = if (isChecked) View.VISIBLE else View.GONE
                // Calling code is shown only for panic-type lists; otherwise it is cleared, since
                // a recycled row may still hold old text.
                detailsTV.text = if (countryListType == COUNTRY_LIST_TYPE_PANIC) country.getDisplayCallingCode() else null

                return view
            }
        }

        // set list adapter
        findViewById<ListView>(R.id.mainList).adapter = mListAdapter

        // position indexes mListData, the same list the adapter shows, so the tapped row maps to
        // its country.
        findViewById<ListView>(R.id.mainList).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->

            // obtain clicked country
            val clickedCountry = mListData[position]

            // prepare returning intent
            val returnIntent = Intent()
            returnIntent.putExtra(EXTRA_COUNTRY, clickedCountry.toJSON().toString())

            // finish with result
            setResult(RESULT_OK, returnIntent)
            finish()
        }

        findViewById<EditText>(R.id.searchInput).addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires on every keystroke; loadData's running guard turns keys typed during a
                // filter into one follow-up run.
                loadData()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })

        // The cache is reused only when it is non-empty and was built for the required type;
        // otherwise getCountryList_2 rebuilds it and then calls loadData itself.
        if (countryList.size > 0 && countryListType == getRequiredCountryListType()) loadData()
        else {
            getCountryList_2()
        }
    }

    /**
     * Either a case-insensitive name match or a code match checks the row; for example, a selected
     * code "de" matches a row with code "DE". With no selected country it returns false.
     */
    fun isChecked(position: Int): Boolean {
        // prepare state
        var isChecked = false

        if (mSelectedCountry != null) {
            if (mSelectedCountry?.name.equals(mListData[position].name, ignoreCase = true) ||
                    mSelectedCountry?.code.equals(mListData[position].code, ignoreCase = true)) {
                isChecked = true
            }
        }

        return isChecked
    }

    open fun loadData() {
        // if already load data running, set should load data to true.
        if (mLoadDataRunning) {
            mShouldLoadData = true
            return
        }

        // set load data running to true
        mLoadDataRunning = true

        // search text
        val searchText = findViewById<EditText>(R.id.searchInput).text?.toString()

        object : AsyncTask<Unit, Any?, Unit>() {

            var tmpList = ArrayList<Country>()

            override fun doInBackground(vararg params: Unit) {
                // split words
                val words = searchText?.lowercase()?.split(" ")

                // A country is kept only if every word appears in its lowercased name or its
                // display calling code.
                for ((_, country) in countryList.withIndex()) {
                    // should add item
                    var should = true

                    if (words != null) {
                        for (word in words) {
                            // every word must match the name or the calling code
                            if (!(country.name?.lowercase()?.contains(word) ?: false || country.getDisplayCallingCode()?.lowercase()?.contains(word) ?: false)) {
                                should = false
                                break
                            }
                        }
                    }

                    // add item
                    if (should) tmpList.add(country)
                }

                // sort
                tmpList = ArrayList(tmpList.sortedWith(compareBy { it.name }))
            }

            // Runs on the main thread, so mListData and the adapter are touched only here.
            override fun onPostExecute(result: Unit) {
                super.onPostExecute(result)

                // apply new list
                mListData.clear()
                mListData.addAll(tmpList)

                // notify list view for changes
                mListAdapter.notifyDataSetChanged()

                // mark load data is done
                mLoadDataRunning = false

                // if should load data, load data again
                if (mShouldLoadData || searchText != findViewById<EditText>(R.id.searchInput).text.toString()) {
                    // Also reruns when the field no longer holds the filtered text, e.g. "fr" was
                    // typed while "f" was being filtered.
                    mShouldLoadData = false
                    loadData()
                }
            }

        }.execute()
    }

    /**
     * Clears and refills countryList from the ISO region codes, naming each by its display name in
     * the default locale.
     */
    open fun getLocalCountryList() {
        // get codes
        val codes = Locale.getISOCountries()

        // clear list
        countryList.clear()

        for (code in codes) {
            // create locale
            val locale = Locale("", code)

            // Codes with an empty display name are left out of the list.
            if (!TextUtils.isEmpty(locale.displayCountry)) {
                countryList.add(Country(locale.displayCountry, code))
            }
        }
    }

    /**
     * countryListType is set before the build starts; the loading dialog stays up until the
     * background work ends.
     */
    open fun getCountryList_2() {
        // show loading screen
        val loadingDialog = LoadingScreenDialog.show(this, null)

        // set country list type
        countryListType = getRequiredCountryListType()

        object : AsyncTask<Unit, Any?, Unit>() {

            override fun doInBackground(vararg params: Unit?) {
                // get local country list
                getLocalCountryList()
            }

            // When the activity is finishing, it returns before dismissing the dialog or loading
            // data.
            override fun onPostExecute(result: Unit?) {
                super.onPostExecute(result)

                // finishing?
                if (isFinishing) return

                // dismiss loading
                loadingDialog.dismiss()

                // load data
                loadData()
            }

        }.execute()
    }

    /**
     * Subclasses override this to request another list type; a different value makes onCreate
     * rebuild the shared list.
     */
    open fun getRequiredCountryListType(): Int {
        return COUNTRY_LIST_TYPE_NONE
    }

}
