package com.renvotra.gold.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.renvotra.gold.Encryption.AESNewCrypt;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public abstract class CameraRequestOldEncryptionBaseString<T> extends Request<T> {

    public String PASS = "";
    protected String TAG = this.getClass().getName();
    Response.Listener<T> successListener;
    /**
     * Used for initializing the cipher.
     */
    private Cipher cipher;
    private SecretKeySpec key;
    private AlgorithmParameterSpec spec;
    private String url;
    byte[] tmp;

    public CameraRequestOldEncryptionBaseString(String url, String pass, Response.ErrorListener errorListener,
                                                Response.Listener<T> listener) {
        super(Method.POST, url, errorListener);
        this.PASS = pass;
        this.url = url;
        successListener = listener;
    }

    /**
     * This method will initialise the SecretKeySpec.  It will also
     * introduce a fallback in case the password raw data length doesn't fit a suitable AES key length.
     *
     * @param raw
     * @throws javax.crypto.NoSuchPaddingException
     * @throws java.security.NoSuchAlgorithmException
     */

    void createSecretKeySpec(byte[] raw) throws NoSuchPaddingException, NoSuchAlgorithmException {
        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        if (raw.length != 16) {
            byte[] tmpArray = new byte[16];
            for (int i = 0; i < tmpArray.length; i++) {
                if (i < raw.length)
                    tmpArray[i] = raw[i];
                else {
                    // Pad with the number of missing bytes
                    tmpArray[i] = (byte) (16 - raw.length);
                }
            }
            raw = tmpArray;
        }
        key = new SecretKeySpec(raw, "AES");
    }

    /**
     * This method will be used to init the AlgorithmParameterSpec object for encryption.
     * The vector used is filled with random bytes.
     */
    public void getIVforEncryption() {
        tmp = new byte[16];
        new SecureRandom()
                .nextBytes(tmp);

        spec = new IvParameterSpec(tmp);
    }

    public byte[] getIvInBytes() {
        return tmp;
    }

    /**
     * Encrypts a plain text.
     *
     * @param plainText
     * @return
     * @throws Exception
     */
    public byte[] encrypt(String plainText) throws Exception {
        // Initialise the cipher with the appropriate key and the desired mode
        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        // Get the encrypted text
        byte[] cipherText = cipher.doFinal(plainText
                .getBytes());
        return cipherText;
    }

    /**
     * Decrypts the encrypted array of byte with the provided encryption key.
     *
     * @param codedText
     * @return
     * @throws Exception
     */
    public String decrypt(byte[] codedText) throws Exception {
        // Initialise the cipher with the pre-defined key and vector
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        // Decrypt the data (revert the encryption)
        byte[] decrypted = cipher.doFinal(codedText);
        String value = new String(decrypted, AESNewCrypt.getDecryptionCharset(null));
        return value;
    }

    /**
     * This method will be used to init the AlgorithmParameterSpec object with a given
     * vector for decryption.
     */
    public void getIVforDecryption(byte[] readData) {
        spec = new IvParameterSpec(readData);
    }

    /**
     * @param response: A HTTP response containing the raw data to be converted.
     * @return- the string retrieved out of the response
     * @throws Exception
     */
    public String getStringResponseForHD78(NetworkResponse response) throws Exception {

        byte[] data = response.data;

        byte[] ivSpec = Arrays.copyOfRange(data, 0, 16);
        getIVforDecryption(ivSpec);

        String ret = decrypt(Arrays.copyOfRange(data, 16, data.length));

        return ret;
    }

    /**
     * Returns the raw POST or PUT body to be sent.
     *
     * @throws AuthFailureError In the event of auth failure
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        String jsonContent = new JSONObject().toString();
        try {
            byte[] data = encryptPostModulePassword(jsonContent);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthFailureError("Failed to create encrypted body", e);
        }
    }

    private byte[] encryptPostModulePassword(String jsonContent) throws Exception {
        createSecretKeySpec(PASS.getBytes("UTF-8"));
        getIVforEncryption();
        byte[] content = encrypt(jsonContent);
        byte[] iv = getIvInBytes();
        // Body layout: IV followed by the encrypted content
        byte[] ans = new byte[content.length + iv.length];
        System.arraycopy(iv, 0, ans, 0, iv.length);
        System.arraycopy(content, 0, ans, iv.length, content.length);
        return ans;
    }

    /**
     * Subclasses must implement this to deliver the parsed response to the listener.
     * <p/>
     * The base class ensures that each Request is only delivered back to the request queue if it's not
     * canceled, and also makes sure that all of the delivery happens
     * on the main thread.
     *
     * @param response The parsed response returned by parseNetworkResponse()
     */
    @Override
    protected void deliverResponse(T response) {
        successListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Paradox-Type", "crypto");
        return params;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}
