/*
 * Runs a screen for creating a new order or editing an existing one, chosen by whether a "json"
 * extra carrying an OrderBean is present. Customer, products, delivery address and invoice are
 * each picked on separate screens. Their results come back through onActivityResult and are stored
 * in the activity's fields. The product list in produces drives the adapter rows, setTotalPrice
 * and submit, so every edit to it is followed by a recalculation. Submitting runs beforeSubmit
 * first, then builds one map and sends it to orderAdd, or to orderUpdate when orderId is set.
 */
package com.norvovel.berp.ui.neworder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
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
import com.norvovel.berp.bean.CustomerBean
import com.norvovel.berp.bean.InvoiceInfoBean
import com.norvovel.berp.bean.OrderBean
import com.norvovel.berp.bean.OrderInvoiceBean
import com.norvovel.berp.bean.ProductBean
import com.norvovel.berp.bean.ReceivListBean
import com.norvovel.berp.bean.event.OrderChangeEvent
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.SelectCustomerActivity
import com.norvovel.berp.ui.common.SelectProductActivity
import com.norvovel.berp.ui.common.SelectRecieveActivity
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.Lazys
import com.norvovel.berp.view.InputNumberDialog
import com.norvovel.berp.view.RecycleViewDivider

import java.math.BigDecimal

import kotlinx.android.synthetic.main.a_order_add.*

import org.greenrobot.eventbus.EventBus

class OrderAddActivity : BaseActivity() {

    /**
     * Id of the chosen customer; the product, address and invoice pickers all refuse to open while
     * it is null.
     */
    var customerId: String? = null
    /**
     * Set to true once the invoice screen returns a result, even when that result means no
     * invoice. beforeSubmit requires it.
     */
    var isSelInvoice = false

    /**
     * Delivery address from the address picker, or one rebuilt from the order in edit mode; submit
     * reads four of its fields.
     */
    var recieveBean: ReceivListBean.DataBean? = null

    /**
     * Invoice data sent to and returned from OrderInvoiceActivity as JSON; it is reset to a new
     * empty instance when the customer changes.
     */
    var invoiceBean = OrderInvoiceBean()

    /**
     * Only 0 or 1, set by the tv_pay0 and tv_pay1 handlers and sent unchanged as "freightCharge".
     */
    var freightCharge = 0

    /**
     * Non-null only in edit mode. It switches submit from orderAdd to orderUpdate and is added to
     * the map as "orderId".
     */
    var orderId: String? = null

    /**
     * Selected products, shared by the adapter, setTotalPrice and submit; rows are bound by index
     * into this list.
     */
    var produces = ArrayList<ProductBean>()

    /**
     * 应付金额
     */
    var payablePrice = BigDecimal(0)

