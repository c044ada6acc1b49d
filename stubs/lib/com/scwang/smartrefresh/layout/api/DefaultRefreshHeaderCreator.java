// Small working replacement of SmartRefreshLayout 1.0.5's DefaultRefreshHeaderCreator, written from the app's callers.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/** Makes the header of every SmartRefreshLayout that has none (SmartRefreshLayout.setDefaultRefreshHeaderCreator). */
public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
