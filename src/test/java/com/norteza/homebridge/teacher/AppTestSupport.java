package com.norteza.homebridge.teacher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norteza.homebridge.teacher.app.AppConfig;
import com.norteza.homebridge.teacher.app.AppContext;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Starts the backend stand-in for each test and points the app at it through the JVM proxy setting. */
public abstract class AppTestSupport {
    protected static final String PHONE = "13800000001", PASSWORD = "123456";
    protected BackendServer server;
    protected AppContext ac;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ac = (AppContext) RuntimeEnvironment.getApplication();
        // AppConfig keeps its first context for the whole run: start each test from an empty config
        AppConfig config = AppConfig.getAppConfig(ac);
        config.remove(config.get().stringPropertyNames().toArray(new String[0]));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the app's own threads do their work. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }
}
