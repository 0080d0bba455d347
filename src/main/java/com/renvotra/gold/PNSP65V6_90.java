/*
 * Drives PGM zone assignment on this panel generation by reading a panel memory block, patching
 * one entry and writing the block back. setZoneAssignmentAndTimer first updates the local PGM and
 * the data source. It then starts two worker threads: one rewrites the zone byte in the block at
 * the first PGM's zone address, and the other rewrites the two fail delay bytes at the chosen
 * PGM's own address. A shared counter reports success once both writes pass. The status request
 * switches to a zone assignment read when blockCounterValue(0) differs from bcValue.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class PNSP65V6_90 extends PNSP65V6_50 {
    /**
     * Passed to needToReadZoneAssignmentDataFor6_90 and then set to false, so only the first
     * changed-counter status request gets true and later ones get false.
     */
    private boolean needToReadZoneAssignmentData = true;

    public PNSP65V6_90(String id, Context ctx, PNNeware_BASE module) throws IOException {
        super(id, ctx, module);
    }

    /**
     * Compared with blockCounterValue(0) on each status request to choose between the zone
     * assignment read and the fixed read.
     */
    int bcValue;

    @Override
    byte[] prepareSystemStatusCommandArray() {
        byte array3[];
        // A changed counter selects the zone assignment read. Otherwise the request is five fixed
        // three-byte reads, each 0x20 followed by a two-byte address: 0x8007, 0x8000, 0x8001,
        // 0x8002 and 0x8008.
        if (bcValue != blockCounterValue(0)) {
            array3 = needToReadZoneAssignmentDataFor6_90(needToReadZoneAssignmentData);
            this.needToReadZoneAssignmentData = false;
        } else {
            array3 =  new byte[]{
                    0x20, (byte) 0x80, 7,
                    0x20, (byte) 0x80, 0,
                    0x20, (byte) 0x80, 1,
                    0x20, (byte) 0x80, 2,
                    0x20, (byte) 0x80, 8};
        }
        return array3;
    }


    /**
     * Updates the local PGM and the data source at once, then starts two read-then-write threads
     * and sends the control command. It always returns true; goodBlock follows both writes and
     * badBlock any failed read or write.
     */
    @Override
    public boolean setZoneAssignmentAndTimer(final int pgmIndex, final int zoneIndex, boolean isPulse, int timer, boolean assigntimer, TAction<String> goodBlock, TAction<String> badBlock) {
        // The read request is 0x20 followed by the address high byte and then the low byte, so
        // address 0x0A20 becomes 0x20, 0x0A, 0x20. The zone block is always read at PGM 0's
        // address, and the entry for pgmIndex is picked inside it.
        ByteArrayOutputStream finalMultiRead = new ByteArrayOutputStream();
        finalMultiRead.write(0x20);
        byte add1 = (byte) ((_pgms.get(0).getZoneAssignedEepromAddress() >> 8) & 0xFF);
        byte add2 = (byte) ((_pgms.get(0).getZoneAssignedEepromAddress() & 0xFF));
        finalMultiRead.write(add1);
        finalMultiRead.write(add2);
        // Zone index 0 clears the assignment: the timer is forced to 0, pulse is turned off, the
        // assigned zone becomes null and the zone status becomes false.
        if (zoneIndex == 0)
            timer = 0;

        final int finalZoneTimer = timer;
        isPulse = isPulse && zoneIndex != 0;

        // PGM indexes above 31 belong to the IP module
        if (pgmIndex > 31) {
            Pgm aPgm = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32);
            // Zones are counted from 1 here, so zoneIndex 3 maps to _zones.get(2).
            aPgm.setAssignedZone(zoneIndex != 0 ? _zones.get(zoneIndex - 1) : null);
            aPgm.setPgmZoneStatus(zoneIndex != 0);
            aPgm.setZoneTimer(finalZoneTimer);
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(aPgm, _module._site.getSiteUserId(), _module._site.getSiteEmailId());
        } else {
            _pgms.get(pgmIndex).setAssignedZone(zoneIndex != 0 ? _zones.get(zoneIndex - 1) : null);
            _pgms.get(pgmIndex).setPgmZoneStatus(zoneIndex != 0);
            _pgms.get(pgmIndex).setZoneTimer(finalZoneTimer);

            dataSource.getPgmDataSource().updateAssignedZoneToPgm(_pgms.get(pgmIndex), _module._site.getSiteUserId(), _module._site.getSiteEmailId());

        }

        // Overwrites one entry of the block that was read, then writes the block back at the same
        // address. An IP module PGM lands at pgmIndex - 16, so PGM 32 is byte 16. A zone index
        // above 255 is cut to its low byte.
        // Both panel writes must succeed before the request is reported as done.
        final AtomicInteger remainingWrites = new AtomicInteger(2);
        // Runs on the first worker thread with the block that was read. A result that is not a
        // byte array is skipped, which leaves the counter above zero so goodBlock does not run.
        TAction goodReadZones[] = {
                new TAction() {
                    @Override
                    public void execute(Object par) {
                        if (par instanceof byte[]) {
                            if (pgmIndex > 31) {
                                ((byte[]) par)[pgmIndex - 16] = (byte) zoneIndex;
                            } else {
                                ((byte[]) par)[pgmIndex] = (byte) zoneIndex;
                            }


                            try {
                                // The patched block is written back at the same address with
                                // prepare_MGSP_6_, followed by prepare_MGSP_4_80_. Each part is
                                // wrapped by wrapForMultiCMD, and the two are joined into one
                                // control command.
                                byte[] scmd = prepare_MGSP_6_((short) _pgms.get(0).getZoneAssignedEepromAddress(), (byte[]) par);
                                byte[] terminator = prepare_MGSP_4_80_();

                                byte[] temp = new byte[wrapForMultiCMD(scmd).length + wrapForMultiCMD(terminator).length];
                                System.arraycopy(wrapForMultiCMD(scmd), 0, temp, 0, wrapForMultiCMD(scmd).length);
                                System.arraycopy(wrapForMultiCMD(terminator), 0, temp, wrapForMultiCMD(scmd).length, wrapForMultiCMD(terminator).length);

                                // A failed send carries the panel error code to badBlock through
                                // the exception message.
                                if (!sendControlCommand(temp, null, null)) throw new IOException(String.valueOf(_error));
                                // Only the second successful write, from either thread, brings the
                                // counter to 0 and calls goodBlock.
                                if (remainingWrites.decrementAndGet() == 0 && goodBlock != null) goodBlock.execute("");

                            } catch (Exception e) {
                                // The local model and the data source were already updated, so
                                // they can differ from the panel.
                                e.printStackTrace();
                                if (badBlock != null) badBlock.execute(e.getMessage());
                            }
                        }
                    }
                }
        };


        // The two read-modify-write sequences run on separate threads with no ordering between
        // them, so the callbacks run on worker threads, not the caller's.
        Thread l_Thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed read copies the module error into _error and reports it, and this
                // branch then never decrements the counter.
                if (!_module.mgspMultiread(finalMultiRead.toByteArray(), goodReadZones, null)) {
                    _error = _module._error;
                    if (badBlock != null) badBlock.execute(String.valueOf(_error));
                }
            }

        });
        l_Thread.start();


        ByteArrayOutputStream finalMultiRead1 = new ByteArrayOutputStream();
        finalMultiRead1.write(0x20);

        // Unlike the zone block, the fail delay is addressed per PGM. For indexes above 31 it uses
        // the IP module PGM at pgmIndex - 32.
        int failDelayAddress = !(pgmIndex > 31) ? _pgms.get(pgmIndex).getZoneFailDelayAddress() : _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).getZoneFailDelayAddress();

        byte add3 = (byte) ((failDelayAddress >> 8) & 0xFF);
        byte add4 = (byte) (failDelayAddress & 0xFF);


        finalMultiRead1.write(add3);
        finalMultiRead1.write(add4);
        TAction goodReadFails[] = {
                new TAction() {
                    @Override
                    public void execute(Object par) {
                        // fail delay is stored as minutes and seconds
                        int minutes = (finalZoneTimer / 60) % 60;
                        int seconds = (finalZoneTimer % 60);
                        ((byte[]) par)[0] = (byte) minutes;
                        ((byte[]) par)[1] = (byte) seconds;
                        byte[] scmd = prepare_MGSP_6_((short) failDelayAddress, (byte[]) par);
                        byte[] terminator = prepare_MGSP_4_80_();
                        try {
                            byte[] temp = new byte[wrapForMultiCMD(scmd).length + wrapForMultiCMD(terminator).length];
                            System.arraycopy(wrapForMultiCMD(scmd), 0, temp, 0, wrapForMultiCMD(scmd).length);
                            System.arraycopy(wrapForMultiCMD(terminator), 0, temp, wrapForMultiCMD(scmd).length, wrapForMultiCMD(terminator).length);

                            if (!sendControlCommand(temp, null, null)) throw new IOException(String.valueOf(_error));

                            // The timer is set on the local PGM again, but only after the panel
                            // accepts the write.
                            if (pgmIndex > 31)
                                _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).setZoneTimer(finalZoneTimer);
                            else _pgms.get(pgmIndex).setZoneTimer(finalZoneTimer);
                            if (remainingWrites.decrementAndGet() == 0 && goodBlock != null) goodBlock.execute("");
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (badBlock != null) badBlock.execute(e.getMessage());
                        }
                    }
                }
        };

        Thread l_Thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!_module.mgspMultiread(finalMultiRead1.toByteArray(), goodReadFails, null)) {
                    _error = _module._error;
                    if (badBlock != null) badBlock.execute(String.valueOf(_error));
                }
            }

        });
        l_Thread1.start();
        // Sent on the caller's thread right after both threads start, without waiting for their
        // reads or writes.
        sendNewControlCommandFor6_90_Panels(pgmIndex, isPulse);
        return true;
    }


    @Override
    public boolean supportZoneAssignment() {
        // Delegates to the module check rather than returning a fixed value.
        return PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
    }

    @Override
    public int getPgmZoneAssignmentFailDelay(int aIndex) {
        // Two bytes per PGM, for minutes and seconds, so index 3 gives 0xF26.
        return 0xF20 + (2 * aIndex);
    }

    @Override
    public int getPgmZoneAssignmentFromEepromAddress(int index) {
        // One byte per PGM, so index 5 gives 0xA25.
        return (0xA20) + index;
    }
}
