/*
 * Writes a bitmap to a temp file as JPEG on a background thread, reports the outcome through a
 * callback, then also adds the image to MediaStore and asks the media scanner to index the file.
 * Also gives a 16:9 video height from the screen width.
 */
package com.norvovel.berp.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.norvovel.berp.app.BC
import com.orhanobut.logger.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object PicUtils {
    /**
     *        功    能：保存图片至sd卡
     */
    fun onSaveBitmap(mBitmap: Bitmap?, context: Context?, filename:String?, callBack:OnSaveFileCallBack?) {
        // A null bitmap or context returns silently, and no callback fires.
        if (mBitmap == null||context==null) {  //传入的bitmap或context为空时不处理
            return
        }
        // Everything below runs on a new thread, so both callbacks arrive off the main thread and
        // must be posted back before they touch views.
        val runnable:Runnable=object :Runnable{
            override fun run() {
                val tempFile : File = BC.getTempFile(filename)
                try {
                    // Any file already at this path is deleted first, so a save under the same
                    // name replaces it.
                    if (tempFile.exists()) {
                        tempFile.delete()
                    }
                    tempFile.createNewFile()   //创建文件
                    Logger.d("----method createNewFile() result=="+tempFile.absolutePath)
                    val stream= FileOutputStream(tempFile)
                    //将bitmap压缩写入流里面
                    val result: Boolean = mBitmap.compress(Bitmap.CompressFormat.JPEG,100,stream)
                    Logger.d("----method mBitmap.compress() result=="+result)
                    stream.flush()
                    stream.close()
                    // The callback fires before the gallery steps, and those steps run even when
                    // compress failed.
                    if (result) {
                        callBack?.onSaveSuccess(tempFile.absolutePath)
                    } else {
                        callBack?.onFailure(-1,"save failed")
                    }
                    // insertImage stores its own copy of the bitmap in MediaStore, apart from
                    // tempFile.
                    MediaStore.Images.Media.insertImage(context.contentResolver, mBitmap, "", "")
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val uri = Uri.parse("file://" + tempFile.absolutePath)
                    Logger.d("-----------uri=="+uri)
                    intent.data = uri
                    context.sendBroadcast(intent)    //发送广播告诉系统图库 存了一张图
                } catch (e:IOException) {
                    e.printStackTrace()
                    callBack?.onFailure(-1,e.toString())
                }
            }
        }
        Thread(runnable).start()
        // This runs as soon as the thread starts, before the save has finished.
        Logger.d("----method onSaveBitmap() end-----------")
    }

    interface OnSaveFileCallBack{
        fun onSaveSuccess(path:String)
        /**
         * Every failure reported by onSaveBitmap uses code -1.
         */
        fun onFailure(code:Int,errorMsg:String)
    }

    /**
     * 视频显示高度
     * @param context Context
     * @return Int
     */
    fun getVideoHeight(context: Context):Int{
        // Integer math rounds down: a width of 1080 gives 1080*9/16 = 607.
        return MobleInfo.getScreenWidth(context)*9/16
    }
}
