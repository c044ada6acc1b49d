/*
 * Shows a paged, searchable list of sale orders filtered by status, fetching ten rows per request
 * and appending them to orderListBean, which the inner adapter reads directly. Refresh, search, a
 * status choice and an OrderChangeEvent all set the page back to 1, clear the list, notify the
 * adapter and fetch again. Load-more raises the page and appends the next rows. Tapping a row
 * opens the order detail screen for that order's id.
 */
package com.norvovel.berp.ui.neworder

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
import com.norvovel.berp.bean.OrderBean
import com.norvovel.berp.bean.OrderListBean
import com.norvovel.berp.bean.event.OrderChangeEvent
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.view.CustomSelectDialog

import kotlinx.android.synthetic.main.a_sale_order.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SaleOrderActivity : BaseActivity() {
    /**
     * Built on the first tap of the status field and reused for every later tap.
     */
    var statusDialog: CustomSelectDialog<DialogBean>? = null
    var statusBean: MutableList<DialogBean> = mutableListOf()
    var orderListBean: MutableList<OrderBean> = mutableListOf()
    var orderAdapter=OrderAdapter()
    /**
     * One-based page number sent with each request; load-more raises it and a failed request
     * lowers it again.
     */
    var page: Int=1
    /**
     * Empty until a status is chosen; choosing the first dialog entry sets it back to empty.
     */
    var selectStatus: String=""
    companion object {
        /**
         * With a null context the safe call skips startActivity, so nothing opens.
         */
        fun launch(context: Context?) {
            val starter = Intent(context, SaleOrderActivity::class.java)
            context?.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("销售订单", R.layout.a_sale_order)
        setStatus()

        recycler_order.layoutManager= LinearLayoutManager(this)
        refresh_order.setEnableRefresh(true)
        refresh_order.setEnableLoadMore(true)
        recycler_order.adapter=orderAdapter
        // The list is cleared and the adapter notified before fetching, so the adapter never shows
        // stale rows or indexes past the new list.
        refresh_order.setOnRefreshListener {
            page=1
            orderListBean.clear()
            orderAdapter.notifyDataSetChanged()
            getData()
        }
        refresh_order.setOnLoadMoreListener {
            // The page is raised before the request; def steps it back if the request fails, so a
            // retry asks for the same page.
            ++page
            getData()
        }

        // Only the search action reloads; any other action returns false so default editor
        // handling continues.
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(et_search)
                page=1
                orderListBean.clear()
                orderAdapter.notifyDataSetChanged()
                getData()
                return@setOnEditorActionListener true
            }
            false
        }

        getData()
    }

    /**
     * Fills the dialog options once; the ids "1" to "7" are sent as the status filter by getData.
     */
    fun setStatus(){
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
                statusDialog =
                    CustomSelectDialog<DialogBean>(getContext(), false, "请选择订单状态", statusBean, object : CustomSelectDialog.OnSelectListener<DialogBean> {
                        // The choice replaces the label and filter, then reloads from the first
                        // page like a refresh.
                        override fun select(bean: DialogBean) {
                                tv_status.text=bean.name
                                selectStatus=bean.id
                            page=1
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



    /**
     * Delivered on the main thread, so the view updates and refetch inside run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OrderChangeEvent) {
        page=1
        orderListBean.clear()
        orderAdapter.notifyDataSetChanged()
        getData()
    }
    fun getData(){
        // Page size is fixed at 10; the search text is read when the request is made, so each
        // load-more uses the current field text.
        HttpC.req(HttpC.createApi().saleOrderList(page,10, selectStatus,"",et_search.text.toString()),
            object :Respo<OrderListBean>{
                override fun suc(t: OrderListBean, code: Int) {
                    // Rows are appended, so a reset list gets the first page and load-more adds
                    // the next one; both finish calls run whichever gesture started the load.
                    orderListBean.addAll(t.data.rows)
                    orderAdapter.notifyDataSetChanged()
                    refresh_order.finishLoadMore()
                    refresh_order.finishRefresh()
                }
                // On failure the list is left as it was, a raised page number is stepped back
                // and the loading indicators are stopped.
                override fun def(msg: String, code: Int) {
                    if (page>1) page--
                    refresh_order.finishLoadMore()
                    refresh_order.finishRefresh()
                }
            })
    }

    inner class OrderAdapter: RecyclerView.Adapter<OrderAdapter.SubSelectedHolder>(){
        inner class SubSelectedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name = itemView.findViewById<TextView>(R.id.tv_order_name)
            val circle=itemView.findViewById<TextView>(R.id.tv_circle)
            val number=itemView.findViewById<TextView>(R.id.tv_order_number)
            val total=itemView.findViewById<TextView>(R.id.tv_order_total)
            val price=itemView.findViewById<TextView>(R.id.tv_order_price)
            val status=itemView.findViewById<TextView>(R.id.tv_order_status)
            val time=itemView.findViewById<TextView>(R.id.tv_order_time)

            fun setData(bean: OrderBean) {
                // Orders of type 2 show the creator's name; every other type shows a fixed label.
                if (bean.orderType==2){
                    circle.text=bean.createUserName
                }else{
                    circle.text="客户"
                }
                name.text=bean.customerName+"/"+bean.customerMobile+"/"+bean.customerBusinessName
                number.text=bean.id
                // Trailing zeros are dropped without scientific notation, e.g. 12.500 becomes
                // "12.5" and 10.0 becomes "10" rather than "1E+1".
                total.text=bean.productNumber.stripTrailingZeros().toPlainString()
                price.text="¥ ${bean.totalPrice}"
                status.text=bean.statusCHN
                // Keeps the text before the first space, e.g. "yyyy-MM-dd HH:mm:ss" gives
                // "yyyy-MM-dd"; with no space, the whole string is kept.
                time.text=bean.createDate.split(" ")[0]
                itemView.setOnClickListener {
                    OrderInfoActivity.launch(getContext(),bean.id)
                }
            }

        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubSelectedHolder {
            return SubSelectedHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_sale_order,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: SubSelectedHolder, position: Int) {
            // Positions index orderListBean directly, which is why every clear is followed by
            // notifyDataSetChanged.
            val bean = orderListBean[position]
            holder.setData(bean)
        }

        override fun getItemCount(): Int {
            return orderListBean.size
        }
    }

}
