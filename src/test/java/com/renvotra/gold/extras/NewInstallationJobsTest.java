/*
 * Runs the new installation wizard against the cloud server that CloudTestSupport provides as
 * cloud. Each run goes from the site list's menu through the system settings screen to the
 * wizard's first screen, with a scanned panel code. Tests seed the server with modules, users and
 * installers, fill in the wizard's fields and wait with idleUntil for its lookups to update the
 * screen. They cover making a site and reaching token activation, creating an app user and its
 * confirmation dialog, a user not yet active, the scan screen's typed-code dialog and choosing the
 * camera's Wi-Fi network from scan results. newSiteScreen gives several tests the same entry path,
 * and network builds their ScanResult values.
 */
package com.renvotra.gold.extras;

import static com.renvotra.gold.AppRunner.idleUntil;
import static com.renvotra.gold.extras.StartJobsTest.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotra.gold.Activities.ActivitiesForNewInstallation.CreateNewUserPmhActivity;
import com.renvotra.gold.Activities.ActivitiesForNewInstallation.NeedToCreateNewSiteActivity;
import com.renvotra.gold.Activities.ActivitiesForNewInstallation.NetworkSelectionFromDeviceListActivity;
import com.renvotra.gold.Activities.ActivitiesForNewInstallation.PirConfigurationActivity;
import com.renvotra.gold.Activities.ActivitiesForNewInstallation.QrCodeGeneratorActivity;
import com.renvotra.gold.Activities.ScanCodeActivity;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Activities.SystemSettingsActivity;
import com.renvotra.gold.Activities.TokenActivationActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Dialogs.PendingDevicesFragment;
import com.renvotra.gold.Fragments.InputDialogFragment;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.volley.CloudTestSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

/** The new installation wizard from the site list's menu, against the cloud stand-in. */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPjnathManager.class)
public class NewInstallationJobsTest extends CloudTestSupport {
    /** The wizard's first screen, as the site list's "new installation" menu opens it, with the panel's QR code scanned. */
    NeedToCreateNewSiteActivity newSiteScreen(String scanned) {
        Activity sites = Robolectric.buildActivity(SitesListActivity.class).setup().get();
        // The menu item opens the system settings screen first; its create button then starts the
        // wizard.
        shadowOf(sites).clickMenuItem(SitesListActivity.MENU_ID_NEW_INSTALLATION);
        Intent history = nextStartedActivity(sites);
        assertEquals(SystemSettingsActivity.class.getName(), history.getComponent().getClassName());
        Activity systemSettings = Robolectric.buildActivity(SystemSettingsActivity.class, history).setup().get();
        systemSettings.findViewById(R.id.btn_create).performClick();
        Intent create = nextStartedActivity(systemSettings);
        NeedToCreateNewSiteActivity screen = Robolectric.buildActivity(NeedToCreateNewSiteActivity.class, create).setup().get();
        // On start the wizard asks ScanCodeActivity for a result; answering with a scan_value
        // extra hands it the panel's code without a camera.
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_value", scanned));
        return screen;
    }

    @Test
    public void aNewSiteIsMadeFromThePanelsModulesAndGoesOnToItsTokenActivation() {
        cloud.addModule("71000001", "00:1A:2B:3C:4D:5E", "IP150", "0511AABB");
        // The second module is the camera on the same panel serial; its ipAddress and port are
        // added to the record the server returns.
        JsonObject camera = cloud.addModule("E3A1B2C3", "00:11:22:33:44:55", "HD77", "0511AABB");
        camera.addProperty("ipAddress", "127.0.0.1");
        camera.addProperty("port", 8080);
        JsonObject user = new JsonObject();
        user.addProperty("active", true);
        // An active user for the owner's e-mail, so that e-mail's lookup succeeds.
        cloud.users.put("owner@example.com", user);
        cloud.installers.put("fitter@example.com", "pw");

        NeedToCreateNewSiteActivity screen = newSiteScreen("PNL-0511AABB");
        // The panel serial field holds the serial taken from the scanned code, 0511AABB for
        // PNL-0511AABB.
        assertEquals("0511AABB", ((EditText) screen.findViewById(R.id.panel_serial_place_holder)).getText().toString());
        PendingDevicesFragment devices = (PendingDevicesFragment) screen.getFragmentManager().findFragmentById(R.id.pending_devices_fragment);
        // Both modules seeded on this panel must be listed before the site form is checked.
        idleUntil(() -> devices.devices != null && devices.devices.size() == 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.siteContainer).getVisibility());

        ((EditText) screen.findViewById(R.id.new_site_id_place_holder)).setText("shop");
        ((EditText) screen.findViewById(R.id.email_place_holder)).setText("owner@example.com");
        // The owner's e-mail is looked up in the background; the result lands in the static
        // tokenForSwanByEmail map, which outlives this test.
        idleUntil(() -> NeedToCreateNewSiteActivity.tokenForSwanByEmail.containsKey("owner@example.com"));
        // a registered installer's e-mail is accepted (an unknown one would stop the wizard here)
        ((EditText) screen.findViewById(R.id.installer_email_place_holder)).setText("fitter@example.com");
        ImageView installerCheck = screen.findViewById(R.id.installer_email_check);
        idleUntil(() -> installerCheck.getVisibility() == View.VISIBLE);
        // The check icon's drawable level marks the result; a registered installer must give the
        // positive level.
        assertEquals(NeedToCreateNewSiteActivity.INDICATOR_LEVEL_POSITIVE, installerCheck.getDrawable().getLevel());

