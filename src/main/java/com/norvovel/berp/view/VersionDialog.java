/*
 * Notice dialog that binds its views with ButterKnife and closes from its own button.
 */
package com.norvovel.berp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.norvovel.berp.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Notice dialog (new version and the like): title, content and a close button.
 */
public class VersionDialog extends Dialog {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_des)
    TextView tvDes;
    @BindView(R.id.tv_close)
    TextView tvClose;

    public VersionDialog(Context context, String title, String content) {
        super(context);
        // Must come before setContentView, or the window feature can no longer be changed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v_version);
        // Binding needs the inflated layout, so it follows setContentView.
        ButterKnife.bind(this);
        tvTitle.setText(title);
        tvDes.setText(content);
        tvClose.setOnClickListener(v -> dismiss());
    }

    @Override
    public void show() {
        super.show();
        // The window exists only after show, and clearing its background lets the layout's own
        // shape show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
