/*
 * Lists the outbound records of one order in a RecyclerView. Each row shows the record's id,
 * creation time and creator, plus a nested list of its products drawn by the inner
 * OrderProductAdapter. The adapter-wide status picks the row controls: 1 shows an edit link that
 * opens OrderOutEditActivity, 1, 2 and 4 show the two extra layouts, and 3 makes a tap return the
 * record to the calling activity. Every holder reads the same status and orderId from the adapter.
 */
package com.norvovel.berp.ui.neworder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.OrderOutBean
import com.norvovel.berp.bean.OrderProductBean

import java.math.BigDecimal

/**
 * status and orderId are fixed per adapter instance, so every row takes the same branches in
 * bindData; the item count follows listBean directly.
 */
class OrderOutAdapter(val listBean: ArrayList<OrderOutBean>,
                      val status: Int,
                      val orderId: String) : RecyclerView.Adapter<OrderOutAdapter.OrderItemHolder>() {


    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): OrderItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_out, parent, false)
        return OrderItemHolder(view)
    }

    override fun onBindViewHolder(@NonNull holder: OrderItemHolder, position: Int) {
        val data = listBean[position]
        holder.bindData(data, status)
    }

    override fun getItemCount(): Int {
        return listBean.size
    }

    inner class OrderItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvId = itemView.findViewById<TextView>(R.id.tv_orderid)
        val tvTime = itemView.findViewById<TextView>(R.id.tv_outtime)
        val tvMan = itemView.findViewById<TextView>(R.id.tv_outman)
        val tvChange = itemView.findViewById<TextView>(R.id.tv_change)
        val recyclerProduct = itemView.findViewById<RecyclerView>(R.id.recycler_product)
        val ll1 = itemView.findViewById<LinearLayout>(R.id.ll_b1)
        val ll2 = itemView.findViewById<LinearLayout>(R.id.ll_b2)


        fun bindData(bean: OrderOutBean, status: Int) {
            tvId.text = bean.id
            if (status == 1) {
                tvChange.visibility = View.VISIBLE
                tvChange.setOnClickListener {
                    // Passes both the record id and the enclosing orderId so the edit screen knows
                    // which record of which order to change.
                    OrderOutEditActivity.launch(itemView.context, bean.id, orderId)
                }
            } else {
                tvChange.visibility = View.GONE
            }

            when (status) {
                1, 2, 4 -> {
                    ll1.visibility = View.VISIBLE
                    ll2.visibility = View.VISIBLE

                }
                else -> {
                    ll1.visibility = View.GONE
                    ll2.visibility = View.GONE
                }
            }

            tvTime.text = bean.createTime
            tvMan.text = bean.createUserName



            // The nested list gets a fresh layout manager and adapter on each bind, but only when
            // the product list is non-null.
            if (bean.orderOutProductList != null) {
                recyclerProduct.layoutManager = LinearLayoutManager(itemView.context)
                recyclerProduct.adapter = OrderProductAdapter(bean.orderOutProductList!! as ArrayList<OrderProductBean>)

            }

            // Selection mode: hand the chosen record back to the calling activity as JSON
            if (status == 3) {
                // The tap handler assumes the row's context is a BaseActivity. It stores the
                // record in that activity's own launching intent under "json" and returns it with
                // result code 200 before closing the screen.
                itemView.setOnClickListener {
                    val activity = itemView.context as BaseActivity
                    activity.intent.putExtra("json", Gson().toJson(bean))
                    activity.setResult(200, activity.intent)
                    activity.finish()
                }
            }
        }

        inner class OrderProductAdapter(var produces: ArrayList<OrderProductBean>) : RecyclerView.Adapter<OrderProductAdapter.OrderProductHolder>() {
            @NonNull
            override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): OrderProductHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_out_product, parent, false)
                return OrderProductHolder(view)
            }

            override fun onBindViewHolder(@NonNull holder: OrderProductHolder, position: Int) {
                holder.setData(position)
            }

            override fun getItemCount(): Int {
                return produces.size
            }

            inner class OrderProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                val tvName = itemView.findViewById<TextView>(R.id.tv_grid_product_name)
                val tvPrice = itemView.findViewById<TextView>(R.id.tv_grid_product_price)
                val tvNum = itemView.findViewById<TextView>(R.id.tv_grid_product_num)

                fun setData(position: Int) {
                    // Joins classification, name and factory model with slashes, for example
                    // "Tools/Drill/X2".
                    tvName.text = produces[position].classificationName + "/" + produces[position].name + "/" + produces[position].factoryModel
                    // Truncates rather than rounds to two decimals, so 12.349 shows as "12.34".
                    tvPrice.text = (produces[position].price).setScale(2, BigDecimal.ROUND_DOWN).toPlainString()
                    // stripTrailingZeros turns 5.000 into 5, and toPlainString keeps 100 from
                    // printing as 1E+2. The unit is appended with no space, as in "100pcs".
                    tvNum.text = produces[position].productNumber.stripTrailingZeros().toPlainString() + produces[position].productUnit
                }
            }
        }
    }
}
