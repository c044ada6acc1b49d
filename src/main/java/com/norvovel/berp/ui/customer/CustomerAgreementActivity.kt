/*
 * Lists one customer's agreements in a pull-to-refresh list, using the customer id passed in by
 * launch. getNetData calls the agreement list API and installs a new adapter built from the
 * response. onResume calls it, so the list loads on first show and again whenever the user returns
 * from the add, edit or detail screens. Each row opens details on tap, reopens the add screen for
 * editing, and deletes after a confirmation dialog, reloading the list on success.
 */
package com.norvovel.berp.ui.customer

import android.app.Activity
import android.content.Context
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
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.CustomerAgreenmentListBean
import com.norvovel.berp.bean.CustomerAgreentBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_common_refresh_recycler.*

class CustomerAgreementActivity :BaseActivity(){
    var noticeView: NoticeView? = null
    companion object{
        /**
         * Callers should use this so the "id" extra is set, because onCreate reads it with !! and
         * throws if it is missing.
         */
        fun launch(context: Context,id:String){
            val intent = Intent(context,CustomerAgreementActivity::class.java)
            intent.putExtra("id",id)
            context.startActivity(intent)
        }
    }

    // Customer id, used for the list request and passed on to the add and edit screens.
    var id ="";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        id = intent.getStringExtra("id")!!
        setContentWithTitle("合同信息",R.layout.a_common_refresh_recycler)
        // The title button opens the add screen with true, an empty JSON string and the customer
        // id, while a row's edit action passes false and that row's JSON.
        setRightTitle("添加",R.color.theme_color, View.OnClickListener {
            CustomerAgreementAddActivity.start(this,true,"",id)
        })
        noticeView = NoticeView(this)
        recycler_common.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recycler_common.addItemDecoration(RecycleViewDivider(context))
        refresh_common.setEnableRefresh(true)
        // Load-more is off because the list request sends no paging parameters and returns the
        // whole list at once.
        refresh_common.setEnableLoadMore(false)
        refresh_common.setOnRefreshListener { getNetData() }
    }

    override fun onResume() {
        super.onResume()
        getNetData()
    }

    fun getNetData(){
        HttpC.req(HttpC.createApi().agreementList(id),object : Respo<CustomerAgreenmentListBean> {
            override fun suc(t: CustomerAgreenmentListBean, code: Int) {
                // When data is null the previous adapter stays in place, so the old rows remain
                // visible.
                if(t.data != null){
                    recycler_common.adapter = MyAdapter(t.data!!)
                }
                // finishRefresh is called on both success and failure, so the refresh indicator
                // stops either way.
                refresh_common.finishRefresh()
            }

            override fun def(msg: String, code: Int) {
                refresh_common.finishRefresh()
            }

        })
    }

    // The list is fixed when the adapter is built, and each reload replaces the whole adapter
    // instead of changing this list.
    inner class MyAdapter(val listBeans:List<CustomerAgreentBean>):RecyclerView.Adapter<MyHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_agreement,parent,false))
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans[position])
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }

    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val tvDate: TextView
        val tvName: TextView
        val tvCreateName: TextView
        val tvCreateTime: TextView
        val tvChange: TextView
        val tvDelete: TextView
        init {
            tvDate = itemView.findViewById(R.id.tv_date)
            tvName = itemView.findViewById(R.id.tv_content)
            tvCreateName = itemView.findViewById(R.id.tv_createname)
            tvCreateTime = itemView.findViewById(R.id.tv_createtime)
            tvChange = itemView.findViewById(R.id.tv_change)
            tvDelete  = itemView.findViewById(R.id.tv_delete)
        }

        fun bindData(bean: CustomerAgreentBean){
            itemView.setOnClickListener {
                // The detail screen parses this JSON back into CustomerAgreentBean, so both
                // screens depend on that class's field names.
                CustomerAgreementInfoActivity.start(context as Activity,Gson().toJson(bean))
            }
            tvName.isEnabled = false
            tvName.text = bean.agreementName
            // beginShow and endShow are joined by a separator character to form one date-range
            // text.
            tvDate.text = bean.beginShow + "至" + bean.endShow
            tvCreateName.text = bean.createUserName
            tvCreateTime.text = bean.createTime
            tvDelete.setOnClickListener {
                MyAlertDialog.Builder(itemView.context).setTitle("是否删除").setSureClick {
                    HttpC.req(HttpC.createApi().agreementDelete(bean.id),object : Respo<BaseResponse>{
                        override fun suc(t: BaseResponse, code: Int) {
                            // The deleted row disappears only through this reload, and a failed
                            // delete leaves the list unchanged.
                            getNetData()
                        }

                        override fun def(msg: String, code: Int) {
                        }

                    })
                }.create().show()
            }
            tvChange.setOnClickListener {
                CustomerAgreementAddActivity.start(context as Activity,false,Gson().toJson(bean),id)
            }
        }
    }
}
