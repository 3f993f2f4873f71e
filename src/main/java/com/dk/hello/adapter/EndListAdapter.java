/*
 * RecyclerView adapter for finished habits, in a mode fixed at construction: listType 1 lists
 * achieved habits and 2 lists failed or abandoned ones. Binding fills the name, a date range or
 * start date, and a status sentence. Tapping a row stores the habit in the static
 * Application.tempHabit and opens HabitDetailActivity. A long press asks for confirmation and then
 * sends ApiDeleteLostHabit to the constructor's listener. Both listeners find their habit through
 * the tag that binding sets on the row's click view.
 */
package com.dk.hello.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dk.hello.Application;
import com.dk.hello.R;
import com.dk.hello.acty.HabitDetailActivity;
import com.dk.hello.api.ApiDeleteLostHabit;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.Habit;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.widget.SmoothCheckBox;
import com.dk.hello.xly.AppUtils;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EndListAdapter extends RecyclerView.Adapter<EndListAdapter.ViewHolder> {

  private ArrayList<Habit> list;
  SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
  private Context context;
  /**
   * Only 1 and 2 are handled when binding; any other value leaves the checkbox, time and status
   * text as inflated or as left from a previous bind.
   */
  private int listType = 1;//1：达成列表  2：未达成列表

  private OnApiListener listener;

  /**
   * Same replace-not-append rule as its name hides: the old rows are cleared first, and null input
   * keeps the current rows.
   */
  public void addList(ArrayList<Habit> habits) {
    if (habits == null) return;
    if (list == null) list = new ArrayList<>();
    list.clear();
    list.addAll(habits);
    notifyDataSetChanged();
    LogHelper.i(getClass(), "addCorIpList infoList.size = " + list.size());
  }

  public EndListAdapter(Context c, int type, OnApiListener listener) {
    context = c;
    listType = type;
    this.listener = listener;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_end_habit, parent, false);
    final ViewHolder holder = new ViewHolder(view);
    holder.clickView = view.findViewById(R.id.cell_layout);
    holder.habitName = (FontTextView) view.findViewById(R.id.title_text);
    holder.habitTime = (FontTextView) view.findViewById(R.id.habit_time);
    holder.habitText = (FontTextView) view.findViewById(R.id.habit_text);
    holder.checkBox = (SmoothCheckBox) view.findViewById(R.id.checkbox);
    holder.clickView.setOnClickListener(habitClick);
    holder.clickView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Returning false for an unbound row leaves the press unconsumed. Returning true below
        // consumes it, so the ordinary click does not also fire.
        if (v.getTag() == null) return false;
        final Habit habit = (Habit) v.getTag();
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setIcon(R.drawable.icon);
        build.setTitle(AppUtils.getAppName())
                .setMessage("确定要删除该目标？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Deletion happens through the listener only; the adapter keeps the row until
                    // addList is called with new data.
                    ApiDeleteLostHabit apiDeleteLostHabit = new ApiDeleteLostHabit(context, habit.getHabitId());
                    HttpRestClient.api(apiDeleteLostHabit, listener);
                  }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        }).show();
        return true;
      }
    });
    return holder;
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
    final Habit habit = list.get(position);
    holder.clickView.setTag(habit);
    holder.habitName.setText(habit.getName());
    if (listType == 1) {
      holder.checkBox.setVisibility(View.VISIBLE);
      // Display only: in the achieved list the box is forced checked and made non-checkable, so
      // taps cannot clear it.
      holder.checkBox.setChecked(true, true);
      holder.checkBox.setCheckable(false);
      // Start and end times are formatted as yyyy-MM-dd in the default time zone.
      String s = sf.format(habit.getStartTime());
      String e = sf.format(habit.getEndTime());
      holder.habitTime.setText("从 " + s + " 到 " + e);
      LogHelper.i(getClass(), "habit.getTotalDay() = " + habit.getTotalDay());
      holder.habitText.setText("打卡满" + habit.getTotalDay() + "天，目标已达成");
    } else if (listType == 2) {
      holder.checkBox.setVisibility(View.GONE);
      String s = sf.format(habit.getStartTime());
      holder.habitTime.setText("从 " + s + " 开始打卡");
      // Only these two states set the status text in the not-achieved mode.
      if (habit.getState() == Habit.HABIT_STATE_FAIL) {
        holder.habitText.setText("打卡" + habit.getTotalDay() + "天，未能在30天内达成21次，目标失败");
      } else if (habit.getState() == Habit.HABIT_STATE_ABANDON) {
        holder.habitText.setText("打卡" + habit.getTotalDay() + "天后，你放弃了目标");
      }
    }
    // Applied in both modes, so the theme colour follows the current ThemeUtil setting on every
    // bind.
    holder.habitText.setTextColor(ThemeUtil.getColor4(context));
  }

  private View.OnClickListener habitClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getTag() == null) return;
      final Habit habit = (Habit) v.getTag();
      TCAgent.onEvent(context, "EndList_已完成/未完成列表  点击目标");
      // The habit is handed to HabitDetailActivity through the static field, not through Intent
      // extras.
      Application.tempHabit = habit;
      Intent intent = new Intent(context, HabitDetailActivity.class);
      context.startActivity(intent);
    }
  };

  @Override
  public int getItemCount() {
    // A null list counts as empty, so the RecyclerView can be shown before any data arrives.
    return list == null ? 0 : list.size();
  }

  @Override
  public void onViewRecycled(ViewHolder holder) {
    super.onViewRecycled(holder);
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {

    View clickView;
    FontTextView habitName;
    FontTextView habitTime;
    FontTextView habitText;
    SmoothCheckBox checkBox;

    ViewHolder(final View v) {
      super(v);
    }
  }
}
