/*
 * Notification-click screen for Umeng push: it shows the launch layout and, when the library
 * delivers the clicked message, logs the "body" extra and starts LaunchActivity, which then routes
 * by stored token.
 */
package com.norvovel.berp.ui

import android.content.Intent
import android.os.Bundle

import com.norvovel.berp.R
import com.norvovel.berp.utils.ILog
import com.umeng.message.UmengNotifyClickActivity

/**
 *     desc   :  用于友盟推送
 */
class PushUMActivity : UmengNotifyClickActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppFullScreenTheme)
        setContentView(R.layout.a_launch)
    }

    override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        val bodyStr = intent.getStringExtra("body")
        ILog.test(bodyStr)
        LaunchActivity.launch(this)
    }
}
