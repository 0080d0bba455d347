/*
 * Uses a fixed status poll with no zone assignment read and reports 16 PGMs; the rest comes from
 * the parent class.
 */
package com.renvotra.gold;

import android.content.Context;

import java.io.IOException;

public class PNMG5050V5_20 extends PNMG5050 {

    /**
     * Same five entries as the parent's fixed list, but ordered 0, 1, 2, 7, 8; bcValue is not
     * consulted here.
     */
    @Override
    byte[] prepareSystemStatusCommandArray() {
        return new byte[]{32, -128, (byte) 0, 32, -128, (byte) 1, 32, -128, (byte) 2, 32, -128, (byte) 7, 32, -128, (byte) 8};
    }

    public PNMG5050V5_20(String panelSerialNo, Context appContext, PNNeware_BASE module) throws IOException {
        super(panelSerialNo, appContext, module);
    }


    @Override
    public int pgmCount() {
        return 16;
    }
}
