/*
 * Lets the user turn push notifications on or off for the site held by RuntimeStatusManager, per
 * category: alarm/panic, arm/disarm and troubles, plus a main switch. Startup goes onCreate,
 * generalInit (loads the site), initViews (finds views, attaches listeners), then loadData with
 * the cached filters and getFilterConfig, which fetches the server's user and master filters and
 * redraws. A user tap calls sendPushLoginSet, which stores the new filter on the site only on
 * success and retries once with a push registration on failure. loadData is where the switch
 * states, enabled states and restriction notice are worked out from the site's user and master
 * filters, so every path ends by calling it.
 */
package com.renvotra.gold.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvotra.gold.CustomViews.LoadingScreenDialog;
import com.renvotra.gold.CustomViews.OnOffSwitch;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.GetPushConfigResponse;
import com.renvotra.gold.Models.IPModuleModel;
import com.renvotra.gold.Models.PushUsersResponse;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.volley.BasicIterativeRequestSet;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.SwanV1PushConfig;
import com.renvotra.gold.volley.SwanV1PushRegister;

import java.util.Arrays;

/**
 * chosenSite is the shared state: the network callbacks write its filters and loadData reads them
 * back.
 */
public class PushConfigurationActivity extends InsightBaseActivity {

    private SitesFromDbModel chosenSite;

    private OnOffSwitch arm_disarm_push_cb;
    private OnOffSwitch alarm_panics_push_cb;
    private OnOffSwitch troubles_push_cb;
    private OnOffSwitch main_sw_cb;

    private TextView main_sw_tv;
    private TextView arm_disarm_tv;
    private TextView alarm_panics_tv;
    private TextView troubles_tv;

