/*
 * Shows the message thread of one after-sale record and lets the user post text or a photo into
 * it. The record arrives as JSON, and its id drives every request. getOrder fetches the order,
 * then getList fetches the messages and builds the adapter from both results. Photos come from
 * PicSelDialog callbacks, pass a permission check, and are compressed in lubanZip and uploaded in
 * upFile. The returned path is then posted by submit. A successful post, or a logistics entry
 * added under request 3003, runs getOrder again, so the list is always rebuilt whole.
 */
package com.norvovel.berp.ui.aftersales

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.AfterSaleBean
import com.norvovel.berp.bean.AfterSaleGetBean
import com.norvovel.berp.bean.AfterSaleMessageBean
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.UpFileBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.CGlideEngine
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.PicCropUtils
import com.norvovel.berp.view.PicSelDialog
import com.norvovel.berp.view.RecycleViewDivider
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import java.io.File
import java.io.IOException
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class AfterSaleMessageActivity : BaseActivity(), PicSelDialog.onSelcteListener {

    /**
     * 申请的信息
     */
    lateinit var bean: AfterSaleBean
    companion object
    {
        /**
         * 开启页面
         */
        fun start(context: Activity,json:String?)
        {
            // A null JSON string never launches the screen, so onCreate can assume the extra
            // exists.
            if (json==null)return
            val intent = Intent(context, AfterSaleMessageActivity::class.java)
            intent.putExtra("json", json)
            context.startActivityForResult(intent,9008)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val json = getIntent().getStringExtra("json")
        // The record is parsed before any listener is attached, because every click handler and
        // getOrder read bean.id.
        bean = Gson().fromJson(json, AfterSaleBean::class.java)

        setContentWithTitle("详情", R.layout.a_aftersale_message)

        findViewById<LinearLayout>(R.id.ll_submit).setVisibility(View.VISIBLE)
        getRightView().setVisibility(View.VISIBLE)
        getRightView().setText("新建物流")

        // AddLogiticsActivity answers with request code 3003, and onActivityResult reloads the
        // thread when that result is RESULT_OK.
        getRightView().setOnClickListener {
            AddLogiticsActivity.start(this, Gson().toJson(bean))
        }
        findViewById<ImageView>(R.id.iv_pic).setOnClickListener { PicSelDialog(getContext(), this@AfterSaleMessageActivity).show() }

        findViewById<TextView>(R.id.tv_submit).setOnClickListener {

            val str = findViewById<EditText>(R.id.et_content).getText()
                    .toString()
                .trim()
            // Trimming means text made only of spaces shows the error instead of being sent; typed
            // text is posted with type 1.
            if (!TextUtils.isEmpty(str))
                submit(str, 1)
            else IToast.err("请输入内容")

        }

        // Loading more re-runs the whole getOrder/getList chain and replaces the adapter, so it
        // works as a reload rather than fetching a further page.
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setOnLoadMoreListener(OnLoadMoreListener {

            getOrder()

        })

        findViewById<RecyclerView>(R.id.recycler_common).addItemDecoration(RecycleViewDivider(getContext()))
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableLoadMore(true)
        // Pull-down refresh is off, so pull-up load-more is the only gesture that reloads the
        // list.
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableRefresh(false)
        findViewById<RecyclerView>(R.id.recycler_common).setLayoutManager(lmanager)
        getRightView().setTextColor(resources.getColor(R.color.theme_color))

        getOrder()

    }

    /**
     * The layout manager is held in a field so that getList can scroll it after each reload.
     */
    val lmanager = LinearLayoutManager(getContext())

    /**
     * This is the first of two chained requests; if it fails, nothing else happens and the message
     * list is not fetched.
     */
    private fun getOrder() {

        HttpC.req(HttpC.createApi().messageOrderList(bean.id), object : Respo<AfterSaleGetBean> {
            override fun suc(o: AfterSaleGetBean, code: Int) {
                getList(o)
            }

            override fun def(msg: String, code: Int) {
            }
        })

    }

    /**
     * The parameter named bean is the order result and shadows the field, so the request uses
     * this.bean.id while the adapter receives the parameter.
     */
    private fun getList(bean: AfterSaleGetBean) {

        HttpC.req(HttpC.createApi().messageList(this.bean.id), object : Respo<AfterSaleMessageBean> {
            override fun suc(o: AfterSaleMessageBean, code: Int) {
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishLoadMore(100)
                findViewById<RecyclerView>(R.id.recycler_common).adapter = AfterSaleInfoAdapter(o.data, bean)
                // The list is scrolled to the index equal to the message count, which moves it to
                // the end of the list.
                lmanager.scrollToPosition(o.data.size)

            }

            override fun def(msg: String, code: Int) {
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishLoadMore(100)
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK is handled, so a cancelled picker or camera does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode==3003)getOrder()
            if (requestCode == REQUEST_CODE_CHOOSE) {  //从相册里选中图片进行压缩上传
                if (data != null) {
                    // Only the first path is used; maxSelectable(1) in showGallery limits the
                    // choice to one image.
                    val mSelected = Matisse.obtainPathResult(data)
                    if (mSelected != null && mSelected.size > 0) {
                        val path = mSelected[0]
                        lubanZip(path)
                    }
                }
            }
            if (requestCode == REQUEST_CODE_PIC && tempFile != null) {//拍照完成
                // tempFile was set in showCamera before the capture intent was sent; if the
                // activity was recreated meanwhile it is null and the photo is skipped.
                val picUri = Uri.fromFile(tempFile)
                lubanZip(picUri.getPath()!!)
            }
        }

    }


    /**
     * tempFile is written by showCamera and read back in onActivityResult once the capture
     * returns.
     */
    var tempFile: File? = null
    /**
     * Codes 100 and 101 identify activity results, while 1008 and 1009 identify permission
     * requests, so the two sets are matched in different callbacks.
     */
    val REQUEST_CODE_CHOOSE = 100
    val REQUEST_CODE_PIC = 101

    val REQUEST_CODE_CAMERA = 1009
    val REQUEST_CODE_GALLEY = 1008

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            // grantResults is empty when the request is cancelled, and then nothing opens.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCamera()
            }
        } else if (requestCode == REQUEST_CODE_GALLEY) {
            // The gallery needs the first two results, for CAMERA and READ_EXTERNAL_STORAGE,
            // because the same three-permission array is requested for both paths.
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED&&grantResults[1] == PackageManager.PERMISSION_GRANTED ) {
                showGallery()
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private val PERMISSIONS_CAMERA = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Returns true only if all three permissions are already granted. Otherwise it asks for them
     * and returns false, and onRequestPermissionsResult opens the camera or gallery once they are
     * granted.
     */
    fun getPermission(requetCode: Int): Boolean {
        val cameraPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
        )
        val writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (cameraPermission != PackageManager.PERMISSION_GRANTED
                || writePermission != PackageManager.PERMISSION_GRANTED
                || readPermission != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_CAMERA,
                    requetCode
            )
            return false

        }
        return true
    }

    fun showCamera() {
        try {
            // The millisecond timestamp gives each capture its own file name.
            tempFile = BC.getTempFile("aftersale"+System.currentTimeMillis()+".jpg")
            tempFile!!.getParentFile().mkdirs()
            tempFile!!.createNewFile()
        } catch (e: IOException) {
            ILog.test(e.message)

            e.printStackTrace()

        }

        val uri: Uri
        uri = if (Build.VERSION.SDK_INT >= 24) {
            FileProvider.getUriForFile(
                    getContext(),
                    BC.getFileProviderName(getContext()),
                    tempFile!!
            )
        } else {
            Uri.fromFile(tempFile)
        }
        val pictureIntent = PicCropUtils.getCaptureIntent(uri)

        startActivityForResult(
                pictureIntent,
                REQUEST_CODE_PIC
        )

    }

    fun showGallery() {

        Matisse.from(this)
            .choose(MimeType.ofImage())
            .countable(true)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.5f)
            .theme(R.style.Matisse_Hx)
            .imageEngine(CGlideEngine())
            .forResult(REQUEST_CODE_CHOOSE)

    }


    override fun camera() {
        if (getPermission(REQUEST_CODE_CAMERA)) {
            showCamera()
        }
    }

    override fun gallery() {
        if (getPermission(REQUEST_CODE_GALLEY)) {
            showGallery()
        }
    }

    fun lubanZip(filesPath: String) {

        Luban.with(getContext())
            .setTargetDir("/storage/emulated/0/DCIM/Camera")
            .load(filesPath)
            .ignoreBy(1000)
            .filter(object : CompressionPredicate {
                //设置忽略压缩
                override fun apply(path: String?): Boolean {
                    ILog.test("lubanpath  :  " + path)
                    // Returning false skips compression, so empty paths and GIF files are not
                    // recompressed.
                    return if (TextUtils.isEmpty(path)) {
                        false
                    }
                    else !path!!.toLowerCase().endsWith(".gif")
                }
            })
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File) {
                    ILog.test("position:    " + file.absolutePath + "--")
                    // The compressed file continues straight into the upload.
                    upFile(file)

                }

                override fun onError(e: Throwable) {
                    //压缩失败
                    ILog.test(e.message)
                    hideLoading()
                }
            })

            .launch()

    }


    private fun upFile(file: File) {
        // No media type is given, so the part is sent without a content type of its own.
        val reqFile = RequestBody.create(null, file)
        val body = MultipartBody.Part.createFormData("file", file.getName(), reqFile)
        HttpC.req(HttpC.createApi().uploadAfterSale(body), object : Respo<UpFileBean> {
            override fun suc(o: UpFileBean, code: Int) {

                // The server's full path for the uploaded file becomes the message content, posted
                // with type 3.
                submit(o.data.fullFilePath, 3)
            }
            override fun def(msg: String, code: Int) {
                IToast.show(msg)
            }
        })
    }


    /**
     * Both the text path (type 1) and the photo path (type 3) post through here; a success clears
     * the input and rebuilds the thread through getOrder.
     */
    private fun submit(content: String, type: Int) {

        val params = HashMap<String, String>()
        params.put("afterSaleId", bean.id)
        params.put("message", content)
        params.put("messageType", "" + type )

        HttpC.req(HttpC.createApi().addMessage(params), object : Respo<BaseResponse> {
            override fun suc(o: BaseResponse, code: Int) {

                // The text box is cleared even after a photo post, which leaves any unsent typed
                // text discarded.
                findViewById<EditText>(R.id.et_content).setText("")
                getOrder()
            }

            override fun def(msg: String, code: Int) {
                IToast.show(msg)
            }
        })


    }

}
