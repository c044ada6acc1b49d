/*
 * Shows one customer's saved receiving addresses, loaded from the server by the customer id that
 * launch puts in the intent, and lets the user add, edit or delete them. getNetData is the single
 * loader: onResume, pull-to-refresh and a successful delete all call it, and each call installs a
 * fresh adapter. The inner holder calls back into the activity for reloads and for opening the
 * add/edit screen, which this list picks up again when it resumes.
 */
package com.norvovel.berp.ui.customer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.ReceivListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class CustomerRecieveActivity : BaseActivity() {
    var noticeView: NoticeView? = null
    var id : String= ""
    companion object {
        fun launch(context: Context,id:String) {
            val intent = Intent(context, CustomerRecieveActivity::class.java)
            intent.putExtra("id",id)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id must arrive through launch, because every list request and the add button use it.
        id = intent.getStringExtra("id")
        setContentWithTitle("收货信息", R.layout.a_common_refresh_recycler)
        // Passing only the customer id opens the add/edit screen in create mode, since no address
        // id is sent.
        setRightTitle("添加",R.color.theme_color,View.OnClickListener {
            CustomerRecieveAddActivity.launch(context,id)
        })
        noticeView = NoticeView(this)
        findViewById<RecyclerView>(R.id.recycler_common).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_common).addItemDecoration(RecycleViewDivider(context))
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableLoadMore(false)
        // getNetData ends the refresh animation in both its callbacks, so the pull-to-refresh
        // spinner always stops.
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setOnRefreshListener { refresh ->
            getNetData()
        }

    }
    /**
     * Reloading here covers both the first display after onCreate and the return from the add/edit
     * screen, so onCreate makes no request of its own.
     */
    override fun onResume() {
        super.onResume()
        getNetData()
    }
    /**
     * On success the list is replaced wholesale by a new adapter; if data is null the previous
     * adapter and rows stay on screen, and the spinner is still stopped.
     */
    fun getNetData(){

        HttpC.req(HttpC.createApi().receivingList(id), object : Respo<ReceivListBean> {
            override fun suc(t: ReceivListBean, code: Int) {
                if (t.data != null) {
                    findViewById<RecyclerView>(R.id.recycler_common).adapter = MyAdapter(t.data)
                }
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()

            }

            override fun def(msg: String, code: Int) {
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
            }

        })
    }

    /**
     * The list is never changed after construction; every reload builds a new adapter instead of
     * mutating this one.
     */
    inner class MyAdapter constructor(val listBeans: List<ReceivListBean.DataBean>) : RecyclerView.Adapter<MyHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {

            return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_customer_recieve, parent, false))
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans[position])
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }
    }

    /**
     * Inner so bindData can reach the activity's getNetData and context.
     */
    inner class MyHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName = itemView.findViewById<TextView>(R.id.tv_name)
        val tvChange = itemView.findViewById<TextView>(R.id.tv_change)
        val tvDelete = itemView.findViewById<TextView>(R.id.tv_delete)
        val tvAddress = itemView.findViewById<TextView>(R.id.tv_address)
        val tvMobile = itemView.findViewById<TextView>(R.id.tv_mobile)
        /**
         * The click listeners are set again on every bind, replacing the previous ones, so a
         * recycled holder acts on the bean it currently shows.
         */
        fun bindData(bean: ReceivListBean.DataBean) {
            tvName.text = bean.name
            tvAddress.text = bean.address
            tvMobile.text = bean.mobile
            tvDelete.setOnClickListener {
                MyAlertDialog.Builder(itemView.context)
                        .setTitle("是否删除")
                        .setSureClick(View.OnClickListener {
                            // The delete request is sent only after the dialog's confirm click; on
                            // success the whole list is fetched again, and on failure nothing
                            // happens.
                            HttpC.req(HttpC.createApi().receivingDelete(bean.id), object : Respo<BaseResponse> {
                                override fun suc(t: BaseResponse, code: Int) {
                                    getNetData()
                                }

                                override fun def(msg: String, code: Int) {

                                }

                            })
                        })
                        .create()
                        .show()
            }
            tvChange.setOnClickListener {
                // Sending the row's id with its current values puts the add/edit screen in edit
                // mode with its fields prefilled.
                CustomerRecieveAddActivity.launch(context,bean.id,bean.name,bean.mobile,bean.address)
            }
        }
    }
}
