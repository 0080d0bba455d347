/*
 * A click on a row's PIR control passes the clicked view, the row position and that row's camera
 * model, which may be null, to the activity's PIR configuration opener.
 */
package com.renvotra.gold.Activities

import android.view.View
import com.renvotra.gold.Models.CameraFromSwanModel

/**
 * PIR config row click — forwards to
 * [EditSiteActivity.openPirConfigurationActivity].
 */
internal class EditSiteAdapterPirClick(
    private val mAdapterForEditSite: EditSiteActivity.AdapterForEditSite,
    private val mPosition: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        mAdapterForEditSite.activity.openPirConfigurationActivity(
            v, mPosition,
            mAdapterForEditSite.getItem(mPosition) as CameraFromSwanModel?
        )
    }
}
