/*
 * The activity edits an order's invoice details. It is started for a result with a JSON-serialized
 * OrderInvoiceBean and refills the form from it in show. The user picks the invoice type and title
 * type from dialogs built on first use. Content and receiving address come from two other screens,
 * and their results arrive in onActivityResult. contentBean and recieveBean hold those picks until
 * submit validates the form, serializes a new bean into the launching intent and returns result
 * code 200.
 */
package com.norvovel.berp.ui.neworder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.DialogBean
import com.norvovel.berp.bean.OrderInvoiceBean
import com.norvovel.berp.bean.ReceivListBean
import com.norvovel.berp.ui.common.SelectInvoiceContentActivity
import com.norvovel.berp.ui.common.SelectRecieveActivity
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.CustomSelectDialog

import kotlinx.android.synthetic.main.a_order_invoice.*

class OrderInvoiceActivity : BaseActivity() {
    // Passed to SelectRecieveActivity.launch when the receive row is tapped.
    var customerId: String = ""
    // Created on the first tap and reused on later taps, so its list and callback are built only
    // once.
    var invoiceDialog: CustomSelectDialog<DialogBean>? = null
    var titleDialog: CustomSelectDialog<DialogBean>? = null
    // Null means no content is held. Submit always requires this, and requires recieveBean only
    // for the types checked against it there.
    var contentBean: ReceivListBean.DataBean? = null
    var recieveBean: ReceivListBean.DataBean? = null

