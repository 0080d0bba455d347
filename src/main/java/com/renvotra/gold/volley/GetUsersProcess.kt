/*
 * Collects a site's camera configuration, camera user list and push-user list in one batch of
 * requests, then reports back to a single listener. A caller sets the site with fromSite and then
 * calls run. run queues one request per kind and starts the set. The response handler keeps the
 * first non-empty reply of each kind and parses it into the matching public field. It fires the
 * listener once all three kinds have arrived, or when the set finishes if they never all did.
 */
package com.renvotra.gold.volley

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.CameraGetConfigResponse
import com.renvotra.gold.Models.CameraGetUsersResponse
import com.renvotra.gold.Models.PushUsersResponse
import com.renvotra.gold.Models.SitesFromDbModel
import org.json.JSONObject

class GetUsersProcess {
    /**
     * Set from the first camera whose config reply has non-empty data, and left unassigned if no
     * camera returns config data.
     */
    var getConfigResponse: CameraGetConfigResponse? = null
    var getUsersResponse: CameraGetUsersResponse? = null
    var getPushUsersResponse: PushUsersResponse? = null

    var mSite: SitesFromDbModel? = null
    /**
     * Stores the site and returns this so the call can be chained, as in
     * GetUsersProcess().fromSite(site).run(context, listener).
     */
    fun fromSite(site:SitesFromDbModel?) : GetUsersProcess {
        mSite = site
        return this
    }

    interface OnCompletionListener {
        fun onRequestCompleted(process: GetUsersProcess)
    }

    fun run(context: Context, listener:OnCompletionListener) {
        val requests = BasicRequestSet()

        if (mSite != null && mSite!!.cameraFromSwanModelArrayList != null) {
            // Cameras that fail the session check get no requests. With two valid cameras the set
            // holds config0, users0, config1, users1, then pushUsers.
            mSite!!.cameraFromSwanModelArrayList?.forEachIndexed { index, camera ->
                if (InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(camera)) {
                    val configRequest = object: CameraRequestGetConfig(camera, null) {
                        override fun getJSONBody(): JSONObject {
                            val json = JSONObject()
                            try {
                                // these fields are requested empty
                                json.put("Cms", "")
                                json.put("Accounts", "")
                                json.put("VodPermission", "")
                            } catch (ignored: Exception) {
                            }
                            return json
                        }
                    }
                    // The handler dispatches only on the tag's string. The index records the
                    // camera's position but is not read back.
                    configRequest.tag = Pair(index, "config")
                    requests.addRequest(configRequest)

                    val usersRequest = CameraRequestGetUsers(camera, null)
                    usersRequest.tag = Pair(index, "users")
                    requests.addRequest(usersRequest)
                }
            }
        }

        // Always added, even when mSite is null or has no cameras; its user id and email are then
        // passed as null.
        val pushUsersRequest = SwanV1PushUsers(mSite?.siteUserId, mSite?.siteEmailId, null)
        pushUsersRequest.tag = Pair(0, "pushUsers")
        requests.addRequest(pushUsersRequest)
        
        requests.run(context, object: BasicRequestSet.OnCompletionListener {
            // These flags live in the anonymous listener, so each run call tracks its own batch.
            // resultSuccessful stops the caller from being notified twice.
            var configSuccessful: Boolean = false
            var usersSuccessful: Boolean = false
            var pushUsersSuccessful: Boolean = false
            var resultSuccessful: Boolean = false

            override fun onRequestCompleted(requestSet: BasicRequestSet, key: Int, response: BasicRequest.Response) {
                val req: BasicRequest = requestSet.requestList.get(key)
                // Every request in this set gets a Pair<Int, String> tag above, so the cast holds
                // for all of them.
                val tag = req.tag as Pair<Int, String>
                if ("config".equals(tag.second, ignoreCase = true)) {
                    // Only the first non-empty reply counts. If camera 0 returns empty and camera
                    // 1 returns data, getConfigResponse comes from camera 1 and any later replies
                    // are ignored.
                    if (!TextUtils.isEmpty(response.data) && !configSuccessful) {
                        configSuccessful = true
                        getConfigResponse = BasicConvertibleObject.fromJSON(response.data, CameraGetConfigResponse::class.java)
                    }
                } else if ("users".equals(tag.second, ignoreCase = true)) {
                    if (!TextUtils.isEmpty(response.data) && !usersSuccessful) {
                        usersSuccessful = true
                        getUsersResponse = BasicConvertibleObject.fromJSON(response.data, CameraGetUsersResponse::class.java)
                    }
                } else if (tag.second?.equals("pushUsers", ignoreCase = true) == true) {
                    if (!TextUtils.isEmpty(response.data)) {
                        pushUsersSuccessful = true
                        getPushUsersResponse = BasicConvertibleObject.fromJSON(response.data, PushUsersResponse::class.java)
                    }
                }

                // Notifies as soon as all three kinds have data, without waiting for the remaining
                // cameras' replies.
                if (configSuccessful && usersSuccessful && pushUsersSuccessful && !resultSuccessful) {
                    resultSuccessful = true
                    listener.onRequestCompleted(this@GetUsersProcess)
                }
            }

            override fun onRequestSetCompleted(requestSet: BasicRequestSet) {
                // Fallback for when some kind never got data, such as a site with no valid
                // cameras. The fields for the missing kinds stay unassigned.
                if (!resultSuccessful) {
                    listener.onRequestCompleted(this@GetUsersProcess)
                }
            }
        })
    }
}
