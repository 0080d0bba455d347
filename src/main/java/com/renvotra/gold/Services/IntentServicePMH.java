/*
 * Fetches site data from a PMH server over HTTP, stores it in the local sites repository, and
 * sends related requests for push roles, panel changes and emails. onCreate opens the repository
 * and caches every site in values, and onHandleIntent dispatches each intent by its action. The
 * fetch-all path sends every site's name and email to the default server and writes each returned
 * JSON entry against the site at the same index. Sites that carry a "pmhuri" are queried again at
 * their own server, the ping-status service is started, and the fetch-all action is scheduled
 * again ten seconds later on a shared static executor. Results go out as local broadcasts on
 * "pmh_call_finished", "changePanel" and "mailToSite".
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.toolbox.HttpClientStack;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.HttpCustomClient.CustomHttpClient;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each intent runs its HTTP calls synchronously on the IntentService worker thread, so the
 * callbacks passed to getInfoNew finish before the next queued intent is handled.
 */
public class IntentServicePMH extends IntentService {
    /**
     * Intent action strings matched in onHandleIntent, or used by the static start helpers to
     * build intents for this service.
     */
    public static final String ACTION_FETCH_PNH_DATA_FOR_ALL_REQUESTED_SITES = "com.renvotra.gold.Services.action.FETCH_PNH_DATA_FOR_ALL_REQUESTED_SITES";
    public static final String ACTION_FETCH_PNH_DATA_FOR_A_SPECIFIC_REQUESTED_SITE = "com.renvotra.gold.Services.action.FETCH_PNH_DATA_FOR_A_SPECIFIC_REQUESTED_SITE";
    public static final String ACTION_SAND_BOX = "com.renvotra.gold.Services.action.ACTION_SAND_BOX";
    public static final String ACTION_UPDATE_PMH_NEW_MASTER = "com.renvotra.gold.Services.action.ACTION_UPDATE_PMH_NEW_MASTER";
    public static final String ACTION_MAIL_SPECIFIC_SITE = "com.renvotra.gold.Services.action.ACTION_MAIL_SPECIFIC_SITE";
    public static final String ACTION_MAIL_TO_ALL_SITES = "com.renvotra.gold.Services.action.ACTION_MAIL_TO_ALL_SITES";
    public static final String ACTION_CHANGE_PANEL = "com.renvotra.gold.Services.action.ACTION_CHANGE_PANEL";
    public static final String ACTION_GET_PENDING_DEVICES = "com.renvotra.gold.Services.action.ACTION_GET_PENDING_DEVICES";
    /**
     * Extra keys shared by the start helpers that fill intents and the handlers that read them;
     * both sides must use the same constant.
     */
    public static final String EXTRA_PARAM_ARRAY_LIST_OF_SITES = "com.renvotra.gold.Services.extra.sites";
    public static final String EXTRA_PARAM_ARRAY_LIST_OF_EMAILS = "com.renvotra.gold.Services.extra.emails";
    public static final String EXTRA_PARAM_SPECIFIC_SITE_POSITION = "com.renvotra.gold.Services.extra.specificSitePosition";
    public static final String EXTRA_PARAM_PMH_URI_ADDRESS = "com.renvotra.gold.Services.extra.extra.pmh.uri";
    public static final String EXTRA_SITE_ID = "com.renvotra.gold.Services.extra.siteId";
    public static final String EXTRA_EMAIL = "com.renvotra.gold.Services.extra.eMail";
    public static final String EXTRA_URL = "com.renvotra.gold.Services.extra.URL";
    public static final String EXTRA_SITE_POSITION = "com.renvotra.gold.Services.extra.site.position";
    public static final String EXTRA_REGISTRATION_ID = "com.renvotra.gold.Services.extra.registrationId";
    public static final String EXTRA_SUB_TYPE = "com.renvotra.gold.Services.extra.subType";
    public static final String EXTRA_INSTANCE_ID = "com.renvotra.gold.Services.extra.site.instaceId";
    public static final String EXTRA_SERIAL_NUMBER = "com.renvotra.gold.Services.extra.serialNumber";
    public static final String EXTRA_PANEL_SERIAL_NUMBER = "com.renvotra.gold.Services.extra.EXTRA_PANEL_SERIAL_NUMBER";
    /**
     * Opened once in onCreate; values is a snapshot of all sites taken at that moment, and every
     * site position in this class is an index into that list.
     */
    SitesRepository dataSource;
    ArrayList<SitesFromDbModel> values;
    Handler handler = new Handler();
    /**
     * Starts at -1; set to the loop index in the fetch-all path or to the requested position in
     * the specific-site path.
     */
    int specificSiteWithRedirectionPosition = -1;
    /**
     * -1 selects the all-sites mapping in parseAndAddToDb, where response entry j is written to
     * values.get(j); any other value sends every entry without "pmhuri" to
     * values.get(specificSitePosition).
     */
    int specificSitePosition;
    /**
     * Filled only by the specific-site action from the intent extras.
     */
    ArrayList <String> sitesArrayList;
    ArrayList <String> emailsArrayList;


