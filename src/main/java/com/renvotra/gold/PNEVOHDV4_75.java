/*
 * Extends the EVOHD driver to 32 PGMs. The constructor resets each PGM's local state and appends
 * two status reads to the _mc byte sequence. readSystemStatus adds a second status read when a PGM
 * above index 15 is enabled, and it re-reads PGM data whose block counter differs from the stored
 * labelBC. Outputs are switched with prepare_EVO_4_ frames, while labels and timers are written
 * into each PGM's EEPROM block, with indexes above 31 taken from the IP module's PGM list.
 */
package com.renvotra.gold;

import android.content.Context;
import android.util.Log;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class PNEVOHDV4_75 extends PNEVOHD {

    /**
     * Set by readSystemStatus when a PGM at index 16 or above is enabled, and cleared there once
     * the extra status read is queued, so it is recomputed on every call.
     */
    boolean userHasMoreThan16PGMs = false;

    public PNEVOHDV4_75(String serNum, Context context, PNNeware_BASE module) throws Exception {
        super(serNum, context, module);

        for (Pgm pgm : _pgms) {
            pgm.config().setPGM(true);
            pgm.setEnabled(false);
            // readSystemStatus compares this -1 label block counter with pgmBlockCounter to decide
            // whether to re-read a PGM's data.
            pgm.config().setLabelBC(-1);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Rebuilds _mc as its previous bytes, followed by the prepare_EVO_Read_PGMStatus read and
        // then the read at 0x3A.
        stream.write(_mc);
        stream.write(prepare_EVO_Read_PGMStatus().toByteArray());
        appendCommand(prepare_EVO_5_(0x3A, 0x40, true, false)).writeTo(stream);
        _mc = stream.toByteArray();
    }

    byte[] prepare_EVO_4_(Pgm pgm, int pgmStatus) { //Write EvoHD
        Log.d("","[prepare_EVO_4_]");
        if (null == pgm) {
            Log.e("Error", "EVO_4_: Invalid pgm");
            return null;
        }
        byte[] Command = new byte[19];

        Command[0] = (byte) 0x40;
        Command[1] = (byte) (Command.length);
        Command[2] = (byte) 0x06;
        // Bit pgm.index() of a 64-bit mask is spread little-endian over bytes 6 to 13. For
        // example, index 10 gives 0x400, so byte 7 is 0x04 and the rest are 0.
        long PgmBit = (1L << pgm.index());
        byte pgmsOnOffMask[] = new byte[8];
        for (int i = 0; i < pgmsOnOffMask.length; i++)
        {
            pgmsOnOffMask[i] = (byte) (PgmBit >> i * 8 & 0xFF);
            Command[6 + i] = pgmsOnOffMask[i];
        }
        // Bytes 3 to 5 and 17 stay zero, and the checksum at byte 18 covers bytes 0 to 17.
        Command[14] = (byte) (pgmStatus);
        Command[15] = 0x0;
        Command[16] = 0x0;
        Command[18] = checksum(ArraysEx.copyOfRange(Command, 0, 18), 18);

        return Command;
    }


    public ByteArrayOutputStream _prepare_EVO_Read_PgmData(int pgmIndex) throws Exception {
        Log.d("","[prepare_EVO_Read_AreaPgmData");
        ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
        Pgm pgm = _pgms.get(pgmIndex);
        int pgmDataAddress = pgm.labelEepromAddress()+0x0;
        appendCommand(prepare_EVO_5_(pgmDataAddress, 0x40, false, false)).writeTo(cmdStream);
        Log.d("PGM", "prepare_EVO_Read_PgmData: address = 0x" + Integer.toHexString(pgmDataAddress) + "Index = " + pgmIndex);
        return cmdStream;
    }

    @Override
    ByteArrayOutputStream prepare_EVO_Read_PGMStatus() throws Exception
    {
        ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
        appendCommand(prepare_EVO_5_(0x39, 0x40, true, false)).writeTo(cmdStream);
        Log.d("status_request","pgm 1 - 21");
        return cmdStream;
    }

    @Override
    public boolean readSystemStatus() {
        try {
            if (!super.readSystemStatus()) {
                return false;
            }

            ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
            if ( !userHasMoreThan16PGMs) {
                for (int i = 16; i < pgmCount(); i++) {
                    userHasMoreThan16PGMs |= _pgms.get(i).isEnabled();
                }
            }

            if (userHasMoreThan16PGMs) {
                appendCommand(prepare_EVO_5_(0x3A, 0x40, true, false)).writeTo(cmdStream);
                userHasMoreThan16PGMs = false;
            }

            // Only even PGM indexes are checked, and cmdCount grows by 2 per queued read, so at
            // most 10 data reads go out per call. If PGMs 0, 2, ..., 18 all changed, PGM 20 waits
            // for a later call.
            int cmdCount = 0;

            // Re-read PGM data whose block counter has changed
            for (int i = 0; i < pgmCount() && cmdCount < 20; i += 2) {

                if (pgmBlockCounter(i) != _pgms.get(i).labelBC() && _pgms.get(i).isEnabled()) {
                    _prepare_EVO_Read_PgmData(i).writeTo(cmdStream);
                    cmdCount += 2;
                }
            }


            // All queued reads go out in one genericMultiread with no callbacks. When nothing was
            // queued, nothing is sent and the method returns true; on failure the module's _error
            // is copied here.
            if (cmdStream.size() > 0) {
                if (!_module.genericMultiread(cmdStream.toByteArray(), null, null)) {
                    _error = _module._error;
                    return false;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean setPgm(int index, byte[] newLabel, TAction<String> actionsOnSuccess[], TAction<String> actionsOnFailure[])
    {
        // The superclass setPgm runs first, and then the padded label is written 6 bytes past the
        // PGM's labelEepromAddress. The method returns true even when building or sending throws.
        super.setPgm(index, newLabel, actionsOnSuccess, actionsOnFailure);

        int cmdLen = 16;
        byte[] result = new byte[cmdLen];
        Arrays.fill(result, (byte) 0x20);

        for (int charIndex = 0; charIndex < newLabel.length && charIndex < cmdLen; ++charIndex) {
            result[charIndex] = newLabel[charIndex];
        }


        byte[] Command = null;
        try {

            Command = wrapForMultiCMD(prepare_EVO_6_(_pgms.get(index).labelEepromAddress()+0x6, false, result).toByteArray());
            sendControlCommand(Command, actionsOnSuccess, actionsOnFailure);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean setPgmTimer(int userIndex, boolean bEnableTimer, int newDelay, boolean bReverseForZone, final TAction<String> actionsOnSuccess, final TAction<String> actionsOnFailure)
    {
        byte option = 0;
        //PGMs above 31 come from the IP module
        if(userIndex > 31)
        {
             // Indexes above 31 map to the IP module's list at index - 32, so PGM 33 is entry 1
             // there.
             option = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(userIndex - 32).getOptionByte();
        }
        else
        {
            option = _pgms.get(userIndex).getOptionByte();
        }

        // Delays up to 255 are kept as seconds, delays above 255 as minutes, and delays above
        // 0x3BC4 (15300, which is 255 * 60) as hours, so the stored value fits in one byte. For
        // example, 600 s becomes 10 minutes and 20000 s becomes 5 hours.
        boolean b2min = newDelay > 0xFF;
        boolean b2hour = newDelay > 0x3BC4;

        // Bits 0, 1, 4 and 7 are cleared and then set from the timer flag, minute base, hour base
        // and reverse flag. An hour delay sets both bits 1 and 4 because b2min is also true.
        option &= ~(1 | (1<<1) | (1<<4) | (1<<7));
        option |= (bEnableTimer ? 1 : 0);
        option |= (b2min ? 1 : 0) << 1;
        option |= (b2hour ? 1 : 0) << 4;
        option |= (bReverseForZone ? 1 : 0) << 7;

        byte cmd[] = new byte[2];

        if(b2hour)
        {
            newDelay /= 3600;
        }else if (b2min){
            newDelay /= 60;
        }

        cmd[0] = (byte)newDelay;
        cmd[1] = option;

        byte[] Command = null;
        try {
            int pgmEEPROMlabel = 0;
            if(userIndex > 31)
            {
                pgmEEPROMlabel = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(userIndex - 32).labelEepromAddress();
            }
            else
            {
                pgmEEPROMlabel = _pgms.get(userIndex).labelEepromAddress();
            }
            // The delay byte and option byte are written 0x1E past the PGM's label address.
            Command = wrapForMultiCMD(prepare_EVO_6_(pgmEEPROMlabel +0x1E, false, cmd).toByteArray());
            sendControlCommand(Command, new TAction[]{actionsOnSuccess}, new TAction[]{actionsOnFailure});
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For an IP-module PGM only the reverse flag is stored locally; for a panel PGM the timer
        // flag, scaled delay and time base are stored too.
        if(userIndex > 31)
        {
            _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(userIndex - 32).setZoneReverseStatus(bReverseForZone);
        }
        else
        {
            _pgms.get(userIndex).setTimerEnabled(bEnableTimer);
            _pgms.get(userIndex).delay(cmd[0] & 0xFF);
            _pgms.get(userIndex).timeBase(b2hour ? Pgm.PGMTimeBase.pgmInHour : b2min ? Pgm.PGMTimeBase.pgmInMin : Pgm.PGMTimeBase.pgmInSec);
            _pgms.get(userIndex).setZoneReverseStatus(bReverseForZone);
        }


        return true;
    }

    @Override
    public boolean setPgm(int pgmIndex, int pgmState, TAction<String> actionsOnSuccess[], TAction<String> actionsOnFailure[]) {
        try {
            // State 1 is sent as 3, and any other state is sent as 1.
            sendControlCommand(wrapForMultiCMD(prepare_EVO_4_(_pgms.get(pgmIndex), (1 == pgmState) ? 3 : 1)), actionsOnSuccess, actionsOnFailure);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean setPgmMulti(int[] pgmIndex, int[] pgmState, TAction<String> actionsOnSuccess[], TAction<String> actionsOnFailure[]) {
        ByteArrayOutputStream multiCmdData = new ByteArrayOutputStream();
        for (int i = 0; i < pgmIndex.length; ++i)
        {
            try {

                Pgm pgm = _pgms.get(pgmIndex[i]);
                // One wrapped frame per PGM is concatenated, and all go out in a single async
                // send. A frame whose write throws IOException is left out while the rest still
                // go, and pgmState must be at least as long as pgmIndex.
                multiCmdData.write(wrapForMultiCMD(prepare_EVO_4_(pgm, (1 == pgmState[i]) ? 3 : 1)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        _sendAsyncControlCommandEx(multiCmdData.toByteArray(), actionsOnSuccess, actionsOnFailure);

        return true;
    }

    @Override
    protected int getPgmEeproAddress(int pgmIndex)
    {
            // Each PGM gets 32 bytes starting at 0x70A0, so index 2 starts at 0x70E0.
            return 0x70A0 + pgmIndex*32;
    }

    @Override
    public int pgmCount() {
        return 32;
    }

    @Override
    public boolean supportsPgmTimers()
    {
        return true;
    }
}
