// Small working replacement of SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh.layout), written from the app's callers.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Hosts one content view. A vertical drag that the content can't follow (it is at its top, or at
 * its end) pulls the content: down past the header's height starts a refresh, up past
 * FOOTER_DP starts a load-more. finishRefresh/finishLoadMore move the content back.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout, RefreshKernel {

    private static final float DRAG_RATE = 0.5f;
    private static final int FOOTER_DP = 60;
    private static DefaultRefreshHeaderCreator sHeaderCreator;

    private View mContent;
    private RefreshHeader mHeader;
    private boolean mHeaderInitialized;
    private int mHeaderHeight;
    private final int mFooterHeight;
    private final int mTouchSlop;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private RefreshState mState = RefreshState.None;
    private int mSpinner;
    private float mDownX, mDownY, mDragStartY;
    private boolean mDragging, mDragDown;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    /**
     * Only a header is supported; the library also hosts a footer view, with its own default
     * footer creator, which this stub never adds.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mFooterHeight = (int) (FOOTER_DP * density);
        mHeaderHeight = mFooterHeight;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    @Override
    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    public boolean isEnableRefresh() {
        return mEnableRefresh;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
    }

    public boolean isEnableLoadMore() {
        return mEnableLoadMore;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** As in the library, a load-more listener turns load-more on unless setEnableLoadMore was called. */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
    }

    @Override
    public void finishRefresh() {
        if (mState != RefreshState.Refreshing) return;
        int delay = mHeader != null ? mHeader.onFinish(this, true) : 0;
        setState(RefreshState.RefreshFinish);
        postDelayed(() -> animateSpinner(0, () -> setState(RefreshState.None)), Math.max(0, delay));
    }

    @Override
    public void finishLoadMore() {
        finishLoadMore(0);
    }

    @Override
    public void finishLoadMore(int delayed) {
        postDelayed(() -> {
            if (mState != RefreshState.Loading) return;
            setState(RefreshState.LoadFinish);
            animateSpinner(0, () -> setState(RefreshState.None));
        }, Math.max(0, delayed));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mContent == null && (mHeader == null || child != mHeader.getView())) mContent = child;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHeader == null && sHeaderCreator != null) {
            mHeader = sHeaderCreator.createRefreshHeader(getContext(), this);
            addView(mHeader.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padH = getPaddingLeft() + getPaddingRight(), padV = getPaddingTop() + getPaddingBottom();
        int w = 0, h = 0;
        if (mContent != null && mContent.getVisibility() != GONE) {
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
            w = mContent.getMeasuredWidth();
            h = mContent.getMeasuredHeight();
        }
        int width = resolveSize(Math.max(w + padH, getSuggestedMinimumWidth()), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(Math.max(h + padV, getSuggestedMinimumHeight()), heightMeasureSpec));
        if (mHeader != null) {
            View header = mHeader.getView();
            header.measure(MeasureSpec.makeMeasureSpec(width - padH, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (header.getMeasuredHeight() > 0) mHeaderHeight = header.getMeasuredHeight();
            if (!mHeaderInitialized) {
                mHeaderInitialized = true;
                mHeader.onInitialized(this, mHeaderHeight, mHeaderHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), top = getPaddingTop();
        if (mContent != null) {
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
        }
        if (mHeader != null) {
            View header = mHeader.getView();
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
    }

    /**
     * Drags are caught only by touch interception; the library also takes part in nested scrolling
     * as a NestedScrollingParent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) startDragIfNeeded(ev);
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDragIfNeeded(ev)) {
                    int offset = (int) ((ev.getY() - mDragStartY) * DRAG_RATE);
                    if (mDragDown) {
                        moveSpinner(Math.min(Math.max(0, offset), 2 * mHeaderHeight), true);
                        setState(mSpinner >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    } else {
                        moveSpinner(Math.max(Math.min(0, offset), -2 * mFooterHeight), true);
                        setState(-mSpinner >= mFooterHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Starts a drag when the move is vertical, past the touch slop, and the content can't scroll that way. */
    private boolean startDragIfNeeded(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        if (mContent == null || mState != RefreshState.None
                || Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(ev.getX() - mDownX)) {
            return false;
        }
        float x = ev.getX() - mContent.getLeft(), y = ev.getY() - mContent.getTop();
        if (dy > 0 && mEnableRefresh && !canScroll(mContent, -1, x, y)) {
            mDragDown = true;
        } else if (dy < 0 && mEnableLoadMore && !canScroll(mContent, 1, x, y)) {
            mDragDown = false;
        } else {
            return false;
        }
        mDragging = true;
        mDragStartY = mDownY + (dy > 0 ? mTouchSlop : -mTouchSlop);
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        setState(mDragDown ? RefreshState.PullDownToRefresh : RefreshState.PullUpToLoad);
        return true;
    }

    /** Whether v, or a view of it under (x, y), can still scroll in direction (-1 up, 1 down). */
    private static boolean canScroll(View v, int direction, float x, float y) {
        if (v.getVisibility() != VISIBLE) return false;
        if (v.canScrollVertically(direction)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + v.getScrollX() - child.getLeft(), cy = y + v.getScrollY() - child.getTop();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void release() {
        if (mState == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.RefreshReleased);
            if (mHeader != null) mHeader.onReleased(this, mHeaderHeight, mHeaderHeight);
            animateSpinner(mHeaderHeight, () -> {
                setState(RefreshState.Refreshing);
                if (mHeader != null) mHeader.onStartAnimator(this, mHeaderHeight, mHeaderHeight);
                if (mRefreshListener != null) mRefreshListener.onRefresh(this);
            });
        } else if (mState == RefreshState.ReleaseToLoad) {
            // Load-more starts only from this pull-up release; the library also starts it by
            // itself when the content is scrolled to its end, since its auto load-more is on by
            // default.
            setState(RefreshState.LoadReleased);
            animateSpinner(-mFooterHeight, () -> {
                setState(RefreshState.Loading);
                if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore(this);
            });
        } else {
            animateSpinner(0, () -> setState(RefreshState.None));
        }
    }

    private void animateSpinner(int to, Runnable end) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofInt(mSpinner, to);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(a -> moveSpinner((Integer) a.getAnimatedValue(), false));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                mAnimator = null;
                moveSpinner(to, false);
                end.run();
            }
        });
        mAnimator.start();
    }

    /** Moves content and header by spinner px (positive: pulled down) and tells the header. */
    private void moveSpinner(int spinner, boolean dragging) {
        boolean headerSide = spinner > 0 || mSpinner > 0;
        mSpinner = spinner;
        if (mContent != null) mContent.setTranslationY(spinner);
        if (mHeader == null) return;
        mHeader.getView().setTranslationY(Math.max(0, spinner));
        if (headerSide && mState != RefreshState.Refreshing) {
            float percent = spinner / (float) mHeaderHeight;
            if (dragging) mHeader.onPulling(percent, spinner, mHeaderHeight, mHeaderHeight);
            else mHeader.onReleasing(percent, spinner, mHeaderHeight, mHeaderHeight);
        }
    }

    private void setState(RefreshState state) {
        if (mState == state) return;
        RefreshState old = mState;
        mState = state;
        if (mHeader != null) mHeader.onStateChanged(this, old, state);
    }
}
