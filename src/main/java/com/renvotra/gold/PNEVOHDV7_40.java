/*
 * Declares the EVOHD panel from 7.40, which keeps everything from 7.15 and reports that action
 * commands are supported.
 */
package com.renvotra.gold;

import android.content.Context;

/**
 * EVOHD from 7.40: what PNEVO192V7_40 adds, action commands.
 */
public class PNEVOHDV7_40 extends PNEVOHDV7_15 {

    public PNEVOHDV7_40(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
    }

    @Override
    public boolean supportsActionCommands() {
        return true;
    }
}
