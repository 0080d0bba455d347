/*
 * Drives an MG/SP panel: it builds the areas, zones, PGMs, users and modules, queues a login
 * together with the startup reads, polls status, and turns area, zone, PGM and user requests into
 * 37-byte frames. Reads are three-byte entries sent through the module's mgspMultiread. Control
 * frames are wrapped with wrapForMultiCMD, joined, and sent by sendControlCommand, with the
 * callback arrays passed through addMoreTActions with the number of frames beyond the first.
 * Labels sit two to a 32-byte block, so writing one label rewrites the whole block with its
 * neighbour's stored bytes. One block counter serves every feature, and status polls compare it
 * with each label's counter.
 */
package com.renvotra.gold;

import android.content.Context;
import android.util.Log;

import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The MG/SP panel family. Memory is read through the module's multiread (three bytes per block:
 * 0x20, address high, address low; the replies are parsed by PNMGSP_ReadManager.processRead).
 * Commands are 37-byte frames with the checksum in the last byte:
 * <pre>
 *   0x40 action  [2] action code, [3] area/zone/PGM index, [4] option, [7..9] user code (BCD),
 *                [0x21] 0x06, [0x23] user id
 *   0x5F login   [1] 0x20, [4..6] user code (BCD), [0x21] 0x06
 *   0x60 write   [2..3] address (high first), [4..35] up to 32 data bytes
 * </pre>
 * The panel answers an action with 0x4_, a write with 0x6_ and a refusal with 0x7_ ([2] reason).
 */
public class PNMGSP extends PNMGSP_ReadManager implements IPanel {

    /**
     * Action codes for byte 2 of a 0x40 frame; arming and PGM requests pick one of these, and
     * ACTION_END_PROGRAMMING closes a write.
     */
    static final int ACTION_ARM = 0x04, ACTION_STAY = 0x08, ACTION_SLEEP = 0x06, ACTION_FORCE_ARM = 0x07,
            ACTION_DISARM = 0x05, ACTION_BYPASS = 0x10, ACTION_USER_CODE = 0x20, ACTION_DELETE_USER = 0x21,
            ACTION_PGM_ON = 0x30, ACTION_PGM_OFF = 0x31, ACTION_END_PROGRAMMING = 0x80;

    /**
     * Label base addresses; each label is 16 bytes and two share a 32-byte block, so index i lives
     * at base + 32 * (i / 2), at offset 0 when i is even and 16 when odd.
     */
    static final int ZONE_LABELS = 0x0010, PGM_LABELS = 0x0210, AREA_LABELS = 0x0310, USER_LABELS = 0x0330;

    public PNMGSP(String serialNo, Context context, PNNeware_BASE module) throws IOException {
        super(serialNo, context, module);
        // One counter byte is enough because every *BlockCounter override below reads index 0.
        _blockCounter = new byte[1];
        for (int i = 0; i < areaCount(); i++) _areas.add(new Area(this, i, AREA_LABELS));
        // Zone 5, for example, gets 0x0010 + 32 * 2 = 0x0050 and shares that block with zone 4.
        for (int i = 0; i < zoneCount(); i++) _zones.add(new Zone(this, i, ZONE_LABELS + 32 * (i / 2)));
        _allocPgmsArray();
        for (int i = 0; i < usersCount(); i++) _users.add(new PanelUsersModel(this, i, USER_LABELS + 32 * (i / 2)));
        for (int i = 0; i < moduleCount(); i++) _modules.add(new PanelModule(this, i, 0));

        // The login frame goes first so the reads after it are answered inside the same multiread.
        ByteArrayOutputStream mc = new ByteArrayOutputStream();
        mc.write(prepare_MGSP_Login_(RuntimeStatusManager.getInstance().getUserCodeForLoginCall()));
        // answered together with the login: programming, delays, zone assignment and the labels
        mc.write(readOf(0x1fff));
        mc.write(readOf(0x0894));
        mc.write(readOf(0x08d0));
        mc.write(readOf(0x0730));
        mc.write(readOf(0x0750));
        mc.write(readOf(0x0770));
        mc.write(readOf(AREA_LABELS));
        // Only even indexes are read, one entry per two-label block: with 32 zones that is 16
        // reads, zone 4's giving 0x0010 + 64 = 0x0050, the same address its Zone was built with;
        // the PGM loop below gives 8 reads.
        for (int i = 0; i < zoneCount(); i += 2) mc.write(readOf(ZONE_LABELS + 16 * i));
        for (int i = 0; i < pgmCount(); i += 2) mc.write(readOf(PGM_LABELS + 16 * i));
        mc.write(prepareSystemStatusCommandArray());
        // The whole startup batch is kept as one byte array in _mc, login first and status last.
        _mc = mc.toByteArray();
    }

