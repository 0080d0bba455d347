/*
 * Base for camera requests whose body is AES-CBC encrypted with a per-session key. The constructor
 * decodes the Base64 session key into an AES key and creates the cipher, and subclasses set the
 * JSON body with setPost. When Volley asks for the body, getBody encrypts the post text under a
 * fresh IV and sends the IV followed by the ciphertext. The session id travels in a header. The
 * cipher, key and spec fields are shared with subclasses, which reuse them to decrypt replies.
 */
package com.renvotra.gold.volley;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.renvotra.gold.UtilsKt;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for fully encrypted requests to camera
 */
public abstract class CameraRequestNewFullEncryptionBase<T> extends Request<T> {

    /**
     * debugLogs gates conditionalLog. TAG defaults to the runtime class name, so log lines name
     * the concrete subclass.
     */
    protected boolean debugLogs = true;
    protected String TAG = this.getClass().getName();

    /**
     * key and cipher are set once in the constructor. spec and tmp are overwritten by every IV
     * setup, so spec always holds the IV set most recently.
     */
    protected SecretKeySpec key;
    protected AlgorithmParameterSpec spec;
    protected Cipher cipher;
    protected JSONObject post;
    protected byte[] tmp;
    protected String sessionId;
    protected String sessionKey;

    public CameraRequestNewFullEncryptionBase(String url, String sessionKey, String sessionId, Response.ErrorListener listener) {
        super(Method.POST, url, listener);
        // A session key that is not valid Base64 leaves key, cipher, sessionId and sessionKey
        // null. getBody then fails, and the Session-Id header is null.
        if(UtilsKt.isValidBase64(sessionKey)) {
            try {
                this.createSecretKeySpec(Base64.decode(sessionKey, Base64.DEFAULT));
                this.sessionId = sessionId;
                this.sessionKey = sessionKey;
            } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }

    public CameraRequestNewFullEncryptionBase(String url, String sessionKey, String sessionId, JSONObject post, Response.ErrorListener listener) {
        super(Method.POST, url, listener);
        try {
            // This overload skips the Base64 check. Any decode or cipher error is printed and
            // leaves sessionId, post and sessionKey unset.
            this.createSecretKeySpec(Base64.decode(sessionKey, Base64.DEFAULT));
            this.sessionId = sessionId;
            this.post = post;
            this.sessionKey = sessionKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPost(JSONObject post) {
        this.post = post;
    }

    /**
     * Throws JSONException when the text is not a JSON object, leaving the earlier post in place.
     */
    public void setPost(String postString) throws JSONException {
        this.post = new JSONObject(postString);
    }

    /**
     * Keys shorter than 16 bytes are padded to 16 with bytes equal to the number missing; a
     * 10-byte key gets six bytes of value 6. Longer keys are used as given, so their length must
     * be one AES accepts or cipher init fails.
     */
    void createSecretKeySpec(byte[] key) throws NoSuchPaddingException, NoSuchAlgorithmException {
        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        if (key.length < 16) {
            byte[] tmpKey = new byte[16];
            for (int i = 0; i < 16; i++) {
                if (i < key.length) {
                    tmpKey[i] = key[i];
                } else {
                    tmpKey[i] = (byte) (16 - key.length);
                }
            }
            key = tmpKey;
        }
        this.key = new SecretKeySpec(key, "AES");
    }

    /**
     * Subclasses may override this to supply the body text. With no post set, this default throws
     * NullPointerException.
     */
    protected String parseStringForBody() throws FailToCrateJsonException {
        return post.toString();
    }

    protected void conditionalLog(String tag, String message) {
        if (debugLogs) {
            Log.d(tag, message);
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A null body text raises NoPostSetException. Like any error here, it is rethrown as
            // AuthFailureError so Volley fails the request.
            if (parseStringForBody() == null) {
                throw new NoPostSetException();
            }
            // parseStringForBody is called a second time here, so an override must return the same
            // text on every call.
            byte[] bodyArray = encryptPostSessionID(parseStringForBody());

            return bodyArray;
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthFailureError("Failed to create encrypted body", e);
        }
    }

    public void getIVforDecryption(byte[] iv) {
        spec = new IvParameterSpec(iv);
    }

    /**
     * The IV is eight random bytes followed by eight zero bytes. It is kept in tmp so the same
     * bytes can be prefixed to the body.
     */
    public void getIVforEncryption() {
        byte[] hashKey = new byte[8];
        byte[] timestamp = new byte[8];//left empty
        SecureRandom random = new SecureRandom();
        random.nextBytes(hashKey);

        tmp = new byte[16];
        System.arraycopy(hashKey, 0, tmp, 0, hashKey.length);
        System.arraycopy(timestamp, 0, tmp, 8, timestamp.length);

        //NOTE must be 16 bytes long else exception throws
        spec = new IvParameterSpec(tmp);
    }

    public byte[] getIvInBytes() {
        return tmp;
    }

    /**
     * The output is the 16-byte IV followed by the ciphertext. A 20-byte JSON text pads to 32
     * bytes of ciphertext, giving a 48-byte body, and the string subclass reads replies in the
     * same layout.
     */
    private byte[] encryptPostSessionID(String data) throws Exception {
        getIVforEncryption();

        byte[] data2Encrypt = this.encrypt(data);

        byte[] dataToSendZmodel = new byte[getIvInBytes().length + data2Encrypt.length];

        System.arraycopy(getIvInBytes(), 0, dataToSendZmodel, 0, getIvInBytes().length);

        System.arraycopy(data2Encrypt, 0, dataToSendZmodel, getIvInBytes().length, data2Encrypt.length);

        return dataToSendZmodel;
    }

    public byte[] encrypt(String plainText) throws Exception {
        // Re-initialises the shared cipher with the IV last placed in spec, so getIVforEncryption
        // must run first.
        cipher.init(Cipher.ENCRYPT_MODE, key, spec);

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return cipher.doFinal(plainText.getBytes());
    }

    @Override
    public String getBodyContentType() {
        // The body is raw binary, so it is declared as an octet stream.
        return "application/octet-stream";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Session-Id is the only session value placed in the headers, and a null sessionId is put
        // as it is.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Transfer-Encoding", "binary");
        headers.put("Session-Id", sessionId);
        return headers;
    }



    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public JSONObject getPost() {
        return post;
    }
}
