/*
 * Drives an EVO panel through its IP module. The constructor builds the zone, area, PGM, user,
 * door and module models and stores a login-plus-read batch in _mc. readSystemStatus polls the RAM
 * blocks and a few stale labels in one multi-read, and the IPanel methods each send one framed
 * command. Every reply reaches processCommand, which passes read data to processRam or
 * processEeprom by the RAM flag and user records to processUsers. These update the trouble and
 * model objects shared with PNPanel. EEPROM data is matched to models by address, so the addresses
 * given in the constructor must agree with the ranges processEeprom tests.
 */
package com.renvotra.gold;

import android.content.Context;
import android.util.Log;

import com.renvotra.gold.Interfaces.IDoorControl;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The EVO panel family. Every request goes through the module's generic multi-command, each
 * command framed by its length (appendCommand / wrapForMultiCMD); each reply comes back to
 * processCommand. Frames end with their checksum:
 * <pre>
 *   0x40 action  [1] frame length, [2] action (0x80 areas, 0x10 bypass, 0x06 PGMs, 0x05 utility key, 0x02 doors)
 *   0x50 read    [1] 8, [2] 0x80 for RAM (else EEPROM) | 0x40 bus module, [4..5] address, [6] length
 *   0x60 write   [1] frame length, [2] as read, [4..5] address, [6] length, data
 *   0x90 user    [2..3] user index, [4] 1 write code / 0 delete, [5..7] code (BCD)
 *   0x91 users   [2..3] first user index: the reply holds four users ([active][code, 3 BCD bytes])
 *   0x5F login   [1] 0x20, [4..6] user code (BCD)
 * </pre>
 * A read is answered with the request header (0x5_ .. [6] length) followed by the data.
 * RAM blocks: 0x01 troubles (bytes 0-4 as the MG/SP status block 0x8000, byte 5 as byte 25 of 0x8001) and
 * zones 0-47 open, 0x09 zones 48-191 open, 0x04/0x05 areas 1-6/7-8 (eight bytes each: status, flags, exit,
 * entry and special exit delay in seconds), 0x0C/0x0A/0x0B zone flags, 0x06-0x08 module troubles, 0x39/0x3A PGM
 * states, 0x3B door states (DoorModel.DOOR_STATE_*). EEPROM: the PGM records (32 bytes, label at 6) and the areas'
 * panic options (a byte an area at AREA_PANIC, bits as MG/SP's 0x0896) are read at login.
 */
public class PNEVO extends PNPanel implements IPanel, IDoorControl {

    /**
     * Flags ORed into byte 2 of read and write requests.
     */
    static final int RAM = 0x80, BUS = 0x40;
    static final int ACTION_PGM = 0x06, ACTION_BYPASS = 0x10, ACTION_AREAS = 0x80, ACTION_UTILITY_KEY = 0x05,
            ACTION_DOORS = 0x02;
    /** Area states, one nibble per area. */
    static final int AREA_ARM = 2, AREA_STAY = 3, AREA_SLEEP = 4, AREA_FORCE = 5, AREA_DISARM = 6;
    /**
     * Operation codes placed in byte 11 of the door frame.
     */
    static final int DOOR_LOCK = 0, DOOR_UNLOCK_PRESET = 1, DOOR_UNLOCK_STEADY = 2;

    /**
     * Labels are 16 bytes apart per item: area 2's label is at 0x3A6B + 32 = 0x3A8B. ZONE_AREAS
     * starts the 48-byte zone-to-area table that processEeprom decodes, and AREA_PANIC starts one
     * byte per area.
     */
    static final int ZONE_LABELS = 0x0430, AREA_LABELS = 0x3A6B, DOOR_LABELS = 0x345C, USER_LABELS = 0x4000,
            ZONE_AREAS = 0x0190, AREA_PANIC = 0x3AEB;

    /** The users whose data the 0x91 replies bring, in the order the requests went out. */
    ArrayList<Integer> _evoUsersIndexsToRead = new ArrayList<>();

    public PNEVO(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
        // A single counter byte, read back as blockCounterValue(0) when labels and delays are
        // stored.
        _blockCounter = new byte[1];
        // Each list is filled in index order, so position equals model index; processRam and
        // processEeprom look models up by position.
        for (int i = 0; i < areaCount(); i++) _areas.add(new Area(this, i, AREA_LABELS + 16 * i));
        for (int i = 0; i < zoneCount(); i++) _zones.add(new Zone(this, i, ZONE_LABELS + 16 * i));
        for (int i = 0; i < pgmCount(); i++) {
            // The address given is the start of the 32-byte record. The label sits 6 bytes into
            // it, and the zone assignment byte 28 bytes into it.
            Pgm pgm = new Pgm(this, i, getPgmEeproAddress(i), false);
            pgm.setZoneAssignedEepromAddress(getPgmZoneAssignmentFromEepromAddress(i));
            pgm.setZoneFailDelayAddress(getPgmZoneAssignmentFailDelay(i));
            _pgms.add(pgm);
        }
        for (int i = 0; i < usersCount(); i++) _users.add(new PanelUsersModel(this, i, USER_LABELS + 16 * i));
        for (int i = 0; i < doorCount(); i++) _doors.add(new DoorModel(this, i, DOOR_LABELS + 16 * i));
        for (int i = 0; i < moduleCount(); i++) _modules.add(new PanelModule(this, i, 0));

        ByteArrayOutputStream mc = new ByteArrayOutputStream();
        // The login frame goes first and is written as it is, without the multi-command framing
        // that appendCommand gives every read after it.
        mc.write(prepare_EVO_Login_(RuntimeStatusManager.getInstance().getUserCodeForLoginCall()));
        prepare_EVO_Read_ZoneAssignment().writeTo(mc);
        for (Area a : _areas) appendCommand(prepare_EVO_5_(a.labelEepromAddress(), 16, false, false)).writeTo(mc);
        for (DoorModel d : _doors) appendCommand(prepare_EVO_5_(d.labelEepromAddress(), 16, false, false)).writeTo(mc);
        // One 64-byte read covers two 32-byte records: PGMs 0 and 1 from 0x7000. With five PGMs
        // the last read, for PGM 4, also spans the slot after it. processEeprom keeps only records
        // wholly inside a reply.
        for (int i = 0; i < _pgms.size(); i += 2) appendCommand(prepare_EVO_5_(_pgms.get(i).labelEepromAddress(), 64, false, false)).writeTo(mc);
        // One byte per area, so four bytes for four areas.
        appendCommand(prepare_EVO_5_(AREA_PANIC, areaCount(), false, false)).writeTo(mc);
        prepare_EVO_Read_SystemAndZoneStatus().writeTo(mc);
        // The batch is only stored here; the constructor sends nothing.
        _mc = mc.toByteArray();
    }

    // ------------------------------------------------------------------ frames

    static byte[] sealed(byte[] v) {
        // The last byte holds the checksum of every byte before it, so callers size frames with
        // one byte spare for it.
        v[v.length - 1] = checksum(v, v.length - 1);
        return v;
    }

    static byte[] prepare_EVO_Login_(String userCode) {
        // A 37-byte frame. The BCD code fills bytes 4..6, at most three bytes of it, and the
        // remaining bytes stay zero.
        byte[] v = new byte[37];
        v[0] = 0x5F;
        v[1] = 0x20;
        byte[] code = UtilsKt.userCodeToByteArrayForActionCommand(userCode);
        System.arraycopy(code, 0, v, 4, Math.min(3, code.length));
        return sealed(v);
    }

    /** Read request. */
    static byte[] prepare_EVO_5_(int address, int length, boolean ram, boolean busModule) {
        byte[] v = new byte[8];
        v[0] = 0x50;
        v[1] = 8;
        // For example, a RAM read of block 0x01 for 64 bytes gives byte 2 = 0x80, bytes 4..5 =
        // 0x00 0x01 and byte 6 = 64. Only the low byte of length is kept.
        v[2] = (byte) ((ram ? RAM : 0) | (busModule ? BUS : 0));
        v[4] = (byte) (address >> 8);
        v[5] = (byte) address;
        v[6] = (byte) length;
        return sealed(v);
    }

    /** Write request; callers frame it for the multi-command (wrapForMultiCMD). */
    ByteArrayOutputStream prepare_EVO_6_(int address, boolean ram, byte[] data) throws IOException {
        // Byte 1 counts the whole frame, header and checksum included, so a 16-byte label makes a
        // 24-byte frame. Byte 6 keeps only the low byte of the data length.
        byte[] v = new byte[8 + data.length];
        v[0] = 0x60;
        v[1] = (byte) v.length;
        v[2] = (byte) (ram ? RAM : 0);
        v[4] = (byte) (address >> 8);
        v[5] = (byte) address;
        v[6] = (byte) data.length;
        System.arraycopy(data, 0, v, 7, data.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Returned bare, without multi-command framing; callers wrap it before sending.
        out.write(sealed(v));
        return out;
    }

    static ByteArrayOutputStream appendCommand(byte[] command) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Framing happens here, so streams from appendCommand can be joined with writeTo into one
        // batch.
        out.write(wrapForMultiCMD(command));
        return out;
    }

    /** Switches PGMs: 64-bit map, op code 1 off, 3 on. */
    byte[] prepare_EVO_4_(Pgm pgm, int newState) {
        byte[] command = new byte[19];
        command[0] = 0x40;
        command[1] = (byte) command.length;
        command[2] = ACTION_PGM;
        // One bit per PGM index, spread least significant byte first over bytes 6..13. PGM 3 gives
        // bitMap 0x08, which lands as 0x08 in byte 6.
        long bitMap = 1L << pgm.index();
        for (int i = 0; i < 8; i++) command[6 + i] = (byte) ((bitMap >> (i * 8)) & 0xff);
        // newState is the operation code setPgm chooses: 3 for on, 1 for off.
        command[14] = (byte) newState;
        return sealed(command);
    }

    /** Door command framed for the multi-command: door map in bytes 7..10, operation in 11. */
    byte[] prepare_EVO_4_Door_(DoorModel[] doors, int lockState) {
        if (doors == null || doors.length == 0) return null;
        byte[] command = new byte[16];
        // This frame carries its own leading length byte (15), so sendDoors sends it without
        // wrapForMultiCMD. The action frame proper starts at byte 1.
        command[0] = (byte) (command.length - 1);
        command[1] = 0x40;
        command[2] = (byte) (command.length - 1);
        command[3] = ACTION_DOORS;
        // Door n sets bit n % 8 of byte 7 + n / 8, so door 10 sets bit 2 of byte 8. Doors 0..31
        // fill bytes 7..10.
        for (DoorModel door : doors) command[7 + door.index() / 8] |= (byte) (1 << (door.index() % 8));
        command[11] = (byte) lockState;
        // The checksum covers the 14 bytes from 1 to 14 and leaves out the leading length byte.
        command[15] = checksum(ArraysEx.copyOfRange(command, 1, 15), 14);
        return command;
    }

    byte[] prepare_EVO_Areas_(int[] states, boolean skipDelay) {
        byte[] v = new byte[15];
        v[0] = 0x40;
        v[1] = (byte) v.length;
        v[2] = (byte) ACTION_AREAS;
        // two areas per byte: even areas in the high nibble
        for (int area = 0; area < states.length && area < 8; area++) {
            // For example, states {2, 0, 6} put 0x20 in byte 6 (area 0 high, area 1 low) and 0x60
            // in byte 7 (area 2 high). Areas given no state keep 0 in their nibble.
            v[6 + area / 2] |= (byte) (area % 2 == 0 ? states[area] << 4 : states[area] & 0xF);
        }
        // Byte 10 carries skipDelay. The callers in this class always pass false.
        v[10] = (byte) (skipDelay ? 1 : 0);
        return sealed(v);
    }

    byte[] prepare_EVO_91_(int firstUser) {
        byte[] v = new byte[8];
        v[0] = (byte) 0x91;
        v[1] = 8;
        // The first user index goes big-endian into bytes 2..3, and byte 4 asks for four users,
        // the count processUsers decodes.
        v[2] = (byte) (firstUser >> 8);
        v[3] = (byte) firstUser;
        v[4] = 4;
        return sealed(v);
    }

    private ByteArrayOutputStream prepare_EVO_90_(int userIndex, int op, String code) {
        byte[] v = new byte[9];
        v[0] = (byte) 0x90;
        v[1] = (byte) v.length;
        v[2] = (byte) (userIndex >> 8);
        v[3] = (byte) userIndex;
        v[4] = (byte) op;
        byte[] bcd = UtilsKt.userCodeToByteArrayForActionCommand(code);
        // At most three BCD bytes go into bytes 5..7. Delete passes no code, so those bytes depend
        // on what the helper returns for it.
        System.arraycopy(bcd, 0, v, 5, Math.min(3, bcd.length));
        try {
            return appendCommand(sealed(v));
        } catch (IOException e) {
            // An empty stream is returned in place of a checked exception, so the caller sends no
            // bytes.
            return new ByteArrayOutputStream();
        }
    }

    ByteArrayOutputStream prepare_EVO_90_WriteUserCode_userStartIndex(int userIndex, String userCode) {
        return prepare_EVO_90_(userIndex, 1, userCode);
    }

    ByteArrayOutputStream prepare_EVO_90_deleteUser_userStartIndex(int userIndex) {
        return prepare_EVO_90_(userIndex, 0, null);
    }

    // ------------------------------------------------------------------ read sets

    ByteArrayOutputStream prepare_EVO_Read_ZoneAssignment() throws Exception {
        // 48 bytes, one per zone 0..47. processEeprom turns them into enabled flags and area
        // membership.
        return appendCommand(prepare_EVO_5_(ZONE_AREAS, 48, false, false));
    }

    ByteArrayOutputStream prepare_EVO_Read_SystemAndZoneStatus() throws Exception {
        // Block 0x01, 64 bytes: troubles in bytes 0..5 and zone open bits from byte 8.
        return appendCommand(prepare_EVO_5_(0x01, 64, true, false));
    }

    ByteArrayOutputStream prepare_EVO_Read_ZoneFlags() throws Exception {
        // Block 0x0C, one flag byte per zone for zones 0..63.
        return appendCommand(prepare_EVO_5_(0x0C, 64, true, false));
    }

    protected ByteArrayOutputStream prepare_EVO_Read_ModuleTroubles() throws Exception {
        // Block 0x06, one byte per module for modules 0..63.
        return appendCommand(prepare_EVO_5_(0x06, 64, true, false));
    }

    ByteArrayOutputStream prepare_EVO_Read_PGMStatus() throws Exception {
        // Block 0x39, one state byte per PGM, 16 PGMs.
        return appendCommand(prepare_EVO_5_(0x39, 16, true, false));
    }

    public static ByteArrayOutputStream _prepare_EVO_Read_Area1To6Status(boolean withDelays) throws Exception {
        // With delays, each area gets 8 bytes, so six areas need 48; without, 2 status bytes each.
        return appendCommand(prepare_EVO_5_(0x04, withDelays ? 48 : 6 * 2, true, false));
    }

    public static ByteArrayOutputStream _prepare_EVO_Read_Area6To8Status(boolean withDelays) throws Exception {
        // Block 0x05 holds the areas after the sixth: 8 bytes each with delays, 2 without.
        return appendCommand(prepare_EVO_5_(0x05, withDelays ? 16 : 2 * 2, true, false));
    }

    @Override
    public boolean readSystemStatus() {
        if (_module == null) return false;
        try {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            prepare_EVO_Read_SystemAndZoneStatus().writeTo(all);
            _prepare_EVO_Read_Area1To6Status(true).writeTo(all);
            // Asked for only with more than six areas; with areaCount returning 4 this read is
            // left out.
            if (areaCount() > 6) _prepare_EVO_Read_Area6To8Status(true).writeTo(all);
            prepare_EVO_Read_ZoneFlags().writeTo(all);
            prepare_EVO_Read_ModuleTroubles().writeTo(all);
            prepare_EVO_Read_PGMStatus().writeTo(all);
            // One state byte per door, so 32 bytes for 32 doors.
            if (doorCount() > 0) appendCommand(prepare_EVO_5_(0x3B, doorCount(), true, false)).writeTo(all);
            // labels read before the block counter changed: a few a poll
            int bc = blockCounterValue(0), labels = 0;
            for (Zone z : _zones) {
                // At most 8 label reads per poll, shared between zones and users, so stale labels
                // are spread over several polls. For example, 20 stale labels take three polls: 8,
                // 8 and 4.
                if (labels >= 8) break;
                if (z.enabled() && z.labelBC() != bc) {
                    appendCommand(prepare_EVO_5_(z.labelEepromAddress(), 16, false, false)).writeTo(all);
                    labels++;
                }
            }
            // Only the first 32 users are checked, and only those with a stored configuration
            // entry.
            for (int i = 0; i < _users.size() && i < 32 && labels < 8; i++) {
                if (_users.get(i).get_cfgUser() != null && _users.get(i).get_cfgUser().getLabelBC() != bc) {
                    appendCommand(prepare_EVO_5_(_users.get(i)._labelEepromAddress, 16, false, false)).writeTo(all);
                    labels++;
                }
            }
            // The whole batch goes out in one multi-read. On failure the module's error is copied
            // to the panel, where callers read it.
            if (!_module.genericMultiread(all.toByteArray(), null, null)) {
                _error = _module._error;
                return false;
            }
            // Runs after the replies have updated the areas, so observers see the new status.
            for (Area a : _areas) a.notifyObserversIfChanged("status");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // ------------------------------------------------------------------ replies

    @Override
    public void processCommand(byte[] resp, TAction<String> onSuccess, TAction<String> onFailure) {
        if (resp == null || resp.length == 0) return;
        // The high nibble picks the reply family: 0x5_ reads, 0x9_ user commands, 0xE_ live
        // events. Anything else goes to PNPanel.
        switch (resp[0] & 0xF0) {
            case 0x50:
                if (resp.length >= 8) {
                    // The address is rebuilt big-endian from bytes 4..5, as in the request. The
                    // length is clipped to the data the reply holds: a 72-byte reply to a 64-byte
                    // read gives bytes 7..70, with the checksum in byte 71.
                    int address = ((resp[4] & 0xFF) << 8) | (resp[5] & 0xFF);
                    int length = Math.min(resp[6] & 0xFF, resp.length - 8);
                    // Byte 2's RAM flag chooses the RAM or EEPROM decoder.
                    processRead(address, (resp[2] & RAM) != 0, ArraysEx.copyOfRange(resp, 7, 7 + length));
                }
                // onSuccess runs even when a reply is too short to decode.
                if (onSuccess != null) onSuccess.execute(null);
                break;
            case 0x90:
                // 0x90 write and delete replies only confirm; only 0x91 carries user records.
                if ((resp[0] & 0xFF) == 0x91) processUsers(resp);
                if (onSuccess != null) onSuccess.execute("");
                break;
            case 0xE0:
                // Live events are only logged.
                Log.d("PNEVO", "live event");
                break;
            default:
                super.processCommand(resp, onSuccess, onFailure);
        }
    }

    /** Four users from the first user index the reply names: [active][code as three BCD bytes, a four-digit code in the first two]. */
    private void processUsers(byte[] resp) {
        // Each user takes 4 bytes from byte 4. The loop stops before a record would reach the
        // final checksum byte, so a full set of four needs a reply of at least 21 bytes.
        for (int i = 0; i < 4 && 4 + i * 4 + 3 < resp.length - 1; i++) {
            // The first index comes big-endian from bytes 2..3 plus the record number, so a reply
            // for user 8 fills users 8..11.
            int index = (((resp[2] & 0xFF) << 8) | (resp[3] & 0xFF)) + i;
            // Integer.valueOf makes this remove by value rather than by position.
            _evoUsersIndexsToRead.remove(Integer.valueOf(index));
            if (index >= _users.size()) continue;
            PanelUsersModel user = _users.get(index);
            user.activeUser = resp[4 + i * 4] != 0;
            if (user.get_cfgUser() != null) user.get_cfgUser().setEnabled(user.activeUser);
            StringBuilder code = new StringBuilder();
            for (int b = 1; b <= 3; b++) {
                int v = resp[4 + i * 4 + b] & 0xFF;
                // Each byte gives two digits, high nibble first: 0x12 0x34 0x00 gives "123400". A
                // four-digit panel keeps "1234".
                code.append(v >> 4).append(v & 0xF);
            }
            user.userCode = _userCodeLength == EnumUCL.uclFourDigits ? code.substring(0, 4) : code.toString();
        }
    }

    public void processRead(short messageId, byte[] body) {
        // The message id is masked to 0..65535 and always treated as a RAM block.
        processRead(messageId & 0xFFFF, true, body);
    }

    void processRead(int address, boolean ram, byte[] data) {
        if (ram) processRam(address, data);
        else processEeprom(address, data);
    }

    private static boolean bit(byte[] data, int from, int n) {
        int i = from + n / 8;
        // Bit n is counted from byte from, least significant bit first: zone 10 from byte 8 is bit
        // 2 of byte 9. Bits past the end read as false.
        return i < data.length && (data[i] & (1 << (n % 8))) != 0;
    }

    private void processRam(int block, byte[] data) {
        switch (block) {
            case 0x01:
                if (data.length >= 6) processTroubles(data);
                // Zones 0..47 take their open bits from bytes 8..13 of block 0x01.
                for (int z = 0; z < 48 && z < _zones.size(); z++) _zones.get(z).open(bit(data, 8, z));
                break;
            case 0x09:
                // Block 0x09 starts at zone 48 with bit 0 of byte 0.
                for (int z = 48; z < _zones.size(); z++) _zones.get(z).open(bit(data, 0, z - 48));
                break;
            case 0x04:
            case 0x05:
                // The data is read in 8-byte groups, and a group is decoded only when its five
                // used bytes (status, flags, three delays) are present. Block 0x05 starts at area
                // index 6.
                for (int i = 0; i * 8 + 4 < data.length; i++) {
                    int index = (block == 0x04 ? 0 : 6) + i;
                    if (index < _areas.size()) processArea(_areas.get(index), data, i * 8);
                }
                break;
            case 0x0C:
            case 0x0A:
            case 0x0B:
                // One byte per zone: 0x0C covers zones 0..63, 0x0A zones 64..127 and 0x0B zones
                // 128..191.
                int first = block == 0x0C ? 0 : block == 0x0A ? 64 : 128;
                for (int i = 0; i < data.length && first + i < _zones.size(); i++) {
                    Zone z = _zones.get(first + i);
                    z.alarmInMemory((data[i] & 0x80) != 0);
                    z.inAlarm((data[i] & 0x40) != 0);
                    z.inTamper((data[i] & 0x10) != 0);
                    z.bypassed((data[i] & 0x08) != 0);
                    z.inFireLoop((data[i] & 0x04) != 0);
                    z.inLowBattery((data[i] & 0x02) != 0);
                    z.inSupervisionLost((data[i] & 0x01) != 0);
                }
                // Recomputed over all zones after each flag block, not only the zones this block
                // covered.
                _supervisionTrouble.wireless.zone = false;
                for (Zone z : _zones) _supervisionTrouble.wireless.zone |= z.inSupervisionLost();
                updateZoneStatusArray(false);
                break;
            case 0x06:
            case 0x07:
            case 0x08:
                // Blocks 6, 7 and 8 start at modules 0, 64 and 128. Any non-zero byte marks a
                // module as present.
                for (int i = 0; i < data.length && (block - 6) * 64 + i < _modules.size(); i++) {
                    PanelModule m = _modules.get((block - 6) * 64 + i);
                    m._enabled = data[i] != 0;
                    m._inMissing = (data[i] & 0x02) != 0;
                    m._inTamper = (data[i] & 0x04) != 0;
                    m._inAcLost = (data[i] & 0x08) != 0;
                    m._inBatteryFailure = (data[i] & 0x10) != 0;
                    m._inAuxiliaryOutputOverload = (data[i] & 0x20) != 0;
                }
                // The summaries are cleared and then ORed over enabled modules, so a trouble that
                // ends also clears its summary.
                _powerTrouble.moduleAcLost = _powerTrouble.moduleBatteryFailure = _supervisionTrouble.module.bus = _tamperTrouble.bus = false;
                for (PanelModule m : _modules) {
                    _powerTrouble.moduleAcLost |= m._enabled && m._inAcLost;
                    _powerTrouble.moduleBatteryFailure |= m._enabled && m._inBatteryFailure;
                    _supervisionTrouble.module.bus |= m._enabled && m._inMissing;
                    _tamperTrouble.bus |= m._enabled && m._inTamper;
                }
                break;
            case 0x39:
            case 0x3A:
                for (int i = 0; i < data.length; i++) {
                    int index = (block == 0x39 ? 0 : 16) + i;
                    // A non-zero byte gives state 1 and zero gives state 2. Block 0x3A starts at
                    // PGM 16.
                    if (index < _pgms.size()) _pgms.get(index).state(data[i] != 0 ? 1 : 2);
                }
                break;
            case 0x3B:
                // Each door's state byte is passed on as it arrives.
                for (int i = 0; i < data.length && i < _doors.size(); i++) _doors.get(i).state(data[i]);
                break;
            default:
                Log.d("PNEVO", "RAM block 0x" + Integer.toHexString(block) + " not decoded");
        }
    }

    /** Trouble bytes 0-4 as the MG/SP status block has them, byte 5 as the modules' supervision byte (25) of its second block. */
    private void processTroubles(byte[] d) {
        // Byte 0 is the summary byte. The bytes after it carry the details within each group.
        _globalTrouble.zonesInLowBattery = (d[0] & 0x01) != 0;
        _globalTrouble.power = (d[0] & 0x02) != 0;
        _globalTrouble.bell = (d[0] & 0x04) != 0;
        _globalTrouble.communication = (d[0] & 0x08) != 0;
        _globalTrouble.zonesInTamper = (d[0] & 0x10) != 0;
        _globalTrouble.modulesInTamper = (d[0] & 0x20) != 0;
        _globalTrouble.fireLoop = (d[0] & 0x40) != 0;
        _globalTrouble.time = (d[0] & 0x80) != 0;
        _globalTrouble.wirelessSupervisionLost = (d[1] & 0x01) != 0;
        _globalTrouble.moduleSuperVisionLost = (d[1] & 0x02) != 0;
        _timeTrouble.timeLost = _globalTrouble.time;
        _powerTrouble.lowOrNoBattery = (d[2] & 0x01) != 0;
        _powerTrouble.acFailure = (d[2] & 0x02) != 0;
        _powerTrouble.auxiliaryOutputOverload = (d[2] & 0x04) != 0;
        _powerTrouble.wirelessKeypadAcLost = (d[2] & 0x08) != 0;
        _powerTrouble.wirelessKeypadBatteryFailure = (d[2] & 0x10) != 0;
        _powerTrouble.wirelessRepeaterAcLost = (d[2] & 0x20) != 0;
        _powerTrouble.wirelessRepeaterBatteryFailure = (d[2] & 0x40) != 0;
        _powerTrouble.wirelessSirenAcLost = (d[2] & 0x80) != 0;
        // This bit comes from byte 1 (0x04), not from byte 2 like the other power bits.
        _powerTrouble.wirelessSirenBatteryFailure = (d[1] & 0x04) != 0;
        _bellTrouble.outputDisconnected = (d[3] & 0x01) != 0;
        _bellTrouble.outputOverload = (d[3] & 0x02) != 0;
        _communicationTrouble.telephoneLine = (d[4] & 0x01) != 0;
        _communicationTrouble.central1Reporting = (d[4] & 0x02) != 0;
        _communicationTrouble.central2Reporting = (d[4] & 0x04) != 0;
        _communicationTrouble.ipReceiver1Reporting = (d[4] & 0x40) != 0;
        _communicationTrouble.ipReceiver2Reporting = (d[4] & 0x80) != 0;
        _communicationTrouble.pagerFailToCommunicate = (d[4] & 0x08) != 0;
        _communicationTrouble.voiceFailToCommunicate = (d[4] & 0x10) != 0;
        _communicationTrouble.computerFailToCommunicate = (d[4] & 0x20) != 0;
        _communicationTrouble.ipUnregistered = (d[1] & 0x10) != 0;
        _communicationTrouble.ipNoService = (d[1] & 0x20) != 0;
        _communicationTrouble.gsmNoService = (d[1] & 0x40) != 0;
        _supervisionTrouble.wireless.rfJamming = (d[1] & 0x80) != 0;
        // Byte 5 bits 0x10..0x40 are not decoded.
        _supervisionTrouble.module.other.keypad = (d[5] & 0x01) != 0;
        _supervisionTrouble.module.other.ip_module = (d[5] & 0x02) != 0;
        _supervisionTrouble.module.other.vdmp3 = (d[5] & 0x04) != 0;
        _supervisionTrouble.module.other.pcs = (d[5] & 0x08) != 0;
        _supervisionTrouble.module.other.siren = (d[5] & 0x80) != 0;
    }

    /**
     * An area's eight bytes from at: s1, s2 as on MG/SP (s1 0x01 armed, 0x02 sleep, 0x04 stay, 0x10 alarm (0x20 silent,
     * 0x40 audible, 0x80 fire); s2 0x01 exit delay, 0x02 entry delay, 0x04 alarm in memory, 0x08 special exit delay),
     * then its exit, entry and special exit delay in seconds.
     */
    private void processArea(Area a, byte[] d, int at) {
        byte s1 = d[at], s2 = d[at + 1];
        // Delays are stored with the current block counter, as labels are.
        a.setExitDelay(d[at + 2] & 0xFF, blockCounterValue(0));
        a.setEntryDelay(d[at + 3] & 0xFF, blockCounterValue(0));
        a.setSpecialExitDelay(d[at + 4] & 0xFF, blockCounterValue(0));
        a.inSpecialExitDelay((s2 & 0x08) != 0);
        a.alarmInMemory((s2 & 0x04) != 0);
        a.inEntryDelay((s2 & 0x02) != 0);
        // Set before the status below, which reads inExitDelay.
        a.inExitDelay((s2 & 0x01) != 0, true);
        boolean alarm = (s1 & 0x10) != 0;
        a.inAlarm(alarm, true);
        // wasInAlarm is only ever set here, never cleared.
        if (alarm) a.wasInAlarm(true);
        // When several bits are set, fire wins over audible, and audible over silent.
        a.alarmType((s1 & 0x80) != 0 ? Area.AlarmType.atFireAlarm : (s1 & 0x40) != 0 ? Area.AlarmType.atAudibleAlarm
                : (s1 & 0x20) != 0 ? Area.AlarmType.atSilentAlarm : Area.AlarmType.atUnknown);
        // Stay is tested first: s1 0x04 gives 5, 0x02 gives 4, 0x01 or a running exit delay gives
        // 1, and otherwise 2. So 0x05 gives 5.
        a.status((s1 & 0x04) != 0 ? 5 : (s1 & 0x02) != 0 ? 4 : (s1 & 0x01) != 0 || a.inExitDelay() ? 1 : 2, true);
    }

    private void processEeprom(int address, byte[] data) {
        int end = address + data.length;
        int bc = blockCounterValue(0);
        // Two ranges hold one byte per zone: 0x190..0x1BF for zones 0..47 and 0x250..0x2AF for
        // zones 48 onward, so a byte at 0x252 is zone 50. A non-zero byte enables the zone, and
        // bit n adds it to area n.
        if (address >= ZONE_AREAS && address < ZONE_AREAS + 48 || address >= 0x250 && address < 0x2B0) {
            int first = address >= 0x250 ? 48 + (address - 0x250) : address - ZONE_AREAS;
            for (int i = 0; i < data.length && first + i < _zones.size(); i++) {
                Zone z = _zones.get(first + i);
                z.enabled(data[i] != 0);
                for (Area a : _areas) if ((data[i] & (1 << a.index())) != 0) a.zonesAdd(z, false);
            }
            // Each area rebuilds its zone view once per reply, after all bytes are applied.
            for (Area a : _areas) a.updateZones(false);
            return;
        }
        // A model takes its label only when all 16 bytes lie in this reply, so one reply can fill
        // several labels or none.
        for (Zone z : _zones) if (inside(z.labelEepromAddress(), 16, address, end)) z.setLabel(slice(data, z.labelEepromAddress() - address, 16), zoneBlockCounter(z.index(), ZoneFeature.zftLabel));
        for (Area a : _areas) if (inside(a.labelEepromAddress(), 16, address, end)) a.setLabel(slice(data, a.labelEepromAddress() - address, 16), areaBlockCounter(a.index()));
        for (DoorModel d : _doors) {
            if (!inside(d.labelEepromAddress(), 16, address, end)) continue;
            d.setLabel(slice(data, d.labelEepromAddress() - address, 16), bc);
            d.setEnabled(!d.getLabel().isEmpty());      // a door the installer has named is in use
        }
        // The panic byte for area n sits at AREA_PANIC + n; its offset in the reply picks the
        // byte.
        for (Area a : _areas) if (inside(AREA_PANIC + a.index(), 1, address, end)) a.panicOptions = data[AREA_PANIC + a.index() - address];
        for (PanelUsersModel u : _users) {
            if (u.get_cfgUser() == null || !inside(u._labelEepromAddress, 16, address, end)) continue;
            u.setUserLabel(slice(data, u._labelEepromAddress - address, 16), bc);
            u.activeUser = !u.getUserLabel().isEmpty();     // a user the installer has named is in use, until the 0x91 read tells
        }
        for (Pgm p : _pgms) {
            int at = p.labelEepromAddress();
            // A 32-byte record: label in bytes 6..21, delay in byte 30, option byte in byte 31.
            if (inside(at, 32, address, end)) {
                byte[] label = slice(data, at - address + 6, 16);
                p.setLabel(label, pgmBlockCounter(p.index()));
                p.setEnabled(!PNLanguageUtil.GetString(label).isEmpty());
                p.delay(data[at - address + 30] & 0xFF);
                p.setOptionByte(data[at - address + 31]);
            }
            // The zone assignment comes from a one-byte read at record + 28. The zone number is
            // 1-based and 0 means none, so 3 assigns zone index 2. Numbers above the zone count
            // also count as none.
            if (data.length == 1 && address == p.getZoneAssignedEepromAddress()) {
                int zone = data[0] & 0xFF;
                p.setAssignedZone(zone > 0 && zone <= _zones.size() ? _zones.get(zone - 1) : null);
                p.setPgmZoneStatus(zone > 0 && zone <= _zones.size());
            }
        }
    }

    private static boolean inside(int at, int size, int from, int to) {
        // True when the span at..at+size ends no later than to, with to exclusive.
        return at >= from && at + size <= to;
    }

    private static byte[] slice(byte[] data, int from, int size) {
        // Callers check inside first, so the slice never runs past the data.
        return Arrays.copyOfRange(data, from, from + size);
    }

    // ------------------------------------------------------------------ IPanel

    private static int areaState(PNPanel.AreaAction action, boolean forceArm) {
        // Any other action, disarm included, maps to AREA_DISARM.
        switch (action) {
            case acFullArm:
                return forceArm ? AREA_FORCE : AREA_ARM;
            case acStayArm:
                return AREA_STAY;
            case acSleepArm:
                return AREA_SLEEP;
            default:
                return AREA_DISARM;
        }
    }

    @Override
    public boolean setAreaArmingLevel(int areaId, PNPanel.AreaAction setType, boolean forceArm, boolean bypassArm,
                                      TAction<String>[] good, TAction<String>[] bad) {
        // Only the chosen area gets a state; every other nibble stays 0.
        if (areaId < 0 || areaId >= _areas.size()) return false;
        int[] states = new int[_areas.size()];
        states[areaId] = areaState(setType, forceArm);
        Area area = _areas.get(areaId);
        area._notifyOnArmWithOpenZones = setType != AreaAction.acDisarm;
        area.setLastAreaAction(setType);
        lockAreaStatus(area);
        try {
            // prepare_EVO_Areas_ returns a bare frame, so it is framed for the multi-command here.
            return sendControlCommand(wrapForMultiCMD(prepare_EVO_Areas_(states, false)), good, bad);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean setAreaArmingLevelAll(PNPanel.AreaAction setType, boolean forceArm, TAction<String>[] good,
                                         TAction<String>[] bad) {
        int[] states = new int[_areas.size()];
        for (Area a : _areas) {
            // Disabled areas keep 0 in their nibble.
            if (!a.enabled()) continue;
            states[a.index()] = areaState(setType, forceArm);
            a._notifyOnArmWithOpenZones = setType != AreaAction.acDisarm;
            a.setLastAreaAction(setType);
            lockAreaStatus(a);
        }
        try {
            return sendControlCommand(wrapForMultiCMD(prepare_EVO_Areas_(states, false)), good, bad);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean canSetSystemArmingLevel() {
        return true;
    }

    @Override
    public boolean setSystemArmingLevel(PNPanel.AreaAction setType) {
        // Sent with no callbacks.
        return setAreaArmingLevelAll(setType, false, null, null);
    }

    @Override
    public boolean setZoneBypass(Zone[] zones, boolean isToBypass, TAction<String>[] good, TAction<String>[] bad) {
        if (zones == null || zones.length == 0) return false;
        byte[] v = new byte[29];
        v[0] = 0x40;
        v[1] = (byte) v.length;
        v[2] = ACTION_BYPASS;
        // Byte 3 is 1 to bypass and 0 to unbypass. The zone bit map fills bytes 4..27, 192 bits,
        // with the checksum in byte 28.
        v[3] = (byte) (isToBypass ? 1 : 0);
        for (Zone z : zones) v[4 + z.index() / 8] |= (byte) (1 << (z.index() % 8));
        try {
            boolean sent = sendControlCommand(wrapForMultiCMD(sealed(v)), good, bad);
            // Local flags change as soon as the command is sent, before any reply; the next zone
            // flag read overwrites them.
            if (sent) for (Zone z : zones) z.bypassed(isToBypass);
            return sent;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean supportsByPassAll() {
        return true;
    }

    @Override
    public boolean setPgm(int index, int state, TAction<String>[] good, TAction<String>[] bad) {
        if (index < 0 || index >= _pgms.size()) return false;
        try {
            // State 1 sends op code 3 (on); any other state sends 1 (off).
            return sendControlCommand(wrapForMultiCMD(prepare_EVO_4_(_pgms.get(index), state == 1 ? 3 : 1)), good, bad);
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the PGM's label (16 bytes, 6 bytes into its record). */
    @Override
    public boolean setPgm(int index, byte[] label, TAction<String>[] good, TAction<String>[] bad) {
        if (index < 0 || index >= _pgms.size() || label == null) return false;
        // Padded with spaces to 16 bytes; longer labels are cut.
        byte[] padded = new byte[16];
        Arrays.fill(padded, (byte) ' ');
        System.arraycopy(label, 0, padded, 0, Math.min(16, label.length));
        try {
            // Written 6 bytes into the PGM record, where processEeprom reads the label.
            return sendControlCommand(wrapForMultiCMD(prepare_EVO_6_(_pgms.get(index).labelEepromAddress() + 6, false, padded).toByteArray()), good, bad);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean setPgmMulti(int[] index, int[] state, TAction<String>[] good, TAction<String>[] bad) {
        boolean ok = true;
        // Each PGM is sent on its own with no callbacks, and the results are ANDed. good or bad
        // then runs once, by that combined result.
        for (int i = 0; i < index.length; i++) ok &= setPgm(index[i], state[i], null, null);
        PNNeware_BASE.executeCommandResponse(ok ? good : bad, null);
        return ok;
    }

    private boolean sendDoors(DoorModel[] doors, int state, TAction<String>[] good, TAction<String>[] bad) {
        byte[] command = prepare_EVO_4_Door_(doors, state);
        // The door frame is already framed, so it goes straight to sendControlCommand. No doors
        // means a null frame, and false with nothing sent.
        return command != null && sendControlCommand(command, good, bad);
    }

    @Override
    public boolean lockDoor(DoorModel[] doors, boolean isLongCommand, TAction<String>[] good, TAction<String>[] bad) {
        return sendDoors(doors, DOOR_LOCK, good, bad);
    }

    @Override
    public boolean unlockDoorPresetTime(DoorModel[] doors, boolean isLongCommand, TAction<String>[] good, TAction<String>[] bad) {
        return sendDoors(doors, DOOR_UNLOCK_PRESET, good, bad);
    }

    @Override
    public boolean unlockDoorSteady(DoorModel[] doors, boolean isLongCommand, TAction<String>[] good, TAction<String>[] bad) {
        return sendDoors(doors, DOOR_UNLOCK_STEADY, good, bad);
    }

    private boolean writeLabel(int address, byte[] label, TAction<String>[] good, TAction<String>[] bad) {
        byte[] padded = new byte[16];
        Arrays.fill(padded, (byte) ' ');
        System.arraycopy(label, 0, padded, 0, Math.min(16, label.length));
        try {
            return sendControlCommand(wrapForMultiCMD(prepare_EVO_6_(address, false, padded).toByteArray()), good, bad);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean setZoneLabel(int zoneIndex, byte[] newLabel, TAction<String>[] good, TAction<String>[] bad) {
        // An index out of range returns false and sends nothing; the other label setters below do
        // the same.
        return zoneIndex >= 0 && zoneIndex < _zones.size() && writeLabel(_zones.get(zoneIndex).labelEepromAddress(), newLabel, good, bad);
    }

    @Override
    public boolean setAreaLabel(int areaIndex, byte[] newLabel, TAction<String>[] good, TAction<String>[] bad) {
        return areaIndex >= 0 && areaIndex < _areas.size() && writeLabel(_areas.get(areaIndex).labelEepromAddress(), newLabel, good, bad);
    }

    @Override
    public boolean setAccessLabel(int accessIndex, byte[] newLabel, TAction<String>[] good, TAction<String>[] bad) {
        return accessIndex >= 0 && accessIndex < _doors.size() && writeLabel(_doors.get(accessIndex).labelEepromAddress(), newLabel, good, bad);
    }

    @Override
    public boolean setUserLabel(int userIndex, byte[] newLabel, TAction<String>[] good, TAction<String>[] bad) {
        return userIndex >= 0 && userIndex < _users.size() && writeLabel(_users.get(userIndex)._labelEepromAddress, newLabel, good, bad);
    }

    /** Asks for the first users four at a time. */
    @Override
    public void getUsersFromPanel(TAction<String>[] good, TAction<String>[] bad) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        _evoUsersIndexsToRead = new ArrayList<>();
        int commands = 0;
        try {
            // Users 0..31 at most, four per request, so eight requests and a pending list of
            // 0..31.
            for (int i = 0; i < 32 && i < _users.size(); i += 4) {
                appendCommand(prepare_EVO_91_(i)).writeTo(all);
                for (int j = i; j < i + 4; j++) _evoUsersIndexsToRead.add(j);
                commands++;
            }
        } catch (IOException e) {
            return;
        }
        // commands - 1 more actions are added to each array, since each 0x91 reply runs onSuccess
        // once.
        sendControlCommand(all.toByteArray(), addMoreTActions(good, commands - 1), addMoreTActions(bad, commands - 1));
    }

    @Override
    public void getUsersProgramListFromPanel(TAction<String>[] good, TAction<String>[] bad) {
        getUsersFromPanel(good, bad);
    }

    @Override
    public void sendUserDataToPanel(int currentUser, String userData, TAction<String>[] good, TAction<String>[] bad) {
        // Op 1 writes the code for that user index.
        sendControlCommand(prepare_EVO_90_WriteUserCode_userStartIndex(currentUser, userData).toByteArray(), good, bad);
    }

    @Override
    public void deleteUserFromPanel(int currentUser, TAction<String>[] good, TAction<String>[] bad) {
        // Op 0 deletes, with no code.
        sendControlCommand(prepare_EVO_90_deleteUser_userStartIndex(currentUser).toByteArray(), good, bad);
    }

    @Override
    public boolean sendPanicType(PNPanel.PanelPanicType panicType, int indexInRecyclerView, TAction<String>[] good,
                                 TAction<String>[] bad) {
        // Panic, clearing alarm memory, zone assignment and PGM timers return false here without
        // sending anything.
        return false;
    }

    @Override
    public boolean clearAlarmInMemory(TAction<String>[] good, TAction<String>[] bad) {
        return false;
    }

    @Override
    public boolean supportsClearAlarmInMemory() {
        return false;
    }

    @Override
    public boolean supportZoneAssignment() {
        return false;
    }

    @Override
    public boolean setZoneAssignmentAndTimer(int zoneInternalIndex, int pgmInternalIndex, boolean isToAssociate, int timer,
                                             boolean isHours, TAction<String> good, TAction<String> bad) {
        return false;
    }

    @Override
    public boolean setPgmTimer(int index, boolean isOutputMode, int timer, boolean isHours, TAction<String> good,
                               TAction<String> bad) throws Exception {
        return false;
    }

    /** PGM records are 32 bytes apart. */
    protected int getPgmEeproAddress(int pgm) {
        // Record n is at 0x7000 + 32n, so PGM 4 is at 0x7080.
        return 0x7000 + pgm * 32;
    }

    @Override
    public int getPgmZoneAssignmentFromEepromAddress(int pgmIndex) {
        // Byte 28 of the record, so PGM 1 is at 0x7020 + 28 = 0x703C.
        return getPgmEeproAddress(pgmIndex) + 28;
    }

    @Override
    public int getPgmZoneAssignmentFailDelay(int pgmIndex) {
        // Two bytes per PGM.
        return 0x78BD + pgmIndex * 2;
    }

    @Override
    public boolean supportsActionCommands() {
        return false;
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
    public boolean supportsPanic() {
        return false;
    }

    @Override
    public boolean supportsFuturePanic() {
        return false;
    }

    @Override
    public int areaCount() {
        // The counts size the lists built in the constructor. PNConfig_Loader.Load drops a stored
        // configuration whose lengths differ from them, so changing a count discards saved labels.
        return 4;
    }

    @Override
    public int zoneCount() {
        return 48;
    }

    @Override
    public int pgmCount() {
        return 5;
    }

    @Override
    public int moduleCount() {
        return 127;
    }

    @Override
    public int usersCount() {
        // The list holds 999 users, but the user reads and label polling cover only the first 32.
        return 999;
    }

    @Override
    public int doorCount() {
        return 32;
    }
}
