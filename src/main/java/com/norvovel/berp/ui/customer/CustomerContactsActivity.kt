/*
 * Shows one customer's other contacts in a pull-to-refresh list and lets the user add, edit or
 * delete them. The customer id comes in through the "id" extra and is sent with every list
 * request. getNetData runs on each onResume and on each pull, so the list reloads on first show,
 * after returning from the add or edit screen, and after a successful delete. Each row's edit and
 * delete buttons call back into the activity through the inner holder.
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
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class CustomerContactsActivity : BaseActivity() {

    var noticeView: NoticeView? = null
    /**
     * Customer id from the launching intent; onCreate throws on the !! if the "id" extra is
     * missing.
     */
    var id:String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        id=intent.getStringExtra("id")!!
        setContentWithTitle("客户方其他联系人", R.layout.a_common_refresh_recycler,)
        // Opens the form with only the customer id, so it starts in add mode.
        setRightTitle("添加", R.color.theme_color, View.OnClickListener {
            CustomerContactsAddActivity.launch(context,id)
        })
        noticeView = NoticeView(this)

        findViewById<RecyclerView>(R.id.recycler_common).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_common).addItemDecoration(RecycleViewDivider(context))
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableRefresh(true)
        // Load-more is off; each request reloads the whole list.
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getNetData()
            }
        })
    }

    /**
     * Reloading here rather than only in onCreate refreshes the list whenever the add or edit
     * screen finishes.
     */
    override fun onResume() {
        super.onResume()
        getNetData()
    }
    /**
     * On success a new adapter replaces the old one; if the response has no data, the previous
     * rows stay. The refresh spinner is stopped on both success and failure, so a pull never stays
     * stuck.
     */
    fun getNetData() {
        HttpC.req(HttpC.createApi().contactsList(id), object : Respo<ReceivListBean> {
            override fun suc(t: ReceivListBean, code: Int) {
                t.data?.let {
                    findViewById<RecyclerView>(R.id.recycler_common).adapter=MyAdapter(it)
                }
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
            }
            override fun def(msg: String, code: Int) {
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
            }
        })
    }



    /**
     * Inner class, so rows can reach the activity's getNetData and context.
     */
    inner class MyAdapter(val listBeans : List<ReceivListBean.DataBean>) : RecyclerView.Adapter<MyHolder>() {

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

    inner class MyHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {
        val tvName=itemView.findViewById<TextView>(R.id.tv_name)
        val tvChange=itemView.findViewById<TextView>(R.id.tv_change)
        val tvDelete=itemView.findViewById<TextView>(R.id.tv_delete)
        val tvAddress=itemView.findViewById<TextView>(R.id.tv_address)
        val tvMobile=itemView.findViewById<TextView>(R.id.tv_mobile)

        fun bindData(bean: ReceivListBean.DataBean) {
            tvName.text=bean.name
            // The contact's remark is shown in the address field and is passed on as the address
            // when editing.
            tvAddress.text=bean.remark
            tvMobile.text=bean.mobile

            // Ask for confirmation, then delete and reload the list
            tvDelete.setOnClickListener{
                MyAlertDialog.Builder(this.itemView.context).setTitle("是否删除").setSureClick {
                    HttpC.req(HttpC.createApi().contactsDelete(bean.id), object : Respo<BaseResponse> {
                        override fun suc(t: BaseResponse, code: Int) {
                            getNetData()
                        }

                        // A failed delete shows no message and does not reload the list.
                        override fun def(msg: String, code: Int) {
                        }
                    })
                }.create().show()
            }

            tvChange.setOnClickListener{
                // Opens the form in edit mode with the contact id and current values; no customer
                // id is passed, because the change request only uses the contact id.
                CustomerContactsAddActivity.launch(context,bean.id,bean.name,bean.mobile,bean.remark)
            }

        }
    }



    companion object {
        /**
         * The id given here becomes the customer id for the list request and for the add form.
         */
        fun launch(context: Context,id:String) {
            val intent = Intent(context, CustomerContactsActivity::class.java)
            intent.putExtra("id",id)
            context.startActivity(intent)
        }
    }

}
