package com.renvotra.gold;

import android.content.Context;

/**
 * EVOHD from 7.15: nothing beyond the previous EVOHD version.
 */
public class PNEVOHDV7_15 extends PNEVOHDV7_10 {

    public PNEVOHDV7_15(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
    }
}
