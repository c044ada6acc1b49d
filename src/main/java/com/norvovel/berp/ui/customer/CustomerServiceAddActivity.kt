/*
 * Records a new service entry for a customer, with optional photos taken by camera or picked from
 * the gallery and shown in a five-column grid. Submitting runs a chain: sub, then lubanZip, then
 * upFile, then submit. Luban compresses the adapter's new local images, each compressed file is
 * uploaded on its own, and the returned server paths are joined with commas. Those paths are
 * merged with the adapter's existing URIs and sent to serviceAdd with the typed content and the
 * customer id. State shared across these steps is tempFile (between capture and result) and
 * files/pics (between compression, upload and submit).
 */
package com.norvovel.berp.ui.customer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.UpFileBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.TakePicAdapter
import com.norvovel.berp.utils.CGlideEngine
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.PicCropUtils
import com.norvovel.berp.view.PicSelDialog
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File
import java.io.IOException

import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Implements PicSelDialog's listener so the picker dialog can call back into camera() and
 * gallery().
 */
class CustomerServiceAddActivity : BaseActivity(), PicSelDialog.onSelcteListener {
    /**
     * REQUEST_CODE_CHOOSE and REQUEST_CODE_PIC identify the Matisse and capture results; the other
     * two are permission request codes routed through onRequestPermissionsResult.
     */
    val REQUEST_CODE_CHOOSE = 100
    val REQUEST_CODE_PIC = 101
    val REQUEST_CODE_CAMERA = 1009
    val REQUEST_CODE_GALLEY = 1008
    lateinit var adapter: TakePicAdapter
    /**
     * Set by showCamera before launching capture and read again in onActivityResult, where the
     * captured image has been written.
     */
    var tempFile: File? = null
    /**
     * Compressed outputs from Luban; cleared at the start of every lubanZip so a retry starts from
     * zero.
     */
    var files: MutableList<File> = ArrayList()
    /**
     * Comma-joined server paths of uploaded files, rebuilt once every upload has answered.
     */
    var pics = StringBuilder()
    lateinit var id: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("新增服务记录", R.layout.a_service_add)
        // Customer id passed by start() under the "id" key; later sent with serviceAdd.
        id = intent.getStringExtra("id")
        var recyc = findViewById<RecyclerView>(R.id.recycler_pics)
        recyc.layoutManager = GridLayoutManager(context, 5)
        adapter =  TakePicAdapter(this)
        var view = findViewById<RecyclerView>(R.id.recycler_pics)
        view.adapter = adapter


        var tv_submit = findViewById<TextView>(R.id.tv_submit)
        tv_submit.setOnClickListener {
            sub()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                // Matisse returns the local paths of every selected image, added in one batch.
                adapter.addListData(Matisse.obtainPathResult(data))
            }
            // The capture app writes into tempFile's URI, so the result is read from tempFile's
            // path rather than from the returned intent.
            if (requestCode == REQUEST_CODE_PIC && tempFile != null) {
                var imgUri = Uri.fromFile(tempFile)
                ILog.test(imgUri.path)
                adapter.addData(imgUri.path)
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            // Only index 0 is checked, which is CAMERA, the first entry of PERMISSIONS_CAMERA.
            if (grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED) {
                showCamera()
            }
        } else if (requestCode == REQUEST_CODE_GALLEY) {
            // Requires the first two results, CAMERA and READ_EXTERNAL_STORAGE in
            // PERMISSIONS_CAMERA order, to be granted.
            if (grantResults.size > 1 && grantResults[0] == PERMISSION_GRANTED
                    && grantResults[1] == PERMISSION_GRANTED) {
                showGallery()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private val PERMISSIONS_CAMERA = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Returns true only when all three permissions are already held. Otherwise it requests them
     * and returns false, and the action resumes in onRequestPermissionsResult under the same
     * request code.
     */
    fun getPermission(requetCode: Int): Boolean {
        val permissionCheck_car = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
        val permissionCheck_w = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val permissionCheck_r = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        if (permissionCheck_car != PERMISSION_GRANTED
                || permissionCheck_w != PERMISSION_GRANTED
                || permissionCheck_r != PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    PERMISSIONS_CAMERA,
                    requetCode)
            return false
        }
        return true

    }

    fun showCamera() {
        try {
            // A millisecond timestamp in the name keeps each capture in its own file.
            tempFile = BC.getTempFile("workflow" + System.currentTimeMillis() + ".jpg")
            // Creates the parent directories and an empty file. An IOException is only logged, and
            // the method still goes on to build the URI.
            tempFile!!.getParentFile().mkdirs()
            tempFile!!.createNewFile()
        } catch (e: IOException) {
            ILog.test(e.message)
            e.printStackTrace()
        }

        var imgUri: Uri
        if (Build.VERSION.SDK_INT >= 24) {
            imgUri = FileProvider.getUriForFile(
                    getContext(),
                    BC.getFileProviderName(getContext()),
                    tempFile!!)
        } else {
            imgUri = Uri.fromFile(tempFile)
        }

        startActivityForResult(PicCropUtils.getCaptureIntent(imgUri), REQUEST_CODE_PIC)
    }

    fun showGallery() {
        // The selection cap is 12 minus the adapter's getStringList() value, for example 12 − 4 =
        // 8 more images.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(12 - adapter.getStringList())
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.5f)
                .theme(R.style.Matisse_Hx)
                .imageEngine(CGlideEngine())
                .forResult(REQUEST_CODE_CHOOSE)
    }

