/*
 * Shows OrderOutBean records as selectable cards. Each card holds an id, a time, a person's name
 * and a nested list of that record's products. OrderOutSelectAdapter creates one OrderItemHolder
 * per row, and its bindData fills the texts and picks the check icon from isSel. When the bean has
 * a product list, bindData also attaches a new OrderProductAdapter to the inner RecyclerView.
 * Tapping a row flips isSel on the bean inside listBean and rebinds the same holder, so whoever
 * owns the list can read the selection back later.
 */
package com.norvovel.berp.ui.neworder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvovel.berp.R
import com.norvovel.berp.bean.OrderOutBean
import com.norvovel.berp.bean.OrderProductBean
import java.math.BigDecimal

/**
 * listBean is kept by reference, so taps change the isSel flags of the caller's own beans.
 */
class OrderOutSelectAdapter(val listBean: ArrayList<OrderOutBean>) :
    RecyclerView.Adapter<OrderOutSelectAdapter.OrderItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderItemHolder {
        return OrderOutSelectAdapter.OrderItemHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_order_out, parent, false)
        )
    }

    override fun getItemCount() = listBean.size

    override fun onBindViewHolder(holder: OrderItemHolder, position: Int) {
        val orderBean = listBean[position]
        holder.bindData(orderBean)
    }

    class OrderItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvId: TextView = itemView.findViewById(R.id.tv_orderid)
        val tvTime: TextView = itemView.findViewById(R.id.tv_outtime)
        val tvMan: TextView = itemView.findViewById(R.id.tv_outman)
        val recyclerProduct: RecyclerView = itemView.findViewById(R.id.recycler_product)
        val ll1: LinearLayout = itemView.findViewById(R.id.ll_b1)
        val ll2: LinearLayout = itemView.findViewById(R.id.ll_b2)
        val ivSel: ImageView = itemView.findViewById(R.id.iv_sel)
        /**
         * Runs from onBindViewHolder and again from the row's own click listener, so it must give
         * the same result when repeated on one holder.
         */
        fun bindData(bean: OrderOutBean) {
            ivSel.visibility = View.VISIBLE
            tvId.text = bean.id
            // A selected bean shows newproduct_icon1 and an unselected one shows newproduct_icon2.
            if (bean.isSel) {
                ivSel.setImageResource(R.mipmap.newproduct_icon1)
            } else {
                ivSel.setImageResource(R.mipmap.newproduct_icon2)
            }
            ll1.visibility = View.VISIBLE
            ll2.visibility = View.VISIBLE
            tvTime.text = bean.createTime
            tvMan.text = bean.createUserName

            // The product list is attached only when orderOutProductList is non-null, and the cast
            // needs it to be an ArrayList at runtime.
            bean.orderOutProductList?.let {
                recyclerProduct.layoutManager = LinearLayoutManager(itemView.context)
                recyclerProduct.adapter = OrderProductAdapter(it as ArrayList<OrderProductBean>)
            }
            // setOnClickListener replaces the previous listener on each bind, so a tap always
            // toggles the bean this holder shows at that moment.
            itemView.setOnClickListener(View.OnClickListener {
                bean.isSel = !bean.isSel
                bindData(bean)
            })
        }

        /**
         * Declared inner, so each adapter keeps a reference to the OrderItemHolder that created
         * it.
         */
        inner class OrderProductAdapter(var produces: ArrayList<OrderProductBean>) :
            RecyclerView.Adapter<OrderProductAdapter.OrderProductHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): OrderProductHolder {
                return OrderProductHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_order_out_product, parent, false)
                )
            }

            override fun onBindViewHolder(holder: OrderProductHolder, position: Int) {
                holder.setData(position)
            }

            override fun getItemCount() = produces.size
            inner class OrderProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                val tvName: TextView
                val tvPrice: TextView
                val tvNum: TextView

                init {
                    tvName = itemView.findViewById(R.id.tv_grid_product_name)
                    tvPrice = itemView.findViewById(R.id.tv_grid_product_price)
                    tvNum = itemView.findViewById(R.id.tv_grid_product_num)
                }

                /**
                 * Looks up the product in produces by position on every bind instead of keeping it
                 * in the holder.
                 */
                fun setData(position: Int) {
                    tvName.text =
                        produces[position].classificationName + "/" + produces[position].name + "/" + produces[position].factoryModel
                    // ROUND_DOWN cuts toward zero rather than rounding, so 12.349 shows as 12.34
                    // and -1.005 shows as -1.00.
                    tvPrice.text = produces[position].price.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()
                    // Trailing zeros are dropped before the unit is added, so 3.500 with unit kg
                    // shows 3.5kg. toPlainString keeps 10.00 as 10 instead of the 1E+1 form that
                    // stripTrailingZeros produces.
                    tvNum.text =
                        produces[position].productNumber.stripTrailingZeros().toPlainString() + produces[position].productUnit
                }
            }
        }
    }
}
