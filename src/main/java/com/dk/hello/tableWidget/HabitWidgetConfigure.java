/*
 * Screen shown when the user places the widget. Its result starts as cancelled, so the placement
 * is dropped unless the last branch runs. It reads the widget id, then checks in order whether the
 * user is logged out (open the splash screen and close) or not VIP (show a button to the VIP
 * screen). Only a logged-in VIP user gets all widgets drawn from the cache and an OK result
 * carrying the id.
 */
package com.dk.hello.tableWidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.acty.HabitListActivity;
import com.dk.hello.acty.SplashActivity;
import com.dk.hello.util.LogHelper;

/**
 * The configuration screen for the {@link HabitWidget HabitWidget} AppWidget.
 */
public class HabitWidgetConfigure extends Activity {

    /**
     * This stays 0, which is AppWidgetManager.INVALID_APPWIDGET_ID, when the launch intent has no
     * extras, so the check below then closes the screen.
     */
    int mAppWidgetId;
    Button vipBtn;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_habit_widget_configure);

        vipBtn = (Button) findViewById(R.id.vipBtn);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        LogHelper.i(this.getClass(), "HabitWidgetConfigure  onCreate");

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            LogHelper.i(this.getClass(), "HabitWidgetConfigure  mAppWidgetId = " + mAppWidgetId);
        }

        // Without a valid id there is nothing to configure, and finishing with the cancelled
        // result drops the placement.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            LogHelper.i(this.getClass(), "HabitWidgetConfigure  mAppWidgetId = 0  finish");
            finish();
            return;
        }

        if (TextUtils.isEmpty(HabitSharedPre.instance().getString("token"))) {
            Intent splashIntent = new Intent(this, SplashActivity.class);
            startActivity(splashIntent);
            finish();
            return;
        }

        // This branch returns without finishing, so the screen stays open with the VIP button. The
        // result is still cancelled, so the widget is not placed from here.
        if (!HabitSharedPre.instance().getBoolean("isVip")) {
            vipBtn.setVisibility(View.VISIBLE);
            vipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HabitWidgetConfigure.this, HabitListActivity.class);
                    intent.putExtra("toVip", true);
                    startActivity(intent);
                    // The button opens the VIP screen and closes this one, leaving the placement
                    // cancelled.
                    finish();
                }
            });
            return;
        }

        HabitWidget.updateWidgetView(this, AppWidgetManager.getInstance(this)); // no first update comes with a configure screen
        Intent resultValue = new Intent();
        // The host expects the same widget id back in the OK result for the placement to go ahead.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
