/*
 * SP7000 variant with sixteen PGMs whose status request is a fixed list of five reads, each 0x20
 * followed by the two-byte addresses 0x8007, 0x8000, 0x8001, 0x8002 and 0x8008.
 */
package com.renvotra.gold;

import android.content.Context;

import java.io.IOException;

public class PNSP7000V5_20 extends PNSP7000 {
    public PNSP7000V5_20(String id, Context context, PNNeware_BASE aModule) throws IOException {
        super(id, context, aModule);
    }

    @Override
    byte[] prepareSystemStatusCommandArray() {
        return new byte[]{
                0x20, (byte) 0x80, 7,
                0x20, (byte) 0x80, 0,
                0x20, (byte) 0x80, 1,
                0x20, (byte) 0x80, 2,
                0x20, (byte) 0x80, 8};
    }

    @Override
    public int pgmCount() {
        return 16;
    }

}
