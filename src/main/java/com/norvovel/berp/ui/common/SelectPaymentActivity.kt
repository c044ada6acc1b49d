/*
 * Shows the saved payment methods and returns the tapped one to the caller as JSON. launch starts
 * it for a result, and onCreate wires the layout, an add button in the title bar leading to
 * PaymentAddActivity, and pull-to-refresh. onResume reloads the list from paymentList, so methods
 * added or edited there appear on return. Each load builds a new MyAdapter over the received data,
 * and MyHolder binds one method per row, handling both the edit link and the selection tap.
 */
package com.norvovel.berp.ui.common

import android.app.Activity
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
import com.norvovel.berp.bean.ReceivListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.system.PaymentAddActivity
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_common_refresh_recycler.*

class SelectPaymentActivity : BaseActivity() {

    var noticeView: NoticeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("选择支付方式", R.layout.a_common_refresh_recycler)
        // Opens the add screen without awaiting a result, because onResume reloads the list
        // afterwards.
        setRightTitle("添加", R.color.theme_color, View.OnClickListener {
            PaymentAddActivity.launch(context)
        })
        noticeView = NoticeView(this)

        recycler_common.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler_common.addItemDecoration(RecycleViewDivider(context))
        //refresh
        refresh_common.setEnableRefresh(true)//是否启用下拉刷新功能
        refresh_common.setEnableLoadMore(false)//是否启用上拉加载功能
        refresh_common.setOnRefreshListener { refreshLayout ->
            getNetData()
        }

    }

    override fun onResume() {
        super.onResume()
        getNetData()
    }

    /*网络请求*/
    fun getNetData() {

        HttpC.req(HttpC.createApi().paymentList(), object : Respo<ReceivListBean> {
            override fun suc(t: ReceivListBean, code: Int) {
                // A null data list leaves the previous adapter, if any, in place; either way the
                // refresh spinner is stopped.
                if (t.data != null) {
                    recycler_common.adapter = MyAdapter(t.data)
                }
                refresh_common.finishRefresh()
            }

            override fun def(msg: String, code: Int) {
                refresh_common.finishRefresh()
            }
        })
    }


    // Only reads the list it was built with; new data arrives as a new adapter rather than by
    // changing this one.
    inner class MyAdapter(val listBeans: List<ReceivListBean.DataBean>) :
        RecyclerView.Adapter<MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_payment, parent, false)
            return MyHolder(v)
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans[position])
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }
    }

    // Declared inner so the click handlers can reach the activity's context, intent, setResult and
    // finish.
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName = itemView.findViewById<TextView>(R.id.tv_name)
        val tvPay = itemView.findViewById<TextView>(R.id.tv_pay)
        val llname = itemView.findViewById<LinearLayout>(R.id.ll_name)
        val llbank = itemView.findViewById<LinearLayout>(R.id.ll_bank)
        val llcard = itemView.findViewById<LinearLayout>(R.id.ll_card)
        val tvChange = itemView.findViewById<TextView>(R.id.tv_change)
        val tvBank = itemView.findViewById<TextView>(R.id.tv_bank)
        val tvDelete = itemView.findViewById<TextView>(R.id.tv_delete)
        val tvCard = itemView.findViewById<TextView>(R.id.tv_card)
        val ll = itemView.findViewById<LinearLayout>(R.id.ll_b)


        /**
         * Rows are recycled, so every optional section is set to VISIBLE or GONE on each bind; for
         * example, a method whose paymentBank is null or "" hides ll_bank even if that row last
         * showed a bank.
         */
        fun bindData(bean: ReceivListBean.DataBean) {
            tvPay.text = bean.paymentName

            if (bean.paymentUserName != null && bean.paymentUserName.length > 0) {
                tvName.text = bean.paymentUserName
                llname.visibility = View.VISIBLE
            } else {
                llname.visibility = View.GONE
            }

            if (bean.paymentBank != null && bean.paymentBank.length > 0) {
                tvBank.text = bean.paymentBank
                llbank.visibility = View.VISIBLE
            } else {
                llbank.visibility = View.GONE
            }

            if (bean.paymentCardId != null && bean.paymentCardId.length > 0) {
                tvCard.text = bean.paymentCardId
                llcard.visibility = View.VISIBLE
            } else {
                llcard.visibility = View.GONE
            }
            // This picker offers editing only, not deleting.
            tvDelete.visibility = View.GONE
            tvChange.setOnClickListener {
                // Hands every stored field of this method to the edit screen; the list reloads in
                // onResume when the user comes back.
                PaymentAddActivity.edit(context, bean.id, bean.paymentName, bean.paymentBank, bean.paymentCardId, bean.paymentUserName)
            }

            itemView.setOnClickListener {
                // The whole bean goes back under "json" with result code 200 through the launching
                // intent, and the picker closes after one tap.
                intent.putExtra("json", Gson().toJson(bean))
                setResult(200,intent)
                finish()
            }
        }


    }

    companion object {
        fun launch(context: Activity) {
            context.startActivityForResult(Intent(context,SelectPaymentActivity::class.java), 598)
        }
    }
}
