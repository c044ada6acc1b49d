/*
 * Shows a pull-to-refresh list of login log entries that the server returns ten per page. onCreate
 * sets up the refresh layout and the recycler, then loads page 1. Refresh resets the page counter
 * and clears the list, and load-more advances the counter. getNetData appends each returned page
 * to listData, which the adapter reads directly. On failure the counter steps back, so the next
 * load-more asks for the same page again.
 */
package com.norvovel.berp.ui.system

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
import com.norvovel.berp.bean.DepartmentListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_common_refresh_recycler.*

/**
 * 登录日志列表界面
 */
class LoginListActivity : BaseActivity() {

    var noticeView: NoticeView? = null

    // The adapter holds this same list, so every change to it must be followed by a notify call.
    val listData: ArrayList<DepartmentListBean.DataBean.Department> = ArrayList()
    val adapter = MyAdapter(listData)
    // One-based page number sent to loginList, with a page size of 10.
    var current = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("登录日志", R.layout.a_common_refresh_recycler)
        noticeView = NoticeView(this)
        recycler_common.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler_common.addItemDecoration(RecycleViewDivider(context))

        refresh_common.setEnableRefresh(true)
        refresh_common.setEnableLoadMore(true)
        refresh_common.setOnRefreshListener {
            // The list is cleared before the fetch so that page 1 replaces the old rows instead of
            // being appended after them.
            current = 1
            listData.clear()
            adapter.notifyDataSetChanged()
            getNetData()
        }

        refresh_common.setOnLoadMoreListener {
            // For example, after page 1 has loaded, the next load-more requests page 2.
            current++
            getNetData()
        }


        recycler_common.adapter = adapter
        getNetData()
    }


    // Requests page current and appends its rows. Both finish calls run on success and on failure,
    // so whichever indicator is showing stops.
    fun getNetData() {
        val api = HttpC.createApi()
        HttpC.req(api.loginList(current, 10), object : Respo<DepartmentListBean> {
            override fun suc(t: DepartmentListBean, code: Int) {
                val data = t.getData()
                if (data != null) {
                    listData.addAll(data!!.getRows()!!)
                    adapter.notifyDataSetChanged()
                }
                refresh_common.finishRefresh()
                refresh_common.finishLoadMore()
            }

            override fun def(msg: String, code: Int) {
                // For example, if page 3 fails, current goes back to 2 and the next load-more
                // retries page 3. A failed page 1 stays at 1.
                if (current > 1) current--
                refresh_common.finishRefresh()
                refresh_common.finishLoadMore()
            }
        })
    }

    inner class MyAdapter(val listBeans: List<DepartmentListBean.DataBean.Department>) : RecyclerView.Adapter<MyHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_subsys_loginlog, parent, false)
            return MyHolder(v)
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans[position])
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }
    }

    // The four TextViews are looked up once, when the holder is created, and reused on every bind.
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvAc: TextView = itemView.findViewById(R.id.tv_ac)
        val tvIp: TextView = itemView.findViewById(R.id.tv_ip)

        fun bindData(bean: DepartmentListBean.DataBean.Department) {
            tvName.text = bean.getName()
            // The address and account values get fixed label prefixes. The name and time are shown
            // as they are.
            tvIp.text = "本机地址：" + bean.getAddr()
            tvAc.text = "账号：" + bean.getAccount()
            tvTime.text = bean.getCreateTime()
        }
    }

    companion object {
        /**
         * Lets other screens open this one with only a Context.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, LoginListActivity::class.java))
        }
    }
}
