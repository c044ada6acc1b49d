/*
 * Shows the shared files of one shared-info set as a searchable, pull-to-refresh list, with a
 * confirmed delete and tap-to-open for each file. launch() passes the set ID and screen title in
 * the Intent, and onCreate wires the search box, the notice view's retry action and the refresh
 * layout to onRefresh. onRefresh clears the one list that the activity and TableAdapter share,
 * then getData fetches the set's files, filtered by the current search text, and fills that list
 * again. The list is reloaded on every onResume, after each search-key press, on retry and after a
 * successful delete.
 */
package com.norvovel.berp.ui.shareinfo;

import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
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
import com.norvovel.berp.utils.Lazys;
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

public class ShareInfoFileActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {


    public static final int PAGESIZE = 10;
    @BindView(R.id.et_shareinfo_table_search)
    EditText etShareinfoTableSearch;
    @BindView(R.id.iv_shareinfo_table_delete)
    ImageView ivShareinfoTableDelete;

    /**
     * The adapter holds this same list instance, so clear() and addAll() here change what the
     * RecyclerView shows once a notify call is made.
     */
    List<ShareInoItemBean.DataDTO.RecordsDTO> dataListBeans = new ArrayList<>();

    @BindView(R.id.recycler_shareinfo_table)
    RecyclerView recycler;
    @BindView(R.id.refresh_shareinfo_table)
    SmartRefreshLayout refresh;

    private NoticeView noticeHolder;

    private TableAdapter adapter;
    String sharedinfoSetId;

    /**
     * Both extras are read back by name in onCreate, so the keys here must match the
     * getStringExtra calls there.
     */
    public static void launch(Context context,String sharedinfoSetId, String title) {
        Intent intent = new Intent(context, ShareInfoFileActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("sharedinfoSetId", sharedinfoSetId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithTitle(getIntent().getStringExtra("title"), R.layout.a_shareinfo_table);
        ButterKnife.bind(this);
        sharedinfoSetId = getIntent().getStringExtra("sharedinfoSetId");
        (noticeHolder = new NoticeView(this)).bindWithBase(() -> {
            onRefresh(null);
            return null;
        });
        adapter = new TableAdapter(dataListBeans);
        recycler.setAdapter(adapter);
        // Only the search action key runs a search; any other action returns false so the default
        // handling still applies.
        etShareinfoTableSearch.setOnEditorActionListener((v, actionId, event) -> {
            //修改回车键功能
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(etShareinfoTableSearch);
                onRefresh(null);
                return true;
            }
            return false;
        });
        etShareinfoTableSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon stays INVISIBLE rather than GONE when the box is empty, so the
                // search row keeps its width.
                ivShareinfoTableDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        ivShareinfoTableDelete.setOnClickListener(v -> {
            // Clearing the text only hides the clear icon through the watcher above; it does not
            // reload the list.
            etShareinfoTableSearch.setText("");
        });

        // Load-more starts off; onRefresh switches it on.
        refresh.setEnableLoadMore(false);
        refresh.setEnableRefresh(true);
        refresh.setOnRefreshListener(this);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Rows are separated by a 5-unit vertical divider in the f7 color.
        RecycleViewDivider recycleViewDivider = new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL,
                5.0F, getContext().getResources().getColor(R.color.f7), 0);
        recycler.addItemDecoration(recycleViewDivider);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so edits made elsewhere show up without a manual
        // pull.
        onRefresh(null);
    }

    private void getData() {
        // Every request asks for page 1 with a page size of 999 and sends the current search text
        // and the set ID, so one response is meant to hold the whole result set.
        HttpC.Companion.req(HttpC.Companion.createApi().
                sharedInfoList2(1,
                        999,
                        etShareinfoTableSearch.getText().toString(),
                        this.sharedinfoSetId), new Respo<ShareInoItemBean>() {

            @Override
            public void suc(ShareInoItemBean data, int t) {
                refresh.finishRefresh();
                refresh.finishLoadMore();
                // When the body holds no data, the list stays as onRefresh left it (empty) and the
                // notice state is left unchanged.
                if (data.getData() != null) {
                    dataListBeans.clear();
                    dataListBeans.addAll(data.getData().getRecords());
                    adapter.notifyDataSetChanged();
                    // The state is chosen from the row count after the update: zero rows gives
                    // NO_DATA, one or more gives NORMAL.
                    noticeHolder.setState(adapter.getItemCount() == 0 ? NoticeView.Companion.getNO_DATA() : NoticeView.Companion.getNORMAL());
                }
            }

            @Override
            public void def(String msg, int code) {
                // Both spinners are stopped on failure as well, so the refresh layout never stays
                // in its loading state.
                refresh.finishLoadMore();
                refresh.finishRefresh();
                noticeHolder.setState(NoticeView.Companion.getNO_NET());

            }
        });

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        getData();
    }

