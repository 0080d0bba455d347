/*
 * Serves an SP4000 firmware whose status poll is always the fixed five reads of block 0x20, so the
 * block counter and needToReadZoneAssignmentData never affect it; all other behaviour comes from
 * PNSP4000.
 */
package com.renvotra.gold;

import android.content.Context;

import java.io.IOException;

public class PNSP4000V5_12 extends PNSP4000 {
    public PNSP4000V5_12(String panelSerialNo, Context appContext, PNNeware_BASE module) throws IOException {
        super(panelSerialNo, appContext, module);
    }

    byte[] prepareSystemStatusCommandArray() {
        byte[] systemStatusCommandArray;
        systemStatusCommandArray = new byte[]{0x20, (byte) 0x80, 0x07, 0x20, (byte) 0x80, 0x00, 0x20, (byte) 0x80, 0x01, 0x20, (byte) 0x80, 0x02, 0x20, (byte) 0x80, 0x08};

        return systemStatusCommandArray;
    }
}
