/*
 * Holds a settings snapshot as plain fields: recording and LED flags, installer access time, push
 * and polling switches, SMTP server details, and contact details for the CMS and the installer.
 * Most fields are package-private and are read or written through matching getter and setter
 * pairs. These store values as given, without checks. RotEnabled and SmartPushInterval are public
 * and have no accessors, so code sets them directly.
 */
package com.renvotra.gold.Models;

public class SettingsModel {

    public boolean isRecordOnMotion() {
        return RecordOnMotion;
    }

    public void setRecordOnMotion(boolean recordOnMotion) {
        RecordOnMotion = recordOnMotion;
    }

    /**
     * Unset fields keep Java defaults: false for flags, 0 for numbers and null for strings.
     */
    boolean RecordOnMotion;


    public boolean isVODLEDStatus() {
        return VODLEDStatus;
    }

    public void setVODLEDStatus(boolean VODLEDStatus) {
        this.VODLEDStatus = VODLEDStatus;
    }

    /**
     * As with RecordOnMotion, the accessors for this flag sit just above its declaration.
     */
    boolean VODLEDStatus;


    public int getInstallerAccessTimeLeft() {
        return InstallerAccessTimeLeft;
    }

    public void setInstallerAccessTimeLeft(int installerAccessTimeLeft) {
        InstallerAccessTimeLeft = installerAccessTimeLeft;
    }

    /**
     * A plain int with no range check, so zero or negative values are kept as passed.
     */
    int InstallerAccessTimeLeft;
    boolean pushStatus;
    /**
     * Nine strings declared together, each with its own getter and setter that store the value as
     * given.
     */
    String SMTPServerName,SMTPUserName,SMTPUserPassword,CMSEmailAddress,CMSPhoneNumber,CMSName,InstallerEmailAddress,InstallerPhoneNumber,InstallerName;
    /**
     * No port range check is made, and the value is stored as passed.
     */
    int SMTPPort;
    /**
     * Four flags declared together, each with an is and set pair.
     */
    boolean UseTLS,PMHpolling,EmailAlarmsToCMS,CMSCanVODAfterAlarm;
    /**
     * Public with no accessors, so this is read and written directly.
     */
    public boolean RotEnabled;
    /**
     * Also public with no accessors, and it defaults to 0 when never set.
     */
    public int SmartPushInterval;


    public boolean isPushStatus() {
        return pushStatus;
    }

    public void setPushStatus(boolean pushStatus) {
        this.pushStatus = pushStatus;
    }

    public String getSMTPServerName() {
        return SMTPServerName;
    }

    public void setSMTPServerName(String SMTPServerName) {
        this.SMTPServerName = SMTPServerName;
    }

    public int getSMTPPort() {
        return SMTPPort;
    }

    public void setSMTPPort(int SMTPPort) {
        this.SMTPPort = SMTPPort;
    }

    public boolean isUseTLS() {
        return UseTLS;
    }

    public void setUseTLS(boolean useTLS) {
        UseTLS = useTLS;
    }

    public String getSMTPUserName() {
        return SMTPUserName;
    }

    public void setSMTPUserName(String SMTPUserName) {
        this.SMTPUserName = SMTPUserName;
    }

    public String getSMTPUserPassword() {
        return SMTPUserPassword;
    }

    public void setSMTPUserPassword(String SMTPUserPassword) {
        this.SMTPUserPassword = SMTPUserPassword;
    }

    public String getCMSEmailAddress() {
        return CMSEmailAddress;
    }

    public void setCMSEmailAddress(String CMSEmailAddress) {
        this.CMSEmailAddress = CMSEmailAddress;
    }

    public boolean isPMHpolling() {
        return PMHpolling;
    }

    public void setPMHpolling(boolean PMHpolling) {
        this.PMHpolling = PMHpolling;
    }

    public String getCMSPhoneNumber() {
        return CMSPhoneNumber;
    }

    public void setCMSPhoneNumber(String CMSPhoneNumber) {
        this.CMSPhoneNumber = CMSPhoneNumber;
    }

    public String getCMSName() {
        return CMSName;
    }

    public void setCMSName(String CMSName) {
        this.CMSName = CMSName;
    }

    public boolean isEmailAlarmsToCMS() {
        return EmailAlarmsToCMS;
    }

    public void setEmailAlarmsToCMS(boolean emailAlarmsToCMS) {
        EmailAlarmsToCMS = emailAlarmsToCMS;
    }

    public String getInstallerEmailAddress() {
        return InstallerEmailAddress;
    }

    public void setInstallerEmailAddress(String installerEmailAddress) {
        InstallerEmailAddress = installerEmailAddress;
    }

    public String getInstallerPhoneNumber() {
        return InstallerPhoneNumber;
    }

    public void setInstallerPhoneNumber(String installerPhoneNumber) {
        InstallerPhoneNumber = installerPhoneNumber;
    }

    public String getInstallerName() {
        return InstallerName;
    }

    public void setInstallerName(String installerName) {
        InstallerName = installerName;
    }

    public boolean isCMSCanVODAfterAlarm() {
        return CMSCanVODAfterAlarm;
    }

    public void setCMSCanVODAfterAlarm(boolean CMSCanVODAfterAlarm) {
        this.CMSCanVODAfterAlarm = CMSCanVODAfterAlarm;
    }
}
