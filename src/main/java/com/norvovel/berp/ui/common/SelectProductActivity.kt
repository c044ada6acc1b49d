package com.norvovel.berp.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.ClassificationListBean
import com.norvovel.berp.bean.ProductBean
import com.norvovel.berp.bean.ProductListBean
import com.norvovel.berp.interfaces.OnnShowListener
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.Glider
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.CustomSelectDialog
import com.norvovel.berp.view.InputNumberDialog
import com.norvovel.berp.view.RecycleViewDivider
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.a_select_product.*

import java.math.BigDecimal
import java.util.ArrayList

class SelectProductActivity : BaseActivity() {
    companion object {
        const val SELECT_PRODUCT: Int = 201

        /**
         * Starts the picker for a result under request code 201. customerId scopes the product
         * query, and json is a JSON array of already chosen ProductBean items that seeds the cart.
         * Nothing is started when context is null.
         */
        fun launch(context: Activity?, customerId: String, json: String) {
            val intent = Intent(context, SelectProductActivity::class.java)
            intent.putExtra("customerId", customerId)
            intent.putExtra("json", json)
            context?.startActivityForResult(intent, SELECT_PRODUCT)
        }
    }

    var classDialog: CustomSelectDialog<ClassificationListBean.DataBean>? = null
    /**
     * Rows loaded so far across pages. Each successful request appends to this list, so refresh,
     * search and brand change must clear it before reloading page 1.
     */
    var oldProducets: ArrayList<ProductBean> = ArrayList()
    /**
     * The cart. It starts from the launch JSON and is returned from submit as "rejson". Items
     * added from the list are the same objects as the rows in oldProducets, so edits to either
     * show in both.
     */
    var selectProducts: ArrayList<ProductBean> = ArrayList()
    var carAdapter = SubSelectedProductAdapter()
    var productAdapter = SelProductAdapter()
    var customerId: String = ""
    var classificationId: String = ""
    /**
     * 1-based page number sent to the server. Load-more increments it before the request, and a
     * failed request steps it back.
     */
    var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_select_product)
        this.customerId = intent.getStringExtra("customerId")
        val json = intent.getStringExtra("json")
        ILog.test(json)
        val type = object : TypeToken<ArrayList<ProductBean>>() {
        }.type
        // Gson parses the launch JSON into ProductBean objects. These are separate from the rows
        // loaded later, so they are matched to those rows by id, not by reference.
        this.selectProducts = Gson().fromJson(json, type)
        refresh_selected_product.setEnableLoadMore(true)
        refresh_selected_product.setEnableRefresh(true)
        // Load-more requests the next page of 20 rows and appends it to oldProducets.
        refresh_selected_product.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                getProductList()
            }
        })
        // Pull-to-refresh empties the list and notifies the adapter before requesting page 1.
        // Without this, the reloaded page 1 would be appended after the stale rows.
        refresh_selected_product.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                oldProducets.clear()
                productAdapter.notifyDataSetChanged()
                getProductList()
            }
        })

        recycler_selected_product.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recycler_selected_car.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recycler_selected_product.addItemDecoration(RecycleViewDivider(context))
        recycler_selected_car.addItemDecoration(RecycleViewDivider(context))
        // Tapping the cart overlay hides it. The selected-count label toggles it.
        rl_shopping.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                rl_shopping.visibility = View.GONE
            }
        })
        tv_selproduct_selnum.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (rl_shopping.visibility == View.VISIBLE) {
                    rl_shopping.visibility = View.GONE
                } else {
                    rl_shopping.visibility = View.VISIBLE
                }
            }
        })
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, actionId: Int, p2: KeyEvent?): Boolean {
                // Only the IME search action starts a new search, which resets paging the same way
                // a refresh does. Other actions return false so the system handles them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(et_search)
                    page = 1
                    oldProducets.clear()
                    productAdapter.notifyDataSetChanged()
                    getProductList()
                    return true
                }
                return false
            }
        })

        recycler_selected_car.adapter = carAdapter
        recycler_selected_product.adapter = productAdapter
        tv_submit.setOnClickListener { submit() }
        // Brands and the first page are requested together. Because of this, the brand picker only
        // becomes clickable after the brand request succeeds.
        classificationList()
        getProductList()
    }

    fun classificationList() {
        val listener = object : Respo<ClassificationListBean> {
            override fun suc(t: ClassificationListBean, code: Int) {
                val all = ClassificationListBean.DataBean()
                all.id = ""
                all.name = "全部品牌"
                // Inserts a first entry with an empty id. Choosing it (or a null choice) clears
                // classificationId, so the product query is not filtered by brand.
                t.data.add(0, all)
                tv_classification.setOnClickListener {
                    // The dialog is built once, from the list returned by this response, and is
                    // reused on later clicks.
                    if (classDialog == null) {
                        classDialog = CustomSelectDialog(context, true, "请选择品牌", t.data, object : CustomSelectDialog.OnSelectListener<ClassificationListBean.DataBean> {
                            override fun select(bean: ClassificationListBean.DataBean?) {
                                if (bean == null) {
                                    tv_classification.text = "全部品牌"
                                    classificationId = ""
                                } else {
                                    tv_classification.text = bean.name
                                    classificationId = bean.id
                                }
                                // A new brand restarts paging from page 1 with an empty list.
                                // Search text and customer id are kept.
                                page = 1
                                oldProducets.clear()
                                productAdapter.notifyDataSetChanged()
                                getProductList()
                            }
                        })
                        classDialog?.show()
                    } else classDialog?.show()
                }
            }

            // A failed brand request is ignored, so tv_classification gets no click listener.
            override fun def(msg: String, code: Int) {
            }
        }
        HttpC.req(HttpC.createApi().classificationList(null, null, null), listener)
    }

    fun getProductList() {
        val listener = object : Respo<ProductListBean> {
            override fun suc(t: ProductListBean, code: Int) {
                // After appending the page, copies quantity and price from cart items onto loaded
                // rows with the same id. This way products chosen earlier or passed in at launch
                // show their chosen quantity.
                oldProducets.addAll(t.data.rows)
                updataAllProduct()
                productAdapter.notifyDataSetChanged()
                refresh_selected_product.finishLoadMore()
                refresh_selected_product.finishRefresh()
            }

            override fun def(msg: String, code: Int) {
                // Undoes the load-more increment so the next attempt asks for the same page. For
                // example, a failed page 3 sets page back to 2, and the next load-more asks for 3
                // again. Both refresh indicators are stopped on success and on failure.
                if (page > 1) page--
                refresh_selected_product.finishLoadMore()
                refresh_selected_product.finishRefresh()
            }
        }
        // Requests 20 rows per page, filtered by customer, brand id (empty means all brands) and
        // the current search text.
        HttpC.req(HttpC.createApi().productCustomerPage(page, 20, customerId, classificationId, et_search.text.toString()), listener)
    }

    fun updataAllProduct() {
        for (select in selectProducts) {
            updataProduct(select)
        }
    }

    /**
     * Every loaded row whose id matches gets the given item's quantity and price. Rows with no
     * match are left unchanged.
     */
    fun updataProduct(select: ProductBean) {
        for (old in oldProducets) {
            if (select.id == old.id) {
                old.productNumber = select.productNumber
                old.levelPrice = select.levelPrice
            }
        }
    }

    /**
     * Puts the cart as JSON on the launching intent and returns it with result code 200. The
     * caller reads it back by the key "rejson".
     */
    fun submit() {
        intent.putExtra("rejson", Gson().toJson(selectProducts))
        this.setResult(200, intent)
        finish()
    }

    /**
     * Cart membership is decided by id, not by object identity.
     */
    fun isHave(select: ProductBean): Boolean {
        for (item in selectProducts) {
            if (select.id == item.id) return true
        }
        return false
    }

    /**
     * If an item with the same id is in the cart, it is updated in place and the count label is
     * left alone. Otherwise the given object is appended and the label shows the new size.
     */
    fun updataCar(select: ProductBean) {
        for (item in selectProducts) {
            if (select.id == item.id) {
                item.productNumber = select.productNumber
                item.levelPrice = select.levelPrice
                carAdapter.notifyDataSetChanged()
                return
            }
        }
        selectProducts.add(select)
        carAdapter.notifyDataSetChanged()
        tv_selproduct_selnum.text = "查看已选产品（${selectProducts.size}）"
    }

    /**
     * Removes every cart entry with the matching id. The count label is refreshed even when
     * nothing matched.
     */
    fun deleteCar(select: ProductBean) {
        val iterator = selectProducts.iterator()
        while (iterator.hasNext()) {
            if (select.id == iterator.next().id) {
                iterator.remove()
                carAdapter.notifyDataSetChanged()
            }
        }
        tv_selproduct_selnum.text = "查看已选产品（${selectProducts.size}）"
    }

    /**
     * Adapter for the paged product list, backed directly by oldProducets.
     */
    inner class SelProductAdapter : RecyclerView.Adapter<SelProductHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelProductHolder {
            return SelProductHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_selproduct_sub, parent, false))
        }

        override fun onBindViewHolder(holder: SelProductHolder, position: Int) {
            holder.setData(oldProducets[position])
        }

        override fun getItemCount(): Int {
            return oldProducets.size
        }
    }

    inner class SelProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_prodcut_name)
        val model: TextView = itemView.findViewById(R.id.tv_prodcut_model)
        val unit: TextView = itemView.findViewById(R.id.tv_prodcut_unit)
        val price: TextView = itemView.findViewById(R.id.tv_prodcut_price)
        val sale: TextView = itemView.findViewById(R.id.tv_prodcut_sale)

        val tvJia: TextView = itemView.findViewById(R.id.tv_jia)
        val tvJian: TextView = itemView.findViewById(R.id.tv_jian)
        val ivcover: ImageView = itemView.findViewById(R.id.iv_product_cover)
        val ivSel: ImageView = itemView.findViewById(R.id.iv_select)
        val etNum: TextView = itemView.findViewById(R.id.et_num)


        /**
         * Binds a row and replaces all its click listeners. Handlers call setData again on the
         * same holder to redraw the icon and quantity after changing the product.
         */
        fun setData(product: ProductBean) {
            ivSel.setOnClickListener {
                if (isHave(product)) {
                    deleteCar(product)
                } else {
                    // Selecting an item with quantity below 1 adds one first. For example, 0
                    // becomes 1 and 0.5 becomes 1.5. Deselecting leaves the quantity as it is.
                    if (product.productNumber.toDouble() < 1) {
                        product.productNumber = product.productNumber.add(BigDecimal.ONE)
                    }
                    updataCar(product)
                }
                setData(product)
            }
            ivSel.setImageResource(if (isHave(product)) R.mipmap.order_select else R.mipmap.order_cancel)
            name.text = product.name
            model.text = "型号  ${product.factoryModel}"
            unit.text = "单位  ${product.productUnit}"
            price.text = "¥ ${product.levelPrice}"
            // Shows the quantity without trailing zeros or exponent notation. For example, 2.00
            // shows as "2" and 1E+2 shows as "100".
            etNum.text = product.productNumber.stripTrailingZeros().toPlainString()

            tvJian.setOnClickListener {
                // Minus works only above zero. When the quantity reaches exactly 0 the item leaves
                // the cart; otherwise the cart copy is synced. For example, 1 becomes 0 and the
                // item is removed, while 3 becomes 2 and the cart is updated.
                if (product.productNumber.toDouble() > 0) {
                    product.productNumber = product.productNumber.subtract(BigDecimal.ONE)
                    if (product.productNumber.toDouble() == 0.0) {
                        ivSel.setImageResource(R.mipmap.order_cancel)
                        ivSel.setImageResource(R.mipmap.order_cancel)
                        deleteCar(product)
                    } else {
                        updataCar(product)
                    }
                    setData(product)
                }
            }
            etNum.setOnClickListener {
                val dialog = InputNumberDialog.Builder(context)
                dialog.setNum(etNum.text.toString())
                dialog.setTitle("请输入购买数量")
                dialog.setSureClick(object : InputNumberDialog.OnSelectNum {
                    override fun selectNum(num: String) {
                        // The dialog's text must parse as a decimal. Values above 99999 are
                        // rejected with a toast and nothing changes; 99999 itself is accepted.
                        val bigDecimal = BigDecimal(num)
                        if (bigDecimal.compareTo(BigDecimal(99999)) > 0) {
                            IToast.err("数额太大")
                            return
                        }
                        product.productNumber = bigDecimal
                        etNum.text = product.productNumber.stripTrailingZeros().toPlainString()
                        // Entering 0 removes the item from the cart. Any other value adds it to
                        // the cart or updates it there.
                        if (product.productNumber.toDouble() == 0.0) {
                            deleteCar(product)
                        } else {
                            updataCar(product)
                        }
                        setData(product)
                    }
                }).create().show()
            }
            tvJia.setOnClickListener {
                // Plus is ignored at 99999 or more, so tapping can never go past the typed-input
                // limit.
                if (product.productNumber >= BigDecimal(99999)) {
                    return@setOnClickListener
                }
                product.productNumber = product.productNumber.add(BigDecimal.ONE)
                updataCar(product)
                setData(product)
            }

            // An onSale value of 1 shows the green on-sale badge. Any other value shows the orange
            // badge.
            sale.text = if (product.onSale == 1) "在售" else "停产"
            sale.setBackgroundResource(if (product.onSale == 1) R.drawable.corner_bg_green else R.drawable.corner_bg_orage)
            Glider.loadRound(itemView.context, ivcover, "https://" + product.imageUrl)
        }
    }

    /**
     * Adapter for the cart panel, backed by selectProducts. It reuses the product row layout.
     */
    inner class SubSelectedProductAdapter : RecyclerView.Adapter<SubSelectedProductAdapter.SubSelectedHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubSelectedHolder {
            return SubSelectedHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_selproduct_sub, null))
        }

        override fun onBindViewHolder(holder: SubSelectedHolder, position: Int) {
            holder.setData(selectProducts[position])
        }

        override fun getItemCount(): Int {
            return selectProducts.size
        }

        inner class SubSelectedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.tv_prodcut_name)
            val model: TextView = itemView.findViewById(R.id.tv_prodcut_model)
            val unit: TextView = itemView.findViewById(R.id.tv_prodcut_unit)
            val price: TextView = itemView.findViewById(R.id.tv_prodcut_price)
            val sale: TextView = itemView.findViewById(R.id.tv_prodcut_sale)
            val tvJia: TextView = itemView.findViewById(R.id.tv_jia)
            val tvJian: TextView = itemView.findViewById(R.id.tv_jian)
            val ivcover: ImageView = itemView.findViewById(R.id.iv_product_cover)
            val ivSel: ImageView = itemView.findViewById(R.id.iv_select)
            val etNum: TextView = itemView.findViewById(R.id.et_num)
            fun setData(product: ProductBean) {
                // Removes the item from the cart, then syncs the matching list row and redraws the
                // list so that row's select icon turns off. isHave is false for that row once the
                // item is removed.
                ivSel.setOnClickListener {
                    deleteCar(product)
                    updataProduct(product)
                    setData(product)
                    productAdapter.notifyDataSetChanged()
                }
                // Cart rows always show the delete icon, since every row here is in the cart by
                // definition.
                ivSel.setImageResource(R.mipmap.order_delete)
                name.text = product.name
                model.text = "型号  ${product.factoryModel}"
                unit.text = "单位  ${product.productUnit}"
                price.text = "¥ ${product.levelPrice}"
                etNum.text = product.productNumber.stripTrailingZeros().toPlainString()

                tvJian.setOnClickListener {
                    // In the cart, minus stops at 1, so an item can only leave the cart through
                    // the delete icon. For example, 2 becomes 1, and a further tap at 1 does
                    // nothing.
                    if (product.productNumber.toDouble() > 1) {
                        product.productNumber = product.productNumber.subtract(BigDecimal.ONE)
                        etNum.text = product.productNumber.stripTrailingZeros().toPlainString()
                        // updataCar is not needed here because this object is already the cart
                        // entry. Only the list row with the same id is synced and redrawn.
                        updataProduct(product)
                        productAdapter.notifyDataSetChanged()
                    }
                }
                etNum.setOnClickListener {
                    val dialog = InputNumberDialog.Builder(context)
                    dialog.setNum(etNum.text.toString())
                    dialog.setTitle("请输入购买数量")
                    dialog.setSureClick(object : InputNumberDialog.OnSelectNum {
                        override fun selectNum(num: String) {
                            val bigDecimal = BigDecimal(num)
                            // Same 99999 limit as the list rows. Here, though, an entered 0 is
                            // raised to 1 instead of removing the item.
                            if (bigDecimal.compareTo(BigDecimal(99999)) > 0) {
                                IToast.err("数额太大")
                                return
                            }
                            product.productNumber = bigDecimal
                            if (product.productNumber.toDouble() == 0.0) {
                                product.productNumber = BigDecimal(1)
                            }
                            etNum.text = product.productNumber.stripTrailingZeros().toPlainString()

                            updataProduct(product)
                            productAdapter.notifyDataSetChanged()
                        }
                    }).create().show()
                }
                tvJia.setOnClickListener {
                    if (product.productNumber >= BigDecimal(99999)) {
                        return@setOnClickListener
                    }
                    // Cart plus changes the cart entry directly and mirrors it to the list. The
                    // cart adapter is not notified, so only this row's text is updated.
                    product.productNumber = product.productNumber.add(BigDecimal.ONE)
                    etNum.text = product.productNumber.stripTrailingZeros().toPlainString()
                    updataProduct(product)
                    productAdapter.notifyDataSetChanged()
                }
                sale.text = if (product.onSale == 1) "在售" else "停产"
                sale.setBackgroundResource(if (product.onSale == 1) R.drawable.corner_bg_green else R.drawable.corner_bg_orage)
                Glider.loadRound(itemView.context, ivcover, "https://" + product.imageUrl)
            }
        }
    }
}
