/*
 * Sends one request asking a device's HTTP endpoint to play a recording, runs it on the
 * IntentService worker thread, and reports the outcome through local broadcasts. Callers use
 * startActionPlayBackInit, which packs the connection and item details into an Intent.
 * onHandleIntent unpacks them, and handleActionVideoPlayback builds the "/recording/play" URL and
 * wraps the two outcomes in callbacks. initVideoPlayback then performs the encrypted POST. The
 * isPush flag carried in the Intent decides which broadcast action receivers get.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class VIdeoPlaybackService extends IntentService{
    /**
     * The extra keys are private, so only the static starter in this class builds an Intent that
     * onHandleIntent reads correctly.
     */
    private static final String EXTRA_IP_ADDRESS = "com.renvotra.gold.Services.extra.ip";
    private static final String EXTRA_HTTP_PORT = "com.renvotra.gold.Services.extra.por";
    private static final String EXTRA_SESSION_KEY = "com.renvotra.gold.Services.extra.sessionkey";
    private static final String EXTRA_SESSION_ID = "com.renvotra.gold.Services.extra.sessionid";
    private static final String EXTRA_ITEM_ID = "com.renvotra.gold.Services.extra.itemId";
    private static final String EXTRA_CAMERA_NUMBER = "com.renvotra.gold.Services.extra.cameraNumber";
    private static final String EXTRA_ACTION = "com.renvotra.gold.Services.extra.action";
    private static final String EXTRA_VIDEO_FILE = "com.renvotra.gold.Services.extra.video.file";
    private static final String ACTION_PLAYBACK_STREAM = "com.renvotra.gold.Services.action.VideoPlayback";

    /**
     * The explicit Intent only identifies this service component to stop, so it needs no action or
     * extras.
     */
    public static void stopService(Context context) {
        Intent intent = new Intent(context, VIdeoPlaybackService.class);
        context.stopService(intent);
    }

    /**
     * Each call queues one request, and IntentService handles queued intents one after another on
     * a single worker thread. isPush is stored under a literal key rather than a constant, so the
     * reader must use the same "isPush" string.
     */
    public static void startActionPlayBackInit(Context context, String ip, String por, String sessionKey, String sessionId, String itemId, String fileNameForDownload, int action, boolean isPush) {

        Intent intent = new Intent(context, VIdeoPlaybackService.class);
        intent.setAction(ACTION_PLAYBACK_STREAM);
        intent.putExtra(EXTRA_IP_ADDRESS, ip);
        intent.putExtra(EXTRA_HTTP_PORT, por);
        intent.putExtra(EXTRA_SESSION_KEY,sessionKey);
        intent.putExtra(EXTRA_SESSION_ID,sessionId);
        intent.putExtra(EXTRA_ITEM_ID,itemId);
        intent.putExtra(EXTRA_VIDEO_FILE,fileNameForDownload);
        intent.putExtra(EXTRA_ACTION,action);
        intent.putExtra("isPush", isPush);
        context.startService(intent);
    }

    /**
     * The name given to super names the worker thread that IntentService creates.
     */
    public VIdeoPlaybackService(){
        super("VideoPlaybackService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An Intent with any other action is ignored, so no broadcast is sent for it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PLAYBACK_STREAM.equals(action)) {
                final String ip = intent.getStringExtra(EXTRA_IP_ADDRESS);
                final String port = intent.getStringExtra(EXTRA_HTTP_PORT);
                final String sessionKey = intent.getStringExtra(EXTRA_SESSION_KEY);
                final String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
                final String itemId = intent.getStringExtra(EXTRA_ITEM_ID);
                final String fileNameForDownload = intent.getStringExtra(EXTRA_VIDEO_FILE);
                // A missing action extra becomes -1, and a missing isPush becomes false, which
                // selects the non-push broadcasts.
                final int actionParam = intent.getIntExtra(EXTRA_ACTION,-1);
                final boolean isPush = intent.getBooleanExtra("isPush", false);
                handleActionVideoPlayback(ip, port, sessionKey, sessionId, itemId, fileNameForDownload, actionParam, isPush);
            }
        }
    }

    private void handleActionVideoPlayback(final String ip, final String port, final String sessionKey, final String sessionId, final String itemId, final String fileNameForDownload, final int action, final boolean isPush) {
        // The URL is plain HTTP built from the raw ip and port strings, so a null ip puts the text
        // "null" in the host part.
        String urlDeviceLog = "http://" + ip + ":" + port + "/recording/play";

        initVideoPlayback(urlDeviceLog, sessionKey, sessionId, itemId, action, new TAction<String>() {
            @Override
            public void execute(String param) {
                //broadcast
                if(isPush) {
                    // A push request reports only the result string. The non-push broadcast also
                    // echoes all connection details and the file name back to receivers under the
                    // push* and item720pFileName keys.
                    LocalBroadcastManager.getInstance(VIdeoPlaybackService.this).sendBroadcast(new Intent("playbackForPushSuccess").putExtra("success", true).putExtra("param", param));

                }else{
                    LocalBroadcastManager.getInstance(VIdeoPlaybackService.this).sendBroadcast(new Intent("playbackSuccess").putExtra("success", true).putExtra("param", param).putExtra("pushIP", ip).putExtra("pushPort", port).putExtra("pushSession", sessionKey).putExtra("pushSessionId", sessionId).putExtra("pushItemID", itemId).putExtra("item720pFileName", fileNameForDownload));
                }
            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
            // Failure reuses the success action names with success=false, and param is the
            // exception message, which may be null.
            if(isPush)
                LocalBroadcastManager.getInstance(VIdeoPlaybackService.this).sendBroadcast(new Intent("playbackForPushSuccess").putExtra("success", false).putExtra("param", param));
                else
                LocalBroadcastManager.getInstance(VIdeoPlaybackService.this).sendBroadcast(new Intent("playbackSuccess").putExtra("success", false).putExtra("param", param));

            }
        });
    }

    /**
     * synchronized serializes calls on this instance. Each call creates its own client, and the
     * connection setup is limited by the configured timeout.
     */
    public synchronized void initVideoPlayback(String serverUrl, final String sessionKey, final String sessionId, String itemId, int action, TAction<String> good, TAction<String> bad) {
        //http request
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit()); //Timeout Limit

        JSONObject sentData  = new JSONObject();

        try {

            HttpPost post = new HttpPost(serverUrl);
            // The request body is a JSON object with the single key "GUID".
            sentData.put("GUID", itemId);


            // The post built above is replaced by the one returned here, which carries the
            // encrypted form of sentData for this session.
            post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, serverUrl, sessionId, sessionKey);

            HttpResponse hr = client.execute(post);

            if (hr != null) {
                JSONObject finalResult = new JSONObject();
                // Only the second response header is forwarded: its trimmed name and value become
                // a one-entry JSON object, so a header "X: 1" gives {"X":"1"}. A response with
                // fewer than two headers throws here and ends in bad instead of good.
                finalResult.put(hr.getAllHeaders()[1].getName().trim(), hr.getAllHeaders()[1].getValue().trim());
                String strResponse = finalResult.toString();
                good.execute(strResponse);
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the network, encryption or JSON steps reaches bad with its
            // message.
            bad.execute(e.getMessage());
        } finally {
            // Shutting the connection manager down in finally releases the connection whether the
            // call returned or threw.
            client.getConnectionManager().shutdown();
        }
    }

    public String convertStreamToString(java.io.InputStream is) {
        // "\\A" matches only at the start of input, so next() returns the whole stream as one
        // token, and an empty stream yields "".
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
