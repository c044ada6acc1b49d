/*
 * Shows a paged, searchable list of workflow items for one workflow id that is read from the
 * launching Intent, with an add button in the title bar. The resume, pull-to-refresh,
 * search-action and notice-view paths each reset page to 1, clear the shared list, notify the
 * adapter and call getNetData; load-more raises page instead. getNetData appends each response's
 * rows to the same list the adapter reads, then sets the notice state and ends both refresh
 * animations. Tapping a row opens its detail screen.
 */
package com.norvovel.berp.ui.workflow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.WorkListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_workflow_list.*

class WorkFlowListActivity : BaseActivity() {

    var noticeView: NoticeView? = null
    // The adapter is built from this same list instance, so any clear or add here changes what it
    // shows and must be followed by notifyDataSetChanged; this field must stay declared before
    // adapter.
    var listBeans: MutableList<WorkListBean.WorkItemBean> = mutableListOf()
    var adapter = MyAdapter(listBeans)
    // Sent with every page request and passed on to the add screen.
    var id = ""
    // 1-based page number; each request asks for 20 rows.
    var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        id = intent.getStringExtra("id")
        setContentWithTitle(intent.getStringExtra("name"), R.layout.a_workflow_list)
        setRightTitle("新增", R.color.theme_color, View.OnClickListener { WorkFlowAddActivity.launch(this, id, intent.getStringExtra("name")) })
        noticeView = NoticeView(this)
        // This callback does a full reload from the first page, like pull-to-refresh.
        noticeView?.bindWithBase {
            page = 1
            listBeans.clear()
            adapter.notifyDataSetChanged()
            getNetData()
        }

        // Only the search IME action reloads; returning false for other actions leaves them to
        // default handling.
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(et_search)
                page = 1
                listBeans.clear()
                adapter.notifyDataSetChanged()
                getNetData()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        recycler_common.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recycler_common.addItemDecoration(RecycleViewDivider(context))
        recycler_common.adapter = adapter
        refresh_common.setEnableRefresh(true)
        refresh_common.setEnableLoadMore(true)
        // page is raised before the request and is rolled back if the request fails.
        refresh_common.setOnLoadMoreListener { page++;getNetData() }
        refresh_common.setOnRefreshListener {
            page = 1
            listBeans.clear()
            adapter.notifyDataSetChanged()
            getNetData()
        }
    }

    // Runs after onCreate and on every return to this screen, so the list is always refetched from
    // page 1.
    override fun onResume() {
        super.onResume()
        page = 1
        listBeans.clear()
        adapter.notifyDataSetChanged()
        getNetData()
    }

    fun getNetData() {
        // The trimmed search text is sent on every page, so load-more stays within the current
        // search.
        val s = et_search.text.toString()
        HttpC.req(HttpC.createApi().workFlowPage(id, page, 20, s.trim()), object : Respo<WorkListBean> {
            override fun suc(t: WorkListBean, code: Int) {
                if (t.data != null) {
                    // Rows are appended, never replaced; the reload paths clear the list
                    // beforehand.
                    t.data.rows?.let { listBeans.addAll(it) }
                    adapter.notifyDataSetChanged()
                }
                // Checks the accumulated list, not this response: for example, page 3 returning 0
                // rows keeps the 40 shown rows, sets NORMAL and shows the empty toast.
                if (listBeans.isEmpty()) {
                    noticeView?.setState(NoticeView.NO_DATA)
                } else {
                    noticeView?.setState(NoticeView.NORMAL)
                    if (t.data != null && t.data.rows != null && t.data.rows.size == 0) {
                        IToast.showEmpty()
                    } else if (t.data?.rows == null) {
                        IToast.showEmpty()
                    }

                }
                // Both are finished because this callback cannot tell whether a refresh or a
                // load-more started the request.
                refresh_common.finishRefresh()
                refresh_common.finishLoadMore()
            }

            // NO_NET is set even when earlier pages are still listed.
            override fun def(msg: String, code: Int) {
                if (page > 1) page--
                noticeView?.setState(NoticeView.NO_NET)
                refresh_common.finishRefresh()
                refresh_common.finishLoadMore()
            }

        })
    }

    // The constructor parameter shadows the activity's field but receives the same list instance.
    inner class MyAdapter(val listBeans: List<WorkListBean.WorkItemBean>) : RecyclerView.Adapter<MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_flowlist, parent, false))
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans.get(position))
        }

        override fun getItemCount(): Int = listBeans.size
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvThird: TextView = itemView.findViewById(R.id.tv_item_flowlist_third)
        val tvName: TextView = itemView.findViewById(R.id.tv_item_flowlist_name)
        val tvContent: TextView = itemView.findViewById(R.id.tv_item_flowlist_content)
        val tvState: TextView = itemView.findViewById(R.id.tv_item_flowlist_state)
        val tvTime: TextView = itemView.findViewById(R.id.tv_item_flowlist_time)

        fun bindData(bean: WorkListBean.WorkItemBean) {
            tvTime.text = bean.createTime
            tvName.text = bean.createUserName
            tvState.text = bean.statusCHN
            tvContent.text = bean.content
            tvThird.visibility = View.GONE
            itemView.setOnClickListener {
                // Blanking the state only changes this view, not the bean, so the next bind
                // restores the text.
                if (bean.statusCHN != null && (bean.statusCHN == "阅知" || bean.statusCHN == "退回")) {
                    tvState.text = ""
                }
                WorkFlowInfoActivity.launch(itemView.context, bean.id)
            }
        }
    }

    companion object {
        /**
         * Supplies the two extras onCreate reads: "id" and "name", which becomes the title.
         */
        fun launch(context: Context, id: String, name: String) {
            val intent = Intent(context, WorkFlowListActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("name", name)
            context.startActivity(intent)
        }
    }
}
