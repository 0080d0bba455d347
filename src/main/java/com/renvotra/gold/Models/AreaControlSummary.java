/*
 * Holder for an area control summary: total areas, total open zones, two lists of AreaControlModel
 * rows, the source area list and a map of zone rows keyed by an Integer. It only stores what its
 * constructor and setters give it. Getters return the stored list and map references themselves,
 * so changes made by callers show up here.
 */
package com.renvotra.gold.Models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AreaControlSummary {

    /**
     * Minimal row for a zone list: id, name and an int status code.
     */
    public static class ZoneForListView{
        public int id;
        public String name;
        public int status;
    }
    /**
     * Both counters start at 0 until a constructor or setter supplies them.
     */
    int areasTotalNumber = 0;
    int openZonesTotal = 0;
    ArrayList<AreaControlModel> areaControlModelArrayList = new ArrayList<>();
    ArrayList<AreaControlModel> areaControlModelArrayListFromIPModule = new ArrayList<>();
    /**
     * Has no default and stays null until setAreasTheOriginal is called, unlike the lists and the
     * map, which start empty.
     */
    CopyOnWriteArrayList<com.renvotra.gold.Area> areasTheOriginal;
    /**
     * Starts as an empty HashMap. setZones replaces the reference rather than merging entries into
     * it.
     */
    private Map<Integer, ArrayList<ZoneForListView>> zones = new HashMap<Integer, ArrayList<ZoneForListView>>();

    public AreaControlSummary() {
    }

    /**
     * Keeps the given list reference as is. The IP-module list and the zone map keep their empty
     * defaults, and areasTheOriginal stays null.
     */
    public AreaControlSummary(int areasTotalNumber, int openZonesTotal, ArrayList<AreaControlModel> areaControlModelArrayList) {
        this.areasTotalNumber = areasTotalNumber;
        this.openZonesTotal = openZonesTotal;
        this.areaControlModelArrayList = areaControlModelArrayList;
    }

    public int getAreasTotalNumber() {
        return areasTotalNumber;
    }

    public void setAreasTotalNumber(int areasTotalNumber) {
        this.areasTotalNumber = areasTotalNumber;
    }

    public int getOpenZonesTotal() {
        return openZonesTotal;
    }

    public void setOpenZonesTotal(int openZonesTotal) {
        this.openZonesTotal = openZonesTotal;
    }

    public ArrayList<AreaControlModel> getAreaControlModelArrayList() {
        return areaControlModelArrayList;
    }

    public void setAreaControlModelArrayList(ArrayList<AreaControlModel> areaControlModelArrayList) {
        this.areaControlModelArrayList = areaControlModelArrayList;
    }

    public ArrayList<AreaControlModel> getAreaControlModelArrayListFromIPModule() {
        return areaControlModelArrayListFromIPModule;
    }

    public void setAreaControlModelArrayListFromIPModule(ArrayList<AreaControlModel> areaControlModelArrayListFromIPModule) {
        this.areaControlModelArrayListFromIPModule = areaControlModelArrayListFromIPModule;
    }

    public CopyOnWriteArrayList<com.renvotra.gold.Area> getAreasTheOriginal() {
        return areasTheOriginal;
    }

    public void setAreasTheOriginal(CopyOnWriteArrayList<com.renvotra.gold.Area> areasTheOriginal) {
        this.areasTheOriginal = areasTheOriginal;
    }

    public Map<Integer, ArrayList<ZoneForListView>> getZones() {
        return zones;
    }

    public void setZones(Map<Integer, ArrayList<ZoneForListView>> zones) {
        this.zones = zones;
    }
}
