/*
 * Keeps a security panel's live state and sends its commands through the attached module. Areas,
 * zones, PGMs, doors, users and modules sit in copy-on-write lists, so the polling thread can
 * update them while callers iterate. Commands go as byte arrays to the module on the caller's
 * thread or on the shared thread pool, and a refused send copies the module's error code into
 * _error. startMonitoring loops over readSystemStatus until shutdown and counts the latch down
 * after each poll. The IInfo queries and trouble getters only read the lists and trouble flags, so
 * they can be called from any thread.
 */
package com.renvotra.gold;

import android.content.Context;
import android.util.Log;

import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Interfaces.IInfo;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The panel behind the IP module: its areas, zones, PGMs, doors, users, modules and troubles, the
 * login data sent on connect and the status polling. Until the panel is identified the module
 * holds a plain PNPanel; the family classes (PNMGSP, PNEVO, PNUNSP) add the protocol.
 */
public class PNPanel implements IInfo {

    public enum PanelType_e {
        ptUnknown, ptEVO48, ptEVO96, ptEVO192, ptEVOVHD, ptSP4000, ptMG5000, ptMG5050, ptMG5075, ptSP5500, ptSP6000,
        ptSP65, ptSP7000, ptUNIFIED_PANEL_BASIC, ptUNIFIED_PANEL_ADVENCED
    }

    public enum AreaAction {acDisarm, acFullArm, acStayArm, acSleepArm}

    /** Sent as its ordinal. */
    public enum PanelPanicType {PanelPanicTypeEmergency, PanelPanicTypeMedical, PanelPanicTypeFire}

    /** User code length. */
    public enum EnumUCL {uclFourDigits, uclSixDigits, uclFlexible}

    public enum ZoneFeature {zftLabel}

    /** Seconds between status polls while monitoring. */
    static final int POLL_SECONDS = 2;

    /**
     * The serial number given at construction, kept as a string; it is also the key passed to the
     * config loader.
     */
    public String _serialNo;
    public int _swVer, _swRev, _swBuild;
    public PNNeware _module;
    public int _error;
    public PanelType_e _panelType = PanelType_e.ptUnknown;
    /** Login data followed by the reads answered together with the login (sent with connect). */
    public byte[] _mc = new byte[0];
    /**
     * _userRights is used as a bit mask by updateAreaUserRights, with bit i standing for area i.
     */
    public int _userId, _userRights, _userOption;
    public EnumUCL _userCodeLength = EnumUCL.uclFourDigits;
    public boolean _partitioning;
    public PNConfig _config;
    private String _label = "";

    public CopyOnWriteArrayList<Area> _areas = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<Zone> _zones = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<Pgm> _pgms = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<PanelUsersModel> _users = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<DoorModel> _doors = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<PanelModule> _modules = new CopyOnWriteArrayList<>();
    /** The same list as _modules. */
    public final CopyOnWriteArrayList<PanelModule> panelModules = _modules;

    globalTrouble _globalTrouble = new globalTrouble();
    powerTrouble _powerTrouble = new powerTrouble();
    bellTrouble _bellTrouble = new bellTrouble();
    communicationTrouble _communicationTrouble = new communicationTrouble();
    tamperTrouble _tamperTrouble = new tamperTrouble();
    supervisionTrouble _supervisionTrouble = new supervisionTrouble();
    timeTrouble _timeTrouble = new timeTrouble();

    /** Block counters: a changed counter means the panel's labels/settings changed. */
    byte[] _blockCounter = new byte[1];
    boolean _connected;
    boolean _write;
    byte[] _readBuffer;

    /**
     * One cached pool serves the monitoring loop and every async send; once shutdownNow has run it
     * takes no more tasks.
     */
    public ExecutorService _threadPool = Executors.newCachedThreadPool();
    /** Counted down once the first status after connecting has been read. */
    public CountDownLatch _systemMonitoringStatus = new CountDownLatch(1);
    /**
     * Volatile because the monitor loop on a pool thread reads it, while shutdown clears it from
     * another thread.
     */
    private volatile boolean _monitoring;
    protected Context _context;
    protected SitesRepository dataSource;

