/*
 * Checks the app's cloud requests against a CloudStandIn that is started on a free loopback port
 * before each test and stopped after it. The @Before method points SwanInfo's cloud address and
 * its IP150 version URL at that port. It then seeds one site and one module that share a panel
 * serial. Each test changes or reads the CloudStandIn's data, runs an app request through
 * CloudTestSupport.run, and parses the reply with JSONObject or BasicConvertibleObject.fromJSON.
 */
package com.renvotra.gold.volley;

import static com.renvotra.gold.volley.CloudTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.ModuleVersionResponse;
import com.renvotra.gold.Models.PushUsersResponse;
import com.renvotra.stubs.cloud.CloudStandIn;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cloud jobs, through the app's requests against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudJobsTest {
    CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudStandIn(0).start();
        // The address has a port other than 443, so SwanInfo reaches it over plain HTTP, as
        // RequestRulesTest checks.
        SwanInfo.setActualSwan("127.0.0.1:" + cloud.port());
        SwanInfo.setJsonStringUrlIp150("http://127.0.0.1:" + cloud.port() + "/versions");
        cloud.addSite("home", "owner@example.com", "0511AABB", 30);
        // The module carries the site's panel serial. The first test expects a lookup by that
        // serial to report inSite together with this module.
        cloud.addModule("71000001", "00:1A:2B:3C:4D:5E", "IP150", "0511AABB");
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void modulesAreFoundByPanelSerial() throws Exception {
        JSONObject known = new JSONObject(run(new SwanV5Module(null).getModuleList("0511AABB")).data);
        assertTrue(known.getBoolean("inSite"));
        assertEquals("71000001", known.getJSONArray("module").getJSONObject(0).getString("serial"));

        // A serial with no module gives inSite false and an empty module array rather than an
        // error.
        JSONObject unknown = new JSONObject(run(new SwanV5Module(null).getModuleList("0511FFFF")).data);
        assertFalse(unknown.getBoolean("inSite"));
        assertEquals(0, unknown.getJSONArray("module").length());
    }

    @Test
    public void newVersionCheckReportsAnUpgrade() {
        cloud.latestAppVersion = "2.8.1";
        cloud.minimumAppVersion = "2.7.0";
        // The app version 2.7.7 lies between the minimum 2.7.0 and the latest 2.8.1. So an upgrade
        // is offered, but it is not required.
        SwanGetNewAppVersion.AppVersionData answer = BasicConvertibleObject.fromJSON(
                run(new SwanGetNewAppVersion("2.7.7", null)).data, SwanGetNewAppVersion.AppVersionData.class);
        assertEquals("2.8.1", answer.appVersion.latestVersion);
        assertTrue(answer.appVersion.upgradeAvailable);
        assertFalse(answer.appVersion.mustUpgrade);
    }

    @Test
    public void moduleUpgradeInfoListsTheModulesVersions() {
        cloud.versions.add(version("IP150", "5.0.10"));
        cloud.versions.add(version("IP150", "5.1.2"));
        cloud.versions.add(version("PCS265", "2.0.1"));
        // Three versions are seeded, but only the two IP150 entries are expected for this IP150
        // module. getVersion must pick 5.1.2, the later-added and higher of the two.
        ModuleVersionResponse answer = BasicConvertibleObject.fromJSON(
                run(new SwanGetModuleVersions2("71000001", null, null)).data, ModuleVersionResponse.class);
        assertEquals(2, answer.versionList.size());
        assertEquals("5.1.2", answer.getVersion("IP150").version);
    }

    @Test
    public void pushSettingsOfAUserAreRegisteredAndListed() {
        // User 3 is registered with flags true, false, true. The only false flag, the second, is
        // expected back as armDisarm.
        run(new SwanV1PushUserConfig("home", "owner@example.com", 3, new PushUsersResponse.PushSettings(true, false, true), null));
        PushUsersResponse users = BasicConvertibleObject.fromJSON(
                run(new SwanV1PushUsers("home", "owner@example.com", null)).data, PushUsersResponse.class);
        assertEquals(1, users.users.size());
        assertEquals(3, users.users.get(0).userId);
        assertTrue(users.users.get(0).masterSettings.alarmPanic);
        assertFalse(users.users.get(0).masterSettings.armDisarm);
    }

    /**
     * Builds one version-list entry with Type, Version and FileName keys. The file name follows
     * the pattern type_version.puf, for example IP150_5.1.2.puf.
     */
    static JsonObject version(String type, String number) {
        JsonObject version = new JsonObject();
        version.addProperty("Type", type);
        version.addProperty("Version", number);
        version.addProperty("FileName", type + "_" + number + ".puf");
        return version;
    }
}
