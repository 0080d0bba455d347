/*
 * Plain data holder for a site reached by static addresses: a label, a user id, a server password
 * and a list of StaticSpecificIp entries, each exposed through a getter and setter with no
 * validation.
 */
package com.renvotra.gold.Models;

import java.util.ArrayList;

public class StaticIpSiteModel {
    private String siteLabel;
    private String userId;
    private String serverPassword;
    /**
     * Starts as an empty list for the no-argument constructor; the four-argument constructor and
     * the setter store whatever list they get, including null, and the getter returns that same
     * object.
     */
    ArrayList <StaticSpecificIp> staticSpecificIpArrayList = new ArrayList<>();

    public StaticIpSiteModel() {
    }

    public StaticIpSiteModel(String siteLabel, String userId, String serverPassword, ArrayList<StaticSpecificIp> staticSpecificIpArrayList) {
        this.siteLabel = siteLabel;
        this.userId = userId;
        this.serverPassword = serverPassword;
        this.staticSpecificIpArrayList = staticSpecificIpArrayList;
    }

    public String getSiteLabel() {
        return siteLabel;
    }

    public void setSiteLabel(String siteLabel) {
        this.siteLabel = siteLabel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerPassword() {
        return serverPassword;
    }

    public void setServerPassword(String serverPassword) {
        this.serverPassword = serverPassword;
    }

    public ArrayList<StaticSpecificIp> getStaticSpecificIpArrayList() {
        return staticSpecificIpArrayList;
    }

    public void setStaticSpecificIpArrayList(ArrayList<StaticSpecificIp> staticSpecificIpArrayList) {
        this.staticSpecificIpArrayList = staticSpecificIpArrayList;
    }
}
