/*
 * Describes the app's HTTP calls to its back end as one Retrofit interface, covering login and
 * account, shared files, customers, orders, payments, delivery, invoices, staff, products,
 * uploads, after-sale, training and approval workflows. Retrofit turns each annotated method into
 * a request at runtime. It fills the path, query string, form fields, multipart parts or JSON body
 * from the arguments. Each method returns an RxJava Observable that emits the response parsed into
 * the bean named in its return type. The interface holds no state, and its methods need no
 * particular call order.
 */
package com.norvovel.berp.net

import com.norvovel.berp.bean.AddCustomerBean
import com.norvovel.berp.bean.AfterSaleGetBean
import com.norvovel.berp.bean.AfterSaleListBean
import com.norvovel.berp.bean.AfterSaleMessageBean
import com.norvovel.berp.bean.AgentListBean
import com.norvovel.berp.bean.AnnouncemenDetailBean
import com.norvovel.berp.bean.AnnouncementListBean
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.CategoryListBean
import com.norvovel.berp.bean.ClassificationListBean
import com.norvovel.berp.bean.CourseInfoBean
import com.norvovel.berp.bean.CourseListBean
import com.norvovel.berp.bean.CustomerAgreenmentListBean
import com.norvovel.berp.bean.CustomerAgreentBean
import com.norvovel.berp.bean.CustomerInfoBean
import com.norvovel.berp.bean.CustomerListBean
import com.norvovel.berp.bean.DeliverBean
import com.norvovel.berp.bean.DeliverListBean
import com.norvovel.berp.bean.DepartmentListBean
import com.norvovel.berp.bean.DeviceTokenBean
import com.norvovel.berp.bean.HaveTestBean
import com.norvovel.berp.bean.InvoiceInfoBean
import com.norvovel.berp.bean.InvoiceListBean
import com.norvovel.berp.bean.KnowledgeListBean
import com.norvovel.berp.bean.LoginBean
import com.norvovel.berp.bean.LogisticsListBean
import com.norvovel.berp.bean.ManufacturerInfoBean
import com.norvovel.berp.bean.MenuWorkFlowBean
import com.norvovel.berp.bean.NoticeMessageBean
import com.norvovel.berp.bean.OldOrderInfoBean
import com.norvovel.berp.bean.OldOrderListBean
import com.norvovel.berp.bean.OrderDeliverInfoBean
import com.norvovel.berp.bean.OrderDeliverListBean
import com.norvovel.berp.bean.OrderGetBean
import com.norvovel.berp.bean.OrderInvoiceBean
import com.norvovel.berp.bean.OrderListBean
import com.norvovel.berp.bean.OrderOutListBean
import com.norvovel.berp.bean.OrderPayListBean
import com.norvovel.berp.bean.OutEditListBean
import com.norvovel.berp.bean.PayInfoBean
import com.norvovel.berp.bean.Product2ListBean
import com.norvovel.berp.bean.ProductInfoBean
import com.norvovel.berp.bean.ProductListBean
import com.norvovel.berp.bean.ReadNumBean
import com.norvovel.berp.bean.ReceivListBean
import com.norvovel.berp.bean.RecordListBean
import com.norvovel.berp.bean.RecycleListBean
import com.norvovel.berp.bean.RemindDayBean
import com.norvovel.berp.bean.RemindListBean
import com.norvovel.berp.bean.ReqChangeProductBean
import com.norvovel.berp.bean.ReqConfirmOrderBean
import com.norvovel.berp.bean.ServiceListBean
import com.norvovel.berp.bean.ShareFileRecyclerResBean
import com.norvovel.berp.bean.ShareFileTitleBean
import com.norvovel.berp.bean.ShareInfoMainBean
import com.norvovel.berp.bean.ShareInoItemBean
import com.norvovel.berp.bean.ShareTableHeadBean
import com.norvovel.berp.bean.UpFileBean
import com.norvovel.berp.bean.UpFilesBean
import com.norvovel.berp.bean.UpWorkFlowBean
import com.norvovel.berp.bean.UserInfoBean
import com.norvovel.berp.bean.UserTreeBean
import com.norvovel.berp.bean.VCodeBean
import com.norvovel.berp.bean.WorkFlowInfoBean
import com.norvovel.berp.bean.WorkFlowSettingBean
import com.norvovel.berp.bean.WorkFlowSettingFormBean
import com.norvovel.berp.bean.WorkFlowSettingListBean
import com.norvovel.berp.bean.WorkListBean
import com.norvovel.berp.bean.WorkLogReplayBean
import com.norvovel.berp.bean.WorklogListBean

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface Apis {

    //    /mo/v1/login/manufacturer
    @FormUrlEncoded
    @POST("/mo/v1/login/manufacturer")
    fun login(@Field("account") account: String,
              @Field("password") password: String): Observable<LoginBean>

    //    /mo/v1/logout/manufacturer
    @FormUrlEncoded
    @POST("/mo/v1/logout/manufacturer")
    fun logout(@Field("account") account: String): Observable<BaseResponse>

    //    扫码登录PC端
    //    /mo/v1/login/QRCodeLoginPC
    @GET("/mo/v1/login/QRCodeLoginPC")
    fun QRCodeLoginPC(
            @Query("qrCode") qrCode: String?,
            @Query("token") token: String?
    ): Observable<BaseResponse>

    //    获取经销商/品牌商注册
    //    /mo/v1/manufacturer/register
    @POST("/mo/v1/manufacturer/register")
    fun register(@Body json: HashMap<String, String>): Observable<BaseResponse>

    //    发送短信验证码
    //    /common/global/sms/verification/{mobile}
    @GET("/common/global/sms/verification/{mobile}")
    fun sendVcode(@Path("mobile") mobile: String): Observable<VCodeBean>

    //    短信验证码校验
    //    /common/global/sms/verification
    @FormUrlEncoded
    @POST("/common/global/sms/verification")
    fun checkVcode(
            @Field("messageId") messageId: String,
            @Field("code") code: String,
    ): Observable<BaseResponse>


    //    修改手机号
    //    /mo/v1/manufacturer/user/update/mobile
    @FormUrlEncoded
    @POST("mo/v1/manufacturer/user/update/mobile")
    fun changeMobile(
            @Field("mobile") mobile: String
    ): Observable<BaseResponse>

    //    设置头像
    //    /mo/v1/manufacturer/user/update/image
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/user/update/image")
    fun setHead(@Field("imageUrl") imageUrl: String): Observable<BaseResponse>

    //    更新设备推送token
    //    /mo/v1/manufacturer/user/update/device
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/user/update/device")
    fun deviceToken(
            @Field("deviceType") deviceType: String,
            @Field("deviceToken") deviceToken: String
    ): Observable<DeviceTokenBean>


    //    忘记密码
    //    /common/global/resetPassword
    @FormUrlEncoded
    @POST("/common/global/resetPassword")
    fun forgetPsd(
            @Field("mobile") pwd: String,
            @Field("messageId") messageId: String,
            @Field("code") code: String,
            @Field("pwdNew") pwdNew: String
    ): Observable<BaseResponse>

    //    修改密码
    //    /mo/v1/manufacturer/user/update/password
    @FormUrlEncoded
    @POST("mo/v1/manufacturer/user/update/password")
    fun changePsd(
            @Field("messageId") messageId: String,
            @Field("code") code: String,
            @Field("pwd") pwd: String,
            @Field("pwdNew") pwdNew: String
    ): Observable<BaseResponse>


    /**
     * 菜单
     */
    //    工作流
    //    /mo/v1/menu/workflow
    @GET("/mo/v1/menu/workflow")
    fun workflow(): Observable<MenuWorkFlowBean>

    /**
     * 共享资料
     */
    // 共享资料-共享信息集-列表查询
    // /mo/v1/sharedInfo/set/list
    @GET("/mo/v1/sharedInfo/set/list")
    fun sharedSetList(
            @Query("current") current: Int,
            @Query("limit") size: Int,
            @Query("search") search: String,
            ): Observable<ShareInfoMainBean>

    // 共享资料-共享信息集-删除共享信息集
    // /mo/v1/sharedInfo/set/delete
    @FormUrlEncoded
    @POST("/mo/v1/sharedInfo/set/delete")
    fun sharedSetDelete(
            @Field("id") id: String,
    ): Observable<BaseResponse>

    // 共享资料-共享信息集-详情查询
    // /mo/v1/sharedInfo/set/get
    @GET("/mo/v1/sharedInfo/set/get")
    fun sharedSetGet(
            @Query("id") id: String,
    ): Observable<AnnouncementListBean>

    // 共享资料-共享信息-列表查询
    // /mo/v1/sharedInfo/page
    @GET("/mo/v1/sharedInfo/page")
    fun sharedInfoList(
            @Query("current") current: Int,
            @Query("limit") size: Int,
            @Query("search") search: String,
            @Query("sharedInfoSetId") sharedInfoSetId: String
            ): Observable<ShareInoItemBean>

    // 共享资料-共享信息-列表查询
    // /mo/v1/sharedInfo/page
    @GET("/mo/v1/sharedInfo/page")
    fun sharedInfoList2(
            @Query("current") current: Int,
            @Query("limit") size: Int,
            @Query("search") search: String,
            @Query("sharedInfoSetId") sharedInfoSetId: String
            ): Observable<ShareInoItemBean>

    // 共享资料-共享信息项-获取树形结构层级数据
    @GET
    @Headers("token:YOUR_TOKEN")
    fun getVissibleData(
            @Url url: String,
            @Query("parentId") id: String
    ): Observable<ShareFileTitleBean>

    // 共享资料-共享信息项-获取表格模版头
    @GET("/mo/v1/sharedInfo/type/table/head")
    fun sharedTableHead(@Query("sharedInfoSetId") sharedInfoSetId: String): Observable<ShareTableHeadBean>

    // 共享资料-共享信息项-新增表格模版头
    // /mo/v1/sharedInfo/type/table/add
    @POST("/mo/v1/sharedInfo/type/table/add")
    fun sharedTableAdd(
            @Body name: MutableList<ShareTableHeadBean.DataDTO>
    ): Observable<BaseResponse>

    // 共享资料-共享信息项-修改表格模版头
    // /mo/v1/sharedInfo/type/table/update
    @POST("/mo/v1/sharedInfo/type/table/update")
    fun sharedTableUpdate(
            @Body name: MutableList<ShareTableHeadBean.DataDTO>
    ): Observable<BaseResponse>

    // 共享资料-共享信息项-删除表格模版头
    // /mo/v1/sharedInfo/type/table/delete
    @FormUrlEncoded
    @POST("/mo/v1/sharedInfo/type/table/delete")
    fun sharedTableDelete(
            @Field("id") id: String,
    ): Observable<BaseResponse>

    // 共享资料-共享信息项-删除文件
    // /mo/v1/sharedInfo/type/file/delete
    @FormUrlEncoded
    @POST("/mo/v1/sharedInfo/type/file/delete")
    fun sharedFileDelete(
            @Field("id") id: String,
    ): Observable<BaseResponse>


    // 共享资料-共享信息项-删除文本
    // /mo/v1/sharedInfo/type/text/delete
    @FormUrlEncoded
    @POST("/mo/v1/sharedInfo/type/text/delete")
    fun sharedTextDelete(
            @Field("id") id: String,
    ): Observable<BaseResponse>

    // 共享资料-回收站列表
    @GET("")
    @Headers("token:YOUR_TOKEN")
    fun showRecycle(
            @Url url: String,
            @Query("folderId") folderId: String,
            @Query("dataName") dataName: String
    ): Observable<RecycleListBean>

    // 共享资料-回收站还原
    @GET("")
    @Headers("token:YOUR_TOKEN")
    fun recycleBinRestore(
            @Url url: String,
            @Query("sourceId") sourceId: String,
    ): Observable<BaseResponse>

    // 共享资料-移入回收站
    @POST
    @Headers("token:YOUR_TOKEN")
    fun throwInTheTrash(
            @Url url: String,
            @Body name: ShareFileRecyclerResBean,
    ): Observable<BaseResponse>


    /**
     * 1-首页
     */
    //    获取当前用户信息
    //    /mo/v1/manufacturer/manufacturerUserInfo
    @GET("/mo/v1/manufacturer/manufacturerUserInfo")
    fun manufacturerUserInfo(): Observable<UserInfoBean>

    //    首页计数
    //    /mo/v1/manufacturer/homePageCounter
    @GET("/mo/v1/manufacturer/homePageCounter")
    fun readNum(): Observable<ReadNumBean>

    /**
     * 2.设置
     */

    //    2.1.3、修改密码
    //    /mo/v1/manufacturer/user/update/password/admin
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/user/update/password/admin")
    fun changeUserPsd(
            @Field("manufacturerUserId") pwd: String,
            @Field("pwdNew") pwdNew: String
    ): Observable<BaseResponse>


    //    2.1.5、修改厂商用户信息
//    /mo/v1/manufacturer/user/update
    @POST("/mo/v1/manufacturer/user/update")
    fun userUpdate(@Body json: HashMap<String, Any>): Observable<BaseResponse>

    //    2.1.6、头像上传
    //    /mo/v1/manufacturer/user/picture/upload
    @Multipart
    @POST("/mo/v1/manufacturer/user/picture/upload")
    fun uploadUser(@Part file: MultipartBody.Part): Observable<UpFileBean>


    /**
     *  2.2、客户联系人管理
     */

    //    联系人列表查询
    //    /mo/v1/customer/contacts/list
    @GET("/mo/v1/customer/contacts/list")
    fun contactsList(
            @Query("id") current: String
    ): Observable<ReceivListBean>

    //    联系人新增
    //    /mo/v1/customer/contacts/add
    @FormUrlEncoded
    @POST("/mo/v1/customer/contacts/add")
    fun contactsAdd(
            @Field("id") id: String,
            @Field("name") name: String,
            @Field("mobile") mobile: String,
            @Field("remark") remark: String,
    ): Observable<BaseResponse>

    //    联系人修改
    //    /mo/v1/customer/contacts/update
    @FormUrlEncoded
    @POST("/mo/v1/customer/contacts/update")
    fun contactsChange(
            @Field("name") name: String,
            @Field("mobile") mobile: String,
            @Field("remark") address: String,
            @Field("id") id: String,
    ): Observable<BaseResponse>

    //    联系人删除
    //    /mo/v1/customer/contacts/delete
    @FormUrlEncoded
    @POST("/mo/v1/customer/contacts/delete")
    fun contactsDelete(
            @Field("id") account: String,
    ): Observable<BaseResponse>


    /**
     *  2.3、客户收货地址管理
     */

    //    收货地址列表查询
    //    /mo/v1/customer/receiving/list
    @GET("/mo/v1/customer/receiving/list")
    fun receivingList(
            @Query("id") current: String
    ): Observable<ReceivListBean>

    //    收货地址新增
    //    /mo/v1/customer/receiving/add
    @FormUrlEncoded
    @POST("/mo/v1/customer/receiving/add")
    fun receivingAdd(
            @Field("id") id: String,
            @Field("name") name: String,
            @Field("mobile") mobile: String,
            @Field("address") address: String,
    ): Observable<BaseResponse>

    //    收货地址修改
    //    /mo/v1/customer/receiving/update
    @FormUrlEncoded
    @POST("/mo/v1/customer/receiving/update")
    fun receivingChange(
            @Field("name") name: String,
            @Field("mobile") mobile: String,
            @Field("address") address: String,
            @Field("id") id: String,
    ): Observable<BaseResponse>

    //    收货地址删除
    //    /mo/v1/customer/receiving/delete
    @FormUrlEncoded
    @POST("/mo/v1/customer/receiving/delete")
    fun receivingDelete(
            @Field("id") account: String,
    ): Observable<BaseResponse>


    /**
     *  2.5、客户服务选项
     */

    //    服务选项列表查询
    //    /mo/v1/customer/service/list
    @GET("/mo/v1/customer/service/list")
    fun serviceList(
            @Query("id") current: String
    ): Observable<ServiceListBean>

    //    服务选项新增
    //    /mo/v1/customer/service/add
    @FormUrlEncoded
    @POST("/mo/v1/customer/service/add")
    fun serviceAdd(
            @Field("id") id: String,
            @Field("content") content: String,
            @Field("imageUrl") list: String,
    ): Observable<BaseResponse>


    //    服务选项删除
    //    /mo/v1/customer/service/delete
    @FormUrlEncoded
    @POST("/mo/v1/customer/service/delete")
    fun serviceDelete(
            @Field("id") account: String,
    ): Observable<BaseResponse>


    /**
     *  2.6、客户协议流水管理
     */

    //    协议列表查询
    //    /mo/v1/customer/agreement/list
    @GET("/mo/v1/customer/agreement/list")
    fun agreementList(
            @Query("id") current: String
    ): Observable<CustomerAgreenmentListBean>

    //    协议新增
    //    /mo/v1/customer/agreement/add
    @POST("/mo/v1/customer/agreement/add")
    fun agreementAdd(
            @Body json: CustomerAgreentBean
    ): Observable<BaseResponse>

    //    协议修改
    //    /mo/v1/customer/agreement/update
    @POST("/mo/v1/customer/agreement/update")
    fun agreementChange(
            @Body json: CustomerAgreentBean
    ): Observable<BaseResponse>


    //    协议删除
    //    /mo/v1/customer/agreement/delete
    @FormUrlEncoded
    @POST("/mo/v1/customer/agreement/delete")
    fun agreementDelete(
            @Field("id") account: String,
    ): Observable<BaseResponse>


    /**
     *  2.7、物流公司配置
     */
//    物流公司列表
//    /mo/v1/manufacturer/logistics/list
    @GET("/mo/v1/manufacturer/logistics/list")
    fun logisticsList(): Observable<ReceivListBean>

    //    物流公司新增
    //    /mo/v1/manufacturer/logistics/add
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/logistics/add")
    fun logisticsAdd(
            @Field("name") account: String,
    ): Observable<BaseResponse>

    //    物流公司修改
    //    /mo/v1/manufacturer/logistics/update
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/logistics/update")
    fun logisticsUpdate(
            @Field("id") id: String,
            @Field("name") name: String,
    ): Observable<BaseResponse>

    //    物流公司删除
    //    /mo/v1/manufacturer/logistics/delete
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/logistics/delete")
    fun logisticstDelete(
            @Field("id") account: String,
    ): Observable<BaseResponse>


    /**
     *  2.8、开票配置
     */
//    配置开票内容列表
//    /mo/v1/manufacturer/invoice/content/list
    @GET("/mo/v1/manufacturer/invoice/content/list")
    fun invoiceList(): Observable<ReceivListBean>

    //    配置开票内容新增
    //    /mo/v1/manufacturer/invoice/content/add
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/invoice/content/add")
    fun invoiceAdd(
            @Field("invoiceContent") name: String,
            @Field("explain") explain: String,
    ): Observable<BaseResponse>

    //    配置开票内容修改
    //    /mo/v1/manufacturer/invoice/content/update
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/invoice/content/update")
    fun invoiceUpdate(
            @Field("id") id: String,
            @Field("invoiceContent") name: String,
            @Field("explain") explain: String,
    ): Observable<BaseResponse>

    //    配置开票内容删除
    //    /mo/v1/manufacturer/invoice/content/delete
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/invoice/content/delete")
    fun invoiceDelete(
            @Field("id") id: String,
    ): Observable<BaseResponse>


    //    配置开票内容详情查询
    //    /mo/v1/manufacturer/invoice/content/get
    @GET("/mo/v1/manufacturer/invoice/content/get")
    fun invoiceGet(
            @Query("id") id: String,
    ): Observable<DepartmentListBean>


    /**
     *  2.9、开票收件人管理
     */
//    开票收件人列表查询
//    /mo/v1/manufacturer/invoice/receiving/list
    @GET("/mo/v1/manufacturer/invoice/receiving/list")
    fun invoiceReceivingList(): Observable<ReceivListBean>

    //    开票收件人新增
    //    /mo/v1/manufacturer/invoice/receiving/add
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/invoice/receiving/add")
    fun invoiceReceivingAdd(
            @Field("name") name: String,
            @Field("mobile") mobile: String,
            @Field("address") address: String,
    ): Observable<BaseResponse>

    //    开票收件人修改
    //    /mo/v1/manufacturer/invoice/receiving/update
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/invoice/receiving/update")
    fun invoiceReceivingChange(
            @Field("name") name: String,
            @Field("mobile") mobile: String,
            @Field("address") address: String,
            @Field("id") id: String,
    ): Observable<BaseResponse>

    //    开票收件人删除
    //    /mo/v1/manufacturer/invoice/receiving/delete
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/invoice/receiving/delete")
    fun invoiceReceivingDelete(
            @Field("id") account: String,
    ): Observable<BaseResponse>

    /**
     *  9、登录管理
     */
    // 登录管理
    //    /mo/v1/login/log/list
    @GET("/mo/v1/login/log/list")
    fun loginList(
            @Query("current") current: Int,
            @Query("size") size: Int,
    ): Observable<DepartmentListBean>


    /**
     *  5、部门与角色管理
     */
    // 5.1 部门管理
    //    /mo/v1/manufacturer/department/list
    @GET("/mo/v1/manufacturer/department/list")
    fun departmentList(
            @Query("current") current: Int,
            @Query("size") size: Int,
    ): Observable<DepartmentListBean>


    // 5.1 部门管理新增
    //    /mo/v1/manufacturer/department/add
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/department/add")
    fun departmentAdd(
            @Field("manufacturerDepartmentName") account: String,
    ): Observable<BaseResponse>

    // 5.1 部门管理修改
    //    /mo/v1/manufacturer/department/update
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/department/update")
    fun departmentUpdate(
            @Field("manufacturerDepartmentId") id: String,
            @Field("manufacturerDepartmentName") name: String,
    ): Observable<BaseResponse>

    // 5.1 部门管理删除
    //    /mo/v1/manufacturer/department/delete
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/department/delete")
    fun departmentDelete(
            @Field("manufacturerDepartmentId") account: String,
    ): Observable<BaseResponse>


    // 5.2 角色管理
    //    /mo/v1/manufacturer/role/list
    @GET("/mo/v1/manufacturer/role/list")
    fun roleList(
            @Query("current") current: Int,
            @Query("size") size: Int,
    ): Observable<DepartmentListBean>

    // 5.2 角色管理新增
    //    /mo/v1/manufacturer/role/add
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/role/add")
    fun roleAdd(
            @Field("manufacturerRoleName") name: String,
            @Field("explain") explain: String,
            @Field("manufacturerDepartmentId") departmentId: String
    ): Observable<BaseResponse>

    // 5.2 角色管理修改
    //    /mo/v1/manufacturer/role/update
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/role/update")
    fun roleUpdate(
            @Field("manufacturerRoleId") id: String,
            @Field("manufacturerRoleName") name: String,
            @Field("explain") explain: String,
            @Field("manufacturerDepartmentId") departmentId: String
    ): Observable<BaseResponse>

    // 5.2 角色管理删除
    //    /mo/v1/manufacturer/role/delete
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/role/delete")
    fun roleDelete(
            @Field("manufacturerRoleId") account: String,
    ): Observable<BaseResponse>

    /**
     *  6、会员等级管理
     */
    //    会员等级列表
    //    /mo/v1/customer/level/list
    @GET("/mo/v1/customer/level/list")
    fun levelList(): Observable<CategoryListBean>

    //    会员等级新增
    //    /mo/v1/customer/level/add
    @FormUrlEncoded
    @POST("/mo/v1/customer/level/add")
    fun levelAdd(
            @Field("name") account: String,
    ): Observable<BaseResponse>

    //    会员等级修改
    //    /mo/v1/customer/level/update
    @FormUrlEncoded
    @POST("/mo/v1/customer/level/update")
    fun levelChange(
            @Field("name") name: String,
            @Field("id") id: String,
    ): Observable<BaseResponse>

    //    会员等级删除
    //    /mo/v1/customer/level/delete
    @FormUrlEncoded
    @POST("/mo/v1/customer/level/delete")
    fun levelDelete(
            @Field("id") account: String,
    ): Observable<BaseResponse>


    /**
     *  6.1、支付方式配置
     */
//    配置支付方式列表查询
//    /mo/v1/manufacturer/payment/list
    @GET("/mo/v1/manufacturer/payment/list")
    fun paymentList(): Observable<ReceivListBean>

    //    配置支付方式新增
    //    /mo/v1/manufacturer/payment/add
    @POST("/mo/v1/manufacturer/payment/add")
    fun paymentAdd(@Body json: HashMap<String, Any>): Observable<BaseResponse>

    //    配置支付方式修改
    //    /mo/v1/manufacturer/payment/update
    @POST("/mo/v1/manufacturer/payment/update")
    fun paymentUpdate(@Body json: HashMap<String, Any>): Observable<BaseResponse>

    //    配置支付方式删除
    //    /mo/v1/manufacturer/payment/delete
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/payment/delete")
    fun paymentDelete(
            @Field("id") account: String,
    ): Observable<BaseResponse>


    /**
     *  3.客户管理
     */
//    客户列表查询
    @GET("/mo/v1/customer/list")
    fun customerList(
            @Query("scope") scope: String,
            @Query("categoryId") categoryId: String? = null,
            @Query("status") status: String? = null,
            @Query("levelId") levelId: String? = null,
            @Query("current") current: Int,
            @Query("size") size: Int,
            @Query("search") search: String?,
    ): Observable<CustomerListBean>

    /**
     * Pages through customers on the list/sign path. Unlike customerList, search is non-null here,
     * so every caller must pass a value and it always appears in the query string. This method
     * sends no scope, category, status or level filter.
     */
    @GET("/mo/v1/customer/list/sign")
    fun customerSignList(
            @Query("current") current: Int,
            @Query("size") size: Int,
            @Query("search") search: String,
    ): Observable<CustomerListBean>

    //    添加客户
    @POST("/mo/v1/customer/add")
    fun addCustomer(@Body json: HashMap<String, Any>): Observable<AddCustomerBean>

    //    修改客户
    @POST("/mo/v1/customer/update")
    fun updateCustomer(@Body json: HashMap<String, Any>): Observable<AddCustomerBean>


    //    查询客户个人信息
    @FormUrlEncoded
    @POST("/mo/v1/customer/get")
    fun getCustomer(
            @Field("id") account: String,
    ): Observable<CustomerInfoBean>


    //    客户文件上传
    @Multipart
    @POST("/mo/v1/customer/upload")
    fun uploadCustomer(@Part file: MultipartBody.Part?): Observable<UpFileBean>

//    查询会员类别列表
    @GET("/mo/v1/customer/category/list")
    fun categoryList(): Observable<CategoryListBean>

    /**
     * Only the form key "id" reaches the server. The Kotlin parameter name has no effect on the
     * request. Renaming the parameter is harmless, but changing the annotation string changes what
     * the server receives.
     */
    @FormUrlEncoded
    @POST("/mo/v1/customer/category/delete")
    fun categoryDelete(
            @Field("id") account: String,
    ): Observable<BaseResponse>

    /**
     * Arguments are positional and both are Strings. A caller that swaps name and id still
     * compiles but sends the id as the new name, so keep call sites in the name-then-id order
     * declared here.
     */
    @FormUrlEncoded
    @POST("/mo/v1/customer/category/update")
    fun categoryChange(
            @Field("name") name: String,
            @Field("id") id: String,
    ): Observable<BaseResponse>

    @FormUrlEncoded
    @POST("/mo/v1/customer/category/add")
    fun categoryAdd(
            @Field("name") account: String,
    ): Observable<BaseResponse>

//    查询联系提醒
//    /mo/v1/customer/remind/get
    @GET("/mo/v1/customer/remind/get")
    fun remindGet(): Observable<RemindDayBean>

    //    联系提醒接口
//    /mo/v1/customer/remind/list
    @GET("/mo/v1/customer/remind/list")
    fun remindList(@Query("status") status: String, @Query("search") search: String
    ): Observable<RemindListBean>


    //    联系提醒设置
//    /mo/v1/customer/remind/set
    @FormUrlEncoded
    @POST("/mo/v1/customer/remind/set")
    fun remindSet(@Field("orderIntervalDay") day: String
    ): Observable<BaseResponse>

//    消息提醒列表
//    /mo/v1/message/list

    @GET("/mo/v1/message/list")
    fun noticeMessageList(
            @Query("current") current: Int,
            @Query("size") size: Int,
    ): Observable<NoticeMessageBean>


//    消息未读数
//    /mo/v1/message/unread
    @GET("/mo/v1/message/unread")
    fun noticeMessageUnread(): Observable<NoticeMessageBean>

    //    消息已读
//    /mo/v1/message/list
    @POST("/mo/v1/message/list")
    fun noticeMessageAllRead(): Observable<NoticeMessageBean>

    // 公告列表
    // /mo/v1/company/notice/list
    @GET("/mo/v1/company/notice/list")
    fun noticeList(
            @Query("current") current: Int,
            @Query("limit") size: Int,
            @Query("search") search: String,
    ): Observable<AnnouncementListBean>

    // 工作日志
    // /mo/v1/company/worklog/page
    @GET("/mo/v1/company/worklog/page")
    fun worklogList(
            @Query("current") current: Int,
            @Query("limit") size: Int,
            @Query("catagory") catagory: String,
    ): Observable<WorklogListBean>


    // 公告删除
    //    /mo/v1/company/notice/delete
    @FormUrlEncoded
    @POST("/mo/v1/company/notice/delete")
    fun noticeDelete(
            @Field("id") id: String,
    ): Observable<BaseResponse>

    // 公告详情
    //    /mo/v1/company/notice/get
    @GET("/mo/v1/company/notice/get")
    fun noticeGet(
            @Query("id") id: String,
    ): Observable<AnnouncemenDetailBean>

    // 工作日志详情
    //    /mo/v1/company/worklog/get
    @GET("/mo/v1/company/worklog/get")
    fun worklogGet(
            @Query("id") id: String,
    ): Observable<AnnouncementListBean>

    // 评论列表
    //    /mo/v1/company/worklog/replyList
    @GET("/mo/v1/company/worklog/replyList")
    fun worklogReplayList(
            @Query("id") id: String
    ): Observable<WorkLogReplayBean>

    // 新增评论
    //    /mo/v1/company/worklog/addReply
    @FormUrlEncoded
    @POST("/mo/v1/company/worklog/addReply")
    fun workLogAddReplay(
            @Field("id") id: String,
            @Field("replyContent") replyContent: String,
            @Field("atUserId") atUserId: String
    ): Observable<BaseResponse>

    // 修改工作日志
    //    /mo/v1/company/worklog/update
    @FormUrlEncoded
    @POST("/mo/v1/company/worklog/update")
    fun workLogUpdate(
            @Field("id") id: String,
            @Field("summary") summary: String,
            @Field("plan") plan: String
    ): Observable<BaseResponse>

    // 新增工作日志
    //    /mo/v1/company/worklog/add
    @FormUrlEncoded
    @POST("/mo/v1/company/worklog/add")
    fun workLogAdd(
            @Field("summary") summary: String,
            @Field("plan") plan: String
    ): Observable<BaseResponse>

    // 工作日志回复列表
    //    /mo/v1/company/worklog/reply/page
    @GET("/mo/v1/company/worklog/reply/page")
    fun worklogReList(
            @Query("current") current: Int,
            @Query("limit") size: Int,
    ): Observable<WorklogListBean>

    // 公告新增
    //    /mo/v1/company/notice/add
    @FormUrlEncoded
    @POST("/mo/v1/company/notice/add")
    fun noticeAdd(
            @Field("content") content: String,
            @Field("imageUrl") imageUrl: String,
            @Field("customerIdList") customerIdList: List<String>,
            @Field("idList") idList: List<String>
    ): Observable<BaseResponse>

    // 外部公告列表
    //    /mo/v1/company/notice/out/page
    @GET("/mo/v1/company/notice/out/page")
    fun noticeOutList(
            @Query("current") current: Int,
            @Query("limit") size: Int,
            @Query("search") search: String,
    ): Observable<AnnouncementListBean>

    // 外部公告删除
    //    /mo/v1/company/notice/out/delete
    @FormUrlEncoded
    @POST("/mo/v1/company/notice/out/delete")
    fun noticeOutDelete(
            @Field("id") id: String,
    ): Observable<BaseResponse>

    // 外部公告详情
    //    /mo/v1/company/notice/out/get
    @GET("/mo/v1/company/notice/out/get")
    fun noticeOutGet(
            @Query("id") id: String,
    ): Observable<AnnouncemenDetailBean>


    /**
     *  4.1 订单列表
     */

    //    查询订单列表
//    /mo/v1/order/list
    @GET("mo/v1/order/list")
    fun orderList(
            @Query("current") current: Int?,
            @Query("size") size: Int?,
            @Query("startDateStr") startDateStr: String,
            @Query("endDateStr") endDateStr: String,
            @Query("search") search: String,
    ): Observable<OldOrderListBean>

    //    销售订单列表
//    /mo/v1/order/list
    @GET("/mo/v1/order/list")
    fun saleOrderList(
            @Query("current") current: Int,
            @Query("size") size: Int,
            @Query("status") status: String,
            @Query("customerId") customerId: String,
            @Query("search") search: String,
    ): Observable<OrderListBean>

    //    查询订单详情
//    /mo/v1/order/get
    @GET("mo/v1/order/get")
    fun orderInfo(@Query("id") cloudProductId: String): Observable<OldOrderInfoBean>


    //    查询外部订单详情
    //    /mo/v1/order/out/getOrderOutVO
    @POST("/mo/v1/order/out/getOrderOutVO")
    fun getOrderOutVO(@Query("orderOutId") id: String): Observable<OutEditListBean>

    //    订单确认
    //    /mo/v1/order/comfirm
    @POST("/mo/v1/order/comfirm")
    fun comfirmOrder(
            @Body jsonBean: ReqConfirmOrderBean
    ): Observable<BaseResponse>

    //    取消订单
    //    /mo/v1/order/cancel
    @FormUrlEncoded
    @POST("/mo/v1/order/cancel")
    fun cancelOrder(
            @Field("orderId") orderid: String
    ): Observable<BaseResponse>

    // 查看订单详情
//    /mo/v1/order/get
    @GET("/mo/v1/order/get")
    fun getOrderInfo(
            @Query("id") id: String
    ): Observable<OrderGetBean>

    /**
     *  4.2 创建订单
     *  4.2.1 创建业务订单
     */
    //    创建业务订单
//    /mo/v1/order/add
    @POST("/mo/v1/order/add")
    fun orderAdd(
            @Body json: HashMap<String, Any>
    ): Observable<BaseResponse>

    /**
     *  4.3 外部订单列表查询
     */
//    外部订单列表查询
//    /mo/v1/order/out/listVO
    @GET("/mo/v1/order/out/listVO")
    fun orderOutList(@Query("orderId") id: String): Observable<OrderOutListBean>

    /**
     *  4.4 创建外部订单
     */
//    创建外部订单
//    /mo/v1/order/out/add

    @POST("/mo/v1/order/out/add")
    fun orderOutAdd(
            @Body json: HashMap<String, Any>
    ): Observable<BaseResponse>

    /**
     *  4.6 订单支付信息
     */
    @GET("/mo/v1/order/pay/list")
    fun orderPayInfo(@Query("id") id: String): Observable<PayInfoBean>

    //    编辑外部订单
//    /mo/v1/order/out/update
    @POST("/mo/v1/order/out/update")
    fun orderOutUpdata(
            @Body json: HashMap<String, Any>
    ): Observable<BaseResponse>

    /**
     *  4.7 支付列表
     */
//    支付列表
//    /mo/v1/order/pay/list
    @GET("/mo/v1/order/pay/list")
    fun orderPayList(@Query("id") id: String): Observable<OrderPayListBean>

    /**
     *  4.8 添加支付记录接口
     */
//    添加支付记录接口
//    /mo/v1/order/pay/add
    @POST("/mo/v1/order/pay/add")
    fun orderPayAdd(
            @Body json: HashMap<String, Any>
    ): Observable<BaseResponse>

    /**
     *  4.9 编辑支付记录接口
     */
//    编辑支付记录接口
//    /mo/v1/order/pay/update
    @POST("/mo/v1/order/pay/update")
    fun orderPayUpdate(
            @Body json: HashMap<String, Any>
    ): Observable<BaseResponse>

    //    确认支付记录
//    /mo/v1/order/pay/confirm
    @FormUrlEncoded
    @POST("/mo/v1/order/pay/confirm")
    fun confirmPayOrder(
            @Field("id") orderid: String
    ): Observable<BaseResponse>


    /**
     *  4.10 发货物流接口
     */
//    发货物流列表接口
//    /mo/v1/order/deliver/list
    @GET("/mo/v1/order/deliver/list")
    fun deliverList(@Query("orderId") orderId: String): Observable<DeliverListBean>

    /**
     * Posts a DeliverBean.DataBean as the JSON body to the same path that orderDeliverAdd uses
     * with a map. The field names the converter writes for that bean decide what the server
     * receives.
     */
    @POST("/mo/v1/order/deliver/add")
    fun addDeliver(@Body jsonBean: DeliverBean.DataBean): Observable<BaseResponse>

    /**
     * Typed counterpart of orderDeliverUpdate. It uses the same update path, but the body is a
     * serialized DeliverBean.DataBean rather than a map, and the reply is read only as a
     * BaseResponse.
     */
    @POST("/mo/v1/order/deliver/update")
    fun updateDeliver(@Body jsonBean: DeliverBean.DataBean): Observable<BaseResponse>

    //    订单确认接口
//    /pc/order/comfirm
    @POST("/pc/order/comfirm")
    fun orderSure(
            @Body json: HashMap<String, Any>
    ): Observable<BaseResponse>

    //    订单确认接口
//    /pc/order/confirm
    @POST("/pc/order/confirm")
    fun confirmOrder(
            @Body json: HashMap<String, Any>
    ): Observable<BaseResponse>

    /**
     *  5.添加发票
     */
    //    发票填写
//    /mo/v1/finance/invoice/add
    @POST("/mo/v1/finance/invoice/add")
    fun takeInvoice(
            @Body bean: OrderInvoiceBean
    ): Observable<BaseResponse>

    //    发货列表
//    /mo/v1/order/deliver/list
    @GET("/mo/v1/order/deliver/list")
    fun orderDeliverList(
            @Query("orderId") id: String
    ): Observable<OrderDeliverListBean>

    //    发货详情
//    /mo/v1/order/deliver/get
    @GET("/mo/v1/order/deliver/get")
    fun orderDeliverGet(
            @Query("orderDeliverId") id: String
    ): Observable<OrderDeliverInfoBean>

    //    新增发货
//    /mo/v1/order/deliver/add
    @POST("/mo/v1/order/deliver/add")
    fun orderDeliverAdd(
            @Body json: HashMap<String, Any>
    ): Observable<BaseResponse>

    //    修改发货
//    /mo/v1/order/deliver/update
    @POST("/mo/v1/order/deliver/update")
    fun orderDeliverUpdate(
            @Body json: HashMap<String, Any>
    ): Observable<BaseResponse>

    //    查询发票记录列表
//    /mo/v1/finance/invoice/list
    @GET("/mo/v1/finance/invoice/list")
    fun invoiceList(
            @Query("current") current: Int,
            @Query("size") size: Int,
            @Query("status") status: String,
            @Query("searchType") searchType: String,
            @Query("search") search: String
    ): Observable<InvoiceListBean>

    //    发票记录详情
//    /mo/v1/finance/invoice/get
    @GET("/mo/v1/finance/invoice/get")
    fun getInvoice(
            @Query("id") id: String
    ): Observable<InvoiceInfoBean>


    //    取消发票
//    /mo/v1/finance/invoice/cancel
    @FormUrlEncoded
    @POST("/mo/v1/finance/invoice/cancel")
    fun cancelInvoice(
            @Field("id") orderid: String
    ): Observable<BaseResponse>


    //    确认发票
//    /mo/v1/finance/invoice/confirm
    @FormUrlEncoded
    @POST("/mo/v1/finance/invoice/confirm")
    fun surelInvoice(
            @Field("id") orderid: String
    ): Observable<BaseResponse>

    //     获取厂商信息
//    /mo/v1/manufacturer/manufacturer
    @GET("/mo/v1/manufacturer/manufacturer")
    fun manufacturer(): Observable<ManufacturerInfoBean>

    //     修改厂商信息
//    /mo/v1/manufacturer/manufacturer/update
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/manufacturer/update")
    fun manufacturerUpdate(
            @Field("name") name: String,
            @Field("mobile") mobile: String,
            @Field("systemName") systemName: String,
            @Field("contactPerson") contactPerson: String,
    ): Observable<BaseResponse>


    //     获取用户信息
//    /mo/v1/manufacturer/user/get
    @GET("/mo/v1/manufacturer/user/get")
    fun userGet(@Query("manufacturerUserId") id: String): Observable<ManufacturerInfoBean>

    //     用户列表
//    /mo/v1/manufacturer/user/list
    @GET("/mo/v1/manufacturer/user/list")
    fun userList(@Query("current") current: Int, @Query("size") size: Int): Observable<DepartmentListBean>

    //     用户树
//    /mo/v1/manufacturer/user/tree2
    @GET("/mo/v1/manufacturer/user/tree2")
    fun userTree(): Observable<UserTreeBean>

    //     添加用户
//    /mo/v1/manufacturer/user/add
    @POST("/mo/v1/manufacturer/user/add")
    fun userAdd(@Body json: HashMap<String, Any>): Observable<BaseResponse>


    //     修改订单产品
//    /mo/v1/order/product/update
    @POST("/mo/v1/order/product/update")
    fun orderUpdate(@Body json: HashMap<String, Any>): Observable<BaseResponse>

    //     添加产品信息
//    /mo/v1/cloudproduct/product/add
    @POST("/mo/v1/cloudproduct/product/add")
    fun addProduct(@Body json: HashMap<String, Any>): Observable<BaseResponse>

    //     修改产品信息
//    /mo/v1/cloudproduct/product/update
    @POST("/mo/v1/cloudproduct/product/update")
    fun updataProduct(@Body json: HashMap<String, Any>): Observable<BaseResponse>

    //     删除用户信息
//    /mo/v1/manufacturer/user/delete
    @FormUrlEncoded
    @POST("/mo/v1/manufacturer/user/delete")
    fun userDelete(
            @Field("manufacturerRoleId") account: String,
    ): Observable<BaseResponse>

    //    查询分类列表
//    /mo/v1/cloudproduct/classification/list
    @GET("/mo/v1/cloudproduct/classification/list")
    fun classificationList(@Query("current") current: Int?, @Query("size") size: Int?, @Query("search") search: String?): Observable<ClassificationListBean>


    //    查询产品列表
    @GET("/mo/v1/cloudproduct/product/list")
    fun productList(@Query("classificationId") classificationId: String, @Query("search") search: String): Observable<ProductListBean>

    //    查询客户产品列表
    @GET("/mo/v1/cloudproduct/product/customer/page")
    fun productCustomerPage(
            @Query("current") current: Int,
            @Query("size") size: Int,
            @Query("customerId") customerId: String,
            @Query("classificationId") classificationId: String,
            @Query("search") search: String,
    ): Observable<ProductListBean>

    //    查询产品详情
    @GET("/mo/v1/cloudproduct/product/get")
    fun productInfo(@Query("cloudProductId") cloudProductId: String): Observable<ProductInfoBean>

    //    产品列表查询
    @GET("/mo/v1/cloudproduct/product/page")
    fun productPage(
            @Query("classificationId") classificationId: String,
            @Query("current") current: Int,
            @Query("size") size: Int,
            @Query("search") search: String?)
            : Observable<Product2ListBean>


    //    更新产品信息
//    /mo/v1/order/product/update
    @POST("/mo/v1/order/product/update")
    fun productUpdate(@Body jsonBean: ReqChangeProductBean): Observable<BaseResponse>


    /**
     *   11.产品文件上传
     */

    //    产品图片上传
    @Multipart
    @POST("/mo/v1/cloudproduct/image/upload")
    fun uploadCloudproduct(@Part file: MultipartBody.Part?): Observable<UpFileBean>

    //    订单图片上传
    @Multipart
    @POST("/mo/v1/order/picture/upload")
    fun uploadOrder(@Part file: MultipartBody.Part?): Observable<UpFileBean>

    //    头像上传
    @Multipart
    @POST("/mo/v1/manufacturer/user/picture/upload")
    fun uploadHead(@Part file: MultipartBody.Part?): Observable<UpFileBean>

    /**
     *   12.售后服务
     */

    //    售后服务列表查询
//    /mo/v1/aftersale/page
    @GET("/mo/v1/aftersale/page")
    fun aftersaleList(
            @Query("current") current: Int,
            @Query("size") size: Int,
            @Query("search") search: String,
    ): Observable<AfterSaleListBean>

    //    售后服务列表详情查询
//    /mo/v1/aftersale/get
    @GET("/mo/v1/aftersale/get")
    fun messageOrderList(@Query("id") id: String): Observable<AfterSaleGetBean>


    //    信息将流
//    /mo/v1/aftersale/message/get
    @GET("/mo/v1/aftersale/message/get")
    fun messageList(@Query("id") id: String): Observable<AfterSaleMessageBean>

    //    添加信息信息
//    /mo/v1/aftersale/message/manufacturer/add
    @POST("/mo/v1/aftersale/message/manufacturer/add")
    fun addMessage(@Body json: HashMap<String, String>): Observable<BaseResponse>


    //    新增售后
//    /mo/v1/aftersale/add
    @POST("/mo/v1/aftersale/add")
    fun addAftersale(@Body json: HashMap<String, Any>): Observable<BaseResponse>

    //    售后图片上传
//    /mo/v1/aftersale/image/upload
    @Multipart
    @POST("/mo/v1/aftersale/image/upload")
    fun uploadAfterSale(@Part file: MultipartBody.Part): Observable<UpFileBean>

    //    售后物流定位
    @GET("/mo/v1/aftersale/tracking")
    fun logistics(@Query("trackingNumber") id: String): Observable<LogisticsListBean>

    /**
     *   13.公告文件上传
     */

    //    公告图片上传
//    /mo/v1/company/notice/upload/image
    @Multipart
    @POST("/mo/v1/company/notice/upload/image")
    fun uploadAnnounce(@Part file: MultipartBody.Part): Observable<UpFileBean>

    //    公告图片上传
//    /mo/v1/company/notice/upload/image2
    @Multipart
    @POST("/mo/v1/company/notice/upload/image2")
    fun upload2Announce(@Part file: MutableList<MultipartBody.Part>): Observable<UpFilesBean>

    /**
     *  14 培训讲堂
     *   14.1  分类列表查询
     */
    @GET("/mo/v1/knowledge/type/list")
    fun knowledgeList(
            @Query("current") current: Int,
            @Query("size") size: Int,
            @Query("search") search: String?,
    ): Observable<KnowledgeListBean>

    /**
     *   14.2  课程列表查询
     */
    @GET("/mo/v1/knowledge/course/list")
    fun courseList(
            @Query("current") current: Int,
            @Query("size") size: Int,
            @Query("typeId") typeId: String,
    ): Observable<CourseListBean>

    //    获取课程详情
    @GET("/mo/v1/knowledge/course/get")
    fun courseInfo(@Query("knowledgeCourseId") id: String): Observable<CourseInfoBean>

    //    课程考试
    @GET("/mo/v1/knowledge/testing/get")
    fun haveATest(@Query("knowledgeCourseId") id: String): Observable<HaveTestBean>

    /**
     *  12.工作流审批
     */
//    条件获取审批
//    /mo/v1/workflow/page
    @GET("/mo/v1/workflow/page")
    fun workFlowPage(
            @Query("workFlowSettingId") id: String,
            @Query("current") current: Int,
            @Query("size") size: Int,
            @Query("search") search: String,
    ): Observable<WorkListBean>


    //    添加审批
//    /mo/v1/workflow/add
    @POST("/mo/v1/workflow/add")
    fun workflowAdd(@Body name: UpWorkFlowBean): Observable<BaseResponse>

    //    获取审批配置列表
//    /pc/workflow/setting/list
    @GET("/pc/workflow/setting/list")
    fun workflowSettingList(
            @Query("current") current: Int,
            @Query("size") size: Int,
    ): Observable<WorkFlowSettingListBean>

    //    获取审批配置详情
//    /mo/v1/workflow/setting/get

    @GET("/mo/v1/workflow/setting/get")
    fun workflowSettingInfo(@Query("id") id: String): Observable<WorkFlowSettingBean>

    //      提交流程   前置审批
//    /mo/v1/workflow/approve/before/add
    @FormUrlEncoded
    @POST("/mo/v1/workflow/approve/before/add")
    fun workflowAddBeforeApprove(
            @Field("id") id: String,
            @Field("userIdList") userIdList: List<String>,
    ): Observable<BaseResponse>

    //    提交流程  后置审批
//    /mo/v1/workflow/approve/next/add
    @FormUrlEncoded
    @POST("/mo/v1/workflow/approve/next/add")
    fun workflowAddApprove(
            @Field("id") id: String,
            @Field("userIdList") userIdList: List<String>,
    ): Observable<BaseResponse>

    //    删除提交流程 添加审批
//    /mo/v1/workflow/approve/delete
    @FormUrlEncoded
    @POST("/mo/v1/workflow/approve/delete")
    fun workflowDeleteApprove(
            @Field("id") id: String,
    ): Observable<BaseResponse>

    //    修改审批配置
//    /mo/v1/workflow/setting/update
    @POST("/mo/v1/workflow/setting/update")
    fun workflowSettingChange(@Body name: WorkFlowSettingFormBean): Observable<BaseResponse>

    //    添加审批配置
//    /mo/v1/workflow/setting/add
    @POST("/mo/v1/workflow/setting/add")
    fun workflowSettingAdd(@Body name: WorkFlowSettingFormBean): Observable<BaseResponse>


    //    删除审批配置
//    /mo/v1/workflow/setting/delete
    @FormUrlEncoded
    @POST("/mo/v1/workflow/setting/delete")
    fun workFlowSettingDelete(
            @Field("id") id: String,
    ): Observable<BaseResponse>

    //    停用审批配置
//    /mo/v1/workflow/setting/stop
    @FormUrlEncoded
    @POST("/mo/v1/workflow/setting/stop")
    fun workFlowSettingStop(
            @Field("id") id: String,
    ): Observable<BaseResponse>

    //    启用审批配置
//    /mo/v1/workflow/setting/start
    @FormUrlEncoded
    @POST("/mo/v1/workflow/setting/start")
    fun workFlowSettingStart(
            @Field("id") id: String,
    ): Observable<BaseResponse>

    //    查询审批流转记录
//    /mo/v1/workflow/record/list
    @FormUrlEncoded
    @POST("/mo/v1/workflow/record/list")
    fun workflowRecordList(
            @Field("workFlowId") id: String,
    ): Observable<RecordListBean>

    //    添加审批流转记录
//    /mo/v1/workflow/record/add
    @FormUrlEncoded
    @POST("/mo/v1/workflow/record/add")
    fun workflowRecordAdd(
            @Field("workFlowId") workFlowId: String,
            @Field("imageUrl") imageUrl: String,
            @Field("content") approveId: String
    ): Observable<BaseResponse>

    //    撤回审批申请
//    /mo/v1/workflow/revoke
    @FormUrlEncoded
    @POST("/mo/v1/workflow/revoke")
    fun workflowRevoke(
            @Field("id") id: String,
    ): Observable<BaseResponse>

    //    停止审批
//    /mo/v1/workflow/stop
    @FormUrlEncoded
    @POST("/mo/v1/workflow/stop")
    fun workflowStop(
            @Field("id") id: String,
    ): Observable<BaseResponse>

    //    根据全局审批任务id更新审批信息（回退审批）
//    /mo/v1/workflow/back
    @FormUrlEncoded
    @POST("/mo/v1/workflow/back")
    fun workflowBack(
            @Field("id") id: String,
    ): Observable<BaseResponse>

    //    根据审批状态更新审批结果（同意，拒绝）
//    /mo/v1/workflow/deal
    @FormUrlEncoded
    @POST("/mo/v1/workflow/deal")
    fun workflowDeal(
            @Field("workFlowId") workFlowId: String,
            @Field("approveId") approveId: String,
    ): Observable<BaseResponse>

    //      批量抄送
//    /mo/v1/workflow/notice/add
    @FormUrlEncoded
    @POST("/mo/v1/workflow/notice/add")
    fun workflowNoticeAdd(
            @Field("workFlowId") workFlowId: String,
            @Field("userId") userId: String,
    ): Observable<BaseResponse>


    //    根据审批id查询审批详情
//    /mo/v1/workflow/get
    @GET("/mo/v1/workflow/get")
    fun workflowInfo(
            @Query("id") id: String
    ): Observable<WorkFlowInfoBean>

    /**
     *  代理申请
     */
    //    代理申请列表
    @GET(" /mo/v1/agentApplication/manufacturer/list")
    fun agentList(
            @Query("current") c: Int,
            @Query("size") s: Int,
            @Query("search") search: String?
    ): Observable<AgentListBean>

    //    同意代理申请
    @FormUrlEncoded
    @POST("/mo/v1/agentApplication/manufacturer/agree")
    fun agentAgree(
            @Field("id") id: String
    ): Observable<BaseResponse>

    //    拒绝代理申请
    @FormUrlEncoded
    @POST("/mo/v1/agentApplication/manufacturer/reject")
    fun agentReject(
            @Field("id") id: String,
            @Field("explain") explain: String
    ): Observable<BaseResponse>

    //    解除代理
    @FormUrlEncoded
    @POST("/mo/v1/agentApplication/manufacturer/release")
    fun agentRelease(
            @Field("id") id: String
    ): Observable<BaseResponse>

    //    更新代理申请状态
    @FormUrlEncoded
    @POST("/mo/v1/agentApplication/updateStatus")
    fun updateStatus(
            @Field("id") id: String,
            @Field("status") status: Int,
            @Field("explain") explain: String
    ): Observable<BaseResponse>

}
