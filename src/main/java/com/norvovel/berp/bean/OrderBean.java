/*
 * Sales order record. status, orderType and freightCharge are numeric codes, the customer and
 * receiving details are strings, and orderProductList holds the OrderProductBean lines.
 */
package com.norvovel.berp.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * One sales order: a row of OrderListBean, the payload of OrderGetBean.
 */
public class OrderBean {
    public String id;
    public int orderType;//2 代客下单
    public int status;//1 待确认 2 已取消 3 待付款 4 待确认收款 5 待发货 6 待收货 7 已收货
    public String statusCHN;
    public String createUserId;
    public String createUserName;
    public String createTime;
    public String createDate;//yyyy-MM-dd HH:mm:ss
    public String customerId;
    public String customerName;
    public String customerMobile;
    public String customerBusinessName;
    public String customerReceivingId;
    public String customerReceivingName;
    public String customerReceivingMobile;
    public String customerReceivingAddress;
    public String note1;//备注
    public int freightCharge;//0 包邮
    public String invoiceId;
    /**
     * Only productNumber is a BigDecimal; totalPrice and payablePrice arrive as strings and need
     * parsing before any arithmetic.
     */
    public BigDecimal productNumber;//产品总数量
    public String totalPrice;//订单金额
    public String payablePrice;//应付金额
    public List<OrderProductBean> orderProductList;
}
