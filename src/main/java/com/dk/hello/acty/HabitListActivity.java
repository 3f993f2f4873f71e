/*
 * Shows the signed-in user's habits and acts on every server answer for this screen. getList sends
 * the habit-list request. Success and Failed receive each answer, for this activity's own calls
 * and for the adapter's row actions, and choose what to do by its API path: fill the list, show
 * sign-in feedback, offer an update or confirm a sent card. Sign-in, cancel and failed sign-in
 * answers trigger another getList, so the rows follow the server's state. The shownCardId field
 * keeps a greeting card that is already open from opening again on a reload, and mExitTime makes
 * back act as a two-press exit.
 */
package com.dk.hello.acty;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.hello.Application;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.adapter.HabitListAdapter;
import com.dk.hello.api.ApiGetUpdate;
import com.dk.hello.api.ApiHabitList;
import com.dk.hello.api.ApiNoteCardShow;
import com.dk.hello.api.ApiSendGreetingCard;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.Habit;
import com.dk.hello.model.Update;
import com.dk.hello.tableWidget.WidgetHabitUtil;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.AliRedPacketDialog;
import com.dk.hello.widget.CardEditDialog;
import com.dk.hello.widget.CardViewDialog;
import com.dk.hello.widget.CommentGuideDialog;
import com.dk.hello.widget.FontTextView;
import com.necer.ndialog.NDialog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Every API reply for this screen comes back through the OnApiListener callbacks, which are told
 * apart only by the path string.
 */
public class HabitListActivity extends FragmentActivity implements OnApiListener {
    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
     * the first press always shows the hint.
     */
    private long mExitTime;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private HabitListAdapter adapter;
    /**
     * The greeting card already shown, so a reload before noteCardShow is answered does not show it again.
     */
    private int shownCardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        Util.setStatusBarColor(this, R.color.grey_0);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.recycler_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the list. The spinner is stopped in Success or Failed, whichever
                // answers.
                getList();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter's sign, sign-yesterday and cancel requests report back to Success and Failed.
        adapter = new HabitListAdapter(this, this);
        recyclerView.setAdapter(adapter);

