/*
 * Response whose data is a single OrderDeliverListBean.DataDTO delivery.
 */
package com.norvovel.berp.bean;

/**
 * The response payload is one delivery of a sales order.
 */
public class OrderDeliverInfoBean extends BaseResponse {
    public OrderDeliverListBean.DataDTO data;
}
