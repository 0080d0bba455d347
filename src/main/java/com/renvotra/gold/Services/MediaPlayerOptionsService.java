/*
 * Runs media-file actions (note and write-protect update, delete, download) against cameras over
 * HTTP on an IntentService worker thread and reports each outcome as a local broadcast. The static
 * start methods pack arguments into intents, and onHandleIntent dispatches each intent by its
 * action to a handle method. The handle methods get a camera's address and session either from
 * RuntimeStatusManager or, for the final variants, straight from the intent. They then call
 * updateItem, deleteItem or downloadItem, which post encrypted JSON and pass a JSON object built
 * from one response header to the good callback, or an exception message to the bad one. The parse
 * methods turn result codes into text through ResultCodes and broadcast on "updateItemMediaFiles",
 * "deleteItemMediaFiles" or "downloadItemMediaFiles".
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Constants.ResultCodes;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.MediaFileModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayerOptionsService extends IntentService {
    /**
     * onHandleIntent matches these action strings with equals. The text only has to be distinct,
     * so ACTION_DOWNLOAD_FINAL works even though its string sits under the extra prefix.
     */
    private static final String ACTION_UPDATE = "com.renvotra.gold.Services.action.update";
    private static final String ACTION_DELETE = "com.renvotra.gold.Services.action.delete";
    private static final String ACTION_DOWNLOAD = "com.renvotra.gold.Services.action.download";
    private static final String ACTION_UPDATE_FINAL = "com.renvotra.gold.Services.action.updateFinal";
    private static final String ACTION_DOWNLOAD_FINAL = "com.renvotra.gold.Services.extra.Download";


    private static final String EXTRA_ITEM_POSTION_IN_ARRAY = "com.renvotra.gold.Services.extra.EXTRA_ITEM_POSTION_IN_ARRAY";
    private static final String EXTRA_NOTE = "com.renvotra.gold.Services.extra.EXTRA_NOTE";
    private static final String EXTRA_WRITE_PROTECT = "com.renvotra.gold.Services.extra.EXTRA_WRITE_PROTECT";
    private static final String EXTRA_ITEM_GUID_ARRAY ="com.renvotra.gold.Services.extra.EXTRA_ITEM_GUID_ARRAY";
    private static final String EXTRA_UPDATE_TYPE ="com.renvotra.gold.Services.extra.EXTRA_UPDATE_TYPE";
    private static final String EXTRA_UPDATE_URL ="com.renvotra.gold.Services.extra.EXTRA_UPDATE_URL";
    private static final String EXTRA_UPDATE_ITEM_ID ="com.renvotra.gold.Services.extra.EXTRA_UPDATE_ITEM_ID";
    private static final String EXTRA_UPDATE_SESSION_KEY ="com.renvotra.gold.Services.extra.EXTRA_UPDATE_SESSION_KEY";
    private static final String EXTRA_UPDATE_SESSION_ID ="com.renvotra.gold.Services.extra.EXTRA_UPDATE_SESSION_ID";
    private static final String EXTRA_UPDATE_CAMERA_NUMBER ="com.renvotra.gold.Services.extra.EXTRA_UPDATE_CAMERA_NUMBER";
    private static final String EXTRA_DELETE_LIST_ID ="com.renvotra.gold.Services.extra.EXTRA_DELETE_LIST_ID";

    /**
     * Written only by startActionDelete. It holds the caller's list reference from the most
     * recent call.
     */
    private static ArrayList<MediaFileModel> mediaFileModelArrayList;

    /**
     * A copy of each delete request's list, keyed by the id carried in its intent.
     */
    private static final ConcurrentHashMap<Integer, ArrayList<MediaFileModel>> pendingDeleteLists = new ConcurrentHashMap<>();
    /**
     * incrementAndGet hands out 1, 2, 3 and so on, so a stored key is never -1, the default
     * onHandleIntent uses when the extra is absent. The atomic counter gives callers on different
     * threads distinct ids.
     */
    private static final AtomicInteger nextDeleteListId = new AtomicInteger();

    /** Set when any camera's delete request in the current ACTION_DELETE fails. */
    private boolean deleteFailed;

    /**
     * IntentService uses this name for its worker thread. Intents are handled on that thread one
     * at a time, in arrival order.
     */
    public MediaPlayerOptionsService() {
        super("MediaPlayerOptionsService");
    }

    /**
     * Only the list position is sent. The camera and item id are looked up from
     * RuntimeStatusManager when the intent is handled, so the position must still point at the
     * same entry then.
     */
    public static void startActionUpdate(Context context, int itemPostition, String note, boolean writeProtect, int updateType) {
        Intent intent = new Intent(context, MediaPlayerOptionsService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(EXTRA_ITEM_POSTION_IN_ARRAY, itemPostition);
        intent.putExtra(EXTRA_NOTE, note);
        intent.putExtra(EXTRA_WRITE_PROTECT, writeProtect);
        intent.putExtra(EXTRA_UPDATE_TYPE, updateType);
        context.startService(intent);
    }

    /**
     * The caller supplies the URL and session directly, so handling this action does no lookup in
     * RuntimeStatusManager.
     */
    public static void startActionUpdateFinal(Context context, String note, boolean writeProtect, int updateType, String itemId, String url,String sessionKey, String sessionId) {
        Intent intent = new Intent(context, MediaPlayerOptionsService.class);
        intent.setAction(ACTION_UPDATE_FINAL);
        intent.putExtra(EXTRA_NOTE, note);
        intent.putExtra(EXTRA_WRITE_PROTECT, writeProtect);
        intent.putExtra(EXTRA_UPDATE_TYPE, updateType);
        intent.putExtra(EXTRA_UPDATE_ITEM_ID, itemId);
        intent.putExtra(EXTRA_UPDATE_URL, url);
        intent.putExtra(EXTRA_UPDATE_SESSION_KEY, sessionKey);
        intent.putExtra(EXTRA_UPDATE_SESSION_ID, sessionId);
        context.startService(intent);
    }

    public static void startActionDownloadFinal(Context context, String itemId, String url,String sessionKey, String sessionId) {
        Intent intent = new Intent(context, MediaPlayerOptionsService.class);
        intent.setAction(ACTION_DOWNLOAD_FINAL);
        intent.putExtra(EXTRA_UPDATE_ITEM_ID, itemId);
        intent.putExtra(EXTRA_UPDATE_URL, url);
        intent.putExtra(EXTRA_UPDATE_SESSION_KEY, sessionKey);
        intent.putExtra(EXTRA_UPDATE_SESSION_ID, sessionId);
        context.startService(intent);
    }


    public static void startActionDelete(Context context, ArrayList<MediaFileModel> arrayOfFiles) {
        Intent intent = new Intent(context, MediaPlayerOptionsService.class);
        intent.setAction(ACTION_DELETE);
        // A copy of the file list is handed over through a static map; the intent carries its key
        int deleteListId = nextDeleteListId.incrementAndGet();
        // The ArrayList copy constructor takes a new list, so adding or removing entries in the
        // caller's list afterwards does not change which ids are deleted. The MediaFileModel
        // objects themselves are shared.
        pendingDeleteLists.put(deleteListId, new ArrayList<>(arrayOfFiles));
        intent.putExtra(EXTRA_DELETE_LIST_ID, deleteListId);
        mediaFileModelArrayList = arrayOfFiles;
        context.startService(intent);
    }

    /**
     * As with startActionUpdate, only the position travels, and it is resolved against
     * RuntimeStatusManager when the intent is handled.
     */
    public static void startActionDownload(Context context, int itemPosition) {
        Intent intent = new Intent(context, MediaPlayerOptionsService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_ITEM_POSTION_IN_ARRAY, itemPosition);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent when the service is restarted after its process has
        // gone away. That case does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE.equals(action)) {

                int positionInArray = intent.getIntExtra(EXTRA_ITEM_POSTION_IN_ARRAY, -1);
                String note = intent.getStringExtra(EXTRA_NOTE);
                boolean writeProtect = intent.getBooleanExtra(EXTRA_WRITE_PROTECT, false);
                // The default updateType of 3 matches neither 1 nor 2 in
                // parseResponseFromUpdateApi, so a successful update would then broadcast only
                // success.
                int updateType = intent.getIntExtra(EXTRA_UPDATE_TYPE, 3);
                handleActionUpdate(positionInArray, note, writeProtect, updateType);
            } else if (ACTION_UPDATE_FINAL.equals(action)) {
                String note = intent.getStringExtra(EXTRA_NOTE);
                boolean writeProtect = intent.getBooleanExtra(EXTRA_WRITE_PROTECT, false);
                int updateType = intent.getIntExtra(EXTRA_UPDATE_TYPE, 3);
                int positionInArray = intent.getIntExtra(EXTRA_ITEM_POSTION_IN_ARRAY,-1);
                String updateItemId = intent.getStringExtra(EXTRA_UPDATE_ITEM_ID);
                String updateSession = intent.getStringExtra(EXTRA_UPDATE_SESSION_KEY);
                String updateSessionId = intent.getStringExtra(EXTRA_UPDATE_SESSION_ID);
                // startActionUpdateFinal puts neither the position nor the camera number, so both
                // arrive here as their -1 defaults. The position reaches the broadcast only when
                // updateType is 1.
                int cameraNumber = intent.getIntExtra(EXTRA_UPDATE_CAMERA_NUMBER,-1);
                String updateUrl = intent.getStringExtra(EXTRA_UPDATE_URL);
                handleActionUpdateFinal(note, writeProtect, updateType, updateItemId, updateUrl, updateSession, updateSessionId, cameraNumber,positionInArray);
            } else if (ACTION_DELETE.equals(action)) {
                intent.getIntExtra(EXTRA_ITEM_POSTION_IN_ARRAY, -1);
                // Reads the copy stored by the startActionDelete call that sent this intent.
                handleActiondeleteItem(pendingDeleteLists.remove(intent.getIntExtra(EXTRA_DELETE_LIST_ID, -1)));
            } else if (ACTION_DOWNLOAD.equals(action)) {
                int positionInArray = intent.getIntExtra(EXTRA_ITEM_POSTION_IN_ARRAY, -1);
                handleActionDownloadItem(positionInArray);
            } else if (ACTION_DOWNLOAD_FINAL.equals(action)) {
                String updateItemId = intent.getStringExtra(EXTRA_UPDATE_ITEM_ID);
                String updateSession = intent.getStringExtra(EXTRA_UPDATE_SESSION_KEY);
                String sessionId = intent.getStringExtra(EXTRA_UPDATE_SESSION_ID);
                String updateUrl = intent.getStringExtra(EXTRA_UPDATE_URL);
                handleActionDownloadItemFinal(updateUrl, updateSession, sessionId,updateItemId);
            }
        }
    }

    private void handleActionUpdate(final int positionInArray, String notes, boolean writeProtect, final int updateType) {
        // positionInArray indexes mediaFilesDetailsModelArrayList. An out-of-range value,
        // including the -1 default, throws from get before any request is made.
        int cameraNumber = RuntimeStatusManager.getInstance().mediaFilesDetailsModelArrayList.get(positionInArray).getCameraNumber();
        final String itemId = RuntimeStatusManager.getInstance().mediaFilesDetailsModelArrayList.get(positionInArray).getItemId();
        String ipAddress;
        String httpPort;
        String sessionKey;
        String sessionId;
        String url;
        // The media file's camera number is used directly as an index into the site's camera list,
        // so camera numbers must equal list positions.
        ipAddress = ((CameraFromPMHModel)RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(cameraNumber)).getIpAddress();
        httpPort = ((CameraFromPMHModel)RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(cameraNumber)).getHttpPort();
        sessionKey = ((CameraFromPMHModel)RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(cameraNumber)).getSessionKey();
        sessionId = ((CameraFromPMHModel)RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(cameraNumber)).getSessionID();
        url = "http://" + ipAddress + ":" + httpPort + "/recording/update";

        // updateItem runs the request synchronously on this worker thread. Whichever callback
        // fires runs before updateItem returns.
        updateItem(url, sessionKey, sessionId, notes, writeProtect, itemId, cameraNumber, new TAction<String>() {
            @Override
            public void execute(String param) {
                parseResponseFromUpdateApi(param,updateType,positionInArray);
            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                Intent intent = new Intent("updateItemMediaFiles");
                intent.putExtra("success", false);
                // On failure, resultCodeString carries the raw exception message rather than text
                // from ResultCodes.
                intent.putExtra("resultCodeString", param);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    private void handleActionUpdateFinal(String notes, boolean writeProtect, final int updateType, final String itemId, String url,String sessionKey,String sessionId, int cameraNumber,final int itemposstion) {
        updateItem(url, sessionKey, sessionId, notes, writeProtect, itemId, cameraNumber, new TAction<String>() {
            @Override
            public void execute(String param) {
                parseResponseFromUpdateApi(param,updateType,itemposstion);
            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                Intent intent = new Intent("updateItemMediaFiles");
                intent.putExtra("success", false);
                intent.putExtra("resultCodeString", param);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    private void handleActiondeleteItem(ArrayList<MediaFileModel> GuidsArray) {
        String ipAddress;
        String httpPort;
        String sessionKey;
        String sessionId;
        String url;

        // One delete request per camera; one result is broadcast after the last camera, and it
        // fails if any camera failed
        deleteFailed = false;
        // Every camera gets a request, including cameras with no selected items. Those are sent an
        // empty GUIDS array, "[]".
        for (int i = 0; i < RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().size(); i++) {
            JSONArray arrayOfGuidsPerCamera = new JSONArray();
            for (int j = 0; j < GuidsArray.size(); j++) {
                // An item is sent only to the camera whose index equals its camera number. Items
                // whose number is outside the camera list are never sent.
                if (GuidsArray.get(j).getCameraNumber() == i) {
                    arrayOfGuidsPerCamera.put(GuidsArray.get(j).getItemId());
                }
            }
            ipAddress = ((CameraFromPMHModel)RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i)).getIpAddress();
            httpPort = ((CameraFromPMHModel)RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i)).getHttpPort();
            url = "http://" + ipAddress + ":" + httpPort + "/recording/delete";
            sessionKey = ((CameraFromPMHModel)RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i)).getSessionKey();
            sessionId = ((CameraFromPMHModel)RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i)).getSessionID();
            final int finalI = i;
            // deleteItem is synchronous, so cameras are processed strictly in order. When the last
            // camera's callback runs, deleteFailed already reflects every earlier camera.
            deleteItem(url, sessionKey, sessionId, arrayOfGuidsPerCamera.toString(), i, new TAction<String>() {
                @Override
                public void execute(String param) {
                    parseResponseFromDeleteApi(param,finalI);
                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    deleteFailed = true;
                    // A failure at an earlier camera only sets the flag; the last camera's
                    // callback reports it. With two cameras, if camera 0 throws and camera 1
                    // succeeds, parseResponseFromDeleteApi sees deleteFailed true and broadcasts
                    // success false. With an empty camera list the loop never runs and nothing is
                    // broadcast.
                    if(finalI==  RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().size()-1) {
                        Intent intent = new Intent("deleteItemMediaFiles");
                        intent.putExtra("success", false);
                        intent.putExtra("resultCodeString", param);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                }
            });
        }
    }

    private void handleActionDownloadItem(int positionInArray) {
        // Same lookup as handleActionUpdate: position to camera number and item id, then camera
        // number to address and session.
        int cameraNumber = RuntimeStatusManager.getInstance().mediaFilesDetailsModelArrayList.get(positionInArray).getCameraNumber();
        String itemId = RuntimeStatusManager.getInstance().mediaFilesDetailsModelArrayList.get(positionInArray).getItemId();
        String ipAddress;
        String httpPort;
        String sessionKey;
        String sessionId;
        String url;

        ipAddress = ((CameraFromPMHModel)RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(cameraNumber)).getIpAddress();
        httpPort = ((CameraFromPMHModel)RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(cameraNumber)).getHttpPort();
        sessionKey = ((CameraFromPMHModel)RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(cameraNumber)).getSessionKey();
        sessionId = ((CameraFromPMHModel)RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(cameraNumber)).getSessionID();
        url = "http://" + ipAddress + ":" + httpPort + "/recording/download";

        downloadItem(url, sessionKey, sessionId, itemId, new TAction<String>() {
            @Override
            public void execute(String param) {
                parseResponseFromDownloadApi(param);
            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                Intent intent = new Intent("downloadItemMediaFiles");
                intent.putExtra("success", false);
                String resultCodeString = "";
                try{
                    // param here is an exception message. A ResultCode is read only if that
                    // message happens to parse as JSON; otherwise the JSONException is caught and
                    // resultCodeString stays "".
                    JSONObject jsonObjectPingStatus = new JSONObject(param);
                    if (jsonObjectPingStatus.has("ResultCode")){
                        resultCodeString = ResultCodes.returnDisplayResult(jsonObjectPingStatus.getInt("ResultCode"),getApplicationContext());
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }

                intent.putExtra("resultCodeString", resultCodeString);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    private void handleActionDownloadItemFinal(final String url,final String sessionKey, final String sessionId, final String itemId) {
        downloadItem(url, sessionKey, sessionId, itemId , new TAction<String>() {
            @Override
            public void execute(String param) {
                parseResponseFromDownloadApi(param);
            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                // bad receives an exception message rather than server JSON, so a failure is
                // broadcast with an empty resultCodeString.
                Intent intent = new Intent("downloadItemMediaFiles");
                intent.putExtra("success", false);
                intent.putExtra("resultCodeString", "");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    /**
     * param is the one-header JSON object built in downloadItem. For example, a response header
     * "Result-Code: 0" arrives as {"Result-Code":"0"}, and getInt still reads 0 from the numeric
     * string.
     */
    private void parseResponseFromDownloadApi(String param){
        try {
            String resultCodeString = "";
            String resultCodeStatus = "";
            JSONObject responseJsonObject = new JSONObject(param);
            if (responseJsonObject.has("ResultCode")) {
                String resultCode = ResultCodes.returnIntegerResult(responseJsonObject.getInt("ResultCode"));
                resultCodeString = ResultCodes.returnDisplayResult(responseJsonObject.getInt("ResultCode"), getApplicationContext());
                // returnIntegerResult can return text and status joined by "|". For a value like
                // "A|ok", the display string becomes "A" and the status becomes "ok". Without a
                // "|", only the display text from returnDisplayResult is kept.
                if (resultCode.contains("|")) {
                    String[] parts = resultCode.split("\\|");
                    resultCodeString = parts[0];
                    resultCodeStatus = parts[1];

                }
            }

            // A Result-Code of 0 marks success whatever ResultCode said. Otherwise a
            // Result-Message, if present, replaces the display text.
            if (responseJsonObject.has("Result-Code") && responseJsonObject.getInt("Result-Code") == 0) {
                resultCodeStatus ="ok";
            } else if (responseJsonObject.has("Result-Message")) {
                resultCodeString = responseJsonObject.getString("Result-Message");
            }
            Intent intent = new Intent("downloadItemMediaFiles");
            // The second test is the same Result-Code check as above, so success comes down to the
            // status being "ok" from either key. A response carrying neither key broadcasts
            // failure with an empty string.
            if (resultCodeStatus.equals("ok") || (responseJsonObject.has("Result-Code") && responseJsonObject.getInt("Result-Code") == 0)) {
                intent.putExtra("success", true);
                intent.putExtra("resultCodeString", resultCodeString);
            } else {
                intent.putExtra("success", false);
                intent.putExtra("resultCodeString", resultCodeString);
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * i is the camera index from the delete loop. Every camera's response is parsed and folded
     * into deleteFailed, but only the last camera's call broadcasts.
     */
    private void parseResponseFromDeleteApi(String param, int i){
        try {
            String resultCodeString = "";
            String resultCodeStatus = "";
            JSONObject responseJsonObject = new JSONObject(param);
            if (responseJsonObject.has("ResultCode")) {
                String resultCode = ResultCodes.returnIntegerResult(responseJsonObject.getInt("ResultCode"));
                resultCodeString = ResultCodes.returnDisplayResult(responseJsonObject.getInt("ResultCode"), getApplicationContext());
                // Unlike the download and update parsers, only the status is taken from the split.
                // resultCodeString keeps the full display text.
                if (resultCode.contains("|")) {
                    String[] parts = resultCode.split("\\|");
                    resultCodeStatus = parts[1];

                }
            }

            // When Result-Code is present, the display text is replaced by the text for one of two
            // fixed codes, chosen by whether the value is 0. Only 0 sets the status to "ok".
            if (responseJsonObject.has("Result-Code")) {
                ResultCodes.returnIntegerResult(responseJsonObject.getInt("Result-Code"));
                if (responseJsonObject.getInt("Result-Code") == 0){
                    resultCodeString = ResultCodes.returnDisplayResult(34144256,getApplicationContext());
                    resultCodeStatus ="ok";
                }else {
                    resultCodeString = ResultCodes.returnDisplayResult(-2146893824,getApplicationContext());
                }

            }
            // Any camera whose status is not "ok", including a response with neither key, makes
            // the whole delete report failure.
            if (!resultCodeStatus.equals("ok")) {
                deleteFailed = true;
            }
            Intent intent = new Intent("deleteItemMediaFiles");
            // The intent is built for every camera, but the message it carries comes from the last
            // camera's response even when an earlier camera caused the failure.
            if (!deleteFailed) {
                intent.putExtra("success", true);
                intent.putExtra("resultCodeString", resultCodeString);
            } else {
                intent.putExtra("success", false);
                intent.putExtra("resultCodeString", resultCodeString);
            }
            if(i==  RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().size()-1) {
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        } catch (JSONException e) {
            deleteFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * itemposstion is passed through only so a note update can tell receivers which list entry
     * changed.
     */
    private void parseResponseFromUpdateApi(String param,int updateType,int itemposstion){
        try {
            String resultCodeString = "";
            String resultCodeStatus = "";
            JSONObject responseJsonObject = new JSONObject(param);
            if (responseJsonObject.has("ResultCode")) {
                String resultCode = ResultCodes.returnIntegerResult(responseJsonObject.getInt("ResultCode"));
                resultCodeString = ResultCodes.returnDisplayResult(responseJsonObject.getInt("ResultCode"), getApplicationContext());
                if (resultCode.contains("|")) {
                    String[] parts = resultCode.split("\\|");
                    resultCodeString = parts[0];
                    resultCodeStatus = parts[1];

                }
            }

            if (responseJsonObject.has("Result-Code")) {
                // Only a Result-Code of 0 forces "ok". A nonzero value leaves whatever status
                // ResultCode produced.
                if(responseJsonObject.getInt("Result-Code") == 0 )
                resultCodeStatus ="ok";

            }

            Intent intent = new Intent("updateItemMediaFiles");
            if (resultCodeStatus.equals("ok") ) {
                intent.putExtra("success", true);
                // updateType 1 reports "note" with itemPosition, and 2 reports "writeProtect". Any
                // other value sends success with no updateType extra.
                if (updateType == 1){
                    intent.putExtra("updateType", "note");
                    intent.putExtra("itemPosition", itemposstion);
                }
                else if (updateType == 2){
                    intent.putExtra("updateType", "writeProtect");}
            } else {
                intent.putExtra("success", false);
                intent.putExtra("resultCodeString", resultCodeString);
            }

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } catch (JSONException e) {
            // A response that fails to parse goes out on a separate action,
            // "failtoupdateItemMediaFiles", rather than as an "updateItemMediaFiles" failure.
            Intent intent = new Intent("failtoupdateItemMediaFiles");
            intent.putExtra("fail", false);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            e.printStackTrace();
        }
    }

    /**
     * A new client is created for each call and shut down in finally, so nothing is reused between
     * requests. good receives one-header JSON and bad receives the exception message.
     */
    public void updateItem(String serverUrl, String sessionKey, String sessionId, String notes, boolean writeProtect, String ItemId, int cameraNumber, TAction<String> good, TAction<String> bad) {

        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        // Connect and read timeouts both use the limit from ConstantsData.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        HttpConnectionParams.setSoTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData = new JSONObject();
        try {
            HttpPost post = new HttpPost(serverUrl);
            sentData.put("GUID", ItemId);
            sentData.put("Notes", notes);
            sentData.put("DeleteForbidden", writeProtect);
            // Downloadable is always sent as true. Only Notes and DeleteForbidden come from the
            // caller.
            sentData.put("Downloadable", true);

            // The HttpPost that is executed is the one returned here, built from sentData, the
            // URL, session id and session key. The post created above is replaced.
            post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, serverUrl, sessionId, sessionKey);
            response = client.execute(post);

            if (response != null) {
                JSONObject result = new JSONObject();
                // Only the response header at index 1 is read, and the body is never consumed. The
                // parse methods find their keys only if that header is named ResultCode,
                // Result-Code or Result-Message. With fewer than two headers, the array access
                // throws and is caught below, routing to bad.
                result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                String strResponse = result.toString();
                good.execute(strResponse);

            }
        } catch (Exception e) {
            e.printStackTrace();
            bad.execute(e.getMessage());

        } finally {
            // Shutting down the connection manager releases the connections of this single-use
            // client on both the success and failure paths.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * itemIds is JSON array text, such as "[]" or an array of item ids, and is parsed back into a
     * JSONArray to be sent as GUIDS.
     */
    public void deleteItem(String serverUrl, String sessionKey, String sessionId, String itemIds, int cameraNumber, TAction<String> good, TAction<String> bad) {

        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        HttpConnectionParams.setSoTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONArray arrayOfGuids = null;
        try {
            arrayOfGuids = new JSONArray(itemIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject sentData = new JSONObject();
        // This post is overwritten by the one AESNewCrypt returns. It exists only so post is
        // assigned outside the try.
        HttpPost post = new HttpPost(serverUrl);

        try {
            sentData.put("GUIDS", arrayOfGuids);
            post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, serverUrl, sessionId, sessionKey);
            response = client.execute(post);

            if (response != null) {
                JSONObject result = new JSONObject();
                result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                String strResponse = result.toString();
                good.execute(strResponse);

            }
        } catch (Exception e) {
            e.printStackTrace();
            bad.execute(e.getMessage());

        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Only the item's GUID is sent. As in updateItem, the result comes from the header at index 1,
     * and no response body is read here.
     */
    public void downloadItem(String serverUrl, String sessionKey, String sessionId, String ItemId, TAction<String> good, TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        HttpConnectionParams.setSoTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData = new JSONObject();
        HttpPost post = new HttpPost(serverUrl);
        try {
            sentData.put("GUID", ItemId);

            post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, serverUrl, sessionId, sessionKey);
            response = client.execute(post);

            if (response != null) {
                JSONObject result = new JSONObject();
                result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                String strResponse = result.toString();
                good.execute(strResponse);

            }
        } catch (Exception e) {
            e.printStackTrace();
            bad.execute(e.getMessage());

        } finally {
            client.getConnectionManager().shutdown();
        }
    }


    // convert InputStream to String
    private String convertStreamToString(InputStream is) {

        @SuppressWarnings("resource")

        Scanner s = new Scanner(is).useDelimiter("\\A");
        // The \A delimiter matches only at the start of input, so the single token is the whole
        // stream. An empty stream has no token and gives "".
        return s.hasNext() ? s.next() : "";
    }
}
