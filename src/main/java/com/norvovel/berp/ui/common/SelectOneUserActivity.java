/*
 * Lets the user pick one employee from a grouped list fetched with userTree, then hands the pick
 * back to the calling activity as JSON. The outer RecyclerView shows one row per group, and each
 * row holds its own nested RecyclerView of people. The chosen person lives in the activity field
 * selectBean, which the nested adapters read when binding and write when a row is tapped. The list
 * is fetched again on every onResume, and the confirm button finishes only once selectBean is set.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norvovel.berp.R;
import com.norvovel.berp.app.BaseActivity;
import com.norvovel.berp.bean.SUserBean;
import com.norvovel.berp.bean.UserTreeBean;
import com.norvovel.berp.interfaces.Respo;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.utils.Glider;
import com.norvovel.berp.utils.IToast;
import com.norvovel.berp.view.RecycleViewDivider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectOneUserActivity extends BaseActivity {

    RecyclerView recyclerView;

    /**
     * Starts the picker with request code 703. The caller's onActivityResult should match that
     * code and result code 200, then read the "json" extra.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SelectOneUserActivity.class);
        activity.startActivityForResult(intent, 703);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithTitle("选择员工", R.layout.a_selectallpersion);
        recyclerView = findViewById(R.id.recycler_selectpersion);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        // With nothing chosen, the confirm button shows a toast and the screen stays open.
        // Otherwise it serializes selectBean with Gson into the "json" extra of the launching
        // Intent itself, so any extras that came in are sent back too, and finishes with result
        // code 200.
        findViewById(R.id.tv_select).setOnClickListener(v -> {
            if (selectBean == null) {
                IToast.show("请选择");
                return;
            }
            Intent intent = getIntent();
            intent.putExtra("json", new Gson().toJson((selectBean)));
            setResult(200, intent);
            finish();
        });
    }

    @Override
    protected void onResume() {
        // Reloads the tree each time the screen resumes and replaces the outer adapter. selectBean
        // survives the reload and is matched by id, so the chosen person stays checked.
        getData();
        super.onResume();
    }


    private void getData() {
        Map<String, String> mp = new HashMap<>();
        // On failure def does nothing, and a null bean or null data in suc leaves the current
        // adapter as it was. The list therefore stays empty until a load succeeds.
        HttpC.Companion.req(HttpC.Companion.createApi().userTree(), new Respo<UserTreeBean>() {
            @Override
            public void suc(UserTreeBean bean, int code) {
                if (bean != null && bean.getData() != null)
                    recyclerView.setAdapter(new SelectAdapter(bean.getData()));
            }

            @Override
            public void def(String msg, int code) {

            }
        });

    }

    /**
     * The single chosen person, shared by the confirm button and every nested adapter; null until
     * the first row tap.
     */
    SUserBean selectBean;

    /**
     * Outer adapter with one item per group from the response data; each bind creates a fresh
     * nested adapter for that group's children.
     */
    class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.SelectHolder> {

        List<UserTreeBean.DataDTO> persionBeans;

        public SelectAdapter(List<UserTreeBean.DataDTO> persionBeans) {
            this.persionBeans = persionBeans;
        }

        @NonNull
        @Override
        public SelectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SelectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_allpersion, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SelectHolder holder, int position) {
            // Groups with null or empty children stay in the list but are set to GONE, so they
            // keep their adapter position without taking space. The else branch must set VISIBLE
            // again because the holder may be recycled from a hidden group.
            if (persionBeans.get(position).getChildren() == null || persionBeans.get(position).getChildren().size() == 0) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(persionBeans.get(position).getName());
                holder.recyclerAuth.setAdapter(new SelectItemAdapter(persionBeans.get(position).getChildren(), holder.ivCheck));
            }
        }

        @Override
        public int getItemCount() {
            return persionBeans.size();
        }

        class SelectHolder extends RecyclerView.ViewHolder {

            TextView tvTitle;
            TextView ivCheck;
            RecyclerView recyclerAuth;

            public SelectHolder(@NonNull View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_item_allpersion_title);
                ivCheck = itemView.findViewById(R.id.iv_check);
                recyclerAuth = itemView.findViewById(R.id.recycler_auth);
                // The group-level check view is kept INVISIBLE, so it still holds its space; only
                // the per-person check images change.
                ivCheck.setVisibility(View.INVISIBLE);
                // The decoration and layout manager are set once here rather than in
                // onBindViewHolder, so a recycled holder does not stack another divider each time
                // it is bound.
                recyclerAuth.addItemDecoration(new RecycleViewDivider(getContext(), RecyclerView.VERTICAL, 0.5f,
                        getContext().getResources().getColor(R.color.ee),0));

                recyclerAuth.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            }
        }

    }

    /**
     * Nested adapter for one group's people; a tap sets the shared selectBean and redraws this
     * adapter.
     */
    class SelectItemAdapter extends RecyclerView.Adapter<SelectItemAdapter.SelectSubHolder> {

        List<SUserBean> listbean;
        TextView checkIcon;

        public SelectItemAdapter(List<SUserBean> listbean, TextView checkIcon) {
            this.listbean = listbean;
            this.checkIcon = checkIcon;
        }

        @NonNull
        @Override
        public SelectItemAdapter.SelectSubHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SelectSubHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_allpersion_sub, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SelectItemAdapter.SelectSubHolder holder, int position) {
            SUserBean bean = listbean.get(position);
            holder.tvName.setText(bean.getName());
            holder.tvStaff.setText(bean.getRoleName());
            Glider.INSTANCE.loadHead(holder.itemView.getContext(), holder.ivHead, bean.getImageUrl());
            // Compares ids, not object references, so the check mark still appears after onResume
            // rebuilds the list from new bean objects. newproduct_icon1 marks the chosen row and
            // newproduct_icon2 marks every other row.
            if (selectBean != null && bean.getId().equals(selectBean.getId())) {
                holder.ivCheck.setImageResource(R.mipmap.newproduct_icon1);
            } else {
                holder.ivCheck.setImageResource(R.mipmap.newproduct_icon2);
            }
            // The lambda captures this row's bean. notifyDataSetChanged rebinds the rows of this
            // nested adapter so their check images follow the new choice.
            holder.itemView.setOnClickListener(v -> {
                selectBean = bean;
                notifyDataSetChanged();
            });

        }


        @Override
        public int getItemCount() {
            // A null children list counts as zero rows.
            return listbean == null ? 0 : listbean.size();
        }

        class SelectSubHolder extends RecyclerView.ViewHolder {
            ImageView ivHead;
            TextView tvName, tvStaff;
            ImageView ivCheck;

            public SelectSubHolder(@NonNull View itemView) {
                super(itemView);
                ivHead = itemView.findViewById(R.id.iv_head);
                tvName = itemView.findViewById(R.id.tv_item_allpersion_sub_name);
                tvStaff = itemView.findViewById(R.id.tv_staff);
                ivCheck = itemView.findViewById(R.id.iv_check);
            }

        }
    }
}
