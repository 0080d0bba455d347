/*
 * Binds SitesFromDbModel rows from a list the adapter owns: setUpdatedList replaces it and
 * dispatches a DiffUtil result, while onItemMove and delete change it in place. The touch callback
 * sets the dragging flag; the open options drawer is tracked by site id in the adapter, so
 * rebinding a recycled view opens it only on the right row. Most taps store the site in
 * RuntimeStatusManager before starting a screen or dialog.
 */
package com.renvotra.gold.Adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvotra.gold.Activities.MigrationStatusActivity
import com.renvotra.gold.Activities.PaymentRenewalActivity
import com.renvotra.gold.Activities.SiteInfoActivity
import com.renvotra.gold.Activities.SiteLogin
import com.renvotra.gold.Activities.SitesListActivity
import com.renvotra.gold.Databases.SitesRepository
import com.renvotra.gold.Dialogs.ReplacePanelDialog
import com.renvotra.gold.Dialogs.YesNoDialog
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.R
import com.renvotra.gold.databinding.SiteListMainAdapterItemBinding
import com.renvotra.gold.volley.SwanV1PushUnregister

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.util.Collections

/**
 * The rows of the site list: label, push counter, areas (or the site's status with its action),
 * and an options drawer with site info and delete. Rows are reordered by drag through
 * ListItemTouchHelperCallback, and the new order is stored in the database.
 */
