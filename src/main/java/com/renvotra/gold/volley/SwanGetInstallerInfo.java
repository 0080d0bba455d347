/*
 * Builds a GET for installer details from the new server URL, with the installer email as the
 * query value.
 */
package com.renvotra.gold.volley;

import android.net.Uri;

import com.renvotra.gold.Constants.SwanInfo;

public class SwanGetInstallerInfo extends BasicRequest {
    public SwanGetInstallerInfo(String installerEmailId,ResponseListener rl){
        // The email is URL encoded before it is appended.
        super(
            Method.GET,
            SwanInfo.getNewServerURL()+"/v1/installerInfo?"+
                "installeremail="+Uri.encode(installerEmailId),
                null,rl
        );
    }
}
