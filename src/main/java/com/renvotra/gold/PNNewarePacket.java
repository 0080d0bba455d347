/*
 * Wraps one packet as a little-endian ByteBuffer: a 16-byte header followed by payload. A new
 * packet is built from its payload with the header filled with padding. The SET_HDR_* methods then
 * write single fields at fixed offsets without moving the position, and the GET_HDR_* methods read
 * them back unsigned.
 */
package com.renvotra.gold;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class PNNewarePacket {

    public static final int NEIP_START_BYTE = 0xAA;
    public static final int NEIP_PADDING_BYTE = 0xEE;
    public static final int NEIP_HEADER_LEN = 16;

    public static final int NEIP_br9600 = 0x00;
    public static final int NEIP_br19200 = 0x01;
    public static final int NEIP_br38400 = 0x02;
    public static final int NEIP_br57600 = 0x03;
    public static final int NEIP_br57600MG = 0x83;
    public static final int NEIP_brAuto = 0xFF;

    public static final int NEIP_cdIpToNe = 1;
    public static final int NEIP_cdNeToIp = 3;
    public static final int NEIP_cdPnToNe = 2;
    public static final int NEIP_cdNeToPn = 4;

    public static final int NEIP_DATA_BLOCK_LEN = 16;
    public static final int NEIP_USER_LABEL_LEN = 16;
    public static final int NEIP_PASSWORD_LEN = 16;
    public static final int NEIP_SESSION_KEY_LEN = 16;
    /**
     * Flag values are distinct bits and can be OR'd before SET_HDR_FL, e.g. 0x01 | 0x10 gives
     * 0x11.
     */
    public static final int NEIP_FL_ENCRYPTED = 1;
    public static final int NEIP_FL_UPLOAD_DOWNLOAD = 2;
    public static final int NEIP_FL_INSTALLER = 8;
    public static final int NEIP_FL_EXT_NEWARE = 0x10;
    public static final int NEIP_FL_EXT_NEWARE_LIVEEVENTS = 0x20;
    public static final int NEIP_FL_EXT_NEWARE_KEEPALIVE = 0x40;

    private ByteBuffer buf;
    public int GetPacketLength() { return buf.limit(); }
    /**
     * Returns the backing array itself, so later header writes show through in it.
     */
    public byte[] GetPacket() {
        buf.position(0);
        return buf.array();
    }
    public int GetPacketDataLength() { return buf.capacity() - NEIP_HEADER_LEN; }
    /**
     * Copies from offset 16 up to the limit, e.g. a 21-byte packet yields 5 payload bytes; a
     * packet shorter than 16 bytes throws NegativeArraySizeException.
     */
    public byte[] GetPacketData() {
        int len = GetPacketLength() - NEIP_HEADER_LEN;
        byte[] d = new byte[len];
        buf.position(NEIP_HEADER_LEN);
        buf.get(d, 0, len);
        return d;
    }

    public PNNewarePacket(ByteBuffer data) {
        buf = data;
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.position(0);
    }

    public PNNewarePacket(byte[] data, boolean newPacket) {
        if(newPacket) {
            // Header bytes no setter writes, offset 10 and 12 to 15, keep the padding value.
            byte[] bufTmp = new byte[data.length + NEIP_HEADER_LEN];
            Arrays.fill(bufTmp, 0, NEIP_HEADER_LEN, (byte) NEIP_PADDING_BYTE);
            buf = ByteBuffer.wrap(bufTmp);
            buf.position(NEIP_HEADER_LEN);
            buf.put(data);
        }
        else
            buf = ByteBuffer.wrap(data);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.position(0);
    }

    public void SET_HDR_ID(int id) {
        buf.put(0, (byte)(id & 0xFF));
    }
    public void SET_HDR_LL(int s ) {
        // Writes the 16-bit length at offsets 1 and 2, low byte first because of the little-endian
        // order.
        buf.putShort(1, (short)(s & 0xFFFF));
    }
    public void SET_HDR_CD(int o) {
        buf.put(3, (byte)(o & 0xFF));
    }
    public void SET_HDR_FL(int f) {
        buf.put(4, (byte)(f & 0xFF));
    }
    public void SET_HDR_CM(int c) {
        buf.put(5, (byte)(c & 0xFF));
    }
    public void SET_HDR_SC(int s) {
        buf.put(6, (byte)(s & 0xFF));
    }
    public void SET_HDR_WT(int w) {
        buf.put(7, (byte)(w & 0xFF));
    }
    public void SET_HDR_SB(int s) {
        buf.put(8, (byte)(s & 0xFF));
    }
    public void SET_HDR_ET(int e) {
        buf.put(9, (byte)(e & 0xFF));
    }
    public void SET_Sequence_Id(int s) { buf.put(11, (byte)(s & 0xFF)); }


    public short GET_HDR_ID() { return (short)((short)buf.get(0) & 0x00FF); }
    /**
     * Unlike the other getters this stays signed, so lengths above 32767 read back negative.
     */
    public short GET_HDR_LL() { return buf.getShort(1); }
    public short GET_HDR_CD() { return (short)((short)buf.get(3)& 0x00FF); }
    public short GET_HDR_FL() { return (short)((short)buf.get(4)& 0x00FF); }
    public short GET_HDR_CM() { return (short)((short)buf.get(5)& 0x00FF); }
    public short GET_HDR_SC() { return (short)((short)buf.get(6)& 0x00FF); }
    public short GET_HDR_WT() { return (short)((short)buf.get(7)& 0x00FF); }
    public short GET_HDR_SB() { return (short)((short)buf.get(8)& 0x00FF); }
    public short GET_HDR_ET() { return (short)((short)buf.get(9)& 0x00FF); }

}
