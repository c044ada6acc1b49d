/*
 * Bottom-sheet dialog that lists items and lets the user pick at most one. The adapter draws
 * beans, row taps change sBean and redraw the list, and the confirm button hands sBean to the
 * OnSelectListener and then closes. Each constructor runs initView before initDialog, because
 * initDialog installs the view tree that initView inflates. canBeNull and the listener can be set
 * after initView, since the click handlers read them only when tapped. canBeNull decides both
 * whether a second tap clears the choice and whether confirm may report null.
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

import java.util.List;

public class CustomSelectDialog<T extends OnnShowListener> extends Dialog {
    private View mLayout;
    private TextView tvTitle, tvSure, tvCancle;
    private RecyclerView recyclerView;
    RAdapter adapter;
    /**
     * Items shown in the list; null shows an empty list. The reference is kept, not copied, so
     * changes the caller makes appear after the next notify.
     */
    private List<T> beans;
    /**
     * Current choice, or null. Rows are highlighted by comparing against it with equals.
     */
    private T sBean;
    private boolean canBeNull;
    /**
     * Called from the confirm button with the chosen item, which is null only when canBeNull is
     * true.
     */
    public interface OnSelectListener<T extends OnnShowListener> {
        void select(T bean);
    }

    private OnSelectListener<T> clickDate;

    /**
     * Leaves canBeNull false, so confirming with nothing chosen closes the dialog without calling
     * the listener.
     */
    public CustomSelectDialog(Context context, String name, OnSelectListener<T> clickDate) {
        super(context);
        initView(context, name);
        this.clickDate = clickDate;
        initDialog();
    }

    public CustomSelectDialog(Context context,boolean canBeNull, String name, OnSelectListener<T> clickDate) {
        super(context);
        initView(context, name);
        this.canBeNull=canBeNull;
        this.clickDate = clickDate;
        initDialog();
    }

    public CustomSelectDialog(Context context, boolean canBeNull, String name, List<T> beans, OnSelectListener<T> onSelectListener) {
        super(context);
        initView(context, name);
        this.canBeNull=canBeNull;
        this.clickDate = onSelectListener;
        this.beans = beans;
        initDialog();
    }

    /**
     * Preselects an item. It shows as checked only if equals matches an entry of beans.
     */
    public void setSelected(T sBean) {
        this.sBean = sBean;
        adapter.notifyDataSetChanged();
    }

    public void setData(List<T> beans) {
        this.beans = beans;
        adapter.notifyDataSetChanged();
    }

    private void initView(Context context, String name) {
        mLayout = View.inflate(context, R.layout.v_select_custom, null);
        tvTitle = mLayout.findViewById(R.id.tv_select_title);
        tvTitle.setText(name);
        recyclerView = mLayout.findViewById(R.id.recycler_customdialog_pro);
        tvCancle = mLayout.findViewById(R.id.tv_distribution_cancel);
        tvSure = mLayout.findViewById(R.id.tv_distribution_sure);

        tvCancle.setOnClickListener(view -> dismiss());
        // Without canBeNull, a null choice skips the listener, but the dialog still closes.
        tvSure.setOnClickListener(view -> {
            if (canBeNull)
                clickDate.select(sBean);
            else if(sBean!=null)
                clickDate.select(sBean);
            dismiss();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, 1f, getContext().getResources().getColor(R.color.ee), 15));
        adapter = new RAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Anchors the window to the bottom edge, drops the decor padding and stretches the width to
     * match the parent, so the sheet spans the screen width. Back and outside taps both cancel it.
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
        // Runs after super.show() and replaces the window background with a transparent drawable.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    class RAdapter extends RecyclerView.Adapter<RAdapter.RHolder> {

        @Override
        public RHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout params on the item layout's root are not
            // applied.
            return new RHolder(View.inflate(parent.getContext(), R.layout.item_depselect, null));
        }

        @Override
        public void onBindViewHolder(RHolder holder, int position) {
            holder.tvName.setText(beans.get(position).show());
            if (beans.get(position).equals(sBean)) {
                holder.tvName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
                holder.ivSelect.setImageResource(R.mipmap.newproduct_icon1);
            } else {
                holder.tvName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.black2));
                holder.ivSelect.setImageResource(R.mipmap.newproduct_icon2);
            }
            // The listener captures position at bind time. This stays correct because every tap
            // calls notifyDataSetChanged, which rebinds all rows.
            holder.itemView.setOnClickListener(view -> {
                if(canBeNull) {
                    // A repeat tap clears the choice only when canBeNull is set and the row holds
                    // the very same instance as sBean (==, not equals). In every other case the
                    // tap makes that row the choice.
                    if (sBean==beans.get(position)) {
                        sBean = null;
                    } else {
                        sBean = beans.get(position);
                    }
                } else {
                    sBean = beans.get(position);
                }
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            // With no list there are simply no rows, so the dialog can be shown before setData.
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
