/*
 * Plain data holder for one user record: ids, label, name, email and phone, plus alarm, code,
 * notify-on-login, CMS and blocked flags. Each field is private and read through the accessors
 * below; the setters store values without checks.
 */
package com.renvotra.gold.Models;

public class UsersModel {


    private boolean AlarmEnabled;
    private int CPUserID;
    private String CPUserLabel;
    private boolean CodeEnabled;
    private String Email;
    private boolean NotifyMasterOnLogin;
    private String PhoneNo;
    private boolean CMSUser;
    private int ServerUserProfileID;
    private boolean UserBlocked;
    private int UserID;
    private String UserName;

    /**
     * Leaves every flag false, every id 0 and every string null.
     */
    public UsersModel() {
    }

    /**
     * CMSUser comes after userBlocked and before userID, not in field order, so positional callers
     * must follow this exact signature; for example, the tenth argument is the CMS flag and the
     * eleventh is the user id.
     */
    public UsersModel(boolean alarmEnabled, int CPUserID, String CPUserLabel, boolean codeEnabled, String email, boolean notifyMasterOnLogin, String phoneNo, int serverUserProfileID, boolean userBlocked,boolean CMSUser, int userID, String userName) {
        AlarmEnabled = alarmEnabled;
        this.CPUserID = CPUserID;
        this.CPUserLabel = CPUserLabel;
        CodeEnabled = codeEnabled;
        Email = email;
        NotifyMasterOnLogin = notifyMasterOnLogin;
        PhoneNo = phoneNo;
        ServerUserProfileID = serverUserProfileID;
        UserBlocked = userBlocked;
        // Every parameter is stored as given, with no checks.
        this.CMSUser =CMSUser;
        UserID = userID;
        UserName = userName;
    }

    public boolean isAlarmEnabled() {
        return AlarmEnabled;
    }

    public void setAlarmEnabled(boolean alarmEnabled) {
        AlarmEnabled = alarmEnabled;
    }

    public int getCPUserID() {
        return CPUserID;
    }

    public void setCPUserID(int CPUserID) {
        this.CPUserID = CPUserID;
    }

    public String getCPUserLabel() {
        return CPUserLabel;
    }

    public void setCPUserLabel(String CPUserLabel) {
        this.CPUserLabel = CPUserLabel;
    }

    public boolean isCodeEnabled() {
        return CodeEnabled;
    }

    public void setCodeEnabled(boolean codeEnabled) {
        CodeEnabled = codeEnabled;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public boolean isNotifyMasterOnLogin() {
        return NotifyMasterOnLogin;
    }

    public void setNotifyMasterOnLogin(boolean notifyMasterOnLogin) {
        NotifyMasterOnLogin = notifyMasterOnLogin;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    public int getServerUserProfileID() {
        return ServerUserProfileID;
    }

    public void setServerUserProfileID(int serverUserProfileID) {
        ServerUserProfileID = serverUserProfileID;
    }

    /**
     * CMSUser has no setter, so it can be set only through the full constructor and is false
     * otherwise.
     */
    public boolean isCMSUser() {
        return CMSUser;
    }


    /**
     * Returns the stored flag as it is; this class doesn't check it anywhere.
     */
    public boolean isUserBlocked() {
        return UserBlocked;
    }

    public void setUserBlocked(boolean userBlocked) {
        UserBlocked = userBlocked;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
