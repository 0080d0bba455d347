/*
 * Holds one zone's status flags and notifies observers when they change. Each flag has a getter
 * and a one-argument setter that marks the object changed only when the value differs, and returns
 * whether it did. A caller can therefore apply a batch of updates and then call
 * notifyObserversIfChanged once, giving observers a single notification. The label and its block
 * counter live in the Config_Zone entry taken from the panel's config at the same index, so the
 * zone and that config share label state.
 */
package com.renvotra.gold;

import android.util.Log;

import java.util.Observable;

public class Zone extends Observable {
	private PNPanel _panel;
	private Config_Zone _cfgZone;
	private int _index;			// zone index starting 0
	/**
	 * Stored as given and returned by labelEepromAddress; nothing else in this class reads it.
	 */
	private int _labelEepromAddress;
	private boolean _enabled;
	private boolean _open;
	private boolean _inAlarm;
	private boolean _alarmInMemory;
	private boolean _inLowBattery;
	private boolean _inTamper;
	private boolean _inFireLoop;
	private boolean _inSupervisionLost;
	private boolean _inTXDelay;
	private boolean _shutDown;
	private boolean _bypassable;
	private boolean _bypassed;
	private boolean _inIntellizoneDelay;
	private boolean _inEntryDelay;
	private Area _area;




	/**
	 * A plain public flag outside the change tracking, so setting it never marks the object
	 * changed.
	 */
	public boolean zoneStatusRefState;

	/**
	 * Sets only the open flag. The panel and config stay null, so the label methods can only be
	 * used on zones built with the other constructor.
	 */
	public Zone(boolean isOpen) {
		_open = isOpen;
	}

	public Zone(PNPanel panel, int anIndex, int atEepromAddress) {
		_panel = panel;
		// panel._config.zones must have an entry at anIndex; an index outside the array throws.
		_cfgZone = panel._config.zones[anIndex];
		_index = anIndex;
		_labelEepromAddress = atEepromAddress;
		_enabled = false;
		_open = false;
		_inAlarm = false;
		_alarmInMemory = false;
		_inLowBattery = false;
		_inTamper = false;
		_inFireLoop = false;
		_inSupervisionLost = false;
		_inTXDelay= false;
		_shutDown = false;
		// bypassable starts true while every other status flag starts false.
		_bypassable = true;
		_bypassed = false;
		_inIntellizoneDelay=  false;
		_inEntryDelay = false;
	}

	/**
	 * Resets the Observable changed mark without notifying, which discards any pending
	 * notification.
	 */
	public void clearChanges() {
		clearChanged(); // Clear all changes
	}
	
	public Area getArea() {
		return _area;
	}

	public void setArea(Area area) {
		this._area = area;
	}

	public boolean enabled() {
		return _enabled;
	}
	
	/**
	 * All the one-argument setters follow this pattern: enabled(true) on a disabled zone calls
	 * setChanged, stores the value and returns true, and a second enabled(true) returns false and
	 * marks nothing.
	 */
	public boolean enabled(boolean fEnabled) {
		if (fEnabled != _enabled) {
			setChanged();
			_enabled = fEnabled;
			return true;
		}
		return false;
	}
	
	public boolean inAlarm() {
		return _inAlarm;
	}
	
	public boolean inAlarm(boolean fInAlarm) {
		if (fInAlarm != _inAlarm) {
			setChanged();
			_inAlarm = fInAlarm;
			return true;
		}
		return false;
	}

	public boolean alarmInMemory() {
		return _alarmInMemory;
	}
	
	public boolean alarmInMemory(boolean fAlarmInMemory) {
		if (fAlarmInMemory != _alarmInMemory) {
			setChanged();
			_alarmInMemory = fAlarmInMemory;
			return true;
		}
		return false;
	}

	public boolean open() {
		return _open;
	}
	
	public boolean open(boolean fOpen) {
		if (fOpen != _open) {
			setChanged();
			_open = fOpen;
			return true;
		}
		return false;
	}

	public boolean inLowBattery() {
		return _inLowBattery;
	}
	
	public boolean inLowBattery(boolean fInLowBattery) {
		if (fInLowBattery != _inLowBattery) {
			setChanged();
			_inLowBattery = fInLowBattery;
			return true;
		}
		return false;
	}

	public boolean inTamper() {
		return _inTamper;
	}
	
	public boolean inTamper(boolean fInTamper) {
		if (fInTamper != _inTamper) {
			setChanged();
			_inTamper = fInTamper;
			return true;
		}
		return false;
	}

	public boolean inFireLoop() {
		return _inFireLoop;
	}
	
