/*
 * Draws a home-screen widget from up to three habits cached by WidgetHabitUtil and lets the user
 * sign a habit in by tapping its row. updateWidgetView checks four states in a fixed order: not
 * logged in, not VIP, no habits, and finally the habit rows coloured by a stored theme number. A
 * row tap is a broadcast back to this class with data "habit:N". onReceive maps N to a cached
 * habit and, if that habit is not yet signed today, calls the sign API with this object as the
 * listener. After a successful sign, Success requests the habit list again, and the list result is
 * written to the cache, which redraws every widget. The context and pendingResult fields carry
 * state from onReceive into these callbacks on the same instance.
 */
package com.dk.hello.tableWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.dk.hello.Application;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.acty.HabitListActivity;
import com.dk.hello.acty.SplashActivity;
import com.dk.hello.api.ApiHabitList;
import com.dk.hello.api.ApiHabitSignToday;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.Habit;
import com.dk.hello.model.WidgetTheme;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ToastHelper;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

/**
 * Implementation of App Widget functionality.
 */
public class HabitWidget extends AppWidgetProvider implements OnApiListener {

    //广播Action
    public static final String ACTION_UPDATE_ALL = "com.eve.habit.widget.UPDATE_ALL";
    /**
     * These row numbers match the part after "habit:" in each row's click data, which onReceive
     * parses back into an int.
     */
    private static final int BUTTON_HABIT_1 = 1;
    private static final int BUTTON_HABIT_2 = 2;
    private static final int BUTTON_HABIT_3 = 3;

    /**
     * Stored by onReceive and onUpdate so that getList and the API callbacks can load data and
     * show toasts; it stays null until one of those has run on this instance.
     */
    private Context context;
    /** Keeps the broadcast alive while a sign from a widget row and the reload after it are on their way. */
    private PendingResult pendingResult;

