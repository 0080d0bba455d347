/*
 * Walks a fresh install from the launcher screen to the site list. Splash is the one screen that
 * stays up: each screen it starts is read from its shadow, built from that intent and driven, and
 * its result is handed back to Splash, which then starts the next one. nextStartedActivity polls
 * the main looper between sleeps so the app's background threads can finish. printScreen flattens
 * each screen's visible texts depth-first and prints them for reading in the build log.
 */
package com.renvotra.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Activities.AgreeOrDisagreeActivity;
import com.renvotra.gold.Activities.GDPR;
import com.renvotra.gold.Activities.SitesListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * (Waits in src/test/pending until Splash, ApplicationController and SitesListActivity compile; then it moves
 * to src/test/java.)
 * Starts the app from its launcher activity as a new user does, and prints each screen it shows
 * (the activity and its visible texts): mvn -B test -Dtest=StartAppTest
 */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPjnathManager.class)
public class StartAppTest {

    @Test
    public void freshInstallGoesThroughConsentAndTermsToTheEmptySiteList() {
        // The runner installs the manifest's providers before the application starts, so the
        // application object is already the app's own class here.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationController);

        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent consent = nextStartedActivity(splash);
        assertEquals(GDPR.class.getName(), consent.getComponent().getClassName());

        // GDPR: the page loads, the user scrolls to its end, ticks "I agree" and continues
        GDPR gdpr = Robolectric.buildActivity(GDPR.class, consent).setup().get();
        printScreen(gdpr);
        WebView page = gdpr.findViewById(R.id.gdpr_webView);
        // The finished load is reported by hand to the client the screen set on its WebView, which
        // is where the screen reacts to the page being ready.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/gdpr.html");
        page.scrollTo(0, 1);
        CheckBox agree = gdpr.findViewById(R.id.gdpr_agree_checkBox);
        // The check box must be enabled only after the page has finished and been scrolled;
        // without those two steps the click below would not tick it.
        assertTrue(agree.isEnabled());
        agree.performClick();
        gdpr.findViewById(R.id.gdpr_continue_button).performClick();
        assertTrue(gdpr.isFinishing());
        // Splash learns of the consent only through its activity result, so the OK result is
        // delivered to it by hand before the next screen is awaited.
        shadowOf(splash).receiveResult(consent, Activity.RESULT_OK, null);

        Intent terms = nextStartedActivity(splash);
        assertEquals(AgreeOrDisagreeActivity.class.getName(), terms.getComponent().getClassName());
        Activity agreeOrDisagree = Robolectric.buildActivity(AgreeOrDisagreeActivity.class, terms).setup().get();
        printScreen(agreeOrDisagree);
        agreeOrDisagree.findViewById(R.id.got_it).performClick();
        shadowOf(splash).receiveResult(terms, Activity.RESULT_OK, null);

        Intent siteList = nextStartedActivity(splash);
        assertEquals(SitesListActivity.class.getName(), siteList.getComponent().getClassName());
        Activity sites = Robolectric.buildActivity(SitesListActivity.class, siteList).setup().get();
        idle();
        printScreen(sites);
        RecyclerView list = sites.findViewById(R.id.site_list_main_recyclerView);
        // An adapter not yet set counts as an empty list.
        assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, sites.findViewById(R.id.add_site_text).getVisibility());
    }

    /** Runs the main looper (and waits for the app's background work) until a screen is opened. */
    static Intent nextStartedActivity(Activity from) {
        // Up to 400 rounds with a 50 ms sleep each, so at least about 20 s of waiting before the
        // test fails.
        for (int i = 0; i < 400; i++) {
            idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return next;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the activity and the texts of its visible views, top to bottom. */
    static void printScreen(Activity activity) {
        idle();
        StringBuilder screen = new StringBuilder("=== " + activity.getClass().getName());
        // The title is read only from an AppCompat action bar; other activities, or one with no
        // bar, print no title line.
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : null;
        if (title != null && title.length() > 0) screen.append("\n  [title] ").append(title);
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (String text : texts) screen.append("\n  ").append(text);
        System.out.println(screen);
        assertNotNull(activity);
    }

    static void collectTexts(View view, List<String> texts) {
        // A view that is gone or invisible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // A WebView with a URL prints as its page, since its content has no text views; the
        // ViewGroup branch below still visits its children.
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            texts.add("[page " + ((WebView) view).getUrl() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view.getClass().getSimpleName();
            // Buttons and check boxes are tagged with their class name, plus ", off" when
            // disabled; other text views print their text alone.
            texts.add((kind.contains("Button") || kind.contains("CheckBox") ? "[" + kind + (view.isEnabled() ? "" : ", off") + "] " : "")
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
