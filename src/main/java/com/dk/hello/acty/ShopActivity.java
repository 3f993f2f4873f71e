/*
 * Shows a goods list with a built-in lottery wheel, and keeps both fed from the server. On create
 * and on every pull-to-refresh it sends two requests, one for the goods list and one for the used
 * exp. Both replies come back through Success or Failed, sorted by request path, and each is
 * handed to the shared adapter. A spin takes three steps: getResult sends the turntable request,
 * Success passes the returned prize index to adapter.startLottery, and the lottery view later
 * calls showResult. The isLotterying flag stays set between the first and last of these steps.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.hello.R;
import com.dk.hello.adapter.GoodsListAdapter;
import com.dk.hello.api.ApiExpTurntable;
import com.dk.hello.api.ApiGetUsedExp;
import com.dk.hello.api.ApiGoodsList;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.UsedExp;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.widget.LotteryDialog;
import com.dk.hello.widget.LotteryView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShopActivity
        extends Activity
        implements OnApiListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Adapter that holds the goods rows, the used-exp display and the lottery view, so all three
     * reply types end up here.
     */
    private GoodsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shop);
        Util.setStatusBarColor(this);

        ( (ImageView) findViewById(R.id.back) ).setColorFilter(ThemeUtil.getColor4(this));
        ( (FontTextView) findViewById(R.id.title) ).setTextColor(ThemeUtil.getColor4(this));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.recycler_refresh);

        // A pull sends both requests again, and the spinner is stopped in Success or Failed by
        // whichever reply arrives first.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getList();
                        getUsedExp();
                    }
                });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopActivity.this.finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new GoodsListAdapter(this, this, new LotteryView.OnLotteryListener() {
            @Override
            public void getResult() {
                // Blocks a second turntable request while one is pending or its wheel is still
                // spinning. The flag is cleared only in showResult or when the turntable request
                // fails.
                if (!isLotterying) {
                    isLotterying = true;

                    TCAgent.onEvent(ShopActivity.this , "Shop_修为小店  点击修为抽奖");
                    HttpRestClient.api(new ApiExpTurntable(), ShopActivity.this);
                }
            }

            @Override
            public void showResult(String prize) {
                // Runs once the wheel has stopped, so a new spin is allowed from here on.
                isLotterying = false;
                TCAgent.onEvent(ShopActivity.this, "Shop_修为小店  修为抽奖结果：" + prize);
                // Reloads the used-exp figure after every spin so the shown value matches the
                // server.
                getUsedExp();
                new LotteryDialog(ShopActivity.this, prize).show();
            }
        });

        recyclerView.setAdapter(adapter);


        findViewById(R.id.exchange_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(ShopActivity.this, "Shop_修为小店  兑换记录");

                Intent intent = new Intent(ShopActivity.this , GoodsExListActivity.class);
                startActivity(intent);
            }
        });


        // The two requests are sent without waiting on each other, and each reply is routed by its
        // path in Success.
        getList();
        getUsedExp();
    }

    private void getList() {
        HttpRestClient.api(new ApiGoodsList(), this);
    }



    /**
     * True from a spin request until its result is shown, or until that request fails.
     */
    private boolean isLotterying;

    private void getUsedExp() {
        HttpRestClient.api(new ApiGetUsedExp(), this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }


    @Override
    public void Success(String url, Object data) {
        // Any reply ends the refresh spinner, including an unrelated one.
        swipeRefreshLayout.setRefreshing(false);

        // The type of data depends on the path: a list of goods, a boxed int prize index, or a
        // UsedExp.
        if (url.equals("habit/getGoodsList")) {
            ArrayList goods = (ArrayList) data;
            adapter.addList(goods);
        } else if (url.equals("habit/expTurntable")) {
            // The cast unboxes an Integer, so this branch needs non-null data.
            int prizeIndex = (int) data;
            adapter.startLottery(prizeIndex);
        } else if (url.equals("habit/getUsedExp")) {
            UsedExp exp = (UsedExp) data;
            adapter.setUsedExp(exp);
        }
    }

    @Override
    public void Failed(String url, String msg) {
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this, msg);

        // Only a failed spin clears the flag, which lets the user try again. Failures of the other
        // requests leave the flag unchanged.
        if (url.equals("habit/expTurntable")) {
            isLotterying = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
