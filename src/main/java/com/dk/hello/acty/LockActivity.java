/*
 * PIN screen with two modes, chosen by the "type" intent extra. Type 1 asks for a new 4-digit PIN
 * twice and stores it under "lock_key" when both entries match. Any other type checks the entered
 * PIN against the stored key and opens the habit list on a match. The fields setPass1 and setPass2
 * carry the setup progress between onComplete calls.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.util.ViewUtil;
import com.dk.hello.widget.FontTextView;

public class LockActivity extends Activity {
    PinLockView mPinLockView;
    IndicatorDots mIndicatorDots;
    FontTextView mSetPassText;
    View lockLayout;
    String setPass1, setPass2;
    /**
     * The default of 2 means the screen checks the PIN. Only 1 switches it to setup mode.
     */
    private int lockType = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lock);

        Util.setStatusBarColor(this, ThemeUtil.getColor6());

        lockType = getIntent().getIntExtra("type", 2);
        lockLayout = findViewById(R.id.lock_layout);
        mSetPassText = (FontTextView) findViewById(R.id.set_pass_text);
        mPinLockView = (PinLockView) findViewById(R.id.pin_lock_view);
        mPinLockView.setPinLockListener(mPinLockListener);
        mIndicatorDots = (IndicatorDots) findViewById(R.id.indicator_dots);
        mPinLockView.attachIndicatorDots(mIndicatorDots);
        // With the length set to 4, onComplete fires as soon as the fourth digit is entered.
        mPinLockView.setPinLength(4);
        if (lockType == 1) {
            setPass1 = null;
            setPass2 = null;
            mSetPassText.setText("设置新密码，请输入第一次");
        }

        findViewById(R.id.root_view).setBackgroundColor(ThemeUtil.getColor6(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setPass1 = null;
        setPass2 = null;
    }

    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            if (lockType == 1) {
                // Setup steps: with both entries empty, the PIN is taken as the first entry. With
                // only the first set, it is taken as the second entry and compared. A mismatch
                // clears both, so the next PIN starts over. Example: 1111 then 2222 resets and
                // shows the retry text; 1111 then 1111 saves 1111.
                if (TextUtils.isEmpty(setPass1) && TextUtils.isEmpty(setPass2)) {
                    setPass1 = pin;
                    mSetPassText.setText("设置新密码，请输入第二次");
                    mPinLockView.resetPinLockView();
                } else if (!TextUtils.isEmpty(setPass1) && TextUtils.isEmpty(setPass2)) {
                    setPass2 = pin;
                    if (setPass1.equals(setPass2)) {
                        HabitSharedPre.instance().setString("lock_key", setPass1);
                        ToastHelper.show(LockActivity.this, "密码锁设置成功");
                        finish();
                    } else {
                        setPass1 = null;
                        setPass2 = null;
                        mSetPassText.setText("两次输入的不一致，开始重新设置");
                        mPinLockView.resetPinLockView();
                    }
                }
            } else {
                // When no key has been stored, the entered PIN is compared with "1234".
                if (pin.equals(HabitSharedPre.instance().getString("lock_key", "1234"))) {
                    Intent intent = new Intent(LockActivity.this, HabitListActivity.class);
                    startActivity(intent);
                    // finish removes the lock screen, so back from the list does not return to it.
                    finish();
                } else {
                    mSetPassText.setText("密码错误，请重试");
                    ViewUtil.shakeView(LockActivity.this, lockLayout);
                    // The dots are cleared so the user can type a fresh 4-digit attempt.
                    mPinLockView.resetPinLockView();
                }
            }

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {

        }
    };
}
