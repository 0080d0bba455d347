/*
 * Builds a /recording/update request for the recording identified by the item id. It sets the
 * notes and a delete-forbidden flag taken from the favorite argument, and marks the recording
 * downloadable.
 */
package com.renvotra.gold.volley;

import org.json.JSONObject;

public class CameraRequestUpdateRecord extends BasicCameraRequest {

    String mItemId;
    String mNotes;
    boolean mFavorite;

    public CameraRequestUpdateRecord(String cameraAddress,
                                     String cameraPort,
                                    String sessionId,
                                    String sessionKey,
                                    String itemId,
                                    String notes,
                                    boolean favorite,
                                    ResponseListener listener){
        super(cameraAddress,
                cameraPort,
                "/recording/update",
                sessionId,
                sessionKey,
                listener);


        mItemId = itemId;
        mNotes = notes;
        mFavorite = favorite;
    }

    @Override
    public JSONObject getJSONBody(){
        JSONObject json = super.getJSONBody();

        // With a null item id, none of the record fields are added and only the base body is sent.
        // A null notes value makes org.json drop the Notes key.
        if( mItemId != null){
        try{
            json.put("GUID", mItemId);
            json.put("Notes", mNotes);
            json.put("DeleteForbidden", mFavorite);
            json.put("Downloadable", true); // always true.
        }catch(Exception e){
        }
        }

        return json;
    }

}
