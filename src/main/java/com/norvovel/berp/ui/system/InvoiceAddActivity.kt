/*
 * Collects an invoice content name and a remark, then sends them to the server as either a new
 * entry or an update to an existing one. The screen runs in add mode when no id extra arrives. It
 * runs in edit mode when the second launch overload fills the id, name and des extras, which also
 * prefill the two fields. Submitting shows loading and issues one request through HttpC. The suc
 * callback hides loading and finishes the screen, while def keeps it open and shows the message.
 */
package com.norvovel.berp.ui.system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast

class InvoiceAddActivity : BaseActivity() {
    /**
     * Becomes null when the activity starts without an id extra, because getStringExtra replaces
     * the empty default; both null and empty select the add request below.
     */
    var id: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra("name")
        val mobile = intent.getStringExtra("des")
        id = intent.getStringExtra("id")
        // The title mode depends on the name extra while the request mode depends on id; each
        // launch overload sets both or neither, so the two always agree.
        setContentWithTitle(if (name == null) "新增发票内容" else "修改发票内容", R.layout.a_invoice_add)
        if (name != null) findViewById<EditText>(R.id.et_name).setText(name)
        if (mobile != null) findViewById<EditText>(R.id.et_remark).setText(mobile)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Only the name is required; an empty remark is sent as an empty string.
            if (findViewById<EditText>(R.id.et_name).text.isEmpty()) {
                IToast.err("请填写完整")
            } else {
                showLoading()
                // Example: launch(context) leaves id null, so invoiceAdd runs; launch(context,
                // "7", ...) makes id "7", so invoiceUpdate runs, and id!! cannot fail because of
                // this check.
                if (TextUtils.isEmpty(id)) {
                    HttpC.req(HttpC.createApi().invoiceAdd(
                        findViewById<EditText>(R.id.et_name).text.toString(),
                        findViewById<EditText>(R.id.et_remark).text.toString(),
                    ), object : Respo<BaseResponse> {
                        override fun suc(t: BaseResponse, code: Int) {
                            IToast.show("添加成功")
                            hideLoading()
                            // Closing the form returns to whichever screen launched it.
                            finish()
                        }

                        // On failure the form stays open with its text kept, so the user can
                        // submit again.
                        override fun def(msg: String, code: Int) {
                            IToast.show(msg)
                            hideLoading()
                        }

                    })
                } else {
                    HttpC.req(HttpC.createApi().invoiceUpdate(
                        id!!,
                        findViewById<EditText>(R.id.et_name).text.toString(),
                        findViewById<EditText>(R.id.et_remark).text.toString(),
                    ), object : Respo<BaseResponse> {
                        override fun suc(t: BaseResponse, code: Int) {
                            IToast.show("修改成功")
                            hideLoading()
                            finish()
                        }

                        override fun def(msg: String, code: Int) {
                            IToast.show(msg)
                            hideLoading()
                        }

                    })
                }
            }
        }
    }

    companion object {
        fun launch(context: Context?) {
            val intent = Intent(context, InvoiceAddActivity::class.java)
            context?.startActivity(intent)
        }

        /**
         * The mobile parameter is stored under the des key, which onCreate reads into the remark
         * field.
         */
        fun launch(context: Context?, id: String, name: String, mobile: String) {
            val intent = Intent(context, InvoiceAddActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("id", id)
            intent.putExtra("des", mobile)
            context?.startActivity(intent)
        }
    }

}
