/*
 * Shows and edits the company record. onCreate calls getData, whose success fills four fields from
 * the server's manufacturer data. Submit requires three of those fields to be non-empty, then
 * sends manufacturerUpdate and closes the screen on success. The fetch and the update are separate
 * requests, and only the update's outcome ends the screen.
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
import com.norvovel.berp.bean.ManufacturerInfoBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast

class ChangeYiyeActivity : BaseActivity() {

    companion object {
        fun launch(context: Context?) {
            val intent = Intent(context, ChangeYiyeActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("企业信息", R.layout.a_changqiye)

        getData()

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The system-name field has no check, so it may be sent empty.
                if (findViewById<EditText>(R.id.et_name).text.length == 0) {
                    IToast.err("请填写完整厂商名称")
                    return
                }
                if (findViewById<EditText>(R.id.et_constact_name).text.length == 0) {
                    IToast.err("请填写完整联系人姓名")
                    return
                }
                if (findViewById<EditText>(R.id.et_constact_mobile).text.length == 0) {
                    IToast.err("请填写完整联系人手机号")
                    return
                }
                // Arguments go in the order name, contact mobile, system name, contact name, which
                // differs from the order of the checks above.
                HttpC.req(HttpC.createApi().manufacturerUpdate(findViewById<EditText>(R.id.et_name).text.toString(), findViewById<EditText>(R.id.et_constact_mobile).text.toString(), findViewById<EditText>(R.id.et_sysname).text.toString(), findViewById<EditText>(R.id.et_constact_name).text.toString()), object : Respo<BaseResponse> {
                    // On failure the message is shown and the screen stays open.
                    override fun def(msg: String, code: Int) {
                        IToast.err(msg)
                    }

                    // The screen closes with no success toast.
                    override fun suc(t: BaseResponse, code: Int) {
                        finish()
                    }

                })

            }

        })
    }

    /**
     * A failed fetch is ignored, and the fields keep whatever they already hold.
     */
    fun getData(){
        HttpC.req(HttpC.createApi().manufacturer(),object :Respo<ManufacturerInfoBean>{
            override fun def(msg: String, code: Int) {

            }

            override fun suc(t: ManufacturerInfoBean, code: Int) {

                // Success overwrites all four fields, including anything the user has typed since
                // the screen opened.
                findViewById<EditText>(R.id.et_name).setText(t.data.name)
                findViewById<EditText>(R.id.et_constact_mobile).setText(t.data.mobile)
                findViewById<EditText>(R.id.et_constact_name).setText(t.data.contactPerson)
                findViewById<EditText>(R.id.et_sysname).setText(t.data.systemName)
            }

        })
    }
}