    /**
     * Opens the camera at once when permissions are held; otherwise the permission result callback
     * opens it.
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
     * Compression output goes to BC.getPath(). Luban leaves files under the 1000 KB ignoreBy
     * threshold uncompressed, and only paths passing the filter are processed.
     */
    fun lubanZip(filesPath: List<String>) {
        files.clear()
        Luban.with(getContext())
                .setTargetDir(BC.getPath().absolutePath)
                .load(filesPath)
                .ignoreBy(1000)
                // only non-empty paths that are not GIFs get compressed
                .filter({ s ->
                    ILog.test("lubanpath  :  $s")
                    !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif")
                })
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {

                    }

                    override fun onSuccess(file: File) {
                        ILog.test("position:    " + file.absolutePath + "--")
                        files.add(file)
                        // Upload starts once the number of compressed files reaches the number of
                        // input paths, e.g. 3 of 3.
                        if (files.size == filesPath.size) {
                            upFile(files)
                        }
                    }

                    override fun onError(e: Throwable) {
                        ILog.test(e.message)
                        // On a compression error only the loading indicator is hidden, so the
                        // record is not submitted.
                        hideLoading()
                    }
                })
                .launch()
    }

    /**
     * Sends one request per file. Paths are collected in the order responses arrive, so pics
     * follows completion order, not input order.
     */
    private fun upFile(files: List<File>) {
        var paths: ArrayList<String> = ArrayList()
        files
                .forEach { file ->
                    val requestFile = RequestBody.create(null, file)
                    val body = MultipartBody.Part.createFormData("file", file.getName(), requestFile)
                    HttpC.req(HttpC.createApi().uploadCustomer(body), object : Respo<UpFileBean> {
                        override fun suc(s: UpFileBean, code: Int) {
                            paths.add(s.data.fullFilePath)
                            // When the last response arrives, paths are joined, e.g. [a, b]
                            // becomes "a,b", before submit runs.
                            if (paths.size == files.size) {
                                pics = StringBuilder()
                                for (i in paths.indices) {
                                    if (i != 0) pics.append(",")
                                    pics.append(paths[i])
                                }
                                submit()
                            }
                        }

                        // A failed upload shows the server message and hides loading; other
                        // uploads already in flight still complete.
                        override fun def(s: String, code: Int) {
                            IToast.show(s)
                            hideLoading()
                        }
                    })

                }
    }

    /**
     * Merges existing URIs with new uploads: "x" and "a,b" give "x,a,b". When either side is
     * empty, no comma is added.
     */
    fun submit() {
        val origUris = adapter.getOrigUris()
        var strBuild = StringBuilder()
        if (!TextUtils.isEmpty(origUris)) strBuild.append(origUris)
        if (!TextUtils.isEmpty(pics.toString())) {
            if (strBuild.isNotEmpty()) strBuild.append(",")
            strBuild.append(pics.toString())
        }

        // On success the caller receives RESULT_OK and this screen closes; on failure only loading
        // is hidden.
        HttpC.req(HttpC.createApi().serviceAdd(id, findViewById<EditText>(R.id.et_content).text.toString(), strBuild.toString()), object : Respo<BaseResponse> {
            override fun suc(s: BaseResponse, code: Int) {
                hideLoading()
                setResult(RESULT_OK)
                finish()
            }

            override fun def(s: String, code: Int) {
                hideLoading()
            }
        })
    }


    /**
     * Loading stays visible until submit or an error path hides it. When there are no new images,
     * compression and upload are skipped.
     */
    protected fun sub() {
        showLoading()
        val upUris = adapter.getUpUris()
        if (upUris.isNotEmpty()) {
            lubanZip(upUris)
        } else {
            submit()
        }

    }

    companion object {

        /**
         * Launches for result with request code 202, so the caller can detect a saved record in
         * its onActivityResult.
         */
        fun start(context: Activity,id: String) {
            val intent = Intent(context, CustomerServiceAddActivity::class.java)
            intent.putExtra("id",id)
            context.startActivityForResult(intent, 202)
        }

        /**
         * Passes a JSON string under the "json" key, using the same request code 202.
         */
        fun edit(context: Activity, json: String) {
            val intent = Intent(context, CustomerServiceAddActivity::class.java)
            intent.putExtra("json", json)
            context.startActivityForResult(intent, 202)


        }
    }
}
