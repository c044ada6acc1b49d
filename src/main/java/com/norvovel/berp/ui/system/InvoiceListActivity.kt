/*
 * Shows the server's list of invoice content entries and lets the user add, edit or delete them.
 * getNetData fetches the list on every onResume and on pull-to-refresh, so returning from
 * InvoiceAddActivity after it finishes shows the saved change. Each successful fetch builds a
 * fresh MyAdapter over the returned items. MyHolder binds one item, wiring edit to
 * InvoiceAddActivity and delete to a confirmation dialog that refetches after the server reports
 * success.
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
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.ReceivListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_common_refresh_recycler.*

/**
 * 发票内容
 */
class InvoiceListActivity : BaseActivity() {
    var noticeView: NoticeView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("发票内容设置", R.layout.a_common_refresh_recycler)
        // Opens the form in add mode, since this overload passes no id.
        setRightTitle("添加", R.color.theme_color) {
            InvoiceAddActivity.launch(context)
        }

        noticeView = NoticeView(this)
        recycler_common.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recycler_common.addItemDecoration(RecycleViewDivider(context))
        refresh_common.setEnableRefresh(true)
        // The whole list comes in one request, so paging is turned off and only pull-to-refresh
        // remains.
        refresh_common.setEnableLoadMore(false)

        refresh_common.setOnRefreshListener {
            getNetData()
        }

    }

    override fun onResume() {
        super.onResume()
        // This also runs on first display, which is why onCreate does not fetch on its own.
        getNetData()
    }

    fun getNetData() {
        HttpC.req(HttpC.createApi().invoiceList(), object : Respo<ReceivListBean> {
            override fun suc(t: ReceivListBean, code: Int) {
                // When data is null the previous adapter is kept, so the old rows stay visible
                // instead of being cleared.
                if (t.data != null) recycler_common.adapter = MyAdapter(t.data)
                refresh_common.finishRefresh()
            }

            override fun def(msg: String, code: Int) {
                // Errors only end the refresh animation; no message is shown and the current rows
                // are kept.
                refresh_common.finishRefresh()
            }

        })
    }

    inner class MyAdapter(val listBeans: List<ReceivListBean.DataBean>) : RecyclerView.Adapter<MyHolder>() {
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            // Reuses the item_customer_recieve layout; bindData hides its address view.
            return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_customer_recieve, parent, false))
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }

    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName = itemView.findViewById<TextView>(R.id.tv_name)
        /**
         * Declared without initializers and assigned in the init block below, which runs after the
         * property initializers above it in declaration order.
         */
        val tvChange: TextView
        val tvDelete: TextView
        val tvAddress = itemView.findViewById<TextView>(R.id.tv_address)
        val tvMobile = itemView.findViewById<TextView>(R.id.tv_mobile)

        fun bindData(bean: ReceivListBean.DataBean) {
            tvName.text = bean.invoiceContent
            tvAddress.visibility = View.GONE
            // The explain value is shown in the mobile view.
            tvMobile.text = bean.explain
            tvDelete.setOnClickListener {
                MyAlertDialog.Builder(itemView.context).setTitle("是否删除").setSureClick {
                    HttpC.req(HttpC.createApi().invoiceDelete(bean.id), object : Respo<BaseResponse> {
                        // A failed delete is ignored silently and the list is left unchanged.
                        override fun def(msg: String, code: Int) {

                        }

                        override fun suc(t: BaseResponse, code: Int) {
                            // Refetches the whole list instead of removing the row locally, so the
                            // rows match the server.
                            getNetData()
                        }
                    })
                }.create().show()
            }
            tvChange.setOnClickListener {
                // Passes id, content and explain, which the form reads back as id, name and des,
                // switching it to edit mode.
                InvoiceAddActivity.launch(context, bean.id, bean.invoiceContent, bean.explain)
            }
        }

        init {
            tvChange = itemView.findViewById(R.id.tv_change)
            tvDelete = itemView.findViewById(R.id.tv_delete)
        }
    }

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, InvoiceListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
