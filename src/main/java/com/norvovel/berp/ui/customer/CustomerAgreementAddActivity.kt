/*
 * Creates or edits a customer agreement and sets RESULT_OK for the caller once it is saved. A
 * passed JSON agreement prefills the name, dates and pictures, while the customer id always comes
 * from the intent. Pictures arrive from the camera or gallery through the PicSelDialog callbacks,
 * each behind a permission check, and gather in the adapter. Submitting checks the name and dates,
 * uploads every local picture, and after the last upload succeeds sends the agreement with the
 * kept and new picture paths together.
 */
package com.norvovel.berp.ui.customer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.haibin.calendarview.Calendar
import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.CustomerAgreentBean
import com.norvovel.berp.bean.UpFileBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.Take2PicAdapter
import com.norvovel.berp.utils.CGlideEngine
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.PicCropUtils
import com.norvovel.berp.utils.TimeFormat
import com.norvovel.berp.view.CalendarSelectDialog
import com.norvovel.berp.view.PicSelDialog
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File

import kotlinx.android.synthetic.main.a_agreement_add.*

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Adds a customer's agreement, or edits the one passed as JSON: name, term and pictures. New
 * pictures are uploaded one by one before the agreement is sent.
 */
class CustomerAgreementAddActivity : BaseActivity(), PicSelDialog.onSelcteListener {

    companion object {
        /**
         * Opened for a result with request code 202; json is the agreement to edit when isAdd is
         * false.
         */
        fun start(context: Activity, isAdd: Boolean, json: String, customerId: String) {
            val intent = Intent(context, CustomerAgreementAddActivity::class.java)
            intent.putExtra("isAdd", isAdd)
            intent.putExtra("json", json)
            intent.putExtra("customerId", customerId)
            context.startActivityForResult(intent, 202)
        }
    }

