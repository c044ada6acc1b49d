package com.norvovel.berp.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.ui.agent.AgentFragment
import com.norvovel.berp.ui.order.OrderFragment

/**
 *     desc   : 工作台里的页面：代理商（AgentFragment）与代理订单（OrderFragment）
 */
class HostActivity : BaseActivity() {
    companion object {
        const val AGENT = "agent"
        const val ORDER = "order"

        fun launch(context: Context, title: String, page: String) {
            val intent = Intent(context, HostActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("page", page)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle(intent.getStringExtra("title"), R.layout.a_host)
        if (savedInstanceState == null) {
            val page = if (intent.getStringExtra("page") == AGENT) AgentFragment() else OrderFragment()
            supportFragmentManager.beginTransaction().add(R.id.frame_host, page).commit()
        }
    }
}
