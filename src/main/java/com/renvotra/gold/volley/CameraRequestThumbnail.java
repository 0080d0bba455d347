/*
 * Fetches a camera's video thumbnail over an encrypted session and decodes it into a Bitmap. The
 * constructor passes the session key, the session id and an empty JSON body to the base class.
 * parseNetworkResponse splits the reply into a 16-byte IV and ciphertext through
 * getStringResponseForBitmap, decrypts it with the inherited cipher, key and spec, and wraps the
 * image with the camera number. A Result-Code of 4 is reported as a success flagged with
 * insufficient rights rather than as an error.
 */
package com.renvotra.gold.volley;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Arrays;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class CameraRequestThumbnail extends CameraRequestNewFullEncryptionBase<CameraRequestThumbnail.CameraRequestThumbnailResponse>
{
    private int cameraNumber;
    Response.Listener<CameraRequestThumbnailResponse> listener;

    public CameraRequestThumbnail(String ipAddress, String httpPort, String sessionKey, String sessionId
            , int cameraNumber, Response.ErrorListener listenerError, Response.Listener<CameraRequestThumbnailResponse> listener) {
        // The request body is an empty JSONObject; the camera number is not sent but is kept to
        // tag the response.
        super("http://" +ipAddress +":" + httpPort + "/vod/thumbnail/get",
                sessionKey, sessionId, new JSONObject(), listenerError);
        this.cameraNumber = cameraNumber;
        this.listener = listener;
    }

    public byte[] getStringResponseForBitmap(NetworkResponse resp) throws Exception{
        byte[] respByte = resp.data;

        // the first 16 bytes hold the IV
        byte[] IVdec = Arrays.copyOfRange(respByte, 0, 16);
        // The IV is handed over before decryptForBitmap initialises the cipher.
        getIVforDecryption(IVdec);
        // get the data
        byte[] decBuffer = Arrays.copyOfRange(respByte, 16, respByte.length);
        return decryptForBitmap(decBuffer);
    }

    public byte[] decryptForBitmap(byte[] cryptedText) throws Exception {
        // The cipher is re-initialised on every call, so nothing carries over from an earlier
        // reply.
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        byte[] decyrptedTextForBitmap = cipher.doFinal(cryptedText);
        return decyrptedTextForBitmap;
    }

    @Override
    protected Response<CameraRequestThumbnailResponse> parseNetworkResponse(NetworkResponse response) {
        Response<CameraRequestThumbnailResponse> ans;
        if (response.headers.containsKey("Result-Message") && response.headers.get("Result-Message")
                .equals("success")) {
            try {
                CameraRequestThumbnailResponse cameraRequestThumbnailResponse = new CameraRequestThumbnailResponse();
                byte[] bitResponse = getStringResponseForBitmap(response);
                // decodeByteArray returns null for bytes it cannot decode, so a success can carry
                // a null thumbnail.
                Bitmap bmp = BitmapFactory.decodeByteArray(bitResponse, 0, bitResponse.length);
                cameraRequestThumbnailResponse.cameraNumber = this.cameraNumber;
                cameraRequestThumbnailResponse.thumbnail = bmp;
                cameraRequestThumbnailResponse.insufficientRights = 0;
                // originRequest lets the listener tell which request, and so which camera, the
                // result belongs to.
                cameraRequestThumbnailResponse.originRequest = this;
                ans = Response.success(cameraRequestThumbnailResponse, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e)
            {
                e.printStackTrace();
                ans = Response.error(new VolleyError(e.getMessage()));
            }
        } else if (response.headers.containsKey("Result-Code")
                && Integer.parseInt(response.headers.get("Result-Code")) == 4)
        {
            // result code 4: the user has insufficient rights
            CameraRequestThumbnailResponse cameraRequestThumbnailResponse = new CameraRequestThumbnailResponse();
            cameraRequestThumbnailResponse.cameraNumber = this.cameraNumber;
            // Result-Message success is checked first, so code 4 matters only when that header is
            // absent or is not success; this result carries no thumbnail.
            cameraRequestThumbnailResponse.insufficientRights = 1;
            cameraRequestThumbnailResponse.originRequest = this;
            ans = Response.success(cameraRequestThumbnailResponse, HttpHeaderParser.parseCacheHeaders(response));
        }
        else
        {
            if (response.headers.containsKey("Result-Message")) {
                ans = Response.error(new VolleyError(response.headers.get("Result-Message")));
            } else {
                Log.w(TAG, "un expected error" + response.toString() + "Result-Message"
                        + response.headers.containsKey("Result-Message"));
                ans = Response.error(new VolleyError(response)); //For any other reason
            }
        }
        return ans;
    }

    @Override
    protected void deliverResponse(CameraRequestThumbnailResponse response) {
        listener.onResponse(response);
    }

    public static class CameraRequestThumbnailResponse
    {
        /**
         * insufficientRights is 1 only for Result-Code 4 and 0 for a decoded thumbnail.
         */
        public CameraRequestThumbnail originRequest;
        public int cameraNumber;
        public int insufficientRights;
        public Bitmap thumbnail;
    }
}
