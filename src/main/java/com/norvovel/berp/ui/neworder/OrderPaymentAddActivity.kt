/*
 * Creates a new payment record for an order, or edits an existing one, and attaches pictures to
 * it. onCreate reads the isAdd flag, the order id and an optional JSON payment, which show copies
 * into the form and picture grid. The payment method comes back from SelectPaymentActivity, and
 * pictures come from the camera or the Matisse gallery once permissions are granted. Submitting
 * runs sub, which compresses local images with Luban and uploads each one in upFile before calling
 * submit, or calls submit at once when there are none. submit checks the form, joins image paths
 * and posts an add or update request, closing with RESULT_OK on success.
 */
package com.norvovel.berp.ui.neworder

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

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.haibin.calendarview.Calendar
import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.CustomerAgreentBean
import com.norvovel.berp.bean.OrderPayListBean
import com.norvovel.berp.bean.ReceivListBean
import com.norvovel.berp.bean.UpFileBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.SelectPaymentActivity
import com.norvovel.berp.ui.common.Take2PicAdapter
import com.norvovel.berp.utils.CGlideEngine
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.PicCropUtils
import com.norvovel.berp.utils.TimeFormat
import com.norvovel.berp.view.CalendarSelectDialog
import com.norvovel.berp.view.PicSelDialog
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.a_order_addpay.*

import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Implements PicSelDialog.onSelcteListener, so the picture-source dialog calls camera or gallery
 * here.
 */
class OrderPaymentAddActivity : BaseActivity(), PicSelDialog.onSelcteListener {

    /**
     * Order id from the intent, sent as orderId; submit requires it to be non-null.
     */
    var id: String? = null
    /**
     * Id of the payment record being edited, set only by show; the update request needs it.
     */
    var thisId : String? =null
    /**
     * Selected payment method id; submit refuses to send while it is null.
     */
    var payId: String? = null
    lateinit var adapter: Take2PicAdapter

    /**
     * Prefills the form from an existing payment; any payment name other than the literal compared
     * here shows the sequence-number row.
     */
    fun show(bean: OrderPayListBean.PaymentBean) {
        thisId = bean.id
        et_price.setText(bean.paymentAmount.toString())
        tv_paytime.text = bean.paymentTime
        et_payid.setText(bean.paymentSequenceNumber)
        payId = bean.paymentId
        tv_payment.text = bean.paymentName
        if (bean.paymentName != "现金支付") {
            ll_payid.visibility = View.VISIBLE
        } else {
            ll_payid.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(bean.imageUrl)) {
            // imageUrl holds comma-separated paths, so "a.jpg,b.jpg" gives the adapter two
            // entries.
            adapter.addNullBeanDataWithOss(bean.imageUrl.split(","))
        }
    }

    companion object {

        /**
         * Opens the form with request code 202; an empty json makes onCreate skip the prefill.
         */
        fun start(context: Activity, isAdd: Boolean, json: String, id: String) {
            val intent = Intent(context, OrderPaymentAddActivity::class.java)
            intent.putExtra("json", json)
            intent.putExtra("id", id)
            intent.putExtra("isAdd", isAdd)
            context.startActivityForResult(intent, 202)
        }
    }

    val REQUEST_CODE_CHOOSE = 100
    val REQUEST_CODE_PIC = 101

    var tempFile: File? = null
    /**
     * REQUEST_CODE_CAMERA and REQUEST_CODE_GALLEY are permission request codes, matched in
     * onRequestPermissionsResult, not activity results.
     */
    val REQUEST_CODE_CAMERA = 1009
    val REQUEST_CODE_GALLEY = 1008

    /**
     * Luban output files; lubanZip clears it before each run so the count check there starts from
     * zero.
     */
    var files: MutableList<File> = ArrayList()

