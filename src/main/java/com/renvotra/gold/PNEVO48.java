package com.renvotra.gold;

import android.content.Context;

/**
 * EVO48: four areas, 48 zones; the EVO family's reads and commands as they are.
 */
public class PNEVO48 extends PNEVO {

    public PNEVO48(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
        _panelType = PanelType_e.ptEVO48;
    }

    @Override
    public String panelTypeDescription() {
        return "EVO48";
    }
}
