/*
 * Collects a new product from a form and submits it in two network steps: the chosen photo is
 * uploaded first, and only on success is the product posted with the returned image path. A photo
 * comes from the camera or the gallery after runtime permission checks. onActivityResult hands the
 * picked URI to loadPic, which both previews it and stores it in uri, the field that submission
 * validates. The level list fills a RecyclerView whose rows edit each level bean's price, and
 * those beans are read back when the product is built. After a successful post, a
 * ProductChangeEvent is posted on the default EventBus and the screen closes.
 */
package com.norvovel.berp.ui.product

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.CategoryListBean
import com.norvovel.berp.bean.UpFileBean
import com.norvovel.berp.bean.event.ProductChangeEvent
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.FilesUtils
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.Lazys
import com.norvovel.berp.utils.OnnClickListener
import com.norvovel.berp.utils.PicCropUtils
import com.norvovel.berp.view.PicSelDialog

import java.io.IOException

import kotlinx.android.synthetic.main.a_productinfo_add.*

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

/**
 * 描述：新增产品
 */
class ProductInfoAddActivity : BaseActivity() {

    /**
     * Request codes for the two image-picking activities; the permission requests use the same
     * numbers as literals, 1012 for the camera and 1011 for the gallery.
     */
    companion object {
        const val REQUEST_GALLERY = 1011
        const val REQUEST_CAMERO = 1012
        /**
         * Passes s as the "id" extra, which onCreate reads back into id; with a null context the
         * call does nothing.
         */
        fun launch(context: Context?, s: String) {
            var intent = Intent(context, ProductInfoAddActivity::class.java)
            intent.putExtra("id", s)
            context?.startActivity(intent)
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("新增产品", R.layout.a_productinfo_add)

        id = intent.getStringExtra("id")
        var layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        // Stacking from the end lays the level rows out from the bottom of the list, so a short
        // list sits against its lower edge.
        layoutManager.setStackFromEnd(true)
        recycler_product_level.layoutManager = layoutManager


        //上传照片
        tv_takepic_num.setOnClickListener {
            showSelDialog()

        }
        // Clearing uri, not just hiding the preview, is what makes judegBeforeSubmit reject the
        // form again until a new photo is loaded.
        iv_takepic_delete.setOnClickListener {
            iv_takepic_delete.visibility = View.GONE
            iv_takepic_pic.visibility = View.GONE
            tv_takepic_num.visibility = View.VISIBLE
            uri = null
        }


        //提交新增
        tv_addproduct_submit.setOnClickListener(object : OnnClickListener() {
            override fun onSingleClick(v: View?) {
                // The loading indicator stays up across both the upload and the product post; each
                // failure path and the final success hide it.
                if (judegBeforeSubmit()) {
                    showLoading()
                    upPic()
                }
            }
        })

        //是否上架
        tv_sale_yes.setOnClickListener {
            // saleState is sent as onSale: 1 for the yes option, 0 for no and 2 for the new
            // option. Each handler selects its own box and clears the other two.
            saleState = 1
            setTVDrawable(true, tv_sale_yes)
            setTVDrawable(false, tv_sale_no)
            setTVDrawable(false, tv_sale_new)
        }
        tv_sale_no.setOnClickListener {
            saleState = 0
            setTVDrawable(false, tv_sale_yes)
            setTVDrawable(true, tv_sale_no)
            setTVDrawable(false, tv_sale_new)
        }
        tv_sale_new.setOnClickListener {
            saleState = 2
            setTVDrawable(false, tv_sale_yes)
            setTVDrawable(false, tv_sale_no)
            setTVDrawable(true, tv_sale_new)
        }


        //是否展示售价
        iv_saleprice.setOnClickListener {
            // pricehide flips between 0 and 1 and is sent as openMarketPrice; 1 shows the same
            // icon setTVDrawable uses for a selected option, and 0 shows the unselected one.
            if (pricehide == 0) {
                pricehide = 1
                iv_saleprice.setImageResource(R.mipmap.newproduct_icon1)
            } else {
                pricehide = 0
                iv_saleprice.setImageResource(R.mipmap.newproduct_icon2)
            }
        }
        et_onlineprice.filters = arrayOf(Lazys.createPriceInputFilter())
        et_saleprice.filters = arrayOf(Lazys.createPriceInputFilter())
        // Loads the level rows and the first-level brands; the two requests run without waiting
        // for each other.
        classificationList()
    }

    fun setTVDrawable(isSel: Boolean, tv: TextView) {
        var drawable = if (isSel) resources.getDrawable(R.mipmap.newproduct_icon1) else resources.getDrawable(R.mipmap.newproduct_icon2)
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without this the icon has empty bounds and does not show.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tv.setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * Checks in a fixed order and toasts only the first problem: photo, then brand id, then model
     * and name together, then unit. Prices, explanation, address and remark may stay empty.
     */
    fun judegBeforeSubmit(): Boolean {
        if (uri == null) {
            IToast.show("请上传照片")
            return false
        }
        if (classifId == null) {
            IToast.show("请选择品牌")
            return false
        }
        if (et_model.text.length == 0 || et_name.text.length == 0) {
            IToast.show("请填写完整")
            return false
        }
        if (et_unit.text.length == 0) {
            IToast.show("请填写单位")
            return false
        }
        return true
    }

    var id: String = ""
    var levelAdapter: MyAdapter? = null
    fun classificationList() {
        // 品牌等级列表
        HttpC.req(HttpC.createApi().levelList(), object : Respo<CategoryListBean> {
            override fun suc(t: CategoryListBean, code: Int) {
                t.data?.let {
                    levelAdapter = MyAdapter(it)
                    recycler_product_level.adapter = levelAdapter
                }
            }

            override fun def(msg: String, code: Int) {
            }

        })

        //获取一级品牌
        HttpC.req(HttpC.createApi().classificationList(null, null, null), ClassificationListRespo(this))


    }

    fun showSelDialog() {
        var dialog = PicSelDialog(this, object : PicSelDialog.onSelcteListener {
            override fun camera() {
                getCameraPermission()
            }

            override fun gallery() {
                getGalleryPermission()
            }

        })
        dialog.show()
    }

    /**
     * Requested as one group when the camera is chosen; the order matters because
     * onRequestPermissionsResult looks only at index 0, the camera result.
     */
    val PERMISSIONS_CAMERA = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    val PERMISSIONS_STORAGE = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun getCameraPermission() {
        var camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        var w = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var r = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The camera needs all three permissions to be granted before it opens directly.
        if (camera == PackageManager.PERMISSION_GRANTED && w == PackageManager.PERMISSION_GRANTED && r == PackageManager.PERMISSION_GRANTED) {
            toCamero()
        } else ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, 1012)

    }

    fun getGalleryPermission() {
        var w = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var r = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (w == PackageManager.PERMISSION_GRANTED && r == PackageManager.PERMISSION_GRANTED) {
            toGallery()
        } else ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1011)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // For 1012 only the first result, CAMERA, is checked before the camera opens. For 1011
        // both storage results must be granted, and the size check keeps the index access in range
        // when fewer results come back, as on a cancelled request.
        if (requestCode == 1012) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toCamero()
            }
        } else if (requestCode == 1011) {
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                toGallery()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The capture intent writes into tempFile, so the file is created first; an IOException is
     * only logged, and the camera still starts.
     */
    fun toCamero() {
        try {
            tempFile.createNewFile()
        } catch (e: IOException) {
            ILog.test(e.message)
            e.printStackTrace()
        }

        // From API 24 a file URI cannot be handed to another app, so a FileProvider content URI
        // under the app's provider authority is used instead.
        val outputFileUri: Uri = if (Build.VERSION.SDK_INT >= 24) {
            FileProvider.getUriForFile(applicationContext, BC.getFileProviderName(applicationContext), tempFile)
        } else Uri.fromFile(tempFile);
        startActivityForResult(PicCropUtils.getCaptureIntent(outputFileUri), REQUEST_CAMERO) //api不同 uri不同 裁剪的结果也不同
    }

    fun toGallery() {
        var intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, REQUEST_GALLERY)
    }


    var saleState: Int = 1
    var pricehide: Int = 0 //展示售价

    /**
     * Created once per activity instance with a time-stamped name, so repeated captures on this
     * screen write over the same file.
     */
    var tempFile = BC.getTempFile("addproduct" + System.currentTimeMillis() + ".jpg")
    /**
     * The photo picked for upload; only loadPic sets it, and the delete button clears it.
     */
    var uri: Uri? = null
    /**
     * Brand id, sent as classificationId and attached to each level row; submission is refused
     * while it is null.
     */
    var classifId: String? = null
    inner class MyAdapter(val listBeans: List<CategoryListBean.DataBean>) : RecyclerView.Adapter<MyHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder = MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_level, parent, false))

        override fun onBindViewHolder(holder: MyHolder, position: Int) = holder.bindData(listBeans[position])

        override fun getItemCount(): Int = listBeans.size

    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val etContent: EditText = itemView.findViewById(R.id.et_input)
        private var watcher: BindDataTextWatcher? = null

        /**
         * Rows are recycled, so the watcher for the previous bean is detached before setText.
         * Otherwise, filling in this bean's price would fire the old watcher and write into the
         * wrong bean. A null price shows an empty field.
         */
        fun bindData(bean: CategoryListBean.DataBean) {
            tvName.text = bean.name
            watcher?.let { etContent.removeTextChangedListener(it) }
            etContent.setText(bean.price?.toString() ?: "")
            watcher = BindDataTextWatcher(bean)
            etContent.addTextChangedListener(watcher)

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERO) {
                // When the camera app returns no data URI, the photo is taken to be in tempFile,
                // where the capture intent was told to write it, and it is loaded as a file URI.
                if (data?.data != null) {
                    var uri = data.data!!
                    ILog.test("3333333")
                    loadPic(uri)
                } else {
                    ILog.test("4444444")
                    loadPic(Uri.fromFile(tempFile))
                }
            } else if (requestCode == REQUEST_GALLERY) {
                // A gallery result with no data URI is ignored, which leaves any earlier photo in
                // place.
                var uri = data!!.data
                if (uri != null) {
                    ILog.test("555555")
                    loadPic(uri)
                }
            }
        }

    }

    fun loadPic(data: Uri) {
        iv_takepic_pic.visibility = View.VISIBLE
        iv_takepic_delete.visibility = View.VISIBLE
        tv_takepic_num.visibility = View.GONE
        iv_takepic_pic.setImageURI(data)
        this.uri = data
    }

    fun upPic() {
        // The URI is turned into a File and sent as the multipart field named file, with no media
        // type on the body.
        var file = FilesUtils.getFile(getContext(), uri)
        var requestFile = RequestBody.create(null, file)
// MultipartBody.Part is used to send also the actual file name
        var body = MultipartBody.Part.createFormData("file", file.name, requestFile)

        HttpC.req(HttpC.createApi().uploadCloudproduct(body), object : Respo<UpFileBean> {
            override fun def(msg: String, code: Int) {
                IToast.show(msg)
                hideLoading()
            }

            // The loading indicator is not hidden here, because the product post follows and hides
            // it when it ends.
            override fun suc(t: UpFileBean, code: Int) {
              submitNewProduct(t.data.fullFilePath)
            }

        }
        )
    }

    fun submitNewProduct(imagePath:String){
        // Builds one entry per level row, pairing the brand id with that level's id and the price
        // its bean holds at this moment; with no adapter the list is empty.
        val list = mutableListOf<CategoryListBean.Data2Bean>()
        levelAdapter?.listBeans?.let { data ->
            data.forEach {
                list.add(CategoryListBean.Data2Bean(classifId, it.id, it.price))
            }
        }
        // Prices are sent as the raw field text, so an empty price field goes as an empty string.
        // onSale and openMarketPrice go as ints, and list goes as objects in the same map.
        HttpC.req(HttpC.createApi().addProduct(hashMapOf(
                "classificationId" to classifId.toString()
                , "explain" to et_explain.text.toString()
                , "factoryModel" to et_model.text.toString()
                , "imageUrl" to imagePath
                , "name" to et_name.text.toString()
                , "marketPrice" to et_saleprice.text.toString()
                , "netPrice" to et_onlineprice.text.toString()
                , "onSale" to saleState
                , "openMarketPrice" to pricehide
                , "list" to list
                , "productPlace" to et_addres.text.toString()
                , "productUnit" to et_unit.text.toString()
                , "remark" to et_remark.text.toString()
        )), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                IToast.show(t.message)
                hideLoading()

                // Announces the new product on the default EventBus before the screen closes.
                EventBus.getDefault().post(ProductChangeEvent())
                finish()
            }

            // On failure the form stays open with its values, so the user can submit again, and
            // that repeats the photo upload.
            override fun def(msg: String, code: Int) {
                IToast.show(msg)
                hideLoading()
            }

        })

    }
}
