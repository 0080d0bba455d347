/*
 * A PNMG5000 whose status poll always reads 0x8000, 0x8001, 0x8002, 0x8007 and 0x8008 in that
 * order, with no block counter check; it inherits all PGM writes.
 */
package com.renvotra.gold;

import android.content.Context;

import java.io.IOException;

public class PNMG5000V5_20 extends PNMG5000{

    public PNMG5000V5_20(String oem, Context context, PNNeware_BASE parent) throws IOException {
        super(oem, context, parent);
    }

    @Override
    byte[] prepareSystemStatusCommandArray(){
        return new byte[]{0x20, (byte) 0x80, 0x00,0x20,(byte) 0x80, 0x01,0x20,(byte) 0x80, 0x02, 0x20, (byte) 0x80, 0x07, 0x20, (byte) 0x80, 0x08};
    }

    @Override
    public int pgmCount() {
        return 16;
    }

}
