/*
 * View model for one row of an area control list: name, id, open zone count, a mapped arming state
 * and alarm and delay flags. It is filled directly through setters or the four-argument
 * constructor, or from a com.renvotra.gold.Area, whose numeric status the third constructor
 * translates into ConstantsData.areaArmingStatus values.
 */
package com.renvotra.gold.Models;

import com.renvotra.gold.Constants.ConstantsData;

public class AreaControlModel {

    private String areaName;
    /**
     * When built from an area, areaState holds an areaArmingStatus value or -1, not the area's raw
     * status number.
     */
    private int areaId, openZonesCount, areaState;
    private boolean inAlarm;
    private boolean delay;
    public AreaControlModel() {
    }

    public AreaControlModel(String areaName, int areaId, int openZonesCount, int areaState) {
        this.areaName = areaName;
        this.areaId = areaId;
        this.openZonesCount = openZonesCount;
        this.areaState = areaState;
    }

    /**
     * Copies the label, index and alarm flag from the area. Delay is true during either exit or
     * entry delay, and the open zone count is the size of area.openedZones().
     */
    public AreaControlModel(com.renvotra.gold.Area area){
        this.areaName = area.getLabel();
        this.areaId = area.get_index();
        this.inAlarm = area.inAlarm();
        this.delay = area.inExitDelay() || area.inEntryDelay();
        this.openZonesCount = area.openedZones().size();
        // Statuses 1 to 5 map to ARM, DISARM, INSTANT, SLEEP and STAY, and -1 is kept as -1. Any
        // other status matches no case, so areaState stays at its default of 0.
        switch (area.status()) {
            case 1:
                this.areaState = ConstantsData.areaArmingStatus.ARM.getValue();
                break;
            case 2:
                this.areaState = ConstantsData.areaArmingStatus.DISARM.getValue();
                // A disarmed area that still has an alarm in memory reports ALARMINMEMORY instead
                // of DISARM.
                if(area.alarmInMemory()) this.areaState = ConstantsData.areaArmingStatus.ALARMINMEMORY.getValue();
                break;
            case 3:
                this.areaState = ConstantsData.areaArmingStatus.INSTANT.getValue();
                break;
            case 4:
                this.areaState = ConstantsData.areaArmingStatus.SLEEP.getValue();
                break;
            case 5:
                this.areaState = ConstantsData.areaArmingStatus.STAY.getValue();
                break;
            case -1:
                this.areaState = -1;
                break;
        }
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getOpenZonesCount() {
        return openZonesCount;
    }

    public void setOpenZonesCount(int openZonesCount) {
        this.openZonesCount = openZonesCount;
    }

    public int getAreaState() {
        return areaState;
    }

    public void setAreaState(int areaState) {
        this.areaState = areaState;
    }

    public boolean isDelay() {
        return delay;
    }

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    public boolean isInAlarm() {
        return inAlarm;
    }

    public void setInAlarm(boolean inAlarm) {
        this.inAlarm = inAlarm;
    }
}
