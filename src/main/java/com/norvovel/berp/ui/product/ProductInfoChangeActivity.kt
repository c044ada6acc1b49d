/*
 * Edits an existing product on an editing screen. The product arrives as JSON, is parsed into
 * productBean, and setData copies it into the form. The user can change text fields, sale state,
 * price visibility, brand, a per-level price list and the picture. On submit, the form is checked
 * first. If a new picture was picked, it is uploaded and the returned path is sent with the
 * update; otherwise the stored imageUrl is reused. A successful update posts ProductChangeEvent
 * and closes the screen.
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
import android.text.Editable
import android.text.TextWatcher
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

import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.CategoryListBean
import com.norvovel.berp.bean.ClassificationListBean
import com.norvovel.berp.bean.ProductBean
import com.norvovel.berp.bean.UpFileBean
import com.norvovel.berp.bean.event.ProductChangeEvent
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.FilesUtils
import com.norvovel.berp.utils.Glider
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.Lazys
import com.norvovel.berp.utils.OnnClickListener
import com.norvovel.berp.utils.PicCropUtils
import com.norvovel.berp.view.CustomSelectDialog
import com.norvovel.berp.view.PicSelDialog

import java.io.IOException

import kotlinx.android.synthetic.main.a_productinfo_add.*

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

/**
 * uri holds only a newly chosen picture; the product's stored picture stays in
 * productBean.imageUrl.
 */
class ProductInfoChangeActivity : BaseActivity() {
    var uri: Uri? = null

    companion object {
        /**
         * The product is passed as a JSON string under the "json" extra, and onCreate parses it
         * back with Gson; a null context silently starts nothing.
         */
        fun launch(context: Context?, json: String) {
            var intent = Intent(context, ProductInfoChangeActivity::class.java)
            intent.putExtra("json", json)
            context?.startActivity(intent)
        }

        /**
         * These codes serve both as permission request codes and as activity result codes, so each
         * one routes both callbacks to the same picture source.
         */
        const val REQUEST_GALLERY = 1011//相册
        const val REQUEST_CAMERO = 1012//相机
    }

    /**
     * Set from the product at first and replaced when a brand is picked; submit sends it both as
     * the product's classificationId and inside every level price entry.
     */
    var classifId: String? = null
    lateinit var productBean: ProductBean
    var levelAdapter: MyAdapter? = null
    /**
     * Toggles between 0 and 1 and is sent as openMarketPrice; 1 shows the newproduct_icon1 image.
     */
    var pricehide = 0
    /**
     * 1, 0 and 2 match the tv_sale_yes, tv_sale_no and tv_sale_new buttons, and the value is sent
     * as onSale.
     */
    var saleState = 1
    /**
     * The file name is built once per activity instance, so repeated camera captures on this
     * screen reuse the same file.
     */
    var tempFile = BC.getTempFile("addproduct" + System.currentTimeMillis() + ".jpg")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("修改产品", R.layout.a_productinfo_add)
        val json = intent.getStringExtra("json")
        productBean = Gson().fromJson(json, ProductBean::class.java)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Items are laid out starting from the bottom of the list.
        layoutManager.stackFromEnd = true
        recycler_product_level.layoutManager = layoutManager


        tv_takepic_num.setOnClickListener {
            showSelDialog()
        }
        // Clearing uri does not touch productBean.imageUrl, so a later submit falls back to the
        // stored image path.
        iv_takepic_delete.setOnClickListener {
            iv_takepic_delete.visibility = View.GONE
            iv_takepic_pic.visibility = View.GONE
            tv_takepic_num.visibility = View.VISIBLE
            uri = null
        }

        tv_addproduct_submit.setOnClickListener(object : OnnClickListener() {
            override fun onSingleClick(v: View?) {
                if (judegBeforeSubmit()) {
                    showLoading()
                    // With a new picture, submitNewProduct runs only from the upload callback,
                    // using the uploaded path; otherwise it runs at once with the existing URL.
                    if (uri != null) {
                        upPic()
                    } else
                        submitNewProduct(productBean.imageUrl)
                }
            }
        })

