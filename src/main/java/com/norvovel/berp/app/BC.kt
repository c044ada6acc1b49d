/*
 * Holds app-wide constants and helpers. The server base and file host are read from JVM system
 * properties once, when the object first loads. Pictures go in a "pic" folder under the app's
 * files directory, and the icon list pairs names stored by the server with local drawables.
 * getPath, and everything built on it, reads BERPApp.context, so it needs the application's
 * onCreate to have run first.
 */
package com.norvovel.berp.app

import android.content.Context
import com.norvovel.berp.R
import com.norvovel.berp.bean.SelIconBean
import java.io.File

/**
 * App-wide settings and paths.
 */
object BC {
    /** Server address, read once from -Dberp.baseurl; must end with "/". */
    @JvmField
    val BASEURL: String = System.getProperty("berp.baseurl", "http://127.0.0.1:8080/")

    /** Host of the shared-file service (no trailing "/"), read once from -Dberp.filehost. */
    @JvmField
    val FILE_HOST: String = System.getProperty("berp.filehost", BASEURL.trimEnd('/'))

    /** Folder for photos taken, crops and compressed pictures. */
    fun getPath(): File {
        val ctx = BERPApp.context
        // getExternalFilesDir returns null when shared storage isn't available, so the folder
        // falls back to internal storage; mkdirs runs on every call, so a deleted folder is
        // recreated.
        val dir = File(ctx.getExternalFilesDir(null) ?: ctx.filesDir, "pic")
        dir.mkdirs()
        return dir
    }

    /** Same as getPath(), for callers that read it as a property. */
    val path: File
        /**
         * JvmName is needed because the property's default JVM getter would also be getPath(),
         * which clashes with the function above.
         */
        @JvmName("pathDir") get() = getPath()

    /**
     * Elvis binds looser than +, so a null name yields the whole generated name, e.g.
     * temp1700000000000.jpg; a given name is used unchanged inside the folder.
     */
    fun getTempFile(name: String?): File = File(getPath(), name ?: "temp" + System.currentTimeMillis() + ".jpg")

    /** Authority of the FileProvider declared in the manifest. */
    fun getFileProviderName(context: Context): String = context.packageName + ".fileprovider"

    /** Workflow icons; the name is what the server stores. */
    fun getIcons(): List<SelIconBean> = listOf(
        SelIconBean("wf_icon_1", R.mipmap.wf_icon_1),
        SelIconBean("wf_icon_2", R.mipmap.wf_icon_2),
        SelIconBean("wf_icon_3", R.mipmap.wf_icon_3),
        SelIconBean("wf_icon_4", R.mipmap.wf_icon_4),
        SelIconBean("wf_icon_5", R.mipmap.wf_icon_5),
        SelIconBean("wf_icon_6", R.mipmap.wf_icon_6),
        SelIconBean("wf_icon_7", R.mipmap.wf_icon_7),
        SelIconBean("wf_icon_8", R.mipmap.wf_icon_8)
    )
}
