/*
 * Shows a searchable, paged list of customers. A refresh, a load-more, the clear button and the
 * keyboard search action each set currentPage and call getOrderList. getOrderList requests ten
 * rows filtered by the search text and appends them to listData. The adapter wraps that same list,
 * so each change to listData is followed by a notify call. NoticeView shows an empty, normal or
 * network-error state, and its retry calls getOrderList again.
 */
package com.norvovel.berp.ui.customer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.CustomerBean
import com.norvovel.berp.bean.CustomerListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.view.NoticeView
import kotlinx.android.synthetic.main.a_customer_search.*

import java.util.Timer
import java.util.TimerTask

class CustomerSearchActivity : BaseActivity() {
    var listData: ArrayList<CustomerBean> = arrayListOf()
    /**
     * The adapter holds the same list object as listData, so clearing or adding to listData
     * changes what it shows; assigning a new list to listData would break that link.
     */
    var adapter = OrderAdapter(listData)
    /**
     * Page that the next getOrderList call asks for, starting at 1.
     */
    var currentPage = 1
    /**
     * Last page that loaded successfully; 0 means none yet.
     */
    private var loadedPage = 0
    lateinit var noticeView: NoticeView

    companion object {
        fun launch(context: Context?) {
            // With a null context nothing is launched.
            context?.apply {
                val intent = Intent(context, CustomerSearchActivity::class.java)
                context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("客户", R.layout.a_customer_search)
        recycler_content.layoutManager = LinearLayoutManager(context)
        recycler_content.adapter = adapter
        smart_order.setEnableRefresh(true)
        smart_order.setEnableLoadMore(true)
        // The list is emptied before the reply arrives, so the old rows vanish even if the reload
        // fails.
        smart_order.setOnRefreshListener {
            listData.clear()
            adapter.notifyDataSetChanged()
            currentPage = 1
            getOrderList()
        }
        // Example: with pages 1 and 2 loaded, loadedPage is 2, so load-more asks for page 3 each
        // time until one succeeds.
        smart_order.setOnLoadMoreListener {
            // The next page follows the last page that was loaded, so a failed load-more is asked
            // for again on the next attempt.
            currentPage = if (listData.isEmpty()) 1 else loadedPage + 1
            getOrderList()
        }
        //-----------清空搜索------------
        iv_clear_search.setOnClickListener {
            et_search.setText("")
            listData.clear()
            adapter.notifyDataSetChanged()
            currentPage = 1
            getOrderList()
        }
        //-----------搜索input回车-----------------
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // INVISIBLE rather than GONE keeps the icon's space, so the field does not change
                // width.
                iv_clear_search.visibility = if (s.length > 0) View.VISIBLE else View.INVISIBLE
            }
        })
        et_search.isFocusable = true
        et_search.isFocusableInTouchMode = true
        et_search.requestFocus()
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed; returning false leaves other actions to the
                // default handling.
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
        noticeView = NoticeView(this)
        // Retry clears nothing and reuses currentPage, so it asks again for the page that failed.
        noticeView.bindWithBase {
            getOrderList()
        }
        // Shows the keyboard once, 200 ms after onCreate, from the Timer's own thread.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                val inputMgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMgr.showSoftInput(et_search, 0)
            }
        }, 200)
    }

    fun getOrderList() {
        // Page size is 10. The four empty strings fill the first filter arguments, and the field's
        // current text is read at call time.
        HttpC.req(HttpC.createApi().customerList("", "", "", "", currentPage, 10, et_search.text.toString()), object : Respo<CustomerListBean> {
            override fun suc(t: CustomerListBean, code: Int) {
                // Rows are appended, not replaced, so each path that starts over clears listData
                // first.
                listData.addAll(t.data.rows)
                loadedPage = currentPage
                adapter.notifyDataSetChanged()
                // Size 0 after appending means nothing has loaded at all. An empty later page
                // keeps NORMAL, for example 20 rows plus 0 new ones.
                if (listData.size == 0)
                    noticeView.setState(NoticeView.NO_DATA)
                else noticeView.setState(NoticeView.NORMAL)

                // Both are finished whichever gesture started the request.
                smart_order.finishRefresh()
                smart_order.finishLoadMore()
            }

            override fun def(msg: String, code: Int) {
                // Any failure shows the network state, even over rows already shown, and
                // loadedPage is left unchanged.
                noticeView.setState(NoticeView.NO_NET)
                smart_order.finishRefresh()
                smart_order.finishLoadMore()
            }
        })
    }

    class OrderAdapter(val listData: ArrayList<CustomerBean>?) : RecyclerView.Adapter<DistributHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DistributHolder {
            return DistributHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_customer, parent, false))
        }

        override fun onBindViewHolder(holder: DistributHolder, position: Int) {
            // Binding is only reached when getItemCount is above 0, and a null list gives 0.
            val data = listData!![position]
            holder.setData(data)
        }

        override fun getItemCount(): Int {
            return listData?.size ?: 0
        }
    }

    class DistributHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val customerName: TextView = itemView.findViewById(R.id.tv_customer_name)
        val customerState: TextView = itemView.findViewById(R.id.tv_customer_state)
        val customerCompany: TextView = itemView.findViewById(R.id.tv_customer_company)
        val customerFzr: TextView = itemView.findViewById(R.id.tv_customer_fzr)
        val customerPhone: TextView = itemView.findViewById(R.id.tv_customer_phone)
        fun setData(bean: CustomerBean) {
            // Opens the detail screen for this row's customer id.
            itemView.setOnClickListener {
                CustomerInfoActivity.launch(itemView.context, bean.id)
            }
            customerName.text = bean.customerName
            customerCompany.text = bean.businessName
            customerFzr.text = bean.ownerUserName
            // hideMobile 1 masks the number; any other value shows it.
            customerPhone.text = if (bean.hideMobile == 1) "***********" else bean.mobile
            // Status 1 shows signed, 2 shows terminated and any other value shows potential. Each
            // branch sets text, colour and background, so a recycled row keeps none of its old
            // style.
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
