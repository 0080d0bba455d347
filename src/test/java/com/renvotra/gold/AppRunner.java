package com.renvotra.gold;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric as Android starts an app: the content providers of the manifest are created before
 * Application.onCreate (Robolectric leaves that off by default). The app's FirebaseInitProvider
 * needs it. Koin's context outlives an app in the sandbox: the one that the last test's app started is
 * stopped before the next app starts it again.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        Class<?> koin = sandbox.getRobolectricClassLoader().loadClass("org.koin.core.context.GlobalContext");
        koin.getMethod("stop").invoke(koin.getField("INSTANCE").get(null));
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** The sandbox's environment outlives the test: plain Robolectric tests after it get no providers again. */
    private Object environment;

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        try {
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.finallyAfterTest(method);
    }
}
