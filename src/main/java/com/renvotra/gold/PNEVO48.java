package com.renvotra.gold;

import android.content.Context;

public class PNEVO48 extends PNEVO {
    public PNEVO48(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
    }
}
