/*
 * Shows a refreshable list of the user's habits that ended, or that failed or were given up,
 * chosen by the "type" extra. getList sets the title and sends the matching request with this
 * activity as listener. Success hands the list to EndListAdapter or, after a delete reply, loads
 * the list again, while Failed shows the error. Both callbacks stop the pull-to-refresh indicator.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.hello.R;
import com.dk.hello.adapter.EndListAdapter;
import com.dk.hello.api.ApiEndHabitList;
import com.dk.hello.api.ApiLostHabitList;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.FontTextView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

/**
 * 已完成的目标列表
 */
public class EndListActivity
    extends
    Activity
    implements
    OnApiListener {

    // 布局加载
    private RecyclerView recyclerView;
    private AVLoadingIndicatorView loadingView ;
    private FontTextView title ;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Any value other than 1 or 2 makes getList send no request and set no title.
     */
    private int listType = 1 ; // 列表类型 1 结束 2 失败/放弃
    private EndListAdapter adapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_end_list);
        Util.setStatusBarColor(this);

        listType = getIntent().getIntExtra("type" , 1) ;
        title = (FontTextView) findViewById(R.id.title) ;
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.recycler_refresh);
        // Pulling down runs getList again; Success or Failed then stops the refresh indicator.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });

        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutmanager);

        // The adapter gets the list type and this activity as its third argument.
        adapter = new EndListAdapter(this , listType , EndListActivity.this);
        recyclerView.setAdapter(adapter);

        // 初始化主题
        ((ImageView) findViewById(R.id.back)).setColorFilter(ThemeUtil.getColor4(this));
        ((FontTextView) findViewById(R.id.title)).setTextColor(ThemeUtil.getColor4(this));
        loadingView.setIndicatorColor(ThemeUtil.getColor4(this));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }


    /**
     * 加载数据
     */
    private void getList(){

        loadingView.show();

        // Title and request are chosen in the same branch, so the heading matches the list being
        // loaded.
        if(listType == 1){
            title.setText("已完成的目标");
            HttpRestClient.api(new ApiEndHabitList(), EndListActivity.this);
        }else if(listType == 2){
            title.setText("失败或放弃的目标");
            HttpRestClient.api(new ApiLostHabitList(), EndListActivity.this);
        }

    }

    @Override
    public void Success(String apiName, Object result) {
        swipeRefreshLayout.setRefreshing(false);
        // Both list requests share one branch; the result is cast to a raw ArrayList and handed to
        // the adapter.
        if(apiName.equals("habit/EndHabitList") || apiName.equals("habit/LostHabitList")){
            ArrayList list = (ArrayList) result ;
            loadingView.hide();
            adapter.addList(list);
        }else if(apiName.equals("habit/deleteLostHabit")){
            ToastHelper.show(this , "删除成功");
            getList();
        }
    }

    @Override
    public void Failed(String apiName, String result) {
        loadingView.hide();
        // The indicator is stopped on failure too, or a failed pull would keep spinning.
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this , result);
    }


    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
