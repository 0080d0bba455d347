package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Created class PNSP5500V6_90.java at package com.renvotra.gold
 * Version 6.90 panels communication file
 *
 */
public class PNSP5500V6_90 extends PNSP5500V6_50 {

    /**
     * Makes the first zone-assignment read pass true; it is cleared after one use, so every later
     * read passes false.
     */
    private boolean needToReadZoneAssignmentData = true;
    int bcValue;

    /**
     * Constructor
     *
     * @param panelSN    The panel serial number
     * @param appContext application context
     * @param ipModule   GoldIP module
     * @throws IOException
     */
    public PNSP5500V6_90(String panelSN, Context appContext, PNNeware_BASE ipModule) throws IOException {
        super(panelSN, appContext, ipModule);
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
        // When block counter 0 differs from bcValue, the zone-assignment read is chosen instead of
        // the five status blocks below.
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
        return result;
    }

    /** Set the given PGM zone trigger with zone assigned address**/
    @Override
    public boolean setZoneAssignmentAndTimer(final int pgmIndexToZoneAssign, final int zoneId,
                                             boolean isZoneReversed, int pgmZoneTimer,
                                             boolean zoneConfigurationEnabled, TAction<String> onSuccess, TAction<String> onError) {
        // Indices 0 to 31 address the panel's own PGMs. Higher ones address PGMs held by the IP
        // module, where index 32 is its element 0.
        //read the zone assignment bytes
        ByteArrayOutputStream mbos1 = new ByteArrayOutputStream();
        mbos1.write(32);
        // The whole zone-assignment block is read from PGM 0's address. The write below targets
        // the same address, so only this PGM's byte changes within it.
        byte adHB = (byte) ((_pgms.get(0).getZoneAssignedEepromAddress() >> 8) & 0xff);
        byte adLB = (byte) (_pgms.get(0).getZoneAssignedEepromAddress() & 0xff);
        mbos1.write(adHB);
        mbos1.write(adLB);

        // Zone 0 means no zone, so the timer is forced to 0 and the PGM's assigned zone is
        // cleared.
        if (zoneId == 0) {
            pgmZoneTimer = 0;
        }
        final int zoneTimer = pgmZoneTimer;

        // Reversal is kept only when a zone is actually assigned.
        if (isZoneReversed && zoneId != 0) {
            isZoneReversed = true;
        } else {
            isZoneReversed = false;
        }
        final boolean isReversedZone = isZoneReversed;

        if (pgmIndexToZoneAssign > 31) {
            Pgm pgm = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule()
                    .get(pgmIndexToZoneAssign - 32);
            pgm.setAssignedZone(zoneId != 0 ? _zones.get(zoneId - 1) : null);
            pgm.setPgmZoneStatus(zoneId != 0);
            pgm.setZoneTimer(pgmZoneTimer);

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
                    // Module PGMs sit 16 bytes lower in the block than their index; for example,
                    // index 32 writes byte 16.
                    if (pgmIndexToZoneAssign > 31) {
                        ((byte[]) tag)[pgmIndexToZoneAssign - 16] = (byte) zoneId;
                    } else {
                        ((byte[]) tag)[pgmIndexToZoneAssign] = (byte) zoneId;
                    }
                    try {
                        byte[] cmd = prepare_MGSP_6_((short) _pgms.get(0).getZoneAssignedEepromAddress(), ((byte[]) tag));
                        byte[] cmd2 = prepare_MGSP_4_80_();
                        byte[] result = new byte[(wrapForMultiCMD(cmd).length + wrapForMultiCMD(cmd2).length)];
                        System.arraycopy(wrapForMultiCMD(cmd), 0, result, 0, wrapForMultiCMD(cmd).length);
                        System.arraycopy(wrapForMultiCMD(cmd2), 0, result, wrapForMultiCMD(cmd).length, wrapForMultiCMD(cmd2).length);
                        if (!sendControlCommand(result, null, null)) throw new IOException(String.valueOf(_error));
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

        // The two read-modify-write threads and the control command below run with no ordering
        // between them. A failed read copies the module error into _error and calls onError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!_module.mgspMultiread(mbos1.toByteArray(), actions, null)) {
                    _error = _module._error;
                    if (onError != null) onError.execute(String.valueOf(_error));
                }
            }
        }).start();

        ByteArrayOutputStream mbos2 = new ByteArrayOutputStream();
        mbos2.write(32);
        // The fail delay address comes from the same PGM list that the index selected above.
        int address = (pgmIndexToZoneAssign > 31 ? _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndexToZoneAssign - 32) :
                _pgms.get(pgmIndexToZoneAssign)).getZoneFailDelayAddress();
        mbos2.write((byte) ((address >> 8) & 0xff));
        mbos2.write((byte) (address & 0xff));

        TAction<Object> failDelayForZones = new TAction<Object>() {
            @Override
            public void execute(Object tag) {
                // Hours are dropped: 3725 s gives minute (62 % 60) = 2 and seconds 5.
                int minute = (zoneTimer / 60) % 60;
                int seconds = zoneTimer % 60;
                ((byte[]) tag)[0] = (byte) minute;
                ((byte[]) tag)[1] = (byte) seconds;
                byte[] cmd = prepare_MGSP_6_((short) address, (byte[]) tag);
                byte[] cmd2 = prepare_MGSP_4_80_();
                try {
                    byte[] result = new byte[wrapForMultiCMD(cmd).length + wrapForMultiCMD(cmd2).length];
                    System.arraycopy(wrapForMultiCMD(cmd), 0, result, 0, wrapForMultiCMD(cmd).length);
                    System.arraycopy(wrapForMultiCMD(cmd2), 0, result, wrapForMultiCMD(cmd).length, wrapForMultiCMD(cmd2).length);
                    if (!sendControlCommand(result, null, null)) throw new IOException(String.valueOf(_error));

                    //Set the zone timer locally
                    if (pgmIndexToZoneAssign > 31) {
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
                    if (onError != null) onError.execute(String.valueOf(_error));
                }
            }
        }).start();

        // Sent at once on the calling thread. The method returns true before either write
        // completes; onSuccess follows both writes and onError any failed read or write.
        sendNewControlCommandFor6_90_Panels(pgmIndexToZoneAssign, isReversedZone);
        return true;
    }

    /**
     * @return TRUE if zone assignment is supported
     */
    @Override
    public boolean supportZoneAssignment() {
        return PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
    }

    /**
     * Get the EEPROM address of the fail delay for PGM
     *
     * @param pgmIndex index of the PGM
     * @return The EEPROM address of fail delay
     */
    @Override
    public int getPgmZoneAssignmentFailDelay(int pgmIndex) {
        // Two bytes per PGM (minute, second); for example, index 3 gives 0xF26.
        return pgmIndex * 2 + 0xF20;
    }

    /**
     * Get the address of zone assigned byte for Pgm trigger
     * (For version number 6.90 and up)
     *
     * @param pgmIndex The index of pgm
     * @return The zone assigned address for the PGM
     */
    @Override
    public int getPgmZoneAssignmentFromEepromAddress(int pgmIndex) {
        // One byte per PGM; for example, index 5 gives 0xA25.
        return 0xA20 + pgmIndex;
    }
}
