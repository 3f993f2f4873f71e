package com.dk.hello;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/** Starts the stub server in-process once, resets it before each test, and waits for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new StubServer(URI.create(Global.SERVER_URL).getPort());
            server.start();
        }
        server.reset();
    }

    /** A user on the server, signed in on the device as the login screen stores it, past the intro. */
    protected static Store.User login(String name) {
        Store.User user = server.createUser(name);
        HabitSharedPre pre = HabitSharedPre.instance();
        pre.setBoolean("is_first_open_731", false);
        pre.setInt("userId", user.userId);
        pre.setString("userName", user.userName);
        pre.setString("token", user.token);
        return user;
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending requests finish: waits until the server has been quiet for a moment. */
    protected static void settle() {
        long seen = -1;
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            long n = server.requestCount();
            if (n == seen && i > 10) return;
            seen = n;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        T activity = c.setup().get();
        settle();
        return activity;
    }

    protected static Intent nextStarted(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
