/*
 * Configuration screen for a home-screen widget: the user picks a site, then chooses which of that
 * site's PGMs and areas the widget shows. A normal launch lists only sites not already shown in a
 * widget. Tapping one stores it in shared preferences, broadcasts it to the widget provider and
 * swaps this same activity to the PGM/area selection layout. An ACTION_EDIT_PGM launch with a
 * siteIndex extra goes straight to that layout. Selections live in static arrays on the two list
 * adapters; fireSavePgms reads them, writes PGM flags to the repository and area flags to site
 * settings, refreshes the widgets, clears the arrays and finishes with RESULT_OK.
 */
package com.renvotra.gold.Activities;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.renvotra.gold.Adapters.AreaListAdapterWidget;
import com.renvotra.gold.Adapters.PGMListAdapterWidget;
import com.renvotra.gold.Adapters.WidgetSiteListLVAdapter;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.PgmCommunicationBackground;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.PgmFromCameraModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.Widget.SimpleWidgetParadox;
import com.renvotra.gold.Widget.WidgetArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONException;

public class WidgetSiteListSelectionActivity extends AppCompatActivity {
    SitesRepository dataSource;
    ArrayList<SitesFromDbModel> sitesFromDbModels;
    ListView siteLV;
    /**
     * Widget instance being configured, read from the launching intent; stays 0 when the extra is
     * absent.
     */
    int mAppWidgetId;
    SitesFromDbModel chosenSite;
    /**
     * Same value as the platform's own invalid widget id.
     */
    private static final int INVALID_APPWIDGET_ID = 0;
    CheckBox allAreasSelected;
    /**
     * Position of the chosen site in the full repository list, not in the filtered list shown on
     * screen.
     */
    private int siteIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("widget", "WidgetSiteListSelectionActivity");
        initializeAppWidget();

