/*
 * Decodes read replies from a panel into the Area, Zone and Pgm objects held by the PNPanel base.
 * processRead dispatches on the address: 0x002A is a login reply, 0x002C a single section, and
 * 0x002F a batch of records that _process_0x002f merges by section before passing each merged
 * section to _process_0x002c. That method picks zone, pgm or area parsing by the section byte at
 * index 5. Each parser walks length-prefixed blocks, sends each block to a per-field handler by
 * its type byte, and moves to the next object after a status block. Subclasses supply the object
 * counts and block counters.
 */
package com.renvotra.gold;

import android.content.Context;
import android.util.Log;

import com.google.common.primitives.Bytes;

public abstract class PNUNSP_ReadManager extends PNPanel {

    protected abstract int areaBlockCounter(int aAreaId);
    protected abstract int zoneBlockCounter(int aZoneId, ZoneFeature aZoneFeature);
    protected abstract int pgmBlockCounter(int aPgmId);
    protected abstract int moduleBlockCounter(int aModuleId);

    /**
     * zoneCount bounds the zone handlers, while areaCount and pgmCount stop the area and pgm
     * parsers before they index past their lists.
     */
    protected abstract int zoneCount();
    protected abstract int areaCount();
    protected abstract int pgmCount();
    protected abstract int moduleCount();

    public PNUNSP_ReadManager(String aSerialNo, Context aContext, PNNeware_BASE aNeware) {
        super(aSerialNo, aContext, aNeware);
    }

    private Object area1;

    /**
     * Returns the masked bit itself, not 0 or 1: bit 5 of 0x20 gives 32, so every caller tests the
     * result against 0.
     */
    static int processByteReader(byte aByte, int aBitPosition) {
        return aByte & (1 << aBitPosition);
    }

    /**
     * Login reply: needs exactly 10 bytes and stores the user id from byte 5 and the rights from
     * byte 6 before the check, so they are kept even when the reply is rejected; it returns true
     * only when byte 2 is 0.
     */
    private boolean _process_0x002a(byte[] aData) {
        Log.d("parsing", "login request");
        if (10 != aData.length)
            return false;
        this._userId = aData[5];
        this._userRights = aData[6];
        if (aData[2] == 0x00)
            return true;
        return false;
    }

    // <editor-fold defaultstate="collapsed" desc="unified (0x002f) parsing">
    // Collects consecutive records of the same section and hands each section to the parser
    private void _process_0x002f(byte[] aData) {
        Log.d("parsing", "zone assignment (unified)");
        if (aData.length < 6)
            return;
        // Skips the 3-byte frame header; aData[2] is the record count, and aData[5], here
        // origin_data[2], is the pid that sendChunkToParser switches on.
        byte[] origin_data = ArraysEx.copyOfRange(aData, 3, aData.length);
        byte pid = origin_data[2];
        byte[] collected = new byte[0];
        for (int record = 0; record < aData[2]; record++) {
            if (origin_data.length < 8)
                break;
            /**
             * The header is the 7 bytes at offsets 1-7 of the record; header[5] is the section id,
             * and the payload starts at offset 8.
             */
            byte[] header = ArraysEx.copyOfRange(origin_data, 1, 8);
            /**
             * Record length plus 3; a nonzero second byte adds itself and 255 to the first.
             * Example: bytes 20 and 0 give 23, so the payload is offsets 8..22 and the next record
             * starts at 23.
             */
            int chunkLength = ((origin_data[1] & 0xFF) > 0
                    ? (origin_data[0] & 0xFF) + origin_data[1] + 255
                    : origin_data[0] & 0xFF) + 3;
            /**
             * Stops on a record shorter than its own header or longer than the bytes that remain.
             */
            if (chunkLength < 8 || chunkLength > origin_data.length)
                break;
            collected = Bytes.concat(collected, ArraysEx.copyOfRange(origin_data, 8, chunkLength));
            origin_data = ArraysEx.copyOfRange(origin_data, chunkLength, origin_data.length);
            byte section = header[5];
            byte[] sumOfBytes = Bytes.concat(header, collected);
            /**
             * Flushes when no further full record remains or the next one belongs to another
             * section, so consecutive records of one section reach the parser as one payload under
             * the last record's header.
             */
            if (origin_data.length < 8 || section != ArraysEx.copyOfRange(origin_data, 1, 8)[5]) {
                sendChunkToParser(sumOfBytes, chunkLength, pid, origin_data);
                collected = new byte[0];
            }
        }
    }