class SiteListMainAdapter(private var sites: ArrayList<SitesFromDbModel>,
                          private val dataSource: SitesRepository?,
                          private var hasSwanConnection: Boolean) : RecyclerView.Adapter<SiteListMainAdapter.SiteViewHolder>() {

    /**
     * Set by ListItemTouchHelperCallback and read through isDragging.
     */
    private var dragging = false
    // Only one options drawer is open at a time: the one of this site id.
    private var openOptionsSiteId: Long = -1

    fun setHasSwanConnection(hasSwanConnection: Boolean) {
        // Takes effect at the next bind; no rows are redrawn here.
        this.hasSwanConnection = hasSwanConnection
    }

    fun isDragging() = dragging

    fun setDragging(dragging: Boolean) {
        this.dragging = dragging
    }

    fun setUpdatedList(newList: ArrayList<SitesFromDbModel>) {
        // The diff is computed against the old list before the swap, so the dispatched updates map
        // old positions to new ones.
        val diff = DiffUtil.calculateDiff(SiteListItemDiffCallback(sites, newList))
        sites = newList
        diff.dispatchUpdatesTo(this)
    }

    /**
     * Swaps the two rows and stores each site's new index.
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // The ids are read before the swap. moveSiteIndexes gets each position followed by the id
        // of the site now there: dragging id 7 at row 2 onto id 9 at row 3 passes (2, 9, 3, 7).
        val fromId = sites[fromPosition].id
        val toId = sites[toPosition].id
        Collections.swap(sites, fromPosition, toPosition)
        sites[fromPosition].siteIndex = fromPosition
        sites[toPosition].siteIndex = toPosition
        // The database write runs on Dispatchers.IO; the in-memory list and notifyItemMoved do not
        // wait for it.
        GlobalScope.launch(Dispatchers.IO) { moveSiteIndexes(fromPosition, toId, toPosition, fromId) }
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun getItemCount() = sites.size

    /**
     * A row's id is its site's database id, which the drawer tracking compares.
     */
    override fun getItemId(position: Int) = sites[position].id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SiteViewHolder {
        return SiteViewHolder(SiteListMainAdapterItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: SiteViewHolder, position: Int) {
        holder.bind(sites[position])
    }

    inner class SiteViewHolder(val binding: SiteListMainAdapterItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val adapter: SiteListMainAdapter
            get() = this@SiteListMainAdapter
        val optionsView: View
            get() = binding.optionsConstraintLayout
        private val context: Context = binding.root.context

        fun bind(site: SitesFromDbModel) {
            binding.siteListItemLabelTextView.text = site.siteLabel
            // The drawer is redrawn from the adapter's remembered id, so a recycled holder does
            // not keep another row's open drawer.
            toggleOptionsDrawer(site.id == openOptionsSiteId)

            // Without a data source the counter is 0 and the badge is hidden.
            val pushCounter = dataSource?.getPushCounter(site.siteUserId) ?: 0
            binding.siteListItemNotificationsContainer.visibility = if (pushCounter > 0) View.VISIBLE else View.GONE
            binding.siteListItemNotificationsContainer.findViewById<TextView>(R.id.site_list_item_notifications_count).text = pushCounter.toString()
            binding.progress.visibility = if (site.isRefreshingAreas) View.VISIBLE else View.GONE

            binding.cellContainer.setOnClickListener { openSite(site) }
            binding.siteListOptionsButton.setOnClickListener(OptionsButtonClickListener(this))
            binding.siteListItemInfoImageButton.setOnClickListener {
                RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData = site
                // The site's JSON is passed under "pmh".
                context.startActivity(Intent(context, SiteInfoActivity::class.java).putExtra("pmh", site.siteSwanData))
            }
            binding.siteListItemDeleteImageButton.setOnClickListener(DeleteButtonListener(this))

            bindStatus(site)
        }

        /**
         * A site that needs an action (payment, a replaced panel, a migration) shows it in the
         * status row; a site never logged in says so; otherwise its areas are shown.
         */
        private fun bindStatus(site: SitesFromDbModel) {
            // A null swanData fails each swan case below.
            val swanData = BasicConvertibleObject.fromJSON(site.siteSwanData, V5Site::class.java)
            // The first matching case wins; a message of 0 means no status row, and a button of 0
            // means no action button. For example, a connected swan site with panel status 2 and
            // daysLeft 0 shows the replaced-panel message, not the payment one.
            val (message, button) = when {
                site.isInMigration -> Pair(R.string.site_list_status_migration, R.string.site_list_status_migration_button)
                // The panel case needs a swan connection; statuses -1 and 1 do not count.
                site.isSwanSite && hasSwanConnection && swanData != null && swanData.sitePanelStatus != -1 && swanData.sitePanelStatus != 1 ->
                    Pair(R.string.site_list_status_panel_replaced, R.string.site_list_status_change_panel_button)
                // A missing daysLeft counts as 0, so the site needs payment.
                site.isSwanSite && swanData != null && (swanData.daysLeft ?: 0) < 1 ->
                    Pair(R.string.site_list_status_payment_needed, R.string.site_list_status_payment_button)
                // The no-login message has no button.
                !GeneralSettingsManager.getSiteSuccessfulLoggedIn(context, site) -> Pair(R.string.site_list_area_no_login_text, 0)
                else -> Pair(0, 0)
            }

            binding.statusContainer.visibility = if (message != 0) View.VISIBLE else View.GONE
            binding.areaListForSite.visibility = if (message == 0) View.VISIBLE else View.GONE
            if (message != 0) {
                binding.statusMessage.text = TranslationManager.getString(message)
                binding.statusIcon.setImageResource(if (button != 0) R.drawable.ic_status_action_needed else R.drawable.ic_status_no_visibility)
                binding.statusBtn.visibility = if (button != 0) View.VISIBLE else View.GONE
                if (button != 0) binding.statusBtn.text = TranslationManager.getString(button)
                // The listener routes by message; its else branch serves the payment message,
                // because the no-login case hides the button.
                binding.statusBtn.setOnClickListener {
                    RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData = site
                    when (message) {
                        R.string.site_list_status_migration -> context.startActivity(Intent(context, MigrationStatusActivity::class.java)
                            .putExtra(MigrationStatusActivity.EXTRA_MIGRATION_STATUS, MigrationStatusActivity.getStatusFromSite(site)))
                        R.string.site_list_status_panel_replaced -> showChangePanelDialog(context, site)
                        else -> context.startActivity(Intent(context, PaymentRenewalActivity::class.java))
                    }
                }
                // The area list is cleared so a recycled row does not keep another site's areas.
                binding.areaListForSite.adapter = null
            } else {
                binding.areaListForSite.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // The last argument is 22 when the site has cameras, 11 otherwise.
                binding.areaListForSite.adapter = SiteListAreaAdapter(context, site, null,
                    if (site.cameraFromSwanModelArrayList.isNullOrEmpty()) 11 else 22)
            }
        }

        private fun openSite(site: SitesFromDbModel) {
            RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData = site
            // adapterPosition is read at tap time, so it reflects moves made since the bind.
            context.startActivity(Intent(context, SiteLogin::class.java).putExtra("positionInLV", adapterPosition))
        }

        fun toggleOptionsDrawer(open: Boolean) {
            optionsView.visibility = if (open) View.VISIBLE else View.GONE
            // Closing clears the id only if this row was the open one, so hiding some other row's
            // drawer leaves the tracked one alone.
            if (open) openOptionsSiteId = itemId
            else if (openOptionsSiteId == itemId) openOptionsSiteId = -1
        }

        /**
         * Removes the site with its related data, tells the cloud to stop its pushes, and shows the
         * logo again when the list becomes empty.
         */
        fun delete(position: Int) {
            // A stale position, such as one left after earlier removals, is ignored.
            if (position < 0 || position >= sites.size) return
            val site = sites.removeAt(position)
            dataSource?.deleteSiteById(site.id)
            if (site.isSwanSite)
                // Only swan sites unregister their pushes; DeleteResponseListener receives the
                // result.
                SwanV1PushUnregister(site.siteUserId, site.siteEmailId, DeleteResponseListener).execute(context)
            notifyItemRemoved(position)
            (context as? SitesListActivity)?.checkIfLogoShouldDisplayed()
        }
    }

    inner class DeleteButtonListener(val holder: SiteViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            val dialog = YesNoDialog(v!!.context,
                TranslationManager.getString(R.string.site_list_delete_title),
                TranslationManager.getString(R.string.site_list_delete_message))
            // DeleteConfirmListener receives this listener, and through it the holder.
            dialog.setPositiveButton(TranslationManager.getString(R.string.yes)).setOnClickListener(DeleteConfirmListener(this, dialog))
            dialog.setNegativeButton(TranslationManager.getString(R.string.No)).setOnClickListener(DialogDismissListener(dialog))
            dialog.show()
        }
    }

    companion object {
        /**
         * A context that is not an Activity passes null to show.
         */
        fun showChangePanelDialog(context: Context, site: SitesFromDbModel?) {
            RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData = site
            ReplacePanelDialog(site, ReplacePanelResultListener(context)).show(context as? Activity)
        }
    }
}
