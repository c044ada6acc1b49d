/*
 * Resets a forgotten password in two phone-verified steps: requesting a code, then submitting the
 * new password. Tapping tv_sendvcode asks the server to send a code to the entered mobile. On
 * success it stores the returned messageId and starts a 120-second cooldown on that button.
 * Tapping tv_regist_submit runs checkCode, which validates the form locally and sends the mobile,
 * messageId, code and new password together; success closes the screen. messageId is the state
 * linking the two steps, so a reset is only sent after a code request has succeeded.
 */
package com.norvovel.berp.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.VCodeBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.OnnClickListener
import kotlinx.android.synthetic.main.a_forgetpsd.*

class ForgetPsdActivity : BaseActivity() {


    // Null until a code request succeeds; checkCode refuses to submit while it is still null.
    var messageId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentWithTitle("忘记密码", R.layout.a_forgetpsd)

        val sp = SpannableString("已有账号？去登录")

        sp.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.theme_color)),
            5,
            sp.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )

        tv_regist_submit.setOnClickListener(object : OnnClickListener() {
            override fun onSingleClick(v: View?) {

                checkCode()
            }
        })


        tv_sendvcode.setOnClickListener(object : OnnClickListener() {
            override fun onSingleClick(v: View?) {

                // Only the length is checked: more than 10 characters passes, so an 11-digit
                // number is sent and a 10-digit one gets a toast.
                if (et_regist_mobile.text.length>10){


                    HttpC.req(
                        HttpC.createApi().sendVcode(et_regist_mobile.text.toString()), object : Respo<VCodeBean> {
                            override fun suc(t: VCodeBean, code: Int) {
                                // Kept for the later reset call, which sends this id back together
                                // with the typed code.
                                messageId=t.data.messageId
                                makeSendBtChange()
                            }

                            override fun def(msg: String, code: Int) {

                            }

                        }
                    )


                }else{

                    IToast.show("手机格式不正确")
                }
            }
        })

    }


    //断检密码
    fun checkCode() {

        if (et_regist_mobile.text.isEmpty()) {

            IToast.show("请填写手机号")
            return
        }
        if (et_regist_vcode.text.isEmpty()) {

            IToast.show("请填写验证码")
            return
        }
        if (et_regist_psd.text.isEmpty()) {

            IToast.show("请填写密码")
            return
        }
        if (et_regist_psd2.text.isEmpty()) {

            IToast.show("请填写确认密码")
            return
        }
        // Both bounds are inclusive: 6 and 12 characters pass, while 5 or 13 fail.
        if (et_regist_psd.text.length < 6 || et_regist_psd.text.length > 12) {

            IToast.show("密码位数为6-12位")
            return
        }
        if (et_regist_psd.text.toString() != et_regist_psd2.text.toString()) {

            IToast.show("两次输入密码不一致")
            return
        }

        // Checked after the field checks, so missing or invalid input is reported before the
        // reminder to request a code.
        if (messageId == null) {

            IToast.show("请获取验证码")
            return
        }




        // The mobile, code and password are trimmed before sending, and messageId is non-null
        // after the check above.
        HttpC.req(
            HttpC.createApi().forgetPsd(
                et_regist_mobile.text.trim().toString(), messageId!!, et_regist_vcode.text.trim().toString(), et_regist_psd.text.trim().toString()
            ), object : Respo<BaseResponse> {
                override fun suc(t: BaseResponse, code: Int) {

                    IToast.show("新密码设置成功")

                    finish()
                }

                override fun def(msg: String, code: Int) {

                    IToast.err(msg)
                }

            }
        )


    }


    fun regist() {

    }


    // Disables the button and greys it for 120 seconds, ticking once per second, then restores the
    // theme color and makes it clickable again.
    fun makeSendBtChange() {
        tv_sendvcode.isClickable = false
        tv_sendvcode.setTextColor(resources.getColor(R.color.cd))
        object : CountDownTimer(120000, 1000) {
            //countDownInterval 是回调onTick方法的时间间隔 millisInFuture 是定时器的总时间长
            override fun onTick(millisUntilFinished: Long) {

                // Integer division truncates, so 119999 ms left shows as 119s.
                tv_sendvcode.text = "${millisUntilFinished / 1000}s"

            }

            override fun onFinish() {
                tv_sendvcode.text = "重新获取"
                tv_sendvcode.setTextColor(resources.getColor(R.color.theme_color))
                tv_sendvcode.isClickable = true
            }

        }.start()
    }


    companion object {
        fun launch(context: Context?) {

            val intent = Intent(context, ForgetPsdActivity::class.java)

            context?.startActivity(intent)
        }
    }


}
