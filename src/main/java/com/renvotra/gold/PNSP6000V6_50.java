/*
 * Drives a panel on top of PNSP6000V5_20, adding PGM timers and a fixed count of 16 PGMs.
 * prepareSystemStatusCommandArray sends five base reads and adds entries for blocks 0x08C0 and
 * 0x0884 only when block counter 0 differs from bcValue. setPgmTimer patches the PGM option and
 * timer blocks through two read-modify-write threads. The threads start back to back with no
 * ordering between them. It also updates the local PGM model for indexes under 16 and passes -1 to
 * setBlockCounterValue for counter 0.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PNSP6000V6_50 extends PNSP6000V5_20 {
    /**
     * Compared with blockCounterValue(0) on every status poll; the PGM block reads are added to
     * the poll whenever the two differ.
     */
    int bcValue;

    public PNSP6000V6_50(String modelType, Context context,  PNNeware_BASE devCom) throws IOException {
        super(modelType,context,devCom);
    }

    @Override
    byte[] prepareSystemStatusCommandArray()
    {
        byte[] mgspMultireadArray;

        // Each entry is three bytes: a leading byte, then the high and low address bytes. In
        // setPgmTimer, 0x20, 0x08, 0x84 reads block 0x0884. This longer array adds entries
        // addressing 0x08C0 and 0x0884 to the five base reads.
        if (bcValue != blockCounterValue(0)) {

            mgspMultireadArray = new byte[]{
                    (byte) 0x20, (byte) 0x80, (byte) 0x07,
                    (byte) 0x20, (byte) 0x80, (byte) 0x00,
                    (byte) 0x20, (byte) 0x80, (byte) 0x01,
                    (byte) 0x20, (byte) 0x80, (byte) 0x02,
                    (byte) 0x10, (byte) 0x08, (byte) 0xc0,
                    (byte) 0x10, (byte) 0x08, (byte) 0x84,
                    (byte) 0x20, (byte) 0x80, (byte) 0x08};
        }
        else {

            // The same five base reads without the PGM blocks, used while the counter still
            // matches bcValue.
            mgspMultireadArray = new byte[]{
                    (byte) 0x20, (byte) 0x80, (byte) 0x07,
                    (byte) 0x20, (byte) 0x80, (byte) 0x00,
                    (byte) 0x20, (byte) 0x80, (byte) 0x01,
                    (byte) 0x20, (byte) 0x80, (byte) 0x02,
                    (byte) 0x20, (byte) 0x80, (byte) 0x08};

        }

        return mgspMultireadArray;
    }
    /**
     * Rewrites one PGM's option byte (block 0x0884) and timer byte (block 0x08C0) by reading each
     * block, patching one slot and writing it back. Both run on their own threads, so the method
     * returns true before either finishes; good follows the timer write and bad any failure. Indexes
     * above 16 skip all of this and go straight to the 6.90 control command.
     */
    @Override
    public boolean setPgmTimer(final  int pgmIndex, final boolean isTimerEnabled,int newTimer, final boolean isTypeZone, final TAction<String> good, final TAction<String> bad) {
        // Index 16 itself does not take this path and goes on to the block writes below.
        if (pgmIndex > 16){
            sendNewControlCommandFor6_90_Panels(pgmIndex, isTypeZone);
            return true;
        }
        // Read request for the option block: 0x20 followed by the big-endian address 0x0884.
        ByteArrayOutputStream finalMultiread = new ByteArrayOutputStream();
        finalMultiread.write((byte)0x20);
        finalMultiread.write((byte)0x08);
        finalMultiread.write((byte)0x84);
        // The option byte comes from the locally held PGM, not from the block read below, so its
        // other bits are written to the panel exactly as the model holds them.
        final byte timerBitDuration;
        if (pgmIndex > 31){
            timerBitDuration = this._module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32).getOptionByte();

        }
        else {
            timerBitDuration = this._pgms.get(pgmIndex).getOptionByte();
        }
        byte finalOption;
        final int finalTime;
        // timers above 255 are stored in minutes, flagged by bit 0 of the option byte
        if (newTimer > 255){
            // Example: 600 gives finalTime 10 with bit 0 set; 610 also gives 10 because integer
            // division drops the remainder.
            finalTime = newTimer/60;
            finalOption = (byte) (timerBitDuration | 1);
        }
        else{
            // Example: 200 is kept as 200 and bit 0 is cleared, so the value is stored as given.
            finalTime = newTimer;
            finalOption = (byte) (timerBitDuration & ~1);
        }

        //set timer type
        TAction userReadOptions =  new TAction (){
            @Override
            public void execute(Object inputAsObject) {
                // mgspMultiread calls this with the block contents. It replaces the PGM's slot
                // with the new option byte and writes the whole block back, followed by the end
                // command. The send result is not checked here, so only an IOException reaches
                // bad, and good is never called from this path.
                if (inputAsObject instanceof byte[]) {

                    ((byte[])inputAsObject)[pgmIndex > 31 ? pgmIndex-16 : pgmIndex] = finalOption;
                    /***write timer type**/
                    try {
                        // Each part is wrapped by wrapForMultiCMD, and the two results are
                        // concatenated into one control command.
                        byte[] writeOptions = prepare_MGSP_6_((short) 0x0884, (byte[]) inputAsObject);
                        byte[] endCmd = prepare_MGSP_4_80_();
                        byte[] controlCmd = new byte[wrapForMultiCMD(writeOptions).length + wrapForMultiCMD(endCmd).length];
                        System.arraycopy(wrapForMultiCMD(writeOptions), 0, controlCmd, 0, wrapForMultiCMD(writeOptions).length);
                        System.arraycopy(wrapForMultiCMD(endCmd), 0, controlCmd, wrapForMultiCMD(writeOptions).length, wrapForMultiCMD(endCmd).length);
                        sendControlCommand(controlCmd, null, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (bad != null) bad.execute(e.getMessage());
                    }

                }

            }
        };
        // mgspMultiread takes an array of actions, so the single callback is wrapped in a
        // one-element array.
        final TAction[] goodReadOptions = new TAction[] { userReadOptions};
        Thread mgMultiReadTask = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean mgspMultireadResult = _module.mgspMultiread(finalMultiread.toByteArray(), goodReadOptions, null);
                if (!mgspMultireadResult){
                    // Copies the module's error to this panel before reporting it, so _error
                    // matches what bad receives.
                    _error = _module._error;
                    if (bad != null) bad.execute(String.valueOf(_module._error));
                }
            }
        });

        // The timer block read below starts right after without waiting, so the two writes can
        // reach the panel in either order.
        mgMultiReadTask.start();
        ByteArrayOutputStream finalMultiread1 = new ByteArrayOutputStream();
        finalMultiread1.write((byte)0x20);
        finalMultiread1.write((byte)0x08);
        finalMultiread1.write((byte)0xC0);

        // The local model is updated before the panel confirms anything and is not rolled back if
        // a write later fails.
        if(pgmIndex < 16) {
            _pgms.get(pgmIndex).delay(finalTime);
            _pgms.get(pgmIndex).setTimerEnabled(isTimerEnabled);
        }
        int bcV = -1;
        // Passes -1 for counter 0; the status poll compares blockCounterValue(0) with bcValue to
        // choose between the long and short read lists.
        setBlockCounterValue(bcV, 0);
        TAction userReadTimers =  new TAction (){
            @Override
            public void execute(Object inputAsObject) {
                // Stores finalTime in the PGM's slot when the timer is enabled and 0 otherwise, so
                // a disabled timer writes 0 whatever newTimer was. The byte cast keeps only the
                // low eight bits.
                if (inputAsObject instanceof  byte[]) {
                    try {
                        ((byte[])inputAsObject)[pgmIndex > 31 ? pgmIndex-16:pgmIndex] = (byte) (isTimerEnabled ? finalTime : 0);
                        byte[] writeTimers = prepare_MGSP_6_((short) 0x08C0, (byte[]) inputAsObject);
                        byte[] endCmd = prepare_MGSP_4_80_();
                        byte[] controlCmd = new byte[wrapForMultiCMD(writeTimers).length + wrapForMultiCMD(endCmd).length];
                        System.arraycopy(wrapForMultiCMD(writeTimers), 0, controlCmd, 0, wrapForMultiCMD(writeTimers).length);
                        System.arraycopy(wrapForMultiCMD(endCmd), 0, controlCmd, wrapForMultiCMD(writeTimers).length, wrapForMultiCMD(endCmd).length);

                        // A failed send becomes an IOException carrying _error, so bad receives
                        // the panel error and good fires only after the timer block is written.
                        if (!sendControlCommand(controlCmd, null, null)) throw new IOException(String.valueOf(_error));
                        if (good != null) good.execute("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (bad != null) bad.execute(e.getMessage());
                    }
                }

            }
        };
        final TAction[] goodReadTimers = new TAction[] { userReadTimers};
        Thread multiReadTimerTask = new Thread(new Runnable() {
            @Override
            public void run() {


                    boolean mgspMultireadResult = _module.mgspMultiread(finalMultiread1.toByteArray(), goodReadTimers, null);
                    if (!mgspMultireadResult)
                    {
                        _error = _module._error;
                        if (bad != null) bad.execute(String.valueOf(_module._error));
                    }


            }
        });
        multiReadTimerTask.start();

        return true;
    }
    @Override
    public int pgmCount() {

        return 16;
    }

    @Override
    public boolean supportsPgmTimers() {

        return true;
    }

}
