/*
 * Describes one network module (addresses, ports, credentials, type and firmware version) and can
 * travel between Android components as a Parcelable. Instances come from the constructors, from a
 * parcel through CREATOR, or from a V5Site.Module through fromV5Module. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order. The module type drives both
 * the push-filter version check and the drawable chosen by getImage.
 */
package com.renvotra.gold.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.R;

public class IPModuleModel extends BasicConvertibleObject implements Parcelable {

    String publicIP;
    String localIP;
    String webPort;
    String modulePassword;
    String moduleLabel;
    String serial;
    String swPort;

    String moduleMac;

    String mCfgFname;
    String moduleType;
    boolean isPcs;
    boolean needToWorkWithTurn;
    String xoradrr;

    String version;
    UpgradeStatus upgradeStatus;

    /**
     * Upgrade progress state kept with the module; progress and retry start at -1 and the flags at
     * false.
     */
    public static class UpgradeStatus {
        public boolean inProgress = false;
        public int progress = -1;
        public int retry = -1;
        public boolean inRecovery = false;
        public boolean pendingResponse = false;
        public boolean singleSecondShow100 = false;
    }

    /**
     * Sets version and xoradrr to empty strings and creates a fresh UpgradeStatus, so those three
     * are non-null; every other text field starts null.
     */
    public IPModuleModel() {
        version = "";
        xoradrr = "";
        upgradeStatus = new UpgradeStatus();
    }

    /**
     * httpPort is stored as webPort; modulePassword, moduleLabel and serial are left null.
     */
    public IPModuleModel(String localIP, String publicIP, String httpPort, String swPort, String macAddress, String moduleType) {
        super();
        this.localIP = localIP;
        this.publicIP = publicIP;
        this.webPort = httpPort;
        this.swPort = swPort;
        this.moduleMac = macAddress;
        this.moduleType = moduleType;
        this.version = "";
        this.xoradrr = "";
        this.upgradeStatus = new UpgradeStatus();
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. mCfgFname is not in the parcel
     * and stays null, and the UpgradeStatus is a new one rather than the sender's.
     */
    protected IPModuleModel(Parcel in) {
        super();
        this.version = "";
        this.upgradeStatus = new UpgradeStatus();
        localIP = in.readString();
        publicIP = in.readString();
        webPort = in.readString();
        swPort = in.readString();
        modulePassword = in.readString();
        moduleLabel = in.readString();
        serial = in.readString();
        moduleMac = in.readString();
        moduleType = in.readString();
        isPcs = in.readInt() == 1;
        needToWorkWithTurn = in.readInt() == 1;
        xoradrr = in.readString();
        version = in.readString();
    }

    /**
     * Required by Parcelable; rebuilds instances through the Parcel constructor.
     */
    public static final Creator<IPModuleModel> CREATOR = new Creator<IPModuleModel>() {
        @Override
        public IPModuleModel createFromParcel(Parcel in) {
            return new IPModuleModel(in);
        }

        @Override
        public IPModuleModel[] newArray(int size) {
            return new IPModuleModel[size];
        }
    };

    /**
     * Returns null for a null module. The local IP is set to "", the module's ipAddress becomes
     * publicIP, and the numeric port and swport become strings, e.g. port 80 gives "80".
     */
    public static IPModuleModel fromV5Module(V5Site.Module module) {
        IPModuleModel model = null;
        if (module != null) {
            model = new IPModuleModel("", module.ipAddress, String.valueOf(module.port), String.valueOf(module.swport), module.mac, module.type);
            model.setPcs(module.isPcs());
            model.setXoradrr(module.xoraddr);
            model.setModuleLabel(module.name);
            model.setVersion(module.version);
            model.setSerial(module.serial);
        }
        return model;
    }

    public String getModuleMac() {
        return moduleMac;
    }

    public void setModuleMac(String moduleMac) {
        this.moduleMac = moduleMac;
    }

    public String getModulePassword() {
        return modulePassword;
    }

    public void setModulePassword(String modulePassword) {
        this.modulePassword = modulePassword;
    }

    public String getModuleLabel() {
        return moduleLabel;
    }

    public void setModuleLabel(String moduleLabel) {
        this.moduleLabel = moduleLabel;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * Returns webPort, the value passed as httpPort to the constructor.
     */
    public String getWebPortPort() {
        return webPort;
    }

    public String getSwPort() {
        return swPort;
    }

    public void setSwPort(String swPort) {
        this.swPort = swPort;
    }

    public String getCfgFname() {
        return mCfgFname;
    }

    public void setCfgFname(String cfgFname) {
        this.mCfgFname = cfgFname;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as ints, 1 for true and 0 for false, and are read back by comparing with 1.
     * Adding a field means adding it at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localIP);
        dest.writeString(publicIP);
        dest.writeString(webPort);
        dest.writeString(swPort);
        dest.writeString(modulePassword);
        dest.writeString(moduleLabel);
        dest.writeString(serial);
        dest.writeString(moduleMac);
        dest.writeString(moduleType);
        dest.writeInt(isPcs ? 1 : 0);
        dest.writeInt(needToWorkWithTurn ? 1 : 0);
        dest.writeString(xoradrr);
        dest.writeString(version);
    }

    public String getXoradrr() {
        return xoradrr;
    }

    public boolean isPcs() {
        return isPcs;
    }

    public void setXoradrr(String xoradrr) {
        this.xoradrr = xoradrr;
    }

    public void setPcs(boolean pcs) {
        isPcs = pcs;
    }

    public boolean isNeedToWorkWithTurn() {
        return needToWorkWithTurn;
    }

    public void setNeedToWorkWithTurn(boolean needToWorkWithTurn) {
        this.needToWorkWithTurn = needToWorkWithTurn;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public UpgradeStatus getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(UpgradeStatus upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    /**
     * True when VersionNumber.compare puts version at or above the threshold from
     * getSupportingPushVersion.
     */
    public boolean supportsPushFilters() {
        return VersionNumber.compare(version, getSupportingPushVersion()) >= 0;
    }

    /**
     * IP150, IP150plus and IP160 types need "4.11", and any other type containing "pcs" in any
     * letter case needs "4.1"; a null or unmatched type gets "9999999". The IP checks compare
     * exactly with the ModuleType text, so they are case-sensitive.
     */
    private String getSupportingPushVersion() {
        if (moduleType != null) {
            if (moduleType.equals(ModuleType.IP150.getText()) || moduleType.equals(ModuleType.IP150plus.getText()) || moduleType.equals(ModuleType.IP160.getText())) {
                return "4.11";
            } else if (moduleType.toLowerCase().contains("pcs")) {
                return "4.1";
            }
        }
        return "9999999";
    }

    /**
     * Picks a drawable by type prefix, ignoring case, checking ip first and then pcs; returns 0
     * when the type is null or matches neither.
     */
    public int getImage() {
        if (getModuleType() != null) {
            if (getModuleType().toLowerCase(java.util.Locale.ROOT).startsWith("ip")) {
                return R.drawable.ip150;
            } else if (getModuleType().toLowerCase().startsWith("pcs")) {
                return R.drawable.pcs250;
            }
        }
        return 0;
    }
}
