/*
 * Reserves a gap after each item of a linear RecyclerView and paints a divider in that gap between
 * visible items. The orientation chosen at construction picks both the side of the gap and the
 * draw method. The divider can come from a Drawable, a filled Paint rectangle, or both: whichever
 * of mDivider and mPaint is non-null gets drawn.
 */
package com.norvovel.berp.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private int mOrientation;
    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };
    private Drawable mDivider;
    private Paint mPaint;
    /**
     * The gap thickness in pixels; it stays 2 unless a drawable constructor or a height
     * constructor replaces it.
     */
    private int mDividerHeight = 2;
    private int mMargin = 0;

    public RecycleViewDivider(Context context, int orientation) {

        // Only LinearLayoutManager.VERTICAL or HORIZONTAL is accepted; any other value throws.
        if (orientation != LinearLayoutManager.VERTICAL
                && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;

        // Loads the theme's android:listDivider drawable. Every other constructor chains here, so
        // this drawable is the default.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * 自定义分割线
     */
    public RecycleViewDivider(Context context,int mOrientation, int drawableId) {
        this(context,mOrientation);
        mDivider = ContextCompat.getDrawable(context, drawableId);
        // The gap becomes the drawable's intrinsic height, which horizontal lists also use as the
        // gap width.
        mDividerHeight = mDivider.getIntrinsicHeight();
    }
    public RecycleViewDivider(Context context) {
        this(context,LinearLayoutManager.VERTICAL,5,context.getResources().getColor(R.color.f7),0);
    }
    /**
     * 自定义分割线颜色
     */
    public RecycleViewDivider(Context context,int mOrientation, float dividerHeight, int color, int marginPix) {
        // The theme drawable loaded by that constructor is kept, so onDraw paints it and then
        // paints this colour rectangle over the same bounds.
        this(context,mOrientation);
        mDividerHeight = dp2px(dividerHeight);
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        // The margin goes through px2dip, so marginPix is scaled by density: 10 at density 3 gives
        // 30 pixels.
        mMargin = px2dip(context,marginPix);
    }

    public static int px2dip(Context context, int px ) {
        // Reads px as a count of dp and returns px × density, truncated to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                px,context.getResources().getDisplayMetrics());
    }
    public static int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating: 5 dp at density 1.5 gives
        // 7.5 + 0.5 = 8 pixels. Uses the system display metrics, not a context.
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mOrientation == LinearLayoutManager.VERTICAL){
            // Reserves space below every item for vertical lists and to the right of every item
            // for horizontal ones, the last item included.
            outRect.set(0, 0, 0, mDividerHeight);
        }else{
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // A vertical list stacks its items, so its dividers are horizontal lines, and the
            // other way round.
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    /**
     * 绘制横向 item 分割线
     */
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft()+mMargin;
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight()-mMargin;
        final int childSize = parent.getChildCount();
        // Stops before the last visible child, so no divider is painted after it.
        for (int i = 0; i < childSize-1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin and is mDividerHeight tall.
            // It spans the parent's width less the padding and mMargin on each side.
            final int top = child.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    /**
     * 绘制纵向 item 分割线
     */
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop()+mMargin;
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom()-mMargin;
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize-1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + layoutParams.rightMargin;
            final int right = left + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
