/*
 * Uses the same AES/CBC framing as the password variant, but keyed by a Base64-encoded session
 * key, with responses decoded either to text in a chosen charset or left as raw bytes. Requests
 * carry the module id in a Session-Id header and a body of 16-byte IV plus ciphertext, and
 * responses are split into IV and ciphertext the same way. Each instance must get its IV from
 * getIVforEncryption or getIVforDecryption before any encrypt or decrypt call, since those read
 * the stored spec. Instances share no static state.
 */
package com.renvotra.gold.Encryption;

import android.util.Base64;

import com.renvotra.gold.HttpCustomClient.HttpPost;
import com.renvotra.gold.HttpCustomClient.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.spec.AlgorithmParameterSpec;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AESNewCrypt {

    private final Cipher cipher;
    private final SecretKeySpec key;
    private AlgorithmParameterSpec spec;
    byte[] iv ;


    public AESNewCrypt(byte[] data) throws Exception
    {
        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

        // Only keys shorter than 16 bytes are padded, with bytes equal to the missing count.
        // Longer keys, such as a 32-byte decoded session key, are used unchanged, so the key
        // length follows the decoded session value.
        if(data.length<16)
        {
            byte[] keyBytes = new byte[16];
            for (int i = 0; i < 16; i++) {
                if (i < data.length) {
                    keyBytes[i] = data[i];
                } else {
                    keyBytes[i] = (byte) (16 - data.length);
                }
            }
            data = keyBytes;
        }

        key = new SecretKeySpec(data, "AES");
    }

    public void getIVforDecryption(byte[] iv)// from received encrypted message
    {
        spec = new IvParameterSpec(iv);
    }

    public void getIVforEncryption()
    {
        // Eight random bytes followed by eight zero bytes form the 16-byte IV; iv stays null until
        // this runs, so getIvInBytes depends on it.
        byte[] ivRandom = new byte[8];
        SecureRandom r = new SecureRandom();
        r.nextBytes(ivRandom);

        byte[] ivFillZeros = new byte[8];

        iv = new byte[16];

        System.arraycopy(ivRandom, 0, iv, 0, 8);
        System.arraycopy(ivFillZeros, 0, iv, 8, 8);

        spec = new IvParameterSpec(iv);
    }

    public byte[] getIvInBytes()
    {
        return iv;
    }

    public byte[] encrypt(String text) throws Exception
    {

        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        // The plaintext is encoded with the platform default charset.
        return cipher.doFinal(text.getBytes());
    }

    public String decrypt(byte[] text, Object iso) throws Exception
    {
        cipher.init(Cipher.DECRYPT_MODE, key, spec);

        byte[] clearText=cipher.doFinal(text);
        String returnString=new String(clearText, getDecryptionCharset(iso));
        return returnString;
    }

    /*
    ISO-8859-1 by default; UTF-8 for the "UTF8" tag, or the given Charset
     */
    public static Charset getDecryptionCharset(Object iso)
    {
        Charset iso88591Charset = StandardCharsets.ISO_8859_1;
        Charset result = iso88591Charset;
        // Any other non-null object also falls back to ISO-8859-1.
        if(iso!=null) {
            if (iso == "UTF8") {
                result = StandardCharsets.UTF_8;
            } else if (iso instanceof Charset) {
                result =(Charset)iso;
            }
        }
        return result;
    }

    public byte[] decryptForBitmap(byte[] text) throws Exception
    {
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        return cipher.doFinal(text);        //no need for post conversion to string - it is not a string
    }

    /**
     * Drains the stream in 1024-byte chunks until end; closing it is left to the caller.
     */
    public static byte[] extract(InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte buffer[] =new byte[1024];
        int len;
        while( (len=inputStream.read(buffer,0,buffer.length))!=-1 )
            out.write(buffer,0,len);

        out.flush();
        return out.toByteArray();
    }

    public static HttpPost setPostParamsWithModuleSessionNewEncryption(JSONObject obje, String url, String moduleID, String moduleSession) throws Exception {
        HttpPost post = new HttpPost(url);
        post.setBodyForPost(encryptPostSessionID(obje.toString(), moduleSession));
        post.setHeader("Content-Type", "application/octet-stream");
        post.setHeader("Content-Transfer-Encoding", "binary");
        // The header carries moduleID, while moduleSession only supplies the key and is never
        // sent.
        post.setHeader("Session-Id", moduleID);
        return post;
    }
    public static  String getStringResponseWithSession(HttpResponse response, String moduleSession, Object iso) throws Exception {

        InputStream inputStream = response.getContent();

        // Decoding uses Base64.DEFAULT; a malformed string makes decode throw
        // IllegalArgumentException.
        byte [] sessionKey = Base64.decode(moduleSession, Base64.DEFAULT);
        byte[] message =extract(inputStream);
        // the first 16 bytes of the message are the IV
        AESNewCrypt aesDecrypt = new AESNewCrypt(sessionKey);

                aesDecrypt.getIVforDecryption(
                        Arrays.copyOfRange(message, 0, 16)
                );

        // iso picks the charset through getDecryptionCharset; for example, null yields ISO-8859-1
        // text.
        return aesDecrypt.decrypt(Arrays.copyOfRange(message, 16, message.length),iso);

    }

    public static  byte[] getStringResponseForBitmap(HttpResponse response, String moduleSession) throws Exception {

        InputStream inputStream = response.getContent();

        byte [] sessionKey = Base64.decode(moduleSession, Base64.DEFAULT);
        byte[] message =extract(inputStream);
        // the first 16 bytes of the message are the IV
        AESNewCrypt aesDecrypt = new AESNewCrypt(sessionKey);

                aesDecrypt.getIVforDecryption(
                        Arrays.copyOfRange(message, 0, 16)
                );

        // Uses the same layout as the text response, but the decrypted bytes are returned without
        // conversion.
        return aesDecrypt.decryptForBitmap(Arrays.copyOfRange(message, 16, message.length));

    }



    /**
     * Builds the request body as IV first, then ciphertext; a 20-byte JSON string pads to 32 bytes
     * of ciphertext, giving a 48-byte body.
     */
    private static byte[] encryptPostSessionID(String post, String moduleSession) throws Exception {

        byte [] sessionKey = Base64.decode(moduleSession, Base64.DEFAULT);


        AESNewCrypt aesCrypt = new AESNewCrypt(sessionKey);
        aesCrypt.getIVforEncryption();

        byte[] text = aesCrypt.encrypt(post);
        byte[] iv = aesCrypt.getIvInBytes();

        byte[] msg;
        msg = new byte[text.length + iv.length];
        System.arraycopy(iv, 0, msg, 0, iv.length);
        System.arraycopy(text, 0, msg, iv.length, text.length);


        return msg;
    }






}