    public PNPanel(String serialNo, Context context, PNNeware_BASE module) {
        _serialNo = serialNo;
        _context = context;
        // Any other module type leaves _module null, and then every send method returns false
        // without touching _error.
        _module = module instanceof PNNeware ? (PNNeware) module : null;
        // With a null context no repository is made, and dataSource stays null.
        if (context != null) dataSource = new SitesRepository(context);
        // The config is loaded only when the runtime class implements IPanel, which a plain
        // PNPanel does not.
        if (this instanceof IPanel) {
            _config = PNConfig_Loader.Load(context, (IPanel) this, serialNo);
        }
    }

    /** Sum of the first len bytes, as the panel frames carry it in their last byte. */
    public static byte checksum(byte[] data, int len) {
        // Each byte is masked with 0xFF so that bytes of 0x80 and above add as 128 to 255, not as
        // negatives. For example, 0x10 and 0xF5 sum to 0x105, and the result keeps only 0x05. A
        // len larger than the array is capped at data.length.
        int sum = 0;
        for (int i = 0; i < len && i < data.length; i++) sum += data[i] & 0xFF;
        return (byte) (sum & 0xFF);
    }

    /**
     * The panel family from its 37-byte identity: byte 12 is the product id, the first byte of the
     * serial number.
     */
    public PanelType_e identifyPanel(byte[] identity) {
        // The identity must be at least 13 bytes long, or this index throws. The type is only
        // returned; storing it in _panelType is left to the caller.
        switch (identity[12] & 0xFF) {
            case 0x03: return PanelType_e.ptEVO48;
            case 0x04: return PanelType_e.ptEVO96;
            case 0x05: return PanelType_e.ptEVO192;
            case 0x07: return PanelType_e.ptEVOVHD;
            case 0x20: return PanelType_e.ptMG5000;
            case 0x21: return PanelType_e.ptMG5050;
            case 0x22: return PanelType_e.ptMG5075;
            case 0x28: return PanelType_e.ptSP5500;
            case 0x29: return PanelType_e.ptSP6000;
            case 0x2A: return PanelType_e.ptSP7000;
            case 0x31: return PanelType_e.ptSP4000;
            case 0x45: return PanelType_e.ptSP65;
            case 0xA0: return PanelType_e.ptUNIFIED_PANEL_BASIC;
            case 0xA1: return PanelType_e.ptUNIFIED_PANEL_ADVENCED;
            default:
                // An unknown product id leaves a string resource id in _error, which the caller
                // can show to the user.
                _error = R.string.UnsupportedpanelCOLON;
                return PanelType_e.ptUnknown;
        }
    }

    public String panelTypeDescription() {
        // In this class the panel has no description and the result is an empty string.
        return "";
    }

    /** Version as "7.30.5" (the revision is written in hex, as the panel shows it). */
    public String getPanelVersion() {
        // %02x pads the revision to two hex digits, so a _swRev of 10 prints as "0a", and version
        // 5, rev 10, build 2 gives "5.0a.2".
        return String.format(Locale.US, "%d.%02x.%d", _swVer, _swRev, _swBuild);
    }

    /**
     * A reply the family class did not handle: a 0x7_ frame is a refusal, anything else an
     * acknowledgement (its callers take the reason as a String, "" on success).
     */
    public void processCommand(byte[] resp, TAction<String> onSuccess, TAction<String> onFailure) {
        // A null or empty reply calls neither action, so the caller gets no callback at all.
        if (resp == null || resp.length == 0) return;
        // The high nibble alone picks refusal, so any first byte from 0x70 to 0x7F counts as one.
        if ((resp[0] & 0xF0) == 0x70) {
            Log.w("PNPanel", "command refused, code " + (resp.length > 2 ? resp[2] : -1));
            // resp[2] is a signed byte, so a code of 0x81 reaches the failure action as "-127". A
            // reply too short to carry a code passes "" and logs -1.
            if (onFailure != null) onFailure.execute(resp.length > 2 ? String.valueOf(resp[2]) : "");
        } else if (onSuccess != null) {
            onSuccess.execute("");
        }
    }

    // ------------------------------------------------------------------ sending

