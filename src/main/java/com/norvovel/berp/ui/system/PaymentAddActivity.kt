/*
 * Lets the user create or edit one payment method. The screen opens empty through launch or
 * prefilled through edit. The user picks a method type from a fixed list, and showLl shows, hides
 * and relabels the name, bank and card rows to match that type. On submit, the click handler
 * checks only the rows the chosen type needs. It then posts all four field values to paymentAdd
 * when no id was passed, or to paymentUpdate with the id otherwise, and closes the screen once the
 * request succeeds. The selected type is read back from the tv_payment text each time, so that
 * text is the state shared by the picker, showLl and submit.
 */
package com.norvovel.berp.ui.system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.ReceivListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.CustomSelectDialog

class PaymentAddActivity : BaseActivity() {
    /**
     * Null means a new entry. Only edit can pass it in through the intent, and it decides add
     * versus update on submit.
     */
    var id: String? = null

    /**
     * Choices for the picker dialog; only each entry's name is used. showLl and the submit checks
     * compare against these exact strings, so changing one here changes which rows show and which
     * checks run.
     */
    var mutableList = mutableListOf(
        ReceivListBean.DataBean("微信支付", "1"),
        ReceivListBean.DataBean("支付宝支付", "1"),
        ReceivListBean.DataBean("银行卡转账（对公）", "1"),
        ReceivListBean.DataBean("银行卡转账（对私）", "1"),
        ReceivListBean.DataBean("现金支付", "1")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("新增支付方式", R.layout.a_payment_add)

        id = intent.getStringExtra("id")
        val payment = intent.getStringExtra("payment")
        val payBank = intent.getStringExtra("payBank")
        val payCard = intent.getStringExtra("payCard")
        val payName = intent.getStringExtra("payName")
        // The type label is set and showLl runs before the stored values are filled in, so the
        // rows match the type. Without a payment extra the rows keep their layout defaults.
        payment?.let {
            findViewById<TextView>(R.id.tv_payment).text = payment
            showLl(payment)
        }
        payName?.let {   findViewById<EditText>(R.id.et_name).setText(payName)   }
        payBank?.let {   findViewById<EditText>(R.id.et_bank).setText(payBank)   }
        payCard?.let {   findViewById<EditText>(R.id.et_card).setText(payCard)   }

        //提交
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // The type label stays empty until a type is picked or prefilled, and an empty label
            // blocks submit.
            if (findViewById<TextView>(R.id.tv_payment).text.isEmpty()) {
                IToast.err("请选择支付方式"); return@setOnClickListener
            }
            // Cash needs no fields, the two mobile wallet types need name and account, and both
            // bank transfer types need name, bank and card.
            if (findViewById<TextView>(R.id.tv_payment).text == "现金支付") {
              //不做处理
            } else if (findViewById<TextView>(R.id.tv_payment).text == "微信支付" ||
                findViewById<TextView>(R.id.tv_payment).text == "支付宝支付"
            ) {

                val name = findViewById<EditText>(R.id.et_name).text
                if (name.isEmpty()) {      IToast.err("请填写完整");       return@setOnClickListener     }

                val card = findViewById<EditText>(R.id.et_card).text
                if (card.isEmpty()) { IToast.err("请填写完整");   return@setOnClickListener  }
            } else {
                val name = findViewById<EditText>(R.id.et_name).text
                val bank = findViewById<EditText>(R.id.et_bank).text
                val card = findViewById<EditText>(R.id.et_card).text
                if (name.isEmpty() ||bank.isEmpty() || card.isEmpty()) { IToast.err("请填写完整");        return@setOnClickListener    }
            }
            // Both requests send all four fields, including rows hidden for the current type, so
            // text left in a hidden row from an earlier choice is still sent.
            if (id == null) {
                HttpC.req(
                    HttpC.createApi().paymentAdd(
                        hashMapOf(
                            "paymentBank" to findViewById<EditText>(R.id.et_bank).text.toString(),
                            "paymentCardId" to findViewById<EditText>(R.id.et_card).text.toString(),
                            "paymentName" to findViewById<TextView>(R.id.tv_payment).text.toString(),
                            "paymentUserName" to findViewById<EditText>(R.id.et_name).text.toString()
                        )
                    ), object : Respo<BaseResponse> {
                        override fun suc(t: BaseResponse, code: Int) {
                            IToast.show("添加成功");
                            finish()
                        }


                        override fun def(msg: String, code: Int) {
                        }
                    })
            } else {
                HttpC.req(
                    HttpC.createApi().paymentUpdate(
                        hashMapOf(
                            "paymentBank" to findViewById<EditText>(R.id.et_bank).text.toString(),
                            "paymentCardId" to findViewById<EditText>(R.id.et_card).text.toString(),
                            "paymentName" to findViewById<TextView>(R.id.tv_payment).text.toString(),
                            "id" to id!!,
                            "paymentUserName" to findViewById<EditText>(R.id.et_name).text.toString()
                        )
                    ), object : Respo<BaseResponse> {
                        override fun suc(t: BaseResponse, code: Int) {
                            IToast.show("添加成功");
                            finish()
                        }

                        override fun def(msg: String, code: Int) {
                        }
                    })
            }
        }

