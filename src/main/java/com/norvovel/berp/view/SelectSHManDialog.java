/*
 * Bottom-anchored, full-width action dialog offering next, previous, delete and cancel. Each of
 * the first three calls the matching onClickDialog method and then dismisses. Cancel only
 * dismisses.
 */
package com.norvovel.berp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvovel.berp.R;

public class SelectSHManDialog extends Dialog {
    View mLayout;
    TextView tvNext, tvPre, tvDelete, tvCancle;
    onClickDialog clickDialog;

    public interface onClickDialog {
        void next();

        void previous();

        void delete();
    }

    /**
     * clickDialog must be non-null, because the button listeners call it without a check.
     */
    public SelectSHManDialog(Context context, onClickDialog clickDialog) {
        super(context);
        this.clickDialog = clickDialog;

        mLayout = View.inflate(context, R.layout.v_select_addordelete, null);
        tvNext = mLayout.findViewById(R.id.tv_selectpersion_next);
        tvPre = mLayout.findViewById(R.id.tv_selectpersion_pre);
        tvDelete = mLayout.findViewById(R.id.tv_selectpersion_delete);
        tvCancle = mLayout.findViewById(R.id.tv_selectpersion_cancel);

        setContentView(mLayout);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);//显示在最底部

        // Zero decor padding together with MATCH_PARENT width lets the sheet span the screen from
        // edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        window.getDecorView().setBackgroundColor(0xFFFFFF00);

        tvNext.setOnClickListener(v -> {
            // The callback runs before dismiss, so the host reacts while the dialog is still
            // showing.
            clickDialog.next();
            dismiss();
        });
        tvPre.setOnClickListener(v -> {
            clickDialog.previous();
            dismiss();
        });
        tvDelete.setOnClickListener(v -> {
            clickDialog.delete();
            dismiss();
        });
        tvCancle.setOnClickListener(v -> dismiss());


    }


    @Override
    public void show() {
        super.show();
        // Runs after super.show() so that the window background turns transparent and only the
        // layout's own background is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