        // Each sale button sets saleState and redraws all three drawables, so exactly one of them
        // shows as selected.
        tv_sale_yes.setOnClickListener {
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
        iv_saleprice.setOnClickListener {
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
        setData()
        classificationList()
    }

    /**
     * Runs after the click listeners are set up, because the performClick calls below depend on
     * them to set saleState and the drawables together.
     */
    fun setData() {
        val listBeans = productBean.wholesalePriceList
        levelAdapter = MyAdapter(listBeans)
        recycler_product_level.adapter = levelAdapter

        classifId = productBean.classificationId
        tv_classification.text = productBean.classificationName
        et_name.setText(productBean.name)
        et_model.setText(productBean.factoryModel)
        et_unit.setText(productBean.productUnit)
        // Any onSale value other than 1 or 2, including null, selects "not on sale" (saleState 0).
        if (productBean.onSale == 1) {
            tv_sale_yes.performClick()
        } else if (productBean.onSale == 2) {
            tv_sale_new.performClick()
        } else
            tv_sale_no.performClick()

        // Here pricehide is set directly instead of with performClick, because the toggle listener
        // would flip the value instead of setting it.
        if (productBean.openMarketPrice == 1) {
            pricehide=1
            iv_saleprice.setImageResource(R.mipmap.newproduct_icon1)
        } else {
            pricehide=0
            iv_saleprice.setImageResource(R.mipmap.newproduct_icon2)
        }

        et_saleprice.setText(productBean.marketPrice)
        et_onlineprice.setText(productBean.netPrice)
        et_explain.setText(productBean.explain)
        et_remark.setText(productBean.remark)
        et_addres.setText(productBean.productPlace)
        // A null imageUrl shows the add-picture prompt; an empty string takes the else branch but
        // then fails the check in judegBeforeSubmit unless a new picture is picked.
        if (productBean.imageUrl == null) {
            iv_takepic_pic.visibility = View.GONE
            tv_takepic_num.visibility = View.VISIBLE
            iv_takepic_delete.visibility = View.GONE
        } else {
            iv_takepic_pic.visibility = View.VISIBLE
            iv_takepic_delete.visibility = View.VISIBLE
            tv_takepic_num.visibility = View.GONE
            Glider.loadCrop(context, iv_takepic_pic, "https://" + productBean.imageUrl)
        }
    }

    /**
     * Puts the selected or unselected icon on the left side of tv.
     */
    fun setTVDrawable(isSel: Boolean, tv: TextView) {
        val drawable = resources.getDrawable(
            if (isSel)
                R.mipmap.newproduct_icon1
            else
                R.mipmap.newproduct_icon2
        );
        // setCompoundDrawables draws a drawable using its bounds, so without this the icon would
        // have zero size and not appear.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * The checks run in a fixed order and only the first failing one shows a toast: picture, then
     * brand, then model and name. The text fields explain, unit, prices and place are optional
     * here.
     */
    fun judegBeforeSubmit(): Boolean {
        if (uri == null && productBean.imageUrl.isNullOrEmpty()) {
            IToast.show("请上传照片")
            return false
        }
        if (classifId == null) {
            IToast.show("请选择品牌")
            return false
        }
        if (et_model.text.isEmpty() || et_name.text.isEmpty()) {
            IToast.show("请填写完整")
            return false
        }
        return true
    }

    /**
     * Sends two independent requests. The result of the level list is not shown in the form, and
     * the brand list only enables the brand picker.
     */
    fun classificationList() {
        //达到的级别
        HttpC.req(HttpC.createApi().levelList(),object :Respo<CategoryListBean>{
            override fun suc(t: CategoryListBean, code: Int) {
                // Copies the product's wholesale prices into the returned levels by position, not
                // by level id, and stops at the shorter list. For example, 3 server levels and 2
                // product prices fill only the first two.
                if (t.data != null&&productBean.wholesalePriceList!=null) {
                    for ((i,bean) in t.data.withIndex()) {
                       if (i >= productBean.wholesalePriceList.size) break
                       var bean2=productBean.wholesalePriceList[i]
                        bean.price=bean2.price
                    }
                }
            }
            override fun def(msg: String, code: Int) {
            }
        })
        HttpC.req(
            HttpC.createApi().classificationList(null, null, null),
            object : Respo<ClassificationListBean> {
                override fun suc(t: ClassificationListBean, code: Int) {
                    // The brand picker is attached only after the list loads, so tapping the brand
                    // before then, or after a failed request, does nothing.
                    tv_classification.setOnClickListener {
                        CustomSelectDialog(context, false, "请选择品牌", t.data,
                            CustomSelectDialog.OnSelectListener<ClassificationListBean.DataBean> {
                                classifId = it.id
                                tv_classification.text = it.name
                            }).show()
                    }
                }

                override fun def(msg: String, code: Int) {
                }
            }
        )
    }

    /**
     * The camera opens right away only if camera, write-storage and read-storage are all granted;
     * otherwise all three are requested under REQUEST_CAMERO.
     */
    fun getCameraPermission() {//获得相机权限
        val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val permission2 = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val permission3 = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        if (permission != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED || permission3 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, REQUEST_CAMERO)
        } else {
            toCamero()
        }

    }

    /**
     * Same flow as the camera path, but only the two storage permissions are needed before the
     * gallery opens.
     */
    fun getGalleryPermission() {//获得访问图库权限
        val permission = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val permission2 = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (permission != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_GALLERY)
        } else {
            toGallery()
        }
    }

