package com.renvotra.gold;

import android.content.Context;

public class PNEVO extends PNPanel {
    public PNEVO(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
    }
}
