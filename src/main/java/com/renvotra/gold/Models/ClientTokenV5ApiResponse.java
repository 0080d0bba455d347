/*
 * Gson reads the client token reply's data object: a token, its expiration as text and an error
 * string, next to the fields BasicV5ApiResponse holds.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

public class ClientTokenV5ApiResponse extends BasicV5ApiResponse {

    public static class Data{

        @SerializedName("expiration")
        public String expiration;

        @SerializedName("token")
        public String token;

        @SerializedName("error")
        public String error;
    }

    @SerializedName("data")
    public Data data;
}
