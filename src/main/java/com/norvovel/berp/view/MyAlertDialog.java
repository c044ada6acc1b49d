/*
 * Builds a confirm dialog with a title and two buttons. The Builder constructor inflates the
 * layout and finds its three text views. The setters fill in text or store click listeners.
 * create() wires both buttons and returns the dialog, which a back press can cancel but an outside
 * touch cannot.
 */
package com.norvovel.berp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvovel.berp.R;

public class MyAlertDialog extends Dialog {

    public MyAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        // Clears the window background after showing, so only the layout's own background appears.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static class Builder {

        private MyAlertDialog mDialog;
        private TextView tvRight;
        private TextView tvLeft;
        private TextView tvTitle;

        private View mLayout;

        private View.OnClickListener mCancelListener;
        private View.OnClickListener mSureClickListener;

        public Builder(Context context) {
            mDialog = new MyAlertDialog(context);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = layoutInflater.inflate(R.layout.v_common_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            tvTitle = mLayout.findViewById(R.id.tv_dialog_title);
            tvRight = mLayout.findViewById(R.id.tv_dialog_right);
            tvLeft = mLayout.findViewById(R.id.tv_dialog_left);

        }



        public Builder setTitle(String title) {
            tvTitle.setText(title);
            return this;
        }

        public Builder setRightText(String text) {
            tvRight.setText(text);
            return this;
        }

        public Builder setLeftText(String text) {
            tvLeft.setText(text);
            return this;
        }

        public Builder setCancelClick(View.OnClickListener listener) {
            this.mCancelListener = listener;
            return this;
        }

        public Builder setSureClick(View.OnClickListener listener) {
            this.mSureClickListener = listener;
            return this;
        }

        public MyAlertDialog create() {

            // The listener fields are read at click time, so a setCancelClick or setSureClick made
            // after create() still applies; a null listener just means the button only dismisses.
            tvLeft.setOnClickListener(view -> {
                if(mCancelListener != null){
                    // The listener runs first, then the dialog is dismissed whatever the listener
                    // did.
                    mCancelListener.onClick(view);
                }
                mDialog.dismiss();
            });

            // The right button uses the same order: its listener runs, then the dialog is
            // dismissed.
            tvRight.setOnClickListener(view -> {
                if(mSureClickListener != null){
                    mSureClickListener.onClick(view);
                }
                mDialog.dismiss();
            });

            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }

    }
}
