/*
 * Edits the order reminder interval in days. On create, remindGet fills et_set with the stored
 * orderIntervalDay. tv_submit sends the field's text to remindSet, and on success it shows a toast
 * and closes the screen. Both def callbacks are empty, so after a failure the field keeps its
 * current contents and the screen stays open.
 */
package com.norvovel.berp.ui.system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.RemindDayBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast

//订货提醒设置
class RemindSettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("订货提醒设置", R.layout.a_remind_set)
        HttpC.req(HttpC.createApi().remindGet(), object : Respo<RemindDayBean> {
            override fun suc(t: RemindDayBean, code: Int) {
                // Concatenating with "" turns orderIntervalDay into the text shown in the field.
                // This line reads t.data without a null check.
                findViewById<EditText>(R.id.et_set).setText("" + t.data.orderIntervalDay)
            }

            override fun def(msg: String, code: Int) {}
        })
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The text is sent exactly as typed, so an empty or non-numeric value goes to
                // remindSet unchanged.
                HttpC.req(HttpC.createApi().remindSet(findViewById<EditText>(R.id.et_set).getText().toString()), object : Respo<BaseResponse> {
                    override fun suc(t: BaseResponse, code: Int) {
                        IToast.show("设置成功")
                        finish()
                    }

                    override fun def(msg: String, code: Int) {}
                })
            }
        })
    }

    companion object {
        fun launch(context: Context?) {
            // A null context returns without doing anything, so nothing is started.
            if (context == null) return
            val intent = Intent(context, RemindSettingActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
