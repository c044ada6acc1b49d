/*
 * Builds intents for the camera and the system crop screen, and turns content or file Uris back
 * into File objects. The camera writes to a Uri the caller chooses. The Uri overload of
 * startPhotoCrop resolves the picked image to a File through getFileWithUri, and the File overload
 * then wraps it in a shareable Uri and starts the crop activity for a result. parseOwnUri maps
 * Uris of the app's own FileProvider back to file paths.
 */
package com.norvovel.berp.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.norvovel.berp.app.BC
import java.io.File

object PicCropUtils {

    fun getCaptureIntent(outPutUri:Uri?):Intent{
        val intent=Intent()
                .apply {
                    // The read grant lets the camera app open the Uri given as EXTRA_OUTPUT.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    action=MediaStore.ACTION_IMAGE_CAPTURE
                    // 指定调用相机拍照后照片的储存路径
                    putExtra(MediaStore.EXTRA_OUTPUT, outPutUri)
                }
        return intent
    }

    fun startPhotoCrop(context: Activity, uri: Uri?, outputUri: Uri, requestCode:Int) {
        // A null Uri is only logged, so no activity starts and the caller never gets a result for
        // requestCode.
        if (uri!=null){
            startPhotoCrop(context, getFileWithUri(uri,context), outputUri, requestCode)
        }else{
            ILog.e("uri==null")
        }

    }

    fun startPhotoCrop(context: Activity, file: File?,outputUri: Uri, requestCode: Int){
        if (file == null) {
            ILog.test("startPhotoCrop() The uri is not exist.")
        } else {
            val intent = Intent("com.android.camera.action.CROP")
            val uri:Uri
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, BC.getFileProviderName(context), file)
            } else {
                uri = Uri.fromFile(file)
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            ILog.e("""
                ${file.absolutePath}
                ${outputUri.path}
                """.trimIndent())
            intent.setDataAndType(uri, "image/*")
            intent.putExtra("crop", true)
            intent.putExtra("scale", true)
            // A 1:1 aspect with 150×150 output asks for a small square crop.
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("outputX", 150) //裁剪区的宽
            intent.putExtra("outputY", 150) //裁剪区的高
            // return-data asks for the bitmap in the result extras, while EXTRA_OUTPUT asks for a
            // file at outputUri; which of them the crop app honours depends on that app.
            intent.putExtra("return-data", true)

            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            intent.putExtra("noFaceDetection", true)
            context.startActivityForResult(intent, requestCode)
        }
    }


    fun getFileWithUri(uri: Uri,activity: Activity):File?{
        var file:File? = null
        var realPath:String?=null
        val schema= uri.scheme

        if (ContentResolver.SCHEME_CONTENT == schema) {
            val fileProjection= arrayOf(MediaStore.MediaColumns.DATA)
            val cursor= activity.contentResolver.query(uri,fileProjection,null,null,null)
            val hasRow=cursor.moveToFirst()
            // When the DATA column exists, its value in the first row is the path; when it
            // doesn't, only Uris from this app's own provider are mapped, and any other authority
            // gives null.
            val index=cursor.getColumnIndex(fileProjection[0])

            if (index>=0){
                if (hasRow) realPath=cursor.getString(index)
            }else{
                if (TextUtils.equals(uri.authority, BC.getFileProviderName(activity))) {
                    realPath=parseOwnUri(activity,uri)
                }
            }
            cursor.close()
        } else if (ContentResolver.SCHEME_FILE == schema) {
            // A file: Uri already holds the path, and any other scheme leaves realPath null.
            realPath= uri.path
        }

        // A null or empty path yields a null File.
        if (!TextUtils.isEmpty(realPath)){
            file= File(realPath)
        }

        return file
    }



    fun parseOwnUri(context: Context?,uri: Uri?):String?{
        if (uri==null){
            return null
        }
        // A Uri with no path throws here.
        var path: String =uri.path!!
        if (TextUtils.equals(uri.authority, (BC.getFileProviderName(context!!)))) {
            val head = "camera_photos/"
            // This removes every "camera_photos/" segment:
            // "/camera_photos/storage/emulated/0/a.jpg" becomes "/storage/emulated/0/a.jpg". Uris
            // of other authorities come back with their path unchanged.
            val pathStr:String=path.replace(head,"")
            path= File(pathStr).absolutePath
        }
        return path
    }
}