    public IntentServicePMH() {
        super("IntentServicePMH");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Opening here guarantees that dataSource and values exist before onHandleIntent runs for
        // any intent.
        openDB();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
                if (ACTION_FETCH_PNH_DATA_FOR_ALL_REQUESTED_SITES.equals(action)) {
                    // With -1 the response entries are matched to sites by index, which works
                    // because getSites and getEmails build the request lists in the same order as
                    // values.
                    specificSitePosition = -1;
                    // A null pmhUri makes getInfoNew fall back to the server URL from
                    // ConstantsData.
                    handleActionFoo(getSites(),getEmails(),null);
                    // Then each site that already has its own PMH URI is queried there with
                    // one-element lists, passing i so the answer is stored on values.get(i).
                    for (int i=0;i<values.size();i++){
                     if (values.get(i).getPmhUri()!=null){
                        ArrayList<String> siteArrayList = new ArrayList<>();
                        siteArrayList.add(values.get(i).getSiteUserId());
                        ArrayList<String> emailArrayList = new ArrayList<>();
                        emailArrayList.add(values.get(i).getSiteEmailId());
                        specificSiteWithRedirectionPosition = i;
                         String pmhUri = values.get(i).getPmhUri();
                         handleActionSandBox(siteArrayList, emailArrayList, pmhUri, specificSiteWithRedirectionPosition);
                    }
                    }

            }
            else if (ACTION_FETCH_PNH_DATA_FOR_A_SPECIFIC_REQUESTED_SITE.equals(action)) {
                sitesArrayList= intent.getStringArrayListExtra(EXTRA_PARAM_ARRAY_LIST_OF_SITES);
                emailsArrayList= intent.getStringArrayListExtra(EXTRA_PARAM_ARRAY_LIST_OF_EMAILS);
                // The missing-extra default of -1 makes parseAndAddToDb treat the response like a
                // fetch-all answer; pmhUri may also be null and then falls back to the default
                // server.
                specificSitePosition = (intent.getIntExtra(EXTRA_PARAM_SPECIFIC_SITE_POSITION,-1));
                specificSiteWithRedirectionPosition = specificSitePosition;
                String pmhUri = intent.getStringExtra(EXTRA_PARAM_PMH_URI_ADDRESS);
                handleActionFoo(sitesArrayList,emailsArrayList,pmhUri);

            }
            else if (ACTION_UPDATE_PMH_NEW_MASTER.equals(action)) {
                handleActionUpdatePmhNewMaster(intent);
            }
            else if (ACTION_MAIL_SPECIFIC_SITE.equals(action)) {
                handleActionMailSpecificSite(intent);
            }else if (ACTION_MAIL_TO_ALL_SITES.equals(action)) {
                handleActionMailToAllSites(intent);
            }else if (ACTION_CHANGE_PANEL.equals(action)){
                handleActionChangePanel(intent);
            }else if (ACTION_SAND_BOX.equals(action)) {
                ArrayList <String> userID = new ArrayList<>();
                userID.add(intent.getStringExtra(EXTRA_SITE_ID));
                ArrayList <String> userEMail=new ArrayList<>();
                userEMail.add(intent.getStringExtra(EXTRA_EMAIL));
                String newPmhUri = intent.getStringExtra(EXTRA_URL);
                // A missing position gives -1, and parseAndUpdateSandboxSiteToDb then skips the
                // database write.
                int sitePosition = intent.getIntExtra(EXTRA_SITE_POSITION, -1);
                handleActionSandBox(userID, userEMail, "https://" + newPmhUri, sitePosition);
            }
        }
    }
    /**
     * Opens the repository and caches all sites; values is not refreshed later in this class, so
     * sites added afterwards are not indexed until a new instance runs onCreate.
     */
    private void openDB() {
        dataSource = new SitesRepository(getApplicationContext());
        dataSource.open();
        values	= dataSource.getAllSites();
    }
  /**
   * Static, so it is shared by every instance of this service; each finished default-server fetch
   * shuts it down and replaces it with a fresh executor before scheduling the next run.
   */
  public static ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Handle action Foo in the provided background thread with the provided
     * parameters.
     */
    private void handleActionFoo(final ArrayList<String> sitesArrayList, final ArrayList<String> emailAddresses,String pmhUri) {
        // The same broadcast intent serves both outcomes and differs only in its "is_success"
        // extra; getInfoNew calls exactly one callback when a response arrives, and neither when
        // execute returns null.
        final Intent intent = new Intent("pmh_call_finished");
        getInfoNew(sitesArrayList, emailAddresses, pmhUri, new TAction<String>() {
            @Override
            public void execute(String param) {
                // Order matters: the response is stored first, so the ping pass (non-sandbox sites
                // only) reads the updated rows, and the broadcast goes out after both.
                parseAndAddToDb(param);
                startPingForAllSites(false);
                intent.putExtra("is_success",true);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                // The rerun stops this service and starts it again with the fetch-all action; that
                // branch rebuilds its lists from values instead of reading these extras.
                Runnable task = new Runnable() {
                    public void run() {
                             Intent myService =  new Intent (getApplicationContext(),IntentServicePMH.class);
                            myService.setAction(ACTION_FETCH_PNH_DATA_FOR_ALL_REQUESTED_SITES);
                            myService.putExtra(EXTRA_PARAM_ARRAY_LIST_OF_SITES, sitesArrayList);
                            myService.putExtra(EXTRA_PARAM_ARRAY_LIST_OF_EMAILS, emailAddresses);
                            stopService(myService);
                            startService(myService);
                    }
                };

                worker.shutdown();
                worker = Executors.newSingleThreadScheduledExecutor();
                // A failure to schedule is printed and otherwise ignored, so the broadcast has
                // already been sent by then.
                try {
                    worker.schedule(task, 10, TimeUnit.SECONDS);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                // On failure nothing is written and no ping starts, but the same ten-second rerun
                // is scheduled before the broadcast with "is_success" false.
                Runnable task = new Runnable() {
                    public void run() {
                        Intent myService =  new Intent (getApplicationContext(),IntentServicePMH.class);
                        myService.setAction(ACTION_FETCH_PNH_DATA_FOR_ALL_REQUESTED_SITES);
                        myService.putExtra(EXTRA_PARAM_ARRAY_LIST_OF_SITES, sitesArrayList);
                        myService.putExtra(EXTRA_PARAM_ARRAY_LIST_OF_EMAILS, emailAddresses);
                        stopService(myService);
                        startService(myService);
                    }
                };
                worker.shutdown();
                worker = Executors.newSingleThreadScheduledExecutor();
                worker.schedule(task, 10, TimeUnit.SECONDS);
                intent.putExtra("is_success",false);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            } });
    }
    /**
     * Queries one site at its own PMH server; success stores the first returned entry at
     * sitePosition and pings only sites that have a PMH URI, while failure does nothing, so it
     * neither broadcasts nor reschedules.
     */
    private void handleActionSandBox(ArrayList<String> sitesArrayList, ArrayList<String> emailsArrayList, final String pmhUri,
                                     final int sitePosition) {
        getInfoNew(sitesArrayList, emailsArrayList, pmhUri, new TAction<String>() {
            @Override
            public void execute(String param) {
                parseAndUpdateSandboxSiteToDb( param,sitePosition,pmhUri);
                startPingForAllSites(true);
            }

        }, new TAction<String>() {
            @Override
            public void execute(String param) {

            }
        });
    }

   /**
    * Builds a query from the paired lists, sends a GET, and passes the body to good or the
    * exception message to bad, both on the calling thread. BasicResponseHandler throws an
    * IOException subclass for status codes of 300 and up, so non-success replies reach bad as
    * well.
    */
   public static void getInfoNew(ArrayList <String> siteIdNames, ArrayList <String> emailAddresses ,String pmhUri, TAction<String> good, TAction<String> bad) {
       final CustomHttpClient httpclient;


       CustomHttpClient cc = new CustomHttpClient();
       httpclient = cc;
       //Set the timeout in milliseconds until a connection is established.
       //The default value is zero, that means the timeout is not used.
        final HttpParams httpParameters = httpclient.getParams();
        // The connection timeout comes from ConstantsData in milliseconds; it bounds only
        // connecting, not reading.
        HttpConnectionParams.setConnectionTimeout(httpParameters, ConstantsData.getInstance().getTimeOutLimit());

       // Precondition: emailAddresses holds at least as many entries as siteIdNames. Names are
       // URL-encoded, but emails are appended as given.
       String[] userDataToSend = new String[siteIdNames.size()];
       for (int i=0;i<siteIdNames.size();i++) {
           try {
               userDataToSend[i]="name=" + URLEncoder.encode(siteIdNames.get(i), "UTF-8") + "&email=" + emailAddresses.get(i);
           } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
           }
       }
       // Joins the pairs with "&"; for example, names "A b" and "C" with emails x and y give
       // "name=A+b&email=x&name=C&email=y". Empty lists give an empty suffix, so the URL ends with
       // "/v1/site?".
       StringBuilder result = new StringBuilder();
       for(int i=0;i<userDataToSend.length;i++) {
           if (userDataToSend.length == 1) {
               result.append(userDataToSend[i]);
           } else {
               if (i != userDataToSend.length - 1) {
                   result.append(userDataToSend[i]).append("&");
               } else {
                   result.append(userDataToSend[i]);
               }
           }
       }

       String urlSuffix = result.toString();

       String httpPostUrl;
       if (pmhUri!=null){
           httpPostUrl= pmhUri+"/v1/site?"+ urlSuffix;
       }else {
            httpPostUrl= ConstantsData.getInstance().getNewServerURL()+"/v1/site?"+ urlSuffix;
       }
// Prepare a request object
       HttpGet httpGet;
      try {
      httpGet = new HttpGet(httpPostUrl);
          httpGet.setHeader("application/json","charset=utf-8");
// Execute the request
          HttpResponse response = httpclient.execute(httpGet);
// Get hold of the response entity
           if (response!=null) {
               String strResponse = new BasicResponseHandler().handleResponse(response);
               good.execute(strResponse);
           }
      } catch (IOException e) {
           // Only IOException is caught here; other runtime exceptions propagate to the caller
           // after the finally block runs.
           e.printStackTrace();
           bad.execute(e.getMessage());
      } finally {
          // Shutting down the connection manager makes each client single-use, which is why every
          // call creates its own.
          httpclient.getConnectionManager().shutdown();
      }
   }

   void startActionSendBox(String userID,String userEMail ,String url,int sitePosition) {
       Intent intent = new Intent(getApplicationContext(), IntentServicePMH.class);
       intent.setAction(ACTION_SAND_BOX);
       intent.putExtra(EXTRA_SITE_ID, userID);
       intent.putExtra(EXTRA_EMAIL,userEMail);
       intent.putExtra(EXTRA_URL, url);
       intent.putExtra(EXTRA_SITE_POSITION, sitePosition);
       getApplicationContext().startService(intent);
   }

   /**
    * Accepts the site array under "d" or "site", preferring "d" when both are present. Entries
    * without "pmhuri" are written straight to the repository, and entries with one are gathered in
    * sendBoxSites keyed by site position, then each is queried at its own server.
    */
   private void parseAndAddToDb(String param){
       // In specific-site mode every entry without "pmhuri" is written to this one position, so a
       // multi-entry response overwrites the same row repeatedly.
       Integer tempSpecificSitePosition=specificSitePosition;
       try {
           SharedPreferences settings = getSharedPreferences("shared_preferences_general",0);
           settings.edit();

           JSONObject jo = new JSONObject(param);
           if (jo.has("d")||jo.has("site")){
               JSONArray jsonArrayOfSites;
               if (jo.has("d")){
                   jsonArrayOfSites = jo.getJSONArray("d");
               }else {
                   jsonArrayOfSites = jo.getJSONArray("site");
               }
               // sites without a "pmhuri" are stored directly; sites that carry one
               // are queried again at their own PMH server.

               SparseArray<JSONObject> sendBoxSites = new SparseArray<>();
               for (int j = 0; j < jsonArrayOfSites.length(); j++) {
                   // In all-sites mode the key is the response index j, so entry j must correspond
                   // to values.get(j).
                   if (specificSitePosition == -1) {
                       if (dataSource != null && (!(jsonArrayOfSites.getJSONObject(j).has("pmhuri")))) {
                           dataSource.updateSitePmhDataOnly(jsonArrayOfSites.get(j).toString(), values.get(j).getId());
                           Log.d(getClass().getName(), "i = " + j + " site data = " + jsonArrayOfSites.get(j).toString());
                       } else {
                           jo.getJSONArray("site").getJSONObject(j).getString("pmhuri");
                           Log.d(getClass().getName(), "" + j + " " + jo.getJSONArray("site").getJSONObject(j));
                           sendBoxSites.put(j, jo.getJSONArray("site").getJSONObject(j));
                       }

                   } else {
                       if (dataSource != null && (!(jsonArrayOfSites.getJSONObject(j).has("pmhuri")))) {
                           dataSource.updateSitePmhDataOnly(jsonArrayOfSites.get(j).toString(), values.get(tempSpecificSitePosition).getId());
                           Log.d(getClass().getName(), "i = " + j + " site data = " + jsonArrayOfSites.get(j).toString());
                       } else {
                           jo.getJSONArray("site").getJSONObject(j).getString("pmhuri");
                           Log.d(getClass().getName(), "" + j + " " + jo.getJSONArray("site").getJSONObject(j));
                           // Here the key comes from a name lookup; unmatched sites all get key
                           // -1, and SparseArray.put keeps only the last of them. That entry is
                           // then queried with position -1, and its result is not stored.
                           sendBoxSites.put(findPositionInDb(jo.getJSONArray("site").getJSONObject(j)), jo.getJSONArray("site").getJSONObject(j));
                       }

                   }
               }

               // SparseArray iterates in ascending key order, and each sandbox query runs
               // synchronously before the next starts.
               for (int j=0; j<sendBoxSites.size();j++){
                   final int sitePosition = sendBoxSites.keyAt(j);
                   JSONObject site=sendBoxSites.get(sitePosition);
                   ArrayList <String> userID = new ArrayList<>();
                   userID.add(site.getString("name"));
                   ArrayList <String> userEMail=new ArrayList<>();
                   userEMail.add(site.getString("email"));
                   // The returned "pmhuri" is a bare host, and the scheme is added in the call
                   // below.
                   String newPmhUri = site.getString("pmhuri");

                   Log.d(getClass().getName() ,userID.get(0)+" "+userEMail.get(0)+" " +sitePosition );
                   handleActionSandBox(userID, userEMail, "https://"+newPmhUri, sitePosition);
               }

           }
       }catch (JSONException e){
           e.printStackTrace();
        }
    }

    /**
     * Converts the server's site name with getActualSiteId, then scans values linearly and returns
     * the first index whose site user id matches. It returns -1 on no match or on any exception,
     * such as a missing "name".
     */
    private int findPositionInDb(JSONObject site) {
       try{
           String name = site.getString("name");
           name = dataSource.getActualSiteId(name);
           for (int i=0;i<values.size();i++){
               if(values.get(i).getSiteUserId().equals(name)){
                   return i;
               }
           }
       }catch ( Exception e){
           e.printStackTrace();
       }



        return -1;
    }


    /**
     * Uses only the first entry of the array. It stores the full pmhURI, scheme included, under
     * "uriToUseInActiveSite", which updatePmhNewMaster later reads as its base URL. An empty array
     * throws JSONException, which is caught, so nothing is written.
     */
    private void parseAndUpdateSandboxSiteToDb(String param,int sitePosition,String pmhURI){
        try {
            JSONObject jo = new JSONObject(param);
            if (jo.has("d")||jo.has("site")){
                JSONArray jsonArray;
                if (jo.has("d")) {
                    jsonArray = jo.getJSONArray("d");
                }else {
                    jsonArray = jo.getJSONArray("site");
                }
                    // sitePosition must be below values.size(), since an out-of-range index is not
                    // caught here.
                    if (dataSource != null && sitePosition>-1) {
                        jsonArray.getJSONObject(0).put("uriToUseInActiveSite", pmhURI);
                        dataSource.updateSitePmhDataOnly(jsonArray.get(0).toString(), values.get(sitePosition).getId());
                        Log.d("pmh params updated", "redirectionSite" + jsonArray.get(0).toString());
                        Log.d(getClass().getName(), "i = " + sitePosition + " site data = " + jsonArray.get(0).toString());
                }
            }
           }catch (JSONException e){
               e.printStackTrace();
           }
    }


   /**
    * The "\\A" delimiter matches only at the start of input, so next() returns the whole stream as
    * one token; an empty stream yields "".
    */
   public String convertStreamToString(java.io.InputStream is) {
       java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
       return s.hasNext() ? s.next() : "";
   }
   @Override
   public void onDestroy() {
       super.onDestroy();
   }

   /**
    * The names keep the order of values, so request index i lines up with values.get(i) when the
    * response is parsed.
    */
   public ArrayList<String> getSites() {
        ArrayList <String> sites = new ArrayList<>();
       for (SitesFromDbModel oneSite : values) {
           sites.add(oneSite.getSiteUserId());
       }
       return sites;
   }
    /**
     * Same order as getSites, so getInfoNew pairs each name with its own email.
     */
    public ArrayList<String> getEmails() {
        ArrayList<String> emailAddresses =new ArrayList<>();
        for (SitesFromDbModel oneSite : values) {
            emailAddresses.add(oneSite.getSiteEmailId());
        }
        return emailAddresses;
    }

    /**
     * subType 1 maps to role "master" and 2 to "master1"; any other value sends no role.
     */
    public static void startActionUpdatePmhNewMaster(Context context, String registrationId,int subType,String eMail,String siteId,String instaceId) {
        Intent intent = new Intent(context, IntentServicePMH.class);
        intent.setAction(ACTION_UPDATE_PMH_NEW_MASTER);
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        intent.putExtra(EXTRA_EMAIL, eMail);
        intent.putExtra(EXTRA_SITE_ID, siteId);
        intent.putExtra(EXTRA_SUB_TYPE,subType);
        intent.putExtra(EXTRA_INSTANCE_ID,instaceId);
        context.startService(intent);
    }

    /**
     * Queues ACTION_CHANGE_PANEL; the serial travels under EXTRA_SERIAL_NUMBER, not
     * EXTRA_PANEL_SERIAL_NUMBER.
     */
    public static void startChangePanel(Context context, String eMail ,String siteId,String PanelSerial) {
        Intent intent = new Intent(context, IntentServicePMH.class);
        intent.setAction(ACTION_CHANGE_PANEL);
        intent.putExtra(EXTRA_EMAIL, eMail);
        intent.putExtra(EXTRA_SITE_ID, siteId);
        intent.putExtra(EXTRA_SERIAL_NUMBER, PanelSerial);
        context.startService(intent);
    }
    public static void startActionMailSpecificSite(Context context,String eMail,String siteId) {
        Intent intent = new Intent(context, IntentServicePMH.class);
        intent.setAction(ACTION_MAIL_SPECIFIC_SITE);
        intent.putExtra(EXTRA_EMAIL, eMail);
        intent.putExtra(EXTRA_SITE_ID, siteId);
        context.startService(intent);
    }
    public static void startActionMailAllSites(Context context,String eMail) {
        Intent intent = new Intent(context, IntentServicePMH.class);
        intent.setAction(ACTION_MAIL_TO_ALL_SITES);
        intent.putExtra(EXTRA_EMAIL, eMail);
        context.startService(intent);
    }
    /**
     * Appends the panel serial unencoded after "/v1/site?" on the default server and reports
     * through good or bad, the same way getInfoNew does.
     */
    private void handleActionGetPendingDevices(final Intent theIntent, TAction<String> good,TAction<String> bad){
        HttpClient httpClient = new DefaultHttpClient();
        //Set the timeout in milliseconds until a connection is established.
        //The default value is zero, that means the timeout is not used.
        final HttpParams httpParameters = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, ConstantsData.getInstance().getTimeOutLimit());

       if (!theIntent.hasExtra(EXTRA_PANEL_SERIAL_NUMBER)){
           bad.equals("empty");
       }

        String panelSN = theIntent.getStringExtra(EXTRA_PANEL_SERIAL_NUMBER);

        String urlSuffix = panelSN;

        String httpPostUrl;

        httpPostUrl = ConstantsData.getInstance().getNewServerURL() + "/v1/site?" + urlSuffix;

        HttpGet httpGet;
        try {
            httpGet = new HttpGet(httpPostUrl);
            httpGet.setHeader("application/json","charset=utf-8");
// Execute the request
            HttpResponse response = httpClient.execute(httpGet);
// Get hold of the response entity
            if (response!=null) {
                String strResponse = new BasicResponseHandler().handleResponse(response);
                good.execute(strResponse);
            }
        } catch (IOException e) {
            e.printStackTrace();
            bad.execute(e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    /**
     * Reads a fresh site list rather than values, copies each site with its cameras extracted from
     * the stored PMH data, and keeps only sites with a PMH URI when sandbox is true or only those
     * without one when it is false.
     */
    private void startPingForAllSites(boolean sandbox){
        if (!dataSource.isOpen()){
            dataSource.open();
        }
        ArrayList<SitesFromDbModel> sites = dataSource.getAllSites();
        ArrayList<SitesFromDbModel> ArrayListOfSiteDataSentToPingStatus = new ArrayList<>();
        for (int i=0;i<sites.size();i++){
            SitesFromDbModel sitesFromDbModel = new SitesFromDbModel(sites.get(i).getId(),sites.get(i).getSiteLabel(),sites.get(i).getSiteUserId(),sites.get(i).getSiteEmailId(),
                    sites.get(i).getSiteServerPassword(),sites.get(i).getPushEnabled(),sites.get(i).getSitePmhData());

            //extract the list of cameras into the site object

            sitesFromDbModel.setCameraFromPMHModelArrayList(SitesListActivity.extractCameras(sites.get(i).getSitePmhData()));
            if (sandbox && sitesFromDbModel.getPmhUri()!=null){
                ArrayListOfSiteDataSentToPingStatus.add(sitesFromDbModel);
            }else if (!sandbox && sitesFromDbModel.getPmhUri()==null){
                ArrayListOfSiteDataSentToPingStatus.add(sitesFromDbModel);
            }

        }
        // The list is set on RuntimeStatusManager before the ping service starts, and nothing
        // starts when no site passes the filter.
        if (ArrayListOfSiteDataSentToPingStatus.size()>0){
            RuntimeStatusManager.getInstance().setValuesSentToPingStatus(ArrayListOfSiteDataSentToPingStatus);
            Intent pingStatusServiceIntent = new Intent (this,ServicePingStatusSitesListFinal.class);
            startService(pingStatusServiceIntent);
        }
    }

    private void handleActionChangePanel(Intent intent){
        ChangePanel(  intent.getStringExtra(EXTRA_EMAIL),intent.getStringExtra(EXTRA_SITE_ID),intent.getStringExtra(EXTRA_SERIAL_NUMBER));
    }
    private void handleActionUpdatePmhNewMaster(Intent intent) {
        updatePmhNewMaster(intent.getStringExtra(EXTRA_REGISTRATION_ID),intent.getIntExtra(EXTRA_SUB_TYPE,0),intent.getStringExtra(EXTRA_EMAIL),intent.getStringExtra(EXTRA_SITE_ID),intent.getStringExtra(EXTRA_INSTANCE_ID));
    }
    private void handleActionMailSpecificSite(Intent intent) {
        sendMailToSite(intent.getStringExtra(EXTRA_EMAIL),intent.getStringExtra(EXTRA_SITE_ID));
    }
    private void handleActionMailToAllSites(Intent intent) {
        // A null siteId selects the request URL without a name and sets "multiple" to true in the
        // success broadcast.
        sendMailToSite(intent.getStringExtra(EXTRA_EMAIL),null);
    }
    /**
     * Sends a JSON PATCH of email, site name and panel serial to the fixed service endpoint and
     * broadcasts "changePanel" with the outcome.
     */
    private void ChangePanel( String eMail ,String siteId,String serial) {
        HttpClient httpclient1 = new DefaultHttpClient();
        //Set the timeout in milliseconds until a connection is established.
        //The default value is zero, that means the timeout is not used.
        final HttpParams httpParameters = httpclient1.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,ConstantsData.getInstance().getTimeOutLimit());
        try {
            JSONObject sentData= new JSONObject();
            sentData.put("email",eMail);
            sentData.put("siteName",siteId);
            sentData.put("panelSerial",serial);
            String finalServerUrl ;
            finalServerUrl = "https://api.pmh-service.example/v1/site";
            HttpClientStack.HttpPatch httpPatch = new HttpClientStack.HttpPatch(finalServerUrl);
            StringEntity se = new StringEntity(sentData.toString());
            se.setContentType(new BasicHeader("Content-Type","application/json"));
            httpPatch.setEntity(se);
// Execute the request
            HttpResponse response = httpclient1.execute(httpPatch);
            String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(getClass().getName(),"read reponse \n"+responseString);
            JSONObject responseJson = new JSONObject(responseString);
            // Success requires a "success" key that is true; a missing key, false, a non-JSON body
            // or any exception sends the same action without a "success" extra.
            if (responseJson.has("success") && responseJson.getBoolean("success")) {
                    Intent intent = new Intent("changePanel");
                    intent.putExtra("success",true);
                    intent.putExtra("multiple",siteId==null);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            }else {
                    Intent intent = new Intent("changePanel");
                    intent.putExtra("false",false);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }

        } catch (Exception e) {
            Intent intent = new Intent("changePanel");
            intent.putExtra("false",false);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            e.printStackTrace();
        }
    }
    /**
     * Asks the service by GET to send email for one named site, or for all sites when siteId is
     * null; only the site name is URL-encoded.
     */
    private void sendMailToSite(String eMail,String siteId) {

        HttpClient httpClient = new DefaultHttpClient();
        //Set the timeout in milliseconds until a connection is established.
        //The default value is zero, that means the timeout is not used.
        final HttpParams httpParameters = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,ConstantsData.getInstance().getTimeOutLimit());

        try {
            HttpGet sentData;
            if (siteId!=null) {
                sentData = new HttpGet("https://api.pmh-service.example/v1/site?email=" + eMail + "&name=" + URLEncoder.encode(siteId, "UTF-8") + "&send=email");
            }else {
                sentData = new HttpGet("https://api.pmh-service.example/v1/site?email=" + eMail + "&send=email");
            }

// Execute the request
            HttpResponse response = httpClient.execute(sentData);
            String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(getClass().getName(),"read reponse \n"+responseString);
            JSONObject responseJson = new JSONObject(responseString);
            // Results use the same broadcast shape as ChangePanel, under the action "mailToSite".
            if (responseJson.has("success") && responseJson.getBoolean("success")) {
                    Intent intent = new Intent("mailToSite");
                    intent.putExtra("success",true);
                    intent.putExtra("multiple",siteId==null);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            }else {
                    Intent intent = new Intent("mailToSite");
                    intent.putExtra("false",false);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }

        } catch (Exception e) {
            Intent intent = new Intent("mailToSite");
            intent.putExtra("false",false);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            e.printStackTrace();
        }
    }

    /**
     * Posts the push token, instance id, site name, email and role as JSON; nothing is broadcast,
     * and the response is only logged.
     */
    private void updatePmhNewMaster(String registrationId, int subType, String eMail, String siteId, String instaceId) {
        HttpClient httpClient = new DefaultHttpClient();
        //Set the timeout in milliseconds until a connection is established.
        //The default value is zero, that means the timeout is not used.
        final HttpParams httpParameters = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData = new JSONObject();
        // For subTypes other than 1 or 2 role stays null, and JSONObject.put with a null value
        // removes the key, so no "role" field is sent.
        String role = null;
        if (subType == 1) {
            role = "master";
        }
        if (subType == 2) {
            role = "master1";
        }
            try {
                sentData.put("pushToken",registrationId);

                sentData.put("instanceID",instaceId);
                sentData.put("siteName",siteId);
                sentData.put("email",eMail);
                sentData.put("role",role);

            // The base URL comes from the stored PMH data of the logged-in site:
            // "uriToUseInActiveSite" (set by parseAndUpdateSandboxSiteToDb) when present,
            // otherwise the fixed default host. Any failure here is caught below.
            JSONObject tempPMHSiteDataForUsingSandBoxURI = new JSONObject(RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getSitePmhData());
            String finalServerUrl = (tempPMHSiteDataForUsingSandBoxURI.has("uriToUseInActiveSite")? tempPMHSiteDataForUsingSandBoxURI.getString("uriToUseInActiveSite"):"https://api.pmh-service.example")+"/v1/push/role";
            HttpPost httpPost = new HttpPost(finalServerUrl);
            StringEntity se = new StringEntity(sentData.toString());
            se.setContentType(new BasicHeader("Content-Type","application/json"));
                httpPost.setEntity(se);
// Execute the request
                HttpResponse response = httpClient.execute(httpPost);
// Get hold of the response entity
                if (response != null) {
                    JSONObject result = new JSONObject();
                    result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                    String strResponse = EntityUtils.toString(response.getEntity());
                    Log.d("pmh role update","sent data"+sentData.toString());
                    Log.d("pmh role update","Response data"+strResponse);
                }
            } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the client's connections whether or not the request succeeded.
            httpClient.getConnectionManager().shutdown();
            }


    }
}
