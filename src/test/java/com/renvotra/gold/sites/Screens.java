package com.renvotra.gold.sites;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvotra.gold.Databases.DataBaseHelper;
import com.renvotra.gold.InsightBaseActivity;

import java.util.function.BooleanSupplier;

/** Runs the main looper while the app's background work goes on, until a condition holds. */
final class Screens {
    /**
     * The sites database is held by statics (the helper and the screens' repository) that outlive an
     * app in the sandbox: each test starts with the database of its own app.
     */
    static void freshDatabase() {
        try {
            java.lang.reflect.Field helper = DataBaseHelper.class.getDeclaredField("sInstance");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        InsightBaseActivity.dataSource = null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Screens() {
    }
}
