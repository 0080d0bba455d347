/*
 * Holds one area's live state and zones and reads its label and delays from
 * panel._config.areas[_index] on every call, so those values follow whatever config the panel
 * holds. Each flag setter returns true only on a real change. Only status, inAlarm and inExitDelay
 * notify at once, and only when fromPanel is false; every other setter just marks the area changed
 * for a later notifyObserversIfChanged.
 */
package com.renvotra.gold;

import android.util.Log;

import com.renvotra.gold.Interfaces.IInDelayStatus;
import com.renvotra.gold.Interfaces.IInfo;

import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observable area (partition) state. Like Zone, each setter marks the area changed only on a real
 * change and observers hear of it through notifyObserversIfChanged. Setters with a fromPanel flag
 * tell the observers at once of a local change; the panel's reports are told after a whole status
 * read (readSystemStatus).
 *
 * Status codes: 1 armed, 2 disarmed, 3 instant, 4 sleep, 5 stay, -1 unknown.
 */
public class Area extends Observable implements IInfo, IInDelayStatus {

    public enum AlarmType {atUnknown, atFireAlarm, atAudibleAlarm, atSilentAlarm}

    public final PNPanel panel;
    private final int _index;
    private final int _labelEepromAddress;
    /**
     * A CopyOnWriteArrayList lets iteration run on a snapshot while zones are added or removed,
     * which updateZones relies on.
     */
    private final CopyOnWriteArrayList<Zone> _zones = new CopyOnWriteArrayList<>();

    private boolean _enabled;
    /**
     * The status stays -1 (unknown) until the first status is set.
     */
    private int _status = -1;
    private boolean _inAlarm, _wasInAlarm, _alarmInMemory;
    private AlarmType _alarmType = AlarmType.atUnknown;
    private boolean _inEntryDelay, _inExitDelay, _wasInExitDelay, _inSpecialExitDelay;
    private boolean _inDisarmDelay, _wasInDisarmDelay;
    private long _disarmDelayTimer;
    private int _disarmDelayValue;
    private long _timerStart;
    private PNPanel.AreaAction _lastAreaAction;

    /**
     * A bit mask of the enabled panic types, read by getEnabledPanicTypes.
     */
    public byte panicOptions;
    public boolean _notifyOnArmWithOpenZones;
    public TabMainPanel.ExitDelayCountDownTimer exitDelayCountDownTimer;
    public TabMainPanel.EntryDelayCountDownTimer entryDelayCountDownTimer;
    public TabMainPanel.DisarmDelayCountDownTimer disarmDelayCountDownTimer;

    public Area(PNPanel aPanel, int anIndex, int aLabelEepromAddress) {
        panel = aPanel;
        _index = anIndex;
        _labelEepromAddress = aLabelEepromAddress;
    }

    private Config_Area config() {
        // _index must lie within the config's areas array.
        return panel._config.areas[_index];
    }

    public int index() {
        return _index;
    }

    public int get_index() {
        return _index;
    }

    public int labelEepromAddress() {
        return _labelEepromAddress;
    }

    @Override
    public String getLabel() {
        return config().getLabel();
    }

    public byte[] getLabelRaw() {
        return config().getLabelRaw();
    }

    public int labelBC() {
        return config().getLabelBC();
    }

    public void setLabel(byte[] aLabel, int aBlockCounter) {
        config().setLabel(aLabel);
        // as for zones, 0xFFFF is kept as 0x10000 so it never equals a fresh counter
        config().setLabelBC(aBlockCounter == 0xFFFF ? aBlockCounter + 1 : aBlockCounter);
        // A label change marks the area changed but tells no observer.
        setChanged();
    }

    public int entryDelay() {
        return config().getEntryDelay();
    }

    public int exitDelay() {
        return config().getExitDelay();
    }

    public int specialExitDelay() {
        return config().getSpecialExitDelay();
    }

    /**
     * The delay setters do not mark the area changed, so observers are not told about them.
     */
    public void setEntryDelay(int seconds, int aBlockCounter) {
        config().setEntryDelay(seconds);
        config().setEntryDelayBC(aBlockCounter);
    }

