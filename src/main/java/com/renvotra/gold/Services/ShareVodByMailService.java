/*
 * Posts a list of e-mail recipients for a VOD to a server in an encrypted session request, and
 * reports the outcome by local broadcast. startActionShareVod packs the URL, session key, session
 * id, camera number and recipients JSON into an intent. onHandleIntent reads all of these except
 * the camera number and passes them on through handleActionShareVodPlayback to initShareVod.
 * initShareVod calls one of two callbacks, and both broadcast "playbackSuccess" with a success
 * flag.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ShareVodByMailService extends IntentService {
    private static final String ACTION_SHARE_VOD = "com.renvotra.gold.Services.action.sharevod";

    private static final String EXTRA_URL = "com.renvotra.gold.Services.extra.url";
    private static final String EXTRA_SESSION_KEY = "com.renvotra.gold.Services.extra.sessionkey";
    private static final String EXTRA_SESSION_ID = "com.renvotra.gold.Services.extra.sessionid";
    private static final String SHARE_VIDEO_EMAIL_JSON_EXTRA = "com.renvotra.gold.Services.extra.shareVideoEmailJson";
    private static final String SHARE_VIDEO_CAMERA_NUMBER = "com.renvotra.gold.Services.extra.cameraNumber";


    public static void stopService(Context context){
        Intent intent = new Intent(context, ShareVodByMailService.class);
        context.stopService(intent);
    }
    /**
     * The recipients must be passed as the text of a JSON array, since initShareVod parses them
     * with JSONArray.
     */
    public static void startActionShareVod(Context context, String url, String sessionKey, String sessionId, int cameraNumber, String shareVideoEmailJson) {
        Intent intent = new Intent(context, ShareVodByMailService.class);
        intent.setAction(ACTION_SHARE_VOD);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SESSION_KEY, sessionKey);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(SHARE_VIDEO_CAMERA_NUMBER, cameraNumber);
        intent.putExtra(SHARE_VIDEO_EMAIL_JSON_EXTRA, shareVideoEmailJson);

        context.startService(intent);
    }


    public ShareVodByMailService() {
        super("ShareVodByMailService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with no action or another action are ignored, so only intents built by
        // startActionShareVod do anything.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SHARE_VOD.equals(action)) {
                String url = intent.getStringExtra(EXTRA_URL);
                String sessionKey = intent.getStringExtra(EXTRA_SESSION_KEY);
                String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
                String shareVideoEmailJson = intent.getStringExtra(SHARE_VIDEO_EMAIL_JSON_EXTRA);
                handleActionShareVodPlayback(url,sessionKey,sessionId,shareVideoEmailJson);
            }
        }
    }


    private void handleActionShareVodPlayback( String strUrl, String sessionKey, String sessionId, String shareVideoEmailJson) {
        initShareVod(strUrl, sessionKey, sessionId,
        shareVideoEmailJson, new TAction<String>() {
            @Override
            public void execute(String param) {
                Log.d("playbackSuccess",param);
                // Both outcomes use the same action, "playbackSuccess". Receivers tell them apart
                // by the success extra, and a failure also carries the error text as param.
                LocalBroadcastManager.getInstance(ShareVodByMailService.this).sendBroadcast(new Intent("playbackSuccess").putExtra("success",true));
            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                Log.d("playbackFail",param);
                LocalBroadcastManager.getInstance(ShareVodByMailService.this).sendBroadcast(new Intent("playbackSuccess").putExtra("success",false).putExtra("param",param));
            }
        });

    }

    /**
     * Synchronized on the service, so two calls on the same instance never send at the same time.
     * On success, good gets a JSON object built from the reply's second header. On failure, bad
     * gets a status or exception message. A null response calls neither callback.
     */
    public synchronized void initShareVod(final String strUrl, String sessionKey, String sessionId,String shareVideoEmailJson, final TAction<String> good, final TAction<String> bad){
        HttpPost httppost;
        HttpClient client = new DefaultHttpClient();
        // Only the connect timeout is set here; this method sets no limit on waiting for the
        // reply.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit()); //set the timeout on request
        JSONObject sentData = new JSONObject();
        String loginStringResponse =  null;
        try {
            httppost = new HttpPost(strUrl);
            // A recipients string that is not a JSON array throws here, and the parse message is
            // passed to bad.
            sentData.put("Recipients", new JSONArray(shareVideoEmailJson));
            httppost = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, strUrl, sessionId, sessionKey);
            final HttpResponse response = client.execute(httppost);
            if (response != null) {
                int statusCode = response.getStatusLine().getStatusCode();
                // Any status outside 200–299 is a failure; for example, 404 gives bad the text
                // "HTTP status 404". The return still runs the finally block, so the client is
                // shut down.
                if (statusCode < 200 || statusCode >= 300) {
                    bad.execute("HTTP status " + statusCode);
                    return;
                }
                //report the second header of the response as a name/value pair
                JSONObject toReturn = new JSONObject();
                Header[] headers = response.getAllHeaders();
                // Example: a second header "X-Id: abc" becomes {"X-Id":"abc"}. A reply with fewer
                // than two headers throws an index exception, which is caught below and passed to
                // bad.
                toReturn.put(headers[1].getName().trim(),headers[1].getValue().trim());
                loginStringResponse = toReturn.toString();

                good.execute(loginStringResponse);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("playbackHTTPsss", "Error on funds " + e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            // The connection manager is shut down on every path, including the early return above.
            client.getConnectionManager().shutdown();
        }
    }

    public  String convertStreamToString(InputStream is)
    {
        // The \A delimiter matches only at the start of the input, so the scanner returns the
        // whole stream as one token. An empty stream has no token and yields "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
