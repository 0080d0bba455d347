package com.renvotra.gold;

import android.content.Context;

/**
 * EVOHD from 7.10: nothing beyond the previous EVOHD version.
 */
public class PNEVOHDV7_10 extends PNEVOHDV6_90 {

    public PNEVOHDV7_10(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
    }
}
