/*
 * Serializable holder for a module's raw label bytes, a labelBC value and a serial number;
 * getLabel decodes the raw bytes through PNLanguageUtil. The public constructor sets an empty
 * serial and a labelBC of -1, and the label stays null until setLabel is called.
 */
package com.renvotra.gold.Serials;

import com.renvotra.gold.PNLanguageUtil;

import java.io.Serializable;

public class Config_Module implements Serializable{

	private String SerialNumber;
	private byte[] labelRaw;
	private int labelBC = -1;
	
	private Config_Module() {
		super();
	}
	
	public Config_Module(String lbl) {
		super();
		this.labelBC = -1;
		this.SerialNumber = "";
	}
	
	public byte[] getLabelRaw() {
		return labelRaw;
	}
	
	public String getLabel() {
		return PNLanguageUtil.GetString(labelRaw);
	}
	
	public void setLabel(byte[] lbl) {
		this.labelRaw = lbl;
	}
	
	public int getLabelBC() {
		return labelBC;
	}
	
	public void setLabelBC(int LabelBc) {
		this.labelBC = LabelBc;
	}
	
	public String getSerialNumber() {
		return SerialNumber;
	}
	
	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}
	
}
