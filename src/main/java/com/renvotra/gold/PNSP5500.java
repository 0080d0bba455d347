/*
 * Sets the panel type to ptSP5500 after the PNMGSP constructor runs, describes the panel as SP5500
 * and reports future panic as supported.
 */
package com.renvotra.gold;

import android.content.Context;

import java.io.IOException;

public class PNSP5500 extends PNMGSP {
    public PNSP5500(String panelSerialNo, Context appContext, PNNeware_BASE PNNeware_BASE) throws IOException {
        super(panelSerialNo, appContext, PNNeware_BASE);
        _panelType = PNPanel.PanelType_e.ptSP5500;
    }

    @Override
    public String panelTypeDescription() {
        return "SP5500";
    }

    @Override
    public boolean supportsFuturePanic() {
        return true;
    }
}
