/*
 * Shows a read-only preview of a workflow form setting that arrives as JSON in the intent.
 * onCreate inflates the titled layout and sets up a vertical list, then getWorkFlowSetting parses
 * the JSON into a WorkFlowSettingFormBean and drives every view from it. The custom form fields go
 * to FormAdapter, the approvers go to FlowAddSView, and the status fields decide which fixed
 * sections appear. launch is the entry point and supplies only the "json" extra.
 */
package com.norvovel.berp.ui.system.workflowSetting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.WorkFlowSettingFormBean
import com.norvovel.berp.ui.workflow.FormAdapter
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.view.FlowAddSView

//预览页面
class WorkFlowPreviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "name" extra sets only the initial title; getWorkFlowSetting later overwrites the
        // title text with the bean's workFlowName.
        val workflowName = intent.getStringExtra("name")
        setContentWithTitle(workflowName, R.layout.a_workflow_diy_preview)
        findViewById<RecyclerView>(R.id.recycler_diy_show).apply {
            layoutManager = LinearLayoutManager(this@WorkFlowPreviewActivity)
        }

        // This must run after setContentWithTitle, because every findViewById lookup inside it
        // needs the inflated layout.
        getWorkFlowSetting()
    }

    //获取到详情页面json 加载
    fun getWorkFlowSetting() {
        val gson = Gson()
        val json = intent.getStringExtra("json")
        // The bean parsed from the "json" extra is the single source for all the view updates
        // below.
        val bean = gson.fromJson<WorkFlowSettingFormBean>(
            json,
            WorkFlowSettingFormBean::class.java
        )

        findViewById<TextView>(R.id.title_content).text = bean.workFlowName
        findViewById<RecyclerView>(R.id.recycler_diy_show).adapter =
            FormAdapter(bean.customerFormDefineList, 2)

        val printJson = gson.toJson(bean)
        ILog.test(ILog.json(printJson))
        if (bean != null) {
            // When fixed is 1 and approveUserList is non-null, the list is shown in the approver
            // view; in every other case null is passed instead.
            if (bean.fixed == 1) {
                //审批人为指定成员
                val list = bean.approveUserList
                if (list != null) {
                    findViewById<FlowAddSView>(R.id.flowadd_view).setDatas(list, true, false)
                } else {
                    findViewById<FlowAddSView>(R.id.flowadd_view).setData(null, true, false)
                }

            } else {
                findViewById<FlowAddSView>(R.id.flowadd_view).setData(null, true, false)
            }
        }

        // The shared base-info heading is hidden only when both the customer and the order
        // sections are hidden.
        if (bean.customerStatus == 0 && bean.orderStatus == 0) {
            findViewById<TextView>(R.id.tv_baseinfo).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_baseinfo).visibility = View.VISIBLE
        }
        // Each optional section follows one pattern. Status 0 hides the whole row with GONE, and
        // status 1 shows the row with its x icon. Any other value shows the row but makes the icon
        // INVISIBLE, so the icon still takes up its space. For example, customerStatus 2 gives a
        // visible ll_customer with no visible iv_customer_x.
        if (bean.customerStatus == 0) {
            findViewById<LinearLayout>(R.id.ll_customer).visibility = View.GONE
        } else {
            if (bean.customerStatus == 1) {
                findViewById<ImageView>(R.id.iv_customer_x).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_customer_x).visibility = View.INVISIBLE
            }
            findViewById<LinearLayout>(R.id.ll_customer).visibility = View.VISIBLE
        }

        if (bean.orderStatus == 0) {
            findViewById<LinearLayout>(R.id.ll_order).visibility = View.GONE
        } else {
            if (bean.orderStatus == 1) {
                findViewById<ImageView>(R.id.iv_order_x).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_order_x).visibility = View.INVISIBLE
            }
            findViewById<LinearLayout>(R.id.ll_order).visibility = View.VISIBLE
        }


        if (bean.workContentStatus == 0) {
            findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
        } else {
            if (bean.workContentStatus == 1) {
                findViewById<ImageView>(R.id.iv_content_x).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_content_x).visibility = View.INVISIBLE
            }
            findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
        }

        // The image row has no icon, so any nonzero uploadImageStatus simply shows it.
        if (bean.uploadImageStatus == 0) {
            findViewById<RelativeLayout>(R.id.rl_item_takepic_num).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_item_takepic_num).visibility = View.VISIBLE
        }

        // Like the base-info heading, the work heading disappears only when both the content row
        // and the image row are hidden.
        if (bean.uploadImageStatus == 0 && bean.workContentStatus == 0) {
            findViewById<TextView>(R.id.tv_work).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_work).visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * No "name" extra is added here, so onCreate gets null for the title until the bean's name
         * is applied.
         */
        fun launch(context: Context, json: String) {
            val intent = Intent(context, WorkFlowPreviewActivity::class.java)
            intent.putExtra("json", json)
            context.startActivity(intent)
        }
    }
}
