/*
 * Feeds a RecyclerView of habit cards, with an "add habit" cell appended while fewer than three
 * habits exist. addList replaces the backing list, and getItemCount and getItemViewType derive the
 * rows from its size. onCreateViewHolder inflates one of three layouts and wires listeners that do
 * not depend on position. onBindViewHolder fills each habit card and attaches its sign-in,
 * long-press and calendar behaviour. Click handlers read the Habit stored as the view tag at bind
 * time, and they send sign requests through HttpRestClient with the shared apiListener, which
 * receives the results.
 */
package com.dk.hello.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.hello.Application;
import com.dk.hello.Global;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.acty.AddHabitActivity;
import com.dk.hello.acty.EditDiaryActivity;
import com.dk.hello.acty.GetVipActivity;
import com.dk.hello.acty.HabitDetailActivity;
import com.dk.hello.api.ApiCancelSignToday;
import com.dk.hello.api.ApiHabitSignToday;
import com.dk.hello.api.ApiHabitSignYesterday;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.Habit;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.AnimNumberText;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.widget.HabitProgress;
import com.dk.hello.widget.SignYesterdayDialog;
import com.dk.hello.widget.SmoothCheckBox;
import com.dk.hello.widget.calendarview.CalendarDay;
import com.dk.hello.widget.calendarview.MaterialCalendarView;
import com.dk.hello.widget.decorator.SignDecorator;
import com.necer.ndialog.NDialog;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class HabitListAdapter extends RecyclerView.Adapter<HabitListAdapter.ViewHolder> {
    /**
     * Used to inflate nothing, but to start every activity, to read theme colours and to send
     * every TCAgent event from this adapter.
     */
    private Context context;
    /**
     * Passed unchanged to every HttpRestClient.api call, so whoever created the adapter receives
     * all sign, make-up and cancel results.
     */
    private OnApiListener apiListener;
    /**
     * Stays null until the first non-null addList call, and getItemCount reports zero rows while
     * it is null.
     */
    private ArrayList<Habit> list;
    /**
     * Row kinds returned by getItemViewType: a habit card, a one-line add cell when there are no
     * habits, and an add cell after one or two habits.
     */
    private static final int ITEM_TYPE_HABIT = 0;
    private static final int ITEM_TYPE_HABIT_ADD_1LINE = 1;
    private static final int ITEM_TYPE_HABIT_ADD = 2;
    /**
     * Side margin in pixels, fixed when the adapter is built; with density 2.0 it is 30px.
     */
    int leftAndRight = (int) (15 * Global.density); // 距离左右边缘距离


    /**
     * Keeps the context and listener only; there are no rows until addList supplies data.
     */
    public HabitListAdapter(Context context, OnApiListener apiListener) {
        this.context = context;
        this.apiListener = apiListener;
    }


    /**
     * 更新习惯列表
     */
    public void addList(ArrayList<Habit> infoList) {
        // A null argument leaves the current rows untouched rather than clearing them.
        if (infoList == null) return;
        if (list == null) list = new ArrayList<>();
        // The list is cleared and refilled rather than reassigned, so the caller's list is never
        // held, and the whole view is then redrawn.
        list.clear();
        list.addAll(infoList);
        notifyDataSetChanged(); // 刷新界面
        LogHelper.i(getClass(), "addCorIpList infoList.size = " + list.size());
    }


    /**
     * 列表项的视图持有者
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only the fields of the inflated layout are set: habit cards fill the habit views, add
         * cells fill addView (and addText for the two-or-three cell), and the rest stay null.
         */
        View cellView;
        MaterialCalendarView calendarView;
        FontTextView name;
        AnimNumberText text;
        TextView textAll;
        View signView, diaryView;
        SmoothCheckBox checkBox;
        HabitProgress progressBar;
        ImageView depositImage, expIcon, diaryIcon;
        FontTextView expAddText, addText;
        View addView, expAddView;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }


    @Override
    public HabitListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type other than the three constants.
        ViewHolder holder = null;
        View view;
        if (viewType == ITEM_TYPE_HABIT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_habit, parent, false);
            holder = new ViewHolder(view);
            holder.cellView = view.findViewById(R.id.cell_layout);
            holder.name = (FontTextView) view.findViewById(R.id.title_text);
            holder.signView = view.findViewById(R.id.checkbox_view);
            holder.diaryView = view.findViewById(R.id.diary_view);
            holder.text = (AnimNumberText) view.findViewById(R.id.habit_progress_text);
            holder.textAll = (TextView) view.findViewById(R.id.habit_progress_all);
            holder.checkBox = (SmoothCheckBox) view.findViewById(R.id.checkbox);
            holder.calendarView = (MaterialCalendarView) view.findViewById(R.id.habit_calendarView);
            holder.progressBar = (HabitProgress) view.findViewById(R.id.progress);
            holder.depositImage = (ImageView) view.findViewById(R.id.deposit);
            holder.expIcon = (ImageView) view.findViewById(R.id.exp_icon);
            holder.expAddView = view.findViewById(R.id.exp_add_layout);
            holder.expAddText = (FontTextView) view.findViewById(R.id.exp_add_text);
            holder.diaryIcon = (ImageView) view.findViewById(R.id.diary_icon);

            // The shared habitClick and the diary listener are attached once per holder; they read
            // the habit from the view tag, so a recycled row opens whichever habit was bound to it
            // most recently.
            holder.cellView.setOnClickListener(habitClick);
            holder.diaryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the tag set in onBindViewHolder; a view that was never bound has no
                    // tag and the click is ignored.
                    if (v.getTag() == null) return;
                    Habit habit = (Habit) v.getTag();
                    TCAgent.onEvent(context, "HabitLit_主页  点击日记图标");
                    // Clears any previously held diary draft before opening the editor, which gets
                    // the habit id and name as extras.
                    Application.tempSignDiary = null;
                    Intent intent = new Intent(context, EditDiaryActivity.class);
                    intent.putExtra("habitId", habit.getHabitId());
                    intent.putExtra("habitName", habit.getName());
                    context.startActivity(intent);
                }
            });
        } else if (viewType == ITEM_TYPE_HABIT_ADD_1LINE) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_habit_add_1line, parent, false);
            holder = new ViewHolder(view);
            holder.addView = view.findViewById(R.id.cell_layout);

            // Both add layouts open AddHabitActivity; they differ only in the TCAgent event they
            // record.
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(context, "HabitLit_主页  添加第一个目标");
                    Intent intent = new Intent(context, AddHabitActivity.class);
                    context.startActivity(intent);
                }
            });
        } else if (viewType == ITEM_TYPE_HABIT_ADD) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_habit_add, parent, false);
            holder = new ViewHolder(view);
            holder.addView = view.findViewById(R.id.cell_layout);
            holder.addText = (FontTextView) view.findViewById(R.id.habit_add);

            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(context, "HabitLit_主页  添加第2/3个目标");
                    Intent intent = new Intent(context, AddHabitActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(final HabitListAdapter.ViewHolder holder, final int position) {
        // The one-line add cell is not bound here, so its inflated layout is shown as is.
        int viewType = getItemViewType(position);
        if (viewType == ITEM_TYPE_HABIT) {
            // With the VIP flag unset the first card gets a 50dp top margin instead of 25dp; with
            // density 3.0 that is 150px against 75px. Both branches always set the margin, so a
            // recycled card never keeps the other value.
            if (!HabitSharedPre.instance().getBoolean("isVip") && position == 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                        holder.cellView.getLayoutParams();
                lp.setMargins(leftAndRight, (int) (50 * Global.density), leftAndRight, 0);
                holder.cellView.setLayoutParams(lp);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                        holder.cellView.getLayoutParams();
                lp.setMargins(leftAndRight, (int) (25 * Global.density), leftAndRight, 0);
                holder.cellView.setLayoutParams(lp);
            }

            // Valid only for habit rows, whose positions are always below list.size().
            final Habit habit = list.get(position);
            holder.cellView.setTag(habit);
            // Theme colours are read again on every bind, so the cards follow the current
            // ThemeUtil colours.
            holder.text.setTextColor(ThemeUtil.getColor4(context));
            holder.textAll.setTextColor(ThemeUtil.getColor4(context));
            holder.diaryIcon.setColorFilter(ThemeUtil.getColor4(context));
            holder.calendarView.setSelectionColor(ThemeUtil.getColor2(context));

            // An empty or null name skips setText and leaves the view's current text in place.
            if (!TextUtils.isEmpty(habit.getName()))
                holder.name.setText(habit.getName());
            // The format prints the total days with no decimals, so a total of 12 is shown as
            // "12".
            holder.text.showNumberWithAnimation(habit.getTotalDay(), "%1$01.0f");
            holder.checkBox.setChecked(habit.isSignToday()); // 状态
            // With checking disabled the box changes only through the setChecked calls below,
            // never by a direct tap.
            holder.checkBox.setCheckable(false); // 不可手动更改打卡状态
            // Signed habits swap the sign button for the diary button and show the gained amount,
            // for example "+5" when getTodaySignAdd returns 5.
            if (habit.isSignToday()) {
                holder.signView.setVisibility(View.GONE);
                holder.diaryView.setVisibility(View.VISIBLE);
                holder.expAddView.setVisibility(View.VISIBLE);
                holder.expAddText.setText("+" + habit.getTodaySignAdd());
            } else {
                holder.signView.setVisibility(View.VISIBLE);
                holder.diaryView.setVisibility(View.GONE);
                holder.expAddView.setVisibility(View.GONE);
            }

            // The habit is stored on all three clickable views, and their listeners depend on
            // these tags.
            holder.cellView.setTag(habit);
            holder.diaryView.setTag(habit);
            holder.signView.setTag(habit);
            holder.signView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == null) return;
                    // Takes the habit from the tag at click time rather than from the bind-time
                    // variable it shadows.
                    final Habit habit = (Habit) v.getTag();

                    // A tap on a habit already signed today does nothing.
                    if (!habit.isSignToday()) {
                        // When canSignYesterday returns 0 a dialog lets the user sign today or
                        // make up yesterday; any other result signs today at once.
                        if (Util.canSignYesterday(habit) == 0) {
                            new SignYesterdayDialog(context,
                                    new SignYesterdayDialog.OnSignListener() {
                                        @Override
                                        public void onSignToday() {
                                            // The view swap waits for the check animation's
                                            // callback, while the request is sent straight away.
                                            holder.checkBox.setChecked(true, true, new SmoothCheckBox.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                                                    holder.signView.setVisibility(View.GONE);
                                                    holder.diaryView.setVisibility(View.VISIBLE);
                                                }
                                            });
                                            // Only the request is sent here; the Habit object is
                                            // not changed locally, and the outcome goes to
                                            // apiListener.
                                            HttpRestClient.api(new ApiHabitSignToday(context, habit.getHabitId(), habit.getContinueDays()), apiListener); // 今日打卡
                                            TCAgent.onEvent(context, "HabitLit_主页  打卡");
                                        }

                                        @Override
                                        public void onSignYesterday() {
                                            // Making up yesterday needs the VIP flag; without it
                                            // the user is sent to GetVipActivity and no request is
                                            // made.
                                            if (HabitSharedPre.instance().getBoolean("isVip")) {
                                                TCAgent.onEvent(context, "HabitLit_主页  昨日补签");
                                                HttpRestClient.api(new ApiHabitSignYesterday(context, habit.getHabitId(), habit.getContinueDays()), apiListener); // 补签
                                            } else {
                                                TCAgent.onEvent(context, "HabitLit_主页  昨日补签 - VIP引导");
                                                Intent getVip = new Intent(context, GetVipActivity.class);
                                                context.startActivity(getVip);
                                            }
                                        }
                                    }).show();
                        } else {
                            TCAgent.onEvent(context, "HabitLit_主页  打卡");
                            // Here the check animates without a callback, and the diary button is
                            // shown right after the request is sent.
                            holder.checkBox.setChecked(true, true);
                            HttpRestClient.api(new ApiHabitSignToday(context, habit.getHabitId(), habit.getContinueDays()), apiListener); // 今日打卡
                            holder.diaryView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // 长按
            holder.cellView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the row's click does not also open the detail page.
                    if (v.getTag() == null) return false;
                    // Captured as final so the dialog's choice listener acts on the habit that was
                    // long-pressed.
                    final Habit habit = (Habit) v.getTag();
                    TCAgent.onEvent(context, "HabitLit_主页  目标长按");
                    // The dialog reports choices by index: 0 cancels today's sign-in and 1 makes
                    // up yesterday.
                    final String[] items = {"取消打卡", "补签昨日"};
                    new NDialog(context)
                            .setItems(items)
                            .setItemGravity(Gravity.CENTER)
                            .setItemColor(ThemeUtil.getColor5(context))
                            .setItemHeigh(60)
                            .setItemSize(15)
                            .setDividerHeigh(1)
                            .setAdapter(null)
                            .setDividerColor(Color.parseColor("#c1c1c1"))
                            .setHasDivider(true)
                            .setOnChoiceListener(new NDialog.OnChoiceListener() {
                                @Override
                                public void onClick(String text, int position) {
                                    if (position == 0) {
                                        // Cancelling reverts the card to its unsigned look and
                                        // animates the box off before sending ApiCancelSignToday;
                                        // if today is not signed, only a toast appears.
                                        if (habit.isSignToday()) {
                                            TCAgent.onEvent(context, "HabitLit_主页  目标长按 - 取消打卡");
                                            holder.diaryView.setVisibility(View.GONE);
                                            holder.signView.setVisibility(View.VISIBLE);
                                            holder.checkBox.setChecked(false, true);
                                            HttpRestClient.api(new ApiCancelSignToday(context, habit.getHabitId()), apiListener); // 取消今日打卡
                                        } else {
                                            ToastHelper.show(context, "今日未打卡");
                                        }
                                    } else if (position == 1) {
                                        TCAgent.onEvent(context, "HabitLit_主页  目标长按 - 补签昨日");
                                        // Only 0 allows the make-up, and then only for VIP users;
                                        // 1, 2 and 3 each show their own toast, and any other
                                        // value does nothing.
                                        int canSignYesterday = Util.canSignYesterday(habit);
                                        if (canSignYesterday == 0) { // 可以补签昨日
                                            if (HabitSharedPre.instance().getBoolean("isVip")) {
                                                TCAgent.onEvent(context, "HabitLit_主页 长按菜单 昨日补签");
                                                HttpRestClient.api(new ApiHabitSignYesterday(context, habit.getHabitId(), habit.getContinueDays()), apiListener); // 补签
                                            } else {
                                                TCAgent.onEvent(context, "HabitLit_主页 长按菜单 昨日补签 - VIP引导");
                                                Intent getVip = new Intent(context, GetVipActivity.class);
                                                context.startActivity(getVip);
                                            }
                                        } else if (canSignYesterday == 1) {
                                            ToastHelper.show(context, "每天12:00前，可为昨日补签");
                                        } else if (canSignYesterday == 2) {
                                            ToastHelper.show(context, "新目标不支持补签昨日");
                                        } else if (canSignYesterday == 3) {
                                            ToastHelper.show(context, "昨日已打卡，不需要补签");
                                        }
                                    }

                                }
                            }).create(300).show();
                    // Consumes the long press, as the comment above notes.
                    return true;
                }
            });

            holder.calendarView.setSelectionMode(2); // 多选
            holder.calendarView.setTopbarVisible(false);
            holder.calendarView.setPagingEnabled(false);
            // Decorators and selection are reset before the habit's dates are applied, so a
            // recycled card does not keep the previous habit's marks.
            holder.calendarView.removeDecorators();
            holder.calendarView.clearSelection();
            // Each date in the sign list is selected individually; an empty list leaves the
            // calendar with no selection.
            for (int i = 0; i < habit.getSignList().size(); i++) {
                holder.calendarView.setDateSelected(habit.getSignList().get(i), true);
            }

            // Two fresh decorators are built on each bind: one styles every day grey and one
            // styles the signed days white.
            SignDecorator decorator1 = new SignDecorator(context);
            decorator1.setDecorateAll(true);
            decorator1.setTextColor(R.color.grey_3);
            decorator1.setTextSize(SignDecorator.TextSize.NORMAL);
            SignDecorator decorator2 = new SignDecorator(context);
            decorator2.setCalendarDays(habit.getSignList());
            decorator2.setTextColor(R.color.white);
            decorator2.setTextSize(SignDecorator.TextSize.NORMAL);
            holder.calendarView.addDecorators(decorator1, decorator2);

            // The width passed is the window width minus 30dp, the two 15dp side margins; with a
            // 1080px window and density 3.0 that is 990px.
            holder.progressBar.setProgressWithAnimation(
                    habit.getProgress(), Global.windowsWidth - 30 * Global.density);
        } else if (viewType == ITEM_TYPE_HABIT_ADD) {
            // The add cell gets the standard 25dp top margin plus a 50dp bottom margin below the
            // list.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                    holder.addView.getLayoutParams();
            lp.setMargins(leftAndRight, (int) (25 * Global.density), leftAndRight, (int) (50 * Global.density));
            holder.addView.setLayoutParams(lp);

            // Position 0 with a non-empty list is always a habit row, so this label applies only
            // when the add cell is the first row.
            if (position == 0) {
                holder.addText.setText("添加第一个目标");
            } else {
                holder.addText.setText("添加目标");
            }
        }
    }


    @Override
    public long getItemId(int position) {
        // No stable ids are defined; the default from RecyclerView.Adapter is returned.
        return super.getItemId(position);
    }


    /**
     * A single instance serves every habit card; the habit is handed to the detail screen through
     * Application.tempHabit rather than as an intent extra.
     */
    private View.OnClickListener habitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views never bound have no tag, and their clicks are ignored.
            if (v.getTag() == null) return;
            Habit habit = (Habit) v.getTag();
            TCAgent.onEvent(context, "HabitLit_主页  点击目标项");
            Application.tempHabit = habit;
            Intent intent = new Intent(context, HabitDetailActivity.class);
            context.startActivity(intent);
        }
    };

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // No per-row cleanup is done on recycling; stale state is instead reset in
        // onBindViewHolder.
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Counts rows from the list size: an empty list gives the one add row, one or two habits
        // get one extra add row, and three or more get none. With 2 habits that is 3 rows, and
        // position 2 is the add cell.
        if (list == null) {
            return 0;
        } else {
            if (list.size() == 0) {
                return 1;
            } else {
                return list.size() < 3 ? list.size() + 1 : list.size();
            }
        }
    }

    /**
     * With an empty list, the single row reported by getItemCount sits at position 0, which equals
     * list.size(), so it gets the one-line add cell. With one or two habits the row after them
     * (position list.size()) is the add cell; every other position maps to a habit cell, and a
     * null list reports no rows at all.
     */
    @Override
    public int getItemViewType(int position) {
        // With a null list getItemCount returns 0, so this branch is not reached during normal
        // binding.
        if (list == null) {
            return ITEM_TYPE_HABIT;
        } else {
            // Only the position just past the last habit is an add cell, and when that position is
            // 0 the list is empty and the one-line layout is used.
            if (list.size() == position) {
                if (position == 0)
                    return ITEM_TYPE_HABIT_ADD_1LINE;
                return ITEM_TYPE_HABIT_ADD;
            } else {
                return ITEM_TYPE_HABIT;
            }
        }
    }
}
