/*
 * Sends requests to a remote server on worker threads and reports each outcome through success and
 * failure callbacks. getInfoNew joins site names and email addresses, paired by index, into one
 * query string and sends a GET to the /v5/site path, either on a given host or on the base URL
 * from SwanInfo. pingStatus has AESCrypt build a POST with a password from RuntimeStatusManager,
 * reads the reply with the same password and wraps it in a JSON object. The callbacks run on the
 * worker thread, not on the caller's thread.
 */
package com.renvotra.gold.Managers;

import android.util.Log;

import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Encryption.AESCrypt;
import com.renvotra.gold.HttpCustomClient.CustomHttpClient;
import com.renvotra.gold.HttpCustomClient.HttpClient;
import com.renvotra.gold.HttpCustomClient.HttpGet;
import com.renvotra.gold.HttpCustomClient.HttpPost;
import com.renvotra.gold.HttpCustomClient.HttpResponse;
import com.renvotra.gold.Interfaces.TAction;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONObject;

public class ServerApi {
    // Singleton instance
    private static volatile ServerApi instance;

    private ServerApi() {
    }

    public static ServerApi getInstance() {
        // Reads the volatile field once into a local, so once the instance exists each call costs
        // one volatile read and takes no lock.
        ServerApi result = instance;
        if (result == null) {
            synchronized (ServerApi.class) {
                // Checked again under the lock because another thread may have made the instance
                // between the first check and entering the block.
                result = instance;
                if (result == null) {
                    instance = result = new ServerApi();
                }
            }
        }
        return result;
    }


    /**
     * The lock covers only creating and starting the thread, so requests from separate calls can
     * still run at the same time. emailAddress must hold at least as many entries as site.
     */
    public synchronized void getInfoNew(final ArrayList<String> site, final ArrayList<String> emailAddress, final String newServer, final TAction<String> actionDone, final TAction<String> actionFailed) {
        new Thread() {
            @Override
            public void run() {
                HttpClient httpClient = new HttpClient();
                httpClient.setSocketTimeout(10000);
                httpClient.setReadTimeout(10000);

                String[] sitesParm = new String[site.size()];
                for (int i = 0; i < site.size(); i++) {
                    try {
                        String email = emailAddress.get(i);
                        // For site "a b" and email "x@y", UTF-8 URL encoding gives
                        // name=a+b&email=x%40y.
                        sitesParm[i] = "name=" + URLEncoder.encode(site.get(i), "UTF-8") + "&email=" + (email != null ? URLEncoder.encode(email, "UTF-8") : null);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                StringBuilder temp = new StringBuilder();
                // Joins the entries with "&" and adds none after the last one, so two entries give
                // name=a&email=b&name=c&email=d.
                for (int i = 0; i < sitesParm.length; i++) {
                    if (sitesParm.length == 1 || i == sitesParm.length - 1) {
                        temp.append(sitesParm[i]);
                    } else {
                        temp.append(sitesParm[i]).append("&");
                    }

                }


                String url;
                if (newServer != null) {
                    url = "https://" + newServer + "/v5/site?" + temp.toString();
                } else
                    url = SwanInfo.getNewServerURL() + "/v5/site?" + temp.toString();


                // With an empty site list the query is empty, and no request is sent.
                if (!temp.toString().equals("")) {
                    try {
                        HttpGet httpRequest = new HttpGet(url);
                        httpRequest.setHeader("application/json", "charset=utf-8");
                        HttpResponse response = httpClient.execute(httpRequest);
                        if (response != null) {
                            // handleResponse takes no argument, so the body comes from the same
                            // client that ran the request.
                            String result = httpClient.handleResponse();

                            actionDone.execute(result);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        actionFailed.execute(ex.getMessage());
                    }
                }

            }
        }.start();
    }


    public String convertStreamToString(java.io.InputStream is) {
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }


    /**
     * Like getInfoNew, the lock is held only while the thread starts. Each call uses its own
     * client with 10-second socket and read timeouts.
     */
    public synchronized void pingStatus(final String urlString, final TAction<String> actionDone, final TAction<String> actionFailed) {
        new Thread() {
            @Override
            public void run() {
                HttpClient httpPinstatusClient = new HttpClient();
                httpPinstatusClient.setSocketTimeout(10000);
                httpPinstatusClient.setReadTimeout(10000);
                JSONObject jsonObject = new JSONObject();
                try {

                    HttpPost request = new HttpPost(urlString);
                    HttpResponse response = null;

                    // Only URLs that do not contain /app/pingstatus are sent. AESCrypt rebuilds
                    // the request from an empty JSON object and the site-registration password,
                    // replacing the plain HttpPost above.
                    if (!urlString.contains("/app/pingstatus")) {
                        request = AESCrypt.setPostParamsWithModulePassNewEncryption(jsonObject, urlString, RuntimeStatusManager.getInstance().getTempServerPasswordSiteRegistration());
                        response = httpPinstatusClient.execute(request);
                    }

                    if (response != null) {
                        if (response.getResultCode() == 200) {
                            JSONObject json = new JSONObject();

                            // With a Result-Code header value of 0 the output is
                            // {"Result-Code":"0","params":{...}}, and params holds the body that
                            // AESCrypt read with the same password.
                            json.put(CustomHttpClient.getHeaderByName("Result-Code", response).getName().trim(), CustomHttpClient.getHeaderByName("Result-Code", response).getValue().trim());
                            String modifiedJSON = AESCrypt.getStringResponseForHD78(response, RuntimeStatusManager.getInstance().getTempServerPasswordSiteRegistration());
                            json.put("params", new JSONObject(modifiedJSON));
                            String finalJson = json.toString();

                            actionDone.execute(finalJson);
                        } else {
                            Log.d("HTTPsss", "Error on funds ");
                            actionFailed.execute("bad");
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    Log.d("HTTPsss", "Error on funds " + e.getMessage());
                    actionFailed.execute(e.getMessage());
                }
            }
        }.start();


    }


}
