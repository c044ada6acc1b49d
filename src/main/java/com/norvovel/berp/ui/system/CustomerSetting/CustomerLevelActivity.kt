/*
 * Shows the customer levels fetched from the server in a pull-to-refresh list. A header action
 * opens the add screen, and each row has actions to edit or delete its level. getNetData is the
 * only loading path: onResume, a pull-to-refresh and a successful delete all call it, and each
 * successful response replaces the whole adapter. MyAdapter holds the fetched list, and MyHolder
 * binds one entry, passing its id and name to CustomerLevelAddActivity for editing.
 */
package com.norvovel.berp.ui.system.CustomerSetting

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
import com.norvovel.berp.bean.CategoryListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.NoticeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class CustomerLevelActivity: BaseActivity(){

    var noticeView: NoticeView? = null

    companion object{
        /**
         * Takes a nullable context; when it is null, no activity is started.
         */
        fun launch(context: Context?){
            val intent = Intent(context, CustomerLevelActivity::class.java)
            context?.startActivity(intent)
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("客户级别设置", R.layout.a_common_refresh_recycler)
        setRightTitle("添加", R.color.theme_color, View.OnClickListener {
           CustomerLevelAddActivity.launch(getContext())
        })
        noticeView = NoticeView(this)
        val recyclerView: RecyclerView = findViewById(R.id.recycler_common)
        recyclerView.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        val refresh: SmartRefreshLayout = findViewById(R.id.refresh_common)
        // Only pull-to-refresh is enabled, since the list arrives in one request with no paging.
        refresh.setEnableRefresh(true)
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshListener {
            getNetData()
        }


    }

    /**
     * Reloading here covers both the first display and the return from CustomerLevelAddActivity,
     * so an added or changed level appears without any result callback.
     */
    override fun onResume() {
        super.onResume()
        getNetData()
    }

    fun getNetData() {
        HttpC.req(HttpC.createApi().levelList(), object : Respo<CategoryListBean> {
            override fun suc(t: CategoryListBean, code: Int) {

             // With null data the previous adapter stays and the list keeps its last contents, but
             // finishRefresh still runs so the refresh indicator stops.
             if(t.data!=null){
                 // The views are looked up by id again because they are not kept as fields, and a
                 // fresh adapter replaces the old one instead of updating it.
                 findViewById<RecyclerView>(R.id.recycler_common).adapter = MyAdapter(t.data)
             }
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()



            }

            // Failures finish a pull-to-refresh and show the message to the user.
            override fun def(msg: String, code: Int) {
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
                IToast.show(msg)
            }
        })
    }

    /**
     * Declared inner so that rows can reach the activity's context and getNetData.
     */
    inner class MyAdapter(val listBeans: List<CategoryListBean.DataBean>) :
        RecyclerView.Adapter<MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_category, parent, false)
            return MyHolder(view)
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            val bean = listBeans[position]
            holder.bindData(bean)
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }


    }

    /**
     * Declared inner so that the click handlers can call getNetData and getContext on the
     * activity.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvChange: TextView = itemView.findViewById(R.id.tv_change)
        val tvDelete: TextView = itemView.findViewById(R.id.tv_delete)




        fun bindData(bean:CategoryListBean.DataBean) {
            tvName.text = bean.name
            tvDelete.setOnClickListener {
                MyAlertDialog.Builder(itemView.context)
                    .setTitle("是否删除")
                    .setSureClick(View.OnClickListener {
                        // Deletes by the bound entry's id, and only after the user confirms in the
                        // dialog; on success the whole list reloads rather than just this row
                        // being removed.
                        HttpC.req(HttpC.createApi().levelDelete(bean.id), object : Respo<BaseResponse> {
                            override fun suc(t: BaseResponse, code: Int) {
                               getNetData()
                            }
                            override fun def(msg: String, code: Int) {
                            }
                        })
                    }).create().show()
            }

            tvChange.setOnClickListener {
               // Passing the id and name puts the add screen into edit mode: it titles itself from
               // the name and sends levelChange because the id is present.
               CustomerLevelAddActivity.launch(getContext(), bean.id,bean.name)
            }
        }
    }
}
