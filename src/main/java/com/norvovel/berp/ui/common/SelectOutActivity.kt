/*
 * Lets the user pick one or more outbound records for the id passed in, and returns them to the
 * caller as JSON. launch starts it for a result with that id. getData runs on every onResume and
 * on pull-to-refresh, and swaps in a fresh adapter over orderOutList. The submit handler reads the
 * isSel flags of that same list, so it sees whatever selection was made on those objects.
 */
package com.norvovel.berp.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.OrderOutBean
import com.norvovel.berp.bean.OrderOutListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.neworder.OrderOutSelectAdapter
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_common_refresh_recycler_submit.*

class SelectOutActivity :BaseActivity(){
    var id = ""
    var noticeView: NoticeView? = null
    var orderOutList: List<OrderOutBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id extra is required: opening this screen without it throws here, which is why
        // launch always supplies it.
        id = intent.getStringExtra("id")!!
        setContentWithTitle("选择出库信息", R.layout.a_common_refresh_recycler_submit)
        noticeView = NoticeView(this)

        recycler_common.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler_common.addItemDecoration(RecycleViewDivider(context))
        //refresh
        refresh_common.setEnableRefresh(true)//是否启用下拉刷新功能
        refresh_common.setEnableLoadMore(false)//是否启用上拉加载功能
        refresh_common.setOnRefreshListener { refreshLayout ->
            getData()
        }
        tv_submit.text = "确定"
        tv_submit.setOnClickListener {
            val tempList = arrayListOf<OrderOutBean>()
            // Keeps only the ticked records; if there are none, an error toast is shown and the
            // screen stays open.
            orderOutList.forEach { sub ->
                if (sub.isSel) {
                    tempList.add(sub)
                }
            }

            if (tempList.size == 0) {
                IToast.err("请至少选择一项")
                return@setOnClickListener
            }
            // The launching intent is reused to carry the result; the caller reads the list under
            // "jsons" with result code 200.
            intent.putExtra("jsons", Gson().toJson(tempList))
            setResult(200,intent)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        getData()
    }

    fun getData() {
        HttpC.req(HttpC.createApi().orderOutList(id), object : Respo<OrderOutListBean> {
            override fun suc(t: OrderOutListBean, code: Int) {
                // Each load replaces the list with new objects, so selections made before a resume
                // or refresh are dropped.
                orderOutList = t.data
                recycler_common.adapter = OrderOutSelectAdapter(orderOutList as ArrayList<OrderOutBean>)
                refresh_common.finishRefresh()
            }

            // On failure only the spinner is stopped, and the previous list stays shown.
            override fun def(msg: String, code: Int) {
                refresh_common.finishRefresh()
            }
        })
    }

    companion object {
        fun launch(context: Activity,id:String) {
            val i = Intent(context,SelectOutActivity::class.java)
            i.putExtra("id",id)
            context.startActivityForResult(i,305)
        }
    }
}
