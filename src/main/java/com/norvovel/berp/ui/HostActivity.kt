/*
 * Opens one of three workbench pages in a titled screen: launch packs the title, a page key and an
 * id into the intent, and onCreate turns the key into a fragment placed in frame_host.
 */
package com.norvovel.berp.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.ui.agent.AgentFragment
import com.norvovel.berp.ui.order.OrderFragment
import com.norvovel.berp.ui.sharefile.ShareFolderFragment

/**
 *     desc   : 工作台里的页面：代理商（AgentFragment）、代理订单（OrderFragment）与共享文件的子文件夹（ShareFolderFragment）
 */
class HostActivity : BaseActivity() {
    companion object {
        const val AGENT = "agent"
        const val ORDER = "order"
        const val FOLDER = "folder"

        /**
         * Only the FOLDER page reads id, together with the title; the other pages take no
         * arguments.
         */
        fun launch(context: Context, title: String, page: String, id: String = "") {
            val intent = Intent(context, HostActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("page", page)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle(intent.getStringExtra("title"), R.layout.a_host)
        // After recreation the fragment manager restores the page it already holds, so adding
        // again would stack a second copy.
        if (savedInstanceState == null) {
            // Any other or missing page key falls back to OrderFragment.
            val page = when (intent.getStringExtra("page")) {
                AGENT -> AgentFragment()
                FOLDER -> ShareFolderFragment(intent.getStringExtra("id")!!, intent.getStringExtra("title")!!)
                else -> OrderFragment()
            }
            supportFragmentManager.beginTransaction().add(R.id.frame_host, page).commit()
        }
    }
}
