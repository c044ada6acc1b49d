/*
 * Lists the outbound records for the order whose id arrives in the "id" extra, and offers a "新增"
 * action that opens OrderOutAddActivity. The "json" extra is not read here and is only passed
 * through to that screen. Data is reloaded from onResume, pull-to-refresh and nothing else.
 * Because Android calls onResume after onCreate and again on every return to this screen, the list
 * reloads after an add.
 */
package com.norvovel.berp.ui.neworder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.OrderOutBean
import com.norvovel.berp.bean.OrderOutListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class OrderOutListActivity : BaseActivity() {
    var id: String = ""
    var noticeView: NoticeView? = null
    companion object{
        fun launch(context: Context,id:String,json:String){
            context.startActivity(Intent(context,OrderOutListActivity::class.java).also {
                it.putExtra("id",id)
                it.putExtra("json",json)
            })
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra must be present, because the !! throws otherwise. launch always sets it.
        id = intent.getStringExtra("id")!!
        setContentWithTitle("出库信息", R.layout.a_common_refresh_recycler)
        setRightTitle("新增", R.color.theme_color, View.OnClickListener {
            // The "json" extra is read at click time with !!, so it must have been supplied at
            // launch.
            OrderOutAddActivity.launch(this,id,intent.getStringExtra("json")!!)
        })
        noticeView = NoticeView(this)
        findViewById<RecyclerView>(R.id.recycler_common).layoutManager = LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.recycler_common).addItemDecoration(RecycleViewDivider(getContext()))
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableLoadMore(false)
        // Pull-to-refresh calls the same loader that onResume uses.
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setOnRefreshListener {
            getData()
        }
    }

    override fun onResume() {
        super.onResume()
        getData()
    }
    fun getData(){
        HttpC.req(HttpC.createApi().orderOutList(id),object :Respo<OrderOutListBean>{
            override fun suc(t: OrderOutListBean, code: Int) {
                // Builds a new adapter on every load, passing the constant 1 and this order's id
                // along with the records.
                findViewById<RecyclerView>(R.id.recycler_common).adapter =
                    OrderOutAdapter((t.data as ArrayList<OrderOutBean>),1,id)

                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
            }
            override fun def(msg: String, code: Int) {
                // The refresh indicator is stopped on failure as well, so it never stays spinning
                // after a failed request.
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
            }
        })
    }
}
