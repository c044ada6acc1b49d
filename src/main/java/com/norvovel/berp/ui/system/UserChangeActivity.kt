/*
 * Shows a staff form that either adds a new user or edits an existing one, depending on whether an
 * "id" extra arrived in the launch intent. onCreate reads that id and, when it is present, loads
 * the record through getUserInfo. It also wires the two-choice toggles that write the shared sex
 * and working fields, and starts getRoles, which turns on the department/role picker once the list
 * arrives. The save handler checks the text fields plus departmentId and roleId, then sends them
 * with sex and working to userAdd or userUpdate, and closes the screen on success.
 */
package com.norvovel.berp.ui.system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.DepartmentListBean
import com.norvovel.berp.bean.ManufacturerInfoBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.mine.PsdChangeActivity
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.CustomSelectDialog
import kotlinx.android.synthetic.main.a_user_change.*

class UserChangeActivity : BaseActivity() {
    // A null id means add mode; a non-null id switches loading, the password screen and saving to
    // edit mode.
    var id: String? = null
    // Only the loaded record or the picker fills departmentId and roleId; while either is null,
    // save refuses to submit.
    var departmentId: String? = null
    var roleId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        id = intent.getStringExtra("id")
        // The layout must be set before any of the synthetic view references below are touched.
        setContentWithTitle("修改员工", R.layout.a_user_change)

        if (id != null) {
            getUserInfo()
        }
        // Each pair of toggles acts like a radio group: the tapped view is drawn selected, its
        // partner unselected, and the matching field (sex 0 here, 1 for tv_men) is updated.
        tv_man.setOnClickListener {
            sex = 0
            setTVDrawable(true, tv_man)
            setTVDrawable(false, tv_men)
        }
        tv_men.setOnClickListener {
            sex = 1
            setTVDrawable(true, tv_men)
            setTVDrawable(false, tv_man)
        }
        tv_zaizhi.setOnClickListener {
            working = 1
            setTVDrawable(true, tv_zaizhi)
            setTVDrawable(false, tv_jianzhi)
        }
        tv_jianzhi.setOnClickListener {
            working = 0
            setTVDrawable(true, tv_jianzhi)
            setTVDrawable(false, tv_zaizhi)
        }
        et_psd.setOnClickListener {
            // Nothing opens in add mode, where id is null.
            id?.let { PsdChangeActivity.launch(this, it) }
        }
        tv_save.setOnClickListener {
            // A blank name, login or phone, or a missing department or role, stops the save with a
            // toast and sends no request.
            if (et_name.text.isEmpty() || et_login.text.isEmpty() || et_phone.text.isEmpty() || departmentId == null || roleId == null) {
                IToast.show("请填写完整")
                return@setOnClickListener
            }
            // Add and update send the same fields, and update also includes "id"; the !! on the
            // ids is covered by the null check above.
            if (id == null) {
                HttpC.req(HttpC.createApi().userAdd(
                    hashMapOf("name" to et_name.text.toString(),
                        "mobile" to et_phone.text.toString(),
                        "account" to et_login.text.toString(),
                        "departmentId" to departmentId!!,
                        "roleId" to roleId!!,
                        "sex" to sex,
                        "working" to working
                    )
                ), object : Respo<BaseResponse> {
                    override fun suc(t: BaseResponse, code: Int) {
                        IToast.show("添加成功")
                        finish()
                    }

                    override fun def(msg: String, code: Int) {
                        IToast.err(msg)
                    }
                })
            } else {
                HttpC.req(HttpC.createApi().userUpdate(
                    hashMapOf("id" to id!!,
                        "name" to et_name.text.toString(),
                        "mobile" to et_phone.text.toString(),
                        "account" to et_login.text.toString(),
                        "departmentId" to departmentId!!,
                        "roleId" to roleId!!,
                        "sex" to sex,
                        "working" to working
                    )
                ), object : Respo<BaseResponse> {
                    override fun suc(t: BaseResponse, code: Int) {
                        IToast.show("添加成功")
                        finish()
                    }

                    override fun def(msg: String, code: Int) {
                        IToast.err(msg)
                    }
                })
            }
        }
        // getRoles runs in both modes; until its response arrives, tv_post has no click listener,
        // so the picker cannot open.
        getRoles()
    }


    // Swaps the left compound drawable and the text colour. setBounds is required because
    // setCompoundDrawables uses the bounds as given, so an unbounded drawable would draw at zero
    // size.
    fun setTVDrawable(isSel: Boolean, tv: TextView) {
        var drawable = resources.getDrawable(
            if (isSel)
                R.mipmap.newproduct_icon1
            else
                R.mipmap.newproduct_icon2
        )
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tv.setCompoundDrawables(drawable, null, null, null)
        tv.setTextColor(resources.getColor(if (isSel) R.color.theme_color else R.color.black2))
    }

    //获取用户信息
    fun getUserInfo() {
        // id!! depends on onCreate calling this only when id is non-null.
        HttpC.req(HttpC.createApi().userGet(id!!),
            object : Respo<ManufacturerInfoBean> {
                override fun suc(t: ManufacturerInfoBean, code: Int) {
                    et_name.setText(t.data.name)
                    et_phone.setText(t.data.mobile)
                    et_login.setText(t.data.account)
                    // performClick reuses the toggle listeners, so the fields and visuals update
                    // together; any sexStr or workingStr other than the exact compared value falls
                    // to the second branch.
                    if (t.data.sexStr == "女") {
                        tv_men.performClick()
                    } else {
                        tv_man.performClick()
                    }
                    if (t.data.workingStr == "在职") {
                        tv_zaizhi.performClick()
                    }else{
                        tv_jianzhi.performClick()
                    }
                    departmentId = t.data.departmentId
                    roleId = t.data.roleId
                    tv_post.setText(t.data.departmentName+"-"+t.data.roleName)

                    // After loading, the login account can no longer be edited, and the post
                    // picker is locked for one specific role name.
                    et_login.isEnabled=false
                    if (t.data.roleName == "总经理")
                        tv_post.isEnabled = false
                }

                // A failure is ignored silently and leaves the form as it was.
                override fun def(msg: String, code: Int) {
                }
            })
    }

    fun getRoles() {
        // Asks for page 1 with a page size of 100, so only those rows are offered in the picker.
        HttpC.req(HttpC.createApi().roleList(1,100),
            object : Respo<DepartmentListBean> {
                override fun suc(t: DepartmentListBean, code: Int) {
                    if(t.data!=null){
                        // The listener is attached only when data is non-null, so a failed or
                        // empty response leaves tv_post inert.
                        tv_post.setOnClickListener {
                            CustomSelectDialog(context,false,
                                "请选择部门和岗位",t.data.rows,object :CustomSelectDialog.OnSelectListener<DepartmentListBean.DataBean.Department>{
                                    override fun select(department: DepartmentListBean.DataBean.Department) {
                                        tv_post.setText(department.show())
                                        // One selection sets both ids: departmentId comes from
                                        // department.departmentId and roleId from department.id.
                                        departmentId = department.departmentId
                                        roleId = department.id
                                    }
                                }).show()
                        }
                    }
                }

                override fun def(msg: String, code: Int) {
                }
            })
    }
    // These defaults (sex 0, working 1) are what gets submitted if the user never taps a toggle.
    var sex = 0

    var working = 1
    companion object {
        /**
         * Starts this screen in edit mode for the given id; with a null context, nothing is
         * started.
         */
        fun check(context: Context?, id: String) {
            val intent = Intent(context, UserChangeActivity::class.java)
            intent.putExtra("id", id)
            context?.startActivity(intent)
        }
    }

}
