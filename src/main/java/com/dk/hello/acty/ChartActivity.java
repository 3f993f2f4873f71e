/*
 * Shows a statistics screen with two summary counts and two line charts, one for a selected habit
 * and one for the exp trend. onCreate binds the views, colors them from ThemeUtil, selects the
 * first habit and fires three requests through HttpRestClient with this activity as the listener.
 * Success and Failed route each reply by its url string to the matching chart or counter.
 * currentHabitId and currentHabitName are set at start and by the picker dialog, and getHabitChart
 * reads them. Pull-to-refresh sends all three requests again.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.db.chart.view.animation.Animation;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.LineChartView;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.api.ApiBasicChart;
import com.dk.hello.api.ApiExpChart;
import com.dk.hello.api.ApiHabitChart;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.BasicChart;
import com.dk.hello.model.ChartPoint;
import com.dk.hello.model.Habit;
import com.dk.hello.tableWidget.WidgetHabitUtil;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.AnimNumberText;
import com.dk.hello.widget.FontTextView;
import com.necer.ndialog.NDialog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class ChartActivity extends Activity implements OnApiListener {
    /**
     * Id of the habit whose chart is requested; it stays at the int default 0 when the habit list
     * is empty, and getHabitChart then sends nothing.
     */
    private int currentHabitId;
    private String currentHabitName;

    /**
     * Animated counters filled from the BasicChart reply in Success.
     */
    private AnimNumberText okTotalText;
    private AnimNumberText signTotalText;

    private LineChartView ChartHabit;
    private LineChartView ChartExp;

    private FontTextView habitSelectText;
    private FontTextView expText;

    /**
     * Spinners hidden in Success or Failed when the matching chart request returns.
     */
    private AVLoadingIndicatorView loadingHabit;
    private AVLoadingIndicatorView loadingExp;

    /**
     * Tappable row that opens the habit picker dialog.
     */
    private View habitSelect;
    /**
     * Made visible in Success once the basic chart data has arrived.
     */
    private View basicView;
    private View guideVipView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        setContentView(R.layout.activity_chart);
        Util.setStatusBarColor(this);

        basicView = findViewById(R.id.basic_view);
        okTotalText = (AnimNumberText) findViewById(R.id.ok_total);
        signTotalText = (AnimNumberText) findViewById(R.id.sign_total);
        ChartHabit = (LineChartView) findViewById(R.id.chart_habit);
        ChartExp = (LineChartView) findViewById(R.id.chart_exp);

        habitSelect = findViewById(R.id.habit_select);
        habitSelectText = (FontTextView) findViewById(R.id.habit_select_text);
        loadingHabit = (AVLoadingIndicatorView) findViewById(R.id.loading_habit);
        loadingExp = (AVLoadingIndicatorView) findViewById(R.id.loading_exp);
        expText = (FontTextView) findViewById(R.id.exp_text);
        guideVipView = findViewById(R.id.vip_guide_view);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.recycler_refresh);
        // Every reply, good or failed, clears the refreshing state, so the indicator stops at the
        // first of the three replies rather than the last.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBasicChart();
                getHabitChart();
                getExpChart();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChartActivity.this.finish();
            }
        });

        ((ImageView) findViewById(R.id.back)).setColorFilter(ThemeUtil.getColor4(this));
        ((FontTextView) findViewById(R.id.title)).setTextColor(ThemeUtil.getColor4(this));

        ((ImageView) findViewById(R.id.ok_total_icon)).setColorFilter(ThemeUtil.getColor5(this));
        okTotalText.setTextColor(ThemeUtil.getColor5(this));
        ((FontTextView) findViewById(R.id.ok_total_text)).setTextColor(ThemeUtil.getColor5(this));
        signTotalText.setTextColor(ThemeUtil.getColor5(this));
        ((FontTextView) findViewById(R.id.sign_total_text)).setTextColor(ThemeUtil.getColor5(this));

        ((ImageView) findViewById(R.id.habit_select_icon)).setColorFilter(ThemeUtil.getColor5(this));
        ((FontTextView) findViewById(R.id.habit_select_text)).setTextColor(ThemeUtil.getColor5(this));
        ((ImageView) findViewById(R.id.habit_select_arrow)).setColorFilter(ThemeUtil.getColor5(this));
        loadingHabit.setIndicatorColor(ThemeUtil.getColor4(this));
        loadingExp.setIndicatorColor(ThemeUtil.getColor4(this));

        ((ImageView) findViewById(R.id.exp_icon)).setColorFilter(ThemeUtil.getColor5(this));
        ((FontTextView) findViewById(R.id.exp_text)).setTextColor(ThemeUtil.getColor5(this));
        ((FontTextView) findViewById(R.id.go_vip)).setTextColor(ThemeUtil.getColor5(this));
        // Reads the locally stored exp value once; pull-to-refresh reloads the chart but does not
        // update this text.
        expText.setText("修为趋势 （" + HabitSharedPre.instance().getInt("exp") + "）");

        // The habit list is read once here and captured by the dialog listener, so refreshing does
        // not reload it.
        final ArrayList<Habit> habitList = WidgetHabitUtil.getHabitList();

        habitSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no habits there is nothing to pick, so the tap is ignored.
                if (habitList.size() == 0) {
                    return;
                }


                // Items follow list order, so the chosen position indexes straight back into
                // habitList.
                String[] Items = new String[habitList.size()];
                for (int i = 0; i < habitList.size(); i++) {
                    Items[i] = habitList.get(i).getName();
                }
                new NDialog(ChartActivity.this).setItems(Items).setItemGravity(Gravity.CENTER)
                        .setItemColor(Color.parseColor("#0d6557")).setItemHeigh(70).setItemSize(18)
                        .setDividerHeigh(1).setAdapter(null)
                        .setDividerColor(Color.parseColor("#c1c1c1")).setHasDivider(true)
                        .setOnChoiceListener(new NDialog.OnChoiceListener() {
                            @Override
                            public void onClick(String str, int pos) {
                                TCAgent.onEvent(ChartActivity.this, "Chart_图表统计  切换目标");
                                if (pos == 0) {
                                    currentHabitId = habitList.get(0).getHabitId();
                                    currentHabitName = habitList.get(0).getName();
                                } else if (pos == 1) {
                                    currentHabitId = habitList.get(1).getHabitId();
                                    currentHabitName = habitList.get(1).getName();
                                } else if (pos == 2) {
                                    currentHabitId = habitList.get(2).getHabitId();
                                    currentHabitName = habitList.get(2).getName();
                                }

                                // Clear the old line and show the spinner before requesting, so
                                // the previous habit's data is not shown under the new name;
                                // Success or Failed hides the spinner.
                                habitSelectText.setText("目标统计：" + currentHabitName);
                                ChartHabit.reset();
                                loadingHabit.show();
                                getHabitChart();
                            }
                        }).create(300).show();


            }
        });

        //vip guide
        if (HabitSharedPre.instance().getBoolean("isVip")) {
            guideVipView.setVisibility(View.GONE);
        } else {
            // Non-VIP users get the guide; tapping it opens GetVipActivity and finishes this
            // screen, so back from there skips the charts.
            guideVipView.setVisibility(View.VISIBLE);
            guideVipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChartActivity.this, GetVipActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }

        // Default selection is the first habit; without one the habit request below is skipped by
        // the id guard.
        if (habitList.size() > 0) {
            currentHabitId = habitList.get(0).getHabitId();
            currentHabitName = habitList.get(0).getName();
            habitSelectText.setText("目标统计：" + currentHabitName);
        } else {
            habitSelectText.setText("未创建目标");
        }

        // The three requests are independent and may answer in any order, since Success handles
        // each by url.
        getBasicChart();
        getHabitChart();
        getExpChart();
    }

    private void getBasicChart() {
        HttpRestClient.api(new ApiBasicChart(), this);
    }

    private void getHabitChart() {
        // Ids of 0 or less mean no habit is selected.
        if (currentHabitId > 0) {
            HttpRestClient.api(new ApiHabitChart(currentHabitId), this);
        }
    }

    private void getExpChart() {
        HttpRestClient.api(new ApiExpChart(), this);
    }

    /**
     * A null or empty list returns before reset, so the chart keeps whatever it showed before.
     * Points are split into parallel arrays: for example (Mon,3),(Tue,5) gives labels [Mon,Tue]
     * and values [3.0,5.0].
     */
    private void loadHabitChart(ArrayList<ChartPoint> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        String[] labels = new String[list.size()];
        float[] values = new float[list.size()];
        for (int i = 0; i < list.size(); i++) {
            labels[i] = list.get(i).getLabel();
            values[i] = list.get(i).getValue();
        }
        LineSet dataset = new LineSet(labels, values);

        // Reset before adding data, so a refresh replaces the previous line instead of adding a
        // second one.
        ChartHabit.reset();
        loadChartView(ChartHabit);
        loadHabitChartDataSet(dataset);

        ChartHabit.addData(dataset);
        ChartHabit.show(new Animation());
    }

    /**
     * Same pipeline as loadHabitChart for the exp chart; only the dataset styling differs.
     */
    private void loadExpChart(ArrayList<ChartPoint> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        String[] labels = new String[list.size()];
        float[] values = new float[list.size()];
        for (int i = 0; i < list.size(); i++) {
            labels[i] = list.get(i).getLabel();
            values[i] = list.get(i).getValue();
        }
        LineSet dataset = new LineSet(labels, values);

        ChartExp.reset();
        loadChartView(ChartExp);
        loadExpChartDataSet(dataset);

        ChartExp.addData(dataset);
        ChartExp.show(new Animation());
    }

    /**
     * Both axis lines and both label rows are switched off, leaving only the line, dots and fill;
     * the colors apply only if axes or labels are turned back on.
     */
    private void loadChartView(LineChartView chartView) {
        chartView.setAxisColor(ThemeUtil.getColor5(this));
        chartView.setAxisThickness(0F);
        chartView.setYAxis(false);
        chartView.setXAxis(false);

        chartView.setLabelsColor(ThemeUtil.getColor5(this));
        chartView.setYLabels(AxisController.LabelPosition.NONE);
        chartView.setXLabels(AxisController.LabelPosition.NONE);
    }

    /**
     * Habit points use larger dots (radius 8, ring 5) than the exp chart (radius 4, ring 4): a
     * white centre with a theme color4 ring, a color4 line and a color1 fill.
     */
    private void loadHabitChartDataSet(LineSet dataset) {
        dataset.setDotsColor(ContextCompat.getColor(this, R.color.white));
        dataset.setDotsRadius(8F);
        dataset.setDotsStrokeThickness(5F);
        dataset.setDotsStrokeColor(ThemeUtil.getColor4(this));
        dataset.setThickness(6F);
        dataset.setColor(ThemeUtil.getColor4(this));
        dataset.setFill(ThemeUtil.getColor1(this));
        dataset.setSmooth(true);
    }

    private void loadExpChartDataSet(LineSet dataset) {
        dataset.setDotsColor(ContextCompat.getColor(this, R.color.white));
        dataset.setDotsRadius(4F);
        dataset.setDotsStrokeThickness(4F);
        dataset.setDotsStrokeColor(ThemeUtil.getColor4(this));
        dataset.setThickness(6F);
        dataset.setColor(ThemeUtil.getColor4(this));
        dataset.setFill(ThemeUtil.getColor1(this));
        dataset.setSmooth(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end analytics calls are paired across onResume and onPause, so each
        // visible period is reported.
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void Success(String url, Object result) {
        // Runs for every reply type, including the basic counts, which have no spinner of their
        // own.
        swipeRefreshLayout.setRefreshing(false);
        // Dispatch relies on these exact path strings matching the urls the Api classes report; an
        // unmatched url only clears the refresh state.
        if (url.equals("habit/getHabitChart")) {
            // Unchecked cast: the result type depends on which API answered, a ChartPoint list for
            // both chart urls.
            loadHabitChart((ArrayList<ChartPoint>) result);
            loadingHabit.hide();
        } else if (url.equals("habit/getExpChart")) {
            loadExpChart((ArrayList<ChartPoint>) result);
            loadingExp.hide();
        } else if (url.equals("habit/getBasicChart")) {
            BasicChart basicChart = (BasicChart) result;
            basicView.setVisibility(View.VISIBLE);
            // Counts are shown with no decimals, for example 12.0 shows as 12.
            okTotalText.showNumberWithAnimation(basicChart.getOkHabitNum(), "%1$01.0f");
            signTotalText.showNumberWithAnimation(basicChart.getSignTotal(), "%1$01.0f");
        }
    }

    @Override
    public void Failed(String url, String msg) {
        // Shows the server or client message; a failed basic request only toasts and leaves
        // basicView as it was.
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this, msg);
        if (url.equals("habit/getHabitChart")) {
            loadingHabit.hide();
        } else if (url.equals("habit/getExpChart")) {
            loadingExp.hide();
        }
    }
}
