/*
 * Checks that theme choices depend on VIP and when each choice takes effect, driving the real
 * screens through the profile page with the stub server as backend. A non-VIP tap on a paid tile
 * opens GetVipActivity and stores nothing. After the server marks the user VIP, reopening the
 * screen through the profile page makes it see the new state. An app theme is written as
 * theme_type_next and is read only when the Application's onCreate runs again. A widget skin is
 * stored as widget_type and redraws placed widgets at once.
 */
package com.dk.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dk.hello.acty.AppThemeActivity;
import com.dk.hello.acty.SetFragment;
import com.dk.hello.acty.WidgetThemeActivity;
import com.dk.hello.model.Habit;
import com.dk.hello.tableWidget.HabitWidget;
import com.dk.hello.tableWidget.WidgetHabitUtil;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.widget.SmoothCheckBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;

import stubserver.Store;

/** The app colour theme and the widget skin (AppThemeActivity, WidgetThemeActivity). */
public class ThemeTest extends AppTestBase {

    /** Opens the screen from the profile page, once that page has loaded the user (and its VIP state). */
    private static <T extends Activity> T openFromProfile(Class<T> type, int button) {
        SetFragment page = start(SetFragment.class, null);
        // The profile page fills sync_text only after it has loaded the user, so a tap before that
        // could open the screen with a VIP state from before server.setVip.
        waitFor(() -> !((TextView) page.findViewById(R.id.sync_text)).getText().toString().isEmpty());
        page.findViewById(button).performClick();
        // The screen is started from the very Intent the button fired, so any extras the profile
        // page adds reach it.
        return start(type, nextStarted(page));
    }

    private static boolean checked(Activity a, int id) {
        return ((SmoothCheckBox) a.findViewById(id)).isChecked();
    }

    /** Taps a tile; returns the screen it opened, if any. */
    private static String pick(Activity a, int tile) {
        a.findViewById(tile).performClick();
        Intent next = nextStarted(a);
        // getShortClassName drops the package prefix, which gives names such as
        // ".acty.GetVipActivity"; null means the tap opened nothing and the choice was applied on
        // this screen.
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void vipPicksAppThemeAppliedAtNextStart() {
        Store.User u = login("阿明");
        AppThemeActivity a = openFromProfile(AppThemeActivity.class, R.id.app_theme);
        // Before any choice, tile 0 is the checked theme.
        assertTrue(checked(a, R.id.checkbox_0));
        assertEquals(".acty.GetVipActivity", pick(a, R.id.theme_3));
        // The refused pick leaves theme_type_next at 0.
        assertEquals(0, HabitSharedPre.instance().getInt("theme_type_next"));

        // Only the server changes here; the second openFromProfile makes the profile page reload
        // the user, so the screen sees the VIP flag.
        server.setVip(u.userId, true);
        a = openFromProfile(AppThemeActivity.class, R.id.app_theme);
        assertNull(pick(a, R.id.theme_3));
        assertEquals("切换成功，重启APP后生效", lastToast());
        assertTrue(checked(a, R.id.checkbox_3) && !checked(a, R.id.checkbox_0));
        // The current theme still reads as the default green, because the pick is only saved for
        // the next start.
        assertEquals("默认绿", ThemeUtil.getWidgetTheme().getColorName());

        // The next start of the app.
        RuntimeEnvironment.getApplication().onCreate();
        Context ctx = RuntimeEnvironment.getApplication();
        // Running onCreate again makes ThemeUtil load theme_type_next, so the colour name and the
        // fourth shade now come from the theme of tile 3.
        assertEquals("闲鱼黄", ThemeUtil.getWidgetTheme().getColorName());
        assertEquals(ContextCompat.getColor(ctx, R.color.yellow_4), ThemeUtil.getColor4(ctx));
        // Even when started directly, without the profile page, the screen marks tile 3, so the
        // check follows the stored choice.
        assertTrue(checked(start(AppThemeActivity.class, null), R.id.checkbox_3));
    }

    @Test
    public void vipSkinIsStoredAndPushedToWidgets() {
        Store.User u = login("阿明");
        Habit h = new Habit();
        h.setHabitId(7);
        h.setName("早起");
        ArrayList<Habit> list = new ArrayList<>();
        list.add(h);
        // Seeding the widget list with one habit gives the widget a first row whose text colour
        // shows the skin.
        WidgetHabitUtil.updateHabitList(RuntimeEnvironment.getApplication(), list);
        WidgetThemeActivity a = openFromProfile(WidgetThemeActivity.class, R.id.widget_theme);
        assertTrue(checked(a, R.id.checkbox_2));
        assertEquals(".acty.GetVipActivity", pick(a, R.id.theme_8));
        // The -1 default proves that widget_type was never written, neither by opening the screen
        // nor by the refused tap.
        assertEquals(-1, HabitSharedPre.instance().getInt("widget_type", -1));

        server.setVip(u.userId, true);
        a = openFromProfile(WidgetThemeActivity.class, R.id.widget_theme);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(a));
        // createWidget runs HabitWidget's first update, which draws the seeded habit in the
        // default skin's white text.
        int id = widgets.createWidget(HabitWidget.class, R.layout.widget_layout);
        TextView name = widgets.getViewFor(id).findViewById(R.id.habit_name_1);
        assertEquals("早起", name.getText().toString());
        assertEquals(ContextCompat.getColor(a, R.color.white), name.getCurrentTextColor());

        assertNull(pick(a, R.id.theme_8));
        // A VIP pick stores the tile's number, 8 for theme_8, and redraws the placed widget
        // without another createWidget.
        assertEquals(8, HabitSharedPre.instance().getInt("widget_type"));
        assertTrue(checked(a, R.id.checkbox_8) && !checked(a, R.id.checkbox_2));
        // The row is looked up again so that the colour is read from the redrawn views.
        name = widgets.getViewFor(id).findViewById(R.id.habit_name_1);
        assertEquals(ContextCompat.getColor(a, R.color.green_4), name.getCurrentTextColor());

        pick(a, R.id.theme_0);                       // the white card is kept as the first skin
        a = openFromProfile(WidgetThemeActivity.class, R.id.widget_theme);
        // The screen shows checkbox_0 rather than the default checkbox_2, so skin 0 is stored and
        // read back as a real choice, not taken as unset.
        assertTrue(checked(a, R.id.checkbox_0) && !checked(a, R.id.checkbox_2));
        name = widgets.getViewFor(id).findViewById(R.id.habit_name_1);
        assertEquals(ContextCompat.getColor(a, R.color.grey_5), name.getCurrentTextColor());
    }
}
