/*
 * Builds and sends two fixed-size control frames, a panic command and a clear-alarm-in-memory
 * command, each carrying the current _userId and a trailing checksum, and reports both features as
 * supported.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

public class PNEVO192V7_15 extends PNEVO192V7_10 {


    public PNEVO192V7_15(String serNum, Context context, PNNeware_BASE module) throws Exception {
        super(serNum, context, module);
    }


    @Override
	public boolean sendPanicType(PNPanel.PanelPanicType panicType, int areaToPanic, TAction<String>[] actionsOnSuccess, TAction<String>[] actionsOnFailure) {
		byte[] Command = new byte[12];

        Command[0] = (byte) 0xC;
        Command[1] = (byte) 0x40;
        Command[2] = (byte) 0xB;
        Command[3] = (byte) 0x9;

        // User id goes in big-endian order: an _userId of 0x0102 puts 0x01 in byte 7 and 0x02 in
        // byte 8, while bytes 4 to 6 stay zero.
        Command[7] = (byte) (_userId >> 8 & 0xFF);
        Command[8] = (byte) (_userId & 0xFF);

        Command[9] = (byte) panicType.ordinal();
        // One bit per area, so area 2 gives 0x04; areas 8 and up shift past the low byte and the
        // cast leaves 0.
        Command[10] = (byte) (1<<areaToPanic);

        // The checksum covers bytes 1 to 10 and leaves out byte 0.
        Command[11] = checksum(ArraysEx.copyOfRange(Command, 1, 11), 10);
        sendControlCommand(Command, actionsOnSuccess, actionsOnFailure);
        return true;
	}


    @Override
	public  boolean clearAlarmInMemory(TAction<String>[] actionsOnSuccess, TAction<String>[] actionsOnFailure)
    {
        byte[] Command = new byte[10];

        Command[0] = (byte) 0xA;
        Command[1] = (byte) 0x40;
        Command[2] = (byte) 0x9;
        Command[3] = (byte) 0xA;

        Command[7] = (byte) (_userId >> 8 & 0xFF);
        Command[8] = (byte) (_userId & 0xFF);

        // Here the checksum covers bytes 1 to 8, again leaving out byte 0.
        Command[9] = checksum(ArraysEx.copyOfRange(Command, 1, 9), 8);
        sendControlCommand(Command, actionsOnSuccess, actionsOnFailure);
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
