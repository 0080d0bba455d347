package com.renvotra.gold;

import android.content.Context;

import java.io.IOException;

/**
 * Created class PNSP6000V5_20.java at package com.renvotra.gold
 *  SP6000 panels communication file for version 5.20
 *
 */
public class PNSP6000V5_20 extends PNSP6000 {

    /**
     * Constructor
     *
     * @param panelSN    The panel serial number
     * @param appContext application context
     * @param ipModule   GoldIP module
     * @throws IOException
     */
    public PNSP6000V5_20(String panelSN, Context appContext, PNNeware_BASE ipModule) throws IOException {
        super(panelSN, appContext, ipModule);
    }

    /**
     * Prepare the command for reading the panel status
     * according to the version of the panel
     *
     * @return The command bytes
     */
    @Override
    byte[] prepareSystemStatusCommandArray() {
        // five status block reads
        return new byte[]{32, (byte) 0x80, 0x07,
                32, (byte) 0x80, 0x00,
                32, (byte) 0x80, 0x01,
                32, (byte) 0x80, 0x02,
                32, (byte) 0x80, 0x08};
    }

    /**
     * This version reports 16 PGMs. Its status command above always asks for the five status
     * blocks, so the zone-assignment read that PNSP6000 can choose is never requested.
     */
    @Override
    public int pgmCount() {
        return 16;
    }
}
