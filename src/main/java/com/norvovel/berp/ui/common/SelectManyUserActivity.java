/*
 * Lets the user pick several employees. It fetches userTree and shows one group row per entry that
 * has children, each with a nested list of its users. The picked users come back as a JSON array
 * in the json extra with result code 200. selectBean is shared by the activity, the group adapter
 * and every nested SelectItemAdapter. A user can be toggled alone from a nested list, where isHave
 * matches by id, or a whole group can be added or removed with the group's check box, which
 * follows the group's check flag. Confirm refuses an empty choice with a toast.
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
import com.norvovel.berp.bean.SUserBean;
import com.norvovel.berp.bean.UserTreeBean;
import com.norvovel.berp.interfaces.Respo;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.utils.Glider;
import com.norvovel.berp.utils.IToast;
import com.norvovel.berp.utils.Lazys;
import com.norvovel.berp.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectManyUserActivity extends BaseActivity {


    RecyclerView recyclerView;
    /**
     * Nested rows match entries here by id through isHave, while the group toggle uses contains
     * and remove, which rely on SUserBean's equals.
     */
    List<SUserBean> selectBean = new ArrayList<>();

    public static void launch(Activity context, int requestCode) {
        Intent intent = new Intent(context, SelectManyUserActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    public static void launchForReader(Activity context) {
        Intent intent = new Intent(context, SelectManyUserActivity.class);
        // Uses the fixed request code 705.
        context.startActivityForResult(intent, 705);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithTitle("选择员工", R.layout.a_selectallpersion);
        recyclerView = findViewById(R.id.recycler_selectpersion);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // With nothing picked, confirm shows the please-select toast and the screen stays
            // open.
            if (selectBean == null || selectBean.size() == 0) {
                IToast.show("请选择");
                return;
            }
            // The launching Intent is reused as the result, carrying back any extras it already
            // had.
            Intent intent = getIntent();
            intent.putExtra("json", new Gson().toJson(selectBean));
            // The result code is 200 rather than RESULT_OK, so callers must check for 200.
            setResult(200, intent);
            finish();
        });
    }

    @Override
    protected void onResume() {
        // Fetches again on every resume and swaps in a new adapter. selectBean is kept, so nested
        // ticks survive, while group check flags come from the new data.
        getData();
        super.onResume();
    }

    private void getData() {
        Map<String, Object> map = new HashMap<>();
        HttpC.Companion.req(HttpC.Companion.createApi().userTree(), new Respo<UserTreeBean>() {
            @Override
            public void suc(UserTreeBean o, int code) {
                if (o == null || o.getData() == null)
                    return;
                // A null body or null data leaves the current list as it is; def ignores failures.
                recyclerView.setAdapter(new SelectAdapter(o.getData()));
            }

            @Override
            public void def(String msg, int code) {
            }
        });
    }

    class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.SelectHolder> {
        List<UserTreeBean.DataDTO> persionBeans;

        public SelectAdapter(List<UserTreeBean.DataDTO> persionBeans) {
            this.persionBeans = persionBeans;
        }

        @Override
        public SelectHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SelectHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_allpersion, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(SelectHolder holder, int i) {
            // The group tick follows the entry's check flag, which only the group toggle sets.
            // Picking every user of a group one by one leaves the flag unset.
            if (persionBeans.get(i).isCheck()) {
                Lazys.setStartDrawable(true, holder.ivCheck);
            } else {
                Lazys.setStartDrawable(false, holder.ivCheck);
            }
            // Groups with no children are hidden but still counted by getItemCount, so adapter
            // positions keep matching the data list.
            if (persionBeans.get(i).getChildren() == null || persionBeans.get(i).getChildren().size() == 0) {
                holder.itemView.setVisibility(View.GONE);
                holder.ivCheck.setVisibility(View.INVISIBLE);
                return;
            }
            // Visibility is set back here because a recycled holder may have been hidden for an
            // empty group.
            holder.ivCheck.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(persionBeans.get(i).getName());
            // Each bind builds a new nested adapter over the group's children, so the nested ticks
            // are redrawn from selectBean.
            holder.recyclerAuth.setAdapter(new SelectItemAdapter(persionBeans.get(i).getChildren(), holder.ivCheck));
            holder.ivCheck.setOnClickListener(v -> {
                // i is the position captured when the row was bound.
                if (persionBeans.get(i).isCheck()) {
                    // remove drops the first entry equal to each child, so users who were picked
                    // singly from this group are removed too.
                    for (SUserBean sUserBead : persionBeans.get(i).getChildren()) {
                        selectBean.remove(sUserBead);
                    }
                    persionBeans.get(i).setCheck(false);
                } else {
                    // contains checks by equals, so a child already picked singly is not appended
                    // a second time.
                    for (SUserBean sUserBead : persionBeans.get(i).getChildren()) {
                        if (!selectBean.contains(sUserBead))
                            selectBean.add(sUserBead);
                    }
                    persionBeans.get(i).setCheck(true);
                }
                // Redraws all group rows, and each bind rebuilds its nested adapter, so nested
                // ticks match the new choice.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return persionBeans.size();
        }

        class SelectHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            TextView ivCheck;
            RecyclerView recyclerAuth;

            public SelectHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_title);
                ivCheck = itemView.findViewById(R.id.iv_check);
                recyclerAuth = itemView.findViewById(R.id.recycler_auth);
                // Each nested list draws a thin divider in the ee colour between users.
                recyclerAuth.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL,
                        0.5f, getContext().getResources().getColor(R.color.ee), 0));
                recyclerAuth.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
            }
        }
    }

    class SelectItemAdapter extends RecyclerView.Adapter<SelectItemAdapter.SelectSubHolder> {
        List<SUserBean> listbean;
        TextView iv;

        public SelectItemAdapter(List<SUserBean> listbean, TextView iv) {
            this.listbean = listbean;
            this.iv = iv;
        }

        @Override
        public SelectSubHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SelectSubHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_allpersion_sub, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(SelectSubHolder holder, int i) {
            final SUserBean bean = listbean.get(i);
            holder.tvName.setText(bean.getName());
            holder.tvStaff.setText(bean.getRoleName());
            Glider.INSTANCE.loadHead(holder.itemView.getContext(), holder.ivHead, bean.getImageUrl());
            // The tick follows selectBean by id, so a user added through the group toggle shows as
            // checked here.
            if (isHave(bean) != (-1)) {
                holder.ivCheck.setImageResource(R.mipmap.newproduct_icon1);
            } else {
                holder.ivCheck.setImageResource(R.mipmap.newproduct_icon2);
            }
            holder.itemView.setOnClickListener(view -> {
                // Toggles one user by id: a user found at index i1 is removed at that index,
                // otherwise appended. This does not change the group's check flag.
                int i1 = isHave(bean);
                if (i1 < 0)
                    selectBean.add(bean);
                else
                    selectBean.remove(i1);
                // Redraws only this group's nested list.
                notifyDataSetChanged();

            });
        }

        /**
         * Returns the user's index in selectBean by comparing ids with equals, or -1. The chosen
         * entries' getId must not be null.
         */
        private int isHave(SUserBean account) {
            for (int i = 0; i < selectBean.size(); i++) {
                if (selectBean.get(i).getId().equals(account.getId()))
                    return i;
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            // A null children list gives zero rows here, and the outer adapter already hides such
            // a group.
            return listbean == null ? 0 : listbean.size();
        }

        class SelectSubHolder extends RecyclerView.ViewHolder {
            ImageView ivHead;
            TextView tvName;
            TextView tvStaff;
            ImageView ivCheck;

            public SelectSubHolder(View itemView) {
                super(itemView);
                ivHead = itemView.findViewById(R.id.iv_head);
                tvName = itemView.findViewById(R.id.tv_name);
                tvStaff = itemView.findViewById(R.id.tv_staff);
                ivCheck = itemView.findViewById(R.id.iv_check);
            }
        }
    }
}
