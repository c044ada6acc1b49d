/*
 * Lists the payments recorded for one order and opens screens to add or change them. The order id
 * comes in as the "id" extra and is kept in id. getNetData asks HttpC for orderPayList(id), and
 * when the response has data it installs a new MyAdapter over the returned payments. Loading runs
 * on every onResume and on pull-to-refresh, and both success and failure end the refresh
 * animation. The title button and each row's change link open OrderPaymentAddActivity with the
 * same id, so coming back from it triggers onResume and reloads the list.
 */
package com.norvovel.berp.ui.neworder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.OrderPayListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class OrderPaymentListActivity : BaseActivity() {
    companion object {
        /**
         * Stores the order id under the "id" key that onCreate reads back.
         */
        fun launch(context: Context, id: String) {
            val intent = Intent(context, OrderPaymentListActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    var noticeView: NoticeView? = null

    /**
     * Order id used for every request and passed to the add screen. It is empty until onCreate
     * reads the extra.
     */
    var id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        id = intent.getStringExtra("id")
        setContentWithTitle("付款信息", R.layout.a_common_refresh_recycler)
        // Passes true and an empty string, unlike a row's change link, which passes false and the
        // payment as JSON.
        setRightTitle("新增", R.color.theme_color, object : View.OnClickListener {
            override fun onClick(v: View?) {
                OrderPaymentAddActivity.start(
                    this@OrderPaymentListActivity, true, "", id
                )
            }
        })
        noticeView = NoticeView(this)
        findViewById<RecyclerView>(R.id.recycler_common).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_common).addItemDecoration(
            RecycleViewDivider(context)
        )
        // Load-more is turned off because getNetData takes no page and replaces the whole list
        // each time.
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getNetData()
            }
        })
    }

    /**
     * Loading here also covers the first display, since onResume always follows onCreate. It also
     * runs after OrderPaymentAddActivity closes.
     */
    override fun onResume() {
        super.onResume()
        getNetData()
    }

    fun getNetData() {
        HttpC.req(
            HttpC.createApi().orderPayList(id),
            object : Respo<OrderPayListBean> {
                override fun suc(t: OrderPayListBean, code: Int) {
                    // Null data leaves the current adapter in place. Otherwise a new adapter
                    // replaces the whole list, with no diffing.
                    t.data?.let {
                        findViewById<RecyclerView>(R.id.recycler_common).adapter = MyAdapter(it)
                    }
                    findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
                }

                // A failure only stops the refresh animation, and the rows already shown stay on
                // screen.
                override fun def(msg: String, code: Int) {
                    findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
                }
            })
    }

    inner class MyAdapter(val listBeans: List<OrderPayListBean.PaymentBean>) : RecyclerView.Adapter<MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            return MyHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_order_payment, parent, false)
            )
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans[position])
        }

        override fun getItemCount() = listBeans.size
    }

    /**
     * Inner, so the change link can pass the activity's current order id.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvPrice: TextView
        val tvTime: TextView
        val tvWay: TextView //收款方式
        val tvpayId: TextView //交易流水号
        val llpayId: LinearLayout //交易流水号的父布局
        val tvChange: TextView //修改

        init {
            tvPrice = itemView.findViewById(R.id.tv_price)
            tvTime = itemView.findViewById(R.id.tv_time)
            tvWay = itemView.findViewById(R.id.tv_way)
            tvpayId = itemView.findViewById(R.id.tv_payid)
            llpayId = itemView.findViewById(R.id.ll_payid)
            tvChange = itemView.findViewById(R.id.tv_change)
        }

        fun bindData(bean: OrderPayListBean.PaymentBean) {
            // The amount is shown through toString, so no two-decimal formatting is applied,
            // unlike the product prices.
            tvPrice.text = bean.paymentAmount.toString()
            tvTime.text = bean.paymentTime
            tvWay.text = bean.paymentName
            // The serial-number row is made visible on every bind, so it shows even when
            // paymentSequenceNumber is empty.
            llpayId.visibility = View.VISIBLE
            tvpayId.text = bean.paymentSequenceNumber

            // Sends this bean as Gson JSON together with false and the order id. The cast needs
            // the row's context to be an Activity, which holds because rows are inflated from this
            // activity's RecyclerView.
            tvChange.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    OrderPaymentAddActivity.start(
                        itemView.context as Activity, false, Gson().toJson(bean), id
                    )
                }
            })
        }
    }
}
