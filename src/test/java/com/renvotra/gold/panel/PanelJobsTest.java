/*
 * Runs the panel jobs end to end over a real socket. Each test starts a separate Java process
 * running PanelHost for one panel family and reads the port it listens on from its first output
 * line. connect logs in to the module by hand, as ConnectionResult and a hand-built login packet,
 * then builds a PNNeware and lets it log in to the panel with the user code. run turns commands
 * that take arrays of success and failure callbacks into one string result. stop runs after every
 * test; unlockDoor calls it itself before restarting the host with the evo family.
 */
package com.renvotra.gold.panel;

import com.renvotra.gold.*;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.ConnectionResult;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.StaticIpData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The panel jobs through PNNeware and the MG/SP classes against the panel stand-in (stubs/panel). */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPdxAes128Ecb.class)
public class PanelJobsTest {

    /**
     * The host process, its port and the logged-in module are shared by the test methods. host is
     * replaced by every startHost. module is set only when connect gets past the module login.
     */
    Process host;
    int port;
    PNNeware module;

    /** A fresh panel for each test: "mgsp" (SP6000) or "evo" (EVO192). */
    void startHost(String family) throws Exception {
        // The host source file is launched directly with the JVM running the tests. "paradox" and
        // "1234" are the module password and user code that the tests' successful logins use. The
        // host's error output is merged into the stream read below.
        host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/panel/PanelHost.java", "0",
                "paradox", "1234", family).redirectErrorStream(true).start();
        // readLine blocks until the host prints its first line, which must read "listening
        // <port>". For example, "listening 40123" gives port 40123. Any other text makes substring
        // or parseInt throw, and the test fails before connecting.
        String line = new BufferedReader(new InputStreamReader(host.getInputStream())).readLine();
        port = Integer.parseInt(line.substring("listening ".length()));
    }

    @Before
    public void startMgsp() throws Exception {
        startHost("mgsp");
    }

    @After
    public void stop() {
        // module is still null if no test connected, or if the only connect was refused at the
        // module password. The panel is shut down before the host it talks to is destroyed.
        if (module != null) module._panel.shutdown();
        host.destroy();
    }

    /** The site as the app keeps it: a static IP and port; the module login as the app sends it. */
    PNNeware connect(String modulePassword, String userCode) throws Exception {
        SitesFromDbModel site = new SitesFromDbModel();
        site.setStaticIpData(new StaticIpData("127.0.0.1", port, "", 0));
        // The connection opens on the local IP and port read back from the site's static IP data,
        // so the site and the socket agree.
        ConnectionResult cr = new ConnectionResult(site.getStaticIpData().getLocalIp(), site.getStaticIpData().getLocalPort());
        cr.site = site;
        cr.connect(false);
        // The cryptor is keyed with the module password before the login body is encrypted below.
        cr.initCryptor(modulePassword, false);
        PNNewareCommand login = new PNNewareCommand(0xF0, 0, modulePassword.getBytes(StandardCharsets.UTF_8));
        PNNewarePacket packet = new PNNewarePacket(cr.cryptor.encrypt(login.data()), true);
        packet.SET_HDR_ID(0xAA);
        // LL carries the length of the plain command data, while the packet body is the encrypted
        // form.
        packet.SET_HDR_LL(login.data().length);
        packet.SET_HDR_CD(3);
        packet.SET_HDR_FL(0x50);
        packet.SET_HDR_CM(login.cmd());
        packet.SET_HDR_SC(login.subcmd());
        packet.SET_HDR_SB(0);
        packet.SET_HDR_ET(cr.cryptor.getType().getCode());
        cr.socket.getOutputStream().write(packet.GetPacket());
        DataInputStream in = new DataInputStream(cr.socket.getInputStream());
        // The reply is read as a fixed 16-byte header, then a body whose length the header's LL
        // field gives. readFully blocks until every byte arrives, or throws if the host closes the
        // socket.
        byte[] header = new byte[16];
        in.readFully(header);
        byte[] body = new byte[new PNNewarePacket(ByteBuffer.wrap(header)).GET_HDR_LL()];
        in.readFully(body);
        PNNewarePacketReply reply = new PNNewarePacketReply(body);
        // A nonzero RR means the module password was refused. null is returned before module is
        // assigned, so module keeps whatever it held before.
        if (reply.GET_REP_RR() != 0) return null;
        // Bytes 25 to 61 of the reply become cr.p, 37 bytes. This is the same length
        // PanelRulesTest builds by hand for its identity.
        cr.p = ArraysEx.copyOfRange(reply.GetPacket(), 25, 62);
        cr._swVer = reply.GET_REP_SV();
        cr._swRev = reply.GET_REP_SR();
        cr._serNo = reply.GET_REP_SN();
        cr.moduleConnected = true;
        // The user code goes to the RuntimeStatusManager singleton before module.connect(). With a
        // wrong code, connect() still returns true: the refusal shows only in
        // _flags.panelConnected and _error.
        RuntimeStatusManager.getInstance().setUserCodeForLoginCall(userCode);
        Context context = RuntimeEnvironment.getApplication();
        module = new PNNeware(context, site, cr);
        assertTrue(module.connect());
        return module;
    }

    /** Runs a command and answers what its reply said: null on success, else the refusal. */
    static String run(java.util.function.BiFunction<TAction<String>[], TAction<String>[], Boolean> command) {
        // The callbacks append to result, and only the first entry is returned. The command's own
        // return value must be true. result is read as soon as the command returns, so a command
        // that answers later gives "no reply". For example, a failure callback called with 4 gives
        // "refused 4".
        List<String> result = new ArrayList<>();
        @SuppressWarnings("unchecked") TAction<String>[] good = new TAction[]{p -> result.add("ok")};
        @SuppressWarnings("unchecked") TAction<String>[] bad = new TAction[]{p -> result.add("refused " + p)};
        assertTrue(command.apply(good, bad));
        return result.isEmpty() ? "no reply" : result.get(0);
    }

    /**
     * The cast fails for the evo family, so unlockDoor reads module._panel itself.
     */
    PNMGSP panel() {
        return (PNMGSP) module._panel;
    }

    @Test
    public void connectAndLogIn_wrongCodesRefused() throws Exception {
        assertNull(connect("wrong", "1234"));
        connect("paradox", "9999");
        assertFalse(module._flags.panelConnected);
        assertEquals(R.string.InvalidusercodeCOLON, module._error);
        // The panel from the refused user code is shut down before the next login builds a new
        // module.
        panel().shutdown();
        connect("paradox", "1234");
        assertTrue(module._flags.panelConnected);
        assertTrue(module._panel instanceof PNSP6000V7_30);
        assertEquals("7.30.5", module._panel.getPanelVersion());
    }

    @Test
    public void readAreasZonesAndTroubles() throws Exception {
        connect("paradox", "1234");
        assertTrue(panel().readSystemStatus());
        assertEquals("House", panel()._areas.get(0).getLabel());
        assertEquals(2, panel()._areas.get(0).status());
        assertEquals("Front door", panel()._zones.get(0).label());
        assertTrue(panel()._areas.get(0).zonesContains(panel()._zones.get(0)));
        assertTrue(panel()._areas.get(1).zonesContains(panel()._zones.get(3)));
        assertEquals("Window", panel().openedZones().get(0).label());
        assertTrue(panel().powerAcFailure());
        assertTrue(panel().hasTrouble());
    }

    @Test
    public void armStaySleepDisarm() throws Exception {
        connect("paradox", "1234");
        // These are the area statuses expected after each action, index for index: full arm 1,
        // stay 5, sleep 4, disarm 2. Area 1 is used because area 0 is refused a full arm while its
        // zone is open; see bypassLetsAnAreaWithAnOpenZoneArm.
        int[] expected = {1, 5, 4, 2};
        PNPanel.AreaAction[] actions = {PNPanel.AreaAction.acFullArm, PNPanel.AreaAction.acStayArm,
                PNPanel.AreaAction.acSleepArm, PNPanel.AreaAction.acDisarm};
        for (int i = 0; i < actions.length; i++) {
            PNPanel.AreaAction action = actions[i];
            assertEquals("ok", run((g, b) -> panel().setAreaArmingLevel(1, action, false, false, g, b)));
            assertTrue(panel().readSystemStatus());
            assertEquals(action.name(), expected[i], panel()._areas.get(1).status());
        }
    }

    @Test
    public void bypassLetsAnAreaWithAnOpenZoneArm() throws Exception {
        connect("paradox", "1234");
        assertEquals("refused 4", run((g, b) -> panel().setAreaArmingLevel(0, PNPanel.AreaAction.acFullArm, false, false, g, b)));
        // Zone index 4 is the one whose bypass lets area 0 arm. window is the panel's own Zone
        // object, so the status read later updates it in place.
        Zone window = panel()._zones.get(4);
        assertEquals("ok", run((g, b) -> panel().setZoneBypass(new Zone[]{window}, true, g, b)));
        assertEquals("ok", run((g, b) -> panel().setAreaArmingLevel(0, PNPanel.AreaAction.acFullArm, false, false, g, b)));
        assertTrue(panel().readSystemStatus());
        assertTrue(window.bypassed());
        assertEquals(1, panel()._areas.get(0).status());
    }

    @Test
    public void switchPgm() throws Exception {
        connect("paradox", "1234");
        // PGM index 1 is switched on and then off. Each change is checked only after a fresh
        // status read.
        assertEquals("ok", run((g, b) -> panel().setPgm(1, 1, g, b)));
        assertTrue(panel().readSystemStatus());
        assertEquals(Pgm.PGM_STATE_ON, panel()._pgms.get(1).state());
        assertEquals("ok", run((g, b) -> panel().setPgm(1, 0, g, b)));
        assertTrue(panel().readSystemStatus());
        assertEquals(Pgm.PGM_STATE_OFF, panel()._pgms.get(1).state());
    }

    @Test
    public void unlockDoor() throws Exception {
        // The mgsp host is ended here and an evo host is started. The @After stop then ends this
        // one.
        stop();
        startHost("evo");
        connect("paradox", "1234");
        PNEVO evo = (PNEVO) module._panel;
        assertTrue(evo instanceof PNEVO192V7_40);
        DoorModel office = evo._doors.get(0);
        assertEquals("ok", run((g, b) -> evo.unlockDoorPresetTime(new DoorModel[]{office}, true, g, b)));
        assertTrue(evo.readSystemStatus());
        assertEquals(DoorModel.DOOR_STATE_UNLOCKED, office.state());
        assertEquals(1, evo.doorUnlockedCount());
    }

    @Test
    public void readUsers() throws Exception {
        connect("paradox", "1234");
        List<String> done = new ArrayList<>();
        @SuppressWarnings("unchecked") TAction<String>[] good = new TAction[]{p -> done.add("ok")};
        // The users arrive asynchronously. The polling waits up to 50 × 100 ms = 5 s, and "[ok]"
        // proves the success callback ran exactly once. No failure actions are passed.
        panel().getUsersFromPanel(good, null);
        for (int i = 0; i < 50 && done.isEmpty(); i++) Thread.sleep(100);
        assertEquals("[ok]", done.toString());
        assertEquals("Anna", panel()._users.get(1).getUserLabel());
        assertTrue(UtilsKt.isValidPanelUser(module, panel()._users.get(1)));
        // The user at index 1 counts as a valid panel user and the one at index 5 does not.
        assertFalse(UtilsKt.isValidPanelUser(module, panel()._users.get(5)));
    }

    /** A zone linked to a PGM with a delay of 1:30: the caller hears back once both of the panel's writes are done. */
    @Test
    public void zoneAssignmentReportsItsWrites() throws Exception {
        connect("paradox", "1234");
        List<String> done = new ArrayList<>();
        // The value 90 is the 1:30 delay in seconds. The callbacks are single lambdas rather than
        // arrays. The test uses the same 5 s polling as readUsers, and "[ok]" means that only one
        // report came for both writes.
        assertTrue(panel().setZoneAssignmentAndTimer(1, 1, false, 90, true, p -> done.add("ok"), p -> done.add("refused " + p)));
        for (int i = 0; i < 50 && done.isEmpty(); i++) Thread.sleep(100);
        assertEquals("[ok]", done.toString());
    }
}
