/*
 * Shows a paged, searchable list of after-sale records loaded from the server. One shared state
 * drives it: the current page number and the bean list that the adapter wraps. Each reset path
 * (resume, pull-to-refresh, the search key, the notice-view retry) sets page to 1, clears the
 * list, notifies the adapter and calls getData. Load-more instead raises the page and appends the
 * new rows. getData sends the page, a size of 20 and the trimmed search text, then sets the empty
 * or normal notice state and ends both refresh animations. Tapping a row opens a detail screen
 * with that record serialized to JSON.
 */
package com.norvovel.berp.ui.aftersales

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.AfterSaleBean
import com.norvovel.berp.bean.AfterSaleListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class AfterSalesListActivity : BaseActivity() {
    companion object {
        /**
         * A null context is accepted; the intent is still built, but nothing is started.
         */
        fun start(context: Context?) {
            val intent  = Intent(context, AfterSalesListActivity::class.java)
            context?.startActivity(intent)
        }
    }

    var adapter: AfterSaleAdapter? = null
    lateinit var noticeViewHolder: NoticeView
    /**
     * This is the 1-based page number sent with each request.
     */
    var page = 1
    /**
     * The adapter holds this same list by reference, so clearing it or appending to it changes
     * what the RecyclerView shows once notifyDataSetChanged runs.
     */
    var beans: MutableList<AfterSaleBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("售后管理", R.layout.a_aftersale_list)
        setRightTitle("新增", R.color.theme_color, object :View.OnClickListener{
            override fun onClick(view: View?) {
                AddAfterSaleActivity.start(this@AfterSalesListActivity)
            }
        })
        noticeViewHolder = NoticeView(this)
        // The retry action from the notice view starts a fresh load from page 1.
        noticeViewHolder.bindWithBase {
            page = 1
            beans.clear()
            this.adapter!!.notifyDataSetChanged()
            getData()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The next page is appended to the rows already in beans rather than replacing
                // them.
                page ++
                getData()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                beans.clear()
                adapter!!.notifyDataSetChanged()
                getData()

            }
        })
        // The adapter wraps beans itself, so the reset paths only need to clear the list and
        // notify the adapter.
        adapter = AfterSaleAdapter(beans)
        findViewById<RecyclerView>(R.id.recycler_common)
            .setLayoutManager(LinearLayoutManager(context))
        findViewById<RecyclerView>(R.id.recycler_common).addItemDecoration(
            RecycleViewDivider(
                context
            )
        )
        findViewById<RecyclerView>(R.id.recycler_common).setAdapter(adapter)
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action starts a new search; returning false for other
                // actions leaves them to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    hideKeyboard(findViewById<EditText>(R.id.et_search))
                    page = 1
                    beans.clear()
                    adapter!!.notifyDataSetChanged()
                    getData()
                    return true
                }
                return false
            }

        })
    }

    /**
     * The search text is read from the field when the request is built. A load-more after editing
     * the box without pressing search therefore asks for the next page with the new text.
     */
    fun getData(){
         HttpC.req(
            HttpC.createApi()
                .aftersaleList(page,20,findViewById<EditText>(R.id.et_search).text.trim().toString()),
            object : Respo<AfterSaleListBean> {
                override fun suc(d: AfterSaleListBean, code: Int) {
                    // When data or rows is null, nothing is added, but the state checks below
                    // still run.
                    if(null != d.data && null != d.data.rows){
                        val datas = d.data.rows
                        beans.addAll(datas)
                    }
                    // For example, page 1 returning zero rows shows NO_DATA. Page 3 returning no
                    // rows while earlier pages filled beans keeps NORMAL and shows the empty
                    // toast.
                    if(0 == beans.size){
                        noticeViewHolder.setState(NoticeView.NO_DATA)
                    }else{
                        noticeViewHolder.setState(NoticeView.NORMAL)
                        if(d.data == null || d.data.rows == null || d.data.rows.size == 0){
                            IToast.showEmpty()
                        }
                    }
                    adapter!!.notifyDataSetChanged()
                    // Both finish calls run whichever gesture started the request, so this one
                    // callback serves both refresh and load-more.
                    findViewById<SmartRefreshLayout>(R.id.refresh_common).finishLoadMore()
                    findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
                }

                override fun def(msg: String, code: Int) {
                    IToast.err(msg)
                    // Failure steps back a page raised by load-more, so the next load-more asks
                    // for the page that failed again.
                    if (page > 1) page--
                    findViewById<SmartRefreshLayout>(R.id.refresh_common).finishLoadMore()
                    findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
                }
            }
        )
    }

    /**
     * onCreate never calls getData, so this is where the first load happens. It also reloads from
     * page 1 after returning from the add or detail screens.
     */
    override fun onResume() {
        super.onResume()
        page = 1
        beans.clear()
        adapter!!.notifyDataSetChanged()
        getData()
    }

    /**
     * The adapter reads the list by reference and never changes it; every change comes from the
     * activity.
     */
    inner class AfterSaleAdapter(var list:List<AfterSaleBean>):RecyclerView.Adapter<AfterSaleAdapter.AfterSaleHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AfterSaleHolder {
            return AfterSaleHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_aftersales,parent,false))
        }

        override fun onBindViewHolder(holder: AfterSaleHolder, position: Int) {
            holder.bindData(list[position])
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Each holder looks up its views once, and bindData reuses them when a recycled row is
         * rebound.
         */
        inner class AfterSaleHolder(itemView: View):RecyclerView.ViewHolder(itemView){
            var tvName: TextView = itemView.findViewById<TextView>(R.id.tv_name)
            var tvOrderState:TextView =  itemView.findViewById<TextView>(R.id.tv_order_state)
            var tvCreator:TextView = itemView.findViewById<TextView>(R.id.tv_creator)
            var tvCreateDate: TextView = itemView.findViewById<TextView>(R.id.tv_create_date)
            var tvDescr: TextView = itemView.findViewById<TextView>(R.id.tv_create_desc)

            fun bindData(bean:AfterSaleBean){

                // The click listener is set again on every bind, so a recycled row always opens
                // the bean it currently shows.
                itemView.setOnClickListener {
                    // The whole bean goes to the detail screen as a Gson JSON string.
                    AfterSaleMessageActivity.start(this@AfterSalesListActivity,Gson().toJson(bean))
                }

                tvName.text = bean.agentName
                tvCreateDate.text = bean.createTime
                // Status 1 colors the label red and 2 colors it blue2; any other value uses the
                // theme color. The label text comes separately from manufacturerStatusStr.
                if(bean.manufacturerStatus == 1){
                    tvOrderState.setTextColor(itemView.resources.getColor(R.color.red))
                }else if(bean.manufacturerStatus == 2){
                    tvOrderState.setTextColor(itemView.resources.getColor(R.color.blue2))
                }else{
                    tvOrderState.setTextColor(itemView.resources.getColor(R.color.theme_color))
                }
                tvOrderState.text = bean.manufacturerStatusStr
                tvCreator.text = bean.createUserName
                // The explanation gets a fixed Chinese prefix that means "problem description".
                tvDescr.text = "问题描述：${bean.explain}"
            }
        }

    }

}
