/*
 * Lets the user fill in and submit one workflow request, built from a server-side workflow
 * setting. onCreate reads the setting id, wires the views and calls getWorkFlowSetting. That call
 * stores the form in workBean and decides which sections show, which of them judgeBeforeSubmit
 * requires, and whether approvers are fixed. Picker screens return through onActivityResult and
 * fill customerId, selectOrderBeans, noticeUserIdList, the form rows and the approvers. Submitting
 * runs judgeBeforeSubmit, then either submit directly or lubanZip, then upFile, then submit, which
 * posts an UpWorkFlowBean. Nothing is submitted until workBean has loaded.
 */
package com.norvovel.berp.ui.workflow

import android.Manifest
import android.app.Activity
import android.content.Context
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
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.CustomerAgreentBean
import com.norvovel.berp.bean.CustomerBean
import com.norvovel.berp.bean.CustomerFormDefineListBean
import com.norvovel.berp.bean.OrderBean
import com.norvovel.berp.bean.SUserBean
import com.norvovel.berp.bean.UpFileBean
import com.norvovel.berp.bean.UpWorkFlowBean
import com.norvovel.berp.bean.WorkFlowSettingBean
import com.norvovel.berp.bean.WorkFlowSettingFormBean
import com.norvovel.berp.interfaces.OnOrderChangeListener
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.SelectCustomerActivity
import com.norvovel.berp.ui.common.SelectManyUserActivity
import com.norvovel.berp.ui.common.SelectOrderActivity
import com.norvovel.berp.ui.common.TakePicAdapter
import com.norvovel.berp.utils.CGlideEngine
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.PicCropUtils
import com.norvovel.berp.view.PicSelDialog
import com.norvovel.berp.view.RecycleViewDivider
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.a_workflow_diy_add.*

import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Implements PicSelDialog.onSelcteListener, so camera() and gallery() below are its callbacks;
 * both check permissions before opening a picker.
 */
class WorkFlowAddActivity : BaseActivity(),PicSelDialog.onSelcteListener {

    /**
     * Result code of the Matisse gallery picker; onActivityResult appends the chosen paths to
     * adapterWork.
     */
    val REQUEST_CODE_CHOOSE = 100
    /**
     * Result code of the camera capture started in showCamera; the photo is read back from
     * tempFile.
     */
    val REQUEST_CODE_PIC = 101
    /**
     * This code and the next are permission request codes, not activity results;
     * onRequestPermissionsResult uses them to decide whether to reopen the camera or the gallery
     * once access is granted.
     */
    val REQUEST_CODE_CAMERA = 1009
    val REQUEST_CODE_GALLEY = 1008
    /**
     * Workflow setting id taken from the intent; used both to fetch the setting and as
     * workFlowSettingId on submit.
     */
    var id = ""
    lateinit var adapterWork: TakePicAdapter
    /**
     * Stays null until getWorkFlowSetting gets a response with data; judgeBeforeSubmit returns
     * without any message while it is null.
     */
    var workBean: WorkFlowSettingFormBean? = null
    /**
     * Compressed outputs of the current lubanZip run; cleared at its start so the count check
     * there compares only this run.
     */
    var files = mutableListOf<File>()
    /**
     * Server paths of uploaded images, filled by upFile and joined with commas into imageUrl by
     * submit.
     */
    var pics = mutableListOf<CustomerAgreentBean.DataBean>()
    /**
     * Null until a customer is picked; order selection is refused while it is null.
     */
    var customerId: String? = null
    /**
     * Replaced wholesale by each order pick and cleared whenever the customer changes.
     */
    var selectOrderBeans = mutableListOf<OrderBean>()
    var noticeUserIdList = mutableListOf<String>()
    /**
     * Refilled from the setting's customerFormDefineList; addAll puts the same element objects
     * here, so edits made through the form adapter land on workBean's entries, which submit sends.
     */
    var formDataList = mutableListOf<CustomerFormDefineListBean>()
    var adapter = FormAdapter(formDataList, 0)

