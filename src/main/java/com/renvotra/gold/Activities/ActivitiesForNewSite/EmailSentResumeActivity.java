/*
 * Resumes an interrupted site addition from the installation preferences saved by the parent
 * screen, not from intent extras. A stored token is put back into the shared per-email cache, so
 * generalInit only requests a new token when none was restored. The site JSON is reloaded exactly
 * as it was saved rather than rebuilt.
 */
package com.renvotra.gold.Activities.ActivitiesForNewSite;

import android.content.SharedPreferences;
import android.view.View;

import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.CamerasRegistrationPMHService;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailSentResumeActivity extends EmailSentActivity {

    @Override
    protected void getExtras() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("installation", 0);
        siteID = pref.getString("siteID", null);
        siteLabel = pref.getString("siteLabel", null);
        serverPassword = pref.getString("serverPassword", null);
        emailID = pref.getString("emailID", null);
        // Restoring the token lets the verify button work without waiting for a token reply.
        if (emailID != null && pref.contains("token")) {
            InsightBaseActivity.tokenForPMH_ByEmail.put(emailID, pref.getString("token", null));
        }
    }

    @Override
    protected void prepperPmhJson() throws JSONException {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("installation", 0);
        this.siteDataToSend = new JSONObject(pref.getString("siteDataToSend", null));
    }

    /**
     * Without a restored token, the screen stays dimmed until the token reply arrives.
     */
    @Override
    protected void generalInit() {
        if (!tokenForPMH_ByEmail.containsKey(emailID)) {
            CamerasRegistrationPMHService.startActionAskForToken(this, emailID);
            enableDim(true);
        }

        findViewById(R.id.add_site_verification_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tokenForPMH_ByEmail.get(emailID) != null) {
                    enableDim(true);
                    continuePasswordCheck = true;
                    CamerasRegistrationPMHService.startActionVerifyToken(EmailSentResumeActivity.this, tokenForPMH_ByEmail.get(emailID));
                }
            }
        });
    }
}
