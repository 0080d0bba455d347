package com.renvotra.gold.volley;

import com.renvotra.gold.Constants.SwanInfo;

public class SwanGetInstallerInfo extends BasicRequest {
    public SwanGetInstallerInfo(String installerEmailId,ResponseListener rl){
        // The email is appended without URL encoding.
        super(
            Method.GET,
            SwanInfo.getNewServerURL()+"/v1/installerInfo?"+
                "installeremail="+installerEmailId,
                null,rl
        );
    }
}
