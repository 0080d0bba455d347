/*
 * Extends the panel driver with zone-to-PGM assignment. The status poll switches to a
 * zone-assignment read when blockCounterValue(0) differs from bcValue. setZoneAssignmentAndTimer
 * first updates the local PGM model and its data store. It then rewrites two EEPROM areas on the
 * panel: each area's current bytes are read through the module's multi-read on a separate thread,
 * patched in the read callback, and sent back with a status request. A shared countdown reports
 * success once both writes succeed, while the reversed-zone control command is sent straight away
 * on the calling thread.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class PNSP7000V6_90 extends PNSP7000V6_50 {

    // read only one time during new update
    private boolean needToReadZoneAssignmentData = true;
    /**
     * Not assigned in this class, so it starts at 0; the status poll compares it with
     * blockCounterValue(0) to pick which request to send.
     */
    int bcValue;

    public PNSP7000V6_90(String panelSerialNo, Context appContext, PNNeware_BASE module) throws IOException {
        super(panelSerialNo, appContext, module);
    }


    /**
     * When blockCounterValue(0) differs from bcValue, the request comes from
     * needToReadZoneAssignmentDataFor6_90, which gets true only on the first such call. Otherwise
     * a fixed request of five three-byte entries is used, each being 32, 128 and an index.
     */
    @Override
    byte[] prepareSystemStatusCommandArray() {
        byte[] buffer;

        if (bcValue != this.blockCounterValue(0)) { // This 6.90 and above
            buffer = needToReadZoneAssignmentDataFor6_90(this.needToReadZoneAssignmentData);
            // Cleared after the first pass so later polls stop asking for the zone assignment
            // block.
            this.needToReadZoneAssignmentData = false;
        }
        else
            buffer = new byte[]{(byte) (32), (byte) (128), (byte) (7),
                    (byte) (32), (byte) (128), (byte) (0),
                    (byte) (32), (byte) (128), (byte) (1),
                    (byte) (32), (byte) (128), (byte) (2),
                    (byte) (32), (byte) (128), (byte) (8)};

        return buffer;
    }

    /**
     * Returns true at once, and the real outcome arrives later through the callbacks: good runs
     * only after both panel writes succeed, while bad can run once for each failing read or write.
     * A pgmIndex above 31 selects the IP module's PGM list at pgmIndex - 32, and zoneIndex is
     * 1-based, with 0 meaning no zone.
     */
    @Override
    public boolean setZoneAssignmentAndTimer(final int pgmIndex, final int zoneIndex, boolean reversedZone, int zoneTimer, boolean zoneConfigurationEnabled, final TAction<String> good, final TAction<String> bad) {

        // The read request is the byte 32 followed by the big-endian zone assignment address of
        // the first PGM, so the block starting there is fetched, not only this PGM's byte.
        ByteArrayOutputStream finalMultiRead = new ByteArrayOutputStream();
        finalMultiRead.write(32);
        byte addrHigh = (byte) ((_pgms.get(0).getZoneAssignedEepromAddress() >> 8) & 0xFF);
        byte addrLow = (byte) ((_pgms.get(0).getZoneAssignedEepromAddress() & 0xFF));
        finalMultiRead.write(addrHigh);
        finalMultiRead.write(addrLow);

        // Removing the assignment also zeroes the timer and, below, forces reversed to false.
        if (zoneIndex == 0) zoneTimer = 0;

        final boolean reversed;
        if (reversedZone && zoneIndex != 0) reversed = true;
        else reversed = false;

        // Left null so that zoneIndex 0 stores no zone on the PGM.
        Zone zone = null;
        if (pgmIndex > 31) {
            Pgm pgm = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32);
            pgm.setAssignedZone(zoneIndex != 0 ? _zones.get(zoneIndex - 1) : zone);
            pgm.setPgmZoneStatus(zoneIndex != 0);
            pgm.setZoneTimer(zoneTimer);
            super.dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgm, _module._site.getSiteUserId(), _module._site.getSiteEmailId());
        } else {
            _pgms.get(pgmIndex).setAssignedZone(zoneIndex != 0 ? _zones.get(zoneIndex - 1) : zone);
            _pgms.get(pgmIndex).setPgmZoneStatus(zoneIndex != 0);
            _pgms.get(pgmIndex).setZoneTimer(zoneTimer);
            super.dataSource.getPgmDataSource().updateAssignedZoneToPgm(_pgms.get(pgmIndex), _module._site.getSiteUserId(), _module._site.getSiteEmailId());
        }

        // Both panel writes must succeed before the request is reported as done.
        final AtomicInteger remainingWrites = new AtomicInteger(2);
        final TAction<byte[]>[] goodReadZones =
                new TAction[]{
                        new TAction<byte[]>() {
                            @Override
                            public void execute(byte[] p) {
                                // The instanceof test only rejects a null result.
                                if (p instanceof byte[])
                                {
                                    // IP module PGMs sit at offset pgmIndex - 16 in the read
                                    // block, so pgmIndex 32 patches byte 16; panel PGMs use their
                                    // own index.
                                    if (pgmIndex > 31) {
                                        p[pgmIndex - 16] = (byte) zoneIndex;
                                    } else {
                                        p[pgmIndex] = (byte) zoneIndex;
                                    }

                                    try {
                                        // The block is written back to the same address it was
                                        // read from, so bytes for other PGMs go back unchanged.
                                        byte[] buffer = prepare_MGSP_6_((short) _pgms.get(0).getZoneAssignedEepromAddress(), p);

                                        byte[] statusCommandAddress = prepare_MGSP_4_80_();
                                        // The write and the status request are each wrapped for
                                        // multi-command sending and joined into one frame, write
                                        // first.
                                        byte[] commandBufferLength = new byte[wrapForMultiCMD(buffer).length + wrapForMultiCMD(statusCommandAddress).length];
                                        System.arraycopy(wrapForMultiCMD(buffer), 0, commandBufferLength, 0, wrapForMultiCMD(buffer).length);
                                        System.arraycopy(wrapForMultiCMD(statusCommandAddress), 0, commandBufferLength, wrapForMultiCMD(buffer).length, wrapForMultiCMD(statusCommandAddress).length);
                                        if (!sendControlCommand(commandBufferLength, null, null)) throw new IOException(String.valueOf(_error));
                                        // Whichever of the two writes succeeds last brings the
                                        // count to zero and fires good.
                                        if (remainingWrites.decrementAndGet() == 0 && good != null) good.execute("");

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (bad != null) bad.execute(e.getMessage());
                                    }
                                }
                            }
                        }
                };

        // The read-patch-write for the zone byte runs on its own thread; if the multi-read fails,
        // the module's error is copied to _error and passed to bad.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                if (!_module.mgspMultiread(finalMultiRead.toByteArray(), goodReadZones, null)) {
                    _error = _module._error;
                    if (bad != null) bad.execute(String.valueOf(_error));
                }
            }
        });
        thread.start();

        final ByteArrayOutputStream finalMultiRead1 = new ByteArrayOutputStream();
        finalMultiRead1.write(32);
        Pgm pgm;
        if (pgmIndex > 31) {
            pgm = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32);
        } else {
            pgm = _pgms.get(pgmIndex);
        }
        // Unlike the shared zone assignment address, the fail delay address comes from the
        // selected PGM itself.
        final int failDelayAddress = pgm.getZoneFailDelayAddress();
        finalMultiRead1.write((byte) ((failDelayAddress >> 8) & 0xFF));
        finalMultiRead1.write((byte) (failDelayAddress & 0xFF));
        // zoneTimer is reassigned above, so the callback needs this final copy.
        final int finalZoneTimer = zoneTimer;
        final TAction<byte[]>[] goodReadFails =
                new TAction[]{
                        new TAction<byte[]>() {
                            @Override
                            public void execute(byte[] p) {
                                // The timer in seconds becomes two bytes, minutes then seconds:
                                // 125 gives 2 and 5, and since minutes wrap at 60, 3725 also gives
                                // 2 and 5.
                                int min = ((finalZoneTimer / 60) % 60);
                                int sec = finalZoneTimer % 60;
                                p[0] = (byte) min;
                                p[1] = (byte) sec;
                                byte[] buffer = prepare_MGSP_6_((short) failDelayAddress, p);
                                byte[] statusCommandAddress = prepare_MGSP_4_80_();

                                try {
                                    byte[] commandBufferLength = new byte[wrapForMultiCMD(buffer).length + wrapForMultiCMD(statusCommandAddress).length];
                                    System.arraycopy(wrapForMultiCMD(buffer), 0, commandBufferLength, 0, wrapForMultiCMD(buffer).length);
                                    System.arraycopy(wrapForMultiCMD(statusCommandAddress), 0, commandBufferLength, wrapForMultiCMD(buffer).length, wrapForMultiCMD(statusCommandAddress).length);
                                    if (!sendControlCommand(commandBufferLength, null, null)) throw new IOException(String.valueOf(_error));
                                    // The model timer is set again only after the panel has
                                    // accepted the write.
                                    if (pgmIndex > 31) {
                                        Pgm pgm = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32);
                                        pgm.setZoneTimer(finalZoneTimer);
                                    } else {
                                        _pgms.get(pgmIndex).setZoneTimer(finalZoneTimer);
                                    }
                                    if (remainingWrites.decrementAndGet() == 0 && good != null) good.execute("");

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (bad != null) bad.execute(e.getMessage());
                                }

                            }
                        }
                };

        // Runs alongside the zone assignment thread, so the two writes can reach the panel in
        // either order.
        Thread thread1 = new Thread(new Runnable() {
            public void run() {
                if (!_module.mgspMultiread(finalMultiRead1.toByteArray(), goodReadFails, null)) {
                    _error = _module._error;
                    if (bad != null) bad.execute(String.valueOf(_error));
                }
            }
        });
        thread1.start();
        // Sent on the calling thread without waiting for either write; reversed is false whenever
        // zoneIndex is 0.
        sendNewControlCommandFor6_90_Panels(pgmIndex, reversed);
        return  true;
    }

    /**
     * Support depends on the module rather than on this panel class, through PNNeware_BASE's
     * static check.
     */
    @Override
    public boolean supportZoneAssignment(){
        return PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
    }

    /**
     * Two bytes per PGM from the base, matching the minute and second bytes written above, so
     * index 3 gives 3878.
     */
    @Override
    public int getPgmZoneAssignmentFailDelay(int i) { return (32 * 120 + 32) + (i*2); } // 3872

    /**
     * One byte per PGM from the base, so index 5 gives 2597.
     */
    @Override
    public  int getPgmZoneAssignmentFromEepromAddress(int index){
        return (32 * 81) + index; // 2592
    }
}
