/*
 * Keeps a PIR sensor's settings and converts them to and from a JSON object under the key
 * "PirSettings". Subclasses declare which settings a model supports and its limits, and
 * getSendJson and setFromJson write or read only the supported keys. setFromJson also stores the
 * whole object it was given, which getCurrentConfig returns. Booleans are sent as 1 or 0, and any
 * value above zero reads back as true.
 */
package com.renvotra.gold.Models;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PirSettingsModel
{
    private boolean edgeLevel;
    private int sensitivityLevel;
    private boolean LedIndication;
    private int securityLevel;
    private boolean petImmunity;
    /**
     * Holds the last object passed to setFromJson and stays null until that method is called.
     */
    private JSONObject currentConfig;

    public abstract boolean isEdgeLevelsAvailable();

    public abstract boolean isSecurityLevelAvailable();

    public abstract boolean isSensitivityLevelAvailable();

    public abstract boolean isLedIndicationAvailable();

    public abstract boolean isPetImmunityAvailable();

    public abstract int getPossibleSecurityLevel();

    public abstract int getPossibleSensitivityLevel();

    public abstract int getPossibleSensitivityLevelForUser();

    /**
     * The three range getters return string resource ids for display text, not distances.
     */
    public abstract int getMinRange();

    public abstract int getMidRange();

    public abstract int getMaxRange();

    /**
     * Builds {"PirSettings": {...}} holding only the supported keys. If a JSONException is thrown
     * before the inner object is attached, the root comes back without PirSettings.
     */
    public JSONObject getSendJson()
    {
        JSONObject json = new JSONObject();
        JSONObject root = new JSONObject();
        try
        {
            if (isSensitivityLevelAvailable())
            {
                json.put("SensitivityLevel", sensitivityLevel);
            }

            if (isLedIndicationAvailable())
            {
                json.put("LedIndication", LedIndication ? 1 : 0);
            }

            if (isSecurityLevelAvailable())
            {
                json.put("SecurityLevel", securityLevel);
            }

            if (isEdgeLevelsAvailable())
            {
                json.put("Edge", edgeLevel ? 1 : 0);
            }

            if (isPetImmunityAvailable())
            {
                json.put("PetImmunity", petImmunity ? 1 : 0);
            }

            root.put("PirSettings", json);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return root;
    }

    public void setFromJson(JSONObject pirParams)
    {
        try
        {
            // Without a PirSettings key, no field changes. Inside it, a missing supported key
            // makes getInt throw, and the catch swallows the error, so that key and every later
            // one go unread. The keys are read in this order: LED, edge, sensitivity, security,
            // pet immunity.
            if (pirParams.has("PirSettings"))
            {
                if (isLedIndicationAvailable())
                    LedIndication = pirParams.getJSONObject("PirSettings").getInt("LedIndication") > 0;

                if (isEdgeLevelsAvailable())
                    edgeLevel = pirParams.getJSONObject("PirSettings").getInt("Edge") > 0;

                if (isSensitivityLevelAvailable())
                    sensitivityLevel = pirParams.getJSONObject("PirSettings").getInt("SensitivityLevel");

                if (isSecurityLevelAvailable())
                    securityLevel = pirParams.getJSONObject("PirSettings").getInt("SecurityLevel");

                if (isPetImmunityAvailable())
                    petImmunity = pirParams.getJSONObject("PirSettings").getInt("PetImmunity") > 0;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Stored even when parsing failed or the key was absent, so getCurrentConfig returns the
        // last object passed in, not only what was parsed.
        this.currentConfig = pirParams;
    }

    public boolean getEdgeLevel()
    {
        return edgeLevel;
    }

    public void setEdgeLavel(boolean edgeLabel)
    {
        this.edgeLevel = edgeLabel;
    }

    public int getSecurityLevel()
    {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel)
    {
        this.securityLevel = securityLevel;
    }

    public int getSensitivityLevel()
    {
        return sensitivityLevel;
    }

    public void setSensitivityLevel(int sensitivityLevel)
    {
        this.sensitivityLevel = sensitivityLevel;
    }

    public boolean isLedIndication()
    {
        return LedIndication;
    }

    public void setLedIndication(boolean ledIndication)
    {
        this.LedIndication = ledIndication;
    }

    public boolean isPetImmunity()
    {
        return petImmunity;
    }

    public void setPetImmunity(boolean petImmunity)
    {
        this.petImmunity = petImmunity;
    }

    public JSONObject getCurrentConfig()
    {
        return currentConfig;
    }


}