    private RelativeLayout restrictedNotice;
    private TextView restrictedNoticeText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_configuration_settings);
        generalInit();

        // Runs after generalInit so the title view exists in the inflated layout.
        actionBarInit();
    }

    private void actionBarInit(){
        setActionBar(R.layout.ab_general_layout);
        ((TextView) findViewById(R.id.tv_title_of_page)).setText(TranslationManager.getString(R.string.video_notification));
    }
    private void initViews(){

        arm_disarm_push_cb = (OnOffSwitch) findViewById(R.id.arm_disarm_enable_push_cb);
        // Each on-label starts hidden; updateCheckboxLabels sets the real label once states are
        // known.
        arm_disarm_push_cb.labelOn.setVisibility(View.INVISIBLE);

        alarm_panics_push_cb = (OnOffSwitch) findViewById(R.id.alarm_panics_push_cb);
        alarm_panics_push_cb.labelOn.setVisibility(View.INVISIBLE);

        troubles_push_cb = (OnOffSwitch) findViewById(R.id.troubles_push_cb);
        troubles_push_cb.labelOn.setVisibility(View.INVISIBLE);

        main_sw_cb = (OnOffSwitch) findViewById(R.id.main_sw_cb);
        main_sw_cb.labelOn.setVisibility(View.INVISIBLE);

        main_sw_tv = findViewById(R.id.main_sw_tv);
        arm_disarm_tv = findViewById(R.id.arm_disarm_push_tv);
        alarm_panics_tv = findViewById(R.id.alarm_panics_push_tv);
        troubles_tv = findViewById(R.id.troubles_push_tv);

        restrictedNoticeText = (TextView) findViewById(R.id.notification_restricted_notice_text);
        restrictedNoticeText.setText(TranslationManager.getString(R.string.push_alert_restricted));

        restrictedNotice = (RelativeLayout) findViewById(R.id.notification_restricted_notice);

        main_sw_tv.setText(TranslationManager.getString(R.string.enable_notifications));
        alarm_panics_tv.setText(TranslationManager.getString(R.string.alarm_panics));
        arm_disarm_tv.setText(TranslationManager.getString(R.string.arm_disarm));
        troubles_tv.setText(TranslationManager.getString(R.string.Troubles));

        // Checking isPressed sends requests only for user taps, so setChecked calls inside
        // loadData do not send requests.
        main_sw_cb.setOnCheckChangeListener((button, checked) -> {
            if (button.isPressed()) {
                // The main switch sets all three categories to the same value at once.
                sendPushLoginSet(main_sw_cb, new PushUsersResponse.PushSettings(checked, checked, checked), false);
            }
        });

        alarm_panics_push_cb.setOnCheckChangeListener((button, checked) -> {
            if (button.isPressed()) {
                // Each category switch changes only its own flag and copies the other two from the
                // site's current user filter.
                sendPushLoginSet(alarm_panics_push_cb, new PushUsersResponse.PushSettings(checked, chosenSite.getUserPushSettings().armDisarm, chosenSite.getUserPushSettings().troubles), false);
            }
        });

        arm_disarm_push_cb.setOnCheckChangeListener((button, checked) -> {
            if(button.isPressed()) {
                sendPushLoginSet(arm_disarm_push_cb, new PushUsersResponse.PushSettings(chosenSite.getUserPushSettings().alarmPanic, checked, chosenSite.getUserPushSettings().troubles), false);
            }
        });

        troubles_push_cb.setOnCheckChangeListener((button, checked) -> {
            if(button.isPressed()) {
                sendPushLoginSet(troubles_push_cb, new PushUsersResponse.PushSettings(chosenSite.getUserPushSettings().alarmPanic, chosenSite.getUserPushSettings().armDisarm, checked), false);
            }
        });

        // Shows cached filters at once, then refreshes them from the server.
        loadData();
        getFilterConfig();
    }

    void getFilterConfig() {
        // No request is made without a site or for a site reached only by static IP; the cached
        // view stays.
        if(chosenSite == null || chosenSite.isStaticIpOnlySite())
            return;

        LoadingScreenDialog loadingScreenDialog = LoadingScreenDialog.show(this, null);
        SwanV1PushConfig pushConfig = new SwanV1PushConfig(chosenSite, chosenSite.getUserPushSettings(), new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                // Once the screen is finishing, the response is ignored.
                if(isFinishing())
                    return;

                loadingScreenDialog.dismiss();

                // A parsed response replaces both filters, even with nulls, which the next steps
                // then fill in.
                GetPushConfigResponse responseObject = GetPushConfigResponse.fromJSON(response.data, GetPushConfigResponse.class);
                if(responseObject != null) {
                    chosenSite.setUserPushSettings(responseObject.userFilter);
                    chosenSite.setMasterPushSettings(responseObject.masterFilter);
                }

                // Default filters stand in for missing ones so later reads and listeners see a
                // filter object.
                if(chosenSite.getUserPushSettings() == null)
                    chosenSite.setUserPushSettings(new PushUsersResponse.PushSettings());

                if(chosenSite.getMasterPushSettings() == null)
                    chosenSite.setMasterPushSettings(new PushUsersResponse.PushSettings());

                loadData();
            }
        });
        pushConfig.requestFilterConfigGet(chosenSite).execute(this);
    }

    void loadData() {
        if(chosenSite == null)
            return;

        PushUsersResponse.PushSettings userFilter = chosenSite.getUserPushSettings();
        PushUsersResponse.PushSettings masterFilter = chosenSite.getMasterPushSettings();

        boolean masterFilterArmDisarm;
        boolean masterFilterAlarmPanic;
        boolean masterFilterTroubles;

        // A master user in the panel or camera, or a site with no master filter, is treated as
        // allowed every category.
        if(isMasterUserInPanel() || isMasterUserInCamera() || masterFilter == null) {
            masterFilterArmDisarm = true;
            masterFilterAlarmPanic = true;
            masterFilterTroubles = true;
        }else{
            masterFilterArmDisarm = masterFilter.armDisarm;
            masterFilterAlarmPanic = masterFilter.alarmPanic;
            masterFilterTroubles = masterFilter.troubles;
        }

        // The main switch is usable only when alarm/panic is allowed and a communication module
        // supports push filters.
        boolean embeddedCompleteSupport = masterFilterAlarmPanic && isCommunicationModuleSupportPushFilter();

        boolean userFilterArmDisarm;
        boolean userFilterAlarmPanic;
        boolean userFilterTroubles;

        // With no user filter every category counts as requested.
        if(userFilter != null) {
            userFilterArmDisarm = userFilter.armDisarm;
            userFilterAlarmPanic = userFilter.alarmPanic;
            userFilterTroubles = userFilter.troubles;
        }else{
            userFilterArmDisarm = true;
            userFilterAlarmPanic = true;
            userFilterTroubles = true;
        }

        // The main switch is set first because the three category switches below read its new
        // state. Example: master allows all and the module supports filters, but the user's
        // alarmPanic is false, so the main switch is off and all three categories show off
        // whatever their own flags say.
        main_sw_cb.setChecked(embeddedCompleteSupport && userFilterAlarmPanic && masterFilterAlarmPanic);
        arm_disarm_push_cb.setChecked(userFilterArmDisarm && main_sw_cb.isChecked() && masterFilterArmDisarm);
        alarm_panics_push_cb.setChecked(userFilterAlarmPanic && main_sw_cb.isChecked() && masterFilterAlarmPanic);
        troubles_push_cb.setChecked(userFilterTroubles && main_sw_cb.isChecked() && masterFilterTroubles);

        // Labels follow the states just set, so this must come after the setChecked calls.
        updateAllCheckboxesLabels();

        setFilterButtonEnabled(main_sw_tv, main_sw_cb.checkbox, embeddedCompleteSupport && masterFilterAlarmPanic);
        // The alarm/panic switch is never enabled here; its state follows the main switch.
        setFilterButtonEnabled(alarm_panics_tv, alarm_panics_push_cb.checkbox, false);
        // Troubles and arm/disarm can be changed only when the master filter allows them and the
        // main switch is on.
        setFilterButtonEnabled(troubles_tv, troubles_push_cb.checkbox, masterFilterTroubles && main_sw_cb.isChecked());
        setFilterButtonEnabled(arm_disarm_tv, arm_disarm_push_cb.checkbox, masterFilterArmDisarm && main_sw_cb.isChecked());

        // The restriction notice appears when the master filter blocks any one category.
        restrictedNotice.setVisibility(masterFilterAlarmPanic && masterFilterArmDisarm && masterFilterTroubles ? View.GONE : View.VISIBLE);
    }

    void updateAllCheckboxesLabels() {
        // Walks all four switches in a fixed order and refreshes their labels.
        for(OnOffSwitch onOffSwitch : Arrays.asList(main_sw_cb, arm_disarm_push_cb, alarm_panics_push_cb, troubles_push_cb)) {
            updateCheckboxLabels(onOffSwitch);
        }
    }

    void updateCheckboxLabels(OnOffSwitch onOffSwitch) {
        // Exactly one of the two labels is visible, matching the checked state.
        onOffSwitch.labelOn.setVisibility(onOffSwitch.isChecked() ? View.VISIBLE : View.INVISIBLE);
        onOffSwitch.labelOff.setVisibility(onOffSwitch.isChecked() ? View.INVISIBLE : View.VISIBLE);
    }

    private boolean isCommunicationModuleSupportPushFilter() {
        // Either an IP module or a PCS that supports push filters is enough; if neither is found
        // the result is false.
        IPModuleModel ipModule = SiteLogin.Companion.extractIPModule(chosenSite.getSiteSwanData());
        IPModuleModel pcs = SiteLogin.Companion.extractPcs(chosenSite.getSiteSwanData());

        boolean ipModuleSupport = ipModule != null && ipModule.supportsPushFilters();
        boolean pcsSupport = pcs != null && pcs.supportsPushFilters();

        return ipModuleSupport || pcsSupport;
    }
    private void setFilterButtonEnabled(TextView textView, CheckBox checkbox, boolean enabled) {
        // Disabled rows show gray text and a switch faded to 30% opacity.
        textView.setTextColor(enabled ? Color.BLACK : Color.GRAY);
        checkbox.setEnabled(enabled);
        checkbox.setAlpha(enabled ? 1f : 0.3f);
    }

    private void generalInit(){
        // The database is set up before reading the site, and initViews needs chosenSite because
        // it calls loadData.
        initializeDB();
        chosenSite = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        initViews();
    }

    /**
     * Sends pushSettings for chosenSite behind a loading dialog. With registerFirst, a push
     * registration request is added to the set ahead of the config request. The set's own
     * completion callbacks do nothing; the result is handled only by the config request's
     * listener.
     */
    void sendPushLoginSet(OnOffSwitch onOffSwitch, PushUsersResponse.PushSettings pushSettings, boolean registerFirst) {
        LoadingScreenDialog loadingScreenDialog = LoadingScreenDialog.show(this, null);
        BasicIterativeRequestSet pushConfigRequestSet = new BasicIterativeRequestSet();

        if(registerFirst) {
            SwanV1PushRegister registerRequest = new SwanV1PushRegister(chosenSite.getSiteUserId(), chosenSite.getSiteEmailId(), null);
            registerRequest.setTag("register");
            pushConfigRequestSet.addRequest(registerRequest);
        }

        SwanV1PushConfig pushConfigRequest = new SwanV1PushConfig(chosenSite, pushSettings, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                if(isFinishing())
                    return;

                loadingScreenDialog.dismiss();

                // Only a successful response stores the sent filter on the site, so a failure
                // leaves the previous filter in place.
                if(SwanV1PushConfig.isSuccess(response)) {
                    chosenSite.setUserPushSettings(pushSettings);
                    loadData();
                }else{
                    // retry once, registering for push before sending the config
                    if(!registerFirst)
                        sendPushLoginSet(onOffSwitch, pushSettings, true);
                    else{
                        // After the retry with registration also fails, the tapped switch is
                        // flipped back and loadData redraws from the unchanged stored filter.
                        setInsiteToastMessage(R.string.settings_activity_connection_problem);
                        if(onOffSwitch != null)
                            onOffSwitch.setChecked(!onOffSwitch.isChecked());
                        loadData();
                    }
                }
            }
        });
        pushConfigRequest.setTag("pushConfig");
        pushConfigRequestSet.addRequest(pushConfigRequest);

        // Starts the queued requests with this activity; progress and completion are reported to
        // these empty callbacks.
        pushConfigRequestSet.run(this, new BasicIterativeRequestSet.OnCompletionListener() {
            @Override
            public void onRequestCompleted(BasicIterativeRequestSet requestSet, int count, BasicRequest.Response response) {

            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {

            }
        });
    }
}
