/*
 * Adapts the generic MGSP panel handling to the SP4000. It fixes the PGM count and the EEPROM
 * address arithmetic, picks which status reads to poll, and changes PGM timers and zone
 * assignments by read-modify-write of whole EEPROM blocks. Each change reads a block through
 * _module.mgspMultiread on a new thread and patches the PGM's byte in the callback. It then writes
 * the block back with prepare_MGSP_6_ and prepare_MGSP_4_80_, both wrapped by wrapForMultiCMD and
 * sent as one control command. Writing a PGM timer changes the block counter that
 * prepareSystemStatusCommandArray compares with bcValue, steering the next poll.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class PNSP4000 extends PNMGSP {
    /**
     * Starts true and is cleared on the first poll taken while the block counter differs from
     * bcValue, so only that poll passes true to needToReadZoneAssignmentDataFor6_90 and every
     * later one passes false.
     */
    private boolean needToReadZoneAssignmentData = true;
    public boolean supportZoneAssignment, supportPgmTimers, supportPanic;
    public boolean supportClearAlarmInMemory, supportActionCommands;
    /**
     * Compared with blockCounterValue(0) on each poll to choose between the two status command
     * arrays.
     */
    int bcValue;

    public PNSP4000(String panelSerialNo, Context appContext, PNNeware_BASE module) throws IOException {
        super(panelSerialNo, appContext, module);
        // The panel type is set only after the superclass constructor returns, so code running
        // inside that constructor still sees the superclass value.
        _panelType = PNPanel.PanelType_e.ptSP4000;
    }

    public int pgmCount() {
        return 16;
    }

    /**
     * One byte per PGM, so PGM 3 sits at 0xA20 + 3 = 0xA23.
     */
    public int getPgmZoneAssignmentFromEepromAddress(int pgmIndex) {
        return 0xa20 + pgmIndex;
    }

    /**
     * Two bytes per PGM, so PGM 3 starts at 0xF20 + 3 * 2 = 0xF26 and PGM 4 at 0xF28.
     */
    public int getPgmZoneAssignmentFailDelay(int pgmIndex) {
        return 0xf20 + pgmIndex * 2;
    }

    public String panelTypeDescription() {
        return "SP4000";
    }

    byte[] prepareSystemStatusCommandArray() {
        byte[] systemStatusCommandArray;
        // A changed block counter takes the zone-assignment request set, and the flag is cleared
        // straight after so later polls in this branch pass false.
        if(bcValue != blockCounterValue(0)) {
            systemStatusCommandArray = needToReadZoneAssignmentDataFor6_90(needToReadZoneAssignmentData);
            needToReadZoneAssignmentData = false;
        }else{
            // Otherwise five three-byte reads, each made of block id 0x20 followed by an address
            // high and low byte, the same layout as the multiread requests built below.
            systemStatusCommandArray = new byte[]{0x20, (byte) 0x80, 0x07, 0x20, (byte) 0x80, 0x00, 0x20, (byte) 0x80, 0x01, 0x20, (byte) 0x80, 0x02, 0x20, (byte) 0x80, 0x08};
        }

        return systemStatusCommandArray;

    }

    public boolean supportsPgmTimers() {
        return supportPgmTimers;
    }

    /**
     * Starts two independent threads, one patching this PGM's option byte at 0x0884 and one
     * patching its timer byte at 0x08C0. Neither waits for the other, and the method returns true
     * before either finishes. onComplete follows the timer write, onError any failure.
     */
    public boolean setPgmTimer(final int pgmIndex, final boolean time_enabled, int time, final boolean zone, final TAction<String> onComplete, final TAction<String> onError) {
        {
            // Read request for the option-byte block: block id 0x20, then address high 0x08 and
            // low 0x84.
            ByteArrayOutputStream multiread = new ByteArrayOutputStream();
            multiread.write(0x20);
            multiread.write(0x08);
            multiread.write(0x84);
            // The option byte comes from the cached PGM rather than from the block being read, so
            // the local copy's bit 0 decides what is written. Example: 600 seconds sets bit 0 and
            // becomes 10, while 200 clears bit 0 and stays 200.
            int t = _pgms.get(pgmIndex).getOptionByte();
            // Times above 255 are stored in minutes, flagged by bit 0 of the option byte
            if (time > 255) {
                t |= 0x1;
                time = time / 60;
            } else {
                t &= ~0x1;
            }
            final byte finalT = (byte) t;
            // One-element array because mgspMultiread is handed an array of callbacks; this
            // callback receives the bytes read from the block.
            TAction[] gd = new TAction[1];
            gd[0] = new TAction() {

                @Override
                public void execute(Object param) {

                    if (param instanceof byte[]) {
                        ((byte[]) param)[pgmIndex] = finalT;
                        // Only the byte at pgmIndex has changed, so the rest of the block goes
                        // back as read and the other PGMs keep their options.
                        try {
                            byte[] obulkZWrite = prepare_MGSP_6_((short) 0x884, (byte[]) param);
                            byte[] obulkEnd = prepare_MGSP_4_80_();
                            // Joins the wrapped block write and the wrapped closing command into
                            // one buffer so both go out in a single sendControlCommand call.
                            byte[] fullBulk = new byte[wrapForMultiCMD(obulkZWrite).length + wrapForMultiCMD(obulkEnd).length];
                            System.arraycopy(wrapForMultiCMD(obulkZWrite), 0, fullBulk, 0, wrapForMultiCMD(obulkZWrite).length);
                            System.arraycopy(wrapForMultiCMD(obulkEnd), 0, fullBulk, wrapForMultiCMD(obulkZWrite).length, wrapForMultiCMD(obulkEnd).length);
                            // The boolean from this send is not checked, so onError hears only of
                            // an IOException raised while building the command.
                            sendControlCommand(fullBulk, null, null);
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (onError != null) {
                                onError.execute(e.getMessage());
                            }
                        }
                    }
                }
            };
            final byte[] multibA = multiread.toByteArray();
            // The read runs off the calling thread; a false result copies the module's error code
            // into _error and passes it to onError.
            Thread tx = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean bArea = _module.mgspMultiread(multibA, gd, null);
                    if (!bArea) {
                        _error = _module._error;
                        if (onError != null) {
                            onError.execute(String.valueOf(_error));
                        }
                    }
                }
            });
            tx.start();
            // Second request, for the timer block at 0x08C0, built on the caller's thread while
            // the first read may already be running.
            multiread = new ByteArrayOutputStream();
            multiread.write(0x20);
            multiread.write(0x08);
            multiread.write(0xC0);
            // The cached PGM takes the new delay, in the unit chosen above, and the enable flag
            // before the panel write, so it keeps them even if that write fails.
            _pgms.get(pgmIndex).delay(time);
            _pgms.get(pgmIndex).setTimerEnabled(time_enabled);
            // Changes the block counter that prepareSystemStatusCommandArray compares with
            // bcValue, steering which reads the next status poll asks for.
            setBlockCounterValue(-1, 0);
            final int finalTime2 = time;
            TAction[] gd2 = new TAction[1];
            gd2[0] = new TAction() {
                @Override
                public void execute(Object object) {
                    if (object instanceof byte[]) {
                        try {
                            byte[] tempGD = (byte[]) object;
                            // A disabled timer is written as 0 and an enabled one as the stored
                            // value, e.g. 10 for a 600-second request whose option byte has the
                            // minutes flag set.
                            tempGD[pgmIndex] = (byte) (time_enabled ? finalTime2 : 0);
                            byte[] obulkZWrite = prepare_MGSP_6_((short) 0x8C0, (byte[]) object);
                            byte[] obulkEnd = prepare_MGSP_4_80_();
                            byte[] fullBulk = new byte[wrapForMultiCMD(obulkZWrite).length + wrapForMultiCMD(obulkEnd).length];
                            System.arraycopy(wrapForMultiCMD(obulkZWrite), 0, fullBulk, 0, wrapForMultiCMD(obulkZWrite).length);
                            System.arraycopy(wrapForMultiCMD(obulkEnd), 0, fullBulk, wrapForMultiCMD(obulkZWrite).length, wrapForMultiCMD(obulkEnd).length);
                            // A refused send is turned into an IOException so the catch below
                            // reports it through onError instead of calling onComplete.
                            if (!sendControlCommand(fullBulk, null, null)) throw new IOException(String.valueOf(_error));
                            if (onComplete != null) {
                                onComplete.execute("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (onError != null) {
                                onError.execute(e.getMessage());
                            }
                        }
                    }

                }
            };
            final byte[] multibB = multiread.toByteArray();
            Thread between = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean bTime = _module.mgspMultiread(multibB, gd2, null);
                    if (!bTime) {
                        _error = _module._error;
                        if (onError != null) {
                            onError.execute(String.valueOf(_error));
                        }
                    }
                }
            });
            between.start();
            return true;
        }
    }

    /**
     * Assigns a zone to a PGM and sets its zone fail delay. Zone number 0 clears the assignment:
     * the timer becomes 0, reverse is cleared, the assigned zone is null and the zone status
     * false; zone N maps to _zones.get(N - 1). Indices above 31 address PGMs held by the IP module
     * at position pgmIndex - 32. The local model and data source are updated first, then two
     * read-modify-write threads run alongside the reverse command sent on the calling thread, and
     * the method returns true at once.
     */
    public boolean setZoneAssignmentAndTimer(final int pgmIndex, final int zoneNumber, boolean zoneReverse, int zoneTimer, boolean zoneEnable, TAction<String> goodRead, final TAction<String> badRead) {
        ByteArrayOutputStream multiRead;
        TAction[] gdZone = new TAction[1];
        multiRead = new ByteArrayOutputStream();
        multiRead.write(0x20); //block id
        // The block read at PGM 0's zone-assignment address holds one byte per PGM, indexed below
        // by pgmIndex, and its address is split into high and low bytes for the request.
        byte hi = (byte) ((_pgms.get(0).getZoneAssignedEepromAddress() >> 8) & 0x00FF);
        byte lo = (byte) (_pgms.get(0).getZoneAssignedEepromAddress() & 0x00FF);
        multiRead.write(hi);  //address HI
        multiRead.write(lo); //address LOW
        if (zoneNumber == 0) {
            zoneTimer = 0;
        }
        zoneReverse = zoneReverse && (zoneNumber != 0);
        final boolean finalZoneReverse = zoneReverse;
        if (pgmIndex > 31) {
            Pgm pgm = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32);
            pgm.setAssignedZone((zoneNumber != 0) ? _zones.get(zoneNumber - 1) : null);
            pgm.setPgmZoneStatus(zoneNumber != 0);
            pgm.setZoneTimer(zoneTimer);
            // Persists the new assignment for this site user before any panel write, so the stored
            // value stands even if a write later fails.
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgm,_module._site.getSiteUserId(),_module._site.getSiteEmailId());
        } else {
            _pgms.get(pgmIndex).setAssignedZone((zoneNumber != 0) ? _zones.get(zoneNumber - 1) : null);
            _pgms.get(pgmIndex).setPgmZoneStatus(zoneNumber != 0);
            _pgms.get(pgmIndex).setZoneTimer(zoneTimer);
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(_pgms.get(pgmIndex),_module._site.getSiteUserId(),_module._site.getSiteEmailId());
        }
        // Both panel writes must succeed before the request is reported as done.
        final AtomicInteger remainingWrites = new AtomicInteger(2);
        gdZone[0] = new TAction() {

            @Override
            public void execute(Object param) {

                if (param instanceof byte[]) {
                    // Module PGMs are written 16 bytes below their index, e.g. index 35 lands at
                    // byte 19, while panel PGMs use their own index.
                    if (pgmIndex > 31) {

                        ((byte[]) param)[pgmIndex - 16] = (byte) zoneNumber;
                    } else {
                        ((byte[]) param)[pgmIndex] = (byte) zoneNumber;
                    }
                    try {
                        // Writes the whole block back to PGM 0's zone-assignment address with only
                        // that one byte changed.
                        byte[] obulkZWrite = prepare_MGSP_6_((short) _pgms.get(0).getZoneAssignedEepromAddress(), (byte[]) param);
                        byte[] obulkEnd = prepare_MGSP_4_80_();
                        byte[] fullBulk = new byte[wrapForMultiCMD(obulkZWrite).length + wrapForMultiCMD(obulkEnd).length];
                        System.arraycopy(wrapForMultiCMD(obulkZWrite), 0, fullBulk, 0, wrapForMultiCMD(obulkZWrite).length);
                        System.arraycopy(wrapForMultiCMD(obulkEnd), 0, fullBulk, wrapForMultiCMD(obulkZWrite).length, wrapForMultiCMD(obulkEnd).length);
                        if (!sendControlCommand(fullBulk, null, null)) throw new IOException(String.valueOf(_error));
                        // Whichever write finishes second brings the count to 0 and fires
                        // goodRead; a failed write never decrements it, so goodRead is not called
                        // after any failure.
                        if (remainingWrites.decrementAndGet() == 0 && goodRead != null) goodRead.execute("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (badRead != null) {
                            badRead.execute(e.getMessage());
                        }
                    }
                }
            }
        };
        final byte[] multiReadA = multiRead.toByteArray();
        Thread zoneThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bZone = _module.mgspMultiread(multiReadA, gdZone, null);
                if (!bZone) {
                    _error = _module._error;
                    if (badRead != null) {
                        badRead.execute(String.valueOf(_error));
                    }
                }
            }
        });
        zoneThread.start();
        multiRead = new ByteArrayOutputStream();
        multiRead.write(0x20); //block id

        // The fail delay lives at the PGM's own two-byte address, taken from the module's PGM list
        // for indices above 31.
        int zoneFromEepromAddress = 0;
        if (pgmIndex > 31) {
            zoneFromEepromAddress = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).getZoneFailDelayAddress();
        } else {
            zoneFromEepromAddress = _pgms.get(pgmIndex).getZoneFailDelayAddress();
        }
        final int _zoneFromEepromAddress = zoneFromEepromAddress;
        hi = (byte) ((_zoneFromEepromAddress >> 8) & 0x00FF);
        lo = (byte) (_zoneFromEepromAddress & 0x00FF);

        multiRead.write(hi);  //address HI
        multiRead.write(lo); //address LOW

        TAction[] gdZoneFail = new TAction[1];
        final int finalZoneTimer = zoneTimer;
        gdZoneFail[0] = new TAction() {

            @Override
            public void execute(Object param) {

                // Splits the timer into minutes and seconds, minutes taken modulo 60: 150 gives 2
                // and 30, while 3700 gives 61 % 60 = 1 minute and 40 seconds.
                int minutes = finalZoneTimer / 60;
                minutes = minutes % 60;
                int seconds = finalZoneTimer % 60;
                byte[] gd = (byte[]) param;
                gd[0] = (byte) minutes;
                gd[1] = (byte) seconds;
                byte[] obulkZWrite = prepare_MGSP_6_((short) _zoneFromEepromAddress, gd);
                byte[] obulkEnd = prepare_MGSP_4_80_();
                try {
                    byte[] fullBulk = new byte[wrapForMultiCMD(obulkZWrite).length + wrapForMultiCMD(obulkEnd).length];
                    System.arraycopy(wrapForMultiCMD(obulkZWrite), 0, fullBulk, 0, wrapForMultiCMD(obulkZWrite).length);
                    System.arraycopy(wrapForMultiCMD(obulkEnd), 0, fullBulk, wrapForMultiCMD(obulkZWrite).length, wrapForMultiCMD(obulkEnd).length);
                    if (!sendControlCommand(fullBulk, null, null)) throw new IOException(String.valueOf(_error));
                    // The cached zone timer is set again only after the panel write has been
                    // accepted.
                    if (pgmIndex > 31) {
                        _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).setZoneTimer(finalZoneTimer);
                    } else {
                        _pgms.get(pgmIndex).setZoneTimer(finalZoneTimer);
                    }
                    if (remainingWrites.decrementAndGet() == 0 && goodRead != null) goodRead.execute("");
                } catch (IOException e) {
                    e.printStackTrace();
                    if (badRead != null) {
                        badRead.execute(e.getMessage());
                    }
                }
            }
        };
        final byte[] multiReadB = multiRead.toByteArray();
        Thread zoneFailThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bFail = _module.mgspMultiread(multiReadB, gdZoneFail, null);
                if (!bFail) {
                    _error = _module._error;
                    if (badRead != null) {
                        badRead.execute(String.valueOf(_error));
                    }
                }
            }
        });
        zoneFailThread.start();
        // Sent on the calling thread straight away, while both reads may still be running, with
        // the reverse flag already cleared for zone 0.
        sendNewControlCommandFor6_90_Panels(pgmIndex, finalZoneReverse);
        return true;
    }

    @Override
    public boolean supportZoneAssignment() {
        // Zone assignment needs both this panel's own flag and the module's support check to hold.
        return supportZoneAssignmentForNonEN() && PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
    }

    public boolean supportZoneAssignmentForNonEN() {
        return supportZoneAssignment;
    }

    public boolean supportsPanic() {
        return supportPanic;
    }

    public boolean supportsClearAlarmInMemory() {
        return supportClearAlarmInMemory;
    }

    public boolean supportsActionCommands() {
        return supportActionCommands;
    }
}
