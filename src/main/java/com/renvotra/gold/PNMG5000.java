/*
 * Drives PGM outputs and status polling for one panel type. The status poll sends a list of
 * three-byte read requests, each a leading byte followed by an address high and low byte. It
 * switches to the list built by needToReadZoneAssignmentDataFor6_90 when bcValue and
 * blockCounterValue(0) differ. setPgmTimer and setZoneAssignmentAndTimer each start two background
 * threads, and each thread reads one block through _module.mgspMultiread. The support flags are
 * public fields read by the supports* methods, and they stay false until something sets them.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Settings are changed by read-patch-write: a read request names a panel memory block, a delegate
 * patches the PGM's byte, and the whole block is written back followed by prepare_MGSP_4_80_'s
 * command. The setters return true at once, and a failed read shows up in _error.
 */
public class PNMG5000 extends PNMGSP {
    /**
     * Read by supportZoneAssignmentForNonEN; supportZoneAssignment() also requires the module
     * check to pass.
     */
    public boolean supportZoneAssignment;
    /**
     * Returned by supportsPgmTimers in this class; PNMG5000V6_00 returns true without reading it.
     */
    public boolean supportPgmTimers;
    public boolean supportPanic;
    public boolean supportClearAlarmInMemory;
    /**
     * Compared with blockCounterValue(0) on every status poll, and nothing in this class assigns
     * it. PNMG5000V6_00 declares its own bcValue, which hides this one.
     */
    int bcValue;
    //Flag to fetch always zone assignment for 6.90 MG
    private boolean needToReadZoneAssignmentData = true;

    /**
     * Sets _panelType after the superclass constructor runs. PNMG5000V5_20 and PNMG5000V6_00 keep
     * this value, because neither constructor sets it.
     */
    public PNMG5000(String oem, Context context, PNNeware_BASE parent) throws IOException {
        super(oem, context, parent);
        _panelType = PNPanel.PanelType_e.ptMG5000;
    }

    @Override
    byte[] prepareSystemStatusCommandArray(){
        byte[] sysArray;
        //if need to read zone assignment data for 6.90
        if(bcValue != blockCounterValue(0)){
            // The first mismatch passes true and every later one passes false, because the flag is
            // cleared right after and nothing here sets it back.
            sysArray = needToReadZoneAssignmentDataFor6_90(needToReadZoneAssignmentData);
            needToReadZoneAssignmentData = false;
        }
        else
            sysArray = new byte[]{0x20, (byte) 0x80,0x07,0x20,(byte) 0x80, 0x00,0x20,(byte) 0x80, 0x01, 0x20, (byte) 0x80, 0x02, 0x20, (byte) 0x80, 0x08};
        // The default list reads 0x8007, 0x8000, 0x8001, 0x8002 and 0x8008 in that order, each as
        // 0x20 followed by the two address bytes.
        return sysArray;
    }

