/*
 * Shows a paged, pull-to-refresh list of products for the id held in the fragment arguments,
 * fetching 20 rows per request through HttpC and appending them to one list that the adapter reads
 * directly. Pull-to-refresh, the notice view's retry action and a ProductChangeEvent from EventBus
 * all reset the list the same way: clear it, notify, set page to 1, then fetch. Load-more bumps
 * the page before fetching. Each response stops both SmartRefreshLayout animations and sets the
 * NoticeView state. Each row opens a product detail screen when tapped and a photo viewer when its
 * cover is tapped.
 */
package com.norvovel.berp.ui.product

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
import com.norvovel.berp.bean.Product2ListBean
import com.norvovel.berp.bean.ProductBean
import com.norvovel.berp.bean.event.ProductChangeEvent
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.PhotoShowActivity
import com.norvovel.berp.utils.Glider
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.NoticeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProductSubFragment() : BaseFragment() {
    /**
     * Used when creating the fragment in code; the no-argument constructor stays for the system to
     * call when it recreates the fragment.
     */
    constructor(id: String, name: String) : this() {
        arguments = Bundle().apply { putString("id", id); putString("name", name) }
    }
    // Kept in the arguments, so the fragment that Android restores after recreating the screen has them too.
    val id: String get() = requireArguments().getString("id")!!
    val name: String get() = requireArguments().getString("name")!!
    lateinit var noticeView: NoticeView
    /**
     * The adapter keeps this same list object, so it is only changed in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    var products = arrayListOf<ProductBean>()
    var adapter = DistributAdapter(products)
    /**
     * One-based page number sent with each request; reset to 1 whenever the list is cleared.
     */
    var page = 1
    override fun initView(view: View) {
        // Registration is undone in onDestroyView, which keeps each register call paired with one
        // unregister across view recreation, since EventBus rejects a second registration of the
        // same subscriber.
        EventBus.getDefault().register(this)
        noticeView = NoticeView(view)
        // The retry action performs the same reset and reload as pull-to-refresh.
        noticeView.bindWithBase {
            products.clear()
            adapter.notifyDataSetChanged()
            page = 1
            getProductList()
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_common).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_common).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                products.clear()
                adapter.notifyDataSetChanged()
                page = 1
                getProductList()
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_common).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(layout: RefreshLayout) {
                // The page is incremented before the request is sent; the failure callback rolls
                // it back.
                page++
                getProductList()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_common).adapter = adapter
        // First load when the view is built; page is still 1 here.
        getProductList()

    }
  override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
    /**
     * Delivered on the main thread, so clearing the list and notifying the adapter happen where
     * the RecyclerView is used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ProductChangeEvent) {
        products.clear()
        adapter.notifyDataSetChanged()
        page = 1
        getProductList()

    }
    fun getProductList() {
        // Requests one page of 20 rows for this fragment's id; results are appended, so pages
        // arrive in the order they were requested.
        HttpC.req(HttpC.createApi().productPage(id, page, 20, null), object : Respo<Product2ListBean> {
            override fun suc(t: Product2ListBean, code: Int) {
                // A null rows field adds nothing but still goes through the state handling below.
                if (t.data.rows != null) {
                    products.addAll(t.data.rows)
                }
                adapter.notifyDataSetChanged()
                // The check covers the whole list, not just this page. For example, if page 3
                // returns no rows while 40 are already shown, the state stays NORMAL and the empty
                // toast appears.
                if (products.isEmpty()) {
                    noticeView.setState(NoticeView.NO_DATA)
                    ILog.test("7777777ffffff")
                } else {
                    noticeView.setState(NoticeView.NORMAL)
                    // Both branches show the same toast whenever this page added no rows to a list
                    // that is not empty.
                    if (t.data.rows != null && t.data.rows.size == 0) {
                        IToast.showEmpty()
                    } else if (t.data.rows == null) {
                        IToast.showEmpty()
                    }
                }
                // The view may already be gone when the reply arrives, hence the safe calls; both
                // animations are stopped whichever gesture started the request.
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_common)?.finishRefresh()
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_common)?.finishLoadMore()
            }

            override fun def(msg: String, code: Int) {
                // The no-network state is set even when earlier pages are already in the list.
                noticeView.setState(NoticeView.NO_NET)
                // On failure the page counter is rolled back, so a failed load-more followed by
                // another load-more asks for that page again.
                if (page > 1) page--
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_common)?.finishRefresh()
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_common)?.finishLoadMore()
            }

        }

        )
    }

    override fun getLayoutId(): Int {
        return R.layout.a_common_refresh_recycler
    }

    /**
     * Reads the list it was given without copying it, so its item count always matches the
     * fragment's products.
     */
    class DistributAdapter(val products: List<ProductBean>) : RecyclerView.Adapter<DistributHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DistributHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false)
            return DistributHolder(view)
        }

        override fun onBindViewHolder(holder: DistributHolder, position: Int) {
            holder.setData(products[position])
        }

        override fun getItemCount(): Int {
            return products.size
        }

    }

    /**
     * The child views are looked up once when the holder is created and reused on every bind.
     */
    class DistributHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.tv_prodcut_name)
        val model = itemView.findViewById<TextView>(R.id.tv_prodcut_model)
        val unit = itemView.findViewById<TextView>(R.id.tv_prodcut_unit)
        val price = itemView.findViewById<TextView>(R.id.tv_prodcut_price)
        val sale = itemView.findViewById<TextView>(R.id.tv_prodcut_sale)
        val ivcover = itemView.findViewById<ImageView>(R.id.iv_product_cover)
        fun setData(product: ProductBean) {
            // The listener is replaced on each bind, so a recycled row opens the product it
            // currently shows.
            itemView.setOnClickListener {
                ProductNewInfoActivity.launch(itemView.context,product.id)
            }
            name.text = product.name
            model.text = "型号  ${product.factoryModel}"
            unit.text = "单位  ${product.productUnit}"
            price.text="¥ ${product.marketPrice.toString()}"
            // An onSale value of 1 and of 0 each get their own label; any other value falls
            // through to the third. Only 1 gets the green background.
            sale.text = if (product.onSale == 1) "在售" else if (product.onSale == 0) "停产" else "新品"
            sale.setBackgroundResource(if (product.onSale == 1) R.drawable.corner_bg_green else R.drawable.corner_bg_orage)
            // The image address is built by putting the https scheme in front of the stored image
            // path.
            Glider.loadRound(itemView.context, ivcover, "https://" + product.imageUrl.trim())
            ivcover.setOnClickListener {
                PhotoShowActivity.launch(itemView.context, "产品图片", "https://" + product.imageUrl, false)

            }
        }

    }

}
