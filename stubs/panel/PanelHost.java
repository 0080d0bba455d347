/*
 * Stand-in for an alarm panel behind its IP module (IP150-like): an MG/SP panel (SP6000, firmware
 * 7.30), with "mg5075" an MG5075 (firmware 2.05, serial 22123456), or, with "evo", an EVO192
 * (firmware 7.40). A plain program on loopback that answers the module protocol that the app's
 * PNNeware/PNNeware_BASE, CommHandler and the panel classes (PNMGSP and PNMGSP_ReadManager with
 * PNSP* or PNMG*, or PNEVO with PNEVO192*) speak, and keeps the panel's
 * state: areas, zones, PGMs, doors, users, labels, troubles, block counter and an event log,
 * changed by the commands, and the IP module's two I/Os (labels, timers, states).
 *
 * Start:  java stubs/panel/PanelHost.java [port [modulePassword [masterCode [mgsp|mg5075|evo [ip150|ip160|ip150-4.20]]]]]
 *         (defaults: 0 = any free port, "paradox", "1234", mgsp, ip150); it prints "listening <port>".
 *         The module's firmware is 4.40 (product id 5.1.2); "ip150-4.20" plays an IP150 at 4.20 (4.20.2),
 *         which has no zone assignment of its own.
 *         Lines on its stdin are what happens on the site: "open zone N", "close zone N",
 *         "mains off", "mains on" (the AC failure trouble).
 * Point the app at it as a static-IP site: IP 127.0.0.1, port <port>, module password as above;
 * log in with the master code.
 *
 * Wire: a 16-byte header (0xAA, payload length LE, destination, flags, command, subcommand, ...,
 * sequence at 11) and the payload. Payloads are taken and sent plain (encryption type 0 in
 * header byte 9). Module commands: 0xF0/0 module login (password), 0xF0/3 panel login (the 0x5F
 * frame with the user code, followed by multiread entries), 0xF2 keep-alive, 0xF3 upload/download, 0xF5 product id, 0xF9 module reset, 0xFD module
 * log (sub 1 its range, sub 2 its entries, then the stream ends), command 0 with a DD 00 06 frame: the module's
 * I/Os (sub 4 their configuration, sub 1 one's timer and label, sub 2 switches one),
 * 0xFB/1 multiread (0x20 or 0x10, address high, address low), 0xFB/0 generic multi-command (length-framed
 * 37-byte panel frames), 0xFC one panel frame sent without login (the widget's: PGMs 0x40/0x34 on MG/SP and 0x40/0x07
 * on EVO, the MG/SP area refresh 0x50, an I/O switch after the panel's serial), 0xFF disconnect, command 0 with a 0xDD frame: the module's own network, SMTP,
 * e-mail account and IP receiver settings (sub 2 stores, sub 1 reads). Panel frames end with the sum of the other bytes:
 * 0x40 actions ([2] 0x04 arm, 0x05 disarm, 0x06 sleep, 0x07 force, 0x08 stay, 0x10 bypass,
 * 0x1A panic (refused unless the panic options byte at 0x0896 enables its type), 0x1B clear alarm memory, 0x20/0x21 user code set/delete, 0x30/0x31 PGM on/off
 * (a PGM with a timer at 0x08c0 goes off when it is up; block 0x8008 reports its time left),
 * 0x80 end of programming) and 0x60 memory writes. Arming an area with an open, unbypassed zone
 * is refused (0x70, reason 4); a wrong user code at login is refused (0x70, reason 1). An arm
 * starts the area's exit delay (exitDelay seconds), reported in its status until it ends or a disarm. A zone
 * opening in an armed area starts its entry delay (entryDelay seconds, status bit 0x02), then the alarm. Troubles
 * (0x8000, EVO RAM 0x01): byte 0 0x02 power, byte 2 0x01 battery and 0x02 AC failure.
 * EVO frames (see PNEVO): 0x50 reads of EEPROM or RAM blocks answered with the request header and
 * the data, 0x40 actions (0x80 areas by nibble, 0x10 bypass map, 0x06 PGM map, 0x02 doors,
 * 0x05 utility key, 0x09 panic ([8] type, [9] areas as bits; it puts them in alarm), 0x0A clear alarm memory),
 * 0x60 writes, 0x90/0x91 user codes. The EVO layout, one on both sides: RAM 0x04/0x05 eight bytes an area (status;
 * flags 0x01 exit delay, 0x02 entry delay, 0x04 alarm in memory, 0x08 special exit delay; exit, entry and special
 * exit delay in seconds; three unused), EEPROM PGM records of 32 bytes from 0x707C (label at 6) and the areas' panic
 * options from 0x3AEB (a byte an area, bits as MG/SP's 0x0896). An area with a special exit delay runs it when armed.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class PanelHost {

    static final int ZONES = 192, AREAS = 8, PGMS = 32, USERS = 32, DOORS = 32;
    final boolean evo;
    /** The module's product id: 0x6C IP150, 0x8F IP160 (which keeps logs). */
    int moduleModel = 0x6C;
    /** An IP150 at firmware 4.20, without zone assignment, instead of 4.40. */
    boolean firmware420;
    /** An MG5075 at firmware 2.05 instead of the SP6000 (same MG/SP layout). */
    boolean mg5075;
    /** The module's own log, read by the logs commands. */
    final List<String> moduleLog = new ArrayList<>(List.of("module started", "panel link up", "cloud link up"));
    final byte[] serial;

    final String password;
    final ServerSocket server;
    // state
    final boolean[] zoneOpen = new boolean[ZONES], zoneBypassed = new boolean[ZONES], zoneAlarm = new boolean[ZONES],
            zoneTamper = new boolean[ZONES];
    final int[] zoneArea = new int[ZONES];               // 1 = area A, 2 = B, 3 = both, 0 = not used
    final int[] areaState = new int[AREAS];              // 1 armed, 2 disarmed, 4 sleep, 5 stay
    final boolean[] areaAlarm = new boolean[AREAS], areaMemory = new boolean[AREAS];
    final int[] exitDelay = {60, 10, 0, 0, 0, 0, 0, 0};   // the areas' exit delay settings, seconds
    final long[] exitDelayEnd = new long[AREAS];        // when an area's running exit delay ends
    final int[] entryDelay = {30, 15, 0, 0, 0, 0, 0, 0};  // the areas' entry delay settings, seconds
    final int[] specialExitDelay = {0, 20, 0, 0, 0, 0, 0, 0};  // EVO: an area's special exit delay, run instead of its exit delay
    final long[] entryDelayEnd = new long[AREAS];       // when an area's running entry delay ends (in alarm)
    final Timer clock = new Timer(true);
    final boolean[] pgmOn = new boolean[PGMS];
    final long[] pgmEnd = new long[PGMS];               // when a PGM switched on with a timer goes off
    // the IP module's own two I/Os: labels, timers (seconds on, 0 until switched off), states
    final String[] ioLabel = {"Outdoor siren", "Porch light"};
    final int[] ioTimer = {0, 90};
    final boolean[] ioOn = new boolean[2];
    final long[] ioEnd = new long[2];
    final int[] doorState = new int[DOORS];             // 1 unlocked, 2 locked
    final String[] userCode = new String[USERS];
    final String[] zoneLabel = new String[ZONES], pgmLabel = new String[PGMS], userLabel = new String[USERS];
    final String[] areaLabel = {"House", "Garage"};
    boolean acFailure, lowBattery;
    int blockCounter = 1;
    final byte[] eeprom = new byte[0x10000];
    final List<String> events = Collections.synchronizedList(new ArrayList<>());

    PanelHost(int port, String password, String masterCode, boolean evo) throws IOException {
        this.password = password;
        this.evo = evo;
        serial = evo ? new byte[]{0x05, 0x12, 0x34, 0x56} : new byte[]{0x29, 0x12, 0x34, 0x56};
        Arrays.fill(doorState, 2);
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        userCode[0] = masterCode;
        userLabel[0] = "Master";
        userCode[1] = "5678";
        userLabel[1] = "Anna";
        for (int z = 0; z < ZONES; z++) zoneLabel[z] = z < 6 ? new String[]{"Front door", "Hall", "Kitchen", "Garage door", "Window", "Smoke"}[z] : "";
        for (int z = 0; z < 6; z++) zoneArea[z] = z == 3 ? 2 : 1;
        for (int p = 0; p < PGMS; p++) pgmLabel[p] = p < 2 ? new String[]{"Gate", "Lights"}[p] : "";
        Arrays.fill(areaState, 2);
        zoneOpen[4] = true;                     // the window is left open
        acFailure = true;                       // and the mains are off
        writeLabels();
    }

    public static void main(String[] args) throws Exception {
        PanelHost host = new PanelHost(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "paradox", args.length > 2 ? args[2] : "1234",
                args.length > 3 && args[3].equals("evo"));
        host.moduleModel = args.length > 4 && args[4].equals("ip160") ? 0x8F : 0x6C;
        host.firmware420 = args.length > 4 && args[4].equals("ip150-4.20");
        host.mg5075 = args.length > 3 && args[3].equals("mg5075");
        if (host.mg5075) host.serial[0] = 0x22;
        System.out.println("listening " + host.server.getLocalPort());
        System.out.flush();
        Thread site = new Thread(host::site);
        site.setDaemon(true);
        site.start();
        host.serve();
    }

    /** What happens on the site, a line each on stdin: "open zone N" / "close zone N" (N from 1), "mains off" / "mains on". */
    void site() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.trim().split(" ");
                if (w.length == 3 && w[1].equals("zone")) zone(Integer.parseInt(w[2]) - 1, w[0].equals("open"));
                if (w.length == 2 && w[0].equals("mains")) mains(w[1].equals("on"));
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /** A zone opens or closes; opening an unbypassed zone of an armed area starts the area's entry delay, at whose end the area is in alarm. */
    synchronized void zone(int z, boolean open) {
        zoneOpen[z] = open;
        event((open ? "open" : "close") + " zone " + (z + 1));
        for (int a = 0; a < AREAS; a++) {
            if (open && (zoneArea[z] & (1 << a)) != 0 && areaState[a] != 2 && !zoneBypassed[z] && entryDelayEnd[a] == 0) {
                entryDelayEnd[a] = System.currentTimeMillis() + 1000L * entryDelay[a];
                int area = a;
                clock.schedule(new TimerTask() {
                    public void run() {
                        alarm(area, z);
                    }
                }, 1000L * entryDelay[a]);
            }
        }
    }

    /** An entry delay ends: the area is in alarm, kept in its memory, unless it was disarmed meanwhile. */
    synchronized void alarm(int a, int z) {
        if (entryDelayEnd[a] == 0 || System.currentTimeMillis() < entryDelayEnd[a]) return;
        entryDelayEnd[a] = 0;
        zoneAlarm[z] = areaAlarm[a] = areaMemory[a] = true;
        event("alarm area " + (a + 1) + " zone " + (z + 1));
    }

    synchronized void mains(boolean on) {
        acFailure = !on;
        event("mains " + (on ? "on" : "off"));
    }

    void serve() throws IOException {
        while (true) {
            Socket s = server.accept();
            s.setTcpNoDelay(true);
            Thread t = new Thread(() -> session(s));
            t.setDaemon(true);
            t.start();
        }
    }

    // ------------------------------------------------------------------ memory

    static void putLabel(byte[] mem, int at, String label) {
        byte[] b = (label == null ? "" : label).getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < 16; i++) mem[at + i] = i < b.length ? b[i] : (byte) ' ';
    }

    synchronized void writeLabels() {
        if (evo) {
            for (int z = 0; z < ZONES; z++) putLabel(eeprom, 0x0430 + 16 * z, zoneLabel[z]);
            for (int a = 0; a < 2; a++) putLabel(eeprom, 0x3A6B + 16 * a, areaLabel[a]);
            for (int u = 0; u < USERS; u++) putLabel(eeprom, 0x4000 + 16 * u, userLabel[u]);
            putLabel(eeprom, 0x345C, "Office door");
            for (int p = 0; p < PGMS; p++) putLabel(eeprom, 0x707C + 32 * p + 6, pgmLabel[p]);     // PGM records, label at 6
            for (int a = 0; a < 2; a++) eeprom[0x3AEB + a] = 0x07;      // the areas' panic options, bits as MG/SP's 0x0896
            // zone areas: a byte a zone, bit i for area i (0x0190 zones 0-47, 0x0250 zones 48-143)
            for (int z = 0; z < 48; z++) eeprom[0x0190 + z] = (byte) zoneArea[z];
            return;
        }
        for (int z = 0; z < 32; z++) putLabel(eeprom, 0x0010 + 16 * z, zoneLabel[z]);
        for (int p = 0; p < 16; p++) putLabel(eeprom, 0x0210 + 16 * p, pgmLabel[p]);
        for (int a = 0; a < 2; a++) putLabel(eeprom, 0x0310 + 16 * a, areaLabel[a]);
        for (int u = 0; u < USERS; u++) putLabel(eeprom, 0x0330 + 16 * u, userLabel[u]);
        // zone assignment: three bytes a zone (enabled, area, options 0x02 bypassable) from 0x0730
        for (int z = 0; z < 32; z++) {
            int at = 0x0730 + 3 * z;     // the three blocks at 0x0730, 0x0750, 0x0770 run on
            eeprom[at] = (byte) (zoneArea[z] != 0 ? 1 : 0);
            eeprom[at + 1] = (byte) zoneArea[z];
            eeprom[at + 2] = 0x02;
        }
        eeprom[0x0894] = 1;                     // partitioning on
        eeprom[0x0895] = 1;                     // four-digit codes
        eeprom[0x0896] = 0x07;                  // panic options: bit n enables panic code n (0 emergency, 1 medical, 2 fire)
        eeprom[0x08c0] = (byte) 150;            // PGM timers, a byte a PGM (0x0884 bit 0: minutes, else seconds): the gate stays on 2:30
        eeprom[0x08d0] = (byte) entryDelay[0];  // entry delay A
        eeprom[0x08d1] = (byte) entryDelay[1];
        eeprom[0x08d0 + 22] = (byte) exitDelay[0];      // exit delay A
        eeprom[0x08d0 + 23] = (byte) exitDelay[1];
    }

    static int blockSize(int address) {
        switch (address) {
            case 0x1fff: case 0x0895: case 0x0896: return 1;
            case 0x0884: case 0x08c0: return 16;
            case 0x0a20: return 18;
            case 0x0a32: return 3;
            case 0x0a36: return 2;
            default: return 32;
        }
    }

    static void bits(byte[] out, int at, boolean[] flags) {
        for (int i = 0; i < flags.length; i++) if (flags[i]) out[at + i / 8] |= (byte) (1 << (i % 8));
    }

    synchronized byte[] read(int address) {
        byte[] out = new byte[blockSize(address)];
        switch (address) {
            case 0x1fff:
                out[0] = (byte) blockCounter;
                return out;
            case 0x8000:
                out[0] = (byte) (lowBattery || acFailure ? 0x02 : 0);
                out[2] = (byte) ((lowBattery ? 0x01 : 0) | (acFailure ? 0x02 : 0));
                bits(out, 15, Arrays.copyOf(zoneOpen, 32));
                bits(out, 19, Arrays.copyOf(zoneTamper, 32));
                return out;
            case 0x8001:
                for (int a = 0; a < 2; a++) {
                    int s = areaState[a];
                    out[13 + 4 * a] = (byte) ((s == 1 ? 0x01 : s == 4 ? 0x02 : s == 5 ? 0x04 : 0) | (areaAlarm[a] ? 0x50 : 0));
                    out[14 + 4 * a] = (byte) ((areaMemory[a] ? 0x04 : 0) | (entryDelayEnd[a] != 0 ? 0x02 : 0) | (inExitDelay(a) ? 0x01 : 0));
                }
                return out;
            case 0x8002:
                for (int z = 0; z < 32; z++) out[z] = (byte) ((zoneAlarm[z] ? 0x40 : 0) | (zoneBypassed[z] ? 0x08 : 0));
                return out;
            case 0x8007:
                for (int p = 0; p < 16; p++) out[p] = (byte) (pgmIsOn(p) ? 0x20 : 0);
                return out;
            case 0x8008:
                for (int p = 0; p < 16; p++) {
                    out[2 * p] = (byte) (pgmTimeLeft(p) >> 8);
                    out[2 * p + 1] = (byte) pgmTimeLeft(p);
                }
                return out;
            default:
                System.arraycopy(eeprom, address, out, 0, out.length);
                return out;
        }
    }

    // ------------------------------------------------------------------ panel frames

    static byte checksum(byte[] v, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) sum += v[i] & 0xFF;
        return (byte) sum;
    }

    static byte[] sealed(byte[] v) {
        v[v.length - 1] = checksum(v, v.length - 1);
        return v;
    }

    static byte[] refusal(int reason) {
        byte[] v = new byte[37];
        v[0] = 0x70;
        v[2] = (byte) reason;
        return sealed(v);
    }

    static String bcd(byte[] v, int at, int digits) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            int b = v[at + i / 2] & 0xFF;
            s.append(i % 2 == 0 ? b >> 4 : b & 0xF);
        }
        return s.toString();
    }

    /** The user whose code the frame carries at at (four or six BCD digits), or -1. */
    int userOf(byte[] v, int at) {
        for (int u = 0; u < USERS; u++) {
            String code = userCode[u];
            if (code != null && !code.isEmpty() && bcd(v, at, code.length()).equals(code)
                    && (code.length() % 2 == 0 || (v[at + code.length() / 2] & 0x0F) == 0)) return u;
        }
        return -1;
    }

    synchronized byte[] panelFrame(byte[] v) {
        if (v.length < 37 || checksum(v, 36) != v[36]) return refusal(0x10);
        int cmd = v[0] & 0xF0;
        if (cmd == 0x60) {
            int address = ((v[2] & 0xFF) << 8) | (v[3] & 0xFF);
            System.arraycopy(v, 4, eeprom, address, Math.min(32, blockSize(address)));
            event("write 0x" + Integer.toHexString(address));
            // the label blocks (zones, PGMs, areas, users: two 16-byte labels a block) as now kept
            if (address < 0x0730) event("labels " + new String(eeprom, address, 32, StandardCharsets.ISO_8859_1).trim());
            byte[] ack = new byte[37];
            ack[0] = 0x62;
            ack[2] = v[2];
            ack[3] = v[3];
            return sealed(ack);
        }
        if (cmd == 0x50) {
            // a read of one block sent alone (the widget's area refresh): the request's head, the block from [4]
            byte[] data = read(((v[2] & 0xFF) << 8) | (v[3] & 0xFF)), reply = Arrays.copyOf(v, 37);
            System.arraycopy(data, 0, reply, 4, Math.min(32, data.length));
            return sealed(reply);
        }
        if (cmd != 0x40) return refusal(0x11);
        int action = v[2] & 0xFF, target = v[3] & 0xFF;
        switch (action) {
            case 0x04: case 0x07: case 0x08: case 0x06: {
                if (target >= AREAS) return refusal(0x05);
                if (action != 0x07) {
                    for (int z = 0; z < ZONES; z++) {
                        if ((zoneArea[z] & (1 << target)) != 0 && zoneOpen[z] && !zoneBypassed[z]) return refusal(0x04);
                    }
                }
                areaState[target] = action == 0x08 ? 5 : action == 0x06 ? 4 : 1;
                exitDelayEnd[target] = System.currentTimeMillis() + 1000L * exitDelay[target];
                event((action == 0x08 ? "stay" : action == 0x06 ? "sleep" : "arm") + " area " + (target + 1));
                break;
            }
            case 0x05:
                if (target >= AREAS) return refusal(0x05);
                areaState[target] = 2;
                exitDelayEnd[target] = entryDelayEnd[target] = 0;
                if (areaAlarm[target]) areaMemory[target] = true;
                areaAlarm[target] = false;
                for (int z = 0; z < ZONES; z++) if ((zoneArea[z] & (1 << target)) != 0) zoneAlarm[z] = false;
                event("disarm area " + (target + 1));
                break;
            case 0x10:
                if (target >= ZONES) return refusal(0x05);
                zoneBypassed[target] = v[4] != 0;
                event((v[4] != 0 ? "bypass" : "unbypass") + " zone " + (target + 1));
                break;
            case 0x1A:
                if ((eeprom[0x0896] & (1 << (v[4] & 0x07))) == 0) return refusal(0x05);
                event("panic " + (v[4] & 0xFF) + " area " + (target + 1));
                for (int a = 0; a < AREAS; a++) if (a == target) areaAlarm[a] = true;
                break;
            case 0x1B:
                Arrays.fill(areaMemory, false);
                event("clear alarm memory");
                break;
            case 0x20:
                if (target >= USERS) return refusal(0x05);
                userCode[target] = bcd(v, 7, 4);
                event("code of user " + (target + 1) + ": " + userCode[target]);
                break;
            case 0x21:
                if (target >= USERS) return refusal(0x05);
                userCode[target] = null;
                userLabel[target] = "";
                putLabel(eeprom, 0x0330 + 16 * target, "");
                event("delete user " + (target + 1));
                break;
            case 0x30: case 0x31:
                if (target >= PGMS) return refusal(0x05);
                pgm(target, action == 0x30);
                break;
            case 0x34: {
                // the widget's PGMs (no login): [3] how many, [4..7] the PGMs, [8] 3 on, 1 off or 0 just read; each
                // answered in 8 bytes from [4]: the PGM, 0x20 on, its time left as block 0x8008 has it, its time base
                byte[] reply = new byte[37];
                reply[0] = 0x40;
                reply[2] = 0x34;
                reply[3] = v[3];
                for (int i = 0; i < (v[3] & 0xFF) && i < 4; i++) {
                    int p = v[4 + i] & 0xFF;
                    reply[4 + 8 * i] = (byte) p;
                    if (p >= 16) continue;
                    if (v[8] != 0) pgm(p, v[8] == 3);
                    reply[5 + 8 * i] = (byte) (pgmIsOn(p) ? 0x20 : 0);
                    reply[6 + 8 * i] = (byte) (pgmTimeLeft(p) >> 8);
                    reply[7 + 8 * i] = (byte) pgmTimeLeft(p);
                    reply[11 + 8 * i] = (byte) (eeprom[0x0884 + p] & 1);
                }
                return sealed(reply);
            }
            case 0x80:
                blockCounter = (blockCounter + 1) & 0xFF;
                break;
            default:
                return refusal(0x11);
        }
        byte[] ack = new byte[37];
        ack[0] = 0x42;
        ack[2] = (byte) action;
        ack[3] = (byte) target;
        return sealed(ack);
    }


    // ------------------------------------------------------------------ EVO

    static byte[] ack(int command, int action) {
        return sealed(new byte[]{(byte) command, 4, (byte) action, 0});
    }

    static byte[] evoRefusal(int reason) {
        return sealed(new byte[]{0x70, 4, (byte) reason, 0});
    }

    synchronized byte[] evoRam(int block, int length) {
        byte[] out = new byte[length];
        switch (block) {
            case 0x01:
                out[0] = (byte) (lowBattery || acFailure ? 0x02 : 0);
                out[2] = (byte) ((lowBattery ? 0x01 : 0) | (acFailure ? 0x02 : 0));
                if (length >= 14) bits(out, 8, Arrays.copyOf(zoneOpen, 48));
                break;
            case 0x09:
                bits(out, 0, Arrays.copyOfRange(zoneOpen, 48, 48 + Math.min(144, length * 8)));
                break;
            case 0x04:
            case 0x05:
                for (int i = 0; i * 8 + 1 < length; i++) {
                    int a = (block == 0x04 ? 0 : 6) + i;
                    if (a >= AREAS) break;
                    int st = areaState[a];
                    out[i * 8] = (byte) ((st == 1 ? 0x01 : st == 4 ? 0x02 : st == 5 ? 0x04 : 0) | (areaAlarm[a] ? 0x50 : 0));
                    out[i * 8 + 1] = (byte) ((areaMemory[a] ? 0x04 : 0) | (entryDelayEnd[a] != 0 ? 0x02 : 0)
                            | (inExitDelay(a) ? (specialExitDelay[a] != 0 ? 0x09 : 0x01) : 0));
                    if (i * 8 + 4 < length) {
                        out[i * 8 + 2] = (byte) exitDelay[a];
                        out[i * 8 + 3] = (byte) entryDelay[a];
                        out[i * 8 + 4] = (byte) specialExitDelay[a];
                    }
                }
                break;
            case 0x0C:
            case 0x0A:
            case 0x0B:
                int first = block == 0x0C ? 0 : block == 0x0A ? 64 : 128;
                for (int i = 0; i < length && first + i < ZONES; i++) {
                    out[i] = (byte) ((zoneAlarm[first + i] ? 0x40 : 0) | (zoneBypassed[first + i] ? 0x08 : 0));
                }
                break;
            case 0x39:
            case 0x3A:
                for (int i = 0; i < length && (block == 0x39 ? 0 : 16) + i < PGMS; i++) {
                    out[i] = (byte) (pgmIsOn((block == 0x39 ? 0 : 16) + i) ? 1 : 0);
                }
                break;
            case 0x3B:
                for (int i = 0; i < length && i < DOORS; i++) out[i] = (byte) doorState[i];
                break;
            default:
                break;
        }
        return out;
    }

    /** Switches a PGM; one with a timer (MG/SP blocks 0x08c0, 0x0884) goes off by itself when its time is up. */
    synchronized void pgm(int p, boolean on) {
        int timer = !evo && p < 16 ? (eeprom[0x08c0 + p] & 0xFF) * ((eeprom[0x0884 + p] & 1) != 0 ? 60 : 1) : 0;
        pgmOn[p] = on;
        pgmEnd[p] = on && timer > 0 ? System.currentTimeMillis() + 1000L * timer : 0;
        event("pgm " + (p + 1) + (on ? " on" : " off"));
    }

    synchronized boolean pgmIsOn(int p) {
        return pgmOn[p] && (pgmEnd[p] == 0 || System.currentTimeMillis() < pgmEnd[p]);
    }

    /** A timed PGM's time left as block 0x8008 has it: seconds in a minute time base, else tenths of a second. */
    synchronized int pgmTimeLeft(int p) {
        return pgmIsOn(p) && pgmEnd[p] != 0 ? (int) (pgmEnd[p] - System.currentTimeMillis()) / ((eeprom[0x0884 + p] & 1) != 0 ? 1000 : 100) : 0;
    }

    /** Whether the area's exit delay still runs. */
    synchronized boolean inExitDelay(int a) {
        return System.currentTimeMillis() < exitDelayEnd[a];
    }

    static boolean mapBit(byte[] v, int from, int n) {
        return (v[from + n / 8] & (1 << (n % 8))) != 0;
    }

    synchronized byte[] evoFrame(byte[] v) {
        if (v.length < 4 || checksum(v, v.length - 1) != v[v.length - 1]) return evoRefusal(0x10);
        int command = v[0] & 0xFF;
        if (command == 0x50) {
            int address = ((v[4] & 0xFF) << 8) | (v[5] & 0xFF), length = v[6] & 0xFF;
            byte[] data = (v[2] & 0x80) != 0 ? evoRam(address, length) : Arrays.copyOfRange(eeprom, address, address + length);
            byte[] reply = new byte[8 + length];
            System.arraycopy(v, 0, reply, 0, 7);
            reply[1] = (byte) reply.length;
            System.arraycopy(data, 0, reply, 7, length);
            return sealed(reply);
        }
        if (command == 0x60) {
            int address = ((v[4] & 0xFF) << 8) | (v[5] & 0xFF);
            System.arraycopy(v, 7, eeprom, address, v[6] & 0xFF);
            blockCounter = (blockCounter + 1) & 0xFF;
            event("write 0x" + Integer.toHexString(address));
            return ack(0x62, 0);
        }
        if (command == 0x91) {
            int first = ((v[2] & 0xFF) << 8) | (v[3] & 0xFF);
            byte[] reply = new byte[4 + 16 + 1];
            reply[0] = (byte) 0x91;
            reply[1] = (byte) reply.length;
            reply[2] = v[2];
            reply[3] = v[3];
            for (int i = 0; i < 4 && first + i < USERS; i++) {
                String code = userCode[first + i];
                reply[4 + i * 4] = (byte) (code != null ? 1 : 0);
                for (int d = 0; code != null && d < code.length() && d < 6; d++) {
                    reply[5 + i * 4 + d / 2] |= (byte) ((code.charAt(d) - '0') << (d % 2 == 0 ? 4 : 0));
                }
            }
            return sealed(reply);
        }
        if (command == 0x90) {
            int user = ((v[2] & 0xFF) << 8) | (v[3] & 0xFF);
            if (user >= USERS) return evoRefusal(0x05);
            userCode[user] = v[4] != 0 ? bcd(v, 5, 4) : null;
            event((v[4] != 0 ? "code of user " : "delete user ") + (user + 1));
            return ack(0x92, 0);
        }
        if (command != 0x40) return evoRefusal(0x11);
        int action = v[2] & 0xFF;
        switch (action) {
            case 0x80:
                for (int a = 0; a < AREAS; a++) {
                    int state = (a % 2 == 0 ? v[6 + a / 2] >> 4 : v[6 + a / 2]) & 0xF;
                    if (state == 2 || state == 3 || state == 4) {
                        for (int z = 0; z < ZONES; z++) {
                            if ((zoneArea[z] & (1 << a)) != 0 && zoneOpen[z] && !zoneBypassed[z]) return evoRefusal(0x04);
                        }
                    }
                    if (state == 0) continue;
                    areaState[a] = state == 3 ? 5 : state == 4 ? 4 : state == 6 ? 2 : 1;
                    exitDelayEnd[a] = state == 6 ? 0 : System.currentTimeMillis() + 1000L * (specialExitDelay[a] != 0 ? specialExitDelay[a] : exitDelay[a]);
                    if (state == 6) areaAlarm[a] = false;
                    if (state == 6) entryDelayEnd[a] = 0;
                    event("area " + (a + 1) + " state " + state);
                }
                break;
            case 0x10:
                for (int z = 0; z < ZONES; z++) if (mapBit(v, 4, z)) zoneBypassed[z] = v[3] != 0;
                event((v[3] != 0 ? "bypass" : "unbypass") + " zones");
                break;
            case 0x06:
                for (int p = 0; p < PGMS; p++) if (mapBit(v, 6, p)) pgm(p, v[14] == 3);
                break;
            case 0x02:
                for (int d = 0; d < DOORS; d++) if (mapBit(v, 6, d)) doorState[d] = v[10] == 0 ? 2 : 1;
                event("doors " + (v[10] == 0 ? "locked" : "unlocked"));
                break;
            case 0x05:
                event("utility key " + v[3]);
                break;
            case 0x07: {
                // the widget's PGMs (no login): [6] how many, [7..14] the PGMs from 1, [15] 3 on, 1 off or 0 just read;
                // each answered in 8 bytes from [5]: the PGM, 0x10 enabled | 0x01 on
                int count = Math.min(v[6] & 0xFF, 8);
                byte[] reply = new byte[6 + 8 * count];
                reply[0] = 0x40;
                reply[1] = (byte) reply.length;
                reply[2] = 0x07;
                reply[4] = (byte) count;
                for (int i = 0; i < count; i++) {
                    int p = (v[7 + i] & 0xFF) - 1;
                    if (p < 0 || p >= PGMS) continue;
                    if (v[15] != 0) pgm(p, v[15] == 3);
                    reply[5 + 8 * i] = v[7 + i];
                    reply[6 + 8 * i] = (byte) (pgmIsOn(p) ? 0x11 : 0x10);
                }
                return sealed(reply);
            }
            case 0x09:
                // panic: [8] its type (refused unless the area's panic options enable it), [9] the areas as bits
                for (int a = 0; a < AREAS; a++) {
                    if ((v[9] & (1 << a)) == 0) continue;
                    if ((eeprom[0x3AEB + a] & (1 << (v[8] & 0x07))) == 0) return evoRefusal(0x05);
                    event("panic " + (v[8] & 0xFF) + " area " + (a + 1));
                    areaAlarm[a] = true;
                }
                break;
            case 0x0A:
                Arrays.fill(areaMemory, false);
                event("clear alarm memory");
                break;
            default:
                return evoRefusal(0x11);
        }
        return ack(0x42, action);
    }

    void event(String text) {
        events.add(text);
        System.out.println("event " + text);
        System.out.flush();
    }

    // ------------------------------------------------------------------ module

    /** The module's own settings by command (and e-mail account): 0x09 SMTP, 0x0A e-mail account, 0x0B IP receivers, 0x0C network. */
    final Map<String, byte[]> moduleSettings = Collections.synchronizedMap(new HashMap<>());

    /** A 0xDD frame (DD 00 command lenH lenL sub fields): sub 2 stores the fields, sub 1 reads them; the reply is the frame with command | 0x80. */
    byte[] moduleConfiguration(byte[] frame) {
        int command = frame[2] & 0xFF, sub = frame[5] & 0xFF;
        byte[] fields = Arrays.copyOfRange(frame, 6, frame.length);
        int size = command == 0x09 ? 131 : command == 0x0A ? 69 : command == 0x0B ? 256 : 24;
        String key = command == 0x0A ? command + "/" + (fields.length > 0 ? fields[0] : 0) : String.valueOf(command);
        if (sub == 2) {
            moduleSettings.put(key, fields);
            event("module setting 0x" + Integer.toHexString(command) + " " + new String(fields, StandardCharsets.ISO_8859_1).replaceAll("[^\\x20-\\x7e]+", " ").trim());
        }
        byte[] kept = Arrays.copyOf(moduleSettings.getOrDefault(key, command == 0x0A ? new byte[]{fields[0]} : new byte[0]), size);
        byte[] reply = new byte[6 + size];
        reply[0] = (byte) 0xDD;
        reply[2] = (byte) (command | 0x80);
        reply[3] = (byte) ((size + 4) >> 8);
        reply[4] = (byte) (size + 4);
        reply[5] = (byte) sub;
        System.arraycopy(kept, 0, reply, 6, size);
        return reply;
    }

    /**
     * The module's I/Os (DD 00 06 lenLow lenHigh sub ...): sub 4 reads their configuration, sub 1 sets one's ([6] from 1)
     * timer ([13..15] h m s) and label ([16] length, then the label), sub 2 switches one. The reply: DD 00 86, its
     * length less 2 (low, high), the sub, then for sub 2 six bytes an I/O (enabled, 1 on, 0, time left h m s), else an
     * I/O's number, label length, label and nine bytes (h m s of its timer at 5..7, no stations at 8).
     */
    synchronized byte[] io(byte[] frame) {
        int sub = frame[5] & 0xFF, i = frame.length > 6 ? (frame[6] & 0xFF) - 1 : -1;
        long now = System.currentTimeMillis();
        if (sub == 2 && i >= 0 && i < 2) {
            ioOn[i] = !(ioOn[i] && (ioEnd[i] == 0 || now < ioEnd[i]));
            ioEnd[i] = ioOn[i] && ioTimer[i] > 0 ? now + 1000L * ioTimer[i] : 0;
            event("io " + (i + 1) + (ioOn[i] ? " on" : " off"));
        }
        if (sub == 1 && i >= 0 && i < 2) {
            ioTimer[i] = (frame[13] & 0xFF) * 3600 + (frame[14] & 0xFF) * 60 + (frame[15] & 0xFF);
            ioLabel[i] = new String(frame, 17, Math.min(frame[16] & 0xFF, frame.length - 17), StandardCharsets.ISO_8859_1);
            event("io " + (i + 1) + " " + ioLabel[i] + " " + ioTimer[i] + " s");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0xDD, 0, (byte) 0x86, 0, 0, (byte) sub}, 0, 6);
        for (int n = 0; n < 2; n++) {
            boolean on = ioOn[n] && (ioEnd[n] == 0 || now < ioEnd[n]);
            int left = on && ioEnd[n] != 0 ? (int) (ioEnd[n] - now) / 1000 : 0, t = ioTimer[n];
            byte[] label = ioLabel[n].getBytes(StandardCharsets.ISO_8859_1);
            if (sub == 2) {
                out.write(new byte[]{1, (byte) (on ? 1 : 0), 0, (byte) (left / 3600), (byte) (left / 60 % 60), (byte) (left % 60)}, 0, 6);
                continue;
            }
            out.write(n + 1);
            out.write(label.length);
            out.write(label, 0, label.length);
            out.write(new byte[]{0, 0, 0, 0, 0, (byte) (t / 3600), (byte) (t / 60 % 60), (byte) (t % 60), 0}, 0, 9);
        }
        byte[] reply = out.toByteArray();
        reply[3] = (byte) (reply.length - 2);
        reply[4] = (byte) ((reply.length - 2) >> 8);
        return reply;
    }

    byte[] multiread(byte[] entries, int from) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = from; i + 2 < entries.length; i += 3) {
            if (entries[i] != 0x20 && entries[i] != 0x10) continue;
            int address = ((entries[i + 1] & 0xFF) << 8) | (entries[i + 2] & 0xFF);
            byte[] data = read(address);
            out.write(data.length);
            out.write(entries[i + 1]);
            out.write(entries[i + 2]);
            out.write(data);
        }
        return out.toByteArray();
    }

    byte[] panelLogin(byte[] mc) throws IOException {
        int user = mc.length >= 37 && (mc[0] & 0xFF) == 0x5F ? userOf(mc, 4) : -1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (user < 0) {
            event("login refused");
            out.write(new byte[]{0x70, 3, 1});
            return out.toByteArray();
        }
        event("login user " + (user + 1));
        if (evo) {
            // user id, rights (bit i: area i, the two areas in use), option, door access mask; then the answers to the framed reads
            byte[] head = {0x10, 10, 0, (byte) (user + 1), (byte) (user == 0 ? 0x03 : 0x01), 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0};
            out.write(head);
            out.write(genericMulti(Arrays.copyOfRange(mc, 37, mc.length)));
            while (out.size() < 300) out.write(0);
            return out.toByteArray();
        }
        byte[] head = new byte[0x26];
        head[0] = 0x10;
        head[1] = 0x25;
        head[3] = (byte) (user + 2);        // MG/SP number their users from 2 (the master)
        head[4] = (byte) (user == 0 ? 0x03 : 0x01);
        out.write(head);
        out.write(multiread(mc, 37));
        while (out.size() < 300) out.write(0);
        return out.toByteArray();
    }

    byte[] genericMulti(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < data.length) {
            int len = Math.min(data[i] & 0xFF, data.length - i - 1);
            byte[] frame = Arrays.copyOfRange(data, i + 1, i + 1 + len);
            byte[] reply = evo ? evoFrame(frame) : panelFrame(frame);
            out.write(reply.length);
            out.write(reply);
            i += 1 + len;
        }
        return out.toByteArray();
    }

    byte[] moduleLogin(byte[] pass) {
        byte[] r = new byte[62];
        boolean ok = new String(pass, StandardCharsets.UTF_8).equals(password);
        r[0] = (byte) (ok ? 0 : 1);
        if (!ok) return Arrays.copyOf(r, 25);
        for (int i = 1; i <= 16; i++) r[i] = (byte) (0x30 + i);
        r[17] = 1;                   // hardware
        r[19] = 4;                   // software 4.0x40 (4.0x20)
        r[20] = (byte) (firmware420 ? 0x20 : 0x40);
        r[21] = 0x71;                // IP150
        r[22] = 0x0A;
        r[23] = 0x1B;
        r[24] = 0x2C;
        // 37-byte panel identity: version 7.0x30 build 5 at 9..11 (MG5075: 2.0x05), serial at 12..15
        r[25 + 9] = (byte) (mg5075 ? 2 : 7);
        r[25 + 10] = (byte) (evo ? 0x40 : mg5075 ? 0x05 : 0x30);
        r[25 + 11] = (byte) (evo ? 1 : 5);
        System.arraycopy(serial, 0, r, 25 + 12, 4);
        return r;
    }

    static byte[] packet(int command, int subcommand, int flags, int sequence, byte[] payload) {
        byte[] p = new byte[16 + payload.length];
        Arrays.fill(p, 0, 16, (byte) 0xEE);
        p[0] = (byte) 0xAA;
        p[1] = (byte) payload.length;
        p[2] = (byte) (payload.length >> 8);
        p[3] = (byte) (command == 0 ? 2 : 1);
        p[4] = (byte) flags;
        p[5] = (byte) command;
        p[6] = (byte) subcommand;
        p[7] = 0;
        p[8] = 0;
        p[9] = 0;
        p[11] = (byte) sequence;
        System.arraycopy(payload, 0, p, 16, payload.length);
        return p;
    }

    void session(Socket s) {
        boolean moduleLoggedIn = false;
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] header = new byte[16];
            while (true) {
                in.readFully(header);
                if ((header[0] & 0xFF) != 0xAA) return;
                int length = (header[1] & 0xFF) | ((header[2] & 0xFF) << 8);
                int command = header[5] & 0xFF, sub = header[6] & 0xFF, seq = header[11] & 0xFF;
                // a payload longer than its length field is padding of a 16-byte block cipher
                int wire = (header[9] & 0xFF) == 0 ? length : (length + 15) / 16 * 16;
                byte[] payload = new byte[wire];
                in.readFully(payload);
                payload = Arrays.copyOf(payload, length);
                byte[] reply;
                int flags = 0x10;
                if (command == 0xF0 && sub == 0) {
                    reply = moduleLogin(payload);
                    moduleLoggedIn = reply[0] == 0;
                } else if (command == 0xFC) {
                    // the widget's frames; an I/O switch comes after the panel's serial
                    reply = payload.length > 10 && (payload[4] & 0xFF) == 0xDD ? io(Arrays.copyOfRange(payload, 4, payload.length))
                            : evo ? evoFrame(payload) : panelFrame(payload);
                } else if (!moduleLoggedIn) {
                    reply = new byte[]{(byte) 0xFF};
                } else if (command == 0xF0 && sub == 3) {
                    reply = panelLogin(payload);
                } else if (command == 0xF2 || command == 0xF3) {
                    reply = new byte[]{1};
                } else if (command == 0xFB && sub == 1) {
                    reply = multiread(payload, 0);
                } else if (command == 0xFB && sub == 0) {
                    reply = genericMulti(payload);
                } else if (command == 0xF5) {
                    // product id: [4] 1 = answered, [7] the model, [9..11] firmware 5.1.2 (4.20.2)
                    reply = new byte[37];
                    reply[4] = 1;
                    reply[7] = (byte) moduleModel;
                    reply[9] = (byte) (firmware420 ? 4 : 5);
                    reply[10] = (byte) (firmware420 ? 20 : 1);
                    reply[11] = 2;
                } else if (command == 0xFD && sub == 1) {
                    // the module log's range: [0] 1, first and last entry (little-endian ints)
                    reply = new byte[]{1, 1, 0, 0, 0, (byte) moduleLog.size(), 0, 0, 0};
                } else if (command == 0xFD && sub == 2) {
                    // the log stream: a packet an entry (header 0xAA with the size at 1..2, then the
                    // entry number and its text), then the module ends the stream
                    for (int i = 1; i <= moduleLog.size(); i++) {
                        byte[] text = (moduleLog.get(i - 1) + "\n").getBytes(StandardCharsets.ISO_8859_1);
                        byte[] entry = new byte[16 + 2 + text.length];
                        entry[0] = (byte) 0xAA;
                        entry[1] = (byte) (2 + text.length);
                        entry[16] = (byte) i;
                        System.arraycopy(text, 0, entry, 18, text.length);
                        out.write(entry);
                    }
                    out.flush();
                    return;
                } else if (command == 0xF9) {
                    // module reset (sub = level) with the module password in 16 bytes padded with 0xEE: 1 done, 0 refused
                    int n = payload.length;
                    while (n > 0 && (payload[n - 1] & 0xFF) == 0xEE) n--;
                    boolean ok = new String(payload, 0, n, StandardCharsets.UTF_8).equals(password);
                    if (ok) event("module reset level " + sub);
                    reply = new byte[]{(byte) (ok ? 1 : 0)};
                } else if (command == 0 && payload.length > 5 && (payload[0] & 0xFF) == 0xDD && payload[2] == 6) {
                    reply = io(payload);
                } else if (command == 0 && payload.length > 5 && (payload[0] & 0xFF) == 0xDD) {
                    reply = moduleConfiguration(payload);
                } else if (command == 0xFF) {
                    out.write(packet(command, sub, flags, seq, new byte[]{1}));
                    out.flush();
                    return;
                } else {
                    reply = new byte[]{0};
                }
                out.write(packet(command, sub, flags, seq, reply));
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }
}
