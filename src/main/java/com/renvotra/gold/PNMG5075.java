/*
 * MG5075 panel model that reuses the 7.10 behaviour. It sets its own panel type after the parent
 * constructor runs and enables action commands by software version and revision.
 */
package com.renvotra.gold;

import android.content.Context;

import java.io.IOException;

public class PNMG5075 extends PNMG5050V7_10 {
    public PNMG5075(String panelSerialNo, Context appContext, PNNeware_BASE module) throws IOException
    {
        super(panelSerialNo, appContext, module);
        _panelType = PNPanel.PanelType_e.ptMG5075;
    }

    /**
     * For example, version 1.15 gives false, while 1.16 and 2.0 give true.
     */
    @Override
    public boolean supportsActionCommands()
    {
        // Any version above 1 supports it; version 1 needs revision 16 or later.
        return _swVer > 1 || (_swVer == 1 && _swRev >= 16);
    }

    @Override
    public String panelTypeDescription()
    {
        return "MG5075";
    }
 }