    /**
     * The order matters: onRequestPermissionsResult checks only index 0 for the camera, which is
     * CAMERA here.
     */
    val PERMISSIONS_CAMERA = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    fun showSelDialog() {
        PicSelDialog(this, object : PicSelDialog.onSelcteListener {
            override fun camera() {//相机
                getCameraPermission()
            }

            override fun gallery() {//相册
                getGalleryPermission()
            }
        }).show()
    }

    /**
     * If a permission is denied, nothing happens and the user must tap the picture area again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CAMERO) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toCamero()
            }

        } else if (requestCode == REQUEST_GALLERY) {
            // The gallery path needs both storage grants, READ at index 0 and WRITE at index 1 as
            // ordered in PERMISSIONS_STORAGE.
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                toGallery()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun toCamero() {
        //创建零时文件，用于存放拍摄的图片
        try {
            // If creating the file fails, the error is only logged and the camera intent is still
            // sent with this file's URI.
            tempFile.createNewFile();
        } catch (e: IOException) {
            ILog.test(e.message)
            e.printStackTrace();
        }
        val imageUri = if (Build.VERSION.SDK_INT >= 24) {
            // 需要FileProvider获得权限
            FileProvider.getUriForFile(
                applicationContext,
                BC.getFileProviderName(applicationContext),
                tempFile
            )
        } else {
            // 7.0以前，共享文件，不再强求。
            Uri.fromFile(tempFile);
        }

        startActivityForResult(PicCropUtils.getCaptureIntent(imageUri), REQUEST_CAMERO);
    }

    fun toGallery() {
        //访问相册
        startActivityForResult(
            Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            ), REQUEST_GALLERY
        );
    }

    /**
     * Cancelled or failed results are ignored, leaving uri and the preview as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERO) { //拍照
                // Some camera apps return a URI in the result; when they don't, the photo is read
                // from tempFile, which was passed as the output target.
                if (data != null && data.data != null) {//通过转换uri处理 ，同相册
                    var uri = data.data
                    ILog.test("3333333")
                    loadPic(uri!!)
                } else {//根据路径创建出实际uri处理
                    ILog.test("4444444")
                    var fileUri = Uri.fromFile(tempFile)
                    loadPic(fileUri!!)
                }

            } else if (requestCode == REQUEST_GALLERY) { //相册
                var uri = data!!.data
                if (uri != null) {
                    ILog.test("555555")
                    // 获得图片
                    loadPic(uri)
                }
            }
        }
    }

    /**
     * Shows the chosen image, hides the add prompt and records uri, which makes the next submit
     * upload this picture.
     */
    fun loadPic(data: Uri) {
        iv_takepic_pic.visibility = View.VISIBLE
        iv_takepic_delete.visibility = View.VISIBLE
        tv_takepic_num.visibility = View.GONE
        iv_takepic_pic.setImageURI(data)
        uri = data
    }

