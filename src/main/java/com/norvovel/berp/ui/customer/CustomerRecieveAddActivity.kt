/*
 * Creates or edits one receiving address on a single form, choosing the mode from the extras it
 * was launched with. The customer-id launch leaves the address id null, so the screen creates; the
 * other launch supplies id, name, mobile and address, so it edits with those values prefilled. On
 * submit the fields are checked in order, and only a passing form sends an add or change request.
 * A successful request closes the screen, and the list screen reloads when it resumes.
 */
package com.norvovel.berp.ui.customer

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
import com.norvovel.berp.utils.Lazys

class CustomerRecieveAddActivity : BaseActivity() {
    /**
     * Null or empty means create mode; it holds the address id, not the customer id.
     */
    var id: String? = ""
    companion object {
        fun launch(context: Context?,customerId:String) {
            val intent = Intent(context, CustomerRecieveAddActivity::class.java)
            intent.putExtra("customerId",customerId)
            context?.startActivity(intent)
        }
        fun launch(context: Context?,id:String,name:String,mobile:String,address:String) {
            val intent = Intent(context, CustomerRecieveAddActivity::class.java)
            intent.putExtra("name",name)
            intent.putExtra("id",id)
            intent.putExtra("mobile",mobile)
            intent.putExtra("address",address)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra("name")
        val mobile = intent.getStringExtra("mobile")
        val address = intent.getStringExtra("address")
        id = intent.getStringExtra("id")
        // The title depends on the name extra while the request depends on id; the edit launch
        // always sets both together.
        setContentWithTitle(if(name==null)"新增收货信息" else "修改收货信息", R.layout.a_receive_add)
        Lazys.setMaxNumber(findViewById(R.id.et_name),10)
        Lazys.setMaxNumber(findViewById(R.id.et_mobile),11)
        Lazys.setMaxNumber(findViewById(R.id.et_address),50)
        if(name!=null){
            findViewById<EditText>(R.id.et_name).setText(name)
        }
        if(mobile!=null){
            findViewById<EditText>(R.id.et_mobile).setText(mobile)
        }
        if(address!=null){
            findViewById<EditText>(R.id.et_address).setText(address)
        }
        // Only the first failing check shows its message, in the order name, mobile empty, mobile
        // length, address; for example, a 10-character mobile fails the length check. Only the
        // length is tested, not whether the characters are digits.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            when {
                findViewById<EditText>(R.id.et_name).text.isEmpty() -> {
                    IToast.err("请填写收货人姓名")
                }
                findViewById<EditText>(R.id.et_mobile).text.isEmpty() -> {
                    IToast.err("请填写收货人手机号")
                }
                findViewById<EditText>(R.id.et_mobile).text.length !=11 -> {
                    IToast.err("请填写正确的收货人手机号")
                }
                findViewById<EditText>(R.id.et_address).text.isEmpty() -> {
                    IToast.err("请填写收货地址")
                }
                else ->{
                    // Each callback below hides this loading indicator, whether the request
                    // succeeds or fails.
                    showLoading()
                    // TextUtils.isEmpty is true for both null and an empty string, so the
                    // customer-id launch, which sets no id, always takes the create branch.
                    if(TextUtils.isEmpty(id)){
                        //新增
                        HttpC.req(HttpC.createApi().receivingAdd(intent.getStringExtra("customerId"),findViewById<EditText>(R.id.et_name).text.toString(),
                                findViewById<EditText>(R.id.et_mobile).text.toString(),findViewById<EditText>(R.id.et_address).text.toString()), object :
                                Respo<BaseResponse> {
                            // Finishing returns to the list, which fetches again in onResume and
                            // shows the new entry.
                            override fun suc(t: BaseResponse, code: Int) {
                                IToast.show("添加成功")
                                hideLoading()
                                finish()
                            }

                            // On failure the server message is shown and the screen stays open
                            // with the typed values, so the user can submit again.
                            override fun def(msg: String, code: Int) {
                                IToast.show(msg)
                                hideLoading()
                            }
                        })

                    }else{
                        //修改
                        HttpC.req(HttpC.createApi().receivingChange(findViewById<EditText>(R.id.et_name).text.toString(),
                                findViewById<EditText>(R.id.et_mobile).text.toString(),findViewById<EditText>(R.id.et_address).text.toString(),id ?: ""), object : Respo<BaseResponse> {
                            // This branch runs only with a non-empty id, so the fallback to an
                            // empty string in the call only satisfies the non-null parameter.
                            override fun suc(t: BaseResponse, code: Int) {
                                IToast.show("修改成功")
                                hideLoading()
                                finish()
                            }

                            // As in create mode, a failure leaves the form open and filled in.
                            override fun def(msg: String, code: Int) {
                                IToast.show(msg)
                                hideLoading()
                            }
                        })
                    }
                }
            }




        }
    }
}
