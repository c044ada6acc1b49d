/*
 * Signs the user in with account and password, then loads the user profile before opening the main
 * screen. The login button requires the terms toggle to be on and both fields to be non-empty. A
 * successful login saves the token and the mobile; getLoginInfo then fetches the profile, caches
 * its fields and the authority list, and opens MainActivity. The loading indicator shown before
 * the login request is hidden on each path: in the login failure branch or in either branch of
 * getLoginInfo. At start-up the last used mobile is read back to prefill the account field.
 */
package com.norvovel.berp.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.LoginBean
import com.norvovel.berp.bean.UserInfoBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.MainActivity
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.Lazys
import com.norvovel.berp.utils.SPHelper
import kotlinx.android.synthetic.main.a_login.*

class LoginActivity : BaseActivity() {


    // Starts false each time the screen is created, so the terms must be ticked again before
    // logging in.
    var isTermsAgreed = false
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setBarState()

        setContentView(R.layout.a_login)


        tv_login_regist.setOnClickListener {

            RegistActivity.launch(this@LoginActivity)
        }

        // Written after each successful login below, so a returning user sees their last account.
        val loginMob = SPHelper.getString("loginmobile", "")

        if (!TextUtils.isEmpty(loginMob)) {

            et_login_account.setText(loginMob)
        }


        tv_login_login.setOnClickListener {


            // Checked before the field checks, so an unticked terms box is reported first.
            if (!isTermsAgreed) {

                IToast.err("请阅读并同意条款")
                return@setOnClickListener
            }


            if (et_login_account.text.isEmpty()) {

                IToast.show("请输入账号")
                return@setOnClickListener
            }
            if (et_login_psd.text.isEmpty()) {

                IToast.show("请输入密码")
                return@setOnClickListener
            }


            showLoading()

            HttpC.req(
                HttpC.createApi().login(et_login_account.text.trim().toString(), et_login_psd.text.trim().toString()), object : Respo<LoginBean> {
                    override fun suc(t: LoginBean, code: Int) {

                        // The token is saved before getLoginInfo runs; the loading indicator stays
                        // visible until that call finishes.
                        SPHelper.putString("token", t.data)
                        SPHelper.putString("loginmobile", et_login_account.text.trim().toString())

                        getLoginInfo()
                    }

                    override fun def(msg: String, code: Int) {

                        IToast.show(msg)


                        hideLoading()

                    }

                }
            )


        }

        tv_login_agreementbefore.setOnClickListener {

            if (isTermsAgreed) {

                isTermsAgreed = false
                // The drawable state mirrors isTermsAgreed, so both must change together.
                Lazys.setStartDrawable(isTermsAgreed, tv_login_agreementbefore)
            } else {

                isTermsAgreed = true

                Lazys.setStartDrawable(isTermsAgreed, tv_login_agreementbefore)
            }
        }
        tv_login_forget.setOnClickListener {

            ForgetPsdActivity.launch(context)
        }

        tv_login_agreements.setOnClickListener {

            ArgreenmentActivity.launch(context)
        }
    }


    // Called only after a successful login; both of its callbacks hide the loading indicator, open
    // MainActivity and finish this screen.
    fun getLoginInfo() {

        HttpC.req(HttpC.createApi().manufacturerUserInfo(),
            object : Respo<UserInfoBean> {
                override fun suc(t: UserInfoBean, code: Int) {

                    SPHelper.putString("accout", t.data.account)
                    SPHelper.putInterger("sex", t.data.sex)
                    SPHelper.putString("manufacturerName", t.data.manufacturerName)
                    SPHelper.putString("manufacturerId", t.data.manufacturerId)
                    SPHelper.putString("departmentId", t.data.departmentId)
                    SPHelper.putString("departmentName", t.data.departmentName)
                    SPHelper.putString("roleId", t.data.roleId)
                    SPHelper.putString("roleName", t.data.roleName)
                    SPHelper.putString("mobile", t.data.mobile)
                    SPHelper.putString("name", t.data.name)
                    SPHelper.putString("headpic", t.data.imageUrl)
                    SPHelper.putString("id", t.data.id)

                    // Builds the ids joined by '@', with a leading and a trailing '@'. For
                    // example, ids 3 and 7 give "@3@7@" and an empty list gives "@". When the list
                    // is null, authlist is not written.
                    if (t.data.authorityList != null) {


                        val builder = StringBuffer()
                        for (authorityCodeBean in t.data.authorityList) {

                            builder.append("@")
                            builder.append(authorityCodeBean.authorityId)

                        }
                        builder.append("@")
                        SPHelper.putString("authlist", builder.toString())

                    }




                    hideLoading()
                    MainActivity.launch(context, 0)
                    finish()
                }

                // A failed profile fetch still opens MainActivity, so the login completes with
                // only the token and mobile stored.
                override fun def(msg: String, code: Int) {



                    hideLoading()
                    MainActivity.launch(context, 0)
                    finish()
                }
            }
        )


    }


    companion object {
        fun launch(context: Context?) {




            val intent = Intent(context, LoginActivity::class.java)
            // NEW_TASK lets this launch work from a non-Activity context such as an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)


            context?.startActivity(intent)
        }
    }


}
