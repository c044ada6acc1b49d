/*
 * Shows one order's details and the actions allowed for its current status. The order id comes
 * from the launching intent, getData fetches the order, and show fills the header fields, the
 * product list and a status-dependent action bar. For status 3, show also calls getPayData, whose
 * payment count can hide the cancel and change buttons again. The order reloads on an
 * OrderChangeEvent, after a confirmed payment, and when request 202 returns RESULT_OK; a
 * successful cancel closes the screen. The companion launch checks permission "3000" before
 * starting it.
 */
package com.norvovel.berp.ui.neworder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.OrderBean
import com.norvovel.berp.bean.OrderGetBean
import com.norvovel.berp.bean.OrderPayListBean
import com.norvovel.berp.bean.OrderProductBean
import com.norvovel.berp.bean.event.OrderChangeEvent
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.SPHelper
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.RecycleViewDivider

import java.math.BigDecimal

import kotlinx.android.synthetic.main.a_order_info.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderInfoActivity : BaseActivity() {
    /**
     * Order id taken from the "id" extra in onCreate. getData, getPayData, surePayOrder and the
     * payment-list link all read it, so it stays empty until onCreate runs.
     */
    var id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("订单详情", R.layout.a_order_info)

        // The caller must supply the "id" extra, as launch does; everything that queries the
        // server relies on it.
        id = intent.getStringExtra("id")

        // The layout manager is set here, once, so that the adapter attached later in show can lay
        // out rows as soon as the first response arrives.
        recycler_product.layoutManager = LinearLayoutManager(context)

        getData()
    }

    /**
     * Fetches the order by the stored id and hands the payload's data to show. A failed request is
     * ignored, so the screen keeps whatever it showed before. onCreate, the event subscriber,
     * surePayOrder and onActivityResult all call it.
     */
    fun getData() {
        HttpC.req(HttpC.createApi().getOrderInfo(id),
                object : Respo<OrderGetBean> {
                    override fun suc(t: OrderGetBean, code: Int) {
                        show(t.data)
                    }

                    override fun def(msg: String, code: Int) {

                    }
                }
        )
    }

    /**
     * Rebuilds the whole screen from one order, so it can run again on every reload. Each click
     * listener is reassigned rather than added, which replaces the handlers bound to the earlier
     * copy of the order.
     */
    fun show(bean: OrderBean) {
        // Order type 2 labels the circle with the creator's name; any other type shows a fixed
        // customer label.
        if (bean.orderType == 2) {
            tv_circle.text = bean.createUserName
        } else {
            tv_circle.text = "客户"
        }
        tv_customer.text = bean.customerName + "/" + bean.customerMobile + "/" + bean.customerBusinessName
        tv_order_id.text = bean.id
        tv_order_user.text = bean.createUserName
        tv_order_time.text = bean.createTime
        tv_order_note.text = bean.note1
        tv_order_status.text = bean.statusCHN

        // A freight charge of 0 shows the already-paid text; any other value, including negative
        // ones, shows the pay-on-arrival text.
        tv_order_yunfei.text = if (bean.freightCharge == 0) {
            "已付"
        } else {
            "到付"
        }
        tv_order_recieve.text = bean.customerReceivingName + "," + bean.customerReceivingMobile + "," + bean.customerReceivingAddress

        // The product list must really be an ArrayList at runtime, or this cast throws.
        recycler_product.adapter = OrderProductAdapter(bean.orderProductList as ArrayList<OrderProductBean>)

        val color = context.resources.getColor(R.color.ee)
        recycler_product.addItemDecoration(RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 0.5f, color, 0))

        // A null or empty invoiceId shows the no-invoice text. The empty listener still overwrites
        // a detail-opening handler left over from an earlier order that had an invoice.
        if (TextUtils.isEmpty(bean.invoiceId)) {
            tv_order_invoice.text = "不开票"
            tv_order_invoice.setOnClickListener {

            }
        } else {
            tv_order_invoice.text = "详情查看"
            tv_order_invoice.setOnClickListener {
                InvoiceInfoShowActivity.launch(this, bean.invoiceId)
            }
        }

        tv_totalprice.text = "订单金额  ¥${bean.totalPrice}"
        tv_payprice.text = "应付金额（优惠后）  ¥${bean.payablePrice}"


        // The payment list is keyed by the activity's id field, while the outbound and delivery
        // lists use the order's own id.
        tv_payinfo_add.setOnClickListener {
            OrderPaymentListActivity.launch(this, id)
        }
        tv_outinfo_add.setOnClickListener {
            OrderOutListActivity.launch(this, bean.id, Gson().toJson(bean.orderProductList))
        }
        tv_deliverinfo_add.setOnClickListener {
            OrderDeliverListActivity.launch(this, bean.id)
        }

        // Each branch sets the action area, the status line and the outbound/delivery sections for
        // one status. Statuses outside 1–7 match no branch and leave those views as the layout or
        // a previous call left them.
        when (bean.status) {
            1 -> {
                //待确认订单

                ll_state_0.visibility = View.VISIBLE
                tv_status.text = "* 待确认订单信息"

                ll_deliverinfo.visibility = View.GONE
                ll_outinfo.visibility = View.GONE
                tv_cancel_order.visibility = View.VISIBLE
                tv_change_order.visibility = View.VISIBLE
                tv_add_pay.visibility = View.VISIBLE

                tv_cancel_order.text = "取消订单"
                tv_change_order.text = "修改订单"
                tv_add_pay.text = "确认订单"

                // Editing is allowed on your own order (the creator id equals the stored "id"), or
                // on anyone's order with auth 3001 or 3003. The order is passed on as JSON.
                tv_change_order.setOnClickListener {
                    if (bean.createUserId == SPHelper.getString("id", "")) {
                        OrderAddActivity.launch(this, Gson().toJson(bean))
                    } else if (SPHelper.haveAuth("3001") || SPHelper.haveAuth("3003")) {
                        OrderAddActivity.launch(this, Gson().toJson(bean))
                    } else {
                        IToast.err("您没有修改他人订单的权限")
                    }
                }
                tv_add_pay.setOnClickListener {
                    OrderSureActivity.launch(this, Gson().toJson(bean), id)
                }
                // Cancelling follows the same rule but with auth 3002 or 3003, and it asks for
                // confirmation before calling cancelOrder.
                tv_cancel_order.setOnClickListener {
                    if (bean.createUserId == SPHelper.getString("id", "")) {
                        MyAlertDialog.Builder(this).setTitle("是否取消订单")
                                .setSureClick { cancelOrder(bean.id) }.create().show()
                    } else if (SPHelper.haveAuth("3002") || SPHelper.haveAuth("3003")) {
                        MyAlertDialog.Builder(this).setTitle("是否取消订单")
                                .setSureClick { cancelOrder(bean.id) }.create().show()
                    } else {
                        IToast.err("您没有取消他人订单的权限")
                    }
                }
            }

            2 -> {
                //2.取消订单
                ll_state_0.visibility = View.GONE
                tv_status.text = "* 订单已经取消"
                ll_deliverinfo.visibility = View.GONE
                ll_outinfo.visibility = View.GONE
            }
            3 -> {
                //3.待添加付款信息
                if (bean.orderType == 2) {
                    tv_add_pay.visibility = View.VISIBLE
                } else {
                    tv_add_pay.visibility = View.GONE
                }
                ll_state_0.visibility = View.VISIBLE
                tv_status.text = "* 等待添加付款信息"
                ll_deliverinfo.visibility = View.GONE
                ll_outinfo.visibility = View.GONE
                tv_cancel_order.visibility = View.VISIBLE
                tv_change_order.visibility = View.VISIBLE
                tv_cancel_order.text = "取消订单"
                tv_change_order.text = "修改订单"
                tv_add_pay.text = "添加付款信息"

                tv_change_order.setOnClickListener {
                    //如果是自己的订单，有修改权限，true
                    //如果是他人的订单，看有没有修改其他订单的权限，true
                    if (bean.createUserId == SPHelper.getString("id", "")) {
                        OrderAddActivity.launch(this, Gson().toJson(bean))
                    } else if (SPHelper.haveAuth("3001") || SPHelper.haveAuth("3003")) {
                        OrderAddActivity.launch(this, Gson().toJson(bean))
                    } else {
                        IToast.err("您没有修改他人订单的权限")
                    }
                }
                // Adding a payment needs auth 3005. The "" argument and true are passed to
                // OrderPaymentAddActivity.start as given, together with the order id.
                tv_add_pay.setOnClickListener {
                    if (SPHelper.haveAuth("3005")) {
                        OrderPaymentAddActivity.start(this, true, "", bean.id)
                    } else {
                        IToast.err("您没有添加付款信息的权限！")
                    }
                }
                tv_cancel_order.setOnClickListener {
                    if (bean.createUserId == SPHelper.getString("id", "")) {
                        MyAlertDialog.Builder(this).setTitle("是否取消订单")
                                .setSureClick { cancelOrder(bean.id) }.create().show()
                    } else if (SPHelper.haveAuth("3002") || SPHelper.haveAuth("3003")) {
                        MyAlertDialog.Builder(this).setTitle("是否取消订单")
                                .setSureClick { cancelOrder(bean.id) }.create().show()
                    } else {
                        IToast.err("您没有取消他人订单的权限")
                    }
                }

                // This runs after the buttons are shown above, so its answer can override them.
                // For example, 2 existing payments set the title to "付款信息(2)" and hide both cancel
                // and change.
                getPayData(true)
            }
            4 -> {
                //4.待确认收款信息
                ll_state_0.visibility = View.VISIBLE
                tv_status.text = "* 等待确认收款信息"
                ll_deliverinfo.visibility = View.GONE
                ll_outinfo.visibility = View.GONE
                tv_cancel_order.visibility = View.GONE
                tv_change_order.visibility = View.GONE
                tv_add_pay.visibility = View.VISIBLE
                tv_add_pay.text = "确认收款信息"

                // Confirming receipt needs auth 3008; surePayOrder then reloads, which redraws the
                // screen for the next status.
                tv_add_pay.setOnClickListener {
                    if (SPHelper.haveAuth("3008")) {
                        surePayOrder()
                    } else {
                        IToast.err("您没有确认付款的权限")
                    }
                }
            }
            5 -> {
                //5.待添加发货信息
                ll_state_0.visibility = View.VISIBLE
                tv_status.text = "* 等待添加发货信息"
                tv_cancel_order.visibility = View.GONE
                tv_change_order.visibility = View.VISIBLE
                tv_add_pay.visibility = View.VISIBLE
                // At this stage the change button becomes "new outbound order" (auth 3006) and the
                // pay button becomes "new delivery" (auth 3007), and both sections are shown.
                tv_change_order.text = " 新增出库单 "
                tv_add_pay.text = "新增发货信息"

                ll_deliverinfo.visibility = View.VISIBLE
                ll_outinfo.visibility = View.VISIBLE

                tv_change_order.setOnClickListener {
                    if (SPHelper.haveAuth("3006")) {
                        OrderOutAddActivity.launch(this, bean.id, Gson().toJson(bean.orderProductList))
                    } else {
                        IToast.err("您没有该功能的权限！")
                    }
                }
                tv_add_pay.setOnClickListener {
                    if (SPHelper.haveAuth("3007")) {
                        OrderDeliverAddActivity.start(this, true, "", bean.id)
                    } else {
                        IToast.err("您没有该功能的权限！")
                    }
                }
            }
            6 -> {
                //6.待收货
                ll_state_0.visibility = View.GONE
                tv_status.text = "* 等待收货"
                ll_deliverinfo.visibility = View.VISIBLE
                ll_outinfo.visibility = View.VISIBLE
            }
            7 -> {
                //7.已经收货
                ll_state_0.visibility = View.GONE
                tv_status.text = "* 已经收货"
                ll_deliverinfo.visibility = View.VISIBLE
                ll_outinfo.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Counts the payment records and updates the payment title and link text. isAdd matters only
     * when the list is null or empty: true shows the add text, false shows the view text. A failed
     * request changes nothing.
     */
    fun getPayData(isAdd: Boolean) {
        HttpC.req(HttpC.createApi().orderPayList(id),
                object : Respo<OrderPayListBean> {
                    override fun suc(t: OrderPayListBean, code: Int) {
                        val data = t.data
                        if (data == null || data.size == 0) {
                            tv_payinfo_add.text = if (isAdd) {
                                "添加"
                            } else {
                                "查看"
                            }
                            tv_payinfo.text = "付款信息(0)"
                            // With no payments yet, the order can still be cancelled or changed,
                            // so both buttons come back.
                            tv_cancel_order.visibility = View.VISIBLE
                            tv_change_order.visibility = View.VISIBLE
                        } else {
                            tv_payinfo_add.text = "查看"
                            tv_payinfo.text = "付款信息(" + data.size + ")"
                            tv_cancel_order.visibility = View.GONE
                            tv_change_order.visibility = View.GONE
                        }
                    }

                    override fun def(msg: String, code: Int) {

                    }
                }
        )
    }

    /**
     * Every OrderChangeEvent, delivered on the main thread, reloads the order from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OrderChangeEvent) {
        getData()
    }

    /**
     * The parameter shadows the field; callers pass the order's own id. Success closes the screen,
     * and failure shows the server message.
     */
    fun cancelOrder(id: String) {
        HttpC.req(HttpC.createApi().cancelOrder(id),
                object : Respo<BaseResponse> {
                    override fun suc(t: BaseResponse, code: Int) {
                        finish()
                    }

                    override fun def(msg: String, code: Int) {
                        IToast.err(msg)
                    }
                }
        )
    }

    /**
     * Adapter over the order's products; each row reads its data through the list by position.
     */
    inner class OrderProductAdapter(var produces: ArrayList<OrderProductBean>) : RecyclerView.Adapter<OrderProductAdapter.OrderProductHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderProductHolder {
            return OrderProductHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_product, parent, false))
        }

        override fun onBindViewHolder(holder: OrderProductHolder, position: Int) {
            holder.setData(position)
        }

        override fun getItemCount(): Int {
            return produces.size
        }

        inner class OrderProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView = itemView.findViewById(R.id.tv_grid_product_name)
            val tvPrice: TextView = itemView.findViewById(R.id.tv_grid_product_price)
            val tvNum: TextView = itemView.findViewById(R.id.tv_grid_product_num)
            val tvTotal: TextView = itemView.findViewById(R.id.tv_grid_product_total)
            fun setData(position: Int) {
                // The name row joins the classification, name and factory model with "/".
                tvName.text = produces[position].classificationName + "/" + produces[position].name + "/" + produces[position].factoryModel
                // The price is cut to 2 decimals without rounding up, so 12.349 shows "12.34".
                tvPrice.text = produces[position].price.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()
                // Trailing zeros are dropped from the quantity before the unit is appended, so
                // 3.000 with unit "箱" shows "3箱".
                tvNum.text = produces[position].productNumber.stripTrailingZeros().toPlainString()+ produces[position].productUnit
                // The line total is price times quantity, cut to 2 decimals, then stripped of
                // trailing zeros; toPlainString avoids exponent output. For example, 12.349×3 =
                // 37.047 shows "37.04", and 2.50×4 = 10.0000 becomes 10.00 and then shows "10".
                tvTotal.text = produces[position].price.multiply(produces[position].productNumber).setScale(2, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString()
            }

        }

    }

    /**
     * Confirms receipt of payment for the stored id. Success reloads the order so the status and
     * buttons advance; failure shows nothing.
     */
    fun surePayOrder() {
        HttpC.req(HttpC.createApi().confirmPayOrder(id),
                object : Respo<BaseResponse> {
                    override fun suc(t: BaseResponse, code: Int) {
                        getData()
                    }

                    override fun def(msg: String, code: Int) {

                    }
                }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A saved payment or delivery (request 202) moves the order on: reload it.
        if (requestCode == 202 && resultCode == RESULT_OK) {
            getData()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * The check on auth "3000" happens before any intent is built, so without it only an error
         * toast appears. A null context skips startActivity.
         */
        fun launch(context: Context?, id: String) {
            if (!SPHelper.haveAuth("3000")) {
                IToast.err("您没有查看订单的权限")
                return
            }
            val intent = Intent(context, OrderInfoActivity::class.java)
            intent.putExtra("id", id)
            context?.startActivity(intent)
        }
    }
}
