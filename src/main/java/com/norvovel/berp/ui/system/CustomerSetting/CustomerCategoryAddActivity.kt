/*
 * One form screen both creates a customer category and renames an existing one. The "id" and
 * "name" extras set by the two launch overloads choose the mode. An empty name selects the "新增"
 * title, and on submit an empty id sends categoryAdd, while a non-empty id sends categoryChange
 * with that id. Submit rejects empty input and shows a loading state, which both callbacks hide.
 * On success the screen finishes, and the list screen's onResume reloads.
 */
package com.norvovel.berp.ui.system.CustomerSetting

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

class CustomerCategoryAddActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra("name")

        // The title depends only on the name extra: the add launch passes "", and the edit launch
        // passes the row's name.
        setContentWithTitle(if (name.isEmpty()) "新增客户类别" else "修改客户类别", R.layout.a_customersettting_add)

        findViewById<TextView>(R.id.tv_title).setText("客户类别")
        findViewById<EditText>(R.id.et_input).hint = "请输入客户类别"
        findViewById<EditText>(R.id.et_input).setText(if (name == null) "" else name)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // The check is on the raw text, so input made only of spaces passes and is sent as
            // typed.
            if (findViewById<EditText>(R.id.et_input).text.isEmpty()) {
                IToast.err("请填写")
            } else {
                showLoading()
                // TextUtils.isEmpty is true for both null and "". So the add launch (id "")
                // creates a category, and any non-empty id renames that category.
                val id = intent.getStringExtra("id")
                if (TextUtils.isEmpty(id)) {
                    HttpC.req(HttpC.createApi().categoryAdd(findViewById<EditText>(R.id.et_input).text.toString()), object : Respo<BaseResponse> {
                        override  fun suc(t: BaseResponse, code: Int) {
                            IToast.show("添加成功")
                            hideLoading()
                            // The screen closes only on success; on failure it stays open with the
                            // typed text, so the user can resubmit.
                            finish()
                        }
                        override  fun def(msg: String, code: Int) {
                            IToast.show(msg)
                            hideLoading()
                        }
                    })
                } else {
                    HttpC.req(HttpC.createApi().categoryChange(findViewById<EditText>(R.id.et_input).text.toString(),id), object : Respo<BaseResponse> {
                        override  fun suc(t: BaseResponse, code: Int) {
                            IToast.show("修改成功")
                            hideLoading()
                            finish()
                        }
                        override  fun def(msg: String, code: Int) {
                            IToast.show(msg)
                            hideLoading()
                        }
                    })
                }
            }
        }
    }
    companion object {
        /**
         * This is the edit entry point, used by the list row's change action.
         */
        fun launch(context: Context?,id:String,name:String) {
            val intent = Intent(context, CustomerCategoryAddActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("id", id)
            context?.startActivity(intent)
        }
        fun launch(context: Context?) {
            val intent = Intent(context, CustomerCategoryAddActivity::class.java)
            // Empty strings are put here rather than leaving the extras out, so getStringExtra
            // returns "" instead of null for both keys.
            intent.putExtra("name", "")
            intent.putExtra("id", "")
            context?.startActivity(intent)
        }
    }

}
