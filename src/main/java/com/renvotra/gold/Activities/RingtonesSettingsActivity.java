/*
 * Shows and edits the sound settings of one site, optionally copying each change to all sites.
 * Once the hosted RingtonesListFragment has its view, loadData builds a flat row list from the
 * site's SiteSettings. The list then reports presses and switch flips back through the two
 * listener interfaces. Edits pass through onListItemChanged, which stores the row, reconciles the
 * global mute with the per-event mutes, saves and rebuilds the rows. Ringtone rows open
 * SelectRingtoneActivity, and onResume reloads the list on return; reset and apply-to-all first
 * ask for confirmation in a bottom sheet.
 */
package com.renvotra.gold.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.renvotra.gold.CustomViews.LoadingScreenDialog;
import com.renvotra.gold.CustomViews.MediaFilesDownloadConfirmationSheet;
import com.renvotra.gold.CustomViews.RingtonesListView;
import com.renvotra.gold.Fragments.RingtonesListFragment;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.RingtoneSetting;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RingtonesSettingsActivity extends BlueActionbarBaseActivity implements RingtonesListFragment.OnStatusChangeListener,
        RingtonesListView.OnListItemActionListener {

    /**
     * Boolean intent extra that puts the screen in all-sites mode; the same key and value are
     * forwarded to SelectRingtoneActivity.
     */
    public static final String EXTRA_APPLY_TO_ALL_SITES = "apply_to_all_sites";


    /**
     * True in all-sites mode, which has four effects: the source site becomes the first stored
     * site, the apply-to-all row is hidden, each edit is copied to every other site, and reset
     * covers all sites.
     */
    boolean mApplyToAll = false;

    RingtonesListFragment mFragment;

    SitesFromDbModel mSite;

    @BindView(R.id.frame)
    FrameLayout frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_settings);

        mApplyToAll = getIntent().getBooleanExtra(EXTRA_APPLY_TO_ALL_SITES, false);

        mFragment = RingtonesListFragment.newInstance(this);

        // Defaults to the logged-in site; in all-sites mode it is replaced by the first stored
        // site, but a null or empty site list keeps the logged-in one.
        mSite = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();

        if (mApplyToAll) {
            initializeDB();
            ArrayList<SitesFromDbModel> sites = dataSource.getAllSites();
            if (sites != null && sites.size() > 0) {
                mSite = sites.get(0);
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager already holds the old fragment, so it is reused
        // and given this activity as its listener instead of a second list being added; the
        // instance made above is then discarded.
        if (fm.findFragmentById(R.id.frame) instanceof RingtonesListFragment) {
            mFragment = (RingtonesListFragment) fm.findFragmentById(R.id.frame);
            mFragment.setOnStatusChangeListener(this);
        } else {
        FragmentTransaction transactions = fm.beginTransaction();
        transactions.add(R.id.frame, mFragment);
        transactions.commit();
        }
        setTitle(TranslationManager.getString(R.string.menu_sounds));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start the list view does not exist yet, and onRingtonesListFragmentCreateView
        // does the first load; on later resumes, such as returning from SelectRingtoneActivity,
        // this rebuilds the rows from the stored settings.
        if (mFragment != null && mFragment.ringtonesList != null) {
            loadData();
        }
    }

    /**
     * Rebuilds every row from the stored settings in a fixed order: a blank category, the global
     * mute, a site-events category, the alarm row, then the arm, disarm and troubles rows, a blank
     * category and the reset action, plus a blank category and the apply-to-all action outside
     * all-sites mode. Row positions therefore depend on mApplyToAll.
     */
    synchronized void loadData() {
        GeneralSettings.SiteSettings settings = GeneralSettingsManager.getSiteSettings(this, mSite);
        RingtoneSetting allMuted = settings.getRingtoneSetting(RingtoneSetting.TYPE_EDITABLE_MUTE_ALL_SOUNDS);
        ArrayList<RingtoneSetting> arrayList = new ArrayList<>();

        arrayList.add(new RingtoneSetting(RingtoneSetting.TYPE_CATEGORY, null, null, false, false));
        arrayList.add(allMuted); // global mute

        arrayList.add(new RingtoneSetting(RingtoneSetting.TYPE_CATEGORY, TranslationManager.getString(R.string.site_events), null, false, false));

        RingtoneSetting ringtoneSetting = settings.getRingtoneSetting(RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_ALARM);
        // A missing ringtone, or one with an empty URI, falls back to the default for that type,
        // so each ringtone row has a ringtone to show and to pass to the picker.
        if (ringtoneSetting.ringtone == null || TextUtils.isEmpty(ringtoneSetting.ringtone.uri)) {
            ringtoneSetting.ringtone = GeneralSettingsManager.getDefaultRingtone(this, RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_ALARM);
        }
        arrayList.add(ringtoneSetting);


        // These three sub-events follow the global mute, and onListItemChanged uses the same set.
        List<Integer> types = Arrays.asList(new Integer[]{RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_ARM, RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_DISARM, RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_TROUBLES});
        int len = types.size();
        for (int i = 0; i < len; i++) {
            ringtoneSetting = settings.getRingtoneSetting(types.get(i));
            // A sub-event is marked muted when either its own flag or the global mute is set; for
            // example, own false with global true gives muted.
            ringtoneSetting.muted = allMuted.boolValue || ringtoneSetting.muted;
            if (ringtoneSetting.ringtone == null || TextUtils.isEmpty(ringtoneSetting.ringtone.uri)) {
                ringtoneSetting.ringtone = GeneralSettingsManager.getDefaultRingtone(this, types.get(i));
            }
            arrayList.add(ringtoneSetting);
        }

        arrayList.add(new RingtoneSetting(RingtoneSetting.TYPE_CATEGORY, null, null, false, false));
        arrayList.add(new RingtoneSetting(RingtoneSetting.TYPE_ACTION_RESET, TranslationManager.getString(R.string.reset_to_default_activity_reset_to_default)
                , null, false, false));


        if (!mApplyToAll) {
            arrayList.add(new RingtoneSetting(RingtoneSetting.TYPE_CATEGORY, null, null, false, false));
            arrayList.add(new RingtoneSetting(RingtoneSetting.TYPE_ACTION_APPLY_TO_ALL,
                    TranslationManager.getString(R.string.apply_settings_to_all_sites), null, false, false));
        }

        mFragment.setListData(arrayList);
    }


    @Override
    public void onRingtonesListFragmentCreate(RingtonesListFragment fragment) {

    }

    @Override
    public void onRingtonesListFragmentAttach(RingtonesListFragment fragment) {

    }

    @Override
    public void onRingtonesListFragmentDetach(RingtonesListFragment fragment) {

    }

    /**
     * This is the earliest point at which the fragment's list exists, so the first data load and
     * the item listener hookup happen here rather than in onCreate.
     */
    @Override
    public void onRingtonesListFragmentCreateView(RingtonesListFragment fragment) {
        loadData();
        fragment.ringtonesList.setOnListItemActionListener(this);
    }

    @Override
    public void onRingtonesListItemPressed(int position) {
        // Boolean rows are toggled and persisted. Ringtone rows open the picker with the row's
        // type and its current ringtone as JSON, or an empty string when it has none. Action rows
        // open the reset or apply-to-all confirmation.
        if (mFragment.ringtonesList.getData().get(position).isBooleanEditable()) {
            mFragment.ringtonesList.getData().get(position).boolValue =
                    !mFragment.ringtonesList.getData().get(position).boolValue;
            onListItemChanged(position);
        } else if (mFragment.ringtonesList.getData().get(position).isRingtoneSelectable()) {
            RingtoneSetting setting = mFragment.ringtonesList.getData().get(position);
            Intent intent = new Intent(this, SelectRingtoneActivity.class);
            intent.putExtra(EXTRA_APPLY_TO_ALL_SITES, mApplyToAll);
            intent.putExtra("setting_type", setting.type);
            intent.putExtra("selected_ringtone", setting.ringtone != null ? setting.ringtone.toJSON().toString() : "");
            startActivity(intent);
        } else if (mFragment.ringtonesList.getData().get(position).isAction()) {
            switch (mFragment.ringtonesList.getData().get(position).type) {
                case RingtoneSetting.TYPE_ACTION_RESET:
                    onResetBtnClick();
                    break;
                case RingtoneSetting.TYPE_ACTION_APPLY_TO_ALL:
                    onApplyToAllBtnClick();
                    break;
            }
        }

        mFragment.ringtonesList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onRingtonesListItemPlayBtnClick(int position) {

    }

    @Override
    public void onRingtonesListItemSwitchChanged(int position, boolean isChecked, boolean isUserAction) {
        // Switch changes not flagged as user actions are ignored, so states set while rows are
        // bound write no settings. On a ringtone row the switch means sound on, so muted is its
        // inverse; on any other row it is the boolean value itself.
        if (isUserAction) {
            if (mFragment.ringtonesList.getData().get(position).isRingtoneSelectable()) {
                mFragment.ringtonesList.getData().get(position).muted = !isChecked;
            } else {
                mFragment.ringtonesList.getData().get(position).boolValue = isChecked;
            }
            onListItemChanged(position);
        }
    }

    /**
     * Persists the row at position and keeps the global mute consistent with the three sub-event
     * mutes. When the changed row is the global mute, each sub-event takes the global value read
     * back from the settings; otherwise each keeps its own flag. Turning the global mute on mutes
     * arm, disarm and troubles, so it stays on. Unmuting only arm leaves allSubMuted false, which
     * switches the global mute off. The rows are then rebuilt and, in all-sites mode, copied to
     * every other site.
     */
    void onListItemChanged(int position) {
        RingtoneSetting ringtoneSetting = mFragment.ringtonesList.getData().get(position);

        GeneralSettings.SiteSettings settings = GeneralSettingsManager.getSiteSettings(this, mSite);

        // The row is stored before the loop, so the reads below run against the updated settings.
        settings.setRingtoneSetting(mFragment.ringtonesList.getData().get(position));

        List<Integer> subTypes = Arrays.asList(new Integer[]{
                RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_ARM,
                RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_DISARM,
                RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_TROUBLES
        });

        RingtoneSetting allMusted = settings.getRingtoneSetting(RingtoneSetting.TYPE_EDITABLE_MUTE_ALL_SOUNDS);

        // the global mute stays on only while every sub-event is muted
        boolean allSubMuted = true;

        for (Integer type : subTypes) {
            RingtoneSetting subSetting = settings.getRingtoneSetting(type);
            subSetting.muted = ringtoneSetting.type == RingtoneSetting.TYPE_EDITABLE_MUTE_ALL_SOUNDS ? allMusted.boolValue
                    : subSetting.muted;
            settings.setRingtoneSetting(subSetting);
            if (allSubMuted && subSetting.muted) {
                allSubMuted = true;
            } else {
                allSubMuted = false;
            }
        }

        allMusted.boolValue = allSubMuted;
        settings.setRingtoneSetting(allMusted);

        settings.setRingtoneSetting(ringtoneSetting);

        GeneralSettingsManager.setSiteSettings(this, settings);

        GeneralSettingsManager.getInstance(this).save();
        loadData();

        if (mApplyToAll) {
            doApplyToAll();
        }
    }

    /**
     * Reuses the confirmation sheet, relabelled in onDisplay with the apply-to-all texts and with
     * its second message and checkbox hidden; only the positive button copies the settings.
     */
    void onApplyToAllBtnClick() {
        MediaFilesDownloadConfirmationSheet sheet = MediaFilesDownloadConfirmationSheet.newInstance();
        sheet.setOnDisplayListener(new MediaFilesDownloadConfirmationSheet.OnDisplayListener() {
            @Override
            public void onDisplay() {
                sheet.message1.setText(TranslationManager.getString(R.string.apply_settings_to_all_sites_confirmation));
                sheet.message2.setVisibility(View.GONE);
                sheet.checkboxContainer.setVisibility(View.GONE);
                sheet.positiveBtn.setText(TranslationManager.getString(R.string.yes_apply_settings));
                sheet.negativeBtn.setText(TranslationManager.getString(R.string.No));
            }

            @Override
            public void onPositiveBtnClick() {
                doApplyToAll();
            }

            @Override
            public void onNegativeBtnClick() {

            }

            @Override
            public void onDismiss() {

            }
        });

        sheet.show(getSupportFragmentManager(), "sheet");
    }



    /**
     * Copies mSite's ringtone map into every other stored site on a background thread, with a
     * loading dialog shown meanwhile. Each target map is cleared first, so entries missing from
     * the source do not survive. The source is skipped by comparing its siteId with each site's
     * id.
     */
    void doApplyToAll() {
        LoadingScreenDialog dialog = LoadingScreenDialog.show(this, null);
        initializeDB();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                GeneralSettings.SiteSettings settings = GeneralSettingsManager.getSiteSettings(getApplicationContext(), mSite);
                ArrayList<SitesFromDbModel> sites = dataSource.getAllSites();
                if (sites != null) {
                    for (int i = 0, len = sites.size(); i < len; i++) {
                        if (settings.siteId != sites.get(i).getId()) {
                            GeneralSettings.SiteSettings siteSettings = GeneralSettingsManager.getSiteSettings(getApplicationContext(), sites.get(i));
                            siteSettings.ringtoneSettingsList.clear();
                            siteSettings.ringtoneSettingsList.putAll(settings.ringtoneSettingsList);
                            GeneralSettingsManager.setSiteSettings(getApplicationContext(), siteSettings);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (!isFinishing()) {
                    dialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * The checkbox chooses between resetting this site and resetting all sites; in all-sites mode
     * it is pre-checked and hidden, so the reset covers every site.
     */
    void onResetBtnClick() {
        MediaFilesDownloadConfirmationSheet sheet = MediaFilesDownloadConfirmationSheet.newInstance();
        sheet.setOnDisplayListener(new MediaFilesDownloadConfirmationSheet.OnDisplayListener() {
            @Override
            public void onDisplay() {
                sheet.message1.setText(TranslationManager.getString(R.string.reset_site_to_defaults_confirmation));
                sheet.message2.setVisibility(View.GONE);
                sheet.checkboxContainer.setVisibility(mApplyToAll ? View.GONE : View.VISIBLE);
                sheet.checkbox.setChecked(mApplyToAll);
                sheet.checkboxLabel.setText(TranslationManager.getString(R.string.reset_all_sites_sound_settings));
                sheet.positiveBtn.setText(TranslationManager.getString(R.string.yes_reset_to_default));
                sheet.negativeBtn.setText(TranslationManager.getString(R.string.No));
            }

            @Override
            public void onPositiveBtnClick() {
                doReset(sheet.checkbox.isChecked());
            }

            @Override
            public void onNegativeBtnClick() {

            }

            @Override
            public void onDismiss() {

            }
        });

        sheet.show(getSupportFragmentManager(), "sheet");
    }

    /**
     * Replaces ringtone settings with the factory-default ringtone map, then rebuilds the rows.
     * With applyToAll, every entry in the global settings' site map is reset in place and saved
     * once; otherwise only mSite's map is replaced and written back.
     */
    void doReset(boolean applyToAll) {
        GeneralSettings.SiteSettings def = GeneralSettingsManager.getFactoryDefaultSiteSettings(getApplicationContext());
        if (applyToAll) {
            GeneralSettings defSettings = GeneralSettingsManager.getInstance(getApplicationContext()).getSettings();
            for (Map.Entry<String, GeneralSettings.SiteSettings> entry : defSettings.siteSettingsList.entrySet()) {
                entry.getValue().ringtoneSettingsList.clear();
                entry.getValue().ringtoneSettingsList.putAll(def.ringtoneSettingsList);
            }
            GeneralSettingsManager.getInstance(getApplicationContext()).save();
        } else {
            GeneralSettings.SiteSettings settings = GeneralSettingsManager.getSiteSettings(getApplicationContext(), mSite);
            settings.ringtoneSettingsList.clear();
            settings.ringtoneSettingsList.putAll(def.ringtoneSettingsList);
            GeneralSettingsManager.setSiteSettings(getApplicationContext(), settings);
        }
        loadData();
    }
}