    public void setExitDelay(int seconds, int aBlockCounter) {
        config().setExitDelay(seconds);
        config().setExitDelayBC(aBlockCounter);
    }

    public void setSpecialExitDelay(int seconds, int aBlockCounter) {
        config().setSpecialExitDelay(seconds);
        config().setSpecialExitDelayBC(aBlockCounter);
    }

    public void clearChanges() {
        clearChanged();
    }

    public boolean enabled() {
        return _enabled;
    }

    /**
     * The panic types the panel's panic options byte enables: bit n enables panic code n, the code
     * the families' sendPanicType frames carry (the type's ordinal: 0 emergency, 1 medical, 2 fire).
     * No other code reads these bits, so the layout rests on those frames.
     */
    public java.util.ArrayList getEnabledPanicTypes() {
        // For example, panicOptions 0b101 yields the types with ordinals 0 and 2.
        java.util.ArrayList<PNPanel.PanelPanicType> types = new java.util.ArrayList<>();
        for (PNPanel.PanelPanicType type : PNPanel.PanelPanicType.values())
            if ((panicOptions & (1 << type.ordinal())) != 0) types.add(type);
        return types;
    }

    /**
     * Returns true when the value changed; observers are told at the next notify.
     */
    public boolean enabled(boolean fEnabled) {
        if (fEnabled != _enabled) {
            setChanged();
            _enabled = fEnabled;
            return true;
        }
        return false;
    }

    /** Puts the zone in this area (once); notify tells the observers at once. */
    public boolean zonesAdd(Zone zone, boolean notify) {
        // Duplicates are rejected, and the zone is pointed back at this area.
        if (zone == null || _zones.contains(zone)) return false;
        _zones.add(zone);
        zone.setArea(this);
        setChanged();
        if (notify) notifyObserversIfChanged("zonesAdd");
        return true;
    }

    public boolean zonesContains(Zone zone) {
        return _zones.contains(zone);
    }

    /** Drops disabled zones from the area, then tells the observers (always when forced). */
    public void updateZones(boolean fForceUpdate) {
        // Removing inside the loop works because the loop walks a snapshot.
        for (Zone z : _zones) {
            if (!z.enabled()) {
                _zones.remove(z);
                setChanged();
            }
        }
        // A forced update notifies even when no zone was dropped.
        notifyObserversIfChanged(fForceUpdate, "updateZones");
    }

    @Override
    public CopyOnWriteArrayList<Zone> zones() {
        return _zones;
    }

    @Override
    public CopyOnWriteArrayList<Zone> openedZones() {
        CopyOnWriteArrayList<Zone> list = new CopyOnWriteArrayList<>();
        // Only enabled zones count here and in closedZones and zoneBypassCount.
        for (Zone z : _zones) if (z.enabled() && z.open()) list.add(z);
        return list;
    }

    @Override
    public CopyOnWriteArrayList<Zone> closedZones() {
        CopyOnWriteArrayList<Zone> list = new CopyOnWriteArrayList<>();
        for (Zone z : _zones) if (z.enabled() && !z.open()) list.add(z);
        return list;
    }

    @Override
    public int zoneBypassCount() {
        int count = 0;
        for (Zone z : _zones) if (z.enabled() && z.bypassed()) count++;
        return count;
    }

    /**
     * Always returns true, so the setters can return its result.
     */
    private boolean changed(boolean fromPanel) {
        setChanged();
        if (!fromPanel) notifyObserversIfChanged("local");
        return true;
    }

    @Override
    public int systemStatus() {
        return _status;
    }

    public int status() {
        return _status;
    }

    /**
     * Repeating the current status returns false and notifies nobody.
     */
    public boolean status(int aStatus, boolean fromPanel) {
        if (aStatus == _status) return false;
        _status = aStatus;
        return changed(fromPanel);
    }

    @Override
    public boolean inAlarm() {
        return _inAlarm;
    }

    public boolean inAlarm(boolean fInAlarm, boolean fromPanel) {
        if (fInAlarm == _inAlarm) return false;
        _inAlarm = fInAlarm;
        return changed(fromPanel);
    }

