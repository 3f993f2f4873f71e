/*
 * Tests the exp screen, which reads the total and level from local preferences, and the exp
 * history list, which loads notes from the server newest first, refreshes on a pull and shows the
 * server's error message when the token is stale.
 */
package com.dk.hello;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.hello.acty.ExpActivity;
import com.dk.hello.acty.ExpNotesActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.Store;

/** My exp (ExpActivity) and its history (ExpNotesActivity). */
public class ExpTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void myExpTotalAndLevel() {
        login("我");
        HabitSharedPre.instance().setInt("exp", 168);   // as sign-in stores the user
        HabitSharedPre.instance().setString("levelName", "金丹");
        ExpActivity a = start(ExpActivity.class, null);
        // Idles two seconds so the animated total reaches its final value.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);   // the number counts up
        View root = a.getWindow().getDecorView();
        assertEquals("168", text(root, R.id.exp_total));
        assertEquals("金丹", text(root, R.id.exp_name));
        a.findViewById(R.id.view_exp_notes).performClick();
        assertEquals(ExpNotesActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void expHistoryNewestFirstAndPull() throws Exception {
        Store.User me = login("我");
        // Dates the first note a minute back so the note added later is newer and goes to the top
        // of the list.
        server.setNow(System.currentTimeMillis() - 60000);
        server.addExp(me.userId, 5);
        ExpNotesActivity a = start(ExpNotesActivity.class, null);
        RecyclerView list = a.findViewById(R.id.recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("+5", text(list.getChildAt(0), R.id.content));
        assertEquals("其他途径", text(list.getChildAt(0), R.id.type));

        server.setNow(System.currentTimeMillis());
        server.addExpNote(me.userId, 1, -2, 0);
        pull(a.findViewById(R.id.recycler_refresh));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("-2", text(list.getChildAt(0), R.id.content));
        assertEquals("当天未打卡，修为自动损耗", text(list.getChildAt(0), R.id.type));
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void expHistoryWithStaleToken_showsServerMessage() {
        login("我");
        // Replaces the saved token with one the server rejects; its error text is shown as a
        // toast, and the loading view is hidden.
        HabitSharedPre.instance().setString("token", "stale");
        ExpNotesActivity a = start(ExpNotesActivity.class, null);
        assertEquals("用户登录Token过期", lastToast());
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
    }
}
