package com.renvotra.gold.Constants;

import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings and counters shared by the screens and services.
 */
public class ConstantsData {

    /** Image levels of the area state drawable. */
    public enum areaArmingStatus {
        DISARM(0), ALARMINMEMORY(1), ARM(2), STAY(3), INSTANT(4), SLEEP(5), FORCE(6);

        public final int value;

        areaArmingStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Seconds between camera thumbnail refreshes. */
    public static int thumbnailRefreshTime = 5;
    public static int thumbnailRefreshTimeMilli = thumbnailRefreshTime * 1000;

    private static ConstantsData instance;
    private static String wanIP = "";

    private int loginCounter;
    private long updateLockSiteTimestamp;
    private final Map<String, Boolean> siteInUpdate = new HashMap<>();
    /** Server user profile ids by their type name. */
    public final Map<String, Integer> userTypes = new HashMap<>();

    private ConstantsData() {
        userTypes.put("Master", 1);
        userTypes.put("Admin", 2);
        userTypes.put("User", 3);
        userTypes.put("Installer", 4);
    }

    public static synchronized ConstantsData getInstance() {
        if (instance == null) instance = new ConstantsData();
        return instance;
    }

    public static String getWanIP() {
        return wanIP;
    }

    public void setWanIP(String ip) {
        wanIP = ip == null ? "" : ip;
    }

    /** Three bytes naming the module family in an upgrade frame. */
    public static byte[] ipModuleBytesForUpdate(String moduleType) {
        switch (ModuleType.fromString(moduleType)) {
            case IP150plus:
                return new byte[]{(byte) 0x71, 0x01, 0x00};
            case IP160:
                return new byte[]{(byte) 0x8F, 0x00, 0x00};
            case PCS:
                return new byte[]{(byte) 0x75, 0x00, 0x00};
            default:
                return new byte[]{(byte) 0x71, 0x00, 0x00};
        }
    }

    /** Milliseconds before a connection or request gives up. */
    public int getTimeOutLimit() {
        return 20000;
    }

    public String getNewServerURL() {
        return SwanInfo.getNewServerURL();
    }

    public Map<String, Boolean> isSiteInUpdate() {
        return siteInUpdate;
    }

    /** Seconds since the epoch. */
    public long getCurrentTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }

    /** The type of the logged-in site's first camera; UNKNOWN_TYPE for a site without one. */
    public ModuleType getCameraType() {
        SitesFromDbModel site = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        return site == null || site.getCameraFromSwanModelArrayList().isEmpty() ? ModuleType.UNKNOWN_TYPE
                : site.getCameraFromSwanModelArrayList().get(0).getType();
    }

    /** Seconds between status polls. */
    public int getGetStatusRefreshTime() {
        return 10;
    }

    public int getLoginCounter() {
        return loginCounter;
    }

    public void setLoginCounter(int loginCounter) {
        this.loginCounter = loginCounter;
    }

    /** Marks now as the moment a site update locked the site. */
    public void setTimeOutForUpdateLockSite() {
        updateLockSiteTimestamp = getCurrentTimestamp();
    }

    public int getThumbnailRefreshTime() {
        return thumbnailRefreshTime;
    }

    /** Milliseconds the keep-alive countdown runs. */
    public long getKeepAliveTime() {
        return 60000L;
    }

    /** Seconds between keep-alive messages. */
    public int getKeepAliveRefreshTime() {
        return 30;
    }
}