    /**
     * Only pid 0x2C is parsed; the merged header's byte 5 then acts as the section for
     * _process_0x002c, with parent group 0.
     */
    private void sendChunkToParser(byte[] aSumOfBytes, int aChunkLength, int aPid, byte[] aDataForAllStatus) {
        switch (aPid) {
            case 0x002A:
            case 0x002F:
            case 0x002D:
                break;
            case 0x002C:
                _process_0x002c(aSumOfBytes, 0);
                break;
            default:
                Log.e("Error", "_process_0x002f: unknown address = 0x");
                break;
        }
    }
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="unified (0x002c) parsing">
    // <editor-fold defaultstate="collapsed" desc="-area data">
    private void _process_area_label(Area aArea, byte[] aData) {
        // Empty data leaves the label unchanged; any exception from the counter or setter is
        // printed and swallowed.
        try {
            int bc = areaBlockCounter(0);
            if (aData.length > 0)
                aArea.setLabel(aData, bc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void _process_area_delay(Area aArea, byte[] aData) {
        // The exit delay is the first byte; the caller skips empty packets, so aData[0] exists.
        int bc = blockCounterValue(0);
        aArea.setExitDelay(aData[0], bc);
    }


    private void _process_area_type(Area aArea, byte[] aData) {
        try {
            // The area is enabled when bit 0 of the second byte is set; a packet shorter than 2
            // bytes throws into the catch below.
            aArea.enabled(processByteReader(aData[1], 0x00)!=0);
            aArea.enabled();
        } catch (Exception anEx) {
            anEx.printStackTrace();
        }


    }


    private void _process_area_status(Area aArea, byte[] aData) {
        try {
            // Resets the area's change marks so that the setters below record only this packet's
            // changes.
            aArea.clearChanges();
            byte[] packets_status = ArraysEx.copyOfRange(aData, 0, aData.length);
            // Entry delay is set only when the second byte equals 2 exactly, not as a bit test.
            aArea.inEntryDelay(packets_status[1] == 2);

            // Any of bits 5-7 of the first byte puts the area in alarm; the same value is passed
            // for both arguments.
            aArea.inAlarm(((processByteReader(packets_status[0], 0x05)!=0)
                    | (processByteReader(packets_status[0], 0x06)!=0)
                    | (processByteReader(packets_status[0], 0x07)!=0)),
                    ((processByteReader(packets_status[0], 0x05)!=0)
                            | (processByteReader(packets_status[0], 0x06)!=0)
                            | (processByteReader(packets_status[0], 0x07)!=0)
                    ));

            // Bit 2 of the second byte drives both the was-in-alarm and the alarm-memory flags.
            aArea.wasInAlarm(processByteReader(packets_status[1], 0x02)!=0);
            aArea.alarmInMemory(processByteReader(packets_status[1], 0x02) != 0);

            // Fire (bit 7) outranks audible (bit 6), which outranks silent (bit 5); with none of
            // them set the type is unknown.
            if ((processByteReader(packets_status[0], 0x07) != 0))
                aArea.alarmType(Area.AlarmType.atFireAlarm);
            else if ((processByteReader(packets_status[0], 0x06) != 0))
                aArea.alarmType(Area.AlarmType.atAudibleAlarm);
            else if ((processByteReader(packets_status[0], 0x05) != 0))
                aArea.alarmType(Area.AlarmType.atSilentAlarm);
            else
                aArea.alarmType(Area.AlarmType.atUnknown);

            // Bits are tested from the highest: bit 2 gives 5, else bit 1 gives 4, else bit 0
            // clear with no alarm gives 2, otherwise 1. Example: a first byte of 0x06 has bits 1
            // and 2 set and yields 5.
            int status;

            // status codes as passed to Area.status()
            if (processByteReader(packets_status[0], 0x02)!=0)
                status = 5;
            else if (processByteReader(packets_status[0],0x01)!=0)
                status = 4;
            else if (((processByteReader(packets_status[0],0x00) == 0) && (!aArea.inAlarm())))
                status = 2;
            else
                status = 1;

            // The status is applied only when bits 0 and 1 of the second byte are both clear;
            // otherwise the previous status stays.
            if ((processByteReader(packets_status[1], 0x00)==0) && (processByteReader(packets_status[1], 0x01) == 0)){
                aArea.status(status,true);
            }

            // Reads four bytes, so a shorter packet throws here after the status has already been
            // applied, and the catch below absorbs it.
            Log.d("unified","packets_status: " + packets_status[0]
                    + " " + packets_status[1]
                    + " " + packets_status[2]
                    + " " + packets_status[3]);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="-pgm data">
    private void process_05_pgmData(byte[] aData, int aParentGroup) {
        // Block layout: one skipped byte, the payload size, a type byte, and, when the type
        // exceeds 0x7F, a second type byte added to it. Example: [x, 2, 0xC1, 0x00, s0, s1] gives
        // type 0xC1 with payload s0 s1 at offsets 4-5.
        int pgm_number = 0;
        short blockSize, type;
        byte[] packets, origin_data = aData;
        int dataPointer = 0;
        int length = origin_data.length;
        // length is reset to the buffer size on each pass and reduced by the consumed bytes, so it
        // reaches 0 when the buffer is used up.
        while (length != 0) {
            // dataPointer is 0 at the start of each block, so this skips the first byte of every
            // block.
            dataPointer++;
            if (origin_data.length <= dataPointer + 1)
                break;
            blockSize = (short)(origin_data[dataPointer] & 0xFF);
            length = origin_data.length;
            if (blockSize <= length) {
                type = (short)(origin_data[dataPointer + 1] & 0xFF);
                // >127  2 byte type
                if (type > 0x7F) {
                    if (origin_data.length <= dataPointer + 2)
                        break;
                    type = (short)(type + (origin_data[dataPointer + 2] & 0xFF));
                }
                if (type > 0x7F)
                    dataPointer += 3;
                else
                    dataPointer += 2;
                int dataEnd = blockSize + dataPointer;
                // Stops on a truncated block, or once every pgm up to pgmCount() has received its
                // status block.
                if (dataEnd > origin_data.length || pgm_number >= pgmCount())
                    break;
                packets = ArraysEx.copyOfRange(origin_data, dataPointer, dataEnd);
                origin_data = ArraysEx.copyOfRange(origin_data, dataEnd, origin_data.length);
                length -= dataEnd;

                // Labels attach to the current pgm, and a status block (0xC1) closes it and moves
                // on, so a pgm's label must come before its status.
                switch (type) {
                    case 0x06:
                        _process_pgm_label(_pgms.get(pgm_number), packets);
                        break;
                    case 0xC1:
                        if (packets.length > 0)
                            _process_pgm_status(_pgms.get(pgm_number), packets);
                        pgm_number++;
                        break;
                }
                dataPointer = 0;
            } else {
                break;
            }
        }
    }
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="-zone data">
    private void _process_zone_label(byte[] aData, int aZoneId) {
        // Zone ids outside 0..zoneCount()-1 are ignored.
        if (aZoneId < 0 || aZoneId >= zoneCount())
            return;
        zones().get(aZoneId).setLabel(aData, zoneBlockCounter(0, ZoneFeature.zftLabel));
    }


    private void _process_zone_options(byte[] aData, int aZoneId) {
        int data_pointer = 0;

        if (aZoneId < 0 || aZoneId >= zoneCount())
            return;
        Zone zone = zones().get(aZoneId);
        try {
            // Bypassable when bit 1 of the first byte is set; an empty array is caught and logged
            // instead of thrown.
            zone.bypassable(processByteReader(aData[data_pointer], 0x01) != 0);
        } catch (Exception ex) {
            Log.e("Error: index OUT OF RANGE: " + (2 + aZoneId * 3), "_process_zone_options");
        }
    }


    private void _process_zone_status(byte[] aData, int aZoneId) {
        // Needs at least 2 status bytes and a zone id inside the zone list.
        if (aData.length < 2 || aZoneId < 0 || aZoneId >= zoneCount())
            return;
        Zone zone = zones().get(aZoneId);
        // First byte: bit 1 is tamper, bit 5 is fire loop, bit 4 is open; second byte: bit 3 is
        // bypassed, bit 6 is alarm.
        zone.inTamper(processByteReader(aData[0], 0x01) != 0);
        zone.inFireLoop(processByteReader(aData[0], 0x05) != 0);
        zone.open(processByteReader(aData[0], 0x04) != 0);
        zone.bypassed(processByteReader(aData[1], 0x03) != 0);
        zone.inAlarm(processByteReader(aData[1], 0x06) != 0);

        // At least two areas must exist; only areas 0 and 1 are checked for changes.
        Area _area1 = _areas.get(0);
        Area _area2 = _areas.get(1);

        int change_count=0;

        if ((zone.hasChanged()))
            change_count++;
        if ((_area1.hasChanged()) || (_area2.hasChanged()))
            change_count++;

        // On any change the zone status array is refreshed, and each changed area rebuilds its
        // zone list and clears its marks so the next packet starts clean.
        if (change_count > 0) {
            updateZoneStatusArray(false);
            if (_area1.hasChanged()) {
                _area1.updateZones(false);
                _area1.clearChanges();
            }
            if (_area2.hasChanged()) {
                _area2.updateZones(false);
                _area2.clearChanges();
            }
        }
    }


    /**
     * Maps data[0] to areas: 0 and 1 put the zone in area 0, 2 puts it in area 1, and 3 puts it in
     * both; other values change nothing. A zone is only ever added to an area here, never removed.
     */
    private void _process_zone_area_assignment(byte[] data, int aZoneId){
        if (aZoneId < 0 || aZoneId >= zoneCount())
            return;
        //clear all changed marks from both areas
        Area area1 = _areas.get(0);
        Area area2 = _areas.get(1);
        area1.clearChanges();
        area2.clearChanges();

        Zone zone = zones().get(aZoneId);
        //clear all changed marks from the zone
        zone.clearChanges();

        // Value 0 can only disable the zone, 1 and 2 leave it enabled, and 3 enables it when
        // either area is enabled. Example: value 3 with area 0 disabled and area 1 enabled leaves
        // the zone enabled and in both lists.
        switch (data[0]) {
            case 0:
                if (!area1.enabled())
                    zone.enabled(false);
                if (!area1.zonesContains(zone)){
                    area1.zonesAdd(zone,false);
                }
                break;
            case 1:
                if (!area1.enabled())
                    zone.enabled(false);
                if (!area1.zonesContains(zone))
                    area1.zonesAdd(zone,false);
                zone.enabled(true);
                break;
            case 2:
                if (!area2.enabled())
                    zone.enabled(false);
                if (!area2.zonesContains(zone))
                    area2.zonesAdd(zone,false);
                zone.enabled(true);
                break;
            case 3:
                if (!area1.enabled() && !area2.enabled())
                    zone.enabled(false);
                else
                    zone.enabled(true);

                if (!area1.zonesContains(zone)){
                    area1.zonesAdd(zone,false);
                }

                if (!area2.zonesContains(zone)){
                    area2.zonesAdd(zone,false);
                }
                break;
        }
    }
   // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="-_process_0x002c">
    private void _process_0x002c(byte[] aData, int aParentGroup) {
        // Needs at least the 7-byte header; byte 5 is the section, and section payloads start at
        // byte 7.
        if (aData.length < 7)
            return;
        switch (aData[5]) {
            case 0x01:
                // Zone data gets the whole array and strips the header itself, numbering zones
                // from aParentGroup.
                process_01_zonesData(aData, aParentGroup);
                break;
            case 0x05:
                process_05_pgmData(ArraysEx.copyOfRange(aData, 7, aData.length), aParentGroup);
                break;
            case 0x08:
                process_08_areaData(ArraysEx.copyOfRange(aData, 7, aData.length));
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same block framing as the pgm parser, except that a type above 0x7F only skips its
     * second byte instead of adding it, so 0xC0 matches directly.
     */
    private void process_08_areaData(byte[] aData) {
        int area_num = 0;
        short blockSize, type;
        byte[] packets, origin_data = aData;
        int dataPointer = 0;
        int length = origin_data.length;

        while (length != 0) {
            dataPointer++;
            if (origin_data.length <= dataPointer + 1)
                break;
            blockSize = (short)(origin_data[dataPointer] & 0xFF);
            length = origin_data.length;
            if (blockSize <= length) {
                type = (short) (origin_data[dataPointer + 1] & 0xFF);
                // >127: header carries an extra byte
                if (type > 0x7F)
                    dataPointer += 3;
                else
                    dataPointer += 2;

                int dataEnd = blockSize + dataPointer;
                if (dataEnd > origin_data.length || area_num >= areaCount())
                    break;
                packets = ArraysEx.copyOfRange(origin_data, dataPointer, dataEnd); //buffer the fragment
                origin_data = ArraysEx.copyOfRange(origin_data, dataEnd, origin_data.length); //buffer back the new offset position for next fragment
                length -= dataEnd;

                // Delay, type and label blocks update the current area; the status block (0xC0)
                // ends it and advances to the next area, up to areaCount().
                switch (type) {
                    case 0x04:
                        if (packets.length > 0)
                            _process_area_delay(_areas.get(area_num), packets);
                        break;
                    case 0x05:
                        _process_area_type(_areas.get(area_num), packets);
                        break;
                    case 0x06:
                        _process_area_label(_areas.get(area_num), packets);
                        break;
                    case 0xC0:
                        _process_area_status(_areas.get(area_num), packets);
                        area_num++;
                        break;

                }
                dataPointer = 0;
            } else {
                break;
            }
        }
    }

    /**
     * Blocks are [skipped byte, size, type, payload], with one more header byte before the payload
     * when the type exceeds 0x7F. Example: [x, 2, 0x02, a0, a1] is a 5-byte packet whose
     * assignment payload is a0 a1.
     */
    private void process_01_zonesData(byte[] aData, int aParentGroup) {
        int blockSize, blockCount, zone_num = aParentGroup, zone_num_temp = 0;
        int originDataSize, type, packetSize;
        byte[] packets, origin_data;

        originDataSize = aData.length;
        origin_data = ArraysEx.copyOfRange(aData, 7, aData.length);

        while (originDataSize > 0) {
            if (originDataSize == 1)
                break;
            if (origin_data.length < 3)
                break;
            blockSize = origin_data[1] & 0xFF;
            blockCount = origin_data.length;
            if (blockSize > (blockCount - blockSize))
                break;

            type = origin_data[2] & 0xFF;

            zone_num_temp = zone_num;
            if (type > 0x7F)
                packetSize = blockSize + 4;
            else
                packetSize = blockSize + 3;
            if (packetSize > blockCount)
                break;
            // Takes the last blockSize bytes of the packet, which skips its header.
            packets = ArraysEx.copyOfRange(origin_data, packetSize - blockSize, packetSize);
            origin_data = ArraysEx.copyOfRange(origin_data, packetSize, origin_data.length);

            // originDataSize becomes the remaining byte count and ends the loop at 0 or 1.
            originDataSize = blockCount - packetSize;

            // Every record before a status block (0xC0) applies to the current zone, starting at
            // aParentGroup; the status block advances the zone number.
            switch (type) {
                case 0x02:
                    if (packets.length > 0) {
                        _process_zone_area_assignment(packets, zone_num_temp);
                    }
                    break;
                case 0x03:
                    if (packets.length > 0) {
                        _process_zone_options(packets, zone_num_temp);
                    }
                    break;
                case 0x09:
                    if (packets.length > 0) {
                        _process_zone_label(packets, zone_num_temp);
                    }
                    break;
                case 0xC0:
                    if (packets.length > 0) {
                        _process_zone_status(packets, zone_num);
                    }
                    zone_num++;
                    break;

                default:
                    break;
            }
        }
    }

    private void _process_pgm_label(Pgm aPgm, byte[] aData) {
        aPgm.setLabel(aData);
    }


    /**
     * The state comes from the first byte; the pgm is always marked enabled, and checked only when
     * that byte is 0.
     */
    private void _process_pgm_status(Pgm aPgm, byte[] aData) {
        aPgm.state(aData[0]);
        aPgm.setEnabled(true);
        aPgm.setChecked(aData[0] == 0x00);
    }
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="-processRead">
    public void processRead(short addr,byte[] aData){
        // Compares the address as unsigned 16 bits; for 0x002C, byte 3 becomes the parent group,
        // which is the first zone number.
        switch (addr & 0xFFFF) {
            case 0x002A:
                _process_0x002a(aData);
                break;
            case 0x002C:
                if (aData.length >= 7)
                    _process_0x002c(aData, aData[3]);
                break;
            case 0x002D:
                break;
            case 0x002F:
                _process_0x002f(aData);
                break;
            default:
                Log.e("Error", "processRead: unknown address = 0x" + Integer.toHexString(addr & 0xFFFF));
                break;
        }
    }
    //</editor-fold>
}