        // Edit mode uses the intent's siteIndex directly on the unfiltered list, which matches the
        // full index broadcast when the site was first chosen.
        if ("ACTION_EDIT_PGM".equals(getIntent().getAction())) {
            setContentView(R.layout.pgm_selection_widget);
            initializeDBAndLV();
            siteIndex = getIntent().getIntExtra("siteIndex", -1);
            chosenSite = sitesFromDbModels.get(siteIndex);
            if (supportActionCommands()){
                initAreaList(chosenSite.getSiteUserId(), chosenSite.getSiteEmailId());
            } else {
                AreaListAdapterWidget.clearSelections();
            }
            initPGMList(chosenSite.getSiteUserId(), chosenSite.getSiteEmailId());
        } else {
            setContentView(R.layout.widget_site_list_to_select);
            initializeDBAndLV();
            removeExistingSites();
            initAdapter();
        }
    }

    /**
     * Drops sites already used by a widget from the displayed list, removing by index from highest
     * to lowest. For indices [1, 3] in a five-site list, 3 is removed first, then 1, leaving the
     * old 0, 2 and 4. Going in ascending order would shift the old 3 down to 2 before its removal.
     */
    private void removeExistingSites() {
            ArrayList<Integer> widgetingSitesIndex = PgmCommunicationBackground.getInstance().getAllSitesIndex();
            Collections.sort(widgetingSitesIndex);
            Collections.reverse(widgetingSitesIndex);

            for (int i = 0; i < widgetingSitesIndex.size(); i++) {
                // -1 marks a slot with no site and is skipped.
                if(widgetingSitesIndex.get(i) == -1){
                    continue;
                }
                // The int cast selects remove(int index) rather than remove(Object), which would
                // look for an equal Integer element.
                sitesFromDbModels.remove((int)widgetingSitesIndex.get(i));
            }
    }

    private void initAdapter() {
        WidgetSiteListLVAdapter adapter = new WidgetSiteListLVAdapter(WidgetSiteListSelectionActivity.this, R.layout.widget_site_list_item_layout, sitesFromDbModels);
        siteLV = findViewById(R.id.widget_site_list_lv);
        siteLV.setAdapter(adapter);
        siteLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // position indexes the list after already-widgeted sites were removed, so the
                // site's index in the full list is saved and broadcast instead.
                chosenSite = sitesFromDbModels.get(position);
                // Resolved against a fresh repository list, because position only counts sites
                // left after removeExistingSites.
                int fullIndex = getFullSiteIndex(chosenSite);

                Intent intent = new Intent(getApplicationContext(), SimpleWidgetParadox.class);
                intent.setAction("WIDGET_SITE_SELECTED");
                SaveWidgetConfiguration(fullIndex, chosenSite.getSiteUserId(), chosenSite.getSiteEmailId());
                intent.putExtra("siteIndex", fullIndex);
                intent.putExtra("siteLabel", chosenSite.getSiteUserId());
                siteIndex = fullIndex;

                updateWidget(intent);
                // Replacing the layout provides fresh, uninflated ViewStubs for initAreaList and
                // initPGMList.
                setContentView(R.layout.pgm_selection_widget);
                if (supportActionCommands()) {
                    initAreaList(chosenSite.getSiteUserId(), chosenSite.getSiteEmailId());
                } else {
                    AreaListAdapterWidget.clearSelections();
                    displaySnackBar(findViewById(android.R.id.content));
                }
                initPGMList(chosenSite.getSiteUserId(), chosenSite.getSiteEmailId());
            }
        });
    }

    /**
     * Finds a site in the full repository list by matching both user id and email. Objects.equals
     * treats two nulls as equal. Returns -1 when nothing matches.
     */
    private int getFullSiteIndex(SitesFromDbModel site) {
        ArrayList<SitesFromDbModel> allSites = dataSource.getAllSites();
        for (int i = 0; i < allSites.size(); i++) {
            if (Objects.equals(allSites.get(i).getSiteUserId(), site.getSiteUserId())
                    && Objects.equals(allSites.get(i).getSiteEmailId(), site.getSiteEmailId())) {
                return i;
            }
        }
        return -1;
    }

    private void displaySnackBar(View view) {
        String message = TranslationManager.getString(R.string.widget_new_panel_version);
        Snackbar snackbar = Snackbar.make(view, Objects.requireNonNull(message), Snackbar.LENGTH_LONG);

        // Overrides LENGTH_LONG with a fixed 10,000 ms display time.
        snackbar.setDuration(10 * 1000);
        snackbar.show();
        snackbar.getView().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        TextView textView = snackbar.getView().findViewById(com.renvotra.gold.R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Attaches every widget id of the SimpleWidgetParadox provider to the intent and broadcasts
     * it. It then tells the platform that the collection view pgmWidgetLV has changed, so
     * list-backed widget views fetch their data again.
     */
    private void updateWidget(Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        int[] ids = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), SimpleWidgetParadox.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
        appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.pgmWidgetLV);

    }

    /**
     * Opens the repository only when it is not already open, registers this activity as the widget
     * context on the shared background singleton, and loads the full, unfiltered site list.
     */
    private void initializeDBAndLV() {
        dataSource = new SitesRepository(this);
        if (!dataSource.isOpen()) {
            dataSource.open();
        }
        PgmCommunicationBackground.getInstance().setWidgetContext(this);
        sitesFromDbModels = dataSource.getAllSites();
    }

    /**
     * Called before any layout is set. finish() only schedules closing, so the rest of onCreate
     * still runs.
     */
    private void initializeAppWidget() {
        mAppWidgetId = INVALID_APPWIDGET_ID;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, INVALID_APPWIDGET_ID);
        }
        if (mAppWidgetId == INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    /**
     * Save handler for the selection layout. PGMListAdapterWidget.selected is indexed in the same
     * order as getPgmForSite returns PGMs, and every PGM's widget flag is written back, selected
     * or not.
     */
    public void fireSavePgms(View v) {
        ArrayList<PgmFromCameraModel> pgmsFromDb = dataSource.getPgmDataSource().getPgmForSite(chosenSite.getSiteUserId(), chosenSite.getSiteEmailId());
        ArrayList<PgmFromCameraModel> pgmFromCameraModels = new ArrayList<>();
        GeneralSettings.SiteSettings siteSettings = GeneralSettingsManager.getSiteSettings(this, chosenSite);
        // A shallow copy: the list is filtered, but the WidgetArea objects are shared, so flags
        // set on them below are saved with siteSettings. After filtering, the positions match the
        // enabled-area list given to the area adapter.
        ArrayList<WidgetArea> widgetAreas = new ArrayList<>(siteSettings.widgetAreas);
        widgetAreas.removeIf(area -> !area.enabled);

        boolean addSite = false;

        for (int i = 0; i < PGMListAdapterWidget.selected.length && i < pgmsFromDb.size(); i++) {
            pgmsFromDb.get(i).setAddedToWidget(PGMListAdapterWidget.selected[i]);
            dataSource.getPgmDataSource().updatePgmWidgetStatusOnly(pgmsFromDb.get(i));
            if (PGMListAdapterWidget.selected[i]) {
                // A selected PGM's id becomes its position in the site's PGM list, the same
                // numbering used by getSelectedPgmsFromDB.
                pgmsFromDb.get(i).setId(i);
                pgmFromCameraModels.add(pgmsFromDb.get(i));
            }
        }

        // With no "all areas" checkbox (one area or fewer, or a site without action commands),
        // this is false and per-area flags decide.
        widgetAreas.get(0).allSelected = allAreasSelected != null && allAreasSelected.isChecked();
        addSite = widgetAreas.get(0).allSelected;
        if (!widgetAreas.get(0).allSelected) {
            for (int i = 0; i < AreaListAdapterWidget.selected.length && i < widgetAreas.size(); i++) {
                if (widgetAreas.get(i).enabled) {
                    widgetAreas.get(i).isAddedToWidget = AreaListAdapterWidget.selected[i];
                    if (widgetAreas.get(i).isAddedToWidget) {
                        addSite = true;
                    }

                }
            }
        }

        GeneralSettingsManager.setSiteSettings(this, siteSettings);

        Intent intent = new Intent(getApplicationContext(), SimpleWidgetParadox.class);
        // Saving goes ahead when at least one PGM is chosen or any area (or all areas) is
        // selected; otherwise a toast asks for a selection and the screen stays open.
        if (pgmFromCameraModels.size() > 0 ) {
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            updateWidget(intent);
            Arrays.fill(PGMListAdapterWidget.selected, false);
            Arrays.fill(AreaListAdapterWidget.selected, false);

            try {
                SimpleWidgetParadox.addToSharedPreferences(this, mAppWidgetId, chosenSite.getSiteUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // In edit mode the launching intent's siteIndex is reported; after a fresh pick, the
            // full index stored on click is reported.
            PgmCommunicationBackground.getInstance().pgmListChanged(getIntent().hasExtra("siteIndex") ? getIntent().getIntExtra("siteIndex", -1) : siteIndex);
            setResult(RESULT_OK, intent);
            finish();
        } else if (addSite) {
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            updateWidget(intent);
            Arrays.fill(PGMListAdapterWidget.selected, false);
            Arrays.fill(AreaListAdapterWidget.selected, false);

            try {
                SimpleWidgetParadox.addToSharedPreferences(this, mAppWidgetId, chosenSite.getSiteUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PgmCommunicationBackground.getInstance().pgmListChanged(getIntent().hasExtra("siteIndex") ? getIntent().getIntExtra("siteIndex", -1) : siteIndex);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, R.string.alert_mim_pgm, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the static PGM selections, then builds the adapter from every PGM of the site plus
     * those already flagged for the widget. A ViewStub can only be inflated once, because
     * inflation replaces it in the hierarchy, so this needs a freshly set layout each time.
     */
    private void initPGMList(String siteId, String Email) {
        Log.d("widget", "initPGMList");
        PGMListAdapterWidget.clearSelections();
        ViewStub viewStub = findViewById(R.id.stub_pgm);
        PGMListAdapterWidget adapter = new PGMListAdapterWidget(this, R.layout.pgm_row, dataSource.getPgmDataSource().getPgmForSite(siteId, Email), getSelectedPgmsFromDB(), null, true);

        View inflated = viewStub.inflate();
        ListView pgmLV = inflated.findViewById(R.id.lvPGMs);

        pgmLV.setAdapter(adapter);
    }

    /**
     * Returns the site's PGMs already flagged for the widget, numbering each id by its position in
     * the site's list.
     */
    private ArrayList<PgmFromCameraModel> getSelectedPgmsFromDB() {
        ArrayList<PgmFromCameraModel> pgmsFromDb = dataSource.getPgmDataSource().getPgmForSite(chosenSite.getSiteUserId(), chosenSite.getSiteEmailId());
        ArrayList<PgmFromCameraModel> pgmSelected = new ArrayList<>();
        for (int i = 0; i < pgmsFromDb.size(); i++) {
            if (pgmsFromDb.get(i).isAddedToWidget()) {
                pgmsFromDb.get(i).setId(i);
                pgmSelected.add(pgmsFromDb.get(i));
            }
        }
        return pgmSelected;
    }

    /**
     * Reveals the area section and fills it from the enabled areas of the chosen site. The "all
     * areas" checkbox is set up only when more than one area is listed; toggling it wipes per-area
     * selections and redraws the list.
     */
    private void initAreaList(String siteId, String email) {
        Log.d("widget", "initPGMList");
        AreaListAdapterWidget.clearSelections();

        findViewById(R.id.layout_tab_areas).setVisibility(View.VISIBLE);
        findViewById(R.id.seperator_widget).setVisibility(View.VISIBLE);

        ViewStub viewStub = findViewById(R.id.stub_area);
        AreaListAdapterWidget adapter = new AreaListAdapterWidget(this, R.layout.pgm_row, getEnabledAreas(), getSelectedAreasFromDB(), null);

        View inflated = viewStub.inflate();
        ListView pgmLV = inflated.findViewById(R.id.lvAreas);

        pgmLV.setAdapter(adapter);
        //Display check all if more than one area exist
        if(adapter.getCount() > 1){
            findViewById(R.id.all_areas_section).setVisibility(View.VISIBLE);
            allAreasSelected =findViewById(R.id.area_all_selected);
            allAreasSelected.setOnCheckedChangeListener((buttonView, isChecked) -> {
                AreaListAdapterWidget.clearSelections();
                adapter.notifyDataSetChanged();
            });
        }

    }

    /**
     * Keeps settings order, so positions here line up with AreaListAdapterWidget.selected indices.
     */
    private ArrayList<WidgetArea> getEnabledAreas() {
        GeneralSettings.SiteSettings siteSettings = GeneralSettingsManager.getSiteSettings(this, chosenSite);
        ArrayList<WidgetArea> widgetAreas = siteSettings.widgetAreas;
        ArrayList<WidgetArea> enablesAreas = new ArrayList<>();
        for (int i = 0; i < widgetAreas.size(); i++){
            if(widgetAreas.get(i).enabled){
                enablesAreas.add(widgetAreas.get(i));
            }
        }
        return enablesAreas;
    }

    /**
     * Returns at most one area: the first enabled area already flagged for the widget.
     */
    private ArrayList<WidgetArea> getSelectedAreasFromDB() {
        ArrayList<WidgetArea> widgetAreas = getEnabledAreas();
        ArrayList<WidgetArea> widgetAreasSelected = new ArrayList<>();
        for (int i = 0; i < widgetAreas.size(); i++) {
            if (widgetAreas.get(i).isAddedToWidget) {
                widgetAreasSelected.add(widgetAreas.get(i));
                break;
            }
        }
        return widgetAreasSelected;
    }

    /**
     * One fixed set of keys, so each call overwrites the previously chosen site. apply() writes
     * asynchronously.
     */
    private void SaveWidgetConfiguration(int position, String SiteLabel, String siteEmail) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("APP_WIDGET_CONFIGURATION", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("siteLabel", SiteLabel);
        prefEditor.putString("siteEmail", siteEmail);
        prefEditor.putInt("siteIndex", position);
        prefEditor.apply();
    }

    /**
     * Reads the settings of chosenSite, so it must be called after chosenSite is assigned.
     */
    private boolean supportActionCommands() {
        GeneralSettings.SiteSettings siteSettings = GeneralSettingsManager.getSiteSettings(this, chosenSite);
        return siteSettings.supportActionCommands;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Closes without calling setResult, so the caller receives the default cancelled result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
