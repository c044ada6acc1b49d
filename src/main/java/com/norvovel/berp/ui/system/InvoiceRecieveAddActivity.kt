/*
 * Form for creating or editing one invoice-receiving address, with name, mobile and address
 * fields. The mode depends on how the screen was launched: the one-argument launch supplies no id,
 * so submit calls the add API, while the five-argument launch supplies the id and current values,
 * which prefill the fields and send submit to the change API. Submit checks the inputs in a fixed
 * order and shows only the first error. It shows a loading indicator during the request and
 * finishes on success, which lets the list screen reload in its onResume.
 */
package com.norvovel.berp.ui.system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.Lazys

/**
 * 收票地址新增
 */
class InvoiceRecieveAddActivity : BaseActivity() {
    /**
     * Replaced in onCreate by the "id" extra, so it is null when no id was passed. Null and empty
     * both mean create mode.
     */
    var id: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra("name")
        val mobile = intent.getStringExtra("mobile")
        val address = intent.getStringExtra("address")
        id = intent.getStringExtra("id")
        // The title depends only on whether a "name" extra exists, while the create-or-change
        // choice depends on id. The five-argument launch always sets both.
        setContentWithTitle(if (name == null) "新增收票信息" else "修改收票信息", R.layout.a_receive_add)
        // Limits passed to Lazys.setMaxNumber: 10 for name, 11 for mobile (the same 11 the submit
        // check requires), and 50 for address.
        Lazys.setMaxNumber(findViewById(R.id.et_name), 10)
        Lazys.setMaxNumber(findViewById(R.id.et_mobile), 11)
        Lazys.setMaxNumber(findViewById(R.id.et_address), 50)
        if (name != null) {
            findViewById<EditText>(R.id.et_name).setText(name)
        }
        if (mobile != null) {
            findViewById<EditText>(R.id.et_mobile).setText(mobile)
        }
        if (address != null) {
            findViewById<EditText>(R.id.et_address).setText(address)
        }

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(View.OnClickListener {
            // The checks run in order (name empty, mobile empty, mobile length not 11, address
            // empty), and each returns early. A 10-character mobile such as "1380013800" passes
            // the empty check and stops at the length check. Only length is checked; the
            // characters are not tested to be digits.
            if (findViewById<EditText>(R.id.et_name).getText().length == 0) {
                IToast.err("请填写收货人姓名")
                return@OnClickListener
            }
            if (findViewById<EditText>(R.id.et_mobile).getText().length == 0) {
                IToast.err("请填写收货人手机号")
                return@OnClickListener
            }
            if (findViewById<EditText>(R.id.et_mobile).getText().length != 11) {
                IToast.err("请填写正确的收货人手机号")
                return@OnClickListener
            }
            if (findViewById<EditText>(R.id.et_address).getText().length == 0) {
                IToast.err("请填写收货地址")
                return@OnClickListener
            }
            // Every callback below calls hideLoading, so the indicator is cleared on both success
            // and failure.
            showLoading()
            // TextUtils.isEmpty is true for both null and "", so either value takes the add path.
            if (TextUtils.isEmpty(id)) {
                HttpC.req(
                    HttpC.Companion.createApi().invoiceReceivingAdd(
                        findViewById<EditText>(R.id.et_name).getText().toString(),
                        findViewById<EditText>(R.id.et_mobile).getText().toString(),
                        findViewById<EditText>(R.id.et_address).getText().toString()
                    ), object : Respo<BaseResponse> {
                        override fun suc(res: BaseResponse, code: Int) {
                            IToast.show("添加成功")
                            hideLoading()
                            finish()
                        }

                        // On failure the server message is shown and the screen stays open,
                        // keeping the typed values so the user can retry.
                        override fun def(msg: String, code: Int) {
                            IToast.show(msg)
                            hideLoading()
                        }
                    })
            } else {
                HttpC.req(
                    HttpC.Companion.createApi().invoiceReceivingChange(
                        findViewById<EditText>(R.id.et_name).getText().toString(),
                        findViewById<EditText>(R.id.et_mobile).getText().toString(),
                        findViewById<EditText>(R.id.et_address).getText().toString(),
                        if (null == id) "" else id!!
                    ), object : Respo<BaseResponse> {
                        override fun suc(res: BaseResponse, code: Int) {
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
        })
    }

    companion object {
        /**
         * Opens the screen in create mode with no extras; if the context is null, nothing is
         * started.
         */
        fun launch(context: Context?) {
            val intent = Intent(context, InvoiceRecieveAddActivity::class.java)
            context?.startActivity(intent)
        }

        fun launch(
            context: Context?,
            id: String,
            name: String,
            mobile: String,
            address: String
        ) {
            val intent = Intent(context, InvoiceRecieveAddActivity::class.java)
            // These keys must match the ones read in onCreate, or the fields will not be prefilled
            // and the id will not reach the change call.
            intent.putExtra("name", name)
            intent.putExtra("id", id)
            intent.putExtra("mobile", mobile)
            intent.putExtra("address", address)
            context?.startActivity(intent)
        }
    }
}
