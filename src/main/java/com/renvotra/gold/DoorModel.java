/*
 * Holds the live state of one panel door (lock state, open flag, unlock type and timer) as an
 * Observable. Each setter calls setChanged only when the value really differs, so observers hear
 * nothing until a caller runs notifyObserversIfChanged. Label, enabled and user-access data are
 * read from and written to a Config_Door entry, which the constructor finds in the panel's config
 * by storage index. Sorting follows one static sort type that all instances share.
 */
package com.renvotra.gold;

import android.util.Log;

import java.util.Observable;

public class DoorModel extends Observable implements Comparable<DoorModel>
{

    private int     _state;
    private boolean _open;
    private DoorUnlockType _unlockType;
    private int     _timer;
    private int     _labelEepromAddress;
    private int     _index;
    private PNPanel _panel;
    private Config_Door _cfgDoor;


    //these variables are for WaitStatus
    private int _waitStateTimer = 0;
    private int _waitStateRetryCount = 0;
    private boolean _canUpdateState = true;

    public int state(){return _state;}
    /**
     * Either differing value marks the model changed. Observers are not told here; a later
     * notifyObserversIfChanged call does that.
     */
    public void state(int state, DoorUnlockType aUnlockType){
        if (_state != state)
        {
            _state = state;
            setChanged();
        }
        if (_unlockType != aUnlockType)
        {
            _unlockType = aUnlockType;
            setChanged();
        }
    }
    public void state(int state){
        if (_state != state)
        {
            _state = state;
            setChanged();
        }
    }

    public boolean open(){return _open;}
    public void open(boolean open){
        if (_open != open)
        {
            _open = open;
            setChanged();
        }
    }

    public DoorUnlockType unlockType(){return _unlockType;}
    public void unlockType(DoorUnlockType unlockType)
    {
        if (_unlockType != unlockType)
        {
            _unlockType = unlockType;
            setChanged();
        }
    }

    public int timer(){return _timer;}
    public void timer(int timer)
    {
        if (_timer != timer){
            _timer = timer;
            setChanged();
        }
    }

    public enum DoorUnlockType
    {
        doorUnlockedUnknown(0),
        doorUnlockedSteady(1),
        doorUnlockedTimed(2);

        private int _dt;
        private DoorUnlockType(int dt)
        {
            _dt = dt;
        }

        public int Get(){return _dt;}

    }
    public static final int DOOR_STATE_UNKNOWN  = 0x00;
    public static final int DOOR_STATE_UNLOCKED = 0x01;
    public static final int DOOR_STATE_LOCKED   = 0x02;

    /**
     * Label, enabled and access methods dereference _cfgDoor, so they need an entry found here or
     * set later through config(Config_Door).
     */
    public DoorModel(PNPanel panel, int anIndex, int atEepromAddress) {
        _panel              = panel;
        _labelEepromAddress = atEepromAddress;
        _index              = anIndex;

        // This must come after _index is assigned, because the lookup matches each door's
        // getStorageIndex against _index.
        _cfgDoor = findCorrenspondingEntry();
        _state = DOOR_STATE_UNKNOWN;

        // A missing entry is only logged; the object is still built, with a null config.
        if (_cfgDoor == null || anIndex != _cfgDoor.getStorageIndex())
            Log.e("Door out of sync", "");
    }

    /**
     * The wait-status setters never call setChanged, so changing them notifies no one.
     */
    public int waitStateTimer(){return _waitStateTimer;}
    public void waitStateTimer(int value){_waitStateTimer = value;}
    public int waitStateRetryCount(){return _waitStateRetryCount;}
    public void waitStateRetryCount(int value){_waitStateRetryCount = value;}
    public boolean canUpdateState(){return _canUpdateState;}
    public void canUpdateState(boolean value){_canUpdateState = value;}

    public PNPanel panel() {
        return _panel;
    }

