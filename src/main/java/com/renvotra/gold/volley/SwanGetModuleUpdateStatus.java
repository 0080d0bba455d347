package com.renvotra.gold.volley;

public class SwanGetModuleUpdateStatus extends BasicRequest {

    public SwanGetModuleUpdateStatus(String moduleSerial, ResponseListener rl){
        // The serial is the last path segment and is not encoded.
        super(Method.GET,"https://upgrade.vendor.example/"+moduleSerial,null,rl);
    }

}
