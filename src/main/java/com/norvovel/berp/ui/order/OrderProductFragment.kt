/*
 * Shows products in the shared a_agent layout; the fragment is built with a productId and name,
 * both stored in its arguments bundle. initView sets the recycler's layout manager and configures
 * the refresh and load-more control, and both the first display and pull-to-refresh call
 * getProductList. DistributAdapter binds a fixed list of ProductBean items into item_order_product
 * rows through DistributHolder, filling name, model, unit, price, sale label and cover image.
 */
package com.norvovel.berp.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseFragment
import com.norvovel.berp.bean.ProductBean
import com.norvovel.berp.utils.Glider
import kotlinx.android.synthetic.main.a_agent.view.*

class OrderProductFragment() : BaseFragment() {
    // Callers use this constructor to fill the bundle; the no-argument primary constructor stays
    // for Android to create the fragment.
    constructor(productId: String, name: String) : this() {
        arguments = Bundle().apply { putString("productId", productId); putString("name", name) }
    }
    // Kept in the arguments, so the fragment that Android restores after recreating the screen has them too.
    val productId: String get() = requireArguments().getString("productId")!!
    // Both getters read the bundle on each access; requireArguments throws if no bundle was set,
    // and the !! throws if the key is missing.
    val name: String get() = requireArguments().getString("name")!!
    override fun getLayoutId(): Int {
        return R.layout.a_agent
    }

    override fun initView(view: View) {
        getView()!!.recycler_content.layoutManager = LinearLayoutManager(context)
        getView()!!.smart_distribution.setEnableRefresh(true)
        getView()!!.smart_distribution.setEnableLoadMore(true)
        getView()!!.smart_distribution.setOnRefreshListener {
            getProductList()
        }
        getView()!!.smart_distribution.setOnLoadMoreListener {
            getView()!!.smart_distribution.finishLoadMore(1000)
        }

        getProductList()
    }

    fun getProductList() {
    }


    // The list is fixed at construction, so the item count follows its size.
    class DistributAdapter(val products: List<ProductBean>) :
        RecyclerView.Adapter<DistributHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DistributHolder {
            var itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_order_product,
                parent, false
            )
            return DistributHolder(itemView)
        }

        override fun onBindViewHolder(holder: DistributHolder, position: Int) {
            holder.setData(products.get(position))
        }

        override fun getItemCount(): Int {
            return products.size
        }
    }

    // This nested class is separate from OrderFragment's DistributHolder and reads different view
    // ids.
    class DistributHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_prodcut_name)
        val model: TextView = itemView.findViewById(R.id.tv_prodcut_model)
        val unit: TextView = itemView.findViewById(R.id.tv_prodcut_unit)
        val price: TextView = itemView.findViewById(R.id.tv_prodcut_price)
        val sale: TextView = itemView.findViewById(R.id.tv_prodcut_sale)
        val ivcover: ImageView = itemView.findViewById(R.id.iv_product_cover)
        fun setData(product: ProductBean) {
            itemView.setOnClickListener {
            }
            name.text = product.name
            model.text = product.factoryModel
            unit.text = product.productUnit
            // The price is shown as its plain toString form, without formatting.
            price.text = product.price.toString()
            // Only onSale equal to 1 gives the on-sale label; any other value, 0 included, gives
            // the other label.
            sale.text = if (product.onSale == 1) "在售" else "停产"
            Glider.loadCrop(itemView.context, ivcover, "https://" + product.imageUrl)
        }
    }
}
