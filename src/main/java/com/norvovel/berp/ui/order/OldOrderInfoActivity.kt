/*
 * Shows one order, loaded by the id passed in the launching Intent, with a five-step status bar
 * whose taps switch which section of the page is visible. onCreate sets up the lists and click
 * handlers, then getOrderInfo fetches the order, keeps it in orderInfoBean and passes its status
 * to setStateBar and setOrderInfo. The step and action handlers reuse that stored order, so they
 * do nothing until the first load succeeds. setOrderInfo toggles groups of views through
 * setVisibles; for steps 3, 4 and 9 it starts a further request whose reply fills a list through
 * PayInfoAdapter or DeliverAdapter. Confirming goes through showSureDialog and sureOrder, which
 * reloads the order on success.
 */
package com.norvovel.berp.ui.order

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.DeliverBean
import com.norvovel.berp.bean.DeliverListBean
import com.norvovel.berp.bean.OldOrderBean
import com.norvovel.berp.bean.OldOrderInfoBean
import com.norvovel.berp.bean.PayInfoBean
import com.norvovel.berp.bean.ReqConfirmOrderBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.ShowPicAdapter
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.Lazys
import com.norvovel.berp.view.RecycleViewDivider
import java.math.BigDecimal

class OldOrderInfoActivity : BaseActivity() {

    companion object {
        /**
         * Stores the order id under the key "id", which onCreate and getOrderInfo read back.
         * startActivity is only called when context is non-null.
         */
        fun launch(context: Context?, id: String) {
            val intent = Intent(context, OldOrderInfoActivity::class.java)
            intent.putExtra("id", id)
            context?.startActivity(intent)
        }
    }

