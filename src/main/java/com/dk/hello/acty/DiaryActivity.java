/*
 * Lists the check-in diary (打卡日记) entries for one habit, whose id and name arrive as Intent
 * extras. getList sends ApiSignDiaryList through HttpRestClient with this activity as the
 * listener. Success either fills the adapter or, on a habit/deleteSignDiary reply, reloads the
 * list and toasts. The list is requested on create, on pull-to-refresh, and in onResume when the
 * shared Application.tempNeedRefreshDiary flag is set. The adapter also receives this activity as
 * its listener.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.hello.Application;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.adapter.DiaryAdapter;
import com.dk.hello.api.ApiSignDiaryList;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.FontTextView;
import com.necer.ndialog.NDialog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DiaryActivity extends Activity implements OnApiListener {

    private RecyclerView recyclerView;
    private int habitId;
    private String habitName;
    private DiaryAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FontTextView title;
    private boolean isVip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dairy);
        Util.setStatusBarColor(this);

        // -1 is the fallback when the extra is absent; such a launch finishes at once and returns
        // before any view is set up.
        habitId = getIntent().getIntExtra("habitId", -1);
        habitName = getIntent().getStringExtra("habitName");
        if (habitId == -1) {
            finish();
            return;
        }

        isVip = HabitSharedPre.instance().getBoolean("isVip");

        title = (FontTextView) findViewById(R.id.title);
        // A null or empty name gives the plain title; otherwise a name such as "Run" becomes "Run
        // | 打卡日记".
        if (TextUtils.isEmpty(habitName)) {
            title.setText("打卡日记");
        } else {
            title.setText(habitName + " | 打卡日记");
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.recycler_refresh);
        // Pulling down reissues the same request; the spinner is stopped again in both Success and
        // Failed.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter receives habitName and this activity, so replies to calls made with that
        // listener come back to Success and Failed here.
        adapter = new DiaryAdapter(this, habitName, this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ImageView) findViewById(R.id.back)).setColorFilter(ThemeUtil.getColor4(this));
        ((FontTextView) findViewById(R.id.title)).setTextColor(ThemeUtil.getColor4(this));
        ((ImageView) findViewById(R.id.tip)).setColorFilter(ThemeUtil.getColor4(this));
        findViewById(R.id.tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TCAgent.onEvent(DiaryActivity.this, "Diary_日记列表  日记须知");
                new NDialog(DiaryActivity.this)
                        .setTitle("打卡日记须知")
                        .setTitleColor(Color.parseColor("#0d6557"))
                        .setTitleSize(16)
                        .setMessage("1.打卡成功后才可以添加日记\n2.只允许修改当天的日记\n3.长按日记支持删除\n4.为了保障您的隐私，请设置密码锁")
                        .setMessageSize(15)
                        .setMessageColor(Color.parseColor("#3b3b3b"))
                        .setPositiveButtonText("明白了")
                        .setPositiveTextColor(Color.parseColor("#177c6c"))
                        .setCancleable(true)
                        .setOnConfirmListener(new NDialog.OnConfirmListener() {
                            @Override
                            public void onClick(int i) {

                            }
                        })
                        .create(100)
                        .show();

            }
        });
        getList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // The flag is cleared before reloading, so one setting of it triggers exactly one reload.
        if (Application.tempNeedRefreshDiary) {
            Application.tempNeedRefreshDiary = false;
            getList();
        }
    }

    /**
     * Asynchronous: the reply comes back to Success or Failed tagged with its apiPath.
     */
    private void getList() {
        HttpRestClient.api(new ApiSignDiaryList(habitId), this);
    }

    @Override
    public void Success(String apiPath, Object data) {
        // The spinner is stopped before dispatch, so it stops for every reply path, including ones
        // not matched below.
        swipeRefreshLayout.setRefreshing(false);
        if (apiPath.equals("habit/signDiaryList")) {
            // The reply data is passed to addList as a raw ArrayList.
            adapter.addList((ArrayList) data);
        } else if (apiPath.equals("habit/deleteSignDiary")) {
            // After a delete, the whole list is fetched again instead of removing the entry
            // locally, and then a toast confirms it.
            getList();
            ToastHelper.show(this, "删除成功");
        }
    }

    @Override
    public void Failed(String apiPath, String errorMessage) {
        // Also stops the refresh spinner on failure, so a failed pull does not leave it spinning.
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(DiaryActivity.this, errorMessage);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
