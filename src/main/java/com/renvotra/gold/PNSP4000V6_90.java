/*
 * Assigns a zone and a zone timer to a PGM output on this panel variant, and picks the status poll
 * to send. setZoneAssignmentAndTimer updates and stores the local PGM model first. It then starts
 * two background threads that each read a panel block, patch it and write it back followed by the
 * prepare_MGSP_4_80_ command: one for the zone assignment block and one for the fail-delay block.
 * A shared counter makes good fire only after both writes succeed, and a failure in either calls
 * bad.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class PNSP4000V6_90 extends PNSP4000V6_50 {

    int bcValue;
    /**
     * Starts true and is cleared on the first poll that finds the block counter changed, so
     * needToReadZoneAssignmentDataFor6_90 receives true only once per instance.
     */
    private boolean needToReadZoneAssignmentData = true;

    public PNSP4000V6_90(String panelSerialNo, Context appContext, PNNeware_BASE PNNeware_BASE) throws IOException {
        super(panelSerialNo, appContext, PNNeware_BASE);
    }

    @Override
    byte[] prepareSystemStatusCommandArray() {
        byte[] retArray;

        // A mismatch between bcValue and block counter 0 takes the read list from
        // needToReadZoneAssignmentDataFor6_90; otherwise five fixed three-byte reads are sent.
        if (bcValue != blockCounterValue(0)) {
            retArray = needToReadZoneAssignmentDataFor6_90(needToReadZoneAssignmentData);
            needToReadZoneAssignmentData = false;
        } else {
            retArray = new byte[]{
                    (byte) 0x20, (byte) 0x80, 0x07,
                    (byte) 0x20, (byte) 0x80, 0x00,
                    (byte) 0x20, (byte) 0x80, 0x01,
                    (byte) 0x20, (byte) 0x80, 0x02,
                    (byte) 0x20, (byte) 0x80, 0x08};
        }
        return retArray;
    }

    @Override
    public boolean setZoneAssignmentAndTimer(final int pgmIndex, final int zoneIndex, boolean reversedZone, int zoneTimer, boolean zoneConfigurationEnabled, TAction<String> good, TAction<String> bad) {
        // The read request is 0x20 then the big-endian block address taken from PGM 0, because the
        // block holds one byte per PGM: an address of 0xA20 gives 0x20, 0x0A, 0x20.
        ByteArrayOutputStream finalMultiRead = new ByteArrayOutputStream();
        finalMultiRead.write(0x20);
        byte bytePgmAddressHigh;
        byte bytePgmAddressLow;
        bytePgmAddressHigh = (byte) ((_pgms.get(0).getZoneAssignedEepromAddress() >> 8) & 0xFF);
        bytePgmAddressLow = (byte) ((_pgms.get(0).getZoneAssignedEepromAddress()) & 0xFF);
        finalMultiRead.write(bytePgmAddressHigh);
        finalMultiRead.write(bytePgmAddressLow);

        // Zone index 0 means no zone, so the timer is forced to 0 and reversal is dropped below.
        if (zoneIndex == 0) {
            zoneTimer = 0;
        }

        boolean reversed = reversedZone && zoneIndex != 0;
        Zone zone = null;

        /*Pgm index > 31 mean it is in IP module so its configuration is done directly with the IP Module*/
        if (pgmIndex > 31) {
            // IP module PGMs are numbered from 32, so index 32 is position 0 of the module list;
            // zones are 1-based, so zone 5 is _zones.get(4) and 0 leaves the zone null.
            Pgm pgm = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32);
            pgm.setAssignedZone(zoneIndex != 0 ? (_zones.get(zoneIndex - 1)) : zone);
            pgm.setPgmZoneStatus(zoneIndex != 0);
            pgm.setZoneTimer(zoneTimer);

            // The model is stored before any panel write, so it does not wait for the panel to
            // accept the change.
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgm, _module._site.getSiteUserId(), _module._site.getSiteEmailId());
        } else {
            _pgms.get(pgmIndex).setAssignedZone(zoneIndex != 0 ? (_zones.get(zoneIndex - 1)) : zone);
            _pgms.get(pgmIndex).setPgmZoneStatus(zoneIndex != 0);
            _pgms.get(pgmIndex).setZoneTimer(zoneTimer);
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(_pgms.get(pgmIndex), _module._site.getSiteUserId(), _module._site.getSiteEmailId());
        }

        // Both panel writes must succeed before the request is reported as done.
        final AtomicInteger remainingWrites = new AtomicInteger(2);
        // Patches the block that was read by putting zoneIndex at the PGM's offset, where IP
        // module PGM 32 lands at offset 16, then writes the whole block back to the same address.
        final TAction[] goodReadZones = new TAction[]{new TAction() {
            @Override
            public void execute(Object object) {
                if (object instanceof byte[]) {
                    if (pgmIndex > 31) {
                        ((byte[]) object)[pgmIndex - 16] = (byte) zoneIndex;
                    } else {
                        ((byte[]) object)[pgmIndex] = (byte) zoneIndex;
                    }
                    try {
                        byte[] preparedMGSP = prepare_MGSP_6_((short) _pgms.get(0).getZoneAssignedEepromAddress(), (byte[]) object);
                        byte[] eraseEEPROM_CMD = prepare_MGSP_4_80_();
                        byte[] finalPacket;
                        // The write and the prepare_MGSP_4_80_ command are each wrapped and
                        // concatenated in that order, and sent as one control command.
                        finalPacket = new byte[wrapForMultiCMD(preparedMGSP).length +
                                wrapForMultiCMD(eraseEEPROM_CMD).length];
                        System.arraycopy(wrapForMultiCMD(preparedMGSP), 0, finalPacket, 0, wrapForMultiCMD(preparedMGSP).length);
                        System.arraycopy(wrapForMultiCMD(eraseEEPROM_CMD), 0, finalPacket, wrapForMultiCMD(preparedMGSP).length, wrapForMultiCMD(eraseEEPROM_CMD).length);
                        // A refused send becomes an IOException carrying _error and goes to bad;
                        // success decrements the counter, and good fires only when it reaches 0.
                        if (!sendControlCommand(finalPacket, null, null)) throw new IOException(String.valueOf(_error));
                        if (remainingWrites.decrementAndGet() == 0 && good != null) good.execute("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (bad != null) bad.execute(e.getMessage());
                    }
                }
            }
        }};

        // Runs off the caller's thread. A failed read copies the module error into _error and calls bad.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!_module.mgspMultiread(finalMultiRead.toByteArray(), goodReadZones, null)) {
                    _error = _module._error;
                    if (bad != null) bad.execute(String.valueOf(_error));
                }
            }
        }).start();

        ByteArrayOutputStream finalMultiRead1 = new ByteArrayOutputStream();
        finalMultiRead1.write(0x20);
        byte fdAddressHigh;
        byte fdAddressLow;
        // The fail-delay address comes from the same PGM object as the IP-module split above and
        // is encoded big-endian like the first read.
        int fdAddress = (pgmIndex > 31 ? _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32) : _pgms.get(pgmIndex)).getZoneFailDelayAddress();
        fdAddressHigh = (byte) ((fdAddress >> 8) & 0xFF);
        fdAddressLow = (byte) ((fdAddress) & 0xFF);
        finalMultiRead1.write(fdAddressHigh);
        finalMultiRead1.write(fdAddressLow);

        final int finalZoneTimer = zoneTimer;
        final TAction[] goodReadFails = new TAction[]{new TAction() {
            @Override
            public void execute(Object object) {

                // Splits timer seconds into minutes and seconds: 135 gives mm 2 and ss 15, and
                // 3700 gives mm 1 and ss 40 because minutes wrap at 60.
                int mm = finalZoneTimer / 60;
                mm = mm % 60;
                int ss = finalZoneTimer % 60;

                // The first two bytes of the fail-delay block hold minutes then seconds; the rest
                // of the block is written back unchanged.
                byte[] mgsp = (byte[]) object;
                mgsp[0] = (byte) mm;
                mgsp[1] = (byte) ss;

                /*
                 * Send the modified array to panel
                 */
                byte[] pgmTimer_MGSP6 = prepare_MGSP_6_((short) fdAddress, mgsp);
                byte[] pgmEraseEEPROM_MGSP4_80 = prepare_MGSP_4_80_();
                try {
                    byte[] fullPackage = new byte[wrapForMultiCMD(pgmTimer_MGSP6).length + wrapForMultiCMD(pgmEraseEEPROM_MGSP4_80).length];
                    System.arraycopy(wrapForMultiCMD(pgmTimer_MGSP6), 0, fullPackage, 0, wrapForMultiCMD(pgmTimer_MGSP6).length);
                    System.arraycopy(wrapForMultiCMD(pgmEraseEEPROM_MGSP4_80), 0, fullPackage, wrapForMultiCMD(pgmTimer_MGSP6).length, wrapForMultiCMD(pgmEraseEEPROM_MGSP4_80).length);

                    if (!sendControlCommand(fullPackage, null, null)) throw new IOException(String.valueOf(_error));
                    // The local timer is updated only if sending succeeded.
                    if (pgmIndex > 31) {
                        _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).setZoneTimer(finalZoneTimer);
                    } else
                        _pgms.get(pgmIndex).setZoneTimer(finalZoneTimer);
                    if (remainingWrites.decrementAndGet() == 0 && good != null) good.execute("");
                } catch (IOException e) {
                    e.printStackTrace();
                    if (bad != null) bad.execute(e.getMessage());
                }
            }
        }};

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!_module.mgspMultiread(finalMultiRead1.toByteArray(), goodReadFails, null)) {
                    _error = _module._error;
                    if (bad != null) bad.execute(String.valueOf(_error));
                }
            }
        }).start();

        // Runs on the calling thread right after both reads start, without waiting for them; true
        // is returned regardless of how the threads end.
        sendNewControlCommandFor6_90_Panels(pgmIndex, reversed);
        return true;
    }

    @Override
    public boolean supportZoneAssignment() {
        return PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
    }

    @Override
    public int getPgmZoneAssignmentFailDelay(int pgmIndex) {
        // Fail-delay entries are two bytes apart from 0xF20: PGM 3 maps to 0xF26.
        return (0xF20 + (2 * pgmIndex));
    }

    @Override
    public int getPgmZoneAssignmentFromEepromAddress(int pgmIndex) {
        // One byte per PGM from 0xA20: PGM 3 maps to 0xA23.
        return 0xA20 + pgmIndex;
    }
}
