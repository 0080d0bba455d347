/*
 * Adds panic and clear-alarm-memory commands to the 6.90 panel model. Both build a 38-byte frame
 * laid out as follows: bytes 0 and 2 hold the length, byte 1 is 0x40, byte 3 is a command code,
 * and bytes 35 and 36 hold the user id low and high. The last byte is a checksum over bytes 1
 * through 36. The frame is passed to sendControlCommand, and true is returned without waiting for
 * the result.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.IOException;

public class PNMG5050V7_10 extends PNMG5050V6_90 {
    public PNMG5050V7_10(String panelSerialNo, Context appContext, PNNeware_BASE module) throws IOException
    {
        super(panelSerialNo, appContext, module);
    }

    @Override
    public boolean supportsPanic()
    {
        return true;
    }

    @Override
    public boolean sendPanicType(PNPanel.PanelPanicType panicType, int areaNo, TAction<String>[] goodAction, TAction<String>[] badAction)
    {
        byte[] panicCommand = new byte[38];
        panicCommand[0] = (byte)panicCommand.length;
        panicCommand[1] = 0x40;
        panicCommand[2] = panicCommand[0];
        panicCommand[3] = 0x1A;
        // Byte 5 carries the enum ordinal, so reordering PanelPanicType changes what is sent.
        panicCommand[4] = (byte)areaNo;
        panicCommand[5] = (byte) panicType.ordinal();
        // Only the low 8 bits of the user id fit here; the full value is in bytes 35 and 36.
        panicCommand[6] = (byte)_userId;// user id
        panicCommand[33] = 6;
        panicCommand[35] = (byte)(_userId & 0xff);
        panicCommand[36] = (byte)((_userId >> 8) & 0xff);
        // copyOfRange(1, 37) gives the 36 bytes after the length byte, matching the length
        // argument of 36.
        panicCommand[panicCommand.length - 1] = checksum(ArraysEx.copyOfRange(panicCommand, 1, panicCommand.length - 1), (panicCommand.length - 2));
        sendControlCommand(panicCommand, goodAction, badAction);
        return true;
    }

    @Override
    public boolean supportsClearAlarmInMemory()
    {
        return true;
    }

    @Override
    public boolean clearAlarmInMemory(TAction<String>[] goodAction, TAction<String>[] badAction)
    {
        byte[] clearMemoryCommand = new byte[38];
        clearMemoryCommand[0] = (byte)clearMemoryCommand.length;
        clearMemoryCommand[1] = 0x40;
        clearMemoryCommand[2] = clearMemoryCommand[0];
        clearMemoryCommand[3] = 0x1B;
        // In this command byte 4 holds the user id, where the panic frame holds the area number.
        clearMemoryCommand[4] = (byte)_userId;// user id
        clearMemoryCommand[35] = (byte)(_userId & 0xff);
        clearMemoryCommand[36] = (byte)((_userId >> 8) & 0xff);

        clearMemoryCommand[clearMemoryCommand.length - 1] = checksum(ArraysEx.copyOfRange(clearMemoryCommand, 1, clearMemoryCommand.length - 1), (clearMemoryCommand.length - 2));

        sendControlCommand(clearMemoryCommand, goodAction, badAction);
        return true;
    }

}
