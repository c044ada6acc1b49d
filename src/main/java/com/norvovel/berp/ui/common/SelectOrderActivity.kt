/*
 * Lets the user pick one or more sale orders for a customer from a paged, filterable list and
 * returns them as JSON. onCreate reads the customer id and wires up refresh, load-more, search and
 * the status dialog. Refresh, search and a status pick each reset page to 1, clear orderListBean
 * and call getData. getData appends each fetched page to orderListBean, which OrderAdapter
 * renders. Tapping a row toggles it in selectOrderBeans, matched by id through isContent, and
 * submit serializes that list into the result with code 200.
 */
package com.norvovel.berp.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.DialogBean
import com.norvovel.berp.bean.OrderBean
import com.norvovel.berp.bean.OrderListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.CustomSelectDialog
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_sel_order.*

class SelectOrderActivity : BaseActivity() {

    // Created on the first tap of tv_status and reused after that, so the listener is attached
    // only once.
    var statusDialog: CustomSelectDialog<DialogBean>? = null
    // Filled by setStatus; the first entry has an empty id, which sends no status filter.
    var statusBean = mutableListOf<DialogBean>()
    // Rows shown by the adapter; each successful getData adds one page to it.
    var orderListBean = mutableListOf<OrderBean>()
    // Orders the user has ticked. Refresh, search and status changes clear only orderListBean, so
    // picks made earlier stay selected.
    var selectOrderBeans = mutableListOf<OrderBean>()
    var orderAdapter = OrderAdapter()
    // 1-based page number sent to saleOrderList with a page size of 10.
    var page = 1
    // Status id used as the filter; it is empty at start and again after picking the 全部 entry.
    var selectStatus = ""
    var customerId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("选择订单",R.layout.a_sel_order)

        // The string template turns a missing extra into the text "null" rather than a Kotlin
        // null.
        customerId = "${intent.getStringExtra("id")}"

        setStatus()

