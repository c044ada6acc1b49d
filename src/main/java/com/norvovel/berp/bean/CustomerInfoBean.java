/*
 * Response whose data is a single CustomerBean.
 */
package com.norvovel.berp.bean;

/**
 * The response payload is one customer with its contacts, addresses, services and agreements.
 */
public class CustomerInfoBean extends BaseResponse {
    public CustomerBean data;
}