    /**
     * Stays null until the first successful getOrderInfo reply. Most handlers below test it before
     * acting, so taps before the load finishes are ignored.
     */
    var orderInfoBean: OldOrderInfoBean? = null
    /**
     * Filled from the Intent in onCreate. It is used by the step 3, 4 and 9 requests and by the
     * change-product and add-shipping launches.
     */
    var id = "" //订单id

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("订单详情", R.layout.a_oldorder_info)
        id = intent.getStringExtra("id")
        findViewById<RecyclerView>(R.id.recycler_product).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_payinfo).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_deliver).layoutManager = LinearLayoutManager(this)
        // Each list gets its own divider: 10.0f white between payment rows, 10.0f f7 between
        // deliveries, and 1.0f ee between product rows.
        findViewById<RecyclerView>(R.id.recycler_payinfo).addItemDecoration(RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 10.0f
            , context.resources.getColor( R.color.white), 0))
        findViewById<RecyclerView>(R.id.recycler_deliver).addItemDecoration(RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 10.0f
            , context.resources.getColor( R.color.f7), 0))
        findViewById<RecyclerView>(R.id.recycler_product).addItemDecoration(RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 1.0f
            , context.resources.getColor( R.color.ee), 0))
        // Sends the current product list as JSON, together with the order id, to the
        // product-change screen.
        findViewById<TextView>(R.id.tv_changeproduct).setOnClickListener {
            if (orderInfoBean != null) {
                ChangeOrderActivity.launch(
                    this,
                    Gson().toJson(orderInfoBean?.data?.orderProductList),
                    id
                )
            }
        }
        // showSureDialog does its own check and returns early when no products have been loaded.
        findViewById<TextView>(R.id.tv_sureorder).setOnClickListener {
            showSureDialog()
        }
        //添加物流信息
        findViewById<TextView>(R.id.tv_addshipping).setOnClickListener {
            // Prefills a new delivery with the order id and the whole product list, then opens
            // AddDeliverActivity with true. DeliverAdapter opens the same screen with false and an
            // existing delivery.
            if (orderInfoBean != null) {
                val bean = DeliverBean.DataBean()
                bean.orderId = id
                bean.orderDeliverProductList = orderInfoBean?.data?.orderProductList
                if (orderInfoBean?.data != null && orderInfoBean?.data?.orderProductList != null) {
                    AddDeliverActivity.start(this, true, Gson().toJson(bean))
                }
            }
        }
        findViewById<TextView>(R.id.tv_mobile).setOnClickListener {
            // Passes whatever tv_mobile currently shows to Lazys.showCall. setOrderInfo fills that
            // view from agentContactMobile only for steps 1 and 5.
            Lazys.showCall(findViewById<TextView>(R.id.tv_mobile).text.toString(), context)
        }
        //确认状态-点击事件
        findViewById<TextView>(R.id.tv_state1).setOnClickListener {
            // A step reacts only when the order's status has reached it, and no step reacts when
            // the status is 5. For example, with status 3, steps 1–3 respond and steps 4 and 9 are
            // ignored. Step 9 needs a status of 6 or more. A tap redraws the bar as though the
            // order were at that step, but the data shown still comes from the stored order.
            if (orderInfoBean != null && orderInfoBean!!.data.status != 5) {
                setStateBar(1)
                setOrderInfo(orderInfoBean!!.data, 1)
            }
        }
        findViewById<TextView>(R.id.tv_state2).setOnClickListener {
            if (orderInfoBean != null && orderInfoBean!!.data.status > 1 && orderInfoBean!!.data.status != 5) {
                setStateBar(2)
                setOrderInfo(orderInfoBean!!.data, 2)
            }
        }
        findViewById<TextView>(R.id.tv_state3).setOnClickListener {
            if (orderInfoBean != null && orderInfoBean!!.data.status > 2 && orderInfoBean!!.data.status != 5) {
                setStateBar(3)
                setOrderInfo(orderInfoBean!!.data, 3)
            }
        }
        findViewById<TextView>(R.id.tv_state4).setOnClickListener {
            if (orderInfoBean != null && orderInfoBean!!.data.status > 3 && orderInfoBean!!.data.status != 5) {
                setStateBar(4)
                setOrderInfo(orderInfoBean!!.data, 4)
            }
        }
        findViewById<TextView>(R.id.tv_state9).setOnClickListener {
            if (orderInfoBean != null && orderInfoBean!!.data.status > 4 && orderInfoBean!!.data.status != 5) {
                setStateBar(9)
                setOrderInfo(orderInfoBean!!.data, 9)
            }
        }
        // Runs after every listener is attached, so the first reply finds the handlers already in
        // place.
        getOrderInfo()
    }

    fun getOrderInfo() {
        // Every exit path below calls hideLoading, both on success and on failure.
        showLoading()
        val api = HttpC.createApi()
        // Reads the id from the Intent again and shadows the field within this method.
        val id = intent.getStringExtra("id")
        HttpC.req(api.orderInfo(id), object : Respo<OldOrderInfoBean> {
            override fun suc(t: OldOrderInfoBean, code: Int) {
                orderInfoBean = t
                // The real status drives both the bar and the section. A status of 5 is drawn as
                // step 1 in the bar, but setOrderInfo still takes its own 5 branch.
                setStateBar(t.data.status)
                setOrderInfo(t.data, t.data.status)
                hideLoading()
            }

            // On failure only the loading indicator is cleared. orderInfoBean keeps its earlier
            // value, or stays null on the first load, so the buttons stay inert.
            override fun def(msg: String, code: Int) {
                hideLoading()
            }
        })
    }

    /**
     * 显示确认订单dialog
     */
    fun showSureDialog() {
        // The dialog is skipped when no product list has been loaded or the list is empty.
        if (orderInfoBean?.data?.orderProductList.isNullOrEmpty()) return
        // Touching outside the dialog does not close it. The cancel button closes it, and
        // sureOrder closes it after a successful request.
        val dialog = Dialog(context)
        val view: View = LayoutInflater.from(dialog!!.context).inflate(R.layout.v_sureorder, null, false)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Sums price × productNumber over the products, then truncates to two decimals. For
        // example, 12.345 × 2 = 24.690 gives "24.69", and 1.999 × 1 gives "1.99" rather than
        // "2.00". setTotalPrice uses the same formula.
        var totalPrice = BigDecimal(0)
        for (product in orderInfoBean!!.data.orderProductList) {
            totalPrice = totalPrice.add(product.price.multiply(product.productNumber))
        }
        view.findViewById<TextView>(R.id.tv_sd_price).text = totalPrice.setScale(2, BigDecimal.ROUND_DOWN)
            .toPlainString()
        view.findViewById<TextView>(R.id.tv_sd_cancel).setOnClickListener { dialog.dismiss() }
        val etPayment = view.findViewById<EditText>(R.id.et_sd_payment)
        val etRemark = view.findViewById<EditText>(R.id.et_sd_remark)
        // Reads both fields at the moment of the tap and hands over the dialog, so sureOrder can
        // close it once the server accepts.
        view.findViewById<TextView>(R.id.tv_sd_sure).setOnClickListener { sureOrder(etPayment.text.toString(), etRemark.text.toString(), dialog)}
        // With zero padding and a transparent window background, only the inflated layout's own
        // background shows around the content.
        dialog.getWindow()!!.decorView.setPadding(0, 0, 0, 0)
        dialog.getWindow()!!.decorView.setBackgroundColor(Color.TRANSPARENT)
        dialog.show()
    }

    /**
     * 确认订单
     */
    fun sureOrder(payment: String, remark: String, dialog: Dialog?) {
        // When the payment field is empty, a toast appears, no request is sent, and the dialog
        // stays open for editing.
        if (TextUtils.isEmpty(payment)) {
            IToast.show("请填写打款方式")
            return
        }
        val bean = ReqConfirmOrderBean()
        // Sends the loaded product list unchanged, along with the order id taken from the loaded
        // data. The remark goes into note2 and the payment text into paymentTerm; step 2 of
        // setOrderInfo later displays both.
        bean.orderProductList = orderInfoBean!!.data.orderProductList
        bean.note2 = remark
        bean.paymentTerm = payment
        bean.orderId = orderInfoBean!!.data.id
        HttpC.req(HttpC.createApi().comfirmOrder(bean), object : Respo<BaseResponse> {
            // On success the dialog is closed if it is still showing, then the order is reloaded
            // so the bar and sections follow the new status. On failure the server message is
            // shown and the dialog stays open.
            override fun suc(t: BaseResponse, code: Int) {
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                getOrderInfo()
            }

            override fun def(msg: String, code: Int) {
                IToast.show(msg)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with request code 202 reloads the order. All other results are
        // ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 202) {
                getOrderInfo()
            }
        }
    }

    /**
     * Computes the same truncated total as the confirm dialog. The span offsets depend on the
     * prefix "总计:¥ " being five characters long.
     */
    fun setTotalPrice(bean: OldOrderBean) {
        var totalPrice = BigDecimal(0)
        for (product in bean.orderProductList) {
            totalPrice = totalPrice.add(product.price.multiply(product.productNumber))
        }
        val sp = SpannableString("总计:¥ ${totalPrice.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()}")
        // For example, a total of 24.69 gives "总计:¥ 24.69", which is 10 characters. The spans
        // cover 0–5 (the label), 5–7 ("24") and 7–10 (".69"). All three use size 30, so the whole
        // line renders at one pixel size.
        sp.setSpan(AbsoluteSizeSpan(30), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        sp.setSpan(AbsoluteSizeSpan(30), 5, sp.length - 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Because the scale is fixed at 2, the string always ends in a dot and two digits, so
        // sp.length - 3 always lands on the dot.
        sp.setSpan(AbsoluteSizeSpan(30), sp.length - 3, sp.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_totalprice).text = sp
    }

    /**
     * 设置状态条
     *
     * @param states
     */
    fun setStateBar(states: Int) {
        // Status 5 is drawn like step 1. Step k is lit, with icon1 and theme_color connectors,
        // when the state is at least k; otherwise it gets icon2 and f7. For example, state 3
        // lights steps 1–3 with their connectors and leaves steps 4 and 5 grey. State 9 lights all
        // five steps, and 0 or below lights none.
        var state = states
        if (state == 5) {
            state = 1
        }
        findViewById<ImageView>(R.id.iv_p1).setImageResource(if (state > 0) R.mipmap.newproduct_icon1 else R.mipmap.newproduct_icon2)
        findViewById<View>(R.id.v_p1).setBackgroundColor(
            resources.getColor(
                if (state > 0) R.color.theme_color else R.color.f7
            )
        )
        findViewById<ImageView>(R.id.iv_p2).setImageResource(if (state > 1) R.mipmap.newproduct_icon1 else R.mipmap.newproduct_icon2)
        findViewById<View>(R.id.v_p2l).setBackgroundColor(
            resources.getColor(
                if (state > 1) R.color.theme_color else R.color.f7
            )
        )
        findViewById<View>(R.id.v_p2r).setBackgroundColor(
            resources.getColor(
                if (state > 1) R.color.theme_color else R.color.f7
            )
        )
        findViewById<ImageView>(R.id.iv_p3).setImageResource(if (state > 2) R.mipmap.newproduct_icon1 else R.mipmap.newproduct_icon2)
        findViewById<View>(R.id.v_p3l).setBackgroundColor(
            resources.getColor(
                if (state > 2) R.color.theme_color else R.color.f7
            )
        )
        findViewById<View>(R.id.v_p3r).setBackgroundColor(
            resources.getColor(
                if (state > 2) R.color.theme_color else R.color.f7
            )
        )
        findViewById<ImageView>(R.id.iv_p4).setImageResource(if (state > 3) R.mipmap.newproduct_icon1 else R.mipmap.newproduct_icon2)
        findViewById<View>(R.id.v_p4l).setBackgroundColor(
            resources.getColor(
                if (state > 3) R.color.theme_color else R.color.f7
            )
        )
        findViewById<View>(R.id.v_p4r).setBackgroundColor(
            resources.getColor(
                if (state > 3) R.color.theme_color else R.color.f7
            )
        )
        findViewById<ImageView>(R.id.iv_p5).setImageResource(if (state > 4) R.mipmap.newproduct_icon1 else R.mipmap.newproduct_icon2)
        findViewById<View>(R.id.v_p5).setBackgroundColor(
            resources.getColor(
                if (state > 4) R.color.theme_color else R.color.f7
            )
        )
    }

    /**
     * 按订单状态显示对应的信息
     *
     * @param bean
     * @param status
     */
    fun setOrderInfo(bean: OldOrderBean, status: Int) {
        // Views keep whatever visibility the previous call left, so each branch sets both the
        // sections it needs and the ones it hides. Status values without a branch, such as 0 or
        // 6–8, change nothing. getOrderInfo passes the raw status, so an order in one of those
        // states keeps the layout's defaults until a step is tapped.
        when (status) {
            1 -> {
                // The adapter is replaced only for a non-empty list. An empty list leaves any
                // earlier adapter in place.
                if (!bean.orderProductList.isEmpty()) {
                    findViewById<RecyclerView>(R.id.recycler_product).adapter =
                        OrderProductAdapter(bean.orderProductList, true)
                }
                setTotalPrice(bean)
                setVisibles(
                    View.VISIBLE,
                    findViewById(R.id.ll_orderinfo),
                    findViewById(R.id.ll_address),
                    findViewById(R.id.ll_company),
                    findViewById(R.id.ll_agent_contact),
                    findViewById(R.id.ll_productgrid),
                    findViewById(R.id.ll_mobile),
                    findViewById(R.id.ll_remark),
                    findViewById(R.id.tv_totalprice)
                )
                // The bottom bar appears only when viewing step 1 of an order whose real status is
                // 1. Tapping back to step 1 on a later order hides it.
                if (bean.status == status) {
                    findViewById<LinearLayout>(R.id.ll_bottom_1).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_bottom_1).visibility = View.GONE
                }
                // Hides the sections that later steps show, because a tap on step 1 can follow any
                // other step.
                setVisibles(
                    View.GONE,
                    findViewById(R.id.ll_payinfo),
                    findViewById(R.id.tv_addshipping),
                    findViewById(R.id.ll_deliver),
                    findViewById(R.id.ll_surepeople),
                    findViewById(R.id.ll_suretime),
                    findViewById(R.id.ll_ordermoney),
                    findViewById(R.id.ll_payway)
                )
                findViewById<TextView>(R.id.tv_orderid).setText(bean.id)
                findViewById<TextView>(R.id.tv_nremark).setText(bean.note1)
                findViewById<TextView>(R.id.tv_address).setText(bean.agentAddress)
                findViewById<TextView>(R.id.tv_company).setText(bean.agentName)
                findViewById<TextView>(R.id.tv_agent_contact).setText(bean.agentContact)
                findViewById<TextView>(R.id.tv_mobile).setText(bean.agentContactMobile)
            }
            2 -> {
                if (!bean.orderProductList.isEmpty()) {
                    findViewById<RecyclerView>(R.id.recycler_product).adapter =
                        OrderProductAdapter(bean.orderProductList, true)
                }
                setTotalPrice(bean)
                setVisibles(
                    View.VISIBLE,
                    findViewById(R.id.ll_orderinfo),
                    findViewById(R.id.ll_surepeople),
                    findViewById(R.id.ll_productgrid),
                    findViewById(R.id.ll_suretime),
                    findViewById(R.id.ll_ordermoney),
                    findViewById(R.id.ll_deliver),findViewById(R.id.ll_payway),
                    findViewById(R.id.ll_remark),
                    findViewById(R.id.tv_totalprice)
                )
                // ll_deliver appears in both setVisibles calls. This GONE call runs second, so the
                // delivery section ends up hidden for step 2.
                setVisibles(
                    View.GONE,
                    findViewById(R.id.ll_payinfo),
                    findViewById(R.id.tv_addshipping),
                    findViewById(R.id.ll_address),
                    findViewById(R.id.ll_deliver),
                    findViewById(R.id.ll_company),
                    findViewById(R.id.ll_agent_contact),
                    findViewById(R.id.ll_mobile),
                    findViewById(R.id.ll_bottom_1)
                )
                findViewById<TextView>(R.id.tv_orderid).setText(bean.id)
                // Shows note2, which sureOrder fills from the dialog's remark. Steps 1 and 5 show
                // note1 in the same view instead.
                findViewById<TextView>(R.id.tv_nremark).setText(bean.note2)
                findViewById<TextView>(R.id.tv_surepeople).setText(bean.confirmUserName)
                findViewById<TextView>(R.id.tv_suretime).setText(bean.confirmTime)
                // Shows the server's totalPrice, unlike tv_totalprice, which holds the locally
                // summed and truncated figure.
                findViewById<TextView>(R.id.tv_ordermoney).setText(bean.totalPrice)
                findViewById<TextView>(R.id.tv_payway).setText(bean.paymentTerm)
            }
            3 -> {
                // Step 3 leaves the product list and tv_totalprice as the last branch set them. It
                // only swaps sections and then fetches payment records for the field id.
                setVisibles(
                    View.VISIBLE,
                    findViewById(R.id.ll_payinfo),
                    findViewById(R.id.tv_addshipping)
                )
                setVisibles(
                    View.GONE,
                    findViewById(R.id.ll_orderinfo),
                    findViewById(R.id.ll_bottom_1),
                    findViewById(R.id.ll_productgrid),
                    findViewById(R.id.ll_deliver),
                    findViewById(R.id.ll_remark)
                )
                // The reply comes later. If another step has been chosen in the meantime, the
                // adapter is still set on the now-hidden list. A failed request leaves the list as
                // it was.
                HttpC.req(HttpC.createApi().orderPayInfo(id), object : Respo<PayInfoBean> {
                    override fun suc(t: PayInfoBean, code: Int) {
                        findViewById<RecyclerView>(R.id.recycler_payinfo).adapter = PayInfoAdapter(t)
                    }

                    override fun def(msg: String, code: Int) {
                    }

                })
            }
            4 -> {
                // ll_remark is listed in both calls. The GONE call runs last, so the remark
                // section ends up hidden. Steps 4 and 9 run the same code.
                setVisibles(
                    View.VISIBLE,
                    findViewById(R.id.ll_deliver),
                    findViewById(R.id.ll_remark),
                    findViewById(R.id.tv_addshipping)
                )
                setVisibles(
                    View.GONE,
                    findViewById(R.id.ll_payinfo),
                    findViewById(R.id.ll_orderinfo),
                    findViewById(R.id.ll_remark),
                    findViewById(R.id.ll_bottom_1),
                    findViewById(R.id.ll_productgrid),
                    findViewById(R.id.tv_totalprice)
                )
                // Deliveries are fetched again every time this step is shown. A failed request
                // leaves the previous rows in place.
                HttpC.req(HttpC.createApi().deliverList(id), object : Respo<DeliverListBean> {
                    override fun suc(t: DeliverListBean, code: Int) {
                        findViewById<RecyclerView>(R.id.recycler_deliver).adapter = DeliverAdapter(t)
                    }

                    override fun def(msg: String, code: Int) {
                    }

                })
            }
            9 -> {
                setVisibles(
                    View.VISIBLE,
                    findViewById(R.id.ll_deliver),
                    findViewById(R.id.ll_remark),
                    findViewById(R.id.tv_addshipping)
                )
                setVisibles(
                    View.GONE,
                    findViewById(R.id.ll_payinfo),
                    findViewById(R.id.ll_orderinfo),
                    findViewById(R.id.ll_remark),
                    findViewById(R.id.ll_bottom_1),
                    findViewById(R.id.ll_productgrid),
                    findViewById(R.id.tv_totalprice)
                )
                HttpC.req(HttpC.createApi().deliverList(id), object : Respo<DeliverListBean> {
                    override fun suc(t: DeliverListBean, code: Int) {
                        findViewById<RecyclerView>(R.id.recycler_deliver).adapter = DeliverAdapter(t)
                    }

                    override fun def(msg: String, code: Int) {
                    }

                })
            }
            // This mirrors step 1, except the bottom bar is always hidden. It is only reached from
            // getOrderInfo, because every step tap ignores an order with status 5.
            5 -> {
                if (!bean.orderProductList.isEmpty()) {
                    findViewById<RecyclerView>(R.id.recycler_product).adapter =
                        OrderProductAdapter(bean.orderProductList, true)
                }
                setTotalPrice(bean)
                setVisibles(
                    View.VISIBLE,
                    findViewById(R.id.ll_orderinfo),
                    findViewById(R.id.ll_address),
                    findViewById(R.id.ll_company),
                    findViewById(R.id.ll_agent_contact),
                    findViewById(R.id.ll_mobile),
                    findViewById(R.id.ll_productgrid),
                    findViewById(R.id.ll_remark),
                    findViewById(R.id.tv_totalprice)
                )
                setVisibles(
                    View.GONE,
                    findViewById(R.id.ll_payinfo),
                    findViewById(R.id.tv_addshipping),
                    findViewById(R.id.ll_deliver),
                    findViewById(R.id.ll_surepeople),
                    findViewById(R.id.ll_suretime),
                    findViewById(R.id.ll_bottom_1),
                    findViewById(R.id.ll_ordermoney),
                    findViewById(R.id.ll_payway)
                )
                findViewById<TextView>(R.id.tv_orderid).setText(bean.id)
                findViewById<TextView>(R.id.tv_nremark).setText(bean.note1)
                findViewById<TextView>(R.id.tv_address).setText(bean.agentAddress)
                findViewById<TextView>(R.id.tv_company).setText(bean.agentName)
                findViewById<TextView>(R.id.tv_agent_contact).setText(bean.agentContact)
                findViewById<TextView>(R.id.tv_mobile).setText(bean.agentContactMobile)
            }
        }
    }

    ///===============================数据适配器============================

    /**
     * 发货单 adapter
     */
    inner class DeliverAdapter(private val payInfoBean: DeliverListBean) :
        RecyclerView.Adapter<DeliverAdapter.PayPicHolder>() {

        /**
         * DeliverAdapter draws one row per entry of DeliverListBean.data. It is an inner class, so
         * its rows can use the activity's context and launch AddDeliverActivity from it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayPicHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_oldorder_deliver, parent, false)
            return PayPicHolder(view)
        }

        override fun onBindViewHolder(holder: PayPicHolder, position: Int) {
            // The position indexes data directly. getItemCount returns the same list's size, so
            // the two always agree.
            holder.bindData(payInfoBean.data.get(position))
        }

        override fun getItemCount(): Int {
            return payInfoBean.data.size
        }

        inner class PayPicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvMan: TextView = itemView.findViewById(R.id.tv_deliverman)
            val tvTime: TextView = itemView.findViewById(R.id.tv_delivertime)
            val tvChange: TextView = itemView.findViewById(R.id.tv_change)
            val tvWuliu: TextView = itemView.findViewById(R.id.tv_wuliu)
            val tvOrderNum: TextView = itemView.findViewById(R.id.tv_order_num)
            val tvWuliuNum: TextView = itemView.findViewById(R.id.tv_wuliunum)
            val recyclerPaypics: RecyclerView = itemView.findViewById(R.id.recycler_paypics)
            val recyclerProduct: RecyclerView = itemView.findViewById(R.id.recycler_product)
            val tvRemark: TextView = itemView.findViewById(R.id.tv_normal_remark)

            init {
                // This runs once per holder, not per bind. Recycled rows therefore keep a single
                // divider instead of stacking a new one each time they are bound. Pictures use a
                // five-column grid.
                recyclerPaypics.layoutManager = GridLayoutManager(itemView.context, 5)
                recyclerProduct.layoutManager = LinearLayoutManager(itemView.context)
                recyclerProduct.addItemDecoration(RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 1.0f
                    , context.resources.getColor( R.color.ee), 0))
            }

            fun bindData(bean: DeliverBean.DataBean) {
                tvMan.text = bean.createUserName
                tvTime.text = bean.createTime
                tvWuliuNum.text = bean.trackingNumber
                tvWuliu.text = bean.logisticsCompany
                tvRemark.text = bean.explain
                tvOrderNum.text = bean.orderId
                // TextUtils.isEmpty treats null like an empty string, so a delivery without an
                // explanation hides the remark row.
                if (TextUtils.isEmpty(bean.explain)) {
                    tvRemark.visibility = View.GONE
                } else {
                    tvRemark.visibility = View.VISIBLE
                }
                recyclerPaypics.adapter = ShowPicAdapter(bean.imageUrl)
                // Passing false hides the price column, so each product row shows only its
                // quantity and unit.
                recyclerProduct.adapter = OrderProductAdapter(bean.orderDeliverProductList, false)
                // A delivery with no confirmReceiptTime can still be edited: it reopens
                // AddDeliverActivity with false and this delivery's JSON. Once it has a receipt
                // time, the label changes and an empty listener replaces any edit action a
                // recycled row may still carry.
                if (TextUtils.isEmpty(bean.confirmReceiptTime)) {
                    //未收货
                    tvChange.text = "修改发货信息"
                    tvChange.setOnClickListener {
                        AddDeliverActivity.start(this@OldOrderInfoActivity, false, Gson().toJson(bean))
                    }
                } else {
                    tvChange.text = "已收货"
                    tvChange.setOnClickListener {

                    }
                }
            }
        }
    }

    /**
     * 支付信息 adapter
     */
    class PayInfoAdapter(val payInfoBean: PayInfoBean) :
        RecyclerView.Adapter<PayInfoAdapter.PayPicHolder>() {

        /**
         * PayInfoAdapter is a nested class, not an inner one, so its rows have no access to the
         * activity. They show one payment record per entry of PayInfoBean.data.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayPicHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_order_payinfo, parent, false)
            return PayPicHolder(view)
        }

        override fun onBindViewHolder(holder: PayPicHolder, position: Int) {
            holder.bindData(payInfoBean.data.get(position))
        }

        override fun getItemCount(): Int {
            return payInfoBean.data.size
        }

        class PayPicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvPaypeople: TextView = itemView.findViewById(R.id.tv_paypeople)
            val tvPayprice: TextView = itemView.findViewById(R.id.tv_payprice)
            val recyclerPaypics: RecyclerView = itemView.findViewById(R.id.recycler_paypics)
            val tvRemark: TextView = itemView.findViewById(R.id.tv_normal_remark)

            init {
                // Payment pictures use a four-column grid. Delivery rows use five.
                recyclerPaypics.layoutManager = GridLayoutManager(itemView.context, 4)
            }

            fun bindData(bean: PayInfoBean.DataBean) {
                tvPaypeople.text = bean.payer
                tvPayprice.text = "¥" + bean.paymentAmount
                // Unlike delivery rows, the remark view here stays visible even when explain is
                // empty.
                tvRemark.text = bean.explain
                recyclerPaypics.adapter = ShowPicAdapter(bean.imageUrl)
            }
        }
    }

    /**
     * 订单产品 adapter
     */
    class OrderProductAdapter(
        var produces: List<OldOrderBean.OrderProductListBean>,
        var isShow: Boolean
    ) :
        RecyclerView.Adapter<OrderProductAdapter.OrderProductHolder>() {
        /**
         * The adapter's isShow flag picks the row layout: true shows unit price, quantity and line
         * total, while false shows only the quantity. The holder is an inner class so it can read
         * that flag.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderProductHolder {
            return OrderProductHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_order_product, parent, false)
            )
        }

        override fun onBindViewHolder(holder: OrderProductHolder, position: Int) {
            holder.setData(produces.get(position))
        }

        override fun getItemCount(): Int {
            return produces.size
        }

        inner class OrderProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView = itemView.findViewById(R.id.tv_grid_product_name);
            val tvPrice: TextView = itemView.findViewById(R.id.tv_grid_product_price);
            val tvNum: TextView = itemView.findViewById(R.id.tv_grid_product_num);
            val tvTotal: TextView = itemView.findViewById(R.id.tv_grid_product_total);
            val llPrice: LinearLayout = itemView.findViewById(R.id.ll_price);

            fun setData(bean: OldOrderBean.OrderProductListBean) {
                tvName.setText(bean.classificationName + "/" + bean.name + "/" + bean.factoryModel)
                // When isShow is false, ll_price is hidden and tvPrice receives the quantity text
                // instead of a price.
                llPrice.visibility = if (isShow) View.VISIBLE else View.GONE;
                if (!isShow) {
                    // stripTrailingZeros removes padding, and toPlainString avoids exponent
                    // notation. For example, 2.500 shows as "2.5", and 10.0 shows as "10" rather
                    // than "1E+1".
                    tvPrice.text = bean.productNumber.stripTrailingZeros().toPlainString() + bean.productUnit;
                } else {
                    tvPrice.text = bean.price.setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
                    tvNum.text = bean.productNumber.stripTrailingZeros().toPlainString() + bean.productUnit;
                    // Each value is truncated separately. A price of 9.999 × 3 shows 9.99 as the
                    // unit price but 29.99 as the total, not 29.97.
                    tvTotal.text = bean.price.multiply(bean.productNumber).setScale(2, BigDecimal.ROUND_DOWN)
                        .toPlainString();
                }
            }
        }
    }

    /**
     * 设置一堆view的可见性
     *
     * @param vis
     * @param view
     */
    fun setVisibles(vis: Int, vararg view: View) {
        // Every view passed gets the same value. When setOrderInfo lists a view in two calls, the
        // later call decides its visibility.
        for (v in view) {
            v.visibility = vis
        }
    }
}
