/*
 * Pair of counts for a site list entry, the number armed and the number disarmed, set at
 * construction and changeable through setters.
 */
package com.renvotra.gold.Models;

public class ArmDisarmCountInSiteListModel {

    int armCount;
    int disarmCount;

    public ArmDisarmCountInSiteListModel(int armCount, int disarmCount) {
        this.armCount = armCount;
        this.disarmCount = disarmCount;
    }

    public int getArmCount() {
        return armCount;
    }

    public void setArmCount(int armCount) {
        this.armCount = armCount;
    }

    public int getDisarmCount() {
        return disarmCount;
    }

    public void setDisarmCount(int disarmCount) {
        this.disarmCount = disarmCount;
    }
}
