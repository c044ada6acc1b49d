/*
 * Lets the user build an order by picking products grouped by classification, starting from the
 * products of an earlier order, and returns the final list to the caller as JSON. Classifications
 * load first; each one then gets a ViewPager page (itemProductView) that loads its own products,
 * and a horizontal title strip tracks the current page. Selections live in selectedCP, one
 * ClassificationBean per category holding the chosen ProductBean objects, and the cart list
 * (SelectedCarAdatper with SubSelectedProductAdapter) shows that structure. Page rows and cart
 * rows can share the same ProductBean instances, and sysnSelcted copies quantities from cart edits
 * back to the page rows. submit flattens selectedCP into OrderProductListBean items, and launch
 * starts the screen for a result.
 */
package com.norvovel.berp.ui.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.ClassificationBean
import com.norvovel.berp.bean.ClassificationListBean
import com.norvovel.berp.bean.OldOrderBean
import com.norvovel.berp.bean.ProductBean
import com.norvovel.berp.bean.ProductListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.Glider
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.InputNumberDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.math.BigDecimal

/**
 * vpAdapter, titleAdapter and classifications are lateinit and are only assigned once the
 * classification request succeeds, so anything that reads them (sysnSelcted, the page views) works
 * only after setData has run.
 */
class SelProductActivity : BaseActivity() {
    lateinit var classifications: List<ClassificationBean>
    lateinit var vpAdapter: MyPagerAdapter
    lateinit var titleAdapter: TitleAdapter
    /**
     * Products of the earlier order, parsed from the "json" extra; each loaded page checks its
     * products against this list to preselect them, and submit later reuses the list to build the
     * result.
     */
    var oldProduces: ArrayList<OldOrderBean.OrderProductListBean> = ArrayList()
    /**
     * Cart state: one entry per category, each holding the selected products of that category;
     * both adapters and the page rows read it, and nothing is selected until the user picks
     * something or old products match.
     */
    var selectedCP = ArrayList<ClassificationBean>()
    /**
     * Created eagerly rather than lateinit because page rows call notifyDataSetChanged on it as
     * soon as their products arrive.
     */
    var selectedAdapter = SelectedCarAdatper()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_selproduct)
        val json = intent.getStringExtra("json")
        ILog.test(json)
        // The target type is a list of OrderProductListBean, matching what submit later writes
        // under "rejson".
        val jsonType = object : TypeToken<ArrayList<OldOrderBean.OrderProductListBean?>?>() {}.type
        oldProduces = Gson().fromJson(json, jsonType)
        val recyclerTitle = findViewById<RecyclerView>(R.id.recycler_product_title)
        recyclerTitle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val selectedRecycler = findViewById<RecyclerView>(R.id.recycler_selected_car)
        selectedRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        /**
         * 获取数据列表
         */
        classificationList()

        /**
         * 返回功能
         */
        findViewById<ImageView>(R.id.iv_fanhui).setOnClickListener { finish() }

        /**
         * 关闭购物车
         */
        findViewById<RelativeLayout>(R.id.rl_shopping).setOnClickListener{
            // Tapping the dimmed cart overlay itself hides it.
            val rl_shopping = findViewById<RelativeLayout>(R.id.rl_shopping)
            rl_shopping.visibility = View.GONE
        }

        /**
         * 打开关闭购物车
         */
        findViewById<TextView>(R.id.tv_selproduct_selnum).setOnClickListener {
            // Toggles the cart overlay between shown and hidden.
            val rl_shopping = findViewById<RelativeLayout>(R.id.rl_shopping)
            if(rl_shopping.visibility == View.VISIBLE){
                val rl_shopping = findViewById<RelativeLayout>(R.id.rl_shopping)
                rl_shopping.visibility = View.GONE
            }else{
                val rl_shopping = findViewById<RelativeLayout>(R.id.rl_shopping)
                rl_shopping.visibility = View.VISIBLE
            }
        }
        val recycler_selected_car = findViewById<RecyclerView>(R.id.recycler_selected_car)
        recycler_selected_car.adapter = selectedAdapter

        findViewById<TextView>(R.id.tv_submit).setOnClickListener{
            submit()
        }
    }

    /**
     * On success only id and name are copied into fresh ClassificationBean objects, so
     * productBeans starts out unset and each page fills it in; on failure nothing happens and no
     * pager is built.
     */
    fun classificationList() {
        HttpC.req(HttpC.createApi().classificationList(null, null, null),
                object : Respo<ClassificationListBean> {
                    override fun suc(t: ClassificationListBean, code: Int) {
                        classifications = t.data.map { ClassificationBean().apply { id = it.id; name = it.name } }
                        setData()
                    }

                    override fun def(msg: String, code: Int) {}
                })
    }

    /**
     * Order matters here: classifications must be set before MyPagerAdapter is built, because its
     * init creates one page view per classification and each page starts its own product request
     * at once.
     */
    fun setData() {
        val vp = findViewById<ViewPager>(R.id.vp_selproduct)

        val adapter = TitleAdapter(classifications, vp)
        titleAdapter = adapter
        val recycler_product_title = findViewById<RecyclerView>(R.id.recycler_product_title)
        recycler_product_title.setAdapter(adapter)
        vpAdapter = MyPagerAdapter(this)

        val viewPager = findViewById<ViewPager>(R.id.vp_selproduct)
        viewPager.setAdapter(vpAdapter)

        // With three pages kept on each side, nearby pages stay attached when the user swipes;
        // every page view already exists in MyPagerAdapter anyway.
        viewPager.offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.vp_selproduct).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Keeps the title strip in step with swipes: the underline moves to the new page and
            // the strip scrolls so that tab is visible.
            override fun onPageSelected(position: Int) {
                titleAdapter.changePos(position)
                val recycler_product_title = findViewById<RecyclerView>(R.id.recycler_product_title)
                recycler_product_title.smoothScrollToPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Toggles a product in the cart. If its category group already holds a product with the same
     * id, that entry is removed and the group is dropped once empty; if not, the product is added.
     * For example, a product at quantity 0 tapped for the first time goes in with quantity 1, and
     * a second tap takes it out again. Returning right after remove keeps the loop from going on
     * over a list that just changed.
     */
    fun setSeled(p: ProductBean) {
        for (c in selectedCP) {
            if (c.id == p.classificationId) {
                for (beans in c.productBeans) {
                    if (p.id == beans.id) {
                        c.productBeans.remove(beans)
                        if (c.productBeans.size == 0)
                            selectedCP.remove(c)
                        return
                    }
                }
                /**
                 * 如果当前选的数量为0
                 */
                if (p.productNumber.toDouble() == 0.0) p.productNumber = p.productNumber + BigDecimal.ONE
                c.productBeans.add(p)
                return
            }
        }
        // No group for this category yet, so one is created with this product as its only member.
        val c = ClassificationBean()
        c.id = p.classificationId
        c.name = p.classificationName
        /**
         * 如果当前选的数量为0
         */
        if (p.productNumber.toDouble() == 0.0) p.productNumber = p.productNumber + BigDecimal.ONE
        c.productBeans = arrayListOf(p)
        selectedCP.add(c)
    }

    /**
     * Matches on category id first and then product id, so the same product id filed under another
     * category counts as not selected.
     */
    fun isHave(p: ProductBean): Boolean {
        for (c in selectedCP) {
            if (c.id == p.classificationId) {
                for (beans in c.productBeans) {
                    if (p.id == beans.id) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Removes the matching product from its category group but leaves the group itself in
     * selectedCP, even when it becomes empty.
     */
    fun deleteP(p: ProductBean) {
        for (c in selectedCP) {
            if (c.id == p.classificationId) {
                for (beans in c.productBeans) {
                    if (p.id == beans.id) {
                        c.productBeans.remove(beans)
                        return
                    }
                }
            }
        }
    }

    /**
     * Counts cart entries, not quantities: two groups holding 2 and 3 products give "（5）",
     * whatever their quantities are.
     */
    fun setTotalNum() {
        var i = 0
        for (c in selectedCP) {
            if (c.productBeans != null)
                i += c.productBeans.size
        }
        findViewById<TextView>(R.id.tv_selproduct_selnum).text = "查看已选产品（$i）"
    }



    /**
     * One ViewPager page showing the products of classifications[position]; it fills that
     * classification's productBeans in place, so SelProductAdapter and sysnSelcted both see the
     * same list.
     */
    inner class itemProductView(context: Context, val position: Int) : RelativeLayout(context) {
        /**
         * Page counter for the load-more gesture; getProductList only adds rows when it is 1.
         */
        var current = 1
        var adapter = SelProductAdapter(position)

        init{
            inflate(context, R.layout.a_agent, this)
            // Pull-to-refresh empties the list and refreshes the adapter before the request, so
            // the rows do not point at items that are gone, then loads again from the first page.
            findViewById<SmartRefreshLayout>(R.id.smart_distribution).setOnRefreshListener { refreshLayout ->
                classifications[position].productBeans.clear()
                adapter.notifyDataSetChanged()
                current = 1
                getProductList()
            }
            findViewById<SmartRefreshLayout>(R.id.smart_distribution).setOnLoadMoreListener { refreshLayout ->
                current++
                getProductList()
            }
            // Must run before the adapter is attached, because SelProductAdapter reads
            // productBeans.size straight away.
            if (classifications[position].productBeans == null)
                classifications[position].productBeans = ArrayList()
            val recycler_content = findViewById<RecyclerView>(R.id.recycler_content)
            recycler_content.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            recycler_content.adapter = adapter
            getProductList()
        }

        /**
         * Called after the first load: every loaded product whose id equals a productId from the
         * earlier order is put into the cart with that order's price and quantity.
         */
        fun selectOldOrderProducts() {
            for (c in classifications[position].productBeans) {
                for (op in oldProduces) {
                    if (op.productId == c.id) {
                        addSelectedFromOldP(c, op)
                    }
                }
            }
        }

        /**
         * If a product with the same id is already in its category group, this product takes that
         * entry's place and keeps its price and quantity. Otherwise it is appended to the group,
         * or a new group is made.
         */
        fun addSelectedFromOldP(p: ProductBean, oldP: OldOrderBean.OrderProductListBean) {
            // Putting p into the cart, or swapping it in for an entry with the same id, makes the
            // cart hold the same object the page row shows, so later quantity changes on either
            // side affect one instance.
            for (c in selectedCP) {
                if (c.id == p.classificationId) {
                    val i = c.productBeans.indexOfFirst { it.id == p.id }
                    if (i >= 0) {
                        p.price = c.productBeans[i].price
                        p.productNumber = c.productBeans[i].productNumber
                        c.productBeans[i] = p
                        return
                    }
                    p.price = oldP.price
                    p.productNumber = oldP.productNumber
                    c.productBeans.add(p)
                    return
                }
            }
            val c = ClassificationBean()
            c.id = p.classificationId
            c.name = p.classificationName
            p.price = oldP.price
            p.productNumber = oldP.productNumber
            c.productBeans = arrayListOf(p)
            selectedCP.add(c)
        }

        /**
         * The same request is sent for refresh and load-more; the only parameters are the
         * classification id and an empty string, with no page number.
         */
        fun getProductList() {
            HttpC.req(HttpC.createApi().productList(classifications[position].id, ""), object : Respo<ProductListBean> {
                override fun suc(t: ProductListBean, code: Int) {
                    // The list is not paged: the first page brings every product of the brand.
                    if (current == 1) {
                        // Rows are appended, not replaced, which is why the refresh handler clears
                        // the list before calling here.
                        classifications[position].productBeans.addAll(t.data.rows)
                        selectOldOrderProducts()
                    }
                    adapter.notifyDataSetChanged()
                    // Old-order matches may have added cart entries, so the cart list is redrawn
                    // as well.
                    selectedAdapter.notifyDataSetChanged()
                    // Both finish calls are made whichever gesture started the request, so neither
                    // indicator stays spinning.
                    findViewById<SmartRefreshLayout>(R.id.smart_distribution).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smart_distribution).finishLoadMore()
                }

                override fun def(msg: String, code: Int) {
                    findViewById<SmartRefreshLayout>(R.id.smart_distribution).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smart_distribution).finishLoadMore()
                }
            })
        }
    }

    /**
     * All page views are made up front, one per classification, and kept for the life of the
     * adapter; instantiateItem and destroyItem only attach and detach them, so each page keeps its
     * loaded list and scroll state.
     */
    inner class MyPagerAdapter(var context: Context) : PagerAdapter() {
        var views = ArrayList<itemProductView>()

        init {
            val size = classifications.size
            for (i in 0 until size) {
                views.add(itemProductView(context, i))
            }
        }

        /**
         * page is the classification index and position is the row within that page's product
         * list, as found by sysnSelcted.
         */
        fun refreshOne(page: Int, position: Int) {
            views[page].adapter.notifyItemChanged(position)
        }

        override fun getCount(): Int {
            return classifications.size
        }

        /**
         * Each page object is the view itself, as returned by instantiateItem, so identity is
         * enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(views[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views[position])
            return views[position]
        }
    }

    /**
     * Horizontal tab strip over the pager; selPosition marks the tab whose underline is visible.
     */
    inner class TitleAdapter(var titles: List<ClassificationBean>, val vp: ViewPager) : RecyclerView.Adapter<TitleAdapter.TitleHolder>() {
        var selPosition = 0

        /**
         * Called from onPageSelected; rebinding every row moves the underline from the old tab to
         * the new one.
         */
        fun changePos(p: Int) {
            selPosition = p
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_distribution_title, parent, false)
            return TitleHolder(view)
        }

        override fun onBindViewHolder(holder: TitleHolder, position: Int) {
            holder.title.text = titles[position].name
            if (selPosition == position) {
                holder.line.visibility = View.VISIBLE
            } else {
                holder.line.visibility = View.INVISIBLE
            }
            // Tapping a tab only moves the pager; the underline then follows through
            // onPageSelected and changePos.
            holder.itemView.setOnClickListener { vp.setCurrentItem(position, true) }
        }

        override fun getItemCount(): Int {
            return titles.size
        }

        inner class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView
            val line: View

            init {
                title = itemView.findViewById(R.id.tv_title)
                line = itemView.findViewById(R.id.view_line)
            }
        }

        init {
            this.titles = titles
        }
    }

    /**
     * Lists the products of one page; it reads classifications[subPosition].productBeans on every
     * bind and count, so additions to that list show up after a notify.
     */
    inner class SelProductAdapter(val subPosition: Int) : RecyclerView.Adapter<SelProductHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelProductHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_selproduct_sub, parent, false)
            return SelProductHolder(view, subPosition)
        }

        override fun onBindViewHolder(holder: SelProductHolder, position: Int) {
            holder.setData(classifications[subPosition].productBeans[position])
        }

        override fun getItemCount(): Int {
            return classifications[subPosition].productBeans.size
        }
    }

    /**
     * Row on a product page. Its quantity controls change the ProductBean directly and keep the
     * cart in step through setSeled, deleteP and notifying selectedAdapter.
     */
    inner class SelProductHolder(itemView: View, val cPosition: Int) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.tv_prodcut_name)
        val model = itemView.findViewById<TextView>(R.id.tv_prodcut_model)
        val unit = itemView.findViewById<TextView>(R.id.tv_prodcut_unit)
        val price = itemView.findViewById<TextView>(R.id.tv_prodcut_price)
        val sale = itemView.findViewById<TextView>(R.id.tv_prodcut_sale)
        val tvJia = itemView.findViewById<TextView>(R.id.tv_jia)
        val tvJian = itemView.findViewById<TextView>(R.id.tv_jian)
        val ivcover = itemView.findViewById<ImageView>(R.id.iv_product_cover)
        val ivSel = itemView.findViewById<ImageView>(R.id.iv_select)
        val etNum= itemView.findViewById<TextView>(R.id.et_num)
        /**
         * Listeners are set again on every bind because the holder is reused for other products as
         * the list scrolls.
         */
        fun setData(product: ProductBean) {
            ivSel.setOnClickListener {
                // Toggles the product in or out of the cart, then binds this row again so the
                // check icon and the total show the new state.
                setSeled(product)
                selectedAdapter.notifyDataSetChanged()
                setData(product)
            }
            // The total label is refreshed each time any row binds, which keeps it current after
            // cart changes that redraw the list.
            setTotalNum()
            if (isHave(product)) ivSel.setImageResource(R.mipmap.order_select) else ivSel.setImageResource(R.mipmap.order_cancel)
            name.text = product.name
            model.text = "型号  " + product.factoryModel
            unit.text = "单位  " + product.productUnit
            // Prices are cut to two decimals, not rounded: 12.345 shows as "¥ 12.34".
            price.text = "¥ " + product.price.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()
            // stripTrailingZeros makes 2.500 show as "2.5" and 3.0 as "3".
            etNum.text = product.productNumber.stripTrailingZeros().toPlainString();
            // Minus stops at zero; reaching exactly zero takes the product out of the cart and
            // shows the unselected icon.
            tvJian.setOnClickListener{
                if(product.productNumber.toDouble() > 0){
                    product.productNumber = product.productNumber - BigDecimal.ONE
                    if(product.productNumber.toDouble() == 0.0){
                        ivSel.setImageResource(R.mipmap.order_cancel)
                        ivSel.setImageResource(R.mipmap.order_cancel)
                        deleteP(product)
                    }

                    etNum.text = product.productNumber.stripTrailingZeros().toPlainString();
                    selectedAdapter.notifyDataSetChanged()
                }
            }
            etNum.setOnClickListener{
                InputNumberDialog.Builder(context)
                        .setNum(etNum.text.toString())
                        .setTitle("请输入购买数量")
                        .setSureClick(object : InputNumberDialog.OnSelectNum{
                            // The typed quantity is taken as is; a value of zero takes the product
                            // out of the cart.
                            override fun selectNum(s: String) {
                                product.productNumber = BigDecimal(s)
                                etNum.text = product.productNumber.stripTrailingZeros().toPlainString();
                                if(product.productNumber.toDouble() == 0.0){
                                    deleteP(product)
                                }
                                selectedAdapter.notifyDataSetChanged()
                            }
                        }).create().show()
            }
            tvJia.setOnClickListener{
                // From zero, plus goes through setSeled, which puts the product in the cart with
                // quantity 1, and binds the row again to update its icon; otherwise it adds one to
                // the current quantity.
                if(product.productNumber.toDouble() == 0.0){
                    setSeled(product)
                    setData(product)
                }else{
                    product.productNumber = product.productNumber + BigDecimal.ONE
                }
                etNum.text = product.productNumber.stripTrailingZeros().toPlainString();
                selectedAdapter.notifyDataSetChanged()

            }
            sale.text = if (product.onSale == 1) "在售" else "停产"
            sale.setBackgroundResource(if (product.onSale == 1) R.drawable.corner_bg_green else R.drawable.corner_bg_orage)
            Glider.loadRound(itemView.context, ivcover, "https://" + product.imageUrl)
        }
    }

    /**
     * 购物车
     * 父
     */
    inner class SelectedCarAdatper : RecyclerView.Adapter<SelectedCarAdatper.SelectedCarHolder>() {


        /**
         * One row per category group in the cart: name, product count, and a nested list that can
         * be opened or closed.
         */
        inner class SelectedCarHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView
            val tvNum: TextView
            val recycler: RecyclerView
            val ivzk: ImageView
            fun setData(ps: ClassificationBean, position: Int) {
                // isZK is the open/closed flag stored on the group itself, so it lasts through
                // rebinds; the whole list is redrawn after the toggle.
                itemView.setOnClickListener {
                    ps.isZK = !ps.isZK
                    notifyDataSetChanged()
                }
                tvName.text = ps.name
                // Shows how many products the group holds, not the sum of their quantities.
                tvNum.text = ps.productBeans.size.toString()
                recycler.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
                // A new sub-adapter is made on each bind, tied to this group's index in
                // selectedCP.
                recycler.adapter = SubSelectedProductAdapter(position)
                if (ps.isZK) {
                    recycler.visibility = View.VISIBLE
                    ivzk.setImageResource(R.mipmap.bdcgzk)
                } else {
                    recycler.visibility = View.GONE
                    ivzk.setImageResource(R.mipmap.bdcgsq)
                }
            }

            init {
                tvName = itemView.findViewById(R.id.tv_sel_name)
                tvNum = itemView.findViewById(R.id.tv_sel_num)
                recycler = itemView.findViewById(R.id.recycler_selected_product)
                ivzk = itemView.findViewById(R.id.iv_zk)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedCarHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_selproduct_classification, parent, false)
            return SelectedCarHolder(view)
        }

        override fun onBindViewHolder(holder: SelectedCarHolder, position: Int) {
            holder.setData(selectedCP[position], position)
        }

        override fun getItemCount(): Int {
            return selectedCP.size
        }
    }

    /**
     * 购物车
     * 子
     */
    inner class SubSelectedProductAdapter(val subPosition: Int) : RecyclerView.Adapter<SubSelectedProductAdapter.SubSelectedHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubSelectedHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_selproduct_sub, null)
            return SubSelectedHolder(view, subPosition)
        }

        override fun onBindViewHolder(holder: SubSelectedHolder, position: Int) {
            holder.setData(selectedCP[subPosition].productBeans[position])
        }

        override fun getItemCount(): Int {
            return selectedCP[subPosition].productBeans.size
        }

        /**
         * Cart row. Unlike the page row, its quantity never drops below 1, and each change is
         * copied back to the matching page row through sysnSelcted.
         */
        inner class SubSelectedHolder(itemView: View, val cPosition: Int) : RecyclerView.ViewHolder(itemView) {
            val name = itemView.findViewById<TextView>(R.id.tv_prodcut_name)
            val model = itemView.findViewById<TextView>(R.id.tv_prodcut_model)
            val unit = itemView.findViewById<TextView>(R.id.tv_prodcut_unit)
            val price = itemView.findViewById<TextView>(R.id.tv_prodcut_price)
            val sale = itemView.findViewById<TextView>(R.id.tv_prodcut_sale)
            val tvJia = itemView.findViewById<TextView>(R.id.tv_jia)
            val tvJian = itemView.findViewById<TextView>(R.id.tv_jian)
            val ivcover = itemView.findViewById<ImageView>(R.id.iv_product_cover)
            val ivSel = itemView.findViewById<ImageView>(R.id.iv_select)
            val etNum = itemView.findViewById<TextView>(R.id.et_num)
            fun setData(product: ProductBean) {
                ivSel.setOnClickListener {
                    // The select icon works as delete here: the product leaves this group, and the
                    // page row is refreshed so its icon is updated too.
                    selectedCP[cPosition].productBeans.remove(product)
                    sysnSelcted(product)
                    selectedAdapter.notifyDataSetChanged()
                }
                setTotalNum()
                ivSel.setImageResource(R.mipmap.order_delete)
                name.text = product.name
                model.text = "型号  " + product.factoryModel
                unit.text = "单位  " + product.productUnit
                price.text = "¥ " + product.price.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()
                etNum.text = product.productNumber.stripTrailingZeros().toPlainString();
                tvJian.setOnClickListener{
                    // Minus only works above 1, so 2 becomes 1 and 1 stays 1; removing is left to
                    // the delete icon.
                    if(product.productNumber.toDouble() > 1){
                        product.productNumber = product.productNumber - BigDecimal.ONE
                        etNum.text = product.productNumber.stripTrailingZeros().toPlainString();
                        sysnSelcted(product)
                    }
                }
                etNum.setOnClickListener{
                    InputNumberDialog.Builder(context)
                            .setNum(etNum.text.toString())
                            .setTitle("请输入购买数量")
                            .setSureClick(object : InputNumberDialog.OnSelectNum{
                                override fun selectNum(s: String) {
                                    product.productNumber = BigDecimal(s)
                                    // An entry of zero is turned into 1, keeping cart items at a
                                    // positive quantity.
                                    if(product.productNumber.toDouble() == 0.0){
                                        product.productNumber = BigDecimal(1)
                                    }
                                    etNum.text = product.productNumber.stripTrailingZeros().toPlainString();
                                    sysnSelcted(product)
                                }
                            }).create().show()
                }
                tvJia.setOnClickListener{
                    product.productNumber = product.productNumber + BigDecimal.ONE
                    etNum.text = product.productNumber.stripTrailingZeros().toPlainString();
                    sysnSelcted(product)

                }
                sale.text = if (product.onSale == 1) "在售" else "停产"
                sale.setBackgroundResource(if (product.onSale == 1) R.drawable.corner_bg_green else R.drawable.corner_bg_orage)
                Glider.loadRound(itemView.context, ivcover, "https://" + product.imageUrl)
            }
        }
    }

    /**
     * Finds the first loaded product with the same id on any page, copies the quantity onto it and
     * redraws just that row; when the cart and page share one instance the copy changes nothing,
     * but the row still gets redrawn.
     */
    fun sysnSelcted(selectedP: ProductBean) {
        for ((i1, item) in classifications.withIndex()) {
            for ((i, selct) in item.productBeans.withIndex()) {
                if (selectedP.id == selct.id) {
                    selct.productNumber = selectedP.productNumber
                    vpAdapter.refreshOne(i1, i)
                    return

                }
            }

        }
    }

    /**
     * Rebuilds oldProduces from the cart in group order, one OrderProductListBean per selected
     * product with its current price and quantity.
     */
    fun submit() {
        oldProduces.clear()
        for (item in selectedCP) {
            for (item1 in item.productBeans) {

                val orderProductListBean = OldOrderBean.OrderProductListBean()
                orderProductListBean.price = item1.price
                orderProductListBean.productNumber = item1.productNumber
                orderProductListBean.imageUrl = item1.imageUrl
                orderProductListBean.productUnit = item1.productUnit
                orderProductListBean.productId = item1.id
                orderProductListBean.name = item1.name
                orderProductListBean.factoryModel = item1.factoryModel
                orderProductListBean.classificationName = item1.classificationName
                oldProduces.add(orderProductListBean)

            }
        }
        // An empty cart shows a toast and keeps the screen open, with no result set.
        if (oldProduces.size == 0) {
            IToast.show("请至少选择一样产品")
            return
        }
        // The JSON goes on this activity's own intent under "rejson", which is sent back as the
        // result data together with RESULT_OK.
        intent.putExtra("rejson", Gson().toJson(oldProduces))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        /**
         * Starts the screen for a result with request code 201, passing the earlier order's
         * products as JSON under "json"; with a null context nothing is started.
         */
        fun launch(context: Activity?, json: String) {
            val intent = Intent(context, SelProductActivity::class.java)
            intent.putExtra("json", json)
            context?.startActivityForResult(intent, 201)
        }
    }
}
