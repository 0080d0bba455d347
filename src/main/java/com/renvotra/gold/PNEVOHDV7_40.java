package com.renvotra.gold;

import android.content.Context;

public class PNEVOHDV7_40 extends PNEVOHDV7_15 {
    public PNEVOHDV7_40(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
    }
}
