/*
 * Splash screen that waits DELAY_TIME, then opens the login page when no token is stored, or, when
 * one is stored, fetches the user profile, caches it through SPHelper and opens the main page. The
 * flags isInfoLoaded and isDelayOver link the delayed runnable and the request callback, so in the
 * success case go() runs once both the delay and the request are done. A failed request shows its
 * message and opens the main page at once, without waiting for the delay.
 */
package com.norvovel.berp.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.UserInfoBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.login.LoginActivity
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.SPHelper

/**
 *     desc   : 启动页
 */
class LaunchActivity:BaseActivity() {
    companion object{
        /**
         * Delay in milliseconds used by both branches of onCreate, so the splash shows for about
         * one second either way.
         */
        val DELAY_TIME=1000L
        //启动此页面的方法
        fun launch(context: Context?) {
            val intent = Intent(context, LaunchActivity::class.java)
            context?.startActivity(intent)
        }
    }

    //用户信息是否已获取
    var isInfoLoaded=false
    //启动延迟是否已结束
    var isDelayOver=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppFullScreenTheme)
        setContentView(R.layout.a_launch)
        //获取用户的存储token，如果有则跳转至主页，没有则跳转至登录页

        if(SPHelper.getString("token",null)!=null){
            getInfo()
            // A Handler built with no arguments posts to the current thread's looper, here the
            // main thread running onCreate.
            Handler().postDelayed({
                // If the info already arrived, open the main page now; otherwise isDelayOver tells the
                // request callback to open it when it completes.
                if(isInfoLoaded)
                    go()
                //如果一秒后还没有获取到信息，则延迟打开
                isDelayOver=true
            },DELAY_TIME)
        }else{
            // Without a token no request is made; after the delay the login page opens and this
            // screen finishes so Back cannot return to it.
            Handler().postDelayed({
                LoginActivity.launch(getContext())
                finish()
            },DELAY_TIME)
        }
    }

    //进入首页
    fun go() {

        MainActivity.launch(getContext(),0)
        // Finishing removes the splash from the back stack once the main page opens.
        finish()
    }

    fun getInfo() {
        HttpC.req(HttpC.createApi().manufacturerUserInfo(),object :
            Respo<UserInfoBean> {
            override fun suc(t: UserInfoBean, code: Int) {
                // Each profile field is stored under its own key, spelled as it stands, before the
                // main page reads it.
                SPHelper.putString("accout",t.data.account)
                SPHelper.putInterger("sex",t.data.sex)
                SPHelper.putString("manufacturerName",t.data.manufacturerName)
                SPHelper.putString("manufacturerId",t.data.manufacturerId)
                SPHelper.putString("departmentId",t.data.departmentId)
                SPHelper.putString("departmentName",t.data.departmentName)
                SPHelper.putString("roleId",t.data.roleId)
                SPHelper.putString("roleName",t.data.roleName)
                SPHelper.putString("mobile",t.data.mobile)
                SPHelper.putString("name",t.data.name)
                SPHelper.putString("headpic",t.data.imageUrl)
                SPHelper.putString("id",t.data.id)

                if(t.data.authorityList!=null) {
                    // Every authorityId is wrapped in @ on both sides, e.g. ids 3 and 7 give
                    // "@3@7@", and an empty list gives "@"; when authorityList is null the stored
                    // authlist value is left unchanged.
                    val authorityList = StringBuffer()
                    for (bean in t.data.authorityList) {
                        authorityList.append("@").append(bean.authorityId)
                    }
                    authorityList.append("@")
                    SPHelper.putString("authlist",authorityList.toString())
                }
                SPHelper.putString("loginmobile",t.data.mobile)

                // isInfoLoaded is set before checking isDelayOver so that the delay callback, if it runs later,
                // sees the info as ready.
                isInfoLoaded=true
                if(isDelayOver)
                    go()
            }

            // On failure go() runs without waiting for the delay; the later delay runnable then
            // sees isInfoLoaded false and does nothing.
            override fun def(msg: String,code: Int) {
                IToast.show(msg)
                go()
            }
        })
    }

}
