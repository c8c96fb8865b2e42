package com.norteza.homebridge.teacher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norteza.homebridge.teacher.app.AppConfig;
import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.ui.Main;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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

    /** Logs in through LoginActivity with the seeded teacher and opens home, as a user would. */
    protected Main openHome() throws Exception {
        AppConfig.getAppConfig(ac).set("username", PHONE);
        AppConfig.getAppConfig(ac).set("pwd", PASSWORD);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        Main main = Robolectric.buildActivity(Main.class, next[0]).setup().get();
        waitFor(() -> "阳光幼儿园".contentEquals(main.getTitle()));
        return main;
    }

    /** Runs a step while the session has lapsed, so that the server refuses it, and waits for the refusal. */
    protected void refused(Runnable step) throws Exception {
        AppConfig config = AppConfig.getAppConfig(ac);
        String cookie = config.get(AppConfig.CONF_COOKIE);
        config.remove(AppConfig.CONF_COOKIE);
        ShadowToast.reset();
        step.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        config.set(AppConfig.CONF_COOKIE, cookie);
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