    /**
     * Reads the optional "json" extra before inflating, because it decides both the title and
     * whether show() fills the form afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val json = intent.getStringExtra("json")

        setContentWithTitle(if (json == null) "新增订单" else "修改订单", R.layout.a_order_add)
        // The customer picker needs no precondition. It reports back with request code
        // SELECT_CUSTOMER handled in onActivityResult.
        tv_orderadd_customer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                SelectCustomerActivity.launch(this@OrderAddActivity, 0);

            }
        })
        // The current selection goes out as JSON. The picker's "rejson" result then replaces the
        // whole list rather than merging with it.
        tv_orderadd_product.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (customerId != null) {
                    val json = Gson().toJson(produces)
                    SelectProductActivity.launch(this@OrderAddActivity, customerId!!, json);
                } else {
                    IToast.err("请先选择客户")
                }

            }
        })
        tv_orderadd_recieve.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (customerId != null) {
                    SelectRecieveActivity.launch(this@OrderAddActivity, customerId!!)
                } else {
                    IToast.err("请先选择客户")
                }

            }
        })
        // The two freight options behave as a radio pair: each click sets freightCharge and swaps
        // the selected and unselected icons on both views. show() reuses them through
        // performClick.
        tv_pay0.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                freightCharge = 0
                setTVDrawable(true, tv_pay0)
                setTVDrawable(false, tv_pay1)
            }
        })
        tv_pay1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                freightCharge = 1
                setTVDrawable(true, tv_pay1)
                setTVDrawable(false, tv_pay0)
            }
        })
        tv_orderadd_invoice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (customerId != null) {
                    val json = Gson().toJson(invoiceBean)
                    OrderInvoiceActivity.launch(this@OrderAddActivity, json, customerId!!, false)
                } else {
                    IToast.err("请先选择客户")
                }
            }
        })
        tv_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (beforeSubmit()) {
                    submit()
                }
            }
        })
        // Lets the payable amount be typed in by hand. It stays in effect only until the next
        // setTotalPrice call, which overwrites payablePrice with the product total.
        tv_payprice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                InputNumberDialog.Builder(context)
                        .setNum(payablePrice.stripTrailingZeros().toPlainString())
                        .setTitle("请输入应付金额")
                        .setSureClick(object : InputNumberDialog.OnSelectNum {
                            override fun selectNum(num: String) {
                                // BigDecimal(String) throws on text that is not a number, so this
                                // relies on the dialog returning numeric text.
                                payablePrice = BigDecimal(num)
                                val sequence = "应付金额:¥" + payablePrice.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()
                                val span = SpannableString(sequence)
                                // The first 6 characters, the label up to and including the ¥
                                // sign, are drawn at 36 px and the amount at 40 px; this split
                                // assumes the label is exactly 6 characters long.
                                span.setSpan(AbsoluteSizeSpan(36), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                span.setSpan(AbsoluteSizeSpan(40), 6, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                tv_payprice.text = span
                            }

                        }).create().show()
            }
        })
        // Limits the remark field to 100 characters; its text is sent as "note1".
        Lazys.setMaxNumber(et_orderadd_remark, 100)

        // Edit mode: orderId is kept for the update call, and show() fills the form from the same
        // bean.
        if (json != null) {
            val o = Gson().fromJson<OrderBean>(json, OrderBean::class.java)
            orderId = o.id
            show(o)
        }
    }

    /**
     * Only resultCode 200 with data counts as a selection; any other result leaves the form
     * unchanged. Each request code has its own block, and all of them read a JSON string extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == 200 && data != null) {
            if (requestCode == SelectCustomerActivity.SELECT_CUSTOMER) {
                val customerBean = Gson().fromJson(data.getStringExtra("json"), CustomerBean::class.java)

                tv_orderadd_customer.text = customerBean?.customerName + "/" + customerBean?.mobile + "/" + customerBean?.businessName
                // Changing the customer keeps any products already chosen; the address and invoice
                // chosen for the previous customer are cleared.
                if (customerId != customerBean.id) {
                    recieveBean = null
                    tv_orderadd_recieve.text = ""
                    invoiceBean = OrderInvoiceBean()
                    isSelInvoice = false
                    tv_orderadd_invoice.text = ""
                }
                // Assigned after the comparison above, so the clearing block sees the old id.
                // Picking the same customer again leaves the address and invoice alone.
                customerId = customerBean.id
            }

            if (requestCode == SelectProductActivity.SELECT_PRODUCT) {
                //商家商品
                val json = data.getStringExtra("rejson") ?: ""
                ILog.test(json)
                val t = object : TypeToken<ArrayList<ProductBean>>() {}.type
                // The returned list replaces produces entirely. initProduct then rebuilds the
                // adapter and recalculates the totals.
                produces = Gson().fromJson<ArrayList<ProductBean>>(json, t)

                initProduct()
            }
            if (requestCode == SelectRecieveActivity.SELECT_RECIEVE) {
                recieveBean = Gson().fromJson(data.getStringExtra("json"), ReceivListBean.DataBean::class.java)

                // The label is only updated when the JSON decoded to a bean; otherwise recieveBean
                // stays null and beforeSubmit will block submission.
                if (recieveBean != null) {
                    tv_orderadd_recieve.text = recieveBean?.name + "," + recieveBean?.mobile + "," + recieveBean?.address
                }
            }
            if (requestCode == OrderInvoiceActivity.SELECT_INVOICE) {
                //开票详情
                invoiceBean = Gson().fromJson(data.getStringExtra("json"), OrderInvoiceBean::class.java)
                // A missing titleType is shown as no invoice. Otherwise the label reads details
                // and status is forced to 0 before the bean is stored for submit.
                if (invoiceBean?.titleType == null) {
                    tv_orderadd_invoice.text = "不开票"
                } else {
                    tv_orderadd_invoice.text = "详情"
                    invoiceBean.status = 0
                }
                isSelInvoice = true
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Hides the product section when the list is empty, otherwise shows it with a count. It then
     * attaches a fresh adapter over produces and recomputes the totals.
     */
    fun initProduct() {
        if (produces.size == 0) {
            ll_product.visibility = View.GONE
            tv_orderadd_product.text = ""
        } else {
            ll_product.visibility = View.VISIBLE
            tv_orderadd_product.text = "已选产品 ${produces.size}"
        }
        recycler_product.adapter = OrderProductAdapter()
        recycler_product.layoutManager = LinearLayoutManager(context)
        recycler_product.addItemDecoration(RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 0.5f, context.resources.getColor(R.color.ee), 0))