    @Override
    public boolean setPgmTimer(final int pgmIndex, final boolean enable, int time, boolean reverseMode, TAction<String> good, TAction<String> bad) {
        // Read request for the options block at 0x0884, the same address options_delegate writes
        // back.
        ByteArrayOutputStream optionsSm = new ByteArrayOutputStream();
        optionsSm.write(0x20);
        optionsSm.write(0x08);
        optionsSm.write(0x84);

        // The PGM's current option byte is kept, and only bit 0, which selects the timer unit, is
        // changed.
        byte option = _pgms.get(pgmIndex).getOptionByte();
        final byte options;
        // Above 255 the value no longer fits the one-byte timer, so it is sent in minutes with bit
        // 0 set: 600 becomes 10. Division truncates, so 301 gives 5.
        if (time > 255) {
            options = (byte) (option | 1); //minute resolution
            time = time/60;
            // The minute count must also fit in a byte: 15359 seconds gives 255 and is accepted,
            // while 15360 gives 256, so bad runs and false is returned before any thread starts.
            if (time > 255) {
                if (bad != null) bad.execute(null);
                return false;
            }
        }
        else
            options = (byte) (option & 0xfe); //second resolution

        TAction<Object> options_delegate = new TAction<Object>() {

            @Override
            public void execute(Object obj) {

                if (obj instanceof byte[]) {
                    byte[] options_bytes = (byte[]) obj;
                    // Only this PGM's byte is replaced, so the other bytes of the block go back as
                    // they were read.
                    options_bytes[pgmIndex] = options;

                    try {
                        byte[] optionsCommand = prepare_MGSP_6_((short) 0x0884, options_bytes);
                        byte[] endCommand = prepare_MGSP_4_80_();
                        // Each part is wrapped by wrapForMultiCMD, and the two are joined, data
                        // write first and end command second, into one buffer for a single
                        // sendControlCommand call.
                        byte[] cmd = new byte[wrapForMultiCMD(optionsCommand).length + wrapForMultiCMD(endCommand).length];
                        System.arraycopy(wrapForMultiCMD(optionsCommand), 0, cmd, 0, wrapForMultiCMD(optionsCommand).length);
                        System.arraycopy(wrapForMultiCMD(endCommand), 0, cmd, wrapForMultiCMD(optionsCommand).length, wrapForMultiCMD(endCommand).length);
                        // This delegate never calls good; success reaches the caller only through
                        // timers_delegate.
                        sendControlCommand(cmd, null, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (bad != null) bad.execute(e.getMessage());
                    }
                }
            }
        };
        final TAction<Object>[] _options = new TAction[]{options_delegate};

        Thread optionsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the caller's thread. On a failed read the module's error is copied to
                // _error before bad runs with null.
                if (!_module.mgspMultiread(optionsSm.toByteArray(), _options, null)) {
                    _error = _module._error;
                    if (bad != null) bad.execute(null);
                }
            }
        });
        // Neither thread is joined, so the options and timers work runs alongside the caller and
        // each other, in no fixed order.
        optionsThread.start();

        ByteArrayOutputStream timersSm = new ByteArrayOutputStream();
        timersSm.write(0x20);
        timersSm.write(0x08);
        timersSm.write(0xc0);

        // The local PGM is updated before either panel read starts, so it holds the new delay and
        // enabled state even if a write later fails.
        _pgms.get(pgmIndex).delay(time);
        _pgms.get(pgmIndex).setTimerEnabled(enable);
        // Block counter 0 is the value prepareSystemStatusCommandArray compares with bcValue when
        // it picks its request list.
        setBlockCounterValue(-1,0);
        // A final copy is needed because time may have been reassigned by the minute conversion,
        // and the delegate must see the converted value.
        final int finalTime = time;
        TAction<Object> timers_delegate = new TAction<Object>() {

            @Override
            public void execute(Object obj) {

                if (obj instanceof byte[]) {
                    try {
                        byte[] timers_bytes = (byte[]) obj;
                        // A disabled timer is written as 0, and an enabled one as the converted
                        // count, so 600 seconds is written as 10.
                        timers_bytes[pgmIndex] = (byte) (enable ? (finalTime) : 0);

                        byte[] timersCommand = prepare_MGSP_6_((short) 0x08C0, timers_bytes);
                        byte[] endCommand = prepare_MGSP_4_80_();
                        byte[] cmd = new byte[wrapForMultiCMD(timersCommand).length + wrapForMultiCMD(endCommand).length];
                        System.arraycopy(wrapForMultiCMD(timersCommand), 0, cmd, 0, wrapForMultiCMD(timersCommand).length);
                        System.arraycopy(wrapForMultiCMD(endCommand), 0, cmd, wrapForMultiCMD(timersCommand).length, wrapForMultiCMD(endCommand).length);
                        sendControlCommand(cmd, null, null);
                        // Called with null once the send returns without throwing.
                        if (good != null) good.execute(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (bad != null) bad.execute(e.getMessage());
                    }
                }
            }
        };
        final TAction<Object>[] _timers = new TAction[]{timers_delegate};

        Thread timersThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!_module.mgspMultiread(timersSm.toByteArray(), _timers, null)) {
                    _error = _module._error;
                    if (bad != null) bad.execute(null);
                }
            }
        });
        timersThread.start();

        // True at once; the outcome reaches good or bad.
        return true;
    }

    @Override
    public boolean setZoneAssignmentAndTimer(final int pgmIndex, final int zoneIndex, boolean reverseMode, int time, boolean enable, TAction<String> good, TAction<String> bad) {
        boolean reverse = reverseMode;
        ByteArrayOutputStream zoneAssignmentSm = new ByteArrayOutputStream();
        zoneAssignmentSm.write(0x20);
        // The read address comes from PGM 0's zone-assignment address for every pgmIndex, and the
        // delegate then patches the byte at the PGM's offset within that block.
        byte address_highByte = (byte) (((_pgms.get(0).getZoneAssignedEepromAddress()) >> 8) & 0xff);
        byte address_lowByte = (byte) ((_pgms.get(0).getZoneAssignedEepromAddress()) & 0xff);
        zoneAssignmentSm.write(address_highByte);
        zoneAssignmentSm.write(address_lowByte);

        // zoneIndex 0 means no zone: the timer is forced to 0, reverse to false, and the PGM gets
        // a null zone and a false zone status. Otherwise zones are 1-based, so zoneIndex 3 selects
        // _zones.get(2).
        time = zoneIndex == 0 ? 0 : time;
        reverse = zoneIndex == 0 ? false : reverse;

        // Indexes above 31 refer to PGMs held by the module's pgmFromIpModuleHandler, so pgmIndex
        // 32 is its PGM 0 and 33 is its PGM 1.
        if (pgmIndex > 31) {
            Pgm pgm1 = null;
            pgm1 = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32);
            pgm1.setAssignedZone(zoneIndex == 0 ? null : _zones.get(zoneIndex-1));
            pgm1.setPgmZoneStatus(zoneIndex == 0 ? false : true);
            pgm1.setZoneTimer(time);

            //Update Assigned Zone Status info to pgm
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgm1, _module._site.getSiteUserId(), _module._site.getSiteEmailId());
        } else {
            _pgms.get(pgmIndex).setAssignedZone(zoneIndex == 0 ? null : _zones.get(zoneIndex-1));
            _pgms.get(pgmIndex).setPgmZoneStatus(zoneIndex == 0 ? false : true);
            _pgms.get(pgmIndex).setZoneTimer(time);

            //Update Assigned Zone Status info to pgm
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(_pgms.get(pgmIndex), _module._site.getSiteUserId(), _module._site.getSiteEmailId());
        }

        // Final copy of the possibly zeroed time, for use by fail_delegate.
        final int finalTime = time;
        // Both panel writes must succeed before the request is reported as done.
        final AtomicInteger remainingWrites = new AtomicInteger(2);
        // Whichever delegate succeeds second brings remainingWrites to 0 and calls good. If either
        // one fails, bad runs and good never does, even when the other write succeeds.
        TAction<Object> zoneAssignment_delegate = new TAction<Object>() {
            @Override
            public void execute(Object obj) {
                if (obj instanceof byte[]) {
                    byte[] zoneAssignment_bytes = (byte[]) obj;
                    if (pgmIndex > 31) {
                        int zoneOfPgm1 = pgmIndex - 16;
                        zoneAssignment_bytes[zoneOfPgm1] = (byte) zoneIndex;
                    } else {
                        zoneAssignment_bytes[pgmIndex] = (byte) zoneIndex;
                    }
                    try {
                        byte[] options_byte = prepare_MGSP_6_((short) _pgms.get(0).getZoneAssignedEepromAddress(), zoneAssignment_bytes);
                        byte[] end_byte = prepare_MGSP_4_80_();
                        byte[] command_sm = new byte[wrapForMultiCMD(options_byte).length + wrapForMultiCMD(end_byte).length];
                        System.arraycopy(wrapForMultiCMD(options_byte), 0, command_sm, 0, wrapForMultiCMD(options_byte).length);
                        System.arraycopy(wrapForMultiCMD(end_byte), 0, command_sm, wrapForMultiCMD(options_byte).length, wrapForMultiCMD(end_byte).length);
                        // A false result from the send becomes an IOException carrying _error, so
                        // it reaches bad instead of counting as a completed write.
                        if (!sendControlCommand(command_sm, null, null)) throw new IOException(String.valueOf(_error));
                        if (remainingWrites.decrementAndGet() == 0 && good != null) good.execute("");

                    } catch (Exception e) {

                        e.printStackTrace();
                        if (bad != null) bad.execute(e.getMessage());
                    }
                }
            }
        };

        final TAction<Object>[] _zoneAssignments = new TAction[]{zoneAssignment_delegate};

        //Update panel with pgm zone assignment
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // On a failed read, bad receives _error as a string, whereas setPgmTimer passes
                // null.
                if (!_module.mgspMultiread(zoneAssignmentSm.toByteArray(), _zoneAssignments, null)) {
                    _error = _module._error;
                    if (bad != null) bad.execute(String.valueOf(_error));
                }
            }
        });
        thread.start();


        // Second read request, at the PGM's fail-delay address; for indexes above 31 the address
        // comes from the module's PGM.
        ByteArrayOutputStream timerSm = new ByteArrayOutputStream();
        timerSm.write(0x20);
        int pgm_time;
        if (pgmIndex > 31) {
            Pgm pgm2 = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32);
            pgm_time = pgm2.getZoneFailDelayAddress();
            timerSm.write((byte) ((pgm_time >> 8) & 0xff));
            timerSm.write((byte) (pgm_time & 0xff));
        } else {
            pgm_time = _pgms.get(pgmIndex).getZoneFailDelayAddress();
            timerSm.write((byte) ((pgm_time >> 8) & 0xff));
            timerSm.write((byte) (pgm_time & 0xff));
        }

        TAction<Object> fail_delegate = new TAction<Object>() {

            @Override
            public void execute(Object obj) {
                // The time is split into two bytes: 125 gives 2 and 5, and 3700 gives 61 % 60 = 1
                // and 40.
                int h = finalTime/60%60;
                int m = finalTime%60;
                byte[] fail_bytes = (byte[]) obj;
                fail_bytes[0] = (byte) h;  //hour no of timer duration set
                fail_bytes[1] = (byte) m;  //minute no of brake time set

                // pgm_time holds the fail-delay address read above, not a duration, so the write
                // goes back to the block that was read.
                byte[] failCommand = prepare_MGSP_6_((short) pgm_time, fail_bytes);
                byte[] endCommand = prepare_MGSP_4_80_();
                try {
                    byte[] cmd = new byte[wrapForMultiCMD(failCommand).length + wrapForMultiCMD(endCommand).length];
                    System.arraycopy(wrapForMultiCMD(failCommand), 0, cmd, 0, wrapForMultiCMD(failCommand).length);
                    System.arraycopy(wrapForMultiCMD(endCommand), 0, cmd, wrapForMultiCMD(failCommand).length, wrapForMultiCMD(endCommand).length);
                    if (!sendControlCommand(cmd, null, null)) throw new IOException(String.valueOf(_error));
                    // The local zone timer is set again only after sendControlCommand succeeds.
                    if (pgmIndex > 31) {
                        Pgm pgm = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32);
                        pgm.setZoneTimer(finalTime);
                    } else {
                        _pgms.get(pgmIndex).setZoneTimer(finalTime);
                    }
                    if (remainingWrites.decrementAndGet() == 0 && good != null) good.execute("");
                } catch (IOException e) {
                    e.printStackTrace();
                    if (bad != null) bad.execute(e.getMessage());
                }
            }
        };

        final TAction<Object>[] _fails = new TAction[]{fail_delegate};


        //Update panel with zone control
        Thread zoneThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!_module.mgspMultiread(timerSm.toByteArray(), _fails, null)) {
                    _error = _module._error;
                    if (bad != null) bad.execute(String.valueOf(_error));
                }
            }
        });
        zoneThread.start();

        // Runs on the caller's thread right after both threads start, so it is not ordered after
        // the panel writes. It receives reverse after the zone-0 rule has been applied.
        sendNewControlCommandFor6_90_Panels(pgmIndex, reverse);

        // Returns true once the threads are started; the results arrive through good and bad.
        return true;
    }

    @Override
    public boolean supportZoneAssignment() {
        // Both the panel flag and the module's capability must hold.
        return supportZoneAssignmentForNonEN() && PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
    }

    @Override
    public boolean supportsPgmTimers() {
        return supportPgmTimers;
    }

    public boolean supportZoneAssignmentForNonEN() {
        return supportZoneAssignment;
    }

    @Override
    public boolean supportsPanic() {
        return supportPanic;
    }

    @Override
    public boolean supportsClearAlarmInMemory(){return supportClearAlarmInMemory;}

    @Override
    public int getPgmZoneAssignmentFailDelay(int pgm){
        // Two bytes per PGM: PGM 0 gives 3872 and PGM 1 gives 3874, which matches the two bytes
        // fail_delegate writes.
        return (pgm * 2) + 3872;
    }

    @Override
    public int getPgmZoneAssignmentFromEepromAddress(int pgm) {
        // One byte per PGM, so PGM 5 gives 0x0a25.
        return pgm + 0x0a20;
    }
    @Override
    public String panelTypeDescription() { return "MG5000"; }

    @Override
    public int pgmCount() {
        return 16;
    }

}
