/*
 * Supplies a RecyclerView with one row per area of a single site, inflating site_list_area_item
 * and handing each AreaViewHolder the site, an area model and a display label. Row data comes from
 * the runtime status map, keyed by the site's areaListIdentifier. When that map has no entry for
 * the site, rows fall back to a plain array of area names. If no panel language is known at bind
 * time, it is loaded on the main thread and the whole list is redrawn. Long area names are wrapped
 * onto two lines before binding.
 */
package com.renvotra.gold.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Models.AreaControlModel
import com.renvotra.gold.Models.PanelLanguage
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.math.min

class SiteListAreaAdapter(private val context: Context,
                          private val site: SitesFromDbModel?,
                          private var sitePanelLanguage: PanelLanguage?,
                          private val areaType: Int) : RecyclerView.Adapter<AreaViewHolder>() {

    /**
     * Fallback names, set only by the secondary constructor; the name at index i belongs to the
     * row at position i.
     */
    private var areasList: Array<out String>? = null

    /**
     * Map from area-list identifier to area models; it is looked up on every count and bind rather
     * than copied per site.
     */
    private var areaStatus: HashMap<String, ArrayList<AreaControlModel>?>? = null

    init {
        areaStatus = RuntimeStatusManager.getInstance().areaFromPingStatus as HashMap<String, ArrayList<AreaControlModel>?>
    }


    constructor(context: Context,
                site: SitesFromDbModel?,
                sitePanelLanguage: PanelLanguage?,
                areaType: Int,
                areas_list: Array<out String>?) : this(context, site, sitePanelLanguage, areaType) {
        this.areasList = areas_list
    }

    override fun getItemCount(): Int {
        // Only area types 22 and 11 show rows, and any other type yields an empty list. A status
        // entry takes priority over areasList, so when both exist the status list decides the row
        // count.
        when (areaType) {
            22, 11 -> {
                val areaStatus = areaStatus?.get(site?.areaListIdentifier)
                return if (areaStatus != null) {
                    areaStatus.size
                } else if (areasList != null) {
                    areasList!!.size
                } else 0
            }
            else -> return 0

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AreaViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(
                R.layout.site_list_area_item,
                parent,
                false
        )
        // The values 1, areaType and site are passed straight to the holder, and viewType is not
        // used.
        return AreaViewHolder(view, 1, areaType, site)
    }

    override fun onBindViewHolder(holder: AreaViewHolder, position: Int) {

        // If there is no status entry for this position, a placeholder model is built from
        // areasList with position + 1 as its second value. For example, position 0 takes the name
        // at index 0 and the value 1.
        val areaModel = areaStatus?.get(site?.areaListIdentifier)?.getOrNull(position)
                ?: AreaControlModel(areasList?.getOrNull(position), position + 1, 0, -1)

        // Each bind that finds the language still null starts its own load. notifyDataSetChanged
        // then rebinds every row with the loaded language.
        if (sitePanelLanguage == null) {
            GlobalScope.launch(Dispatchers.Main) {
                async(Dispatchers.Main) {
                    sitePanelLanguage = GeneralSettingsManager.getActualPanelLanguage(context, site)
                    notifyDataSetChanged()
                }
            }
        }

        // The name is trimmed here and trimmed again inside getDisplayAreaLabel.
        holder.bind(site, areaModel, areaLabel = getDisplayAreaLabel(areaModel.areaName.trim()))
    }


    // Long names containing a space are split into two lines at the space nearest the middle.
    fun getDisplayAreaLabel(areaName: String?): String? {
        val trimedAreaName = areaName?.trim()

        // Names that are empty, at most 10 characters long, or without a space are returned only
        // trimmed.
        return if (trimedAreaName.isNullOrEmpty() || trimedAreaName.length <= 10 || !trimedAreaName.contains(" ")) {
            trimedAreaName
        } else {
            val totalLength = trimedAreaName.length
            // Scanning starts at half the length, rounded up. Each step checks one index that
            // moves left and one that moves right, so the first space found is the one nearest
            // that midpoint. On a tie the left side wins.
            val iterationCount = kotlin.math.ceil(totalLength.toDouble() / 2.0).toInt()
            for (i in 0 until iterationCount) {
                val charAtIndexDifference = iterationCount - i
                val nextIndex = charAtIndexDifference + 1
                val charAtIndexDifferenceString = trimedAreaName.substring(charAtIndexDifference, nextIndex)
                // Example: "Front Door Area" has length 15, so the midpoint is 8. The steps check
                // 8 and 8, then 7 and 9, then 6 and 10. The space at 10 gives "Front Door\nArea",
                // and the space itself is dropped.
                if (charAtIndexDifferenceString == " ") {
                    val firstHalfIndex = charAtIndexDifference
                    val secondHalfIndex = nextIndex
                    val firstHalf = trimedAreaName.substring(0, firstHalfIndex)
                    val secondHalf = trimedAreaName.substring(secondHalfIndex)
                    return "$firstHalf\n$secondHalf"
                }
                val nextIndex1 = i + iterationCount
                if (nextIndex1 < totalLength) {
                    val nextIndex2 = nextIndex1 + 1
                    val charAtIndexDifferenceNextString = trimedAreaName.substring(nextIndex1, min(nextIndex2, totalLength))
                    if (charAtIndexDifferenceNextString == " ") {
                        val firstHalfIndexNext = nextIndex1
                        val secondHalfIndexNext = nextIndex2
                        val firstHalf = trimedAreaName.substring(0, firstHalfIndexNext)
                        val secondHalf = trimedAreaName.substring(secondHalfIndexNext)
                        return "$firstHalf\n$secondHalf"
                    }
                }
            }
            return trimedAreaName
        }
    }

}
