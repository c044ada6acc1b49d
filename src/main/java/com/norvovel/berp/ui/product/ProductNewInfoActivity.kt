/*
 * Shows a read-only product detail screen whose data is loaded from the server by product id.
 * launch checks a permission, then starts the activity with the id as an "id" extra. onCreate
 * stores that id and calls getProductInfo, which fills the fields on success. It also rebuilds the
 * wholesale price list through MyAdapter and MyHolder and attaches the edit button's handler. A
 * delivered ProductChangeEvent runs the same request again so the screen reloads.
 */
package com.norvovel.berp.ui.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.ProductBean
import com.norvovel.berp.bean.ProductInfoBean
import com.norvovel.berp.bean.event.ProductChangeEvent
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.PhotoShowActivity
import com.norvovel.berp.utils.Glider
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.SPHelper

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProductNewInfoActivity : BaseActivity() {

    /**
     * Product id read from the launching intent. It is assigned in onCreate before the first
     * request and reused by every reload.
     */
    var id=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("产品详情", R.layout.a_productnewinfo)
        // the real click handler is attached once the product has been loaded
        setRightTitle("修改", R.color.theme_color) { }
        // The layout manager is set once here, while each successful load only swaps in a new
        // adapter.
        var rec_level = findViewById<RecyclerView>(R.id.recycler_product_level)
        rec_level.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // The key must match the one written by launch.
        id = intent.getStringExtra("id")

        getProductInfo()
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the reload starts from the same
     * thread as in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onMessageEvent(event: ProductChangeEvent) {
        getProductInfo()
    }

    fun getProductInfo(){
        HttpC.req(HttpC.createApi().productInfo(id), object : Respo<ProductInfoBean> {
            override fun suc(t: ProductInfoBean, code: Int) {
                // Each successful load replaces this listener, so the edit screen always gets the
                // most recently loaded data as JSON.
                findViewById<TextView>(R.id.title_right)
                    .setOnClickListener{
                        // Permission is checked at click time, not when the button is shown, so a
                        // user without it still sees the button but gets an error toast.
                        if (SPHelper.haveAuth("2001")){
                            var json = Gson().toJson(t.data)
                            ProductInfoChangeActivity.launch(context,json)
                        }else{
                            IToast.err("您没有修改产品的权限")
                        }
                    }
                var rec_level = findViewById<RecyclerView>(R.id.recycler_product_level)
                // A fresh adapter is created per load with the server's wholesale price list. An
                // empty list shows no rows.
                rec_level.adapter = MyAdapter(t.data.wholesalePriceList)

                findViewById<TextView>(R.id.tv_classification).setText(t.data.classificationName)
                findViewById<TextView>(R.id.et_name).setText(t.data.name)
                findViewById<TextView>(R.id.et_model).setText(t.data.factoryModel)
                findViewById<TextView>(R.id.et_unit).setText(t.data.productUnit)
                // onSale: 1 = on sale, 0 = discontinued, anything else = new product
                var onsale = ""
                if (t.data.onSale == 1) {
                    onsale = "在售"
                } else if (t.data.onSale == 0) {
                    onsale = "停产"
                } else {
                    onsale = "新品"
                }
                findViewById<TextView>(R.id.et_status).setText(onsale)
                findViewById<TextView>(R.id.et_saleprice).setText(t.data.marketPrice)
                findViewById<TextView>(R.id.et_onlineprice).setText(t.data.netPrice)
                findViewById<TextView>(R.id.et_explain).setText(t.data.explain)
                findViewById<TextView>(R.id.et_remark).setText(t.data.remark)
                findViewById<TextView>(R.id.et_addres).setText(t.data.productPlace)
                // Only the value 1 selects icon1, and any other value, such as 0 or 2, shows
                // icon2.
                if (t.data.openMarketPrice == 1) {
                    findViewById<ImageView>(R.id.iv_saleprice).setImageResource(R.mipmap.newproduct_icon1)
                } else {
                    findViewById<ImageView>(R.id.iv_saleprice).setImageResource(R.mipmap.newproduct_icon2)
                }

                Glider.loadCrop(context,findViewById(R.id.iv_cover),"https://" + t.data.imageUrl)

                findViewById<ImageView>(R.id.iv_cover).setOnClickListener {
                    PhotoShowActivity.launch(context, "产品图片", "https://" + t.data.imageUrl, false)
                }
            }

            override fun def(msg: String, code: Int) {
            }
        })
    }

    /**
     * Keeps the list exactly as passed and does not copy or filter it. The row count is its size.
     */
    inner class MyAdapter(val listBeans :List<ProductBean.LevelBean>) : RecyclerView.Adapter<MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            var view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_level, parent, false)
            return MyHolder(view)
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans.get(position))
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }

    }

    /**
     * Looks up both row views once at creation so bindData only sets values.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName :TextView= itemView.findViewById(R.id.tv_name)
        val etContent :EditText= itemView.findViewById(R.id.et_input)

        fun bindData(bean: ProductBean.LevelBean) {
            tvName.setText(bean.customerLevelName)
            etContent.setText(bean.price)
            // The hint is cleared and the input disabled so each price row is display-only, not
            // editable.
            etContent.setHint("")
            etContent.setEnabled(false)
        }

    }

    companion object {
        /**
         * Without the viewing permission an error toast is shown and no activity is started.
         */
        fun launch(context: Context, id :String) {
            if (!SPHelper.haveAuth("2000")){
                IToast.err("您没有查看产品的权限")
                return
            }
            val intent = Intent(context, ProductNewInfoActivity::class.java)
            intent.putExtra("id",id)
            context.startActivity(intent)
        }
    }
}
