/*
 * Shows a contact directory: it asks the server for a user tree once when the screen is created
 * and, if data comes back, lists each group with a nested list of that group's users. The outer
 * adapter draws one row per group and gives each row its own inner adapter built from that group's
 * children. Tapping a user passes their mobile and name to Lazys.showCall. The screen reuses a
 * person-selection layout but hides its confirm button and all check marks, so nothing can be
 * selected.
 */
package com.norvovel.berp.ui.mine;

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

import com.norvovel.berp.R;
import com.norvovel.berp.app.BaseActivity;
import com.norvovel.berp.bean.SUserBean;
import com.norvovel.berp.bean.UserTreeBean;
import com.norvovel.berp.interfaces.Respo;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.utils.Glider;
import com.norvovel.berp.utils.Lazys;
import com.norvovel.berp.view.RecycleViewDivider;

import java.util.List;

public class MailListActivity extends BaseActivity {
    RecyclerView recyclerView;
    /**
     * Starts this screen from the given activity; no extras are passed, since all data is fetched
     * from the server.
     */
    public static void launch(Activity activity){
        activity.startActivity(new Intent(activity,MailListActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithTitle("通讯录",R.layout.a_selectallpersion);
        recyclerView=findViewById(R.id.recycler_selectpersion);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        // The shared layout's confirm button is hidden because this screen only browses contacts
        // and never reads a selection.
        findViewById(R.id.btn_confirm).setVisibility(View.GONE);
        // Called only here, so the list is loaded once per creation and is not refreshed when the
        // screen is resumed.
        getData();

    }

    /**
     * On success with non-null data a fresh SelectAdapter replaces any previous one; on failure
     * nothing is set and the list stays empty.
     */
    private void getData() {
        HttpC.Companion.req(HttpC.Companion.createApi().userTree(), new Respo<UserTreeBean>() {
            @Override
            public void suc(UserTreeBean treeBean, int code) {
                if (treeBean!=null && treeBean.getData()!=null)
                recyclerView.setAdapter(new SelectAdapter(treeBean.getData()));
            }


            // Errors are ignored: no message is shown and no retry is made.
            @Override
            public void def(String msg, int code) {

            }
        });
    }

    /**
     * Outer list: one row per group, each row holding a nested list of that group's users.
     */
    class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.SelectHolder>{
        List<UserTreeBean.DataDTO> persionBeans;

        public SelectAdapter(List<UserTreeBean.DataDTO> persionBeans) {
            this.persionBeans = persionBeans;
        }

        @Override
        public SelectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SelectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_allpersion,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull SelectHolder holder, int position) {
            // A group with null or empty children still takes a position but is hidden, e.g. data
            // [A with 0 users, B with 3] shows only B's title and its 3 users.
            if (persionBeans.get(position).getChildren()==null ||  persionBeans.get(position).getChildren().size()==0) {
                holder.itemView.setVisibility(View.GONE);
                return;
            }
            // Visibility is reset because holders are recycled: one hidden for an empty group may
            // be reused for a non-empty one.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(persionBeans.get(position).getName());

            // A new inner adapter is created on every bind, so the nested list always matches the
            // group at this position.
            holder.recyclerAuth.setAdapter(new SelectItemAdapter(persionBeans.get(position).getChildren(),holder.ivCheck));
        }



        @Override
        public int getItemCount() {
            return persionBeans.size();
        }
        class SelectHolder extends RecyclerView.ViewHolder{
            TextView tvTitle,ivCheck;
            RecyclerView recyclerAuth;

            public SelectHolder(@NonNull View itemView) {
                super(itemView);
                tvTitle=itemView.findViewById(R.id.tv_title);
                ivCheck=itemView.findViewById(R.id.iv_check);
                recyclerAuth=itemView.findViewById(R.id.recycler_auth);
                // The group-level check box is hidden, since this screen has no selection.
                ivCheck.setVisibility(View.INVISIBLE);
                // The divider is added in the constructor rather than in bind, so it is added once
                // per holder and does not stack up when the holder is recycled.
                recyclerAuth.addItemDecoration(new RecycleViewDivider(getContext(),LinearLayoutManager.VERTICAL,0.5f,getContext().getResources().getColor(R.color.ee),0));
                recyclerAuth.setLayoutManager(new LinearLayoutManager(itemView.getContext(),LinearLayoutManager.VERTICAL,false));
            }
        }
    }


    /**
     * Inner list: the users of one group, each shown with name, role and head image.
     */
    class SelectItemAdapter extends RecyclerView.Adapter<SelectItemAdapter.SelectSubHolder>{

        List<SUserBean> listbean;
        TextView iv;//全选框

        public SelectItemAdapter(List<SUserBean> listbean, TextView iv) {
            this.listbean = listbean;
            this.iv = iv;
        }

        @Override
        public SelectSubHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SelectSubHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_allpersion_sub,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull SelectSubHolder holder, int position) {
            final SUserBean bean = listbean.get(position);
            holder.tvName.setText(bean.getName());
            holder.tvStaff.setText(bean.getRoleName());
            Glider.INSTANCE.loadHead(holder.itemView.getContext(),holder.ivHead,bean.getImageUrl());
            // The check mark is hidden and the phone icon shown, marking each row as a call target
            // rather than a selectable item.
            holder.ivCheck.setVisibility(View.GONE);
            holder.ivTell.setVisibility(View.VISIBLE);
            // The bean is captured per bind, so the click always uses the user currently shown in
            // this holder.
            holder.itemView.setOnClickListener(v->
                    Lazys.showCall(bean.getMobile(),bean.getName(),getContext())
            );
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of failing.
            return listbean==null?0:listbean.size();
        }



        class SelectSubHolder extends RecyclerView.ViewHolder{
            ImageView ivHead;
            TextView tvName,tvStaff;
            ImageView ivCheck,ivTell;

            public SelectSubHolder(@NonNull View itemView) {
                super(itemView);
                ivHead=itemView.findViewById(R.id.iv_head);
                tvName=itemView.findViewById(R.id.tv_name);
                tvStaff=itemView.findViewById(R.id.tv_staff);
                ivCheck=itemView.findViewById(R.id.iv_check);
                ivTell=itemView.findViewById(R.id.iv_tell);
            }
        }
    }
}
