/*
 * Lets the user compose an announcement: they type content, choose internal users and external
 * customers on selection screens, and attach images from the camera or a Matisse gallery picker
 * into a Take2PicAdapter grid. Submitting first checks that at least one user is chosen and that
 * the content is non-empty. sub() then shows loading and either sends the notice at once or first
 * compresses the grid's local images with Luban and uploads them, collecting the returned server
 * paths into pics. submit() joins those paths and posts the notice; on success it closes the
 * screen and posts a RefreshFlowListEvent on EventBus. The camera and gallery open only once
 * getPermission reports that their permissions are held.
 */
package com.norvovel.berp.ui.announcement

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.CustomerAgreentBean
import com.norvovel.berp.bean.CustomerBean
import com.norvovel.berp.bean.SUserBean
import com.norvovel.berp.bean.UpFilesBean
import com.norvovel.berp.bean.event.RefreshFlowListEvent
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.SelectManyCustomerActivity
import com.norvovel.berp.ui.common.SelectManyUserActivity
import com.norvovel.berp.ui.common.Take2PicAdapter
import com.norvovel.berp.utils.CGlideEngine
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.Lazys
import com.norvovel.berp.utils.PicCropUtils
import com.norvovel.berp.view.PicSelDialog
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File
import java.io.IOException

import kotlin.jvm.JvmStatic

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Implements PicSelDialog.onSelcteListener so the dialog's camera() and gallery() callbacks arrive
 * here; files, pics and the id lists live on this instance and carry over between submit attempts.
 */
