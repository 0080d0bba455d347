/*
 * Finds the quality of a locally stored media file for one row's push and records it in the
 * fragment's mQualityList, then refreshes the adapter. The model is read on the main thread in
 * onPreExecute, the lookup runs in the background, and the result is written back on the main
 * thread.
 */
package com.renvotra.gold.Fragments

import android.os.AsyncTask
import android.widget.ListView

import com.renvotra.gold.Models.PushModel
import com.renvotra.gold.R

internal class ItemQualityTask(private val fragment: EventListFragment, private val position: Int) : AsyncTask<Unit, Unit, Unit>() {

    var pushModel: PushModel? = null
    var quality: Int = 0;

    override fun onPreExecute() {
        super.onPreExecute()
        pushModel = fragment.mDataList.getOrNull(position)
        if (fragment.site != null) {
            pushModel?.also {
                // Changes the shared model in mDataList in place, replacing "Push." with ".".
                if (it.videoLink?.contains("Push.") == true) it.videoLink = it.videoLink?.replace("Push.", ".");
            }
        }
    }

    override fun doInBackground(vararg args: Unit?) {
        if (fragment.site != null) {
            val userId = fragment.site?.siteUserId
            pushModel?.also {
                quality = it.mediaFileModel?.getDefaultExistingLocalFileQuality(userId) ?: 0;
            }
        }
    }

    override fun onPostExecute(result: Unit?) {
        super.onPostExecute(result)
        // A quality of 0 removes the entry, which hides the row's download icon.
        if (quality > 0) {
            fragment.mQualityList.put(position, quality);
        } else {
            fragment.mQualityList.remove(position);
        }
        fragment.view?.findViewById<ListView>(R.id.mainList)?.post {
            fragment.mAdapter?.notifyDataSetChanged();
        }
    }
}
