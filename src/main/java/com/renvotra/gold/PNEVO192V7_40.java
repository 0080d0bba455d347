/*
 * Sends the same panel commands as PNEVO192V7_15 and differs only in reporting action commands as
 * supported.
 */
package com.renvotra.gold;

import android.content.Context;

public class PNEVO192V7_40 extends PNEVO192V7_15 {


    public PNEVO192V7_40(String serNum, Context context, PNNeware_BASE module) throws Exception {
        super(serNum, context, module);
    }

    @Override
    public boolean supportsActionCommands() {
        return true;
    }


}
