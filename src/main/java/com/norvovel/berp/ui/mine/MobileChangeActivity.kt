/*
 * Collects a new mobile number, checks that it is non-empty and 11 characters long after trimming,
 * and submits it. A loading indicator covers the request. On success the number is saved under
 * "mobile" and the screen closes; on failure the server message is shown and the user stays on the
 * form.
 */
package com.norvovel.berp.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.SPHelper

/**
 * 修改手机号
 */
class MobileChangeActivity:BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("修改手机号",R.layout.a_mobilechange)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // The empty check runs before the length check so each case gets its own message. Only
            // the length is tested here, not the characters.
            if (findViewById<EditText>(R.id.et_oldpsd).text.trim().isEmpty()){
                IToast.err("请输入手机号")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_oldpsd).text.trim().length!=11){
                IToast.err("请输入正确的手机号")
                return@setOnClickListener
            }
            // Both callbacks hide the loading indicator, so it never stays up after a response.
            showLoading()
            HttpC.req(HttpC.createApi().changeMobile(findViewById<EditText>(R.id.et_oldpsd).text.trim().toString()),
                object:Respo<BaseResponse>{
                    override fun def(msg: String, code: Int) {
                        IToast.show(msg)
                        hideLoading()
                    }

                    override fun suc(t: BaseResponse, code: Int) {
                        // The field is read again at success time, so what gets stored is whatever
                        // the field holds when the response arrives.
                        SPHelper.putString("mobile", findViewById<EditText>(R.id.et_oldpsd).text.trim().toString())
                        IToast.show("修改成功")
                        hideLoading()
                        finish()
                    }

                })

        }
    }

    companion object{
        /**
         * A null context starts nothing.
         */
        fun launch(context: Context?){
            context?.startActivity(Intent(context,MobileChangeActivity::class.java))
        }
    }
}
