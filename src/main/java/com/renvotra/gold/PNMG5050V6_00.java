package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * PGM settings are changed by reading a block from the panel, patching one byte per PGM and
 * writing the whole block back.
 */
public class PNMG5050V6_00 extends PNMG5050V5_20 {
    int bcValue;
    public PNMG5050V6_00(String panelSerialNo, Context appContext, PNNeware_BASE module) throws IOException
    {
        super(panelSerialNo, appContext, module);
    }

    @Override
    byte[] prepareSystemStatusCommandArray() {
        byte cmdArray[];
        // When block counter 0 differs from bcValue, the longer list is sent. It has two extra
        // entries whose last two bytes match the reads in setPgmTimer.
        if(bcValue != blockCounterValue(0))
        {
            cmdArray = new byte[] {
                    0x20 ,(byte)0x80, (byte)0x07,
                    0x20 ,(byte)0x80, (byte)0x00,
                    0x20 ,(byte)0x80, (byte)0x01,
                    0x20 ,(byte)0x80, (byte)0x02,
                    0x10, 0x08,(byte) 0xC0,
                    0x10, 0x08,(byte) 0x84,
                    0x20 ,(byte)0x80, (byte)0x08};
        }
        else
        {
            cmdArray = new byte[] {
                    0x20 ,(byte)0x80, (byte)0x07,
                    0x20 ,(byte)0x80, (byte)0x00,
                    0x20 ,(byte)0x80, (byte)0x01,
                    0x20 ,(byte)0x80, (byte)0x02,
                    0x20 ,(byte)0x80, (byte)0x08};
        }
        return cmdArray;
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

    @Override
    public boolean setPgmTimer(final int pgmIndex, final boolean  enabled, int time, boolean pgmStatus, TAction<String> goodAction, TAction<String> badAction)
    {
        // prepare command to read the PGM option bytes
        final ByteArrayOutputStream getOptionsCMD = new ByteArrayOutputStream();

        // The last two bytes are 0x08, 0x84, which is 2180: the address the patched block is
        // written back to.
        getOptionsCMD.write(0x20);
        getOptionsCMD.write(0x08);
        getOptionsCMD.write(0x84);

        byte options = _pgms.get(pgmIndex).getOptionByte();

        // prepare options byte according to time
        if (time > 255) {
            options |= 0x01;
            time /= 60; // time is to be entered in minutes
            if (time > 255) {
                if (badAction != null) badAction.execute(null);
                return false;
            }
        } else {
            options &= 0xFE;
        }
        // Copy needed because options is modified above, and the callback can only capture
        // effectively final values.
        final byte finalOptions =options;

        // define what needs to be done after option byte had been read
        TAction writeOptionsAction = new TAction() {
                @Override
                public void execute(Object rdBufferObject)
                {
                    // rdBufferObject holds the read option data

                    if (rdBufferObject instanceof byte[])
                    {
                        // get byte array
                        byte[] rdBuffer = (byte[]) rdBufferObject; // rdBuffer now holds all current options and needs to be modified for PGM

                        // pgmIndex must be inside the read buffer. Only this PGM's byte changes;
                        // the rest are written back as read.
                        rdBuffer[pgmIndex] = finalOptions;

                        try
                        {
                            byte[] wrCmd = prepare_MGSP_6_((short) 2180, rdBuffer);
                            byte[] refreshCmd = prepare_MGSP_4_80_();

                            // The write and a refresh go out as one combined command, write first.
                            byte[] cmdToSend = new byte[wrapForMultiCMD(wrCmd).length + wrapForMultiCMD(refreshCmd).length];
                            System.arraycopy(wrapForMultiCMD(wrCmd), 0, cmdToSend, 0, wrapForMultiCMD(wrCmd).length);
                            System.arraycopy(wrapForMultiCMD(refreshCmd), 0, cmdToSend, wrapForMultiCMD(wrCmd).length, wrapForMultiCMD(refreshCmd).length);
                            sendControlCommand(cmdToSend, null, null);

                        }
                        catch (IOException ex)
                        {
                            // A failure is printed and reported to the caller.
                            ex.printStackTrace();
                            if (badAction != null) badAction.execute(ex.getMessage());
                        }
                    }
                }
            };

            //define callbacks for read operation
        TAction[] refreshCleaner = new TAction[] {writeOptionsAction};





        // run in Thread!
        new Thread(new Runnable()
        {
            public void run()
            {
                // On a failed read the module's error is copied to _error.
                if(!_module.mgspMultiread(getOptionsCMD.toByteArray(), refreshCleaner, null)) {
                    _error = _module._error;
                    if (badAction != null) badAction.execute(null);
                }

            }
        }).start();

        // Write timer
        // prepare command to read the PGM timers
        final ByteArrayOutputStream getTimerCMD = new ByteArrayOutputStream();

        getTimerCMD.write(0x20);
        getTimerCMD.write(0x08);
        getTimerCMD.write(0xC0);

        // The local model is updated before the panel write completes; the outcome reaches
        // goodAction or badAction.
        _pgms.get(pgmIndex).delay(time);
        _pgms.get(pgmIndex).setTimerEnabled(enabled);

        // Puts -1 into block counter 0, which prepareSystemStatusCommandArray compares with
        // bcValue to choose the longer read list.
        setBlockCounterValue(-1, 0);

        // define what needs to be done after timer bytes had been read
        final int finalTime = time;
        TAction writeTimerAction = new TAction() {
            @Override
            public void execute(Object rdBufferObject)
            {
                // rdBufferObject holds the read timer data

                if (rdBufferObject instanceof byte[])
                {
                    // get byte array
                    try
                    {
                        byte[] rdBuffer = (byte[]) rdBufferObject; // rdBuffer now holds all current timers and needs to be modified for PGM

                        // A disabled timer is written as 0.
                        rdBuffer[pgmIndex] = (byte) (enabled ? finalTime : 0);

                        byte[] wrCmd = prepare_MGSP_6_((short) 2240, rdBuffer);
                        byte[] refreshCmd = prepare_MGSP_4_80_();

                        byte[] cmdToSend = new byte[wrapForMultiCMD(wrCmd).length + wrapForMultiCMD(refreshCmd).length];
                        System.arraycopy(wrapForMultiCMD(wrCmd), 0, cmdToSend, 0, wrapForMultiCMD(wrCmd).length);
                        System.arraycopy(wrapForMultiCMD(refreshCmd), 0, cmdToSend, wrapForMultiCMD(wrCmd).length, wrapForMultiCMD(refreshCmd).length);
                        sendControlCommand(cmdToSend, null, null);
                        if (goodAction != null) goodAction.execute(null);

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        if (badAction != null) badAction.execute(ex.getMessage());
                    }
                }
            }
        };

        //define callbacks for read operation
        TAction[] timerReader = new TAction[] {writeTimerAction};


        // run in Thread!
        new Thread(new Runnable()
        {
            public void run()
            {
                if(!_module.mgspMultiread(getTimerCMD.toByteArray(), timerReader, null)) {
                    _error = _module._error;
                    if (badAction != null) badAction.execute(null);
                }

            }
        }).start();

        return true;
    }
}