    companion object {
        // The id extra drives the setting request and the name extra becomes the screen title in
        // onCreate.
        fun launch(context: Context, id: String, name: String) {
            var intent = Intent(context, WorkFlowAddActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("name", name)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // id must be set before getWorkFlowSetting runs at the end of onCreate, because that
        // request is built from it.
        id = intent.getStringExtra("id")
        setContentWithTitle(intent.getStringExtra("name"), R.layout.a_workflow_diy_add)
        adapterWork = TakePicAdapter(this@WorkFlowAddActivity)
        recycler_order.layoutManager = LinearLayoutManager(this)
        recycler_order.addItemDecoration(RecycleViewDivider(this))
        recycler_diy_show.layoutManager = LinearLayoutManager(this)
        recycler_workflow_pics.layoutManager = GridLayoutManager(this, 5)
        recycler_workflow_pics.adapter = adapterWork
        tv_addshenpi.setOnClickListener {
            flowadd_view.selectPersion()
        }
        tv_customer_name.setOnClickListener {
            SelectCustomerActivity.launch(this, 0)
        }
        // Orders are listed per customer, since SelectOrderActivity is launched with customerId;
        // without a customer only an error toast appears.
        tv_order_name.setOnClickListener {
            if (customerId != null) {
                SelectOrderActivity.launch(this, customerId)
            } else {
                IToast.err("请先选择客户")
            }
        }
        // Both notice labels open the same multi-user picker; the picked users come back through
        // onActivityResult.
        tv_noticeman.setOnClickListener {
            SelectManyUserActivity.launchForReader(context as Activity)
        }
        tv_addnotice.setOnClickListener {
            SelectManyUserActivity.launchForReader(context as Activity)
        }
        tv_submit.setOnClickListener {
            judgeBeforeSubmit()
        }
        // Removing all approvers also swaps the buttons, so the add button shows again and the
        // delete button hides.
        tv_deleteapprove.setOnClickListener {
            flowadd_view.removeAll()
            flowadd_view.visibility = View.GONE
            tv_deleteapprove.visibility = View.GONE
            tv_addshenpi.visibility = View.VISIBLE
        }
        // The adapter is attached before the request, so the form list is empty until the setting
        // arrives.
        recycler_diy_show.adapter = adapter
        getWorkFlowSetting()
    }

    /**
     * Fetches the setting, refills the form rows, chooses the approver mode, then sets each
     * section's visibility from its status field.
     */
    fun getWorkFlowSetting() {
        HttpC.req(HttpC.createApi().workflowSettingInfo(id),
            object : Respo<WorkFlowSettingBean> {
                override fun def(msg: String, code: Int) {
                    IToast.err(msg)
                }

                override fun suc(t: WorkFlowSettingBean, code: Int) {
                    // With no data, workBean keeps its earlier value, which on first load is null.
                    if (t.data != null) {
                        workBean = t.data.workFlowSettingForm
                    }
                    formDataList.clear()
                    if (workBean?.customerFormDefineList != null) {
                        formDataList.addAll(workBean?.customerFormDefineList as MutableList<CustomerFormDefineListBean>)
                    }
                    adapter.notifyDataSetChanged()
                    recycler_diy_show.adapter = FormAdapter(formDataList, 0)
                    // Approvers can be edited unless data.fixed is 1 and approveUserList is
                    // present; for example fixed 1 with a null list still takes the editable
                    // branch.
                    if (t.data == null || t.data.fixed != 1 || t.data.workFlowSettingForm == null || t.data.workFlowSettingForm.approveUserList == null) {
                        ILog.test("----++++-")
                        tv_addshenpi.isEnabled = true
                        flowadd_view.setData(null, true,true)
                    } else {
                        //定死的审批人
                        ILog.test("-----")
                        // With fixed approvers the add button is hidden and disabled, and the view
                        // is loaded with the server's list.
                        tv_addshenpi.visibility = View.INVISIBLE
                        tv_addshenpi.isEnabled = false
                        flowadd_view.setDatas(t.data.workFlowSettingForm.approveUserList,true,false)
                    }
                    // Without a form, none of the status rules below run and the sections keep
                    // their layout defaults.
                    if (t.data == null || t.data.workFlowSettingForm == null) {
                        return
                    }
                    // The basic-info heading hides only when both the customer and the order
                    // sections are off (status 0).
                    if (t.data.workFlowSettingForm.customerStatus == 0) {
                        if (t.data.workFlowSettingForm.orderStatus == 0) {
                            tv_baseinfo.visibility = View.GONE
                        } else {
                            tv_baseinfo.visibility = View.VISIBLE
                        }
                    } else {
                        tv_baseinfo.visibility = View.VISIBLE
                    }

                    // Each status field follows one rule: 0 hides the section, 1 shows it with its
                    // x marker visible, and any other value shows it with the marker invisible.
                    // judgeBeforeSubmit requires a value only at 1, so customerStatus 2 shows the
                    // picker without requiring it.
                    if (t.data.workFlowSettingForm.customerStatus == 0) {
                        ll_customer.visibility = View.GONE
                    } else {
                        if (t.data.workFlowSettingForm.customerStatus == 1) {
                            iv_customer_x.visibility = View.VISIBLE
                        } else {
                            iv_customer_x.visibility = View.INVISIBLE
                        }
                        ll_customer.visibility = View.VISIBLE
                    }
                    if (t.data.workFlowSettingForm.orderStatus == 0) {
                        ll_order.visibility = View.GONE
                    } else {
                        if (t.data.workFlowSettingForm.orderStatus == 1) {
                            iv_order_x.visibility = View.VISIBLE
                        } else {
                            iv_order_x.visibility = View.INVISIBLE
                        }
                        ll_order.visibility = View.VISIBLE
                    }
                    if (t.data.workFlowSettingForm.workContentStatus == 0) {
                        ll_content.visibility = View.GONE
                    } else {
                        if (t.data.workFlowSettingForm.workContentStatus == 1) {
                            iv_content_x.visibility = View.VISIBLE
                        } else {
                            iv_content_x.visibility = View.INVISIBLE
                        }
                        ll_content.visibility = View.VISIBLE
                    }
                    // The work heading hides only when both the content and the image sections are
                    // off.
                    if (t.data.workFlowSettingForm.workContentStatus == 0) {
                        if (t.data.workFlowSettingForm.uploadImageStatus == 0) {
                            tv_work.visibility = View.GONE
                        } else {
                            tv_work.visibility = View.VISIBLE
                        }
                    } else {
                        tv_work.visibility = View.VISIBLE
                    }

                    // The image grid depends only on uploadImageStatus; at 0 any picked images
                    // stay hidden.
                    if (t.data.workFlowSettingForm.uploadImageStatus == 0) {
                        recycler_workflow_pics.visibility = View.GONE
                    } else {
                        recycler_workflow_pics.visibility = View.VISIBLE
                    }

                }
            })
    }

    /**
     * Checks the entries against workBean's status fields and stops at the first gap with a toast.
     * It then shows loading and picks the image path or a direct submit.
     */
    protected fun judgeBeforeSubmit() {
        if (workBean == null) {
            return
        }
        ILog.test(ILog.json(Gson().toJson(formDataList)))
        if(workBean!=null) {
            //内容必填
            if (workBean!!.workContentStatus == 1) {
                if (et_content.text.isEmpty()) {
                    IToast.err("请填写内容")
                    return
                }
            }
            // At least one approver is needed whatever the setting says; this also guarantees
            // flowadd_view.data is non-null when submit reads it.
            if (flowadd_view.data == null || flowadd_view.data.children == null || flowadd_view.data.children.size == 0) {
                IToast.err("请选择经办人")
                return
            }
            // The customer is required only when customerStatus is exactly 1, and the same holds
            // for orders and images below.
            if (workBean!!.customerStatus == 1 && customerId == null) {
                IToast.err("请选择客户")
                return
            }
            if (workBean!!.orderStatus == 1 && selectOrderBeans.size == 0) {
                IToast.err("请选择订单")
                return
            }
            if (workBean!!.workContentStatus == 1) {
                if (et_content.text.isEmpty()) {
                    IToast.err("请填写工作内容")
                    return
                }
            }
            if (workBean!!.uploadImageStatus == 1) {
                if (adapterWork.uris.isEmpty()) {
                    IToast.err("请至少选择一张图片")
                    return
                }
            }
        }
        // Loading stays visible across the async chain; the submit callbacks and the compression
        // and upload error handlers hide it.
        showLoading()
        // Picked local images must be compressed and uploaded first, so that pics holds server
        // paths before submit runs.
        val rightFlile = adapterWork.uris
        if (rightFlile.isNotEmpty()) {
            //需要压缩
            lubanZip(rightFlile)
        } else {
            submit()
        }

    }

    /**
     * Gathers the screen state into an UpWorkFlowBean and posts it; it is reached from
     * judgeBeforeSubmit or, after uploads, from upFile.
     */
    fun submit() {
        var upWorkFlowBean = UpWorkFlowBean()
        upWorkFlowBean.workFlowSettingId = id
        upWorkFlowBean.customerId = customerId
        upWorkFlowBean.content = et_content.text.toString()
        var orderIdList = mutableListOf<String>()
        for (orderBe in selectOrderBeans) {
            orderIdList.add(orderBe.id)
        }
        upWorkFlowBean.orderIdList = orderIdList
        upWorkFlowBean.noticeUserIdList = noticeUserIdList
        // The paths are joined without a trailing comma: pics a and b give "a,b", and no pics give
        // an empty string.
        var imageUrls = StringBuffer()
        for (pic in pics) {
            if (imageUrls.isNotEmpty()) {
                imageUrls.append(",")
            }
            imageUrls.append(pic.fullFilePath)
        }
        upWorkFlowBean.imageUrl = imageUrls.toString()
        upWorkFlowBean.approveUserList = flowadd_view.data.children
        // Copies each formTypeDefine into formTypeData, so the filled-in definitions go up as
        // data. The same list is sent as customerFormDataList and inside workFlowSettingForm.
        if (workBean != null && workBean!!.customerFormDefineList != null) {
            for (formBean in workBean!!.customerFormDefineList) {
                formBean.formTypeData = formBean.formTypeDefine
            }
        }
        upWorkFlowBean.customerFormDataList = workBean?.customerFormDefineList
        upWorkFlowBean.workFlowSettingForm = workBean
        // workFlowSettingForm is workBean, non-null here because judgeBeforeSubmit returns on
        // null; a missing list becomes empty on workBean itself.
        if (upWorkFlowBean.workFlowSettingForm.customerFormDefineList == null) {
            upWorkFlowBean.workFlowSettingForm.customerFormDefineList = mutableListOf()
        }
        HttpC.req(HttpC.createApi().workflowAdd(upWorkFlowBean),
            object : Respo<BaseResponse> {
                override fun def(msg: String, code: Int) {
                    hideLoading()
                    IToast.err(msg)
                }

                // On success the result is set to RESULT_OK and the screen closes.
                override fun suc(t: BaseResponse, code: Int) {
                    hideLoading()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }

    /**
     * Results fall into two groups: RESULT_OK for the camera and gallery, and result code 200 for
     * this app's pickers, told apart by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            //选取相册
            if (requestCode == REQUEST_CODE_CHOOSE) {
                adapterWork.addListData(Matisse.obtainPathResult(data))
            }
            // The camera writes into tempFile, which showCamera created before launch, so its path
            // is what gets added.
            if (requestCode == REQUEST_CODE_PIC && tempFile != null) {
                val path = Uri.fromFile(tempFile)
                ILog.test(path.path)
                adapterWork.addData(path.path)
            }
        }
        if (resultCode == 200) {
            // Request 2012 returns a JSON list of rows plus the index of the form entry. The rows
            // are appended as one entry to that form's tableDynamicDataWithData.dynamicDataList; a
            // missing position defaults to 0.
            if (requestCode == 2012 && data != null) {
                var type =
                    object : TypeToken<ArrayList<CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO>?>() {}.type
                var selectUser = Gson().fromJson<ArrayList<CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO>>(data.getStringExtra("json"), type)
                val pos = data.getIntExtra("position", 0)
                var formType = formDataList[pos].formTypeDefine
                var dataTemp = formType.tableDynamicDataWithData
                dataTemp.dynamicDataList.add(selectUser)
                recycler_diy_show.adapter = FormAdapter(formDataList, 0)
                adapter.notifyItemChanged(pos)
                adapter.t()
            }
            // Picked users are handed to the approver view; the delete and add buttons then swap
            // depending on whether any approvers remain.
            if (requestCode == 702 && data != null) {
                var type = object : TypeToken<ArrayList<SUserBean?>?>() {}.type
                var selectUser =
                    Gson().fromJson<ArrayList<SUserBean>>(data.getStringExtra("json"), type)
                flowadd_view.getPeopleInfo(selectUser)
                if (flowadd_view.data == null || flowadd_view.data.children == null || flowadd_view.data.children.size == 0) {
                    tv_deleteapprove.visibility = View.GONE
                    tv_addshenpi.visibility = View.VISIBLE
                } else {
                    tv_deleteapprove.visibility = View.VISIBLE
                    tv_addshenpi.visibility = View.GONE
                }
            }
            //抄送
            if (requestCode == 705 && data != null) {
                var type = object : TypeToken<ArrayList<SUserBean?>?>() {}.type
                var selectUser =
                    Gson().fromJson<ArrayList<SUserBean>>(data.getStringExtra("json"), type)
                // The label is built in pick order, so users A and B give "@A,@B", with their ids
                // stored in the same order.
                var sb = StringBuffer()
                // A new pick replaces the earlier one, as the label does.
                noticeUserIdList.clear()
                for (selectBean in selectUser) {
                    noticeUserIdList.add(selectBean.id)
                    if (sb.isNotEmpty()) {
                        sb.append(",@" + selectBean.name)
                    } else {
                        sb.append("@" + selectBean.name)
                    }
                }
                tv_noticeman.visibility = View.VISIBLE
                tv_noticeman.text = sb.toString()
            }
            //选择客户
            if (requestCode == SelectCustomerActivity.SELECT_CUSTOMER && data != null) {
                val customerBean =
                    Gson().fromJson(data.getStringExtra("json"), CustomerBean::class.java)
                tv_customer_name.text = customerBean.customerName
                customerId = customerBean.id
                selectOrderBeans.clear()
                rl_order.visibility = View.GONE
            }
            //选订单
            if (requestCode == SelectOrderActivity.SELECT_ORDER && data != null) {
                var type = object : TypeToken<ArrayList<OrderBean?>?>() {}.type
                var orderBeans =
                    Gson().fromJson<MutableList<OrderBean>>(data.getStringExtra("json"), type)
                // The returned list replaces the earlier selection; an empty list hides the order
                // rows and resets the label, otherwise the label shows the count.
                selectOrderBeans = orderBeans
                if (selectOrderBeans.size == 0) {
                    rl_order.visibility = View.GONE
                    tv_order_name.text = "请选择 "
                } else {
                    rl_order.visibility = View.VISIBLE
                    tv_order_name.text = "已选 " + orderBeans.size
                }
                // The remove callback rereads selectOrderBeans.size, so the label and row
                // visibility follow the list the adapter was given.
                recycler_order.adapter =
                    OrderCanRemoveAdapter(selectOrderBeans as ArrayList<OrderBean>, object :
                        OnOrderChangeListener {
                        override fun removePosition() {
                            if (selectOrderBeans.size == 0) {
                                rl_order.visibility = View.GONE
                                tv_order_name.text = "请选择 "
                            } else {
                                rl_order.visibility = View.VISIBLE
                                tv_order_name.text = "已选 " + selectOrderBeans.size
                            }
                        }
                    })

            }

        }
    }

    //拍照
    var tempFile: File? = null
    /**
     * Opens the camera at once when the permissions are already held; otherwise
     * onRequestPermissionsResult opens it after the grant.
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
     * The order matters: index 0 is CAMERA and index 1 is READ_EXTERNAL_STORAGE, which the grant
     * checks below read by position.
     */
    private val PERMISSIONS_CAMERA = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The camera resumes when only index 0, the camera permission, is granted.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCamera()
            }
        } else if (requestCode == REQUEST_CODE_GALLEY) {
            // The gallery needs at least two results, with both camera and read storage granted.
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showGallery()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns true only when all three permissions are held; otherwise it requests them under the
     * given code and returns false, so the caller waits for the callback.
     */
    fun getPermission(requetCode: Int): Boolean {
        var hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        var writePermission = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        var redPermission = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED &&
            writePermission == PackageManager.PERMISSION_GRANTED &&
            redPermission == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, requetCode)
            return false
        }

    }

    /**
     * Creates a file named with the current time, then starts capture into it. From Android N
     * onward a FileProvider content URI is needed, because passing a file URI to another app
     * throws FileUriExposedException there.
     */
    fun showCamera() {
        try {
            tempFile =
                BC.getTempFile("workflow" + System.currentTimeMillis() + ".jpg");
            tempFile!!.getParentFile().mkdirs();
            tempFile!!.createNewFile();
        } catch (e: IOException) {
            ILog.test(e.message)
            e.printStackTrace();
        }
        val tempUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tempUri = FileProvider.getUriForFile(context, BC.getFileProviderName(context), tempFile!!);
        } else {
            tempUri = Uri.fromFile(tempFile);
        }
        startActivityForResult(PicCropUtils.getCaptureIntent(tempUri), REQUEST_CODE_PIC)

    }

    /**
     * Opens Matisse for images only; the limit is 12 minus adapterWork.stringList, so if that is
     * 5, 7 more can be picked.
     */
    fun showGallery() {
        Matisse.from(this@WorkFlowAddActivity)
            .choose(MimeType.ofImage())//选择照片样式
            .countable(true)
            .maxSelectable(12 - adapterWork.stringList)//最多选12张
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 全部
            .thumbnailScale(0.5f)
            .theme(R.style.Matisse_Hx)
            .imageEngine(CGlideEngine())
            .forResult(REQUEST_CODE_CHOOSE)
    }

    /**
     * Compresses the picked images into BC.getPath(). Luban skips compressing files under 1000 KB,
     * and the filter returns false for empty or .gif paths.
     */
    fun lubanZip(filesPath: List<String>) {
        files.clear()
        Luban.with(context)
            .setTargetDir(BC.getPath().absolutePath)
            .load(filesPath)
            .ignoreBy(1000)
            .filter(object : CompressionPredicate {
                override fun apply(path: String?): Boolean {
                    ILog.test("lubanpath  :  " + path)
                    return !(TextUtils.isEmpty(path) || path!!.toLowerCase().endsWith(
                        ".gif"
                    ))
                }
            }).setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }

                // Called once per output; uploading starts when the count reaches the input count,
                // so three paths upload on the third callback.
                override fun onSuccess(file: File) {
                    ILog.test("position:    " + file.absolutePath + "--")
                    files.add(file)
                    if (files.size == filesPath.size) {
                        upFile(files)
                    }
                }

                // A compression error only logs and hides loading, so nothing is submitted.
                override fun onError(e: Throwable) {
                    ILog.test(e.message)
                    hideLoading()
                }
            }).launch()
    }

    /**
     * Sends one multipart request per file under the field name "file", with no media type on the
     * body. Each success records the server path, and the last success calls submit.
     */
    private fun upFile(files: List<File>) {
        var paths = mutableListOf<String>()
        pics.clear()
        for (file in files) {
            var userImage = RequestBody.create(null, file)
            var userImagePart = MultipartBody.Part.createFormData(
                "file",
                file.getName(),
                userImage
            )
            HttpC.req(HttpC.createApi().uploadOrder(userImagePart),
                object : Respo<UpFileBean> {

                    override fun suc(t: UpFileBean, code: Int) {
                        val path = t.data.fullFilePath
                        paths.add(path)
                        // Pics is cleared before uploading, so it holds only this run's paths.
                        pics.add(CustomerAgreentBean.DataBean(path, ""))
                        if (paths.size == files.size) {
                            submit()
                        }
                    }

                    // A failed upload shows the message and hides the loading indicator,
                    // because submit is never reached.
                    override fun def(msg: String, code: Int) {
                        hideLoading()
                        IToast.show(msg)
                    }
                })
        }
    }

}
