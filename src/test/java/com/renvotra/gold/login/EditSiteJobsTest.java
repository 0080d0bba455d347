package com.renvotra.gold.login;

import static com.renvotra.gold.AppRunner.idleUntil;
import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renvotra.gold.Activities.EditSiteActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "Edit site" from the panel screen of CloudLoginJobsTest's cloud site: its installer, its e-mail, its rename and a camera's removal. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class EditSiteJobsTest {
    final CloudLoginJobsTest site = new CloudLoginJobsTest();
    // Stays null when a test fails before the activity opens, so stop() skips closing it.
    ActivityController<EditSiteActivity> edit;

    @Before
    public void start() throws Exception {
        site.startStandIns();
    }

    @After
    public void stop() throws Exception {
        // The try/finally makes site.stop() run even if closing the activity throws.
        try {
            if (edit != null) edit.pause().stop().destroy();   // its camera polls run while it is in front
        } finally {
            site.stop();
        }
    }

    /** Logs in to the site from the site list and, once its cameras are logged in, opens the panel screen's "Edit site". */
    EditSiteActivity editSite() {
        site.logInFromTheSiteList();
        // With no cameras the stream is empty and allMatch is true, so tests that add none pass at
        // once.
        idleUntil(() -> RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList()
                .stream().allMatch(CameraFromSwanModel::isLoggedIn));
        TabMainPanel panel = site.panelLogin.screen.get();
        // The same menu is prepared again on each poll, because item 101 is added only once the
        // screen knows the user is the master.
        RoboMenu menu = new RoboMenu(panel);
        waitFor(() -> {   // once the user is known as the master
            panel.onPrepareOptionsMenu(menu);
            return menu.findItem(101) != null;
        });
        panel.onOptionsItemSelected(menu.findItem(101));
        // One-element array so the lambda can keep the intent; each poll takes the next started
        // activity, skipping others until the EditSiteActivity one appears.
        Intent[] open = new Intent[1];
        waitFor(() -> (open[0] = shadowOf(panel).getNextStartedActivity()) != null
                && EditSiteActivity.class.getName().equals(open[0].getComponent().getClassName()));
        // setup() runs create, start and resume; the controller is kept in the field so stop() can
        // close it.
        edit = Robolectric.buildActivity(EditSiteActivity.class, open[0]).setup();
        return edit.get();
    }

    /** The change asked for is confirmed by the link the cloud e-mails to the owner: he follows it, then presses the app's OK. */
    void confirmByEmail(Dialog asked) {
        // Waits for a new dialog, not the one that asked, that carries the OK button.
        waitFor(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn) != null);
        // The token must be activated before OK is pressed, since pressing OK checks the
        // confirmation.
        site.cloud.activatedTokens.add(site.cloud.tokens.get("owner@example.com"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
    }

    @Test
    public void installerEmailIsSetThenCleared() {
        // The installer account must exist in the cloud for the address to be accepted.
        site.cloud.installers.put("installer@example.com", "secret");
        EditSiteActivity edit = editSite();
        EditText shown = edit.findViewById(R.id.installerEmail);
        // Runs twice: first the address is set, then the empty entry removes it.
        for (String email : new String[] {"installer@example.com", ""}) {   // an empty entry clears it
            edit.findViewById(R.id.editInstallerEmail).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.category_textbox)).setText(email);
            dialog.findViewById(R.id.modify_SaveBtn).performClick();
            // Both the shown field and the cloud's first site record must show the entry; for the
            // empty pass both must be "".
            waitFor(() -> email.contentEquals(shown.getText()) && email.equals(site.cloud.sites.get(0).get("installerEmail").getAsString()));
        }
    }

    @Test
    public void siteIsEmailedToItsOwner() {
        EditSiteActivity edit = editSite();
        edit.findViewById(R.id.email_site).performClick();
        waitFor(() -> edit.findViewById(R.id.email_site).isEnabled());
        // The cloud records each e-mail request as JSON; the first names the owner and the site
        // "home".
        assertEquals("{\"email\":\"owner@example.com\",\"name\":\"home\"}", site.cloud.sentEmails.get(0).toString());
        assertEquals(TranslationManager.getString(R.string.email_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void siteIsRenamedOnceItsOwnerConfirms() {
        EditSiteActivity edit = editSite();
        edit.findViewById(R.id.edit_site_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.category_textbox)).setText("cottage");
        rename.findViewById(R.id.modify_SaveBtn).performClick();
        confirmByEmail(rename);
        // The rename must reach the screen, the cloud's site record and the locally stored site's
        // user id.
        waitFor(() -> "cottage".contentEquals(((EditText) edit.findViewById(R.id.pmh_site_name)).getText()));
        assertEquals("cottage", site.cloud.sites.get(0).get("name").getAsString());
        SitesRepository sites = new SitesRepository(RuntimeEnvironment.getApplication());
        sites.open();
        assertEquals("cottage", sites.getAllSites().get(0).getSiteUserId());
    }

    @Test
    public void cameraIsRemovedOnceItsOwnerConfirms() throws Exception {
        // Cameras are added before login so the site's camera list includes them.
        site.addCameras();
        EditSiteActivity edit = editSite();
        ListView cameras = edit.findViewById(R.id.cameras_to_update_activity_lv);
        // Lays out the list's rows so getChildAt(0) has a view to click.
        shadowOf(cameras).populateItems();
        String mac = ((CameraFromSwanModel) cameras.getAdapter().getItem(0)).getCameraMacAddress();
        View remove = cameras.getChildAt(0).findViewById(R.id.remove);
        assertEquals(View.VISIBLE, remove.getVisibility());   // the camera's master user
        remove.performClick();
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // "Yes"
        confirmByEmail(sure);
        // The list has dropped to one entry once the cloud removes the confirmed camera.
        waitFor(() -> cameras.getAdapter().getCount() == 1);
        // The removed camera's MAC must no longer appear among the cloud's modules.
        assertTrue(site.cloud.modules.stream().noneMatch(module -> module.get("mac").getAsString().equals(mac)));
    }
}
