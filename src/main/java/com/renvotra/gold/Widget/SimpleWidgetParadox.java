/*
 * Drives a home-screen widget that shows a site's PGM list, the status of one selected area, and
 * arm, disarm, refresh and edit buttons, all backed by the shared PgmCommunicationBackground
 * instance. Each widget id is mapped to a site by getWidgetConfiguration, which fills the
 * siteIndex, siteLabel and pgmsCount fields that most other methods then read, so it must run
 * (directly or through initRemoteViewBySize) before them. onUpdate builds the RemoteViews from the
 * connection's connectivity and arming codes, binds the list to PgmAdapterService and wires each
 * button to a broadcast back to this provider. onReceive routes those broadcasts (PGM toggles,
 * area arm or disarm commands, connection failures, edits and refreshes), and most routes end by
 * rerunning onUpdate for one widget or telling its list to reload. The map from widget id to site
 * label is kept as JSON in shared preferences.
 */
package com.renvotra.gold.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renvotra.gold.Activities.WidgetSiteListSelectionActivity;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.PgmCommunicationBackground;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.PgmFromCameraModel;
import com.renvotra.gold.PNPanel;
import com.renvotra.gold.Pgm;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widget provider whose instance fields carry the site of the widget being handled between helper
 * calls; getWidgetConfiguration overwrites them each time it runs, so code handling several ids
 * reloads them per id, as onUpdate and onDeleted do.
 */
public class SimpleWidgetParadox extends AppWidgetProvider {

    /**
     * Site user id of the last configured widget, shown as the widget's site label; null means the
     * widget id has no site and makes initRemoteViewBySize return null.
     */
    String siteLabel;
    /**
     * Position of the last configured widget's site in PgmCommunicationBackground, or -1 when the
     * widget id maps to no site; it is used to fetch the managed connection and the stored PGMs.
     */
    int siteIndex;
    /**
     * Number of stored PGMs for the configured site; it is 0 when the site is missing or loading
     * it threw.
     */
    int pgmsCount;
    AppWidgetManager appWidgetManager;

    /**
     * Scheme of the per-widget data URI; a distinct URI for each widget keeps Intent.filterEquals
     * from treating different widgets' intents as one, so pending intents and list adapters stay
     * separate per widget.
     */
    final static String URI_SCHEME = "PGM_ADAPTER";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        int N = appWidgetIds.length;
        if (appWidgetManager != null)
            this.appWidgetManager = appWidgetManager;

        // Perform this loop procedure for each App Widget that belongs to this provider
        ComponentName thisWidget = new ComponentName(context, SimpleWidgetParadox.class);

        for (int i : appWidgetIds) {
            // Specify the service to provide data for the collection widget.  Note that we need to
            // embed the appWidgetId via the data otherwise it will be ignored.

            Log.d("widget", "onUpdate: " + i);
            final RemoteViews remoteViewOfPgms;
            // Besides building the views, this loads widget i's site into the fields, so
            // refreshAreaStatus and displayAreaLabel below read this widget's site and not the one
            // handled before it.
            remoteViewOfPgms = initRemoteViewBySize(context, i);
            // Null means the widget id maps to no site; such widgets are skipped and keep whatever
            // they showed before.
            if(remoteViewOfPgms == null) {
                Log.d("widget", "remoteViewOfPgms null!!!: " + i);
                continue;
            }

            if (siteLabel != null) {
                remoteViewOfPgms.setTextViewText(R.id.siteLabelWidget, siteLabel);
            }

            refreshAreaStatus(context, remoteViewOfPgms, i);
            remoteViewOfPgms.setTextViewText(R.id.areaLabelWidget, displayAreaLabel(context));

            // The connectivity code for this widget picks the refresh button's look. Code 1 shows
            // the progress spinner. Code 3 hides both the spinner and the reload icon and uses the
            // grey background. Codes 0 and 2 show the reload icon. Any other code leaves the
            // layout defaults.
            switch (PgmCommunicationBackground.getInstance().getConnectivityStatus(i)) {
                case 1:
                    remoteViewOfPgms.setViewVisibility(R.id.refresh_pb, View.VISIBLE);
                    remoteViewOfPgms.setViewVisibility(R.id.reloadWidgetImg, View.GONE);
                    remoteViewOfPgms.setInt(R.id.reloadWidget, "setBackgroundResource", R.drawable.refresh_btn_no_refresh);
                    break;
                case 3:
                    remoteViewOfPgms.setViewVisibility(R.id.refresh_pb, View.GONE);
                    remoteViewOfPgms.setViewVisibility(R.id.reloadWidgetImg, View.GONE);
                    remoteViewOfPgms.setInt(R.id.reloadWidget, "setBackgroundResource" , R.drawable.reload_button_grey);
                    break;
                case 2:
                    remoteViewOfPgms.setViewVisibility(R.id.refresh_pb, View.GONE);
                    remoteViewOfPgms.setViewVisibility(R.id.reloadWidgetImg, View.VISIBLE);
                    remoteViewOfPgms.setInt(R.id.reloadWidget, "setBackgroundResource", R.drawable.refresh_btn_no_refresh);
                    break;
                case 0:
                    remoteViewOfPgms.setViewVisibility(R.id.refresh_pb, View.GONE);
                    remoteViewOfPgms.setViewVisibility(R.id.reloadWidgetImg, View.VISIBLE);
                    remoteViewOfPgms.setInt(R.id.reloadWidget, "setBackgroundResource", R.drawable.refresh_btn_no_refresh);
                    break;
            }

            // The arming code is set by the arm and disarm handlers in onReceive. Code 1 shows the
            // arm spinner, codes 2 and 3 show the disarm spinner, and any other code hides both.
            // The handlers' CountDownTimers set it back to 0.
            switch (PgmCommunicationBackground.getInstance().getArmingStatus(i)) {
                case 0:
                    remoteViewOfPgms.setViewVisibility(R.id.disarm_pb, View.GONE);
                    remoteViewOfPgms.setViewVisibility(R.id.arm_pb, View.GONE);
                    break;
                case 3:
                    remoteViewOfPgms.setViewVisibility(R.id.disarm_pb, View.VISIBLE);
                    remoteViewOfPgms.setViewVisibility(R.id.arm_pb, View.GONE);
                    break;
                case 2:
                    remoteViewOfPgms.setViewVisibility(R.id.disarm_pb, View.VISIBLE);
                    remoteViewOfPgms.setViewVisibility(R.id.arm_pb, View.GONE);
                    break;
                case 1:
                    remoteViewOfPgms.setViewVisibility(R.id.disarm_pb, View.GONE);
                    remoteViewOfPgms.setViewVisibility(R.id.arm_pb, View.VISIBLE);
                    break;
                default:
                    remoteViewOfPgms.setViewVisibility(R.id.disarm_pb, View.GONE);
                    remoteViewOfPgms.setViewVisibility(R.id.arm_pb, View.GONE);
                    break;
            }

            Intent svcIntent = new Intent(context, PgmAdapterService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, i);

            svcIntent.setData(setDataToPendingIntentWithWidgetId(i));
            Log.d("widget", "this_is_widget_refresh_button: " + i);

            // Binds the list view to the service intent; a later notifyAppWidgetViewDataChanged on
            // pgmWidgetLV makes the service's factory reload the rows.
            remoteViewOfPgms.setRemoteAdapter(R.id.pgmWidgetLV, svcIntent);

            // Row clicks merge each row's fill-in intent into this template, which is how a row's
            // extras reach the ACTION_SET_PGM branch of onReceive.
            Intent intent = new Intent(context, SimpleWidgetParadox.class);
            intent.setAction("ACTION_SET_PGM");
            intent.setData(setDataToPendingIntentWithWidgetId(i));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, i);
            // Request code i together with the per-widget data URI keeps each widget's pending
            // intents distinct. FLAG_UPDATE_CURRENT only refreshes the extras of a matching
            // intent, so without the distinction widgets would end up sharing one intent.
            PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context,
                    i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViewOfPgms.setPendingIntentTemplate(R.id.pgmWidgetLV, toastPendingIntent);

