/*
 * Implements one panel model: its status poll, PGM timer writes, zone-to-PGM link writes and
 * feature flags. Both write methods follow the same path. They build a 32-prefixed address request
 * and start a thread that reads the block through the module's mgspMultiread. The callback patches
 * the PGM's byte or bytes and sends the block back, with a prepare_MGSP_4_80_ command, through
 * sendControlCommand. Local PGM state changes on the calling thread before any write, and the
 * methods return true once their threads start, except when a timer is out of range.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class PNMG5050 extends PNMGSP
{

    /**
     * Starts true, so the first zone assignment status poll passes true to
     * needToReadZoneAssignmentDataFor6_90; it is cleared right after.
     */
    private boolean needToReadZoneAssignmentData = true;
    /**
     * Returned through supportZoneAssignmentForNonEN; supportZoneAssignment also requires
     * checkIfModuleSupportZoneAssignment.
     */
    public boolean supportZoneAssignment;
    /**
     * These three flags start false and are returned as they are by supportsClearAlarmInMemory,
     * supportsPgmTimers and supportsPanic.
     */
    public boolean supportClearAlarmInMemory;
    public boolean supportPgmTimers;
    public boolean supportPanic;

    /**
     * Compared with blockCounterValue(0) on each status poll to pick between the zone assignment
     * read and the fixed block list.
     */
    int bcValue;

    /**
     * The type is set after the parent constructor returns, so the final value is ptMG5050
     * whatever the parent assigned.
     */
    public PNMG5050(String panelSerialNo, Context appContext, PNNeware_BASE module) throws IOException {
        super(panelSerialNo, appContext, module);
        this._panelType = PNPanel.PanelType_e.ptMG5050;
    }

    /**
     * A mismatch between bcValue and blockCounterValue(0) picks the zone assignment read;
     * otherwise five fixed three-byte entries are sent.
     */
    @Override
    byte[] prepareSystemStatusCommandArray()
    {
        byte[] sysStatCommandArray;
        int bcValueForFirstMultiReadBlock = blockCounterValue(0);
        if (bcValue != bcValueForFirstMultiReadBlock)
        {
            sysStatCommandArray =  needToReadZoneAssignmentDataFor6_90(needToReadZoneAssignmentData);
            needToReadZoneAssignmentData = false;
        }
        else {
            sysStatCommandArray = new byte[]{32, -128, (byte) 7, 32, -128, (byte) 0, 32, -128, (byte) 1, 32, -128, (byte) 2, 32, -128, (byte) 8};
        }
        return sysStatCommandArray;
    }

    /**
     * Writes a PGM's option byte and timer byte as two independent read-modify-write threads.
     * Times up to 255 are stored as they are; larger ones become minutes, so 600 becomes 10 with
     * bit 0 set. 20000 gives 333, which is still above 255, so onError gets null and the method
     * returns false before anything is sent.
     */
    @Override
    public boolean setPgmTimer(final int pgmIndex, final boolean isTimeEnabled, int time, boolean reversedForZone, TAction<String> actions, TAction<String> onError)
    {
        // Read request for the option table: 32, then address bytes 0x08 and 0x84, the same 2180
        // that the write below uses.
        final ByteArrayOutputStream optionAddressArrayStream = new ByteArrayOutputStream();
        optionAddressArrayStream.write(32);
        optionAddressArrayStream.write(8);
        optionAddressArrayStream.write(-124);// (byte)0x84

        // The current option byte comes from the local PGM, and only bit 0 is changed, so the
        // other option bits keep their cached values.
        byte lastPrgmOptions = this._pgms.get(pgmIndex).getOptionByte();
        byte optionByteValue;
        // Times above 255 are stored in minutes, flagged by bit 0 of the option byte
        if (time > 255)
        {
            optionByteValue = (byte)(lastPrgmOptions | 0x01);
            time /= 60;
            if (time > 255)
            {
                if (onError != null)
                {
                    onError.execute(null);
                }
                return false;
            }
        }
        else
        {
            optionByteValue = (byte)(lastPrgmOptions & 0xFE);
        }
        final byte newOption = optionByteValue;

        TAction goodReadOptions[] = new TAction[1];
        goodReadOptions[0] = new TAction()
        {
            @Override
            public void execute(Object param)
            {
                if(param instanceof byte[])
                {
                    (((byte[])param)[pgmIndex]) = newOption;
                    try
                    {
                        // Writes the block with this PGM's option byte patched back at 2180,
                        // followed by prepare_MGSP_4_80_, in one sendControlCommand call; errors
                        // from this write go to onError, and this callback reports no success.
                        byte[] optionArray = PNMG5050.this.prepare_MGSP_6_((short)2180,(byte[])param);
                        byte[] rcode = PNMG5050.this.prepare_MGSP_4_80_();
                        byte[] output = new byte[PNMG5050.this.wrapForMultiCMD(optionArray).length + PNMG5050.this.wrapForMultiCMD(rcode).length];
                        System.arraycopy(PNMG5050.this.wrapForMultiCMD(optionArray),0,output,0,PNMG5050.this.wrapForMultiCMD(optionArray).length);
                        System.arraycopy(PNMG5050.this.wrapForMultiCMD(rcode),0,output,PNMG5050.this.wrapForMultiCMD(optionArray).length,PNMG5050.this.wrapForMultiCMD(rcode).length);
                        PNMG5050.this.sendControlCommand(output,null,null);
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        if (onError != null)
                        {
                            onError.execute(e.getMessage());
                        }
                    }
                }
            }
        };

        // Read and write run on their own thread; neither this thread nor the timer thread below
        // waits for the other.
        new Thread(new Runnable()
        {
            public void run()
            {
                if (!_module.mgspMultiread(optionAddressArrayStream.toByteArray(), goodReadOptions, null))
                {
                    _error = _module._error;
                    if (onError != null)
                    {
                        onError.execute(null);
                    }
                }
            }
        }).start();


        // Read request for the timer table at 0x08C0, which is 2240 in the write below.
        final ByteArrayOutputStream timeAddressArrayStream = new ByteArrayOutputStream();
        timeAddressArrayStream.write(32);
        timeAddressArrayStream.write(8);
        timeAddressArrayStream.write(-64);

        // The local PGM gets the converted time and the enabled flag before the panel write
        // starts.
        this._pgms.get(pgmIndex).delay(time);
        this._pgms.get(pgmIndex).setTimerEnabled(isTimeEnabled);
        setBlockCounterValue(-1,0);

        // A disabled timer is written to the panel as 0 for this PGM, while the local PGM keeps
        // the converted time.
        final int pgmTime = time;
        TAction goodReadTimers[] = new TAction[1];
        goodReadTimers[0] = new TAction()
        {
            @Override
            public void execute(Object param)
            {
                if(param instanceof byte[])
                {
                    try {
                        (((byte[])param)[pgmIndex]) = (byte)(isTimeEnabled ? pgmTime : 0);
                        // Writes the patched timer block back at 2240 with the prepare_MGSP_4_80_
                        // command; actions runs once this send call returns without an exception,
                        // and the option write is not waited for.
                        byte[] zoneAssignedArray = PNMG5050.this.prepare_MGSP_6_((short)2240,(byte[])param);
                        byte[] rcode = PNMG5050.this.prepare_MGSP_4_80_();
                        byte[] output = new byte[PNMG5050.this.wrapForMultiCMD(zoneAssignedArray).length + PNMG5050.this.wrapForMultiCMD(rcode).length];
                        System.arraycopy(PNMG5050.this.wrapForMultiCMD(zoneAssignedArray),0,output,0,PNMG5050.this.wrapForMultiCMD(zoneAssignedArray).length);
                        System.arraycopy(PNMG5050.this.wrapForMultiCMD(rcode),0,output,PNMG5050.this.wrapForMultiCMD(zoneAssignedArray).length,PNMG5050.this.wrapForMultiCMD(rcode).length);
                        PNMG5050.this.sendControlCommand(output,null,null);
                        if (actions != null)
                        {
                            actions.execute(null);
                        }
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                        if (onError != null)
                        {
                            onError.execute(ex.getMessage());
                        }
                    }
                }
            }
        };
        new Thread(new Runnable()
        {
            public void run()
            {
                if (!_module.mgspMultiread(timeAddressArrayStream.toByteArray(), goodReadTimers, null))
                {
                    _error = _module._error;
                    if (onError != null)
                    {
                        onError.execute(null);
                    }
                }
            }
        }).start();
        // True only means both threads were started.
        return true;
    }

