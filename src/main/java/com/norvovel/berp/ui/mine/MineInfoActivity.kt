/*
 * Shows the signed-in user's profile and lets them replace the avatar. Every onResume requests the
 * user info, fills the text views and head image, and stores the image path under "headpic".
 * Tapping the head row opens a camera or gallery dialog. Each choice checks runtime permissions
 * before starting its intent, and the picked or captured image is sent to a crop step that writes
 * to tempFile. The crop result is either a returned bitmap, which is saved and then uploaded, or
 * tempFile itself, which is uploaded directly. After a successful upload the returned path is set
 * as the avatar and the user info is fetched again.
 */
package com.norvovel.berp.ui.mine

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.UpFileBean
import com.norvovel.berp.bean.UserInfoBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.Glider
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.ImageUtils
import com.norvovel.berp.utils.PicCropUtils
import com.norvovel.berp.utils.SPHelper
import com.norvovel.berp.view.PicSelDialog

import java.io.File
import java.io.IOException

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * description：个人信息
 */
class MineInfoActivity : BaseActivity() {



    /**
     * Each request code serves both requestPermissions and startActivityForResult, and
     * onRequestPermissionsResult and onActivityResult route them separately.
     */
    companion object {
        const val REQUEST_GALLERY = 1011;
        const val REQUEST_CAMERO = 1012;
        const val REQUEST_CROP = 1013;

        /**
         * A null context starts nothing, because of the safe call.
         */
        fun launch(context: Context?) {
            context?.startActivity(Intent(context, MineInfoActivity::class.java))
        }
    }

    /**
     * The name is fixed once per activity instance from the current millis. The same file is the
     * camera output, the crop output and the fallback upload source, so repeated picks on one
     * screen reuse and overwrite it.
     */
    var tempFile: File = BC.getTempFile("avator" + System.currentTimeMillis() + ".jpg")
    /**
     * The order matters: onRequestPermissionsResult reads grantResults[0] as the CAMERA result.
     */
    val PERMISSIONS_CAMERA: Array<String> = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Both entries must be granted, and they are read back as grantResults[0] and [1].
     */
    val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("个人信息", R.layout.a_mine_info)
        findViewById<LinearLayout>(R.id.ll_head).setOnClickListener {
            showSelDialog()
        }

        //修改密码
        findViewById<TextView>(R.id.tv_changepsd).setOnClickListener {
            ChangePsdActivity.launch(context)
        }

