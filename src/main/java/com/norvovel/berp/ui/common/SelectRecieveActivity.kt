/*
 * Shows the receiving entries fetched for one id as a pull-to-refresh list and returns the tapped
 * entry to the launching activity as JSON. The id comes in through the "id" extra set by launch.
 * It is read in onCreate, and getNetData then loads the list on every onResume and on every pull.
 * Each load swaps in a new MyAdapter. A row click sets the result and finishes the screen.
 */
package com.norvovel.berp.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.ReceivListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.customer.CustomerRecieveAddActivity
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class SelectRecieveActivity : BaseActivity() {
    var noticeView: NoticeView? = null
    /**
     * Filled from the "id" extra in onCreate and used both for the receivingList request and for
     * the add screen.
     */
    var id = ""

    companion object {
        /**
         * Request code the caller matches in onActivityResult to recognise this screen's result.
         */
        const val SELECT_RECIEVE = 3297
        fun launch( context: Activity ,id: String) {
            val intent = Intent(context, SelectRecieveActivity::class.java)
            intent.putExtra("id", id)
            context.startActivityForResult(intent, SELECT_RECIEVE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set here, because onResume, which runs after onCreate, sends this id to
        // receivingList.
        id = intent.getStringExtra("id")
        setContentWithTitle("选择收货信息", R.layout.a_common_refresh_recycler)
        // After an entry is added and the user comes back, onResume reloads the list, so the new
        // entry shows up without a manual refresh.
        setRightTitle("添加", R.color.theme_color, View.OnClickListener {
            CustomerRecieveAddActivity.launch(getContext(), id)
        })
        noticeView = NoticeView(this)
        findViewById<RecyclerView>(R.id.recycler_common).layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_common).addItemDecoration(RecycleViewDivider(getContext()))
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableRefresh(true)
        // The whole list arrives in one request, so only pull-to-refresh is enabled and there is
        // no paging.
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableLoadMore(false)

        findViewById<SmartRefreshLayout>(R.id.refresh_common).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                getNetData()
            }
        })
    }


    override fun onResume() {
        super.onResume()
        // Runs on first display and on every return to this screen, so the list is reloaded each
        // time.
        getNetData()
    }

    fun getNetData() {
        HttpC.req(HttpC.createApi().receivingList(id), object : Respo<ReceivListBean> {
            override fun suc(t: ReceivListBean, code: Int) {
                // When data is null the previous adapter stays, so the rows already shown remain
                // on screen.
                if (t.data != null) {
                    findViewById<RecyclerView>(R.id.recycler_common).adapter = MyAdapter(t.data)
                }
                // The refresh indicator is stopped on both success and failure so that it never
                // stays spinning.
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
            }

            override fun def(msg: String, code: Int) {
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
            }
        })
    }

    /**
     * Keeps the list exactly as given; each reload builds a new adapter instead of updating this
     * one.
     */
    inner class MyAdapter(val listBeans: List<ReceivListBean.DataBean>) : RecyclerView.Adapter<SelectRecieveActivity.MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectRecieveActivity.MyHolder {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_recieve, parent, false)
            return MyHolder(inflate)
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans[position])
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView
        val tvChange: TextView
        val tvDelete: TextView
        val tvAddress: TextView
        val tvMobile: TextView
        fun bindData(bean: ReceivListBean.DataBean) {
            tvName.text = bean.name
            tvAddress.text = bean.address
            tvMobile.text = bean.mobile
            // The row layout contains change and delete views; hiding them leaves each row as a
            // plain selectable item.
            tvDelete.visibility = View.GONE
            tvChange.visibility = View.GONE
            // Hand the selected entry back to the caller as JSON
            itemView.setOnClickListener {
                // The inner class uses the activity's own launch intent, so the result carries the
                // original "id" extra as well as "json".
                intent.putExtra("json", Gson().toJson(bean))
                // The result code is 200, not RESULT_OK, so the caller has to compare against 200.
                setResult(200,intent)
                finish()
            }
        }

        /**
         * The views are looked up once per holder, and recycled rows reuse them in bindData.
         */
        init {
            tvName = itemView.findViewById(R.id.tv_name)
            tvChange = itemView.findViewById(R.id.tv_change)
            tvDelete = itemView.findViewById(R.id.tv_delete)
            tvAddress = itemView.findViewById(R.id.tv_address)
            tvMobile = itemView.findViewById(R.id.tv_mobile)
        }
    }

}
