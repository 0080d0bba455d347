/*
 * Adds panic and clear-alarm-in-memory commands, each sent as a 38-byte frame with the same
 * header, the user id and a trailing checksum, and reports both features as supported.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.IOException;

public class PNSP7000V7_10 extends PNSP7000V6_90
{

    public PNSP7000V7_10(String panelSerialNo, Context appContext, PNNeware_BASE module) throws IOException 
    {
        super(panelSerialNo, appContext, module);
    }

    /**
     * Bytes not set stay zero. Byte 5 is the enum ordinal, so reordering PanelPanicType changes
     * what the panel receives. Returns true whatever sendControlCommand reports.
     */
    @Override 
    public boolean sendPanicType(PNPanel.PanelPanicType panicType, int _sourceID, TAction<String>[] goodResponseHandlers, TAction<String>[] badResponseHanders) {
        byte[] buffer = new byte[38];
        buffer[0] = (byte) 38;
        buffer[1] = (byte) 64;
        buffer[2] = (byte) 38;//LEN
        buffer[3] = 26;

        buffer[4] = (byte) _sourceID;//ID
        buffer[5] = (byte) panicType.ordinal();
        buffer[6] = (byte) _userId;
        buffer[33] = (byte) 6; //Ver Major
        // Bytes 35 and 36 repeat the user id little-endian; byte 6 holds only its low byte.
        buffer[35] = (byte) (_userId & 0xFF);
        buffer[36] = (byte) ((_userId >> 8) & 0xFF);
        // The checksum covers the 36 bytes from index 1 to 36, leaving out the first byte.
        buffer[37] = checksum(ArraysEx.copyOfRange(buffer, 1, 37), 36);
        sendControlCommand(buffer, goodResponseHandlers, badResponseHanders);
        return true;
    }

    @Override
    public boolean clearAlarmInMemory(TAction<String>[] goodResponseHandlers, TAction<String>[] badResponseHandlers) {
        byte[] buffer = new byte[38];
        buffer[0] = (byte) 38;
        buffer[1] = (byte) 64;
        buffer[2] = (byte) 38;//LEN
        buffer[3] = 27;
        // Here byte 4 carries the user id rather than a source id.
        buffer[4] = (byte) _userId;
        buffer[35] = (byte) (_userId & 0xFF);
        buffer[36] = (byte) ((_userId >> 8) & 0xFF);
        buffer[37] = checksum(ArraysEx.copyOfRange(buffer, 1, 37), 36);
        sendControlCommand(buffer, goodResponseHandlers, badResponseHandlers);
        return true;
    }

    @Override
    public boolean supportsClearAlarmInMemory() {
        return true;
    }

    @Override
    public boolean supportsPanic(){
        return true;
    }
}