        //修改手机号
        findViewById<LinearLayout>(R.id.ll_changemobile).setOnClickListener {
            MobileChangeActivity.launch(context)
        }
        //修改所属一业
        findViewById<TextView>(R.id.tv_company).setOnClickListener {
            ChangeYiyeActivity.launch(this)
        }


    }

    override fun onResume() {
        super.onResume()
        // Refreshing here means that after returning from any screen opened in onCreate, or after
        // an avatar upload, the views show freshly requested values.
        getLoginInfo()
    }

    /**
     * 获取用户信息
     */
    fun getLoginInfo() {
        HttpC.req(
            HttpC.createApi().manufacturerUserInfo(),
            object : Respo<UserInfoBean> {
                // A failed request is ignored, so the views keep whatever text they last had.
                override fun def(msg: String, code: Int) {
                }

                @SuppressLint("CheckResult")
                override fun suc(t: UserInfoBean, code: Int) {
                    findViewById<TextView>(R.id.tv_account).text = t.data.account
                    findViewById<TextView>(R.id.tv_username).text = t.data.name
                    findViewById<TextView>(R.id.tv_company).text = t.data.manufacturerName
                    findViewById<TextView>(R.id.tv_account).text = t.data.account
                    findViewById<TextView>(R.id.tv_mobile).text = t.data.mobile
                    Glider.loadHead(
                        context, findViewById<ImageView>(R.id.iv_mineinfo_head),
                        "https://" + t.data.imageUrl
                    )
                    SPHelper.putString("headpic", t.data.imageUrl)
                }

            })
    }


    /**
     * 显示选择图片来源的弹框
     */
    fun showSelDialog() {
        PicSelDialog(this, object : PicSelDialog.onSelcteListener {
            override fun camera() {
                getCameraPermission()

            }

            override fun gallery() {
                getGalleryPermission()
            }
        }).show()
    }

    /**
     * 调用摄像头相关权限
     */
    fun getCameraPermission() {
        // All three permissions are needed to open the camera directly. If any one is missing, all
        // three are requested together and the answer arrives in onRequestPermissionsResult under
        // REQUEST_CAMERO.
        val hasCameraPermission = ContextCompat.checkSelfPermission(
            this,
            android.Manifest.permission.CAMERA
        ) // 判断权限
        val hasCameraPermissionSD =
            ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val hasCameraPermissionRS =
            ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)

        if (
            hasCameraPermission == PackageManager.PERMISSION_GRANTED
            && hasCameraPermissionSD == PackageManager.PERMISSION_GRANTED
            && hasCameraPermissionRS == PackageManager.PERMISSION_GRANTED
        ) {
            toCamero()
        } else {
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_CAMERA,
                REQUEST_CAMERO
            )
        }

    }

    /**
     * 调起相册相关权限
     */
    fun getGalleryPermission() {
        // Only the two storage permissions are required for the gallery. If either is missing,
        // both are requested under REQUEST_GALLERY.
        val hasCameraPermissionSD =
            ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val hasCameraPermissionRS =
            ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)


        if (hasCameraPermissionSD == PackageManager.PERMISSION_GRANTED
            && hasCameraPermissionRS == PackageManager.PERMISSION_GRANTED
        ) {
            toGallery()
        } else {
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_STORAGE,
                REQUEST_GALLERY
            )
        }

    }

    /**
     * 权限回调
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CAMERO -> {
                // Only the CAMERA result (first entry of PERMISSIONS_CAMERA) is checked; a denial
                // of either storage permission still opens the camera. An empty grantResults
                // array, delivered when the request is interrupted, opens nothing.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toCamero()
                }
            }
            REQUEST_GALLERY -> {
                // The size check makes sure both indexes exist before they are read. An
                // interrupted request, which yields an empty array, opens nothing.
                if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    toGallery()
                }
            }
        }


        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 调用相机
     */
    fun toCamero() {
        try {
            // createNewFile returns false without throwing when the file already exists. An
            // IOException is only logged, and the capture intent is still started.
            tempFile.createNewFile()
        } catch (e: IOException) {
            ILog.test(e.message)
            e.printStackTrace()
        }

        val uri = if (Build.VERSION.SDK_INT >= 24) {
            var cxt = applicationContext
            var fileProviderName = BC.getFileProviderName(cxt)
            FileProvider.getUriForFile(cxt, fileProviderName, tempFile)
        } else
            Uri.fromFile(tempFile)

        startActivityForResult(PicCropUtils.getCaptureIntent(uri), REQUEST_CAMERO)
    }

    /**
     * 调用相册
     */
    fun toGallery() {
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(pickIntent, REQUEST_GALLERY)
    }

    @SuppressLint("Recycle", "ResourceType")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results end the flow here for every request code, leaving tempFile
        // as it is.
        if (resultCode != RESULT_OK) {//返回结果不正确
            return
        }

        if (requestCode == REQUEST_CAMERO) {
            // When the camera returns no intent, the photo is expected in tempFile, so tempFile is
            // both the crop input and the crop output.
            if (data != null) {
                /// 有些手机在拍照后有返回值，可以直接裁剪
                val uri: Uri? = data.data
                ILog.test("3333333")
                PicCropUtils.startPhotoCrop(
                    this, uri, Uri.fromFile(tempFile),
                    REQUEST_CROP
                )
            } else {//没有返回值，直接从文件夹中截取图片
                ILog.test("4444444")
                val uri: Uri? = Uri.fromFile(tempFile)
                PicCropUtils.startPhotoCrop(
                    this, uri, Uri.fromFile(tempFile),
                    REQUEST_CROP
                )
            }
        } else if (requestCode == REQUEST_GALLERY) { //返回选择的图
            // The gallery result carries the chosen image's URI. Cropping writes the result into
            // tempFile.
            val uri: Uri? = data!!.data
            if (uri != null) {
                ILog.test("555555")
                PicCropUtils.startPhotoCrop(
                    this, uri, Uri.fromFile(tempFile),
                    REQUEST_CROP
                )
            }
        } else if (requestCode == REQUEST_CROP) {
            // The crop step either returns a bitmap in the "data" extra or writes its output to
            // tempFile. The check lets either path proceed.
            if (data != null || tempFile.exists()) {
                val photo: Bitmap? = data?.getParcelableExtra<Bitmap>("data")
                findViewById<ImageView>(R.id.iv_mineinfo_head).setImageBitmap(photo)

                //开始压缩
                if (photo != null) {
                    // The bitmap is first saved to a file by ImageUtils, because upPic needs a
                    // file path.
                    zipPic(photo)
                } else {
                    // With no bitmap returned, the cropped image in tempFile is uploaded as is.
                    val absolutePath = tempFile.absolutePath
                    upPic(absolutePath)
                }


            }
        }
    }

    /**
     * 图片压缩
     */
    fun zipPic(bitmap: Bitmap) {
        // The timestamp gives each saved bitmap a distinct file name.
        var name = "avatar_" + System.currentTimeMillis() + "s.jpg"
        ImageUtils.onSaveBitmap(bitmap, context, name, object : ImageUtils.OnSaveFileCallBack {
            override fun onSaveSuccess(path: String?) {
                ILog.test("path:  " + path)
                // The upload is posted to the UI thread. A null path uploads nothing.
                runOnUiThread(Runnable {
                    path?.let {
                        upPic(it)
                    }
                })
            }

            override fun onFailure(code: Int, errorMsg: String) {
                // A save failure is only logged: no upload happens and the user sees no message.
                ILog.test("errorMsg:  " + errorMsg)
            }

        })
    }

    /**
     * 上传图片
     */
    fun upPic(path: String) {
        val file = File(path)
        // The body has no media type. The multipart field is named "file" and carries the file's
        // own name.
        val body = RequestBody.create(null, file)
        val part: MultipartBody.Part =
            MultipartBody.Part.createFormData("file", file.name, body)
        HttpC.req(HttpC.createApi().uploadUser(part), object : Respo<UpFileBean> {
            override fun def(msg: String, code: Int) {
                // Upload errors are shown to the user as a toast.
                IToast.show(msg)
            }

            override fun suc(t: UpFileBean, code: Int) {
                // The uploaded picture is set as the avatar, and user info is fetched again so the
                // displayed head image and the stored "headpic" come from the server's value.
                setHead(t.data.fullFilePath)
                getLoginInfo()

            }

        })
    }

    /**
     * 修改头像
     */
    fun setHead(pic: String) {
        // "headpic" is updated only when the server accepts the new path. A failure is silent and
        // leaves the stored value unchanged.
        HttpC.req(HttpC.createApi().setHead(pic), object : Respo<BaseResponse> {
            override fun def(msg: String, code: Int) {
            }

            override fun suc(t: BaseResponse, code: Int) {
                SPHelper.putString("headpic", pic)

            }

        })
    }

}
