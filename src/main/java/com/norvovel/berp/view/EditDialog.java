/*
 * Text-entry dialog assembled through Builder. The Builder constructor inflates the layout and
 * finds its views, the set* calls configure those views and store callbacks, and create() wires
 * the two buttons and returns the dialog. Call create() before show(), since the buttons get their
 * click handlers only there. The right button reads the text and sends it to whichever callbacks
 * were set; the left one just closes the dialog.
 */
package com.norvovel.berp.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.norvovel.berp.R;

public class EditDialog extends Dialog {

    public EditDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() and swaps the window background for a transparent drawable.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static class Builder {
        private EditDialog mDialog;
        private View mLayout;
        private TextView tvTitle, tvRight, tvLeft;
        private EditText etNum;
        private Switch aSwitch;
        private LinearLayout llCheck;

        public Builder(Context context) {
            mDialog = new EditDialog(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.v_edit_dialog, null, false);
            // The layout is added here so the views can be found, and create() later sets it again
            // as the sole content.
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            etNum = mLayout.findViewById(R.id.ev_editnum_num);
            tvTitle = mLayout.findViewById(R.id.tv_editnum_title);
            tvRight = mLayout.findViewById(R.id.tv_dialog_right);
            tvLeft = mLayout.findViewById(R.id.tv_dialog_left);
            aSwitch = mLayout.findViewById(R.id.switch_show);
            llCheck = mLayout.findViewById(R.id.ll_check);
            // Default cap of 64 characters. setLengh replaces the whole filter array, so only its
            // new length filter remains.
            etNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        }

        public Builder setLengh(int max) {
            etNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
            return this;
        }

        public Builder setTitle(String text) {
            tvTitle.setText(text);
            return this;
        }

        public Builder setInput(int inputType) {
            etNum.setInputType(inputType);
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

        public Builder setHint(String text) {
            etNum.setHint(text);
            return this;
        }

        private OnSelectNum onSelectNum;
        private OnSelectAndShow onSelectAndShow;

        /**
         * Limits the field's width in ems, not the text length; setLengh handles length.
         */
        public Builder setMaxEms(int text) {
            etNum.setMaxEms(text);
            return this;
        }

        public Builder setEdit(String text) {
            etNum.setText(text);
            // Puts the cursor at the end of the prefilled text.
            etNum.setSelection(etNum.getText().length());
            etNum.setFocusable(true);
            return this;
        }

        public Builder setSureClick(OnSelectNum onSelectNum) {
            this.onSelectNum = onSelectNum;
            return this;
        }

        /**
         * Also reveals the row holding the switch, whose checked state is passed as isShow.
         */
        public Builder setSureClickShow(OnSelectAndShow onSelectNum) {
            this.onSelectAndShow = onSelectNum;
            llCheck.setVisibility(View.VISIBLE);
            return this;
        }

        public EditDialog create() {
            tvLeft.setOnClickListener(view -> mDialog.dismiss());
            tvRight.setOnClickListener(view -> {
                String string = etNum.getText().toString();
                // Empty input is ignored and the dialog stays open. When both callbacks are set,
                // both fire, the plain one first.
                if (string.length() == 0)
                    return;
                if (onSelectNum != null)
                    onSelectNum.selectNum(string);
                if (onSelectAndShow != null)
                    onSelectAndShow.selectNum(string, aSwitch.isChecked());
                mDialog.dismiss();
            });
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // Back dismisses the dialog, but a touch outside it does not.
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }

    public interface OnSelectNum {
        void selectNum(String text);
    }

    // FixFormWorkFlowAdapter's name for the same callback.
    public interface SureClickListener extends OnSelectNum {
        void setContent(String s);
        /**
         * Implementers supply only setContent; the inherited selectNum forwards the entered text
         * to it, so an instance can be passed straight to setSureClick.
         */
        default void selectNum(String text) { setContent(text); }
    }

    public interface OnSelectAndShow {
        void selectNum(String text, boolean isShow);
    }
}