        //选择付款方式
        findViewById<TextView>(R.id.tv_payment).setOnClickListener {
            // Picking an entry writes its name to the label and reruns showLl, so the rows switch
            // at once while the typed field text is kept.
            CustomSelectDialog(context, false, "请选择支付方式", mutableList, object :
                CustomSelectDialog.OnSelectListener<ReceivListBean.DataBean> {
                override fun select(listener: ReceivListBean.DataBean) {
                    findViewById<TextView>(R.id.tv_payment).text = listener.name
                    showLl(listener.name)
                }
            }).show()
        }
    }

    /**
     * Sets row visibility and captions from a type name. Example: for the personal bank transfer,
     * the else branch shows all three rows and sets the card caption, then the second chain sets
     * the person-style name and card captions. Any name not in the list also falls into the
     * all-visible branch.
     */
    fun showLl(name: String) {
        ILog.test(name)
        if (name == "现金支付") {
            findViewById<LinearLayout>(R.id.ll_bank).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_card).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_name).visibility = View.GONE
        } else if (name == "微信支付" || name == "支付宝支付") {
            findViewById<TextView>(R.id.tv_hint_card).text = "收款人账户"
            findViewById<LinearLayout>(R.id.ll_bank).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_card).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_name).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_hint_card).text = "收款人卡号"
            findViewById<LinearLayout>(R.id.ll_bank).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_card).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_name).visibility = View.VISIBLE
        }

        // This runs after the visibility chain, so for the two bank types these captions replace
        // the card caption set above. The wallet branch never sets the name caption, so that
        // caption keeps whatever was last set.
        if (name == "银行卡转账（对公）") {
            findViewById<TextView>(R.id.tv_hint_name).text = "收款公司名称"
            findViewById<TextView>(R.id.tv_hint_card).text = "收款公司卡号"
        } else if (name == "银行卡转账（对私）") {
            findViewById<TextView>(R.id.tv_hint_name).text = "收款人姓名"
            findViewById<TextView>(R.id.tv_hint_card).text = "收款人卡号"
        }
    }

    companion object {
        /**
         * Opens an empty form with no extras, so id stays null and submit adds a new entry.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, PaymentAddActivity::class.java))
        }

        /**
         * Opens a prefilled form. A non-null id makes submit update that record, while a null id
         * still adds a new one.
         */
        fun edit(
            context: Context,
            id: String?,
            payment: String?,
            bank: String?,
            card: String?,
            name: String?
        ) {
            val intent = Intent(context, PaymentAddActivity::class.java)
            // These keys must match the getStringExtra reads in onCreate.
            intent.putExtra("id", id)
            intent.putExtra("payment", payment)
            intent.putExtra("payBank", bank)
            intent.putExtra("payCard", card)
            intent.putExtra("payName", name)
            context.startActivity(intent)
        }

    }
}
