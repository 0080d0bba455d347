/*
 * Drives SP6000 panels over the MGSP path. Each status poll picks either the zone-assignment read
 * or five fixed block reads, depending on whether bcValue matches blockCounterValue(0). PGM timer
 * and zone-assignment changes update the local model first. Each then runs read-modify-write
 * cycles on panel EEPROM blocks in background threads, through the module's mgspMultiread. Every
 * write sends the changed block with prepare_MGSP_6_, followed by prepare_MGSP_4_80_, in one
 * multi-command frame. The support queries return five public flags that this class never assigns,
 * so each stays false unless a caller sets it.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Created class PNSP6000.java at package com.renvotra.gold
 *  SP6000 panels communication file
 *
 */
public class PNSP6000 extends PNMGSP {
    /**
     * Read by the support queries at the end of the class. Since they are public and start false,
     * each feature counts as unsupported until a caller sets its flag.
     */
    public boolean supportZoneAssignment;
    public boolean supportPgmTimers;
    public boolean supportPanic;
    public boolean supportClearAlarmInMemory;
    public boolean supportActionCommands;

    /**
     * Passed to needToReadZoneAssignmentDataFor6_90 on the first poll where the block counter
     * differs, then cleared, so later such polls pass false.
     */
    private boolean needToReadZoneAssignmentData = true;
    /**
     * Package-private and never assigned in this class, so it holds its default 0 unless package
     * code sets it.
     */
    int bcValue;

    /**
     * Constructor
     *
     * @param panelSN    The panel serial number
     * @param appContext application context
     * @param ipModule   GoldIP module
     * @throws IOException
     */
    public PNSP6000(String panelSN, Context appContext, PNNeware_BASE ipModule) throws IOException {
        super(panelSN, appContext, ipModule);
        // Set after the super constructor runs, so this panel type replaces whatever the base
        // class assigned.
        _panelType = PNPanel.PanelType_e.ptSP6000;
    }

    /**
     * Prepare the command for reading the panel status
     * according to the version of the panel
     *
     * @return The command bytes
     */
    @Override
    byte[] prepareSystemStatusCommandArray() {
        byte[] result;
        if (bcValue != blockCounterValue(0)) {
            result = needToReadZoneAssignmentDataFor6_90(needToReadZoneAssignmentData);
            needToReadZoneAssignmentData = false;
        } else {
            // five status block reads
            result = new byte[]{32, (byte) 0x80, 0x07,
                    32, (byte) 0x80, 0x00,
                    32, (byte) 0x80, 0x01,
                    32, (byte) 0x80, 0x02,
                    32, (byte) 0x80, 0x08};
        }
        // The fixed array is five triples. Each is 32 followed by a block address high and low
        // byte: 0x8007, 0x8000, 0x8001, 0x8002 and 0x8008, in that order. This is the same layout
        // used for the EEPROM reads below.
        return result;
    }

