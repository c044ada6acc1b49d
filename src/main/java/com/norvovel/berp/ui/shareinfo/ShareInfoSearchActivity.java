/*
 * Runs one keyword over all shared-info sets and sorts the hits into three lists. search first
 * fetches up to 999 sets with no filter, then searchSet sends one keyword query per set. Each
 * answer is added to the adapter chosen by the set's type ("text", "file", or anything else as
 * table), and the heading counts are redrawn. searchNo is shared by all these callbacks: every
 * request carries the number current when its search began, and answers carrying an older number
 * are dropped. A tapped hit opens a text viewer, the browser, or the table edit screen, depending
 * on its set type.
 */
package com.norvovel.berp.ui.shareinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.norvovel.berp.bean.ShareInfoMainBean;
import com.norvovel.berp.bean.ShareInoItemBean;
import com.norvovel.berp.interfaces.Respo;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.ui.common.TextWebViewActivity;
import com.norvovel.berp.utils.IToast;
import com.norvovel.berp.utils.Lazys;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches every shared-info set at once: the texts, files and table rows that match the
 * keyword, each group under its own heading. No single call searches all sets, so each set is
 * queried with the keyword.
 */
public class ShareInfoSearchActivity extends BaseActivity {
    @BindView(R.id.et_shareinfo_table_search)
    EditText etShareinfoTableSearch;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_shareinfo_table_delete)
    ImageView ivShareinfoTableDelete;
    @BindView(R.id.recycler_shareinfo_table)
    RecyclerView recyclerTable;
    @BindView(R.id.refresh_shareinfo_table)
    SmartRefreshLayout refresh;
    @BindView(R.id.recycler_shareinfo_text)
    RecyclerView recyclerShareinfoText;
    @BindView(R.id.recycler_shareinfo_file)
    RecyclerView recyclerShareinfoFile;
    @BindView(R.id.tv_text)
    TextView tvText;
    @BindView(R.id.tv_file)
    TextView tvFile;
    @BindView(R.id.tv_table)
    TextView tvTable;

    /**
     * One adapter per heading. Each keeps its own hit list, which showCounts reads for the numbers
     * in the headings.
     */
    private final HitAdapter textAdapter = new HitAdapter();
    private final HitAdapter fileAdapter = new HitAdapter();
    private final HitAdapter tableAdapter = new HitAdapter();
    // Bumped by every search so that answers of an older search are dropped.
    private int searchNo = 0;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ShareInfoSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithTitle("搜索", R.layout.a_shareinfo_search);
        ButterKnife.bind(this);
        // All three lists get a vertical LinearLayoutManager and have nested scrolling turned off.
        setList(recyclerShareinfoText, textAdapter);
        setList(recyclerShareinfoFile, fileAdapter);
        setList(recyclerTable, tableAdapter);
        // The keyboard's search key runs a search; other editor actions return false so the
        // default handling goes on.
        etShareinfoTableSearch.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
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
                // The clear icon shows only while there is text; INVISIBLE rather than GONE keeps
                // its space in the layout.
                ivShareinfoTableDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // Clearing the text does not clear the hits; only a new search does.
        ivShareinfoTableDelete.setOnClickListener(v -> etShareinfoTableSearch.setText(""));
        ivSearch.setOnClickListener(v -> search());
        refresh.setEnableLoadMore(false);
        refresh.setEnableRefresh(true);
        // Pull-to-refresh repeats the search with the current text. Loading more is off because
        // every query asks for up to 999 rows at once.
        refresh.setOnRefreshListener(layout -> search());
        // Shows zero counts before any search.
        showCounts();
    }

    private void setList(RecyclerView recycler, HitAdapter adapter) {
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);
    }

    private void showCounts() {
        tvText.setText("文本（" + textAdapter.hits.size() + "）");
        tvFile.setText("文件（" + fileAdapter.hits.size() + "）");
        tvTable.setText("表格（" + tableAdapter.hits.size() + "）");
    }

    private void search() {
        hideKeyboard(etShareinfoTableSearch);
        String key = etShareinfoTableSearch.getText().toString();
        // Example: a search starts as number 3, then another as 4 while the first is still
        // waiting. Answers tagged 3 then fail no != searchNo and never reach the lists.
        int no = ++searchNo;
        // Lists and counts are emptied at once, so old hits never mix with new ones while answers
        // come in.
        textAdapter.clear();
        fileAdapter.clear();
        tableAdapter.clear();
        showCounts();
        // The set list is fetched with an empty filter on every search, so sets added in the
        // meantime are searched too.
        HttpC.Companion.req(HttpC.Companion.createApi().sharedSetList(1, 999, ""), new Respo<ShareInfoMainBean>() {
            @Override
            public void suc(ShareInfoMainBean bean, int code) {
                // The refresh spinner stops once the set list arrives, while the per-set queries
                // may still be running.
                refresh.finishRefresh();
                if (no != searchNo || bean.getData() == null || bean.getData().getRows() == null) return;
                for (ShareInfoMainBean.SsListBean set : bean.getData().getRows()) {
                    // One request goes out per set. With five sets the lists fill in five separate
                    // steps, in whatever order the answers arrive.
                    searchSet(no, key, set);
                }
            }

            @Override
            public void def(String msg, int code) {
                refresh.finishRefresh();
                // A failed set list shows its message and leaves the lists empty.
                IToast.err(msg);
            }
        });
    }

    private void searchSet(int no, String key, ShareInfoMainBean.SsListBean set) {
        HttpC.Companion.req(HttpC.Companion.createApi().sharedInfoList2(1, 999, key, set.getId()), new Respo<ShareInoItemBean>() {
            @Override
            public void suc(ShareInoItemBean bean, int code) {
                if (no != searchNo || bean.getData() == null || bean.getData().getRecords() == null) return;
                // The set's type picks the list: "text" and "file" get their own, and every other
                // type, null included, goes to the table list.
                HitAdapter adapter = "text".equals(set.getSharedInfoSetType()) ? textAdapter
                        : "file".equals(set.getSharedInfoSetType()) ? fileAdapter : tableAdapter;
                for (ShareInoItemBean.DataDTO.RecordsDTO record : bean.getData().getRecords()) {
                    adapter.hits.add(new Hit(set, record));
                }
                // Counts are redrawn after each set's answer, so the headings climb as answers
                // arrive.
                adapter.notifyDataSetChanged();
                showCounts();
            }

            @Override
            public void def(String msg, int code) {
            }
        });
    }

    /**
     * One match and the set it belongs to.
     */
    static class Hit {
        final ShareInfoMainBean.SsListBean set;
        final ShareInoItemBean.DataDTO.RecordsDTO record;

        Hit(ShareInfoMainBean.SsListBean set, ShareInoItemBean.DataDTO.RecordsDTO record) {
            this.set = set;
            this.record = record;
        }

        /**
         * The row's headline: a text's title, a file's title, or a table row's "key：value" pairs.
         */
        String name() {
            if ("text".equals(set.getSharedInfoSetType())) return record.getTitle();
            if ("file".equals(set.getSharedInfoSetType())) return record.getFileTitle();
            // Table rows have no title, so their value pairs are joined instead. Two pairs give
            // "k1：v1  k2：v2", with two spaces between pairs, and no value list gives an empty
            // headline.
            StringBuilder sb = new StringBuilder();
            if (record.getThisValueList() != null) {
                for (ShareInoItemBean.DataDTO.RecordsDTO.ThisValListBean v : record.getThisValueList()) {
                    if (sb.length() > 0) sb.append("  ");
                    sb.append(v.getThisKey()).append("：").append(v.getThisValue());
                }
            }
            return sb.toString();
        }

        void open(Context context) {
            switch (set.getSharedInfoSetType()) {
                case "text":
                    TextWebViewActivity.launch(context, record.getTitle(), record.getContent());
                    break;
                case "file":
                    Lazys.openPDFInBrowser(context, "https://" + record.getFileUrl().replaceAll("\\\\", ""));
                    break;
                default:
                    // Any type other than "text" or "file" opens the table row for editing with
                    // the row id, the set id and the whole record.
                    ShareInfoTableChangeActivity.launch(context, record.getId(), set.getId(), record);
            }
        }
    }

    static class HitAdapter extends RecyclerView.Adapter<HitAdapter.HitHolder> {
        final List<Hit> hits = new ArrayList<>();

        void clear() {
            hits.clear();
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public HitHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row reuses the file list's item layout; tvSet and tvPerson take two of its text
            // views.
            return new HitHolder(View.inflate(parent.getContext(), R.layout.item_shareinfo_file, null));
        }

        @Override
        public void onBindViewHolder(@NonNull HitHolder holder, int position) {
            Hit hit = hits.get(position);
            holder.tvName.setText(hit.name());
            holder.tvSet.setText("所属：" + hit.set.getSharedInfoName());
            holder.tvPerson.setText("上传人：" + hit.record.getCreateUserName());
            // That layout carries a delete button, which is hidden here because this screen offers
            // no delete action.
            holder.itemView.findViewById(R.id.tv_item_shareinfo_delete).setVisibility(View.GONE);
            // The listener is set on every bind, so a recycled row always opens the hit it now
            // shows.
            holder.itemView.setOnClickListener(v -> hit.open(v.getContext()));
        }

        @Override
        public int getItemCount() {
            return hits.size();
        }

        static class HitHolder extends RecyclerView.ViewHolder {
            final TextView tvName, tvSet, tvPerson;

            HitHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_item_shareinfo_name);
                tvSet = itemView.findViewById(R.id.tv_item_flowlist_customer);
                tvPerson = itemView.findViewById(R.id.tv_item_flowlist_content);
            }
        }
    }
}
