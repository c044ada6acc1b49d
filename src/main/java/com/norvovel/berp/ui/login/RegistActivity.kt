/*
 * Runs a registration screen that collects a mobile number, company name, contact name,
 * verification code and a password typed twice, then sends them to the register API. Pressing the
 * send-code button requests a code for the number and stores the returned messageId. That id ties
 * the later register request to the sent code, so submitting is refused until one exists. After
 * each successful send, a two-minute countdown blocks the button. Submitting runs checkCode, which
 * checks the fields in a fixed order and shows a toast only for the first failure.
 */
package com.norvovel.berp.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.VCodeBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.OnnClickListener

class RegistActivity : BaseActivity() {


    companion object {
        /**
         * With a null context no intent is started, because startActivity is called through a safe
         * call.
         */
        fun launch(context: Context?) {
            val intent = Intent(context, RegistActivity::class.java)
            context?.startActivity(intent)
        }
    }

    /**
     * Set only when a sendVcode request succeeds, so it stays null until then; a later send
     * replaces it with the newest id.
     */
    var messageId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_regist)

        findViewById<TextView>(R.id.tv_regist_back).setOnClickListener {
            finish()
        }

        val str = SpannableString("已有账号？去登录")
        // The span runs from index 5 to the end of the eight-character prompt, so only its last
        // three characters ("去登录", "go log in") take the theme color.
        str.setSpan(ForegroundColorSpan(resources.getColor(R.color.theme_color)), 5, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_regist_login).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_regist_login).apply {
            text = str
        }
        findViewById<TextView>(R.id.tv_regist_submit).setOnClickListener(object : OnnClickListener() {
            override fun onSingleClick(v: View?) {
                checkCode()
            }
        })


        findViewById<TextView>(R.id.tv_sendvcode).setOnClickListener(object : OnnClickListener() {
            override fun onSingleClick(v: View?) {
                // Only input longer than 10 characters, so 11 or more, is sent. The text is not
                // trimmed at this point.
                if (findViewById<EditText>(R.id.et_regist_mobile).text.length > 10) {
                    HttpC.req(HttpC.createApi().sendVcode(findViewById<EditText>(R.id.et_regist_mobile).text.toString()), object : Respo<VCodeBean> {
                        override fun suc(t: VCodeBean, code: Int) {
                            messageId = t.data.messageId
                            makeSendBtChange()
                        }
                        override fun def(msg: String, code: Int) {
                        }
                    })
                } else {
                    IToast.show("手机格式不正确")
                }
            }
        })


    }

    fun makeSendBtChange() {
        findViewById<TextView>(R.id.tv_sendvcode).isClickable = false
        findViewById<TextView>(R.id.tv_sendvcode).setTextColor(resources.getColor(R.color.cd))
        // The total is 2 * 60 * 1000 = 120000 ms, with a tick every 1000 ms. For example, 45500 ms
        // left shows "45s", because integer division drops the fraction.
        object : CountDownTimer(2 * 60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_sendvcode).text = (millisUntilFinished / 1000).toString() + "s"
            }

            // Puts the label, color and clickability back so the user can ask for another code.
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_sendvcode).text = "重新获取"
                findViewById<TextView>(R.id.tv_sendvcode).setTextColor(resources.getColor(R.color.theme_color))
                findViewById<TextView>(R.id.tv_sendvcode).isClickable = true
            }
        }.start()
    }

    fun regist() {

    }

    /**
     * The order is: empty-field checks, then a password length of 6–12 on the untrimmed text, then
     * a match between both passwords, then a stored messageId. Each failure shows a toast and
     * returns before any request is made.
     */
    fun checkCode() {
        if (findViewById<EditText>(R.id.et_regist_mobile).text!!.isEmpty()) {
            IToast.show("请填写手机号")
            return
        }

        if (findViewById<EditText>(R.id.et_regist_company).text!!.isEmpty()) {
            IToast.show("请填写厂商名称")
            return
        }

        if (findViewById<EditText>(R.id.et_regist_contacts).text!!.isEmpty()) {
            IToast.show("请填写姓名")
            return
        }

        if (findViewById<EditText>(R.id.et_regist_vcode).text!!.isEmpty()) {
            IToast.show("请填写验证码")
            return
        }

        if (findViewById<EditText>(R.id.et_regist_psd).text!!.isEmpty()) {
            IToast.show("请填写密码")
            return
        }

        if (findViewById<EditText>(R.id.et_regist_psd2).text!!.isEmpty()) {
            IToast.show("请填写确认密码")
            return
        }

        if (findViewById<EditText>(R.id.et_regist_psd).text.length < 6 || findViewById<EditText>(R.id.et_regist_psd).text.length > 12) {
            IToast.show("密码位数为6-12位")
            return
        }

        if (findViewById<EditText>(R.id.et_regist_psd).text.toString() != findViewById<EditText>(R.id.et_regist_psd2).text.toString()
        ) {
            IToast.show("两次输入密码不一致")
            return
        }

        // Submitting requires a prior successful code send, because the server request needs the
        // id that the send returned.
        if (messageId == null) {
            IToast.show("请获取验证码")
            return
        }

        // All text values are trimmed before sending. The company field goes under "name". The
        // messageId!! cannot throw here, because of the null check above.
        HttpC.req(HttpC.createApi().register(hashMapOf("contactPerson" to findViewById<EditText>(R.id.et_regist_contacts).text.trim().toString(),
                "mobile" to findViewById<EditText>(R.id.et_regist_mobile).text.trim().toString(),
                "messageId" to messageId!!,
                "code" to findViewById<EditText>(R.id.et_regist_vcode).text.trim().toString(),
                "name" to findViewById<EditText>(R.id.et_regist_company).text.trim().toString(),
                "pwd" to findViewById<EditText>(R.id.et_regist_psd).text.trim().toString()

        )), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                // The toast says the review result will reach the user's phone by SMS within three
                // working days. The screen then closes.
                IToast.show("提交注册申请后，审核结果将在3个工作日内以短信的形式发送至您的手机，请注意查收")
                finish()
            }

            override fun def(msg: String, code: Int) {
                IToast.err(msg)
            }
        })
    }

}
