/*
 * Shows a paged, searchable list of customers fetched from the server and lets the user tick any
 * number of them, then returns the ticked ones to the caller as JSON. getOrderList asks for page
 * currentPage (ten rows) filtered by the search box text and appends the rows to listData, which
 * the adapter shares. Refresh, search and the clear button each empty listData and reset
 * currentPage to 1 before calling it. Row taps add or remove beans in selectCustomer, and submit
 * serializes that list into the result intent.
 */
package com.norvovel.berp.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.CustomerBean
import com.norvovel.berp.bean.CustomerListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.customer.CustomerAddActivity
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.NoticeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class SelectManyCustomerActivity : BaseActivity() {
    /**
     * The adapter holds this same list, so changes show after a notify call. Successful loads add
     * to it, and it is emptied before every reload from page 1.
     */
    var listData = ArrayList<CustomerBean>()
    var adapter = OrderAdapter(listData)
    /**
     * 1-based page index sent with each request.
     */
    var currentPage = 1
    lateinit var noticeView: NoticeView
    /**
     * Kept across reloads and searches. Membership is tested with contains and remove, so it
     * relies on CustomerBean's equals to match a bean that was fetched again.
     */
    var selectCustomer = ArrayList<CustomerBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("选择客户", R.layout.a_customer_select)
        setRightTitle("新增", R.color.theme_color, View.OnClickListener {
            CustomerAddActivity.launch(getContext())
        })
        findViewById<RecyclerView>(R.id.recycler_content).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler_content).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.smart_order).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.smart_order).setEnableLoadMore(true)
        // The list is emptied before the request goes out, so it stays blank until the response
        // arrives.
        findViewById<SmartRefreshLayout>(R.id.smart_order).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                listData.clear()
                adapter.notifyDataSetChanged()
                currentPage = 1
                getOrderList()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.smart_order)
                .setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        // The page is advanced before the request and rolled back in def, so a
                        // failed load asks for that page again on the next pull-up.
                        currentPage++
                        getOrderList()
                    }
                })

        // Empties the search box and reloads from page 1, so the request goes out with an empty
        // search string.
        findViewById<ImageView>(R.id.iv_clear_search).setOnClickListener {
            findViewById<EditText>(R.id.et_search).setText("")
            listData.clear()
            adapter.notifyDataSetChanged()
            currentPage = 1
            getOrderList()
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
                // while typing.
                findViewById<ImageView>(R.id.iv_clear_search).visibility =
                        if (s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        })
        findViewById<EditText>(R.id.et_search).isFocusable = true
        findViewById<EditText>(R.id.et_search).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_search).requestFocus()
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action starts a new query. Other actions return false
                // and get their default handling.
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(findViewById(R.id.et_search))
                    listData.clear()
                    adapter.notifyDataSetChanged()
                    currentPage = 1
                    getOrderList()
                    true
                } else false
            }


        })
        noticeView = NoticeView(this)
        // This block calls getOrderList with the current page and search text and does not clear
        // listData first.
        noticeView.bindWithBase {
            getOrderList()
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Submitting with nothing ticked shows an error and keeps the screen open.
            if (selectCustomer.isEmpty()) {
                IToast.err("请选择客户")
            } else {
                val intent = getIntent()
                // The launching intent is reused as the result, carrying the selection as a JSON
                // array under "json".
                intent.putExtra("json", Gson().toJson(selectCustomer))
                // The result code is 200, not RESULT_OK, so the caller must test for 200.
                setResult(200, intent)
                finish()
            }
        }
        getOrderList()
    }

    /**
     * Sends four empty strings, the page number, a page size of 10 and the search text as read at
     * call time. The callers reset or advance currentPage before calling it.
     */
    fun getOrderList() {
        HttpC.req(HttpC.createApi()
            .customerList(
                "",
                "",
                "",
                "",
                currentPage,
                10,
                findViewById<EditText>(R.id.et_search).text.toString()
            ),
            object : Respo<CustomerListBean> {
                override fun suc(t: CustomerListBean, code: Int) {
                    // Rows are appended, not replaced. After page 1 and page 2 each return 10
                    // rows, listData holds 20.
                    listData.addAll(t.data.rows)
                    adapter.notifyDataSetChanged()
                    // NO_DATA is shown only when the whole list is empty, not when a later page
                    // returns no rows.
                    if (listData.size == 0) {
                        noticeView.setState(NoticeView.NO_DATA)
                    } else {
                        noticeView.setState(NoticeView.NORMAL)
                    }
                    // Both finish calls run whichever gesture started the load, so neither spinner
                    // is left running.
                    findViewById<SmartRefreshLayout>(R.id.smart_order).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smart_order).finishLoadMore()
                }

                override fun def(msg: String, code: Int) {
                    // A failed page-1 load leaves the page at 1. NO_NET is set on any failure,
                    // even when rows from earlier pages are on screen.
                    if (currentPage > 1) currentPage--
                    noticeView.setState(NoticeView.NO_NET)
                    findViewById<SmartRefreshLayout>(R.id.smart_order).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smart_order).finishLoadMore()
                }
            })
    }

    /**
     * Inner, so its holders can reach selectCustomer and the activity's adapter. Its listData
     * parameter is the activity's list, passed at construction.
     */
    inner class OrderAdapter(val listData: ArrayList<CustomerBean>) :
        RecyclerView.Adapter<DistributHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DistributHolder {
            val layoutId = R.layout.item_customer
            val view =
                LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return DistributHolder(view)
        }

        override fun onBindViewHolder(holder: DistributHolder, position: Int) {
            val data = listData[position]
            holder.setData(data)
        }

        override fun getItemCount(): Int {
            return listData.size
        }
    }

    inner class DistributHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val customerName: TextView = itemView.findViewById(R.id.tv_customer_name)
        val customerState: TextView = itemView.findViewById(R.id.tv_customer_state)
        val customerCompany: TextView = itemView.findViewById(R.id.tv_customer_company)
        val customerFzr: TextView = itemView.findViewById(R.id.tv_customer_fzr)
        val customerPhone: TextView = itemView.findViewById(R.id.tv_customer_phone)
        val ivSelect: ImageView = itemView.findViewById(R.id.iv_select)
        /**
         * Runs on every bind, so the click listener is replaced each time and always refers to the
         * bean now shown.
         */
        fun setData(bean: CustomerBean) {
            ivSelect.visibility = View.VISIBLE
            // Tapping a row toggles its selection
            itemView.setOnClickListener {
                if (selectCustomer.contains(bean)) {
                    selectCustomer.remove(bean)
                } else {
                    selectCustomer.add(bean)
                }
                // Redraws all rows so the tapped row's tick icon reflects the new selection.
                adapter.notifyDataSetChanged()
            }
            customerName.text = bean.customerName
            customerCompany.text = bean.businessName
            customerFzr.text = bean.ownerUserName
            // A hideMobile of 1 masks the number. Any other value shows mobile as given.
            if (bean.hideMobile == 1) {
                customerPhone.text = "***********"
            } else {
                customerPhone.text = bean.mobile
            }


            customerState.text = bean.levelName
            customerState.setTextColor(itemView.resources.getColor(R.color.theme_color))
            customerState.setBackgroundResource(R.drawable.corner_bg_green_light)
            // TextUtils.isEmpty treats null as empty, so a missing level hides the tag entirely.
            if (TextUtils.isEmpty(bean.levelName)) {
                customerState.visibility = View.GONE
            } else {
                customerState.visibility = View.VISIBLE
            }
            // Set on every bind because holders are recycled and would otherwise keep another
            // row's icon.
            if (selectCustomer.contains(bean)) {
                ivSelect.setImageResource(R.mipmap.order_select)
            } else {
                ivSelect.setImageResource(R.mipmap.order_cancel)
            }
        }
    }

    companion object {
        /**
         * Needs an Activity because the result comes back through that activity's onActivityResult
         * under the request code SELECT_CUSTOMER.
         */
        fun launch(context: Activity) {
            context.startActivityForResult(
                Intent(context, SelectManyCustomerActivity::class.java),
                SELECT_CUSTOMER
            )
        }

        const val SELECT_CUSTOMER = 3298
    }
}
