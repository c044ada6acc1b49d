/*
 * Shows the deliveries recorded for one order, identified by the "id" extra, as a pull-to-refresh
 * list. getNetData fetches the list on every onResume and on every pull, and each successful
 * response replaces the adapter wholesale; load-more is disabled, so one request returns the whole
 * list. Tapping a row opens a detail screen by delivery id, while the "新增" title action and each
 * row's edit view open the add screen; returning from either reruns onResume, so the list reloads.
 */
package com.norvovel.berp.ui.neworder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.OrderDeliverListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_common_refresh_recycler.*

class OrderDeliverListActivity : BaseActivity() {
    var id: String = ""

    var noticeView: NoticeView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // launch must put the "id" extra, because id is a non-null String and a missing extra
        // fails at this assignment.
        id = (intent.getStringExtra("id"))
        setContentWithTitle("发货信息", R.layout.a_common_refresh_recycler)
        // Add mode passes true and an empty string, whereas a row edit passes false and that row
        // serialized as JSON.
        setRightTitle("新增", R.color.theme_color, View.OnClickListener {  OrderDeliverAddActivity.start(this,true,"",id) })
        noticeView = NoticeView(this)
        recycler_common.layoutManager = LinearLayoutManager(context, OrientationHelper.VERTICAL, false)
        recycler_common.addItemDecoration(RecycleViewDivider(context))
        refresh_common.setEnableRefresh(true)
        refresh_common.setEnableLoadMore(false)
        refresh_common.setOnRefreshListener { getNetData() }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so the first load happens here rather than in
        // onCreate.
        getNetData()
    }



    fun getNetData(){

        HttpC.req(HttpC.createApi().orderDeliverList(id),object : Respo<OrderDeliverListBean>{
            override fun suc(t: OrderDeliverListBean, code: Int) {
                // When data is null the previous adapter stays in place, but the refresh spinner
                // is still stopped below.
                if (t.data!=null){
                    recycler_common.adapter = MyAdapter(t.data)
                }
                refresh_common.finishRefresh()
            }

            // On failure only the spinner stops, and whatever list was shown before remains.
            override fun def(msg: String, code: Int) {
                refresh_common.finishRefresh()
            }

        })
    }



    inner class MyAdapter(val listBeans: List<OrderDeliverListBean.DataDTO>) : RecyclerView.Adapter<MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_deliver, parent, false))
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans[position])
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }
    }

    // This is an inner class so that bindData can pass the activity's order id to the edit screen.
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvId = itemView.findViewById<TextView>(R.id.tv_deliver_id)
        val tvWuliuCompany = itemView.findViewById<TextView>(R.id.tv_wuliu_company)
        val tvWuliuId = itemView.findViewById<TextView>(R.id.tv_wuliu_id)
        val tvMan = itemView.findViewById<TextView>(R.id.tv_deliver_man)
        val tvTime = itemView.findViewById<TextView>(R.id.tv_deliver_time)
        val tvInvoice = itemView.findViewById<TextView>(R.id.tv_deliver_invoice)
        val tvStatus = itemView.findViewById<TextView>(R.id.tv_deliver_status)
        val tvChange = itemView.findViewById<TextView>(R.id.tv_change)
        val tvInfo = itemView.findViewById<TextView>(R.id.tv_info)

        fun bindData(bean: OrderDeliverListBean.DataDTO) {
            tvId.setText(bean.id)
            tvWuliuCompany.setText(bean.logisticsCompany)
            tvWuliuId.setText(bean.trackingNumber)
            tvMan.setText(bean.createUserName)
            tvTime.setText(bean.createTime)
            // An attachInvoice of 0 shows 否 (no), and any other value shows 是 (yes).
            tvInvoice.setText(if(bean.attachInvoice == 0) "否" else "是")
            tvStatus.setText("")
            // INVISIBLE hides the view while keeping its layout space.
            tvInfo.visibility = View.INVISIBLE
            // The listeners are set again on every bind because recycled holders carry the
            // previous row's bean.
            tvChange.setOnClickListener {
                // The cast works because the view was inflated from the RecyclerView's context,
                // which is this activity.
                OrderDeliverAddActivity.start(itemView.context as Activity,false,Gson().toJson(bean),id)
            }
            itemView.setOnClickListener { OrderDeliverInfoActivity.launch(itemView.context, bean.id) }
        }
    }



    companion object {
        /**
         * Stores the order id under "id", the key that onCreate reads.
         */
        fun launch(context: Context, id: String) {
            context.startActivity(Intent(context, OrderDeliverListActivity::class.java).apply {
                putExtra("id", id)
            })
        }
    }
}
