/*
 * Provides a one-field form that either adds a customer level or renames an existing one, with the
 * mode set by the extras it was launched with. Both launch overloads always put "name" and "id";
 * the no-argument one puts empty strings. onCreate uses the name to pick the title and prefill the
 * input, and on submit the id decides between levelAdd and levelChange. Success finishes the
 * screen, so the list screen's onResume reloads, while failure keeps it open and shows the
 * message.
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

class CustomerLevelAddActivity:BaseActivity(){

    companion object{
        fun launch(context: Context?){
            val intent = Intent(context, CustomerLevelAddActivity::class.java)
            // Empty strings mark add mode; onCreate tests for emptiness, not for a missing extra.
            intent.putExtra("name","")
            intent.putExtra("id","")
            context?.startActivity(intent)
        }
        fun launch(context: Context?,id:String ,name:String ){
            val intent = Intent(context, CustomerLevelAddActivity::class.java)
            intent.putExtra("name",name)
            intent.putExtra("id",id)

            context?.startActivity(intent)
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra("name")
        // For example, launching with name "VIP" gives the edit title, and launching with "" gives
        // the add title; the request type is decided separately from the id.
        val title=if(name.isNullOrEmpty()){
            "新增客户级别"
        }else{
            "修改客户级别"
        }
        setContentWithTitle(title, R.layout.a_customersettting_add)

        findViewById<TextView>(R.id.tv_title).text = "客户级别"
        findViewById<EditText>(R.id.et_input).hint = "请输入客户级别"
        findViewById<EditText>(R.id.et_input).setText(name)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            val string = findViewById<EditText>(R.id.et_input).text
            // Only a zero-length input is rejected, before the loading view appears or any request
            // is sent.
            if(string?.isEmpty() == true){
                IToast.err("请填写")
                return@setOnClickListener
            }
            // Each callback below calls hideLoading, so the loading view ends on both success and
            // failure.
            showLoading()
            val idStr=intent.getStringExtra("id")
            // An empty id means a new level is added, otherwise the existing one is changed
            if(TextUtils.isEmpty(idStr)){
                HttpC.req(HttpC.createApi().levelAdd(findViewById<EditText>(R.id.et_input).text.toString()), object : Respo<BaseResponse> {
                    override fun suc(t: BaseResponse, code: Int) {
                        IToast.show("添加成功")
                        hideLoading()
                        // Closing returns to the list, whose onResume fetches the new entry.
                        finish()

                    }

                    override fun def(msg: String, code: Int) {
                        IToast.show(msg)
                        hideLoading()

                    }
                })
            }else{
                // idStr!! cannot throw here, because TextUtils.isEmpty is true for null and so
                // this branch only runs with a non-empty id.
                HttpC.req(HttpC.createApi().levelChange(findViewById<EditText>(R.id.et_input).text.toString(),idStr!!), object : Respo<BaseResponse> {
                    override fun suc(t: BaseResponse, code: Int) {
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



        }

    }
}
