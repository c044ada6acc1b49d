// Small working replacement of calendarview's (com.haibin.calendarview) MonthView, written from the app's callers.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * One month as a grid of 6 rows by 7 days (Sunday first), days of the months around it included.
 * Subclasses draw the cells through onDrawSelected, onDrawScheme and onDrawText; a tap on a day
 * goes to the CalendarView.
 */
public class MonthView extends View {

    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mSelectedPaint = new Paint();

    CalendarView mCalendarView;
    List<Calendar> mItems;

    /**
     * This class is concrete, with default drawing, while the library's MonthView is abstract and
     * its subclasses must implement onDrawSelected, onDrawScheme and onDrawText.
     */
    public MonthView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        float textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        mItemHeight = (int) (48 * density);
        // Colors, text size and row height are fixed here; the library reads them from
        // CalendarView's layout attributes.
        setUp(mCurMonthTextPaint, 0xFF333333, textSize);
        setUp(mOtherMonthTextPaint, 0xFFCCCCCC, textSize);
        setUp(mCurDayTextPaint, 0xFFED5353, textSize);
        setUp(mSchemeTextPaint, 0xFF333333, textSize);
        setUp(mSelectTextPaint, 0xFFFFFFFF, textSize);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF1E88E5);
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
    }

    private static void setUp(Paint paint, int color, float textSize) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(textSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mItemWidth = (width - getPaddingLeft() - getPaddingRight()) / 7;
        setMeasuredDimension(width, 6 * mItemHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems == null) return;
        Calendar selected = mCalendarView.getSelected();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = getPaddingLeft() + (i % 7) * mItemWidth;
            int y = getPaddingTop() + (i / 7) * mItemHeight;
            boolean isSelected = selected != null && selected.key() == calendar.key();
            boolean hasScheme = !TextUtils.isEmpty(calendar.getScheme());
            if (hasScheme) {
                boolean drawScheme = !isSelected || onDrawSelected(canvas, calendar, x, y, true);
                if (drawScheme) onDrawScheme(canvas, calendar, x, y);
            } else if (isSelected) {
                onDrawSelected(canvas, calendar, x, y, false);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    /** Draws the selected day's background; returning true lets its scheme be drawn too. */
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 2f - 4, mSelectedPaint);
        return false;
    }

    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        Paint paint = isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint
                : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint;
        canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mItems != null && mItemWidth > 0) {
            int column = (int) ((event.getX() - getPaddingLeft()) / mItemWidth);
            int row = (int) ((event.getY() - getPaddingTop()) / mItemHeight);
            if (column >= 0 && column < 7 && row >= 0 && row < 6) {
                mCalendarView.onDayClick(mItems.get(row * 7 + column));
            }
        }
        return true;
    }
}
