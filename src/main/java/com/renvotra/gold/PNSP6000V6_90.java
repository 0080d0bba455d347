/*
 * Extends the 6.50 panel driver with zone assignment for PGMs. On the first block counter change,
 * the status poll passes true to needToReadZoneAssignmentDataFor6_90, and false on later changes.
 * setZoneAssignmentAndTimer updates the PGM model and data source at once, then runs two
 * read-modify-write threads: one for the PGM's byte in the zone-assignment block, one for its two
 * fail-delay bytes. It calls good once both writes succeed, and sends the 6.90 control command on
 * the calling thread without waiting for them.
 */
package com.renvotra.gold;

import android.content.Context;
import android.util.Log;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class PNSP6000V6_90 extends PNSP6000V6_50 {
    /**
     * Hides the field of the same name in PNSP6000V6_50; this class's status poll compares
     * blockCounterValue(0) with this copy.
     */
    int bcValue;

    public PNSP6000V6_90(String modelType, Context context,  PNNeware_BASE devCom) throws IOException {
        super(modelType,context,devCom);
    }

    /**
     * Cleared after the first counter change, so only that poll passes true to
     * needToReadZoneAssignmentDataFor6_90.
     */
    private boolean needToReadZoneAssignmentData = true;

    @Override
    byte[] prepareSystemStatusCommandArray()
    {
        byte[] mgspMultireadArray;

        if (bcValue != blockCounterValue(0)) {
            Log.d("block counter sp", "value: " + blockCounterValue(0));
            mgspMultireadArray = needToReadZoneAssignmentDataFor6_90(needToReadZoneAssignmentData);//if this is the first time we need to read zone assignment data.
            needToReadZoneAssignmentData = false;

        }
        else {

            // While the counter matches, only the five base reads are sent, the same list as the
            // short array in PNSP6000V6_50.
            mgspMultireadArray = new byte[]{
                    (byte) 0x20, (byte) 0x80, (byte) 0x07,
                    (byte) 0x20, (byte) 0x80, (byte) 0x00,
                    (byte) 0x20, (byte) 0x80, (byte) 0x01,
                    (byte) 0x20, (byte) 0x80, (byte) 0x02,
                    (byte) 0x20, (byte) 0x80, (byte) 0x08};

        }

        return mgspMultireadArray;
    }

    @Override
    public boolean setZoneAssignmentAndTimer(final int pgmIndex, final int zoneId, boolean isZoneRevers, int timerInMinutes, boolean isZoneAssignmentEnabled, TAction<String> good, TAction<String> bad){

        //set zone Ids to pgm
        ByteArrayOutputStream finalMultiRead = new ByteArrayOutputStream();
        // Read request for the zone-assignment block, which starts at PGM 0's address. The high
        // byte goes before the low byte, so an address of 0x0A20 is sent as 0x0A, 0x20.
        finalMultiRead.write((byte)0x20);
        byte pgmFirstAddressLow  = (byte) (_pgms.get(0).getZoneAssignedEepromAddress());
        byte pgmFirstAddressHigh = (byte) (_pgms.get(0).getZoneAssignedEepromAddress()>>8 & 0xff);

        finalMultiRead.write(pgmFirstAddressHigh);
        finalMultiRead.write(pgmFirstAddressLow);
        // Zone id 0 unassigns the PGM: its timer becomes 0 here and the reverse flag stays false
        // below.
        if (zoneId == 0){
            timerInMinutes = 0;
        }
        boolean isZoneRevers2 = false;
        if (isZoneRevers && zoneId != 0){
            isZoneRevers2 = true;
        }

        // Zone ids are 1-based: id 3 maps to _zones index 2, and id 0 stores a null zone.
        Zone assignedZone;//reset pgm assigned zone to null
        assignedZone = null;
        // Indexes above 31 address the IP module's PGM list at pgmIndex - 32, so index 33 maps to
        // entry 1.
        if (pgmIndex > 31){
            this._module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).setAssignedZone(zoneId != 0 ? this._zones.get(zoneId -1) : assignedZone);
            this._module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).setPgmZoneStatus(zoneId != 0);
            this._module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).setZoneTimer(timerInMinutes);
            //update pgm to data source
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(this._module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32),this._module._site.getSiteUserId(), this._module._site.getSiteEmailId());

        }
        else{
            // Model and data source are updated before the panel writes and are not rolled back if
            // those writes fail.
            this._pgms.get(pgmIndex).setAssignedZone(zoneId != 0 ?  this._zones.get(zoneId -1) : assignedZone);
            this._pgms.get(pgmIndex).setPgmZoneStatus(zoneId != 0);
            this._pgms.get(pgmIndex).setZoneTimer(timerInMinutes);
            //update pgm to data source
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(this._pgms.get(pgmIndex),this._module._site.getSiteUserId(), this._module._site.getSiteEmailId());
        }
        // Both panel writes must succeed before the request is reported as done.
        final AtomicInteger remainingWrites = new AtomicInteger(2);
        TAction userReadZones = new TAction() {
            @Override
            public void execute(Object inputAsObject) {
                // Patches this PGM's zone byte and writes the block back to the address it was
                // read from. Module PGMs use slot pgmIndex - 16, so index 32 goes to slot 16,
                // after the 16 panel slots.
                if (inputAsObject instanceof byte[]) {
                    if (pgmIndex > 31){
                        ((byte[]) inputAsObject)[pgmIndex - 16] = (byte) zoneId;
                    }
                    else {
                        ((byte[]) inputAsObject)[pgmIndex] = (byte) zoneId;
                    }

                    try {
                        byte[] writeZones = prepare_MGSP_6_((short) _pgms.get(0).getZoneAssignedEepromAddress(), (byte[]) inputAsObject);
                        byte[] endCmd = prepare_MGSP_4_80_();
                        byte[] controlCmd = new byte[wrapForMultiCMD(writeZones).length + wrapForMultiCMD(endCmd).length];
                        System.arraycopy(wrapForMultiCMD(writeZones), 0, controlCmd, 0, wrapForMultiCMD(writeZones).length);
                        System.arraycopy(wrapForMultiCMD(endCmd), 0, controlCmd, wrapForMultiCMD(writeZones).length, wrapForMultiCMD(endCmd).length);

                        if (!sendControlCommand(controlCmd, null, null)) throw new IOException(String.valueOf(_error));
                        // Whichever of the two writes finishes second sees the counter reach 0 and
                        // calls good. A failed write never decrements it, so good is then not
                        // called.
                        if (remainingWrites.decrementAndGet() == 0 && good != null) good.execute("");


                    } catch (Exception e) {
                        e.printStackTrace();
                        if (bad != null) bad.execute(e.getMessage());
                    }
                }

            }
        };
        final TAction[] goodReadZones = new TAction[]{userReadZones};
        final byte[] finalMultireadZones = finalMultiRead.toByteArray();
        Thread mgspMultireadTask = new Thread(new Runnable() {
            @Override
            public void run() {

                boolean mgspMultiReadResult = _module.mgspMultiread(finalMultireadZones, goodReadZones, null);
                // Copies the module error so that bad receives the same value stored in _error.
                if (!mgspMultiReadResult) _error = _module._error;
                if (!mgspMultiReadResult && bad != null) bad.execute(String.valueOf(_error));

            }
        });
        mgspMultireadTask.start();

        //set fail delay
        ByteArrayOutputStream finalMultiRead1 = new ByteArrayOutputStream();
        finalMultiRead1.write((byte)0x20);
        // Each PGM has its own fail-delay address, requested high byte first like the
        // zone-assignment block.
        int failDelayAddress = (pgmIndex > 31 ? this._module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32) : this._pgms.get(pgmIndex)).getZoneFailDelayAddress();
        byte failDelayLow = (byte) (failDelayAddress);
        byte failDelayHigh = (byte) (failDelayAddress >> 8 & 0xff);
        finalMultiRead1.write(failDelayHigh);
        finalMultiRead1.write(failDelayLow);
        // Holds the possibly zeroed timer in a final variable so the callback can use it.
        final int finalZoneTimer = timerInMinutes;
        final TAction userReadFails = new TAction() {
            @Override
            public void execute(Object inputAsObject) {
                // The timer is split into two bytes: 125 gives 2 and 5. Values wrap, so 61 and
                // 3661 both give 1 and 1.
                int minutes = (finalZoneTimer /60)%60;
                int seconds = finalZoneTimer % 60;
                ((byte[]) inputAsObject)[0] = (byte) minutes;
                ((byte[]) inputAsObject)[1] = (byte) seconds;


                byte[] writeFails = prepare_MGSP_6_((short) failDelayAddress, (byte[]) inputAsObject);
                byte[] endCmd = prepare_MGSP_4_80_();

                try {
                    byte[] controlCmd = new byte[wrapForMultiCMD(writeFails).length + wrapForMultiCMD(endCmd).length];
                    System.arraycopy(wrapForMultiCMD(writeFails), 0, controlCmd, 0, wrapForMultiCMD(writeFails).length);
                    System.arraycopy(wrapForMultiCMD(endCmd), 0, controlCmd, wrapForMultiCMD(writeFails).length, wrapForMultiCMD(endCmd).length);

                    if (!sendControlCommand(controlCmd, null, null)) throw new IOException(String.valueOf(_error));
                    // The timer is stored on the PGM again only after this write succeeds.
                    if (pgmIndex > 31){
                        _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).setZoneTimer(finalZoneTimer);
                    }
                    else {
                        _pgms.get(pgmIndex).setZoneTimer(finalZoneTimer);
                    }
                    if (remainingWrites.decrementAndGet() == 0 && good != null) good.execute("");


                } catch (IOException e) {
                    e.printStackTrace();
                    if (bad != null) bad.execute(e.getMessage());
                }

            }
        };

        final TAction[] goodReadFails = new TAction[]{userReadFails};
        final byte[] finalMultireadZones1 = finalMultiRead1.toByteArray();
        Thread mgspMultireadTask1 = new Thread(new Runnable() {
            @Override
            public void run() {

                boolean mgspMultiReadResult = _module.mgspMultiread(finalMultireadZones1, goodReadFails, null);
                if (!mgspMultiReadResult) _error = _module._error;
                if (!mgspMultiReadResult && bad != null) bad.execute(String.valueOf(_error));
            }
        });
        mgspMultireadTask1.start();
        // Sent right away on the caller's thread with the reverse flag, which is false whenever
        // the zone id is 0; it does not wait for either block write.
        boolean finalIsZoneRevers = isZoneRevers2;
        sendNewControlCommandFor6_90_Panels(pgmIndex, finalIsZoneRevers);

        return true;
    }

    @Override
    public boolean supportZoneAssignment(){

        // Support depends on the connected module, not only on the panel version.
        return PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
    }
    @Override
    public int getPgmZoneAssignmentFailDelay(int pgmIndex) {
        // Two bytes per PGM from 0x0F20, so PGM 3 uses 0x0F26 and 0x0F27.
        return 0x0f20 + pgmIndex*2;
    }
    /**
     * One byte per PGM from 0x0A20, so PGM 3 is at 0x0A23.
     */
    @Override
    public int getPgmZoneAssignmentFromEepromAddress(int pgmIndex) { return 0x0a20 + pgmIndex; }

}
