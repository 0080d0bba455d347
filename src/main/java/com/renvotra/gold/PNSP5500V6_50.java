/*
 * Drives a 16-PGM panel variant with PGM timers. Each status poll adds two extra block reads when
 * bcValue differs from block counter 0. Those reads use 0x8C0 and 0x884, the addresses that
 * setPgmTimer rewrites. setPgmTimer starts two background read-modify-write cycles, one on the
 * option block and one on the timer block. Each writes its block back followed by the
 * prepare_MGSP_4_80_ command. The local PGM model is updated and counter 0 is changed before
 * either write completes.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PNSP5500V6_50 extends PNSP6000V5_20 {

    /**
     * Compared with block counter 0 on every status poll; a mismatch selects the longer read list.
     */
    int bcValue;

    public PNSP5500V6_50(String panelSerialNo, Context appContext, PNNeware_BASE PNNeware_BASE) throws IOException {
        super(panelSerialNo, appContext, PNNeware_BASE);
    }

    @Override
    public int pgmCount() {
        return 16;
    }

    @Override
    public boolean supportsPgmTimers() {
        return true;
    }

    @Override
    byte[] prepareSystemStatusCommandArray() {
        // The timer and option blocks are only read when the block counter changed
        return bcValue != blockCounterValue(0) ?
                new byte[]{
                        (byte) 0x20, (byte) 0x80, 0x07,
                        (byte) 0x20, (byte) 0x80, 0x00,
                        (byte) 0x20, (byte) 0x80, 0x01,
                        (byte) 0x20, (byte) 0x80, 0x02,
                        (byte) 0x10, (byte) 0x08, (byte) 0xC0,
                        (byte) 0x10, (byte) 0x08, (byte) 0x84,
                        (byte) 0x20, (byte) 0x80, 0x08} :
                new byte[]{
                        (byte) 0x20, (byte) 0x80, 0x07,
                        (byte) 0x20, (byte) 0x80, 0x00,
                        (byte) 0x20, (byte) 0x80, 0x01,
                        (byte) 0x20, (byte) 0x80, 0x02,
                        (byte) 0x20, (byte) 0x80, 0x08};
    }

    @Override
    public boolean setPgmTimer(final int pgmNum, final boolean timerEnabled, int time, final boolean timerValueGreaterThan255Liked,
                               final TAction<String> good, final TAction<String> bad) {
        // Numbers above 16 skip both block edits and go straight to
        // sendNewControlCommandFor6_90_Panels, with timerValueGreaterThan255Liked as its flag;
        // good and bad are not called on this path.
        if (pgmNum > 16) {
            sendNewControlCommandFor6_90_Panels(pgmNum, timerValueGreaterThan255Liked);
            return true;
        }

        /*
         * Read the option block to change the timer value
         */
        ByteArrayOutputStream finalMultiread = new ByteArrayOutputStream();
        finalMultiread.write(0x20);
        finalMultiread.write(0x08);
        finalMultiread.write(0x84);
        byte pgmOption;
        // The current option byte comes from the IP module list for numbers above 31, otherwise
        // from _pgms.
        pgmOption = pgmNum > 31 ? _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmNum - 32).getOptionByte() : _pgms.get(pgmNum).getOptionByte();

        // Bit 0 is set exactly when the time is divided by 60: 300 seconds sets it and leaves 5,
        // while 200 clears it and stays 200.
        if (time > 255) {
            pgmOption = (byte) (pgmOption | 0x01);
            time /= 60;
        } else {
            pgmOption = (byte) (pgmOption & 0xFE);
        }

        final byte finalOption = pgmOption;

        // Puts finalOption at offset pgmNum of the option block and writes it back to 0x884;
        // success here does not call good, which only the timer write triggers.
        final TAction[] goodReadOptions = new TAction[]{new TAction() {
            @Override
            public void execute(Object object) {
                if (object instanceof byte[]) {
                    ((byte[]) object)[pgmNum] = finalOption;
                    try {
                        byte[] preparedMGSP = prepare_MGSP_6_((short) 0x884, (byte[]) object);
                        byte[] eraseEEPROM_CMD = prepare_MGSP_4_80_();
                        byte[] finalPacket;
                        finalPacket = new byte[wrapForMultiCMD(preparedMGSP).length + wrapForMultiCMD(eraseEEPROM_CMD).length];
                        System.arraycopy(wrapForMultiCMD(preparedMGSP), 0, finalPacket, 0, wrapForMultiCMD(preparedMGSP).length);
                        System.arraycopy(wrapForMultiCMD(eraseEEPROM_CMD), 0, finalPacket, wrapForMultiCMD(preparedMGSP).length, wrapForMultiCMD(eraseEEPROM_CMD).length);
                        sendControlCommand(finalPacket, null, null);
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
                    if (bad != null) bad.execute(String.valueOf(_module._error));
                }
            }
        }).start();

        ByteArrayOutputStream finalMultiread1 = new ByteArrayOutputStream();
        finalMultiread1.write(0x20);
        finalMultiread1.write(0x08);
        finalMultiread1.write(0xC0);

        // The model takes the converted time, minutes when the input was over 255, before either
        // background write finishes.
        _pgms.get(pgmNum).delay(time);                                   //Updating the new model with the new value
        _pgms.get(pgmNum).setTimerEnabled(timerEnabled);

        // Because the poll compares bcValue with blockCounterValue(0), changing counter 0 here can
        // switch the next poll to the longer list that rereads both blocks.
        setBlockCounterValue(-1, 0);

        final int finalTime = time;
        final TAction[] goodReadTimers = new TAction[]{new TAction() {
            @Override
            public void execute(Object object) {
                if (object instanceof byte[]) {
                    try {
                        ((byte[]) object)[pgmNum] = (byte) (timerEnabled ? finalTime : 0);
                        byte[] preparedMGSP = prepare_MGSP_6_((short) 0x8C0, (byte[]) object);
                        byte[] eraseEEPROM_CMD = prepare_MGSP_4_80_();
                        byte[] finalPacket;
                        finalPacket = new byte[wrapForMultiCMD(preparedMGSP).length + wrapForMultiCMD(eraseEEPROM_CMD).length];
                        System.arraycopy(wrapForMultiCMD(preparedMGSP), 0, finalPacket, 0, wrapForMultiCMD(preparedMGSP).length);
                        System.arraycopy(wrapForMultiCMD(eraseEEPROM_CMD), 0, finalPacket, wrapForMultiCMD(preparedMGSP).length, wrapForMultiCMD(eraseEEPROM_CMD).length);
                        // A refused send throws with _error and goes to bad; otherwise good fires
                        // without waiting for the option write.
                        if (!sendControlCommand(finalPacket, null, null)) throw new IOException(String.valueOf(_error));
                        if (good != null) good.execute("");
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
                    if (bad != null) bad.execute(String.valueOf(_module._error));
                }
            }
        }).start();
        // Returns true once both reads are started; the outcome arrives only through good and bad.
        return true;
    }
}