    /**
     * Uploaded image entries in the order their uploads answered; sub clears it before each
     * submission.
     */
    var pics: MutableList<CustomerAgreentBean.DataBean> = ArrayList()
    var isAdd = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra counts as adding; the flag picks the title and, in submit, the add or
        // update request.
        isAdd = intent.getBooleanExtra("isAdd", true)
        id = intent.getStringExtra("id")
        setContentWithTitle(if (isAdd) "新建付款信息" else "修改付款信息", R.layout.a_order_addpay)
        recycler_pics.layoutManager = GridLayoutManager(context, 5)
        adapter = Take2PicAdapter(this)
        recycler_pics.adapter = adapter
        tv_submit.setOnClickListener {
            sub()
        }
        tv_payment.setOnClickListener {
            SelectPaymentActivity.launch(this)
        }
        tv_paytime.setOnClickListener {
            // Date picker bounded by TimeFormat.getCalendar(1990, 1, 1) and the current calendar,
            // starting at now; with time hidden, only the date text is written.
            val dialog = CalendarSelectDialog(context, TimeFormat.getCalendar(1990, 1, 1), TimeFormat.getNowCalendar(), TimeFormat.getNowCalendar(), object : CalendarSelectDialog.OnSelectData {
                override fun selectData(calendar: Calendar?) {
                    tv_paytime.text = TimeFormat.getData(calendar!!.timeInMillis)
                }
            })
            dialog.isShowTime(false)
            dialog.show()
        }
        // Prefill runs after the adapter is created because show adds existing images to it.
        val json = intent.getStringExtra("json")
        if (!TextUtils.isEmpty(json)) {
            val orderBean = Gson().fromJson(json, OrderPayListBean.PaymentBean::class.java)
            show(orderBean)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Gallery and camera results come back as RESULT_OK; the camera writes into tempFile, so
        // its path is added only when that file was set.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                adapter.addListData(Matisse.obtainPathResult(data))
            }

