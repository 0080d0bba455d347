/*
 * Builds raw command frames for a PGM-capable IP module and parses its replies into two Pgm
 * objects kept in a thread-safe list. The constructor opens the sites database and then fills the
 * list, so the module's panel and site must already be set when it is created. Outgoing frames
 * share one layout: 0xDD, 0x00, 0x06, a 16-bit length with the low byte first, a command byte,
 * then the payload. Each frame goes to the module's asyncGenericRawCommand with the caller's
 * callbacks. Replies enter through processCommandForIO, which strips the header and dispatches on
 * the same command byte to parsers that update the shared Pgm objects and save them to the
 * database.
 */
package com.renvotra.gold;

import android.content.Context;
import android.util.Log;

import com.google.common.primitives.Bytes;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Interfaces.TAction;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

public class PgmFromIpModuleHandler {

    /**
     * Opened in the constructor and used both to read saved labels and to save each Pgm after a
     * configuration reply.
     */
    protected SitesRepository dataSource;
    private PNNeware module;
    /**
     * Holds the module's two PGMs, indexes 32 and 33 in that order; the parsers address them by
     * list position, so the order matters.
     */
    private CopyOnWriteArrayList<Pgm> arrayOfPgmsFromModule = new CopyOnWriteArrayList<Pgm>();

    public PgmFromIpModuleHandler(Context context,PNNeware module ){
        this.module = module;
        dataSource = new SitesRepository(context);
        dataSource.open();
        // Must run after open(), because it queries the repository for saved labels.
        allocPgmsArray();

    }

    //<editor-fold desc="SetPgmOnIpModule">

    public void prepareSetPgmOnIpModule(int index,  TAction<String>[] good,  TAction<String>[] bad)
    {
        // Bytes 3 and 4 hold the length 5 with the low byte first, byte 5 is command 0x02 and byte
        // 6 is the PGM index. The index is cast to a byte, so only its low 8 bits are sent.
        byte[] command = new byte[7];
        command[0] = (byte)0xdd;
        command[1] = (byte)0x00;
        command[2] = (byte)0x06;
        command[3] = (byte)0x05;
        command[4] = (byte)0x00;
        command[5] = (byte)0x02;
        command[6] = (byte)index;
        this.module.asyncGenericRawCommand(command,good,bad);

    }
    //</editor-fold>

    //<editor-fold desc="Get Configuration Request">

    public void prepareGetConfigurationRequest(TAction<String>[] good,  TAction<String>[] bad)
    {
        // Command 0x04 asks for the configuration; its reply is dispatched by _process_0x0000 to
        // processResponseForIoConfiguration.
        int commandLength = (short)(0x04);
        byte[] command = new byte[6];
        command[0] = (byte)0xDD;
        command[1] = (byte)0x00;
        command[2] = (byte)0x06;

        command[3] = (byte)commandLength;
        // High byte of the length; for 4 this is 0, which gives 0x04, 0x00 at bytes 3 and 4.
        command[4] = (byte)(( commandLength &0xFF00) >> 8);
        command[5] = (byte)0x04;//get config command

        this.module.asyncGenericRawCommand(command,good,bad);
    }

    //</editor-fold>

    //<editor-fold desc="SetIoConfiguration">
    public void prepareSetIoConfiguration( int index,  String label,  int timeInSeconds,  boolean timerEnabled,  TAction<String>[] good,  TAction<String>[] bad){

        int protocolLenTimeDescription = 11;
        int protocolLenCommandHeader1 = 6; //the 6 bytes ( 0xdd , len, len , versiom 00  command 0x01 )
        //new name to bytes
        byte[] newNameBytes = PNLanguageUtil.GetBytes(label);

        //dd 00 06 ## ## 00 01 ## 01 00 00 ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ##  pgm info
        //len to hex
        //calc time
        int hours  =timeInSeconds /3600;
        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds; each part is then sent as a
        // single byte.
        int minutes=(timeInSeconds/60) %60;
        int seconds=timeInSeconds % 60;
        // Holds the 17 fixed bytes; bytes 3 and 4 start as zero and are filled in once the name
        // bytes are known.
        byte[] dataToSend = new byte[protocolLenCommandHeader1 + protocolLenTimeDescription]; //the name bytes are appended afterwards

        dataToSend[0] = (byte)0xDD;
        dataToSend[1] = (byte)0x00;
        dataToSend[2] = (byte)0x06;
        dataToSend[3] = (byte)0x00;
        dataToSend[4] = (byte)0x00;
        dataToSend[5] = (byte)0x01; //command io settings to pgm
        dataToSend[6] = (byte)index;
        dataToSend[7] = (byte)0x01;  //mask for time settings
        dataToSend[8] = (byte)0x00;  //mask
        // The time mode is switched on only when the timer is enabled and the duration is above
        // zero, so an enabled timer of 0 seconds is sent as off.
        dataToSend[9] = timerEnabled && ((hours + minutes + seconds ) > 0)? (byte) 0x01:(byte)0x00;   //mask 3a  PGM_TIMEBASE_IN_SEC
        dataToSend[10] = (byte)0x00;  //date and days unused setings
        dataToSend[11] = (byte)0x00;
        dataToSend[12] = (byte)0x00;
        dataToSend[13] = timerEnabled ? (byte)hours   : (byte)0x00;
        dataToSend[14] = timerEnabled ? (byte)minutes : (byte)0x00;
        dataToSend[15] = timerEnabled ? (byte)seconds : (byte)0x00;
        dataToSend[16] = (byte)label.length();

        byte[] concatedBytes = Bytes.concat(dataToSend,newNameBytes);

        // The length counts everything after 0xDD, 0x00, 0x06. Example: a 5-byte name gives a
        // 22-byte frame, so 19 (0x13) is written as 0x13, 0x00.
        int commandLength = concatedBytes.length - 3;
        byte hi = (byte)( (commandLength & 0xff00) >> 8);
        byte lo = (byte)(commandLength &0xff) ;
        concatedBytes[3] = lo;
        concatedBytes[4] = hi;
        this.module.asyncGenericRawCommand(concatedBytes,good,bad);
    }
    //</editor-fold>

