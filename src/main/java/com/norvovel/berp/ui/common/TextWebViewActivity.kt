/*
 * Shows a title and an HTML string passed in the intent; JvmStatic makes launch a static method
 * for Java callers.
 */
package com.norvovel.berp.ui.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity

/**
 * Shows one shared text: the title in the title bar and the HTML content in a WebView.
 */
class TextWebViewActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun launch(context: Context, title: String?, content: String?) {
            val intent = Intent(context, TextWebViewActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("content", content)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle(intent.getStringExtra("title") ?: "", R.layout.a_text_webview)
        // With a null base URL and text/html in UTF-8, the string itself is rendered as the page;
        // missing extras give an empty title and a blank page.
        findViewById<WebView>(R.id.web_text).loadDataWithBaseURL(null, intent.getStringExtra("content") ?: "", "text/html", "UTF-8", null)
    }
}
