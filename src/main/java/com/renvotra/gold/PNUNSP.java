/*
 * Implements the panel interface for a panel with 2 areas, 32 zones and 16 PGMs: it builds command
 * frames, sends them through the inherited prepare helpers or through _module, and decodes replies
 * in processCommand by the high nibble of their first byte. The constructor fills the area, PGM
 * and zone lists and stores the login frame in _mc before any traffic. Status is read with two
 * bulk commands, arming and bypass go through sendControlCommandToUnified, and a PGM label is
 * written as a 32-byte EEPROM block shared with its neighbour. Many interface features answer as
 * unsupported by returning false, 0 or -1, or by doing nothing.
 */
package com.renvotra.gold;

import android.content.Context;
import android.util.Log;

import com.google.common.primitives.Bytes;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

public class PNUNSP extends PNUNSP_ReadManager implements IPanel {

    static final int LOGIN_COMMAND_PID_2A = 0x2A;
    static final int PARADOX_PID_2C = 0x2C;
    static final int PARADOX_PID_2D = 0x2D;
    static final int PARADOX_PID_4 = 0x04;
    public static final int PARADOX_PID_BASE = 0xDD;

    static final int PARADOX_PID_2F = 0x2F;


    static final int ucmdLogin = 0x0;
    static final int ucmdLogout = 0x1;


    boolean firstTimeToReadDelaysTimer = false;

    /**
     * Allocation runs before the login frame is built, so the element lists exist as soon as the
     * object does.
     */
    public PNUNSP(String panelSerialNo, Context appContext, PNNeware_BASE module) {
        super(panelSerialNo, appContext, module);
        _allocBlockCounterArray();
        _allocAreasArray();
        _allocPgmsArray();
        _allocZonesArray();
        // Login command: header followed by the user code
        byte header[] = new byte[]{(byte) PARADOX_PID_BASE, LOGIN_COMMAND_PID_2A, 0, 0, 20, 5, (byte)RuntimeStatusManager.getInstance().getUserCodeForLoginCall().length()};
        ByteBuffer bb = ByteBuffer.allocate(header.length+RuntimeStatusManager.getInstance().getUserCodeForLoginCall().length());
        bb.put(header);
        bb.put(RuntimeStatusManager.getInstance().getUserCodeForLoginCall().getBytes());

        // _mc keeps a copy of the buffer's array, so later writes to bb cannot change the stored
        // login frame.
        _mc = bb.array().clone();


    }

    void _allocBlockCounterArray() {
        // For the Unified panels, each zone/area/pgm never has more than one counter.
        _blockCounter = new byte[1];
    }

    void _allocAreasArray()
    {
        // Both areas get the same address 0x310, so one status block covers them.
        _areas = new CopyOnWriteArrayList<>();
        for(int i = 0; i<areaCount(); ++i) {
            final int ADDRESS = 0x310;
            _areas.add(new Area(this, i, ADDRESS));
        }
    }

