/*
 * Shows the signed-in user's profile screen: name, avatar, VIP card, experience, sync status and
 * privacy lock, plus links to other screens. onCreate first fills the views from values stored in
 * HabitSharedPre so the screen is not blank, then calls fetchUser. The server reply reaches
 * Success, which writes every user field back to preferences, keeps the User in the field and
 * redraws through loadUser. Click handlers that need server data return early while the user field
 * is null. The isLoadingUser flag and static flags on Application decide when another fetch
 * starts.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.hello.Application;
import com.dk.hello.Global;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.api.ApiSync;
import com.dk.hello.api.ApiUpdateName;
import com.dk.hello.api.ApiUser;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.User;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.AnimNumberText;
import com.dk.hello.widget.FontButton;
import com.dk.hello.widget.FontTextView;
import com.necer.ndialog.NDialog;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

/**
 * Receives the results of every HttpRestClient.api call made here through Success and Failed,
 * which tell the requests apart by their tag strings ("habit/user", "habit/sync",
 * "habit/updateUserName").
 */
public class SetFragment extends Activity implements OnApiListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    FontTextView userView;
    CircleImageView head;
    ImageView vipSignHabit,vipArrow;

    FontButton  lostList,chartView,appThemeView,widgetThemeView,endList,setLock,sync;

    CardView vipView;
    View vipPowerShow,guideVipText;
    /**
     * Null until the first "habit/user" success and again after onDestroy; the avatar, sync, lock
     * and rename actions check it before using it.
     */
    User user;
    FontTextView vipText,syncText;
    ImageView lockIcon;
    AnimNumberText expTotalText;
    FontTextView expName;
    /**
     * True from fetchUser until Success or Failed handles "habit/user"; sync, rename and onResume
     * skip a new fetch while it is set, but pull-to-refresh does not check it.
     */
    boolean  isLoadingUser;

    /**
     * Set after the first loadUser so later refreshes keep the current avatar instead of loading
     * the server URL again; onResume reloads the avatar directly when it changes.
     */
    boolean headLoaded;
    boolean isVip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_set);
        Util.setStatusBarColor(this,R.color.grey_0);
        swipeRefreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.recycler_refresh);
        userView = (FontTextView) this.findViewById(R.id.user);
        head = (CircleImageView) this.findViewById(R.id.head);
        vipSignHabit = (ImageView) this.findViewById(R.id.vip_sign_habit);
        guideVipText = this.findViewById(R.id.guide_vip_text);
        vipArrow = (ImageView)this.findViewById(R.id.vip_arrow);
        sync = (FontButton)this.findViewById(R.id.sync);
        vipView = (CardView)this.findViewById(R.id.get_vip);
        vipPowerShow = this.findViewById(R.id.vip_power_show);
        chartView = (FontButton) this.findViewById(R.id.chart);
        appThemeView = (FontButton)this.findViewById(R.id.app_theme);
        widgetThemeView = (FontButton)this.findViewById(R.id.widget_theme);
        endList = (FontButton)this.findViewById(R.id.end_list);
        lostList = (FontButton)this.findViewById(R.id.lost_list);
        syncText = (FontTextView)this.findViewById(R.id.sync_text);
        vipText = (FontTextView) this.findViewById(R.id.vip_text);
        setLock = (FontButton) this.findViewById(R.id.set_lock);
        lockIcon = (ImageView) this.findViewById(R.id.lock_icon);
        expTotalText = (AnimNumberText)this.findViewById(R.id.exp_total);
        expName = (FontTextView) this.findViewById(R.id.exp_name);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Calls fetchUser even if a fetch is already running; Success or Failed stops the
                // spinner.
                fetchUser();

            }
        });



        // Shows the last stored name straight away, before the fetch at the end of onCreate
        // returns.
        String savedUserName =  HabitSharedPre.instance().getString("userName","User");
        HabitSharedPre.instance().getString("phone");
        String savedHead =   HabitSharedPre.instance().getString("head");
        if (!TextUtils.isEmpty(savedUserName)) {
            userView.setText(savedUserName);
        }

        ViewGroup.LayoutParams params = vipView.getLayoutParams();
        // Card width is the screen width minus 30 density-scaled pixels, so the margin grows with
        // screen density.
        params.width = (int) (Global.windowsWidth - 30*Global.density);
        // Keeps a 90:42 width-to-height ratio, but divides first in integers: a width of 1050
        // gives 1050/90 = 11, then 11*42 = 462.
        params.height = params.width/90*42;
        vipView.setLayoutParams(params);

        // Left empty here and filled by loadUser once the server user arrives.
        syncText.setText("");

        if (!TextUtils.isEmpty(savedHead)) {
            Picasso.get().load(savedHead).placeholder(R.mipmap.splash).error(R.mipmap.splash).into(head);
        }
        // Sets up the VIP card from the cached flag; loadUser redraws it from the server value
        // later.
        isVip = HabitSharedPre.instance().getBoolean("isVip");
        if (isVip) {
            vipArrow.setVisibility(View.GONE);
            vipSignHabit.setVisibility(View.VISIBLE);
            guideVipText.setVisibility(View.GONE);
            vipPowerShow.setVisibility(View.VISIBLE);
        } else {
            vipArrow.setVisibility(View.VISIBLE);
            vipSignHabit.setVisibility(View.GONE);
            guideVipText.setVisibility(View.VISIBLE);
            vipPowerShow.setVisibility(View.GONE);
        }
        int exp = HabitSharedPre.instance().getInt("exp");
        // The format prints the number with no decimal places, so exp 250 shows as "250".
        expTotalText.showNumberWithAnimation(exp,"%1$01.0f");
        final String levelName = HabitSharedPre.instance().getString("levelName");
        expName.setText(levelName);



    vipView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passes the current user, which can still be null, to the next screen through a
            // static field.
            Application.tempUser = user;
            // Reads the flag again because Success can change the stored value after onCreate.
            isVip = HabitSharedPre.instance().getBoolean("isVip");
            if (isVip) {
                TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  点击卡片（会员）");
                Intent intent = new Intent(SetFragment.this, MoreSetActivity.class);
                startActivity(intent);
            } else {
                TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  点击卡片 - VIP引导");
                Intent intent = new Intent(SetFragment.this, GetVipActivity.class);
                startActivity(intent);
            }

        }
    });
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture screen needs the server avatar URL, so nothing happens before the
                // first fetch succeeds.
                if (user == null) {
                    return;
                }
                TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  点击头像");
                // Builds a shared-element transition for the avatar view, matched by the name
                // "vytas" in the opened screen.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SetFragment.this,head,"vytas");
                Intent intent  = new Intent(SetFragment.this,PictureViewActivity.class);
                intent.putExtra("url",user.getHead());
                intent.putExtra("type",1);
                ActivityCompat.startActivity(SetFragment.this,intent,options.toBundle());
            }
        });
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  点击昵称");
                showEditNameDialog();
            }
        });

        findViewById(R.id.exp_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  点击修为");
                Intent intent = new Intent(SetFragment.this,ExpActivity.class);
                startActivity(intent);
            }
        });
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null){
                    return;
                }
                // Decides by the server user's VIP state, not the cached flag; the sync result
                // comes back to Success as "habit/sync".
                if (user.isVip()){
                    TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  点击同步（会员）");
                    HttpRestClient.api(new ApiSync(),SetFragment.this);
                }else {
                    TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  点击同步 - VIP引导）");
                    Application.tempUser = user;
                    Intent intent = new Intent(SetFragment.this,GetVipActivity.class);
                    startActivity(intent);

                }
            }
        });

        chartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  图表统计");
                Intent intent = new Intent(SetFragment.this,ChartActivity.class);
                startActivity(intent);

            }
        });
        appThemeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  APP主题色");
                Intent intent = new Intent(SetFragment.this,AppThemeActivity.class);
                startActivity(intent);

            }
        });
        widgetThemeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  小部件皮肤");
                Intent intent = new Intent(SetFragment.this,WidgetThemeActivity.class);
                startActivity(intent);

            }
        });

        endList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  查看已完成目标");
                Intent intent = new Intent(SetFragment.this,EndListActivity.class);
                // The completed and failed lists open the same screen, and this extra tells them
                // apart: 1 here and 2 below.
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });
        lostList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  查看失败目标");
                Intent intent = new Intent(SetFragment.this,EndListActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);

            }
        });

        setLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null lock key means no lock is set. Setting a lock needs a loaded VIP user,
                // but removing an existing one is offered to anyone.
                String lockPswd = HabitSharedPre.instance().getString("lock_key");
                if (lockPswd == null) {
                    if (user == null) {
                        return;
                    }else if (!user.isVip()) {
                        TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  密码锁 - VIP引导");
                        Application.tempUser = user;
                        Intent intent = new Intent(SetFragment.this,GetVipActivity.class);
                        startActivity(intent);
                    } else {
                        TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  设置密码锁");
                        Intent intent = new Intent(SetFragment.this, LockActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                } else {
                    new NDialog(SetFragment.this).setTitleColor(Color.parseColor("#0d6557"))
                            .setTitleSize(17)  .setMessage("确定要取消密码锁？取消后你可以重新设置。")
                            .setMessageSize(15)
                            .setMessageColor(Color.parseColor("#707070"))
                            .setPositiveButtonText("确定")
                            .setPositiveTextColor(Color.parseColor("#177c6c"))
                            .setNegativeButtonText("取消")
                            .setNegativeTextColor(Color.parseColor("#239381"))
                            .setButtonCenter(false)
                            .setButtonSize(14)
                            .setCancleable(true)
                            .setOnConfirmListener(new NDialog.OnConfirmListener() {
                                @Override
                                public void onClick(int which) {
                                    // Only this button value clears the lock. It stores null, so
                                    // this handler and onResume both treat the lock as unset
                                    // afterwards.
                                    if (which == 1) {
                                        TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  取消密码锁");
                                        HabitSharedPre.instance().setString("lock_key", null);
                                        setLock.setText("隐私保护");
                                        lockIcon.setVisibility(View.GONE);
                                    }
                                }
                            }).create(100).show();

                }
            }
        });


        findViewById(R.id.developer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                //com.sina.weibo/com.sina.weibo.page.ProfileInfoActivity
                ComponentName comp = new ComponentName("com.sina.weibo", "com.sina.weibo.page.ProfileInfoActivity");
                // Needed because the target activity belongs to another app's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(comp);
                intent.putExtra("uid", "1000000001");
                // Without the Weibo app nothing handles the intent; the click then does nothing.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        findViewById(R.id.ui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                //com.sina.weibo/com.sina.weibo.page.ProfileInfoActivity
                ComponentName comp = new ComponentName("com.sina.weibo", "com.sina.weibo.page.ProfileInfoActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(comp);
                intent.putExtra("uid", "1000000002");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        findViewById(R.id.more_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(SetFragment.this,"SetFragment_我的TAB  更多设置");
                Intent intent = new Intent(SetFragment.this,MoreSetActivity.class);
                startActivity(intent);
            }
        });

        // First server fetch; its result replaces the values read from preferences above.
        fetchUser();
    }


    /**
     * Sets the flag before sending the request so overlapping triggers can see a fetch is under
     * way; the reply comes back with the tag "habit/user".
     */
    private void fetchUser() {
        isLoadingUser = true;
        HttpRestClient.api(new ApiUser(this),this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this,this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // The lock label is re-read from the stored key on every resume, so it always matches the
        // current value.
        isVip = HabitSharedPre.instance().getBoolean("isVip");
        String lockPswd = HabitSharedPre.instance().getString("lock_key");
        if (lockPswd == null) {
            setLock.setText("隐私保护");
            lockIcon.setVisibility(View.GONE);
        }else {
            setLock.setText("取消密码锁");
            lockIcon.setVisibility(View.VISIBLE);
        }

        if (Application.tempNeedRefreshUser){
            // The flag is cleared before fetching so each request to refresh runs at most one
            // fetch. If a fetch is already running, that fetch's result is relied on instead.
            Application.tempNeedRefreshUser = false;
            if (!isLoadingUser){
                fetchUser();
            }
        }
        if (Application.tempNeedRefreshUserHead){
            Application.tempNeedRefreshUserHead =false;
            String savedHead = HabitSharedPre.instance().getString("head");
            // Keeps the held user's avatar URL current so the picture screen opened from the
            // avatar gets the new image.
            if (user!=null){
                user.setHead(savedHead);
            }

            if (!TextUtils.isEmpty(savedHead)){
                Picasso.get().load(savedHead).placeholder(R.color.grey_4).error(R.mipmap.splash).into(head);
            }
        }

    }

    /**
     * Requires a non-null user field; it is only called from Success after the field is assigned.
     */
    private void loadUser() {
        userView.setText(user.getUserName());
        LogHelper.i(this.getClass(),"headLoaded = "+headLoaded);
        LogHelper.i(this.getClass(),"Head = "+user.getHead());
        // The single & evaluates both sides, but the outcome matches a short-circuit test: the
        // avatar loads only on the first call and only when a URL exists.
        if (!headLoaded&!TextUtils.isEmpty(user.getHead())){
            Picasso.get().load(user.getHead()).error(R.mipmap.splash).into(head);
        }

        headLoaded = true;

        if (user.isVip()){

            vipArrow.setVisibility(View.GONE);
            vipSignHabit.setVisibility(View.VISIBLE);
            guideVipText.setVisibility(View.GONE);
            vipPowerShow.setVisibility(View.VISIBLE);
            if (user.getLastSync() > 0) {
                syncText.setText(Util.compareCurrentTime(user.getLastSync()));
            }
            vipText.setVisibility(View.VISIBLE);

            // DateFormat.format accepts a Number as epoch milliseconds, so the long expiry time
            // prints as a date such as 2030-01-31.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String expireDate = dateFormat.format(user.getVipDeadTime());

            vipText.setText("至"+expireDate);

            // A last-sync time of 0 is treated as never synced, so the count of unsynced records
            // from Application.syncTotal is shown instead of the time since the last sync.
            if (user.getLastSync() == 0){
                syncText.setText(Application.syncTotal+"条打卡记录尚未同步");
            }else {
                syncText.setText("上次同步 "+Util.compareCurrentTime(user.getLastSync()));
            }
            this.findViewById(R.id.text_vip_nonetext).setVisibility(View.GONE);
        }else {
            vipArrow.setVisibility(View.VISIBLE);
            vipSignHabit.setVisibility(View.GONE);
            guideVipText.setVisibility(View.VISIBLE);
            vipPowerShow.setVisibility(View.GONE);
            // Non-VIP users always see the unsynced record count, because syncing is offered only
            // to VIP users.
            syncText.setText(Application.syncTotal+"条打卡记录尚未同步");
            vipText.setVisibility(View.GONE);
            this.findViewById(R.id.text_vip_nonetext).setVisibility(View.VISIBLE);

        }


        // Uses the same whole-number format as onCreate, so the count animates from the cached
        // value to the server value.
        expTotalText.showNumberWithAnimation(user.getExp(),"%1$01.0f");
        expName.setText(user.getLevelName());



    }




    /**
     * Shows a toast instead of the dialog until the user has loaded. The input starts with the
     * current name. A name is sent only if, after trimming, it is 1 to 12 UTF-16 characters long;
     * "  Bob  " is sent as "Bob".
     */
    private void showEditNameDialog() {
        if (user == null) {
            ToastHelper.show(this,"正在获取用户信息，请稍后");
            return;
        }
        new NDialog(this).setTitle("修改昵称")
                .setTitleColor(Color.parseColor("#0d6557"))
                .setTitleSize(17)
                .setInputText(user.getUserName())
                .setInputTextColor(Color.parseColor("#0d6557"))
                .setInputTextSize(15)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setInputLineColor(Color.parseColor("#177c6c"))
                .setPositiveButtonText("确定修改")
                .setPositiveTextColor(Color.parseColor("#177c6c"))
                .setNegativeButtonText("取消")
                .setNegativeTextColor(Color.parseColor("#239381"))
                .setOnInputListener(new NDialog.OnInputListener() {
                    @Override
                    public void onClick(String inputText, int which) {
                        if (which == 1) {
                            if (inputText.trim().length() == 0) {
                                ToastHelper.show(SetFragment.this,"昵称不能为空");
                                return;
                            }
                            if (inputText.trim().length() > 12) {
                                ToastHelper.show(SetFragment.this,"昵称过长，不能超过12个字符");
                                return;
                            }
                            // On success the reply comes back to Success as
                            // "habit/updateUserName", which fetches the user again to show the new
                            // name.
                            HttpRestClient.api(new ApiUpdateName(inputText.trim()),SetFragment.this);
                        }
                    }
                }).create(200).show();
    }



    @Override
    public void Success(String tag, Object content) {
        if (tag.equals("habit/user")) {
            User user = (User)content;
            isLoadingUser = false;
            // Stores every field so the next onCreate and other screens that read these keys start
            // from the latest server values.
            HabitSharedPre.instance().setInt("userId",user.getUserId());
            HabitSharedPre.instance().setString("userName",user.getUserName());
            HabitSharedPre.instance().setString("head",user.getHead());
            HabitSharedPre.instance().setString("token",user.getToken());
            HabitSharedPre.instance().setBoolean("isVip",user.isVip());
            HabitSharedPre.instance().setLong("vipDeadTime",user.getVipDeadTime());
            HabitSharedPre.instance().setString("phone",user.getPhoneNumber());
            HabitSharedPre.instance().setInt("exp",user.getExp());
            HabitSharedPre.instance().setInt("todayTotalAdd",user.getTodayTotalAdd());
            HabitSharedPre.instance().setLong("todayTotalAddTime",user.getTodayTotalAddTime());
            HabitSharedPre.instance().setInt("level",user.getLevel());
            HabitSharedPre.instance().setString("levelName",user.getLevelName());

            this.user = user;
            loadUser();
            LogHelper.i(this.getClass(),"save to sharedPre :"+user.getUserName());
            // Stops the pull-to-refresh spinner whether the fetch came from a swipe, onCreate or a
            // later refresh.
            swipeRefreshLayout.setRefreshing(false);
        } else if (tag.equals("habit/sync")) {
            ToastHelper.show(this,"同步成功");
            // Fetches the user again so the last-sync time and pending count shown by loadUser
            // reflect the completed sync.
            if (!isLoadingUser){
                fetchUser();
            }
        } else if (tag.equals("habit/updateUserName")) {
            ToastHelper.show(this,"修改昵称成功");
            if (!isLoadingUser){
                fetchUser();
            }
        }
    }

    @Override
    public void Failed(String tag, String msg) {
        // The message is shown to the user for every failed call; only the user fetch also
        // resets the loading and refreshing state.
        ToastHelper.show(this,msg);
        if (tag.equals("habit/user")) {
            isLoadingUser = false;
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing started in onResume, so each resume and pause form a pair for both
        // analytics tools.
        TCAgent.onPageEnd(this,this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference so no User outlives the activity through this field.
        user = null;
    }

}
