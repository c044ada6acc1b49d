/*
 * Screen for creating a role under a department, or editing one when an id is passed in. The
 * companion launchers supply either no extras or the id, name, explanation and department id.
 * onCreate fills the fields from those extras, starts an async fetch of departments and sets up
 * two clicks. Submit checks the department and name, then calls roleAdd when id is null or
 * roleUpdate otherwise, and closes the screen on success. The department picker works only after
 * the fetch has stored deList, and a pick replaces departmentId for the next submit.
 */
package com.norvovel.berp.ui.system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.DepartmentListBean
import com.norvovel.berp.interfaces.OnnShowListener
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.CustomSelectDialog
import kotlinx.android.synthetic.main.a_postadd.*

class RoleAddActivity : BaseActivity() {
    // Starts from the intent extra and is replaced by any dialog selection; submit refuses while
    // it is null.
    var departmentId: String? = null
    // Non-null only when opened through edit with an id, and that alone switches submit from add
    // to update.
    var id: String? = null
    // Stays null until the department fetch succeeds with data, so earlier department clicks do
    // nothing.
    var deList: DepartmentListBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("新增岗位", R.layout.a_postadd)
        departmentId=intent.getStringExtra("departmentId")
        id=intent.getStringExtra("id")
        var explain=intent.getStringExtra("explain")
        var name=intent.getStringExtra("name")
        // The response arrives later, and its callback sets the department label from the row
        // whose id matches departmentId.
        getDepartment()
        if(name!=null){
            et_name.setText(name)
        }

        if(explain!=null){
            tv_des.setText(explain)

        }

        tv_submit.setOnClickListener {
            if(departmentId==null){
                IToast.err("请选择部门")
                return@setOnClickListener
            }
            val name = et_name.text
            // Only an empty name is refused, so a name of spaces passes this check.
            if (name.isEmpty()) {
                IToast.err("请填写名称")
                return@setOnClickListener
            }

            if (id==null){
                HttpC.req(
                    HttpC.createApi().roleAdd(
                        et_name.text.toString(),
                        tv_des.text.toString(),
                        departmentId!!), object : Respo<BaseResponse> {
                        override fun suc(t: BaseResponse, code: Int) {
                            IToast.show("添加成功")
                            finish()
                        }

                        // On failure the screen stays open with its input unchanged.
                        override fun def(msg: String, code: Int) {
                        }
                    })

            }else{
                HttpC.req(
                    HttpC.createApi().roleUpdate(id!!,
                        et_name.text.toString(),
                        tv_des.text.toString(),departmentId!!), object : Respo<BaseResponse> {
                        override fun suc(t: BaseResponse, code: Int) {
                            IToast.show("修改成功")
                            finish()
                        }

                        override fun def(msg: String, code: Int) {
                        }
                    })

            }
        }
        tv_department.setOnClickListener {
            deList?.run {
                // The picker offers only the rows of the first page of up to 100 departments.
                CustomSelectDialog(context, false, "请选择部门", data.rows, object :
                    CustomSelectDialog.OnSelectListener<DepartmentListBean.DataBean.Department> {
                    override fun select(listener: DepartmentListBean.DataBean.Department) {
                        var department = listener
                        tv_department.text=department.name
                        departmentId=department.id
                    }
                }).show()
            }
        }
    }

    fun getDepartment() {
        HttpC.req(HttpC.createApi().departmentList(1,100), object : Respo<DepartmentListBean> {
            override fun suc(t: DepartmentListBean, code: Int) {
                if(t.data!=null){
                    // If no row matches departmentId, the department label keeps its layout text.
                    if(departmentId!=null){
                        for (department in t.data.rows) {
                            if (departmentId.equals(department.id)){
                                tv_department.text=department.name
                            }

                        }

                    }
                    deList=t
                }
            }

            override fun def(msg: String, code: Int) {
            }
        })

    }

    companion object {
        /**
         * With no extras, id stays null and the screen opens in create mode.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, RoleAddActivity::class.java))
        }

        /**
         * A null id still opens the screen in create mode, with any other values prefilled.
         */
        fun edit(context: Context, id:String?,name:String?, departmentId:String?,explain:String?) {
            val intent = Intent(context, RoleAddActivity::class.java)
            intent.putExtra("id",id)
            intent.putExtra("name",name)
            intent.putExtra("explain",explain)
            intent.putExtra("departmentId",departmentId)

            context.startActivity(intent)
        }
    }
}
