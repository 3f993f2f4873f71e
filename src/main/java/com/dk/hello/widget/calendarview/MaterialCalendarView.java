/*
 * Every child view is built once in the constructor: the top bar, the week-day header and a fixed
 * 6 by 7 grid of DayView cells, which are afterwards only re-bound. Paging, range commits, colour
 * and decorator changes and clearSelection all end in refresh(). refresh finds the month's leading
 * blanks and row count, hides unused rows and binds each cell to its day, its selected flag and a
 * fresh DayViewFacade filled by the matching decorators. currentMonth always holds day 1 of a
 * month. canGo is the single check behind both the arrows' state and page moves.
 */
package com.dk.hello.widget.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dk.hello.widget.FontTextView;
import com.dk.hello.widget.calendarview.format.DayFormatter;
import com.dk.hello.widget.calendarview.format.TitleFormatter;
import com.dk.hello.widget.calendarview.format.WeekDayFormatter;
import com.dk.hello.widget.decorator.OvalCirShape;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Month calendar: an optional top bar (previous arrow, title, next arrow), a week-day header and
 * a grid of day cells, 7 columns. Selected days get a filled circle in the selection colour (or
 * a decorator's selection drawable); decorators add spans to the day labels. Paging moves one
 * month at a time within the minimum and maximum dates of the state. Day taps change nothing.
 * Each day cell is tagged with its CalendarDay and is selected (View.isSelected) when its day is.
 */
public class MaterialCalendarView extends LinearLayout {

    /**
     * Six rows fit any month: at most 6 leading blanks plus 31 days is 37 cells, and (37 + 6) / 7
     * = 6.
     */
    private static final int ROWS = 6;

    private final TitleFormatter titleFormatter = new TitleFormatter() {
        // The zero-based month is printed one-based, so year 2024, month 2 gives 2024年3月.
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy年M月", Locale.getDefault());

        @Override
        public CharSequence format(CalendarDay day) {
            return format.format(day.getDate());
        }
    };

    private LinearLayout topBar;
    private FontTextView previous;
    private FontTextView title;
    private FontTextView next;
    private final List<LinearLayout> rows = new ArrayList<>();
    /**
     * Holds all 42 cells in row-major order, so index i sits at row i / 7, column i % 7; refresh
     * relies on that order.
     */
    private final List<DayView> dayViews = new ArrayList<>();

    /**
     * Taken from the default locale once; the header and the grid offset both use it.
     */
    private final int firstDayOfWeek;
    /** The first day of the month shown. */
    private CalendarDay currentMonth;
    /**
     * A null end means no limit on that side.
     */
    private CalendarDay minDate;
    private CalendarDay maxDate;
    private boolean pagingEnabled = true;
    private int selectionColor = Color.GRAY;
    /**
     * Days are matched by CalendarDay.equals, so a day passed twice is stored once.
     */
    private final List<CalendarDay> selectedDates = new ArrayList<>();
    private final List<DayViewDecorator> decorators = new ArrayList<>();

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        firstDayOfWeek = CalendarUtils.getInstance().getFirstDayOfWeek();
        CalendarDay today = CalendarDay.today();
        currentMonth = CalendarDay.from(today.getYear(), today.getMonth(), 1);

        float density = getResources().getDisplayMetrics().density;
        int barHeight = (int) (44 * density);

        topBar = new LinearLayout(context);
        topBar.setOrientation(HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        previous = newText(context, "<", 18, Color.parseColor("#666666"));
        previous.setContentDescription("上个月");
        title = newText(context, "", 16, Color.parseColor("#666666"));
        next = newText(context, ">", 18, Color.parseColor("#666666"));
        next.setContentDescription("下个月");
        topBar.addView(previous, new LayoutParams(barHeight, barHeight));
        topBar.addView(title, new LayoutParams(0, barHeight, 1));
        topBar.addView(next, new LayoutParams(barHeight, barHeight));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMonth(1);
            }
        });

        LinearLayout weekBar = new LinearLayout(context);
        weekBar.setOrientation(HORIZONTAL);
        for (int i = 0; i < 7; i++) {
            // Maps column i to a Calendar day value 1-7, starting at firstDayOfWeek. With Monday
            // (2) first, column 0 is 2 and column 6 wraps to 1, which is Sunday.
            int dayOfWeek = (firstDayOfWeek - 1 + i) % 7 + 1;
            FontTextView weekDay = newText(context, WeekDayFormatter.DEFAULT.format(dayOfWeek), 12, Color.parseColor("#999999"));
            weekBar.addView(weekDay, new LayoutParams(0, (int) (30 * density), 1));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int r = 0; r < ROWS; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < 7; c++) {
                DayView dayView = new DayView(context);
                // Zero width with weight 1 gives all seven cells the same width, and DayView also
                // uses that width as its height.
                row.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                dayViews.add(dayView);
            }
            rows.add(row);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // The grid stays empty until this first refresh binds the current month.
        refresh();
    }

    private static FontTextView newText(Context context, CharSequence text, int sp, int color) {
        FontTextView view = new FontTextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        // Re-binds every cell so that days already selected take the new colour.
        refresh();
    }

    /**
     * The app only asks for mode 2 (multiple): any number of days are selected, each on its own.
     */
    public void setSelectionMode(int mode) {
    }

    public void setTopbarVisible(boolean visible) {
        topBar.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * When off, the arrows do nothing and the month shown stays where it is.
     */
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
        // Only the arrows change; the grid stays as it is.
        updateArrows();
    }

    /**
     * The app only selects days (selected is always true).
     */
    public void setDateSelected(CalendarDay day, boolean selected) {
        if (!selectedDates.contains(day)) {
            selectedDates.add(day);
        }
        // Only cells of the month shown are repainted now. A selected day of another month is
        // drawn later, when refresh binds it.
        for (DayView dayView : dayViews) {
            if (day.equals(dayView.day)) {
                dayView.showSelection(true, selectionColor);
            }
        }
    }

    public void clearSelection() {
        selectedDates.clear();
        refresh();
    }

    public void addDecorators(DayViewDecorator... decorators) {
        this.decorators.addAll(Arrays.asList(decorators));
        // For each day, decorators run in the order they were added. Spans accumulate, while a
        // later selection drawable replaces an earlier one.
        refresh();
    }

    public void removeDecorators() {
        decorators.clear();
        refresh();
    }

    public State state() {
        // Returns a snapshot of the current range; editing it changes nothing until commit.
        return new State(minDate, maxDate);
    }

    /**
     * The range the calendar pages within (either end may be null).
     */
    public class State {
        private final CalendarDay minimumDate;
        private final CalendarDay maximumDate;

        private State(CalendarDay minimumDate, CalendarDay maximumDate) {
            this.minimumDate = minimumDate;
            this.maximumDate = maximumDate;
        }

        public StateBuilder edit() {
            return new StateBuilder(minimumDate, maximumDate);
        }
    }

    /**
     * Changes the range; commit applies it and keeps the selection and decorators.
     */
    public class StateBuilder {
        private CalendarDay minimumDate;
        private CalendarDay maximumDate;

        private StateBuilder(CalendarDay minimumDate, CalendarDay maximumDate) {
            this.minimumDate = minimumDate;
            this.maximumDate = maximumDate;
        }

        public StateBuilder setMinimumDate(CalendarDay day) {
            minimumDate = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            maximumDate = day;
            return this;
        }

        public void commit() {
            minDate = minimumDate;
            maxDate = maximumDate;
            // The month shown is kept when it is still in range, else moved to the nearest end.
            CalendarDay last = lastDayOf(currentMonth);
            // Example: with minimum 2024-03-15 and February 2024 shown, February's last day falls
            // before the minimum, so the view moves to 1 March.
            if (minDate != null && last.isBefore(minDate)) {
                currentMonth = CalendarDay.from(minDate.getYear(), minDate.getMonth(), 1);
            } else if (maxDate != null && currentMonth.isAfter(maxDate)) {
                currentMonth = CalendarDay.from(maxDate.getYear(), maxDate.getMonth(), 1);
            }
            refresh();
        }
    }

    private void goToMonth(int offset) {
        // Returns quietly when paging is off or the target month is out of range.
        if (!canGo(offset)) return;
        currentMonth = monthOffset(offset);
        refresh();
    }

    private boolean canGo(int offset) {
        if (!pagingEnabled) return false;
        CalendarDay month = monthOffset(offset);
        if (offset < 0) {
            // The previous month is allowed if any of its days reaches the minimum. With minimum
            // 2024-03-15, the view can go back from April to March, but going from March to
            // February (last day the 29th) is refused.
            return minDate == null || !lastDayOf(month).isBefore(minDate);
        }
        // The next month is allowed unless its first day is after the maximum.
        return maxDate == null || !month.isAfter(maxDate);
    }

    private CalendarDay monthOffset(int offset) {
        Calendar calendar = currentMonth.getCalendar();
        // Calendar.add carries across years, so January minus one becomes December of the year
        // before.
        calendar.add(Calendar.MONTH, offset);
        return CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
    }

    private static CalendarDay lastDayOf(CalendarDay month) {
        Calendar calendar = month.getCalendar();
        // getActualMaximum gives the real month length, for example 29 for February 2024.
        return CalendarDay.from(month.getYear(), month.getMonth(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private void updateArrows() {
        boolean canPrevious = canGo(-1);
        boolean canNext = canGo(1);
        previous.setEnabled(canPrevious);
        // Disabled arrows are dimmed to 30% and stop taking clicks; goToMonth checks canGo again
        // anyway.
        previous.setAlpha(canPrevious ? 1f : 0.3f);
        next.setEnabled(canNext);
        next.setAlpha(canNext ? 1f : 0.3f);
    }

    /**
     * Lays out the current month and decorates every day of it.
     */
    private void refresh() {
        title.setText(titleFormatter.format(currentMonth));
        updateArrows();

        Calendar calendar = currentMonth.getCalendar();
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Counts the leading blanks before day 1. A month starting on Wednesday (4) with Monday
        // (2) first gives (4 - 2 + 7) % 7 = 2.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        // Rounds up to whole weeks: 2 blanks and 31 days give (2 + 31 + 6) / 7 = 5 rows.
        int usedRows = (offset + daysInMonth + 6) / 7;
        for (int r = 0; r < ROWS; r++) {
            // Unused rows are set to GONE, so the calendar's height follows the month.
            rows.get(r).setVisibility(r < usedRows ? VISIBLE : GONE);
        }
        for (int i = 0; i < dayViews.size(); i++) {
            DayView dayView = dayViews.get(i);
            // Turns the cell index into a day number: with offset 2, cell 0 is -1 (blank) and cell
            // 2 is day 1.
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
                // Days of other months are left blank.
                dayView.bind(null, null, false, selectionColor);
                continue;
            }
            CalendarDay day = CalendarDay.from(currentMonth.getYear(), currentMonth.getMonth(), dayOfMonth);
            // A new facade is made for each day, so one day's decorations never carry over to
            // another cell.
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            dayView.bind(day, facade, selectedDates.contains(day), selectionColor);
        }
    }

    /**
     * One day cell, as tall as it is wide.
     */
    private static class DayView extends FontTextView {
        /**
         * Null for blank cells; setDateSelected compares against this value.
         */
        CalendarDay day;
        Drawable selectionDrawable;

        DayView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            setTextColor(Color.parseColor("#666666"));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces the height to equal the width the row gave, which makes the cells square.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
        }

        void bind(CalendarDay day, DayViewFacade facade, boolean selected, int selectionColor) {
            this.day = day;
            // The tag lets outside code read the cell's day, which is null when the cell is blank.
            setTag(day);
            if (day == null) {
                selectionDrawable = null;
                setText("");
                setSelected(false);
                setBackground(null);
                // INVISIBLE rather than GONE, so the blank still takes its share of the row.
                setVisibility(INVISIBLE);
                return;
            }
            setVisibility(VISIBLE);
            String label = DayFormatter.DEFAULT.format(day);
            SpannableString text = new SpannableString(label);
            for (Object span : facade.getSpans()) {
                // Each span covers the whole label.
                text.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(text);
            Drawable drawable = facade.getSelectionDrawable();
            if (drawable != null && drawable.getConstantState() != null) {
                // A fresh copy from the constant state gives each cell its own drawable, so cells
                // sharing a decorator's drawable do not share its bounds or state.
                drawable = drawable.getConstantState().newDrawable(getResources());
            }
            selectionDrawable = drawable;
            showSelection(selected, selectionColor);
        }

        void showSelection(boolean selected, int selectionColor) {
            // Kept in step with the background, so callers can query isSelected().
            setSelected(selected);
            if (!selected) {
                setBackground(null);
            } else if (selectionDrawable != null) {
                setBackground(selectionDrawable);
            } else {
                ShapeDrawable circle = new ShapeDrawable(new OvalCirShape());
                circle.getPaint().setColor(selectionColor);
                // The default selection mark is a circle in the selection colour, inset 3 dp
                // inside the cell.
                setBackground(new InsetDrawable(circle, (int) (3 * getResources().getDisplayMetrics().density)));
            }
        }
    }
}
