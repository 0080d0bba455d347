/*
 * Reads a push-user config reply: a success flag and counts of deleted and edited users, which
 * stay false or zero when a key is absent.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class PushUserConfigResponse extends BasicConvertibleObject
{

    @SerializedName("success")
    @Nullable
    public boolean success;

    @SerializedName("deleted_users")
    @Nullable
    public int deletedUsers;

    @SerializedName("edit_users")
    @Nullable
    public int editUsers;
}
