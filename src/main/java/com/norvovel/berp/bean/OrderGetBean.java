/*
 * Response whose data is a single OrderBean sales order.
 */
package com.norvovel.berp.bean;

/**
 * The response payload is one sales order.
 */
public class OrderGetBean extends BaseResponse {
    public OrderBean data;
}
