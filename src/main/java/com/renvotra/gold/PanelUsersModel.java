/*
 * Represents one panel user, deriving its user id from the storage index and the panel kind, and
 * linking to the config user entry with the same storage index for label data. On a PNEVO panel
 * the id is the index plus one, elsewhere the index plus two, so the master user is index 0 in
 * both cases.
 */
package com.renvotra.gold;

import com.renvotra.gold.Serials.Config_User;

import java.util.Observable;

public class PanelUsersModel extends Observable implements Comparable<PanelUsersModel> {

    public int index;
    public int userId;
    public boolean activeUser;
    public String userCode;
    byte[] cardSerialNumber;
    byte[] remoteControl;
    byte areaAssignment;
    byte optionByte;
    byte accessOptions;
    byte accessLevelSchedule;
    byte reserved;

    int _labelEepromAddress;

    private PNPanel _panel;
    private Config_User _cfgUser;

    public PanelUsersModel(PNPanel aPanel, int aIndex, int aLabelEepromAddress) {
        index = aIndex;
        _panel = aPanel;
        userId = aIndex;
        // Example: index 0 gives id 1 on PNEVO and 2 on any other panel.
        if ((aPanel!=null) && (aPanel instanceof PNEVO)) // EVO = zero base
            userId++;
        else
            userId += 2; // other panels: first user (master) = 2
        _labelEepromAddress = aLabelEepromAddress;
        // Stays null when no config user has this storage index; the label accessors below
        // dereference it, so they need a match.
        _cfgUser = findCorrenspondingEntry();
    }
    public Config_User get_cfgUser() {
        return _cfgUser;
    }

    private Config_User findCorrenspondingEntry() {
        for (Config_User aCfgUser : _panel._config.users) {
            if (aCfgUser.getStorageIndex() == this.index)
                return aCfgUser;
        }
        return null;
    }


    /**
     * Non-EVO ids are shifted down by one, so index 0 gives 1 on both panel kinds.
     */
    public int getAdjustedUserId() {
        int adjustedId;
        if (_panel instanceof PNEVO)
            adjustedId = userId;
        else
            adjustedId = userId - 1;
        return adjustedId;
    }



    public PNPanel panel() { return _panel; }

    int labelBC() {  return _cfgUser.getLabelBC();  }

    public String getUserLabel() {
            return _cfgUser.getLabel();
    }

    //check if this is the master user
    public boolean isMasterUser() {
        if (_panel instanceof PNEVO)
            return this.userId == 1; //Evo = 1 is master user
        else
            return this.userId == 2; //other panels = 2 is master user
    }

    //set the new user label name
    public void setUserLabel(byte[] aUserLabel, int aBlockCounter) {
        _cfgUser.setLabel(aUserLabel);
        // As with modules, a block counter of 0xFFFF is stored as 0x10000.
        if (aBlockCounter == 0xFFFF)
            aBlockCounter++;
        _cfgUser.setLabelBC(aBlockCounter);
    }


    @Override
    public int compareTo(PanelUsersModel panelUser) {
        return 0;
    }
}
