/*
 * Adds PGM zone assignment to the 6.00 panel model. Status polling picks its command list by
 * comparing a block-counter value. setZoneAssignmentAndTimer first updates the local PGM and its
 * stored record, then starts two background read-modify-write cycles on panel EEPROM: one for the
 * zone assignment table and one for the PGM's two-byte fail delay. Each write is sent together
 * with a refresh command. The two cycles share an AtomicInteger, so goodAction runs once after
 * both writes succeed and badAction runs at most once. The method returns before either thread
 * finishes.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class PNMG5050V6_90 extends PNMG5050V6_00
{
    /**
     * Passed to needToReadZoneAssignmentDataFor6_90 the first time the block counter differs, then
     * cleared, so every later differing poll passes false.
     */
    private boolean needToReadZoneAssignmentData = true;
    /**
     * Hides the field of the same name in PNMG5050V6_00; the status command below compares against
     * this one.
     */
    int bcValue;

    public PNMG5050V6_90(String panelSerialNo, Context appContext, PNNeware_BASE module) throws IOException
    {
        super(panelSerialNo, appContext, module);
    }

    @Override
    public boolean supportsPgmTimers()
    {
        return true;
    }

    @Override
    byte[] prepareSystemStatusCommandArray() {
        byte cmdArray[];
        // A differing block counter takes the command from needToReadZoneAssignmentDataFor6_90; a
        // matching one uses the fixed list of five reads.
        if(bcValue != blockCounterValue(0))
        {
            cmdArray = needToReadZoneAssignmentDataFor6_90(needToReadZoneAssignmentData);
            needToReadZoneAssignmentData = false;
        }
        else
        {
            // Each 3-byte entry has the same shape as the reads built in
            // setZoneAssignmentAndTimer: 0x20, then a high byte and a low byte.
            cmdArray = new byte[] {
                    0x20 ,(byte)0x80, (byte)0x07,
                    0x20 ,(byte)0x80, (byte)0x00,
                    0x20 ,(byte)0x80, (byte)0x01,
                    0x20 ,(byte)0x80, (byte)0x02,
                    0x20 ,(byte)0x80, (byte)0x08};
        }
        return cmdArray;
    }

    @Override public boolean supportZoneAssignment(){
        return PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
    }

    /**
     * For example, an input of 5 gives 2597.
     */
    @Override public int getPgmZoneAssignmentFromEepromAddress(int eepromZoneAddressToCalculate)
    {
        // zone assignment bytes start at EEPROM address 2592, one byte per PGM
        return eepromZoneAddressToCalculate + 2592;
    }

    @Override public int pgmCount()
    {
        return 16;
    }

    @Override public int getPgmZoneAssignmentFailDelay(int pgmIndex){
        // For example, pgmIndex 3 gives 3872 + 6 = 3878; these two bytes are later filled with
        // minutes and seconds.
        int pgmFailDelayAddress        = 3872 + pgmIndex * 2; // fetching in 2 byte chunks
        return pgmFailDelayAddress;
    }

    /**
     * Setting the count to -1 blocks all later reports of either kind. badAction runs only if the
     * count was still positive, so a failure after goodAction has fired, or a second failure,
     * stays silent.
     */
    private static void reportWriteFailure(AtomicInteger pending, TAction<String> badAction, String message)
    {
        if (pending.getAndSet(-1) > 0 && badAction != null)
            badAction.execute(message);
    }

    /**
     * goodAction runs only when the count reaches exactly 0, after both writes succeed. After a
     * failure the count is negative and never reaches 0.
     */
    private static void reportWriteDone(AtomicInteger pending, TAction<String> goodAction)
    {
        if (pending.decrementAndGet() == 0 && goodAction != null)
            goodAction.execute("");
    }

    /**
     * pgmIndex above 31 selects the IP module's PGM list at pgmIndex - 32. zoneIndex 0 means no
     * zone; any other value is 1-based into _zones. The return is true even though the writes are
     * still pending.
     */
    @Override public boolean setZoneAssignmentAndTimer(final int pgmIndex, final int zoneIndex, boolean pgmStatus, int pgmTimer, boolean switchById, TAction<String> goodAction, TAction<String> badAction)
    {
        // prepare command to read assigned pgms
        final ByteArrayOutputStream getMemmoryIndexCMD = new ByteArrayOutputStream();

        getMemmoryIndexCMD.write(0x20);
        // The read starts at PGM 0's assignment address, high byte first, so the reply holds the
        // whole table from the first PGM.
        byte firstByte = (byte) (_pgms.get(0).getZoneAssignedEepromAddress() >> 8 & 0xFF);
        byte secondByte = (byte) (_pgms.get(0).getZoneAssignedEepromAddress() & 0xFF);
        getMemmoryIndexCMD.write(firstByte);
        getMemmoryIndexCMD.write(secondByte);

        // update the local PGM data immediately

        if(zoneIndex == 0)
        {
            // no zone assigned: clear the timer
            pgmTimer = 0;
        }

        // the status only applies when a zone is assigned
        boolean pgmStatusToApply = false;

        // The status is applied only when it was requested and a zone is assigned.
        if ((pgmStatus && zoneIndex != 0)) {
            pgmStatusToApply = true;
        }

        //Add pgm details.
        if(pgmIndex > 31){

           // For example, pgmIndex 33 maps to entry 1 of the module's list.
           Pgm pgm= _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex-32);
             // zoneIndex 4 picks _zones.get(3); zoneIndex 0 clears the assignment.
             pgm.setAssignedZone((zoneIndex != 0) ? _zones.get(zoneIndex - 1) : null);
             pgm.setPgmZoneStatus((zoneIndex != 0));

              pgm.setZoneTimer(pgmTimer);
            dataSource.getPgmDataSource()
                    .updateAssignedZoneToPgm(pgm,_module._site.getSiteUserId(), _module._site.getSiteEmailId());
        }else {

            _pgms.get(pgmIndex).setAssignedZone((zoneIndex != 0) ? _zones.get(zoneIndex - 1) : null);
            _pgms.get(pgmIndex).setPgmZoneStatus((zoneIndex != 0));
            _pgms.get(pgmIndex).setZoneTimer(pgmTimer);
            dataSource.getPgmDataSource()
                    .updateAssignedZoneToPgm(_pgms.get(pgmIndex), _module._site.getSiteUserId(), _module._site.getSiteEmailId());
        }

        // A copy is needed because pgmTimer is reassigned above and the callbacks can only capture
        // an effectively final value.
        final int finalZoneTimer = pgmTimer;
        // Counts the two outstanding EEPROM writes that reportWriteDone and reportWriteFailure
        // settle.
        final AtomicInteger pendingWrites = new AtomicInteger(2);

        // define what needs to be done after zone assignment bytes had been read
        TAction writePgmAssignAction = new TAction() {
            @Override
            public void execute(Object rdBufferObject)
            {
                // rdBufferObject holds the read zone assignment data

                if (rdBufferObject instanceof byte[])
                {
                    // get byte array
                   final byte[] rdBuffer = (byte[]) rdBufferObject; // rdBuffer now holds all current assignments and needs to be modified for PGM

                    if(pgmIndex > 31)
                    {
                        // IP module PGMs follow the 16 panel entries in the table, so pgmIndex 32
                        // writes byte 16.
                        rdBuffer[pgmIndex-16] = (byte)zoneIndex;
                    }
                    else
                    {
                        rdBuffer[pgmIndex] = (byte)zoneIndex;
                    }
                    try
                        {
                            // The whole buffer goes back to the same start address, so other PGMs
                            // keep the values just read. The write and the refresh are wrapped and
                            // joined into a single control command.
                            byte[] wrCmd = prepare_MGSP_6_((short) _pgms.get(0).getZoneAssignedEepromAddress(), rdBuffer);
                            byte[] refreshCmd = prepare_MGSP_4_80_();

                            byte[] cmdToSend = new byte[wrapForMultiCMD(wrCmd).length + wrapForMultiCMD(refreshCmd).length];
                            System.arraycopy(wrapForMultiCMD(wrCmd), 0, cmdToSend, 0, wrapForMultiCMD(wrCmd).length);
                            System.arraycopy(wrapForMultiCMD(refreshCmd), 0, cmdToSend, wrapForMultiCMD(wrCmd).length, wrapForMultiCMD(refreshCmd).length);
                            // A refused send becomes an exception so it goes through the shared
                            // failure path.
                            if (!sendControlCommand(cmdToSend, null, null)) throw new IOException(String.valueOf(_error));
                            reportWriteDone(pendingWrites, goodAction);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            reportWriteFailure(pendingWrites, badAction, ex.getMessage());
                        }
                    }
            }
        };

        //define callbacks for read operation
        TAction[] timerReader = new TAction[] {writePgmAssignAction};

        // run in Thread!
        new Thread(new Runnable()
        {
            public void run()
            {
                // If the read fails, the callback never runs, so the failure is reported here and
                // the module's error is copied.
                if(!_module.mgspMultiread(getMemmoryIndexCMD.toByteArray(), timerReader, null)) {
                    _error = _module._error;
                    reportWriteFailure(pendingWrites, badAction, String.valueOf(_module._error));
                }

            }
        }).start();


        // Read from eeprom
        ByteArrayOutputStream getMemmoryCMD = new ByteArrayOutputStream();
        getMemmoryCMD.write(0x20);
        final int failDelayAddress;

        // The fail delay address comes from the same list chosen for the assignment update.
        if(pgmIndex > 31){
            failDelayAddress = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex-32).getZoneFailDelayAddress();
        }else {
            failDelayAddress = _pgms.get(pgmIndex).getZoneFailDelayAddress();
        }

        byte failDelayAddress_2 = (byte)(failDelayAddress>>8 & 0xFF);
        byte failDelayAddress_3 = (byte)(failDelayAddress & 0xFF);
        getMemmoryCMD.write(failDelayAddress_2);
        getMemmoryCMD.write(failDelayAddress_3);

        // define what needs to be done after fail delay bytes had been read
        TAction writePgmTimerAction = new TAction() {
            @Override
            public void execute(Object rdBufferObject)
            {
                // rdBufferObject holds the read fail delay data

                    int min = finalZoneTimer / 60 % 60;
                    // With min computed above, a timer of 125 seconds gives min 2 and sec 5.
                    // Minutes wrap at 60, so 3600 seconds gives 0 and 0.
                    int sec = finalZoneTimer % 60;

                    byte[] rdBuffer = (byte[]) rdBufferObject; // rdBuffer now holds the current fail delay and needs to be modified for PGM

                    // Only the first two bytes are replaced; any further bytes read are written
                    // back unchanged.
                    rdBuffer[0] = (byte)min;
                    rdBuffer[1] = (byte)sec;

                    byte[] wrCmd = prepare_MGSP_6_((short) failDelayAddress, rdBuffer);
                    byte[] refreshCmd = prepare_MGSP_4_80_();
                    try
                    {
                        byte[] cmdToSend = new byte[wrapForMultiCMD(wrCmd).length + wrapForMultiCMD(refreshCmd).length];
                        System.arraycopy(wrapForMultiCMD(wrCmd), 0, cmdToSend, 0, wrapForMultiCMD(wrCmd).length);
                        System.arraycopy(wrapForMultiCMD(refreshCmd), 0, cmdToSend, wrapForMultiCMD(wrCmd).length, wrapForMultiCMD(refreshCmd).length);
                        if (!sendControlCommand(cmdToSend, null, null)) throw new IOException(String.valueOf(_error));
                        // keep the local PGM zone timer in sync

                        if(pgmIndex > 31){
                            // The local timer is set again only after the panel accepted the
                            // write.
                            _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex-32).setZoneTimer(finalZoneTimer);
                        }else {
                            _pgms.get(pgmIndex).setZoneTimer(finalZoneTimer);
                        }
                        reportWriteDone(pendingWrites, goodAction);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        reportWriteFailure(pendingWrites, badAction, e.getMessage());
                    }
            }
        };

        //define callbacks for read operation
        TAction[] pgmAssignReader = new TAction[] {writePgmTimerAction};

        // run in Thread!
        new Thread(new Runnable()
        {
            public void run()
            {
                // A failed read never reaches writePgmTimerAction, so this branch reports the
                // failure instead.
                if(!_module.mgspMultiread(getMemmoryCMD.toByteArray(), pgmAssignReader, null)) {
                    _error = _module._error;
                    reportWriteFailure(pendingWrites, badAction, String.valueOf(_module._error));
                }

            }
        }).start();


            // Sent on the calling thread right after both threads start, without waiting for them;
            // its outcome does not feed pendingWrites.
            sendNewControlCommandFor6_90_Panels(pgmIndex,pgmStatusToApply);

        return true;
    }
}
