/*
 * Builds a settings menu screen. After the layout is inflated, each menu entry is shown or hidden
 * according to SPHelper.haveAuth for one permission code. Click listeners then open the matching
 * list or settings screen. The customer entry does not open a screen: it expands or collapses an
 * inline group. Entries set to GONE keep their listeners but cannot be tapped while hidden.
 */
package com.norvovel.berp.ui.system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.ui.system.CustomerSetting.CustomerCategoryActivity
import com.norvovel.berp.ui.system.CustomerSetting.CustomerLevelActivity
import com.norvovel.berp.utils.SPHelper
import kotlinx.android.synthetic.main.a_systemmanager.*

class SettingActivity : BaseActivity() {


    companion object{
        /**
         * With a null context the safe call skips startActivity, so nothing opens and no error is
         * raised.
         */
        fun launch(context: Context?){
            val intent = Intent(context, SettingActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any tv_ or ll_ view is touched, because the synthetic view
        // properties find their views in the current content view.
        setContentWithTitle("设置", R.layout.a_systemmanager)
        // Each block below ties one permission code to one entry. GONE, unlike INVISIBLE, also
        // frees the entry's space, so the remaining entries close up.
        if(SPHelper.haveAuth("1007")){
            tv_setting_customer.visibility=View.VISIBLE
        }else{
            tv_setting_customer.visibility=View.GONE
        }
        if(SPHelper.haveAuth("9000")){
            tv_department_manager.visibility=View.VISIBLE
        }else{
            tv_department_manager.visibility=View.GONE
        }
        if(SPHelper.haveAuth("9001")){
            tv_role_manager.visibility=View.VISIBLE
        }else{
            tv_role_manager.visibility=View.GONE
        }
        if(SPHelper.haveAuth("9003")){
            tv_user_manager.visibility=View.VISIBLE
        }else{
            tv_user_manager.visibility=View.GONE
        }
        if(SPHelper.haveAuth("9004")){
            tv_payment_manager.visibility=View.VISIBLE
        }else{
            tv_payment_manager.visibility=View.GONE
        }
        if(SPHelper.haveAuth("9005")){
            tv_logistics_manager.visibility=View.VISIBLE
        }else{
            tv_logistics_manager.visibility=View.GONE
        }
        if(SPHelper.haveAuth("9006")){
            tv_invoice_manager.visibility=View.VISIBLE
        }else{
            tv_invoice_manager.visibility=View.GONE
        }
        if(SPHelper.haveAuth("9007")){
            tv_login_manager.visibility=View.VISIBLE
        }else{
            tv_login_manager.visibility=View.GONE
        }
        if(SPHelper.haveAuth("4002")){
            tv_workflow_manager.visibility=View.VISIBLE
        }else{
            tv_workflow_manager.visibility=View.GONE
        }
        // Acts as a toggle: GONE becomes VISIBLE, and any other state, INVISIBLE included, becomes
        // GONE.
        tv_setting_customer.setOnClickListener {
            if(ll_customersetting.visibility==View.GONE){
                ll_customersetting.visibility=View.VISIBLE
            }else{
                ll_customersetting.visibility=View.GONE
            }
        }
        tv_department_manager.setOnClickListener {
            DepartmentListActivity.launch(context)
        }
        tv_payment_manager.setOnClickListener {
            PaymentListActivity.launch(context)
        }
        tv_login_manager.setOnClickListener {
            LoginListActivity.launch(context)
        }
        tv_logistics_manager.setOnClickListener {
            LogisticsListActivity.launch(context)
        }
        tv_role_manager.setOnClickListener {
            RoleListActivity.launch(context)
        }
        tv_invoice_manager.setOnClickListener {
            InvoiceListActivity.launch(context)
        }
        // tv_invoice_address has no permission check here, so it keeps whatever visibility the
        // layout gives it.
        tv_invoice_address.setOnClickListener {
            InvoiceRecieveActivity.launch(context)
        }
        tv_workflow_manager.setOnClickListener {
            FlowManagerActivity.start(context)
        }
        tv_user_manager.setOnClickListener {
            UserListActivity.launch(context)
        }
        tv_customersettting_category.setOnClickListener {
            CustomerCategoryActivity.launch(context)
        }
        tv_customersettting_level.setOnClickListener {
            CustomerLevelActivity.launch(context)
        }
        // Unlike the other entries, this one passes the activity itself rather than context.
        tv_customersetting_remind.setOnClickListener {
            RemindSettingActivity.launch(this)
        }
    }
}
