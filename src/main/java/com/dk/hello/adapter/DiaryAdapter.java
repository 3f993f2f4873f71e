/*
 * RecyclerView adapter that lists the diary entries of one habit. addList replaces the rows, and
 * each bind shows the entry's time, text, day of month, English month name and an optional image.
 * Tapping the image opens PictureViewActivity with a shared-element transition. Tapping the row
 * opens a menu that always offers delete and offers edit only for entries written today. Edit
 * passes the entry through the static Application.tempSignDiary, and delete sends
 * ApiDeleteSignDiary to the listener given to the constructor. The adapter never removes a row
 * itself; it shows changes only when addList is called again.
 */
package com.dk.hello.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dk.hello.Application;
import com.dk.hello.R;
import com.dk.hello.acty.EditDiaryActivity;
import com.dk.hello.acty.PictureViewActivity;
import com.dk.hello.api.ApiDeleteSignDiary;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.SignDiary;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.Util;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.xly.AppUtils;
import com.necer.ndialog.NDialog;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DiaryAdapter extends RecyclerView.Adapter<DiaryAdapter.ViewHolder> {

  /**
   * Null until the first addList; getItemCount reports 0 while it is null.
   */
  private ArrayList<SignDiary> list;
  SimpleDateFormat sf = new SimpleDateFormat("MM-dd  HH:mm:ss");
  /**
   * Formats the entry time as hours, minutes and seconds in the device's default time zone.
   */
  SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm:ss");
  private Context context;
  private String habitName;

  private OnApiListener onApiListener;

  /**
   * Replaces rather than appends: the old rows are cleared before the new ones are copied in. A
   * null argument is ignored and keeps the current rows.
   */
  public void addList(ArrayList<SignDiary> infoList) {
    if (infoList == null) return;
    if (list == null) list = new ArrayList<>();
    list.clear();
    list.addAll(infoList);
    notifyDataSetChanged();
    LogHelper.i(getClass(), "addDiaryList size = " + list.size());
  }

  /**
   * c must be an Activity, because the image click casts it for makeSceneTransitionAnimation and
   * would throw otherwise.
   */
  public DiaryAdapter(Context c, String name, OnApiListener onApiListener) {
    context = c;
    habitName= name;
    this.onApiListener = onApiListener;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_sign_diary, parent, false);
    final ViewHolder holder = new ViewHolder(view);
    holder.clickView = view.findViewById(R.id.diary_click);
    holder.diaryTime = (FontTextView) view.findViewById(R.id.time);
    holder.diaryContent = (FontTextView) view.findViewById(R.id.content);
    holder.diaryDay = (FontTextView) view.findViewById(R.id.today_day);
    holder.diaryMonth = (FontTextView) view.findViewById(R.id.today_month);
    holder.diaryImage = (ImageView) view.findViewById(R.id.diary_image);
    // One listener serves every row; it finds its entry through the view's tag, which
    // onBindViewHolder sets.
    holder.clickView.setOnClickListener(diaryClick);
    holder.diaryImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tag is null until the holder has been bound, so early clicks are ignored.
        if (v.getTag() == null) return;
        TCAgent.onEvent(context, "Diary_日记列表  点击日记图片");
        SignDiary diary = (SignDiary) v.getTag();
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation((Activity) context, holder.diaryImage, "vytas");
        Intent intent = new Intent(context, PictureViewActivity.class);
        intent.putExtra("url", diary.getDiaryImage());
        ActivityCompat.startActivity(context, intent, options.toBundle());
      }
    });
    return holder;
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
    final SignDiary diary = list.get(position);
    // The tags are reset on every bind, so a recycled holder's listeners act on the entry now
    // shown, not on the earlier one.
    holder.clickView.setTag(diary);
    holder.diaryImage.setTag(diary);
    // getTime is a millisecond timestamp; SimpleDateFormat.format accepts it as a Number, and the
    // Calendar below wraps it in a Date.
    String s = sf2.format(diary.getTime());
    holder.diaryTime.setText(s);
    holder.diaryContent.setText(diary.getDiaryContent());

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(diary.getTime()));
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    holder.diaryDay.setText(""+day);
    int month = calendar.get(Calendar.MONTH);//0-11
    // Calendar.MONTH runs from 0 to 11, so March comes out as 2 and is passed as 3.
    holder.diaryMonth.setText(Util.getEngMon(month+1));

    holder.diaryDay.setTextColor(ThemeUtil.getColor4(context));
    holder.diaryMonth.setTextColor(ThemeUtil.getColor4(context));
    // A literal "null" string counts as no image. Both branches set visibility, so a recycled
    // holder never keeps the previous row's image state.
    if (TextUtils.isEmpty(diary.getDiaryImage()) || (diary.getDiaryImage().equals("null"))) {
      holder.diaryImage.setVisibility(View.GONE);
    } else {
      holder.diaryImage.setVisibility(View.VISIBLE);
      Picasso.get().load(diary.getDiaryImage()).into(holder.diaryImage);
    }
  }

  private View.OnClickListener diaryClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getTag() == null) return;
      final SignDiary diary = (SignDiary) v.getTag();
      TCAgent.onEvent(context, "Diary_日记列表  点击日记展示菜单");
      // Compares calendar days as yyyy-MM-dd strings in the default time zone: an entry from 23:59
      // yesterday differs from today's string and offers only delete.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      String target = sdf.format(diary.getTime());
      String today = sdf.format(new Date().getTime());
      String[] items;
      if (today.equals(target)) {
        items = new String[]{"删除", "修改"};
      } else {
        items = new String[]{"删除"};
      }
      new NDialog(context).setItems(items)
              .setItemGravity(Gravity.CENTER)//字体的重心
              .setItemColor(Color.parseColor("#0d6557"))//字体的颜色
              .setItemHeigh(60)//itemview的高度
              .setItemSize(14)//字体的大小
              .setDividerHeigh(1)//divider的高度
              .setAdapter(null)//自定义ListView的adapter
              .setDividerColor(Color.parseColor("#c1c1c1"))//divider的颜色
              .setHasDivider(true)//是否有divider
              .setOnChoiceListener(new NDialog.OnChoiceListener() {//选项选择点击事件
                @Override
                public void onClick(String choice, int position) {
                  // position indexes items: 0 is delete and 1 is edit, which exists only when the
                  // entry is from today.
                  if (position == 1) {
                    TCAgent.onEvent(context, "Diary_日记列表  修改日记");
                    Application.tempSignDiary = diary;
                    Intent intent = new Intent(context, EditDiaryActivity.class);
                    intent.putExtra("habitId", diary.getHabitId());//习惯的ID
                    intent.putExtra("habitName", habitName);//习惯的名字
                    context.startActivity(intent);
                  } else if (position == 0) {
                    TCAgent.onEvent(context, "Diary_日记列表  删除日记");
                    AlertDialog.Builder build = new AlertDialog.Builder(context);
                    build.setIcon(R.drawable.icon);
                    build.setTitle(AppUtils.getAppName())
                            .setMessage("确定要删除该日记？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                TCAgent.onEvent(context, "Diary_日记列表  删除日记 - 确定");
                                // The request result goes to onApiListener; this adapter does not
                                // change its list, so the caller must reload it.
                                ApiDeleteSignDiary apiDeleteSignDiary = new ApiDeleteSignDiary(diary.getDiaryId());
                                HttpRestClient.api(apiDeleteSignDiary, onApiListener);
                              }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        TCAgent.onEvent(context, "Diary_日记列表  删除日记 - 取消");
                      }
                    }).show();
                  }
                }
              }).create(300).show();
    }
  };

  @Override
  public int getItemCount() {
    return list == null ? 0 : list.size();
  }

  @Override
  public void onViewRecycled(ViewHolder holder) {
    super.onViewRecycled(holder);
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {

    View clickView;
    FontTextView diaryTime;
    FontTextView diaryContent;
    FontTextView diaryDay;
    FontTextView diaryMonth;
    ImageView diaryImage;//图片

    ViewHolder(final View v) {
      super(v);
    }
  }
}
