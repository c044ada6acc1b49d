/*
 * Shows one customer's detail screen. The customer id arrives as the "id" intent extra, and every
 * onResume fetches the record through HttpC and fills the layout's text views from the response.
 * The fetched record is kept in bean. The title-bar edit action serializes bean with Gson and
 * hands it to CustomerAddActivity, but only if the user passes haveAuth("1005") or created the
 * customer. Four sub-list rows each open their own activity with the same id, and since data
 * reloads in onResume, their counts refresh on return.
 */
package com.norvovel.berp.ui.customer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.CustomerBean
import com.norvovel.berp.bean.CustomerInfoBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.SPHelper

class CustomerInfoActivity:BaseActivity() {

    /**
     * Read from the intent in onCreate; used for the fetch and passed unchanged to every sub-list
     * activity.
     */
    var id = ""
    /**
     * Last record returned by getData; stays null until the first successful response, so the edit
     * action does nothing before then.
     */
    var bean: CustomerBean? = null

    companion object {
        /**
         * Supplies the only id onCreate reads, under the same "id" key; with a null context
         * nothing is started.
         */
        fun launch(context: Context?, id: String) {
            val intent = Intent(context, CustomerInfoActivity::class.java)
            intent.putExtra("id", id)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        id = intent.getStringExtra("id")!!
        setContentWithTitle("客户详情", R.layout.a_customer_info)
        setRightTitle("编辑", R.color.theme_color,object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if (bean != null){
                    if (!SPHelper.haveAuth("1005")){
                        // Users who fail haveAuth("1005") may edit only records whose createUserId
                        // equals the "id" stored in SPHelper.
                        if (!bean?.createUserId.equals(SPHelper.getString("id", ""))) {// 只有自己的客户可以修改
                            IToast.err("您没有修改其他客户的权限")
                            return
                        }
                    }
                    // The whole record travels as a JSON string, so the edit screen starts from
                    // the data as last loaded here.
                    val json = Gson().toJson(bean)
                    CustomerAddActivity.launchForChange(this@CustomerInfoActivity,json)
                }

            }
        })

