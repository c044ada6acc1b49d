/*
 * Shows the records of one shared-info set as a searchable list with pull-to-refresh. Each record
 * shows its creator, its time and a nested key/value list that can fold to two entries. getData
 * always asks for page 1 with up to 999 records, filtered by the search text and the set id. On
 * success it replaces dataListBeans, and TableAdapter reads that same list instance. A pull-down,
 * the keyboard search action, the NoticeView retry, a TableEvent and a successful delete all go
 * through the same clear-then-reload steps. Users who pass the "8004" permission check also get
 * add, edit and delete actions.
 */
package com.norvovel.berp.ui.shareinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.norvovel.berp.bean.event.TableEvent;
import com.norvovel.berp.interfaces.Respo;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.utils.SPHelper;
import com.norvovel.berp.view.MyAlertDialog;
import com.norvovel.berp.view.NoticeView;
import com.norvovel.berp.view.RecycleViewDivider;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareInfoTableActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    @BindView(R.id.et_shareinfo_table_search)
    EditText etShareinfoTableSearch;
    @BindView(R.id.iv_shareinfo_table_delete)
    ImageView ivShareinfoTableDelete;
    @BindView(R.id.recycler_shareinfo_table)
    RecyclerView recycler;
    @BindView(R.id.refresh_shareinfo_table)
    SmartRefreshLayout refresh;

    private NoticeView noticeHolder;
    /**
     * The activity and TableAdapter share this list instance. Any clear or addAll here changes
     * what the adapter shows, so a notify call must follow each change.
     */
    List<ShareInoItemBean.DataDTO.RecordsDTO> dataListBeans = new ArrayList<>();
    private TableAdapter adapter;
    /**
     * Read once from the launch intent. It is sent with every list request and passed on to the
     * add and edit screens.
     */
    String sharedinfoSetId;

    /**
     * The title goes to the title bar, and the set id becomes the filter for every list request.
     */
    public static void launch(Context context, String sharedinfoSetId, String sharedInfoSetName) {
        Intent intent = new Intent(context, ShareInfoTableActivity.class);
        intent.putExtra("title", sharedInfoSetName);
        intent.putExtra("sharedinfoSetId", sharedinfoSetId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithTitle(getIntent().getStringExtra("title"), R.layout.a_shareinfo_table);
        ButterKnife.bind(this);
        sharedinfoSetId = getIntent().getStringExtra("sharedinfoSetId");
        // The add action appears only when the user has this permission. The same check decides
        // whether each row shows its delete and edit buttons.
        if (SPHelper.INSTANCE.haveAuth("8004")) {
            setRightTitle("新增", R.color.theme_color, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareInfoTableAddActivity.launch(getContext(), sharedinfoSetId);
                }
            });
        }
        noticeHolder = new NoticeView(this);
        // The retry callback runs a full refresh. It passes null because onRefresh never reads its
        // parameter.
        noticeHolder.bindWithBase(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                onRefresh(null);
                return null;
            }
        });
        // The adapter gets the same list object, so later changes to dataListBeans show up once
        // the adapter is notified.
        adapter = new TableAdapter(dataListBeans);
        recycler.setAdapter(adapter);
        //搜索
        etShareinfoTableSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Other actions return false,
                // so the editor keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(etShareinfoTableSearch);
                    onRefresh(null);
                    return true;
                }
                return false;
            }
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
                // The clear icon shows only while there is text. INVISIBLE rather than GONE keeps
                // its space, so the search field does not shift.
                ivShareinfoTableDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        ivShareinfoTableDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text does not reload the list. The empty text takes effect on the
                // next search or refresh.
                etShareinfoTableSearch.setText("");
            }
        });

        // Load-more starts off. onRefresh and getRefresh turn it on.
        refresh.setEnableLoadMore(false);
        refresh.setEnableRefresh(true);
        refresh.setOnRefreshListener(this);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recycler.addItemDecoration(new RecycleViewDivider(getContext(), 1, 5, getContext().getResources().getColor(R.color.f7), 0));
        // The first load runs with an empty search text, because the field has only just been
        // created.
        getData();
    }

    /*
        请求数据
     */
    private void getData() {
        // Every call sends page 1 with size 999 and the current search text. A load-more therefore
        // fetches the same first page again; nothing is appended.
        HttpC.Companion.req(HttpC.Companion.createApi().sharedInfoList(1, 999, etShareinfoTableSearch.getText().toString(), sharedinfoSetId), new Respo<ShareInoItemBean>() {
            @Override
            public void suc(ShareInoItemBean shareInoItemBean, int code) {
                refresh.finishRefresh();
                refresh.finishLoadMore();
                // The list is replaced only when records come back. Callers clear the list first,
                // so an empty result leaves it empty. For example, a refresh drops the count to 0,
                // the server returns 0 records, the count stays 0, and the notice switches to
                // NO_DATA.
                if (shareInoItemBean.getData().getRecords() != null && shareInoItemBean.getData().getRecords().size() > 0) {
                    dataListBeans.clear();
                    dataListBeans.addAll(shareInoItemBean.getData().getRecords());
                    adapter.notifyDataSetChanged();
                }
                // The notice state follows the adapter's count after the update, not the size of
                // the response.
                noticeHolder.setState(adapter.getItemCount() == 0 ?
                        NoticeView.Companion.getNO_DATA() : NoticeView.Companion.getNORMAL());
            }

            @Override
            public void def(@org.jetbrains.annotations.Nullable String msg, int code) {
                // A failure only stops the spinners. The list stays as the caller left it, usually
                // already cleared, and the notice state is not changed.
                refresh.finishRefresh();
                refresh.finishLoadMore();
            }
        });
    }

    /**
     * ShareInfoTableAddActivity posts TableEvent after a successful add. MAIN_ORDERED runs this on
     * the main thread through a queue, so it never runs inside the poster's call. The steps are
     * the same as in onRefresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void getRefresh(TableEvent shareEvent) {
        dataListBeans.clear();
        adapter.notifyDataSetChanged();
        refresh.setEnableLoadMore(true);
        etShareinfoTableSearch.clearFocus();
        hideKeyboard(etShareinfoTableSearch);
        getData();
    }

    /*
        上拉加载
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // This reloads the same first page, because getData has no paging state.
        getData();
    }

    /**
     * The icon's bounds are set to its minimum size, because setCompoundDrawables does not size
     * the drawable itself. The icon is placed on the right side of the text.
     */
    private void setDrawable(TextView textView, int ico) {
        Drawable drawable = getResources().getDrawable(ico);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /*
        下拉刷新
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The list is cleared and the adapter notified before the request, so old rows disappear
        // while loading. Focus is cleared and the keyboard hidden so the search field stops taking
        // input.
        dataListBeans.clear();
        adapter.notifyDataSetChanged();
        refresh.setEnableLoadMore(true);
        etShareinfoTableSearch.clearFocus();
        hideKeyboard(etShareinfoTableSearch);
        getData();
    }

    @Override
    public void hideKeyboard(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * An inner (non-static) class, so it can use the activity's getContext, sharedinfoSetId and
     * setDrawable.
     */
    class TableAdapter extends RecyclerView.Adapter<TableAdapter.TableHolder> {
        List<ShareInoItemBean.DataDTO.RecordsDTO> dataListBeans;

        public TableAdapter(List<ShareInoItemBean.DataDTO.RecordsDTO> dataListBeans) {
            this.dataListBeans = dataListBeans;
        }

        @NonNull
        @Override
        public TableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TableHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_shareinfo_table, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TableHolder holder, int position) {
            // The listeners below capture this record, so each click acts on the record bound at
            // this time.
            ShareInoItemBean.DataDTO.RecordsDTO dataDTO = dataListBeans.get(position);
            holder.tvItemShareinfoName.setText(dataDTO.getCreateUserName());
            holder.tvItemShareinfoTime.setText(dataDTO.getCreateTime());
            // Delete and edit are hidden with GONE unless the user passes the same "8004" check as
            // the add action.
            holder.tvItemShareinfoDelete.setVisibility(SPHelper.INSTANCE.haveAuth("8004") ? View.VISIBLE : View.GONE);
            holder.tvItemShareinfoEdit.setVisibility(SPHelper.INSTANCE.haveAuth("8004") ? View.VISIBLE : View.GONE);
            holder.tvItemShareinfoDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A confirm dialog guards the delete. On confirm, the delete request is sent
                    // and the row is removed locally at once. The request's success handler then
                    // reloads the whole list.
                    new MyAlertDialog.Builder(getContext()).setTitle("确定要删除吗？").setSureClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteItem(dataDTO.getId());
                            // getAdapterPosition gives the row's current place, even if earlier
                            // rows moved. Both calls return the same value, because the adapter is
                            // not told about the removal until the second call.
                            dataListBeans.remove(holder.getAdapterPosition());
                            notifyItemRemoved(holder.getAdapterPosition());
                        }
                    }).create().show();
                }
            });
            //编辑
            holder.tvItemShareinfoEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the edit screen with the record's id, the set id and the record object
                    // itself.
                    ShareInfoTableChangeActivity.launch(getContext(), dataDTO.getId(), sharedinfoSetId, dataDTO);
                }
            });
            // A new nested adapter is built on every bind. It copies the record's showAll flag at
            // that moment, so a toggle only shows after this row is bound again.
            ItemTableAdapter adapter = new ItemTableAdapter(dataDTO);
            holder.recyclerTable.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            holder.recyclerTable.setAdapter(adapter);
            // The fold toggle appears only when there are more than two values, which matches
            // ItemTableAdapter folding down to two. INVISIBLE keeps the row's layout stable.
            if (dataDTO.getThisValueList() != null && dataDTO.getThisValueList().size() > 2) {
                holder.tvItemShareinfoZk.setVisibility(View.VISIBLE);
            } else {
                holder.tvItemShareinfoZk.setVisibility(View.INVISIBLE);
            }
            // The label and icon reflect the record's current state: expanded shows the collapse
            // label, and collapsed shows the expand label.
            if (dataDTO.isShowAll()) {
                holder.tvItemShareinfoZk.setText("收起");
                setDrawable(holder.tvItemShareinfoZk, R.mipmap.bdcgsq);
            } else {
                holder.tvItemShareinfoZk.setText("展开");
                setDrawable(holder.tvItemShareinfoZk, R.mipmap.bdcgzk);
            }
            holder.tvItemShareinfoZk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is stored on the record, not the holder, so it survives recycling.
                    // notifyDataSetChanged rebinds every row, and each rebind builds a nested
                    // adapter that reads the new flag.
                    dataDTO.setShowAll(!dataDTO.isShowAll());
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return dataListBeans == null ? 0 : dataListBeans.size();
        }

        /**
         * The views are bound by ButterKnife.bind(this, itemView), which fills the annotated
         * fields.
         */
        class TableHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_item_shareinfo_name)
            TextView tvItemShareinfoName;
            @BindView(R.id.tv_item_shareinfo_time)
            TextView tvItemShareinfoTime;
            @BindView(R.id.tv_item_shareinfo_keyvalue)
            RecyclerView recyclerTable;
            @BindView(R.id.tv_item_shareinfo_delete)
            TextView tvItemShareinfoDelete;
            @BindView(R.id.tv_item_shareinfo_edit)
            TextView tvItemShareinfoEdit;
            @BindView(R.id.tv_item_shareinfo_zk)
            TextView tvItemShareinfoZk;

            public TableHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }


    /*
        二级列表
     */
    static class ItemTableAdapter extends RecyclerView.Adapter<ItemTableAdapter.ItemTableHolder> {
        /**
         * The record's value list, shared by reference. No copy is made.
         */
        List<ShareInoItemBean.DataDTO.RecordsDTO.ThisValListBean> valListBeans;
        /**
         * The fold state copied when the adapter is built. A later change to the record does not
         * affect this adapter.
         */
        boolean isShowAll;

        public ItemTableAdapter(ShareInoItemBean.DataDTO.RecordsDTO recordsDTO) {
            valListBeans = recordsDTO.getThisValueList();
            isShowAll = recordsDTO.isShowAll();
        }

        @NonNull
        @Override
        public ItemTableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemTableHolder(View.inflate(parent.getContext(), R.layout.item_shareinfo_table_sub, null));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemTableHolder holder, int position) {
            // The key is shown with a full-width colon appended, followed by its value.
            holder.tvKey.setText(valListBeans.get(position).getThisKey() + "：");
            holder.tvValue.setText(valListBeans.get(position).getThisValue());
        }

        @Override
        public int getItemCount() {
            // Examples: a null list gives 0 rows. Two values give 2 rows, folded or not. Five
            // values give 2 rows when folded and 5 when expanded.
            if (valListBeans == null) {
                return 0;
            } else {
                if (valListBeans.size() < 3) {
                    return valListBeans.size();
                } else {
                    //收起时只显示前两项
                    if (isShowAll) {
                        return valListBeans.size();
                    } else {
                        return 2;
                    }
                }
            }

        }

        /**
         * Views are found with findViewById, not ButterKnife, so there is no binding object to
         * release.
         */
        class ItemTableHolder extends RecyclerView.ViewHolder {
            TextView tvKey;
            TextView tvValue;

            public ItemTableHolder(@NonNull View itemView) {
                super(itemView);
                tvKey = itemView.findViewById(R.id.tv_shareinfo_subtable_key);
                tvValue = itemView.findViewById(R.id.tv_shareinfo_subtable_value);
            }
        }
    }


    /**
     * Only a success reloads the list. A failure is ignored, so a row already removed by the
     * dialog stays hidden until the next reload.
     */
    public void deleteItem(String itemId) {
        HttpC.Companion.req(HttpC.Companion.createApi().sharedTableDelete(itemId), new Respo<BaseResponse>() {
            @Override
            public void suc(BaseResponse data, int code) {
                onRefresh(null);
            }

            @Override
            public void def(String msg, int code) {

            }
        });
    }


}
