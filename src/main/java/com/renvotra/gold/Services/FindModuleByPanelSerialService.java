/*
 * Looks up the modules registered for a panel serial number on the backend server and returns the
 * raw reply as a local broadcast named PendingDeviceList. startActionGetModuleByPanel queues an
 * intent carrying the serial, onHandleIntent runs it on the service's worker thread, and
 * handleActionGetPanelModules turns the success or failure callback of the blocking
 * getPanelModules request into that broadcast. The broadcast carries a success flag, plus the
 * response body as param on success.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Interfaces.TAction;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class FindModuleByPanelSerialService extends IntentService {

    private static final String ACTION_FIND_MODULE_BY_PANEL = "com.renvotra.gold.Services.action.systemdata";

    public FindModuleByPanelSerialService() {
        super("FindModuleByPanelSerialService");
    }

    public static void startActionGetModuleByPanel(Context context, String panleSerialNumber){
        Intent intent = new Intent(context, FindModuleByPanelSerialService.class);
        intent.setAction(ACTION_FIND_MODULE_BY_PANEL);
        // The extra key is spelled panleSerialNumber both here and in onHandleIntent, and the two
        // must match.
        intent.putExtra("panleSerialNumber", panleSerialNumber);
        context.startService(intent);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null){
            final String action = intent.getAction();
            if(ACTION_FIND_MODULE_BY_PANEL.equals(action)){
                handleActionGetPanelModules(intent.getStringExtra("panleSerialNumber"));
            }
        }

    }

    /**
     * GETs the ConstantsData server URL plus /v1/module?panelSerialNumber= and the serial, with
     * spaces turned into %20 and no other escaping; serial AB 12 becomes
     * panelSerialNumber=AB%2012.
     */
    public void getPanelModules(String panelSerial, TAction<String> good,
                               TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(),
                ConstantsData.getInstance().getTimeOutLimit());
        String panelSerialString = "panelSerialNumber=" + panelSerial;
        panelSerialString = panelSerialString.replaceAll(" ", "%20");
        String url = ConstantsData.getInstance().getNewServerURL() + "/v1/module?" + panelSerialString;
        try {


            HttpGet get = new HttpGet(url);
            get.setHeader("Accept", "application/json");

            HttpResponse response = client.execute(get);
            String strResponse = "";

            if (response != null) {

                // BasicResponseHandler returns the body for statuses below 300 and throws
                // HttpResponseException, an IOException, otherwise, so error statuses reach bad
                // with the exception message.
                ResponseHandler<String> res = new BasicResponseHandler();
                strResponse = res.handleResponse(response);
                good.execute(strResponse);

            }
        } catch (IOException e) {
            e.printStackTrace();
            bad.execute(e.getMessage());

        } finally {
            // Runs on every path so this call's own client is released.
            client.getConnectionManager().shutdown();
        }
    }

    private void handleActionGetPanelModules(String panelSeral) {
        // A one-element array that both anonymous callbacks fill and send.
        final  Intent[] intent = {new Intent("PendingDeviceList")};
        Log.d("panel", "action get panel module");
        getPanelModules(panelSeral, new TAction<String>() {
            @Override
            public void execute(String param) {
                intent[0].putExtra("success", true);
                intent[0].putExtra("param", param);
                LocalBroadcastManager.getInstance(FindModuleByPanelSerialService.this.getApplicationContext()).sendBroadcast(intent[0]);
            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                // The failure broadcast carries no param extra, so listeners find param only when
                // success is true.
                intent[0].putExtra("success", false);
                LocalBroadcastManager.getInstance(FindModuleByPanelSerialService.this.getApplicationContext()).sendBroadcast(intent[0]);
            }
        });
    }
}