    public enum DoorSortType{ doorSortAlphaAsc, doorSortAlphaDesc, doorSortNoAsc, doorSortNoDesc}
    /**
     * The field is static, so changing it reorders every DoorModel comparison. Set it before
     * sorting.
     */
    public static DoorSortType sortType = DoorSortType.doorSortAlphaAsc;

    public int compareTo(DoorModel other)
    {
        switch (sortType)
        {
            // The comparison uses decoded labels, so both doors need a config.
            case doorSortAlphaAsc: return getLabel().compareTo(other.getLabel());
            case doorSortAlphaDesc:return -getLabel().compareTo(other.getLabel());
            // Ascending by index: 3 against 5 gives -1, 5 against 5 gives 0, and 5 against 3 gives
            // 1.
            case doorSortNoAsc: return index() <= other.index() ? (index() < other.index() ? -1 : 0) : 1;

            // Descending by index: 5 against 3 gives -1, so the higher index sorts first.
            case doorSortNoDesc:return index() > other.index() ? - 1 : (index() >= other.index() ? 0 : 1);
        }

        return 0;
    }

    private Config_Door findCorrenspondingEntry()
    {
        for (Config_Door door : this._panel._config.doors)
        {
            if (door.getStorageIndex() == _index)
                return door;
        }
        return null; // not found
    }
    /**
     * Observable stuff
     */
    public boolean notifyObserversIfChanged(String aMsg) {
        // Observable.notifyObservers clears the changed flag before it calls observers. A second
        // call with no new change therefore returns false.
        if (hasChanged()) {
            Log.d("Observed(door)", "notifyObserversIfChanged(" + aMsg + ")..." + "NOTIFY");
            notifyObservers();
            Log.d("Observed(door)", "notifyObserversIfChanged...NOTIFIED!!!");
            return true;
        }
        return false;
    }

    public boolean notifyObserversIfChanged(boolean fForceUpdate, String aMsg) {
        String msg  = aMsg + " forced=" + fForceUpdate
                + " hasChanges=" + hasChanged();
        // Forcing sets the flag first, so observers are told even when nothing changed.
        if (fForceUpdate) {
            setChanged();
            return notifyObserversIfChanged(msg);
        } else if (hasChanged()) {
            return notifyObserversIfChanged(msg);
        }
        return false;
    }

    /**
     * Drops a pending change without notifying anyone.
     */
    public void clearChanges(){
        clearChanged();
    }

    public int labelEepromAddress()
    {
        return _labelEepromAddress;
    }
    public int index(){
        return _index;
    }

    public Config_Door config()
    {
        return _cfgDoor;
    }
    public void config(Config_Door doorCfg)
    {
        _cfgDoor = doorCfg;
    }

    public String getLabel() {
        return PNLanguageUtil.GetString(_cfgDoor.getLabelRaw());
    }

    public byte[] getLabelRaw(){
        return _cfgDoor.getLabelRaw();
    }

    public int labelBC(){
        return _cfgDoor.getLabelBC();
    }

    public void setLabel(byte[] label, int aBlockCounter) {
        _cfgDoor.setLabel(label);

        // Only 0xFFFF is altered: it is stored as 0x10000 (65536). Every other counter is stored
        // as given.
        if (aBlockCounter == 0xFFFF)
            aBlockCounter++;

        _cfgDoor.setLabelBC(aBlockCounter);
    }

    public void setLabel(byte[] label) {
        _cfgDoor.setLabel(label);
    }

    public boolean isEnabled() {
        return _cfgDoor.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        _cfgDoor.setEnabled(enabled);
    }

    public boolean isAccessibleForUser() {
        return _cfgDoor.isAccessibleForUser();
    }

    public void setAccessibleForUser(boolean isAccessibleForUser) {
        _cfgDoor.setAccessibleForUser(isAccessibleForUser);
    }
    public int getStorageIndex() {
        return _cfgDoor.getStorageIndex();
    }

}
