/*
 * GETs the module version list; its last path segment is the beta key, or prod when the key is
 * null or empty.
 */
package com.renvotra.gold.volley;

import android.text.TextUtils;

import com.renvotra.gold.Constants.SwanInfo;

public class SwanGetModuleVersions extends BasicRequest {

    public SwanGetModuleVersions(ResponseListener rl){
        this(rl,null);
    }

    public SwanGetModuleVersions(ResponseListener rl,String betakey){
        super(Method.GET,SwanInfo.getJsonStringUrlIp150()+
                "/"+(TextUtils.isEmpty(betakey)?"prod":betakey),null,rl);
    }

}