    /** One multiread entry. */
    static byte[] readOf(int address) {
        // The address is split high byte first, the low byte keeping only its lower 8 bits through
        // the cast; 0x0894 becomes 0x20 0x08 0x94.
        return new byte[]{0x20, (byte) (address >> 8), (byte) address};
    }

    void _allocPgmsArray() {
        _pgms.clear();
        for (int i = 0; i < pgmCount(); i++) {
            // Each PGM also gets its zone assignment and fail delay addresses from the two
            // overrides near the end, so PGM 3 gets 0x0a23 and 0x0f26.
            Pgm pgm = new Pgm(this, i, PGM_LABELS + 32 * (i / 2), false);
            pgm.setZoneAssignedEepromAddress(getPgmZoneAssignmentFromEepromAddress(i));
            pgm.setZoneFailDelayAddress(getPgmZoneAssignmentFailDelay(i));
            _pgms.add(pgm);
        }
    }

    /** The status blocks: PGM outputs, troubles/zones, supervision/areas, zone flags, PGM timers. */
    byte[] prepareSystemStatusCommandArray() {
        // A clone is returned so a caller writing into the array cannot change the shared
        // STATUS_READS.
        return STATUS_READS.clone();
    }

    /**
     * Five three-byte read entries, in order 0x8007, 0x8000, 0x8001, 0x8002, 0x8008.
     */
    private static final byte[] STATUS_READS = {0x20, (byte) 0x80, 0x07, 0x20, (byte) 0x80, 0x00, 0x20, (byte) 0x80,
            0x01, 0x20, (byte) 0x80, 0x02, 0x20, (byte) 0x80, 0x08};

