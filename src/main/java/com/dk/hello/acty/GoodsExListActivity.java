/*
 * Lists the user's goods exchange records. onCreate wires a vertical RecyclerView to a
 * GoodsExchangeAdapter and sends ApiGoodsExchangeList with this activity as listener, and a pull
 * on the SwipeRefreshLayout sends the same request again. Success hands the parsed list to the
 * adapter. Both Success and Failed stop whichever progress indicator was running.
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
import com.dk.hello.adapter.GoodsExchangeAdapter;
import com.dk.hello.api.ApiGoodsExchangeList;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.GoodsExchange;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.FontTextView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

/**
 * 兑换记录: the user's goods exchange records, with pull-to-refresh.
 */
public class GoodsExListActivity extends Activity implements OnApiListener {

    private GoodsExchangeAdapter adapter;

    private RecyclerView recyclerView;
    private AVLoadingIndicatorView loadingView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_goods_ex_list);
        Util.setStatusBarColor(this);
        loadingView = findViewById(R.id.loading);
        swipeRefreshLayout = findViewById(R.id.recycler_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getList takes no arguments, so a refresh asks for the same full list as the
                // first load.
                getList();
            }
        });
        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GoodsExchangeAdapter(this);
        recyclerView.setAdapter(adapter);

        ((ImageView) findViewById(R.id.back)).setColorFilter(ThemeUtil.getColor4(this));
        ((FontTextView) findViewById(R.id.title)).setTextColor(ThemeUtil.getColor4(this));
        // The spinner, back arrow and title are all tinted with the same ThemeUtil.getColor4
        // colour.
        loadingView.setIndicatorColor(ThemeUtil.getColor4(this));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getList();
        // The first load uses the centre spinner instead of the pull spinner, and it stays visible
        // until one of the two callbacks hides it.
        loadingView.show();
    }

    private void getList() {
        HttpRestClient.api(new ApiGoodsExchangeList(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void Success(String apiName, Object data) {
        if (apiName.equals("habit/getGoodsExchangeList")) {
            // Both indicators are reset because the reply may answer either the first load or a
            // pull refresh.
            swipeRefreshLayout.setRefreshing(false);
            loadingView.hide();
            // The unchecked cast relies on the parser for this path producing an ArrayList of
            // GoodsExchange.
            adapter.addList((ArrayList<GoodsExchange>) data);
        }
    }

    @Override
    public void Failed(String apiName, String msg) {
        // Failures from any request reset both indicators the same way, so a failed pull does not
        // leave the spinner turning.
        loadingView.hide();
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this, msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
        // Ends the page timing opened in onResume under the same class name.
        MobclickAgent.onPause(this);
    }
}
