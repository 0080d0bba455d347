/*
 * Request set that keeps the camera sessions of one site alive. Each run first builds a session
 * keep-alive request for every camera of the site whose session key and id pass
 * InsightBaseActivity's check, then runs the set. While the app is not in the foreground, no
 * requests are added before the set runs. A reply with Result-Code 3, while the session is not yet
 * marked over, broadcasts "AllSessionsAreOver" locally and sets the shared over flag in
 * RuntimeStatusManager.
 */
package com.renvotra.gold.volley;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvotra.ApplicationController;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.Foreground;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.UtilsKt;

public class CameraSessionKeepAliveProcess extends BasicRequestSet{

    public SitesFromDbModel site;

    public CameraSessionKeepAliveProcess(SitesFromDbModel site){
        this.site = site;
    }


    void setupRequests(){

        if( !Foreground.get(ApplicationController.getInstance()).isForeground()){
            return;
        }
        if( site != null && site.getCameraFromSwanModelArrayList() != null){
            for(int i = 0; i < site.getCameraFromSwanModelArrayList().size(); i++ ){

                CameraFromSwanModel cameraFromSwanModel = site.getCameraFromSwanModelArrayList().get(i);
                if(InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(cameraFromSwanModel)){
                    CameraRequestSessionKeepAlive request =
                            new CameraRequestSessionKeepAlive(cameraFromSwanModel, new BasicRequest.ResponseListener() {
                                @Override
                                public void onResponse(BasicRequest.Response response) {

                                    String rc = response.getHeader("Result-Code");
                                    int returnStatus = UtilsKt.getInt(rc, -1);
                                    // The isSessionOver check lets the broadcast fire only once
                                    // while the flag stays set; later replies with code 3 are
                                    // ignored.
                                    if(returnStatus == 3 && !RuntimeStatusManager.getInstance().isSessionOver()){
                                        onAllSessionsFinish();
                                    }

                                }
                            });

                    // The tag holds the camera's index in the site's camera list.
                    request.setTag(new Integer(i));
                    addRequest(i, request);
                }
            }

        }
    }


    @Override
    public void run(Context context, OnCompletionListener cl){
        setupRequests();
        super.run(context, cl);
    }

    public void onAllSessionsFinish(){
        Intent sendFinishIntent =  new Intent("AllSessionsAreOver");
        LocalBroadcastManager.getInstance(ApplicationController.getInstance()).sendBroadcast(sendFinishIntent);
        RuntimeStatusManager.getInstance().setSessionOver(true);
    }

}
