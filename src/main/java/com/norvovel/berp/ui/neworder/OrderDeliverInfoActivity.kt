/*
 * Shows one delivery note, looked up by the "id" intent extra. launch stores the extra, onCreate
 * inflates the titled layout and calls getData, and a successful response goes to show. show fills
 * the header texts, a vertical list of outbound entries through OrderOutAdapter, and a four-column
 * image grid through ShowPicAdapter. A failed request is ignored, so the screen stays empty.
 */
package com.norvovel.berp.ui.neworder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.OrderDeliverInfoBean
import com.norvovel.berp.bean.OrderOutBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.ShowPicAdapter

class OrderDeliverInfoActivity : BaseActivity() {
    companion object{
        fun launch(c:Context?,id:String){
            var intent = Intent(c,OrderDeliverInfoActivity::class.java)
            intent.putExtra("id",id)
            c?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("发货单详情",R.layout.a_order_deliver_info)
        getData()
    }

    fun getData(){
        HttpC.req(HttpC.createApi().orderDeliverGet(intent.getStringExtra("id")),object :Respo<OrderDeliverInfoBean>{
            // Errors are dropped without feedback; show is never called.
            override fun def(msg: String, code: Int) {

            }

            override fun suc(t: OrderDeliverInfoBean, code: Int) {
                show(t)
            }
        })
    }

    fun show(bean:OrderDeliverInfoBean){
        // show needs a non-null data field: every access uses !!, so a missing data object throws
        // NullPointerException at this first line.
        findViewById<TextView>(R.id.tv_deliver_id).text = bean.data!!.id
        findViewById<TextView>(R.id.tv_wuliu_company).text = bean.data!!.logisticsCompany
        findViewById<TextView>(R.id.tv_wuliu_id).text = bean.data!!.trackingNumber
        findViewById<RecyclerView>(R.id.recycler_out).layoutManager = LinearLayoutManager(this)
        // The list is cast to ArrayList, so a different List implementation would throw
        // ClassCastException here.
        findViewById<RecyclerView>(R.id.recycler_out).adapter = OrderOutAdapter(
            bean.data!!.orderOutVOList as ArrayList<OrderOutBean>, 0, ""
        )
        findViewById<TextView>(R.id.tv_deliver_man).text = bean.data!!.createUserName
        findViewById<TextView>(R.id.tv_deliver_time).text = bean.data!!.createTime
        // Only an attachInvoice of exactly 0 shows "否"; any other value, such as 1 or 2, shows
        // "是".
        findViewById<TextView>(R.id.tv_is_invoice).text = if(bean.data!!.attachInvoice == 0) "否" else "是"

        // Images are laid out four per row.
        findViewById<RecyclerView>(R.id.recycler_deliver_pic).layoutManager = GridLayoutManager(this,4)
        findViewById<RecyclerView>(R.id.recycler_deliver_pic).adapter = ShowPicAdapter(bean.data!!.imageUrl)
    }
}
