/*
 * Drives one panel model's status polling and its zone-to-PGM link writes. The status poll chooses
 * between a zone assignment read from needToReadZoneAssignmentDataFor6_90 and a fixed five-entry
 * block list, depending on whether bcValue matches blockCounterValue(0). setZoneAssignmentAndTimer
 * first updates the local PGM and the PGM data source. It then starts two threads that each read a
 * panel block through the module's mgspMultiread, patch it in the callback and send it back with
 * sendControlCommand. The two writes share a countdown, so good runs only after both succeed, and
 * the reverse command is sent last on the calling thread without waiting for them.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class PNMG5000V6_90 extends PNMG5050V6_00
{
    /**
     * True until the first status poll that takes the zone assignment branch; that poll passes
     * true to needToReadZoneAssignmentDataFor6_90 and every later one passes false.
     */
    private boolean needToReadZoneAssignmentData = true;

    /**
     * Compared against blockCounterValue(0) on each status poll; a mismatch selects the zone
     * assignment read instead of the fixed block list.
     */
    int bcValue;

    public PNMG5000V6_90(String panelSerialNo, Context appContext, PNNeware_BASE module) throws IOException
    {
        super(panelSerialNo, appContext, module);
    }

    /**
     * Builds the next status poll request. With bcValue 0 and blockCounterValue(0) returning 3,
     * for example, the values differ, so the request comes from
     * needToReadZoneAssignmentDataFor6_90; when they are equal the fixed list is sent.
     */
    @Override
    byte[] prepareSystemStatusCommandArray()
    {
        byte[] sysStatCommandArray;
        int bcValueForFirstMultiReadBlock = blockCounterValue(0);
        if (bcValue != bcValueForFirstMultiReadBlock)
        {
            sysStatCommandArray = needToReadZoneAssignmentDataFor6_90(needToReadZoneAssignmentData);
            needToReadZoneAssignmentData = false;
        } else
        {
            // Five three-byte entries, each 32 followed by two bytes, the same shape as the
            // address requests that setZoneAssignmentAndTimer builds for mgspMultiread.
            sysStatCommandArray = new byte[]{32, -128, (byte) 7, 32, -128, (byte) 0, 32, -128, (byte) 1, 32, -128, (byte) 2, 32, -128, (byte) 8};
        }
        return sysStatCommandArray;
    }

    /**
     * Writes the zone and the fail delay by reading and rewriting panel blocks on two background
     * threads. It then sends the reverse command on the calling thread. Returns true at once: good
     * follows both writes and bad any failed read or write, and the local PGM and data source are
     * updated before any write is confirmed.
     */
    @Override
    public boolean setZoneAssignmentAndTimer(final int pgmIndex, final int zoneIndex, boolean reversedZone, int zoneTimer, boolean zoneConfigurationEnabled, final TAction<String> good, final TAction<String> bad)
    {
        // Read request for the whole zone assignment table: 32 followed by the big-endian address
        // of PGM 0's zone entry, since the callback patches the entry for pgmIndex inside that
        // block.
        final ByteArrayOutputStream zoneAssignedEepromAddressArrayStream = new ByteArrayOutputStream();
        zoneAssignedEepromAddressArrayStream.write(32);

        // Splits the address into high and low bytes; an address of 0x0a20, for example, gives
        // 0x0a and 0x20.
        byte assignedZoneEepromAddressMsb = (byte) (this._pgms.get(0).getZoneAssignedEepromAddress() >> 8 & 0xFF);
        byte assignedZoneEepromAddressLsb = (byte) (this._pgms.get(0).getZoneAssignedEepromAddress() & 0xFF);

        zoneAssignedEepromAddressArrayStream.write(assignedZoneEepromAddressMsb);
        zoneAssignedEepromAddressArrayStream.write(assignedZoneEepromAddressLsb);

        if (zoneIndex == 0)//set 0 if picked value is "None"
        {
            zoneTimer = 0;
        }

        // A reversed zone only applies when a zone is picked; with zoneIndex 0 the reverse flag
        // sent at the end is false.
        boolean reversedZn = false;
        if (reversedZone == true && zoneIndex != 0)
            reversedZn = true;

        // Indices 32 and up refer to PGMs of the IP module, held in the module's list at pgmIndex
        // - 32; lower indices use the panel's own _pgms list.
        if (pgmIndex > 31)
        {
            Pgm pgm = this._module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32);
            // Zone numbers are 1-based here: zoneIndex 3 links _zones.get(2), and 0 clears both
            // the link and the zone status.
            pgm.setAssignedZone(zoneIndex != 0 ? this._zones.get(zoneIndex - 1) : null);
            pgm.setPgmZoneStatus(zoneIndex != 0 ? true : false);
            pgm.setZoneTimer(zoneTimer);
            // The stored PGM is updated before the panel write is started, so it shows the new
            // link even if a later read or write fails.
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgm, this._module._site.getSiteUserId(),this._module._site.getSiteEmailId());
        } else
        {
            this._pgms.get(pgmIndex).setAssignedZone(zoneIndex != 0 ? this._zones.get(zoneIndex - 1) : null);
            this._pgms.get(pgmIndex).setPgmZoneStatus(zoneIndex != 0 ? true : false);
            this._pgms.get(pgmIndex).setZoneTimer(zoneTimer);
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(this._pgms.get(pgmIndex), this._module._site.getSiteUserId(),_module._site.getSiteEmailId());
        }
        // Both panel writes must succeed before the request is reported as done.
        final AtomicInteger remainingWrites = new AtomicInteger(2);
        // mgspMultiread takes an array of callbacks, so the single handler goes in a one-element
        // array; it receives the block read from the panel.
        TAction goodReadZones[] = new TAction[1];
        goodReadZones[0] = new TAction()
        {
            @Override
            public void execute(Object param)
            {
                if (param instanceof byte[])
                {
                    // Module PGMs sit at pgmIndex - 16 in the table block, so index 32 writes byte 16.
                    // Panel PGMs sit at pgmIndex.
                    if (pgmIndex > 31)
                    {
                        (((byte[]) param)[pgmIndex - 16]) = (byte) zoneIndex;
                    } else
                    {
                        (((byte[]) param)[pgmIndex]) = (byte) zoneIndex;
                    }
                    try
                    {
                        // Writes the patched block back at the table's start address, then appends
                        // prepare_MGSP_4_80_, each wrapped by wrapForMultiCMD, so both go out in a
                        // single sendControlCommand call.
                        byte[] zoneAssignedArray = PNMG5000V6_90.this.prepare_MGSP_6_((short) PNMG5000V6_90.this._pgms.get(0).getZoneAssignedEepromAddress(), (byte[]) param);
                        byte[] rcode = PNMG5000V6_90.this.prepare_MGSP_4_80_();
                        byte[] output = new byte[PNMG5000V6_90.this.wrapForMultiCMD(zoneAssignedArray).length + PNMG5000V6_90.this.wrapForMultiCMD(rcode).length];
                        System.arraycopy(PNMG5000V6_90.this.wrapForMultiCMD(zoneAssignedArray), 0, output, 0, PNMG5000V6_90.this.wrapForMultiCMD(zoneAssignedArray).length);
                        System.arraycopy(PNMG5000V6_90.this.wrapForMultiCMD(rcode), 0, output, PNMG5000V6_90.this.wrapForMultiCMD(zoneAssignedArray).length, PNMG5000V6_90.this.wrapForMultiCMD(rcode).length);
                        // A false send becomes an exception carrying _error, so it reaches bad
                        // instead of counting as a finished write.
                        if (!PNMG5000V6_90.this.sendControlCommand(output, null, null)) throw new IOException(String.valueOf(_error));
                        // The second successful write to finish brings the count from 1 to 0 and
                        // is the only one that runs good.
                        if (remainingWrites.decrementAndGet() == 0 && good != null) good.execute("");
                    } catch (Exception ex)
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


        // The read and write run off the calling thread; the two threads are not ordered against
        // each other or against the reverse command sent below.
        new Thread(new Runnable()
        {
            public void run()
            {
                if (!_module.mgspMultiread(zoneAssignedEepromAddressArrayStream.toByteArray(), goodReadZones, null))
                {
                    // Copies the module's error so this panel's _error holds the read failure that
                    // is passed to bad.
                    _error = _module._error;
                    if (bad != null)
                    {
                        bad.execute(String.valueOf(_error));
                    }
                }
            }
        }).start();

        // Second request reads the PGM's own fail delay entry, whose first two bytes the callback
        // overwrites, rather than a whole table.
        final ByteArrayOutputStream zoneAssignFailDelayEepromAddressArrayStream = new ByteArrayOutputStream();
        zoneAssignFailDelayEepromAddressArrayStream.write(32);

        int failDelayAddress;
        if (pgmIndex > 31)
        {
            failDelayAddress = this._module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).getZoneFailDelayAddress();
        } else
        {
            failDelayAddress = this._pgms.get(pgmIndex).getZoneFailDelayAddress();
        }
        zoneAssignFailDelayEepromAddressArrayStream.write((byte) (failDelayAddress >> 8 & 0xFF));
        zoneAssignFailDelayEepromAddressArrayStream.write((byte) (failDelayAddress & 0xFF));


        // Copy of the timer after the "None" reset, captured by the callback below.
        final int zt = zoneTimer;

        TAction goodReadFails[] = new TAction[1];
        goodReadFails[0] = new TAction()
        {
            @Override
            public void execute(Object param)
            {
                // Splits the timer in seconds into minute and second bytes: 125 gives 2 and 5, and
                // 3725 also gives 2 and 5 because the modulo drops whole hours.
                int minute = (zt / 60) % 60;
                int seconds = zt % 60;
                (((byte[]) param)[0]) = (byte) (minute);
                (((byte[]) param)[1]) = (byte) (seconds);
                // Sends the patched entry back at failDelayAddress, followed by the
                // prepare_MGSP_4_80_ command, in one sendControlCommand call.
                byte[] zoneAssignedArray = PNMG5000V6_90.this.prepare_MGSP_6_((short) failDelayAddress, (byte[]) param);
                byte[] rcode = PNMG5000V6_90.this.prepare_MGSP_4_80_();
                try
                {
                    byte[] output = new byte[PNMG5000V6_90.this.wrapForMultiCMD(zoneAssignedArray).length + PNMG5000V6_90.this.wrapForMultiCMD(rcode).length];
                    System.arraycopy(PNMG5000V6_90.this.wrapForMultiCMD(zoneAssignedArray), 0, output, 0, PNMG5000V6_90.this.wrapForMultiCMD(zoneAssignedArray).length);
                    System.arraycopy(PNMG5000V6_90.this.wrapForMultiCMD(rcode), 0, output, PNMG5000V6_90.this.wrapForMultiCMD(zoneAssignedArray).length, PNMG5000V6_90.this.wrapForMultiCMD(rcode).length);
                    if (!PNMG5000V6_90.this.sendControlCommand(output, null, null)) throw new IOException(String.valueOf(_error));
                    // The local timer is set again only after the write was sent. A failed send
                    // skips it.
                    if (pgmIndex > 31)
                    {
                        _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).setZoneTimer(zt);
                    } else
                    {
                        PNMG5000V6_90.this._pgms.get(pgmIndex).setZoneTimer(zt);
                    }
                    if (remainingWrites.decrementAndGet() == 0 && good != null) good.execute("");

                } catch (IOException e)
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
                if (!_module.mgspMultiread(zoneAssignFailDelayEepromAddressArrayStream.toByteArray(), goodReadFails, null))
                {
                    _error = _module._error;
                    if (bad != null)
                    {
                        bad.execute(String.valueOf(_error));
                    }
                }
            }
        }).start();
        // Runs on the calling thread right after both threads start, so it does not wait for
        // either panel write.
        this.sendNewControlCommandFor6_90_Panels(pgmIndex, reversedZn);
        // True means only that the work was started; success and failure arrive later through good
        // and bad.
        return true;
    }

    /**
     * For this model, zone assignment depends only on the module check.
     */
    @Override
    public boolean supportZoneAssignment()
    {
        return PNNeware_BASE.checkIfModuleSupportZoneAssignment(this._module) ? true : false;
    }

    /**
     * Two bytes per PGM starting at 0x0f20: PGM 3 maps to 0x0f26, matching the minute and second
     * bytes written in setZoneAssignmentAndTimer.
     */
    @Override
    public int getPgmZoneAssignmentFailDelay(int pgmIndex)
    {
        return (0x0f20 + (pgmIndex * 2));
    }

    /**
     * One byte per PGM starting at 0x0a20: PGM 5 maps to 0x0a25.
     */
    @Override
    public int getPgmZoneAssignmentFromEepromAddress(int pgmIndex)
    {
        return (0x0a20 + (pgmIndex));
    }

    @Override
    public int pgmCount()
    {
        return 16;
    }

    @Override
    public boolean supportsPgmTimers()
    {
        return true;
    }


}
