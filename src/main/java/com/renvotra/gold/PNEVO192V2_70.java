package com.renvotra.gold;

import android.content.Context;

public class PNEVO192V2_70 extends PNEVO192 {
    public PNEVO192V2_70(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
    }
}
