/*
 * Shows the license agreement in a web view loaded from a fixed address and closes when iv_r is
 * tapped; launch opens it from the given Context without extra flags.
 */
package com.norvovel.berp.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import kotlinx.android.synthetic.main.a_agreements.*

class ArgreenmentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_agreements)

        web_agreements.loadUrl("http://object.agreement.example/license/license.html")


        // iv_r acts as the close control and simply finishes the screen.
        iv_r.setOnClickListener {

            finish()
        }
    }
    companion object {
        fun launch(context: Context) {

            val intent = Intent(context, ArgreenmentActivity::class.java)

            context.startActivity(intent)
        }
    }
}
