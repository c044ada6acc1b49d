/*
 * Shows an order passed in as JSON and sends its confirmation. launch puts the order JSON and its
 * id into the intent extras under "json" and "id", and onCreate reads both back. onCreate fills
 * the text views from the parsed OrderBean and wires the submit button. The confirm request
 * carries only the id. On success an OrderChangeEvent goes out on the default EventBus before the
 * screen closes.
 */
package com.norvovel.berp.ui.neworder

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.OrderBean
import com.norvovel.berp.bean.event.OrderChangeEvent
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast

import kotlinx.android.synthetic.main.a_order_sure.*

import org.greenrobot.eventbus.EventBus

/**
 * Confirmation of an order waiting for it (status 1): shows the order passed as JSON and confirms
 * it; the order screen reloads through OrderChangeEvent.
 */
class OrderSureActivity : BaseActivity() {

    companion object {
        /**
         * Both extras must be set here because onCreate reads them by these exact keys; a null
         * context starts nothing.
         */
        fun launch(context: Context?, json: String, id: String) {
            val intent = Intent(context, OrderSureActivity::class.java)
            intent.putExtra("json", json)
            intent.putExtra("id", id)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("确认订单", R.layout.a_order_sure)
        // A missing id becomes an empty string, which is then sent as orderId.
        val id = intent.getStringExtra("id") ?: ""
        val bean = Gson().fromJson(intent.getStringExtra("json"), OrderBean::class.java)
        tv_customer.text = bean.customerName + "/" + bean.customerMobile + "/" + bean.customerBusinessName
        tv_order_recieve.text = bean.customerReceivingName + "," + bean.customerReceivingMobile + "," + bean.customerReceivingAddress
        tv_products.text = bean.orderProductList?.joinToString("\n") {
            // Each product gets one line. stripTrailingZeros drops zero decimals, so a count of
            // 2.000 shows as 2, and toPlainString keeps values out of exponent form.
            it.name + "/" + it.factoryModel + "  ¥" + it.price?.toPlainString() + " × " + it.productNumber?.stripTrailingZeros()?.toPlainString() + it.productUnit
        } ?: ""
        tv_totalprice.text = "¥${bean.totalPrice}"
        tv_payprice.text = "¥${bean.payablePrice}"
        tv_order_note.text = bean.note1
        tv_submit.setOnClickListener {
            showLoading()
            HttpC.req(HttpC.createApi().confirmOrder(hashMapOf<String, Any>("orderId" to id)), object : Respo<BaseResponse> {
                override fun suc(t: BaseResponse, code: Int) {
                    hideLoading()
                    IToast.show("订单已确认")
                    // The event is posted before finish, so any subscriber can reload as this
                    // screen closes. On failure the screen stays open and the button can be tapped
                    // again.
                    EventBus.getDefault().post(OrderChangeEvent())
                    finish()
                }

                override fun def(msg: String, code: Int) {
                    hideLoading()
                    IToast.err(msg)
                }
            })
        }
    }
}