    // Filled in onCreate. The order of the adds is the order of entries passed to the dialog.
    var invoiceType = mutableListOf<DialogBean>()
    var titleType = mutableListOf<DialogBean>()
    companion object {
        // Request code the caller sees in its own onActivityResult. This class never compares
        // against it.
        const val SELECT_INVOICE = 3290

        const val TYPE_0 = "增值税电子普通发票"
        const val TYPE_1 = "增值税纸质普通发票"
        const val TYPE_2 = "增值税电子专用发票"
        const val TYPE_3 = "增值税纸质专用发票"

        const val TITLE_0 = "个人"
        const val TITLE_1 = "企业"

        // json must parse as an OrderInvoiceBean. A true haveSave hides the no-invoice button.
        fun launch(context: Activity?, json: String,customerId:String,haveSave:Boolean) {
            val intent = Intent(context, OrderInvoiceActivity::class.java)
            intent.putExtra("json", json)
            intent.putExtra("customerId", customerId)
            intent.putExtra("haveSave", haveSave)
            context?.startActivityForResult(intent, SELECT_INVOICE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("开具发票",R.layout.a_order_invoice)
        customerId = intent.getStringExtra("customerId")
        // INVISIBLE rather than GONE, so the hidden button still takes up its layout space.
        if(intent.getBooleanExtra("haveSave",false)){
            tv_no_invoice.visibility = View.INVISIBLE
        }else{
            tv_no_invoice.visibility = View.VISIBLE
        }
        invoiceType.add(DialogBean(TYPE_0))
        invoiceType.add(DialogBean(TYPE_1))
        invoiceType.add(DialogBean(TYPE_2))
        invoiceType.add(DialogBean(TYPE_3))

        titleType.add(DialogBean(TITLE_0))
        titleType.add(DialogBean(TITLE_1))

        tv_content.setOnClickListener { SelectInvoiceContentActivity.launch(this, "") }
        ll_receive.setOnClickListener { SelectRecieveActivity.launch(this, customerId) }
        tv_invoicetype.setOnClickListener {
            // Taps after the first show the same dialog instance again.
            if(invoiceDialog == null){
                invoiceDialog = CustomSelectDialog(context,false,"请选择票据类型",
                    invoiceType) { bean ->
                    tv_invoicetype.text = bean.name
                    // TYPE_0 and TYPE_2 show the email row; the other two types show the receive
                    // row. Switching type does not clear the hidden field's text or recieveBean.
                    if(bean.name == TYPE_0 || bean.name == TYPE_2){
                        ll_email.visibility = View.VISIBLE
                        ll_receive.visibility = View.GONE
                    }else{
                        ll_email.visibility = View.GONE
                        ll_receive.visibility = View.VISIBLE
                    }
                }
                invoiceDialog?.show()
            }else{
                invoiceDialog?.show()
            }
        }
        tv_titletype.setOnClickListener {
            if(titleDialog == null){
                titleDialog = CustomSelectDialog(context,false,"请选择抬头类型",titleType) { bean ->
                        tv_titletype.text = bean.name
                        // The personal title hides the company rows, but their EditText contents
                        // remain and are still copied into the bean on submit.
                        if(bean.name == TITLE_0){
                            ll_number.visibility = View.GONE
                            ll_bank.visibility = View.GONE
                            ll_account.visibility = View.GONE
                            ll_address.visibility = View.GONE
                            ll_mobile.visibility = View.GONE
                        }else{
                            ll_number.visibility = View.VISIBLE
                            ll_bank.visibility = View.VISIBLE
                            ll_account.visibility = View.VISIBLE
                            ll_address.visibility = View.VISIBLE
                            ll_mobile.visibility = View.VISIBLE
                        }
                }
                titleDialog?.show()
            }else{
                titleDialog?.show()
            }
        }
        // Returns a freshly constructed bean with no fields set by this code. Because the
        // launching intent is reused, the customerId and haveSave extras travel back with it.
        tv_no_invoice.setOnClickListener {
            val bean = OrderInvoiceBean()
            intent.putExtra("json",Gson().toJson(bean))
            setResult(200,intent)
            finish()
        }

        tv_submit.setOnClickListener {
            // Checks run top to bottom, and only the first failing one shows its message. Example:
            // TYPE_1 with a filled title and no address stops at the address check, so the tax
            // number is not checked yet.
            when {
               contentBean == null -> IToast.err("请选择发票内容")
                tv_titletype.text.isEmpty() -> IToast.err("请选择抬头类型")
                tv_invoicetype.text.isEmpty() -> IToast.err("请选择票据类型")
                et_title.text.isEmpty() -> IToast.err("请输入发票抬头")
                // TYPE_0 and TYPE_2 contain this substring; TYPE_1 and TYPE_3 contain the one
                // checked on the next line.
                tv_invoicetype.text.toString().contains("电子") && et_email.text.isEmpty() -> IToast.err("请输入邮箱")
                tv_invoicetype.text.toString().contains("纸质") && recieveBean == null -> IToast.err("请选择收票地址")
                // A tax number is required only when the title type is TITLE_1.
                tv_titletype.text.toString().contains(TITLE_1) && et_number.text.isEmpty() -> IToast.err("请输入税号")
                else ->{
                    // Every text field is copied whether or not its row is visible.
                    val bean = OrderInvoiceBean()
                    bean.bank = et_bank.text.toString()
                    bean.email = et_email.text.toString()
                    bean.bankAccount = et_account.text.toString()
                    bean.businessAddress = et_address.text.toString()
                    bean.businessTel = et_mobile.text.toString()
                    bean.invoiceContentId = contentBean?.id
                    bean.invoiceContent = contentBean?.invoiceContent
                    bean.taxNumber = et_number.text.toString()
                    // An address held from an earlier paper-type selection is still copied even if
                    // an electronic type is now chosen.
                    if(recieveBean != null){
                        bean.receivingMobile = recieveBean?.mobile
                        bean.receivingAddress = recieveBean?.address
                        bean.receivingName = recieveBean?.name
                    }
                    bean.title = et_title.text.toString()
                    bean.invoiceType = tv_invoicetype.text.toString()
                    bean.titleType = tv_titletype.text.toString()
                    // The result JSON overwrites the input JSON under the same key in the same
                    // intent.
                    intent.putExtra("json",Gson().toJson(bean))
                    setResult(200,intent)
                    finish()
                }
            }
        }

        // Parsed and shown only after all listeners are set, so show can fill the fields and pick
        // fields in one pass.
        var json = intent.getStringExtra("json")
        val bean = Gson().fromJson(json,OrderInvoiceBean::class.java)
        show(bean)
    }

    // Fills the form from previously entered invoice data
    fun show(bean:OrderInvoiceBean){
        // An empty or personal title type hides the company rows; any other value shows them.
        if(TextUtils.isEmpty(bean.titleType) || bean.titleType == TITLE_0){
            ll_number.visibility = View.GONE
            ll_bank.visibility = View.GONE
            ll_account.visibility = View.GONE
            ll_address.visibility = View.GONE
            ll_mobile.visibility = View.GONE
        }else{
            ll_number.visibility = View.VISIBLE
            ll_bank.visibility = View.VISIBLE
            ll_account.visibility = View.VISIBLE
            ll_address.visibility = View.VISIBLE
            ll_mobile.visibility = View.VISIBLE
        }

        // With no saved type, both the email and receive rows stay hidden until the user picks a
        // type.
        if(TextUtils.isEmpty(bean.invoiceType)){
            ll_email.visibility = View.GONE
            ll_receive.visibility = View.GONE
        }else{
            if(bean.invoiceType == TYPE_0 || bean.invoiceType == TYPE_2){
                ll_email.visibility = View.VISIBLE
                ll_receive.visibility = View.GONE
            }else{
                ll_email.visibility = View.GONE
                ll_receive.visibility = View.VISIBLE
                // For paper types, recieveBean is rebuilt from the saved fields so that submit's
                // address check passes without picking an address again.
                tv_recieve.text = "${bean.receivingName},${bean.receivingMobile},${bean.receivingAddress}"
                recieveBean = ReceivListBean.DataBean()
                recieveBean!!.address = bean.receivingAddress
                recieveBean!!.mobile = bean.receivingMobile
                recieveBean!!.name = bean.receivingName
            }
        }

        et_bank.setText(bean.bank)
        et_email.setText(bean.email)
        et_account.setText(bean.bankAccount)
        et_address.setText(bean.businessAddress)
        et_mobile.setText(bean.businessTel)
        // contentBean is rebuilt only when a saved id exists. Otherwise it stays null and submit
        // demands that content be picked.
        if (!TextUtils.isEmpty(bean.invoiceContentId)) {
            contentBean = ReceivListBean.DataBean()
            contentBean!!.id = (bean.invoiceContentId)
            contentBean!!.invoiceContent = bean.invoiceContent
        }

        // Set even when no content id was saved.
        tv_content.text = bean.invoiceContent

        et_number.setText(bean.taxNumber)
        et_title.setText(bean.title)
        // These labels are what submit's isEmpty and contains checks read, so restoring them
        // restores the chosen types.
        tv_titletype.text = bean.titleType
        tv_invoicetype.text = bean.invoiceType
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only result code 200 with data is handled. Cancellation or any other code leaves the
        // held picks unchanged.
        if(resultCode == 200 && data != null){
            if(requestCode == SelectInvoiceContentActivity.INVOICE_SELECT){
                // The whole content pick is replaced by the returned JSON.
                contentBean = Gson().fromJson(data.getStringExtra("json"),ReceivListBean.DataBean::class.java)
                tv_content.text = contentBean?.invoiceContent
            }
            // Independent of the content branch; each request code updates only its own holder and
            // label.
            if(requestCode == SelectRecieveActivity.SELECT_RECIEVE){
                recieveBean = Gson().fromJson(data.getStringExtra("json"),ReceivListBean.DataBean::class.java)
                tv_recieve.text = "${recieveBean?.name},${recieveBean?.mobile},${recieveBean?.address}"
            }
        }
        // super is called after this class handles the result.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
