/*
 * Serializable settings for a PGM entry. They cover raw label bytes converted to and from text
 * through PNLanguageUtil, a storage index, enabled and checked flags, a delay with a time base, an
 * option byte and a timer flag. The four-argument constructor marks the entry enabled, records
 * whether it is a PGM node and whether it belongs to the IP module, and fixes the index, which has
 * no setter.
 */
package com.renvotra.gold.Serials;

import android.util.Log;

import com.renvotra.gold.PNLanguageUtil;
import com.renvotra.gold.Pgm;

import java.io.Serializable;

public class Config_PGM implements Serializable {

    private byte[] labelRaw;
    private int index;
    private int labelBC = -1;
    private boolean enabled;
    private boolean checked;
    private int delay;
    private boolean isPGMNode;
    private boolean ipModulePgm;
    private Pgm.PGMTimeBase timeBase;
    private byte _optionByte;
    private boolean timerEnabled;

    /**
     * Leaves the index at 0, enabled false, and the label and timeBase null.
     */
    public Config_PGM() {
        Log.d("new pgm config", "");
    }

    /**
     * lbl is not stored; the label starts null, so getLabel returns an empty string until a
     * setLabel call.
     */
    public Config_PGM(String lbl, int ndx, boolean isPg, boolean ipModulePgm) {
        this.labelBC = -1;
        this.enabled = true;
        this.isPGMNode = isPg;
        this.ipModulePgm = ipModulePgm;
        this.labelRaw = null;
        this.index = ndx;
    }

    public boolean isPGM() {
        return isPGMNode;
    }

    public void setPGM(boolean val) {
        isPGMNode = val;
    }

    public void setLabel(byte[] lbl) {
        labelRaw = lbl;
    }

    /**
     * Encodes the text into the raw byte form that getLabelRaw returns and getLabel decodes.
     */
    public void setLabel(String label) {
        this.labelRaw = PNLanguageUtil.GetBytes(label);
    }

    public byte[] getLabelRaw() {
        return labelRaw;
    }

    /**
     * Returns an empty string for a null label instead of passing null to the decoder.
     */
    public String getLabel() {
        return labelRaw == null ? "" : PNLanguageUtil.GetString(labelRaw);
    }

    public int getLabelBC() {
        return labelBC;
    }

    public void setLabelBC(int labelBc) {
        labelBC = labelBc;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean inEnabled) {
        if (!inEnabled) {
            Log.d("", "");
        }
        this.enabled = inEnabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean incheck) {
        this.checked = incheck;
    }

    /**
     * Returns the index fixed when the entry was built.
     */
    public int getStorageIndex() {
        return index;
    }

    public boolean isIpModulePgm() {
        return ipModulePgm;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int inDelay) {
        delay = inDelay;
    }

    public Pgm.PGMTimeBase getTimeBase() {
        return timeBase;
    }

    public void setTimeBase(Pgm.PGMTimeBase timeBase) {
        this.timeBase = timeBase;
    }

    public byte get_optionByte() {
        return _optionByte;
    }

    public void set_optionByte(byte _optionByte) {
        this._optionByte = _optionByte;
    }

    public boolean isTimerEnabled() {

        return timerEnabled;
    }

    public void setTimerEnabled(boolean enable)
    {
        timerEnabled = enable;
    }
}
