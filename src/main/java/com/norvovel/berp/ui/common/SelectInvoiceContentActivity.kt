/*
 * Shows a pull-to-refresh list of invoice content entries loaded from the invoiceList API and
 * returns the one the user taps to the activity that opened it. The list is fetched again on every
 * resume and on every pull, and each successful fetch installs a new MyAdapter built from the
 * response data. MyHolder fills a reused customer-receive row with the entry's invoiceContent and
 * explain and hides the other fields. Tapping a row serializes that bean to JSON, hands it back
 * with result code 200 and closes the screen; callers start it through launch so the result comes
 * back under INVOICE_SELECT.
 */
package com.norvovel.berp.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.ReceivListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.system.InvoiceAddActivity
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_common_refresh_recycler.*

/**
 * @desc : 选择发票内容
 */
class SelectInvoiceContentActivity : BaseActivity() {
    var noticeView: NoticeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("选择发票内容", R.layout.a_common_refresh_recycler)
        // The add button opens InvoiceAddActivity; new entries appear on return because onResume
        // fetches the list again.
        setRightTitle("添加", R.color.theme_color, View.OnClickListener {
            InvoiceAddActivity.launch(context)
        })
        noticeView = NoticeView(this)
        recycler_common.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler_common.addItemDecoration(RecycleViewDivider(context))
        refresh_common.setEnableRefresh(true)
        refresh_common.setEnableLoadMore(false)
        refresh_common.setOnRefreshListener {

            getNetData()
        }

    }

    // onResume also runs right after onCreate, so it supplies the first load as well as the reload
    // after returning from the add screen.
    override fun onResume() {
        super.onResume()
        getNetData()
    }


    /**
     *
     * 获取Api数据
     */
    fun getNetData() {
        HttpC.req(HttpC.createApi().invoiceList(), object : Respo<ReceivListBean> {
            override fun suc(t: ReceivListBean, code: Int) {
                // A null data field keeps whatever adapter is already shown instead of clearing
                // the list.
                if (t.data != null) {
                    recycler_common.adapter = MyAdapter(t.data)
                }
                // finishRefresh is called on both success and failure, so the refresh indicator
                // always stops.
                refresh_common.finishRefresh()

            }

            override fun def(msg: String, code: Int) {
                refresh_common.finishRefresh()
            }
        })
    }


    // Holds a fixed list; changes are shown by replacing the whole adapter in getNetData, not by
    // notify calls.
    inner class MyAdapter(val listBeans: List<ReceivListBean.DataBean>) : RecyclerView.Adapter<MyHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_customer_recieve, parent, false))
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans[position])
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvChange: TextView = itemView.findViewById(R.id.tv_change)
        val tvDelete: TextView = itemView.findViewById(R.id.tv_delete)
        val tvAddress: TextView = itemView.findViewById(R.id.tv_address)
        val tvMobile: TextView = itemView.findViewById(R.id.tv_mobile)

        fun bindData(bean: ReceivListBean.DataBean) {
            tvName.text = bean.invoiceContent

            tvAddress.visibility = View.GONE
            tvMobile.text = bean.explain
            tvDelete.visibility = View.GONE
            tvChange.visibility = View.GONE
            // This writes into the intent that started the activity, so the "json" extra passed to
            // launch is overwritten with the chosen entry; callers must test for result code 200,
            // which differs from Activity.RESULT_OK (-1).
            itemView.setOnClickListener {
                intent.putExtra("json", Gson().toJson(bean))
                setResult(200, intent)
                finish()
            }

        }
    }

    companion object {

        /**
         * Request code the caller matches in onActivityResult to recognise this screen's result.
         */
        const val INVOICE_SELECT = 987

        /**
         * The passed JSON string is stored under the same "json" key that the selection later
         * replaces.
         */
        fun launch(context: Activity, json: String) {
            val intent = Intent(context, SelectInvoiceContentActivity::class.java)
            intent.putExtra("json", json)
            context.startActivityForResult(intent, INVOICE_SELECT)
        }
    }
}
