/*
 * Runs billing HTTP requests on the IntentService worker thread and reports each outcome to the
 * app through local broadcasts. The static start helpers put an action and its extras into an
 * intent. onHandleIntent dispatches on that action to one of three blocking request methods,
 * passing a success callback and a failure callback. Each callback sends a broadcast, and
 * receivers tell failure apart by a boolean fail extra. The plans request builds its query from
 * device identifiers in the RuntimeStatusManager singleton: from the logged-in site's data when
 * present, otherwise from the temporary wifi camera, IP150 and PCS entries.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingProcessService extends IntentService {

    /**
     * Package-private action names that onHandleIntent compares against, so only these three
     * values trigger work.
     */
    static final String ACTION_Client_TOKEN = "action_extra_client_token";
    static final String ACTION_Client_DATA = "action_extra_client_data";
    static final String ACTION_PLANS_PAYMENT = "action_extra_plans_payment";

    /**
     * The name passed to super names the IntentService worker thread; queued intents run there one
     * at a time.
     */
    public BillingProcessService() {
        super("BillingProcessService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without an action, or with an unknown one, is dropped and no broadcast is
        // sent.
        if (intent.getAction() != null)
            if (intent.getAction().equals(ACTION_Client_TOKEN)) {
                getClientToken(new TAction<String>() {
                    @Override
                    public void execute(String params) {
                        // The token body is parsed, sitePosition from the request intent is merged
                        // in, and both are broadcast together so the receiver knows which list
                        // entry asked.
                        try {
                            JSONObject jsonObj = new JSONObject(params);
                            // startActionGetClientToken always sets this extra. Without it, getInt
                            // below throws, the catch prints the error, and no broadcast is sent.
                            if (intent.hasExtra("sitePosition")) {
                                jsonObj.put("sitePosition", intent.getIntExtra("sitePosition", -1));
                            }
                            // A body that parses but has no "token" key sends no broadcast,
                            // neither success nor failure.
                            if (jsonObj.has("token")) {
                                LocalBroadcastManager.getInstance(BillingProcessService.this)
                                        .sendBroadcast(new Intent("clientTokenReceived")
                                                .putExtra("token", jsonObj.getString("token"))
                                                .putExtra("sitePosition", jsonObj.getInt("sitePosition")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new TAction<String>() {
                    // Failure broadcast: same action as success, but carrying only
                    // failToReceiveToken=true, so receivers must check that extra before reading
                    // token.
                    @Override
                    public void execute(String params) {
                        LocalBroadcastManager.getInstance(BillingProcessService.this)
                                .sendBroadcast(new Intent("clientTokenReceived")
                                        .putExtra("failToReceiveToken", true));
                    }
                });
            } else if (intent.getAction().equals(ACTION_Client_DATA)) {
                sendClientData(intent.getStringExtra("dataToSend"), new TAction<String>() {
                    @Override
                    public void execute(String params) {
                        // The raw response body is forwarded unparsed under "params"; interpreting
                        // it is up to the receiver.
                        LocalBroadcastManager.getInstance(BillingProcessService.this)
                                .sendBroadcast(new Intent("clientPaymentDataReceived")
                                        .putExtra("params", params));
                    }
                }, new TAction<String>() {
                    @Override
                    public void execute(String params) {
                        LocalBroadcastManager.getInstance(BillingProcessService.this)
                                .sendBroadcast(new Intent("clientPaymentDataReceived")
                                        .putExtra("failToReceiveData", true));
                    }
                });
            } else if (intent.getAction().equals(ACTION_PLANS_PAYMENT)) {
                // Receivers get plansDataReceived with either the raw body under "plans" or
                // failToReceivePlans=true.
                getPlansPayment(intent.getStringExtra("siteID"), intent.getStringExtra("userEmail"), new TAction<String>() {
                    @Override
                    public void execute(String params) {
                        //just report the response
                        if (params.contains("plans")) {
                            // Sent only when the body contains the text "plans". Any other
                            // successful body produces no broadcast at all.
                            LocalBroadcastManager.getInstance(BillingProcessService.this)
                                    .sendBroadcast(new Intent("plansDataReceived")
                                            .putExtra("plans", params));
                        }
                    }
                }, new TAction<String>() {
                    @Override
                    public void execute(String params) {
                        LocalBroadcastManager.getInstance(BillingProcessService.this)
                                .sendBroadcast(new Intent("plansDataReceived")
                                        .putExtra("failToReceivePlans", true));

                    }
                });
            }

    }

    /**
     * Starts this service to perform action ACTION_PLANS_PAYMENT with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startGetPlansForPayment(Context context, String siteID, String userEmail) {
        // The IntentService queues this intent behind any in-flight work; the result arrives later
        // as a plansDataReceived broadcast.
        Intent intent = new Intent(context, BillingProcessService.class);
        intent.setAction(ACTION_PLANS_PAYMENT);
        intent.putExtra("siteID", siteID);
        intent.putExtra("userEmail", userEmail);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action ACTION_Client_TOKEN with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionGetClientToken(Context context, int sitePosition) {
        // The position is echoed back in the clientTokenReceived broadcast.
        Intent intent = new Intent(context, BillingProcessService.class);
        intent.putExtra("sitePosition", sitePosition);
        intent.setAction(ACTION_Client_TOKEN);
        context.startService(intent);
    }

    /**
     * Starts the ACTION_Client_DATA request; dataToSend must be a JSON object string, and the
     * result arrives as a clientPaymentDataReceived broadcast.
     */
    public static void startActionClientDataToPMH(Context context, String dataToSend) {
        Intent intent = new Intent(context, BillingProcessService.class);
        intent.setAction(ACTION_Client_DATA);
        intent.putExtra("dataToSend", dataToSend);
        context.startService(intent);
    }

    /**
     * Blocks the calling thread until the POST finishes. synchronized on the service instance, so
     * calls from other threads also run one at a time with the other two request methods.
     */
    public synchronized void sendClientData(String dataToSend, TAction<String> onGoodResponse, TAction<String> onBadResponse) {

        HttpClient httpclient = new DefaultHttpClient();
        // Only the connection-establishment timeout is set from ConstantsData; reading the
        // response has no timeout set here.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        HttpResponse response = null;
        try {
            String url = "https://api.billing-portal.example/v1/billing/purchase";
            HttpPost post = new HttpPost(url);
            // Parsing and re-serialising checks that dataToSend is a JSON object. A malformed
            // string throws here, before any request, and reaches onBadResponse through the catch
            // below.
            JSONObject jsonObj = new JSONObject(dataToSend);
            StringEntity se = new StringEntity(jsonObj.toString());
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);

            response = httpclient.execute(post);

            if (response != null) {
                BasicResponseHandler handler = new BasicResponseHandler();
                // BasicResponseHandler returns the body only for status codes below 300; otherwise
                // it throws an HttpResponseException, which the catch turns into onBadResponse
                // with its message.
                String res = handler.handleResponse(response);
                onGoodResponse.execute(res);

            } else {
                onBadResponse.execute("failure");

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("pmh param", "Error on funds " + e.getMessage());
            onBadResponse.execute(e.getMessage());

        } finally {
            // Runs after either callback returns, so the connection manager is shut down only once
            // the callback has finished with the body.
            httpclient.getConnectionManager().shutdown();

        }
    }

    /**
     * GET for a payment client token; the body goes unchanged to onGoodResponse, which expects
     * JSON with a "token" key.
     */
    public synchronized void getClientToken(TAction<String> onGoodResponse, TAction<String> onBadResponse) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        HttpResponse response;
        String serverUrl = "https://api.billing-portal.example/v1/billing/client_token";
        try {
            HttpGet httpGet = new HttpGet(serverUrl);
            httpGet.setHeader("application/json", "charset=utf-8");
            response = client.execute(httpGet);

            if (response != null) {
                BasicResponseHandler handler = new BasicResponseHandler();
                String res = handler.handleResponse(response);
                onGoodResponse.execute(res);
            }
        } catch (IOException e) {
            e.printStackTrace();
            onBadResponse.execute(e.getMessage());
        }

    }

    /**
     * Builds a query of repeated mac, serial and cpsn parameters, one triple per device, then GETs
     * the plan list for that site and email.
     */
    public synchronized void getPlansPayment(String siteID, String email, TAction<String> onGoodResponse, TAction<String> onBadResponse) {
        // Each entry is one "key=value" string. Triples are added in the order mac, serial, cpsn,
        // and the URL step below relies on that flat list.
        ArrayList<String> macs = new ArrayList<>();
        int i = 0;

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        HttpResponse response;
        try {
            // Non-null site data means a logged-in site. Otherwise the temporary wifi and setup
            // entries held on RuntimeStatusManager are used.
            if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData() != null) {
                if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getSitePmhData() != null) {
                    // Refreshes the camera list and IP150 from the raw site data before the loop
                    // reads them, so the query matches that data. PCS is not refreshed here.
                    RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().setCameraFromPMHModelArrayList(SitesListActivity.extractCameras(RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getSitePmhData()));
                    RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().setIp150(SitesListActivity.extractIP150(RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getSitePmhData()));
                }
                // Each camera always adds a triple for its camera MAC, with empty values where
                // fields are null. A second triple is added only when it has a wifi MAC. In this
                // branch the cpsn value is the panel serial.
                for (i = 0; i < RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().size(); i++) {
                    if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i).getCameraMacAddress() != null) {
                        macs.add("mac=" + RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i).getCameraMacAddress().replace(":", ""));
                    } else {
                        macs.add("mac=");
                    }
                    if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i).getSerialCameraNumber() != null) {
                        macs.add("serial=" + RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i).getSerialCameraNumber());
                    } else {
                        macs.add("serial=");
                    }
                    if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getPanelSerialNo() != null) {
                        macs.add("cpsn=" + RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getPanelSerialNo());
                    } else {
                        macs.add("cpsn=");
                    }
                    // The wifi MAC triple repeats the camera's serial and the panel serial, so one
                    // camera can send two mac entries with the same serial.
                    if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i).getWifiMacAddress() != null) {
                        macs.add("mac=" + RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i).getWifiMacAddress().replace(":", ""));

                        if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i).getSerialCameraNumber() != null) {
                            macs.add("serial=" + RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i).getSerialCameraNumber());
                        } else {
                            macs.add("serial=");
                        }

                        if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getPanelSerialNo() != null) {
                            macs.add("cpsn=" + RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getPanelSerialNo());
                        } else {
                            macs.add("cpsn=");
                        }
                    }
                }
                if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getIp150() != null) {
                    // IP150 and PCS triples always send an empty cpsn. Colons are stripped from
                    // every MAC before it is added.
                    macs.add("mac=" + RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getIp150().getModuleMac().replace(":", ""));

                    if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getIp150().getSerial() != null) {
                        macs.add("serial=" + RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getIp150().getSerial());
                    } else {
                        macs.add("serial=");
                    }
                    macs.add("cpsn=");
                }
                if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getPcs() != null) {
                    macs.add("mac=" + RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getPcs().getModuleMac().replace(":", ""));
                    if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getPcs().getSerial() != null) {
                        macs.add("serial=" + RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getPcs().getSerial());
                    } else {
                        macs.add("serial=");
                    }
                    macs.add("cpsn=");
                }

            } else {
                // In this branch a camera MAC or wifi MAC adds a triple only when it is not an
                // empty string, and cpsn is always empty.
                if (RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi() != null) {
                    for (i = 0; i < RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi().size(); i++) {
                        if (!RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi().get(i).getCameraMacAddress().equals("")) {
                            macs.add("mac=" + RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi().get(i).getCameraMacAddress().replace(":", ""));

                            if (RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi().get(i).getSerialCameraNumber() != null) {
                                macs.add("serial=" + RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi().get(i).getSerialCameraNumber());
                            } else {
                                macs.add("serial=");
                            }
                            macs.add("cpsn=");
                        }
                        if (!RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi().get(i).getWifiMacAddress().equals("")) {
                            macs.add("mac=" + RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi().get(i).getWifiMacAddress().replace(":", ""));

                            if (RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi().get(i).getSerialCameraNumber() != null) {
                                macs.add("serial=" + RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi().get(i).getSerialCameraNumber());
                            } else {
                                macs.add("serial=");
                            }
                            macs.add("cpsn=");
                        }
                    }
                }
                // Same triple shape as the logged-in branch, read from the temporary IP150 and PCS
                // entries instead.
                if (RuntimeStatusManager.getInstance().getTempIp150() != null) {
                    macs.add("mac=" + RuntimeStatusManager.getInstance().getTempIp150().getModuleMac().replace(":", ""));
                    if (RuntimeStatusManager.getInstance().getTempIp150().getSerial() != null) {
                        macs.add("serial=" + RuntimeStatusManager.getInstance().getTempIp150().getSerial());
                    } else {
                        macs.add("serial=");
                    }
                    macs.add("cpsn=");
                }
                if (RuntimeStatusManager.getInstance().getTempPCS() != null) {
                    macs.add("mac=" + RuntimeStatusManager.getInstance().getTempPCS().getModuleMac().replace(":", ""));
                    if (RuntimeStatusManager.getInstance().getTempPCS().getSerial() != null) {
                        macs.add("serial=" + RuntimeStatusManager.getInstance().getTempPCS().getSerial());
                    } else {
                        macs.add("serial=");
                    }
                    macs.add("cpsn=");
                }
            }

            // ArrayList.toString gives "[a, b]". Replacing "[" with "&", removing "]", turning
            // commas into "&" and removing spaces turns it into "&a&b". For example, ["mac=X",
            // "serial=7", "cpsn="] becomes "&mac=X&serial=7&cpsn=". An empty list leaves a
            // trailing "&". Spaces inside values are removed and commas become "&", and values
            // other than email and siteID are not URL-encoded. A null email is concatenated as the
            // text "null".
            String serverUrl = "https://api.billing-portal.example/v1/billing/plans?email=" + (email != null ? URLEncoder.encode(email, "UTF-8") : null) + "&" + "name=" + URLEncoder.encode(siteID, "UTF-8") + macs.toString().replace("[", "&").replace("]", "").replace(",", "&").replace(" ", "");
            HttpGet httpGet = new HttpGet(serverUrl);

            httpGet.setHeader("application/json", "charset=utf-8");
            response = client.execute(httpGet);

            // On success the whole body is passed on; the "plans" check happens in the callback in
            // onHandleIntent.
            if (response != null) {
                BasicResponseHandler handler = new BasicResponseHandler();
                String res = handler.handleResponse(response);
                onGoodResponse.execute(res);
            }
        } catch (IOException e) {
            // Covers network failures, encoding failures and non-2xx statuses. Any exception other
            // than IOException is not caught here and no failure broadcast is sent.
            e.printStackTrace();
            onBadResponse.execute(e.getMessage());
        }

    }
}
