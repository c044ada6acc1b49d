/*
 * Lists workflow templates and sends their start, stop and delete requests. getNetData loads the
 * first 100 templates and puts a new MyAdapter on the list. It runs on every onResume, on
 * pull-to-refresh and after every successful change. MyHolder is an inner class so each row's
 * buttons can call change and open WorkFlowSettingAddActivity with the activity's context. Adding
 * opens that screen without an id, while editing passes the template's id.
 */
package com.norvovel.berp.ui.system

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
import com.norvovel.berp.bean.WorkFlowSettingFormBean
import com.norvovel.berp.bean.WorkFlowSettingListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.system.workflowSetting.WorkFlowSettingAddActivity
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.RecycleViewDivider
import io.reactivex.Observable
import kotlinx.android.synthetic.main.a_common_refresh_recycler.*

/**
 * Workflow templates: each can be started or stopped (status 1 is in use), deleted, or opened
 * for editing.
 */
class FlowManagerActivity : BaseActivity() {

    companion object {
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, FlowManagerActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("审批流程管理", R.layout.a_common_refresh_recycler)
        setRightTitle("添加", R.color.theme_color, View.OnClickListener {
            WorkFlowSettingAddActivity.launch(context)
        })
        recycler_common.layoutManager = LinearLayoutManager(context)
        recycler_common.addItemDecoration(RecycleViewDivider(context))
        refresh_common.setEnableRefresh(true)
        refresh_common.setEnableLoadMore(false)
        // Pulling down reloads; load-more is off because only one page is ever requested.
        refresh_common.setOnRefreshListener { getNetData() }
    }

    // Reloaded on every return, so a template added or edited shows here.
    override fun onResume() {
        super.onResume()
        getNetData()
    }

    fun getNetData() {
        // Page 1 with 100 rows; templates past the hundredth are not requested.
        HttpC.req(HttpC.createApi().workflowSettingList(1, 100), object : Respo<WorkFlowSettingListBean> {
            override fun suc(t: WorkFlowSettingListBean, code: Int) {
                // A new adapter replaces the old one each time. When the answer has no rows, the
                // list keeps what it showed before. The spinner stops on both success and failure.
                t.data?.rows?.let { recycler_common.adapter = MyAdapter(it) }
                refresh_common.finishRefresh()
            }

            override fun def(msg: String, code: Int) {
                IToast.err(msg)
                refresh_common.finishRefresh()
            }
        })
    }

    /**
     * Sends one start/stop/delete request and reloads the list when it succeeds.
     */
    fun change(ob: Observable<BaseResponse>) {
        HttpC.req(ob, object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                // The list is fetched again instead of patching the row, so each row's state and
                // labels always come from the server's answer.
                getNetData()
            }

            override fun def(msg: String, code: Int) {
                IToast.err(msg)
            }
        })
    }

    inner class MyAdapter(val listBeans: List<WorkFlowSettingFormBean>) : RecyclerView.Adapter<MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder =
            MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_subsys_post, parent, false))

        override fun onBindViewHolder(holder: MyHolder, position: Int) = holder.bindData(listBeans[position])

        override fun getItemCount(): Int = listBeans.size
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvDes: TextView = itemView.findViewById(R.id.tv_des)
        val tvState: TextView = itemView.findViewById(R.id.tv_auth)
        val tvEdit: TextView = itemView.findViewById(R.id.tv_edit)
        val tvDelete: TextView = itemView.findViewById(R.id.tv_delete)

        fun bindData(bean: WorkFlowSettingFormBean) {
            // Status 1 means in use; any other value, null included, is treated as stopped.
            val inUse = bean.status == 1
            tvName.text = bean.workFlowName
            tvDes.visibility = View.VISIBLE
            tvDes.text = if (inUse) "已启用" else "已停用"
            tvState.visibility = View.VISIBLE
            // The button names the opposite action: a running template shows stop, and a stopped
            // one shows start.
            tvState.text = if (inUse) "停用" else "启用"
            tvDelete.visibility = View.VISIBLE
            itemView.setOnClickListener { WorkFlowSettingAddActivity.launch(context, bean.id) }
            tvEdit.setOnClickListener { WorkFlowSettingAddActivity.launch(context, bean.id) }
            tvState.setOnClickListener {
                // Example: a template with status 0 sends workFlowSettingStart. After success the
                // reload shows whatever status the server now reports, and the labels follow it.
                change(if (inUse) HttpC.createApi().workFlowSettingStop(bean.id) else HttpC.createApi().workFlowSettingStart(bean.id))
            }
            tvDelete.setOnClickListener {
                // Delete asks first. Only the sure button sends workFlowSettingDelete, and change
                // reloads the list afterwards.
                MyAlertDialog.Builder(itemView.context).setTitle("是否删除")
                    .setSureClick { change(HttpC.createApi().workFlowSettingDelete(bean.id)) }
                    .create().show()
            }
        }
    }
}
