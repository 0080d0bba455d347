/*
 * A click on a camera row's delete control either shows a long toast when the site has a single
 * camera left, or opens a confirmation dialog. Confirming stages the deletion by writing an action
 * code, the primary MAC, the secondary MAC and the row index into fields on the adapter's
 * activity. Only after those fields are set does it call verifyToken with a cached token for the
 * site's email, or askForTokenForSpecificCamera when there is none.
 */
package com.renvotra.gold.Activities

import android.view.View
import android.widget.Toast
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.CameraFromSwanModel
import com.renvotra.gold.R

/**
 * Per-row "delete this camera" button click. Refuses to delete when only
 * one camera remains. Otherwise asks for confirmation, sets the pending
 * MACs + camera number, then verifies the site's token or asks for one.
 */
internal class EditSiteAdapterDeleteClick(
    private val mAdapterForEditSite: EditSiteActivity.AdapterForEditSite,
    private val mPosition: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Only a size of exactly 1 is refused; any other size, including 0, goes on to the
        // confirmation path.
        if (mAdapterForEditSite.activity.chosenSiteCameras.size == 1) {
            mAdapterForEditSite.activity.setInsightToast(
                TranslationManager.getString(R.string.only_one_cam_in_site),
                Toast.LENGTH_LONG
            )
        } else {
            // The listener body runs only after the user confirms, and v!! throws if the click
            // delivered a null view.
            mAdapterForEditSite.activity.areYouSureDialog(View.OnClickListener {
                mAdapterForEditSite.activity.pmhAction = mAdapterForEditSite.activity.ACTION_DELETE_CAMERA
                // The !! on the next line throws if getItem returns null for this position.
                val cameraFromSwanModel = mAdapterForEditSite.getItem(mPosition) as CameraFromSwanModel?
                mAdapterForEditSite.activity.primaryMac = cameraFromSwanModel!!.cameraMacAddress
                mAdapterForEditSite.activity.cameraNumber = mPosition
                // A null or empty wifi MAC becomes an empty string, so secondaryMac never keeps a
                // value from an earlier camera.
                if (cameraFromSwanModel.wifiMacAddress != null &&
                    cameraFromSwanModel.wifiMacAddress != ""
                ) {
                    mAdapterForEditSite.activity.secondaryMac = cameraFromSwanModel.wifiMacAddress
                } else {
                    mAdapterForEditSite.activity.secondaryMac = ""
                }

                // A cached token counts only when the map holds the site's email key with a
                // non-null value; both lookups use the same email from RuntimeStatusManager.
                if (InsightBaseActivity.tokenForSwanByEmail.containsKey(RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId) &&
                    InsightBaseActivity.tokenForSwanByEmail[RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId] != null
                ) {
                    mAdapterForEditSite.activity.verifyToken(
                        InsightBaseActivity.tokenForSwanByEmail[RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId]
                    )
                } else {
                    mAdapterForEditSite.activity.askForTokenForSpecificCamera()
                }
            }, v!!)
        }
    }
}
