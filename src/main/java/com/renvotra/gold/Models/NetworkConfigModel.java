/*
 * Holds a device's Wi-Fi and Ethernet network settings as package-private fields with plain
 * getters and setters, plus raw JSONObject blocks for DNS, IPv4 and wired data. Nothing here
 * validates values or ties one field to another, so callers read and write each field on its own.
 */
package com.renvotra.gold.Models;

import org.json.JSONObject;

public class NetworkConfigModel
{
    //region Wi-Fi
    String SSID = "";
    /**
     * Starts empty, like SSID, so the getter returns a non-null string until a setter stores null.
     */
    String Password = "";
    /**
     * DHCP starts enabled for both interfaces, while the IP fields start null and change only
     * through their setters.
     */
    boolean wifiDHCP = true;
    boolean wifiUPnp;
    String wifiIP;
    /**
     * Both interfaces default to port 80, and the setters accept any int without a range check.
     */
    int wifiPort = 80;
    //endregion

    //region Eth
    String ethIP;
    int ethPort = 80;
    boolean ethDHCP = true;
    boolean ethUPnp;
    //endregion

    JSONObject dns;
    JSONObject ipv4;
    JSONObject wiredData;

    boolean wifiEnabled;

    /**
     * Starts at -1 and keeps that value until setSignalStrength stores another, so -1 tells a
     * caller that no reading was set.
     */
    int signalStrength = -1;

    String security = "";
    /**
     * False by default and changed only through setSelected.
     */
    boolean selected = false;

    public String getSSID()
    {
        return SSID;
    }

    public void setSSID(String SSID)
    {
        this.SSID = SSID;
    }

    public String getPassword()
    {
        return Password;
    }

    public void setPassword(String password)
    {
        Password = password;
    }

    public int getWifiPort()
    {
        return wifiPort;
    }

    public void setWifiPort(int wifiPort)
    {
        this.wifiPort = wifiPort;
    }

    public boolean isWifiDHCP()
    {
        return wifiDHCP;
    }

    public void setWifiDHCP(boolean wifiDHCP)
    {
        this.wifiDHCP = wifiDHCP;
    }

    public boolean isWifiUPnp()
    {
        return wifiUPnp;
    }

    public void setWifiUPnp(boolean wifiUPnp)
    {
        this.wifiUPnp = wifiUPnp;
    }

    public String getWifiIP()
    {
        return wifiIP;
    }

    public void setWifiIP(String wifiIP)
    {
        this.wifiIP = wifiIP;
    }

    public String getEthIP()
    {
        return ethIP;
    }

    public void setEthIP(String ethIP)
    {
        this.ethIP = ethIP;
    }

    public int getEthPort()
    {
        return ethPort;
    }

    public void setEthPort(int ethPort)
    {
        this.ethPort = ethPort;
    }

    public boolean isEthDHCP()
    {
        return ethDHCP;
    }

    public void setEthDHCP(boolean ethDHCP)
    {
        this.ethDHCP = ethDHCP;
    }

    public boolean isEthUPnp()
    {
        return ethUPnp;
    }

    public void setEthUPnp(boolean ethUPnp)
    {
        this.ethUPnp = ethUPnp;
    }

    public JSONObject getDns()
    {
        return dns;
    }

    public void setDns(JSONObject dns)
    {
        this.dns = dns;
    }

    public JSONObject getIpv4()
    {
        return ipv4;
    }

    public void setIpv4(JSONObject ipv4)
    {
        this.ipv4 = ipv4;
    }


    public JSONObject getWiredData()
    {
        return wiredData;
    }

    public void setWiredData(JSONObject wiredData)
    {
        this.wiredData = wiredData;
    }

    public boolean isWifiEnabled()
    {
        return wifiEnabled;
    }

    public void setWifiEnabled(boolean wifiEnabled)
    {
        this.wifiEnabled = wifiEnabled;
    }

    public int getSignalStrength()
    {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength)
    {
        this.signalStrength = signalStrength;
    }

    public String getSecurity()
    {
        return security;
    }

    public void setSecurity(String security)
    {
        this.security = security;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