    /** One command framed for a generic multi-command: its length, then the command. */
    static byte[] wrapForMultiCMD(byte[] command) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // write(int) keeps only the low eight bits, so the length byte is the length mod 256. A
        // 3-byte command becomes 4 bytes: 03, then the three command bytes.
        out.write(command.length);
        out.write(command);
        return out.toByteArray();
    }

    /** Sends wrapped commands; each reply goes to the action at its position. */
    boolean sendControlCommand(byte[] wrappedCommands, TAction<String>[] good, TAction<String>[] bad) {
        // When there is no module or no payload, the method returns false and leaves _error as it
        // was.
        if (_module == null || wrappedCommands == null) return false;
        // The timeout is fixed at 10000 here, whereas prepareCommand lets its caller choose one.
        boolean ok = _module.prepareGenericMulticmd(wrappedCommands, 10000, good, bad);
        if (!ok) _error = _module._error;
        return ok;
    }

    void _sendAsyncControlCommandEx(final byte[] wrappedCommands, final TAction<String>[] good, final TAction<String>[] bad) {
        // The boolean result is dropped, so after an async send the caller can only learn of a
        // failure through _error or its actions. After shutdown, execute throws
        // RejectedExecutionException in the caller's thread.
        _threadPool.execute(() -> sendControlCommand(wrappedCommands, good, bad));
    }

    /**
     * Makes room for more replies than actions: count no-op actions go first, so the caller's
     * actions run on the last replies.
     */
    @SuppressWarnings("unchecked")
    TAction<String>[] addMoreTActions(TAction<String>[] actions, int count) {
        // A null array or a count of zero or less returns the same array unchanged.
        if (actions == null || count <= 0) return actions;
        TAction<String>[] more = new TAction[actions.length + count];
        // Example: two actions with count 3 give five slots. Slots 0 to 2 hold no-op actions and
        // slots 3 and 4 hold the caller's actions, so the first three replies are ignored.
        for (int i = 0; i < count; i++) more[i] = param -> { };
        System.arraycopy(actions, 0, more, count, actions.length);
        return more;
    }

    /** A single-PID command of the unified protocol. */
    boolean prepareCommand(byte[] command, int timeout, TAction<String>[] good, TAction<String>[] bad) {
        if (_module == null) return false;
        // The failure path matches sendControlCommand: on false, the module's error is copied into
        // _error.
        boolean ok = _module.prepareUN_Single_PID_cmd(command, timeout, good, bad);
        if (!ok) _error = _module._error;
        return ok;
    }

    void prepareCommandAsync(final byte[] command, final int timeout, final TAction<String>[] good, final TAction<String>[] bad) {
        // Like _sendAsyncControlCommandEx, this drops the result and throws when the pool has been
        // shut down.
        _threadPool.execute(() -> prepareCommand(command, timeout, good, bad));
    }

    boolean sendControlCommandToUnified(byte[] command, TAction<String>[] good, TAction<String>[] bad) {
        if (_module == null) return false;
        // This is the multi-PID form of prepareCommand, with the same fixed 10000 timeout that
        // sendControlCommand uses.
        boolean ok = _module.prepareUN_Multi_PID_cmd(command, 10000, good, bad);
        if (!ok) _error = _module._error;
        return ok;
    }

    // ------------------------------------------------------------------ monitoring

    public boolean readSystemStatus() {
        // In this class nothing is read and the result is false. monitor counts the latch down
        // even so.
        return false;
    }

    boolean readAreaStatus() {
        // Area status is not read separately here; it comes from the full system status read.
        return readSystemStatus();
    }

    /** Polls the status until shutdown; the latch opens after the first poll. */
    boolean startMonitoring() {
        // A second call while monitoring returns true without starting another loop. After
        // shutdown, it returns false.
        if (_monitoring || _threadPool.isShutdown()) return _monitoring;
        // The flag is set before the task is submitted, so the loop's first check of _monitoring
        // already sees it as true.
        _monitoring = true;
        try {
            _threadPool.execute(this::monitor);
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // If the pool rejects the task, the flag is cleared again so that a later call can try
            // once more.
            _monitoring = false;
        }
        return _monitoring;
    }

    private void monitor() {
        while (_monitoring) {
            try {
                // A poll that throws is logged, and the loop goes on to the next poll instead of
                // ending monitoring.
                readSystemStatus();
            } catch (Exception e) {
                Log.e("PNPanel", "status poll failed", e);
            }
            // This runs after every poll, whether it succeeded or not. After the first poll the
            // count is already zero, so later calls do nothing and waiters are released after one
            // poll.
            _systemMonitoringStatus.countDown();
            try {
                Thread.sleep(POLL_SECONDS * 1000L);
            } catch (InterruptedException e) {
                // shutdownNow interrupts the sleep, so the loop ends at once instead of waiting
                // out the poll interval.
                break;
            }
        }
    }

    public void shutdown() {
        // The flag is cleared before the interrupt, so a loop caught between polls also sees that
        // it has to stop.
        _monitoring = false;
        _threadPool.shutdownNow();
    }

    /** Marks an area's status unknown (-1) until the panel reports it after a command. */
    void lockAreaStatus(Area area) {
        area.status(-1, false);
    }

    // ------------------------------------------------------------------ user rights

    /** Bit i of the user's rights gives area i, so only the areas in use show (the master's too). */
    boolean updateAreaUserRights() {
        boolean changed = false;
        for (Area a : _areas) {
            // Example: rights 0b0101 enable areas 0 and 2 and disable areas 1 and 3, while areas
            // with index 8 or more stay enabled whatever the rights. The non-short-circuit |=
            // makes every area get updated, even after one has already reported a change.
            changed |= a.enabled(a.index() >= 8 || (_userRights & (1 << a.index())) != 0);
        }
        return changed;
    }

    /** Four mask bytes, bit i of byte i / 8 for door i. */
    void updateDoorUserRights(byte[] doorMask) {
        for (DoorModel door : _doors) {
            int i = door.index();
            // Door i uses bit i % 8 of byte i / 8; door 10, for example, reads bit 2 of byte 1. A
            // door past the end of the mask is marked inaccessible.
            door.setAccessibleForUser(i / 8 < doorMask.length && (doorMask[i / 8] & (1 << (i % 8))) != 0);
        }
    }

    public int getUserId() {
        return _userId;
    }

    public int getUserRights() {
        return _userRights;
    }

    // ------------------------------------------------------------------ block counters

    int blockCounterValue(int index) {
        // The mask gives a value from 0 to 255, and -1 means the index is past the end. A negative
        // index still throws.
        return index < _blockCounter.length ? _blockCounter[index] & 0xFF : -1;
    }

    void setBlockCounterValue(int value, int index) {
        // A value of 256 or more keeps only its low byte, and an index past the end is silently
        // ignored.
        if (index < _blockCounter.length) _blockCounter[index] = (byte) value;
    }

    protected int zoneBlockCounter(int zoneIndex, ZoneFeature feature) {
        // Here every zone, PGM, area and module shares counter 0, and the index and feature
        // arguments are ignored.
        return blockCounterValue(0);
    }

    protected int pgmBlockCounter(int pgmIndex) {
        return blockCounterValue(0);
    }

    protected int areaBlockCounter(int areaIndex) {
        return blockCounterValue(0);
    }

    protected int moduleBlockCounter(int moduleIndex) {
        return blockCounterValue(0);
    }

    /** Tells the zones' observers about the changes a status read made (all of them when forced). */
    void updateZoneStatusArray(boolean forceUpdate) {
        // The forceUpdate flag is passed through to each zone, which decides whether to notify.
        for (Zone z : _zones) z.notifyObserversIfChanged(forceUpdate, "zone status");
    }

    // ------------------------------------------------------------------ lists

    public CopyOnWriteArrayList<Area> getAreas() {
        return _areas;
    }

    public CopyOnWriteArrayList<Pgm> getPGMs() {
        return _pgms;
    }

    public CopyOnWriteArrayList<DoorModel> doors() {
        return _doors;
    }

    public CopyOnWriteArrayList<PanelUsersModel> get_users() {
        return _users;
    }

    public int doorUnlockedCount() {
        int count = 0;
        // Only doors whose state equals DOOR_STATE_UNLOCKED are counted; every other state counts
        // as not unlocked.
        for (DoorModel d : _doors) if (d.state() == DoorModel.DOOR_STATE_UNLOCKED) count++;
        return count;
    }

    public void setLabel(String label) {
        _label = label;
    }

    @Override
    public String getLabel() {
        return _label;
    }

    @Override
    public int systemStatus() {
        // The status of area 0 stands for the whole system, and -1 is returned when no areas are
        // loaded yet.
        return _areas.isEmpty() ? -1 : _areas.get(0).status();
    }

    @Override
    public int zoneBypassCount() {
        int count = 0;
        // A bypassed zone that is disabled is not counted.
        for (Zone z : _zones) if (z.enabled() && z.bypassed()) count++;
        return count;
    }

    @Override
    public boolean inAlarm() {
        for (Area a : _areas) if (a.inAlarm()) return true;
        return false;
    }

    @Override
    public boolean wasInAlarm() {
        for (Area a : _areas) if (a.wasInAlarm()) return true;
        return false;
    }

    @Override
    public CopyOnWriteArrayList<Zone> zones() {
        return _zones;
    }

    @Override
    public CopyOnWriteArrayList<Zone> openedZones() {
        // A new list is built on each call, so changes to it do not reach _zones. Disabled zones
        // appear in neither the opened nor the closed list.
        CopyOnWriteArrayList<Zone> list = new CopyOnWriteArrayList<>();
        for (Zone z : _zones) if (z.enabled() && z.open()) list.add(z);
        return list;
    }

    @Override
    public CopyOnWriteArrayList<Zone> closedZones() {
        CopyOnWriteArrayList<Zone> list = new CopyOnWriteArrayList<>();
        for (Zone z : _zones) if (z.enabled() && !z.open()) list.add(z);
        return list;
    }

    // ------------------------------------------------------------------ troubles

    public boolean hasTrouble() {
        // The supervision group is checked through the two supervision helpers rather than with
        // its own HasTrouble call. The || chain stops at the first group that reports a trouble.
        return _globalTrouble.HasTrouble() || _powerTrouble.HasTrouble() || _bellTrouble.HasTrouble()
                || _communicationTrouble.HasTrouble() || _tamperTrouble.HasTrouble() || _timeTrouble.HasTrouble()
                || hasModuleSupervisionLost() || hasWirelessSupervisionLost();
    }

    public boolean hasZonesInLowBattery() { return _globalTrouble.zonesInLowBattery; }
    /**
     * Each group getter is true when either the global summary flag or the detailed group reports
     * a trouble.
     */
    public boolean hasPowerTrouble() { return _globalTrouble.power || _powerTrouble.HasTrouble(); }
    public boolean hasBellTrouble() { return _globalTrouble.bell || _bellTrouble.HasTrouble(); }
    public boolean hasCommunicationTrouble() { return _globalTrouble.communication || _communicationTrouble.HasTrouble(); }
    public boolean hasZonesInTamper() { return _globalTrouble.zonesInTamper; }
    public boolean hasModulesInTamper() { return _globalTrouble.modulesInTamper || _tamperTrouble.HasTrouble(); }
    public boolean hasZonesInFireLoop() { return _globalTrouble.fireLoop; }
    public boolean hasTimeTrouble() { return _globalTrouble.time || _timeTrouble.HasTrouble(); }
    public boolean hasWirelessSupervisionLost() {
        // The global flag, a lost wireless zone or RF jamming each counts as wireless supervision
        // being lost.
        return _globalTrouble.wirelessSupervisionLost || _supervisionTrouble.wireless.zone || _supervisionTrouble.wireless.rfJamming;
    }
    public boolean hasModuleSupervisionLost() {
        supervisionTrouble.Module m = _supervisionTrouble.module;
        // A lost bus module or PGM, or any single device in the other group, is enough to make
        // this true.
        return _globalTrouble.moduleSuperVisionLost || m.bus || m.pgm || m.other.keypad || m.other.siren
                || m.other.pcs || m.other.vdmp3 || m.other.ip_module || m.other.repeater;
    }
    public boolean hasModulesInTrouble() { return _globalTrouble.modulesInTrouble; }
    public boolean hasPanelInTamper() { return _globalTrouble.panelInTamper; }

    public boolean timeLost() { return _timeTrouble.timeLost; }

    public boolean powerLowOrNoBattery() { return _powerTrouble.lowOrNoBattery; }
    public boolean powerAcFailure() { return _powerTrouble.acFailure; }
    public boolean powerAuxiliaryOutputOverload() { return _powerTrouble.auxiliaryOutputOverload; }
    public boolean powerWirelessKeypadAcLost() { return _powerTrouble.wirelessKeypadAcLost; }
    public boolean powerWirelessKeypadBatteryFailure() { return _powerTrouble.wirelessKeypadBatteryFailure; }
    public boolean powerWirelessRepeaterAcLost() { return _powerTrouble.wirelessRepeaterAcLost; }
    public boolean powerWirelessRepeaterBatteryFailure() { return _powerTrouble.wirelessRepeaterBatteryFailure; }
    public boolean powerWirelessSirenAcLost() { return _powerTrouble.wirelessSirenAcLost; }
    public boolean powerWirelessSirenBatteryFailure() { return _powerTrouble.wirelessSirenBatteryFailure; }
    public boolean powerModuleAcLost() { return _powerTrouble.moduleAcLost; }
    public boolean powerModuleBatteryFailure() { return _powerTrouble.moduleBatteryFailure; }
    public boolean powerModuleAuxOverload() { return _powerTrouble.moduleAuxOverload; }

    public boolean bellOutputDisconnected() { return _bellTrouble.outputDisconnected; }
    public boolean bellOutputOverload() { return _bellTrouble.outputOverload; }

    public boolean communicationTelephoneLine() { return _communicationTrouble.telephoneLine; }
    public boolean communicationCentral1Reporting() { return _communicationTrouble.central1Reporting; }
    public boolean communicationCentral2Reporting() { return _communicationTrouble.central2Reporting; }
    public boolean communicationCentral3Reporting() { return _communicationTrouble.central3Reporting; }
    public boolean communicationCentral4Reporting() { return _communicationTrouble.central4Reporting; }
    public boolean communicationPagerFailToCommunicate() { return _communicationTrouble.pagerFailToCommunicate; }
    public boolean communicationVoiceFailToCommunicate() { return _communicationTrouble.voiceFailToCommunicate; }
    public boolean communicationComputerFailToCommunicate() { return _communicationTrouble.computerFailToCommunicate; }
    public boolean communicationIpReceiver1Reporting() { return _communicationTrouble.ipReceiver1Reporting; }
    public boolean communicationIpReceiver2Reporting() { return _communicationTrouble.ipReceiver2Reporting; }
    public boolean communicationIpReceiver3Reporting() { return _communicationTrouble.ipReceiver3Reporting; }
    public boolean communicationIpReceiver4Reporting() { return _communicationTrouble.ipReceiver4Reporting; }
    public boolean communicationIpUnregistered() { return _communicationTrouble.ipUnregistered; }
    public boolean communicationIpNoService() { return _communicationTrouble.ipNoService; }
    public boolean communicationGsmNoService() { return _communicationTrouble.gsmNoService; }

    public boolean tamperPgm() { return _tamperTrouble.pgm; }
    public boolean tamperBusModule() { return _tamperTrouble.bus; }
    public boolean tamperWirelessSiren() { return _tamperTrouble.siren; }

    public boolean supervisionZoneLost() { return _supervisionTrouble.wireless.zone; }
    public boolean supervisionRFJamming() { return _supervisionTrouble.wireless.rfJamming; }
    public boolean supervisionPgmLost() { return _supervisionTrouble.module.pgm; }
    public boolean supervisionBusModuleLost() { return _supervisionTrouble.module.bus; }
    public boolean supervisionKeypadLost() { return _supervisionTrouble.module.other.keypad; }
    public boolean supervisionSirenLost() { return _supervisionTrouble.module.other.siren; }
    public boolean supervisionPCSLost() { return _supervisionTrouble.module.other.pcs; }
    public boolean supervisionVDMP3Lost() { return _supervisionTrouble.module.other.vdmp3; }
    public boolean supervisionIPModuleLost() { return _supervisionTrouble.module.other.ip_module; }
    public boolean supervisionRepeaterLost() { return _supervisionTrouble.module.other.repeater; }
}