    @Override
    public boolean wasInAlarm() {
        return _wasInAlarm;
    }

    /**
     * Only marks the area changed; no observer is told here.
     */
    public boolean wasInAlarm(boolean fWasInAlarm) {
        if (fWasInAlarm == _wasInAlarm) return false;
        setChanged();
        _wasInAlarm = fWasInAlarm;
        return true;
    }

    public boolean alarmInMemory() {
        return _alarmInMemory;
    }

    public boolean alarmInMemory(boolean fAlarmInMemory) {
        if (fAlarmInMemory == _alarmInMemory) return false;
        setChanged();
        _alarmInMemory = fAlarmInMemory;
        return true;
    }

    public AlarmType alarmType() {
        return _alarmType;
    }

    public boolean alarmType(AlarmType type) {
        if (type == _alarmType) return false;
        setChanged();
        _alarmType = type;
        return true;
    }

    @Override
    public boolean inEntryDelay() {
        return _inEntryDelay;
    }

    public boolean inEntryDelay(boolean fInEntryDelay) {
        if (fInEntryDelay == _inEntryDelay) return false;
        setChanged();
        _inEntryDelay = fInEntryDelay;
        return true;
    }

    @Override
    public boolean inExitDelay() {
        return _inExitDelay;
    }

    /** Leaving the exit delay is remembered by wasInExitDelay(). */
    public boolean inExitDelay(boolean fInExitDelay, boolean fromPanel) {
        if (fInExitDelay == _inExitDelay) return false;
        // The old value moves into _wasInExitDelay: going from true to false leaves it true, and
        // going from false to true leaves it false.
        _wasInExitDelay = _inExitDelay;
        _inExitDelay = fInExitDelay;
        return changed(fromPanel);
    }

    @Override
    public boolean wasInExitDelay() {
        return _wasInExitDelay;
    }

    public void wasInExitDelay(boolean fWasInExitDelay) {
        // Set directly, without marking the area changed.
        _wasInExitDelay = fWasInExitDelay;
    }

    @Override
    public boolean inSpecialExitDelay() {
        return _inSpecialExitDelay;
    }

    public boolean inSpecialExitDelay(boolean fIn) {
        if (fIn == _inSpecialExitDelay) return false;
        setChanged();
        _inSpecialExitDelay = fIn;
        return true;
    }

    @Override
    public boolean inDisarmDelay() {
        return _inDisarmDelay;
    }

    public boolean inDisarmDelay(boolean fIn) {
        if (fIn == _inDisarmDelay) return false;
        setChanged();
        // As with the exit delay, the value being replaced becomes wasInDisarmDelay.
        _wasInDisarmDelay = _inDisarmDelay;
        _inDisarmDelay = fIn;
        return true;
    }

    @Override
    public boolean wasInDisarmDelay() {
        return _wasInDisarmDelay;
    }

    /** Seconds left of the disarm delay. */
    public long disarmDelayTimer() {
        return _disarmDelayTimer;
    }

    public void disarmDelayTimer(long seconds) {
        _disarmDelayTimer = seconds;
    }

    /** Minutes of the disarm delay the panel is programmed with. */
    public int disarmDelayValue() {
        return _disarmDelayValue;
    }

    public long getTimerStart() {
        return _timerStart;
    }

    public void setTimerStart(long seconds) {
        _timerStart = seconds;
    }

    public PNPanel.AreaAction getLastAreaAction() {
        return _lastAreaAction;
    }

    public void setLastAreaAction(PNPanel.AreaAction action) {
        _lastAreaAction = action;
    }

    public boolean notifyObserversIfChanged(boolean fForceUpdate, String tag) {
        // Forcing marks the area changed, so the notification always goes out.
        if (fForceUpdate) setChanged();
        return notifyObserversIfChanged(tag);
    }

    public boolean notifyObserversIfChanged(String tag) {
        // Observable's notifyObservers also clears the changed flag, so a second call without new
        // changes sends nothing.
        if (hasChanged()) {
            Log.d("Observed(area)", "notify " + tag);
            notifyObservers();
            return true;
        }
        return false;
    }
}
