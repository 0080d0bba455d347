/*
 * Gson reads the customer id, kept as a string, from the reply's data object.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

public class CustomerV5ApiResponse extends BasicV5ApiResponse {

    public static class Data{

        @SerializedName("customerid")
        public String customerId;

    }

    @SerializedName("data")
    public Data data;

}
