/*
 * Lists experience change records fetched from the server in a vertical RecyclerView. The first
 * fetch starts in onCreate with the loading spinner shown, and every pull-to-refresh sends the
 * same request again. Replies come back through the OnApiListener callbacks: Success passes the
 * list to the adapter, and both Success and Failed stop the spinner and the refresh animation.
 * Page analytics are paired across onResume and onPause.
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
import com.dk.hello.adapter.ExpNotesAdapter;
import com.dk.hello.api.ApiGetExpNotes;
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

public class ExpNotesActivity extends Activity implements OnApiListener{

    /**
     * Receives each fetched batch through addList; created once in onCreate and kept for the life
     * of the activity.
     */
    private ExpNotesAdapter adapter ;

    private RecyclerView recyclerView;
    private AVLoadingIndicatorView loadingView;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exp_notes);
        Util.setStatusBarColor(this);
        loadingView = findViewById(R.id.loading);
        swipeRefreshLayout = findViewById(R.id.recycler_refresh);
        // A swipe re-sends the request; the refresh animation keeps running until a callback
        // switches it off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });
        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ExpNotesAdapter(this);
        recyclerView.setAdapter(adapter);

        ((ImageView)findViewById(R.id.back)).setColorFilter(ThemeUtil.getColor4(this));
        ((FontTextView)findViewById(R.id.title)).setTextColor(ThemeUtil.getColor4(this));
        loadingView.setIndicatorColor(ThemeUtil.getColor4(this));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Initial load; the spinner stays visible until Success or Failed hides it.
        getList();
        loadingView.show();
    }

    /**
     * Sends the notes request with this activity as listener; it serves both the first load and
     * every swipe refresh.
     */
    private void getList(){
        HttpRestClient.api(new ApiGetExpNotes(),this);
    }




    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this,this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void Success(String apiName, Object data) {
        // Replies with any other api name are ignored here.
        if (apiName.equals("habit/getExpNotes")){
            swipeRefreshLayout.setRefreshing(false);
            // Raw unchecked cast: the reply data must be an ArrayList, or this throws
            // ClassCastException.
            ArrayList list = (ArrayList)data;
            loadingView.hide();
            adapter.addList(list);
        }
    }

    @Override
    public void Failed(String apiName, String msg) {
        // Failures are not filtered by api name, so any failed request stops both indicators and
        // shows the server message as a toast.
        loadingView.hide();
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this,msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
