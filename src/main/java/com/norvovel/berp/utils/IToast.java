/*
 * Short toast helpers on the app context, so they work without an activity.
 */
package com.norvovel.berp.utils;

import android.widget.Toast;

import com.norvovel.berp.app.BERPApp;

/**
 * Toasts on the application context; call from the main thread.
 */
public class IToast {

    public static void show(String msg) {
        Toast.makeText(BERPApp.Companion.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /** Errors stay a little longer. */
    public static void err(String msg) {
        Toast.makeText(BERPApp.Companion.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /** The last page of a list has been loaded. */
    public static void showEmpty() {
        // Always a short toast, through show.
        show("没有更多数据了");
    }
}
