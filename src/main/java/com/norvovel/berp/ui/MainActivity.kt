/*
 * Main page that stacks four tab fragments in one container and switches between them with hide
 * and show, while a four-item bottom menu marks the current tab by text colour and icon. The start
 * tab comes from the "position" extra and is applied through selectFragment, which tracks the
 * current index in position. On create it also fetches the newest notice to show a one-time
 * version dialog, and registers with Umeng push so the device token can be sent to the server.
 * Back needs two presses within two seconds to leave.
 */
package com.norvovel.berp.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.DeviceTokenBean
import com.norvovel.berp.bean.NoticeMessageBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.customer.CustomerFragment
import com.norvovel.berp.ui.mine.MineFragment
import com.norvovel.berp.ui.product.ProductFragment
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.Lazys
import com.norvovel.berp.utils.SPHelper
import com.norvovel.berp.view.VersionDialog
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import kotlinx.android.synthetic.main.a_main.*

/**
 *     desc   : 首页
 */
class MainActivity:BaseActivity(){
    companion object{
        //启动此页面的方法
        fun launch(context: Context?,position: Int) {
            val intent= Intent(context, MainActivity::class.java)
            // Read in onCreate as the index of the start tab, 0 to 3, with 0 when absent.
            intent.putExtra("position",position)
            context?.startActivity(intent)
        }
    }

