/*
 * Shows a paged, searchable list of customers and lets the user pick one, returning it to the
 * caller as JSON. The caller passes a "type" extra, and getOrderList uses it to choose between the
 * customerList and customerSignList requests. Each page's rows are appended to listData, which the
 * inner adapter binds. Refresh, search submit and the clear button all empty listData and reset
 * currentPage to 1 before loading, while load-more moves to the next page only if the previous
 * request succeeded. Tapping a row toggles selectCustomer, and submit returns it serialized by
 * Gson, refusing to finish while nothing is selected.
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
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.a_customer_select.*

class SelectCustomerActivity : BaseActivity() {
    // Currently picked customer, or null for none. Rows are matched to it by id, not by reference,
    // so a row with the same id from a reloaded page still shows as selected.
    var selectCustomer: CustomerBean? = null
    // 0 makes getOrderList call customerList, and any other value calls customerSignList. It is
    // read once from the launching intent.
    var type: Int = 0
    // The adapter is built with this same list instance, so clearing or appending here and then
    // calling notifyDataSetChanged is how the displayed rows change.
    var listData: ArrayList<CustomerBean> = ArrayList()
    var adapter: OrderAdapter = OrderAdapter(listData)
    lateinit var noticeView: NoticeView
    // 1-based page index sent with a fixed page size of 10.
    var currentPage = 1
    // Written by every response callback. While it is true, the next load-more repeats currentPage
    // instead of skipping a page.
    private var lastLoadFailed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("选择客户", R.layout.a_customer_select)
        type = intent.getIntExtra("type", 0)
        setRightTitle("新增", R.color.theme_color,
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Not started for a result, so a newly added customer is not inserted into
                    // this list here.
                    CustomerAddActivity.launch(context)
                }
            })

        recycler_content.layoutManager = LinearLayoutManager(context)
        recycler_content.adapter = adapter

        smart_order.setEnableRefresh(true)
        smart_order.setEnableLoadMore(true)
        smart_order.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refresh: RefreshLayout) {
                // getOrderList appends rather than replaces, so without this clear, page 1 would
                // be added again after the rows already shown.
                listData.clear()
                adapter.notifyDataSetChanged()
                currentPage = 1
                getOrderList()
            }
        })
        smart_order.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refresh: RefreshLayout) {
                // Page size is fixed at 10, so page n covers rows (n-1)*10+1 to n*10; for example,
                // page 3 asks for rows 21 to 30. After a failed request the counter stays, so the
                // same page is asked for again.
                if (!lastLoadFailed) currentPage += 1
                getOrderList()
            }
        })
        iv_clear_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Emptying the text also fires afterTextChanged, which hides this button. The
                // reload then runs with an empty keyword.
                et_search.setText("")
                listData.clear()
                adapter.notifyDataSetChanged()
                currentPage = 1
                getOrderList()
            }
        })
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // INVISIBLE rather than GONE keeps the button's space reserved while the field is
                // empty.
                iv_clear_search.visibility = if (s.length > 0) View.VISIBLE else View.INVISIBLE
            }
        })

        et_search.isFocusable = true //设置输入框可聚集
        et_search.isFocusableInTouchMode = true//设置触摸聚焦
        et_search.requestFocus() //请求焦点

        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action reloads. Returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(et_search)
                    listData.clear()
                    adapter.notifyDataSetChanged()
                    currentPage = 1
                    getOrderList()
                    return true
                }
                return false
            }
        })

        //列表无数据时的默认样式
        noticeView = NoticeView(this)
        // The retry callback reloads currentPage with the current keyword without clearing. That
        // is consistent because a failed request appends nothing.
        noticeView.bindWithBase {
            getOrderList()
        }

        tv_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (selectCustomer == null) {
                    IToast.err("请选择客户")
                    return
                }
                // Reuses the launching intent as the result, so its "type" extra travels back
                // alongside "json". The result code is 200, not RESULT_OK, so callers must test
                // for 200.
                val data: Intent = intent
                data.putExtra("json", Gson().toJson(selectCustomer))
                setResult(200, data)
                finish()
            }
        })

        getOrderList()
    }

    /**
     * 获取客户列表
     */
    fun getOrderList() {
        // Both branches use identical callbacks and differ only in the request. The keyword is
        // read from the search field at call time.
        if (type == 0) {
            //客户
            HttpC.req(HttpC.createApi().customerList("", "", "", "", currentPage, 10, et_search.text.toString()), object : Respo<CustomerListBean> {
                override fun suc(model: CustomerListBean, code: Int) {
                    lastLoadFailed = false
                    // Rows are appended, so a later page returning zero rows leaves the list
                    // unchanged. NO_DATA is shown only when the accumulated list is empty. For
                    // example, if page 1 gave 10 rows and page 2 gives 0, the size stays 10 and
                    // the state is NORMAL.
                    listData.addAll(model.data.rows)
                    adapter.notifyDataSetChanged()

                    if (listData.size == 0) {
                        noticeView.setState(NoticeView.NO_DATA)
                    } else {
                        noticeView.setState(NoticeView.NORMAL)
                    }
                    // Both finish calls run because the same callback serves refresh, load-more,
                    // search and retry, and the caller is not tracked.
                    smart_order.finishRefresh()
                    smart_order.finishLoadMore()
                }

                override fun def(msg: String, code: Int) {
                    // Makes the next load-more ask for this same page again.
                    lastLoadFailed = true
                    noticeView.setState(NoticeView.NO_NET)
                    smart_order.finishRefresh()
                    smart_order.finishLoadMore()
                }
            })
        } else {
            HttpC.req(HttpC.createApi().customerSignList(currentPage, 10, et_search.text.toString()), object : Respo<CustomerListBean> {
                override fun suc(model: CustomerListBean, code: Int) {
                    lastLoadFailed = false
                    listData.addAll(model.data.rows)
                    adapter.notifyDataSetChanged()

                    if (listData.size == 0) {
                        noticeView.setState(NoticeView.NO_DATA)
                    } else {
                        noticeView.setState(NoticeView.NORMAL)
                    }
                    smart_order.finishRefresh()
                    smart_order.finishLoadMore()
                }

                override fun def(msg: String, code: Int) {
                    lastLoadFailed = true
                    noticeView.setState(NoticeView.NO_NET)
                    smart_order.finishRefresh()
                    smart_order.finishLoadMore()
                }
            })
        }

    }

    // Inner so that a row click can write selectCustomer and notify the activity's adapter.
    inner class DistributHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val customerName: TextView = itemView.findViewById(R.id.tv_customer_name)
        val customerState: TextView = itemView.findViewById(R.id.tv_customer_state)
        val customerCompany: TextView = itemView.findViewById(R.id.tv_customer_company)
        val customerFzr: TextView = itemView.findViewById(R.id.tv_customer_fzr)
        val customerPhone: TextView = itemView.findViewById(R.id.tv_customer_phone)
        val ivSelect: ImageView = itemView.findViewById(R.id.iv_select)

        /**
         * Holders are recycled, so every bind replaces the click listener and resets icon, phone
         * and level views for the new bean.
         */
        fun setData(bean: CustomerBean) {
            //设置选择
            ivSelect.visibility = View.VISIBLE
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    //如果同一个ID再次点击的是取消
                    selectCustomer = if (selectCustomer != null && selectCustomer!!.id == bean.id) {
                        null
                    } else {
                        bean
                    }

                    // The whole list is refreshed because the previously selected row must also
                    // switch back to the unselected icon.
                    adapter.notifyDataSetChanged()
                }
            })
            customerName.text = bean.customerName
            customerCompany.text = bean.businessName
            customerFzr.text = bean.ownerUserName
            // When hideMobile is 1, a fixed mask is shown in place of the number.
            if (bean.hideMobile == 1) {
                customerPhone.text = "***********"
            } else {
                customerPhone.text = bean?.mobile
            }
            customerState.text = bean.levelName
            customerState.setTextColor(itemView.resources.getColor(R.color.theme_color))
            customerState.setBackgroundResource(R.drawable.corner_bg_green_light)
            if (!TextUtils.isEmpty(bean?.levelName)) {
                customerState.visibility = View.VISIBLE
            } else {
                customerState.visibility = View.GONE
            }

            //设置图标
            if (selectCustomer != null && selectCustomer!!.id == bean.id) {
                ivSelect.setImageResource(R.mipmap.order_select)
            } else {
                ivSelect.setImageResource(R.mipmap.order_cancel)
            }
        }
    }

    companion object {
        /**
         * Request code passed to startActivityForResult; callers match it in onActivityResult.
         */
        const val SELECT_CUSTOMER = 3298

        /**
         * The context must be an Activity because the screen is started for a result.
         */
        fun launch(context: Activity, type: Int) {
            val intent = Intent(context, SelectCustomerActivity::class.java)
            intent.putExtra("type", type)
            context.startActivityForResult(intent, SELECT_CUSTOMER)
        }
    }

    // The list parameter is nullable: getItemCount reports 0 for null, while onBindViewHolder
    // asserts it is non-null.
    inner class OrderAdapter(val listData: ArrayList<CustomerBean>?) : RecyclerView.Adapter<DistributHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DistributHolder {
            var itemView: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_customer, parent, false)
            return DistributHolder(itemView)
        }

        override fun onBindViewHolder(holder: DistributHolder, position: Int) {
            holder.setData(listData!![position])
        }

        override fun getItemCount(): Int {
            return listData?.size ?: 0
        }
    }
}
