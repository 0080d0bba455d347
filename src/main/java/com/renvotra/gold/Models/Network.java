package com.renvotra.gold.Models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.renvotra.gold.R;

import java.util.Comparator;

public class Network extends BasicConvertibleObject
{
    @SerializedName("name")
    public String name;

    @SerializedName("Strength")
    public int strength;

    @SerializedName("Security")
    public String security;

    @SerializedName("Connected")
    public boolean connected;

    public String password = "";

    /**
     * Determines whether this Network has security.
     *
     * @return Whether this Network has security.
     */
    public boolean hasSecurity()
    {
        return this.security != null && this.security.length() > 0;
    }

    /**
     * Returns the visual representation of the Networks strength.
     *
     * @param applicationContext The Application Context
     * @return The id of the Drawable resource of the strength icon.
     */
    public int getStrengthIcon(Context applicationContext)
    {
        // Zero or negative strength skips the lookup and shows the zero-bars icon.
        if (this.strength > 0)
        {
            int iconId = 0;

            //x out of 4 icons.
            int iconsCount = 4;

            //Get the Percentage
            int resourceNum = (int) Math.ceil(this.strength * iconsCount / 100.0F);

            // Strength is treated as a percentage: 60 * 4 / 100.0 = 2.4, ceil 3, giving
            // "wifi_green_3" or "wifi_blue_3". 1 gives 1 and 100 gives 4. getIdentifier returns 0
            // for a missing name, which falls through to the default.
            iconId = applicationContext.getResources().getIdentifier(getWifiIconPrefix() + resourceNum, "drawable", applicationContext.getPackageName());

            if (iconId > 0)
                return iconId;
        }

        // The fallback is always the green zero icon, even for a network that is not connected.
        return R.drawable.wifi_green_0;
    }

    protected String getWifiIconPrefix()
    {
        // Connected networks use the green set and others the blue set. Both are looked up as
        // prefix plus bar count.
        return connected ? "wifi_green_" : "wifi_blue_";
    }

    /**
     * Orders by String.compareTo on name, so the order is case-sensitive.
     */
    public static class NetworkNameComparator implements Comparator<Network>
    {
        @Override
        public int compare(Network left, Network right)
        {
            return left.name.compareTo(right.name);
        }
    }

}
