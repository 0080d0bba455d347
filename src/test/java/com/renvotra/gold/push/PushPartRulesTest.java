package com.renvotra.gold.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.renvotra.gold.Managers.GenericFileProvider;
import com.renvotra.gold.Widget.WidgetArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** Rules that the log mail and the area widget rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushPartRulesTest {

    /** A log archive under the app's external files is handed to the mail app through the manifest's provider. */
    @Test
    public void logArchiveIsSharedThroughTheAppProvider() throws Exception {
        // FileProvider keeps the roots it read for an authority; an earlier test's app had other folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        File zip = new File(app.getExternalFilesDir("logcat"), "pdx_logcat.zip");
        Uri uri = GenericFileProvider.getUriForFile(app, GenericFileProvider.AUTHORITY_DEFAULT, zip);
        assertEquals("content", uri.getScheme());
        assertEquals("com.renvotra.gold.provider", uri.getAuthority());
        assertEquals("pdx_logcat.zip", uri.getLastPathSegment());
    }

    /** The widget's exit delay counts down from the area's delay in seconds. */
    @Test
    public void exitDelayCountsDownInMilliseconds() {
        WidgetArea.AreaCountDownTimer timer = new WidgetArea.AreaCountDownTimer(30);
        assertEquals(30000, timer.exitDelayTimeLeft);
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals(20, timer.exitDelayTimeLeft / 1000);
    }
}
