/*
 * Shows the detail screen for one habit, taken from a static handoff slot, and lets the user sign
 * today, cancel today's sign, sign yesterday, set a daily sign window, rename, share or abandon
 * the habit. Each action sends a request through HttpRestClient with this activity as the
 * listener, so all results return to Success or Failed. Success dispatches on the method string,
 * stores the returned Habit and calls loadHabitData to redraw the calendar, counters, progress
 * bars, time window and deposit panel. Changes also set a shared list-refresh flag and update the
 * home-screen widget.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.hello.Application;
import com.dk.hello.Global;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.api.ApiAbandonHabit;
import com.dk.hello.api.ApiCancelSignToday;
import com.dk.hello.api.ApiHabitDetail;
import com.dk.hello.api.ApiHabitSignToday;
import com.dk.hello.api.ApiHabitSignYesterday;
import com.dk.hello.api.ApiSetHabitLimitTime;
import com.dk.hello.api.ApiUpdateHabitName;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.Habit;
import com.dk.hello.tableWidget.WidgetHabitUtil;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.AliRedPacketDialog;
import com.dk.hello.widget.AnimNumberText;
import com.dk.hello.widget.FontButton;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.widget.HabitProgress;
import com.dk.hello.widget.SetLimitTimeDialog;
import com.dk.hello.widget.SignYesterdayDialog;
import com.dk.hello.widget.SmoothCheckBox;
import com.dk.hello.widget.calendarview.CalendarDay;
import com.dk.hello.widget.calendarview.MaterialCalendarView;
import com.dk.hello.widget.decorator.SignDecorator;
import com.dk.hello.xly.AppUtils;
import com.necer.ndialog.NDialog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity that is also the OnApiListener for every request it sends, so Success and Failed must
 * tell responses apart by their method string.
 */
public class HabitDetailActivity extends Activity implements OnApiListener {


    private View syncLayout;
    private AnimNumberText totalDaysText;
    private AnimNumberText continueDaysText;
    private HabitProgress progressBar;
    private View signLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SmoothCheckBox checkBox;
    private MaterialCalendarView calendarView;
    private FontTextView habitName;
    private FontButton limitTimeLayout;
    private FontTextView limitTime;
    private FontTextView depositState;
    private FontTextView depositText;
    private View depositArrow;
    private FontTextView syncLogText;
    private View depositLayout;
    private AVLoadingIndicatorView loadingView;
    /**
     * Layout that is drawn into a bitmap when sharing; its name, text and progress children are
     * kept in step with the habit by loadHabitData.
     */
    private View mShareView;
    private FontTextView mShareHabitName;
    private FontTextView mShareHabitText;
    private HabitProgress mShareProgress;
    private View diaryLayout;
    /**
     * Current habit, first read from Application.tempHabit and then replaced by the Habit object
     * returned from each successful detail, sign, rename or time-limit call.
     */
    private Habit habit;
    /**
     * Declared but never assigned or read by the code shown here.
     */
    private AliRedPacketDialog aliRedPacketDialog;
    /**
     * VIP flag re-read from preferences on every onResume; the sign-yesterday choice in the sign
     * dialog reads this field to choose between sending the request and opening GetVipActivity.
     */
    boolean isVip;

