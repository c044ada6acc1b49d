/*
 * Shows the same bottom-anchored calendar dialog as a date-only picker that returns the chosen day
 * as a Calendar. A null starting date is replaced by the current date. initView, initDialog and
 * initData then run in that order, so the views exist before the dialog takes the layout and
 * before the data fills them. The time label is hidden, yet the hour and minute lists are still
 * set up at 0, and their picks still rewrite the hidden label. Day selections replace selectDate
 * and refresh the labels, and the confirm label passes selectDate to OnSelectData before closing.
 */
package com.norvovel.berp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.norvovel.berp.R;
import com.norvovel.berp.utils.IToast;
import com.norvovel.berp.utils.TimeFormat;

import java.text.MessageFormat;

public class CalendarNoRangeDialog extends Dialog implements YearRecylerView.onSelectYear, MinuteRecylerView.onSelectMinute, HourRecylerView.onSelectHour {

    /**
     * Bounds for the year list and the calendar range, which runs from 1 January 1901 to 1 January
     * 2099.
     */
    private static final int MAXYEAR = 2099;
    private static final int MINYEAE = 1901;

    private View mLayout;
    private CalendarView calendarView;
    private TextView tvDate, tvYear, tvTime, tvMonth, tvCancle, tvSure;
    private YearRecylerView recyclerYear;
    private HourRecylerView recylerHour;
    private MinuteRecylerView recylerMinute;
    private RelativeLayout rlTime;
    /**
     * The constructor never sets hour or minute, so both stay 0 and both lists start there.
     */
    private int year, hour, minute;

    private Calendar selectDate;//选择的时间
    private OnSelectData clickDate; //选中时间回调

    public CalendarNoRangeDialog(Context context, Calendar selectDate, OnSelectData clickDate) {
        super(context);
        // A null date falls back to TimeFormat.getNowCalendar(), so initData has a date to read.
        if (selectDate == null) {
            this.selectDate = TimeFormat.getNowCalendar();
        } else {
            this.selectDate = selectDate;
        }
        this.clickDate = clickDate;
        initView(context);
        initDialog();
        initData();
    }


    /**
     * @Description 加载界面
     */

    private void initView(Context context) {
        // Inflated with no parent so initDialog can make it the dialog's content view.
        mLayout = View.inflate(context, R.layout.v_distribution_calendar, null);
        calendarView = mLayout.findViewById(R.id.calendar_view);
        tvDate = mLayout.findViewById(R.id.tv_calendar_date);
        tvYear = mLayout.findViewById(R.id.tv_calendar_year);
        tvTime = mLayout.findViewById(R.id.tv_calendar_time);
        rlTime = mLayout.findViewById(R.id.rl_calendar_time);
        tvMonth = mLayout.findViewById(R.id.tv_calendar_monthyear);
        tvCancle = mLayout.findViewById(R.id.tv_distribution_cancel);
        tvSure = mLayout.findViewById(R.id.tv_distribution_sure);
        recyclerYear = mLayout.findViewById(R.id.recycler_calendar_year);
        recylerHour = mLayout.findViewById(R.id.recycler_calendar_hour);
        recylerMinute = mLayout.findViewById(R.id.recycler_calendar_minute);

        mLayout.findViewById(R.id.iv_calendar_right)
                .setOnClickListener(view -> calendarView.scrollToNext());
        mLayout.findViewById(R.id.iv_calendar_left)
                .setOnClickListener(view -> calendarView.scrollToPre());
        // Hiding the time label means it can't be tapped to open the time panel, and the result
        // carries only a date.
        tvTime.setVisibility(View.GONE);
        // Opens the year list and closes the time panel; selectYear hides the list again after a
        // pick.
        tvYear.setOnClickListener(v -> {
            recyclerYear.setVisibility(View.VISIBLE);
            rlTime.setVisibility(View.GONE);
        });
        tvTime.setOnClickListener(v -> {
            rlTime.setVisibility(View.VISIBLE);
        });
        tvDate.setOnClickListener(v -> {
            rlTime.setVisibility(View.GONE);
        });
        calendarView.setOnYearChangeListener(new CalendarView.OnYearChangeListener() {
            @Override
            public void onYearChange(int year) {
                // Keeps year in step when the calendar pages into another year, so selectYear can
                // skip repeats, and moves the year list to match.
                CalendarNoRangeDialog.this.year = year;
                recyclerYear.changeYear(CalendarNoRangeDialog.this.year);
            }
        });

        tvCancle.setOnClickListener(v -> this.dismiss());

        tvSure.setOnClickListener(v -> {
            // Hands over the Calendar held in selectDate, which is the last day the calendar
            // reported or the starting date.
            clickDate.selectData(selectDate);
            this.dismiss();
        });

    }


