/*
 * Shows a read-only list of orders handed over as a JSON array string. launch puts the string into
 * the intent as the "json" extra, and onCreate parses it back into OrderBean items for
 * OrderItemAdapter. Refresh and load-more are switched off because the list is fixed once it
 * arrives.
 */
package com.norvovel.berp.ui.finance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.OrderBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ContactsOrderActivity : BaseActivity() {
    var selectOrderBeans: List<OrderBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("关联订单", R.layout.a_common_refresh_recycler)
        val recycler = findViewById<RecyclerView>(R.id.recycler_common)
        recycler.layoutManager = LinearLayoutManager(this)
        val json = intent.getStringExtra("json")
        val gson = Gson()
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // OrderBean objects instead of untyped maps.
        val type = object : TypeToken<ArrayList<OrderBean>>() {}.type
        selectOrderBeans = gson.fromJson(json, type)
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_common)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false)
        recycler.adapter = OrderItemAdapter(selectOrderBeans as ArrayList<OrderBean>)
    }

    companion object {
        /**
         * The json argument should be a JSON array of orders, like the one InvoiceInfoActivity
         * makes with Gson().toJson.
         */
        fun launch(context: Context?, json: String) {
            val intent = Intent(context, ContactsOrderActivity::class.java)
            intent.putExtra("json", json)
            context?.startActivity(intent)
        }
    }
}
