/*
 * Runs the account screen. initView wires each row to its screen and shows the agent and settings
 * rows only when the user holds the right permission codes. onResume reloads the name, company,
 * round avatar and cache size every time the screen comes back. Logging out asks for confirmation
 * and then calls the server. Clearing the cache shows the host's loading indicator for two
 * seconds, then deletes the cached files.
 */
package com.norvovel.berp.ui.mine

import android.os.Handler
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.app.BaseFragment
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.aftersales.AfterSalesListActivity
import com.norvovel.berp.ui.login.LoginActivity
import com.norvovel.berp.ui.system.AgentActivity
import com.norvovel.berp.ui.system.SettingActivity
import com.norvovel.berp.utils.GlideCircleTransform
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.SPHelper
import com.norvovel.berp.view.MyAlertDialog

import kotlinx.android.synthetic.main.f_mine.*

import java.math.BigDecimal

class MineFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.f_mine
    }

    /**
     * The cache row casts the host activity to BaseActivity, so this fragment needs that kind of
     * host.
     */
    override fun initView(view: View) {
        tv_mine_out.setOnClickListener({
            MyAlertDialog.Builder(context)
                .setTitle("是否退出账户")
                .setSureClick(View.OnClickListener { logout() })
                .create().show()
        })
        ll_cache.setOnClickListener({
            (activity as BaseActivity).showLoading()
            // The nullable cast inside the delayed block lets hideLoading be skipped if the
            // fragment has left its activity during the two seconds.
            Handler().postDelayed({
                (activity as BaseActivity?)?.hideLoading()
                // The cache folder's contents (the image loader's disk cache among them) are
                // deleted along with the label reset, so the next onResume also shows 0.00KB.
                context?.cacheDir?.listFiles()?.forEach { it.deleteRecursively() }
                // Only the label is reset here; onResume works out the real size again from the
                // files.
                tv_cache.text = "0KB"
                IToast.show("清理成功")
            }, 2000)
        })
        // Permission code 1000 alone decides whether the agent row is shown.
        if (SPHelper.haveAuth("1000")) {
            ll_agent.visibility = View.VISIBLE
        } else {
            ll_agent.visibility = View.GONE
        }
        // Holding any one of these nine codes is enough to show the settings row.
        if (SPHelper.haveAuth("1007") || SPHelper.haveAuth("4002")
            || SPHelper.haveAuth("9000") || SPHelper.haveAuth("9001")
            || SPHelper.haveAuth("9003") || SPHelper.haveAuth("9004")
            || SPHelper.haveAuth("9005") || SPHelper.haveAuth("9006")
            || SPHelper.haveAuth("9007")) {
            ll_setting.visibility = View.VISIBLE
        } else {
            ll_setting.visibility = View.GONE
        }
        rl_mine_info.setOnClickListener({
            MineInfoActivity.launch(activity)
        })
        ll_maillist.setOnClickListener({
            MailListActivity.launch(activity)
        })
        ll_agent.setOnClickListener({
            AgentActivity.start(context!!)
        })
        ll_setting.setOnClickListener {
            SettingActivity.launch(context)
        }
        ll_knowledge.setOnClickListener({
            KnowledgeListActivity.launch(activity)
        })
        ll_message.setOnClickListener({
            context?.let { AfterSalesListActivity.start(it) }
        })
        ll_about.setOnClickListener {
            AboutUsActivity.launch(activity)
        }
        ll_notice.setOnClickListener {
            MessageListActivity.launch(activity)
        }
    }

    /**
     * Success and failure are handled the same way, so the local session is cleared and the login
     * screen opens even when the server call fails.
     */
    fun logout() {
        HttpC.req(HttpC.createApi().logout(""), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                SPHelper.logout()
                activity?.finish()
                LoginActivity.launch(context)
            }

            override fun def(msg: String, code: Int) {
                SPHelper.logout()
                activity?.finish()
                LoginActivity.launch(context)
            }
        })

    }

    override fun onResume() {
        super.onResume()
        tv_name.text = SPHelper.getString("name", "")
        tv_cname.text = SPHelper.getString("manufacturerName", "")
        Glide.with(context!!)
            .load("https://" + SPHelper.getString("headpic", ""))
            .centerCrop()
            .placeholder(R.mipmap.userprofile)
            .transform(GlideCircleTransform(context, 2, resources.getColor(R.color.headb)))
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(iv_head)
        // The cache folder's size in KB, e.g. 1240 KB is shown as 1.21M since it is at least 1024.
        val size = context!!.cacheDir.walk().filter { it.isFile }.sumOf { it.length() } / 1024.0
        // Values are cut down, not rounded, to two decimals, e.g. 512.789 KB shows as 512.78KB.
        if (size < 1024) {
            tv_cache.text = BigDecimal(size).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "KB"
        } else {
            // Sizes of 1024 KB and up are divided again into MB, e.g. 2048 KB shows as 2.00M.
            tv_cache.text = BigDecimal(size / 1024f.toDouble()).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "M"
        }
    }
}
