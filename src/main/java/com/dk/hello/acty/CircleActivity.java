/*
 * Builds a discovery screen with four sections: bubbles for stealing experience notes, a ten-row
 * experience board, five article ("soup") cards and a list of new features. onCreate binds and
 * themes the views, caches one view holder per board row and per soup card, then sends the four
 * load requests. Every request passes this activity as the listener, so each reply returns through
 * Success or Failed. Those methods pick a branch by api path string and call the matching
 * load*View method. Pull-to-refresh reloads the board and soup sections, and it either redraws the
 * cached steal notes or fetches them, depending on isStealShow. Taps on bubbles, likes, soup cards
 * and the submit dialog send further requests, and their replies come back through the same two
 * callbacks.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.hello.Application;
import com.dk.hello.Global;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.api.ApiGetExpBoard;
import com.dk.hello.api.ApiGetNewFeature;
import com.dk.hello.api.ApiGetSoupList;
import com.dk.hello.api.ApiGetStealExpList;
import com.dk.hello.api.ApiLikeFeature;
import com.dk.hello.api.ApiStealExp;
import com.dk.hello.api.ApiSubmitSoup;
import com.dk.hello.api.ApiUpdateSoupPv;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.ExpNotes;
import com.dk.hello.model.NewFeature;
import com.dk.hello.model.Soup;
import com.dk.hello.model.User;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.widget.StealExpDialog;
import com.dk.hello.widget.StealVipGuideDialog;
import com.dk.hello.widget.UserDialog;
import com.dk.hello.widget.WaterContainer;
import com.dk.hello.widget.WaterView;
import com.necer.ndialog.NDialog;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Implementing OnApiListener lets every HttpRestClient.api call below pass this instance as the
 * listener.
 */
public class CircleActivity extends Activity implements OnApiListener  {

    /**
     * Holds ten holders in layout order b_1 to b_10; loadBoardView indexes it from 0 to 9, so it
     * must keep exactly ten entries in rank order.
     */
    private ArrayList<BoardItem> boardItemList;
    /**
     * Holds five holders, s_1 to s_5; loadSoupView indexes it from 0 to 4.
     */
    private ArrayList<SoupItem> soupItemList;

    /**
     * Created on the first board-row tap and reused for every tap after that.
     */
    private UserDialog userDialog;

    /**
     * Last list received from the steal-list request; it is null until the first success, and a
     * successful steal removes the matching entry by id.
     */
    private ArrayList<ExpNotes> expNotesList;

    private FontTextView topName;
    /**
     * Set to true after the first successful steal-list load, and never reset in this class; from
     * then on a refresh redraws the cached list instead of fetching it again.
     */
    private boolean isStealShow;
    private SwipeRefreshLayout swipeRefreshLayout;

    private WaterContainer waterContainer;
    private View steal_none;
    private View soupView;
    private View boardView;

