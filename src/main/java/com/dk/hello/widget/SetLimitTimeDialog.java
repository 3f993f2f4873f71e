/*
 * Lets the user pick a daily time window, as a start and an end time, for a habit, or choose all
 * day instead. The constructor copies the habit's stored bounds into start and end, in epoch
 * milliseconds. onCreate wires each time label to a 24-hour picker, whose result is rebuilt on a
 * fixed date and checked so that start stays before end. loadTimeView fills any bound still at 0
 * with a default and redraws both labels, and the set button hands the current pair to
 * OnSetLimitListener.
 */
package com.dk.hello.widget;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.dk.hello.R;
import com.dk.hello.model.Habit;
import com.dk.hello.util.ToastHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SetLimitTimeDialog extends Dialog {
    private Context context;
    private Button setLimitBtn;
    private FontTextView setStartText;
    private FontTextView setEndText;
    private OnSetLimitListener onSetLimitListener;
    private long start; // 开始时间
    private long end; // 结束时间

    /**
     * With a null habit both bounds stay 0, which loadTimeView later turns into the whole-day
     * defaults.
     */
    public SetLimitTimeDialog(Context context, Habit habit, OnSetLimitListener onSetLimitListener) {
        super(context);
        this.context = context;
        this.onSetLimitListener = onSetLimitListener;
        if (habit != null) {
            start = habit.getLimitStartTime();
            end = habit.getLimitEndTime();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_limit_time);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        setLimitBtn = findViewById(R.id.set_limit);
        setStartText = findViewById(R.id.set_start);
        setEndText = findViewById(R.id.set_end);

        loadTimeView();

        setStartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 selects the start bound and 1 the end bound, as read in showTimePickerDialog.
                showTimePickerDialog(0);
            }
        });

        setEndText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(1);
            }
        });

        // Passes start and end even if no picker was opened, so the values are then the habit's
        // own or the defaults from loadTimeView.
        setLimitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSetLimitListener != null) {
                    onSetLimitListener.onSetLimit(start, end);
                }
                dismiss();
            }
        });

        // The all-day choice calls onSetAllDay without start or end, so any window picked here is
        // dropped when the dialog closes.
        findViewById(R.id.set_all_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSetLimitListener != null) {
                    onSetLimitListener.onSetAllDay();
                }
                dismiss();
            }
        });

    }

    /**
     * Both formats use the default locale and time zone, so the stored milliseconds depend on the
     * device zone while the HH:mm:ss text shows the same clock time back.
     */
    SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * A bound of 0 means unset: start becomes 00:00:00 and end 23:59:59 on 2000-12-12. Only the
     * time part is drawn, so the date inside a stored value never shows.
     */
    private void loadTimeView() {
        if (start == 0) {
            try {
                start = sf.parse("2000-12-12 00:00:00").getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (end == 0) {
            try {
                end = sf.parse("2000-12-12 23:59:59").getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String startStr = hms.format(start);
        setStartText.setText(startStr);

        String endStr = hms.format(end);
        setEndText.setText(endStr);
    }

    /**
     * Opens the picker at the current bound for type, or at the present time if that bound is 0;
     * since onCreate runs loadTimeView first, both bounds are normally non-zero. The chosen hour
     * and minute go onto 2000-12-12 with seconds 00, so every picked value shares one date and
     * compares by time of day alone.
     */
    private void showTimePickerDialog(final int type) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        if (type == 0 && start > 0) {
            cal.setTimeInMillis(start);
        } else if (type == 1 && end > 0) {
            cal.setTimeInMillis(end);
        }
        TimePickerDialog dia = new TimePickerDialog(context, android.app.AlertDialog.THEME_HOLO_DARK,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        try {
                            // Hour and minute are not padded: 7:05 becomes "2000-12-12 7:5:00",
                            // which SimpleDateFormat still reads as 07:05:00.
                            Date date = sf.parse("2000-12-12 " + hourOfDay + ":" + minute + ":00");
                            if (type == 0) {
                                // A start at or after end is rejected the same way as an end
                                // at or before start.
                                if (date.getTime() >= end) {
                                    ToastHelper.show(context, "开始时间不能比结束时间大");
                                    return;
                                }
                                // Example: with end at 09:00, picking 08:30 is stored, while 09:00
                                // or later is refused.
                                start = date.getTime();
                            } else if (type == 1) {
                                // An end at or before start is rejected with a toast and leaves
                                // end unchanged.
                                if (date.getTime() <= start) {
                                    ToastHelper.show(context, "结束时间不能比开始时间小");
                                    return;
                                }
                                end = date.getTime();
                            }
                            loadTimeView();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                },
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE), true);
        dia.show();
    }

    /**
     * Callback for the two closing buttons; onSetLimit gets start and end in epoch milliseconds.
     */
    public interface OnSetLimitListener {
        void onSetLimit(long start, long end);

        void onSetAllDay();
    }


}
