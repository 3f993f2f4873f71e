/*
 * Tests SplashActivity on first and later opens. On a first open it fetches the app config. When
 * media is off, or the request fails, five guide lines play and a begin button appears about six
 * seconds in. When media is on, a video guide is offered first, with or without sound; it ends
 * into the guide lines or is skipped to login. Later opens, once "is_first_open_731" is false,
 * route at once by stored token and lock key.
 */
package com.dk.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dk.hello.acty.HabitListActivity;
import com.dk.hello.acty.LockActivity;
import com.dk.hello.acty.LoginActivity;
import com.dk.hello.acty.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.util.concurrent.TimeUnit;

/** The splash screen on a first open (guide lines, media guide) and on later opens. */
public class SplashTest extends AppTestBase {

    private static String text(SplashActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The five lines play over about 6 s, then the begin button shows. */
    private static void assertGuideLinesThenBegin(SplashActivity a) {
        // After five seconds the fifth line is in place but begin is still hidden. One more second
        // shows it.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("就在现在", text(a, R.id.guide_text5));
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.begin).getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, a.findViewById(R.id.begin).getVisibility());
    }

    @Test
    public void firstOpenPlaysGuideLinesAndBeginRoutesOn() {
        SplashActivity a = start(SplashActivity.class, null);   // the server's mediaOpen is false
        waitFor(() -> text(a, R.id.guide_text1).equals("你总是用一生来等待新生活"));
        assertGuideLinesThenBegin(a);
        a.findViewById(R.id.begin).performClick();
        // Begin clears the first-open flag, so later opens skip the guide.
        assertFalse(HabitSharedPre.instance().getBooleanDefTrue("is_first_open_731"));
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void configRequestFailsStillPlaysGuideLines() throws Exception {
        // Stopping the server makes the config request fail. The finally block restarts it even
        // when an assertion fails, keeping it available to later tests.
        server.stop();
        try {
            SplashActivity a = start(SplashActivity.class, null);
            waitFor(() -> text(a, R.id.guide_text1).length() > 0);
            assertEquals("网络连接失败，请检查网络", lastToast());
            assertGuideLinesThenBegin(a);
        } finally {
            server.start();
        }
    }

    @Test
    public void mediaGuideWithSoundToggleAndEnd() {
        String url = server.baseUrl() + "video/intro.mp4";
        // This config turns media on with a video served by the stub server.
        server.setAppConfig(true, url);
        SplashActivity a = start(SplashActivity.class, null);
        waitFor(() -> a.findViewById(R.id.media_guide).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("愿意花3分钟陪自己看一部短片吗？", text(a, R.id.media_guide_text2));
        a.findViewById(R.id.media_guide_btn).performClick();

        // The test plays the media player's part through the listeners the screen gave the VideoView.
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.video_view));
        assertEquals(url, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        MediaPlayer player = new MediaPlayer();
        // The test calls the prepared listener itself. The screen sets full volume on the player,
        // and the volume button then drops it to 0.
        video.getOnPreparedListener().onPrepared(player);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);
        assertEquals("声音已经开启", text(a, R.id.volume_text));
        a.findViewById(R.id.volume).performClick();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        assertEquals("强烈建议打开声音", text(a, R.id.volume_text));

        // On completion the skip button hides and the guide lines follow.
        video.getOnCompletionListener().onCompletion(player);
        assertEquals(View.GONE, a.findViewById(R.id.skip).getVisibility());
        assertGuideLinesThenBegin(a);
    }

    @Test
    public void mutedThenSkipAsksAndRoutesOn() {
        server.setAppConfig(true, server.baseUrl() + "video/intro.mp4");
        SplashActivity a = start(SplashActivity.class, null);
        waitFor(() -> a.findViewById(R.id.media_guide).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The mute choice makes the screen set the player's volume to 0 once prepared.
        a.findViewById(R.id.media_guide_mute_btn).performClick();
        MediaPlayer player = new MediaPlayer();
        shadowOf((VideoView) a.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(player);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);

        a.findViewById(R.id.skip).performClick();
        lastDialog().findViewById(R.id.go).performClick();       // keep watching: nothing changes
        assertFalse(lastDialog().isShowing());
        assertNull(nextStarted(a));
        a.findViewById(R.id.skip).performClick();
        lastDialog().findViewById(R.id.cancel).performClick();   // skip
        assertFalse(HabitSharedPre.instance().getBooleanDefTrue("is_first_open_731"));
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    private static String routeOfLaterOpen() {
        SplashActivity a = start(SplashActivity.class, null);
        // A later open finishes the splash at once.
        assertTrue(a.isFinishing());
        return nextStarted(a).getComponent().getClassName();
    }

    @Test
    public void laterOpensRouteByTokenAndLock() {
        HabitSharedPre.instance().setBoolean("is_first_open_731", false);
        long requests = server.requestCount();
        assertEquals(LoginActivity.class.getName(), routeOfLaterOpen());
        // A stored token routes to the habit list. A stored lock key sends the user to the lock
        // screen first.
        login("amy");
        assertEquals(HabitListActivity.class.getName(), routeOfLaterOpen());
        HabitSharedPre.instance().setString("lock_key", "2580");
        assertEquals(LockActivity.class.getName(), routeOfLaterOpen());
        assertEquals(requests, server.requestCount());   // later opens ask no config
    }
}
