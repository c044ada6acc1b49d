/*
 * Shows a course detail for an id. It fetches courseInfo, fills in the title, subtitle and time,
 * renders the HTML content in a WebView, and plays the video URL or, if there is none, the audio
 * URL in the same VideoView with a MediaController. The test button first requests haveATest and
 * opens HaveTestActivity only if that list is non-empty. onConfigurationChanged switches the
 * player between a full-screen landscape layout and a fixed-height portrait one. currentT records
 * the start time in onCreate, and upTime is called from onDestroy.
 */
package com.norvovel.berp.ui.mine

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.MediaController
import android.widget.RelativeLayout
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.CourseInfoBean
import com.norvovel.berp.bean.HaveTestBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.Glider
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.PicUtils
import kotlinx.android.synthetic.main.a_knowledge_info.*

/**
 * 知识课程详情
 */
class KnowledgeInfoActivity : BaseActivity() {
  lateinit var id: String
  var mediaController: MediaController? = null

  companion object {
    fun launch(context: Context?, id: String) {
      val intent = Intent(context, KnowledgeInfoActivity::class.java)
      intent.putExtra("id", id)
      context?.startActivity(intent)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    isPortrait = false
    setShowKeyboard(true)
    super.onCreate(savedInstanceState)
    setContentWithTitle("详情", R.layout.a_knowledge_info)
    // The id is read once, here. Both getData and getHaveATest use it, so it must be assigned
    // before getData runs; otherwise the lateinit property throws
    // UninitializedPropertyAccessException.
    id = intent.getStringExtra("id")
    web_knowledge_info.clearCache(true)
    web_knowledge_info.clearHistory()
    web_knowledge_info.settings.javaScriptEnabled = true
    // The mixed-content setting exists only on API 21 and later. On those versions it lets the
    // page load some http resources inside https content.
    if (android.os.Build.VERSION.SDK_INT >= 21) {
      web_knowledge_info.settings.mixedContentMode =
          android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
    currentT = System.currentTimeMillis()
    getData()
    tv_test.setOnClickListener { getHaveATest() }
  }

  fun getData() {
    val api = HttpC.createApi()
    HttpC.req(api.courseInfo(id), object : Respo<CourseInfoBean> {
      override fun suc(t: CourseInfoBean, code: Int) {
        showInfo(t.data)
        tv_knowledge_info_subtitle.text = t.data.explain
        tv_knowledge_info_title.text = t.data.name
        tv_knowledge_info_time.text = t.data.createTime
        // With a null base URL the HTML loads as about:blank, so relative links inside the content
        // have no site to resolve against.
        web_knowledge_info.loadDataWithBaseURL(null, t.data.content, "text/html", "UTF-8", null)
      }

      override fun def(msg: String, code: Int) {

      }
    })
  }


  fun getHaveATest() {
    val api = HttpC.createApi()
    HttpC.req(api.haveATest(id), object : Respo<HaveTestBean> {
      override fun suc(t: HaveTestBean, code: Int) {
        // A null or empty list shows a toast instead. Only the id is passed on, so
        // HaveTestActivity requests the same list again itself.
        if (t.data.isNullOrEmpty()) {
          IToast.show("暂时没有测一测")
          return
        }
        HaveTestActivity.launch(context, id)
      }

      override fun def(msg: String, code: Int) {}
    })
  }


  /**
   * 视频播放器
   */
  private fun setVideoView(url: String) {
    video_knowledge_info.visibility = View.VISIBLE
    // The player height comes from PicUtils.getVideoHeight. The portrait branch of
    // onConfigurationChanged restores this same height after a rotation.
    var params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PicUtils.getVideoHeight(context))
    video_knowledge_info.layoutParams = params
    mediaController = MediaController(this)
    video_knowledge_info.setMediaController(mediaController)
    video_knowledge_info.setVideoPath(url)
    // Playback starts on its own once the media is prepared.
    video_knowledge_info.setOnPreparedListener { video_knowledge_info.start() }
    video_knowledge_info.requestFocus()

  }

  /**
   * 音频
   */
  private fun setAudioView(url: String) {
    // Audio plays through the same VideoView and a new MediaController, set up the same way as
    // video.
    video_knowledge_info.visibility = View.VISIBLE
    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PicUtils.getVideoHeight(context))
    video_knowledge_info.layoutParams = params
    mediaController = MediaController(this)
    video_knowledge_info.setMediaController(mediaController)
    video_knowledge_info.setVideoPath(url)
    video_knowledge_info.setOnPreparedListener { video_knowledge_info.start() }
    video_knowledge_info.requestFocus()
  }

  private fun showInfo(bean: CourseInfoBean.DataBean) {
    if (!TextUtils.isEmpty(bean.videoUrl)) {
      setVideoView(bean.videoUrl)
    }
    // Video takes priority. For example, with an empty videoUrl and a non-empty audioUrl, the
    // cover image is loaded, the screen is locked to portrait and the audio starts. If both URLs
    // are empty, no player is shown.
    if (TextUtils.isEmpty(bean.videoUrl) && !TextUtils.isEmpty(bean.audioUrl)) {
      iv_knowledge_info_cover.visibility = View.VISIBLE
      Glider.loadCrop(context, iv_knowledge_info_cover, bean.imageUrl)
      // Locking to portrait keeps the screen from rotating into the full-screen landscape layout
      // while audio is playing.
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
      setAudioView(bean.audioUrl)
    }
  }

  override fun onPause() {
    super.onPause()
    video_knowledge_info.pause()
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // In landscape the player fills the window, and base_content and the test button are hidden.
    // FORCE_NOT_FULLSCREEN is cleared before FULLSCREEN is added, because the force flag overrides
    // the full-screen flag.
    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
      var params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
      video_knowledge_info.layoutParams = params
      findViewById<RelativeLayout>(R.id.base_content).visibility = View.GONE
      if (tv_test.visibility == View.VISIBLE) {
        tv_test.visibility = View.GONE
      }
      window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
      window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏

      // Portrait undoes the landscape changes. The test button is always made visible here,
      // whatever its state was before.
      var params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PicUtils.getVideoHeight(context))
      video_knowledge_info.layoutParams = params
      tv_test.visibility = View.VISIBLE
      findViewById<RelativeLayout>(R.id.base_content).visibility = View.VISIBLE
      window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
      window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
    }
  }

  /**
   * 记录时间
   */
  var currentT: Long = 0

  private fun upTime() {
  }

  override fun onDestroy() {
    // upTime runs before super.onDestroy, while currentT still holds the time set in onCreate.
    upTime()
    super.onDestroy()
  }
}
