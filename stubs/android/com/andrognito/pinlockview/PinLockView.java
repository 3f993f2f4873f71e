// Stand-in for the PinLockView library (com.andrognito.pinlockview), not its real code: the
// library is not served by any package registry. A digit pad built in code: Buttons "1".."9",
// "0" and a delete Button ("删除"). Each digit is appended until the PIN length is reached, then
// onComplete fires; further digits are ignored until resetPinLockView().
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * In this stub the pad is a LinearLayout of Buttons, while the library's PinLockView is a
 * RecyclerView whose keys come from an adapter, so RecyclerView methods and its keypad attributes
 * do not apply here.
 */
public class PinLockView extends LinearLayout {
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};

    private int pinLength = 4;
    private String pin = "";
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final String key = KEYS[i];
            Button button = new Button(context);
            button.setText(key);
            button.setTextSize(22);
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.TRANSPARENT);
            if (key.isEmpty()) {
                button.setVisibility(INVISIBLE);
            } else {
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (key.length() == 1) {
                            addDigit(key);
                        } else {
                            deleteDigit();
                        }
                    }
                });
            }
            row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        indicatorDots = dots;
        dots.setPinLength(pinLength);
        dots.updateDots(pin.length());
    }

    public void setPinLength(int length) {
        pinLength = length;
        if (pin.length() > length) pin = pin.substring(0, length);
        if (indicatorDots != null) indicatorDots.setPinLength(length);
    }

    /** Clears the entered digits; no callback fires. */
    public void resetPinLockView() {
        pin = "";
        if (indicatorDots != null) indicatorDots.updateDots(0);
    }

    private void addDigit(String digit) {
        if (pin.length() >= pinLength) return;
        pin = pin + digit;
        if (indicatorDots != null) indicatorDots.updateDots(pin.length());
        if (listener == null) return;
        listener.onPinChange(pin.length(), pin);
        if (pin.length() == pinLength) listener.onComplete(pin);
    }

    private void deleteDigit() {
        if (pin.isEmpty()) return;
        pin = pin.substring(0, pin.length() - 1);
        if (indicatorDots != null) indicatorDots.updateDots(pin.length());
        if (listener == null) return;
        listener.onPinChange(pin.length(), pin);
        if (pin.isEmpty()) listener.onEmpty();
    }
}
