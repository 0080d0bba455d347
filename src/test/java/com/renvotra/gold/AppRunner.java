package com.renvotra.gold;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Robolectric as Android starts an app: the content providers of the manifest are created before
 * Application.onCreate (Robolectric leaves that off by default). The app's FirebaseInitProvider
 * needs it. Koin's context outlives an app in the sandbox: the one that the last test's app started is
 * stopped before the next app starts it again. The JVM's HttpURLConnection takes PATCH, as Android's does.
 */
public class AppRunner extends RobolectricTestRunner {

    static {
        // Android's HttpURLConnection sends PATCH (a site's rename, its new panel); the JVM's refuses it.
        // PATCH takes the place of TRACE, which the app never sends.
        try {
            Field methods = java.net.HttpURLConnection.class.getDeclaredField("methods");
            methods.setAccessible(true);
            java.util.List<String> names = java.util.Arrays.asList((String[]) methods.get(null));
            if (!names.contains("PATCH")) names.set(names.indexOf("TRACE"), "PATCH");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    private Object environment;
    private ClassLoader appClasses;

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        appClasses = sandbox.getRobolectricClassLoader();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        Class<?> koin = sandbox.getRobolectricClassLoader().loadClass("org.koin.core.context.GlobalContext");
        koin.getMethod("stop").invoke(koin.getField("INSTANCE").get(null));
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * The sandbox is shared with plain Robolectric tests, which start their apps without the providers;
     * the file provider's static cache of this app's folders is emptied for the next app, and so are the
     * app's own statics that hold this app's database, activity tracker, widget connections and general settings, and the
     * label translations' running pass.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        super.afterTest(method, bootstrappedMethod);
        try {
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, false);
            Field folders = appClasses.loadClass("androidx.core.content.FileProvider").getDeclaredField("sCache");
            folders.setAccessible(true);
            ((Map<?, ?>) folders.get(null)).clear();
            // each app's start watches its log folder; Robolectric's observer never closes its inotify instance
            // (128 per user): stop it as onTerminate does, and close it
            Class<?> logcat = appClasses.loadClass("com.renvotra.gold.Managers.LogcatHelper");
            Object helper = logcat.getMethod("getInstance").invoke(null);
            logcat.getMethod("stop").invoke(helper);
            Field observer = logcat.getDeclaredField("mFileObserver");
            observer.setAccessible(true);
            if (observer.get(helper) != null) {
                Object shadow = appClasses.loadClass("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, observer.get(helper));
                Field watch = shadow.getClass().getDeclaredField("watchService");
                watch.setAccessible(true);
                ((java.io.Closeable) watch.get(shadow)).close();
            }
            for (String[] held : new String[][] {{"com.renvotra.gold.Databases.DataBaseHelper", "sInstance"},
                    {"com.renvotra.gold.InsightBaseActivity", "dataSource"}, {"com.renvotra.gold.Managers.Foreground", "instance"},
                    {"com.renvotra.gold.Managers.PgmCommunicationBackground", "instance"},
                    {"com.renvotra.gold.Managers.GeneralSettingsManager", "_instance"}}) {
                Field field = appClasses.loadClass(held[0]).getDeclaredField(held[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            // the label translations' manager outlives the app too, and a pass that ended with the test has its end
            // dropped with the main looper's messages, which left the manager running for good and no later label
            // translated: the next app gets it with no pass running, as a new process has it
            Object labels = appClasses.loadClass("com.renvotra.gold.Managers.LabelTranslationManager").getMethod("getInstance").invoke(null);
            Field running = labels.getClass().getDeclaredField("mIsRunning");
            running.setAccessible(true);
            running.set(labels, false);
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while the app's background threads work (20 s at most). */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 20 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Taps the one visible view under root that shows this text, as a user does: the tap lands on the clickable view holding
     * it, and the screen settles before the next tap (ButterKnife's listeners take no second click in the same frame).
     */
    public static void tap(android.view.View root, String text) {
        java.util.ArrayList<android.view.View> shown = new java.util.ArrayList<>();
        root.findViewsWithText(shown, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        shown.removeIf(v -> !(v instanceof android.widget.TextView) || !text.equals(((android.widget.TextView) v).getText().toString()));
        if (shown.size() != 1) throw new AssertionError(shown.size() + " views show \"" + text + "\"");
        android.view.View view = shown.get(0);
        while (!view.isClickable()) view = (android.view.View) view.getParent();
        view.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