    // Time of the last Back press that only showed the exit hint; 0 until the first press.
    var backTime=0L
    // Starts at -1 so the first selectFragment call never takes its early return.
    var position=-1
    // The four fragments are created once with the activity and kept; switching tabs hides and
    // shows them rather than recreating them.
    val worfFragment=WorkFragment()
    val customerFragment=CustomerFragment()
    val productFragment=ProductFragment()
    val mineFragment=MineFragment()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBarState()
        setContentView(R.layout.a_main)
        //加载主页各Fragment
        supportFragmentManager.beginTransaction().apply {
            add(R.id.frame_main_frag,worfFragment)
            add(R.id.frame_main_frag,customerFragment)
            add(R.id.frame_main_frag,productFragment)
            add(R.id.frame_main_frag,mineFragment)
            // All four are hidden first and then only the one for the extra is shown; a value
            // outside 0..3 shows none in this transaction.
            hide(customerFragment).hide(productFragment).hide(mineFragment).hide(worfFragment)
            when(intent.getIntExtra("position",0)){
                0->{show(worfFragment)}
                1->{show(customerFragment)}
                2->{show(productFragment)}
                3->{show(mineFragment)}
            }
        }.commit()
        // One listener maps each of the four menu ids to its tab index.
        Lazys.setClick(View.OnClickListener {v->
            when(v?.id){
                R.id.relative_menu_0->selectFragment(0)
                R.id.relative_menu_1->selectFragment(1)
                R.id.relative_menu_2->selectFragment(2)
                R.id.relative_menu_3->selectFragment(3)
            }
        }, relative_menu_1, relative_menu_0, relative_menu_2, relative_menu_3)
        // Still needed after the transaction above, because selectFragment is what colours the
        // menu item and records position.
        selectFragment(intent.getIntExtra("position",0))
        getMessage()
        pushToken()
    }

    private fun pushToken() {
        // On a successful registration the device token is sent to the server with platform
        // "android"; both result callbacks are empty, so the outcome is ignored.
        val mPushAgent = PushAgent.getInstance(this)
        //注册推送服务
        mPushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                ILog.test(deviceToken)
                HttpC.req(HttpC.createApi().deviceToken("android",deviceToken), object : Respo<DeviceTokenBean>{
                    override fun def(msg: String, code: Int) {


                    }

                    override fun suc( t: DeviceTokenBean, code: Int) {


                    }
                })
            }

            override fun onFailure(s: String, s1: String) {
                // Registration failure is only logged; no retry is made here.
                ILog.e("注册失败：-------->  " + "s:" + s + ",s1:" + s1)
            }
        })
    }

    fun getMessage() {
        // Requests page 1 with 10 rows, but only the first row, rows[0], is ever examined.
        HttpC.req(HttpC.createApi().noticeMessageList(1,10),object : Respo<NoticeMessageBean>{
            override fun suc(t: NoticeMessageBean, code: Int) {
                if(t.data!=null&&t.data.rows!=null&&t.data.rows.size>0){
                    val noticeShow=SPHelper.getString("noticeShow","")
                    // The stored noticeShow id makes the dialog appear at most once per notice: if
                    // the first row's id matches it, nothing is shown.
                    if(!TextUtils.isEmpty(noticeShow)&&noticeShow==t.data.rows[0].id){
                        return
                    }
                    // Only a notice of type 6 opens the VersionDialog; other types are ignored.
                    if(t.data.rows[0].type==6){
                        VersionDialog(this@MainActivity,t.data.rows[0].title,t.data.rows[0].content).apply {

                            setOnDismissListener(object : DialogInterface.OnDismissListener{
                                override fun onDismiss(di: DialogInterface?) {
                                    // The id is saved on dismiss, not on show, so the notice
                                    // counts as seen only after the dialog is dismissed.
                                    SPHelper.putString("noticeShow",t.data.rows[0].id)

                                }
                            })
                        }.show()
                    }
                }
            }

            // A failed notice request is ignored.
            override fun def(msg: String, code: Int) {

            }
        })
    }

    private fun selectFragment(position: Int) {
        // Reselecting the current tab returns early and skips the transaction and menu redraw.
        if(this.position==position)
            return
        // All menu items are reset to grey and the normal icon, then only the selected one is set
        // below.
        clearMenu()
        supportFragmentManager.beginTransaction().apply {
            // Only visible fragments other than the target are hidden; for example, going from 1
            // to 3 hides customerFragment, shows mineFragment and sets menu 3 black.
            if(!worfFragment.isHidden&&position!=0)
                hide(worfFragment)
            if(!customerFragment.isHidden&&position!=1)
                hide(customerFragment)
            if(!productFragment.isHidden&&position!=2)
                hide(productFragment)
            if(!mineFragment.isHidden&&position!=3)
                hide(mineFragment)
            when(position){
                0->{
                    show(worfFragment)
                    tv_menu_0.setTextColor(resources.getColor(R.color.black))
                    iv_menu_0.setImageResource(R.mipmap.menu_first_select)
                }
                1->{
                    show(customerFragment)
                    tv_menu_1.setTextColor(resources.getColor(R.color.black))
                    iv_menu_1.setImageResource(R.mipmap.menu_second_select)
                }
                2->{
                    show(productFragment)
                    tv_menu_2.setTextColor(resources.getColor(R.color.black))
                    iv_menu_2.setImageResource(R.mipmap.menu_three_select)
                }
                3->{
                    show(mineFragment)
                    tv_menu_3.setTextColor(resources.getColor(R.color.black))
                    iv_menu_3.setImageResource(R.mipmap.menu_last_select)
                }
            }
        }.commit()
        // Stored even when position is outside 0..3, in which case every tab ends hidden and every
        // menu item grey.
        this.position=position
    }

    private fun clearMenu() {
        tv_menu_0.setTextColor(resources.getColor(R.color.grey))
        tv_menu_1.setTextColor(resources.getColor(R.color.grey))
        tv_menu_2.setTextColor(resources.getColor(R.color.grey))
        tv_menu_3.setTextColor(resources.getColor(R.color.grey))
        iv_menu_0.setImageResource(R.mipmap.menu_first_normal)
        iv_menu_1.setImageResource(R.mipmap.menu_second_normal)
        iv_menu_2.setImageResource(R.mipmap.menu_three_normal)
        iv_menu_3.setImageResource(R.mipmap.menu_last_normal)
    }

    override fun onBackPressed() {
        val current=System.currentTimeMillis()
        // E.g. a first press at 10000 ms shows the hint and stores 10000; a press at 11500 (1500 <
        // 2000) exits, while one at 12500 only shows the hint again.
        if(current-backTime<2000){
            super.onBackPressed()
        }else{
            backTime=current
            IToast.show("再按一次退出")
        }
    }
}
