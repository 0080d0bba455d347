/*
 * Binds one row of a module upgrade list to a ModuleUpgradeListItem by showing only the part of a
 * shared row layout that fits the item's type. loadItem first hides every container and separator
 * and resets the background and label colour, then a `when` on itemType turns on and fills the
 * views for that type. Before this dispatch, an in-progress item whose updateStatus is 2 is
 * switched to the finished type. getModuleLabel supplies a fallback label from the item's attached
 * module object to the module, category and section header rows.
 */
package com.renvotra.gold.Models

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvotra.gold.CustomViews.ModuleUpgradeListView
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.PNPanel
import com.renvotra.gold.R
import com.renvotra.gold.stringFormat

/**
 * The row layout holds several alternative sections (a plain item row, an image, module details,
 * update progress, update all). Exactly which ones appear is decided on every bind, so one holder
 * can be reused for any item type.
 */
class ModuleUpgradeListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each call starts from a known blank state and then applies one branch. If no branch matches
     * the item's type, for example when item is null so item?.itemType is null, the row stays
     * fully hidden with a transparent background.
     */
    fun loadItem(item: ModuleUpgradeListItem?, listener: ModuleUpgradeListView.OnActionListener?) {
        // The holder may be rebound to an item of a different type, so every optional section is
        // hidden first and the branches below only have to make their own parts visible.
        itemView.findViewById<RelativeLayout>(R.id.separator1)?.visibility = View.GONE
        itemView.findViewById<RelativeLayout>(R.id.separator2)?.visibility = View.GONE
        itemView.findViewById<RelativeLayout>(R.id.separator3)?.visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.imageContainer)?.visibility = View.GONE
        itemView.findViewById<RelativeLayout>(R.id.itemContainer)?.visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.upgradeInfoContainer)?.visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.updateAllContainer)?.visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.moduleDetailsContainer)?.visibility = View.GONE
        // The background and label colour are also reset because branches change them: most set
        // white and the finished row paints the label gray. Without this, a recycled row would
        // keep the colours of its previous item.
        itemView.setBackgroundColor(Color.TRANSPARENT)
        itemView.findViewById<TextView>(R.id.itemLabel).setTextColor(
            itemView.context?.resources?.getColor(R.color.media_files_list_item_label_color) ?: Color.BLACK
        )
        // The fallback label is computed once, before the dispatch, and is only read by the
        // module, category and section header branches.
        val moduleLabel = getModuleLabel(item?.module)
        // An update-progress item whose update has completed is shown as finished
        if (item?.itemType == ModuleUpgradeListItem.ITEM_TYPE_MODULE_IN_UPGRADE && item.updateStatus == 2) {
            item.itemType = ModuleUpgradeListItem.ITEM_TYPE_MODULE_UPGRADE_FINISHED
        }
        // Every branch except the section header sets a white background. A header keeps the
        // transparent background from the reset above.
        when (item?.itemType) {
            // Update finished
            ModuleUpgradeListItem.ITEM_TYPE_MODULE_UPGRADE_FINISHED -> {
                itemView.setBackgroundColor(Color.WHITE)
                itemView.findViewById<RelativeLayout>(R.id.itemContainer)?.visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.separator3)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.itemLabel)?.visibility = View.VISIBLE
                itemView.findViewById<ProgressBar>(R.id.itemProgressBar)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.itemCheck)?.visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.itemDisclosure)?.visibility = View.GONE
                itemView.findViewById<RelativeLayout>(R.id.separator1)?.visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.separator2)?.visibility = View.VISIBLE
                // Gray text marks the row as done. It is undone for other items only by the label
                // colour reset at the top of loadItem.
                itemView.findViewById<TextView>(R.id.itemLabel).setTextColor(Color.GRAY)
                // The translated template is formatted with the item's label, or with an empty
                // string when the label is null.
                itemView.findViewById<TextView>(R.id.itemLabel).text = stringFormat(TranslationManager.getString(R.string.module_updated_successfully), item.label ?: "")
            }
            // Image
            ModuleUpgradeListItem.ITEM_TYPE_IMAGE -> {
                itemView.setBackgroundColor(Color.WHITE)
                itemView.findViewById<ImageView>(R.id.imageContainer)?.visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.separator2)?.visibility = View.VISIBLE
                // A non-zero resourceId takes priority. A resourceId of 0 makes the row show
                // item.bitmap instead.
                if (item.resourceId != 0) {
                    itemView.findViewById<ImageView>(R.id.imageContainer).setImageResource(item.resourceId)
                } else {
                    itemView.findViewById<ImageView>(R.id.imageContainer).setImageBitmap(item.bitmap)
                }
            }
            // Module details
            ModuleUpgradeListItem.ITEM_TYPE_MODULE_DETAILS -> {
                itemView.setBackgroundColor(Color.WHITE)
                itemView.findViewById<LinearLayout>(R.id.moduleDetailsContainer)?.visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.separator2)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.mdLabel).text = item.label
                itemView.findViewById<TextView>(R.id.mdVersion).text = item.version
            }
            // Update in progress
            ModuleUpgradeListItem.ITEM_TYPE_MODULE_IN_UPGRADE -> {
                itemView.setBackgroundColor(Color.WHITE)
                itemView.findViewById<LinearLayout>(R.id.upgradeInfoContainer)?.visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.separator2)?.visibility = View.VISIBLE
                // A null label is shown as "..." inside the translated "updating" template.
                itemView.findViewById<TextView>(R.id.uiLabel).text = stringFormat(TranslationManager.getString(R.string.updating_module), item.label ?: "...")
                itemView.findViewById<ProgressBar>(R.id.uiProgressBar).progress = item.updateProgress
                // The reset at the top hides only containers, not uiBtn or the status text colour.
                // Both branches here therefore set the button visibility and the text colour
                // explicitly, so a failed row's red text and retry button do not leak into a
                // reused row.
                if (item.updateStatus == 3) {
                    itemView.findViewById<TextView>(R.id.uiProgressStatus).text = TranslationManager.getString(R.string.update_failed)
                    itemView.findViewById<TextView>(R.id.uiProgressStatus).setTextColor(itemView.context?.resources?.getColor(R.color.permission_block) ?: Color.RED)
                    itemView.findViewById<Button>(R.id.uiBtn).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.uiBtn).text = TranslationManager.getString(R.string.try_again)
                } else {
                    // The status text is the raw progress number with a percent sign, e.g.
                    // updateProgress 45 gives "45%".
                    itemView.findViewById<TextView>(R.id.uiProgressStatus).text = item.updateProgress.toString() + "%"
                    itemView.findViewById<TextView>(R.id.uiProgressStatus).setTextColor(itemView.context?.resources?.getColor(R.color.media_files_list_item_label_color) ?: Color.BLACK)
                    itemView.findViewById<Button>(R.id.uiBtn).visibility = View.GONE
                }
            }
            // Update all
            ModuleUpgradeListItem.ITEM_TYPE_UPDATE_ALL -> {
                itemView.setBackgroundColor(Color.WHITE)
                // The update-all row shows only its container and label, with no separators.
                itemView.findViewById<LinearLayout>(R.id.updateAllContainer)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.uaLabel).text = item.label
            }
            // A single module row: a label, a separator and an optional version indicator, with no
            // disclosure arrow.
            ModuleUpgradeListItem.ITEM_TYPE_MODULE -> {
                itemView.setBackgroundColor(Color.WHITE)
                itemView.findViewById<RelativeLayout>(R.id.itemContainer)?.visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.separator3)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.itemLabel)?.visibility = View.VISIBLE
                itemView.findViewById<ProgressBar>(R.id.itemProgressBar)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.itemCheck)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.itemDisclosure)?.visibility = View.GONE
                // The label is taken from the first source with text, in this order: item.label,
                // the module's own label, and finally "N/A".
                if (item != null && !item.label.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.itemLabel).text = item.label
                } else if (!moduleLabel.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.itemLabel).text = moduleLabel
                } else {
                    itemView.findViewById<TextView>(R.id.itemLabel)?.text = "N/A"
                }
                // The indicator was set GONE just above, so a null isLatestVersion leaves the row
                // without any indicator.
                when (item!!.isLatestVersion) {
                    false -> {
                        itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.visibility = View.VISIBLE
                        // With the default SRC_ATOP mode of setColorFilter(int), a transparent
                        // filter leaves the badge in its own colours and clears a gray tint left
                        // by an earlier bind.
                        itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.setImageResource(R.drawable.bg_badge_green)
                        itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.setColorFilter(Color.TRANSPARENT)
                    }
                    true -> {
                        itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.setImageResource(R.drawable.check_green)
                        // The check icon is tinted gray, so a module that is up to date looks
                        // muted next to the green badge shown for an outdated one.
                        itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.setColorFilter(Color.GRAY)
                    }
                    null -> {}
                }
            }
            // All category types share the module row's layout but show the disclosure arrow. When
            // no label source has text, the label is left empty instead of showing "N/A".
            ModuleUpgradeListItem.ITEM_TYPE_CATEGORY_IP, ModuleUpgradeListItem.ITEM_TYPE_CATEGORY_PCS, ModuleUpgradeListItem.ITEM_TYPE_CATEGORY_PANEL, ModuleUpgradeListItem.ITEM_TYPE_CATEGORY_CAMERA_LIST, ModuleUpgradeListItem.ITEM_TYPE_CATEGORY -> {
                itemView.setBackgroundColor(Color.WHITE)
                itemView.findViewById<RelativeLayout>(R.id.itemContainer)?.visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.separator3)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.itemLabel)?.visibility = View.VISIBLE
                itemView.findViewById<ProgressBar>(R.id.itemProgressBar)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.itemCheck)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.itemDisclosure)?.visibility = View.VISIBLE
                if (item != null && !item.label.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.itemLabel).text = item.label
                } else if (!moduleLabel.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.itemLabel).text = moduleLabel
                } else {
                    itemView.findViewById<TextView>(R.id.itemLabel)?.text = ""
                }
                // This is the same indicator logic as the module row. Because the indicator is
                // visible whenever isLatestVersion is non-null, a category row can show both the
                // badge or check and the disclosure arrow.
                when (item!!.isLatestVersion) {
                    false -> {
                        itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.setImageResource(R.drawable.bg_badge_green)
                        itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.setColorFilter(Color.TRANSPARENT)
                    }
                    true -> {
                        itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.setImageResource(R.drawable.check_green)
                        itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.setColorFilter(Color.GRAY)
                    }
                    null -> {}
                }
            }
            // Title
            ModuleUpgradeListItem.ITEM_TYPE_SECTION_HEADER -> {
                itemView.findViewById<RelativeLayout>(R.id.itemContainer)?.visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.separator1)?.visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.separator2)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.itemLabel)?.visibility = View.VISIBLE
                itemView.findViewById<ProgressBar>(R.id.itemProgressBar)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.itemCheck)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.itemUpgradeIndicator)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.itemDisclosure)?.visibility = View.GONE
                if (item != null && !item.label.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.itemLabel).text = item.label
                } else if (!moduleLabel.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.itemLabel).text = moduleLabel
                } else {
                    // When neither label source has text, the header label is hidden entirely
                    // rather than shown empty, so only the two separators remain visible.
                    itemView.findViewById<TextView>(R.id.itemLabel)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Chooses the label field by the module's runtime type: moduleLabel for IPModuleModel,
     * displayZoneName for CameraFromSwanModel and label for PNPanel. It returns null for any other
     * type and for a null module.
     */
    fun getModuleLabel(module: Any?): String? = when (module) {
        is IPModuleModel -> (module as IPModuleModel).moduleLabel
        is CameraFromSwanModel -> (module as CameraFromSwanModel).displayZoneName
        is PNPanel -> (module as PNPanel).label
        else -> null
    }
}
