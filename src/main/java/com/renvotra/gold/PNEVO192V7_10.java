package com.renvotra.gold;

import android.content.Context;
import android.util.Log;

public class PNEVO192V7_10 extends PNEVO192V6_90{
    public PNEVO192V7_10(String sn, Context ctx, PNNeware_BASE module) throws Exception {
        super(sn, ctx, module);
    }

    /***
     * {@inheritDoc}
     *
     */
    @Override
    byte[] prepare_EVO_4_Door_(DoorModel[] doors, int lockState) {
        if(null == doors || 0 == doors.length) {
            Log.e("Error", "EVO_4_Door_: Invalid door array");
            return null;
        }
        /*
         * 0x11 0x40 0x11 0x02 xx xx xx xx xx xx Operation Code Reserved Reserved
         * 55 User ID CS
         */
        byte[] command = new byte[18];
        command[0] = 0x11;//dataHeader
        command[1] = 0x40;//moduleType
        command[2] = 0x11;//command number
        command[3] = 0x02;//2 bytes Update from Eprom cycle counter
        for(DoorModel door : doors) {
            int offset = door.index();
            // Door bits fill bytes 7..10. Door 10 sets bit 2 of byte 8.
            int offsetInByte = 7 + ((byte)offset/8);
            byte toOr = command[offsetInByte];
            command[offsetInByte] = (byte)((1 << (offset % 8)) | toOr);
        }
        command[11] = (byte)lockState;
        command[14] = 0x55;
        // The user ID is sent low byte first.
        command[15] = (byte)(_userId & 0xff);
        command[16] = (byte)((_userId >> 8) & 0xff);
        // The checksum covers bytes 1..16, leaving out the 0x11 header, and is stored in byte 17.
        command[17] = checksum(ArraysEx.copyOfRange(command, 1, 17), command.length - 2);

        return command;
    }
}
