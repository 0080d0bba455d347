/* In the panel classes' own package: it feeds their package-private frame builders and decoders. */
package com.renvotra.gold;

import com.renvotra.gold.panel.ShadowPdxAes128Ecb;

import static org.junit.Assert.*;

import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Models.ConnectionResult;
import com.renvotra.gold.Models.SitesFromDbModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The rules the panel jobs rest on: checksums, module frames, status decoding per family, door frames. */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPdxAes128Ecb.class)
public class PanelRulesTest {

    /**
     * The module is built in identify without ever connecting. Each test feeds frames straight to
     * it or to a panel built without a module.
     */
    PNNeware module;

    /** A module for an SP6000 7.30 that has not connected: replies are fed to it directly. */
    @Before
    public void identify() {
        ConnectionResult cr = new ConnectionResult("127.0.0.1", 1);
        cr.site = new SitesFromDbModel();
        cr.initCryptor(null, false);
        // cr.p is a 37-byte identity. With these three bytes set, PNNeware picks PNSP6000V7_30, as
        // identityAndVersionPickThePanelClass asserts.
        cr.p = new byte[37];
        cr.p[9] = 7;
        cr.p[10] = 0x30;
        cr.p[12] = 0x29;
        module = new PNNeware(RuntimeEnvironment.getApplication(), cr.site, cr);
    }

    /**
     * Builds a module frame around payload, with header ID 0xAA.
     * moduleFramesAreCheckedBeforeTheirBlocksAreRead changes byte 0 of this frame to show that a
     * frame with another first byte is ignored.
     */
    static byte[] packet(int command, int subcommand, byte[] payload) {
        PNNewarePacket p = new PNNewarePacket(payload, true);
        p.SET_HDR_ID(0xAA);
        p.SET_HDR_LL(payload.length);
        p.SET_HDR_CD(1);
        p.SET_HDR_FL(0x10);
        p.SET_HDR_CM(command);
        p.SET_HDR_SC(subcommand);
        return p.GetPacket();
    }

    /**
     * Builds the 3-byte prefix, length, address high and address low, followed by the data. For
     * example, block(0x0010, 32 bytes) starts {32, 0x00, 0x10}. The length is a single byte.
     */
    static byte[] block(int address, byte[] data) {
        byte[] b = new byte[3 + data.length];
        b[0] = (byte) data.length;
        b[1] = (byte) (address >> 8);
        b[2] = (byte) address;
        System.arraycopy(data, 0, b, 3, data.length);
        return b;
    }

    @Test
    public void checksumIsTheLowByteOfTheSumOfTheFirstBytes() {
        // Only the first 2 bytes are summed: 0xF0 + 0x3C = 0x12C, whose low byte is 0x2C. The 0x7F
        // is not counted.
        assertEquals((byte) 0x2C, PNPanel.checksum(new byte[]{(byte) 0xF0, 0x3C, 0x7F}, 2));
        // A label write of "House" at 0x0310 comes out as a 37-byte frame whose last byte is the
        // checksum of the 36 bytes before it.
        byte[] write = ((PNMGSP) module._panel).prepare_MGSP_6_((short) 0x0310, "House".getBytes(StandardCharsets.US_ASCII));
        assertEquals(37, write.length);
        assertEquals(PNPanel.checksum(write, 36), write[36]);
    }

    @Test
    public void identityAndVersionPickThePanelClass() {
        assertTrue(module._panel instanceof PNSP6000V7_30);
        // A panel with no module. When identifyPanel cannot place an identity, it answers
        // ptUnknown and sets _error. Changing only byte 12 changes its answer.
        PNPanel plain = new PNPanel("", null, null);
        byte[] identity = new byte[37];
        identity[12] = 0x05;
        assertEquals(PNPanel.PanelType_e.ptEVO192, plain.identifyPanel(identity));
        identity[12] = 0x77;
        assertEquals(PNPanel.PanelType_e.ptUnknown, plain.identifyPanel(identity));
        assertEquals(R.string.UnsupportedpanelCOLON, plain._error);
    }

