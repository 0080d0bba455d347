/*
 * Behaves like its parent panel, except that action commands are reported as supported.
 */
package com.renvotra.gold;

import android.content.Context;

import java.io.IOException;

public class PNSP65V7_30 extends PNSP65V7_10 {


    public PNSP65V7_30(String id, Context ctx, PNNeware_BASE module) throws IOException {
        super(id, ctx, module);
    }

    @Override
    public boolean supportsActionCommands() {
        return true;
    }
}
