/*
 * Builds the screen for creating or editing a workflow setting and gathers everything into the
 * single workBean, which is previewed or sent to the server. The two companion launch overloads
 * pick the mode. With an id extra, onCreate calls getInfo, which replaces workBean with the loaded
 * one and replays each option group through performClick, so the same listeners restore the
 * checks, flags and visibility. Option listeners write status codes into workBean and raise one of
 * five isSel flags, and picker activities return role lists through onActivityResult. Save and
 * preview both run beforeSubmit first, and save then calls submit, which adds or changes depending
 * on whether id is null.
 */
package com.norvovel.berp.ui.system.workflowSetting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.CustomerFormDefineListBean
import com.norvovel.berp.bean.DepartmentListBean
import com.norvovel.berp.bean.SUserBean
import com.norvovel.berp.bean.WorkFlowSettingBean
import com.norvovel.berp.bean.WorkFlowSettingFormBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.SelectManyPostActivity
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.Lazys
import com.norvovel.berp.view.RecycleViewDivider
import com.norvovel.berp.view.SelIconDialog

import kotlinx.android.synthetic.main.a_diyflow_add.*

class WorkFlowSettingAddActivity : BaseActivity() {
    companion object {
        /**
         * Opens the screen in create mode: no id extra is set, so onCreate leaves id null, shows
         * the create title, and submit later uses the add request.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, WorkFlowSettingAddActivity::class.java))
        }

        /**
         * Opens the screen in edit mode. The value stored under the "id" key is read back in
         * onCreate, drives getInfo, and is copied into workBean.id by submit.
         */
        fun launch(context: Context, id: String) {
            val intent = Intent(context, WorkFlowSettingAddActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    //来源id
    var id: String? = null
    // Starts as an empty bean so that option listeners and pickers fired before any load have
    // somewhere to write. getInfo swaps in the server's bean, and from then on every listener
    // writes into that instance.
    var workBean: WorkFlowSettingFormBean = WorkFlowSettingFormBean()//空不能赋值啊
    // Holds the last role list parsed in onActivityResult, from either the 722 or the 723 picker;
    // each result replaces it.
    var roleBeans: List<DepartmentListBean.DataBean.Department> = ArrayList()

    // Form entries shown in recycler_form. The add listeners append to it, getInfo refills it, and
    // beforeSubmit both validates it and assigns it to workBean.customerFormDefineList.
    var formList: MutableList<CustomerFormDefineListBean> = ArrayList()
    // Must stay declared after formList, because property initializers run top to bottom. The
    // adapter keeps this same list instance, so every change to formList needs a
    // notifyDataSetChanged call before it shows on screen.
    var formAdapter = DiyWorkFlowFormAdapter(formList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the screen is launched without the extra. The title choice below, the load at
        // the end of onCreate and the add-or-change branch in submit all depend on this value.
        id = intent.getStringExtra("id")
        setContentWithTitle(
            if (id == null) {
                "新建流程"
            } else {
                "修改流程"
            }, R.layout.a_diyflow_add
        )
        recycler_form.layoutManager = LinearLayoutManager(context)
        recycler_form.addItemDecoration(RecycleViewDivider(context))
        recycler_form.adapter = formAdapter

        ll_icon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the icon picker preset with the current icon name. On confirm it stores
                // the chosen name in workBean, which beforeSubmit requires to be non-empty, and
                // replaces the hint text with the image. A null bean from the dialog leaves
                // everything unchanged.
                SelIconDialog.Builder(context)
                    .setData(workBean.workFlowIcon)
                    .setSureClick { bean ->
                        if (bean != null) {
                            workBean.workFlowIcon = bean.name
                            iv_icon.setImageResource(bean.iconRes)
                            iv_icon.visibility = View.VISIBLE
                            tv_icon_hint.visibility = View.INVISIBLE
                        }
                    }
                    .create()
                    .show()
            }
        })

        // Each option group below acts as a three-way radio: the tapped view gets
        // setStartDrawable(true) and its two siblings get false, then the matching code goes into
        // workBean. For customers, tv_customer_bt writes 1, tv_customer_fbt writes 2 and
        // tv_customer_bxy writes 0. Any of the three sets isSelCustomer, which beforeSubmit
        // checks.
        tv_customer_bt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(true, tv_customer_bt)
                Lazys.setStartDrawable(false, tv_customer_fbt)
                Lazys.setStartDrawable(false, tv_customer_bxy)
                workBean.customerStatus = 1
                isSelCustomer = true
            }
        })
        tv_customer_fbt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(true, tv_customer_fbt)
                Lazys.setStartDrawable(false, tv_customer_bt)
                Lazys.setStartDrawable(false, tv_customer_bxy)
                workBean.customerStatus = 2
                isSelCustomer = true
            }
        })
        tv_customer_bxy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(true, tv_customer_bxy)
                Lazys.setStartDrawable(false, tv_customer_fbt)
                Lazys.setStartDrawable(false, tv_customer_bt)
                workBean.customerStatus = 0
                isSelCustomer = true
            }
        })

        // Same pattern for orderStatus: bt writes 1, fbt writes 2 and bxy writes 0, and each one
        // sets isSelOrder.
        tv_order_bt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(true, tv_order_bt)
                Lazys.setStartDrawable(false, tv_order_fbt)
                Lazys.setStartDrawable(false, tv_order_bxy)
                workBean.orderStatus = 1
                isSelOrder = true
            }
        })
        tv_order_fbt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(true, tv_order_fbt)
                Lazys.setStartDrawable(false, tv_order_bt)
                Lazys.setStartDrawable(false, tv_order_bxy)
                workBean.orderStatus = 2
                isSelOrder = true
            }
        })
        tv_order_bxy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(true, tv_order_bxy)
                Lazys.setStartDrawable(false, tv_order_fbt)
                Lazys.setStartDrawable(false, tv_order_bt)
                workBean.orderStatus = 0
                isSelOrder = true
            }
        })

        // The content group writes workContentStatus with the same 1, 2 and 0 codes. Its listeners
        // raise isSelImage, the same flag the picture group sets.
        tv_content_bt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(true, tv_content_bt)
                Lazys.setStartDrawable(false, tv_content_fbt)
                Lazys.setStartDrawable(false, tv_content_bxy)
                workBean.workContentStatus = 1
                isSelImage = true
            }
        })
        tv_content_fbt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(true, tv_content_fbt)
                Lazys.setStartDrawable(false, tv_content_bt)
                Lazys.setStartDrawable(false, tv_content_bxy)
                workBean.workContentStatus = 2
                isSelImage = true
            }
        })
        tv_content_bxy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(true, tv_content_bxy)
                Lazys.setStartDrawable(false, tv_content_fbt)
                Lazys.setStartDrawable(false, tv_content_bt)
                workBean.workContentStatus = 0
                isSelImage = true
            }
        })

        // Picture group: uploadImageStatus gets 1, 2 or 0, and isSelImage is set.
        tv_pic_bt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(true, tv_pic_bt)
                Lazys.setStartDrawable(false, tv_pic_fbt)
                Lazys.setStartDrawable(false, tv_pic_bxy)
                workBean.uploadImageStatus = 1
                isSelImage = true
            }
        })
        tv_pic_fbt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(true, tv_pic_fbt)
                Lazys.setStartDrawable(false, tv_pic_bt)
                Lazys.setStartDrawable(false, tv_pic_bxy)
                workBean.uploadImageStatus = 2
                isSelImage = true
            }
        })
        tv_pic_bxy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(true, tv_pic_bxy)
                Lazys.setStartDrawable(false, tv_pic_fbt)
                Lazys.setStartDrawable(false, tv_pic_bt)
                workBean.uploadImageStatus = 0
                isSelImage = true
            }
        })

        // Starts the role picker with request code 722. onActivityResult handles the result by
        // rebuilding workBean.launchRoleIdList and this view's text.
        tv_useauth.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SelectManyPostActivity.launch(this@WorkFlowSettingAddActivity, 722, true)
            }
        })

        // The yes and no options only toggle the visibility of ll_changeauth and set isSelChange.
        // They leave workBean untouched; its updateRoleIdList is filled only by the 723 picker
        // result.
        tv_canchange_yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(true, tv_canchange_yes)
                Lazys.setStartDrawable(false, tv_canchange_no)
                ll_changeauth.visibility = View.VISIBLE
                isSelChange = true
            }
        })
        tv_canchange_no.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(false, tv_canchange_yes)
                Lazys.setStartDrawable(true, tv_canchange_no)
                ll_changeauth.visibility = View.GONE
                isSelChange = true
            }
        })
        // Fixed approval shows the approver area, writes fixed = 1 and raises isSelFree. With
        // fixed at 1, beforeSubmit demands at least one approver in shman_view and copies the
        // approvers to workBean.approveUserList.
        tv_shenpi_guding.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(true, tv_shenpi_guding)
                Lazys.setStartDrawable(false, tv_shenpi_free)
                ll_superview.visibility = View.VISIBLE
                rl_superview.visibility = View.VISIBLE
                tv_flowway_hint.text = "指定审批人，发起时和流程进行中等 任何状态下修改不可修改流程节点"
                workBean.fixed = 1
                isSelFree = true
            }
        })
        // Free approval hides the approver area and writes fixed = 0. beforeSubmit then skips the
        // approver check and leaves approveUserList as it was.
        tv_shenpi_free.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.setStartDrawable(false, tv_shenpi_guding)
                Lazys.setStartDrawable(true, tv_shenpi_free)
                ll_superview.visibility = View.GONE
                rl_superview.visibility = View.GONE
                tv_flowway_hint.text = "发起流程时选择审批人，流程进行中也可修改"
                workBean.fixed = 0
                isSelFree = true
            }
        })

        // Same picker as tv_useauth, but with request code 723 and false as the third argument;
        // the result fills updateRoleIdList.
        tv_changeauth.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SelectManyPostActivity.launch(this@WorkFlowSettingAddActivity, 723, false)
            }
        })

        tv_shenpi_add.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shman_view.selectPersion()
            }
        })

        // Save goes ahead only when beforeSubmit returns true. By then workBean has just been
        // filled with the form list, name, status and approvers that submit sends.
        tv_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (beforeSubmit()) {
                    submit()
                }
            }
        })

        // Appends a blank entry of type "module"; beforeSubmit checks such entries only for a
        // non-empty module field.
        tv_add_title.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bean = CustomerFormDefineListBean()
                bean.type = "module"
                formList.add(bean)
                formAdapter.notifyDataSetChanged()
            }
        })

        // Appends a blank entry of type "form"; beforeSubmit checks every non-module entry through
        // its formTypeDefine.
        tv_add_form.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bean = CustomerFormDefineListBean()
                bean.type = "form"
                formList.add(bean)
                formAdapter.notifyDataSetChanged()
            }
        })

        tv_look.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Preview reuses the save validation, so the JSON handed to
                // WorkFlowPreviewActivity carries the same filled-in workBean that save would
                // send.
                if (beforeSubmit()) {
                    var json = Gson().toJson(workBean)
                    WorkFlowPreviewActivity.launch(context, json)
                }
            }
        })

        // Sets up the approver view before any load; in edit mode getInfo later replaces its
        // content through setDatas.
        shman_view.setData(null, false, true)
        // Loading runs only when id is non-null and non-empty.
        id?.let {
            if (!TextUtils.isEmpty(it)) {
                getInfo(it)
            }
        }
    }

    // Fetches the stored setting and rebuilds the screen from it. workBean is replaced first, so
    // the performClick calls below write into the loaded bean and raise the isSel flags exactly as
    // a user tap would.
    fun getInfo(id: String) {
        HttpC.req(HttpC.createApi().workflowSettingInfo(id), object : Respo<WorkFlowSettingBean> {
            override fun suc(t: WorkFlowSettingBean, code: Int) {
                workBean = t.data.workFlowSettingForm
                tv_flowname.setText(workBean.workFlowName)
                // Finds each icon whose name is contained in the stored icon string. The loop
                // doesn't stop on a match, so when several names match, the last one in
                // BC.getIcons order is the one shown.
                var list = BC.getIcons()
                if (workBean.workFlowIcon != null) {
                    for (bean in list) {
                        if (!TextUtils.isEmpty(workBean.workFlowIcon)) {
                            if (workBean.workFlowIcon.contains(bean.name)) {
                                iv_icon.setImageResource(bean.iconRes)
                                iv_icon.visibility = View.VISIBLE
                                tv_icon_hint.visibility = View.INVISIBLE
                            }
                        }
                    }
                }

                // Replaying clicks rewrites the status through the listener, so any stored value
                // other than 1 or 2 comes back as 0. For example, a loaded customerStatus of 5
                // falls through to tv_customer_bxy, which writes 0.
                if (workBean.customerStatus == 1) {
                    tv_customer_bt.performClick()
                } else if (workBean.customerStatus == 2) {
                    tv_customer_fbt.performClick()
                } else {
                    tv_customer_bxy.performClick()
                }

                if (workBean.orderStatus == 1) {
                    tv_order_bt.performClick()
                } else if (workBean.orderStatus == 2) {
                    tv_order_fbt.performClick()
                } else {
                    tv_order_bxy.performClick()
                }

                if (workBean.uploadImageStatus == 1) {
                    tv_pic_bt.performClick()
                } else if (workBean.uploadImageStatus == 2) {
                    tv_pic_fbt.performClick()
                } else {
                    tv_pic_bxy.performClick()
                }

                // A null or empty updateRoleIdList counts as no. The yes branch only shows
                // ll_changeauth; the loaded list itself stays in workBean.
                if (workBean.updateRoleIdList == null || workBean.updateRoleIdList.size == 0) {
                    tv_canchange_no.performClick()
                } else {
                    tv_canchange_yes.performClick()
                }

                // Only 0 selects free approval; every other value goes to the fixed option, which
                // writes fixed = 1.
                if (workBean.fixed == 0) {
                    tv_shenpi_free.performClick()
                } else {
                    tv_shenpi_guding.performClick()
                }

                // The switch mirrors status == 1, and beforeSubmit writes it back as 1 or 0.
                switch_isuseing.isChecked = (workBean.status == 1)

                // Refills the list instance the adapter already holds instead of assigning a new
                // one, so the adapter stays bound to it.
                formList.clear()
                formList.addAll(workBean.customerFormDefineList)
                formAdapter.notifyDataSetChanged()

                shman_view.setDatas(workBean.approveUserList, false, true)

                // Role labels are shown as departmentName-name joined by commas, so two roles give
                // "Sales-Manager,Sales-Clerk". A null list leaves the text empty.
                var s1 = StringBuffer()
                if (t.data.launchRoleList != null) {
                    t.data.launchRoleList.forEach {
                        if (s1.length > 0) {
                            s1.append(",")
                        }
                        s1.append("${it.departmentName}-${it.name}")
                    }
                }
                tv_useauth.setText(s1.toString())

                var s2 = StringBuffer()
                if (t.data.updateRoleList != null) {
                    t.data.updateRoleList.forEach {
                        if (s2.length > 0) {
                            s2.append(",")
                        }
                        s2.append("${it.departmentName}-${it.name}")
                    }
                }
                tv_changeauth.setText(s2.toString())
            }

            override fun def(msg: String, code: Int) {
            }
        })
    }

    // Results count only when resultCode is 200. Each branch parses the "json" extra into a list
    // with a Gson TypeToken and ignores a null Intent.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 200) {
            // Request 702 hands the chosen people to shman_view through getPeopleInfo.
            if (requestCode == 702) {
                if (data != null) {
                    val type = object : TypeToken<ArrayList<SUserBean?>?>() {}.type
                    shman_view.getPeopleInfo(Gson().fromJson<List<SUserBean>>(data.getStringExtra("json"), type))
                }
            }

            // Request 722 rebuilds launchRoleIdList from scratch, so a new pick replaces the old
            // roles rather than adding to them. The text lists names only, so picks A and B give
            // "A,B".
            if (requestCode == 722) {
                if (data != null) {
                    val type = object : TypeToken<ArrayList<DepartmentListBean.DataBean.Department?>?>() {}.type
                    roleBeans = Gson().fromJson<List<DepartmentListBean.DataBean.Department>>(data.getStringExtra("json"), type)
                    workBean.launchRoleIdList = ArrayList()
                    var s = StringBuffer()
                    for (bean in roleBeans) {
                        workBean.launchRoleIdList.add(bean.getId())
                        if (s.length > 0) {
                            s.append(",")
                        }
                        s.append(bean.name)
                    }
                    tv_useauth.setText(s.toString())
                }
            }

            // Request 723 does the same for updateRoleIdList and tv_changeauth.
            if (requestCode == 723) {
                if (data != null) {
                    val type = object : TypeToken<ArrayList<DepartmentListBean.DataBean.Department?>?>() {}.type
                    roleBeans = Gson().fromJson<List<DepartmentListBean.DataBean.Department>>(data.getStringExtra("json"), type)
                    workBean.updateRoleIdList = ArrayList()
                    var s = StringBuffer()
                    for (bean in roleBeans) {
                        workBean.updateRoleIdList.add(bean.getId())
                        if (s.length > 0) {
                            s.append(",")
                        }
                        s.append(bean.name)
                    }
                    tv_changeauth.setText(s.toString())
                }
            }
        }
    }

    // Validates the screen and, as a side effect, copies screen state into workBean. It returns
    // false at the first failure, usually after an error toast. Save and preview both depend on
    // that copying, so anything added to the payload should be written here before the final true.
    fun beforeSubmit(): Boolean {
        ILog.test(ILog.json(Gson().toJson(formList)))

        // Entries are checked in list order, and the first bad one stops the scan. An entry with
        // an empty type fails without a toast, and type "module" needs module text. Every other
        // type is checked through formTypeDefine: it needs a name and a dataType, plus extra rules
        // for Radio, CheckBox, FixTable and DynamicTable.
        for (bean in formList) {
            if (TextUtils.isEmpty(bean.type)) {
                return false
            }

            if (bean.type.equals("module")) {
                if (TextUtils.isEmpty(bean.module)) {
                    IToast.err("请填写表单标题")
                    return false
                }
            } else {
                if (TextUtils.isEmpty(bean.formTypeDefine.formName)) {
                    IToast.err("请填写表单项标题")
                    return false
                }
                if (TextUtils.isEmpty(bean.formTypeDefine.dataType)) {
                    IToast.err("请选择表单项类型")
                    return false
                }
                // Radio and CheckBox need a non-null option holder with at least one option; a
                // null list and an empty list get the same message.
                if (bean.formTypeDefine.dataType.equals("Radio")) {
                    if (bean.formTypeDefine.dataTypeRadioData == null) {
                        IToast.err("单选类型选项不能为空")
                        return false
                    }
                    if (bean.formTypeDefine.dataTypeRadioData.optionList == null) {
                        IToast.err("单选类型选项不能为空")
                        return false
                    }
                    if (bean.formTypeDefine.dataTypeRadioData.optionList.size == 0) {
                        IToast.err("单选类型选项不能为空")
                        return false
                    }
                }

                if (bean.formTypeDefine.dataType.equals("CheckBox")) {
                    if (bean.formTypeDefine.dataTypeCheckBox == null) {
                        IToast.err("多选类型选项不能为空")
                        return false
                    }
                    if (bean.formTypeDefine.dataTypeCheckBox.optionList == null) {
                        IToast.err("多选类型选项不能为空")
                        return false
                    }
                    if (bean.formTypeDefine.dataTypeCheckBox.optionList.size == 0) {
                        IToast.err("多选类型选项不能为空")
                        return false
                    }
                }

                // A FixTable needs a nonzero totalSize. If the item is required, every column
                // needs both dataType and title. Otherwise a column may leave both empty but not
                // just one: title "Qty" with no dataType fails, while both blank passes.
                if (bean.formTypeDefine.dataType.equals("FixTable")) {
                    if (bean.formTypeDefine.tableFixData.totalSize == 0) {
                        IToast.err("固定表单中，数量不能为0")
                        return false
                    }
                    for (b in bean.formTypeDefine.tableFixData.titleAndDataTypeDefineList) {
                        if (bean.formTypeDefine.require) {
                            //必填
                            if (TextUtils.isEmpty(b.dataType)) {
                                IToast.err("请选择固定表格中的类型")
                                return false
                            }
                            if (TextUtils.isEmpty(b.title)) {
                                IToast.err("请填写固定表格中的标题")
                                return false
                            }
                        } else {
                            if (TextUtils.isEmpty(b.dataType)) {
                                if (!TextUtils.isEmpty(b.title)) {
                                    IToast.err("请选择固定表格中的类型")
                                    return false
                                }
                            }
                            if (TextUtils.isEmpty(b.title)) {
                                if (!TextUtils.isEmpty(b.dataType)) {
                                    IToast.err("请填写固定表格中的标题")
                                    return false
                                }
                            }
                        }
                    }
                }

                // DynamicTable columns follow the same required and optional rules, but there is
                // no size check.
                if (bean.formTypeDefine.dataType.equals("DynamicTable")) {
                    for (b in bean.formTypeDefine.tableDynamicData.titleAndDataTypeDefineList) {
                        if (bean.formTypeDefine.require) {
                            //必填
                            if (TextUtils.isEmpty(b.dataType)) {
                                IToast.err("请选择动态表格中的类型")
                                return false
                            }
                            if (TextUtils.isEmpty(b.title)) {
                                IToast.err("请填写动态表格中的标题")
                                return false
                            }
                        } else {
                            if (TextUtils.isEmpty(b.dataType)) {
                                if (!TextUtils.isEmpty(b.title)) {
                                    IToast.err("请选择动态表格中的类型")
                                    return false
                                }
                            }
                            if (TextUtils.isEmpty(b.title)) {
                                if (!TextUtils.isEmpty(b.dataType)) {
                                    IToast.err("请填写动态表格中的标题")
                                    return false
                                }
                            }
                        }
                    }
                }
            }
        }

        // The five flags are checked in this order, so the first missing choice is the one
        // reported.
        if (!isSelCustomer) {
            IToast.err("请选择客户信息选项")
            return false
        }
        if (!isSelOrder) {
            IToast.err("请选择订单信息选项")
            return false
        }
        if (!isSelFree) {
            IToast.err("请选择流程审批设置选项")
            return false
        }
        if (!isSelImage) {
            IToast.err("请选择是否上传图片选项")
            return false
        }
        if (!isSelChange) {
            IToast.err("请选择表单内容修改权限选项")
            return false
        }
        // For fixed approval, shman_view.data and its children must exist and be non-empty; the
        // children then become approveUserList.
        if (workBean.fixed == 1) {
            if (shman_view.data == null) {
                IToast.err("固定流程下请选择经办人")
                return false
            }
            if (shman_view.data.children == null) {
                IToast.err("固定流程下请选择经办人")
                return false
            }
            if (shman_view.data.children.size == 0) {
                IToast.err("固定流程下请选择经办人")
                return false
            }
            workBean.approveUserList = shman_view.data.children
        }

        // A null launch role list and an empty one both fail. In edit mode the list comes from the
        // loaded bean; otherwise only the 722 result sets it.
        if (workBean.launchRoleIdList == null) {
            IToast.err("请选择可使用岗位")
            return false
        }
        if (workBean.launchRoleIdList.size == 0) {
            IToast.err("请选择可使用岗位")
            return false
        }
        // Status and name are written before the icon and name checks, so a failure below still
        // leaves them updated in workBean.
        workBean.status = if (switch_isuseing.isChecked) 1 else 0
        workBean.workFlowName = tv_flowname.text.toString()
        if (TextUtils.isEmpty(workBean.workFlowIcon)) {
            IToast.err("请填写流程图标")
            return false
        }
        if (workBean.workFlowName.length == 0) {
            IToast.err("请填写流程名称")
            return false
        }
        // Assigns the live formList, the same instance the adapter edits.
        workBean.customerFormDefineList = formList


        return true
    }

    // The five isSel flags start false and are raised by the option listeners or by the clicks
    // getInfo replays; nothing here ever resets them.
    var isSelFree: Boolean = false//选择自由

    var isSelCustomer: Boolean = false//客户信息

    var isSelOrder: Boolean = false//订单信息

    var isSelImage: Boolean = false//上传图片

    var isSelChange: Boolean = false//修改权限

    // Sends workBean with the add request when id is null. Otherwise it copies id into workBean
    // and sends the change request. Either success shows a toast and closes the screen; a failure
    // shows the server message and keeps the screen open.
    fun submit() {
        if (id == null) {
            HttpC.req(HttpC.createApi().workflowSettingAdd(workBean), object : Respo<BaseResponse> {
                override fun suc(t: BaseResponse, code: Int) {
                    IToast.show("保存成功")
                    finish()
                }

                override fun def(msg: String, code: Int) {
                    IToast.err(msg)
                }
            })
        } else {
            workBean.id = id
            HttpC.req(HttpC.createApi().workflowSettingChange(workBean), object : Respo<BaseResponse> {
                override fun suc(t: BaseResponse, code: Int) {
                    IToast.show("保存成功")
                    finish()
                }

                override fun def(msg: String, code: Int) {
                    IToast.err(msg)
                }
            })
        }
    }


}
