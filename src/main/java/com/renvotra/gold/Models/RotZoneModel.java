/*
 * Holds one zone's record-on-trigger entry: its label and number, plus arm and disarm flags as
 * ints, which RotSetSettingModel fills with 1 or 0.
 */
package com.renvotra.gold.Models;

public class RotZoneModel {
    /**
     * Plain fields with matching accessors, whose setters store values without checking for 1 or
     * 0.
     */
    int ARM;
    int DISARM;
    String ZoneLabel;
    int ZoneNumber;

    public RotZoneModel() {
    }

    public RotZoneModel(int ARM, int DISARM, String zoneLabel, int zoneNumber) {
        this.ARM = ARM;
        this.DISARM = DISARM;
        ZoneLabel = zoneLabel;
        ZoneNumber = zoneNumber;
    }

    public int getARM() {
        return ARM;
    }

    public void setARM(int ARM) {
        this.ARM = ARM;
    }

    public int getDISARM() {
        return DISARM;
    }

    public void setDISARM(int DISARM) {
        this.DISARM = DISARM;
    }

    public String getZoneLabel() {
        return ZoneLabel;
    }

    public void setZoneLabel(String zoneLabel) {
        ZoneLabel = zoneLabel;
    }

    public int getZoneNumber() {
        return ZoneNumber;
    }

    public void setZoneNumber(int zoneNumber) {
        ZoneNumber = zoneNumber;
    }
}
