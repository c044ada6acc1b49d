/*
 * Lists orders in a RecyclerView, each with its own nested list of products, and lets the user
 * remove an order from the list. The outer adapter binds one OrderBean per row through
 * OrderItemHolder. Each bound row builds a fresh OrderProductAdapter over that order's products.
 * The remove button edits the shared listBean that the adapter counts and binds from, then
 * notifies the listener.
 */
package com.norvovel.berp.ui.workflow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.bean.OrderBean
import com.norvovel.berp.bean.OrderProductBean
import com.norvovel.berp.interfaces.OnOrderChangeListener

import java.math.BigDecimal

/**
 * listBean is the adapter's live data. Removal mutates it directly, so the caller's list reflects
 * every removal.
 */
class OrderCanRemoveAdapter(val listBean: ArrayList<OrderBean>,val listener:OnOrderChangeListener) :
    RecyclerView.Adapter<OrderCanRemoveAdapter.OrderItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderItemHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_orderitem, parent, false)
        return OrderItemHolder(view)
    }

    override fun getItemCount(): Int {
        return listBean.size
    }

    override fun onBindViewHolder(holder: OrderItemHolder, position: Int) {
        val orderBean = listBean[position]
        holder.bindData(orderBean)
    }

    inner class OrderItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvId = itemView.findViewById<TextView>(R.id.tv_orderid)
        val tvTime = itemView.findViewById<TextView>(R.id.tv_ordertime)
        val tvStatus = itemView.findViewById<TextView>(R.id.tv_status)
        val tvPrice = itemView.findViewById<TextView>(R.id.tv_totalprice)
        val tvRemove = itemView.findViewById<TextView>(R.id.tv_remove)
        val recyclerProduct = itemView.findViewById<RecyclerView>(R.id.recycler_product)

        fun bindData(bean: OrderBean) {
            tvId.text = bean.id
            tvTime.text = bean.createTime
            tvRemove.visibility = View.VISIBLE
            // remove deletes the first element equal to bean rather than a stored position, so the
            // click still targets the right order after other rows shift. notifyDataSetChanged
            // rebinds every row, and the listener is called afterwards with no argument.
            tvRemove.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    listBean.remove(bean)
                    notifyDataSetChanged()
                    listener.removePosition()
                }

            })
            tvStatus.text = bean.statusCHN

            tvPrice.text = "实付金额¥ ${bean.payablePrice}"

            recyclerProduct.layoutManager = LinearLayoutManager(itemView.context)
            // Each bind creates a new product adapter and layout manager for the nested list.
            recyclerProduct.adapter = OrderProductAdapter(bean.orderProductList as ArrayList<OrderProductBean>)

        }

        inner class OrderProductAdapter(var produces: ArrayList<OrderProductBean>) :
            RecyclerView.Adapter<OrderProductAdapter.OrderProductHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderProductHolder {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.item_order_product, parent, false)
                return OrderProductHolder(view)
            }

            override fun onBindViewHolder(holder: OrderProductHolder, position: Int) {
                holder.setData(position)
            }

            override fun getItemCount(): Int {
                return produces.size
            }

            inner class OrderProductHolder(item: View) : RecyclerView.ViewHolder(item) {
                val tvName = item.findViewById<TextView>(R.id.tv_grid_product_name)
                val tvPrice = item.findViewById<TextView>(R.id.tv_grid_product_price)
                val tvNum = item.findViewById<TextView>(R.id.tv_grid_product_num)
                val tvTotal = item.findViewById<TextView>(R.id.tv_grid_product_total)

                /**
                 * Prices are cut, not rounded, to two decimals with ROUND_DOWN, so a price of
                 * 12.345 shows as 12.34.
                 */
                fun setData(position: Int) {
                    val bean = produces[position]
                    val classfiedName = bean.classificationName
                    val name = bean.name
                    //指定出厂型号
                    tvName.text = "$classfiedName/$name/${bean.factoryModel}"
                    tvPrice.text = bean.price.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()

                    // stripTrailingZeros turns a quantity like 3.000 into 3, and toPlainString
                    // keeps whole numbers such as 100 from printing as 1E+2.
                    val count = bean.productNumber.stripTrailingZeros().toPlainString()
                    tvNum.text = "${count}${bean.productUnit}"

                    // The total is price times quantity, truncated to two places and then
                    // stripped: 12.5 × 3 gives 37.50, which is shown as 37.5.
                    val priceMultiCount =
                        bean.price.multiply(bean.productNumber).setScale(2, BigDecimal.ROUND_DOWN)
                            .stripTrailingZeros().toPlainString()
                    tvTotal.text = priceMultiCount
                }
            }

        }
    }

}
