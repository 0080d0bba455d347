package com.renvotra.gold.volley;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.HttpCustomClient.HttpResponse;
import com.renvotra.gold.Models.CameraFromSwanModel;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BasicCameraRequest extends BasicRequest{
    public static final int RESULT_CODE_Success = 0;

    public static final int RESULT_CODE_PageNotFound = 404;

    public static final int RESULT_CODE_InternalError = 1;
    public static final int RESULT_CODE_InvalidRequest = 2;
    public static final int RESULT_CODE_InvalidSessionId = 3;
    public static final int RESULT_CODE_InsufficientUserRights = 4;
    public static final int RESULT_CODE_NoMasterAccountDefined = 5;
    public static final int RESULT_CODE_AccountsMaxSizeReached = 6;
    public static final int RESULT_CODE_EmptyAccountUserName = 7;
    public static final int RESULT_CODE_AccountIdAlreadyExists = 8;
    public static final int RESULT_CODE_AccountUserIdAlreadyExists = 9;
    public static final int RESULT_CODE_AccountNameAlreadyExists = 10;
    public static final int RESULT_CODE_InvalidPassword = 11;
    public static final int RESULT_CODE_ControlPanelLinkDown = 12;
    public static final int RESULT_CODE_MissingInstallerAccess = 13;
    public static final int RESULT_CODE_UserAlreadyLoggedIn = 14;
    public static final int RESULT_CODE_InvalidUserName = 15;
    public static final int RESULT_CODE_UserBlocked = 16;
    public static final int RESULT_CODE_InvalidUserCode = 17;
    public static final int RESULT_CODE_PrivacyModeEnabled = 18;
    public static final int RESULT_CODE_MasterAlreadyDefined = 19;
    public static final int RESULT_CODE_OperationTimedout = 20;
    public static final int RESULT_CODE_InvalidRodAction = 21;
    public static final int RESULT_CODE_AlreadyInRod = 22;
    public static final int RESULT_CODE_ActionFailed = 23;
    public static final int RESULT_CODE_UnauthenticatedSession = 24;
    public static final int RESULT_CODE_InvalidRecording = 25;
    public static final int RESULT_CODE_RecordingNotDownloadable = 26;
    public static final int RESULT_CODE_DeleteForbidden                 = 27;
    public static final int RESULT_CODE_InsufficientSpaceLeft           = 28;
    public static final int RESULT_CODE_InvalidRecipientList            = 29;
    public static final int RESULT_CODE_InvalidAccountType              = 30;
    public static final int RESULT_CODE_AlreadyRegistering              = 31;
    public static final int RESULT_CODE_MissingEmailAddress              = 32;

    /**
     * Session id and key both have to be non-empty to switch on encryption for the body, the
     * headers and the reply.
     */
    String mSessionId;
    String mSessionKey;
    CameraFromSwanModel mCamera;
    String mCameraAddress;
    String mCameraPort;

    public BasicCameraRequest(CameraFromSwanModel camera, String url, ResponseListener responseListener)
    {
        // With a null camera these fields stay null, so the request has no session and is sent
        // unencrypted.
        if(camera != null)
        {
            mCameraAddress = camera.getIpAddress();
            mCameraPort = camera.getHttpPort();
            mSessionId = camera.getSessionID();
            mSessionKey = camera.getSessionKey();
        }
        mCamera = camera;
        mResponseListener = responseListener;
        mUrl = "http://" + mCameraAddress + ":" + mCameraPort + url;
        // Every constructor fixes the method to POST.
        mRequestType = Request.Method.POST;
    }

    public BasicCameraRequest(String cameraAddress, String cameraPort, String url, String sessionId, String sessionKey, ResponseListener responseListener)
    {
        mCameraAddress = cameraAddress;
        mCameraPort = cameraPort;
        mSessionId = sessionId;
        mSessionKey = sessionKey;
        mResponseListener = responseListener;
        mUrl = "http://" + cameraAddress + ":" + cameraPort + url;
        mRequestType = Request.Method.POST;
    }

    public BasicCameraRequest(String cameraAddress, String cameraPort, String url, String sessionId, String sessionKey, int timeOut, int retries, ResponseListener responseListener)
    {
        // Delegates to the basic constructor, then overrides the timeout and retry values used by
        // the base request.
        this(cameraAddress, cameraPort, url, sessionId, sessionKey, responseListener);
        this.timeout = timeOut;
        this.retries = retries;
    }

    public BasicCameraRequest(String cameraAddress, int cameraPort, String url, String sessionId, String sessionKey, ResponseListener responseListener)
    {
        // The numeric port is turned into text, so 8080 becomes "8080" in the URL.
        this(cameraAddress, String.valueOf(cameraPort), url, sessionId, sessionKey, responseListener);
    }

    @Override
    public String handleResponse(NetworkResponse networkResponse)
    {
        // The bytes are decoded with the platform default charset; in plain mode this text is
        // returned unchanged.
        String response = new String(networkResponse.data);
        if(isEncrypted())
        {
            try
            {
                // The raw reply bytes are wrapped as HttpResponse content so AESNewCrypt can
                // decrypt them with the session key; mTag is passed along with them.
                HttpResponse resp = new HttpResponse();
                ByteArrayInputStream inStream = new ByteArrayInputStream(networkResponse.data);
                resp.setContent(inStream);
                response = AESNewCrypt.getStringResponseWithSession(resp, mSessionKey, mTag);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // On any decryption failure the caller gets null rather than the undecrypted text.
                response = null;
            }
        }
        return response;
    }

    @Override
    public String getBodyContentType() {
       // The content type is JSON in both modes, even though the encrypted body is produced as a
       // binary array.
       return "application/json; charset=utf-8";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // Plain requests get an empty header map from this method.
        if(isEncrypted())
        {
            headers.put("Content-Transfer-Encoding", "binary");
            headers.put("Session-Id", mSessionId == null? "" : mSessionId);
        }
        return headers;
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;
        JSONObject jsonRequest = null;
        try{
            // Any exception here, including a null JSON body in the plain branch, is rethrown
            // unchecked so the request fails instead of posting without a body.
            jsonRequest = getJSONBody();
            if(isEncrypted())
            {
                // The URL is part of the encryption input, so the body is built for this exact
                // URL, session id and key.
                body = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(jsonRequest, mUrl, mSessionId, mSessionKey).getBodyArrayForPost();
            }
            else
            {
                // The JSON text is encoded with the platform default charset.
                body = jsonRequest.toString().getBytes();
            }
        }
        catch(Exception e){
            throw new RuntimeException(e);
        }
        return body;
    }

    boolean isEncrypted()
    {
        return isEncrypted(mSessionId, mSessionKey);
    }

    public String getCameraAddress()
    {
        return mCameraAddress;
    }

    public String getCameraPort()
    {
        return mCameraPort;
    }

    public static boolean isEncrypted(String sessionId, String sessionKey)
    {
        // TextUtils.isEmpty treats both null and "" as empty; for example, id "abc" with key ""
        // gives false, so the request goes out plain.
        return !TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(sessionKey);
    }
}
