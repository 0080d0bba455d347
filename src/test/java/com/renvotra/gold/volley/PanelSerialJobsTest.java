/*
 * Drives InstallerAccessAddSiteActivity against a CloudStandIn on a loopback port that knows one
 * installer and one module under a panel serial. Before each test, the same installer credentials
 * are stored in InstallerPreferencesManager and its site list is emptied, so the size check starts
 * from zero. addPanelAccount fills and submits the form. The test then waits with idleUntil for
 * either the screen to finish or an InfoDialog to show.
 */
package com.renvotra.gold.volley;

import static com.renvotra.gold.AppRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Dialogs.InfoDialog;
import com.renvotra.gold.Managers.InstallerPreferencesManager;
import com.renvotra.gold.R;
import com.renvotra.gold.customs.TextInputEditText;
import com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteActivity;
import com.renvotra.stubs.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A panel is looked up in the cloud by its serial from the installer's add-panel-account screen. */
@RunWith(AppRunner.class)
public class PanelSerialJobsTest {
    CloudStandIn cloud;
    InstallerPreferencesManager installer;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudStandIn(0).start();
        SwanInfo.setActualSwan("127.0.0.1:" + cloud.port());
        // The same email and password are given to the preferences below, so the screen's requests
        // carry credentials the cloud knows.
        cloud.installers.put("installer@example.com", "secret");
        // The known case submits this module's serial. The other serial matches no module.
        cloud.addModule("71000001", "00:1A:2B:3C:4D:5E", "IP150", "29123456");
        installer = InstallerPreferencesManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        installer.setInstallerEmail("installer@example.com");
        installer.setInstallerPassword("secret");
        installer.getSiteList().clear();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** The add screen as the installer's site list menu opens it; the form filled and submitted. */
    static InstallerAccessAddSiteActivity addPanelAccount(String label, String serial) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        InstallerAccessAddSiteActivity screen = Robolectric.buildActivity(InstallerAccessAddSiteActivity.class).setup().get();
        ((TextInputEditText) screen.findViewById(R.id.accountLabel)).setText(label);
        ((TextInputEditText) screen.findViewById(R.id.panelSerial)).setText(serial);
        // Submitting starts the cloud lookup, which answers asynchronously. Callers therefore wait
        // with idleUntil rather than asserting at once.
        screen.findViewById(R.id.submitBtn).performClick();
        return screen;
    }

    @Test
    public void aKnownSerialIsAddedAndAnUnknownOneGetsTheScreensMessage() {
        InstallerAccessAddSiteActivity known = addPanelAccount("Alpine farm", "29123456");
        idleUntil(known::isFinishing);
        // A found serial finishes the screen with RESULT_OK and stores a site with that serial as
        // the list's first entry.
        assertEquals(Activity.RESULT_OK, shadowOf(known).getResultCode());
        assertEquals("29123456", installer.getSiteList().get(0).panelSerial);

        addPanelAccount("Nowhere", "29FFFFFF");
        // Waits until the latest dialog is an InfoDialog and is showing, so the message is not
        // read from an earlier or unshown dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.installer_access_add_site_fail_message),
                ((TextView) shown.findViewById(R.id.info_dialog_message)).getText().toString());
        // The failed lookup adds nothing, so the list still holds only the known panel.
        assertEquals(1, installer.getSiteList().size());
    }
}
