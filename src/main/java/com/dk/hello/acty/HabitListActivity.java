package com.dk.hello.acty;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.dk.hello.R;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;

/**
 * Main screen. The "toAdd" and "toVip" extras open a follow-up screen both on first launch and
 * when an existing instance gets a new intent.
 */
public class HabitListActivity extends FragmentActivity {
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        Util.setStatusBarColor(this, R.color.grey_0);

        // Both extras may be set, in which case both activities are started one after the other.
        if (getIntent().getBooleanExtra("toAdd", false))
            startActivity(new Intent(this, AddHabitActivity.class));

        if (getIntent().getBooleanExtra("toVip", false))
            startActivity(new Intent(this, GetVipActivity.class));

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogHelper.i(getClass(), "onNewIntent");
        if (intent.getBooleanExtra("toAdd", false))
            startActivity(new Intent(this, AddHabitActivity.class));

        if (intent.getBooleanExtra("toVip", false))
            startActivity(new Intent(this, GetVipActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first back press only shows a toast. A second one within 2000 ms ends the whole
            // process with System.exit rather than finishing the activity.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastHelper.show(this, "再按一次退出");
                mExitTime = System.currentTimeMillis();

            } else {
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
