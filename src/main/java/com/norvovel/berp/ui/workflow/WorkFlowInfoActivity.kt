/*
 * Shows one workflow's details and lets the current user act on it: approve, return, revoke, add
 * approvers or notice readers, and post a record with up to 12 images. getData loads the workflow
 * and its record list. Its result decides which sections are visible and which bottom buttons
 * appear. Every action request calls getData again on success, so the screen always rebuilds from
 * the server. A record with images goes lubanZip, then upFile, then submit: images are compressed,
 * each one is uploaded, and the collected paths are then sent with the text. nowApprover, files
 * and pics carry state between these steps.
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
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.ApproverUserListBean
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.CustomerAgreentBean
import com.norvovel.berp.bean.OrderBean
import com.norvovel.berp.bean.RecordListBean
import com.norvovel.berp.bean.SUserBean
import com.norvovel.berp.bean.UpFileBean
import com.norvovel.berp.bean.WorkFlowInfoBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.common.SelectManyUserActivity
import com.norvovel.berp.ui.common.ShowPicAdapter
import com.norvovel.berp.ui.finance.OrderItemAdapter
import com.norvovel.berp.utils.CGlideEngine
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.Lazys
import com.norvovel.berp.utils.PicCropUtils
import com.norvovel.berp.utils.SPHelper
import com.norvovel.berp.view.FlowInfoSView
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.PicSelDialog
import com.norvovel.berp.view.RecycleViewDivider
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import kotlinx.android.synthetic.main.a_workflow_diy_show.*
import java.io.File
import java.io.IOException
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class WorkFlowInfoActivity : BaseActivity(), PicSelDialog.onSelcteListener {

    companion object {
        /**
         * The id extra is required: onCreate reads it with a non-null assertion, so launching
         * without it throws.
         */
        fun launch(context: Context, id: String) {
            val intent = Intent(context, WorkFlowInfoActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    /**
     * Request code for the gallery picker; its result is a list of paths handed to
     * recordPicAdapter.
     */
    val REQUEST_CODE_CHOOSE = 100
    /**
     * Request code for the camera capture; its result is read from tempFile, not from the returned
     * intent.
     */
    val REQUEST_CODE_PIC = 101

    /**
     * Permission request codes. onRequestPermissionsResult uses them to decide whether to open the
     * camera or the gallery after a grant.
     */
    val REQUEST_CODE_CAMERA = 1009
    val REQUEST_CODE_GALLEY = 1008
    /**
     * Compressed image files from lubanZip. They are cleared at the start of each compression run
     * and counted to detect when all inputs are done.
     */
    var files = mutableListOf<File>()
    /**
     * Server paths of uploaded images. submit joins them with commas as the record's picture
     * field.
     */
    var pics = mutableListOf<CustomerAgreentBean.DataBean>()

    /**
     * Target file of the current camera capture. It is replaced on each showCamera call.
     */
    var tempFile: File? = null

    /**
     * The flattened approver node that the logged-in user must still act on, or null.
     * judgeNowApprove sets it and finishFlow reads its approveId.
     */
    var nowApprover: ApproverUserListBean? = null
    var id: String = ""

    var recordPicAdapter = RecorkPicAdapter()
    var workBean: WorkFlowInfoBean.DataBean.WorkFlowDataForm? = null

    /**
     * Wires the lists and buttons, then loads the data. The title comes from the optional name
     * extra.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        id = intent.getStringExtra("id")!!
        setContentWithTitle(intent.getStringExtra("name"), R.layout.a_workflow_diy_show)

        fixRecycleView(recycler_workflow_recork)
        fixRecycleView(recycler_order)
        fixRecycleView(recycler_workflow_recorkpic)
        fixRecycleView(recycler_diy_show)
        recycler_workflow_recork.layoutManager = LinearLayoutManager(this)
        recycler_workflow_recork.addItemDecoration(RecycleViewDivider(context, RecyclerView.VERTICAL, 0.5f, context.resources.getColor(R.color.ee), 0))
        // Limits the record text field to 100 characters.
        Lazys.setMaxNumber(et_workflow_content, 100)
        fixRecycleView(recycler_workflow_recork)
        recycler_order.layoutManager = LinearLayoutManager(this)
        recycler_order.addItemDecoration(RecycleViewDivider(this))
        // The picked-image grid and the read-only image grid both show 5 columns.
        recycler_workflow_recorkpic.layoutManager = GridLayoutManager(this, 5)

        recycler_workflow_pics.layoutManager = GridLayoutManager(this, 5)
        recycler_workflow_recorkpic.adapter = recordPicAdapter
        recycler_diy_show.layoutManager = LinearLayoutManager(this)


        // Both notice entries open the same multi-user picker. onActivityResult handles a returned
        // user list under request code 705.
        tv_noticeman.setOnClickListener {

            SelectManyUserActivity.launchForReader(context as Activity)
        }
        tv_addnotice.setOnClickListener {
            SelectManyUserActivity.launchForReader(context as Activity)

        }
        iv_workflow_pic.setOnClickListener {
            // The image picker dialog opens only while fewer than 12 images are held; otherwise a
            // limit toast is shown.
            if (recordPicAdapter.uris != null && recordPicAdapter.uris.size < 12 ) {
                PicSelDialog(context, this).show()
            } else {
                IToast.show("最多上传12张图片")
            }

        }
      tv_workflow_submit.setOnClickListener {
          // With no images the record is sent at once; otherwise it waits for compression and
          // upload, and upFile calls submit after the last upload succeeds.
          if (recordPicAdapter.uriList.size==0){
              submit()
          }else{

              lubanZip(recordPicAdapter.uriList)
          }

        }
        getData()
    }

    /**
     * Fires two independent requests. The workflow info request rebuilds the form, the sections
     * and the buttons, and the record list request replaces the records adapter. Their callbacks
     * may complete in either order.
     */
    fun getData() {
        HttpC.req(HttpC.createApi().workflowInfo(id), object : Respo<WorkFlowInfoBean> {
            override fun suc(t: WorkFlowInfoBean, code: Int) {
            // workBean stays at its previous value when data is null, and the rest of the update
            // is skipped.
            if (t.data!=null){
                workBean=t.data.workFlowDataForm
            } else {
                return
            }
                recycler_diy_show.adapter=FormAdapter(workBean?.customerFormDataList,2)
                // judgeNowApprove runs while the arguments are evaluated, so nowApprover is fresh
                // before the status check further down calls judgeApprove.
                flowshows_view.setData(t.data.approveUser, judgeNowApprove(t.data.approveUser), this@WorkFlowInfoActivity)
                // The base info header is hidden only when both the customer and the order
                // sections are switched off in the workflow settings.
                if (t.data.workFlowDataForm.workFlowSettingForm.customerStatus == 0 && t.data.workFlowDataForm.workFlowSettingForm.orderStatus == 0) {
                    tv_baseinfo.visibility = View.GONE
                } else {
                    tv_baseinfo.visibility = View.VISIBLE
                }
                if (t.data.workFlowDataForm.workFlowSettingForm.customerStatus == 0) {
                    ll_customer.visibility = View.GONE

                } else {
                    ll_customer.visibility = View.VISIBLE
                    tv_customer_name.text = t.data.customerShow
                }
                if (t.data.workFlowDataForm.workFlowSettingForm.orderStatus == 0) {
                    ll_order.visibility = View.GONE
                } else {
                    ll_order.visibility = View.VISIBLE
                    // The order count line is set only when the id list exists; otherwise the
                    // label keeps its previous text.
                    if (t.data.workFlowDataForm.orderIdList!=null){

                        tv_order_name.text = "选择了" + t.data.workFlowDataForm.orderIdList.size + "条订单"
                    }

                }
                if (t.data.workFlowDataForm.workFlowSettingForm.workContentStatus == 0) {
                    ll_content.visibility = View.GONE
                } else {
                    ll_content.visibility = View.VISIBLE
                }
                // The work header stays visible if either the content section or the image section
                // is enabled.
                if (t.data.workFlowDataForm.workFlowSettingForm.workContentStatus == 0 && t.data.workFlowDataForm.workFlowSettingForm.uploadImageStatus == 0) {
                    tv_work.visibility = View.GONE
                } else {
                    tv_work.visibility = View.VISIBLE
                }
                if (t.data.workFlowDataForm.workFlowSettingForm.uploadImageStatus == 0) {
                    recycler_workflow_pics.visibility = View.GONE
                } else {
                    // Even with images enabled, the grid stays hidden when no image URL was saved.
                    if (!TextUtils.isEmpty(t.data.workFlowDataForm.imageUrl)) {
                        recycler_workflow_pics.visibility = View.VISIBLE
                        recycler_workflow_pics.adapter = ShowPicAdapter(t.data.workFlowDataForm.imageUrl)
                    } else {
                        recycler_workflow_pics.visibility = View.GONE
                    }

                }
                // Status 1 offers revoking; status 2 offers approve and return, but only to a
                // pending approver; any other status hides the bottom bar.
                if (t.data.status == 1) {
                    showBackFlow()
                } else if (t.data.status == 2) {
                    judgeApprove()
                } else {
                    ll_workflow_bottom.visibility = View.GONE
                }
                //订单
                if (t.data.orderList != null && t.data.orderList.size > 0) {
                    rl_order.visibility = View.VISIBLE
                    recycler_order.adapter = OrderItemAdapter(t.data.orderList as java.util.ArrayList<OrderBean>)
                } else {
                    rl_order.visibility = View.GONE
                }

                //初始化数据

                tv_content.text = t.data.workFlowDataForm.content


                // Builds a comma-joined list of names, each prefixed with @. For readers A and B
                // it gives "@A,@B"; with no readers the line is hidden.
                if (t.data.noticeUserList != null && t.data.noticeUserList.size > 0) {
                    tv_noticeman.visibility = View.VISIBLE
                    var buffer = StringBuffer()
                    for (item in t.data.noticeUserList) {
                        if (buffer.length != 0) {
                            buffer.append(",@${item.name}")
                        } else {
                            buffer.append("@${item.name}")
                        }

                    }
                    tv_noticeman.text = buffer.toString()
                } else {

                    tv_noticeman.visibility = View.GONE
                }


            }


            // Load failures of the workflow info are ignored, so the screen keeps whatever it
            // showed before.
            override fun def(msg: String, code: Int) {

            }


        })


        HttpC.req(HttpC.createApi().workflowRecordList(id), object : Respo<RecordListBean> {
            override fun suc(t: RecordListBean, code: Int) {
                recycler_workflow_recork.adapter = RecorkAdapter(t.data)
            }

            override fun def(msg: String, code: Int) {
                IToast.err(msg)
            }


        })

    }

    //判断当前登录用户是否需要进行审批
    fun judgeNowApprove(approver: ApproverUserListBean): Boolean {
        //展平审批树
        var list = ArrayList<ApproverUserListBean>()
        // Flattens the approver tree into list in pre-order, parent before children.
        getApproverList(approver, list)
        // Cleared first so that a match from an earlier load does not survive a refresh in which
        // the user no longer has a pending step.
        nowApprover = null

        for (item in list) {
            ILog.test("${item.userId}----\n${SPHelper.getString("id", "")}")
            // Picks the first node in pre-order with status 3 whose userId equals the stored login
            // id. For root A with children B and C, both status 3 for the same user, B is chosen.
            if (item.status == 3 && item.userId == SPHelper.getString("id", "")) {
                nowApprover = item
                break
            }
        }

        return nowApprover != null
    }

    /**
     * Relies on judgeNowApprove having run for the current data; it only reads nowApprover.
     */
    fun judgeApprove() {

        if (nowApprover != null) {
            //需要审批
            showTwoButton()
        } else {
            //不需要审批
            ll_workflow_bottom.visibility = View.GONE
        }
    }

    //平铺审批记录
    fun getApproverList(approver: ApproverUserListBean, approverList: ArrayList<ApproverUserListBean>) {

        // Recursive depth-first walk. Each node is appended before its children, so list order
        // follows the tree top-down.
        approverList.add(approver)
        if (approver.children != null && approver.children.size > 0) {

            for (item in approver.children) {
                getApproverList(item, approverList)
            }
        }

    }

    /**
     * Single-button mode: only the left button shows, relabelled for revoking, and it asks for
     * confirmation before calling deleteFlow.
     */
    fun showBackFlow() {
        ll_workflow_bottom.visibility = View.VISIBLE
        tv_workfowshow_left.visibility = View.VISIBLE
        tv_workfowshow_right.visibility = View.GONE
        tv_workfowshow_left.text = "撤销流程"
        tv_workfowshow_left.setOnClickListener {
            MyAlertDialog.Builder(context).setTitle("是否确定撤销流程")
                    .setSureClick(View.OnClickListener {
                        deleteFlow()
                    })
                    .create().show()
        }


    }

    /**
     * Two-button mode for a pending approver. The left button returns the flow after confirmation,
     * and the right one completes the step directly.
     */
    fun showTwoButton() {
        ll_workflow_bottom.visibility = View.VISIBLE
        tv_workfowshow_left.visibility = View.VISIBLE
        tv_workfowshow_right.visibility = View.VISIBLE
        tv_workfowshow_left.text = "退回流程"
        tv_workfowshow_left.setOnClickListener {
            MyAlertDialog.Builder(context).setTitle("是否确定退回流程")
                    .setSureClick(View.OnClickListener {
                        returnFlow()
                    })
                    .create().show()
        }
        tv_workfowshow_right.setOnClickListener {
            // The non-null assertion in finishFlow holds here, because this mode is only entered
            // when nowApprover is set.
            finishFlow()

        }
    }

    //撤销
    fun deleteFlow() {

        // On success the activity closes instead of reloading, since a revoked flow has no further
        // actions here.
        HttpC.req(HttpC.createApi().workflowRevoke(id), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                IToast.err("撤回流程成功")
                finish()
            }

            override fun def(msg: String, code: Int) {
                IToast.err(msg)
            }


        })
    }

    //退回
    fun returnFlow() {
        // A successful return reloads the data; failures show nothing.
        HttpC.req(HttpC.createApi().workflowBack(id), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                getData()
            }

            override fun def(msg: String, code: Int) {

            }


        })
    }

    //完成审批
    fun finishFlow() {
        // Sends the workflow id with the pending node's approveId, then reloads whether or not the
        // response reports success.
        HttpC.req(HttpC.createApi().workflowDeal(id, nowApprover!!.approveId), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                if (t.isSuccess) {
                    IToast.show("办理完成")
                }
                getData()
            }

            override fun def(msg: String, code: Int) {
                IToast.err(msg)
            }


        })
    }

    /**
     * userids is a comma-joined id string built in onActivityResult. A successful add reloads,
     * which replaces the locally appended reader names with the server list.
     */
    fun addNotice(userids: String) {
        ILog.test(userids)
        HttpC.req(HttpC.createApi().workflowNoticeAdd(id, userids), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                getData()

            }

            override fun def(msg: String, code: Int) {
                // A failure message containing "head" is replaced by a fixed failure toast; any
                // other message is shown as received.
                if (!TextUtils.isEmpty(msg) && msg.contains("head")) {
                    IToast.err("添加失败")
                } else {
                    IToast.err(msg)
                }

            }


        })
    }

    /**
     * Handles two result families. RESULT_OK returns images from the gallery or the camera; result
     * code 200 returns user lists as JSON under the extra "json".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                var list = Matisse.obtainPathResult(data)
               // Gallery results are appended to what the adapter already holds; showGallery
               // capped the selection at 12 minus that count.
               recordPicAdapter.addListData(list)
            }
            if (requestCode == REQUEST_CODE_PIC && tempFile != null) {

                // Takes the path from a file URI of tempFile rather than from the content URI
                // given to the camera, so the adapter stores a plain file path.
                var uri = Uri.fromFile(tempFile)
                ILog.test(uri.path)
                recordPicAdapter.addData(uri.path)

            }
        }
        if (resultCode == 200) {
            // NEXT and BEFORE come from FlowInfoSView and add approvers after or before the node
            // the view holds in waitAddUser.
            if (requestCode == FlowInfoSView.NEXT) {
                if (data != null) {
                    var json = data.getStringExtra("json")
                    addNextApprove(json)
                }
            }
            if (requestCode == FlowInfoSView.BEFORE) {
                if (data != null) {
                    var json = data.getStringExtra("json")
                    addBeforeApprove(json)
                }

            }
            if (requestCode == 705) {
                if (data != null) {
                    var json = data.getStringExtra("json")
                    val listData = Gson().fromJson<ArrayList<SUserBean>>(json, object : TypeToken<ArrayList<SUserBean>>() {
                    }.type)
                    var buffer = StringBuffer()
                    // New names are appended to the text already shown, but only the new ids are
                    // sent. With "@A" shown and B, C picked, the label becomes "@A,@B,@C" and
                    // addNotice receives "idB,idC".
                    buffer.append(tv_noticeman.text.toString().trim())
                    var buffer2 = StringBuffer()
                    for (item in listData) {
                        if (buffer.length != 0) {
                            buffer.append(",@${item.name}")
                        } else {
                            buffer.append("@${item.name}")
                        }
                        if (buffer2.length == 0) {
                            buffer2.append(item.id)
                        } else {
                            buffer2.append(",${item.id}")
                        }
                    }
                    addNotice(buffer2.toString())
                    tv_noticeman.visibility=View.VISIBLE
                    tv_noticeman.text=buffer.toString()

                    return
                }

            }
        }

    }

    /**
     * Collects the ids from the returned user list and adds them as approvers after the node that
     * flowshows_view.waitAddUser points to.
     */
    fun addNextApprove(json: String) {
        val img_type = object : TypeToken<ArrayList<SUserBean>>() {}.type
        val listData = Gson().fromJson<java.util.ArrayList<SUserBean>>(json, img_type)
        var userIds = ArrayList<String>()
        for (item in listData) {
            userIds.add(item.id)
        }
        ILog.test(flowshows_view.waitAddUser.toString())
        HttpC.req(HttpC.createApi().workflowAddApprove(flowshows_view.waitAddUser.approveId, userIds), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                getData()

            }

            override fun def(msg: String, code: Int) {
                IToast.err(msg)
            }


        })
    }

    /**
     * Deletes the approver entry with the given id, then reloads the whole screen on success.
     */
    fun deleteApprove(id: String) {
        HttpC.req(HttpC.createApi().workflowDeleteApprove(id), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                getData()

            }

            override fun def(msg: String, code: Int) {
                IToast.err(msg)
            }


        })
    }

    /**
     * Same as addNextApprove, but calls the endpoint that inserts the users before the waitAddUser
     * node.
     */
    fun addBeforeApprove(json: String) {
        val img_type = object : TypeToken<ArrayList<SUserBean>>() {}.type
        val listData = Gson().fromJson<java.util.ArrayList<SUserBean>>(json, img_type)
        var userIds = ArrayList<String>()
        for (item in listData) {
            userIds.add(item.id)
        }
        ILog.test(flowshows_view.waitAddUser.toString())
        HttpC.req(HttpC.createApi().workflowAddBeforeApprove(flowshows_view.waitAddUser.approveId, userIds), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                getData()

            }

            override fun def(msg: String, code: Int) {
                IToast.err(msg)
            }


        })
    }

    fun submit() {
        // An empty text blocks submission even after images have been uploaded. The uploaded paths
        // stay in pics until the images are uploaded again on the next submit.
        if (et_workflow_content.text.length==0){
            IToast.err("请输入提交内容")
            return
        }
        // Comma-joins the uploaded paths. Two uploaded images give "p1,p2"; no images give an
        // empty string.
        var picPath = StringBuffer()
        for (item in pics) {
            if (picPath.length != 0) {
                picPath.append(",")
            }
            picPath.append(item.fullFilePath)
        }
        HttpC.req(HttpC.createApi().workflowRecordAdd(id, picPath.toString(), et_workflow_content.text.toString()), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                // After success the text, the picked images and the uploaded paths are all reset,
                // so the next record starts empty.
                et_workflow_content.setText("")
                IToast.show("提交成功")
                hideKeyboard(et_workflow_content)
                recordPicAdapter.clearData()
                pics.clear()
                getData()
            }

            override fun def(msg: String, code: Int) {
                IToast.err(msg)
            }


        })
    }

    /**
     * Order matters: onRequestPermissionsResult reads grantResults by index, so index 0 is CAMERA
     * and index 1 is READ_EXTERNAL_STORAGE.
     */
    private val PERMISSIONS_CAMERA = arrayOf<String>(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            // The camera path needs only the first result, the CAMERA grant. A denial does nothing
            // further.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //有权限
                //去调用系统相机
                showCamera()
            }
        } else if (requestCode == REQUEST_CODE_GALLEY) {

            // The gallery path needs both the CAMERA and the READ grants, at indices 0 and 1.
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) { //有权限
                //去调用系统相册
                showGallery()
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 检测相机和读写权限，已全部授权返回true，否则发起申请并返回false
     */
    fun getPermission(requetCode: Int): Boolean {

        // All three permissions must already be granted; otherwise one request covers all of them
        // and the action resumes in onRequestPermissionsResult.
        val per = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val permission_write = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val permission_read = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (per == PackageManager.PERMISSION_GRANTED && permission_write == PackageManager.PERMISSION_GRANTED && permission_read == PackageManager.PERMISSION_GRANTED) {
            return true

        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, requetCode)
            //没有权限时发起申请，结果在onRequestPermissionsResult方法中处理
            return false
        }
    }


    fun showCamera() {

        try {
            // The timestamp gives each capture its own file name, so an earlier capture is not
            // overwritten.
            tempFile = BC.getTempFile("workflow" + System.currentTimeMillis() + ".jpg")

            // The parent folders are created before the file. An IOException is only logged, and
            // the capture intent is still started.
            tempFile!!.getParentFile().mkdirs()

            tempFile!!.createNewFile()

        } catch (e: IOException) {
            ILog.test(e.message)
            e.printStackTrace()
        }
        val uri: Uri
        //7.0及以上Uri和以前版本的不一样，所以这里要针对7.0及以上做出判断
        if (Build.VERSION.SDK_INT >= 24) {
            //通过FileProvider的方式获取URI，
            uri = FileProvider.getUriForFile(context, BC.getFileProviderName(context), tempFile!!)
            //得到FileProvider得到的uri就可以使用了，和一般的uri使用没区别
        } else {
            //7.0以下通过Uri的fromFile()可以直接把File类型变为Uri类型
            uri = Uri.fromFile(tempFile)
        }
        // The captured image is written to uri, and onActivityResult then reads it back through
        // tempFile.
        startActivityForResult(PicCropUtils.getCaptureIntent(uri), REQUEST_CODE_PIC);

    }

    fun showGallery() {

        // Lets the user pick only the remaining slots: with 4 images held, maxSelectable is 12 − 4
        // = 8.
        Matisse.from(this@WorkFlowInfoActivity)
                .choose(MimeType.ofImage())
                .countable(true)
                //选择的最大个数
                .maxSelectable(12-recordPicAdapter.uriList.size)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.5f)
                .theme(R.style.Matisse_Hx)
                .imageEngine(CGlideEngine())
                .forResult(REQUEST_CODE_CHOOSE)
    }

    /**
     * Callbacks from PicSelDialog. Each one checks permissions first and opens its source only if
     * they are already granted.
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
    fun lubanZip(filesPath: List<String>) {
        // Cleared so that counting starts from zero for this batch.
        files.clear()
        Luban.with(context).setTargetDir(BC.getPath().absolutePath)
                .load(filesPath)
                .ignoreBy(1000)
                .filter({ lubanpath ->
                    ILog.test("lubanpath  :  $lubanpath");
                    // The predicate returns false for empty paths and for paths ending in .gif,
                    // ignoring case.
                    !(TextUtils.isEmpty(lubanpath) ||
                            lubanpath.toLowerCase().endsWith(".gif"))
                })
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(file: File) {
                        ILog.test("position:    " + file.absolutePath + "--")
                        files.add(file)
                        // Uploading starts only when the successes equal the number of inputs. For
                        // 3 paths, the third onSuccess triggers upFile.
                        if (files.size == filesPath.size) {
                            upFile(files)
                        }

                    }

                    override fun onError(e: Throwable) {

                        ILog.test(e.message)
                        // An error only hides the loading indicator. The success count then cannot
                        // reach the input count, so nothing is uploaded or submitted.
                        hideLoading()
                    }

                })
                .launch()
    }
    /**
     * 多图上传
     */
    private fun upFile(files: List<File>) {
        // paths counts successful uploads; pics keeps their server paths in completion order,
        // which may differ from the file order.
        var  paths = ArrayList<String>()
        pics.clear()
        for (i in files.indices) {
            val params = files[i]
            // Each file goes in its own request as a multipart part named "file", with a null
            // media type.
            val fileBody = RequestBody.create(null, params)
            val part = MultipartBody.Part.createFormData("file", params.name, fileBody)
            HttpC.req(HttpC.createApi().uploadOrder(part),object :Respo<UpFileBean>{
                override fun suc(t: UpFileBean, code: Int) {

                    paths.add(t.data.fullFilePath)
                   pics.add(CustomerAgreentBean.DataBean(t.data.fullFilePath, ""))
                    // The last upload to succeed triggers submit. With 3 files, the third success
                    // calls it.
                    if (paths.size == files.size) {
                        submit()
                    }
                }

                override fun def(msg: String, code: Int) {
                    // A failed upload clears the collected paths, and that failure never adds to
                    // paths. When its file was the last one counted, submit is not called for this
                    // batch.
                    pics.clear()
                    IToast.show(msg)
                }


            })



        }


    }


}
