/*
 * Shows a paged list of notice messages fetched from the server ten at a time, with
 * pull-to-refresh and load-more. onCreate wires the recycler and refresh layout, and every path
 * ends in getMessage, which appends the returned rows to the shared listBean and tells the
 * adapter. The adapter holds that same list object, so whatever the activity clears or appends is
 * what appears on screen. Tapping a row opens a screen chosen by the message type.
 */
package com.norvovel.berp.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.NoticeMessageBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.aftersales.AfterSaleMessageActivity
import com.norvovel.berp.ui.finance.InvoiceInfoActivity
import com.norvovel.berp.ui.neworder.OrderInfoActivity
import com.norvovel.berp.ui.neworder.OrderRemindActivity
import com.norvovel.berp.ui.system.AgentActivity
import com.norvovel.berp.ui.workflow.WorkFlowInfoActivity
import com.norvovel.berp.ui.workflow.WorkFlowListActivity
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_common_refresh_recycler.*

/**
 *
 * 消息列表
 */
class MessageListActivity : BaseActivity() {
    lateinit var adapter: MessageAdapter
    // One-based page number sent with each request. Load-more raises it before fetching and
    // refresh resets it to 1.
    var page = 1
    // The same instance is handed to the adapter, so it must be changed in place and never
    // reassigned, or the adapter would keep showing the old list.
    var listBean: MutableList<NoticeMessageBean.DataBean.MessageBean> = ArrayList()
    var noticeView: NoticeView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("通知", R.layout.a_common_refresh_recycler)
        // Its state is switched by getMessage to reflect an empty result, loaded rows or a failed
        // request.
        noticeView = NoticeView(this)
        recycler_common.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = MessageAdapter(listBean)
        recycler_common.adapter = adapter
        recycler_common.background = null
        refresh_common.setEnableRefresh(true)
        refresh_common.setEnableLoadMore(true)
        refresh_common.setOnLoadMoreListener {
            // Pre-increment, so after page 1 has loaded the first load-more asks for page 2.
            ++page
            getMessage()
        }
        recycler_common.addItemDecoration(RecycleViewDivider(context))
        refresh_common.setOnRefreshListener {
            page = 1
            // Emptied before fetching because getMessage only appends. Without this, a refreshed
            // page 1 would be added after the rows already shown.
            listBean.clear()
            adapter.notifyDataSetChanged()
            getMessage()
        }
        getMessage()
    }

    fun getMessage() {
        HttpC.req(HttpC.createApi().noticeMessageList(page, 10), object : Respo<NoticeMessageBean> {
            override fun suc(t: NoticeMessageBean, code: Int) {
                // Rows are appended whatever the page. On refresh the list was already cleared, so
                // page 1 starts a fresh list.
                listBean.addAll(t.data.rows)
                adapter.notifyDataSetChanged()
                // Checked after appending, so the empty state appears only when nothing has loaded
                // at all, not when a later page returns no rows.
                if (listBean.isEmpty()) {
                    noticeView?.setState(NoticeView.NO_DATA)
                } else {
                    noticeView?.setState(NoticeView.NORMAL)
                }
                // Both are finished because the callback cannot tell whether the initial load, a
                // refresh or a load-more started the request.
                refresh_common.finishRefresh()
                refresh_common.finishLoadMore()
            }

            // On failure page is moved back. After a failed load-more, the next attempt asks
            // for the same page again.
            override fun def(msg: String, code: Int) {
                if (page > 1) page--
                noticeView?.setState(NoticeView.NO_NET)
                refresh_common.finishRefresh()
                refresh_common.finishLoadMore()
            }
        })
    }


    class MessageAdapter(var listBeans: List<NoticeMessageBean.DataBean.MessageBean>) : RecyclerView.Adapter<MessageHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
            return MessageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))
        }

        override fun onBindViewHolder(holder: MessageHolder, position: Int) {
            holder.bindData(listBeans[position])
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }
    }

    class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTime = itemView.findViewById<TextView>(R.id.tv_time)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
        /**
         * The click listener is replaced on every bind, so a recycled holder opens the message it
         * currently shows, not an earlier one.
         */
        fun bindData(bean: NoticeMessageBean.DataBean.MessageBean) {
            tvTime.text = bean.createTime
            tvTitle.text = bean.title
            tvContent.text = bean.content
            itemView.setOnClickListener {
                // Types without a branch here, such as 6, do nothing when tapped.
                when (bean.type) {
                    1 -> {
                        OrderInfoActivity.launch(itemView.context, bean.bizId)
                    }
                    2 -> {
                        InvoiceInfoActivity.launch(itemView.context, bean.bizId)
                    }
                    3 -> {
                        // The cast needs the holder's context to be an Activity, which holds when
                        // the items were inflated from this activity's recycler.
                        AfterSaleMessageActivity.start(itemView.context as Activity, bean.json)
                    }
                    4 -> {
                        OrderRemindActivity.launch(itemView.context)
                    }
                    5 -> {
                        AgentActivity.start(itemView.context)
                    }
                    7 -> {
                        WorkFlowListActivity.launch(itemView.context, bean.bizId, bean.title)
                    }
                    8 -> {
                        WorkFlowInfoActivity.launch(itemView.context, bean.bizId)
                    }

                }
            }
        }
    }

    companion object {
        //打开页面
        fun launch(context: Context?) {
            val intent = Intent(context, MessageListActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