        setTotalPrice()
    }

    /**
     * Sums levelPrice × productNumber over all products, for example "12.50"×3 + "4.99"×2 = 37.50
     * + 9.98 = 47.48. It writes that sum to both labels and resets payablePrice to it. Amounts are
     * truncated, not rounded, to two places: 10.999 is shown as 10.99. An empty list gives 0.
     */
    fun setTotalPrice() {
        var totalPrice = BigDecimal(0)
        produces.forEach {
            // levelPrice is a decimal string; BigDecimal(String) throws on non-numeric text.
            val num = BigDecimal(it.levelPrice).multiply(it.productNumber)
            totalPrice = totalPrice.add(num)
        }
        payablePrice = totalPrice
        val sequence = "订单金额:¥" + totalPrice.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()
        val span = SpannableString(sequence)
        span.setSpan(AbsoluteSizeSpan(36), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        span.setSpan(AbsoluteSizeSpan(40), 6, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        val sequence2 = "应付金额:¥" + totalPrice.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()
        val span2 = SpannableString(sequence2)
        span2.setSpan(AbsoluteSizeSpan(36), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        span2.setSpan(AbsoluteSizeSpan(40), 6, span2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        tv_totalprice.text = span
        tv_payprice.text = span2
    }

    /**
     * Bounds must be set explicitly because setCompoundDrawables, unlike its WithIntrinsicBounds
     * variant, draws nothing for a drawable with empty bounds.
     */
    fun setTVDrawable(isSel: Boolean, tv: TextView) {
        val drawable = resources.getDrawable(if (isSel) R.mipmap.newproduct_icon1 else R.mipmap.newproduct_icon2)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tv.setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * Checks run in a fixed order and stop at the first missing item with its own toast: customer,
     * then products, then invoice, then address. The non-null assertions in submit depend on this
     * having returned true.
     */
    fun beforeSubmit(): Boolean {
        if (customerId == null) {
            IToast.err("请选择客户")
            return false
        }
        if (produces.size == 0) {
            IToast.err("请选择产品")
            return false
        }
        if (!isSelInvoice) {
            IToast.err("请添加发票详情")
            return false
        }
        if (recieveBean == null) {
            IToast.err("请选择收货信息")
            return false
        }
        return true
    }

    /**
     * 修改订单的显示
     */
    fun show(o: OrderBean) {
        // Only name and mobile are shown here, while a customer picked through the picker also
        // shows the business name.
        tv_orderadd_customer.text = o.customerName + "/" + o.customerMobile
        customerId = o.customerId
        // The address is rebuilt from the order's flat fields, so edit mode starts with the
        // address check in beforeSubmit already satisfied.
        recieveBean = ReceivListBean.DataBean(o.customerReceivingName, o.customerReceivingId, o.customerReceivingMobile, o.customerReceivingAddress)
        tv_orderadd_recieve.text = recieveBean?.name + "," + recieveBean?.mobile + "," + recieveBean?.address
        et_orderadd_remark.setText(o.note1)
        // Any freightCharge other than 0 selects the second option, which sets the field to 1.
        if (o.freightCharge == 0) {
            tv_pay0.performClick()
        } else {
            tv_pay1.performClick()
        }
        /**
         * 产品
         */
        if (o.orderProductList != null && o.orderProductList.size > 0) {
            produces.clear()
            o.orderProductList.forEach {
                produces.add(it.turnP())
            }
            initProduct()
        }
        /**
         * 发票
         */
        if (o.invoiceId != null) {
            // The invoice is loaded asynchronously. Until the reply arrives, invoiceBean is still
            // the empty default created with the activity.
            getInvoice(o.invoiceId)
        } else {
            tv_orderadd_invoice.text = "不开票"
        }
    }

    /**
     * On success the invoice label is set the same way as after the invoice screen returns. On
     * failure def is empty, so invoiceBean and the label stay as they were.
     */
    fun getInvoice(id: String) {
        HttpC.req(HttpC.createApi().getInvoice(id), object : Respo<InvoiceInfoBean> {
            override fun suc(t: InvoiceInfoBean, code: Int) {
                invoiceBean = t.data
                if (invoiceBean?.titleType == null) {
                    tv_orderadd_invoice.text = "不开票"
                } else {
                    tv_orderadd_invoice.text = "详情"
                    invoiceBean.status = 0
                }
            }

            override fun def(msg: String, code: Int) {
            }

        })
    }

    /**
     * Each product is converted with turnNewP for the request body. payablePrice is sent as the
     * BigDecimal currently held, which may be the hand-entered value.
     */
    fun submit() {
        val list = ArrayList<Any>()
        produces.forEach {
            list.add(it.turnNewP())
        }
        val map = hashMapOf<String, Any>(
                Pair("customerId", customerId!!),
                Pair("customerReceivingAddress", recieveBean!!.address),
                Pair("customerReceivingId", recieveBean!!.id),
                Pair("customerReceivingMobile", recieveBean!!.mobile),
                Pair("customerReceivingName", recieveBean!!.name),
                Pair("freightCharge", freightCharge),
                Pair("note1", et_orderadd_remark.text.toString()),
                Pair("payablePrice", payablePrice),
                Pair("orderProductList", list)
        )
        // The invoice form is attached only when invoiceType is non-empty, and is stamped with the
        // current customer id first.
        if (!TextUtils.isEmpty(invoiceBean.invoiceType)) {
            invoiceBean.customerId = customerId
            map["invoiceAddForm"] = invoiceBean
        }

        if (orderId == null) {
            // A successful add only closes the screen; unlike the update branch below, it posts no
            // OrderChangeEvent.
            HttpC.req(HttpC.createApi().orderAdd(map), object : Respo<BaseResponse> {
                override fun suc(t: BaseResponse, code: Int) {
                    IToast.show("成功")
                    finish()
                }

                override fun def(msg: String, code: Int) {
                    IToast.err(msg)
                }

            })
        } else {
            map["orderId"] = orderId!!
            // After a successful update an OrderChangeEvent is posted on the default EventBus
            // before closing, so subscribers can refresh. Failures show the server message and
            // keep the screen open.
            HttpC.req(HttpC.createApi().orderUpdate(map), object : Respo<BaseResponse> {
                override fun suc(t: BaseResponse, code: Int) {
                    IToast.show("修改成功")
                    EventBus.getDefault().post(OrderChangeEvent())
                    finish()
                }

                override fun def(msg: String, code: Int) {
                    IToast.err(msg)
                }
            })
        }
    }

    /**
     * An inner class, so it reads the activity's produces directly; getItemCount follows removals
     * without a copy of the list.
     */
    inner class OrderProductAdapter() : RecyclerView.Adapter<OrderProductAdapter.OrderProductHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderProductHolder {
            return OrderProductHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_product_fix, parent, false))
        }

        override fun onBindViewHolder(holder: OrderProductHolder, position: Int) {
            holder.setData(position)
        }

        override fun getItemCount(): Int {
            return produces.size
        }

        inner class OrderProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val tvName: TextView = itemView.findViewById<TextView>(R.id.tv_grid_product_name)
            val tvPrice: TextView = itemView.findViewById<TextView>(R.id.tv_grid_product_price)
            val tvNum: TextView = itemView.findViewById<TextView>(R.id.tv_grid_product_num)
            val tvTotal: TextView = itemView.findViewById<TextView>(R.id.tv_grid_product_total)
            val ivDelete: ImageView = itemView.findViewById<ImageView>(R.id.iv_delete)
            /**
             * Binds one product and installs three click listeners that capture this position.
             * Quantity and price edits rebind only this row, while deletion refreshes the whole
             * adapter.
             */
            fun setData(position: Int) {
                tvName.text = "${produces[position].classificationName}/${produces[position].name}/${produces[position].factoryModel}"
                tvPrice.text = produces[position].levelPrice
                // The quantity is shown without trailing zeros with the unit appended, for example
                // 2.50 with unit "kg" becomes "2.5kg".
                tvNum.text = produces[position].productNumber.stripTrailingZeros().toPlainString() + produces[position].productUnit
                val total2 = BigDecimal(produces[position].levelPrice).multiply(produces[position].productNumber)
                // The row total is truncated to two places and then has trailing zeros removed: 3
                // × "4.20" = 12.60, shown as "12.6".
                tvTotal.text = total2.setScale(2, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString()

                tvNum.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        InputNumberDialog.Builder(context)
                                .setNum(produces[position].productNumber.stripTrailingZeros().toPlainString())
                                .setTitle("请输入购买数量")
                                .setSureClick(object : InputNumberDialog.OnSelectNum {
                                    override fun selectNum(num: String) {
                                        // Only an exact zero is rejected here; any other number is
                                        // stored as the new quantity.
                                        if (num.toDouble() == 0.0) {
                                            IToast.show("数量不可为0")
                                            return
                                        }
                                        produces[position].productNumber = BigDecimal(num)
                                        setTotalPrice()
                                        this@OrderProductHolder.setData(position)
                                    }
                                }).create().show()
                    }
                })

                tvPrice.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        InputNumberDialog.Builder(context)
                                .setNum(tvPrice.text.toString())
                                .setTitle("请输入产品单价")
                                .setSureClick(object : InputNumberDialog.OnSelectNum {
                                    override fun selectNum(num: String) {
                                        // The typed price is truncated to two decimals before it
                                        // replaces levelPrice, for example "9.999" becomes "9.99".
                                        val price = BigDecimal(num).setScale(2, BigDecimal.ROUND_DOWN).toPlainString()
                                        ILog.test(price)
                                        produces[position].levelPrice = price

                                        setTotalPrice()
                                        this@OrderProductHolder.setData(position)
                                    }

                                }).create().show()
                    }
                })
                ivDelete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Removes by the position captured at bind time. notifyDataSetChanged then
                        // rebinds every row, so the remaining rows pick up their new positions.
                        produces.removeAt(position)
                        setTotalPrice()
                        this@OrderProductAdapter.notifyDataSetChanged()

                    }

                })
            }
        }
    }

    companion object {
        /**
         * Opens the screen without a "json" extra, which means a new order.
         */
        fun launch(context: Context?) {
            val intent = Intent(context, OrderAddActivity::class.java)

            context?.run {
                startActivity(intent);
            }
        }

        /**
         * Passes a serialized OrderBean, which onCreate decodes to open the screen in edit mode.
         */
        fun launch(context: Activity?, json: String) {
            val intent = Intent(context, OrderAddActivity::class.java)
            intent.putExtra("json", json)
            context?.run {
                startActivity(intent);
            }
        }
    }
}
