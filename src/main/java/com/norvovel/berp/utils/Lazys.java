/*
 * Small view helpers for check marks, input limits, a call prompt, shared click listeners and
 * opening a link in another app.
 */
package com.norvovel.berp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;

import com.norvovel.berp.R;
import com.norvovel.berp.view.MyAlertDialog;

/**
 * Small UI helpers.
 */
public class Lazys {

    /** Check mark at the start of the text: newproduct_icon1 checked, newproduct_icon2 not. */
    public static void setStartDrawable(boolean checked, TextView tv) {
        tv.setCompoundDrawablesWithIntrinsicBounds(checked ? R.mipmap.newproduct_icon1 : R.mipmap.newproduct_icon2, 0, 0, 0);
    }

    public static void setMaxNumber(EditText et, int max) {
        // Replaces every existing filter on the field, including any price filter set earlier.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    /** Lets through only an amount: digits with at most one point and two decimals. */
    public static InputFilter createPriceInputFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            // Builds the text as it would look after this edit by splicing the input into the kept
            // parts of the old text, then checks the whole result.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            // Null accepts the edit and "" drops it. For example, "12.3" plus "4" gives "12.34",
            // which passes; a further "5" would give "12.345", which is refused. An emptied field
            // still matches.
            return result.matches("\\d*(\\.\\d{0,2})?") ? null : "";
        };
    }

    public static void showCall(String phone, Context context) {
        // The empty name leaves only the number in the title.
        showCall(phone, "", context);
    }

    /** Asks, then opens the dialer with the number. */
    public static void showCall(String phone, String name, Context context) {
        new MyAlertDialog.Builder(context)
                .setTitle("拨打" + (name == null ? "" : name) + "电话 " + phone + "？")
                .setLeftText("取消")
                .setRightText("拨打")
                .setSureClick(v -> context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))))
                .create()
                .show();
    }

    public static void setClick(View.OnClickListener listener, View... views) {
        for (View v : views) {
            v.setOnClickListener(listener);
        }
    }

    /** Opens the file's address in the browser, which shows or downloads the PDF. */
    public static void openPDFInBrowser(Context context, String url) {
        // If no installed app handles the address, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
