/*
 * Lets the user edit the product lines of an existing order and send them back to the server. The
 * launching intent carries the lines as JSON and the order id. init parses the lines into
 * produces, which the adapter reads directly. Quantity and unit-price edits, made through a number
 * dialog, and deletions change that list in place and then recompute the grand total. A list
 * returned by another screen under request code 201 replaces the whole list, and submit posts the
 * current list with the order id.
 */
package com.norvovel.berp.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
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
import com.norvovel.berp.bean.OldOrderBean
import com.norvovel.berp.bean.ReqChangeProductBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.InputNumberDialog
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_order_changeorder.*
import java.math.BigDecimal
import java.math.RoundingMode

class ChangeOrderActivity:BaseActivity() {

    /**
     * Shared mutable state: the adapter binds from it, row edits and deletions mutate it in place,
     * setTotalPrice sums it and submit sends it as is.
     */
    var produces:ArrayList<OldOrderBean.OrderProductListBean> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("修改订单",R.layout.a_order_changeorder)
        recycler_product.layoutManager = LinearLayoutManager(context)
        tv_change_product.setOnClickListener {
            // Hands the current lines over as JSON; a replacement list is only accepted back in
            // onActivityResult when it arrives with request code 201 and RESULT_OK.
            SelProductActivity.launch(this,Gson().toJson(produces))
        }
        val json = intent.getStringExtra("json")
        tv_submit.setOnClickListener {
            submit()
        }
        init(json)
    }
    /**
     * Runs on creation and again for every replacement list, replacing produces and building a
     * fresh adapter so rows and total always match the parsed list.
     */
    fun init(json:String){
        val type = object : TypeToken<ArrayList<OldOrderBean.OrderProductListBean>>(){}.type
        produces = Gson().fromJson(json,type)
        recycler_product.adapter = OrderProductAdapter()
        recycler_product.addItemDecoration(RecycleViewDivider(context,LinearLayoutManager.VERTICAL,0.5f,
            context.resources.getColor(R.color.ee),0))
        setTotalPrice()
    }

    /**
     * The order id comes from the "id" extra set by launch; loading is hidden in both callbacks,
     * and only success sets RESULT_OK and closes the screen so the caller can react.
     */
    fun submit(){
        showLoading()
        val bean = ReqChangeProductBean()
        bean.orderId = intent.getStringExtra("id")
        bean.orderProductList = produces
        HttpC.req(
            HttpC.createApi().productUpdate(bean),
            object : Respo<BaseResponse> {
                override fun suc(t: BaseResponse, code: Int) {
                    IToast.show(t.message)
                    setResult(RESULT_OK)
                    hideLoading()
                    finish()
                }

                override fun def(msg: String, code: Int) {
                    IToast.show(msg)
                    hideLoading()
                }
            }
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 201 && resultCode == RESULT_OK){
            // The "rejson" extra holds the new product list in the same JSON shape that init
            // parses.
            val rejson = data?.getStringExtra("rejson")?:""
            ILog.test(rejson)
            init(rejson)
        }
    }

    inner class OrderProductAdapter : RecyclerView.Adapter<OrderProductAdapter.OrderProductHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderProductHolder {
            return OrderProductHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_order_product_fix, parent, false))
        }

        override fun onBindViewHolder(holder: OrderProductHolder, position: Int) {
            holder.setData(position)
        }

        override fun getItemCount(): Int {
            return produces.size
        }


        inner class OrderProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val tvName: TextView = itemView.findViewById(R.id.tv_grid_product_name)
            val tvPrice: TextView = itemView.findViewById(R.id.tv_grid_product_price)
            val tvNum: TextView = itemView.findViewById(R.id.tv_grid_product_num)
            val tvTotal: TextView = itemView.findViewById(R.id.tv_grid_product_total)
            val ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)

            /**
             * Every value and listener reads produces at the position captured when the row was
             * bound, so any change that shifts positions must rebind all rows.
             */
            fun setData(position:Int) {
                val classificationName = produces[position].classificationName
                val name = produces[position].name
                tvName.text = "$classificationName/$name/${produces[position].factoryModel}"
                // Price is truncated, not rounded, for display: 12.349 shows as 12.34.
                tvPrice.text = produces[position].price.setScale(2, RoundingMode.DOWN).toPlainString()
                // Quantity drops trailing zeros, so 2.500 shows as 2.5.
                val pn = produces[position].productNumber.stripTrailingZeros().toPlainString()
                tvNum.text = "$pn${produces[position].productUnit}"
                // Row total is truncated and then stripped, e.g. 3.335 × 3 = 10.005 becomes 10.00
                // and shows as 10.
                tvTotal.text = produces[position].price.multiply(produces[position].productNumber).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString()

                tvNum.setOnClickListener {
                    InputNumberDialog.Builder(context).setNum(produces[position].productNumber.stripTrailingZeros().toPlainString())
                        .setTitle("请输入购买数量")
                        .setSureClick(object : InputNumberDialog.OnSelectNum {
                            override fun selectNum(num: String) {
                                // Compared as a double, so "0", "0.0" and "0.00" are all rejected
                                // and the quantity stays unchanged.
                                if(num.toDouble() == .0){
                                    IToast.show("数量不可为0")
                                }else{
                                    produces[position].productNumber = BigDecimal(num)
                                    setTotalPrice()
                                    // Rebinds only this holder, which is enough because the list
                                    // size and the other rows are unchanged.
                                    setData(position)
                                }

                            }
                        }).create().show()

                }
                tvPrice.setOnClickListener {
                    InputNumberDialog.Builder(context)
                        .setNum(tvPrice.text.toString()).setTitle("请输入产品单价")
                        .setSureClick(object : InputNumberDialog.OnSelectNum {
                            override fun selectNum(num: String) {
                                // Unlike quantity, the entered price is stored without a zero
                                // check.
                                produces[position].price = BigDecimal(num)
                                setTotalPrice()
                                setData(position)
                            }
                        }).create().show()
                }

                ivDelete.setOnClickListener {
                    produces.removeAt(position)
                    setTotalPrice()
                    // A full refresh is needed because rows after the removed one shift down and
                    // their listeners still hold their old positions.
                    notifyDataSetChanged()
                }
            }
        }
    }


    /**
     * Sums the untruncated price × quantity of every line and truncates only the final sum, so two
     * lines of 1.005 each show as 1 and 1 but total 2.01; an empty list gives 0.00.
     */
    fun setTotalPrice(){
        var total = BigDecimal(0)
        for (product in produces) {
            total = total.add(product.price.multiply(product.productNumber))
        }

        val spanString = SpannableString("总计:¥"+total.setScale(2,RoundingMode.DOWN).toPlainString())
        // The integer constructor sizes the text in pixels, applied here to the whole label.
        val span = AbsoluteSizeSpan(30)
        spanString.setSpan(span,0,spanString.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.tv_totalprice).text = spanString
    }
    companion object{
        /**
         * Starts the screen under request code 202; with a null context the intent is built but
         * nothing is started.
         */
        fun launch(context: Activity?,json:String,id:String){
            val intent = Intent(context, ChangeOrderActivity::class.java)
            intent.putExtra("json",json)
            intent.putExtra("id",id)
            context?.startActivityForResult(intent, 202)
        }
    }
}