class AnnouncementAddActivity : BaseActivity(), PicSelDialog.onSelcteListener {
    lateinit var adapter: Take2PicAdapter
    /**
     * Photo target created by showCamera and read back in onActivityResult for REQUEST_CODE_PIC;
     * it stays null until the camera has been opened once.
     */
    var tempFile: File? = null
    /**
     * REQUEST_CODE_CHOOSE and REQUEST_CODE_PIC are activity result codes, REQUEST_CODE_CAMERA and
     * REQUEST_CODE_GALLEY are permission request codes; the user picker uses 702 inline.
     */
    val REQUEST_CODE_CHOOSE = 100
    val REQUEST_CODE_PIC = 101
    val REQUEST_CODE_CAMERA = 1009
    val REQUEST_CODE_GALLEY = 1008
    /**
     * Compressed outputs gathered by lubanZip callbacks; emptied at the start of each compression
     * round and handed to upFile once its size matches the input count.
     */
    var files: MutableList<File> = ArrayList()
    /**
     * Server paths of uploaded images, filled by upFile and joined by submit; emptied whenever the
     * upload or the notice request fails.
     */
    var pics: MutableList<CustomerAgreentBean.DataBean> = ArrayList()
    /**
     * Ids of the selected users, replaced wholesale on each 702 result; the submit button refuses
     * to proceed while this is empty.
     */
    protected var persionIds: MutableList<String> = ArrayList()
    protected var persionNames = StringBuffer()
    /**
     * Customer selection is optional; an empty list is still passed to noticeAdd.
     */
    protected var customerIds: MutableList<String> = ArrayList()
    protected var customerNames = StringBuffer()
    /**
     * All three are requested together by getPermission, and onRequestPermissionsResult reads
     * grant results by their index in this array.
     */
    private val PERMISSIONS_CAMERA = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("新增公告", R.layout.a_announcement_add)
        // The label showing the chosen names and the add button both open the multi-user picker
        // with code 702, which onActivityResult parses.
        findViewById<TextView>(R.id.tv_announceadd_noticeman_men).setOnClickListener {
            SelectManyUserActivity.launch(getContext() as Activity, 702)
        }
        findViewById<TextView>(R.id.tv_announceadd_noticeman_add).setOnClickListener {
            SelectManyUserActivity.launch(getContext() as Activity, 702)
        }
        // The picker's result comes back under SelectManyCustomerActivity.SELECT_CUSTOMER.
        findViewById<TextView>(R.id.tv_announceadd_noticeman_outadd).setOnClickListener {
            SelectManyCustomerActivity.launch(this)
        }
        // Users are checked first, then content; images and customers may be left empty.
        findViewById<TextView>(R.id.tv_announceadd_submit).setOnClickListener {
            if (persionIds.isEmpty()) {
                IToast.show("请选择通知人员")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_announceadd_content).text.toString())) {
                IToast.show("请编辑通告内容")
                return@setOnClickListener
            }
            sub()
        }
        // Five thumbnails per row.
        findViewById<RecyclerView>(R.id.recycler_pics).layoutManager = GridLayoutManager(getContext(), 5)
        adapter = Take2PicAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_pics).adapter = adapter;
        // Caps the content at 1000 characters.
        Lazys.setMaxNumber(findViewById<EditText>(R.id.et_announceadd_content), 1000)
        
    }

    /**
     * Handles two result families: RESULT_OK from the Matisse picker and the camera, and the
     * custom code 200 from the user and customer selection screens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                // Matisse returns local file paths, which are appended to the grid.
                val pics = Matisse.obtainPathResult(data)
                adapter.addListData(pics)

            }
            // The camera app writes into tempFile, so that file's path is added rather than
            // anything read from data.
            if (requestCode == REQUEST_CODE_PIC && tempFile != null) {
                val uri = Uri.fromFile(tempFile)
                ILog.test(uri.path)
                adapter.addData(uri.path)
            }

        }
        if (resultCode == 200) {
            if (requestCode == 702) {
                if (data != null) {
                    val json = data.getStringExtra("json")
                    // The TypeToken preserves the generic List<SUserBean> type so Gson can
                    // deserialize the element type.
                    val listtype = object : TypeToken<List<SUserBean>>() {}.type
                    val list = Gson().fromJson<List<SUserBean>>(json, listtype)
                    if (list != null) {
                        // The selection replaces the previous one: names and ids are reset before
                        // being rebuilt from the returned list.
                        persionNames = StringBuffer()
                        persionIds.clear()
                        for (i in 0 until list.size) {
                            val bean = list.get(i)
                            persionIds.add(bean.id)
                            // The separator goes only between names, so a single user yields just
                            // that name.
                            if (persionNames.length != 0) {
                                persionNames.append(",@")
                            }
                            persionNames.append(bean.name)
                        }
                        // An empty list hides the label with INVISIBLE, which keeps its space in
                        // the layout.
                        if (list.size > 0) {
                            findViewById<TextView>(R.id.tv_announceadd_noticeman_men).text = persionNames.toString()
                            findViewById<TextView>(R.id.tv_announceadd_noticeman_men).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.tv_announceadd_noticeman_men).visibility = View.INVISIBLE
                        }
                    }
                }
            }
            // Mirrors the user branch but fills customerIds and customerNames and shows them in
            // the outmen label.
            if (requestCode == SelectManyCustomerActivity.SELECT_CUSTOMER) {
                if (data != null) {
                    val json = data.getStringExtra("json")
                    val listtype = object : TypeToken<List<CustomerBean>>() {}.type
                    val list = Gson().fromJson<List<CustomerBean>>(json, listtype)
                    if (list != null) {
                        customerNames = StringBuffer()
                        customerIds.clear()
                        for (i in 0 until list.size) {
                            val bean = list.get(i)
                            customerIds.add(bean.id)
                            if (customerNames.length != 0) {
                                customerNames.append(",@")
                            }
                            customerNames.append(bean.customerName)
                        }
                        if (list.size > 0) {
                            findViewById<TextView>(R.id.tv_announceadd_noticeman_outmen).text = customerNames.toString()
                            findViewById<TextView>(R.id.tv_announceadd_noticeman_outmen).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.tv_announceadd_noticeman_outmen).visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Last step of every submit path, called by sub when there are no images or by upFile after
     * the upload. It joins each fullFilePath in pics with commas, so uploads a.jpg and b.jpg give
     * "a.jpg,b.jpg", and an empty pics gives an empty string.
     */
    private fun submit() {
        val sb=StringBuffer()
        pics.forEach {
            if(sb.isNotEmpty()){
                sb.append(",")
            }
            sb.append(it.fullFilePath)
        }
        HttpC.req(HttpC.createApi().noticeAdd(findViewById<EditText>(R.id.et_announceadd_content).text.toString(),sb.toString(),customerIds,persionIds),object :Respo<BaseResponse>{
            // On success it hides loading, finishes the screen and posts the refresh event for
            // RefreshFlowListEvent subscribers.
            override fun suc(baseResponse: BaseResponse, code: Int) {
                IToast.show("添加成功")
                hideLoading()
                finish()
                EventBus.getDefault().post(RefreshFlowListEvent())
            }

            // On failure pics is emptied so the next attempt re-uploads and rebuilds the path
            // list; no message is shown here.
            override fun def(msg: String, code: Int) {
                pics.clear()
                hideLoading()
            }

        })

    }

    /**
     * Runs after validation; the loading shown here is hidden in the terminal callbacks of submit,
     * upFile or lubanZip's onError.
     */
    protected fun sub() {
        showLoading()
        // The returned list is treated as the local image paths that still need uploading; an
        // empty list skips compression and upload.
        val filesPath = adapter.getMobileUrils()
        if (filesPath.isNotEmpty()) {
            lubanZip(filesPath)
        } else {
            submit()
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The camera case checks only index 0, CAMERA; the gallery case needs indices 0 and 1,
        // CAMERA and READ_EXTERNAL_STORAGE, in PERMISSIONS_CAMERA order.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
                showCamera()
            }
        } else if (requestCode == REQUEST_CODE_GALLEY) {
            if (grantResults.size > 1 && grantResults.get(0) == PackageManager.PERMISSION_GRANTED && grantResults.get(1) == PackageManager.PERMISSION_GRANTED) {
                showGallery()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns true only when camera, write and read storage are all granted; otherwise it requests
     * all three under requetCode and returns false, so the action resumes from
     * onRequestPermissionsResult.
     */
    fun getPermission(requetCode: Int): Boolean {
        val camera_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val write_permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val read_permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (camera_permission == PackageManager.PERMISSION_GRANTED && write_permission == PackageManager.PERMISSION_GRANTED && read_permission == PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, requetCode)
        }
        return false

    }

    /**
     * Creates a jpg whose name carries the current millisecond time, then gives the camera a Uri
     * for it: a FileProvider content Uri on Android N and later, where file Uris cannot be shared
     * with other apps, and a plain file Uri before.
     */
    fun showCamera() {
        try {
            tempFile = BC.getTempFile("workflow" + System.currentTimeMillis() + ".jpg")
            tempFile!!.parentFile.mkdirs()
            tempFile!!.createNewFile()
        } catch (e: IOException) {
            ILog.test(e.message)
            e.printStackTrace()
        }
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(), BC.getFileProviderName(getContext()), tempFile!!)
        } else {
            uri = Uri.fromFile(tempFile)
        }
        startActivityForResult(PicCropUtils.getCaptureIntent(uri), REQUEST_CODE_PIC)
    }

    /**
     * Limits selection to 12 minus getStringList(), so 4 images already in the grid allow 8 more.
     */
    fun showGallery() {
        Matisse.from(this)
                .choose(MimeType.ofImage()) // 选择 mime 的类型
                .countable(true)
                .maxSelectable(12 - adapter.getStringList()) // 图片选择的最多数量
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.5f) // 缩略图的比例
                .theme(R.style.Matisse_Hx) // 主题
                .imageEngine(CGlideEngine()) // 使用的图片加载引擎
                .forResult(REQUEST_CODE_CHOOSE) // 设置作为标记的请求码
    }

    /**
     * Opens the camera at once if the permissions are held; otherwise the camera opens from
     * onRequestPermissionsResult once they are granted.
     */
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

    /**
     * Compresses the given paths into BC.path; ignoreBy(1000) sets Luban's size threshold, and the
     * filter drops empty paths and gifs. Luban reports each output separately through onSuccess,
     * and once files holds as many entries as filesPath, the whole batch goes to upFile.
     */
    fun lubanZip(filesPath: List<String>) {
        // Emptied first so outputs from an earlier failed round do not count toward this batch.
        files.clear()
        Luban.with(getContext())
                .setTargetDir(BC.path.absolutePath)
                .load(filesPath)
                .ignoreBy(1000)
                .filter { path: String ->
                    ILog.test("lubanpath  :  " + path)
                    !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"))
                }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {}
                    override fun onSuccess(position: File) {
                        ILog.test("position:    " + position.absolutePath + "--")
                        files.add(position)
                        if (files.size == filesPath.size) {
                            upFile(files)
                        }
                    }

                    // An error ends the round with loading hidden and nothing uploaded.
                    override fun onError(e: Throwable) {
                        ILog.test(e.message)
                        hideLoading()
                    }
                }).launch()
    }


    /**
     * Builds one multipart part per file, all under the form field "file" with each file's own
     * name and no declared media type, and sends them in a single upload2Announce request.
     */
    private fun upFile(files: List<File>) {
        val picUrls = ArrayList<String>()
        val parts: MutableList<MultipartBody.Part> = ArrayList()
        for (file in files) {
            val requestFile: RequestBody = RequestBody.create(null, file)
            parts.add(MultipartBody.Part.createFormData("file", file.name, requestFile))
        }
        HttpC.req(HttpC.createApi().upload2Announce(parts), object : Respo<UpFilesBean> {
            // Each returned entry's fullFilePath is added to pics, and submit then sends the
            // notice with those paths.
            override fun suc(data: UpFilesBean, code: Int) {
                data.data.forEach {
                    picUrls.add(it.fullFilePath)
                    pics.add(CustomerAgreentBean.DataBean(it.fullFilePath,""))
                }
                submit()
            }

            // pics is cleared so a retry does not send URLs from a failed round, and the loading
            // indicator is hidden.
            override fun def(msg: String, code: Int) {
                IToast.show(msg)
                pics.clear()
                hideLoading()
            }
        })
    }

    companion object {
        @JvmStatic
        fun launch(context: Context) {
            context.startActivity(Intent(context, AnnouncementAddActivity::class.java))
        }
    }
}
