package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.IUtilityKey;
import com.renvotra.gold.Interfaces.TAction;

import java.io.IOException;

/**
 * EVO192 from 2.70: the keypad's utility keys. They follow the PGMs in the PGM list (their config
 * is marked as not a PGM) and are pulsed by number.
 */
public class PNEVO192V2_70 extends PNEVO192 implements IUtilityKey {

    public PNEVO192V2_70(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
        for (int i = pgmCount() - utilityKeyCount(); i < pgmCount(); i++) {
            _pgms.get(i).config().setPGM(false);
        }
    }

    @Override
    public int utilityKeyCount() {
        return 16;
    }

    @Override
    public int pgmCount() {
        return super.pgmCount() + utilityKeyCount();
    }

    /** Key numbers start at 1 after the PGMs. */
    @Override
    public boolean pulseUtilityKey(Pgm pgm, TAction<String>[] good, TAction<String>[] bad) {
        int key = pgm.index() - (pgmCount() - utilityKeyCount()) + 1;
        if (key < 1 || key > utilityKeyCount()) return false;
        byte[] v = new byte[5];
        v[0] = 0x40;
        v[1] = (byte) v.length;
        v[2] = ACTION_UTILITY_KEY;
        v[3] = (byte) key;
        try {
            return sendControlCommand(wrapForMultiCMD(sealed(v)), good, bad);
        } catch (IOException e) {
            return false;
        }
    }
}
