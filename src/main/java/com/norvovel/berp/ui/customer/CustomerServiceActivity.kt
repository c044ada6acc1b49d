/*
 * Shows a customer's service records in a pull-to-refresh list, using the customer id passed
 * through launch. The list is requested on every resume and on each pull. A successful response
 * swaps in a new MyAdapter, and both outcomes end the refresh animation. Each row shows its time,
 * creator, content and a five-column image grid. A row's delete action calls the delete API and
 * then reloads the whole list, while the title bar's add action opens CustomerServiceAddActivity
 * with the same id.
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

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.ServiceListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.ShowPicAdapter
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_common_refresh_recycler.*

class CustomerServiceActivity : BaseActivity(){

    // Customer id read from the launch intent and used for listing records and for the add screen.
    var id=""
    var noticeView: NoticeView? = null
    companion object{
        /**
         * Stores the id under the "id" key, which is the one onCreate reads with a non-null
         * assertion.
         */
        fun launch(context: Context,id:String) {
            val intent = Intent(context, CustomerServiceActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the activity was started without the "id" extra.
        id= intent.getStringExtra("id")!!
        setContentWithTitle("服务记录",R.layout.a_common_refresh_recycler)
        setRightTitle("添加",R.color.theme_color,View.OnClickListener {
            CustomerServiceAddActivity.start(getContext() as Activity,id)
        })
        noticeView= NoticeView(this)
        recycler_common.layoutManager = LinearLayoutManager(getContext())
        recycler_common.addItemDecoration(RecycleViewDivider(getContext()))
        refresh_common.setEnableRefresh(true)
        // Load-more is off because each request returns the whole list.
        refresh_common.setEnableLoadMore(false)
        refresh_common.setOnRefreshListener {
           getNetData()
        }
    }

    // Reloading here covers the first display after onCreate and the return from the add screen,
    // so new records appear without a manual pull.
    override fun onResume() {
        super.onResume()
        getNetData()
    }

    fun getNetData(){
        HttpC.req(HttpC.createApi().serviceList(id), object : Respo<ServiceListBean>{
            override fun suc(data: ServiceListBean, code: Int) {
                // A null data list leaves the previous adapter in place, but the refresh still
                // finishes.
                data.data?.let {
                    recycler_common.adapter=MyAdapter(it)
                }
                refresh_common.finishRefresh()
            }

            // On failure, only the spinner is stopped and the shown list is kept.
            override fun def(msg: String, code: Int) {
                refresh_common.finishRefresh()
            }
        })
    }

    inner class MyAdapter(val listBeans:List<ServiceListBean.DataBean>): RecyclerView.Adapter<MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_customer_service, parent, false))
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
           holder.bindData(listBeans[position])
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }

    }


    // Inner so it can reach the activity's getContext and getNetData.
    inner class MyHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val tvTime: TextView =itemView.findViewById(R.id.tv_create_time)
        val tvUser: TextView =itemView.findViewById(R.id.tv_create_user)
        val tvConetnt: TextView =itemView.findViewById(R.id.tv_content)
        val tvDelete: TextView =itemView.findViewById(R.id.tv_delete)
        val recycler_pics: RecyclerView =itemView.findViewById(R.id.recycler_pics)
        fun bindData(bean:ServiceListBean.DataBean){
            tvTime.text=bean.createTime
            tvUser.text=bean.createUserName
            tvConetnt.text=bean.content
            // The layout manager is set again on every bind, giving five images per row.
            recycler_pics.layoutManager  = GridLayoutManager(getContext(),5)
            recycler_pics.adapter=ShowPicAdapter(bean.imageUrl)
            // Ask for confirmation, delete the record, then reload the list
            tvDelete.setOnClickListener {
                MyAlertDialog.Builder(itemView.context).setTitle("是否删除").setSureClick( {
                    // Deletes by this row's bean.id, and a failed delete does nothing visible.
                    HttpC.req(HttpC.createApi().serviceDelete(bean.id),object :Respo<BaseResponse>{
                        override fun suc(data: BaseResponse, code: Int) {
                            getNetData()
                        }

                        override fun def(msg: String, code: Int) {

                        }
                    })
                }).create().show()
            }
        }
    }

}
