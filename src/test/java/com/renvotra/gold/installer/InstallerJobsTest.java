package com.renvotra.gold.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;
import com.renvotra.gold.Managers.InstallerPreferencesManager;
import com.renvotra.gold.Models.V5Site;
import com.renvotra.gold.customs.TextInputEditText;
import com.renvotra.gold.installerAccess.main.InstallerAccessMainActivity;
import com.renvotra.stubs.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListFragment;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The installer jobs, from the screens the app opens, against the cloud and panel stand-ins. */
@RunWith(AppRunner.class)
public class InstallerJobsTest {
    CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        cloud = new CloudStandIn(0).start();
        SwanInfo.setActualSwan("127.0.0.1:" + cloud.port());
        SwanInfo.setJsonStringUrlIp150("http://127.0.0.1:" + cloud.port() + "/versions");
        cloud.installers.put("installer@example.com", "secret");
        cloud.addModule("71000001", "00:1A:2B:3C:4D:5E", "IP150+", "0511AABB");
        // the installer's own accounts are kept by the app in one manager for the process
        InstallerPreferencesManager preferences = InstallerPreferencesManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        preferences.setInstallerEmail(null);
        preferences.setInstallerPassword(null);
        preferences.getSiteList().clear();
    }

    /** Logged in as the installer, with his panel accounts. */
    static void loggedInWith(String... labelsAndSerials) {
        InstallerPreferencesManager preferences = InstallerPreferencesManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        preferences.setInstallerEmail("installer@example.com");
        preferences.setInstallerPassword("secret");
        for (int i = 0; i < labelsAndSerials.length; i += 2) {
            V5Site site = new V5Site();
            site.name = labelsAndSerials[i];
            site.panelSerial = labelsAndSerials[i + 1];
            preferences.getSiteList().add(site);
        }
    }

    /** The list of the installer's panel accounts (list type 0) in the site list holder's pager. */
    static RecyclerView panelAccountList(FragmentActivity activity) {
        for (Fragment host : activity.getSupportFragmentManager().getFragments())
            for (Fragment holder : host.getChildFragmentManager().getFragments())
                for (Fragment page : holder.getChildFragmentManager().getFragments())
                    if (page instanceof InstallerAccessSiteListFragment && page.requireArguments().getInt("list_type") == 0 && page.getView() != null)
                        return page.getView().findViewById(R.id.installer_access_site_list);
        return null;
    }

    static List<String> shownLabels(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.installer_access_site_label)).getText().toString());
        }
        return labels;
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Test
    public void siteListIsFilteredBySearchText() {
        loggedInWith("Alpine farm", "0511AABB", "Beta house", "0511CCDD", "Alpha shop", "0511EEFF");
        InstallerAccessMainActivity activity = Robolectric.buildActivity(InstallerAccessMainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.tabs) != null);
        // the installer's own panel accounts are the second tab
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor(() -> panelAccountList(activity) != null && shownLabels(panelAccountList(activity)).size() == 3);
        RecyclerView list = panelAccountList(activity);
        ((EditText) activity.findViewById(R.id.filter_search_input)).setText("  alp ");
        waitFor(() -> shownLabels(list).size() == 2);
        assertEquals(List.of("Alpine farm", "Alpha shop"), shownLabels(list));
    }

    @Test
    public void loginWithAnUnknownEmailShowsTheScreensError() {
        InstallerAccessMainActivity activity = Robolectric.buildActivity(InstallerAccessMainActivity.class).setup().get();
        TextInputEditText email = activity.findViewById(R.id.email);
        TextInputEditText password = activity.findViewById(R.id.password);
        // a malformed address is refused by the form itself
        email.editText.setText("not-an-address");
        password.editText.setText("secret");
        activity.findViewById(R.id.submitBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(email.hasError());
        assertNull(ShadowDialog.getLatestDialog());
        // an address the cloud does not know gets the invalid-credentials message
        email.editText.setText("nobody@example.com");
        activity.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.info_dialog_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(TranslationManager.getString(R.string.invalid_credentials),
                ((TextView) dialog.findViewById(R.id.info_dialog_message)).getText().toString());
    }
}
