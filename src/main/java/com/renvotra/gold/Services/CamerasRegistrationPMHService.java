/*
 * Runs HTTP calls to a remote server for accounts, tokens, sites and modules (cameras) in the
 * background, and reports each outcome to the rest of the app through local broadcasts. The static
 * start* helpers pack arguments into Intent extras with an action string and start the service.
 * IntentService then hands each intent to onHandleIntent on one worker thread, one intent at a
 * time. onHandleIntent picks a request method by action and gives it two TAction callbacks, one
 * for success and one for failure, which turn the response text or error into a broadcast. Every
 * request method builds its own HttpClient, using the connect timeout and base URL from
 * ConstantsData, and shuts it down in finally.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.toolbox.HttpClientStack;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class CamerasRegistrationPMHService extends IntentService {

    /**
     * Action strings that onHandleIntent compares the incoming action against; each start helper
     * below sets one of them on its intent.
     */
    private static final String ACTION_UNREGISTER_PMH = "com.renvotra.gold.Services.extra.unregister";
    private static final String ACTION_UNREGISTER_All_SITE = "com.renvotra.gold.Services.extra.unregister_all_site";
    /**
     * Public, unlike the other actions, so code outside this class can build an IP150 registration
     * intent itself; no start helper here sets it.
     */
    public static final String ACTION_REGISTER_IP150 = "com.renvotra.gold.Services.extra.ip150_register";
    private static final String ACTION_VERIFY_DEVICE_PING = "com.renvotra.gold.Services.extra.device.ping.verification";
    private static final String ACTION_VERIFY_DEVICE_MAC_EXIST = "com.renvotra.gold.Services.extra.device.mac.verification";
    private static final String ACTION_REGISTER_DEVICE_TO_EXISTING_SITE = "com.renvotra.gold.Services.extra.device.register.to.existing.site";
    private static final String ACTION_CHECK_EMAIL_VALIDATION = "com.renvotra.gold.Services.extra.email.validation";
    private static final String ACTION_CHECK_EMAIL_TOKEN = "com.renvotra.gold.Services.extra.email.token";
    private static final String ACTION_VERIFY_TOKEN = "com.renvotra.gold.Services.extra.token.verification";
    private static final String ACTION_CREATE_NEW_ACCOUNT = "com.renvotra.gold.Services.extra.new.account";
    private static final String ACTION_EDIT_SITE_NAME = "com.renvotra.gold.Services.extra.edit.site.to.pmh";

    /**
     * The constructor fills this with four module type names mapped to codes 0 to 3, e.g. "PCS250"
     * gives 2; each service instance builds its own map.
     */
    public Map<String, Integer> moduleTypes;
    private int threadsCountStarted;
    private int threadsCountFinished;
    /**
     * Static so the model can reach the service without being placed in an Intent;
     * startActionRegisterModuleToExistingSite overwrites it on every call, so all queued intents
     * share the latest value.
     */
    static CameraFromPMHModel cameraToRegisterPMH;

    /**
     * Android creates the service through this no-arg constructor; the name passed up labels the
     * IntentService worker thread.
     */
    public CamerasRegistrationPMHService() {
        super("CamerasRegistrationPMH");
        moduleTypes = new HashMap<String, Integer>();
        moduleTypes.put("HD78", 0);
        moduleTypes.put("PCS260", 1);
        moduleTypes.put("PCS250", 2);
        moduleTypes.put("IP150", 3);
    }

    /**
     * Runs on the worker thread, so each request method below blocks until its HTTP call ends and
     * its callback has sent the broadcast. A null intent is ignored. Any action without its own
     * branch, a null action included, falls through to the site registration in the final else.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Each MAC gets its own DELETE request and its own broadcast, so one intent can yield
            // two unregisterFromPMHReceived broadcasts; only the first carries
            // cameraPositionInList, which is -1 when the extra is absent.
            if (intent.getAction() != null && intent.getAction().equals(ACTION_UNREGISTER_PMH)) {
                // Only the presence of the extra is checked here, not its value;
                // startActionUnRegisterFromPMH always puts it, even when the MAC is null.
                if (intent.hasExtra("cameraMac1")) {
                    sendUnRegisterToPMH(intent.getStringExtra("cameraMac1"), intent.getStringExtra("token"), new TAction<String>() {
                        @Override
                        public void execute(String param) {
                            // The callback reads the captured intent while onHandleIntent is still
                            // running, because the request method calls it synchronously before
                            // returning.
                            LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("unregisterFromPMHReceived").putExtra("param", param).putExtra("cameraPositionInList", intent.getIntExtra("cameraPositionInList", -1)));
                            Log.d("unregister success", "success 1"+param);
                        }
                    }, new TAction<String>() {

                        @Override
                        public void execute(String param) {
                            LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("unregisterFromPMHReceived").putExtra("param", param).putExtra("cameraPositionInList", intent.getIntExtra("cameraPositionInList", -1)));
                            Log.d("unregister fail", "fail 1"+param);
                        }
                    });
                }
                // The second MAC is optional: a null or empty value skips its request, e.g.
                // SecondaryMac "" sends only the first DELETE.
                if (intent.hasExtra("cameraMac2") && intent.getStringExtra("cameraMac2") != null && !intent.getStringExtra("cameraMac2").equals("")) {
                    sendUnRegisterToPMH(intent.getStringExtra("cameraMac2"), intent.getStringExtra("token"), new TAction<String>() {
                        @Override
                        public void execute(String param) {
                            // No position extra here, so a receiver reading cameraPositionInList
                            // gets whatever default it asks for.
                            LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("unregisterFromPMHReceived").putExtra("param", param));
                            Log.d("unregister success", "success 2"+param);
                        }
                    }, new TAction<String>() {

                        @Override
                        public void execute(String param) {
                            LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("unregisterFromPMHReceived").putExtra("param", param));
                            Log.d("unregister fail", "fail 2"+param);
                        }
                    });
                }
            } else if (intent.getAction() != null && intent.getAction().equals(ACTION_UNREGISTER_All_SITE)) {
                // here we send unregister of the site to PMH
                sendUnRegisterToSite(intent.getStringExtra("siteId"), intent.getStringExtra("token"), new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        // The site result is reduced to a boolean; the response text in param is
                        // dropped.
                        LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("unregisterFromPMHReceived").putExtra("unRegisterAllSiteSuccess", true));
                    }
                }, new TAction<String>() {

                    @Override
                    public void execute(String param) {
                        LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("unregisterFromPMHReceived").putExtra("unRegisterAllSiteSuccess", false));
                    }
                });
            } else if (intent.getAction() != null && intent.getAction().equals(ACTION_CREATE_NEW_ACCOUNT)) {
                // Success and failure send the same broadcast and extra, so the receiver tells
                // them apart only by content: the response body on success, an exception message
                // or the text failure on error.
                sendCreateNewAccount(intent.getStringExtra("jsonParamsToPost"), new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("CreateNewAccountPMHReceived").putExtra("createStatus", param));
                    }
                }, new TAction<String>() {

                    @Override
                    public void execute(String param) {
                        LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("CreateNewAccountPMHReceived").putExtra("createStatus", param));
                    }
                });
            } else if (intent.getAction() != null && intent.getAction().equals(ACTION_CHECK_EMAIL_VALIDATION)) {
                // The email check and the token request both reply with PMHVerificationReceived
                // and tokenUserCreated, so a receiver cannot tell from the broadcast alone which
                // request answered.
                sendEmailValidationCheckTest(intent.getStringExtra("email"), new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("PMHVerificationReceived").putExtra("tokenUserCreated", param));
                    }
                }, new TAction<String>() {

                    @Override
                    public void execute(String param) {
                        LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("PMHVerificationReceived").putExtra("failVerification", true));
                    }
                });
            } else if (intent.getAction() != null && intent.getAction().equals(ACTION_CHECK_EMAIL_TOKEN)) {
                sendEmailTokenRequest(intent.getStringExtra("email"), new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("PMHVerificationReceived").putExtra("tokenUserCreated", param));
                    }
                }, new TAction<String>() {

                    @Override
                    public void execute(String param) {
                        LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("PMHVerificationReceived").putExtra("failVerification", true));
                    }
                });
            } else if (intent.getAction() != null && intent.getAction().equals(ACTION_VERIFY_TOKEN)) {
                // A failed verification is reported only as failVerification true, with no error
                // text.
                verifyToken(intent.getStringExtra("token"), new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("PMHVerificationReceived").putExtra("tokenUserValidated", param));
                    }
                }, new TAction<String>() {

                    @Override
                    public void execute(String param) {
                        LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("PMHVerificationReceived").putExtra("failVerification", true));

                    }
                });
            } else if (intent.getAction() != null && intent.getAction().equals(ACTION_VERIFY_DEVICE_MAC_EXIST)) {
                verifyDeviceMac(intent.getStringExtra("deviceMac"), new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        // devicePosition is echoed back so the receiver can match the reply to the
                        // device that asked; it is -1 if the extra was absent.
                        LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("PMHVerificationReceived").putExtra("deviceMacValidated", param).putExtra("devicePosition", intent.getIntExtra("devicePosition", -1)));
                    }
                }, new TAction<String>() {

                    @Override
                    public void execute(String param) {
                        LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("PMHVerificationReceived").putExtra("failVerification", true));
                    }
                });
            } else if (intent.getAction() != null && intent.getAction().equals(ACTION_REGISTER_IP150)) {
                // Registration runs only when RuntimeStatusManager holds a temporary IP150;
                // otherwise the intent ends with no request and no broadcast.
                if (RuntimeStatusManager.getInstance().getTempIp150() != null) {
                    sendRegisterToPMH(intent.getStringExtra("siteData"), intent.getStringExtra("token"), new TAction<String>() {
                                @Override
                                public void execute(String param) {
                                    // Reported with the same action and extra as whole-site
                                    // unregister, so receivers of unregisterFromPMHReceived get
                                    // both kinds of result in one shape.
                                    LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("unregisterFromPMHReceived").putExtra("unRegisterAllSiteSuccess", true));
                                }
                            }, new TAction<String>() {

                                @Override
                                public void execute(String param) {
                                    LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("unregisterFromPMHReceived").putExtra("unRegisterAllSiteSuccess", false));
                                }
                            });
                }
            } else if (intent.getAction() != null && intent.getAction().equals(ACTION_VERIFY_DEVICE_PING)) {
                verifyPingToDevice(intent.getStringExtra("dataToSend"), new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        // Both outcomes share one broadcast; the success flag tells them apart,
                        // and param holds the body or the text bad.
                        LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("pingDeviceFromPMHReceived").putExtra("devicePosition", intent.getIntExtra("devicePosition", -1)).putExtra("success", true).putExtra("param", param));
                    }
                }, new TAction<String>() {

                    @Override
                    public void execute(String param) {
                        LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("pingDeviceFromPMHReceived").putExtra("devicePosition", intent.getIntExtra("devicePosition", -1)).putExtra("success", false).putExtra("param", param));
                    }
                });
            } else if (intent.getAction() != null && intent.getAction().equals(ACTION_EDIT_SITE_NAME)) {
                // Only one callback: the response body and an exception message both arrive as
                // param, so the broadcast alone does not say whether the edit worked.
                sendEditSiteNAmeINPMH(intent.getStringExtra("oldSiteName"), intent.getStringExtra("newSiteName"), intent.getStringExtra("email"), intent.getStringExtra("token"), new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("editSiteFromPMH").putExtra("param", param));
                    }
                });
            } else {
                // Default path for every unmatched action; it posts the siteData extra as the site
                // JSON with the token.
                sendRegisterToPMH(intent.getStringExtra("siteData"), intent.getStringExtra("token"), new TAction<String>() {
                            @Override
                            public void execute(String param) {
                                LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("registrationReceived").putExtra("finishedWithSuccess", true).putExtra("param", param));
                            }
                        },
                        new TAction<String>() {

                            @Override
                            public void execute(String param) {
                                LocalBroadcastManager.getInstance(CamerasRegistrationPMHService.this).sendBroadcast(new Intent("registrationReceived").putExtra("finishedWithFail", false).putExtra("param", param));
                            }
                        });
            }
        }
    }

    /**
     * The argument order is new name before old name, while the request body writes the old name
     * under siteName and the new one under siteNameNew; swapping them at a call site renames in
     * the wrong direction.
     */
    public static void startActionEditSiteName(Context context, String newSiteName, String oldSiteName, String email, String token) {
        Intent intent = new Intent(context, CamerasRegistrationPMHService.class);
        intent.putExtra("token", token);
        intent.putExtra("oldSiteName", oldSiteName);
        intent.putExtra("newSiteName", newSiteName);
        intent.putExtra("email", email);
        intent.setAction(ACTION_EDIT_SITE_NAME);
        context.startService(intent);
    }

    /**
     * Starts this service to register a module to an existing site. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionRegisterModuleToExistingSite(Context context, String siteName, String email, CameraFromPMHModel cameraToRegister, String token) {
        Intent intent = new Intent(context, CamerasRegistrationPMHService.class);
        // The model goes into the static field rather than the Intent, so it is set before
        // startService, and any later call replaces it even while this intent is still queued.
        cameraToRegisterPMH = cameraToRegister;

        intent.putExtra("token", token);
        intent.putExtra("siteName", siteName);
        intent.putExtra("email", email);
        intent.setAction(ACTION_REGISTER_DEVICE_TO_EXISTING_SITE);
        context.startService(intent);
    }

    /**
     * Starts this service to unregister the given camera MACs from PMH. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionUnRegisterFromPMH(Context context, String PrimaryCameraMac, String SecondaryMac, String token, int cameraPositionInList) {
        Intent intent = new Intent(context, CamerasRegistrationPMHService.class);
        intent.putExtra("cameraMac1", PrimaryCameraMac);
        intent.putExtra("cameraMac2", SecondaryMac);
        intent.putExtra("cameraPositionInList", cameraPositionInList);
        intent.putExtra("token", token);
        intent.setAction(ACTION_UNREGISTER_PMH);
        // startService queues the intent behind any running work and returns at once; the result
        // comes later as an unregisterFromPMHReceived broadcast.
        context.startService(intent);
    }

    /**
     * delete all cams in the site we send only the site id and the PMH will remove all cams
     *
     * @param context
     * @param siteID
     */
    public static void startActionDeleteAllSite(Context context, String siteID, String token) {

        Intent intent = new Intent(context, CamerasRegistrationPMHService.class);
        // The site id ends up in the DELETE body under the key name, not in the URL.
        intent.putExtra("siteId", siteID);
        intent.putExtra("token", token);
        intent.setAction(ACTION_UNREGISTER_All_SITE);
        context.startService(intent);
    }

    /**
     * jsonParamsToPost must be the text of a JSON object; sendCreateNewAccount parses it, and a
     * parse error comes back as the failure message.
     */
    public static void startActionCreateNewAccount(Context context, String jsonParamsToPost) {
        Intent intent = new Intent(context, CamerasRegistrationPMHService.class);
        intent.putExtra("jsonParamsToPost", jsonParamsToPost);
        intent.setAction(ACTION_CREATE_NEW_ACCOUNT);
        context.startService(intent);
    }

    /**
     * Asks the server for a token for this email; the reply arrives as tokenUserCreated on
     * PMHVerificationReceived.
     */
    public static void startActionAskForToken(Context context, String email) {
        Intent intent = new Intent(context, CamerasRegistrationPMHService.class);
        intent.putExtra("email", email);
        intent.setAction(ACTION_CHECK_EMAIL_TOKEN);
        context.startService(intent);
    }

    /**
     * Looks up the user by email with a GET; the reply arrives the same way as for
     * startActionAskForToken.
     */
    public static void startActionAskForEmailValidation(Context context, String email) {
        Intent intent = new Intent(context, CamerasRegistrationPMHService.class);
        intent.putExtra("email", email);
        intent.setAction(ACTION_CHECK_EMAIL_VALIDATION);
        context.startService(intent);
    }

    /**
     * The result arrives as tokenUserValidated, or as failVerification on error.
     */
    public static void startActionVerifyToken(Context context, String token) {
        Intent intent = new Intent(context, CamerasRegistrationPMHService.class);
        intent.putExtra("token", token);
        intent.setAction(ACTION_VERIFY_TOKEN);
        context.startService(intent);
    }

    /**
     * this will validate if the mac exists on the pmh
     *
     * @param context
     * @param DeviceMac
     * @param devicePosition
     */
    public static void startActionValidateIfMacExist(Context context, String DeviceMac, int devicePosition) {
        Intent intent = new Intent(context, CamerasRegistrationPMHService.class);
        intent.putExtra("deviceMac", DeviceMac);
        intent.putExtra("devicePosition", devicePosition);
        intent.setAction(ACTION_VERIFY_DEVICE_MAC_EXIST);
        context.startService(intent);
    }

    /**
     * dataToSend must be the text of a JSON object; verifyPingToDevice parses it before posting.
     */
    public static void startActionValidatePingToDevice(Context context, String dataToSend, int devicePosition) {
        Intent intent = new Intent(context, CamerasRegistrationPMHService.class);
        intent.putExtra("dataToSend", dataToSend);
        intent.putExtra("devicePosition", devicePosition);
        intent.setAction(ACTION_VERIFY_DEVICE_PING);
        context.startService(intent);
    }

    /**
     * request a verification token for the given email
     */
    public synchronized void sendEmailTokenRequest(String jsonEmailToPost, final TAction<String> good, final TAction<String> bad) {
        // Each call builds and shuts down its own client, so no connection state carries over
        // between requests; only the connect timeout is taken from ConstantsData.
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        try {

            // Endpoints are built by appending fixed paths to the base URL from ConstantsData, so
            // every request method follows any change to that URL.
            String url = ConstantsData.getInstance().getNewServerURL() + "/v1/user/verify";
            HttpPost post = new HttpPost(url);
            JSONObject sentData = new JSONObject();

            sentData.put("email", jsonEmailToPost);
            StringEntity se = new StringEntity(sentData.toString());

            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);

            // Blocks the worker thread until the server answers or the connect timeout passes.
            HttpResponse response = client.execute(post);

            if (response != null) {
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                // handleResponse returns the body as text for 2xx statuses and throws
                // HttpResponseException for status 300 and above, which the catch turns into the
                // failure callback.
                String strResponse = responseHandler.handleResponse(response);
                Log.d("email validation", "response: " + strResponse);
                good.execute(strResponse);
            } else {
                // Reached only if execute returns null; the caller then broadcasts
                // failVerification.
                bad.execute("failure");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("pmh param", "Error on funds " + e.getMessage());
            // Every exception, whether JSON, network or HTTP status, ends in the same failure
            // text.
            bad.execute("failure");
        } finally {
            // Runs on every path, after the callback, and releases the client's connections.
            client.getConnectionManager().shutdown();
        }
    }

    public synchronized void sendEmailValidationCheckTest(String jsonEmailToPost, final TAction<String> good, final TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());

        // A GET lookup of a user by email; the reply body is handed on unchanged.
        String serverUrl = ConstantsData.getInstance().getNewServerURL() + "/v1/user";

        try {
            serverUrl = serverUrl + "?email=" + (jsonEmailToPost != null ? URLEncoder.encode(jsonEmailToPost, "UTF-8") : jsonEmailToPost);

            HttpGet httpGet = new HttpGet(serverUrl);
            httpGet.setHeader("application/json", "charset=utf-8");

            HttpResponse response = client.execute(httpGet);

            // With a null response neither callback runs, so no broadcast is sent.
            if (response != null) {
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                String strResponse = responseHandler.handleResponse(response);
                good.execute(strResponse);
            }
        } catch (IOException e) {
            e.printStackTrace();
            bad.execute("failure");
        } finally {
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * @param jsonParamsToPost create the user on the PMH server
     * @param good
     * @param bad
     */

    public synchronized void sendCreateNewAccount(String jsonParamsToPost, final TAction<String> good, final TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        try {

            // The same path as the email lookup, but a POST, so the server creates a user from the
            // body.
            String url = ConstantsData.getInstance().getNewServerURL() + "/v1/user";
            HttpPost post = new HttpPost(url);
            // Parsing and then re-serializing checks that the caller's text is a JSON object;
            // malformed text throws JSONException before any request is sent.
            JSONObject sentData = new JSONObject(jsonParamsToPost);

            StringEntity se = new StringEntity(sentData.toString());

            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);

            HttpResponse response = client.execute(post);

            if (response != null) {
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                String strResponse = responseHandler.handleResponse(response);
                // The caller broadcasts the body as createStatus for either outcome.
                good.execute(strResponse);
            } else {
                bad.execute("failure");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("pmh param", "Error on funds " + e.getMessage());
            // The failure callback gets the exception message, which may be null.
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * validate the token of the user in the PMH server
     *
     * @param good
     * @param bad
     */
    public synchronized void verifyToken(String token, final TAction<String> good, final TAction<String> bad) {
        // Checks a token by querying the user endpoint with it; the body goes to good and is
        // broadcast as tokenUserValidated.
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());

        String url = ConstantsData.getInstance().getNewServerURL() + "/v1/user";

        try {
            // Encoded the same way as the email lookup; a null token becomes the text null in the
            // query.
            url = url + "?token=" + (token != null ? URLEncoder.encode(token, "UTF-8") : token);

            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("application/json", "charset=utf-8");

            HttpResponse response = client.execute(httpGet);

            if (response != null) {
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                String strResponse = responseHandler.handleResponse(response);
                good.execute(strResponse);
            }
        } catch (IOException e) {
            e.printStackTrace();
            bad.execute("failure");
        } finally {
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * Posts the caller's JSON to the ping endpoint and passes the body to good; any exception or a
     * null response gives bad the text bad.
     */
    public synchronized void verifyPingToDevice(String dataToSend, final TAction<String> good, final TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());

        String serverUrl = ConstantsData.getInstance().getNewServerURL() + "/v1/ping";

        try {
            // Parsed before the request, so malformed dataToSend fails at once into bad.
            JSONObject sentData = new JSONObject(dataToSend);

            HttpPost post = new HttpPost(serverUrl);
            StringEntity se = new StringEntity(sentData.toString());

            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);

            HttpResponse response = client.execute(post);
            /*Checking response */
            if (response != null) {
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                String strResponse = responseHandler.handleResponse(response);
                good.execute(strResponse);
            } else {
                // Reached only if execute returns null.
                bad.execute("bad");
            }
        } catch (Exception e) {
            e.printStackTrace();
            bad.execute("bad");
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * verify if the device MAC is already registered in the server
     *
     * @param deviceMac
     * @param good
     * @param bad
     */
    public synchronized void verifyDeviceMac(String deviceMac, final TAction<String> good, final TAction<String> bad) {

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());

        // Looks up a module by MAC with a GET; the caller broadcasts the body as
        // deviceMacValidated along with the device's position.
        String serverUrl = ConstantsData.getInstance().getNewServerURL() + "/v1/module";

        try {

            if(deviceMac != null) {
                // Colons are stripped, e.g. AA:BB:CC:11:22:33 becomes AABBCC112233; the value is
                // then appended without URL encoding.
                deviceMac = deviceMac.replace(":","");
            }

            serverUrl = serverUrl + "?mac=" + deviceMac;

            HttpGet httpGet = new HttpGet(serverUrl);
            httpGet.setHeader("application/json", "charset=utf-8");

            HttpResponse response = client.execute(httpGet);

            if (response != null) {
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                String strResponse = responseHandler.handleResponse(response);
                good.execute(strResponse);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A non-2xx status lands here too, since HttpResponseException is an IOException.
            bad.execute("failure");
        } finally {
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * unregister the site from PMH: to unregister the site you only need the site ID and token
     *
     * @param siteID
     * @param good
     * @param bad
     */
    public synchronized void sendUnRegisterToSite(String siteID, String token, final TAction<String> good, final TAction<String> bad) {

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        try {
            String url = ConstantsData.getInstance().getNewServerURL() + "/v1/site";
            MyHttpDelete delete = new MyHttpDelete(url);
            // The token travels in the Token header and the site id in the body under name, e.g.
            // {"name":"12"}.
            delete.setHeader("Token", token);
            JSONObject result = new JSONObject();

            JSONObject sentData = new JSONObject();
            sentData.put("name", siteID);
            StringEntity se = new StringEntity(sentData.toString());

            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            delete.setEntity(se);

            HttpResponse response = client.execute(delete);

            /*Checking response */
            if (response != null) {
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                String strResponse = responseHandler.handleResponse(response);
                // good receives the raw body, but the whole-site caller ignores it and broadcasts
                // only true.
                good.execute(strResponse);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("pmh param", "Error on funds " + e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Removes one module by MAC with a DELETE to /v1/module, the Token header and the body {"mac":
     * cameraMac}; the MAC is sent as given, colons included, unlike in verifyDeviceMac.
     */
    public synchronized void sendUnRegisterToPMH(String cameraMac, String token, final TAction<String> good, final TAction<String> bad) {

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        try {
            String url = ConstantsData.getInstance().getNewServerURL() + "/v1/module";
            MyHttpDelete delete = new MyHttpDelete(url);
            delete.setHeader("Token", token);
            JSONObject sentData = new JSONObject();
            sentData.put("mac", cameraMac);
            StringEntity se = new StringEntity(sentData.toString());

            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            delete.setEntity(se);

            HttpResponse response = client.execute(delete);
            /*Checking response */
            if (response != null) {
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                String strResponse = responseHandler.handleResponse(response);
                good.execute(strResponse);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("pmh param", "Error on funds " + e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Posts the caller's site JSON to /v1/site with the Token header; both the IP150 branch and
     * the default branch of onHandleIntent use it.
     */
    public synchronized void sendRegisterToPMH(String sentDataForRegister, String token, final TAction<String> good, final TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        try {

            String url = ConstantsData.getInstance().getNewServerURL() + "/v1/site";
            HttpPost post = new HttpPost(url);
            // Malformed site JSON throws JSONException before the request and reaches bad with its
            // message.
            JSONObject sentData = new JSONObject(sentDataForRegister);

            post.setHeader("Token", token);
            StringEntity se = new StringEntity(sentData.toString());

            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);

            HttpResponse response = client.execute(post);
            /*Checking response */
            if (response != null) {
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                String strResponse = responseHandler.handleResponse(response);
                // The callback runs before the log line, so the broadcast goes out first.
                good.execute(strResponse);
                Log.d("pmh param", strResponse);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("pmh param", "Error on funds " + e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * Renames a site with a PATCH built from Volley's HttpClientStack.HttpPatch, which can carry a
     * body; the old name, new name and email go in the JSON and the token in a header.
     */
    public synchronized void sendEditSiteNAmeINPMH(String oldSiteName, String newSiteName, String email, String token, final TAction<String> result) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        try {
            String url = ConstantsData.getInstance().getNewServerURL() + "/v1/site";
            HttpClientStack.HttpPatch patch = new HttpClientStack.HttpPatch(url);

            JSONObject sentData = new JSONObject();

            sentData.put("siteName", oldSiteName);
            sentData.put("siteNameNew", newSiteName);
            sentData.put("email", email);

            patch.setHeader("Token", token);

            StringEntity se = new StringEntity(sentData.toString());

            se.setContentType(new BasicHeader("Content-Type", "application/json"));

            patch.setEntity(se);

            HttpResponse response = client.execute(patch);
            /*Checking response */
            if (response != null) {
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                String strResponse = responseHandler.handleResponse(response);
                result.execute(strResponse);
                Log.d("pmh param", strResponse);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("pmh param", "Error on funds " + e.getMessage());
            // Errors use the same callback as success and carry the exception message.
            result.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    // POST request that reports DELETE as its method, so a body can be sent with it
    class MyHttpDelete extends HttpPost {
        public MyHttpDelete(String url) {
            super(url);
        }

        /**
         * Apache HttpClient writes the request line from getMethod, so the server sees DELETE
         * while the object still holds a body as an HttpPost.
         */
        public String getMethod() {
            return "DELETE";
        }
    }

    private void parseTheCameraData(String param, CameraFromPMHModel camera) {
        int resultCodeInt = -1;
        String resultCodeString = "";
        try {
            Log.d("pmh param", resultCodeString);
            Log.d("pmh param code", " " + resultCodeInt);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Increments threadsCountFinished under the instance lock, the same lock the synchronized
     * request methods hold, so it waits for any request already in progress.
     */
    private synchronized void incrementThreads() {
        threadsCountFinished += 1;
    }

    /**
     * This function will read the given InputStream and return it as a String
     */
    public String convertStreamToString(InputStream is) {
        // The \\A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token decoded with the platform default charset, e.g. bytes abc give abc; an
        // empty stream has no token and yields "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
