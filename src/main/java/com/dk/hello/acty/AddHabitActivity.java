/*
 * Screen where the user types or picks a goal name and sends it to the server as a new habit.
 * onCreate wires up several handlers: a text watcher that toggles the save button and input icon,
 * preset handlers that fill the field, and a save handler. The save handler checks the trimmed
 * name, sets isAdding, swaps the button for a spinner and calls HttpRestClient with this activity
 * as listener. Success or Failed then clears isAdding and restores the button. On success the new
 * Habit is published through Application static fields and a deposit guide dialog opens, while
 * onResume and onPause bracket page time for two analytics agents.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dk.hello.Application;
import com.dk.hello.R;
import com.dk.hello.api.ApiAddHabit;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.Habit;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.DepositGuideDialog;
import com.dk.hello.widget.FontButton;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.widget.MaterialDialog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

public class AddHabitActivity extends Activity implements OnApiListener {

    private ImageView inputIcon;
    private EditText edit;
    private FontButton add;
    private AVLoadingIndicatorView loadingView;
    /**
     * True while an add request is in flight; the save handler returns early while it is set, so
     * repeated taps or editor actions send only one request until Success or Failed clears it.
     */
    boolean isAdding;
    /**
     * Result of the last successful add, cast from the callback data and also shared through
     * Application.tempDepositHabit.
     */
    private Habit habit;
    private DepositGuideDialog depositGuideDialog;
    private MaterialDialog materialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_habit);
        Util.setStatusBarColor(this);

        inputIcon = (ImageView) findViewById(R.id.icon);
        edit = (EditText) findViewById(R.id.edit);
        add = (FontButton) findViewById(R.id.save);

        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading);
        // The spinner starts hidden; it takes the save button's place only while a request runs.
        loadingView.hide();

        //set theme
        ((ImageView)findViewById(R.id.back)).setColorFilter(ThemeUtil.getColor4(this));
        ((FontTextView)findViewById(R.id.title_text)).setTextColor(ThemeUtil.getColor4(this));
        ((FontButton)findViewById(R.id.save)).setTextColor(ThemeUtil.getColor4(this));
        loadingView.setIndicatorColor(ThemeUtil.getColor4(this));
        ((ImageView)findViewById(R.id.attention_icon)).setColorFilter(ThemeUtil.getColor4(this));
        ((CardView)findViewById(R.id.habit_1)).setCardBackgroundColor(ThemeUtil.getColor3(this));
        ((CardView)findViewById(R.id.habit_2)).setCardBackgroundColor(ThemeUtil.getColor3(this));
        ((CardView)findViewById(R.id.habit_3)).setCardBackgroundColor(ThemeUtil.getColor3(this));
        ((CardView)findViewById(R.id.habit_4)).setCardBackgroundColor(ThemeUtil.getColor3(this));
        ((CardView)findViewById(R.id.habit_5)).setCardBackgroundColor(ThemeUtil.getColor3(this));
        ((CardView)findViewById(R.id.habit_6)).setCardBackgroundColor(ThemeUtil.getColor3(this));


        // Focus goes to the name field at once so the user can type without tapping it first.
        edit.setFocusable(true);
        edit.requestFocus();

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even only spaces, enables save and shows the tinted icon,
                // because blank names are rejected later by the click handler; clearing the field
                // disables save and restores the gray icon with no tint.
                if(s.length() > 0){
                    add.setEnabled(true);
                    inputIcon.setImageResource(R.mipmap.calendar_select);
                    inputIcon.setColorFilter(ThemeUtil.getColor5(AddHabitActivity.this));
                } else {
                    add.setEnabled(false);
                    inputIcon.setImageResource(R.mipmap.calendar_select_gray);
                    inputIcon.clearColorFilter();
                }
            }
        });
        // Any editor action, whatever its actionId, runs the same path as tapping save, including
        // the isAdding and blank-name checks; returning false leaves the action to default
        // handling as well.
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                add.callOnClick();
                return false;
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isAdding) return;
                String name = edit.getText().toString();
                // The blank check uses the trimmed name, e.g. three spaces trim to length 0 and
                // give a toast instead of a request; the trimmed value is also what gets sent.
                if(name.trim().length() == 0) {
                    ToastHelper.show(AddHabitActivity.this, "目标名不能为空");
                    return;
                }
                // Set before the call so a second tap during the request is ignored; hiding the
                // button adds to this.
                isAdding = true;
                add.setVisibility(View.GONE);
                loadingView.show();
                HttpRestClient.api(new ApiAddHabit(AddHabitActivity.this, name.trim()), AddHabitActivity.this);
            }
        });
    }


    @Override protected void onResume() {
        super.onResume();
        TCAgent.onPageStart( this, getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    /**
     * Each preset handler has the same shape: log an analytics event, put the preset label in the
     * field and move the cursor to its end. The public, View-taking signature is the form a layout
     * onClick attribute needs.
     */
    public void add_habit_1(View view) {
        TCAgent.onEvent(this, "AddHabit_添加目标  早起");
        // Clearing first means the watcher sees an empty field and then a filled one; the final
        // non-empty text leaves save enabled and the icon tinted.
        edit.setText(null);
        edit.setText("早起");
        edit.setSelection(edit.length());
    }

    public void add_habit_2(View view) {
        TCAgent.onEvent(this, "AddHabit_添加目标  运动");
        edit.setText(null);
        edit.setText("运动");
        edit.setSelection(edit.length());
    }

    public void add_habit_3(View view) {
        TCAgent.onEvent(this, "AddHabit_添加目标  早睡");
        edit.setText(null);
        edit.setText("早睡");
        edit.setSelection(edit.length());
    }

    public void add_habit_4(View view) {
        TCAgent.onEvent(this, "AddHabit_添加目标  学习");
        edit.setText(null);
        edit.setText("学习");
        edit.setSelection(edit.length());
    }

    public void add_habit_5(View view) {
        TCAgent.onEvent(this, "AddHabit_添加目标  不吃夜宵");
        edit.setText(null);
        edit.setText("不吃夜宵");
        edit.setSelection(edit.length());
    }

    public void add_habit_6(View view) {
        TCAgent.onEvent(this, "AddHabit_添加目标  背单词");
        edit.setText(null);
        edit.setText("背单词");
        edit.setSelection(edit.length());
    }

    @Override
    public void Success(String tag, Object data) {
        ToastHelper.show(this, "添加成功");
        isAdding = false;
        Application.tempNeedRefreshList = true;
        habit = (Habit) data;
        add.setVisibility(View.VISIBLE);
        loadingView.hide();
        Application.tempDepositHabit = habit;

        depositGuideDialog = new DepositGuideDialog(AddHabitActivity.this);
        // The dialog is shown only while the activity is not finishing, since the response can
        // arrive after the user has left the screen.
        if(!isFinishing())depositGuideDialog.show();
    }

    @Override
    public void Failed(String tag, String data) {
        ToastHelper.show(this, data);
        isAdding = false;
        add.setVisibility(View.VISIBLE);
        loadingView.hide();
    }

    @Override protected void onPause() {
        // Ends the analytics page span opened in onResume.
        super.onPause();
        TCAgent.onPageEnd( this, getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

}
