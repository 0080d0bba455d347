/*
 * Gson reads the camera session reply's "Session" object into an id and key pair, both kept as
 * strings.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

public class CameraSessionResponse extends BasicConvertibleObject {

    public static class Session extends BasicConvertibleObject {

        @SerializedName("Id")
        public String id;

        @SerializedName("Key")
        public String key;
    }

    @SerializedName("Session")
    public Session session;

}