    @Test
    public void moduleFramesAreCheckedBeforeTheirBlocksAreRead() throws Exception {
        // This gives two 16-byte labels, "Hall" and "Kitchen", space-padded to 32 bytes. The
        // decoded labels come back without their padding.
        byte[] label = Arrays.copyOf("Hall            Kitchen".getBytes(StandardCharsets.US_ASCII), 32);
        Arrays.fill(label, 23, 32, (byte) ' ');
        byte[] wrongStart = packet(0xFB, 1, block(0x0010, label));
        wrongStart[0] = 0x55;
        // The frame whose first byte was changed leaves zone 0's label at its empty default.
        module.processCommand(ByteBuffer.wrap(wrongStart), null, null);
        assertEquals("", module._panel._zones.get(0).label());

        module._inBuffer.reset();   // as each request does
        module.processCommand(ByteBuffer.wrap(packet(0xFB, 1, block(0x0010, label))), null, null);
        assertEquals("Hall", module._panel._zones.get(0).label());
        assertEquals("Kitchen", module._panel._zones.get(1).label());

        // a multi-command reply must bring one reply per action
        module._inBuffer.reset();
        byte[] two = new byte[]{1, 0x42, 1, 0x42};
        @SuppressWarnings("unchecked") TAction<String>[] one = new TAction[]{p -> { }};
        // The reply carries more than the single action given, so processCommand throws.
        assertThrows(RuntimeException.class, () -> module.processCommand(ByteBuffer.wrap(packet(0xFB, 0, two)), one, null));
    }

    @Test
    public void mgspStatusDecoding() {
        PNMGSP panel = (PNMGSP) module._panel;
        byte[] s1 = new byte[32];
        s1[13] = 0x04;              // area A stay
        s1[17] = 0x50;              // area B in alarm (audible)
        s1[18] = 0x01;              // and in exit delay
        // The status statuses use the same codes as PanelJobsTest: stay reads 5. An area in exit
        // delay reads 1, the full-arm value.
        panel.processRead((short) 0x8001, s1);
        assertEquals(5, panel._areas.get(0).status());
        assertEquals(1, panel._areas.get(1).status());
        assertTrue(panel._areas.get(1).inAlarm());
        assertEquals(Area.AlarmType.atAudibleAlarm, panel._areas.get(1).alarmType());
        byte[] s0 = new byte[32];
        s0[0] = 0x02;
        s0[2] = 0x02;               // AC failure
        s0[16] = 0x04;              // zone 10 open
        // Flag 0x04 in byte 16 opens _zones.get(10) while index 9 stays closed, which pins the
        // bit-to-zone mapping exactly.
        panel.processRead((short) 0x8000, s0);
        assertTrue(panel.powerAcFailure());
        assertTrue(panel._zones.get(10).open());
        assertFalse(panel._zones.get(9).open());
    }

    @Test
    public void evoStatusDecoding() throws Exception {
        PNEVO48 evo = new PNEVO48("03000001", null, null);
        byte[] read = evo.prepare_EVO_5_(0x04, 16, true, false);
        // The reply is the read request lengthened to 8 + 16 + 1 bytes. Area data start at index
        // 7, eight bytes per area, so area 2 begins at 7 + 8. PNEVO.sealed finishes the frame
        // before it is fed in.
        byte[] reply = Arrays.copyOf(read, 8 + 16 + 1);
        reply[7] = 0x02;            // area 1: sleep,
        reply[8] = 0x09;            //   in its special exit delay; exit, entry and special exit delay
        reply[9] = 30;
        reply[10] = 15;
        reply[11] = 20;
        reply[7 + 8] = 0x00;        // area 2: disarmed
        reply[7 + 9] = 0x04;        //   with an alarm in memory
        evo.processCommand(PNEVO.sealed(reply), null, null);
        // Sleep reads 4 and disarmed reads 2, the same codes the MG/SP tests use.
        assertEquals(4, evo._areas.get(0).status());
        assertTrue(evo._areas.get(0).inSpecialExitDelay());
        assertEquals(30, evo._areas.get(0).exitDelay());
        assertEquals(15, evo._areas.get(0).entryDelay());
        assertEquals(20, evo._areas.get(0).specialExitDelay());
        assertEquals(2, evo._areas.get(1).status());
        assertTrue(evo._areas.get(1).alarmInMemory());
        // Two flag bytes for two zones, at indices 7 and 8.
        byte[] flags = Arrays.copyOf(evo.prepare_EVO_5_(0x0C, 2, true, false), 8 + 2 + 1);
        flags[7] = 0x08;            // zone 1 bypassed
        flags[8] = 0x40;            // zone 2 in alarm
        evo.processCommand(PNEVO.sealed(flags), null, null);
        assertTrue(evo._zones.get(0).bypassed());
        assertTrue(evo._zones.get(1).inAlarm());
        // troubles as on MG/SP: byte 1 0x40 GSM no service, byte 5 0x08 PCS supervision lost
        byte[] troubles = Arrays.copyOf(evo.prepare_EVO_5_(0x01, 64, true, false), 8 + 64 + 1);
        troubles[7 + 1] = 0x40;
        troubles[7 + 5] = 0x08;
        evo.processCommand(PNEVO.sealed(troubles), null, null);
        assertTrue(evo.communicationGsmNoService());
        assertTrue(evo.supervisionPCSLost());
    }

