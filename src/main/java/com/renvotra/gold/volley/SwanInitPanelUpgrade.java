/*
 * Posts a JSON request asking the upgrade service to upgrade a panel through the module it is
 * attached to. The constructor copies the module's XOR address, serial and password, plus the
 * panel serial and target version, into fields and then serializes getJSONBody into mPostBody
 * once; nothing rebuilds the body afterwards.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request.Method;
import com.renvotra.gold.Models.ModuleVersion;
import com.renvotra.gold.UtilsKt;

import java.util.Map;

import org.json.JSONObject;

public class SwanInitPanelUpgrade extends BasicRequest
{
    ModuleVersion mPanelVersion;
    String mPanelSerial;
    String mModuleSerial;
    String mModuleXorAddress;
    String mModulePassword;


    public SwanInitPanelUpgrade(String moduleXor, String moduleSerialNumber, String modulePassword,
                                String panelSerialNumber, ModuleVersion panelVersion, ResponseListener responseListener)
    {
        super(Method.POST, "https://upgrade.insightgoldatpmh.com/v1/panel_upgrade", null, responseListener);
        mModuleXorAddress = moduleXor;
        mModuleSerial = moduleSerialNumber;
        mModulePassword = modulePassword;
        mPanelSerial = panelSerialNumber;
        mPanelVersion = panelVersion;
        // Placed after every assignment because getJSONBody reads these fields; earlier it would
        // see them still null.
        mPostBody = getJSONBody().toString();
    }



    @Override
    public JSONObject getJSONBody()
    {
        JSONObject json = super.getJSONBody();
        try {
            json.put("password", UtilsKt.getNotNull(mModulePassword));
            json.put("xor", UtilsKt.getNotNull(mModuleXorAddress));
            json.put("serial", UtilsKt.getNotNull(mModuleSerial));
            // The panel serial goes under "upgraded_sn", while the module's own serial goes under
            // "serial".
            json.put("upgraded_sn", UtilsKt.getNotNull(mPanelSerial));
            // A null version is sent as an empty object, so the "version" key is still present.
            json.put("version", mPanelVersion != null ? mPanelVersion.toJSON() : new JSONObject());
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
