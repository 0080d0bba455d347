package com.renvotra.gold;

import android.content.Context;

/**
 * EVOHD from 7.40: nothing beyond the previous EVOHD version.
 */
public class PNEVOHDV7_40 extends PNEVOHDV7_15 {

    public PNEVOHDV7_40(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
    }
}
