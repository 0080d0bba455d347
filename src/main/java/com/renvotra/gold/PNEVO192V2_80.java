package com.renvotra.gold;

import android.content.Context;

/**
 * EVO192 from 2.80: the base of the 3.10, 4.75 and EVOHD versions.
 */
public class PNEVO192V2_80 extends PNEVO192V2_70 {

    public PNEVO192V2_80(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
    }
}
