/*
 * Shows a single site-list row for the drag-and-drop tutorial. Callers move the row vertically
 * with updateRowPosition and fill it with loadSiteDetails. Both methods call requireView, so they
 * work only while the fragment has a view; otherwise they throw IllegalStateException.
 */
package com.renvotra.gold.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R

class SiteListDragDropTutorialFragment : Fragment() {



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup ?,
        savedInstanceState: Bundle ?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_site_list_drag_drop_tutorial, container, false)
    }

    fun updateRowPosition(yPos: Int?)
    {
        // The safe cast makes this a no-op when siteView is missing or its parent gives it params
        // other than RelativeLayout ones.
        val layoutParams = requireView().findViewById<View>(R.id.siteView)?.layoutParams as? RelativeLayout.LayoutParams
        if (layoutParams != null) {
            // setMargins takes pixels and also sets the left, right and bottom margins to 0; a
            // null yPos puts the row at a top margin of 0, while 120 puts it 120 px down.
            layoutParams.setMargins(0, yPos?: 0, 0, 0)
            // Setting the params again asks for a new layout so the changed margin shows.
            requireView().findViewById<View>(R.id.siteView)?.setLayoutParams(layoutParams)
        }
    }

    fun loadSiteDetails(site: SitesFromDbModel?)
    {
        // A null site sets the label to null, which a TextView shows as empty.
        requireView().findViewById<View>(R.id.siteView)?.findViewById<TextView>(R.id.site_list_item_label_textView)?.text = site?.getSiteLabel()
        // Notifications, options and the status button are hidden, so only the label, the status
        // icon and the message remain.
        requireView().findViewById<View>(R.id.siteView)?.findViewById<LinearLayout>(R.id.site_list_item_notifications_container)?.visibility = View.GONE
        requireView().findViewById<View>(R.id.siteView)?.findViewById<LinearLayout>(R.id.options_constraintLayout)?.visibility = View.GONE
        requireView().findViewById<View>(R.id.siteView)?.findViewById<Button>(R.id.statusBtn)?.visibility = View.GONE
        // The row always shows the no-visibility icon and the no-login message, whatever state the
        // given site is in.
        requireView().findViewById<View>(R.id.siteView)?.findViewById<ImageView>(R.id.statusIcon)?.setImageResource(R.drawable.ic_status_no_visibility)
        requireView().findViewById<View>(R.id.siteView)?.findViewById<TextView>(R.id.statusMessage)?.text = TranslationManager.getString(R.string.site_list_area_no_login_text)
    }

}
