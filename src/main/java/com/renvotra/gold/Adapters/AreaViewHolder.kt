/*
 * Shows one alarm area of a site in a list row and turns a tap into a site action. bind() sets the
 * row's number, label, state icon and the site position used by SiteLogin. onClick() first stores
 * currentSite on the shared RuntimeStatusManager instance, then picks a screen or dialog from
 * areaType. The secondary constructor sets presentView, areaType and currentSite only after init
 * has run.
 */
package com.renvotra.gold.Adapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvotra.gold.Activities.MigrationStatusActivity
import com.renvotra.gold.Activities.PaymentRenewalActivity
import com.renvotra.gold.Activities.SiteLogin
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Models.AreaControlModel
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R

class AreaViewHolder(private var view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
    private var presentView: Int = PRESENT_AREAS
    private var areaType: Int = ACTION_OPEN_SITE
    private var currentSite: SitesFromDbModel? = null
    private var areaContext:Context = view.context
    private var sitePos:Int = 0
    private var areaLabel: TextView? = null
    private var areaIndex:TextView? = null
    private var areaState:ImageView? = null

    /**
     * Runs before the secondary constructor body, so presentView here is still its initial
     * PRESENT_AREAS and the three views are looked up.
     */
    init {
        if (presentView != PRESENT_NO_AREAS) {
            areaLabel = view.findViewById<View>(R.id.site_list_area_label) as? TextView
            areaIndex = view.findViewById<View>(R.id.site_list_area_number) as? TextView
            areaState = view.findViewById<View>(R.id.site_list_area_state) as? ImageView
        }
        view.setOnClickListener(this)
    }

    constructor(view: View, presentView: Int, areaType: Int, currentSite: SitesFromDbModel?) : this(view) {
        this.presentView = presentView
        this.areaType = areaType
        this.currentSite = currentSite
    }

    override fun onClick(view: View?) {
        // Set before the when, so it happens for every areaType, including the two report actions
        // that do nothing else.
        RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData = currentSite
        when (areaType) {
            ACTION_OPEN_SITE -> {
                val intent = Intent()
                // sitePos comes from the last bind(); before any bind it is 0.
                intent.putExtra("positionInLV", sitePos)
                intent.setClass(areaContext, SiteLogin::class.java)
                areaContext.startActivity(intent)
            }
            ACTION_PAYMENT -> {
                val paymentIntent = Intent(areaContext, PaymentRenewalActivity::class.java)
                areaContext.startActivity(paymentIntent)
            }
            // Uses the clicked view's context, not areaContext, and passes currentSite even when
            // it is null.
            ACTION_CHANGE_PANEL -> SiteListMainAdapter.showChangePanelDialog(view!!.context, currentSite)
            ACTION_CHECK_MIGRATION_STATUS -> {
                val migrationIntent = Intent(areaContext, MigrationStatusActivity::class.java)
                // currentSite must be non-null for this action, or the !! throws.
                migrationIntent.putExtra("migration_status", MigrationStatusActivity.getStatusFromSite(currentSite!!))
                areaContext.startActivity(migrationIntent)
            }
            ACTION_REPORT_MOVED_TO_CERBO -> {}
            ACTION_REPORT_BLOCKED_DEVICE -> {}
            else -> {
                val intent = Intent()
                intent.putExtra("positionInLV", sitePos)
                intent.setClass(areaContext, SiteLogin::class.java)
                areaContext.startActivity(intent)
            }
        }
    }

    fun bind(site: SitesFromDbModel?, areaObject: AreaControlModel?, areaLabel: String?) {
        // A null site or null siteIndex gives position 0.
        sitePos = site?.siteIndex ?: 0
        if (this.areaIndex != null) {
            // When the number view exists, areaObject must be non-null.
            this.areaIndex!!.text = areaObject!!.areaId.toString()
        }
        if (this.areaLabel != null) {
            this.areaLabel!!.text = areaLabel
        }
        // An areaState of -1 gets the no-camera colour and icon; every other state uses the
        // level-list selector.
        if (areaObject != null && areaObject.areaState == -1) {
            view.findViewById<TextView>(R.id.site_list_area_number)!!.setTextColor(view.resources.getColor(R.color.site_list_item_areas_index_no_camera))
            view.findViewById<ImageView>(R.id.site_list_area_state)!!.setImageResource(R.drawable.ic_area_item_site_with_no_cameras)
        } else {
            view.findViewById<TextView>(R.id.site_list_area_number)!!.setTextColor(Color.WHITE)
            view.findViewById<ImageView>(R.id.site_list_area_state)!!.setImageResource(R.drawable.area_level_selector)

            // Alarm takes precedence over the area's own state: in alarm the level is 7; otherwise
            // areaState 3, for example, gives level 3.
            if (areaObject!!.isInAlarm) {
                view.findViewById<ImageView>(R.id.site_list_area_state)!!.setImageLevel(LOCKED_ALARM)
            } else
                view.findViewById<ImageView>(R.id.site_list_area_state)!!.setImageLevel(areaObject.areaState!!)
        }
    }

    companion object {
        private const val ACTION_OPEN_SITE = 0x21
        private const val ACTION_PAYMENT = 0x2C
        private const val ACTION_CHANGE_PANEL = 0x37
        private const val ACTION_CHECK_MIGRATION_STATUS = 0x42
        private const val ACTION_REPORT_MOVED_TO_CERBO = 0x4D
        private const val ACTION_REPORT_BLOCKED_DEVICE = 0x58

        /**
         * Only LOCKED_ALARM is used here, as an image level for area_level_selector.
         */
        private const val UNLOCKED_AIM = 1
        private const val LOCKED_ALARM = 7
        private const val STATUS_NOT_POLLING = 0
        /**
         * Public so callers of the secondary constructor can pass them as presentView.
         */
        const val PRESENT_NO_AREAS = 0
        const val PRESENT_AREAS = 1

    }

}