/**
 * Updates the local PGM and the PGM data source first, then writes the zone table and the PGM's
 * fail delay entry on two threads; good runs only once both sends succeed, and bad can follow any
 * failed read or write.
 */
@Override
    public boolean setZoneAssignmentAndTimer(final int pgmIndex, final int zoneIndex,boolean reversedZone, int zoneTimer,boolean zoneConfigurationEnabled, final TAction<String> good, final TAction<String> bad)
    {
        // The request reads the table from PGM 0's zone address, because the callback patches the
        // entry at the PGM's offset within it.
        final ByteArrayOutputStream zoneAssignedEepromAddressArrayStream = new ByteArrayOutputStream();
        zoneAssignedEepromAddressArrayStream.write(32);

        byte assignedZoneEepromAddressMsb = (byte)(this._pgms.get(0).getZoneAssignedEepromAddress() >> 8 & 0xFF);
        byte assignedZoneEepromAddressLsb = (byte)(this._pgms.get(0).getZoneAssignedEepromAddress() & 0xFF);

        zoneAssignedEepromAddressArrayStream.write(assignedZoneEepromAddressMsb);
        zoneAssignedEepromAddressArrayStream.write(assignedZoneEepromAddressLsb);

        if(zoneIndex == 0)//set 0 if picked value is "None"
        {
            // With no zone, the fail delay written below is 0 minutes and 0 seconds.
            zoneTimer = 0;
        }

        // The reverse flag is passed on only when a zone is chosen.
        boolean reversedZn = false;
        if (reversedZone == true && zoneIndex != 0)
            reversedZn = true;

        // PGMs from 32 up belong to the IP module and sit at position pgmIndex - 32 in its list.
        if (pgmIndex > 31)
        {
            Pgm pgm = this._module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32);
            // zoneIndex is 1-based against _zones: 1 links _zones.get(0).
            pgm.setAssignedZone(zoneIndex != 0 ? this._zones.get(zoneIndex - 1) : null);
            pgm.setPgmZoneStatus(zoneIndex != 0?true:false);
            pgm.setZoneTimer(zoneTimer);
            // Persists the link with the site's user id and email before the panel is written.
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgm, this._module._site.getSiteUserId(), _module._site.getSiteEmailId());
        }
        else
        {
            this._pgms.get(pgmIndex).setAssignedZone(zoneIndex != 0 ? this._zones.get(zoneIndex - 1) : null);
            this._pgms.get(pgmIndex).setPgmZoneStatus(zoneIndex != 0?true:false);
            this._pgms.get(pgmIndex).setZoneTimer(zoneTimer);
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(this._pgms.get(pgmIndex), this._module._site.getSiteUserId(), _module._site.getSiteEmailId());
        }
        // Both panel writes must succeed before the request is reported as done.
        final AtomicInteger remainingWrites = new AtomicInteger(2);
        // Handler for the zone table read; it patches one byte with the new zone number.
        TAction goodReadZones[] = new TAction[1];
        goodReadZones[0] = new TAction()
        {
            @Override
            public void execute(Object param)
            {
                if(param instanceof byte[])
                {
                    // Module PGMs sit at pgmIndex - 16 in the table block, so index 32 writes byte 16.
                    if (pgmIndex > 31)
                    {
                        (((byte[])param)[pgmIndex-16]) = (byte)zoneIndex;
                    }
                    else
                    {
                        (((byte[])param)[pgmIndex]) = (byte)zoneIndex;
                    }
                    try
                    {
                        // The block goes back to the same start address, followed by
                        // prepare_MGSP_4_80_, wrapped and joined into one sendControlCommand call.
                        byte[] zoneAssignedArray = PNMG5050.this.prepare_MGSP_6_((short) PNMG5050.this._pgms.get(0).getZoneAssignedEepromAddress(),(byte[])param);
                        byte[] rcode = PNMG5050.this.prepare_MGSP_4_80_();
                        byte[] output = new byte[PNMG5050.this.wrapForMultiCMD(zoneAssignedArray).length+ PNMG5050.this.wrapForMultiCMD(rcode).length];
                        System.arraycopy(PNMG5050.this.wrapForMultiCMD(zoneAssignedArray),0,output,0,PNMG5050.this.wrapForMultiCMD(zoneAssignedArray).length);
                        System.arraycopy(PNMG5050.this.wrapForMultiCMD(rcode),0,output,PNMG5050.this.wrapForMultiCMD(zoneAssignedArray).length,PNMG5050.this.wrapForMultiCMD(rcode).length);
                        // A false send is turned into an IOException, so bad receives it and the
                        // countdown is not decremented.
                        if (!PNMG5050.this.sendControlCommand(output,null,null)) throw new IOException(String.valueOf(_error));
                        // Only the write that brings the count to zero runs good.
                        if (remainingWrites.decrementAndGet() == 0 && good != null) good.execute("");
                    } catch(Exception ex)
                    {
                        ex.printStackTrace();
                        if (bad != null)
                        {
                            bad.execute(ex.getMessage());
                        }
                    }
                }
            }
        };


        new Thread(new Runnable()
        {
            public void run()
            {
                if (!_module.mgspMultiread(zoneAssignedEepromAddressArrayStream.toByteArray(), goodReadZones, null))
                {
                    // Stores the module's error on the panel before reporting it to bad as a
                    // string.
                    _error = _module._error;
                    if (bad != null)
                    {
                        bad.execute(String.valueOf(_error));
                    }
                }
            }
        }).start();

        // Second request targets this PGM's fail delay entry, taken from the module PGM or the
        // panel PGM as above.
        final ByteArrayOutputStream zoneAssignFailDelayEepromAddressArrayStream = new ByteArrayOutputStream();
        zoneAssignFailDelayEepromAddressArrayStream.write(32);

        int failDelayAddress;
        if(pgmIndex > 31)
        {
            failDelayAddress = this._module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).getZoneFailDelayAddress();
        }
        else
        {
            failDelayAddress = this._pgms.get(pgmIndex).getZoneFailDelayAddress();
        }
        zoneAssignFailDelayEepromAddressArrayStream.write((byte)(failDelayAddress >> 8 & 0xFF));
        zoneAssignFailDelayEepromAddressArrayStream.write((byte)(failDelayAddress & 0xFF));


        final int zt = zoneTimer;

        TAction goodReadFails[] = new TAction[1];
        goodReadFails[0] = new TAction()
        {
            @Override
            public void execute(Object param)
            {
                // The timer in seconds becomes a minute byte and a second byte: 90 gives 1 and 30.
                int minute = (zt /60) % 60;
                int seconds = zt % 60;
                (((byte[])param)[0]) = (byte)(minute);
                (((byte[])param)[1]) = (byte)(seconds);
                byte[] zoneAssignedArray = PNMG5050.this.prepare_MGSP_6_((short)failDelayAddress,(byte[])param);
                byte[] rcode = PNMG5050.this.prepare_MGSP_4_80_();
                try
                {
                    byte[] output = new byte[PNMG5050.this.wrapForMultiCMD(zoneAssignedArray).length + PNMG5050.this.wrapForMultiCMD(rcode).length];
                    System.arraycopy(PNMG5050.this.wrapForMultiCMD(zoneAssignedArray),0,output,0,PNMG5050.this.wrapForMultiCMD(zoneAssignedArray).length);
                    System.arraycopy(PNMG5050.this.wrapForMultiCMD(rcode),0,output,PNMG5050.this.wrapForMultiCMD(zoneAssignedArray).length,PNMG5050.this.wrapForMultiCMD(rcode).length);
                    if (!PNMG5050.this.sendControlCommand(output,null,null)) throw new IOException(String.valueOf(_error));
                    // The local timer is set again only after a successful send.
                    if (pgmIndex > 31)
                    {
                        _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex -32).setZoneTimer(zt);
                    }
                    else
                    {
                        PNMG5050.this._pgms.get(pgmIndex).setZoneTimer(zt);
                    }
                    if (remainingWrites.decrementAndGet() == 0 && good != null) good.execute("");

                } catch(IOException e)
                {
                    e.printStackTrace();
                    if (bad != null)
                    {
                        bad.execute(e.getMessage());
                    }
                }
            }
        };

        new Thread(new Runnable()
        {
            public void run()
            {
                if (!_module.mgspMultiread(zoneAssignFailDelayEepromAddressArrayStream.toByteArray(),  goodReadFails, null))
                {
                    _error = _module._error;
                    if (bad != null)
                    {
                        bad.execute(String.valueOf(_error));
                    }
                }
            }
        }).start();
        // Sent from the calling thread without waiting for the two writes.
        this.sendNewControlCommandFor6_90_Panels(pgmIndex,reversedZn);
        return true;
    }

    /**
     * Needs both the supportZoneAssignment flag and the module's own support.
     */
    @Override
    public boolean supportZoneAssignment() {
        return this.supportZoneAssignmentForNonEN() && PNNeware_BASE.checkIfModuleSupportZoneAssignment(this._module) ? true : false;
    }

    @Override
    public boolean supportsPanic()
    {
        return this.supportPanic;
    }


    @Override
    public boolean supportsClearAlarmInMemory()
    {
        return this.supportClearAlarmInMemory;
    }

    @Override
    public boolean supportsPgmTimers()
    {
        return this.supportPgmTimers;
    }



    @Override
    public String panelTypeDescription()
    {
        return "MG5050";
    }

    public boolean supportZoneAssignmentForNonEN()
    {
        return this.supportZoneAssignment;
    }

    /**
     * Fail delay entries are two bytes apart from 0x0f20: PGM 2 is at 0x0f24.
     */
    @Override
    public int getPgmZoneAssignmentFailDelay(int pgmIndex)
    {
        return (0x0f20 + (pgmIndex * 2));
    }

    /**
     * Zone entries are one byte apart from 0x0a20, so PGM 15 is at 0x0a2f.
     */
    @Override
    public int getPgmZoneAssignmentFromEepromAddress(int pgmIndex)
    {
        return (0x0a20 + (pgmIndex));
    }

    /**
     * Reports 16 panel PGMs; module PGM 32 is written at byte 16 of the zone table, right after
     * these.
     */
    @Override
    public int pgmCount()
    {
        return 16;
    }
}
