/*
 * Reads reply fields at fixed byte offsets, each masked to an unsigned value, from a buffer left
 * in ByteBuffer's default big-endian order.
 */
package com.renvotra.gold;

import java.nio.ByteBuffer;

public class PNNewarePacketReply {

    private ByteBuffer buf;

    public PNNewarePacketReply(byte[] data) {

        buf = ByteBuffer.wrap(data);
    }

    public int GetPacketLength() { return buf.capacity(); }
    public byte[] GetPacket() {
        buf.position(0);
        return buf.array();
    }
    /**
     * Copies the 16 bytes at offsets 1 to 16, so it needs at least 17 bytes; byte 1 is also what
     * GET_REP_SS returns.
     */
    public byte[] Key() {
        byte[] key = new byte[PNNewarePacket.NEIP_SESSION_KEY_LEN];
        buf.position(1);
        buf.get(key, 0, key.length);
        return key;
    }

    public short GET_REP_RR() { return (short)(((short)buf.get(0)) & 0x00FF); }
    public short GET_REP_SS() { return (short)(((short)buf.get(1)) & 0x00FF); }
    public short GET_REP_HV() { return (short)(((short)buf.get(17)) & 0x00FF); }
    public short GET_REP_HR() { return (short)(((short)buf.get(18)) & 0x00FF); }
    public short GET_REP_SV() { return (short)(((short)buf.get(19)) & 0x00FF); }
    public short GET_REP_SR() { return (short)(((short)buf.get(20)) & 0x00FF); }
    public short getDeviceType() {return (short)(((short)buf.get(21)) & 0x00FF); }

    private enum ipModuleType {
        UNKNOWN_TYPE("UNKNOWN"),
        IP150("IP150"),
        IP160("IP160");

        private final String value;

        ipModuleType(String value) {
            this.value = value;
        }
    }
    /**
     * Byte 7 selects the label: 0x6C gives "IP150", 0x8F or 0x96 gives "IP160", and anything else
     * "UNKNOWN".
     */
    public String GET_REP_MD() {
        short val = (short)(((short)buf.get(7)) & 0x00FF);

        switch (val) {
            case 0x6C:
                return ipModuleType.IP150.value;
            case 0x8F:
            case 0x96:
                return ipModuleType.IP160.value;
            default:
                return ipModuleType.UNKNOWN_TYPE.value;
        }
    }
    /**
     * Reads offsets 21 to 24 as one big-endian int, overlapping the byte getDeviceType reads;
     * needs at least 25 bytes.
     */
    public int GET_REP_SN() { return buf.getInt(21); }

    public short GET_PID_SV() { return (short)(((short)buf.get(9)) & 0x00FF); }
    public short GET_PID_SR() { return (short)(((short)buf.get(10)) & 0x00FF); }
    public short GET_PID_SB() { return (short)(((short)buf.get(11)) & 0x00FF); }

    public boolean isDeviceIP100() {
        return (((short)buf.get(21)) & 0x00FF) == 0x70;
    }

    public boolean isDeviceIP150() {
        return (((short)buf.get(21)) & 0x00FF) == 0x71;
    }

    public boolean isDeviceIP150Plus() {
        return (((short)buf.get(21)) & 0x00FF) == 0x72;
    }
}
