/*
 * Adds panic and clear-alarm-in-memory commands to the 6.90 driver. Each command builds a fixed
 * 38-byte frame with length, command code, user id and checksum. It hands the frame to
 * sendControlCommand with the caller's callbacks and returns true without checking the result.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.IOException;

public class PNSP6000V7_10 extends PNSP6000V6_90 {


    public PNSP6000V7_10(String modelType, Context context, PNNeware_BASE devCom) throws IOException {
        super(modelType, context, devCom);
    }

    @Override
    public boolean sendPanicType(PNPanel.PanelPanicType panicType, int partnitionIndex, TAction<String>[] good, TAction<String>[] bad) {
        // Frame layout: length at bytes 0 and 2, 0x40 at byte 1, command 0x1A at byte 3, then
        // partition and panic type. Bytes 35 and 36 hold the user id low byte first, so 0x0102
        // becomes 0x02, 0x01.
        byte[] controlCommand = new byte[38];
        controlCommand[0] = (byte) 38;
        controlCommand[1] = 0x40;
        controlCommand[2] = (byte) 38;
        controlCommand[3] = 0x1A;
        controlCommand[4] = (byte) partnitionIndex;
        // The enum's ordinal is sent, so reordering PanelPanicType changes the value the panel
        // receives.
        controlCommand[5] = (byte) panicType.ordinal();
        controlCommand[6] = (byte) _userId;
        controlCommand[33] = (byte) 6;
        controlCommand[35] = (byte) (_userId & 0xff);
        controlCommand[36] = (byte) ((_userId >> 8) & 0xff);
        // The checksum covers bytes 1 to 36, a length of 38 - 2 = 36, and goes in the last byte.
        controlCommand[37] = checksum(ArraysEx.copyOfRange(controlCommand, 1, 37), (controlCommand[0] - 2));

        sendControlCommand(controlCommand, good, bad);


        return true;
    }

    @Override
    public boolean clearAlarmInMemory(TAction<String>[] good, TAction<String>[] bad) {
        // Same frame as sendPanicType, with command 0x1B and the user id at byte 4; unset bytes
        // stay 0.
        byte[] controlCommand = new byte[38];
        controlCommand[0] = (byte) 38;
        controlCommand[1] = 0x40;
        controlCommand[2] = (byte) 38;
        controlCommand[3] = 0x1B;

        controlCommand[4] = (byte) _userId;

        controlCommand[35] = (byte) (_userId & 0xff);
        controlCommand[36] = (byte) ((_userId >> 8) & 0xff);
        controlCommand[37] = checksum(ArraysEx.copyOfRange(controlCommand, 1, 37), (controlCommand[0] - 2));

        sendControlCommand(controlCommand, good, bad);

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
