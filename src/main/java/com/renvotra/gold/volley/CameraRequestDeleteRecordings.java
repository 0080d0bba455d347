/*
 * Asks the camera to delete recordings by GUID through /recording/delete, adding a GUIDS array to
 * the base body.
 */
package com.renvotra.gold.volley;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraRequestDeleteRecordings extends BasicCameraRequest {

    List<String> mItemList;

    public CameraRequestDeleteRecordings(String cameraAddress, String cameraPort, String sessionId, String sessionKey, List<String> itemList,
                                         BasicRequest.ResponseListener responseListener){
        super(cameraAddress, cameraPort, "/recording/delete", sessionId, sessionKey, responseListener);
        mItemList = itemList;
    }

    @Override
    public JSONObject getJSONBody(){
        JSONObject json = super.getJSONBody();
        // A null list sends only the base body, while an empty list sends an empty GUIDS array.
        if (mItemList != null)
            try{
                JSONArray jsonArray = new JSONArray();
                // GUIDs are written in list order; any JSON error drops the GUIDS key.
                for (String item : mItemList)
                    jsonArray.put(item);

                json.put("GUIDS", jsonArray);
            }catch (Exception ex){}

        return json;
    }
}