            // The edit, refresh, arm and disarm buttons below each broadcast back to this provider
            // with the widget id in both the extras and the data, and onReceive dispatches on the
            // action string.
            Intent openViewsIntent = new Intent(context, SimpleWidgetParadox.class);
            openViewsIntent.setAction("ACTION_EDIT_WIDGET");
            openViewsIntent.setData(setDataToPendingIntentWithWidgetId(i));
            openViewsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, i);
            PendingIntent openViews = PendingIntent.getBroadcast(context,
                    i, openViewsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViewOfPgms.setOnClickPendingIntent(R.id.EditWidget, openViews);

            Intent refreshIntent = new Intent(context, SimpleWidgetParadox.class);
            refreshIntent.setAction("ACTION_REFRESH_WIDGET");
            refreshIntent.setData(setDataToPendingIntentWithWidgetId(i));
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, i);
            PendingIntent refreshViews = PendingIntent.getBroadcast(context,
                    i, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViewOfPgms.setOnClickPendingIntent(R.id.reloadWidget, refreshViews);

            Intent armingIntent = new Intent(context, SimpleWidgetParadox.class);
            armingIntent.setAction("ACTION_SET_ARM");
            armingIntent.setData(setDataToPendingIntentWithWidgetId(i));
            armingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, i);
            PendingIntent armIntent = PendingIntent.getBroadcast(context,
                    i, armingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViewOfPgms.setOnClickPendingIntent(R.id.widget_arm, armIntent);

            Intent disarmingIntent = new Intent(context, SimpleWidgetParadox.class);
            disarmingIntent.setAction("ACTION_SET_DISARM");
            disarmingIntent.setData(setDataToPendingIntentWithWidgetId(i));
            disarmingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, i);
            PendingIntent disarmIntent = PendingIntent.getBroadcast(context,
                    i, disarmingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Disarm is the last button wired. The views are then pushed with updateAppWidget,
            // which replaces the whole layout, so any view not set above shows its layout default.
            remoteViewOfPgms.setOnClickPendingIntent(R.id.widget_disarm, disarmIntent);
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(i, remoteViewOfPgms);
            int sdkVersion = Build.VERSION.SDK_INT;

        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Each removed widget's site is loaded first, because the PGM cleanup, area cleanup and
        // socket kill below use siteIndex or the widget's site user id.
        for (int i : appWidgetIds) {
            //get widget data
            getWidgetConfiguration(context, i);
            SitesRepository sitesRepository = new SitesRepository(context);
            if(!sitesRepository.isOpen())
                sitesRepository.open();

            // Only PGMs already flagged for the widget are returned. Each one has its widget and
            // zone-for-widget flags cleared and is written back with a status-only update.
            ArrayList<PgmFromCameraModel> getPgmFromDB = getSelectedPgmsFromDB(context, i);
            if(getPgmFromDB != null) {
                for (int j = 0; j < getPgmFromDB.size(); j++) {
                    if (getPgmFromDB.get(j).isAddedToWidget()) {
                        getPgmFromDB.get(j).setAddedToWidget(false);
                        getPgmFromDB.get(j).setAssignedToZoneForWidget(false);
                        sitesRepository.getPgmDataSource().updatePgmWidgetStatusOnly(getPgmFromDB.get(j));
                    }
                }
            }

            // Clears the all-areas flag and the widget flag of each area for the site, so none of
            // the site's areas stays selected for a widget.
            deleteAreasFromWidget(context);

            // The stored widget-to-site entry is removed, and the site map rebuilt, only when
            // killComSocket reports success; otherwise the mapping stays.
            if(PgmCommunicationBackground.getInstance().killComSocket(siteIndex,false)) {
                deleteWidgetFromSharedPref(context, i);
                PgmCommunicationBackground.getInstance().initSiteMap(context);
            }

        }

        // Refresh the buttons of the remaining widgets
        AppWidgetManager appWidgetManager;
        appWidgetManager = AppWidgetManager.getInstance(context);
        // Each remaining widget gets an ACTION_REFRESH_BUTTON broadcast, which onReceive turns
        // into an onUpdate for that single id.
        int[] widgetsArray = appWidgetManager.getAppWidgetIds(new ComponentName(context, SimpleWidgetParadox.class));

        for (int i : widgetsArray) {
            Intent intent1 = new Intent(context, SimpleWidgetParadox.class);
            intent1.setAction("ACTION_REFRESH_BUTTON");
            intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, i);
            context.sendBroadcast(intent1);
        }
    }

    private void deleteAreasFromWidget(Context context) {
        // There is nothing to clear without a managed connection, because the site settings are
        // looked up through its chosenSite.
        if(PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex) == null) return;

        GeneralSettings.SiteSettings siteSettings = GeneralSettingsManager.getSiteSettings(context, PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).chosenSite);
        ArrayList<WidgetArea> areas = siteSettings.widgetAreas;

        if(areas == null) return;

        // Element 0 also holds the all-areas flag, which displayAreaLabel and findSelectedArea
        // read the same way.
        areas.get(0).allSelected = false;

        for (int j = 0; j < areas.size(); j++) {
            areas.get(j).isAddedToWidget = false;
        }

        // The edited settings object is saved back here; the flag changes above only touch the
        // loaded object.
        GeneralSettingsManager.setSiteSettings(context, siteSettings);

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Stays -1 when the intent has no action; otherwise getWidgetIdFromIntent yields a widget
        // id or 0.
        int widgetId = -1;

        // Set before the action checks, so it is refreshed even for broadcasts that no branch
        // handles.
        PgmCommunicationBackground.getInstance().setWidgetContext(context);

        if (intent.getAction() != null) {
            widgetId = getWidgetIdFromIntent(intent);
        }

        if ("ACTION_SET_PGM".equals(intent.getAction())) {
            // Loads siteIndex for this widget; every PGM lookup below reads the managed connection
            // through it.
            getWidgetConfiguration(context, widgetId);

            Log.d("Widget_position","" + intent.getIntExtra("row number", -1));

            // When this extra is present, the tap starts a connection attempt instead of a PGM
            // command.
            if (intent.hasExtra("need_to_connect_row_number")) {
                fireRefreshByConnectingToPanel(context, widgetId);
            } else {
                try {
                    // row_number is the stored PGM's id (its index + 1); the stored list, the panel's and the module's lists and the widget's frames below count from 0
                    final int pgmNumber = intent.getIntExtra("row_number", -1) - 1;
                    final int state;
                    // There are two command paths. Supported panels go through the connection
                    // service with an explicit target state. Other panels toggle the PGM directly
                    // on the live panel or IP module object.
                    if (ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget) {

                        // The target is 1 when the row reports pgm_state 1 and 3 otherwise; a
                        // missing pgm_state defaults to 0, which also gives 3.
                        if (intent.getIntExtra("pgm_state", 0) == 1)
                            state = 1;
                        else
                            state = 3;

                        // The panel's PGM number is mapped back to a position in the stored list,
                        // and the stored model is then flagged as loading before the command
                        // starts.
                        int pgmIndex = PgmCommunicationBackground.getStoredIndexByPgmIndex(PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex), pgmNumber);

                        PgmFromCameraModel pgm = PgmCommunicationBackground.getInstance().getStoredPgmsList(siteIndex).get(pgmIndex);

                        pgm.getPanelRefPgm().setLoadingForWidget(true);

                        ConnectOrDisconnectToIp150OrPcs.startActionSetPgm(context, pgmNumber, state,
                                PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).panelType,
                                PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).seqNumber,
                                siteIndex);

                    } else {
                        IPanel panel;
                        panel = (IPanel)(PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).module._panel);

                        // PGMs above index 31 live on the IP module
                        boolean stat;
                        // Example: row_number 34 gives pgmNumber 33, which is above 31, so the
                        // module list is read at 33 - 32 = 1; row_number 5 gives panel PGM 4.
                        if (pgmNumber > 31) {
                            if ((PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmNumber - 32).state() == 1))
                                stat = true;
                            else
                                stat = false;
                        } else {
                            // stat records whether the PGM is in state 1 right now; it decides
                            // both the target state and the timer handling in the success
                            // callback.
                            stat = ((PNPanel) panel).getPGMs().get(pgmNumber).state() == 1;
                        }
                        final Pgm pgm;
                        if (pgmNumber > 31)
                            pgm = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmNumber - 32);
                        else
                            pgm = ((PNPanel) panel).getPGMs().get(pgmNumber);

                        // A PGM still waiting on a command ignores further taps; the good or bad
                        // callback clears the flag.
                        if (pgm.isLoadingForWidget()) return;

                        pgm.setLoadingForWidget(true);

                        // The success callback records the new state locally. refState becomes 2
                        // if the PGM was in state 1 and 1 otherwise, and state becomes 2 when stat
                        // was true and 1 when it was false.
                        final TAction good = new TAction<String>() {
                            public void execute(final String arg) {

                                pgm.set_refState(pgm.state() == 1 ? 2 : 1);
                                pgm.state(stat ? 2 : 1);

                                pgm.setLoadingForWidget(false);

                                // Timers apply only on panels that support them. The delay is
                                // turned into seconds: delay 5 with pgmInMin gives 300, and with
                                // pgmInHour gives 18000. Other time bases use the raw delay
                                // clamped to at least 0.
                                if (((IPanel) pgm.panel()).supportsPgmTimers()) {
                                    int timeDelay = 0;

                                    if (pgm.timeBase() == Pgm.PGMTimeBase.pgmInMin)
                                        timeDelay = pgm.delay() * 60;
                                    else if (pgm.timeBase() == Pgm.PGMTimeBase.pgmInHour)
                                        timeDelay = pgm.delay() * 60 * 60;
                                    else
                                        timeDelay = (pgm.delay() > 0 ? pgm.delay() : 0);

                                    // The countdown starts only when the PGM was not in state 1
                                    // (so it has just been set to 1) and its timer is enabled;
                                    // otherwise the time left is cleared to 0.
                                    if (!stat && pgm.isTimerEnabled())
                                        pgm.setTimeLeft(timeDelay, ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget, context);
                                    else
                                        pgm.setTimeLeft(0, ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget, context);

                                    // A zone-linked PGM with a positive zone timer gets the full
                                    // zone timer as time left when its zone status is set, and 0
                                    // otherwise.
                                    if (pgm.getAssignedZone() != null && pgm.getZoneTimer() > 0) {
                                        pgm.setZoneTimeLeft(pgm.isPgmZoneStatus() ? pgm.getZoneTimer() : 0, ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget, context);
                                    }
                                }

                                // Stores the PGM runtime for the site and then broadcasts an
                                // update for it.
                                PgmCommunicationBackground.getInstance().updatePgmRuntime(siteIndex);

                                PgmCommunicationBackground.getInstance().sendUpdateBroadcast(siteIndex);
                            }
                        };

                        // The failure callback only releases the loading flag, so the next tap can
                        // retry; the PGM's state is left as it was.
                        final TAction bad = new TAction<String>() {
                            public void execute(final String arg) {

                                Log.d("pgm command", "bad");

                                pgm.setLoadingForWidget(false);

                            }
                        };

                        // The Handler posts to the looper of the thread running onReceive, and the
                        // command goes out 400 ms later.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // PGMs on the IP module go through the module handler with the PGM
                                // index offset by 31. Panel PGMs go through setPgm with target 2
                                // when stat is true and 1 otherwise.
                                if (pgm.isPgmOnIpModule())
                                    pgm.panel()._module.pgmFromIpModuleHandler.prepareSetPgmOnIpModule((pgm.index() - 31), new TAction[]{good}, new TAction[]{bad});
                                else
                                    panel.setPgm(pgmNumber, stat ? 2 : 1, new TAction[]{good}, new TAction[]{bad});

                            }
                        }, 400);
                    }

                } catch (Exception e) {
                    // Any exception in either path, such as a missing managed connection or an
                    // index outside the lists, drops the site's socket and then redraws the
                    // widget's buttons and list from the current status.
                    Log.w("widget", "GENERAL_FAILURE!!");
                    Intent intent1 = new Intent(context, SimpleWidgetParadox.class);
                    intent1.setAction("WIDGET_REFRESH_STATUS_FAILED");
                    intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    PgmCommunicationBackground.getInstance().killComSocket(siteIndex, false);
                    refreshButtonStatus(context, widgetId);
                    refreshAdapterStatus(context, intent, widgetId);
                }
            }
        } else if ("ACTION_SET_ARM".equals(intent.getAction())) {
            getWidgetConfiguration(context, widgetId);

            PgmCommunicationBackground.ManagedConnection managedConnection = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex);

            // Arming needs a live widget connection. Without one, the tap becomes a connect
            // request and no command is sent.
            if(managedConnection == null || managedConnection.getWidgetConnectionResult() == null
                || !managedConnection.getWidgetConnectionResult().isConnected()) {
                fireRefreshByConnectingToPanel(context, widgetId);
                return;
            }

            // Code 1 makes onUpdate show the arm spinner, and the timer below sets the code back
            // to 0 after 10 seconds.
            managedConnection.armingStatus = 1;

            startTimerToHidePb(managedConnection, 10000);

            String panelType = managedConnection.panelType;
            String code = managedConnection.chosenSite.getUserCode();
            // User id of the last login on this site; it is sent with the site's user code in the
            // area command.
            int usedId = GeneralSettingsManager.getSiteSettings(context, managedConnection.chosenSite).lastLoginUserId;

            WidgetArea areaSelected = findSelectedArea(context);
            // An area already in its exit delay sends the command with the stay flag set, and
            // startExitDelay then starts no new countdown.
            boolean isStayPressed = areaSelected.inExitDelay;
            // The first two characters of the panel type choose the command value: 2 for the two
            // listed prefixes and 4 otherwise. panelType must have at least two characters.
            String panelType_firstTwoChars = panelType.substring(0,2);
            final boolean isMaxWav = Arrays.asList("05", "07").contains(panelType_firstTwoChars);
            final int armingCommandInnerValue = isMaxWav ? 2 : 4;

            final RemoteViews remoteViewOfArea = initRemoteViewBySize(context, widgetId);

            // Dropping the old timer makes startExitDelay build a new one from the area's full
            // exitDelayTimer.
            areaSelected.areaCountDownTimer = null;

            startExitDelay(context, widgetId, remoteViewOfArea, areaSelected, isStayPressed);

            // When all areas are selected, 34 is sent in place of an area index.
            ConnectOrDisconnectToIp150OrPcs.startActionAreaControl(context, areaSelected.allSelected ? 34 : areaSelected.areaIndex,
                    armingCommandInnerValue, isStayPressed, panelType, usedId, code, siteIndex);

        } else if ("ACTION_SET_DISARM".equals(intent.getAction())) {
            getWidgetConfiguration(context, widgetId);

            PgmCommunicationBackground.ManagedConnection managedConnection = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex);

            if(managedConnection == null || managedConnection.getWidgetConnectionResult() == null
                || !managedConnection.getWidgetConnectionResult().isConnected()) {
                fireRefreshByConnectingToPanel(context, widgetId);
                return;
            }

            WidgetArea areaSelected = findSelectedArea(context);

            // Code 3 is used when disarming during an exit delay and 2 otherwise. onUpdate shows
            // the disarm spinner for both, and refreshAreaStatus keeps restarting the reset timer
            // for code 3 while the countdown runs.
            managedConnection.armingStatus = areaSelected.inExitDelay ? 3 : 2;

            // Sets the arming code back to 0 after 4 seconds.
            startTimerToHidePb(managedConnection, 4000);

            String panelType = managedConnection.panelType;
            String code = managedConnection.chosenSite.getUserCode();
            int usedId = GeneralSettingsManager.getSiteSettings(context, managedConnection.chosenSite).lastLoginUserId;

            // Disarm always sends the stay flag as false.
            final boolean isStayPressed_inner = false;

            // Same prefix test as for arming, but the values here are 6 and 5.
            String panelType_firstTwoChars = panelType.substring(0,2);
            final boolean isMaxWav = Arrays.asList("05", "07").contains(panelType_firstTwoChars);
            final int armingCommandInnerValue = isMaxWav ? 6 : 5; //DISARM

            // When all areas are selected, 102 is sent in place of an area index.
            ConnectOrDisconnectToIp150OrPcs.startActionAreaControl(context, areaSelected.allSelected ? 102 : areaSelected.areaIndex,
                    armingCommandInnerValue, isStayPressed_inner, panelType, usedId, code, siteIndex);

        } else if ("WIDGET_SITE_SELECTED".equals(intent.getAction())) {
            // Only reloads the fields for this widget; nothing is redrawn here.
            getWidgetConfiguration(context, widgetId);
        } else if ("WIDGET_CONNECT_TO_MODULE_FAILED".equals(intent.getAction())) {
            Log.w("widget", "CONNECT_TO_MODULE_FAILED!!");
            // Each failure action rebuilds the widget through onUpdate and asks its list to
            // reload, which shows the current connectivity code.
            refreshButtonStatus(context, widgetId);
            refreshAdapterStatus(context, intent, widgetId);
        } else if ("WIDGET_CONNECT_TO_PANEL_FAILED".equals(intent.getAction())) {
            Log.w("widget", "CONNECT_TO_PANEL_FAILED!!");
            refreshButtonStatus(context, widgetId);
            refreshAdapterStatus(context, intent, widgetId);
        } else if ("WIDGET_REFRESH_STATUS_FAILED".equals(intent.getAction())) {
            Log.w("widget", "REFRESH_STATUS_FAILED!!");
            refreshButtonStatus(context, widgetId);
            refreshAdapterStatus(context, intent, widgetId);
        } else if ("ACTION_REFRESH_WIDGET".equals(intent.getAction())) {
            // Reconnect request; fireRefreshByConnectingToPanel loads the widget's site itself
            // through initRemoteViewBySize.
            fireRefreshByConnectingToPanel(context, widgetId);
        } else if ("ACTION_EDIT_WIDGET".equals(intent.getAction())) {
            getWidgetConfiguration(context, widgetId);

            // A widget with no site cannot be edited, so the tap is ignored.
            if(siteIndex == -1)
                return;

            // The site's socket is closed before the site selection screen opens.
            PgmCommunicationBackground.getInstance().killComSocket(siteIndex,false);

            Intent intent1 = new Intent(context, WidgetSiteListSelectionActivity.class);
            // NEW_TASK is needed to start an activity from a receiver's context, and NO_HISTORY
            // keeps the selection screen out of the back stack once the user leaves it.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

            intent1.setAction("ACTION_EDIT_PGM");
            intent1.putExtra("siteIndex", siteIndex);
            intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getWidgetIdFromIntent(intent));
            context.startActivity(intent1);
        } else if ("ACTION_REFRESH_STATUS".equals(intent.getAction())) {
            refreshAdapterStatus(context, intent, widgetId);
        } else if ("ACTION_REFRESH_BUTTON".equals(intent.getAction())) {
            refreshButtonStatus(context, widgetId);
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            // Update broadcasts can carry siteLabel and siteIndex extras, which set the fields
            // directly without a lookup.
            int widgetIdLocal = getWidgetIdFromIntent(intent);

            if (intent.hasExtra("siteLabel")) {
                siteLabel = intent.getStringExtra("siteLabel");
            }
            if (intent.hasExtra("siteIndex"))
                siteIndex = intent.getIntExtra("siteIndex", -1);

            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int ids[] = widgetManager.getAppWidgetIds(new ComponentName(context, SimpleWidgetParadox.class));

            int widId = widgetIdLocal;

            // With a real id and a label, the widget-to-site entry is stored. Otherwise the
            // provider's last id is used to build the views; for example, ids {12, 15} with no id
            // in the intent uses 15.
            if(widgetIdLocal != 0 && siteLabel != null) {
                widId = widgetIdLocal;
                try {
                    addToSharedPreferences(context, widId, siteLabel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (ids != null && ids.length > 0) {
                widId = ids[ids.length - 1];
            }
            final RemoteViews remoteViews = initRemoteViewBySize(context, widId);

            // The views built for widId are applied to all of this provider's ids, and then the
            // intent's widget list is told to reload.
            widgetManager.updateAppWidget(ids, remoteViews);
            widgetManager.notifyAppWidgetViewDataChanged(getWidgetIdFromIntent(intent), R.id.pgmWidgetLV);
        }

        // The base class then dispatches standard widget broadcasts, such as update and delete, to
        // onUpdate, onDeleted and the other callbacks. Custom actions pass through it without
        // effect.
        super.onReceive(context, intent);
    }

    /**
     * The label is chosen in priority order. All areas comes first when element 0's flag is set.
     * Next comes the label of the first area added to the widget. Otherwise the no-area string is
     * used, which also covers a site with no connection or no area list.
     */
    private String displayAreaLabel(Context ctx) {
        if(PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex) == null) return ctx.getString(R.string.no_area);
        GeneralSettings.SiteSettings siteSettings = GeneralSettingsManager.getSiteSettings(ctx, PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).chosenSite);
        ArrayList<WidgetArea> areas = siteSettings.widgetAreas;
        if (areas == null) return ctx.getString(R.string.no_area);

        if (areas.get(0).allSelected)
            return ctx.getString(R.string.AllAreas);

        for (int j = 0; j < areas.size(); j++) {
            if(areas.get(j).isAddedToWidget)
                return areas.get(j).areaLabel;
        }

        return ctx.getString(R.string.no_area);
    }

    /**
     * Rebuilds the whole widget by running onUpdate for this single id.
     */
    private void refreshButtonStatus(Context context, int widgetIdInner) {
        AppWidgetManager appWidgetManager;

        appWidgetManager = AppWidgetManager.getInstance(context);
        int widgetId[] = new int[1];
        widgetId[0] = widgetIdInner;

        onUpdate(context, appWidgetManager, widgetId);
    }

    /**
     * An id of -1 falls back to the id in the intent. The notification makes the list's adapter
     * reload its rows.
     */
    private void refreshAdapterStatus(Context context, Intent intent, int myWidgetId) {
        AppWidgetManager appWidgetManager;

        appWidgetManager = AppWidgetManager.getInstance(context);

        appWidgetManager.notifyAppWidgetViewDataChanged(myWidgetId == -1 ? getWidgetIdFromIntent(intent) : myWidgetId, R.id.pgmWidgetLV);
    }

    /**
     * Uses the same priority as displayAreaLabel but returns the area object. It returns null when
     * there is no connection, no area list or no selected area, and refreshAreaStatus hides the
     * area section in that case.
     */
    private WidgetArea findSelectedArea(Context context) {
        if(PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex) == null) return null;

        GeneralSettings.SiteSettings siteSettings = GeneralSettingsManager.getSiteSettings(context, PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex).chosenSite);
        ArrayList<WidgetArea> areas = siteSettings.widgetAreas;

        if ((areas != null ? areas.size() : 0) > 0) {
            if (areas.get(0).allSelected) {
                return areas.get(0);
            }
        }

        for (int j = 0; areas != null && j < areas.size(); j++) {
            if (areas.get(j).isAddedToWidget) {
                return areas.get(j);
            }
        }

        return null;
    }

    /**
     * Draws the area section into the given views. The section is hidden when no area is selected;
     * otherwise it shows a status icon and the exit-delay countdown.
     */
    private void refreshAreaStatus(Context context, RemoteViews remoteViewOfArea, int myWidgetId) {

        WidgetArea area = findSelectedArea(context);
        String exitDelayTime = "";

        PgmCommunicationBackground.ManagedConnection managedConnection = PgmCommunicationBackground.getInstance().getManagedConnection(siteIndex);

        if (area == null) {
            if (remoteViewOfArea != null) {
                remoteViewOfArea.setViewVisibility(R.id.area_section, View.GONE);
            }
            return;
        }

        if(remoteViewOfArea == null) {
            Log.d("widget", "remoteViewAREAS null!!!: " + myWidgetId);
            return;
        }

        remoteViewOfArea.setViewVisibility(R.id.area_section, View.VISIBLE);

        // The real status icon is shown only for connectivity code 3; any other code shows the
        // default icon.
        if (PgmCommunicationBackground.getInstance().getConnectivityStatus(myWidgetId) == 3) {
            // Alarm takes precedence over the arm state and returns early, so the exit-delay text
            // and spinners are not touched.
            if (area.inAlarm) {
                remoteViewOfArea.setImageViewResource(R.id.widget_area_status, R.drawable.animation_area_status_in_alarm);
                return;
            } else {
                // Status codes other than 1, 2, 4 and 5 set no icon, which leaves the layout's
                // default.
                switch (area.areaStatus) {
                    case 1:
                        remoteViewOfArea.setImageViewResource(R.id.widget_area_status, R.drawable.ic_area_status_arm);
                        break;
                    case 2:
                        remoteViewOfArea.setImageViewResource(R.id.widget_area_status, R.drawable.ic_area_status_disarm);
                        break;
                    case 4:
                        remoteViewOfArea.setImageViewResource(R.id.widget_area_status, R.drawable.ic_area_status_sleep);
                        break;
                    case 5:
                        remoteViewOfArea.setImageViewResource(R.id.widget_area_status, R.drawable.ic_area_status_stay);
                        break;
                }
            }
        } else {
            remoteViewOfArea.setImageViewResource(R.id.widget_area_status, R.drawable.ic_area_default);
        }

        // Countdown text appears only while a timer exists, the area is in its exit delay and the
        // delay is positive; otherwise the text is set empty.
        if(area.areaCountDownTimer != null && area.inExitDelay && area.exitDelayTimer > 0) {
            // Milliseconds are truncated to whole seconds and zero-padded below 10. For example,
            // 7500 ms gives 7 and "07", 15000 ms gives "15", and anything under 1000 ms gives 0
            // and an empty text.
            long timerValue = area.areaCountDownTimer.exitDelayTimeLeft/1000;
            String exitDelaySeconds = String.valueOf((int)timerValue);

            if (timerValue > 0 && timerValue < 10) /*LESS THAN 10 SECONDS*/
                exitDelayTime = "0" + exitDelaySeconds;
            else if (timerValue == 0) /*TIMER ENDED*/
                exitDelayTime = "";
            else
                exitDelayTime = exitDelaySeconds;


            // While a disarm during the exit delay is pending (code 3), the disarm spinner stays
            // and its reset timer is restarted. Otherwise the arming code is cleared, both
            // spinners are hidden and the countdown is shown.
            if(managedConnection.armingStatus == 3) {
                startTimerToHidePb(managedConnection, 4000);
            } else {
                managedConnection.armingStatus = 0;
                remoteViewOfArea.setViewVisibility(R.id.disarm_pb, View.GONE);
                remoteViewOfArea.setViewVisibility(R.id.arm_pb, View.GONE);
                remoteViewOfArea.setTextViewText(R.id.exitDelayTimer, exitDelayTime);
            }

        } else {
            remoteViewOfArea.setTextViewText(R.id.exitDelayTimer, exitDelayTime);
        }
    }

    /**
     * Only clears the arming code after the delay; nothing is redrawn here, so the change appears
     * at the next onUpdate.
     */
    private void startTimerToHidePb(final PgmCommunicationBackground.ManagedConnection managedConnection, int msUntilFinished) {

        new CountDownTimer(msUntilFinished, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                managedConnection.armingStatus = 0;
            }
        }.start();

    }

    /**
     * Stay commands get no countdown. Otherwise the area's timer is created from exitDelayTimer if
     * missing, started, and drawn into the given views right away.
     */
    private void startExitDelay(final Context context, final int widgetId, RemoteViews remoteViewOfArea, final WidgetArea areaSelected, boolean isStayPressed) {

        if(isStayPressed) return;

        if (areaSelected.areaCountDownTimer == null) {
            areaSelected.areaCountDownTimer = new WidgetArea.AreaCountDownTimer(areaSelected.exitDelayTimer);
        }

        areaSelected.areaCountDownTimer.start();

        refreshAreaStatus(context, remoteViewOfArea, widgetId);

    }

    /**
     * On a JSON error the exception is logged and the entry may remain stored.
     */
    private void deleteWidgetFromSharedPref(Context context, int i) {

        try {
            removeFromSharedPreferences(context, i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes a fresh layout, so the layout's default view states replace the spinners and icons
     * set by onUpdate. initRemoteViewBySize also loads siteIndex for widget i, which the connect
     * call below uses.
     */
    private void fireRefreshByConnectingToPanel(Context context, int i) {
        AppWidgetManager appWidgetManager;
        appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetsArray = appWidgetManager.getAppWidgetIds(new ComponentName(context, SimpleWidgetParadox.class));

        final RemoteViews remoteViews = initRemoteViewBySize(context, i);

        appWidgetManager.updateAppWidget(i, remoteViews);

        PgmCommunicationBackground.getInstance().HandleConnectViaWidget(siteIndex, i);
    }

    /**
     * Resolves the widget id to a site user id and then to a site index; siteLabel holds that site
     * user id itself.
     */
    private void getWidgetConfiguration(Context context, int widgetId) {

        try {
            //get site from widget id

            siteIndex = PgmCommunicationBackground.getInstance().getSiteIndexBySiteUserId(PgmCommunicationBackground.getInstance().getSiteUserIdForWidgetId(widgetId));
            siteLabel = PgmCommunicationBackground.getInstance().getSiteUserIdForWidgetId(widgetId);

            // With no matching site the PGM count is zeroed, but siteLabel can still be non-null,
            // so initRemoteViewBySize may still build views.
            if(siteIndex == -1) { //not found
                pgmsCount = 0;
                return;
            }

            //get site
            pgmsCount = PgmCommunicationBackground.getInstance().getStoredPgmsList(siteIndex) != null ? PgmCommunicationBackground.getInstance().getStoredPgmsList(siteIndex).size() : 0;

        }catch (Exception e) {
            // On any failure the count is zeroed, while siteIndex and siteLabel keep whatever was
            // assigned before the throw.
            e.printStackTrace();
            pgmsCount = 0;
        }


    }

    private RemoteViews initRemoteViewBySize(Context widgetContext, int widgetId) {

        // Loads the widget's site first; a null label means the widget has no site, and no views
        // are built.
        getWidgetConfiguration(widgetContext, widgetId);

        if(siteLabel == null) {
            return  null;
        }

        RemoteViews remoteViews;
        String packageName = widgetContext.getPackageName();
        // Both branches inflate the same one-column layout, so pgmsCount does not change the
        // result.
        if(pgmsCount > 3) {
            remoteViews = new RemoteViews(packageName,
                    R.layout.main_widget_1column);
        } else {
            remoteViews = new RemoteViews(packageName,
                    R.layout.main_widget_1column);
        }

        return remoteViews;
    }

    /**
     * Ids are looked up in order. First comes the single-id extra unless it is -1, then the last
     * entry of the ids array, then a nonzero widgetId extra; the result is 0 when none applies.
     * For example, ids {3, 9} with no single id gives 9.
     */
    private int getWidgetIdFromIntent(Intent intent) {
        int widId = 0;

        Log.d("widget","this_is_widget_action: " + intent.getAction());
        if( intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) != -1 ){
            widId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            Log.d("widget","this_is_widget_action_id: " + intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        } else {

            try {
                if (intent.getExtras() != null && intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS) != null && intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS).length > 0) {
                    widId = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS)[intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS).length - 1];
                } else if (intent.getExtras() != null && intent.getExtras().getInt("widgetId", 0) != 0) {
                    widId = intent.getExtras().getInt("widgetId");
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            Log.d("widget","not real widget id!!!");
        }
        return widId;
    }

    //region get db

    private ArrayList<PgmFromCameraModel> getSelectedPgmsFromDB(Context context,int widgetId) {
        // Reads the site's PGMs by the widget's site user id and email and keeps those added to
        // the widget. Each kept PGM gets an id equal to its position in the full list; for
        // example, flags at positions 1 and 4 return two PGMs with ids 1 and 4.
        SitesRepository sitesRepository = new SitesRepository(context);
        if(!sitesRepository.isOpen())
            sitesRepository.open();

        String siteUserId = PgmCommunicationBackground.getInstance().getSiteUserIdForWidgetId(widgetId);
        String siteUserMail = PgmCommunicationBackground.getInstance().getSiteUserEmailForWidgetId(widgetId);

        ArrayList<PgmFromCameraModel> getPgmFromDB = sitesRepository.getPgmDataSource().getPgmForSite(siteUserId,siteUserMail);
        ArrayList<PgmFromCameraModel> pgmsAddedToWidget = new ArrayList<>(); //RE ORDER IDS FOR SHOWING IN WIDGET

        // CHECK WHICH PGMS FROM CAMERA LIST ARE SAVED TO DB //
        for(int i=0; i<getPgmFromDB.size();i++) {

            if (getPgmFromDB.get(i).isAddedToWidget()) {
                getPgmFromDB.get(i).setId(i);
                pgmsAddedToWidget.add(getPgmFromDB.get(i));
            }


        }


        return pgmsAddedToWidget;
    }

    //endregion get db

    //region intent with extra

    private Uri setDataToPendingIntentWithWidgetId(int i) {
        return Uri.withAppendedPath(
                Uri.parse(URI_SCHEME + "://widget/id/")
                ,String.valueOf(i));
    }

    /**
     * Returns true when the device is interactive, using isInteractive on API 20 and later and
     * isScreenOn before that.
     */
    public static boolean checkIfPhoneInSleepMode(Context context){
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isInteractive;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isInteractive = powerManager.isInteractive();
            Log.d("widget","this_is_widget_screen_check: " + isInteractive);
            Log.d("widget","this_is_widget_screen_check_dep : " + powerManager.isScreenOn());//deprecated
        } else {
            isInteractive = powerManager.isScreenOn();
            Log.d("widget","this_is_widget_screen_check: " + isInteractive);
        }

        return isInteractive;
    }

    /**
     * Stores the mapping from widget id to site label in a JSON object kept as one string under
     * Widget_To_Site. Putting an existing id replaces its label, and apply writes asynchronously.
     */
    public static void addToSharedPreferences(Context context, int widgetId, String siteLabel)throws JSONException {

        SharedPreferences sharedPreferences = context.getSharedPreferences("APP_WIDGET_CONFIGURATION", Context.MODE_PRIVATE);

        String listOfTasks = sharedPreferences.getString("Widget_To_Site",new JSONObject().toString());

        JSONObject taskList = new JSONObject(listOfTasks);
        taskList.put("" + widgetId,siteLabel);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Widget_To_Site",taskList.toString());
        editor.apply();
    }

    /**
     * Copies each entry except this widget's id into a new object and saves it; an id that is not
     * present leaves the stored map unchanged.
     */
    public static void removeFromSharedPreferences(Context context, int widgetId)throws JSONException {

        SharedPreferences sharedPreferences = context.getSharedPreferences("APP_WIDGET_CONFIGURATION",Context.MODE_PRIVATE);

        String listOfTasks = sharedPreferences.getString("Widget_To_Site",new JSONObject().toString());
        JSONObject taskList = new JSONObject(listOfTasks);
        JSONObject taskListAfterDeletion = new JSONObject();
        Iterator<String> itr = taskList.keys();

        while(itr.hasNext())
        {
            String key = itr.next();
            if(!key.equals( "" + widgetId))
                taskListAfterDeletion.put(key, taskList.get(key));
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Widget_To_Site",taskListAfterDeletion.toString());
        editor.apply();
    }

    //endregion intent with extra
}