    /** The EVOHD versions built for 6.90, 7.10, 7.15 and 7.40 support what their EVO192 twins support. */
    @Test
    public void evohdVersionsSupportWhatTheirEvo192TwinsSupport() throws Exception {
        // The module type is set before the twins are built, since every twin gets this module.
        module.moduleType = "IP150+";
        // In each pair the EVOHD version comes first and its EVO192 twin second, both built with
        // the same identity string.
        PNEVO[][] twins = {{new PNEVOHDV6_90("05000001", null, module), new PNEVO192V6_90("05000001", null, module)},
                {new PNEVOHDV7_10("05000001", null, module), new PNEVO192V7_10("05000001", null, module)},
                {new PNEVOHDV7_15("05000001", null, module), new PNEVO192V7_15("05000001", null, module)},
                {new PNEVOHDV7_40("05000001", null, module), new PNEVO192V7_40("05000001", null, module)}};
        for (PNEVO[] twin : twins) {
            assertEquals(twin[1].supportZoneAssignment(), twin[0].supportZoneAssignment());
            assertEquals(twin[1].getPgmZoneAssignmentFailDelay(2), twin[0].getPgmZoneAssignmentFailDelay(2));
            // Lock frames for door index 3 must match byte for byte, not just in length.
            assertArrayEquals(twin[1].prepare_EVO_4_Door_(new DoorModel[]{twin[1]._doors.get(3)}, PNEVO.DOOR_LOCK),
                    twin[0].prepare_EVO_4_Door_(new DoorModel[]{twin[0]._doors.get(3)}, PNEVO.DOOR_LOCK));
            assertEquals(twin[1].supportsPanic(), twin[0].supportsPanic());
            assertEquals(twin[1].supportsClearAlarmInMemory(), twin[0].supportsClearAlarmInMemory());
            assertEquals(twin[1].supportsActionCommands(), twin[0].supportsActionCommands());
        }
    }

    @Test
    public void doorCommandsCarryTheDoorMapAndTheUser() throws Exception {
        PNEVO192V7_10 evo = new PNEVO192V7_10("05000001", null, null);
        evo._userId = 0x0102;
        DoorModel[] door10 = {evo._doors.get(10)};
        // For door index 10, byte 8 carries its bit in the door map, byte 11 carries the action,
        // and byte 15 carries 0x02, the low byte of _userId 0x0102. Byte 17 is the checksum of
        // bytes 1 to 16.
        byte[] cmd = evo.prepare_EVO_4_Door_(door10, PNEVO.DOOR_UNLOCK_PRESET);
        assertEquals(0x04, cmd[8]);
        assertEquals(PNEVO.DOOR_UNLOCK_PRESET, cmd[11]);
        assertEquals(0x02, cmd[15]);
        assertEquals(PNPanel.checksum(Arrays.copyOfRange(cmd, 1, 17), 16), cmd[17]);
        // The older EVO48 frame starts with its own length minus one, and byte 7 is 0x01 for door
        // index 0.
        byte[] older = new PNEVO48("03000001", null, null).prepare_EVO_4_Door_(new DoorModel[]{evo._doors.get(0)}, PNEVO.DOOR_LOCK);
        assertEquals(older.length - 1, older[0]);
        assertEquals(0x01, older[7]);
    }
}
