/*
 * Collects and submits a delivery record for an order, either creating a new one or editing one
 * passed in as JSON. The logistics company and the outbound records come back from picker screens
 * through onActivityResult. The tracking number, an invoice flag and photos from the camera or
 * Matisse are entered on the screen itself. On tap, sub clears earlier uploads, compresses local
 * photos with Luban and uploads each compressed file; once every upload has answered, it calls
 * submit, which validates the form and posts an add or update request. Success sets RESULT_OK and
 * closes the screen, while validation errors and failure callbacks hide the loading indicator.
 */
package com.norvovel.berp.ui.neworder

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.CustomerAgreentBean
import com.norvovel.berp.bean.OrderDeliverListBean
import com.norvovel.berp.bean.OrderOutBean
import com.norvovel.berp.bean.ReceivListBean
import com.norvovel.berp.bean.UpFileBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.SelectLogisticsActivity
import com.norvovel.berp.ui.common.SelectOutActivity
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
import kotlinx.android.synthetic.main.a_order_deliver.*
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

@SuppressLint("SetTextI18n")
class OrderDeliverAddActivity : BaseActivity(), PicSelDialog.onSelcteListener {
    /**
     * Order id from the intent; the outbound picker and submit both unwrap it with !!, so callers
     * must always pass it.
     */
    var id: String? = null
    /**
     * Outbound records chosen for this delivery; only their ids are sent, and null blocks
     * submission.
     */
    var orderOutIdList: MutableList<OrderOutBean>? = null
    var logisticsId: String? = null
    /**
     * Invoice flag sent as 0 or 1, kept in step with the tv_y/tv_n drawables by their click
     * listeners.
     */
    var attachInvoice = 0
    lateinit var adapter: Take2PicAdapter
    /**
     * Camera output file, created before capture and read back when REQUEST_CODE_PIC returns.
     */
    var tempFile: File? = null
    val REQUEST_CODE_CHOOSE = 100
    val REQUEST_CODE_PIC = 101
    val REQUEST_CODE_CAMERA = 1009
    val REQUEST_CODE_GALLEY = 1008
    /**
     * Luban outputs gathered across async callbacks; its size is compared with the input count to
     * detect completion.
     */
    var files: MutableList<File> = mutableListOf()
    /**
     * Id of the delivery record being edited, set only by show and required by the update call.
     */
    var thisId: String? = null

    /**
     * Server file records sent as imageUrl; sub clears it first so a retry does not repeat earlier
     * uploads.
     */
    var pics: MutableList<CustomerAgreentBean.DataBean> = mutableListOf()

    var isAdd = true