    /**
     * @Description 初始化填入数据
     */
    private void initData() {
        //设置时间
        setDate();
        //年份
        year = selectDate.getYear();
        // The year list uses the same 1901 to 2099 bounds as the calendar and starts at
        // selectDate's year.
        recyclerYear.init(MINYEAE, MAXYEAR, year, this);

        recylerHour.init(hour, this);

        recylerMinute.init(minute, this);

        //开始时间
        int startYear = MINYEAE;
        int startMonth = 1;
        int startDay = 1;
        //结束时间
        int endYear = MAXYEAR;
        // The range ends on 1 January of MAXYEAR, not at the end of that year.
        int endMonth = 1;
        int endDay = 1;


        //设置日期
        calendarView.setRange(startYear, startMonth, startDay, endYear, endMonth, endDay);
        //选择
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
                // Shown when the tapped day falls outside the range set above.
                IToast.show("请选择有效时间段内");
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Each selected day replaces selectDate, which the confirm handler reads, and
                // refreshes the header labels.
                selectDate = calendar;
                setDate();
            }
        });
        // Pages to the starting date after the range is set, so that date lies within it.
        calendarView.scrollToCalendar(selectDate.getYear(), selectDate.getMonth(), selectDate.getDay());
    }

    /**
     * @Description 加载dialog样式
     */
    private void initDialog() {
        // Needs mLayout, which is why initView runs first.
        this.setContentView(mLayout);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        // Bottom gravity, no decor padding and MATCH_PARENT width make the sheet span the screen
        // edge to edge.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.getDecorView().setBackgroundColor(Color.YELLOW);
    }

    /**
     * @Description 设置时间
     */
    private void setDate() {
        //2222年
        tvYear.setText(MessageFormat.format("{0}年", String.valueOf(selectDate.getYear())));
        //11月22号星期一
        tvDate.setText(MessageFormat.format("{0}月{1}号星期{2}", selectDate.getMonth(), selectDate.getDay(), TimeFormat.getWeekChinese(selectDate.getWeek())));
        //2222年11月
        tvMonth.setText(MessageFormat.format("{0}年{1}月", String.valueOf(selectDate.getYear()), selectDate.getMonth()));
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() and makes the window background transparent, replacing the
        // yellow decor set in initDialog.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void selectYear(int year) {
        // Any pick closes the year list, even one equal to the current year.
        recyclerYear.setVisibility(View.INVISIBLE);
        if (this.year == year) {
            return;
        }
        this.year = year;
        // A new year opens the calendar on 1 January of that year.
        calendarView.scrollToCalendar(year, 1, 1);
    }

    @Override
    public void selectedMinute(int time) {
        // Skips repeats; otherwise stores the minute and rewrites the hidden label.
        if (this.minute == time) {
            return;
        }
        this.minute = time;
        setTime(minute, false);
    }

    /**
     * @Description 设置填入时间
     */
    private void setTime(int time, boolean isHour) {
        // Rewrites one half of the "HH:mm" label and keeps the other. With the label at "09:05",
        // setTime(15, true) gives "15:05", and values under 10 get a leading zero.
        String[] split = tvTime.getText().toString().split(":");
        String nowTime = time < 10 ? "0" + time : time + "";
        if (isHour) {
            split[0] = nowTime;
        } else {
            split[1] = nowTime;
        }
        tvTime.setText(MessageFormat.format("{0}:{1}", split[0], split[1]));
    }

    @Override
    public void selectedHour(int time) {
        if (this.hour == time) {
            return;
        }
        this.hour = time;
        setTime(hour, true);
    }

    public interface OnSelectData {
        /**
         * Receives the confirmed day as the Calendar object held in selectDate.
         */
        void selectData(Calendar selectDate);
    }

    // The forms' names for the same callback.
    public interface OnCalendarSelect extends OnSelectData {
        /**
         * Implementers of OnCalendarSelect or SetTimeListener write only their own method. The
         * default selectData forwards to it, so the dialog only calls selectData.
         */
        void onCalendarSure(Calendar calendar);
        default void selectData(Calendar c) { onCalendarSure(c); }
    }

    public interface SetTimeListener extends OnSelectData {
        void setSelectTime(Calendar time);
        default void selectData(Calendar c) { setSelectTime(c); }
    }
}
