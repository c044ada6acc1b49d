/*
 * Collects a new employee's details from a form and submits them through HttpC. Toggle taps and a
 * department-and-role picker write into the fields sex, working, departmentId and roleId. The save
 * handler reads these fields together with the text inputs. The picker is attached only after
 * getRoles returns data, and saving is refused until the picker has set both ids.
 */
package com.norvovel.berp.ui.system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.DepartmentListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.CustomSelectDialog

class UserAddActivity:BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("添加员工",R.layout.a_user_add)

        // Each toggle pair is exclusive: a tap stores its code in the field and redraws the tapped
        // view as selected and its partner as unselected, so the views match the stored value.
        findViewById<TextView>(R.id.tv_man).setOnClickListener {
            sex=0
            setTVDrawable(true,findViewById(R.id.tv_man))
            setTVDrawable(false,findViewById(R.id.tv_men))
        }
        findViewById<TextView>(R.id.tv_men).setOnClickListener {
            sex=1
            setTVDrawable(true,findViewById(R.id.tv_men))
            setTVDrawable(false,findViewById(R.id.tv_man))
        }

        // working is 1 for tv_zaizhi and 0 for tv_jianzhi.
        findViewById<TextView>(R.id.tv_zaizhi).setOnClickListener {
            working=1
            setTVDrawable(true,findViewById(R.id.tv_zaizhi))
            setTVDrawable(false,findViewById(R.id.tv_jianzhi))
        }
        findViewById<TextView>(R.id.tv_jianzhi).setOnClickListener {
            working=0
            setTVDrawable(true,findViewById(R.id.tv_jianzhi))
            setTVDrawable(false,findViewById(R.id.tv_zaizhi))
        }

        // Checks run in order and stop at the first failure with a toast: required text, password
        // length, password match, then picker selection.
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            if (findViewById<EditText>(R.id.et_name).text.isEmpty()
                ||findViewById<EditText>(R.id.et_login).text.isEmpty()
                ||findViewById<EditText>(R.id.et_phone).text.isEmpty()){
                IToast.show("请填写完整")
                return@setOnClickListener
            }
            // Bounds are inclusive, so a 6- or 18-character password passes while 5 or 19
            // characters are rejected.
            if (findViewById<EditText>(R.id.et_psd).text.length<6
                ||findViewById<EditText>(R.id.et_psd).text.length>18){
                IToast.show("密码长度不得小于6位大于18位")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_psd).text.toString()!=findViewById<EditText>(R.id.et_psdagain).text.toString()){
                IToast.show("两次密码输入不一样")
                return@setOnClickListener
            }
            // Both ids stay null until a picker choice is made, so the non-null assertions below
            // hold.
            if (departmentId==null||roleId==null){
                IToast.show("请填写完整")
                return@setOnClickListener
            }
            var param=HashMap<String,Any>()
            param.apply {
                put("name",findViewById<EditText>(R.id.et_name).text.toString())
                put("mobile",findViewById<EditText>(R.id.et_phone).text.toString())
                put("account",findViewById<EditText>(R.id.et_login).text.toString())
                put("departmentId",departmentId!!)
                put("roleId",roleId!!)
                put("pwd",findViewById<EditText>(R.id.et_psd).text.toString())
                put("sex",sex)
                put("working",working)
            }

            val api= HttpC.createApi()

            // On success the screen closes; on failure the server message is shown and the form
            // keeps its input.
            HttpC.req(api.userAdd(param), object :Respo<BaseResponse>{
                override fun suc(t: BaseResponse, code: Int) {
                    IToast.show("添加成功")
                    finish()
                }
                override fun def(msg: String, code: Int) {
                    IToast.err(msg)
                }
            })
        }

        getRoles()
    }



    /**
     * Both are set together from one picked entry, with roleId taken from the entry's id.
     */
    var roleId:String?=null
    var departmentId:String?=null
    /**
     * Requests the role list with fixed arguments. Only when data is present does it attach the
     * picker to tv_post; otherwise tv_post has no handler and the ids stay null.
     */
    fun getRoles(){
        val api= HttpC.createApi()

        HttpC.req(api.roleList(1,100), object :Respo<DepartmentListBean>{
            override fun suc(t: DepartmentListBean, code: Int) {
                if (t.data!=null){
                    findViewById<TextView>(R.id.tv_post).setOnClickListener {
                        CustomSelectDialog(getContext(), false, "请选择部门和岗位", t.data.rows, object :
                            CustomSelectDialog.OnSelectListener<DepartmentListBean.DataBean.Department>{
                            override fun select(dp: DepartmentListBean.DataBean.Department) {
                                findViewById<TextView>(R.id.tv_post).text=dp.show()
                                departmentId= dp.departmentId
                                roleId=dp.id
                            }
                        }).show()
                    }
                }
            }
            // A failed request is ignored, leaving tv_post without a picker.
            override fun def(msg: String, code: Int) {

            }
        })
    }

    /**
     * These defaults apply to a save made before any toggle tap.
     */
    var sex=0
    var working=1
    /**
     * setCompoundDrawables draws with the drawable's own bounds, so they are set to its minimum
     * size for the icon to show.
     */
    fun setTVDrawable(isSel: Boolean, tv: TextView){
        val checkIcon= if (isSel) resources.getDrawable(R.mipmap.newproduct_icon1)
            else resources.getDrawable(R.mipmap.newproduct_icon2)
        checkIcon.setBounds(0,0,checkIcon.minimumWidth,checkIcon.minimumHeight)
        tv.setCompoundDrawables(checkIcon,null,null,null)
        tv.setTextColor(resources.getColor(if (isSel) R.color.theme_color else R.color.black2))
    }

    companion object{
        fun launch(context: Context?){
            Intent(context,UserAddActivity::class.java).also {
                context?.startActivity(it)
            }
        }
    }
}
