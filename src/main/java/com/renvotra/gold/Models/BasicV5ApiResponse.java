/*
 * Common shape of V5 API responses: a meta block with a success flag and a numeric code, and an
 * optional list of error strings. Subclasses add their own data field. The constants name the
 * codes that callers compare against getCode().
 */
package com.renvotra.gold.Models;

import com.google.api.client.json.JsonString;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BasicV5ApiResponse extends BasicConvertibleObject {

    public static final int STATUS_CODE_JSON_MALFORMED = 40;
    public static final int STATUS_CODE_MISSING_ARGUMENTS = 10;

    public static final int STATUS_CODE_USER_DOES_NOT_EXIST = 104;
    public static final int STATUS_CODE_USER_NOT_ACTIVE = 105;
    public static final int STATUS_CODE_SITE_DOES_NOT_EXIST = 204;
    public static final int STATUS_CODE_SITE_NOT_ACTIVE = 205;
    public static final int STATUS_CODE_DEVICE_DOES_NOT_EXIST = 304;
    public static final int STATUS_CODE_DEVICE_NOT_ACTIVE = 305;
    /**
     * getCode() returns this same value when meta is missing, so an absent meta reads as a general
     * server error.
     */
    public static final int STATUS_CODE_SERVER_GENERAL_ERROR = 0;

    public static final int STATUS_CODE_PAYMENT_IN_PROGRESS = 902;
    public static final int STATUS_CODE_PAYMENT_SUCCESS = 903;
    public static final int STATUS_CODE_PAYMENT_TOKEN_GENERATED = 901;
    public static final int STATUS_CODE_PAYMENT_ERROR = 904;
    public static final int STATUS_CODE_PAYMENT_GENERAL_ERROR = 900;
    public static final int STATUS_CODE_PAYMENT_FREE_SITE = 914;

    /**
     * Success is code 1, so the STATUS_CODE_SERVER_GENERAL_ERROR default of 0 never counts as
     * success.
     */
    public static final int STATUS_CODE_SUCCESS = 1;

    public static final int STATUS_CODE_PAYMENT_SUCCESSFUL_TRANSACTION = 916;
    public static final int STATUS_CODE_PAYMENT_UNSUCCESSFUL_TRANSACTION = 915;
    public static final int STATUS_CODE_CONSUMER_NOT_ACTIVE = 605;
    public static final int STATUS_CODE_CONSUMER_DOES_NOT_EXIST = 604;
    public static final int STATUS_CODE_PAYMENT_TRIAL_NOT_AVAILABLE = 917;

    @SerializedName("error")
    public ArrayList<String> error;

    @SerializedName("meta")
    public Meta meta;

    public BasicV5ApiResponse() {
    }

    /**
     * Falls back to 0 when the response had no meta block.
     */
    public int getCode() {
        return meta != null ? meta.code : 0;
    }

    /**
     * Formats the list with ArrayList.toString, e.g. errors x and y give "[x, y]". A null or empty
     * list gives an empty string.
     */
    public String getError() {
        if(error != null && !error.isEmpty()) {
            return error.toString();
        }
        return "";
    }

    public static class Meta{

        @SerializedName("success")
        public boolean success;

        @SerializedName("code")
        public int code;
    }
}
