/*
 * Drives the discover page and the article page it opens against the stub server through
 * Robolectric: each test seeds `server` with users, exp notes, soups or features, signs in, starts
 * `CircleActivity` and checks views, dialogs, toasts and the resulting server state. Work that the
 * activity posts is flushed with `settle()` or by idling the main looper before any assertion.
 * `tapBubble` and `submit` are shared steps that perform a user gesture and then flush. The tests
 * share no state; each begins from the fresh server that `AppTestBase` provides.
 */
package com.dk.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.hello.acty.CircleActivity;
import com.dk.hello.acty.ExpActivity;
import com.dk.hello.acty.GetVipActivity;
import com.dk.hello.acty.SetFragment;
import com.dk.hello.acty.ShopActivity;
import com.dk.hello.acty.WebActivity;
import com.dk.hello.widget.StealExpDialog;
import com.dk.hello.widget.StealVipGuideDialog;
import com.dk.hello.widget.UserDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.Store;

/** The discover page (CircleActivity) and the article page it opens (WebActivity). */
public class CircleTest extends AppTestBase {

    /**
     * Casts without a check, so it must only be given a `TextView` or one of its subclasses.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Takes the next intent the activity started and returns the class name of its target.
     */
    private static String started(Activity a) {
        return nextStarted(a).getComponent().getClassName();
    }

    /** The user sees bubble i drawn (its tap listener is set when drawn) and taps it. */
    private static void tapBubble(CircleActivity a, int i) {
        // Idling 500 ms lets several bubbles appear (about six at 80 ms apart) before one is
        // picked by index.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);   // bubbles appear 80 ms apart
        View bubble = ((ViewGroup) a.findViewById(R.id.waterContainer)).getChildAt(i);
        // Drawing into an offscreen 200×200 bitmap runs the bubble's draw path without a real
        // screen; without it `performClick` would find no listener.
        bubble.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        bubble.performClick();
        settle();
    }