    //<editor-fold desc="processCommands">

    public void processResponseForIoConfiguration(byte[] rawData,  TAction<String> future,  TAction<String> onError){
        // An empty reply returns without calling either callback.
        if(rawData.length == 0) {return;}
        try {
            //dd 00 06 ## ## 00 04 ## 01 00 00 ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## 00
            for (int pgmIteration = 0; pgmIteration < arrayOfPgmsFromModule.size() ; pgmIteration++) {
                // Each pass consumes one record from the front of rawData. Byte 1 is the label
                // length and the label starts at byte 2. At least 9 more bytes follow: offsets 5,
                // 6 and 7 hold hours, minutes and seconds, and offset 8 counts the extra bytes to
                // skip.
                Pgm zone = arrayOfPgmsFromModule.get(pgmIteration);
                //get the name
                byte[] currPgmLabel = (int)rawData[1] > 0 ?  Arrays.copyOfRange(rawData,2,2 + (int)rawData[1]) : new byte[0];
                //get the time (resides after the name)
                byte[] currPgmActivationTime = Arrays.copyOfRange(rawData, 2 + (int)rawData[1],rawData.length);
                zone.setLabel(PNLanguageUtil.GetBytes(PNLanguageUtil.GetString(currPgmLabel)));
                /////////time ///////////
                zone.timeBase(Pgm.PGMTimeBase.pgmInSec);
                // Example: the bytes 1, 2, 5 give 3600 + 120 + 5 = 3725 seconds.
                int pgmTimeSeconds = (int)currPgmActivationTime[5] * 3600 + (int)currPgmActivationTime[6] * 60 + (int)currPgmActivationTime[7];

                zone.delay(pgmTimeSeconds);
                zone.setTimerEnabled(pgmTimeSeconds > 0 ? true : false);
                this.dataSource.getPgmDataSource().updatePgm(zone, this.module._site);
                // Drops the record just read. Example: a 4-byte label with 3 extra bytes moves the
                // start forward by 2 + 4 + 9 + 3 = 18 bytes for the next PGM.
                rawData = Arrays.copyOfRange(rawData, 2 + (int)rawData[1] + 9 /*this is station list jump*/ + (int)currPgmActivationTime[8],rawData.length);
            }

        }catch(Exception e){
            // Any exception, including reading past the end of a short reply, calls onError.
            // Execution then returns without calling future below.
            if(onError!= null){
                onError.execute("");
            }
            return;
        }

        if(future != null){
            future.execute("");
        }

    }

    public void processPgmToggleFromIpModule(byte[] rawData,  TAction<String> future,  TAction<String> onError)
    {
        // Needs two 6-byte records and both PGMs; otherwise only onError is called.
        if(rawData.length < 12 || arrayOfPgmsFromModule.size() < 2){
            if(onError != null){
                onError.execute("");
            }
            return;
        }
        Pgm firstPgm = arrayOfPgmsFromModule.get(0);
        // In each record, byte 0 is the enabled flag and byte 1 the state (0x01 maps to 1,
        // anything else to 2). Byte 2 is not read, and bytes 3 to 5 are hours, minutes and
        // seconds. Example: 0, 1, 30 gives 90 seconds left.
        firstPgm.setEnabled(rawData[0] == (byte)0x01);
        firstPgm.state(rawData[1] == (byte)0x01 ? 1:2);
        firstPgm.setTimeLeft( ( rawData[3]* 3600 + rawData[4] * 60 + rawData[5] ),false,null);

        // The second record starts at offset 6 and has the same layout.
        Pgm secondPgm = arrayOfPgmsFromModule.get(1);
        secondPgm.setEnabled(rawData[6]== (byte)0x01);
        secondPgm.state(rawData[7] == (byte)0x01 ? 1:2);
        secondPgm.setTimeLeft( (rawData[9] * 3600 + rawData[10] * 60 +rawData[11] ),false,null);

        if(future != null){
            future.execute("");
        }
    }