    /**
     * Writes the bitmap as a PNG file named after fileName into a 3Habit folder under external
     * storage and returns a file Uri to it, or null if creating or writing the file throws an
     * IOException.
     */
    private static Uri saveBitmap(Bitmap bm, String fileName) {
        File f = null;
        Uri result = null;
        try {
            // The caller passes a name such as "hs_" plus the current millisecond time, so each
            // share normally gets its own file.
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/3Habit/" + fileName + ".png");
            if (!f.exists()) {
                // Parent directories are created first because createNewFile fails when the 3Habit
                // folder does not yet exist.
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(f);
            // PNG is lossless, so the quality argument 90 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            // The Uri is only set after the stream has been closed, so any exception along the way
            // leaves the result null.
            result = Uri.fromFile(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sets up views and theme colours, wires every click handler, then starts the first detail
     * request; the screen cannot work without Application.tempHabit, which must be set before this
     * activity is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_habit_detail);
        Util.setStatusBarColor(this);
        // The habit comes from a static field, not from the Intent; if it is null the activity
        // finishes at once and none of the views below are bound.
        habit = Application.tempHabit;
        if (habit == null) {
            finish();
            return;
        }

        mShareView = findViewById(R.id.share_layout);
        mShareHabitName = findViewById(R.id.user_habit_name);
        mShareHabitText = findViewById(R.id.user_text);
        mShareProgress = findViewById(R.id.share_progress);
        loadingView = findViewById(R.id.loading);
        habitName = findViewById(R.id.title);
        signLayout = findViewById(R.id.right_layout);
        checkBox = findViewById(R.id.checkbox);
        calendarView = findViewById(R.id.habit_calendarView);
        totalDaysText = findViewById(R.id.habit_detail);
        continueDaysText = findViewById(R.id.habit_con);
        progressBar = findViewById(R.id.progress);
        swipeRefreshLayout = findViewById(R.id.refresh);
        depositArrow = findViewById(R.id.deposit_arrow);
        limitTimeLayout = findViewById(R.id.limit_set);
        limitTime = findViewById(R.id.limit_set_time);
        depositLayout = findViewById(R.id.deposit_layout);
        depositState = findViewById(R.id.deposit_state);
        depositText = findViewById(R.id.deposit_text);
        syncLayout = findViewById(R.id.sync_log);
        syncLogText = findViewById(R.id.sync_log_text);
        diaryLayout = findViewById(R.id.diary_layout);
        // The deposit and diary rows stay hidden until the first habit/detail response; Success
        // makes them visible again and loadHabitData may then hide the deposit row depending on
        // the habit's state.
        depositLayout.setVisibility(View.GONE);
        diaryLayout.setVisibility(View.GONE);

        habitName.setText(habit.getName());
        mShareHabitName.setText(habit.getName());

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Pull-to-refresh re-fetches the detail; the spinner is stopped in Success for
        // habit/detail or in Failed.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDetail();
            }
        });


        // Tints icons and texts with theme colours; the back view and the title are looked up
        // again here under new local names.
        ImageView iv_back = findViewById(R.id.back);
        iv_back.setColorFilter(ThemeUtil.getColor4(this));
        FontTextView tv_habit_name_title = findViewById(R.id.title);
        tv_habit_name_title.setTextColor(ThemeUtil.getColor5(this));
        ImageView more = findViewById(R.id.more);
        more.setColorFilter(ThemeUtil.getColor5(this));
        calendarView.setSelectionColor(ThemeUtil.getColor2(this));
        loadingView.setIndicatorColor(ThemeUtil.getColor4(this));
        ImageView aimcheck = findViewById(R.id.aim_run);
        aimcheck.setColorFilter(ThemeUtil.getColor4(this));
        ImageView aimicon = findViewById(R.id.aim);
        aimicon.setColorFilter(ThemeUtil.getColor4(this));
        ImageView diaryicon = findViewById(R.id.diary_image);
        diaryicon.setColorFilter(ThemeUtil.getColor4(this));
        totalDaysText.setTextColor(ThemeUtil.getColor4(this));
        TextView totalDaysSuffix = findViewById(R.id.textView);
        totalDaysSuffix.setTextColor(ThemeUtil.getColor4(this));
        continueDaysText.setTextColor(ThemeUtil.getColor4(this));
        depositState.setTextColor(ThemeUtil.getColor4(this));
        FontTextView diaryText = findViewById(R.id.diary_text);
        diaryText.setTextColor(ThemeUtil.getColor4(this));