        // a Wi-Fi camera can be added now: through its QR code
        screen.findViewById(R.id.add_wifi_camera).performClick();
        assertEquals(QrCodeGeneratorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the camera can be configured now: its PIR screen opens (the next poll lists it with the button)
        ListAdapter before = devices.modulesFromPanel.getAdapter();
        // Ten virtual seconds let the devices fragment poll again; an adapter other than the one
        // saved in before means the list was rebuilt with the configure button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idleUntil(() -> devices.modulesFromPanel.getAdapter() != before);
        shadowOf(devices.modulesFromPanel).populateItems();
        // Row 0 is the camera here; its configure button shows only in the rebuilt list.
        View configure = devices.modulesFromPanel.getChildAt(0).findViewById(R.id.wifi_settings_change);
        assertEquals(View.VISIBLE, configure.getVisibility());
        configure.performClick();
        Intent pir = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PirConfigurationActivity.class.getName(), pir.getComponent().getClassName());
        // The PIR screen receives the camera's serial in the serial extra.
        assertEquals("E3A1B2C3", pir.getStringExtra("serial"));

        // Next stores the site in the login site data, read back below, before opening token
        // activation.
        screen.findViewById(R.id.pmh_next_Btn).performClick();
        Intent token = nextStartedActivity(screen);
        assertEquals(TokenActivationActivity.class.getName(), token.getComponent().getClassName());
        SitesFromDbModel site = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        assertEquals("shop", site.getSiteUserId());
        assertEquals("0511AABB", site.getPanelSerialNo());
        assertEquals("fitter@example.com", site.getInstallerEmail());
        // The modules JSON holds the serials of both seeded modules.
        assertTrue(site.getModulesToRegister().contains("\"serial\":\"71000001\""));
        assertTrue(site.getModulesToRegister().contains("\"serial\":\"E3A1B2C3\""));
    }

    /** The scan screen's button for typing the code opens the input dialog with its QR icon drawn at the input's end. */
    @Test
    public void theCodeTypedByHandHasItsQrIconDrawn() {
        // the wizard's scan screen, as its first screen starts it
        ScanCodeActivity screen = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        // The button shows an InputDialogFragment tagged with its class name, which is how it is
        // found here.
        screen.findViewById(R.id.enterSerialBtn).performClick();
        InputDialogFragment dialog = (InputDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(InputDialogFragment.class.getName());
        TextView input = dialog.requireView().findViewById(R.id.inputView);
        // Index 2 of getCompoundDrawables is the right-hand drawable; non-empty bounds show the QR
        // icon was sized for drawing.
        assertFalse(input.getCompoundDrawables()[2].getBounds().isEmpty());
    }

    @Test
    public void aNewAppUserIsCreatedAndTheEmailSentIsShown() {
        NeedToCreateNewSiteActivity wizard = newSiteScreen("PNL-0511AABB");
        wizard.findViewById(R.id.create_new_user_btn).performClick();
        Intent next = nextStartedActivity(wizard);
        assertEquals(CreateNewUserPmhActivity.class.getName(), next.getComponent().getClassName());

        CreateNewUserPmhActivity screen = Robolectric.buildActivity(CreateNewUserPmhActivity.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.email_address_input)).setText("new@example.com");
        ((EditText) screen.findViewById(R.id.first_name_input)).setText("Ada");
        ((EditText) screen.findViewById(R.id.last_name_input)).setText("Lovelace");
        ((EditText) screen.findViewById(R.id.phone_input)).setText("1234");
        screen.findViewById(R.id.pmh_account_register_Btn).performClick();
        // The four-digit phone is rejected before any request, so the server's users stay empty.
        assertTrue(cloud.users.isEmpty());   // a phone of four digits is too short

        ((EditText) screen.findViewById(R.id.phone_input)).setText("5550123");
        screen.findViewById(R.id.pmh_account_register_Btn).performClick();
        // Waits for both the new user record and the button being enabled again, which happens
        // once the request is done.
        idleUntil(() -> cloud.users.containsKey("new@example.com") && screen.findViewById(R.id.pmh_account_register_Btn).isEnabled());
        JsonObject created = cloud.users.get("new@example.com");
        assertEquals("Ada", created.get("firstName").getAsString());
        // A user created here starts inactive.
        assertFalse(created.get("active").getAsBoolean());
        // The confirmation dialog puts its message, with the e-mail, in a custom title view.
        View sent = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView();
        assertTrue(((TextView) sent.findViewById(R.id.error_code_desc)).getText().toString().contains("new@example.com"));
        sent.findViewById(R.id.continue_btn_alert).performClick();
        // Continuing from the dialog finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aResultDismissedWithBackLetsTheNextSubmitShowItsResult() {
        NeedToCreateNewSiteActivity wizard = newSiteScreen("PNL-0511AABB");
        wizard.findViewById(R.id.create_new_user_btn).performClick();
        CreateNewUserPmhActivity screen = Robolectric.buildActivity(CreateNewUserPmhActivity.class, nextStartedActivity(wizard)).setup().get();
        ((EditText) screen.findViewById(R.id.email_address_input)).setText("new@example.com");
        ((EditText) screen.findViewById(R.id.first_name_input)).setText("Ada");
        ((EditText) screen.findViewById(R.id.last_name_input)).setText("Lovelace");
        ((EditText) screen.findViewById(R.id.phone_input)).setText("5550123");
        screen.findViewById(R.id.pmh_account_register_Btn).performClick();
        // Waits until the first result dialog is showing.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.cancel();   // the back key
        // Idling runs the cancel's callbacks before the second submit.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) screen.findViewById(R.id.email_address_input)).setText("other@example.com");
        screen.findViewById(R.id.pmh_account_register_Btn).performClick();
        idleUntil(() -> cloud.users.containsKey("other@example.com") && screen.findViewById(R.id.pmh_account_register_Btn).isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog must be showing, not the cancelled one again.
        assertTrue(second != first && second.isShowing());
        View sent = shadowOf(second).getCustomTitleView();
        assertTrue(((TextView) sent.findViewById(R.id.error_code_desc)).getText().toString().contains("other@example.com"));
    }

    @Test
    public void anAccountNotYetActivatedKeepsNextDisabled() {
        cloud.addModule("71000001", "00:1A:2B:3C:4D:5E", "IP150", "0511AABB");
        JsonObject user = new JsonObject();
        // An inactive user: the lookup finds the e-mail but the wizard may not go on with it.
        user.addProperty("active", false);
        cloud.users.put("pending@example.com", user);

        NeedToCreateNewSiteActivity screen = newSiteScreen("PNL-0511AABB");
        PendingDevicesFragment devices = (PendingDevicesFragment) screen.getFragmentManager().findFragmentById(R.id.pending_devices_fragment);
        idleUntil(() -> devices.devices != null && devices.devices.size() == 1);
        ((EditText) screen.findViewById(R.id.new_site_id_place_holder)).setText("shop");
        ((EditText) screen.findViewById(R.id.email_place_holder)).setText("pending@example.com");
        // The info line for this e-mail appears, the icon drops to the negative level and next
        // stays disabled.
        idleUntil(() -> screen.findViewById(R.id.email_doesnt_exit_info).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView check = screen.findViewById(R.id.success_fail_icon);
        assertEquals(NeedToCreateNewSiteActivity.INDICATOR_LEVEL_NEGATIVE, check.getDrawable().getLevel());
        assertFalse(screen.findViewById(R.id.pmh_next_Btn).isEnabled());
    }

    @Test
    public void theCamerasNetworkIsChosenFromTheScannedOnesEachListedOnceAndOnlyOn24GHz() {
        Context app = RuntimeEnvironment.getApplication();
        // Location permission and location mode are set so that the screen can read Wi-Fi scan
        // results.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Four results: HomeNet on 2437 and 5180 MHz, Office-5G on 5200 and Cafe on 2412. Keeping
        // only 2.4 GHz entries and HomeNet once leaves HomeNet and Cafe, the 2 rows checked below.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                network("HomeNet", 2437, "[WPA2-PSK-CCMP][ESS]"), network("HomeNet", 5180, "[WPA2-PSK-CCMP][ESS]"),
                network("Office-5G", 5200, "[WPA2-PSK-CCMP][ESS]"), network("Cafe", 2412, "[ESS]")));

        Activity qr = Robolectric.buildActivity(QrCodeGeneratorActivity.class).setup().get();
        // The QR screen starts the network chooser as soon as it is set up.
        Intent choose = shadowOf(qr).getNextStartedActivity();
        NetworkSelectionFromDeviceListActivity screen = Robolectric.buildActivity(NetworkSelectionFromDeviceListActivity.class, choose).setup().get();
        // The scan-results broadcast makes the screen read the results and hide its progress bar.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.device_networks);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.network_list_pb).getVisibility());

        // Row 0 is HomeNet, as the password dialog's title shows.
        list.performItemClick(null, 0, 0);
        View password = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView();
        assertEquals("HomeNet", ((TextView) password.findViewById(R.id.wifi_ssid_title)).getText().toString());
        ((EditText) password.findViewById(R.id.password_et)).setText("secret 1");
        password.findViewById(R.id.continue_btn_alert).performClick();
        assertTrue(screen.isFinishing());
        // The chosen SSID and the password, space included, go back to the caller in the ssid and
        // password extras.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("HomeNet", shadowOf(screen).getResultIntent().getStringExtra("ssid"));
        assertEquals("secret 1", shadowOf(screen).getResultIntent().getStringExtra("password"));
    }

    /**
     * Builds a ScanResult through its public fields; only SSID, frequency and capabilities are
     * set, the rest keep their defaults.
     */
    static ScanResult network(String ssid, int frequency, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.frequency = frequency;
        result.capabilities = capabilities;
        return result;
    }
}
