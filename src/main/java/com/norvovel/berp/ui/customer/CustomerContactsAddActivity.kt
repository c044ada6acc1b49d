/*
 * Form for creating a new contact for a customer or changing an existing one. The two launch
 * overloads decide the mode: the first passes only "customerId", and the second passes the
 * contact's "id" and current values, which prefill the fields. Submit validates the inputs, shows
 * a loading state and sends either an add or a change request. On success the activity finishes,
 * which lets the list screen reload in its onResume.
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

class CustomerContactsAddActivity  : BaseActivity() {

    /**
     * Contact id. It becomes null in add mode because the first launch sets no "id" extra, and the
     * submit branch relies on that.
     */
    var id:String?=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra("name")
        val mobile = intent.getStringExtra("mobile")
        val address = intent.getStringExtra("address")
        id = intent.getStringExtra("id")
        // The title follows the name extra, while the request choice follows the id; the edit
        // launch always sets both.
        setContentWithTitle(if (name == null) "添加联系人" else "修改联系人", R.layout.a_contacts_add)
        name?.let {
            findViewById<EditText>(R.id.et_name).setText(it)
        }
        mobile?.let {
            findViewById<EditText>(R.id.et_mobile).setText(it)
        }
        // When address is null, as the edit launch allows, the field is left empty.
        address?.let {
            findViewById<EditText>(R.id.et_address).setText(it)
        }
        Lazys.setMaxNumber(findViewById<EditText>(R.id.et_name), 10)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            if (findViewById<EditText>(R.id.et_name).text.isEmpty()) {
                IToast.err("请填写联系人姓名")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_mobile).text.isEmpty()) {
                IToast.err("请填写联系人手机号")
                return@setOnClickListener
            }
            // Only the length is checked here: a 10-digit entry such as 1380013800 is rejected,
            // and the characters themselves are not examined.
            if (findViewById<EditText>(R.id.et_mobile).text.length != 11) {
                IToast.err("请填写正确的联系人手机号")
                return@setOnClickListener
            }
            // Both callbacks of either request call hideLoading, so the loading state ends
            // whatever the outcome.
            showLoading()
            // Without a contact id a new contact is added, otherwise the existing one is changed
            if (TextUtils.isEmpty(id)) {
                // Reads "customerId" with !!, so this throws unless the form was opened through
                // the first launch overload.
                HttpC.req(
                    HttpC.createApi().contactsAdd(intent.getStringExtra("customerId")!!,
                        findViewById<EditText>(R.id.et_name).text.toString(),
                        findViewById<EditText>(R.id.et_mobile).text.toString(),
                        findViewById<EditText>(R.id.et_address).text.toString()
                    ), object : Respo<BaseResponse> {
                        override fun suc(t: BaseResponse, code: Int) {
                            IToast.show("添加成功")
                            hideLoading()
                            finish()
                        }
                        override fun def(msg: String, code: Int) {
                            // On failure the server message is shown and the form stays open with
                            // its input, so the user can submit again.
                            IToast.show(msg)
                            hideLoading()
                        }
                    })
            } else {
                // The argument order differs from contactsAdd: here the contact id comes last,
                // after name, mobile and address.
                HttpC.req(
                    HttpC.createApi().contactsChange(
                        findViewById<EditText>(R.id.et_name).text.toString(),
                        findViewById<EditText>(R.id.et_mobile).text.toString(),
                        findViewById<EditText>(R.id.et_address).text.toString(),
                        id ?: ""
                    ), object : Respo<BaseResponse> {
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


    companion object {

        /**
         * Add mode: no name or id extras, so the fields start empty and the add title is shown.
         */
        fun launch(context: Context?,customerId:String) {
            val intent = Intent(context, CustomerContactsAddActivity::class.java)
            intent.putExtra("customerId", customerId)
            context?.startActivity(intent)
        }

        /**
         * Edit mode: name is non-null, so the edit title is chosen, and address may be null.
         */
        fun launch(context: Context?,id:String,name:String,mobile:String,address:String?) {
            val intent = Intent(context, CustomerContactsAddActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("id",id)
            intent.putExtra("mobile", mobile)
            intent.putExtra("address", address)
            context?.startActivity(intent)
        }



    }


}
