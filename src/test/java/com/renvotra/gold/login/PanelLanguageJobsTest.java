package com.renvotra.gold.login;

import static com.renvotra.gold.login.LoginJobsTest.module;
import static com.renvotra.gold.login.LoginJobsTest.nextStartedActivity;
import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Preferences;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.Activities.PanelLanguageActivity;
import com.renvotra.gold.Activities.SiteLogin;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.PanelLanguage;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.UpdateReference;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The panel language chosen from the site's login screen, applied to the labels the panel stand-in sends. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class PanelLanguageJobsTest {

    final LoginJobsTest login = new LoginJobsTest();

    @Before
    public void start() throws Exception {
        login.startPanel();
    }

    @After
    public void stop() {
        login.stop();
    }

    @Test
    public void russianTurnsThePanelsLabelsCyrillic() {
        SitesFromDbModel site = login.staticSite();
        // the translation list was fetched today, so the language screen needs no download
        Preferences.setTranslationListLastUpdate(RuntimeEnvironment.getApplication(), UpdateReference.get());
        RuntimeStatusManager.getInstance().validApplicationSession = true;
        // Opens the login screen for list position 0, which the test takes to be the site read
        // above.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SiteLogin.class).putExtra("positionInLV", 0);
        SiteLogin siteLogin = Robolectric.buildActivity(SiteLogin.class, open).setup().get();
        shadowOf(siteLogin).clickMenuItem(SiteLogin.MENU_ID_PANEL_LANGUAGE);
        // The menu click only queues an intent, so the language screen is built by hand from it.
        Intent choose = nextStartedActivity(siteLogin);
        PanelLanguageActivity languages = Robolectric.buildActivity(PanelLanguageActivity.class, choose).setup().get();
        ListView list = languages.findViewById(R.id.mainList);
        // The list fills asynchronously, so items are read only once the adapter holds some.
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Scans the adapter in order for the first entry coded "ru"; the click below uses its
        // index.
        int russian = 0;
        while (!((PanelLanguage) list.getAdapter().getItem(russian)).languageCode.equals("ru")) russian++;
        shadowOf(list).performItemClick(russian);
        shadowOf(languages).clickMenuItem(R.id.close);
        assertTrue(languages.isFinishing());
        // The choice is stored per site before any login, so the panel session started below can
        // pick it up.
        assertEquals("ru", GeneralSettingsManager.getPanelLanguage(RuntimeEnvironment.getApplication(), site).languageCode);

        Intent panelScreen = LoginJobsTest.logIn(site, "1234");
        // Stored on the helper object that the @After step stops.
        login.screen = Robolectric.buildActivity(TabMainPanel.class, panelScreen);
        login.screen.setup();
        TabMainPanel panel = login.screen.get();
        // Waits until the module exists and flags the panel as connected before its areas are
        // looked at.
        waitFor(() -> module(panel) != null && module(panel)._flags.panelConnected);
        // "House" in the panel's LCD bytes: H, o and e are the Cyrillic look-alikes in the Russian set
        assertEquals("\u041d\u043eus\u0435", module(panel)._panel._areas.get(0).getLabel());
    }
}