    companion object {
        /**
         * Starts for result with request code 202; json may be empty for a new record, otherwise
         * it prefills the form through show.
         */
        fun start(context: Activity, isAdd: Boolean, json: String, id: String) {
            val intent = Intent(context, OrderDeliverAddActivity::class.java)
            intent.putExtra("json", json)
            intent.putExtra("id", id)
            intent.putExtra("isAdd", isAdd)
            context.startActivityForResult(intent, 202)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isAdd = intent.getBooleanExtra("isAdd", true)
        id = intent.getStringExtra("id")
        setContentWithTitle(if (isAdd) "新增发货信息" else "修改发货信息", R.layout.a_order_deliver)
        // Photo thumbnails are laid out five per row.
        recycler_pics.layoutManager = GridLayoutManager(context, 5)
        recycler_out.layoutManager = LinearLayoutManager(context)
        adapter = Take2PicAdapter(this)
        recycler_pics.adapter = adapter
        tv_submit.setOnClickListener { sub() }
        tv_out.setOnClickListener {
            SelectOutActivity.launch(this, id!!)
        }
        tv_logistics.setOnClickListener {
            SelectLogisticsActivity.launch(this)
        }
        tv_y.setOnClickListener {
            attachInvoice = 1
            Lazys.setStartDrawable(true, tv_y)
            Lazys.setStartDrawable(false, tv_n)
        }
        tv_n.setOnClickListener {
            attachInvoice = 0
            Lazys.setStartDrawable(true, tv_n)
            Lazys.setStartDrawable(false, tv_y)
        }

        // Only a non-empty json extra is parsed, so a plain add starts with a blank form.
        val json = intent.getStringExtra("json")
        if (!TextUtils.isEmpty(json)) {
            val dataDTO: OrderDeliverListBean.DataDTO = Gson().fromJson(json, OrderDeliverListBean.DataDTO::class.java)
            show(dataDTO)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Matisse returns a list of file paths, all appended to the adapter at once.
            if (requestCode == REQUEST_CODE_CHOOSE) {
                adapter.addListData(Matisse.obtainPathResult(data))
            }
            // The camera writes into tempFile, so its file path, not the capture URI, is handed to
            // the adapter.
            if (requestCode == REQUEST_CODE_PIC && tempFile != null) {
                val uri = Uri.fromFile(tempFile)
                ILog.test(uri.path)
                adapter.addData(uri.path)
            }
        }
        // Picker screens reply with result code 200 and a JSON extra instead of RESULT_OK, so they
        // are handled apart from the photo results.
        if (resultCode == 200 && data != null) {
            if (requestCode == 776) {
                val bean = Gson().fromJson(
                    data.getStringExtra("json"),
                    ReceivListBean.DataBean::class.java
                )
                logisticsId = bean.id
                tv_logistics.text = bean.name

            }
            // The jsons extra holds an array of OrderOutBean; replacing the adapter and label
            // shows the new selection, e.g. three records give a count of 3.
            if (requestCode == 305) {
                var type = object : TypeToken<ArrayList<OrderOutBean?>?>() {}.type
                orderOutIdList = Gson().fromJson(data.getStringExtra("jsons"), type)
                recycler_out.adapter = OrderOutAdapter(orderOutIdList as ArrayList<OrderOutBean>, 4, "")
                tv_out.text = "选择" + orderOutIdList?.size + "条出库信息"
            }
        }
    }

    /**
     * Fills the form from an existing record and remembers its id so submit can send an update.
     */
    fun show(bean: OrderDeliverListBean.DataDTO) {
        thisId = bean.id
        logisticsId = bean.logisticsCompanyId
        tv_logistics.text = bean.logisticsCompany
        et_tracknumber.setText(bean.trackingNumber)
        orderOutIdList = bean.orderOutVOList
        // performClick runs the same listener as a tap, so attachInvoice and both drawables are
        // updated together.
        if (bean.attachInvoice == 0) tv_n.performClick() else tv_y.performClick()
        recycler_out.adapter = OrderOutAdapter(orderOutIdList as ArrayList<OrderOutBean>, 4, "")
        tv_out.text = "选择" + orderOutIdList?.size + "条出库信息"
        // Existing image URLs go through addSbData so they are kept apart from newly taken local
        // photos.
        if (!TextUtils.isEmpty(bean.imageUrl)) {
            adapter.addSbData(bean.imageUrl)
        }
    }

    /**
     * Runs after any uploads finish; each early return hides the loading indicator that sub
     * showed.
     */
    fun submit() {
        if (logisticsId == null) {
            hideLoading()
            IToast.err("请选择物流公司")
            return
        }
        if (orderOutIdList == null) {
            hideLoading()
            IToast.err("请选择出库单")
            return
        }
        if (et_tracknumber.getText().length == 0) {
            hideLoading()
            IToast.err("请输入物流单号")
            return
        }
        // When editing, the photos already on the server are put ahead of the ones just uploaded,
        // so both are kept in the saved record.
        if (!isAdd) {
            pics.addAll(0, adapter.fullPathUris);
        }
        // Joins the paths with commas, e.g. paths a and b become "a,b"; with no photos imageUrl is
        // an empty string.
        var sb = StringBuffer()
        for (p in pics) {
            if (sb.isNotEmpty()) sb.append(",")
            sb.append(p.fullFilePath)
        }
        val ids: MutableList<String> = ArrayList()
        for (bean in orderOutIdList!!) ids.add(bean.id)
        val map: HashMap<String, Any> = hashMapOf(
            "orderId" to id!!,
            "imageUrl" to sb.toString(),
            "orderOutIdList" to ids,
            "trackingNumber" to et_tracknumber.text.toString(),
            "logisticsCompanyId" to logisticsId!!,
            "attachInvoice" to attachInvoice

        )
        if (isAdd) {
            HttpC.req(HttpC.createApi().orderDeliverAdd(map),
                object : Respo<BaseResponse> {
                    override fun suc(t: BaseResponse, code: Int) {
                        hideLoading()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun def(msg: String, code: Int) {
                        IToast.err(msg)
                        hideLoading()
                    }
                }
            )
        } else {
            // The update request differs from the add request only by carrying the record id.
            map["id"] = thisId!!
            HttpC.req(HttpC.createApi().orderDeliverUpdate(map),
                object : Respo<BaseResponse> {
                    override fun suc(t: BaseResponse, code: Int) {
                        hideLoading()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun def(msg: String, code: Int) {
                        IToast.err(msg)
                        hideLoading()
                    }
                }
            )
        }
    }

    /**
     * Entry point for the submit button: shows loading, then either compresses and uploads local
     * photos or submits right away when there are none.
     */
    protected fun sub() {
        showLoading()
        pics.clear()
        val mobileUrils = adapter.mobileUrils
        if (mobileUrils.isNotEmpty()) lubanZip(mobileUrils)
        else submit()
    }

    /**
     * The gallery needs both of the first two results granted; the camera checks only the first,
     * and a denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCamera()
            }
        } else if (requestCode == REQUEST_CODE_GALLEY) {
            // Of the three permissions requested, only camera and read storage are checked here.
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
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
     * Returns true only when camera, read and write storage are all granted; otherwise it requests
     * all three and the flow resumes in onRequestPermissionsResult.
     */
    fun getPermission(requetCode: Int): Boolean {
        val cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val writePermission =
            ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readPermission =
            ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        return if (cameraPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_CAMERA,
                requetCode
            )
            false
        } else true
    }

    fun showCamera() {
        try {
            // A timestamp in the name keeps each capture in its own file.
            tempFile = BC.getTempFile("workflow" + System.currentTimeMillis() + ".jpg")
            tempFile!!.parentFile.mkdirs()
            tempFile!!.createNewFile()
        } catch (e: IOException) {
            ILog.test(e.message)
            e.printStackTrace()
        }
        val captureUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureUri =
                FileProvider.getUriForFile(context, BC.getFileProviderName(context), tempFile!!)
        } else {
            captureUri = Uri.fromFile(tempFile)
        }
        startActivityForResult(PicCropUtils.getCaptureIntent(captureUri), REQUEST_CODE_PIC)
    }

    fun showGallery() {
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .countable(true)
            .maxSelectable(12 - adapter.stringList)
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

    /**
     * Compresses the local photos into BC.getPath(); results arrive one by one, and uploading
     * starts only when the output count equals the input count.
     */
    fun lubanZip(filesPath: List<String>) {
        files.clear()
        // Luban skips compressing files at or under 1000 KB.
        Luban.with(context).setTargetDir(BC.getPath().absolutePath).load(filesPath)
            .ignoreBy(1000).filter(
                // gifs and empty paths are not compressed
                CompressionPredicate { path ->
                    ILog.test("lubanpath  :  $path")
                    !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"))
                })
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}
                override fun onSuccess(file: File) {
                    ILog.test("position:    " + file.absolutePath + "--")
                    files.add(file)
                    if (files.size == filesPath.size) upFile(files)
                }

                // A compression error hides loading and stops the flow before anything is
                // uploaded.
                override fun onError(e: Throwable) {
                    ILog.test(e.message)
                    hideLoading()
                }
            }).launch()
    }

    /**
     * Sends one upload request per file; each reply adds its server path to pics, and the request
     * that brings the count to files.size triggers submit.
     */
    private fun upFile(files: List<File>) {
        val list: MutableList<String> = ArrayList()
        for (file in files) {
            val requestBody = RequestBody.create(null, file)
            val body = MultipartBody.Part.createFormData("file", file.name, requestBody)
            HttpC.req(HttpC.createApi().uploadOrder(body),
                object : Respo<UpFileBean> {
                    override fun suc(t: UpFileBean, code: Int) {
                        val data = t.data
                        list.add(data.fullFilePath)
                        pics.add(CustomerAgreentBean.DataBean(data.fullFilePath, ""))
                        if (list.size == files.size) {
                            submit()
                        }
                    }

                    override fun def(msg: String, code: Int) {
                        IToast.show(msg)
                        hideLoading()
                    }
                }
            )
        }
    }
}
