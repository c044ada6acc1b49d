/*
 * Shows a paged, filterable list of invoices from the server, with pull-to-refresh and load-more.
 * onCreate wires up the refresh layout, the search box and the status chooser. Each of these first
 * resets or advances the shared page counter and row list, then calls getData. getData asks for 20
 * rows using the current page, status, search type and search text, and appends what comes back.
 * The inner adapter reads that same list, so every change to it is followed by
 * notifyDataSetChanged. Tapping a row opens InvoiceInfoActivity, and the title button opens
 * TakeInvoiceActivity.
 */
package com.norvovel.berp.ui.finance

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
import com.norvovel.berp.bean.DialogBean
import com.norvovel.berp.bean.InvoiceListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.CustomSelectDialog
import com.norvovel.berp.view.MyAlertDialog
import kotlinx.android.synthetic.main.a_sale_order.*

/** @描述 发票管理 */
class InvoiceMangerActivity : BaseActivity() {

    companion object {
        fun launch(context: Context?) {
            val intent = Intent(context, InvoiceMangerActivity::class.java)
            context?.startActivity(intent)
        }
    }
    // Created on the first tap of tv_status and reused afterwards, so its listener lives as long
    // as the activity.
    var statusDialog: CustomSelectDialog<DialogBean>? = null
    // Options for the status filter; the chosen option's id is sent as the status argument of
    // invoiceList.
    var statusBean: MutableList<DialogBean> = arrayListOf()

    // Rows from every page loaded so far, in order; the adapter shows exactly this list.
    var orderListBean: MutableList<InvoiceListBean.DataBean.SubDataBean> = arrayListOf()
    var orderAdapter: OrderAdapter = OrderAdapter()
    // 1-based page number for invoiceList. It is reset to 1 for every new query and incremented on
    // load-more.
    var page = 1
    var selectStatus = ""
    // Set only from the search dialog: "2" for the left button and "1" for the right button.
    var searchType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("发票管理", R.layout.a_sale_order)
        et_search.hint = "请输入关键词进行查询"
        setRightTitle("添加", R.color.theme_color) {
            TakeInvoiceActivity.launch(this)
        }
        setStatus()
        recycler_order.layoutManager = LinearLayoutManager(this)
        refresh_order.setEnableRefresh(true)
        refresh_order.setEnableLoadMore(true)
        recycler_order.adapter = orderAdapter
        // The list is cleared before the request, so page 1 replaces the old rows instead of being
        // appended to them.
        refresh_order.setOnRefreshListener {
            page = 1
            orderListBean.clear()
            orderAdapter.notifyDataSetChanged()
            getData()
        }
        refresh_order.setOnLoadMoreListener {
            // The page is advanced before the request is sent; def steps it back if the request
            // fails.
            page++
            getData()
        }


        // Returning true consumes the search action. Other IME actions return false, so their
        // default handling goes on.
        et_search.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(et_search)
                // Both buttons restart from page 1 with the current text and differ only in the
                // searchType they set.
                MyAlertDialog.Builder(this)
                    .setTitle("搜索什么类型？")
                    .setLeftText("客户姓名")
                    .setRightText("订单编号")
                    .setCancelClick {
                        page = 1
                        orderListBean.clear()
                        orderAdapter.notifyDataSetChanged()
                        searchType = "2"
                        getData()
                    }
                    .setSureClick {
                        page = 1
                        orderListBean.clear()
                        orderAdapter.notifyDataSetChanged()
                        searchType = "1"
                        getData()
                    }
                    .create()
                    .show()
                true
            } else {
                false
            }
        }
        // The first load uses page 1 and the starting filter values.
        getData()
    }

    fun setStatus() {
        // The order of adds sets the order of the options in the dialog.
        statusBean.add(DialogBean("", "全部"))
        statusBean.add(DialogBean("0", "待开票"))
        statusBean.add(DialogBean("1", "已开票"))
        statusBean.add(DialogBean("2", "已作废"))
        tv_status.setOnClickListener {
            // The dialog is built once; later taps only show it again, with the same option list.
            if (statusDialog == null) {
                statusDialog = CustomSelectDialog<DialogBean>(context, false, "请选择范围", statusBean,object : CustomSelectDialog.OnSelectListener<DialogBean>{
                    override fun select(dialogBean: DialogBean) {
                        tv_status.text = dialogBean.name
                        // Picking a status restarts from page 1 and keeps the current searchType
                        // and search text.
                        selectStatus = dialogBean.id
                        page = 1
                        orderListBean.clear()
                        orderAdapter.notifyDataSetChanged()
                        getData()
                    }
                })
                statusDialog?.show()
            } else {
                statusDialog?.show()
            }
        }
    }

    fun getData() {
        HttpC.createApi().apply {
            // The arguments are page, page size 20, status id, search type and the typed text.
            val request = invoiceList(
                page,
                20,
                selectStatus,
                searchType,
                et_search.text.toString()
            )
            HttpC.req(
                request,
                object : Respo<InvoiceListBean> {
                    override fun suc(t: InvoiceListBean, code: Int) {
                        // Rows are always appended, so any caller starting a new query must clear
                        // orderListBean first.
                        orderListBean.addAll(t.data.rows)
                        orderAdapter.notifyDataSetChanged()

                        // Both finish calls run, so the spinner stops whichever gesture started
                        // the load.
                        refresh_order.finishLoadMore()
                        refresh_order.finishRefresh()
                    }

                    // On failure the page counter is rolled back. After a failed load-more,
                    // the next load-more asks for the page that failed again.
                    override fun def(msg: String, code: Int) {
                        if (page > 1) page--
                        IToast.err(msg)
                        refresh_order.finishLoadMore()
                        refresh_order.finishRefresh()
                    }
                })
        }
    }

    inner class OrderAdapter : RecyclerView.Adapter<OrderAdapter.SubSelectedHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubSelectedHolder {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_invoicelist, parent, false)
            return SubSelectedHolder(itemView)
        }

        override fun onBindViewHolder(holder: SubSelectedHolder, position: Int) {
            // The position indexes orderListBean directly, which is why getItemCount must report
            // its size.
            holder.setData(orderListBean[position])
        }

        override fun getItemCount(): Int = orderListBean.size

        inner class SubSelectedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val status: TextView = itemView.findViewById(R.id.tv_status)
            val invoice: TextView = itemView.findViewById(R.id.tv_invoicetype)
            val customer: TextView = itemView.findViewById(R.id.tv_customer)
            val price: TextView = itemView.findViewById(R.id.tv_price)
            val orderId: TextView = itemView.findViewById(R.id.tv_orderid)

            fun setData(bean: InvoiceListBean.DataBean.SubDataBean) {
                status.text = bean.statusC
                // Status 2 is shown in orange and every other status in the theme color. The color
                // is set in both branches because holders are reused and would otherwise keep the
                // last color.
                if(bean.status==2){
                    status.setTextColor(itemView.context.resources.getColor(R.color.orage))
                }else{
                    status.setTextColor(itemView.context.resources.getColor(R.color.theme_color))
                }
                invoice.text = bean.invoiceType+"-"+bean.invoiceContent
                customer.text = bean.customerName + "/" + bean.customerMobile
                orderId.text = bean.id
                // For example, a total of 120.5 is shown as "¥120.5".
                price.text = "¥" + bean.total
                // The listener is replaced on each bind, so a recycled row opens the bean it was
                // bound to most recently.
                itemView.setOnClickListener {
                    InvoiceInfoActivity.launch(this@InvoiceMangerActivity.context,bean.id)
                }
            }
        }
    }
}
