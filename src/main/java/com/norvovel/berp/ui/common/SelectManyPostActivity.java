/*
 * Lets the user pick several posts. It requests roleList, lists each row as department-name, and
 * returns the chosen posts as a JSON array in the json extra with result code 200. selectBean
 * holds the current choice and is shared by the activity and its adapter, and isHave finds a post
 * in it by id. Posts with canDelete 0 are added to the choice on their first bind, and their ids
 * are recorded in preselected. When isFixed is set, those posts cannot be toggled off. The list is
 * fetched again and the adapter replaced on every onResume, while the choice is kept.
 */
package com.norvovel.berp.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norvovel.berp.R;
import com.norvovel.berp.app.BaseActivity;
import com.norvovel.berp.bean.DepartmentListBean;
import com.norvovel.berp.interfaces.Respo;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.utils.IToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectManyPostActivity extends BaseActivity {
    List<DepartmentListBean.DataBean.Department> selectBean = new ArrayList<>();
    /**
     * Lives as long as the activity, so recorded ids survive the refetch in onResume, and a post
     * the user removed is not added again by the next adapter.
     */
    Set<Object> preselected = new HashSet<>();
    RecyclerView recyclerView;
    boolean isFixed;

    /**
     * The caller receives the result in onActivityResult under requestCode; isFixed locks the
     * canDelete-0 posts.
     */
    public static void launch(Activity context, int requestCode, boolean isFixed) {
        Intent intent = new Intent(context, SelectManyPostActivity.class);
        intent.putExtra("isFixed", isFixed);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses the fixed request code 725 and leaves isFixed false.
     */
    public static void launchForReader(Activity context) {
        Intent intent = new Intent(context, SelectManyPostActivity.class);
        context.startActivityForResult(intent, 725);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithTitle("选择岗位", R.layout.a_selectallpersion);
        isFixed = getIntent().getBooleanExtra("isFixed", false);
        recyclerView = findViewById(R.id.recycler_selectpersion);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            if (selectBean == null) {
                IToast.show("请选择");
                return;
            }
            // The launching Intent is reused as the result, so its isFixed extra travels back
            // along with json.
            Intent intent = getIntent();
            intent.putExtra("json", new Gson().toJson(selectBean));
            // The result code is 200 rather than RESULT_OK, so callers must check for 200.
            setResult(200, intent);
            finish();
        });
    }

    @Override
    protected void onResume() {
        // Fetches again on every resume and sets a new adapter each time. selectBean and
        // preselected are kept, so ticks survive the reload.
        getData();
        super.onResume();
    }

    private void getData() {
        HttpC.Companion.req(HttpC.Companion.createApi().roleList(1, 100), new Respo<DepartmentListBean>() {
            @Override
            public void suc(DepartmentListBean bean, int code) {
                // A null body or null data leaves the current list as it is; def ignores failures.
                if (bean == null || bean.getData() == null)
                    return;
                recyclerView.setAdapter(new SelectItemAdapter(bean.getData().getRows()));
            }

            @Override
            public void def(String msg, int code) {
            }
        });
    }

    class SelectItemAdapter extends RecyclerView.Adapter<SelectItemAdapter.SelectSubHolder> {
        List<DepartmentListBean.DataBean.Department> listbean;

        public SelectItemAdapter(List<DepartmentListBean.DataBean.Department> listbean) {
            this.listbean = listbean;
        }

        @Override
        public SelectSubHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SelectSubHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_post, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(SelectSubHolder holder, int i) {
            final DepartmentListBean.DataBean.Department bean = listbean.get(i);
            // The label joins the department name and the post name with a dash, e.g.
            // Sales-Manager.
            holder.tvName.setText(bean.getDepartmentName() + "-" + bean.getName());
            // Posts with canDelete 0 are added to the selection only the first time they are bound;
            // later binds leave them alone, but unscrolled ones are not included.
            if (bean.getCanDelete() == 0 && preselected.add(bean.getId()) && isHave(bean) < 0)
                selectBean.add(bean);
            // The tick comes from selectBean rather than from the bean, so a recycled row shows
            // the right state.
            if (isHave(bean) != (-1)) {
                holder.ivCheck.setImageResource(R.mipmap.newproduct_icon1);
            } else {
                holder.ivCheck.setImageResource(R.mipmap.newproduct_icon2);
            }
            holder.itemView.setOnClickListener(view -> {
                // Only blocks toggling when isFixed; otherwise even canDelete 0 posts can be
                // removed.
                if (isFixed && bean.getCanDelete() == 0)
                    return;
                // Toggles by id: a post found at index i1 is removed at that index, otherwise it
                // is appended. notifyDataSetChanged then redraws every row.
                int i1 = isHave(bean);
                if (i1 < 0)
                    selectBean.add(bean);
                else
                    selectBean.remove(i1);
                notifyDataSetChanged();
            });
        }

        /**
         * Linear search that compares ids with equals and returns the index in selectBean, or -1.
         * The chosen entries' getId must not be null.
         */
        private int isHave(DepartmentListBean.DataBean.Department account) {
            for (int i = 0; i < selectBean.size(); i++) {
                if (selectBean.get(i).getId().equals(account.getId()))
                    return i;
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return listbean == null ? 0 : listbean.size();
        }

        class SelectSubHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            ImageView ivCheck;

            public SelectSubHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                ivCheck = itemView.findViewById(R.id.iv_check);
            }
        }
    }
}
