/*
 * Fetches one invoice record by the "id" intent extra and fills a detail layout with it. onCreate
 * calls getData, and a successful response passes its data to show. show uses the title type and
 * invoice type strings, compared against the companion constants, to decide which optional rows
 * are visible. It then writes every field into its view. A failed request is ignored, so the
 * layout keeps its inflated defaults.
 */
package com.norvovel.berp.ui.neworder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.InvoiceInfoBean
import com.norvovel.berp.bean.OrderInvoiceBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC

class InvoiceInfoShowActivity : BaseActivity() {
    companion object {
        /**
         * Possible titleType values; show only compares against TITLE_0, so any other non-empty
         * value counts as the non-personal case.
         */
        const val TITLE_0 ="个人"
        const val TITLE_1 ="企业"
        /**
         * Possible invoiceType values; in show, only TYPE_0 and TYPE_2 make the email row visible.
         */
        const val TYPE_0 ="增值税电子普通发票"
        const val TYPE_1 ="增值税纸质普通发票"
        const val TYPE_2 ="增值税电子专用发票"
        const val TYPE_3 ="增值税纸质专用发票"
        fun launch(c: Activity?,id:String){
            var intent = Intent(c, InvoiceInfoShowActivity::class.java)
            intent.putExtra("id",id)
            c?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("发票详情", R.layout.a_invoice_info)
        getData()
    }
    /**
     * Requests the invoice for the "id" extra; only a successful response reaches show, with the
     * bean's data field.
     */
    fun getData(){
        HttpC.req(HttpC.createApi().getInvoice(intent.getStringExtra("id")),object:
            Respo<InvoiceInfoBean> {
            // Failures are ignored: no message is shown and the screen stays unfilled.
            override fun def(msg: String, code: Int) {

            }

            override fun suc(t: InvoiceInfoBean, code: Int) {
                show(t.data)
            }
        })
    }
    /**
     * Sets row visibility from the two type strings first, then fills every field.
     */
    fun show(bean: OrderInvoiceBean){
        bean.let {
            // The tax number, bank, account, address and phone rows appear only for a non-empty
            // title type other than TITLE_0; for example "企业" shows them, while "个人" or an empty
            // value hides them.
            if(!TextUtils.isEmpty(it.titleType)&&TITLE_0!=it.titleType) {
                findViewById<LinearLayout>(R.id.ll_number).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_bank).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_account).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_address).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_mobile).visibility = View.VISIBLE
            }
            else{
                findViewById<LinearLayout>(R.id.ll_number).visibility =View.GONE
                findViewById<LinearLayout>(R.id.ll_bank).visibility =View.GONE
                findViewById<LinearLayout>(R.id.ll_account).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_address).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_mobile).visibility = View.GONE
            }

            // With no invoice type, both the email and receive rows are hidden; ll_receive ends up
            // GONE in every branch of this block.
            if(TextUtils.isEmpty(it.invoiceType)){
                findViewById<LinearLayout>(R.id.ll_email).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_receive).visibility = View.GONE

            }else{
                // For example TYPE_0 or TYPE_2 shows the email row, while TYPE_1 or TYPE_3 hides
                // it.
                if(it.invoiceType==TYPE_0||it.invoiceType==TYPE_2){
                    findViewById<LinearLayout>(R.id.ll_email).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_receive).visibility = View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.ll_email).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_receive).visibility = View.GONE
                }
            }


            // All fields are filled whatever their visibility, so hidden rows still hold the
            // record's values.
            findViewById<EditText>(R.id.et_bank).setText(it.bank)
            findViewById<EditText>(R.id.et_email).setText(it.email)
            findViewById<EditText>(R.id.et_account).setText(it.bankAccount)
            findViewById<EditText>(R.id.et_address).setText(it.businessAddress)
            findViewById<EditText>(R.id.et_mobile).setText(it.businessTel)
            findViewById<TextView>(R.id.tv_content).setText(it.invoiceContent)
            findViewById<EditText>(R.id.et_number).setText(it.taxNumber)
            findViewById<TextView>(R.id.et_title).setText(it.title)
            findViewById<TextView>(R.id.tv_titletype).text = it.titleType
            findViewById<TextView>(R.id.tv_invoicetype).text = it.invoiceType

        }

    }
}
