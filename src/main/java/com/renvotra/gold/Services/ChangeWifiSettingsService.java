/*
 * Runs two background jobs on the IntentService worker thread, chosen by the intent action:
 * pushing a new Wi-Fi SSID and passphrase to a device over HTTP, and reading the public WAN
 * address from an echo page. The static start helpers build the intents, onHandleIntent dispatches
 * them, and the Wi-Fi outcome goes back to the app as a local broadcast named
 * wifiConfigurationChanged carrying a success flag and a param string. The WAN lookup broadcasts
 * nothing; it stores the parsed address in ConstantsData. The lookup uses a lazily built static
 * client shared by every call, while each Wi-Fi request makes and shuts down its own.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Interfaces.TAction;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class ChangeWifiSettingsService extends IntentService {

    /**
     * Used only by getWanIP; built on first use with 2000 ms connect and read timeouts, then
     * reused across calls and service instances.
     */
    public static HttpClient client;
    String resultCodeString;

    public static final String ACTION_CHANGE_WIFI_SETTING = "wifi";
    public static final String ACTION_GET_WAN_IP = "wan_ip";

    public ChangeWifiSettingsService() {
        super("ChangeWifiSettingsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Dispatches on the action set by the start helpers; an intent with any other action does
        // nothing.
        if (intent != null  && intent.getAction().equals(ACTION_CHANGE_WIFI_SETTING)) {
            final String url = intent.getStringExtra("httpUrl");
            final String ssid = intent.getStringExtra("ssid");
            final String password = intent.getStringExtra("wifiPassword");
            handleActionInstallerSessionRequest(url, ssid, password);
        } else if (intent != null && intent.getAction().equals(ACTION_GET_WAN_IP)) {
            getWanIP();
        }
    }

    /**
     * Copies only the httpUrl, ssid and wifiPassword extras from the caller's intent into a new
     * explicit intent, so any other extras on it are not forwarded.
     */
    public static void startActionChangeWifiSetting(Context context, Intent intent) {
        Intent intentForWifi = new Intent(context, ChangeWifiSettingsService.class);
        intentForWifi.setAction(ACTION_CHANGE_WIFI_SETTING);
        intentForWifi.putExtra("httpUrl", intent.getStringExtra("httpUrl"));
        intentForWifi.putExtra("ssid", intent.getStringExtra("ssid"));
        intentForWifi.putExtra("wifiPassword", intent.getStringExtra("wifiPassword"));
        context.startService(intentForWifi);
    }

    public static void startActionGetWanIP(Context context){
        Intent intentGetWanIp = new Intent(context, ChangeWifiSettingsService.class);
        intentGetWanIp.setAction(ACTION_GET_WAN_IP);
        context.startService(intentGetWanIp);
    }

    /**
     * Turns the callbacks of changeWifiSettings into broadcasts: both outcomes use the same
     * wifiConfigurationChanged action and differ in the success extra, with param holding the Date
     * JSON on success and the string bad on failure.
     */
    private void handleActionInstallerSessionRequest(String url, String ssid, String password) {
        changeWifiSettings(url, ssid, password, new TAction<String>() {
            @Override
            public void execute(String param) {
                LocalBroadcastManager.getInstance(ChangeWifiSettingsService.this).sendBroadcast(new Intent("wifiConfigurationChanged").putExtra("success", true).putExtra("param", param));
            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {

                LocalBroadcastManager.getInstance(ChangeWifiSettingsService.this).sendBroadcast(new Intent("wifiConfigurationChanged").putExtra("success", false).putExtra("param", param));
            }
        });

    }

    /**
     * Sends a blocking POST whose body is {"Wifi":{"SSID":ssid,"Passphrase":password}} to
     * serverUrl plus /app/wifi/set and reports through good or bad. Only the connect timeout is
     * set, taken from ConstantsData.
     */
    public void changeWifiSettings(String serverUrl, String ssid, String password, TAction<String> good,
                                   TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(),
                ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData = new JSONObject();
        JSONObject userData = new JSONObject();
        try {
            userData.put("SSID", ssid);
            userData.put("Passphrase", password);
            sentData.put("Wifi", userData);

            String finalServerUrl = serverUrl + "/app/wifi/set";
            HttpPost post = new HttpPost(finalServerUrl);
            StringEntity se = new StringEntity(sentData.toString(), "UTF-8");
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);
            HttpResponse response = client.execute(post);
            String strResponse = "";

            // Success needs both a Date response header and a 2xx status: a 204 reply with a Date
            // header passes good the JSON {"Date":"<header value>"}, while a 200 reply without
            // Date goes to bad.
            if (response != null) {
                JSONObject result = new JSONObject();
                Header dateHeader = response.getFirstHeader("Date");
                if (dateHeader != null) {
                    result.put(dateHeader.getName().trim(), dateHeader.getValue().trim());
                }
                int statusCode = response.getStatusLine().getStatusCode();
                strResponse = result.toString();
                Log.d("cameraLabel", "response: " + strResponse);
                if(strResponse.contains("Date") && statusCode >= 200 && statusCode < 300){
                    good.execute(strResponse);
                }
                else {
                    strResponse = "bad";
                    bad.execute(strResponse);
                }
                Log.d("response", "login attempt" + strResponse);
            } else {
                strResponse = "bad";
                bad.execute(strResponse);
            }
        } catch (Exception e) {
            // Any failure, such as a connection timeout or a JSON error, reaches bad as the fixed
            // string bad rather than the exception message.
            e.printStackTrace();
            bad.execute("bad");
        } finally {
            // Runs on every path so this call's own client releases its connections.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Fetches the echo page, joins its lines with no separator and keeps the text between the
     * first = and the next <br>; a body a=xyz<br>b stores xyz. Any failure, including a body with
     * no = so that index 1 is out of range, is only logged and setWanIP is not called.
     */
    public static void getWanIP(){

            // trying to get ip from echo server

            if(client == null) {
                // create httpParams
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 2000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the timeout after connection established
                int timeoutSocket = 2000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                client = new DefaultHttpClient(httpParameters);
            }
            try {
                HttpGet request = new HttpGet("http://www.wanip.example/echoip.aspx");
                InputStream in = client.execute(request).getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder str = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    str.append(line );
                }
                in.close();
                String[] splitedstr = str.toString().split("=");
                String wanIP = splitedstr[1].split("<br>")[0];
                ConstantsData.getInstance().setWanIP(wanIP);

            } catch (Throwable t) {
                t.printStackTrace();
            }



    }
}
