/*
 * V5 API response whose data block carries a single Billing.Plan, with meta and errors handled by
 * the base class.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

public class BillingPreviewV5ApiResponse extends BasicV5ApiResponse {
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("plan")
        public Billing.Plan plan;
    }
}
