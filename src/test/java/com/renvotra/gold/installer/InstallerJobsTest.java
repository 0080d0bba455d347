/*
 * Runs installer workflows through the app's own activities and fragments under Robolectric. Each
 * test talks to a local HTTP cloud server and, for panel work, to a separate Java process whose
 * output lines are collected as panelEvents. The @Before step starts the cloud, points the app at
 * it and resets the process-wide singletons for preferences and runtime status. The @After steps
 * end any panel session, kill the process, clear FileProvider's cache and stop the cloud. Helpers
 * log in, open a panel account or a stored site, and walk option lists by item type, while waitFor
 * polls a condition and advances the main looper.
 */
package com.renvotra.gold.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;
import com.renvotra.gold.Managers.InstallerPreferencesManager;
import com.renvotra.gold.Models.V5Site;
import com.renvotra.gold.customs.TextInputEditText;
import com.renvotra.gold.Dialogs.SimpleDialog;
import com.renvotra.gold.Dialogs.ReplacePanelDialog;
import com.renvotra.gold.Fragments.ModuleUpgradeFragment;
import com.renvotra.gold.Fragments.FetchLogsFragment;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;
import com.google.gson.JsonObject;
import com.renvotra.gold.Activities.installer_access.InstallerAccessSiteOptionListActivity;
import com.renvotra.gold.Adapters.InstallerAccessSiteOptionListAdapter;
import com.renvotra.gold.Models.StaticIpData;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.ManagedConnection;
import com.renvotra.gold.Models.AreaControlModel;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Fragments.InstallerAccessLabelEditFragment;
import com.renvotra.gold.Activities.installer_access.InstallerAccessSiteLoginActivity;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.InstallerAccessModuleConfigurationFragment;
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationEmailDelegate;
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate;
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate;
import com.renvotra.gold.dataBinding.viewModels.InstallerAccessModuleConfigurationViewModel;
import com.renvotra.gold.Activities.installer_access.unlockPanel.UnlockPanelsActivity;
import com.renvotra.gold.Activities.installer_access.unlockPanel.preview.UnlockPanelPreviewActivity;
import com.braintreepayments.api.dropin.DropInActivity;
import com.renvotra.gold.installerAccess.main.InstallerAccessMainActivity;
import com.renvotra.gold.DraggableListAdapter.DraggableListAdapter;
import com.renvotra.stubs.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListFragment;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The installer jobs, from the screens the app opens, against the cloud and panel stand-ins. */
@RunWith(AppRunner.class)
public class InstallerJobsTest {
    /**
     * Created anew for each test in startCloud and stopped in stopCloud. Tests read back what it
     * recorded: installers, sites, resets, upgrades and versions.
     */
    CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        // Port 0 lets the system choose a free port, and port() reports it, so the cloud address
        // and the versions URL both point at this server.
        cloud = new CloudStandIn(0).start();
        SwanInfo.setActualSwan("127.0.0.1:" + cloud.port());
        SwanInfo.setJsonStringUrlIp150("http://127.0.0.1:" + cloud.port() + "/versions");
        // The one installer account the cloud accepts; loggedInWith stores the same email and
        // password.
        cloud.installers.put("installer@example.com", "secret");
        // the module of the panel that the panel stand-in plays (serial 29123456)
        cloud.addModule("710a1b2c", "00:1A:2B:3C:4D:5E", "IP150", "29123456");
        // the installer's own accounts are kept by the app in one manager for the process
        InstallerPreferencesManager preferences = InstallerPreferencesManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        // The manager is one instance for the whole process, so credentials and accounts left by
        // an earlier test would leak into the next without this reset.
        preferences.setInstallerEmail(null);
        preferences.setInstallerPassword(null);
        preferences.getSiteList().clear();
        // Reset because the sort test changes the stored sort type.
        preferences.setInstallerSiteListSortType(0);
        // and the site being worked on, as at a fresh start
        RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(null);
        RuntimeStatusManager.getInstance().setV5Site(null);
        RuntimeStatusManager.getInstance().setManagedConnection(null);
        RuntimeStatusManager.getInstance().setAreaControlSummary(null);
    }

    /** Logged in as the installer, with his panel accounts. */
    static List<V5Site> loggedInWith(String... labelsAndSerials) {
        // Stores the accepted credentials as if the installer had logged in, then appends one
        // V5Site for each label and serial pair. The list returned is the one the manager keeps,
        // so removals made by the app show up in it, which the swipe test relies on.
        InstallerPreferencesManager preferences = InstallerPreferencesManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        preferences.setInstallerEmail("installer@example.com");
        preferences.setInstallerPassword("secret");
        // Arguments come in pairs, so "Alpine farm", "0511AABB" gives one site with that name and
        // serial. An odd count throws on the last index. With no arguments, only the credentials
        // are set.
        for (int i = 0; i < labelsAndSerials.length; i += 2) {
            V5Site site = new V5Site();
            site.name = labelsAndSerials[i];
            site.panelSerial = labelsAndSerials[i + 1];
            preferences.getSiteList().add(site);
        }
        return preferences.getSiteList();
    }

    /**
     * The child JVM that runs the panel; it is destroyed in stopPanel.
     */
    Process panel;
    /**
     * The port the child reports, which is read from its first output line.
     */
    int panelPort;
    /**
     * A copy-on-write list, because the reader thread appends lines while the test thread streams
     * over them in waitFor conditions.
     */
    final List<String> panelEvents = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The panel stand-in behind its IP module, with the default module password paradox. */
    void startPanel(String moduleModel) throws Exception {
        startPanel(moduleModel, "paradox");
    }

    void startPanel(String moduleModel, String modulePassword) throws Exception {
        // Launches the single-file source directly with the java launcher. The relative path means
        // the working directory must contain the stubs folder. The arguments are port 0, the
        // module password, the user code 1234 that loggedInToStoredSite types, the literal "mgsp"
        // and the module model.
        panel = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/panel/PanelHost.java", "0",
                modulePassword, "1234", "mgsp", moduleModel).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(panel.getInputStream()));
        // readLine blocks until the child prints its first line, which must be "listening "
        // followed by the port. Any other first line makes parseInt or substring throw.
        panelPort = Integer.parseInt(out.readLine().substring("listening ".length()));
        // The rest of the merged stdout and stderr is drained on a daemon thread. This keeps the
        // child from blocking on a full pipe, and the thread does not keep the test JVM alive.
        Thread reader = new Thread(() -> out.lines().forEach(panelEvents::add));
        reader.setDaemon(true);
        reader.start();
    }

    @After
    public void stopPanel() throws Exception {
        // a panel login's session ends as the app ends it
        ManagedConnection session = RuntimeStatusManager.getInstance().getManagedConnection();
        // Closes the socket of the session's refresh thread so it stops talking to a panel that is
        // about to be destroyed.
        if (session != null && session.getRefreshThread() != null) session.getRefreshThread().killComSocket(false);
        // Cleared because it is static and would otherwise carry a connection over to the next
        // test.
        ConnectOrDisconnectToIp150OrPcs.activeSocket = null;
        if (panel != null) panel.destroy();
        forgetFileProviderRoots();
    }

    /** FileProvider keeps the roots it read once a process; each test has its own files folder. */
    static void forgetFileProviderRoots() throws Exception {
        // Reads FileProvider's private static cache by reflection; if the field name changes,
        // getDeclaredField throws NoSuchFieldException. Clearing it makes the provider read its
        // roots again against this test's files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** From the installer's site list, the panel account reached by its static IP is opened. */
    InstallerAccessSiteOptionListActivity openSiteOptions() throws Exception {
        // ip150 is the model the option tests expect, giving the option types 107, 108, 119 and
        // 105.
        return openSiteOptions("ip150");
    }

    InstallerAccessSiteOptionListActivity openSiteOptions(String moduleModel) throws Exception {
        startPanel(moduleModel);
        // The one account at index 0 gets a static IP whose local and remote addresses both point
        // at the panel's port, so the app reaches the panel directly rather than through the
        // cloud.
        loggedInWith("Alpine farm", "29123456").get(0).staticIpData = new StaticIpData("127.0.0.1", panelPort, "127.0.0.1", panelPort);
        return openPanelAccount();
    }

    /** Opens the installer's one panel account from his site list. */
    InstallerAccessSiteOptionListActivity openPanelAccount() {
        InstallerAccessMainActivity main = Robolectric.buildActivity(InstallerAccessMainActivity.class).setup().get();
        // Tabs come up only after the activity's setup work, so the test waits before selecting
        // tab index 1, the installer's own accounts.
        waitFor(() -> main.findViewById(R.id.tabs) != null);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Waits for exactly one row, because the click below takes row 0 as the only account.
        waitFor(() -> panelAccountList(main) != null && shownLabels(panelAccountList(main)).size() == 1);
        panelAccountList(main).getChildAt(0).performClick();
        // Under Robolectric a click only records the started intent; the test then builds the
        // options activity from that intent itself.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InstallerAccessSiteOptionListActivity.class.getName(), intent.getComponent().getClassName());
        InstallerAccessSiteOptionListActivity options = Robolectric.buildActivity(InstallerAccessSiteOptionListActivity.class, intent).setup().get();
        // The options activity fills its list only after the module answers, so the test waits
        // until at least one option is bound.
        waitFor(() -> !shownOptions(options).isEmpty());
        return options;
    }

    /** The item types of the option list on top. */
    static List<Integer> shownOptions(FragmentActivity activity) {
        List<Integer> types = new ArrayList<>();
        RecyclerView list = optionList(activity);
        // Returns an empty list while no list exists, so waitFor can poll before the fragment has
        // a view.
        if (list == null) return types;
        // Measuring and laying out at 1000 by 3000 makes the RecyclerView bind holders for the
        // rows that fit. Rows that are not bound are skipped, so only shown items are counted.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) types.add(((InstallerAccessSiteOptionListAdapter.ViewHolder) holder).getItem().getItemType());
        }
        return types;
    }

    static RecyclerView optionList(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment the manager lists is taken as the one on top.
        Fragment top = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
        return top == null || top.getView() == null ? null : top.getView().findViewById(R.id.mainList);
    }

    static void openOption(FragmentActivity activity, int type) {
        RecyclerView list = optionList(activity);
        // The index into the shown types is used as an adapter position. This holds only when
        // every earlier position had a bound holder.
        int at = shownOptions(activity).indexOf(type);
        assertTrue("no option " + type + " in " + shownOptions(activity), at >= 0);
        list.findViewHolderForAdapterPosition(at).itemView.performClick();
        // Runs the fragment transaction and other work the click posted before the caller inspects
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the installer's panel accounts (list type 0) in the site list holder's pager. */
    static RecyclerView panelAccountList(FragmentActivity activity) {
        return siteList(activity, 0);
    }

    /** The site list of the given type (0 the installer's panel accounts, 1 the sites of the app's site list). */
    static RecyclerView siteList(FragmentActivity activity, int type) {
        // Searches three levels deep: activity fragments, their children and their children's
        // pages. It returns the first site list page whose list_type argument matches and whose
        // view exists.
        for (Fragment host : activity.getSupportFragmentManager().getFragments())
            for (Fragment holder : host.getChildFragmentManager().getFragments())
                for (Fragment page : holder.getChildFragmentManager().getFragments())
                    if (page instanceof InstallerAccessSiteListFragment && page.requireArguments().getInt("list_type") == type && page.getView() != null)
                        return page.getView().findViewById(R.id.installer_access_site_list);
        return null;
    }

    static List<String> shownLabels(RecyclerView list) {
        // Reads laid-out child rows rather than adapter items, so filtering is checked as the user
        // sees it.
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

    /** Waits for background work, letting the main looper's clock run with the wall clock (for its delayed polls). */
    static void waitFor(BooleanSupplier done) {
        // Fails after 15 seconds. Each round moves the looper's clock on by 10 ms and also sleeps
        // 10 ms of real time, so delayed posts fire roughly in step with the background threads.
        // Interrupts are ignored so the loop keeps polling.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Test
    public void siteListIsFilteredBySearchText() {
        loggedInWith("Alpine farm", "0511AABB", "Beta house", "0511CCDD", "Alpha shop", "0511EEFF");
        // With the padded, lowercase text "  alp ", the test expects the two names starting with
        // Alp, in list order, and not Beta house.
        RecyclerView list = accountsFilteredBy("  alp ");
        assertEquals(List.of("Alpine farm", "Alpha shop"), shownLabels(list));
    }

    @Test
    public void aSiteSwipedFromTheFilteredListIsTheOneDeleted() {
        List<V5Site> accounts = loggedInWith("Alpine farm", "0511AABB", "Beta house", "0511CCDD", "Alpha shop", "0511EEFF");
        RecyclerView list = accountsFilteredBy("alp");
        // "Alpha shop", the second row shown, is swiped away (what the list's swipe callback hands the adapter)
        ((DraggableListAdapter<?>) list.getAdapter()).onItemDismiss(1);
        // The filtered list shows Alpine farm and Alpha shop, so position 1 there is Alpha shop,
        // while in the full list position 1 is Beta house. Beta house surviving shows that the
        // filtered position was mapped back to the right site.
        waitFor(() -> accounts.size() == 2);
        assertEquals(List.of("Alpine farm", "Beta house"), List.of(accounts.get(0).name, accounts.get(1).name));
    }

    /** Opens the installer's own panel accounts (the second tab) of three, and filters them down to two by the given text. */
    private RecyclerView accountsFilteredBy(String text) {
        InstallerAccessMainActivity activity = Robolectric.buildActivity(InstallerAccessMainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.tabs) != null);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Waits for all three accounts to show before filtering, so the later wait for two rows
        // sees the filter's effect.
        waitFor(() -> panelAccountList(activity) != null && shownLabels(panelAccountList(activity)).size() == 3);
        RecyclerView list = panelAccountList(activity);
        ((EditText) activity.findViewById(R.id.filter_search_input)).setText(text);
        waitFor(() -> shownLabels(list).size() == 2);
        return list;
    }

    @Test
    public void siteListIsShownAgainWhenTheScreenTurns() {
        loggedInWith("Alpine farm", "0511AABB");
        ActivityController<InstallerAccessMainActivity> screen = Robolectric.buildActivity(InstallerAccessMainActivity.class).setup();
        waitFor(() -> screen.get().findViewById(R.id.tabs) != null);
        // recreate destroys the activity and rebuilds it from saved state, as a screen turn does.
        // The test passes if the tabs come back without an exception.
        screen.recreate();
        waitFor(() -> screen.get().findViewById(R.id.tabs) != null);
    }

    /** The sort dialog open when the screen turns is shown again, and the order picked there sorts the list. */
    @Test
    public void sortPickedInTheDialogShownAgainWhenTheScreenTurnsOrdersTheList() {
        loggedInWith("Alpine farm", "0511AABB", "Beta house", "0511CCDD");
        ActivityController<InstallerAccessMainActivity> screen = Robolectric.buildActivity(InstallerAccessMainActivity.class).setup();
        waitFor(() -> screen.get().findViewById(R.id.sortText) != null);
        screen.get().findViewById(R.id.sortText).performClick();
        // The dialog transaction is committed before the recreate so that the dialog is part of
        // the saved state.
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        // A one-element array lets the polling lambda hand the found fragment back to the test.
        Fragment[] sort = new Fragment[1];
        waitFor(() -> {
            for (Fragment host : screen.get().getSupportFragmentManager().getFragments())
                for (Fragment holder : host.getChildFragmentManager().getFragments())
                    sort[0] = holder.getChildFragmentManager().findFragmentByTag("SortDialogFragment");
            return sort[0] != null && sort[0].getView() != null;
        });
        RecyclerView entries = sort[0].requireView().findViewById(R.id.sort_recyclerview);
        entries.measure(0, 0);
        // Laid out so that the dialog's entries are bound and position 3 has a holder.
        entries.layout(0, 0, 1000, 1000);
        // the last entry: Z to A
        entries.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.sort_item_view).performClick();

        ((TabLayout) screen.get().findViewById(R.id.tabs)).getTabAt(1).select();
        // With the two sites Alpine farm and Beta house, Z to A order puts Beta house first.
        waitFor(() -> panelAccountList(screen.get()) != null && shownLabels(panelAccountList(screen.get())).equals(List.of("Beta house", "Alpine farm")));
    }

    @Test
    @Config(shadows = ShadowPdxAes128Ecb.class)
    public void siteOptionsAreListedOnceItsModuleAnswers() throws Exception {
        InstallerAccessSiteOptionListActivity options = openSiteOptions();
        // an IP150 at firmware 5.1.2 (what the module answers): reset, upgrade, module configuration, site details
        assertEquals(List.of(107, 108, 119, 105), shownOptions(options));
        // The module type is stored on the current site from the module's own answer.
        assertEquals("IP150", RuntimeStatusManager.getInstance().getV5Site().staticIpModule.type);
    }

    @Test
    @Config(shadows = ShadowPdxAes128Ecb.class)
    public void moduleConfigurationIsAppliedToThePanel() throws Exception {
        InstallerAccessSiteOptionListActivity options = openSiteOptions();
        // Option 119 replaces the list with the single option 120, which opens the module
        // configuration form.
        openOption(options, 119);
        waitFor(() -> shownOptions(options).equals(List.of(120)));
        openOption(options, 120);
        waitFor(() -> topFragment(options) instanceof InstallerAccessModuleConfigurationFragment && topFragment(options).getView() != null);
        Fragment form = topFragment(options);
        // With the fragment as owner, the provider returns the view model kept in that fragment's
        // store.
        InstallerAccessModuleConfigurationViewModel screen = new ViewModelProvider(form).get(InstallerAccessModuleConfigurationViewModel.class);
        waitFor(() -> screen.getDataLoadingEndLiveData().getValue() != null);
        // Loading has ended, and the failure LiveData still being null means the module settings
        // were read without error.
        assertNull(screen.getLoadingDataFailedLiveData().getValue());

        // what the form's two-way bindings write as the installer types
        InstallerAccessModuleConfigurationNetworkDelegate network = screen.getNetworkDelegateLiveData().getValue();
        network.setIpAddress("192.168.1.50");
        network.setSubnetMask("255.255.255.0");
        network.setGateway("192.168.1.1");
        network.setPort("10000");
        InstallerAccessModuleConfigurationEmailDelegate email = screen.getEmailDelegateLiveData().getValue();
        email.setOutgoingServer("smtp.example.com");
        email.setPort("587");
        email.setUsername("alarms");
        email.setPassword("mailpass");
        InstallerAccessModuleConfigurationReceiverItemDelegate receiver = screen.getReceiversDelegateLiveData().getValue().getItem1();
        receiver.setChecked(true);
        receiver.setWan1("receiver.example.com");
        screen.getAccountsDelegateLiveData().getValue().getAccountList().get(0).setEmail("owner@example.com");
        // Save is triggered through the fragment's menu handler with a fake menu item, as a tap on
        // the toolbar item would do.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.save));

        waitFor(() -> screen.getFormSavedSuccessLiveData().getValue() != null);
        // the network settings go last
        waitFor(() -> panelEvents.stream().anyMatch(e -> e.startsWith("event module setting 0xc")));
        // All events are joined into the assert message so a failure prints everything the panel
        // reported.
        String applied = String.join("\n", panelEvents);
        assertTrue(applied, applied.contains("event module setting 0xc"));
        assertTrue(applied, applied.contains("event module setting 0x9 smtp.example.com"));
        assertTrue(applied, applied.contains("event module setting 0xb receiver.example.com"));
        assertTrue(applied, applied.contains("event module setting 0xa owner@example.com"));
    }

    @Test
    @Config(shadows = ShadowPdxAes128Ecb.class)
    public void moduleConfigurationShowsAHighPortAsSaved() throws Exception {
        InstallerAccessSiteOptionListActivity options = openSiteOptions();
        openOption(options, 119);
        waitFor(() -> shownOptions(options).equals(List.of(120)));
        InstallerAccessModuleConfigurationNetworkDelegate network = openModuleConfiguration(options).getNetworkDelegateLiveData().getValue();
        network.setIpAddress("192.168.1.50");
        network.setSubnetMask("255.255.255.0");
        network.setGateway("192.168.1.1");
        // 40000 is above 32767, the largest signed 16-bit value, and the test checks that it reads
        // back unchanged.
        network.setPort("40000");
        topFragment(options).onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // Saving returns the screen to the list with the single option 120, which is the sign that
        // the save ended.
        waitFor(() -> shownOptions(options).equals(List.of(120)));

        // opened again, the form shows the port the module keeps
        assertEquals("40000", openModuleConfiguration(options).getNetworkDelegateLiveData().getValue().getPort());
    }

    @Test
    @Config(shadows = ShadowPdxAes128Ecb.class)
    public void backupReceiverTurnedOffLeavesTheFourthReceiverEmpty() throws Exception {
        InstallerAccessSiteOptionListActivity options = openSiteOptions();
        openOption(options, 119);
        waitFor(() -> shownOptions(options).equals(List.of(120)));
        // Sets up the receiver that is later turned off, first saving it on with a domain so that
        // turning it off has something to clear.
        InstallerAccessModuleConfigurationReceiverItemDelegate backup = openModuleConfiguration(options).getReceiversDelegateLiveData().getValue().getItem3();
        backup.setChecked(true);
        backup.setWan1("backup.example.com");
        topFragment(options).onOptionsItemSelected(new RoboMenuItem(R.id.save));
        waitFor(() -> shownOptions(options).equals(List.of(120)));

        // opened again, the backup receiver is turned off: no receiver keeps its domain
        openModuleConfiguration(options).getReceiversDelegateLiveData().getValue().getItem3().setChecked(false);
        topFragment(options).onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // One 0xb event per save, so a count of two means the second save reached the panel.
        // reduce keeps the last of them.
        waitFor(() -> panelEvents.stream().filter(e -> e.startsWith("event module setting 0xb")).count() == 2);
        String receivers = panelEvents.stream().filter(e -> e.startsWith("event module setting 0xb")).reduce((a, b) -> b).get();
        assertTrue(receivers, !receivers.contains("backup.example.com"));
    }

    /** Opens the module configuration form from its option and waits until the module's settings are read into it. */
    static InstallerAccessModuleConfigurationViewModel openModuleConfiguration(InstallerAccessSiteOptionListActivity options) {
        openOption(options, 120);
        waitFor(() -> topFragment(options) instanceof InstallerAccessModuleConfigurationFragment && topFragment(options).getView() != null);
        InstallerAccessModuleConfigurationViewModel screen = new ViewModelProvider(topFragment(options)).get(InstallerAccessModuleConfigurationViewModel.class);
        // Waits until the form's data load has ended before returning, so callers can read the
        // delegates straight away.
        waitFor(() -> screen.getDataLoadingEndLiveData().getValue() != null);
        assertNull(screen.getLoadingDataFailedLiveData().getValue());
        return screen;
    }

    @Test
    @Config(shadows = ShadowPdxAes128Ecb.class)
    public void moduleResetIsSentToTheModule() throws Exception {
        InstallerAccessSiteOptionListActivity options = openSiteOptions();
        resetTheOnlyModule(options);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(TranslationManager.getString(R.string.reset_module_success_result_message2),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertTrue(panelEvents.toString(), panelEvents.contains("event module reset level 0"));
    }

    /** Opens the site's module reset option and presses Reset on its one module, confirmed. */
    void resetTheOnlyModule(InstallerAccessSiteOptionListActivity options) {
        openOption(options, 107);
        // The reset option lists the site's modules, and the test expects exactly one row.
        waitFor(() -> optionList(options) != null && optionList(options).getAdapter().getItemCount() == 1);
        RecyclerView modules = optionList(options);
        modules.measure(0, 0);
        modules.layout(0, 0, 1000, 3000);
        modules.getChildAt(0).findViewById(R.id.installer_access_connected_module_reset_button).performClick();
        // The reset button opens a yes/no dialog, and pressing its positive button confirms the
        // reset.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_no_dialog_positive_button).performClick();
    }

    @Test
    public void moduleOfUnknownVersionIsResetThroughTheCloud() {
        // a panel account reached through the cloud: its module (in the cloud's list) has no version
        loggedInWith("Alpine farm", "29123456");
        // This account has no static IP, so the module is reached through the cloud.
        InstallerAccessSiteOptionListActivity options = openPanelAccount();
        resetTheOnlyModule(options);
        String sent = TranslationManager.getString(R.string.installer_access_reset_success_title);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.info_dialog_title) != null
                && sent.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info_dialog_title)).getText()));
        // The cloud recorded the value 120 as a reset for the module id added in startCloud.
        assertEquals(Integer.valueOf(120), cloud.resets.get("710a1b2c"));
    }

    /** The installer, signed in, opens the one site of the site list (kept in sites): its login screen. */
    InstallerAccessSiteLoginActivity loginScreenOfTheListsSite(SitesRepository sites) {
        InsightBaseActivity.dataSource = sites;     // as the site list, which opens the installer screens, leaves it
        // No accounts are added, only credentials, so the site list tab holds only the
        // repository's site.
        loggedInWith();
        InstallerAccessMainActivity main = Robolectric.buildActivity(InstallerAccessMainActivity.class).setup().get();
        // List type 1 is the app's site list, filled from the repository set above.
        waitFor(() -> siteList(main, 1) != null && shownLabels(siteList(main, 1)).size() == 1);
        siteList(main, 1).getChildAt(0).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(InstallerAccessSiteLoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void panelIsAssignedToASiteOfTheSiteListAndUnassigned() {
        cloud.addSite("home", "owner@example.com", "", 30);
        SitesRepository sites = new SitesRepository(RuntimeEnvironment.getApplication());
        sites.open();
        // A site whose name and id match the one added to the cloud, so that assigning a panel
        // updates the cloud's record.
        sites.createSite("Home", "home", "owner@example.com", "paradox", "{\"sitePanelStatus\":1}", "", 0, "", "");
        InstallerAccessSiteLoginActivity login = loginScreenOfTheListsSite(sites);
        AppRunner.tap(login.getWindow().getDecorView(), "Assign panel");
        View panelDialog = login.getSupportFragmentManager().findFragmentByTag(ReplacePanelDialog.class.getName()).requireView();
        ((EditText) panelDialog.findViewById(R.id.change_panel_edit_text)).setText("29123456");
        panelDialog.findViewById(R.id.change_panel_ok_button).performClick();
        TextView serial = login.findViewById(R.id.panelSerialLabel);
        // The serial label ends with the assigned serial once the cloud has accepted it.
        waitFor(() -> serial.getText().toString().endsWith("29123456"));
        assertEquals("29123456", cloud.sites.get(0).get("panelSerial").getAsString());

        AppRunner.tap(login.getWindow().getDecorView(), "Unassign panel");
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        // Unassigning must both clear the serial in the cloud and show the translated "none" at
        // the end of the label.
        waitFor(() -> cloud.sites.get(0).get("panelSerial").getAsString().isEmpty()
                && serial.getText().toString().endsWith(TranslationManager.getString(R.string.none)));
    }

    @Test
    @Config(shadows = ShadowPdxAes128Ecb.class)
    public void moduleUpgradeIsStartedAndItsProgressShown() throws Exception {
        JsonObject newer = new JsonObject();
        newer.addProperty("Type", "IP150");
        newer.addProperty("Version", "5.2.0");
        newer.addProperty("FileName", "IP150_5.2.0.puf");
        // 5.2.0 is newer than the 5.1.2 the module answers, so the upgrade list offers this file.
        cloud.versions.add(newer);
        InstallerAccessSiteOptionListActivity options = openSiteOptions();
        openOption(options, 108);
        // Option 108 opens the upgrade fragment; the wait holds until its upgrade button is laid
        // out and visible.
        waitFor(() -> topFragment(options) instanceof ModuleUpgradeFragment && shownUpgradeView(options, R.id.uaBtn) != null);
        shownUpgradeView(options, R.id.uaBtn).performClick();
        waitFor(() -> !cloud.upgrades.isEmpty());
        // the status polls show the module's progress
        waitFor(() -> shownUpgradeView(options, R.id.uiProgressStatus) != null);
        String status = ((TextView) shownUpgradeView(options, R.id.uiProgressStatus)).getText().toString();
        // The status must be digits followed by a percent sign, such as 40%.
        assertTrue(status, status.matches("\\d+%"));
    }

    /** The panel's update asked for while an area is armed is not sent: the disarm message shows, as for the modules. */
    @Test
    @Config(shadows = ShadowPdxAes128Ecb.class)
    public void panelUpdateAskedWhileAnAreaIsArmedIsNotSent() throws Exception {
        InstallerAccessSiteOptionListActivity options = openSiteOptions();
        // Category 403 is opened directly rather than through the list, and it shows the upgrade
        // fragment.
        options.showOptionsForCategory(403, null);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> topFragment(options) instanceof ModuleUpgradeFragment && topFragment(options).getView() != null);
        // the site's areas as the panel screen keeps them, the first one armed
        AreaControlSummary areas = new AreaControlSummary();
        areas.setAreaControlModelArrayListFromIPModule(new ArrayList<>(List.of(new AreaControlModel("Area 1", 1, 0, ConstantsData.areaArmingStatus.ARM.getValue()))));
        // Set on the shared runtime status after the fragment is shown, so the update check reads
        // an armed area.
        RuntimeStatusManager.getInstance().setAreaControlSummary(areas);
        View update = topFragment(options).requireView().findViewById(R.id.updateBtn);
        update.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button stays enabled, which shows that no update was started.
        assertTrue(update.isEnabled());
        assertEquals(TranslationManager.getString(R.string.disarm_system_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    /** A shown view of the upgrade list's rows. */
    static View shownUpgradeView(FragmentActivity activity, int id) {
        View root = topFragment(activity).getView();
        if (root == null) return null;
        ListView list = root.findViewById(R.id.mainList);
        // Exact specs give the ListView a fixed 1000 by 3000 size to fill with rows before the
        // children are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // isShown skips views that exist in a row but are hidden, so the caller gets only a
            // visible one.
            if (view != null && view.isShown()) return view;
        }
        return null;
    }

    @Test
    @Config(shadows = ShadowPdxAes128Ecb.class)
    public void moduleLogsAreFetchedAndRead() throws Exception {
        // The permission is granted and FileProvider's cache cleared before the screen opens, so
        // the archive can be written and shared from this test's folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        forgetFileProviderRoots();
        // an IP160 keeps logs
        InstallerAccessSiteOptionListActivity options = openSiteOptions("ip160");
        // Option 109 opens the log-fetch fragment, as the wait below checks.
        openOption(options, 109);
        waitFor(() -> topFragment(options) instanceof FetchLogsFragment && topFragment(options).getView() != null);
        topFragment(options).requireView().findViewById(R.id.ipLogsBtn).performClick();
        // once fetched, the logs are read into an archive and handed to an e-mail
        waitFor(() -> shadowOf(options).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(options).getNextStartedActivity();
        // The chooser wraps the send intent in its EXTRA_INTENT extra.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("29123456"));
        File logs = new File(ConnectOrDisconnectToIp150OrPcs.getModuleLogsDirectory(options, "29123456",
                RuntimeStatusManager.getInstance().getV5Site().staticIpModule.serial), "logs.txt");
        // ISO_8859_1 maps each byte to one character, so the file is compared byte for byte with
        // the expected three lines.
        assertEquals("module started\npanel link up\ncloud link up\n", new String(Files.readAllBytes(logs.toPath()), StandardCharsets.ISO_8859_1));
    }

    static Fragment topFragment(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    @Test
    public void unlockPanelPreviewShowsThePriceAndStaysUnpaid() {
        // At 12.5 per panel, the two serials below give a total of 25, which the assert looks for.
        cloud.panelUnlockPrice = 12.5;
        // what the billing details screen keeps once the cloud took them
        GeneralSettings.ClientBillingDetails billing = new GeneralSettings.ClientBillingDetails();
        billing.firstName = "Ann";
        billing.lastName = "Fitter";
        billing.companyName = "Fitter Alarms";
        billing.address1 = "";
        billing.address2 = "";
        billing.customerId = "C-1";
        // The preview reads billing details from the shared runtime status rather than from its
        // intent.
        RuntimeStatusManager.getInstance().setClientBillingDetails(billing);
        // as the unlock screen hands the valid serials over once the billing details are in
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnlockPanelPreviewActivity.class)
                .putStringArrayListExtra(UnlockPanelsActivity.PANEL_SN, new ArrayList<>(List.of("0511AABB", "0511CCDD")));
        UnlockPanelPreviewActivity preview = Robolectric.buildActivity(UnlockPanelPreviewActivity.class, intent).setup().get();
        TextView total = preview.findViewById(R.id.total_payment_value);
        waitFor(() -> total.getText().length() > 0);
        assertTrue(total.getText().toString(), total.getText().toString().contains("25"));

        preview.findViewById(R.id.continue_btn).performClick();
        Intent payment = shadowOf(preview).getNextStartedActivity();
        // The payment activity is built from the intent the preview started, and its result code
        // and intent are fed back to the preview as the result.
        DropInActivity dropIn = Robolectric.buildActivity(DropInActivity.class, payment).setup().get();
        shadowOf(preview).receiveResult(payment, shadowOf(dropIn).getResultCode(), shadowOf(dropIn).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // no purchase is made: no result screen, and the screen tells why
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertEquals("Payment not taken: no payment service", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSerialNumberIsNoDuplicateOfItself() {
        UnlockPanelsActivity screen = Robolectric.buildActivity(UnlockPanelsActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.up_recycler);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        // a second row added under the first
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.add_panel_sn).performClick();
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        EditText first = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.panel_serial_number_input);
        first.setText("0511AABB");
        // the same serial pasted over it: reported again
        first.setText("0511AABB");
        // Setting the same serial twice in one field must not count as a duplicate, so the unlock
        // button stays enabled.
        assertTrue(screen.findViewById(R.id.unlock_btn).isEnabled());
    }

    /** The installer logs in, with the user code, to a site of the app's site list reached by its static IP; its options. */
    InstallerAccessSiteOptionListActivity loggedInToStoredSite(String modulePassword) throws Exception {
        startPanel("ip150", modulePassword);
        // a site of the app's site list, reached by its static IP, whose panel serial is known
        SitesRepository sites = new SitesRepository(RuntimeEnvironment.getApplication());
        sites.open();
        SitesFromDbModel site = new SitesFromDbModel();
        // The model only carries the static IP string that createSite takes below; the site itself
        // is replaced by the returned record.
        site.setStaticIpData(new StaticIpData("127.0.0.1", panelPort, "127.0.0.1", panelPort));
        V5Site swan = new V5Site();     // as the add-site screen saves a static-IP site
        swan.setModuleList(new ArrayList<>());
        V5Site.Module module = new V5Site.Module();
        module.type = "IP";
        module.serial = "ffffffff";
        module.mac = "ffffffffffff";
        module.ipAddress = "";
        module.port = 80;
        swan.getModuleList().add(module);
        // Stores the site with the given module password and the module list as JSON, then sets
        // the panel serial the panel process reports.
        site = sites.createSite("Home", "", "", modulePassword, swan.toJSON().toString(), site.getStaticIp(), 0, "", "");
        sites.updateSitePanelSerial(site.getId(), "29123456");
        InstallerAccessSiteLoginActivity login = loginScreenOfTheListsSite(sites);
        ((TextInputEditText) login.findViewById(R.id.userCode)).editText.setText("1234");
        login.findViewById(R.id.submitBtn).performClick();
        // Logging in starts the options activity, and the test builds it from the recorded intent.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(InstallerAccessSiteOptionListActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    @Config(shadows = ShadowPdxAes128Ecb.class)
    public void moduleOfAStoredSiteIsResetWithTheSitesModulePassword() throws Exception {
        // The same password goes to the panel process and to the stored site, so the module
        // answers only if the app uses the site's own password.
        InstallerAccessSiteOptionListActivity options = loggedInToStoredSite("home2024");
        // under module programming, the module answers to the site's own password
        waitFor(() -> shownOptions(options).contains(103));
        openOption(options, 103);
        // After option 103, the reset option 107 must appear for resetTheOnlyModule to open it.
        waitFor(() -> shownOptions(options).contains(107));
        resetTheOnlyModule(options);
        waitFor(() -> panelEvents.contains("event module reset level 0"));
    }

    @Test
    @Config(shadows = ShadowPdxAes128Ecb.class)
    public void zoneLabelEditedUnderPanelProgrammingIsWrittenToThePanel() throws Exception {
        InstallerAccessSiteOptionListActivity options = loggedInToStoredSite("paradox");
        // logged in to the panel: panel programming, then its zones
        waitFor(() -> shownOptions(options).contains(101));
        openOption(options, 101);
        waitFor(() -> shownOptions(options).contains(111));
        openOption(options, 111);
        waitFor(() -> shownOptions(options).contains(115));
        openOption(options, 115);
        waitFor(() -> topFragment(options) instanceof InstallerAccessLabelEditFragment && topFragment(options).getView() != null);
        TextInputEditText label = topFragment(options).requireView().findViewById(R.id.itemLabel);
        assertEquals("Front door", label.getText().toString());
        View submit = topFragment(options).requireView().findViewById(R.id.submitBtn);
        // more than the panel's 16 characters is refused by the form itself
        label.editText.setText("Back door of the house");
        submit.performClick();
        assertTrue(label.hasError());
        label.editText.setText("Back door");
        submit.performClick();
        // The panel reports labels padded to 16 characters: "Back door" has 9, followed by 7
        // spaces, then the next zone's label.
        waitFor(() -> panelEvents.contains("event labels Back door       Hall"));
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
        // The form's own check stops a malformed address, so no dialog is shown and no request
        // reaches the cloud.
        assertTrue(email.hasError());
        assertNull(ShadowDialog.getLatestDialog());
        // an address the cloud does not know gets the invalid-credentials message
        email.editText.setText("nobody@example.com");
        activity.findViewById(R.id.submitBtn).performClick();
        // The wait holds until a dialog with the info message view is showing, because the cloud
        // answers in the background.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.info_dialog_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(TranslationManager.getString(R.string.invalid_credentials),
                ((TextView) dialog.findViewById(R.id.info_dialog_message)).getText().toString());
    }
}
