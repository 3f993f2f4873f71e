/*
 * Robolectric tests drive LockActivity through its on-screen number pad after logging in through
 * the base class. One test stores a PIN in HabitSharedPre under "lock_key" and checks that only
 * that PIN unlocks to the habit list. The other opens the screen with the "type" extra set to 1,
 * which switches it into a two-round PIN setup. Each test reads the prompt text and the next
 * started intent to see what the screen did.
 */
package com.dk.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dk.hello.acty.HabitListActivity;
import com.dk.hello.acty.LockActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The lock screen, unlocking and setting a PIN. */
public class LockTest extends AppTestBase {

    /** Presses the pad's digit buttons one by one. */
    private static void enter(LockActivity a, String pin) {
        // Each digit is pressed separately. findViewsWithText collects the pad views whose text
        // contains that digit, and the first match is clicked. An empty match list makes get(0)
        // throw.
        for (char d : pin.toCharArray()) {
            ArrayList<View> key = new ArrayList<>();
            a.findViewById(R.id.pin_lock_view).findViewsWithText(key, "" + d, View.FIND_VIEWS_WITH_TEXT);
            key.get(0).performClick();
        }
    }

    private static String prompt(LockActivity a) {
        return ((TextView) a.findViewById(R.id.set_pass_text)).getText().toString();
    }

    @Test
    public void unlockWithStoredPin() {
        login("amy");
        HabitSharedPre.instance().setString("lock_key", "2580");
        LockActivity a = start(LockActivity.class, null);
        // A wrong PIN only changes the prompt: nothing is started and the screen stays open.
        enter(a, "1234");
        assertEquals("密码错误，请重试", prompt(a));
        assertNull(nextStarted(a));
        enter(a, "2580");
        assertEquals(HabitListActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void setPinInTwoRounds() {
        login("amy");
        Intent set = new Intent(RuntimeEnvironment.getApplication(), LockActivity.class).putExtra("type", 1);
        LockActivity a = start(LockActivity.class, set);
        assertEquals("设置新密码，请输入第一次", prompt(a));
        enter(a, "1357");
        assertEquals("设置新密码，请输入第二次", prompt(a));
        // A second entry that differs from the first restarts the setup from round one, and no PIN
        // is saved. The next two entries therefore form a fresh pair.
        enter(a, "1358");
        assertEquals("两次输入的不一致，开始重新设置", prompt(a));
        assertNull(HabitSharedPre.instance().getString("lock_key"));
        enter(a, "1357");
        enter(a, "1357");
        assertEquals("1357", HabitSharedPre.instance().getString("lock_key"));
        assertEquals("密码锁设置成功", lastToast());
        assertTrue(a.isFinishing());
        // After a successful setup the screen finishes without opening anything else.
        assertNull(nextStarted(a));
    }
}