        ((FontTextView) findViewById(R.id.circle)).setTextColor(ThemeUtil.getColor4(this));
        ((FontTextView) findViewById(R.id.mine)).setTextColor(ThemeUtil.getColor4(this));
        findViewById(R.id.circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(HabitListActivity.this, "HabitLit_主页  发现");
                startActivity(new Intent(HabitListActivity.this, CircleActivity.class));
            }
        });
        findViewById(R.id.mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(HabitListActivity.this, "HabitLit_主页  我的");
                startActivity(new Intent(HabitListActivity.this, SetFragment.class));
            }
        });

        // Both requests answer asynchronously through Success or Failed.
        getList();
        HttpRestClient.api(new ApiGetUpdate(this), this);

        // Callers can open the add or VIP screen on top of the list by setting these extras.
        if (getIntent().getBooleanExtra("toAdd", false))
            startActivity(new Intent(this, AddHabitActivity.class));

        if (getIntent().getBooleanExtra("toVip", false))
            startActivity(new Intent(this, GetVipActivity.class));

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogHelper.i(getClass(), "onNewIntent");
        // These extras are read from the delivered intent, because getIntent() still returns the
        // intent that first created the activity.
        if (intent.getBooleanExtra("toAdd", false))
            startActivity(new Intent(this, AddHabitActivity.class));

        if (intent.getBooleanExtra("toVip", false))
            startActivity(new Intent(this, GetVipActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page tracking for the two analytics SDKs; onPause ends it.
        TCAgent.onPageStart(this, getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // Set by the screens that change a habit; cleared before the reload so each change reloads once.
        if (Application.tempNeedRefreshList) {
            Application.tempNeedRefreshList = false;
            getList();
        }
    }

    /**
     * 加载习惯列表
     */
    private void getList() {
        // The answer arrives in Success under the path "habit/3HabitList".
        HttpRestClient.api(new ApiHabitList(this), this);
    }

    @Override
    public void Success(String apiPath, Object data) {
        // The spinner is stopped for every answer, including the update check and card sends.
        swipeRefreshLayout.setRefreshing(false);
        if (apiPath.equals("habit/3HabitList")) {
            ArrayList<Habit> list = (ArrayList<Habit>) data;
            adapter.addList(list);
            // The widget and the chart's habit picker read this cache.
            WidgetHabitUtil.updateHabitList(this, list);
            for (Habit habit : list) {
                // A cardId of 0 means the habit carries no greeting card.
                if (habit.getCardId() != 0) showCard(habit);
            }
        } else if (apiPath.equals("habit/sign") || apiPath.equals("habit/signYesterday")) {
            Habit habit = (Habit) data;
            // A sign-in that completes the goal shows the goal toast and may show the comment
            // invite; any other sign-in may show the daily red-packet dialog instead.
            if (habit.getState() == Habit.HABIT_STATE_DONE) {
                ToastHelper.show(this, "恭喜你！完成目标！");
                // 完成目标时邀请评论，评论过就不再邀请
                if (!HabitSharedPre.instance().getBoolean("comment_click")) new CommentGuideDialog(this).show();
            } else {
                // 支付宝红包：每天打卡后出现一次，ali_red 记录出现的日期
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                // The stored value is a day string on the device clock, so the dialog appears at
                // most once per calendar day. The null default means the first sign-in ever always
                // shows it.
                if (!today.equals(HabitSharedPre.instance().getString("ali_red", null))) {
                    HabitSharedPre.instance().setString("ali_red", today);
                    new AliRedPacketDialog(this).show();
                }
            }
            // The list is reloaded so the row shows the state the server now holds.
            getList();
        } else if (apiPath.equals("habit/cancelSign")) {
            getList();
        } else if (apiPath.equals("habit/getUpdate")) {
            Update update = (Update) data;
            // Only a strictly higher version code shows the dialog. An equal or lower code is
            // ignored.
            if (update.getVersionCode() > Util.getVersionCode(this)) showUpdate(update);
        } else if (apiPath.equals("habit/sendGreetingCard")) {
            ToastHelper.show(this, "发送成功");
        }
    }

    @Override
    public void Failed(String apiPath, String msg) {
        swipeRefreshLayout.setRefreshing(false);
        // The server's message is shown for every failed path, including the update check.
        ToastHelper.show(this, msg);
        // The row was ticked or unticked before the request; the reload shows the server's state again.
        if (apiPath.equals("habit/sign") || apiPath.equals("habit/cancelSign")) getList();
    }

    /**
     * 新版本提示，确定后打开下载地址
     */
    private void showUpdate(final Update update) {
        new NDialog(this)
                .setTitle("发现新版本 " + update.getVersionName())
                .setTitleColor(Color.parseColor("#0d6557"))
                .setTitleSize(16)
                .setMessage(update.getVersionText())
                .setMessageSize(15)
                .setMessageColor(Color.parseColor("#3b3b3b"))
                .setPositiveButtonText("立即更新")
                .setPositiveTextColor(Color.parseColor("#177c6c"))
                .setNegativeButtonText("以后再说")
                .setNegativeTextColor(Color.parseColor("#999999"))
                .setOnConfirmListener(new NDialog.OnConfirmListener() {
                    @Override
                    public void onClick(int which) {
                        // Only which == 1 opens the link. Any other button simply closes the
                        // dialog.
                        if (which == 1) {
                            // ACTION_VIEW hands the download URL to whichever installed app
                            // handles it.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getDownloadUrl())));
                        }
                    }
                })
                .create(100)
                .show();
    }

    /**
     * 别人送来的贺卡：展示一次，关闭时上报点击数；点击回赠打开编辑框，发送给其他用户
     */
    private void showCard(final Habit habit) {
        if (habit.getCardId() == shownCardId) return;
        // The card is recorded before the dialog opens, so a list that arrives while this card is
        // showing skips it.
        shownCardId = habit.getCardId();
        new CardViewDialog(this, habit.getCardId(), habit.getCardContent(), habit.getCardHead(), habit.getCardUserName(),
                new CardViewDialog.OnCardViewListener() {
                    // This flag belongs to one dialog instance, so each card is reported once on
                    // its own.
                    boolean noted;

                    @Override
                    public void onCardClick() {
                        new CardEditDialog(HabitListActivity.this, new CardEditDialog.OnCardEditListener() {
                            @Override
                            public void onCardSend(String cardStr) {
                                // A successful send is answered in Success under
                                // "habit/sendGreetingCard" with a toast.
                                HttpRestClient.api(new ApiSendGreetingCard(cardStr), HabitListActivity.this);
                            }

                            @Override
                            public void onCardCancel() {
                            }
                        }).show();
                    }

                    @Override
                    public void onCardCancel(boolean isClick) {
                        // A cancel reports twice (cancel, then dismiss); the show is noted once.
                        if (noted) return;
                        noted = true;
                        // The server is told whether the card was closed by a click (1) or by a
                        // plain close (0).
                        HttpRestClient.api(new ApiNoteCardShow(habit.getCardId(), isClick ? 1 : 0), HabitListActivity.this);
                    }
                }).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at time t shows the hint and stores t. A second press at t+1500
            // gives 1500, which is not above 2000, so the app exits. A press at t+2500 shows the
            // hint again and stores the new time.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastHelper.show(this, "再按一次退出");
                mExitTime = System.currentTimeMillis();

            } else {
                // System.exit ends the whole process, not only this activity.
                System.exit(0);
            }
            // Returning true consumes the back key, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
