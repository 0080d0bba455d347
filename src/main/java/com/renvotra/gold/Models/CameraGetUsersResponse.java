/*
 * Gson fills userList from the reply's "Users" array; it stays null when that key is missing.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class CameraGetUsersResponse extends BasicConvertibleObject {

    @SerializedName("Users")
    @Nullable
    public ArrayList<EnabledCPUser> userList;

}
