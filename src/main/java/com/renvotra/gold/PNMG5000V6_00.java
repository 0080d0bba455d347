/*
 * A PNMG5000V5_20 that reports PGM timer support unconditionally and widens its status poll. When
 * its own bcValue differs from blockCounterValue(0), the poll adds reads of the timers block at
 * 0x08C0 and the options block at 0x0884, the two blocks setPgmTimer rewrites. setPgmTimer starts
 * two threads that each read one block, patch this PGM's byte and write the block back. Only the
 * timers write reports success.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PNMG5000V6_00 extends PNMG5000V5_20{
    /**
     * Hides PNMG5000's bcValue, so this class's prepareSystemStatusCommandArray compares this
     * field, not the superclass one.
     */
    int bcValue;

    public PNMG5000V6_00(String oem, Context context, PNNeware_BASE parent) throws IOException {
        super(oem, context, parent);

    }

    @Override
    byte[] prepareSystemStatusCommandArray(){
        byte[] sysArray;
        if(bcValue != blockCounterValue(0)){
            // The two extra requests use a leading 0x10 where the others use 0x20, and they sit
            // between the 0x8002 and 0x8008 reads.
            sysArray = new byte[]{0x20, (byte) 0x80,0x07,0x20,(byte) 0x80, 0x00,
                    0x20,(byte) 0x80, 0x01, 0x20, (byte) 0x80, 0x02, 0x10, 0x08,
                    (byte) 0xc0, 0x10, 0x08, (byte) 0x84, 0x20, (byte) 0x80, 0x08};
        }
        else
            sysArray = new byte[]{0x20, (byte) 0x80,0x07,0x20,(byte) 0x80, 0x00,
                    0x20,(byte) 0x80, 0x01, 0x20, (byte) 0x80, 0x02, 0x20, (byte) 0x80, 0x08};
        return sysArray;
    }

    @Override
    public boolean setPgmTimer(final int pgmIndex, final boolean enable, int time, boolean reverseMode, TAction<String> good, TAction<String> bad) {
        ByteArrayOutputStream optionsSm = new ByteArrayOutputStream();
        optionsSm.write(0x20);
        optionsSm.write(0x08);
        optionsSm.write(0x84);

        // Only bit 0 of the PGM's option byte is changed, and it marks minute resolution.
        byte option = _pgms.get(pgmIndex).getOptionByte();
        final byte options;
        // For example, 600 becomes 10 with bit 0 set.
        if (time > 255) {
            options = (byte) (option | 1); //minute resolution
            time = time/60;
            // Minutes above 255 cannot be stored, so 15360 seconds or more calls bad and returns
            // false before any read starts.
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
                    // Only this PGM's byte is patched; the rest of the block read from 0x0884 is
                    // sent back as read.
                    options_bytes[pgmIndex] = options;

                    try {
                        byte[] optionsCommand = prepare_MGSP_6_((short) 0x0884, options_bytes);
                        byte[] endCommand = prepare_MGSP_4_80_();
                        // Data write first and end command second, each wrapped by
                        // wrapForMultiCMD, joined in one buffer.
                        byte[] cmd = new byte[wrapForMultiCMD(optionsCommand).length + wrapForMultiCMD(endCommand).length];
                        System.arraycopy(wrapForMultiCMD(optionsCommand), 0, cmd, 0, wrapForMultiCMD(optionsCommand).length);
                        System.arraycopy(wrapForMultiCMD(endCommand), 0, cmd, wrapForMultiCMD(optionsCommand).length, wrapForMultiCMD(endCommand).length);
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
                if (!_module.mgspMultiread(optionsSm.toByteArray(), _options, null)) {
                    _error = _module._error;
                    if (bad != null) bad.execute(null);
                }
            }
        });
        // Neither thread is joined, so both run alongside the caller and each other.
        optionsThread.start();

        ByteArrayOutputStream timersSm = new ByteArrayOutputStream();
        timersSm.write(0x20);
        timersSm.write(0x08);
        timersSm.write(0xc0);

        // Local state changes before the panel is read, so it keeps the new values even if a write
        // fails.
        _pgms.get(pgmIndex).delay(time);
        _pgms.get(pgmIndex).setTimerEnabled(enable);
        // Block counter 0 is the value prepareSystemStatusCommandArray compares with bcValue to
        // choose its wider request list.
        setBlockCounterValue(-1,0);
        final int finalTime = time;
        TAction<Object> timers_delegate = new TAction<Object>() {

            @Override
            public void execute(Object obj) {

                if (obj instanceof byte[]) {
                    try {
                        byte[] timers_bytes = (byte[]) obj;
                        // Written as 0 when disabled, otherwise as the converted time, so 600
                        // seconds stores 10.
                        timers_bytes[pgmIndex] = (byte) (enable ? (finalTime) : 0);

                        byte[] timersCommand = prepare_MGSP_6_((short) 0x08C0, timers_bytes);
                        byte[] endCommand = prepare_MGSP_4_80_();
                        byte[] cmd = new byte[wrapForMultiCMD(timersCommand).length + wrapForMultiCMD(endCommand).length];
                        System.arraycopy(wrapForMultiCMD(timersCommand), 0, cmd, 0, wrapForMultiCMD(timersCommand).length);
                        System.arraycopy(wrapForMultiCMD(endCommand), 0, cmd, wrapForMultiCMD(timersCommand).length, wrapForMultiCMD(endCommand).length);
                        sendControlCommand(cmd, null, null);
                        // The only place in this method that calls good.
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

        // Returns true once both threads have started.
        return true;
    }

    @Override
    public boolean supportsPgmTimers() {
        // Returns true whatever the inherited supportPgmTimers field holds.
        return true;
    }

    @Override
    public int pgmCount() {
        return 16;
    }

}
