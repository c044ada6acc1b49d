/*
 * Drives a shared notice panel (ll_nonet, with a text line, a retry button and a progress bar)
 * found in an activity or a view. setState picks the panel's text and top icon and shows or hides
 * the panel and the retry button. bindWithBase wires retry so that a tap runs the caller's reload,
 * shows the bar and hides the button; the next setState hides the bar again. Texts and icons live
 * in the companion as vars, so changing one affects every instance.
 */
package com.norvovel.berp.view

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.norvovel.berp.R

/**
 * @Description: no network noDate no Auth view
 */
class NoticeView(){

    /**
     * State codes accepted by setState; any other value hides only the bar.
     */
    companion object {
        val NORMAL = 0
        val NO_NET = 1
        val NO_DATA = 2
        val NO_AUTH = 3
        val NO_MESSAGE = 4

        var noNetStr = "网络异常，请加载重试"
        var noAuthStr= "暂无权限"
        var noDataStr = "暂无数据"
        var noMessageStr="暂无消息"
        var noNetPic = R.mipmap.wlyc
        var noDataPic = R.mipmap.zwsj
        var noMessagePic=R.mipmap.zwxx
        var noAuthPic=R.mipmap.zwqx
    }

    var tvTry: TextView? = null
    var tvNodata: TextView? = null
    var llNotice: LinearLayout? = null
    var bar: ProgressBar? = null


    /**
     * findViewById returns null for ids not in this layout; a missing llNotice makes setState
     * return without doing anything.
     */
    constructor(base: FragmentActivity?) : this() {
        tvTry = base?.findViewById(R.id.tv_notice_tryagain)
        tvNodata = base?.findViewById(R.id.tv_notice_nodata)
        llNotice = base?.findViewById(R.id.ll_nonet)
        bar = base?.findViewById(R.id.progress_notice)
    }

    constructor(base: View?) : this() {
        tvTry = base?.findViewById(R.id.tv_notice_tryagain)
        tvNodata = base?.findViewById(R.id.tv_notice_nodata)
        llNotice = base?.findViewById(R.id.ll_nonet)
        bar = base?.findViewById(R.id.progress_notice)
    }


    fun bindWithBase(listener:()->Unit) {
                tvTry?.setOnClickListener(
                    object :View.OnClickListener{
                        override fun onClick(view: View?) {
                            // The listener runs first, so any setState it makes synchronously is
                            // then followed by the bar being shown and retry hidden.
                            listener.invoke()
                            bar?.setVisibility(View.VISIBLE);
                            tvTry?.setVisibility(View.GONE);
                        }
                    }
                )
    }

    /**
     * set notice text
     */
    private fun setNoticeText(notice: String, resPic: Int) {
        tvNodata?.text = notice
        var drawable = llNotice!!.context.resources.getDrawable(resPic);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // intrinsic minimum size; the drawable then sits above the text.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
        tvNodata?.setCompoundDrawables(null, drawable, null, null);
    }

    fun setState(state: Int) {
        if (llNotice == null) {
            return;
        }
        // Throws if the panel exists but the progress bar id is missing.
        bar!!.visibility = View.GONE
        if (state == NORMAL) {
            llNotice!!.visibility = View.GONE
        } else if (state == NO_DATA) {
            llNotice!!.visibility = View.VISIBLE
            tvTry!!.visibility = View.GONE
            setNoticeText(noDataStr, noDataPic);
        } else if (state == NO_MESSAGE) {
            llNotice!!.visibility = View.VISIBLE
            tvTry!!.visibility = View.GONE
            setNoticeText(noMessageStr, noMessagePic);
        } else if (state == NO_NET) {
            // Only NO_NET shows retry; e.g. setState(NO_NET) shows the panel, the retry button,
            // noNetStr and noNetPic.
            llNotice!!.visibility = View.VISIBLE
            tvTry!!.visibility = View.VISIBLE
            setNoticeText(noNetStr, noNetPic);
        } else if (state == NO_AUTH) {
            llNotice!!.visibility = View.VISIBLE
            tvTry!!.visibility = View.GONE
            setNoticeText(noAuthStr, noAuthPic);
        }
    }
}
