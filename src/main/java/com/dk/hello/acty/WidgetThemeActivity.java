/*
 * Lets the user pick one of nine home-screen widget themes, each shown as a clickable view paired
 * by position with a SmoothCheckBox. onCreate gathers the views and checkboxes into two parallel
 * lists, reads the stored "widget_type" index from HabitSharedPre, checks the matching box and
 * then attaches the click listeners. A click from a user without the "isVip" flag only opens
 * GetVipActivity. Otherwise it saves the index, redraws the checkboxes and asks HabitWidget to
 * refresh the widget views through AppWidgetManager. onResume and onPause report page start and
 * end to the TCAgent and MobclickAgent analytics agents.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.tableWidget.HabitWidget;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.Util;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.widget.SmoothCheckBox;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WidgetThemeActivity extends Activity {

  private View theme0;
  private View theme1;
  private View theme2;
  private View theme3;
  private View theme4;
  private View theme5;
  private View theme6;
  private View theme7;
  private View theme8;

  /**
   * Theme views in index order; position i here pairs with checkBoxes position i, and that
   * position is the value stored under "widget_type".
   */
  List<View> views;

  private SmoothCheckBox smoothCheckBox0;
  private SmoothCheckBox smoothCheckBox1;
  private SmoothCheckBox smoothCheckBox2;
  private SmoothCheckBox smoothCheckBox3;
  private SmoothCheckBox smoothCheckBox4;
  private SmoothCheckBox smoothCheckBox5;
  private SmoothCheckBox smoothCheckBox6;
  private SmoothCheckBox smoothCheckBox7;
  private SmoothCheckBox smoothCheckBox8;

  /**
   * Checkboxes in the same index order as views, so one index selects both a theme view and its
   * mark.
   */
  List<SmoothCheckBox> checkBoxes;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Must run before setContentView, since Android rejects window features requested after
    // content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_widget_theme);
    Util.setStatusBarColor(this);
    ((ImageView) findViewById(R.id.back)).setColorFilter(ThemeUtil.getColor4(this));
    ((FontTextView) findViewById(R.id.title)).setTextColor(ThemeUtil.getColor4(this));

    theme0 = findViewById(R.id.theme_0);
    theme1 = findViewById(R.id.theme_1);
    theme2 = findViewById(R.id.theme_2);
    theme3 = findViewById(R.id.theme_3);
    theme4 = findViewById(R.id.theme_4);
    theme5 = findViewById(R.id.theme_5);
    theme6 = findViewById(R.id.theme_6);
    theme7 = findViewById(R.id.theme_7);
    theme8 = findViewById(R.id.theme_8);
    // The order of adding, not the field names, fixes each theme's index, so theme_0 through
    // theme_8 map to 0 through 8.
    views = new ArrayList<>();
    views.add(theme0);
    views.add(theme1);
    views.add(theme2);
    views.add(theme3);
    views.add(theme4);
    views.add(theme5);
    views.add(theme6);
    views.add(theme7);
    views.add(theme8);

    smoothCheckBox0 = (SmoothCheckBox) findViewById(R.id.checkbox_0);
    smoothCheckBox1 = (SmoothCheckBox) findViewById(R.id.checkbox_1);
    smoothCheckBox2 = (SmoothCheckBox) findViewById(R.id.checkbox_2);
    smoothCheckBox3 = (SmoothCheckBox) findViewById(R.id.checkbox_3);
    smoothCheckBox4 = (SmoothCheckBox) findViewById(R.id.checkbox_4);
    smoothCheckBox5 = (SmoothCheckBox) findViewById(R.id.checkbox_5);
    smoothCheckBox6 = (SmoothCheckBox) findViewById(R.id.checkbox_6);
    smoothCheckBox7 = (SmoothCheckBox) findViewById(R.id.checkbox_7);
    smoothCheckBox8 = (SmoothCheckBox) findViewById(R.id.checkbox_8);
    checkBoxes = new ArrayList<>();
    checkBoxes.add(smoothCheckBox0);
    checkBoxes.add(smoothCheckBox1);
    checkBoxes.add(smoothCheckBox2);
    checkBoxes.add(smoothCheckBox3);
    checkBoxes.add(smoothCheckBox4);
    checkBoxes.add(smoothCheckBox5);
    checkBoxes.add(smoothCheckBox6);
    checkBoxes.add(smoothCheckBox7);
    checkBoxes.add(smoothCheckBox8);

    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    // An unset value reads as -1 and shows the default theme (index 2); a stored 0 is the first
    // theme.
    int type = HabitSharedPre.instance().getInt("widget_type", -1);
    if (type == -1) {
      //默认是2
      type = 2;
    }
    // Both calls read the two lists, so they must come after the lists are filled.
    loadCheckView(type);
    loadClickLsr();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Pairs with the page-end call in onPause; both are keyed by the simple class name.
    TCAgent.onPageStart(this, getClass().getSimpleName());
    MobclickAgent.onResume(this);
  }

  private void loadClickLsr() {
    // themeIndex captures the loop index for the listener; using i directly would not compile in an
    // anonymous class.
    for (int i = 0; i < views.size(); i++) {
      // A copy made per iteration, so each listener keeps its own index instead of the loop's
      // final value.
      final int themeIndex = i;
      views.get(i).setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          // The VIP check runs before anything is saved, so a non-VIP click leaves the stored
          // theme and the checkboxes unchanged.
          if (!HabitSharedPre.instance().getBoolean("isVip")) {
            TCAgent.onEvent(WidgetThemeActivity.this, "WidgetTheme_小部件皮肤  选择皮肤 - VIP引导");
            final Intent intent = new Intent(WidgetThemeActivity.this, GetVipActivity.class);
            startActivity(intent);
            return;
          }

          TCAgent.onEvent(WidgetThemeActivity.this, "WidgetTheme_小部件皮肤  选择皮肤_" + themeIndex);
          // The index is saved before the checkboxes and widgets are updated, so the next onCreate
          // shows the same choice.
          HabitSharedPre.instance().setInt("widget_type", themeIndex);
          loadCheckView(themeIndex);
          HabitWidget.updateWidgetView(WidgetThemeActivity.this, AppWidgetManager.getInstance(WidgetThemeActivity.this));
        }
      });
    }
  }

  /**
   * Checks only the box at typeIndex and unchecks the rest. The second argument is true exactly
   * for boxes whose state changes: moving from 2 to 5 gives box 5 (true, true), box 2 (false,
   * true) and all others (false, false). An index outside 0 to 8 leaves every box unchecked.
   */
  private void loadCheckView(int typeIndex) {
    for (int i = 0; i < checkBoxes.size(); i++) {
      if (i == typeIndex) {
        boolean isChecked = checkBoxes.get(i).isChecked();
        checkBoxes.get(i).setChecked(true, !isChecked);
      } else {
        boolean isChecked = checkBoxes.get(i).isChecked();
        checkBoxes.get(i).setChecked(false, isChecked);
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    TCAgent.onPageEnd(this, getClass().getSimpleName());
    MobclickAgent.onPause(this);
  }
}
