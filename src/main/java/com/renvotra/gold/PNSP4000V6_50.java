/*
 * Handles an SP4000 firmware with PGM timer support that refreshes the PGM timer and option blocks
 * whenever the block counter has changed. prepareSystemStatusCommandArray compares this class's
 * own bcValue with blockCounterValue(0): equal gives the parent's five reads, different adds reads
 * at 0x08C0 and 0x0884, the blocks setPgmTimer patches. setPgmTimer repeats the parent's
 * two-thread read-modify-write for low PGM indices and sends only the reverse command for higher
 * ones, and supportsPgmTimers reports support whatever the inherited flag holds.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PNSP4000V6_50 extends PNSP4000V5_12 {
    /**
     * Hides the bcValue inherited from PNSP4000, so the comparison below reads this field and not
     * the parent's.
     */
    int bcValue;

    public PNSP4000V6_50(String panelSerialNo, Context appContext, PNNeware_BASE module) throws IOException {
        super(panelSerialNo, appContext, module);
    }

    public int pgmCount() {
        return 16;
    }

    byte[] prepareSystemStatusCommandArray() {
        byte[] systemStatusCommandArray;
        {
            // A changed counter, such as after setPgmTimer, adds the timer block at 0x08C0 and the
            // option block at 0x0884, each led by 0x10 in place of 0x20, before the final read.
            if (bcValue == blockCounterValue(0))
                systemStatusCommandArray = new byte[]{0x20, (byte) 0x80, 0x07, 0x20, (byte) 0x80, 0x00, 0x20, (byte) 0x80, 0x01, 0x20, (byte) 0x80, 0x02, 0x20, (byte) 0x80, 0x08};
            else
                systemStatusCommandArray = new byte[]{0x20, (byte) 0x80, 0x07, 0x20, (byte) 0x80, 0x00, 0x20, (byte) 0x80, 0x01, 0x20, (byte) 0x80, 0x02, 0x10, 0x08, (byte) 0xc0, 0x10, 0x08, (byte) 0x84, 0x20, (byte) 0x80, 0x08};
        }
        return systemStatusCommandArray;
    }

    public boolean supportsPgmTimers() {
        // Returns true regardless of supportPgmTimers, whereas the parent returns that flag.
        return true;
    }

    /**
     * Same two-thread read-modify-write as PNSP4000.setPgmTimer for panel PGMs; returns true
     * before either write finishes. onComplete follows the timer write, onError any failure.
     */
    public boolean setPgmTimer(final int pgmIndex, final boolean enabled, int time, final boolean reversedForZone, final TAction<String> onComplete, final TAction<String> onError) {
        // Indices from 17 up skip the panel writes: only the reverse command is sent and neither
        // onComplete nor onError is called. Index 16 itself still takes the read-modify-write
        // path.
        if (pgmIndex > 16) {
            sendNewControlCommandFor6_90_Panels(pgmIndex, reversedForZone);
            return true;
        } else {
            {
                ByteArrayOutputStream multiread = new ByteArrayOutputStream();
                multiread.write(0x20);
                multiread.write(0x08);
                multiread.write(0x84);
                int t = 0;
                if (pgmIndex > 31) {
                    t = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).getOptionByte();
                } else {
                    t = _pgms.get(pgmIndex).getOptionByte();
                }
                // Times above 255 are stored in minutes, flagged by bit 0 of the option byte
                if (time > 255) {
                    t |= 0x1;
                    time = time / 60;
                } else {
                    t &= ~0x1;
                }
                // Example: 300 seconds sets bit 0 and becomes 5, while 120 clears bit 0 and stays
                // 120.
                final byte finalT = (byte) t;
                TAction[] gd = new TAction[1];
                gd[0] = new TAction() {

                    @Override
                    public void execute(Object param) {

                        if (param instanceof byte[]) {
                            ((byte[]) param)[pgmIndex] = finalT;
                            // Patches byte pgmIndex of the block as read and writes the whole
                            // block back to 0x884 with the closing command appended.
                            try {
                                byte[] obulkZWrite = prepare_MGSP_6_((short) 0x884, (byte[]) param);
                                byte[] obulkEnd = prepare_MGSP_4_80_();
                                byte[] fullBulk = new byte[wrapForMultiCMD(obulkZWrite).length + wrapForMultiCMD(obulkEnd).length];
                                System.arraycopy(wrapForMultiCMD(obulkZWrite), 0, fullBulk, 0, wrapForMultiCMD(obulkZWrite).length);
                                System.arraycopy(wrapForMultiCMD(obulkEnd), 0, fullBulk, wrapForMultiCMD(obulkZWrite).length, wrapForMultiCMD(obulkEnd).length);
                                // The boolean from this send is not checked, so only an
                                // IOException reaches onError.
                                sendControlCommand(fullBulk, null, null);
                            } catch (IOException e) {
                                e.printStackTrace();
                                if (onError != null) onError.execute(e.getMessage());
                            }
                        }
                    }
                };
                final byte[] multibA = multiread.toByteArray();
                Thread tx = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed read copies the module error into _error and passes the
                        // module's code to onError.
                        boolean bArea = _module.mgspMultiread(multibA, gd, null);
                        if (!bArea) {
                            _error = _module._error;
                            if (onError != null) onError.execute(String.valueOf(_module._error));
                        }
                    }
                });
                tx.start();
                multiread = new ByteArrayOutputStream();
                multiread.write(0x20);
                multiread.write(0x08);
                multiread.write(0xC0);
                // The cached delay, in the unit chosen above, and the enable flag change before
                // the panel write, so they hold even if that write fails.
                _pgms.get(pgmIndex).delay(time);
                _pgms.get(pgmIndex).setTimerEnabled(enabled);
                // Changes the block counter that prepareSystemStatusCommandArray compares with
                // bcValue, so the next poll can include the timer and option reads.
                setBlockCounterValue(-1, 0);
                final int finalTime2 = time;
                TAction[] gd2 = new TAction[1];
                gd2[0] = new TAction() {
                    @Override
                    public void execute(Object object) {
                        if (object instanceof byte[]) {
                            try {
                                byte[] tempGD = (byte[]) object;
                                // Disabled timers are written as 0, enabled ones as the seconds or
                                // minutes value chosen above.
                                tempGD[pgmIndex] = (byte) (enabled ? finalTime2 : 0);
                                byte[] obulkZWrite = prepare_MGSP_6_((short) 0x8C0, (byte[]) object);
                                byte[] obulkEnd = prepare_MGSP_4_80_();
                                byte[] fullBulk = new byte[wrapForMultiCMD(obulkZWrite).length + wrapForMultiCMD(obulkEnd).length];
                                System.arraycopy(wrapForMultiCMD(obulkZWrite), 0, fullBulk, 0, wrapForMultiCMD(obulkZWrite).length);
                                System.arraycopy(wrapForMultiCMD(obulkEnd), 0, fullBulk, wrapForMultiCMD(obulkZWrite).length, wrapForMultiCMD(obulkEnd).length);
                                // A refused send becomes an IOException, so onError is called in
                                // place of onComplete.
                                if (!sendControlCommand(fullBulk, null, null)) throw new IOException(String.valueOf(_error));
                                if (onComplete != null) onComplete.execute("");
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (onError != null) onError.execute(e.getMessage());
                            }
                        }

                    }
                };
                final byte[] multibB = multiread.toByteArray();
                Thread between = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean bTime = _module.mgspMultiread(multibB, gd2, null);
                        if (!bTime) {
                            _error = _module._error;
                            if (onError != null) onError.execute(String.valueOf(_module._error));
                        }
                    }
                });
                between.start();
                return true;
            }
        }
    }
}
