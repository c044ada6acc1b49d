/*
 * Lets the user create or edit a delivery record, made of a tracking number, logistics company,
 * remark, a grid of photos and a list of products with quantities. A JSON extra fills the form.
 * Photos come from the camera or a Matisse gallery picker once permissions are granted, and a
 * result under request code 201 replaces the product list. Submitting compresses new local photos
 * with Luban, uploads each one, joins the returned paths with the adapter's existing URIs into
 * imageUrl, and then sends the bean to the add or the update endpoint. The bean, files and pics
 * fields carry data between these asynchronous steps.
 */
package com.norvovel.berp.ui.order

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.DeliverBean
import com.norvovel.berp.bean.OldOrderBean
import com.norvovel.berp.bean.UpFileBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.TakePicAdapter
import com.norvovel.berp.utils.CGlideEngine
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.PicCropUtils
import com.norvovel.berp.view.InputNumberDialog
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.PicSelDialog
import com.norvovel.berp.view.RecycleViewDivider
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File
import java.io.IOException
import java.math.BigDecimal

import kotlinx.android.synthetic.main.a_oldorder_adddeliver.*

import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Implements PicSelDialog.onSelcteListener, so the picker dialog calls camera() or gallery(), and
 * each of those checks permissions before opening its source.
 */
class AddDeliverActivity : BaseActivity(), PicSelDialog.onSelcteListener {

    lateinit var adapter: TakePicAdapter
    /**
     * Assigned only in onCreate, when the json extra is non-empty. init, submit, the product
     * buttons and the row delete button all read and change this same instance.
     */
    lateinit var bean: DeliverBean.DataBean
    /**
     * The camera writes its photo to this file. onActivityResult reads it back under
     * REQUEST_CODE_PIC.
     */
    var tempFile: File? = null
    val REQUEST_CODE_CHOOSE = 100//上传留影
    val REQUEST_CODE_PIC = 101
    val REQUEST_CODE_CAMERA = 1009
    val REQUEST_CODE_GALLEY = 1008
    /**
     * Compressed outputs collected by lubanZip's callback. Upload starts once this list is as long
     * as the input list.
     */
    var files: MutableList<File> = ArrayList()
    /**
     * Comma-joined server paths from the latest upload batch. submit appends them after the
     * adapter's original URIs.
     */
    var pics = StringBuilder()
    var isAdd = true