    /**
     * Incremented on each successful like and set back to zero in onPause.
     */
    private int likedNum = 0;

    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_circle);

        Util.setStatusBarColor(this,R.color.grey_0);

        // The refresh spinner is stopped only by the board request's reply, on success or on
        // failure.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.recycler_refresh);


        boardView = findViewById(R.id.board_layout);
        waterContainer = (WaterContainer) findViewById(R.id.waterContainer);
        steal_none = findViewById(R.id.steal_none);

        soupView = findViewById(R.id.soup_layout);

        topName = (FontTextView) findViewById(R.id.name);


        ((ImageView) findViewById(R.id.steal_icon)).setColorFilter(ThemeUtil.getColor4(this));
        ((FontTextView) findViewById(R.id.steal_title)).setTextColor(ThemeUtil.getColor4(this));

        ((ImageView) findViewById(R.id.board_icon)).setColorFilter(ThemeUtil.getColor4(this));
        ((FontTextView) findViewById(R.id.board_title)).setTextColor(ThemeUtil.getColor4(this));

        ((ImageView) findViewById(R.id.soap_icon)).setColorFilter(ThemeUtil.getColor4(this));
        ((FontTextView) findViewById(R.id.soap_title2)).setTextColor(ThemeUtil.getColor4(this));

        ((ImageView) findViewById(R.id.shop_icon)).setColorFilter(ThemeUtil.getColor4(this));
        ((FontTextView) findViewById(R.id.shop_title)).setTextColor(ThemeUtil.getColor4(this));


        // Section icons, section titles and the user name all take the same theme colour from
        // ThemeUtil.getColor4.
        topName.setTextColor(ThemeUtil.getColor4(this));



        boardItemList = new ArrayList<>();

        // List position i backs rank i + 1, so these adds must stay in b_1 to b_10 order.
        boardItemList.add(configBoardItem(findViewById(R.id.b_1)));
        boardItemList.add(configBoardItem(findViewById(R.id.b_2)));
        boardItemList.add(configBoardItem(findViewById(R.id.b_3)));
        boardItemList.add(configBoardItem(findViewById(R.id.b_4)));
        boardItemList.add(configBoardItem(findViewById(R.id.b_5)));
        boardItemList.add(configBoardItem(findViewById(R.id.b_6)));
        boardItemList.add(configBoardItem(findViewById(R.id.b_7)));
        boardItemList.add(configBoardItem(findViewById(R.id.b_8)));
        boardItemList.add(configBoardItem(findViewById(R.id.b_9)));
        boardItemList.add(configBoardItem(findViewById(R.id.b_10)));

        soupItemList = new ArrayList<>();

        soupItemList.add(configSoapItem(findViewById(R.id.s_1)));
        soupItemList.add(configSoapItem(findViewById(R.id.s_2)));
        soupItemList.add(configSoapItem(findViewById(R.id.s_3)));
        soupItemList.add(configSoapItem(findViewById(R.id.s_4)));
        soupItemList.add(configSoapItem(findViewById(R.id.s_5)));


        // Board and soup sections are always requested again on a pull.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Once a steal list has loaded, a refresh only redraws it, which lays the bubbles
                // out again at new random positions.
                if(isStealShow) {
                    loadStealView();
                }else {
                    getStealExpList();
                }
                getBoardList();
                getSoupList();
            }
        });

        // Falls back to "User" when no name is stored.
        String uname =  HabitSharedPre.instance().getString("userName","User");
        topName.setText(uname);

        // Opens SetFragment and finishes this activity, so Back will not return to this screen.
        findViewById(R.id.mine_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TCAgent.onEvent(CircleActivity.this, "Circle_发现  顶部人物部分");

                Intent intent = new Intent(CircleActivity.this, SetFragment.class);
                startActivity(intent);
                finish();
            }
        });


        // Opens ExpActivity and keeps this activity on the back stack.
        findViewById(R.id.steal_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TCAgent.onEvent(CircleActivity.this, "Circle_发现  偷修为背景点击");

                Intent intent = new Intent(CircleActivity.this, ExpActivity.class);
                startActivity(intent);

            }
        });


        findViewById(R.id.soap_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TCAgent.onEvent(CircleActivity.this, "Circle_发现  发现投稿");

                showSubmitSoupDialog();
            }
        });


        findViewById(R.id.shop_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TCAgent.onEvent(CircleActivity.this, "Circle_发现  修为小店");

                Intent intent = new Intent(CircleActivity.this, ShopActivity.class);
                startActivity(intent);
            }
        });

        // Sends the four initial requests; Success handles each reply on its own by api name, and
        // each reply updates only its own section.
        getStealExpList();
        getBoardList();
        getSoupList();
        getNewFeature();

    }


    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPageEnd in onPause, so each visible period is reported once.
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }
    /**
     * Caches the child views of one board row, so the lookups run once rather than on every load.
     */
    private class BoardItem{
        View fView;

        FontTextView rank;
        CircleImageView head;
        FontTextView name;
        ImageView expIcon;
        FontTextView boardTodayAdd;
        FontTextView boardLevelName;
    }

    private class SoupItem{
        View sView;

        ImageView image;
        FontTextView title;
        FontTextView subTitle;
    }

    /**
     * Looks up the child ids inside the given row; each b_N layout must contain all of them,
     * because findViewById returns null for a missing id.
     */
    private BoardItem configBoardItem(View fView){
        BoardItem item = new BoardItem();
        item.fView = fView;

        item.rank = (FontTextView) fView.findViewById(R.id.board_rank);
        item.head = (CircleImageView) fView.findViewById(R.id.board_head);
        item.name = (FontTextView) fView.findViewById(R.id.board_name);
        item.expIcon = (ImageView) fView.findViewById(R.id.exp_icon);
        item.boardTodayAdd = (FontTextView) fView.findViewById(R.id.board_today_add);
        item.boardLevelName = (FontTextView) fView.findViewById(R.id.board_level_name);

        return item;
    }

    /**
     * Same caching as configBoardItem, for one soup card.
     */
    private SoupItem configSoapItem(View sView){
        SoupItem item = new SoupItem();
        item.sView = sView;

        item.image = (ImageView) sView.findViewById(R.id.soap_image);
        item.title = (FontTextView) sView.findViewById(R.id.soap_title);
        item.subTitle = (FontTextView) sView.findViewById(R.id.soap_sub_title);

        return item;

    }

    /**
     * The reply arrives in Success under "habit/getStealExpList".
     */
    private void getStealExpList() {
        HttpRestClient.api(new ApiGetStealExpList(), CircleActivity.this);
    }

    /**
     * Util.getZeroTime can throw ParseException; if it does, the trace is printed and no board
     * request is sent.
     */
    private void getBoardList() {
        try {
            HttpRestClient.api(new ApiGetExpBoard(Util.getZeroTime()), CircleActivity.this);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void getSoupList() {
        HttpRestClient.api(new ApiGetSoupList(), CircleActivity.this);
    }

    private void getNewFeature() {
        HttpRestClient.api(new ApiGetNewFeature(), CircleActivity.this);
    }


    /**
     * An empty or null list shows the steal_none placeholder and hides the bubble container;
     * otherwise it adds one bubble per note.
     */
    private void loadStealView(){

        if(expNotesList == null || expNotesList.size() == 0 ){
            steal_none.setVisibility(View.VISIBLE);
            waterContainer.setVisibility(View.GONE);
            return;
        }

        steal_none.setVisibility(View.GONE);
        waterContainer.setVisibility(View.VISIBLE);

        // resetView runs before any bubbles are added, so each redraw starts from the state
        // resetView leaves.
        waterContainer.resetView();

        for (int i = 0; i < expNotesList.size() ; i++) {

            // The sign of getNotes() is flipped before sizing: a result of 1 or less gives 40dp, 2
            // to 3 gives 50dp, 4 gives 60dp, and anything larger gives 70dp. For example,
            // getNotes() = -3 gives notes = 3 and a 50dp bubble.
            int notes = -this.expNotesList.get(i).getNotes();
            int width40 = (int) Util.dpToPixel(this, 40);
            int width50 = (int) Util.dpToPixel(this, 50);
            int width60 = (int) Util.dpToPixel(this, 60);
            int width70 = (int) Util.dpToPixel(this, 70);

            int width = notes <= 1 ? width40 : (notes <= 3) ? width50 : (notes <= 4) ? width60:width70;
            // The usable width is the window width minus 70dp, split into one equal band per note.
            // Bubble i gets a random x inside band i, and the first band starts at width/3. With
            // maxX = 1000px and 4 notes, the bands are 250px wide, so i = 2 lands between 500 and
            // 750.
            int maxX = (int) (Global.windowsWidth - 70 * Global.density);
            // The highest y is 150dp minus half the bubble size minus 5dp. At density 2 with a
            // 100px bubble, that is 300 - 50 - 10 = 240px, and y is drawn at random from 8dp up to
            // that value.
            int maxY = (int) (150 * Global.density) - width / 2 - (int) (5 * Global.density);
            int x = 0;
            if(i == 0) {
                x = Util.getRandomNum(width / 3, maxX / expNotesList.size());

            }else {
                x = Util.getRandomNum(maxX / expNotesList.size() * i, (maxX / expNotesList.size() * (i + 1)));
            }
            int y =  Util.getRandomNum(( int)Util.dpToPixel(this,8), maxY);

            // Passes i + 1 as the index, so the first bubble's delay in addWaterView is zero.
            addWaterView(this, waterContainer, i + 1, x , y, width, expNotesList.get(i));
        }
    }

    /**
     * 添加View
     *
     * @param context
     * @param waterContainer
     * @param index
     */
    private void addWaterView(final Context context, final WaterContainer waterContainer, final int index, final int posx, final int posy, final int radius, final ExpNotes expNotes) {
        // Staggers the bubbles by 80ms each: index 1 appears at 0ms and index 3 at 160ms. The work
        // is posted on the container, so the view is created and added on the UI thread.
        final int delayMillis = (index - 1) * 80;
        waterContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                //生成LayoutParams
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(radius, radius);
                // 生成View
                WaterView waterView = new WaterView(context, radius, expNotes);
                // 设置位置
                waterView.setPosition(index, posx, posy);

                waterView.setLayoutParams(params);

                // 设置点击监听
                waterView.setOnWaterClickListener(new WaterView.OnWaterClickListener() {
                    @Override
                    public void onWaterClick(int expNoteId) {
                        TCAgent.onEvent(CircleActivity.this, "Circle_发现  偷修为");
                        // Sends the steal request for the id the bubble reports; the reply is
                        // handled in the "habit/stealExp" branch of Success or Failed.
                        HttpRestClient.api(new ApiStealExp(expNoteId), CircleActivity.this);
                    }
                });
                // 将View添加到容器
                waterContainer.setChildPosition(posx, posy);
                waterContainer.addView(waterView);
            }
        }, delayMillis);
    }


    /**
     * Clears old cells on every call. The section is hidden when the list is null or empty;
     * otherwise it inflates one cell per feature, showing its title and like count.
     */
    private void loadFeatureView(ArrayList<NewFeature> newFeatures){
        LinearLayout featureView = (LinearLayout) findViewById(R.id.feature_layout);
        featureView.removeAllViews();
        featureView.setVisibility(newFeatures == null || newFeatures.size() == 0 ? View.GONE : View.VISIBLE);
        if (newFeatures == null) return;
        for (final NewFeature feature : newFeatures) {
            // Inflating with attachToRoot false gives the cell layout params for this parent
            // without attaching it; it is added explicitly after it is filled.
            View cell = getLayoutInflater().inflate(R.layout.cell_feature, featureView, false);
            ((FontTextView) cell.findViewById(R.id.feature_title)).setText(feature.getTitle());
            FontTextView like = (FontTextView) cell.findViewById(R.id.feature_like);
            like.setText("赞 " + feature.getLikeNum());
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A successful like goes to Success, which requests the feature list again, so
                    // the counts are redrawn from the server.
                    HttpRestClient.api(new ApiLikeFeature(feature.getFeatureId()), CircleActivity.this);
                }
            });
            featureView.addView(cell);
        }
    }

    /**
     * Fills the first min(size, 10) rows and hides the rest; users past the tenth are ignored. For
     * example, 3 users show rows 1 to 3 and hide rows 4 to 10.
     */
    private void loadBoardView(ArrayList<User> boards){
        if(boards == null || boards.size() == 0){
            boardView.setVisibility(View.GONE);
            return;
        }

        boardView.setVisibility(View.VISIBLE);

        for (int i = 0; i < 10 ; i++) {
            if(boards.size() > i){
                boardItemList.get(i).fView.setVisibility(View.VISIBLE);

                User user = boards.get(i);

                boardItemList.get(i).rank.setText((i + 1) + "");

                // Loads the avatar only when the URL is non-empty; a failed load shows the splash
                // image.
                if(!TextUtils.isEmpty(user.getHead())) {
                    Picasso.get().load(user.getHead()).error(R.mipmap.splash).into(boardItemList.get(i).head);
                }

                boardItemList.get(i).name.setText(user.getUserName());
                boardItemList.get(i).boardTodayAdd.setText("+" + user.getTodayTotalAdd());
                boardItemList.get(i).boardLevelName.setText(user.getLevelName());

                boardItemList.get(i).expIcon.setColorFilter(ThemeUtil.getColor4(this));
                boardItemList.get(i).boardTodayAdd.setTextColor(ThemeUtil.getColor4(this));

                // Stores the user on the row view, so the click listener reads the row's current
                // user from the tag instead of a captured loop variable.
                boardItemList.get(i).fView.setTag(user);
                boardItemList.get(i).fView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User tag = (User)v.getTag();

                        // Uses a single dialog, and a tap while it is already showing does
                        // nothing.
                        if (userDialog == null) {
                            userDialog = new UserDialog(CircleActivity.this);
                        }
                        if(!userDialog.isShowing()) {
                            userDialog.showUser(tag);
                        }
                    }
                });

            }else {
                boardItemList.get(i).fView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pattern as loadBoardView, but with five cards: the first min(size, 5) cards are filled
     * and the rest are hidden.
     */
    private void loadSoupView(ArrayList<Soup> soups){
        if(soups == null || soups.size() == 0){
            soupView.setVisibility(View.GONE);
            return;
        }

        soupView.setVisibility(View.VISIBLE);

        for (int i = 0; i < 5 ; i++) {
            if(soups.size() > i){

                soupItemList.get(i).sView.setVisibility(View.VISIBLE);

                Soup soup = soups.get(i);


                if(!TextUtils.isEmpty(soup.getImage())) {
                    Picasso.get().load(soup.getImage()).error(R.mipmap.splash).into(soupItemList.get(i).image);
                }
                soupItemList.get(i).title.setText(soup.getTitle());
                soupItemList.get(i).subTitle.setText(soup.getSubTitle());

                soupItemList.get(i).sView.setTag(soup);
                soupItemList.get(i).sView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Soup tag = (Soup) v.getTag();
                        // The URL and title are stored in static fields on Application just before
                        // WebActivity starts; the Intent itself carries no extras.
                        Application.tempSoupUrl = tag.getUrl();
                        Application.tempSoupTitle = tag.getTitle();

                        TCAgent.onEvent(CircleActivity.this, "Circle_发现  查阅发现文章");

                        // Reports a view for this soup id, then opens the page without waiting for
                        // the reply.
                        HttpRestClient.api(new ApiUpdateSoupPv(tag.getSoupId() ), CircleActivity.this);

                        Intent intent = new Intent(CircleActivity.this, WebActivity.class);
                        startActivity(intent);
                    }
                });

                soupItemList.get(i).title.setTextColor(ThemeUtil.getColor4(this));

            }else {
                soupItemList.get(i).sView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The input is trimmed before every check. Code 1 is the only code acted on: an empty or
     * non-http input shows a toast and sends nothing, while a valid link is submitted and the
     * thank-you toast appears at once, without waiting for the reply.
     */
    private void showSubmitSoupDialog(){
        new NDialog(this)
                .setTitle("将励志内容粘贴到输入框，提交网页链接")
                .setTitleColor(Color.parseColor("#0d6557"))
                .setTitleSize(15)
                .setInputText("")
                .setInputTextColor(Color.parseColor("#0d6557"))
                .setInputTextSize(15)
                .setInputType(InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE)
                .setInputLineColor(Color.parseColor("#177c6c"))
                .setPositiveButtonText("投稿")
                .setPositiveTextColor(Color.parseColor("#177c6c"))
                .setNegativeButtonText("取消")
                .setNegativeTextColor(Color.parseColor("#239381"))
                .setOnInputListener(new NDialog.OnInputListener() {
                    @Override
                    public void onClick(String s, int dialogCode) {

                        if (dialogCode == 1) {

                            if (s.trim().length() == 0) {
                                ToastHelper.show(CircleActivity.this, "网页地址不能为空");

                                return;
                            }

                            if (!Util.isHttpUrl(s.trim())) {
                                ToastHelper.show(CircleActivity.this, "请填写有效的网页链接");
                                return;
                            }

                            TCAgent.onEvent(CircleActivity.this, "Circle_发现  投稿");

                            HttpRestClient.api(new ApiSubmitSoup(s.trim() ), CircleActivity.this);
                            ToastHelper.show(CircleActivity.this, "感谢您的投稿");
                        }
                    }
                })
                .create(200)
                .show();
    }

    /**
     * Branches on the exact api path and casts o, without a check, to the type that request
     * returns; a mismatched type would throw ClassCastException. Replies with any other path are
     * ignored.
     */
    @Override
    public void Success(String api, Object o) {
        if(api.equals("habit/getExpBoard")){
            // Only the board reply stops the refresh spinner.
            swipeRefreshLayout.setRefreshing(false);
            loadBoardView((ArrayList<User>) o);
        }else if(api.equals("habit/getSoupList")){
            loadSoupView((ArrayList<Soup>)o);
        }else if(api.equals("habit/getNewFeature")){

            loadFeatureView((ArrayList<NewFeature>)o);
        }else if(api.equals("habit/likeNewFeature")){
            getNewFeature();
            likedNum++;

        }else if(api.equals("habit/getStealExpList")){
            expNotesList = (ArrayList<ExpNotes>)o;
            loadStealView();
            // Set only after the list is drawn, so the next pull-to-refresh redraws this cached
            // list.
            isStealShow = true;
        }else if(api.equals("habit/stealExp")){

            ExpNotes expNotes = (ExpNotes) o;

            new StealExpDialog(this, expNotes,true).show();

            // Marks the user data as needing a refresh after a successful steal, through a static
            // flag on Application.
            Application.tempNeedRefreshUser = true;

            // Removes the stolen note from the cache by id, stopping at the first match; the
            // bubbles on screen are not redrawn here, so the trimmed list takes effect on the next
            // redraw.
            if(expNotesList != null && expNotesList.size()  > 0 ){
                for (int i = 0; i < expNotesList.size(); i++) {
                    if(expNotesList.get(i).getId() == expNotes.getId()){
                        expNotesList.remove(i);

                        break;
                    }
                }
            }
        }

    }

    @Override
    public void Failed(String api, String msg) {
        // Every failure shows the server message, whatever the api.
        ToastHelper.show(this,msg);
        if(api.equals("habit/getExpBoard")){
            swipeRefreshLayout.setRefreshing(false);
        }else if(api.equals("habit/stealExp")){

            // Compares the message text exactly to choose between the VIP guide and the
            // daily-limit dialog. The isFinishing check keeps a dialog from opening on an activity
            // that is closing.
            if(msg.equals("升级VIP可增加每日偷取次数")) {
                if(!isFinishing()) {
                    new StealVipGuideDialog(this).show();
                }
            }else if(msg.equals("今日偷取次数已达上限") ){
                if(!isFinishing()) {
                    new StealExpDialog(this, null,false).show();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
        MobclickAgent.onPause(this);

        // Resets the like counter each time the screen leaves the foreground.
        likedNum = 0;
    }
}
