/*
 * Holds a zone's raw label bytes and its label BC value, which starts at -1 in both constructors;
 * getLabel decodes the bytes through PNLanguageUtil.GetString on each call.
 */
package com.renvotra.gold;

import java.io.Serializable;

/**
 * Storage for the particular configuration of a zone.
 */
class Config_Zone implements Serializable {
	private byte[] labelRaw;
	private int labelBC = -1;
	
	private Config_Zone() {}
	
	public Config_Zone(String lbl) {
		labelBC = -1;
	}
	
	public byte[] getLabelRaw() {
		return labelRaw;
	}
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
}
