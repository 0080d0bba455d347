/*
 * Adds panic and clear-alarm-in-memory commands as 38-byte frames and reports support for both.
 * Each frame holds its own length in byte 2 and a command code in byte 3. The user id sits low
 * byte first in bytes 35 and 36, and byte 37 is a checksum over bytes 1 through 36; unset bytes
 * stay zero.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.IOException;

public class PNSP4000V7_10 extends PNSP4000V6_90 {
    public PNSP4000V7_10(String panelSerialNo, Context appContext, PNNeware_BASE PNNeware_BASE) throws IOException {
        super(panelSerialNo, appContext, PNNeware_BASE);
    }

    @Override
    public boolean sendPanicType(PNPanel.PanelPanicType panicType, int partitionIndex, TAction<String> good[], TAction<String> bad[]) {
        byte[] CMD = new byte[38];
        CMD[0] = 0x26;
        CMD[1] = 0x40;
        CMD[2] = (byte) CMD.length;
        CMD[3] = 0x1A;
        CMD[4] = (byte) partitionIndex;
        // The panic type is sent as its enum ordinal, so reordering PanelPanicType changes the
        // code sent.
        CMD[5] = (byte) panicType.ordinal();
        CMD[6] = (byte) _userId;
        CMD[33] = (byte) 0x06;
        CMD[35] = (byte) (_userId & 0xFF);
        CMD[36] = (byte) ((_userId >> 8) & 0xFF);
        CMD[37] = checksum(ArraysEx.copyOfRange(CMD, 1, CMD.length - 1), CMD.length - 2);

        // The send result is not returned; the caller learns the outcome only through good and
        // bad.
        sendControlCommand(CMD, (TAction[]) good, (TAction[]) bad);
        return true;
    }

    @Override
    public boolean clearAlarmInMemory(TAction<String> good[], TAction<String> bad[]) {
        byte[] CMD = new byte[38];
        CMD[0] = 0x26;
        CMD[1] = 0x40;
        CMD[2] = (byte) CMD.length;
        CMD[3] = 0x1B;
        CMD[4] = (byte) _userId;
        CMD[35] = (byte) (_userId & 0xFF);
        CMD[36] = (byte) ((_userId >> 8) & 0xFF);
        CMD[37] = checksum(ArraysEx.copyOfRange(CMD, 1, CMD.length - 1), CMD.length - 2);

        sendControlCommand(CMD, (TAction[]) good, (TAction[]) bad);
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