    /**
     * Called only when uri is non-null, after showLoading; either callback path ends the loading
     * state, directly or through submitNewProduct.
     */
    fun upPic() {

        // Turns the content or file URI into a File so it can be sent as a multipart part.
        var file = FilesUtils.getFile(context, uri)
        var requestBody: RequestBody =
            RequestBody.create(null, file);
        // The server receives the image in the form field "file" under the file's own name; on
        // success, fullFilePath becomes the product's imageUrl.
        var part = MultipartBody.Part.createFormData("file", file.name, requestBody);
        HttpC.req(
            HttpC.createApi().uploadCloudproduct(part),
            object : Respo<UpFileBean> {
                override fun suc(t: UpFileBean, code: Int) {
                    submitNewProduct(t.data.fullFilePath)
                }

                override fun def(msg: String, code: Int) {
                    IToast.show(msg)
                    hideLoading()
                }
            })
    }

    /**
     * The level entries are rebuilt from the adapter's beans, whose prices were edited in place by
     * MyHolder's watchers. Each entry carries the current classifId.
     */
    fun submitNewProduct(imagePath: String) {
        var list = ArrayList<CategoryListBean.Data2Bean>()
        levelAdapter?.let {
            for (bean in it.listBeans) {
                list.add(
                    CategoryListBean.Data2Bean(
                        classifId,
                        bean.customerLevelId, bean.price
                    )
                )
            }
        }

        // classifId.toString() cannot produce "null" here, because judegBeforeSubmit has already
        // rejected a null classifId.
        HttpC.req(
            HttpC.createApi().updataProduct(
                hashMapOf(
                    "id" to productBean.id,
                    "classificationId" to classifId.toString(),
                    "explain" to et_explain.text.toString(),
                    "factoryModel" to et_model.text.toString(),
                    "imageUrl" to imagePath,
                    "name" to et_name.text.toString(),
                    "marketPrice" to et_saleprice.text.toString(),
                    "netPrice" to et_onlineprice.text.toString(),
                    "onSale" to saleState,
                    "openMarketPrice" to pricehide,
                    "list" to list,
                    "productPlace" to et_addres.text.toString(),
                    "productUnit" to et_unit.text.toString(),
                    "remark" to et_remark.text.toString()
                )
            ), object : Respo<BaseResponse> {
                // On success, other screens are notified through ProductChangeEvent and this
                // screen closes.
                override fun suc(t: BaseResponse, code: Int) {
                    IToast.show(t.message)
                    hideLoading()
                    EventBus.getDefault().post(ProductChangeEvent())
                    finish()
                }

                // On failure, the form stays open with its values, so the user can submit again.
                override fun def(msg: String, code: Int) {
                    IToast.show(msg)
                    hideLoading()
                }
            })
    }


    /**
     * listBeans is the product's own wholesalePriceList, so price edits go straight into
     * productBean's level objects.
     */
    inner class MyAdapter(val listBeans: List<ProductBean.LevelBean>) :
        RecyclerView.Adapter<MyHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            return MyHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_product_level, parent, false)
            )
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans[position])
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val etContent: EditText = itemView.findViewById(R.id.et_input)
        /**
         * Tracks this holder's current listener so it can be removed when the holder is reused for
         * another row.
         */
        var watcher: TextWatcher? = null
        fun bindData(bean: ProductBean.LevelBean) {
            tvName.text = bean.customerLevelName
            // The old watcher is removed before setText, otherwise filling in the new price would
            // write it into the previously bound bean.
            watcher?.let { etContent.removeTextChangedListener(it) }
            etContent.setText(bean.price)
            // 输入的价格写回到级别数据中
            val w = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // An empty field is stored as "0", so clearing a price submits zero instead of
                    // an empty value.
                    bean.price = if (s.toString().isEmpty()) "0" else s.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
            watcher = w
            etContent.addTextChangedListener(w)
        }
    }

}
