/*
 * Marks the panel as supporting action commands and otherwise keeps every behaviour of
 * PNSP7000V7_10 unchanged.
 */
package com.renvotra.gold;

import android.content.Context;

import java.io.IOException;

public class PNSP7000V7_30 extends PNSP7000V7_10 {


    public PNSP7000V7_30(String panelSerialNo, Context appContext, PNNeware_BASE ownerModule) throws IOException {
        super(panelSerialNo, appContext, ownerModule);
    }

    @Override
    public boolean supportsActionCommands() {
        return true;
    }
}
