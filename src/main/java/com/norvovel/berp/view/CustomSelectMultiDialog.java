/*
 * Bottom-sheet dialog that lets the user pick any number of listed items. The adapter draws beans,
 * each row tap adds or removes that item in sBean and redraws, and the confirm button passes sBean
 * to the OnSelectListener and closes. initView creates the empty selection list along with the
 * views, before initDialog installs them, so addSelected works right after construction. canBeNull
 * only affects confirm: when it is set, an empty selection is still reported.
 */
package com.norvovel.berp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.interfaces.OnnShowListener;

import java.util.ArrayList;
import java.util.List;

public class CustomSelectMultiDialog<T extends OnnShowListener> extends Dialog {
    private View mLayout;
    private TextView tvTitle, tvSure, tvCancle;
    private RecyclerView recyclerView;
    RAdapter adapter;
    private List<T> beans;
    /**
     * Chosen items in the order they were added; never null after initView. Membership uses equals
     * through contains and remove.
     */
    private List<T> sBean;
    private boolean canBeNull;
    public interface OnSelectListener<T extends OnnShowListener> {
        /**
         * Receives the dialog's own selection list, not a copy.
         */
        void select(List<T> beans);
    }

    private OnSelectListener<T> clickDate;

    /**
     * canBeNull stays false here, so the listener is never called with an empty list.
     */
    public CustomSelectMultiDialog(Context context, String name, OnSelectListener<T> clickDate) {
        super(context);
        initView(context, name);
        this.clickDate = clickDate;
        initDialog();
    }

    public CustomSelectMultiDialog(Context context, boolean canBeNull, String name, OnSelectListener<T> onSelectListener) {
        super(context);
        initView(context, name);
        this.canBeNull = canBeNull;
        this.clickDate = onSelectListener;
        initDialog();
    }

    public CustomSelectMultiDialog(Context context, boolean canBeNull, String name, List<T> beans, OnSelectListener<T> onSelectListener) {
        super(context);
        initView(context, name);
        this.canBeNull = canBeNull;
        this.clickDate = onSelectListener;
        this.beans = beans;
        initDialog();
    }

    /**
     * Appends without checking for duplicates. An item added twice stays checked after one tap,
     * because remove drops only the first equal entry.
     */
    public void addSelected(T sBean) {
        this.sBean.add(sBean);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the list reference but keeps the selections, so chosen items missing from the new
     * list are still reported on confirm.
     */
    public void setData(List<T> beans) {
        this.beans = beans;
        adapter.notifyDataSetChanged();
    }

    private void initView(Context context, String name) {
        sBean = new ArrayList<>();
        mLayout = View.inflate(context, R.layout.v_select_custom, null);
        tvTitle = mLayout.findViewById(R.id.tv_select_title);
        tvTitle.setText(name);
        recyclerView = mLayout.findViewById(R.id.recycler_customdialog_pro);
        tvCancle = mLayout.findViewById(R.id.tv_distribution_cancel);
        tvSure = mLayout.findViewById(R.id.tv_distribution_sure);

        tvCancle.setOnClickListener(view -> dismiss());
        tvSure.setOnClickListener(view -> {
            if (canBeNull)
                clickDate.select(sBean);
            else if (sBean.size() > 0)
                clickDate.select(sBean);
            dismiss();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, 1f, getContext().getResources().getColor(R.color.ee), 15));
        adapter = new RAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same window setup as the single-choice dialog: bottom-anchored, no decor padding, full
     * width, and cancelable by back or an outside tap.
     */
    private void initDialog() {
        setContentView(mLayout);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        window.getDecorView().setBackgroundColor(0xffffff00);
    }

    @Override
    public void show() {
        super.show();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    class RAdapter extends RecyclerView.Adapter<RAdapter.RHolder> {

        @Override
        public RHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the item root's own layout params are ignored.
            return new RHolder(View.inflate(parent.getContext(), R.layout.item_depselect, null));
        }

        @Override
        public void onBindViewHolder(RHolder holder, int position) {
            holder.tvName.setText(beans.get(position).show());
            // Highlight state is recomputed from sBean on every bind, so a full refresh is enough
            // to redraw all check marks.
            if (sBean.contains(beans.get(position))) {
                holder.tvName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
                holder.ivSelect.setImageResource(R.mipmap.newproduct_icon1);
            } else {
                holder.tvName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.black2));
                holder.ivSelect.setImageResource(R.mipmap.newproduct_icon2);
            }
            // The position captured here stays valid because each toggle triggers
            // notifyDataSetChanged and all rows are bound again.
            holder.itemView.setOnClickListener(view -> {
                if (sBean.contains(beans.get(position)))
                    sBean.remove(beans.get(position));
                else
                    sBean.add(beans.get(position));
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows until setData supplies one.
            return beans == null ? 0 : beans.size();
        }

        class RHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            ImageView ivSelect;

            public RHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_item_depselect);
                ivSelect = itemView.findViewById(R.id.iv_item_depselect);
            }
        }
    }

}
