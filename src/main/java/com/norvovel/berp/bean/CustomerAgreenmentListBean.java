/*
 * Response whose data is the list of CustomerAgreentBean agreements of a customer.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the agreements of one customer.
 */
public class CustomerAgreenmentListBean extends BaseResponse {
    public List<CustomerAgreentBean> data;
}
