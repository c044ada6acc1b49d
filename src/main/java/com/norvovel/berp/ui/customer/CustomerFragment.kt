/*
 * Shows a paged customer list with pull-to-refresh and load-more, filtered by scope (my customers
 * or the whole company), category, status and level chosen in SelectCustomerDialog. Every full
 * reload (refresh, a new filter choice, a CustomerChangeEvent) clears listData, notifies the
 * adapter, sets currentPage to 1 and calls getOrderList, which appends the returned rows and
 * writes the new total into the title. The adapter holds the same list instance the fragment
 * changes, so each change is followed by notifyDataSetChanged. EventBus registration in initView
 * is paired with unregistration in onDestroyView.
 */
package com.norvovel.berp.ui.customer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseFragment
import com.norvovel.berp.bean.CategoryListBean
import com.norvovel.berp.bean.CustomerBean
import com.norvovel.berp.bean.CustomerListBean
import com.norvovel.berp.bean.event.CustomerChangeEvent
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.SPHelper
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.SelectCustomerDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CustomerFragment : BaseFragment() {

    lateinit var noticeView: NoticeView
    /**
     * Built in initView, so it stays null until the view is set up; the filter icon calls it
     * through a safe call.
     */
    var selectDialog: SelectCustomerDialog? = null

    var listData = arrayListOf<CustomerBean>()
    /**
     * The adapter keeps a reference to listData rather than a copy, so clearing or appending to
     * listData changes what the RecyclerView shows.
     */
    var adapter = OrderAdapter(listData)
    /**
     * Page number sent to customerList, starting at 1, with a fixed page size of 10.
     */
    var currentPage = 1

    // 是否是我的客户
    var isMyCustomer = true

    /**
     * An empty string means no category filter; the dialog stores the chosen item's id here.
     */
    var categoryId = ""

    var status = ""

    var levelId = ""

    /**
     * Total from the last successful response. A filter change rebuilds the title with this older
     * value until the new response replaces the bracketed count.
     */
    var total = "0"

    override fun getLayoutId(): Int {
        return R.layout.f_customer
    }

    override fun initView(view: View) {
        // Registered on every initView and released in onDestroyView, so events arrive only while
        // the view exists.
        EventBus.getDefault().register(this)
        requireView().findViewById<RecyclerView>(R.id.recycler_content).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_content).adapter = adapter

        requireView().findViewById<SmartRefreshLayout>(R.id.smart_order).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_order).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_order).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Cleared before the request because suc appends rows; without this a refresh
                // would show page 1 twice.
                listData.clear()
                adapter.notifyDataSetChanged()
                currentPage = 1
                getOrderList()
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_order).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page advances before the request. A failed load-more steps it back, so
                // the next attempt asks for the same page again.
                currentPage++
                getOrderList()
            }

        })
        // context!! throws if the fragment is not attached when initView runs.
        selectDialog = SelectCustomerDialog(context!!, object : SelectCustomerDialog.OnSelectListener {
            override fun select(
                isMy: Boolean,
                sBean: CategoryListBean.DataBean?,
                statusBean: CategoryListBean.DataBean?,
                levelBean: CategoryListBean.DataBean?
            ) {
                // The filter fields are set before getOrderList runs, because the request reads
                // them directly.
                isMyCustomer = isMy
                categoryId = sBean?.id ?: ""
                status = statusBean?.id ?: ""
                levelId = levelBean?.id ?: ""
                // Filters left null clear their id, so the title reads a name only from a non-null
                // argument.
                requireView().findViewById<TextView>(R.id.tv_customer_title).text = (if (isMy) "我的客户（${total}）" else "全公司客户（${total}）") +
                        ((if (categoryId.isEmpty()) "" else "  >  ${sBean!!.name}")) +
                        ((if (status.isEmpty()) "" else "  >  ${statusBean!!.name}")) +
                        ((if (levelId.isEmpty()) "" else "  >  ${levelBean!!.name}"))
                // Same reset sequence as a refresh, so results for the new filters are not mixed
                // with the old list.
                listData.clear()
                adapter.notifyDataSetChanged()
                currentPage = 1
                getOrderList()
            }

        })

        requireView().findViewById<ImageView>(R.id.tv_customer_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (SPHelper.haveAuth("1008"))
                    CustomerAddActivity.launch(context)
                else
                    IToast.err("您没有添加客户的权限")
            }
        })
        requireView().findViewById<TextView>(R.id.et_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CustomerSearchActivity.launch(context)
            }
        })
        requireView().findViewById<ImageView>(R.id.tv_select).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectDialog?.show()
            }
        })

        // Retry from the notice view reloads the current page with the current filters and does
        // not clear the list first.
        noticeView = NoticeView(view)
        noticeView.bindWithBase {
            getOrderList()
        }
        getOrderList()
    }

    /**
     * The list is cleared and reloaded on the main thread, and the adapter is notified right
     * after the clear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CustomerChangeEvent) {
        listData.clear()
        adapter.notifyDataSetChanged()
        currentPage = 1
        getOrderList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    fun getOrderList() {
        // Arguments in order: "my" or "" for scope, the three filter ids (empty when unset), the
        // page, page size 10 and null.
        HttpC.req(
            HttpC.createApi().customerList(
                if (isMyCustomer) "my" else "",
                categoryId,
                status,
                levelId,
                currentPage,
                10,
                null),
            object : Respo<CustomerListBean> {
                override fun suc(t: CustomerListBean, code: Int) {
                    // The response can arrive after the view is destroyed; requireView would then
                    // throw, so the callback stops here.
                    if (view == null) return
                    total = t.data.total
                    // clearBracket keeps the filter path already in the title and changes only the
                    // number, e.g. "我的客户（0）" becomes "我的客户（25）" for total "25".
                    requireView().findViewById<TextView>(R.id.tv_customer_title).text = clearBracket(total)
                    listData.addAll(t.data.rows)
                    adapter.notifyDataSetChanged()
                    // NO_DATA appears only when the whole list is empty; when earlier pages exist
                    // but this page brings no rows, the list stays visible and a toast is shown
                    // instead.
                    if (listData.size == 0) {
                        ILog.test("888888ffffff")
                        noticeView.setState(NoticeView.NO_DATA)
                    } else {
                        noticeView.setState(NoticeView.NORMAL)
                        if (t.data.rows == null || t.data.rows.size == 0) {
                            IToast.showEmpty()
                        }
                    }
                    // Both finish calls run whichever gesture started the load, so neither
                    // indicator keeps spinning.
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart_order).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart_order).finishLoadMore()
                }

                override fun def(msg: String, code: Int) {
                    // Runs before the view check so the counter is restored even without a view.
                    // Example: load-more moves 2 to 3, the request fails, and currentPage goes
                    // back to 2; page 1 is never reduced.
                    if (currentPage > 1) currentPage--
                    if (view == null) return
                    // Any failure shows NO_NET, even when rows from earlier pages are already
                    // loaded.
                    noticeView.setState(NoticeView.NO_NET)
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart_order).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart_order).finishLoadMore()
                }
            })
    }

    // 清空括号里的字
    fun clearBracket(count: String): String {
        var str = requireView().findViewById<TextView>(R.id.tv_customer_title).text.toString()
        // The title is expected to contain "（" before "）". If "（" is missing, indexOf gives -1 and
        // start becomes 0. If "）" is missing, end is -1 and substring throws.
        val start = str.indexOf("（") + 1
        val end = str.indexOf("）")
        // The replacement keeps the title's filter path and changes only the count. For "我的客户（0）
        // >  A" and count "12", start is just past "（", end is at "）", and "0" becomes "12".
        // str.replace swaps every occurrence of that substring, so matching text after the bracket
        // changes too; an empty bracket gives an empty target.
        return str.replace(str.substring(start, end), count)
    }

    /**
     * The list may be null; getItemCount then reports 0, so onBindViewHolder is never called with
     * a null list.
     */
    class OrderAdapter(val listData: ArrayList<CustomerBean>?) :
        RecyclerView.Adapter<DistributHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): DistributHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_customer, parent, false)
            return DistributHolder(itemView)
        }

        override fun onBindViewHolder(holder: DistributHolder, position: Int) {
            val bean = listData!![position]
            holder.setData(bean)
        }

        override fun getItemCount(): Int {
            return listData?.size ?: 0
        }
    }

    /**
     * Row views are looked up once when the holder is created and reused on every bind.
     */
    class DistributHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val customerName: TextView = itemView.findViewById<TextView>(R.id.tv_customer_name)
        val customerState: TextView = itemView.findViewById<TextView>(R.id.tv_customer_state)
        val customerCompany: TextView = itemView.findViewById<TextView>(R.id.tv_customer_company)
        val customerFzr: TextView = itemView.findViewById<TextView>(R.id.tv_customer_fzr)
        val customerPhone: TextView = itemView.findViewById<TextView>(R.id.tv_customer_phone)

        fun setData(bean: CustomerBean) {
            // The listener is set again on each bind, so after recycling a tap opens the customer
            // now shown, not an earlier one.
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    CustomerInfoActivity.launch(itemView.context, bean.id)
                }

            })
            customerName.text = bean.customerName
            customerCompany.text = bean.businessName
            customerFzr.text = bean.ownerUserName
            // hideMobile equal to 1 shows a fixed mask in place of the number; any other value
            // shows mobile as given.
            if (bean.hideMobile == 1) customerPhone.text =
                "***********" else customerPhone.text = bean.mobile
            // Status 1 and 2 get their own labels and any other value falls back to "潜在". Each
            // branch sets text, colour and background, since a recycled holder would otherwise
            // keep the previous row's style.
            if (bean.status == 1) {
                customerState.text = "已签约"
                customerState.setTextColor(itemView.resources.getColor(R.color.white))
                customerState.setBackgroundResource(R.drawable.corner_bg_green_4g)
            } else if (bean.status == 2) {
                customerState.text = "已解约"
                customerState.setTextColor(itemView.resources.getColor(R.color.grey))
                customerState.setBackgroundResource(R.drawable.corner4_bg_f7)
            } else {
                customerState.text = "潜在"
                customerState.setTextColor(itemView.resources.getColor(R.color.theme_color))
                customerState.setBackgroundResource(R.drawable.corner_bg_green_light)
            }


        }
    }

}
