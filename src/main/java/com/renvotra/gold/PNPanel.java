package com.renvotra.gold;

import android.content.Context;

public class PNPanel {
    public enum PanelType_e { ptUnknown, ptEVO48, ptEVO96, ptEVO192, ptEVOVHD, ptSP4000, ptMG5000, ptMG5050, ptMG5075, ptSP5500, ptSP6000, ptSP65, ptSP7000, ptUNIFIED_PANEL_BASIC, ptUNIFIED_PANEL_ADVENCED }
    public enum AreaAction { acDisarm, acArm, acStay, acSleep }
    public enum PanelPanicType { pptPolice, pptMedical, pptFire }
    public enum EnumUCL { uclFourDigits, uclSixDigits }
    public enum ZoneFeature { zftLabel }
    public PNPanel(String serialNo, Context context, PNNeware_BASE module) {
    }
}
