/*
 * Adds reply decryption and a stored success listener to the encrypted request base, for
 * subclasses that parse text replies. A reply is expected as a 16-byte IV followed by AES-CBC
 * ciphertext. It is decrypted with the same session key and cipher the request was encrypted with.
 */
package com.renvotra.gold.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.renvotra.gold.Encryption.AESNewCrypt;

import java.util.Arrays;

import javax.crypto.Cipher;

import org.json.JSONObject;

public abstract class CameraRequestNewFullEncryptionBaseString<T> extends CameraRequestNewFullEncryptionBase<T> {

    /**
     * Kept for subclasses to call from deliverResponse, since Volley's Request keeps only the
     * error listener.
     */
    protected Response.Listener<T> listener;

    public CameraRequestNewFullEncryptionBaseString(String url, String sessionKey, String sessionId, JSONObject post,
                                                    Response.ErrorListener errorListener, Response.Listener<T> listener) {
        super(url, sessionKey, sessionId, post, errorListener);
        this.listener = listener;
    }

    public CameraRequestNewFullEncryptionBaseString(String url, String sessionKey, String sessionId,
                                                    Response.ErrorListener errorListener, Response.Listener<T> listener) {
        super(url, sessionKey, sessionId, errorListener);
        this.listener = listener;
    }

    public String getStringResponseWithSession(NetworkResponse response) throws Exception {
        byte[] data = response.data;
        // A reply shorter than 16 bytes gets a zero-padded IV here, and the second copyOfRange
        // then throws because its start is past the end.
        byte[] dataIv = Arrays.copyOfRange(data, 0, 16);
        this.getIVforDecryption(dataIv);
        String responseData = this.decrypt(Arrays.copyOfRange(data, 16, data.length));
        return responseData;
    }

    public String decrypt(byte[] encryptedByte) throws Exception {
        // Reuses the shared cipher, so the IV from getIVforDecryption must be set first. A wrong
        // key or damaged padding throws from doFinal.
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        byte[] trimmedBytes = cipher.doFinal(encryptedByte);
        // The charset comes from the AESNewCrypt helper, which is asked with null.
        String respondString = new String(trimmedBytes, AESNewCrypt.getDecryptionCharset(null));
        return respondString;

    }
}
