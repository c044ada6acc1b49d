/*
 * Changes the account password with a verification code fetched from the server. onCreate
 * pre-fills the phone field and wires two buttons. The code button calls sendVcode, keeps the
 * returned messageId and locks itself behind a 120-second countdown. The submit button runs
 * checkCode, which validates the form and then sends changePsd with that messageId, the code and
 * the old and new passwords. messageId is the only state shared by the two requests, so a code
 * must be requested before submitting.
 */
package com.norvovel.berp.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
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
import com.norvovel.berp.utils.SPHelper

class ChangePsdActivity : BaseActivity() {

    companion object {
        fun launch(context: Context?) {
            val intent = Intent(context, ChangePsdActivity::class.java)
            context?.startActivity(intent)
        }
    }

    /**
     * Stays null until a sendVcode call succeeds. Each later success overwrites it, so submit
     * sends the most recent one.
     */
    var messageId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("修改手机密码", R.layout.a_changepsd)
        // Pre-filled from the SPHelper key "mobile", or empty when that key is absent.
        findViewById<TextView>(R.id.et_changepsd_phone).setText(SPHelper.getString("mobile", ""))
        findViewById<TextView>(R.id.tv_changepsd_getvcode).setOnClickListener(object : OnnClickListener() {
            override fun onSingleClick(v: View?) {
                // Only the length is checked: more than 10 characters passes, so 11 characters are
                // accepted whatever they are, and 10 or fewer show the format toast.
                if (findViewById<TextView>(R.id.et_changepsd_phone).text.length > 10) {
                    HttpC.req(HttpC.createApi().sendVcode(findViewById<TextView>(R.id.et_changepsd_phone).text.toString()), object : Respo<VCodeBean> {
                        // A failed request is ignored here: no toast, messageId unchanged and the
                        // button not locked.
                        override fun def(msg: String, code: Int) {
                        }

                        override fun suc(t: VCodeBean, code: Int) {
                            messageId = t.data.messageId
                            makeSendBtChange()
                        }

                    })
                } else {
                    IToast.show("手机格式不正确")
                }
            }

        })

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkCode()
            }

        })

    }

    fun changePsd() {
    }

    /**
     * Locks the code button and counts down 120000 ms in 1000 ms ticks. onFinish restores the
     * text, the theme colour and clickability.
     */
    fun makeSendBtChange() {

        // Clickability is turned off before the timer starts, so no second request can be sent
        // while it runs.
        findViewById<TextView>(R.id.tv_changepsd_getvcode).isClickable = false
        findViewById<TextView>(R.id.tv_changepsd_getvcode).setTextColor(resources.getColor(R.color.cd))
        object : CountDownTimer(120000, 1000) {
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_changepsd_getvcode).text = "重新获取"
                findViewById<TextView>(R.id.tv_changepsd_getvcode).setTextColor(resources.getColor(R.color.theme_color))
                findViewById<TextView>(R.id.tv_changepsd_getvcode).isClickable = true

            }

            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left by integer division; for example, 119500 ms gives
                // "119s".
                findViewById<TextView>(R.id.tv_changepsd_getvcode).text = (millisUntilFinished / 1000).toString() + "s"

            }


        }.start()
    }

    /**
     * Runs the checks in order, and the first one that fails shows its toast and returns. Loading
     * appears only when all checks pass. The old password field is never checked for emptiness.
     */
    fun checkCode() {
        if (findViewById<EditText>(R.id.et_changepsd_vcode).text.length == 0) {
            IToast.show("请填写验证码")
            return
        }
        // Accepts lengths 6 to 12 inclusive: 5 or 13 characters fail.
        if (findViewById<EditText>(R.id.et_changepsd_newpsd).text.length < 6 || findViewById<EditText>(R.id.et_changepsd_newpsd).text.length > 12) {
            IToast.show("密码位数为6-12位")
            return
        }
        if (findViewById<EditText>(R.id.et_changepsd_newpsd).text.toString() != findViewById<EditText>(R.id.et_changepsd_surepsd).text.toString()) {
            IToast.show("上次输入密码不一致")
            return
        }
        // Checked after the field rules, so form errors are reported before a missing code
        // request.
        if (messageId == null){
            IToast.show("请获取验证码")
            return
        }

        showLoading()
        // messageId is non-null here because of the check above.
        HttpC.req(HttpC.createApi().changePsd(messageId!!,findViewById<EditText>(R.id.et_changepsd_vcode).text.toString(),findViewById<EditText>(R.id.et_changepsd_oldpsd).text.toString(),findViewById<EditText>(R.id.et_changepsd_newpsd).text.toString()),object :Respo<BaseResponse>{
            // hideLoading runs on both paths. On failure the server message is shown and the
            // screen stays open.
            override fun def(msg: String, code: Int) {
                IToast.show(msg)
                hideLoading()
            }

            override fun suc(t: BaseResponse, code: Int) {
                IToast.show("修改成功")
                hideLoading()
                finish()
            }

        })
    }
}
