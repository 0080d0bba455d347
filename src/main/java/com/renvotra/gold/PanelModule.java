/*
 * Holds the trouble flags for one module and reads or writes its label and serial through the
 * panel config entry at this module's index, so that entry must exist before these accessors are
 * used.
 */
package com.renvotra.gold;

public class PanelModule {

    private int _index;
    boolean _enabled;
    int _labelEepromAddress;
    private PNPanel _panel;

    public int index() { return _index; }
    public int labelEepromAddress() { return _labelEepromAddress; }




    String label() {
        return _panel._config.modules[_index].getLabel();
    }

    int labelBC() {  return _panel._config.modules[_index].getLabelBC();  }

    //set the new device name
    void setLabel(byte[] aLabel, int aBlockCounter) {
        // A block counter of 0xFFFF is stored as 0x10000; any other value is stored as given.
        _panel._config.modules[_index].setLabel(aLabel);
        if (aBlockCounter == 0xFFFF)
            aBlockCounter++;
        _panel._config.modules[_index].setLabelBC(aBlockCounter);

    }

    String serialNo() { return _panel._config.modules[_index].getSerialNumber();  }
    void setSerialNo(String aSerialNo) {  _panel._config.modules[_index].setSerialNumber(aSerialNo);  }

    boolean _inMissing;
    boolean _inTamper;
    boolean _inRomError;
    boolean _inTLMTrouble;
    boolean _inFailToCom;
    public boolean _inAcLost;
    public boolean _inBatteryFailure;
    boolean _inAuxiliaryOutputOverload;
    boolean _inRfJam;

    public PanelModule(PNPanel aPanel, int aIndex, int aLabelEepromAddress) {
        _panel = aPanel;
        _index = aIndex;
        _labelEepromAddress = aLabelEepromAddress;
        _enabled = false;
        _inMissing = false;
        _inTamper = false;
        _inRomError = false;
        _inTLMTrouble = false;
        _inFailToCom = false;
        _inAcLost = false;
        _inBatteryFailure = false;
        _inAuxiliaryOutputOverload = false;
        _inRfJam = false;
    }


    /**
     * Only an enabled module reports trouble, and only the missing, tamper, AC loss, battery
     * failure and output overload flags count; the ROM, TLM, communication and RF jam flags do
     * not.
     */
    public boolean hasTrouble() {
        return _enabled && (_inMissing || _inTamper || _inAcLost || _inBatteryFailure || _inAuxiliaryOutputOverload);
    }

    // check if its missing keypad
    boolean inMissingKeypad(){
        // A serial shorter than two characters never counts; otherwise the first two characters
        // must match one of three listed prefixes while the module is enabled and missing.
        if (serialNo().length() < 2)
            return false;
        String devId = serialNo().substring(0, 2);
        return _enabled && (_inMissing && (devId.equals("D4") || devId.equals("1B") || devId.equals("1E")));
    }
}
