/*
 * Pairs an order id with a note, a payment term and a list of OldOrderBean product lines. It uses
 * the same line type as ReqChangeProductBean, so one list type fits both requests.
 */
package com.norvovel.berp.bean;

import java.util.List;

public class ReqConfirmOrderBean {

    private String note2;
    private String orderId;

    /**
     * Held as a free string; nothing here checks its format.
     */
    private String paymentTerm;

    private List<OldOrderBean.OrderProductListBean> orderProductList;

    public String getNote2() {
        return note2;
    }

    public void setNote2(String note2) {
        this.note2 = note2;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPaymentTerm() {
        return paymentTerm;
    }

    public void setPaymentTerm(String paymentTerm) {
        this.paymentTerm = paymentTerm;
    }

    public List<OldOrderBean.OrderProductListBean> getOrderProductList() {
        return orderProductList;
    }

    public void setOrderProductList(List<OldOrderBean.OrderProductListBean> orderProductList) {
        this.orderProductList = orderProductList;
    }
}
