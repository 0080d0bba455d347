/*
 * Handles two kinds of queued requests on the IntentService worker thread, each an encrypted HTTP
 * POST to a caller-supplied URL, and reports results through local broadcasts. The VOD path sends
 * an empty body and reports how many milliseconds the request took. The ROD path sends an action
 * code, reads a result code from the second response header, and decides success from it.
 * startActionFoo and starActionRod build the Intents, onHandleIntent dispatches them by action,
 * and the handle methods wrap the outcomes in callbacks for initVOD and startRodCall. startRodCall
 * writes the resultCodeString field, and the ROD failure broadcast carries whatever value it last
 * stored there.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Constants.ResultCodes;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class VODService extends IntentService {


    private static final String ACTION_VOD_STREAM = "com.renvotra.gold.Services.action.VOD";
    private static final String ACTION_ROD = "com.renvotra.gold.Services.action.ROD";


    private static final String EXTRA_URL = "com.renvotra.gold.Services.extra.url";
    private static final String EXTRA_SESSION_KEY = "com.renvotra.gold.Services.extra.sessionkey";
    private static final String EXTRA_SESSION_ID = "com.renvotra.gold.Services.extra.sessionid";
    private static final String EXTRA_ACTION_ROD_TYPE = "com.renvotra.gold.Services.extra.actiontype";
    /**
     * Shared between startRodCall and the ROD failure callback. It is reset to "" only after a
     * response is read, so a failure thrown earlier broadcasts the value left by a previous call,
     * or null.
     */
    String resultCodeString;

    /**
     * Queues a VOD request, and initVOD uses the URL exactly as given.
     */
    public static void startActionFoo(Context context, String url, String sessionKey, String sessionId) {

        Intent intent = new Intent(context, VODService.class);
        intent.setAction(ACTION_VOD_STREAM);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SESSION_KEY,sessionKey);
        intent.putExtra(EXTRA_SESSION_ID,sessionId);
        context.startService(intent);
    }

    /**
     * The action int becomes the "Action" field of the request body.
     */
    public static void starActionRod(Context context, String url, String sessionKey, String sessionId, int action){


        Intent intent = new Intent(context, VODService.class);
        intent.setAction(ACTION_ROD);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SESSION_KEY, sessionKey);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_ACTION_ROD_TYPE, action);
        context.startService(intent);
    }


    public VODService() {

        super("VODService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
      if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_VOD_STREAM.equals(action)) {
                final String url = intent.getStringExtra(EXTRA_URL);
                final String sessionKey = intent.getStringExtra(EXTRA_SESSION_KEY);
                final String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);

                handleActionFoo(url,sessionKey,sessionId);
            }else if(ACTION_ROD.equals(action)){
                final String url = intent.getStringExtra(EXTRA_URL);
                final String sessionKey = intent.getStringExtra(EXTRA_SESSION_KEY);
                final String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
                // A missing type extra defaults to 4.
                final int  actionRodType = intent.getIntExtra(EXTRA_ACTION_ROD_TYPE,4);

                handleActionROD(url,sessionKey,sessionId,actionRodType);
            }
        }
    }


    private void handleActionFoo(final String url, final String sessionKey, final String sessionId) {

        initVOD(url, sessionKey, sessionId,  new TAction<String>() {
            @Override
            public void execute(String param) {
                //broadcast
                LocalBroadcastManager.getInstance(VODService.this).sendBroadcast(new Intent("vodSuccess").putExtra("success", true).putExtra("timeUntilResponse", param));

            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                // The failure broadcast drops the exception message and reports only
                // success=false.
                LocalBroadcastManager.getInstance(VODService.this).sendBroadcast(new Intent("vodSuccess").putExtra("success", false));

            }
        });
    }

    private void handleActionROD(final String url, final String sessionKey, final String sessionId, final int actionRodType) {

        startRodCall(url, sessionKey, sessionId, actionRodType, new TAction<String>() {
            @Override
            public void execute(String param) {
                //broadcast
                LocalBroadcastManager.getInstance(VODService.this).sendBroadcast(new Intent("rodSuccess").putExtra("success", true).putExtra("actionType", actionRodType));
            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                // Failure carries the mapped result code text from resultCodeString, not param.
                LocalBroadcastManager.getInstance(VODService.this).sendBroadcast(new Intent("rodSuccess").putExtra("success", false).putExtra("rodFail", resultCodeString));
            }
        });
    }

    /**
     * synchronized serializes calls on this instance, and the request body is an empty JSON
     * object.
     */
    public synchronized void initVOD(String serverUrl, final String sessionKey, final String sessionId, TAction<String> good, TAction<String> bad) {
        //http request
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit()); //Timeout Limit
        JSONObject sentData  = new JSONObject();

        try {

            HttpPost post = new HttpPost(serverUrl);


            post =AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, serverUrl, sessionId, sessionKey);
            // The clock starts after encryption and just before execute, so the reported time
            // covers the round trip and reading the header.
            long currentTime = takeCurrentTime();
            HttpResponse hr = client.execute(post);

            if (hr != null) {

                JSONObject finalResult = new JSONObject();
                // The second header is converted as in startRodCall, but strResponse is not passed
                // on. A response with fewer than two headers throws here and reaches bad.
                finalResult.put(hr.getAllHeaders()[1].getName().trim(), hr.getAllHeaders()[1].getValue().trim());
                String strResponse =  finalResult.toString();

                // Appending "" turns the long into its decimal string, so 250 ms becomes "250".
                good.execute(takeTimeUntilResponse(currentTime) +"");
            }


        } catch (Exception e) {
            e.printStackTrace();
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    public synchronized void startRodCall(String serverUrl, String sessionKey, String sessionId, int actionRodType, TAction<String> good, TAction<String> bad) {
        //http request
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit()); //Timeout Limit

        JSONObject sentData  = new JSONObject();
        HttpPost post = new HttpPost(serverUrl);



        try {

            // The action type is the only field in the body.
            sentData.put("Action",actionRodType);

            post =AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, serverUrl, sessionId,sessionKey);

            HttpResponse hr = client.execute(post);

            // strResponse stays "" when hr is null, and new JSONObject("") then throws, sending
            // the parse message to bad.
            String strResponse = "";


            if(hr != null){

                JSONObject finalResult = new JSONObject();
                finalResult.put(hr.getAllHeaders()[1].getName().trim(), hr.getAllHeaders()[1].getValue().trim());
                strResponse =finalResult.toString();
            }

                resultCodeString = "";
                String resultCodeStatus ="";

                // Re-parses the one-entry object built from the header so its key can be checked
                // against both result code names.
                JSONObject jsonObjectParam = new JSONObject(strResponse);


                // For "Result-Code", the status becomes "ok" only when the code is 0, and
                // resultCodeString holds the mapped text.
                if (jsonObjectParam.has("Result-Code")) {
                    resultCodeString =  ResultCodes.returnIntegerResult(jsonObjectParam.getInt("Result-Code"));

                    if((jsonObjectParam.getInt("Result-Code")) == 0){
                        resultCodeStatus ="ok";
                    }

                }
                // "ResultCode" is checked second and overwrites resultCodeString. When the mapped
                // text has the form "text|status", the part before the bar becomes
                // resultCodeString and the part after becomes the status, so "Done|ok" gives
                // "Done" and "ok". Without a bar, the status keeps its earlier value.
                if (jsonObjectParam.has("ResultCode")) {
                    String test =  ResultCodes.returnIntegerResult(jsonObjectParam.getInt("ResultCode"));
                    resultCodeString  = test;

                    if(test.contains("|")){
                        // The bar is escaped because split takes a regular expression, in which a
                        // bare "|" matches the empty string and would split between every
                        // character.
                        resultCodeString = test.split("\\|")[0];
                        resultCodeStatus = test.split("\\|")[1];

                    }


                }

                // Only the exact status "ok" counts as success, and both callbacks receive the
                // JSON string.
                if(resultCodeStatus.equals("ok")) {

                    good.execute(strResponse);
                } else{
                    bad.execute(strResponse);
                }



        } catch (Exception e) {
            e.printStackTrace();
            bad.execute(e.getMessage());
        } finally {
            // Releases the connection after success, failure or exception.
            client.getConnectionManager().shutdown();
        }
    }

    public String convertStreamToString(java.io.InputStream is) {
        // "\\A" anchors at the start of input, so next() returns the entire stream, and an empty
        // stream yields "".
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private long takeCurrentTime(){
        return System.currentTimeMillis();
    }
    /**
     * Logs the three values and returns the milliseconds elapsed since takenTime. Each
     * currentTimeMillis call reads the clock anew, so the logged total and the returned value can
     * differ slightly.
     */
    private long takeTimeUntilResponse(long takenTime){
        Log.d("taken time :", " " +takenTime);
        Log.d("current time :", " "+ System.currentTimeMillis());
        Log.d("total :", " "+(System.currentTimeMillis() - takenTime));
        return System.currentTimeMillis() - takenTime;
    }
}
