/*
 * A contract for zone list adapters that sort their zones by name, number, state or bypass and
 * report their current and available sort types.
 */
package com.renvotra.gold.Adapters;

import java.util.List;

public interface ZoneListAdapterSorting {


    int getSortType();
    List<Integer> getSortTypeList();

    void sortBy(int type);

    void sortZoneListByName();
    void sortZoneListByNumber();
    void sortZoneListByState();
    void sortZoneListByBypass();
}
