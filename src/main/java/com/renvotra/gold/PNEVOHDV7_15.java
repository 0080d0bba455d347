package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

/**
 * EVOHD from 7.15: what PNEVO192V7_15 adds, panic and clearing the alarm in memory.
 */
public class PNEVOHDV7_15 extends PNEVOHDV7_10 {

    public PNEVOHDV7_15(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
    }

    /** 12 bytes: its length, 0x40 0x0B 0x09, the user (high byte first) at 7, the panic type's ordinal, the area as a bit, the checksum of bytes 1..10. */
    @Override
    public boolean sendPanicType(PNPanel.PanelPanicType panicType, int areaToPanic, TAction<String>[] actionsOnSuccess, TAction<String>[] actionsOnFailure) {
        byte[] command = new byte[12];
        command[0] = (byte) 0xC;
        command[1] = (byte) 0x40;
        command[2] = (byte) 0xB;
        command[3] = (byte) 0x9;
        command[7] = (byte) (_userId >> 8 & 0xFF);
        command[8] = (byte) (_userId & 0xFF);
        command[9] = (byte) panicType.ordinal();
        command[10] = (byte) (1 << areaToPanic);
        command[11] = checksum(ArraysEx.copyOfRange(command, 1, 11), 10);
        sendControlCommand(command, actionsOnSuccess, actionsOnFailure);
        return true;
    }

    /** 10 bytes: its length, 0x40 0x09 0x0A, the user (high byte first) at 7, the checksum of bytes 1..8. */
    @Override
    public boolean clearAlarmInMemory(TAction<String>[] actionsOnSuccess, TAction<String>[] actionsOnFailure) {
        byte[] command = new byte[10];
        command[0] = (byte) 0xA;
        command[1] = (byte) 0x40;
        command[2] = (byte) 0x9;
        command[3] = (byte) 0xA;
        command[7] = (byte) (_userId >> 8 & 0xFF);
        command[8] = (byte) (_userId & 0xFF);
        command[9] = checksum(ArraysEx.copyOfRange(command, 1, 9), 8);
        sendControlCommand(command, actionsOnSuccess, actionsOnFailure);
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
