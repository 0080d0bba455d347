/*
 * Base panel for the SP7000 family: the constructor sets the panel type after the parent setup,
 * and future panic is reported as supported.
 */
package com.renvotra.gold;

import android.content.Context;

import java.io.IOException;

public class PNSP7000 extends PNMGSP {
    public PNSP7000(String id, Context context, PNNeware_BASE aModule) throws IOException {
        super(id, context, aModule);
        _panelType = PNPanel.PanelType_e.ptSP7000;
    }

    @Override
    public String panelTypeDescription() {
        return "SP7000";
    }

    @Override
    public boolean supportsFuturePanic() {
        return true;
    }


}
