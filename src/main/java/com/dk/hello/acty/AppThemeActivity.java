/*
 * Theme picker that shows seven tiles, each paired by index with a check box. onCreate collects
 * tiles and boxes into two parallel lists, marks the box for the theme stored under
 * theme_type_now, then attaches tile listeners. A tap from a VIP user stores the tile index under
 * theme_type_next and moves the check mark. A tap from a non-VIP user opens GetVipActivity and
 * stores nothing. The stored next theme is not applied here, which matches the toast asking for a
 * restart.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.widget.SmoothCheckBox;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AppThemeActivity extends Activity {

    private View theme0;
    private View theme1;
    private View theme2;
    private View theme3;
    private View theme4;
    private View theme5;
    private View theme6;

    private SmoothCheckBox smoothCheckBox0;
    private SmoothCheckBox smoothCheckBox1;
    private SmoothCheckBox smoothCheckBox2;
    private SmoothCheckBox smoothCheckBox3;
    private SmoothCheckBox smoothCheckBox4;
    private SmoothCheckBox smoothCheckBox5;
    private SmoothCheckBox smoothCheckBox6;

    /**
     * Tile views in index order; index i here pairs with index i in checkBoxes and is the theme
     * number that gets saved.
     */
    List<View> views;
    List<SmoothCheckBox> checkBoxes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_theme);
        Util.setStatusBarColor(this);

        ((ImageView)findViewById(R.id.back)).setColorFilter(ThemeUtil.getColor4(this));
        ((FontTextView)findViewById(R.id.title)).setTextColor(ThemeUtil.getColor4(this));

        theme0 = findViewById(R.id.theme_0);
        theme1 = findViewById(R.id.theme_1);
        theme2 = findViewById(R.id.theme_2);
        theme3 = findViewById(R.id.theme_3);
        theme4 = findViewById(R.id.theme_4);
        theme5 = findViewById(R.id.theme_5);
        theme6 = findViewById(R.id.theme_6);
        // The order of these adds fixes each tile's theme index, so reordering them changes which
        // number a tile saves.
        views = new ArrayList<>();
        views.add(theme0);
        views.add(theme1);
        views.add(theme2);
        views.add(theme3);
        views.add(theme4);
        views.add(theme5);
        views.add(theme6);

        smoothCheckBox0= (SmoothCheckBox) findViewById(R.id.checkbox_0);
        smoothCheckBox1= (SmoothCheckBox) findViewById(R.id.checkbox_1);
        smoothCheckBox2= (SmoothCheckBox) findViewById(R.id.checkbox_2);
        smoothCheckBox3= (SmoothCheckBox) findViewById(R.id.checkbox_3);
        smoothCheckBox4= (SmoothCheckBox) findViewById(R.id.checkbox_4);
        smoothCheckBox5= (SmoothCheckBox) findViewById(R.id.checkbox_5);
        smoothCheckBox6= (SmoothCheckBox) findViewById(R.id.checkbox_6);
        checkBoxes = new ArrayList<>();
        checkBoxes.add(smoothCheckBox0);
        checkBoxes.add(smoothCheckBox1);
        checkBoxes.add(smoothCheckBox2);
        checkBoxes.add(smoothCheckBox3);
        checkBoxes.add(smoothCheckBox4);
        checkBoxes.add(smoothCheckBox5);
        checkBoxes.add(smoothCheckBox6);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The check mark shows the theme currently in use, not a pending pick; if the stored value
        // is outside 0 to 6, no box ends up checked.
        loadCheckView(HabitSharedPre.instance().getInt("theme_type_now"));
        loadClickLsr();
    }

    @Override protected void onResume() {
        super.onResume();
        TCAgent.onPageStart( this, getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    /**
     * Each theme tile stores its index in themeIndex. The captured value must be a fresh final copy
     * for every iteration.
     */
    private void loadClickLsr() {
        for(int i=0; i<views.size(); i++){
            final int themeIndex = i;
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The VIP flag is read on every tap, so a purchase made in GetVipActivity
                    // counts on return without recreating this screen.
                    boolean isVip = HabitSharedPre.instance().getBoolean("isVip");
                    if(!isVip){
                        TCAgent.onEvent(AppThemeActivity.this, "AppTheme_应用主题色  选择主题 - VIP引导");
                        Intent intent = new Intent(AppThemeActivity.this, GetVipActivity.class);
                        startActivity(intent);
                        return;
                    }
                    TCAgent.onEvent(AppThemeActivity.this, "AppTheme_应用主题色  选择主题_"+themeIndex);
                    // Saved as the next theme rather than the current one; theme_type_now is not
                    // touched here.
                    HabitSharedPre.instance().setInt("theme_type_next", themeIndex);
                    ToastHelper.show(AppThemeActivity.this, "切换成功，重启APP后生效");
                    loadCheckView(themeIndex);
                }
            });
        }
    }

    /**
     * Checks only the box at position and unchecks every other one, e.g. position 3 checks box 3
     * and clears boxes 0 to 2 and 4 to 6. The second setChecked argument is computed from each
     * box's state before the change.
     */
    private void loadCheckView(int position) {
        for (int i=0; i<checkBoxes.size(); i++){
            if(i == position){
                boolean checked = checkBoxes.get(i).isChecked();
                checkBoxes.get(i).setChecked(true, !checked);
            } else {
                boolean checked = checkBoxes.get(i).isChecked();
                checkBoxes.get(i).setChecked(false, checked);
            }
        }
    }

    @Override protected void onPause() {
        // Closes the analytics page span started in onResume.
        super.onPause();
        TCAgent.onPageEnd( this, getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

}
