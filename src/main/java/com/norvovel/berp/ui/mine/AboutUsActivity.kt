package com.norvovel.berp.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.Lazys

/**
 * A static screen: onCreate sets the title and a fixed version text, and two listeners provide the
 * only interactions.
 */
class AboutUsActivity : BaseActivity() {

    companion object {
        /**
         * If context is null, the Intent is still built but nothing starts, because startActivity
         * is reached only through the safe call.
         */
        fun launch(context: Context?) {
            val intent = Intent(context, AboutUsActivity::class.java)
            context?.startActivity(intent)
        }
    }

    /**
     * A fixed number handed to Lazys.showCall when the phone row is tapped. It is not read from
     * the layout or the server.
     */
    val PHONE = "10000000000"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("关于我们", R.layout.a_aboutus)
        findViewById<TextView>(R.id.tv_version).text = "当前版本 V2.1.1"

        findViewById<TextView>(R.id.tv_phone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Lazys.showCall(PHONE, getContext())
            }

        })

        // A long press on the icon shows BC.BASEURL as a toast. Returning true consumes the event,
        // so no further long-click handling runs.
        findViewById<ImageView>(R.id.iv_icon).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                IToast.show(BC.BASEURL)
                return true
            }

        })

    }
}
