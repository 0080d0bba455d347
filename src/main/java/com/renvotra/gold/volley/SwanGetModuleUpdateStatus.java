package com.renvotra.gold.volley;

import com.renvotra.gold.Constants.SwanInfo;

public class SwanGetModuleUpdateStatus extends BasicRequest {

    public SwanGetModuleUpdateStatus(String moduleSerial, ResponseListener rl){
        // The serial is the last path segment and is not encoded.
        // The upgrade host is the one SwanInfo names for the module versions.
        super(Method.GET,SwanInfo.getJsonStringUrlIp150().replaceFirst("/versions$", "")+"/"+moduleSerial,null,rl);
    }

}
