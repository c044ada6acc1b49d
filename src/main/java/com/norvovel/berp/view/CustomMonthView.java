/*
 * Custom day-cell painter for the calendar library's MonthView. The base class calls the three
 * draw hooks for each day cell and passes the cell's top-left x and y. This class decides how a
 * selected cell, a day's scheme badge and the day number look. The constructor prepares two paints
 * and the pixel sizes they share, so the draw methods only read fields. Item size, the text
 * baseline and the day-number paints come from the base class.
 */
package com.norvovel.berp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class CustomMonthView extends MonthView {

    /**
     * Badge circle radius in px, taken from 7dp; at density 2 it is (int)(14+0.5)=14.
     */
    private float mRadio;
    private Paint mTextPaint = new Paint();
    private Paint mSchemeBasicPaint    = new Paint();
    /**
     * Baseline offset of the badge text below the cell's padded top. It is built from
     * mSchemeBasicPaint's font metrics plus 1dp, not from mTextPaint's.
     */
    private float mSchemeBaseLine;
    /**
     * Inset in px (4dp), used by both the selection rectangle and the badge.
     */
    private int   mPadding;

    public CustomMonthView(Context context) {
        super(context);

        //calendar text
        mTextPaint.setTextSize(dipToPx(context, 8));
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);

        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setColor(0xffED5353);
        mSchemeBasicPaint.setFakeBoldText(true);

        mRadio = dipToPx(getContext(), 7);
        mPadding = dipToPx(getContext(),4);
        Paint.FontMetrics metrics = mSchemeBasicPaint.getFontMetrics();
        mSchemeBaseLine = mRadio - metrics.descent + (metrics.bottom - metrics.top) / 2 + dipToPx(getContext(), 1);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // The rectangle is inset by mPadding on every side with 12px corner radii, so selections
        // in neighbouring cells never touch; the true result goes back to MonthView.
        mSelectedPaint.setStyle(Paint.Style.FILL);
        // 绘制 圆角矩形
        canvas.drawRoundRect(x+mPadding,y+mPadding,
                x+mItemWidth-mPadding,y+mItemHeight-mPadding,12,12,
                mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        // Each day carries its own badge colour, so the shared paint is recoloured on every call.
        // With mItemWidth 100, mPadding 8 and mRadio 14, the circle centre sits at x+85, y+22,
        // near the cell's top-right corner.
        mSchemeBasicPaint.setColor(calendar.getSchemeColor());
        // 绘制 小圆圈
        canvas.drawCircle(x + mItemWidth - mPadding- mRadio /2, y + mPadding + mRadio, mRadio, mSchemeBasicPaint);
        // 绘制 小圆圈 中的文字
        canvas.drawText(calendar.getScheme(),
                x + mItemWidth - mPadding - mRadio /2-getTextWidth(calendar.getScheme())/2,y +mPadding+mSchemeBaseLine, mTextPaint);
    }
    /**
     * Measures text in mTextPaint. The badge text is moved left by half this width because
     * mTextPaint keeps the default left alignment; the shift centres it on the circle.
     */
    private float getTextWidth(String text){
        return mTextPaint.measureText(text);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        /*因为日历每个item的宽高是统一的，这里可以简化，取出item中心点*/
        int cx = x + mItemWidth / 2;
        // A selected day always uses mSelectTextPaint. Otherwise today's paint wins, and the
        // scheme and plain branches differ only in using mSchemeTextPaint instead of
        // mCurMonthTextPaint for current-month days.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + y,
                    mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + y,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + y,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    /**
     * dp转px
     *
     * @param context context
     * @param dipValue 单位 dp
     * @return 像素
     */
    static int dipToPx(Context context, float dipValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating, which holds for
        // non-negative values: 7dp at density 1.5 gives 10.5+0.5=11 rather than 10.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