            if (requestCode == REQUEST_CODE_PIC && tempFile != null) {
                val uri = Uri.fromFile(tempFile)
                ILog.test(uri.path)
                adapter.addData(uri.path)
            }
        }

        // The payment picker answers with the custom result code 200 on request 598, apart from
        // the RESULT_OK branch above.
        if (resultCode == 200) {
            if (data != null && requestCode == 598) {
                val json = data.getStringExtra("json")
                val dataBean = Gson().fromJson(json, ReceivListBean.DataBean::class.java)
                tv_payment.text = dataBean.paymentName
                // The chosen entry's id, not its name, becomes payId.
                payId = dataBean.id
                if (dataBean.paymentName != "现金支付") {
                    ll_payid.visibility = View.VISIBLE
                } else {
                    ll_payid.visibility = View.GONE
                }

            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            // An empty result opens nothing; the camera path is entered only if the first
            // requested permission, CAMERA, is granted.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                showCamera()
        } else if (requestCode == REQUEST_CODE_GALLEY) {
            // Gallery needs both of the first two grants, CAMERA and READ_EXTERNAL_STORAGE,
            // because the same three-permission array is requested for either action.
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                showGallery()
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * Requested as one set for both camera and gallery, so either needs all three.
     */
    private val PERMISSIONS_CAMERA = arrayOf<String>(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     *  权限申请
     */
    fun getPermission(requetCode: Int): Boolean {
        // Returns true only when all three are granted; otherwise it asks for them and returns
        // false, and the action resumes in onRequestPermissionsResult.
        val permissionCheck1 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val permissionCheck2 = ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
        val permissionCheck3 = ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
        if (permissionCheck1 == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED && permissionCheck3 == PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, requetCode)
        }
        return false
    }

    /**
     *  打开相机
     */
    fun showCamera() {
        // Creates an empty file named "workflow", the current milliseconds and ".jpg" for the
        // camera to fill; an IOException is only logged and the capture still starts.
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
            uri = FileProvider.getUriForFile(context, BC.getFileProviderName(context), tempFile!!)
        } else {
            uri = Uri.fromFile(tempFile)
        }
        val captureIntent = PicCropUtils.getCaptureIntent(uri)
        startActivityForResult(captureIntent, REQUEST_CODE_PIC)
    }

    /**
     * 打开相册
     */
    fun showGallery() {
        // The selection limit is 12 minus adapter.stringList, so with 4 it allows 8 more.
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

    /**
     * Called by the picture-source dialog; when permission is missing, the request result opens
     * the camera instead.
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
     * 压缩图片
     */
    fun lubanZip(filesPath: List<String>) {
        // Compresses the local paths into BC.path; with ignoreBy(1000), files under 1000 KB are
        // returned uncompressed.
        files.clear()
        Luban.with(context)
                .setTargetDir(BC.path.absolutePath)
                .load(filesPath)
                .ignoreBy(1000)
                .filter { path ->
                    ILog.test("lubanpath  :  $path")
                    // Empty paths and GIFs are kept out of compression.
                    !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"))
                }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {

                    }

                    override fun onSuccess(file: File) {
                        ILog.test("position:    " + file.absolutePath + "--")
                        files.add(file)
                        // Uploads start only once results match the input count, e.g. 3 paths need
                        // 3 onSuccess calls.
                        if (files.size == filesPath.size) {
                            upFile(files)
                        }
                    }

                    // A compression error stops the flow: loading is hidden and nothing is
                    // uploaded.
                    override fun onError(e: Throwable) {
                        ILog.test(e.message)
                        hideLoading()
                    }

                })
                .launch()
    }


    /**
     * Sends one upload per file in parallel; each success adds its server path, and submit runs
     * when the success count equals the file count.
     */
    private fun upFile(files: List<File>) {


        val picsApi = ArrayList<String>()
        for (file in files) {
            // The body has no media type; the multipart part is named "file" with the local file
            // name.
            val body: RequestBody = RequestBody.create(null, file)
            val body2: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.name, body)
            val observable = HttpC.createApi().uploadOrder(
                    body2)
            HttpC.req(observable, object : Respo<UpFileBean> {
                override fun suc(t: UpFileBean, code: Int) {
                    picsApi.add(t.data.fullFilePath)
                    pics.add(CustomerAgreentBean.DataBean(t.data.fullFilePath, ""))
                    if (picsApi.size == files.size) {
                        submit()
                    }
                }

                // A failed upload shows a message and hides the loading started in sub.
                override fun def(msg: String, code: Int) {
                    IToast.show(msg)
                    hideLoading()
                }
            })
        }
    }

    /**
     * Checks time, method, amount and payer in that order; each failure hides the loading started
     * in sub and stops.
     */
    fun submit() {
        if (tv_paytime.text.isEmpty()) {
            IToast.err("请选择付款时间")
            hideLoading()
            return
        }

        if (payId == null) {
            hideLoading()
            IToast.err("请选择支付方式")
            return
        }
        if (et_price.text.isEmpty()) {
            hideLoading()
            IToast.err("请输入金额")
            return
        }
        if (et_payer.text.isEmpty()) {
            hideLoading()

            IToast.err("请输入付款人")
            return
        }

        if (!isAdd) {
            // In edit mode, images already stored on the server are put ahead of the newly
            // uploaded ones. pics is cleared in sub, so a second submit after a failed request
            // does not add them again.
            pics.addAll(0, adapter!!.fullPathUris)
        }
        // Joins paths with commas, so entries "a" and "b" become "a,b".
        val buffer = StringBuffer()
        for (dataBean in pics) {
            if (buffer.isNotEmpty()) {
                buffer.append(",")
            }
            buffer.append(dataBean.getFullFilePath())
        }
        // All form values are sent as text; amount is not parsed here.
        val map = hashMapOf<String, Any>(
                "orderId" to id!!,
                "imageUrl" to buffer.toString(),
                "paymentAmount" to et_price.text.toString(),
                "payer" to et_payer.text.toString(),
                "paymentId" to payId!!,
                "paymentSequenceNumber" to et_payid.text.toString(),
                "paymentTime" to tv_paytime.text.toString()
        )
        if (isAdd) {
            HttpC.req(HttpC.createApi().orderPayAdd(map), object : Respo<BaseResponse> {
                override fun suc(t: BaseResponse, code: Int) {
                    hideLoading()
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun def(msg: String, code: Int) {
                    hideLoading()
                }
            })
        } else {
            // The update request adds the record id that show took from the passed JSON.
            map["id"] = thisId!!
            HttpC.req(HttpC.createApi().orderPayUpdate(map), object : Respo<BaseResponse> {
                override fun suc(t: BaseResponse, code: Int) {
                    hideLoading()
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                // A failed request only hides loading, leaving the form open to submit again.
                override fun def(msg: String, code: Int) {
                    hideLoading()
                }
            })
        }
    }

    /**
     * Entry point for the submit button: shows loading, resets pics, then compresses and uploads
     * or submits directly.
     */
    protected fun sub() {
        showLoading()
        pics.clear()

        // adapter.mobileUrils is handed to Luban as file paths; when empty, only the form and any
        // existing images are sent.
        var localPaths = adapter!!.mobileUrils

        if (!localPaths.isEmpty()) {
            lubanZip(localPaths)
        } else {
            submit()
        }
    }

}
