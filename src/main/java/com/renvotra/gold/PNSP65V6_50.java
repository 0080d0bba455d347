/*
 * SP65 panel variant built on PNSP6000V5_20 that reports 16 PGMs and support for PGM timers. Its
 * status poll adds reads of the 0x8C0 timer block and the 0x884 option block whenever bcValue
 * differs from blockCounterValue(0); these are the same blocks that setPgmTimer rewrites.
 * setPgmTimer follows the same two-thread read-modify-write pattern as PNSP65, except that indices
 * above 16 only get the control command.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PNSP65V6_50 extends PNSP6000V5_20 {

    public PNSP65V6_50(String panelSerialNo, Context appContext, PNNeware_BASE module) throws IOException {

        super(panelSerialNo, appContext, module);
    }

    /**
     * Read only by prepareSystemStatusCommandArray below, and it holds 0 unless assigned
     * elsewhere.
     */
    int bcValue;

    @Override
    byte[] prepareSystemStatusCommandArray() {
        byte[] commandArray;
        if (bcValue != blockCounterValue(0)) {
            // The five standard reads plus two entries with a leading 0x10 for addresses 0x08C0
            // and 0x0884, placed before the 0x8008 read.
            commandArray = new byte[]{(byte) 0x20, (byte) 0x80, (byte) 0x07, (byte) 0x20, (byte) 0x80, (byte) 0x00, (byte) 0x20, (byte) 0x80, (byte) 0x01, (byte) 0x20, (byte) 0x80, (byte) 0x02, (byte) 0x10, (byte) 0x08, (byte) 0xC0, (byte) 0x10, (byte) 0x08, (byte) 0x84, (byte) 0x20, (byte) 0x80, (byte) 0x08};
        } else {
            // Used when the counter matches: only the five standard reads.
            commandArray = new byte[]{(byte) 0x20, (byte) 0x80, (byte) 0x07, (byte) 0x20, (byte) 0x80, (byte) 0x00, (byte) 0x20, (byte) 0x80, (byte) 0x01, (byte) 0x20, (byte) 0x80, (byte) 0x02, (byte) 0x20, (byte) 0x80, (byte) 0x08};
        }
        return commandArray;
    }

    /**
     * Returns true at once in every path, and panel results arrive only through good and bad.
     */
    @Override
    public boolean setPgmTimer(final int pgmIndex, final boolean enabled, int time, final boolean reversedForZone, final TAction<String> good, final TAction<String> bad) {

        // Indices 17 and up skip both block writes, and good runs without any confirmation. Index
        // 16 still takes the full path.
        if (pgmIndex > 16) {  // for module PGMs, only the control command is sent
            sendNewControlCommandFor6_90_Panels(pgmIndex, reversedForZone);
            if (good != null) good.execute(null);
            return true;
        }
        int timer = time;
        final Integer finalTime;
        final byte[] finalOption;

        ByteArrayOutputStream finalMultiread = new ByteArrayOutputStream();
        finalMultiread.write(0x20);
        finalMultiread.write(0x08);
        finalMultiread.write(0x84);

        // Same encoding as in PNSP65: a value above 255 is divided by 60 and option bit 0 is set,
        // so 300 becomes 5; otherwise bit 0 is cleared.
        if (timer > 255) {
            timer = timer / 60;
            byte[] opt;
            if(pgmIndex > 31) {
                opt = new byte[]{(byte) (_module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).getOptionByte() | (byte) 0x01)};
                finalOption = opt;
            } else {
                opt = new byte[]{(byte) (_pgms.get(pgmIndex).getOptionByte() | (byte) 0x01)};
                finalOption = opt;
            }

        } else {
            byte[] opt;
            if(pgmIndex > 31) {
                opt = new byte[]{(byte) (_module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).getOptionByte() & (~((byte) 0x01)))};
            } else {
                opt = new byte[]{(byte) (_pgms.get(pgmIndex).getOptionByte() & (~((byte) 0x01)))};
            }
            finalOption = opt;
        }

        finalTime = timer;

        TAction<Object>[] goodReadOptions = new TAction[]{new TAction<Object>() {
            @Override
            public void execute(Object input) {
                // Patches this PGM's option byte into the block read from 0x884 and writes the
                // block back with the finishing command. Success is reported only by the timer
                // write.
                if (input instanceof byte[]) {
                    ((byte[]) input)[pgmIndex] = finalOption[0];
                    try {
                        byte[] writeOptions = prepare_MGSP_6_((short) 0x884, (byte[]) input);
                        byte[] writeFinish = prepare_MGSP_4_80_();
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

        // Local state changes before the panel confirms either write.
        _pgms.get(pgmIndex).delay(timer);
        _pgms.get(pgmIndex).setTimerEnabled(enabled);

        setBlockCounterValue(-1, 0); // change block counter value so a full read will occur

        // Writes the timer byte, or 0 when disabled, and calls good only after the send returns
        // true.
        TAction<Object>[] goodReadTimers = new TAction[]{new TAction<Object>() {
            @Override
            public void execute(Object input) {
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
     * Fixed at 16 for this variant.
     */
    @Override
    public int pgmCount() {
        return 16;
    }

    /**
     * Always true for this variant, without reading any flag.
     */
    @Override
    public boolean supportsPgmTimers() {
        return true;
    }
}
