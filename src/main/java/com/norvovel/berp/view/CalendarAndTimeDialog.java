/*
 * Shows a bottom-anchored, full-width dialog where the user picks a day on a CalendarView and an
 * hour and minute from two scrolling lists, and returns the choice as one date-time string. Each
 * constructor sets selectDate, and the string form also sets hour and minute. Both then run
 * initView, initDialog and initData in that order, because the dialog needs the inflated views and
 * initData reads selectDate to fill them. The calendar, year list and time lists report back
 * through the listener interfaces, which keep selectDate, year, hour, minute and the labels in
 * step. The confirm label joins the date and the time label into the string sent to OnSelectData.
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

public class CalendarAndTimeDialog extends Dialog implements YearRecylerView.onSelectYear, MinuteRecylerView.onSelectMinute, HourRecylerView.onSelectHour {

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
     * Last values seen from the year list or calendar, the hour list and the minute list. The
     * select handlers compare against them to skip repeats, and with the Calendar constructor hour
     * and minute stay 0.
     */
    private int year, hour, minute;


    private Calendar selectDate;//选择的时间
    private OnSelectData clickDate; //选中时间回调

    public CalendarAndTimeDialog(Context context, Calendar selectDate, OnSelectData clickDate) {
        super(context);
        this.selectDate = selectDate;
        this.clickDate = clickDate;
        // selectDate must be non-null here, because initData reads its year, month and day.
        initView(context);
        initDialog();
        initData();
    }

    public CalendarAndTimeDialog(Context context, String time, OnSelectData clickDate) {
        super(context);


        // time needs a date part and a time part split by a space. A missing part throws
        // ArrayIndexOutOfBoundsException, and a non-numeric hour or minute throws
        // NumberFormatException.
        String date = time.split(" ")[0];
        String instanceTime = time.split(" ")[1];
        selectDate = TimeFormat.getCalendar(date);
        // With a time part of "14:30:00" the split gives 14, 30 and 00, and only the first two are
        // read, so seconds are dropped.
        hour = Integer.parseInt(instanceTime.split(":")[0]);
        minute = Integer.parseInt(instanceTime.split(":")[1]);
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
        //日历
        calendarView = mLayout.findViewById(R.id.calendar_view);
        //年月日
        tvDate = mLayout.findViewById(R.id.tv_calendar_date);
        tvYear = mLayout.findViewById(R.id.tv_calendar_year);
        //时间选择
        tvTime = mLayout.findViewById(R.id.tv_calendar_time);
        rlTime = mLayout.findViewById(R.id.rl_calendar_time);
        //年月
        tvMonth = mLayout.findViewById(R.id.tv_calendar_monthyear);
        //取消
        tvCancle = mLayout.findViewById(R.id.tv_distribution_cancel);
        //确定
        tvSure = mLayout.findViewById(R.id.tv_distribution_sure);
        //选择区间
        recyclerYear = mLayout.findViewById(R.id.recycler_calendar_year);
        recylerHour = mLayout.findViewById(R.id.recycler_calendar_hour);
        recylerMinute = mLayout.findViewById(R.id.recycler_calendar_minute);

        //向右箭头
        mLayout.findViewById(R.id.iv_calendar_right)
                .setOnClickListener(view -> calendarView.scrollToNext());
        //向左箭头
        mLayout.findViewById(R.id.iv_calendar_left)
                .setOnClickListener(view -> calendarView.scrollToPre());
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
        //日历年份变化
        calendarView.setOnYearChangeListener(year -> {
            // Keeps year in step when the calendar pages into another year, so selectYear can tell
            // a real change from a repeat, and moves the year list to match.
            this.year = year;
            recyclerYear.changeYear(year);
        });

        tvCancle.setOnClickListener(v -> this.dismiss());

        tvSure.setOnClickListener(v -> {
            //选择日期

            String date = TimeFormat.getData(selectDate) + " " + tvTime.getText().toString() + ":00";
            // The time label holds "HH:mm", so seconds are always zero: hour 9 and minute 5 send
            // TimeFormat.getData's text followed by " 09:05:00".
            clickDate.selectData(date);
            this.dismiss();
        });


        // Writes the starting hour and minute into the time label before initData sets up the
        // lists. setTime splits the label's current text, so the layout's initial text must
        // already hold two colon-separated parts.
        setTime(hour, true);
        setTime(minute, false);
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
        // selectDate's year. Picks come back through selectYear.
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
                // refreshes the three header labels.
                selectDate = calendar;
                setDate();
            }
        });
        // Pages the calendar to the starting date after the range is set, so that date lies within
        // it.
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
        // Runs after super.show() and makes the window background transparent. initDialog had
        // painted the decor view yellow.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * @Description 选择年
     */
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
        // setTime(7, false) gives "09:07", and values under 10 get a leading zero.
        String[] split = tvTime.getText().toString().split(":");
        String nowTime = time < 10 ? "0" + time : time + "";
        if (isHour) {
            split[0] = nowTime;
        } else {
            split[1] = nowTime;
        }
        // Only strings are passed here, so MessageFormat applies no number formatting.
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
         * Receives the confirmed date-time string built by the confirm handler.
         */
        void selectData(String selectDate);
    }

    // The forms' names for the same callback.
    public interface OnCalendarAndTimeSelect extends OnSelectData {
        /**
         * OnCalendarAndTimeSelect and SureClick let callers implement their own method name. The
         * default selectData forwards to that method, so the dialog only ever calls selectData.
         */
        void onCalendarAndTimeSure(String date);
        default void selectData(String d) { onCalendarAndTimeSure(d); }
    }

    public interface SureClick extends OnSelectData {
        void selTime(String time);
        default void selectData(String d) { selTime(d); }
    }
}
