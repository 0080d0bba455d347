/*
 * Extends the 6.90 panel handling with panic and clear-alarm-in-memory support, both always
 * reported as available. Each command is one 38-byte frame that carries the user id and ends in a
 * checksum, and it goes to sendControlCommand with the caller's callbacks.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.IOException;

public class PNSP5500V7_10 extends PNSP5500V6_90 {


    public PNSP5500V7_10(String panelSN, Context appContext, PNNeware_BASE ipModule) throws IOException {
        super(panelSN, appContext, ipModule);
    }

    /**
     * @return True if PANIC commands are supported
     */
    @Override
    public boolean supportsPanic() {
        return true;
    }

    @Override
    public boolean sendPanicType(PNPanel.PanelPanicType panicType, int partition , TAction<String>[] onSuccess, TAction<String>[] onError) {
        // Byte 0 holds the frame length, 38, and any byte not set stays 0. The partition and the
        // panic type's ordinal are each cut to a single byte.
        byte[] getSystemStatus = new byte[38];
        getSystemStatus[0] = (byte) 38;
        getSystemStatus[1] = 64;
        getSystemStatus[2] = (byte) (0x26);
        getSystemStatus[3] = (byte) 0x1A;
        getSystemStatus[4] = (byte) partition;
        getSystemStatus[5] = (byte) panicType.ordinal();
        // Byte 6 takes the low byte of the user id. Bytes 35 and 36 carry the id again, low byte
        // first: 0x0102 gives 0x02, then 0x01.
        getSystemStatus[6] = (byte) _userId;
        getSystemStatus[33] = 6;
        getSystemStatus[35] = (byte) (_userId &0xff);
        getSystemStatus[36] = (byte) ((_userId >> 8) &0xff);
        // The checksum covers bytes 1 to 36, which is every byte except the length byte and the
        // checksum itself.
        getSystemStatus[37] = checksum(ArraysEx.copyOfRange(getSystemStatus, 1, 37), 0x24);
        sendControlCommand(getSystemStatus, onSuccess, onError);
        // Returns true whatever sendControlCommand reports, so callers learn the outcome only
        // through onSuccess or onError.
        return true;
    }

    /**
     * @return True if Clear alarm in memory commands are supported
     */
    @Override
    public boolean supportsClearAlarmInMemory() {
        return true;
    }

    /**
     * Clear the alarm in the panels memory
     * @param onSuccess action for success
     * @param onError action for error
     * @return TRUE if successful
     */
    @Override
    public boolean clearAlarmInMemory(TAction<String>[] onSuccess, TAction<String>[] onError) {
        // Uses the panic frame's layout, but with 0x1B at byte 3 and the user id's low byte at
        // byte 4.
        byte[] command = new byte[38];
        command[0] = (byte) 38;
        command[1] = 64;
        command[2] = (byte) (0x26);
        command[3] = (byte) 0x1B;
        command[4] = (byte) _userId;
        command[35] = (byte) (_userId &0xff);
        command[36] = (byte) ((_userId >> 8) &0xff);
        command[37] = checksum(ArraysEx.copyOfRange(command, 1, command.length -1), 0x24);
        sendControlCommand(command, onSuccess, onError);
        return true;
    }
}
