/*
 * Shows customers who have not ordered for some time, filtered by a range chosen in a selection
 * dialog and by a keyword typed in the search box. Every request goes through getData, which sends
 * the current range id and search text and, on success, replaces the whole shared orderListBean
 * list, then tells the adapter. Pull-to-refresh, the keyboard search action and a range choice all
 * end in getData. The inner adapter and holder read that same list directly, so each change to it
 * is followed by notifyDataSetChanged. Tapping a row's name opens that customer's detail screen.
 */
package com.norvovel.berp.ui.neworder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.DialogBean
import com.norvovel.berp.bean.RemindListBean
import com.norvovel.berp.interfaces.OnnShowListener
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.customer.CustomerInfoActivity
import com.norvovel.berp.view.CustomSelectDialog
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.a_sale_order.*

/**
 * 订货提醒
 */
class OrderRemindActivity : BaseActivity() {
    companion object {
        /**
         * Callers need no Intent of their own; the context is nullable and startActivity is
         * reached through a safe call.
         */
        fun launch(context: Context?) {
            val it = Intent(context, OrderRemindActivity::class.java)
            context?.startActivity(it)
        }
    }

    // Built lazily on the first tap of the range label and reused afterwards, so its option list
    // and listener are fixed from then on.
    var statusDialog: CustomSelectDialog<DialogBean>? = null

    //时间范围的选项
    var statusBean = mutableListOf<DialogBean>()

    //提醒列表数据
    var orderListBean = mutableListOf<RemindListBean.DataBean>()
    // Created when the activity is constructed, so it exists before onCreate attaches it to the
    // RecyclerView.
    var orderAdapter = OrderAdapter()


    var page = 1

    //选择的状态
    var selectStatus = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("订货提醒", R.layout.a_sale_order)
        //init
        et_search.setHint("请输入客户关键字")
        setStatus()
        recycler_order.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        refresh_order.setEnableRefresh(true)
        // Load-more stays off, so each fetch shows the single list returned by getData.
        refresh_order.setEnableLoadMore(false)
        refresh_order.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //请求数据
                getData()
            }
        })


        recycler_order.adapter = orderAdapter
        // Clearing and notifying first empties the screen while the request is in flight, so rows
        // from the earlier filter do not stay visible.
        refresh_order.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //请求数据
                page = 1
                orderListBean.clear()
                orderAdapter.notifyDataSetChanged()
                getData()
            }
        })
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action of the soft keyboard triggers a fetch. Returning true
                // consumes it, while any other action returns false and is left to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(et_search)
                    page = 1
                    //请求数据
                    getData()
                    return true
                }
                return false
            }

        })
        refresh_order.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                //请求数据
                getData()
            }
        })
        getData()
    }

    // Must run only once, because each call appends the five options again and the dialog would
    // list them twice.
    fun setStatus() {
        statusBean.add(DialogBean("0", "全部"))
        statusBean.add(DialogBean("1", "180以上"))
        statusBean.add(DialogBean("2", "90-180天"))
        statusBean.add(DialogBean("3", "30-90天"))
        statusBean.add(DialogBean("4", "30天以内"))
        tv_status.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The first tap builds the dialog and shows it, and each later tap only shows the
                // stored one.
                if (statusDialog == null) {

                    statusDialog = CustomSelectDialog(
                        getContext(), false, "请选择范围",
                        statusBean, object : CustomSelectDialog.OnSelectListener<DialogBean> {
                            override fun select(listener: DialogBean) {
                                val dialogBean = listener
                                tv_status.text = dialogBean.name
                                // For example, picking "90-180天" sets the label to that text and
                                // selectStatus to "2", and the list is then cleared and fetched
                                // again.
                                selectStatus = dialogBean.id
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
        })
    }

    /**
     * 获取数据
     */
    fun getData() {
        // The query always uses the values at the moment of the call: selectStatus and whatever
        // text is currently in et_search.
        HttpC.req(
            HttpC.createApi().remindList(
                selectStatus,
                et_search.text.toString()
            ),
            object : Respo<RemindListBean> {
                override fun suc(
                    t: RemindListBean,
                    code: Int
                ) {
                    // Success always replaces the list with t.data rather than appending to it, so
                    // repeated calls never pile up duplicates.
                    orderListBean.clear()
                    orderListBean.addAll(t.data)
                    orderAdapter.notifyDataSetChanged()
                    // Both indicators are closed because getData can be started by either a
                    // refresh or a load-more gesture.
                    refresh_order.finishLoadMore()
                    refresh_order.finishRefresh()
                }


                override fun def(
                    msg: String,
                    code: Int
                ) {
                    // On failure the current rows stay as they are and only the spinners stop, and
                    // the message is not shown.
                    refresh_order.finishLoadMore()
                    refresh_order.finishRefresh()
                }
            }
        )
    }

    // 订货提醒列表adapter
    inner class OrderAdapter :
        RecyclerView.Adapter<OrderAdapter.SubSelectedHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): SubSelectedHolder {
            return SubSelectedHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_order_remind,
                    parent, false
                )
            )
        }

        override fun onBindViewHolder(
            holder: SubSelectedHolder,
            position: Int
        ) {

            // Reads straight from the activity's list, so getItemCount and binding always agree as
            // long as the list is changed only before a notify call.
            holder.setData(orderListBean[position])
        }

        override fun getItemCount(): Int {
            return orderListBean.size
        }

        /**
         * Looks up the six TextViews once per inflated row, so rebinding a recycled row only sets
         * text.
         */
        inner class SubSelectedHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val name: TextView
            val mobile: TextView
            val company: TextView
            val master: TextView
            val time: TextView
            val explain: TextView

            init {
                name = itemView.findViewById(R.id.tv_name)
                mobile = itemView.findViewById(R.id.tv_mobile)
                company = itemView.findViewById(R.id.tv_company)
                master = itemView.findViewById(R.id.tv_master)
                time = itemView.findViewById(R.id.tv_time)
                explain = itemView.findViewById(R.id.tv_explain)

            }

            fun setData(bean: RemindListBean.DataBean) {

                // The listener is replaced on every bind, so a recycled row opens the customer of
                // its current bean and not the one it showed before.
                name.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        CustomerInfoActivity.launch(this@OrderRemindActivity,bean.customerId)
                    }
                })
                name.text = bean.customerName
                mobile.text = bean.mobile
                company.text = bean.businessName
                master.text = bean.ownerUserName
                // For example, a lastOrderToNow of 45 shows "距今45天未订货".
                time.text = "距今" + bean.lastOrderToNow + "天未订货"
                // For example, 3 orders totalling 1200 show "共3单，订单总金额¥1200". The amount is
                // inserted as the bean gives it, with no formatting.
                explain.text =
                    "共${bean.orderTotalCount}单，订单总金额¥${bean.orderTotalPrice}"


            }


        }
    }
}
