// Small working replacement of SmartRefreshLayout 1.0.5's RefreshKernel (handed to the header; the app calls nothing on it).
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
