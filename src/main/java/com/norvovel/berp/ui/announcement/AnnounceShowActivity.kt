/*
 * Shows one announcement's content, its unread and read user text and its image grid, and lets the
 * user delete it after confirming. The "isLeft" extra picks the endpoint pair: noticeGet and
 * noticeDelete when true, noticeOutGet and noticeOutDelete when false. A missing extra counts as
 * true. Both load paths fill the same views in the same way, and a successful delete closes the
 * screen.
 */
package com.norvovel.berp.ui.announcement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.AnnouncemenDetailBean
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.ShowPicAdapter
import com.norvovel.berp.view.MyAlertDialog

class AnnounceShowActivity : BaseActivity() {
    companion object {
        /**
         * 公告详情跳转
         */
        @JvmStatic
        fun launch(context: Context, noticeId: String?, isLeft: Boolean) {
            // The extra keys "noticeId" and "isLeft" must match the keys read later in onCreate,
            // showData, showRightData and delete.
            val intent = Intent(context, AnnounceShowActivity::class.java)
            intent.putExtra("noticeId", noticeId)
            intent.putExtra("isLeft", isLeft)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("公告详情", R.layout.a_announcement_show)
        // Tapping the right title only opens a confirmation dialog; delete runs only from its sure
        // button.
        setRightTitle("删除", R.color.red, View.OnClickListener {
            MyAlertDialog.Builder(getContext()).setTitle("确定删除该公告吗？")
                    .setSureClick { delete() }.create().show()
        })
        // The ll_auth block is shown on both the left and the right path.
        findViewById<LinearLayout>(R.id.ll_auth).visibility = View.VISIBLE
        // The default of true means a caller that omits the flag gets the noticeGet path; launch
        // always sets the flag explicitly.
        if (intent.getBooleanExtra("isLeft", true)) {
            showData()
        } else {
            showRightData()
        }
    }

    private fun showData() {
        // The request uses the noticeId extra as passed to launch, which may be null.
        HttpC.req(
                HttpC.createApi().noticeGet(intent.getStringExtra("noticeId")),
                object : Respo<AnnouncemenDetailBean> {
                    override fun suc(announcemenDetailBean: AnnouncemenDetailBean, code: Int) {
                        // On success, the three text views take the server's strings as they are,
                        // and the image URLs fill a grid with 5 columns, so 7 images take two
                        // rows.
                        findViewById<TextView>(R.id.tv_announcementshow_content).text = announcemenDetailBean.data.content
                        findViewById<TextView>(R.id.tv_announcementshow_noread).text = announcemenDetailBean.data.unReadUesrShow
                        findViewById<TextView>(R.id.tv_announcementshow_read).text = announcemenDetailBean.data.readUesrShow
                        findViewById<RecyclerView>(R.id.recycler_pic).layoutManager = GridLayoutManager(getContext(), 5)
                        findViewById<RecyclerView>(R.id.recycler_pic).adapter = ShowPicAdapter(announcemenDetailBean.data.imageUrl)
                    }

                    // The failure callback is empty, so the layout keeps its initial content and
                    // nothing is shown to the user.
                    override fun def(msg: String, code: Int) {

                    }
                })
    }

    private fun showRightData() {
        // This binds the same views as showData and differs only in calling noticeOutGet, so a
        // change to the binding must be made in both places.
        HttpC.req(
                HttpC.createApi().noticeOutGet(intent.getStringExtra("noticeId")),
                object : Respo<AnnouncemenDetailBean> {
                    override fun suc(announcemenDetailBean: AnnouncemenDetailBean, code: Int) {
                        findViewById<TextView>(R.id.tv_announcementshow_content).text = announcemenDetailBean.data.content
                        findViewById<TextView>(R.id.tv_announcementshow_noread).text = announcemenDetailBean.data.unReadUesrShow
                        findViewById<TextView>(R.id.tv_announcementshow_read).text = announcemenDetailBean.data.readUesrShow
                        findViewById<RecyclerView>(R.id.recycler_pic).layoutManager = GridLayoutManager(getContext(), 5)
                        findViewById<RecyclerView>(R.id.recycler_pic).adapter = ShowPicAdapter(announcemenDetailBean.data.imageUrl)
                    }

                    override fun def(msg: String, code: Int) {

                    }
                })
    }

    fun delete() {
        // Reading the flag with the same default keeps the delete endpoint on the same side as the
        // data that was loaded.
        if (intent.getBooleanExtra("isLeft", true)) {
            HttpC.req(
                    HttpC.createApi().noticeDelete(intent.getStringExtra("noticeId")),
                    object : Respo<BaseResponse> {
                        override fun suc(baseResponse: BaseResponse, code: Int) {
                            // The screen closes only after the server reports success.
                            finish()
                        }

                        // If the delete fails, the screen stays open and no message is shown.
                        override fun def(msg: String, code: Int) {

                        }
                    })
        } else {
            HttpC.req(
                    HttpC.createApi().noticeOutDelete(intent.getStringExtra("noticeId")),
                    object : Respo<BaseResponse> {
                        override fun suc(baseResponse: BaseResponse, code: Int) {
                            finish()
                        }
                        override fun def(msg: String, code: Int) {

                        }
                    })
        }
    }
}
