/*
 * Fetches the latest software update descriptions for three module types, one request per module
 * in a single request set. Each reply is parsed into a SoftwareUpdateInfo and stored in a map
 * keyed by the lowercased module name, which the request tag carries from creation to the reply.
 * The listener hears about each module as it arrives, then gets the whole map once the set
 * completes. The map is cleared at each run, and the same instance is passed out.
 */
package com.renvotra.gold.volley;

import android.content.Context;

import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.Models.SoftwareUpdateInfo;

import java.util.HashMap;
import java.util.Iterator;

public class GetCameraUpdateInfoProcess {

    public static interface OnCompletionListener{
        void onProcessCompleted(GetCameraUpdateInfoProcess process, HashMap<String, SoftwareUpdateInfo> results);
        void onRequestCompleted(GetCameraUpdateInfoProcess process, String module, SoftwareUpdateInfo updateInfo);
    }

    /**
     * Shared by all runs of this object; the listener receives this instance, not a copy.
     */
    HashMap<String, SoftwareUpdateInfo>result;


    public GetCameraUpdateInfoProcess(){
        result = new HashMap<>();
    }


    public void run(Context context, OnCompletionListener listener){
        HashMap<String, String> urls = new HashMap<>();

        urls.put(ModuleType.HD78.getText().toLowerCase(), "http://softwareupdate.vendor.example/latest.json");
        urls.put(ModuleType.HD88.getText().toLowerCase(), "http://softwareupdate.vendor.example/latest_HD88.json");
        urls.put(ModuleType.HD89.getText().toLowerCase(), "http://softwareupdate.vendor.example/latest_HD89.json");

        BasicRequestSet requestSet = new BasicRequestSet();
        // HashMap iteration order is not fixed, so the requests are not added in a set order.
        Iterator<String> it = urls.keySet().iterator();
        while( it.hasNext() ){
            String key = it.next();

            // method 0 is GET
            BasicRequest request = new BasicRequest(0, urls.get(key), null, null);
            request.setTag(key);
            requestSet.addRequest(request);
        }

        result.clear();

        requestSet.run(context, new BasicRequestSet.OnCompletionListener(){

            @Override
            public void onRequestCompleted(BasicRequestSet set, int requestIndex, BasicRequest.Response response){

                // The module key is read from the tag of the request at the reported index, so it
                // does not depend on the order in which replies arrive.
                BasicRequest request = set.getRequestList().get(requestIndex);
                SoftwareUpdateInfo softwareUpdateInfo = SoftwareUpdateInfo.fromJSON(response.data, SoftwareUpdateInfo.class);
                String module = request.getTag().toString();
                result.put(module, softwareUpdateInfo);
                if( listener != null ){
                    listener.onRequestCompleted(GetCameraUpdateInfoProcess.this, module, softwareUpdateInfo);
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet set){
                if( listener != null ){
                    listener.onProcessCompleted(GetCameraUpdateInfoProcess.this, result);
                }
            }


        });
    }
}