    @Test
    public void stealExpBubble() {
        // Signing in before any other user exists leaves nothing to steal, so the page shows the
        // empty state.
        Store.User me = login("我");
        CircleActivity empty = start(CircleActivity.class, null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.steal_none).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.waterContainer).getVisibility());

        Store.User ming = server.createUser("小明");
        server.addExp(ming.userId, 20);
        // A type-1 note of -3 for 小明 is the bubble that will be stolen; the same store object is
        // checked afterwards for its thief.
        Store.ExpNote lost = server.addExpNote(ming.userId, 1, -3, 0);
        CircleActivity a = start(CircleActivity.class, null);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ViewGroup bubbles = a.findViewById(R.id.waterContainer);
        View bubble = bubbles.getChildAt(0);
        // Counts the running animators before the bubble is drawn, so the next counts can show how
        // many animators drawing adds.
        int running = AnimationHandler.getAnimationCount();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        bubble.draw(canvas);
        int bobbing = AnimationHandler.getAnimationCount();
        bubble.draw(canvas);
        assertEquals(bobbing, AnimationHandler.getAnimationCount());       // a redraw starts no second bob
        bubbles.removeView(bubble);
        assertEquals(running, AnimationHandler.getAnimationCount());       // a removed bubble stops bobbing
        // Put back so that `tapBubble(a, 0)` finds it again at index 0.
        bubbles.addView(bubble);
        tapBubble(a, 0);
        Dialog d = lastDialog();
        assertTrue(d instanceof StealExpDialog);
        assertEquals("小明", text(d.findViewById(R.id.user_name)));
        // The -3 note becomes a gain of 3: the dialog shows 3 points and `me.exp` goes from 0 to
        // 3.
        assertEquals("的3点修为", text(d.findViewById(R.id.exp)));
        assertEquals(me.userId, lost.thiefId);
        assertEquals(3, me.exp);
    }

    @Test
    public void stealLimit_nonVipGetsVipGuide_vipGetsLimitForm() {
        Store.User ming = server.createUser("小明");
        server.addExp(ming.userId, 50);
        // Five notes of -1 to -5, so bubbles 3 and 4 still exist after `STEAL_LIMIT` taps.
        for (int i = 1; i <= 5; i++) server.addExpNote(ming.userId, 1, -i, 0);
        Store.User me = login("我");
        CircleActivity a = start(CircleActivity.class, null);
        for (int i = 0; i < Store.STEAL_LIMIT; i++) {
            tapBubble(a, i);
            assertTrue(lastDialog() instanceof StealExpDialog);
        }
        // One tap over the limit for a non-VIP brings the VIP guide instead of a steal.
        tapBubble(a, 3);
        assertEquals("升级VIP可增加每日偷取次数", lastToast());
        assertTrue(lastDialog() instanceof StealVipGuideDialog);
        lastDialog().findViewById(R.id.go).performClick();
        assertEquals(GetVipActivity.class.getName(), started(a));

        server.setVip(me.userId, true);
        // Writes the counter straight into the store's user object, so the next tap sees the VIP
        // limit already reached.
        me.stealCount = Store.STEAL_LIMIT_VIP;   // a VIP who has used up today's steals
        tapBubble(a, 4);
        assertEquals("今日偷取次数已达上限", lastToast());
        Dialog d = lastDialog();
        assertTrue(d instanceof StealExpDialog);
        assertEquals(View.VISIBLE, d.findViewById(R.id.failed_view).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.succeed_view).getVisibility());
        // Only the taps within the limit left type-6 notes for me; the refused taps recorded
        // nothing.
        assertEquals(Store.STEAL_LIMIT, server.expNotesOf(me.userId).stream().filter(n -> n.type == 6).count());
    }

    @Test
    public void expBoardTopTenAndUserCard() {
        // Users u1 to u11 gain 1 to 11 exp, so the board ranks u11 first and u2 tenth, and u1
        // falls off the top ten.
        for (int i = 1; i <= 11; i++) server.addExp(server.createUser("u" + i).userId, i);
        login("我");
        CircleActivity a = start(CircleActivity.class, null);
        View b1 = a.findViewById(R.id.b_1);
        assertEquals("u11", text(b1.findViewById(R.id.board_name)));
        assertEquals("+11", text(b1.findViewById(R.id.board_today_add)));
        assertEquals("u2", text(a.findViewById(R.id.b_10).findViewById(R.id.board_name)));
        b1.performClick();
        Dialog d = lastDialog();
        assertTrue(d instanceof UserDialog);
        assertEquals("u11", text(d.findViewById(R.id.name)));
        assertEquals("今日修为增加 11", text(d.findViewById(R.id.exp_total)));
    }

    @Test
    public void readArticleInWebActivity() {
        login("我");
        CircleActivity a = start(CircleActivity.class, null);
        Store.Soup first = server.soups().get(0);
        View s1 = a.findViewById(R.id.s_1);
        assertEquals(first.title, text(s1.findViewById(R.id.soap_title)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.s_5).getVisibility());
        s1.performClick();
        settle();
        // Opening an article counts one page view on the server.
        assertEquals(1, first.pv);
        Intent intent = nextStarted(a);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());

        // Reuses the intent the list fired, so the web page gets exactly the extras it would get
        // in the app.
        WebActivity web = start(WebActivity.class, intent);
        assertEquals(first.title, text(web.findViewById(R.id.title)));
        assertTrue(first.url.startsWith(server.baseUrl() + "soup/"));
        assertEquals(first.url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Tapping the soup title opens an input dialog whose whole view is the `EditText`; the
     * positive button submits what was typed.
     */
    private static void submit(CircleActivity a, String input) {
        a.findViewById(R.id.soap_title).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(input);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void submitArticleLink() {
        login("我");
        CircleActivity a = start(CircleActivity.class, null);
        submit(a, "  ");
        assertEquals("网页地址不能为空", lastToast());
        submit(a, "不是链接");
        assertEquals("请填写有效的网页链接", lastToast());
        // Spaces around the link are trimmed: the stored URL has none, and the submission is kept
        // unpublished.
        submit(a, " https://example.com/post/1 ");
        assertEquals("感谢您的投稿", lastToast());
        assertTrue(server.soups().stream().anyMatch(s -> !s.published && s.url.equals("https://example.com/post/1")));
    }

    @Test
    public void likeNewFeature() {
        login("我");
        CircleActivity a = start(CircleActivity.class, null);
        ViewGroup features = a.findViewById(R.id.feature_layout);
        assertEquals(server.features().size(), features.getChildCount());
        Store.Feature f = server.features().get(0);
        assertEquals(f.title, text(features.getChildAt(0).findViewById(R.id.feature_title)));
        features.getChildAt(0).findViewById(R.id.feature_like).performClick();
        settle();
        assertEquals(1, f.likeNum);
        assertEquals("赞 1", text(features.getChildAt(0).findViewById(R.id.feature_like)));
        // A second like by the same user is refused, and the count stays at 1.
        features.getChildAt(0).findViewById(R.id.feature_like).performClick();
        settle();
        assertEquals("已经点过赞了", lastToast());
        assertEquals(1, f.likeNum);
    }

    @Test
    public void pullToRefreshAndEntries() throws Exception {
        login("我");
        CircleActivity a = start(CircleActivity.class, null);
        assertEquals("我", text(a.findViewById(R.id.name)));
        // With only me on the server the board stays hidden; it fills after a pull once another
        // user has exp.
        assertEquals(View.GONE, a.findViewById(R.id.board_layout).getVisibility());
        server.addExp(server.createUser("小红").userId, 7);
        SwipeRefreshLayout refresh = a.findViewById(R.id.recycler_refresh);
        pull(refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals("小红", text(a.findViewById(R.id.b_1).findViewById(R.id.board_name)));

        a.findViewById(R.id.steal_layout).performClick();
        assertEquals(ExpActivity.class.getName(), started(a));
        a.findViewById(R.id.shop_layout).performClick();
        assertEquals(ShopActivity.class.getName(), started(a));
        a.findViewById(R.id.mine_bar).performClick();
        assertEquals(SetFragment.class.getName(), started(a));
        // Opening the settings entry also closes this page.
        assertTrue(a.isFinishing());
    }
}
