// Small working replacement of SmartRefreshLayout 1.0.5's SpinnerStyle, written from the app's callers.
package com.scwang.smartrefresh.layout.constant;

/** How the header moves; this replacement always moves it with the content (Translate). */
public enum SpinnerStyle {
    Translate
}
