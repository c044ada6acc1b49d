/*
 * Shows a paged order list fetched from the server 10 rows at a time, filtered by the text in the
 * search field, with pull-to-refresh, load-more and a notice view for empty or failed states.
 * Refresh, clearing the search and the keyboard search action all empty listData, notify the
 * adapter, reset currentPage to 1 and call getOrderList. Load-more only advances the page. Each
 * response appends its rows to listData, which OrderAdapter holds by reference, so
 * notifyDataSetChanged is what makes them appear. Tapping a row opens OldOrderInfoActivity with
 * that order's id.
 */
package com.norvovel.berp.ui.order

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseFragment
import com.norvovel.berp.bean.OldOrderBean
import com.norvovel.berp.bean.OldOrderListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.TimeFormat
import com.norvovel.berp.view.NoticeView
import kotlinx.android.synthetic.main.f_order.view.*

class OrderFragment : BaseFragment() {
    // Assigned in initView before the first request, because both response callbacks set its
    // state.
    lateinit var noticeView: NoticeView
    override fun getLayoutId(): Int {
        return R.layout.f_order
    }

    // The adapter is given this same instance, so rows are changed by clearing or adding here and
    // then notifying; assigning a new list would leave the adapter showing the old one.
    var listData: ArrayList<OldOrderBean> = ArrayList()
    var adapter: OrderAdapter = OrderAdapter(listData)
    override fun initView(view: View) {
        getView()!!.recycler_content.layoutManager = LinearLayoutManager(context)
        getView()!!.recycler_content.adapter = adapter
        getView()!!.smart_order.setEnableRefresh(true)
        getView()!!.smart_order.setEnableLoadMore(true)
        // Old rows are removed before asking for page 1, or page 1 would be appended after the
        // rows already shown.
        getView()!!.smart_order.setOnRefreshListener {
            listData.clear()
            adapter.notifyDataSetChanged()
            currentPage = 1
            getOrderList()
        }
        getView()!!.smart_order.setOnLoadMoreListener {
            // The page number moves forward before the request and is rolled back if that
            // request fails, so a later load-more asks for the failed page again.
            currentPage++
            getOrderList()
        }
        // The field is emptied before the request because getOrderList reads the search text when
        // it builds the query, so the reload is unfiltered.
        getView()!!.iv_clear_search.setOnClickListener {
            getView()!!.et_search.setText("")
            listData.clear()
            adapter.notifyDataSetChanged()
            currentPage = 1
            getOrderList()
        }
        getView()!!.et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout while the field
                // is empty.
                getView()!!.iv_clear_search.visibility =
                    if (s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Only the search action is consumed by returning true; any other action returns false and
        // is left to default handling.
        getView()!!.et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(getView()!!.et_search)
                listData.clear()
                adapter.notifyDataSetChanged()
                currentPage = 1
                getOrderList()
                true
            } else false
        }
        noticeView = NoticeView(activity)
        // Retrying from the notice view re-sends the request for the current page and search text.
        noticeView.bindWithBase { getOrderList() }
        getOrderList()
    }

    // Sent with every request; set back to 1 by each new search or refresh and otherwise changed
    // only by load-more and the failure rollback.
    var currentPage = 1
    fun getOrderList() {
        var api = HttpC.createApi()
        // The page, the search text and the end of the date range from TimeFormat.getDate() are
        // all read at call time, not when the listeners were set up.
        HttpC.req(
            api.orderList(
                currentPage, 10,
                "2020-10-20", TimeFormat.getDate(),  getView()!!.et_search.text.toString()
            ),
            object : Respo<OldOrderListBean> {
                override fun suc(t: OldOrderListBean, code: Int) {
                    // A response arriving after the view is gone is dropped without adding its
                    // rows.
                    if (getView() == null) return
                    listData.addAll(t.data.rows)
                    adapter.notifyDataSetChanged()
                  // The check is on the whole accumulated list, so an empty later page still
                  // leaves the state NORMAL.
                  if(listData.size==0){
                      noticeView.setState(NoticeView.NO_DATA)
                  }else{
                      noticeView.setState(NoticeView.NORMAL)
                  }
                    // Both are finished because this one callback serves refresh and load-more
                    // alike.
                    getView()!!.smart_order.finishRefresh()
                    getView()!!.smart_order.finishLoadMore()
                }

                override fun def(msg: String, code: Int) {
                    // This runs before the view check so the page stays consistent even when the
                    // view is gone; the page never drops below 1.
                    if (currentPage > 1) currentPage--
                    if (getView() == null) return
                    // NO_NET is shown for any failure, whatever msg or code says.
                    noticeView.setState(NoticeView.NO_NET)
                    getView()!!.smart_order.finishRefresh()
                    getView()!!.smart_order.finishLoadMore()
                }
            }
        )


    }

    // getItemCount reports 0 for a null list, so binding is only reached when a list is present.
    class OrderAdapter(val listData: ArrayList<OldOrderBean>?) :
        RecyclerView.Adapter<DistributHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DistributHolder {
            var itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_order,
                parent, false
            )
            return DistributHolder(itemView)
        }

        override fun onBindViewHolder(holder: DistributHolder, position: Int) {
            holder.setData(listData!![position])
        }

        override fun getItemCount(): Int {
            return listData?.size ?: 0
        }
    }

    class DistributHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val orderNum: TextView = itemView.findViewById(R.id.tv_order_num)
        val orderCreator: TextView = itemView.findViewById(R.id.tv_creator)
        val orderDate: TextView = itemView.findViewById(R.id.tv_create_date)
        val orderState: TextView = itemView.findViewById(R.id.tv_order_state)
        val dls: TextView = itemView.findViewById(R.id.tv_dls)
        fun setData(bean: OldOrderBean) {
            // The listener is set again on every bind, so a recycled holder opens the id of the
            // bean it now shows.
            itemView.setOnClickListener {
               OldOrderInfoActivity.launch(itemView.context,bean.id)
            }
            orderNum.text = bean.id
            orderCreator.text = bean.agentContact
            orderDate.text = bean.createTime
            orderState.text = bean.statusCHN
            dls.text =  bean.agentName
        }
    }
}
