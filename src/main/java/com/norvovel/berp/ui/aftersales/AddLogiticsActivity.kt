/*
 * Lets the user attach a tracking number to one after-sale record and reports success back to the
 * screen that opened it. The record arrives as JSON in the launching intent and is parsed in
 * onCreate. submit() later reads the record's id from it. A successful post sets RESULT_OK and
 * finishes, and AfterSaleMessageActivity reloads when it sees that result. A failed post shows the
 * message and keeps this screen open.
 */
package com.norvovel.berp.ui.aftersales

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.AfterSaleBean
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast

class AddLogiticsActivity : BaseActivity()
{

    var bean: AfterSaleBean? = null
    companion object
    {
        /**
         * 开启页面
         */
        fun start(context: Activity,json:String?)
        {
            val intent = Intent(context, AddLogiticsActivity::class.java)
            intent.putExtra("json", json)
            // Request code 3003 is the value AfterSaleMessageActivity.onActivityResult checks
            // before it reloads its message list.
            context.startActivityForResult(intent,3003)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("新增物流信息", R.layout.a_addlogitis)
        // Gson returns null for a null string, so submit() relies on start() having been given
        // JSON for bean!!.
        bean = Gson().fromJson(getIntent().getStringExtra("json"), AfterSaleBean::class.java)


        this.findViewById<TextView>(R.`id`.tv_submit).setOnClickListener { submit() }


    }

    private fun submit() {

        val etTrackingNo = findViewById<EditText>(R.`id`.et_newpsd)
        // Only a zero-length field is rejected, so text made only of spaces is still sent.
        if (etTrackingNo .length() == 0) {
            IToast.err("请输入快递单号")
            return
        }

        // The loading indicator is hidden only on failure, because on success finish() closes the
        // screen.
        showLoading()

        val params = HashMap<String, String>()

        params.put("afterSaleId", bean!!.id)
        params.put("message", etTrackingNo.getText() .toString())
        // The type is always "2" here, while AfterSaleMessageActivity.submit sends 1 or 3.
        params.put("messageType", "2")


        HttpC.req(HttpC.createApi().addMessage(params), object : Respo<BaseResponse> {
            override fun suc(o: BaseResponse, code: Int) {
                IToast.show("添加成功")
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun def(msg: String, code: Int) {
                IToast.show(msg)
                hideLoading()
            }
        })

    }


}
