package com.renvotra.gold;

import android.content.Context;
import android.util.Log;

/**
 * EVOHD from 7.10: what PNEVO192V7_10 adds, the door command that carries the user.
 */
public class PNEVOHDV7_10 extends PNEVOHDV6_90 {

    public PNEVOHDV7_10(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
    }

    /** 0x11 0x40 0x11 0x02, the door map in bytes 7..10, the operation in 11, 0x55, the user (low byte first), the checksum of bytes 1..16. */
    @Override
    byte[] prepare_EVO_4_Door_(DoorModel[] doors, int lockState) {
        if (null == doors || 0 == doors.length) {
            Log.e("Error", "EVO_4_Door_: Invalid door array");
            return null;
        }
        byte[] command = new byte[18];
        command[0] = 0x11;
        command[1] = 0x40;
        command[2] = 0x11;
        command[3] = 0x02;
        for (DoorModel door : doors) command[7 + door.index() / 8] |= (byte) (1 << (door.index() % 8));
        command[11] = (byte) lockState;
        command[14] = 0x55;
        command[15] = (byte) (_userId & 0xff);
        command[16] = (byte) ((_userId >> 8) & 0xff);
        command[17] = checksum(ArraysEx.copyOfRange(command, 1, 17), command.length - 2);
        return command;
    }
}
