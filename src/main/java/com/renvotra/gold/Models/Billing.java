/*
 * Groups billing models: response types for plan listing, client token and purchase calls, each
 * extending BasicV5ApiResponse, plus the Plan and Migration objects carried inside them.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class Billing extends BasicConvertibleObject {

    public static class PlansResponse extends BasicV5ApiResponse {

        @SerializedName("data")
        public Data data;

        public PlansResponse(){

        }

        /**
         * Returns null rather than an empty list when the response had no data block.
         */
        public ArrayList<Plan> getPlans(){
            if(data != null){
                return data.plans;
            }
            return null;
        }

        public class Data {

            @SerializedName("plans")
            public ArrayList<Plan> plans;

            @SerializedName("migration")
            @Nullable
            public Migration migration;

            @SerializedName("announcement")
            public String announcement;
        }
    }

    public static class ClientTokenResponse extends BasicV5ApiResponse {

        @SerializedName("data")
        public Data data;

        /**
         * True only when meta is present and its code is STATUS_CODE_PAYMENT_IN_PROGRESS (902).
         * Any other code, including success, gives false.
         */
        public boolean isPaymentPending(){
            return this.meta != null && this.meta.code == STATUS_CODE_PAYMENT_IN_PROGRESS;
        }

        /**
         * Null when data is absent. The token string itself may also be null.
         */
        public String getToken(){
            if(this.data != null){
                return this.data.token;
            }
            return null;
        }

        public static class Data{

            @SerializedName("token")
            public String token;

            @SerializedName("error")
            public String error;

            @SerializedName("expiration")
            public String expiration;

            @SerializedName("site_exists")
            public boolean siteExists;
        }
    }

    public class PurchaseResponse extends BasicV5ApiResponse {
        /**
         * Success means code 1. A missing meta gives code 0 and therefore false.
         */
        public boolean isSuccess(){
            return getCode() == STATUS_CODE_SUCCESS;
        }
    }

    public static class Migration extends BasicConvertibleObject{
        @SerializedName("additional_year")
        public int additionalYear;

        @SerializedName("pmh_date")
        public String pmhDate;
    }

    public static class Plan extends BasicConvertibleObject {

        @SerializedName("code")
        public String code;

        @SerializedName("name")
        public String name;

        @SerializedName("terminyears")
        public int terminYears;

        @SerializedName("termindays")
        public int terminDays;

        @SerializedName("price")
        public int price;

        @SerializedName("discount")
        public String discount;

        @SerializedName("discountprice")
        public String discountprice;

        @SerializedName("description")
        public String description;

        @SerializedName("total")
        public float total;

        @SerializedName("vatrate")
        public int vatRate;

        @SerializedName("vatcharge")
        public float vatCharge;

        /**
         * Being transient keeps this selection flag out of Gson serialization and deserialization,
         * so it always starts false after parsing.
         */
        public transient boolean selected;

        /**
         * A plan is free only when its code is exactly "FREE", case-sensitive. A null code gives
         * false.
         */
        public boolean isFree() {
            return this.code != null && this.code.equals("FREE");
        }

    }
}
