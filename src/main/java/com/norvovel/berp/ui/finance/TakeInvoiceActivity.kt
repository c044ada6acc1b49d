/*
 * Builds an invoice request from three picks made on other screens: a customer, the invoice
 * details and a set of that customer's orders. Each pick is launched from a row click and its
 * result comes back through onActivityResult as JSON in the "json" extra, which updates the shared
 * fields and the on-screen summary. A customer must be picked first, because the invoice and order
 * screens are only opened once customerId is set. Submitting checks all three picks, copies the
 * customer id and order ids into invoiceBean, and sends it; success closes the screen.
 */
package com.norvovel.berp.ui.finance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.CustomerBean
import com.norvovel.berp.bean.OrderBean
import com.norvovel.berp.bean.OrderInvoiceBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.SelectCustomerActivity
import com.norvovel.berp.ui.common.SelectOrderActivity
import com.norvovel.berp.ui.neworder.OrderInvoiceActivity
import com.norvovel.berp.utils.IToast

class TakeInvoiceActivity:BaseActivity() {
    /**
     * Starts empty; submit refuses it until the invoice screen returns one with invoiceType set.
     */
    var invoiceBean:OrderInvoiceBean = OrderInvoiceBean()
    var customerId:String? = null
    var selectOrderBeans: List<OrderBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("开具发票",R.layout.a_take_invoice)
        val recycler = findViewById<RecyclerView>(R.id.recycler_invoice)
        recycler.layoutManager = LinearLayoutManager(this)

        //选择客户
        findViewById<TextView>(R.id.tv_takeinvoice_customer).setOnClickListener {
            SelectCustomerActivity.launch(this,0)
        }

        //发票信息
        findViewById<TextView>(R.id.tv_takeinvoice_invoice).setOnClickListener {
            if (customerId != null){
                // The current invoice is sent as JSON so the invoice screen starts from what was
                // entered before.
                OrderInvoiceActivity.launch(this@TakeInvoiceActivity,Gson().toJson(invoiceBean),customerId!!,false)
            }else{
                IToast.err("请先选择客户")
            }
        }

        //订单信息
        findViewById<TextView>(R.id.tv_takeinvoice_order).setOnClickListener {
            if (customerId != null){
                SelectOrderActivity.launch(this@TakeInvoiceActivity,customerId)
            }else{
                IToast.err("请先选择客户")
            }
        }

        //提交
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Checks run in the order customer, invoice type, orders; only the first missing item
            // is reported.
            if (customerId == null){
                IToast.err("请选择客户");return@setOnClickListener
            }
            if (invoiceBean.invoiceType == null){
                IToast.err("请填写发票信息");return@setOnClickListener
            }
            if (selectOrderBeans.isEmpty()){
                IToast.err("请选择订单信息");return@setOnClickListener
            }
            submit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other code, or with no data, leave the current picks unchanged.
        if (resultCode == 200 && data != null){
            // 3298 is the customer picker. Picking a different customer clears previously chosen
            // orders; invoice data is kept.
            if (requestCode == SelectCustomerActivity.SELECT_CUSTOMER){
                val jsonSelectCus = data.getStringExtra("json")
                val bean = Gson().fromJson(jsonSelectCus,CustomerBean::class.java)
                val tvCus = findViewById<TextView>(R.id.tv_takeinvoice_customer)
                tvCus.text = "${bean?.customerName}/${bean?.mobile}"
                // A new customer invalidates the orders chosen for the old one, so the list, its
                // count and its adapter are reset. On the first pick customerId is null, so this
                // also runs, with no effect beyond setting "已选 0".
                if (bean.id != customerId){
                    selectOrderBeans = ArrayList()
                    findViewById<TextView>(R.id.tv_takeinvoice_order).text = "已选 0"
                    findViewById<RecyclerView>(R.id.recycler_invoice).adapter = OrderItemAdapter(ArrayList())
                }
                this.customerId = bean.id
            }

            if (requestCode == OrderInvoiceActivity.SELECT_INVOICE){
                // The returned invoice replaces the whole previous object, including any ids or
                // order list set by an earlier submit; status is then forced to 0.
                this.invoiceBean = Gson().fromJson(data.getStringExtra("json"), OrderInvoiceBean::class.java)
                findViewById<TextView>(R.id.tv_takeinvoice_invoice).text = "详情"
                invoiceBean.status = 0
            }

            if (requestCode == SelectOrderActivity.SELECT_ORDER){
                // The TypeToken carries the full generic type, so Gson builds OrderBean elements
                // instead of generic maps.
                val type = object : TypeToken<ArrayList<OrderBean>>() {}.type
                selectOrderBeans = Gson().fromJson(data.getStringExtra("json"),type)
                findViewById<TextView>(R.id.tv_takeinvoice_order).text = "已选 ${selectOrderBeans.size}"
                val recycler = findViewById<RecyclerView>(R.id.recycler_invoice)
                // The cast holds because Gson fills an ArrayList for the requested ArrayList type.
                recycler.adapter = OrderItemAdapter(selectOrderBeans as ArrayList<OrderBean>)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun submit(){
        // customerId and the order ids are copied only at submit time, so the invoice always
        // carries the latest picks.
        invoiceBean.customerId = customerId
        val idList = mutableListOf<String>()
        // Order ids keep the order in which the selection screen returned them.
        selectOrderBeans.forEach {
            idList.add(it.id)
        }
        invoiceBean.orderIdList = idList
        // The request is asynchronous; the screen stays open and editable until suc calls finish,
        // and a failure only shows the server message.
        HttpC.req(HttpC.createApi().takeInvoice(invoiceBean),object :Respo<BaseResponse>{
            override fun suc(t: BaseResponse, code: Int) {
                IToast.show("成功")
                finish()
            }
            override fun def(msg: String, code: Int) {
                IToast.err(msg)
            }
        })
    }


    companion object{
        /**
         * With a null context nothing is started.
         */
        fun launch(context: Context?){
            val intent = Intent(context,TakeInvoiceActivity::class.java)
            context?.startActivity(intent)
        }
    }



}
