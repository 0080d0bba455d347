package com.renvotra.gold;

import android.content.Context;

public class PNMGSP extends PNMGSP_ReadManager {
    public PNMGSP(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
    }
}
