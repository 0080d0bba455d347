/*
 * Posts a JSON request to the upgrade service to start a firmware upgrade of one module. The
 * constructor stores the module's XOR address, MAC, password and target version, then serializes
 * getJSONBody into mPostBody once, so later changes to these fields do not reach the body.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request.Method;
import com.renvotra.gold.Models.ModuleVersion;
import com.renvotra.gold.UtilsKt;

import java.util.Map;

import org.json.JSONObject;

public class SwanInitModuleUpgrade extends BasicRequest
{
    ModuleVersion mModuleVersion;
    String mModulePassword;
    String mXorAddress;
    String mMacAddress;


    public SwanInitModuleUpgrade(String moduleXorAddress, String moduleMacAddress, String modulePassword, ModuleVersion moduleVersion, ResponseListener responseListener)
    {
        super(Method.POST, "https://upgrade.insightgoldatpmh.com/v1/initiate_upgrade", null, responseListener);
        mXorAddress = moduleXorAddress;
        mMacAddress = moduleMacAddress;
        mModulePassword = modulePassword;
        mModuleVersion = moduleVersion;
        // Must come after the assignments above, because getJSONBody reads these fields and would
        // otherwise see them still null.
        mPostBody = getJSONBody().toString();
    }



    @Override
    public JSONObject getJSONBody()
    {
        JSONObject json = super.getJSONBody();
        try {
            // A null version is sent as an empty object rather than left out, so the "version" key
            // is still present.
            json.put("version", mModuleVersion != null ? mModuleVersion.toJSON() : new JSONObject());
            json.put("module_password", UtilsKt.getNotNull(mModulePassword));
            json.put("xoraddr", UtilsKt.getNotNull(mXorAddress));
            json.put("mac", UtilsKt.getNotNull(mMacAddress));
        } catch (Exception ignored) { }
        return json;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> superHeaders = super.getHeaders();
        superHeaders.put("Content-Type", "application/json");
        return superHeaders;
    }
}