    /**
     * Dispatches on the command byte at offset 3, which follows the 0x06 marker and the two length
     * bytes, and passes on the payload from offset 4. Replies shorter than 4 bytes and unknown
     * commands call neither callback.
     */
    private void _process_0x0000(byte[] rawData, TAction<String> future,  TAction<String> onError)
    {

        Log.d("parsing","pgm control for ip module");
        if(rawData.length < 4){return;}

        int rawDataCommand = rawData[3] & 0xFF;
        switch (rawDataCommand) {
            case 0x01://io config settings to all stations
            {
                processResponseForIoConfiguration(Arrays.copyOfRange(rawData, 4, rawData.length), future, onError);
            }
            break;
            case 0x02://toggle pgm state
            {
                processPgmToggleFromIpModule(Arrays.copyOfRange(rawData, 4, rawData.length), future, onError);
            }
            break;
            // The reply to command 0x04 shares the record layout of 0x01, so it uses the same
            // parser.
            case 0x04://io config settings to all stations
            {
                processResponseForIoConfiguration(Arrays.copyOfRange(rawData, 4, rawData.length), future, onError);
            }
        }

    }

    /**
     * Entry point for raw replies. The frame must start with 0xDD, byte 1 selects the handler and
     * the bytes from offset 2 are passed down; any other frame is dropped without calling a
     * callback.
     */
    public void processCommandForIO(byte[] rawData,  TAction<String> future,  TAction<String> onError)
    {
        Log.d("parsing","pgm control for ip module");
        if(rawData.length < 2 || rawData[0] != (byte)0xDD){return;}
        byte subCommand = rawData[1];
        byte[] newData = Arrays.copyOfRange(rawData, 2, rawData.length);

        switch (subCommand)
        {
            case 0x0000: _process_0x0000(newData,future,onError); break;
        }
    }

    //</editor-fold>



    void allocPgmsArray(){
        // the IP module exposes two pgms, indexed from 32
        for(int pgmIteration = 0; pgmIteration < 2; pgmIteration++)
        {
            int indexOfPgm = pgmIteration + 32;
            Pgm zone = new Pgm(this.module._panel, indexOfPgm, getPgmEeproAddress(indexOfPgm), true);

            try {
                // Restores the label saved for this site and index, if a row exists.
                if (this.dataSource.getPgmDataSource().getPgmForSiteAndIndex(this.module._site.getSiteUserId(), this.module._site.getSiteEmailId(), indexOfPgm) != null) {
                    zone.setLabel(PNLanguageUtil.GetBytes(this.dataSource.getPgmDataSource().getPgmForSiteAndIndex(this.module._site.getSiteUserId(), this.module._site.getSiteEmailId(), indexOfPgm).getLabel()));
                }
                // The zone-assignment slot is 32 plus the loop position for PNEVO panels, and 16
                // plus it for other panels.
                zone.setZoneAssignedEepromAddress(((IPanel) this.module._panel).getPgmZoneAssignmentFromEepromAddress(((this.module._panel instanceof PNEVO) ? 32 : 16) + pgmIteration));
                zone.setZoneFailDelayAddress(((IPanel) this.module._panel).getPgmZoneAssignmentFailDelay(((this.module._panel instanceof PNEVO) ? 32 : 16) +pgmIteration));
            } catch (Exception e) {
                // A lookup failure is only printed, and the PGM is still added with whatever was
                // set so far.
                e.printStackTrace();
            }

            this.arrayOfPgmsFromModule.add(zone);
        }

    }

    /**
     * Picks a base and a stride by panel type, checked in this order, and the first match wins.
     * Example: PNEVOHD with index 32 gives 0x70A0 + 0x400 = 0x74A0. In the last branch, indexes 32
     * and 33 both give 0x210 + 16 * 32 = 0x410.
     */
    private int getPgmEeproAddress(int pgmIndex){
        int result = 0;
        if(this.module._panel instanceof PNEVOHD){
            result = 0x70A0 + pgmIndex * 32;
        }else if(this.module._panel instanceof PNEVO192){
            result = 0x707C + pgmIndex * 32;
        }else{
            result =  0x210 + (pgmIndex / 2)*32;
        }

        return result;
    }

    /**
     * Returns the live list, so callers see later updates from the parsers.
     */
    public CopyOnWriteArrayList<Pgm> getArrayOfPgmsFromModule() {
        return arrayOfPgmsFromModule;
    }

    /**
     * Replaces the list that the parsers update; processPgmToggleFromIpModule calls onError unless
     * it holds at least two entries.
     */
    public void setArrayOfPgmsFromModule(CopyOnWriteArrayList<Pgm> arrayOfPgmsFromModule) {
        this.arrayOfPgmsFromModule = arrayOfPgmsFromModule;
    }
}
