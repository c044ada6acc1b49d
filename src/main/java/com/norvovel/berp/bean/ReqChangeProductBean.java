/*
 * Pairs an order id with a list of OldOrderBean product lines. Both are held as given, with no
 * defaults and no copying.
 */
package com.norvovel.berp.bean;

import java.util.List;

public class ReqChangeProductBean {
    private String orderId;

    /**
     * Stored and returned by reference, so changes made to the list after setting show up here.
     */
    private List<OldOrderBean.OrderProductListBean> orderProductList;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public List<OldOrderBean.OrderProductListBean> getOrderProductList() {
        return orderProductList;
    }

    public void setOrderProductList(List<OldOrderBean.OrderProductListBean> orderProductList) {
        this.orderProductList = orderProductList;
    }
}
