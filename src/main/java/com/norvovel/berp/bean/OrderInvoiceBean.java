package com.norvovel.berp.bean;

import java.util.List;

/**
 * 订单开票详情实体类
 */

public class OrderInvoiceBean {
    public String customerId;
    public String customerName;
    public String customerMobile;
    public String invoiceContentId;//发票内容表id
    public String invoiceType;//发票类型
    public String title;//抬头
    public String titleType;//抬头类型
    public String invoiceContent;//发票内容类型
    public String total;//金额
    public int status;//开票状态：0 待开票 1已开票 2已作废
    public String operatorName;//操作人
    public String operatorTime;//操作时间
    public String cancelUserName;//废除人
    public String cancelTime;//废除时间
    public String taxNumber;//纳税人识别号
    public String businessAddress;//注册地址
    public String businessTel;//企业联系电话
    public String bank;//开户银行
    public String bankAccount;//银行账号
    public String receivingName;//收票人
    public String receivingMobile;//收票电话
    public String receivingAddress;//收票地址
    public String email;//邮箱
    /**
     * The order IDs travel alongside orderList, and nothing here keeps the two in step.
     */
    public List<String> orderIdList;
    public List<OrderBean> orderList;//订单集合

}
