/*
 * Requests a camera session from /app/session/request, or from another path given to the second
 * constructor, authenticated only by the module password. No session id or key exists yet, so null
 * is passed for both. getBody encrypts the JSON body with the module password through AESCrypt.
 * handleResponse decrypts the reply with that same password.
 */
package com.renvotra.gold.volley;

import com.android.volley.NetworkResponse;
import com.renvotra.gold.Encryption.AESCrypt;
import com.renvotra.gold.HttpCustomClient.HttpPost;
import com.renvotra.gold.HttpCustomClient.HttpResponse;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public class CameraRequestSession extends BasicCameraRequest {

    String mModulePassword;

    public CameraRequestSession(String address, String port, String modulePassword, ResponseListener listener) {
        this(address, port, "/app/session/request", modulePassword, listener);
    }

    public CameraRequestSession(String address, String port, String method, String modulePassword, ResponseListener listener) {
        super(address, port, method, null, null, listener);
        mModulePassword = modulePassword;
        // 5 * 1000 is 5000.
        timeout = 5 * 1000;
    }

    @Override
    public byte[] getBody() {
        JSONObject obj = getJSONBody();
        try {
            // isEncrypted is overridden below to return true, so this plain-text branch is not
            // taken in this class.
            if (!isEncrypted())
                return obj.toString().getBytes();

            HttpPost httpResponse = AESCrypt.setPostParamsWithModulePassNewEncryption(obj, mUrl, mModulePassword);
            return httpResponse.getBodyArrayForPost();
        } catch (Exception e) {
            // Checked exceptions are wrapped because this getBody override declares none.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String handleResponse(NetworkResponse networkResponse) {
        // Decoded with the platform default charset; this plain text is returned only when
        // isEncrypted is false.
        String response = new String(networkResponse.data);

        if (isEncrypted()) {
            try {
                HttpResponse httpResponse = new HttpResponse();
                httpResponse.setContent(new ByteArrayInputStream(networkResponse.data));

                response = AESCrypt.getStringResponseForHD78(httpResponse, mModulePassword);
            } catch (Exception e) {
                e.printStackTrace();
                // On a decryption failure the caller receives null rather than an exception, so
                // callers must check for null.
                response = null;
            }
        }
        return response;
    }

    @Override
    boolean isEncrypted() {
        return true;
    }
}