    //拍照和读写存储所需的权限
    private val PERMISSIONS_CAMERA = arrayOf(
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extra the screen defaults to add mode. That mode picks the title here and the
        // endpoint in submit.
        isAdd = intent.getBooleanExtra("isAdd", true)
        val stringExtra = intent.getStringExtra("json")
        setContentWithTitle(
            if (isAdd) "新建发货信息" else "修改发货信息",
            R.layout.a_oldorder_adddeliver
        )
        // Photos show five per row. The product list is a single column with a one-pixel divider.
        recycler_pics.layoutManager = GridLayoutManager(context, 5)
        recycler_product.layoutManager = LinearLayoutManager(context)
        recycler_product.addItemDecoration(
            RecycleViewDivider(
                context, 1, 1f, context.resources.getColor(
                    R.color.ee
                ), 0
            )
        )
        adapter = TakePicAdapter(this)
        recycler_pics.adapter = adapter
        if (!TextUtils.isEmpty(stringExtra)) {
            bean = Gson().fromJson(stringExtra, DeliverBean.DataBean::class.java)
            // The fields are filled, and an edited record's products shown, only when the bean has
            // an orderId. Images are handled only when imageUrl is non-empty as well.
            if (!TextUtils.isEmpty(bean.orderId)) {
                et_orderid.setText(bean.trackingNumber)
                et_remark.setText(bean.explain)
                et_wuliu.setText(bean.logisticsCompany)
                if (!TextUtils.isEmpty(bean.imageUrl)) {
                    val imageUrl: String = bean.imageUrl
                    val split = imageUrl.split(",")
                    val list: MutableList<String> = java.util.ArrayList()
                    for (s in split) {
                        if (!TextUtils.isEmpty(s)) {
                            list.add("https://" + s)
                        }
                    }
                    adapter.addListData(list)
                    if (isAdd) {
                        bean.orderDeliverProductList?.clear()
                    }
                }
                // In edit mode the existing products show at once. In add mode the list stays
                // empty until a product result arrives in init.
                if (!isAdd) {
                    recycler_product.adapter =
                        OrderProductAdapter(bean.orderDeliverProductList )
                }
            }
        }
        tv_submit.setOnClickListener { sub() }
        // Sends the current product list as JSON so the selection screen can start from it.
        tv_change_product.setOnClickListener {
            SelProductActivity.launch(
                this,
                Gson().toJson(bean.orderDeliverProductList)
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Matisse returns local file paths, which the adapter adds as pictures still to
            // upload.
            if (requestCode == REQUEST_CODE_CHOOSE) {
                adapter.addListData(Matisse.obtainPathResult(data))
            }
            // The camera result carries no data of its own. The photo is read from tempFile
            // through a file URI's path.
            if (requestCode == REQUEST_CODE_PIC && tempFile != null) {
                val uri = Uri.fromFile(tempFile)
                ILog.test(uri.path)
                adapter.addData(uri.path)
            }
            // A product result holds a JSON list under "rejson". A missing extra becomes an empty
            // string before init parses it.
            if (requestCode == 201) {
                val rejson = data?.getStringExtra("rejson") ?: ""
                ILog.test(rejson)
                init(rejson)
            }
        }

    }

    fun init(json: String) {
        //进行新订单产品列表的现实
        val type = object : TypeToken<ArrayList<OldOrderBean.OrderProductListBean>>() {
        }.type//存放返回类型准备获取对象
        // Clears and refills the bean's list in place rather than replacing it. Any adapter built
        // on that list therefore sees the same contents.
        bean.orderDeliverProductList.clear()
        bean.orderDeliverProductList.addAll(Gson().fromJson(json, type))//将返回的类继承到adapter预先存放的list集合
        bean.orderDeliverProductList ?: return
        recycler_product.adapter = OrderProductAdapter(bean.orderDeliverProductList)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            // The camera path checks only the first grant, which is CAMERA in PERMISSIONS_CAMERA
            // order.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCamera()
            }
        } else if (requestCode == REQUEST_CODE_GALLEY) {
            // The gallery path needs at least two results and checks indices 0 and 1, CAMERA and
            // READ_EXTERNAL_STORAGE in that order. The write grant at index 2 is not checked here.
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showGallery()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns true only when camera, write and read are all granted. Otherwise it requests all
     * three under the given code and returns false, and onRequestPermissionsResult resumes the
     * action.
     */
    fun getPermission(requetCode: Int): Boolean {
        val cameraPermission =
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
        val writePermission = ActivityCompat.checkSelfPermission(
            this,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val readPermission = ActivityCompat.checkSelfPermission(
            this,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (cameraPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_CAMERA,
                requetCode
            )
        }
        return false
    }


    fun showCamera() {
        try {
            // Each shot gets a file named from the current time in milliseconds, so earlier
            // captures are not overwritten.
            tempFile = BC.getTempFile("workflow" + System.currentTimeMillis() + ".jpg")
            tempFile!!.getParentFile().mkdirs()
            tempFile!!.createNewFile()
        } catch (e: IOException) {
            ILog.test(e.message)
            e.printStackTrace()
        }
        val uri: Uri
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(
                context,
                BC.getFileProviderName(context),
                tempFile!!
            )
        } else {
            uri = Uri.fromFile(tempFile)
        }
        startActivityForResult(PicCropUtils.getCaptureIntent(uri), REQUEST_CODE_PIC)
    }

    companion object {
        fun start(context: Activity, isAdd: Boolean, json: String) {
            val intent = Intent(context, AddDeliverActivity::class.java)
            intent.putExtra("json", json)
            intent.putExtra("isAdd", isAdd)
            // Opens for result under request code 202. submit sets RESULT_OK only after the server
            // accepts the record.
            context.startActivityForResult(intent, 202)
        }
    }

    fun showGallery() {
        val choose = Matisse.from(this)
            .choose(MimeType.ofImage())
            .countable(true)
        // Caps the total at 12 pictures. If getStringList reports 4, at most 8 more can be picked.
        choose.maxSelectable(12 - adapter.getStringList())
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
     * Compresses the given paths into BC.getPath(). ignoreBy(1000) sets Luban's size threshold,
     * below which an image is left uncompressed. Results are collected in the shared files field.
     */
    fun lubanZip(filesPath: List<String>) {
        files.clear()
        Luban.with(context)
            .setTargetDir(BC.getPath().absolutePath)
            .load(filesPath)
            .ignoreBy(1000)
            .filter(object : CompressionPredicate {
                override fun apply(path: String): Boolean {
                    ILog.test("lubanpath  :  $path")
                    // Blank paths and .gif files are excluded from compression.
                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"))
                }
            })
            .setCompressListener(object : OnCompressListener {

                override fun onStart() {}

                override fun onSuccess(file: File) {
                    ILog.test("position:    " + file.absolutePath + "--")
                    files.add(file)
                    // Uploading starts only once the count of compressed files equals the count of
                    // input paths. With three paths, upFile runs on the third onSuccess.
                    if (files.size == filesPath.size) {
                        upFile(files)
                    }
                }

                //当压缩过程出现问题时调用
                override fun onError(e: Throwable) {
                    ILog.test(e.message)
                    hideLoading()
                }
            }).launch()
    }

    private fun upFile(files: List<File>) {
        val paths = ArrayList<String>()
        for (file in files) {
            // No media type is given for the body. Each file is sent as its own multipart request
            // under the form field "file".
            val requestBody = RequestBody.create(null, file)
            val body = MultipartBody.Part.createFormData("file", file.name, requestBody)
            HttpC.req(HttpC.createApi().uploadOrder(body), object :
                Respo<UpFileBean> {
                override fun suc(obj: UpFileBean, code: Int) {
                    paths.add(obj.data.fullFilePath)
                    // Each upload answers on its own; the comma-joined list is built and submit
                    // runs only once every file has returned a path. Paths are joined in order of
                    // arrival, not selection order. A failed upload shows a toast and hides
                    // loading, so submit never runs.
                    if (paths.size == files.size) {
                        pics = StringBuilder()
                        paths.forEachIndexed() { index, imgUrl ->
                            if (index != 0) {
                                pics.append(",")
                            }
                            pics.append(imgUrl)
                        }
                        submit()
                    }
                }

                override fun def(msg: String, code: Int) {
                    IToast.show(msg)
                    hideLoading()
                }
            })
        }
    }


    /**
     * Builds imageUrl from the adapter's already-hosted URIs plus the new upload paths. Then it
     * copies the three text fields into the bean and posts it.
     */
    fun submit() {
        val origUris = adapter.getOrigUris()
        val sb = StringBuilder()
        if (!TextUtils.isEmpty(origUris)) {
            sb.append(origUris)
        }
        // The comma is added only when both parts are present. Original "a,b" with new "c" gives
        // "a,b,c", and original "" with new "c" gives "c".
        if (!TextUtils.isEmpty(pics.toString())) {
            if (sb.isNotEmpty()) {
                sb.append(",")
            }
            sb.append(pics.toString())
        }
        bean.explain = et_remark.text.toString()
        bean.imageUrl = sb.toString()
        bean.trackingNumber = et_orderid.text.toString()
        bean.logisticsCompany =  et_wuliu.text.toString()
        // Add mode posts to addDeliver and edit mode posts to updateDeliver. Both close the screen
        // with RESULT_OK on success, and both only hide loading on failure.
        if (isAdd) {
            HttpC.req(HttpC.createApi().addDeliver(bean), object : Respo<BaseResponse> {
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
            HttpC.req(HttpC.createApi().updateDeliver(bean), object : Respo<BaseResponse> {
                override fun suc(t: BaseResponse, code: Int) {
                    hideLoading()
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun def(msg: String, code: Int) {
                    hideLoading()
                }
            })
        }

    }

    /**
     * Loading is shown here and hidden by submit's callbacks, by a compression error or by an
     * upload error, so every path through sub must end in one of those.
     */
    protected fun sub() {
        showLoading()
        // Pictures from getUpUris still need uploading. With none, submit runs directly and only
        // the original URIs are sent.
        val pics = adapter.getUpUris()
        if (pics.isNotEmpty()) {
            lubanZip(pics)
        } else {
            submit()
        }
    }


    //商品列表的Adapter
    inner class OrderProductAdapter(var produces: List<OldOrderBean.OrderProductListBean>) :
        RecyclerView.Adapter<OrderProductAdapter.OrderProductHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderProductHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_order_product4, parent, false)
            return OrderProductHolder(view)
        }

        override fun onBindViewHolder(holder: OrderProductHolder, position: Int) {
            val bean: OldOrderBean.OrderProductListBean = produces.get(position)
            holder.setData(bean)
        }

        override fun getItemCount(): Int {
            return produces.size
        }

        //商品列表的holder
        inner class OrderProductHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val tvName = itemView.findViewById(R.id.tv_grid_product_name) as TextView
            val tvNum = itemView.findViewById(R.id.tv_grid_product_num) as TextView
            val ivDelete = itemView.findViewById(R.id.iv_delete) as ImageView

            fun setData(b: OldOrderBean.OrderProductListBean) {
                tvName.text = b.classificationName + "/" + b.name + "/" + b.factoryModel
                // stripTrailingZeros drops padding, so a quantity of 5.00 shows as "5" followed by
                // productUnit.
                tvNum.text = b.productNumber.stripTrailingZeros().toPlainString() + b.productUnit
                tvNum.setOnClickListener {
                    //弹出window输入数量
                    InputNumberDialog.Builder(itemView.context).setNum(
                        b.productNumber.stripTrailingZeros().toPlainString()
                    ).setTitle("请输入购买数量").setSureClick(object : InputNumberDialog.OnSelectNum {
                        override fun selectNum(selectedNum: String?) {
                            // A quantity that parses to zero is refused with a toast and leaves
                            // the product unchanged.
                            if (selectedNum!!.toDouble() == 0.00) {
                                IToast.show("数量不可为0")
                                return
                            }
                            b.productNumber = BigDecimal(selectedNum)
                            // Calling setData again refreshes the shown quantity and rebinds both
                            // click listeners for the new value.
                            setData(b)
                        }

                    }).create().show()
                }
                ivDelete.setOnClickListener {
                    MyAlertDialog.Builder(itemView.context)
                        .setTitle("是否删除产品")
                        .setSureClick {
                            // This bean is the activity's field, not the row item. Removing b from
                            // its list also removes it from this adapter's list when the two are
                            // the same instance.
                            bean.orderDeliverProductList.remove(b)
                            notifyDataSetChanged()
                        }.create().show()
                }
            }
        }
    }


}
