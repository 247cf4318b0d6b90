/*
 * A month calendar view with weeks starting on Sunday. It inflates its layout, reads an optional
 * dateFormat attribute, and builds a grid of seven-cell rows in updateCalendar. The prev and next
 * buttons move mShownDate by one month and rebuild the grid. update() replaces the marked days and
 * jumps back to today's month. Cells outside the shown month are greyed out, today gets its own
 * colour, and marks appear only while the shown month is the real current month.
 */
package com.ixdetro.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month calendar, weeks starting on Sunday. The days passed to update() are marked in the
 * current month; prev / next only change the month shown.
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {

    /**
     * Default year-and-month pattern for the header, used when the layout gives no dateFormat
     * attribute.
     */
    private static final String DATE_FORMAT = "yyyy年MM月";
    private static final int DAYS_IN_WEEK = 7;

    private String mDateFormat;
    /**
     * Only its year and month matter, because updateCalendar works on a clone set to the 1st, so
     * drawing never moves it.
     */
    private Calendar mShownDate = Calendar.getInstance();
    /**
     * Day-of-month numbers to mark, checked with contains(day) after the int is boxed.
     */
    private List<Integer> mDays = new ArrayList<Integer>();

    private TextView mDateTv;
    private LinearLayout mGrid;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context, attrs);
    }

    private void initControl(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.control_calendar, this, true);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        mDateFormat = ta.getString(R.styleable.CalendarView_dateFormat);
        ta.recycle();
        if (mDateFormat == null) {
            mDateFormat = DATE_FORMAT;
        }

        mDateTv = findViewById(R.id.calendar_date_display);
        mGrid = findViewById(R.id.calendar_grid);
        findViewById(R.id.calendar_prev_button).setOnClickListener(this);
        findViewById(R.id.calendar_next_button).setOnClickListener(this);

        updateCalendar();
    }

    /**
     * Marks the given days of the current month and shows that month; an empty list clears the
     * marks.
     */
    public void update(List<Integer> days) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show on the
        // next rebuild.
        mDays = days;
        // Goes back to today's month, because marks are drawn only when the shown month is the
        // current month.
        mShownDate = Calendar.getInstance();
        updateCalendar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendar_prev_button:
                mShownDate.add(Calendar.MONTH, -1);
                updateCalendar();
                break;
            case R.id.calendar_next_button:
                mShownDate.add(Calendar.MONTH, 1);
                updateCalendar();
                break;
        }
    }

    private void updateCalendar() {
        mGrid.removeAllViews();
        mDateTv.setText(new SimpleDateFormat(mDateFormat).format(mShownDate.getTime()));

        Calendar today = Calendar.getInstance();
        Calendar calendar = (Calendar) mShownDate.clone();
        // The grid needs the weekday of the 1st, and the 1st exists in every month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        boolean isCurrentMonth = year == today.get(Calendar.YEAR)
                && month == today.get(Calendar.MONTH);

        // cells before the 1st belong to the previous month
        int firstCell = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A ceiling division of the cells used by the month. For example, if the 1st is a
        // Wednesday, firstCell is 4 - 1 = 3, and a 31-day month needs (3 + 31 + 6) / 7 = 5 rows.
        int rows = (firstCell + daysInMonth + DAYS_IN_WEEK - 1) / DAYS_IN_WEEK;
        // Steps back to the Sunday that starts the first row; with firstCell 3 this is three days
        // before the 1st, in the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -firstCell);

        int currentMonthColor = getResources().getColor(R.color.current_month);
        int todayColor = getResources().getColor(R.color.today);
        int greyedOutColor = getResources().getColor(R.color.greyed_out);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < DAYS_IN_WEEK; c++) {
                // The row is passed as parent so the cell's layout attributes resolve, but the
                // cell is not attached until addView below.
                View cell = inflater.inflate(R.layout.control_calendar_day, row, false);
                TextView dayTv = cell.findViewById(R.id.calendar_day_tv);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                dayTv.setText(String.valueOf(day));

                // Leading cells fall in the previous month and trailing cells in the next one;
                // both are greyed out.
                if (calendar.get(Calendar.MONTH) != month) {
                    dayTv.setTextColor(greyedOutColor);
                } else {
                    // The day number alone is not enough, since the same number occurs in every
                    // month; isCurrentMonth must also hold.
                    if (isCurrentMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
                        dayTv.setTextColor(todayColor);
                    } else {
                        dayTv.setTextColor(currentMonthColor);
                    }
                    if (isCurrentMonth && mDays.contains(day)) {
                        dayTv.setBackgroundResource(R.drawable.checked);
                    }
                }

                // Width 0 with weight 1 splits each row into seven equal columns.
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                // Moving by one day rolls over month and year ends, so the trailing cells continue
                // into the next month.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            mGrid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
    }
}
