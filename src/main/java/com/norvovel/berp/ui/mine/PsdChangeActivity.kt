/*
 * Lets the user set a new password for the account whose id arrives in the "id" intent extra,
 * which launch puts there. The submit listener first checks that the two input fields match. It
 * then shows a loading indicator and sends the id and new password through HttpC. Both callbacks
 * hide the indicator again: failure shows the server message, success closes the screen.
 */
package com.norvovel.berp.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast

class PsdChangeActivity : BaseActivity() {
    companion object {
        fun launch(c:Context?, id:String){
            var intent = Intent(c, PsdChangeActivity::class.java)
            intent.putExtra("id",id)
            c?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("修改密码", R.layout.a_psdchange)

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val newPsd = findViewById<EditText>(R.id.et_newpsd).text.toString()
                // The field read here, et_oldpsd, serves as the confirmation entry: if the two
                // texts differ, an error toast is shown and no request is sent.
                val conform = findViewById<EditText>(R.id.et_oldpsd).text.toString()
                if(newPsd!=conform){
                    IToast.err("两次输入不一样")
                    return
                }
                // The loading indicator shown here is hidden in both def and suc, so each outcome
                // of the request clears it.
                showLoading()
                // The id comes from the launch extra and is null if the activity was started
                // without it; the new password is read again from et_newpsd rather than reusing
                // newPsd.
                HttpC.req(HttpC.createApi().changeUserPsd(intent.getStringExtra("id"),findViewById<EditText>(R.id.et_newpsd).text.toString()),object : Respo<BaseResponse>{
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

        })

    }
}