	public boolean inFireLoop(boolean fInFireLoop) {
		if (fInFireLoop != _inFireLoop) {
			setChanged();
			_inFireLoop = fInFireLoop;
			return true;
		}
		return false;
	}

	public boolean inSupervisionLost() {
		return _inSupervisionLost;
	}
	
	public boolean inSupervisionLost(boolean fInSupervisionLost) {
		if (fInSupervisionLost != _inSupervisionLost) {
			setChanged();
			_inSupervisionLost = fInSupervisionLost;
			return true;
		}
		return false;
	}

	public boolean inTXDelay() {
		return _inTXDelay;
	}
	
	public boolean inTXDelay(boolean fInTXDelay) {
		if (fInTXDelay != _inTXDelay) {
			setChanged();
			_inTXDelay = fInTXDelay;
			return true;
		}
		return false;
	}

	public boolean shutDown() {
		return _shutDown;
	}
	
	public boolean shutDown(boolean fShutDown) {
		if (fShutDown != _shutDown) {
			setChanged();
			_shutDown= fShutDown;
			return true;
		}
		return false;
	}

	public boolean bypassed() {
		return _bypassed;
	}
	
	public boolean bypassed(boolean fBypassed) {
		if (fBypassed != _bypassed) {
			setChanged();
			_bypassed = fBypassed;
			return true;
		}
		return false;
	}


	public boolean inIntellizoneDelay() {
		return _inIntellizoneDelay;
	}
	
	public boolean inIntellizoneDelay(boolean fInIntellizoneDelay) {
		if (fInIntellizoneDelay != _inIntellizoneDelay) {
			setChanged();
			_inIntellizoneDelay = fInIntellizoneDelay;
			return true;
		}
		return false;
	}

	public boolean inEntryDelay() {
		return _inEntryDelay;
	}
	
	public boolean inEntryDelay(boolean fInEntryDelay) {
		if (fInEntryDelay != _inEntryDelay) {
			setChanged();
			_inEntryDelay= fInEntryDelay;
			return true;
		}
		return false;
	}

	public boolean bypassable() {
		return _bypassable;
	}

	public boolean bypassable(boolean fbypassable) {
		if (fbypassable != _bypassable) {
			setChanged();
			_bypassable = fbypassable;
			return true;
		}
		return false;
	}

	public boolean isZoneStatusRefState() {
		return zoneStatusRefState;
	}

	public void setZoneStatusRefState(boolean zoneStatusRefState) {
		this.zoneStatusRefState = zoneStatusRefState;
	}

	/**
	 * Only the zones at index 0 and 1 report a camera.
	 */
	public boolean hasCamera() {
		return _index == 0 || _index == 1;
	}

	public PNPanel getPanel() {
		return _panel;
	}

	
	public int labelEepromAddress() {
		return _labelEepromAddress;
	} 
	
	public int index() {
		return _index;
	}

	public String label() {
		// Converts the raw label bytes from the config on every call; no string is cached.
		return PNLanguageUtil.GetString(_cfgZone.getLabelRaw());
	}
	
    public byte[] labelRaw( ){return _cfgZone.getLabelRaw();}
   public int labelBC( ){return _cfgZone.getLabelBC();}
    
    public void setLabel( byte[] aLabel , int aBlockCounter) {
    	Log.d("ZONE SETLABEL:", "");
        _cfgZone.setLabel(aLabel);
        // A block counter of 65535 is stored as 65536; any other value is stored unchanged.
        if (aBlockCounter == 65535){
            aBlockCounter = aBlockCounter + 1;
        }
        _cfgZone.setLabelBC(aBlockCounter);
        
    }

	/**
	 * Returns 0 for every zone.
	 */
	public int Camera() {
		return 0;
	}
	/**
	 * A forced update calls setChanged first, so observers are notified even when no flag changed.
	 * Otherwise they are notified only if a setter marked a change. Returns whether a notification
	 * was sent.
	 */
	public boolean notifyObserversIfChanged(boolean fForceUpdate, String tag){
	String log = tag+" forced="+fForceUpdate+" hasChanges="+this.hasChanged();
	if (fForceUpdate) {
		this.setChanged();
		return this.notifyObserversIfChanged(log);
	} else if (this.hasChanged()) {
		return this.notifyObserversIfChanged(log);                  					
	}
	return false;
}
public boolean notifyObserversIfChanged(String tag){
	if (this.hasChanged()) {
		Log.d("Observed(area)","notifyObserversIfChanged("+tag+")...NOTIFY");
		// Observable.notifyObservers clears the changed mark before calling observers with a null
		// argument, so a second call without a new change returns false.
		this.notifyObservers();
		Log.d("Observed(area)","notifyObserversIfChanged...NOTIFIED!!!");
		return true;
	}
	return false;
}
}
