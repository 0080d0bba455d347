package com.renvotra.gold.volley;

import android.text.TextUtils;

public class SwanGetModuleVersions extends BasicRequest {

    public SwanGetModuleVersions(ResponseListener rl){
        this(rl,null);
    }

    public SwanGetModuleVersions(ResponseListener rl,String betakey){
        // A null or empty beta key selects the "prod" list; otherwise the key names the list.
        super(Method.GET,"https://upgrade.vendor.example/"+
                "versions/"+(TextUtils.isEmpty(betakey)?"prod":betakey),null,rl);
    }

}
