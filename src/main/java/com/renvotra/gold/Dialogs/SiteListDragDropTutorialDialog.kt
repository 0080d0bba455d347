/*
 * Shows a dialog that hosts a child tutorial fragment and passes it a site and a row position.
 * Once the view exists, the child is found by tag and the cached site and position are replayed
 * into it. Callers may set them before or after the view is created: the setters always cache, and
 * forward only when the child is known. On teardown the child is removed unless the activity is
 * finishing.
 */
package com.renvotra.gold.Dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.renvotra.gold.Fragments.SiteListDragDropTutorialFragment
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R

class SiteListDragDropTutorialDialog : DialogFragment() {

    var mFragment : SiteListDragDropTutorialFragment?= null
    var mSite : SitesFromDbModel?= null
    var mYPos : Int?= null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View? = inflater.inflate(R.layout.dialog_site_list_drag_drop_tutorial,container)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lifecycleActivity: FragmentActivity? = activity
        lifecycleActivity?.let { activity ->
            childFragmentManager.let {manager ->
                val f = manager.findFragmentByTag("drag_drop_tutorial_fragment")
                (f as? SiteListDragDropTutorialFragment)?.let {
                    mFragment = it
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            this.dialog?.onBackPressed()
            this.dismiss()
        }
        // Swallow clicks on the cover so they don't reach the views below
        requireView().findViewById<View>(R.id.coverView)?.setOnClickListener {

        }

        // These must run after the lookup above so that values set before the view existed reach
        // the child.
        loadSiteDetails(mSite)
        updateRowPosition(mYPos)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL,
            com.renvotra.gold.R.style.CompactDialogThemeNoMargin
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A null activity makes this comparison false, so removal is skipped.
        // commitAllowingStateLoss avoids throwing if state was already saved.
        if (activity?.isFinishing == false)
            mFragment?.let {
                childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            }
    }

    /**
     * A call such as updateRowPosition(120) before the view exists stores 120, which onViewCreated
     * later forwards.
     */
    fun updateRowPosition(yPos: Int?) {
        mYPos = yPos
        mFragment?.updateRowPosition(yPos)
    }

    fun loadSiteDetails(site: SitesFromDbModel?) {
        mSite = site
        mFragment?.loadSiteDetails(site)
    }
}
