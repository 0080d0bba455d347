/*
 * Sends panic and clear-alarm-in-memory requests as fixed 38-byte commands through
 * sendControlCommand, and reports both features as supported. Each command carries its length, a
 * command code, the user id and a checksum stored in the last byte.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.IOException;

public class PNMG5000V7_10 extends PNMG5050V6_90

{
    public PNMG5000V7_10(String panelSerialNo, Context appContext, PNNeware_BASE module )throws IOException
    {
        super(panelSerialNo, appContext, module);
    }

    /**
     * Byte 6 takes the low byte of _userId, and bytes 35 and 36 hold it low then high: _userId
     * 0x0123 gives 0x23 at byte 6, then 0x23 and 0x01 at the end. The result is true whatever the
     * send reports; outcomes go to actions and onError.
     */
    @Override
    public boolean sendPanicType(PNPanel.PanelPanicType panicType, int areaIndex, TAction<String>[] actions, TAction<String>[] onError)
    {
        byte[] panicTypeSubmitArray = new byte[38];
        panicTypeSubmitArray[0] = (byte) panicTypeSubmitArray.length;//Msg Length
        panicTypeSubmitArray[1] = (byte) 0x40;//Mem Location
        panicTypeSubmitArray[2] = (byte) panicTypeSubmitArray.length;//In-Mem length
        panicTypeSubmitArray[3] = (byte) 0x1a;//Panic Type Command Code
        panicTypeSubmitArray[4] = (byte) areaIndex;//Area
        panicTypeSubmitArray[5] = (byte) panicType.ordinal();//Panic Type
        panicTypeSubmitArray[6] = (byte) this._userId;

        panicTypeSubmitArray[33] = (byte) 0x06;

        panicTypeSubmitArray[35] = (byte) (this._userId & 0xff); //User Id low and high bytes
        panicTypeSubmitArray[36] = (byte) ((this._userId >> 8) & 0xff);

        // The checksum is taken over the range from index 1 up to 0x25, with 0x24 as its length,
        // so length byte 0 and the checksum byte itself are left out.
        panicTypeSubmitArray[0x25] = this.checksum(ArraysEx.copyOfRange(panicTypeSubmitArray, 1, 0x25), 0x24);//Checksum
        this.sendControlCommand(panicTypeSubmitArray, actions, onError);
        return true;
    }

    /**
     * Same layout as the panic command, but with command code 0x1b and the user id low byte at
     * index 4; bytes 0x23 and 0x24 hold it in low-high order.
     */
    @Override
    public boolean clearAlarmInMemory(TAction<String> actions[], TAction<String>[] onError)
    {
        byte[] clearAlarmInMemoryArray = new byte[38];
        clearAlarmInMemoryArray[0] = (byte) clearAlarmInMemoryArray.length;//Msg Length
        clearAlarmInMemoryArray[1] = (byte) 0x40;//Mem Location
        clearAlarmInMemoryArray[2] = (byte) clearAlarmInMemoryArray.length;//In-Mem length
        clearAlarmInMemoryArray[3] = (byte) 0x1b;//Clear Alarm in memory command Code

        clearAlarmInMemoryArray[4] = (byte) this._userId;

        clearAlarmInMemoryArray[0x23] = (byte) (this._userId & 0xff); //User Id low and high bytes
        clearAlarmInMemoryArray[0x24] = (byte) ((this._userId >> 8) & 0xff);

        clearAlarmInMemoryArray[0x25] = this.checksum(ArraysEx.copyOfRange(clearAlarmInMemoryArray, 1, 0x25), 0x24);//Checksum
        this.sendControlCommand(clearAlarmInMemoryArray, actions, onError);
        return true;
    }

    @Override
    public boolean supportsClearAlarmInMemory()
    {
        return true;
    }

    @Override
    public boolean supportsPanic()
    {
        return true;
    }

}
