/*
 * Adds panic and clear-alarm-in-memory commands as 38-byte frames. Each frame repeats its length
 * in bytes 0 and 2, carries 0x40 in byte 1 and the command code in byte 3, and holds the user id
 * little-endian in bytes 35 and 36. It ends with a checksum over bytes 1 to 36, and both methods
 * return true whatever the send returns.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.IOException;

public class PNSP65V7_10 extends PNSP65V6_90 {

    public PNSP65V7_10(String id, Context ctx, PNNeware_BASE module) throws IOException {
        super(id, ctx, module);
    }

    @Override
    public boolean sendPanicType(PNPanel.PanelPanicType panicType, int aIndex, TAction<String> succ[], TAction<String> fail[]) {

        byte[] scmd = new byte[(byte) 38];
        scmd[0] = (byte) 38;
        scmd[1] = 0x40;
        scmd[2] = (byte) 38;
        scmd[3] = 0x1A;
        scmd[4] = (byte) aIndex;
        // Byte 5 is the enum ordinal, so reordering PanelPanicType changes the byte that is sent;
        // byte 6 keeps only the low byte of _userId.
        scmd[5] = (byte) panicType.ordinal();
        scmd[6] = (byte) _userId;

        scmd[33] = 0x06;
        scmd[35] = (byte) (_userId & 0xFF);
        scmd[36] = (byte) ((_userId >> 8) & 0xFF);
        // copyOfRange(1, 37) yields 36 bytes, which matches the length argument.
        scmd[37] = checksum(ArraysEx.copyOfRange(scmd, 1, 37), 36);
        sendControlCommand(scmd, succ, fail);

        return true;
    }

    @Override
    public boolean clearAlarmInMemory(TAction<String> succ[], TAction<String> fail[]) {
        byte[] scmd = new byte[(byte) 0x26];
        scmd[0] = (byte) 0x26;
        scmd[1] = 0x40;
        scmd[2] = (byte) 0x26;
        scmd[3] = 0x1B;
        scmd[4] = (byte) _userId;

        scmd[35] = (byte) (_userId & 0xFF);
        scmd[36] = (byte) ((_userId >> 8) & 0xFF);
        scmd[37] = checksum(ArraysEx.copyOfRange(scmd, 1, 37), 36);
        sendControlCommand(scmd, succ, fail);

        return true;
    }

    @Override
    public boolean supportsClearAlarmInMemory() {
        return true;
    }

    @Override
    public boolean supportsPanic() {
        return true;
    }

}
