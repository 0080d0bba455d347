package com.renvotra.gold;

import android.content.Context;

/**
 * EVOHD from 6.90: nothing beyond the previous EVOHD version.
 */
public class PNEVOHDV6_90 extends PNEVOHDV6_85 {

    public PNEVOHDV6_90(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
    }
}