    /**
     * Redraws every placed instance of this widget from the local cache only, with no network
     * call. If no widgets are placed, the loop does not run and nothing is read.
     */
    public static void updateWidgetView(Context context, AppWidgetManager appWidgetManager) {

        ComponentName componentName = new ComponentName(context, HabitWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        LogHelper.i(HabitWidget.class, "HabitWidget updateWidgetView ids.length=" + appWidgetIds.length);
        // The cache is read again for each widget id, so each call to the per-id overload gets its
        // own list.
        for (int id : appWidgetIds) {
            ArrayList<Habit> list = WidgetHabitUtil.getHabitList();
            updateWidgetView(context, appWidgetManager, id, list);
        }
    }

    /**
     * The checks run in order, and each one returns after pushing its own layout. A logged-out
     * user therefore sees the login tip even if habits are still cached, and a non-VIP user never
     * reaches the habit rows.
     */
    public static void updateWidgetView(Context context, AppWidgetManager appWidgetManager, int id, ArrayList<Habit> list) {

        LogHelper.i(HabitWidget.class, "HabitWidget updateWidgetView  id " + id);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        //没有登录的状态
        if (TextUtils.isEmpty(HabitSharedPre.instance().getString("token"))) {
            rv.setViewVisibility(R.id.tip_habit, View.VISIBLE);
            rv.setTextViewText(R.id.tip, "您尚未登录");
            rv.setViewVisibility(R.id.click_widget, View.GONE);

            //点击启动app
            Intent intent = new Intent(context, SplashActivity.class);
            // A tap on the tip opens the splash screen. FLAG_UPDATE_CURRENT updates any matching
            // PendingIntent that already exists.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.tip_habit, pendingIntent);

            appWidgetManager.updateAppWidget(id, rv);
            return;
        }

        //非会员
        if (!HabitSharedPre.instance().getBoolean("isVip")) {
            rv.setViewVisibility(R.id.tip_habit, View.VISIBLE);
            rv.setTextViewText(R.id.tip, "升级高级账户，解锁全部功能");
            rv.setViewVisibility(R.id.click_widget, View.GONE);

            //点击启动app去开通会员
            Intent intent = new Intent(context, HabitListActivity.class);
            intent.putExtra("toVip", true);
            // FLAG_UPDATE_CURRENT is needed here because PendingIntent matching ignores extras.
            // Without it, an existing PendingIntent could keep stale extras in place of "toVip".
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.tip_habit, pendingIntent);
            appWidgetManager.updateAppWidget(id, rv);
            return;
        }

        //没有目标
        if (list == null || list.size() == 0) {
            rv.setViewVisibility(R.id.tip_habit, View.VISIBLE);
            rv.setTextViewText(R.id.tip, "您尚未添加目标");
            rv.setViewVisibility(R.id.click_widget, View.GONE);

            //点击启动app
            Intent intent = new Intent(context, HabitListActivity.class);
            intent.putExtra("toAdd", true);
            // Request code 1 keeps this PendingIntent apart from the one built with code 0 for the
            // same activity in the non-VIP branch. Since extras are not compared, sharing a code
            // would let one branch reuse the other's "toAdd" or "toVip" extra.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, 0);
            rv.setOnClickPendingIntent(R.id.tip_habit, pendingIntent);

            appWidgetManager.updateAppWidget(id, rv);
            return;
        }

        //有目标
        {
            // The list is known to be non-empty here, so the first row is always shown.
            rv.setViewVisibility(R.id.tip_habit, View.GONE);
            rv.setViewVisibility(R.id.click_widget, View.VISIBLE);
            rv.setViewVisibility(R.id.habit_1, View.VISIBLE);

            //当前小部件主题
            int widget_type =HabitSharedPre.instance().getInt("widget_type", -1);
            // For example, a stored value of 5 is used as is, while a missing value of -1 becomes
            // 2.
            if(widget_type == -1){
                //-1表没有设置，2是默认的
                widget_type = 2;
            }
            // Only the numbers 0 to 8 set any fields. For any other number, the returned theme has
            // had no setter called on it.
            WidgetTheme theme = getWidgetTheme(widget_type);

            //背景
            if(TextUtils.isEmpty(theme.getBackUrl())){
                rv.setImageViewResource(R.id.widget_back, theme.getBackColor());
            }

            //1
            Habit habit  = list.get(0);
            rv.setTextViewText(R.id.habit_name_1, habit.getName());
            rv.setTextColor(R.id.habit_name_1, context.getResources().getColor(theme.getHabitNameColor()));
            // The stored day count is shown against a fixed 21. For example, 5 days renders as
            // "5/21".
            rv.setTextViewText(R.id.habit_num_1, habit.getStateTotalDay() + "/21");
            rv.setTextColor(R.id.habit_num_1, context.getResources().getColor(theme.getNumberColor()));
            if(habit.getStateIsSignToday()){
                rv.setImageViewResource(R.id.habit_sign_1, theme.getOkCircle());
            }else {
                rv.setImageViewResource(R.id.habit_sign_1, theme.getNoneCircle());
            }

            // The explicit class sends the tap back to this receiver. onReceive tests for the
            // ALTERNATIVE category to tell a row tap apart from the other broadcasts it receives.
            Intent intent1 = new Intent();
            intent1.setClass(context, HabitWidget.class);
            intent1.addCategory(Intent.CATEGORY_ALTERNATIVE);
            intent1.setData(Uri.parse("habit:1"));
            // All three rows use request code 0, but their data URIs differ ("habit:1", "habit:2",
            // "habit:3"). PendingIntent matching compares data, so each row keeps its own
            // broadcast.
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intent1, 0);
            rv.setOnClickPendingIntent(R.id.habit_1, pendingIntent1);


            //2
            if(list.size() > 1){
                rv.setViewVisibility(R.id.habit_2, View.VISIBLE);
                Habit habit2  = list.get(1);
                rv.setTextViewText(R.id.habit_name_2, habit2.getName());
                rv.setTextColor(R.id.habit_name_2, context.getResources().getColor(theme.getHabitNameColor()));
                rv.setTextViewText(R.id.habit_num_2, habit2.getStateTotalDay() + "/21");
                rv.setTextColor(R.id.habit_num_2, context.getResources().getColor(theme.getNumberColor()));
                if(habit2.getStateIsSignToday()){
                    rv.setImageViewResource(R.id.habit_sign_2, theme.getOkCircle());
                }else {
                    rv.setImageViewResource(R.id.habit_sign_2, theme.getNoneCircle());
                }
                Intent intent2 = new Intent();
                intent2.setClass(context, HabitWidget.class);
                intent2.addCategory(Intent.CATEGORY_ALTERNATIVE);
                intent2.setData(Uri.parse("habit:2"));
                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, 0);
                rv.setOnClickPendingIntent(R.id.habit_2, pendingIntent2);
            }else{
                rv.setViewVisibility(R.id.habit_2, View.GONE);
            }

