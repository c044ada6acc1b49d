/*
 * Shows a list of shared-information sets and reloads it every time the screen resumes, and again
 * when NoticeView's retry callback runs. Each load shows a loading indicator, requests one page of
 * up to 10 rows, replaces the adapter, and switches NoticeView to a no-data or normal state.
 * Tapping a row opens the file, table or text screen according to the row's type. A search action
 * in the title bar opens the search screen.
 */
package com.norvovel.berp.ui.shareinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvovel.berp.R;
import com.norvovel.berp.app.BaseActivity;
import com.norvovel.berp.bean.ShareInfoMainBean;
import com.norvovel.berp.interfaces.Respo;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.view.NoticeView;

import java.util.List;

public class ShareInfoActivity extends BaseActivity {
    @BindView(R.id.recycler_shareinfomain)
    RecyclerView recyclerShareinfomain;
    /**
     * Never changes in this class, so every load requests page 1.
     */
    private int page=1;
    NoticeView noticeViewHolder;

    public static void launch(Context context){
        context.startActivity(new Intent(context,ShareInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithTitle("信息共享",R.layout.a_shareinfo_main);
        setRightTitle("搜索", R.color.theme_color, v -> ShareInfoSearchActivity.launch(getContext()));
        // Must run after the content view is set, so the RecyclerView exists to be bound, and
        // before that field is used below.
        ButterKnife.bind(this);
        noticeViewHolder = new NoticeView(this);
        // The retry callback reloads the list; the lambda returns null only because the callback
        // must return a value.
        noticeViewHolder.bindWithBase(()->{
            getShareinfoList();
            return null;
        });
        recyclerShareinfomain.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so this is the first load, and it reloads the list
        // when the user returns from a detail screen.
        getShareinfoList();
    }

    private void getShareinfoList() {
        showLoading();
        // Asks for page `page` with 10 rows per page and an empty third argument.
        HttpC.Companion.req(HttpC.Companion.createApi().sharedSetList(page,10,""), new Respo<ShareInfoMainBean>() {
            @Override
            public void suc(ShareInfoMainBean shareInfoMainBean, int code) {
                hideLoading();
                recyclerShareinfomain.setAdapter(new MyAdapter(shareInfoMainBean.getData().getRows()));
                // For example, 0 returned rows gives the NO_DATA state; 3 rows give NORMAL.
                if (recyclerShareinfomain.getAdapter().getItemCount()==0){
                    noticeViewHolder.setState(NoticeView.Companion.getNO_DATA());
                }else {
                    noticeViewHolder.setState(NoticeView.Companion.getNORMAL());
                }
            }

            @Override
            public void def(String msg, int code) {
                hideLoading();
            }
        });
    }
    /**
     * Its fields are filled by ShareInfoActivity$MyHolder_ViewBinding when ButterKnife.bind(this,
     * itemView) runs.
     */
    static class MyHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.tv_shareinfo_salestrain_num)
        TextView tvShareinfoSalestrainNum;
        @BindView(R.id.tv_shareinfo_salestrain_name)
        TextView tvShareinfoSalestrainName;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
    class MyAdapter extends RecyclerView.Adapter<MyHolder>{
        List<ShareInfoMainBean.SsListBean> listBeans;

        public MyAdapter(List<ShareInfoMainBean.SsListBean> listBeans) {
            this.listBeans = listBeans;
        }

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyHolder(View.inflate(getContext(),R.layout.item_shareinfomain,null));
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, int position) {
            ShareInfoMainBean.SsListBean ssListBean = listBeans.get(position);
            holder.tvShareinfoSalestrainName.setText(ssListBean.getSharedInfoName());
            if (ssListBean.getRead()==0){
                holder.tvShareinfoSalestrainNum.setVisibility(View.INVISIBLE);
            }else{
                holder.tvShareinfoSalestrainNum.setVisibility(View.INVISIBLE);
            }
            holder.itemView.setOnClickListener(v->{
                // Any type other than "file", "table" or "text" falls through, so tapping that row
                // does nothing.
                switch (ssListBean.getSharedInfoSetType()){
                    case "file":
                        ShareInfoFileActivity.launch(getContext(),ssListBean.getId(),ssListBean.getSharedInfoName());
                        break;
                    case "table":
                        ShareInfoTableActivity.launch(getContext(),ssListBean.getId(),ssListBean.getSharedInfoName());
                        break;
                    case "text":
                        ShareInfoTextActivity.launch(getContext(),ssListBean.getId(),ssListBean.getSharedInfoName());
                        break;
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null row list counts as zero, which makes the caller set the NO_DATA state.
            return listBeans==null?0:listBeans.size();
        }
    }
}
