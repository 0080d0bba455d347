/*
 * Serializable holder for a user's raw label bytes, storage index, labelBC value and enabled flag;
 * getLabel decodes the bytes through PNLanguageUtil. The public constructor sets the index, starts
 * the user disabled with a null label and a labelBC of -1, and does not keep lbl.
 */
package com.renvotra.gold.Serials;

import com.renvotra.gold.PNLanguageUtil;

import java.io.Serializable;

public class Config_User implements Serializable {

    private byte[] labelRaw;
    private int index;
    private int labelBC = -1;
    private boolean enabled = false;

    private Config_User() {
        super();
    }

    public Config_User(String lbl, int ndx) {
        super();
        this.labelBC = -1;
        this.enabled = false;
        this.labelRaw = null;
        this.index = ndx;
    }

    public byte[] getLabelRaw() {
        return labelRaw;
    }

    public String getLabel() {
        return PNLanguageUtil.GetString(labelRaw);
    }

    /**
     * Returns the index set by the constructor; there is no setter for it.
     */
    public int getStorageIndex() {
        return index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean inEnabled) {
        this.enabled = inEnabled;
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
}