            //3
            if(list.size() > 2){
                rv.setViewVisibility(R.id.habit_3, View.VISIBLE);
                Habit habit3  = list.get(2);
                rv.setTextViewText(R.id.habit_name_3, habit3.getName());
                rv.setTextColor(R.id.habit_name_3, context.getResources().getColor(theme.getHabitNameColor()));
                rv.setTextViewText(R.id.habit_num_3, habit3.getStateTotalDay() + "/21");
                rv.setTextColor(R.id.habit_num_3, context.getResources().getColor(theme.getNumberColor()));
                if(habit3.getStateIsSignToday()){
                    rv.setImageViewResource(R.id.habit_sign_3, theme.getOkCircle());
                }else {
                    rv.setImageViewResource(R.id.habit_sign_3, theme.getNoneCircle());
                }
                Intent intent3 = new Intent();
                intent3.setClass(context, HabitWidget.class);
                intent3.addCategory(Intent.CATEGORY_ALTERNATIVE);
                intent3.setData(Uri.parse("habit:3"));
                PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, 0, intent3, 0);
                rv.setOnClickPendingIntent(R.id.habit_3, pendingIntent3);
            }else{
                rv.setViewVisibility(R.id.habit_3, View.GONE);
            }

            //点击启动app
            Intent intent = new Intent(context, SplashActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.click_widget, pendingIntent);

            // The whole RemoteViews is pushed, which replaces what this widget id showed before.
            appWidgetManager.updateAppWidget(id, rv);
        }

    }

    /**
     * 小部件主题色
     */
    private static WidgetTheme getWidgetTheme(int widget_type) {
        // Builds a new theme on every call by mapping the stored theme number to a background
        // resource, two sign-circle images and two text colours. Cases 0 to 2 are the white,
        // translucent white and transparent cards. Cases 3 to 8 swap in other backgrounds and
        // colours, and there is no default branch.
        WidgetTheme widgetTheme = new WidgetTheme();
        switch (widget_type){
            //白色卡片
            case 0:{
                widgetTheme.setBackColor(R.drawable.shape_white);
                widgetTheme.setBackUrl(null);
                widgetTheme.setNoneCircle(R.mipmap.widget_sign_none);
                widgetTheme.setOkCircle(R.mipmap.widget_sign_ok);
                widgetTheme.setNumberColor(R.color.green_4);
                widgetTheme.setHabitNameColor(R.color.grey_5);
            }break;

            //半透明白色卡片
            case 1:{
                widgetTheme.setBackColor(R.drawable.shape_tran_white);
                widgetTheme.setBackUrl(null);
                widgetTheme.setNoneCircle(R.mipmap.widget_sign_none_grey);
                widgetTheme.setOkCircle(R.mipmap.widget_sign_ok);
                widgetTheme.setNumberColor(R.color.green_4);
                widgetTheme.setHabitNameColor(R.color.grey_5);
            }break;

            //透明
            case 2:{
                widgetTheme.setBackColor(R.color.transparent);
                widgetTheme.setBackUrl(null);
                widgetTheme.setNoneCircle(R.mipmap.widget_sign_none);
                widgetTheme.setOkCircle(R.mipmap.widget_sign_ok_white);
                widgetTheme.setNumberColor(R.color.white);
                widgetTheme.setHabitNameColor(R.color.white);
            }break;
            case 3:{
                widgetTheme.setBackColor(R.drawable.shape_green);
                widgetTheme.setBackUrl(null);
                widgetTheme.setNoneCircle(R.mipmap.widget_sign_none);
                widgetTheme.setOkCircle(R.mipmap.widget_sign_ok_white);
                widgetTheme.setNumberColor(R.color.white);
                widgetTheme.setHabitNameColor(R.color.green_2);
            }break;
            case 4:{
                widgetTheme.setBackColor(R.drawable.shape_red);
                widgetTheme.setBackUrl(null);
                widgetTheme.setNoneCircle(R.mipmap.widget_sign_none);
                widgetTheme.setOkCircle(R.mipmap.widget_sign_ok_white);
                widgetTheme.setNumberColor(R.color.white);
                widgetTheme.setHabitNameColor(R.color.white);
            }break;
            case 5:{
                widgetTheme.setBackColor(R.drawable.shape_blue);
                widgetTheme.setBackUrl(null);
                widgetTheme.setNoneCircle(R.mipmap.widget_sign_none);
                widgetTheme.setOkCircle(R.mipmap.widget_sign_ok_white);
                widgetTheme.setNumberColor(R.color.white);
                widgetTheme.setHabitNameColor(R.color.white);
            }break;
            case 6:{
                widgetTheme.setBackColor(R.drawable.shape_pink);
                widgetTheme.setBackUrl(null);
                widgetTheme.setNoneCircle(R.mipmap.widget_sign_none);
                widgetTheme.setOkCircle(R.mipmap.widget_sign_ok_white);
                widgetTheme.setNumberColor(R.color.white);
                widgetTheme.setHabitNameColor(R.color.white);
            }break;
            case 7:{
                widgetTheme.setBackColor(R.drawable.shape_ablack);
                widgetTheme.setBackUrl(null);
                widgetTheme.setNoneCircle(R.mipmap.widget_sign_none);
                widgetTheme.setOkCircle(R.mipmap.widget_sign_ok_white);
                widgetTheme.setNumberColor(R.color.white);
                widgetTheme.setHabitNameColor(R.color.white);
            }break;
            case 8:{
                widgetTheme.setBackColor(R.color.transparent);
                widgetTheme.setBackUrl(null);
                widgetTheme.setNoneCircle(R.mipmap.widget_sign_none_green);
                widgetTheme.setOkCircle(R.mipmap.widget_sign_ok);
                widgetTheme.setNumberColor(R.color.green_4);
                widgetTheme.setHabitNameColor(R.color.green_4);
            }break;
        }
        return widgetTheme;
    }

    /**
     * Handles both the custom refresh action and row taps, and passes every intent to the
     * superclass first.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // the other lifecycle methods, so it must not be dropped.
        super.onReceive(context, intent);

        // Saved for the asynchronous callbacks that may run after this method returns.
        this.context = context;

        String action = intent.getAction();
        LogHelper.i(this.getClass(), "HabitWidget onReceive " + action);

        // Other parts of the app can send this action to redraw all widgets from the cache. No
        // request is made and the broadcast is not held.
        if(ACTION_UPDATE_ALL.equals(action)){
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateWidgetView(context, appWidgetManager);
            return;
        }

        if(intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)){
            int id = 0;
            Habit btnClickHabit = null;
            // For data "habit:2", the scheme-specific part is "2", which parses to 2 and selects
            // the second cached habit.
            id = Integer.parseInt(intent.getData().getSchemeSpecificPart());
            if(id == BUTTON_HABIT_1){
                btnClickHabit = WidgetHabitUtil.getHabitList().get(0);
            }else if(id == BUTTON_HABIT_2){
                if(WidgetHabitUtil.getHabitList().size() > 1){
                    btnClickHabit = WidgetHabitUtil.getHabitList().get(1);
                }
            }else if(id == BUTTON_HABIT_3) {
                if(WidgetHabitUtil.getHabitList().size() > 2){
                    btnClickHabit = WidgetHabitUtil.getHabitList().get(2);
                }
            }

            // A tap on a habit already signed today, or on a row whose habit is no longer cached,
            // does nothing. goAsync is not called in that case, so the broadcast ends as soon as
            // this method returns.
            if(btnClickHabit == null || btnClickHabit.getStateIsSignToday())
                return;

            //打卡
            TCAgent.onEvent(context, "HabitWidget_小部件  打卡");
            // The result arrives in Success or Failed on this same receiver instance, which finish
            // the broadcast once the list has reloaded or a request has failed.
            pendingResult = goAsync();
            // The sign request uses the id and consecutive-day count of the cached habit. Its
            // outcome is delivered to Success or Failed on this object.
            HttpRestClient.api(new ApiHabitSignToday(context, btnClickHabit.getHabitId(), btnClickHabit.getContinueDays()), this);
        }
    }

    /**
     * Redraws every instance of this widget, not only the ids passed in, using the cached list.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        this.context = context;
        LogHelper.i(this.getClass(), "HabitWidget onUpdate appWidgetIds.length=" + appWidgetIds.length);
        updateWidgetView(context, appWidgetManager);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        LogHelper.i(this.getClass(), "HabitWidget onEnabled");
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        LogHelper.i(this.getClass(), "HabitWidget onDeleted");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        LogHelper.i(this.getClass(), "HabitWidget onDisabled");
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }


    /**
     * Sends the habit-list request that refreshes the cache after a sign. The saved context must
     * already be set when this runs.
     */
    private void getList(){
        HttpRestClient.api(new ApiHabitList(context), this);
    }

    /**
     * Routes results by the request's method string. Sign results lead to a list reload, and the
     * list result ends the chain.
     */
    @Override
    public void Success(String method, Object object) {

        // A successful sign does not finish the held broadcast here. The broadcast stays open
        // until the reload started by getList succeeds or fails.
        if(method.equals("habit/sign")
                || method.equals("habit/signYesterday")
                ){

            // These flags tell the rest of the app that its habit list and user data are out of
            // date.
            Application.tempNeedRefreshList = true;
            /**
             * 当前先刷新最新打卡狀態
             */
            Application.tempNeedRefreshUser = true;
            getList();

            // The sign response is a Habit. If its state equals HABIT_STATE_DONE, the
            // congratulation toast is shown instead of the plain success toast.
            Habit result = (Habit) object;
            if(result.getState() == Habit.HABIT_STATE_DONE){
                ToastHelper.show(context, "恭喜你！完成目标！");
            }else {
                ToastHelper.show(context, "打卡成功");
            }
        }else if(method.equals("habit/3HabitList")){

            // updateHabitList writes up to three habits into the cache and redraws all widgets.
            // Only after that is the held broadcast released.
            ArrayList<Habit> result = (ArrayList<Habit>) object;
            WidgetHabitUtil.updateHabitList(context, result);
            Application.tempNeedRefreshList = true;
            finishAsync();
        }
    }

    /**
     * Any failed request, whether the sign or the reload, shows the server's message and releases
     * the held broadcast.
     */
    @Override
    public void Failed(String method, String result) {
        ToastHelper.show(context, result);
        finishAsync();
    }

    /**
     * Releases the broadcast held by goAsync at most once. The null check covers callbacks that
     * arrive without a held broadcast, and clearing the field stops a second call from finishing
     * the same result again.
     */
    private void finishAsync() {
        if (pendingResult != null) {
            pendingResult.finish();
            pendingResult = null;
        }
    }
}
