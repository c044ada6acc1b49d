/*
 * Shows a dialog with a title, a number field and two buttons, assembled through the nested
 * Builder. The Builder constructor inflates the layout, finds its widgets and puts an input filter
 * on the field. Each setter changes one of those widgets directly and returns the Builder for
 * chaining. create() wires the buttons and returns the dialog. The left button only dismisses. The
 * right button passes the field's text through Mather.showFloat to the stored OnSelectNum, if
 * there is one, and then dismisses.
 */
package com.norvovel.berp.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvovel.berp.R;
import com.norvovel.berp.utils.Lazys;
import com.norvovel.berp.utils.Mather;

public class InputNumberDialog extends Dialog {

    public InputNumberDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        // The window background is cleared after showing, so only the inflated layout's own
        // drawing is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static class Builder {

        private InputNumberDialog mDialog;
        private TextView tvRight;
        private TextView tvLeft;
        private TextView tvTitle;
        private EditText etNum;

        private View mLayout;

        private  OnSelectNum onSelectNum;

        public Builder(Context context) {
            mDialog = new InputNumberDialog(context);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = layoutInflater.inflate(R.layout.v_editprice_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            etNum = mLayout.findViewById(R.id.ev_editnum_num);
            tvTitle = mLayout.findViewById(R.id.tv_editnum_title);
            tvRight = mLayout.findViewById(R.id.tv_dialog_right);
            tvLeft = mLayout.findViewById(R.id.tv_dialog_left);

            // The filter is set once here and stays in place whatever input type setEtType chooses
            // later.
            etNum.setFilters(new InputFilter[]{Lazys.createPriceInputFilter()});

        }
        public Builder setEtType(int InputType){
            // Takes an input-type flag value, such as those in android.text.InputType; inside this
            // method the parameter name shadows that class.
            etNum.setInputType(InputType);
            return this ;
        }

        /**
         * 设置Title
         */
        public Builder setTitle(String title) {
            tvTitle.setText(title);
            return this;
        }

        /**
         * 设置右边按钮文字
         */
        public Builder setRightText(String text) {
            tvRight.setText(text);
            return this;
        }

        /**
         * 设置左边按钮文字
         */
        public Builder setLeftText(String text) {
            tvLeft.setText(text);
            return this;
        }

        /**
         * 设置数量
         */
        public Builder setNum(String num) {
            etNum.setText(num);
            etNum.setFocusable(true);
            return this;
        }

        /**
         * 点击确定按钮回调
         */
        public Builder setSureClick(OnSelectNum onSelectNum) {
            this.onSelectNum = onSelectNum;
            return this;
        }

        public InputNumberDialog create() {

            tvLeft.setOnClickListener(view -> {
                mDialog.dismiss();
            });

            tvRight.setOnClickListener(view -> {
                String num = etNum.getText().toString();
                // The field and the listener are both read when the click happens, not when
                // create() ran, so a setSureClick made after create() still takes effect.
                if (onSelectNum != null) {
                    onSelectNum.selectNum(Mather.showFloat(num));
                }
                mDialog.dismiss();
            });

            mDialog.setContentView(mLayout);
            // A back press cancels the dialog, but a touch outside it does not.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }

    }

    public interface OnSelectNum{
        void selectNum(String text);
    }

}
