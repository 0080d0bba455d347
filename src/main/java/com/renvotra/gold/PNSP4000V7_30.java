/*
 * Inherits all behavior from PNSP4000V7_10 and only changes supportsActionCommands to report true.
 */
package com.renvotra.gold;

import android.content.Context;

import java.io.IOException;

public class PNSP4000V7_30 extends PNSP4000V7_10 {
    public PNSP4000V7_30(String panelSerialNo, Context appContext, PNNeware_BASE PNNeware_BASE) throws IOException {
        super(panelSerialNo, appContext, PNNeware_BASE);
    }

    @Override
    public boolean supportsActionCommands() {
        return true;
    }
}
