// Small working replacement of SmartRefreshLayout 1.0.5's RefreshHeader (with RefreshInternal's members), written from the app's callers.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/** A header view that SmartRefreshLayout shows above its content and tells how far it is pulled. */
public interface RefreshHeader {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Called once the header has been measured: height is the pull needed to refresh. */
    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    boolean isSupportHorizontalDrag();

    /** Called while the finger pulls; percent is offset / height. */
    void onPulling(float percent, int offset, int height, int extendHeight);

    /** Called while the header springs back after the finger has let go. */
    void onReleasing(float percent, int offset, int height, int extendHeight);

    /** Called when the finger lets go past the height, before refreshing starts. */
    void onReleased(RefreshLayout refreshLayout, int height, int extendHeight);

    /** Called when refreshing starts. */
    void onStartAnimator(RefreshLayout refreshLayout, int height, int extendHeight);

    /** Called on finishRefresh; returns the delay in ms before the header closes. */
    int onFinish(RefreshLayout refreshLayout, boolean success);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
