/*
 * Supplies the rows of an app widget's collection view listing the PGMs of one site. The factory
 * maps the widget id to a site index through PgmCommunicationBackground and reloads that site's
 * stored PGM list on each data change. For each row, getViewAt picks the button drawable, zone
 * indicator, zone countdown, PGM timer and click extras from the model and its panel-side Pgm
 * reference. The static supportedPanelWidget flag decides whether reference state and zone
 * countdowns are kept on the Pgm or on the model. siteIndex is written and read under the
 * service's monitor.
 */
package com.renvotra.gold.Widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renvotra.gold.Managers.PgmCommunicationBackground;
import com.renvotra.gold.Models.PgmFromCameraModel;
import com.renvotra.gold.Pgm;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;
import com.renvotra.gold.UtilsKt;

import java.util.ArrayList;
import java.util.List;

public class PgmAdapterService extends RemoteViewsService {

    /**
     * Label of the placeholder row added to one-item lists; rows carrying it are rendered hidden.
     */
    static final String FAKE_PGM_FOR_FLICKERING = "fake_pgm_patch";
    /**
     * Set by getWidgetConfiguration and read by the list load; -1 is treated as "no site" and
     * yields an empty list.
     */
    int siteIndex;

    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent widgetIntent) {
        Log.d("onGetViewFactory", "widgetService");

        // Falls back to -1 when the launching intent carries no widget id.
        int widgetId = widgetIntent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                -1);

        return new RemoteViewsFactory() {
            // Rebuilt on every data change; until the first load it is null and getCount reports
            // 0.
            private List<PgmFromCameraModel> storedPgmsList;

            @Override
            public void onCreate() {
                // Resolves the site up front so siteIndex is set before the first data load.
                getWidgetConfiguration(PgmAdapterService.this, widgetId);
            }

            @Override
            public void onDataSetChanged() {
                // Holds the service monitor across resolving the site and reloading the list, so
                // siteIndex cannot change in between; getWidgetConfiguration locks the same
                // monitor reentrantly.
                synchronized (PgmAdapterService.this) {
                    getWidgetConfiguration(PgmAdapterService.this, widgetId);
                    checkIFPGMsStoredInDB();
                }
            }

            @Override
            public int getCount() {
                if (storedPgmsList != null)
                    return storedPgmsList.size();
                else
                    return 0;
            }

            @Override
            public RemoteViews getViewAt(int position) {
                Log.d("widget", "getViewAt");
                RemoteViews rv = new RemoteViews(getApplicationContext().getPackageName(),
                        R.layout.widget_adapter_item_connected);
                // A position past the current list, for example after the list shrank, gets an
                // empty default row.
                if (position >= storedPgmsList.size())
                    return rv;

                PgmFromCameraModel pgm = storedPgmsList.get(position);
                String fullPgmTemplate = "PGM: ";

                // The placeholder row is hidden and returned before any other binding.
                if (FAKE_PGM_FOR_FLICKERING.equals(pgm.getLabel())) {
                    rv.setViewVisibility(R.id.widget_adapter_view, View.GONE);
                    return rv;
                } else {
                    rv.setViewVisibility(R.id.widget_adapter_view, View.VISIBLE);
                }
                // A null or empty label falls back to "PGM: " plus the 1-based index, e.g. index 0
                // shows "PGM: 1".
                rv.setTextViewText(R.id.PGM_label, pgm.getLabel() != null && !pgm.getLabel().equals("") ? pgm.getLabel() : fullPgmTemplate + (pgm.index + 1));

                // Even and odd rows get alternating background colours.
                String color = position % 2 == 0 ? "#f4f6f6" : "#ceebf0";
                rv.setInt(R.id.widget_adapter_view, "setBackgroundColor", Color.parseColor(color));
                // With no panel reference, the row is drawn disabled and zone views show only if
                // the model says it is assigned to a zone. The click extra
                // "need_to_connect_row_number" carries the model index instead of the toggle
                // extras.
                if (pgm.getPanelRefPgm() == null) {
                    rv.setImageViewResource(R.id.pgm_config_cb, R.drawable.pgm_disabled_button);
                    rv.setViewVisibility(R.id.pgm_background, pgm.isAssignedToZoneForWidget() ? View.VISIBLE : View.INVISIBLE);
                    rv.setViewVisibility(R.id.zone_status_indicator, pgm.isAssignedToZoneForWidget() ? View.VISIBLE : View.GONE);
                    rv.setImageViewResource(R.id.zone_status_indicator, R.drawable.pgm_disabled_button);

                    setZoneUI(false, rv, null, pgm);

                    Intent configurationIntentConnected = new Intent();
                    configurationIntentConnected.putExtra("need_to_connect_row_number", storedPgmsList.get(position).index);
                    rv.setOnClickFillInIntent(R.id.pgm_config_layout, configurationIntentConnected);
                } else {
                    Pgm pgm_Ref = null;

                    // While the panel reference is loading the button is disabled; otherwise it
                    // shows the model's on/off status.
                    if (storedPgmsList.get(position).getPanelRefPgm() != null && storedPgmsList.get(position).getPanelRefPgm().isLoadingForWidget()) {
                        rv.setImageViewResource(R.id.pgm_config_cb, R.drawable.pgm_disabled_button);
                    } else {
                        if (storedPgmsList.get(position).isStatus())
                            rv.setImageViewResource(R.id.pgm_config_cb, R.drawable.pgm_on_widget);
                        else
                            rv.setImageViewResource(R.id.pgm_config_cb, R.drawable.pgm_off_widget);
                    }

                    // Zone handling runs only when the reference has an assigned zone and zone
                    // status is enabled.
                    if (pgm.getPanelRefPgm().getAssignedZone() != null && pgm.getPanelRefPgm().isPgmZoneStatus()) {
                        pgm_Ref = pgm.getPanelRefPgm();
                        boolean isOpenStatus = pgm_Ref.getAssignedZone().open();
                        boolean isZoneReverseStatus = pgm_Ref.isZoneReverseStatus();
                        // State 1 is drawn as on and 2 as off. The state "agrees" with the zone
                        // when it is 1 and open differs from the reverse flag, or 2 and they are
                        // equal. Without panel support the last seen state is kept on the Pgm (-1
                        // for none). When it changed and the old state agreed with the zone, the
                        // zone countdown restarts from getZoneTimer.
                        if (!ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget &&
                                pgm_Ref.get_refState() != -1 && pgm_Ref.state() != pgm_Ref.get_refState()) {
                            if (pgm_Ref.get_refState() == 1 && isOpenStatus != isZoneReverseStatus) {
                                pgm_Ref.setZoneTimeLeft(pgm_Ref.isPgmZoneStatus() ? pgm_Ref.getZoneTimer() : 0, ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget, getApplicationContext());
                            } else if (pgm_Ref.get_refState() == 2 && isOpenStatus == isZoneReverseStatus) {
                                pgm_Ref.setZoneTimeLeft(pgm_Ref.isPgmZoneStatus() ? pgm_Ref.getZoneTimer() : 0, ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget, getApplicationContext());
                            }
                            // Marks a state change so the row keeps its normal on/off drawable
                            // until setZoneUI finds a running countdown and clears the flag.
                            pgm_Ref.setWidgetZoneTimerHelper(true);
                        } else if (ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget &&
                                pgm.getRefState() != 0 && pgm_Ref.state() != pgm.getRefState()) {
                            if (pgm.getRefState() == 1 && isOpenStatus != isZoneReverseStatus) {
                                pgm.setZoneTimeLeft(pgm_Ref.isPgmZoneStatus() ? pgm_Ref.getZoneTimer() : 0, ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget, getApplicationContext());
                            } else if (pgm.getRefState() == 2 && isOpenStatus == isZoneReverseStatus) {
                                pgm.setZoneTimeLeft(pgm_Ref.isPgmZoneStatus() ? pgm_Ref.getZoneTimer() : 0, ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget, getApplicationContext());
                            }
                            pgm_Ref.setWidgetZoneTimerHelper(true);
                            // With panel support the last seen state lives on the model (0 for
                            // none) and is refreshed only when a change is detected.
                            pgm.setRefState(pgm_Ref.state());
                        }
                        // Recording the current state makes the next render detect a given change
                        // only once.
                        pgm_Ref.set_refState(pgm_Ref.state());
                        // The current state agrees with the zone (e.g. state 1 with the zone open
                        // and not reversed), so the normal drawable is shown and any countdown is
                        // reset to 0.
                        if ((pgm_Ref.state() == 1 && isOpenStatus != isZoneReverseStatus) || (pgm_Ref.state() == 2 && isOpenStatus == isZoneReverseStatus)) {
                            if (!pgm_Ref.isLoadingForWidget()) {
                                rv.setImageViewResource(R.id.pgm_config_cb, pgm_Ref.state() == 1 ? R.drawable.pgm_on_widget : R.drawable.pgm_off_widget);
                            } else {
                                rv.setImageViewResource(R.id.pgm_config_cb, R.drawable.pgm_disabled_button);
                            }

                            if (pgm_Ref.getZoneTimeLeft() != null) {
                                pgm_Ref.setZoneTimeLeft(0, ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget, getApplicationContext());
                                rv.setTextViewText(R.id.zone_timer, "");
                            } else if (pgm.getZoneTimeLeft() != null) {
                                pgm.setZoneTimeLeft(0, ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget, getApplicationContext());
                                rv.setTextViewText(R.id.zone_timer, "");
                            }
                        } else if ((!ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget && pgm_Ref.getZoneTimeLeft() != null && pgm_Ref.getZoneTimeLeft().getZoneTimeLeftInner() > 0) || pgm_Ref.isWidgetZoneTimerHelper()) {
                            if (!pgm_Ref.isLoadingForWidget()) {
                                rv.setImageViewResource(R.id.pgm_config_cb, pgm_Ref.state() == 1 ? R.drawable.pgm_on_widget : R.drawable.pgm_off_widget);
                            } else {
                                rv.setImageViewResource(R.id.pgm_config_cb, R.drawable.pgm_disabled_button);
                            }

                        } else if ((ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget && pgm.getZoneTimeLeft() != null && pgm.getZoneTimeLeft().getZoneTimeLeftInner() > 0) || pgm_Ref.isWidgetZoneTimerHelper()) {
                            if (!pgm_Ref.isLoadingForWidget()) {
                                rv.setImageViewResource(R.id.pgm_config_cb, pgm_Ref.state() == 1 ? R.drawable.pgm_on_widget : R.drawable.pgm_off_widget);
                            } else {
                                rv.setImageViewResource(R.id.pgm_config_cb, R.drawable.pgm_disabled_button);
                            }

                        } else {
                            // The state disagrees with the zone and no countdown runs, so the
                            // error variant of the current state is shown.
                            if (!pgm_Ref.isLoadingForWidget()) {
                                rv.setImageViewResource(R.id.pgm_config_cb, pgm_Ref.state() == 1 ? R.drawable.pgm_on_error : R.drawable.pgm_off_error);
                            } else {
                                rv.setImageViewResource(R.id.pgm_config_cb, R.drawable.pgm_disabled_button);
                            }
                        }

                        // Draws the zone indicator and the countdown text from the same reference
                        // and model.
                        setZoneUI(true, rv, pgm_Ref, pgm);

                        rv.setViewVisibility(R.id.zone_status_indicator, View.VISIBLE);
                        rv.setViewVisibility(R.id.pgm_background, View.VISIBLE);
                    } else {
                        rv.setViewVisibility(R.id.pgm_background, View.INVISIBLE);
                        rv.setViewVisibility(R.id.zone_status_indicator, View.GONE);
                    }

                    // Click extras for a linked row: the model id, pgm_state 1 when the model
                    // status is on else 2, and a loading flag.
                    Intent configurationIntentConnected = new Intent();
                    configurationIntentConnected.putExtra("row_number", pgm.getId());
                    configurationIntentConnected.putExtra("pgm_state", pgm.isStatus() ? 1 : 2);
                    configurationIntentConnected.putExtra("set_loading_for_button", true);
                    rv.setOnClickFillInIntent(R.id.pgm_config_layout, configurationIntentConnected);
                }


                // A nonzero PGM timer in milliseconds is split into hours, minutes and seconds.
                // For example 3723000 ms gives "01:02:03"; hours are not wrapped, so 100 or more
                // hours print three digits. Otherwise "00:00:00" shows only when the timer is
                // enabled and the state is 1, else blank.
                if (pgm.getPanelRefPgm() != null && pgm.getPanelRefPgm().getTimeLeft() != null && storedPgmsList.get(position).getPanelRefPgm().getTimeLeft().getTimeLeftInner() != 0) {
                    long pgmInnerTimer = storedPgmsList.get(position).getPanelRefPgm().getTimeLeft().getTimeLeftInner();
                    long hours = pgmInnerTimer / 3600000L;
                    long minutes = (pgmInnerTimer / 60000L) % 60;
                    long seconds = (pgmInnerTimer / 1000L) % 60;
                    rv.setTextViewText(R.id.PGM_Timer, UtilsKt.stringFormat("%02d", hours) + ":" + UtilsKt.stringFormat("%02d", minutes) + ":"
                            + UtilsKt.stringFormat("%02d", seconds));
                } else
                    rv.setTextViewText(R.id.PGM_Timer, pgm.getPanelRefPgm() != null && pgm.getPanelRefPgm().isTimerEnabled() && pgm.getPanelRefPgm().state() == 1 ? UtilsKt.stringFormat("%02d", 0) + ":" + UtilsKt.stringFormat("%02d", 0) + ":"
                            + UtilsKt.stringFormat("%02d", 0) : "");

                // Rows without a panel reference get their zone views and button reset to disabled
                // again and a grey label.
                if (storedPgmsList.get(position).getPanelRefPgm() != null)
                    rv.setTextColor(R.id.PGM_label,  Color.BLACK);
                else {

                    setZoneUI(false, rv, null, pgm);

                    rv.setImageViewResource(R.id.pgm_config_cb, R.drawable.pgm_disabled_button);
                    rv.setTextColor(R.id.PGM_label, Color.GRAY);

                }
                return rv;
            }

            @Override
            public RemoteViews getLoadingView() {
                // Returning null lets the host use its default loading view.
                return null;
            }

            @Override
            public int getViewTypeCount() {
                // Treat all items in the ListView the same
                return 1;
            }

            @Override
            public long getItemId(int position) {
                // Ids are positions and not stable, since the list is rebuilt on each change.
                return position;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public void onDestroy() {

            }

            // Builds a fresh list on every call, so rows from a previous site or load never
            // remain.
            private void checkIFPGMsStoredInDB() {
                try {
                    storedPgmsList = new ArrayList<>();
                    // A missing site or a null stored list leaves the list empty and the widget
                    // shows no rows.
                    if (siteIndex != -1 && PgmCommunicationBackground.getInstance().getStoredPgmsList(siteIndex) != null) {
                        storedPgmsList.addAll(PgmCommunicationBackground.getInstance().getStoredPgmsList(siteIndex));
                    }

                    // a single item gets a hidden placeholder next to it
                    if (storedPgmsList.size() == 1) {
                        PgmFromCameraModel pgm = new PgmFromCameraModel();
                        pgm.setLabel(FAKE_PGM_FOR_FLICKERING);
                        storedPgmsList.add(pgm);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // retry the load
                    synchronized (PgmAdapterService.this) {
                        checkIFPGMsStoredInDB();
                        PgmAdapterService.this.notify();
                    }
                }
            }
        };
    }

    /**
     * When isSupported is false, the zone timer is cleared and the indicator is disabled.
     * Otherwise the countdown is taken from the Pgm without panel support or from the model with
     * it. It needs getZoneTimer above 0 and a nonzero remainder, and shows as MM:SS with hours
     * dropped, e.g. 125000 ms gives "02:05".
     */
    private void setZoneUI(boolean isSupported, RemoteViews rv, Pgm pgm_Ref, PgmFromCameraModel pgm) {
        long timerForZone, seconds = 0, minutes = 0;
        boolean hasTimerForZone = false;
        if (!isSupported) {
            rv.setTextViewText(R.id.zone_timer, "");
            rv.setImageViewResource(R.id.zone_status_indicator, R.drawable.pgm_disabled_button);
        } else {
            if (!ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget && pgm_Ref.getZoneTimeLeft() != null && pgm_Ref.getZoneTimer() > 0 && pgm_Ref.getZoneTimeLeft().getZoneTimeLeftInner() != 0) {
                timerForZone = pgm_Ref.getZoneTimeLeft().getZoneTimeLeftInner();
                minutes = (timerForZone / 60000L) % 60;
                seconds = (timerForZone / 1000L) % 60;
                hasTimerForZone = true;
                // Finding a running countdown ends the state-change marker set in getViewAt.
                pgm_Ref.setWidgetZoneTimerHelper(false);
            } else if (ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget && pgm.getZoneTimeLeft() != null && pgm_Ref.getZoneTimer() > 0 && pgm.getZoneTimeLeft().getZoneTimeLeftInner() != 0) {
                timerForZone = pgm.getZoneTimeLeft().getZoneTimeLeftInner();
                minutes = (timerForZone / 60000L) % 60;
                seconds = (timerForZone / 1000L) % 60;
                hasTimerForZone = true;
                pgm_Ref.setWidgetZoneTimerHelper(false);
            } else rv.setTextViewText(R.id.zone_timer, "");
            // The shown zone state is open XOR reversed. Shown open uses the open drawables and
            // black text; shown closed uses the closed drawables and a fixed red text colour. For
            // example, open and reversed is drawn as closed.
            if (pgm_Ref.getAssignedZone().open() && !pgm_Ref.isZoneReverseStatus()) {//zone open
                if (hasTimerForZone) {
                    rv.setImageViewResource(R.id.zone_status_indicator, R.drawable.zone_open_notext);
                    rv.setTextColor(R.id.zone_timer, Color.BLACK);
                    rv.setTextViewText(R.id.zone_timer, UtilsKt.stringFormat("%02d", minutes) + ":" + UtilsKt.stringFormat("%02d", seconds));
                } else {
                    rv.setImageViewResource(R.id.zone_status_indicator, R.drawable.pgm_zone_open);
                    rv.setTextViewText(R.id.zone_timer, "");
                }
            } else if (!pgm_Ref.getAssignedZone().open() && !pgm_Ref.isZoneReverseStatus()) {
                if (hasTimerForZone) {
                    rv.setTextColor(R.id.zone_timer, Color.parseColor("#CD2626"));
                    rv.setImageViewResource(R.id.zone_status_indicator, R.drawable.zone_closed_notext);
                    rv.setTextViewText(R.id.zone_timer, UtilsKt.stringFormat("%02d", minutes) + ":" + UtilsKt.stringFormat("%02d", seconds));
                } else {
                    rv.setImageViewResource(R.id.zone_status_indicator, R.drawable.pgm_zone_closed);
                    rv.setTextViewText(R.id.zone_timer, "");
                }
            } else if (pgm_Ref.getAssignedZone().open() && pgm_Ref.isZoneReverseStatus()) {
                if (hasTimerForZone) {
                    rv.setTextColor(R.id.zone_timer, Color.parseColor("#CD2626"));
                    rv.setImageViewResource(R.id.zone_status_indicator, R.drawable.zone_closed_notext);
                    rv.setTextViewText(R.id.zone_timer, UtilsKt.stringFormat("%02d", minutes) + ":" + UtilsKt.stringFormat("%02d", seconds));
                } else {
                    rv.setImageViewResource(R.id.zone_status_indicator, R.drawable.pgm_zone_closed);
                    rv.setTextViewText(R.id.zone_timer, "");
                }
            } else {
                if (hasTimerForZone) {
                    rv.setImageViewResource(R.id.zone_status_indicator, R.drawable.zone_open_notext);
                    rv.setTextColor(R.id.zone_timer, Color.BLACK);
                    rv.setTextViewText(R.id.zone_timer, UtilsKt.stringFormat("%02d", minutes) + ":" + UtilsKt.stringFormat("%02d", seconds));
                } else {
                    rv.setImageViewResource(R.id.zone_status_indicator, R.drawable.pgm_zone_open);
                    rv.setTextViewText(R.id.zone_timer, "");
                }
            }
            // Every supported row makes the zone background visible, whichever of the four cases
            // ran.
            rv.setViewVisibility(R.id.pgm_background, View.VISIBLE);
        }
    }

    /**
     * Locks the service monitor. It registers the context with PgmCommunicationBackground, then
     * maps widget id to site user id to site index.
     */
    private synchronized void getWidgetConfiguration(Context context, int widgetId) {
        PgmCommunicationBackground.getInstance().setWidgetContext(context);

        siteIndex = PgmCommunicationBackground.getInstance().getSiteIndexBySiteUserId(PgmCommunicationBackground.getInstance().getSiteUserIdForWidgetId(widgetId));
        Log.d("widget", "this_is_widget_adapter_id: " + widgetId + " for site index : " + siteIndex);
    }
}
