/*
 * Builds the form for adding one record to a shared-info set. It fetches the set's column headers
 * and keeps those with a non-empty customer set id. It shows one editable row per header and
 * writes the typed text straight back into the header objects. On submit the whole header list is
 * sent. Success posts a TableEvent, which makes the list screen reload, and closes this screen.
 */
package com.norvovel.berp.ui.shareinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.app.BaseActivity;
import com.norvovel.berp.bean.BaseResponse;
import com.norvovel.berp.bean.ShareTableHeadBean;
import com.norvovel.berp.bean.event.TableEvent;
import com.norvovel.berp.interfaces.Respo;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.utils.ILog;
import com.norvovel.berp.utils.IToast;
import com.norvovel.berp.utils.Lazys;
import com.norvovel.berp.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * An add screen with no ButterKnife binding. Its views are found with findViewById after the
 * layout is set.
 */
public class ShareInfoTableAddActivity extends BaseActivity {
    RecyclerView recyclerView;
    String sharedinfoSetId;
    /**
     * These header objects also carry the values the user types. The adapter edits the same
     * instances, and changeTable sends this list as the request body.
     */
    List<ShareTableHeadBean.DataDTO> thisValList = new ArrayList<>();

    public static void launch(Context context, String sharedinfoSetId) {
        Intent intent = new Intent(context, ShareInfoTableAddActivity.class);
        intent.putExtra("sharedinfoSetId", sharedinfoSetId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The set id must be read before getTitleList runs, because the header request uses it.
        sharedinfoSetId = getIntent().getStringExtra("sharedinfoSetId");
        setContentWithTitle("新增", R.layout.a_shareinfotable_edit);
        recyclerView = findViewById(R.id.recycler_shareinfotable_edit);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), 1, 5, getContext().getResources().getColor(R.color.f7), 0));
        // Submit sends whatever thisValList holds at tap time. The list is empty until the headers
        // arrive.
        findViewById(R.id.tv_shareinfotable_submit).setOnClickListener(v->changeTable());
        getTitleList();
    }


    /*
        获取表头
     */

    private void getTitleList() {
        HttpC.Companion.req(HttpC.Companion.createApi().sharedTableHead(sharedinfoSetId), new Respo<ShareTableHeadBean>() {
            @Override
            public void suc(ShareTableHeadBean shareTableHeadBean, int code) {
                // When data is null, no adapter is set and the form stays empty.
                if(shareTableHeadBean.getData()==null){
                    return;
                }
                // Each header's customer set id is logged. Headers with an empty or null id are
                // left out of both the form and the submitted list.
                for (ShareTableHeadBean.DataDTO dataDTO : shareTableHeadBean.getData()) {
                    ILog.INSTANCE.test(dataDTO.getSharedInfoCustomerSetId());
                    if(!TextUtils.isEmpty(dataDTO.getSharedInfoCustomerSetId())){
                       thisValList.add(dataDTO);
                    }
                }
                // The adapter is attached once, after filtering, so it sees only the kept headers.
                recyclerView.setAdapter(new ItemTableAdapter(thisValList));
            }

            @Override
            public void def(@org.jetbrains.annotations.Nullable String msg, int code) {

            }
        });

    }


    /*
        提交信息
     */
    public void changeTable() {
        // Sends the filled header objects as they are. Empty fields are sent with whatever value
        // they hold.
        HttpC.Companion.req(HttpC.Companion.createApi().sharedTableAdd(thisValList), new Respo<BaseResponse>() {
            @Override
            public void suc(BaseResponse baseResponse, int code) {
                IToast.show("添加成功");
                // The event triggers getRefresh on the list screen, which clears and reloads
                // before this screen closes.
                EventBus.getDefault().post(new TableEvent());
                finish();
            }

            @Override
            public void def(@org.jetbrains.annotations.Nullable String msg, int code) {
                // On failure the server message is shown and the screen stays open, so the entered
                // values are kept.
                IToast.show(msg);
            }
        });
    }

    /*
        二级列表
     */
    static class ItemTableAdapter extends RecyclerView.Adapter<ItemTableAdapter.ItemTableHolder> {
        /**
         * The same list as thisValList in the activity, so edits made here reach the submitted
         * data.
         */
        List<ShareTableHeadBean.DataDTO> valListBeans;

        public ItemTableAdapter(List<ShareTableHeadBean.DataDTO> valListBeans) {
            this.valListBeans = valListBeans;
        }

        @NonNull
        @Override
        public ItemTableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemTableHolder(View.inflate(parent.getContext(), R.layout.item_shareinfo_table_edit, null));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemTableHolder holder, int position) {
            //复用的输入框先移除上一次绑定的监听
            if (holder.watcher != null) {
                holder.tvValue.removeTextChangedListener(holder.watcher);
            }
            holder.tvKey.setText(valListBeans.get(position).getCustomerFieldName());
            holder.tvValue.setHint("请填写" + valListBeans.get(position).getCustomerFieldName());
            holder.tvValue.setText(valListBeans.get(position).getValue());
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Writes the text into the header object at the position this holder was bound
                    // to, which keeps the model in step with every keystroke.
                    valListBeans.get(position).setValue(s.toString());
                }
            };
            holder.tvValue.addTextChangedListener(holder.watcher);
        }

        @Override
        public int getItemCount() {
            return valListBeans == null ? 0 : valListBeans.size();
        }

        class ItemTableHolder extends RecyclerView.ViewHolder {

            TextView tvKey;
            EditText tvValue;
            TextWatcher watcher;

            public ItemTableHolder(@NonNull View itemView) {
                super(itemView);
                tvKey = itemView.findViewById(R.id.tv_shareinfo_subtable_key);
                tvValue = itemView.findViewById(R.id.et_shareinfo_subtable_value);
                // Text is aligned to the end, and Lazys.setMaxNumber is applied with 500 when the
                // holder is created, once per view.
                tvValue.setGravity(Gravity.END);
                Lazys.setMaxNumber(tvValue, 500);
            }
        }
    }

}
