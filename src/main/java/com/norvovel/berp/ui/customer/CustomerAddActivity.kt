/*
 * Shows a customer form that creates a new customer, or edits an existing one when a JSON "bean"
 * extra is passed in. onCreate fills the fields either from the parsed CustomerBean or from stored
 * owner values, and wires the three status toggles. getCustomerInfo then loads the category, brand
 * and level lists. Each picker's click handler is attached only after its own request succeeds.
 * Choices from dialogs and the owner picker are collected in shared fields, checked by
 * judegBeforeSubmit, and sent by submitNewProduct to the add or update call, chosen by whether
 * bean is null. A successful save posts a CustomerChangeEvent and closes the screen.
 */
package com.norvovel.berp.ui.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.AddCustomerBean
import com.norvovel.berp.bean.CategoryListBean
import com.norvovel.berp.bean.ClassificationListBean
import com.norvovel.berp.bean.CustomerBean
import com.norvovel.berp.bean.SUserBean
import com.norvovel.berp.bean.event.CustomerChangeEvent
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.SelectOneUserActivity
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.Lazys
import com.norvovel.berp.utils.OnnClickListener
import com.norvovel.berp.utils.SPHelper
import com.norvovel.berp.view.CustomSelectDialog
import com.norvovel.berp.view.CustomSelectMultiDialog
import com.norvovel.berp.view.MyAlertDialog
import kotlinx.android.synthetic.main.a_customer_add.*
import org.greenrobot.eventbus.EventBus

/**
 * Form state lives in the fields below, not in the views, for everything chosen through dialogs:
 * category, level, owner, status and brands; typed text is read from the views at submit time.
 */
