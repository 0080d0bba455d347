/*
 * SP65 variant that always polls with the fixed five-address status request, skipping its parent's
 * block-counter comparison and zone assignment read, and reports 16 PGMs.
 */
package com.renvotra.gold;

import android.content.Context;

import java.io.IOException;

public class PNSP65V5_20 extends PNSP65 {

    /**
     * Construct an instance of SP65
     */
    public PNSP65V5_20(String panelSerialNo, Context appContext, PNNeware_BASE module) throws IOException {

        super(panelSerialNo, appContext, module);
    }

    @Override
    byte[] prepareSystemStatusCommandArray() {

        return new byte[]{(byte) 0x20, (byte) 0x80, (byte) 0x07, (byte) 0x20, (byte) 0x80, (byte) 0x00, (byte) 0x20, (byte) 0x80, (byte) 0x01, (byte) 0x20, (byte) 0x80, (byte) 0x02, (byte) 0x20, (byte) 0x80, (byte) 0x08};
    }

    @Override
    public int pgmCount() {
        return 16;
    }
}
