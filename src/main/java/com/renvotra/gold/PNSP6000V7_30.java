/*
 * Panel driver that inherits all behaviour from PNSP6000V7_10 and also reports support for action
 * commands.
 */
package com.renvotra.gold;

import android.content.Context;

import java.io.IOException;

public class PNSP6000V7_30 extends PNSP6000V7_10  {

    public PNSP6000V7_30(String modelType, Context context,  PNNeware_BASE devCom) throws IOException {
        super(modelType,context,devCom);
    }

    @Override
    public boolean supportsActionCommands() {
        return true;
    }
}
