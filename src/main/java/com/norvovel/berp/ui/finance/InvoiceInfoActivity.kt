/*
 * Displays one invoice fetched by id and lets the user move it to its next status. launch passes
 * the id, onCreate stores it and calls getData, and getData requests the invoice and hands its
 * data to show. show picks which rows and which action button appear from the title type, the
 * invoice type and the status. The button confirms through sureOrder or voids through cancelOrder.
 * Each of those calls getData again on success, so the screen redraws from the server's new state.
 */
package com.norvovel.berp.ui.finance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.InvoiceInfoBean
import com.norvovel.berp.bean.OrderInvoiceBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.customer.CustomerInfoActivity
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.MyAlertDialog

class InvoiceInfoActivity : BaseActivity() {
    /**
     * Invoice id from the launching intent. getData, sureOrder and cancelOrder all read it, so
     * onCreate sets it before calling getData.
     */
    var id = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        id = intent.getStringExtra("id")
        setContentWithTitle("发票详情", R.layout.a_invoiceinfo)
        getData()
    }

    fun getData() {
        val req = HttpC.createApi().getInvoice(id)
        HttpC.req(req, object : Respo<InvoiceInfoBean> {
            override fun suc(t: InvoiceInfoBean, code: Int) {
                show(t.data)
            }

            // A failed load shows nothing and leaves the screen as it was.
            override fun def(msg: String, code: Int) {
            }
        })
    }

    /**
     * Every listener is set again and every field is overwritten on each call. setOnClickListener
     * replaces the earlier listener, so reloading after a status change does not stack click
     * handlers.
     */
    fun show(bean: OrderInvoiceBean) {
        findViewById<TextView>(R.id.tv_customer).setOnClickListener {
            CustomerInfoActivity.launch(
                this@InvoiceInfoActivity,
                bean.customerId
            )
        }
        findViewById<TextView>(R.id.tv_contacts_order).setOnClickListener {
            // The order list is serialized when the row is clicked, so ContactsOrderActivity gets
            // the orders from the latest show call.
            val json = Gson().toJson(bean.orderList)
            ContactsOrderActivity.launch(this@InvoiceInfoActivity, json)
        }
        findViewById<TextView>(R.id.tv_receiver).text = bean.receivingName
        findViewById<TextView>(R.id.tv_receive_mobile).text = bean.receivingMobile
        findViewById<TextView>(R.id.tv_receiv_address).text = bean.receivingAddress
        // For example, three orders gives the label, then 3, then the unit character.
        findViewById<TextView>(R.id.tv_contacts_info).text = "关联订单" + bean.orderList.size + "个"
        // An empty title type, or the one literal, hides the number, bank, account, address and
        // phone rows. Any other value shows all five. Both branches set every row, so a reload
        // never keeps an old visibility.
        if (TextUtils.isEmpty(bean.titleType) || "个人" == bean.titleType) {
            findViewById<LinearLayout>(R.id.ll_number).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_bank).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_account).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_address).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_mobile).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_number).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_bank).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_account).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_address).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_mobile).visibility = View.VISIBLE
        }
        // The email row is visible only for the two electronic invoice type literals. An empty
        // type and any other type both hide it.
        if (TextUtils.isEmpty(bean.invoiceType)) {
            findViewById<LinearLayout>(R.id.ll_email).visibility = View.GONE
        } else if ("增值税电子普通发票" == bean.invoiceType || "增值税电子专用发票" == bean.invoiceType) {
            findViewById<LinearLayout>(R.id.ll_email).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_email).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_customer).text = bean.customerName + "/" + bean.customerMobile
        findViewById<TextView>(R.id.tv_mobile).text = bean.businessTel
        findViewById<TextView>(R.id.tv_bank).text = bean.bank
        findViewById<TextView>(R.id.tv_email).text = bean.email
        findViewById<TextView>(R.id.tv_account).text = bean.bankAccount
        findViewById<TextView>(R.id.tv_address).text = bean.businessAddress
        findViewById<TextView>(R.id.tv_price).text = bean.total
        findViewById<TextView>(R.id.tv_content).text = bean.invoiceContent
        findViewById<TextView>(R.id.tv_fre).text = bean.taxNumber
        findViewById<TextView>(R.id.tv_title).text = bean.title
        findViewById<TextView>(R.id.tv_titletype).text = bean.titleType
        findViewById<TextView>(R.id.tv_invoicetype).text = bean.invoiceType
        // Status 0 hides the operator and cancel sections and shows only the confirm button, which
        // runs sureOrder after a dialog.
        if (bean.status == 0) {
            findViewById<TextView>(R.id.tv_status2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_do).visibility = View.GONE
            findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_submit).text = "确认已开"
            findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                // sureOrder runs only when the dialog's confirm button is pressed. Dismissing the
                // dialog does nothing.
                MyAlertDialog.Builder(this@InvoiceInfoActivity).setTitle("是否确定该发票")
                    .setSureClick(View.OnClickListener { sureOrder() }).create().show()
            }
        } else if (bean.status == 1) {
            findViewById<TextView>(R.id.tv_status2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_do).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_cancel).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_canceltime).visibility = View.GONE
            findViewById<TextView>(R.id.tv_creator).text = bean.operatorName
            findViewById<TextView>(R.id.tv_creatime).text = bean.operatorTime
            findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_submit).setText("是否作废")
            findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                MyAlertDialog.Builder(this@InvoiceInfoActivity).setTitle("是否作废该发票")
                    .setSureClick(View.OnClickListener { cancelOrder() }).create().show()
            }
        } else {
            findViewById<TextView>(R.id.tv_status2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_do).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_cancel).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_canceltime).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_creator).text = bean.operatorName
            findViewById<TextView>(R.id.tv_creatime).text = bean.operatorTime
            findViewById<TextView>(R.id.tv_canceler).text = bean.cancelUserName
            findViewById<TextView>(R.id.tv_canceltime).text = bean.cancelTime
            findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
        }
    }

    fun sureOrder() {
        // Sends the confirm request for the current id. On success it toasts and reloads through
        // getData, so show chooses its branch from the returned status.
        HttpC.req(HttpC.createApi().surelInvoice(id), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                IToast.show("确认成功")
                getData()
            }

            // On failure the request's message is shown as an error toast and the screen is not
            // reloaded.
            override fun def(msg: String, code: Int) {
                IToast.err(msg)
            }
        })
    }

    fun cancelOrder() {
        // Same flow as sureOrder but with the cancel endpoint. A success reloads the invoice, and
        // a failure only shows the error.
        HttpC.req(HttpC.createApi().cancelInvoice(id), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                IToast.show("取消成功")
                getData()
            }

            override fun def(msg: String, code: Int) {
                IToast.err(msg)
            }
        })
    }

    companion object {
        fun launch(context: Context?, id: String) {
            val intent = Intent(context, InvoiceInfoActivity::class.java)
            // onCreate reads this "id" extra back into the id field.
            intent.putExtra("id", id)
            context?.startActivity(intent)
        }
    }
}
