/*
 * Extends the 7.10 panel handling with one change: action commands are reported as supported.
 */
package com.renvotra.gold;

import android.content.Context;

import java.io.IOException;

public class PNSP5500V7_30 extends PNSP5500V7_10{

    public PNSP5500V7_30(String panelSN, Context appContext, PNNeware_BASE ipModule) throws IOException {
        super(panelSN, appContext, ipModule);
    }

    @Override
    public boolean supportsActionCommands() {
        return true;
    }
}
