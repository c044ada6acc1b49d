/*
 * Shows the products of one outbound order in a list, lets the user change each product's outbound
 * quantity, and submits the changes. onCreate reads the "id" and "orderId" extras, then getData
 * loads the products and binds them to OutAdapter. Each row's SelProductHolder changes the
 * quantities directly on the shared OrderProductBean objects, keeping each quantity within the
 * product's residueNumber. submit then reads those same objects, so what it sends is whatever the
 * rows last set.
 */
package com.norvovel.berp.ui.neworder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.OrderProductBean
import com.norvovel.berp.bean.OutEditListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.Glider
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.InputNumberDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.math.BigDecimal

class OrderOutEditActivity : BaseActivity() {
    /**
     * Holds the loaded products. The adapter is given this same list, so edits made in the rows
     * are already here when submit reads it.
     */
    var produces: List<OrderProductBean> = ArrayList()
    var orderId: String = ""
    var id: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras must be present, because the !! throws otherwise. launch always puts both of
        // them.
        id = intent.getStringExtra("id")!!
        orderId = intent.getStringExtra("orderId")!!
        setContentWithTitle("修改出库单", R.layout.a_common_refresh_recycler_submit)
        // Refresh and load-more are both switched off, so the list is loaded only once, in
        // onCreate.
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableLoadMore(false)
        findViewById<RecyclerView>(R.id.recycler_common).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener { submit() }
        getData()
    }
    fun getData(){

        HttpC.req(HttpC.createApi().getOrderOutVO(id),object :Respo<OutEditListBean>{
            override fun suc(t: OutEditListBean, code: Int) {
                // Replaces the list and builds a new adapter on that same instance, keeping the
                // rows and submit in step.
                produces = t.data
                findViewById<RecyclerView>(R.id.recycler_common).adapter = OutAdapter(produces as ArrayList<OrderProductBean>)
            }
            override fun def(msg: String, code: Int) {
            }
        })
    }
    fun submit(){
        val map = LinkedHashMap<String,Any>()
        var numAll = 0
        val selProduces = ArrayList<OrderProductBean>()
        // Builds a fresh bean for each product holding only productId and productNumber, so no
        // other fields are sent. Every product goes into the list, including those with a zero
        // quantity.
        for (produce in produces) {
            val cb = OrderProductBean()
            cb.productId = produce.productId
            cb.productNumber = produce.productNumber
            // Counts the products with a positive quantity. With quantities 0, 2 and 0, numAll is
            // 1, so submission goes ahead and all three entries are sent.
            if (produce.productNumber.compareTo(BigDecimal(0))>0){
                numAll++
            }
            selProduces.add(cb)
        }
        if (numAll == 0){
            IToast.show("请至少选择一项产品出库")
            return
        }
        map["id"] = id
        map["orderId"] = orderId
        map["orderOutProductList"] = selProduces
        // The server request is made only after the positive-quantity check passes. The screen
        // closes only when the request succeeds.
        HttpC.req(HttpC.createApi().orderOutUpdata(map),object :Respo<BaseResponse>{
            override fun suc(t: BaseResponse, code: Int) {
                IToast.show("出库修改成功")
                finish()
            }
            override fun def(msg: String, code: Int) {

            }
        })
    }
    inner class OutAdapter(var produces:ArrayList<OrderProductBean>) :RecyclerView.Adapter<SelProductHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelProductHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_outproduct, parent, false)
            return SelProductHolder(view)
        }

        override fun onBindViewHolder(holder: SelProductHolder, position: Int) {
            val produce = produces[position]
            holder.setData(produce)
        }
        override fun getItemCount(): Int {
            return produces.size
        }

    }
    /**
     * Binds one product row. Its click listeners close over the bound product and write into it
     * directly.
     */
    inner class SelProductHolder(itemView:View) :RecyclerView.ViewHolder(itemView){
        val name = itemView.findViewById<TextView>(R.id.tv_prodcut_name)
        val model = itemView.findViewById<TextView>(R.id.tv_prodcut_model)
        val unit = itemView.findViewById<TextView>(R.id.tv_prodcut_unit)
        val tvJia = itemView.findViewById<TextView>(R.id.tv_jia)
        val tvJian = itemView.findViewById<TextView>(R.id.tv_jian)
        val ivcover = itemView.findViewById<ImageView>(R.id.iv_product_cover)
        val etNum = itemView.findViewById<TextView>(R.id.et_num)


        fun setData(product:OrderProductBean){
            name.text = product.name
            // Clamps the quantity when the row is bound and writes it back into the bean. A
            // quantity of 7 with 5 remaining becomes 5.
            if (product.productNumber > product.residueNumber){
                product.productNumber = product.residueNumber
            }
            model.text = product.classificationName + " | " + product.factoryModel + " | ¥" + product.price + "/" + product.productUnit
            unit.text = "剩余未出数量  " + product.residueNumber

            // stripTrailingZeros followed by toPlainString shows 5.00 as "5" and a stripped 1E+1
            // as "10", never in exponent form.
            etNum.text = product.productNumber.stripTrailingZeros().toPlainString()
            tvJian.setOnClickListener {
                // Decrements only while above zero and never below zero. A value such as 0.5
                // becomes 0.
                if (product.productNumber.toDouble() > 0){
                    product.productNumber = product.productNumber.subtract(BigDecimal.ONE).max(BigDecimal.ZERO)
                    etNum.text = product.productNumber.stripTrailingZeros().toPlainString()
                }
            }
            etNum.setOnClickListener {
                InputNumberDialog.Builder(getContext())
                        .setNum(etNum.text.toString())
                        .setTitle("请输入购买数量")
                        .setSureClick(object : InputNumberDialog.OnSelectNum{
                            override fun selectNum(s: String) {
                                // The typed value is capped at residueNumber, the same upper limit
                                // the increment button uses.
                                var b = BigDecimal(s)
                                if (b > product.residueNumber){
                                    b = product.residueNumber
                                }
                                product.productNumber = b
                                etNum.text = product.productNumber.stripTrailingZeros().toPlainString()
                            }
                        }).create().show()
            }
            tvJia.setOnClickListener {
                // Increments only while below the remaining amount and never past it. With 4.5
                // remaining and quantity 4, one tap gives 4.5.
                if (product.productNumber < product.residueNumber)
                    product.productNumber = product.productNumber.add(BigDecimal.ONE).min(product.residueNumber)
                etNum.text = product.productNumber.stripTrailingZeros().toPlainString()
            }
            Glider.loadRound(itemView.context,ivcover,"https://${product.imageUrl}")
        }
    }
    companion object{
        /**
         * Does nothing when context is null, because of the safe call.
         */
        fun launch(context: Context?,id:String,orderId:String){
            context?.startActivity(Intent(context,OrderOutEditActivity::class.java).also {
                it.putExtra("id",id)
                it.putExtra("orderId",orderId)
            })
        }


    }

}
