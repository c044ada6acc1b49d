/*
 * Shows the bottom-anchored calendar dialog as a date picker limited to a span the caller gives,
 * and returns the chosen day as a Calendar. The constructor stores the starting, lower and upper
 * dates, then runs initView, initDialog and initData in that order. initData bounds both the year
 * list and the calendar by minDate and maxDate, with the lower year raised to at least 1901. Day
 * selections replace selectDate and refresh the labels, and the confirm label passes selectDate to
 * OnSelectData. Hour and minute picks are only stored in fields and never reach the result.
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

/**
 * @Description 可设置最大最小范围
 */

public class CalendarSelectDialog extends Dialog implements YearRecylerView.onSelectYear, MinuteRecylerView.onSelectMinute, HourRecylerView.onSelectHour {

    private static final int MAXYEAR = 2099;
    /**
     * Floor for the lower year bound: a minDate before 1901 is raised to it.
     */
    private static final int MINYEAE = 1901;

    private View mLayout;
    private CalendarView calendarView;
    private TextView tvDate, tvTime;
    private TextView tvYear, tvMonth, tvCancle, tvSure;
    private YearRecylerView recyclerYear;
    private HourRecylerView recylerHour;
    private MinuteRecylerView recylerMinute;
    private RelativeLayout rlTime;
    /**
     * The constructor never sets hour or minute, so both lists start at 0.
     */
    private int year, hour, minute;

    private Calendar selectDate;//选择的时间
    private Calendar minDate;//最小时间
    private Calendar maxDate;//最大时间
    private OnSelectData clickDate; //选中时间回调

    boolean isShowTime;

    public CalendarSelectDialog(Context context, Calendar minDate, Calendar maxDate, Calendar selectDate, OnSelectData clickDate) {
        super(context);
        // All three dates must be non-null, because initData reads their year, month and day.
        this.selectDate = selectDate;
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.clickDate = clickDate;
        initView(context);
        initDialog();
        initData();
    }

    /**
     * Only toggles the time label. Once the label is shown, tapping it opens the time panel, but
     * picks there never reach the confirmed result.
     */
    public void isShowTime(boolean showTime) {
        tvTime.setVisibility(showTime ? View.VISIBLE : View.GONE);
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
        tvTime = mLayout.findViewById(R.id.tv_calendar_time);
        rlTime = mLayout.findViewById(R.id.rl_calendar_time);
        //年
        tvYear = mLayout.findViewById(R.id.tv_calendar_year);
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
        // Opens the year list without closing the time panel; selectYear hides the list again
        // after a pick.
        tvYear.setOnClickListener(v -> {
            recyclerYear.setVisibility(View.VISIBLE);
        });
        tvTime.setOnClickListener(v -> {
            rlTime.setVisibility(View.VISIBLE);
        });

        //日历年份变化
        calendarView.setOnYearChangeListener(new CalendarView.OnYearChangeListener() {
            @Override
            public void onYearChange(int year) {
                // Keeps year in step when the calendar pages into another year, so selectYear can
                // skip repeats, and moves the year list to match.
                CalendarSelectDialog.this.year = year;
                recyclerYear.changeYear(CalendarSelectDialog.this.year);
            }
        });
        tvCancle.setOnClickListener(v -> this.dismiss());

        tvSure.setOnClickListener(v -> {
            // Passes only the Calendar in selectDate; the hour and minute fields are not included.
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
        // The lower year is max(1901, minDate's year) for both this list and the calendar range
        // below, while the range keeps minDate's month and day. A minDate of 2020-03-10 starts the
        // range at 2020-03-10, but 1850-03-10 starts it at 1901-03-10.
        recyclerYear.init(Math.max(MINYEAE, minDate.getYear()), maxDate.getYear(), year, this);

        recylerHour.init(hour, this);

        recylerMinute.init(minute, this);


        //设置日期
        calendarView.setRange(Math.max(MINYEAE, minDate.getYear()), minDate.getMonth(), minDate.getDay(), maxDate.getYear(), maxDate.getMonth(), maxDate.getDay());
        //选择
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
                // Shown when the tapped day falls outside the minDate to maxDate span.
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
        // Pages to the starting date after the range is set.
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
        // A new year opens the calendar on 1 January of that year, within the range set in
        // initData.
        calendarView.scrollToCalendar(year, 1, 1);
    }

    @Override
    public void selectedMinute(int time) {
        // Only the field changes here; the time label is not rewritten.
        if (this.minute == time) {
            return;
        }
        this.minute = time;
    }

    @Override
    public void selectedHour(int time) {
        // Only the field changes here; the time label is not rewritten.
        if (this.hour == time) {
            return;
        }
        this.hour = time;
    }


    public interface OnSelectData {
        /**
         * Receives the confirmed day as the Calendar object held in selectDate.
         */
        void selectData(Calendar selectDate);
    }
}
