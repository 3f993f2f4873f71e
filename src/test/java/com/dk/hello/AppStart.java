package com.dk.hello;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The start command (not a test: surefire's patterns skip this name). Starts the stub server, launches
 * the launcher Activity through its launcher intent, follows the screens it starts until it settles,
 * prints the Activity on screen and writes its screenshot to target/screenshot.png. The app's preferences
 * are kept between runs in target/app-prefs.ser (delete it for a first run); -Dtap=<view id name> clicks
 * that view on the settled screen and follows the app on (e.g. -Dtap=begin passes the intro).
 * Run: mvn -q test -Dtest=AppStart [-Dtap=begin]  (after bash prepare.sh)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    /** The app's preferences between runs (delete it to start as a first run). */
    private static final File PREFS = new File("target/app-prefs.ser");

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The app's preferences file, filled from the saved copy before start-up runs again.
        SharedPreferences pre = RuntimeEnvironment.getApplication().getSharedPreferences("habit_pre", 0);
        if (PREFS.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(PREFS))) {
                SharedPreferences.Editor e = pre.edit();
                // Booleans, ints and longs are restored by type. Everything else is taken as a
                // String.
                for (Map.Entry<String, ?> x : ((Map<String, ?>) in.readObject()).entrySet()) {
                    Object v = x.getValue();
                    if (v instanceof Boolean) e.putBoolean(x.getKey(), (Boolean) v);
                    else if (v instanceof Integer) e.putInt(x.getKey(), (Integer) v);
                    else if (v instanceof Long) e.putLong(x.getKey(), (Long) v);
                    else e.putString(x.getKey(), (String) v);
                }
                // commit rather than apply, so the values are written before onCreate reads them.
                e.commit();
            }
            RuntimeEnvironment.getApplication().onCreate();   // start-up again, now with the restored preferences
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dk.hello");
        Activity activity = follow(Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get());
        String tap = System.getProperty("tap");
        if (tap != null) {
            // The id name is resolved at run time. getIdentifier returns 0 for an unknown name,
            // and findViewById then returns null.
            View view = activity.findViewById(activity.getResources().getIdentifier(tap, "id", "com.dk.hello"));
            if (view == null) throw new IllegalArgumentException("no view with id " + tap + " on " + activity);
            view.performClick();
            activity = follow(activity);
        }
        // Saved after any tap, so the next run starts from this point.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(PREFS))) {
            out.writeObject(new HashMap<>(pre.getAll()));
        }
        View root = activity.getWindow().getDecorView();
        // A fixed 1080×1920 px screen, so the screenshots are comparable between runs.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("On screen: " + activity.getClass().getName() + " (screenshot: target/screenshot.png)");
    }

    /** Lets the screen run its timers and requests, and follows each Activity it starts. */
    private static Activity follow(Activity activity) throws Exception {
        // At most 20 rounds. A screen that keeps starting others is left where the last round
        // ends.
        for (int i = 0; i < 20; i++) {
            settle();
            // Advances the main looper by 10 seconds, so delayed posts and start-up timers fire.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // An intent without a component names no Activity class to build, so it is skipped.
            if (next == null || next.getComponent() == null) continue;
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        return activity;
    }
}
