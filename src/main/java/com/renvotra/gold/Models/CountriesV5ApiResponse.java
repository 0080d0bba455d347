/*
 * Gson fills data with the list of countries from the reply; it stays null when absent.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class CountriesV5ApiResponse extends BasicV5ApiResponse{

    @SerializedName("data")
    @Nullable
    public ArrayList<Country> data;

}