        recycler_order.layoutManager = LinearLayoutManager(this)
        recycler_order.addItemDecoration(RecycleViewDivider(this))
        refresh_order.setEnableRefresh(true)
        refresh_order.setEnableLoadMore(true)
        recycler_order.adapter = orderAdapter
        // Rows are cleared before the request, so the first page replaces the list instead of
        // being appended to it.
        refresh_order.setOnRefreshListener{
            page = 1
            orderListBean.clear()
            orderAdapter.notifyDataSetChanged()
            getData()
        }
        refresh_order.setOnLoadMoreListener{
            // Page advances before the request and is rolled back in def, so a failed
            // load-more asks for that page again on the next try.
            page++
            getData()
        }
        tv_submit.setOnClickListener {
            if (selectOrderBeans.size == 0) {
                IToast.err("请选择订单")
                return@setOnClickListener
            }

            // Puts the selection on the activity's own starting intent and returns that intent as
            // the result data.
            intent.putExtra("json", Gson().toJson(selectOrderBeans))
            setResult(200, intent)
            finish()
        }
        // Only the search action runs a query; other actions return false so the default handling
        // still happens.
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(et_search)
                page = 1
                orderListBean.clear()
                orderAdapter.notifyDataSetChanged()
                getData()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        getData()
    }

    // Seeds the status list and leaves dialog creation to the first click; each call adds all
    // eight entries again.
    fun setStatus() {
        statusBean.add(DialogBean("","全部"))
        statusBean.add(DialogBean("1","待确认"))
        statusBean.add(DialogBean("2","已取消"))
        statusBean.add(DialogBean("3","待付款"))
        statusBean.add(DialogBean("4","待确认收款"))
        statusBean.add(DialogBean("5","待发货"))
        statusBean.add(DialogBean("6","待收货"))
        statusBean.add(DialogBean("7","已收货"))
        tv_status.setOnClickListener {
            if (statusDialog == null) {
                statusDialog = CustomSelectDialog(
                    context,
                    false,
                    "请选择订单状态",
                    statusBean,
                    object : CustomSelectDialog.OnSelectListener<DialogBean> {
                        override fun select(bean: DialogBean) {
                            tv_status.text = bean.name
                            selectStatus = bean.id
                            page = 1
                            orderListBean.clear()
                            orderAdapter.notifyDataSetChanged()
                            getData()
                        }
                    }
                )
                statusDialog?.show()
            } else {
                statusDialog?.show()
            }
        }
    }

    fun getData() {
        // Sends the current page, a fixed size of 10, the status, the customer id and the search
        // box text as read at call time. Text typed but not yet submitted therefore also filters
        // load-more pages.
        HttpC.req(HttpC.createApi().saleOrderList(page, 10, selectStatus, customerId, et_search.text.toString()), object : Respo<OrderListBean> {
            override fun suc(t: OrderListBean, code: Int) {
                // Appends rather than replaces; callers clear orderListBean first when they start
                // again at page 1.
                orderListBean.addAll(t.data.rows)
                orderAdapter.notifyDataSetChanged()
                // Both finish calls run, so the refresh or load-more that started the request is
                // ended either way.
                refresh_order.finishLoadMore()
                refresh_order.finishRefresh()
            }

            override fun def(msg: String, code: Int) {
                // Undoes the load-more increment, e.g. a failed page 3 sets page back to 2; page 1
                // stays as it is.
                if (page > 1) page--
                refresh_order.finishLoadMore()
                refresh_order.finishRefresh()
            }
        })
    }

    // Linear search by id that returns the stored instance, so remove gets the exact object held
    // in selectOrderBeans even when a reloaded page supplies a different OrderBean with the same
    // id.
    fun isContent(bean: OrderBean): OrderBean? {
        for (b:OrderBean in selectOrderBeans) {
            if (bean.id == b.id) {
                return b
            }
        }
        return null
    }

    inner class OrderAdapter() : RecyclerView.Adapter<OrderAdapter.SubSelectedHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderAdapter.SubSelectedHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sel_order, parent, false)
            return SubSelectedHolder(view)
        }

        override fun onBindViewHolder(holder: OrderAdapter.SubSelectedHolder, position: Int) {
            holder.setData(orderListBean[position])
        }

        override fun getItemCount(): Int {
            return orderListBean.size
        }

        inner class SubSelectedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name = itemView.findViewById<TextView>(R.id.tv_order_name)
            val number = itemView.findViewById<TextView>(R.id.tv_order_number)
            val total = itemView.findViewById<TextView>(R.id.tv_order_total)
            val price = itemView.findViewById<TextView>(R.id.tv_order_price)
            val status = itemView.findViewById<TextView>(R.id.tv_order_status)
            val time = itemView.findViewById<TextView>(R.id.tv_order_time)
            val circle = itemView.findViewById<ImageView>(R.id.iv_sel)

            fun setData(bean: OrderBean) {
                // Selection is matched by id, so an order ticked before a refresh shows as
                // selected again.
                if (isContent(bean) == null) {
                    circle.setImageResource(R.mipmap.order_cancel)
                } else {
                    circle.setImageResource(R.mipmap.order_select)
                }
                name.text = "${bean.customerName}/${bean.customerMobile}/${bean.customerBusinessName}"
                number.text = bean.id
                // stripTrailingZeros drops decimal padding, e.g. 3.000 shows as "3".
                total.text = bean.productNumber.stripTrailingZeros().toPlainString()
                price.text = "¥ ${bean.payablePrice}"
                status.text = bean.statusCHN
                // Keeps only the text before the first space, i.e. the date part of a date-time
                // string.
                time.text = "${bean.createDate.split(" ")[0]}"
                // Toggle this order in the selection and redraw the row
                itemView.setOnClickListener { v ->
                    val b = isContent(bean)
                    if (b != null) {
                        selectOrderBeans.remove(b)
                    } else {
                        selectOrderBeans.add(bean)
                    }
                    setData(bean)
                }
            }
        }
    }

    companion object {
        /**
         * Request code for startActivityForResult; the selection comes back with result code 200.
         */
        const val SELECT_ORDER = 341
        fun launch(context: Activity?, customerId: String?) {
            val intent = Intent(context, SelectOrderActivity::class.java)
            intent.putExtra("id", customerId)
            // With a null context nothing is started.
            context?.startActivityForResult(intent, SELECT_ORDER)
        }
    }
}
