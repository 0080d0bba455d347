/*
 * Holds one area's settings as a serializable bean: raw label bytes and entry, exit and special
 * exit delays, each paired with a BC integer, all read and written through plain getters and
 * setters.
 */
package com.renvotra.gold;

import java.io.Serializable;

/**
 * Storage for the particular configuration of an area.
 */
class Config_Area implements Serializable {
	private byte[] labelRaw;
	/**
	 * Initialized to -1 here so that the private constructor, which assigns nothing, still starts
	 * the label BC at -1; the delay BC fields stay at 0 on that path.
	 */
	private int labelBC = -1;
	private int entryDelay;
	private int entryDelayBC;
	private int exitDelay;
	private int exitDelayBC;
	private int specialExitDelay;
	private int specialExitDelayBC;
	
	private Config_Area() {}
	
	/**
	 * Starts with a null label, all three delays at 0 and all four BC values at -1.
	 */
	public Config_Area(String lbl) {
		labelRaw = null;
		labelBC = -1;
		entryDelay = 0;
		entryDelayBC = -1;
		exitDelay = 0;
		exitDelayBC = -1;
		specialExitDelay = 0;
		specialExitDelayBC = -1;
	}
	
	public byte[] getLabelRaw() {
		return labelRaw;
	}
	/**
	 * Decodes the stored bytes through PNLanguageUtil.GetString on every call, so the result
	 * follows the latest setLabel.
	 */
	public String getLabel() {
		return PNLanguageUtil.GetString(labelRaw);
	}
	
	public void setLabel(byte[] label) {
		this.labelRaw = label;
	}

	public int getLabelBC() {
		return labelBC;
	}

	public void setLabelBC(int labelBC) {
		this.labelBC = labelBC;
	}

	public int getEntryDelay() {
		return entryDelay;
	}

	public void setEntryDelay(int entryDelay) {
		this.entryDelay = entryDelay;
	}

	public int getEntryDelayBC() {
		return entryDelayBC;
	}

	public void setEntryDelayBC(int entryDelayBC) {
		this.entryDelayBC = entryDelayBC;
	}

	public int getExitDelay() {
		return exitDelay;
	}

	public void setExitDelay(int exitDelay) {
		this.exitDelay = exitDelay;
	}

	public int getExitDelayBC() {
		return exitDelayBC;
	}

	public void setExitDelayBC(int exitDelayBC) {
		this.exitDelayBC = exitDelayBC;
	}

	public int getSpecialExitDelay() {
		return specialExitDelay;
	}

	public void setSpecialExitDelay(int specialExitDelay) {
		this.specialExitDelay = specialExitDelay;
	}

	public int getSpecialExitDelayBC() {
		return specialExitDelayBC;
	}

	public void setSpecialExitDelayBC(int specialExitDelayBC) {
		this.specialExitDelayBC = specialExitDelayBC;
	}
}