    /**
     * These also serve as permission request codes, so onRequestPermissionsResult knows whether to
     * resume the camera or the gallery.
     */
    val REQUEST_CODE_CHOOSE = 100
    val REQUEST_CODE_PIC = 101
    var isAdd = true
    /**
     * Blank for a new agreement, replaced by the parsed JSON otherwise, and sent as the request
     * body on submit.
     */
    var bean = CustomerAgreentBean()
    /**
     * Where the camera writes its photo; set in camera and read back in onActivityResult.
     */
    var tempFile: File? = null
    lateinit var adapter: Take2PicAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isAdd = intent.getBooleanExtra("isAdd", true)
        setContentWithTitle(if (isAdd) "新增合同" else "修改合同", R.layout.a_agreement_add)
        recycler_pics.layoutManager = GridLayoutManager(context, 5)
        adapter = Take2PicAdapter(this)
        recycler_pics.adapter = adapter
        val json = intent.getStringExtra("json")
        if (!TextUtils.isEmpty(json)) {
            bean = Gson().fromJson(json, CustomerAgreentBean::class.java)
            et_name.setText(bean.agreementName)
            tv_starttime.text = bean.beginShow
            tv_endtime.text = bean.endShow
            bean.customerAgreementFileList?.let { adapter.addAllData(it) }
        }
        // Set after parsing, so the intent's customer id replaces any in the JSON.
        bean.customerId = intent.getStringExtra("customerId")
        tv_starttime.setOnClickListener { pickDate(tv_starttime) }
        tv_endtime.setOnClickListener { pickDate(tv_endtime) }
        tv_submit.setOnClickListener { sub() }
    }

    fun pickDate(tv: TextView) {
        // The picker is bounded by the two fixed calendars, opens on today with time of day
        // switched off, and writes the chosen day as text into the tapped field.
        val dialog = CalendarSelectDialog(context, TimeFormat.getCalendar(1990, 1, 1), TimeFormat.getCalendar(2099, 12, 31),
            TimeFormat.getNowCalendar(), CalendarSelectDialog.OnSelectData { calendar: Calendar? ->
                tv.text = TimeFormat.getData(calendar!!.timeInMillis)
            })
        dialog.isShowTime(false)
        dialog.show()
    }

    fun sub() {
        if (et_name.text.isEmpty()) {
            IToast.err("请填写合同名称")
            return
        }
        if (tv_starttime.text.isEmpty() || tv_endtime.text.isEmpty()) {
            IToast.err("请选择合同时间")
            return
        }
        showLoading()
        // Only the adapter's local paths are uploaded; pictures already stored reach submit
        // through fullPathUris.
        val files = adapter.mobileUrils.map { File(it) }
        val uploaded = ArrayList<CustomerAgreentBean.DataBean>()
        // With nothing to upload the agreement is sent at once, and the loop runs zero times.
        if (files.isEmpty()) submit(uploaded)
        for (file in files) {
            val part = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(null, file))
            HttpC.req(HttpC.createApi().uploadCustomer(part), object : Respo<UpFileBean> {
                override fun suc(t: UpFileBean, code: Int) {
                    // With 3 pictures the third success brings the size to 3 and sends the
                    // agreement; if any upload fails, def shows its message, the size never
                    // reaches files.size, and nothing is sent.
                    uploaded.add(CustomerAgreentBean.DataBean(t.data.fullFilePath, ""))
                    // The agreement is sent once the last picture is up.
                    if (uploaded.size == files.size) submit(uploaded)
                }

                override fun def(msg: String, code: Int) {
                    hideLoading()
                    IToast.err(msg)
                }
            })
        }
    }

    /**
     * Copies the form into bean just before sending, so later edits are what gets saved. The file
     * list is the kept stored paths followed by the new uploads; 2 kept and 1 new picture give 3
     * entries.
     */
    fun submit(uploaded: List<CustomerAgreentBean.DataBean>) {
        bean.agreementName = et_name.text.toString()
        bean.beginShow = tv_starttime.text.toString()
        bean.endShow = tv_endtime.text.toString()
        bean.customerAgreementFileList = adapter.fullPathUris + uploaded
        val api = HttpC.createApi()
        // Only success sets RESULT_OK and closes; a failure keeps the form open with its contents.
        HttpC.req(if (isAdd) api.agreementAdd(bean) else api.agreementChange(bean), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                hideLoading()
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun def(msg: String, code: Int) {
                hideLoading()
                IToast.err(msg)
            }
        })
    }

    private val PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * True when camera and storage are granted; otherwise asks for them with the given code.
     */
    fun getPermission(requestCode: Int): Boolean {
        if (PERMISSIONS.all { ActivityCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) return true
        ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode)
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Resumes only when every permission was granted; a denial, or a cancelled request with an
        // empty result, does nothing.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            if (requestCode == REQUEST_CODE_PIC) camera() else if (requestCode == REQUEST_CODE_CHOOSE) gallery()
        }
    }

    override fun camera() {
        if (!getPermission(REQUEST_CODE_PIC)) return
        tempFile = BC.getTempFile("agreement" + System.currentTimeMillis() + ".jpg")
        tempFile!!.createNewFile()
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            FileProvider.getUriForFile(context, BC.getFileProviderName(context), tempFile!!)
        else Uri.fromFile(tempFile)
        startActivityForResult(PicCropUtils.getCaptureIntent(uri), REQUEST_CODE_PIC)
    }

    override fun gallery() {
        if (!getPermission(REQUEST_CODE_CHOOSE)) return
        // Numbered multi-select of images only, any orientation, half-size thumbnails through
        // CGlideEngine, with at most 12 minus adapter.stringList picks.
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera or gallery changes nothing.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_CODE_CHOOSE) adapter.addListData(Matisse.obtainPathResult(data))
        if (requestCode == REQUEST_CODE_PIC && tempFile != null) adapter.addData(tempFile!!.absolutePath)
    }
}