    /**
     * The status blocks plus the block counter, zone assignment and PGM options; with
     * needZoneAssignment also the PGM zone assignment, reversing and fail delays.
     */
    byte[] needToReadZoneAssignmentDataFor6_90(boolean needZoneAssignment) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The same status reads as a normal poll come first, so this batch can stand in for
            // one.
            out.write(STATUS_READS);
            out.write(readOf(0x1fff));
            out.write(readOf(0x0884));
            out.write(readOf(0x08c0));
            if (needZoneAssignment) {
                // These three are the PGM zone assignment, reversing bytes and fail delays, the
                // same bases the address overrides and sendNewControlCommandFor6_90_Panels use.
                out.write(readOf(0x0a20));
                out.write(readOf(0x0a32));
                out.write(readOf(0x0f20));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public boolean readSystemStatus() {
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        try {
            cmd.write(prepareSystemStatusCommandArray());
            // Labels whose stored counter differs from the panel's current counter are treated as
            // stale and read again.
            int bc = blockCounterValue(0);
            // at most four label blocks a poll, for the labels read before the counter changed
            int labels = 0;
            // Zones are scanned before PGMs and share the limit of four, so PGM labels are read
            // only once fewer than four zone blocks are stale; with all zones stale, one poll
            // reads the blocks of zones 0, 2, 4 and 6.
            for (int i = 0; i < zoneCount() && labels < 4; i += 2) {
                if (_zones.get(i).labelBC() != bc) {
                    cmd.write(readOf(_zones.get(i).labelEepromAddress()));
                    labels++;
                }
            }
            for (int i = 0; i < pgmCount() && labels < 4; i += 2) {
                if (_pgms.get(i).labelBC() != bc) {
                    cmd.write(readOf(_pgms.get(i).labelEepromAddress()));
                    labels++;
                }
            }
        } catch (IOException e) {
            return false;
        }
        // A null module or failed multiread returns false, taking the module's error text when
        // there is a module; areas are notified only after a successful read.
        if (_module == null || !_module.mgspMultiread(cmd.toByteArray(), null, null)) {
            if (_module != null) _error = _module._error;
            return false;
        }
        for (Area a : _areas) a.notifyObserversIfChanged("status");
        return true;
    }

    @Override
    public void processCommand(byte[] resp, TAction<String> onSuccess, TAction<String> onFailure) {
        // Frames whose high nibble is 0xE are logged as live events, with byte 7 as the group or
        // -1 when the frame is 7 bytes or shorter, and never reach the parent's command handling.
        if (resp != null && resp.length > 0 && (resp[0] & 0xF0) == 0xE0) {
            Log.d("PNMGSP", "live event group " + (resp.length > 7 ? resp[7] : -1));
            return;
        }
        super.processCommand(resp, onSuccess, onFailure);
    }

    // ------------------------------------------------------------------ frames

    private static byte[] frame(int command) {
        // 0x25 is 37 bytes: the command in byte 0, the 0x06 marker at 0x21, and the checksum in
        // byte 36 added by sealed.
        byte[] v = new byte[0x25];
        v[0] = (byte) command;
        v[0x21] = 0x06;
        return v;
    }

    private static byte[] sealed(byte[] v) {
        // The checksum is computed over the bytes before the last one and stored in the last, so
        // it must be redone after any later change to the frame.
        v[v.length - 1] = checksum(v, v.length - 1);
        return v;
    }

    static byte[] prepare_MGSP_Login_(String userCode) {
        byte[] v = frame(0x5F);
        v[1] = 0x20;
        byte[] code = UtilsKt.userCodeToByteArrayForActionCommand(userCode);
        // At most three code bytes are copied into 4..6; a shorter conversion leaves the remaining
        // bytes zero.
        System.arraycopy(code, 0, v, 4, Math.min(3, code.length));
        return sealed(v);
    }

    byte[] prepare_MGSP_Action_(int action, int target, int option) {
        byte[] v = frame(0x40);
        v[2] = (byte) action;
        v[3] = (byte) target;
        v[4] = (byte) option;
        // Only the low byte of the user id fits, so user 0x105 is sent as 0x05.
        v[0x23] = (byte) _userId;
        return sealed(v);
    }

    /** A read of one memory block (0x8001 and up are the status blocks). */
    public static byte[] prepare_MGSP_5_(short address) {
        // A read frame carries the block address high byte in 2 and low byte in 3; 0x8001 gives
        // 0x80 0x01.
        byte[] v = frame(0x50);
        v[2] = (byte) (address >> 8);
        v[3] = (byte) address;
        return sealed(v);
    }

    byte[] prepare_MGSP_6_(short eepromAddress, byte[] data) {
        // More than 32 data bytes returns null; fewer leaves the rest of 4..35 zero.
        if (32 < data.length) {
            Log.e("EMGSP_6_: Data too long", "");
            return null;
        }
        byte[] v = new byte[0x25];
        v[0] = 0x60;
        v[2] = (byte) (eepromAddress >> 8);
        v[3] = (byte) (eepromAddress & 0xFF);
        // Unlike frame(), byte 0x21 is not set here, following the write layout in the class
        // comment.
        System.arraycopy(data, 0, v, 4, data.length);
        return sealed(v);
    }

    /** Ends a programming sequence so the panel applies what was written. */
    byte[] prepare_MGSP_4_80_() {
        byte[] v = frame(0x40);
        v[2] = (byte) ACTION_END_PROGRAMMING;
        return sealed(v);
    }

    /** A write followed by the end of programming, as one control command. */
    private boolean writeBlock(int address, byte[] data, TAction<String>[] good, TAction<String>[] bad) {
        // The write and the end-of-programming frame travel in one control command, so the panel
        // applies the block in the same exchange.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(wrapForMultiCMD(prepare_MGSP_6_((short) address, data)));
            out.write(wrapForMultiCMD(prepare_MGSP_4_80_()));
            // Both callback arrays get one extra entry for the second frame, the same way
            // sendActions adds count - 1.
            return sendControlCommand(out.toByteArray(), addMoreTActions(good, 1), addMoreTActions(bad, 1));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes one 16-byte label of a two-label block, keeping the other label. */
    private boolean writeLabel(int blockAddress, boolean second, byte[] label, byte[] otherRaw,
                               TAction<String>[] good, TAction<String>[] bad) {
        // The block starts as 32 spaces, so a label shorter than 16 bytes, or a missing neighbour,
        // is padded with spaces rather than zeros.
        byte[] data = new byte[32];
        java.util.Arrays.fill(data, (byte) ' ');
        // For label 3 of a pair, second is true: its bytes go to 16..31 and label 2's stored bytes
        // to 0..15; anything past 16 bytes is dropped.
        int own = second ? 16 : 0;
        int other = second ? 0 : 16;
        for (int i = 0; i < label.length && i < 16; i++) data[own + i] = label[i];
        for (int i = 0; otherRaw != null && i < otherRaw.length && i < 16; i++) data[other + i] = otherRaw[i];
        return writeBlock(blockAddress, data, good, bad);
    }

    private boolean sendActions(ByteArrayOutputStream wrapped, int count, TAction<String>[] good, TAction<String>[] bad) {
        // With no frames nothing is sent and false is returned, as when setAreaArmingLevelAll
        // finds no enabled area or setPgmMulti gets an empty array.
        if (count == 0) return false;
        return sendControlCommand(wrapped.toByteArray(), addMoreTActions(good, count - 1), addMoreTActions(bad, count - 1));
    }

    /**
     * Queues the PGM's zone reversing flag: reads the three reversing bytes at 0x0a32 and writes
     * them back with this PGM's bit changed.
     */
    void sendNewControlCommandFor6_90_Panels(final int pgmIndex, final boolean reversed) {
        // The callback runs when the read of 0x0a32 answers with a byte array of at least three
        // bytes, and then writes the bytes back.
        TAction[] onRead = new TAction[]{param -> {
            if (param instanceof byte[] && ((byte[]) param).length >= 3) {
                byte[] flags = (byte[]) param;
                // PGMs up to 31 use byte pgmIndex / 8 and bit pgmIndex % 8, so PGM 10 is byte 1
                // bit 2; above 31 the bit is pgmIndex - 32 in byte 2, so PGM 33 is byte 2 bit 1.
                int byteIndex = pgmIndex > 31 ? 2 : pgmIndex / 8;
                int bit = pgmIndex > 31 ? pgmIndex - 32 : pgmIndex % 8;
                flags[byteIndex] = (byte) (reversed ? flags[byteIndex] | (1 << bit) : flags[byteIndex] & ~(1 << bit));
                // The whole received array is written back with no callbacks, so the caller learns
                // nothing of the write's outcome.
                writeBlock(0x0a32, flags, null, null);
            }
        }};
        // The read and the write after it run on the thread pool, so this method returns before
        // either happens; a failed read only records the module's error.
        _threadPool.execute(() -> {
            if (!_module.mgspMultiread(readOf(0x0a32), onRead, null)) _error = _module._error;
        });
    }

    // ------------------------------------------------------------------ IPanel

    private static int actionCode(PNPanel.AreaAction action, boolean forceArm) {
        switch (action) {
            case acFullArm:
                return forceArm ? ACTION_FORCE_ARM : ACTION_ARM;
            case acStayArm:
                return ACTION_STAY;
            case acSleepArm:
                return ACTION_SLEEP;
            // Any action other than full, stay or sleep arming becomes a disarm; force arming
            // changes only the full arm code.
            default:
                return ACTION_DISARM;
        }
    }

    @Override
    public boolean setAreaArmingLevel(int areaId, PNPanel.AreaAction setType, boolean forceArm, boolean bypassArm,
                                      TAction<String>[] good, TAction<String>[] bad) {
        // An area index outside the built list returns false before any state is changed.
        if (areaId < 0 || areaId >= _areas.size()) return false;
        Area area = _areas.get(areaId);
        area._notifyOnArmWithOpenZones = setType != AreaAction.acDisarm;
        area.setLastAreaAction(setType);
        // The open-zone notice flag, last action and status lock are set before sending, and stay
        // set even if the send then fails.
        lockAreaStatus(area);
        try {
            // bypassArm travels as option 1, otherwise option 0.
            return sendControlCommand(wrapForMultiCMD(prepare_MGSP_Action_(actionCode(setType, forceArm), areaId,
                    bypassArm ? 1 : 0)), good, bad);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean setAreaArmingLevelAll(PNPanel.AreaAction setType, boolean forceArm, TAction<String>[] good,
                                         TAction<String>[] bad) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        int count = 0;
        try {
            for (Area a : _areas) {
                // Disabled areas are skipped and get no frame; every frame here uses option 0, so
                // bypass arming is not offered for all areas.
                if (!a.enabled()) continue;
                a._notifyOnArmWithOpenZones = setType != AreaAction.acDisarm;
                a.setLastAreaAction(setType);
                lockAreaStatus(a);
                all.write(wrapForMultiCMD(prepare_MGSP_Action_(actionCode(setType, forceArm), a.index(), 0)));
                count++;
            }
        } catch (IOException e) {
            return false;
        }
        // One control command carries a frame per enabled area.
        return sendActions(all, count, good, bad);
    }

    @Override
    public boolean canSetSystemArmingLevel() {
        return true;
    }

    @Override
    public boolean setSystemArmingLevel(PNPanel.AreaAction setType) {
        // Forces nothing and passes no callbacks, so the result is only the boolean of the send.
        return setAreaArmingLevelAll(setType, false, null, null);
    }

    @Override
    public boolean setZoneBypass(Zone[] zones, boolean isToBypass, TAction<String>[] good, TAction<String>[] bad) {
        if (zones == null || zones.length == 0) return false;
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        try {
            for (Zone z : zones) all.write(wrapForMultiCMD(prepare_MGSP_Action_(ACTION_BYPASS, z.index(), isToBypass ? 1 : 0)));
        } catch (IOException e) {
            return false;
        }
        // Each zone adds one frame, so the callback arrays are widened to zones.length.
        boolean sent = sendActions(all, zones.length, good, bad);
        // The local bypass flags change only when the send reports true.
        if (sent) for (Zone z : zones) z.bypassed(isToBypass);
        return sent;
    }

    @Override
    public boolean supportsByPassAll() {
        return true;
    }

    @Override
    public boolean setPgm(int index, int state, TAction<String>[] good, TAction<String>[] bad) {
        // Only indexes 0..15 are accepted; state 1 switches the PGM on, any other value off.
        if (index < 0 || index >= pgmCount()) return false;
        try {
            return sendControlCommand(wrapForMultiCMD(prepare_MGSP_Action_(state == 1 ? ACTION_PGM_ON : ACTION_PGM_OFF,
                    index, 0)), good, bad);
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the PGM's label. */
    @Override
    public boolean setPgm(int index, byte[] label, TAction<String>[] good, TAction<String>[] bad) {
        if (index < 0 || index >= pgmCount() || label == null) return false;
        // The partner is the other label of the same block: index 4 pairs with 5 and 5 with 4; the
        // partner's stored raw label is kept in the rewritten block.
        int pair = index % 2 == 0 ? index + 1 : index - 1;
        byte[] other = pair < _pgms.size() ? _pgms.get(pair).config().getLabelRaw() : null;
        return writeLabel(_pgms.get(index).labelEepromAddress(), index % 2 == 1, label, other, good, bad);
    }

    @Override
    public boolean setPgmMulti(int[] index, int[] state, TAction<String>[] good, TAction<String>[] bad) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        try {
            // index and state are read in step, so state must be at least as long as index.
            for (int i = 0; i < index.length; i++) {
                all.write(wrapForMultiCMD(prepare_MGSP_Action_(state[i] == 1 ? ACTION_PGM_ON : ACTION_PGM_OFF, index[i], 0)));
            }
        } catch (IOException e) {
            return false;
        }
        return sendActions(all, index.length, good, bad);
    }

    @Override
    public boolean setZoneLabel(int zoneIndex, byte[] newLabel, TAction<String>[] good, TAction<String>[] bad) {
        if (zoneIndex < 0 || zoneIndex >= _zones.size()) return false;
        int pair = zoneIndex % 2 == 0 ? zoneIndex + 1 : zoneIndex - 1;
        // The neighbour's bytes come from its current raw label, so the other half of the block is
        // rewritten with what was last read.
        byte[] other = pair < _zones.size() ? _zones.get(pair).labelRaw() : null;
        return writeLabel(_zones.get(zoneIndex).labelEepromAddress(), zoneIndex % 2 == 1, newLabel, other, good, bad);
    }

    @Override
    public boolean setAreaLabel(int areaIndex, byte[] newLabel, TAction<String>[] good, TAction<String>[] bad) {
        if (areaIndex < 0 || areaIndex >= _areas.size()) return false;
        // Both areas share the single block at AREA_LABELS: area 0 writes the first half, area 1
        // the second, each keeping the other's configured label.
        byte[] other = _config.areas[areaIndex == 0 ? 1 : 0].getLabelRaw();
        return writeLabel(AREA_LABELS, areaIndex == 1, newLabel, other, good, bad);
    }

    @Override
    public boolean setUserLabel(int userIndex, byte[] newLabel, TAction<String>[] good, TAction<String>[] bad) {
        if (userIndex < 0 || userIndex >= _users.size()) return false;
        int pair = userIndex % 2 == 0 ? userIndex + 1 : userIndex - 1;
        // The neighbour user's label comes from _config.users, not from _users.
        byte[] other = pair < _users.size() ? _config.users[pair].getLabelRaw() : null;
        return writeLabel(_users.get(userIndex)._labelEepromAddress, userIndex % 2 == 1, newLabel, other, good, bad);
    }

    @Override
    public boolean setAccessLabel(int accessIndex, byte[] newLabel, TAction<String>[] good, TAction<String>[] bad) {
        // Access labels do not exist on this family; nothing is sent.
        return false;
    }

    /** Reads the user label blocks; a user with a label is active. */
    @Override
    public void getUsersFromPanel(TAction<String>[] good, TAction<String>[] bad) {
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        // With 32 users this queues 16 reads, one per two-label block, matching the addresses
        // given in the constructor.
        for (int i = 0; i < usersCount(); i += 2) {
            try {
                cmd.write(readOf(USER_LABELS + 16 * i));
            } catch (IOException e) {
                return;
            }
        }
        // The reads run on the thread pool, and the callbacks are called from there with a null
        // argument.
        _threadPool.execute(() -> {
            if (_module != null && _module.mgspMultiread(cmd.toByteArray(), null, null)) {
                for (PanelUsersModel u : _users) {
                    // A user counts as active only when it has a configuration and a non-empty
                    // label, and that configuration's enabled flag is set to match.
                    u.activeUser = u.get_cfgUser() != null && !u.getUserLabel().isEmpty();
                    if (u.get_cfgUser() != null) u.get_cfgUser().setEnabled(u.activeUser);
                }
                PNNeware_BASE.executeCommandResponse(good, null);
            } else {
                PNNeware_BASE.executeCommandResponse(bad, null);
            }
        });
    }

    @Override
    public void getUsersProgramListFromPanel(TAction<String>[] good, TAction<String>[] bad) {
        // The program list comes from the same label reads as the user list.
        getUsersFromPanel(good, bad);
    }

    /** The code goes as BCD digits, as in the login. */
    @Override
    public void sendUserDataToPanel(int currentUser, String userData, TAction<String>[] good, TAction<String>[] bad) {
        byte[] v = prepare_MGSP_Action_(ACTION_USER_CODE, currentUser, 0);
        byte[] code = UtilsKt.userCodeToByteArrayForActionCommand(userData);
        // The code overwrites bytes 7..9 after prepare_MGSP_Action_ has already sealed the frame,
        // so sealed is called again to redo the checksum.
        System.arraycopy(code, 0, v, 7, Math.min(3, code.length));
        try {
            // The send result is not returned; only the callbacks report it.
            sendControlCommand(wrapForMultiCMD(sealed(v)), good, bad);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteUserFromPanel(int currentUser, TAction<String>[] good, TAction<String>[] bad) {
        try {
            sendControlCommand(wrapForMultiCMD(prepare_MGSP_Action_(ACTION_DELETE_USER, currentUser, 0)), good, bad);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean sendPanicType(PNPanel.PanelPanicType panicType, int indexInRecyclerView, TAction<String>[] good,
                                 TAction<String>[] bad) {
        // Panic, alarm memory clearing, zone assignment and PGM timers have no frames here, so
        // these return false without sending.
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

    @Override
    public int getPgmZoneAssignmentFromEepromAddress(int pgmIndex) {
        // One byte per PGM from 0xa20, so PGM 3 is 0xa23.
        return 0xa20 + pgmIndex;
    }

    @Override
    public int getPgmZoneAssignmentFailDelay(int pgmIndex) {
        // Two bytes per PGM from 0xf20, so PGM 3 is 0xf26.
        return 0xf20 + pgmIndex * 2;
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
        // These counts size the lists in the constructor and the startup reads, and the range
        // checks on PGM indexes.
        return 2;
    }

    @Override
    public int zoneCount() {
        return 32;
    }

    @Override
    public int pgmCount() {
        return 16;
    }

    @Override
    public int moduleCount() {
        return 16;
    }

    @Override
    public int usersCount() {
        return 32;
    }

    @Override
    public int doorCount() {
        return 0;
    }

    @Override
    protected int zoneBlockCounter(int commandIndex, ZoneFeature feature) {
        // Every feature reads counter index 0, the only one allocated in the constructor.
        return blockCounterValue(0);
    }

    @Override
    protected int pgmBlockCounter(int i) {
        return blockCounterValue(0);
    }

    @Override
    protected int userBlockCounter(int i) {
        return blockCounterValue(0);
    }

    @Override
    protected int areaBlockCounter(int i) {
        return blockCounterValue(0);
    }

    @Override
    protected int moduleBlockCounter(int i) {
        return blockCounterValue(0);
    }
}