    void _allocZonesArray(){
        for (int i = 0; i < zoneCount(); ++i) {
            // Two zones share each 32-byte block: zones 0 and 1 map to 0x10, zones 2 and 3 to
            // 0x30, and zone 31 to 0x10 + 32*15 = 0x1F0.
            int address = 0x10 + 32*(i/2);
            Zone z = new Zone(this, i, address);
            zones().add(z);
        }
    }
    void _allocPgmsArray() {

        for (int i = 0; i < pgmCount(); ++i) {
            // Same pairing as zones: PGMs 0 and 1 map to 0x210, and PGM 15 to 0x210 + 32*7 =
            // 0x2F0.
            int address = 0x210 + 32*(i/2);
            Pgm p = new Pgm(this, i, address, false);

            try {
                // The stored label is looked up by site user id, site email id and PGM index; if
                // the lookup finds nothing or throws, the PGM is still added, just without a
                // label.
                if (dataSource.getPgmDataSource().getPgmForSiteAndIndex(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId(), RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteEmailId(), i)!= null) {
                    p.setLabel(dataSource.getPgmDataSource().getPgmForSiteAndIndex(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId(), RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteEmailId(), i).getLabel().getBytes());
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            _pgms.add(p);

        }

    }

    @Override
    boolean updateAreaUserRights() {
        return super.updateAreaUserRights();
    }

    /**
     * Answers the initialization reply by echoing its bytes 4 to 9 in a fresh 37-byte frame and
     * queueing it with a 10-second timeout and no callbacks.
     */
    void process_MGSP_0_(byte[] resp) {
        Log.d("[processInitialization]", "");

        // A wrong length is only logged; processing goes on.
        if (0x25 != resp.length)
            Log.e("EMGSP_0_: Wrong length", "");

        if ( resp[4] == 0 && resp[5] == 0 && resp[6] == 0 && resp[7] == 0) {
            // An all-zero serial number is ignored.
            Log.w("Bogus packet!", "");
            return;
        }
        byte v[] = new byte[0x25];
        v[4] = resp[4];
        v[5] = resp[5];
        v[6] = resp[6];
        v[7] = resp[7];
        v[8] = resp[8];
        v[9] = resp[9];

        int seq = 0x56341255; // just a bogus one
        // The sequence value is stored little-endian at 0x0D to 0x10, giving 0x55, 0x12, 0x34,
        // 0x56.
        v[0xD] = (byte)(seq&0xFF);
        v[0xE] = (byte)((seq>>8)&0xFF);
        v[0xF] = (byte)((seq>>16)&0xFF);
        v[0x10] = (byte)((seq>>24)&0xFF);
        v[0x21] = 0x06;
        // The checksum covers the first 36 bytes and goes in the last one; every 37-byte frame in
        // this class ends the same way.
        v[v.length - 1] = checksum(v, v.length - 1);
        prepareCommand(v, 10000, null, null);

    }

    void process_MGSP_1_(byte[] resp) {
        // Any reply with high nibble 0x10 marks the session connected; its content is not checked.
        _connected = true;
    }

    byte[] prepare_UNSP_Arming_(int areaNo, int areasMask, int newState)
    {
        Log.d("[ prepareMGSP_4_]", "");
        // An 8-byte arming frame; newState comes from the action mapping in the two arming
        // methods, and areaNo and areasMask are cut to one byte each.
        return new byte[]{(byte)PARADOX_PID_BASE, 0x32, 0, 0x14, (byte)newState, (byte)areaNo, 0x01,(byte)areasMask};
    }

    byte[] prepare_UNSP_Zones_Bypass(Zone[] zones, byte[] bitFieldArray, int bypassMode)
    {
        Log.d("[prepare_MGSP_4_EX_]", "");
        // Rejects an empty zone array because the frame takes its base zone from zones[0].
        if( zones == null || zones.length == 0 )
        {
            Log.e("MGSP_4 Inval zone array", "");
            return null;
        }
        // The 8-byte header carries the bypass mode, the first zone's index and the bitfield
        // length, followed by the bitfield bytes from setZoneBypass.
        return Bytes.concat(new byte[]{(byte)PARADOX_PID_BASE, 0x32, 2, 0x14, (byte)bypassMode, (byte)(zones[0].index()), 0, (byte)bitFieldArray.length} , bitFieldArray);
    }

    void process_MGSP_4_(byte[] resp) {
        Log.d("[processMMGSP_4_", "");
        if( 0x25 != resp.length )
            Log.e("MGSP_4_: Wrong length", "");
    }

    /**
     * Sends itself through prepareCommand, unlike prepare_MGSP_6_, which only returns the frame.
     */
    void prepare_MGSP_5_(short eepromAddress, TAction<String>[] onSuccess, TAction<String>[] onFailure) {
        Log.d("[ prepareReadFromPanel]", "");

        byte[] v = new byte[0x25];
        v[0] = 0x50;
        // The address is big-endian in bytes 2 and 3, so 0x0210 gives 0x02 and 0x10.
        v[2] = (byte) (eepromAddress >> 8);
        v[3] = (byte) (eepromAddress & 0xFF);
        v[v.length - 1] = checksum(v, v.length - 1);
        prepareCommand(v, 10000, onSuccess, onFailure);
    }

    void process_MGSP_5_(byte[] resp) {
        Log.d("[processReadFromPane;]", "");
        if( 0x25 != resp.length )
            Log.e("EMGSP_5_: Wrong length", "");
        // The bytes of the reply from offset 4 onward become _readBuffer for the read path.
        _readBuffer = ArraysEx.copyOfRange(resp, 4, resp.length);
        Log.d("yair yair", "signal process_MGSP_5_");
    }

    void prepare_MGSP_5F20(TAction<String>[] onSuccess, TAction<String>[] onFailure){
        byte[] v = new byte[0x25];
        v[0] = 0x5F;
        v[1] = 0x20;
        v[0x21] = 0x06;
        v[v.length - 1] = checksum(v, v.length - 1);
        prepareCommand(v, 10000, onSuccess, onFailure);
    }

    /**
     * Returns null when data is over 32 bytes; otherwise the data fills bytes 4 to 35 and any
     * unused bytes stay zero before the checksum.
     */
    byte[] prepare_MGSP_6_(short eepromAddress, byte[] data) {
        Log.d("[ prepareWriteToPanel]", "");

        if (32 < data.length) {
            Log.e("EMGSP_6_: Data too long", "");
            return null;
        }
        byte[] v = new byte[0x25];
        v[0] = 0x60;
        v[2] = (byte) (eepromAddress >> 8);
        v[3] = (byte) (eepromAddress & 0xFF);
        for (int i = 0; i < data.length; ++i)
            v[4 + i] = data[i];
        v[v.length - 1] = checksum(v, v.length - 1);
        return v;
    }

    void process_MGSP_6_(byte[] resp) {
        Log.d(" prepareWriteToPanel]", "");
        if (0x25 != resp.length)
            Log.e("EMGSP_6_: Wrong length", "");
        // _write marks that the panel answered a write.
        _write = true;
    }

    void prepare_MGSP_7_(TAction<String>[] onSuccess, TAction<String>[] onFailure) {
        byte[] v = new byte[0x25];
        v[0] = 0x70;
        v[2] = 0x05;
        v[0x21] = 0x06;
        v[v.length - 1] = checksum(v, v.length - 1);
        prepareCommand(v, 10000, onSuccess, onFailure);
    }

    /**
     * A reply with byte 2 equal to 5 ends the session; an exception raised by a too-short reply is
     * swallowed so dispatch goes on.
     */
    void process_MGSP_7_(byte[] resp) {
        if (0x25 != resp.length) {
            Log.e("EMGSP_5_: Wrong length", "");
        }

        try {
            if (resp[2] == 5) {
                _connected = false;// session discarded from panel
            }
        }catch (Exception ex){

        }
    }

    @Override
    public void processCommand(final byte[] resp, final TAction<String> onSuccess,final TAction<String>onFailure) {
        Log.d("[ processCommand]", "");

        // Only the high nibble picks the handler, so 0x52 goes to process_MGSP_5_; nibbles with no
        // case here, such as 0x20, 0x30 and 0x80 to 0xD0, go to the superclass, the only path that
        // receives the callbacks.
        switch (resp[0] & 0xF0) {
            case 0:
                process_MGSP_0_(resp);
                break;
            case 0x10:
                process_MGSP_1_(resp);
                break;
            case 0x40:
                process_MGSP_4_(resp);
                break;
            case 0x50:
                process_MGSP_5_(resp);
                break;
            case 0x60:
                process_MGSP_6_(resp);
                break;
            case 0x70:
                process_MGSP_7_(resp);
                break;
            case 0xE0:
                // Live events are only logged.
                Log.d("[live event]", "");
                break;
            case 0xF0:
                Log.w("[bogus command 0xF_]", "");
                break;
            default:
                super.processCommand(resp, onSuccess, onFailure);
        }
    }

    /**
     * A 30-byte multi-PID status request; its byte layout is fixed and is also the start of
     * readInChunksStatus.
     */
    byte[] prepareSystemStatusCommandArray(){
        return new byte[]{(byte)PARADOX_PID_BASE, (byte) PARADOX_PID_2F, 0x2, 11,
                0x00, PARADOX_PID_2C,
                0x00,0,4, 8, 0, 4, 5, 6,
                (byte)0xC0,1,
                12, 0, 0x2C, 0, 0,5,1,0,1,2,3,9,
                (byte)0xC0, 1};
    }
    byte[] prepareSystemStatusCommandArray2() {
        return new byte[]{(byte)PARADOX_PID_BASE, PARADOX_PID_2C, 0x0, 0,
                5, 5, 0, 4,
                6, (byte)0xC0, 1,
                (byte)0xC0, 2,
                (byte)0xC0, 3,
        };

    }

    @Override
    public boolean readSystemStatus()
    {
        return readSystemStatusBulk();
    }

    /**
     * Sends the multi-PID request with a 10-second timeout, then the single-PID one with 5
     * seconds; if the first fails, the second is never sent, and the module's error is copied to
     * _error.
     */
    boolean readSystemStatusBulk()
    {
        byte[] bulkCmd = prepareSystemStatusCommandArray();
        int bc = blockCounterValue(0);
        {
            if( !_module.prepareUN_Multi_PID_cmd(bulkCmd, 10000, null, null) )
            {
                _error = _module._error;
                return false;
            }
        }
        bulkCmd = prepareSystemStatusCommandArray2();
        if( !_module.prepareUN_Single_PID_cmd(bulkCmd,5000,null,null))
        {
            _error = _module._error;
            return false;
        }
        return true;
    }

    /**
     * Reads status in 3-byte pieces, optionally adding one pending label read: it picks the first
     * PGM whose label counter differs from the block counter, or failing that the first enabled
     * zone that does, so at most one label is fetched per call.
     */
    boolean readInChunksStatus()    {
        byte[] bulkCmd = prepareSystemStatusCommandArray();
        final int bc = blockCounterValue(0);
        boolean labelFound = false;
        short labelEepromAddress = 0;
        for( Pgm p : _pgms ){
            if( bc != p.labelBC() ){
                labelFound = true;
                labelEepromAddress = (short) p.labelEepromAddress();
                Log.d("RSS: PGM=" + p.index(), "address=" + labelEepromAddress);
                break;
            }
        }
        if( !labelFound ){
            for( Zone z : zones() ){
                Log.d("RSS for zones", "size " +  zones().size());
                if( z.enabled() && bc != z.labelBC() ){
                    labelEepromAddress = (short) z.labelEepromAddress();
                    Log.d("RSS: Zone=" + z.index(), "address=" + labelEepromAddress);
                    labelFound = true;
                    break;
                }
            }
        }

        // If a label still has to be read, its read command is appended to the bulk command.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(bulkCmd);
            // A label address of 0 is never requested, even if a stale label was found.
            if( labelFound && labelEepromAddress > 0 ){
                baos.write(0x20);
                // Writes the address big-endian, so 0x0210 appends 0x20, 0x02, 0x10.
                baos.write((byte)(labelEepromAddress >> 8) & 0xFF);
                baos.write((byte)labelEepromAddress & 0xFF);
            }
            byte bulkWithOptionalLabel[] = baos.toByteArray();
            // 30 bytes give 10 sub-commands and 33 with a label give 11; Arrays.copyOfRange pads a
            // short final piece with zeros, and the first failing piece stops the loop.
            for( int offset = 0; offset < bulkWithOptionalLabel.length; offset += 3 ){
                byte[] subCmd = Arrays.copyOfRange(bulkWithOptionalLabel, offset, offset + 3);
                if( !_module.mgspMultiread(subCmd, null, null) ){
                    _error = _module._error;
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("readSystemStatus", "failed");
            return false;
        }
        return  true;
    }

    @Override
    boolean readAreaStatus(){
        // The system status command also covers the areas.
        return readSystemStatus();
    }

    @Override
    public int areaCount() {
        return 2;
    }

    @Override
    public int zoneCount() {
        return 32;
    }
    @Override
    public int pgmCount(){
        return 16;
    }
    @Override
    public int moduleCount(){
        return 0;
    }

    @Override
    public boolean sendPanicType(PNPanel.PanelPanicType AType, int areaNumber, TAction<String>[] onSuccess, TAction<String>[] onFailure) {
        return false;
    }

    @Override
    public boolean supportsPanic() {
        return false;
    }

    @Override
    public boolean supportsByPassAll() {
        return false;
    }

    @Override
    public boolean supportsFuturePanic() {
        return false;
    }

    @Override
    public boolean supportsActionCommands() {
        return false;
    }
    @Override
    public boolean canSetSystemArmingLevel() {
        return false;
    }

    @Override
    public boolean setSystemArmingLevel(PNPanel.AreaAction AOption) {
        return false;
    }

    /**
     * Maps the action to a state (full 3, sleep 2, stay 1, disarm 0) and sends it with a fixed
     * mask of 1; any other action returns false with nothing sent.
     */
    @Override
    public boolean setAreaArmingLevel(int AArea, PNPanel.AreaAction action, boolean openZoneArmBypass, boolean canUseSpecialArming, TAction<String>[] onSuccess, TAction<String>[] onFailure) {
        int newState = 0;
        switch (action) {
            case acFullArm:
                newState = 3;
                break;
            case acSleepArm:
                newState = 2;
                break;
            case acStayArm:
                newState = 1;
                break;
            case acDisarm:
                newState = 0;
                break;
            default:
                return false;
        }

        sendControlCommandToUnified(prepare_UNSP_Arming_(AArea, 1, newState), onSuccess, onFailure);
        return true;
    }

    @Override
    public boolean setAreaArmingLevelAll(PNPanel.AreaAction action, boolean openZoneArmBypass, TAction<String>[] onSuccess, TAction<String>[] onFailure) {
        int newState = 0;
        switch (action) {
            case acFullArm:
                newState = 3;
                break;
            case acSleepArm:
                newState = 2;
                break;
            case acStayArm:
                newState = 1;
                break;
            case acDisarm:
                newState = 0;
                break;
            default:
                return false;
        }
        // The mask is the sum of 2 to the power of each area index, so areas 0 and 1 give 3; the
        // frame's area number is the first area's index.
        double bitfieldDouble = 0;
        for (Area a : _areas) {
            // Each area is flagged to notify on arming with open zones unless disarming, and its
            // status is locked before the command goes out.
            a._notifyOnArmWithOpenZones = action != PNPanel.AreaAction.acDisarm;
            lockAreaStatus(a);
            bitfieldDouble += Math.pow(2, a.index());
        }
        sendControlCommandToUnified(prepare_UNSP_Arming_(_areas.get(0).index(), (int) bitfieldDouble, newState), onSuccess, onFailure);
        return true;
    }

    /**
     * Builds a bypass bitfield relative to the first zone, sends it little-endian byte by byte,
     * and marks the zones bypassed locally without waiting for a reply.
     */
    @Override
    public boolean setZoneBypass(Zone[] zones, boolean isBypass, TAction<String>[] onSuccess, TAction<String>[] onFailure) {
        ArrayList<Byte> bitFieldArray = new ArrayList<>();
        int b;
        int bypassInt = 0;
        if (zones == null)
            return false;

        double bitfield = 0;
        for(Zone z : zones){
            // Bit positions are relative to the first zone of the array.
            bitfield += Math.pow(2, (z.index() - zones[0].index()));
        }

        // For zones 3, 4 and 6 the offsets are 0, 1 and 3, so the field is 1 + 2 + 8 = 11 and one
        // byte 0x0B is sent; the unsigned shift ends the loop even when bit 31 makes the int
        // negative.
        bypassInt = (int)(long)bitfield;
        while (bypassInt != 0) {
            b = (bypassInt & 255);
            bypassInt = (bypassInt >>> 8);
            bitFieldArray.add((byte) b);
        }
        byte[] bitFieldArrayAsArray = new byte[bitFieldArray.size()];
        for (int i = 0; i < bitFieldArray.size(); i++) {
            bitFieldArrayAsArray[i] = bitFieldArray.get(i);
        }
        sendControlCommandToUnified(prepare_UNSP_Zones_Bypass(zones, bitFieldArrayAsArray, isBypass?1:0), onSuccess, onFailure);
        for(Zone z : zones)
            z.bypassed(isBypass);
        return true;
    }

    @Override
    public boolean setPgm(int pgmNumber, int newState, TAction<String>[] onSuccess, TAction<String>[] onFailure) {
        // Returns true without sending anything.
        return true;
    }

    @Override
    public boolean setPgm(int pgmNumber, byte[] newValue, TAction<String>[] onSuccess, TAction<String>[] onFailure) {

        try {

            if (pgmNumber < 0 || pgmNumber > pgmCount() || newValue == null) {
                return false;
            }
            short eepromAddress;
            // Even PGM n and odd PGM n+1 share one block at the even PGM's label address; each
            // label fills 16 bytes and is cut at 16.
            byte[] data = new byte[32];// two 16-byte labels share one block
            Log.d("PGM: pgmIndex=" + pgmNumber, "");
            Pgm t;
            Pgm t2;
            // For PGM 5 the block of PGM 4 is used: bytes 0 to 15 keep PGM 4's stored label and
            // bytes 16 to 31 take the new one.
            if (pgmNumber % 2 != 0) {
                t = _pgms.get(pgmNumber - 1);
                eepromAddress = (short) t.labelEepromAddress();
                for (int i = 0; i < t.config().getLabelRaw().length && i < 16; ++i)
                    data[i] = t.config().getLabelRaw()[i];
                for (int i = 0; i < newValue.length && i < 16; ++i)
                    data[i + 16] = newValue[i];
            } else {
                // For an even PGM the new label fills bytes 0 to 15 and the odd partner's stored
                // label fills 16 to 31.
                t = _pgms.get(pgmNumber);
                eepromAddress = (short) t.labelEepromAddress();
                t2 = _pgms.get(pgmNumber + 1);
                for (int i = 0; i < newValue.length && i < 16; ++i)
                    data[i] = newValue[i];
                for (int i = 0; i < t2.config().getLabelRaw().length && i < 16; ++i)
                    data[i + 16] = t2.config().getLabelRaw()[i];
            }

            Log.d("PGM: address=" + eepromAddress, "");
            byte[] cmd = prepare_MGSP_6_(eepromAddress, data);
            if (null == cmd)
                return false; // serious problem with data
            // Sent asynchronously with a 250 timeout; any exception along the way makes the method
            // return false.
            prepareCommandAsync(cmd, 250, onSuccess, onFailure);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean setPgmTimer(final int pgmIndex, final boolean enabled, final int time, final boolean reversedForZone, final TAction<String> success, final TAction<String> greenAction) throws Exception {
        throw new Exception("pgm timers are not supported for this panel");
    }

    @Override
    public boolean supportsPgmTimers() {
        return false;
    }

    @Override
    public boolean supportsPgmTimerHours() {
        return false;
    }

    @Override
    public boolean setZoneAssignmentAndTimer(int AIndex, int ZoneAssi, boolean AIsPulse, int ATimerAssi,boolean to, TAction<String> success, TAction<String> greenAction) {
        return false;
    }
    @Override
    public boolean supportZoneAssignment() {
        return false;
    }
    @Override
    public int getPgmZoneAssignmentFromEepromAddress(int _index){
        return 0;
    }
    @Override
    public int getPgmZoneAssignmentFailDelay(int _index){
        return 0;
    }

    @Override
    public void getUsersFromPanel(final TAction<String>[] success, final TAction<String>[] greenAction) {

    }

    @Override
    public void getUsersProgramListFromPanel(final TAction<String>[] success, final TAction<String>[] greenAction) {

    }

    @Override
    public void sendUserDataToPanel(final int user_response_id, final String text_send_user_code, final TAction<String>[] success, final TAction<String>[] greenAction) {

    }
    @Override
    public boolean setUserLabel(final int userIndex, final byte[] newLabel, final TAction<String>[] success, final TAction<String>[] greenAction) {
        return false;
    }

    @Override
    public void deleteUserFromPanel(final int user_response_id, final TAction<String>[] success, final TAction<String>[] greenAction) {

    }

    @Override
    public int usersCount(){
        return -1;
    }

    @Override
    public int doorCount(){
        return 0;
    }
    @Override
    public boolean setAccessLabel(int index, byte[] data, TAction<String>[] success, TAction<String>[] greenAction) {
        return false;
    }

    @Override
    public boolean setZoneLabel(int index, byte[] data, TAction<String>[] success, TAction<String>[] greenAction) {
        return  false;
    }

    @Override
    public boolean setAreaLabel(int index, byte[] data, TAction<String>[] success, TAction<String>[] greenAction){
        return false;
    }
    @Override
    public boolean clearAlarmInMemory(TAction<String>[] success, TAction<String>[] greenAction){
        return false;
    }

    @Override
    public boolean supportsClearAlarmInMemory() {
        return false;
    }

    @Override
    public boolean setPgmMulti(int[] numberPgm, int[] pgmAction, TAction<String>[] success, TAction<String>[] greenAction){

        // Each number is paired with the action at the same index in the int overload of setPgm,
        // so pgmAction must be at least as long as numberPgm; the results are ignored and true is
        // returned.
        for(int i=0;i<numberPgm.length;i++)
        {
            setPgm(numberPgm[i], pgmAction[i], null, null);
        }
        return true;
    }

    @Override
    boolean startMonitoring(){
        // Counts down _systemMonitoringStatus once and reports success; no command is sent.
        _systemMonitoringStatus.countDown();
        return true;
    }

    @Override
    protected int areaBlockCounter(int areaIndex) { return blockCounterValue(areaIndex); }
    @Override
    protected int zoneBlockCounter(int zoneIndex, PNPanel.ZoneFeature F) { return blockCounterValue(zoneIndex); }
    @Override
    protected int pgmBlockCounter(int pgmIndex) { return blockCounterValue(pgmIndex); }
    @Override
    protected int moduleBlockCounter(int moduleIndex) { return blockCounterValue(moduleIndex); }
}
