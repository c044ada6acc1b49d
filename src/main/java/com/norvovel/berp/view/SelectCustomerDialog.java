/*
 * Side-panel customer filter. The user chooses between "mine" and "all", and one entry each from
 * the category, status and level grids, then confirms to pass all four choices to the
 * OnSelectListener. Status options are a fixed list built in the constructor. Category and level
 * come from two asynchronous requests started once the views exist. One RAdapter class serves all
 * three grids, and its type chooses which list and which selection field it reads and writes.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.bean.CategoryListBean;
import com.norvovel.berp.interfaces.Respo;
import com.norvovel.berp.net.HttpC;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class SelectCustomerDialog extends Dialog {
    private RecyclerView categoryRecyclerView, levelRecyclerView, statusRecyclerView;//客户分类 级别
    private View mLayout;
    private List<CategoryListBean.DataBean> categoryBeans = new ArrayList<>();
    private List<CategoryListBean.DataBean> levelBeans = new ArrayList<>();
    private List<CategoryListBean.DataBean> statusBeans = new ArrayList<>();
    /**
     * These stay null until their request succeeds, so confirming earlier, or after a failed
     * request, passes null for category or level.
     */
    private CategoryListBean.DataBean selectCategory, selectLevel;
    private CategoryListBean.DataBean selectStatus;

    RAdapter categoryAdapter, levelAdapter, statusAdapter;
    /**
     * True selects the "my customers" option. tvMy and tvAll in initView toggle it.
     */
    boolean isMy = true;
    OnSelectListener selectListener;

    public interface OnSelectListener {
        void select(boolean isMyCustomer, CategoryListBean.DataBean selectCategory
                , CategoryListBean.DataBean selectStatus, CategoryListBean.DataBean selectLevel);
    }

    public SelectCustomerDialog(Context context, OnSelectListener selectListener) {
        super(context);
        this.selectListener = selectListener;
        statusBeans.add(new CategoryListBean.DataBean("全部", ""));
        statusBeans.add(new CategoryListBean.DataBean("潜在", "0"));
        statusBeans.add(new CategoryListBean.DataBean("已签约", "1"));
        statusBeans.add(new CategoryListBean.DataBean("已解约", "2"));
        // Status defaults to the first, catch-all entry, whose second argument is empty.
        selectStatus = statusBeans.get(0);

        // Order matters: initView creates the recyclers and adapters that the getData callbacks
        // attach, and initDialog installs the inflated layout as the content.
        initView(context);
        initDialog();
        getData();
    }

    void getData() {
        // The two requests run independently and may finish in either order. On success, each
        // callback replaces its list with the response data, inserts a catch-all entry at index 0,
        // selects it, and only then attaches the adapter, so the grid stays empty until data
        // arrives. On failure nothing happens: the grid has no adapter and the selection stays
        // null.
        HttpC.Companion.req(HttpC.Companion.createApi().categoryList(), new Respo<CategoryListBean>() {
            @Override
            public void suc(CategoryListBean listBean, int code) {
                categoryBeans = listBean.getData();
                // Inserting here shifts the server entries by one, so for example three categories
                // become four cells with the catch-all first.
                categoryBeans.add(0, new CategoryListBean.DataBean("全部", ""));
                selectCategory = categoryBeans.get(0);
                categoryRecyclerView.setAdapter(categoryAdapter);
            }

            @Override
            public void def(String err, int code) {

            }
        });

        HttpC.Companion.req(HttpC.Companion.createApi().levelList(), new Respo<CategoryListBean>() {
            @Override
            public void suc(CategoryListBean listBean, int code) {
                levelBeans = listBean.getData();
                levelBeans.add(0, new CategoryListBean.DataBean("全部", ""));
                selectLevel = levelBeans.get(0);
                levelRecyclerView.setAdapter(levelAdapter);
            }

            @Override
            public void def(String err, int code) {

            }
        });

    }


    private void initView(Context context) {
        mLayout = View.inflate(context, R.layout.view_select_customer, null);
        categoryRecyclerView = mLayout.findViewById(R.id.recycler_category);
        levelRecyclerView = mLayout.findViewById(R.id.recycler_level);
        statusRecyclerView = mLayout.findViewById(R.id.recycler_status);
        TextView tvMy = mLayout.findViewById(R.id.tv_my);
        TextView tvAll = mLayout.findViewById(R.id.tv_all);
        // The two toggles mirror each other. The tapped one gets the theme colour and light green
        // background, the other gets the grey style, and isMy records which is active.
        tvAll.setOnClickListener(v -> {
            isMy = false;
            tvAll.setTextColor(getContext().getResources().getColor(R.color.theme_color));
            tvAll.setBackgroundResource(R.drawable.corner_bg_green_light);
            tvMy.setTextColor(getContext().getResources().getColor(R.color.grey));
            tvMy.setBackgroundResource(R.drawable.corner4_bg_f7);
        });
        tvMy.setOnClickListener(v -> {
            isMy = true;
            tvMy.setTextColor(getContext().getResources().getColor(R.color.theme_color));
            tvMy.setBackgroundResource(R.drawable.corner_bg_green_light);
            tvAll.setTextColor(getContext().getResources().getColor(R.color.grey));
            tvAll.setBackgroundResource(R.drawable.corner4_bg_f7);
        });
        mLayout.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            selectListener.select(isMy, selectCategory, selectStatus, selectLevel);
            dismiss();
        });


        categoryRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        levelRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        statusRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // Type 0 reads the category list, 1 the status list and 2 the level list. Only the status
        // grid gets its adapter now, because its list is already filled; the success callbacks in
        // getData attach the other two.
        categoryAdapter = new RAdapter(0);
        statusAdapter = new RAdapter(1);
        levelAdapter = new RAdapter(2);
        statusRecyclerView.setAdapter(statusAdapter);

    }

    private void initDialog() {
        setContentView(mLayout);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        window.setGravity(Gravity.END);//显示在右侧

        // Zero decor padding lets the content reach the window edges. The width is 300 dp
        // converted to pixels, for example 900 px at density 3.0.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (300 * getContext().getResources().getDisplayMetrics().density);

        window.setAttributes(layoutParams);

        window.getDecorView().setBackgroundColor(0xFFFFFF00);
    }

    class RAdapter extends RecyclerView.Adapter<RAdapter.RHolder> {
        int type; //0 分类

        public RAdapter(int type) {
            this.type = type;
        }

        @NotNull
        @Override
        public RHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item root's XML layout params are dropped and
            // RecyclerView supplies its defaults.
            return new RHolder(View.inflate(parent.getContext(), R.layout.item_select_customer_view, null));
        }

        @Override
        public void onBindViewHolder(@NotNull RHolder holder, int position) {
            if (type == 0)
                holder.tvName.setText(categoryBeans.get(position).show());
            else if (type == 1)
                holder.tvName.setText(statusBeans.get(position).show());
            else holder.tvName.setText(levelBeans.get(position).show());
            // Each selected bean was taken from the same list, so that element itself matches and
            // is highlighted. The else branches reset recycled holders to the grey style.
            if (type == 0) {
                if (categoryBeans.get(position).equals(selectCategory)) {
                    holder.tvName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
                    holder.tvName.setBackgroundResource(R.drawable.corner_bg_green_light);
                } else {
                    holder.tvName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.grey));
                    holder.tvName.setBackgroundResource(R.drawable.corner4_bg_f7);
                }
            } else if (type == 2) {
                if (levelBeans.get(position).equals(selectLevel)) {
                    holder.tvName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
                    holder.tvName.setBackgroundResource(R.drawable.corner_bg_green_light);
                } else {
                    holder.tvName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.grey));
                    holder.tvName.setBackgroundResource(R.drawable.corner4_bg_f7);
                }
            } else {
                if (statusBeans.get(position).equals(selectStatus)) {
                    holder.tvName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
                    holder.tvName.setBackgroundResource(R.drawable.corner_bg_green_light);
                } else {
                    holder.tvName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.grey));
                    holder.tvName.setBackgroundResource(R.drawable.corner4_bg_f7);
                }
            }
            // The click uses the position from bind time. notifyDataSetChanged rebinds every cell
            // of this grid, so only the newly selected cell is highlighted; the other grids keep
            // their selections and are not redrawn.
            holder.itemView.setOnClickListener(v -> {
                if (type == 0)
                    selectCategory = categoryBeans.get(position);
                else if (type == 1)
                    selectStatus = statusBeans.get(position);
                else selectLevel = levelBeans.get(position);
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            // For category and level, the count includes the inserted catch-all entry.
            if (type == 0)
                return categoryBeans == null ? 0 : categoryBeans.size();
            else if (type == 1)
                return statusBeans == null ? 0 : statusBeans.size();
            else
                return levelBeans == null ? 0 : levelBeans.size();
        }

        class RHolder extends RecyclerView.ViewHolder {
            TextView tvName;

            public RHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
            }
        }

    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() so that, once the window is showing, the panel's window
        // background becomes white.
        getWindow().setBackgroundDrawableResource(android.R.color.white);
    }
}
