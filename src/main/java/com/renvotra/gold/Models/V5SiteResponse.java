/*
 * Gson wrapper for a site-list reply whose sites may come under either a site or a d key;
 * getSiteList prefers site, and getFirst returns the first site or null.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class V5SiteResponse extends BasicConvertibleObject
{
    @SerializedName("site")
    public @Nullable ArrayList<V5Site> siteList;
    @SerializedName("d")
    public @Nullable ArrayList<V5Site> siteList2;

    public ArrayList<V5Site> getSiteList()
    {
        return siteList == null ? siteList2 : siteList;
    }

    public V5Site getFirst()
    {
        ArrayList<V5Site> sitesList = getSiteList();
        return sitesList != null && sitesList.size() > 0 ? sitesList.get(0) : null;
    }
}
