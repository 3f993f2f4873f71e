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

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/** Starts the stub server in-process once, resets it before each test, and waits for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Kept static so one server serves every test in the run. It is started on the first test only
     * and reset before each test after that.
     */
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // The port comes from the app's own server URL so that the app's requests reach this
            // server without any change.
            server = new StubServer(URI.create(Global.SERVER_URL).getPort());
            server.start();
        }
        // Clears the server's store so users, habits and counts from earlier tests never leak into
        // this one.
        server.reset();
        com.loopj.android.http.AsyncHttpClient client = httpClient();
        // The client field is static, so the pool is swapped only once. Swapping again would drop
        // tasks still counted by the old pool.
        if (!(client.getThreadPool() instanceof CountingPool)) client.setThreadPool(new CountingPool());
        // Robolectric installs no manifest providers; Picasso.get() takes its context from this one.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.dk.hello.com.squareup.picasso");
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
        // Ten seconds of wall clock, not looper time, because replies come from real threads.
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

    /**
     * Lets pending requests finish: waits until the server has been quiet for a moment and no
     * request of the app is still on its way (the first one in a run can take seconds).
     */
    protected static void settle() {
        long seen = -1;
        int quiet = 0;
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            long n = server.requestCount();
            // Counts polls in a row where the server saw no new request and the app has no request
            // running. Any change resets it to 0.
            quiet = n == seen && requestsRunning() == 0 ? quiet + 1 : 0;
            // Needs two quiet polls and at least 11 rounds (about 220 ms) so the first request has
            // time to reach the server. After 500 rounds it returns without failing.
            if (quiet >= 2 && i > 10) return;
            seen = n;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Requests HttpRestClient has handed to loopj that have not finished yet (their replies are posted by then). */
    private static int requestsRunning() {
        return CountingPool.running.get();
    }

    private static com.loopj.android.http.AsyncHttpClient httpClient() throws ReflectiveOperationException {
        java.lang.reflect.Field f = com.dk.hello.api.HttpRestClient.class.getDeclaredField("client");
        f.setAccessible(true);
        return (com.loopj.android.http.AsyncHttpClient) f.get(null);
    }

    /** loopj's pool, counting each request from the moment it is handed over until it has run. */
    private static class CountingPool extends java.util.concurrent.ThreadPoolExecutor {
        static final java.util.concurrent.atomic.AtomicInteger running = new java.util.concurrent.atomic.AtomicInteger();

        CountingPool() {
            // No core threads, no upper bound and a SynchronousQueue, so every task gets a thread
            // at once and none waits in a queue uncounted.
            super(0, Integer.MAX_VALUE, 60, java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.SynchronousQueue<>());
        }

        @Override
        public void execute(Runnable task) {
            // Counted before hand-over, so settle never sees zero between execute and run. The
            // finally uncounts even a task that throws.
            running.incrementAndGet();
            super.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // A null intent builds the activity with its default intent.
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        T activity = c.setup().get();
        // Lets the requests sent from onCreate and onResume be answered before the test looks.
        settle();
        return activity;
    }

    protected static Intent nextStarted(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast reads text (e.g. a reply's toast); on time-out fails showing the one seen. */
    protected static void waitToast(String text) {
        try {
            waitFor(() -> text.equals(lastToast()));
        } catch (AssertionError e) {
            // Fails with both texts shown. The rethrow is reached only if the right toast turned
            // up after the time-out.
            org.junit.Assert.assertEquals(text, lastToast());
            throw e;
        }
    }

    protected static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A pull to refresh: calls the listener the SwipeRefreshLayout calls, then lets the requests finish. */
    protected static void pull(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Set first, as a real pull would, so tests can check that the screen turns it off again.
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        settle();
    }

    /** Requests the app hands to the real WeChat SDK (Application.api) from now on, in order. */
    protected static List<BaseReq> recordWxRequests() {
        IWXAPI real = Application.api;
        List<BaseReq> sent = new ArrayList<>();
        // Forwards every call to the real API and only records the argument of sendReq. Calls made
        // before this point are not recorded.
        Application.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, m, args) -> {
                    if (m.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
                    return m.invoke(real, args);
                });
        return sent;
    }
}
