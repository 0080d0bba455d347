/*
 * Lets the user choose the sound for one setting of one site. onCreate reads the setting type, the
 * apply-to-all flag and the current sound (as JSON) from the intent, picks the site and attaches
 * or reuses the list fragment; the fragment's create-view callback then wires row taps and calls
 * loadData. A tapped row or a browsed file goes through selectRingtone, which stores the setting
 * and plays the sound, and playback changes come back through onPlaybackStatusChange. Playback
 * stops whenever the screen pauses.
 */
package com.renvotra.gold.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.renvotra.ApplicationController;
import com.renvotra.gold.CustomViews.RingtonesListView;
import com.renvotra.gold.Fragments.RingtonesListFragment;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.Ringtone;
import com.renvotra.gold.Models.RingtoneSetting;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The sound picker that RingtonesSettingsActivity opens for one setting ("setting_type"): the
 * app's own sounds, then a row that browses for an audio file. A tapped sound is stored for the
 * setting and played.
 */
public class SelectRingtoneActivity extends BlueActionbarBaseActivity implements RingtonesListFragment.OnStatusChangeListener,
        RingtonesListView.OnListItemActionListener, Ringtone.OnPlaybackStatusChangeListener {

    static final int REQUEST_BROWSE_AUDIO = 1;

    boolean mApplyToAll;
    int mSettingType;
    Ringtone mSelectedRingtone;
    SitesFromDbModel mSite;
    RingtonesListFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_settings);

        mApplyToAll = getIntent().getBooleanExtra(RingtonesSettingsActivity.EXTRA_APPLY_TO_ALL_SITES, false);
        // With no extra, the setting type defaults to the editable site events alarm.
        mSettingType = getIntent().getIntExtra("setting_type", RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_ALARM);
        String selected = getIntent().getStringExtra("selected_ringtone");
        if (!TextUtils.isEmpty(selected)) {
            // With a missing or empty extra this stays null, and no folder row starts selected.
            mSelectedRingtone = BasicConvertibleObject.fromJSON(selected, Ringtone.class);
        }

        // The same site as the settings screen: the logged-in one, or the first stored site when
        // the change goes to all sites.
        mSite = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        if (mApplyToAll) {
            initializeDB();
            ArrayList<SitesFromDbModel> sites = dataSource.getAllSites();
            // With no stored sites the logged-in site is kept.
            if (sites != null && sites.size() > 0) {
                mSite = sites.get(0);
            }
        }

        // After a recreate the manager restores the fragment in R.id.frame; reusing it and setting
        // the listener again avoids adding a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.frame) instanceof RingtonesListFragment) {
            mFragment = (RingtonesListFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
            mFragment.setOnStatusChangeListener(this);
        } else {
        mFragment = RingtonesListFragment.newInstance(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, mFragment);
        transaction.commit();
        }
        setTitle(TranslationManager.getString(R.string.menu_sounds));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationController.getInstance().stopCurrentPlayingRingtone();
    }

    void loadData() {
        ArrayList<RingtoneSetting> list = new ArrayList<>();
        // listFiles gives null when the folder cannot be listed; then only the chosen sound and
        // the browse row appear.
        File[] files = GeneralSettingsManager.getRingtoneFolder(this).listFiles();
        if (files != null) {
            // Files compare by path, so within the one folder they sort by name.
            Arrays.sort(files);
            for (File file : files) {
                Ringtone ringtone = new Ringtone(null, file.getName(), file.getAbsolutePath(), Ringtone.TYPE_FILE);
                // A folder sound is selected when its absolute path equals the chosen uri,
                // ignoring case.
                list.add(new RingtoneSetting(RingtoneSetting.TYPE_RINGTONE, null, ringtone, false, isSelected(ringtone)));
            }
        }
        // A sound chosen elsewhere (a system or browsed one) is listed first so it shows as chosen.
        boolean listed = false;
        for (RingtoneSetting setting : list) listed |= setting.selected;
        // For example, a browsed content uri matches no folder file, so it is put at index 0 with
        // selected set to true.
        if (!listed && mSelectedRingtone != null && !TextUtils.isEmpty(mSelectedRingtone.uri)) {
            list.add(0, new RingtoneSetting(RingtoneSetting.TYPE_RINGTONE, null, mSelectedRingtone, false, true));
        }
        // The browse row is always last.
        list.add(new RingtoneSetting(RingtoneSetting.TYPE_BROWSE_AUDIO, null, null, false, false));
        mFragment.setListData(list);
    }

    boolean isSelected(Ringtone ringtone) {
        // Case is ignored when comparing the uris.
        return mSelectedRingtone != null && ringtone.uri.equalsIgnoreCase(mSelectedRingtone.uri);
    }

    void selectRingtone(Ringtone ringtone) {
        mSelectedRingtone = ringtone;
        // Only the sound of the stored setting for this type is replaced. With apply-to-all, this
        // same setting, read from mSite, is written to every stored site, so they also take
        // mSite's other values for this type.
        RingtoneSetting setting = GeneralSettingsManager.getSiteSettings(this, mSite).getRingtoneSetting(mSettingType);
        setting.ringtone = ringtone;
        GeneralSettingsManager.setSoundSettings(this, mSite, setting);
        if (mApplyToAll) {
            initializeDB();
            ArrayList<SitesFromDbModel> sites = dataSource.getAllSites();
            if (sites != null) {
                for (SitesFromDbModel site : sites) {
                    GeneralSettingsManager.setSoundSettings(this, site, setting);
                }
            }
        }
        // The activity is both the context and the listener for playback changes.
        ringtone.play(this, this);
    }

    @Override
    public void onRingtonesListItemPressed(int position) {
        // The position indexes the list's current data, the list that loadData last set.
        RingtoneSetting setting = mFragment.ringtonesList.getData().get(position);
        if (setting.type == RingtoneSetting.TYPE_BROWSE_AUDIO) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
            startActivityForResult(intent, REQUEST_BROWSE_AUDIO);
        } else if (setting.ringtone != null) {
            // The old highlight is cleared first, so only the tapped row stays selected.
            mFragment.ringtonesList.clearSelection();
            setting.selected = true;
            selectRingtone(setting.ringtone);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a uri are ignored.
        if (requestCode == REQUEST_BROWSE_AUDIO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The row's name is the uri's last segment, and the string form of the uri is what
            // gets stored.
            selectRingtone(new Ringtone(null, uri.getLastPathSegment(), uri.toString(), Ringtone.TYPE_FILE));
            // Reloading after the save lists the browsed sound first as the chosen one, since it
            // matches no folder file.
            loadData();
        }
    }

    @Override
    public void onRingtonesListItemPlayBtnClick(int position) {
        // The play button only pauses what is playing.
        ApplicationController.getInstance().pausePlayingRingtone();
    }

    @Override
    public void onRingtonesListItemSwitchChanged(int position, boolean isChecked, boolean userChange) {
    }

    @Override
    public void onPlaybackStatusChange(Ringtone ringtone) {
        // The change is posted to the UI thread because it updates a view.
        runOnUiThread(() -> {
            if (mFragment.ringtonesList != null) mFragment.ringtonesList.setCurrentPlayingRingtone(ringtone);
        });
    }

    @Override
    public void onRingtonesListFragmentCreateView(RingtonesListFragment fragment) {
        // Data loads here rather than in onCreate because it needs the fragment's list view to
        // exist.
        fragment.ringtonesList.setOnListItemActionListener(this);
        loadData();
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
}