        // Each of the four rows opens its own screen for this customer id; the row's label is set
        // in getData.
        findViewById<TextView>(R.id.tv_list_receive_add).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                CustomerRecieveActivity.launch(context,id)
            }
        })
        findViewById<TextView>(R.id.tv_list_otherc_add).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                CustomerContactsActivity.launch(context,id)
            }
        })
        findViewById<TextView>(R.id.tv_list_service_add).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                CustomerServiceActivity.launch(context,id)

            }
        })
        findViewById<TextView>(R.id.tv_list_agreement_add).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                CustomerAgreementActivity.launch(context,id)
            }
        })
    }

    /**
     * Reloading here, not in onCreate, refreshes the screen after returning from editing or any
     * sub-list screen.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    /**
     * Builds coloured HTML with the label and unit in grey and the count in green with a space on
     * each side, e.g. num 3 renders as label, " 3 ", unit.
     */
    fun setTextAndNum(str: String, unit: String, num: Int, tv: TextView){
        tv.text = Html.fromHtml("""<font color="#6E7370">${str}</font><font color="#05C160"> ${num} </font><font color="#6E7370">${unit}</font>""")
    }

    fun getData() {
        // On success the views are filled; on failure only the message is shown, and bean keeps
        // its previous value.
        HttpC.req(HttpC.createApi().getCustomer(id),
            object : Respo<CustomerInfoBean>{
                override fun suc(t: CustomerInfoBean, code: Int) {
                    bean = t.data
                    // A value of 1 hides both the service row and its divider; any other value
                    // shows them again, which matters because this runs on every resume.
                    if (t.data.hideService == 1) {
                        findViewById<LinearLayout>(R.id.ll_list_service).visibility = View.GONE
                        findViewById<View>(R.id.view_list_service).visibility = View.GONE
                    }else{
                        findViewById<LinearLayout>(R.id.ll_list_service).visibility = View.VISIBLE
                        findViewById<View>(R.id.view_list_service).visibility = View.VISIBLE
                    }
                    // A value of 1 replaces the customer's mobile with a fixed run of asterisks;
                    // the owner's mobile below is shown either way.
                    if (t.data.hideMobile == 1) {
                        findViewById<TextView>(R.id.tv_mobile).text = "***********"
                    }else{
                        findViewById<TextView>(R.id.tv_mobile).text = t.data.mobile
                    }
                    findViewById<TextView>(R.id.tv_name).text = t.data.customerName
                    findViewById<TextView>(R.id.tv_fzr).text = t.data.ownerUserName
                    findViewById<TextView>(R.id.tv_fzrmobile).text = t.data.ownerUserMobile
                    findViewById<TextView>(R.id.tv_company).text = t.data.businessName
                    findViewById<TextView>(R.id.tv_address).text = t.data.businessAddress
                    findViewById<TextView>(R.id.tv_level).text = t.data.levelName
                    findViewById<TextView>(R.id.tv_category).text = t.data.categoryName
                    // Status 2 and 1 get fixed labels and any other value falls to the else label.
                    // For 1, classification names are joined with 、, so names A and B give
                    // label(A、B), and an empty list gives the plain label.
                    when(t.data.status){
                        2-> findViewById<TextView>(R.id.tv_state).text = "已解约"
                        1-> if (t.data.customerClassificationVOList.size>0){
                            val sb = StringBuffer()
                            for (itemC in t.data.customerClassificationVOList){
                                if (sb.isNotEmpty()){
                                    sb.append("、")
                                }
                                sb.append(itemC.classificationName)
                            }
                            findViewById<TextView>(R.id.tv_state).text = "已签约("+sb+')'
                        }else{
                            findViewById<TextView>(R.id.tv_state).text = "已签约"
                        }
                        else-> findViewById<TextView>(R.id.tv_state).text = "潜在"
                    }

                    // Each row's button switches text depending on whether its list is empty; the
                    // counts below come from the same list sizes.
                    findViewById<TextView>(R.id.tv_list_agreement_add).text = if (t.data.tcustomerAgreementList.size>0) "查看" else "添加"
                    findViewById<TextView>(R.id.tv_list_otherc_add).text = if (t.data.tcustomerOtherContactsList.size>0) "查看" else "添加"
                    findViewById<TextView>(R.id.tv_list_receive_add).text = if (t.data.tcustomerReceivingList.size>0) "查看" else "添加"
                    findViewById<TextView>(R.id.tv_list_service_add).text = if (t.data.tcustomerServiceRecordList.size>0) "查看" else "添加"
                    setTextAndNum("客户方其他联系人", "个",  t.data.tcustomerOtherContactsList.size, findViewById<TextView>(R.id.tv_list_otherc))
                    setTextAndNum("收货信息", "条", t.data.tcustomerReceivingList.size, findViewById<TextView>(R.id.tv_list_receive))
                    setTextAndNum("合同信息", "条", t.data.tcustomerAgreementList.size, findViewById<TextView>(R.id.tv_list_agreement))
                    setTextAndNum("客户服务记录", "条", t.data.tcustomerServiceRecordList.size, findViewById<TextView>(R.id.tv_list_service))
                    findViewById<TextView>(R.id.tv_deposit).text = t.data.deposit
                    findViewById<TextView>(R.id.tv_creator).text = t.data.createUserName
                    findViewById<TextView>(R.id.tv_creatime).text = t.data.createTime
                    findViewById<TextView>(R.id.tv_othercontants).text = t.data.otherContactInformation
                    findViewById<TextView>(R.id.tv_remark).text = t.data.remark
                }
                
                override fun def(msg: String, code: Int) {
                    IToast.show(msg)
                }
            })
    }
}
