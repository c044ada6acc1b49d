/*
 * Builds a loading dialog with an optional text label. The private constructor means instances
 * come only from Builder, whose constructor inflates the layout and sets the dim level. Its
 * create() lets a back press cancel the dialog but not an outside touch.
 */
package com.norvovel.berp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvovel.berp.R;

public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static class Builder {

        private LoadingDialog mDialog;
        private TextView tvTitle;
        private View mLayout;

        public Builder(Context context) {
            mDialog = new LoadingDialog(context);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = layoutInflater.inflate(R.layout.v_loading, null, false);
            tvTitle = mLayout.findViewById(R.id.tv_loading);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Window window = mDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Dims whatever lies behind the dialog window to 0.2, on a scale from 0 (no dimming)
            // to 1 (fully opaque).
            params.dimAmount = 0.2f;
            window.setAttributes(params);
        }



        public Builder setTitle(String title) {
            // The label is made visible only here, so without setTitle it keeps the visibility
            // given in the layout.
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            return this;
        }

        public LoadingDialog create() {
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
