/*
 * Lists a record's key/value pairs in editable rows. launch passes the record as a JSON string
 * extra, and onCreate parses it back and hands it straight to the adapter. The adapter copies each
 * key and value into its own row objects in the record's order, so the rows are detached from
 * bean. Each bind fills the field from that stored row value and uses the key as both label and
 * hint.
 */
package com.norvovel.berp.ui.shareinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.norvovel.berp.R;
import com.norvovel.berp.app.BaseActivity;
import com.norvovel.berp.bean.ShareInfoTableBean;
import com.norvovel.berp.bean.ShareInoItemBean;
import com.norvovel.berp.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a record's key/value rows (a table hit of the search screen).
 */
public class ShareInfoTableEditActivity extends BaseActivity {
    /**
     * Must parse to a record with a non-null value list, because the adapter constructor iterates
     * that list directly.
     */
    ShareInoItemBean.DataDTO.RecordsDTO bean;
    RecyclerView recyclerView;

    /**
     * Only the record is passed; no "isEdit" extra is set, so the title falls back to the edit
     * text.
     */
    public static void launch(Context context, ShareInoItemBean.DataDTO.RecordsDTO bean) {
        String json = new Gson().toJson(bean);
        Intent intent = new Intent(context, ShareInfoTableEditActivity.class);
        intent.putExtra("bean", json);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String beanStr = getIntent().getStringExtra("bean");
        bean = new Gson().fromJson(beanStr, ShareInoItemBean.DataDTO.RecordsDTO.class);
        setContentWithTitle(getIntent().getBooleanExtra("isEdit", true) ? "编辑" : "新增", R.layout.a_shareinfotable_edit);
        recyclerView = findViewById(R.id.recycler_shareinfotable_edit);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, 7.0f, getContext().getResources().getColor(R.color.f7), 0));
        // The adapter is built at once from the parsed record, with no network call on this
        // screen.
        recyclerView.setAdapter(new ItemTableAdapter(bean));
        findViewById(R.id.tv_shareinfotable_submit).setOnClickListener(view -> changeTable());
    }

    private String jsonBean() {
        if (bean == null) return "";
        return new Gson().toJson(new JsonArray());
    }

    public void changeTable(

    ) {

    }

    /**
     * Holds copies of the key/value pairs rather than the record's own objects.
     */
    static class ItemTableAdapter extends RecyclerView.Adapter<ItemTableAdapter.ItemTableHolder> {

        List<ShareInfoTableBean.DataListBean.ThisValListBean> valListBeans;

        public ItemTableAdapter(ShareInoItemBean.DataDTO.RecordsDTO bean) {
            valListBeans = new ArrayList<>();
            // Row order follows the record's value list order.
            for (ShareInoItemBean.DataDTO.RecordsDTO.ThisValListBean v : bean.getThisValueList()) {
                ShareInfoTableBean.DataListBean.ThisValListBean row = new ShareInfoTableBean.DataListBean.ThisValListBean();
                row.setThisKey(v.getThisKey());
                row.setThisValue(v.getThisValue());
                valListBeans.add(row);
            }
        }

        @Override
        public ItemTableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemTableHolder(View.inflate(parent.getContext(), R.layout.item_shareinfo_table_edit, null));
        }

        @Override
        public void onBindViewHolder(ItemTableHolder holder, int position) {
            holder.tvKey.setText(valListBeans.get(position).getThisKey());
            holder.tvValue.setHint("请填写" + valListBeans.get(position).getThisKey());
            // The field is filled from the stored row each time it is bound, and no listener
            // writes typed text back to the row.
            holder.tvValue.setText(valListBeans.get(position).getThisValue());
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return valListBeans != null ? valListBeans.size() : 0;
        }

        class ItemTableHolder extends RecyclerView.ViewHolder {
            TextView tvKey;
            EditText tvValue;

            public ItemTableHolder(View itemView) {
                super(itemView);
                tvKey = itemView.findViewById(R.id.tv_shareinfo_subtable_key);
                tvValue = itemView.findViewById(R.id.et_shareinfo_subtable_value);
                tvValue.setGravity(Gravity.END);
            }
        }
    }
}
