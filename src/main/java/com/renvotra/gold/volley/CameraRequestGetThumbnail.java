/*
 * Fetches a video thumbnail from the camera, decrypts the binary reply with the session key and
 * returns it as Base64 text.
 */
package com.renvotra.gold.volley;

import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.HttpCustomClient.HttpResponse;
import com.renvotra.gold.Models.CameraFromSwanModel;

import java.io.ByteArrayInputStream;

public class CameraRequestGetThumbnail extends BasicCameraRequest {

    public CameraRequestGetThumbnail(CameraFromSwanModel camera, ResponseListener listener) {
        super(camera, "/vod/thumbnail/get", listener);

    }

    @Override
    public String handleResponse(final NetworkResponse response) {
        // Stays empty when the response is null or any step below throws, so callers get an empty
        // string rather than an exception.
        String data = "";
        if (response != null) {
            try {
                HttpResponse resp = new HttpResponse();
                resp.setContent(new ByteArrayInputStream(response.data));
                // The raw bytes are wrapped in an HttpResponse because that is the type the
                // decryption helper reads from.
                byte[] decrypted = AESNewCrypt.getStringResponseForBitmap(resp, mSessionKey);
                // Base64 lets the binary image bytes travel as a String.
                data = Base64.encodeToString(decrypted, Base64.DEFAULT);
            } catch (Exception e) {
            }

        }
        return data;
    }

}
