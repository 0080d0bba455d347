/*
 * Gson-mapped push configuration for one user: token, permissions, time zone, sandbox flag and two
 * PushSettings filters.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class GetPushConfigResponse extends BasicConvertibleObject{
    @SerializedName("userId")
    @Nullable
    public int userId;
    @SerializedName("pushToken")
    @Nullable
    public String pushToken;
    /**
     * The user's own filter comes from "filter", while masterFilter reads "master_filter"; both
     * use the same PushSettings shape.
     */
    @SerializedName("filter")
    @Nullable
    public PushUsersResponse.PushSettings userFilter;
    @SerializedName("permissions")
    @Nullable
    public int permissions;
    @SerializedName("master_filter")
    @Nullable
    public PushUsersResponse.PushSettings masterFilter;
    @SerializedName("timeZone")
    @Nullable
    public int timeZone;
    @SerializedName("sandbox")
    @Nullable
    public boolean sandbox;
}
