/*
 * Shows a list of orders, each with its own nested list of products. The outer adapter binds one
 * order per row; its holder fills the order header and then sets a fresh layout manager and
 * product adapter on the row's nested RecyclerView. The product adapter and its holder are inner
 * classes, so each product row reads its entry from the product list held by the adapter that
 * created it. Prices and quantities are formatted from BigDecimal values, with truncation to two
 * decimals and trailing zeros stripped for display.
 */
package com.norvovel.berp.ui.finance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.bean.OrderBean
import com.norvovel.berp.bean.OrderProductBean

import java.math.RoundingMode

class OrderItemAdapter(val listBean: ArrayList<OrderBean>) : RecyclerView.Adapter<OrderItemAdapter.OrderItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderItemHolder {

        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_orderitem,parent,false)
        return OrderItemHolder(v)
    }

    override fun getItemCount(): Int {
        return listBean.size
    }

    override fun onBindViewHolder(holder: OrderItemHolder, position: Int) {
        // The adapter keeps the caller's list rather than a copy, so changes to it only show after
        // the caller sets a new adapter or notifies this one.
        val bean = listBean[position]
        holder.bindData(bean)
    }


    class OrderItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvId = itemView.findViewById<TextView>(R.id.tv_orderid)
        val tvTime = itemView.findViewById<TextView>(R.id.tv_ordertime)
        val tvStatus = itemView.findViewById<TextView>(R.id.tv_status)
        val tvPrice = itemView.findViewById<TextView>(R.id.tv_totalprice)
        val recyclerProduct = itemView.findViewById<RecyclerView>(R.id.recycler_product)


        fun bindData(bean:OrderBean) {
            tvId.text = bean.id
            tvTime.text = bean.createTime
            tvStatus.text = bean.statusCHN
            tvPrice.text = "实付金额¥ ${bean.payablePrice}"

            // Every bind replaces the layout manager and product adapter, so a recycled row never
            // shows the products of the order it held before.
            recyclerProduct.layoutManager = LinearLayoutManager(itemView.context)

            val list = bean.orderProductList as ArrayList<OrderProductBean>
            recyclerProduct.adapter = OrderProductAdapter(list)
        }



        inner class OrderProductAdapter(var produces: ArrayList<OrderProductBean>) : RecyclerView.Adapter<OrderProductAdapter.OrderProductHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderProductHolder {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_order_product, parent, false)
                return OrderProductHolder(v)
            }

            override fun onBindViewHolder(holder: OrderProductHolder, position: Int) {
                // Only the position is passed; the holder looks up its product in the enclosing
                // adapter's list.
                holder.setData(position)
            }

            override fun getItemCount(): Int {
                return produces.size
            }


            inner class OrderProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                val tvName = itemView.findViewById<TextView>(R.id.tv_grid_product_name)
                val tvPrice = itemView.findViewById<TextView>(R.id.tv_grid_product_price)
                val tvNum = itemView.findViewById<TextView>(R.id.tv_grid_product_num)
                val tvTotal = itemView.findViewById<TextView>(R.id.tv_grid_product_total)

                fun setData(position: Int) {
                    val bean: OrderProductBean = produces[position]
                    tvName.text = "${bean.classificationName}/${bean.name}/${bean.factoryModel}"
                    // RoundingMode.DOWN truncates rather than rounds, so a price of 12.349 shows
                    // as "12.34", and 5 shows as "5.00".
                    tvPrice.text = bean.price.setScale(2,RoundingMode.DOWN).toPlainString()
                    // Trailing zeros are stripped so 2.500 shows as "2.5" followed by the unit;
                    // toPlainString keeps 100 from showing as "1E+2".
                    tvNum.text = "${bean.productNumber.stripTrailingZeros().toPlainString()}${bean.productUnit}"
                    // The total is computed from the unrounded price: 3.50 × 2 = 7.000, truncated
                    // to 7.00, stripped to "7"; 1.005 × 3 = 3.015 becomes "3.01".
                    tvTotal.text = bean.price.multiply(bean.productNumber).setScale(2,RoundingMode.DOWN).stripTrailingZeros().toPlainString()
                }
            }



        }

    }


}
