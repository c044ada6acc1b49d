/*
 * Lists the text entries of one shared-info set, filtered by the search box, and lets the user
 * open or delete them. Every refresh (on resume, on pull, on the keyboard search action, on retry
 * from the notice view, and after a successful delete) goes through onRefresh, which clears the
 * list and calls getData. getData requests page 1 with up to 999 entries and replaces the list
 * contents. The adapter shares the activity's list instance, so clearing or refilling it and then
 * notifying keeps the screen in step.
 */
package com.norvovel.berp.ui.shareinfo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvovel.berp.R;
import com.norvovel.berp.app.BaseActivity;
import com.norvovel.berp.bean.BaseResponse;
import com.norvovel.berp.bean.ShareInoItemBean;
import com.norvovel.berp.interfaces.Respo;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.ui.common.TextWebViewActivity;
import com.norvovel.berp.utils.SPHelper;
import com.norvovel.berp.view.MyAlertDialog;
import com.norvovel.berp.view.NoticeView;
import com.norvovel.berp.view.RecycleViewDivider;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ShareInfoTextActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {


    public static final int PAGESIZE = 10;
    @BindView(R.id.et_shareinfo_table_search)
    EditText etShareinfoTableSearch;
    @BindView(R.id.iv_shareinfo_table_delete)
    ImageView ivShareinfoTableDelete;
    /**
     * The same instance is given to the adapter, so changes here are what the rows show.
     */
    List<ShareInoItemBean.DataDTO.RecordsDTO> dataListBeans = new ArrayList<>();
    @BindView(R.id.recycler_shareinfo_table)
    RecyclerView recycler;
    @BindView(R.id.refresh_shareinfo_table)
    SmartRefreshLayout refresh;
    private TableAdapter adapter;
    private NoticeView noticeHolder;
    /**
     * Sent with every list request to choose the set.
     */
    String sharedinfoSetId;

    public static void launch(Context content, String sharedinfoSetId, String title) {
        Intent intent = new Intent(content, ShareInfoTextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("sharedinfoSetId", sharedinfoSetId);
        content.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, or the bound views cannot be found.
        setContentWithTitle(getIntent().getStringExtra("title"), R.layout.a_shareinfo_table);
        ButterKnife.bind(this);
        sharedinfoSetId = getIntent().getStringExtra("sharedinfoSetId");
        noticeHolder = new NoticeView(this);
        // Retry from the notice view runs a full refresh; onRefresh ignores its argument, so null
        // is fine.
        noticeHolder.bindWithBase(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                onRefresh(null);
                return null;
            }
        });


        adapter = new TableAdapter(dataListBeans);

        recycler.setAdapter(adapter);

        // Only the keyboard search action reloads the list and is consumed; any other action
        // returns false and keeps its default handling.
        etShareinfoTableSearch.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                hideKeyboard(etShareinfoTableSearch);
                onRefresh(null);
                return true;
            }
            return false;
        });
        etShareinfoTableSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // INVISIBLE keeps the clear button's space, so the search field does not shift
                // when it appears.
                ivShareinfoTableDelete.setVisibility(editable.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // Clearing the text only hides the button through the watcher above; the list reloads on
        // the next search action or refresh.
        ivShareinfoTableDelete.setOnClickListener(view -> etShareinfoTableSearch.setText(""));
        // Load-more starts off, and each onRefresh turns it on.
        refresh.setEnableLoadMore(false);
        refresh.setEnableRefresh(true);
        refresh.setOnRefreshListener(this);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recycler.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, 5.0f, getContext().getResources().getColor(R.color.f7), 0));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to this screen, so the list always reloads from
        // the server.
        onRefresh(null);
    }

    private void getData() {
        // The search text is sent as typed, and an empty box is sent as an empty string.
        HttpC.Companion.req(HttpC.Companion.createApi().sharedInfoList2(1, 999, etShareinfoTableSearch.getText().toString(), sharedinfoSetId), new Respo<ShareInoItemBean>() {
            @Override
            public void suc(ShareInoItemBean o, int code) {
                refresh.finishRefresh();
                // Both indicators are stopped, whichever one started the request.
                refresh.finishLoadMore();
                // When data is null, the list stays cleared by onRefresh and the notice state is
                // left as it was.
                if (o.getData() != null) {
                    dataListBeans.clear();
                    dataListBeans.addAll(o.getData().getRecords());
                    adapter.notifyDataSetChanged();

                    // For example, zero records shows the no-data state, and one or more shows the
                    // normal list.
                    noticeHolder.setState(adapter.getItemCount() == 0 ? NoticeView.Companion.getNO_DATA() : NoticeView.Companion.getNORMAL());
                }
            }

            @Override
            public void def(String json, int code) {
                refresh.finishLoadMore();
                refresh.finishRefresh();
                // Any failure shows the no-network state, whatever the cause.
                noticeHolder.setState(NoticeView.Companion.getNO_NET());
            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        getData();
    }

    private void setDrawable(TextView tv, int res) {
        Resources resources = getResources();
        Drawable drawable = resources.getDrawable(res);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        dataListBeans.clear();
        adapter.notifyDataSetChanged();
        refresh.setEnableLoadMore(true);
        etShareinfoTableSearch.clearFocus();
        hideKeyboard(etShareinfoTableSearch);
        getData();
    }

    @Override
    public void hideKeyboard(View v) {
        // Uses the window token of the given view, so any view attached to this window will do.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * On success the list reloads from the server; on failure nothing is shown, and a row the
     * adapter already removed stays gone until the next refresh.
     */
    public void deleteItem(String id) {
        HttpC.Companion.req(HttpC.Companion.createApi().sharedTextDelete(id), new Respo<BaseResponse>() {
            @Override
            public void suc(BaseResponse o, int code) {
                onRefresh(null);
            }

            @Override
            public void def(String json, int code) {

            }
        });
    }

    /**
     * Not static, because it uses the activity's context and deleteItem.
     */
    class TableAdapter extends RecyclerView.Adapter<TableAdapter.TableHolder> {


        List<ShareInoItemBean.DataDTO.RecordsDTO> dataListBeans;

        public TableAdapter(List<ShareInoItemBean.DataDTO.RecordsDTO> dataListBeans) {
            this.dataListBeans = dataListBeans;
        }

        @Override
        public TableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TableHolder(View.inflate(getContext(), R.layout.item_shareinfo_file, null));
        }

        @Override
        public void onBindViewHolder(TableHolder holder, int position) {
            ShareInoItemBean.DataDTO.RecordsDTO dataDTO = dataListBeans.get(position);
            holder.tvItemShareinfoName.setText(dataDTO.getTitle());
            holder.tvUpTime.setText(MessageFormat.format("上传时间：{0}", dataDTO.getCreateTime()));
            // The delete control shows only when SPHelper reports this auth code.
            holder.tvItemShareinfoDelete.setVisibility(SPHelper.INSTANCE.haveAuth("8004")?View.VISIBLE:View.GONE);
            holder.tvUpPersion.setText(MessageFormat.format("上传人：{0}", dataDTO.getCreateUserName()));
            holder.tvItemShareinfoDelete.setOnClickListener(view -> {
                new MyAlertDialog.Builder(getContext())
                        .setTitle("确定要删除吗？")
                        .setSureClick(view1 -> {
                            // dataDTO was captured at bind time, so the id sent is the one for the
                            // item this row showed.
                            deleteItem(dataDTO.getId());
                            // Uses the holder's current position rather than the bound one,
                            // because earlier removals shift indices; for example, if row 0 was
                            // deleted, the item bound at 2 is now at 1.
                            dataListBeans.remove(holder.getAdapterPosition());
                            notifyItemRemoved(holder.getAdapterPosition());
                        })
                        .create().show();

            });
            // Tapping a row opens the entry's title and content in TextWebViewActivity.
            holder.itemView.setOnClickListener(view -> TextWebViewActivity.launch(getContext(),dataDTO.getTitle(),dataDTO.getContent()));
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return dataListBeans == null ? 0 : dataListBeans.size();
        }

        class TableHolder extends RecyclerView.ViewHolder {

            /**
             * These fields are filled by the generated ViewBinding class when the holder is
             * created.
             */
            @BindView(R.id.tv_item_shareinfo_name)
            TextView tvItemShareinfoName;
            @BindView(R.id.tv_item_shareinfo_delete)
            TextView tvItemShareinfoDelete;
            @BindView(R.id.view_item_shareinfo_point)
            View viewItemShareinfoPoint;
            @BindView(R.id.tv_item_flowlist_customer)
            TextView tvUpTime;
            @BindView(R.id.tv_item_flowlist_content)
            TextView tvUpPersion;

            public TableHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
