/*
 * Adds a builder for a 7-byte command frame that carries the value from getUserRights in byte 4.
 */
package com.renvotra.gold;

import android.content.Context;

public class PNEVOHDV6_85 extends PNEVOHDV4_75 {


    PNEVOHDV6_85(String serNum, Context context, PNNeware_BASE module) throws Exception {
        super(serNum, context, module);
    }

    byte[] prepare_EVO_92_(){
        byte[] command = new byte[7];
        command[0] = (byte) 0x92; //command
        command[1] = 7; //length
        command[2] = 0x0;
        command[3] = 0x0;
        command[4] = (byte) getUserRights();
        command[5] = 0x0;
        // The checksum is computed over all 7 bytes while byte 6 is still zero.
        command[6] = checksum(ArraysEx.copyOfRange(command, 0, command.length), command.length);
        return command;
    }
}
