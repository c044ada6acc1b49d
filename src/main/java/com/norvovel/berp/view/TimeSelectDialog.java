/*
 * Shows a full-width dialog at the bottom of the screen with an hour picker and a minute picker.
 * It keeps the last value each picker reports and passes both to the listener when the confirm
 * view is tapped. Tapping outside, going back or tapping the cancel view closes it without calling
 * the listener.
 */
package com.norvovel.berp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvovel.berp.R;
import com.norvovel.berp.utils.TimeFormat;

public class TimeSelectDialog extends Dialog implements MinuteRecylerView.onSelectMinute, HourRecylerView.onSelectHour {
    private HourRecylerView recylerHour;
    private MinuteRecylerView recylerMinute;

    private TextView tvCancle;
    private TextView tvSure;
    private TextView tvTitle;
    private OnSelectTimeListener clickDate;
    private View mLayout;
    private int hour;
    private int minute;

    public TimeSelectDialog(Context context, int hour, int minute, OnSelectTimeListener clickDate) {
        super(context);
        this.hour = hour;
        this.minute = minute;
        this.clickDate = clickDate;
        // hour and minute must be stored before initView, which passes them to the pickers as
        // their starting values.
        initView(context);
        initDialog();
    }


    public TimeSelectDialog(Context context, OnSelectTimeListener clickDate) {
        super(context);
        // Without given values, the starting time comes from TimeFormat.
        this.hour = TimeFormat.getHour();
        this.minute = TimeFormat.getMinute();

        this.clickDate = clickDate;
        initView(context);
        initDialog();
    }

    private void initView(Context context) {
        mLayout = View.inflate(context, R.layout.v_distribution_time, null);
        tvTitle = mLayout.findViewById(R.id.tv_select_title);
        tvCancle = mLayout.findViewById(R.id.tv_distribution_cancel);
        tvSure = mLayout.findViewById(R.id.tv_distribution_sure);
        recylerHour = mLayout.findViewById(R.id.recycler_date_hour);
        recylerMinute = mLayout.findViewById(R.id.recycler_date_minute);

        tvCancle.setOnClickListener(view -> dismiss());

        tvSure.setOnClickListener(view -> {
            // Sends the values the pickers last reported, or the starting ones if neither moved.
            clickDate.selectTime(hour, minute);
            dismiss();
        });
        recylerHour.init(hour, this);
        recylerMinute.init(minute, this);

    }

    private void initDialog() {
        setContentView(mLayout);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Clearing the decor padding and using MATCH_PARENT width lets the layout span the whole
        // screen width.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        getWindow().getDecorView().setBackgroundColor(Color.YELLOW);

    }

    @Override
    public void show() {
        super.show();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    @Override
    public void selectedMinute(int minute) {

        // A report of the value already held changes nothing.
        if (this.minute == minute) {
            return;
        }

        this.minute = minute;

    }

    @Override
    public void selectedHour(int hour) {

        if (this.hour == hour) {
            return;
        }

        this.hour = hour;

    }


    public interface OnSelectTimeListener {
        void selectTime(int hour, int minute);
    }

    // The forms' names for the same callback.
    public interface onTimeSelectListener extends OnSelectTimeListener {
        /**
         * The default selectTime forwards to this method, so an implementation of this interface
         * can be passed wherever an OnSelectTimeListener is taken.
         */
        void onTimeSelectListener(int hour, int minute);
        default void selectTime(int h, int m) { onTimeSelectListener(h, m); }
    }

    public interface SureOnclick extends OnSelectTimeListener {
        /**
         * Same forwarding as above, to sureClick.
         */
        void sureClick(int hour, int minute);
        default void selectTime(int h, int m) { sureClick(h, m); }
    }

}
