/*
 * Lets the user change the values of one shared-info record in a form whose rows come from the
 * table's column headers, then sends the values back to the server. launch packs the record as
 * JSON together with its id and set id, and onCreate unpacks them and sets up the list and submit
 * button. getTitleList fetches the headers and pairs each kept header with the record value at the
 * same index, filling thisValList. The adapter writes typed text straight into the items of
 * thisValList, and changeTable sends that same list. Because both work on this one list,
 * submitting before the header request succeeds sends an empty list.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norvovel.berp.R;
import com.norvovel.berp.app.BaseActivity;
import com.norvovel.berp.bean.BaseResponse;
import com.norvovel.berp.bean.ShareInoItemBean;
import com.norvovel.berp.bean.ShareTableHeadBean;
import com.norvovel.berp.bean.event.TableEvent;
import com.norvovel.berp.interfaces.Respo;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.utils.IToast;
import com.norvovel.berp.utils.Lazys;
import com.norvovel.berp.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareInfoTableChangeActivity extends BaseActivity {
    /**
     * Record id copied onto every row sent in the update.
     */
    String id;
    /**
     * Record restored from the intent JSON; getTitleList reads its value list by header index.
     */
    ShareInoItemBean.DataDTO.RecordsDTO bean;
    RecyclerView recyclerView;
    /**
     * Set id used to fetch the column headers.
     */
    String sharedinfoSetId;
    /**
     * One entry per header that has a non-empty customer set id; the adapter edits these items in
     * place and changeTable sends them as they are.
     */
    List<ShareTableHeadBean.DataDTO> thisValList = new ArrayList<>();

    /**
     * The record travels as a Gson string extra, and onCreate parses it back into the same class,
     * so both ends must agree on that type.
     */
    public static void launch(Context context , String id, String sharedinfoSetId, ShareInoItemBean.DataDTO.RecordsDTO bean) {
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        Intent intent = new Intent(context, ShareInfoTableChangeActivity.class);
        intent.putExtra("bean", json);
        intent.putExtra("id", id);
        intent.putExtra("sharedinfoSetId", sharedinfoSetId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String beanStr = getIntent().getStringExtra("bean");
        Gson gson = new Gson();
        bean = gson.fromJson(beanStr, ShareInoItemBean.DataDTO.RecordsDTO.class);
        id = getIntent().getStringExtra("id");

        sharedinfoSetId = getIntent().getStringExtra("sharedinfoSetId");
        // launch never puts an "isEdit" extra, so the default of true applies and a screen started
        // through launch shows the edit title.
        setContentWithTitle(getIntent().getBooleanExtra("isEdit", true) ? "编辑" : "新增", R.layout.a_shareinfotable_edit);
        recyclerView = findViewById(R.id.recycler_shareinfotable_edit);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, 5.0f, getContext().getResources().getColor(R.color.f7), 0));
        findViewById(R.id.tv_shareinfotable_submit).setOnClickListener(view -> changeTable());
        // Runs once per onCreate; a second call would append a second copy of each header row to
        // thisValList.
        getTitleList();
    }

    /**
     * Header i takes the value at index i of the record's value list, counting skipped headers as
     * well; for example, if header 1 is skipped, header 3 still reads value 3. The value list must
     * therefore reach at least the index of the last kept header.
     */
    private void getTitleList(){
        HttpC.Companion.req(HttpC.Companion.createApi().sharedTableHead(sharedinfoSetId), new Respo<ShareTableHeadBean>() {
            @Override
            public void suc(ShareTableHeadBean o, int code) {
                // With no header data nothing is added and no adapter is set, so the list stays
                // blank.
                if (o.getData()==null)return;
                for (int i = 0; i < o.getData().size(); i++) {
                    if (!TextUtils.isEmpty(o.getData().get(i).getSharedInfoCustomerSetId())){
                        ShareTableHeadBean.DataDTO dataDTO = new ShareTableHeadBean.DataDTO();
                        dataDTO.setSharedInfoCustomerSetId(o.getData().get(i).getSharedInfoCustomerSetId());
                        dataDTO.customerFieldName = o.getData().get(i).getCustomerFieldName();
                        dataDTO.setId(id);
                        dataDTO.setValue(bean.getThisValueList().get(i).getThisValue());
                        thisValList.add(dataDTO);
                    }
                }

                // The adapter holds this same list instance, so edits made in the rows are what
                // changeTable sends.
                recyclerView.setAdapter(new ItemTableAdapter(thisValList));
            }

            // A failed header request leaves the screen empty with no message.
            @Override
            public void def(String json, int code) {

            }
        });

    }

    /**
     * Sends every row, changed or not; on success it posts a TableEvent for any subscribers and
     * closes, while on failure it shows the response text and stays open so the user can submit
     * again.
     */
    public void changeTable(){

        HttpC.Companion.req(HttpC.Companion.createApi().sharedTableUpdate(thisValList), new Respo<BaseResponse>() {
            @Override
            public void suc(BaseResponse o, int code) {
                IToast.show("修改成功");
                EventBus.getDefault().post(new TableEvent());
                finish();
            }

            @Override
            public void def(String json, int code) {
                IToast.show(json);
            }
        });
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so writes from the watchers reach
     * the activity's thisValList.
     */
    static class ItemTableAdapter extends RecyclerView.Adapter<ItemTableAdapter.ItemTableHolder> {

        List<ShareTableHeadBean.DataDTO> valListBeans;

        public ItemTableAdapter(List<ShareTableHeadBean.DataDTO> valListBeans) {
            this.valListBeans = valListBeans;
        }

        @Override
        public ItemTableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemTableHolder(View.inflate(parent.getContext(), R.layout.item_shareinfo_table_edit, null));
        }

        @Override
        public void onBindViewHolder(ItemTableHolder holder, int position) {
            holder.tvKey.setText(valListBeans.get(position).getCustomerFieldName());
            holder.tvValue.setHint("请填写" + valListBeans.get(position).getCustomerFieldName());
            // Without this removal, the setText below would fire the old watcher and copy this
            // row's text into the item of the row the view showed before.
            if (holder.watcher != null) {
                holder.tvValue.removeTextChangedListener(holder.watcher);
            }
            holder.tvValue.setText(valListBeans.get(position).getValue());
            // The previous watcher is removed and a new one added on every bind, and setText above
            // runs before it so the initial value is not written back; a recycled view writes
            // only to its current position.
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // position is fixed when the view is bound, and each change stores the full
                    // current text, not just the change.
                    valListBeans.get(position).setValue(editable.toString());
                }
            };
            holder.tvValue.addTextChangedListener(holder.watcher);
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return valListBeans != null ? valListBeans.size() : 0;
        }

        class ItemTableHolder extends RecyclerView.ViewHolder {
            TextView tvKey;
            EditText tvValue;
            /**
             * The listener added at the last bind, kept so the next bind can detach it.
             */
            TextWatcher watcher;

            public ItemTableHolder(View itemView) {
                super(itemView);
                tvKey = itemView.findViewById(R.id.tv_shareinfo_subtable_key);
                tvValue = itemView.findViewById(R.id.et_shareinfo_subtable_value);
                tvValue.setGravity(Gravity.END);
                Lazys.setMaxNumber(tvValue, 500);
            }
        }
    }
}
