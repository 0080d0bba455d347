package com.renvotra.gold.volley;

import com.android.volley.Request.Method;

/**
 * Lists the versions for one panel type. panelType is used as the last path segment as passed.
 */
public class SwanGetPanelVersions extends BasicRequest {
    public SwanGetPanelVersions(String panelType, ResponseListener responseListener)
    {
        super(Method.GET, "https://upgrade.insightgoldatpmh.com/versions/panel/" + panelType, null, responseListener);
    }
}
