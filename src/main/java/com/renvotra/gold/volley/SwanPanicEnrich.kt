package com.renvotra.gold.volley

import android.location.Location
import com.renvotra.gold.Constants.SwanInfo
import com.renvotra.gold.getNotNull
import org.json.JSONObject
import timber.log.Timber

/** Swan request to the panic enrich endpoint
 *
 * @param panelSerial Panel Serial No
 * @param panelTrigger true when the panic was not triggered by a user
 * @param locationLat latitude of panic location
 * @param locationLng longitude of panic location
 * @param phoneNumber not sent, "phonenumber" is always empty
 * @param userId ID of user who triggered panic button, sent only when panelTrigger is false
 * @param userLabel label of that user, sent only when panelTrigger is false
 * @param userType not sent
 */
class SwanPanicEnrich : BasicRequest{
    constructor(panelSerial: String?,
                panelTrigger: Boolean,
                locationLat: Double?,
                locationLng: Double?,
                phoneNumber: String?,
                userId: Int?,
                userLabel: String?,
                userType: String?,
                listener: ResponseListener) : super(Method.POST, SwanInfo.getNewServerURL() + "/v5/panic/enrich", null, listener){
        // On a JSON error the exception is logged and mPostBody is not assigned.
        try {
            val json = JSONObject()
            json.put("panelSerial", panelSerial.getNotNull())
            json.put("panelTrigger", panelTrigger)
            // If a user triggered it, send userId and userLabel
            if(!panelTrigger) {
                // JSONObject drops a key whose value is null, so a null userId leaves "userId" out
                // of the body.
                json.put("userId", userId)
                json.put("userLabel", userLabel.getNotNull())
            }
            // Sent as "lat,lng" text, e.g. 45.5 and -73.6 give "45.5,-73.6"; if either is null the
            // field is empty.
            json.put("location", if(locationLat != null && locationLng != null) "${locationLat}" + "," + "${locationLng}" else  "")
            json.put("phonenumber", "")
            mPostBody = json.toString()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Overload taking a Location; a null location yields an empty "location" field.
     */
    constructor(panelSerial: String?,
                panelTrigger: Boolean,
                location: Location?,
                phoneNumber: String?,
                userId: Int?,
                userLabel: String?,
                userType: String?,
                listener: ResponseListener) : this(panelSerial,panelTrigger,location?.latitude,location?.longitude,phoneNumber,userId,userLabel,userType,listener)

}
