/*
 * Models the SP65 panel: it builds the status poll, and it changes PGM timers and PGM zone
 * assignments by reading a block of panel memory, patching one byte and writing the block back.
 * Each change starts its reads on new threads through _module.mgspMultiread. The read callback
 * edits the returned array and sends the write and a finishing command together as one control
 * command. Local Pgm objects, and for zone assignment the local database, are updated on the
 * calling thread before the panel writes finish. The methods return true at once and report
 * results only through the good and bad callbacks.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class PNSP65 extends PNMGSP {

    // flag to indicate if we still need to read the zone assignment data for a 6.90 panel
    private boolean needToReadZoneAssignmentData = true;

    /**
     * These capability flags back the supports overrides below. They default to false, and nothing
     * in this class assigns them, so they hold whatever other code sets.
     */
    public boolean supportPgmTimers;
    public boolean supportZoneAssignment;
    public boolean supportPanic;
    public boolean supportClearAlarmInMemory;
    /**
     * Compared with blockCounterValue(0) when the status poll is built; a mismatch selects the
     * other request path. It stays at its default of 0 unless assigned elsewhere.
     */
    int bcValue;

    /**
     *
     * construct an instance of SP65
     */
    public PNSP65(String panelSerialNo, Context appContext, PNNeware_BASE module) throws IOException {

        super(panelSerialNo, appContext, module);
        _panelType = PNPanel.PanelType_e.ptSP65;
    }

    /**
     * Builds the request used to poll panel status. Each entry is three bytes: a leading 0x20 and
     * then a 16-bit address, high byte first, as the multiread buffers in setPgmTimer show for
     * 0x884 and 0x8C0. When bcValue differs from blockCounterValue(0), the request comes from
     * needToReadZoneAssignmentDataFor6_90 instead. The flag passed to it is true only on the first
     * such call; later mismatches still call it, but with false.
     */
    @Override
    byte[] prepareSystemStatusCommandArray() {

        byte[] commandArray;
        if (bcValue != blockCounterValue(0)) {
            commandArray = needToReadZoneAssignmentDataFor6_90(needToReadZoneAssignmentData);
            // the zone assignment data is only read once
            needToReadZoneAssignmentData = false;
        } else {
            // Fixed poll of five addresses: 0x8007, 0x8000, 0x8001, 0x8002 and 0x8008.
            commandArray = new byte[]{(byte) 0x20, (byte) 0x80, (byte) 0x07, (byte) 0x20, (byte) 0x80, (byte) 0x00, (byte) 0x20, (byte) 0x80, (byte) 0x01, (byte) 0x20, (byte) 0x80, (byte) 0x02, (byte) 0x20, (byte) 0x80, (byte) 0x08};
        }
        return commandArray;
    }

    /**
     * Changes one PGM's option bit and timer byte on the panel through two independent
     * read-modify-write sequences: one on the 0x884 option block and one on the 0x8C0 timer block,
     * both indexed by pgmIndex. The two threads are not ordered against each other. Only the timer
     * write calls good, while the option write calls bad only when an IOException is thrown.
     * reversedForZone is not read here.
     */
    @Override
    public boolean setPgmTimer(final int pgmIndex, final boolean enabled, int time, boolean reversedForZone, final TAction<String> good, final TAction<String> bad) {

        int timer = time;
        final Integer finalTime;
        final byte[] finalOption;

        ByteArrayOutputStream finalMultiread = new ByteArrayOutputStream();
        // Read request for the option block: a leading 0x20, then 0x08 and 0x84, which form
        // address 0x0884.
        finalMultiread.write(0x20);
        finalMultiread.write(0x08);
        finalMultiread.write(0x84);

        // A time above 255 does not fit in one byte, so it is divided by 60 and option bit 0 is
        // set; otherwise bit 0 is cleared and the value is kept as given. Example: 600 becomes 10
        // with bit 0 set, and 200 stays 200 with bit 0 clear.
        if (timer > 255) {
            timer = timer / 60;
            byte[] opt = {(byte) (_pgms.get(pgmIndex).getOptionByte() | (byte) 0x01)};
            finalOption = opt;
        } else {
            byte[] opt = {(byte) (_pgms.get(pgmIndex).getOptionByte() & (~((byte) 0x01)))};
            finalOption = opt;
        }

        finalTime = timer;

        TAction<Object>[] goodReadOptions = new TAction[]{new TAction<Object>() {
            @Override
            public void execute(Object input) {
                // Replaces only this PGM's byte in the block just read and writes the whole block
                // back, so the other PGMs' bytes go back as they were read.
                if (input instanceof byte[]) {
                    ((byte[]) input)[pgmIndex] = finalOption[0];
                    try {
                        byte[] writeOptions = prepare_MGSP_6_((short) 0x884, (byte[]) input);
                        byte[] writeFinish = prepare_MGSP_4_80_();
                        // Each part is passed through wrapForMultiCMD and the results are
                        // concatenated, so the block write and the finishing command go out in a
                        // single sendControlCommand call.
                        byte[] array = new byte[wrapForMultiCMD(writeOptions).length + wrapForMultiCMD(writeFinish).length];
                        System.arraycopy(wrapForMultiCMD(writeOptions), 0, array, 0, wrapForMultiCMD(writeOptions).length);
                        System.arraycopy(wrapForMultiCMD(writeFinish), 0, array, wrapForMultiCMD(writeOptions).length, wrapForMultiCMD(writeFinish).length);
                        sendControlCommand(array, null, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (bad != null) bad.execute(e.getMessage());
                    }
                }
            }
        }};

        new Thread(new Runnable() {
            @Override
            public void run() {
                // When the read fails, the module's error code is copied into _error and passed to
                // bad as text.
                if (!_module.mgspMultiread(finalMultiread.toByteArray(), goodReadOptions, null)) {
                    _error = _module._error;
                    if (bad != null) bad.execute(String.valueOf(_error));
                }
            }
        }).start();


        ByteArrayOutputStream finalMultiread1 = new ByteArrayOutputStream();
        finalMultiread1.write(0x20);
        finalMultiread1.write(0x08);
        finalMultiread1.write(0xC0);

        // The local Pgm gets the value that may have been divided by 60, and it changes before the
        // panel confirms either write.
        _pgms.get(pgmIndex).delay(timer);
        _pgms.get(pgmIndex).setTimerEnabled(enabled);

        setBlockCounterValue(-1, 0); // change block counter value so a full read will occur

        TAction<Object>[] goodReadTimers = new TAction[]{new TAction<Object>() {
            @Override
            public void execute(Object input) {
                // Writes finalTime into this PGM's slot of the timer block when enabled, or 0 when
                // disabled. A false return from sendControlCommand becomes an IOException, so bad
                // receives _error.
                if (input instanceof byte[]) {
                    try {
                        ((byte[]) input)[pgmIndex] = (byte) (enabled ? finalTime : 0);
                        byte[] writeTimers = prepare_MGSP_6_((short) 0x8C0, (byte[]) input);
                        byte[] writeFinish = prepare_MGSP_4_80_();
                        byte[] array = new byte[wrapForMultiCMD(writeTimers).length + wrapForMultiCMD(writeFinish).length];
                        System.arraycopy(wrapForMultiCMD(writeTimers), 0, array, 0, wrapForMultiCMD(writeTimers).length);
                        System.arraycopy(wrapForMultiCMD(writeFinish), 0, array, wrapForMultiCMD(writeTimers).length, wrapForMultiCMD(writeFinish).length);
                        if (!sendControlCommand(array, null, null)) throw new IOException(String.valueOf(_error));
                        if (good != null) good.execute(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (bad != null) bad.execute(e.getMessage());
                    }
                }
            }
        }};

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!_module.mgspMultiread(finalMultiread1.toByteArray(), goodReadTimers, null)) {
                    _error = _module._error;
                    if (bad != null) bad.execute(String.valueOf(_error));
                }
            }
        }).start();

        return true;
    }

    /**
     * Assigns a zone to a PGM and writes its fail delay through two concurrent read-modify-write
     * sequences: one on the zone assignment table and one on the PGM's two-byte fail delay.
     * zoneIndex counts from 1 into _zones, and 0 clears the assignment and forces the timer to 0
     * and reversed to false. A pgmIndex above 31 selects a module PGM. zoneConfigurationEnabled is
     * not read.
     */
    @Override
    public boolean setZoneAssignmentAndTimer(final int pgmIndex, final int zoneIndex, boolean reversedZone, int zoneTimer, boolean zoneConfigurationEnabled, TAction<String> good, TAction<String> bad) {

        ByteArrayOutputStream finalMultiRead = new ByteArrayOutputStream();
        finalMultiRead.write(0x20);

        // The table read starts at the zone-assigned address of PGM 0, and each PGM's entry is
        // then found by its offset into the returned block.
        byte addrH = (byte) ((_pgms.get(0).getZoneAssignedEepromAddress() >> 8) & 0xFF);
        byte addrL = (byte) (_pgms.get(0).getZoneAssignedEepromAddress() & 0xFF);

        finalMultiRead.write(addrH);
        finalMultiRead.write(addrL);

        if (zoneIndex == 0) {
            zoneTimer = 0;
        }

        reversedZone = reversedZone && zoneIndex != 0;

        final int finalZoneTimer = zoneTimer;
        final boolean finalZoneReversed = reversedZone;

        if (pgmIndex > 31) {
            Pgm pgmFromModule = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32); // module PGMs start at index 32
            pgmFromModule.setAssignedZone(zoneIndex == 0 ? null : _zones.get(zoneIndex - 1));
            pgmFromModule.setPgmZoneStatus((zoneIndex != 0));
            pgmFromModule.setZoneTimer(finalZoneTimer);
            // update in local db
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgmFromModule, _module._site.getSiteUserId(), _module._site.getSiteEmailId());

        } else {
            _pgms.get(pgmIndex).setAssignedZone(zoneIndex == 0 ? null : _zones.get(zoneIndex - 1));
            _pgms.get(pgmIndex).setPgmZoneStatus((zoneIndex != 0));
            _pgms.get(pgmIndex).setZoneTimer(finalZoneTimer);
            // update in local db
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(_pgms.get(pgmIndex), _module._site.getSiteUserId(), _module._site.getSiteEmailId());

        }

        // Both panel writes must succeed before the request is reported as done.
        final AtomicInteger remainingWrites = new AtomicInteger(2);
        // remainingWrites starts at 2, so good runs only after both writes succeed, whichever
        // thread finishes last. bad can be called from either sequence.
        TAction<Object>[] goodReadZones = new TAction[]{new TAction<Object>() {
            @Override
            public void execute(Object input) {
                if (input instanceof byte[]) {
                    // Module PGMs are patched at pgmIndex - 16, so module PGM index 32 writes byte
                    // 16 of the block.
                    if (pgmIndex > 31) {
                        ((byte[]) input)[pgmIndex - 16] = (byte) zoneIndex;
                    } else {
                        ((byte[]) input)[pgmIndex] = (byte) zoneIndex;
                    }

                    try {
                        byte[] writeZones = prepare_MGSP_6_((short) _pgms.get(0).getZoneAssignedEepromAddress(), (byte[]) input);
                        byte[] writeFinish = prepare_MGSP_4_80_();
                        byte[] array = new byte[wrapForMultiCMD(writeZones).length + wrapForMultiCMD(writeFinish).length];
                        System.arraycopy(wrapForMultiCMD(writeZones), 0, array, 0, wrapForMultiCMD(writeZones).length);
                        System.arraycopy(wrapForMultiCMD(writeFinish), 0, array, wrapForMultiCMD(writeZones).length, wrapForMultiCMD(writeFinish).length);
                        if (!sendControlCommand(array, null, null)) throw new IOException(String.valueOf(_error));
                        if (remainingWrites.decrementAndGet() == 0 && good != null) good.execute("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (bad != null) bad.execute(e.getMessage());
                    }
                }
            }
        }};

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

        // The fail delay address comes from the target PGM itself, panel or module, whereas the
        // table read always starts from panel PGM 0.
        Pgm pgm = (pgmIndex > 31) ? _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32) : _pgms.get(pgmIndex);


        int failDelayAddress = pgm.getZoneFailDelayAddress();

        byte addrFailDelayH = (byte) ((failDelayAddress >> 8) & 0xFF);
        byte addrFailDelayL = (byte) (failDelayAddress & 0xFF);

        finalMultiRead1.write(addrFailDelayH);
        finalMultiRead1.write(addrFailDelayL);

        TAction<Object>[] goodReadFails = new TAction[]{new TAction<Object>() {
            @Override
            public void execute(Object input) {
                // The timer is split into byte 0 = (timer / 60) % 60 and byte 1 = timer % 60. For
                // example, 125 gives 2 and 5, and 3725 also gives 2 and 5, because whole multiples
                // of 3600 are dropped.
                int minutes = (finalZoneTimer / 60) % 60;
                int seconds = finalZoneTimer % 60;

                ((byte[]) input)[0] = (byte) minutes;
                ((byte[]) input)[1] = (byte) seconds;
                byte[] writeFails = prepare_MGSP_6_((short) failDelayAddress, (byte[]) input);
                byte[] writeFinish = prepare_MGSP_4_80_();
                try {
                    byte[] array = new byte[wrapForMultiCMD(writeFails).length + wrapForMultiCMD(writeFinish).length];
                    System.arraycopy(wrapForMultiCMD(writeFails), 0, array, 0, wrapForMultiCMD(writeFails).length);
                    System.arraycopy(wrapForMultiCMD(writeFinish), 0, array, wrapForMultiCMD(writeFails).length, wrapForMultiCMD(writeFinish).length);
                    if (!sendControlCommand(array, null, null)) throw new IOException(String.valueOf(_error));

                    // The zone timer was already set before the threads started, and it is set
                    // again here once the write succeeds.
                    if (pgmIndex > 31) {
                        _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).setZoneTimer(finalZoneTimer);
                    } else {
                        _pgms.get(pgmIndex).setZoneTimer(finalZoneTimer);
                    }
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

        // This runs immediately on the caller's thread, without waiting for either block write.
        sendNewControlCommandFor6_90_Panels(pgmIndex, finalZoneReversed);

        return true;
    }

    @Override
    public boolean supportZoneAssignment(){
        // Needs both this panel's flag and the module's own check.
        return supportZoneAssignmentForNonEN() && PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
    }

    @Override
    public boolean supportsPgmTimers() {
        return supportPgmTimers;
    }

    public boolean supportZoneAssignmentForNonEN(){
        return supportZoneAssignment;
    }

    @Override
    public boolean supportsPanic() { return supportPanic; }

    @Override
    public boolean supportsClearAlarmInMemory() { return supportClearAlarmInMemory; }

    @Override
    public int getPgmZoneAssignmentFailDelay(int pgmLocalIndex) {

        // Two bytes per PGM, matching the two bytes written in goodReadFails. For example, index 3
        // gives 0x0F26.
        final int PGM_ASSIGNED_ZONE_FAIL = 0x0F20;
        return PGM_ASSIGNED_ZONE_FAIL + (2 * pgmLocalIndex);
    }

    @Override
    public int getPgmZoneAssignmentFromEepromAddress(int pgmLocalIndex) {
        // One byte per PGM. For example, index 5 gives 0xA25.
        final int PANEL_SP65_BASE_ADDR = 0xA20;
        return PANEL_SP65_BASE_ADDR + pgmLocalIndex;
    }

    @Override
    public String panelTypeDescription() {
        return "SP65";
    }
}
