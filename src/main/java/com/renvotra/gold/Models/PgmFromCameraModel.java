/*
 * Carries one PGM in two shapes: the fields Gson fills from a camera's list, and the fields a
 * PgmLabelsTable row gives for the widget. The transient fields hold runtime links that Gson
 * skips: the zone assignment bytes, the panel's Pgm, and a Pgm made on demand to run this PGM's
 * zone countdown. getZoneTimeLeft and setZoneTimeLeft both go through that countdown Pgm, so the
 * getter returns null until the setter has run once.
 */
package com.renvotra.gold.Models;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.renvotra.gold.Databases.PgmLabelsTable;
import com.renvotra.gold.Pgm;

/**
 * A PGM as a camera lists it (Id, Label, Option, Status) and as the PGM label table stores it for
 * the widget (index, label, widget flags). panelRefPgm is the panel's PGM while connected.
 */
public class PgmFromCameraModel {
    /**
     * Row id from PgmLabelsTable. It stays 0 for objects built by Gson or by the empty
     * constructor.
     */
    private long dbId;
    /**
     * Public, and also settable from a raw byte through setIndex(byte).
     */
    public int index;
    @SerializedName("Id")
    private int id;
    @SerializedName("Label")
    private String label;
    @SerializedName("Option")
    private boolean option;
    @SerializedName("Status")
    private boolean status;
    private boolean addedToWidget;
    private boolean assignedToZoneForWidget;
    /**
     * The last PGM state seen by the widget; 0 while none was.
     */
    private int refState;
    private transient byte[] dataForZoneAssignment;
    private transient Pgm panelRefPgm;
    /**
     * Runs the zone countdown of this PGM when no panel PGM does.
     */
    private transient Pgm zoneTimer;

    public PgmFromCameraModel() {
    }

    public PgmFromCameraModel(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing. The
        // cursor must therefore select all five columns and already sit on a row.
        dbId = cursor.getLong(cursor.getColumnIndexOrThrow(PgmLabelsTable.COLUMN_PGM_ID));
        index = cursor.getInt(cursor.getColumnIndexOrThrow(PgmLabelsTable.COLUMN_INDEX));
        label = cursor.getString(cursor.getColumnIndexOrThrow(PgmLabelsTable.COLUMN_LABEL));
        // Only the stored integer 1 reads as true; 0, 2 or any other value reads as false. The
        // next flag is read the same way.
        addedToWidget = cursor.getInt(cursor.getColumnIndexOrThrow(PgmLabelsTable.COLUMN_IS_ADDED_TO_WIDGET)) == 1;
        assignedToZoneForWidget = cursor.getInt(cursor.getColumnIndexOrThrow(PgmLabelsTable.COLUMN_IS_ASSIGNED_ZONE_PGM)) == 1;
    }

    public long getDbId() {
        return dbId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIndex(byte index) {
        // The mask turns a signed byte into 0..255, so (byte) 0xC8, which is -56, becomes 200.
        this.index = index & 0xFF;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isOption() {
        return option;
    }

    public void setOption(boolean option) {
        this.option = option;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isAddedToWidget() {
        return addedToWidget;
    }

    public void setAddedToWidget(boolean addedToWidget) {
        this.addedToWidget = addedToWidget;
    }

    public boolean isAssignedToZoneForWidget() {
        return assignedToZoneForWidget;
    }

    public void setAssignedToZoneForWidget(boolean assignedToZoneForWidget) {
        this.assignedToZoneForWidget = assignedToZoneForWidget;
    }

    public int getRefState() {
        return refState;
    }

    public void setRefState(int refState) {
        this.refState = refState;
    }

    public byte[] getDataForZoneAssignment() {
        return dataForZoneAssignment;
    }

    public void setDataForZoneAssignment(byte[] dataForZoneAssignment) {
        this.dataForZoneAssignment = dataForZoneAssignment;
    }

    public Pgm getPanelRefPgm() {
        return panelRefPgm;
    }

    public void setPanelRefPgm(Pgm panelRefPgm) {
        this.panelRefPgm = panelRefPgm;
    }

    public Pgm.ZoneCountDownTimer getZoneTimeLeft() {
        // Null until setZoneTimeLeft has created the timer.
        return zoneTimer != null ? zoneTimer.getZoneTimeLeft() : null;
    }

    public void setZoneTimeLeft(int time, boolean fromWidget, Context context) {
        if (zoneTimer == null) {
            // Created once, with the index at that moment, so a later setIndex does not reach an
            // existing timer.
            zoneTimer = new Pgm(index, false);
        }
        zoneTimer.setZoneTimeLeft(time, fromWidget, context);
    }
}
