/*
 * Shows a settings screen as one ListView of RingtoneSetting rows, where each row's type code
 * decides both how the row is drawn and what a tap on it does. onResume calls loadData, which
 * rebuilds the rows from stored preferences and device state and then makes the adapter redraw.
 * The adapter's getView shows a disclosure arrow or a switch for each type and sends taps and
 * user-driven switch changes to onItemClick. onItemClick opens another screen, flips a stored
 * preference and reloads, or starts the export flow, which sends the stored sites through a
 * request and offers the response to the beta package.
 */
package com.renvotra.gold.Activities

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.ListView

import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Dialogs.YesNoDialog
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.RingtoneSetting
import com.renvotra.gold.Models.RingtonesListItemViewHolder
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R
import com.renvotra.gold.Services.FcmService
import com.renvotra.gold.Services.KeepAliveService
import com.renvotra.gold.getNotNull
import com.renvotra.gold.isFingerprintConfigured
import com.renvotra.gold.isFingerprintScannerReady
import com.renvotra.gold.stringFormat
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanV5Site

import timber.log.Timber

class SiteListSettingsActivity : BlueActionbarBaseActivity() {

    /**
     * Row type codes stored in RingtoneSetting.type; OPTION_CATEGORY (0) also marks a section
     * header, which the adapter draws with a different layout.
     */
    companion object {
        const val OPTION_CATEGORY = 0
        const val OPTION_LANGUAGES = 1
        const val OPTION_SOUNDS = 2
        const val OPTION_BIOMETRIC_LOGIN = 3
        const val OPTION_NOTIFICATION_GROUPING = 4
        const val OPTION_EXPORT_SITES = 5
        const val OPTION_BACKGROUND_NOTIFICATIONS = 6
    }
    /**
     * Rows in display order, shared with the adapter by reference, so every clear and add here
     * must be followed by notifyDataSetChanged before the list draws again.
     */
    var mData = ArrayList<RingtoneSetting>()
    var mAdapter: ArrayAdapter<RingtoneSetting>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_list_settings)
        title = TranslationManager.getString(R.string.menu_settings)

        mAdapter = object: ArrayAdapter<RingtoneSetting>(this, R.layout.view_media_files_filter_picker_list_item, mData) {
            // Header rows (view type 1) get the category layout; every other row, including one
            // whose item is missing, gets the item layout.
            fun getLayout(position: Int): Int {
                return when (getItemViewType(position)) {
                    1 -> R.layout.view_ringtones_list_category
                    else -> R.layout.view_ringtones_list_item
                }
            }

            override fun getViewTypeCount(): Int {
                return 3
            }

            // A row is view type 1 only when its type is exactly 0, so the "General" header built
            // in loadData is type 0, becomes view type 1 and is inflated from the category layout.
            override fun getItemViewType(position: Int): Int {
                return if (getItem(position)?.type != null && getItem(position)?.type == 0) {
                    1
                } else {
                    0
                }
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val holder: RingtonesListItemViewHolder
                val view: View
                // ListView only passes back a recycled view of the same view type, so the reused
                // holder always matches the layout this position needs.
                if (convertView == null) {
                    view = LayoutInflater.from(context).inflate(getLayout(position), null)
                    holder = RingtonesListItemViewHolder(view)
                    view.tag = holder
                } else {
                    view = convertView
                    holder = view.tag as RingtonesListItemViewHolder
                }

                val setting = mData.getOrNull(position)
                holder.name?.text = setting?.label
                // Every optional widget is hidden first because a recycled view may still show
                // widgets from another setting; the when block below shows only what this row's
                // type needs.
                holder.switchBtn?.visibility = View.GONE
                holder.switchBtn2?.visibility = View.GONE
                holder.checkmark?.visibility = View.GONE
                holder.disclosure?.visibility = View.GONE
                holder.alwaysOnLabel?.visibility = View.GONE
                holder.details?.visibility = View.GONE
                holder.playBtn?.visibility = View.GONE
                // The previous binding's listener is still attached at this point, but it ignores
                // changes the user did not press, so setting isChecked here does not trigger
                // onItemClick.
                holder.switchBtn?.isChecked = setting?.boolValue == true

                // When a description exists, the label is replaced by HTML with the description on
                // a second, smaller line, as for the background notifications row.
                if (!TextUtils.isEmpty(setting?.description)) {
                    holder.name?.text = Html.fromHtml(
                            stringFormat(true, "%s<br><small>%s</small>",
                                        setting?.label.getNotNull(),
                                        setting?.description.getNotNull()
                                    ))
                }

                // Category and export rows match neither branch, so they show only their text.
                when (setting?.type) {
                    OPTION_LANGUAGES, OPTION_SOUNDS -> {
                        holder.disclosure?.visibility = View.VISIBLE
                    }
                    OPTION_BIOMETRIC_LOGIN, OPTION_NOTIFICATION_GROUPING, OPTION_BACKGROUND_NOTIFICATIONS -> {
                        holder.switchBtn?.visibility = View.VISIBLE
                    }
                }

                // The last row, or a row followed by a header, gets the full-width separator and
                // the rest get the short one; checking the last position first keeps
                // mData[position + 1] from reading past the end.
                if (holder.separatorShort != null) {
                    if ((position == mData.size - 1) || mData[position + 1].type == OPTION_CATEGORY) {
                        holder.separatorShort?.visibility = View.INVISIBLE
                        holder.separatorLong?.visibility = View.VISIBLE
                    } else {
                        holder.separatorShort?.visibility = View.VISIBLE
                        holder.separatorLong?.visibility = View.INVISIBLE
                    }
                }

                val listener = object: CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                        // isPressed is true only for a user touch, so only real toggles reach
                        // onItemClick; position is the one captured when this view was bound.
                        if (buttonView.isPressed) {
                            onItemClick(position, buttonView)
                        }
                    }
                }

                holder.switchBtn?.setOnCheckedChangeListener(listener)
                holder.switchBtn2?.setOnCheckedChangeListener(listener)
                // A tap anywhere on the row's content runs the same handler as the switch, with no
                // view passed.
                holder.contentContainer?.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        onItemClick(position, null)
                    }
                })

                return view
            }
        }

        findViewById<ListView>(R.id.mainList).adapter = mAdapter
        // Built-in dividers are turned off because each row draws its own short or long separator.
        findViewById<ListView>(R.id.mainList).divider = null
        findViewById<ListView>(R.id.mainList).dividerHeight = 0
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume lets the list reflect changes made in the language or sound
        // screens, or to fingerprint enrollment, while away.
        loadData()
    }

    fun onItemClick(position: Int, view: View?) {
        // getOrNull makes an out-of-range position give null, which matches no branch, so nothing
        // happens.
        val setting = mData.getOrNull(position);
        when (setting?.type) {
            OPTION_CATEGORY -> {}
            OPTION_LANGUAGES -> {
                startActivity(Intent(this, AppLanguageActivity::class.java))
            }
            OPTION_SOUNDS -> {
                startActivity(Intent(this, RingtonesSettingsActivity::class.java))
            }
            OPTION_BIOMETRIC_LOGIN -> {
                // The stored value is compared with true, so an unset value is treated as off and
                // the first tap turns biometric login on.
                val value = GeneralSettingsManager.getBiometricLoginEnabled(this) != true
                GeneralSettingsManager.setBiometricLoginEnabled(this, value)
                loadData()
            }
            OPTION_NOTIFICATION_GROUPING -> {
                // The flag is flipped and then read back, so the summary notification is posted
                // when grouping ends up on and cancelled when it ends up off.
                GeneralSettingsManager.setPushNotificationsGroupEnabled(this, !GeneralSettingsManager.getPushNotificationsGroupingEnabled(this))
                if (GeneralSettingsManager.getPushNotificationsGroupingEnabled(this)) {
                    FcmService.sendNotificationSummary(this)
                } else {
                    FcmService.cancelSummaryNotification(this)
                }
                loadData()
            }
            OPTION_EXPORT_SITES -> {
                exportSites()
            }
            OPTION_BACKGROUND_NOTIFICATIONS -> {
                toggleBackgroundNotifications()
            }
        }
    }

    fun loadData() {
        // Rows are rebuilt from scratch in a fixed order: the header, languages, sounds, biometric
        // login only when a fingerprint scanner is ready and a fingerprint is configured,
        // background notifications, and export last.
        mData.clear()

        mData.add(RingtoneSetting(OPTION_CATEGORY, TranslationManager.getString(R.string.general), null, false, false))
        mData.add(RingtoneSetting(OPTION_LANGUAGES, TranslationManager.getString(R.string.menu_language_settings), null, false, false))
        mData.add(RingtoneSetting(OPTION_SOUNDS, TranslationManager.getString(R.string.menu_sounds), null, false, false))
        if (isFingerprintScannerReady(this) && isFingerprintConfigured(this)) {
            val item = RingtoneSetting(OPTION_BIOMETRIC_LOGIN, TranslationManager.getString(R.string.biometric_login), null, (GeneralSettingsManager.getBiometricLoginEnabled(this) == true), false)
            mData.add(item)
        }

        val item = RingtoneSetting(OPTION_BACKGROUND_NOTIFICATIONS, TranslationManager.getString(R.string.background_notification_settings_title), null, (GeneralSettingsManager.getBackgroundNotificationsServiceEnabled(this)), false)
        item.description = TranslationManager.getString(R.string.background_notification_settings_description)
        mData.add(item)

        // The export row appears only when the beta package is installed and this app is not that
        // package, so the beta build never offers to export to itself.
        if (isPackageExist("com.renvotra.gold.beta") && packageName != "com.renvotra.gold.beta") {
            mData.add(RingtoneSetting(OPTION_EXPORT_SITES, TranslationManager.getString(R.string.menu_export_sites), null, false, false))
        }

        mAdapter?.notifyDataSetChanged()
    }

    fun isPackageExist(targetPackage: String): Boolean {
        // Looks for a match by package name in the list of installed applications the package
        // manager returns, queried with no extra flags.
        return packageManager.getInstalledApplications(0).firstOrNull{it.packageName == targetPackage} != null
    }

    private fun exportSites() {
        Timber.i("Export sites clicked")
        var listOfsites = ArrayList<SitesFromDbModel>()
        // A null data source gives an empty list, so the request is still sent with no sites.
        var sites = InsightBaseActivity.dataSource?.allSites ?: ArrayList()

        listOfsites.addAll(sites)

        // The loading dialog stays up until the response arrives and is dismissed only if the
        // activity is not finishing at that point.
        var loadingScreenDialog = LoadingScreenDialog.show(this, null)
        var requestRespona = SwanV5Site( object: BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {

                // A finishing activity gets no dialog, because its window is about to go away.
                if (!isFinishing) {
                    loadingScreenDialog?.dismiss()

                    // The dialog is shown on the UI thread.
                    val context = this@SiteListSettingsActivity
                    try {
                        // runOnUiThread runs the block at once when called on the UI thread and
                        // otherwise posts it there.
                        runOnUiThread(object : Runnable {
                            override fun run() {

                                val dialog = YesNoDialog(
                                        context,
                                        TranslationManager.getString(R.string.export_dialog_title),
                                        TranslationManager.getString(R.string.export_dialog_message)
                                )

                                dialog.setPositiveButton(TranslationManager.getString(R.string.OK))?.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {

                                        // The beta package's launch intent is reused as an
                                        // ACTION_SEND carrying the response data under
                                        // "site_list", then wrapped in a chooser.
                                        val intent = packageManager.getLaunchIntentForPackage("com.renvotra.gold.beta")
                                        intent?.action = Intent.ACTION_SEND
                                        intent?.putExtra("site_list", response.data)
                                        startActivity(Intent.createChooser(intent, "Select"))
                                    }
                                })
                                dialog.setNegativeButton(TranslationManager.getString(R.string.Cancel))?.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        dialog.dismiss()
                                    }
                                })
                                dialog.show()
                            }
                        })
                    } catch(e: Exception) {
                        Timber.i("Problem exporting sites")
                        e.printStackTrace()
                    }
                }
            }
        })

        requestRespona.requestForSites(listOfsites).execute(this)
    }

    fun toggleBackgroundNotifications() {
        // The stored flag is flipped first, then KeepAliveService is started or stopped to match
        // it, and the reload redraws the switch from the saved value.
        val value = !GeneralSettingsManager.getBackgroundNotificationsServiceEnabled(this)
        GeneralSettingsManager.setBackgroundNotificationsServiceEnabled(this, value)
        if (value) {
            KeepAliveService.startService(this)
        } else {
            KeepAliveService.stopService(this)
        }

        loadData()
    }
}