    private void setDrawable(TextView textView, int drawable) {
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
        // first set to the drawable's minimum size.
        Drawable d = getResources().getDrawable(drawable);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        //放在右边
        textView.setCompoundDrawables(null, null, d, null);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The old rows are cleared and the adapter notified before the request, so stale results
        // disappear at once and a failed request leaves an empty list.
        dataListBeans.clear();
        adapter.notifyDataSetChanged();
        refresh.setEnableLoadMore(true);
        // Focus is cleared and the keyboard hidden, so a pull-to-refresh or search also dismisses
        // typing.
        etShareinfoTableSearch.clearFocus();
        hideKeyboard(etShareinfoTableSearch);
        getData();
    }

    @Override
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the given view's window token, so the view must be attached to a window for
        // this to take effect.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public void deleteItem(String id) {
        // On success the whole list is reloaded through onRefresh; on failure nothing happens
        // here.
        HttpC.Companion.req(HttpC.Companion.createApi().sharedFileDelete(id), new Respo<BaseResponse>() {
            @Override
            public void suc(BaseResponse data, int t) {
                onRefresh(null);
            }

            @Override
            public void def(String msg, int code) {

            }
        });
    }

    class TableAdapter extends RecyclerView.Adapter<TableAdapter.TableHolder> {

        /**
         * This is the activity's own dataListBeans instance, passed in by the constructor.
         */
        List<ShareInoItemBean.DataDTO.RecordsDTO> dataListBeans;

        public TableAdapter(List<ShareInoItemBean.DataDTO.RecordsDTO> dataListBeans) {
            this.dataListBeans = dataListBeans;

        }

        @NonNull
        @Override
        public TableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With a null parent, the layout_ attributes on the item layout's root view are not
            // applied.
            return new TableHolder(View.inflate(getContext(), R.layout.item_shareinfo_file, null));
        }

        @Override
        public void onBindViewHolder(@NonNull TableHolder holder, int position) {
            ShareInoItemBean.DataDTO.RecordsDTO shareInoItemBean = dataListBeans.get(position);
            String fileName = shareInoItemBean.getFileName();
            // The extension is taken from the last dot of the file name and added to the title.
            // For example, fileTitle "Q3" with fileName "report.final.pdf" gives ".pdf" and shows
            // "Q3.pdf". A name with no dot adds nothing.
            int dotIndex = fileName.lastIndexOf(".");
            String substring = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
            holder.tvItemShareinfoName.setText(MessageFormat.format("{0}{1}", shareInoItemBean.getFileTitle(), substring));
            // The time and uploader lines are set with Chinese labels, filled in from createTime
            // and createUserName.
            holder.tvUpTime.setText(MessageFormat.format("上传时间：{0}", shareInoItemBean.getCreateTime()));
            // The delete button shows only when SPHelper grants the "8004" permission code;
            // otherwise it is GONE and takes no space.
            holder.tvItemShareinfoDelete.setVisibility(SPHelper.INSTANCE.haveAuth("8004") ? View.VISIBLE : View.GONE);
            holder.tvUpPersion.setText(MessageFormat.format("上传人：{0}", shareInoItemBean.getCreateUserName()));
            holder.tvItemShareinfoDelete.setOnClickListener(v -> {
                new MyAlertDialog.Builder(getContext()).setTitle("确定要删除吗？")
                        .setSureClick(v1 -> {
                            // The server delete is sent and the row is removed from the local list
                            // straight away, without waiting for the reply. A successful reply
                            // then triggers a full reload.
                            deleteItem(shareInoItemBean.getId());
                            // The holder's current adapter position is used, not the captured
                            // position, because earlier removals may have shifted this row.
                            dataListBeans.remove(holder.getAdapterPosition());
                            notifyItemRemoved(holder.getAdapterPosition());
                        }).create().show();
            });
            // The dot marker is always hidden in this list.
            holder.viewItemShareinfoPoint.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(v -> {
                Lazys.openPDFInBrowser(ShareInfoFileActivity.this.getContext(),
                        "https://"+shareInoItemBean.getFileUrl().replaceAll("\\\\", ""));
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return dataListBeans == null ? 0 : dataListBeans.size();
        }

        class TableHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.view_item_shareinfo_point)
            View viewItemShareinfoPoint;
            @BindView(R.id.tv_item_shareinfo_name)
            TextView tvItemShareinfoName;
            @BindView(R.id.tv_item_shareinfo_delete)
            TextView tvItemShareinfoDelete;

            @BindView(R.id.tv_item_flowlist_customer)
            TextView tvUpTime;
            @BindView(R.id.tv_item_flowlist_content)
            TextView tvUpPersion;

            public TableHolder(View itemView) {
                super(itemView);

                // Binding against itemView fills the five annotated fields below from the inflated
                // row.
                ButterKnife.bind(this, itemView);

            }

        }
    }

}
