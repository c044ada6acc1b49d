/*
 * Builds a screen that creates an outbound record for one order. The launcher passes an order id
 * and a JSON array of products, and onCreate parses that array into produces and hands it to
 * OutAdapter. Each row edits productNumber directly on the bean it shows, keeping it between zero
 * and residueNumber. Because the adapter holds the same list instance, submit() reads those edits,
 * posts orderId with the chosen quantities through HttpC, and closes the screen on success.
 */
package com.norvovel.berp.ui.neworder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.OrderProductBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.Glider
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.InputNumberDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.a_common_refresh_recycler_submit.*

import java.math.BigDecimal
import java.util.ArrayList

class OrderOutAddActivity : BaseActivity() {
    companion object {
        /**
         * onCreate reads id and json back under these same keys. json should be a Gson array of
         * OrderProductBean.
         */
        fun launch(context: Context?, id: String, json: String) {
            val intent = Intent(context, OrderOutAddActivity::class.java)
            intent.putExtra("id",id)
            intent.putExtra("json",json)
            context?.startActivity(intent)
        }
    }

    var id: String = ""
    /**
     * Stays an empty list when json is empty. submit() then only shows the toast and sends
     * nothing.
     */
    var produces: List<OrderProductBean> = ArrayList<OrderProductBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        id = intent.getStringExtra("id")
        setContentWithTitle("新增出库单", R.layout.a_common_refresh_recycler_submit)
        // Refresh and load-more are both turned off because all rows arrive at once through the
        // intent.
        refresh_common.setEnableRefresh(false)
        refresh_common.setEnableLoadMore(false)
        recycler_common.layoutManager = LinearLayoutManager(this)
        val json: String = intent.getStringExtra("json")
        if (!TextUtils.isEmpty(json)) {
            // The TypeToken keeps the element type, so Gson builds OrderProductBean objects
            // instead of generic maps.
            val type = object : TypeToken<ArrayList<OrderProductBean>>() {}.type
            produces =
                Gson().fromJson(json, type)
            // The cast holds because the token asks Gson for an ArrayList. The adapter gets this
            // same instance, so quantity edits made in rows are what submit() later reads.
            recycler_common.adapter = OutAdapter(produces as ArrayList<OrderProductBean>)
        }
        tv_submit.setOnClickListener { submit() }
    }
    fun submit(){
        val map = mutableMapOf<String, Any>()
        val list = mutableListOf<OrderProductBean>()
        var isZero=true
        produces.forEach {
            // Fresh beans are built so that each one is given only productId and productNumber
            // from the edited row.
            val orderProductBean = OrderProductBean()
            orderProductBean.productId = it.productId
            orderProductBean.productNumber=it.productNumber
            // Rows with zero are still sent; this check only needs one positive quantity. For
            // example, quantities [0, 0, 2] pass, while [0, 0] or an empty list show the toast and
            // make no request.
            if(it.productNumber.compareTo(BigDecimal(0))>0){
                isZero=false;
            }
            list.add(orderProductBean)
        }
        if(isZero) {
            IToast.show("请至少选择一项产品出库")
            return
        }
        map["orderId"]=id
        map["orderOutProductList"]=list
        // mutableMapOf returns a LinkedHashMap, which is a HashMap subclass, so the cast holds. On
        // failure nothing is shown here and the screen stays open.
        HttpC.req(HttpC.createApi().orderOutAdd(map as HashMap<String, Any>),object :Respo<BaseResponse>{
            override fun suc(t: BaseResponse, code: Int) {
                IToast.show("出库成功")
                finish()
            }

            override fun def(msg: String, code: Int) {
            }

        })
    }
    /**
     * Shows one row per bean, in list order, and passes that row's bean to the holder.
     */
    inner class OutAdapter : RecyclerView.Adapter<SelProductHolder> {
        var produces: ArrayList<OrderProductBean>
        constructor(produces:ArrayList<OrderProductBean>){
            this.produces=produces;
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelProductHolder { return SelProductHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_outproduct,parent,false))}

        override fun onBindViewHolder(holder: SelProductHolder, position: Int) {
            val product = produces.get(position)
            holder.setData(product)
        }

        override fun getItemCount(): Int {
            return produces.size
        }
    }
    inner class SelProductHolder : RecyclerView.ViewHolder{
        val name: TextView = itemView.findViewById(R.id.tv_prodcut_name)
        val model: TextView = itemView.findViewById(R.id.tv_prodcut_model)
        val unit: TextView = itemView.findViewById(R.id.tv_prodcut_unit)
        val tvJia: TextView = itemView.findViewById(R.id.tv_jia)
        val tvJian: TextView = itemView.findViewById(R.id.tv_jian)
        val ivcover: ImageView = itemView.findViewById(R.id.iv_product_cover)
        val etNum: TextView = itemView.findViewById(R.id.et_num)
        constructor(itemView:View):super(itemView){
        }
        fun setData(product : OrderProductBean) {
           name.text = product.name
            // The clamp happens each time a row is bound. For example, 5 requested with 3
            // remaining becomes 3.
            if (product.productNumber > product.residueNumber) {
                product.productNumber = product.residueNumber
            }
            model.text = product.classificationName + " | " + product.factoryModel + " | ¥${product.price}/${product.productUnit}"
            unit.text = "剩余未出数量  ${product.residueNumber}"
            // For example, 2.50 shows as "2.5" and 10.00 as "10". Calling toPlainString avoids the
            // "1E+1" form that stripTrailingZeros alone would print.
            etNum.text = product.productNumber.stripTrailingZeros().toPlainString()
            tvJian.setOnClickListener {
                if (product.productNumber.toDouble() > 0) {
                    // The result is floored at zero, so 0.5 goes to 0 rather than -0.5.
                    product.productNumber = product.productNumber.subtract(BigDecimal.ONE).max(BigDecimal.ZERO)
                    etNum.text = product.productNumber.stripTrailingZeros().toPlainString()
                }
            }

            etNum.setOnClickListener {
                InputNumberDialog.Builder(this@OrderOutAddActivity.context)
                    .setNum(etNum.text.toString())
                    .setTitle("请输入购买数量")
                    .setSureClick(object : InputNumberDialog.OnSelectNum {
                        override fun selectNum(num: String) {
                            var number = BigDecimal(num)
                            // A typed value above the remaining amount is cut to it. For example,
                            // 7 entered with 4 remaining is stored as 4.
                            if (number.compareTo(product.residueNumber) > 0) {
                                number = product.residueNumber
                            }
                            product.productNumber = number
                            etNum.text = product.productNumber.stripTrailingZeros().toPlainString()
                        }
                    })
                    .create()
                    .show()
            }
            tvJia.setOnClickListener {
                // Adds one, capped at the remaining amount, only while below it; the text is
                // refreshed either way.
                if (product.productNumber < product.residueNumber) {
                    // For example, 2.5 with 3 remaining becomes 3.5, which min() cuts to 3.
                    product.productNumber =
                        product.productNumber.add(BigDecimal.ONE).min(product.residueNumber)
                }
                etNum.text = product.productNumber.stripTrailingZeros().toPlainString()
            }
            // The scheme is prefixed here, so imageUrl holds the address without it.
            Glider.loadRound(itemView.context, ivcover, "https://" + product.imageUrl)
        }
    }
}
