/*
 * Adds PGM timers to the SP7000 line. setPgmTimer rewrites two panel blocks, the option bytes at
 * 0x0884 and the timer bytes at 0x08C0. Each block is read on its own thread, and the callback
 * patches this PGM's byte and writes the block back. The local PGM is updated before either write
 * runs. The status request adds reads of those same two addresses, with a 0x10 lead byte, whenever
 * blockCounterValue(0) differs from bcValue.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PNSP7000V6_50 extends PNSP7000V5_20 {
    public PNSP7000V6_50(String id, Context context, PNNeware_BASE aModule) throws IOException {
        super(id, context, aModule);
    }

    /**
     * Compared with blockCounterValue(0) on each status request; a difference adds the 0x08C0 and
     * 0x0884 reads.
     */
    int bcValue;

    @Override
    byte[] prepareSystemStatusCommandArray() {
        byte array2[];
        if (bcValue != blockCounterValue(0)) {
            array2 =  new byte[]{
                    0x20, (byte) 0x80, 7,
                    0x20, (byte) 0x80, 0,
                    0x20, (byte) 0x80, 1,
                    0x20, (byte) 0x80, 2,
                    0x10, 8, (byte) 0xC0,
                    0x10, 8, (byte) 0x84,
                    0x20, (byte) 0x80, 8};
        }
        else
        {
            array2 = new byte[]{
                    0x20, (byte) 0x80, 7,
                    0x20, (byte) 0x80, 0,
                    0x20, (byte) 0x80, 1,
                    0x20, (byte) 0x80, 2,
                    0x20, (byte) 0x80, 8};
        }
        return array2;
    }

    @Override
    public boolean supportsPgmTimers() {
        return true;
    }


    @Override
    public boolean setPgmTimer(final int pgmIndex, final boolean enable, int aTimer, final boolean isPulse, final TAction<String> goodBlock, final TAction<String> badBlock) {
        // Indexes above 16 only send the control command. Lower indexes are patched in place in
        // both blocks, with pgmIndex itself as the byte offset.
        if (pgmIndex > 16) {
            sendNewControlCommandFor6_90_Panels(pgmIndex, isPulse);
        } else {
            ByteArrayOutputStream finalMultiread = new ByteArrayOutputStream();
            // Reads the option block at 0x0884 using the layout 0x20, high byte, low byte.
            finalMultiread.write(0x20);
            finalMultiread.write(0x08);
            finalMultiread.write(0x84);

            final byte currentOptionByte = pgmIndex > 31 ? _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).getOptionByte() : _pgms.get(pgmIndex).getOptionByte();
            byte newOption;
            // bit 0 of the option byte marks a timer counted in minutes
            if (aTimer > 255) {
                newOption = (byte) (currentOptionByte | 0x1);
                aTimer = aTimer / 60;
            } else {
                newOption = (byte) (currentOptionByte & ~0x1);
            }
            final byte finalOption = newOption;

            final int finalTime = aTimer;

            TAction goodReadOptions[] = {
                    new TAction() {
                        @Override
                        public void execute(Object par) {
                            // Only this PGM's option byte is replaced; the rest of the block is
                            // written back as it was read.
                            if (par instanceof byte[]) {
                                ((byte[]) par)[pgmIndex] = finalOption;


                                try {
                                    byte[] scmd = prepare_MGSP_6_((short) 0x884, (byte[]) par);
                                    byte[] terminator = prepare_MGSP_4_80_();

                                    byte[] temp = new byte[wrapForMultiCMD(scmd).length + wrapForMultiCMD(terminator).length];
                                    System.arraycopy(wrapForMultiCMD(scmd), 0, temp, 0, wrapForMultiCMD(scmd).length);
                                    System.arraycopy(wrapForMultiCMD(terminator), 0, temp, wrapForMultiCMD(scmd).length, wrapForMultiCMD(terminator).length);

                                    // goodBlock is tied to the timer write below, not to this one.
                                    sendControlCommand(temp, null, null);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (badBlock != null) {
                                        badBlock.execute(e.getMessage());
                                    }
                                }
                            }
                        }
                    }
            };


            // The two threads run independently, so the option write and the timer write can reach
            // the panel in either order.
            Thread l_Thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!_module.mgspMultiread(finalMultiread.toByteArray(), goodReadOptions, null)) {
                        _error = _module._error;
                        if (badBlock != null) {
                            badBlock.execute(String.valueOf(_error));
                        }
                    }
                }

            });
            l_Thread.start();

            ByteArrayOutputStream finalMultiread1 = new ByteArrayOutputStream();
            finalMultiread1.write(0x20);
            finalMultiread1.write(0x08);
            finalMultiread1.write(0xC0);


            // The local PGM gets the new time and enable flag before either panel write, so it
            // shows them even if a write later fails.
            _pgms.get(pgmIndex).delay(finalTime);
            _pgms.get(pgmIndex).setTimerEnabled(enable);
            // prepareSystemStatusCommandArray uses blockCounterValue(0) to decide whether to add
            // the 0x08C0 and 0x0884 reads.
            setBlockCounterValue(-1,0);

            TAction goodReadTimers[] = {
                    new TAction() {
                        @Override
                        public void execute(Object par) {
                            if (par instanceof byte[]) {

                                try {
                                    ((byte[]) par)[pgmIndex] = (byte) (enable ? finalTime : 0x0);
                                    byte[] scmd = prepare_MGSP_6_((short) 0x8C0, (byte[]) par);
                                    byte[] terminator = prepare_MGSP_4_80_();

                                    byte[] temp = new byte[wrapForMultiCMD(scmd).length + wrapForMultiCMD(terminator).length];
                                    System.arraycopy(wrapForMultiCMD(scmd), 0, temp, 0, wrapForMultiCMD(scmd).length);
                                    System.arraycopy(wrapForMultiCMD(terminator), 0, temp, wrapForMultiCMD(scmd).length, wrapForMultiCMD(terminator).length);

                                    // A failed send is turned into an exception so that badBlock
                                    // receives the error code.
                                    if (!sendControlCommand(temp, null, null)) throw new IOException(String.valueOf(_error));
                                    if (goodBlock != null) {
                                        goodBlock.execute("");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (badBlock != null) {
                                        badBlock.execute(e.getMessage());
                                    }
                                }
                            }
                        }
                    }
            };


            Thread l_Thread1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!_module.mgspMultiread(finalMultiread1.toByteArray(), goodReadTimers, null)) {
                        _error = _module._error;
                        if (badBlock != null) {
                            badBlock.execute(String.valueOf(_error));
                        }
                    }
                }

            });
            l_Thread1.start();

        }
        return true;
    }

    @Override
    public int pgmCount() {
        return 16;
    }
}
