/*
 * Drives AddHabitActivity under Robolectric against the stub server. One test enters from the only
 * row of an empty list; the other opens the screen directly with three habits already stored. Both
 * check the toasts, the habit name the server stores, and the deposit-guide dialog that ends the
 * screen.
 */
package com.dk.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.hello.acty.AddHabitActivity;
import com.dk.hello.acty.DepositActivity;
import com.dk.hello.acty.HabitListActivity;
import com.dk.hello.widget.DepositGuideDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.Store;

/** Adding a habit (AddHabitActivity) from the list's add row. */
public class AddHabitTest extends AppTestBase {

    @Test
    public void addFirstHabitFromEmptyList() {
        Store.User me = login("小明");
        HabitListActivity list = start(HabitListActivity.class, null);
        // One second of main-looper time lets the list load its rows from the server.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView rows = list.findViewById(R.id.recycler);
        // With no habits stored, the adapter holds a single row.
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cell_layout).performClick();
        AddHabitActivity add = start(AddHabitActivity.class, nextStarted(list));
        EditText edit = add.findViewById(R.id.edit);
        // The IME done action submits; with nothing typed it is refused locally.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("目标名不能为空", lastToast());
        // Tapping the card supplies the name, and the submit below saves it.
        add.findViewById(R.id.habit_3).performClick();  // the "早睡" card
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals("添加成功", lastToast());
        assertEquals("早睡", server.habitsOf(me.userId).get(0).name);
        Dialog guide = lastDialog();
        assertTrue(guide instanceof DepositGuideDialog);
        guide.findViewById(R.id.go).performClick();
        // The dialog's go button opens DepositActivity and finishes the add screen.
        assertEquals(DepositActivity.class.getName(), nextStarted(add).getComponent().getClassName());
        assertTrue(add.isFinishing());
    }

    @Test
    public void aFourthHabitIsRefusedThenATypedNameIsTrimmed() {
        Store.User me = login("小明");
        Store.Habit first = server.addHabit(me.userId, "早起", System.currentTimeMillis());
        server.addHabit(me.userId, "运动", System.currentTimeMillis());
        server.addHabit(me.userId, "早睡", System.currentTimeMillis());
        AddHabitActivity add = start(AddHabitActivity.class, null);
        ((EditText) add.findViewById(R.id.edit)).setText("  读书 ");
        add.findViewById(R.id.save).performClick();
        settle();
        assertEquals("最多只能同时进行3个目标", lastToast());
        // After the refusal the save button stays visible, so the same screen can submit again.
        assertEquals(View.VISIBLE, add.findViewById(R.id.save).getVisibility());
        // The store's object is changed in place, so the next request sees only two active habits.
        first.state = 3;                               // one given up: room for another
        add.findViewById(R.id.save).performClick();
        waitFor(() -> server.habitsOf(me.userId).size() == 4);
        settle();
        // Index 3 is the newest habit; its name is stored trimmed from "  读书 ".
        assertEquals("读书", server.habitsOf(me.userId).get(3).name);
        lastDialog().findViewById(R.id.cancel).performClick();   // "later"
        // Cancel starts no screen but still finishes the add screen.
        assertNull(nextStarted(add));
        assertTrue(add.isFinishing());
    }
}
