// Small working replacement of SmartRefreshLayout 1.0.5's RefreshLayout, written from the app's callers.
package com.scwang.smartrefresh.layout.api;

/** The refresh layout as the listeners and the header see it. */
public interface RefreshLayout {
    void setEnableRefresh(boolean enabled);

    void setEnableLoadMore(boolean enabled);

    void finishRefresh();

    void finishLoadMore();

    void finishLoadMore(int delayed);
}
