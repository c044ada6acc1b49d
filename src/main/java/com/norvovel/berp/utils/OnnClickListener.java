/*
 * Base click listener that passes a click to onSingleClick only when more than timeInterval
 * milliseconds (2000 by default) have passed since the last click it passed on.
 */
package com.norvovel.berp.utils;

import android.view.View;

public abstract class OnnClickListener implements View.OnClickListener {

    private long timeInterval = 2000;
    // 上次点击的时间
    private long mLastClickTime;

    /**
     * @param timeInterval 时间间隔
     */
    public OnnClickListener(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public OnnClickListener() {
    }

    protected abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();
        // The comparison is strict, so a click exactly timeInterval later is dropped. Dropped
        // clicks leave mLastClickTime unchanged, and the first click always passes because the
        // field starts at 0.
        if (nowTime - mLastClickTime > timeInterval) {
            onSingleClick(v);
            mLastClickTime = nowTime;
        }
    }

}
