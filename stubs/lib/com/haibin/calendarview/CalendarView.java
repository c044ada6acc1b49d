// Small working replacement of calendarview's (com.haibin.calendarview) CalendarView, written from the app's callers.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A week bar over one month. The month is drawn by the MonthView subclass whose class name the
 * layout gives in a "month_view" attribute (any namespace), else by a plain MonthView. Months move
 * within setRange; a picked day goes to the OnCalendarSelectListener, a day out of range to its
 * onCalendarOutOfRange.
 */
public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private final MonthView mMonthView;
    private int mMin = 19710101, mMax = 20551231;
    private int mYear, mMonth;
    private Calendar mSelected;
    private OnCalendarSelectListener mSelectListener;
    private OnYearChangeListener mYearListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, one view holds the month with no pager, so swiping never changes the
     * month; only the scroll methods or a tap on a neighbouring month's day do.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout weekBar = new LinearLayout(context);
        // Weeks always start on Sunday with these fixed labels; the library can also start them on
        // Monday or Saturday.
        for (String name : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            TextView tv = new TextView(context);
            tv.setText(name);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 16, 0, 16);
            weekBar.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        String monthViewClass = null;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("month_view".equals(attrs.getAttributeName(i))) monthViewClass = attrs.getAttributeValue(i);
        }
        try {
            mMonthView = monthViewClass == null ? new MonthView(context)
                    : (MonthView) Class.forName(monthViewClass).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("month_view " + monthViewClass, e);
        }
        mMonthView.mCalendarView = this;
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        java.util.Calendar now = java.util.Calendar.getInstance();
        showMonth(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1);
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        mMin = minYear * 10000 + minMonth * 100 + minDay;
        mMax = maxYear * 10000 + maxMonth * 100 + maxDay;
        int shown = mYear * 100 + mMonth;
        if (shown < mMin / 100) showMonth(minYear, minMonth);
        else if (shown > mMax / 100) showMonth(maxYear, maxMonth);
        if (mSelected != null && !isInRange(mSelected)) mSelected = null;
        mMonthView.invalidate();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearListener = listener;
    }

    /** Shows and selects the day, if it is in range, and tells the select listener (isClick false). */
    public void scrollToCalendar(int year, int month, int day) {
        Calendar calendar = day(year, month, day);
        if (!isInRange(calendar)) return;
        showMonth(year, month);
        select(calendar, false);
    }

    public void scrollToNext() {
        moveMonth(1);
    }

    public void scrollToPre() {
        moveMonth(-1);
    }

    /** As the library's default select mode: a new month selects its first day (today in this month), kept in range. */
    private void moveMonth(int step) {
        int index = mYear * 12 + mMonth - 1 + step;
        int year = index / 12, month = index % 12 + 1;
        if (year * 100 + month < mMin / 100 || year * 100 + month > mMax / 100) return;
        showMonth(year, month);
        Calendar first = day(year, month, 1);
        java.util.Calendar now = java.util.Calendar.getInstance();
        if (year == now.get(java.util.Calendar.YEAR) && month == now.get(java.util.Calendar.MONTH) + 1) {
            first.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        }
        int key = Math.min(Math.max(first.key(), mMin), mMax);
        select(day(key / 10000, key / 100 % 100, key % 100), false);
    }

    void onDayClick(Calendar calendar) {
        if (!isInRange(calendar)) {
            if (mSelectListener != null) mSelectListener.onCalendarOutOfRange(calendar);
            return;
        }
        if (!calendar.isCurrentMonth()) showMonth(calendar.getYear(), calendar.getMonth());
        select(calendar, true);
    }

    Calendar getSelected() {
        return mSelected;
    }

    private void select(Calendar calendar, boolean isClick) {
        calendar.setCurrentMonth(calendar.getYear() == mYear && calendar.getMonth() == mMonth);
        mSelected = calendar;
        mMonthView.invalidate();
        if (mSelectListener != null) mSelectListener.onCalendarSelect(calendar, isClick);
    }

    private boolean isInRange(Calendar calendar) {
        return calendar.key() >= mMin && calendar.key() <= mMax;
    }

    private void showMonth(int year, int month) {
        boolean yearChanged = mYear != 0 && year != mYear;
        mYear = year;
        mMonth = month;
        java.util.Calendar c = day(year, month, 1).toJava();
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        List<Calendar> items = new ArrayList<>(42);
        for (int i = 0; i < 42; i++) {
            Calendar item = day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
            item.setCurrentMonth(item.getMonth() == month);
            items.add(item);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        mMonthView.mItems = items;
        mMonthView.invalidate();
        if (yearChanged && mYearListener != null) mYearListener.onYearChange(year);
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }
}