class CustomerAddActivity : BaseActivity() {
    /**
     * Non-null only in edit mode; submitNewProduct uses it to choose update over add and to send
     * the id.
     */
    var bean: CustomerBean? = null
    /**
     * Starts null, unlike levelId; if no category is ever picked, categoryId.toString() in the
     * request map yields the text null.
     */
    var categoryId: String? = null
    var levelId: String? = ""
    /**
     * Owner id, set from stored preferences for a new customer, from bean when editing, or from
     * the picker result in onActivityResult.
     */
    var fzrId: String? = ""
    /**
     * Only the toggles below write it, with the values 0, 1 or 2; value 1 shows the brand row and
     * makes judegBeforeSubmit require owner, brand, phone and company fields.
     */
    var customerState = 0 //1：签约
    /**
     * Brand ids sent with the request; seeded from bean when editing and rebuilt in full each time
     * the brand dialog confirms a selection.
     */
    var classificationIdList: MutableList<String> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("新增客户", R.layout.a_customer_add)
        // Input length caps; for example, the name is limited to 10 characters and the remark to
        // 100.
        Lazys.setMaxNumber(et_name, 10)
        Lazys.setMaxNumber(et_deposit, 10)
        Lazys.setMaxNumber(et_remark, 100)
        Lazys.setMaxNumber(et_constact, 100)
        Lazys.setMaxNumber(et_companyname, 30)
        Lazys.setMaxNumber(et_address, 50)
        tv_addcustomer_submit.setOnClickListener(object : OnnClickListener() {
            override fun onSingleClick(v: View?) {
                // Submission goes ahead only when every validation check passes; a failed check
                // has already shown its own toast.
                if (judegBeforeSubmit()) {
                    submitNewProduct()
                }
            }
        })
        // Leaving the signed state while brands are attached asks for confirmation first;
        // cancelling leaves state and brands unchanged.
        tv_state_0.setOnClickListener {
            if (bean?.customerClassificationVOList != null && bean?.customerClassificationVOList!!.size > 0) {
                MyAlertDialog.Builder(getContext())
                    .setTitle("确认要解除同该客户所有品牌的签约吗？").setSureClick {
                        customerState = 0
                        ll_qianyue.visibility = View.GONE
                        setTVDrawable(true, tv_state_0)
                        setTVDrawable(false, tv_state_1)
                        setTVDrawable(false, tv_state_2)
                        setRightDrawable(false, tv_show_fzr)
                        setRightDrawable(false, tv_show_fzrphone)
                        setRightDrawable(false, tv_show_companyname)
                        setRightDrawable(false, tv_show_address)
                        // Clearing bean's list as well means a later tap on status 0 or 2 skips
                        // the dialog, since the check above then sees an empty list.
                        bean?.customerClassificationVOList?.clear()
                        classificationIdList.clear()
                    }.create().show()
                return@setOnClickListener
            }
            // Direct path, taken when bean has no brands (always the case for a new customer);
            // classificationIdList is not cleared here, so any brands picked earlier are still
            // sent.
            customerState = 0
            ll_qianyue.visibility = View.GONE
            setTVDrawable(true, tv_state_0)
            setTVDrawable(false, tv_state_1)
            setTVDrawable(false, tv_state_2)
            setRightDrawable(false, tv_show_fzr)
            setRightDrawable(false, tv_show_fzrphone)
            setRightDrawable(false, tv_show_companyname)
            setRightDrawable(false, tv_show_address)
        }
        // Signed state needs no confirmation. It shows the brand row and puts the right-side icon
        // on the same four fields that judegBeforeSubmit requires when customerState is 1.
        tv_state_1.setOnClickListener {
            customerState = 1
            ll_qianyue.visibility = View.VISIBLE
            setTVDrawable(false, tv_state_0)
            setTVDrawable(true, tv_state_1)
            setTVDrawable(false, tv_state_2)
            setRightDrawable(true, tv_show_fzr)
            setRightDrawable(true, tv_show_fzrphone)
            setRightDrawable(true, tv_show_companyname)
            setRightDrawable(true, tv_show_address)
        }
        // Mirrors the status 0 handler, except it sets customerState to 2.
        tv_state_2.setOnClickListener {
            if (bean != null && bean!!.customerClassificationVOList.size > 0) {
                MyAlertDialog.Builder(getContext())
                    .setTitle("确认要解除同该客户所有品牌的签约吗？").setSureClick {
                        customerState = 2
                        ll_qianyue.visibility = View.GONE
                        setTVDrawable(false, tv_state_0)
                        setTVDrawable(false, tv_state_1)
                        setTVDrawable(true, tv_state_2)
                        setRightDrawable(false, tv_show_fzr)
                        setRightDrawable(false, tv_show_fzrphone)
                        setRightDrawable(false, tv_show_companyname)
                        setRightDrawable(false, tv_show_address)
                        bean?.customerClassificationVOList?.clear()
                        classificationIdList.clear()
                    }.create().show()
                return@setOnClickListener
            }
            customerState = 2
            ll_qianyue.visibility = View.GONE
            setTVDrawable(false, tv_state_0)
            setTVDrawable(false, tv_state_1)
            setTVDrawable(true, tv_state_2)
            setRightDrawable(false, tv_show_fzr)
            setRightDrawable(false, tv_show_fzrphone)
            setRightDrawable(false, tv_show_companyname)
            setRightDrawable(false, tv_show_address)
        }
        // Opens the owner picker; its answer is read back in onActivityResult.
        tv_fzr.setOnClickListener {
            SelectOneUserActivity.launch(getContext() as Activity)
        }
        // A present extra switches the screen into edit mode; without it, the form starts blank
        // apart from the owner defaults.
        val json = intent.getStringExtra("bean")
        if (json != null) {
            bean = Gson().fromJson(json, CustomerBean::class.java)
            et_name.setText(bean?.customerName)
            et_phone.setText(bean?.mobile)
            et_constact.setText(bean?.otherContactInformation)
            et_companyname.setText(bean?.businessName)
            et_address.setText(bean?.businessAddress)
            tv_customerlevel.text = bean?.levelName
            levelId = bean?.levelId
            tv_customercategory.text = bean?.categoryName
            categoryId = bean?.categoryId
            fzrId = bean?.ownerUserId
            et_deposit.setText(bean?.deposit)
            tv_fzr.text = bean?.ownerUserName
            et_fzrphone.setText(bean?.ownerUserMobile)
            // Keeps the existing brand ids, so the brand dialog pre-selects them and an unchanged
            // edit sends them back.
            if (bean!!.customerClassificationVOList != null) {
                for (item in bean!!.customerClassificationVOList) {
                    classificationIdList.add(item.classificationId)
                }
            }
            fzrId = bean?.ownerUserId
            et_remark.setText(bean?.remark)
            // Restores status by clicking the matching toggle, so the visibility and icon logic
            // runs exactly as it does for a user tap.
            when (bean?.status) {
                1 -> {
                    tv_state_1.performClick()
                    if (bean!!.customerClassificationVOList.size > 0) {
                        // Joins brand names with commas, e.g. brands A and B give "A,B"; the
                        // separator is added only after the first name.
                        var str = StringBuffer()
                        for (item in bean!!.customerClassificationVOList) {
                            if (str.isNotEmpty()) {
                                str.append(",")
                            }
                            str.append(item.classificationName)
                        }
                        tv_qianyue.text = str
                    }
                }
                2 -> tv_state_2.performClick()
                else -> tv_state_0.performClick()
            }
            // A stored flag of 1 turns the switch on; any other value, including null, leaves it
            // off.
            switch_hide.isChecked = bean?.hideCustomer == 1
            switch_hide_server.isChecked = bean?.hideService == 1
            switch_hidephone.isChecked = bean?.hideMobile == 1
        } else {
            // A new customer defaults the owner to the values stored under the keys name, mobile
            // and id.
            tv_fzr.text = SPHelper.getString("name", "")
            et_fzrphone.setText(SPHelper.getString("mobile", ""))
            fzrId = SPHelper.getString("id", "")
        }
        // Runs in both modes; until each request succeeds, its picker field does nothing when
        // tapped.
        getCustomerInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result code of 200 for request 703 is accepted; any other result leaves the owner
        // unchanged.
        if (resultCode == 200 && requestCode == 703) {
            data?.let {
                // The local bean shadows the field and holds the chosen user parsed from the
                // "json" extra.
                val bean = Gson().fromJson(data.getStringExtra("json"), SUserBean::class.java)
                tv_fzr.text = bean.name
                et_fzrphone.setText(bean.mobile)
                fzrId = bean.id
            }
        }
    }

    /**
     * Swaps the left icon between the selected and unselected images; setBounds is required
     * because setCompoundDrawables draws nothing for a drawable without bounds.
     */
    fun setTVDrawable(isSel: Boolean, tv: TextView) {
        val drawable = resources.getDrawable(
            if (isSel) R.mipmap.newproduct_icon1 else R.mipmap.newproduct_icon2
        )
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tv.setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * Shows or removes the right-side icon; the other three sides are always cleared.
     */
    fun setRightDrawable(isSel: Boolean, tv: TextView) {
        val drawable = resources.getDrawable(R.mipmap.bzxh)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tv.setCompoundDrawables(null, null, if (isSel) drawable else null, null)
    }

    /**
     * Checks run in order and stop at the first failure, which shows its toast and returns false.
     * The phone check counts characters, not digits, so a 10-character entry is rejected.
     */
    fun judegBeforeSubmit(): Boolean {
        if (et_name.text.isEmpty() || et_phone.text.isEmpty()) {
            IToast.show("请填写完整")
            return false
        }
        if (et_phone.text.length != 11) {
            IToast.show("请填写正确的11位手机号")
            return false
        }
        if (customerState == 1) {
            // Only null is rejected here; an empty owner id passes this check.
            if (fzrId == null) {
                IToast.show("请选择负责人")
                return false
            }
            if (classificationIdList.isEmpty()) {
                IToast.show("请选择已签约品牌")
                return false
            }
            if (et_fzrphone.text.isEmpty()) {
                IToast.show("请填写负责人联系方式")
                return false
            }
            if (et_companyname.text.isEmpty()) {
                IToast.show("请填写公司名称")
                return false
            }
            if (et_address.text.isEmpty()) {
                IToast.show("请填写公司地址")
                return false
            }
        }
        return true

    }

    /**
     * Three independent requests with no ordering between them. Each failure callback is empty, so
     * a failed list leaves its field without a click handler and the user sees no message.
     */
    fun getCustomerInfo() {
        //获取客户类别
        HttpC.req(HttpC.createApi().categoryList(),
            object : Respo<CategoryListBean> {
                override fun suc(t: CategoryListBean, code: Int) {
                    if (t.data != null) {
                        // The handler captures this response's list, so every tap reopens the
                        // dialog with the same data and does not fetch it again.
                        tv_customercategory.setOnClickListener {
                            CustomSelectDialog(getContext(), false, "请选择客户类别", t.data,
                                CustomSelectDialog.OnSelectListener<CategoryListBean.DataBean> { bean ->
                                    tv_customercategory.text = bean.name
                                    categoryId = bean.id
                                }).show()
                        }
                    }

                }

                override fun def(msg: String, code: Int) {

                }
            })

        //客户品牌
        HttpC.req(HttpC.createApi().classificationList(null, null, null),
            object : Respo<ClassificationListBean> {
                override fun suc(t: ClassificationListBean, code: Int) {
                    // A new dialog is built on each tap, so the pre-selection below always
                    // reflects the current classificationIdList.
                    tv_qianyue.setOnClickListener {
                        var dialog = CustomSelectMultiDialog(
                            getContext(), false, "请选择品牌",
                            t.data,
                            CustomSelectMultiDialog.OnSelectListener<ClassificationListBean.DataBean> { list ->
                                if (list.size == 0) {
                                    IToast.show("请选择已签约品牌")
                                    return@OnSelectListener
                                }
                                val strBuf = StringBuffer()
                                // Clear and rebuild, so the id list matches the dialog exactly;
                                // picking A and B gives ids [A.id, B.id] and the label "A,B".
                                classificationIdList.clear()
                                for (bean in list) {
                                    if (strBuf.isNotEmpty()) {
                                        strBuf.append(",")
                                    }
                                    strBuf.append(bean.name)
                                    classificationIdList.add(bean.id)
                                }
                                tv_qianyue.text = strBuf.toString()
                            })
                        // Marks as selected every listed brand whose id is already in
                        // classificationIdList.
                        for (bean in t.data) {
                            if (classificationIdList.contains(bean.id)) {
                                dialog.addSelected(bean)
                            }
                        }
                        dialog.show()
                    }
                }

                override fun def(msg: String, code: Int) {

                }
            })

        //客户级别
        HttpC.req(HttpC.createApi().levelList(),
            object : Respo<CategoryListBean> {
                override fun suc(t: CategoryListBean, code: Int) {
                    if (t.data != null) {
                        tv_customerlevel.setOnClickListener {
                            CustomSelectDialog(getContext(), false, "请选择客户级别", t.data,
                                CustomSelectDialog.OnSelectListener<CategoryListBean.DataBean> { bean ->
                                    tv_customerlevel.text = bean.name
                                    levelId = bean.id
                                }).show()
                        }
                    }

                }

                override fun def(msg: String, code: Int) {
                }
            })
    }

    /**
     * Add and update send the same fields, read from the views and the state fields. Update also
     * sends the id, and names the brand list "classificationId" where add uses
     * "classificationIdList".
     */
    fun submitNewProduct() {
        if (bean == null) {
            HttpC.req(HttpC.createApi().addCustomer(
                hashMapOf<String, Any>(
                    Pair("categoryId", categoryId.toString()),
                    Pair("categoryName", tv_customercategory.text.toString()),
                    Pair("levelId", levelId.toString()),
                    Pair("levelName", tv_customerlevel.text.toString()),
                    Pair("businessAddress", et_address.text.toString()),
                    Pair("businessName", et_companyname.text.toString()),
                    Pair("customerName", et_name.text.toString()),
                    Pair("deposit", et_deposit.text.toString() + ""),
                    Pair("mobile", et_phone.text.toString()),
                    Pair("otherContactInformation", et_constact.text.toString()),
                    Pair("ownerUserId", fzrId + ""),
                    Pair("ownerUserName", tv_fzr.text.toString()),
                    Pair("ownerUserMobile", et_fzrphone.text.toString()),
                    Pair("status", customerState),
                    Pair("classificationIdList", classificationIdList),
                    Pair("hideCustomer", if (switch_hide.isChecked) "1" else "0"),
                    Pair("hideMobile", if (switch_hidephone.isChecked) "1" else "0"),
                    Pair("hideService", if (switch_hide_server.isChecked) "1" else "0"),
                    Pair("remark", et_remark.text.toString())
                )
            ), object : Respo<AddCustomerBean> {
                // A successful add closes this screen and opens the detail screen with the data
                // returned from the add call.
                override fun suc(t: AddCustomerBean, code: Int) {
                    IToast.show("新建成功")
                    hideLoading()
                    EventBus.getDefault().post(CustomerChangeEvent())
                    this@CustomerAddActivity.finish()
                    CustomerInfoActivity.launch(getContext(), t.data)
                }

                // On failure the server message is shown and the form stays open for another try.
                override fun def(msg: String, code: Int) {
                    IToast.show(msg)
                    hideLoading()
                }
            })
        } else {
            HttpC.req(HttpC.createApi().updateCustomer(
                hashMapOf<String, Any>(
                    Pair("id", bean?.id + ""),
                    Pair("categoryId", categoryId.toString()),
                    Pair("categoryName", tv_customercategory.text.toString()),
                    Pair("levelId", levelId.toString()),
                    Pair("levelName", tv_customerlevel.text.toString()),
                    Pair("businessAddress", et_address.text.toString()),
                    Pair("businessName", et_companyname.text.toString()),
                    Pair("customerName", et_name.text.toString()),
                    Pair("deposit", et_deposit.text.toString() + ""),
                    Pair("mobile", et_phone.text.toString()),
                    Pair("otherContactInformation", et_constact.text.toString()),
                    Pair("ownerUserId", fzrId + ""),
                    Pair("ownerUserName", tv_fzr.text.toString()),
                    Pair("ownerUserMobile", et_fzrphone.text.toString()),
                    Pair("status", customerState),
                    Pair("classificationId", classificationIdList),
                    Pair("hideCustomer", if (switch_hide.isChecked) "1" else "0"),
                    Pair("hideMobile", if (switch_hidephone.isChecked) "1" else "0"),
                    Pair("hideService", if (switch_hide_server.isChecked) "1" else "0"),
                    Pair("remark", et_remark.text.toString())
                )
            ), object : Respo<AddCustomerBean> {
                override fun suc(t: AddCustomerBean, code: Int) {
                    IToast.show("编辑成功")
                    hideLoading()
                    // The result code 200 tells the caller, which started this screen through
                    // launchForChange, that the edit was saved.
                    setResult(200)
                    EventBus.getDefault().post(CustomerChangeEvent())
                    finish()
                }

                override fun def(msg: String, code: Int) {
                    IToast.show(msg)
                    hideLoading()
                }
            })
        }
    }

    companion object {
        /**
         * Starts the screen in add mode, since no "bean" extra is passed.
         */
        fun launch(context: Context?) {
            val intent = Intent(context, CustomerAddActivity::class.java)
            context?.startActivity(intent)
        }

        /**
         * bean must be a CustomerBean serialized as JSON, which onCreate parses; the screen is
         * started for a result with request code 301.
         */
        fun launchForChange(context: Activity?, bean: String) {
            val intent = Intent(context, CustomerAddActivity::class.java)
            intent.putExtra("bean", bean)
            context?.startActivityForResult(intent, 301)
        }
    }
}