    /** Set the given PGM Timer**/
    @Override
    public boolean setPgmTimer(final int _pgmIndex, final boolean timerEnabled, int timeInSecs, boolean mSet, final TAction<String> onSuccess, final TAction<String> onError) {
        // mSet is not used, and the method returns true before either write completes; onSuccess
        // follows the timer write and onError any failure.
        int delay = timeInSecs;

        //read option bytes
        ByteArrayOutputStream mbos1 = new ByteArrayOutputStream();
        // Reads the option block at 0x0884, which holds one byte per PGM indexed by _pgmIndex.
        mbos1.write(32);
        mbos1.write((byte) 0x08);
        mbos1.write((byte) 0x84);
        // The new option byte is built from the cached option byte, not from the block being read.
        // Only this PGM's entry in the block is replaced.
        byte targetByte = _pgms.get(_pgmIndex).getOptionByte();

        byte finalOption;
        // Bit 0 of the option byte marks the delay as minutes. For example, 600 s sets the bit and
        // leaves a delay of 10, while 200 s clears the bit and keeps 200. Above 15359 s the minute
        // count exceeds 255 and wraps when cast to a byte.
        if (delay > 255) {
            finalOption = (byte) (targetByte | 1);
            delay /= 60;
        } else {
            finalOption = (byte) (targetByte & (~1));
        }

        final byte finalOption1 = finalOption;
        TAction<Object> gsOptions = new TAction<Object>() {
            @Override
            public void execute(Object tag) {
                // A tag that is not a byte array is ignored, and neither callback runs.
                if (tag instanceof byte[]) {
                    ((byte[]) tag)[_pgmIndex] = finalOption1;
                    try {
                        // Writes the whole block back to the address it was read from, with only
                        // this PGM's byte changed.
                        byte[] cmd = prepare_MGSP_6_((short) 0x0884, ((byte[]) tag));
                        byte[] cmd2 = prepare_MGSP_4_80_();
                        byte[] result = new byte[wrapForMultiCMD(cmd).length + wrapForMultiCMD(cmd2).length];
                        System.arraycopy(wrapForMultiCMD(cmd), 0, result, 0, wrapForMultiCMD(cmd).length);
                        System.arraycopy(wrapForMultiCMD(cmd2), 0, result, wrapForMultiCMD(cmd).length, wrapForMultiCMD(cmd2).length);
                        sendControlCommand(result, null, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (onError != null) {
                            onError.execute(e.getMessage());
                        }
                    }
                }
            }
        };
        TAction[] actions = new TAction[1];
        actions[0] = gsOptions;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // On a failed read, the module's error becomes this panel's _error before onError
                // receives it.
                if (!_module.mgspMultiread(mbos1.toByteArray(), actions, null)) {
                    _error = _module._error;
                    if (onError != null) {
                        onError.execute(String.valueOf(_error));
                    }
                }
            }
        }).start();
        // Captured after the possible division by 60, so it holds minutes when option bit 0 is
        // set.
        final int finalDelay = delay;

        // read timer bytes
        ByteArrayOutputStream mbos2 = new ByteArrayOutputStream();
        // Reads the timer block at 0x08C0, which also holds one byte per PGM.
        mbos2.write(32);
        mbos2.write((byte) 0x08);
        mbos2.write((byte) 0xC0);

        // update local data
        _pgms.get(_pgmIndex).delay(finalDelay);
        _pgms.get(_pgmIndex).setTimerEnabled(timerEnabled);
        setBlockCounterValue(-1, 0);

        TAction<Object> timerEn = new TAction<Object>() {
            @Override
            public void execute(Object tag) {
                if (tag instanceof byte[]) {
                    try {
                        ((byte[]) tag)[_pgmIndex] = (byte) (timerEnabled ? finalDelay : 0);
                        byte[] cmd = prepare_MGSP_6_((short) 0x8C0, ((byte[]) tag));
                        byte[] cmd2 = prepare_MGSP_4_80_();
                        byte[] result = new byte[wrapForMultiCMD(cmd).length + wrapForMultiCMD(cmd2).length];
                        System.arraycopy(wrapForMultiCMD(cmd), 0, result, 0, wrapForMultiCMD(cmd).length);
                        System.arraycopy(wrapForMultiCMD(cmd2), 0, result, wrapForMultiCMD(cmd).length, wrapForMultiCMD(cmd2).length);
                        // A failed send becomes an IOException carrying _error, so onError
                        // receives it.
                        if (!sendControlCommand(result, null, null)) throw new IOException(String.valueOf(_error));
                        // onSuccess fires only after the timer block write has gone out.
                        if (onSuccess != null) {
                            onSuccess.execute("");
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
        TAction[] timerActions = new TAction[1];
        timerActions[0] = timerEn;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!_module.mgspMultiread(mbos2.toByteArray(), timerActions, null)) {
                    _error = _module._error;
                    if (onError != null) {
                        onError.execute(String.valueOf(_error));
                    }
                }
            }
        }).start();

        // Returns at once, while both read-modify-write threads may still be running.
        return true;
    }

    /** Set the given PGM zone trigger with zone assigned address**/
    @Override
    public boolean setZoneAssignmentAndTimer(final int pgmIndexToZoneAssign, final int zoneId,
                                             boolean isZoneReversed, int pgmZoneTimer,
                                             boolean zoneConfigurationEnabled, TAction<String> onSuccess, TAction<String> onError) {
        // Same sequence as on 6.90 panels: indices above 31 are IP module PGMs, zone 0 clears the
        // assignment and timer, and reversal needs a zone.
        //read the zone assignment bytes
        ByteArrayOutputStream mbos1 = new ByteArrayOutputStream();
        // Reads one block that starts at PGM 0's zone-assignment address. Each PGM's zone byte
        // sits at an offset inside that block.
        mbos1.write(32);
        byte adHB = (byte) ((_pgms.get(0).getZoneAssignedEepromAddress() >> 8) & 0xff);
        byte adLB = (byte) (_pgms.get(0).getZoneAssignedEepromAddress() & 0xff);
        mbos1.write(adHB);
        mbos1.write(adLB);

        // Zone 0 means no zone, so the timer is forced to 0.
        if (zoneId == 0) {
            pgmZoneTimer = 0;
        }
        final int zoneTimer = pgmZoneTimer;

        // A PGM can be reversed only when it has a zone. With zone 0, the flag is always false.
        if (isZoneReversed && zoneId != 0) {
            isZoneReversed = true;
        } else {
            isZoneReversed = false;
        }
        final boolean isReversedZone = isZoneReversed;

        // Index 32 maps to the module's PGM list element 0, index 33 to element 1, and so on.
        if (pgmIndexToZoneAssign > 31) {
            Pgm pgm = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule()
                    .get(pgmIndexToZoneAssign - 32);
            // Zone ids are 1-based: zoneId 5 selects _zones.get(4), and 0 stores null.
            pgm.setAssignedZone(zoneId != 0 ? _zones.get(zoneId - 1) : null);
            pgm.setPgmZoneStatus(zoneId != 0);
            pgm.setZoneTimer(pgmZoneTimer);

            // The assignment is stored in the data source under the site's user and email id
            // before any panel write starts.
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgm,
                    _module._site.getSiteUserId(), _module._site.getSiteEmailId());
        } else {
            _pgms.get(pgmIndexToZoneAssign).setAssignedZone(zoneId != 0 ? _zones.get(zoneId - 1) : null);
            _pgms.get(pgmIndexToZoneAssign).setPgmZoneStatus(zoneId != 0);
            _pgms.get(pgmIndexToZoneAssign).setZoneTimer(pgmZoneTimer);

            dataSource.getPgmDataSource().updateAssignedZoneToPgm(_pgms.get(pgmIndexToZoneAssign),
                    _module._site.getSiteUserId(), _module._site.getSiteEmailId());

        }
        // Both panel writes must succeed before the request is reported as done.
        final AtomicInteger remainingWrites = new AtomicInteger(2);
        TAction<Object> zones = new TAction<Object>() {
            @Override
            public void execute(Object tag) {
                if (tag instanceof byte[]) {
                    // Module PGMs take block byte index minus 16: index 32 writes byte 16. Local
                    // PGM 3 writes byte 3.
                    if (pgmIndexToZoneAssign > 31) {
                        ((byte[]) tag)[pgmIndexToZoneAssign - 16] = (byte) zoneId;
                    } else {
                        ((byte[]) tag)[pgmIndexToZoneAssign] = (byte) zoneId;
                    }
                    try {
                        // Writes the modified block back to PGM 0's zone-assignment address, where
                        // it was read.
                        byte[] cmd = prepare_MGSP_6_((short) _pgms.get(0).getZoneAssignedEepromAddress(), ((byte[]) tag));
                        byte[] cmd2 = prepare_MGSP_4_80_();
                        byte[] result = new byte[(wrapForMultiCMD(cmd).length + wrapForMultiCMD(cmd2).length)];
                        System.arraycopy(wrapForMultiCMD(cmd), 0, result, 0, wrapForMultiCMD(cmd).length);
                        System.arraycopy(wrapForMultiCMD(cmd2), 0, result, wrapForMultiCMD(cmd).length, wrapForMultiCMD(cmd2).length);
                        if (!sendControlCommand(result, null, null)) throw new IOException(String.valueOf(_error));
                        // The counter starts at 2, and each successful write decrements it. Only
                        // the write that brings it to 0 fires onSuccess.
                        if (remainingWrites.decrementAndGet() == 0 && onSuccess != null) onSuccess.execute("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (onError != null) {
                            onError.execute(e.getMessage());
                        }
                    }
                }
            }
        };
        TAction[] actions = new TAction[1];
        actions[0] = zones;

        // Both read-modify-write threads and the control command below run unordered.
        // A failed read copies the module error into _error and calls onError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!_module.mgspMultiread(mbos1.toByteArray(), actions, null)) {
                    _error = _module._error;
                    if (onError != null) {
                        onError.execute(String.valueOf(_error));
                    }
                }
            }
        }).start();

        ByteArrayOutputStream mbos2 = new ByteArrayOutputStream();
        mbos2.write(32);
        // The fail-delay address comes from the same PGM object selected above, either the
        // module's or the local one.
        int address = (pgmIndexToZoneAssign > 31 ? _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndexToZoneAssign - 32) :
                _pgms.get(pgmIndexToZoneAssign)).getZoneFailDelayAddress();
        mbos2.write((byte) ((address >> 8) & 0xff));
        mbos2.write((byte) (address & 0xff));

        TAction<Object> failDelayForZones = new TAction<Object>() {
            @Override
            public void execute(Object tag) {
                // The timer is split into minutes and seconds: 125 s gives 2 and 5. The minutes
                // are taken modulo 60, so 3700 s gives 1 and 40.
                int minute = (zoneTimer / 60) % 60;
                int seconds = zoneTimer % 60;
                ((byte[]) tag)[0] = (byte) minute;
                ((byte[]) tag)[1] = (byte) seconds;
                // The two bytes are written back at the fail-delay address that was read.
                byte[] cmd = prepare_MGSP_6_((short) address, (byte[]) tag);
                byte[] cmd2 = prepare_MGSP_4_80_();
                try {
                    byte[] result = new byte[wrapForMultiCMD(cmd).length + wrapForMultiCMD(cmd2).length];
                    System.arraycopy(wrapForMultiCMD(cmd), 0, result, 0, wrapForMultiCMD(cmd).length);
                    System.arraycopy(wrapForMultiCMD(cmd2), 0, result, wrapForMultiCMD(cmd).length, wrapForMultiCMD(cmd2).length);
                    if (!sendControlCommand(result, null, null)) throw new IOException(String.valueOf(_error));

                    //Set the zone timer locally
                    if (pgmIndexToZoneAssign > 31) {
                        // The zone timer is set locally again, this time after the panel accepted
                        // the write.
                        _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndexToZoneAssign - 32)
                                .setZoneTimer(zoneTimer);
                    } else {
                        _pgms.get(pgmIndexToZoneAssign)
                                .setZoneTimer(zoneTimer);
                    }
                    if (remainingWrites.decrementAndGet() == 0 && onSuccess != null) onSuccess.execute("");

                } catch (IOException e) {
                    e.printStackTrace();
                    if (onError != null) {
                        onError.execute(e.getMessage());
                    }
                }
            }
        };
        TAction[] failDelayActions = new TAction[1];
        failDelayActions[0] = failDelayForZones;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!_module.mgspMultiread(mbos2.toByteArray(), failDelayActions, null)) {
                    _error = _module._error;
                    if (onError != null) {
                        onError.execute(String.valueOf(_error));
                    }
                }
            }
        }).start();

        // Runs on the calling thread, while both background threads may still be working.
        sendNewControlCommandFor6_90_Panels(pgmIndexToZoneAssign, isReversedZone);
        return true;
    }

    /**
     * @return TRUE if zone assignment is supported
     */
    @Override
    public boolean supportZoneAssignment() {
        // Zone assignment needs both the supportZoneAssignment flag and the module's own support
        // check.
        return supportZoneAssignmentForNonEN() && PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
    }

    /**
     * @return TRUE if FUTURE panic is supported
     */
    @Override
    public boolean supportsFuturePanic() {
        // Future panic is reported exactly when the panic flag is false.
        return !supportPanic;
    }

    /**
     * @return TRUE if PGM timers are supported
     */
    @Override
    public boolean supportsPgmTimers() {
        return supportPgmTimers;
    }

    /**
     * Returns the raw zone-assignment flag, without the module check that supportZoneAssignment
     * adds.
     */
    public boolean supportZoneAssignmentForNonEN() {
        return supportZoneAssignment;
    }

    /**
     * @return True if PANIC commands are supported
     */
    @Override
    public boolean supportsPanic() {
        return supportPanic;
    }

    /**
     * @return True if Clear alarm in memory commands are supported
     */
    @Override
    public boolean supportsClearAlarmInMemory() {
        return supportClearAlarmInMemory;
    }

    @Override
    public boolean supportsActionCommands() {
        return supportActionCommands;
    }

    /**
     * @return The name of panel to display
     */
    @Override
    public String panelTypeDescription() {
        // Fixed display name, whatever the firmware version.
        return "SP6000";
    }
}
