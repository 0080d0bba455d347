/*
 * Polls status with the same five three-byte reads, each starting 0x20 0x80, whatever the block
 * counter holds, and limits the panel to 16 PGMs.
 */
package com.renvotra.gold;

import android.content.Context;

import java.io.IOException;

public class PNSP5500V5_20 extends PNSP5500 {
    public PNSP5500V5_20(String panelSerialNo, Context appContext, PNNeware_BASE PNNeware_BASE) throws IOException {
        super(panelSerialNo, appContext, PNNeware_BASE);
    }

    @Override
    byte[] prepareSystemStatusCommandArray() {
        byte[] retArray = new byte[]{
                (byte) 0x20, (byte) 0x80, 0x07,
                (byte) 0x20, (byte) 0x80, 0x00,
                (byte) 0x20, (byte) 0x80, 0x01,
                (byte) 0x20, (byte) 0x80, 0x02,
                (byte) 0x20, (byte) 0x80, 0x08};
        return retArray;
    }

    @Override
    public int pgmCount() {
        return 16;
    }
}