        // Sign button: when the habit is in progress it signs today, offers sign-yesterday when
        // allowed, or asks to cancel today's sign when today is already signed.
        signLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Signing is only allowed in HABIT_STATE_ING; the same state also decides in
                // loadHabitData whether this button is visible at all.
                if (habit.getState() != Habit.HABIT_STATE_ING) {
                    ToastHelper.show(HabitDetailActivity.this, "当前状态无法打卡");
                    return;
                }

                if (!habit.isSignToday()) {
                    //没打卡，可以打卡

                    int canSignYesterday = Util.canSignYesterday(habit);
                    // Util.canSignYesterday returns 0 when a sign for yesterday is allowed; only
                    // then is the two-choice dialog shown, and any other value signs today
                    // directly.
                    if (canSignYesterday == 0) {
                        //可补签昨日
                        SignYesterdayDialog.OnSignListener listener = new SignYesterdayDialog.OnSignListener() {

                            @Override
                            public void onSignToday() {
                                // The checkbox is ticked before the server replies; if habit/sign
                                // fails, Failed calls loadHabitData, which resets the tick from
                                // habit.isSignToday().
                                checkBox.setChecked(true, true);
                                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  打卡");
                                HttpRestClient.api(new ApiHabitSignToday(HabitDetailActivity.this, habit.getHabitId(), habit.getContinueDays()), HabitDetailActivity.this);
                            }

                            @Override
                            public void onSignYesterday() {
                                // Uses the isVip field from the last onResume; non-VIP users are
                                // sent to GetVipActivity and no request is made.
                                if (isVip) {
                                    TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  昨日补签");
                                    HttpRestClient.api(new ApiHabitSignYesterday(HabitDetailActivity.this, habit.getHabitId(), habit.getContinueDays()), HabitDetailActivity.this);

                                } else {
                                    TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  昨日补签 - VIP引导");
                                    Intent intent = new Intent(HabitDetailActivity.this, GetVipActivity.class);
                                    startActivity(intent);
                                }

                            }
                        };
                        SignYesterdayDialog dialog = new SignYesterdayDialog(HabitDetailActivity.this, listener);
                        dialog.show();
                    } else {
                        //不可补签昨日
                        TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  打卡");
                        // Same optimistic tick as in the dialog path, followed by the habit/sign
                        // request with the current continue-day count.
                        checkBox.setChecked(true, true);
                        HttpRestClient.api(new ApiHabitSignToday(HabitDetailActivity.this, habit.getHabitId(), habit.getContinueDays()), HabitDetailActivity.this);
                    }
                } else {
                    TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  取消打卡弹框");
                    // Confirmation dialog for cancelling today's sign; its message warns that the
                    // day's diary is deleted as well.
                    new NDialog(HabitDetailActivity.this).setTitleColor(Color.parseColor("#0d6557")).setTitleSize(17).setMessage("取消后，当天的打卡日记也会被删除\n确定取消今天的打卡吗？").setMessageSize(15).setMessageColor(Color.parseColor("#707070")).setPositiveButtonText("确定").setPositiveTextColor(Color.parseColor("#177c6c")).setNegativeButtonText("不了").setNegativeTextColor(Color.parseColor("#239381")).setButtonCenter(false).setButtonSize(14).setCancleable(true).setOnConfirmListener(new NDialog.OnConfirmListener() {
                        @Override
                        public void onClick(int buttonType) {
                            // Only button type 1 sends the cancel request; the other button or
                            // dismissing the dialog does nothing.
                            if (buttonType == 1) {
                                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  取消打卡");
                                HttpRestClient.api(new ApiCancelSignToday(HabitDetailActivity.this, habit.getHabitId()), HabitDetailActivity.this);
                            }
                        }
                    }).create(100).show();


                }
            }
        });


        // Opens the sign-window dialog; both of its callbacks send ApiSetHabitLimitTime, and the
        // reply comes back as habit/setHabitLimitTime.
        limitTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  设置打卡时间");
                SetLimitTimeDialog dialog = new SetLimitTimeDialog(HabitDetailActivity.this, habit, new SetLimitTimeDialog.OnSetLimitListener() {

                    @Override
                    public void onSetLimit(long startTime, long endTime) {
                        TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  设置打卡时间 - 提交");
                        // startTime and endTime are passed through unchanged; loadHabitData later
                        // formats them as HH:mm:ss.
                        HttpRestClient.api(new ApiSetHabitLimitTime(habit.getHabitId(), startTime, endTime), HabitDetailActivity.this);
                    }

                    @Override
                    public void onSetAllDay() {
                        TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  设置打卡时间 - 恢复全天");
                        // A window of 0 and 0 is the all-day value; loadHabitData shows the
                        // all-day text when both limits are 0.
                        HttpRestClient.api(new ApiSetHabitLimitTime(habit.getHabitId(), 0, 0), HabitDetailActivity.this);
                    }
                });
                dialog.show();
            }
        });

        depositLayout.setOnClickListener(v -> {
            TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  查看契约金_" + habit.isRechargeSucceed());
            // DepositActivity gets the habit through a static field, not through the Intent.
            Application.tempDepositHabit = habit;
            Intent intent = new Intent(HabitDetailActivity.this, DepositActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.more).setOnClickListener(v -> {
            TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  查看更多");
            String[] items;
            // The menu has four items only while the habit is in progress; otherwise it has just
            // Share, so pos 1 to 3 can only occur for in-progress habits.
            if (habit.getState() == Habit.HABIT_STATE_ING) {
                items = new String[]{"分享", "修改目标名称", "补签昨日", "放弃目标"};
            } else {
                items = new String[]{"分享"};
            }
            new NDialog(HabitDetailActivity.this).setItems(items).setItemGravity(Gravity.CENTER).setItemColor(ThemeUtil.getColor5(HabitDetailActivity.this)).setItemHeigh(60).setItemSize(15).setDividerHeigh(1).setAdapter(null).setDividerColor(Color.parseColor("#c1c1c1")).setHasDivider(true).setOnChoiceListener(new NDialog.OnChoiceListener() {
                @Override
                public void onClick(String item, int pos) {
                    if (pos == 0) {
                        TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  分享");
                        // Sharing needs storage permission because the image is written to
                        // external storage; without it the user gets a toast and a permission
                        // request, and nothing is shared.
                        if (Util.isStoragePermissions(HabitDetailActivity.this)) {
                            Bitmap shareBitmap = getShareImage(mShareView);
                            Intent share_intent = new Intent();
                            share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                            share_intent.setType("image/*");
                            // The share layout is rendered with its current size; a null Uri from
                            // saveBitmap is still put into the Intent as the stream extra.
                            Uri uri = saveBitmap(shareBitmap, "hs_" + new Date().getTime());
                            share_intent.putExtra(Intent.EXTRA_STREAM, uri);

                            // Wrapping the Intent in a chooser shows the app list every time
                            // instead of using a remembered default.
                            share_intent = Intent.createChooser(share_intent, "分享目标");//设置分享列表的标题，并且每次都显示分享列表
                            startActivity(share_intent);
                        } else {
                            ToastHelper.show(HabitDetailActivity.this, "请授予相关功能的权限");
                            Util.verifyStoragePermissions(HabitDetailActivity.this);
                        }
                    } else if (pos == 1) {
                        TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  修改目标名称");
                        showEditNameDialog();
                    } else if (pos == 2) {
                        TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  补签昨日");
                        int canSignYesterday = Util.canSignYesterday(habit);
                        if (canSignYesterday == 0) {
                            // Reads the VIP flag from preferences at this moment instead of using
                            // the field, so a change since onResume is seen here.
                            boolean isVip = HabitSharedPre.instance().getBoolean("isVip");
                            //可补签昨日
                            if (isVip) {
                                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情 more 昨日补签");
                                HttpRestClient.api(new ApiHabitSignYesterday(HabitDetailActivity.this, habit.getHabitId(), habit.getContinueDays()), HabitDetailActivity.this);
                            } else {
                                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情 more 昨日补签 - VIP引导");
                                Intent intent = new Intent(HabitDetailActivity.this, GetVipActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            //不可补签昨日
                            if (canSignYesterday == 1) {
                                // Result codes 1, 2 and 3 each get a toast explaining why a sign
                                // for yesterday is refused: past the noon cutoff, a new habit, or
                                // yesterday already signed; any other non-zero value shows
                                // nothing.
                                ToastHelper.show(HabitDetailActivity.this, "每天12:00前，可为昨日补签");
                            } else if (canSignYesterday == 2) {
                                ToastHelper.show(HabitDetailActivity.this, "新目标不支持补签昨日");
                            } else if (canSignYesterday == 3) {
                                ToastHelper.show(HabitDetailActivity.this, "昨日已打卡，不需要补签");
                            }
                        }
                    } else if (pos == 3) {
                        TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  放弃目标");
                        showAbandonDialog();
                    }
                }
            }).create(300).show();
        });

        diaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  查看日记");
                Intent intent = new Intent(HabitDetailActivity.this, DiaryActivity.class);
                intent.putExtra("habitId", habit.getHabitId());
                intent.putExtra("habitName", habit.getName());
                startActivity(intent);
            }
        });

        syncLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HabitDetailActivity.this, GetVipActivity.class);
                startActivity(intent);
            }
        });
        // First detail load; the loading indicator stays visible until Success or Failed hides it.
        getDetail();

    }

    /**
     * Rename dialog prefilled with the current name; the trimmed input must be 1 to 12 characters,
     * for example "  Run  " is sent as "Run", while a blank entry or 13 characters only shows a
     * toast.
     */
    private void showEditNameDialog() {
        new NDialog(this).setTitle("目标名称").setTitleColor(Color.parseColor("#0d6557")).setTitleSize(17).setInputText(habit.getName()).setInputTextColor(Color.parseColor("#0d6557")).setInputTextSize(15).setInputType(InputType.TYPE_CLASS_TEXT).setInputLineColor(Color.parseColor("#177c6c")).setPositiveButtonText("确定修改").setPositiveTextColor(Color.parseColor("#177c6c")).setNegativeButtonText("取消").setNegativeTextColor(Color.parseColor("#239381")).setOnInputListener(new NDialog.OnInputListener() {
            @Override
            public void onClick(String inputContent, int buttonType) {
                if (buttonType == 1) {
                    // Length is measured on the trimmed text, so surrounding spaces count neither
                    // toward the limit nor as content.
                    if (inputContent.trim().length() == 0)
                        ToastHelper.show(HabitDetailActivity.this, "目标名不能为空");
                    else if (inputContent.trim().length() > 12)
                        ToastHelper.show(HabitDetailActivity.this, "目标名过长，不能超过12个字符");
                    else
                        HttpRestClient.api(new ApiUpdateHabitName(inputContent.trim(), habit.getHabitId()), HabitDetailActivity.this);
                }
            }
        }).create(200).show();

    }

    /**
     * Starts page analytics, reloads the detail if another screen set the shared refresh flag, and
     * refreshes the VIP flag.
     */
    @Override
    protected void onResume() {
        super.onResume();

        TCAgent.onPageStart(this, this.getClass().getSimpleName());
        MobclickAgent.onResume(this);

        // The flag is cleared before the request so that one change causes only one reload.
        if (Application.tempNeedRefreshDetail) {
            Application.tempNeedRefreshDetail = false;
            getDetail();
        }
        // Every branch below hides the sync row, so its visibility does not depend on VIP status
        // or total days.
        isVip = HabitSharedPre.instance().getBoolean("isVip");
        if (!isVip) {
            if (habit.getTotalDay() == 0) {
                syncLayout.setVisibility(View.GONE);
            } else {
                syncLayout.setVisibility(View.GONE);
            }
        } else {
            syncLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the full habit; the reply arrives in Success as habit/detail, or in Failed.
     */
    private void getDetail() {

        HttpRestClient.api(new ApiHabitDetail(this, habit.getHabitId()), this);

    }

    /**
     * Redraws every part of the screen from the current habit field; it is called after each
     * successful response that returns a Habit and after a failed sign, so it must fully reset
     * anything an earlier call or an optimistic tick changed.
     */
    private void loadHabitData() {

        calendarView.setVisibility(View.VISIBLE);
        checkBox.setChecked(habit.isSignToday());
        // The checkbox only shows state; taps are handled by signLayout, and the tick is set from
        // the habit each time.
        checkBox.setCheckable(false);
        totalDaysText.showNumberWithAnimation(habit.getTotalDay(), "%1$01.0f");
        continueDaysText.showNumberWithAnimation(habit.getContinueDays(), "%1$01.0f");

        // Old decorators and selections are removed before the signed days are marked, so repeated
        // calls do not pile up decorators or keep days from an earlier habit state.
        calendarView.setSelectionMode(2);
        calendarView.setTopbarVisible(true);
        calendarView.setPagingEnabled(true);
        calendarView.removeDecorators();
        calendarView.clearSelection();
        // Expects signList ordered oldest first: index 0 sets the minimum date and the last index
        // sets the maximum; with an empty list no days are selected and the range is left
        // unchanged.
        for (int i = 0; i < habit.getSignList().size(); i++) {
            calendarView.setDateSelected(habit.getSignList().get(i), true);
            // The minimum is the first day of the earliest signed day's month, so that whole month
            // can be paged to.
            if (i == 0) {
                CalendarDay day = habit.getSignList().get(i);
                calendarView.state().edit().setMinimumDate(CalendarDay.from(day.getYear(), day.getMonth(), 1)).commit();
            }
            // The maximum is the last day of the latest signed day's month, found by the switch
            // below.
            if (i == habit.getSignList().size() - 1) {
                CalendarDay day = habit.getSignList().get(i);
                int year = day.getYear();
                int month = day.getMonth();
                int dayOfMonth = day.getDay();
                // Months are zero-based here: 0 is January and 1 is February. For example, a last
                // sign in month 3 gives day 30, and month 7 gives day 31.
                switch (month) {
                    case 0:
                    case 2:
                    case 4:
                    case 6:
                    case 7:
                    case 9:
                    case 11:
                        dayOfMonth = 31;
                        break;
                    case 1:
                        // Gregorian leap-year rule: 2024 gives 29, 1900 gives 28 (divisible by 100
                        // but not 400), 2000 gives 29.
                        dayOfMonth = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0) ? 29 : 28;
                        break;
                    case 3:
                    case 5:
                    case 8:
                    case 10:
                        dayOfMonth = 30;
                        break;
                }
                calendarView.state().edit().setMaximumDate(CalendarDay.from(year, month, dayOfMonth)).commit();
            }
        }

        // Two layers: the first greys the text of every day, and the second, added after it, gives
        // signed days white text.
        SignDecorator decorator = new SignDecorator(this);
        decorator.setDecorateAll(true);
        decorator.setTextColor(R.color.grey_3);
        decorator.setTextSize(SignDecorator.TextSize.NORMAL);

        SignDecorator decorator2 = new SignDecorator(this);
        decorator2.setCalendarDays(habit.getSignList());
        decorator2.setTextColor(R.color.white);
        decorator2.setTextSize(SignDecorator.TextSize.NORMAL);

        calendarView.addDecorators(decorator, decorator2);


        habitName.setText(habit.getName());

        long start = habit.getLimitStartTime();
        long end = habit.getLimitEndTime();

        // Both limits at 0 means signing is allowed all day; if only one is 0, that end is shown
        // as the start or end of the day.
        if (start == 0 && end == 0) {
            limitTime.setText("全天可打卡");
        } else {

            // Formats the millisecond values with the device's default time zone, so the shown
            // time depends on the zone the stored value was made for.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            String startText, endText;

            if (start == 0)
                startText = "00:00:00";
            else
                startText = format.format(start);

            if (end == 0)
                endText = "23:59:59";
            else
                endText = format.format(end);

            limitTime.setText(startText + " - " + endText);
        }

        // Bar widths are the screen width minus margins; for example, width 1080 at density 3
        // gives 990 px for the main bar and 900 px for the share-image bar.
        progressBar.setProgressWithAnimation(habit.getProgress(), Global.windowsWidth - 30 * Global.density);
        mShareProgress.setProgress(habit.getProgress(), Global.windowsWidth - 60 * Global.density);
        mShareHabitName.setText(habit.getName());
        mShareHabitText.setText("我已坚持打卡" + habit.getTotalDay() + "天");


        // The deposit row is decided by recharge status and habit state; a state outside the four
        // checked keeps whatever visibility it had before.
        boolean isRechargeSucceed = habit.isRechargeSucceed();
        if (isRechargeSucceed) {
            if (habit.getState() == Habit.HABIT_STATE_ING) {
                depositLayout.setVisibility(View.VISIBLE);
                depositArrow.setVisibility(View.VISIBLE);
                depositState.setText("已加入目标激励计划");
                // Habits whose start time is before the fixed timestamp get the 30-day VIP text,
                // later ones the 7-day text; the same rule repeats in the branch without a
                // deposit.
                if (habit.getStartTime() < 1519833600000L) {
                    depositText.setText("达成目标后，返还契约金并赠送30天VIP");
                } else {
                    depositText.setText("达成目标后，返还契约金并赠送7天VIP");
                }

            } else if (habit.getState() == Habit.HABIT_STATE_DONE) {
                depositLayout.setVisibility(View.VISIBLE);
                depositArrow.setVisibility(View.VISIBLE);
                depositState.setText("已完成目标激励计划");
                depositText.setText("恭喜您达成目标!");
                habitName.setText(habit.getName() + "（已完成）");
            } else if (habit.getState() == Habit.HABIT_STATE_FAIL || habit.getState() == Habit.HABIT_STATE_ABANDON) {
                depositLayout.setVisibility(View.GONE);
            }
        } else {
            if (habit.getState() == Habit.HABIT_STATE_ING) {
                depositLayout.setVisibility(View.VISIBLE);
                depositArrow.setVisibility(View.VISIBLE);
                depositState.setText("加入目标激励计划");
                if (habit.getStartTime() < 1519833600000L) {
                    depositText.setText("达成目标后，返还契约金并赠送30天VIP");
                } else {
                    depositText.setText("达成目标后，返还契约金并赠送7天VIP");
                }

            } else if (habit.getState() == Habit.HABIT_STATE_DONE) {
                depositLayout.setVisibility(View.GONE);
                habitName.setText(habit.getName() + "（已完成）");
            } else if (habit.getState() == Habit.HABIT_STATE_FAIL || habit.getState() == Habit.HABIT_STATE_ABANDON) {
                depositLayout.setVisibility(View.GONE);
            }
        }

        // INVISIBLE rather than GONE keeps the sign button's space in the layout when the habit is
        // not in progress.
        if (habit.getState() == Habit.HABIT_STATE_ING)
            signLayout.setVisibility(View.VISIBLE);
        else
            signLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets white drawing-cache options on the view, then draws it into a new bitmap through
     * loadBitmapFromView.
     */
    public Bitmap getShareImage(View view) {

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);

        return loadBitmapFromView(view);
    }

    /**
     * The view must already have a non-zero width and height, because Bitmap.createBitmap throws
     * for zero sizes.
     */
    private Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // 如果不设置canvas画布为白色，则生成透明
        c.drawColor(Color.WHITE);
        // The view is laid out again at its own size before drawing so its children are placed
        // within the bitmap's bounds.
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }

    /**
     * Dispatches each reply by its method string; method names not listed here are ignored.
     */
    @Override
    public void Success(String method, Object resp) {

        if (method.equals("habit/detail")) {

            // Detail replies re-show both rows hidden in onCreate and stop both loading indicators
            // before drawing the habit.
            depositLayout.setVisibility(View.VISIBLE);
            diaryLayout.setVisibility(View.VISIBLE);
            loadingView.hide();
            swipeRefreshLayout.setRefreshing(false);
            habit = (Habit) resp;
            LogHelper.i(this.getClass(), "habit = " + habit.getName());
            loadHabitData();

        } else if (method.equals("habit/abandon")) {
            // Abandoning and cancelling today's sign both close the screen after setting the
            // list-refresh flag, instead of redrawing it.
            Application.tempNeedRefreshList = true;
            ToastHelper.show(this, "已放弃该目标");
            finish();
        } else if (method.equals("habit/sign") || method.equals("habit/signYesterday")) {

            Application.tempNeedRefreshList = true;
            // Sign and sign-yesterday replies return the updated habit, which is drawn at once;
            // this also confirms the optimistic checkbox tick.
            habit = (Habit) resp;
            LogHelper.i(this.getClass(), "habit = " + habit.getName());
            loadHabitData();

            // Reads preference values and today's date and only logs them; nothing after this uses
            // them.
            boolean isRedPacketOpen = HabitSharedPre.instance().getBoolean("ali_red_open");
            LogHelper.i(this.getClass(), "isRedPacketOpen = " + isRedPacketOpen);
            SimpleDateFormat todayDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String todayTimeStr = todayDateFormat.format(new Date().getTime());
            String aliRed = HabitSharedPre.instance().getString("ali_red", null);
            LogHelper.i(this.getClass(), "todayTimeStr = " + todayTimeStr + "  ?  " + aliRed);

            // A completed habit is cleared from the home-screen widget; any other state updates
            // the widget with the new habit.
            if (habit.getState() == Habit.HABIT_STATE_DONE) {
                ToastHelper.show(HabitDetailActivity.this, "恭喜你！完成目标！");
                WidgetHabitUtil.setHabitNull(HabitDetailActivity.this, habit);
            } else {
                WidgetHabitUtil.updateHabit(HabitDetailActivity.this, habit);
            }
        } else if (method.equals("habit/cancelSign")) {
            Application.tempNeedRefreshList = true;
            ToastHelper.show(this, "已取消今日的打卡");
            finish();
        } else if (method.equals("habit/updateHabitName")) {
            Application.tempNeedRefreshList = true;
            habit = (Habit) resp;
            LogHelper.i(this.getClass(), "habit = " + habit.getName());
            loadHabitData();
            ToastHelper.show(this, "修改成功");
            WidgetHabitUtil.updateHabit(HabitDetailActivity.this, habit);
        } else if (method.equals("habit/setHabitLimitTime")) {
            Application.tempNeedRefreshList = true;
            habit = (Habit) resp;
            loadHabitData();
            ToastHelper.show(this, "打卡时间设置成功");
        }

    }

    /**
     * Clears both loading indicators and shows the server message; only a failed habit/sign
     * redraws, to undo the optimistic checkbox tick.
     */
    @Override
    public void Failed(String method, String msg) {
        loadingView.hide();
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this, msg);

        if (method.equals("habit/sign")) {
            loadHabitData();
        }
    }


    /**
     * Ends the page analytics started in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * Asks for confirmation before abandoning; the cancel button does nothing, and the reply
     * arrives in Success as habit/abandon, which closes the screen.
     */
    private void showAbandonDialog() {
        new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(AppUtils.getAppName()).setMessage("确定要放弃该目标？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HttpRestClient.api(new ApiAbandonHabit(HabitDetailActivity.this, habit.getHabitId()), HabitDetailActivity.this);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

}
