/*
 * Decodes raw memory blocks read from an alarm panel into the zone, PGM, user, area and trouble
 * objects this panel holds. processRead is the single entry point: it turns the 16-bit address
 * into an unsigned value and sends the bytes to one handler per address or address range. Each
 * handler first checks the payload length and returns without changes when it does not match.
 * Label blocks carry two 16-byte labels and are stamped with block counters that subclasses
 * supply. Assignment and status blocks clear change flags, apply bits, count what changed, and
 * rebuild zone status arrays and area zone lists only when something changed.
 */
package com.renvotra.gold;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Subclasses supply the panel sizes and per-item block counters through the abstract methods at
 * the end of this class; the decoding here only indexes into the inherited zone, PGM, user and
 * area lists.
 */
abstract public class PNMGSP_ReadManager extends PNPanel {

    private Object area1;

    public PNMGSP_ReadManager(String serialNumber, Context context, PNNeware_BASE module) {
        super(serialNumber, context, module);
    }

    /**
     * Splits a 32-byte block into two 16-byte labels: bytes 0–15 go to user userIndex and bytes
     * 16–31 go to user userIndex + 1. For example, userIndex 4 fills users 4 and 5. Each label has
     * its own try block, so a failure on the first index, such as a list that is too short, still
     * lets the second label be applied.
     */
    private void _process_2UserLabels(int userIndex, byte[] data) {
        Log.d("parsing", "users");
        // A block of any other length is ignored, so a short read never leaves one label updated
        // and the other stale.
        if (32 != data.length)
            return;
        for (int i = 0; i < 2; i++) {
            byte[] userData = {};
            int aStartingIndex= i * 16;
            int aEndingIndex= aStartingIndex + (16 );
            try {
                userData = ArraysEx.copyOfRange(data, aStartingIndex, aEndingIndex);
                // The counter is always requested with index 0 and fetched again for each label,
                // so both labels of a block carry whatever counter value is current at that
                // moment.
                int blockCounter = userBlockCounter(0);
                get_users().get(i + userIndex).setUserLabel(userData, blockCounter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same 32-byte, two-label layout as the user labels, but applied to zones and stamped with the
     * counter for the label feature. zoneIndex is the first of the two zones filled.
     */
    private void _process_2ZoneLabels(int zoneIndex, byte[] data) {
        Log.d("parsing", "zones");
        if (32 != data.length)
            return;
        for (int i = 0; i < 2; i++) {
            byte[] labelData = {};
            int aStartingIndex= i * 16;
            int aEndingIndex= aStartingIndex + (16 );
            try {
                labelData = ArraysEx.copyOfRange(data, aStartingIndex, aEndingIndex);
                int blockCounter = zoneBlockCounter(0, ZoneFeature.zftLabel);
                zones().get(i + zoneIndex).setLabel(labelData, blockCounter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same two-label layout for PGM outputs. Each label is also persisted through the PGM data
     * source for the module's site. The persist step sits inside the try block, so it runs only
     * when the lookup and setLabel succeed.
     */
    private void _process_2PgmLabels(int aPgmIndex, byte[] aData) {
        Log.d("parsing", "PgmLabels");
        if (32 != aData.length)
            return;
        for (int i = 0; i < 2; i++) {
            byte[] labelData = {};
            int aStartingIndex= i * 16;
            int aEndingIndex= aStartingIndex + (16 );
            try {
                labelData = ArraysEx.copyOfRange(aData, aStartingIndex, aEndingIndex);
                int blockCounter = pgmBlockCounter(0);
                Pgm pgm = _pgms.get(i + aPgmIndex);
                pgm.setLabel(labelData, blockCounter);
                dataSource.getPgmDataSource().updatePgm(pgm, _module._site);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The zone label blocks run from 0x0010 to 0x01f0 in steps of 0x20, and each step moves two
     * zones on. For example, 0x0150 is (0x0150 - 0x0010) / 0x20 = 10 steps, which gives zones 20
     * and 21.
     */
    private void _process_0x0010(byte[] data) {
        _process_2ZoneLabels(0, data);
    }

    private void _process_0x0030(byte[] data) {
        _process_2ZoneLabels(2, data);
    }

    private void _process_0x0050(byte[] data) {
        _process_2ZoneLabels(4, data);
    }

    private void _process_0x0070(byte[] data) {
        _process_2ZoneLabels(6, data);
    }

    private void _process_0x0090(byte[] data) {
        _process_2ZoneLabels(8, data);
    }

    private void _process_0x00b0(byte[] data) {
        _process_2ZoneLabels(10, data);
    }

    private void _process_0x00d0(byte[] data) {
        _process_2ZoneLabels(12, data);
    }

    private void _process_0x00f0(byte[] data) {
        _process_2ZoneLabels(14, data);
    }

    private void _process_0x0110(byte[] data) {
        _process_2ZoneLabels(16, data);
    }

    private void _process_0x0130(byte[] data) {
        _process_2ZoneLabels(18, data);
    }

    private void _process_0x0150(byte[] data) {
        _process_2ZoneLabels(20, data);
    }

    private void _process_0x0170(byte[] data) {
        _process_2ZoneLabels(22, data);
    }

    private void _process_0x0190(byte[] data) {
        _process_2ZoneLabels(24, data);
    }

    private void _process_0x01b0(byte[] data) {
        _process_2ZoneLabels(26, data);
    }

    private void _process_0x01d0(byte[] data) {
        _process_2ZoneLabels(28, data);
    }

    private void _process_0x01f0(byte[] data) {
        _process_2ZoneLabels(30, data);
    }

    /**
     * The PGM label blocks run from 0x0210 to 0x02f0 in steps of 0x20 and cover PGMs 0–15, two per
     * block. For example, 0x0270 fills PGMs 6 and 7.
     */
    private void _process_0x0210(byte[] data) {
        _process_2PgmLabels(0, data);
    }

    private void _process_0x0230(byte[] data) {
        _process_2PgmLabels(2, data);
    }

    private void _process_0x0250(byte[] data) {
        _process_2PgmLabels(4, data);
    }

    private void _process_0x0270(byte[] data) {
        _process_2PgmLabels(6, data);
    }

    private void _process_0x0290(byte[] data) {
        _process_2PgmLabels(8, data);
    }

    private void _process_0x02b0(byte[] data) {
        _process_2PgmLabels(10, data);
    }

    private void _process_0x02d0(byte[] data) {
        _process_2PgmLabels(12, data);
    }

    private void _process_0x02f0(byte[] data) {
        _process_2PgmLabels(14, data);
    }

    /**
     * processRead computes aIndex from the address, so each user block fills users aIndex and
     * aIndex + 1.
     */
    private void _process_0x330(int aIndex, byte[] data) {
        _process_2UserLabels(aIndex, data);
    }

    /**
     * There are exactly two area labels, so the indexes are fixed at 0 and 1 and no offset is
     * passed in.
     */
    private void _process_0x0310(byte[] data) {
        Log.d("parsing", "area labels");
        if (32 != data.length)
            return;
        for (int i = 0; i < 2; i++) {
            byte[] labelData = {};
            int aStartingIndex= i * 16;
            int aEndingIndex= aStartingIndex + (16 );
            try {
                labelData = ArraysEx.copyOfRange(data, aStartingIndex, aEndingIndex);
                int blockCounter = areaBlockCounter(0);
                _areas.get(i).setLabel(labelData, blockCounter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Zone assignment for zones 0–10 uses three bytes per zone: an enable byte, an area byte and
     * an option byte whose bit 0x02 marks the zone bypassable. In the area byte, 1 means area A, 2
     * means area B and 3 means both; any other value leaves the zone out of both areas. A zone is
     * forced disabled when the area or areas it belongs to are disabled. For example, zone 3 reads
     * bytes 9, 10 and 11.
     */
    private void _process_0x0730(byte[] data) {
        Log.d("parsing", "zone assignment (part 1)");
        if (32 != data.length)
            return;

        Area areaA = _areas.get(0);
        Area areaB = _areas.get(1);

        // Area change flags are cleared before any zonesAdd call, so the hasChanged checks below
        // reflect only this block.
        areaA.clearChanges();
        areaB.clearChanges();

        int cChanged = 0;

        for (int i = 0; i < 11; i++) {
            Zone z = zones().get(i);

            z.clearChanges();
            z.enabled(data[i * 3] != 0);
            switch (data[1 + i * 3]) {
                case 1:
                    if (!areaA.enabled())
                        z.enabled(false);
                    areaA.zonesAdd(z, false);
                    break;
                case 2:
                    if (!areaB.enabled())
                        z.enabled(false);
                    areaB.zonesAdd(z, false);
                    break;
                case 3:
                    if (!areaA.enabled() && !areaB.enabled())
                        z.enabled(false);
                    areaA.zonesAdd(z, false);
                    areaB.zonesAdd(z, false);
                    break;
                default:
                    break;
            }

            // the 11th zone has no bypass byte in this block
            try
            {
                // For zone 10 this writes false; _process_0x0750 later sets its real value from
                // that block's byte 0.
                z.bypassable(i<10 ? ( data[i * 3 + 2] & 0x02) != 0 : false);
            }
            catch (Exception ie)
            {
                Log.e("Error: index OUT OF RANGE: " + (i * 3 + 2),"_process_0x0730");
            }


            if (z.hasChanged())
                cChanged++;
        }// for()

        // A change in either area adds just one to the count, because all the count needs to do is
        // make it nonzero.
        if (areaA.hasChanged() || areaB.hasChanged())
            cChanged++;

        // The zone status array is rebuilt before each changed area refreshes its zone list. Each
        // area's flags are then cleared so the next block starts from a clean state.
        if (cChanged > 0) {
            updateZoneStatusArray(false);
            if (areaA.hasChanged()) {
                areaA.updateZones(false);
                areaA.clearChanges();
            }
            if (areaB.hasChanged()) {
                areaB.updateZones(false);
                areaB.clearChanges();
            }
        }
    }

    /**
     * Continues the zone assignment layout. Byte 0 is the bypass byte of zone 10, left over from
     * the previous block. Zones 11–20 then use three bytes each, starting at offset 1; for
     * example, zone 15 (i = 4) reads bytes 13, 14 and 15. Byte 31 is the enable byte of zone 21,
     * whose area and bypass bytes arrive in 0x0770.
     */
    private void _process_0x0750(byte[] data) {
        Log.d("parsing", "zone assignment (part 2)");
        if (32 != data.length)
            return;
        Zone z = zones().get(10);
        z.bypassable((data[0] & 0x02) != 0);

        Area areaA = _areas.get(0);
        Area areaB = _areas.get(1);

        areaA.clearChanges();
        areaB.clearChanges();

        int cChanged = 0;

        for (int i = 0; i < 10; i++) {
            int zI = i + 11;
            Zone iz = zones().get(zI);
            iz.clearChanges();
            iz.enabled(data[1 + i * 3] != 0);
            switch (data[2 + i * 3]) {
                case 1:
                    if (!areaA.enabled())
                        iz.enabled(false);
                    areaA.zonesAdd(iz, false);
                    break;
                case 2:
                    if (!areaB.enabled())
                        iz.enabled(false);
                    areaB.zonesAdd(iz, false);
                    break;
                case 3:
                    if (!areaA.enabled() && !areaB.enabled())
                        iz.enabled(false);
                    areaA.zonesAdd(iz, false);
                    areaB.zonesAdd(iz, false);
                    break;
                default:
                    break;
            }
            iz.bypassable((data[3 + i * 3] & 0x02) != 0);

            if (iz.hasChanged())
                cChanged++;
        }// for()

        // Despite the variable name, this is list index 21. Only its enable flag is applied here,
        // and its change adds to the count.
        Zone zone22 = zones().get(21);
        zone22.clearChanges();
        zone22.enabled(data[31] != 0);

        if (zone22.hasChanged())
            cChanged++;

        if (areaA.hasChanged() || areaB.hasChanged())
            cChanged++;

        if (cChanged > 0) {
            updateZoneStatusArray(false);
            if (areaA.hasChanged()) {
                areaA.updateZones(false);
                areaA.clearChanges();
            }
            if (areaB.hasChanged()) {
                areaB.updateZones(false);
                areaB.clearChanges();
            }
        }

    }

    /**
     * Ends the zone assignment layout. Byte 0 is the area byte of zone 21 and byte 1 is its bypass
     * byte. Zones 22–31 then use three bytes each from offset 2, so the last option byte lands on
     * index 4 + 27 = 31 and the block is used exactly. For zone 21 the area switch adds it to
     * areas without the enable checks the loop applies.
     */
    private void _process_0x0770(byte[] data) {
        Log.d("parsing", "zone assignment (part 3)");
        if (32 != data.length)
            return;

        Area areaA = _areas.get(0);
        Area areaB = _areas.get(1);

        areaA.clearChanges();
        areaB.clearChanges();

        Zone z = zones().get(21);
        z.clearChanges();

        switch (data[0]) {
            case 1:
                areaA.zonesAdd(z, false);
                break;
            case 2:
                areaB.zonesAdd(z, false);
                break;
            case 3:
                areaA.zonesAdd(z, false);
                areaB.zonesAdd(z, false);
                break;
            default:
                break;
        }

        z.bypassable((data[1] & 0x02) != 0);
        // The count starts from zone 21's own change, so a change only to its area or bypass still
        // triggers the rebuild below.
        int cChanged = z.hasChanged() ? 1 : 0;
        for (int i = 0; i < 10; i++) {
            int zI = i + 22;

            Zone iz = zones().get(zI);
            iz.clearChanges();
            iz.enabled(data[2 + i * 3] != 0);
            switch (data[3 + i * 3]) {
                case 1:
                    if (!areaA.enabled())
                        iz.enabled(false);
                    areaA.zonesAdd(iz, false);
                    break;
                case 2:
                    if (!areaB.enabled())
                        iz.enabled(false);
                    areaB.zonesAdd(iz, false);
                    break;
                case 3:
                    if (!areaA.enabled() && !areaB.enabled())
                        iz.enabled(false);
                    areaA.zonesAdd(iz, false);
                    areaB.zonesAdd(iz, false);
                    break;
                default:
                    break;
            }
            iz.bypassable((data[4 + i * 3] & 0x02) != 0);

            if (iz.hasChanged())
                cChanged++;
        }// for()

        // Here each changed area adds to the count separately; only a nonzero total matters.
        if (areaA.hasChanged())
            cChanged++;

        if (areaB.hasChanged())
            cChanged++;

        if (cChanged > 0) {
            updateZoneStatusArray(false);
            if (areaA.hasChanged()) {
                areaA.updateZones(false);
                areaA.clearChanges();
            }
            if (areaB.hasChanged()) {
                areaB.updateZones(false);
                areaB.clearChanges();
            }
        }

    }

    /**
     * Reads bit index 0 of the single byte with processByteReader. A result of 0 selects six-digit
     * user codes and anything else selects four digits.
     */
    private void _process_0x0895(byte[] data) {
        if (1 != data.length)
            return;
        int res = PNUNSP_ReadManager.processByteReader(data[0], 0);

        _userCodeLength = (res == 0) ? EnumUCL.uclSixDigits : EnumUCL.uclFourDigits;

    }// _process_0x0895()

    /**
     * The same panic option byte is copied to every area. Areas do not get separate values.
     */
    private void _process_0x0896(byte[] data) {
        if (1 != data.length)
            return;
        for (Area a : _areas) a.panicOptions = data[0];
    }// _process_0x0896()

    /**
     * System programming block. Area A is always enabled. Bit 0 of byte 0 turns on partitioning
     * and enables area B; when the bit is clear, area B's enabled state is left as it was. Bytes 1
     * and 2 are passed on as one-byte arrays so that the one-byte length checks in the
     * sub-handlers pass.
     */
    private void _process_0x0894(byte[] data) {
        Log.d("parsing", "system programming");
        if (32 != data.length)
            return;

        Area areaA = _areas.get(0);
        Area areaB = _areas.get(1);

        areaA.enabled(true);

        _partitioning = (data[0] & 1) != 0;
        if( _partitioning)
            areaB.enabled(true);

        _process_0x0895(Arrays.copyOfRange(data, 1, 1 + 1));
        _process_0x0896(Arrays.copyOfRange(data, 2, 2 + 1));
    }

    /**
     * One option byte per PGM for up to 16 PGMs, limited by pgmCount. Bit 0 chooses a time base of
     * minutes (set) or seconds (clear), and the whole byte is also stored. Address 0x07a0 is
     * handled by this method too.
     */
    private void _process_0x0884(byte[] data) {
        if (16 != data.length)
            return;

        for (int i = 0; i < pgmCount() && i < 16; i++) {
            Pgm pgm = _pgms.get(i);
            boolean isMin = (data[i] &0x01) != 0;
            pgm.timeBase(isMin ? Pgm.PGMTimeBase.pgmInMin : Pgm.PGMTimeBase.pgmInSec );
           pgm.setOptionByte(data[i]);
        }

    }

    /**
     * One delay byte per PGM, read unsigned so that 0xC8 becomes 200 and not -56. A delay byte of
     * zero disables the timer; any other value enables it.
     */
    private void _process_0x08c0(byte[] data) {
        if (16 != data.length)
            return;

        for (int i = 0; i < pgmCount() && i < 16; i++) {
            Pgm pgm = _pgms.get(i);
            pgm.delay(data[i]&0xff);
            pgm.setTimerEnabled(data[i] != 0);
        }

    }

    /**
     * Entry delays are in bytes 0 (area A) and 1 (area B), and exit delays are in bytes 22 and 23,
     * all unsigned 0–255. Every value is stamped with the counter held in slot 0.
     */
    private void _process_0x08d0(byte[] data) {
        if (32 != data.length)
            return;
        int bCount = blockCounterValue(0);

        Area areaA = _areas.get(0);
        areaA.setEntryDelay(data[0] & 0xff, bCount);
        areaA.setExitDelay(data[22] & 0xff, bCount);

        Area areaB = _areas.get(1);
        areaB.setEntryDelay(data[1] & 0xff, bCount);
        areaB.setExitDelay(data[23] & 0xff, bCount);

    }

    /**
     * Stores the counter byte in slot 0, the same slot index that _process_0x08d0 reads with
     * blockCounterValue(0).
     */
    private void _process_0x1fff(byte[] data) {
        if (1 != data.length)
            return;

        setBlockCounterValue(data[0], 0);
        Log.d("block counter " + data[0], "");
    }

    /**
     * First 32-byte status block. Bytes 0–1 hold global trouble bits, byte 2 power troubles, byte
     * 3 bell troubles and byte 4 communication troubles. Bytes 23–26 hold PGM and bus tamper
     * bitmaps. Zone bitmaps follow: bytes 15–18 for open, 19–22 for tamper and 27–30 for fire
     * loop, one bit per zone, least significant bit first.
     */
    private void _process_0x8000(byte[] data) {
        if (32 != data.length)
            return;

        // set returns the new value and counts how many flags actually change. A fresh instance is
        // made here, so the count covers this block only.
        testSet set = new testSet();

        _globalTrouble.zonesInLowBattery = set.set(_globalTrouble.zonesInLowBattery, (data[0] & 0x01) != 0);
        _globalTrouble.power = set.set(_globalTrouble.power, (data[0] & 0x02) != 0);
        _globalTrouble.bell = set.set(_globalTrouble.bell, (data[0] & 0x04) != 0);
        _globalTrouble.communication = set.set(_globalTrouble.communication, (data[0] & 0x08) != 0);
        _globalTrouble.zonesInTamper = set.set(_globalTrouble.zonesInTamper, (data[0] & 0x10) != 0);
        _globalTrouble.modulesInTamper = set.set(_globalTrouble.modulesInTamper, (data[0] & 0x20) != 0);
        _globalTrouble.fireLoop = set.set(_globalTrouble.fireLoop, (data[0] & 0x40) != 0);
        _globalTrouble.time = set.set(_globalTrouble.time, (data[0] & 0x80) != 0);
        _globalTrouble.wirelessSupervisionLost = set.set(_globalTrouble.wirelessSupervisionLost, (data[1] & 0x01) != 0);
        _globalTrouble.moduleSuperVisionLost = set.set(_globalTrouble.moduleSuperVisionLost, (data[1] & 0x02) != 0);

        // This mirrors the global time bit, so it must run after that bit has been updated above.
        _timeTrouble.timeLost = set.set(_timeTrouble.timeLost, _globalTrouble.time);

        _powerTrouble.lowOrNoBattery = set.set(_powerTrouble.lowOrNoBattery, (data[2] & 0x01) != 0);
        _powerTrouble.acFailure = set.set(_powerTrouble.acFailure, (data[2] & 0x02) != 0);
        _powerTrouble.auxiliaryOutputOverload = set.set(_powerTrouble.auxiliaryOutputOverload, (data[2] & 0x04) != 0);
        _powerTrouble.wirelessKeypadAcLost = set.set(_powerTrouble.wirelessKeypadAcLost, (data[2] & 0x08) != 0);
        _powerTrouble.wirelessKeypadBatteryFailure = set.set(_powerTrouble.wirelessKeypadBatteryFailure, (data[2] & 0x10) != 0);
        _powerTrouble.wirelessRepeaterAcLost = set.set(_powerTrouble.wirelessRepeaterAcLost, (data[2] & 0x20) != 0);
        _powerTrouble.wirelessRepeaterBatteryFailure = set.set(_powerTrouble.wirelessRepeaterBatteryFailure, (data[2] & 0x40) != 0);
        _powerTrouble.wirelessSirenAcLost = set.set(_powerTrouble.wirelessSirenAcLost, (data[2] & 0x80) != 0);
        // This flag comes from byte 1 bit 0x04, not from byte 2 like the other power troubles.
        _powerTrouble.wirelessSirenBatteryFailure = set.set(_powerTrouble.wirelessSirenBatteryFailure, (data[1] & 0x04) != 0);

        _bellTrouble.outputDisconnected = set.set(_bellTrouble.outputDisconnected, (data[3] & 0x01) != 0);
        _bellTrouble.outputOverload = set.set(_bellTrouble.outputOverload, (data[3] & 0x02) != 0);

        _communicationTrouble.telephoneLine = set.set(_communicationTrouble.telephoneLine, (data[4] & 0x01) != 0);
        _communicationTrouble.central1Reporting = set.set(_communicationTrouble.central1Reporting, (data[4] & 0x02) != 0);
        _communicationTrouble.central2Reporting = set.set(_communicationTrouble.central2Reporting, (data[4] & 0x04) != 0);
        _communicationTrouble.pagerFailToCommunicate = set.set(_communicationTrouble.pagerFailToCommunicate, (data[4] & 0x08) != 0);
        _communicationTrouble.voiceFailToCommunicate = set.set(_communicationTrouble.voiceFailToCommunicate, (data[4] & 0x10) != 0);
        _communicationTrouble.computerFailToCommunicate = set.set(_communicationTrouble.computerFailToCommunicate, (data[4] & 0x20) != 0);
        _communicationTrouble.ipReceiver1Reporting = set.set(_communicationTrouble.ipReceiver1Reporting, (data[4] & 0x40) != 0);
        _communicationTrouble.ipReceiver2Reporting = set.set(_communicationTrouble.ipReceiver2Reporting, (data[4] & 0x80) != 0);
        _communicationTrouble.ipUnregistered = set.set(_communicationTrouble.ipUnregistered, (data[1] & 0x10) != 0);
        _communicationTrouble.ipNoService = set.set(_communicationTrouble.ipNoService, (data[1] & 0x20) != 0);
        _communicationTrouble.gsmNoService = set.set(_communicationTrouble.gsmNoService, (data[1] & 0x40) != 0);

        // Bytes 23 and 24 are also read bit by bit in the PGM loop below, where each bit marks one
        // PGM in tamper.
        _tamperTrouble.pgm = set.set(_tamperTrouble.pgm, data[23] != 0 || data[24] != 0);
        _tamperTrouble.bus = set.set(_tamperTrouble.bus, data[25] != 0 || data[26] != 0);
        _supervisionTrouble.wireless.rfJamming = set.set(_supervisionTrouble.wireless.rfJamming, (data[1] & 0x80) != 0);

        int cChanges = 0;
        // Zone index = i * 8 + b. For example, zone 13 (i = 1, b = 5) reads mask 0x20 of bytes 16,
        // 20 and 28.
        for (int i = 0; i < 4; i++) {
            byte mask = 0x01;
            for (int b = 0; b < 8; b++) {
                Zone z = zones().get(i * 8 + b);
                z.clearChanges();
                z.open((data[15 + i] & mask) != 0);
                z.inTamper((data[19 + i] & mask) != 0);
                // Tamper is applied after the open bit, so a zone in tamper always ends up
                // reported as open.
                if (z.inTamper())
                    z.open(true);
                z.inFireLoop((data[27 + i] & mask) != 0);
                // mask is a byte, so the shift from 0x40 narrows to (byte)0x80 = -128. The test
                // still works because data[n] is sign-extended the same way: -128 & -128 is
                // nonzero.
                mask <<= 1;
                if (z.hasChanged())
                    cChanges++;

            }
        }

        //end processing panel status 1



        //process PGMs
        for (int i = 0; i < 2; i++) {
            // One tamper bit per PGM, in bytes 23 and 24, stopping at pgmCount. inTamper returns a
            // boolean, and each true result is counted as a change.
            byte mask = 0x01;
            for (int b = 0; b < 8; b++) {
                int pgmIndex = i * 8 + b;
                if (pgmIndex >= pgmCount())
                    break;
                Pgm pgm = _pgms.get(pgmIndex);
                if (pgm.inTamper((data[23 + i] & mask) != 0)) {
                    cChanges++;
                }
                mask <<= 1;
            }
        }


        // if pgm status changed we need to rewrite zone status array
        if (cChanges > 0) {
            // A change to any zone or PGM rebuilds the status array and every area's zone list.
            updateZoneStatusArray(false);
            for (Area area : _areas) area.updateZones(false);
        }
    }

    /**
     * Second 32-byte status block. Bytes 0–3 hold the zone supervision-loss bitmaps and bytes 9–12
     * the zone low-battery bitmaps. Bytes 4–5 hold PGM supervision bits and bytes 6–7 bus bits,
     * while byte 8 and byte 25 carry module bits. The low nibble of byte 28 is siren tamper. Each
     * area reads two status bytes at 13 + 4 * index and 14 + 4 * index.
     */
    private void _process_0x8001(byte[] data) {
        if (32 != data.length)
            return;

        testSet set = new testSet();
        _tamperTrouble.siren = set.set(_tamperTrouble.siren, (data[28] & 0x0f) != 0);

        // This is set when any of the four zone supervision bitmaps has a bit set.
        _supervisionTrouble.wireless.zone = set.set(_supervisionTrouble.wireless.zone, data[0] != 0 || data[1] != 0 || data[2] != 0 || data[3] != 0);
        int cChanges = 0;
        for (int i = 0; i < 4; i++) {
            byte mask = 0x01;
            for (int b = 0; b < 8; b++) {
                Zone z = zones().get(i * 8 + b);
                z.clearChanges();
                z.inLowBattery((data[9 + i] & mask) != 0);
                z.inSupervisionLost((data[0 + i] & mask) != 0);
                mask <<= 1;
                if (z.hasChanged())
                    cChanges++;
            }
        }
        //end processing panel status 2
        //process PGMs

        for (int i = 0; i < 2; i++) {
            byte mask = 0x01;
            for (int b = 0; b < 8; b++) {
                int pgmIndex = i * 8 + b;
                if (pgmIndex >= pgmCount())
                    break;
                Pgm pgm = _pgms.get(pgmIndex);
                if (pgm.inSupervisionLost((data[4 + i] & mask) != 0)) {
                    cChanges++;
                }
                mask <<= 1;
            }
        }


        _supervisionTrouble.module.pgm = set.set(_supervisionTrouble.module.pgm, data[4] != 0 || data[5] != 0);
        _supervisionTrouble.module.bus = set.set(_supervisionTrouble.module.bus, data[6] != 0 || data[7] != 0);
        _supervisionTrouble.module.other.repeater = set.set(_supervisionTrouble.module.other.repeater
                , (data[8] & 0x01) != 0 || (data[8] & 0x02) != 0);
        // Bit 0x02 of byte 25 counts toward keypad supervision here and also feeds ip_module
        // below.
        _supervisionTrouble.module.other.keypad = set.set(_supervisionTrouble.module.other.keypad
                , (data[8] & 0x04) != 0
                        || (data[8] & 0x08) != 0
                        || (data[8] & 0x10) != 0
                        || (data[8] & 0x20) != 0
                        || (data[8] & 0x40) != 0
                        || (data[8] & 0x80) != 0
                        || (data[25] & 0x01) != 0
                        || (data[25] & 0x02) != 0
        );


        _supervisionTrouble.module.other.ip_module = set.set(_supervisionTrouble.module.other.ip_module
                , (data[25] & 0x02) != 0);
        _supervisionTrouble.module.other.vdmp3 = set.set(_supervisionTrouble.module.other.vdmp3
                , (data[25] & 0x04) != 0);
        _supervisionTrouble.module.other.pcs = set.set(_supervisionTrouble.module.other.pcs
                , (data[25] & 0x08) != 0);
        _supervisionTrouble.module.other.siren = set.set(_supervisionTrouble.module.other.siren
                , (data[25] & 0x80) != 0 || (data[28] & 0x01) != 0 || (data[28] & 0x02) != 0 || (data[28] & 0x04) != 0);


        // Area 0 reads bytes 13 and 14, and area 1 reads bytes 17 and 18.
        for (Area a : _areas) {
            a.clearChanges();

            byte b = data[14 + a.index() * 4];
            a.alarmInMemory((b & 0x04) != 0);
            a.inEntryDelay((b & 0x02) != 0);
            a.inExitDelay((b & 0x01) != 0, true);

            b = data[13 + a.index() * 4];
            int alarmBitmask = b & 0x10;
            a.inAlarm(alarmBitmask != 0, true);
            // b is a signed byte, so b >> 5 is zero only when bits 5–7 are all clear. For example,
            // 0x10 gives 0 and sets wasInAlarm; 0x50 gives 2 and does not; 0x90, which is -112 as
            // a byte, gives -4 and does not.
            a.wasInAlarm(alarmBitmask != 0 && ((b >> 5) == 0));
            // The checks run from the highest bit down, so fire takes precedence over audible and
            // audible over silent. For example, 0xC0 yields atFireAlarm.
            if ((b & 0x80) != 0)
                a.alarmType(Area.AlarmType.atFireAlarm);
            else if ((b & 0x40) != 0)
                a.alarmType(Area.AlarmType.atAudibleAlarm);
            else if ((b & 0x20) != 0)
                a.alarmType(Area.AlarmType.atSilentAlarm);
            else
                a.alarmType(Area.AlarmType.atUnknown);

            // Bit 0x04 yields status 5, bit 0x02 yields 4, and bit 0x01 or an active exit delay
            // yields 1; otherwise the status is 2. For example, b = 0x03 yields 4. inExitDelay was
            // set from byte 14 a few lines above, so that byte also feeds this choice.
            a.status((b & 0x04) != 0 ? 5 :
                      (b & 0x02) != 0 ? 4 :
                       (b & 0x01) != 0 || a.inExitDelay() ? 1 : 2 , true);

            if (a.hasChanged())
                cChanges++;
        }
    }

    /**
     * One byte per zone, taken at the zone's own index. Bit 0x80 is alarm in memory, 0x40 is in
     * alarm and 0x08 is bypassed. This relies on every zone index being between 0 and 31.
     */
    private void _process_0x8002(byte[] data) {
        Log.d("parsing", " panel status 2 - 32 bytes");
        if (32 != data.length)
            return;
        for (Zone z : this.zones()) {
            // Widening to short sign-extends the byte, but bit 7 survives, so the 0x80 test still
            // holds for negative bytes.
            short b = data[z.index()];
            z.clearChanges();
            z.alarmInMemory((b & 0x80) != 0);
            z.inAlarm((b & 0x40) != 0);
            z.bypassed((b & 0x08) != 0);

            z.hasChanged();
        }
    }

    /**
     * One byte per PGM for up to 32 PGMs: bit 0x20 set yields state 1, clear yields state 2. When
     * the PGM list is still empty and the panel is a PNMGSP, that panel allocates the list first.
     * The received flag is set only after a block of the right length.
     */
    private void _process_0x8007(byte[] data) {
        // process pgm outputs data
        Log.d("parsing", " panel status 7 - 32 bytes");
        if (32 != data.length)
            return;
        for (int i = 0; i < pgmCount() && i < 32; i++) {
            if(_pgms.size() == 0 && this._module._panel instanceof PNMGSP)
                ((PNMGSP)_module._panel)._allocPgmsArray();

            Pgm p = _pgms.get(i);
            p.state((data[i] & 0x20) != 0 ? 1 : 2);
        }


        pgmsStatusReceived = true;
    }

    /**
     * In this class, only _process_0x8007 sets this flag, once a PGM status block of the right
     * length has been processed.
     */
    boolean pgmsStatusReceived = false;

    /**
     * Each PGM has a two-byte big-endian counter. A minutes time base keeps the value as it is;
     * otherwise it is multiplied by 0.1 and truncated. For example, bytes 0x01 and 0x2C give 300,
     * which stays 300 in minutes and becomes 30 otherwise. A PGM whose time base is still null is
     * skipped.
     */
    private void _process_0x8008(byte[] data) {
        Log.d("parsing", "panel status 8 - 32 bytes, PGM Timers");
        if (32 != data.length)
            return;
        for (int i = 0; i < pgmCount() && i < 32; i++) {
            Pgm p = _pgms.get(i);
            int val = ((data[i * 2] &0xff) * 256 + (data[i * 2 + 1]&0xff));
            if (p.timeBase() != null)
                p.setTimeLeft(
                        (int) ((double) val * (p.timeBase() == Pgm.PGMTimeBase.pgmInMin ? 1.0 : 0.1)), false, null);
        }

    }

    /**
     * Two bytes hold 1-based zone numbers for the two module I/O outputs. Zero, or any value above
     * the zone count, clears the assignment. The bytes are signed, so values above 127 are
     * negative and also clear it. Each output is saved with the site's user and email ids. Nothing
     * happens without a module handler.
     */
    private void _process_I_OsZonesAssignment(byte[] data) {
        if(data.length != 2)
            return;

        if(_module.pgmFromIpModuleHandler != null) {
            if(data[0] > 0 && data[0] <= _zones.size()) {
                _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(0).setAssignedZone(_zones.get(data[0] - 1));
                _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(0).setPgmZoneStatus(true);
            }
            else
            {
                _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(0).setAssignedZone(null);
                _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(0).setPgmZoneStatus(false);
            }

            dataSource.getPgmDataSource().updateAssignedZoneToPgm(_module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(0),_module._site.getSiteUserId(),_module._site.getSiteEmailId());

            if(data[1] > 0 && data[1] <= _zones.size()) {
                _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(1).setAssignedZone(_zones.get(data[1] - 1));
                _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(1).setPgmZoneStatus(true);

            }
            else
            {
                _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(1).setAssignedZone(null);
                _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(1).setPgmZoneStatus(false);
            }

            dataSource.getPgmDataSource().updateAssignedZoneToPgm(_module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(1),_module._site.getSiteUserId(),_module._site.getSiteEmailId());

        }
    }

    /**
     * Four bytes hold two delay pairs, one per module I/O output. Each delay is the first byte
     * times 60 plus the second byte; for example, 2 and 30 give 150. A pair whose sum masks to
     * zero sets the timer to 0.
     */
    private void _process_I_OsZonesFailDelays(byte[] data) {
        if(data.length != 4)
            return;

        if(_module.pgmFromIpModuleHandler != null) {
            if (((data[0] + data[1]) & 0xff) != 0)

                _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(0).setZoneTimer((data[0] * 60) +
                        data[1]);

            else
                _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(0).setZoneTimer(0);


            if (((data[2] + data[3]) & 0xff) != 0)

                _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(1).setZoneTimer((data[2] * 60) +
                        data[3]);

            else
                _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(1).setZoneTimer(0);
        }
    }

    /**
     * 18 bytes: from index 0, one zone number per PGM, and bytes 16–17 for the two module I/O
     * outputs. A PGM's zone number is 1-based and assigns that zone; zero or out of range clears
     * the assignment. Each PGM is persisted after it is updated.
     */
    private void _process_0xa20(byte[] data) {
        if (18 != data.length)
            return;

        byte[] ios_data = Arrays.copyOfRange(data, 16, data.length);

        for (int i = 0; i < pgmCount(); i++) {
            Pgm pgm = _pgms.get(i);
            if(data[i] > 0 && data[i] <= _zones.size()) {
                pgm.setAssignedZone(_zones.get(data[i] - 1));
                pgm.setPgmZoneStatus(true);
            }
            else {
                pgm.setAssignedZone(null);
                pgm.setPgmZoneStatus(false);
            }
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgm,_module._site.getSiteUserId(),_module._site.getSiteEmailId());
        }

        _process_I_OsZonesAssignment(ios_data);


    }

    /**
     * Reverse-status bits. Byte 0 covers PGMs 0–7 and byte 1 covers PGMs 8–15, read at bit i - 8.
     * Bits 0 and 1 of byte 2 cover the two module I/O outputs. Addresses 0x0a32 to 0x0a34 all use
     * this layout.
     */
    private void _process_0xa32(byte[] data) {
        if (3 != data.length)
            return;

        for (int i = 0; i < pgmCount(); i++) {
            Pgm pgm = _pgms.get(i);
            if(i <= 7) {
               Log.d("bit_status", "before: " + PNUNSP_ReadManager.processByteReader(data[0], i) + "    PGM index: " + i);
                pgm.setZoneReverseStatus(PNUNSP_ReadManager.processByteReader(data[0], i) != 0);
            }
            else {
                Log.d("bit_status", "before: " + PNUNSP_ReadManager.processByteReader(data[1], i) + "    PGM index: " + i);
                pgm.setZoneReverseStatus(PNUNSP_ReadManager.processByteReader(data[1], i - 8) != 0);}
        }

        if(_module.pgmFromIpModuleHandler != null) {
            _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(0).setZoneReverseStatus(PNUNSP_ReadManager.processByteReader(data[2], 0) != 0);
            Log.d("bit_status", "before: " + PNUNSP_ReadManager.processByteReader(data[2], 0) + "    I/O index: 0");
            _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(1).setZoneReverseStatus(PNUNSP_ReadManager.processByteReader(data[2], 1) != 0);
            Log.d("bit_status", "before: " + PNUNSP_ReadManager.processByteReader(data[2], 1) + "    I/O index: 1");
        }




    }

    /**
     * A 4-byte payload holds the module I/O delays. Anything else, up to 36 bytes, holds two bytes
     * per PGM, used in PGM order. For example, a 6-byte block sets timers for PGMs 0–2 and then
     * stops, because fewer than 2 bytes remain.
     */
    private void _process_0xf20(byte[] data) {
        if(data.length == 4)
        {
            _process_I_OsZonesFailDelays(data);
        }

        else {

            if (36 < data.length)
                return;

            // two bytes per PGM; data is shifted after each PGM
            for (int i = 0; i < pgmCount(); i++) {
                if (data.length < 2)
                    break;
                Pgm pgm = _pgms.get(i);

                // Each timer is the first byte times 60 plus the second, so 1 and 15 give 75. A
                // pair that sums to zero gives a timer of 0.
                if (data[0] + data[1] != 0) {

                    pgm.setZoneTimer((data[0] * 60) + data[1]);
                }
                else {
                    pgm.setZoneTimer(0);
                }
                // The first two bytes are dropped, so the next PGM again reads indexes 0 and 1.
                data = Arrays.copyOfRange(data, 2, data.length);
            }
        }
    }



    /**
     * Acts only when byte 0 differs from the stored _swVer and equals 0x06; this method does not
     * update _swVer. The unsigned byte 1 then enables features in steps, and each >= test adds to
     * the ones below it. For example, 0x91 enables PGM timers, zone assignment (as checked for the
     * module) and panic, but not clear alarm in memory. Each panel class is tested on its own.
     * Only PNSP4000 and PNSP6000 also gain action commands.
     */
    private void _process_0x0A36(byte[] data) { // Process system version
        if (data.length < 2)
            return;
        if(_module._panel._swVer != data[0]) {
            if (data[0] == (byte)0x06)
            {
                if (_module._panel instanceof PNMG5050) {
                    ((PNMG5050) _module._panel).supportPgmTimers = true;
                    if ((data[1] & 0xff) >= 0x90)
                        ((PNMG5050) _module._panel).supportZoneAssignment = PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
                    if ((data[1] & 0xff) >= 0x91)
                        ((PNMG5050) _module._panel).supportPanic = true;
                    if ((data[1] & 0xff) >= 0x92) {
                        ((PNMG5050) _module._panel).supportPanic = true;
                        ((PNMG5050) _module._panel).supportClearAlarmInMemory = true;
                    }
                }
                if (_module._panel instanceof PNMG5000) {
                    ((PNMG5000) _module._panel).supportPgmTimers = true;
                    if ((data[1] & 0xff) >= 0x90)
                        ((PNMG5000) _module._panel).supportZoneAssignment = PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
                    if ((data[1] & 0xff) >= 0x91)
                        ((PNMG5000) _module._panel).supportPanic = true;
                    if ((data[1] & 0xff) >= 0x92) {
                        ((PNMG5000) _module._panel).supportPanic = true;
                        ((PNMG5000) _module._panel).supportClearAlarmInMemory = true;
                    }
                }

                if (_module._panel instanceof PNSP4000) {
                    ((PNSP4000) _module._panel).supportPgmTimers = true;
                    if ((data[1] & 0xff) >= 0x90)
                        ((PNSP4000) _module._panel).supportZoneAssignment = PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
                    if ((data[1] & 0xff) >= 0x91)
                        ((PNSP4000) _module._panel).supportPanic = true;
                    if ((data[1] & 0xff) >= 0x92) {
                        ((PNSP4000) _module._panel).supportPanic = true;
                        ((PNSP4000) _module._panel).supportClearAlarmInMemory = true;
                        ((PNSP4000) _module._panel).supportActionCommands = true;
                    }
                }

                if (_module._panel instanceof PNSP65) {
                    ((PNSP65) _module._panel).supportPgmTimers = true;
                    if ((data[1] & 0xff) >= 0x90)
                        ((PNSP65) _module._panel).supportZoneAssignment = PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
                    if ((data[1] & 0xff) >= 0x91)
                        ((PNSP65) _module._panel).supportPanic = true;
                    if ((data[1] & 0xff) >= 0x92) {
                        ((PNSP65) _module._panel).supportPanic = true;
                        ((PNSP65) _module._panel).supportClearAlarmInMemory = true;
                    }
                }


                if (_module._panel instanceof PNSP6000) {
                    ((PNSP6000) _module._panel).supportPgmTimers = true;
                    if ((data[1] & 0xff) >= 0x90)
                        ((PNSP6000) _module._panel).supportZoneAssignment = PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
                    if ((data[1] & 0xff) >= 0x91)
                        ((PNSP6000) _module._panel).supportPanic = true;
                    if ((data[1] & 0xff) >= 0x92) {
                        ((PNSP6000) _module._panel).supportPanic = true;
                        ((PNSP6000) _module._panel).supportClearAlarmInMemory = true;
                        ((PNSP6000) _module._panel).supportActionCommands = true;
                    }
                }
            }
        }
    }

    /**
     * Masks the signed short to 0–0xFFFF, so (short)0x8000, which is -32768, still reaches the
     * 0x8000 case.
     */
    public void processRead(short address,byte data[]) {
        int addr = address & 0xffff;
        switch (addr) {
            case 0x0010:
                _process_0x0010(data);
                break;
            case 0x0030:
                _process_0x0030(data);
                break;
            case 0x0050:
                _process_0x0050(data);
                break;
            case 0x0070:
                _process_0x0070(data);
                break;
            case 0x0090:
                _process_0x0090(data);
                break;
            case 0x00b0:
                _process_0x00b0(data);
                break;
            case 0x00d0:
                _process_0x00d0(data);
                break;
            case 0x00f0:
                _process_0x00f0(data);
                break;
            case 0x0110:
                _process_0x0110(data);
                break;
            case 0x0130:
                _process_0x0130(data);
                break;
            case 0x0150:
                _process_0x0150(data);
                break;
            case 0x0170:
                _process_0x0170(data);
                break;
            case 0x0190:
                _process_0x0190(data);
                break;
            case 0x01b0:
                _process_0x01b0(data);
                break;
            case 0x01d0:
                _process_0x01d0(data);
                break;
            case 0x01f0:
                _process_0x01f0(data);
                break;
            case 0x0210:
                _process_0x0210(data);
                break;
            case 0x0230:
                _process_0x0230(data);
                break;
            case 0x0250:
                _process_0x0250(data);
                break;
            case 0x0270:
                _process_0x0270(data);
                break;
            case 0x0290:
                _process_0x0290(data);
                break;
            case 0x02b0:
                _process_0x02b0(data);
                break;
            case 0x02d0:
                _process_0x02d0(data);
                break;
            case 0x02f0:
                _process_0x02f0(data);
                break;
            case 0x0310:
                _process_0x0310(data);
                break;
            case 0x0730:
                _process_0x0730(data);
                break;
            case 0x0750:
                _process_0x0750(data);
                break;
            case 0x0770:
                _process_0x0770(data);
                break;
            // Address 0x07a0 carries the same PGM option layout as 0x0884.
            case 0x07a0:
            case 0x0884:
                _process_0x0884(data);
                break;
            case 0x0894:
                _process_0x0894(data);
                break;
            case 0x0895:
                _process_0x0895(data);
                break;
            case 0x08c0:
                _process_0x08c0(data);
                break;
            case 0x08d0:
                _process_0x08d0(data);
                break;
            case 0x1fff:
                _process_0x1fff(data);
                break;
            case 0x8000:
                _process_0x8000(data);
                break;
            case 0x8001:
                _process_0x8001(data);
                break;
            case 0x8002:
                _process_0x8002(data);
                break;
            case 0x8007:
                _process_0x8007(data);
                break;
            case 0x8008:
                _process_0x8008(data);
                break;
            case 0x8610:
            {
                // The first two bytes of this block are dropped before the toggle data is handed
                // to the module's PGM handler.
                byte[] tmp_data = Arrays.copyOfRange(data, 2 ,data.length);
                if (_module.pgmFromIpModuleHandler != null)
                    _module.pgmFromIpModuleHandler.processPgmToggleFromIpModule(tmp_data,null,null);
                break;
            }
            case 0xA20:
                _process_0xa20(data);
                break;
            case 0xa32:
            case 0x0a33:
            case 0x0a34:
                _process_0xa32(data);
                break;
            case 0x0A36:
                _process_0x0A36(data);
                break;
            default:
                // A user block at address a fills users starting at (a - 0x0330) / 16. For
                // example, 0x0350 gives index 2, so users 2 and 3, and 0x0530 gives 32. Addresses
                // 0x0f20 to 0x0f42 all carry PGM or I/O delays.
                if (addr >= 0x0330 && addr <= 0x0530) {
                    int userIndex = (addr - 0x0330) / 16;
                    _process_0x330(userIndex, data);
                }
                else if (addr >= 0x0f20 && addr <= 0x0f42)
                    _process_0xf20(data);
                else
                    Log.e("Error", "processRead PNMGSP: unknown address = 0x" + Integer.toHexString(addr));

                break;
        }// switch

    }// processRead()



    /**
     * The subclass returns the block counter for a zone, for the command index and feature given;
     * the label handlers ask for the label feature.
     */
    @Override
    protected abstract int zoneBlockCounter(int commandIndex,ZoneFeature feature);

    @Override
    protected abstract int pgmBlockCounter(int i);

    protected abstract int userBlockCounter(int i);

    @Override
    protected abstract int areaBlockCounter(int i);

    protected abstract int areaCount();

    protected abstract int zoneCount();

    /**
     * Bounds every PGM loop in this class, so it must not exceed the size of the PGM list.
     */
    protected abstract int pgmCount();

    protected abstract int moduleCount();


    /**
     * Change-counting setter used by the trouble updates: set returns val2 and bumps cChanged when
     * val2 differs from val1, and otherwise returns val1 unchanged.
     */
    private class testSet {

        public boolean set(boolean val1, boolean val2) {
            if (val1 != val2) {
                cChanged++;
                return val2;
            } else
                return val1;
        }

        /**
         * This counts only the changes made through this instance, starting from zero.
         */
        int cChanged = 0;

    }

    @Override
    protected abstract int moduleBlockCounter(int i);
}
